/*
 * Supplies one fixed principal, built in the constructor, whose name is the user and the system
 * joined by "@". ECSessionContext.decodeUserId can then recover the user part.
 */
package com.ec.eccore.util.session;

import java.security.Principal;

public class PrincipalProviderStandalone implements PrincipalProvider {

    private class StandalonePrincipal implements Principal {
        private String name;

        public StandalonePrincipal(String userName, String systemName) {
            // ("user1", "SYS") gives "user1@SYS". A user name containing "@" still decodes back
            // intact as long as systemName has no "@", because decoding splits at the last "@".
            this.name = userName +"@"+systemName;
        }

        @Override
        public boolean equals(Object another) {
            return name.equals(another);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The same instance is returned to every caller and thread.
     */
    private StandalonePrincipal principal;

    public PrincipalProviderStandalone(String userName, String systemName) {
        this.principal = new StandalonePrincipal(userName, systemName);
    }

    @Override
    public Principal getPrincipal(){
        return principal;
    }
}
