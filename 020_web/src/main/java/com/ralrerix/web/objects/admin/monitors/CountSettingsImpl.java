/*
 * Keeps an ordered list of integer count fields and renders it as the count XML that
 * CacheSourceImpl sends with cache queries. add keeps each field at most once by moving a repeated
 * field to the end, while set replaces the whole list. The list order is the order of the emitted
 * elements.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.IntArrayList;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * Implementation of <code>CountSettings</code>.
 */
class CountSettingsImpl implements CountSettings
{
	/**
	 * The classname constant for logging.
	 */
	private static final String CLASSNAME =
		"com.ralrerix.web.objects.admin.monitors.CountSettingsImpl";

	/**
	 * Constructor.
	 */
	CountSettingsImpl()
	{}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#add(int)
	 */
	public void add(int field)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", 
								String.valueOf(field));
		}

		// For example, with [5, 2, 7], add(2) removes index 1 and appends, giving [5, 7, 2];
		// add(9) only appends.
		try
		{
			// If it already exists, delete it.
			int index = levels.indexOf(field);
			// A negative index means the field is absent, so nothing is removed.
			if (index >= 0)
			{
				levels.remove(index);
			}

			// In anycase, add it to the end now.
			levels.append(field);
		}
		finally
		{
			if (Log.logger.isLoggable(Level.FINE))
			{
				Log.logger.exiting(CLASSNAME, "add");
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#clear()
	 */
	public void clear()
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "clear", "Property value");
		}

		levels.clear();
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#set(int[])
	 */
	public void set(int[] newVals)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "set", "Property value",
														newVals);
		}

		// Bypasses the duplicate removal done in add.
		levels.set(newVals);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#get(int)
	 */
	public int get(int index)
	{
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", 
					String.valueOf(index));
		}

		// There is no finally here, so if the check throws, the exiting log is skipped.
		MonitorUtils.checkIntArrayIndex(index, levels);

		int returnVal = levels.get(index);
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASSNAME, "get", String.valueOf(returnVal));
		}

		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#size()
	 */
	public int size()
	{
		int returnVal = levels.size();
		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", 
							String.valueOf(returnVal));
		}

		return returnVal;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.objects.admin.monitors.CountSettings#getAll()
	 */
	public int[] getAll()
	{
		int[] returnVal = levels.toArray();

		if (Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.logp(Level.FINE, CLASSNAME, "getAll", "Property value", 
						returnVal);
		}

		return returnVal;
	}

	/**
	 * Builds XML from the different count levels.
	 */
	String buildXML()
	{
		XMLBuilder builder = new XMLBuilder();

		// With no fields, no elements are added and closeAll is skipped.
		if (levels.size() > 0)
		{
			for (int i = 0; i < levels.size(); i ++)
			{
				// One cl element per field, in list order; [5, 7, 2] gives field attributes 5, 7
				// and 2.
				builder.addChild("cl");
				builder.addAttribute("field",
					levels.get(i));
			}

			builder.closeAll();
		}

		return builder.toString();
	}

	/**
	 * Starts empty, so a new instance yields no cl elements until add or set is called.
	 */
	private IntArrayList levels = new IntArrayList(4);
}
