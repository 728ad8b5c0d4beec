/*
 * Caches time scope minute values and DST change points read from the database, then answers
 * lookups from memory. init must run first and fills both maps in one pass. Every query method
 * checks the initialised flag and throws IllegalStateException before init; isSummerTime gets this
 * check through observeDst. DST lookups treat the offset map as a sorted list of change instants
 * keyed by ISO strings. A daytime is covered only when there is a change strictly before it and a
 * change at or after it.
 */
package com.ec.eccore.util.date;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to hold DST/time information from DB so it
 * can be reused (cached) after a one-time initialisation.
 */
public class DaytimeSetup implements IDaytimeSetup {
	private static final Logger log = Logger.getLogger(DaytimeSetup.class);
	/**
	 * Minutes per time scope code: positive for sub-daily codes from the database, -1 for
	 * predefined codes and 0 for EVENT.
	 */
	private HashMap<String, Integer> minutesByTimeScopeCode = new HashMap<String, Integer>();
	/**
	 * DST offset per change instant, keyed by fixed-width ISO strings so that string order matches
	 * time order; empty when DST is not observed.
	 */
	private TreeMap<String, Integer> offsetByIsoDate = new TreeMap<String, Integer>();
	/**
	 * Set only at the end of a completed init, so a failed init leaves it false and a later call
	 * runs the queries again.
	 */
	private boolean isInitialised;

	@Override
	public int getMinutesForTimeScopeCode(String timeScopeCode) throws DaytimeException {
		if (!isInitialised) {
			// Programming error
			throw new IllegalStateException("Method invoked on uninitialised object.");
		}
		if (!minutesByTimeScopeCode.containsKey(timeScopeCode)) {
			throw new DaytimeException("Unknown time scope code '" + timeScopeCode + "' encountered.");
		}
		return minutesByTimeScopeCode.get(timeScopeCode);
	}

	@Override
	public boolean hasDstInfo(String isoDaytime) {
		if (!isInitialised) {
			// Programming error
			throw new IllegalStateException("Method invoked on uninitialised object.");
		}
		if (!observeDst()) {
			return false;
		}
		// tailMap includes an equal key and headMap excludes it, so a daytime before the first
		// change or at or after the last change gets false.
		@SuppressWarnings("unchecked")
		SortedMap<String, Integer> tail = offsetByIsoDate.tailMap(isoDaytime);
		@SuppressWarnings("unchecked")
		SortedMap<String, Integer> head = offsetByIsoDate.headMap(isoDaytime);
		return !tail.isEmpty() && !head.isEmpty();
	}

	@Override
	public boolean isSubDailyTimeScopeCode(String timeScopeCode) throws DaytimeException {
		if (!isInitialised) {
			// Programming error
			throw new IllegalStateException("Method invoked on uninitialised object.");
		}
		if (!minutesByTimeScopeCode.containsKey(timeScopeCode)) {
			throw new DaytimeException("Unknown time scope code '" + timeScopeCode + "' encountered.");
		}
		// Predefined codes (-1) and EVENT (0) both count as not sub-daily.
		return minutesByTimeScopeCode.get(timeScopeCode) > 0;
	}

	@Override
	public boolean observeDst() {
		if (!isInitialised) {
			// Programming error
			throw new IllegalStateException("Method invoked on uninitialised object.");
		}
		return !offsetByIsoDate.isEmpty();
	}

	@Override
	public boolean isSummerTime(String isoDaytime) throws DaytimeException {
		boolean summerTime = false;
		if (observeDst()) {
			Integer value = offsetByIsoDate.get(isoDaytime);
			if (value != null) {
				// An exact change instant takes the sign of its own offset.
				summerTime = value > 0; // Offset is > 0 during summer time.
			} else {
				if (hasDstInfo(isoDaytime)) {
					@SuppressWarnings("unchecked")
					SortedMap<String, Integer> head = offsetByIsoDate.headMap(isoDaytime);
					@SuppressWarnings("unchecked")
					SortedMap<String, Integer> tail = offsetByIsoDate.tailMap(isoDaytime);
					if (tail.firstKey().equals(isoDaytime)) {
						summerTime = tail.get(isoDaytime) > 0;
					} else {
						// Between changes the latest earlier change decides; with a positive
						// offset at K1 and 0 at K2, any daytime after K1 and before K2 is summer
						// time.
						summerTime = head.get(head.lastKey()) > 0;	
					}
				} else {
					// Reached only when DST is observed but the daytime lies outside the covered
					// range.
					throw new DaytimeException("No DST info available for daytime '" + isoDaytime + "'.");
				}
			}
		}
		return summerTime;
	}

