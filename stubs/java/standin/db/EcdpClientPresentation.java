package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_CLIENT_PRESENTATION, the presentation
 * syntax of a parameter by its type. A parameter whose sub type is a class is picked in the object
 * popup of that class; one whose sub type is a code type in PROSTY_CODES is picked among those
 * codes; any other parameter has no presentation syntax (null).
 */
public final class EcdpClientPresentation {

	private EcdpClientPresentation() {
	}

	/**
	 * @param attributeName the attribute that receives the picked value
	 * @param navigatorReference where the navigator's current object is read (the popup's
	 *            dependency)
	 */
	public static String getPresentationSyntax(Connection conn, String parameterType, String parameterSubType, String attributeName,
			String navigatorReference) throws SQLException {
		if (parameterSubType == null) {
			return null;
		}
		if (Rows.value(conn, "SELECT 1 FROM class WHERE class_name = ?", parameterSubType) != null) {
			return "PopupURL=/FrontController/com.ec.frmw.co.screens/object_popup?CLASS_NAME=" + parameterSubType
					+ ";PopupReturnColumn=2;PopupDependency=RetrieveArg.OBJECT_ID=" + navigatorReference
					+ "$Screen.this.currentRow." + attributeName + "=ReturnField.OBJECT_ID;";
		}
		if (Rows.value(conn, "SELECT 1 FROM prosty_codes WHERE code_type = ?", parameterSubType) != null) {
			return "PopupWhereColumn=CODE_TYPE;PopupWhereValue=" + parameterSubType + ";PopupReturnColumn=CODE;";
		}
		return null;
	}
}
