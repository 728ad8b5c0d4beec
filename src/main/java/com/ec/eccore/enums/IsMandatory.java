/*
 * Declares the mandatory indicator values as an enum: Y and N.
 */
package com.ec.eccore.enums;

public enum IsMandatory {
	Y, N
}
