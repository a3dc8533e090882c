package com.ralrerix.sdk.samples;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The back-end server, project and login the sample programs use: samples.properties on the class
 * path (it points at the back-end stand-in on 127.0.0.1), each entry overridden by the system
 * property samples.&lt;key&gt;, e.g. -Dsamples.server=host.
 */
public class SampleSettings
{
	private static final Properties settings = new Properties();

	static
	{
		InputStream in = SampleSettings.class.getResourceAsStream("samples.properties");
		if (in != null)
		{
			try
			{
				settings.load(in);
				in.close();
			}
			catch (IOException e)
			{
				throw new IllegalStateException("samples.properties cannot be read", e);
			}
		}
	}

	/**
	 * The setting, or "" when it is not set.
	 */
	public static String get(String key)
	{
		return System.getProperty("samples." + key, settings.getProperty(key, ""));
	}
}
