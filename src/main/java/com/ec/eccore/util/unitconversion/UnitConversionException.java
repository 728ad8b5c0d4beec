package com.ec.eccore.util.unitconversion;

/**
 * Bundles all exceptions which might occur during processing.
 */
public class UnitConversionException extends Exception {
	/**
	 * Creates an unitConversion Exception
	 */
	public UnitConversionException() {
	}

	/**
	 * Creates an unitConversion Exception with more detail
	 *
	 * @param aString
	 */
	public UnitConversionException(String aString) {
		super(aString);
	}

	/**
	 * Keeps the underlying exception as the cause so its stack trace is not lost.
	 */
	public UnitConversionException(String aString, Exception ex) {
		super(aString, ex);
	}
}
