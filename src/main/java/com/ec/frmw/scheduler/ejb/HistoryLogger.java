/*
 * Records scheduler runs in the schedule_history and action_instance_history tables and removes
 * old rows. Each public method runs in its own new container transaction and opens its own
 * connection for the caller principal. The private helpers reuse the caller's connection, so their
 * work shares that transaction. The update methods need the row that insertScheduleHistory
 * creates. Rows are keyed by number plus daytime; the daytime is passed as ISO text and parsed in
 * SQL to whole seconds.
 */
package com.ec.frmw.scheduler.ejb;

import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.io.IOHelper;
import com.ec.eccore.util.quartz.SchedulerUtil;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.frmw.scheduler.model.SchedulerExecutionException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.security.Principal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.LocalBean;
import javax.ejb.SessionContext;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.SchedulerRepository;

@Stateless
@LocalBean
@TransactionManagement(TransactionManagementType.CONTAINER)
@DeclareRoles("WEB")
@RolesAllowed("WEB")
public class HistoryLogger {

	/**
	 * JNDI names under which other components can look up this bean, in global, application and
	 * module scope.
	 */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/" + HistoryLogger.class.getSimpleName();
	public static final String JNDI_APP_NAME = "java:app/frmw-core/" + HistoryLogger.class.getSimpleName();
	public static final String JNDI_MODULE_NAME = "java:module/" + HistoryLogger.class.getSimpleName();
	private Logger log = Logger.getLogger(HistoryLogger.class);

	/**
	 * Its caller principal selects the database connection and supplies the user id for audit
	 * columns and the system name used to find the Quartz scheduler.
	 */
	@Resource
	private SessionContext ctx;

	/**
	 * Both CLOB columns start empty so they can be filled later through a locked, updatable
	 * select. created_date comes from the database clock, while from_daytime is bound from the JVM
	 * clock.
	 */
	private static final String INSERT_S_HISTORY =
			"insert into schedule_history "
	                + "(schedule_no, daytime, CREATED_BY, serialized_xml_config, "
	                + "detailed_log, cluster_node, from_daytime, created_date) values "
	                + "(?, to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss'), ?, EMPTY_CLOB(), "
	                + "EMPTY_CLOB(), ?, ?, ecdp_date_time.getCurrentSysdate())";

	/**
	 * Callers update columns by index: 1 log, 2 XML, 3 status, 4 updater, 5 update time. FOR
	 * UPDATE locks the row until the transaction ends.
	 */
	private static final String SELECT_S_HISTORY_UPDATE =
			"select DETAILED_LOG, serialized_xml_config, "
					+ "run_status, last_updated_by, last_updated_date from schedule_history where "
					+ "schedule_no = ? and daytime = to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss') for update ";

	/**
	 * Parameters: 1 status, 2 user, 3 end, 4 start, 5 node, 6 and 7 the key.
	 */
	private static final String UPDATE_S_HISTORY =
			"update schedule_history set "
					+ "run_status = ?, "
					+ "LAST_UPDATED_BY = ?, "
					+ "to_daytime = ?, from_daytime = ?, cluster_node = ?, last_updated_date = ecdp_date_time.getCurrentSysdate() where "
					+ "schedule_no = ? and daytime = to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss')";

	/**
	 * updateEndActionInstanceHistory uses these indexes: 1 message, 2 status, 3 updater, 4 end, 5
	 * start, 6 update time.
	 */
	private static final String SELECT_AI_HISTORY_UPDATE =
			"select a.MESSAGE_DETAIL, a.run_status, a.last_updated_by, "
	                + "a.to_daytime, a.from_daytime, a.last_updated_date from action_instance_history a where "
	                + "action_instance_no = ? and daytime = to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss') for update ";

	private static final String INSERT_AI_HISTORY =
			"insert into action_instance_history "
					+ "(action_instance_no, daytime, CREATED_BY, from_daytime, MESSAGE_DETAIL, created_date) values "
					+ "(?, to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss'), ?, ?, EMPTY_CLOB(), ecdp_date_time.getCurrentSysdate())";