	@Override
	public int getDstShift(String isoDaytime) throws DaytimeException {
		if (!isInitialised) {
			// Programming error
			throw new IllegalStateException("Method invoked on uninitialised object.");
		}
		if (!observeDst()) {
			return 0;
		}
		if (!hasDstInfo(isoDaytime)) {
			throw new DaytimeException("No DST information available for daytime '" + isoDaytime + "'.");
		}
		// Inside the covered range only a change instant carries a shift, and every other daytime
		// gets 0.
		if (!offsetByIsoDate.containsKey(isoDaytime)) {
			return 0;
		}
		return offsetByIsoDate.get(isoDaytime);
	}

	/**
	 * One-time initialisation; later calls return without reloading.
	 */
	public void init() throws SQLException, NamingException {
		if (isInitialised) {
			log.debug("DaytimeSetup has already been initialised.");
			return;
		}

		// Retrieve sub-daily time scopes from DB and store minutes per time scope.
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		try {		
			// The filter returns only codes with a positive alt_code, so the null branch below is
			// a guard; a non-numeric alt_code makes parseInt throw and aborts init.
			String sql = "select code, alt_code from tv_ec_codes where code_type = 'METER_FREQ' and Nvl(alt_code,0)>0";
			if (log.isDebugEnabled()) {
				log.debug("Get sub-daily time scope codes from DB using query: " + sql);
			}
			conn = ConnectionFactory.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String code = rs.getString("code");
				String altCode = rs.getString("alt_code");
				if (altCode == null) {
					altCode = "-1";
				}
				Integer minutes = Integer.parseInt(altCode);
				minutesByTimeScopeCode.put(code, minutes);
				log.debug("Fetched sub-daily time scope code: '" + code + "' = " + minutes);
			}
		} finally {
			// Closes the first query's resources before the second query reuses the same
			// variables.
			ConnectionFactory.cleanUp(conn, stmt, rs);
		}
		
		// Store predefined time scopes and preset their minutes-values, and the event minutes-value.
		for (int i = 0; i < DaytimeHelper.PREDEFINED_TIME_SCOPE_CODES.length; i++) {
			// Runs after the database load, so a predefined code that the query also returned ends
			// with -1.
			minutesByTimeScopeCode.put(DaytimeHelper.PREDEFINED_TIME_SCOPE_CODES[i], -1);
			log.debug("Added predefined time scope code: '" + DaytimeHelper.PREDEFINED_TIME_SCOPE_CODES[i] + "'");				
		}
		minutesByTimeScopeCode.put("EVENT", 0); // Predefined event time scope
		log.debug("Added predefined time scope code: 'EVENT'");

		// Check that DST is actually observed by the local system
		// by looking for more than one DST offset.
		Set<Integer> offsets = new HashSet<Integer>();
		
		// Store all DST offsets for detecting summer/winter time periods.
		try {
			// to_char produces the same ISO form that the lookup methods receive as keys.
			String sql = "select to_char(from_date,'yyyy-mm-dd\"T\"hh24:mi:ss') as from_date, offset from v_daylight_saving_changes";
			log.debug("Get DST shifts from DB using query: " + sql);			
			conn = ConnectionFactory.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String fromDate = rs.getString("from_date");
				String offsetString = rs.getString("offset");
				// A null or non-numeric offset throws NumberFormatException and aborts init, with
				// the flag still false.
				Integer offset = new Integer(offsetString);
				offsets.add(offset);
				offsetByIsoDate.put(fromDate, offset);
				log.debug("Added DST shift: daytime='" + fromDate + "', shift=" + offset);				
			}
		} finally {
			ConnectionFactory.cleanUp(conn, stmt, rs);
		}
		// A single distinct offset, for example 0 on every row, means no switch ever happens, so
		// the map is emptied and observeDst returns false.
		if (offsets.size() == 1) {
			// This means that the system does not observe DST
			offsetByIsoDate.clear();
		}
		if (offsetByIsoDate.isEmpty()) {
			log.debug("DST is NOT observed.");			
		} else {
			log.debug("DST IS observed.");
		}
		isInitialised = true;
	}

}
