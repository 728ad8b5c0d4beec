/*
 * Holds three date formats fixed to UTC: a space-separated date-time, an ISO date-time with a
 * literal T, and an ISO date whose time is always the literal midnight text. Each getter returns
 * the same shared instance on every call.
 */
package com.ec.eccore.util.date;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class Formatter {
	private final SimpleDateFormat formatter; 
	private final SimpleDateFormat isoFormatLong;
	private final SimpleDateFormat isoFormatShort;
	private final TimeZone utcTimeZone;

	public Formatter() {
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		isoFormatLong = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		isoFormatShort = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'");
		utcTimeZone = TimeZone.getTimeZone("UTC");
		formatter.setTimeZone(utcTimeZone);
		isoFormatLong.setTimeZone(utcTimeZone);
		isoFormatShort.setTimeZone(utcTimeZone);
	}

	public SimpleDateFormat getFormatter() {
		return formatter;
	}

	public SimpleDateFormat getIsoFormatLong() {
		return isoFormatLong;
	}

	public SimpleDateFormat getIsoFormatShort() {
		return isoFormatShort;
	}

	/**
	 * Returns the UTC time zone.
	 *
	 * @return the time zone, never {@code null}.
	 */
	public TimeZone getUtcTimeZone() {
		return utcTimeZone;
	}

}
