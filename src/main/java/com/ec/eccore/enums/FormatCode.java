/*
 * Declares the format codes as an enum whose single constant is XML.
 */
package com.ec.eccore.enums;

public enum FormatCode {
	XML
}
