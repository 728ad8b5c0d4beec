/*
 * Contract for fetching the caller principal, declaring RemoteException for remote calls.
 */
package com.ec.eccore.util.session.ejb;

import java.rmi.RemoteException;
import java.security.Principal;

public interface IECSessionContextHelper
{
	Principal getPrincipal() throws RemoteException;
}
