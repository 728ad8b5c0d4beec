package com.ec.eccore.enums;

public enum RunStatus {
	OK, FAIL, UKNOWN
}
