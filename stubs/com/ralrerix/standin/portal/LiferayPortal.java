// Stand-in for the Liferay portal's services, for the Liferay and Liferay 7 portlets of part 014
// (com.ralrerix.web.portlets.liferay and .liferay7, run by PortalServlet from portlet.xml). The
// portlets reach the portal through the Liferay kernels' own utility classes (both kernels are on the
// class path); the portal stand-in hands those classes the services behind the members the portlets
// call, and only those members (any other answers UnsupportedOperationException):
// - PortalUtil: the HTTP request and response of a portlet request and response, the portlet's id
//   (its name in portlet.xml), the portal's one company (COMPANY_ID) with its encryption key (made at
//   the portal's start);
// - PortletPreferencesFactoryUtil: the portlet setup of the portal's one page (the administrator's
//   settings of the portlet, shared by all users; it starts as the portlet's default preferences),
//   the user's preferences of the portlet (those of the portlet request) and the user's portal
//   preferences (values by namespace, kept for the portal user's session);
// - PortletPreferencesLocalServiceUtil: the portlet's default preferences, those of portlet.xml;
// - DigesterUtil: the hexadecimal digest of texts.
// ReleaseInfo needs no service (the build number is the kernel's own). The portal also hands each
// portlet request its theme display (themeDisplays): the page and the user's language.
package com.ralrerix.standin.portal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.crypto.KeyGenerator;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

final class LiferayPortal {

	/** The portal's one company. */
	static final long COMPANY_ID = 1;

	private final Key companyKey;

	/** The portal's one page, in the model of each kernel. */
	private final com.liferay.portal.model.Layout layout;

	private final com.liferay.portal.kernel.model.Layout layout7;

	/** The portlet setups of the page, by portlet id. */
	private final Map<String, PortletPreferences> setups = new HashMap<>();

	private final Function<String, PortletPreferences> defaults;

