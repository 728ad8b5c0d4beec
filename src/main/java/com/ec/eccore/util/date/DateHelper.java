/*
 * Static helpers compute calendar dates as strings: today, month, quarter and year boundaries, and
 * relative offsets. Most of them start from one of two calendars: getCalendarInstance, which takes
 * the current instant in the Formatter's UTC time zone and shifts it by getCurrentTimeZoneDiff, or
 * toCalendar, which parses a long ISO string into a calendar in that zone. getCurrentTimeZoneDiff
 * reads the database's current sysdate through ConnectionFactory and caches its difference from
 * the JVM clock per system name until the next full hour. It falls back to zero when the lookup
 * fails. Results are rendered with the per-thread Formatter's short ISO format for dates or its
 * long ISO format for date-times. A small deprecated instance API wraps one stored date string.
 */
package com.ec.eccore.util.date;

import com.ec.eccore.util.customise.model.ejb.CustomiseHelper;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Instances hold one date string in the Formatter's default pattern; the instance methods parse or
 * format it on demand, and every one of them is deprecated.
 */
public class DateHelper {


	private static final Logger log = Logger.getLogger(DateHelper.class.getName());

	/**
	 * The no-argument and Date constructors fill this through the thread's Formatter, while the
	 * String constructor stores it unparsed, so it may not parse at all (see isValid).
	 */
	private String date;

	/**
	 * Keyed by ConnectionFactory.SYSTEM_NAME; each value is {expiry instant in epoch millis,
	 * database-minus-JVM difference in millis}. Hashtable synchronizes single get and put calls,
	 * but two threads that miss at once both query the database and the later put wins.
	 */
	private static Map<String,long[]> utcOffsets = new Hashtable<>();

	/**
	 * The parse position is shared by isValid and formatAsDate, which reset it before each parse.
	 */
	private ParsePosition pPos = new ParsePosition( 0 );

	/**
	 * Passed to format only to satisfy its signature; the field bounds it records are never read.
	 */
	private FieldPosition fPos = new FieldPosition( 0 );

	/**
	 * Each thread lazily gets its own Formatter on first use, so threads never share a Formatter
	 * instance.
	 */
	private static ThreadLocal<Formatter> formatters = ThreadLocal.withInitial(Formatter::new);


	public DateHelper()
	{
		// Uses the raw JVM clock, not the database-adjusted time that getCalendarInstance returns.
		date = formatAsString( new Date( new java.util.Date().getTime()) );
	}

	@Deprecated
	public DateHelper( Date date )
	{
		this.date = formatAsString( date );
	}

	@Deprecated
	public DateHelper(String date)
	{
		// Kept exactly as given, with no parsing or validation.
		this.date = date;
	}

	@Deprecated
	public DateHelper( String format, String date )
	{
		// The caller's pattern is only used for reading; the stored string is rewritten in the
		// Formatter's default pattern. When parsing fails, d is null and the input string is kept
		// unchanged.
		SimpleDateFormat df = new SimpleDateFormat( format );
		ParsePosition parsePos = new ParsePosition( 0 );
		formatters.get().getFormatter().setLenient( true );
		java.util.Date d = df.parse( date , parsePos);
		if ( log.isDebugEnabled() )
			log.debug ( "Date is " + d );
		if ( d!=null )
			this.date = formatters.get().getFormatter().format( d );
		else
			this.date=date;
	}

	public static String SystemDateFromApplicationDate(Date d)
	{
		// The offset is in seconds and is converted to millis before it is added; for example, an
		// offset of 3600 adds 3,600,000 ms before the long ISO format is applied.
		Date x = new Date(d.getTime() + getCurrentTimeZoneDiff() * 1000);
		return DateHelper.toIsoDate(x);
	}

	public static String SystemNow()
	{

		// Starts from the raw JVM clock, so the database offset is applied only once, inside
		// SystemDateFromApplicationDate.
		return  DateHelper.SystemDateFromApplicationDate(new Date(new java.util.Date().getTime()));

	}


	@Deprecated
	private String formatAsString(Date aDate)
	{
		StringBuffer buf = new StringBuffer();
		buf = formatters.get().getFormatter().format( aDate, buf, fPos );
		return buf.toString();
	}

