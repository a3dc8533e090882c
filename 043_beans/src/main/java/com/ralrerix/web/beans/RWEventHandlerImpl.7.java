package com.ralrerix.web.beans;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWLineDef;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWShapeDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWUserMetric;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Internal implementation of the ObjectEventHandler.
 */
class RWEventHandlerImpl extends ObjectEventHandlerImpl implements EnumRWBeanEvents, EnumViewBeanEvents {
	/**
	 * Column order matters: in each parsed record, index 0 is the property set, 1 is the property
	 * name and 2 is the value, as read in handleFormatDerivedMetric.
	 */
	private static final String[] PROPERTY_TITLES = { "parameterSet", "parameterName", "parameterValue" };
    /**
     * Each removal record is read as index 0 = data set ID and index 1 = metric ID, in this order.
     */
    private static final String[] DERIVED_METRIC_TITLES = { "dataSetID", "metricID" };
    
	/**
	 * Fetches a meaningful name for the specified type of section.
	 * @param aBean The bean instance to be used to get localized names
	 * @param aSection The section to lookup
	 * @return the localized name prefix for the unit, or "Unknown"
	 */
	private String getNamePrefix(RWBeanImpl aBean, RWUnitDef aSection) {
		// Delegates on the unit's type, so sections and other units share the same type-to-name
		// mapping.
		return getNamePrefix(aBean, aSection.getType());		
	}
	
	/**
	 * Fetches a meaningful name for the specified type of unit.
	 * @param aBean The bean instance to be used to get localized names
	 * @param aUnitType The unit type to lookup
	 * @return the localized name prefix for the unit type, or "Unknown"
	 */
	private String getNamePrefix(RWBeanImpl aBean, int aUnitType) {
		String namePrefix = null;
		Integer type = null;
		// Any unit type not listed here leaves type null, so no lookup is made and the prefix
		// becomes "Unknown".
		switch (aUnitType) {
			case 8:
				type = -2147481105;
				break;
			case 9:
				type = -2147481104;
				break;
			case 52:
				type = -2147481106;
				break;
			case 101:
				type = -2147481107;
				break;
			case 102:
				type = -2147481109;
				break;
			case 105:
				type = -2147481108;
				break;
			case 106:
				type = -2147481110;
				break;
			case 107:
				type = -2147481102;
				break;
			case 111:
				type = -2147481103;
				break;
		}
		if (type != null) {
			namePrefix = ErrorMsgLib.getAndFormatString(aBean.getSessionInfo().getDisplayLocale(), type.intValue());
		}
		// A lookup that returns null or an empty string also falls back to "Unknown", so callers
		// never get an empty prefix.
		if (StringUtils.isEmpty(namePrefix)) {
			namePrefix = "Unknown";
		}
		return namePrefix;
	}
	 
	/**
	 * Changes the position of a specific unit def.
	 * @param units The units on which to change the position.
	 * @param newPositionKey The key representing the name of the property to change.
	 * @param value The value used to increment/decrement the position, will be parsed according to the default session settings.
	 * @throws WebObjectsException If there is an error accessing rw objects.
	 */
	private void changePosition(RWUnitDef[] units, String newPositionKey, String value) throws WebObjectsException {
		// A null or empty increment leaves every unit unchanged.
		if (StringUtils.isNotEmpty(value)) {
			// The same server-session locale both parses and formats, so stored positions
			// round-trip in one notation. For example, with a comma-decimal locale, a value of
			// "1,5" added to a stored "2" is written back as "3,5".
			NumberFormat numFormat = NumberFormat.getNumberInstance(getObjectsFactory().getIServerSession().getLocale());
			try {
				// A value that cannot be parsed jumps to the catch, ending the loop. Units already
				// visited keep their moved position, and the rest keep their original one.
				float change = numFormat.parse(value).floatValue();
				for (int i = 0; i < units.length; i++) {
					// The position is read as a string from the unit's format, so it must be
					// parseable in the session locale.
					String posValStr = units[i].getFormat().getValue("FormattingPosition", newPositionKey);
					float posValFloat;
					posValFloat = numFormat.parse(posValStr).floatValue();
					units[i].getFormat().setValue("FormattingPosition", newPositionKey, numFormat.format(posValFloat + change));
				}
			} catch (ParseException e) {
				// no change, leave original
			}
		}
	}	
	
