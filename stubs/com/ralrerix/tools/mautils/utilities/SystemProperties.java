// Stand-in for the tools library's com.ralrerix.tools.mautils.utilities.SystemProperties (not in
// the tree), with the members the workbench library (part 015) calls; answers from the JVM's
// os.name and the local host name.
package com.ralrerix.tools.mautils.utilities;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SystemProperties {

	public static boolean isWindowsPlatform() {
		return isPlatform("Windows");
	}

	// true when the operating system name starts with the given name, ignoring case
	public static boolean isPlatform(String platform) {
		return System.getProperty("os.name", "").toLowerCase().startsWith(platform.toLowerCase());
	}

	public String getMachineName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}
}
