/*
 * Holds a calendar in the scheduler's time zone. setDate loads a date and applies each macro code
 * in array order, and getDate reads the result, so a Macro built without a date has nothing
 * applied until setDate is called. Macro strings are fetched from the MACRO_TYPE code table on
 * first use and kept in a shared cache.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Applies date macros, looked up by code, to a calendar. A macro string is a
 * colon separated list of year:month:day:hour:minute:second:millisecond parts,
 * each either empty, an absolute value, "L" for the field's maximum, or a
 * "+n"/"-n" offset.
 */
public class Macro
{
	private static final Map macroMap = (Map) CacheMgr.registerCacheableObject(Collections.synchronizedMap(new HashMap()), "Macro::MacroMap");
	private final Logger log = Logger.getLogger(getClass());
	/**
	 * Index i of a macro string's parts maps to the Calendar field at position i here.
	 */
	private static final int[] ECCalFieldMap = new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND};
	private final GregorianCalendar cal = new GregorianCalendar(SchedulerUtil.getTimeZone());
	private final String[] macroCodes;
		

	public Macro(String[] macroCodes, Date date)
	{
		this(macroCodes);
		setDate(date);
	}

	public Macro(String[] macroCodes)
	{
		this.macroCodes = macroCodes;
	}
	
	public Date getDate()
	{
		return cal.getTime();
	}
		
	public void setDate(Date date)
	{
		cal.setTime(date);
		apply();
	}

	private void apply()
	{
		for(int i=0; i<macroCodes.length; i++)
		{
			log.debug("Apply macro : " + macroCodes[i] + " Before : " + cal.getTime());
			process(getStringForCode(macroCodes[i]));
			log.debug("Applied macro : " + macroCodes[i] + " After : " + cal.getTime());
		}
	}
	
	private void process(String macroString)
	{
		// Whitespace is removed so " +1 : L " parses the same as "+1:L".
		macroString = macroString.replaceAll("\\s", "");

		String[] sparts = macroString.split(":");

		// Missing trailing parts default to empty, meaning leave that field unchanged.
		String[] parts = {"","","","","","",""};
		for(int i=0; i<sparts.length; i++)
			parts[i] = sparts[i];
		
		// Fields are handled from millisecond up to year, so ":+1:L" on 10 Feb 2024 first sets the
		// day to 29 from February as it stands, then adds a month, giving 29 Mar 2024.
		for(int i=parts.length-1; i>=0; i--)
		{
			String manipulation = parts[i];
			int field = ECCalFieldMap[i];
			
			if(manipulation.equalsIgnoreCase("L"))
			{
				manipulation = "" + cal.getActualMaximum(field);
			}
			
			if(manipulation.startsWith("+"))
			{
				// The leading + is stripped before parsing, while a - sign is kept so parseInt
				// yields a negative amount for add.
				cal.add(field, Integer.parseInt(manipulation.substring(1)));
			}
			else if(manipulation.startsWith("-"))
			{
				cal.add(field, Integer.parseInt(manipulation));
			}
			else if(manipulation.length() == 0)
			{
				continue;
			}
			else
			{
				cal.set(field, Integer.parseInt(manipulation));
			}		
		}
	}
	
	private String getStringForCode(String code)
	{
		// Found strings are cached, so later lookups of the same code skip the database.
		if(!macroMap.containsKey(code))
		{
			// Go to db
			log.debug("GET MACRO FROM DB NOW");
			Connection conn = null;
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				conn = ConnectionFactory.getConnection();
				ps  = conn.prepareStatement("SELECT alt_code FROM prosty_codes WHERE code_type = 'MACRO_TYPE' AND code = ?");
				ps.setString(1, code);
				
				rs = ps.executeQuery();
				
				rs.next();
				
				macroMap.put(code, rs.getString(1));
			} 
			catch (SQLException e) {
				log.debug("Get Macro From DB Failed :"+e.getMessage(),e);
			} catch (NamingException e) {
				log.debug("Get connection failed:"+e.getMessage(),e);
			}finally
			{
				ConnectionFactory.cleanUp(conn,ps,rs);
			}
		}
		
		return (String)macroMap.get(code);
	}
}
