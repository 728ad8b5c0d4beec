/*
 * Declares the last-updated-by values as an enum with five constants.
 */
package com.ec.eccore.enums;

public enum LastUpdatedBy {
	sched, ECKERNEL_HEAD_A, ECKERNEL_HEAD_B, ENERGYX_HEAD_B, ECKERNEL_RES
}
