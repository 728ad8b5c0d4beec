package com.ec.eccore.controller.web.pki;

import org.dom4j.Document;

/**
 * <p>
 * Data formatter which is used to process data that was rendered on a JSP so it
 * ends up in a format ready to be signed.
 * </p>
 */
public interface PKIDataFormatter {

	/**
	 * Format the DOM into a String representation.
	 * @param doc
	 */
	public String format(Document doc, String scrnId, String cmpntId);

}
