package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * This class holds data for one log destination in a list of log destinations
 */
class LogDestinationImpl implements LogDestination {

	private int type;
	/**
	 * true when the destination already exists and does not need to be added.
	 */
	private boolean isExisting;
	private String name;

	/**
	 * constructor
	 */
	LogDestinationImpl(String name, int type, boolean existing) {
		this.name=name;
		this.type=type;		
		this.isExisting=existing;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogDestination#getName()
	 */
	public String getName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(
							Level.FINE,
							"com.ralrerix.web.objects.admin.serverconfig.LogDestinationImpl",
							"getName", "Property value", name);
		}

		return name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogDestination#getType()
	 */
	public int getType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE,
					"com.ralrerix.web.objects.admin.serverconfig.LogDestinationImpl", "getType",
					"Property value", String.valueOf(type));
		}

		return type;
	}
	

	/**
	 * returns true if the log destination already exists and does not need to
	 * be added
	 * @return true if this object already exists
	 */
	boolean isExisting() {
		return isExisting;
	}
	
	void buildXML(XMLBuilder builder) {
		// A plain build writes the full destination, not a delete request.
		buildXML(builder,false);
	}
	
	/**
	 * build XML string for this destination, or a delete request when
	 * deleteDestination is true
	 */
	void buildXML(XMLBuilder builder, boolean deleteDestination) {
		builder.addChild("log_destination").addAttribute("n",getName());
		if (deleteDestination)
		{
			// A delete request carries only the name and delete="1"; type and type-specific
			// attributes are left out.
			builder.addAttribute("delete", 1);
		}
		else
		{
			// Subclass attributes are added after tp, inside the same element, before it is
			// closed.
			builder.addAttribute("tp", getType());
			addDestinationSpecificAttributes(builder);	
		}

		builder.closeElements("log_destination", true);
	}


    /**
     * method to be overridden in child objects to add type specific attributes
     * to XML string.  Does not need to be called for deleted objects
     * @param builder XMLBuilder object
     */
    void addDestinationSpecificAttributes(XMLBuilder builder)
    {

    }
	
	
	
	
	@Override
	public String toString()
	{
		return "name="+name;
	}
	/**
	 * sets isExisting boolean.
	 * @param existing
	 */
	void setExisting(boolean existing)
	{
		this.isExisting=existing;
	}

}
