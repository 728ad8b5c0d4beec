/*
 * Maps one ACTION_INSTANCE_HISTORY row to a JPA entity keyed by an action instance number together
 * with a timestamp, so one instance number can own many rows. The two @Id fields form a composite
 * key, and ActionInstanceHistoryPK mirrors them for lookups by key. Besides the run status, two
 * more timestamps and a large message text, each row carries the same audit, revision and approval
 * columns as ActionInstanceEntity. Field access applies, so field names serve as column names.
 */
package com.ec.frmw.scheduler.entities;

import com.ec.eccore.enums.RecordStatus;
import com.ec.eccore.enums.RunStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The persistent class for the ACTION_INSTANCE_HISTORY database table.
 * 
 */
@Entity
@Table(name="ACTION_INSTANCE_HISTORY")
@IdClass(ActionInstanceHistoryPK.class)
@Cacheable(true)
public class ActionInstanceHistoryEntity implements Serializable
{
	/**
	 * The fixed serial version keeps cached or serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = 7111669250515339662L;
	@Id
	private Long    action_instance_no;

	/**
	 * Second key part: rows for the same action instance differ only in this timestamp. Two
	 * inserts with the same instance number and an equal daytime therefore collide on the primary
	 * key.
	 */
	@Id
	private Timestamp daytime;

	private Timestamp       from_daytime;
	private Timestamp   to_daytime;

	@Lob
	@Column(name="MESSAGE_DETAIL")
	private String      message_detail;

	/**
	 * Both enums are stored by constant name, so renaming a RunStatus or RecordStatus constant
	 * leaves rows holding the old name unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private RunStatus run_status;
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;

	private String      created_by;
	private Timestamp created_date;
	private String      last_updated_by;
	private Timestamp last_updated_date;

	private Long        rev_no;
	private String      rev_text;

	private String      approval_state;
	private String      approval_by;
	private Timestamp   approval_date;
	private String      rec_id;


	/**
	 * The provider needs this no-argument constructor to build instances when it loads rows.
	 */
	public ActionInstanceHistoryEntity()
	{

	}

	public Long getAction_instance_no()
	{
		return action_instance_no;
	}

	public void setAction_instance_no(Long action_instance_no)
	{
		this.action_instance_no = action_instance_no;
	}

	public Timestamp getDaytime()
	{
		return daytime;
	}

	public void setDaytime(Timestamp daytime)
	{
		this.daytime = daytime;
	}

	public Timestamp getFrom_daytime()
	{
		return from_daytime;
	}

	public void setFrom_daytime(Timestamp from_daytime)
	{
		this.from_daytime = from_daytime;
	}

	public Timestamp getTo_daytime()
	{
		return to_daytime;
	}

	public void setTo_daytime(Timestamp to_daytime)
	{
		this.to_daytime = to_daytime;
	}

	public String getMessage_detail()
	{
		return message_detail;
	}

	public void setMessage_detail(String message_detail)
	{
		this.message_detail = message_detail;
	}

	public RunStatus getRun_status()
	{
		return run_status;
	}

	public void setRun_status(RunStatus run_status)
	{
		this.run_status = run_status;
	}

	public RecordStatus getRecord_status()
	{
		return record_status;
	}

	public void setRecord_status(RecordStatus record_status)
	{
		this.record_status = record_status;
	}

	public String getCreated_by()
	{
		return created_by;
	}

	public void setCreated_by(String created_by)
	{
		this.created_by = created_by;
	}

	public Timestamp getCreated_date()
	{
		return created_date;
	}

	public void setCreated_date(Timestamp created_date)
	{
		this.created_date = created_date;
	}

	public String getLast_updated_by()
	{
		return last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by)
	{
		this.last_updated_by = last_updated_by;
	}

	public Timestamp getLast_updated_date()
	{
		return last_updated_date;
	}

	public void setLast_updated_date(Timestamp last_updated_date)
	{
		this.last_updated_date = last_updated_date;
	}

	public Long getRev_no()
	{
		return rev_no;
	}

	public void setRev_no(Long rev_no)
	{
		this.rev_no = rev_no;
	}

	public String getRev_text()
	{
		return rev_text;
	}

	public void setRev_text(String rev_text)
	{
		this.rev_text = rev_text;
	}

	public String getApproval_state()
	{
		return approval_state;
	}

	public void setApproval_state(String approval_state)
	{
		this.approval_state = approval_state;
	}

	public String getApproval_by()
	{
		return approval_by;
	}

	public void setApproval_by(String approval_by)
	{
		this.approval_by = approval_by;
	}

	public Timestamp getApproval_date()
	{
		return approval_date;
	}

	public void setApproval_date(Timestamp approval_date)
	{
		this.approval_date = approval_date;
	}

	public String getRec_id()
	{
		return rec_id;
	}

	public void setRec_id(String rec_id)
	{
		this.rec_id = rec_id;
	}



}
