/*
 * Identifier class for ScheduleHistoryEntity, holding the same two key fields so a row can be
 * found by schedule number and timestamp. Equality and hashing use both fields, so instances work
 * as persistence-context and hash-map keys.
 */
package com.ec.frmw.scheduler.entities;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The primary key class for the SCHEDULE_HISTORY database table.
 * 
 */
public class ScheduleHistoryPK implements Serializable
{
	private static final long serialVersionUID = 4141602892381481455L;

	private Long   schedule_no;
	private Timestamp daytime;

	/**
	 * The provider needs this no-argument constructor to create key instances reflectively.
	 */
	public ScheduleHistoryPK()
	{

	}

	public ScheduleHistoryPK(Long scheduleNo, Timestamp daytime)
	{
		super();
		schedule_no = scheduleNo;
		this.daytime = daytime;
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

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Here daytime is folded first, then schedule_no, with 0 for null: a null daytime and a
		// schedule number of 5 give 31*1+0 = 31, then 31*31+5 = 966.
		result = prime * result + ((daytime == null) ? 0 : daytime.hashCode());
		result = prime * result + ((schedule_no == null) ? 0 : schedule_no.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so a subclass instance never equals this key.
		if (getClass() != obj.getClass())
			return false;
		ScheduleHistoryPK other = (ScheduleHistoryPK) obj;
		// Null-safe comparison: both fields null counts as equal, while null against a value
		// returns false.
		if (daytime == null)
		{
			if (other.daytime != null)
				return false;
		} else if (!daytime.equals(other.daytime))
			return false;
		if (schedule_no == null)
		{
			if (other.schedule_no != null)
				return false;
		} else if (!schedule_no.equals(other.schedule_no))
			return false;
		return true;
	}


}
