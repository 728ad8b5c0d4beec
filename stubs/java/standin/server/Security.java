package standin.server;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBAccessException;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import io.undertow.security.idm.Account;
import io.undertow.security.idm.Credential;
import io.undertow.security.idm.IdentityManager;
import io.undertow.security.idm.PasswordCredential;

import org.jboss.security.SecurityContext;
import org.jboss.security.SecurityContextAssociation;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.callback.JBossCallbackHandler;
import org.jboss.security.authentication.JBossCachedAuthenticationManager;

/**
 * Stand-in for WildFly's security subsystem (picketbox legacy security) as frmw-core uses it:
 * - the JAAS configuration: domain energyx (InVMLoginModule for the scheduler's in-VM logins, HttpHeaderLoginModule
 *   for the login page's header logins, WebSealLoginModule for certificate ids, else ECDatabaseServerLoginModule
 *   with the options it reads; with a directory configured (system properties standin.ldap.url, .bindDN,
 *   .bindCredential, .baseCtxDN) ActiveDirectoryLoginModule checks the password instead, and
 *   ECDatabaseServerLoginModule, stacked with useFirstPass, gives the roles) and client-login (picketbox's
 *   ClientLoginModule);
 * - energyx's JBossCachedAuthenticationManager, bound at java:jboss/jaas/energyx;
 * - the web server's logins through it, leaving the authenticated subject in picketbox's
 *   SecurityContextAssociation, where the code and the beans' SessionContext read caller and roles;
 * - a client-login identity is authenticated against energyx on its first bean call.
 * Left out: other domains, authorization (@RolesAllowed is not checked), audit and mapping providers.
 */
final class Security {

    static final String DOMAIN = "energyx";
    static final String JNDI_NAME = "java:jboss/jaas/" + DOMAIN;
    private static final String LOGIN_MODULES = "com.ec.eccore.util.security.loginmodule.";

    private static JBossCachedAuthenticationManager manager;

    private Security() {
    }

