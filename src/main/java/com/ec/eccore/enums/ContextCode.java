/*
 * Declares the context code values as an enum whose single constant is EC_FRMW.
 */
package com.ec.eccore.enums;

public enum ContextCode {
	EC_FRMW
}
