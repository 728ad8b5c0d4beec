package com.ec.frmw.pki.buypass.ksi.verificationservice.types.response;

/**
 * Result of verifying a signature: the signed data (Base64), whether the document is OK, and the
 * status of the signature and of the signer's certificate (code 0 when valid).
 */
public class SignatureVerification implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String data;

    /**
     * Bean property "status", read through isStatus; separate from the two Status objects.
     */
    private boolean status;

    /**
     * Null when the response leaves this element out, as with certificateStatus.
     */
    private Status signatureStatus;

    private Status certificateStatus;

    public SignatureVerification() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Status getSignatureStatus() {
        return signatureStatus;
    }

    public void setSignatureStatus(Status signatureStatus) {
        this.signatureStatus = signatureStatus;
    }

    public Status getCertificateStatus() {
        return certificateStatus;
    }

    public void setCertificateStatus(Status certificateStatus) {
        this.certificateStatus = certificateStatus;
    }
}
