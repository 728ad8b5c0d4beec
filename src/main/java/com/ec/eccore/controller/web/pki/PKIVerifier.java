package com.ec.eccore.controller.web.pki;

/**
 * <p>
 * PKIVerifier is the signed document verification interface which all document verifier implementations should use.
 * </p>
 */
public interface PKIVerifier {
    /**
     * This is the value to expect from getStatusCode before any verification has run.
     */
    public static final int STATUS_UNKNOWN = -1;

    /**
     * Only STATUS_SIGNATURE_OK lets SignatureHandler.storeSignature go ahead. Every other code
     * causes it to throw a PKIException.
     */
    public static final int STATUS_SIGNATURE_OK = 0;
    public static final int STATUS_SIGNATURE_BAD = 1;
    public static final int STATUS_CERTIFICATE_ERROR = 2;
    public static final int STATUS_DOCUMENT_ERROR = 3;

    /**
     * This setter is responsible for storing the input document into internal storage
     * for processing
     *
     * @param signedDocument String containing the signed document.
     */
    void setSignedDocument(String signedDocument);


    /**
     * This needs to be the date of storage of the document as it was expected
     * by the signing operation.
     *
     * @param signedDate String containing the actual date
     */
    void setSignedDate(String signedDate);

    /**
     * @return an integer which should be any number part of the STATUS_ codes defined above.
     */
    int verify() throws PKIException;

    /**
     * @return the status code of the last operation
     */
    int getStatusCode();

    /**
     * Obtains the plainText data in the signed Document to process it to store to the database
     */
    String getData();
}
