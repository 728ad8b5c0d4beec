/*
 * Supplies the current caller's Principal to ECSessionContext.
 */
package com.ec.eccore.util.session;

import java.security.Principal;

public interface PrincipalProvider {
    Principal getPrincipal();
}
