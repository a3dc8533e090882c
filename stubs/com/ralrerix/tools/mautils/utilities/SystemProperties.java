/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.SystemProperties, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities;

import java.net.InetAddress;
import java.util.Locale;

public class SystemProperties {

    public static boolean isWindowsPlatform() {
        return isPlatform("Windows");
    }

    /** Whether the operating system name starts with the name, ignoring case. */
    public static boolean isPlatform(String name) {
        return System.getProperty("os.name", "").toUpperCase(Locale.ENGLISH).startsWith(name.toUpperCase(Locale.ENGLISH));
    }

    /** The name of this machine, "localhost" when it cannot be found. */
    public String getMachineName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
