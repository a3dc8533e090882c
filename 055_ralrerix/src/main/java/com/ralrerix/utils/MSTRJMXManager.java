package com.ralrerix.utils;

import java.lang.management.ManagementFactory;
import java.util.HashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

/**
 * Creates the application's management beans and registers them with the platform MBean
 * server, under the domain "com.ralrerix".
 */
public class MSTRJMXManager
{
	private static final HashMap<Class<?>, Object> beans = new HashMap<Class<?>, Object>();

	private MSTRJMXManager()
	{
	}

	/**
	 * Creates and registers the beans once; later calls do nothing. A bean the server refuses is
	 * still kept, so get finds it.
	 */
	public static synchronized void init()
	{
		if (!beans.isEmpty()) {
			return;
		}
		StdOutErrToFile stdOutErr = new StdOutErrToFile();
		beans.put(StdOutErrToFile.class, stdOutErr);
		register(stdOutErr, StdOutErrToFileMBean.class, "StdOutErrToFile");
	}

	private static <T> void register(T bean, Class<T> managementInterface, String name)
	{
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName("com.ralrerix:type=" + name);
			if (!server.isRegistered(objectName)) {
				server.registerMBean(new StandardMBean(bean, managementInterface), objectName);
			}
		} catch (JMException e) {
			Log.logger.logp(com.ralrerix.utils.log.Level.WARNING, MSTRJMXManager.class.getName(), "register", "EXCEPTION", e);
		}
	}

	/**
	 * The bean of the class, or null before init or for a class that has none.
	 */
	public static synchronized <T> T get(Class<T> beanClass)
	{
		return beanClass.cast(beans.get(beanClass));
	}
}
