package com.ec.frmw.pki.buypass;

/**
 * The SAML response of the signature service as RetrieveSaml reads it: whether the signing
 * succeeded or was cancelled by the user, the status message, the response as received and
 * decoded, the signed document and the signer's names.
 */
public class SamlResponse {

	private boolean success;
	/**
	 * Kept apart from success, so a signing the user cancelled can be told from one that failed.
	 */
	private boolean cancelled;
	private String statusMessage;
	/**
	 * The response as it arrived, before decoding; decodedResponse holds the decoded form.
	 */
	private String originalResponse;
	private String decodedResponse;
	/**
	 * The signed document returned with the response.
	 */
	private String signedDocument;
	private String firstName;
	private String lastName;
	private String userName;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public void setOriginalResponse(String originalResponse) {
		this.originalResponse = originalResponse;
	}

	public String getDecodedResponse() {
		return decodedResponse;
	}

	public void setDecodedResponse(String decodedResponse) {
		this.decodedResponse = decodedResponse;
	}

	public String getSignedDocument() {
		return signedDocument;
	}

	public void setSignedDocument(String signedDocument) {
		this.signedDocument = signedDocument;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
