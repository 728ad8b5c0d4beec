package com.ec.eccore.util.download;

import java.io.InputStream;
import java.util.Map;

/** main interface for all downloadContent implementers */
public interface IDownloadContent extends AutoCloseable {
	/**
	 * Method for initialisation
	 * 
	 * @param parameterMap is a map with parameters e.g. "SESSIONID" ->
	 *            "asdfasdfasdfasdfasdf"
	 */
	void init(Map<String, String> parameterMap) throws DownloadContentException;

	/** Method to obtain the content as Inputstream
	 * @deprecated Use IStreamingDownloadContent or ICharDownloadContent instead */
	@Deprecated
	InputStream getInputStream() throws DownloadContentException;

	/** @deprecated cleanup is invoked by {@link #close()} */
	@Deprecated
	public void cleanup();

	/**
	 * method for providing HTTP-Header Cache-Control value. If this method
	 * returns null, then field is ignored.
	 * 
	 * @return The http header value, e.g. "no-cache, no-store" (or null)
	 */
	String getCacheControl() throws DownloadContentException;

	/** header method implementation for Content-Type. */
	String getContentType() throws DownloadContentException;

	/**
	 * header method implementation for Content-Disposition. e.g.
	 * "attachement;filename=document.pdf"
	 */
	String getContentDisposition() throws DownloadContentException;

	/**
	 * The Content-Disposition value for an attachment named fileName (which may come from the
	 * request); control characters, quotes, backslash, slash and ';' are replaced by '_'.
	 */
	static String attachment(String fileName) {
		// Example: "a/b;c.pdf" gives "attachment;filename=a_b_c.pdf". A null name gives
		// "filename=null".
		return "attachment;filename=" + String.valueOf(fileName).replaceAll("[\\p{Cntrl}\"\\\\/;]", "_");
	}

	/** Closes and cleans up all resources; declares no checked exception. */
	@Override
    default void close() { // NOSONAR -- not closable by default
		// try-with-resources in the servlet calls cleanup through this method, even when init or
		// writing throws. Implementations override cleanup, not close.
		cleanup();
	}
}
