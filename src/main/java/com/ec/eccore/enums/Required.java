/*
 * Declares the required indicator values as an enum: Y and N.
 */
package com.ec.eccore.enums;

public enum Required {
	Y, N
}
