package standin.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_OBJECTS, lookups of the objects in
 * OBJECTS (id, class, code) and OBJECTS_VERSION (names by date).
 */
public final class EcdpObjects {

	private EcdpObjects() {
	}

	/** The code of an object. */
	public static String getObjCode(Connection conn, String objectId) throws SQLException {
		return Rows.text(conn, "SELECT code FROM objects WHERE object_id = ?", objectId);
	}

	/** The id of the object of a class with the given code. */
	public static String getObjIDFromCode(Connection conn, String className, String code) throws SQLException {
		return Rows.text(conn, "SELECT object_id FROM objects WHERE class_name = ? AND code = ?", className, code);
	}

	/** The class of an object. */
	public static String getObjClassName(Connection conn, String objectId) throws SQLException {
		return Rows.text(conn, "SELECT class_name FROM objects WHERE object_id = ?", objectId);
	}

	/** The name of an object in the version valid at the given date (the latest without a date). */
	public static String getObjName(Connection conn, String objectId, Timestamp daytime) throws SQLException {
		if (daytime == null) {
			return Rows.text(conn, "SELECT name FROM objects_version WHERE object_id = ? ORDER BY daytime DESC", objectId);
		}
		return Rows.text(conn, "SELECT name FROM objects_version WHERE object_id = ? AND daytime <= ?"
				+ " AND (end_date IS NULL OR end_date > ?) ORDER BY daytime DESC", objectId, daytime, daytime);
	}

	/**
	 * 'Y' when the object is of the class, or of a class that the class stands for
	 * (DAO_CLASS_DEPENDENCY: an interface class and its classes, at any depth); else 'N'.
	 */
	public static String isValidClassReference(Connection conn, String className, String objectId) throws SQLException {
		String objectClass = getObjClassName(conn, objectId);
		if (objectClass == null || className == null) {
			return "N";
		}
		Set<String> seen = new HashSet<>();
		Deque<String> todo = new ArrayDeque<>();
		todo.add(className);
		try (PreparedStatement ps = conn.prepareStatement("SELECT child_class FROM dao_class_dependency WHERE parent_class = ?")) {
			while (!todo.isEmpty()) {
				String c = todo.poll();
				if (c.equalsIgnoreCase(objectClass)) {
					return "Y";
				}
				if (seen.add(c)) {
					ps.setString(1, c);
					try (ResultSet rs = ps.executeQuery()) {
						while (rs.next()) {
							todo.add(rs.getString(1));
						}
					}
				}
			}
		}
		return "N";
	}
}
