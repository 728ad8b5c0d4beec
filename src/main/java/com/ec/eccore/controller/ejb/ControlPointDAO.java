/*
 * Looks up the control points, extra actions linked to run BEFORE or AFTER a component URL or a
 * named business action, that are in effect on a request date. Each public getter first refreshes
 * a shared static list of the URLs or business action names that have any active link. A request
 * for anything not on that list returns an empty list without a further query. Matching rows
 * become ControlPointActionItems, and each row triggers a second query for its parameter map on
 * the same connection. The caller owns the connection; only statements and result sets are closed
 * here.
 */
package com.ec.eccore.controller.ejb;

import com.ec.eccore.util.CacheMgr;
import com.ec.eccore.util.sql.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * ControlPoint Data Access Object
 */
public class ControlPointDAO {

    private static Logger log = Logger.getLogger(ControlPointDAO.class);

    /**
     * Cache lifetime in milliseconds: 3,200,000 ms is about 53 minutes, and a cached list older
     * than that is reloaded from the database on the next lookup.
     */
    private static final int REFRESH_RATE = 3200000; // ~1 hour

    /**
     * Shared map, registered with CacheMgr under the given name, that holds the two lookup lists
     * under the keys CtrlPtURLSet and CtrlPtBANameSet; as a Hashtable, each get and put is
     * synchronized.
     */
    private static Map<String, List<String>> ctrlPtCache = CacheMgr.registerCacheableObject(
            new Hashtable<String,List<String>>(), "ControlPointDAO::ctrlPtCache");
    /**
     * Working copies of the cached lists; a reload replaces each one wholesale instead of editing
     * it, and lookups use contains, which scans the linked list linearly.
     */
    private static List<String> ctrlPtURLSet = new LinkedList<>();
    private static List<String> ctrlPtBANameSet = new LinkedList<>();

    /**
     * Load times of the two lists; starting at zero forces a database load on the first call of
     * each kind.
     */
    private static long lastURLRefresh = 0l;
    private static long lastBANameRefresh = 0l;

    /**
     * Yield the ControlPoint(s) to be called before an action.
     *
     * @param conn a database connection
     * @param url , url
     * @param date , the date of request
     * @return a list of ControlPoints (type and action class)
     * @throws java.sql.SQLException
     * @see ControlPointActionItems
     */
    public static List<ControlPointActionItems> getBeforeCtrlPtByUrl(Connection conn, String date, String url) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();
        
