package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;

/**
 * Object browser tab bean. It keeps type filters as int[] lists keyed by target id string, with an
 * optional GLOBAL_TARGET entry used when no per-id entry exists.
 */
public abstract class AbstractObjectBrowserTabBean extends TabBeanImpl implements ObjectBrowserTabBean
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractObjectBrowserTabBean";

	private static final String GLOBAL_TARGET = "global";

	/**
	 * Default lists registered in the constructor under keys "1", "2" and "3". The third list is
	 * this one plus 512.
	 */
	private final static int[] _typeRestrictionReport =
			{257, 1024, 1027, 2048, 3072,
				3585, 3587, 12032};

	private final static int[] _typeRestrictionReportPlusTemplates =
			{257, 1024, 1027, 2048, 3072,
				3585, 3587, 12032,
				512};

	private final static int[] _typeRestrictionFilter =
			{1024, 1027, 2048, 256,
				3072};

	/**
	 * Keys are target ids as strings ("1", "2", "3") or GLOBAL_TARGET. Values are int[] type
	 * lists.
	 */
	private com.ralrerix.utils.HashList _objectFilters; // list of int[]

	/**
	 * isTargetingFilter reports true only when this is 3.
	 */
	private int _designModeStage = 2;


	//Constructor
	public AbstractObjectBrowserTabBean()
	{
		setTabRepresented(-1);
		_objectFilters = new com.ralrerix.utils.HashList();
		_objectFilters.add(String.valueOf(1), _typeRestrictionReport);
		_objectFilters.add(String.valueOf(2), _typeRestrictionFilter);
		_objectFilters.add(String.valueOf(3), _typeRestrictionReportPlusTemplates);
	}

	/**
	 * Input is entries separated by ';', each either "mode:id,id,..." or a bare "id,id,...". A
	 * null or empty string leaves the current filters untouched.
	 */
	public void setObjectFilter(String filter)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log
				.logger.entering(CLASS_NAME, "setObjectFilter", filter);

		boolean isPageFilter = false;

		if (filter != null && filter.length() != 0)
		{
			String[] filterSplit = StringUtils.split(filter, "" + ';');

			for (int i = 0; i < filterSplit.length; i++)
			{
				String filterStr = filterSplit[i];
				int seperator = 0;
				String mode = null;
				// With no ':' indexOf gives -1, so substring(seperator + 1) below takes the whole
				// entry. For example, "5,7" gives ids {5,7}.
				if ((seperator = filterStr.indexOf(":")) < 0)
				{
					isPageFilter = true;
					mode = "0";
				}
				else
					mode = filterStr.substring(0, seperator);

				try
				{
					// Checks only that the mode is numeric. A non-numeric mode throws, and the
					// catch below stops processing of all remaining entries.
					Integer.parseInt(mode);
					String[] ids = StringUtils.split(filterStr.substring(seperator + 1), "" + ',');
					int[] filters = null;
					if (ids.length > 0)
					{
						filters = new int[ids.length];
						int j = 0;
						for (int p = 0; p < ids.length; p++)
						{
							try
							{
								// A non-numeric id is logged and skipped, and j advances only on
								// success.
								filters[j] = Integer.parseInt(ids[p]);
								j++;
							}
							catch (Exception e)
							{
								Log
									.logger.logp(
										com.ralrerix.utils.log.Level.WARNING,
										CLASS_NAME,
										"setObjectFilter",
										e.getMessage(),
										e);
							}
						}
					}

					if (isPageFilter && filters != null)
					{
						// Replaces the default per-id lists entirely, so afterwards every
						// getObjectFilter(id) call falls back to this global list.
						_objectFilters = new com.ralrerix.utils.HashList();
						_objectFilters.add(GLOBAL_TARGET, filters);
						// The first bare entry wins, and later entries are not read.
						break;

					}

				}
				catch (Exception e)
				{
					Log.logger.logp(
						com.ralrerix.utils.log.Level.WARNING,
						CLASS_NAME,
						"setObjectFilter",
						"Failed when processing the filter with value " + filter + " (" + mode + "):" + e.getMessage());
					// There was a problem parsing the filter, we must
					// not have one
					break;
				}
			}

		}
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setObjectFilter");
	}

	/**
	 * Return the current object filter for the Browser Pane in the default state (i.e. passed in to setObjectFilter)
	 */

	public int[] getObjectFilter()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectFilter");
		// The default target id is 1, which maps to the report type list unless a global filter
		// replaced it.
		int[] filter = getObjectFilter(1);
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectFilter", filter);
		return filter;
	}

	/**
	 * Return the current object filter for the Browser Pane (i.e. passed in to setObjectFilter)
	 */

	public int[] getObjectFilter(int myID)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "getObjectFilter", String.valueOf(myID));
		int[] filter = null;

		// A per-id entry takes precedence over GLOBAL_TARGET. The result is null if neither is
		// present.
		if (_objectFilters.containsKey(String.valueOf(myID)))
			filter = (int[]) _objectFilters.get(String.valueOf(myID));
		else if (_objectFilters.containsKey(GLOBAL_TARGET))
			filter = (int[]) _objectFilters.get(GLOBAL_TARGET);

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getObjectFilter", filter);
		return filter;
	}

	/**
	 * Returns whether the Browser Pane is available and shown in the Pasteboard.
	 *
	 * @return <code>true</code> if the Browser Pane is available, else <code>false</code>
	 */
	public boolean isAvailable()
	{

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "isAvailable");
		// Always true here.
		boolean isAvailable = true;

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isAvailable", String.valueOf((boolean) isAvailable));
		return isAvailable;
	}



	/**
	 * Sets the design mode stage.
	 *
	 */
	public void setDesignModeStage(int designModeStage)
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "setDesignModeStage", Integer.valueOf(designModeStage));

		_designModeStage = designModeStage;

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "setDesignModeStage");
	}

	/**
	 * Checks design mode stage
	 *
	 * @return int representation of design mode stage.
	 *
	 * @see setDesignModeStage
	 */
	public int getDesignModeStage()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDesignModeStage");

		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDesignModeStage", Integer.valueOf(_designModeStage));
		return _designModeStage;
	}

	/**
	 * Checks to see whether or not the Object Browser is in the stage of targeting a filter.
	 *
	 * @return <code>true</code> if the Browser Pane is in the stage of targeting a filter; else <code>false</code>
	 */
	public boolean isTargetingFilter()
	{
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.entering(CLASS_NAME, "isTargetingFilter");
		boolean isTargetingFilter = false;

		if (_designModeStage == 3)
			isTargetingFilter = true;
		if (Log.logger.isLoggable(com.ralrerix.utils.log.Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isTargetingFilter", String.valueOf((boolean) isTargetingFilter));
		return isTargetingFilter;
	}

}
