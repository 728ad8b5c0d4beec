/*
 * Remote port of the verification service, with two operations that each take a request object and
 * return a VerificationResponse; as a java.rmi.Remote interface, each method must declare
 * RemoteException for transport failures.
 */
package com.ec.frmw.pki.buypass.ksi.verificationservice;

import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.DocumentVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.SoapMessageVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.VerificationResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface VerificationservicePortType extends Remote {
    VerificationResponse verifyDocument(DocumentVerificationRequest request) throws RemoteException;
    VerificationResponse verifySOAPMessage(SoapMessageVerificationRequest request) throws RemoteException;
}
