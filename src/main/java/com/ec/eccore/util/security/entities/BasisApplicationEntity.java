/*
 * Maps one T_BASIS_APPLICATION row with its audit and approval columns, and exposes the
 * application's objects, roles and users as lists joined on APP_ID. Two named JPQL queries, both
 * flagged for the Hibernate query cache, look up applications by name or list every application
 * except SYSTEM. Callers reach the queries by passing the public name constants to the entity
 * manager; the query strings themselves stay package-private.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.QueryHint;
import javax.persistence.Table;

/**
 * Object containing Application information and user access allowance
 *
 */
@Entity
@Table(name="T_BASIS_APPLICATION")
@Cacheable(true)
@NamedQueries({
								// The org.hibernate.cacheable hint lets Hibernate keep these
								// result lists in its query cache, so repeated lookups with the
								// same parameters can skip the database.
								@NamedQuery(	name=BasisApplicationEntity.GetApplication,
																query=BasisApplicationEntity.GetApplicationQuery,
																hints = {@QueryHint(name="org.hibernate.cacheable", value="true")}
																),
								@NamedQuery(	name=BasisApplicationEntity.GetNonSystemApplication,
																query = BasisApplicationEntity.GetNonSystemApplicationQuery,
																hints = {@QueryHint(name="org.hibernate.cacheable", value="true")}
															)
})
public class BasisApplicationEntity implements Serializable {

	private static final long serialVersionUID = -6663774191681097756L;
	public static final String GetApplication = "BasisApplicationEntity.getApplication";
	// Matches on exact equality of app_name. A name with no row gives an empty result, and since
	// app_name is not declared unique here, duplicate names would give several rows.
	final static String GetApplicationQuery = "SELECT ba FROM BasisApplicationEntity ba WHERE ba.app_name = :appName";

	public static final String GetNonSystemApplication = "BasisApplicationEntity.getNonSystemApplications";
	// JPQL != becomes SQL <>, so rows whose app_name is null are also left out, not only SYSTEM.
	final static String GetNonSystemApplicationQuery = "select ba from BasisApplicationEntity ba where ba.app_name != 'SYSTEM'";

	// No generator is declared, so app_id must be assigned through setApp_id before persist. It is
	// also the APP_ID that the three child lists join on.
	@Id
	private Long app_id;
	private String app_name;

	private String record_status;
	private String created_by;
	// java.sql.Date maps to an SQL DATE column, so the three date fields carry a calendar day
	// rather than a full timestamp.
	private Date created_date;
	private String last_updated_by;
	private Date last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Date approval_date;
	private String rec_id;

	// Each of the three lists below is joined through APP_ID on the child table; the children's
	// own app_id writes that column, and lists load lazily by JPA default for one-to-many.
	@OneToMany
	@JoinColumn(name="APP_ID", referencedColumnName= "APP_ID", insertable = false, updatable = false)
	private List<BasisObjectEntity> basisObjectList;

	// This join omits referencedColumnName, which then defaults to the primary key APP_ID, giving
	// the same join as the other two lists.
	@OneToMany
	@JoinColumn(name="APP_ID", insertable = false, updatable = false)
	private List<BasisRoleEntity> basisRoleList;

	@OneToMany
    @JoinColumn(name = "APP_ID", referencedColumnName = "APP_ID", insertable = false, updatable = false)
    private List<BasisUserEntity> basisUserList;


	public Long getApp_id() {
		return app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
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
    return this.rec_id;
  }

  public void setRec_id(String rec_id) {
    this.rec_id = rec_id;
  }

	// The field has no initializer, so on an instance built with new this returns null until a
	// list is set.
	public List<BasisObjectEntity> getBasisObjectList() {
		return basisObjectList;
	}

	public void setBasisObjectList(List<BasisObjectEntity> basisObjectList) {
		this.basisObjectList = basisObjectList;
	}

	public List<BasisRoleEntity> getBasisRoleList() {
		return basisRoleList;
	}

	public void setBasisRoleList(List<BasisRoleEntity> basisRoleList) {
		this.basisRoleList = basisRoleList;
	}

	public List<BasisUserEntity> getBasisUserList() {
        return basisUserList;
    }

    public void setBasisUserList(List<BasisUserEntity> basisUserList) {
        this.basisUserList = basisUserList;
    }

	public void setApp_id(Long app_id) {
		this.app_id = app_id;
	}

}
