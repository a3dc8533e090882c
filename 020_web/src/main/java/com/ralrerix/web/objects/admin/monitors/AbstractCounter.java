package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;

/**
 * An abstract class for Counters. Implements Counter and extends
 * AbstractNameMessageLocalizable.
 * 
 */
public abstract class AbstractCounter extends AbstractNameMessageLocalizable
		implements Counter
{

	private String name;
	/**
	 * Stored as given. The constructor neither checks it nor adds this Counter to the owner's
	 * list.
	 */
	private AbstractInstance ownerInstance;
	private String helpMessage;

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.AbstractCounter";

	/**
	 * Creates an AbstractCounter object.
	 */
	protected AbstractCounter(AbstractInstance ownerInstance, String name,
			String helpMessage)
	{
		this.ownerInstance = ownerInstance;
		this.name = name;
		this.helpMessage = helpMessage;
		// A null help message becomes "", so getHelpMessage and toString never yield null for it.
		if (this.helpMessage == null)
		{
			this.helpMessage = "";
		}
	}

	/**
	 * Returns a CounterDataList containing the CounterData for this counter for
	 * all instances.
	 * 
	 * @return The current values for this counter.
	 * @throws UnsupportedOperationException
	 *             Thrown this Counter's getValues() method is not supported.
	 */
	public abstract CounterDataList getValues()
			throws UnsupportedOperationException;

	/**
	 * Returns a CounterData object representing the counter data for this
	 * counter.
	 * 
	 * @return The CounterData for this counter.
	 * @throws UnsupportedOperationException
	 *             Thrown if this function is not implemented by the Counter.
	 */
	public abstract CounterData getValue() throws UnsupportedOperationException;

	/**
	 * Indicates whether the Counter's data is being logged. Always returns
	 * false here.
	 * 
	 * @return Boolean indicating whether the Counter data is logged.
	 */
	public boolean isLogged()
	{
		// This is the default for counters that are not logged. A subclass that logs must override
		// this method and isLoggedToStats to report true.
		return false;
	}

	/**
	 * Indicates whether the Counter is being logged to stats logging. Always
	 * returns false here.
	 * 
	 * @return Boolean indicating whether the Counter data is logged to the
	 *         statsLog.
	 */
	public boolean isLoggedToStats()
	{
		return false;
	}

	/**
	 * Returns the name of the Counter.
	 * 
	 * @return The name of the Counter.
	 */
	public String getName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getName", "Property value",
					name);
		}
		return name;
	}

	/**
	 * Returns the Instance object that owns this Counter.
	 * 
	 * @return The owner Instance.
	 */
	public Instance getOwnerInstance()
	{
		// Returns the constructor argument unchanged, which may be null.
		return ownerInstance;
	}

	/**
	 * Returns the HelpMessage for this Counter.
	 * 
	 * @return The help message for this Counter.
	 */
	public String getHelpMessage()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getHelpMessage",
					"Property value", helpMessage);
		}
		return helpMessage;
	}

	/**
	 * Returns a string representation of the object.
	 * 
	 * @return A string representation of the object.
	 */
	public String toString()
	{
		// Example: name "Hits" with a null help message gives "n=Hits hmsg=".
		return "n=" + name + " hmsg=" + helpMessage;
	}

}
