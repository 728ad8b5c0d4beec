/*
 * Stand-in for the Signicat signing service client (com.signicat.services.client.signatureservice),
 * which is not published. Only the members frmw-core calls.
 *
 * The stand-in keeps the service in this JVM: registerDocument stores the document and returns a
 * new artifact; retrieveSaml answers once per artifact with a SAML 1.0 response whose assertion
 * carries the registered document as the attribute "document.data" (the stand-in holds no signing
 * keys, so the "signed" document is the registered Base64 text), or with a failure status for an
 * unknown artifact. The service address is not contacted.
 */
package com.signicat.services.client.signatureservice;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.rpc.ServiceException;

public class SignatureEndpointServiceLocator {

    private static final Map<String, String> registeredDocuments = new ConcurrentHashMap<String, String>();

    public SignatureEndpoint getsignatureservice(URL portAddress) throws ServiceException {
        if (portAddress == null) {
            throw new ServiceException("No address for the signature service");
        }
        return new Endpoint();
    }

    private static class Endpoint implements SignatureEndpoint {

        @Override
        public String registerDocument(String base64Document, String mimeType, String description) {
            String artifact = UUID.randomUUID().toString().replace("-", "");
            registeredDocuments.put(artifact, base64Document);
            return artifact;
        }

        @Override
        public String retrieveSaml(String artifact) {
            String document = artifact == null ? null : registeredDocuments.remove(artifact);
            StringBuilder xml = new StringBuilder();
            xml.append("<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\"")
               .append(" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"")
               .append(" ResponseID=\"_").append(UUID.randomUUID().toString().replace("-", "")).append("\"")
               .append(" MajorVersion=\"1\" MinorVersion=\"1\">");
            if (document == null) {
                xml.append("<samlp:Status><samlp:StatusCode Value=\"samlp:Requester\"/>")
                   .append("<samlp:StatusMessage>Unknown artifact: ").append(escape(String.valueOf(artifact)))
                   .append("</samlp:StatusMessage></samlp:Status>");
            } else {
                xml.append("<samlp:Status><samlp:StatusCode Value=\"samlp:Success\"/></samlp:Status>")
                   .append("<saml:Assertion MajorVersion=\"1\" MinorVersion=\"1\">")
                   .append("<saml:AttributeStatement>")
                   .append("<saml:Attribute AttributeName=\"document.data\" AttributeNamespace=\"signicat\">")
                   .append("<saml:AttributeValue>").append(escape(document)).append("</saml:AttributeValue>")
                   .append("</saml:Attribute>")
                   .append("</saml:AttributeStatement>")
                   .append("</saml:Assertion>");
            }
            xml.append("</samlp:Response>");
            return Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8));
        }

        private static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}
