package com.ec.frmw.pki.buypass.ksi.verificationservice.types.request;

import java.util.Calendar;

/**
 * Request of the verifyDocument operation: the signed document and the date it was signed.
 */
public class DocumentVerificationRequest implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The signed document as the service receives it.
     */
    private String data;

    /**
     * Sent as an XML dateTime.
     */
    private Calendar date;

    public DocumentVerificationRequest() {
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }
}
