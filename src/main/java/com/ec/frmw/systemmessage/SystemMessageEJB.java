/*
 * Holds one system message for a client as conversational state and keeps it in step with the
 * database. The private init draws a new message number from a stored procedure over a JDBC
 * connection opened for the caller. It then fills the entity, turning "T"-separated date strings
 * into Timestamps, and hands it to the helper bean to save. Getters read the held entity. Most
 * setters reload it through the entity manager by its number, stamp the current time as
 * last-updated and change one field. Most methods read the held message number, so init or
 * findByPrimaryKey must run first. The class-level REQUIRES_NEW setting gives each business call
 * its own new container transaction.
 */
package com.ec.frmw.systemmessage;

import com.ec.eccore.common.model.entities.SystMessAcknowledgeEntity;
import com.ec.eccore.common.model.entities.SystMessRoleEntity;
import com.ec.eccore.common.model.entities.SystemMessageEntity;
import com.ec.eccore.util.date.DateHelper;
import com.ec.eccore.util.session.ECSessionContext;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.Principal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.HashMap;

import javax.annotation.Resource;
import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.CreateException;
import javax.ejb.EJB;
import javax.ejb.EJBException;
import javax.ejb.Init;
import javax.ejb.LocalHome;
import javax.ejb.Remove;
import javax.ejb.SessionContext;
import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.axis.utils.StringUtils;
import org.apache.log4j.Logger;

/**
 * Stateful bean for system messages.
 */

@Stateful
@LocalHome(SystemMessageEJBHome.class)
@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
@TransactionManagement(TransactionManagementType.CONTAINER)
@DeclareRoles("WEB")
@RolesAllowed("WEB")
public class SystemMessageEJB implements com.ec.frmw.systemmessage.SystemMessageLocal {
	/**
	 * The portable global, application and module names each end in the simple class name, then
	 * "!" and the interface name; the create methods look up JNDI_APP_NAME.
	 */
	public static final String JNDI_GLOBAL_NAME = "java:global/ec-app/frmw-core/"+SystemMessageEJB.class.getSimpleName()+"!com.ec.frmw.systemmessage.SystemMessageLocal";
	public static final String JNDI_APP_NAME = "java:app/frmw-core/"+SystemMessageEJB.class.getSimpleName()+"!com.ec.frmw.systemmessage.SystemMessageLocal";
	public static final String JNDI_MODULE_NAME = "java:module/"+SystemMessageEJB.class.getSimpleName()+"!com.ec.frmw.systemmessage.SystemMessageLocal";
	/**
	 * Same pattern as the global name above, but it names the local home view instead of the
	 * business interface.
	 */
	public static final String JNDI_LOCAL_HOME_NAME = "java:global/ec-app/frmw-core/"+SystemMessageEJB.class.getSimpleName() + "!com.ec.frmw.systemmessage.SystemMessageEJBHome";
	private static final Logger cat = Logger.getLogger(SystemMessageEJB.class);
	@Resource
	private SessionContext ctx;
	@EJB
	private SystemMessageHelperEJB systemMessageHelperEJB;

	/**
	 * The bean's whole state, which is replaced wholesale by findByPrimaryKey and by each reload
	 * in the setters, acknowledge and addRole.
	 */
	private SystemMessageEntity systemMessageEntity = new SystemMessageEntity();

	/**
	 * Oracle-style to_date pattern for strings that have a literal T between the date and the time
	 * parts; the quotes are part of the value.
	 */
	private static final String DBDATEFORMAT = "'YYYY-MM-DD\"T\"HH24:MI:SS'";
	private static final String TODATE = "to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS')";
	@PersistenceContext(unitName = "frmw-core")
	private EntityManager entityManager;


	/**
	 * Delegates to the full init and passes empty strings for message type and priority.
	 */
	@Init
	public void init(String msg, String sbj, String expDate, String pDate) throws CreateException,
			ParseException {
		init(msg, sbj, "", "", expDate, pDate);
	}

