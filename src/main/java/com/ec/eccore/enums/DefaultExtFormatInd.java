/*
 * Declares the default external format indicator values as an enum: N and Y.
 */
package com.ec.eccore.enums;

public enum DefaultExtFormatInd {
	N, Y
}
