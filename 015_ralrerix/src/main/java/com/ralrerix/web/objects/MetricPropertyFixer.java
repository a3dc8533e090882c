package com.ralrerix.web.objects;

class MetricPropertyFixer extends DefaultPropertyFixer
{
	private final static String METRIC_PROPERTY_FILE = "MetricPropertyDefaults.properties";
	/**
	 * Loaded once when the class initializes; a null result turns addDefaultMetricProperties into
	 * a no-op.
	 */
	private static PropertySetInfo[] propertySets = initializePropsFile(METRIC_PROPERTY_FILE);
	
	/**
	 * Add the default properties missing on the specified metric property set.
	 */
	static void addDefaultMetricProperties(WebObjectInfoImpl info, WebPropertyGroup propertyGroup)
	{	
		// no sets loaded
		if (propertySets == null)
			return;
			
		for (int index=0;index<propertySets.length; index++)
		{
			PropertySetInfo item = propertySets[index];

			//First, find the correct place to add this item
			WebPropertySet properties = findPropertySet(item, info, propertyGroup, true);

			String propertyNames[] =  item.getNames();
			String propertyValues[] =  item.getValues();
			int dataTypes[] = item.getDataTypes();
			int propertyIDs[] = item.getPropertyIds();

			// The names, values, types and IDs arrays are read in parallel, so each must be at
			// least as long as the names array.
			for (int i = 0; i < propertyNames.length; i++)
			{
				// Only missing IDs are added; existing properties keep their values.
				Object propObj = properties.findItemByID(propertyIDs[i]);

				// we need to add this default property to the property set
				if (propObj == null)
				{
					String tempDefVal = formatValue(propertyValues[i],
					                                dataTypes[i],
					                                info.getFactory()
					                                );

					WebPropertyImpl property = new WebPropertyImpl(info.getFactory(), 
					        									   propertyIDs[i],
					                                               propertyNames[i],
					                                               tempDefVal,
					                                               true);

					property.setTypeImpl(dataTypes[i]);					
					property.setDefaultValueImpl(tempDefVal);
					
					// Marks the property as using its default, so the value comes from the
					// defaults file rather than a user setting.
					property.setUseDefaultImpl(true);

					((WebPropertySetImpl)properties).add(property);
				}
			}
		}
	}	
}