	@Deprecated
	private Date formatAsDate(String value)
	{
		formatters.get().getFormatter().setLenient( true );
		if ( log.isDebugEnabled() )
			log.debug( "Date string is " + value );
		// pPos is reused across calls and a successful parse leaves its index past the parsed
		// text; without this reset the next parse would start there and fail.
		pPos.setIndex( 0 );
		java.util.Date d = formatters.get().getFormatter().parse( value, pPos );
		if ( log.isDebugEnabled() )
			log.debug ( "Date is " + d );
		// Callers must pass a string the Formatter can parse, because d is used here without a
		// null check.
		return new Date( d.getTime() );
	}

	@Deprecated
	public boolean isValid()
	{
		formatters.get().getFormatter().setLenient( true );
		if ( log.isDebugEnabled() ) {
			log.debug( "Date string is " + date );
			log.debug( "Formatter is " + formatters.get().getFormatter().toString() );
			log.debug( "Parseposition is " + pPos.toString() );
		}
		pPos.setIndex( 0 );
		// Parsing with a ParsePosition returns null instead of throwing, so a failed parse yields
		// false. Only a parsable prefix is needed, so trailing characters still count as valid.
		java.util.Date d = formatters.get().getFormatter().parse( date, pPos );
		if ( log.isDebugEnabled() )
		log.debug ( "Date is " + d );
		return ( d != null );
	}


	@Deprecated
	public String formatDate(String format)
	{
		SimpleDateFormat df = new SimpleDateFormat( format );
		ParsePosition parsePos = new ParsePosition( 0 );
		formatters.get().getFormatter().setLenient( true );
		// Uses a local ParsePosition, so pPos is untouched; the stored string is parsed by the
		// shared Formatter and re-rendered with the caller's mask without being changed.
		java.util.Date d = formatters.get().getFormatter().parse( date, parsePos );
		if ( log.isDebugEnabled() )
			log.debug ( "Date is " + d );
		return df.format( d );
	}

	@Deprecated
	public Date getDate()
	{
		// Goes through formatAsDate, so the stored string must parse for this to return.
		return formatAsDate(date);
	}


	@Override
	@Deprecated
	public String toString()
	{
		return date;
	}

	public static Calendar getCalendarInstance()
	{
		int diff = getCurrentTimeZoneDiff();
	    // The offset is added in seconds, moving the calendar's fields onto the database's wall
	    // clock; for example, with diff 7200, fields reading 10:00 become 12:00. Each call may
	    // query the database once the cached offset has expired.
	    Calendar cal = Calendar.getInstance(formatters.get().getUtcTimeZone());
	    cal.add(Calendar.SECOND, diff);
	    if (log.isDebugEnabled())
            log.debug("LOCAL= " + formatters.get().getFormatter().format(cal.getTime()));
	    return cal;
	}


	public static int getCurrentTimeZoneDiff() {

		// Read once so that the cache check, the difference and the expiry all use the same
		// instant.
		long utcTime = System.currentTimeMillis();
		long[] cache = utcOffsets.get(ConnectionFactory.SYSTEM_NAME);

		// A hit needs an entry for this system whose expiry is still in the future; cache[1] holds
		// millis and is divided down to seconds.
		if (cache != null && cache[0] > utcTime) {
			int offset = (int) ( cache[1] / 1000 );
			if (log.isDebugEnabled())
				log.debug("Returned offset " + offset + " for " + ConnectionFactory.SYSTEM_NAME + " from cache");

			return offset;
		}

		Connection conn = null;
        PreparedStatement pStmt = null;
        ResultSet rs = null;

        try {
            conn = ConnectionFactory.getSystemConnection();
            // Parsing the database's time text with the same Formatter makes the difference
            // compare the database clock against the JVM clock.
            String sql = "select to_char(ecdp_date_time.getCurrentSysdate,'YYYY-MM-DD HH24:MI:SS') from dual";
            pStmt = conn.prepareStatement(sql);
            rs = pStmt.executeQuery();
            rs.next();
            String dbDateString = rs.getString(1);
            java.util.Date dbDate = formatters.get().getFormatter().parse(dbDateString);
            // Positive when the database is ahead; for example, a parsed time 7,205,999 ms after
            // utcTime gives diff 7,205,999. Integer division truncates toward zero, giving 7205
            // seconds.
            long diff = dbDate.getTime() - utcTime;
            int seconds = (int) (diff / 1000);

            // Cache entry expires at the start of the next full hour
            cache = new long[2];
            // This is an integer ceiling to a multiple of 3,600,000. For utcTime 7,200,001:
            // (7,200,001 + 3,599,999) / 3,600,000 = 3, so the expiry is 10,800,000. An exact hour
            // such as 7,200,000 maps to itself, so the strict > check treats that entry as expired
            // right away.
            cache[0] = ((utcTime + 3599999L ) / 3600000L) * 3600000L;
            cache[1] = diff;

            if (log.isDebugEnabled())
				log.debug("Storing offset " + seconds + " for " + ConnectionFactory.SYSTEM_NAME + " to cache");
            // A new array replaces the old one rather than mutating it, so a reader already
            // holding the old array still sees a matching pair.
            utcOffsets.put(ConnectionFactory.SYSTEM_NAME, cache);

            return seconds;
        } catch (NamingException | ParseException | SQLException e) {
			// Failures are not cached, so later calls keep retrying the database and return offset
			// 0 until one lookup succeeds.
			log.warn("Failed to get TimezoneDiff.", e);
        }  finally {
            // Runs on every path and hands all three resources, some possibly still null, to
            // cleanUp.
            ConnectionFactory.cleanUp(conn, pStmt, rs);
        }

        return 0;
    }

