package com.norrirex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Reads string values of the Windows registry with the reg.exe tool. Off Windows there is no
 * registry, and every value reads as null.
 */
public class WinRegistry {

	public static final int HKEY_CURRENT_USER = 0x80000001;
	public static final int HKEY_LOCAL_MACHINE = 0x80000002;

	/**
	 * @param hkey {@link #HKEY_LOCAL_MACHINE} or {@link #HKEY_CURRENT_USER}.
	 * @return the value, or null when the key or value does not exist or there is no registry.
	 */
	public static String readString(int hkey, String key, String valueName) {
		if (!System.getProperty("os.name", "").toLowerCase().startsWith("windows")) {
			return null;
		}
		String root;
		if (hkey == HKEY_LOCAL_MACHINE) {
			root = "HKLM";
		} else if (hkey == HKEY_CURRENT_USER) {
			root = "HKCU";
		} else {
			throw new IllegalArgumentException(String.format("Unsupported registry root 0x%x.", hkey));
		}
		try {
			Process p = new ProcessBuilder("reg", "query", root + "\\" + key, "/v", valueName)
				.redirectErrorStream(true).start();
			String out;
			try (InputStream in = p.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				out = bytes.toString();
			}
			if (!p.waitFor(10, TimeUnit.SECONDS) || p.exitValue() != 0) {
				return null;
			}
			// A value line reads: <name> REG_SZ <data>
			for (String line : out.split("\\r?\\n")) {
				String l = line.trim();
				if (l.regionMatches(true, 0, valueName, 0, valueName.length())) {
					String[] parts = l.substring(valueName.length()).trim().split("\\s+", 2);
					if (parts.length == 2 && parts[0].startsWith("REG_")) {
						return parts[1];
					}
				}
			}
			return null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
