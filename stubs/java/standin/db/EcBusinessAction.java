package standin.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

/** Stand-in for the Oracle database: PL/SQL package EC_BUSINESS_ACTION, lookups in BUSINESS_ACTION. */
public final class EcBusinessAction {

	private EcBusinessAction() {
	}

	public static String actionClassName(Connection conn, BigDecimal businessActionNo) throws SQLException {
		return Rows.text(conn, "SELECT action_class_name FROM business_action WHERE business_action_no = ?", businessActionNo);
	}
}
