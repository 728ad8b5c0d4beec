/*
 * Runs a two-step remote signing flow through a SOAP signature service. prepareSigning reads the
 * configured sign-page URL and registers the Base64-encoded text with the web service to obtain an
 * artifact. It then returns a redirect URL that carries the artifact and an encoded return target
 * built from the setReturnConfig values. When the user comes back, sign uses the stored artifact
 * to fetch the SAML result through RetrieveSaml and returns the signed document. The artifact and
 * return settings are instance state, so setReturnConfig, prepareSigning and sign must run in that
 * order on the same object.
 */
package com.ec.frmw.pki.buypass;

import com.ec.eccore.controller.web.pki.PKICancelledException;
import com.ec.eccore.controller.web.pki.PKIException;
import com.ec.eccore.controller.web.pki.PKISigner;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;
import com.signicat.services.client.signatureservice.SignatureEndpoint;
import com.signicat.services.client.signatureservice.SignatureEndpointServiceLocator;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.rmi.RemoteException;

import javax.ejb.FinderException;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.xml.rpc.ServiceException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

public class BuyPassSigner implements PKISigner {

	private static final String CTRL_PROPERTY_KEY_WSSIGNURL = "/com/ec/frmw/pki/buypass/WSSignServiceUrl";
	private static final String CTRL_PROPERTY_KEY_KSISIGNURL = "/com/ec/frmw/pki/buypass/ksiSignUrl";
	private static final Logger log = Logger.getLogger(BuyPassSigner.class);

	private String artifact = null;
	private String returnHost = "";
	private String returnScheme = "";
	private String returnPort = "";

	@Override
	public String prepareSigning(String dataString) throws PKIException {
		log.debug("Running prepareSigning()");
		String userSignatureUrl;
		try {
			userSignatureUrl = CustomiseMgr.getCustomiseView()
					.getProperty(CTRL_PROPERTY_KEY_KSISIGNURL)
					.getValueString();
		} catch (FinderException e) {
			log.error("Problem when prepareSigning() " + e.getMessage());
			throw new PKIException(e);
		} catch (NamingException e) {
			log.error("Problem when prepareSigning() " + e.getMessage());
			throw new PKIException(e);
		}

		String urlAndParams = "";
		String documentDescription = "Document containing data to be signed.";

		log.debug("userSignatureUrl: " + userSignatureUrl);

		// Setup document to be sent to BuyPass
		postDocument(dataString, documentDescription);

		log.debug("In prepareSigning(), Artifact is: " + artifact);

		String paramSep = "?";
		if (userSignatureUrl.indexOf(paramSep) != -1) {
			paramSep = "&";
		}

		// If registration produced no artifact (null or empty), no redirect can be built and the
		// method returns the empty string.
		if (artifact != null && !artifact.equalsIgnoreCase("")) {
			String returnUrl = buildReturnURL();

			urlAndParams = userSignatureUrl + paramSep + "documentArtifact="
					+ artifact + "&target=" + returnUrl;

			log.debug("Redirecting to " + urlAndParams);
		}
		return urlAndParams;
	}

