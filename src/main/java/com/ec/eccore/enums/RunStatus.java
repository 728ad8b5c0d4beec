/*
 * Declares the run statuses as an enum with six constants, OK through INIT_FAILED.
 */
package com.ec.eccore.enums;

public enum RunStatus {
	OK, FAIL, UNKNOWN, WARNING, MISFIRE, INIT_FAILED
}
