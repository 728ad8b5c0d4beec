/*
 * Declares the version types as an enum: USER and SYSTEM.
 */
package com.ec.eccore.enums;

public enum VersionType {
	USER, SYSTEM
}
