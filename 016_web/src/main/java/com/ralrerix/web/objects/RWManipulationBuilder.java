package com.ralrerix.web.objects;

import com.google.gson.JsonObject;
import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

public class RWManipulationBuilder extends AbstractManipulationBuilder implements
		EnumDSSXMLRWManipulationMethod {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWManipulationBuilder";
	private static final String PARAM_CATEGORY = "c";
	private static final String PARAM_FORMAT = "f";
	private static final String PARAM_DECIMAL_PLACES = "ndp";
	private static final String PARAM_THOUSAND_SEPARATOR = "nth";
	private static final String PARAM_CURRENCY_SYMBOL = "ncs";
	private static final String PARAM_CURRENCY_POSITION = "ncp";
	private static final String PARAM_NEGATIVE_NUMBERS = "nnn";
	private static final String PARAM_USE_LOCALE_DEFAULT = "uld";
	private static final int PARAM_CATEGORY_FIXED = 0;
	private static final int PARAM_CATEGORY_CURRENCY = 1;
	private static final int PARAM_CATEGORY_PERCENTAGE = 4;
	private static final int PARAM_CATEGORY_SCIENTIFIC = 6;
	private static final String PROPERTY_CATEGORY = "Category";
	private static final String PROPERTY_DECIMALPLACES = "DecimalPlaces";
	private static final String PROPERTY_THOUSANDSEPARATOR = "ThousandSeparator";
	private static final String PROPERTY_CURRENCYSYMBOL = "CurrencySymbol";
	private static final String PROPERTY_CURRENCYPOSITION = "CurrencyPosition";
	private static final String PROPERTY_FORMAT = "Format";
	private static final String PROPERTY_NEGATIVENUMBERS = "NegativeNumbers";
	private static final String PROPERTY_USELOCALEDEFAULT = "UseLocaleDefault";
	private TemplateManipulationBuilder templateBuilder = new TemplateManipulationBuilder();
	private static final BasicHTMLEncoder basicEncoder = new BasicHTMLEncoder();
	private static final int UNSET_STATUS = 1;
	private static final int UNSET_COUNT = 1;
	private static final String EMPTY_EXPRESSION = "<exp ></exp>";
	private static final int TXN_CFG_TYPE_SQL = 1;
	private static final int TXN_CFG_TYPE_PYTHON = 2;
	private RWInstance rwInstance = null;

	public RWManipulationBuilder() {
		
	}
	
	/**
	 * The instance may be null; the no-argument constructor leaves it unset until setRwInstance is
	 * called.
	 */
	public RWManipulationBuilder(RWInstance rwInst) {
		setRwInstance(rwInst);
	}

	public RWInstance getRwInstance() {
		return this.rwInstance;
	}
	
	public void setRwInstance(RWInstance rwInst) {
		this.rwInstance = rwInst;
	}

	/**
	 * Writes two deltas in a fixed order. The first places the node under the "cbKey" parent and
	 * the second places the "fgKey" node under that same node, so the parent node must be created
	 * before its child refers to it.
	 */
	public void addUndoSectionHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
		delta.startDelta(4);
		delta.addValueTag("rw_tree_type", 4);
		
		delta.addValueTag("rw_node_key_parent", getJSONOptString(actionInfo, "cbKey"));
		delta.addValueTag("rw_node_key", getJSONOptString(actionInfo, "nodeKey"));
		delta.addValueTag("rw_node_type", 1);
		delta.addValueTag("rw_node_sub_type", 13);
		delta.endDelta();
	   
	    delta.startDelta(4);
	    delta.addValueTag("rw_tree_type", 4);
	    delta.addValueTag("rw_node_key_parent", getJSONOptString(actionInfo, "nodeKey"));
	    delta.addValueTag("rw_node_key", getJSONOptString(actionInfo, "fgKey"));
	    delta.addValueTag("rw_node_type", 4);
	    delta.endDelta();
	}
	
	public void addDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(1);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "did"));
        delta.addValueTag("rw_data_set_type", getJSONOptInt(actionInfo, "t"));
        delta.addValueTag("rw_group_by_element_source", getJSONOptInt(actionInfo, "g"));
        // The inner-join tag is always "1"; the request cannot change it.
        delta.addValueTag("rw_inner_join", "1");
        delta.endDelta();
    }
	
    public void removeDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(2);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "did"));
        // Dataset type 3 is fixed for removal; the type sent by the client is not read here.
        delta.addValueTag("rw_data_set_type", 3);
        // Cleanup flag 1 is sent unless the client sets "skipCleanup"; a missing key counts as
        // false, so cleanup is the default.
        if(!getJSONOptBoolean(actionInfo, "skipCleanup")) {
        	delta.addValueTag("flags", 1);
        }
        delta.endDelta();
    }
    
    public void removeBaseUnitFromDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(142);
        String dsId = getJSONOptString(actionInfo, "dsid");
        if (StringUtils.isNotEmpty(dsId)) {
        	delta.addValueTag("rw_data_set_id", dsId);
        }
        int dsIndex = getJSONOptInt(actionInfo, "dsidx");
        // The index is written only when it is positive; a missing key, which reads as 0, or a
        // negative value adds no index tag.
        if (dsIndex > 0) { 
            delta.addValueTag("rw_data_set_index", dsIndex);
        }
        delta.addChild("report_manipulations");
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 4);
        delta.addValueTag("unit_id", getJSONOptString(actionInfo, "unitId"));
        delta.addValueTag("unit_type", getJSONOptInt(actionInfo, "unitType"));
        // The first close ends report_manipulation and the second ends report_manipulations. The
        // accept flags go between the two closes, so they sit inside the manipulations list and
        // not inside the single manipulation.
        delta.closeElement();
        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);
    	delta.closeElement(); // close report_manipulations
        delta.endDelta();
    }
    
	public void addUnitToDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(142);
        String dsId = getJSONOptString(actionInfo, "dsid");
        if (StringUtils.isNotEmpty(dsId)) {
        	delta.addValueTag("rw_data_set_id", dsId);
        }
        int dsIndex = getJSONOptInt(actionInfo, "dsidx");
        if (dsIndex > 0) { 
            delta.addValueTag("rw_data_set_index", dsIndex);
        }
        delta.addChild("report_manipulations");
        int unitType = getJSONOptInt(actionInfo, "unitType");
        // Unit type 4 is added with manipulation method 2 and no axis; every other unit type uses
        // method 1 and gets axis -1. Both cases send position -1 and a null display name.
        boolean bSubTotal = (unitType == 4) ? true : false;
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", bSubTotal ? 2 : 1);
        delta.addValueTag("unit_id", getJSONOptString(actionInfo, "unitId"));
        delta.addValueTag("unit_type", unitType);
        if (!bSubTotal) {
        	delta.addValueTag("axis_name", -1);
        }
        delta.addValueTag("unit_position", -1);
        delta.addValueTag("unit_display_name", null);
        delta.closeElement();
        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);
    	delta.closeElement(); // close report_manipulations
        delta.endDelta();
    }
	
	/**
	 * Shared by the add-form and remove-form handlers, which differ only in defMethod. The dataset
	 * id and the index are each written only when given, the index only when it is positive, so
	 * either one or both can name the dataset.
	 */
	public void modifyAttrForm(RWDelta delta, JsonObject actionInfo, int defMethod) throws Exception {
        delta.startDelta(142);
        String dsId = getJSONOptString(actionInfo, "dsid");
        if (StringUtils.isNotEmpty(dsId)) {
        	delta.addValueTag("rw_data_set_id", dsId);
        }
        int dsIndex = getJSONOptInt(actionInfo, "dsidx");
        if (dsIndex > 0) { 
            delta.addValueTag("rw_data_set_index", dsIndex);
        }
        delta.addChild("report_manipulations");
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", defMethod);
        delta.addValueTag("attribute_id", getJSONOptString(actionInfo, "unitId"));
        delta.addValueTag("form_id", getJSONOptString(actionInfo, "attFormId"));
        // Only the add-form method (47) sends a target index; removing a form (49) needs just the
        // attribute and form ids.
        if (defMethod == 47) {
        	delta.addValueTag("index", getJSONOptInt(actionInfo, "unitPos"));
        }
        delta.closeElement();
        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);
    	delta.closeElement(); // close report_manipulations
        delta.endDelta();
	}
	
    public void addAttrFormToDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	modifyAttrForm(delta, actionInfo, 47);
    }
    
    public void removeAttrFormFromDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	modifyAttrForm(delta, actionInfo, 49);
    }

    public void convertDatasetToManagedHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(207);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "dsID"));
        delta.endDelta();
    }

    public void refreshReportHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(191);
        // Refresh uses the same fixed dataset type 3 as removal, and the id is read from "dsID",
        // not from "did".
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "dsID"));
        delta.endDelta();
    }

    public void setDatasetFilterHandler(RWDelta delta, JsonObject filterJson, WebObjectsFactory factory) throws Exception {
    	String expStr = null;
    	// A filter sent in JSON form is rejected before anything is written to the delta, so the
    	// delta is left untouched.
    	if (getJSONOptBoolean(filterJson, "useJson")) {
    		throw new UnsupportedOperationException("JSON format is not supported yet.");
    	} else {
    		expStr = getJSONOptString(filterJson, "expr");
    		WebObjectSource objectSource = factory.getObjectSource();
    		WebFilter webfilter = (WebFilter)objectSource.getNewObject(1, 256);
    		WebExpressionParser webExpParser = new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expStr, webfilter);
    		webExpParser.parse();
    		// The filter is parsed before the delta is started, so a parse error throws while the
    		// delta is still empty.
    		String filterXML = "<f>" + webfilter.getXML() + "</f>";
    		delta.startDelta(142);
            String dsId = getJSONOptString(filterJson, "dsid");
            // Unlike the unit handlers, the index is used here only as a fallback when no dataset
            // id is given, and then only if it is positive.
            if (StringUtils.isNotEmpty(dsId)) {
            	delta.addValueTag("rw_data_set_id", dsId);
            } else {
                int dsIndex = getJSONOptInt(filterJson, "dsidx");
                if (dsIndex > 0) {
                    delta.addValueTag("rw_data_set_index", dsIndex);
                }
            }
            delta.addChild("report_manipulations");
            delta.addChild("report_manipulation");
            delta.addValueTag("report_manipulation_method", 39);
            delta.addRawXML(filterXML);
            delta.closeElement();
            delta.addValueTag("accept_partial_result", 1);
            delta.addValueTag("accept_sql_manipulation", 1);
        	delta.closeElement(); // close report_manipulations
            delta.endDelta();
    	}
    }
    
    public void updateTemplateHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Template changes are handed to the shared TemplateManipulationBuilder that this instance
    	// creates once, so every template action from this builder goes through the same helper.
    	templateBuilder.handleActions(delta, actionInfo, factory);
    }
    
    public void saveViewFilterHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	buildSaveViewFilterDeltaXML(delta, actionInfo, factory);
    }
    
    /**
     * The delta is left unchanged on purpose; the action only asks for the server's current JSON.
     */
    public void retrieveServerJsonHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// nothing to add to the delta
    }
    
    public void applyDEChangesHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Data-engine changes are passed to deHandler, which is created with a reference to this
    	// builder.
    	deHandler.applyChanges(delta, actionInfo, factory);
    }
    
    public void setDocZoomHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// The zoom factor is written twice: once through the layout format delta for
    	// "currLayoutKey", and again as document properties together with the zoom type.
    	WebFormat fmt = newFormat(factory, 1, 1);
    	 fmt.setValue("RWDocumentProperties", "ZoomFactor", getJSONOptString(actionInfo, "zoomFactor"));
    	 addFormatDelta(delta, getJSONOptString(actionInfo, "currLayoutKey"), 1, fmt, 1, true);
    	// set ZoomFactor and ZoomType document properties
    	delta.startDelta(20);
    	delta.addChild("properties_xml");
    	delta.addChild("prs");
    	delta.addAttribute("n", "RWDocumentProperties");
    	delta.addChild("pr");
    	delta.addAttribute("n", "ZoomFactor");
    	delta.addAttribute("v", getJSONOptString(actionInfo, "zoomFactor"));
    	delta.closeElement(); // property
    	delta.addChild("pr");
    	delta.addAttribute("n", "ZoomType");
    	// The zoom type is read as an int, so a missing key writes 0.
    	delta.addAttribute("v", getJSONOptInt(actionInfo, "zoomType"));
    	delta.closeElement(); // property
    	delta.closeElement(); // property_set
    	delta.closeElement(); // properties_xml
    	delta.addChild("client_auto");
    	delta.endDelta();
    }
    
    public void setDocumentPropertiesHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// The whole "props" object is passed to addPropertiesTag as one unit, so all the
    	// properties go into a single delta.
    	JsonObject allProps = getJSONOptObject(actionInfo, "props");
    	delta.startDelta(20);
    	addPropertiesTag(delta, allProps);
    	delta.endDelta();
    }    
    
    public void graphSelectorHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(75);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", getJSONOptString(actionInfo, "nodeKey"));
        delta.addValueTag("slice_id", getJSONOptInt(actionInfo, "sliceID"));
        delta.addValueTag("x_coordinate", getJSONOptInt(actionInfo, "x"));
        delta.addValueTag("y_coordinate", getJSONOptInt(actionInfo, "y"));
        // The resolution comes from the factory, not from the request, so the server turns the x
        // and y coordinates into a slice selection using the resolution of this session.
        delta.addValueTag("dots_per_inch", getDpi(factory));
        int height = getJSONOptInt(actionInfo, "h");
        int width = getJSONOptInt(actionInfo, "w");
        // Height and width are sent only as a pair and only when both are positive; if either is
        // missing or zero, neither tag is added.
        if (height > 0 && width > 0) {
        	delta.addValueTag("height", height);
            delta.addValueTag("width", width);
        }
        delta.endDelta();
    }
    
    public void setAttributeSelectorExpressionHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	String keyContext = getJSONOptString(actionInfo, "keyContext");
    	// parse the expression into a filter
    	String expStr = getJSONOptString(actionInfo, "expr");
  		WebObjectSource objectSource = factory.getObjectSource();
  		 WebFilter webfilter = (WebFilter) objectSource.getNewObject(1, 256);
  		WebExpressionParser parser = new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expStr, webfilter);
  		parser.parse();
  		String exp = webfilter.getXML();
  		      
        // The expression delta comes first; the optional unset delta depends on it.
        startDelta(delta, 111, keyContext, 99);
        delta.addValueTag("rw_control_type", getJSONOptInt(actionInfo, "ctlType"));
        delta.addRawXML(exp);
        delta.endDelta();
     
        // The reset is a separate delta that follows the expression update, so the new expression
        // is already in place when the element status is set back to unset.
        if (getJSONOptBoolean(actionInfo, "unset")) {
        	startDelta(delta, 111, keyContext, 82);
            delta.addValueTag("element_status", 1);
        	delta.endDelta();
        }
    }
    
    public void setSelectorExpressionHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	String keyContext = getJSONOptString(actionInfo, "keyContext");
    	String objId = getJSONOptString(actionInfo, "objId");
    	int obyType = getJSONOptInt(actionInfo, "objType");
    	int expFunc = getJSONOptInt(actionInfo, "expFunction");
    	int expFuncType = getJSONOptInt(actionInfo, "expFunctionType");
    	String constants = getJSONOptString(actionInfo, "expConstants");
    	String dataType = getJSONOptString(actionInfo, "dataType");
    	String fid = getJSONOptString(actionInfo, "fid");
    	
    	boolean isExcluded = false;
    	// A selector counts as excluding only for expression function 158 with "include" false or
    	// absent; any other function is never treated as excluded, whatever "include" says.
    	if (expFunc == 158 && !getJSONOptBoolean(actionInfo, "include")) {
    		isExcluded = true;
    	}
    		
    	WebExpression exp = RWConditionSelectorHelper.getControlExpression(factory, objId, obyType, keyContext, expFunc, expFuncType, constants, dataType, fid, isExcluded);
        
    	startDelta(delta, 111, keyContext, 99);
        delta.addValueTag("rw_control_type", 
        		getJSONOptInt(actionInfo, "ctlType"));
        delta.addRawXML(exp.getXML(true));
        delta.endDelta();
        
        WebFormat fmt = newFormat(factory, 111, 1);
        // "Include" is always written; when the flag is absent it is written as false.
        fmt.setValue("FormattingSelector", "Include", getJSONOptBoolean(actionInfo, "include"));
        // The metric condition type is written only when the client reports that the qualification
        // changed, so an unrelated edit leaves the stored value as it is.
        if (getJSONOptBoolean(actionInfo, "changeQual")) {
        	fmt.setValue("FormattingSelector", "MetricConditionType", getJSONOptInt(actionInfo, "qt"));
        }
        addFormatDelta(delta, keyContext, 111, fmt, 1);
        
        // The reset runs only after the expression delta and the format delta, so the selector's
        // elements are unset against its final expression and include setting.
        if (getJSONOptBoolean(actionInfo, "unset")) {
        	startDelta(delta, 111, keyContext, 82);
            delta.addValueTag("element_status", 1);
        	delta.endDelta();
        }
    }
    
    public void setPropertyHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
 
    	String key = getJSONOptString(actionInfo, "nodeKey");
        int pri = getJSONOptInt(actionInfo, "pri");
        String prs = getJSONOptString(actionInfo, "prs");
        String value = getJSONOptString(actionInfo, "v");

        // The tree type and format type are added as raw XML and the property set is written under
        // rwfmt with a single property, so each call changes exactly one property.
        startDelta(delta, 111, key, 7);
        delta.addRawXML("<rw_tree_type>1</rw_tree_type>");
        delta.addRawXML("<rw_format_type>1</rw_format_type>");
        delta.addChild("rwfmt");
        delta.addChild("prs");
        delta.addAttribute("n", prs);
        delta.addChild("pr");
        delta.addAttribute("pri", pri);
        delta.addAttribute("v", value);
        delta.closeElement(); // property
        delta.closeElement(); // property_set
        delta.closeElement(); // rwfmt
        delta.endDelta();
    }
    
    /**
     * The keep expression is built from the request before any delta is started, and then passed
     * to the delta builder together with the key context and the auto-sync flag.
     */
    public void keepOnlyHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	String keyContext = getJSONOptString(actionInfo, "keyContext");
    	boolean autoSync = getJSONOptBoolean(actionInfo, "autoSync");
    	// generate keep expression
    	String keepUnqualifiedOrSelectorExpression = buildKeepOnlyExpression(factory, actionInfo);
    	buildKeepOnlyDeltaXML(delta, actionInfo, keyContext, keepUnqualifiedOrSelectorExpression, autoSync);
    }
    
    public void localAddValueTag(RWDelta delta, String tagName, String value) throws Exception {
    	// Both null and empty values are skipped, so an optional field the client leaves out never
    	// becomes an empty tag in the delta.
    	if (value != null && !value.isEmpty()) {
    		delta.addValueTag(tagName, value);
    	}
    }
    
    public void operateTRFLineHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Every optional field defaults to the empty string, so localAddValueTag leaves out its
    	// tag when the client does not send it; only the manipulation method has a non-empty
    	// default, so that tag is always written.
    	String tks = getJSONOptString(actionInfo, "tks", "");
    	String rw_tree_type = "1";
    	int DssXmlTypeRWControl = 99;
    	String rm = getJSONOptString(actionInfo, "rm", "141");
    	
    	String metricId = getJSONOptString(actionInfo, "metricId", "");
    	String dropzoneId = getJSONOptString(actionInfo, "dropzoneId", "");
    	String subAxis = getJSONOptString(actionInfo, "subAxis", "");
    	String lineType = getJSONOptString(actionInfo, "lineType", "");
    	String lineLevel = getJSONOptString(actionInfo, "lineLevel", "");
    	String sea = getJSONOptString(actionInfo, "seasonality", "");
    	String includeBreakby = getJSONOptString(actionInfo, "includeBreakby", "");
    	String line_label = getJSONOptString(actionInfo, "lineLabel", "");
    	String line_constant = getJSONOptString(actionInfo, "lineConstant", "");
    	String line_index = getJSONOptString(actionInfo, "lineIndex", "");
    	String fmt = getJSONOptString(actionInfo, "format", "");
    	String enabled = getJSONOptString(actionInfo, "enabled", "");
    	String min = getJSONOptString(actionInfo, "min", "");
    	String max = getJSONOptString(actionInfo, "max", "");
    	String line_name = getJSONOptString(actionInfo, "refLnName", "");
    	
    	startDelta(delta, DssXmlTypeRWControl, tks, 19);
    	localAddValueTag(delta, "rw_tree_type", rw_tree_type);
    	
    	// Only report_manipulation is closed before endDelta, and every field tag between here and
    	// there is nested inside it.
    	delta.addChild("report_manipulation");
        localAddValueTag(delta, "report_manipulation_method", rm);
        
        localAddValueTag(delta, "line_metric", metricId);
        localAddValueTag(delta, "dropzone", dropzoneId);
        localAddValueTag(delta, "ax", subAxis);
        localAddValueTag(delta, "line_type", lineType);
        localAddValueTag(delta, "line_level", lineLevel);
        localAddValueTag(delta, "sea", sea);
        localAddValueTag(delta, "include_breakby", includeBreakby);
        localAddValueTag(delta, "line_label", line_label);
        localAddValueTag(delta, "line_constant", line_constant);
        localAddValueTag(delta, "line_index", line_index);
        localAddValueTag(delta, "fmt", fmt);
        localAddValueTag(delta, "enabled", enabled);
        localAddValueTag(delta, "min", min);
        localAddValueTag(delta, "max", max);
        localAddValueTag(delta, "line_name", line_name);
        delta.closeElement();
        delta.endDelta();
        
        delta.getXml();
    }
    
    public void saveDossierTransactionHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	String ownerNodeKey = getJSONOptString(actionInfo, "nodeKey");
    	
    	// A missing "txnCfgType" defaults to the SQL configuration, and any value other than the
    	// Python type also falls through to the SQL branch, so every request produces exactly one
    	// transaction definition.
    	switch (getJSONOptInt(actionInfo, "txnCfgType", TXN_CFG_TYPE_SQL)) {
    	case TXN_CFG_TYPE_PYTHON:
    		addPythonTransaction(delta, actionInfo, ownerNodeKey);    		
    		break;
    	case TXN_CFG_TYPE_SQL:
    	default:
    		addSQLTransaction(delta, actionInfo, ownerNodeKey, factory);    		
    		break;
    	}
		// The key is read with getAsJsonArray, so the input configurations are added only when
		// "inputConfigs" is present and holds a JSON array; the SQL or Python transaction delta is
		// always written before it, and the after-submission delta comes last.
		if (actionInfo.getAsJsonArray("inputConfigs") != null) {
			addInputConfigurations(delta, actionInfo, ownerNodeKey);			
		}
		JsonObject afterSubmission = getJSONOptObject(actionInfo, "afterSubmission");
		if (afterSubmission != null) {
    		addAfterSubmission(delta,  afterSubmission);
		}
    }


	private MojoDEActionHandlers deHandler = new MojoDEActionHandlers(this);
	/**
	 * These separators are the ASCII unit-separator and record-separator control characters, so
	 * they cannot clash with printable text in keys.
	 */
	private static final String GROUP_SEPARATOR = "\u001f";
	private static final String KEY_CONTEXT_SEPARATOR = "\u001e";	// key_context delimiter

}
