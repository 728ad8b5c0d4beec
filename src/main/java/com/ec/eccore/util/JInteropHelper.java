package com.ec.eccore.util;

import com.ec.eccore.util.security.Secret;

/**
 * Helper for locating/retrieving values for Jinterop from
 * via JVM System Properties.
 *
 * Typically, jinterop system property look like:
 *        jinterop.default.domain=exampledomain
 *     
 */
public class JInteropHelper {

    private static final String PREFIX = "jinterop";
    private static final String DEFAULT = "default";
    private static final String PASSWORD = "password";
    private static final String USER = "user";
    private static final String DOMAIN = "domain";
    private static final String LOG_LEVEL = "log_level";

    public static String getLogLevel(String application) throws Exception {
        return getSysProperty(LOG_LEVEL, application);
    }
    public static String getDomain(String application) throws Exception {
        return getSysProperty(DOMAIN, application);
    }
    public static String getUser(String application) throws Exception {
        return getSysProperty(USER, application);
    }  

    public static String getEncryptedPassword(String application) throws Exception{
        return getSysProperty(PASSWORD,application);
    }

    /**
     * Returns decoded password so that it can be used
     * always use getEncryptedPassword unless this is what you want.
     */
    public static String getClearTextPassword(String application) throws Exception{
        return Secret.decode(getSysProperty(PASSWORD,application));
    }
    
    // Generic methods.
    /**
     * Returns the JVM System property as a String, or throws an exception.
     * @param prop is case sensitive.
     * @return The configuration for the requested application & property
     * @throws Exception if the property was not found.
     */
    protected static String getSysProperty(String prop, String application) throws Exception {
        // Only the application part is lower-cased, so property names must use a lower-case
        // application segment, while prop stays case-sensitive. getUser("MyApp") looks up
        // "jinterop.myapp.user", then "jinterop.default.user".
        if (application != null) {
            application = application.toLowerCase();
        }
        // A null application is not rejected. It produces the key "jinterop.null." plus prop
        // before the default is tried.
        if (prop == null) {
            throw new NullPointerException("Error: Argument 'prop' can not be NULL");
        }
        String value = System.getProperty(PREFIX + "." + application + "." + prop);
        if (value == null) {
            value = System.getProperty(PREFIX + "." + DEFAULT + "." + prop);
        }
        // Either one lookup succeeds or a checked Exception is thrown, so this method never
        // returns null.
        if (value == null) {
            throw new Exception("Configuration Error: No property named ["
                    + PREFIX + "." + application + "." + prop + "]"
                    + " or [" + PREFIX + "." + DEFAULT + "." + prop + "]"
                    + " found. Please check the energyx.properties file.");
        }
        return value;
    }
}
