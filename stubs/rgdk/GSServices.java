// Stand-in for the gadget kit's settings service (rgdk.GSServices) of the gadget host, with the
// members the portal kit's PIK classes call. The host hands a gadget its settings with each
// request: here the request parameters, over the settings saved earlier through
// addGadgetSettings, which the stand-in keeps in cookies named gs_<setting> (URL-encoded).
package rgdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GSServices {

	private static final String COOKIE_PREFIX = "gs_";

	private final HttpServletResponse response;
	private final Properties settings = new Properties();

	public GSServices(HttpServletRequest request, HttpServletResponse response) {
		this.response = response;
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().startsWith(COOKIE_PREFIX)) {
					settings.setProperty(cookies[i].getName().substring(COOKIE_PREFIX.length()), decode(cookies[i].getValue()));
				}
			}
		}
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			settings.setProperty(name, request.getParameter(name));
		}
	}

	// the page is shown inside the host's gadget frame; the host reads this header
	public static void setHostedDisplayMode(HttpServletResponse response) {
		response.setHeader("GS-Display-Mode", "hosted");
	}

	public Properties getGadgetSettings() {
		return settings;
	}

	// saves settings for the gadget's later requests
	public void addGadgetSettings(Properties newSettings) {
		for (Enumeration e = newSettings.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = newSettings.getProperty(name);
			settings.setProperty(name, value);
			Cookie cookie = new Cookie(COOKIE_PREFIX + name, encode(value));
			cookie.setPath("/");
			response.addCookie(cookie);
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
