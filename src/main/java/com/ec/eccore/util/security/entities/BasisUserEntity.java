/*
 * Maps T_BASIS_USER with field access and no @Column annotations, so each field name is used as
 * its column name. It carries identity, login and password columns, free text and value slots, the
 * common audit columns and four relations. Those relations are the application (read-only over
 * APP_ID), the user's role rows, acknowledged system messages and personalisation rows. The app_id
 * scalar and the basisApplication relation share APP_ID, and only app_id writes it. So after
 * app_id changes, the two can disagree in memory until the entity is reloaded. The entity may be
 * kept in the shared cache.
 */
package com.ec.eccore.util.security.entities;

import com.ec.eccore.common.model.entities.SystMessAcknowledgeEntity;
import com.ec.eccore.util.personalisation.entities.CtrlPersonalisationEntity;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * JPA entity for table T_BASIS_USER, one row per user id. The login modules read the same table
 * with plain SQL.
 */
@Entity
@Table(name = "T_BASIS_USER")
@Cacheable(true)
public class BasisUserEntity implements Serializable {

	private static final long serialVersionUID = -2376017744532904173L;

	/**
	 * The user id is the key and has no generation strategy, so it must be set before persisting.
	 * Role rows and personalisation rows join to this value through their USER_ID columns.
	 */
	@Id
	private String user_id;

	/**
	 * This field is what gets written to APP_ID on insert and update; basisApplication reads the
	 * same column but never writes it.
	 */
	private Long app_id;
	private String user_login_id;
	private String given_name;
	private String middle_initial;
	private String surname;
	private String title;
	private String department;
	private String phone;
	private String email_address;
	private String user_group;
	/**
	 * The flag columns active, system_priv, reference_ind and password_protect_ind are plain
	 * strings. This entity does not convert them, so their meaning is decided where they are read.
	 */
	private String active;
	private String system_priv;
	private String reference_ind;
	private String password_login;
	private String password_db;
	private String password_protect_ind;
	/**
	 * A java.sql.Date field maps as a SQL DATE, so only the date part of the password expiry and
	 * audit dates travels through JDBC.
	 */
	private Date password_expiry_date;
	/**
	 * The count is held as a String, so any arithmetic on it needs parsing by the caller. A null
	 * column stays null.
	 */
	private String failed_login_attempts;
	private String certificate_id;
	private String pki_user_id;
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
	private String value_6;
	private String value_7;
	private String value_8;
	private String value_9;
	private String value_10;

	/**
	 * No audit field is filled by this entity itself. For example, created_by stays null on a new
	 * user unless the caller sets it before persisting.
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

	// APP_ID is written through app_id, so the relation only reads it.
	@ManyToOne
	@JoinColumn(name = "APP_ID", insertable = false, updatable = false, referencedColumnName = "APP_ID")
	private BasisApplicationEntity basisApplication;

	// The role rows of this user in any application; BasisUserRoleEntity.basisUser owns the join.
	@OneToMany(mappedBy = "basisUser")
	private List<BasisUserRoleEntity> basisUserRoleList;

	// The system messages this user has acknowledged.
	@OneToMany(mappedBy = "basisUserEntity")
	private List<SystMessAcknowledgeEntity> systMessAcknowledgeEntityList;

	// Personalisation rows carry USER_ID in their own key, so this side never writes it.
	@OneToMany
	@JoinColumn(name = "USER_ID", insertable = false, updatable = false, referencedColumnName = "USER_ID")
	private List<CtrlPersonalisationEntity> ctrlPersonalisationEntityList;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		// This is the primary key. JPA does not allow changing it on a managed instance, so set it
		// only on a new entity before persist.
		this.user_id = user_id;
	}

	public Long getApp_id() {
		return app_id;
	}

	/**
	 * The new value reaches APP_ID on flush. basisApplication keeps the previously loaded
	 * application until the entity is reloaded or refreshed.
	 */
	public void setApp_id(Long app_id) {
		this.app_id = app_id;
	}

	public String getUser_login_id() {
		return user_login_id;
	}

	public void setUser_login_id(String user_login_id) {
		this.user_login_id = user_login_id;
	}

	public String getGiven_name() {
		return given_name;
	}

	public void setGiven_name(String given_name) {
		this.given_name = given_name;
	}

	public String getMiddle_initial() {
		return middle_initial;
	}

