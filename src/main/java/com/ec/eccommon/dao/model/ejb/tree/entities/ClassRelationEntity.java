/*
 * JPA entity mapped to the CLASS_RELATION table. Each instance is one relation from one class to
 * another under a role name. The key has three parts, declared here with @Id and mirrored in
 * ClassRelationEntityPK through @IdClass. The entity may be kept in the provider's shared cache.
 * Fields carry no column annotations, so each maps to the column with the same name.
 * GroupModelMeta reads the same table with plain SQL, not through this entity.
 */
package com.ec.eccommon.dao.model.ejb.tree.entities;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@Table(name = "CLASS_RELATION")
@IdClass(ClassRelationEntityPK.class)
@Cacheable(true)
public class ClassRelationEntity implements Serializable {

  /**
   * Keeps serialized instances compatible while the field set stays unchanged; change it when
   * fields change in a way that breaks serialization.
   */
  private static final long serialVersionUID = 7551996263486724131L;

  @Id
  private String from_class_name;
  @Id
  private String to_class_name;
  @Id
  private String role_name;

  /**
   * The remaining fields are plain strings with no validation; the code does not check values such
   * as indicator flags.
   */
  private String is_key;
  private String is_mandatory;
  private String is_bidirectional;
  private String context_code;
  /**
   * GroupModelMeta filters relations on this column to build one group type's tree.
   */
  private String group_type;
  private String multiplicity;
  /**
   * GroupModelMeta's query treats a null here as 'N' and keeps only rows whose value is 'N'.
   */
  private String disabled_ind;
  private String report_only_ind;
  private String access_control_method;
  private String alloc_priority;
  private String calc_mapping_syntax;
  private String description;
  private String record_status;
  private String created_by;
  /**
   * java.sql.Date fields map to SQL DATE, so any time of day is not kept.
   */
  private Date created_date;
  private String last_updated_by;
  private Date last_updated_date;
  /**
   * Long rather than long, so a null column stays null instead of failing to load.
   */
  private Long rev_no;
  private String rev_text;
  private String reverse_approval_ind;
  private String approval_ind;
  private String approval_state;
  private String approval_by;
  private Date approval_date;
  private String rec_id;

  public String getFrom_class_name() {
    return from_class_name;
  }

  /**
   * JPA does not allow changing the primary key of a managed entity, so the three key setters
   * belong before persist only.
   */
  public void setFrom_class_name(String from_class_name) {
    this.from_class_name = from_class_name;
  }

  public String getTo_class_name() {
    return to_class_name;
  }

  public void setTo_class_name(String to_class_name) {
    this.to_class_name = to_class_name;
  }

  public String getRole_name() {
    return role_name;
  }

  public void setRole_name(String role_name) {
    this.role_name = role_name;
  }

  public String getIs_key() {
    return is_key;
  }

  public void setIs_key(String is_key) {
    this.is_key = is_key;
  }

  public String getIs_mandatory() {
    return is_mandatory;
  }

  public void setIs_mandatory(String is_mandatory) {
    this.is_mandatory = is_mandatory;
  }

  public String getIs_bidirectional() {
    return is_bidirectional;
  }

  public void setIs_bidirectional(String is_bidirectional) {
    this.is_bidirectional = is_bidirectional;
  }

  public String getContext_code() {
    return context_code;
  }

  public void setContext_code(String context_code) {
    this.context_code = context_code;
  }

  public String getGroup_type() {
    return group_type;
  }

  public void setGroup_type(String group_type) {
    this.group_type = group_type;
  }

  public String getMultiplicity() {
    return multiplicity;
  }

  public void setMultiplicity(String multiplicity) {
    this.multiplicity = multiplicity;
  }

  public String getDisabled_ind() {
    return disabled_ind;
  }

  public void setDisabled_ind(String disabled_ind) {
    this.disabled_ind = disabled_ind;
  }

  public String getReport_only_ind() {
    return report_only_ind;
  }

  public void setReport_only_ind(String report_only_ind) {
    this.report_only_ind = report_only_ind;
  }

  public String getAccess_control_method() {
    return access_control_method;
  }

  public void setAccess_control_method(String access_control_method) {
    this.access_control_method = access_control_method;
  }

  public String getAlloc_priority() {
    return alloc_priority;
  }

  public void setAlloc_priority(String alloc_priority) {
    this.alloc_priority = alloc_priority;
  }

  public String getCalc_mapping_syntax() {
    return calc_mapping_syntax;
  }

  public void setCalc_mapping_syntax(String calc_mapping_syntax) {
    this.calc_mapping_syntax = calc_mapping_syntax;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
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

  /**
   * Returns the stored Date reference itself, so changing the returned object changes the entity.
   */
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

  /**
   * May return null when the column is null; unboxing the result into a long then throws.
   */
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

  public String getReverse_approval_ind() {
    return reverse_approval_ind;
  }

  public void setReverse_approval_ind(String reverse_approval_ind) {
    this.reverse_approval_ind = reverse_approval_ind;
  }

  public String getApproval_ind() {
    return approval_ind;
  }

  public void setApproval_ind(String approval_ind) {
    this.approval_ind = approval_ind;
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

  /**
   * Like the other dates, the stored reference is returned and set without copying.
   */
  public Date getApproval_date() {
    return approval_date;
  }

  public void setApproval_date(Date approval_date) {
    this.approval_date = approval_date;
  }

  public String getRec_id() {
    return rec_id;
  }

  /**
   * rec_id is not part of the key, so two rows may share a rec_id as far as this mapping is
   * concerned.
   */
  public void setRec_id(String rec_id) {
    this.rec_id = rec_id;
  }
}
