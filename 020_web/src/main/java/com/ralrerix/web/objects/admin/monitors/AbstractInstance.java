package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An abstract class for Instances. Implements Instance.
 * 
 */
public abstract class AbstractInstance extends AbstractNameMessageLocalizable
		implements Instance
{
	private String name;
	private String helpMessage;
	/**
	 * Holds Counter objects only; get and getItemByName cast every element to Counter.
	 */
	private ArrayList counterList; // Counter
	private AbstractCategory ownerCategory;

	private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.AbstractInstance";

	/**
	 * Creates an AbstractInstance object.
	 */
	protected AbstractInstance(AbstractCategory ownerCategory, String name,
			String helpMessage)
	{
		// Storing the owner does not add this Instance to that Category's list.
		this.ownerCategory = ownerCategory;
		this.name = name;
		this.helpMessage = helpMessage;
		// A null help message becomes "", so getHelpMessage never returns null.
		if (this.helpMessage == null)
		{
			this.helpMessage = "";
		}
		counterList = new ArrayList();
	}

	/**
	 * Add the given Counter to the list.
	 * 
	 * @param counter
	 *            The Counter to add.
	 */
	protected void add(Counter counter)
	{
		// All access locks on counterList itself. The field is assigned once, in the constructor,
		// and must not be replaced, or readers and writers would lock different objects.
		synchronized (counterList)
		{
			counterList.add(counter);
		}
	}

	/**
	 * Removes the given Counter from the list.
	 * 
	 * @param counter
	 *            The Counter to remove.
	 */
	protected void remove(Counter counter)
	{
		synchronized (counterList)
		{
			// indexOf returns an int, so remove(int) is called, and only the first equal entry
			// goes. An absent Counter gives -1, and remove throws IndexOutOfBoundsException.
			counterList.remove(counterList.indexOf(counter));
		}
	}

	/**
	 * Returns the name of the instance.
	 * 
	 * @return The name of the instance.
	 */
	public String getName()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger
					.logp(Level.FINE, CLASSNAME, "getName", "Property value",
							name);
		}
		return name;
	}

	/**
	 * Returns the Category object storing this instance.
	 * 
	 * @return The owner Category.
	 */
	public Category getOwnerCategory()
	{
		return ownerCategory;
	}

	/**
	 * Returns the Counter stored at the given position in the Instance list.
	 * 
	 * @param position
	 *            The position of the Counter to return, zero-based.
	 * @return The Counter at the given position.
	 */
	public Counter get(int position)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY",
					String.valueOf(position));
		}
		Counter result = null;
		synchronized (counterList)
		{
			// An out-of-range position throws IndexOutOfBoundsException after ENTRY has been
			// logged.
			result = (Counter) counterList.get(position);
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "RETURN",
					String.valueOf(result));
		}
		return result;
	}

	/**
	 * Returns the Counter with the given name from the collection.
	 * 
	 * @param name
	 *            The name of the Counter to return, case-sensitive. Cannot be
	 *            null.
	 * @return The Counter with the given name.
	 * @throws IllegalArgumentException
	 *             Thrown if no Counter in the collection match the given name.
	 */
	public Counter getItemByName(String name)
	{
		Counter result = null;
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName", "ENTRY",
					name);
		}
		// The finally block logs RETURN on both exits. When the name is not found, it logs null
		// and the exception then propagates.
		try
		{
			synchronized (counterList)
			{
				Counter c = null;
				int i;
				// The scan is linear and case-sensitive, and the earliest-added Counter wins on
				// duplicate names. A null name throws NullPointerException once the list is
				// non-empty.
				for (i = 0; i < counterList.size(); i++)
				{
					c = (Counter) counterList.get(i);
					if (name.equals(c.getName()))
					{
						result = c;
						return result;
					}
				}
				throw new IllegalArgumentException(
						"Item with given name not found in collection.");
			}
		} finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.logp(Level.FINE, CLASSNAME, "getItemByName",
						"RETURN", result);
			}
		}
	}

	/**
	 * Returns the number of Counters in the collection. This function does not
	 * throw an error if calling methods in the collection throws one.
	 * 
	 * @return The number of Counters in the collection.
	 */
	public int size()
	{
		int result = -1;
		synchronized (counterList)
		{
			result = counterList.size();
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value",
					String.valueOf(result));
		}
		return result;
	}

	/**
	 * Returns true if the collection of elements is empty and false if not.
	 * This function does not throw an error if calling the methods in the
	 * collection throws one.
	 * 
	 * @return true if the collection is empty.
	 */
	public boolean isEmpty()
	{
		boolean result = false;
		synchronized (counterList)
		{
			result = counterList.isEmpty();
		}
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value",
					String.valueOf(result));
		}
		return result;
	}

	/**
	 * Returns an enumeration of elements in the collection. If this function
	 * throws an error or reports failure it will not return an element.
	 * 
	 * @return An enumeration of the collection.
	 */
	public Enumeration elements()

	{
		Enumeration result;
		synchronized (counterList)
		{
			result = Collections.enumeration(counterList);
		}
		return result;
	}

	/**
	 * Returns the HelpMessage for this instance.
	 * 
	 * @return The help message for this instance.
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
		return "n=" + name + " hmsg=" + helpMessage;
	}

}