    static void start() {
        Map<String, String> dbOptions = new HashMap<>();
        dbOptions.put("loginAttempts", "3");
        dbOptions.put("passwordExpires", "yes");
        if (System.getProperty("com.ec.eccore.loginAudit") == null) {
            System.setProperty("com.ec.eccore.loginAudit", "true"); // the server's setting for AUDIT_LOGIN rows
        }
        AppConfigurationEntry[] energyx = {
                entry(LOGIN_MODULES + "InVMLoginModule", LoginModuleControlFlag.SUFFICIENT, Collections.emptyMap()),
                entry(LOGIN_MODULES + "HttpHeaderLoginModule", LoginModuleControlFlag.SUFFICIENT, Collections.emptyMap()),
                entry(LOGIN_MODULES + "WebSealLoginModule", LoginModuleControlFlag.SUFFICIENT, Collections.emptyMap()),
                entry(LOGIN_MODULES + "ECDatabaseServerLoginModule", LoginModuleControlFlag.REQUIRED, dbOptions) };
        AppConfigurationEntry[] clientLogin = {
                entry("org.jboss.security.ClientLoginModule", LoginModuleControlFlag.REQUIRED, Collections.emptyMap()) };
        Configuration.setConfiguration(new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                if (DOMAIN.equals(name) && System.getProperty("standin.ldap.url") != null) {
                    return directory(dbOptions);
                }
                // Any other name gives null here, so a login to any domain but energyx or
                // client-login fails with LoginException. WildFly would fall back to its "other"
                // domain.
                return DOMAIN.equals(name) ? energyx : "client-login".equals(name) ? clientLogin : null;
            }
        });
        manager = new JBossCachedAuthenticationManager(DOMAIN, new JBossCallbackHandler());
        manager.setCache(new ConcurrentHashMap<>());
        Naming.bind(JNDI_NAME, manager);
    }

    /** energyx with the directory: Active Directory's password check, the database's account state and roles. */
    private static AppConfigurationEntry[] directory(Map<String, String> dbOptions) {
        Map<String, String> ad = new HashMap<>();
        ad.put("java.naming.provider.url", System.getProperty("standin.ldap.url"));
        ad.put("bindDN", System.getProperty("standin.ldap.bindDN"));
        ad.put("bindCredential", System.getProperty("standin.ldap.bindCredential"));
        ad.put("baseCtxDN", System.getProperty("standin.ldap.baseCtxDN"));
        ad.put("baseFilter", "(sAMAccountName={0})");
        ad.put("loginAttempts", dbOptions.get("loginAttempts"));
        ad.put("updateLoginAttempts", "true");
        ad.put("password-stacking", "useFirstPass");
        Map<String, String> roles = new HashMap<>(dbOptions);
        roles.put("password-stacking", "useFirstPass");
        return new AppConfigurationEntry[] {
                entry(LOGIN_MODULES + "InVMLoginModule", LoginModuleControlFlag.SUFFICIENT, Collections.emptyMap()),
                entry(LOGIN_MODULES + "ActiveDirectoryLoginModule", LoginModuleControlFlag.REQUISITE, ad),
                entry(LOGIN_MODULES + "ECDatabaseServerLoginModule", LoginModuleControlFlag.REQUIRED, roles) };
    }

    private static AppConfigurationEntry entry(String module, LoginModuleControlFlag flag, Map<String, ?> options) {
        return new AppConfigurationEntry(module, flag, options);
    }

    /** Logs in through energyx; on success the subject is the current security context's. */
    private static Subject login(Principal principal, Object credential) {
        Subject subject = new Subject();
        if (!manager.isValid(principal, credential, subject)) {
            return null;
        }
        SecurityContext sc = SecurityContextAssociation.getSecurityContext();
        sc.getUtil().createSubjectInfo(principal, credential, subject);
        return subject;
    }

    /** Before a bean call: an identity from client-login that energyx has not yet authenticated. */
    static void authenticateCaller() {
        SecurityContext sc = SecurityContextAssociation.getSecurityContext();
        if (sc == null || sc.getUtil().getUserPrincipal() == null || group(sc.getUtil().getSubject(), "Roles") != null) {
            return;
        }
        Principal principal = sc.getUtil().getUserPrincipal();
        if (login(principal, sc.getUtil().getCredential()) == null) {
            throw new EJBAccessException("Invalid user " + principal.getName());
        }
    }

    /** The caller of a bean: the domain's CallerPrincipal, else the authenticated principal. */
    static Principal caller() {
        SecurityContext sc = SecurityContextAssociation.getSecurityContext();
        Group caller = sc == null ? null : group(sc.getUtil().getSubject(), "CallerPrincipal");
        if (caller != null && caller.members().hasMoreElements()) {
            return caller.members().nextElement();
        }
        Principal p = SecurityContextAssociation.getPrincipal();
        return p != null ? p : new SimplePrincipal("anonymous");
    }

    static boolean isCallerInRole(String role) {
        SecurityContext sc = SecurityContextAssociation.getSecurityContext();
        return roles(sc == null ? null : sc.getUtil().getSubject()).contains(role);
    }

    private static Set<String> roles(Subject subject) {
        Set<String> roles = new HashSet<>();
        Group group = group(subject, "Roles");
        if (group != null) {
            for (Enumeration<? extends Principal> e = group.members(); e.hasMoreElements();) {
                roles.add(e.nextElement().getName());
            }
        }
        return roles;
    }

    private static Group group(Subject subject, String name) {
        if (subject != null) {
            for (Group g : subject.getPrincipals(Group.class)) {
                if (name.equals(g.getName())) {
                    return g;
                }
            }
        }
        return null;
    }

    /** The web server's identity manager: user name and password checked by energyx. */
    static IdentityManager identityManager() {
        return new IdentityManager() {
            /** A session's account (form login): its subject again from energyx's cache, as WildFly does. */
            @Override
            public Account verify(Account account) {
                return account instanceof EnergyxAccount
                        ? verify(account.getPrincipal().getName(), ((EnergyxAccount) account).credential) : null;
            }

            // Credential-only logins, as with client certificates, are always refused here.
            // WildFly's identity manager passes them on to the security domain.
            @Override
            public Account verify(Credential credential) {
                return null;
            }

            @Override
            public Account verify(String id, Credential credential) {
                if (!(credential instanceof PasswordCredential)) {
                    return null;
                }
                Principal principal = new SimplePrincipal(id);
                Subject subject = login(principal, new String(((PasswordCredential) credential).getPassword()));
                if (subject == null) {
                    return null;
                }
                return new EnergyxAccount(principal, roles(subject), (PasswordCredential) credential);
            }
        };
    }

    /** An energyx account; it keeps its password, so that a session's later requests log in again. */
    private static final class EnergyxAccount implements Account {
        private static final long serialVersionUID = 1L;

        private final Principal principal;
        private final Set<String> roles;
        private final PasswordCredential credential;

        EnergyxAccount(Principal principal, Set<String> roles, PasswordCredential credential) {
            this.principal = principal;
            this.roles = roles;
            this.credential = credential;
        }

        @Override
        public Principal getPrincipal() {
            return principal;
        }

        @Override
        public Set<String> getRoles() {
            return roles;
        }
    }
}
