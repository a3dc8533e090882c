package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.PropertySetHelper;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebFormSort;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.rw.RWActionSelector;
import com.ralrerix.web.objects.rw.RWAttributeSelector;
import com.ralrerix.web.objects.rw.RWConditionSelector;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWControlGroupBys;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWElementSelector;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWObject;
import com.ralrerix.web.objects.rw.RWTransactionSelector;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;
import com.ralrerix.web.tags.UnmodifiableException;
import com.ralrerix.webapi.EnumDSSXMLDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

abstract class AbstractRWControlRenderer {
	/**
	 * Client-side helper for registerBone. Created on demand--see
	 * getClientSideHelper()
	 */
	private ClientSideHelper clientSideHelper;

	protected RWObject rwObject;
	protected RWControlDef ctlDef;
	protected WebFormat ctlFormat;
	protected WebFormat ctlTitleFormat;
	protected RWControl ctl;
	protected RWLayoutTransform transform;
	protected RWBean rwbean;
	protected int dpiConversion;
	protected Locale locale;
	protected int zoomFactor;

	// true if the control should be rendered with extra stuff
	protected boolean isDesignMode;

	protected int orientation;
	protected int widthMode;
	protected int heightMode;
	protected int overflowMode;

	protected int ctlStyle;

	protected boolean interactiveViewModeEplus;
	protected boolean isStaticViewMode;
	protected boolean showTitleBar;

	protected boolean isActionSelector;

	public AbstractRWControlRenderer(RWLayoutTransform transform) {
		this.transform = transform;
	}

	/**
	 * Generate the default style for a given rwObject. This is the style that
	 * is shared by the elements of the control.
	 * 
	 * @param rwObject
	 * @param styleBuffer
	 */
	public void generateControlStyle(RWObject rwObject, StringBuffer styleBuffer) {
		StringBuilder styleBuilder = new StringBuilder();
		generateControlStyle(rwObject, styleBuilder);
		styleBuffer.append(styleBuilder);
	}

	public void generateControlStyle(RWObject rwObject, StringBuilder styleBuffer) {
		// By default this runs the full prepareToRender, so the style can be generated before or
		// without render; subclasses may narrow it by overriding prepareForCtlStyle.
		prepareForCtlStyle(rwObject);
		StringBuilder ctlStyleBuilder = new StringBuilder();
		generateControlStyle(ctlStyleBuilder);
		styleBuffer.append(ctlStyleBuilder);
	}
	
	/**
	 * Generate the default style of the control. This is the style that is
	 * shared among elements of the control.
	 * 
	 * @param styleBuffer
	 */
	@Deprecated
	protected void generateControlStyle(StringBuffer styleBuffer) {
		StringBuilder styleBuilder = new StringBuilder();
		generateControlStyle(styleBuilder);
		styleBuffer.append(styleBuilder);
	}
	
	protected void generateControlStyle(StringBuilder styleBuffer) {
		// No default control style.
	}

	public void render(RWObject rwObject, MarkupOutput markupOutput) {
		prepareToRender(rwObject);
		renderControl(markupOutput);
		// The helper is dropped after the markup and before the script, so the bone properties
		// registered below start from a fresh generator and do not carry over from a control
		// rendered earlier by this instance.
		resetClientSideHelper();
		renderJavascript(markupOutput);
	}

