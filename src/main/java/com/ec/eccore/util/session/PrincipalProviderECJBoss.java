/*
 * Returns the principal that JBoss's SecurityContextAssociation holds for the current thread.
 * ECSessionContext uses this provider when none is set.
 */
package com.ec.eccore.util.session;

import java.security.Principal;

import org.jboss.security.SecurityContextAssociation;

public class PrincipalProviderECJBoss implements PrincipalProvider {

    @Override
    public Principal getPrincipal() throws ECSessionContextException {
        return SecurityContextAssociation.getPrincipal();
    }
}
