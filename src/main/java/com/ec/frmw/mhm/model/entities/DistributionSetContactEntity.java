/*
 * Maps one row of the DISTRIBUTION_SET_CONTACT table as a JPA entity. Its identity is the
 * combination of distribution_set_code, company_contact_id and recipient_type, and
 * DistributionSetContactPK is the matching key class for lookups. The other fields hold an EDI
 * address code, a format code and the shared audit and approval columns. Each field has a plain
 * getter and setter with no logic or validation. DistributionSetContactEntity_ exposes the same
 * fields for typed Criteria queries.
 */
package com.ec.frmw.mhm.model.entities;

import com.ec.eccore.enums.FormatCode;
import com.ec.eccore.enums.LastUpdatedBy;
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
@Table(name = "DISTRIBUTION_SET_CONTACT")
@IdClass(DistributionSetContactPK.class)
@Cacheable(true)
public class DistributionSetContactEntity implements Serializable {

	private static final long serialVersionUID = -3428901646938323046L;
	
	@Id
    private String distribution_set_code;
	
	@Id
    private String company_contact_id;
	
	@Id
    private String recipient_type;
	
    private String edi_address_code;

    /**
     * EnumType.STRING stores the constant's name, so renaming a FormatCode constant stops rows
     * holding the old name from loading, while reordering constants does no harm.
     */
    @Enumerated(EnumType.STRING)
    private FormatCode format_code;

    @Enumerated(EnumType.STRING)
    private RecordStatus record_status;

    private String created_by;

    private Timestamp created_date;

    @Enumerated(EnumType.STRING)
    private LastUpdatedBy last_updated_by;

    private Timestamp last_updated_date;

    private Long rev_no;

    private String rev_text;

    private String approval_state;

    private String approval_by;

    private Timestamp approval_date;

    private String rec_id;


	public String getDistribution_set_code() {
		return distribution_set_code;
	}

	public void setDistribution_set_code(String distribution_set_code) {
		this.distribution_set_code = distribution_set_code;
	}

	public String getCompany_contact_id() {
		return company_contact_id;
	}

	public void setCompany_contact_id(String company_contact_id) {
		this.company_contact_id = company_contact_id;
	}

	public String getRecipient_type() {
		return recipient_type;
	}

	public void setRecipient_type(String recipient_type) {
		this.recipient_type = recipient_type;
	}

	public String getEdi_address_code() {
		return edi_address_code;
	}

	public void setEdi_address_code(String edi_address_code) {
		this.edi_address_code = edi_address_code;
	}

	public FormatCode getFormat_code() {
		return format_code;
	}

	public void setFormat_code(FormatCode format_code) {
		this.format_code = format_code;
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
}
