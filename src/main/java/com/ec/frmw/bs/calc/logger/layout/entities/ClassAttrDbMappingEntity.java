/*
 * JPA entity for table CLASS_ATTR_DB_MAPPING, identified by the pair class_name and attribute_name
 * through the ClassAttrDbMappingPK id class and marked cacheable for the shared second-level
 * cache. Enum columns are stored by constant name, and the remaining fields are plain audit and
 * approval columns reached through getters and setters. Because the @Id annotations sit on fields,
 * the provider uses field access: columns take their names from the fields, and the provider does
 * not call the accessors when loading or saving.
 */
package com.ec.frmw.bs.calc.logger.layout.entities;

import com.ec.eccore.enums.DBMappingType;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "CLASS_ATTR_DB_MAPPING")
@IdClass(value = ClassAttrDbMappingPK.class)
@Cacheable(value=true)
public class ClassAttrDbMappingEntity implements Serializable {
		
	/**
	 * Fixed serialization id; instances serialized under a different value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 70358024182844753L;

	@Id
	private String class_name;
	@Id
	private String attribute_name;
	
	/**
	 * Stored as the enum constant's name, so renaming a DBMappingType or RecordStatus constant
	 * leaves existing rows unreadable; without STRING the ordinal would be stored and reordering
	 * constants would silently remap rows.
	 */
	@Enumerated(EnumType.STRING)
	private DBMappingType db_mapping_type;
	private String db_sql_syntax;
	
	/**
	 * Integer rather than int so a NULL column can be held as null.
	 */
	private Integer sort_order;
	
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;
	private String created_by;
	private Timestamp created_date;
	private String last_updated_by;
	private Timestamp last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
		
	private String rec_id;
			
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}	
	
	public String getAttribute_name() {
		return attribute_name;
	}
	public void setAttribute_name(String attribute_name) {
		this.attribute_name = attribute_name;
	}
		
	public DBMappingType getDb_mapping_type() {
		return db_mapping_type;
	}
	public void setDb_mapping_type(DBMappingType db_mapping_type) {
		this.db_mapping_type = db_mapping_type;
	}
	public String getDb_sql_syntax() {
		return db_sql_syntax;
	}
	public void setDb_sql_syntax(String db_sql_syntax) {
		this.db_sql_syntax = db_sql_syntax;
	}
	public Integer getSort_order() {
		return sort_order;
	}
	public void setSort_order(Integer sort_order) {
		this.sort_order = sort_order;
	}
		
	public RecordStatus getRecord_status() {
		return record_status;
	}
	public void setRecord_status(RecordStatus record_status) {
		this.record_status = record_status;
	}
		
	public String getCreated_by() {
		return created_by;
	}
	public void setCreated_by(String created_by) {
		this.created_by = created_by;
	}
	public Timestamp getCreated_date() {
		return created_date;
	}
	public void setCreated_date(Timestamp created_date) {
		this.created_date = created_date;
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
	public Timestamp getApproval_date() {
		return approval_date;
	}
	public void setApproval_date(Timestamp approval_date) {
		this.approval_date = approval_date;
	}
	public String getRec_id() {
		return rec_id;
	}
	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}
	
}