        // The URL list is refreshed first; a url with no active link skips the detailed query, and
        // the empty list created above is returned.
        loadURLCache(conn);
        if (ctrlPtURLSet.contains(url)) {
            controlPoints = findURLControlPoints(conn, date, "BEFORE", url);
        }
        return controlPoints;
    }

    /**
     * Yield the ControlPoint(s) to be called after an action.
     *
     * @param conn a database connection
     * @param url , url
     * @param date , the date of request
     * @return a list of ControlPoints (type and action class)
     * @throws java.sql.SQLException
     * @see ControlPointActionItems
     */
    public static List<ControlPointActionItems> getAfterCtrlPtByUrl(Connection conn, String date, String url) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();
        
        loadURLCache(conn);
        if (ctrlPtURLSet.contains(url)) {
            // Only the trigger type differs from getBeforeCtrlPtByUrl; the date query and the
            // parameter loading are shared.
            controlPoints = findURLControlPoints(conn, date, "AFTER", url);
        }
        return controlPoints;
    }

    /**
     * Yield the ControlPoint(s) to be called before an action.
     *
     * @param conn a database connection
     * @param businessActionName , BusinessAction name
     * @param date , the date of request
     * @return a list of ControlPoints (type and action class)
     * @throws java.sql.SQLException
     * @see ControlPointActionItems
     */
    public static List<ControlPointActionItems> getBeforeCtrlPtByBaName(Connection conn, String date, String businessActionName) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();
        
        // Uses the business action name list, which is loaded separately from the URL list and
        // keeps its own refresh time.
        loadBANameCache(conn);
        if (ctrlPtBANameSet.contains(businessActionName)) {
            controlPoints = findBANameControlPoints(conn, date, "BEFORE", businessActionName);
        }
        return controlPoints;
    }

    /**
     * Yield the ControlPoint(s) to be called after an action.
     *
     * @param conn a database connection
     * @param businessActionName , BusinessAction name
     * @param date , the date of request
     * @return a list of ControlPoints (type and action class)
     * @throws java.sql.SQLException
     * @see ControlPointActionItems
     */
    public static List<ControlPointActionItems> getAfterCtrlPtByBaName(Connection conn, String date, String businessActionName) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();

        loadBANameCache(conn);
        if (ctrlPtBANameSet.contains(businessActionName)) {
            // Only the trigger type differs from getBeforeCtrlPtByBaName.
            controlPoints = findBANameControlPoints(conn, date, "AFTER", businessActionName);
        }
        return controlPoints;
    }

    /**
     * Runs the detailed query for one url and trigger type, keeps only active links whose control
     * point is in effect on the date, and loads the parameters of each match.
     */
    private static List<ControlPointActionItems> findURLControlPoints(Connection conn, String date, String triggerType, String url) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();
        PreparedStatement pstm = null;
        ResultSet rs = null;

        // Keeps only the text before the first 'T', so a value shaped 'yyyy-MM-ddThh:mm:ss'
        // becomes 'yyyy-MM-dd' to fit the to_date mask; with no T, or with a T at index 0, the
        // string is left unchanged.
        if (date.indexOf("T") > 0) {
            date = date.substring(0, date.indexOf("T"));
        }
        try {
            // The date is bound twice: once as the value tested, and once for the NVL fallback
            // that turns a missing end_date into the day after the request date, so an open-ended
            // control point matches every date from its daytime onward. The replace call strips
            // every '*' from db_sql_syntax.
            String sql = "SELECT cpl.CONTROL_POINT_LINK_NO, cp.at_type, ec_business_action.action_class_name(cp.business_action_no) action_class_name, replace(cp.db_sql_syntax, '*' ,'') db_sql_syntax"
                            + " FROM ov_control_point cp, tv_bf_component_action ca, dv_control_point_link cpl"
                            + " WHERE ca.full_url = ? AND ca.bf_component_action_no = cpl.bf_component_action_no"
                            + " AND cpl.object_id = cp.object_id AND cp.trigger_type = ?"
                            + " AND cpl.active = 'Y' AND to_date(?, 'yyyy-MM-dd') BETWEEN cp.daytime AND NVL(end_date, to_date(?, 'yyyy-MM-dd') + 1)";
            pstm = conn.prepareStatement(sql);
            pstm.setString(1, url);
            pstm.setString(2, triggerType);
            pstm.setString(3, date);
            pstm.setString(4, date);
            if (log.isDebugEnabled()) {
                log.debug("About to execute the following SQL: " + sql);
                log.debug("\t1 = " + url);
                log.debug("\t2 = " + triggerType);
                log.debug("\t3 = " + date);
                log.debug("\t4 = " + date);
            }
            rs = pstm.executeQuery();

            while (rs.next()) {
                ControlPointActionItems cp = new ControlPointActionItems();
                cp.setId(rs.getInt("control_point_link_no"));
                cp.setCpActionClass(rs.getString("action_class_name"));
                cp.setCpDbSqlSyntax(rs.getString("db_sql_syntax"));
                cp.setType(rs.getString("at_type"));
                // The parameter query runs on the same connection while this result set is still
                // open, once for each matching row.
                cp.setParameters(findParameters(conn, cp.getId()));
                controlPoints.add(cp);
            }
        } finally {
            // Closes the statement and result set even when a query fails; the connection stays
            // open for the caller.
            ConnectionFactory.cleanUp(pstm, rs);
        }
        return controlPoints;
    }

    /**
     * Builds the name-to-value map for one control-point link: the values set on the link itself,
     * united with the non-null static values of the business action behind the link's control
     * point. The same id fills both placeholders. UNION drops rows that are exact duplicates; if a
     * name still occurs twice, the row read last overwrites the earlier value in the map.
     */
    private static Map findParameters(Connection conn, Integer id) throws SQLException {
        Map parameters = new HashMap();
        PreparedStatement pstm = null;
        ResultSet rs = null;
        String sql = 
           "SELECT name, parameter_value parameter_value"
                         + " FROM tv_action_parameter_value"
                         + " WHERE control_point_link_no = ?"
                         + " union"
                         + " SELECT name, parameter_static_value parameter_value"
                         + " FROM action_parameter"
                         + " WHERE business_action_no ="
                         + " (SELECT business_action_no"
                         + " FROM ov_control_point"
                         + " WHERE object_id = (SELECT object_id"
                         + " FROM dv_control_point_link"
                         + " WHERE control_point_link_no = ?))"
                         + " AND parameter_static_value IS NOT NULL";
        try {
            pstm = conn.prepareStatement(sql);
            pstm.setInt(1, id);
            pstm.setInt(2, id);
            if (log.isDebugEnabled()) {
                log.debug("About to execute the following SQL: " + sql);
                log.debug("\t1 = " + id);
                log.debug("\t2 = " + id);
            }

            rs = pstm.executeQuery();
            while (rs.next()) {
                parameters.put(rs.getString("name"), rs.getString("parameter_value"));
            }
        } finally {
            ConnectionFactory.cleanUp(pstm, rs);
        }
        return parameters;
    }

    /**
     * Reuses the cached URL list while it is present and younger than REFRESH_RATE. Otherwise it
     * queries the distinct full_url of every active link that has a component action, then stores
     * the new list and its load time. Example: at 1,000,000 ms after the last load the cache is
     * used; at 3,300,000 ms the list is reloaded.
     */
    private static void loadURLCache(Connection conn) throws SQLException {
        Object cachedObject = ctrlPtCache.get("CtrlPtURLSet");

        // The instanceof test also covers the first call, when the key is absent and get returns
        // null.
        if (cachedObject instanceof List && System.currentTimeMillis() - lastURLRefresh < REFRESH_RATE) {
            ctrlPtURLSet = (List) cachedObject;
        } else {
            PreparedStatement pstm = null;
            ResultSet rs = null;
            List<String> urls = new LinkedList<>();
            if (log.isDebugEnabled()) {
                log.debug("Retrieving URLCache from database...");
            }
            try {
                String sql = "SELECT DISTINCT ca.full_url full_url FROM dv_control_point_link cpl, tv_bf_component_action ca"
                + " WHERE cpl.bf_component_action_no is not null and  cpl.active = 'Y' and cpl.bf_component_action_no = ca.bf_component_action_no";
                pstm = conn.prepareStatement(sql);
                if (log.isDebugEnabled()) {
                    log.debug("About to execute the following SQL: " + sql);
                }
                rs = pstm.executeQuery();

                while (rs.next()) {
                    urls.add(rs.getString("full_url"));
                }
            } finally {
                ConnectionFactory.cleanUp(pstm, rs);
            }
            // The list is assigned and timestamped only after the query succeeds; if the query
            // throws, the old list and time remain and the next call tries again.
            ctrlPtURLSet = urls;
            lastURLRefresh = System.currentTimeMillis();
            ctrlPtCache.put("CtrlPtURLSet", ctrlPtURLSet);
            if (log.isDebugEnabled()) {
                log.debug("URLCache has been retrieved from database.");
            }
        }
    }

    /**
     * Same refresh rule as loadURLCache, applied to the distinct names of business actions that
     * have an active link, with its own key and timestamp.
     */
    private static void loadBANameCache(Connection conn) throws SQLException {
        Object cachedObject = ctrlPtCache.get("CtrlPtBANameSet");

        if (cachedObject instanceof List && System.currentTimeMillis() - lastBANameRefresh < REFRESH_RATE) {
            ctrlPtBANameSet = (List) cachedObject;
        } else {
            PreparedStatement pstm = null;
            ResultSet rs = null;
            List<String> baNames = new LinkedList<>();
            if (log.isDebugEnabled()) {
                log.debug("Retrieving BANameCache from database...");
            }
            try {
                String sql = "SELECT DISTINCT ba.name ba_name FROM dv_control_point_link cpl, tv_business_action ba"
                + " WHERE cpl.business_action_no is not null AND cpl.active = 'Y' AND cpl.business_action_no = ba.business_action_no";
                pstm = conn.prepareStatement(sql);
                if (log.isDebugEnabled()) {
                    log.debug("About to execute the following SQL: " + sql);
                }
                rs = pstm.executeQuery();

                while (rs.next()) {
                    baNames.add(rs.getString("ba_name"));
                }
            } finally {
                ConnectionFactory.cleanUp(pstm, rs);
            }
            // As with the URL list, the new list replaces the old one only once the whole query
            // has been read.
            ctrlPtBANameSet = baNames;
            lastBANameRefresh = System.currentTimeMillis();
            ctrlPtCache.put("CtrlPtBANameSet", ctrlPtBANameSet);
            if (log.isDebugEnabled()) {
                log.debug("BANameCache has been retrieved from database.");
            }
        }
    }

    /**
     * Same as findURLControlPoints, except that it joins through tv_business_action and matches on
     * the action's name instead of a component URL.
     */
    private static List<ControlPointActionItems> findBANameControlPoints(Connection conn, String date, String triggerType, String businessActionName) throws SQLException {
        List<ControlPointActionItems> controlPoints = new LinkedList<>();
        PreparedStatement pstm = null;
        ResultSet rs = null;

        // Same date trimming as in findURLControlPoints: only the part before the first 'T'
        // reaches to_date.
        if (date.indexOf("T") > 0) {
            date = date.substring(0, date.indexOf("T"));
        }
        try {
            String sql = "SELECT cpl.CONTROL_POINT_LINK_NO, cp.at_type, ec_business_action.action_class_name(cp.business_action_no) action_class_name, replace(cp.db_sql_syntax, '*' ,'') db_sql_syntax"
                            + " FROM ov_control_point cp, tv_business_action ba, dv_control_point_link cpl"
                            + " WHERE ba.name = ? AND ba.business_action_no = cpl.business_action_no"
                            + " AND cpl.object_id = cp.object_id AND cpl.active = 'Y' AND cp.trigger_type = ?"
                            + " AND to_date(?, 'yyyy-MM-dd') BETWEEN cp.daytime AND NVL(end_date, to_date(?, 'yyyy-MM-dd') + 1)";
            pstm = conn.prepareStatement(sql);
            pstm.setString(1, businessActionName);
            pstm.setString(2, triggerType);
            pstm.setString(3, date);
            pstm.setString(4, date);
            if (log.isDebugEnabled()) {
                log.debug("About to execute the following SQL: " + sql);
                log.debug("\t1 = " + businessActionName);
                log.debug("\t2 = " + triggerType);
                log.debug("\t3 = " + date);
                log.debug("\t4 = " + date);
            }
            rs = pstm.executeQuery();

            while (rs.next()) {
                ControlPointActionItems cp = new ControlPointActionItems();
                cp.setId(rs.getInt("control_point_link_no"));
                cp.setCpActionClass(rs.getString("action_class_name"));
                cp.setCpDbSqlSyntax(rs.getString("db_sql_syntax"));
                cp.setType(rs.getString("at_type"));
                // Each matching row again issues its own parameter query on this connection.
                cp.setParameters(findParameters(conn, cp.getId()));
                controlPoints.add(cp);
            }
        } finally {
            ConnectionFactory.cleanUp(pstm, rs);
        }
        return controlPoints;
    }
}