	protected void prepareToRender(RWObject rwObject) {
		try {
			this.rwObject = rwObject;
			// Every render starts here and resets all per-control fields, so one renderer instance
			// can be reused across controls; a cast failure here means the object's definition is
			// not a control definition.
			ctlDef = (RWControlDef) this.rwObject.getDefinition();
			ctl = ctlDef.getControl();

			ctlFormat = ctlDef.getFormat();
			// The title bar visibility is read from format 5, not from the control's main format.
			ctlTitleFormat = ctlDef.getFormat(5);
			showTitleBar = ctlTitleFormat.getBoolValue("FormattingView",
					"ShowTitleBar");

			orientation = ctlFormat.getIntValue("FormattingSelector",
					"Orientation");
			widthMode = ctlFormat.getIntValue("FormattingSize", "WidthMode");
			heightMode = ctlFormat.getIntValue("FormattingSize", "HeightMode");
			// Overflow mode is always reset to 0 here rather than read from the format, so
			// subclasses that need it set it themselves after this call.
			overflowMode = 0;

			ctlStyle = ctlDef.getStyle();
			rwbean = transform.getRWBean();
			// type 4 is the action selector
			isActionSelector = (ctl.getType() == 4);
			isDesignMode = transform.isDesignMode();
			// An action selector in a view mode where editable view is available is treated as
			// design mode, so it gets the design-only extras such as the mask image even though
			// the transform is not in design mode.
			if(!isDesignMode && isActionSelector && rwbean.isFeatureAvailable("rw-editable-view-mode")){
				isDesignMode=true;
			}
			isStaticViewMode = transform
					.isFeatureAvailable("rw-static-view-mode");
			dpiConversion = transform.getDpiConversion();
			locale = transform.getLocale();
			zoomFactor = transform.getZoomFactor();
		} catch (WebObjectsException e) {
			// Checked object errors are rethrown unchecked, so callers of render and
			// generateControlStyle see no checked exception and rendering stops for this control.
			throw new MSTRUncheckedException(e);
		}
	}

	/**
	 * Called from generateControlStyle to prepare the renderer state before
	 * the control style is generated.
	 * 
	 * Override this method to implement this stuff in the derived class.
	 * 
	 * @param rwObject
	 */
	protected void prepareForCtlStyle(RWObject rwObject) {
		prepareToRender(rwObject);
	}

	protected abstract void renderControl(MarkupOutput markupOutput);

	/** Class to associate with the bone generated for this control. */
	protected abstract String getScriptClass();

	/** Bone id for this control */
	public String getBoneId() {
		// The bone id is derived from the definition key, e.g. key "W12" gives "W12_Ctl";
		// getCtlDiv uses the same id for the div so the script bone and the markup match.
		return this.ctlDef.getKey() + "_Ctl";
	}

	public TagsFactory getTagsFactory() {
		return transform.getTagsFactory();
	}

	public boolean isDhtml() {
		return transform.isDhtml();
	}

	protected AppContext getAppContext() {
		return transform.getAppContext();
	}

	/**
	 * Get the ClientSideHelper object for this renderer. Create it if one does
	 * not exist.
	 * 
	 * @return the client-side helper.
	 */
	protected ClientSideHelper getClientSideHelper() {
		if (clientSideHelper == null) {
			clientSideHelper = new ClientSideHelper(getAppContext());
		}
		return clientSideHelper;
	}

	/**
	 * Call this method to make sure the helper gets recreated the next time
	 * getClientSideHelper is called. This method should be called by
	 * renderers that render more than a single control from the rwFrame.
	 * 
	 */
	protected void resetClientSideHelper() {
		clientSideHelper = null;
	}

	/**
	 * Render the JavaScript necessary to generate this new bone.
	 * 
	 * @param markupOutput
	 */
	protected void renderJavascript(MarkupOutput markupOutput) {
		// Generate the JavaScript only for DHTML reports
		if (!isDhtml()) {
			return;
		}
		ClientSideHelper helper = getClientSideHelper();
		setBoneProperties(helper.getBonePropertiesGenerator());
		renderRegisterBone(markupOutput, helper);
	}

