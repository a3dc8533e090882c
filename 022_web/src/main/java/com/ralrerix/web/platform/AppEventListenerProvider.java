package com.ralrerix.web.platform;

/**
 * The application event listener provider interface. Custom implementations
 * can be plugged in through META-INF/services directory to
 * listen to these events.
 */
public interface AppEventListenerProvider {

    /**
     * Fired when an application initalization event occurs.
     * @param cs initialized container service object.
     */
    default void onAppInit(ContainerServices cs) {}
    /**
     * Fired when an application destroy event occurs.
     * @param cs current container service object.
     */
	default void onAppDestroy(ContainerServices cs) {}
	
	/**
	 * Fired when a user logout event occurs.
	 * @param cs current container service object.
	 */	
    default void onUserLogout(ContainerServices cs) {}

}
