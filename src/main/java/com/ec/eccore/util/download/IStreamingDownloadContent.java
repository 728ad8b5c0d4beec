package com.ec.eccore.util.download;

import java.io.OutputStream;

/**
 * Class for obtaining streamed downloads. Implementations should rather use this interface
 * for downloads that are generated on the fly.
 */

public interface IStreamingDownloadContent extends IDownloadContent {

	/**
	 * The servlet sets headers before this call and closes the stream afterwards.
	 */
	void writeContent(OutputStream out) throws DownloadContentException;

}
