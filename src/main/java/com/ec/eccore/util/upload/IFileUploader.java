/*
 * Pluggable step that consumes an input stream and returns a result.
 */
package com.ec.eccore.util.upload;

import java.io.InputStream;
import java.rmi.RemoteException;

public interface IFileUploader {
	
	Object upload(InputStream is) throws RemoteException;

}