	/**
	 * Builds a brand-new message: number first, then text fields, then dates, then one save
	 * through the helper bean.
	 */
	@Init
	private void init(String msg, String sbj, String msg_type, String priority, String expDate, String pDate) throws CreateException,
			ParseException {
		cat.debug("About to create new SystemMessage entity");
		// The flags start clean and the maps start empty, not null. That lets getAckCount return
		// "0" and lets the isEmpty checks in deleteSystemMessage run on a fresh message.
		systemMessageEntity.setMessageDirty(false);
		systemMessageEntity.setAckUserDirty(false);
		systemMessageEntity.setRolesDirty(false);
		systemMessageEntity.setAckUsers(new HashMap());
		systemMessageEntity.setRoles(new HashMap());

		String sql = "insert into system_message (message_no, message, message_subject, message_type, priority, expire_date, post_date, last_updated_date" +
				" ) values (?,?,?,?,?,to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'),to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'),to_date(?, 'YYYY-MM-DD\"T\"HH24:MI:SS'))";
		// The connection serves only to draw the key and is closed by try-with-resources before
		// the entity is saved. Naming and SQL failures are wrapped in EJBException, a system
		// exception, so the container rolls back the call's transaction.
		try (Connection conn = ConnectionFactory.getConnection(ctx.getCallerPrincipal())) {
			// The stored procedure yields an int, which is widened to the entity's long message
			// number.
			Integer messageNo = new Integer(getNewObjectId(conn));
			systemMessageEntity.setMessage_no(messageNo.longValue());
		}
		catch (NamingException | SQLException ex) {
			throw new EJBException(ex);
		}

		systemMessageEntity.setMessage(msg);

		systemMessageEntity.setMessage_subject(sbj);

		systemMessageEntity.setMessage_type(msg_type);

		systemMessageEntity.setPriority(priority);

		// Null or empty expiry leaves both expire fields unset. Otherwise only the first "T" is
		// swapped for a space, because Timestamp.valueOf needs the form yyyy-mm-dd hh:mm:ss[.f…].
		// The original T-form string is kept beside the Timestamp.
		if (expDate != null && !"".equals(expDate)) {
			String newExpireDate = expDate.replaceFirst("T", " ");
			java.sql.Timestamp date = java.sql.Timestamp.valueOf(newExpireDate);
			systemMessageEntity.setExpire_date(date);
			systemMessageEntity.setExpireDate(expDate);
		}

		// Unlike the expiry date, only null is skipped here; any other value goes straight to
		// Timestamp.valueOf.
		if (pDate != null) {
			String newpostDate = pDate.replaceFirst("T", " ");
			java.sql.Timestamp date = java.sql.Timestamp.valueOf(newpostDate);
			systemMessageEntity.setPost_date(date);
			systemMessageEntity.setPostDate(pDate);
		}

		// The current time from DateHelper gets the same treatment as the input dates: T swapped
		// for a space before parsing, with both forms stored.
		String lastUpdatedDate = DateHelper.SystemNow();
		if (lastUpdatedDate != null) {
			String newLastDate = lastUpdatedDate.replaceFirst("T", " ");
			java.sql.Timestamp date = java.sql.Timestamp.valueOf(newLastDate);
			systemMessageEntity.setLast_updated_date(date);
			systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		}

		if (cat.isDebugEnabled()) {
			cat.debug("About to execute:\n\t" + sql + "\n" + "with parameters:" + "\n\t" + 
					systemMessageEntity.getMessage_no().toString() + "\n\t" + msg + "\n\t" +
					sbj + "\n\t" + msg_type + "\n\t" + priority + "\n\t" + expDate + "\n\t" + pDate + "\n\t" + lastUpdatedDate);
		}

		// Saving is delegated to the injected helper bean only after every field, including the
		// drawn message number, has been set.
		systemMessageHelperEJB.saveSystemMessageEntity(systemMessageEntity);
		cat.debug("Statement executed");
		if (cat.isDebugEnabled()) {
			cat.debug("ejbCreate for message with id " + getMessageNo()
					+ " termitating..");
		}
	}

