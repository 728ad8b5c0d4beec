/*
 * Maps one SCHEDULE_HISTORY row to a JPA entity keyed by a schedule number together with a
 * timestamp, so one schedule number can own many rows, and ScheduleHistoryPK mirrors the two key
 * fields. Besides the run status and two more timestamps, each row keeps two large text columns
 * and a cluster node string. It also carries the same audit, revision and approval columns as the
 * other scheduler entities. Field access applies, so field names serve as column names.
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
 * The persistent class for the SCHEDULE_HISTORY database table.
 * 
 */
@Entity
@Table(name="SCHEDULE_HISTORY")
@IdClass(ScheduleHistoryPK.class)
@Cacheable(true)
public class ScheduleHistoryEntity implements Serializable
{
	/**
	 * The fixed serial version keeps cached or serialized instances compatible across recompiles.
	 */
	private static final long serialVersionUID = -4771472292300309650L;

	@Id
	private Long   schedule_no;

	/**
	 * Second key part: two inserts with the same schedule number and an equal daytime collide on
	 * the primary key.
	 */
	@Id
	private Timestamp daytime;

	private Timestamp from_daytime;
	private Timestamp  to_daytime;

	@Lob
	@Column(name="SERIALIZED_XML_CONFIG")
	private String  serialized_xml_config;

	/**
	 * Another large-object column, so the text is not capped by ordinary string column length.
	 */
	@Lob
	@Column(name="DETAILED_LOG")
	private String  detailed_log;

	/**
	 * An ordinary string column with no length or other constraint declared here.
	 */
	private String  cluster_node;

	/**
	 * Both enums are stored by constant name, not ordinal, so renaming a constant breaks rows that
	 * already hold the old name.
	 */
	@Enumerated(EnumType.STRING)
	private RunStatus run_status;
	@Enumerated(EnumType.STRING)
	private RecordStatus record_status;

	/**
	 * Audit, revision and approval columns are plain values that nothing in this class fills or
	 * checks, so the caller must set them.
	 */
	private String    created_by;
	private Timestamp created_date;
	private String last_updated_by;
	private Timestamp last_updated_date;
	private Long   rev_no;
	private String rev_text;

	private String approval_state;
	private String approval_by;
	private Timestamp approval_date;
	private String rec_id;


	/**
	 * The provider needs this no-argument constructor when it loads rows.
	 */
	public ScheduleHistoryEntity()
	{

	}

	public Long getSchedule_no()
	{
		return schedule_no;
	}

	public void setSchedule_no(Long schedule_no)
	{
		this.schedule_no = schedule_no;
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

	public String getSerialized_xml_config()
	{
		return serialized_xml_config;
	}

	public void setSerialized_xml_config(String serialized_xml_config)
	{
		this.serialized_xml_config = serialized_xml_config;
	}

	public String getDetailed_log()
	{
		return detailed_log;
	}

	public void setDetailed_log(String detailed_log)
	{
		this.detailed_log = detailed_log;
	}

	public String getCluster_node()
	{
		return cluster_node;
	}

	public void setCluster_node(String cluster_node)
	{
		this.cluster_node = cluster_node;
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
