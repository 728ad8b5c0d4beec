package com.ec;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * The tests' SQL on the server stand-in's data source (ConnectionFactory.JNDI_ECDS, looked up while the server is
 * started): one statement per call on a connection of its own, the values bound in turn.
 */
public final class TestDatabase {

    private TestDatabase() {
    }

    /** Runs an insert, update, delete or DDL statement; its update count. */
    public static int update(String sql, Object... values) throws Exception {
        // Each call opens and closes its own connection, so statements share no transaction here.
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, values)) {
            return ps.executeUpdate();
        }
    }

    /** The first column of the query's first row as a string, or null without a row. */
    public static String query(String sql, Object... values) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
            // Also null when the first row's value is SQL NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** The first column of the query's first row as its JDBC object, or null without a row. */
    public static Object value(String sql, Object... values) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** The first column of the query's first row as an int (a count), or -1 without a row. */
    public static int count(String sql, Object... values) throws Exception {
        try (Connection c = connection(); PreparedStatement ps = prepare(c, sql, values); ResultSet rs = ps.executeQuery()) {
            // A SQL NULL reads as 0, so only -1 means there was no row.
            return rs.next() ? rs.getInt(1) : -1;
        }
    }

    private static Connection connection() throws Exception {
        // Works only while the server is started, since the data source is looked up through JNDI.
        return ((DataSource) InitialContext.doLookup(ConnectionFactory.JNDI_ECDS)).getConnection();
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... values) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        // JDBC parameters count from 1: values[0] binds the first "?".
        for (int i = 0; i < values.length; i++) {
            ps.setObject(i + 1, values[i]);
        }
        return ps;
    }
}
