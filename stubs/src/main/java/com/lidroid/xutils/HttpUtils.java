// Stand-in for xUtils' HttpUtils, written for this app's callers: runs each request with Apache's
// DefaultHttpClient on its own thread and answers on the main thread; GET answers are kept in
// memory for the configured cache expiry; configCookieStore makes the client use that store.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

	private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

	private static long defaultExpiry = 60 * 1000;

	private long currentExpiry = defaultExpiry;

	private final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());

	public HttpClient getHttpClient() {
		return client;
	}

	public void configCookieStore(CookieStore cookieStore) {
		if (cookieStore != null) {
			client.setCookieStore(cookieStore);
		}
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
		defaultExpiry = expiry;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final long expiry = method == HttpMethod.GET ? currentExpiry : 0;
		final Handler main = new Handler(Looper.getMainLooper());
		// Each request starts a new thread in this stub, with no limit on how many run at once,
		// unlike xUtils, which queues requests on a small thread pool.
		new Thread() {
			@Override
			public void run() {
				String body = null;
				HttpException error = null;
				synchronized (cache) {
					Object[] cached = cache.get(url);
					if (expiry > 0 && cached != null && (Long) cached[0] > System.currentTimeMillis()) {
						body = (String) cached[1];
					}
				}
				try {
					if (body == null) {
						HttpResponse response = client.execute(new HttpRequest(method, url, params));
						String text = EntityUtils.toString(response.getEntity(), "UTF-8");
						if (response.getStatusLine().getStatusCode() >= 300) {
							error = new HttpException(response.getStatusLine().toString());
						} else {
							body = text;
							if (expiry > 0) {
								synchronized (cache) {
									cache.put(url, new Object[] { System.currentTimeMillis() + expiry, text });
								}
							}
						}
					}
				} catch (Exception e) {
					error = new HttpException(e);
				}
				final String result = body;
				final HttpException failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(new ResponseInfo<String>(result));
						} else {
							callBack.onFailure(failure, String.valueOf(failure.getMessage()));
						}
					}
				});
			}
		}.start();
	}
}
