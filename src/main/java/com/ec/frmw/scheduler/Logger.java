/*
 * Thin wrapper over a log4j logger; every logging call delegates unchanged. The exception is
 * isDebugEnabled, which first checks for a ThreadLocalLevelFilter installed on the current thread
 * through the JBoss LogManager and, if one is found, uses its level instead of the log4j setting.
 */
package com.ec.frmw.scheduler;

import java.lang.reflect.Method;
import java.util.logging.Filter;
import java.util.logging.Level;

public class Logger
{
	private org.apache.log4j.Logger logger;
	
	public static Logger getLogger(Class clazz)
	{
		return getLogger(clazz.getName());
	}

	public static Logger getLogger(String className)
	{
		Logger log = new Logger();
		log.logger = org.apache.log4j.Logger.getLogger(className);
		return log;
	}

	public boolean isDebugEnabled()
	{
		boolean debugEnabled;
		Filter filter = getThreadLocalLevelFilter();

		//a thread specific logging filter is installed on current Thread, get its log level
		if (filter instanceof ThreadLocalLevelFilter)
		{
			// JUL FINE is 500, so a filter built from DEBUG (FINE) or ALL gives true, and one
			// built from INFO (800) gives false.
			debugEnabled = ((ThreadLocalLevelFilter) filter).getLocalLevel() <= Level.FINE.intValue();
		}else{
			debugEnabled = logger.isDebugEnabled();
		}

		return debugEnabled;
	}

	/**
	 * Looked up by reflection on each call; any failure, including the class or method being
	 * absent, returns null, so isDebugEnabled falls back to log4j.
	 */
	private Filter getThreadLocalLevelFilter()
	{
		try
		{
			Class<?> lmClass = Class.forName("org.jboss.logmanager.LogManager");
			Method m = lmClass.getMethod("getThreadLocalLogFilter");
			return Filter.class.cast(m.invoke(null));
		}
		catch (ReflectiveOperationException | SecurityException | IllegalArgumentException | ClassCastException e)
		{
			return null;
		}
	}

	public void warn(String string)
	{
		logger.warn(string);
	}

	public void debug(String string)
	{
		logger.debug(string);
	}

	public void info(String string)
	{
		logger.info(string);
	}

	public void error(String string, Exception e)
	{
		logger.error(string, e);
	}

	public void warn(String string, Exception e)
	{
		logger.warn(string, e);
	}

	public void fatal(String msg, Exception e)
	{
		logger.fatal(msg, e);
	}

	public void error(String string)
	{
		logger.error(string);
	}

}
