/*
 * Checked RemoteException signalling that a business action failed to execute, with an optional
 * message and cause.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;

public class BusinessActionExecuteException extends RemoteException {

    public BusinessActionExecuteException() {}

    public BusinessActionExecuteException(String m) {
        super(m);
    }

    public BusinessActionExecuteException(String s, Throwable ex) {
        super(s, ex);
    }
}
