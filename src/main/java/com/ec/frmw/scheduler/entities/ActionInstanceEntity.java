/*
 * Maps one row of the ACTION_INSTANCE table to a JPA entity, with one field per column and plain
 * getters and setters but no logic of its own. The @Id annotation sits on a field, so the provider
 * uses field access: each field name is taken as its column name, and the accessors serve only
 * application code. The entity is marked cacheable, so the provider may keep instances in its
 * shared cache when the persistence unit caches selectively.
 */
package com.ec.frmw.scheduler.entities;

import com.ec.eccore.enums.IsolatedTxInd;
import com.ec.eccore.enums.RecordStatus;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * The persistent class for the ACTION_INSTANCE database table.
 * <p/>
 */
@Entity
@Table(name = "ACTION_INSTANCE")
@Cacheable(true)
public class ActionInstanceEntity implements Serializable
{
	/**
	 * A fixed serial version keeps serialized instances compatible across recompiles, since Java
	 * would otherwise derive one from the class shape.
	 */
	private static final long serialVersionUID = -3027830121700801725L;

	/**
	 * Single-column primary key with no generator declared, so the caller must set it before
	 * persisting; find and merge identify the row by it.
	 */
	@Id
	private Long              action_instance_no;
	private Long              schedule_no;
	private Long              business_action_no;
	private Long              exec_order;
	/**
	 * Stored as the enum constant's name, not its ordinal. Reordering the IsolatedTxInd constants
	 * is harmless, but renaming one leaves existing rows that hold the old name unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private IsolatedTxInd     isolated_tx_ind;
	private String            description;

	/**
	 * Same name-based mapping, so the column must hold a RecordStatus constant name exactly.
	 */
	@Enumerated(EnumType.STRING)
	private RecordStatus      record_status;

	/**
	 * Audit columns that nothing in this class fills, so whoever saves the entity must set them.
	 */
	private String            created_by;
	private Timestamp         created_date;
	private String            last_updated_by;
	private Timestamp         last_updated_date;
	/**
	 * The revision number has no versioning annotation, so the provider does not use it for
	 * optimistic locking.
	 */
	private Long              rev_no;
	private String            rev_text;

	private String            approval_state;
	private String            approval_by;
	private Timestamp         approval_date;
	private String            rec_id;

	/**
	 * The provider needs this public no-argument constructor to instantiate the entity when it
	 * loads a row.
	 */
	public ActionInstanceEntity()
	{
	}

	public Long getAction_instance_no()
	{
		return this.action_instance_no;
	}

	public void setAction_instance_no(Long action_instance_no)
	{
		this.action_instance_no = action_instance_no;
	}

	public Long getSchedule_no()
	{
		return this.schedule_no;
	}

	public void setSchedule_no(Long schedule_no)
	{
		this.schedule_no = schedule_no;
	}

	public Long getBusiness_action_no()
	{
		return this.business_action_no;
	}

	public void setBusiness_action_no(Long business_action_no)
	{
		this.business_action_no = business_action_no;
	}

	public Long getExec_order()
	{
		return this.exec_order;
	}

	public void setExec_order(Long exec_order)
	{
		this.exec_order = exec_order;
	}

	public IsolatedTxInd getIsolated_tx_ind()
	{
		return this.isolated_tx_ind;
	}

	public void setIsolated_tx_ind(IsolatedTxInd isolated_tx_ind)
	{
		this.isolated_tx_ind = isolated_tx_ind;
	}

	public String getDescription()
	{
		return this.description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public RecordStatus getRecord_status()
	{
		return this.record_status;
	}

	public void setRecord_status(RecordStatus record_status)
	{
		this.record_status = record_status;
	}

	public String getCreated_by()
	{
		return this.created_by;
	}

	public void setCreated_by(String created_by)
	{
		this.created_by = created_by;
	}

	public Timestamp getCreated_date()
	{
		return this.created_date;
	}

	public void setCreated_date(Timestamp created_date)
	{
		this.created_date = created_date;
	}

	public String getLast_updated_by()
	{
		return this.last_updated_by;
	}

	public void setLast_updated_by(String last_updated_by)
	{
		this.last_updated_by = last_updated_by;
	}

	public Timestamp getLast_updated_date()
	{
		return this.last_updated_date;
	}

	public void setLast_updated_date(Timestamp last_updated_date)
	{
		this.last_updated_date = last_updated_date;
	}

	public Long getRev_no()
	{
		return this.rev_no;
	}

	public void setRev_no(Long rev_no)
	{
		this.rev_no = rev_no;
	}

	public String getRev_text()
	{
		return this.rev_text;
	}

	public void setRev_text(String rev_text)
	{
		this.rev_text = rev_text;
	}

	public String getApproval_state()
	{
		return this.approval_state;
	}

	public void setApproval_state(String approval_state)
	{
		this.approval_state = approval_state;
	}

	public String getApproval_by()
	{
		return this.approval_by;
	}

	public void setApproval_by(String approval_by)
	{
		this.approval_by = approval_by;
	}

	public Timestamp getApproval_date()
	{
		return this.approval_date;
	}

	public void setApproval_date(Timestamp approval_date)
	{
		this.approval_date = approval_date;
	}

	public String getRec_id()
	{
		return this.rec_id;
	}

	public void setRec_id(String rec_id)
	{
		this.rec_id = rec_id;
	}

}
