package standin.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Stand-in for the Oracle database (Oracle JDBC driver): the BLOB a result set hands out, an
 * {@code oracle.sql.BLOB} as with the Oracle driver (Quartz's OracleDelegate requires that type).
 * It holds the column's content; when its row was selected for update, writing to it (putBytes,
 * setBytes, getBinaryOutputStream / setBinaryStream, trim, truncate) writes the column of that
 * row, as writing through an Oracle LOB locator does.
 */
public class LocatorBlob extends oracle.sql.BLOB {

	private byte[] content;
	private final LobRow row;

	LocatorBlob(byte[] content, LobRow row) {
		this.content = content;
		this.row = row;
	}

	private void store() throws SQLException {
		if (row == null) {
			throw LobRow.notLocked();
		}
		row.store(content);
	}

	private void write(long pos, byte[] bytes, int offset, int len) {
		int start = (int) pos - 1;
		if (content.length < start + len) {
			content = Arrays.copyOf(content, start + len);
		}
		System.arraycopy(bytes, offset, content, start, len);
	}

	byte[] bytes() {
		return content.clone();
	}

	@Override
	public long length() {
		return content.length;
	}

	@Override
	public byte[] getBytes(long pos, int length) {
		// A pos below 1 is not checked: copyOfRange then throws ArrayIndexOutOfBoundsException,
		// where java.sql.Blob names a SQLException.
		int start = (int) Math.min(pos - 1, content.length);
		return Arrays.copyOfRange(content, start, Math.min(content.length, start + length));
	}

	@Override
	public InputStream getBinaryStream() {
		return new ByteArrayInputStream(content.clone());
	}

	@Override
	public InputStream getBinaryStream(long pos, long length) {
		return new ByteArrayInputStream(getBytes(pos, (int) length));
	}

	@Override
	public long position(byte[] pattern, long start) {
		for (int i = (int) start - 1; i >= 0 && i + pattern.length <= content.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(content, i, i + pattern.length), pattern)) {
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public long position(Blob pattern, long start) throws SQLException {
		return position(pattern.getBytes(1, (int) pattern.length()), start);
	}

	@Override
	public int setBytes(long pos, byte[] bytes) throws SQLException {
		return setBytes(pos, bytes, 0, bytes.length);
	}

	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException {
		write(pos, bytes, offset, len);
		store();
		return len;
	}

	@Override
	public int putBytes(long pos, byte[] bytes) throws SQLException {
		return setBytes(pos, bytes);
	}

	@Override
	public int putBytes(long pos, byte[] bytes, int length) throws SQLException {
		return setBytes(pos, bytes, 0, length);
	}

	@Override
	public OutputStream setBinaryStream(final long pos) throws SQLException {
		if (row == null) {
			throw LobRow.notLocked();
		}
		return new OutputStream() {
			private final ByteArrayOutputStream written = new ByteArrayOutputStream();
			private long at = pos;

			@Override
			public void write(int b) {
				written.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				written.write(b, off, len);
			}

			@Override
			public void flush() throws IOException {
				byte[] bytes = written.toByteArray();
				LocatorBlob.this.write(at, bytes, 0, bytes.length);
				at += bytes.length;
				written.reset();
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
	public OutputStream getBinaryOutputStream() throws SQLException {
		return setBinaryStream(1);
	}

	@Override
	public OutputStream getBinaryOutputStream(long pos) throws SQLException {
		return setBinaryStream(pos);
	}

	@Override
	public void trim(long len) throws SQLException {
		truncate(len);
	}

	@Override
	public void truncate(long len) throws SQLException {
		content = Arrays.copyOf(content, (int) Math.min(len, content.length));
		store();
	}

	@Override
	public boolean isEmptyLob() {
		return content.length == 0;
	}

	/**
	 * After free the content stays readable and writable here, whereas the java.sql.Blob contract
	 * has every later call other than free throw a SQLException.
	 */
	@Override
	public void free() {
		// nothing to release: the content is held in memory
	}
}
