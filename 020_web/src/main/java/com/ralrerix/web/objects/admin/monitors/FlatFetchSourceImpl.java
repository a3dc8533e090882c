package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Provides a MaxCount backing field and implementation for sources that are
 * flat fetch sources.
 */
abstract class FlatFetchSourceImpl
	extends MonitorSourceImpl
	implements FlatFetchSettings {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.FlatFetchSourceImpl";

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.MonitorSourceImpl#MonitorSourceImpl(com.ralrerix.web.objects.WebObjectsFactory, int)
	 */
	FlatFetchSourceImpl(WebObjectsFactory factory, int type) {
		super(factory, type);
	}

	/**
	 * Backing field for the maximum number of records to retrieve.
	 */
	int maxCount = -1;

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.FlatFetchSettings#getMaxCount()
	 */
	public int getMaxCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getMaxCount",
				"Property value",
				String.valueOf(maxCount));
		}
		return maxCount;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.FlatFetchSettings#setMaxCount(int)
	 */
	public void setMaxCount(int maxCount) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"setMaxCount",
				"Property value",
				String.valueOf(maxCount));
		}
		this.maxCount = maxCount;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#reset()
	 */
	public void reset() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "reset", "ENTRY");
		}
		try {
			//Restore input properties to default values.
			maxCount = -1;
			super.reset();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "reset", "RETURN");
			}
		}
	}
}
