package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Stand-in for the Oracle database: query helper of the PL/SQL package stand-ins. */
final class Rows {

	private Rows() {
	}

	/** The first column of the first row, or null when there is no row. */
	static Object value(Connection conn, String sql, Object... args) throws SQLException {
		Object[] row = row(conn, sql, args);
		return row == null ? null : row[0];
	}

	/** The first row, or null when there is none. */
	static Object[] row(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				Object[] row = new Object[rs.getMetaData().getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getObject(i + 1);
				}
				return row;
			}
		}
	}

	static String text(Connection conn, String sql, Object... args) throws SQLException {
		Object v = value(conn, sql, args);
		return v == null ? null : v.toString();
	}
}
