package standin.db;

import org.h2.value.Value;
import org.h2.value.ValueBlob;
import org.h2.value.ValueNull;

/** Stand-in for the Oracle database: PL/SQL package DBMS_LOB (the functions the module calls). */
public final class DbmsLob {

	private DbmsLob() {
	}

	/** The length of a LOB: characters of a CLOB, bytes of a BLOB; null for NULL. */
	public static Long getlength(Value lob) {
		if (lob == null || lob == ValueNull.INSTANCE) {
			return null;
		}
		return lob instanceof ValueBlob ? lob.octetLength() : lob.charLength();
	}
}
