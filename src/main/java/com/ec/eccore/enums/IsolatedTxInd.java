/*
 * Declares the isolated transaction indicator values as an enum: N and Y.
 */
package com.ec.eccore.enums;

public enum IsolatedTxInd {
	N, Y
}
