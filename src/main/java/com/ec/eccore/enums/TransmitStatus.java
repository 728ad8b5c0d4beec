/*
 * Declares the transmit statuses as an enum: READY and TRANSMITTED.
 */
package com.ec.eccore.enums;

public enum TransmitStatus {
	READY, TRANSMITTED
}
