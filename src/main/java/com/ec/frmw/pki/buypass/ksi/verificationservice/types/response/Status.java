package com.ec.frmw.pki.buypass.ksi.verificationservice.types.response;

/**
 * Status of a signature or certificate check; code 0 means valid, a code above 0 a fault.
 */
public class Status implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * An absent code element leaves 0, which reads as valid.
     */
    private int code;

    public Status() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
