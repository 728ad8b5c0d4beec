/*
 * Fetches the SAML result for a signing artifact and reduces it to a SamlResponse. The Base64 text
 * from the service is decoded and parsed with external entities and DTD loading switched off. The
 * status code then selects one of two paths. On failure, the status message is recorded along with
 * a user-cancel flag. On success, chosen assertion attributes such as the signed document and the
 * signer's names are copied into the result.
 */
package com.ec.frmw.pki.buypass;

import com.signicat.services.client.signatureservice.SignatureEndpoint;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.List;

import javax.servlet.ServletException;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

public class RetrieveSaml {
	private final Logger log = Logger.getLogger(getClass());

	public SamlResponse retrieve(SignatureEndpoint service, String artifact)
			throws RemoteException, ServletException {

		log.debug("retrieveSamlDOM(" + artifact + ")");

		SamlResponse result = new SamlResponse();
		result.setSuccess(false);
		String xml = service.retrieveSaml(artifact);

		// A null reply leaves nothing to parse, so it is raised as an error rather than reported
		// as a failed status.
		if (xml == null)
			throw new ServletException(
					"Error signing document: Signing service didnt return signed document");

		result.setOriginalResponse(xml);
		try {
			byte[] decode = new Base64().decode(xml);
			// new String(decode) uses the platform default charset, so how non-ASCII content in
			// the SAML is read depends on the JVM's encoding setting.
			result.setDecodedResponse( new String(decode));
			
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities or DTDs from the response
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Reader in = new StringReader(result.getDecodedResponse());
			Document doc = null;
			Element root = null;
			Element attributeStatement = null;
			
			doc = builder.build(in);
			root = doc.getRootElement();
			
			Namespace ns = Namespace.getNamespace("samlp",
					"urn:oasis:names:tc:SAML:1.0:assertion");
			
			// check result
			Element status = root.getChild("Status", root.getNamespace())
					.getChild("StatusCode", root.getNamespace());
			// The Value attribute is compared as plain text, 'samlp:' prefix included, so only
			// that exact string counts as success.
			if ("samlp:Success".equals(status.getAttributeValue("Value"))) {
				result.setSuccess(true);
			} else {
				result.setSuccess(false);
				status = root.getChild("Status", root.getNamespace()).getChild(
						"StatusMessage", root.getNamespace());
				result.setStatusMessage(status.getValue());

				String errorMsg = root.getChild("Status", root.getNamespace())
						.getChild("StatusMessage", root.getNamespace())
						.getValue();

				// Cancellation is recognised when this marker appears anywhere in the status
				// message text.
				if (errorMsg != null && errorMsg.contains("urn:signicat:error:usercancel")) {
					result.setCancelled(true);
				}
				return result;
			}

			// Unlike Status, the assertion elements are looked up in the SAML 1.0 assertion
			// namespace held by ns rather than the root element's namespace.
			attributeStatement = root.getChild("Assertion", ns).getChild(
					"AttributeStatement", ns);
			List elementList = attributeStatement.getChildren();
			for (int i = 0; i < elementList.size(); i++) {
				// Each element contains an attribute name and value
				Element element = (Element) elementList.get(i);
				if ("Attribute".equals(element.getName())) {
					// Get the attribute value
					String elementValue = element.getValue();

					// Get the name of the attribute
					List attributeList = element.getAttributes();
					for (int j = 0; j < attributeList.size(); j++) {
						Attribute attribute = (Attribute) attributeList.get(j);
						if ("AttributeName".equals(attribute.getName())) {
							String attributeName = attribute.getValue();

							// Attributes are matched by their AttributeName value. getValue joins
							// all the text inside the Attribute element, and a repeated name
							// overwrites the earlier value.
							if ("document.data".equals(attributeName))
								result.setSignedDocument(elementValue);
							if ("firstname".equals(attributeName))
								result.setFirstName(elementValue);
							if ("lastname".equals(attributeName))
								result.setLastName(elementValue);
							if ("buypass-id".equals(attributeName))
								result.setUserName(elementValue);
						}
					}
				}
			}
		} catch (JDOMException e) {
			throw new ServletException(e);
		} catch (IOException e) {
			throw new ServletException(e);
		}
		return result;
	}
}
