/*
 * Checked RemoteException subtype with an optional message; it adds no fields or behaviour of its
 * own.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;

public class BusinessEventExecuteException extends RemoteException {

    public BusinessEventExecuteException() {
        super();
    }

    public BusinessEventExecuteException(String m) {
        super(m);
    }
}