	/**
	 * Handles copying the specified units to the clipboard.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The event with the parameters.
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleCopyToClipboard(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		// Always true, so the caller re-edits whenever no exception is thrown.
		boolean result = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyToClipboard", "ENTRY");
		}
		try {
			// Grab all of the arguments that we are expecting before we make any modifications.
			String unitKeysStr = aEvent.getArgumentValue(2048012);		
			String[] unitKeys = WebEventUtils.parseArgumentValue(unitKeysStr, "\u001e");
			
			// Perform clipboard copy
			getRWManipulator(aBean).copyToClipboard(unitKeys);
			
			// Apply changes and poll if any copied grid/graph has controls
			RWDefinition rwDef = getDefinition(aBean);
			// Keys that do not resolve give null, which fails the instanceof test and is skipped.
			for(int i = 0; i < unitKeys.length; i++) {
				RWUnitDef unitDef = rwDef.findUnit(unitKeys[i]);
				if(unitDef instanceof RWGridGraphDef) {
					RWGridGraphDef controlDef = (RWGridGraphDef) unitDef;
					if(controlDef.hasControls()) {
						// Changes are applied and the instance polled at most once, however many
						// copied grids or graphs have controls; the break stops after the first.
						getRWManipulator(aBean).applyChanges();
						aBean.getRWInstance().pollStatus();
						break;	
					}
				}
			}			
		} finally {
			// Runs in finally, so the RETURN trace is logged even when the copy throws.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyToClipboard", "RETURN");
			}
		}
		return result;
	}

	/**
	 * Handles cutting the specified units to the clipboard.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The event with the parameters.
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleCutToClipboard(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		boolean result = true;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCutToClipboard", "ENTRY");
		}
		try {
			// Grab all of the arguments that we are expecting before we make any modifications.
			String unitKeysStr = aEvent.getArgumentValue(2048012);		
			String[] unitKeys = WebEventUtils.parseArgumentValue(unitKeysStr, "\u001e");
			
			// Unlike copy, cutting neither applies changes nor polls the instance.
			getRWManipulator(aBean).cutToClipboard(unitKeys);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCutToClipboard", "RETURN");
			}
		}
		return result;
	}

	/**
	 * Handles the request to cancel the current request.
	 * @param aBean
	 * @param aEvent
	 */
	private boolean handleCancelRequest(RWBeanImpl aBean, WebEvent aEvent) {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRequest");
			}
			// The bean's own cancel result is returned and logged, so a failed cancel reports
			// false to the caller.
			result = aBean.cancelRequest();
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRequest", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles the request to cancel reprompting the report.
	 * @param aBean
	 * @param aEvent
	 */
	private boolean handleCancelRepromptRequest(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException , WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRepromptRequest");
			}
			// Cancelling a reprompt goes through the same bean cancel call as a plain cancel.
			result = aBean.cancelRequest();
		}
		finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleCancelRepromptRequest", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles adding a line to the report
	 * @param aBean RWBeanImpl
	 * @param aEvent WebEvent
	 * @return true/false
	 */
	private boolean handleAddLine(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLine");
			}
			
			String selectedSectionKey = aEvent.getArgumentValue(2048007);
			String newSectionName = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			// The cast runs before the null check, so a key naming a non-section unit fails here
			// with a ClassCastException, not with the message below.
			RWSectionDef section = (RWSectionDef)rwDef.findUnit(selectedSectionKey);
			if (section == null) {
				throw new IllegalArgumentException("Could not find section with key: " + selectedSectionKey);
			}
			
			// The cast relies on addChild returning a line for this child type. The new name comes
			// from argument 2048012.
			RWLineDef lineDef = (RWLineDef) section.addChild(105, newSectionName);
			
			// Set the other properties			
			setObjectFieldProperties(aEvent, lineDef);
			// Field properties and position are set before the orientation, so the orientation is
			// the last format value written.
			setObjectPosition(aEvent, lineDef.getFormat());
		
			// For line we set any special format values
			setPropertyValueWithDependencies(aEvent, 2048061, lineDef.getFormat(), "FormattingLine", "LineOrientation");
			
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddLine", String.valueOf(result));
			}
		}
		return result;
	}



	
	/**
	 * Handles editing the position, size and orientation of the specified line.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private boolean handleEditLine(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditLine");
			}
			String unitKey = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWUnitDef selectedUnit = rwDef.findUnit(unitKey);
			if (selectedUnit == null) {
				throw new IllegalArgumentException("Could not find line with key: " + unitKey);
			}
			if (!(selectedUnit instanceof RWLineDef)) {
				throw new IllegalArgumentException("Key '" + unitKey + "' is not a RWLineDef, but is of type '" + selectedUnit.getType() + "'");
			}
			RWLineDef lineDef = (RWLineDef) selectedUnit;
			
			// Set the positioning
			setPropertyValueWithDependencies(aEvent, 2048010, lineDef.getFormat(), "FormattingPosition", "Top");
			setPropertyValueWithDependencies(aEvent, 2048011, lineDef.getFormat(), "FormattingPosition", "Left");
			setPropertyValueWithDependencies(aEvent, 2048043, lineDef.getFormat(), "FormattingSize", "Width");
			setPropertyValueWithDependencies(aEvent, 2048042, lineDef.getFormat(), "FormattingSize", "Height");
			
			// For line we set any special format values
			setPropertyValueWithDependencies(aEvent, 2048061, lineDef.getFormat(), "FormattingLine", "LineOrientation");
			
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditLine", String.valueOf(result));
			}
		}
		return result;
	}	

	/**
	 * Handles saving the current report to the inbox.
	 * @param aBean
	 * @param aEvent
	 * @return true if the report was saved
	 */
	private boolean handleSaveToInbox(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox");
			}
			// Grab any arguments that we might need before we make any modifications.
			String messageID = aBean.getMessageID();
			// A null or empty message ID is logged at SEVERE and thrown before any inbox bean is
			// created.
			if ((messageID == null) || (messageID.length() == 0))
			{
				WebException exc=new WebException("Missing message ID on the RW Bean");
				Log.logger.logp(Level.SEVERE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox", "EXCEPTION", exc);
				throw exc;
			}	
			// The current state ID is passed along so the inbox keeps this interactive state of
			// the message.
			int interactiveState = aBean.getStateID();
			// The inbox bean shares this bean's session, so the save runs under the same user
			// session.
			InboxBean ibBean = (InboxBean)BeanFactory.getInstance().newBean("InboxBean");
			ibBean.setSessionInfo(aBean.getSessionInfo());
			ibBean.saveToInbox(messageID, interactiveState);
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleSaveToInbox", String.valueOf(result));
			}
		}
		return result;
	}
	
	/**
	 * Handles setting the default data set on the document definition.
	 * @param aBean The bean where the default data set should be set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleSetDefaultDataSet(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetDefaultDataSet", "ENTRY");
		}
		try {
			String dataSetID = aEvent.getArgumentValue(2048031);
			// Returns true only if setDefault does not throw. An exception propagates after the
			// RETURN trace in finally.
			getDefinition(aBean).getDataSets().setDefault(dataSetID);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetDefaultDataSet", "RETURN");
			}
		}
	}
	
	/**
	 * Handles adding a derived metric to a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleAddUserDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddUserDerivedMetric", "ENTRY");
		}
		try {
			String formula = aEvent.getArgumentValue(2048022);
			String dataSetID = aEvent.getArgumentValue(2048031);
			String metricName = aEvent.getArgumentValue(2048021);
			// Only the exact string "1" turns macro treatment on; any other value, including null,
			// leaves it off.
			boolean treatMacros = "1".equals(aEvent.getArgumentValue(2048105));
			
			// Fall back to the default data set when none is given
			if (StringUtils.isEmpty(dataSetID)) {
				// With no data set given, the ID of the default data set's source object is used
				// in its place.
				dataSetID = getDefinition(aBean).getDataSets().getDefault().getSourceObject().getID();
			}
			getRWManipulator(aBean).addDerivedMetricToDataSet(dataSetID, formula, metricName, treatMacros);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddUserDerivedMetric", "RETURN");
			}
		}
	}
	
	/**
	 * Handles editing a derived metric on a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleEditDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditDerivedMetric", "ENTRY");
		}
		try {
			String metricKey = aEvent.getArgumentValue(2048001);
			String formula = aEvent.getArgumentValue(2048022);
			String metricName = aEvent.getArgumentValue(2048021);
			String dataSetID = aEvent.getArgumentValue(2048031);
			
			getRWManipulator(aBean).changeDerivedMetric(metricKey, dataSetID, formula, metricName);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditDerivedMetric", "RETURN");
			}
		}
	}

	/**
	 * Handles formatting of a derived metric on a data set.
	 * @param aBean The bean holding the data set
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleFormatDerivedMetric(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleFormatDerivedMetric", "ENTRY");
		}
		try {
			
			String dataSetID = aEvent.getArgumentValue(2048031);
			String metricID = aEvent.getArgumentValue(2048001);
			RWDataSet dataSet;
			// An explicit but unknown data set ID is an error; an empty one falls back to the
			// default data set.
			if (!StringUtils.isEmpty(dataSetID)) {
				dataSet = getDefinition(aBean).getDataSets().getByKey(dataSetID);
				if (dataSet == null) {
					throw new IllegalArgumentException("Data set ID '" + dataSetID + "' does not correspond to any associated data set");
				}
			}
			else {
				dataSet = getDefinition(aBean).getDataSets().getDefault();
			}
			// Derived metrics are looked up by metric ID within the chosen data set only.
			RWUserMetric userMetric = dataSet.getUserMetrics().get(metricID);
			if (userMetric == null) {
				throw new IllegalArgumentException("Could not find derived metric with key '" + metricID + "'");
			}
			
			WebFormat format = userMetric.getFormat();
			
			String[][] properties = WebEventUtils.parseArgumentValue(aEvent.getArgumentValue(2048035), PROPERTY_TITLES, "\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; i++) {
				String[] propertyData = properties[i];
				// Set and name are required for every record, but the value may be empty. A bad
				// record throws after earlier records in the same event have already been applied.
				if (StringUtils.isEmpty(propertyData[0])) {
					throw new IllegalArgumentException("Property set name must be defined for property in " + aEvent.getArgumentValue(2048035));
				}
				if (StringUtils.isEmpty(propertyData[1])) {
					throw new IllegalArgumentException("Property name must be defined for property in " + aEvent.getArgumentValue(2048035));
				}
				setPropertyValueWithDependencies(format, propertyData[0], propertyData[1], propertyData[2]);
			}
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleFormatDerivedMetric", "RETURN");
			}
		}
	}	
	
	/**
	 * Handles removing derived metrics from their data sets.
	 * @param aBean The bean holding the data sets
	 * @param aEvent The event with parameters
	 * @return a <code>boolean</code> indicating whether the caller should reedit
	 * @throws WebBeanException
	 * @throws WebObjectsException
	 */
	private boolean handleRemoveDerivedMetrics(RWBeanImpl aBean, WebEvent aEvent) throws WebBeanException, WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveDerivedMetrics", "ENTRY");
		}
		try {
			String metricIDs = aEvent.getArgumentValue(2048075);
			// The tokenizer takes single characters, hence charAt(0) on the separator strings.
			ParameterGroupTokenizer metricIDsTokenizer = new ParameterGroupTokenizer(DERIVED_METRIC_TITLES, "\u001e".charAt(0), "\u001f".charAt(0), false);
			metricIDsTokenizer.setData(metricIDs);
			while (metricIDsTokenizer.hasNext()) {
				String[] metricIDPieces = metricIDsTokenizer.next();
				String dataSetID = metricIDPieces[0];
				String metricID = metricIDPieces[1];
				RWDataSet dataSet;
				// Each pair resolves its own data set, so one event can remove metrics from
				// several data sets. An empty data set ID means the default one.
				if (!StringUtils.isEmpty(dataSetID)) {
					dataSet = getDefinition(aBean).getDataSets().getByKey(dataSetID);
					if (dataSet == null) {
						throw new IllegalArgumentException("Data set ID '" + dataSetID + "' does not correspond to any associated data set");
					}
				}
				else {
					dataSet = getDefinition(aBean).getDataSets().getDefault();
				}
				// Removals are applied as pairs are read. If a later pair names an unknown data
				// set, the earlier removals stay in place.
				dataSet.getUserMetrics().remove(metricID);
			}
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleRemoveDerivedMetrics", "RETURN");
			}
		}
	}
	
	
	/**
	 * Handles adding a shape to the report
	 * @param aBean the report bean.
	 * @param aEvent WebEvent
	 * @return true/false
	 */
	private boolean handleAddShape(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddShape");
			}
			String unitKey = aEvent.getArgumentValue(2048007);
			String newUnitName = aEvent.getArgumentValue(2048012);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWSectionDef section = (RWSectionDef)rwDef.findUnit(unitKey);
			if (section == null) {
				throw new IllegalArgumentException("Could not find section with key: " + unitKey);
			}
			
			// The cast relies on addChild returning a shape for this child type. The new name
			// comes from argument 2048012, while the parent section comes from 2048007.
			RWShapeDef newUnit = (RWShapeDef) section.addChild(101, newUnitName);		

			// For shape we default the rounded corner property.
			String shapeType = aEvent.getArgumentValue(2048067);
			// Only shape type 5 gets rounded corners, written as "-1". Every other value,
			// including a missing one, writes "0".
			if (String.valueOf(5).equals(shapeType)) {
				setPropertyValueWithDependencies(newUnit.getFormat(), "FormattingAppearance", "HasRoundedCorners", "-1");
			}
			else {
				setPropertyValueWithDependencies(newUnit.getFormat(), "FormattingAppearance", "HasRoundedCorners", "0");
			}	
			
			// Set the other properties			
			setObjectFieldProperties(aEvent, newUnit);
			setObjectPosition(aEvent, newUnit.getFormat());
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddShape");
			}
		}
		return result;
	}
	

	/**
	 * Handles editing the specified shape.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleEditShape(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditShape");
			}
			// When editing, argument 2048012 is the key of the shape itself, whereas when adding
			// it is the new unit's name.
			String unitKey = aEvent.getArgumentValue(2048012);
			String shapeType = aEvent.getArgumentValue(2048067);
			
			RWDefinition rwDef = getDefinition(aBean);
			RWUnitDef selectedUnit = rwDef.findUnit(unitKey);
			if (selectedUnit == null) {
				throw new IllegalArgumentException("Could not find shape with key: " + unitKey);
			}
			if (!(selectedUnit instanceof RWShapeDef)) {
				throw new IllegalArgumentException("Key '" + unitKey + "' is not a RWShapeDef, but is of type '" + selectedUnit.getType() + "'");
			}
			RWShapeDef shapeDef = (RWShapeDef) selectedUnit;
			
			// Update the shape type if one is given
			if (!StringUtils.isEmpty(shapeType)) {
				shapeDef.setShapeType(Integer.parseInt(shapeType));
			}
			
			// Set the positioning
			setPropertyValueWithDependencies(aEvent, 2048010, shapeDef.getFormat(), "FormattingPosition", "Top");
			setPropertyValueWithDependencies(aEvent, 2048011, shapeDef.getFormat(), "FormattingPosition", "Left");
			setPropertyValueWithDependencies(aEvent, 2048043, shapeDef.getFormat(), "FormattingSize", "Width");
			setPropertyValueWithDependencies(aEvent, 2048042, shapeDef.getFormat(), "FormattingSize", "Height");
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditShape");
			}
		}
		return result;
	}	

	/**
	 * Handles the user selecting the choice to fix the state.
	 * @param aBean The report bean where the event occurred.
	 * @param aEvent The web event
	 * @return a {@link boolean} representing whether the reediting should occur.
	 */
	private boolean handleFixState(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		boolean result = true;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleFixState");
			}
			// The current state is discarded, and the method always returns true, so the caller
			// re-edits from there.
			aBean.discardState();
			result = true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleFixState");
			}
		}
		return result;
	}	
	
	/**
	 * Handles changing the template origin
	 * @param aBean
	 * @param aEvent
	 * @return true once the template has been relinked
	 * @throws WebObjectsException
	 * @throws WebBeanException
	 */
	private boolean handleChangeTemplateOrigin(RWBeanImpl aBean, WebEvent aEvent) throws WebObjectsException, WebBeanException  {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeTemplateOrigin");
			}
			// Grab any arguments that we might need before we make any modifications.
			String gridKey = aEvent.getArgumentValue(2048012);
			String newTemplateID = aEvent.getArgumentValue(2048031);
			// Passes false as the fallback for argument 2048158 when reading whether new metrics
			// are retrieved.
			boolean retrieveNewMetrics = getBooleanValue(aEvent, 2048158, false);
			// Grid key, new template ID and the metric flag are all read before this single
			// relinking call makes any change.
			getRWManipulator(aBean).changeTemplateLinkToDataSet(gridKey, newTemplateID, retrieveNewMetrics);
			return true;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleChangeTemplateOrigin");
			}
		}
	}
}
