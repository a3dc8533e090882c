/*
 * Supplies the data and markup that an expression prompt editor page needs: which answer sources
 * apply (a suggested-answer list, every object, one origin object or a search), which attribute
 * forms are available or chosen for display, and option lists for the prompt's administrative
 * properties. initializeTransform must run first, because it caches the prompt and its origin in
 * two fields that most other methods read. The boolean checks drive the list builders, so
 * getAllAttributeForms and getCustomForms return items only for an attribute qualification prompt
 * whose origin is a single object of a type other than 39. Each list holds ListItem entries whose
 * selected flag reflects the prompt's current setting or property.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GUIOperator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebAttributeForms;
import com.ralrerix.web.objects.WebExpressionPrompt;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Adds expression-prompt specifics to the shared prompt editor transform, including its own
 * display style list.
 */
public class ExpressionPromptEditorTransform extends AbstractPromptEditorTransform {

    /**
     * Passed as the source class in every log call made here.
     */
    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms.ExpressionPromptEditorTransform";
    
    /**
     * Set once in initializeTransform from the prompt editor's definition bean, then read by the
     * checks and list builders.
     */
    private WebExpressionPrompt webExpressionPrompt;
    
    /**
     * May be null, either because the prompt has no origin or because fetching it failed; several
     * checks treat null as "no origin".
     */
    private WebObjectInfo promptOrigin;
    
