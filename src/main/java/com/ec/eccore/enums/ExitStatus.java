/*
 * Declares the exit statuses as an enum: SUCCESS and FAILURE.
 */
package com.ec.eccore.enums;

public enum ExitStatus {
	SUCCESS, FAILURE
}
