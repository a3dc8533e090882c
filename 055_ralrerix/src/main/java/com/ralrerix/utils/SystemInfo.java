package com.ralrerix.utils;

/**
 * Facts about the environment the application runs in.
 */
public class SystemInfo
{
	/**
	 * For each application server type, the system properties any one of which that server sets.
	 */
	private static final String[][] SERVER_TYPE_PROPERTIES = {
		{ "websphere", "was.install.root", "wlp.install.dir", "com.ibm.websphere.productId" },
		{ "weblogic", "weblogic.Name", "weblogic.home" },
		{ "tomcat", "catalina.home", "catalina.base" },
		{ "jboss", "jboss.home.dir", "jboss.server.base.dir" },
		{ "jetty", "jetty.home", "jetty.base" },
	};

	private SystemInfo()
	{
	}

	/**
	 * True when the application runs in the named type of application server ("websphere",
	 * "weblogic", "tomcat", "jboss" or "jetty", in any case), as told by the system properties
	 * that server sets.
	 */
	public static boolean isServerType(String serverType)
	{
		for (int i = 0; i < SERVER_TYPE_PROPERTIES.length; i++) {
			if (SERVER_TYPE_PROPERTIES[i][0].equalsIgnoreCase(serverType)) {
				for (int j = 1; j < SERVER_TYPE_PROPERTIES[i].length; j++) {
					if (System.getProperty(SERVER_TYPE_PROPERTIES[i][j]) != null) {
						return true;
					}
				}
				return false;
			}
		}
		return false;
	}
}
