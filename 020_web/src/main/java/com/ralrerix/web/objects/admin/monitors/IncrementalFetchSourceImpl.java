package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsFactory;

/**
 * Provides implementation for IncrementalFetchSettings property accessor methods.
 */
abstract class IncrementalFetchSourceImpl
	extends MonitorSourceImpl
	implements IncrementalFetchSettings {

	/**
	 * Used to identify log entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.IncrementalFetchSourceImpl";

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.MonitorSourceImpl#MonitorSourceImpl(com.ralrerix.web.objects.WebObjectsFactory, int)
	 */
	IncrementalFetchSourceImpl(WebObjectsFactory factory, int type) {
		super(factory, type);
	}

	/**
	 * Backing field for position of first record to retrieve.
	 */
	int blockBegin = 1;

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.IncrementalFetchSettings#getBlockBegin()
	 */
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getBlockBegin",
				"Property value",
				String.valueOf(blockBegin));
		}
		return blockBegin;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.IncrementalFetchSettings#setBlockBegin(int)
	 */
	public void setBlockBegin(int blockBegin) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"setBlockBegin",
				"Property value",
				String.valueOf(blockBegin));
		}
		this.blockBegin = blockBegin;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.IncrementalFetchSettings#getBlockCount()
	 */
	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"getBlockCount",
				"Property value",
				String.valueOf(blockCount));
		}
		return blockCount;
	}

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.IncrementalFetchSettings#setBlockCount(int)
	 */
	public void setBlockCount(int blockCount) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(
				Level.FINE,
				CLASSNAME,
				"setBlockCount",
				"Property value",
				String.valueOf(blockCount));
		}
		this.blockCount = blockCount;
	}

	/**
	 * Backing field for maximum number of records to retrieve in
	 * an incremental fetch.
	 */
	int blockCount = -1;

	/**
	 * @see com.ralrerix.web.objects.admin.monitors.MonitorSource#reset()
	 */
	public void reset() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "reset", "ENTRY");
		}
		try {
			//Restore input properties to default values.
			blockBegin = 1;
			blockCount = -1;
			super.reset();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "reset", "RETURN");
			}
		}
	}
}
