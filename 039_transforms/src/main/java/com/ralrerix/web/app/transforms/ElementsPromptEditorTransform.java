package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsPrompt;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElementsPromptEditorTransform extends AbstractPromptEditorTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ElementsPromptEditorTransform";

	private WebElementsPrompt elemPrompt;

	/**
	 * addAttributeNameAsValue method returns a Map (key-value pair) for
	 * attribute name
	 * 
	 * @return Map Map of key-values
	 */
	public Map addAttributeNameAsValue() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "addAttributeNameAsValue");
		}

		Map params = new HashMap();
		// With no prompt or origin, an empty map is returned rather than a null value under
		// "value".
		if (elemPrompt != null && elemPrompt.getOrigin() != null) {
			params.put("value", elemPrompt.getOrigin().getDisplayName());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "addAttributeNameAsValue", params);
		}
		return params;
	}

	/**
	 * addAttributeDSSIDAsValue method returns a Map (key-value pair) for
	 * attribute DSSID
	 * 
	 * @return Map Map of key-values
	 */
	public Map addAttributeDSSIDAsValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "addAttributeDSSIDAsValue");
		}

		Map params = new HashMap();
		if (elemPrompt != null && elemPrompt.getOrigin() != null) {
			params.put("value", elemPrompt.getOrigin().getID());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "addAttributeDSSIDAsValue", params);
		}
		return params;
	}

	/**
	 * addGeoLevelAsValue method returns a Map (key-value pair) for
	 * geoLevel name
	 * 
	 * @return Map Map of key-values
	 */
	public Map addGeoLevelAsValue() {

		Map params = new HashMap();

		String propValue = null;
		String geoLvlName = null;
		try {
			propValue = getPropertyValue("PromptProperties", "LookupForm");
			String[] vals = StringUtils.split(propValue, "~");
			if (vals.length > 2) {
				geoLvlName = vals[2];
			} else {
				// Fallback when LookupForm has two or fewer "~"-separated parts: the value is
				// treated as a form ID and resolved through the object source. With three or more
				// parts, the third part (index 2) is taken directly as the level name.
				WebIServerSession ses = getAppContext().getAppSessionManager().getActiveSession();
				WebObjectSource oSrc = ses != null?ses.getFactory().getObjectSource():null; 
				if (oSrc!=null && StringUtils.isNotEmpty(propValue)) {
					
					// The object source is shared with the session, so its current flags are saved
					// here and restored in the finally block. Otherwise the temporary setFlags(2)
					// would leak into every later lookup on the same source.
					int flags = oSrc.getFlags();
					
					// look up the form's display name, restoring the source flags afterwards
					try{
						oSrc.setFlags(2);
						WebObjectInfo objInfo = oSrc.getObject(propValue, 12, true);
						geoLvlName = (objInfo!=null) ? objInfo.getDisplayName(): null;
					}finally{
						oSrc.setFlags(flags);
					}
				}
			}
			// If no name was found (short value, no session, lookup returned null or an empty
			// name), the raw LookupForm value is used instead. So callers get an ID rather than
			// nothing.
			geoLvlName = (StringUtils.isEmpty(geoLvlName)) ? propValue : geoLvlName;
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addGeoLevelAsValue", e.getMessage(), e);
		}

		if (geoLvlName != null) {
			params.put("value", geoLvlName);
		}

		return params;
	}

	/**
	 * addGeoLevelAsDSSID method returns a Map (key-value pair) for
	 * geo Level DSSID
	 * 
	 * @return Map Map of key-values
	 */
	public Map addGeoLevelAsDSSID() {

		Map params = new HashMap();

		String propValue = null;
		try {
			// Only the raw LookupForm value is returned here, with no lookup. On failure the map
			// is empty.
			propValue = getPropertyValue("PromptProperties", "LookupForm");
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addGeoLevelAsValue", e.getMessage(), e);
		}

		if (propValue != null) {
			params.put("value", propValue);
		}

		return params;
	}

	/**
	 * addFilterNameAsValue method returns a Map (key-value pair) for Filter
	 * name
	 * 
	 * @return Map Map of key-values
	 */
	public Map addFilterNameAsValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "addFilterNameAsValue");
		}

		Map params = new HashMap();
		if (elemPrompt != null && elemPrompt.getDefinitionFilter() != null) {
			params.put("value", elemPrompt.getDefinitionFilter().getDisplayName());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "addFilterNameAsValue", params);
		}
		return params;
	}

	/**
	 * addFilterDSSIDAsValue method returns a Map (key-value pair) for filter DSSID
	 * 
	 * @return Map Map of key-values
	 */
	public Map addFilterDSSIDAsValue() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "addFilterDSSIDAsValue");
		}

		Map params = new HashMap();
		// Requires an origin as well as a filter restriction, unlike addFilterNameAsValue, which
		// checks only the definition filter.
		if (elemPrompt != null && elemPrompt.getOrigin() != null && elemPrompt.getFilterRestriction() != null) {
			params.put("value", elemPrompt.getFilterRestriction().getID());
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "addFilterDSSIDAsValue", params);
		}
		return params;
	}

	/**
	 * isAllElements method return true if all data for the object is returned
	 * to the prompt
	 * 
	 * @return boolean
	 */
	public boolean isAllElements() {
		boolean bRet = false;
		// "All elements" means the prompt has neither a definition filter nor suggested answers. A
		// prompt not yet initialized counts as false.
		if (elemPrompt != null && elemPrompt.getDefinitionFilter() == null && hasPredefinedList() == false) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * hasPredefinedList method return true for prompts that have Picklist
	 * Element Selection Style
	 * 
	 * @return boolean
	 */
	public boolean hasPredefinedList() {
		boolean bRet = false;
		if (elemPrompt != null && elemPrompt.getSuggestedAnswers() != null) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * hasFilter method returns true for prompts that have Filter Element Style
	 * 
	 * @return boolean
	 */
	public boolean hasFilter() {
		boolean bRet = false;
		if (elemPrompt != null && elemPrompt.getDefinitionFilter() != null) {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * getPredefinedList method returns a List of elements selected by the user
	 * as part of the Picklist element selection style
	 * 
	 * @return List List of Elements
	 */
	public List getPredefinedList() {
		List ret = new ArrayList();
		if (hasPredefinedList() == true) {
			WebElements elems = elemPrompt.getSuggestedAnswers();
			for (int i = 0; i < elems.size(); i++) {
				WebElement oElem = elems.get(i);
				// Items carry the element ID as well as the display name. Default-answer items
				// below carry only the display name.
				ret.add(new ListItem(oElem.getDisplayName(), oElem.getElementID(), false));
			}
		}
		return ret;
	}

	/**
	 * getDefaultAnswerList method returns a List of elements selected by the
	 * user as part of the Select all and enter a default answer style
	 * 
	 * @return List List of Elements
	 */
	public List getDefaultAnswerList() {
		List ret = new ArrayList();
		// Assumes initializeTransform has set elemPrompt from a non-null prompt. Otherwise this
		// throws NullPointerException.
		if (elemPrompt.getDefaultAnswer() != null && !elemPrompt.getDefaultAnswer().isEmpty()) {
			WebElements elems = elemPrompt.getDefaultAnswer();
			for (int i = 0; i < elems.size(); i++) {
				WebElement oElem = elems.get(i);
				ret.add(new ListItem(oElem.getDisplayName(), false));
			}
		}
		return ret;
	}
	
	/**
	 * Indicates if object description should be shown in prompt's properties
	 * dialog.
	 * @return boolean
	 */
	public boolean showObjectDescriptionInProperties() {
		return false;
	}

	/**
	 * indicates whether the column number prompt property should appear in the
	 * properties dialog.
	 * 
	 * @return boolean
	 */
	public boolean showColNum() {
		return true;
	}

    /**
     * Determines if addToCart feature is enabled in prompt editor dialog.
     * 
     * @return boolean
     */
    public boolean showCartOrder() {
        return false;
    }

	/**
	 * initializeTransform method initializes the transform and keeps the
	 * prompt as an elements prompt
	 * 
	 * @param inBase
	 *            A transformable interface object
	 * @see AbstractPromptEditorTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable inBase) {
		super.initializeTransform(inBase);
		if (prompt != null) {
			// The cast assumes the prompt handed to this transform is an elements prompt. Any
			// other prompt type throws ClassCastException here. When there is no prompt,
			// elemPrompt keeps its earlier value.
			this.elemPrompt = (WebElementsPrompt) prompt;
		}
	}

	/**
	 * renderStylesCombo method renders the list of styles for an element prompt
	 * 
	 * @param out
	 *            Output the combo is rendered into
	 */
	public void renderStylesCombo(MarkupOutput out) {
		SelectTag selTag = getTagsFactory().newSelectTag();
		selTag.setId("dispStyle");
		selTag.setCssClass("promptDropDown");
		selTag.setAttribute("onchange", "ralrerix.bone('tabPromptQ').updateDispStyle(this);");

		// DIVID groups the options: option button and check box share panel 1, while pull down and
		// list use 2 and 3.
		Tag optTag1 = selTag.addChild("option");
		optTag1.addTextChild("*Option button*");
		optTag1.setAttribute("DIVID", "1");

		Tag optTag2 = selTag.addChild("option");
		optTag2.addTextChild("*Check box*");
		optTag2.setAttribute("DIVID", "1");

		Tag optTag3 = selTag.addChild("option");
		optTag3.addTextChild("*Pull down*");
		optTag3.setAttribute("DIVID", "2");

		Tag optTag4 = selTag.addChild("option");
		optTag4.addTextChild("*List*");
		optTag4.setAttribute("DIVID", "3");
		selTag.render(out);
	}

	/**
	 * addMinDateRangeValueAttr method returns a Map (key-value pair) for
	 * properties MinDate and LocalizedMinDate and date format
	 * 
	 * @return Map Map of key-values
	 */
	public Map addMinDateRangeValueAttr() {
		Map params = new HashMap();
		String propValue;

		try {
			propValue = getPropertyValue("PromptProperties", "MinDate");
			// Update the value with the localized choice
			try {
				WebProperty webP = getProperty("PromptProperties", "LocalizedMinDate");
				// The localized value wins unless the localized property is still at its default
				// and MinDate itself holds something. So an empty MinDate always takes the
				// localized value, even a default one.
				if (!(webP.getUseDefault() && StringUtils.isNotEmpty(propValue))) {

					propValue = webP.getValue();
				}
			} catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addMinDateRangeValueAttr", e.getMessage(), e);
			}
			params.put("value", propValue);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addMinDateRangeValueAttr", e.getMessage(), e);
		}
		// "DF" is put even when the property read failed, so the map always carries the date
		// format. It may lack "value".
		params.put("DF", getDateFormat());
		return params;
	}

	/**
	 * addMaxDateRangeValueAttr method returns a Map (key-value pair) for
	 * properties MaxDate and LocalizedMaxDate and date format
	 * 
	 * @return Map Map of key-values
	 */
	public Map addMaxDateRangeValueAttr() {
		Map params = new HashMap();
		String propValue;
		try {
			propValue = getPropertyValue("PromptProperties", "MaxDate");
			// Update the value with the localized choice
			try {
				WebProperty webP = getProperty("PromptProperties", "LocalizedMaxDate");
				// Same precedence as the min-date case: the localized value wins unless it is at
				// default and MaxDate is non-empty.
				if (!(webP.getUseDefault() && StringUtils.isNotEmpty(propValue))) {
					propValue = webP.getValue();
				}
			} catch (IllegalArgumentException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addMaxDateRangeValueAttr", e.getMessage(), e);
			}
			params.put("value", propValue);
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "addMaxDateRangeValueAttr", e.getMessage(), e);
		}
		params.put("DF", getDateFormat());
		return params;
	}

	/**
	 * getAttributeForms method returns a list of attribute forms for the
	 * current attribute
	 * 
	 * @return List
	 */
	public List getAttributeForms() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAttributeForms");
		}
		List list = new ArrayList();

		WebAttributeForms forms = null;

		String selectedForm = null;
		try {
			selectedForm = getPropertyValue("PromptProperties", "LookupForm");
		} catch (WebObjectsException e1) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms", e1.getMessage(), e1);
		}

		if (elemPrompt != null && elemPrompt.getOrigin() != null) {

			WebAttribute oAttribute = elemPrompt.getOrigin();

			forms = oAttribute.getForms();

			// Forms may not be loaded on the attribute yet. Populating once and re-reading avoids
			// returning an empty list. If populate fails, the list stays empty.
			if (forms == null) {
				try {
					oAttribute.populate();
					forms = oAttribute.getForms();
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms", e.getMessage(), e);
				}

			}

			if (forms != null) {
				for (int i = 0; i < forms.size(); i++) {
					String formID = forms.get(i).getID();
					// Marks the form whose ID equals the LookupForm property. When the property is
					// unset, no form is selected.
					boolean selected = (selectedForm == null) ? false : selectedForm.equals(formID);
					list.add(new ListItem(forms.get(i).getID(), null, forms.get(i).getDisplayName(), null, selected));
				}
			}

		}

		return list;
	}

	public List getGeoMappings() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getGeoMappings");
		}

		ArrayList list = new ArrayList();

		String geographicMapping = null;
		try {
			geographicMapping = getPropertyValue("PromptProperties", "GeographicMapping");
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributeForms", e.getMessage(), e);
		}

		// The values "0" to "3" must match the stored GeographicMapping property. If the stored
		// value is anything else, or unset, no item is selected.
		list.add(new ListItem("0", null, getDescriptor(7674), null, "0".equals(geographicMapping)));
		list.add(new ListItem("1", null, getDescriptor(7676), null, "1".equals(geographicMapping)));
		list.add(new ListItem("2", null, getDescriptor(7675), null, "2".equals(geographicMapping)));
		list.add(new ListItem("3", null, getDescriptor(7677), null, "3".equals(geographicMapping)));

		return list;
	}

	/**
	 * getDisplayStyleList method returns a list of Display Styles for the
	 * current Element prompt
	 * 
	 * @param ret
	 *            ArrayList the display styles are added to
	 * @param selectedStyle
	 *            String Currently selected style (used to define which item in
	 *            ret is to be selected) \n May be null
	 * @return List that contains all the ListItems
	 */
	@Override
	protected List getDisplayStyleList(ArrayList ret, String selectedStyle) {
		// The order of these items is fixed. The selection code below addresses them by index, so
		// 0 to 7 must stay in step with this order.
		ret.add(new ListItem("Option button", null, getDescriptor(5290), null, false));
		ret.add(new ListItem("CheckBox", null, getDescriptor(5312), null, false));
		ret.add(new ListItem("Pull down", null, getDescriptor(5291), null, false));
		ListItem list = new ListItem("List", null, getDescriptor(5292), null, false);
		list.isDefault = true;
		ret.add(list);
		ret.add(new ListItem("Cart", null, getDescriptor(5269), null, false));
		ret.add(new ListItem("Calendar", null, getDescriptor(7654), "14", false));
		ListItem barcodeItem = new ListItem("Barcode", null, getDescriptor(7653), null, false);
		barcodeItem.visibleFunction = "isSearchAllowed";
		ret.add(barcodeItem);
		ret.add(new ListItem("GeoLocation", null, getDescriptor(7671), null, false));

		if (selectedStyle != null) {

			// An unknown or null style selects index 4 ("Cart"), even though "List" is flagged as
			// the default item.
			if ("Option button".equals(selectedStyle)) {
				((ListItem) ret.get(0)).selected = true;
			} else if ("CheckBox".equals(selectedStyle)) {
				((ListItem) ret.get(1)).selected = true;
			} else if ("Pull down".equals(selectedStyle)) {
				((ListItem) ret.get(2)).selected = true;
			} else if ("List".equals(selectedStyle)) {
				((ListItem) ret.get(3)).selected = true;
			} else if ("Cart".equals(selectedStyle)) {
				((ListItem) ret.get(4)).selected = true;
			} else if ("Calendar".equals(selectedStyle)) {
				((ListItem) ret.get(5)).selected = true;
			} else if ("Barcode".equals(selectedStyle)) {
				((ListItem) ret.get(6)).selected = true;
			} else if ("GeoLocation".equals(selectedStyle)) {
				((ListItem) ret.get(7)).selected = true;
			} else {
				((ListItem) ret.get(4)).selected = true;
			}

		} else {
			((ListItem) ret.get(4)).selected = true;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayStyleList", ret);
		}
		return ret;

	}

	public List<ListItem> getDefaultSelectionList() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDefaultSelectionList");
		}
		List<ListItem> list = null;

		try {
			list = new ArrayList<ListItem>(3);

			// Items are indexed by the DefaultSelection values "0", "1" and "2". A missing
			// property selects "0". An unrecognized non-null value selects nothing.
			list.add(new ListItem("0", null, getDescriptor(6019), null, false));
			list.add(new ListItem("1", null, getDescriptor(8989), null, false));
			list.add(new ListItem("2", null, getDescriptor(8990), null, false));

			String value = null;
			try {
				value = getPropertyValue("PromptLayoutProperties", "DefaultSelection");
			} catch (WebObjectsException e1) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultSelectionList", e1.getMessage(), e1);
			}

			if (value != null) {
				if ("0".equals(value)) {
					list.get(0).selected = true;
				} else if ("1".equals(value)) {
					list.get(1).selected = true;
				} else if ("2".equals(value)) {
					list.get(2).selected = true;
				}
			} else {
				list.get(0).selected = true;
			}

			return list;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getDefaultSelectionList", list);
			}
		}
	}

}
