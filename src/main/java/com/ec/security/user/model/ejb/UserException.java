/*
 * RemoteException subtype that UserBean throws for a missing user row or a failed query.
 */
package com.ec.security.user.model.ejb;

import java.rmi.RemoteException;

public class UserException extends RemoteException {
    public UserException() {
	super();
    }

    public UserException(java.lang.String m) {
	super(m);
    }
}
