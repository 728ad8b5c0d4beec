/*
 * Stand-in for the Signicat signing service client (com.signicat.services.client.signatureservice),
 * which is not published. Only the members frmw-core calls.
 */
package com.signicat.services.client.signatureservice;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Port of the signature service: a document is registered for signing and the SAML response of
 * the signing is fetched by the artifact that the registration returned.
 */
public interface SignatureEndpoint extends Remote {

    /**
     * @param base64Document the document to sign, Base64 encoded
     * @return the artifact that names the registered document
     */
    String registerDocument(String base64Document, String mimeType, String description) throws RemoteException;

    /**
     * @return the SAML response for the artifact, Base64 encoded
     */
    String retrieveSaml(String artifact) throws RemoteException;
}
