/*
 * Identifier class for ActionInstanceHistoryEntity, holding the same two key fields so the
 * provider and callers can look up a row by instance number and timestamp. Equality and hashing
 * use both fields, so instances work as keys in the persistence context and in hash-based
 * collections.
 */
package com.ec.frmw.scheduler.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The primary key class for the ACTION_INSTANCE_HISTORY database table.
 * 
 */
public class ActionInstanceHistoryPK implements Serializable
{
	private static final long serialVersionUID = -4714600791723021973L;

	private Long      action_instance_no;
	private Timestamp daytime;

	/**
	 * The provider needs this no-argument constructor to create key instances reflectively.
	 */
	public ActionInstanceHistoryPK()
	{

	}

	public ActionInstanceHistoryPK(Long actionInstanceNo, Timestamp daytime)
	{
		super();
		action_instance_no = actionInstanceNo;
		this.daytime = daytime;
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

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// The hash folds the fields in a fixed order, with 0 for a null field: an instance number
		// of 5 with a null daytime gives 31*1+5 = 36, then 31*36+0 = 1116.
		result = prime * result + ((action_instance_no == null) ? 0 : action_instance_no.hashCode());
		result = prime * result + ((daytime == null) ? 0 : daytime.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance never equals this key, even with the
		// same field values.
		if (getClass() != obj.getClass())
			return false;
		ActionInstanceHistoryPK other = (ActionInstanceHistoryPK) obj;
		// Null-safe comparison: two null fields count as equal, while null against a non-null
		// value returns false.
		if (action_instance_no == null)
		{
			if (other.action_instance_no != null)
				return false;
		} else if (!action_instance_no.equals(other.action_instance_no))
			return false;
		if (daytime == null)
		{
			if (other.daytime != null)
				return false;
		} else if (!daytime.equals(other.daytime))
			return false;
		return true;
	}


}
