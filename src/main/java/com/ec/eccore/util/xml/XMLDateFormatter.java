/*
 * Converts between Date and 19-character text of the form yyyy-MM-ddTHH:mm:ss, and shifts or
 * splits dates, all by integer arithmetic on epoch milliseconds, so the fields are UTC with no
 * time zone applied. The two month tables and isLeapYear, which applies the Gregorian rule, serve
 * both conversions. xmlFormatToDate checks the text with validateXmlFormat before parsing it.
 */
package com.ec.eccore.util.xml;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

	public class XMLDateFormatter {
	/**
	 * Days before each month starts; index 12 is the year length.
	 */
	private static final int[] monthLengthsLeap = { 0, 31, 60, 91, 121, 152,
			182, 213, 244, 274, 305, 335, 366 };

	private static final int[] monthLengthsNonLeap = { 0, 31, 59, 90, 120, 151,
			181, 212, 243, 273, 304, 334, 365 };

	public static final Date addDays(Date date, int addDays) {
		// Widened to long first so large day counts cannot overflow int.
		long addTime = ((long) addDays) * 24 * 60 * 60 * 1000;
		return new Date(date.getTime() + addTime);
	}

	public static final Date addMinutes(Date date, int addMinutes) {
		long addTime = ((long) addMinutes) * 60 * 1000;
		return new Date(date.getTime() + addTime);
	}
	
	public static final Date getNoon(Date date) {
		long datePart = ((date.getTime() / 86400000) * 86400000);
		return new Date(datePart + (12 * 60 * 60 * 1000));
	}

	public static final Date cleanTimePart(Date origDate) {

		long datePart = ((origDate.getTime() / 86400000) * 86400000);
		return new Date(datePart);
	}

	/**
	 * Takes the time of day from origDate and the day from newDate, so copyDatePart(a, b) equals
	 * copyTimePart(b, a).
	 */
	public static Date copyDatePart(Date origDate, Date newDate) {
		long timePart = origDate.getTime() % 86400000;
		long datePart = newDate.getTime() / 86400000 * 86400000;
		return new Date(datePart + timePart);
	}
	
	public static final Date copyTimePart(Date origDate, Date newTime) {
		long timePart = newTime.getTime() % 86400000;
		long datePart = origDate.getTime() / 86400000 * 86400000;
		return new Date(datePart + timePart);
	}

	public static final String dateToXmlFormat(Date date) {
		char[] outtxt = { '2', '0', '0', '0', '-', '0', '1', '-', '0', '1',
				'T', '0', '0', ':', '0', '0', ':', '0', '0' };

		if (date == null)
			return null;

		long time = date.getTime();
		int totDays, partOfDay, year, month, day, hour, min, sec;
		if (time >= 0) {
			totDays = (int) (time / 86400000);
			partOfDay = ((int) (time % 86400000)) / 1000;
			// Estimates whole years at 1461 days per four years: 1096 days gives 3, so year 1973
			// with 1096 - (1095 + 1) = 0 days left.
			int epochYears = (4 * totDays + 2) / 1461;
			// From 130 years on, years are counted one at a time using the full leap rule.
			if (epochYears >= 130) {
				year = 1970;
				int prevYear = 365;
				while (totDays >= prevYear) {
					totDays -= prevYear;
					year++;
					if (isLeapYear(year))
						prevYear = 366;
					else
						prevYear = 365;
				}
			} else {
				year = 1970 + epochYears;
				totDays -= (365 * epochYears + (epochYears + 1) / 4);
			}
		} else {
			// Example for -1 ms: totDays goes from 0 to -1 and adding 365 for 1969 gives day 364,
			// December 31; adding 100000 whole days before the modulus keeps partOfDay
			// non-negative, here 23:59:59.
			totDays = -((int) ((-time - 1) / 86400000));
			partOfDay = ((int) ((time + 8640000000000L) % 86400000)) / 1000;
			int epochYears = 0;
			totDays -= 1;
			year = 1970;
			while (totDays < 0) {
				year--;
				if (isLeapYear(year))
					totDays += 366;
				else
					totDays += 365;
			}
		}

		month = 0;
		int mLen;
		int[] monthLenghts;
		if (isLeapYear(year))
			monthLenghts = monthLengthsLeap;
		else
			monthLenghts = monthLengthsNonLeap;

		// Picks the latest month start not after totDays; in a non-leap year day 59 gives month
		// index 2 and day 1.
		for (int i = 11; i >= 0; i--) {
			mLen = monthLenghts[i];
			if (mLen <= totDays) {
				totDays -= mLen;
				month = i;
				break;
			}
		}
		day = totDays + 1;

		hour = partOfDay / 3600;
		min = (partOfDay % 3600) / 60;
		sec = (partOfDay % 60);

		insertIntoArray(outtxt, 0, year / 100);
		insertIntoArray(outtxt, 2, year % 100);
		insertIntoArray(outtxt, 5, month + 1);
		insertIntoArray(outtxt, 8, day);
		insertIntoArray(outtxt, 11, hour);
		insertIntoArray(outtxt, 14, min);
		insertIntoArray(outtxt, 17, sec);
		String result = new String(outtxt);
		return result;
	}

	public static final void validateXmlFormat(String dateString) throws NumberFormatException {
		if (dateString.length() != 19) {
			Map params = new HashMap();
			params.put("DATE", dateString);
			params.put("LENGTH", ""+dateString.length());
			throw new NumberFormatException("XML_DATE_FORMATTER_WRONG_LENGTH");
		}

		if (dateString.charAt(4) != '-' ||
			dateString.charAt(7) != '-' ||
			dateString.charAt(10) != 'T' ||
			dateString.charAt(13) != ':' ||
			dateString.charAt(16) != ':') 
		{
			Map params = new HashMap();
			params.put("DATE", dateString);
			throw new NumberFormatException("XML_DATE_FORMATTER_DELIMITERS_MISSING");
		}
	}
	
	public static final Date xmlFormatToDate(String dateString) throws NumberFormatException {

		validateXmlFormat(dateString);
		
		int year = Integer.parseInt(dateString.substring(0, 4));
		int month = Integer.parseInt(dateString.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateString.substring(8, 10));
		int hour = Integer.parseInt(dateString.substring(11, 13));
		int min = Integer.parseInt(dateString.substring(14, 16));
		int sec = Integer.parseInt(dateString.substring(17, 19));

		int partOfDay = (hour * 3600 * 1000) + (min * 60 * 1000) + (sec * 1000);
		
		int epochYears = (year - 1970);
		int totDays;
		if (epochYears >= 0) {
			// (epochYears + 1) / 4 counts leap years from 1972 on; 1973 gives 3 * 365 + 1.
			totDays = epochYears * 365 + ((epochYears + 1) / 4);
			if (year >= 2101) {
				// Removes the leap days of century years that are not leap: 2101 removes one
				// (2100) and 2401 removes three (2100, 2200, 2300).
				totDays -= (((year - 2001) / 100) * 3 + 3) / 4;
			}
		} else {
			totDays = 0;
			for (int i = year; i < 1970; i++) {
				if (isLeapYear(i))
					totDays -= 366;
				else
					totDays -= 365;
			}
		}

		if (isLeapYear(year)) {
			totDays += monthLengthsLeap[month] + day - 1;
		} else {
			totDays += monthLengthsNonLeap[month] + day - 1;
		}

		// Widened to long before multiplying so dates far from 1970 do not overflow.
		long time = (((long)totDays) * (long)86400000) + partOfDay;
		Date newDate = new Date(time);
		return newDate;
	}

	private static final boolean isLeapYear(int year) {
		return (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0));
	}

	private static final void insertIntoArray(char[] arr, int pos, int no) {
		// Only numbers above 9 get both digits written; smaller ones write just the units digit
		// and keep the template's '0'.
		if (no > 9) {
			arr[pos] = (char) (no / 10 + '0');
			arr[pos + 1] = (char) (no % 10 + '0');
		} else {
			arr[pos + 1] = (char) (no + '0');
		}
	}
}
