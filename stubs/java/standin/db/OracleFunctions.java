package standin.db;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: Oracle's own SQL functions that the module calls and H2 lacks:
 * EMPTY_CLOB() and EMPTY_BLOB() (an empty, not NULL, LOB to be written later through its locator)
 * and TO_NUMBER(text).
 */
public final class OracleFunctions {

	private OracleFunctions() {
	}

	public static Clob emptyClob(Connection conn) throws SQLException {
		return conn.createClob();
	}

	public static Blob emptyBlob(Connection conn) throws SQLException {
		return conn.createBlob();
	}

	public static BigDecimal toNumber(String text) throws SQLException {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		try {
			// Decimal point is always '.'; Oracle follows the NLS setting.
			return new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("ORA-01722: invalid number: " + text, "42000", 1722);
		}
	}
}
