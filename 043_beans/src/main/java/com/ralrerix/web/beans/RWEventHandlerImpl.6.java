package com.ralrerix.web.beans;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebDrillElements;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWClipboard;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWImageDef;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWManipulation;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;

class RWEventHandlerImpl extends ObjectEventHandlerImpl
		implements EnumRWBeanEvents, EnumViewBeanEvents {

	/**
	 * The leading nodeKey column lets each property row target a unit; PROPERTY_TITLES is the same
	 * layout without it.
	 */
	private static final String[] KEYED_PROPERTY_TITLES = new String[] { "nodeKey", "parameterSet", "parameterName",
			"parameterValue" };
	private static final String[] PROPERTY_TITLES = new String[] { "parameterSet", "parameterName", "parameterValue" };

	private boolean partialDisplayEvent = false;

	private boolean handleAddImage(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddImage", "ENTRY");
		}
		try {
			String sectionKey = event.getArgumentValue(2048007);
			String imageKey = event.getArgumentValue(2048012);
			String path = event.getArgumentValue(2048019);
			RWSectionDef sectionDef = (RWSectionDef) getDefinition(bean).findUnit(sectionKey);
			if (sectionDef == null) {
				throw new IllegalArgumentException("Could not find section with key: " + sectionKey);
			}
			// Type code 102 is passed to addChild; the cast to RWImageDef relies on the result
			// being an image definition.
			RWImageDef imageDef = (RWImageDef) sectionDef.addChild(102, imageKey);
			imageDef.setPath(path);
			// Field properties are set first, then position from the event, both on the newly
			// added image.
			setObjectFieldProperties(event, imageDef);
			setObjectPosition(event, imageDef.getFormat());
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleAddImage",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	private boolean handleEditImage(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditImage", "ENTRY");
		}
		try {
			String key = event.getArgumentValue(2048012);
			String path = event.getArgumentValue(2048019);

			RWImageDef imageDef = (RWImageDef) getDefinition(bean).findUnit(key);
			if (imageDef == null) {
				// The message says "label", but the lookup is for the image key.
				throw new IllegalArgumentException("Could not find label for key: " + key);
			}

			imageDef.setPath(path);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleEditImage",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	/**
	 * Either target may be null. drillElementArray must be at least as long as drillElements,
	 * because elements are copied by index.
	 */
	private void setUserFilter(List<String> drillElements, WebDrillElements userFilter, String[] drillElementArray)
			throws WebBeanException, WebObjectsException, WebException {
		if (drillElements != null) {
			int count = drillElements.size();
			for (int i = 0; i < count; i++) {
				String elementKey = drillElements.get(i);
				if (userFilter != null) {
					userFilter.add(elementKey);
				}
				if (drillElementArray != null) {
					drillElementArray[i] = elementKey;
				}
			}
		}
	}

	private boolean handleGridDrill(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleGridDrill", "ENTRY");
		}
		try {
			// Set before any argument is read, so even an early return for an empty grid key
			// counts as a partial-display event.
			this.partialDisplayEvent = true;

			String gridKey = event.getArgumentValue(2048197);
			String keepOnlyStr = event.getArgumentValue(2048198);
			String ktStr = event.getArgumentValue(2048199);
			String elementString = event.getArgumentValue(2048200);
			String sliceID = event.getArgumentValue(2048124);

			// Translate keepOnly and keepThem to EnumTriStateIndicator
			EnumTriStateIndicator ko = EnumTriStateIndicator.MAYBE;
			EnumTriStateIndicator kt = EnumTriStateIndicator.MAYBE;
			// fpb is never changed from MAYBE, so "fpb" is never put in the property map.
			EnumTriStateIndicator fpb = EnumTriStateIndicator.MAYBE;

			// Any value other than "1" means false
			if ((keepOnlyStr != null) && (keepOnlyStr.trim().length() > 0)) {
				ko = "1".equals(keepOnlyStr) ? EnumTriStateIndicator.YES : EnumTriStateIndicator.NO;
			}
			if ((ktStr != null) && (ktStr.trim().length() > 0)) {
				kt = "1".equals(ktStr) ? EnumTriStateIndicator.YES : EnumTriStateIndicator.NO;
			}
			List drillElements = InputArgumentHelper.parseInput(elementString, ",");

			// An empty grid key returns true with no drill, though the element list has already
			// been parsed.
			if ((gridKey == null) || (gridKey.length() <= 0)) {
				// The grid key could be empty. In this case, do nothing.
				handled = true;
				return handled;
			}

			// Set the user filter.
			String[] drillElementArray = null;
			if (drillElements != null) {
				// The array is sized to the parsed list so that setUserFilter can fill it by
				// index. A null list passes a null array to drill.
				drillElementArray = new String[drillElements.size()];
			}
			setUserFilter(drillElements, null, drillElementArray);
			HashMap propertyMap = new HashMap();
			if (fpb != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("fpb", fpb.mapToBooleanObject());
			}
			if (ko != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("ko", ko.mapToBooleanObject());
			}
			if (kt != EnumTriStateIndicator.MAYBE) {
				propertyMap.put("kt", kt.mapToBooleanObject());
			}
			if (StringUtils.isNotEmpty(sliceID)) {
				propertyMap.put("slice_id", sliceID);
			}

			// Perform the drill.
			getRWManipulator(bean).drill(gridKey, drillElementArray, propertyMap);

			String key = event.getArgumentValue(2048012);
			// Only the named unit is marked for partial redisplay, and only after the drill
			// succeeds.
			if (StringUtils.isNotEmpty(key)) {
				bean.addPartialDisplayUnit(key);
			}
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting("com.ralrerix.web.beans.RWEventHandlerImpl", "handleGridDrill",
						String.valueOf(handled));
			}
		}
	}

	private boolean handleSetCurrentGroupByElement(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
					"handleSetCurrentGroupByElement", "ENTRY");
		}

		try {
			String key = event.getArgumentValue(2048006);
			String elem = event.getArgumentValue(2048078);

			RWManipulation manipulator = getRWManipulator(bean);
			manipulator.setCurrentGroupByElement(key, elem, false);
			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetCurrentGroupByElement", "RETURN", String.valueOf(handled));
			}
		}
	}

	private boolean handleSetNextCurrentGroupByElement(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
					"handleSetNextCurrentGroupByElement", "ENTRY");
		}
		try {
			int direction = getIntValue(event, 2048079);

			RWManipulation manipulator = getRWManipulator(bean);
			manipulator.setNextCurrentGroupByElement(direction);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetNextCurrentGroupByElement", "RETURN", String.valueOf(handled));
			}
		}
	}

	private boolean handleSetPageByStyle(RWBeanImpl bean, WebEvent event)
			throws WebBeanException, WebException, WebObjectsException {
		boolean handled = false;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetPageByStyle",
					"ENTRY");
		}
		try {
			String gbKey = event.getArgumentValue(2048006);
			int style = getIntValue(event, 2048077);

			// Each lookup in this chain is dereferenced with no null check, so an unknown group-by
			// key throws.
			getDefinition(bean).getGroupBys().getByKey(gbKey).getUnit().setPageByStyle(style);

			handled = true;
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetPageByStyle",
						"RETURN", String.valueOf(handled));
			}
		}
	}

	private boolean handleSetViewProps(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewProps",
					"ENTRY");
		}
		try {
			String propertyString = event.getArgumentValue(2048064);
			String[][] properties = WebEventUtils.parseArgumentValue(propertyString, KEYED_PROPERTY_TITLES,
					"\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; ++i) {
				String[] parameters = properties[i];
				// A row's key may be inherited from an earlier row, so only an empty key after
				// parsing is an error. A first row with no key fails the whole event, and rows
				// before it stay applied.
				if (StringUtils.isEmpty(parameters[0])) {
					throw new IllegalArgumentException(
							"The template key must be specified (at least once, so it may be inherited by subsequent properties): "
									+ propertyString);
				}
				RWInstance rwInstance = bean.getRWInstance();
				rwInstance.setProperty(parameters[0], parameters[1], parameters[2], parameters[3]);
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetViewProps",
						"RETURN");
			}
		}
	}

	private boolean handleSetRWProps(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetRWProps", "ENTRY");
		}
		try {
			String propertyString = event.getArgumentValue(2048065);
			// Same separators as handleSetViewProps, but with no node key column, so
			// parameters[0..2] are set, name and value.
			String[][] properties = WebEventUtils.parseArgumentValue(propertyString, PROPERTY_TITLES,
					"\u001e", "\u001f", true);
			for (int i = 0; i < properties.length; ++i) {
				String[] parameters = properties[i];
				// Pattern and border formats, and the ZoomFactor property, go to the current
				// layout's format in multi-layout documents. ZoomFactor is also written as a
				// document property there. Every other property, and every property in
				// single-layout documents, is written only as a document property.
				if (parameters[0].equals("FormattingPatterns") || parameters[0].equals("FormattingBorder")
						|| parameters[1].equals("ZoomFactor")) {
					RWDefinition def = bean.getRWInstance().getDefinition();
					if (def.isMultiLayout()) {
						def.getCurrentLayout().getFormat().setValue(parameters[0], parameters[1], parameters[2]);
						if (parameters[1].equals("ZoomFactor")) {
							RWInstance rwInstance = bean.getRWInstance();
							rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
						}
					} else {
						RWInstance rwInstance = bean.getRWInstance();
						rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
					}
				} else {
					RWInstance rwInstance = bean.getRWInstance();
					rwInstance.setDocumentProperty(parameters[0], parameters[1], parameters[2]);
				}
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetRWProps",
						"RETURN");
			}
		}
	}

	private boolean handleSetAsDefaultProperties(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleSetAsDefaultProperties",
					"ENTRY");
		}
		try {
			String key = event.getArgumentValue(2048012);

			RWDefinition def = getDefinition(bean);
			RWUnitDef unitDef = def.findUnit(key);
			if (unitDef == null) {
				throw new IllegalArgumentException("Could not find unit with key: " + key);
			}

			def.setDefaultFormat(unitDef);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleSetAsDefaultProperties", "RETURN");
			}
		}
	}

	private boolean handleCopyFormatting(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyFormatting",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048066);
			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, ",");

			RWClipboard clipboard = getDefinition(bean).getClipboard();
			// Formatting is copied from exactly one source unit. An empty clipboard, or one with
			// several units, is rejected before any target changes.
			if (clipboard.size() != 1) {
				throw new IllegalArgumentException("Clipboard shall contain exactly one unit for this action.");
			}
			RWUnitDef clipboardUnit = clipboard.get(0);

			for (int i = 0; i < objKeys.length; i++) {
				String key = objKeys[i].trim();

				RWUnitDef unitDef = getDefinition(bean).findUnit(key);
				// A missing key stops the loop partway, so targets listed earlier keep the copied
				// format.
				if (unitDef == null) {
					throw new IllegalArgumentException("Could not find target unit with key: " + key);
				}

				unitDef.copyFormat(clipboardUnit);
			}

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyFormatting",
						"RETURN");
			}
		}
	}

	private boolean handleCopyObject(RWBeanImpl bean, WebEvent event) throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyObject", "ENTRY");
		}
		try {
			String objKey = event.getArgumentValue(2048012);
			String type = event.getArgumentValue(2048066);

			String parentKey = event.getArgumentValue(2048007);
			String left = event.getArgumentValue(2048011);
			String top = event.getArgumentValue(2048010);

			RWUnitDef unitDef = getDefinition(bean).findUnit(objKey);
			if (unitDef == null) {
				throw new IllegalArgumentException("Could not find unit with key: " + objKey);
			}

			if (StringUtils.isEmpty(parentKey)) {
				// Fills the target parent from the source unit's own parent, so an empty parent
				// key copies into the same container.
				parentKey = unitDef.getParent().getKey();
			}

			RWUnitDef newUnitDef = getRWManipulator(bean).copyUnit(objKey, type, parentKey, null);

			// The copy is offset only when parentKey is still null after the parent lookup above.
			// When a parent key was supplied or taken from the source unit, an empty left is
			// passed through unchanged.
			if (StringUtils.isEmpty(left) && parentKey == null) {
				String oldPos = unitDef.getFormat().getValue("FormattingPosition", "Left");

				try {
					// Places the copy 3 units right of the source, so "100" becomes "103". A
					// missing or non-integer value such as "12.5" or null falls back to "0"
					// through the broad catch.
					left = String.valueOf(Integer.parseInt(oldPos) + 3);
				} catch (Exception e) {
					left = "0";
				}
			}

			setPropertyValueWithDependencies(newUnitDef.getFormat(), "FormattingPosition", "Left", left);

			if (StringUtils.isEmpty(top) && parentKey == null) {
				String oldPos = unitDef.getFormat().getValue("FormattingPosition", "Top");

				try {
					// Same 3-unit offset as Left, so "40" becomes "43". Anything that does not
					// parse as an int falls back to "0".
					top = String.valueOf(Integer.parseInt(oldPos) + 3);
				} catch (Exception e) {
					top = "0";
				}
			}

			setPropertyValueWithDependencies(newUnitDef.getFormat(), "FormattingPosition", "Top", top);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleCopyObject",
						"RETURN");
			}
		}
	}

	private boolean handlePasteFromClipboard(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handlePasteFromClipboard",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048066);
			String top = event.getArgumentValue(2048010);
			String left = event.getArgumentValue(2048011);
			String intoKey = event.getArgumentValue(2048007);
			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, "\u001E");
			RWUnitDef[] newUnitDef = getRWManipulator(bean).pasteFromClipboard(intoKey, objKeys);

			// Names must be set before positions change and before any apply, so the pasted units
			// already carry their final names when they are sent.
			setDefaultUnitNames(bean, newUnitDef);

			changePosition(newUnitDef, "Left", left);
			changePosition(newUnitDef, "Top", top);

			for (int i = 0; i < newUnitDef.length; i++) {
				RWUnitDef unit = newUnitDef[i];
				if (unit instanceof RWGridGraphDef) {
					int displayMode = ((RWGridGraphDef) unit).getDisplayMode();
					// Display modes 2 and 7, or any grid/graph with controls, need the changes
					// applied and the status polled at once. The loop returns after the first such
					// unit, so applyChanges runs at most once per paste.
					if (displayMode == 2
							|| displayMode == 7
							|| ((RWGridGraphDef) unit).hasControls()) {
						getRWManipulator(bean).applyChanges();
						(bean.getRWInstance()).pollStatus();
						return handled;
					}
				}
			}
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handlePasteFromClipboard",
						"RETURN");
			}
		}
	}

	private boolean handleDuplicatePanelStack(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanelStack",
					"ENTRY");
		}
		try {
			String objKeysString = event.getArgumentValue(2048012);
			String offsetString = event.getArgumentValue(2048171);

			float offset = 0;
			// The offset is parsed with the session locale, so "1,5" reads as 1.5 in a
			// comma-decimal locale. An empty offset leaves 0.
			NumberFormat numberFormat = NumberFormat.getNumberInstance(
					getObjectsFactory().getIServerSession().getLocale());

			if (StringUtils.isNotEmpty(offsetString)) {
				try {
					offset = numberFormat.parse(offsetString).floatValue();
				} catch (ParseException e) {
					throw new WebBeanException(e);
				}
			}

			String[] objKeys = WebEventUtils.parseArgumentValue(objKeysString, "\u001E");
			String[] newKeys = new String[objKeys.length];

			RWDefinition def = getDefinition(bean);

			// A new key is generated per source panel stack, and the keys line up with objKeys by
			// index. getAutoKey is called on every pass, so each key gets its own suffix.
			for (int i = 0; i < objKeys.length; i++) {
				newKeys[i] = getNamePrefix(bean, 8)
						+ getNameSuffix(def.getAutoKey());
			}
			getRWManipulator(bean).duplicatePanelStacks(objKeys, newKeys, offset);
			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl",
						"handleDuplicatePanelStack", "RETURN");
			}
		}
	}

	private boolean handleDuplicatePanel(RWBeanImpl bean, WebEvent event)
			throws WebObjectsException, WebBeanException {
		boolean handled = true;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanel",
					"ENTRY");
		}
		try {
			String objKey = event.getArgumentValue(2048117);
			RWDefinition def = getDefinition(bean);
			RWUnitDef unitDef = def.findUnit(objKey);
			// unitDef is not null-checked here, and a missing key passes null to duplicatePanel.
			getRWManipulator(bean).duplicatePanel(unitDef, null);

			return handled;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, "com.ralrerix.web.beans.RWEventHandlerImpl", "handleDuplicatePanel",
						"RETURN");
			}
		}
	}

	private void setDefaultUnitNames(RWBeanImpl bean, RWUnitDef[] units) {
		for (int i = 0; i < units.length; i++) {
			setDefaultUnitName(bean, units[i]);
		}
	}

	private void setDefaultUnitName(RWBeanImpl bean, RWUnitDef unit) {
		String name = getNamePrefix(bean, unit) + getNameSuffix(unit);
		unit.setName(name);
	}

	private String getNameSuffix(RWUnitDef unit) {
		return getNameSuffix(unit.getKey());
	}

	// Returns the part of the key starting at its first digit, or "" if it has none.
	private String getNameSuffix(String key) {
		// Scans for the first digit only; every character after it is kept, digits or not. For
		// "W12a" the suffix is "12a"; for "Text" it is "". A null key throws NullPointerException
		// at length().
		String suffix = "";
		int pos = -1;
		int l = key.length();
		for (int i = 0; i < l; i++) {
			if (Character.isDigit(key.charAt(i))) {
				pos = i;
				break;
			}
		}

		// pos is only ever set inside the loop, so pos < key.length() always holds once pos >= 0;
		// the first check alone decides.
		if ((pos >= 0) && (pos < key.length())) {
			suffix = key.substring(pos);
		}
		return suffix;
	}

}
