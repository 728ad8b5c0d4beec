package com.ec.eccore.util.date;

/**
 * Daytime constants shared by the daytime classes.
 */
public class DaytimeHelper {

	/**
	 * Time scope codes of daily or coarser resolution. They are not in the database's METER_FREQ
	 * codes (which give the minutes of the sub-daily scopes), so DaytimeSetup presets them with -1
	 * minutes: DAY, MONTH and YEAR as the date resolutions of the screens and periods, and
	 * VERSIONED, the time scope of classes whose objects change by daytime versions.
	 */
	public static final String[] PREDEFINED_TIME_SCOPE_CODES = { "DAY", "MONTH", "YEAR", "VERSIONED" };
}
