/*
 * Stand-in for the remote KSI verification service (BuyPass) that BuyPassVerifier calls through the
 * module's Axis client (com.ec.frmw.pki.buypass.ksi.verificationservice): a SOAP 1.1 endpoint on a
 * loopback port answering the verifyDocument operation, which is all the module calls.
 *
 * It works from its input: the document is the Base64 text the signing service stand-in returns as the
 * signed document (com.signicat.services.client.signatureservice holds no signing keys). The document
 * counts as OK when it is Base64 and decodes to something; it is returned as the verified data. The
 * certificate is reported faulty (code 1) when the signing date lies after the time of the request,
 * since no certificate can have signed then. A request without a document is answered with a SOAP fault.
 * Left out: real signatures and certificates (the signature status is 0 for every OK document),
 * verifySOAPMessage, WSDL, HTTPS.
 */
package standin.ksi;

import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import io.undertow.Undertow;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.BlockingHandler;
import io.undertow.util.Headers;

public final class VerificationService {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NS_RESPONSE = "urn:ksi:verificationservice:types:response";

    private static Undertow server;
    private static String url;

    private VerificationService() {
    }

    /** Starts the service on a free loopback port; returns its address (the verification service URL). */
    public static synchronized String start() {
        if (server == null) {
            server = Undertow.builder().addHttpListener(0, "localhost")
                    .setHandler(new BlockingHandler(VerificationService::handle)).build();
            server.start();
            int port = ((InetSocketAddress) server.getListenerInfo().get(0).getAddress()).getPort();
            url = "http://localhost:" + port + "/verificationservice";
        }
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    private static void handle(HttpServerExchange exchange) throws Exception {
        Document request;
        try (InputStream in = exchange.getInputStream()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            request = factory.newDocumentBuilder().parse(in);
        }
        String data = text(request, "data");
        String date = text(request, "date");
        Document response = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element body = (Element) response.appendChild(response.createElementNS(SOAP, "soapenv:Envelope"))
                .appendChild(response.createElementNS(SOAP, "soapenv:Body"));
        if (data == null || data.isEmpty()) {
            Element fault = (Element) body.appendChild(response.createElementNS(SOAP, "soapenv:Fault"));
            fault.appendChild(response.createElement("faultcode")).setTextContent("soapenv:Client");
            fault.appendChild(response.createElement("faultstring")).setTextContent("No document to verify");
            exchange.setStatusCode(500);
        } else {
            boolean documentOk = decodes(data);
            boolean signedLater = date != null
                    && DatatypeFactory.newInstance().newXMLGregorianCalendar(date.trim()).toGregorianCalendar()
                            .getTimeInMillis() > System.currentTimeMillis();
            Element verification = (Element) body.appendChild(response.createElementNS(NS_RESPONSE, "verificationResponse"))
                    .appendChild(response.createElement("signatureverification"));
            verification.appendChild(response.createElement("data")).setTextContent(data);
            verification.appendChild(response.createElement("status")).setTextContent(String.valueOf(documentOk));
            verification.appendChild(response.createElement("signatureStatus"))
                    .appendChild(response.createElement("code")).setTextContent(documentOk ? "0" : "1");
            verification.appendChild(response.createElement("certificateStatus"))
                    .appendChild(response.createElement("code")).setTextContent(signedLater ? "1" : "0");
        }
        StringWriter xml = new StringWriter();
        javax.xml.transform.Transformer out = TransformerFactory.newInstance().newTransformer();
        out.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        out.transform(new DOMSource(response), new StreamResult(xml));
        exchange.getResponseHeaders().put(Headers.CONTENT_TYPE, "text/xml; charset=utf-8");
        exchange.getResponseSender().send(xml.toString(), StandardCharsets.UTF_8);
    }

    /** The text of the first element of that local name, in any namespace; null if there is none. */
    private static String text(Document doc, String localName) {
        NodeList nodes = doc.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static boolean decodes(String data) {
        try {
            return Base64.getMimeDecoder().decode(data.trim()).length > 0
                    && data.trim().matches("[A-Za-z0-9+/=\\s]+");
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
