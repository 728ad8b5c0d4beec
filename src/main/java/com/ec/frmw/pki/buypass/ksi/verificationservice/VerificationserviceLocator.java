package com.ec.frmw.pki.buypass.ksi.verificationservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

/**
 * Axis service locator for the verification service. The port is reached at the address given to
 * getverificationservicePort(URL); without one, at the default address below.
 */
public class VerificationserviceLocator extends org.apache.axis.client.Service implements Verificationservice {
    private static final long serialVersionUID = 1L;

    // Use to get a proxy class for verificationservicePort
    private String verificationservicePort_address = "http://localhost:8080/verificationservice";

    // The WSDD service name defaults to the port name.
    private String verificationservicePortWSDDServiceName = "verificationservicePort";

    public VerificationserviceLocator() {
    }

    @Override
    public String getverificationservicePortAddress() {
        return verificationservicePort_address;
    }

    /**
     * Uses the stored address; if it is not a valid URL the MalformedURLException comes wrapped in
     * a ServiceException.
     */
    @Override
    public VerificationservicePortType getverificationservicePort() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(verificationservicePort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getverificationservicePort(endpoint);
    }

    @Override
    public VerificationservicePortType getverificationservicePort(URL portAddress) throws ServiceException {
        try {
            // The stub uses this locator as its service, so it shares the locator's type mappings.
            VerificationserviceBindingStub _stub = new VerificationserviceBindingStub(portAddress, this);
            // The port name is set on every call the stub creates.
            _stub.setPortName(verificationservicePortWSDDServiceName);
            return _stub;
        } catch (AxisFault e) {
            // Stub construction faults reach the caller as ServiceException.
            throw new ServiceException(e);
        }
    }
}
