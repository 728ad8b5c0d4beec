/*
 * Declares the key indicator values as an enum: Y and N.
 */
package com.ec.eccore.enums;

public enum IsKey {
	Y, N
}
