package standin.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.ZoneId;

/** Stand-in for the Oracle database: PL/SQL package ECDP_DATE_TIME. */
public final class EcdpDateTime {

	private EcdpDateTime() {
	}

	/**
	 * The database's current date and time in the EC time zone (T_PREFERANSE TIME_ZONE_REGION, the
	 * server's zone when absent), to the second, as a DATE.
	 */
	public static Timestamp getCurrentSysdate(Connection conn) throws SQLException {
		String zone = Rows.text(conn, "SELECT pref_verdi FROM t_preferanse WHERE pref_id = 'TIME_ZONE_REGION'");
		ZoneId zoneId = zone == null ? ZoneId.systemDefault() : ZoneId.of(zone);
		return Timestamp.valueOf(LocalDateTime.now(zoneId).withNano(0));
	}
}
