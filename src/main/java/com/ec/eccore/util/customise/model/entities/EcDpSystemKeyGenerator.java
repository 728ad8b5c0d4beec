/*
 * Hibernate identifier generator that gets each new key from the database. configure must run
 * first to keep the tableName parameter. generate then calls EcDp_System_key.assignNextNumber with
 * that name through an Oracle-style select from DUAL, on the session's own connection. It returns
 * the first column of the first row as a Long.
 */
package com.ec.eccore.util.customise.model.entities;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.type.Type;

public class EcDpSystemKeyGenerator implements IdentifierGenerator, Configurable {

    /**
     * Stays null until configure runs, and stays null if the tableName parameter is absent.
     */
    private String tableName = null;

    @Override
    public void configure(Type type, Properties params, Dialect d) throws MappingException {
        tableName = params.getProperty("tableName");
    }

    @Override
    public Serializable generate(SessionImplementor session, Object object) throws HibernateException {
        // The connection belongs to the session, so only the statement and result set are closed
        // here.
        Connection conn = session.connection();
        try (PreparedStatement ps = conn
                .prepareStatement("select EcDp_System_key.assignNextNumber(?) from dual");) {
            ps.setString(1, tableName);
            Long nextKey = null;
            try (ResultSet rs = ps.executeQuery();) {
                // With no row the method returns null; a SQL NULL in the row comes back from
                // getLong as 0.
                if (rs.next()) {
                    long id = rs.getLong(1);
                    nextKey = id;
                }
                return nextKey;
            }
        } catch (SQLException e) {
            // Wraps the SQL error in a HibernateException with the table name and keeps it as the
            // cause.
            throw new HibernateException("Unable to get EcDp_System_key.assignNextNumber('" + tableName + "'): "
                    + e.toString(), e);
        }
    }
}
