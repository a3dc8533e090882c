package com.ralrerix.web.beans;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebHyperLinkContainer;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWFieldDef;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

class RWEventHandlerImpl extends ObjectEventHandlerImpl implements
		EnumRWBeanEvents, EnumViewBeanEvents {

	/**
	 * The request keys where we get the form values
	 */
	private RequestKeys keys = null;

	/**
	 * Set when the handled event only needs a partial display.
	 */
	private boolean partialDisplayEvent = false;

	/**
	 * Any exception while resolving the field is swallowed and reported as null, so the
	 * add-hyperlink handler simply reports the event as unhandled.
	 */
	private WebHyperLinkContainer getHyperLinkContainer(RWBeanImpl bean,
			WebEvent evt) {
		RWFieldDef container = null;
		try {
			container = this.getField(bean, evt);
		} catch (WebObjectsException e) {
		} catch (WebBeanException e) {
		} catch (WebException e) {
		}
		// The null check is redundant because instanceof is already false for null. Fields that
		// are not hyperlink containers yield null, so callers treat them the same as a failed
		// lookup.
		return (container != null && container instanceof WebHyperLinkContainer) ? (WebHyperLinkContainer) container
				: null;
	}

	private boolean handleAddHyperLink(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException,
			WebException
	{
		boolean handled = false;

		WebHyperLinkContainer container = getHyperLinkContainer(bean, evt);
		if (container != null) {
			HyperLinksEventHandlerHelper helper = new HyperLinksEventHandlerHelper(
					container, evt);
			helper.addHyperLink(bean.getSessionInfo().getFactory());
			// The new hyperlink is added before checkAndApply runs, so the apply sees it.
			this.checkAndApply(bean, evt);
			handled = true;
		}

		return handled;
	}

	private boolean handleReorderControlGroupBy(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(
							RWEventHandlerImpl.class.getName(),
							"handleReorderControlGroupBy"); //$NON-NLS-1$
		}
		/* ----- ENTRY POINT ----- */
		try {
			String unitKey = evt.getArgumentValue(2048012);
			RWControlGroupBys items = getDefinition(bean).findUnit(unitKey)
					.getElementControlGroupBys();
			String IDPairString = evt.getArgumentValue(2048172), key, movePairString;
			if (StringUtils.isNotEmpty(IDPairString)) {
				// Pairs are applied in the order given, so later moves see the effect of earlier
				// ones.
				StringTokenizer stMovedS = new StringTokenizer(IDPairString, ",");
				while (stMovedS.hasMoreTokens()) { // format of IDPairString is:
													// key!upordown,key2!upordown
					movePairString = stMovedS.nextToken();
					StringTokenizer stkeyedPair = new StringTokenizer(
							movePairString, "!"); //$NON-NLS-1$
					// Each pair must contain '!'. Without it, the second nextToken throws
					// NoSuchElementException.
					key = stkeyedPair.nextToken();
					// Only the direction "2" moves the item down. Any other value moves it up.
					if (stkeyedPair.nextToken().equals(
							String.valueOf(2))) {
						items.moveDown(key);
					} else {
						items.moveUp(key);
					}
				}
			} else {
				// Only the new sequence of the IDs as newStr is given, we have
				// to deduce the move direction from that
				key = evt.getArgumentValue(2048173);
				// Deduces moves from the new key order. For each key at target position i, it
				// counts how many items sit between i and the key's current position, then moves
				// the key up that many times so it lands at i. Example: items [A,B,C] and keys
				// "C!A!B". C is found at index 2, so it moves up twice, giving [C,A,B]. A and B
				// are then already in place.
				String[] allGBKeys = key.split("!");
				int i, j;
				for (i = 0; i < allGBKeys.length; i++) {
					key = allGBKeys[i];
					int moveUpCount = 0;
					// Empty keys, such as those from a leading or doubled '!', are skipped. They
					// still advance i, so they take up a target position.
					if (StringUtils.isEmpty(key)) {
						continue;
					}
					for (j = i; j < items.size(); j++) {
						if (key.equals(items.get(j).getKey())) {
							break;
						} else {
							moveUpCount++;
						}
					}
					for (j = 1; j <= moveUpCount; j++) {
						items.moveUp(key);
					}
				}
			}

			handled = true;

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(RWEventHandlerImpl.class.getName(),
						"handleReorderControlGroupBy", String.valueOf(handled)); //$NON-NLS-1$
			}
		}
		return handled;
	}

	/**
	 * Handler for the grid incremental fetch event
	 */
	private boolean handleGridIncrementalFetch(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		// This marks the event for partial display, so only the units added to the bean are
		// refreshed.
		partialDisplayEvent = true;
		String sUnitKey = evt.getArgumentValue(2048012);
		// All four position and size arguments are required, and parseInt throws on a missing or
		// non-numeric value.
		int iTopRow = Integer.parseInt(evt
				.getArgumentValue(2048181));
		int iTopCol = Integer.parseInt(evt
				.getArgumentValue(2048179));
		int iVisibleRows = Integer.parseInt(evt
				.getArgumentValue(2048182));
		int iVisibleCols = Integer.parseInt(evt
				.getArgumentValue(2048180));
		bean.getRWInstance()
				.setGridIncrementalFetch(sUnitKey, iTopRow, iTopCol,
						iVisibleRows, iVisibleCols);
		bean.addPartialDisplayUnit(sUnitKey);
		return true;
	}

	/**
	 * Finds which number format change the form asks for and applies it to
	 * the unit.
	 */
	private boolean handleNumberFormat(RWBeanImpl bean, WebEvent evt)
			throws WebException, WebBeanException, WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] oParams = { evt, bean, keys };
			Log.logger.entering(RWEventHandlerImpl.class.getName(),
					"handleNumberFormat", oParams); //$NON-NLS-1$
		}

		try {
			// Look to the request keys and determine which type of editor was
			// launched from the current form.
			if (keys.getValue(evt.getArgumentName(2048184)) != null) {
				return processNumberFormatting(bean, evt,
						2048184);
			} else if (keys
					.getValue(evt.getArgumentName(2048185)) != null) {
				return processNumberFormatting(bean, evt,
						2048185);
			} else if (keys.getValue(evt.getArgumentName(2048186)) != null) {
				return processNumberFormatting(bean, evt,
						2048186);
			} else if (keys.getValue(evt
					.getArgumentName(2048183)) == null) {
				return false;
			} else {
				return processNumberFormatting(bean, evt,
						2048183);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(RWEventHandlerImpl.class.getName(),
						"handleNumberFormat"); //$NON-NLS-1$
			}
		}
	}

	private boolean processNumberFormatting(RWBeanImpl bean, WebEvent evt,
			int iNumberFormatType) throws WebBeanException, WebObjectsException, WebException
	{
		String sUnitKey = evt.getArgumentValue(2048012);
		WebFormat oFormat = this.getDefinition(bean).findUnit(sUnitKey).getFormat();
		// This always reads the 2048183 value, whatever editor type was chosen. Only the 2048183
		// case uses it.
		String sNewValue = keys.getValue(evt.getArgumentName(2048183));
		String sGroup = "FormattingNumber";
		String sCategory = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "Category", String
						.valueOf(0));
		String sThousandsSeparator = GridWebFormatHelper.getPropertyValue(
				oFormat, sGroup, "ThousandSeparator",
				String.valueOf(0));
		// A stored separator of "-1" is treated as "1". The length check only short-circuits the
		// comparison.
		if (sThousandsSeparator.length() > 1
				&& "-1"
						.equals(sThousandsSeparator))
			sThousandsSeparator = "1";
		String sDecimalPlaces = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "DecimalPlaces", "0"); //$NON-NLS-1$
		String sCurrencySymbol = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "CurrencySymbol", bean
						.getBeanContext().getMessages().getString("mstrWeb.2369")); //$NON-NLS-1$
		String sCurrencyPosition = GridWebFormatHelper.getPropertyValue(
				oFormat, sGroup, "CurrencyPosition",
				String.valueOf(0));
		String sNegativeFormat = GridWebFormatHelper.getPropertyValue(oFormat,
				sGroup, "NegativeNumbers", String
						.valueOf(1));
		// Each preset overrides only some properties. The rest keep the unit's current values read
		// above, or their defaults.
		switch (iNumberFormatType) {
		case 2048184:
			sCategory = String.valueOf(1);
			sThousandsSeparator = String
					.valueOf(1);
			sCurrencyPosition = String
					.valueOf(0);
			sDecimalPlaces = bean.getBeanContext().getMessages()
					.getString("mstrWeb.2472"); //$NON-NLS-1$
			break;
		case 2048185:
			sCategory = String.valueOf(4);
			sThousandsSeparator = String
					.valueOf(0);
			sDecimalPlaces = "0"; //$NON-NLS-1$
			sNegativeFormat = String
					.valueOf(1);
			break;
		case 2048186:
			sNegativeFormat = String
					.valueOf(1);
			sThousandsSeparator = String
					.valueOf(1);
			sCategory = String.valueOf(0);
			break;
		case 2048183:
			// The submitted value is a delta added to the current decimal places, and the result
			// is clamped to 0..10. Example: current "2" with delta "-3" gives -1, which is stored
			// as "0". Current "8" with delta "5" gives 13, which is stored as "10". A non-numeric
			// value counts as 0.
			int iVal = this.fixInt(sNewValue, 0);
			iVal += this.fixInt(sDecimalPlaces, 0);

			if (iVal < 0)
				sDecimalPlaces = "0"; //$NON-NLS-1$
			else if (iVal > 10)
				sDecimalPlaces = "10"; //$NON-NLS-1$
			else
				sDecimalPlaces = String.valueOf(iVal);

			// Category 8 is reset to 0 when decimal places change.
			if (sCategory
					.equals(String.valueOf(8)))
				sCategory = String
						.valueOf(0);
			break;
		}
		final String sFormat = GridWebFormatHelper.constructNumberFormat(
				sCategory, sThousandsSeparator, sDecimalPlaces, sCurrencySymbol,
				sCurrencyPosition, sNegativeFormat, "");
		WebEvent unitPropsEvent = null;

		unitPropsEvent = this.buildUnitNumberFormatEvent(bean, sUnitKey,
				iNumberFormatType, sCategory, sCurrencySymbol,
				sCurrencyPosition, sDecimalPlaces, sNegativeFormat,
				sThousandsSeparator, sFormat);
		this.handleSetUnitProps(bean, unitPropsEvent);
		// The changes are applied through handleSetUnitProps, but this still returns false, so
		// handleNumberFormat reports the event as unhandled.
		return false;
	}

	private WebEvent buildUnitNumberFormatEvent(WebComponent oComp,
			String sUnitKey, int iNumberFormatType, String sCategory,
			String sCurrencySymbol, String sCurrencyPosition,
			String sDecimalPlaces, String sNegativeFormat,
			String sThousandsSeparator, String sFormat)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Object[] oParams = { oComp, sUnitKey,
					String.valueOf(iNumberFormatType), sCategory, sCurrencySymbol,
					sCurrencyPosition, sDecimalPlaces, sNegativeFormat,
					sThousandsSeparator, sFormat };
			Log.logger.entering(RWEventHandlerImpl.class.getName(),
					"buildUnitNumberFormatEvent", oParams); //$NON-NLS-1$
		}
		// The result is null when the component is not an RWBean or it has no 2048009 event. In
		// that case, no argument is set.
		WebEvent evt = null;
		if (oComp instanceof RWBean) {
			evt = ((RWBean) oComp).getWebEvent(2048009);
			if (evt != null) {
				final String sRecordSep = "\u001e";
				final String sFieldSep = "\u001f";
				// The wire format is: unitKey, FS, "FormattingNumber", FS, then name FS value
				// subfields joined by RS FS FS. The order in each case must match what the
				// receiver of 2048035 parses. Every type ends with Category and Format.
				final String sSubFieldSep = sRecordSep + sFieldSep + sFieldSep;
				StringBuffer sb = new StringBuffer();
				// First field is the unitkey
				sb.append(sUnitKey);
				sb.append(sFieldSep);
				// Next field is the property type
				sb.append("FormattingNumber");
				sb.append(sFieldSep);
				/* Then the subfields: */
				switch (iNumberFormatType) {
				case 2048184:
					sb.append("CurrencyPosition").append(sFieldSep).append(
							sCurrencyPosition);
					sb.append(sSubFieldSep);
					sb.append("CurrencySymbol").append(sFieldSep).append(
							sCurrencySymbol);
					sb.append(sSubFieldSep);
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					sb.append(sSubFieldSep);
					sb.append("NegativeNumbers").append(sFieldSep).append(
							sNegativeFormat);
					sb.append(sSubFieldSep);
					sb.append("ThousandSeparator").append(sFieldSep).append(
							sThousandsSeparator);
					break;
				case 2048186:
					sb.append("ThousandSeparator").append(sFieldSep).append(
							sThousandsSeparator);
					break;
				case 2048185:
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					sb.append(sSubFieldSep);
					sb.append("NegativeNumbers").append(sFieldSep).append(
							sNegativeFormat);
					break;
				case 2048183:
					sb.append("DecimalPlaces").append(sFieldSep).append(
							sDecimalPlaces);
					break;
				}
				sb.append(sSubFieldSep);
				sb.append("Category").append(sFieldSep).append(
						sCategory);
				sb.append(sSubFieldSep);
				sb.append("Format").append(sFieldSep).append(
						sFormat);
				evt.setArgumentValue(2048035, sb.toString());
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(RWEventHandlerImpl.class.getName(),
					"buildUnitNumberFormatEvent", evt); //$NON-NLS-1$
		}
		return evt;
	}

	/**
	 * This returns iDef for null or non-numeric input and logs the parse failure at SEVERE level.
	 */
	private int fixInt(final String sInt, final int iDef) throws WebException {
		try {
			return Integer.parseInt(sInt);
		} catch (NumberFormatException e) {
			Log.logger.logp(Level.SEVERE, RWEventHandlerImpl.class.getName(),
					"fixInt", "EXCEPTION", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return iDef;
	}
	
	private boolean handleSetControlDataFilterMode(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException
	{
		String unitKey = evt.getArgumentValue(2048130);
		// The unit found must be an RWControlDef, or the cast throws.
		setControlDataFilterMode(evt, ((RWControlDef)getDefinition(
				bean).findUnit(unitKey)).getControl());
		
		return true;
	}
	
	private void setControlDataFilterMode(WebEvent evt, RWControl control) {
		
		// The mode is set only for element selectors with a non-empty mode argument. Other
		// controls are left unchanged.
		if(control instanceof RWElementSelector) {
			String dataFilterMode = evt.getArgumentValue(2048187);
			if(StringUtils.isNotEmpty(dataFilterMode)) {
				int mode = Integer.parseInt(dataFilterMode);
				((RWElementSelector)control).setDataFilterMode(mode);
			}
		}
	}
	
	/**
	 * Pivots the passed in objects within a template unit
	 */
	private boolean handlePivotWithinTemplate(RWBeanImpl bean, WebEvent evt)
			throws WebObjectsException, WebBeanException
	{
		String sObjType = "";
		partialDisplayEvent = true;
		String sUnitKey = evt.getArgumentValue(2048137);
		String sObjID = evt.getArgumentValue(2048001);
		String sObjType2 = evt.getArgumentValue(2048009);
		String sDrop = evt.getArgumentValue(2048128);
		String sIndex = evt.getArgumentValue(2048194);
		// The drop argument is required, and parseInt throws if it is missing or not numeric.
		int iDrop = Integer.parseInt(sDrop);
		// An index of -1 is passed when no index is given.
		int iIndex = -1;
		if (StringUtils.isNotEmpty(sIndex)) {
			iIndex = Integer.parseInt(sIndex);
		}
		StringSplitTokenizer stID;
		StringSplitTokenizer stType;

		// A missing ID or type list means there is nothing to pivot
		if (StringUtils.isEmpty(sObjID) || StringUtils.isEmpty(sObjType2)) {
			sObjID = "";
			sObjType2 = "";
		}
		stID = new StringSplitTokenizer(sObjID, "\u001e");
		stType = new StringSplitTokenizer(sObjType2, "\u001e");
		// The IDs and types are paired by position, so their counts must match.
		if (stID.getTokenCount() != stType.getTokenCount() ){
			throw new WebBeanException("The number of IDs provided must match the number of types provided in order to pivot");
			
		}
		// Each ID is paired with the type at the same position
		while (stType.hasMoreTokens()) {
			sObjID = stID.nextToken();
			sObjType = stType.nextToken();
			int iObjType = 0;
			// An empty type is treated as type 0.
			if (!StringUtils.isEmpty(sObjType)) {
				iObjType = Integer.parseInt(sObjType);
			}

			// Types 0, 1, 12, 14 and 47 are pivoted into the template, while types 4 and 7 are
			// added as metrics. Any other type aborts with an exception, after the earlier pairs
			// have already been applied.
			switch (iObjType) // The object type determines if it should be added as metric or attribute
			{
				case 0:
				case 1:
				case 12:
				case 14:
				case 47:
					getRWManipulator(bean).pivotTemplateUnit(sUnitKey, sObjID,
							iObjType, iIndex, iDrop);
					break;
					
				case 4:
				case 7:
					getRWManipulator(bean).addMetric(sUnitKey, null, sObjID, iObjType, iDrop);
					break;
					
				default:
					throw new WebBeanException("Unable to pivot type " + iObjType);
			}
		}
		// The unit is redrawn on its own because partialDisplayEvent was set above.
		bean.addPartialDisplayUnit(sUnitKey);

		return true;
	}
	
	private boolean handleAddDeltaXML(RWBeanImpl bean, WebEvent evt)
			throws WebBeanException, WebObjectsException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, RWEventHandlerImpl.class.getName(),
					"handleAddDeltaXML", "ENTRY"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean handled = false;
		try {
			
			// Passed in string
			String xmlDelta = evt.getArgumentValue(2048202);
			
			// Whether to apply now or hold off, default is now
			boolean applyNow = getBooleanValue(evt, 2048018, true);
			
			// The delta is always queued, but it is applied only when the 2048018 flag is true,
			// which is the default.
			getRWManipulator(bean).addDeltaXML(xmlDelta);
			
			if(applyNow) {
				getRWManipulator(bean).applyChanges();
			}
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, RWEventHandlerImpl.class
						.getName(), "handleAddDeltaXML", "RETURN",
						String.valueOf(handled)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

	}
	
	private boolean handleAddAttributeForm(RWBeanImpl bean, WebEvent evt)
		throws WebObjectsException, WebBeanException
	{

		partialDisplayEvent = true;
		String unitKey = evt.getArgumentValue(2048137);
		String sObjID = evt.getArgumentValue(2048001);

		String sForms = evt.getArgumentValue(2048188);
		// Forms take consecutive positions starting at the given index. Example: index 3 with
		// forms "a" and "b" places them at 3 and 4.
		int index = Integer.parseInt(evt.getArgumentValue(2048144));
		// The forms string must be present, because split is called on it directly.
		String[] tokens = sForms.split("\u001e");
		for(String sForm : tokens) {
			getRWManipulator(bean).addAttributeForm(unitKey, sObjID, sForm, index++);
		}
		
		return true;
	}

	/**
	 * Will set the control to an "unset" status by toggling on or off the "Unset" item
	 */
	private boolean handleUnsetSelectorControl(RWBeanImpl bean, WebEvent evt) throws WebBeanException, WebObjectsException {

		// The control key comes from 2048137, falling back to 2048130 when that is empty.
		String controlKey = evt.getArgumentValue(2048137);
		if (StringUtils.isEmpty(controlKey)){
			controlKey = evt.getArgumentValue(2048130);
		}
		// The unset flag defaults to false when the argument is absent.
		boolean setUnset = getBooleanValue(evt, 2048018, false);
		getRWManipulator(bean).setControlCurrentElementStatusToUnset(controlKey, setUnset);		
		return true;
	}
	

	/**
	 * This will change the status of the "Unset" item in case of selection. 
	 */
	private boolean handleChangeUnsetSelectorProperties(RWBeanImpl bean,
			WebEvent evt) throws WebBeanException, WebObjectsException {
		
		String controlKey = evt.getArgumentValue(2048137);
		if (StringUtils.isEmpty(controlKey)) {
			controlKey = evt.getArgumentValue(2048130);
		}
		boolean setUnset = getBooleanValue(evt, 2048018, false);
		// A current status of 1 that changes to anything else is sent as 2. Both statuses default
		// to -1 when absent.
		int currentStatus = getIntValue(evt, 2048203, -1);
		int newStatus = getIntValue(evt, 2048204, -1);
		if (currentStatus == 1 && newStatus != 1){
			currentStatus = 2;
		}
		getRWManipulator(bean).setControlUnsetStatus(controlKey,	currentStatus, newStatus, setUnset);
		return true;
	}
	
	/* ----------------------------- Inner Classes --------------------------- */

	/**
	 * Private implementation of the PrintSubscriptionConfig interface
	 */
	private class RWPrintSubscriptionConfig extends RWSubscriptionConfig
			implements PrintSubscriptionConfig {
		RWPrintSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		/**
		 * The print and file configs read the same notification arguments, 2048090, 2048091 and
		 * 2048096.
		 */
		public String getCopies() {
			return evt.getArgumentValue(2048082);
		}

		public String getIsCollated() {
			return evt.getArgumentValue(2048084);
		}

		public String getIsPortrait() {
			return evt.getArgumentValue(2048083);
		}

		public String getPrintAll() {
			return evt.getArgumentValue(2048097);
		}

		public String getRangeStart() {
			return evt.getArgumentValue(2048085);
		}

		public String getRangeEnd() {
			return evt.getArgumentValue(2048086);
		}

		public String getNotificationAddressID() {
			return evt.getArgumentValue(2048090);
		}

		public String getNotificationAddressValue() {
			return evt.getArgumentValue(2048091);
		}

		public String getNotificationDeviceID() {
			return evt.getArgumentValue(2048096);
		}
	}

	/**
	 * Private implementation of the EmailSubscriptionConfig interface
	 */
	private class RWEmailSubscriptionConfig extends RWSubscriptionConfig
			implements EmailSubscriptionConfig {
		RWEmailSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		@Override
		public String getAddressID() {
			return evt.getArgumentValue(2048051);
		}

		public String getDeviceID() {
			return evt.getArgumentValue(2048056);
		}

		public String getSubject() {
			return evt.getArgumentValue(2048053);
		}

		public String getZip() {
			return evt.getArgumentValue(2048063);
		}
	}

	/**
	 * Private implementation of the FileSubscriptionConfig interface
	 */
	private class RWFileSubscriptionConfig extends RWSubscriptionConfig
			implements FileSubscriptionConfig {
		RWFileSubscriptionConfig(WebEvent evt) {
			super(evt);
		}

		public String getFileName() {
			return evt.getArgumentValue(2048081);
		}

		public String getNotificationAddressID() {
			return evt.getArgumentValue(2048090);
		}

		public String getNotificationAddressValue() {
			return evt.getArgumentValue(2048091);
		}

		public String getNotificationDeviceID() {
			return evt.getArgumentValue(2048096);
		}

		public String getZip() {
			return evt.getArgumentValue(2048063);
		}
	}

	/**
	 * Private implementation of the SubscriptionConfig interface
	 */
	private class RWSubscriptionConfig implements SubscriptionConfig {
		/**
		 * Every getter reads the event live, so values reflect the event at the time of the call.
		 */
		WebEvent evt;

		RWSubscriptionConfig(WebEvent evt) {
			this.evt = evt;
		}

		/**
		 * Only the email config overrides this. All other subscription types report no address ID.
		 */
		public String getAddressID() {
			return null;
		}

		public String getLocationKey() {
			return evt.getArgumentValue(2048080);
		}

		public String getAddressValues() {
			return evt.getArgumentValue(2048052);
		}

		public String getSendNow() {
			return evt.getArgumentValue(2048055);
		}

		public String getCustomMessage() {
			return evt.getArgumentValue(2048054);
		}

		public String getFormatState() {
			return evt.getArgumentValue(2048062);
		}

		public String getTriggerID() {
			return evt.getArgumentValue(2048048);
		}

		public String getFormatModeAllPages() {
			return evt.getArgumentValue(2048104);
		}

		public String getFormatModeSeparatedPages() {
			return evt.getArgumentValue(2048107);
		}
	}
	
	/**
	 * This wraps String.split, so the delimiter is a regular expression and trailing empty tokens
	 * are dropped. A null string gives zero tokens, while an empty string gives one empty token.
	 */
	static class StringSplitTokenizer {
		String[] tokens;
		int ptr = 0;
		
		StringSplitTokenizer(String str, String sDelim) {
			if (sDelim == null) sDelim = "";
			
			if (str == null) {
				tokens = new String[0];
			} else {
				tokens = str.split(sDelim);
			}
		}
		
		boolean hasMoreTokens() {
			// The pointer only advances by one and never passes the length, so != is enough to
			// detect the end.
			return ptr != tokens.length;
		}
		
		String nextToken() {
			if (this.hasMoreTokens()) {
				return tokens[ptr++];
			} else {
				// Running past the end throws the same exception type as
				// java.util.StringTokenizer.
				throw new NoSuchElementException("There are no more tokens available in this tokenizer");
			}
		}
		
		int getTokenCount() {
			return tokens.length;
		}
	}
}
