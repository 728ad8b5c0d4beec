package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

/** Stand-in for the Oracle database: PL/SQL package EC_PROSTY_CODES, lookups in PROSTY_CODES. */
public final class EcProstyCodes {

	private EcProstyCodes() {
	}

	public static String codeText(Connection conn, String code, String codeType) throws SQLException {
		return Rows.text(conn, "SELECT code_text FROM prosty_codes WHERE code = ? AND code_type = ?", code, codeType);
	}

	public static String altCode(Connection conn, String code, String codeType) throws SQLException {
		return Rows.text(conn, "SELECT alt_code FROM prosty_codes WHERE code = ? AND code_type = ?", code, codeType);
	}
}
