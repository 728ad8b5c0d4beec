/*
 * Lookups on time scope minutes and DST changes; DaytimeSetup answers them from data that init
 * loads once from the database.
 */
package com.ec.eccore.util.date;

public interface IDaytimeSetup {
	public boolean observeDst();
	public int getMinutesForTimeScopeCode(String timeScopeCode) throws DaytimeException;
	public boolean hasDstInfo(String isoDaytime);
	public boolean isSubDailyTimeScopeCode(String timeScopeCode) throws DaytimeException;
	public boolean isSummerTime(String isoDaytime) throws DaytimeException;
	public int getDstShift(String isoDaytime) throws DaytimeException;
}
