package standin.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database: PL/SQL package ECDP_LANGUAGE, translation through
 * T_BASIS_LANGUAGE / T_BASIS_LANGUAGE_SOURCE / T_BASIS_LANGUAGE_TARGET.
 */
public final class EcdpLanguage {

	private EcdpLanguage() {
	}

	/** The text in the given language; the text itself when there is no translation. */
	public static String translate(Connection conn, String text, String language) throws SQLException {
		if (text == null || language == null) {
			return text;
		}
		String target = Rows.text(conn, "SELECT t.target_text FROM t_basis_language l, t_basis_language_source s, t_basis_language_target t"
				+ " WHERE l.language = ? AND s.source_text = ? AND t.language_id = l.language_id AND t.source_id = s.source_id",
				language, text);
		return target != null ? target : text;
	}
}
