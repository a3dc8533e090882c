/*
 * Provides reusable helpers that render preference controls (checkboxes, radios, text boxes, combo
 * boxes and a checklist), each with or without a label. Most helpers first map the given name
 * through getEnumValue, read the current value with getPreference, and build tags that use a
 * namespace encoder, so subclasses can lay out a page by calling these helpers. The "renderAs"
 * methods combine a label with a control in a fixed order and separate them with non-breaking
 * spaces. Allowable values for radios and combo boxes come from the application context's
 * preferences. transformBody and both renderPreference methods write nothing here.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.ShortcutList;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.PreferenceAllowableValue;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PreferencesGenericTransform extends AbstractPreferencesTransform
{
	/**
	 * Layout choices for renderAsRadio; only "vertical" changes the separator.
	 */
	public static final String ORIENTATION_HORIZONTAL = "horizontal";
	public static final String ORIENTATION_VERTICAL = "vertical";
	
    /**
     * The label text is looked up by descriptor ID and tied to the enumerated preference name.
     */
    public void renderLabel(MarkupOutput output, String preferenceName,
    		String preferenceNameDescriptorID) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	renderPreferenceBodyText(output, preferenceNameEnumName, getDescriptor(preferenceNameDescriptorID));
    }

    public void renderLabel2(MarkupOutput output, String preferenceName, String label) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	renderPreferenceBodyText(output, preferenceNameEnumName, label);
    }
    
    /**
     * The hidden "0" shares the checkbox's name, so the field is sent even when the box is
     * unchecked. The box is checked only when the stored value is exactly "1".
     */
    public void renderCheckBox(MarkupOutput output, String preferenceName) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	HTMLHelper.newInputCheck(preferenceNameEnumName,
    			"1",
    			"1".equals(getPreference(preferenceNameEnumName)),
    			newNamespaceEncoder())
    			.render(output);
    	HTMLHelper.newInputHidden(preferenceNameEnumName, "0", newNamespaceEncoder()).render(output);
    }
    
    /**
     * render ONClick Scripts
     * @param output
     * @param preferenceName
     * @param script
     */
    public void renderCheckBox(MarkupOutput output, String preferenceName, String script) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	InputTag tag = HTMLHelper.newInputCheck(preferenceNameEnumName, "1", "1".equals(getPreference(preferenceNameEnumName)), newNamespaceEncoder());
    	// The onclick script is attached only in DHTML mode; otherwise a plain checkbox is
    	// written.
    	if (isDhtml())   		
    	{
    		tag.setAttribute("onclick", script);
    	} 
    	tag.render(output);
    	HTMLHelper.newInputHidden(preferenceNameEnumName, "0", newNamespaceEncoder()).render(output);
    }
    
    /**
     * Output order is checkbox, non-breaking space, then label.
     */
    public void renderAsCheckBox(MarkupOutput output, String preferenceName, String descriptorID) {
    	renderCheckBox(output, preferenceName);
    	output.append("&nbsp;");
    	renderLabel(output, preferenceName, descriptorID);    	
    }
    
    public void renderRadio(MarkupOutput output, String preferenceName, 
    		String value) {
    	// value must not be null, because value.equals is called. The radio is checked when value
    	// equals the stored preference.
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	HTMLHelper.newInputRadio(preferenceNameEnumName, 
    			value, 
    			value.equals(getPreference(preferenceNameEnumName)),
    			newNamespaceEncoder())
    			. render(output);
    }
    
    
    public void renderAsRadio(MarkupOutput output, String preferenceName, 
    		String value, String preferenceNameDescriptorID) {
    	renderRadio(output, preferenceName, value);
    	output.append("&nbsp;");
        renderLabel(output, preferenceName,preferenceNameDescriptorID);  	
    }
    
    /**
     * Defaults to horizontal layout, with options separated by "&nbsp;".
     */
    public void renderAsRadio(MarkupOutput output, String preferenceName) {
    	renderAsRadio(output, preferenceName, ORIENTATION_HORIZONTAL);
    }
    
    public void renderAsRadio(MarkupOutput output, String preferenceName, String orientation) {
       	String preferenceNameEnumName = getEnumValue(preferenceName);
       	// Writes one radio and its description for each allowable value; with three values and
       	// "vertical" the output is radio, text, br, radio, text, br, radio, text.
       	List list = getAllowableValues(preferenceName);
       	for(int i=0; i< list.size(); i++){
       		PreferenceAllowableValue value = (PreferenceAllowableValue)list.get(i);
       		this.renderRadio(output, preferenceName, value.getValue());
       		renderPreferenceBodyText(output,preferenceNameEnumName, getDescriptor(value.getDescriptionID(), value.getDescription()));
       		// A separator is written only between options, never after the last one. Any
       		// orientation other than "vertical" gets "&nbsp;".
       		if (i != list.size() - 1) {
       			if(ORIENTATION_VERTICAL.equals(orientation)) {
       				output.append("<br />");
       			}else {
    				output.append("&nbsp;");
    			}
    		}
       	}     	
    }

    /**
     * The stored value is read as a comma-separated list of shortcut names, e.g. "A,B" checks only
     * the shortcuts named A and B. Each checkbox is named preferenceName plus the shortcut name,
     * and the name is not mapped through getEnumValue.
     */
    public void renderAsChecklist(MarkupOutput output, String preferenceName, String script) {
    	String preferenceValue;
    	String[] items = null;
    	
    	preferenceValue = getPreference(preferenceName);
    	if (StringUtils.isNotEmpty(preferenceValue)) {
			items = preferenceValue.split(",");
    	}
    	
    	ShortcutList shortcutList = getPreferencesBean().getAppContext().getPageManager().getSystemPickerList().getPicker(
				"gridSearchObjectTypesPicker");
    	
    	Tag containerSpan = getTagsFactory().newSpanTag();
    	containerSpan.setCssClass("mstr-prefs-grid-search-container");
    	
    	if (isDhtml())   		
    	{
    		containerSpan.setAttribute("onclick", script);
    	} 
    	boolean selected;
    	for (int i = 0; i < shortcutList.size(); i++) {
    		Shortcut shortcut = (Shortcut)shortcutList.get(i);
			String id = shortcut.getName();
			String objType = preferenceName + id;
			// When the stored value is empty, items stays null and every shortcut is checked.
			if (items == null || Arrays.asList(items).contains(id)) {
				selected = true;
			} else {
				selected = false;				
			}
    		Tag tag = getTagsFactory().newSpanTag();
    		tag.setCssClass("mstr-prefs-grid-search-item");
    		tag.addChild(HTMLHelper.newInputCheck(objType,
        			id,
        			selected,
        			newNamespaceEncoder()));
        	
        	// The label is written into the item span's own content, so it sits next to its
        	// checkbox.
        	renderLabel(tag.getContent(), objType, shortcut.getDescriptorID());
        	containerSpan.addChild(tag);
    	}
    	// The hidden field carries the raw, unsplit stored value.
    	containerSpan.addChild(HTMLHelper.newInputHidden("gridSearchObjectTypes", preferenceValue, newNamespaceEncoder()));
    	containerSpan.render(output);
    }
    
    /**
     * The text box is prefilled with the stored value; size and maxLength are passed through as
     * strings.
     */
    public void renderTextBox(MarkupOutput output, String preferenceName, String size, String maxLength) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);
    	HTMLHelper.newInputText(preferenceNameEnumName,
    			getPreference(preferenceNameEnumName),
    			size,
    			maxLength,
    			newNamespaceEncoder()).render(output);
    }


    public void renderAsTextBox(MarkupOutput output, String preferenceName, 
    		String size, String maxLength, String preferenceNameDescriptorID) {
    	renderLabel(output, preferenceName, 
    			preferenceNameDescriptorID);
    	output.append("&nbsp;&nbsp;");
    	renderTextBox(output, preferenceName, size, maxLength);
    }
    
    public void renderComboBox(MarkupOutput output, String preferenceName) {
    	renderComboBox(output, preferenceName, (Map<String, String>) null);
    }
    
    /**
     * Extra attributes are set on the select before the options are added; a null map adds none.
     */
    private void renderComboBox(MarkupOutput output, String preferenceName, Map<String, String> extraAttributes) {
    	String preferenceNameEnumName = getEnumValue(preferenceName);

    	SelectTag select = TagsFactory.getInstance().newSelectTag();
    	select.setId(preferenceNameEnumName);
    	
    	List list = getAllowableValues(preferenceName);
    	
    	if (extraAttributes != null) {
    		Tag theOption = null;
    		Iterator it = extraAttributes.entrySet().iterator();
    		
    		Map.Entry entry = null;	    		
    		while(it.hasNext()){
    			entry = (Map.Entry)it.next();
    			select.setAttribute((String)entry.getKey(), (String)entry.getValue());
        	}
    	}
    	
    	for(int i=0; i< list.size(); i++){
    		PreferenceAllowableValue value = (PreferenceAllowableValue)list.get(i);
    		Tag option = select.addOption();
    		option.addTextChild(getDescriptor(value.getDescriptionID(), value.getDescription()));
    		option.setAttribute("value", value.getValue());
    		// An option is selected only when its non-null value equals the stored preference, so
    		// null values are never selected.
    		if (value.getValue() != null && value.getValue().equals(getPreference(preferenceNameEnumName))) {
    			option.setAttribute("selected", "1");
    		}
    	}
    	select.render(output);
    }
    
    public void renderAsComboBox(MarkupOutput output, String preferenceName,
    		String preferenceNameDescriptorID) {
    	renderAsComboBox(output, preferenceName, preferenceNameDescriptorID, (Map<String, String>) null);
    }
    
    public void renderAsComboBox(MarkupOutput output, String preferenceName,
    		String preferenceNameDescriptorID, Map<String, String> extraAttributes){
    	renderLabel(output, preferenceName, preferenceNameDescriptorID);
    	output.append("&nbsp;");
    	renderComboBox(output, preferenceName, extraAttributes);
    	
    }
    
    /**
     * An empty descriptor ID switches to the literal label text.
     */
    public void renderAsComboBox(MarkupOutput output, String preferenceName,
    		String preferenceNameDescriptorID, String label) {
    	if(StringUtils.isEmpty(preferenceNameDescriptorID)){
    		renderLabel2(output, preferenceName, label);
    	}else{
    		renderLabel(output, preferenceName, preferenceNameDescriptorID);
    	}
    	output.append("&nbsp;");
    	renderComboBox(output, preferenceName);
    }
    
	/**
	 * Render combo box for default dashboard preference
	 * 
	 * @param output
	 * @param preferenceName
	 * @param labelText
	 */
	public void renderDefaultDashboard(MarkupOutput output,
			String preferenceName, String labelText) {
		String executionModePrefName = "viExecutionMode";

		// Builds the onchange call
		// toggleDependentSelectsStatus('viExecutionMode',[2],['allowFlashVIOverwrite']); labelText
		// is passed on as the descriptor ID.
		StringBuffer buff = new StringBuffer();
		buff.append("toggleDependentSelectsStatus(");
		buff.append("'");
		buff.append(executionModePrefName); // toggle flag for this pref name
		buff.append("'");
		buff.append(",");
		buff.append("["); // array of execution modes that require toggle
		buff.append("2");
		buff.append("]");
		buff.append(",");
		buff.append("["); // array of pref names that need to be toggled (grayed
							// out)
		buff.append("'");
		buff.append("allowFlashVIOverwrite");
		buff.append("'");
		buff.append("]");
		buff.append(");");

		// If execution mode is 2, disable the "allowFlashVIOverwrite" combo box
		HashMap<String, String> extraAttributes = new HashMap<String, String>();
		extraAttributes.put("onchange", buff.toString());

		renderAsComboBox(output, preferenceName, labelText, extraAttributes);
	}

    /**
     * Render combo box, disabled when the "viExecutionMode" preference is 2
     * @param output
     * @param preferenceName
     * @param labelText
     */
	public void renderAllowSaveFlash(MarkupOutput output, String preferenceName, String labelText) {
		String executionModePrefName = "viExecutionMode";
		String executionModePrefValue = getPreference(executionModePrefName);
		// The comparison ignores case, and a null stored value gives false, so the box stays
		// enabled.
		boolean disableCombbox = "2"
				.equalsIgnoreCase(executionModePrefValue);

		HashMap<String, String> extraAttributes = null;
		if (disableCombbox) {
			extraAttributes = new HashMap<String, String>();
			extraAttributes.put("disabled", "disabled");
		}
		renderAsComboBox(output, preferenceName, labelText, extraAttributes);
	}
    
    /**
     * render shortcut list as combo box options
     * @param output
     * @param preferenceName
     * @param shortcutListName
     */
    public void renderShortcutListAsComboBox(MarkupOutput output, String preferenceName, String shortcutListName) {
    	// Options come from the named picker list and are added only when _bean is set; otherwise
    	// an empty select is written.
    	String preferenceNameEnumName = getEnumValue(preferenceName);
        ShortcutList shortcutList=getPreferencesBean().getAppContext().getPageManager().getSystemPickerList().getPicker(shortcutListName);

        Tag theSelect = getTagsFactory().newSelectTag();
        theSelect.setId(preferenceNameEnumName); // for easy reference in JavaScript

        if(_bean!=null){
			Tag[] elements=HTMLHelper.generateComboOptions(_bean,getPreferencesBean().getAppContext(),shortcutList,(String)getPreference(preferenceNameEnumName));

			if(elements!=null){
				for(int i=0;i<elements.length;i++){
					theSelect.addChild(elements[i]);
				}
			}
        }
        
        theSelect.render(output);
    }
    
    /**
     * check if certain preference has the specified value
     * @param preference
     * @param value
     * @param level
     * @return
     */
    public boolean checkPreferenceValue(String preference, String value, String level) {
    	// When level is non-empty, the value at that parsed level is read; otherwise the effective
    	// value is read. value must not be null, and a null result gives false.
    	String result;
    	if (StringUtils.isNotEmpty(level)) {
    		result = getPreference(getEnumValue(preference), EnumPreferenceLevels.getApplicationInstance().parse(level));
    	}
    	else {
    		result = getPreference(getEnumValue(preference));
    	}
    	return value.equals(result);
    }
    
    
    
	@Override
	protected void transformBody(MarkupOutput output) {
		
	}

	@Override
	@Deprecated
	public void renderPreference(String preferenceName, MarkupOutput output) {
		
	}
    
    public void renderPreference(MarkupOutput output, String preferenceName) {
    	
    	
    }

	/**
	 * Allowable values are looked up by the enumerated name, not the name as given.
	 */
	protected List getAllowableValues(String preferenceName) {
		String preferenceNameEnumName = getEnumValue(preferenceName);
		return getPreferencesBean().getAppContext().getPreferences().getAllowableValues(preferenceNameEnumName);
	}
   	
	/**
	 * Falls back to the given name when HTTPHelper has no enumeration value for it.
	 */
	private String getEnumValue(String preferenceName) {
		String preferenceNameEnumName = HTTPHelper.getEnumerationValue(preferenceName);
		if (preferenceNameEnumName == null) {
			preferenceNameEnumName = preferenceName;
		}
		return preferenceNameEnumName;
	}

}
