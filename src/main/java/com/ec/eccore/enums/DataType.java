/*
 * Declares the supported data types as an enum: NUMBER, STRING and DATE.
 */
package com.ec.eccore.enums;

public enum DataType {
	NUMBER, STRING, DATE
}
