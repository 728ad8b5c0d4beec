/*
 * Serves the detailed log of one schedule run as a file download. init reads SCHEDULE_NO and
 * DAYTIME, plus an optional FILE_NAME and FILE_EXT. It converts DAYTIME from EC time to a local
 * Date and builds the file name. getInputStream looks up the log CLOB in schedule_history by
 * schedule number and time, then returns its ASCII stream. The connection, statement and result
 * set are kept in fields and stay open after getInputStream returns, so cleanup must run after the
 * stream has been read.
 */
package com.ec.frmw.scheduler.model.web;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.download.AbstractDownloadContent;
import com.ec.eccore.util.download.IDownloadContent;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Map;

import javax.naming.NamingException;

import oracle.sql.CLOB;

import org.apache.log4j.Logger;

public class SchedulerDetailedLogDownload extends AbstractDownloadContent {

	private static final Logger log = Logger.getLogger(SchedulerDetailedLogDownload.class);
	
	/**
	 * The second column is only used in a debug log message.
	 */
	private final static String SQL = "select DETAILED_LOG, dbms_lob.getlength(DETAILED_LOG) as length from schedule_history where schedule_no = ? and daytime = ?";
	
	private Connection conn = null;
	private PreparedStatement ps = null;
	private ResultSet rs = null;
	
	private String fullName = null;
	
	private int schedNo;
	private Date theDate;
	private String isoDate;
	
	public SchedulerDetailedLogDownload() {
		super();
	}
	
	@Override
	public void init(Map parameterMap) {
		// SCHEDULE_NO must be present and numeric, or parseInt throws.
		this.schedNo = Integer.parseInt((String)parameterMap.get("SCHEDULE_NO"));
		this.isoDate = (String)parameterMap.get("DAYTIME");
			
		// After a parse failure theDate stays null; getInputStream needs it to be set.
		theDate = null;
		try{
			theDate = SchedulerUtil.ECDateToLocal(DateHelper.toDate(isoDate));
		}catch(ParseException e){
			log.error("Parse problem: "+e.getMessage(),e);
		}
		
		String fileExt = ( parameterMap.get("FILE_EXT")==null )?  "txt" : (String)parameterMap.get("FILE_EXT");

		String fileName = ( parameterMap.get("FILE_NAME")==null )?  "EnergyComponent" : (String)parameterMap.get("FILE_NAME");

		// With the defaults and schedule 12, the name is EnergyComponent_12_ followed by the
		// daytime and ".txt"; spaces in the daytime become underscores and colons become dots, so
		// "10:30" becomes "10.30".
		this.fullName = fileName+"_"+schedNo+"_"+isoDate.replace(' ', '_').replace(':', '.')+"."+fileExt;
	}

	@Override
	public InputStream getInputStream() {
		try{
			
			log.info("About to retrieve the Scheduler Detailed Log:"
					+schedNo+" - UTC:"+DateHelper.toIsoDate(theDate)+
					"(EC-LOCAL:"+isoDate+") - "+fullName);
			
			conn = ConnectionFactory.getConnection();
			ps = conn.prepareStatement(SQL);
			ps.setInt(1, schedNo);
			ps.setTimestamp(2, new Timestamp(theDate.getTime()));
			rs = ps.executeQuery();
						
			if(rs.next()) {
				// The cast requires the driver to return an Oracle CLOB.
				CLOB clob = (CLOB)rs.getClob(1);
				long length = rs.getLong(2);
				
				log.debug("Returning stream of length: "+length+"Bytes.");
				
				// The resources are not closed here because the returned stream reads from the
				// open CLOB.
				return clob.getAsciiStream();
			} else {
				log.warn("No Scheduler Detailed Log found for:"
						+schedNo+" - UTC:"+DateHelper.toIsoDate(theDate)+
						"(EC-LOCAL:"+isoDate+") - "+fullName);
			}
			
		}catch(SQLException e){
			log.error("SQL problem: "+e.getMessage(),e);
		}catch(NamingException e){
			log.error("Naming problem: "+e.getMessage(),e);
		}
		
		// Returns null when no row exists or when an SQL or naming error was logged.
		return null;
	}

	@Override
	public void cleanup() {
		// Releases whatever getInputStream opened before the parent's cleanup runs.
		ConnectionFactory.cleanUp(conn, ps, rs);
		super.cleanup();
	}

	@Override
	public String getContentDisposition() {
		return IDownloadContent.attachment(fullName);
	}
}
