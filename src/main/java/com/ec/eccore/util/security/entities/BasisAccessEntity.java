/*
 * Maps one T_BASIS_ACCESS row that ties a role, an application, a level and an object together,
 * with partition rows attached to it. The scalar id fields own the foreign-key columns and are
 * what gets written. The role, object and level relations are read-only views loaded lazily from
 * those same columns, and the partition list is loaded from rows that carry this row's key. To
 * change a link, set the scalar id and reload, since setting a relation writes nothing.
 */
package com.ec.eccore.util.security.entities;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name="T_BASIS_ACCESS")
@Cacheable(true)
public class BasisAccessEntity implements Serializable {

private static final long serialVersionUID = 3570960070682072376L;

/**
 * No generator is declared, so the key must be set through setT_basis_access_id before persisting.
 */
@Id
private Long t_basis_access_id;
private String role_id;
private Long app_id;
private Long level_id;
private Long object_id;
private String class_name;
private String record_status_level;

/**
 * The role is found by the pair ROLE_ID and APP_ID, so both scalar values must match one role row;
 * either value alone does not select it.
 */
@ManyToOne(fetch = FetchType.LAZY)
@JoinColumns({
      @JoinColumn(name="ROLE_ID", insertable = false, updatable = false, referencedColumnName="ROLE_ID"),
      @JoinColumn(name="APP_ID", insertable = false, updatable= false, referencedColumnName="APP_ID")
  })
private BasisRoleEntity basisrole;

@ManyToOne(fetch = FetchType.LAZY)
@JoinColumn(name = "OBJECT_ID", insertable = false, updatable = false, referencedColumnName="OBJECT_ID")
private BasisObjectEntity basisObject;

@ManyToOne(fetch = FetchType.LAZY)
@JoinColumn(name = "LEVEL_ID", insertable = false, updatable = false, referencedColumnName="LEVEL_ID")
private BasisLevelEntity basisLevel;

/**
 * The T_BASIS_ACCESS_ID column sits on the partition table and is marked not insertable or
 * updatable. Adding to this list therefore does not link partitions, and with no cascade declared
 * they are not saved either.
 */
@OneToMany
@JoinColumn(name = "T_BASIS_ACCESS_ID", insertable = false, updatable = false, referencedColumnName = "T_BASIS_ACCESS_ID")
private List<BasisObjectPartitionEntity> basisObjectPartition;


public Long getT_basis_access_id() {
	return t_basis_access_id;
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

public Long getLevel_id() {
	return level_id;
}

public void setLevel_id(Long level_id) {
	this.level_id = level_id;
}

public Long getObject_id() {
	return object_id;
}

public void setObject_id(Long object_id) {
	this.object_id = object_id;
}

public String getClass_name() {
	return class_name;
}

public void setClass_name(String class_name) {
	this.class_name = class_name;
}

public String getRecord_status_level() {
	return record_status_level;
}

public void setRecord_status_level(String record_status_level) {
	this.record_status_level = record_status_level;
}

public BasisRoleEntity getBasisrole() {
	return basisrole;
}

public void setBasisrole(BasisRoleEntity basisrole) {
	this.basisrole = basisrole;
}

public BasisObjectEntity getBasisObject() {
	return basisObject;
}

public void setBasisObject(BasisObjectEntity basisObject) {
	this.basisObject = basisObject;
}

public BasisLevelEntity getBasisLevel() {
	return basisLevel;
}

public void setBasisLevel(BasisLevelEntity basisLevel) {
	this.basisLevel = basisLevel;
}

public List<BasisObjectPartitionEntity> getBasisObjectPartition() {
	return basisObjectPartition;
}

public void setBasisObjectPartition(
		List<BasisObjectPartitionEntity> basisObjectPartition) {
	this.basisObjectPartition = basisObjectPartition;
}

public void setT_basis_access_id(Long t_basis_access_id) {
	this.t_basis_access_id = t_basis_access_id;
}


}