	/**
	 * Draws the next key for the name "SYSTEM_MESSAGE" from the database's key procedure. The
	 * caller owns the connection, so only the statement and result set are cleaned up here.
	 */
	private int getNewObjectId(Connection conn) throws SQLException {
		String sql = "call EcDp_System_Key.assignNextNumber(?, ?)";
		int assignId;
		CallableStatement cstmt = null;
		ResultSet rs = null;
		try {
			cstmt = conn.prepareCall("{" + sql + "}");
			cstmt.setString(1, "SYSTEM_MESSAGE");
			cstmt.registerOutParameter(2, Types.INTEGER);
			// The assigned number comes back in out-parameter 2 and is read from the statement
			// after execution, not from the result set.
			rs = cstmt.executeQuery();
			assignId = cstmt.getInt(2);
		}
		catch (SQLException ex) {
			// The failing SQL text is logged, and the exception is rethrown unchanged so that init
			// can wrap it.
			cat.error("sql failed: " + sql, ex);
			throw ex;
		}
		finally {
			ConnectionFactory.cleanUp(cstmt, rs);
		}

		return assignId;
	}

	// Removes the message and its acknowledgements from the database
	@Override
	@Remove
	public void deleteSystemMessage() throws EJBException {
		if (cat.isDebugEnabled()) {
			cat.debug("About to remove data for SystemMessage entity with message_no: "
					+ getMessageNo());
		}
		// Acknowledgement rows are deleted only when the in-memory ackUsers map is non-empty, so
		// this relies on that map reflecting the stored acknowledgements.
		if (!systemMessageEntity.getAckUsers().isEmpty()) {
			// Delete all records from message acknowledge table
			// that are related to the message. If a message
			// is deleted it must not be acknowledged any more
			String sql = "Delete from SystMessAcknowledgeEntity p where p.message_no like :messageNo";
			SystMessAcknowledgeEntity systMessAcknowledgeEntity = new SystMessAcknowledgeEntity();
			systMessAcknowledgeEntity.setMessage_no(systemMessageEntity.getMessage_no());
			if (cat.isDebugEnabled()) {
				cat.debug("About to remove acknowledged users with the following "
						+ "statement:\n\t" + sql + "\nwith parameters:\n\t" + getMessageNo());
			}

			// The helper receives the JPQL text and binds the message number to :messageNo.
			systemMessageHelperEJB.removeSystMessAcknowledgeEntity(sql, systemMessageEntity.getMessage_no());
			cat.debug("Delete statement executed");
		}
		else {
			// No one has acknowledged the message no need to delete from db
			if (cat.isDebugEnabled()) {
				cat.debug("Message " + getMessageNo() + " did not have any "
						+ "acknowledged users, uneccesary to delete " + "in db");
			}
		}
		// This check runs after acknowledgements have already gone. Any role still attached aborts
		// the delete, so roles must first be cleared with removeRole. Whether the acknowledgement
		// removal survives the exception depends on the helper bean's transaction.
		if (!systemMessageEntity.getRoles().isEmpty()){
			cat.debug("roles are present for this message:"+systemMessageEntity.getMessage_no());
			throw new EJBException("Child record found.");
		}

		String sql = "delete from system_message where message_no = ?";
		if (cat.isDebugEnabled()) {
			cat.debug("About to remove system message width the following "
					+ "statement:\n\t" + sql + "\nwith parameters:\n\t"
					+ getMessageNo());
		}
		// Because the method is marked @Remove, the container discards this bean instance once the
		// call completes.
		systemMessageHelperEJB.removeSystemMessageEntity(systemMessageEntity, systemMessageEntity.getMessage_no());
		cat.debug("Delete statement executed");
	}

