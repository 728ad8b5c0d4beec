/*
 * Sends signature verification requests to a remote service over SOAP with Apache Axis and returns
 * the parsed reply. A static table describes the two operations. The constructor records the
 * endpoint and the pairs of bean class and XML type, and createCall registers those pairs with
 * Axis on the stub's first call only. Both public methods go through invoke, which configures a
 * fresh Call, sends the request as the single body part and converts the result.
 */
package com.ec.frmw.pki.buypass.ksi.verificationservice;

import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.DocumentVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.request.SoapMessageVerificationRequest;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.SignatureVerification;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.Status;
import com.ec.frmw.pki.buypass.ksi.verificationservice.types.response.VerificationResponse;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;

/**
 * Axis client stub of the verification port (document/literal SOAP 1.1). The request goes as the
 * body element {urn:ksi:verificationservice:types:request}documentVerificationRequest (or
 * soapMessageVerificationRequest), the answer comes as the body element
 * {urn:ksi:verificationservice:types:response}verificationResponse; the fields of the types are
 * child elements named as their properties.
 */
public class VerificationserviceBindingStub extends org.apache.axis.client.Stub implements VerificationservicePortType {
    /**
     * Every request QName below uses NS_REQUEST and every response QName NS_RESPONSE; if these
     * differ from the service's schema, Axis cannot map the body to the beans.
     */
    static final String NS_REQUEST = "urn:ksi:verificationservice:types:request";
    static final String NS_RESPONSE = "urn:ksi:verificationservice:types:response";

    /**
     * Parallel lists, where entry i of one pairs with entry i of the other; addBeanMapping is the
     * only place that appends, always to both.
     */
    private final Vector<Class<?>> cachedSerClasses = new Vector<Class<?>>();
    private final Vector<QName> cachedSerQNames = new Vector<QName>();

    /**
     * Positional: verifyDocument invokes entry 0 and verifySOAPMessage entry 1, so the order set
     * in the static block must stay in step with them.
     */
    static final OperationDesc[] _operations = new OperationDesc[2];

    static {
        _operations[0] = operation("verifyDocument",
                new QName(NS_REQUEST, "documentVerificationRequest"),
                new QName(NS_REQUEST, "DocumentVerificationRequest"), DocumentVerificationRequest.class);
        _operations[1] = operation("verifySOAPMessage",
                new QName(NS_REQUEST, "soapMessageVerificationRequest"),
                new QName(NS_REQUEST, "SoapMessageVerificationRequest"), SoapMessageVerificationRequest.class);
    }

    /**
     * The two false flags keep the parameter in the SOAP body, not a header; each operation
     * expects a verificationResponse element back, bound to VerificationResponse.
     */
    private static OperationDesc operation(String name, QName paramQName, QName paramType, Class<?> paramClass) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        ParameterDesc param = new ParameterDesc(paramQName, ParameterDesc.IN, paramType, paramClass, false, false);
        oper.addParameter(param);
        oper.setReturnType(new QName(NS_RESPONSE, "VerificationResponse"));
        oper.setReturnClass(VerificationResponse.class);
        oper.setReturnQName(new QName(NS_RESPONSE, "verificationResponse"));
        oper.setStyle(Style.DOCUMENT);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    /**
     * With no service given, a new Axis Service is created, so the stub also works on its own; the
     * locator passes itself instead.
     */
    public VerificationserviceBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        ((org.apache.axis.client.Service) super.service).setTypeMappingVersion("1.2");
        super.cachedEndpoint = endpointURL;
        // The nested SignatureVerification and Status need mappings too, since Axis deserializes
        // each complex type in the reply through its own bean mapping.
        addBeanMapping(DocumentVerificationRequest.class, new QName(NS_REQUEST, "DocumentVerificationRequest"));
        addBeanMapping(SoapMessageVerificationRequest.class, new QName(NS_REQUEST, "SoapMessageVerificationRequest"));
        addBeanMapping(VerificationResponse.class, new QName(NS_RESPONSE, "VerificationResponse"));
        addBeanMapping(SignatureVerification.class, new QName(NS_RESPONSE, "SignatureVerification"));
        addBeanMapping(Status.class, new QName(NS_RESPONSE, "Status"));
    }

    private void addBeanMapping(Class<?> cls, QName qName) {
        cachedSerClasses.add(cls);
        cachedSerQNames.add(qName);
    }

    protected Call createCall() throws RemoteException {
        try {
            Call _call = super._createCall();
            // Endpoint and port name are copied only when set; invoke has already refused a null
            // endpoint before calling here.
            if (super.cachedEndpoint != null) {
                _call.setTargetEndpointAddress(super.cachedEndpoint);
            }
            if (super.cachedPortName != null) {
                _call.setPortName(super.cachedPortName);
            }
            // The type mappings are registered in the service's registry, so once is enough.
            synchronized (this) {
                // firstCall() turns false once read, and the lock keeps a second thread from going
                // on to invoke before the first has registered the mappings.
                if (firstCall()) {
                    // must set encoding style before registering serializers
                    _call.setEncodingStyle(null);
                    for (int i = 0; i < cachedSerClasses.size(); ++i) {
                        Class<?> cls = cachedSerClasses.get(i);
                        QName qName = cachedSerQNames.get(i);
                        _call.registerTypeMapping(cls, qName, new BeanSerializerFactory(cls, qName),
                                new BeanDeserializerFactory(cls, qName), false);
                    }
                }
            }
            return _call;
        } catch (Throwable _t) {
            // Every failure, errors included, leaves as an AxisFault, which is a RemoteException,
            // so callers catch one type.
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    @Override
    public VerificationResponse verifyDocument(DocumentVerificationRequest request) throws RemoteException {
        return invoke(_operations[0], request);
    }

    @Override
    public VerificationResponse verifySOAPMessage(SoapMessageVerificationRequest request) throws RemoteException {
        return invoke(_operations[1], request);
    }

    private VerificationResponse invoke(OperationDesc operation, Object request) throws RemoteException {
        if (super.cachedEndpoint == null) {
            throw new org.apache.axis.NoEndPointException();
        }
        Call _call = createCall();
        _call.setOperation(operation);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setEncodingStyle(null);
        // Without xsi:type attributes or multi-ref hrefs the body is plain literal XML, as a
        // document/literal service expects.
        _call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
        _call.setProperty(org.apache.axis.AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        _call.setOperationName(new QName("", operation.getName()));

        setRequestHeaders(_call);
        setAttachments(_call);
        // Axis can return a RemoteException as the result instead of throwing it, so it is checked
        // before the cast.
        Object _resp = _call.invoke(new Object[] { request });
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        try {
            return (VerificationResponse) _resp;
        } catch (ClassCastException _exception) {
            // When Axis hands back some other type, JavaUtils.convert tries to turn it into a
            // VerificationResponse.
            return (VerificationResponse) org.apache.axis.utils.JavaUtils.convert(_resp, VerificationResponse.class);
        }
    }
}
