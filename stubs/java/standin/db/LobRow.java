package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database (Oracle JDBC driver): the row a LOB locator points into. A LOB
 * selected FOR UPDATE (or through an updatable result set) is written in place; here the row is
 * found again by H2's row id ({@code _ROWID_}) and the column is updated with the new content.
 */
final class LobRow {

	private final Connection connection;
	private final String table;
	private final String column;
	private final Object rowId;

	LobRow(Connection connection, String table, String column, Object rowId) {
		this.connection = connection;
		this.table = table;
		this.column = column;
		this.rowId = rowId;
	}

	void store(Object content) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?")) {
			ps.setObject(1, content);
			ps.setObject(2, rowId);
			ps.executeUpdate();
		}
	}

	/** ORA-22920: a LOB that was not selected for update can't be written. */
	static SQLException notLocked() {
		return new SQLException("ORA-22920: row containing the LOB value is not locked", "99999", 22920);
	}
}
