/*
 * Server-side binding of the verification port: both operations, for a whole document and for a
 * SOAP message, return null for every request without reading it, so callers receive no
 * VerificationResponse from this class.
 */
package com.ec.frmw.pki.buypass.ksi.verificationservice;

import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.DocumentVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.SoapMessageVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.VerificationResponse;

import java.rmi.RemoteException;

public class VerificationserviceBindingImpl implements VerificationservicePortType {
    @Override
    public VerificationResponse verifyDocument(DocumentVerificationRequest request) throws RemoteException {
        return null;
    }

    @Override
    public VerificationResponse verifySOAPMessage(SoapMessageVerificationRequest request) throws RemoteException {
        return null;
    }
}
