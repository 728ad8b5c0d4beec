/*
 * Checked exception for download content methods, built from a message, a cause, or both.
 */
package com.ec.eccore.util.download;

public class DownloadContentException extends Exception {

	public DownloadContentException(String errorMsg) {
		super(errorMsg);
	}

	public DownloadContentException(Throwable cause) {
		super(cause);
	}

	public DownloadContentException(String errorMsg, Throwable cause) {
		super(errorMsg, cause);
	}

}
