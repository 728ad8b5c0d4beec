/*
 * Declares the database mapping types as an enum whose single constant is COLUMN.
 */
package com.ec.eccore.enums;

public enum DBMappingType {
	COLUMN
}
