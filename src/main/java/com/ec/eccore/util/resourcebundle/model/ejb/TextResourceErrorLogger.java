/*
 * Records problems with language strings, always at debug level. When the system property
 * com.ec.frwm.i18n.logging is yes or true in any case, they are also stored as rows in T_TEMPTEXT.
 * Each kind of problem uses a fixed ID, and the private log method skips text already stored under
 * that ID. Otherwise it appends the text with the next line number for that ID and commits.
 * Database failures only go to the log and never reach the caller.
 */
package com.ec.eccore.util.resourcebundle.model.ejb;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * Diese Klasse stellt ggf. Funktionalitaet zum Protokollieren von Probleme auf.
 */
public class TextResourceErrorLogger
{
    private static final Logger log = Logger.getLogger(TextResourceErrorLogger.class);

    /** Wird geloggt in DB? */
    private final boolean m_LogToDb = propVal != null
            && (propVal.equalsIgnoreCase("yes") || propVal.equalsIgnoreCase("true"));

    private static final String propVal = System.getProperty("com.ec.frwm.i18n.logging");

    /**
     * Diese Methode gibt zurueck, ob im DB protokoliert werden soll.
     */
    public boolean getLogToDb()
    {
        return this.m_LogToDb;
    }

    /**
     * Diese Methode protokolliert eine fehlende sprache string.
     */
    public void logMissingString(String txt)
    {
        if (log.isDebugEnabled())
            log.debug("Missing language string: " + txt);
        if (this.getLogToDb())
            this.log("MISSING_LANGUAGE_STRING", txt);
    }

    /**
     * Diese Methode protokolliert eine fehlerhafte sprache string.
     */
    public void logError(String msg)
    {
        if (log.isDebugEnabled())
            log.debug("Language string error: " + msg);
        if (this.getLogToDb())
        {
            this.log("LANGUAGE_STRING_ERROR", msg);
        }
    }

    private void log(String id, String txt)
    {
        String table = "T_TEMPTEXT";
        String txtCol = "TEXT";
        String lnCol = "LINE_NUMBER";

        // handle newlines
        txt = this.encode(txt);

        if (log.isDebugEnabled())
            log.debug("Logging language error to db");

        Connection c = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            // One connection serves all three statements. Each statement and result set is closed
            // before the next is prepared, so the finally block handles only what is still open.
            c = ConnectionFactory.getConnection();

            // Get current status of id including text matching. Based on this
            // we will decide whether we write the text or not.
            pstmt = c.prepareStatement("SELECT COUNT(*) AS NUM FROM " + table + " WHERE ID=? AND "
                    + txtCol + "=?");
            pstmt.setString(1, id);
            pstmt.setString(2, txt);
            rs = pstmt.executeQuery();
            rs.next();
            // Text is compared in the same encoded form that gets inserted, so each message is
            // stored once per ID.
            int cnt = rs.getInt("NUM");
            ConnectionFactory.cleanUp(pstmt, rs);
            pstmt = null;
            rs = null;

            if (cnt == 0)
            {
                // Get next line number
                pstmt = c.prepareStatement("SELECT NVL(MAX(" + lnCol + "),0)+1 AS NEXT_LN FROM "
                        + table + " WHERE ID=?");
                pstmt.setString(1, id);
                rs = pstmt.executeQuery();
                rs.next();
                int nextln = rs.getInt("NEXT_LN");
                ConnectionFactory.cleanUp(pstmt, rs);
                pstmt = null;
                rs = null;

                if (log.isDebugEnabled())
                    log.debug("Next line num: " + nextln);

                // Insert new property
                pstmt = c.prepareStatement("INSERT INTO " + table + "(ID," + lnCol + "," + txtCol
                        + ") VALUES(?,?,?)");
                pstmt.setString(1, id);
                pstmt.setInt(2, nextln);
                pstmt.setString(3, txt);
                int num = pstmt.executeUpdate();
                // The insert is committed here; the path that only counts an existing row commits
                // nothing.
                c.commit();

                if (log.isDebugEnabled())
                    log.debug("Num affected: " + num);

            } else
                log.debug("Error already logged.");
        } catch (SQLException | NamingException e)
        {
            log.error("Failed to log language error", e);
        } finally
        {
            // Closes whatever is still open, including the connection, on both success and
            // failure.
            ConnectionFactory.cleanUp(c, pstmt, rs);
        }

        if (log.isDebugEnabled())
            log.debug("Done logging language error to db");
    }

    /**
     * Diese Methode kodiert den eingegebenen String.
     */
    private String encode(String txt)
    {
        // Replaces newline, carriage return and tab with a backslash followed by n, r or t. So
        // "a", newline, "b" becomes four characters, and ten spare slots are reserved for this
        // growth. A null text throws NullPointerException.
        StringBuilder sb = new StringBuilder(txt.length() + 10);

        for (int i = 0; i < txt.length(); i++)
        {
            char c = txt.charAt(i);

            if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\t')
                sb.append("\\t");
            else
                sb.append(c);
        }

        return sb.toString();
    }
}