	public void setMiddle_initial(String middle_initial) {
		this.middle_initial = middle_initial;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail_address() {
		return email_address;
	}

	public void setEmail_address(String email_address) {
		this.email_address = email_address;
	}

	public String getUser_group() {
		return user_group;
	}

	public void setUser_group(String user_group) {
		this.user_group = user_group;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getSystem_priv() {
		return system_priv;
	}

	public void setSystem_priv(String system_priv) {
		this.system_priv = system_priv;
	}

	public String getReference_ind() {
		return reference_ind;
	}

	public void setReference_ind(String reference_ind) {
		this.reference_ind = reference_ind;
	}

	public String getPassword_login() {
		return password_login;
	}

	public void setPassword_login(String password_login) {
		this.password_login = password_login;
	}

	public String getPassword_db() {
		return password_db;
	}

	public void setPassword_db(String password_db) {
		this.password_db = password_db;
	}

	public String getPassword_protect_ind() {
		return password_protect_ind;
	}

	public void setPassword_protect_ind(String password_protect_ind) {
		this.password_protect_ind = password_protect_ind;
	}

	public Date getPassword_expiry_date() {
		return password_expiry_date;
	}

	public void setPassword_expiry_date(Date password_expiry_date) {
		this.password_expiry_date = password_expiry_date;
	}

	public String getFailed_login_attempts() {
		return failed_login_attempts;
	}

	public void setFailed_login_attempts(String failed_login_attempts) {
		this.failed_login_attempts = failed_login_attempts;
	}

	public String getCertificate_id() {
		return certificate_id;
	}

	public void setCertificate_id(String certificate_id) {
		this.certificate_id = certificate_id;
	}

	public String getPki_user_id() {
		return pki_user_id;
	}

	public void setPki_user_id(String pki_user_id) {
		this.pki_user_id = pki_user_id;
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

	public String getValue_6() {
		return value_6;
	}

	public void setValue_6(String value_6) {
		this.value_6 = value_6;
	}

	public String getValue_7() {
		return value_7;
	}

	public void setValue_7(String value_7) {
		this.value_7 = value_7;
	}

	public String getValue_8() {
		return value_8;
	}

	public void setValue_8(String value_8) {
		this.value_8 = value_8;
	}

	public String getValue_9() {
		return value_9;
	}

	public void setValue_9(String value_9) {
		this.value_9 = value_9;
	}

	public String getValue_10() {
		return value_10;
	}

	public void setValue_10(String value_10) {
		this.value_10 = value_10;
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
	 * The application is loaded through APP_ID; a null APP_ID gives a null relation.
	 */
	public BasisApplicationEntity getBasisApplication() {
		return basisApplication;
	}

	/**
	 * The join column is neither insertable nor updatable, so setting this changes nothing in the
	 * database; set app_id to change the stored application.
	 */
	public void setBasisApplication(BasisApplicationEntity basisApplication) {
		this.basisApplication = basisApplication;
	}

	/**
	 * The list holds this user's role rows in every application. Each row has its own app_id and
	 * its own valid_from and valid_to, so callers narrowing to one application or date must filter
	 * them.
	 */
	public List<BasisUserRoleEntity> getBasisUserRoleList() {
		return basisUserRoleList;
	}

	/**
	 * The list is the inverse side owned by BasisUserRoleEntity.basisUser, so replacing it writes
	 * no T_BASIS_USERROLE rows.
	 */
	public void setBasisUserRoleList(List<BasisUserRoleEntity> basisUserRoleList) {
		this.basisUserRoleList = basisUserRoleList;
	}

	/**
	 * The list is the inverse side owned by SystMessAcknowledgeEntity.basisUserEntity, so changes
	 * made only here are not persisted.
	 */
	public List<SystMessAcknowledgeEntity> getSystMessAcknowledgeEntityList() {
		return systMessAcknowledgeEntityList;
	}

	public void setSystMessAcknowledgeEntityList(List<SystMessAcknowledgeEntity> systMessAcknowledgeEntityList) {
		this.systMessAcknowledgeEntityList = systMessAcknowledgeEntityList;
	}

	/**
	 * This is a one-way one-to-many joined on USER_ID, but that column is read-only from this
	 * side. A personalisation row added to the list only shows up after a reload if its own
	 * USER_ID already holds this user's id.
	 */
	public List<CtrlPersonalisationEntity> getCtrlPersonalisationEntityList() {
		return ctrlPersonalisationEntityList;
	}

	/**
	 * Replacing the list changes only the in-memory collection; no personalisation row is
	 * rewritten by it.
	 */
	public void setCtrlPersonalisationEntityList(List<CtrlPersonalisationEntity> ctrlPersonalisationEntityList) {
		this.ctrlPersonalisationEntityList = ctrlPersonalisationEntityList;
	}

}
