/*
 * Acts as a streaming download that forwards each call to another IStreamingDownloadContent whose
 * class name arrives in the parameter map. init loads, constructs and initializes that delegate.
 * writeContent, getInputStream and the header methods then return what the delegate gives, so none
 * may be called before init succeeds, while the delegate field is still null. cleanup runs the
 * inherited cleanup and then the delegate's, if one was created.
 */
package com.ec.eccore.util.download;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This wrapper delegates the download to a class specified by a parameter.
 */
public class PluggableDownloadContent extends AbstractStreamingDownloadContent {
	public static final String PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS =
			"RetrieveArgs.PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS";
	private IStreamingDownloadContent downloadContent;
	
	final static Logger log = Logger.getLogger( PluggableDownloadContent.class );

	@Override
	public void writeContent(OutputStream out) throws DownloadContentException {
		downloadContent.writeContent(out);
	}

	@Override
	@Deprecated
	public InputStream getInputStream() throws DownloadContentException {
		return downloadContent.getInputStream();
	}

	@Override
	public void init(Map parameterMap) throws DownloadContentException {
		if (!parameterMap.containsKey(PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS)) {
			log.error("parameterMap does not contain required parameter: PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS");
			throw new DownloadContentException(
					"parameterMap does not contain required parameter: " + PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS);
		}
		// The key is removed from the caller's map, so the delegate's init never sees it.
		String className = (String) parameterMap.remove(PARAMETER_PLUGGABLE_DOWNLOAD_CONTENT_CLASS);
		try {
			// The class is loaded through this class's loader with static initialization deferred
			// until newInstance, and asSubclass rejects any class that is not an
			// IStreamingDownloadContent. Every load, cast or construction failure becomes a
			// DownloadContentException; an empty name, for example, fails as
			// ClassNotFoundException.
			Class<?> cls = Class.forName(className, false, getClass().getClassLoader());
			Class<? extends IStreamingDownloadContent> downloadContentClass =
					cls.asSubclass(IStreamingDownloadContent.class);

			downloadContent = downloadContentClass.newInstance();
			downloadContent.init(parameterMap);
		} catch (ClassNotFoundException | ClassCastException | InstantiationException | IllegalAccessException e) {
			throw new DownloadContentException(e);
		}

	}

	@Override
	public String getCacheControl() throws DownloadContentException {
		return downloadContent.getCacheControl();
	}

	@Override
	public String getContentDisposition() throws DownloadContentException {
		return downloadContent.getContentDisposition();
	}

	@Override
	public String getContentType() throws DownloadContentException {
		return downloadContent.getContentType();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		if (downloadContent != null) {
			downloadContent.cleanup();
		}
	}
}