	public static String getRelativeDate(String isoDate, String offset) throws ParseException
	{
	    // Integer.parseInt throws NumberFormatException for a non-numeric offset, which is not a
	    // ParseException.
	    int os = Integer.parseInt(offset);
	    return getRelativeDate(isoDate, os);
	}

	public static String getRelativeDate(int offset, String formatMask )
	{
		// Starts from the database-adjusted now and uses a fresh SimpleDateFormat, so the thread's
		// Formatter is left untouched.
		SimpleDateFormat df = new SimpleDateFormat( formatMask );
	    Calendar offsetdate = getCalendarInstance();
	    offsetdate.add(Calendar.DATE, offset);
	    return df.format( offsetdate.getTime() );
	}

	public static String getRelativeDate(String isoDate, int offset) throws ParseException
	{
		// offset is in days, and Calendar.add carries into months and years; for example, January
		// 30 plus 3 gives February 2 in a non-leap year.
		Calendar offsetdate = DateHelper.toCalendar(isoDate);
	    offsetdate.add(Calendar.DATE, offset);
        return formatIsoDateLong(offsetdate.getTime());
	}

	public static String formatIsoDateLong(java.util.Date date) {
	    return formatters.get().getIsoFormatLong().format(date);
	}

	public static String getRelativeDate(String isoDate, int offset, int field) throws ParseException
    {
        Calendar offsetdate = DateHelper.toCalendar(isoDate);
        // field is any Calendar field constant; for example, Calendar.MONTH with -1 moves back one
        // month and pins the day to that month's length.
        offsetdate.add(field, offset);
        return formatters.get().getIsoFormatLong().format(offsetdate.getTime());
    }

	public static String getRelativeDateTime(int offset, String formatMask)
	{
		SimpleDateFormat df = new SimpleDateFormat( formatMask );
	    Calendar offsetdate = getCalendarInstance();
	    // offset counts hours from the database-adjusted now.
	    offsetdate.add(Calendar.HOUR_OF_DAY, offset);
	    return df.format( offsetdate.getTime() );
	}


	public static String getRelativeDateTime(String isoDate, int offset) throws ParseException
	{
	    Calendar offsetdate = DateHelper.toCalendar(isoDate);
	    offsetdate.add(Calendar.HOUR_OF_DAY, offset);
	    return formatters.get().getIsoFormatLong().format(offsetdate.getTime());
	}

	public static String getRelativeDateTimeMinutes(String isoDate, int offset) throws ParseException
    {
        Calendar offsetdate = DateHelper.toCalendar(isoDate);
        // offset is in minutes and carries into hours and days as needed.
        offsetdate.add(Calendar.MINUTE, offset);
        return formatters.get().getIsoFormatLong().format(offsetdate.getTime());
    }


