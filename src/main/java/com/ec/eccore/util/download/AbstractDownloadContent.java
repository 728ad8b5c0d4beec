/*
 * Supplies fixed download headers (no caching, an attachment file name and a generic binary type)
 * and an empty cleanup, leaving the content itself to subclasses.
 */
package com.ec.eccore.util.download;

public abstract class AbstractDownloadContent implements IDownloadContent {

	@Override
	public String getCacheControl() throws DownloadContentException {
		return "max-age=0";
	}

	@Override
	public String getContentDisposition() throws DownloadContentException {
		return "attachment;filename=EnergyComponent.txt";
	}

	@Override
	public String getContentType() throws DownloadContentException {
		return "application/octet-stream";
	}

	@Override
	public void cleanup() {
	}

}