	protected String buildReturnURL() throws PKIException {

		String[] components = this.returnHost.split("/", 2);
		String rest = "";

		if (components.length > 1) {
			this.returnHost = components[0];
			rest = "/" + components[1];
		}

		String returnUrl = this.returnScheme + "://" + this.returnHost + ":"
				+ this.returnPort + rest + "/xhtml/screen/pkisigning.jsf";

		log.debug("Target URL  " + returnUrl);

		try {
			returnUrl = URLEncoder.encode(returnUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new PKIException(e);
		}

		return returnUrl;
	}

	private void postDocument(String text, String documentDescription)
			throws PKIException {
		log.debug("Running postDocument()");

		String signatureserviceUrl = "";

		String mimeType = "text/plain";

		try {
			signatureserviceUrl = CustomiseMgr
					.getCustomiseView()
					.getProperty(CTRL_PROPERTY_KEY_WSSIGNURL)
					.getValueString();
		} catch (FinderException e) {
			throw new PKIException(e);
		} catch (NamingException e) {
			throw new PKIException(e);
		}

		if (log.isDebugEnabled()) {
			log.debug("URL to KSI: " + signatureserviceUrl);
			log.debug("Text to sign: " + text);
			log.debug("Mime Type: " + mimeType);
			log.debug("Document description: " + documentDescription);
		}

		// mimeType is a local constant and the only caller passes a literal description. In
		// practice, then, a null text or a null URL property ends the method without calling the
		// service, and artifact keeps its previous value.
		if (signatureserviceUrl == null || text == null || mimeType == null
				|| documentDescription == null) {
			return;
		} else {
			// The text is encoded as UTF-8, so the bytes sent do not depend on the JVM's
			// encoding setting.
			byte[] base64encoded = Base64.encodeBase64(text.getBytes(Charset.forName("UTF-8")));

			SignatureEndpointServiceLocator locator = new SignatureEndpointServiceLocator();
			SignatureEndpoint service;
			try {
				service = locator.getsignatureservice(new URL(
						signatureserviceUrl));
				log.debug("In postDocument(), Calling web service to register document...");
				// Base64 output contains only ASCII characters, so converting it to a String with
				// the platform charset gives the same characters. The returned artifact is kept
				// for prepareSigning and sign.
				artifact = service.registerDocument(new String(base64encoded),
						mimeType, documentDescription);
				log.debug("In postDocument(), Artifact recieved: " + artifact);
			} catch (MalformedURLException e) {
				throw new PKIException(e);
			} catch (ServiceException e) {
				throw new PKIException(e);
			} catch (RemoteException e) {
				throw new PKIException(e);
			}
		}
	}

	@Override
	public String sign() throws ServletException,PKICancelledException  {
		String signedDocument = null;
		try {
			String url = CustomiseMgr
					.getCustomiseView()
					.getProperty(CTRL_PROPERTY_KEY_WSSIGNURL)
					.getValueString();

			log.debug("Running retrieveDocument(), URL is: " + url);

			// Without an artifact from prepareSigning, or without a configured URL, no retrieval
			// is attempted and null is returned.
			if (!(artifact == null || url == null)) {

				SignatureEndpointServiceLocator locator = new SignatureEndpointServiceLocator();
				SignatureEndpoint service;

				service = locator.getsignatureservice(new URL(url));

				log.debug("Calling web service to retrieve signed document...");
			    SamlResponse samlResp = new RetrieveSaml().retrieve(service, artifact);

				log.debug(samlResp.getStatusMessage());

				if (samlResp.isSuccess()) {
					log.debug("Saml Assertion recieved");
					signedDocument = samlResp.getSignedDocument();
					log.debug("retrieveDocument(), Finished retrieving document.");
					log.debug("signedDocument: " + signedDocument);
				} 
				
				// A failed response that is not a cancellation leaves signedDocument null, so null
				// is returned. A cancellation is raised separately as PKICancelledException, which
				// callers can catch apart from other failures.
				if ( samlResp.isCancelled() ) {
					throw new PKICancelledException();
				}
					
			}
			
		} catch (MalformedURLException e) {
			// Every checked configuration and service error is wrapped in ServletException, the
			// checked type the method declares.
			throw new ServletException("Error signing document:" ,e);
		} catch (RemoteException e) {
			throw new ServletException("Error signing document:" ,e);
		} catch (ServiceException e) {
			throw new ServletException("Error signing document:" ,e);
		} catch (FinderException e) {
			throw new ServletException("Error signing document:" ,e);
		} catch (NamingException e) {
			throw new ServletException("Error signing document:" ,e);
		}
		return signedDocument;
	}

	@Override
	public void setReturnConfig(String scheme, String servername, int port) {
		this.returnScheme = scheme;
		this.returnHost = servername;
		// The port is stored as text so that buildReturnURL can concatenate it directly.
		this.returnPort = "" + port;
	}

}
