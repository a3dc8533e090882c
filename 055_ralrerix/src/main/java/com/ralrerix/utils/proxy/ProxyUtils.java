package com.ralrerix.utils.proxy;

import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * The HTTP proxy set in the system default preferences (enableHttpProxy, httpProxyServerAddress,
 * httpProxyServerPort).
 */
public class ProxyUtils
{
	private ProxyUtils()
	{
	}

	/**
	 * The configured proxy, or Proxy.NO_PROXY when the proxy is off, incomplete or the
	 * preferences cannot be read.
	 */
	public static Proxy getProxyFromSysDefaults()
	{
		try {
			Preferences preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
			if (preferences == null) {
				return Proxy.NO_PROXY;
			}
			String enabled = preferences.getValue("enableHttpProxy", "0");
			String address = preferences.getValue("httpProxyServerAddress", "");
			int port = Integer.parseInt(preferences.getValue("httpProxyServerPort", "0").trim());
			if (!("1".equals(enabled) || "true".equalsIgnoreCase(enabled)) || address == null
					|| address.trim().length() == 0 || port <= 0 || port > 65535) {
				return Proxy.NO_PROXY;
			}
			return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(address.trim(), port));
		} catch (Exception e) {
			return Proxy.NO_PROXY;
		}
	}
}
