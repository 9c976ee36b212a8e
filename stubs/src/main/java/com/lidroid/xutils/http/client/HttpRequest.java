// Stand-in for xUtils' HttpRequest, written for this app's callers: the HttpMethod names, and the
// Apache request that HttpUtils executes for a method, a URL and its RequestParams form.
package com.lidroid.xutils.http.client;

import com.lidroid.xutils.http.RequestParams;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

import java.net.URI;

public class HttpRequest extends HttpEntityEnclosingRequestBase {

	/**
	 * xUtils also names PUT, DELETE and others.
	 */
	public enum HttpMethod {
		GET, POST
	}

	private final HttpMethod method;

	public HttpRequest(HttpMethod method, String url, RequestParams params) {
		this.method = method;
		setURI(URI.create(url));
		if (params != null) {
			setEntity(params.getEntity());
		}
	}

	@Override
	public String getMethod() {
		return method.name();
	}
}
