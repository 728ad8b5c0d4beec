/*
 * Checked RemoteException subtype with an optional message; it adds no fields or behaviour of its
 * own.
 */
package com.ec.eccore.controller.ejb;

import java.rmi.RemoteException;

public class IllegalConfigurationException extends RemoteException {

    public IllegalConfigurationException() {
        super();
    }

    public IllegalConfigurationException(String s) {
        super(s);
    }
}
