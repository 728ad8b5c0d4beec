/*
 * Client-side JAX-RPC service contract that yields the verification port, either at its own
 * configured address or at a URL the caller supplies.
 */
package com.ec.frmw.pki.buypass.ksi.verificationservice;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface Verificationservice extends Service {
    public String getverificationservicePortAddress();

    public VerificationservicePortType getverificationservicePort() throws ServiceException;

    public VerificationservicePortType getverificationservicePort(URL portAddress) throws ServiceException;
}
