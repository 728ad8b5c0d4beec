package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_CLASSMETA (EcDp_ClassMeta), facts about a
 * class drawn from CLASS and DAO_META.
 */
public final class EcdpClassMeta {

	private EcdpClassMeta() {
	}

	/**
	 * How the class's rows are dated: OBJECT for object classes, DAYTIME_PERIOD when its rows have a
	 * DAYTIME and an END_DATE, DAYTIME_ONLY with a DAYTIME alone, else NONE.
	 */
	public static String getClassDateHandeling(Connection conn, String className, String classType) throws SQLException {
		if ("OBJECT".equalsIgnoreCase(classType)) {
			return "OBJECT";
		}
		boolean daytime = Rows.value(conn, "SELECT 1 FROM dao_meta WHERE class_name = ? AND property_name = 'DAYTIME'", className) != null;
		boolean endDate = Rows.value(conn, "SELECT 1 FROM dao_meta WHERE class_name = ? AND property_name = 'END_DATE'", className) != null;
		if (daytime && endDate) {
			return "DAYTIME_PERIOD";
		}
		return daytime ? "DAYTIME_ONLY" : "NONE";
	}

	/** The view the class's rows are read from: the class name with the prefix of its class type. */
	public static String getClassViewName(Connection conn, String className) throws SQLException {
		Object[] row = Rows.row(conn, "SELECT class_type FROM class WHERE class_name = ?", className);
		if (row == null) {
			return null;
		}
		String type = row[0] == null ? "" : row[0].toString();
		String prefix;
		switch (type) {
		case "INTERFACE":
			prefix = "IV_";
			break;
		case "DATA":
			prefix = "DV_";
			break;
		case "TABLE":
			prefix = "TV_";
			break;
		case "REPORT":
			prefix = "RV_";
			break;
		case "SUB_CLASS":
			prefix = "OSV_";
			break;
		default:
			prefix = "OV_";
		}
		return prefix + className;
	}
}
