package yodo.learnball;

import org.apache.http.client.CookieStore;

/**
 * Static holder shared by all screens and adapters, so every request sends the same cookies.
 */
public class HttpClickURL {

	/** The login's session cookies; every later request carries them. */
	public static CookieStore cookieStore;
}
