package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

/** Stand-in for the Oracle database: PL/SQL package EC_TASK_PROCESS, lookups in TASK_PROCESS. */
public final class EcTaskProcess {

	private EcTaskProcess() {
	}

	/** The object id of the task process with the given code (its unique key). */
	public static String objectIdByUk(Connection conn, String objectCode) throws SQLException {
		return Rows.text(conn, "SELECT object_id FROM task_process WHERE object_code = ?", objectCode);
	}
}
