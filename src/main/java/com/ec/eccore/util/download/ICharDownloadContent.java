package com.ec.eccore.util.download;

import java.io.Reader;

/**
 * Text content. The servlet copies the reader to the response as UTF-8, and a null reader gives an
 * empty body.
 */
public interface ICharDownloadContent extends IDownloadContent {

	/**
	 * Method for obtaining the Character content as Reader
	 */

    Reader getReader();
}
