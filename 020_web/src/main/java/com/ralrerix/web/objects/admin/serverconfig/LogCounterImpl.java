package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * Implementation for LogCounter.  Encapsulates data for one
 * performance counter
 */
class LogCounterImpl implements LogCounter {
	
	private String name;
	/**
	 * Read from the persist attribute and written back to it in buildDeltaXML.
	 */
	private boolean isLoggingEnabled; //interpreted from persist value in XML
	private boolean isPersistToStatistics;
    private LogCategoryImpl ownerCategory;
	/**
	 * constructor
	 */
	LogCounterImpl(LogCategoryImpl ownerCategory, AttributesXt attrs) throws SAXSupportException {
		
		name               = attrs.getValue("n");
		// All attributes are read once here; getBoolValue may throw SAXSupportException, which the
		// constructor passes on.
		isLoggingEnabled   = attrs.getBoolValue("persist");
		isPersistToStatistics       = attrs.getBoolValue("persist_to_stats");
		this.ownerCategory = ownerCategory;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogCounter#getName()
	 */
	public String getName() {		
		if (Log.logger.isLoggable(Level.FINE)) {
	      Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCounterImpl","getName","Property value",name);
		}

		return name;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogCounter#isLoggingEnabled()
	 */
	public boolean isLoggingEnabled() {
		if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCounterImpl","isLoggingEnabled","Property value",String.valueOf(isLoggingEnabled));
		}

		return isLoggingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.serverconfig.LogCounter#isPersistToStatistics()
	 */
	public boolean isPersistToStatistics() {
		if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.logp(Level.FINE,"com.ralrerix.web.objects.admin.serverconfig.LogCounterImpl","isPersistToStatistics","Property value",String.valueOf(isPersistToStatistics));
		}

		return isPersistToStatistics;
	}

	/**
	 * Reverting to the original value still leaves the counter in the changed list, because
	 * nothing here removes it.
	 */
	void  setPersistToStatistics(boolean isPersistToStatistics){
		//if boolean value does not change, no point adding to list of changes
		if (this.isPersistToStatistics != isPersistToStatistics)
		{
			this.isPersistToStatistics = isPersistToStatistics;
	        ownerCategory.addToChangedList( this);
		}
	}
	
	/**
	 * As with the setter above, only a real change registers the counter, and reverting does not
	 * unregister it.
	 */
	void setLoggingEnabled(boolean isLoggingEnabled){

		//if boolean value does not change, no point adding to list of changes
		if (this.isLoggingEnabled != isLoggingEnabled)
		{
			this.isLoggingEnabled = isLoggingEnabled;
	        ownerCategory.addToChangedList( this);
		}		
	}
	
	 /**
	 * Builds the delta XML to change the counter. Called from buildDeltaXML method of 
	 * LogCategoryImpl Class
	 *
	 */
	void buildDeltaXML(XMLBuilder builder)
	{
		builder.addChild("performance_counter").addAttribute("n", name);

		// Both flags are always written as "1" or "0", even when only one of them changed.
		builder.addAttribute("persist", isLoggingEnabled?"1":"0");
		builder.addAttribute("persist_to_stats", isPersistToStatistics?"1":"0");
		
		builder.closeElements("performance_counter", true);

	}

	@Override
	public String toString()
	{
		return "name="+name;
	}
	
}
