package com.ralrerix.web.platform;

import java.util.ServiceLoader;

/**
 * Static helper that notifies every AppEventListenerProvider found by ServiceLoader; providers are
 * loaded lazily and cached by the shared loader.
 */
public final class AppEventUtils
{
	private static ServiceLoader<AppEventListenerProvider> serviceLoader = ServiceLoader.load(AppEventListenerProvider.class);
	
	private AppEventUtils() {}
	/**
	 * Fire application initialization event to listeners
	 * @param cs initialized container service object.
	 */
	public static void fireAppInitEvent(ContainerServices cs) 
	{
		// A listener that throws stops the loop, so later providers are not notified.
		for (AppEventListenerProvider provider: serviceLoader) {
			provider.onAppInit(cs);
		}
	}
	/**
	 * Fire application destroy event to listeners
	 * @param cs current container service object.
	 */
	public static void fireAppDestroyEvent(HttpServletContainerServices cs) 
	{
		for (AppEventListenerProvider provider: serviceLoader) {
			provider.onAppDestroy(cs);
		}
	}
	
	/**
	 * Fire user logout event to listeners
	 * @param cs current container service object.
	 */
	public static void fireUserLogoutEvent(ContainerServices cs) 
	{
		for (AppEventListenerProvider provider: serviceLoader) {
			provider.onUserLogout(cs);
		}
	}
	
}