	@Override
	public void initializeTransform(Transformable fs) {
		// The superclass is initialized first, before the prompt is read through promptEditor.
		super.initializeTransform(fs);
	    // If either call throws, the exception is only logged. The prompt is assigned before its
	    // origin is fetched, so a failure in getOrigin leaves webExpressionPrompt set and
	    // promptOrigin unchanged.
	    try {
	        // Get prompt and origin objects
	        webExpressionPrompt = (WebExpressionPrompt)promptEditor.getPromptDefinitionBean().getWebPrompt();
	        promptOrigin = webExpressionPrompt.getOrigin(false);
	    }
	    catch (WebBeanException wbe) {
	        Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", wbe.getMessage(), 
	        		wbe);
	    } 
        catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", woe.getMessage(), 
            		woe);
        }
	}
	
    
    /*********** METHODS TRANSFORM CALLS **********/ 
    
    public boolean usePredefinedList() { 
    	// Any non-null suggested-answer folder counts, even an empty one.
    	return webExpressionPrompt.getSuggestedAnswers() != null; 
    }
    
    
    /**
     * Returns an empty list when there are no suggested answers. Otherwise it returns one item per
     * folder entry, in folder order, valued by buildObjOptionValue and labelled with the display
     * name.
     */
    public List getPredefinedList() 
    {
        List options = new ArrayList();
        if (usePredefinedList()) {
            WebFolder predefinedList = webExpressionPrompt.getSuggestedAnswers();
            for (int i = 0 ; i < predefinedList.size() ; i++) {
                WebObjectInfo obj = (WebObjectInfo)predefinedList.get(i);
                options.add(new ListItem(buildObjOptionValue(obj), "", obj.getDisplayName(), "", false)); 
            }
        }
        return options; 
    }

    
    /**
     * Offering every object needs three things at once: expression type 16, no suggested answers
     * and no origin.
     */
    public boolean useAllObjects() {
    	boolean all = false;
    	// if the prompt is not an expression prompt, all object is not an option
    	if (webExpressionPrompt.getExpressionType() == 16) {
    		// if there is a predefined list, then we dont provide any object options
    		if (!usePredefinedList()) {
    			// only offered when the prompt has no origin
    			all = promptOrigin == null;
    		}
    	}
    	return all; 
    }
    
    
    /**
     * Together with useSearchObject this splits the case of no suggested answers and a non-null
     * origin on whether the origin type is 39, so at most one of the two is true.
     */
    public boolean useOneObject() { 
    	return (!usePredefinedList() && promptOrigin != null && promptOrigin.getType() != 39); 
    }
    
    
    public boolean useSearchObject() { 
    	return (!usePredefinedList() && promptOrigin != null && promptOrigin.getType() == 39); 
    }
    
    
    /**
     * Produces attributes for the search name field: for an origin of type 39 it fills the field
     * with the origin's name and makes it read-only. Any other origin, or none, gives an empty
     * map.
     */
    public Map addSearchNameAttrs() 
    {
    	Map searchtype = new HashMap();
    	if (promptOrigin != null && promptOrigin.getType() == 39) { 
    		searchtype.put("value", promptOrigin.getDisplayName());
    		searchtype.put("READONLY", "1");
    	}
    	return searchtype;
    }
    
    
    /**
     * Renders a fixed six-option dropdown whose onchange calls updateDispStyle. Options share
     * DIVID values (the first two use 1, the last two use 4), so several choices can point to the
     * same group, and the fifth option starts selected.
     */
    public void renderStylesCombo(MarkupOutput out)
	{
		SelectTag sltg = getTagsFactory().newSelectTag();
		sltg.setId("dispStyle");
		sltg.setCssClass("promptDropDown");
		sltg.setAttribute("onchange", "ralrerix.bone('tabPromptQ').updateDispStyle(this);");
		
		Tag opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5311));
		opttg.setAttribute("DIVID", "1");
		
		opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5312));
		opttg.setAttribute("DIVID", "1");

		opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5291));
		opttg.setAttribute("DIVID", "2");
		
		opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5313));
		opttg.setAttribute("DIVID", "3");

		opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5314));
		opttg.setAttribute("selected", "1");
		opttg.setAttribute("DIVID", "4");

		opttg = sltg.addChild("option");
		opttg.addTextChild(getDescriptor(5268));
		opttg.setAttribute("DIVID", "4");
		
		sltg.render(out);
	}
    
    
    /************* SMART HELPERS ***************/

    public Map addObjectNameAsValue()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addObjectNameAsValue");
        }

		Map map = new HashMap();
		if (promptOrigin != null && promptOrigin.getType() != 39) {
			map.put("value", promptOrigin.getDisplayName());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addObjectNameAsValue", map);
        }
		
		return map;
    }
    
    
    /**
     * Unlike the name variant, this puts the origin's ID in for any non-null origin, whatever its
     * type.
     */
    public Map addObjectDSSIDAsValue()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "addObjectDSSIDAsValue");
        }

		Map map = new HashMap();
		if (promptOrigin != null) {
			map.put("value", promptOrigin.getID());
		}

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "addObjectDSSIDAsValue", map);
        }
		
		return map;
    }
    
    /**
     * The same prompt and origin gates as the form lists, plus a non-null custom forms folder.
     */
    public boolean hasCustomForms() 
	{
		return isAttributeQualificationPrompt() && useOneObject() && webExpressionPrompt.getCustomDisplayedForms() != null;
	}
    
    
    /**
     * Lists the origin attribute's forms that are still available to pick, leaving out forms
     * already in the custom displayed set. Each item's fourth value is the form type as a string.
     */
    public List getAllAttributeForms() 
	{
        List options = new ArrayList();
        if (isAttributeQualificationPrompt() && useOneObject()) {
            try {
		        WebAttribute attr = (WebAttribute)webExpressionPrompt.getOrigin();
		    	// Populate xml to get forms information
		    	if (!attr.isPopulated() || attr.getForms() == null) {
	                // ORs bit 1 into the current flags so that existing flags are kept, and
	                // populates only when the attribute is unpopulated or has no forms.
	                attr.setFlags(attr.getFlags() | 1);
		    		attr.populate();
		    	}
		    	WebAttributeForms forms = attr.getForms();
	            WebFolder customForms = null;
	            // The custom set is used only when displayed forms is -1, the custom choice in the
	            // display pulldown. For any other setting every base form is listed.
	            if (isAttributeQualificationPrompt() && useOneObject() && webExpressionPrompt.getDisplayedForms() == -1) {
	                customForms = webExpressionPrompt.getCustomDisplayedForms();
	            }
				for (int i = 0 ; i < forms.size() ; i++) {
					WebAttributeForm form = (WebAttributeForm)forms.get(i);
					// Forms without a base attribute form are skipped entirely.
					if (form.hasBaseAttributeForm()) {
                        if (customForms == null || !customForms.contains(form)) {
						    options.add(new ListItem(buildObjOptionValue(form), "", form.getUseName(), String.valueOf(form.getType()), false));
                        }
					}
				}
			} catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getAllAttributeForms", woe.getMessage());
			}
		}
		return options;
	}
    
    
    /**
     * Lists the custom displayed forms in folder order. It applies only when displayed forms is
     * -1, and returns an empty list in every other case.
     */
    public List getCustomForms() 
	{
		List options = new ArrayList();
        if (isAttributeQualificationPrompt() && useOneObject() && (webExpressionPrompt.getDisplayedForms() == -1)) {
	        WebFolder customForms = webExpressionPrompt.getCustomDisplayedForms();
	        for (int i = 0 ; i < customForms.size() ; i++) {
		        WebAttributeForm form = (WebAttributeForm)customForms.get(i);
		        // An empty use name falls back to the display name, so each item still gets a
		        // label.
		        String name = (StringUtils.isEmpty(form.getUseName()) ? form.getDisplayName() : form.getUseName());
                options.add(new ListItem(buildObjOptionValue(form), "", name, String.valueOf(form.getType()), false));
			}
			return options;
		}
		
		return options;
	}
    
    
    /**
     * Renders the displayed-forms choice with values 0, 1, 2 and -1. The option whose value equals
     * the prompt's getDisplayedForms is marked selected, and -1 is the value that enables the
     * custom form lists above.
     */
    public void renderDisplayAttributeFormsPulldown(MarkupOutput markupOutput) 
    {
        SelectTag selectTag = getTagsFactory().newSelectTag();
        selectTag.setAttribute("onchange", "ralrerix.bone('tabPromptQId').updateAttributeFormsList(this);");
        selectTag.setAttribute("size", "1");
        selectTag.setAttribute("cmdid", "setAttFormsDisplay");
        selectTag.setAttribute("id", "exp_disp_att_form");
        
        Tag attformtg = selectTag.addOption();
        attformtg.addTextChild(getDescriptor(5248));
        attformtg.setAttribute("value", String.valueOf(0));
        if (webExpressionPrompt.getDisplayedForms() == 0)
        	attformtg.setAttribute("selected", "1");

        attformtg = selectTag.addOption();
        attformtg.addTextChild(getDescriptor(5249));
        attformtg.setAttribute("value", String.valueOf(1));
        if (webExpressionPrompt.getDisplayedForms() == 1)
        	attformtg.setAttribute("selected", "1");

        attformtg = selectTag.addOption();
        attformtg.addTextChild(getDescriptor(5250));
        attformtg.setAttribute("value", String.valueOf(2));
        if (webExpressionPrompt.getDisplayedForms() == 2)
        	attformtg.setAttribute("selected", "1");

        attformtg = selectTag.addOption();
        attformtg.addTextChild(getDescriptor(5251));
        attformtg.setAttribute("value", String.valueOf(-1));
        if (webExpressionPrompt.getDisplayedForms() == -1)
        	attformtg.setAttribute("selected", "1");
        
        selectTag.render(markupOutput);
    }

    	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	// PROPERTIES ADM COMBOS
	//
	///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Gets the list of expression types allowed, with the one set in the prompt
	 * properties selected.
	 * 
	 * @return list of expression types
     */
    public List getExpTypeAllowedList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getExpTypeAllowedList");
        }

        // The default values
        ArrayList expTypeList = null;
        String propVal = "";
        
        try {
            // Build list
            expTypeList = new ArrayList(3);
            // Items are held in the order "3", "2", "1", so the selection below maps property "1"
            // to index 2 and "2" to index 1.
            expTypeList.add(new ListItem("3", null, getDescriptor(5279), null, false));
            expTypeList.add(new ListItem("2", null, getDescriptor(5280), null, false));
            expTypeList.add(new ListItem("1", null, getDescriptor(5281), null, false));
        
        	// Get property from prompt
            propVal = getPropertyValue("ExpressionPromptProperties", "ExpressionTypesAllowed");

        }
        catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getExpTypeAllowedList", woe.getMessage());
        }

        // Any other value falls to the first item, "3". This includes the empty string that
        // remains when reading the property fails.
        if (propVal.equals("1")) {
        	((ListItem) expTypeList.get(2)).selected = true;
        } else if (propVal.equals("2")) {
            ((ListItem) expTypeList.get(1)).selected = true;
        } else {
            ((ListItem) expTypeList.get(0)).selected = true;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getExpTypeAllowedList", expTypeList);
        }
        
        return expTypeList;
		
	}

	
	/**
	 * Gets the list of default expression types used when creating new elements,
	 * with the one set in the prompt properties selected.
	 * 
	 * @return list of expression types
     */
    public List getDefaultExpTypeList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultExpTypeList");
        }
        
        // The default values
        ArrayList expTypeList = null;
        String propVal = "";

        try {
            // Build list
        	expTypeList = new ArrayList(3);
            // Two choices, "2" then "1". Property "1" selects index 1, and anything else,
            // including an empty value after a failure, selects "2".
            expTypeList.add(new ListItem("2", null, getDescriptor(5280), null, false));
            expTypeList.add(new ListItem("1", null, getDescriptor(5281), null, false));

            // Get property from prompt
            propVal = getPropertyValue("ExpressionPromptProperties", "DefaultExpressionType");

        }
        catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultExpTypeList", woe.getMessage());
        }

        if (propVal.equals("1")) {
        	((ListItem) expTypeList.get(1)).selected = true;
        } else {
        	((ListItem) expTypeList.get(0)).selected = true;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultExpTypeList", expTypeList);
        }
        
        return expTypeList;
		
	}

	
	/**
	 * Gets the default root operator used when creating new expressions.
     */
    public List getDefaultRootOpList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultRootOpList");
        }
        
        // The default values
        ArrayList rootOpList = null;
        String propVal = "";

        try {
	        // Build list
	        rootOpList = new ArrayList(3);
	        // Property "20" selects the second item. Any other value, including an empty one after
	        // a failure, selects "19".
	        rootOpList.add(new ListItem("19", null, getDescriptor(5282), null, false));
	        rootOpList.add(new ListItem("20", null, getDescriptor(5283), null, false));
        
	        // Get property from prompt
	        propVal = getPropertyValue("ExpressionPromptProperties", "DefaultRootOperator");

        }
        catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultRootOpList", woe.getMessage());
        }

        if (propVal.equals("20")) {
        	((ListItem) rootOpList.get(1)).selected = true;
        } else {
        	((ListItem) rootOpList.get(0)).selected = true;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getDefaultRootOpList", rootOpList);
        }
        
        return rootOpList;
    
	}
    
    /**
	 * Gets the default operator used when creating new condition expressions.
     */
    public List getDefaultConditionOpList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getDefaultConditionOpList");
        }
        
        // The default values
        WebProperty prop = null;
        ArrayList conditionOpList = null;
        int conditionOperator = 0;
        int functionType = 1;
        boolean isAscending = true;
        String propVal = null;
        String defaultType = null;
        try {
	        // Get property from prompt
	        prop = getProperty("ExpressionPromptProperties", "DefaultOperator");
            defaultType = getPropertyValue("ExpressionPromptProperties", "DefaultExpressionType");
        	// The stored value is parsed only when the property overrides the default. It is a
        	// comma list of operator, function type and an ascending flag: "5,2,0" gives operator
        	// 5, type 2 and descending, while "5,1" keeps the ascending default of true.
        	if (!prop.getUseDefault()) {
        		// property set overriding server setting, parse value
        		propVal = prop.getValue();
        		if (StringUtils.isNotEmpty(propVal)) {
        			StringTokenizer toks = new StringTokenizer(propVal, ",");
        			if (toks.hasMoreTokens()) {
        				conditionOperator = Integer.parseInt(toks.nextToken());
        			}
        			if (toks.hasMoreElements()) {
        				functionType = Integer.parseInt(toks.nextToken());
        			}
        			if (toks.hasMoreTokens()) {
        				// Any third token except "0" means ascending, which matches the "-1"
        				// written for ascending operators below.
        				isAscending = !toks.nextToken().equals("0");
        			}
        		}
        	}
        }
        catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getDefaultConditionOpList", woe.getMessage());
        }

        // Get operator lists from the prompt editor
		GUIOperator[] dssFunctions = promptEditor.getExpressionPromptOperators();
		GUIOperator[] dssFunctions2 = promptEditor.getAttributeQualificationInListOperators();
		
		Object selectedOperatorId = null;
		conditionOpList = new ArrayList(dssFunctions.length + dssFunctions2.length);
		// default operator entry, selected when the property uses its default
		if (prop != null) {
			// Valued -1 and selected exactly when the property uses its default, so a default
			// setting leaves no operator selected further down.
			conditionOpList.add(new ListItem(String.valueOf(-1),
					null, getDescriptor(0x3bf), null, prop.getUseDefault()));
		}
		for(int i = 0; i < dssFunctions.length; i++)
		{
			GUIOperator dssFunction = dssFunctions[i];
			String index = null;
			// Function type 1 operators carry no direction, so their key has two parts. Others add
			// -1 for ascending or 0 for descending, matching the parsed property format.
			if (dssFunction.getFunctionType() == 1)
                index = "" + dssFunction.getDSSFunction() + "," + dssFunction.getFunctionType();
            else
                index = "" + dssFunction.getDSSFunction() + "," + dssFunction.getFunctionType()
                        + "," + (dssFunction.isAscending() ? "-1" : "0");
			ListItem li = new ListItem(index,
					null,
					dssFunction.getDisplayName(), "q", false);
			conditionOpList.add(li);
			// A stored operator is marked here only when the default expression type is "2". It
			// must match operator and type, and also direction unless the type is 1.
			if ("2".equals(defaultType) && prop != null && !prop.getUseDefault() && propVal != null &&
					 dssFunction.getDSSFunction() == conditionOperator &&
					 dssFunction.getFunctionType() == functionType &&
					 ((functionType == 1) || (dssFunction.isAscending() == isAscending))) {
				// this is the operator selected this time
				li.selected = true;
			}
		}
		
		// For expression types 10 and 11 the list stops after the expression operators, so only
		// "q" items are returned.
		if (webExpressionPrompt.getExpressionType() == 10 ||
				webExpressionPrompt.getExpressionType() == 11) {
			// in-list operators are not offered for these expression types
			return conditionOpList;
		}
		
		for(int i = 0; i < dssFunctions2.length; i++)
		{
			GUIOperator dssFunction = dssFunctions2[i];
			String index = null;
			if (dssFunction.getFunctionType() == 1)
                index = "" + dssFunction.getDSSFunction() + "," + dssFunction.getFunctionType();
            else
                index = "" + dssFunction.getDSSFunction() + "," + dssFunction.getFunctionType()
                        + "," + (dssFunction.isAscending() ? "-1" : "0");
			ListItem li = new ListItem(index,
					null,
					dssFunction.getDisplayName(), "s", false);
			conditionOpList.add(li);
			// The in-list group mirrors the check above but needs default expression type "1", so
			// a stored operator can be selected in only one group.
			if ("1".equals(defaultType) && prop != null && !prop.getUseDefault() && propVal != null &&
					 dssFunction.getDSSFunction() == conditionOperator &&
					 dssFunction.getFunctionType() == functionType &&
					 ((functionType == 1) || (dssFunction.isAscending() == isAscending))) {
				// this is the operator selected this time
				li.selected = true;
			}
		}
        
        return conditionOpList;
	}

    
    @Override
    protected List getDisplayStyleList(ArrayList styles, String defaultStyle) {
    	WebObjectInfo oInfo = null;
        if(isHierarchyPrompt()) {
        	styles.add(new ListItem("Cart", null, getDescriptor(5269), null, false));
        	styles.add(new ListItem("Tree", null, getDescriptor(5268), null, false));
            if (defaultStyle != null) {
            	if ("Cart".equals(defaultStyle)) {
            		((ListItem) styles.get(0)).selected = true;
            	} else if ("Tree".equals(defaultStyle)) {
            		((ListItem) styles.get(1)).selected = true;
            	} else {
            		((ListItem) styles.get(1)).selected = true;
            	}
            } else {
            	((ListItem) styles.get(1)).selected = true;
            }
        } else {
            int objectType = -1;
            try {
            	oInfo = ((WebExpressionPrompt)prompt).getOrigin();
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getDisplayStyleList", woe.getMessage(), woe);
            }
            if ( oInfo != null ) {
                objectType = oInfo.getType();
            } else {
                // A missing origin, including one that failed to load, is handled like type 39,
                // which allows Tree to be selected.
                objectType = 39;
            }
	        styles.add(new ListItem("Text box", null, getDescriptor(5289), null, false));
	        styles.add(new ListItem("Option button", null, getDescriptor(5290), null, false));
	        styles.add(new ListItem("Pull down", null, getDescriptor(5291), null, false));
	        styles.add(new ListItem("List", null, getDescriptor(5292), null, false));
	        styles.add(new ListItem("Cart", null, getDescriptor(5269), null, false));
	        styles.add(new ListItem("Tree", null, getDescriptor(5268), null, false));
            // Tree is honoured only for origin type 39: a default of "Tree" with an origin of type
            // 12 falls through to the last branch and selects Cart at index 4. Unknown names and a
            // null default also select Cart.
            if (defaultStyle != null) {
            	if ("Text box".equals(defaultStyle)) {
            		((ListItem) styles.get(0)).selected = true;
            	} else if ("Option button".equals(defaultStyle)) {
            		((ListItem) styles.get(1)).selected = true;
            	} else if ("Pull down".equals(defaultStyle)) {
            		((ListItem) styles.get(2)).selected = true;
            	} else if ("List".equals(defaultStyle)) {
            		((ListItem) styles.get(3)).selected = true;
            	} else if ("Cart".equals(defaultStyle)) {
            		((ListItem) styles.get(4)).selected = true;
            	} else if ("Tree".equals(defaultStyle) && objectType == 39) {
            		((ListItem) styles.get(5)).selected = true;
            	} else {
            		((ListItem) styles.get(4)).selected = true;
            	}
            } else {
            	((ListItem) styles.get(4)).selected = true;
            }
            
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "getDisplayStyleList", styles);
            }

        }
    return styles;
    }
}
