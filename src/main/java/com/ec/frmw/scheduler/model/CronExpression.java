/*
 * Maps a schedule type name, matched case-insensitively, to a fixed Quartz cron string of seven
 * fields (seconds through year); each type always gets the same hard-coded expression.
 */
package com.ec.frmw.scheduler.model;

import com.ec.eccore.util.quartz.SchedulerConstants;

public class CronExpression implements SchedulerConstants {
	public static String Create(String scheduleType)
	{
		if("WEEKLY".equalsIgnoreCase(scheduleType))
		{
			return WeeklyCron();
		}
		if("SUB_DAILY".equalsIgnoreCase(scheduleType))
		{
			return SubDailyCron();
		}
		if("DAILY".equalsIgnoreCase(scheduleType))
		{
			return DailyCron();
		}
		if("MONTHLY".equalsIgnoreCase(scheduleType))
		{
			return MonthlyCron();
		}
		if("YEARLY".equalsIgnoreCase(scheduleType))
		{
			return YearlyCron();
		}
		if("COMPLEX".equalsIgnoreCase(scheduleType))
		{
			return ComplexCron();
		}
		if("CRON".equalsIgnoreCase(scheduleType))
		{
			return RawCron();
		}
		// Unknown types fall through to null, and so does a null type, because
		// equalsIgnoreCase(null) returns false.
		return null;
	}
	/**
	 * Fires at second 0, minute 0 of hours 12, 14, 16, 18, 20 and 22 every day.
	 */
	public static String RawCron()
	{
		// 0 0 12/2 ? * * *
		return "0 0 12/2 ? * * *";
	}
	/**
	 * Fires at second 0 of every minute.
	 */
	public static String SubDailyCron()
	{
		// Seconds Minutes Hours DayOfMonth Month DayOfWeek Year? 
		// 0 * * ? * * *
		return "0 * * ? * * *";
	}
	public static String DailyCron()
	{
		// Seconds Minutes Hours DayOfMonth Month DayOfWeek Year? 
		// 0 0 12 ? * * *
		return "0 0 12 ? * * *";
	} 
	
	public static String WeeklyCron()
	{
		// 0 0 12 ? * MON *
		return "0 0 12 ? * MON *";
	}
	public static String MonthlyCron()
	{
		// 0 0 12 1 * ? *
		return "0 0 12 1 * ? *";
	}
	/**
	 * Fires at noon on the first of January.
	 */
	public static String YearlyCron()
	{
		// 0 0 12 1 1 ? *
		return "0 0 12 1 1 ? *";
	}
	/**
	 * Fires at noon on Mondays in January and February only.
	 */
	public static String ComplexCron()
	{
		//0 0 12 ? JAN,FEB MON *
		return "0 0 12 ? JAN,FEB MON *";
	}
	
	
}
