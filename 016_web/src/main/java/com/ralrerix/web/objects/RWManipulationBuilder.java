package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SerializerParameters;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import com.ralrerix.webapi.MSTRWebAPIException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class builds RWManipulation delta XML for RW Object model.
 *
 * Builds deltas to manipulate an RWInstance.
 *
 * Handlers that turn JSON requests into report-wide manipulation deltas (fields, controls, control
 * targets, datasets and metrics).
 *
 * Builds RWDelta manipulation snippets from client JSON actions; each public handler opens one or
 * more deltas with startDelta and must close every addChild with closeElement before endDelta, or
 * the snippet nests wrongly.
 *
 * This class is to process JSON format of all RWD manipulations in designer including report manipulation
 * and formatting changes
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements
		EnumDSSXMLRWManipulationMethod {
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWManipulationBuilder";
	/**
	 * Short request keys for number formatting. The same letters are read as literals in
	 * addNumberFormaterToDelta, for example "ndp" for decimal places and "ncs" for the currency
	 * symbol.
	 */
	private static final String PARAM_CATEGORY = "c";
	private static final String PARAM_FORMAT = "f";
	private static final String PARAM_DECIMAL_PLACES = "ndp";
	private static final String PARAM_THOUSAND_SEPARATOR = "nth";
	private static final String PARAM_CURRENCY_SYMBOL = "ncs";
	private static final String PARAM_CURRENCY_POSITION = "ncp";
	private static final String PARAM_NEGATIVE_NUMBERS = "nnn";
	private static final String PARAM_USE_LOCALE_DEFAULT = "uld";
	/**
	 * Number category codes. addNumberFormaterToDelta switches on the same values: 0 adds
	 * decimals, thousands and negatives; 1 adds currency symbol and position; 4 adds decimals and
	 * negatives; 6 adds decimals alone.
	 */
	private static final int PARAM_CATEGORY_FIXED = 0;
	private static final int PARAM_CATEGORY_CURRENCY = 1;
	private static final int PARAM_CATEGORY_PERCENTAGE = 4;
	private static final int PARAM_CATEGORY_SCIENTIFIC = 6;
	/**
	 * Property names inside the FormattingNumber property set. addNumberFormaterToDelta passes
	 * these same strings as literals to addPropertyToDelta.
	 */
	private static final String PROPERTY_CATEGORY = "Category";
	private static final String PROPERTY_DECIMALPLACES = "DecimalPlaces";
	private static final String PROPERTY_THOUSANDSEPARATOR = "ThousandSeparator";
	private static final String PROPERTY_CURRENCYSYMBOL = "CurrencySymbol";
	private static final String PROPERTY_CURRENCYPOSITION = "CurrencyPosition";
	private static final String PROPERTY_FORMAT = "Format";
	private static final String PROPERTY_NEGATIVENUMBERS = "NegativeNumbers";
	private static final String PROPERTY_USELOCALEDEFAULT = "UseLocaleDefault";
	/**
	 * Per-builder delegate for template actions. updateTemplateHandler passes the delta, the
	 * action and the factory to it unchanged.
	 */
	private TemplateManipulationBuilder templateBuilder = new TemplateManipulationBuilder();
	/**
	 * One decoder shared by all builders. It undoes HTML entity encoding of format values in
	 * getFormatObjFromJson and of element ids in setSelectorElementsHandler.
	 */
	private static final BasicHTMLEncoder basicEncoder = new BasicHTMLEncoder();
	private static final int UNSET_STATUS = 1;
	private static final int UNSET_COUNT = 1;
	/**
	 * The text of an empty simplified expression. addSQLTransaction compares each sub-expression
	 * with the same literal and, on a match, writes a placeholder instead of parsing it.
	 */
	private static final String EMPTY_EXPRESSION = "<exp ></exp>";
	/**
	 * Values of the txnCfgType request field. saveDossierTransactionHandler treats a missing
	 * value, and any value other than 2, as SQL.
	 */
	private static final int TXN_CFG_TYPE_SQL = 1;
	private static final int TXN_CFG_TYPE_PYTHON = 2;
	/**
	 * Document instance that some handlers read or change directly, instead of or besides writing
	 * XML. It stays null after the no-argument constructor. Handlers that test it then skip their
	 * instance work, but createDatasetHandler, toggleDatasetServeModeHandler, setSelectorToUnset
	 * and datasetSaveAsHandler call through it without a test, so they need it set.
	 */
	private RWInstance rwInstance = null;

	/**
	 * Leaves rwInstance null, so callers must supply an instance through setRwInstance before
	 * dispatching any handler that depends on one.
	 */
	public RWManipulationBuilder() {
		
	}
	
	/**
	 * Same as the no-argument constructor followed by setRwInstance.
	 */
	public RWManipulationBuilder(RWInstance rwInst) {
		setRwInstance(rwInst);
	}

	public RWInstance getRwInstance() {
		return this.rwInstance;
	}
	
	/**
	 * Every later handler call on this builder uses the instance set here, so replacing it
	 * redirects all of them.
	 */
	public void setRwInstance(RWInstance rwInst) {
		this.rwInstance = rwInst;
	}

	/**
	 * Writes two deltas of type 4 on tree type 4, the same delta type the createNode branches
	 * elsewhere in this class use. The first puts node nodeKey under cbKey, with node type 1 and
	 * sub type 13. The second puts fgKey under nodeKey, with node type 4. The second must come
	 * after the first because it names the first one's node as its parent.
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
	
	/**
	 * One delta of type 1 for the dataset in "did". "t" supplies the dataset type and "g" the
	 * group-by element source, and rw_inner_join is always the fixed string "1".
	 */
	public void addDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(1);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "did"));
        delta.addValueTag("rw_data_set_type", getJSONOptInt(actionInfo, "t"));
        delta.addValueTag("rw_group_by_element_source", getJSONOptInt(actionInfo, "g"));
        delta.addValueTag("rw_inner_join", "1");
        delta.endDelta();
    }
	
    /**
     * Delta type 2 for dataset "did", with the dataset type fixed at 3. The flags tag with value 1
     * is left out only when skipCleanup reads as true.
     */
    public void removeDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(2);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "did"));
        delta.addValueTag("rw_data_set_type", 3);
        if(!getJSONOptBoolean(actionInfo, "skipCleanup")) {
        	delta.addValueTag("flags", 1);
        }
        delta.endDelta();
    }
    
    /**
     * Wraps one report manipulation, method 4 on unit unitId of type unitType, in a type-142
     * dataset delta. The dataset tag comes from dsid when it is non-empty and from dsidx when it
     * is above zero. Both tags can appear together, and an index of 0 is never sent.
     */
    public void removeBaseUnitFromDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(142);
        String dsId = getJSONOptString(actionInfo, "dsid");
        if (StringUtils.isNotEmpty(dsId)) {
        	delta.addValueTag("rw_data_set_id", dsId);
        }
        int dsIndex = getJSONOptInt(actionInfo, "dsidx");
        if (dsIndex > 0) { 
            delta.addValueTag("rw_data_set_index", dsIndex);
        }
        // report_manipulations encloses report_manipulation. The first closeElement below ends
        // only the inner element, so the accept_partial_result and accept_sql_manipulation flags
        // land in the outer block, next to the manipulation.
        delta.addChild("report_manipulations");
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 4);
        delta.addValueTag("unit_id", getJSONOptString(actionInfo, "unitId"));
        delta.addValueTag("unit_type", getJSONOptInt(actionInfo, "unitType"));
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
        // Unit type 4 switches to method 2 and drops axis_name. Every other unit type uses method
        // 1 with axis_name -1. In both cases unit_position is -1 and unit_display_name is given a
        // null value.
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
	 * Shared body for adding and removing an attribute form through a type-142 dataset delta, with
	 * defMethod as report_manipulation_method. The dataset follows the same dsid/dsidx rule as
	 * addUnitToDatasetHandler. The attribute comes from unitId and the form from attFormId.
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
        // Only method 47 carries a position, with unitPos written as the index tag. Method 49
        // removes the form without one.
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
    	// Passes method 47, the one value for which modifyAttrForm writes the unitPos index.
    	modifyAttrForm(delta, actionInfo, 47);
    }
    
    public void removeAttrFormFromDatasetHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Passes method 49, so only the attribute and form ids are written, without an index.
    	modifyAttrForm(delta, actionInfo, 49);
    }

    /**
     * Delta type 207 needs only the dataset id. This handler reads the key "dsID", not the "dsid"
     * used by most dataset handlers.
     */
    public void convertDatasetToManagedHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(207);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "dsID"));
        delta.endDelta();
    }

    /**
     * Delta type 191 with the dataset type fixed at 3. Like convertDatasetToManagedHandler, it
     * reads the id from "dsID".
     */
    public void refreshReportHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        delta.startDelta(191);
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("rw_data_set_id", getJSONOptString(actionInfo, "dsID"));
        delta.endDelta();
    }

    public void setDatasetFilterHandler(RWDelta delta, JsonObject filterJson, WebObjectsFactory factory) throws Exception {
    	// Sets a dataset filter from simplified expression text. If useJson is true,
    	// UnsupportedOperationException is thrown before anything is parsed or written. Otherwise
    	// expr is parsed into a new, blank filter, and the filter's XML goes into a method-39
    	// manipulation of a type-142 delta.
    	String expStr = null;
    	if (getJSONOptBoolean(filterJson, "useJson")) {
    		throw new UnsupportedOperationException("JSON format is not supported yet.");
    	} else {
    		expStr = getJSONOptString(filterJson, "expr");
    		WebObjectSource objectSource = factory.getObjectSource();
    		// getNewObject(1, 256) is the same call every expression parse in this class uses to
    		// get a blank WebFilter to receive the parsed result.
    		WebFilter webfilter = (WebFilter)objectSource.getNewObject(1, 256);
    		WebExpressionParser webExpParser = new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expStr, webfilter);
    		webExpParser.parse();
    		// The filter XML is wrapped in an f element here and added as raw text. The wrapper is
    		// therefore not an open element on the delta and needs no closeElement.
    		String filterXML = "<f>" + webfilter.getXML() + "</f>";
    		delta.startDelta(142);
            String dsId = getJSONOptString(filterJson, "dsid");
            // Unlike the unit handlers above, dsidx is read only when dsid is empty, so at most
            // one dataset tag is written.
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
    	// The TemplateManipulationBuilder in templateBuilder builds template manipulations
    	// entirely on its own.
    	templateBuilder.handleActions(delta, actionInfo, factory);
    }
    
    public void saveViewFilterHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	buildSaveViewFilterDeltaXML(delta, actionInfo, factory);
    }
    
    public void retrieveServerJsonHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// nothing to add to the delta
    }
    
    public void applyDEChangesHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// DE changes are handed to deHandler, which was constructed with this builder.
    	deHandler.applyChanges(delta, actionInfo, factory);
    }
    
    public void setDocZoomHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Writes two deltas. The first is a format delta for the current layout: the newFormat(1,
    	// 1) result carries ZoomFactor, and since unit type 1 is neither 111 nor a field type,
    	// addFormatDelta makes it delta type 7 and adds client_auto. The second, delta type 20,
    	// sets ZoomFactor and ZoomType directly in a properties_xml block. ZoomFactor is sent as
    	// the client's string and ZoomType as an integer.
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
    	delta.addAttribute("v", getJSONOptInt(actionInfo, "zoomType"));
    	delta.closeElement(); // property
    	delta.closeElement(); // property_set
    	delta.closeElement(); // properties_xml
    	delta.addChild("client_auto");
    	delta.endDelta();
    }
    
    public void setDocumentPropertiesHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Delta type 20 whose body the inherited addPropertiesTag builds from the request's props
    	// object.
    	JsonObject allProps = getJSONOptObject(actionInfo, "props");
    	delta.startDelta(20);
    	addPropertiesTag(delta, allProps);
    	delta.endDelta();
    }    
    
    public void graphSelectorHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
        // Delta type 75 for a graph selection at coordinates x and y in slice sliceID.
        // dots_per_inch comes from the user's dpiConversion preference through getDpi. Height and
        // width are sent only as a pair and only when both are positive: h 300 with w 0 sends
        // neither.
        delta.startDelta(75);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", getJSONOptString(actionInfo, "nodeKey"));
        delta.addValueTag("slice_id", getJSONOptInt(actionInfo, "sliceID"));
        delta.addValueTag("x_coordinate", getJSONOptInt(actionInfo, "x"));
        delta.addValueTag("y_coordinate", getJSONOptInt(actionInfo, "y"));
        delta.addValueTag("dots_per_inch", getDpi(factory));
        int height = getJSONOptInt(actionInfo, "h");
        int width = getJSONOptInt(actionInfo, "w");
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
  		      
        startDelta(delta, 111, keyContext, 99);
        delta.addValueTag("rw_control_type", getJSONOptInt(actionInfo, "ctlType"));
        delta.addRawXML(exp);
        delta.endDelta();
     
        if (getJSONOptBoolean(actionInfo, "unset")) {
        	startDelta(delta, 111, keyContext, 82);
            delta.addValueTag("element_status", 1);
        	delta.endDelta();
        }
    }
    
    public void setSelectorExpressionHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Builds the control expression with RWConditionSelectorHelper from the object id, type,
    	// function and constants. It then writes up to three deltas for keyContext, in this order:
    	// the expression (type 99), the selector format (type 62, through addFormatDelta with key
    	// type 111), and, when unset is true, a type-82 element_status reset.
    	String keyContext = getJSONOptString(actionInfo, "keyContext");
    	String objId = getJSONOptString(actionInfo, "objId");
    	int obyType = getJSONOptInt(actionInfo, "objType");
    	int expFunc = getJSONOptInt(actionInfo, "expFunction");
    	int expFuncType = getJSONOptInt(actionInfo, "expFunctionType");
    	String constants = getJSONOptString(actionInfo, "expConstants");
    	String dataType = getJSONOptString(actionInfo, "dataType");
    	String fid = getJSONOptString(actionInfo, "fid");
    	
    	// Exclusion is requested only for expression function 158 with include false. Any other
    	// function passes false even when include is false.
    	boolean isExcluded = false;
    	if (expFunc == 158 && !getJSONOptBoolean(actionInfo, "include")) {
    		isExcluded = true;
    	}
    		
    	WebExpression exp = RWConditionSelectorHelper.getControlExpression(factory, objId, obyType, keyContext, expFunc, expFuncType, constants, dataType, fid, isExcluded);
        
    	startDelta(delta, 111, keyContext, 99);
        delta.addValueTag("rw_control_type", 
        		getJSONOptInt(actionInfo, "ctlType"));
        delta.addRawXML(exp.getXML(true));
        delta.endDelta();
        
        // The format always sets FormattingSelector Include. It sets MetricConditionType from qt
        // only when changeQual is true.
        WebFormat fmt = newFormat(factory, 111, 1);
        fmt.setValue("FormattingSelector", "Include", getJSONOptBoolean(actionInfo, "include"));
        if (getJSONOptBoolean(actionInfo, "changeQual")) {
        	fmt.setValue("FormattingSelector", "MetricConditionType", getJSONOptInt(actionInfo, "qt"));
        }
        addFormatDelta(delta, keyContext, 111, fmt, 1);
        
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
    
    public void keepOnlyHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// buildKeepOnlyExpression turns the request's selectorObjects into expression XML, and
    	// buildKeepOnlyDeltaXML writes it into a type-220 delta for keyContext. autoSync true
    	// writes no_auto_sync 0; false writes 1.
    	String keyContext = getJSONOptString(actionInfo, "keyContext");
    	boolean autoSync = getJSONOptBoolean(actionInfo, "autoSync");
    	// generate keep expression
    	String keepUnqualifiedOrSelectorExpression = buildKeepOnlyExpression(factory, actionInfo);
    	buildKeepOnlyDeltaXML(delta, actionInfo, keyContext, keepUnqualifiedOrSelectorExpression, autoSync);
    }
    
    public void localAddValueTag(RWDelta delta, String tagName, String value) throws Exception {
    	// Writes the tag only for a non-null, non-empty value. Optional fields left blank by the
    	// client therefore produce no tag rather than an empty one.
    	if (value != null && !value.isEmpty()) {
    		delta.addValueTag(tagName, value);
    	}
    }
    
    public void operateTRFLineHandler(RWDelta delta, JsonObject actionInfo, WebObjectsFactory factory) throws Exception {
    	// Builds one type-19 delta holding a single report manipulation, with rm defaulting to
    	// method "141". Every other field defaults to "" and goes through localAddValueTag, so
    	// only the fields the client sent appear. For example, a request with only metricId and
    	// lineType writes those two tags plus the method.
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
    	// txnCfgType chooses the transaction body: 2 builds a Python action; anything else,
    	// including the default of 1, builds SQL statements. Input configurations and
    	// after-submission settings for the same control node are then added when present, so
    	// their deltas follow the transaction deltas.
    	String ownerNodeKey = getJSONOptString(actionInfo, "nodeKey");
    	
    	switch (getJSONOptInt(actionInfo, "txnCfgType", TXN_CFG_TYPE_SQL)) {
    	case TXN_CFG_TYPE_PYTHON:
    		addPythonTransaction(delta, actionInfo, ownerNodeKey);    		
    		break;
    	case TXN_CFG_TYPE_SQL:
    	default:
    		addSQLTransaction(delta, actionInfo, ownerNodeKey, factory);    		
    		break;
    	}
		// Gson's getAsJsonArray returns null for an absent member, which skips the input
		// configurations. A member of another JSON type would throw ClassCastException instead.
		if (actionInfo.getAsJsonArray("inputConfigs") != null) {
			addInputConfigurations(delta, actionInfo, ownerNodeKey);			
		}
		JsonObject afterSubmission = getJSONOptObject(actionInfo, "afterSubmission");
		if (afterSubmission != null) {
    		addAfterSubmission(delta,  afterSubmission);
		}
    }


	/**
	 * Receives this builder at construction and handles the requests passed on by
	 * applyDEChangesHandler.
	 */
	private MojoDEActionHandlers deHandler = new MojoDEActionHandlers(this);
	private static final String GROUP_SEPARATOR = "\u001f";
	private static final String KEY_CONTEXT_SEPARATOR = "\u001e";	// key_context delimiter
    
    
    //Methods for adding the SQL/Python transaction
    private void addSQLTransaction(RWDelta delta, JsonObject txnObject, String controlKey, WebObjectsFactory woFactory) throws Exception{
    	// Writes up to three deltas for a SQL transaction on controlKey. Type 232 carries the
    	// parsed statements when exprs is present. Type 233 carries the paused actions when pta is
    	// non-empty. A type-7 format delta carries the transaction info when txninfo is present.
    	WebObjectSource woSrc = woFactory.getObjectSource();
    	
    	JsonObject sqlExpression = getJSONOptObject(txnObject,"exprs");
    	if(sqlExpression != null){    		
    		delta.startDelta(232);
    		delta.addValueTag("rw_tree_type", 1);
    		delta.addValueTag("rw_node_key", controlKey);
    		
    		// dbid, read from inside exprs, names the database role for every statement of this
    		// transaction.
    		delta.addValueTag("dbrole_id", getJSONOptString(sqlExpression,"dbid"));
    		
    		delta.addChild("txn_sqls");
    		 // outer txn_sql expression contains sexprs array and dbid	
    		 //txn_sql expression for each at is inside sexprs 
    		JsonArray subSql = (JsonArray) sqlExpression.getAsJsonArray("sexprs");
    		for(int subsqlIndex = 0; subsqlIndex < subSql.size(); ++subsqlIndex) {
    			JsonObject subExp = (JsonObject) subSql.get(subsqlIndex).getAsJsonObject();
    			String expDef = getJSONOptString(subExp, "exp");
    			int actionType = getJSONOptInt(subExp, "at");
    			
    			delta.addChild("txn_sql");
    			// A non-empty expression is parsed into a fresh filter, with the
    			// dossier-transaction flag and the entry's action type set before parse runs. The
    			// empty expression instead yields an mi element marked rfd 1 that carries only the
    			// action type.
    			if(StringUtils.isNotEqual(expDef,"<exp ></exp>")) {
    				WebFilter expression_filter = (WebFilter)woSrc.getNewObject(1, 256);  

    				WebExpressionParser exp = new WebExpressionParser(woFactory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expDef, expression_filter);                
    				exp.setIsDossierTransaction(true); 
    				exp.setActionType(actionType);

    				exp.parse();
    				delta.addRawXML(expression_filter.getXML());
    				
    			}else {
    				delta.addChild("mi");
    				delta.addAttribute("rfd", 1);
    				delta.addValueTag("action_type", actionType);
        			delta.closeElement();
    			}
    		// Closes this txn_sql; the closeElement after the loop then closes txn_sqls.
    		delta.closeElement();
    		}
			delta.closeElement();
			delta.endDelta();
			
		}
    	
    	String pta = getJSONOptString(txnObject,"pta");
    	if(StringUtils.isNotEmpty(pta)){
    		delta.startDelta(233);
    		delta.addValueTag("rw_tree_type", 1);
    		delta.addValueTag("rw_node_key", controlKey);
    		delta.addValueTag("paused_actions", pta);
    		delta.endDelta();
    	}
    	
    	JsonObject txninfo = getJSONOptObject(txnObject,"txninfo");
    	if (txninfo != null){
    		addTransactionInfo(delta, txninfo, controlKey);
    	}
    }
    
    private void addPythonTransaction(RWDelta delta, JsonObject txnObject, String controlKey){
    	
    	JsonObject txnAction = getJSONOptObject(txnObject,"txnAction");
    	if (txnAction != null) {
    		delta.startDelta(232);
    		delta.addValueTag("rw_tree_type", 1);
    		delta.addValueTag("rw_node_key", controlKey);
    		
    		delta.addValueTag("txn_cfg_type", 2);

    		delta.addChild("txn_actions");
    		delta.addChild("txn_action");

    		String scriptId = getJSONOptString(txnAction,"scriptId");
    		if(StringUtils.isNotEmpty(scriptId)){    			
    			delta.addValueTag("script_id", scriptId);    			
    		}
    		
    		String at = getJSONOptString(txnAction,"at");
    		if(StringUtils.isNotEmpty(at)){
    			delta.addValueTag("action_gui_type", at);
    		}
    		String k = getJSONOptString(txnAction,"k");
    		if(StringUtils.isNotEmpty(k)){
    			delta.addValueTag("action_key", k);
    		}
    		String n = getJSONOptString(txnAction,"n");
    		if(StringUtils.isNotEmpty(n)){
    			delta.addValueTag("action_name", n);
    		}
    		String dsc = getJSONOptString(txnAction,"dsc");
    		if(StringUtils.isNotEmpty(dsc)){
    			delta.addValueTag("action_desc", dsc);
    		}
    		String btn = getJSONOptString(txnAction,"btn");
    		if(StringUtils.isNotEmpty(btn)){
    			delta.addValueTag("button_name", btn);
    		}
    		
    		JsonArray scriptColumns = txnAction.getAsJsonArray("scriptColumns");
    		 if(scriptColumns != null){
    			 delta.addChild("script_columns");
    			 for(int i=0; i<scriptColumns.size(); i++){
    				 delta.addChild("script_column");
    				 JsonObject column = scriptColumns.get(i).getAsJsonObject();
    				 
    				 String varId = getJSONOptString(column,"varId");
    				 if(StringUtils.isNotEmpty(varId)){
        				delta.addValueTag("variable_id", varId);        			 
    				 }
					 String oid = getJSONOptString(column,"oid");
					 if(StringUtils.isNotEmpty(oid)){
						delta.addValueTag("unit_id", oid);        			 
					 }
					 int t = getJSONOptInt(column,"t");
					 if(t > 0){
       				    delta.addValueTag("unit_type", t);
					 }
					 String fid = getJSONOptString(column,"fid");
					 if(StringUtils.isNotEmpty(fid)){
						  delta.addValueTag("form_id", fid);
					 }
					 int tf = getJSONOptInt(column,"tf");
					  if(tf >= 0){
						  delta.addValueTag("flags", tf);
					 }
    				 
    				 delta.closeElement();
    			 } 
    			 delta.closeElement();
    		 }
    		
    		// These two closes end txn_action and then txn_actions, in reverse order of opening.
    		delta.closeElement();
    		delta.closeElement();
    		delta.endDelta();
    	}
    	
    }
    
    private void addInputConfigurations(RWDelta delta, JsonObject txnObject, String controlKey) {
    	// For each inputConfigs entry, in order, writes a type-19 delta with a method-91
    	// manipulation on the owner control node, followed by the entry's DDIC deltas when it has
    	// a ddic object. The entry's own key ck goes in rw_control_key. Its txnfmt object is
    	// serialized to JSON text for format_xml, so txnfmt must be present.
    	JsonArray inputConfigs = txnObject.getAsJsonArray("inputConfigs");
    	if(inputConfigs != null){
    		for(int i=0; i< inputConfigs.size(); i++){
    			JsonObject inputConfig = inputConfigs.get(i).getAsJsonObject();
    			delta.startDelta(19);
    			delta.addValueTag("rw_tree_type", 1);
        		delta.addValueTag("rw_node_key", controlKey);
        		delta.addChild("report_manipulation");
        		delta.addValueTag("report_manipulation_method", 91);
        		delta.addValueTag("unit_id", getJSONOptString(inputConfig,"did"));
        		delta.addValueTag("unit_type", getJSONOptString(inputConfig,"t"));
        		
        		delta.addValueTag("rw_control_key", getJSONOptString(inputConfig,"ck"));
        		delta.addValueTag("datp", getJSONOptString(inputConfig,"dt"));
        		
        		// edt is compared as a number but written as the original string. A value below
        		// zero, such as -1, leaves out the flags tag.
        		if(getJSONOptInt(inputConfig,"edt") >= 0){
        			delta.addValueTag("flags", getJSONOptString(inputConfig,"edt"));
        		}
        		
        		if (StringUtils.isNotEmpty(getJSONOptString(inputConfig,"fid"))){
        			 delta.addValueTag("form_id", getJSONOptString(inputConfig,"fid"));
        		}
        		
        		delta.addValueTag("format_xml", inputConfig.getAsJsonObject("txnfmt").toString());
        		
        		// closeElements is given the report_manipulation name, so the manipulation element
        		// is ended before endDelta.
        		delta.closeElements("report_manipulation", true);
        		
        		delta.endDelta();
        		
        		// The DDIC deltas are written after endDelta, so each configuration's manipulation
        		// delta comes before its own DDIC deltas in the output.
        		JsonObject ddic = inputConfig.getAsJsonObject("ddic");
            	if (ddic != null){
            		addDDIC(delta, ddic, getJSONOptString(inputConfig,"ck"), controlKey);
            	}
    		}
    	}
    	
    }

    private void addAfterSubmission(RWDelta delta, JsonObject afObject) {
        // Writes a control's after-submission settings. When addCtl is true, three deltas come
        // first: type 61 for a control of type 4 with show_all 1, type 105 with flags 8, and type
        // 67 targeting targetKey. Then come type 107 with the sac flags, type 112 with the msg
        // text, and type 62, which sets FormattingSelector property 12 to "true" or "false" from
        // dpCfm.
        String ctlKey = getJSONOptString(afObject,"ctlKey");
        String nodeKey = getJSONOptString(afObject,"nodeKey");
        String targetKey = getJSONOptString(afObject,"targetKey");
        if(getJSONOptBoolean(afObject,"addCtl")){
        	delta.startDelta(61);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_type", 3);
            delta.addValueTag("rw_control_type", 4);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addValueTag("rw_control_key", ctlKey);
            delta.addValueTag("show_all", 1);
            delta.addValueTag("is_navigation", 0);       
            delta.endDelta();
            
            delta.startDelta(105);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addValueTag("rw_control_key", ctlKey);
            delta.addValueTag("flags", 8);
            delta.endDelta();
            
            delta.startDelta(67);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addValueTag("rw_control_key", ctlKey);
            delta.addValueTag("target_key", targetKey);
            delta.endDelta();    
        }
        delta.startDelta(107);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.addValueTag("flags", getJSONOptString(afObject,"sac"));
        delta.endDelta();
        
        delta.startDelta(112);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.addValueTag("display_text", getJSONOptString(afObject,"msg"));
        delta.endDelta();
        
        delta.startDelta(62);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.addValueTag("rw_format_type", 1);
        delta.addChild("rwfmt");
        delta.addChild("prs");
        delta.addAttribute("n", "FormattingSelector");
        delta.addChild("pr");
        delta.addAttribute("pri", "12");
        delta.addAttribute("v", getJSONOptBoolean(afObject,"dpCfm")?   "true" : "false");
        delta.endDelta();
    }

    private void addDDIC(RWDelta delta, JsonObject ddicObject, String ctlKey, String nodeKey) {

        // Writes the deltas for a ddic object for control ctlKey on node nodeKey, in this order:
        // 124 dataset, 73 source unit, 125 form, 161 form when mfid is non-empty, 117 display
        // option, 118 form list when that option is 4, and finally 29. "-1" marks a value that is
        // not set: the dataset tags are left out only when dsid and dst are both "-1", and
        // likewise for csid and cst.
        delta.startDelta(124);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        String dsid = getJSONOptString(ddicObject,"dsid");
        String dst = getJSONOptString(ddicObject,"dst");
        if(!(dsid.equals("-1") && dst.equals("-1"))) {
            delta.addValueTag("rw_data_set_id",dsid);
            delta.addValueTag("rw_data_set_type",dst);
        }
        delta.endDelta();
        
        delta.startDelta(73);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_type", 1);
        delta.addValueTag("rw_control_key", ctlKey);
        String csid = getJSONOptString(ddicObject,"csid");
        String cst = getJSONOptString(ddicObject,"cst");
        if(!(csid.equals("-1") && cst.equals("-1"))) {
            delta.addValueTag("unit_id",csid);
            delta.addValueTag("unit_type",cst);
        }
        delta.endDelta();

        delta.startDelta(125);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        String wfid = getJSONOptString(ddicObject,"wfid");
        if(!wfid.equals("-1")) {            
            delta.addValueTag("form_id",wfid);
        }
        delta.endDelta();
        
        String mfid = getJSONOptString(ddicObject,"mfid");
        if(StringUtils.isNotEmpty(mfid)){
        	delta.startDelta(161);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addValueTag("rw_control_key", ctlKey);
            if(!mfid.equals("-1")){
                delta.addValueTag("form_id",mfid);
            }
            delta.endDelta();
        }

        int dfid;
        String dfid_str = getJSONOptString(ddicObject,"dfid");
        // A dfid of null or "1" selects display option 1. Any other value selects 4 and is itself
        // sent as the single form id of the type-118 delta that follows. For example, "ABC" gives
        // option 4 and form_id ABC.
        if(dfid_str == null) { 
        	dfid = 1;
        }else if("1".equals(dfid_str)) {
        	dfid = 1;
        }else {
        	dfid = 4;
        }
        delta.startDelta(117);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("attribute_form_display_option", dfid);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.endDelta();
        
        if(dfid == 4) {
        	delta.startDelta(118);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", nodeKey);
            delta.addChild("form_ids");
            delta.addValueTag("form_id", dfid_str);
            delta.closeElements("form_ids", true);
            delta.addValueTag("rw_control_key", ctlKey);
            delta.endDelta();

        }
         
        // Ends the sequence with delta type 29, the same type clearSelectorSortHandler writes for
        // a control.
        delta.startDelta(29);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.endDelta();
        
    }
    
    private void addTransactionInfo(RWDelta delta, JsonObject txnInfo, String nodeKey){
    	    // Stores the whole txninfo object, serialized as JSON text, as FormattingTransactions
    	    // property 6 of node nodeKey through delta type 7. No tree type tag is written.
    	    delta.startDelta(7);
	        delta.addValueTag("rw_node_key", nodeKey);
	        delta.addValueTag("rw_format_type", 1);
	        delta.addChild("rwfmt");
	        delta.addChild("prs");
	        delta.addAttribute("n", "FormattingTransactions");
	        delta.addChild("pr");
	        delta.addAttribute("pri", "6");
	        delta.addAttribute("v", txnInfo.toString());
	        delta.endDelta();
	}
    
    
    private void buildSaveViewFilterDeltaXML(RWDelta delta, JsonObject enfFilter, WebObjectsFactory woFactory) throws Exception{
    	
        // Writes a type-49 delta for nodeKey, split by the type-111 startDelta, with no_auto_sync
        // 1 and the filter parsed from expr inside an f element. Unlike setDatasetFilterHandler,
        // the f element here is opened on the delta and closed after the raw filter XML.
        startDelta(delta, 111, getJSONOptString(enfFilter,"nodeKey"), 49);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("no_auto_sync", 1);
        delta.addChild("f");

        String expXML = getJSONOptString(enfFilter,"expr");
        WebFilter filter = (WebFilter)woFactory.getObjectSource().getNewObject(1, 256);
         
        WebExpressionParser exp = new WebExpressionParser(woFactory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, expXML, filter);                
        exp.parse();
        delta.addRawXML(filter.getXML());
        
        delta.closeElement();        
        delta.endDelta();

    }
    
    private void buildKeepOnlyDeltaXML(RWDelta delta, JsonObject eleData, String keepOnlyTemplate, String memoryExpressionFilter, boolean addSelectorToFilter) throws Exception{
    	
        // Writes a type-220 delta for the key passed as keepOnlyTemplate, split by the type-111
        // startDelta, with the expression XML inside a tpl element. addSelectorToFilter true
        // writes no_auto_sync 0; false writes 1. An empty expression string still produces the tpl
        // element.
        startDelta(delta, 111, keepOnlyTemplate, 220);
        delta.addValueTag("rw_tree_type", 1);
        
        if (addSelectorToFilter) {
        	delta.addValueTag("no_auto_sync", 0);
        } else {
            delta.addValueTag("no_auto_sync", 1);
        }
        
        delta.addChild("tpl");
        delta.addRawXML(memoryExpressionFilter);
        delta.closeElement();
        delta.endDelta(); 

    }
    
    private void buildKeepOnlyDeltaXML(RWDelta delta,
			JsonObject keepOnlyTemplate, String enfElesNodeKey, String keepOnlyExpression) throws Exception{
		// Fixes addSelectorToFilter to false, so keepOnlyGMHandler always sends no_auto_sync 1.
		buildKeepOnlyDeltaXML(delta, keepOnlyTemplate, enfElesNodeKey, keepOnlyExpression, false);

	}
    
    
	private String buildKeepOnlyExpression(WebObjectsFactory woFactory, JsonObject keepOnlyTemplate) throws Exception {

		// Builds the keep-only expression from selectorObjects and returns "" when that array is
		// absent. For each selector object it takes a function-19 root (keepOnly true) or a new
		// function-19 node under a function-21 root. It adds an AND node beneath when there is
		// more than one selector object, then an OR node. Each data entry gets an AND node under
		// the OR node, holding one in-list clause, or one clause per element for an array entry.
		WebExpression keepOnlyExp = woFactory.getObjectSource().newExpression();

		// Passed unchanged as the first argument of every createOperatorNode call in this method;
		// it is never incremented.
		int nodeIdCounter = 14;
		int defaultKeepOnlyFunction = 22;
		int keepOnlySelectorFunctionBranch = 187;

		JsonArray keepOnlytemplateSelectorsObjects = keepOnlyTemplate.getAsJsonArray("selectorObjects");
		if (keepOnlytemplateSelectorsObjects == null) {
			return "";
		}
		int keepOnlytemplateSelectorCount = keepOnlytemplateSelectorsObjects.size();

		for (int keepOnlyIdx = 0; keepOnlyIdx < keepOnlytemplateSelectorCount; ++keepOnlyIdx) {

			JsonObject keepOnlyObj = keepOnlytemplateSelectorsObjects.get(keepOnlyIdx).getAsJsonObject();
			boolean isKeepOnlyExp = getJSONOptBoolean(keepOnlyObj, "keepOnly");
			boolean isBranchSelector = getJSONOptBoolean(keepOnlyObj, "isBranch");
			JsonArray kptemplateSelectors = keepOnlyObj.getAsJsonArray("data");
			int keepOnlytemplateSelectorAttrsCount = kptemplateSelectors.size();

			// isBranch picks function 187 over 22. buildSelectionExpression's inline comments
			// label these the branch and item slice types.
			int selectorFunction = (isBranchSelector) ? keepOnlySelectorFunctionBranch : defaultKeepOnlyFunction;
			WebOperatorNode keepOnlyOperator;

			if (isKeepOnlyExp) {
				keepOnlyOperator = RWConditionSelectorHelper.getRootOperatorNode(keepOnlyExp, 19);
			} else {
				keepOnlyOperator = keepOnlyExp.createOperatorNode(nodeIdCounter, 19,
						RWConditionSelectorHelper.getRootOperatorNode(keepOnlyExp, 21));
			}

			WebOperatorNode mainkeepOnlySelectorRoot = keepOnlyOperator;
			// Example: with two selector objects, the OR node for each hangs from an AND node
			// under the function-19 node; with one object, the OR node sits directly below that
			// node.
			if (keepOnlytemplateSelectorCount > 1) {
				mainkeepOnlySelectorRoot = RWConditionSelectorHelper.getAndOperatorNode(keepOnlyExp, keepOnlyOperator);
			}

			WebOperatorNode selectorAndOprNode = RWConditionSelectorHelper.getOrOperatorNode(keepOnlyExp,
					mainkeepOnlySelectorRoot);

			for (int kpSelectorClauseIdx = 0; kpSelectorClauseIdx < keepOnlytemplateSelectorAttrsCount; ++kpSelectorClauseIdx) {

				JsonElement selectorAttrs = kptemplateSelectors.get(kpSelectorClauseIdx);
				WebOperatorNode elemsAndOprNode = RWConditionSelectorHelper.getAndOperatorNode(keepOnlyExp,
						selectorAndOprNode);

				// A data entry that is a JSON object is one element clause. Otherwise the entry is
				// cast to an array of element objects, and each one is added under the same AND
				// node.
				if (selectorAttrs instanceof JsonObject) {
					addInListSubExpression(woFactory, keepOnlyExp, nodeIdCounter, selectorFunction,
							elemsAndOprNode, (JsonObject)selectorAttrs, isKeepOnlyExp);
				} else {
					// doing nested iteration over attr, elements and element list
					JsonArray selectorAttr = (JsonArray) selectorAttrs;
					int kpSelectorClauseElesCount = selectorAttr.size();

					for (int kpSelectorClauseEleIdx = 0; kpSelectorClauseEleIdx < kpSelectorClauseElesCount; ++kpSelectorClauseEleIdx) {

						JsonObject templateSelectorSelementObject = selectorAttr.get(kpSelectorClauseEleIdx)
								.getAsJsonObject();

						addInListSubExpression(woFactory, keepOnlyExp, nodeIdCounter, selectorFunction,
								elemsAndOprNode, templateSelectorSelementObject, isKeepOnlyExp);
					}
				}
			}
		}

		return keepOnlyExp.getXML(true);
	}

	protected void addInListSubExpression(WebObjectsFactory woFactory, WebExpression keepOnlyExp, int nodeIdCounter,
			int selectorFunction, WebOperatorNode parentElemsAndOprNode, JsonObject templateSelectorSelementObject,
			boolean isKeepOnlyExp) throws WebObjectsException {
		// Adds one element condition under parentElemsAndOprNode. An empty eid, or one containing
		// either marker checked below, becomes a null test through getNULLOrNotNULLOperatorNode
		// with false. Any other element becomes an operator node with the selector function and
		// expression type 5, holding an in-list node for the short element id with type 12.
		String eid = getJSONOptString(templateSelectorSelementObject, "eid");
		String pid = getJSONOptString(templateSelectorSelementObject, "tid");
		boolean isDe = getJSONOptBoolean(templateSelectorSelementObject, "isDe",false);
		String name = getJSONOptString(templateSelectorSelementObject, "n");
		String form = getJSONOptString(templateSelectorSelementObject, "fm");
		String value = getJSONOptString(templateSelectorSelementObject, "v");
		String shortEid = WebElementHelper.toShortElementID(eid);
		// if element id is empty or its for null
		if (StringUtils.isEmpty(eid) || eid.contains("\\N;") || shortEid.contains("~!@@~~!@@~")) {
			RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(woFactory, keepOnlyExp, parentElemsAndOprNode,
					pid, false);
		} else {
			WebOperatorNode kpSelectorClauseEle = keepOnlyExp.createOperatorNode(nodeIdCounter, selectorFunction,
					parentElemsAndOprNode);

			kpSelectorClauseEle.setFunction(selectorFunction);
			kpSelectorClauseEle.setExpressionType(5);

			RWConditionSelectorHelper.getInListOperatorNode(woFactory, keepOnlyExp, shortEid, value, pid, name, 12,
					kpSelectorClauseEle, isDe, form);
			
			if (!isKeepOnlyExp) {
				//for exclusive selector, we should add XX IS NULL condition to avoid exclude NULL values
				RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(woFactory, keepOnlyExp, parentElemsAndOprNode, pid, true);
			}
		}
	}
    
    private String constructExpressionTree(WebObjectsFactory woFactory, JsonObject selectorInfo) throws Exception{
		
		// Builds a selector expression from selectorObjects, an array of groups, each holding
		// selector objects. The root is a function-19 root when keepOnly is true, or a function-19
		// node under a function-21 root otherwise. When the array is missing there are no groups
		// and the root stays childless.
		WebExpression exp = woFactory.getObjectSource().newExpression();

		int nodeIdCounter = 14;
		int selectionFunc = 22;

		JsonArray selectorGroups = selectorInfo.getAsJsonArray("selectorObjects");
		
		WebOperatorNode rootOperator;
		boolean keepOnly = getJSONOptBoolean(selectorInfo,"keepOnly");
		if(keepOnly)
			rootOperator = RWConditionSelectorHelper.getRootOperatorNode(exp, 19);
		else
			rootOperator = exp.createOperatorNode(nodeIdCounter, 19, 
					RWConditionSelectorHelper.getRootOperatorNode(exp, 21));
		
		int groupSelectors = 0;
		
		if(selectorGroups != null){
			groupSelectors = selectorGroups.size();
		}

		// With several groups the root switches to function 20 and each group gets its own AND
		// node under it. With one group, the selectors hang directly from the root.
		if (groupSelectors > 1) {
			rootOperator.setFunction(20);
		}

		for(int groupIndex = 0; groupIndex < groupSelectors; ++groupIndex){
			JsonArray group = selectorGroups.get(groupIndex).getAsJsonArray();
			
			int selectorsInGroup = group.size();
			
			// with several groups, each group gets its own AND node under the root
			WebOperatorNode newNode = rootOperator;
			if (groupSelectors > 1)	{
				newNode = RWConditionSelectorHelper.getAndOperatorNode(exp, rootOperator);
			}
			
			for(int selectorIndex = 0; selectorIndex < selectorsInGroup; ++selectorIndex){
				JsonObject aSelector = group.get(selectorIndex).getAsJsonObject();
				
				WebOperatorNode selectorNode;
				
				// A single selector in a single group reuses the root as the selector node, so no
				// extra level is added. One group of two selectors instead gives two function-22
				// nodes under the root.
				if (groupSelectors == 1 && selectorsInGroup == 1) {
					selectorNode = rootOperator;
				}else {
					selectorNode = exp.createOperatorNode(nodeIdCounter, selectionFunc , newNode);					
				}
				
				selectorNode.setFunction(selectionFunc);			       	
				selectorNode.setExpressionType(5);

				String eid = getJSONOptString(aSelector,"eid");
				String pid = getJSONOptString(aSelector, "tid");
				boolean isDe = getJSONOptBoolean(aSelector, "isDe", false);
				String name = getJSONOptString(aSelector,"n");
				String value = getJSONOptString(aSelector,"v");
				String form = getJSONOptString(aSelector,"fm");
				// Element ids are reduced to short ids before the in-list node is built. Unlike
				// addInListSubExpression, this method has no branch for null elements.
				eid = WebElementHelper.toShortElementID(eid);
				RWConditionSelectorHelper.getInListOperatorNode(woFactory, exp, eid, value, pid, name, 12, selectorNode, isDe, form);
			}
		}

		return exp.getXML(true);
	}

	public void setSelectorFromGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Writes a type-99 delta for keyContext, split by the type-111 startDelta, with a raw
		// tree-type tag and the expression XML from constructExpressionTree.
		String keyContext = getJSONOptString(counters, "keyContext");
		String exptree = constructExpressionTree(factory, counters);
		this.startDelta(delta, 111, keyContext, 99);
		delta.addRawXML("<rw_tree_type>1</rw_tree_type>");
		delta.addRawXML(exptree);
		delta.endDelta();
	}

	public void updateTransactionHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// no op
	}

	public void keepOnlyGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Uses the tks key and the four-argument buildKeepOnlyDeltaXML, so the delta carries
		// no_auto_sync 1.
		String tks = getJSONOptString(counters, "tks");
		String exptree = constructExpressionTree(factory, counters);
		this.buildKeepOnlyDeltaXML(delta, counters, tks, exptree);
	}

	public void sortGMHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Writes one type-19 delta for nodeKey holding one report manipulation per subActions
		// entry, in order. Key type 52 is neither 111 nor a field type, so only rw_node_key is
		// written. Sub-action 27 is added as raw XML with method 27, plus axis_name only when
		// axisName is non-zero. Every other sub-action becomes a method-26 sort.
		JsonArray subactions = counters.getAsJsonArray("subActions");
		String nodeKey = getJSONOptString(counters, "nodeKey");
		this.startDelta(delta, 52, nodeKey, 19);
		delta.addValueTag("rw_tree_type", 1);
		// subActions must be present, because its size is read without a null check.
		int subActionCount = subactions.size();
		JsonObject subCounters;
		for (int si = 0; si < subActionCount; ++si) {
			subCounters = subactions.get(si).getAsJsonObject();
			int subActionId = getJSONOptInt(subCounters, "actionId");
			if (subActionId == 27)
			{
				StringBuilder subXML = new StringBuilder(
						"<report_manipulation>");
				subXML.append(
						"<report_manipulation_method>27</report_manipulation_method>");
				int mbId = getJSONOptInt(subCounters, "axisName");
				if (mbId != 0) {
					subXML.append("<axis_name>").append(mbId)
							.append("</axis_name>");
				}
				subXML.append("</report_manipulation>");
				delta.addRawXML(subXML.toString());
				continue;
			}
			int sortType = getJSONOptInt(subCounters, "sortType");
			int objectType = getJSONOptInt(subCounters, "objType");
			String objectID = getJSONOptString(subCounters, "objID");
			boolean isAscending = getJSONOptBoolean(subCounters, "ascending");
			int axisIndex = getJSONOptInt(subCounters, "axisIndex");
			int subTotalPosition = getJSONOptInt(subCounters,
					"subtotalsPosition");
			String formId = getJSONOptString(subCounters, "formId");

			delta.addChild("report_manipulation");
			delta.addValueTag("report_manipulation_method", 26);
			delta.addValueTag("axis_name", axisIndex);
			// Client sort types map to sort_type values: 1 becomes 4, 2 and 3 both become 2, 10
			// and 24 pass through unchanged, and any other value writes no sort_type tag.
			if (sortType == 1)
				delta.addValueTag("sort_type", 4);
			else if (sortType == 2)
				delta.addValueTag("sort_type", 2);
			else if (sortType == 3)
				delta.addValueTag("sort_type", 2);
			else if (sortType == 10)
				delta.addValueTag("sort_type", 10);
			else if (sortType == 24)
				delta.addValueTag("sort_type", 24);
			delta.addValueTag("is_ascending", isAscending ? 1 : 0);
			delta.addValueTag("subtotals_position", subTotalPosition);
			delta.addValueTag("unit_id", objectID);
			delta.addValueTag("unit_type", objectType);

			// form_id is written only when formId is non-empty.
			if (!formId.isEmpty()) {
				delta.addValueTag("form_id", formId);
			}

			// Sort type 1 adds the element ids to sort by. Each id is reduced by reduceElementID
			// before the trailing-whitespace check below.
			if (sortType == 1) {
				JsonArray the_eids = subCounters.getAsJsonArray("eIds");
				String element_id;
				delta.addChild("element_ids_collection");
				int eids_size = the_eids.size();
				for (int i = 0; i < eids_size; i++) {
					element_id = WebElementHelper
							.reduceElementID(getJSONOptString(
							the_eids.get(i).getAsJsonObject(), "id"));
					// An id ending in a space, tab or newline gets the fixed marker appended; all
					// other ids pass through unchanged.
					int id_length = element_id.length();
					// mark element ids that end in whitespace
					if (element_id.substring(id_length - 1).equals(" ")
							|| element_id.substring(id_length - 1).equals("\t")
							|| element_id.substring(id_length - 1).equals("\n"))
						element_id = element_id + "!@_@!";

					delta.addValueTag("element_id", element_id);
				}
			}

			delta.closeElement();
		}

		delta.endDelta();
	}

	/**
	 * change whether a selector shows all elements
	 */
	public void setSelectorShowAllHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		// Delta type 78 for keyContext, split by the type-111 startDelta, with show_all written as
		// a boolean value.
		String keyContext = getJSONOptString(counters, "keyContext");
		boolean includeAll = getJSONOptBoolean(counters, "showAll");

		this.startDelta(delta, 111, keyContext, 78);
		delta.addValueTag("show_all", includeAll);
		delta.endDelta();
	}

	/**
	 * change whether a target is included for selecting the source
	 */
	public void setSelectorIncludeHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		// Writes two deltas. First, type 100 through addIncludeDelta, keyed by the unit-key part
		// of keyContext and by ctlKey. Second, a type-62 format delta for keyContext that sets
		// FormattingSelector Include. SelectorClear is added to the same format only when scs is
		// exactly "0" or "1".
		String keyContext = getJSONOptString(counters, "keyContext");
		String unitKey = this.getUnitKey(keyContext);
		String ctlKey = getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "Include",
				getJSONOptBoolean(counters, "include"));
		String scs = getJSONOptString(counters, "scs");
		if (StringUtils.isEqual(scs, "0") || StringUtils.isEqual(scs, "1")) {
			frm.setValue("FormattingSelector", "SelectorClear", scs);
		}
		this.addIncludeDelta(delta, counters, unitKey, ctlKey);
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * set the action for direct target selectors
	 */
	public void setActionForDirectTargetSelectorsHandler(
			RWDelta delta, JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Writes one type-62 format delta for keyContext that sets FormattingSelector
		// ActionForDirectTargetSelectors to the adts string as sent.
		String keyContext = getJSONOptString(counters, "keyContext");
		this.getUnitKey(keyContext);
		getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "ActionForDirectTargetSelectors",
				getJSONOptString(counters, "adts"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * set hideSelectedElements in selector
	 */
	public void setSelectorHideSelectedElements(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Writes one type-62 format delta for keyContext that sets HideSelectedElements from the
		// boolean hideSelectedElements.
		String keyContext = getJSONOptString(counters, "keyContext");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "HideSelectedElements",
				getJSONOptBoolean(counters, "hideSelectedElements"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	/**
	 * unset selectors
	 */
	public void setSelectorToUnset(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Calls includeFilterUnits on the document instance before writing anything, so an
		// instance must be set. The delta itself is type 82 for keyContext with element_status 1.
		getRwInstance().includeFilterUnits();
		String keyContext = getJSONOptString(counters, "keyContext");
		this.startDelta(delta, 111, keyContext, 82);
		delta.addValueTag("element_status", 1);
		delta.endDelta();
	}

	/**
	 * Writes a type-96 delta on tree type 1 for nodeKey and ctlKey with the given sus and suc.
	 * unsetSelectorHandler passes 1 and 1; dynamicSelectionHandler passes the request's own
	 * values.
	 */
	public void setSelectorUnsetStatus(RWDelta delta, 
			JsonObject counters, int sus, int suc) throws Exception {
		delta.startDelta(96);

		// treetype
		delta.addValueTag("rw_tree_type", 1);

		String nodeKey = getJSONOptString(counters, "nodeKey");
		// /nodekey
		delta.addValueTag("rw_node_key", nodeKey);

		// /ctrlKey
		delta.addValueTag("rw_control_key",
				getJSONOptString(counters, "ctlKey"));

		// /sus
		delta.addValueTag("sus", sus);

		// suc
		delta.addValueTag("suc", suc);

		// commit
		delta.endDelta();
	}

	/**
	 * unset selectors, optionally clearing them and resetting their status
	 */
	public void unsetSelectorHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory wof) throws Exception {
		// Output order: the type-82 unset delta first, then a SelectorClear format delta only when
		// scs is "0" or "1", then a status delta with sus 1 and suc 1 only when resetSuc is true.
		setSelectorToUnset(delta, counters, wof);
		String scs = getJSONOptString(counters, "scs");
		if (StringUtils.isEqual(scs, "0") ||
				StringUtils.isEqual(scs, "1")) {
			setSelectorClearHandler(delta, counters, wof);
		}
		if (getJSONOptBoolean(counters, "resetSuc")) {
			setSelectorUnsetStatus(delta, counters, 1, 1);
		}
	}

	public void setSelectorClearHandler(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Writes scs as SelectorClear without checking it. unsetSelectorHandler calls this only
		// after restricting scs to "0" or "1".
		String keyContext = getJSONOptString(counters, "keyContext");
		this.getUnitKey(keyContext);
		getJSONOptString(counters, "ctlKey");
		WebFormat frm = newFormat(factory, 111, 1);
		frm.setValue("FormattingSelector", "SelectorClear",
				getJSONOptString(counters, "scs"));
		this.addFormatDelta(delta, keyContext, 111, frm, 1);
	}

	public void dynamicSelectionHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Unsets the selector, then records the client's sus and suc in a type-96 delta.
		setSelectorToUnset(delta, counters, factory);
		setSelectorUnsetStatus(delta, counters,
				getJSONOptInt(counters, "sus"),
				getJSONOptInt(counters, "suc"));
	}

	public void setControlSynchronizedHandler(
			RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Delta type 230 with no tree type. The control key is read from "ctrlKey", while many
		// selector handlers read "ctlKey".
		delta.startDelta(230);

		String nodekey = getJSONOptString(counters, "nodeKey");
		delta.addValueTag("rw_node_key", nodekey);

		String ctrlKey = getJSONOptString(counters, "ctrlKey");
		delta.addValueTag("rw_control_key", ctrlKey);

		String sync = getJSONOptString(counters, "sync");
		delta.addValueTag("sync", sync);

		delta.endDelta();
	}

	public void clearSelectorSortHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) {
		// Delta type 29 for control ctrlKey on nodeKey. setControlAttributeSortHandler writes this
		// first, before its own sort delta.
		String nodeKey = getJSONOptString(counters, "nodeKey");
		String ctrlKey = getJSONOptString(counters, "ctrlKey");

		delta.startDelta(29);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", nodeKey);
		delta.addValueTag("rw_control_key", ctrlKey);
		delta.endDelta();
	}

	public void setControlAttributeSortHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) {
		// Writes a type-29 clear first, then a type-10 delta with the sort direction and
		// subtotals_position 1. For unit type 47, a non-empty formId gives sort_type 24 with
		// form_id, and an empty one gives sort_type 10 with no form. Any other unit type uses
		// sort_type 2 and writes form_id even when it is empty.
		String nodeKey = getJSONOptString(counters, "nodeKey");
		String ctrlKey = getJSONOptString(counters, "ctrlKey");
		boolean isAscending = getJSONOptBoolean(counters, "isAscending");
		String unitID = getJSONOptString(counters, "unitId");
		int unitType = getJSONOptInt(counters, "unitType");

		String formID = getJSONOptString(counters, "formId");

		// clear existing sort first
		clearSelectorSortHandler(delta, counters, factory);
		delta.startDelta(10);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", nodeKey);
		delta.addValueTag("rw_control_key", ctrlKey);
		delta.addValueTag("is_ascending", (isAscending ? 1 : 0));
		delta.addValueTag("subtotals_position", 1);
		delta.addValueTag("unit_id", unitID);
		delta.addValueTag("unit_type", unitType);

		if (unitType == 47)
		{
			if (StringUtils.isNotEmpty(formID)) {
				delta.addValueTag("sort_type", 24);
				delta.addValueTag("form_id", formID);
			} else {
				delta.addValueTag("sort_type", 10);
			}
		} else {
			delta.addValueTag("sort_type", 2);
			delta.addValueTag("form_id", formID);
		}
		delta.endDelta();
	}

	public void raSelectorExpandCollapseHandler(
			RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Type-19 delta on the unit-key part of keyContext, with a method-182 manipulation
		// carrying the element id and the isExpand flag.
		String unitKey = this
				.getUnitKey(getJSONOptString(counters, "keyContext"));
		delta.startDelta(19);
		delta.addValueTag("rw_node_key", unitKey);
		delta.addChild("report_manipulation");
		delta.addValueTag("report_manipulation_method", 182);

		delta.addValueTag("element_id",
				getJSONOptString(counters, "elementId"));
		delta.addValueTag("is_expand", getJSONOptInt(counters, "isExpand"));
		delta.closeElement();
		delta.endDelta();
	}

	public void setGridDisplayModeHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Delta type 32 keyed by unitKey. changeGridDisplayModeHandler writes the same delta type
		// from nodeKey and sends the mode as a string.
		delta.startDelta(32);

		String unitKey = getJSONOptString(counters, "unitKey");
		delta.addValueTag("rw_node_key", unitKey);

		int displayMode = getJSONOptInt(counters, "displayMode");
		delta.addValueTag("rw_grid_display_mode", displayMode);

		delta.endDelta();
	}

	/**
	 * move a unit from one place to another
	 */
	public void macroMoveUnitHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Only unit types below 100 pass, since isNode covers 50 to 99 and isSection everything
		// below 50; field types of 100 and up throw. The type-198 delta gets rw_node_key from
		// unitKey.
		int unitType = this.getUnitType(counters, "unitType");
		if (!this.isNode(unitType) && !this.isSection(unitType)) // not node/section
			throw new IllegalArgumentException("Unit type " + unitType + " is not supported by macroMoveUnit");

		this.startDelta(delta, counters, unitType, 198, "unitKey", null);
		delta.addValueTag("rw_node_key_parent", getJSONOptString(counters, "toKey"));

		// ast is written only when the request contains analysisSectionType at all. clear_info is
		// written only for unit type 8 with clearInfo true.
		if (counters.has("analysisSectionType"))
			delta.addValueTag("ast", getJSONOptInt(counters, "analysisSectionType"));

		if (unitType == 8) {
			boolean clearInfo = getJSONOptBoolean(counters, "clearInfo");
			if (clearInfo) {
				delta.addValueTag("clear_info", 1);
			}
		}
		delta.endDelta();
	}

	/**
	 * move a unit from one place to another
	 */
	public void moveUnitHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Node and section types are keyed by unitKey and use delta 36 when the normalized type is
		// 52, otherwise 30. A control (type 111) uses delta 30 on the split keyContext. Every
		// other type throws.
		int unitType = this.getUnitType(counters, "unitType");
		if (this.isNode(unitType) || this.isSection(unitType))
			this.startDelta(delta, counters, unitType,
					(unitType == 52 ? 36 : 30), "unitKey", null);
		else if (unitType == 111)
			this.startDelta(delta, unitType, getJSONOptString(counters, "keyContext"), 30);
		else throw new IllegalArgumentException("Removing units of type " + unitType
					+ " is not supported by this task");

		delta.addValueTag("rw_node_key_parent", getJSONOptString(counters, "toKey"));

		delta.addValueTag("srd", getJSONOptBoolean(counters, "srd"));

		// The index is incremented before it is sent: a client index of 0 is written as 1, and the
		// default of -1 leaves out the tag.
		int insertIndex = getJSONOptInt(counters, "index", -1);
		if (insertIndex > -1) {
			delta.addValueTag("index", ++insertIndex);
		}
		delta.endDelta();
	}

	public void removeLayoutHandler(RWDelta delta, 
			JsonObject counters, 
			WebObjectsFactory factory) throws Exception {
		// Unit type 1 is a section type, so startDelta writes only rw_node_key from unitKey for
		// delta type 5.
		startDelta(delta, counters, 1, 5,
				"unitKey", null);
		delta.endDelta();
	}

	public void setCurrentLayoutHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Writes a type-51 delta for the layout, then a type-72 delta for panelUnitKey, but only
		// when that key is non-empty.
		String layoutKey = getJSONOptString(counters, "unitKey");
		delta.startDelta(51);
		delta.addValueTag("rw_node_key", layoutKey);
		delta.endDelta();

		String panelKey = getJSONOptString(counters, "panelUnitKey");
		if (!panelKey.isEmpty()) {
			this.startDelta(delta, counters, 9, 72, "panelUnitKey", null);
			delta.endDelta();
		}
	}

	public void setCurrentPanelHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		// Key type 9 is a section type, so the type-72 delta carries only rw_node_key from
		// unitKey.
		this.startDelta(delta, counters, 9, 72, "unitKey", null);
		delta.endDelta();
	}

	public void addPanelHandler(RWDelta delta, 
			JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Delta type 4 for a node of type 1 and sub type 17 at the given index, with titlePattern
		// defaulting to 0. When layoutKey is non-empty it becomes the parent, together with the
		// analysis section type; otherwise parentKey is the parent.
		delta.startDelta(4);

		delta.addValueTag("rw_node_key",
				getJSONOptString(counters, "nodeKey"));

		delta.addValueTag("index", getJSONOptInt(counters, "index"));

		delta.addValueTag("rw_node_type", 1);

		delta.addValueTag("rw_node_sub_type", 17);

		delta.addValueTag("rw_title_pattern",
				getJSONOptInt(counters, "titlePattern", 0));

		String analySectionKey = getJSONOptString(counters, "layoutKey");
		if (StringUtils.isNotEmpty(analySectionKey)) {
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "layoutKey"));
			int ast = getJSONOptInt(counters, "analysisSectionType");
			delta.addValueTag("ast", ast);
		} else {
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "parentKey"));
		}

		delta.endDelta();
	}

	public void copyPanelStackHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		// Delta type 91 sends source nodeKey, parent parentKey, destination newKey, the stack name
		// and the index. Both tree types are fixed at 1.
		delta.startDelta(91);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", getJSONOptString(counters, "nodeKey"));
		delta.addValueTag("rw_tree_type_dest", 1);
		delta.addValueTag("rw_node_key_parent",
				getJSONOptString(counters, "parentKey"));
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "newKey"));
		delta.addValueTag("rw_panelstack_name",
				getJSONOptString(counters, "panelStackName"));
		delta.addValueTag("index", getJSONOptInt(counters, "index"));

		delta.endDelta();
	}

	public void addNewPanelStackHandler(RWDelta delta, 
			JsonObject counters, WebObjectsFactory factory) throws Exception {
		// Delta type 4 for a node of sub type 16 under parentPanelKey, at the fixed index 1. The
		// new node's own key comes from "nodeKey", and title pattern 2 is added only for an info
		// window.
		String nodeKey = getJSONOptString(counters, "parentPanelKey");
		String newKey = getJSONOptString(counters, "nodeKey");
		boolean isInfoWindow = getJSONOptBoolean(counters, "isInfoWindow", false);

		delta.startDelta(4);
		delta.addValueTag("rw_tree_type", 1);
		delta.addValueTag("rw_node_key", newKey);
		delta.addValueTag("rw_node_type", 1);
		delta.addValueTag("rw_node_key_parent", nodeKey);
		delta.addValueTag("index", 1);
		delta.addValueTag("rw_node_sub_type", 16);
		if (isInfoWindow) {
			delta.addValueTag("rw_title_pattern", 2);
		}
		delta.endDelta();
	}

	/**
	 * remove a unit
	 */
	public void removeUnitHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Rejects types of 100 and up, as macroMoveUnitHandler does. clearTargets picks delta 199
		// over 5.
		int unitType = this.getUnitType(counters, "unitType");
		if (!this.isNode(unitType) && !this.isSection(unitType))
			throw new IllegalArgumentException("Removing units of type " + unitType + " is not supported by this task");

		int clearTarget = getJSONOptBoolean(counters, "clearTargets") ? 199
				: 5;// macro delete ?199:5
		boolean clearInfo = getJSONOptBoolean(counters, "clearInfo");

		this.startDelta(delta, counters, unitType, clearTarget, "unitKey", null);
		if (clearInfo) {
			delta.addValueTag("clear_info", 1);
		}
		delta.endDelta();
	}

	public void removeFieldHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Delta type 15 for field fieldKey of node nodeKey in tree treeType.
		delta.startDelta(15);

		delta.addValueTag("rw_tree_type", getJSONOptInt(counters, "treeType"));

		String nodeKey = getJSONOptString(counters, "nodeKey");
		delta.addValueTag("rw_node_key", nodeKey);

		String fieldKey = getJSONOptString(counters, "fieldKey");
		delta.addValueTag("rw_field_key", fieldKey);

		delta.endDelta();
	}

	/**
	 * copy a unit to another place
	 */
	public void macroCopyUnitHandler(RWDelta delta,
			JsonObject counters, WebObjectsFactory factory)
			throws Exception {
		// Same type check as macroMoveUnitHandler. The type-205 delta sends source unitKey,
		// destination newKey and parent toKey, with ast only when analysisSectionType is present.
		int unitType = this.getUnitType(counters, "unitType");
		if (!this.isNode(unitType) && !this.isSection(unitType)) {
			// not node/section
			throw new IllegalArgumentException("Unit type" + unitType + " is not supported by macroCopyUnit");
		}

		startDelta(delta, counters, unitType, 205, 
				"unitKey", null);
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "newKey"));
		delta.addValueTag("rw_node_key_parent",
				getJSONOptString(counters, "toKey"));
		if (counters.has("analysisSectionType")) {
			int ast = getJSONOptInt(counters, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}
		delta.endDelta();
	}

	public void copyFieldHandler(RWDelta delta, JsonObject counters,
			WebObjectsFactory factory) throws Exception {
		// Only field unit types 101, 102, 106 and 107 are accepted. The check runs after
		// getUnitType, so a sent 1020 is accepted as 102.
		int unitType = this.getUnitType(counters, "unitType");
		if (unitType != 102
				&& unitType != 106
				&& unitType != 107
				&& unitType != 101) {
			throw new IllegalArgumentException("Copying unit of type " + unitType
					+ " is not supported by copyField task");
		}
		// With createNode true, a type-4 node delta for newNodeKey under newNodeKeyParent comes
		// before the type-33 copy delta in the output.
		if (getJSONOptBoolean(counters, "createNode")) {
			delta.startDelta(4);
			delta.addValueTag("rw_tree_type", 1);
			delta.addValueTag("rw_node_type", 4);
			delta.addValueTag("rw_node_key_parent",
					getJSONOptString(counters, "newNodeKeyParent"));
			String nodeKey = getJSONOptString(counters, "newNodeKey");
			delta.addValueTag("rw_node_key", nodeKey);
			delta.endDelta();
		}
		delta.startDelta(33);

		// Tree types and keys are copied as strings for both the source and the destination.
		delta.addValueTag("rw_tree_type",
				getJSONOptString(counters, "treeType"));
		delta.addValueTag("rw_node_key", getJSONOptString(counters, "nodeKey"));
		delta.addValueTag("rw_field_key", getJSONOptString(counters, "fieldKey"));

		delta.addValueTag("rw_tree_type_dest",
				getJSONOptString(counters, "destTreeType"));
		delta.addValueTag("rw_node_key_dest",
				getJSONOptString(counters, "destNodeKey"));
		delta.addValueTag("rw_field_key_dest",
				getJSONOptString(counters, "destFieldKey"));
		delta.addValueTag("rw_field_name",
				getJSONOptString(counters, "fieldName"));

		delta.endDelta();
	}

    public void changeDocGroupByHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // When an instance with fetch settings exists, resets the incremental fetch block start to
        // 1. It then writes one type-44 delta per gbUnits entry (key and value) or, when that
        // array is absent, a single delta from gbKey and elemId. flags defaults to 0, and
        // addGbDelta leaves it out at that value.
        if (getRwInstance() != null) {
            RWIncrementalFetchSettings settings = getRwInstance().getIncrementalFetchSettings();
            if (settings != null) {
                settings.setBlockBegin(1);
            }
        }
        JsonArray gbArray = taskInfo.getAsJsonArray("gbUnits");
        int flags = getJSONOptInt(taskInfo, "flags", 0);
        String gbKey = null;
        String gbName = null;

        if (gbArray != null) {
            int count = gbArray.size();

            for (int i = 0; i < count; i++) {

                JsonObject _jogb = gbArray.get(i).getAsJsonObject();

                gbKey = getJSONOptString(_jogb, "key");
                gbName = getJSONOptString(_jogb, "value");

                addGbDelta(delta, flags, gbKey, gbName);
            }
        } else {

            gbKey = getJSONOptString(taskInfo, "gbKey");
            gbName = getJSONOptString(taskInfo, "elemId");

            addGbDelta(delta, flags, gbKey, gbName);
        }
    }

    public void duplicatePanelHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 90 with tree type 3 for both source and destination. rw_panel_name takes the
        // duplicateKey value.
        delta.startDelta(90);
        delta.addValueTag("rw_tree_type", 3);
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_tree_type_dest", 3);
        delta.addValueTag("rw_node_key_parent",
            getJSONOptString(taskInfo, "parentKey"));
        delta.addValueTag("rw_node_key_dest",
            getJSONOptString(taskInfo, "newKey"));
        delta.addValueTag("rw_panel_name",
            getJSONOptString(taskInfo, "duplicateKey"));
        delta.addValueTag("index",
            getJSONOptInt(taskInfo, "index"));
        delta.endDelta();
    }

    public void updateDerivedMetricOnDatasetHandler(RWDelta delta,
                                                    JsonObject taskInfo,
                                                    WebObjectsFactory factory)
        throws Exception {
        // Delta type 41 for metric did in dataset dsid of type 3, with the new name and
        // description.
        delta.startDelta(41);
        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "did"));
        delta.addValueTag("name",
            getJSONOptString(taskInfo, "name"));
        delta.addValueTag("description",
            getJSONOptString(taskInfo, "dsc"));
        delta.endDelta();
    }

    
    public void moveFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Accepts the same four field types as copyFieldHandler. With createNode, a type-4 node
        // delta comes before the type-34 move delta, which carries no destination field key or
        // name.
        int unitType = getUnitType(taskInfo, "unitType");

        if (unitType != 102
            && unitType != 106
            && unitType != 107
            && unitType != 101) {
            throw new IllegalArgumentException("Moving unit of type " + unitType
                + " is not supported by moveField task");
        }

        boolean addField = getJSONOptBoolean(taskInfo, "createNode");

        if (addField) {
            delta.startDelta(4);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_type", 4);
            delta.addValueTag("rw_node_key_parent",
                getJSONOptString(taskInfo, "newNodeKeyParent"));
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo, "newNodeKey"));
            delta.endDelta();
        }
        delta.startDelta(34);
        delta.addValueTag("rw_tree_type",
            getJSONOptString(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_tree_type_dest",
            getJSONOptString(taskInfo, "destTreeType"));
        delta.addValueTag("rw_node_key_dest",
            getJSONOptString(taskInfo, "destNodeKey"));
        delta.endDelta();

    }

    public void copyUnitHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Only normalized type 52 is supported, as delta 35 with parent toKey, destination newKey
        // and srd. Every other type throws.
        int unitType = getUnitType(taskInfo, "unitType");

        if (unitType == 52) {
            startDelta(delta,
                taskInfo,
                unitType,
                35,
                "unitKey",
                null);

            delta.addValueTag(
                "rw_node_key_parent",
                getJSONOptString(taskInfo, "toKey"));

            delta.addValueTag("rw_node_key_dest",
                getJSONOptString(taskInfo, "newKey"));

            boolean srd = getJSONOptBoolean(taskInfo, "srd");
            delta.addValueTag("srd", srd);

            delta.endDelta();
            return;
        }

        throw new IllegalArgumentException("Copying units of type "
            + unitType
            + " is not supported by this task");
    }

    public void removeControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 170 naming the control by "key" alone.
        delta.startDelta(170);

        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "key"));

        delta.endDelta();
    }

    public void addControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 171 for a control under parentKey. rw_node_key is sent only for a non-empty
        // nodeKey. The unit id and type are sent only when unitType is 0 or more (the default is
        // -1), and ctp only when isUC is true. A non-empty targetKeys array becomes a
        // target_key_collection in array order.
        delta.startDelta(171);

        delta.addValueTag("rw_node_key_parent",
            getJSONOptString(taskInfo, "parentKey"));

        String tgtKey = getJSONOptString(taskInfo, "nodeKey");
        
        if (StringUtils.isNotEmpty(tgtKey)) {
           delta.addValueTag("rw_node_key", tgtKey);
        }

        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "ctlKey"));
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));
        delta.addValueTag("rw_group_by_unit_type",
            getJSONOptInt(taskInfo, "gpType"));

        if (getJSONOptInt(taskInfo, "unitType", -1) > -1) {

            delta.addValueTag("unit_type",
                getJSONOptInt(taskInfo, "unitType"));
            delta.addValueTag("unit_id",
                getJSONOptString(taskInfo, "unitId"));
        }

        if (getJSONOptBoolean(taskInfo, "isUC")) {
            delta.addValueTag("ctp", true);
        }

        // if target keys are passed in, add them as a collection
        JsonArray jaTgtUnits = taskInfo.getAsJsonArray("targetKeys");
        if (jaTgtUnits != null && jaTgtUnits.size() > 0) {
            delta.addChild("target_key_collection");
            int size = jaTgtUnits.size();
            for (int i = 0; i < size; i++) {
                delta.addValueTag("target_key", jaTgtUnits.get(i).getAsString());
            }
            delta.closeElement();
        }

        delta.endDelta();
    }

    public void replaceControlHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 225 on tree type 1 naming the node, the control, the control type and the new
        // unit.
        delta.startDelta(225);

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_control_key",
            getJSONOptString(taskInfo, "ctlKey"));
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));
        delta.addValueTag("unit_id",
            getJSONOptString(taskInfo, "unitId"));
        delta.addValueTag("unit_type",
            getJSONOptInt(taskInfo, "unitType"));

        delta.endDelta();
    }

    public void addControlTargetDatasetHandler(RWDelta delta,
                                               JsonObject taskInfo,
                                               WebObjectsFactory factory)
        throws Exception {

        // Type-127 delta on the split keyContext that adds dataset tgtDid, of type 3, to the
        // control.
        startDelta(delta,
            111,
            getJSONOptString(taskInfo, "keyContext"),
            127);

        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "tgtDid"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_data_set_type", 3);
        delta.endDelta();

    }

    public void changeControlElementSourceHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        // Delta type 158 with the element source option, defaulting to 1.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 158);

        delta.addValueTag("rw_control_element_source_option",
            getJSONOptInt(taskInfo, "ctlElementSrc", 1));

        delta.endDelta();
    }

    public void removeControlTargetDatasetHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        // Delta type 128, the counterpart of 127, for dataset tgtDid of type 3.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 128);

        delta.addValueTag("rw_data_set_id",
            getJSONOptString(taskInfo, "tgtDid"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_data_set_type", 3);

        delta.endDelta();

    }

    public void clearControlTargetDatasetHandler(RWDelta delta,
                                                  JsonObject taskInfo,
                                                  WebObjectsFactory factory)
        throws Exception {

        // Delta type 129 with only the key tags and tree type 1.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 129);

        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();

    }

    public void setControlSourceHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        String keyContext = getJSONOptString(taskInfo, "keyContext");

        // the key context is a record-separator delimited list of keys
        String[] keyParts = keyContext.split("\u001e");
        JsonArray removeCGB = taskInfo.getAsJsonArray("removeCGB");
        removeControlTargets(delta, keyParts[1], removeCGB, keyParts[2]);

        startDelta(delta, 111, keyContext, 73);
        delta.addValueTag("rw_control_type", "1");

        String unitId = getJSONOptString(taskInfo, "unitId");
        // The unit id and type are written together whenever unitId is non-null.
        if (unitId != null) {
            delta.addValueTag("unit_id", unitId);
            delta.addValueTag("unit_type", getJSONOptInt(taskInfo, "unitType"));
        }

        delta.endDelta();
    }

    public void addControlTargetHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 154 adds tgtKey as a target. ctp is 1 when isUC is true and 2 otherwise.
        // replace_object and its type are added only when rplObjId is non-empty.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 154);

        delta.addValueTag("target_key",
            getJSONOptString(taskInfo, "tgtKey"));

        delta.addValueTag("rw_tree_type", 1);

        int targetType =
            getJSONOptBoolean(taskInfo, "isUC") ? 1
                                                :
                2;

        delta.addValueTag("ctp",
            targetType);

        String rplObjId =
            getJSONOptString(taskInfo,
                "rplObjId");

        if (StringUtils.isNotEmpty(rplObjId)) {

            delta.addValueTag(
                "replace_object",
                rplObjId);

            int rplObjTp =
                getJSONOptInt(taskInfo,
                    "rplObjTp");

            delta.addValueTag(
                "replace_object_type",
                rplObjTp);
        }

        delta.endDelta();
    }

    public void replaceControlTargetHandler(RWDelta delta,
                                            JsonObject taskInfo,
                                            WebObjectsFactory factory)
        throws Exception {

        // Delta type 210, keyed directly by nodeKey without a control key. The replacement object
        // is sent as unit id and unit type.
        delta.startDelta(210);

        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));

        delta.addValueTag("rw_tree_type", 1);

        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));

        delta.addValueTag("unit_id",
            getJSONOptString(taskInfo, "rplObjId"));

        delta.addValueTag("unit_type",
            getJSONOptInt(taskInfo, "rplObjTp"));

        delta.endDelta();
    }

    public void removeControlTargetHandler(RWDelta delta,
                                           JsonObject taskInfo,
                                           WebObjectsFactory factory)
        throws Exception {
        // Delta type 155 removes target tgtKey from the control named by keyContext.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 155);

        delta.addValueTag("target_key",
            getJSONOptString(taskInfo, "tgtKey"));
        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();
    }

    public void clearControlTargetHandler(RWDelta delta,
                                          JsonObject taskInfo,
                                          WebObjectsFactory factory)
        throws Exception {
        // Delta type 69 for keyContext, carrying only tree type 1.
        startDelta(delta, 111, getJSONOptString(taskInfo, "keyContext"), 69);
        delta.addValueTag("rw_tree_type", 1);

        delta.endDelta();
    }

    public void setCandidateObjectsHandler(RWDelta delta,
                                           JsonObject taskInfo,
                                           WebObjectsFactory factory)
        throws Exception {
        // Type-211 delta on the split keyContext. When units is present, each non-null entry
        // becomes a unit_object with id and tp inside units_collection. An empty array still
        // writes an empty collection.
        startDelta(delta,
            111,
            getJSONOptString(taskInfo, "keyContext"),
            211);

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_control_type",
            getJSONOptInt(taskInfo, "ctlType"));

        JsonArray ja = taskInfo.getAsJsonArray("units");
        if (ja != null && !ja.isJsonNull()) {
            delta.addChild("units_collection");

            for (int i = 0; i < ja.size(); i++) {
                JsonObject unit = ja.get(i).getAsJsonObject();
                if (unit != null && !unit.isJsonNull()) {
                    delta.addChild("unit_object");

                    delta.addValueTag("unit_id",
                        getJSONOptString(unit, "id"));
                    delta.addValueTag("unit_type",
                        getJSONOptInt(unit, "tp"));

                    delta.closeElement();
                }
            }

            delta.closeElement();
        }

        delta.endDelta();
    }

    public void setControlAttributeFormsHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory) {

        // Writes delta 117, setting attribute_form_display_option to 4, then delta 118, listing
        // every fs entry as a form_id in order; fs must be present. The node key is the unit-key
        // part of keyContext.
        String contextKeyStr = getJSONOptString(taskInfo, "keyContext");
        contextKeyStr = getUnitKey(contextKeyStr);

        String ctrlKeyStr =
            getJSONOptString(taskInfo, "ctrlKey");

        JsonArray jaFormIds = taskInfo.getAsJsonArray("fs");
        delta.startDelta(117);

        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            contextKeyStr);
        delta.addValueTag("rw_control_key", ctrlKeyStr);
        delta.addValueTag("attribute_form_display_option", 4);

        delta.endDelta();

        delta.startDelta(118);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            contextKeyStr);
        delta.addValueTag("rw_control_key", ctrlKeyStr);
        delta.addChild("form_ids");

        for (Iterator it = jaFormIds.iterator(); it.hasNext();) {
            JsonElement  jeFormId = (JsonElement) it.next();
            delta.addValueTag(
                "form_id",
                jeFormId.getAsString());
        }
        delta.closeElement();

        delta.endDelta();
    }

    public void editSelectorPropsHandler(RWDelta delta, JsonObject task, WebObjectsFactory factory) {

        // Each property has its own try block, so an exception while reading or writing one skips
        // only that delta. show_all goes as delta 78 with "1" or "0", and the alias as delta 81.
        // Totals go as delta 84 when showTotals is true and 85 when it is false, both with
        // subtotal_type -10. The node key is the unit-key part of keyContext.
        String contextKeyStr = getJSONOptString(task, "keyContext");

        contextKeyStr = getUnitKey(contextKeyStr);

        String ctrlKeyStr = getJSONOptString(task, "ctrlKey");

        try {
            String showAll = getJSONBoolean(task, "showAll") ? "1" : "0";
            addSelectorPropertyDelta(delta,
                78,
                "show_all",
                showAll,
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }

        try {
            String allAlias = getJSONString(task, "allAlias");
            addSelectorPropertyDelta(delta,
                81,
                "rw_all_alias",
                allAlias,
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }

        try {
            boolean showSubtotals = getJSONBoolean(task, "showTotals");
            addSelectorPropertyDelta(delta,
                showSubtotals ?
                    84 :
                    85,

                "subtotal_type",
                String.valueOf(-10),
                contextKeyStr,
                ctrlKeyStr);
        } catch (Exception e) {
        }
    }

    private void addSelectorPropertyDelta(RWDelta delta,
                                          int method,
                                          String tag,
                                          String value,
                                          String ctxKey,
                                          String ctlKey) {

        // The property tag is written before the node and control keys.
        delta.startDelta(method);

        delta.addValueTag(tag, value);

        delta.addValueTag("rw_node_key", ctxKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.endDelta();
    }

    public void editFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Delta type 13 with tree type, node, field key, field type, name and value.
        delta.startDelta(13);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_field_type",
            getJSONOptInt(taskInfo, "fieldType"));
        delta.addValueTag("rw_field_name",
            getJSONOptString(taskInfo, "fieldName"));
        delta.addValueTag("rw_field_value",
            getJSONOptString(taskInfo, "fieldValue"));
        delta.endDelta();
    }

    public void addFieldHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // With createNode true, a type-4 node delta under nodeKeyParent comes first. The type-11
        // field delta then names the same nodeKey.
        boolean addField = getJSONOptBoolean(taskInfo, "createNode");

        if (addField) {
            delta.startDelta(4);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_type", 4);
            delta.addValueTag("rw_node_key_parent",
                getJSONOptString(taskInfo, "nodeKeyParent"));
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo, "nodeKey"));
            delta.endDelta();

        }

        delta.startDelta(11);
        delta.addValueTag("rw_tree_type",
            getJSONOptInt(taskInfo, "treeType"));
        delta.addValueTag("rw_node_key",
            getJSONOptString(taskInfo, "nodeKey"));
        delta.addValueTag("rw_field_key",
            getJSONOptString(taskInfo, "fieldKey"));
        delta.addValueTag("rw_field_type",
            getJSONOptInt(taskInfo, "fieldType"));
        delta.addValueTag("rw_field_name",
            getJSONOptString(taskInfo, "fieldName"));
        delta.endDelta();

    }

    public void setControlShowAllHandler(RWDelta delta, JsonObject taskInfo, WebObjectsFactory factory)
        throws Exception {
        // Uses the overload that takes explicit node and control keys, so nodeKey and controlKey
        // are written without splitting. setSelectorShowAllHandler, by contrast, splits
        // keyContext.
        startDelta(delta,
            111,
            78,
            getJSONOptString(taskInfo, "nodeKey"),
            getJSONOptString(taskInfo, "controlKey"));

        delta.addValueTag("show_all",
            getJSONOptBoolean(taskInfo, "showAll"));

        delta.endDelta();
    }

    /**
     * Adds a percent-to-total report manipulation for the metric and units given in the JSON object.
     * The GUID is added only when {@code addGuid} is set.
     */
    private void buildPercentToTotal(RWDelta delta, JsonObject taskInfo, boolean addGuid) throws Exception {
        // The method-23 manipulation holds the metric, the axes bitmap, any replace and dropzone
        // tags, and then a units_collection of flat unit_id/unit_type pairs. A missing units array
        // leaves the collection empty.
        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 23);
        delta.addValueTag("metric_id", getJSONOptString(taskInfo, "metric_id"));
        delta.addValueTag("axes_bitmap", getJSONOptInt(taskInfo, "axes_bitmap"));
        addPositionAndReplace(delta, taskInfo);

        delta.addChild("units_collection");
        JsonArray units = taskInfo.getAsJsonArray("units");
        if (units != null) {
            for (int i = 0; i < units.size(); i++) {
                JsonObject unit = units.get(i).getAsJsonObject();
                delta.addValueTag("unit_id", getJSONOptString(unit, "id"));
                delta.addValueTag("unit_type", getJSONOptString(unit, "type"));
            }
        }
        delta.closeElement();

        // The GUID goes inside the manipulation only when requested. The template path of
        // addPercentToTotalMetricHandler writes it at delta level instead.
        if (addGuid) {
            addGUID(delta, taskInfo);
        }
        delta.closeElement();
    }

    public void addPercentToTotalMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        // useDatasetManipulation picks a type-142 dataset delta that wraps the manipulation
        // together with the accept flags. Otherwise a type-19 delta is written on nodeKey in
        // treeType, with the GUID placed before the manipulation element.
        boolean useDatasetManipulation = getJSONOptBoolean(taskInfo, "useDatasetManipulation");

        if (useDatasetManipulation) {
            delta.startDelta(142);
            delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
            delta.addChild("report_manipulations");
            buildPercentToTotal(delta, taskInfo, true);
            delta.addValueTag("accept_partial_result", 1);
            delta.addValueTag("accept_sql_manipulation", 1);
            delta.closeElement();
            delta.endDelta();
        } else {
            delta.startDelta(19);
            delta.addValueTag("rw_node_key",
                getJSONOptString(taskInfo,
                    "nodeKey"));

            delta.addValueTag("rw_tree_type",
                getJSONOptInt(taskInfo,
                    "treeType"));

            addGUID(delta, taskInfo);

            buildPercentToTotal(delta, taskInfo, false);
            delta.endDelta();

        }
    }

    public void addTransformationMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        // Type-142 dataset delta with one method-25 manipulation holding the metric, the
        // transformation, the formula type and the GUID, followed by both accept flags inside
        // report_manipulations.
        delta.startDelta(142);
        delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
        delta.addChild("report_manipulations");

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 25);
        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "metricId"));
        delta.addValueTag("transformation_id",
            getJSONOptString(taskInfo, "transformationId"));
        delta.addValueTag("formula_type",
            getJSONOptString(taskInfo, "formulaType"));
        addGUID(delta, taskInfo);
        delta.closeElement();

        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);

        delta.closeElement();

        delta.endDelta();
    }

    public void addRankMetricHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {

        // Type-142 dataset delta with a method-24 manipulation. Each breakBys entry is written as
        // a flat unit_id/unit_type pair directly in the manipulation, followed by the GUID.
        delta.startDelta(142);
        delta.addValueTag("rw_data_set_id", getJSONOptString(taskInfo, "dsId"));
        delta.addChild("report_manipulations");

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 24);

        delta.addValueTag("metric_id",
            getJSONOptString(taskInfo, "metricId"));

        delta.addValueTag("is_ascending",
            getJSONOptInt(taskInfo, "isAscending"));

        JsonArray breakBys = taskInfo.getAsJsonArray("breakBys");
        if (breakBys != null) {
            for (int i = 0; i < breakBys.size(); i++) {
                JsonObject bb = breakBys.get(i).getAsJsonObject();
                delta.addValueTag("unit_id",
                    getJSONOptString(bb, "id"));
                delta.addValueTag("unit_type",
                    getJSONOptString(bb, "type"));
            }

        }
     
        addGUID(delta, taskInfo);
        delta.closeElement();

        delta.addValueTag("accept_partial_result", 1);
        delta.addValueTag("accept_sql_manipulation", 1);

        delta.closeElement();

        delta.endDelta();
    }

    public void createEmbeddedFilterHandler(RWDelta delta, JsonObject taskInfo,
        WebObjectsFactory factory) throws Exception {
        // Delta type 223 declares filterId as the new object id and filterName as its name, then
        // embeds the filter parsed from expr inside an f element.
        delta.startDelta(223);
        delta.addChild("new_object_ids");
        delta.addValueTag("new_object_id", getJSONOptString(taskInfo, "filterId"));
        delta.closeElement();

        delta.addValueTag("name", getJSONOptString(taskInfo, "filterName"));
        delta.addChild("f");

        // parse the simplified expression into a new filter and embed its XML
        String expr = getJSONOptString(taskInfo, "expr");

        WebFilter newFilter = (WebFilter) factory.getObjectSource().getNewObject(
            1,
            256);

        WebExpressionParser exprParser =
            new WebExpressionParser(factory,
                WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED,
                expr,
                newFilter);
        exprParser.parse();

        delta.addRawXML(newFilter.getXML());
        delta.closeElement();
        delta.endDelta();
    }

	/**
	 * Create delta snippet for adding a derived metric to a dataset.
	 */
	public void addDerivedMetricToDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// check if it is a metric in regular report
		boolean useDSM = getJSONOptBoolean(res, "useDatasetManipulation");

		// With dataset manipulation, writes type 142 with method 17 inside report_manipulations
		// plus the accept flags. Otherwise writes delta type 40 on dataset type 3. Both share
		// buildAddEditDMCommonDelta and add the GUID after it.
		if (useDSM) {
			// for metric in regular report
			delta.startDelta(142);
			delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));

			delta.addChild("report_manipulations");
			delta.addChild("report_manipulation");
			delta.addValueTag("report_manipulation_method", 17);

			buildAddEditDMCommonDelta(delta, res, factory);
			addGUID(delta, res);

			delta.closeElement(); // report_manipulation
			delta.addValueTag("accept_partial_result", 1);
			delta.addValueTag("accept_sql_manipulation", 1);

			delta.closeElement(); // report_manipulations
			delta.endDelta();

		} else {

			// for metric in Dataset
			delta.startDelta(40);
			delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
			delta.addValueTag("rw_data_set_type", 3);

			buildAddEditDMCommonDelta(delta, res, factory);
			addGUID(delta, res);

			delta.endDelta();
		}

	}

	public void removeDerivedMetricFromDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// Delta type 42 removing metricId from dataset dsid of type 3.
		delta.startDelta(42);

		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		delta.addValueTag("rw_data_set_type", 3);
		delta.addValueTag("metric_id", getJSONOptString(res, "metricId"));

		delta.endDelta();
	}

	/**
	 * Apply a property to a document unit
	 */

	public void editDocUnitPropHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// Delta type 162 sets property prop of a unit to value, with the "types" tag carrying the
		// property number. Dataset tags are added only for a non-empty dsid, and form_id only for
		// a non-empty formId.
		String dsId = getJSONOptString(res, "dsid", null);
		String formId = getJSONOptString(res, "formId", null);

		delta.startDelta(162);
		if (StringUtils.isNotEmpty(dsId)) {
			delta.addValueTag("rw_data_set_id", dsId);
			delta.addValueTag("rw_data_set_type", 3);
		}
		delta.addValueTag("unit_id", getJSONOptString(res, "unitId"));
		delta.addValueTag("unit_type", getJSONOptInt(res, "unitType"));
		if (StringUtils.isNotEmpty(formId)) {
			delta.addValueTag("form_id", formId);
		}
		delta.addValueTag("types", getJSONOptInt(res, "prop"));
		delta.addValueTag("value", getJSONOptString(res, "value"));

		delta.endDelta();
	}

	/**
	 * Apply format properties to derived metric in dataset
	 */
	public void formatDerivedMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 46
		delta.startDelta(46);
		// Delta type 46 on metric mid in dataset dsid. The format body comes from the request's
		// format object, converted by getWebFormatFromAction.
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		delta.addValueTag("metric_id", getJSONOptString(res, "mid"));
		delta.addValueTag("rw_data_set_type", 3);

		getWebFormatFromAction(res, factory).generateDeltaBody(delta, false);

		delta.endDelta();
	}

	/**
	 * Apply format properties to a derived (consolidation) element
	 */
	public void formatDerivedElementHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 181
		delta.startDelta(181);
		// Delta type 181 naming the consolidation and its element. The format body is handled as
		// in formatDerivedMetricHandler.
		delta.addValueTag("consolidation_id", getJSONOptString(res, "cid"));
		delta.addValueTag("consolidation_element_id", getJSONOptString(res, "ceid"));

		getWebFormatFromAction(res, factory).generateDeltaBody(delta, false);

		delta.endDelta();
	}

	private WebFormat getWebFormatFromAction(JsonObject actionObject, WebObjectsFactory factory) throws WebObjectsException {
		// Creates a format for unit type 100 and target 1, and fills it from the action's format
		// object with the inherited addFormatProperties.
		JsonObject formatObj = getJSONOptObject(actionObject, "format");

		WebFormat newDSMForm = newFormat(factory, 100, 1);
		addFormatProperties(formatObj, newDSMForm);
		return newDSMForm;
	}

	public void changeGridDisplayModeHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 32: Change grid display mode
		delta.startDelta(32);
		// Delta type 32 with the display mode sent as a string. setGridDisplayModeHandler writes
		// the same type from unitKey and sends an integer.
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("rw_grid_display_mode", String.valueOf(getJSONOptInt(res, "displayMode")));
		delta.endDelta();
	}

	public void applyReconciliationHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// Delta type 140 with one recon element. clr_af is always written, as "1" or "0". clr_fs
		// is written only as "0", when clr_fs is false (it defaults to true), and is_rr only as
		// "1". Each members entry becomes a member with a key element for the source and a value
		// element for the target.
		delta.startDelta(140);

		delta.addChild("recon");
		{
			delta.addAttribute("clr_af", getJSONOptBoolean(res, "clr_af") ? "1" : "0");

			if (!getJSONOptBoolean(res, "clr_fs", true)) {
				delta.addAttribute("clr_fs", "0");
			}

			if (getJSONOptBoolean(res, "is_rr")) {
				delta.addAttribute("is_rr", "1");
			}

			delta.addChild("mi");
			{
				// manifest_objects
				delta.addChild("manifest_objects");

				{
					JsonArray members = res.getAsJsonArray("members");
					int count = members.size();
					for (int i = 0; i < count; i++) {
						JsonObject member = members.get(i).getAsJsonObject();

						// member
						delta.addChild("member");
						{
							// key
							delta.addChild("key");

							delta.addAttribute("oid", getJSONOptString(member, "srcid"));
							delta.addAttribute("ot", getJSONOptInt(member, "srct"));

							// Container id and type are added to the key only when srcContDid is
							// non-empty.
							String srcid = getJSONOptString(member, "srcContDid");

							if (StringUtils.isNotEmpty(srcid)) {
								delta.addAttribute("cont_did", srcid);
								delta.addAttribute("cont_tp", getJSONOptString(member, "srcContType"));
							}

							delta.closeElement();

							String tgtid = getJSONOptString(member, "tgtid");
							int type = getJSONOptInt(member, "tgtt");

							String tgtid1 = getJSONOptString(member, "tgtContDid");
							String tgtType = getJSONOptString(member, "tgtContType");

							// value
							delta.addChild("value");
							// An empty target id leaves the value element with no attributes. The
							// container attributes also need a non-empty tgtContDid.
							if (tgtid.length() != 0) {
								delta.addAttribute("oid", tgtid);
								delta.addAttribute("ot", type);

								if (StringUtils.isNotEmpty(tgtid1)) {
									delta.addAttribute("cont_did", tgtid1);
									delta.addAttribute("cont_tp", tgtType);
								}

							}
							delta.closeElement();

						}
						delta.closeElement(); // member

					}

				}

				delta.closeElement(); // manifest_objects

			}

			delta.closeElement(); // mi

		}
		delta.closeElement(); // recon

		delta.endDelta();
	}

	public void replaceDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 97: Replace Dataset
		delta.startDelta(97);
		delta.addValueTag("rw_old_data_set_id", getJSONOptString(res, "ods"));
		delta.addValueTag("rw_old_data_set_type", 3);
		delta.addValueTag("rw_new_data_set_id", getJSONOptString(res, "nds"));
		delta.addValueTag("rw_new_data_set_type", 3);
		delta.endDelta();
	}

	/**
	 * Adds replace tags with source_type 4 when replaceSourceId is present. Adds a dropzones
	 * element only when useDropzone is true and dropzones is present. Each dropzone carries
	 * optional position and ax attributes and its id as text: {"position":2,"dropzoneId":"Z"}
	 * gives a dropzone with position 2 and text Z.
	 */
	private void addPositionAndReplace(RWDelta delta, JsonObject res) throws Exception {
		// Check if user is replacing an object. If yes, add replace tag on
		// top of
		// create tag.
		if (res.has("replaceSourceId")) {
			delta.addValueTag("replace_source", 1);
			delta.addValueTag("source_id", getJSONOptString(res, "replaceSourceId"));
			delta.addValueTag("source_type", 4);
		}

		if (getJSONOptBoolean(res, "useDropzone") && res.has("dropzones")) {
			JsonArray jsonArray22 = res.getAsJsonArray("dropzones");
			int length22 = jsonArray22.size();

			delta.addChild("dropzones");

			for (int i = 0; i < length22; i++) {
				delta.addChild("dropzone");
				JsonObject obj21 = jsonArray22.get(i).getAsJsonObject();
				if (obj21.has("position")) {
					delta.addAttribute("position", getJSONOptInt(obj21, "position"));
				}
				if (obj21.has("ax")) {
					delta.addAttribute("ax", getJSONOptInt(obj21, "ax"));
				}
				delta.addText(getJSONOptString(obj21, "dropzoneId"));
				delta.closeElement();
			}
			delta.closeElement();
		}
	}

	private void createAddUpdateShortcutMetric(RWDelta delta, JsonObject res, boolean isUpdate) throws Exception {
		// Shared by adding (delta 115) and updating (delta 195) a shortcut metric. An add sends
		// the node key and any tree type above zero; an update sends metric id mid instead. Both
		// send the function types, an fprms list, the GUID, and an auxiliary_parameter block with
		// break-bys, sorts, properties and position/replace tags.
		delta.startDelta(isUpdate ? 195 : 115);

		String dsid = getJSONOptString(res, "dsid");

		if (StringUtils.isNotEmpty(dsid)) {
			delta.addValueTag("rw_data_set_id", dsid);
			delta.addValueTag("rw_data_set_type", 3);
		}

		// function type
		delta.addValueTag("function_type", getJSONOptInt(res, "funcType"));

		int funcType = getJSONOptInt(res, "funcType2");
		// function_type_2 is sent only for a positive funcType2.
		if (funcType > 0) {
			delta.addValueTag("function_type_2", funcType);
		}

		if (isUpdate) {
			// metric id
			delta.addValueTag("metric_id", getJSONOptString(res, "mid"));
		} else {
			// node key
			String nodeKey = getJSONOptString(res, "nodeKey");

			if (StringUtils.isNotEmpty(nodeKey)) {
				delta.addValueTag("rw_node_key", nodeKey);
			}

			int treeType = getJSONOptInt(res, "treeType", -1);

			if (treeType > 0) {
				delta.addValueTag("rw_tree_type", treeType);
			}
		}

		delta.addChild("fprms");
		{
			JsonArray jsonArray = res.getAsJsonArray("units");

			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JsonObject obj = jsonArray.get(i).getAsJsonObject();

					// fprm
					delta.addChild("fprm");
					{
						// A unit with an id is sent as unit_id/unit_type; otherwise a non-empty
						// cst is sent. With neither, the fprm element stays empty but keeps its
						// place in the list.
						if (getJSONOptString(obj, "id").length() != 0) {
							delta.addValueTag("unit_id", getJSONOptString(obj, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj, "type"));
						} else {
							if (getJSONOptString(obj, "cst").length() != 0) {
								delta.addValueTag("cst", getJSONOptString(obj, "cst"));
							}
						}
					}
					delta.closeElement();

				}
			}
		}
		delta.closeElement();

		addGUID(delta, res);

		// auxiliary parameter
		{
			delta.addChild("auxiliary_parameter");

			{
				JsonArray jsonArray11 = res.getAsJsonArray("breakBys");
				int length11;
				// Break-bys are written flat inside break_by_units, each as either a dmy value or
				// a unit pair. The sorts below instead wrap each entry in its own sort element.
				if (jsonArray11 != null && (length11 = jsonArray11.size()) > 0) {
					// add break by
					delta.addChild("break_by_units");
					for (int i = 0; i < length11; i++) {
						JsonObject obj10 = jsonArray11.get(i).getAsJsonObject();

						String dmy = getJSONOptString(obj10, "dmy");
						if (StringUtils.isNotEmpty(dmy)) {
							delta.addValueTag("dmy", dmy);
						} else {
							delta.addValueTag("unit_id", getJSONOptString(obj10, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj10, "type"));
						}
					}
					delta.closeElement();
				}
			}
			{
				JsonArray jsonArray17 = res.getAsJsonArray("sortBys");
				if (jsonArray17 != null && jsonArray17.size() > 0) {
					// add sort
					delta.addChild("sorts");
					for (int i = 0; i < jsonArray17.size(); i++) {
						JsonObject obj16 = jsonArray17.get(i).getAsJsonObject();
						String dmy = getJSONOptString(obj16, "dmy");

						// sort
						delta.addChild("sort");
						if (StringUtils.isNotEmpty(dmy)) {
							delta.addValueTag("dmy", dmy);
						} else {
							delta.addValueTag("unit_id", getJSONOptString(obj16, "id"));
							delta.addValueTag("unit_type", getJSONOptInt(obj16, "type"));
						}
						delta.closeElement();
					}
					delta.closeElement();
				}

			}
			{
				JsonArray jsonArray21 = res.getAsJsonArray("prs");
				if (jsonArray21 != null && jsonArray21.size() > 0) {
					delta.addChild("prs");
					for (int i = 0; i < jsonArray21.size(); i++) {
						JsonObject obj20 = jsonArray21.get(i).getAsJsonObject();

						delta.addChild("pr");
						delta.addAttribute("n", getJSONOptString(obj20, "n"));
						delta.addAttribute("v", getJSONOptString(obj20, "v"));
						delta.closeElement();
					}
					delta.closeElement();
				}
			}
			// The position and replace tags are written inside auxiliary_parameter, before it
			// closes.
			addPositionAndReplace(delta, res);
		}
		delta.closeElement();

		delta.endDelta();
	}

	public void addShortcutMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		
		createAddUpdateShortcutMetric(delta, res, false);
	}

	public void updateShortcutMetricHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		
		createAddUpdateShortcutMetric(delta, res, true);
	}

	public void renameDatasetHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 164: Rename dataset.
		delta.startDelta(164);
		// Delta type 164, with the dataset id read from "datasetID".
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "datasetID"));
		delta.addValueTag("name", getJSONOptString(res, "name"));
		delta.endDelta();
	}

	public void renameEmmaSrcTableHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// Type-142 delta with a method-116 manipulation whose stb element carries the table id and
		// the new name. Only accept_sql_manipulation is written, not accept_partial_result.
		delta.startDelta(142);
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "dsid"));
		{
			delta.addChild("report_manipulations");
			{
				delta.addChild("report_manipulation");
				delta.addValueTag("report_manipulation_method", 116);
				{
					delta.addChild("stb");
					delta.addAttribute("did", getJSONOptString(res, "did"));
					delta.addAttribute("n", getJSONOptString(res, "n"));
					delta.closeElement();

				}
				delta.closeElement();
			}

			delta.addValueTag("accept_sql_manipulation", 1);
			delta.closeElement();
		}
		delta.endDelta();
	}

	public void editNodeHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 8
		delta.startDelta(8);
		// Delta type 8 linking node nodeKey to dataset datasetId of type 3.
		delta.addValueTag("rw_tree_type", getJSONOptInt(res, "treeType"));
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("rw_data_set_id", getJSONOptString(res, "datasetId"));
		delta.addValueTag("rw_data_set_type", 3);
		delta.endDelta();
	}

	private WebFormat getFormatObjFromJson(WebObjectsFactory factory, JsonObject formatObj, int unitType, int formatType, boolean isJson,
			boolean isHtmlEncoded) throws Exception {
		// Converts a two-level JSON object (property set name, then property name, then value)
		// into a WebFormat. LayoutXML under FormattingSize and SurveyProps under FormattingHTML
		// hold objects: with isJson false they become layout XML through setXMLLayoutProperty;
		// otherwise their JSON text is stored. Every other value is read as a string, HTML-decoded
		// when isHtmlEncoded is set, and applied through updateRWUnitProperty. Example:
		// {"FormattingFont":{"Size":"10"}} sets Size to "10".
		WebFormat format = newFormat(factory, unitType, formatType);
		// Extract each Format Type
		for (Map.Entry<String, JsonElement> entrySet : formatObj.entrySet()) {
			String formatTypeKey = entrySet.getKey();
			// Each first-level value must be a JSON object; for a string there, getAsJsonObject
			// throws.
			JsonObject unitTypeObj = entrySet.getValue().getAsJsonObject();

			// Update each of the unit type parameters
			for (Map.Entry<String, JsonElement> formats : unitTypeObj.entrySet()) {
				String unitTypeKey = formats.getKey();
				if (("FormattingSize".equals(formatTypeKey) && "LayoutXML".equals(unitTypeKey))
						|| ("FormattingHTML".equals(formatTypeKey) && "SurveyProps".equals(unitTypeKey))) {
					if (!isJson) {
						setXMLLayoutProperty(format, formatTypeKey, unitTypeKey, formats.getValue().getAsJsonObject());
					} else {
						format.setValue(formatTypeKey, unitTypeKey, formats.getValue().getAsJsonObject().toString());
					}
				} else {
					String unitTypeProp = unitTypeObj.get(unitTypeKey).getAsString();
					// Decoding happens before the property is applied, so encoded entities such as
					// &amp;lt; are stored as the plain characters.
					if (isHtmlEncoded) {
						unitTypeProp = basicEncoder.decode(unitTypeProp);
					}
					updateRWUnitProperty(format, formatType, unitType, formatTypeKey, unitTypeKey, unitTypeProp);
				}
			}
		}
		return format;
	}

	/**
	 * Applies the formatting properties of the request to a document unit.
	 */
	public void formatHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// When clearIFWSource is given, writes its clear delta (type 236) first, then one format
		// delta for the unit. The key is keyContext, or unitKey when keyContext is empty.
		// addFormatDelta picks the delta type from the normalized unit type.
		String clearIFWSource = getJSONOptString(res, "clearIFWSource");
		if (StringUtils.isNotEmpty(clearIFWSource)) {
			clearIFWSource(delta, clearIFWSource);
		}
		int unitType = getUnitType(res, "unitType");
		int formatType = getJSONOptInt(res, "formatType");
		boolean isJson = getJSONOptBoolean(res, "isJson");

		// format must be present: get returns null for a missing member, and getAsJsonObject on
		// that null would fail.
		JsonObject format = res.get("format").getAsJsonObject();
		WebFormat webFormat = getFormatObjFromJson(factory, format, unitType, formatType, isJson,
				getJSONOptBoolean(res, "isHtmlEncoded"));

		// get uuid
		String unitId = getJSONOptString(res, "keyContext");
		if (StringUtils.isEmpty(unitId)) {
			unitId = getJSONOptString(res, "unitKey");
		}
		addFormatDelta(delta, unitId, unitType, webFormat, formatType);
	}

	public void setDefaultFormatHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		String[] applyOnTypes = getJSONOptString(res, "dssFormatTypes").split("\u001e");
		JsonObject format = res.get("format").getAsJsonObject();

		// 208: Set default formatting
		delta.startDelta(208);
		delta.addValueTag("apply_format", true);

		delta.addChild("rw_default_format_types");
		for (String t : applyOnTypes) {
			delta.addValueTag("rw_default_format_type", Integer.valueOf(t).intValue());
		}
		delta.closeElement();

		// Unit type -1 and format type 0 are passed, so the unit-type-9 title rule in
		// updateRWUnitProperty does not apply here.
		WebFormat webFormat = getFormatObjFromJson(factory, format, -1, 0, false, false);
		webFormat.generateDeltaBody(delta, false);

		delta.endDelta();
	}

	/**
	 * delta 226
	 * 
	 * @param delta
	 * @param factory
	 */
	public void useAlternateFilterTechniqueHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 226: Enable the alternate filter technique
		delta.startDelta(226);
		// Delta type 226 for the control, with enabled taking the integer read from "pdf".
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("rw_control_key", getJSONOptString(res, "ctlKey"));
		delta.addValueTag("rw_control_type", getJSONOptInt(res, "ctlType"));

		delta.addValueTag("enabled", getJSONOptInt(res, "pdf"));

		delta.endDelta();
	}

	public void importDashboardHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 0: Open empty document object if there is no existing document object
		startDelta(delta, res, 0, 52, null);

		// Key type 0 is neither 111 nor a field type, so the five-argument startDelta above writes
		// no key tag. doid is sent when non-empty, and rid only when doid is empty. Import options
		// are 0. A non-empty newPanelKey adds the child key with its analysis section type.
		String doid = getJSONOptString(res, "doid");
		String rid = getJSONOptString(res, "rid");

		if (StringUtils.isNotEmpty(doid)) {
			delta.addValueTag("doid", doid);
		} else if (StringUtils.isNotEmpty(rid)) {
			delta.addValueTag("rid", rid);
		}

		int opts = 0;
		delta.addValueTag("import_rwd_options", opts);

		String newPanelKey = getJSONOptString(res, "newPanelKey");

		if (StringUtils.isNotEmpty(newPanelKey)) {
			delta.addValueTag("rw_node_key_child", newPanelKey);

			// read from res
			int ast = getJSONOptInt(res, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}
		delta.endDelta();

	}

	public void addLayoutHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {

		// 0: Open empty document object if there is no existing document
		// object
		startDelta(delta, res, 0, 52, "nodeKey", null);

		// The six-argument startDelta above writes rw_node_key from nodeKey for delta type 52. The
		// document id here is a fixed constant, not a request value, and import options are 1. A
		// type-51 delta for the same nodeKey follows this one.
		delta.addValueTag("doid", "4802DE4C4C18F434C75BFA84EC8A5E4B");
		delta.addValueTag("index", getJSONOptInt(res, "index"));

		int opts = 1;
		delta.addValueTag("import_rwd_options", opts);

		// titlePattern
		int titlePattern = getJSONOptInt(res, "titlePattern", 0);
		delta.addValueTag("rw_title_pattern", titlePattern);

		String newPanelKey = getJSONOptString(res, "newPanelKey");

		if (StringUtils.isNotEmpty(newPanelKey)) {
			delta.addValueTag("rw_node_key_child", newPanelKey);
			// read from res
			int ast = getJSONOptInt(res, "analysisSectionType");
			delta.addValueTag("ast", ast);
		}

		delta.endDelta();

		// Apply the selected layout or template 51
		startDelta(delta, res, 0, 51, "nodeKey", null);
		delta.endDelta();

	}

	public void duplLayoutHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// 163: Duplicate node key
		delta.startDelta(163);
		// Delta type 163 sends srcKey, destKey, a name and an index. A type-51 delta for destKey
		// follows.
		delta.addValueTag("rw_node_key", getJSONOptString(res, "srcKey"));
		delta.addValueTag("rw_node_key_dest", getJSONOptString(res, "destKey"));
		delta.addValueTag("name", getJSONOptString(res, "name"));
		delta.addValueTag("index", getJSONOptInt(res, "index"));
		delta.endDelta();
		// 51: Apply the selected layout or template
		delta.startDelta(51);
		delta.addValueTag("rw_node_key", getJSONOptString(res, "destKey"));
		delta.endDelta();
	}

	public void changeFilteringHandler(RWDelta delta, JsonObject res, WebObjectsFactory factory) throws Exception {
		// Delta type 176. The tree type is sent only when above zero, flags comes from filterMode,
		// and ctp is 1 when isUC is true and 2 otherwise.
		delta.startDelta(176);

		int treeType = getJSONOptInt(res, "treeType", -1);

		if (treeType > 0) {
			delta.addValueTag("rw_tree_type", treeType);
		}
		delta.addValueTag("rw_node_key", getJSONOptString(res, "nodeKey"));
		delta.addValueTag("flags", getJSONOptInt(res, "filterMode"));
		delta.addValueTag("ctp", getJSONOptBoolean(res, "isUC") ? 1 : 2);

		delta.endDelta();
	}
  public void addDAToTemplateHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Type-19 delta with a method-120 manipulation. Tree type, node key, axis, position and
    // evFlags are sent only when set: a tree type above zero, the others not -1. forms must be
    // present.
    delta.startDelta(19);

    int treeType = getJSONOptInt(params, "treeType", -1);
    if (treeType > 0)
    {
      delta.addValueTag("rw_tree_type", treeType);
    }
    String nodeKey = getJSONOptString(params, "nodeKey");
    if (StringUtils.isNotEmpty(nodeKey))
    {
      delta.addValueTag("rw_node_key", nodeKey);
    }

    delta.addChild("report_manipulation");
    delta.addValueTag("report_manipulation_method", 120);

    int axis = getJSONOptInt(params, "axis", -1);
    if (axis != -1)
    {
      delta.addValueTag("axis_name", axis);
    }
    int position = getJSONOptInt(params, "pos", -1);
    if (position != -1)
    {
      delta.addValueTag("unit_position", position);
    }
    delta.addValueTag("name", getJSONOptString(params, "name"));
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    int evFlags = getJSONOptInt(params, "evFlags", -1);
    if (evFlags != -1)
    {
      delta.addValueTag("ev_flags", evFlags);
    }
    
    // When isTokenStream is true, base_form_formulas is marked with itknstrm 1 and each formula is
    // parsed into token stream XML. Otherwise each formula is written as element text.
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    // Formula
    delta.addChild("base_form_formulas");
    JsonArray forms = params.getAsJsonArray("forms");
    
    if (isTokenStream) 
    {
      delta.addAttribute("itknstrm", 1);
    }
    for (int i = 0; i < forms.size(); i++) 
    {
      JsonObject form = forms.get(i).getAsJsonObject();
      String formName = getJSONOptString(form, "n");
      String formula = getJSONOptString(form, "formula");
      int formType = getJSONOptInt(form, "bft");
      
      delta.addChild("base_form_formula");
      // The form name is added only when non-empty, and bft only when non-zero.
      if (StringUtils.isNotEmpty(formName)) 
      {
        delta.addAttribute("n", formName);
      }
      
      if (formType != 0) 
      {
        delta.addAttribute("bft", formType);
      }
      
      if (!isTokenStream) 
      {                
        delta.addText(formula);
      } 
      else 
      {
        WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
        parser.parse();
        delta.addRawXML(parser.getTokenStreamXML());
      }
      delta.closeElement();
    }
    
    delta.closeElement();
    
    
    // These dropzones sit inside auxiliary_parameter, and each may carry replace tags with
    // source_type 12. addPositionAndReplace, by contrast, uses 4 at manipulation level.
    if (getJSONOptBoolean(params, "useDropzone"))
    {
      delta.addChild("auxiliary_parameter");
      if (params.has("dropzones")) 
      {
        JsonArray dropzoneGroups = params.getAsJsonArray("dropzones");
        int axisCount = dropzoneGroups.size();
        delta.addChild("dropzones");
        for (int ax = 0; ax < axisCount; ax++)
        {
          delta.addChild("dropzone");
          JsonObject dropzone = dropzoneGroups.get(ax).getAsJsonObject();
          if(dropzone.has("position")) 
          {
            delta.addAttribute("position", getJSONOptInt(dropzone, "position"));
          }
          if(dropzone.has("ax")) 
          {
            delta.addAttribute("ax", getJSONOptInt(dropzone, "ax"));
          }
          if(dropzone.has("replaceSourceId")) 
          {
            delta.addValueTag("replace_source", 1);
            delta.addValueTag("source_id", getJSONOptString(dropzone, "replaceSourceId"));
            delta.addValueTag("source_type", 12);
          }
          delta.addText(getJSONOptString(dropzone, "dropzoneId"));
          delta.closeElement(); // closing dropzone
        }
      }
      delta.closeElement(); // closing auxiliary_parameter
    }
    
    // Closes report_manipulation before the delta ends.
    delta.closeElement();
    delta.endDelta();
  }
  
  
  public void addDAToDatasetHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Delta type 172, with dataset tags only for a non-empty dsid. The formula block is built as
    // in addDAToTemplateHandler, followed by name, description and GUID.
    delta.startDelta(172); 
    
    String dataSetId = getJSONOptString(params, "dsid");
    if (StringUtils.isNotEmpty(dataSetId))
    {
      delta.addValueTag("rw_data_set_id", dataSetId);
      delta.addValueTag("rw_data_set_type", 3);
    }
    
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    // Formula
    delta.addChild("base_form_formulas");
    JsonArray forms = params.getAsJsonArray("forms");
    
    if (isTokenStream) 
    {
      delta.addAttribute("itknstrm", 1);
    }
    for (int i = 0; i < forms.size(); i++) 
    {
      JsonObject form = forms.get(i).getAsJsonObject();
      String formName = getJSONOptString(form, "n");
      String formula = getJSONOptString(form, "formula");
      int formType = getJSONOptInt(form, "bft");
      
      delta.addChild("base_form_formula");
      if (StringUtils.isNotEmpty(formName)) 
      {
        delta.addAttribute("n", formName);
      }
      
      if (formType != 0) 
      {
        delta.addAttribute("bft", formType);
      }
      
      if (!isTokenStream) 
      {                
        delta.addText(formula);
      } 
      else 
      {
        WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
        parser.parse();
        delta.addRawXML(parser.getTokenStreamXML());
      }
      delta.closeElement();
    }
    
    delta.closeElement();
    
    delta.addValueTag("name", getJSONOptString(params, "name"));
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    addGUID(delta, params);
    delta.endDelta();
  }
  
  public void updateDAHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Writes an optional type-173 name delta (types "9") when name is non-empty. It then writes
    // one type-173 form delta per form through generateDAFormUpdateDelta, in this order: update
    // entries (1), add entries (2), delete entries (3).
    String attrId = getJSONOptString(params, "attrId");
    String dataSetId = getJSONOptString(params, "dsid");
    String description = getJSONOptString(params, "dsc");
    String name = getJSONOptString(params, "name");
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    
    JsonArray add = params.getAsJsonArray("add");
    JsonArray del = params.getAsJsonArray("del");
    JsonArray update = params.getAsJsonArray("update");

    if (StringUtils.isNotEmpty(name)) 
    {
      delta.startDelta(173);
      
      delta.addValueTag("rw_data_set_id", dataSetId);
      delta.addValueTag("rw_data_set_type", 3);
      delta.addValueTag("attribute_id", attrId);
      delta.addValueTag("types", "9");
      delta.addValueTag("name", name);
      delta.addValueTag("description", description);
      delta.closeElement();

    }
    
    if (update != null) 
    {
      for (int i= 0; i < update.size(); i++) 
      {
        JsonObject form = update.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 1, factory);
      }
    }
    if (add != null) 
    {
      for (int i= 0; i < add.size(); i++) 
      {
        JsonObject form = add.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 2, factory);
      }
    }
    if (del != null) 
    {
      for (int i= 0; i < del.size(); i++) 
      {
        JsonObject form = del.get(i).getAsJsonObject();
        generateDAFormUpdateDelta(attrId, dataSetId, isTokenStream, delta, form, 3, factory);
      }
    }
  }

  public void removeDAFromDSHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Delta type 174 removing attribute attrId from dataset dsid of type 3.
    delta.startDelta(174);
    delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
    delta.addValueTag("rw_data_set_type", 3);
    delta.addValueTag("attribute_id", getJSONOptString(params, "attrId"));
    delta.endDelta();
  }
  
  public void removeNDEFromDSHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Delta type 206 removing consolidation oid from dataset dsid of type 3.
    delta.startDelta(206);
    delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
    delta.addValueTag("rw_data_set_type", 3);
    delta.addValueTag("consolidation_id", getJSONOptString(params, "oid"));
    delta.endDelta();
  }
  
  public void addDMHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // A non-empty nodeKey means an embedded metric. That path writes a type-19 delta with a
    // method-17 manipulation and optional axis and position, and closes the manipulation after the
    // common body. Otherwise a type-40 delta is written on dataset dsid.
    String nodeKey = getJSONOptString(params, "nodeKey");
    boolean isEmbedded = StringUtils.isNotEmpty(nodeKey);
    if (!isEmbedded)
    {
      delta.startDelta(40);
      delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
      delta.addValueTag("rw_data_set_type", 3);
    }
    else 
    {
      delta.startDelta(19);

      int treeType = getJSONOptInt(params, "treeType", -1);
      if (treeType > 0)
      {
        delta.addValueTag("rw_tree_type", treeType);
      }
      if (StringUtils.isNotEmpty(nodeKey))
      {
        delta.addValueTag("rw_node_key", nodeKey);
      }
      
      delta.addChild("report_manipulation");
      delta.addValueTag("report_manipulation_method", 17);
      

      int axis = getJSONOptInt(params, "axis", -1);
      if (axis != -1)
      {
        delta.addValueTag("axis_name", axis);
      }

      int position = getJSONOptInt(params, "pos", -1);
      if (position != -1)
      {
        delta.addValueTag("unit_position", position);
      }
    }
    buildAddEditDMCommonDelta(delta, params, factory);
    if (isEmbedded)
    {
      delta.closeElement();
    }
    delta.endDelta();
  }

  public void editDMHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // useDatasetManipulation writes type 142 with a method-18 manipulation inside
    // report_manipulations, plus the accept flags. Otherwise the structure mirrors addDMHandler,
    // with delta 41 or an embedded method-18 manipulation. In every branch, metric_id from did
    // comes before the common body.
    if (getJSONOptBoolean(params, "useDatasetManipulation"))
    {
      delta.startDelta(142);
      delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
      delta.addChild("report_manipulations");
      delta.addChild("report_manipulation");
      delta.addValueTag("report_manipulation_method", 18);
      delta.addValueTag("metric_id", getJSONOptString(params, "did"));

      buildAddEditDMCommonDelta(delta, params, factory);
      delta.closeElement();
      delta.addValueTag("accept_partial_result", 1);
      delta.addValueTag("accept_sql_manipulation", 1);
      delta.closeElement();
      delta.endDelta();
    }
    else
    {
      String nodeKey = getJSONOptString(params, "nodeKey");
      boolean isEmbedded = StringUtils.isNotEmpty(nodeKey);

      if (!isEmbedded)
      {
        delta.startDelta(41);
        delta.addValueTag("rw_data_set_id", getJSONOptString(params, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
      }
      else
      {
        delta.startDelta(19);

        int treeType = getJSONOptInt(params, "treeType", -1);
        if (treeType > 0)
        {
          delta.addValueTag("rw_tree_type", treeType);
        }
        if (StringUtils.isNotEmpty(nodeKey))
        {
          delta.addValueTag("rw_node_key", nodeKey);
        }

        delta.addChild("report_manipulation");
        delta.addValueTag("report_manipulation_method", 18);

      }
      delta.addValueTag("metric_id", getJSONOptString(params, "did"));
      buildAddEditDMCommonDelta(delta, params, factory);
      if (isEmbedded)
      {
        delta.closeElement();
      }
      delta.endDelta();
    }
  }

  private void buildAddEditDMCommonDelta(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // name only when non-empty; description always, possibly empty. aggregate_from_base and
    // subtotal_from_base are sent together whenever sfb is present, with afb defaulting to -1.
    // metric_format_type is sent only when mft is present.
    String name = getJSONOptString(params, "name");
    if (StringUtils.isNotEmpty(name))
    {
      delta.addValueTag("name", name);
    }
    delta.addValueTag("description", getJSONOptString(params, "dsc"));
    if (params.has("sfb"))
    {
      delta.addValueTag("aggregate_from_base", getJSONOptInt(params, "afb", -1));
      delta.addValueTag("subtotal_from_base", getJSONOptInt(params, "sfb", -1));
    }
    if (params.has("mft"))
    {
      delta.addValueTag("metric_format_type", getJSONOptInt(params, "mft", 0));
    }
    String formula = getJSONOptString(params, "formula");
    boolean isTokenStream = getJSONOptBoolean(params, "isTokenStream");
    // The formula element gets itknstrm 1 and parsed token stream XML when isTokenStream is true;
    // otherwise it gets the formula as text.
    delta.addChild("derived_metric_formula");
    
    if (isTokenStream)
    {
      delta.addAttribute("itknstrm", 1);
      WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(factory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
      parser.parse();
      delta.addRawXML(parser.getTokenStreamXML());
    }
    else 
    {
      delta.addText(formula);
    }
    delta.closeElement();
  }

  public void setVisAsFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // A given clearIFWSource is written first. Nothing else happens unless targetKeys is
    // non-empty. In that case the source is associated with associatedNodes, or with targetKeys
    // when associatedNodes is absent. With fos true, a type-6 control is created (delta 61), each
    // target is linked to its CGB, and element status 1 is set (delta 82).
    String sourceKey = getJSONOptString(params, "sourceKey");
    JsonArray targetKeys = params.getAsJsonArray("targetKeys");
    JsonArray associatedNodes = params.getAsJsonArray("associatedNodes");
    String controlKey = getJSONOptString(params, "controlKey");
    JsonArray cgbKeys = params.getAsJsonArray("CGBKeys");
    String showAll = getJSONOptBoolean(params, "showAll", false) ? "1" : "0";
    
    Boolean fos = getJSONOptBoolean(params, "fos", false);
    String isNav = getJSONOptBoolean(params, "isNav", false) ? "1" : "0";
    
    String clearIFWSource = getJSONOptString(params, "clearIFWSource");

    if (StringUtils.isNotEmpty(clearIFWSource))
    {
      clearIFWSource(delta, clearIFWSource);
    }
    
    if (targetKeys != null && targetKeys.size() > 0)
    {
      if (associatedNodes != null)
      {
        associateNodes(delta, sourceKey, associatedNodes);
      }
      else
      {
        associateNodes(delta, sourceKey, targetKeys);
      }
      if (fos)
      {
        delta.startDelta(61);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", sourceKey);
        delta.addValueTag("rw_node_type", 3);
        delta.addValueTag("rw_control_type", 6);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addValueTag("show_all", showAll);
        delta.addValueTag("is_navigation", isNav);
        delta.endDelta();
        
        // each CGBKeys entry is a pair [cgbKey, isNewCGB]
        String[] cgbKeyArray = new String[cgbKeys.size()];
        // CGBKeys must be present when fos is true and must have at least as many entries as
        // targetKeys, because associateSelectorToCGBs indexes it by target position.
        boolean[] newCGBFlags = new boolean[cgbKeys.size()];
        for (int i = 0; i < cgbKeys.size(); i++)
        {
          cgbKeyArray[i] = cgbKeys.get(i).getAsJsonArray().get(0).getAsString();
          newCGBFlags[i] = cgbKeys.get(i).getAsJsonArray().get(1).getAsBoolean();
        }
        associateSelectorToCGBs(delta, sourceKey, targetKeys, cgbKeyArray, newCGBFlags, controlKey, 6, null);
        delta.startDelta(82);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", sourceKey);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addValueTag("element_status", 1);
        delta.endDelta();
      }
    }
  }
  
  public void associateNodesHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception  
  {
    // Associates nodeKey with every targetKeys entry in a single type-131 delta.
    String sourceKey = getJSONOptString(params, "nodeKey");
    JsonArray targetKeys = params.getAsJsonArray("targetKeys");
    
    associateNodes(delta, sourceKey, targetKeys);
  }
  
  private void associateNodes(RWDelta delta, String sourceKey, JsonArray targetKeys)
  {
    // associate the target nodes with the source node
    delta.startDelta(131);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", sourceKey);
    delta.addChild("rw_associated_nodes");
    
    // One rw_associated_node per target, each with cat 24, in array order.
    int size = targetKeys.size();
    for (int i = 0; i < size; i++)
    {
      delta.addChild("rw_associated_node");
      delta.addAttribute("nk", targetKeys.get(i).getAsString());
      delta.addAttribute("cat", 24);
      delta.closeElement();
    }
    delta.closeElement();
    delta.endDelta();
  }
  
  private void clearIFWSource(RWDelta delta, String targetKey)
  {
    // Clear IFW on target of source vis
    delta.startDelta(236);
    // Delta type 236 naming only the target key.
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("target_key", targetKey);
    delta.endDelta();
  }
  
  public void addVisToFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Links one target to its CGB with group-by unit type 6 and no unit. newCGB defaults to true,
    // which also writes the node creation deltas.
    String sourceKey = getJSONOptString(params, "parentKey");
    String targetKey = getJSONOptString(params, "targetKey");
    String ctrlKey = getJSONOptString(params, "ctrlKey");
    String cgbKey = getJSONOptString(params, "cgbKey");
    boolean newCG = getJSONOptBoolean(params, "newCGB", true);
    associateCGB(delta, sourceKey, targetKey, ctrlKey, cgbKey, newCG, 6, null);
  }
  
  private void associateSelectorToCGBs(RWDelta delta, String sourceKey, JsonArray targetKeys, String[] cgbKeys, boolean[] newCGBFlags,
      String ctrlKey, int groupByUnitType, String unitId)
  {
    // Calls associateCGB once per target, pairing targetKeys[i] with cgbKeys[i]. A null
    // newCGBFlags treats every CGB as new, and a null targetKeys writes nothing.
    if (targetKeys != null)
    {
      int size = targetKeys.size();
      for (int i = 0; i < size; i++)
      {
        boolean newCGB = true;
        if (newCGBFlags != null)
        {
          newCGB = newCGBFlags[i];
        }
        associateCGB(delta, sourceKey, targetKeys.get(i).getAsString(), ctrlKey, cgbKeys[i], newCGB, groupByUnitType, unitId);
      }
    }
  }
  
  private void associateCGB(RWDelta delta, String sourceKey, String targetKey, String ctrlKey, String cgbKey,
      boolean newCGB, int groupByUnitType, String unitId)
  {
    // For a new CGB, delta 64 adds the target as a child of node cgbKey with the group-by unit
    // type (plus unit type 12 and unitId when a unit is given), and delta 94 follows for cgbKey.
    // In both cases delta 67 then makes cgbKey a target of the source control.
    if (newCGB)
    {
      // add the target as a child of the group-by node
      delta.startDelta(64);
      delta.addValueTag("rw_tree_type", 1);
      delta.addValueTag("rw_node_key", cgbKey);
      delta.addValueTag("rw_node_key_child", targetKey);
      delta.addValueTag("rw_group_by_unit_type", groupByUnitType);
      if (unitId != null)
      {
        delta.addValueTag("unit_type", 12);
        delta.addValueTag("unit_id", unitId);
      }
      delta.endDelta();
      
      //set selectors applied to cgb
      delta.startDelta(94);
      delta.addValueTag("rw_tree_type", 1);
      delta.addValueTag("rw_node_key", cgbKey);
      delta.endDelta();
    }
    delta.startDelta(67);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", sourceKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.addValueTag("target_key", cgbKey);
    delta.endDelta();
  }

  public void updateSingleUnitControlHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    // Output order: status 2 (delta 82), clear targets (129), removal of the removeTargetKeys
    // pairs, then the new targets, associated as new CGBs with group-by type 1 and unitId. Here
    // CGBKeys holds plain strings, not the pairs of setVisAsFilterHandler, and it must be present
    // and parallel to newTargetKeys.
    String nodeKey = getJSONOptString(params, "nodeKey");
    String ctrlKey = getJSONOptString(params, "controlKey");
    JsonArray cgbKeys = params.getAsJsonArray("CGBKeys");
    JsonArray removeTargetKeys = params.getAsJsonArray("removeTargetKeys");
    JsonArray newTargetKeys = params.getAsJsonArray("newTargetKeys");
    String unitId = getJSONOptString(params, "unitId");
    
    String[] cgbKeyArray = new String[cgbKeys.size()];
    for(int i = 0; i < cgbKeys.size(); i++)
    {
      cgbKeyArray[i] = cgbKeys.get(i).getAsString();
    }
    
    delta.startDelta(82);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", nodeKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.addValueTag("element_status", 2);
    delta.endDelta();
    
    delta.startDelta(129);
    delta.addValueTag("rw_tree_type", 1);
    delta.addValueTag("rw_node_key", nodeKey);
    delta.addValueTag("rw_control_key", ctrlKey);
    delta.endDelta();
    
    removeControlTargets(delta, nodeKey, removeTargetKeys, ctrlKey);
    
    associateSelectorToCGBs(delta, nodeKey, newTargetKeys, cgbKeyArray, null, ctrlKey, 1, unitId);
  }
  
  public void clearVisAsFilterHandler(RWDelta delta, JsonObject params, WebObjectsFactory factory) throws Exception
  {
    String nodeKey = getJSONOptString(params, "nodeKey");
    JsonArray associatedNodes = params.getAsJsonArray("associatedNodes");
    JsonArray cgbNodeKeys = params.getAsJsonArray("cgbNodeKeys");
    String ctrlKey = getJSONOptString(params, "controlKey");
    Boolean removeControl = getJSONOptBoolean(params, "removeControl", true);
    
    // Association removal (delta 132) happens only for a non-empty associatedNodes. CGB target
    // removal happens only for a non-empty controlKey, and so does control removal (delta 70),
    // which additionally needs removeControl true (the default).
    if (associatedNodes != null && associatedNodes.size() > 0)
    {
      // Removes the source vis as filter status
      delta.startDelta(132);
      delta.addValueTag("rw_node_key", nodeKey);
      delta.addChild("rw_associated_nodes");
      int size = associatedNodes.size();
      for (int i = 0; i < size; i++)
      {
        delta.addChild("rw_associated_node");
        delta.addAttribute("nk", associatedNodes.get(i).getAsString());
        delta.addAttribute("cat", 24);
        delta.closeElement();
      }
      delta.closeElement();
      delta.endDelta();
    }
    
    if(!StringUtils.isEmpty(ctrlKey))
    {
      removeControlTargets(delta, nodeKey, cgbNodeKeys, ctrlKey);
      
      if (removeControl)
      {
        // Removes the filter panel
        delta.startDelta(70);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctrlKey);
        delta.endDelta();
      }
    }
  }

	/**
     * This function is to process some user manipulation about multi metric selector in multi dataset report.
     * 1. remove the filter associations of the old control CGBs
     * 2. associate the selector with the new CGBs
     *
     * <pre>
     * i.   Param <b>delta</b>: the rw delta
     * ii.  Param <b>manipulation</b>: the manipulation with the JSON format.
     * iii. Param <b>fac</b>: the WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
    public void replaceControlCGBHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception
    {

        	JsonArray oldCGBNodeKey = manipulation.getAsJsonArray("oldCGBNodeKey");
           	JsonArray newCGBNodeKeys = manipulation.getAsJsonArray("newCGBNodeKeys");
        	JsonArray targetKeys =  manipulation.getAsJsonArray("targetKeys");

        	String controlKey = getJSONOptString(manipulation, "controlKey");
            String sourceKey = getJSONOptString(manipulation, "sourceKey");

        	//1. Remove filter associations of control CGBs if there exist.
        	removeControlTargets(delta, sourceKey, oldCGBNodeKey, controlKey);
            
            //2. Create new target keys
        	String[] newCGBKeys = new String[newCGBNodeKeys.size()];
        	// Each newCGBNodeKeys entry is a pair [cgbKey, flag]. The flag, kept in isSelector, is
        	// passed as the newCGB flag, so entries with true also get the creation deltas.
        	boolean[] isSelector = new boolean[newCGBNodeKeys.size()];
        	for(int i = 0; i < newCGBNodeKeys.size(); i++)
        	{
        		newCGBKeys[i] = (String) newCGBNodeKeys.get(i).getAsJsonArray().get(0).getAsString();
        		isSelector[i] = (boolean) newCGBNodeKeys.get(i).getAsJsonArray().get(1).getAsBoolean();
        	}
        	associateSelectorToCGBs(delta, sourceKey, targetKeys, newCGBKeys, isSelector, controlKey, 6 /* rwgrpUnitTRX */, null);

    }

    /**
     * This function works on redo of grid <-> graph feature, handle filter association creation/deletion between grid/graph(control CGB)
     * And potential dataset(non-CGB = target CGB) 
     *
     * <pre>
     * i.   Param <b>delta</b>: the rw delta
     * ii.  Param <b>manipulation</b>: the manipulation with the JSON format.
     * iii. Param <b>fac</b>: the WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
    public void redoFilterAssociationsHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception {
    	
    	// removeCGB and addCGB are single keys here, not the arrays of replaceControlCGBHandler.
    	// isNewCGB decides between creating addCGB and removing removeCGB's node.
    	String controlKey = getJSONOptString(manipulation, "controlKey");
    	String sourceKey = getJSONOptString(manipulation, "sourceKey");
    	String targetKey = getJSONOptString(manipulation, "targetKey");
    	String removeCGB = getJSONOptString(manipulation, "removeCGB");
    	String addCGB = getJSONOptString(manipulation, "addCGB");
    	boolean isNewCGB = getJSONOptBoolean(manipulation, "isNewCGB");
    	
    	//step1: delete filter association originally made by current "grid/graph" feature(removeCGB)
    	// 1.a.delete original grp node target key(set filter)
    	delta.startDelta(68 /* rwgrptrxDeleteTargetKey */);
		{
			delta.addValueTag("rw_node_key", sourceKey);
			delta.addValueTag("rw_control_key", controlKey);
			delta.addValueTag("target_key", removeCGB);
		}
		delta.endDelta();
		
		if (isNewCGB)
		{
			// 1.b.1. add a new node with the addCGB key
                    delta.startDelta(64);
                    {
                            delta.addValueTag("rw_tree_type", 1 /* RW_REPORT_SOURCE_GRID_TREE */);
                            delta.addValueTag("rw_node_key", addCGB);
                            delta.addValueTag("rw_node_key_child", targetKey);
                            delta.addValueTag("rw_group_by_unit_type", 6 /* rwgrpUnitTRX */);
                    }
                    delta.endDelta();
                    
                    //Set key
                    delta.startDelta(94);
                    {
                            delta.addValueTag("rw_tree_type", 1 /* RW_REPORT_SOURCE_GRID_TREE */);
                            // node 1
                            delta.addValueTag("rw_node_key", addCGB);
                    }
                    delta.endDelta();
		}
		else{
			// 1.b.2. remove the node of the old CGB
            delta.startDelta(66 /* rwgrptrxRemoveNode */);
            {
            	delta.addValueTag("rw_node_key", removeCGB);
            }
            delta.endDelta();
		}
		
		//step2. create filterTarget association that current "grid/graph" need work with
		// 2.a. create target relationship for destination grp node dup.
		delta.startDelta(67);
		{
			delta.addValueTag("rw_tree_type", 1 /* RW_REPORT_SOURCE_GRID_TREE */);
			delta.addValueTag("rw_node_key", sourceKey);
			delta.addValueTag("rw_control_key", controlKey);
			delta.addValueTag("target_key", addCGB);
		}
		delta.endDelta();
    
    }

    
    private void removeControlTargets(RWDelta delta, String sourceKey, JsonArray oldCGBKeys, String controlKey)
    {
    	// Each oldCGBKeys entry is a pair [cgbKey, removeNode]. Delta 68 drops cgbKey from the
    	// control's targets, and when removeNode is true, delta 66 removes that node as well.
    	// Example: [["K1",true],["K2",false]] gives 68 and 66 for K1 and only 68 for K2. A null
    	// array writes nothing.
    	int size = 0;
    	if(null != oldCGBKeys)
    	{
    		size  = oldCGBKeys.size();
    	
    		for (int i = 0; i < size ; i++)
    		{
    			JsonArray cgb = oldCGBKeys.get(i).getAsJsonArray();
    			delta.startDelta(68 /* rwgrptrxDeleteTargetKey */);
    			{
    				delta.addValueTag("rw_node_key", sourceKey);
    				delta.addValueTag("rw_control_key", controlKey);
    				delta.addValueTag("target_key", cgb.get(0).getAsString());
    			}
    			delta.endDelta();
    			if (cgb.get(1).getAsBoolean())
    			{
    				delta.startDelta(66 /* rwgrptrxRemoveNode */);
    				{
    					delta.addValueTag("rw_node_key", cgb.get(0).getAsString());
    				}
    				delta.endDelta();
    			}
    		}
    	}
    }

    /**
     * This function is used to process some user manipulation about multi dataset report.
     * The multi unit selection is converted into a slice manipulation, optionally with the
     * CGB nodes it targets.
     *
     * <pre>
     * i.   Param <b>delta</b>: the rw delta
     * ii.  Param <b>manipulation</b>: the manipulation canonical with the JSON format.
     * iii. Param <b>fac</b>: the WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
    public void multiUnitSelectionHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception
    {

        	// include is read into isSingleDim and, like isBranch, unboxed when the expression is
        	// built. The type-99 delta on the split keyContext holds the expression and, when
        	// cgbNodes is present, one target_node_condition with use_control_condition "1" per
        	// CGB node key.
        	String keyContext = getJSONOptString(manipulation, "keyContext");
        	Boolean isSingleDim = getJSONOptBoolean(manipulation, "include");
        	Boolean isBranch = getJSONOptBoolean(manipulation, "isBranch");
        	JsonArray cgbNodes = manipulation.getAsJsonArray("cgbNodes");
        	JsonArray sels = manipulation.getAsJsonArray("sels");
    		startDelta(delta, 111, keyContext, 99 /* rwgrpSliceManipulation */);
    		{
    			delta.addRawXML(
    					buildSelectionExpression(fac, isSingleDim.booleanValue(), isBranch.booleanValue(), sels)
    					.getXML(true));
    			if (cgbNodes != null)
    			{
    				delta.addChild("target_node_conditions");
    				{
    					for (Iterator i = cgbNodes.iterator(); i.hasNext();)
    					{
    						JsonElement cgbNodeKey = (JsonElement) i.next();
    						delta.addChild("target_node_condition");
    						{
    							delta.addAttribute("use_control_condition", "1");
    							delta.addValueTag("rw_node_key", cgbNodeKey.getAsString());
    						}
    						delta.closeElement();
    					}
    				}
    				delta.closeElement();
    			}
    		
    		}
    		delta.endDelta();
    }
	
	/**
	 * Builds and appends the slice manipulation delta to the RW record.
     * 
     * <pre>
     * i.  Param <b>delta</b>: the rw delta
     * ii. Param <b>nodeKey</b>: the node key
     * iii. Param <b>controlKey</b>: the control key
     * iv. Param <b>expression</b>: The selection expression
     * </pre>
	 */
	public void visualizationElementSelectionHandler(RWDelta delta, String nodeKey, String controlKey, WebExpression expression) throws WebObjectsException
	{
        	// Form the delta
        if(null == delta || null == expression || StringUtils.isEmpty(nodeKey) || StringUtils.isEmpty(controlKey))
    	{
    		// Any null or empty argument is logged at SEVERE and thrown before a delta is opened.
    		// Otherwise the explicit-keys startDelta writes nodeKey and controlKey, and the
    		// type-99 delta holds the expression XML.
    		WebObjectsException wex = new WebObjectsException("The input parameters of RWManipulationBuilder::visualizationElementSelectionHandler couldn't be null or empty.");
    		Log.logger.logp(Level.SEVERE,"com.ralrerix.web.objects.RWManipulationBuilder",
    				"visualizationElementSelectionHandler", "EXCEPTION", wex);
            throw wex;
    	}
        
		{
			startDelta(delta, 111 /* RW_KTYPE_CONTROL_CGB */, 99 /* rwgrpSliceManipulation */, nodeKey, controlKey);
			
			delta.addRawXML(expression.getXML(true));
		}
		delta.endDelta();
	}


	/**
     * This function is used to build expression for JS side multiUnitSelection
     *
     * <pre>
     * i.   Param <b>fac</b>: the WebObjectFactory
     * ii.  Param <b>isSingleDim</b>: if the sel is from the same dim
     * iii. Param <b>isBranch</b>: the slice is Branch or not
     * iv.  Param <b>sels</b>: the selected dims with JSON format
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
    public static WebExpression buildSelectionExpression(WebObjectsFactory fac,boolean isSingleDim, boolean isBranch, JsonArray sels)throws Exception
    {
		// Builds a slice expression from sels. For a single dimension the root is a function-20
		// node; otherwise it is a function-20 node under a function-21 node. Each sel adds a node
		// of its ft function under the root. Each element object in its d array adds an in-list
		// node for the object, with type defaulting to 12 and subtype to 3072.
		WebExpression expression = fac.getObjectSource().newExpression();
		int sliceType = (isBranch == true)? 187 /* rwgrpSliceTypeBranch */: 22 /* rwgrpSliceTypeItem */;
	
		WebOperatorNode rootCriteria =null;
		if(isSingleDim)
		{
			rootCriteria = expression.createOperatorNode(14, 20);
		}
		else    //we can't get the original rootCriteria at present, so we use the not operation to revert all the rootCriterias.
		{
			WebOperatorNode rootCriteriaNot = null;
			rootCriteriaNot = expression.createOperatorNode(14, 21);
                    rootCriteria = expression.createOperatorNode(14, 20, rootCriteriaNot);
		}
		for(int i = 0; i < sels.size(); i++)
		{
			JsonObject sel = sels.get(i).getAsJsonObject();
			JsonArray elems =  sel.getAsJsonArray("d");
            int nodeType  = getJSONOptInt(sel,"ft");
			WebOperatorNode node = expression.createOperatorNode(14, nodeType, rootCriteria);
			for(int j = 0; j < elems.size(); j++)
			{
			
				JsonObject elem = elems.get(j).getAsJsonObject();
				String did = getJSONOptString(elem,"id");
				int type = getJSONOptInt(elem,"t", 12);
				int subType = getJSONOptInt(elem,"st", 3072);
				String selectOp = getJSONOptString(elem,"fm");
				JsonArray selectElems = elem.getAsJsonArray("v");
                
                WebElementsObjectNode elements = expression.createElementsInListNode(fac.getObjectSource().getObject(did, type, subType), sliceType, node);
                JsonArray  forms = elem.getAsJsonArray("elems");
                WebElements coll = elements.getElements();
                // Internal values are paired with the element forms only when v exists and has
                // exactly as many entries as elems. Two forms with a one-entry v therefore pass
                // null for both.
                boolean hasInternalVal = (null != selectElems) && forms.size() == selectElems.size()? true:false;
                for(int z = 0; z < forms.size(); z++)
                {
                    WebElementHelper.addToElementsCollection(coll, forms.get(z).getAsString(), selectOp, hasInternalVal?selectElems.get(z).getAsString():null);
                }
			}
		}
		return expression;
	}
	
	/**
	 * Applies attribute link or link cancel for the specified source attribute and target attribute pairs
     * <pre>
     * i.   Param <b>delta</b> delta
     * ii.  Param <b>manipulation</b>: the attribute linking manipulation with JSON format.
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
    public void applyAttributeLinkingHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception
    {
    	
    	String deamTag = "0";
    	if(getJSONOptBoolean(manipulation, "unlink") == true)
    		deamTag = "1";
    	String srcAttrId = getJSONOptString(manipulation, "srcAttrId");
    	String[] srcFormIds = getJSONOptString(manipulation, "srcFormId").split("\u001e");
    	String srcTgrAttrId = getJSONOptString(manipulation, "tgtAttrId");
    	String srcTgrFormId = getJSONOptString(manipulation, "tgtFormId");
    	String[] tgtAttrIds = srcTgrAttrId.split("\u001e");
    	String[] tgtFormIds = srcTgrFormId.split("\u001e");
    	
    	delta.startDelta(187);
            delta.addChild("als");
            {
                    for(int i = 0; i < tgtAttrIds.length; i++)
                    {
                            delta.addChild("al");
                            {
                                    delta.addAttribute("fg",deamTag);

                                    delta.addChild("at");
                                    {
                                            delta.addAttribute("atid", srcAttrId);
                                            delta.addAttribute("frmid", srcFormIds[i]);
                                    }
                                    delta.closeElement();

                                    delta.addChild("at");
                                    {
                                            delta.addAttribute("atid", tgtAttrIds[i]);
                                            delta.addAttribute("frmid", tgtFormIds[i]);
                                    }
                                    delta.closeElement();

                            }
                            delta.closeElement();
                    }
            }
    	delta.endDelta();
    
    	
    }

    /**
     * This function converts the VE delete table manipulation to the rw delta.
     *
     * <pre>
     * i.  Param <b>delta</b>: the rw delta
     * ii. Param <b>manipulation</b>: the manipulation with the JSON format.
     * iii.Param <b>fac</b>: WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
	public void deleteEMMATableHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception
	{
		// Type-142 delta with apc 1 and a method-117 manipulation that names table tbid inside
		// ts/stb, followed by both accept flags.
		delta.startDelta(142); // rwemmaRWDataSetDataStreamingMf
		{
			delta.addValueTag("rw_data_set_id", getJSONOptString(manipulation, "dsid"));
			delta.addValueTag("apc", 1);
			delta.addChild("report_manipulations");
			{
				delta.addChild("report_manipulation");
				{
					delta.addValueTag("report_manipulation_method", 117); //deleteTable
					delta.addChild("ts");
					{
						delta.addChild("stb");
						delta.addAttribute("did", getJSONOptString(manipulation, "tbid"));
						delta.closeElement();
					}
					delta.closeElement();
					
				}
				delta.closeElement();
				delta.addValueTag("accept_partial_result", 1); // true
				delta.addValueTag("accept_sql_manipulation", 1); // true
			}
			delta.closeElement();
		}
		
		delta.endDelta();
		
	}
	
	/**
     * This function converts the VE data mapping manipulation to the rw delta.
     *
     * <pre>
     * i.  Param <b>delta</b>: the rw delta
     * ii. Param <b>manipulation</b>: the manipulation with the JSON format.
     * iii.Param <b>fac</b>: WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
	public void changeEMMAMappingHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception
	{
		// Type-142 delta with apc 1 and a method-119 manipulation. set_cube_mapping names table
		// tbid, adds crb only when non-empty, and holds the mapping text inserted as raw XML,
		// exactly as given.
		delta.startDelta(142); // rwemmaRWDataSetDataStreamingMf
		{
			delta.addValueTag("rw_data_set_id", getJSONOptString(manipulation, "dsid"));
			delta.addValueTag("apc", 1);
			delta.addChild("report_manipulations");
			{
				delta.addChild("report_manipulation");
				{
					delta.addValueTag("report_manipulation_method", 119); //remapColumnRole
					delta.addValueTag("is_doc_dsm", "1"); // true
					delta.addChild("set_cube_mapping");
					{
						delta.addAttribute("tbid", getJSONOptString(manipulation, "tbid"));
						String crb = getJSONOptString(manipulation, "crb");
						if (crb != null && StringUtils.isNotEmpty(crb))
							delta.addAttribute("crb", crb);
						delta.addChild("cube_map");
						{
							delta.addRawXML(getJSONOptString(manipulation, "mapping"));
						}
						delta.closeElement();
					}
					delta.closeElement();
					
				}
				delta.closeElement();
				delta.addValueTag("accept_partial_result", 1); // true
				delta.addValueTag("accept_sql_manipulation", 1); // true
			}
			delta.closeElement();
		}
		
		delta.endDelta();
		
	}
	
	/**
	 * This function updates the map of elements properties attached to a report. This map contains element properties information for all data sets. 
	 * Each element of this map represents its properties for a specific set of elements coordinates. 
	 * This function will replace (delete if it already exists and add) this map with the new given one.
     *
     * <pre>
     * i.  Param <b>delta</b>: the rw delta
     * ii. Param <b>manipulation</b>: the manipulation with the JSON format.
     * iii.Param <b>fac</b>: WebObjectsFactory
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
	public void updateElementsPropertiesMapHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception{
		// Builds delta 166 from epm. Each entry becomes an e element with an epmk list of ob keys
		// and an epmv list of values. Each ob always has did, and tp only when did is non-empty.
		// Each value holds an es with one e per chain entry and an optional v with vv. epm, epmk,
		// epmv and each k.chn must be present.
		delta.startDelta(166); // rwRWDocumentReportPropertiesChangePf
		{			
			JsonArray epm = manipulation.getAsJsonArray("epm");
			delta.addChild("epm"); // epm
			{
				for(int i = 0; i < epm.size(); i++)
        		{
					JsonObject elem = epm.get(i).getAsJsonObject();
					delta.addChild("e"); // e
					{						
						JsonArray epmk = elem.getAsJsonArray("epmk");
						delta.addChild("epmk"); // epmk						
						{
							 
							for(int j=0; j < epmk.size(); j++)
							{
								JsonObject ob = epmk.get(j).getAsJsonObject();
								delta.addChild("ob"); // ob
								JsonObject obObject = getJSONOptObject(ob, "ob");
								String did = getJSONOptString(obObject, "did");
								delta.addAttribute("did", did);	
								if(!did.isEmpty())
								{
									delta.addAttribute("tp", getJSONInt(obObject,"tp")); 								
								}
								delta.closeElement();
							}
						}
						delta.closeElement(); // epmk
						JsonArray epmv = elem.getAsJsonArray("epmv");
						delta.addChild("epmv"); // epmv						
						{
							for(int j=0; j<epmv.size(); j++)
							{
								JsonObject epmvElem = epmv.get(j).getAsJsonObject();
								delta.addChild("e"); // e
								JsonArray epmvElem_k_chn = epmvElem.get("k").getAsJsonObject().getAsJsonArray("chn");
								delta.addChild("es"); // es
								
								for(int k=0; k < epmvElem_k_chn.size(); k++)
					    		{
									JsonObject epmvElem_k_chn_e = epmvElem_k_chn.get(k).getAsJsonObject();
									delta.addChild("e"); // e
									int emt = getJSONOptInt(epmvElem_k_chn_e, "emt");
									// Chain type 2 writes emt and then either an mt child (did,
									// tp, ql), when mt is present, or an ei attribute. Type 1
									// writes ei and an at child with did. Any other type leaves
									// the e element empty.
									if(emt == 2) // Metric
									{
										delta.addAttribute("emt", emt);
										if(epmvElem_k_chn_e.has("mt"))
										{
											JsonObject mtObject = getJSONOptObject(epmvElem_k_chn_e, "mt"); // mt							
											delta.addChild("mt"); // mt						
											{
												delta.addAttribute("did", getJSONOptString(mtObject, "did"));
												delta.addAttribute("tp", getJSONOptInt(mtObject, "tp"));
												delta.addAttribute("ql", getJSONOptInt(mtObject, "ql"));
											}
											delta.closeElement(); // mt
										}
										else
											delta.addAttribute("ei", getJSONOptString(epmvElem_k_chn_e, "ei"));
									}
									else if(emt == 1) // Attribute
									{
										delta.addAttribute("ei", getJSONOptString(epmvElem_k_chn_e, "ei"));
										JsonObject atObject = getJSONOptObject(epmvElem_k_chn_e, "at"); // at							
										delta.addChild("at"); // at						
										{
											delta.addAttribute("did", getJSONOptString(atObject, "did"));						
										}
										delta.closeElement(); // at
									}
									delta.closeElement(); // e
					    		}
								delta.closeElement(); // es
								
								if(epmvElem.has("v"))
								{
									JsonObject v = getJSONOptObject(epmvElem, "v"); // v							
									delta.addChild("v"); // v						
									{
										delta.addAttribute("vv", getJSONOptString(v,"vv"));
									}
									delta.closeElement(); // v
								}
								delta.closeElement(); // e
							}
						}
						delta.closeElement(); // epmv
					}
					delta.closeElement(); // e
        		}
			}
		}
		delta.endDelta(); 
	}
	
	/**
	 * This function replaces the join behavior manipulation and updates the join behavior information of a specific data set within the dataset.xml.
     *
     * <pre>
     * i.  Param <b>delta</b>: the rw delta
     * ii. Param <b>manipulation</b>: the manipulation with the JSON format.
     * </pre>
     *
     * @throws Exception - if an exception occurs
     */
	public void setJoinBehaviorHandler(RWDelta delta, JsonObject manipulation, WebObjectsFactory fac) throws Exception{
		delta.startDelta(58); //rwdsSetJoinBehaviorMf
		{
			// Delta 58 with the dataset id, and with the dataset type and prm as integers.
			delta.addValueTag("rw_data_set_id", getJSONOptString(manipulation, "dsid"));
			delta.addValueTag("rw_data_set_type", getJSONOptInt(manipulation, "dst"));
			delta.addValueTag("rw_prm", getJSONOptInt(manipulation, "prm"));
		}
		delta.endDelta();
	}
	
	
	
	/**
	 * Delta 44 putting group-by element gbUnitKey under node targetKey with element_status 3.
	 * flags is sent only when positive.
	 */
	private void addGbDelta(RWDelta delta, int flags, String targetKey, String gbUnitKey)
	{
		delta.startDelta(44 /* rwgrpGroupByUnitInsert */);
		{
                    delta.addValueTag("rw_tree_type", 1 /* RW_REPORT_SOURCE_GRID_TREE */);
			if (flags > 0)
			{
                            delta.addValueTag("flags", flags /* addLabel */);
			}
			// node 1
			delta.addValueTag("rw_node_key", targetKey);
			delta.addValueTag("element_status", 3 /* rwgrpChildElement */);
			delta.addValueTag("element_id", gbUnitKey);
		}
		delta.endDelta();
	}
	
	/**
	 * Reads both key names from the request and hands the values to the explicit-keys overload, so
	 * rw_node_key is always written from nodeKeyName. The second value then goes into a control or
	 * field key, depending on nodeKeyType.
	 */
	private void startDelta(RWDelta delta, JsonObject manipulation, int nodeKeyType, int deltaType, String nodeKeyName, String controlKeyName)throws Exception
	{
		String jId = getJSONOptString(manipulation, nodeKeyName);
		String controlJId = getJSONOptString(manipulation, controlKeyName);
		startDelta(delta, nodeKeyType, deltaType, jId,controlJId );
		
	}
	
	/**
	 * Unlike the other overloads, writes no rw_node_key. For key type 111 with a non-null value,
	 * the value becomes rw_control_key; otherwise, for a field type, it becomes rw_field_key. For
	 * any other type no key tag is written.
	 */
	private void startDelta(RWDelta delta, JsonObject manipulation, int nodeKeyType, int deltaType, String nodeKeyName)throws Exception
	{
		String jId = getJSONOptString(manipulation, nodeKeyName);
		delta.startDelta(deltaType);
		if (nodeKeyType == 111 /* RW_KTYPE_CONTROL_CGB */ && jId != null)
		{
			// Control tree from JS. Key is now control key
			delta.addValueTag("rw_control_key", jId);
		}
		else if(isField(nodeKeyType))
		{
			delta.addValueTag("rw_field_key", jId);
		}
		
	}
	
	/**
	 * Always writes rw_node_key. parentId then becomes rw_control_key for key type 111 when
	 * non-null; otherwise, for a field type, rw_field_key. Other types add nothing further.
	 */
	private void startDelta(RWDelta delta, int nodeKeyType, int deltaType, String nodeId, String parentId)
	{
		delta.startDelta(deltaType);
		delta.addValueTag("rw_node_key", nodeId);
		if (nodeKeyType == 111 /* RW_KTYPE_CONTROL_CGB */ && parentId != null)
		{
			// Control tree from JS. Key is now control key
			delta.addValueTag("rw_control_key", parentId);
		}
		else if(isField(nodeKeyType))
		{
			delta.addValueTag("rw_field_key", parentId);
		}
		
	}
	
	/**
	 * Starts the appropriate delta and adds the target 'node' parameters
     *
     * <pre>
     * i.   Param <b>delta</b>: the rw delta
     * ii.  Param <b>keyType</b>: the type of key
     * iii. Param <b>jKey</b>: the key, whose parts are separated by record separators
     * iv.  Param <b>deltaType</b>: the type of delta
     * </pre>
     **/
	private String[] startDelta(RWDelta delta, int keyType, String jKey, int deltaType) throws WebObjectsException
	{
		
		String[] keys = jKey.split("\u001e");
		String parent = null;
		String child = null;
		
		if(keys.length == 1)
		{
			child = jKey;
		}
		else
		{
			child = keys[1];
			if(keys.length > 2)
			{
				parent = keys[2];
			}
		}
		
		startDelta(delta, keyType, deltaType, child, parent);
		
		return keys;
	}
	
	private boolean isField(int type)
	{
		// Types 100 and up are fields. isNode and isSection divide the range below 100 at 50, so
		// every type falls into exactly one of the three.
		return type >= 100 /* RW_KTYPE_ITEM_TRX */;
	}
	
	private boolean isNode(int type)
	{
		return type >= 50 /* RW_KTYPE_NODE_TRX */ && type < 100 /* RW_KTYPE_ITEM_TRX */;
	}
	
	private boolean isSection(int type)
	{
		return type < 50 /* RW_KTYPE_NODE_TRX */;
	}
	
	private int getUnitType(JsonObject manipulation, String unitKey)
	{
		// Normalizes a client unit type. Values above 500 are divided by ten using integer
		// division, so 1020 becomes 102 and 525 becomes 52. 114 and 115 become 52. Anything else
		// is returned as read.
		int type = getJSONOptInt(manipulation, unitKey);
        
		if (type > 500)
		{
			type = type / 10 ;
		}
    	else if (type == 114 /* rwMapExplorerConditionTrx */ || type == 115 /* rwHierarchyExplorerConditionTrx */)
    	{
    		type = 52;
    	}
		return type;
		
	}
		
	private void addFormatDelta(RWDelta d, String path, int type, WebFormat f, int page, boolean shouldAddAutoTag) throws WebObjectsException
	{
		// Picks the delta type from the unit type: 62 for 111, 17 for other field types, 7
		// otherwise. The path is split like a key context, the page becomes rw_format_type, the
		// format writes its own body, and client_auto is added on request.
		int deltaType = 7;
		if (type == 111 /* RW_KTYPE_CONTROL_CGB */)
		{
			// Control tree from JS. Key is now control key
			deltaType = 62; /* rwgrpGroupByUnitSettings */
		}
		else if (isField(type))
		{
			deltaType = 17;
		}
		
		startDelta(d, type, path, deltaType);
		d.addValueTag("rw_format_type", page);
		f.generateDeltaBody(d, false);
		
		//add client_auto tag for current delta
		if (shouldAddAutoTag)
		{
			d.addChild("client_auto");
		}
		
		d.endDelta();
	}
	
	/**
	 * Adds a format delta for the selected object.
     * 
   	 * The received path is in the WEBOBJECT format, not the JSON one.
     * 
	 */
	private void addFormatDelta(RWDelta d, String path, int type, WebFormat f, int page) throws WebObjectsException
	{
		addFormatDelta(d, path, type, f, page, false);
	}


        private WebFormat newFormat(final WebObjectsFactory factory, int formatType, int formatTarget)

        {
            
            // The host hands this factory to the format. Its generateFormatDelta does nothing, so
            // format changes reach a delta only through this class's own generateDeltaBody calls.
            return RWFormatFactory.createFormat(formatType, formatTarget, new WebFormatHost() {

                public WebObjectsFactory getFactory() {
                    return factory;
                }

                public void generateFormatDelta(WebFormat format, WebPropertyObj paramWebPropertyObj) {
                }
            });
        } 
  
	private void setXMLLayoutProperty(WebFormat format, String path, String property, JsonObject value) throws Exception
	{
		// Serializes a layout object to XML and stores the result as the property value. The root
		// b element takes d from o, and go from the boolean go when that key is present. Children
		// are added recursively, and the document is serialized without indentation, XML
		// declaration or encoding.
		DocumentBuilderFactory factory = XMLUtils.newDocumentBuilderFactory();

		DocumentBuilder documentBuilder = null;
		try
		{
			documentBuilder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
			// A parser configuration failure is wrapped in WebObjectsException and logged at
			// SEVERE before being rethrown.
			WebObjectsException wex = new WebObjectsException(e);
			Log.logger.logp(
					Level.SEVERE,
					"com.ralrerix.web.objects.RWManipulationBuilder",
					"setXMLLayoutProperty",
					"EXCEPTION",
					wex);
			throw wex;
		}
		Document document = documentBuilder.newDocument();

		// Add root node
		Element accumulatedNode = document.createElement("b");
		document.appendChild(accumulatedNode);

		accumulatedNode.setAttribute("d", value.get("o").getAsString());
		if(value.has("go")) 
		{
			accumulatedNode.setAttribute("go", Boolean.toString(getJSONOptBoolean(value,"go")));
		}
		// Now, add the children nodes to the XML.
		addXmlLayoutChild(document, accumulatedNode, value);
		DOMSupport serializer = DOMSupport.newInstance();
		SerializerParameters params = new SerializerParameters();
		params.setSystemId(null);
		params.setIndentation(0);
		params.setOmitXMLDeclaration(true);
		params.setEncoding(null);
		String xmlLayout = serializer.serialize(document, params);
		
		format.setValue(path, property, xmlLayout);
	}
    
    private void addXmlLayoutChild(Document document, Element accumulatedNode, JsonObject value) throws Exception
    {
        // A children entry whose t is "c" (in any case) becomes a c element with key k; any other
        // entry becomes a b element whose own children are added recursively. Both kinds get l,
        // and f, which defaults to "false". children must be present at every b level. Example:
        // {"t":"c","k":"K1","l":"L"} gives a c element with k K1, l L and f false.
        JsonArray children = value.getAsJsonArray("children");
    	int len = children.size();
    	
    	for(int i = 0; i < len; i++)
    	{
            Element currElem = null;
            JsonObject child = children.get(i).getAsJsonObject();
    		if ("c".equalsIgnoreCase(getJSONOptString(child, "t")))
    		{
    			currElem = document.createElement("c");
                currElem.setAttribute("k", getJSONOptString(child, "k"));
    		}
    		else
    		{
    			currElem = document.createElement("b");
    			addXmlLayoutChild(document, currElem, child);
    		}
            currElem.setAttribute("l", getJSONOptString(child, "l"));
            currElem.setAttribute("f", getJSONOptString(child, "f", "false"));
    		accumulatedNode.appendChild(currElem);
    	}
        
    }
  
	/**
	 * The levels setVLDBProp chooses between. UNIT writes delta 185 with unit id and type.
	 * TEMPLATE writes delta 19 with a method-38 manipulation. DATASET writes delta 142 with that
	 * manipulation inside report_manipulations, plus the accept flags.
	 */
	private enum PropLevel{UNIT, TEMPLATE, DATASET}
	
	/**
	 * Update RW Unit properties based on configuration
	 * @param format
	 * @param type
	 * @param RW_Unit_Type - RW Unit Type
	 * @param setName
	 * @param propName
	 * @param newValue
	 * @throws WebObjectsException
	 */
	private void updateRWUnitProperty(WebFormat format, int type, int RW_Unit_Type, String setName, String propName, String newValue ) throws WebObjectsException
	{
		// A null value becomes "" before any rule runs. In the IsApp rule "" counts as any other
		// value and maps to "-1".
		if (newValue == null) {
			newValue = "";
		}
 
		if ("FormattingAppearance".equals(setName) && "Name".equals(propName)) {
			format.setValue(setName, propName, newValue);
			// Setting the name of unit type 9 also copies it into FormattingView Title, but only
			// when the title is empty.
			if (RW_Unit_Type == 9) {
				String title = format.getValue("FormattingView", "Title");
				if (StringUtils.isEmpty(title)) {
					format.setValue("FormattingView", "Title", newValue);
				}
			}
		} else if (setName.equalsIgnoreCase("FormattingWidget")) {
			if ("ClassName".equals(propName)) {
				enableWidget(format,  setName,  propName,  newValue);
			} else if ("RSLPath".equals(propName)) {
				enableWidget(format,  setName,  propName,  newValue);
			} else if ("IsApp".equals(propName)) {
				// IsApp becomes "0" for "false" in any case, and "-1" for any other value,
				// including "".
				String v = ("-1");
				if (newValue == null || "false".equalsIgnoreCase(newValue)) {
					// Only "false" maps to 0; any other value counts as true
					v = "0";
				}
				format.setValue(setName, propName, v);
			} else {
				format.setValue(setName, propName, newValue);
			}
		} else if (setName.equalsIgnoreCase("FormattingTransitions") && "Transition".equals(propName)) {
			// A Transition of "none" (any case) only writes Enable "0" and leaves Transition
			// unchanged. Any other value writes Enable "-1" and the transition itself.
			if(newValue.equalsIgnoreCase("none")) {
				format.setValue("FormattingTransitions", "Enable", "0");
			} else {
				format.setValue("FormattingTransitions", "Enable", "-1");
				format.setValue(setName, propName, newValue);
			}
		} else if ("FillColor".equals(propName)) {
			// Setting FillColor also resets FillStyle to "0" when the format already has that
			// property.
			format.setValue(setName, propName, newValue);
			if (format.hasProperty(setName, "FillStyle")) {
				format.setValue(setName, "FillStyle", "0");
			}
		} else {
			format.setValue(setName, propName, newValue);
		}
	}

	private void enableWidget( WebFormat format, String setName, String propName, String newValue ) throws WebObjectsException {
		// "none" counts as empty. A ClassName of "none" with an empty RSLPath writes Enable "0";
		// with RSLPath set, Enable keeps its value. Any non-empty value writes Enable "-1".
		if(newValue.equalsIgnoreCase("none")) {
			newValue = "";
		}
		format.setValue(setName, propName, newValue);

		/*
		 * A widget needs both ClassName and RSLPath.
		 * Clearing one of them disables the widget only if the other one is empty as well.
		 */
		if(StringUtils.isEmpty(newValue)) {			
			String extenProp = "RSLPath".equals(propName)? "ClassName" : "RSLPath";
			String value = format.getValue(setName, extenProp); 
			if(StringUtils.isEmpty(value)) {
				format.setValue(setName, "Enable", "0");
			}
		} else {
			format.setValue(setName, "Enable", "-1");
		}
	}

	private String getUnitKey(String nodeKey) {
		String key = nodeKey;
		if(nodeKey.indexOf("\u001e") > -1) {
			String keys[] = nodeKey.split("\u001e");
			key = keys[1];
		}
		return key;
	}
	
	private void addIncludeDelta(RWDelta delta, JsonObject oParams, String nodekey, String controlKey) throws WebObjectsException {
		// Delta type 100 carrying only the node and control keys.
		delta.startDelta(100);
		delta.addValueTag("rw_node_key", nodekey); 
		delta.addValueTag("rw_control_key", controlKey);
		delta.endDelta();
	}
	
	private String[] splitArray(JsonObject oData, String paramName, String separator) {
		// The separator goes to String.split as a regular expression; the control characters used
		// with it here match literally.
		return getJSONOptString(oData, paramName).split(separator);
	}

	private String getDpi(WebObjectsFactory factory) throws WebObjectsException {
		// Reads dpiConversion from the user preferences of the session behind the factory.
		final String dpiVal = factory.getIServerSession().getUserPreferences().getValue("dpiConversion");
		return dpiVal;
	}

	private void generateDAFormUpdateDelta(String attrId, String elemSrc, boolean itknstrm, RWDelta delta, JsonObject oData, int type, WebObjectsFactory factory) throws WebObjectsException{
		// Writes delta 173 with types "2" for one form. With itknstrm, the formula is parsed to
		// token stream XML first. The ac bits depend on type: update (1) sets 0x20 for a name,
		// 0x04 for a formula and 0x40 for a positive bft; add (2) sets 0x05; delete (3) sets 0x02.
		// Example: an update with a name and a formula but bft -1 gives 0x24, which is 36.
		delta.startDelta(173);
  		delta.addValueTag("rw_data_set_id", elemSrc);
    	delta.addValueTag("rw_data_set_type", 3);
		delta.addValueTag("attribute_id", attrId);
		delta.addValueTag("types", "2");

		String n            = getJSONOptString(oData, "n");
		String did          = getJSONOptString(oData, "did");
		String formula      = getJSONOptString(oData, "formula");
		int    bft          = getJSONOptInt(   oData, "bft", -1);

		// Convert the formula to token stream XML
		if(itknstrm) {
			WebParsedTokenStreamParser tokenStreamParser = new WebParsedTokenStreamParser(
					factory,
					WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, 
					formula, 
					null) ;
			tokenStreamParser.parse();
			formula = tokenStreamParser.getTokenStreamXML() ;
		}
		
		int ac = 0;
		switch(type) {
			case 1:     if(StringUtils.isNotEmpty(n)) {ac |= 0x20;}
						if(StringUtils.isNotEmpty(formula)) {ac |= 0x04;}
						if(bft > 0) {ac |= 0x40;}
						break;
			case 2:     ac |= 0x05;
						break;
			case 3:     ac |= 0x02;
						break;
		}
		delta.addChild("base_form_formula");
			// The n, frmid and bft attributes are added only when set. The formula goes in as raw
			// XML for token streams and as text otherwise.
			if(StringUtils.isNotEmpty(n))       {delta.addAttribute("n", n);}
			if(StringUtils.isNotEmpty(did))     {delta.addAttribute("frmid", did);}
			if(bft > 0)                         {delta.addAttribute("bft", bft);}

			if(itknstrm) {
				// Marks the formula below as raw token stream XML
				delta.addAttribute("itknstrm", "1");			
			}
				        
			delta.addAttribute("ac", ac);
			if(StringUtils.isNotEmpty(formula)) 
			{ 
				if(itknstrm) {
					delta.addRawXML(formula);
				}
				else{
					delta.addText(formula);
				}
			}
		delta.closeElement();
		delta.closeElement();
	}

	public void numberFormatHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
        // Delta type 162 with types 6 and a number format body in an rwfmt element, built by
        // addNumberFormaterToDelta.
        final String number_dataset_id = getJSONOptString(oData, "datasetId");
        final String number_dataset_type = getJSONOptString(oData, "datasetType");
        final String number_unitid = getJSONOptString(oData, "unitId");
        final int number_unittype = getJSONOptInt(oData, "unitType");

        delta.startDelta(162);

        // Dataset tags are only added when both id and type are given
		if(!number_dataset_id.isEmpty() && !number_dataset_type.isEmpty()) 
		{
			delta.addValueTag("rw_data_set_id", number_dataset_id);
	        delta.addValueTag("rw_data_set_type", number_dataset_type);
		}				
        delta.addValueTag("unit_id", number_unitid);
        delta.addValueTag("unit_type", number_unittype);

        delta.addValueTag("types", 6);

        // Format
        addNumberFormaterToDelta(delta, oData, "rwfmt");
        delta.endDelta();
	}
	
	public static void addNumberFormaterToDelta(RWDelta delta, JsonObject oData, String name){
		// Writes the named element with a FormattingNumber prs. Category -3 resets Category and
		// Format to their defaults; any other category writes the category and the f format
		// string. UseLocaleDefault is written when uld is non-empty. Extra properties depend on
		// the category: 0 adds decimals, thousands and negatives; 1 adds decimals, currency
		// symbol, position and negatives; 4 adds decimals and negatives; 6 adds decimals; others
		// add none.
		delta.addChild(name);
		{
			delta.addChild("prs");
			{
				delta.addAttribute("n", "FormattingNumber");
				int cat = getJSONOptInt(oData, "c");
				if (cat == -3) {
					// Reset category and format to their defaults
					addSetDefaultToDelta(delta, "Category", 1, 3);
					addSetDefaultToDelta(delta, "Format", 6, 8);
				}
				else {
					addPropertyToDelta(delta, "Category", String.valueOf(cat));
					addPropertyToDelta(delta, "Format", getJSONOptString(oData, "f"));
					
				}
				
				String uld = getJSONOptString(oData, "uld");
				if (!uld.isEmpty()){
					addPropertyToDelta(delta, "UseLocaleDefault", uld);
				}

				switch(cat){
				case 0:
					addPropertyToDelta(delta, "DecimalPlaces", String.valueOf(getJSONOptInt(oData, "ndp")));
					addPropertyToDelta(delta, "ThousandSeparator", String.valueOf(getJSONOptInt(oData, "nth")));
					addPropertyToDelta(delta, "NegativeNumbers", String.valueOf(getJSONOptInt(oData, "nnn")));
					break;
				case 1:
					addPropertyToDelta(delta, "DecimalPlaces", String.valueOf(getJSONOptInt(oData, "ndp")));
					addPropertyToDelta(delta, "CurrencySymbol", getJSONOptString(oData, "ncs"));
					addPropertyToDelta(delta, "CurrencyPosition", String.valueOf(getJSONOptInt(oData, "ncp")));
					addPropertyToDelta(delta, "NegativeNumbers", String.valueOf(getJSONOptInt(oData, "nnn")));
					break;
				case 4:
					addPropertyToDelta(delta, "DecimalPlaces", String.valueOf(getJSONOptInt(oData, "ndp")));
					addPropertyToDelta(delta, "NegativeNumbers", String.valueOf(getJSONOptInt(oData, "nnn")));
					break;
				case 6:
					addPropertyToDelta(delta, "DecimalPlaces", String.valueOf(getJSONOptInt(oData, "ndp")));
					break;
				}
			}
			
		}
		delta.closeElements(name, true);
	}

	private static void addPropertyToDelta(RWDelta delta, String name, String value){
		// One pr element with name n and value v, closed at once.
		delta.addChild("pr");
		delta.addAttribute("n", name);
		delta.addAttribute("v", value);
		delta.closeElements("pr", true);
	}

	private static void addSetDefaultToDelta(RWDelta delta, String name, int pri, int dt){
		// Writes a pr element with pri, dt and pru 1 and no value. The Category reset passes pri 1
		// and dt 3; the Format reset passes pri 6 and dt 8.
		delta.addChild("pr");
		delta.addAttribute("n", "Format");
		delta.addAttribute("pri", pri);
		delta.addAttribute("dt", dt);
		delta.addAttribute("pru", 1);
		delta.closeElements("pr", true);
	}
	
	public void setPreferredPaletteHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
        // Delta 196 with a set_palette element carrying pltid.
        delta.startDelta(196);
        delta.addChild("set_palette");
        {
            delta.addAttribute("pltid", getJSONOptString(oData, "pltid"));
        }
        delta.closeElement();
        delta.endDelta();
	}
	
	public void setPreferredThemeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
        // Delta 197 with a set_theme element carrying thmid.
        delta.startDelta(197);
        delta.addChild("set_theme");
        {
            delta.addAttribute("thmid", getJSONOptString(oData, "thmid"));
        }
        delta.closeElement();
        delta.endDelta();
	}
	
	public void setAttributesJoinTypeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		// Adds handler and prop to the caller's JSON object before dispatch, so the object stays
		// changed for anyone who reads it afterwards.
		oData.addProperty("handler", "attributeJoin");
		oData.addProperty("prop", "Outer Join To Lookup Table");
		setVLDBPropertyHandler(delta, oData, factory);
	}
	
	public void setMetricJoinTypeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		// Same as setAttributesJoinTypeHandler, but dispatching to metricJoin with prop "Metric
		// Join Type".
		oData.addProperty("handler", "metricJoin");
		oData.addProperty("prop", "Metric Join Type");
		setVLDBPropertyHandler(delta, oData, factory);
	}
	
	/**
	 * Wrapper to call various VLDB Property handlers
	 */
	public void setVLDBPropertyHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		// handler plus "Handler" is looked up among this class's declared methods taking (RWDelta,
		// JsonObject) and invoked on this builder; an empty handler uses defaultVLDBProp. For
		// example, "cartesianJoin" calls cartesianJoinHandler. An unknown name throws
		// NoSuchMethodException, and an exception thrown by the handler arrives wrapped in
		// InvocationTargetException.
		String vldbHandler = getJSONOptString(oData, "handler");

		if (vldbHandler.equals("")) {
			vldbHandler = "defaultVLDBProp";
		}

		// Set VLDB Property using a handler looked up by name
		Class<?>[] funcArgs = new Class<?>[2];
		funcArgs[0] = RWDelta.class;
		funcArgs[1] = JsonObject.class;
		
		RWManipulationBuilder.class.getDeclaredMethod(vldbHandler + "Handler", funcArgs).invoke(this, delta, oData);
	}
	
	/**
	 * VLDB Property Handler for Metric Join Type (unit level)
	 * 
	 * @param delta
	 * @param oData
	 * @throws Exception
	 */
	private void metricJoinHandler(RWDelta delta, JsonObject oData) throws Exception {
		// Sets no propId or dataType, so those attributes appear only when the client sent them.
		setVLDBProp(delta, oData, PropLevel.UNIT);
	}
	
	/**
	 * VLDB Property Handler for Attribute lookup table (template level)
	 * 
	 * @param delta
	 * @param oData
	 * @throws Exception
	 */
	private void attributeJoinHandler(RWDelta delta, JsonObject oData) throws Exception {
		// Property id 32 with data type 3, at template level. A value of -1 selects the default
		// "1".
		oData.addProperty("propId", 32);
		oData.addProperty("dataType", 3);
		setVLDBProp(delta, oData, PropLevel.TEMPLATE);
	}

	/**
	 * VLDB Property Handler for Cartesian Join (dataset level if a dataset id is given, template level otherwise)
	 * 
	 * @param delta
	 * @param oData
	 * @throws Exception
	 */
	private void cartesianJoinHandler(RWDelta delta, JsonObject oData) throws Exception {
		// Property 132 with data type 3, where an empty string selects the default. The level is
		// DATASET when dsid is non-empty and TEMPLATE otherwise.
		oData.addProperty("propId", 132);
		oData.addProperty("dataType", 3);
		oData.addProperty("emptyStrDefault", true);
		setVLDBProp(delta, oData, getJSONOptString(oData, "dsid").equals("")? PropLevel.TEMPLATE : PropLevel.DATASET);
	}
	
	/**
	 * Default VLDB Property Handler (template level)
	 * 
	 * @param delta
	 * @param oData
	 * @throws Exception
	 */
	private void defaultVLDBPropHandler(RWDelta delta, JsonObject oData) throws Exception {
		// Template level, with whatever propId and dataType the request carries.
		setVLDBProp(delta, oData, PropLevel.TEMPLATE);
	}
	
	/**
	 * Set a VLDB property at template, unit or dataset level
	 * @param delta
	 * @param oData - Params from browser
	 * @param pLevel - Template, unit or dataset
	 * @throws Exception
	 */
	private void setVLDBProp(RWDelta delta, JsonObject oData, PropLevel pLevel) throws Exception {
		// pri and pdv 0 are added only when propId is 0 or more, and dt only when dataType is.
		// Example: template level with propId 32, dataType 3 and value -1 writes pri 32, pdv 0, dt
		// 3, pru 1 and v "1". Value 2 instead writes pru 0 and v "2".
		boolean unit = (pLevel == PropLevel.UNIT);
		boolean dataset = (pLevel == PropLevel.DATASET);
		
		int RW_delta_type = (dataset) ? 142 : 
										(unit ? 185 : 19) ; 
			                 
		if(dataset) {
			delta.startDelta(RW_delta_type);

			delta.addValueTag("rw_data_set_id", getJSONOptString(oData, "dsid"));
		    delta.addChild("report_manipulations");
		}
		else {
			delta.startDelta(RW_delta_type);
		    delta.addValueTag("rw_tree_type", 1);
			delta.addValueTag("rw_node_key", getJSONOptString(oData, "nodeKey"));
		}

		if (unit) {
			delta.addValueTag("unit_id", getJSONOptString(oData, "unitId"));
			delta.addValueTag("unit_type", getJSONOptInt(oData, "unitType"));
		}
		else {
			delta.addChild("report_manipulation");
			delta.addValueTag("report_manipulation_method", 38);
		}

		if (dataset) {
		    delta.addValueTag("report_object", 1);
		}
	    
	    int propId = getJSONOptInt(oData, "propId", -1); 				// Property ID
	    int dataType = getJSONOptInt(oData, "dataType", -1); 			// Property data type
	    boolean emptyStrDefault = getJSONOptBoolean(oData, "emptyStrDefault", false); 	// Empty string instead of (-1) default?
	    // With emptyStrDefault, a value string of "" means the default; otherwise the default
	    // applies when the value, read as an integer, equals -1.
	    boolean useDefault = (emptyStrDefault) ? getJSONOptString(oData, "value").equals("") : 
	    										 (getJSONOptInt(oData, "value") == -1); //Use default?	    										 
	    String defaultVal = (emptyStrDefault) ? "" : "1";  				// Default value  

	    delta.addChild("properties_xml");
        delta.addChild("prs");
        delta.addAttribute("did", "A2185AB0DD7C11D29FE500C04F8E7129"); 	// Property set ID
        delta.addAttribute("n", "VLDB Select");
        delta.addAttribute("dirty", 1);
        delta.addChild("pr");
        delta.addAttribute("n", getJSONOptString(oData, "prop"));
        if (propId > -1) {
        	delta.addAttribute("pri", propId);							// Property ID
        	delta.addAttribute("pdv", 0);
        }
        if (dataType > -1) {
        	delta.addAttribute("dt", dataType);							// Property data type
        }
        delta.addAttribute("pru", (useDefault) ? 1 : 0);			// Use default
        delta.addAttribute("dirty", 1);
        delta.addAttribute("v", (useDefault) ? defaultVal : getJSONOptString(oData, "value"));
        // Closes back to properties_xml. Non-unit levels then close the report_manipulation opened
        // above.
        delta.closeElements("properties_xml", true);
			    
	    if (!(unit)){
	    	delta.closeElements("report_manipulation", true);
	    }

		if (dataset) {
		    delta.addValueTag("accept_partial_result", 1);
		    delta.addValueTag("accept_sql_manipulation", 1);
		}
		
	    delta.endDelta();
	}
	
	public void setTimeZoneHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		// Delta 237 with timezone_id only when value is non-empty. An empty value still sends the
		// delta, without the tag.
		delta.startDelta(237);
		String time_zoneid = getJSONOptString(oData, "value", "");
        if(StringUtils.isNotEmpty(time_zoneid)) {
        	delta.addValueTag("timezone_id", time_zoneid);
        }
        delta.endDelta();
	}
	
	public void setSelectorStatusHandler( RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		// Delta 62 on the node and control keys that sets FormattingSelector property 34 to cacs,
		// which defaults to 0.
		delta.startDelta(62);
		String key = getJSONOptString(oData, "ctrlKey");
		String nodeKey = getJSONOptString(oData, "nodeKey");

		delta.addValueTag("rw_node_key", nodeKey);
		delta.addValueTag("rw_control_key", key);
		delta.addValueTag("rw_format_type", 1);
		
		delta.addChild("rwfmt");
		{
			delta.addChild("prs");
			{
				delta.addAttribute("n", "FormattingSelector");
				
				delta.addChild("pr");
		          {
					  delta.addAttribute("pri", "34");
					  delta.addAttribute("v", getJSONOptInt(oData,"cacs", 0));
		          }
		          delta.closeElement();
			}

		}
		
		delta.endDelta();		
	}

	public void setSelectorElementsHandler( RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		String ctlKey = getJSONOptString(oData, "ctlKey");
		String key4context = getJSONOptString(oData, "keyContext");
		String elemList = getJSONOptString(oData, "elemList");
		
		String[] listCtlKeys = null;
		String[] listKeyContexts = null;
		String[] listElemIDs = null;
		
		int length = 0;

		boolean isVisualization = getJSONOptBoolean(oData, "isVisualization");
		if (isVisualization) {			
			listElemIDs = splitArray(oData, "elemList", "\u001f");
			listKeyContexts = splitArray(oData, "keyContext", "\u001f");
			listCtlKeys = splitArray(oData, "ctlKey", "\u001f");
			length = listElemIDs.length;
			
			if (length != listKeyContexts.length) {
				throw new WebObjectsException("The length of keyContext is different from that of elemList");
			}
			if (length != listCtlKeys.length) {
				throw new WebObjectsException("The length of ctlKey is different from that of elemList");
			}
		}
		else {
			length = 1;
			listElemIDs = new String[]{elemList};
			listKeyContexts = new String[]{key4context};
			listCtlKeys = new String[]{ctlKey};
		}
		
		for (int i = 0; i < length; i++) {
			startDelta(delta, 111, listKeyContexts[i], 63);

			// nin 1 is written only when include is false; include defaults to true.
			if (!getJSONOptBoolean(oData, "include", true)) {
				delta.addValueTag("nin", "1");
			}

			delta.addChild("element_ids_collection");
			{
				elemList = listElemIDs[i];
				StringTokenizer tokenizer = new StringTokenizer(elemList, "\u001e");
				while (tokenizer.hasMoreTokens()) {
					String id = tokenizer.nextToken();
					delta.addValueTag("element_id", basicEncoder.decode(id));				
				}
			}
			delta.closeElement();    

			delta.endDelta();
		}
	}
	
	public void gridDrillWithinHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception
	{
		// elementIds takes precedence over the comma-separated elementList and also sets
		// useElementIds. retainParent comes from the request or, when empty there, from the
		// drillRetainParent preference. "1" maps to YES, "3" to MAYBE and anything else to NO;
		// MAYBE leaves ko out of the options.
		String pathId = getJSONOptString(oData, "drillPathKey");
		String elemList = getJSONOptString(oData, "elementList");
		JsonArray elemIds = oData.getAsJsonArray("elementIds");
		String retainParent = getJSONOptString(oData, "retainParent");
		boolean isRetainParentDefault = StringUtils.isEmpty(retainParent);
		int slice_id = getJSONOptInt(oData, "sliceId");
		int x = getJSONOptInt(oData, "x");
		int y = getJSONOptInt(oData, "y");
		int graphHeight = getJSONOptInt(oData, "graphHeight");
		int graphWidth = getJSONOptInt(oData, "graphWidth");
		String[] strElemArr = null;

		int iCnt = elemIds != null? elemIds.size() : 0;
		Map<String, Object> options = new HashMap<String, Object>();
	    
		if (iCnt > 0) {
			strElemArr = new String[iCnt];
			for (int i = 0; i < iCnt; i++) {
				strElemArr[i] = elemIds.get(i).getAsString();
			}
			
			options.put("useElementIds", Boolean.TRUE.toString());
		} else if (StringUtils.isNotEmpty(elemList)) {
		    StringTokenizer elmTokens = new StringTokenizer(elemList, ",");
			strElemArr = new String[elmTokens.countTokens()];
			for (int i = 0; i < strElemArr.length; i++) {
				strElemArr[i] = elmTokens.nextToken();
			}
		} 

		EnumTriStateIndicator ko = EnumTriStateIndicator.MAYBE;
		if (isRetainParentDefault) {
			Preferences iSrvPreferences = factory.getPreferences();
			if (iSrvPreferences != null && iSrvPreferences.containsPreference("drillRetainParent")) {
				retainParent = iSrvPreferences.getValue("drillRetainParent");
				isRetainParentDefault = StringUtils.isEmpty(retainParent);
			}
		}
		
		// isRetainParentDefault == false means either retainParent has value in JSON, or iServer Preferences for drillRetainParent has value
		// we default to 'maybe' otherwise.
		if (!isRetainParentDefault) {
			switch (retainParent) {
				case "1":
					ko = EnumTriStateIndicator.YES;
					break;
				case "3":
					ko = EnumTriStateIndicator.MAYBE;
					break;
				default:
					ko = EnumTriStateIndicator.NO;
					break;
			}
		}
		
	    if (ko != EnumTriStateIndicator.MAYBE) {
	        options.put("ko", ko.mapToBooleanObject());
	    }
	    
	    // slice_id is always passed. x and y are passed only for a positive x, and w and h only
	    // when both are positive.
	    options.put("slice_id", slice_id);
		if (x > 0)
		{
			options.put("x", x);
			options.put("y", y);
		}
			
		if (graphHeight > 0 && graphWidth > 0)
		{
			options.put("w", graphWidth);
			options.put("h", graphHeight);
		}

        Map<String, Object> returnData = new HashMap<String, Object>();
		// After getDrillXML returns, the node key and slice id for delta 130 are read from
		// returnData. The drill XML goes inside drl with dopt 1.
		String rwDrillXml = WebDrillPathHelper.getDrillXML(pathId, strElemArr, options, null, factory, returnData);
			delta.startDelta(130);
			delta.addValueTag("rw_node_key", (String)returnData.get("rw_node_key")); 
				if (!StringUtils.isEmpty((String)returnData.get("slice_id")))
				{
					delta.addValueTag("slice_id", (String)returnData.get("slice_id"));
				}
			delta.addChild("drl");
				delta.addAttribute("dopt", 1);
				delta.addRawXML(rwDrillXml);
			delta.closeElement();
			delta.endDelta();
			
		String strNodeKey = getJSONOptString(oData, "nodeKey");
    	// After the delta, the request's nodeKey, when non-empty, is appended to the instance's
    	// node filters.
    	if(rwInstance != null && StringUtils.isNotEmpty(strNodeKey))
    	{
    		rwInstance.appendNodesFilter(strNodeKey);
    	}
	}
	
	public void clearUCNodeConditionHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory)
	{
		// Delta 221 for nodeKey, with an empty exp inside mi.
		delta.startDelta(221);
		String strNodeKey = getJSONOptString(oData, "nodeKey");
		delta.addValueTag("rw_node_key", strNodeKey);
		delta.addChild("mi");
		delta.addChild("exp");
		delta.closeElement();
		delta.closeElement();
		delta.endDelta();
	}

	public void clearLinkViewFilterHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory)
	{
		// Delta 49 for nodeKey with is_link 1 and an lnkf holding mi, which contains an empty in
		// element and an empty exp.
		delta.startDelta(49);
		String strNodeKey = getJSONOptString(oData, "nodeKey");
		delta.addValueTag("rw_node_key", strNodeKey);
		delta.addValueTag("is_link", 1);
		delta.addChild("lnkf");
		delta.addChild("mi");
		delta.addChild("in");
		delta.closeElement();
		delta.addChild("exp");
		delta.closeElement();
		delta.closeElement();
		delta.endDelta();
	}
    public void undoHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws JSONException, WebObjectsException {
        // Writes no delta. stid, read with the required getter, goes to the instance's
        // manipulator, which cancels when killJob is true and undoes otherwise. Without an
        // instance, nothing happens.
        int stid = this.getJSONInt(args, "stid");
        boolean killJob = this.getJSONOptBoolean(args, "killJob");
        RWInstance helper = this.getRwInstance();
        if (helper != null) {
            if (killJob) {
                helper.getRWManipulator(false).cancel(stid);
            } else {
                helper.getRWManipulator(false).undo(stid);
            }
        }

    }

    public void redoHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        // Writes no delta; passes stid to redo on the instance's manipulator, and does nothing
        // without an instance.
        int stid = this.getJSONInt(args, "stid");
        RWInstance helper = this.getRwInstance();
        if (helper != null) {
            helper.getRWManipulator(false).redo(stid);
        }

    }

    public void rebuildDocumentHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        // Marks the instance for rebuild. The instance must be an RWInstanceImpl, or the cast
        // throws ClassCastException.
        RWInstance instance = this.getRwInstance();
        if (instance != null) {
            ((RWInstanceImpl)instance).setRebuild();
        }

    }

    public void gridIncrementalFetchHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        // Passes a grid window to the instance instead of writing a delta. Row and column start
        // and count are required, rowMode defaults to 1, and the fetch type is fixed at 1.
        String nodeKey = this.getJSONString(args, "nodeKey");
        int rowStart = this.getJSONInt(args, "rowPosition");
        int rowCount = this.getJSONInt(args, "maxRows");
        int colStart = this.getJSONInt(args, "colPosition");
        int colCount = this.getJSONInt(args, "maxColumns");
        int tree = this.getJSONOptInt(args, "rowMode", 1);
        int type = 1;
        RWInstance instance = this.getRwInstance();
        if (instance != null) {
            instance.setGridIncrementalFetch(nodeKey, tree, rowStart, rowCount, type, colStart, colCount);
        }

    }

    public void createDatasetHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // ORs execFlags into the instance's result settings before writing delta 141, and that
        // change stays even if a later step throws; flags 4 with execFlags 2 become 6. mgo uses
        // the required getter. Folder, name, report id and n_rc are sent only when non-empty, and
        // idd only when true.
        RWSettings reportSettings = this.getRwInstance().getResultSettings();
        int newflags = reportSettings.getExecutionFlags();
        if (args.has("execFlags")) {
            newflags |= this.getJSONInt(args, "execFlags");
            reportSettings.setExecutionFlags(newflags);
        }

        delta.startDelta(141);
        delta.addValueTag("rw_group_by_element_source", 1);
        delta.addValueTag("rw_inner_join", "1");
        delta.addValueTag("rw_prm", this.getJSONOptBoolean(args, "prm") ? "1" : "0");
        delta.addValueTag("mgo", this.getJSONBoolean(args, "mgo") ? "1" : "0");
        String fid = this.getJSONOptString(args, "fid");
        if (StringUtils.isNotEmpty(fid)) {
            delta.addValueTag("folder_id", fid);
        }

        String name = this.getJSONOptString(args, "name");
        if (StringUtils.isNotEmpty(name)) {
            delta.addValueTag("name", name);
        }

        String rid = this.getJSONOptString(args, "rid");
        if (StringUtils.isNotEmpty(rid)) {
            delta.addValueTag("rid", rid);
        }

        String noRowCount = this.getJSONOptString(args, "noRowCount");
        if (StringUtils.isNotEmpty(noRowCount)) {
            delta.addValueTag("n_rc", noRowCount);
        }

        if (this.getJSONOptBoolean(args, "idd", false)) {
            delta.addValueTag("idd", 1);
        }

        this.addGUID(delta, args);
        delta.endDelta();
    }

    public void toggleDatasetServeModeHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Merges execFlags as createDatasetHandler does, then writes delta 200 with the dataset
        // id, type 3 and the serve mode dsm.
        RWSettings reportSettings = this.getRwInstance().getResultSettings();
        int newflags = reportSettings.getExecutionFlags();
        if (args.has("execFlags")) {
            newflags |= this.getJSONInt(args, "execFlags");
            reportSettings.setExecutionFlags(newflags);
        }

        delta.startDelta(200);
        delta.addValueTag("rw_data_set_id", this.getJSONString(args, "dsid"));
        delta.addValueTag("rw_data_set_type", 3);
        delta.addValueTag("dsm", this.getJSONInt(args, "dsm"));
        delta.endDelta();
    }

    public void saveViewFilterLimitHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Applies the limit to the instance's view, with onlineSync true, and writes nothing to
        // the delta.
        String templateUnitKey = this.getJSONString(args, "nodeKey");
        RWInstance instance = this.getRwInstance();
        this.buildViewFilterLimit(delta, args, factory, instance, templateUnitKey, true);
    }

    public void saveViewFilterLimitGettingWholeDelta(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Writes delta 49 with the limit filter inside f. With an instance, it then sends the
        // delta XML to the manipulator, resets the delta, and adds back the manipulator's whole
        // delta XML, so the caller receives the accumulated delta rather than only this step.
        String key = this.getJSONString(args, "nodeKey");
        this.startDelta(delta, 111, key, 49);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("no_auto_sync", 1);
        delta.addChild("f");
        RWInstance instance = this.getRwInstance();
        WebFilter filter = this.buildViewFilterLimit(delta, args, factory, instance, key, false);
        if (filter != null) {
            delta.addRawXML(filter.getXML());
        }

        delta.closeElement();
        delta.endDelta();
        if (instance != null) {
            String manipulationXML = delta.getXml();
            RWManipulationImpl rwmi = (RWManipulationImpl)instance.getRWManipulator();
            rwmi.addDeltaXML(manipulationXML);
            String deltaXML = rwmi.getDeltaXML();
            delta.reset();
            delta.addRawXML(deltaXML);
        }

    }

    private WebFilter buildViewFilterLimit(RWDelta delta, JsonObject args, WebObjectsFactory factory, RWInstance instance, String key, boolean onlineSync) throws Exception {
        // Without an instance, returns null and parses nothing. Otherwise limitExp is parsed into
        // a new filter, the unit for key must be a grid/graph definition, its existing limits are
        // removed, and each child of the root is applied as a unit limit. The root must be an
        // operator node (expression type 14) with function 19, which the error message calls an
        // AND node.
        WebFilter filter = null;
        if (instance != null) {
            String limitExp = this.getJSONString(args, "limitExp");
            filter = (WebFilter)factory.getObjectSource().getNewObject(1, 256);
            (new WebExpressionParser(factory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, limitExp, filter)).parse();
            RWUnitDef targetUnit = instance.getDefinition().findUnit(key);
            if (!(targetUnit instanceof RWGridGraphDef)) {
                throw new WebObjectsException("Invalid template unit key");
            } else {
                RWViewLimitHelper vlh = new RWViewLimitHelper(((RWGridGraphDef)targetUnit).getViewInstance(), null);
                vlh.removeLimits();
                WebNode limitRoot = filter.getExpression().getRootNode();
                if (limitRoot.getExpressionType() == 14 && ((WebOperatorNode)limitRoot).getFunction() == 19) {
                    for (int i = 0; i < limitRoot.getChildCount(); ++i) {
                        vlh.replaceUnitLimit(limitRoot.getChild(i), onlineSync);
                    }

                    return filter;
                } else {
                    throw new WebObjectsException("Limit root must be AND node");
                }
            }
        } else {
            return filter;
        }
    }

    public void datasetSaveAsHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Builds the rsvas options XML in a separate RWDelta and calls saveAsForManagedDataset
        // with it; nothing is written to the delta passed in. fdid is added only for a non-managed
        // dataset.
        boolean isMDS = this.getJSONBoolean(args, "managed");
        RWDelta options = new RWDelta();
        options.addChild("rsvas_options");
        options.addChild("rsvas_option");
        options.addAttribute("dsid", this.getJSONString(args, "dsID"));
        if (!isMDS) {
            options.addAttribute("fdid", this.getJSONString(args, "folderID"));
        }

        options.addAttribute("fg", this.getReportSaveAsFlag(args, factory, isMDS));
        options.addAttribute("rptn", this.getJSONString(args, "rptName"));
        options.addAttribute("rptd", this.getJSONString(args, "rptDesc"));
        options.addAttribute("vdx", 0);
        options.addAttribute("dmd", 1);
        options.closeElement();
        options.closeElement();

        try {
            this.getRwInstance().saveAsForManagedDataset(this.getJSONOptString(args, "folderID"), this.getJSONOptString(args, "docName"), this.getJSONOptString(args, "docDesc"), false, options.getXml(), null, this.getRequestTimeout());
        } catch (MSTRWebAPIException e) {
            throw e;
        } catch (WebObjectsException e) {
            throw e;
        }
    }

    private int getRequestTimeout() {
        // Returns -1 when the preference is missing or reading it throws; the exception is logged
        // at WARNING.
        int iResult = -1;

        try {
            iResult = PreferencesMgr.getInstance().getSysDefaultPreferences().getIntValue("DIAlternativeSessionRequestTimeout", -1);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.objects.RWManipulationBuilder", "getRequestTimeout", e.getMessage());
        }

        return iResult;
    }

    private int getReportSaveAsFlag(JsonObject args, WebObjectsFactory factory, boolean isMDS) throws Exception {
        // Example with the defaults (both prompts kept, answers kept, no shortcuts, managed
        // dataset, no overwrite, warning setting "1"): 4096 | 4 | 64 | 524288 | 65536 | 131072
        // gives 725060.
        int saveAs = 0;
        boolean keepFilterPrompt = this.getJSONOptBoolean(args, "keepFilterPrompt", true);
        boolean keepTemplatePrompt = this.getJSONOptBoolean(args, "keepTemplatePrompt", true);
        boolean detailAllEnabled = 3 == 3;
        boolean shouldPrompt = keepFilterPrompt || keepTemplatePrompt;
        boolean keepPromptAnswers = this.getJSONOptBoolean(args, "keepPromptAnswers", true);
        boolean keepFilterShortcuts = this.getJSONOptBoolean(args, "keepFilterShortcuts", false);
        boolean keepTemplateShortcuts = this.getJSONOptBoolean(args, "keepTemplateShortcuts", false);
        if (detailAllEnabled) {
            if (shouldPrompt) {
                // Prompt bits: filter only 8192, template only 16384, both 4096. The answers bit 4
                // is added only when at least one prompt is kept.
                if (keepFilterPrompt && !keepTemplatePrompt) {
                    saveAs |= 8192;
                } else if (!keepFilterPrompt && keepTemplatePrompt) {
                    saveAs |= 16384;
                } else if (keepFilterPrompt && keepTemplatePrompt) {
                    saveAs |= 4096;
                }

                if (keepPromptAnswers) {
                    saveAs |= 4;
                }
            }

            saveAs |= 64;
            // 64 is set, then cleared again (&= -65) when any shortcut is kept. Template shortcuts
            // alone add 256, and filter shortcuts alone add 512.
            if (keepFilterShortcuts && keepTemplateShortcuts) {
                saveAs &= -65;
            } else if (!keepFilterShortcuts && keepTemplateShortcuts) {
                saveAs &= -65;
                saveAs |= 256;
            } else if (!keepTemplateShortcuts && keepFilterShortcuts) {
                saveAs &= -65;
                saveAs |= 512;
            }

            if (isMDS) {
                saveAs |= 524288;
            } else {
                saveAs |= 1048576;
            }
        }

        boolean replace = this.getJSONBoolean(args, "saveAsOverwrite");
        String saveAs8iWarning = "1";

        // The warning setting defaults to "1", and a WebObjectsException or
        // IllegalArgumentException during the lookup keeps that default. Overwrite sets 32 and
        // skips the warning bit; otherwise "1" or "2" adds 65536. 131072 is added in every case.
        try {
            WebPropertySet projectProps = factory.getProjectSource().getProjectProperties("DefaultProjectProperties");
            if (projectProps != null) {
                saveAs8iWarning = projectProps.getItemByName("ReportSaveAs8iWarning").getValue();
            }
        } catch (WebObjectsException e) {
        } catch (IllegalArgumentException e) {
        }

        if (replace) {
            saveAs |= 32;
        } else if ("1".equals(saveAs8iWarning) || "2".equals(saveAs8iWarning)) {
            saveAs |= 65536;
        }

        saveAs |= 131072;
        return saveAs;
    }

    public void changeCoverPageHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Hands key "icp" and the url to RWInstanceImpl.addRWObjectManipulation. The next two
        // handlers use "n" and "des" in the same way.
        RWInstanceImpl.addRWObjectManipulation(delta, "icp", this.getJSONString(args, "url"));
    }

    public void updateNameHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWInstanceImpl.addRWObjectManipulation(delta, "n", this.getJSONString(args, "name"));
    }

    public void updateDescriptionHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        RWInstanceImpl.addRWObjectManipulation(delta, "des", this.getJSONString(args, "desc"));
    }

    public void changeGridToStitchedHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Delta 227 sends nodeKey and the destination newKey. Deltas 228 and 229 below need only
        // the node key.
        delta.startDelta(227);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.addValueTag("rw_node_key_dest", this.getJSONOptString(args, "newKey"));
        delta.endDelta();
    }

    public void changeStitchedToGridHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(228);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

    public void setPrimarySortNodeHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        delta.startDelta(229);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

    public void passFilterContextToInfoWindowHandler(RWDelta delta, JsonObject args, WebObjectsFactory wof) throws Exception {
        // enabled selects delta 234, otherwise 235. Both carry only tree type 1 and the target
        // key.
        String targetKey = this.getJSONOptString(args, "targetKey");
        boolean status = this.getJSONOptBoolean(args, "enabled");
        if (status) {
            delta.startDelta(234);
        } else {
            delta.startDelta(235);
        }

        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("target_key", targetKey);
        delta.endDelta();
    }

    public void submitTransaction(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Delta 108 with flags 8 for the node and for control ckey. Each data transaction handler
        // below writes it last.
        delta.startDelta(108);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.addValueTag("rw_control_key", this.getJSONOptString(args, "ckey"));
        delta.addValueTag("flags", 8);
        delta.endDelta();
    }

    public void updateDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Builds the cell edits in a separate RWDelta, one delta 109 per dirty cell, collecting
        // element ids along the way. Output order: the control element selection (delta 63) when
        // any ids were found, then the edit deltas as raw XML, then submitTransaction.
        String nodeKey = this.getJSONOptString(args, "nodeKey");
        String controlKey = this.getJSONOptString(args, "ckey");
        JsonArray dirtyCells = args.getAsJsonArray("dirtyCells");
        ArrayList<String> elements = new ArrayList<>();
        RWDelta dirtyDelta = new RWDelta();

        for (int i = 0; i < dirtyCells.size(); ++i) {
            JsonObject dirtyCell = (JsonObject)dirtyCells.get(i);
            int rowSpan = dirtyCell.get("rowSpan").getAsInt();
            dirtyDelta.startDelta(109);
            dirtyDelta.addValueTag("rw_tree_type", 1);
            dirtyDelta.addValueTag("rw_node_key", nodeKey);
            dirtyDelta.addValueTag("slice_id", 0);
            // A cell spanning more than one row adds flags 1.
            if (rowSpan > 1) {
                dirtyDelta.addValueTag("flags", 1);
            }

            // Attribute cells send axis, attribute, form, types 1, and ordinal taken from
            // rordinal. Metric cells send rordinal, metric, types 2 and cordinal.
            if (dirtyCell.get("isAttribute").getAsBoolean()) {
                dirtyDelta.addValueTag("ax", dirtyCell.get("axis").getAsString());
                dirtyDelta.addValueTag("attribute_id", dirtyCell.get("uid").getAsString());
                dirtyDelta.addValueTag("form_id", dirtyCell.get("fid").getAsString());
                dirtyDelta.addValueTag("types", 1);
                dirtyDelta.addValueTag("ordinal", dirtyCell.get("rordinal").getAsString());
            } else {
                dirtyDelta.addValueTag("rordinal", dirtyCell.get("rordinal").getAsString());
                dirtyDelta.addValueTag("metric_id", dirtyCell.get("uid").getAsString());
                dirtyDelta.addValueTag("types", 2);
                dirtyDelta.addValueTag("cordinal", dirtyCell.get("cordinal").getAsString());
            }

            dirtyDelta.addValueTag("value", dirtyCell.get("value").getAsString());
            dirtyDelta.addValueTag("action_type", 1);
            dirtyDelta.endDelta();
            String el = this.getJSONOptString(dirtyCell, "eid");
            if (StringUtils.isNotEmpty(el)) {
                elements.add(el);
            }
        }

        if (elements.size() > 0) {
            this.addCurrentControlElement(delta, elements, nodeKey, controlKey);
        }

        String xml = dirtyDelta.toString();
        if (StringUtils.isNotEmpty(xml)) {
            delta.addRawXML(xml);
        }

        this.submitTransaction(delta, args, factory);
    }

    public void insertDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Builds one delta 109 with types 9 holding transaction_data: header_info columns, then
        // records, each record with its columns (type "1", id, value) and action_type 4. Element
        // ids from the columns feed a type-63 delta written before the insert XML, and
        // submitTransaction follows.
        JsonArray rowsToInsert = args.getAsJsonArray("rowsToInsert");
        JsonArray columnHeaders = args.getAsJsonArray("columnHeaders");
        String nodeKey = this.getJSONOptString(args, "nodeKey");
        String controlKey = this.getJSONOptString(args, "ckey");
        ArrayList<String> elements = new ArrayList<>();
        RWDelta insertDelta = new RWDelta();
        insertDelta.startDelta(109);
        insertDelta.addValueTag("rw_tree_type", 1);
        insertDelta.addValueTag("rw_node_key", nodeKey);
        insertDelta.addValueTag("types", 9);
        insertDelta.addChild("transaction_data");
        insertDelta.addAttribute("nodekey", nodeKey);
        insertDelta.addChild("header_info");

        int i;
        JsonObject column;
        for (i = 0; i < columnHeaders.size(); ++i) {
            column = columnHeaders.get(i).getAsJsonObject();
            insertDelta.addChild("column");
            insertDelta.addAttribute("data_type", this.getJSONOptString(column, "dt"));
            insertDelta.addAttribute("id", this.getJSONOptString(column, "id"));
            insertDelta.addAttribute("type", this.getJSONOptString(column, "t"));
            insertDelta.addAttribute("unitid", this.getJSONOptString(column, "did"));
            insertDelta.closeElement();
        }

        insertDelta.closeElement();
        insertDelta.addChild("records");

        int j;
        JsonArray columns;
        for (i = 0; i < rowsToInsert.size(); ++i) {
            columns = rowsToInsert.get(i).getAsJsonObject().getAsJsonArray("columns");
            insertDelta.addChild("record");
            insertDelta.addAttribute("type", "1");
            insertDelta.addChild("columns");

            for (j = 0; j < columns.size(); ++j) {
                column = columns.get(j).getAsJsonObject();
                insertDelta.addChild("column");
                insertDelta.addAttribute("type", "1");
                insertDelta.addAttribute("id", this.getJSONOptString(column, "id"));
                insertDelta.addValueTag("value", this.getJSONOptString(column, "value"));
                String el = this.getJSONOptString(column, "eid");
                if (StringUtils.isNotEmpty(el)) {
                    elements.add(el);
                }

                insertDelta.closeElement();
            }

            insertDelta.closeElement();
            insertDelta.addValueTag("action_type", 4);
            insertDelta.closeElement();
        }

        insertDelta.closeElement();
        insertDelta.endDelta();
        if (elements.size() > 0) {
            this.addCurrentControlElement(delta, elements, nodeKey, controlKey);
        }

        String xml = insertDelta.toString();
        if (StringUtils.isNotEmpty(xml)) {
            delta.addRawXML(xml);
        }

        this.submitTransaction(delta, args, factory);
    }

    public void deleteDataTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        JsonArray rowsToDelete = args.getAsJsonArray("rowsToDelete");

        // Writes one delta 109 per ordinal in rowsToDelete, with types 4 and action_type 2, then
        // submitTransaction.
        for (int i = 0; i < rowsToDelete.size(); ++i) {
            int rordinal = rowsToDelete.get(i).getAsInt();
            delta.startDelta(109);
            delta.addValueTag("rw_tree_type", 1);
            delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
            delta.addValueTag("slice_id", 0);
            delta.addValueTag("rordinal", rordinal);
            delta.addValueTag("types", 4);
            delta.addValueTag("action_type", 2);
            delta.endDelta();
        }

        this.submitTransaction(delta, args, factory);
    }

    private void addCurrentControlElement(RWDelta delta, ArrayList<String> elements, String nodeKey, String controlKey) {
        // Delta 63 listing the ids in list order, duplicates kept.
        delta.startDelta(63);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", controlKey);
        delta.addChild("element_ids_collection");

        for (int i = 0; i < elements.size(); ++i) {
            delta.addValueTag("element_id", elements.get(i));
        }

        delta.closeElement();
        delta.endDelta();
    }

    public void pauseTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Delta 233. txnCfgType 2 sends action key k and paused from isPaused, both read with the
        // required getters. Any other type, including the default of 1, sends paused_actions from
        // action.
        delta.startDelta(233);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        int type = this.getJSONOptInt(args, "txnCfgType", 1);
        switch (type) {
            case 2:
                delta.addValueTag("action_key", this.getJSONString(args, "k"));
                delta.addValueTag("paused", this.getJSONInt(args, "isPaused"));
                break;
            default:
                delta.addValueTag("paused_actions", this.getJSONOptString(args, "action"));
        }

        delta.endDelta();
    }

    public void clearTxnHandler(RWDelta delta, JsonObject args, WebObjectsFactory factory) throws Exception {
        // Delta 232 carrying only tree type 1 and the node key.
        delta.startDelta(232);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", this.getJSONOptString(args, "nodeKey"));
        delta.endDelta();
    }

}
