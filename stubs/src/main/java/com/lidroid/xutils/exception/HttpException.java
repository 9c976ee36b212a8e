// Stand-in for xUtils' HttpException, written for this app's callers: the failure that
// HttpUtils hands to RequestCallBack.onFailure (an I/O error or an HTTP error status).
package com.lidroid.xutils.exception;

/**
 * No status code kept, unlike xUtils.
 */
public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