	/** Return the list of this selectors targets */
	protected String[] getTargetKeys() {
		// Elements - could be a dataset target
		if (ctl.getType() == 1) {
			// Target type 1 means dataset targets only: the result is just those keys, and normal,
			// DDIC and placeholder targets are ignored.
			if (ctl.getTargetType() == 1) {
				int listSize = ctl.getDatasetTargets().size();
				String[] DDICTargets = new String[listSize];
				for (int i = 0; i < listSize; i++) {
					String key = (String) ctl.getDatasetTargets().get(i);
					DDICTargets[i] = key;
				}
				return DDICTargets;
			} else {
				// The order is normal targets, then DDIC targets, then placeholder targets, e.g. 2
				// normal, 1 DDIC and 2 placeholder keys give an array of 5 in that order.
				String[] normalTargetKeys = getNormalTargetKeys();
				// The cast holds only because control type 1 is handled as an element selector
				// here.
				String[] ddicTargetKeys = getDDICTargetKeys((RWElementSelector) ctl);
				String[] placeHolderTargetKeys = getPlaceHolderTargetKeys();
				// Concat three string arrays
				return concatArrays(concatArrays(normalTargetKeys,
						ddicTargetKeys), placeHolderTargetKeys);
			}
		}
		return concatArrays(getNormalTargetKeys(), getPlaceHolderTargetKeys());
	}

	private String[] getNormalTargetKeys() {
		int targetCount = ctl.getTargetCount();
		String[] targets = new String[targetCount];
		for (int i = 0; i < targetCount; i++) {
			RWUnitDef unitDef = ctl.getTarget(i);
			targets[i] = unitDef.getKey();
		}
		return targets;
	}

	private String[] getDDICTargetKeys(RWElementSelector ctl2) {
		int DDICTargetCount = ctl2.getDDICTargetCount();
		String[] DDICTargets = new String[DDICTargetCount];
		for (int i = 0; i < DDICTargetCount; i++) {
			RWTransactionSelector unitDef = ctl2.getDDICTarget(i);
			String key = unitDef.getKey();
			DDICTargets[i] = key;
		}
		return DDICTargets;
	}

	private String[] getPlaceHolderTargetKeys() {
		// Need to support the case when there are multiple place holder target
		// for the same PH Key
		// key value pair is like "2xn$ph1","2xn$ph3","nvn$ph2"
		// it can be rather identified like "2xn$ph1_1","2xn$ph3_1","nvn$ph2_1"
		// ctl will hold this PlaceHolderTargets object in ctl.
		// map<String, Set<int> >PlaceHolderTargets
		List<String> targetKeys = new ArrayList<String>();
		Map<String, Set<Integer>> placeHolderTargets = ctl
				.getPlaceHolderTargets();
		// for each key ph1, iterate the set
		Iterator<String> nameIt = placeHolderTargets.keySet().iterator();
		while (nameIt.hasNext()) {
			String key = nameIt.next();
			Set<Integer> valueSet = placeHolderTargets.get(key);
			if (!valueSet.isEmpty()) {
				Iterator<Integer> valueIt = valueSet.iterator();
				while (valueIt.hasNext()) {
					// Each placeholder key is emitted once per index in its set, e.g. "2xn$ph1"
					// with set {1, 3} gives "2xn$ph1_1" and "2xn$ph1_3"; a key with an empty set
					// adds nothing.
					targetKeys.add(key + "_" + valueIt.next());
				}
			}
		}
		// Order follows the map and set iterators, so it is stable only if those collections keep
		// an order.
		return targetKeys.toArray(new String[targetKeys.size()]);
	}

	private static String[] concatArrays(String[] headString, String[] tailString) {
		// copyOf keeps the head entries and pads with nulls, which the loop then fills from the
		// tail, e.g. lengths 2 and 3 give 5 entries with the tail at indexes 2 to 4.
		String[] newArray = Arrays.copyOf(headString, headString.length
				+ tailString.length);
		int j = 0;
		for (int i = headString.length; i < newArray.length; i++) {
			newArray[i] = tailString[j];
			j++;
		}
		return newArray;
	}