	// Updates the entity
	@Override
	public void updateSystemMessage() throws EJBException {
		// Writes the held entity through the helper bean.
		systemMessageHelperEJB.updateSystemMessageEntity(systemMessageEntity);
	}

	// Find methods
	@Override
	public SystemMessageEntity findByPrimaryKey(Integer messageNumber) {
		if (cat.isDebugEnabled()) {
			cat.debug("Attempting to find message with id: "+Integer.toString(messageNumber));
		}
		systemMessageEntity = systemMessageHelperEJB.selectSystemMessageEntity(messageNumber);
		return systemMessageEntity;
	}

	// Get methods
	@Override
	public String getMessage() {
		return systemMessageEntity.getMessage();
	}

	@Override
	public String getMessageNo() {
		// String form of the long key, used in log messages and parsed back to an int by
		// removeRole.
		return systemMessageEntity.getMessage_no().toString();
	}

	@Override
	public String getSubject() {
		return systemMessageEntity.getMessage_subject();
	}

	@Override
	public String getLastUpdatedDate() {
		return systemMessageEntity.getLastUpdatedDate();
	}

	@Override
	public String getExpireDate() {
		return systemMessageEntity.getExpireDate();
	}

	@Override
	public String getPostDate() {
		return systemMessageEntity.getPostDate();
	}

	@Override
	public HashMap getRoles() {
		// The cast holds for the HashMap installed by init. A roles map of another Map type would
		// throw ClassCastException.
		return (HashMap) systemMessageEntity.getRoles();
	}

	@Override
	public String getAckCount() {
		// Empty string when the map is null; otherwise the entry count as text, so three
		// acknowledging users give "3".
		String returnvalue = "";
		if (systemMessageEntity.getAckUsers() != null) {
			returnvalue = Integer.toString(systemMessageEntity.getAckUsers()
					.size());
		}
		return returnvalue;
	}

	@Override
	public String getMsgType() {
		return systemMessageEntity.getMessage_type();
	}

	@Override
	public String getPriority() {
		return systemMessageEntity.getPriority();
	}

	// Set methods
	@Override
	public void setMessage(String message) {
		// Reloading yields the managed instance for the same number inside this call's
		// transaction. With the default transaction-scoped persistence context, the field changes
		// below are written when that transaction commits at method end.
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		String lastUpdatedDate = DateHelper.SystemNow();
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setMessage(message);
		systemMessageEntity.setMessageDirty(true);
	}

	@Override
	public void setSubject(String subject) {
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		String lastUpdatedDate = DateHelper.SystemNow();
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setMessage_subject(subject);
		systemMessageEntity.setMessageDirty(true);
	}

	@Override
	public void setMsgType(String msgType) {
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		String lastUpdatedDate = DateHelper.SystemNow();
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setMessage_type(msgType);
		systemMessageEntity.setMessageDirty(true);
	}

	@Override
	public void setPriority(String priority) {
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		String lastUpdatedDate = DateHelper.SystemNow();
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setPriority(priority);
		systemMessageEntity.setMessageDirty(true);
	}

	/**
	 * Accepts either a space or a T between the date and the time. The string form is stored with
	 * T, then converted back to a space for the Timestamp. Callers must pass a non-empty value,
	 * since null or empty cannot be converted below.
	 */
	public void setLastUpdatedDate(String mD) {
		String lastUpdatedDate = mD;
		if (!StringUtils.isEmpty(lastUpdatedDate))
			lastUpdatedDate = lastUpdatedDate.replace(' ', 'T');
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setMessageDirty(true);
	}

