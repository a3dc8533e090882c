package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;

/**
 * <code>WebAppFactory</code> is the factory that you use to obtain a reference to a
 * new <code>AppContext</code> object or the global Web features object.
 *
 */
public class WebAppFactory {

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.WebAppFactory";
	private static WebAppFactory instance = null;

	/**
	 * A raw ThreadLocal whose value is only ever null or the ThreadLocal itself.
	 */
	private static final ThreadLocal perThreadInstance = new ThreadLocal();

	protected WebAppFactory() {}

	/**
	 * <code>getInstance()</code> returns the shared <code>WebAppFactory</code> instance,
	 * creating it if needed.
	 */
	public static WebAppFactory getInstance() {

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getInstance");

		// The check is per thread, so each new thread takes the synchronized path once even though
		// the factory is a single shared instance.
		if (perThreadInstance.get() == null) {
			createInstance();
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getInstance", instance);
		return instance;
	}

	/**
	 * After this call the thread's next getInstance call takes the lock again but still returns
	 * the same shared instance.
	 */
	public static void removeThreadLocal()
	{
		perThreadInstance.remove();
	}

	/**
	 * We want this to be globally available, so we'll implement it as singleton
	 * per JVM
	 */
	private static final void createInstance() 
	{
		synchronized (WebAppFactory.class)
		{
			// Checked under the class lock so that two threads racing here never build two
			// factories.
			if (instance == null)
				instance = new WebAppFactory();
		}
		// The thread local stores itself only as a marker that this thread has already passed
		// through createInstance, which lets later calls skip the lock.
		perThreadInstance.set(perThreadInstance);
	}

	/**
	 * Creates a new <code>AppContext</code> object.
	 */
	public AppContext newAppContext() 
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "newAppContext");

		AppContext appContext = new AppContextImpl();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "newAppContext", appContext);
		return appContext;
	}
	
	/**
	 * <code>newFeatures()</code> creates a new global features object for the given context.
	 */
	public WebFeatures newFeatures (AppContext appContext)
	{
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "newFeatures");

		WebFeatures features = new GlobalFeaturesImpl (appContext);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "newFeatures", features);
		return features;
	}
}
