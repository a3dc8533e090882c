package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * Implementation for WebDSN interface which represents a DataSourceName.
 */
class WebDSNImpl implements WebDSN {

	/** Name of this WebDSNImpl for use in logging */
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebDSNImpl";
	
	/** datasource name */
	private String name;
	
	/** datasource description */
	private String description;

	/**
	 * Constructor must be in the same package as factory so this must be
	 * package protected. Calls full constructor with empty arguments.
	 */
	WebDSNImpl() {
		// Both fields start as empty strings rather than null, so the getters never return null
		// for an object built this way.
		this("", "");
	}

	/**
	 * Constructor must be in the same package as factory so this must be
	 * package protected.
	 */
	WebDSNImpl(String name, String description) {
		// No null or empty check is made here, so either field may hold null if a caller passes
		// it.
		this.name = name;
		this.description = description;
	}
	
	/**
	 * @see com.ralrerix.web.objects.WebDSN#getDescription()
	 */
	public String getDescription() {
		// The level check keeps the log call from running when FINE is off; the value returned is
		// the same either way.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getDescription", "Property value",
					description);
		return description;
	}

	/**
	 * @see com.ralrerix.web.objects.WebDSN#getName()
	 */
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value",
					name);
		return name;
	}

	/**
	 * Sets the description.
	 * @param description
	 *            The description to set.
	 */
	void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Sets the name.
	 * @param name
	 *            The name to set.
	 */
	void setName(String name) {
		this.name = name;
	}
}
