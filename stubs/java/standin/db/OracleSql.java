package standin.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Oracle database (Oracle SQL on H2): turns the Oracle SQL forms that H2 in Oracle
 * mode does not run into H2 SQL, keyed on the shape of the statement, not on particular statements:
 * <ul>
 * <li>OFFSET as a column name (a keyword in H2) is quoted;</li>
 * <li>a PL/SQL function without arguments called without parentheses ({@code pkg.fn} becomes
 * {@code pkg.fn()});</li>
 * <li>NUMBER arithmetic: an integer literal divided by something divides as a decimal, as in
 * Oracle ({@code 1/86400} is a second, not 0);</li>
 * <li>outer joins written with {@code (+)} in the WHERE clause of the top-level query become
 * LEFT JOINs;</li>
 * <li>a hierarchical query ({@code CONNECT BY [PRIOR] ... START WITH ...}, {@code LEVEL}) over one
 * table or view becomes a recursive WITH query.</li>
 * </ul>
 * Bind parameters keep their values: when parts of the statement move, {@link #parameterOrder}
 * tells which original parameter each new one is.
 */
final class OracleSql {

	/** The statement to run on H2. */
	final String sql;
	/** parameterOrder[i] is the original index of the parameter at new index i+1; null: unchanged. */
	final int[] parameterOrder;
	/** Whether the statement ends in FOR UPDATE (a query that locks its rows). */
	final boolean forUpdate;

	private static final char PARAM_START = '\uE001';
	private static final char PARAM_END = '\uE002';
	private static final char LITERAL_START = '\uE003';
	private static final char LITERAL_END = '\uE004';

	private static final Pattern INT_DIVIDEND = Pattern.compile("(?<![\\w.\\uE001])(\\d+)(\\s*/)(?![*/])");
	/** OFFSET as a column name (H2 reads it as the OFFSET clause); not OFFSET n / OFFSET ? ROWS. */
	private static final Pattern OFFSET_COLUMN = Pattern.compile("(?i)(?<![\\w.$#])offset(?![\\w$#])(?!\\s*(?:\\d|\\uE001|\\())");
	private static final Pattern OUTER_MARK = Pattern.compile("\\(\\s*\\+\\s*\\)");
	private static final Pattern OUTER_COLUMN = Pattern.compile("(\\w+)\\s*\\.\\s*\"?\\w+\"?\\s*\\(\\s*\\+\\s*\\)");
	private static final Pattern CONNECT_BY = Pattern.compile("(?i)\\bconnect\\s+by\\b");
	private static final Pattern FOR_UPDATE = Pattern.compile("(?is).*\\bfor\\s+update\\b[\\w\\s,.\"]*$");

	private OracleSql(String sql, int[] parameterOrder, boolean forUpdate) {
		this.sql = sql;
		this.parameterOrder = parameterOrder;
		this.forUpdate = forUpdate;
	}

	/**
	 * @param noArgFunctions upper-case names (schema.function) of the functions that take no
	 *            arguments
	 * @param renamedFunctions Oracle name to H2 name (schema.function, upper case) of the functions
	 *            that H2 knows by another name
	 */
	static OracleSql rewrite(String sql, Set<String> noArgFunctions, Map<String, String> renamedFunctions, Connection conn)
			throws SQLException {
		if (sql == null) {
			return new OracleSql(null, null, false);
		}
		List<String> literals = new ArrayList<>();
		String s = mask(sql, literals);
		String before = s;

		for (String fn : noArgFunctions) {
			if (s.toUpperCase().contains(fn)) {
				s = Pattern.compile("(?i)(?<![\\w.])(" + Pattern.quote(fn) + ")(?!\\s*\\()(?![\\w.])").matcher(s).replaceAll("$1()");
			}
		}
		for (Map.Entry<String, String> fn : renamedFunctions.entrySet()) {
			s = Pattern.compile("(?i)(?<![\\w.$#])" + Pattern.quote(fn.getKey()) + "(?=\\s*\\()").matcher(s).replaceAll(fn.getValue());
		}
		s = INT_DIVIDEND.matcher(s).replaceAll("$1.0$2");
		s = OFFSET_COLUMN.matcher(s).replaceAll("\"OFFSET\"");
		if (OUTER_MARK.matcher(s).find()) {
			s = outerJoins(s);
		}
		if (CONNECT_BY.matcher(s).find()) {
			s = connectBy(s, conn);
		}
		boolean forUpdate = FOR_UPDATE.matcher(s).matches();
		if (s.equals(before)) {
			return new OracleSql(sql, null, forUpdate);
		}
		return unmask(s, literals, forUpdate, false);
	}

	/**
	 * A query on one table or view with the row id of each row as the last column, so that its
	 * rows can be written back; null when the query is not on one table.
	 */
	static String withRowId(String sql) {
		List<String> literals = new ArrayList<>();
		String s = mask(sql, literals);
		int select = indexOfTopLevel(s, "select", 0);
		int from = indexOfTopLevel(s, "from", 0);
		if (select < 0 || from < 0) {
			return null;
		}
		int end = firstTopLevel(s, from + 4, "where", "order\\s+by", "group\\s+by", "for\\s+update", "union");
		String[] table = fromItem(s.substring(from + 4, end < 0 ? s.length() : end));
		if (table == null) {
			return null;
		}
		String qualifier = table[1] != null ? table[1] : table[0];
		s = s.substring(0, from) + ", " + qualifier + "._ROWID_ " + s.substring(from);
		return unmask(s, literals, true, false).sql;
	}

	/** The table of a query on one table (for writes by row id). */
	static String singleTable(String sql) {
		List<String> literals = new ArrayList<>();
		String s = mask(sql, literals);
		int from = indexOfTopLevel(s, "from", 0);
		if (from < 0) {
			return null;
		}
		int end = firstTopLevel(s, from + 4, "where", "order\\s+by", "group\\s+by", "for\\s+update", "union");
		String[] table = fromItem(s.substring(from + 4, end < 0 ? s.length() : end));
		return table == null ? null : table[0];
	}

	/**
	 * A procedure call {@code {call name(args)}} (or an anonymous block of that one call,
	 * {@code begin name(args); end;}) whose OUT parameters are the given indexes, as a
	 * query of the function of the same name with NULL in the OUT places
	 * ({@code SELECT name(args) FROM DUAL}); the OUT indexes in argument order go to outOrder.
	 * Null for any other statement.
	 */
	static OracleSql callAsQuery(String sql, Set<Integer> outParameters, List<Integer> outOrder) {
		List<String> literals = new ArrayList<>();
		String s = mask(sql, literals).replaceFirst("(?is)^\\s*begin\\s+([^;]*);\\s*end\\s*;\\s*$", "call $1");
		Matcher m = Pattern.compile("(?is)^\\s*\\{?\\s*call\\s+([\\w.$#]+)\\s*(?:\\((.*)\\))?\\s*\\}?\\s*;?\\s*$").matcher(s);
		if (!m.matches()) {
			return null;
		}
		List<String> args = new ArrayList<>();
		if (m.group(2) != null && !m.group(2).trim().isEmpty()) {
			for (String arg : splitTopLevel(m.group(2), ",")) {
				Matcher p = Pattern.compile("^\\s*" + PARAM_START + "(\\d+)" + PARAM_END + "\\s*$").matcher(arg);
				if (p.matches() && outParameters.contains(Integer.parseInt(p.group(1)))) {
					outOrder.add(Integer.parseInt(p.group(1)));
					args.add("NULL");
				} else {
					args.add(arg.trim());
				}
			}
		}
		return unmask("SELECT " + m.group(1) + "(" + String.join(", ", args) + ") FROM DUAL", literals, false, true);
	}

	// ---- outer joins

	private static String outerJoins(String s) {
		int from = indexOfTopLevel(s, "from", 0);
		int where = from < 0 ? -1 : indexOfTopLevel(s, "where", from);
		if (where < 0) {
			return s;
		}
		int end = firstTopLevel(s, where + 5, "group\\s+by", "order\\s+by", "having", "union", "minus", "intersect",
				"connect\\s+by", "start\\s+with", "for\\s+update");
		if (end < 0) {
			end = s.length();
		}
		Map<String, String> items = new LinkedHashMap<>();
		for (String item : splitTopLevel(s.substring(from + 4, where), ",")) {
			String[] t = fromItem(item);
			if (t == null) {
				return s;
			}
			items.put((t[1] != null ? t[1] : t[0]).toUpperCase(), item.trim());
		}
		Map<String, List<String>> on = new LinkedHashMap<>();
		List<String> rest = new ArrayList<>();
		for (String cond : splitConditions(s.substring(where + 5, end))) {
			Matcher m = OUTER_COLUMN.matcher(cond);
			if (m.find()) {
				String alias = m.group(1).toUpperCase();
				if (!items.containsKey(alias)) {
					return s;
				}
				on.computeIfAbsent(alias, k -> new ArrayList<>()).add(OUTER_MARK.matcher(cond).replaceAll("").trim());
			} else if (OUTER_MARK.matcher(cond).find()) {
				return s;
			} else {
				rest.add(cond.trim());
			}
		}
		StringBuilder joined = new StringBuilder();
		for (Map.Entry<String, String> item : items.entrySet()) {
			if (!on.containsKey(item.getKey())) {
				joined.append(joined.length() == 0 ? "" : " CROSS JOIN ").append(item.getValue());
			}
		}
		for (Map.Entry<String, List<String>> o : on.entrySet()) {
			joined.append(" LEFT JOIN ").append(items.get(o.getKey())).append(" ON ").append(String.join(" AND ", o.getValue()));
		}
		return s.substring(0, from) + "from " + joined + (rest.isEmpty() ? "" : " where " + String.join(" and ", rest)) + " "
				+ s.substring(end);
	}

	// ---- hierarchical queries

	private static String connectBy(String s, Connection conn) throws SQLException {
		int select = indexOfTopLevel(s, "select", 0);
		int from = indexOfTopLevel(s, "from", 0);
		int connect = indexOfTopLevel(s, "connect\\s+by", 0);
		int start = indexOfTopLevel(s, "start\\s+with", 0);
		if (select < 0 || from < 0 || connect < 0 || start < 0) {
			return s;
		}
		int where = indexOfTopLevel(s, "where", from);
		int order = firstTopLevel(s, from, "order\\s+by");
		int fromEnd = firstOf(where, connect, start, order, s.length());
		String[] table = fromItem(s.substring(from + 4, fromEnd));
		if (table == null) {
			return s;
		}
		String alias = table[1] != null ? table[1] : table[0];
		String whereText = where >= 0 && where < connect && where < start ? s.substring(where + 5, firstOf(connect, start, order, s.length())) : null;
		String connectText = s.substring(matchEnd(s, "connect\\s+by", connect), connect < start ? start : firstOf(order, s.length()));
		String startText = s.substring(matchEnd(s, "start\\s+with", start), start < connect ? connect : firstOf(order, s.length()));
		String tail = order >= 0 ? s.substring(order) : "";
		// NOCYCLE is dropped, so rows that loop back to an ancestor are not cut off here as Oracle
		// does with NOCYCLE; such data keeps recursing.
		connectText = connectText.replaceFirst("(?i)^\\s*nocycle\\b", "");
		// The columns of the recursive part's rows, with their types (H2 does not type them there).
		List<String> columns = new ArrayList<>();
		Map<String, String> types = new LinkedHashMap<>();
		try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + table[0] + " WHERE 1 = 0")) {
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				columns.add(md.getColumnLabel(i));
				types.put(md.getColumnLabel(i).toUpperCase(), sqlType(md, i));
			}
		}
		columns.add("level");
		Matcher prior = Pattern.compile("(?i)\\bprior\\s+(?:" + Pattern.quote(alias) + "\\s*\\.\\s*)?(\\w+)").matcher(connectText);
		StringBuffer connectRows = new StringBuffer();
		while (prior.find()) {
			String type = types.get(prior.group(1).toUpperCase());
			prior.appendReplacement(connectRows, type == null ? "cb_h." + prior.group(1) : "CAST(cb_h." + prior.group(1) + " AS " + type + ")");
		}
		prior.appendTail(connectRows);
		connectText = connectRows.toString();
		String tableRef = table[0] + " " + alias;
		// The rows come out without Oracle's depth-first hierarchy order; only an ORDER BY in the
		// tail sets their order.
		return "WITH RECURSIVE cb_h (" + String.join(", ", columns) + ") AS (SELECT " + alias + ".*, 1 FROM " + tableRef + " WHERE " + startText
				+ " UNION ALL SELECT " + alias + ".*, cb_h.level + 1 FROM " + tableRef + ", cb_h WHERE " + connectText + ") "
				+ s.substring(select, from) + "FROM cb_h " + alias + (whereText != null ? " WHERE " + whereText : " ") + tail;
	}

	private static String sqlType(ResultSetMetaData md, int column) throws SQLException {
		String name = md.getColumnTypeName(column);
		switch (name) {
		case "CHARACTER VARYING":
			return "VARCHAR(" + md.getPrecision(column) + ")";
		case "TIMESTAMP":
			return "TIMESTAMP(" + md.getScale(column) + ")";
		case "NUMERIC":
			return "NUMERIC(" + md.getPrecision(column) + ", " + md.getScale(column) + ")";
		default:
			return name;
		}
	}

	// ---- helpers on masked text (literals and parameters replaced by markers)

	private static String mask(String sql, List<String> literals) {
		StringBuilder out = new StringBuilder(sql.length());
		int param = 0;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int j = i + 1;
				while (j < sql.length()) {
					if (sql.charAt(j) == c) {
						if (j + 1 < sql.length() && sql.charAt(j + 1) == c) {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				literals.add(sql.substring(i, Math.min(j + 1, sql.length())));
				out.append(LITERAL_START).append(literals.size() - 1).append(LITERAL_END);
				i = j;
			} else if (c == '-' && i + 1 < sql.length() && sql.charAt(i + 1) == '-') {
				int j = sql.indexOf('\n', i);
				j = j < 0 ? sql.length() : j;
				literals.add(sql.substring(i, j));
				out.append(LITERAL_START).append(literals.size() - 1).append(LITERAL_END);
				i = j - 1;
			} else if (c == '?') {
				out.append(PARAM_START).append(++param).append(PARAM_END);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private static String restoreLiterals(String s, List<String> literals) {
		Matcher m = Pattern.compile(LITERAL_START + "(\\d+)" + LITERAL_END).matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, Matcher.quoteReplacement(literals.get(Integer.parseInt(m.group(1)))));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static OracleSql unmask(String s, List<String> literals, boolean forUpdate, boolean keepOrder) {
		Matcher m = Pattern.compile(PARAM_START + "(\\d+)" + PARAM_END).matcher(s);
		StringBuffer out = new StringBuffer();
		List<Integer> order = new ArrayList<>();
		boolean identity = true;
		while (m.find()) {
			int original = Integer.parseInt(m.group(1));
			order.add(original);
			identity &= original == order.size();
			m.appendReplacement(out, "?");
		}
		m.appendTail(out);
		int[] parameterOrder = null;
		if (!identity || keepOrder) {
			parameterOrder = new int[order.size()];
			for (int i = 0; i < parameterOrder.length; i++) {
				parameterOrder[i] = order.get(i);
			}
		}
		return new OracleSql(restoreLiterals(out.toString(), literals), parameterOrder, forUpdate);
	}

	/** Index of a keyword at parenthesis depth 0, from the given index; -1 when absent. */
	private static int indexOfTopLevel(String s, String keywordRegex, int fromIndex) {
		Matcher m = Pattern.compile("(?i)(?<![\\w.$#])" + keywordRegex + "(?![\\w$#])").matcher(s);
		int searchFrom = Math.max(fromIndex, 0);
		while (m.find(searchFrom)) {
			if (depth(s, m.start()) == 0) {
				return m.start();
			}
			searchFrom = m.start() + 1;
		}
		return -1;
	}

	private static int matchEnd(String s, String keywordRegex, int at) {
		Matcher m = Pattern.compile("(?i)" + keywordRegex).matcher(s);
		m.find(at);
		return m.end();
	}

	private static int firstTopLevel(String s, int fromIndex, String... keywordRegexes) {
		int best = -1;
		for (String k : keywordRegexes) {
			int i = indexOfTopLevel(s, k, fromIndex);
			if (i >= 0 && (best < 0 || i < best)) {
				best = i;
			}
		}
		return best;
	}

	private static int firstOf(int... indexes) {
		int best = Integer.MAX_VALUE;
		for (int i : indexes) {
			if (i >= 0 && i < best) {
				best = i;
			}
		}
		return best;
	}

	private static int depth(String s, int end) {
		int d = 0;
		for (int i = 0; i < end; i++) {
			char c = s.charAt(i);
			if (c == '(') {
				d++;
			} else if (c == ')') {
				d--;
			}
		}
		return d;
	}

	private static List<String> splitTopLevel(String s, String separator) {
		List<String> out = new ArrayList<>();
		int d = 0;
		int last = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '(') {
				d++;
			} else if (c == ')') {
				d--;
			} else if (d == 0 && s.startsWith(separator, i)) {
				out.add(s.substring(last, i));
				last = i + separator.length();
			}
		}
		out.add(s.substring(last));
		return out;
	}

	/** Splits a condition at its top-level ANDs, keeping BETWEEN x AND y together. */
	private static List<String> splitConditions(String s) {
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile("(?i)(?<![\\w$#])(and|between)(?![\\w$#])").matcher(s);
		int last = 0;
		boolean inBetween = false;
		while (m.find()) {
			if (depth(s, m.start()) != 0) {
				continue;
			}
			if (m.group(1).equalsIgnoreCase("between")) {
				inBetween = true;
			} else if (inBetween) {
				inBetween = false;
			} else {
				out.add(s.substring(last, m.start()));
				last = m.end();
			}
		}
		out.add(s.substring(last));
		return out;
	}

	/** [table, alias or null] of a plain FROM item; null for joins, subqueries and lists. */
	private static String[] fromItem(String item) {
		Matcher m = Pattern.compile("(?i)^\\s*([\\w$#]+(?:\\.[\\w$#]+)?)(?:\\s+(?:as\\s+)?([\\w$#]+))?\\s*$").matcher(item);
		if (!m.matches()) {
			return null;
		}
		String alias = m.group(2);
		if (alias != null && alias.matches("(?i)where|join|inner|left|right|full|cross|on|order|group|for|connect|start")) {
			return null;
		}
		return new String[] { m.group(1), alias };
	}
}
