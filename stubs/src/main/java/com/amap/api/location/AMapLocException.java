// Stand-in for AMap's location error, written for this app's callers: the error code of a fix
// (0 for a fix without error).
package com.amap.api.location;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
