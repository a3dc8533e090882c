/*
 * Checks that the filter's static adjustSessionCookie writes a Set-Cookie header only for a
 * session the browser does not hold yet. The filter config, requests, sessions and response are
 * all java.lang.reflect.Proxy objects that answer from a map, and the response collects every
 * Set-Cookie value into a shared list.
 */
package com.ralrerix.web.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * A session the browser does not know yet gets its cookie sent again with the configured
 * attributes; a session the browser sent in its cookie does not.
 */
class CookieProcessorFilterTest {

	@Test
	void newSessionCookieIsSentAgainWithItsAttributes() throws Exception {
		// The config answers any init parameter name with "Lax", so whichever parameter init
		// reads, the expected header ends in SameSite=Lax.
		new CookieProcessorFilter().init(proxy(FilterConfig.class, Map.of("getInitParameter", "Lax")));
		List<String> headers = new ArrayList<>();

		CookieProcessorFilter.adjustSessionCookie(request(true, null), response(headers));
		// Both calls share one header list. The second request's session id came from a cookie, so
		// only the first call may add a header.
		CookieProcessorFilter.adjustSessionCookie(request(false, "S1"), response(headers));

		assertEquals(List.of("JSESSIONID=S1; Path=/app; HttpOnly; Secure; SameSite=Lax"), headers);
	}

	private static HttpServletRequest request(boolean newSession, String requestedId) {
		HttpSession session = proxy(HttpSession.class, Map.of("getId", "S1", "isNew", newSession));
		Map<String, Object> answers = new HashMap<>();
		answers.put("isSecure", true);
		answers.put("getSession", session);
		answers.put("getContextPath", "/app");
		answers.put("isRequestedSessionIdFromCookie", requestedId != null);
		if (requestedId != null) {
			answers.put("getRequestedSessionId", requestedId);
		}
		return proxy(HttpServletRequest.class, answers);
	}

	/**
	 * Only addHeader with the name Set-Cookie is recorded, so a cookie sent through setHeader or
	 * addCookie would leave the list empty.
	 */
	private static HttpServletResponse response(List<String> headers) {
		return (HttpServletResponse) Proxy.newProxyInstance(CookieProcessorFilterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					if (m.getName().equals("addHeader") && "Set-Cookie".equals(a[0])) {
						headers.add((String) a[1]);
					}
					// Boolean methods answer false because a proxy that returns null for a
					// primitive return type throws NullPointerException.
					return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
	}

	/**
	 * An object answering each named method with the given value, and false or null otherwise.
	 */
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(CookieProcessorFilterTest.class.getClassLoader(), new Class<?>[] { type },
				(p, m, a) -> answers.containsKey(m.getName()) ? answers.get(m.getName())
						: m.getReturnType() == boolean.class ? Boolean.FALSE : null));
	}
}