    public static String getFirstOfMonth()
    {
    	String date=null;
    	// With null, the getCalendarInstance branch is taken and toCalendar is never reached, so
    	// the catch is not expected to run.
    	try { date = DateHelper.getFirstOfMonth( null ); }
    	catch (ParseException e) { log.fatal("Should never occure",e); }
    	return date;
    }
    public static String getFirstOfMonth(String isoDate) throws ParseException
    {
    	Calendar cal;
    	if (isoDate == null)
    		cal = getCalendarInstance();
    	else
    	    cal = DateHelper.toCalendar(isoDate);

        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getFirstOfMonth(String year, String month)
    {
        Calendar cal = getCalendarInstance();
        if (year!=null)
        	cal.set(Calendar.YEAR,new Integer(year).intValue());
        if (month!=null)
        	cal.set(Calendar.MONTH,new Integer(month).intValue()-1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getLastOfMonth()
    {
    	String date=null;
    	try { date = DateHelper.getLastOfMonth( null ); }
    	catch (ParseException e) { log.fatal( "Should never occur", e ); }
    	return date;
    }
    public static String getLastOfMonth(String isoDate) throws ParseException
    {
    	Calendar cal = null;
    	if (isoDate == null)
    		cal = getCalendarInstance();
    	else
    	    cal = DateHelper.toCalendar(isoDate);
        // getActualMaximum resolves the calendar first, and the day is then set to that month's
        // length, for example 28 or 29 for February.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfMonth( String year, String month ) throws ParseException
    {
        Calendar cal = getCalendarInstance();
        // Avoid rolling into the following month when today's day exceeds the target month's length
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if ( year != null )
        	cal.set( Calendar.YEAR, Integer.valueOf(year).intValue() );
        if ( month != null )
        	cal.set( Calendar.MONTH, Integer.valueOf(month).intValue()-1 );
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum( Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfPreviousMonth()
    {
        Calendar cal = getCalendarInstance();
        // add pins the day to the target month's length before day 1 is set, so no month is
        // skipped; for example, March 31 minus one month is February 28 or 29.
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfPreviousMonth(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getFirstOfPreviousMonth();
    	Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfPreviousMonth()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.MONTH, -1);
        // After add pins March 31 to February 28 or 29, getActualMaximum still picks February's
        // last day.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfPreviousMonth(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getLastOfPreviousMonth();
        Calendar cal = DateHelper.toCalendar(isoDate);

        cal.add(Calendar.MONTH, -1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfNextMonth()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfNextMonth(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getFirstOfNextMonth();
    	Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfNextMonth(String year, String month)
    {
        Calendar cal = getCalendarInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        if (year!=null)
        	cal.set(Calendar.YEAR,new Integer(year).intValue());
        if (month!=null)
        	cal.set(Calendar.MONTH,new Integer(month).intValue());

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfNextMonth()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.MONTH, 1);
        // add pins the day to the next month's length before getActualMaximum sets its last day.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfNextMonth(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getLastOfNextMonth();
    	Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfYear()
    {
        Calendar cal = getCalendarInstance();
        cal.set(Calendar.MONTH, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfYear(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getFirstOfYear();

        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, 0);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfYear()
    {
        Calendar cal = getCalendarInstance();
        cal.set(Calendar.MONTH, 11);
        // December always has 31 days, so today's day of month cannot roll the month over before
        // getActualMaximum resolves it.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastOfYear(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getLastOfYear();

        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.set(Calendar.MONTH, 11);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfQuarter()
    {
        Calendar cal = getCalendarInstance();
        // Rounds the 0-based month down to a multiple of 3; for example, August (index 7) becomes
        // 7 - 1 = 6, July. The month is read before either set, and day 1 is set before anything
        // resolves, so a 31st cannot overflow.
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - (cal.get(Calendar.MONTH) % 3));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfQuarter(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getFirstOfQuarter();

        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - (cal.get(Calendar.MONTH) % 3));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getFirstOfNextQuarter()
    {
        Calendar cal = getCalendarInstance();
        // Adds 1 to 3 months to reach the next quarter start; for example, November (index 10)
        // adds 3 - 1 = 2, giving January of the next year. add pins the day, which is then set to
        // 1.
        cal.add(Calendar.MONTH, 3 - (cal.get(Calendar.MONTH) % 3));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getFirstOfNextQuarter(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getFirstOfNextQuarter();

        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.MONTH, 3 - (cal.get(Calendar.MONTH) % 3));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getYesterday()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getYesterday(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getYesterday();
    	Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getToday()
    {
        Calendar cal = getCalendarInstance();
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getNow()
    {
        Calendar cal = getCalendarInstance();
        return formatters.get().getIsoFormatLong().format(cal.getTime());
    }


    public static String getTomorrow()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getTomorrow(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getTomorrow();
        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastYear()
    {
        Calendar cal = getCalendarInstance();
        // Calendar.add pins February 29 to February 28 of the previous year.
        cal.add(Calendar.YEAR, -1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getLastYear(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getLastYear();
        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.YEAR, -1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getNextYear()
    {
        Calendar cal = getCalendarInstance();
        cal.add(Calendar.YEAR, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getNextYear(String isoDate) throws ParseException
    {
        if (isoDate == null)
            return getNextYear();
        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.YEAR, 1);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

	public static String getFirstOfNextYear()
	{
		Calendar cal = getCalendarInstance();
		cal.add(Calendar.YEAR, 1);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		return formatters.get().getIsoFormatShort().format(cal.getTime());
	}


	public static String getFirstOfNextYear(String isoDate) throws ParseException
	{
		if(isoDate == null)
			return getFirstOfNextYear();

		Calendar cal = DateHelper.toCalendar(isoDate);
		cal.add(Calendar.YEAR, 1);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return formatters.get().getIsoFormatShort().format(cal.getTime());
	}

	public static String getFirstOfLastYear()
	{
		Calendar cal = getCalendarInstance();
		cal.add(Calendar.YEAR, -1);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);

		return formatters.get().getIsoFormatShort().format(cal.getTime());
	}


	public static String getFirstOfLastYear(String isoDate) throws ParseException
	{
		if(isoDate == null)
			return getFirstOfLastYear();

		Calendar cal = DateHelper.toCalendar(isoDate);
		cal.add(Calendar.YEAR, -1);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return formatters.get().getIsoFormatShort().format(cal.getTime());
	}

	public static String getPreviousThreeMonth()
    {
        Calendar cal = getCalendarInstance();
        // Day pinning applies here too: May 31 minus three months becomes February 28 or 29.
        cal.add(Calendar.MONTH, -3);

        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static String getPreviousThreeMonth(String isoDate) throws ParseException
    {
    	if (isoDate==null)
    		return getPreviousThreeMonth();
        Calendar cal = DateHelper.toCalendar(isoDate);
        cal.add(Calendar.MONTH, -3);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }


    public static String getMonday() {
        return getMonday(getCalendarInstance());
    }

    public static String getMonday(String isoDate) throws ParseException {
        if(isoDate == null)
            return getMonday();

        return getMonday(DateHelper.toCalendar(isoDate));
    }

    // Set the first day of the week object for the date argument object and get first day of week from customise. Default is Monday.

    private static String getMonday(Calendar cal) {
        // When present, the customise value must be an upper-case English day name accepted by
        // getDayOfWeek, or an IllegalArgumentException follows; when absent, the week starts on
        // Monday.
        String firstDayOfWeek = CustomiseHelper.getValueFromCustomise("/com/ec/eccore/first_day_of_week");
        cal.setFirstDayOfWeek( (firstDayOfWeek != null ? getDayOfWeek(firstDayOfWeek) : Calendar.MONDAY) );
        // Monday is chosen within the week defined by the first day of week. With a Monday start,
        // a Sunday moves back six days; with a Sunday start, a Sunday moves forward one day.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return formatters.get().getIsoFormatShort().format(cal.getTime());
    }

    public static int getDayOfWeek(String dayCode) {
        int code = 0;
        // Matching is exact and case-sensitive, so "monday" falls to the default branch and
        // throws.
        switch (dayCode) {
            case "MONDAY" : code = Calendar.MONDAY; break;
            case "TUESDAY" : code = Calendar.TUESDAY; break;
            case "WEDNESDAY" : code = Calendar.WEDNESDAY; break;
            case "THURSDAY" : code = Calendar.THURSDAY; break;
            case "FRIDAY" : code = Calendar.FRIDAY; break;
            case "SATURDAY" : code = Calendar.SATURDAY; break;
            case "SUNDAY" : code = Calendar.SUNDAY; break;
            default: throw new IllegalArgumentException("Invalid day code: " + dayCode);
        }
        return code;
    }

	public static String truncToHour(String isoDate) throws ParseException {
        Calendar offsetdate = DateHelper.toCalendar(isoDate);
		// Only seconds and minutes are cleared before the long ISO format renders the result; for
		// example, 10:47:12 becomes 10:00:00.
		offsetdate.set(Calendar.SECOND,0);
		offsetdate.set(Calendar.MINUTE,0);
        return formatters.get().getIsoFormatLong().format(offsetdate.getTime());
    }

	public static boolean validateIso(String isoDate) {
		boolean ok = false;
		try {
			// DateFormat.parse(String) only needs a parsable prefix, so trailing text after a
			// valid date still gives true; only a caught ParseException turns the result into
			// false.
			formatters.get().getIsoFormatLong().parse(isoDate);
			ok = true;
		} catch (ParseException e) {
			ok = false;
		}
		return ok;
	}

	public static String toIsoDate(Calendar cal) {

		// Null is rejected up front with a message naming the argument.
		if (cal==null)
			throw new NullPointerException("Calendar is null");

		return formatters.get().getIsoFormatLong().format(cal.getTime());

	}

	public static String toIsoDate(java.util.Date date) {

		if (date==null)
			throw new NullPointerException("Date is null");

		return formatters.get().getIsoFormatLong().format(date);

	}

	/**
	 * The java.sql.Date overload renders the same instant through the long ISO format.
	 */
	public static String toIsoDate(Date date) {

		if (date==null)
			throw new NullPointerException("Date is null");

		return formatters.get().getIsoFormatLong().format(date);

	}

	public static Date toDate(String isoDate) throws ParseException {

		if (isoDate == null)
			throw new NullPointerException("Date is null");

		// Wraps the parsed millis in a java.sql.Date.
		Date currentDate = new Date( formatters.get().getIsoFormatLong().parse(isoDate).getTime() );

		return currentDate;
	}



	public static Calendar toCalendar(String isoDate) throws ParseException {

		if (isoDate==null)
			throw new NullPointerException("Date is null");

		java.util.Date currentDate = formatters.get().getIsoFormatLong().parse(isoDate);

		// Only the calendar's time zone is kept: setTime replaces the database-adjusted instant,
		// although building the calendar may still query the database through
		// getCurrentTimeZoneDiff.
		Calendar cal = getCalendarInstance();
		cal.setTime( currentDate );

		return cal;
	}

	public static String min(String isoDate1, String isoDate2) throws ParseException {
		// Strings of different lengths are rejected as a ParseException at offset 0.
		if (isoDate1.length()!=isoDate2.length() )
            throw new ParseException("Dates to compare have diffrent string lengths: " + isoDate1+ " " + isoDate2 , 0 );
        // Compares character by character, which orders dates correctly only when both use the
        // same zero-padded pattern. For example, "2024-01-31" and "2024-02-01" first differ at
        // index 6, and since '1' < '2' the first is returned. Equal strings return isoDate1.
        for (int i=0;i<isoDate1.length();i++) {
            char x1 = isoDate1.charAt(i);
            char x2 = isoDate2.charAt(i);
            if (x1<x2)
                return isoDate1;
            if (x1>x2)
                return isoDate2;
        }
        return isoDate1;
	}


	public static String getCurrentSysdate()
   {
       Connection conn = null;
       PreparedStatement pStmt = null;

       ResultSet rs = null;
       String ret = null;

       try {
           conn = ConnectionFactory.getSystemConnection();
           // Same query as getCurrentTimeZoneDiff but uncached, so each call hits the database;
           // the text is reparsed and rendered in the long ISO format.
           String sql = "select to_char(ecdp_date_time.getCurrentSysdate,'YYYY-MM-DD HH24:MI:SS') from dual";
           pStmt = conn.prepareStatement(sql);
           rs = pStmt.executeQuery();
           rs.next();
           String dbDateString = rs.getString(1);
           java.util.Date dbDate = formatters.get().getFormatter().parse(dbDateString);
           ret = formatters.get().getIsoFormatLong().format(dbDate);
       } catch (SQLException e) {
    	   // Failures are logged only at debug level and leave ret null, so callers must handle a
    	   // null result.
    	   if ( log.isDebugEnabled() )
    		   log.debug( "Failed to get current sys date.", e );
       } catch (NamingException e) {
    	   if ( log.isDebugEnabled() )
    		   log.debug( "Failed to get db connection.", e );
       } catch (ParseException e) {
    	   if ( log.isDebugEnabled() )
    		   log.debug( "Failed to parse date.", e );
       }  finally {
           ConnectionFactory.cleanUp(conn, pStmt, rs);
       }
       return ret;
   }

	public static String formatDate( String isoDate, String formatMask ) throws ParseException
	{
		// Parses with the long ISO format, then renders with the caller's mask in a fresh
		// SimpleDateFormat.
		Calendar cal = DateHelper.toCalendar(isoDate);
		SimpleDateFormat df = new SimpleDateFormat( formatMask );
		return df.format( cal.getTime() );
	}

}
