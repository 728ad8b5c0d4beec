/*
 * Resolves the current caller's identity: getPrincipal asks a pluggable PrincipalProvider, and
 * decodeUserId cuts the trailing "@suffix" off the principal's name to give the user id. If no
 * provider was installed, the provider backed by the JBoss security context is created on first
 * use. The system-name methods ignore their arguments and return ConnectionFactory.SYSTEM_NAME.
 * Roles are delegated to JBossAuthenticatedPrincipalsProvider. The run mode is read once from a
 * system property and cached in a static field.
 */
package com.ec.eccore.util.session;

import com.ec.eccore.util.sql.ConnectionFactory;

import java.security.Principal;
import java.util.Objects;
import java.util.Set;

import org.apache.log4j.Logger;

public class ECSessionContext {
    private static final Logger log = Logger.getLogger(ECSessionContext.class);

    /**
     * The two environments getRunMode can report.
     */
    public enum RUNMODE{
        STANDALONE, ECJBOSS;
    }

    private static PrincipalProvider principalProvider;
    private static RUNMODE runMode;

    /**
     * Package-private, so only code in this package can swap the provider. A null argument throws
     * NullPointerException and is never stored. Calling it after the first lookup replaces the
     * default that was created lazily.
     */
    static void setPrincipalProvider(PrincipalProvider pp) {
        principalProvider = Objects.requireNonNull(pp);
    }

    public static String getUserId() throws ECSessionContextException {
        return getUserId(getPrincipal());
    }

    /**
     * The principal must not be null. A principal with a null name yields "".
     */
    public static String getUserId(Principal principal) throws ECSessionContextException{
        return decodeUserId(principal.getName());
    }

    public static String getUserId(String fullUserName) throws ECSessionContextException{
        return decodeUserId(fullUserName);
    }

    @Deprecated
    public static String getSystemName() throws ECSessionContextException{
        return ConnectionFactory.SYSTEM_NAME;
    }

    @Deprecated
    public static String getSystemName(Principal principal) throws ECSessionContextException{
        return ConnectionFactory.SYSTEM_NAME;
    }

    @Deprecated
    public static String getSystemName(String fullUserName) throws ECSessionContextException{
        return ConnectionFactory.SYSTEM_NAME;
    }

    public static String getFullUserName(String user){
        return getFullUserName(user, ConnectionFactory.SYSTEM_NAME);
    }

    @Deprecated
    public static String getFullUserName(String user, String systemName){
        // Plain concatenation with no checks, so ("user1", "SYS") gives "user1@SYS" and a null
        // user gives "null@SYS".
        return user + '@' + systemName;
    }

    public static Principal getCurrentPrincipal() {
        return getPrincipal();
    }

    /**
     * A provider created here is kept, so later calls reuse it. If the provider returns null,
     * getUserId() fails with NullPointerException in getUserId(Principal).
     */
    private static Principal getPrincipal() {
        if (principalProvider == null) {
            principalProvider = new  PrincipalProviderECJBoss();
        }
        return principalProvider.getPrincipal();
    }

    public static String decodeUserId(String fullUserName) throws ECSessionContextException {
        if (fullUserName == null) return "";
        int pos = fullUserName.lastIndexOf("@");
        if (pos > 0){
            return fullUserName.substring(0, pos);
        } else{
            return fullUserName;
        }
    }

    @Deprecated
    public static String decodeSystemName(String fullUserName) throws ECSessionContextException {
        return ConnectionFactory.SYSTEM_NAME;
    }

    @Deprecated
    public static String getLoginDescription() {
        // Despite the name, this returns the decoded user id of the current principal.
        return getUserId(getPrincipal());
    }

    @Deprecated
    public static String getDatabaseDescription(Principal p) {
        return ConnectionFactory.SYSTEM_NAME;
    }

    public static Set<String> getUserRoles(){
        return JBossAuthenticatedPrincipalsProvider.getUserRoles();
    }

    /**
     * The property is compared case-insensitively with "standalone". Any other value, or no value,
     * gives ECJBOSS. The result is cached, so later changes to the property are ignored.
     */
    public static RUNMODE getRunMode() {
        if (runMode == null) {
            synchronized (RUNMODE.class) {
                if (runMode == null) {
                    String propRunMode = System.getProperty("com.ec.runmode");
                    if (propRunMode != null && propRunMode.equalsIgnoreCase("standalone")) {
                        runMode = RUNMODE.STANDALONE;
                    } else {
                        runMode = RUNMODE.ECJBOSS;
                    }
                }
            }
        }
        return runMode;
    }
}
