package com.ec.eccommon.genericmodel.model.web;

import com.ec.eccore.model.AbstractWebModel;
import com.ec.eccore.model.DocumentModel;
import com.ec.eccore.util.URLEncoder;
import com.ec.eccore.util.WebServerHelper;
import com.ec.eccore.util.transform.TransformerException;
import com.ec.eccore.util.xml.XMLFormatHelper;
import com.ec.eccore.util.xml.XMLResolveArgs;
import com.ec.eccore.view.web.ViewEventException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class GenericHttpXmlModel extends AbstractWebModel implements DocumentModel {
	private static final Logger log = Logger.getLogger(GenericHttpXmlModel.class);

	/**
	 * get the Xml from a model
	 *
	 * @return Xml
	 */
	@Override
	public String toXml() throws ViewEventException {
		GenericUtilModel genericUtilModel = new GenericUtilModel();
        XMLResolveArgs xmlResolveArgs = new XMLResolveArgs();
		XMLFormatHelper result = new XMLFormatHelper();
        String xml = null;
        try
        {
			// Created once, outside the loop, so fields from an earlier "modelUrl" arg are also
			// posted by later ones, and a repeated name keeps its last value.
			Map<String, String> httpParams = new HashMap<String, String>();
			for (Object o1 : getConfiguration().selectNodes("arg"))
            {
                Element param = (Element) o1;

                if ("modelUrl".equalsIgnoreCase(param.attributeValue("name")))
                {
                    // The arg's own resolved value is the path appended to the web server URL; its
                    // child args become the form fields.
                    String urlString = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
					for (Object o : param.selectNodes("arg"))
                    {
                        Element arg = (Element) o;
                        String name = arg.attributeValue("name");
                        String value = (String) xmlResolveArgs.resolveArgumentValue(arg, getViewEvent());
						httpParams.put(name, value);
                    }

					URL url = new URL(WebServerHelper.getWebServerURL() + urlString);
					xml = doHttpPost(url, httpParams);
					// A reply that is not XML is only logged: the helper keeps whatever document
					// it had, so with none the raw text in xml is what toXml returns.
					try {
						result.setDocument(DocumentHelper.parseText(xml));
					} catch (DocumentException e) {
						log.info("Not returning xml");
						if (log.isDebugEnabled()) {
							log.debug("httpPost returned: " + xml);
						}
					}
				}
                else if ("xmlMerge".equalsIgnoreCase(param.attributeValue("name")))
                {
                    // The arg's resolved value is the merge URL, and the element itself carries
                    // the merge's settings.
                    String url = (String) xmlResolveArgs.resolveArgumentValue(param, getViewEvent());
					genericUtilModel.performeXmlMerge(result, url, param, getViewEvent());
				}
                else if ("xslt".equalsIgnoreCase(param.attributeValue("name")))
                    genericUtilModel.performeXsltTransformation(result, param, getViewEvent());
                else if ("transform".equalsIgnoreCase(param.attributeValue("name")))
                    genericUtilModel.doTransformation(result, param, getViewEvent());
			} //end for
		} catch (IOException | TransformerException e) {
            // Covers a malformed URL or a failed post as well as a failed transform step; each is
            // wrapped in a ViewEventException.
            log.error("Got an exception: " + e.getMessage(), e);
            throw new ViewEventException(e.getMessage(), e);
        }
		// Check if we have a document
		if (result.getDocument() != null) {
			try {
				// A document, when present, takes precedence over the raw reply text.
				xml = XMLFormatHelper.toXml(result.getDocument());
			} catch (IOException e) {
				throw new ViewEventException("Error parsing document", e);
			}
		}

		return xml;
	}

	/**
	 * get the document of the model (what QueryControllerBean reads)
	 *
	 * @return Document
	 */
	@Override
	public Document toDocument() throws ViewEventException {
		String xml = toXml();
		try {
			// A null or empty result gives a null document; non-XML raw text fails here instead.
			return xml == null || xml.isEmpty() ? null : DocumentHelper.parseText(xml);
		} catch (DocumentException e) {
			throw new ViewEventException("The model URL did not return XML", e);
		}
	}

	/**
	 * Posts the given data as a form to the url and returns the response body
	 */
	private String doHttpPost(URL dataURL, Map<String, String> dataToSend) throws IOException {
		StringBuffer result = new StringBuffer();

		try {
			HttpURLConnection connection = (HttpURLConnection) dataURL.openConnection();

			connection.setDoOutput(true);
			// Redirects are not followed, so the response of the first URL is what gets read.
			connection.setInstanceFollowRedirects(false);
			connection.setRequestMethod("POST");


			//data to send
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream(512);
			PrintWriter out = new PrintWriter(byteStream, true);
			// Make sure the same session is used .
			// We send jsessionid, but we could also use the same technique adding a session parameter
			connection.setRequestProperty("Cookie", "JSESSIONID=" + getViewEvent().getSession().getId() + ";");
            // Empty before the first pair, so the body reads "a=1&b=2". Pair order follows HashMap
            // iteration, not configuration order.
            String amp = "";
            for (String key : dataToSend.keySet())
            {
                out.print(amp);

                out.print(URLEncoder.encode(key) + "=");
                out.print(URLEncoder.encode(dataToSend.get(key)));
                amp = "&";
            }

            out.flush();

			String length = String.valueOf(byteStream.size());
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byteStream.writeTo(connection.getOutputStream());
			byteStream.writeTo(System.out); // Print out the sent data on the log

			//Read result
			try (BufferedReader in = new BufferedReader(
				new InputStreamReader(
					connection.getInputStream()))) {
				String inputLine;
				String linefeed = "\n";

				// Lines are joined again with "\n", so original line endings are normalized and a
				// trailing newline is added.
				while ((inputLine = in.readLine()) != null) {
					result.append(inputLine);
					result.append(linefeed);
				}
			}
		} catch (IOException ioe) {
			log.error("IOException: " + ioe, ioe);
			throw ioe;
		}

		return result.toString();
	}
}
