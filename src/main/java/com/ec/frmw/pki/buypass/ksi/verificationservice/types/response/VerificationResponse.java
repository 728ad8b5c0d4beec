/*
 * Holds the one SignatureVerification a verification reply carries; Axis builds it with the
 * no-argument constructor and fills it through the setter.
 */
package com.ec.frmw.pki.buypass.ksi.verificationservice.types.response;

/**
 * Response of the verification operations: the result of verifying the signature.
 */
public class VerificationResponse implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set from the reply.
     */
    private SignatureVerification signatureverification;

    public VerificationResponse() {
    }

    public SignatureVerification getSignatureverification() {
        return signatureverification;
    }

    public void setSignatureverification(SignatureVerification signatureverification) {
        this.signatureverification = signatureverification;
    }
}
