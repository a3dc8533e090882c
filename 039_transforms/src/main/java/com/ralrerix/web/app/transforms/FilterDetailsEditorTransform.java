/*
 * Reads a stored filter-details format string for either a document bean or a report bean and
 * parses its key=value pairs into a map. Each public option getter then reports a setting from
 * that map. Most getters turn the stored value into the position of the matching item in a listbox
 * defined by a named block model; a few return the raw text. initializeTransform must run before
 * any getter, because it fills the format string, the unit id and the map through readProperty.
 * Read failures are ignored there, so the getters fall back to null or to index "0".
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterDetailsEditorTransform extends FloatingEditorBlockTransform {

	/**
	 * Passed as the source class name to every logger entering, exiting and logp call in this
	 * transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterDetailsEditorTransform";
	
	/**
	 * Names of the property set and of the key inside it that hold the format string; a document
	 * unit is read with the same pair through its format's getValue.
	 */
	private static final String PROPERTY_SET_FORMAT_PROPERTIES = "FilterDetailsFormatProperties";
	private static final String PROPERTY_FILTER_DETAILS_FORMAT = "FilterDetailsFormat";
	
	/**
	 * Block model names given to BlockFactory.newBlock; each model's properties are keyed by the
	 * same option codes used in the format string.
	 */
	private static final String BLOCK_NAME_GENERAL_TAB = "FilterDetailsGeneralTabModel";
	private static final String BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB = "FilterDetailsContentsTabModel";
	private static final String BLOCK_NAME_FILTER_DETAILS_OTHER_TAB =  "FilterDetailsOtherTabModel";
	private static final String BLOCK_NAME_TEMPLATE_DETAILS_TAB =  "FilterDetailsTemplateTabModel";
	
	/**
	 * Each code is used twice: as the key looked up in the parsed format map, and as the property
	 * name looked up in the block model.
	 */
	private static final String INCLUDE_REPORT_DESCRIPTION = "RDRD";
	private static final String INCLUDE_PROMPT_DETAILS = "RDPD";
	private static final String INCLUDE_FILTER_DETAILS = "RDFD";
	private static final String INCLUDE_TEMPLATE_DETAILS = "RDTD";
	private static final String INCLUDE_PROMPT_TITLES = "PDTI";
	private static final String REPLACEMENT_PROMPT_STRING = "PDUA";
	private static final String SHOW_ATTRIB_NAME_FOR_AE_PROMPTS = "sanep";
	private static final String INCLUDE_UNUSED_PROMPTS_IN_DISPLAY = "IUPD";
	private static final String MD_DELIMETER = "daon";
	
	private static final String INCLUDE_REPORT_FILTER = "FDRF";
	private static final String REPORT_FILTER_NAME = "FDFN";
	private static final String INCLUDE_REPORT_FILTER_DESC = "FDFD";
	private static final String INCLUDE_VIEW_FILTER = "FDVF";
	private static final String INCLUDE_METRIC_QUAL_IN_VIEW_FILTER = "IMQVF";
	private static final String INCLUDE_REPORT_LIMITS = "FDRL";
	private static final String INCLUDE_USER_FILTER = "FDUF";
	private static final String INCLUDE_SECURITY_FILTER = "RDSF";
	private static final String INCLUDE_SUBEXPRESSION_NAME = "FDLS";
	private static final String SHOW_EMPTY_EXPRESSIONS = "FDSE";
	private static final String SUBEXPRESSION_ORDER = "FDOR";
	private static final String CARRIAGE_RETURN_AFTER_SUBEXPRESSION_NAME = "FDCR";
	private static final String CARRIAGE_RETURN_BETWEEN_SUBEXPRESSIONS = "FDSP";
	private static final String EXPAND_SHORTCUT_FILTERS = "escf";	
	private static final String USE_ALIASES_IN_FILTER_DETAILS = "FDOA";
	
	private static final String SHOW_ATTRIB_NAME_IN_LIST_CONDITIONS = "san";
	private static final String SEPARATOR_AFTER_ATTRIB_NAME = "SAAN";
	private static final String CARRIAGE_RETURN_AFTER_ATTRIB_NAME = "caan";
	private static final String SEPARATOR_BETWEEN_LAST_TWO = "SBLT";
	private static final String CUSTOM_SEPARATOR = "CDLT";
	private static final String CARRIAGE_RETURN_BETWEEN_ELEMENTS = "cbe";
	private static final String TRIM_ELEMENTS = "te";
	private static final String USE_SYMBOLS_FOR_OPERATORS = "unso";
	private static final String ATTRIB_FORM_NAME_IN_AQ_CONDITIONS = "iafn";
	private static final String DYNAMIC_DATES = "DTDD";
	private static final String PARENTHESES_AROUND_CONDITIONS = "pacs";
	private static final String CARRIAGE_RETURN_BETWEEN_CONDITIONS = "cbc";
	private static final String SPACING = "EXCS";
	private static final String LOGICAL_OPERATOR_BETWEEN_CONDITIONS = "lobc";
	
	private static final String UNITS_FROM_VIEW_OR_BASE = "TDVT";
	private static final String INCLUDE_BASE_TEMPLATE_NAME = "TDTN";
	private static final String INCLUDE_TEMPLATE_DESC = "TDTD";
	private static final String INCLUDE_NON_METRIC_TEMPLATE_UNITS = "TDNM";
	private static final String INCLUDE_METRICS = "TDTM";
	
	private static final String INCLUDE_DIMENSIONALITY = "MDDN";
	private static final String INCLUDE_TRANSFORMATION = "MDTF";
	private static final String INCLUDE_FORMULA = "MDFM";
	private static final String INCLUDE_CONDITIONALITY = "MDCD";
	private static final String INCLUDE_CONDITIONAL_METRICS_ONLY = "MDCM";
	
	/**
	 * When a key is missing from the map, "-1" is the dssid searched for in the listbox items; "0"
	 * is the index returned when no item matches or the lookup fails.
	 */
	private static final String PROPERTY_VALUE_INHERIT = "-1";
	private static final String PROPERTY_VALUE_INHERIT_INDEX = "0";
	
	/**
	 * Request key whose value, when present, is treated as the unit id to look up in the document
	 * definition.
	 */
	private static final String OBJECT_ID = "objId";
	
	/**
	 * Created lazily on the first parsed pair, so it stays null when the format string is missing,
	 * empty or has no matching pairs.
	 */
	private Hashtable<String, String> propertiesMap;
	/**
	 * Raw format string as read, before parsing; null when nothing was found.
	 */
	private String property;
	
	private String textFieldId;	

	/**
	 * Matches one letters-only key, an equals sign, then either a run of digits or a double-quoted
	 * text containing no double quote, with surrounding whitespace. For `FDRF=1 CDLT=", "` it
	 * finds `FDRF=1` and `CDLT=", "`.
	 */
	private static final Pattern regex = Pattern.compile("\\s*\\b[A-Za-z]+\\b\\s*=\\s*([0-9]+|\"[^\"]*\")\\s*");
	
	/**
	 * Entry logging happens only at FINE. The parent's initialization runs before the read, which
	 * uses the bean held by the parent.
	 */
	public void initializeTransform(Transformable transformable) {
		if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "initializeTransform", transformable);
        }

		super.initializeTransform(transformable);
		
		// Both exception types are swallowed, so a failed read leaves the fields at whatever was
		// set before the failure.
		try {
			readProperty(PROPERTY_SET_FORMAT_PROPERTIES, PROPERTY_FILTER_DETAILS_FORMAT);
		} catch (WebObjectsException e) {
		} catch (WebBeanException e) {
		}
	}
	
	/**
	 * For a document bean without an objId request value, the format comes from the document-level
	 * property set. With an objId, the unit found by that id supplies the string directly from its
	 * format. For a report bean, property set 1 of the report instance is used.
	 */
	private void readProperty(String propSetName, String propKey) throws WebBeanException, WebObjectsException{
		
		WebPropertySet propSet = null;
		RWInstance inst = null;
		RWUnitDef unit = null;
		
		// Any other bean type leaves propSet and property untouched, so nothing is parsed.
		if (_bean instanceof RWBean) {
			RWBean docBean = (RWBean) _bean;
			inst = docBean.getRWInstance();
			
			textFieldId = getRequestKeyValue(OBJECT_ID);
			
			if(textFieldId == null){
				propSet = inst.getDocumentProperties().getItemByName(propSetName);
			}
			else{
				unit = docBean.getRWInstance().getDefinition().findUnit(textFieldId);
				
				// If no unit has that id, property stays unset and the map stays empty.
				if(unit != null){
					property = unit.getFormat().getValue(propSetName, propKey);
				}
			}
        } else if (_bean instanceof ReportBean) {
            ReportBean reportBean = (ReportBean) _bean;
            propSet = reportBean.getReportInstance().getPropertySet(1, propSetName);
        }

		// On the unit path propSet is still null, so this step only applies to document-level or
		// report property sets.
		if(propSet != null && propSet.hasItemByName(propKey)){
			property = propSet.getItemByName(propKey).getValue();
		}
		
		// parse the "key=value" pairs of the format string
		if(property != null && !property.equals("")){
		    // Example: `FDRF=1 SAAN=": "` gives key FDRF with value "1", then key SAAN, whose
		    // quoted value is unquoted by processPropertyValue to `: `.
		    Matcher matcher = regex.matcher( property );
	        String name, key, value = "";
	        int quoted = 0;
	        
	        while ( matcher.find() ) {
	            name = matcher.group();
	            // Keys are letters only, so the first '=' always separates key from value.
	            quoted = name.indexOf('=');
	            key = name.substring( 0, quoted ).trim();
	            value = name.substring( quoted + 1 ).trim();
	            // The parse serves only as a test: digit values stay exactly as matched. A run of
	            // digits too large for an int, such as 99999999999, throws and goes through
	            // processPropertyValue, which leaves it unchanged since it has no quotes or
	            // backslashes.
	            try {
	                Integer.parseInt( value );
	            }
	            catch ( NumberFormatException nfe ) {
	                value = processPropertyValue(value); //recognize the value as escaped string
	            }
	            // The pattern requires at least one letter before '=', so every match has a
	            // non-empty key.
	            if (key != null && key.length()>0) {
	                if ( propertiesMap == null ) {
	                    propertiesMap = new Hashtable<String, String>();
	                }
	                // A key that appears twice keeps the later value, because put replaces the
	                // earlier one.
	                propertiesMap.put( key, value );
	                
	            }
	        } 
		}
	}
	
    /**
     * Removes one leading and one trailing double quote, each checked separately, then turns every
     * doubled backslash into one and every backslash-quote into a quote. Example: `""` loses its
     * first quote, leaving `"`, then its last, leaving an empty string.
     */
    private String processPropertyValue ( String value ) {
        if ( value.charAt( 0 ) == '"' )
            value = value.substring( 1 ); // trim quotes if present
        if ( value.charAt( value.length() - 1 ) == '"' )
            value = value.substring( 0, value.length() - 1 ); // trim quotes if present
        if ( value.indexOf( "\\\\" ) > -1 )
            value = value.replace( "\\\\", "\\" ); // unescape all escaped backslashes \\ -> \ 
        if ( value.indexOf( "\\\"" ) > -1 )
            value = value.replace( "\\\"", "\"" ); // unescape all escaped quotes \" -> " 
        return value;
    }
	
	/**
	 * Returns fixed text, with entry and exit logged only at FINER.
	 */
	public String getDescription() {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME, "getDescription");
        }
        final String description = "This is the Transform that renders the Report Details editor.";

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "getDescription", description);
        }
        
        return description;
    }
	
	/**
	 * Returns the raw stored value for the key, or null when the map was never created or lacks
	 * the key.
	 */
	private String getStringProperty(String model, String key){
		String value = null;
		
		if(propertiesMap != null){
			if(propertiesMap.containsKey(key)){
				value = propertiesMap.get(key);
			}
		}
		
		return value;
	}
	
	 /**
	  * Builds the named block model, reads the key's property and, if that property is a Block,
	  * walks its "items" list comparing each item's dssid with the stored value. The position of
	  * the first match is returned as a string. Example: if the stored value is "1" and the items
	  * carry dssids "-1", "0" and "1", the result is "2". An absent key searches for "-1".
	  */
	 private String getListModelStringProperty(String model, String key){
	    	String indexToSet = PROPERTY_VALUE_INHERIT_INDEX;
	    	
	    	String dssid = getStringProperty(model, key);
	    	if(dssid == null){		
	    		dssid = PROPERTY_VALUE_INHERIT;
	    	}
	    	
	    	try{
	    		BlockFactory blockFactory = BlockFactory.getInstance();
	    		Block block = null;
	    		
	    		// A fresh block is built on every call, so each getter call constructs its own
	    		// model.
	    		block = blockFactory.newBlock(model);
	    		
	    		BlockProperty bProp = block.getProperty(key);
	    		if(bProp != null && bProp.getType().equals("Block")){
	    			Block listboxBlock = (Block)bProp.getValue();
	    			BlockProperty itemsProp = listboxBlock.getProperty("items");
	    			
	    			if(itemsProp != null){
	    				BlockList items = (BlockList) itemsProp.getValue();
	    				
	    				// find the index of the list item whose dssid matches the stored value
	    				for(int i = 0; i < items.size(); i++){
	    					Block itemBlock = (Block)items.get(i);
	    					BlockProperty itemKey = itemBlock.getProperty("dssid");
	    										
	    					if(((String)itemKey.getValue()).equals(dssid)){
	    						indexToSet = Integer.toString(i);
	    						break;
	    					}
	    				}
	    			}
	    		}
	    	} catch(Exception e){
	    		Log.logger.logp(Level.WARNING, CLASS_NAME, "getListModelStringProperty", e.getMessage());
	    	}
	    	
	    	return indexToSet;
	    }
	
	/**
	 * Raw format string, useful for passing the unparsed setting on unchanged.
	 */
	public String getProperty(){
		return property;
	}
	
	/**
	 * Null on the document-level path and for report beans, because only the document path reads
	 * objId.
	 */
	public String getObjectId(){
		return textFieldId;
	}
	
	/**
	 * This getter and the others that follow use the general tab model and return a listbox index
	 * string, not the stored value.
	 */
	public String includeReportDescription(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_REPORT_DESCRIPTION);
	}
	
	public String includePromptDetails(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_PROMPT_DETAILS);
	}
	
	public String includeFilterDetails(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_FILTER_DETAILS);
	}
	
	public String includeTemplateDetails(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_TEMPLATE_DETAILS);
	}
	
	public String includePromptTitles(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_PROMPT_TITLES);
	}
	
	public String replacementPromptString(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, REPLACEMENT_PROMPT_STRING);
	}
	
	public String showAttribNameForAEPrompts(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, SHOW_ATTRIB_NAME_FOR_AE_PROMPTS);
	}
	
	public String includeUnusedPrompts(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, INCLUDE_UNUSED_PROMPTS_IN_DISPLAY);
	}
	
	public String mdDelimeter(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, MD_DELIMETER);
	}
	
	/**
	 * Getters from here through expandShortcutFilters resolve their codes against the contents tab
	 * model.
	 */
	public String includeReportFilter(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_REPORT_FILTER);
	}
	
	public String reportFilterName(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, REPORT_FILTER_NAME);
	}
	
	public String includeReportFilterDesc(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_REPORT_FILTER_DESC);
	}
	
	public String includeViewFilter(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_VIEW_FILTER);
	}
	
	public String includeMetricQualInViewFilter(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_METRIC_QUAL_IN_VIEW_FILTER);
	}
	
	public String includeReportLimits(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_REPORT_LIMITS);
	}
	
	public String includeUserFilter(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_USER_FILTER);
	}
	
	public String includeSecurityFilter(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_SECURITY_FILTER);
	}
	
	public String includeSubExpressionName(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, INCLUDE_SUBEXPRESSION_NAME);
	}
	
	public String showEmptyExpressions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, SHOW_EMPTY_EXPRESSIONS);
	}
	
	public String subExpressionOrder(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, SUBEXPRESSION_ORDER);
	}
	
	public String carriageReturnAfterSubExpressionName(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, CARRIAGE_RETURN_AFTER_SUBEXPRESSION_NAME);
	}
	
	public String carriageReturnBetweenSubExpressions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, CARRIAGE_RETURN_BETWEEN_SUBEXPRESSIONS);
	}
	
	public String expandShortcutFilters(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_CONTENT_TAB, EXPAND_SHORTCUT_FILTERS);
	}
	
	
	/**
	 * Resolved against the general tab model, not the contents tab used by the getters just above.
	 */
	public String useAliasesInFilterDetails(){
		return getListModelStringProperty(BLOCK_NAME_GENERAL_TAB, USE_ALIASES_IN_FILTER_DETAILS);
	}
	
	/**
	 * Getters from here through logicalOperatorBetweenConditions resolve against the other tab
	 * model, apart from the two separators.
	 */
	public String showAttribNameInListConditions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, SHOW_ATTRIB_NAME_IN_LIST_CONDITIONS);
	}
	
	/**
	 * Returns the raw separator text, or null when unset, since a free-text separator has no
	 * listbox index.
	 */
	public String separatorAfterAttribName(){
		return getStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, SEPARATOR_AFTER_ATTRIB_NAME);
	}
	
	public String carriageReturnAfterAttribName(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, CARRIAGE_RETURN_AFTER_ATTRIB_NAME);
	}
	
	public String separatorBetweenLastTwo(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, SEPARATOR_BETWEEN_LAST_TWO);
	}
	
	/**
	 * Raw text like separatorAfterAttribName; null when the format string has no CDLT pair.
	 */
	public String customSeparator(){
		return getStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, CUSTOM_SEPARATOR);
	}
	
	public String carriageReturnBetweenElements(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, CARRIAGE_RETURN_BETWEEN_ELEMENTS);
	}
	
	public String trimElements(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, TRIM_ELEMENTS);
	}
	
	public String useSymbolsForOperators(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, USE_SYMBOLS_FOR_OPERATORS);
	}
	
	public String attribFormNameInAQConditions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, ATTRIB_FORM_NAME_IN_AQ_CONDITIONS);
	}
	
	public String dynamicDates(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, DYNAMIC_DATES);
	}
	
	public String parenthesesAroundConditions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, PARENTHESES_AROUND_CONDITIONS);
	}
	
	public String carriageReturnBetweenConditions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, CARRIAGE_RETURN_BETWEEN_CONDITIONS);
	}
	
	public String spacing(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, SPACING);
	}

	public String logicalOperatorBetweenConditions(){
		return getListModelStringProperty(BLOCK_NAME_FILTER_DETAILS_OTHER_TAB, LOGICAL_OPERATOR_BETWEEN_CONDITIONS);
	}
	
	/**
	 * Getters from here to the end of the option list resolve their codes against the template tab
	 * model.
	 */
	public String unitsFromViewOrBase(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, UNITS_FROM_VIEW_OR_BASE);
	}
	
	public String includeBaseTemplateName(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_BASE_TEMPLATE_NAME);
	}
	
	public String includeTemplateDesc(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_TEMPLATE_DESC);
	}
	
	public String includeNonMetricTemplateUnits(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_NON_METRIC_TEMPLATE_UNITS);
	}
	
	public String includeMetrics(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_METRICS);
	}
	
	public String includeDimensionality(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_DIMENSIONALITY);
	}
	
	public String includeTransformation(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_TRANSFORMATION);
	}
	
	public String includeFormula(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_FORMULA);
	}
	
	public String includeConditionality(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_CONDITIONALITY);
	}

	public String includeConditionalMetricsOnly(){
		return getListModelStringProperty(BLOCK_NAME_TEMPLATE_DETAILS_TAB, INCLUDE_CONDITIONAL_METRICS_ONLY);
	}
	
	/**
	 * Decides by the bean's runtime class through supports(Class).
	 */
	public boolean canTransform(Transformable bean)  {
        return supports(bean.getClass());
    }
    
    /**
     * Accepts RWBean, ReportBean and any subclass of either, matching the two branches
     * readProperty handles.
     */
    public boolean supports(Class beanClass) { 
    	return (RWBean.class.isAssignableFrom(beanClass) || ReportBean.class.isAssignableFrom(beanClass));
    }
    
    public boolean supports(Transformable bean) { 
    	return supports(bean.getClass());
    }
    
    /**
     * True exactly when readProperty took the document path, which is the only path that can set
     * the object id.
     */
    public boolean isRWD(){
    	return _bean instanceof RWBean;
    }
}