	@Override
	public void setExpireDate(String expireDate) {
		// A null or empty argument clears both expiry fields. Otherwise a space-separated value is
		// normalised to the T form for the string field, and the Timestamp is parsed from the
		// space form.
		String lastUpdatedDate = DateHelper.SystemNow();
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		if (!StringUtils.isEmpty(expireDate)) {
			expireDate = expireDate.replace(' ', 'T');
			String date = expireDate.replaceFirst("T", " ");
			if (date != null && !"".equals(date)) {
				java.sql.Timestamp expD = java.sql.Timestamp.valueOf(date);
				systemMessageEntity.setExpireDate(expireDate);
				systemMessageEntity.setExpire_date(expD);
			}
		}
		else {
			systemMessageEntity.setExpireDate(null);
			systemMessageEntity.setExpire_date(null);
		}
	}

	@Override
	public void setPostDate(String pD) {
		String lastUpdatedDate = DateHelper.SystemNow();
		String postDate = pD;
		if (!StringUtils.isEmpty(postDate))
			postDate = postDate.replace(' ', 'T');
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		systemMessageEntity.setLastUpdatedDate(lastUpdatedDate);
		lastUpdatedDate = lastUpdatedDate.replaceFirst("T", " ");
		java.sql.Timestamp ts = java.sql.Timestamp.valueOf(lastUpdatedDate);
		systemMessageEntity.setLast_updated_date(ts);
		systemMessageEntity.setPostDate(postDate);
		java.sql.Timestamp psD = java.sql.Timestamp.valueOf(postDate.replaceFirst("T"," "));
		systemMessageEntity.setPost_date(psD);
		systemMessageEntity.setMessageDirty(true);
	}

	// Other methods
	@Override
	public void acknowledge() {
		// The user id is derived from the caller principal's name. With no principal, user stays
		// null and is used as the key as-is.
		String user = null;
		Principal principal = ctx.getCallerPrincipal();
		if (principal != null) {
			user = ECSessionContext.getUserId(principal.getName());
		}

		if (cat.isDebugEnabled()) {
			cat.debug("Acknowledge called for message" + systemMessageEntity.getMessage_no() + " and user " + user);
		}

		// Each user is recorded once. As in addRole, the stored message is reloaded and the
		// acknowledgement row is added to its list and persisted here.
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		if (!systemMessageEntity.getAckUsers().containsKey(user)) {
			// Only the key marks the user as acknowledged; the map value is a fixed marker string.
			systemMessageEntity.getAckUsers().put(user, "dirty");
			SystMessAcknowledgeEntity systMessAcknowledgeEntity = new SystMessAcknowledgeEntity();
			systMessAcknowledgeEntity.setMessage_no(systemMessageEntity.getMessage_no());
			systMessAcknowledgeEntity.setUser_id(user);
			// The new row is both linked into the entity's list and persisted explicitly, so it is
			// stored even without cascading from the parent.
			systemMessageEntity.getSystMessAcknowledgeEntityList().add(systMessAcknowledgeEntity);
			entityManager.persist(systMessAcknowledgeEntity);
			if (cat.isDebugEnabled()) {
				cat.debug("Added user " + user
						+ " to ackUsers property for message "
						+ getMessageNo());
			}
			// The acknowledged users have been modified, mark them dirty
			systemMessageEntity.setAckUserDirty(true);
		}
		else {
			if (cat.isDebugEnabled()) {
				cat.debug("ackUsers already contained user " + user
						+ " for message " + getMessageNo());
			}
		}
	}

