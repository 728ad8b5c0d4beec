package com.ec.eccore.util.security.loginmodule;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Implementing a HashMap that only can contain String values.
 * 
 */
public class HeaderFieldMap extends HashMap<String, String> implements Serializable {

	/**
	 * The map travels through Base64 encode and decode as the login password, so the version
	 * number stays fixed.
	 */
	private static final long	serialVersionUID	= 1L;
}
