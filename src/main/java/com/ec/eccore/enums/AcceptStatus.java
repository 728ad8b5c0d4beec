/*
 * Declares the accept status values as an enum whose single constant is P.
 */
package com.ec.eccore.enums;

public enum AcceptStatus {
	P
}
