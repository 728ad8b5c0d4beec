package standin.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in for the Oracle database (the Oracle JDBC driver's behaviour on an H2 connection). The
 * connections of {@link Database} are H2 connections seen through this wrapper, which adds what the
 * module's code and Quartz's OracleDelegate expect of the Oracle driver and H2 does not do:
 * <ul>
 * <li>Oracle SQL forms H2 lacks are rewritten ({@link OracleSql}), bind parameters follow;
 * package functions that H2 names otherwise are renamed;</li>
 * <li>LOBs come as {@code oracle.sql.CLOB} / {@code oracle.sql.BLOB} locators; a LOB of a row
 * selected FOR UPDATE (or through an updatable result set) is written in place
 * ({@link LocatorClob}, {@link LocatorBlob});</li>
 * <li>updatable result sets that select no key column: the row is found by H2's {@code _ROWID_}
 * (Oracle's ROWID), which the query selects as a hidden last column;</li>
 * <li>a procedure's OUT parameters in {@code {call p(?, ?)}} or {@code begin p(?, ?); end;}: the
 * function of the same name is called with NULL in the OUT places and its result is the OUT value
 * (an array for several);</li>
 * <li>{@code unwrap(OracleConnection.class)}, whose {@code createOracleArray} gives an H2 array;</li>
 * <li>date minus date is a number of days;</li>
 * <li>setBoolean binds 1 / 0 (Oracle has no boolean column type); getString of a RAW value
 * (SYS_GUID()) is its hex text; getString of a NUMBER is its plain decimal text (20, not 2E+1);</li>
 * <li>error codes the code tests: ORA-00904 (unknown identifier or function), ORA-06553 (wrong
 * arguments).</li>
 * </ul>
 * Transactions are H2's: a connection starts in autocommit (see {@link Database}) and
 * setAutoCommit / commit / rollback work as on Oracle.
 */
final class OracleBehaviour {

	private OracleBehaviour() {
	}

	static Connection wrap(Connection raw, Set<String> noArgFunctions, Map<String, String> renamedFunctions) {
		return (Connection) Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { Connection.class },
				new ConnectionHandler(raw, noArgFunctions, renamedFunctions));
	}

	/** Invokes a method on the delegate, with H2's errors given the Oracle codes the code tests. */
	static Object call(Object target, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw oracleError(e.getCause());
		}
	}

	static Throwable oracleError(Throwable t) {
		if (!(t instanceof SQLException)) {
			return t;
		}
		SQLException e = (SQLException) t;
		switch (e.getErrorCode()) {
		case 42122: // column not found
		case 90022: // function not found
		case 90079: // schema (package) not found
			return new SQLException("ORA-00904: invalid identifier: " + e.getMessage(), "42000", 904, e);
		case 90087: // no method with this number of arguments
			return new SQLException("ORA-06553: PLS-306: wrong number or types of arguments in call: " + e.getMessage(), "65000", 6553, e);
		// Every other H2 error passes on with H2's own error code and message, where the Oracle
		// driver reports ORA- codes.
		default:
			return e;
		}
	}

	private static Object objectMethod(Object proxy, Method method, Object[] args, Object delegate) {
		switch (method.getName()) {
		case "equals":
			return proxy == args[0];
		case "hashCode":
			return System.identityHashCode(proxy);
		default:
			return "OracleBehaviour(" + delegate + ")";
		}
	}

	// ---- connection

	static final class ConnectionHandler implements InvocationHandler {
		private final Connection raw;
		private final Set<String> noArgFunctions;
		private final Map<String, String> renamedFunctions;
		private final Properties clientInfo = new Properties();
		private Connection proxy;

		ConnectionHandler(Connection raw, Set<String> noArgFunctions, Map<String, String> renamedFunctions) {
			this.raw = raw;
			this.noArgFunctions = noArgFunctions;
			this.renamedFunctions = renamedFunctions;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			this.proxy = (Connection) proxy;
			if (method.getDeclaringClass() == Object.class) {
				return objectMethod(proxy, method, args, raw);
			}
			switch (method.getName()) {
			case "prepareStatement":
				return prepare(method, args);
			case "prepareCall":
				return Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
						new CallHandler(this, (String) args[0]));
			case "createStatement":
				return statementProxy(Statement.class, (Statement) call(raw, method, args), null, null);
			case "unwrap":
				if (args[0] == oracle.jdbc.OracleConnection.class) {
					return oracleConnection();
				}
				return call(raw, method, args);
			case "nativeSQL":
				return OracleSql.rewrite((String) args[0], noArgFunctions, renamedFunctions, raw).sql;
			case "setClientInfo":
				try {
					return call(raw, method, args);
				} catch (SQLClientInfoException e) {
					if (args.length == 2) {
						clientInfo.setProperty((String) args[0], (String) args[1]);
					}
					return null;
				}
			case "getClientInfo":
				if (args != null && args.length == 1 && clientInfo.containsKey(args[0])) {
					return clientInfo.getProperty((String) args[0]);
				}
				return call(raw, method, args);
			default:
				return call(raw, method, args);
			}
		}

		/**
		 * The connection as an {@code oracle.jdbc.OracleConnection}: its Oracle arrays
		 * ({@code createOracleArray}) are H2 arrays; the members of Connection are this connection's.
		 */
		private Object oracleConnection() {
			return Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { oracle.jdbc.OracleConnection.class },
					(p, m, a) -> {
						if (m.getName().equals("createOracleArray")) {
							// The type name in a[0] is ignored and every array is made as a
							// VARCHAR array, whereas the Oracle driver builds an array of the
							// named SQL collection type.
							return raw.createArrayOf("VARCHAR", (Object[]) a[1]);
						}
						if (m.getDeclaringClass() == Object.class) {
							return objectMethod(p, m, a, raw);
						}
						// Members that OracleConnection adds beyond Connection throw
						// SQLFeatureNotSupportedException here, though the Oracle driver
						// implements them.
						if (!m.getDeclaringClass().isAssignableFrom(Connection.class)) {
							throw new SQLFeatureNotSupportedException(m.getName());
						}
						return call(proxy, m, a);
					});
		}

		private Object prepare(Method method, Object[] args) throws Throwable {
			OracleSql sql = OracleSql.rewrite((String) args[0], noArgFunctions, renamedFunctions, raw);
			Object[] h2Args = args.clone();
			h2Args[0] = sql.sql;
			boolean updatable = args.length >= 3 && args[2] instanceof Integer && (Integer) args[2] == ResultSet.CONCUR_UPDATABLE;
			String rowTable = null;
			if (sql.forUpdate || updatable) {
				String withRowId = OracleSql.withRowId(sql.sql);
				if (withRowId != null) {
					rowTable = OracleSql.singleTable(sql.sql);
					h2Args[0] = withRowId;
				}
				if (updatable) {
					h2Args[2] = ResultSet.CONCUR_READ_ONLY;
				}
			}
			PreparedStatement ps = (PreparedStatement) call(raw, method, h2Args);
			return statementProxy(PreparedStatement.class, ps, sql.parameterOrder, rowTable);
		}

		Object statementProxy(Class<?> type, Statement statement, int[] parameterOrder, String rowTable) {
			return Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { type },
					new StatementHandler(this, statement, parameterOrder, rowTable));
		}

		ResultSet resultSet(ResultSet rs, String rowTable) {
			if (rs == null) {
				return null;
			}
			return (ResultSet) Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { ResultSet.class },
					new ResultSetHandler(this, rs, rowTable));
		}
	}

	// ---- statements

	/** Sets a parameter of the statement at each new place of an original parameter index. */
	static void setParameter(Object statement, Method method, Object[] args, int[] parameterOrder) throws Throwable {
		Object[] a = args.clone();
		if (method.getName().equals("setBoolean")) {
			// Oracle has no boolean column type: the driver binds 1 / 0
			method = PreparedStatement.class.getMethod("setInt", int.class, int.class);
			a[1] = Boolean.TRUE.equals(a[1]) ? 1 : 0;
		} else if (a.length >= 2 && a[1] instanceof LocatorClob) {
			method = PreparedStatement.class.getMethod("setString", int.class, String.class);
			a = new Object[] { a[0], a[1].toString() };
		} else if (a.length >= 2 && a[1] instanceof LocatorBlob) {
			method = PreparedStatement.class.getMethod("setBytes", int.class, byte[].class);
			a = new Object[] { a[0], ((LocatorBlob) a[1]).bytes() };
		}
		if (parameterOrder == null) {
			call(statement, method, a);
			return;
		}
		int original = (Integer) a[0];
		for (int i = 0; i < parameterOrder.length; i++) {
			if (parameterOrder[i] == original) {
				a[0] = i + 1;
				call(statement, method, a);
			}
		}
	}

	static boolean isIndexedSetter(Method method, Object[] args) {
		return method.getName().startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer
				&& PreparedStatement.class.isAssignableFrom(method.getDeclaringClass());
	}

	static final class StatementHandler implements InvocationHandler {
		private final ConnectionHandler connection;
		private final Statement statement;
		private final int[] parameterOrder;
		private String rowTable;

		StatementHandler(ConnectionHandler connection, Statement statement, int[] parameterOrder, String rowTable) {
			this.connection = connection;
			this.statement = statement;
			this.parameterOrder = parameterOrder;
			this.rowTable = rowTable;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return objectMethod(proxy, method, args, statement);
			}
			if (isIndexedSetter(method, args)) {
				setParameter(statement, method, args, parameterOrder);
				return null;
			}
			switch (method.getName()) {
			case "executeQuery":
				if (args != null && args.length == 1) {
					OracleSql sql = OracleSql.rewrite((String) args[0], connection.noArgFunctions, connection.renamedFunctions, connection.raw);
					String withRowId = sql.forUpdate ? OracleSql.withRowId(sql.sql) : null;
					rowTable = withRowId != null ? OracleSql.singleTable(sql.sql) : null;
					return connection.resultSet(statement.executeQuery(withRowId != null ? withRowId : sql.sql), rowTable);
				}
				return connection.resultSet((ResultSet) call(statement, method, args), rowTable);
			case "getResultSet":
			case "getGeneratedKeys":
				return connection.resultSet((ResultSet) call(statement, method, args), rowTable);
			case "execute":
			case "executeUpdate":
			case "executeLargeUpdate":
			case "addBatch":
				if (args != null && args.length >= 1 && args[0] instanceof String) {
					Object[] a = args.clone();
					a[0] = OracleSql.rewrite((String) args[0], connection.noArgFunctions, connection.renamedFunctions, connection.raw).sql;
					return call(statement, method, a);
				}
				return call(statement, method, args);
			case "getConnection":
				return connection.proxy;
			default:
				return call(statement, method, args);
			}
		}
	}

	/**
	 * A procedure or function call. Setters are kept until it runs, since only then is it known
	 * whether OUT parameters were registered.
	 */
	static final class CallHandler implements InvocationHandler {
		private final ConnectionHandler connection;
		private final String sql;
		private final Map<Integer, Object[]> setters = new TreeMap<>();
		private final Map<Integer, Object[]> outParameters = new LinkedHashMap<>();
		private final List<Map<Integer, Object[]>> batch = new ArrayList<>();
		private final Map<Integer, Object> outValues = new HashMap<>();
		private Statement delegate;
		private boolean lastWasNull;

		CallHandler(ConnectionHandler connection, String sql) {
			this.connection = connection;
			this.sql = sql;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return objectMethod(proxy, method, args, sql);
			}
			String name = method.getName();
			if (name.equals("registerOutParameter") && args[0] instanceof Integer) {
				outParameters.put((Integer) args[0], new Object[] { method, args });
				return null;
			}
			if (isIndexedSetter(method, args)) {
				setters.put((Integer) args[0], new Object[] { method, args });
				return null;
			}
			switch (name) {
			case "addBatch":
				batch.add(new TreeMap<>(setters));
				return null;
			case "clearParameters":
				setters.clear();
				return null;
			case "execute":
			case "executeQuery":
			case "executeUpdate":
			case "executeBatch":
				return execute(name);
			case "getConnection":
				return connection.proxy;
			case "wasNull":
				return delegate instanceof CallableStatement && outValues.isEmpty() ? ((CallableStatement) delegate).wasNull() : lastWasNull;
			case "close":
				if (delegate != null) {
					delegate.close();
				}
				return null;
			// Before execute there is no delegate, so close does nothing and isClosed stays false
			// even after close, whereas a JDBC statement reports true once closed.
			case "isClosed":
				return delegate != null && delegate.isClosed();
			default:
				if (name.startsWith("get") && args != null && args.length >= 1 && args[0] instanceof Integer && !outValues.isEmpty()) {
					return outValue((Integer) args[0], method.getReturnType());
				}
				if (delegate == null) {
					throw new SQLException("Call not executed yet: " + name);
				}
				if (name.equals("getResultSet")) {
					return connection.resultSet(delegate.getResultSet(), null);
				}
				return call(delegate, method, args);
			}
		}

		private Object execute(String how) throws Throwable {
			List<Integer> outOrder = new ArrayList<>();
			OracleSql query = outParameters.isEmpty() ? null : OracleSql.callAsQuery(sql, outParameters.keySet(), outOrder);
			if (query != null) {
				PreparedStatement ps = connection.raw.prepareStatement(query.sql);
				delegate = ps;
				for (Object[] setter : setters.values()) {
					setParameter(ps, (Method) setter[0], (Object[]) setter[1], query.parameterOrder);
				}
				ResultSet rs;
				try {
					rs = ps.executeQuery();
				} catch (SQLException e) {
					throw oracleError(e);
				}
				rs.next();
				Object value = rs.getObject(1);
				if (outOrder.size() == 1) {
					outValues.put(outOrder.get(0), value);
				} else {
					Object[] values = value == null ? new Object[outOrder.size()] : (Object[]) ((java.sql.Array) value).getArray();
					for (int i = 0; i < outOrder.size(); i++) {
						outValues.put(outOrder.get(i), values[i]);
					}
				}
				switch (how) {
				case "executeQuery":
					return connection.resultSet(rs, null);
				case "executeUpdate":
					return 0;
				// With OUT parameters registered, executeBatch ignores the rows queued by
				// addBatch: it runs the function once with the current setters and reports a
				// single count of 0, whereas under JDBC a batched call with OUT parameters fails
				// with a BatchUpdateException.
				case "executeBatch":
					return new int[] { 0 };
				default:
					return false;
				}
			}
			CallableStatement cs;
			try {
				cs = connection.raw.prepareCall(OracleSql.rewrite(sql, connection.noArgFunctions, connection.renamedFunctions, connection.raw).sql);
			} catch (SQLException e) {
				throw oracleError(e);
			}
			delegate = cs;
			for (Object[] out : outParameters.values()) {
				call(cs, (Method) out[0], (Object[]) out[1]);
			}
			if (how.equals("executeBatch")) {
				for (Map<Integer, Object[]> row : batch) {
					for (Object[] setter : row.values()) {
						call(cs, (Method) setter[0], (Object[]) setter[1]);
					}
					cs.addBatch();
				}
				batch.clear();
			} else {
				for (Object[] setter : setters.values()) {
					call(cs, (Method) setter[0], (Object[]) setter[1]);
				}
			}
			Object result = call(cs, CallableStatement.class.getMethod(how), null);
			return how.equals("executeQuery") ? connection.resultSet((ResultSet) result, null) : result;
		}

		private Object outValue(int index, Class<?> type) {
			Object v = outValues.get(index);
			lastWasNull = v == null;
			if (type == String.class) {
				return v == null ? null : v.toString();
			}
			if (v == null) {
				if (type == boolean.class) {
					return false;
				}
				return type.isPrimitive() ? (Object) 0 : null;
			}
			if (v instanceof String && type != boolean.class && (type.isPrimitive() || Number.class.isAssignableFrom(type))) {
				// a number the function answered as text (one array holds all the OUT values)
				v = new BigDecimal((String) v);
			}
			if (v instanceof Number) {
				Number n = (Number) v;
				if (type == int.class || type == Integer.class) {
					return n.intValue();
				}
				if (type == long.class || type == Long.class) {
					return n.longValue();
				}
				if (type == double.class || type == Double.class) {
					return n.doubleValue();
				}
				if (type == float.class || type == Float.class) {
					return n.floatValue();
				}
				if (type == short.class || type == Short.class) {
					return n.shortValue();
				}
				if (type == BigDecimal.class) {
					return new BigDecimal(n.toString());
				}
			}
			// Only String and the numeric types above are converted; a number read through
			// getBoolean or getByte comes back as the stored object, which the proxy cannot return
			// as that primitive type and fails with a ClassCastException, where the JDBC getters
			// convert it.
			return v;
		}
	}

	// ---- result sets

	static final class ResultSetHandler implements InvocationHandler {
		private final ConnectionHandler connection;
		private final ResultSet rs;
		private final String rowTable;
		private final Map<Integer, Object> pending = new LinkedHashMap<>();
		private ResultSetMetaData metaData;
		private boolean[] intervalColumns;
		private boolean[] binaryColumns;

		ResultSetHandler(ConnectionHandler connection, ResultSet rs, String rowTable) {
			this.connection = connection;
			this.rs = rs;
			this.rowTable = rowTable;
		}

		private ResultSetMetaData metaData() throws SQLException {
			if (metaData == null) {
				metaData = rs.getMetaData();
			}
			return metaData;
		}

		/** The number of columns the query asked for (without the hidden row id). */
		private int columnCount() throws SQLException {
			return metaData().getColumnCount() - (rowTable != null ? 1 : 0);
		}

		private int index(Object column) throws SQLException {
			return column instanceof Integer ? (Integer) column : rs.findColumn((String) column);
		}

		private LobRow lobRow(int column) throws SQLException {
			if (rowTable == null) {
				return null;
			}
			return new LobRow(connection.raw, rowTable, metaData().getColumnName(column), rs.getObject(columnCount() + 1));
		}

		private boolean isInterval(int column) throws SQLException {
			if (intervalColumns == null) {
				intervalColumns = new boolean[metaData().getColumnCount() + 1];
				for (int i = 1; i < intervalColumns.length; i++) {
					intervalColumns[i] = String.valueOf(metaData().getColumnTypeName(i)).startsWith("INTERVAL");
				}
			}
			return column > 0 && column < intervalColumns.length && intervalColumns[column];
		}

		private boolean isBinary(int column) throws SQLException {
			if (binaryColumns == null) {
				binaryColumns = new boolean[metaData().getColumnCount() + 1];
				for (int i = 1; i < binaryColumns.length; i++) {
					String type = String.valueOf(metaData().getColumnTypeName(i));
					binaryColumns[i] = type.equals("BINARY") || type.equals("BINARY VARYING");
				}
			}
			return column > 0 && column < binaryColumns.length && binaryColumns[column];
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				return objectMethod(proxy, method, args, rs);
			}
			String name = method.getName();
			// For a statement from prepareStatement, which opens H2's result set read-only, only
			// update calls and updateRow are handled; insertRow, deleteRow and moveToInsertRow
			// reach that read-only result set and fail, where an Oracle updatable result set
			// supports them.
			if (name.startsWith("update") && !name.equals("updateRow") && args != null && args.length >= 1) {
				pending.put(index(args[0]), args.length >= 2 ? lobValue(args[1]) : null);
				return null;
			}
			switch (name) {
			case "getClob":
			case "getNClob": {
				int column = index(args[0]);
				Clob clob = rs.getClob(column);
				return clob == null ? null : new LocatorClob(clob.getSubString(1, (int) clob.length()), lobRow(column));
			}
			case "getBlob": {
				int column = index(args[0]);
				Blob blob = rs.getBlob(column);
				return blob == null ? null : new LocatorBlob(blob.getBytes(1, (int) blob.length()), lobRow(column));
			}
			case "updateRow":
				updateRow();
				return null;
			case "cancelRowUpdates":
				pending.clear();
				return null;
			case "getMetaData":
				return rowTable == null ? metaData() : hiddenRowIdMetaData();
			case "getString":
				if (args.length == 1 && isBinary(index(args[0]))) {
					// a RAW value (SYS_GUID()) reads as hex text
					byte[] raw = rs.getBytes(index(args[0]));
					if (raw == null) {
						return null;
					}
					StringBuilder hex = new StringBuilder();
					for (byte b : raw) {
						hex.append(String.format("%02X", b));
					}
					return hex.toString();
				}
				if (args.length == 1 && !isInterval(index(args[0])) && rs.getObject(index(args[0])) instanceof BigDecimal) {
					// a NUMBER reads as Oracle writes it: plain decimal text
					return ((BigDecimal) rs.getObject(index(args[0]))).stripTrailingZeros().toPlainString();
				}
				// fall through
			case "getObject":
			case "getBigDecimal":
			case "getInt":
			case "getLong":
			case "getShort":
				if (args != null && args.length == 1 && isInterval(index(args[0]))) {
					BigDecimal days = rs.getBigDecimal(index(args[0]));
					if (days == null) {
						return method.getReturnType().isPrimitive() ? (Object) 0 : null;
					}
					switch (name) {
					case "getString":
						return days.toPlainString();
					case "getInt":
						return days.intValue();
					case "getLong":
						return days.longValue();
					case "getShort":
						return days.shortValue();
					default:
						return days;
					}
				}
				return call(rs, method, args);
			default:
				return call(rs, method, args);
			}
		}

		private void updateRow() throws SQLException {
			if (pending.isEmpty()) {
				return;
			}
			if (rowTable == null) {
				throw new SQLException("ORA-17076: Invalid operation for read only resultset", "99999", 17076);
			}
			StringBuilder set = new StringBuilder();
			for (Integer column : pending.keySet()) {
				set.append(set.length() == 0 ? "" : ", ").append(metaData().getColumnName(column)).append(" = ?");
			}
			try (PreparedStatement ps = connection.raw.prepareStatement("UPDATE " + rowTable + " SET " + set + " WHERE _ROWID_ = ?")) {
				int i = 1;
				for (Object value : pending.values()) {
					ps.setObject(i++, value);
				}
				ps.setObject(i, rs.getObject(columnCount() + 1));
				ps.executeUpdate();
			}
			pending.clear();
		}

		private ResultSetMetaData hiddenRowIdMetaData() throws SQLException {
			final ResultSetMetaData md = metaData();
			return (ResultSetMetaData) Proxy.newProxyInstance(OracleBehaviour.class.getClassLoader(), new Class<?>[] { ResultSetMetaData.class },
					(p, m, a) -> {
						if (m.getDeclaringClass() == Object.class) {
							return objectMethod(p, m, a, md);
						}
						return m.getName().equals("getColumnCount") ? columnCount() : call(md, m, a);
					});
		}
	}

	/** The value of an update* call as a column value (streams and LOBs read to their content). */
	static Object lobValue(Object value) throws SQLException {
		try {
			if (value instanceof LocatorClob) {
				return value.toString();
			}
			if (value instanceof LocatorBlob) {
				return ((LocatorBlob) value).bytes();
			}
			if (value instanceof Clob) {
				Clob c = (Clob) value;
				return c.getSubString(1, (int) c.length());
			}
			if (value instanceof Blob) {
				Blob b = (Blob) value;
				return b.getBytes(1, (int) b.length());
			}
			// The length argument of updateCharacterStream or updateBinaryStream never reaches
			// this method, so the whole stream is read, where JDBC reads only that many characters
			// or bytes.
			if (value instanceof Reader) {
				StringWriter w = new StringWriter();
				char[] buf = new char[8192];
				for (int n; (n = ((Reader) value).read(buf)) > 0;) {
					w.write(buf, 0, n);
				}
				return w.toString();
			}
			if (value instanceof InputStream) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = ((InputStream) value).read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
			return value;
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}
}
