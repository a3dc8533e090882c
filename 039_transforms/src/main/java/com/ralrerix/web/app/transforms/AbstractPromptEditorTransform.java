/*
 * Provides the shared base for prompt editor screens: it reads a prompt's property sets and turns
 * them into attribute maps, option lists and flags that a layout asks for by name while rendering.
 * initializeTransform must run first, since it casts the bean, fetches the prompt, and caches the
 * unit preference, DPI and number locale that the width and height helpers use. Most readers go
 * through getPropertyValue and getProperty, which walk prompt's property sets by set name and
 * property name. Lookup failures are logged as warnings and turned into empty maps, false, or a
 * fallback selection rather than passed on. Subclasses supply getDisplayStyleList; the class also
 * renders the calendar and time picker widgets.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.LocaleInfo;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.PromptDefinitionAppBean;
import com.ralrerix.web.app.gui.GGCalendar;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.EnumPromptPropertyNamesAndValues;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProjectSource;
import com.ralrerix.web.objects.WebPrompt;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses must implement getDisplayStyleList, which receives an empty list and the raw
 * DisplayStyle value from getDisplayStyles.
 */
public abstract class AbstractPromptEditorTransform extends AbstractAppTransform implements LayoutTransform {

	private static final String CLASS_NAME = 
			"com.ralrerix.web.app.transforms.AbstractPromptEditorTransform";
	/**
	 * Set in initializeTransform and stays null if the bean cannot supply its prompt; many helpers
	 * below test for null, but getProperty and the prompt type checks dereference it directly.
	 */
	protected WebPrompt prompt;
	protected PromptDefinitionAppBean promptEditor;
	/**
	 * Built lazily by getCalendar and then reused, so every renderCalendar call on this instance
	 * shares one calendar object.
	 */
	private GGCalendar _calendar;
	/**
	 * Raw "units" preference; getConvertedValue passes it to OptionsHelper.convertUnits.
	 */
	private String _prefUnits = "";
	/**
	 * Used by unit conversion; 96 holds until initializeTransform reads the dpiConversion
	 * preference.
	 */
	private int _dpi= 96;
	/**
	 * Units resolved for the messages locale from the preference; only renderUnitsLabel reads it.
	 */
	private String _units = "";
	/**
	 * Session locale used to format converted numbers; it may differ from the messages locale used
	 * for the conversion itself.
	 */
	private Locale _numberLocale;

	
	/**
	 * Field initializers run after super() and before the constructor body, so this parameter
	 * already exists when the constructor annotates it.
	 */
	public FormalParameter imgCalendar = 
		addFormalParameter("calendarImage", 1, "calendar.gif", 
				"Specifies what fields in prompt question are displayed.");

	
	public AbstractPromptEditorTransform()
	{
		super();
		
		// Marks the calendar image parameter as usable, so it appears among the settable
		// parameters.
		setAnnotation( imgCalendar,
			FormalParameterAnnotation.USABLE );

	}

	private String _imgCalendar;
	/**
	 * Resolved in initializeImages from the app context, or a relative fallback when none exists.
	 */
	protected String _imagesFolder;
	
