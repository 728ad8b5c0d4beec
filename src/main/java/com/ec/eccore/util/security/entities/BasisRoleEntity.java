/*
 * Maps one row of T_BASIS_ROLE to a JPA entity keyed by the pair role_id and app_id, with
 * BasisRolePK as the matching key class and BasisRoleEntity_ as its metamodel. Besides audit and
 * approval columns, it has read-only links: three lists of child rows joined on both ROLE_ID and
 * APP_ID, and one parent BasisApplicationEntity joined on APP_ID. The @Id annotations sit on
 * fields, so the provider uses field access and reads and writes the fields directly rather than
 * through the accessors.
 */
package com.ec.eccore.util.security.entities;

import com.ec.eccore.common.model.entities.SystMessRoleEntity;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@IdClass(BasisRolePK.class)
@Table(name = "T_BASIS_ROLE")
@Cacheable (true)
public class BasisRoleEntity implements Serializable
{
	// Fixes the serialized form, so instances serialized earlier still deserialize; changing this
	// value makes them incompatible.
	private static final long serialVersionUID = 820835276444531292L;

	// role_id and app_id must keep the same names and types as the fields of BasisRolePK, because
	// @IdClass matches key fields by name; renaming one side alone breaks the key mapping.
	@Id
	private String role_id;
	
	 @Id
	private Long app_id;
	
	// Fields without @Column map to a column of the same name, so renaming a field changes the
	// column it reads.
	private String role_name;
	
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
	
	// Joined on both key columns because a role id is only unique within one application; joining
	// on ROLE_ID alone would mix rows of roles that share an id across applications. insertable
	// and updatable false keep this side from writing those columns, so changes to the list are
	// not persisted through it, and one-to-many defaults to lazy fetch.
	@OneToMany 
	@JoinColumns( {
		@JoinColumn(name="ROLE_ID", referencedColumnName="ROLE_ID", insertable=false, updatable=false),
		@JoinColumn(name="APP_ID", referencedColumnName="APP_ID", insertable=false, updatable=false)
		} )	
	private List<BasisAccessEntity> basisAccessList;
	
	
	@OneToMany 
	@JoinColumns( {
		@JoinColumn(name="ROLE_ID", referencedColumnName="ROLE_ID", insertable=false, updatable=false),
		@JoinColumn(name="APP_ID", referencedColumnName="APP_ID", insertable=false, updatable=false)
		} )	
	private List<BasisUserRoleEntity> basisUserRoleList;
	
	
	// Uses the same two-column read-only join as the lists above, reaching SystMessRoleEntity
	// rows.
	@OneToMany
	@JoinColumns( {
		@JoinColumn(name="ROLE_ID", referencedColumnName="ROLE_ID", insertable=false, updatable=false),
		@JoinColumn(name="APP_ID", referencedColumnName="APP_ID", insertable=false, updatable=false)
		} )
	private List<SystMessRoleEntity> sList; 
	
	// APP_ID is already written through app_id, so this many-to-one is read-only; changing the
	// application means setting app_id, not this reference. Many-to-one defaults to eager fetch,
	// so loading a role also loads its application.
	@ManyToOne
	@JoinColumn( name="APP_ID", insertable=false, updatable=false) 
	private BasisApplicationEntity basisApplication;
	
	
	public Long getApp_id() {
		return app_id;
	}


	public void setApp_id(Long app_id) {
		this.app_id = app_id;
	}


	public String getRole_name() {
		return role_name;
	}


	public void setRole_name(String role_name) {
		this.role_name = role_name;
	}




	public String getRecord_status(){
		return record_status;
	}


	public void setRecord_status(String record_status){
		this.record_status = record_status;
	}


	public String getCreated_by(){
		return created_by;
	}


	public void setCreated_by(String created_by){
		this.created_by = created_by;
	}


	public Date getCreated_date(){
		return created_date;
	}


	public void setCreated_date(Date created_date){
		this.created_date = created_date;
	}


	public String getLast_updated_by(){
		return last_updated_by;
	}


	public void setLast_updated_by(String last_updated_by){
		this.last_updated_by = last_updated_by;
	}


	public Date getLast_updated_date(){
		return last_updated_date;
	}


	public void setLast_updated_date(Date last_updated_date){
		this.last_updated_date = last_updated_date;
	}


	public Long getRev_no(){
		return rev_no;
	}


	public void setRev_no(Long rev_no){
		this.rev_no = rev_no;
	}


	public String getRev_text(){
		return rev_text;
	}


	public void setRev_text(String rev_text){
		this.rev_text = rev_text;
	}


	public String getApproval_state(){
		return approval_state;
	}


	public void setApproval_state(String approval_state){
		this.approval_state = approval_state;
	}


	public String getApproval_by(){
		return approval_by;
	}


	public void setApproval_by(String approval_by){
		this.approval_by = approval_by;
	}


	public Date getApproval_date(){
		return approval_date;
	}


	public void setApproval_date(Date approval_date){
		this.approval_date = approval_date;
	}


	public String getRec_id(){
		return rec_id;
	}


	public void setRec_id(String rec_id){
		this.rec_id = rec_id;
	}


	public List<BasisAccessEntity> getBasisAccessList() {
		return basisAccessList;
	}


	public void setBasisAccessList(List<BasisAccessEntity> basisAccessList) {
		this.basisAccessList = basisAccessList;
	}


	public List<BasisUserRoleEntity> getBasisUserRoleList() {
		return basisUserRoleList;
	}


	public void setBasisUserRoleList(List<BasisUserRoleEntity> basisUserRoleList) {
		this.basisUserRoleList = basisUserRoleList;
	}


	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}


	// getSystMessRoleEntityList/setSystMessRoleEntityList and getsList/setsList both use the sList
	// field, so a list set through one pair is returned by the other.
	public List<SystMessRoleEntity> getSystMessRoleEntityList() {
		return sList;
	}


	public void setSystMessRoleEntityList(
			List<SystMessRoleEntity> systMessRoleEntityList) {
		this.sList = systMessRoleEntityList;
	}


	public String getRole_id() {
		return role_id;
	}


	public List<SystMessRoleEntity> getsList() {
		return sList;
	}


	public void setsList(List<SystMessRoleEntity> sList) {
		this.sList = sList;
	}


	public BasisApplicationEntity getBasisApplication() {
		return basisApplication;
	}


	public void setBasisApplication(BasisApplicationEntity basisApplication) {
		this.basisApplication = basisApplication;
	}
}
