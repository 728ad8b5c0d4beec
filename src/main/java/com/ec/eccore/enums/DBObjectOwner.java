/*
 * Declares the database object owners as an enum with three constants.
 */
package com.ec.eccore.enums;

public enum DBObjectOwner {
	ECKERNEL_HEAD_B, sched, ECKERNEL_HEAD_A
}
