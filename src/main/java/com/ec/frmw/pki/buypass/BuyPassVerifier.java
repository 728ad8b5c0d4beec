/*
 * Checks a signed document against a remote verification web service. Callers set the signed
 * document and its signing date, then call verify. verify parses the date, reads the endpoint URL
 * from configuration, sends the request, and keeps both the returned data and a condensed status
 * code. getStatusCode and getData expose those results afterwards, and statusCode stays -1 until a
 * verify call finishes.
 */
package com.ec.frmw.pki.buypass;

import com.ec.eccore.controller.web.pki.PKIException;
import com.ec.eccore.controller.web.pki.PKIVerifier;
import com.ec.eccore.controller.web.pki.SignatureHelper;
import com.ec.eccore.util.date.DateHelper;
import com.ec.frmw.pki.buypass.ksi.verificationservice.VerificationserviceLocator;
import com.ec.frmw.pki.buypass.ksi.verificationservice.VerificationservicePortType;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.DocumentVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.VerificationResponse;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public class BuyPassVerifier implements PKIVerifier {

	private static final String END_POINT_KEY = "/com/ec/frmw/pki/buypass/verificationServiceUrl";
	private static final Logger log = Logger.getLogger(BuyPassVerifier.class);
	private String signedDocument;
	private String date;
	private String verifiedDocument;
	private int statusCode = -1;

	@Override
	public int verify() throws PKIException {
		// Both setters reject null, so this check fires only when one of them was never called.
		if (signedDocument == null || date == null) {
			throw new PKIException("Document or date has not been set on verifier - verification not possible.");
		}
		
		try {

			DocumentVerificationRequest req = new DocumentVerificationRequest();
			req.setData(this.signedDocument);
			// If DateHelper.toCalendar fails, the ParseException is reported together with the
			// offending date string.
			req.setDate(DateHelper.toCalendar(date));

			String endPointUrl = SignatureHelper.getProperty(END_POINT_KEY);

			log.debug("Getting verification service port from: " + endPointUrl);

			VerificationserviceLocator locator = new VerificationserviceLocator();
			VerificationservicePortType service = locator
					.getverificationservicePort(new URL(endPointUrl));

			log.debug("Verifying document.");
			VerificationResponse res = service.verifyDocument(req);
			verifiedDocument = res.getSignatureverification().getData();
			statusCode = resolveStatusCode(res);
			return statusCode;
		} catch (ParseException e) {
			throw new PKIException("Invalid date format: " + date, e);
		} catch (MalformedURLException e) {
			throw new PKIException("Invalid url in property: " + END_POINT_KEY,
					e);
		} catch (ServiceException e) {
			throw new PKIException(
					"Failed to get verification service port from url: "
							+ END_POINT_KEY, e);
		} catch (RemoteException e) {
			// An SSL handshake failure or a missing target service is raised as PKIException. Any
			// other remote fault is treated as an invalid signature and returns status 1, leaving
			// verifiedDocument unchanged.
			String error = e.getMessage();

			if (e.detail instanceof SSLHandshakeException) {
				throw new PKIException("SSL Error when verifying signature", e);
			}

			if (error != null
					&& error.contains("The AXIS engine could not find a target service to invoke!")) {
				throw new PKIException("Can't find verification service", e);
			}
			
			statusCode = 1;
			return statusCode;
		}
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String getData() {
		return verifiedDocument;
	}

	@Override
	public void setSignedDate(String date) {

		if (date == null) 
			throw new IllegalArgumentException("Argument 'date' is null.");
		
		this.date = date;

	}

	@Override
	public void setSignedDocument(String document) {

		if (document == null) 
			throw new IllegalArgumentException("Argument 'document' is null.");
		
		this.signedDocument = document;
	}

	// 3: document not ok, 1: signature invalid, 2: certificate invalid, 0: valid
	private int resolveStatusCode(VerificationResponse res) {
		boolean docOk = res.getSignatureverification().isStatus();
		int signatureStatusCode = res.getSignatureverification()
				.getSignatureStatus().getCode();
		int certificateStatusCode = res.getSignatureverification()
				.getCertificateStatus().getCode();

		log.debug("PKI document status: " + docOk);
		log.debug("PKI signature status: " + signatureStatusCode);
		log.debug("PKI certificate status: " + certificateStatusCode);

		// The checks run in priority order, so only the first failure is reported. For example,
		// docOk true with signature code 0 and certificate code 5 gives 2, while docOk false gives
		// 3 whatever the other codes are. Any positive code counts as a failure; zero or a
		// negative code counts as passing.
		if (!docOk) {
			return 3;
		} else if (signatureStatusCode > 0) {
			return 1;
		} else if (certificateStatusCode > 0) {
			return 2;
		} else {
			return 0;
		}
	}
}
