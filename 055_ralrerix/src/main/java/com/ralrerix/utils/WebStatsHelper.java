package com.ralrerix.utils;

import com.ralrerix.utils.log.Level;

/**
 * Waits between two polls of the server while a job runs.
 */
public class WebStatsHelper
{
	private WebStatsHelper()
	{
	}

	/**
	 * Sleeps for the given number of milliseconds. An interruption ends the wait early, is logged
	 * for the calling class and method, and leaves the thread's interrupted flag set.
	 */
	public static void sleep(long milliseconds, String className, String methodName)
	{
		if (milliseconds <= 0) {
			return;
		}
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			if (Log.logger.isLoggable(Level.WARNING)) {
				Log.logger.logp(Level.WARNING, className, methodName, "Polling wait interrupted", e);
			}
		}
	}
}
