package com.ec.eccore.controller.web.pki;

import com.ec.eccore.controller.event.WebKeys;
import com.ec.eccore.util.customise.model.ejb.CustomiseMgr;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * <p>
 * Simple Factory Pattern implementation which helps building the PKISigner and
 * PKIVerifier instances based on java properties retrieved from the custom
 * properties in the database.
 * </p>
 */
public class PKIFactory {
	private static final Logger log = Logger.getLogger(PKIFactory.class);

	/**
	 * Private constructor...
	 */
	private PKIFactory() {
	}

	/**
	 * Factory method to obtain the correct PKISigner implementation from the
	 * Custom Properties database. We do the lookup by retrieval of what is
	 * stored in the WebKey.PKI_SIGNER_CLASS key
	 * 
	 * The Class is instantiated by the default class loader. All signer
	 * implementations should be located in the classpath
	 * 
	 * The implementation class will get instantiated with the default
	 * constructor. No arguments are present.
	 * 
	 * @throws PKIException
	 *             whenever something nasty happens during the object
	 *             instantiation
	 * @return instance of PKISigner which is asked for.
	 */
	public static PKISigner getSigner() throws PKIException {
		return (PKISigner) PKIFactory.getInstance(WebKeys.PKI_SIGNER_CLASS);
	}

	/**
	 * Factory method to obtain the correct PKIVerifier implementation from the
	 * Custom Properties database. We do the lookup by retrieval of what is
	 * stored in the WebKey.PKI_VERIFIER_CLASS key
	 * 
	 * The Class is instantiated by the default class loader. All verifier
	 * implementations should be located in the classpath
	 * 
	 * The implementation class will get instantiated with the default
	 * constructor. No arguments are present.
	 * 
	 * @throws PKIException
	 *             whenever something nasty happens during the object
	 *             instantiation
	 * @return instance of PKIVerifier which is asked for.
	 */
	public static PKIVerifier getVerifier() throws PKIException {
		return (PKIVerifier) PKIFactory.getInstance(WebKeys.PKI_VERIFIER_CLASS);
	}

	/**
	 * Returns an instance of the correct PKIDataFormatter implementation from
	 * the Custom Properties database. We do the lookup by retrieval of what is
	 * stored in the WebKey.PKI_FORMATTER_CLASS key
	 * 
	 * The Class is instantiated by the default class loader. All formatter
	 * implementations should be located in the classpath
	 * 
	 * The implementation class will get instantiated with the default
	 * constructor. No arguments are present.
	 * 
	 * @throws PKIException
	 *             whenever something nasty happens during the object
	 *             instantiation
	 * @return instance of PKIDataFormatter which is asked for.
	 */
	public static PKIDataFormatter getFormatter() throws PKIException {
		// A class stored under the key that does not implement the expected interface fails here
		// with a ClassCastException.
		return (PKIDataFormatter) PKIFactory
				.getInstance(WebKeys.PKI_FORMATTER_CLASS);
	}

	/**
	 * Helper method for the actual construction of the object
	 * 
	 * @param classNameKey
	 *            CustomProperties key under which the name of the java class is
	 *            stored
	 * @return instance of PKISigner, PKIVerifier or PKIDataFormatter
	 * @throws PKIException
	 *             when something anormal happens
	 */
	private static Object getInstance(String classNameKey) throws PKIException {
		Object instance = null;

		try {
			// A missing property entry makes getProperty return null, and the chained
			// getValueString call then fails with a NullPointerException rather than the
			// PKIException below.
			String pkiSignerClassName = CustomiseMgr.getCustomiseView()
					.getProperty(classNameKey).getValueString();
			log.debug("Loading java class: " + pkiSignerClassName);
			// This check runs after the class name has been logged, so a log line reading "null"
			// comes before the exception.
			if (pkiSignerClassName == null) {
				throw new PKIException("Value for customised property "
						+ classNameKey + " not found");
			}

			Class<?> cls = Class.forName(pkiSignerClassName);
			// The class needs a public no-argument constructor. Exceptions thrown by that
			// constructor pass through unwrapped.
			instance = cls.newInstance();
		} catch (NamingException | FinderException e) {
			log.error("Could not find custom property with key: "
					+ classNameKey, e);
			throw new PKIException("Could not find custom property with key: "
					+ classNameKey);
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
			log.error("Got an exception: " + e.getMessage(), e);
			// Only the message is passed on and the original cause is dropped.
			throw new PKIException(e.getMessage());
		}

		return instance;
	}

}
