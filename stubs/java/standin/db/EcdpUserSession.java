package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_USER_SESSION. A parameter of the database
 * session is kept as an H2 session variable of the same name ({@code @EC_SCHEDULE_PIN_TO}, ...).
 */
public final class EcdpUserSession {

	private EcdpUserSession() {
	}

	public static void setUserSessionParameter(Connection conn, String name, String value) throws SQLException {
		if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new SQLException("ORA-20000: invalid session parameter name: " + name, "72000", 20000);
		}
		try (PreparedStatement ps = conn.prepareStatement("SET @" + name.toUpperCase() + " = ?")) {
			ps.setString(1, value);
			ps.execute();
		}
	}
}
