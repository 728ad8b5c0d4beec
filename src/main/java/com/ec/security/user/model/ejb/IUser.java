/*
 * Operations on the calling user's account record: changing the password, reading password expiry
 * and status, and counting failed logins, as implemented by UserBean.
 */
package com.ec.security.user.model.ejb;

import java.rmi.RemoteException;

public interface IUser {
	
	Boolean changePassword(String theRequest) throws RemoteException;
	String getPasswordChangeDate() throws UserException, RemoteException;
	int getPasswordExpiresDays() throws UserException, RemoteException;
	void addLoginFailure() throws UserException, RemoteException;
	void resetLoginFailure() throws UserException, RemoteException;
	String getUserStatus() throws UserException, RemoteException;
}