	/**
	 * Writes the XML into serialized_xml_config of a row that must already exist, using the
	 * caller's connection and leaving it open. It also sets run_status to UNKNOWN, so the run
	 * counts as unfinished until its end is recorded, and clearPrevious treats such rows
	 * differently. An IOException while writing is only logged, and the row update still happens.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void updateScheduleXML (Connection conn, int schedNo, Date schedDate, String xml ) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		log.debug("Starting update of XML in history");
		try{
			ps = conn.prepareStatement(SELECT_S_HISTORY_UPDATE,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE );
			ps.setInt(1, schedNo);
			ps.setString(2, DateHelper.toIsoDate(schedDate));
			rs = ps.executeQuery();

			// Moves to the single row matched by schedule number and daytime before the CLOB and
			// update calls.
			rs.next();
			Clob clob = rs.getClob(2);

			try (Writer writer = clob.setCharacterStream(1)) {
				writer.write(xml);
				writer.flush();
			} catch (IOException e) {
				log.debug("ERROR COPYING READER TO WRITER", e);
			} finally {
				// Frees the CLOB locator after writing, whether or not the write failed.
				clob.free();
			}
			rs.updateString(3, "UNKNOWN");
			rs.updateString(4, ECSessionContext.getUserId(ctx.getCallerPrincipal()));
			rs.updateTimestamp(5, new Timestamp(SchedulerUtil.ECNowDate().getTime()));
			rs.updateRow();

		} finally {
			// Passing null for the connection keeps the caller's connection open.
			ConnectionFactory.cleanUp(null, ps, rs);
		}

	}

	/**
	 * Replaces detailed_log with everything read from the reader and stamps the updater and update
	 * time, leaving run_status unchanged. SQL, naming and I/O failures are logged and swallowed,
	 * so callers are not told when the log was not stored.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateScheduleLog(int schedNo, Date schedDate, Reader reader ) throws SchedulerExecutionException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		log.debug("Starting update of database log");
		try {
			conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
			ps = conn.prepareStatement(SELECT_S_HISTORY_UPDATE,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE );
			ps.setInt(1, schedNo);
			ps.setString(2, DateHelper.toIsoDate(schedDate));
			rs = ps.executeQuery();

			rs.next();
			Clob clob = rs.getClob(1);
			// A re-run writes into the log of the earlier run of the same firing: that text goes first.
			clob.truncate(0);
			try (Writer writer = clob.setCharacterStream(1)) {
				IOHelper.ReaderToWriterCopy(reader,writer);
				writer.flush();
			} finally {
				clob.free();
			}

			rs.updateString(4, ECSessionContext.getUserId(ctx.getCallerPrincipal()));
			rs.updateTimestamp(5, new Timestamp(SchedulerUtil.ECNowDate().getTime()));
			rs.updateRow();

		} catch (SQLException | NamingException |  IOException e) {
			log.error("Error updating Scheduler log :" + e.toString(), e);
		} finally {
			ConnectionFactory.cleanUp(conn, ps, rs);
		}
	}

	/**
	 * Creates the history row for one firing. It records the caller's user id, the instance id of
	 * the Quartz scheduler registered under the caller's system name, and now as from_daytime,
	 * then stores the XML config in the same transaction. The insert must come before
	 * updateScheduleXML, because that method's select needs the row. xmlConfigDoc must not be
	 * null. Failures are logged and rethrown as SchedulerExecutionException.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void insertScheduleHistory (int schedNo, Date schedDate, Document xmlConfigDoc ) throws SchedulerExecutionException {
		Connection conn = null;
		PreparedStatement ps = null;

		if(log.isDebugEnabled()) {
			log.debug("Inserting in schedule_history table for schedNo: " + schedNo + " and schedDate: " + schedDate);
		}

		try {
			Principal pr = ctx.getCallerPrincipal();
			String sysName = ECSessionContext.getSystemName(pr);
			Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
			String clusterNode = sch.getSchedulerInstanceId();

			conn = ConnectionFactory.getConnection(pr);

			ps = conn.prepareStatement(INSERT_S_HISTORY);
			ps.setInt(1, schedNo);
			ps.setString(2, DateHelper.toIsoDate(schedDate));
			ps.setString(3, ECSessionContext.getUserId(pr));
			ps.setString(4, clusterNode);
			ps.setTimestamp(5, new Timestamp(new Date().getTime()));

			ps.executeUpdate();
			// Uses the same connection, so the select sees the row just inserted even though it is
			// not yet committed.
			updateScheduleXML(conn,schedNo,schedDate,xmlConfigDoc.asXML());
		} catch (SQLException e) {
			log.error("Couldn't insert new history :" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} catch (NamingException e) {
			log.error("Couldn't insert new history:" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} catch (SchedulerException e) {
			log.error("Couldn't Get Cluster Node id:" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} finally {
			ConnectionFactory.cleanUp(conn, ps, null);
		}

	}


	/**
	 * Sets the final status, end and start times and cluster node of an existing row. A null start
	 * or end writes NULL, which replaces the from_daytime set at insert. Converting through
	 * java.sql.Date keeps the full milliseconds, so 14:03:27.500 is stored as that instant and not
	 * as a bare date. If no row matches, nothing changes and no error is raised.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void updateEndScheduleHistory (int schedNo, Date schedDate, String status, Date startDate, Date endDate ) throws SchedulerExecutionException {
		Connection conn = null;
		PreparedStatement ps = null;

		try {
			java.sql.Date edate = null;

			if (null != endDate) {
				edate = new java.sql.Date(endDate.getTime());
			}

			java.sql.Date sdate = null;

			if (null != startDate) {
				sdate = new java.sql.Date(startDate.getTime());
			}

			Principal pr = ctx.getCallerPrincipal();
			String sysName = ECSessionContext.getSystemName(pr);
			Scheduler sch = SchedulerRepository.getInstance().lookup(sysName);
			String clusterNode = sch.getSchedulerInstanceId();

			conn = ConnectionFactory.getConnection(pr);
			ps = conn.prepareStatement(UPDATE_S_HISTORY);
			ps.setString(1, status);
			ps.setString(2, ECSessionContext.getUserId(pr));
	        ps.setTimestamp(3,  edate == null ? null : new Timestamp(edate.getTime()));
	        ps.setTimestamp(4,  sdate == null ? null : new Timestamp(sdate.getTime()));
			// Overwrites the node recorded at insert with the id of the scheduler running this
			// call.
			ps.setString(5,clusterNode);
			ps.setInt(6, schedNo);
			ps.setString(7, DateHelper.toIsoDate(schedDate));

			ps.executeUpdate();

		} catch (SQLException e) {
			log.error("Couldn't insert new history :" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} catch (NamingException e) {
			log.error("Couldn't insert new history:" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} catch (SchedulerException e) {
			log.error("Couldn't insert new history:" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} finally {
			ConnectionFactory.cleanUp(conn, ps, null);
		}
	}


	/**
	 * Fills in the row that insertActionInstanceHistory has just created on the same connection:
	 * the message goes into the empty CLOB, along with status, user, end and start times. A null
	 * end becomes now; with now at 10:00:00, a null start becomes 09:59:00. A null message leaves
	 * the CLOB empty. An IOException while writing is logged, and the row is still updated.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void updateEndActionInstanceHistory(Connection conn, int actionInstanceNo, Date schedDate, String status, String messageDetail, Date startDate, Date endDate ) throws SQLException {
		log.debug("Starting update of ai message");
		log.debug("Params: AINO=" + actionInstanceNo + ", SCHEDDATE=" + schedDate + ", STATUS="+ status
		+", SDATE=" + startDate + ", EDATE=" + endDate);
		java.sql.Date edate = null;

		if (null != endDate) {
			edate = new java.sql.Date(endDate.getTime());
		} else {
			edate = new java.sql.Date(System.currentTimeMillis());
		}

		java.sql.Date sdate = null;

		if (null != startDate) {
			sdate = new java.sql.Date(startDate.getTime());
		} else {
			// If startDate doesn't exist, then set it to one minute before now.
			sdate = new java.sql.Date(System.currentTimeMillis()-60000);
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		Clob clob = null;
		try {
			ps = conn.prepareStatement(SELECT_AI_HISTORY_UPDATE,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE );
			ps.setInt(1, actionInstanceNo);
			ps.setString(2, DateHelper.toIsoDate(schedDate));
			rs = ps.executeQuery();
			rs.next();

			// Freed in the finally block, which also runs if the select or update fails.
			clob = rs.getClob(1);

			try (Writer writer = clob.setCharacterStream(1)) {
				if(messageDetail != null) {
					writer.write(messageDetail);
				}
				writer.flush();
			} catch (IOException e) {
				log.debug("ERROR COPYING READER TO WRITER", e);
			}

			rs.updateString(2, status);
			rs.updateString(3, ECSessionContext.getUserId());
			rs.updateTimestamp(4, new Timestamp(edate.getTime()));
			rs.updateTimestamp(5, new Timestamp(sdate.getTime()));
			rs.updateTimestamp(6, new Timestamp(SchedulerUtil.ECNowDate().getTime()));

			rs.updateRow();

		} finally {
			if (clob != null) {
				clob.free();
			}
			// Only the statement and result set are closed; the connection stays with
			// logActionInstanceHistory.
			ConnectionFactory.cleanUp(ps, rs);
		}

	}

	/**
	 * Inserts an action history row with an empty message CLOB and from_daytime set to now from
	 * the JVM clock. updateEndActionInstanceHistory completes the row afterwards.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	private void insertActionInstanceHistory (Connection conn, int actionInstanceNo, Date schedDate) throws SQLException {
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(INSERT_AI_HISTORY);
			ps.setInt(1, actionInstanceNo);
			ps.setString(2, DateHelper.toIsoDate(schedDate));
			ps.setString(3, ECSessionContext.getUserId());
			ps.setTimestamp(4, new Timestamp(new Date().getTime()));
			int rowCount = ps.executeUpdate();
			log.debug("Inserting " + rowCount + " rows to ActionInstanceHistory table.");

		} finally {
			ConnectionFactory.cleanUp(null, ps, null);
		}
	}

	/**
	 * Writes one complete action history entry. It deletes any row with the same number and
	 * daytime, inserts a fresh one and then fills it in. All three steps use one connection inside
	 * this method's own transaction. Failures are logged at debug level and rethrown as
	 * SchedulerExecutionException.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void logActionInstanceHistory(int actionInstanceNo, Date schedDate, String status, String messageDetail, Date startDate, Date endDate ) throws SchedulerExecutionException {
		Connection conn = null;
		try {
			conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());

			// A re-run (ReRunScheduleBusinessAction) logs under the daytime of the firing it repeats:
			// the row of the earlier run is replaced.
			try (PreparedStatement ps = conn.prepareStatement("delete action_instance_history where action_instance_no = ?"
					+ " and daytime = to_date(?,'yyyy-mm-dd\"T\"hh24:mi:ss')")) {
				ps.setInt(1, actionInstanceNo);
				ps.setString(2, DateHelper.toIsoDate(schedDate));
				ps.executeUpdate();
			}
			// Order matters: the update selects the row this insert creates.
			insertActionInstanceHistory(conn, actionInstanceNo, schedDate);
			updateEndActionInstanceHistory(conn, actionInstanceNo, schedDate, status, messageDetail, startDate, endDate);
		} catch (SQLException e) {
			log.debug("Error while logging Action History :" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} catch (NamingException e) {
			log.debug("Error while logging Action History :" + e.getMessage(), e);
			throw new SchedulerExecutionException(e);
		} finally {
			ConnectionFactory.cleanUp(conn, null, null);
		}
	}

	/**
	 * Finds a cutoff daytime by scanning the schedule's rows newest first until retainCount
	 * non-UNKNOWN runs are counted. It then deletes older schedule rows, giving UNKNOWN rows a
	 * grace period, and deletes older action history of the schedule's action instances. A
	 * negative retainCount, or a schedule with no rows, leaves everything in place. Rows exactly
	 * at the cutoff are kept, because the deletes use a strict less-than.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void clearPrevious(final int scheduleNo, final int retainCount) throws SchedulerExecutionException {
		if(retainCount < 0) {
			return;
		}

		log.info("Clearing Previous Histories");
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal());
			ps = conn.prepareStatement("SELECT daytime dt, run_status rs FROM schedule_history s WHERE s.schedule_no = ? ORDER BY daytime DESC");
			ps.setInt(1,scheduleNo);
			rs = ps.executeQuery();

			Timestamp daytime = null;
			int i = 0;

			// Rows with status UNKNOWN are not counted. For example, with retainCount 2 and rows
			// newest-first A ok, B UNKNOWN, C ok, D ok, the count reaches 2 at C and the loop
			// stops there. The cutoff becomes C's daytime, so D is deleted.
			// With retainCount 0 the newest row is the cutoff.
			while((i < retainCount || daytime == null) && rs.next()) {

				if(!"UNKNOWN".equalsIgnoreCase(rs.getString(2))){
					i++;
				}

				daytime = rs.getTimestamp(1);
			}
			if (daytime == null) {
				return;
			}
			// The select is closed and its variables set to null before reuse, so the finally
			// block does not close them a second time.
			ConnectionFactory.cleanUp(ps,rs);
			rs = null;
			ps = null;

			ps = conn.prepareStatement("delete schedule_history where schedule_no = ? and ( ( daytime < ? and run_status != 'UNKNOWN') OR ( daytime < ? and run_status = 'UNKNOWN') )");
			// UNKNOWN runs are only removed when older than 12 hours before the cutoff
			Timestamp latestTime = new Timestamp(new java.sql.Date(daytime.getTime() - 43200000).getTime());
			ps.setInt(1,scheduleNo);
			ps.setTimestamp(2, daytime);
			ps.setTimestamp(3, latestTime);
			ps.executeUpdate();

			ConnectionFactory.cleanUp(ps,null);
			rs = null;
			ps = null;

			// Action history uses the same cutoff but without the 12-hour allowance for UNKNOWN
			// rows.
			ps = conn.prepareStatement("delete action_instance_history where action_instance_no "
					+ " IN (SELECT action_instance_no FROM action_instance WHERE schedule_no = ?) AND daytime < ?");
			ps.setInt(1,scheduleNo);
			ps.setTimestamp(2, daytime);
			ps.executeUpdate();
			log.info("Histories Cleared for " + scheduleNo + " before date : " + daytime);


		} catch (SQLException | NamingException e) {
			log.debug("Couldn't create schedules :"+e.getMessage(), e);
			throw new SchedulerExecutionException("Couldn't create schedules", e);
		} finally {
			ConnectionFactory.cleanUp(conn, ps, rs);
		}
	}
}