 	/**
 	 * Must run before any helper below: it fills prompt and the unit, DPI and locale fields that
 	 * the width and height helpers read.
 	 */
 	public void initializeTransform (Transformable bean) {
		if ( Log.logger.isLoggable( Level.FINE ) )
    		Log.logger.entering( CLASS_NAME,
    			"initializeTransform");                  
		
		try {
			super.initializeTransform( bean );
	
			// Throws ClassCastException for any bean that is not the type reported by
			// getSupportedBeanType.
			promptEditor = (PromptDefinitionAppBean) bean;

			// A failure here is logged and the rest of initialization still runs, leaving prompt
			// null.
			try {
				prompt = promptEditor.getPromptDefinitionBean().getWebPrompt();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", e.getMessage());
			}
			
			// The raw preference is kept because getConvertedValue needs it, while _units holds
			// the resolved form used for the label.
			_prefUnits = getPreferenceValue("units");
			_units = LocaleInfo.getInstance(_bean.getBeanContext().getMessages().getLocale()).resolveMeasurementUnits(_prefUnits); 
			// Any dpiConversion preference is handed to HTTPHelper.fixInt together with 96 as the
			// fallback.
			_dpi = HTTPHelper.fixInt( getPreferenceValue( "dpiConversion" ), 96 );
			// Assumes the target bean is a WebBean that has session info.
			_numberLocale = ((WebBean)_bean.getTargetBean()).getSessionInfo().getLocale();
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"initializeTransform"); 
		}

	}

	/**
	 * The framework uses this type to match beans to the transform; initializeTransform depends on
	 * the same type through its cast.
	 */
	public Class getSupportedBeanType() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.logp(Level.FINE, CLASS_NAME, 
				"getSupportedBeanType", "Property value", PromptDefinitionAppBean.class);
		
		return PromptDefinitionAppBean.class;
	}


	/**
	 * Calls super first because _imgBlank, copied into _imgCalendar below, is set by the parent.
	 */
	public void initializeImages() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"initializeImages");    
		
		super.initializeImages();
		
		if (getAppContext() != null) {
			// Resource folder registered under "Image" in the app context.
			_imagesFolder = getAppContext().getResourcesFolder("Image");
		} else {
			// Relative fallback path used when no app context is available.
			_imagesFolder = "../images/";
		}
		
		// _imgCalendar is assigned only here, so getCalendar must not run before initializeImages
		// or the calendar gets a null image.
		_imgCalendar = _imgBlank;
		
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"initializeImages" ); 
	}

	/**
	 * Delegates all markup to renderLayout; this method only handles the case where the layout
	 * reports failure.
	 */
	public void transformForRequestSuccessful(MarkupOutput arg0) {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"transformForRequestSuccessful");  
		try {
			if (renderLayout(arg0))
			{

			} else  {
				// Appends plain text rather than HTML as the only output when the layout cannot be
				// rendered.
				arg0.append("problem: can not use layout");
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"transformForRequestSuccessful");        
		}
	}

	public String getDescription() {
		return "The base implementation for all types prompt editor transform.";
	}
	
	/**
	 * The attribute maps returned by the add* methods become name to value attributes on the
	 * element being rendered; this one always marks it as checked.
	 */
	public Map addCheckedAttr()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addCheckedAttr" ); 
		Map map = new HashMap();
		map.put("checked", "checked");		
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addCheckedAttr", map ); 
		return map;
	}
	
	/**
	 * The map is empty when prompt is null; otherwise the title goes in unencoded under "value".
	 */
	public Map addTitleAsValue()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addTitleAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			map.put("value", prompt.getTitle());		
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addTitleAsValue", map ); 
		return map;
	}
	
	/**
	 * The name is HTML-encoded before it goes in as "value"; the map is empty when prompt is null.
	 */
	public Map addNameAsValue()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addNameAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			map.put("value", HTMLHelper.encode(prompt.getName()));		
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addNameAsValue", map ); 
		return map;
	}
	
	/**
	 * maxValue is a raw measurement, not a property name; the stored Width and maxValue each go
	 * through unit conversion and then number formatting. For example, a stored width and a max
	 * both come back as converted numbers formatted for the session locale.
	 */
	public Map addWidthAsValue(String maxValue)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addWidthAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			try {
				// If reading Width throws, "value" and "MAX" are both left out because the
				// exception skips the second put.
				map.put("value", HTMLHelper.convertFormattedValue(getConvertedValue("PromptLayoutProperties", "Width"),_numberLocale));
				// MAX does not depend on prompt, but it is only filled when prompt is set.
				map.put("MAX", HTMLHelper.convertFormattedValue(getConvertedValue(maxValue),_numberLocale));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addWidthAsValue", e.getMessage());
			}
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addWidthAsValue", map ); 
		return map;
	}
	
	/**
	 * Reads the raw property and converts it; WebObjectsException from the lookup propagates to
	 * the caller.
	 */
	private String getConvertedValue(String propertySetName, String propertyName) throws WebObjectsException {

		return getConvertedValue(getPropertyValue(propertySetName, propertyName));
	}
	
	/**
	 * Conversion uses the messages locale with the preference units and DPI; formatting for
	 * display happens afterward in the callers.
	 */
	private String getConvertedValue(String value) {

		return OptionsHelper.convertUnits(value, _bean.getBeanContext().getMessages().getLocale(), _prefUnits, _dpi);
	}
	
	/**
	 * Same flow as addWidthAsValue, but reads the Height property.
	 */
	public Map addHeightAsValue(String maxValue)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addHeightAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			try {
				map.put("value", HTMLHelper.convertFormattedValue(getConvertedValue("PromptLayoutProperties", "Height"),_numberLocale));
				map.put("MAX", HTMLHelper.convertFormattedValue(getConvertedValue(maxValue),_numberLocale));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addHeightAsValue", e.getMessage());
			}
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addHeightAsValue", map ); 
		return map;
	}
	
	
	/**
	 * Passes ArrangementSize through unconverted; a lookup failure leaves the map empty.
	 */
	public Map addArrangeSizeAsValue()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addArrangeSizeAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			try {
				map.put("value", getPropertyValue("PromptLayoutProperties","ArrangementSize"));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addArrangeSizeAsValue", e.getMessage());
			}
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addArrangeSizeAsValue", map ); 
		return map;
	}
	
	
	/**
	 * true only when the property is not set to use its default and its value also differs from
	 * the default value; any lookup failure gives false.
	 */
	public boolean isArrangementSizeNonDefault()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"isArrangementSizeNonDefault" ); 
		boolean nonDefaultFlag = false;
		
		try {
			WebProperty prop = getProperty("PromptLayoutProperties","ArrangementSize");
			
			// A value equal to the default counts as default even when getUseDefault is false.
			nonDefaultFlag = (!prop.getUseDefault()) && (!prop.getValue().equals(prop.getDefaultValue())) ;
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isArrangementSizeNonDefault", e.getMessage());
			
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isArrangementSizeNonDefault", e.getMessage());
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"isArrangementSizeNonDefault" ); 
		return nonDefaultFlag;
	}
	
	
	/**
	 * MaxElementsPerSubExpression is read from the expression property set, not the layout set.
	 */
	public Map addMaxElemPerSubAsValue()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addMaxElemPerSubAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			try {
				map.put("value", getPropertyValue("ExpressionPromptProperties","MaxElementsPerSubExpression"));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addMaxElemPerSubAsValue", e.getMessage());
			}
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addMaxElemPerSubAsValue", map ); 
		return map;
	}
	
	
	/**
	 * Same rule as isArrangementSizeNonDefault applied to MaxElementsPerSubExpression.
	 */
	public boolean isMaxElemPerSubNonDefault()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"isMaxElemPerSubNonDefault" ); 
		boolean nonDefaultFlag = false;
		
		try {
			WebProperty prop = getProperty("ExpressionPromptProperties","MaxElementsPerSubExpression");
			
			nonDefaultFlag = (!prop.getUseDefault()) && (!prop.getValue().equals(prop.getDefaultValue())) ;
		} catch (IllegalArgumentException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isMaxElemPerSubNonDefault", e.getMessage());
			
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isMaxElemPerSubNonDefault", e.getMessage());
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"isMaxElemPerSubNonDefault" ); 
		return nonDefaultFlag;
	}
	
	/**
	 * Writes the encoded meaning text; with no prompt nothing is written.
	 */
	public void renderDescription(MarkupOutput out)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"renderDescription" ); 
		if (prompt != null)
		{
			out.appendHtml(HTMLHelper.encode(prompt.getMeaning()));
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"renderDescription" ); 
	}
	

	/**
	 * Returns three choices with values "0", "1" and "-1" in that order, and marks exactly one as
	 * selected.
	 */
	public List getPersonalAnswersAllowedList() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"getPersonalAnswersAllowedList" ); 

		ArrayList lst = null;
		String propValue = "";
		try {
			lst = new ArrayList(3);
			// The five-argument constructor takes value, id, text, type and selected; the text
			// here comes from a descriptor.
			lst.add(new ListItem("0", null ,getDescriptor(5242), null, false));
			lst.add(new ListItem("1", null ,getDescriptor(5243), null, false));
			lst.add(new ListItem("-1", null, getDescriptor(3574), null, false));
			
			//get the value
			propValue = getPropertyValue("PromptProperties",
					"AnswerRestriction");
			
			
		} catch (WebObjectsException ex) {
			Log.logger.logp(Level.WARNING, CLASS_NAME,
					"getPersonalAnswersAllowedList", ex.getMessage());
		}

		// "0" selects index 0 and "1" selects index 1; anything else, including the "" left when
		// the lookup fails, selects the "-1" item at index 2.
		if ("0".equals(propValue)) {
			((ListItem) lst.get(0)).selected = true;
		} else {
			if (propValue.equals("1"))
				((ListItem) lst.get(1)).selected = true;
			else
				((ListItem) lst.get(2)).selected = true;
		}

		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"getPersonalAnswersAllowedList", lst ); 
		return lst;
	}
	
	/**
	 * Passes an empty list and the DisplayStyle value, which is null if the lookup failed, to the
	 * subclass to fill.
	 */
	public List getDisplayStyles() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"getDisplayStyles" ); 
		ArrayList lst = new ArrayList();
		 
		String propValue = null;
		 try {
		 	propValue = getPropertyValue("PromptLayoutProperties","DisplayStyle");
		 } catch (WebObjectsException e) {
		 	Log.logger.logp(Level.WARNING, CLASS_NAME, "getDisplayStyles", e.getMessage(), e);
		 }
		
		// The list's shape and selection are entirely up to the subclass.
		return getDisplayStyleList(lst, propValue);
	}
	
	/**
	 * lst arrives empty, and propValue may be null when the property could not be read.
	 */
	protected abstract List getDisplayStyleList(ArrayList lst,
			String propValue);

	/**
	 * Builds two choices, "1" then "0"; "0" selects index 1, and every other value, including
	 * null, selects index 0.
	 */
	public List getArrangementList() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"getArrangementList" ); 
		
		ArrayList lst = null;
		String propValue = null;
		try {
			lst = new ArrayList(2);
			lst.add((new ListItem("1", null, getDescriptor(2069), null, false)));
			lst.add((new ListItem("0", null ,getDescriptor(3691), null, false)));
			propValue = null;
			try {
				propValue = getPropertyValue("PromptLayoutProperties","Arrangement");
			} catch (WebObjectsException ex) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getArrangementList", ex.getMessage(), ex);
			}
			// A null value comes from a failed lookup, and the inner catch keeps that failure from
			// escaping.
			if (propValue != null) {
				if ("1".equals(propValue)) {
					((ListItem)lst.get(0)).selected = true;
				} else if ("0".equals(propValue)) {
			
					((ListItem)lst.get(1)).selected  = true;
				} else {
					((ListItem)lst.get(0)).selected = true;
				}
			} else {
				((ListItem)lst.get(0)).selected = true;
			}
			return lst;
		}
		finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"getArrangementList", lst ); 
		}
	}

	/**
	 * Two fixed entries, neither selected; nothing here reads a prompt property.
	 */
	public List getColFillOrderList() {
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"getColFillOrderList" ); 
		
		ArrayList lst = null;
		
		try {
			lst = new ArrayList(2);
			// With the two-argument constructor, the text equals the value, so the literal is both
			// the option value and its label.
			lst.add(new ListItem( "*Over and Down (default)", false));
			
			lst.add(new ListItem( "*Down and Over", false));
			return lst; 
		}
		finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"getColFillOrderList", lst ); 
		}
	}
	
	/**
	 * Turns a ListItem into option attributes: value always; selected, id, ty, dflt and vf only
	 * when set.
	 */
	public Map addOptionAttr(ListItem item)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addOptionAttr"); 
		Map map = new HashMap();
		
		map.put("value", item.value);
		if(item.selected) {
			map.put("selected", "selected");
		}
		if(item.id != null) {	
			map.put("id", item.id);		
		}
		if(item.type != null) {	
			// The item's type is written under the short key "ty".
			map.put("ty", item.type);		
		}
		if(item.isDefault) {	
			map.put("dflt", "true");		
		}
		if(item.visibleFunction != null) {	
			map.put("vf", item.visibleFunction);		
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addOptionAttr", map ); 
		return map;
	}
	
	/**
	 * Appends the item text through appendHtml as it is.
	 */
	public void renderOptionText(MarkupOutput arg0, ListItem item) {
		arg0.appendHtml(item.text);
	}

	/**
	 * Adds "value" only when the prompt has a non-empty min, otherwise the map is empty.
	 */
	public Map addMinValueAttr()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addMinValueAttr" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			String min = prompt.getMin();
			if (StringUtils.isNotEmpty(min))
				map.put("value", min);		
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addMinValueAttr", map ); 
		return map;
	}

	/**
	 * Mirror of addMinValueAttr for the prompt's max.
	 */
	public Map addMaxValueAttr()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addMaxValueAttr" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			String max = prompt.getMax();
			if (StringUtils.isNotEmpty(max))
				map.put("value", max);	
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addMaxValueAttr", map ); 
		return map;
	}

	/**
	 * false when prompt is null or its min is empty.
	 */
	public boolean hasMin()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"hasMin" ); 
		boolean flag = false;
		try{
			if ( prompt != null )
			{
				String min = prompt.getMin();
				flag =  StringUtils.isNotEmpty(min);		
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"hasMin", flag); 
		}
		return flag;
	}

	/**
	 * false when prompt is null or its max is empty.
	 */
	public boolean hasMax()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"hasMax" ); 
		boolean flag = false;
		try{
			if ( prompt != null )
			{
				String max = prompt.getMax();
				flag =  StringUtils.isNotEmpty(max);		
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"hasMax", flag); 
		}
		return flag;
	}
	
	
	/**
	 * false when prompt is null.
	 */
	public boolean isRequired()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"isRequired" ); 
		boolean flag = false;
		try{
			if ( prompt != null )
			{
				flag =  prompt.isRequired();		
			}
		} finally {
			if ( Log.logger.isLoggable( Level.FINE ) )
				Log.logger.exiting( CLASS_NAME,
					"isRequired"); 
		}
		return flag;
	}
	
	
	/**
	 * Single-entry map under the given name; a null name or value is stored as is.
	 */
	public Map addAttr(String aName, String aValue)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addAttr" ); 
		Map map = new HashMap();
		map.put(aName, aValue);
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addAttr", map ); 
		return map;
			
	}
	
	/**
	 * Writes value through append, not appendHtml, so no HTML encoding is done here.
	 */
	public void renderText(MarkupOutput out, String value)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"renderText" ); 
		out.append(value);
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"renderText" ); 
	}
	
	
	/**
	 * Only WidthMode "1" counts as fixed; a failed lookup counts as not fixed.
	 */
	public boolean isFixedWidth() {
		final String MODE = "WidthMode";
		try {
		 	String value = getPropertyValue("PromptLayoutProperties",MODE);
		 	return "1".equals(value);
		 } catch (WebObjectsException e) {
		 	Log.logger.logp(Level.WARNING, CLASS_NAME, "isFixedWidth", e.getMessage(), e);
		 	return false;
		 }
	}

	/**
	 * Only HeightMode "1" counts as fixed; a failed lookup counts as not fixed.
	 */
	public boolean isFixedHeight() {
		final String MODE = "HeightMode";
		try {
		 	String value = getPropertyValue("PromptLayoutProperties",MODE);
		 	return "1".equals(value);
		 } catch (WebObjectsException e) {
		 	Log.logger.logp(Level.WARNING, CLASS_NAME, "isFixedHeight", e.getMessage(), e);
		 	return false;
		 }
	}
	
	
	/**
	 * Option list for DisplaySearchBox. When the property uses its default, the list is a selected
	 * blank item followed by "0" and "-1". Otherwise the list is "0" then "-1", and one of them is
	 * selected.
	 */
	public List getShowSearchBoxPropValues() {
		
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME, "getShowSearchBoxPropValues" ); 

		ArrayList ret = new ArrayList();
		WebProperty prop = null;
		try {
			prop = this.getProperty("PromptSearchProperties", "DisplaySearchBox");
			
			// The fifth constructor argument is selected, so this blank entry is the one chosen in
			// default mode.
			if (prop.getUseDefault()) {
				ret.add(new ListItem("", null, "", null, true));
			}
			ret.add(new ListItem("0", null, getDescriptor(4187), null, false));
			ret.add(new ListItem("-1", null, getDescriptor(4186), null, false));

			// In non-default mode "0" selects index 0, and any other value selects index 1.
			if (!prop.getUseDefault()) {
				if ("0".equals(prop.getValue()))
					((ListItem) ret.get(0)).selected = true;
				else if ("-1".equals(prop.getValue()))
					((ListItem) ret.get(1)).selected = true;
				else
					((ListItem) ret.get(1)).selected = true;
			}

		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getShowSearchBoxPropValues", e.getMessage(), e);
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME, "getShowSearchBoxPropValues", ret ); 
		
		return ret;
	}

	/**
	 * In these property flags "-1" means on; catching Exception also turns a null prompt or a
	 * missing set into false.
	 */
	public boolean isUseFolderStructure()
	{
		try {
			return "-1".equals(getPropertyValue("PromptProperties", "UseFolderStructure"));
		} catch (Exception e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isUseFolderStructure",	e.getMessage(), e);
			return false;
		}
	}
	
	public boolean isDonotShowEmptyFolders()
	{
		boolean isDonotShowEmptyFolders = false;
		
		try {
			isDonotShowEmptyFolders = ("-1".equals(getPropertyValue("PromptProperties", "DonotShowEmptyFolders")));
		} catch (Exception e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isDonotShowEmptyFolders", e.getMessage(), e);
		}
		
		return isDonotShowEmptyFolders;
	}
	
	
	/**
	 * Same "-1" means on rule, read from the layout property set.
	 */
	public boolean isUseWebBlocks()
	{
		try {
			return "-1".equals(getPropertyValue("PromptLayoutProperties", "UseWebBlocks"));
		} catch (Exception e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isUseWebBlocks",	e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Catches only WebObjectsException, so other failures, such as prompt being null, propagate.
	 */
	public boolean isSearchRequired()
	{
		try {
			return "-1".equals(getPropertyValue("PromptSearchProperties", "SearchRequired"));
		} catch (WebObjectsException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isSearchRequired",	e.getMessage(), e);
			return false;
		}
	}

    /**
     * Only the value "3" enables this; every other value and any lookup failure give false.
     */
    public boolean isAllowNavigateAbove() {
        try {
            return "3".equals(getPropertyValue("PromptSearchProperties", "AllowNavigationBeyondSearchRoot"));
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllowNavigateAbove", e.getMessage(), e);
            return false;
        }
    }
    

	
	/**
	 * true when either operator flag is on.
	 */
	public boolean isAllowOpChange()
	{
		return isAllowRootOpChange() || isAllowInterOpChange();
	}
	
	/**
	 * Needs both flags; for example, root on and inter off gives false here and true from
	 * isOnlyAllowRootOpChange.
	 */
	public boolean isAllowFullExpChange()
	{
		return isAllowRootOpChange() && isAllowInterOpChange();
	}
	
	/**
	 * True only for the root-on, inter-off combination.
	 */
	public boolean isOnlyAllowRootOpChange()
	{
		return isAllowRootOpChange() && !isAllowInterOpChange();
	}
	
	/**
	 * Both operator flags read the expression property set, and a lookup failure reads as off.
	 */
	public boolean isAllowRootOpChange()
	{
		final String VALUE = "AllowRootOperatorChange";
		try {
			return "-1".equals(getPropertyValue("ExpressionPromptProperties", VALUE));
		} catch (WebObjectsException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllowRootOpChange",	e.getMessage(), e);
			return false;
		}
	}
	
	public boolean isAllowInterOpChange()
	{
		final String VALUE = "AllowInterExpressionOperatorChange";
		try {
			return "-1".equals(getPropertyValue("ExpressionPromptProperties", VALUE));
		} catch (WebObjectsException e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllowInterOpChange",	e.getMessage(), e);
			return false;
		}
	}

	/**
	 * "-1" means on; a lookup failure reads as off.
	 */
	public boolean isAllowElementImport() {

		final String VALUE = "AllowLoadFromFile";
		try {
			return "-1".equals(getPropertyValue("ExpressionPromptProperties", VALUE));
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllowElementImport", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * "-1" means on; a lookup failure reads as off.
	 */
	public boolean isAllowElementBrowse() {

		final String VALUE = "AllowElementBrowse";
		try {
			return "-1".equals(getPropertyValue("ExpressionPromptProperties", VALUE));
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isAllowElementBrowse", e.getMessage(), e);
			return false;
		}
	}


	/**
	 * "-1" means on; a lookup failure reads as off.
	 */
	public boolean isDispOuputLevelSelector()
	{
		final String VALUE = "ShowOutputLevelSelector";
		try {
			return "-1".equals(getPropertyValue("ExpressionPromptProperties", VALUE));
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isDispOuputLevelSelector", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Returns the raw string value; conversion and default handling are left to callers.
	 */
	protected String getPropertyValue(String propertySetName, String propertyName)
		throws WebObjectsException {

		return getProperty(propertySetName, propertyName).getValue();
	}

	/**
	 * Walks property sets, then the named set, then the named property; nothing checks prompt or
	 * either lookup for null before dereferencing.
	 */
	protected WebProperty getProperty(String propertySetName, String propertyName)
		throws IllegalArgumentException, WebObjectsException {

		return prompt.getPropertySets().getItemByName(propertySetName).getItemByName(propertyName);
	}

	/**
	 * Wraps the given value under the "disableObjs" attribute.
	 */
	public Map addDisableObjs(String disableObjs)
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addDisableObjs" ); 
		Map map = new HashMap();
		map.put("disableObjs", disableObjs);
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addDisableObjs", map ); 
		return map;
	}


	/**
	 * Lazy, per-instance singleton; the image and CSS class are set once, when the calendar is
	 * created.
	 */
	protected GGCalendar getCalendar() {
		if ( Log.logger.isLoggable( Level.FINER ) )
				Log.logger.entering( CLASS_NAME,
					"getCalendar");
		 
		if (_calendar == null) {
			_calendar = GuiElementFactory.getInstance().
				newCalendar (getAppContext());
			// Takes the image set in initializeImages, which therefore has to run before the first
			// call.
			_calendar.setImage(_imgCalendar);
			_calendar.setCSS("mstrCalendarPulldown");
		}
				
		if ( Log.logger.isLoggable( Level.FINER ) )
			Log.logger.exiting( CLASS_NAME,
				"getCalendar", _calendar ); 
		 
		return _calendar;
		
	}

	/**
	 * Returns true if current prompt is a system expression prompt, including
	 * hierarchy prompt, attribute qualification prompt and metric qualification prompt.
	 * 
	 * @return
	 */
	public boolean isExpressionPrompt() {
		
		// Each of the three checks returns false for a null prompt, so this does too.
		return isHierarchyPrompt()
				|| isAttributeQualificationPrompt()
				|| isMetricQualificationPrompt();
	}
	
	public boolean isHierarchyPrompt() {
		// prompt type 3: expression prompt; expression type 16: hierarchy
		if (this.prompt != null && this.prompt.getPromptType() == 3) {
			// The prompt-type test above guards this cast.
			WebExpressionPrompt prompt = (WebExpressionPrompt) this.prompt;
			
			return prompt.getExpressionType() == 16;
			
		}
		
		return false;
	}
	
	/**
	 * Dereferences prompt with no null test, so it requires initializeTransform to have set it.
	 */
	public boolean isElementPrompt() {
		
		return this.prompt.getPromptType() == 2;
	}
	
	/**
	 * Indicates the show search box related prompt property is available for the 
	 * prompt type.
	 * 
	 * @return
	 */
	public boolean isSearchRequiredAvailable() {

		// When prompt is null, isHierarchyPrompt gives false and the second test then dereferences
		// prompt, so callers need prompt to be set.
		return this.isHierarchyPrompt() 
			|| this.prompt.getPromptType() == 2;
	}
	
	/**
	 * Checks the same prompt type 2 as isElementPrompt and has the same requirement that prompt be
	 * set.
	 */
	public boolean isDateRangeAvailable() {
		
		return this.prompt.getPromptType() == 2;
	}
	
	/**
	 * true for expression prompts whose expression type is 17 or 18.
	 */
	public boolean isAttributeQualificationPrompt() {
		if (this.prompt != null && this.prompt.getPromptType() == 3) {
			WebExpressionPrompt prompt = (WebExpressionPrompt) this.prompt;
			
			return prompt.getExpressionType() == 17 
				|| prompt.getExpressionType() == 18;
			
		}
		
		return false;
	}
	
	/**
	 * true for expression prompts whose expression type is 10 or 12.
	 */
	public boolean isMetricQualificationPrompt() {

		if (this.prompt != null && this.prompt.getPromptType() == 3) {
			WebExpressionPrompt prompt = (WebExpressionPrompt) this.prompt;
			
			return prompt.getExpressionType() == 10 
					|| prompt.getExpressionType() == 12;
		}
		
		return false;
	}
	
	/**
	 * Joins ID, type, display name and subtype with "~"; for example, ID "A", type 1, name "N" and
	 * subtype 2 give "A~1~N~2".
	 */
	protected String buildObjOptionValue(WebObjectInfo objInfo) {

		return objInfo.getID() + "~" + objInfo.getType() + "~" + objInfo.getDisplayName() + "~" + objInfo.getSubType();
	}
	
	
	/**
	 * Plain holder of option data; its package-level fields are read directly by addOptionAttr,
	 * renderOptionText and the list builders.
	 */
	static public class ListItem
	{
		String value;
		boolean selected;
		boolean isDefault;
		String id;
		String type;
		String text;
		String visibleFunction;
		
		/**
		 * Chains down to the five-argument constructor with id and type null, and text set to the
		 * same string as value.
		 */
		ListItem(String info, boolean selected)
		{
			this(info, null, selected);
		}


		
		ListItem(String value,String id, boolean selected)
		{
		   this(value, id, null, selected);
		}
		

		/**
		 * Passes value as the text, so the label shown equals the option value.
		 */
		ListItem(String value,String id,String type,boolean selected)
		{
		   this(value, id, value, type, selected);
		}
		
		
		/**
		 * isDefault and visibleFunction are not assigned by any constructor, so they stay false
		 * and null unless set directly.
		 */
		ListItem(String value,String id,String text,String type,boolean selected)
		{
		   this.value = value;
		   this.selected = selected;
		   this.id = id;	
		   this.type = type;
		   this.text = text;
		}
		
		
	}


	
	
	/**
	 * Both the feature switch and the project-level setting must allow personal answers.
	 */
	public boolean showUserAnswerRestriction() {
		return _bean.isFeatureAvailable("save-personal-answers") && isProjectLevelUserAnswerAllowed();
	}
	
	public boolean isProjectLevelUserAnswerAllowed() {
		// This chain is outside the try, so a failure here propagates instead of giving false.
		WebProjectSource projectSource = getAppContext().getAppSessionManager().getActiveSession().getFactory().getProjectSource();
		try {
			// get property to determine whether personal answers are allowed
			WebProperty property = projectSource.getProjectProperties("PromptProperties").getItemByName("ProjectAnswerRestriction");
			// Any value except "0" means allowed; a null value throws and is caught below, giving
			// false.
			return !property.getValue().equals("0");
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isProjectLevelUserAnswerAllowed", e.getMessage(), e);
		} catch (Exception e){
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isProjectLevelUserAnswerAllowed", e.getMessage(), e);
		}
		
		return false;
	}
	
	/**
	 * Reads the system default preferences rather than the user's; only "1" shows the switch.
	 */
	public boolean showBackwardCompatibility() {
		try {
			//get preference on whether to show backward compatibility switch 
			String propertyValue = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("showBackwardsCompatibilitySwitch");
			return "1".equals(propertyValue);
		} catch (PreferencesException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "showBackwardCompatibility", e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * Produces "display:block" when the switch is shown and "display:none" otherwise.
	 */
	public Map addBackwardDisplay() {
		
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME, "addBackwardDisplay" ); 
		
		Map map = new HashMap();

		boolean isShown = showBackwardCompatibility();
		String val = "none";
		if (isShown) {
			val = "block";
		}
		map.put("style", "display:" + val);
		
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME, "addBackwardDisplay", map ); 
		
		return map;
	}
	
	/**
	 * Needs initializeTransform to have resolved _units.
	 */
	public void renderUnitsLabel(MarkupOutput out) {
		out.append(getUnitsLabel(_units));
	}
	
	/**
	 * Lowercases PSXSL in English and returns true when it is not in the pre90OOTBStyles set; when
	 * the lookup fails, the flag stays false and the method returns true.
	 */
	public boolean isPre90CustomStyle()
	{
		boolean isPre90Style = false;
		try {
			String stylename = getPropertyValue("WebProperties", "PSXSL").toLowerCase(Locale.ENGLISH);
			if (EnumPromptPropertyNamesAndValues.pre90OOTBStyles.contains(stylename)) {
				isPre90Style = true;
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isPre90CustomStyle", e.getMessage(), e);
		}
		return !isPre90Style;
	}
	
	
	/**
	 * Passes the raw PSXSL value through; the map is empty if prompt is null or the lookup fails.
	 */
	public Map addPre90StyleAsValue()
	{
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.entering( CLASS_NAME,
				"addPre90StyleAsValue" ); 
		Map map = new HashMap();
		if ( prompt != null)
		{
			try {
				map.put("value", getPropertyValue("WebProperties","PSXSL"));
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "addPre90StyleAsValue", e.getMessage());
			}
		}
		if ( Log.logger.isLoggable( Level.FINE ) )
			Log.logger.exiting( CLASS_NAME,
				"addPre90StyleAsValue", map ); 
		return map;
	}

	
	/**
	 * The calendar is shared, so the button name and min/max restrictions set here replace those
	 * from any earlier call before the descriptors and the calendar are written.
	 */
	public void renderCalendar(MarkupOutput out, String calendarElementName, String calendarButtonName,
			String minValue, String maxValue) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderCalendar", new Object [] {out, calendarElementName, calendarButtonName});
		
        GGCalendar calendar = getCalendar();
        if (calendar != null) {
            calendar.setCalendarButtonName(calendarButtonName);
            calendar.setCalendarRestrictions(minValue, maxValue);
            calendar.displayDescriptors(out);
            calendar.showCalendar(out, calendarElementName, 14);
		}
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderCalendar");
	}

	/**
	 * Builds a hidden span holding an hour select with values 1 to 24, followed by minute and
	 * second selects, all tagged with the same DPN and onchange.
	 */
	public void renderTimePicker(MarkupOutput out, String spanId, String onchange, String hourSelectId, String minSelectId, String secSelectId, String dpn) {
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTimePicker", new Object [] {out, hourSelectId, minSelectId, secSelectId});
		
		// The outer element is a span even though the variable is named divTag.
		Tag divTag = getTagsFactory().newSpanTag();
		divTag.setId(spanId);

		SelectTag selectTag = getTagsFactory().newSelectTag();
		divTag.addChild(selectTag);
		
		// Starts hidden; whatever shows it lies outside this method.
		divTag.setAttribute("style", "display:none;");
		
		selectTag.setId(hourSelectId);
		selectTag.setAttribute("DPN", dpn);
		selectTag.setAttribute("onchange", onchange);
		
		final String AM = " AM", PM = " PM";
		// Index 1 to 12 is labeled AM and 13 to 24 PM with 12 subtracted; for example, 9 gives "09
		// AM", 12 gives "12 AM", 13 gives "01 PM", 22 gives "10 PM" and 24 gives "12 PM".
		for (int index = 1; index < 25; index++) {
			Tag option = selectTag.addOption();
			option.setAttribute("value", String.valueOf(index));
			
			String text = "";
			// Pads the one-digit hour with a zero: index under 10, or 13 to 21, which map to hours
			// 1 to 9.
			if (index < 10 || (index > 12 && index < 22))
				text = "0";
			text = text.concat(String.valueOf(index < 13 ? index : index - 12));
			text = text.concat(index < 13 ? AM : PM);
			
			option.addTextChild(text);
		}
		
		// Minute and second pickers are written into the span's content, so they render as part of
		// the span.
		renderMinSecPicker(divTag.getContent(), onchange, minSelectId, dpn);
		renderMinSecPicker(divTag.getContent(), onchange, secSelectId, dpn);
		
		divTag.render(out);
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTimePicker");
	}
	
	/**
	 * Writes a ":" label, then a select whose values run from 0 to 59 with two-digit labels, such
	 * as 5 giving "05".
	 */
	private void renderMinSecPicker(MarkupOutput out, String onchange, String selectId, String dpn) {
		
		// The colon goes out before the select, so it separates this picker from the one before
		// it.
		Tag label = getTagsFactory().newTag("label");
		label.addTextChild(":");
		label.render(out); 
		
		SelectTag selectTag = getTagsFactory().newSelectTag();
		
		selectTag.setId(selectId);
		selectTag.setAttribute("DPN", dpn);
		selectTag.setAttribute("onchange", onchange);
		
		// The value stays unpadded, such as "7", while the label shows "07".
		for (int index = 0; index < 60; index++) {
			Tag option = selectTag.addOption();
			option.setAttribute("value", String.valueOf(index));
			
			String text = "";
			if (index < 10)
				text = "0";
			text = text.concat(String.valueOf(index));
			
			option.addTextChild(text);
		}
		
		selectTag.render(out);
	}
}