	@Override
	public void addRole(String roleAppId, String roleName) {
		// Add a role application id to the roles property of the message
		systemMessageEntity = entityManager.find(SystemMessageEntity.class, systemMessageEntity.getMessage_no());
		// Duplicates are judged by the composite key in the roles map of the freshly reloaded
		// entity, so a role already present is skipped with only a debug message.
		if (!systemMessageEntity.getRoles().containsKey(roleAppId)) {
			systemMessageEntity.getRoles().put(roleAppId, roleName);

			// The composite key must be roleId + "@appl" + a numeric application id; the 5 skips
			// the length of "@appl". For example, "ADMIN@appl12" gives role "ADMIN" and app 12. A
			// key without "@appl" makes substring throw, and a non-numeric tail makes new Long
			// throw NumberFormatException.
			String roleId = roleAppId.substring(0, roleAppId.indexOf("@appl"));
			String appId = roleAppId.substring(roleAppId.indexOf("@appl") + 5);
			SystMessRoleEntity systMessRoleEntity = new SystMessRoleEntity();
			Long messageNumber = systemMessageEntity.getMessage_no();
			systMessRoleEntity.setMessage_no(messageNumber);
			systMessRoleEntity.setRole_id(roleId);
			systMessRoleEntity.setApp_id(new Long(appId));
			systemMessageEntity.getSystMessRoleEntityList().add(systMessRoleEntity);
			entityManager.persist(systMessRoleEntity);
			if (cat.isDebugEnabled()) {
				cat.debug("Added role application data " + roleAppId + " to "
						+ "roles property for message "
						+ systemMessageEntity.getMessage_no());
			}
			// The roles have been modified, mark them dirty
			systemMessageEntity.setRolesDirty(true);
		}
		else {
			if (cat.isDebugEnabled()) {
				cat.debug("roles already contained role " + roleAppId
						+ " for message " + systemMessageEntity.getMessage_no());
			}
		}
	}

	@Override
	public void removeRole(String roleAppId) {
		// Removes a role application id from the roles property

		if (systemMessageEntity.getRoles().containsKey(roleAppId)) {
			String roleId = roleAppId.substring(0, roleAppId.indexOf("@appl"));
			// The stored row is deleted by message number and role id only. The number goes from
			// long to string to int, so a message number above Integer.MAX_VALUE would make
			// parseInt throw.
			systemMessageHelperEJB.deleteSystMessRoleEntity(null, Integer.valueOf(Integer.parseInt(getMessageNo())), roleId);
			// The map entry is dropped after the helper call, so a failing delete leaves the map
			// unchanged.
			systemMessageEntity.getRoles().remove(roleAppId);
			if (cat.isDebugEnabled()) {
				cat.debug("Removed " + roleAppId + " from roles property for message " + getMessageNo());
			}
			// The roles have been modified, mark them dirty
			systemMessageEntity.setRolesDirty(true);
		}
		else {
			if (cat.isDebugEnabled()) {
				cat.debug("Role " + roleAppId + " is not associated with the message " + getMessageNo() + " could not remove it");
			}
		}
	}

	@Override
	public void updateRole(String fromRoleAppId, String toRoleAppId, String toRoleName) {
		// Runs as two steps. An unknown source role is just logged, and the target role is still
		// added. If both keys are equal, the role is deleted and then added again.
		removeRole(fromRoleAppId);
		addRole(toRoleAppId, toRoleName);
	}

	/**
	 * Looks up this bean's local view by its java:app name; looking up a stateful bean yields a
	 * fresh instance. The arguments are not passed to that instance, and a naming failure returns
	 * null instead of throwing.
	 */
	public SystemMessageLocal create(String msg, String sbj,
			String msg_type, String priority, String expDate, String pDate)
			throws CreateException {
		try {
			return (SystemMessageLocal) InitialContext.doLookup(SystemMessageEJB.JNDI_APP_NAME);
		}
		catch (NamingException e) {
			return null;
		}
	}

	/**
	 * Same lookup as the six-argument create, done through an explicit InitialContext; it also
	 * returns null on a naming failure.
	 */
	public SystemMessageLocal create(String msg, String sbj,
			String expDate, String pDate) throws CreateException {
		try {
			InitialContext initialContext = new InitialContext();
			return (SystemMessageLocal) initialContext
					.lookup(SystemMessageEJB.JNDI_APP_NAME);
		} catch (NamingException e) {
			return null;
		}
	}
}
