package standin.db;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle database (Oracle JDBC driver): the CLOB a result set hands out, an
 * {@code oracle.sql.CLOB} as with the Oracle driver. It holds the column's content; when its row was
 * selected for update, writing to it (setString, setCharacterStream, setAsciiStream, truncate)
 * writes the column of that row, as writing through an Oracle LOB locator does.
 */
public class LocatorClob extends oracle.sql.CLOB {

	private final StringBuilder content;
	private final LobRow row;

	LocatorClob(String content, LobRow row) {
		this.content = new StringBuilder(content);
		this.row = row;
	}

	private void store() throws SQLException {
		if (row == null) {
			throw LobRow.notLocked();
		}
		row.store(content.toString());
	}

	private void write(long pos, CharSequence chars) {
		int start = (int) pos - 1;
		while (content.length() < start) {
			content.append(' ');
		}
		int end = Math.min(content.length(), start + chars.length());
		content.replace(start, end, chars.toString());
	}

	@Override
	public long length() {
		return content.length();
	}

	@Override
	public String getSubString(long pos, int length) {
		// A pos below 1 is not checked: StringBuilder.substring then throws
		// StringIndexOutOfBoundsException, where java.sql.Clob names a SQLException.
		int start = (int) Math.min(pos - 1, content.length());
		return content.substring(start, Math.min(content.length(), start + length));
	}

	@Override
	public Reader getCharacterStream() {
		return new StringReader(content.toString());
	}

	@Override
	public Reader getCharacterStream(long pos, long length) {
		return new StringReader(getSubString(pos, (int) length));
	}

	@Override
	public InputStream getAsciiStream() {
		return new ByteArrayInputStream(content.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	@Override
	public long position(String searchstr, long start) {
		int i = content.indexOf(searchstr, (int) start - 1);
		return i < 0 ? -1 : i + 1;
	}

	@Override
	public long position(Clob searchstr, long start) throws SQLException {
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	@Override
	public int setString(long pos, String str) throws SQLException {
		if (str == null || str.isEmpty()) {
			return 0; // as Oracle's driver: nothing written
		}
		write(pos, str);
		store();
		return str.length();
	}

	@Override
	public int setString(long pos, String str, int offset, int len) throws SQLException {
		return setString(pos, str.substring(offset, offset + len));
	}

	@Override
	public int putString(long pos, String str) throws SQLException {
		return setString(pos, str);
	}

	@Override
	public Writer setCharacterStream(final long pos) throws SQLException {
		if (row == null) {
			throw LobRow.notLocked();
		}
		return new Writer() {
			private final StringBuilder written = new StringBuilder();
			private long at = pos;

			@Override
			public void write(char[] cbuf, int off, int len) {
				written.append(cbuf, off, len);
			}

			@Override
			public void flush() throws IOException {
				if (written.length() > 0) {
					LocatorClob.this.write(at, written);
					at += written.length();
					written.setLength(0);
				}
				try {
					store();
				} catch (SQLException e) {
					throw new IOException(e);
				}
			}

			@Override
			public void close() throws IOException {
				flush();
			}
		};
	}

	@Override
	public OutputStream setAsciiStream(long pos) throws SQLException {
		final Writer writer = setCharacterStream(pos);
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				writer.write((char) (b & 0xff));
			}

			@Override
			public void flush() throws IOException {
				writer.flush();
			}

			@Override
			public void close() throws IOException {
				writer.close();
			}
		};
	}

	@Override
	public void truncate(long len) throws SQLException {
		content.setLength((int) Math.min(len, content.length()));
		store();
	}

	@Override
	public boolean isEmptyLob() {
		return content.length() == 0;
	}

	/**
	 * After free the content stays readable and writable here, whereas the java.sql.Clob contract
	 * has every later call other than free throw a SQLException.
	 */
	@Override
	public void free() {
		// nothing to release: the content is held in memory
	}

	@Override
	public String toString() {
		return content.toString();
	}
}
