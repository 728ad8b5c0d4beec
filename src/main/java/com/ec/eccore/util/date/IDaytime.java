/*
 * Comparable time value with ISO and DST string forms, a time scope code, and summer-time and
 * sub-daily flags.
 */
package com.ec.eccore.util.date;

public interface IDaytime extends Comparable<IDaytime> {
	public String getIsoDaytime();
	public String getDstDaytime();
	public String getTimeScopeCode();
	public boolean isSummerTime();
	public boolean isSubDaily();
	public String asString();
}
