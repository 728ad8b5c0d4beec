package com.ec.eccore.util.security.loginmodule;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.AbstractServerLoginModule;

public class SPNEGOLoginModule extends AbstractServerLoginModule
{
    final static Logger log = Logger.getLogger(SPNEGOLoginModule.class);

    private final static Map<String, String> keyMap = new ConcurrentHashMap<String, String>();

    private LoginModuleHelper loginModuleHelper;

    private Principal identity;

    @Override
    public boolean login() throws LoginException
    {
        if (super.login())
        {
            // Reset so that a thrown inactive-user exception leaves the login marked as failed; it
            // goes back to true only after every check passes.
            loginOk = false;
            Object sharedIdentity = sharedState.get("javax.security.auth.login.name");
            // A shared name that is not yet a SimplePrincipal is converted and wrapped, and the
            // result replaces it in the shared state so later modules see the same identity.
            if (!(sharedIdentity instanceof SimplePrincipal))
            {
                identity = createIdentity(sharedIdentity.toString());
                sharedState.put("javax.security.auth.login.name", identity);
            }
            else
            {
                identity = (Principal) sharedIdentity;
            }
            if (!getLoginModuleHelper().isActive())
            {
                throw new LoginException("User not active: " + identity);
            }
            loginOk = true;
        }

        if (loginOk)
        {
            LoginAuditLogging.addLoggedInUserToAuditLog(identity.getName());
        }
        return loginOk;
    }

    @Override
    public boolean commit() throws LoginException
    {
        removeKerberosPrincipalFromSubject();
        return super.commit();
    }

    protected Group[] getRoleSets() throws LoginException
    {
        // Only the first group from the helper is kept, and a second CallerPrincipal group holds
        // the identity itself.
        Group roles = getLoginModuleHelper().getRoleSets()[0]; // Get Actual roles from database
        Group callerPrincipal = new SimpleGroup("CallerPrincipal");
        callerPrincipal.addMember(getIdentity());
        Group[] groups = { roles, callerPrincipal };
        return groups;
    }

    private LoginModuleHelper getLoginModuleHelper()
    {
        if (null == loginModuleHelper)
        {
            // Built from the identity name, so this must not run before login() has set identity.
            loginModuleHelper = new LoginModuleHelper(getIdentity().getName());
        }
        return loginModuleHelper;
    }

    protected Principal getIdentity()
    {
        return identity;
    }

    @Override
    protected Principal createIdentity(String username) throws LoginException
    {
        try
        {
            // Any failure, including a null name, is rethrown as a LoginException that carries
            // only the original message.
            return super.createIdentity(convertToEcUsername(username));
        }
        catch (final Exception e)
        {
            throw new LoginException(e.getMessage());
        }
    }

    // Help methods

    private void removeKerberosPrincipalFromSubject()
    {
        Iterator<Principal> princIter = subject.getPrincipals().iterator();
        while (princIter.hasNext())
        {
            Principal princ = princIter.next();
            if (princ instanceof KerberosPrincipal)
            {
                princIter.remove();
            }
            else if (princ instanceof Group && princ.getName().equals("CallerPrincipal"))
            {
                princIter.remove();
            }
        }
    }

    private static String convertToEcUsername(final String username) throws LoginException
    {
        if (username == null)
        {
            throw new LoginException("Empty username");
        }

        String[] usernameDomain = username.split("@");

        if (usernameDomain.length == 2)
        {
            // With exactly one "@", the user part is kept and the dots in the domain become
            // underscores; a name with no "@" or with several, such as "a@b@c", passes through
            // unchanged.
            return usernameDomain[0] + '@' + usernameDomain[1].replace('.', '_');
        }
        else
        {
            return username;
        }
    }
}
