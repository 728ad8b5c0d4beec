package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.Trigger;

/**
 * Stand-in for the Oracle database: in Oracle a view over one table can be written like the table
 * (an insert, update or delete on the view changes the table's rows). H2 views can't; this
 * INSTEAD OF trigger, which {@link Database} puts on each view whose query is a plain select of
 * one table, does the write on that table, finding the rows by the table's primary key.
 */
public class ViewWriteTrigger implements Trigger {

	private static final Pattern SINGLE_TABLE = Pattern.compile("(?is)^SELECT\\s.*\\sFROM\\s+\"?(\\w+)\"?\\.\"?(\\w+)\"?\\s*$");

	private String table;
	private final List<String> columns = new ArrayList<>();
	private final List<Integer> keyColumns = new ArrayList<>();

	/** The table a view selects from, when its query is a plain select of one table; else null. */
	static String baseTable(String viewDefinition) {
		Matcher m = SINGLE_TABLE.matcher(viewDefinition.trim());
		// A view with a WHERE or a join gets no trigger and stays read-only here, while Oracle can
		// also write through a WHERE view and a key-preserved join view.
		if (!m.matches() || m.group(0).toUpperCase().matches("(?s).*\\s(JOIN|WHERE|GROUP|UNION)\\s.*")) {
			return null;
		}
		return m.group(2);
	}

	@Override
	public void init(Connection conn, String schemaName, String triggerName, String viewName, boolean before, int type) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?")) {
			ps.setString(1, schemaName);
			ps.setString(2, viewName);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				table = baseTable(rs.getString(1));
			}
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
			ps.setString(1, schemaName);
			ps.setString(2, viewName);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					columns.add(rs.getString(1));
				}
			}
		}
		try (ResultSet rs = conn.getMetaData().getPrimaryKeys(null, schemaName, table)) {
			while (rs.next()) {
				keyColumns.add(columns.indexOf(rs.getString("COLUMN_NAME")));
			}
		}
	}

	@Override
	public void fire(Connection conn, Object[] oldRow, Object[] newRow) throws SQLException {
		StringBuilder sql = new StringBuilder();
		List<Object> values = new ArrayList<>();
		if (oldRow == null) {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(columns.get(i));
				marks.append(i == 0 ? "?" : ", ?");
				values.add(newRow[i]);
			}
			sql.insert(0, "INSERT INTO " + table + " (").append(") VALUES (").append(marks).append(")");
		} else {
			if (newRow == null) {
				sql.append("DELETE FROM ").append(table);
			} else {
				sql.append("UPDATE ").append(table).append(" SET ");
				for (int i = 0; i < columns.size(); i++) {
					sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
					values.add(newRow[i]);
				}
			}
			sql.append(" WHERE ");
			for (int k = 0; k < keyColumns.size(); k++) {
				sql.append(k == 0 ? "" : " AND ").append(columns.get(keyColumns.get(k))).append(" = ?");
				values.add(oldRow[keyColumns.get(k)]);
			}
		}
		try (PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
			}
			ps.executeUpdate();
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void remove() {
	}
}
