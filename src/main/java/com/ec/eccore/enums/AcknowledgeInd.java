/*
 * Declares the acknowledge indicator values as an enum with the constants N and Y.
 */
package com.ec.eccore.enums;

public enum AcknowledgeInd {
	N, Y
}
