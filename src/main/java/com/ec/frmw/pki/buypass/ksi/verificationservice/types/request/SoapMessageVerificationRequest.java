package com.ec.frmw.pki.buypass.ksi.verificationservice.types.request;

/**
 * Request of the verifySOAPMessage operation. Nothing in the module fills it, so it carries no
 * fields here.
 */
public class SoapMessageVerificationRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With no properties it goes out as an empty request element.
     */
    public SoapMessageVerificationRequest() {
    }
}