	/**
	 * Determine if the current control is in the clipboard or not.
	 * 
	 * @return true if the control is in the clipboard.
	 */
	protected boolean isOnClipboard() {
		boolean isOnClipboard = false;
		try {
			RWDefinition reportDef = rwbean.getRWInstance().getDefinition();
			String nodeKey = ctl.getKey();

			// If the control is on the clipboard then it's not part of the
			// report def anymore but findUnitAnywhere will still return the
			// node for it.
			isOnClipboard = (reportDef.findUnitAnywhere(nodeKey) != null && reportDef
					.findUnit(nodeKey) == null);
		} catch (WebBeanException e) {
			// On failure the warning is logged and the method reports false, so bone registration
			// still goes on.
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"isOnClipBoard",
							"Couldn't retrieve the report instance to render the clipboard from the RWBean",
							e);
		} catch (WebObjectsException e) {
			Log.logger
					.logp(
							Level.WARNING,
							CLASS_NAME,
							"isOnClipBoard",
							"Couldn't retrieve the definition from the report-instace for the bean ",
							e);
		}

		return isOnClipboard;
	}

	/**
	 * A list of (key, name) pairs mapping a selector target key to a name.
	 * 
	 * @return List of (key, name) pairs.
	 */
	protected JsonGenerator getTargetNames() {
		JsonGenerator json = new JsonGenerator();
		int targetCount = ctl.getTargetCount();
		for (int i = 0; i < targetCount; i++) {
			RWUnitDef unitDef = ctl.getTarget(i);
			json.setProperty(unitDef.getKey(), unitDef.getName());
		}
		return json;
	}

	/**
	 * Get the list of groupby keys for this control.
	 * 
	 * @return the list of group by keys.
	 */
	protected String[] getGroupByTargetKeys() {
		RWControl control = ctl;
		return control.getGroupByTargetKeys();
	}

	protected String[] getExtraDependencies() {
		try {
			Set<String> extraKeys = rwbean.getRWInstance()
					.getSecondaryDataProviderHelper().extraKeys(ctl);

			String[] keys = new String[extraKeys.size()];

			// The array is sized exactly, so toArray fills it in place instead of allocating a new
			// one.
			return extraKeys.toArray(keys);
		} catch (WebBeanException e) {
			throw new MSTRUncheckedException(e);
		} catch (WebObjectsException e) {
			throw new MSTRUncheckedException(e);
		}
	}

	/** Set the properties of the control object in the registered bone */
	protected void setBoneProperties(JsonGenerator json) {
		json.setProperty("ctlKey", ctl.getKey());
		json.setProperty("ctlType", String.valueOf(ctl.getType()));
		json.setProperty("ctlTargetType",
				String.valueOf(ctl.getTargetType()));
		json.setProperty("ctlStyle", String.valueOf(getCtlStyle(ctlDef)));
		json.setProperty("ctlOrientation", String.valueOf(ctlDef
				.getOrientation()));
		json.setProperty("mouseOverAction", String.valueOf(ctlDef
				.getMouseOverAction()));
		json.setProperty("targetKeys", getTargetKeys());
		json.setProperty("isOnClipBoard", isOnClipboard());
		// Target names are sent only when a frame exists and its current view media is 4;
		// otherwise the property is left out entirely.
		if (transform.getRWFrame() != null
				&& transform.getRWFrame().getCurrentViewMedia() == 4) {
			json.setProperty("targetNames", getTargetNames());
		}
		json.setProperty("groupByTargetKeys", getGroupByTargetKeys());
		json.setProperty("phGroupByTargetKeys", getPhGroupByTargetKeys());
		json.setProperty("extraKeys", getExtraDependencies());
		json.setProperty("multiSelect", ctlDef.isMultiSelect());
		// Auto-sync is sent as a boolean that is true only for sync mode 3.
		json.setProperty("autoSync", ctlDef.getAutoSyncMode() == 3);
		json.setProperty("DisplaySelectorDocked", ctlFormat.getValue(
				"FormattingSelector", "DisplaySelectorDocked", "0"));
		json.setProperty("aow", ctlFormat.getValue("FormattingSelector",
				"ExportAsShownOnWeb", "0"));

		String ctlSrcId = "";
		String ctlSrcType = "";
		String ctlSrcSubtype = "";
		String ctlSrcName = "";

		if (ctl instanceof RWElementSelector) {
			// Retrieve source for element selector and attribute selector.
			WebObjectInfo source = ((RWElementSelector) ctl).getSource();
			if (source != null) {
				ctlSrcId = source.getID();
				ctlSrcType = String.valueOf(source.getType());
				ctlSrcSubtype = String.valueOf(source.getSubType());
				ctlSrcName = source.getName();
			}

			json.setProperty("showTotal", ((RWElementSelector) ctl)
					.getSubtotals().getShowTotal());

			// The total position is always sent as 1, whatever the subtotal settings are.
			json.setProperty("totalPosition", 1);
		}
		// for attribute selector, set candidate attributes
		if (ctl instanceof RWAttributeSelector) {
			json.setProperty("candidateAtts", generateCandidateAtts(
					((RWAttributeSelector) ctl).getCandidateAttrs()));

			// For an attribute selector the source is sent as the replaced attribute, and the
			// generic source fields are cleared so it is not reported twice; the subtype is not
			// cleared.
			json.setProperty("replaceAttId", ctlSrcId);
			json.setProperty("replaceAttType", ctlSrcType);
			json.setProperty("replaceAttName", ctlSrcName);
			ctlSrcId = "";
			ctlSrcType = "";
			ctlSrcName = "";
		}

		// Add the source properties to json
		json.setProperty("ctlSrcId", ctlSrcId);
		json.setProperty("ctlSrcType", ctlSrcType);
		json.setProperty("ctlSrcSubtype", ctlSrcSubtype);
		json.setProperty("ctlSrcName", ctlSrcName);

		json.setProperty("unitKeyContext", ctlDef.getKeyContext());

		json.setProperty("include", ctlDef.getInclude());
		json.setProperty("ControlGroupByList", generateControlGroupBys(ctlDef
				.getElementControlGroupBys()));
		json.setProperty("nodeKey", ctlDef.getControlNodeKey());

		if (ctl instanceof RWConditionSelector) {
			json.setProperty("ctlDataType", ((RWConditionSelector) ctl)
					.getDataType());
		}

		// Set attribute forms and form delimiters
		if (ctl instanceof RWElementSelector) {
			RWElementSelector elemSel = (RWElementSelector) ctl;
			json.setProperty("formDelimiter", elemSel
					.getControlAttributeFormsDelimiter());
			json.setProperty("displayFormType", elemSel
					.getControlAttributeFormsDisplayType());
			json.setProperty("attrForms", generateControlForms(elemSel
					.getControlAttributeForms()));

			// Element selectors add sort properties last, after forms and delimiters.
			setBonePropertyForSorts(json, elemSel.getSorts());
		}
	}

	private JsonGenerator[] generateCandidateAtts(List<WebAttribute> candidateAtts) {
		JsonGenerator[] CAbuffs = new JsonGenerator[candidateAtts.size()];
		for (int i = 0; i < candidateAtts.size(); i++) {
			CAbuffs[i] = new JsonGenerator();

			WebAttribute candidAtt = candidateAtts.get(i);
			// The id is packed as "id|type|displayName", e.g. an attribute "A1" of type 12 named
			// "Year" gives "A1|12|Year"; a name containing "|" makes the packed value ambiguous.
			CAbuffs[i].setProperty("dssid", candidAtt.getID() + "|"
					+ candidAtt.getType() + "|" + candidAtt.getDisplayName());
			CAbuffs[i].setProperty("n", candidAtt.getDisplayName());

			// subtype is needed for maintaining attribute type (text or numeric)
			CAbuffs[i].setProperty("sty", candidAtt.getSubType());
		}
		return CAbuffs;
	}

	private JsonGenerator[] generateControlForms(WebAttributeForms forms) {
		JsonGenerator[] buffs = new JsonGenerator[forms.size()];
		for (int i = 0; i < forms.size(); i++) {
			buffs[i] = new JsonGenerator();
			setFormProperty(forms.get(i), buffs[i]);
		}
		return buffs;
	}

	private void setFormProperty(WebAttributeForm form, JsonGenerator json) {
		json.setProperty("dssid", form.getID() + "|" + form.getType() + "|"
				+ form.getDisplayName());
		json.setProperty("n", form.getDisplayName());
	}

	/**
	 * Set sort related properties for a bone
	 */
	protected void setBonePropertyForSorts(JsonGenerator json, WebSorts sorts) {
		// With no sorts, no sort properties are written.
		if (sorts.size() == 0)
			return;

		// only a form sort sets sort properties in registerBone
		if (sorts.get(0) instanceof WebFormSort) {
			WebFormSort s = (WebFormSort) sorts.get(0);
			// Ascending is sent as "1" and descending as "0".
			json.setProperty("sortType", s.isAscending() ? "1" : "0");

			JsonGenerator buff = new JsonGenerator();
			setFormProperty(s.getForm(), buff);
			json.setProperty("sortAttrForm", buff);
		}
	}

	private int getCtlStyle(RWControlDef ctlDef) {
		int ctlStyle = ctlDef.getStyle();
		// style 7 is the metric slider
		if (ctlStyle == 7) {
			RWControl ctl = ctlDef.getControl();
			// attribute/ metric slider
			if (ctl instanceof RWConditionSelector) {
				if (!EnumDSSXMLDataType
						.isNumericDataType(((RWConditionSelector) ctl)
								.getDataType())) {
					// non-numeric data: render as attribute slider (style 8)
					return 8;
				} else {
					return 7;
				}
			}
		}
		return ctlStyle;
	}

	/**
	 * Generate the control groupbys provider object.
	 * 
	 * @param groupBys
	 *            the control groupbys collection.
	 */
	private JsonGenerator[] generateControlGroupBys(RWControlGroupBys groupBys) {
		JsonGenerator[] buffs = new JsonGenerator[groupBys.size()];
		for (int i = 0; i < groupBys.size(); i++) {
			buffs[i] = new JsonGenerator();
			buffs[i].setProperty("dssid", groupBys.get(i).getKey());
			int mode = groupBys.get(i).getDataFilterMode();
			boolean boolMode = (mode == 1);

			// The name is the source display name with the data filter mode label in parentheses;
			// mode 1 uses descriptor 6189 and every other mode uses 6188.
			buffs[i].setProperty("n", groupBys.get(i).getSource()
					.getDisplayName()
					+ " ("
					+ ((boolMode) ? transform.getDescriptor(6189) : transform
							.getDescriptor(6188)) + ")");
			buffs[i].setProperty("oid", groupBys.get(i).getSource().getID());
			buffs[i].setProperty("dfm", groupBys.get(i).getDataFilterMode());
		}
		return buffs;
	}

	/**
	 * Render the needed JavaScript to generate the control bone.
	 * 
	 * @param markupOutput
	 */
	protected void renderRegisterBone(MarkupOutput markupOutput,
			ClientSideHelper helper) {
		// beanPath must be set before the register script is generated, since that call emits the
		// properties gathered so far.
		helper.getBonePropertiesGenerator().setProperty("beanPath",
				getBeanPath());
		helper.generateRegisterBoneJS(markupOutput, getBoneId());
	}

	/** Get the path of the bean - to set as a property in the registered bone */
	protected String getBeanPath() {
		return transform.getBeanPath();
	}

	protected boolean isDesignMode() {
		return isDesignMode;
	}

	/*
	 * Adds the style. It reduce code a little when you dont have to append
	 * "style" for each style property
	 */
	protected void addRule(String style) throws IllegalArgumentException {
		transform.addStyleRule(style);
	}

	protected void setTooltipAttr(Tag tag) {
		String tooltip = getCtlTooltip();
		if (StringUtils.isNotEmpty(tooltip))
			tag.setAttribute("title", tooltip);
	}

	protected String getCtlTooltip() throws IllegalArgumentException {
		String text = rwObject.getToolTip();
		// The authored tooltip wins; a default is built only when it is empty.
		if (StringUtils.isEmpty(text)) {
			// Unknown control types throw, so a new control type needs a case here before it can
			// render a tooltip.
			switch (ctl.getType()) {
			case 1:
				// getSourceName casts to an element selector, so it is only called for types 1 and
				// 8.
				String sourceName = getSourceName(ctl);
				if (StringUtils.isEmpty(sourceName))
					text = transform.getDescriptor(4775);
				else
					text = sourceName + " "
							+ transform.getDescriptor(4812);
				break;
			case 2:
				text = transform.getDescriptor(4776);
				break;
			case 3:
				text = transform.getDescriptor(4777);
				break;
			case 4:
				// Action selectors get the literal "actionSelector" rather than a localized
				// descriptor.
				text = "actionSelector";
				break;
			case 8:
				// need to support default attribute tool tip
				String sourceName2 = getSourceName(ctl);

				if (StringUtils.isEmpty(sourceName2)) {
					text = "Attribute Selector";
				} else {
					text = sourceName2 + " Attribute Selector";
				}
				break;
			default:
				throw new IllegalArgumentException("Unexpected control type "
						+ ctl.getType());
			}
		}
		return text;
	}

	protected String getSourceName(RWControl ctl) {
		String name = null;
		WebObjectInfo source = ((RWElementSelector) ctl).getSource();
		if (source != null)
			name = source.getDisplayName();
		return name;
	}

	/**
	 * This method would return the display text goven by the author using the
	 * button control authoring UI.
	 * 
	 * There will be a default text if no text entered for the Save, Submit or
	 * Prompt answers buttons that will be shown to the user.
	 * 
	 * @return String containing the display text for a button.
	 */
	protected String getDisplayText() {
		if (ctl instanceof RWActionSelector) {
			RWActionSelector actionCtl = (RWActionSelector) ctl;
			String DisplayText = ((RWActionSelector) ctl).getDisplayText();

			if (!StringUtils.isEmpty(DisplayText))
				return DisplayText;

			// With no authored text, a default exists only for actions 4, 8 and 16; any other
			// value, or a control that is not an action selector, gives the empty string.
			switch (actionCtl.getAvailableActions()) {
			case 4:
				return transform.getDescriptor(8233);
			case 8:
				return transform.getDescriptor(5369);
			case 16:
				return transform.getDescriptor(8232);
			}
		}
		return "";
	}

	@Deprecated
	protected void generateCtlStylyProperty(StringBuffer styleBuffer, String category, String id) {
		StringBuilder styleBuilder = new StringBuilder();
		generateCtlStyleProperty(styleBuilder, category, id);
		styleBuffer.append(styleBuilder);
	}
	
	/*
	 * Generate the style property string with the given 'category' and 'id'.
	 * 
	 * @param styleBuilder
	 * @param category
	 * @param id
	 */
	protected void generateCtlStyleProperty(StringBuilder styleBuilder, String category, String id) {


		PropertySetHelper.generateStyle(rwObject, category, id, styleBuilder, dpiConversion, locale, zoomFactor, isDesignMode, rwbean);
	}
	

	/*
	 * Generate text decoration property string. Text-decoration-none is
	 * override by text-decoration-underline, so combine
	 * FormattingFont.Underline , FormattingFont.DoubleUnderline, and Strush
	 * into decoration underline.
	 * 
	 * @param styleBuilder
	 */
	protected void generateTextDecorationProperties(StringBuilder styleBuilder) {
		PropertySetHelper.appendTextDecoration(styleBuilder, rwObject);
	}

	/**
	 * Generate the text style for the control.
	 * 
	 * @param styleBuffer
	 */
	@Deprecated
	protected void generateCtlTextStyle(StringBuffer styleBuffer) {
		StringBuilder styleBuilder = new StringBuilder();
		generateCtlTextStyle(styleBuilder);
		styleBuffer.append(styleBuilder);
	}
	
	protected void generateCtlTextStyle(StringBuilder styleBuilder) {
		generateCtlStyleProperty(styleBuilder, "FormattingFont", "Name");
		generateCtlStyleProperty(styleBuilder, "FormattingFont", "Size");
		generateCtlStyleProperty(styleBuilder, "FormattingFont", "Bold");
		generateCtlStyleProperty(styleBuilder, "FormattingFont", "Italic");
		generateTextDecorationProperties(styleBuilder);

		generateCtlStyleProperty(styleBuilder, "FormattingFont", "Color");

		generateCtlStyleProperty(styleBuilder, "FormattingAlignment",
				"Horizontal");
	}

	/** Creates the outer div of the control */
	protected Tag getCtlDiv() throws UnmodifiableException {
		Tag ctlDiv = getTagsFactory().newDivTag();

		ctlDiv.setId(getBoneId());
		if (transform.is508()) {
			ctlDiv.setAttribute("role", "group");
			ctlDiv.setAttribute("aria-labelledby", getBoneId() + "-group");

		}
		int ctlStyle = getCtlStyle(ctlDef);
		// styles: 7 metric slider, 2 list box, 0 combo box, 8 attribute slider
		String cssClass = "mstrRWControl"
				+ ((ctlStyle == 7) ? " metricSlider"
						: ((ctlStyle == 2) ? " listBox"
								: ((ctlStyle == 0) ? " comboBox"
										: "")));
		// A control that is not included gets the strikeout class, except for attribute sliders.
		if (!ctlDef.getInclude() && ctlStyle != 8) {
			cssClass = cssClass + " strikeout";
		}
		ctlDiv.setCssClass(cssClass);

		if (StringUtils.isNotEmpty(getScriptClass()))
			ctlDiv.setAttribute("scriptclass", getScriptClass());

		String heightStr = "height:100%;";
		// In interactive HTML, which is neither export nor DHTML, the height is left unset so the
		// div grows with its content.
		if (isInteractiveHtmlMode()) {
			heightStr = "";
		}
		String style = "width:100%;overflow:visible;" + heightStr;
		ctlDiv.setStyle(style);

		return ctlDiv;
	}
	
	/**
	 * Add the mask tag for design mode, ie edit or insert mode
	 * @param materialTag
	 * @throws UnmodifiableException
	 */
	protected void addMaskImage(final Tag materialTag) throws UnmodifiableException {
		// add a mask image over the control
		if (isDesignMode()) {
			Tag mask = getTagsFactory().newImageTag();
			mask.setCssClass("mstrMask");
			mask.setAttribute("src", "../images/1ptrans.gif");
			materialTag.addChild(mask);
		}
	}

	/**
	 * Get the group by element display name. When the ControlDef is a all
	 * attribute, the alias for the ALL item display name has been missed in the
	 * server side. This is getting from a messages resource.
	 * 
	 * @param element
	 * @return the display name of the group by element.
	 */
	protected String getElementDisplayName(RWGroupByElement element) {
		// "u;" is the ID of the All element; the message resource text is used only when no All
		// alias is defined.
		if ("u;".equals(element.getID())
				&& StringUtils.isEmpty(ctlDef.getAllAlias())) {
			return getAppContext().getMessages().getString("mstrWeb.4928");
		} else {
			return element.getDisplayName();
		}
	}

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractRWControlRenderer";

	/**
	 * true if the interactive view mode should be rendered
	 * 
	 * @return
	 */
	boolean isInteractiveHtmlMode() {
		// True only when the output is neither an HTML export nor DHTML.
		return !transform.isHTMLExport() && !isDhtml();
	}

	/**
	 * true if the static html view mode should be rendered
	 * 
	 * @return
	 */
	boolean isStaticHtmlExport() {
		// True only for HTML export without DHTML, so it never overlaps with
		// isInteractiveHtmlMode.
		return transform.isHTMLExport() && !isDhtml();
	}
	
	/**
	 * Return the array of PH group by target keys
	 */
	private String[] getPhGroupByTargetKeys() {
		return ctl.getPlaceHolderGroupByTargetKeys();
	}

}
