package standin.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_SYSTEM_KEY, the numbers the database hands
 * out per table, counted in ASSIGN_ID (a table's first number is 1).
 */
public final class EcdpSystemKey {

	private EcdpSystemKey() {
	}

	/** The next number of the table (function form). */
	public static long assignNextNumber(Connection conn, String tableName) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("UPDATE assign_id SET max_id = max_id + 1 WHERE tablename = ?")) {
			ps.setString(1, tableName);
			if (ps.executeUpdate() == 0) {
				try (PreparedStatement insert = conn.prepareStatement("INSERT INTO assign_id (tablename, max_id) VALUES (?, 1)")) {
					insert.setString(1, tableName);
					insert.executeUpdate();
				}
			}
		}
		return ((Number) Rows.value(conn, "SELECT max_id FROM assign_id WHERE tablename = ?", tableName)).longValue();
	}

	/** The procedure form: the next number is the OUT parameter (the value returned here). */
	public static long assignNextNumber(Connection conn, String tableName, BigDecimal nextNumber) throws SQLException {
		return assignNextNumber(conn, tableName);
	}
}