	/**
	 * @param defaults the default preferences of a portlet, by portlet id (a new object each time)
	 * @param userPreferences the preferences of the portal user of an HTTP request for a portlet
	 */
	LiferayPortal(Function<String, PortletPreferences> defaults, BiFunction<HttpServletRequest, String, PortletPreferences> userPreferences)
			throws Exception {
		this.defaults = defaults;
		companyKey = KeyGenerator.getInstance("AES").generateKey();
		layout = service(com.liferay.portal.model.Layout.class, new HashMap<>());
		layout7 = service(com.liferay.portal.kernel.model.Layout.class, new HashMap<>());

		Map<String, Function<Object[], Object>> portal = new HashMap<>();
		portal.put("getHttpServletRequest(PortletRequest)", a -> ((PortletRequest) a[0]).getAttribute("javax.servlet.request"));
		portal.put("getHttpServletResponse(PortletResponse)", a -> ((PortalServlet.PortalRenderResponse) a[0]).servletResponse);
		portal.put("getPortletId(PortletRequest)", a -> ((PortletConfig) ((PortletRequest) a[0]).getAttribute("javax.portlet.config")).getPortletName());
		portal.put("getCompanyId(PortletRequest)", a -> COMPANY_ID);
		Map<String, Function<Object[], Object>> company = new HashMap<>();
		company.put("getKeyObj()", a -> companyKey);
		portal.put("getCompany(HttpServletRequest)", a -> company);

		Map<String, Function<Object[], Object>> factory = new HashMap<>();
		factory.put("getLayoutPortletSetup(Layout,String)", a -> setup((String) a[1]));
		factory.put("getPortletPreferences(HttpServletRequest,String)", a -> userPreferences.apply((HttpServletRequest) a[0], (String) a[1]));
		factory.put("getPortalPreferences(HttpServletRequest)", a -> portalPreferences(((HttpServletRequest) a[0]).getSession(true)));

		Map<String, Function<Object[], Object>> preferencesService = new HashMap<>();
		preferencesService.put("getDefaultPreferences(long,String)", a -> defaults.apply((String) a[1]));

		Map<String, Function<Object[], Object>> digester = new HashMap<>();
		digester.put("digest(String)", a -> digest("SHA", (String) a[0]));
		digester.put("digest(String,String[])", a -> digest((String) a[0], (String[]) a[1]));

		new com.liferay.portal.util.PortalUtil().setPortal(service(com.liferay.portal.util.Portal.class, portal));
		new com.liferay.portal.kernel.util.PortalUtil().setPortal(service(com.liferay.portal.kernel.util.Portal.class, portal));
		new com.liferay.portlet.PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
				service(com.liferay.portlet.PortletPreferencesFactory.class, factory));
		new com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil().setPortletPreferencesFactory(
				service(com.liferay.portal.kernel.portlet.PortletPreferencesFactory.class, factory));
		new com.liferay.portal.service.PortletPreferencesLocalServiceUtil().setService(
				service(com.liferay.portal.service.PortletPreferencesLocalService.class, preferencesService));
		// the Liferay 7 services are found through the portal's bean locator
		Object preferencesService7 = service(com.liferay.portal.kernel.service.PortletPreferencesLocalService.class, preferencesService);
		Map<String, Function<Object[], Object>> beans = new HashMap<>();
		beans.put("locate(String)", a -> {
			if (!com.liferay.portal.kernel.service.PortletPreferencesLocalService.class.getName().equals(a[0])) {
				throw new UnsupportedOperationException("The portal stand-in has no service " + a[0]);
			}
			return preferencesService7;
		});
		beans.put("getClassLoader()", a -> LiferayPortal.class.getClassLoader());
		com.liferay.portal.kernel.bean.PortalBeanLocatorUtil.setBeanLocator(service(com.liferay.portal.kernel.bean.BeanLocator.class, beans));
		new com.liferay.portal.kernel.util.DigesterUtil().setDigester(service(com.liferay.portal.kernel.util.Digester.class, digester));
	}

	/** The theme displays of a request, under the names each kernel's portlets read them by. */
	Map<String, Object> themeDisplays(HttpServletRequest request) {
		String languageId = request.getLocale().toString();
		com.liferay.portal.theme.ThemeDisplay themeDisplay = new com.liferay.portal.theme.ThemeDisplay();
		themeDisplay.setLayout(layout);
		themeDisplay.setLanguageId(languageId);
		com.liferay.portal.kernel.theme.ThemeDisplay themeDisplay7 = new com.liferay.portal.kernel.theme.ThemeDisplay();
		themeDisplay7.setLayout(layout7);
		themeDisplay7.setLanguageId(languageId);
		Map<String, Object> attributes = new HashMap<>();
		attributes.put("THEME_DISPLAY", themeDisplay);
		attributes.put("LIFERAY_SHARED_THEME_DISPLAY", themeDisplay7);
		return attributes;
	}

	/** The portlet setup of the page: the portlet's default preferences until its administrator saves. */
	private synchronized PortletPreferences setup(String portletId) {
		return setups.computeIfAbsent(portletId, defaults);
	}

	/** The portal preferences of the session's user: values by namespace and key. */
	private static Map<String, Function<Object[], Object>> portalPreferences(HttpSession session) {
		synchronized (session) {
			@SuppressWarnings("unchecked")
			Map<String, String> values = (Map<String, String>) session.getAttribute("portal.liferay.preferences");
			if (values == null) {
				values = new HashMap<>();
				session.setAttribute("portal.liferay.preferences", values);
			}
			Map<String, String> userValues = values;
			Map<String, Function<Object[], Object>> preferences = new HashMap<>();
			preferences.put("getValue(String,String,String)", a -> {
				synchronized (userValues) {
					return userValues.getOrDefault(a[0] + "#" + a[1], (String) a[2]);
				}
			});
			preferences.put("setValue(String,String,String)", a -> {
				synchronized (userValues) {
					userValues.put(a[0] + "#" + a[1], (String) a[2]);
				}
				return null;
			});
			return preferences;
		}
	}

	private static String digest(String algorithm, String... texts) {
		try {
			MessageDigest digest = MessageDigest.getInstance(algorithm);
			digest.update(String.join(":", texts).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * An object of a service type answering the members of the map, keyed by name and parameter
	 * types (a member that answers a map answers an object of its return type with those members).
	 */
	static <T> T service(Class<T> type, Map<String, Function<Object[], Object>> members) {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getDeclaringClass() == Object.class) {
					switch (method.getName()) {
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return type.getSimpleName() + " of the portal stand-in";
					}
				}
				StringBuilder key = new StringBuilder(method.getName()).append('(');
				for (Class<?> parameter : method.getParameterTypes()) {
					key.append(key.charAt(key.length() - 1) == '(' ? "" : ",").append(parameter.getSimpleName());
				}
				Function<Object[], Object> member = members.get(key.append(')').toString());
				if (member == null) {
					throw new UnsupportedOperationException("The portal stand-in does not provide " + type.getName() + "." + key);
				}
				Object value = member.apply(args);
				if (value instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Function<Object[], Object>> valueMembers = (Map<String, Function<Object[], Object>>) value;
					return service(method.getReturnType(), valueMembers);
				}
				return value;
			}
		};
		return type.cast(Proxy.newProxyInstance(LiferayPortal.class.getClassLoader(), new Class<?>[] { type }, handler));
	}
}
