/*
 * Serves HTTP downloads whose content comes from a class named in the request path. A request
 * first checks the caller's access level for the servlet path plus path info. It then loads the
 * class named after the servlet path, instantiates it as IDownloadContent and passes it the
 * request parameters plus any EC_ request attributes through init. Depending on whether the
 * instance streams bytes, supplies a Reader or only an InputStream, headers are set from the
 * content and the body is copied out, and closing the content afterwards runs its cleanup. A
 * failed access lookup surfaces as ServletException, while other failures answer with 400, 403 or
 * 500.
 */
package com.ec.eccore.util.download;

import com.ec.eccore.util.resourcebundle.model.ejb.TextResourceHelper;
import com.ec.eccore.util.security.ObjectAccessMgr;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class DownloadServlet extends HttpServlet {

	private static final long serialVersionUID = 1812239412522563321L;

	// Initialize global variables
	private static final Logger log = Logger.getLogger(DownloadServlet.class);

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Process the HTTP Get request
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// Check access on the object being accessed, identified by this URL.
		String objectId = request.getServletPath() + request.getPathInfo();
		// The access check keys on servlet path plus path info, e.g. "/DownloadService" +
		// "/com.x.Report" gives "/DownloadService/com.x.Report"; a failed lookup is rethrown as
		// ServletException, so no status code is chosen here.
		int accessLevel;
		try {
			accessLevel = ObjectAccessMgr.getObjectAccessInfo().getAccessLevel(objectId);
		} catch (EJBException | NamingException ex) {
			log.error("Error getting accesslevel for " + objectId, ex);
			throw new ServletException("Error getting accesslevel for:" + objectId, ex);
		}

		// Any level below 10 is refused with 403; reset first discards anything already buffered
		// or set on the response.
		if (accessLevel < 10) {
			log.error("FORBIDDEN: User [" + request.getUserPrincipal().getName() + "] trying to access [" + objectId + "]");
			response.reset();
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "No access to " + objectId);
			return;
		} else {
			if (log.isDebugEnabled()) {
				// print some debugging info
				log.debug("<<<<===== /DownloadService/* =====>>>>");
				log.debug("<<<< UserID : " + request.getUserPrincipal().getName());
				log.debug("<<<< Access : " + accessLevel);
				log.debug("<<<< Path   : " + objectId);
			}
		}

		// get ClassName from URI
		// e.g. http://localhosting/DownloadService/com.ec.....X.class?arg1=v1

		String className = request.getRequestURI().substring(
				request.getContextPath().length() + request.getServletPath().length());

		// The name is the raw request URI after context and servlet path, and the URI excludes the
		// query string. For "/ctx/DownloadService/com.x.Report" with context "/ctx" and servlet
		// path "/DownloadService", the offset is 4 + 16 = 20, leaving "/com.x.Report", whose
		// leading slash is stripped here. An empty remainder or a lone "/" gets 400.
		if (className.length() > 1) {
			className = className.substring(1);
		} else {
			log.error("ClassName is not found on the URL, either missing or '/'");
			response.reset();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
					"ClassName is not found on the URL, either missing or '/'");
			return;
		}

		log.debug("Implementer Class Name: " + className);

		// load class

		Class<?> cls;
		try {
			// The class must be loadable and, for newInstance below, have an accessible
			// no-argument constructor; an unknown name gets 400.
			cls = Class.forName(className);
		} catch (ClassNotFoundException e) {
			log.error("ClassName [" + className + "] is not valid: " + e.toString());
			response.reset();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "ClassName [" + className + "] is not valid: "
					+ e.toString());
			return;
		}

		Map<String, String> paramMap = paramMap(request);

		// The content is closed after the download, which also triggers its cleanup().
		try (IDownloadContent downloadContent = (IDownloadContent) cls.newInstance()) {
			// init runs before any header or content method, since implementations such as
			// FileDownload fill their fields from this map.
			downloadContent.init(paramMap);

			if (downloadContent instanceof IStreamingDownloadContent) {
				// Streaming and char content get their headers before the output stream is opened
				// and written, as headers set after the response is committed no longer reach the
				// client.
				setupResponse(request, response, downloadContent);
				try (OutputStream os = response.getOutputStream();) {
					((IStreamingDownloadContent) downloadContent).writeContent(os);
				}
			} else if (downloadContent instanceof ICharDownloadContent) {
				setupResponse(request, response, downloadContent);
				try (OutputStream os = response.getOutputStream();) {
					// A null Reader is allowed: try-with-resources skips closing a null resource,
					// and the branch below only logs a warning, leaving an empty body.
					try (Reader rdr = ((ICharDownloadContent) downloadContent).getReader()) {
						// Characters are encoded as UTF-8 whatever Content-Type the content
						// reported. Resources close in reverse order: the writer (which also
						// closes os), then the reader, then os.
						try (Writer writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"))) {
							if (rdr == null) {
								log.warn("Download content is empty (NULL).");
							} else {
								IOUtils.copy(rdr, writer);
								writer.flush();
							}
						}
					}
				}
			} else {
				try (OutputStream os = response.getOutputStream();) {
					try (InputStream is = downloadContent.getInputStream();) {

						// Here headers are set only after getInputStream, so content that learns
						// its type while opening the stream, as FileDownload.getInputStream does,
						// can report it.
						setupResponse(request, response, downloadContent);

						if (is == null) {
							log.warn("Download content is empty (NULL).");
						} else {
							IOUtils.copy(is, os);
						}
					}
				}
			}
		} catch (IOException | DownloadContentException | InstantiationException
				| IllegalAccessException ex) {
			log.error("Error in DownloadService: " + ex.toString(), ex);
			// Any I/O, content or instantiation failure discards headers set so far and answers
			// 500 naming the class; try-with-resources has already closed the content by the time
			// this runs.
			response.reset();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error in ["
					+ className + "]: " + ex.toString());
		}

	}

	/**
	 * Flattens request parameters to their first value, with "" for a name that has no values. It
	 * then adds every non-null request attribute whose name starts with EC_, as its String.valueOf
	 * form. An attribute overwrites a parameter of the same name because it is put later.
	 */
	private Map<String, String> paramMap(HttpServletRequest request) {
		Map<String, String> paramMap = new HashMap<String, String>();

		// store request parameters in hashmap; only first parameter value is
		// used.
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			String value = entry.getValue().length > 0 ? entry.getValue()[0] : "";
			paramMap.put(entry.getKey(), value);

			if (log.isDebugEnabled()) {
				log.debug("Parameter  [" + entry.getKey() + "] [" + value + "]");
			}
		}

		// store all objects starting with EC_ to the paramMap
		for (String attrName : Collections.list(request.getAttributeNames())) {
			if (attrName.startsWith("EC_")) {
				Object value = request.getAttribute(attrName);
				if (value != null) {
					paramMap.put(attrName, String.valueOf(value));
					if (log.isDebugEnabled()) {
						log.debug("Parameter  [" + attrName + "] [" + value + "]");
					}
				}
			}
		}
		return paramMap;
	}

	/**
	 * Secure requests always get private, must-revalidate caching and ignore getCacheControl; on
	 * plain requests Cache-Control is set only when the content returns non-null. Disposition and
	 * type are likewise set only when non-null, after passing through
	 * TextResourceHelper.removeCRLF.
	 */
	private void setupResponse(HttpServletRequest request, HttpServletResponse response,
			IDownloadContent downloadContent) throws DownloadContentException {
		if (request.isSecure()) {
			// HTTP 1.0 control header
			response.setHeader("Pragma", "private");
			// HTTP 1.1 control header
			response.setHeader("Cache-Control", "private, must-revalidate");
		} else {
			if (downloadContent.getCacheControl() != null) {
				response.setHeader("Cache-Control", downloadContent.getCacheControl());
			}
		}
		if (downloadContent.getContentDisposition() != null) {
			response.setHeader("content-disposition",
					TextResourceHelper.removeCRLF(downloadContent.getContentDisposition()));
		}

		if (downloadContent.getContentType() != null) {
			response.setContentType(TextResourceHelper.removeCRLF(downloadContent.getContentType()));
		}
	}

	/**
	 * Process the HTTP Post request
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// POST is handled exactly like GET, so parameters may come from the query string or a form
		// body.
		doGet(request, response);
	}

}
