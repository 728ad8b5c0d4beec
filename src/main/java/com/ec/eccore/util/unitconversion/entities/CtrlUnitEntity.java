package com.ec.eccore.util.unitconversion.entities;

import com.ec.eccore.enums.LastUpdatedBy;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Unit of measure row of CTRL_UNIT, keyed by the unit code; label is the text shown for the unit.
 * Marked cacheable.
 */
@Entity
@Table(name="CTRL_UNIT")
@Cacheable(true)
public class CtrlUnitEntity implements Serializable {

	/**
	 * Keep unchanged while serialized instances must stay readable by this class.
	 */
	private static final long serialVersionUID = 3405926021446530717L;

	@Id
	private String unit;
	private String label;
	private String description;
	private String prefix;
	/**
	 * Held as text; any arithmetic with the factor has to parse it first.
	 */
	private String prefix_factor;
	private String base_unit;
	private String base_unit_ind;
	private String uom_group;
	private String uom_subgroup;
	private String fin_code;
	private String text_1;
	private String text_2;
	private String text_3;
	private String text_4;
	private String text_5;
	private String text_6;
	private String text_7;
	private String text_8;
	private String text_9;
	private String text_10;
	/**
	 * EnumType.STRING stores the constant name. Renaming a RecordStatus constant leaves existing
	 * rows unreadable, and a stored value with no matching constant fails on load.
	 */
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;
	private String created_by;
	private Timestamp created_date;
	/**
	 * Stored by name like record_status, so the same rule holds for LastUpdatedBy constants.
	 */
	@Enumerated(EnumType.STRING)
	private LastUpdatedBy last_updated_by;
	private Timestamp last_updated_date;
	private Long rev_no;
	private String rev_text;
	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
	private String rec_id;

	/**
	 * Conversion rules from this unit; CtrlUnitConversionEntity.ctrlUnitEntity owns the FROM_UNIT
	 * join.
	 */
	@OneToMany(mappedBy="ctrlUnitEntity")
	private List<CtrlUnitConversionEntity> ctrlUniConversionEntityList;

	/**
	 * mappedBy makes CtrlUnitObjConversionEntity.ctrlUnitEntity the owning side. Adding to or
	 * removing from this list alone writes nothing to the database.
	 */
	@OneToMany(mappedBy="ctrlUnitEntity")
	private List<CtrlUnitObjConversionEntity> ctrlUnitObjConversionEntityList;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix_factor() {
		return prefix_factor;
	}

	public void setPrefix_factor(String prefix_factor) {
		this.prefix_factor = prefix_factor;
	}

	public String getBase_unit() {
		return base_unit;
	}

	public void setBase_unit(String base_unit) {
		this.base_unit = base_unit;
	}

	public String getBase_unit_ind() {
		return base_unit_ind;
	}

	public void setBase_unit_ind(String base_unit_ind) {
		this.base_unit_ind = base_unit_ind;
	}

	public String getUom_group() {
		return uom_group;
	}

	public void setUom_group(String uom_group) {
		this.uom_group = uom_group;
	}

	public String getUom_subgroup() {
		return uom_subgroup;
	}

	public void setUom_subgroup(String uom_subgroup) {
		this.uom_subgroup = uom_subgroup;
	}

	public String getFin_code() {
		return fin_code;
	}

	public void setFin_code(String fin_code) {
		this.fin_code = fin_code;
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

	public String getText_6() {
		return text_6;
	}

	public void setText_6(String text_6) {
		this.text_6 = text_6;
	}

	public String getText_7() {
		return text_7;
	}

	public void setText_7(String text_7) {
		this.text_7 = text_7;
	}

	public String getText_8() {
		return text_8;
	}

	public void setText_8(String text_8) {
		this.text_8 = text_8;
	}

	public String getText_9() {
		return text_9;
	}

	public void setText_9(String text_9) {
		this.text_9 = text_9;
	}

	public String getText_10() {
		return text_10;
	}

	public void setText_10(String text_10) {
		this.text_10 = text_10;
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

	public LastUpdatedBy getLast_updated_by() {
		return last_updated_by;
	}

	public void setLast_updated_by(LastUpdatedBy last_updated_by) {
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

	public List<CtrlUnitConversionEntity> getCtrlUniConversionEntityList() {
		return ctrlUniConversionEntityList;
	}

	/**
	 * Replacing the list does not change the stored joins; those follow the ctrlUnitEntity field
	 * of each conversion entity.
	 */
	public void setCtrlUniConversionEntityList(List<CtrlUnitConversionEntity> ctrlUniConversionEntityList) {
		this.ctrlUniConversionEntityList = ctrlUniConversionEntityList;
	}

	public List<CtrlUnitObjConversionEntity> getCtrlUnitObjConversionEntityList() {
		return ctrlUnitObjConversionEntityList;
	}

	public void setCtrlUnitObjConversionEntityList(List<CtrlUnitObjConversionEntity> ctrlUnitObjConversionEntityList) {
		this.ctrlUnitObjConversionEntityList = ctrlUnitObjConversionEntityList;
	}

}
