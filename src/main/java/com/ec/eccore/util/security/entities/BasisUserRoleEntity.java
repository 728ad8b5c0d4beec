/*
 * Maps T_BASIS_USERROLE with field access. The three @Id fields form the composite key, mirrored
 * in BasisUserRolePK, whose fields must match them by name and type for @IdClass. USER_ID, ROLE_ID
 * and APP_ID are each mapped twice: as scalar key fields and as join columns of basisUser and
 * basisRole. Only the scalars write them, so a grant is created by setting user_id, role_id and
 * app_id, and the relations are then read from those values. The entity may be kept in the shared
 * cache.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * JPA entity for table T_BASIS_USERROLE: one role granted to one user in one application,
 * identified by user_id, role_id and app_id. valid_from and valid_to bound the grant.
 */
@Entity
@IdClass(BasisUserRolePK.class)
@Table(name = "T_BASIS_USERROLE")
@Cacheable(true)
public class BasisUserRoleEntity implements Serializable {

	private static final long serialVersionUID = 5237440172516938313L;

	/**
	 * Together with role_id and app_id this forms the key. A lookup by key passes a
	 * BasisUserRolePK holding the same three values, e.g. new BasisUserRolePK(userId, roleId,
	 * appId).
	 */
	@Id
	private String user_id;

	@Id
	private String role_id;

	@Id
	private Long app_id;

	/**
	 * valid_from and valid_to are stored as plain SQL dates and this entity never compares them.
	 * Whether a grant holds on a given day is decided by the code that reads it, and a null bound
	 * passes through as null.
	 */
	private Date valid_from;
	private Date valid_to;
	private String text_1;
	private String text_2;
	private String text_3;
	private String text_4;
	private String text_5;
	private String value_1;
	private String value_2;
	private String value_3;
	private String value_4;
	private String value_5;

	/**
	 * No audit field is filled by this entity itself; each stays as the caller set it, or null on
	 * a new row.
	 */
	private String record_status;
	private String created_by;
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date approval_date;
	private String rec_id;

	// The key columns are written through role_id and app_id, so the relation only reads them.
	@ManyToOne
	@JoinColumns({
			@JoinColumn(name = "ROLE_ID", insertable = false, updatable = false, referencedColumnName = "ROLE_ID"),
			@JoinColumn(name = "APP_ID", insertable = false, updatable = false, referencedColumnName = "APP_ID") })
	private BasisRoleEntity basisRole;

	@ManyToOne
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false, referencedColumnName = "USER_ID")
	private BasisUserEntity basisUser;

	public String getUser_id() {
		return user_id;
	}

	/**
	 * Key fields must not change on a managed instance. Giving a user a different role or
	 * application means removing this row and persisting a new entity.
	 */
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public Long getApp_id() {
		return app_id;
	}

	public void setApp_id(Long app_id) {
		this.app_id = app_id;
	}

	public Date getValid_from() {
		return valid_from;
	}

	public void setValid_from(Date valid_from) {
		this.valid_from = valid_from;
	}

	public Date getValid_to() {
		return valid_to;
	}

	public void setValid_to(Date valid_to) {
		this.valid_to = valid_to;
	}

	public String getText_1() {
		return text_1;
	}

	public void setText_1(String text_1) {
		this.text_1 = text_1;
	}

	public String getText_2() {
		return text_2;
	}

	public void setText_2(String text_2) {
		this.text_2 = text_2;
	}

	public String getText_3() {
		return text_3;
	}

	public void setText_3(String text_3) {
		this.text_3 = text_3;
	}

	public String getText_4() {
		return text_4;
	}

	public void setText_4(String text_4) {
		this.text_4 = text_4;
	}

	public String getText_5() {
		return text_5;
	}

	public void setText_5(String text_5) {
		this.text_5 = text_5;
	}

	public String getValue_1() {
		return value_1;
	}

	public void setValue_1(String value_1) {
		this.value_1 = value_1;
	}

	public String getValue_2() {
		return value_2;
	}

	public void setValue_2(String value_2) {
		this.value_2 = value_2;
	}

	public String getValue_3() {
		return value_3;
	}

	public void setValue_3(String value_3) {
		this.value_3 = value_3;
	}

	public String getValue_4() {
		return value_4;
	}

	public void setValue_4(String value_4) {
		this.value_4 = value_4;
	}

	public String getValue_5() {
		return value_5;
	}

	public void setValue_5(String value_5) {
		this.value_5 = value_5;
	}

	public String getRecord_status() {
		return record_status;
	}

	public void setRecord_status(String record_status) {
		this.record_status = record_status;
	}

	public String getCreated_by() {
		return created_by;
	}

	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}

	public Date getCreated_date() {
		return created_date;
	}

	public void setCreated_date(Date created_date) {
		this.created_date = created_date;
	}

	public String getLast_updated_by() {
		return last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by) {
		this.last_updated_by = last_updated_by;
	}

	public Date getLast_updated_date() {
		return last_updated_date;
	}

	public void setLast_updated_date(Date last_updated_date) {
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

	public String getApproval_state() {
		return approval_state;
	}

	public void setApproval_state(String approval_state) {
		this.approval_state = approval_state;
	}

	public String getApproval_by() {
		return approval_by;
	}

	public void setApproval_by(String approval_by) {
		this.approval_by = approval_by;
	}

	public Date getApproval_date() {
		return approval_date;
	}

	public void setApproval_date(Date approval_date) {
		this.approval_date = approval_date;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	/**
	 * The role is joined on the pair ROLE_ID and APP_ID, so the same role id under another
	 * application resolves to a different role.
	 */
	public BasisRoleEntity getBasisRole() {
		return basisRole;
	}

	/**
	 * Both join columns are neither insertable nor updatable, so setting the role writes nothing;
	 * set role_id and app_id instead.
	 */
	public void setBasisRole(BasisRoleEntity basisRole) {
		this.basisRole = basisRole;
	}

	/**
	 * The user is joined on USER_ID alone, so it is the same user entity whatever app_id this
	 * grant has.
	 */
	public BasisUserEntity getBasisUser() {
		return basisUser;
	}

	/**
	 * The USER_ID join column is read-only from this side, so setting the user writes nothing;
	 * user_id decides the stored value.
	 */
	public void setBasisUser(BasisUserEntity basisUser) {
		this.basisUser = basisUser;
	}

}
