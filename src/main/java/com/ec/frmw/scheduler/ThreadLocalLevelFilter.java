/*
 * java.util.logging filter that passes records at or above a fixed level; built with WARNING
 * (900), it passes SEVERE (1000) and rejects INFO (800).
 */
package com.ec.frmw.scheduler;

import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class ThreadLocalLevelFilter implements Filter
{
	private final int localLevel;

	public ThreadLocalLevelFilter(Level level)
	{
		this.localLevel = level.intValue();
	}
	
	@Override
	public boolean isLoggable(LogRecord record)
	{
		return record.getLevel().intValue() >= localLevel;
	}

	public int getLocalLevel()
	{
		return localLevel;
	}

}
