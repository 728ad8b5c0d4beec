package com.ec.frmw.scheduler;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/*
 * This Class is used in conjunction with the Scheduler Log4j Plugin in order to attach different log4j
 * appenders to different jobs, based on their mdc scheduler KEY/VALUE pair.
 *
 * Events that carry the ignore key in their MDC are denied.
 */
public class Log4jMDCFilter extends Filter
{
	private String ignoreKey = null;
	private String key = null;
	private String value = null;

	public void setIgnoreKey(String ignoreKey)
	{
		this.ignoreKey = ignoreKey;
	}

	public void setKey(String theKey)
	{
		this.key = theKey;
	}

	public void setValueToMatch(String theValue)
	{
		this.value = theValue;
	}

	/**
	 * An event carrying the ignore key is always denied. With no key or no value configured, the
	 * filter stays neutral; otherwise an event is accepted only if its MDC value for the key
	 * equals the configured value, so an event without the key is denied.
	 */
	@Override
	public int decide(LoggingEvent event)
	{
		if (this.ignoreKey != null && event.getMDC(this.ignoreKey) != null){
			return Filter.DENY;
		}
	
		if (this.key == null)
			return Filter.NEUTRAL;

		if (this.value == null)
			return Filter.NEUTRAL;

		String currentValue = (String) event.getMDC(this.key);

		if (this.value.equals(currentValue))
			return Filter.ACCEPT;
		else
			return Filter.DENY;

	}

}
