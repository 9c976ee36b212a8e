// Stand-in for xUtils' ResponseInfo, written for this app's callers: carries the response body
// in `result`.
package com.lidroid.xutils.http;

/**
 * Body only; xUtils also carries the status code.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
