/*
 * Declares the database object types as an enum: TABLE and VIEW.
 */
package com.ec.eccore.enums;

public enum DBObjectType {
	TABLE, VIEW
}
