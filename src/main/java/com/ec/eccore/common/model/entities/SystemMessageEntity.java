/*
 * Maps one SYSTEM_MESSAGE row, keyed on message_no, together with two lists of child rows that
 * share its MESSAGE_NO: the role links and the acknowledgements. The remaining fields are
 * Transient holders for maps, dirty flags and date strings, which the provider neither stores nor
 * loads. They carry state only while an instance lives in memory and start from their initial
 * values whenever the provider builds a fresh instance. SystemMessageListener is registered for
 * the entity's lifecycle callbacks, and the class is marked for the shared cache.
 */
package com.ec.eccore.common.model.entities;

import com.ec.eccore.common.model.listeners.SystemMessageListener;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "SYSTEM_MESSAGE")
@Cacheable(true)
@EntityListeners(value = { SystemMessageListener.class })
public class SystemMessageEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	private Long message_no;

	private String message;

	private String message_subject;

	// The message's own dates are Timestamps and keep the time of day, while the child entities
	// declare java.sql.Date for their audit columns.
	private Timestamp expire_date;

	private Timestamp post_date;

	private String message_type;

	private String priority;

	private String record_status;

	private String last_updated_by;

	private Timestamp last_updated_date;

	private Long rev_no;

	private String rev_text;

	private String approval_by;

	private Timestamp approval_date;

	private String approval_state;

	private String rec_id;

	// Unidirectional one-to-many joined on the child's MESSAGE_NO. Both child entities map that
	// column as part of their own key, so the children must already carry the right message_no,
	// and the lists never write the key column (it is part of the key and not null).
	@OneToMany
	@JoinColumn(name = "MESSAGE_NO", referencedColumnName = "MESSAGE_NO", insertable = false, updatable = false)
	private List<SystMessRoleEntity> sList;

	// Same read-only join as the role list above. An acknowledgement row must already hold this
	// message's MESSAGE_NO to appear here, and adding one to the list does not set that column.
	@OneToMany
	@JoinColumn(name = "MESSAGE_NO", referencedColumnName = "MESSAGE_NO", insertable = false, updatable = false)
	private List<SystMessAcknowledgeEntity> systMessAcknowledgeEntityList;

	// This class never fills either map from the two persisted lists; whatever sets them must keep
	// them in step with sList and the acknowledgement list.
	@Transient
	private Map<String, String> ackUsers;

	@Transient
	private Map<String, String> roles;

	// The three flags start false on every new or loaded instance and change only through their
	// setters; nothing here clears them after a save.
	@Transient
	private boolean messageDirty;

	@Transient
	private boolean ackUserDirty;

	@Transient
	private boolean rolesDirty;

	// Built with new String, so each instance holds its own object. Compare with equals, because a
	// reference check against the literal "dirty" or "clean" is false.
	@Transient
	private String dirty = new String("dirty");

	@Transient
	private String clean = new String("clean");

	// These strings are independent of expire_date, post_date and last_updated_date. Nothing in
	// this class converts between the two forms, so setting one leaves the other unchanged.
	@Transient
	private String expireDate;

	@Transient
	private String postDate;

	@Transient
	private String lastUpdatedDate;

	public Long getMessage_no() {
		return message_no;
	}

	public void setMessage_no(Long message_no) {
		this.message_no = message_no;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage_subject() {
		return message_subject;
	}

	public void setMessage_subject(String message_subject) {
		this.message_subject = message_subject;
	}

	public Timestamp getExpire_date() {
		return expire_date;
	}

	public void setExpire_date(Timestamp expire_date) {
		this.expire_date = expire_date;
	}

	public Timestamp getPost_date() {
		return post_date;
	}

	public void setPost_date(Timestamp post_date) {
		this.post_date = post_date;
	}

	public String getMessage_type() {
		return message_type;
	}

	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getRecord_status() {
		return record_status;
	}

	public void setRecord_status(String record_status) {
		this.record_status = record_status;
	}

	public String getLast_updated_by() {
		return last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}

	public Timestamp getLast_updated_date() {
		return last_updated_date;
	}

	public void setLast_updated_date(Timestamp last_updated_date) {
		this.last_updated_date = last_updated_date;
	}

	public Long getRev_no() {
		return rev_no;
	}

	public void setRev_no(Long rev_no) {
		this.rev_no = rev_no;
	}

	public String getRev_text() {
		return rev_text;
	}

	public void setRev_text(String rev_text) {
		this.rev_text = rev_text;
	}

	public String getApproval_by() {
		return approval_by;
	}

	public void setApproval_by(String approval_by) {
		this.approval_by = approval_by;
	}

	public Timestamp getApproval_date() {
		return approval_date;
	}

	public void setApproval_date(Timestamp approval_date) {
		this.approval_date = approval_date;
	}

	public String getApproval_state() {
		return approval_state;
	}

	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	// Returns the sList field; metamodel and query paths use the field name sList, not a name
	// derived from this accessor.
	public List<SystMessRoleEntity> getSystMessRoleEntityList() {
		return sList;
	}

	public void setSystMessRoleEntityList(List<SystMessRoleEntity> systMessRoleEntityList) {
		this.sList = systMessRoleEntityList;
	}

	public List<SystMessAcknowledgeEntity> getSystMessAcknowledgeEntityList() {
		return systMessAcknowledgeEntityList;
	}

	public void setSystMessAcknowledgeEntityList(
			List<SystMessAcknowledgeEntity> systMessAcknowledgeEntityList) {
		this.systMessAcknowledgeEntityList = systMessAcknowledgeEntityList;
	}

	// Returns the stored map itself, so changes made by the caller show up in this entity.
	public Map<String, String> getAckUsers() {
		return ackUsers;
	}

	public void setAckUsers(Map<String, String> ackUsers) {
		this.ackUsers = ackUsers;
	}

	public Map<String, String> getRoles() {
		return roles;
	}

	public void setRoles(Map<String, String> roles) {
		this.roles = roles;
	}

	public boolean isMessageDirty() {
		return messageDirty;
	}

	public void setMessageDirty(boolean messageDirty) {
		this.messageDirty = messageDirty;
	}

	public boolean isAckUserDirty() {
		return ackUserDirty;
	}

	public void setAckUserDirty(boolean ackUserDirty) {
		this.ackUserDirty = ackUserDirty;
	}

	public boolean isRolesDirty() {
		return rolesDirty;
	}

	public void setRolesDirty(boolean rolesDirty) {
		this.rolesDirty = rolesDirty;
	}

	public String getDirty() {
		return dirty;
	}

	public void setDirty(String dirty) {
		this.dirty = dirty;
	}

	public String getClean() {
		return clean;
	}

	public void setClean(String clean) {
		this.clean = clean;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(String lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

}
