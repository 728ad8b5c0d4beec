package com.ec.eccore.controller.web.pki;

import javax.servlet.ServletException;

/**
 * <p>
 * PKI signer should be implemented by various possible implementations with
 * PKI. It represents the main interface through which the signing process is
 * steered.
 * </p>
 */
public interface PKISigner {
	/**
	 * Set the return configuration so the signer knows where it should send the
	 * signed document back to.
	 * 
	 * @param returnUrl
	 *            URL to where the signed document needs to be sent back to
	 * @param returnName
	 *            Field, attribute or argument name to where the sing method
	 *            expects the consuming implementation to return the signed
	 *            document. The arguments which are contained within the
	 *            returnURL will be forwarded again as previously.
	 * @param returnType
	 *            Constant PKI_RETURN_DOCUMENT or Constant PKI_RETURN_DOMElement
	 */
	public void setReturnConfig(String returnUrl, String returnName,
			int returnType);

	/**
	 * This method prepares all the necessary objects needed to invoke the signing processing
	 * and returns the html document containing all the JavaScript and static HTML needed 
	 * to present the client.
	 * 
	 * This method is called to get the static page prepared.
	 *
	 * @param signableDocument document which needs to be signed
	 * 
	 * @return html source code which contains all java script 
	 * @throws PKIException
	 */
	public String prepareSigning(String signableDocument) throws PKIException;

	/**
	 * This is the method which is called by the requesting framework to obtain the signed
	 * document. This method will redirect the call to the signer implementation to fetch the signed
	 * Document. 
	 * 
	 * @return the signed document
	 */
	public String sign() throws ServletException, PKICancelledException;

}
