/*
 * Converts client edit tasks, given as Gson JSON objects, into XML change requests written into an
 * RWDelta. Most public handlers read task fields through the inherited getJSONOpt helpers and
 * write one or more deltas, each opened by startDelta and finished by endDelta, with nested
 * addChild and closeElement calls that must pair up inside it. Private startDelta overloads turn
 * node, control and field keys, including separator-joined keyContext strings, into key tags.
 * Format, expression-tree and CGB association helpers are shared by many handlers. Template and DE
 * tasks are passed on to the two helper builders held in fields, and the optional RWInstance is
 * used only by the drill-within handler.
 */
package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SerializerParameters;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds task deltas on top of AbstractManipulationBuilder, whose JSON getters (getJSONOptString,
 * getJSONOptInt, getJSONOptBoolean and the throwing getJSONString and getJSONBoolean) and helpers
 * such as addGUID and addPropertiesTag are called here but not defined in this class.
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod
{

	/**
	 * Passed as the source class name when setXMLLayoutProperty logs a parser configuration
	 * failure at SEVERE level before rethrowing it.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWManipulationBuilder";
	
	/**
	 * Short JSON keys read from the number-format parameters by addNumberFormaterToDelta; each one
	 * feeds the property of the matching name in the PROPERTY_ group below.
	 */
	private static final String PARAM_CATEGORY                        = "c"; 
	private static final String PARAM_FORMAT                          = "f"; 
	private static final String PARAM_DECIMAL_PLACES                  = "ndp";
	private static final String PARAM_THOUSAND_SEPARATOR              = "nth";
	private static final String PARAM_CURRENCY_SYMBOL                 = "ncs";
	private static final String PARAM_CURRENCY_POSITION               = "ncp"; 
	private static final String PARAM_NEGATIVE_NUMBERS                = "nnn";
	/**
	 * Category codes tested in the switch of addNumberFormaterToDelta; a category not listed here
	 * gets only the Category and Format properties and no extra ones.
	 */
	private static final int    PARAM_CATEGORY_FIXED                  = 0;
	private static final int    PARAM_CATEGORY_CURRENCY               = 1;
    private static final int    PARAM_CATEGORY_PERCENTAGE             = 4;
    private static final int    PARAM_CATEGORY_SCIENTIFIC             = 6;
	/**
	 * Property names written as the n attribute of pr elements inside the FormattingNumber
	 * property set.
	 */
	private static final String PROPERTY_CATEGORY                     = "Category";
	private static final String PROPERTY_DECIMALPLACES                = "DecimalPlaces";	
	private static final String PROPERTY_THOUSANDSEPARATOR            = "ThousandSeparator";	
	private static final String PROPERTY_CURRENCYSYMBOL               = "CurrencySymbol";
	private static final String PROPERTY_CURRENCYPOSITION             = "CurrencyPosition";
	private static final String PROPERTY_FORMAT                       = "Format";
	private static final String PROPERTY_NEGATIVENUMBERS              = "NegativeNumbers";
	
	/**
	 * Receives the whole task from updateTemplateHandler, so template edits are built by that
	 * builder and written into the same RWDelta.
	 */
	private TemplateManipulationBuilder templateBuilder = new TemplateManipulationBuilder();
	/**
	 * Optional document instance set by the constructor or the setter; only gridDrillWithinHandler
	 * reads it, and it skips the call when this is null.
	 */
	private RWInstance rwInstance = null;
	/**
	 * Built with this builder as its argument; applyDEChangesHandler hands it the delta, task and
	 * factory.
	 */
	private MojoDEActionHandlers deHandler = new MojoDEActionHandlers(this);
	
    private static final String GROUP_SEPARATOR        = "\u001F";
    private static final String KEY_CONTEXT_SEPARATOR  = "\u001E";	
	
	/**
	 * Leaves rwInstance null, so a drill-within task built through this instance does not append
	 * to any nodes filter.
	 */
	public RWManipulationBuilder() {}
	
	public RWManipulationBuilder(RWInstance instance)
	{
		// Stores the instance that gridDrillWithinHandler later updates with the drilled node key.
		this.setRwInstance(instance);
	}
	
	public RWInstance getRwInstance()
	{
		return this.rwInstance;
	}
	
	public void setRwInstance(RWInstance rwInstance)
	{
		this.rwInstance = rwInstance;
	}
	
	/*
	 * Undo of "Remove Section": re-adds the section and its layout node.
	 */
	public void addUndoSectionHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		
		// Writes two task-4 deltas: the first adds a node of type 1, subtype 13, under cbKey with
		// the key nodeKey, and the second adds a type-4 node fgKey beneath nodeKey.
		requestDelta.startDelta(4);
		requestDelta.addValueTag("rw_tree_type", 4);
		requestDelta.addValueTag("rw_node_key_parent",getJSONOptString(task, "cbKey"));
		requestDelta.addValueTag("rw_node_key",getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_node_type", 1);
		requestDelta.addValueTag("rw_node_sub_type", 13);		
		requestDelta.endDelta();
		// The second delta names nodeKey as its parent, so it comes after the delta that creates
		// that node.
		requestDelta.startDelta(4);
		requestDelta.addValueTag("rw_tree_type", 4);
		requestDelta.addValueTag("rw_node_key_parent",getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_node_key",getJSONOptString(task,"fgKey"));
		requestDelta.addValueTag("rw_node_type", 4);
		requestDelta.endDelta();		
	}
	
	
	public void addDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		
		// Adds the dataset given by did with type t and group-by source g; the inner-join tag is
		// the fixed string "1" whatever the task holds.
		requestDelta.startDelta(1); 
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task,"did"));
		requestDelta.addValueTag("rw_data_set_type", getJSONOptInt(task,"t"));
		requestDelta.addValueTag("rw_group_by_element_source", getJSONOptInt(task, "g"));
		requestDelta.addValueTag("rw_inner_join", "1");		
		requestDelta.endDelta();		
		
	}
	
	public void removeDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Removes dataset did with dataset type 3 and flags 1, both fixed, so only the id comes
		// from the task.
		requestDelta.startDelta(2);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "did"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("flags", 1);		
		requestDelta.endDelta();		

	}
	
	public void removeBaseUnitFromDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		
		// Dataset id and index are each optional and independent: an empty dsid is left out, and
		// an index of zero or below is left out, so both tags can appear together.
		requestDelta.startDelta(142);  
		String  dataSetID = getJSONOptString(task, "dsid");
		int dataSetIndex = getJSONOptInt(task, "dsidx");		
		//pass dataset ID when retrieving from document level
		if (StringUtils.isNotEmpty(dataSetID)){
			requestDelta.addValueTag("rw_data_set_id", dataSetID);			
		}
		if(dataSetIndex > 0){
			requestDelta.addValueTag("rw_data_set_index", dataSetIndex);						
		}
		
		// report_manipulations wraps one report_manipulation; the two accept flags go after the
		// inner element is closed, so they sit directly under report_manipulations. The
		// closeElement calls must stay in this order to keep the XML nested correctly.
		requestDelta.addChild("report_manipulations");
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method",4);
		requestDelta.addValueTag("unit_id",getJSONOptString(task, "unitId"));
		requestDelta.addValueTag("unit_type", getJSONOptInt(task, "unitType"));
		requestDelta.closeElement();//REPORT_MANIPULATION
				
		requestDelta.addValueTag("accept_partial_result", 1);
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		
		requestDelta.closeElement();//REPORT_MANIPULATIONS
				
		requestDelta.endDelta();		
		
	}
	
	public void addUnitToDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		
		// Adds a unit to a dataset through task 142, using the same optional dataset id and index
		// rules as removeBaseUnitFromDatasetHandler.
		requestDelta.startDelta(142);  
		String  dataSetID = getJSONOptString(task, "dsid");
		int     dataSetIndex = getJSONOptInt(task, "dsidx");		
		//pass dataset ID when retrieving from document level
		if (StringUtils.isNotEmpty(dataSetID)){
			requestDelta.addValueTag("rw_data_set_id", dataSetID);			
		}
		if(dataSetIndex > 0){
			requestDelta.addValueTag("rw_data_set_index", dataSetIndex);						
		}
		
		requestDelta.addChild("report_manipulations");
		int unitType = getJSONOptInt(task, "unitType");
		// Unit type 4 switches to replace mode: a unitType of 4 gives manipulation method 2 and no
		// axis_name tag, while for example a unitType of 12 gives method 1 with axis_name -1.
		boolean replace = unitType == 4;
		
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method",replace?2:1);
		requestDelta.addValueTag("unit_id",getJSONOptString(task, "unitId"));
		requestDelta.addValueTag("unit_type", unitType);
		if (!replace){
			requestDelta.addValueTag("axis_name", -1); 
		}
		requestDelta.addValueTag("unit_position", -1);
		// The display name is passed as null; RWDelta decides what a null value tag produces.
		requestDelta.addValueTag("unit_display_name", null);				
		requestDelta.closeElement();//REPORT_MANIPULATION
				
		requestDelta.addValueTag("accept_partial_result", 1);
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		requestDelta.closeElement();//REPORT_MANIPULATIONS
				
		requestDelta.endDelta();		
		
	}
	
	public void modifyAttrForm(RWDelta requestDelta, JsonObject task, int methodName) throws Exception{
		// Shared body for adding and removing an attribute form; methodName becomes the
		// manipulation method, and the handlers below pass 47 or 49.
		requestDelta.startDelta(142);  
		String  dataSetID = getJSONOptString(task, "dsid");
		int     dataSetIndex = getJSONOptInt(task, "dsidx");		
		//pass dataset ID when retrieving from document level
		if (StringUtils.isNotEmpty(dataSetID)){
			requestDelta.addValueTag("rw_data_set_id", dataSetID);			
		}
		if(dataSetIndex > 0){
			requestDelta.addValueTag("rw_data_set_index", dataSetIndex);						
		}
		requestDelta.addChild("report_manipulations");		
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method",methodName);
		requestDelta.addValueTag("attribute_id", getJSONOptString(task, "unitId"));
		requestDelta.addValueTag("form_id",getJSONOptString(task, "attFormId"));
		// Only method 47 carries a target position, read from unitPos, so removal through 49 sends
		// the attribute and form ids alone.
		if (methodName == 47){
			requestDelta.addValueTag("index",getJSONOptInt(task, "unitPos"));
		}
		requestDelta.closeElement();//REPORT_MANIPULATION
				
		requestDelta.addValueTag("accept_partial_result", 1);
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		requestDelta.closeElement();//REPORT_MANIPULATIONS				
		requestDelta.endDelta();
	}

	public void addAttrFormToDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Passes method 47, which makes modifyAttrForm add the index tag.
		modifyAttrForm(requestDelta, task, 47);
	}
	
	public void removeAttrFormFromDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Passes method 49, which writes no index tag.
		modifyAttrForm(requestDelta, task, 49);
	}
	
	public void convertDatasetToManagedHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// A single task-207 delta carrying only the dataset id read from dsID.
		requestDelta.startDelta(207);
		requestDelta.addValueTag("rw_data_set_id",getJSONOptString(task, "dsID"));
		requestDelta.endDelta();
		
	}
	/*
	 * Refresh the report
	 */
	public void refreshReportHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Writes task 191 for the dataset in dsID, with dataset type fixed at 3.
		requestDelta.startDelta(191);		
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsID"));
		requestDelta.endDelta();		
	}

	public void setDatasetFilterHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)
			throws Exception {
        // Only the expression-string path builds a delta; when useJson is true the method throws
        // UnsupportedOperationException and writes nothing.
        boolean useJson = getJSONOptBoolean(task, "useJson");
		if (!useJson) {	        
	        String filterString = getJSONOptString(task,"expr");
	        //re-build and get the existing filterxml
	        WebObjectSource source = objFactory.getObjectSource();
	        // A fresh filter object is requested from the object source; the parser fills it from
	        // the simplified expression string, and its XML is then read back.
	        WebFilter filter = (WebFilter)source.getNewObject(1, 256);
	        WebExpressionParser parser = new WebExpressionParser(objFactory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, filterString, filter);
	        parser.parse();
	        // The parsed filter XML is wrapped in an f element before it is added raw into the
	        // manipulation.
	        String nf = "<f>"+filter.getXML()+"</f>";

	        //construct dataset task delta xml
	        requestDelta.startDelta(142);
	        String  dataSetID = getJSONOptString(task, "dsid");
			// Here a non-empty dataset id takes priority: dsidx is read only when dsid is empty,
			// and even then only an index above zero is written.
			if (StringUtils.isNotEmpty(dataSetID)){
				requestDelta.addValueTag("rw_data_set_id", dataSetID);			
			}else{
			  //if there is no dataset id, add the index
			  int     dataSetIndex = getJSONOptInt(task, "dsidx");
			  if(dataSetIndex > 0){
					requestDelta.addValueTag("rw_data_set_index", dataSetIndex);						
				}
			}
	        requestDelta.addChild("report_manipulations");
	        requestDelta.addChild("report_manipulation");
	        requestDelta.addValueTag("report_manipulation_method", 39);
	        requestDelta.addRawXML(nf);        
	        requestDelta.closeElement(); //close report_manipulation tag
	        requestDelta.addValueTag("accept_partial_result", 1);
			requestDelta.addValueTag("accept_sql_manipulation", 1);
	        requestDelta.closeElement(); //close report_manipulations tag        
	        requestDelta.endDelta();
	        
		} else {
			throw new UnsupportedOperationException("JSON format is not supported yet.");

		}
	}
	
	public void updateTemplateHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// The whole task, including any nested actions, is handled by templateBuilder against the
		// same delta.
		this.templateBuilder.handleActions(requestDelta, task, objFactory);
	}

	public void saveViewFilterHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)
			throws Exception {	
		// Kept as a thin wrapper so the public handler signature matches the other handlers while
		// the private builder does the work.
		buildSaveViewFilterDeltaXML(requestDelta, task, objFactory);
	}

	/**
	 * Adds nothing to the delta, so a task of this kind contributes no XML at all.
	 */
	public void retrieveServerJsonHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)
			throws Exception {
		//Nothing to add to the delta
	}	

	public void applyDEChangesHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)
			throws Exception {
		// The DE change list is applied by deHandler, which was given this builder when it was
		// created.
		deHandler.applyChanges(requestDelta, task, objFactory);
		
	}


	public void setDocZoomHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) 
			throws Exception{
		
		// The zoom factor is written twice: once as a document format delta on the current layout,
		// and again as a property list in a task-20 delta.
		WebFormat docProperties = newFormat(objFactory, 1, 1);
		docProperties.setValue("RWDocumentProperties", "ZoomFactor", getJSONOptString(task, "zoomFactor"));	

		// Node type 1 is in the section range, so addFormatDelta uses task 7 and splits
		// currLayoutKey as a keyContext.
		addFormatDelta(requestDelta, getJSONOptString(task, "currLayoutKey"), 
				       1, 
				       docProperties,
				       1);		
		
		// Task 20 carries properties_xml, which holds one prs set with two pr children; the two
		// closeElement calls after the second pr close prs and then properties_xml.
		requestDelta.startDelta(20);
		requestDelta.addChild("properties_xml");
		requestDelta.addChild("prs");
		requestDelta.addAttribute("n", "RWDocumentProperties");
		requestDelta.addChild("pr");
		requestDelta.addAttribute("n", "ZoomFactor");
		requestDelta.addAttribute("v", getJSONOptString(task, "zoomFactor"));
		requestDelta.closeElement();
		
		requestDelta.addChild("pr");
		requestDelta.addAttribute("n", "ZoomType");
		requestDelta.addAttribute("v", getJSONOptInt(task, "zoomType"));
		requestDelta.closeElement();
		
		requestDelta.closeElement();
		requestDelta.closeElement();
		requestDelta.endDelta();		
	}
	
	public void setDocumentPropertiesHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) 
			throws Exception{
		// The props object is rendered inside a single task-20 delta by the inherited
		// addPropertiesTag.
		JsonObject props = getJSONOptObject(task, "props");
		
		requestDelta.startDelta(20);
			addPropertiesTag(requestDelta, props); 
		requestDelta.endDelta();
	}

	public void graphSelectorHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		
		// Reports a click on a graph: slice and x, y coordinates from the task, plus the
		// dots-per-inch preference read through getDpi.
		requestDelta.startDelta(75);
		requestDelta.addValueTag("rw_tree_type", 1);		
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("slice_id", getJSONOptInt(task, "sliceID"));
		requestDelta.addValueTag("x_coordinate", getJSONOptInt(task, "x"));
		requestDelta.addValueTag("y_coordinate", getJSONOptInt(task, "y"));
		requestDelta.addValueTag("dots_per_inch", getDpi(objFactory)); 

		requestDelta.endDelta();
		
	}

	public void setSelectorExpressionHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Builds a selector condition, writes it as a task-99 delta, then writes a selector format
		// delta, and finally an optional task-82 unset delta, all on the same keyContext.
		String keyContext = getJSONOptString(task, "keyContext");
		getUnitKey(keyContext);
		String elementId = getJSONOptString(task, "objId");
		int objType = getJSONOptInt(task, "objType");
		int function = getJSONOptInt(task, "expFunction");
		int functionType = getJSONOptInt(task, "expFunctionType");
		String constant = getJSONOptString(task, "expConstants");
		String dataType = getJSONOptString(task, "dataType");
		String formID = getJSONOptString(task, "fid");
		
		boolean isNegation = false;
		// Function 158 with include set to false produces a negated expression; any other
		// function, or include true, keeps isNegation false.
		if(function == 158 && !getJSONOptBoolean(task, "include")) {
			isNegation = true;
		}
		
		WebExpression expr = RWConditionSelectorHelper.getControlExpression(objFactory, elementId, objType, keyContext, 
				function, functionType, constant, dataType, formID, isNegation);
		// Node type 111 makes startDelta take the control key from the third part of keyContext
		// and the node key from the second part.
		startDelta(requestDelta, 111, keyContext, 99);
		requestDelta.addValueTag("rw_control_type", getJSONOptInt(task, "ctlType"));		
		requestDelta.addRawXML(expr.getXML(true));
		requestDelta.endDelta();
		WebFormat format = this.newFormat(objFactory, 111, 1);
		format.setValue("FormattingSelector", "Include", getJSONOptBoolean(task, "include"));
		// MetricConditionType is written only when changeQual is true, so the qualification type
		// stays untouched otherwise.
		if(getJSONOptBoolean(task, "changeQual")) {
			format.setValue("FormattingSelector", "MetricConditionType", getJSONOptInt(task, "qt"));
		}
		// Type 111 makes addFormatDelta use task 62 with format subtype 1.
		this.addFormatDelta(requestDelta, keyContext, 111, format, 1);
		
		//if the selector is [All] and the current task says this selection should unset it
		if(getJSONOptBoolean(task, "unset")) {
			startDelta(requestDelta, 111, keyContext, 82);
			requestDelta.addValueTag("element_status", 1);
			requestDelta.endDelta();
		}
		 
	}
	
	public void setPropertyHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		 // Writes one property of one property set as a task-7 format delta on the node named by
		 // nodeKey.
		 String nodeKey = getJSONOptString(task, "nodeKey");
		 int pri = getJSONOptInt(task, "pri");
		 String prs = getJSONOptString(task, "prs");
		 String value = getJSONOptString(task, "v");
		 
		// nodeKey goes through the keyContext-splitting startDelta, so a value with separators
		// yields its second part as node key and its third part as control key.
		startDelta(requestDelta, 111, nodeKey, 7); 
			
		// Tree type and format type are added as raw XML rather than value tags, before the rwfmt
		// block is opened.
		requestDelta.addRawXML("<rw_tree_type>1</rw_tree_type>");
		requestDelta.addRawXML("<rw_format_type>1</rw_format_type>");
		requestDelta.addChild("rwfmt");
		requestDelta.addChild("prs");
		requestDelta.addAttribute("n", prs);
		requestDelta.addChild("pr");
		// The property is identified by its numeric pri id; the set name from prs goes on the
		// enclosing prs element.
		requestDelta.addAttribute("pri", pri);
		requestDelta.addAttribute("v", value);
		requestDelta.closeElement(); // pr
		requestDelta.closeElement(); // prs
		requestDelta.closeElement(); // rwfmt
		 
		
		requestDelta.endDelta();
		
	}
	
	public void keepOnlyHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// The keep-only filter XML is built first from selectorObjects, then wrapped in a task-49
		// delta on keyContext.
		String keyContext =  getJSONOptString(task, "keyContext");
		String filterXML = buildKeepOnlyExpression(objFactory, task);
		buildKeepOnlyDeltaXML(requestDelta, task, keyContext, filterXML);
	}
	
    /**
     * Skips the tag when the value is null or empty, so only fields the task actually supplied
     * appear in the delta.
     */
    public void localAddValueTag(RWDelta requestDelta, String name, String value) throws Exception {
    	if(value != null && !value.isEmpty()){
    		requestDelta.addValueTag(name, value);
    	}
    }
	

	public void operateTRFLineHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Every field defaults to an empty string, which localAddValueTag then drops; the
		// manipulation method defaults to "141" when rm is missing.
		String nodeKey = getJSONOptString(task, "tks", "");
		String treeType = "1";
		int control_context = 99;
		String report_manipulation = getJSONOptString(task, "rm", "141");

		String metricId = getJSONOptString(task, "metricId", "");
		String dropZoneId = getJSONOptString(task, "dropzoneId", "");
		String axis = getJSONOptString(task, "subAxis", "");
		String lineType = getJSONOptString(task, "lineType", "");
		String lineLevel = getJSONOptString(task, "lineLevel", "");
		String seasonality = getJSONOptString(task, "seasonality", "");
		String include_breakby = getJSONOptString(task, "includeBreakby", "");
		String lineLabel = getJSONOptString(task, "lineLabel", "");
		String line_constant = getJSONOptString(task, "lineConstant", "");
		String lineIndex = getJSONOptString(task, "lineIndex", "");
		String format = getJSONOptString(task, "format", "");
		String isLineEnable = getJSONOptString(task, "enabled", "");
		String minValue = getJSONOptString(task, "min", "");
		String maxValue = getJSONOptString(task, "max", "");
		String referenceLineName = getJSONOptString(task, "refLnName", "");
		
		// control_context 99 is passed as the node type, which lies in the node range, so
		// startDelta writes only rw_node_key, taken from the second part of tks when tks holds
		// separators.
		startDelta(requestDelta, control_context, nodeKey, 19);
		localAddValueTag(requestDelta, "rw_tree_type", treeType);
		
		requestDelta.addChild("report_manipulation");
		localAddValueTag(requestDelta, "report_manipulation_method", report_manipulation);
		localAddValueTag(requestDelta, "line_metric", metricId);
		localAddValueTag(requestDelta, "dropzone", dropZoneId);
		localAddValueTag(requestDelta, "ax", axis);
		localAddValueTag(requestDelta, "line_type", lineType);
		localAddValueTag(requestDelta, "line_level", lineLevel);
		localAddValueTag(requestDelta, "sea", seasonality);
		localAddValueTag(requestDelta, "include_breakby", include_breakby);			
		localAddValueTag(requestDelta, "line_label", lineLabel);
		localAddValueTag(requestDelta, "line_constant", line_constant);
		localAddValueTag(requestDelta, "line_index", lineIndex);
		localAddValueTag(requestDelta, "fmt", format);
		localAddValueTag(requestDelta, "enabled", isLineEnable);
		localAddValueTag(requestDelta, "min", minValue);
		localAddValueTag(requestDelta, "max", maxValue);
		localAddValueTag(requestDelta, "line_name", referenceLineName);
		
		requestDelta.closeElement();		
		requestDelta.endDelta();
		requestDelta.getXml();
	}
	
	private void buildSaveViewFilterDeltaXML(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)
			throws Exception {
        // The filter string in expr is parsed into a new filter object and its XML is added raw
        // inside an f element of a task-49 delta on nodeKey, with auto-sync turned off.
        startDelta(requestDelta, 111, getJSONOptString(task, "nodeKey"), 49);
        requestDelta.addValueTag("rw_tree_type", 1);
        requestDelta.addValueTag("no_auto_sync", 1);
        requestDelta.addChild("f");
        
        String filterString = getJSONOptString(task,"expr");

        WebFilter filter = (WebFilter)objFactory.getObjectSource().getNewObject(1, 256);
        WebExpressionParser parser = new WebExpressionParser(objFactory, WebExpressionParser.ExpressionXMLTypes.SIMPLIFIED, filterString, filter);
        parser.parse();
        requestDelta.addRawXML(filter.getXML());
        
        requestDelta.closeElement(); //close f tag
        requestDelta.endDelta();		
	}
	
	private void buildKeepOnlyDeltaXML(RWDelta requestDelta, JsonObject task, String keyContext, String filterXML)
			throws Exception {
        // Same delta shape as buildSaveViewFilterDeltaXML, but with filter XML that was already
        // built by the caller.
        startDelta(requestDelta, 111, keyContext, 49);
        requestDelta.addValueTag("rw_tree_type", 1);
        requestDelta.addValueTag("no_auto_sync", 1);
        requestDelta.addChild("f");
        requestDelta.addRawXML(filterXML);
        requestDelta.closeElement(); //close f tag
        requestDelta.endDelta();		
	}
	
    //Build keep only expression
	private String buildKeepOnlyExpression(WebObjectsFactory objFactory, JsonObject task) throws Exception {
        // Walks selectorObjects, where each selector has its own keepOnly flag and a data list,
        // and grows one expression under nodes from RWConditionSelectorHelper. Each data entry
        // gets an AND node under the selector's OR node, holding one condition per attribute.
        WebExpression expr = objFactory.getObjectSource().newExpression();

        int operatorType = 14;
        int operatorFunction = 22;
       	JsonArray array1 = task.getAsJsonArray("selectorObjects");

	    // Gson returns null for a missing member, so a task without selectorObjects yields an
	    // empty filter string.
	    if(array1 == null) return "";

	   	int array1Length = array1.size();
	       	
	   	for(int i = 0; i < array1Length; i++){
		   	     JsonObject selector = array1.get(i).getAsJsonObject();
		   	     boolean includeFlag =   getJSONOptBoolean(selector, "keepOnly");
		   	     JsonArray array2 = selector.getAsJsonArray("data");
		   	     int         array2Length = array2.size();
		   	     
		   	     WebOperatorNode keepONlyRootNode;
			
		   	     // keepOnly uses the function-19 root directly; otherwise a type-14, function-19
		   	     // node is created under the function-21 root, and that node becomes the parent of
		   	     // this selector's conditions.
		   	     if(includeFlag) {
		   	    	 keepONlyRootNode = RWConditionSelectorHelper.getRootOperatorNode(expr, 19);			
			}else{
				keepONlyRootNode = expr.createOperatorNode(operatorType, 19, RWConditionSelectorHelper.getRootOperatorNode(expr, 21));
			}				

			WebOperatorNode operatorAnd = keepONlyRootNode;
			// With several selectors, each selector's conditions go under its own AND node; with a
			// single selector, the OR node hangs directly from the root node.
			if(array1Length > 1) {
				operatorAnd = RWConditionSelectorHelper.getAndOperatorNode(expr, keepONlyRootNode);
		           			
			}
			WebOperatorNode subOperatorOr = RWConditionSelectorHelper.getOrOperatorNode(expr, operatorAnd);			 
           	           		
           	  //generate sub expressions here
           	for(int j = 0; j < array2Length; j++){
              	JsonElement jsonData = array2.get(j);

				// A data entry is either one attribute object or an array of them, the latter for
				// an element spanning several attributes; all conditions of one entry share this
				// AND node.
				WebOperatorNode operatorForAttr = RWConditionSelectorHelper.getAndOperatorNode(expr, subOperatorOr);

				if(jsonData instanceof JsonObject) {
					addInListSubExpression(objFactory, expr, operatorType, operatorFunction, operatorForAttr, (JsonObject)jsonData, includeFlag);
					
				}else {
					JsonArray multAttrsInfo = (JsonArray)jsonData;
					int multAttrsInfoLength = multAttrsInfo.size();
					for(int k = 0; k < multAttrsInfoLength; k++) {
						addInListSubExpression(objFactory, expr, operatorType, operatorFunction, operatorForAttr, multAttrsInfo.get(k).getAsJsonObject(), includeFlag);
					}
				}
			}
		}

        return expr.getXML(true); 
	}

	protected void addInListSubExpression(WebObjectsFactory objFactory, WebExpression expr,  int operatorType, int operatorFunction, 
			WebOperatorNode operatorForAttr, JsonObject multiAttrInfo, boolean includeFlag) throws WebObjectsException{
		// Adds the condition for one attribute element under operatorForAttr: a NULL test for null
		// elements, otherwise an in-list node on the short element id.
		String multiAttrElementID   = getJSONOptString(multiAttrInfo, "eid");
       	String multiAttrID 			= getJSONOptString(multiAttrInfo, "tid");
       	boolean multiAttrIsDE 		= getJSONOptBoolean(multiAttrInfo,"isDe", false);
       	String multiAttrName        = getJSONOptString(multiAttrInfo, "n");
       	String multiAttrValue       = getJSONOptString(multiAttrInfo, "v");
		
		//NULL elements get a NULL check instead of an in-list condition
		String shultAttrShortEID = WebElementHelper.toShortElementID(multiAttrElementID);
		if(StringUtils.isEmpty(multiAttrElementID) || multiAttrElementID.contains("\\N;") ||
				shultAttrShortEID.contains("~!@@~~!@@~")) {//the NULL element may be encoded as "~!@@~~!@@~" instead of "\N;"
			RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(objFactory, expr, operatorForAttr, 
					multiAttrID, false);
		}else {
			// The in-list condition gets its own type-14 node with operatorFunction and expression
			// type 5; the helper then attaches the element, using unit type 12 and the DE flag.
			WebOperatorNode subnodeCondtion = expr.createOperatorNode(operatorType, operatorFunction, operatorForAttr);
			subnodeCondtion.setFunction(operatorFunction);
	       	subnodeCondtion.setExpressionType(5);
			RWConditionSelectorHelper.getInListOperatorNode(objFactory, expr, shultAttrShortEID, multiAttrValue, multiAttrID
					, multiAttrName, 12, subnodeCondtion, multiAttrIsDE);			
			// In exclude mode the in-list node is paired with a not-NULL test under the same
			// parent, so NULL values are handled apart from the listed elements.
			if(!includeFlag) {
				//if the value is not NULL
				RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(objFactory, expr, operatorForAttr, 
						multiAttrID, true);
			}
		}

	}

	//Construct "keep all" option expression tree
	private String constructExpressionTree(WebObjectsFactory objFactory, JsonObject task) throws Exception {
        // Builds the selector expression for the GM handlers. selectorObjects is a list of groups,
        // each group a list of attribute objects, and each attribute object becomes an in-list
        // node whose placement depends on how many groups and entries there are.
        WebExpression expr = objFactory.getObjectSource().newExpression();

        int operatorType = 14;
        int operatorFunction2 = 22;
       	JsonArray array = task.getAsJsonArray("selectorObjects");
       	     
   		WebOperatorNode expressionTreeRootNode;
	   	// Unlike buildKeepOnlyExpression, the include flag is read once from the task itself and
	   	// applies to every group.
	   	boolean includeFlag = getJSONOptBoolean(task, "keepOnly");
	   	if(includeFlag) {
	   		expressionTreeRootNode = RWConditionSelectorHelper.getRootOperatorNode(expr, 19);			
		}else{
			expressionTreeRootNode = expr.createOperatorNode(operatorType, 19, RWConditionSelectorHelper.getRootOperatorNode(expr, 21));
		}	
		
		int expressionArrayLength = 0;
		//array may be null
		if(array != null){
			expressionArrayLength = array.size();
		}
		//several groups are joined by OR at the root
		if(expressionArrayLength > 1){
			expressionTreeRootNode.setFunction(20);
		}	
           	  //generate sub expressions here
           	for(int i = 0; i < expressionArrayLength; i++){

       	     // Each group entry must be a JSON array; getAsJsonArray throws for any other element
       	     // type.
       	     JsonArray subExpressionsArray = array.get(i).getAsJsonArray();
          	     
       	     int subExpressionsArrayLength = subExpressionsArray.size();

       	     WebOperatorNode operatorAnd = expressionTreeRootNode;
       	     if(expressionArrayLength > 1){
       	    	 operatorAnd = RWConditionSelectorHelper.getAndOperatorNode(expr, expressionTreeRootNode);
       	     }
           	           		
           	  //generate sub sub expressions here
           	for(int j = 0; j < subExpressionsArrayLength; j++){
           		
				boolean onlyBuildOperatorIN = false;
				// Only a lone group with a lone entry reuses the root as the in-list node. With
				// one group of two entries, each entry gets its own function-22 node directly
				// under the root, since no AND node is added for a single group.
				if( (expressionArrayLength == 1) && (subExpressionsArrayLength == 1)){
					onlyBuildOperatorIN = true;			
				}
				
					WebOperatorNode operatorForAttr;
					if(onlyBuildOperatorIN) {
						operatorForAttr = expressionTreeRootNode;
					}else {
						operatorForAttr = expr.createOperatorNode(operatorType, operatorFunction2, operatorAnd);
					}
					
					// Function and expression type are set again even on a newly created node; on
					// the reused root this overwrites the function 19 it was given above.
					operatorForAttr.setFunction(operatorFunction2);
					operatorForAttr.setExpressionType(5);					

                  	JsonObject multiAttrInfo = subExpressionsArray.get(j).getAsJsonObject();
                  	String multiAttrElementID   = getJSONOptString(multiAttrInfo, "eid");
                  	String multiAttrID 			= getJSONOptString(multiAttrInfo, "tid");
                  	boolean multiAttrIsDE 		= getJSONOptBoolean(multiAttrInfo,"isDe", false);
                  	String multiAttrName        = getJSONOptString(multiAttrInfo, "n");
                  	String multiAttrValue       = getJSONOptString(multiAttrInfo, "v");
					
                  	RWConditionSelectorHelper.getInListOperatorNode(objFactory, expr, WebElementHelper.toShortElementID(multiAttrElementID), multiAttrValue, multiAttrID
                  			, multiAttrName, 12, operatorForAttr, multiAttrIsDE);

              	}
              	
			}	
        return expr.getXML(true);
        
    }	
	
	/**
	 * The GM expression tree is sent as a task-99 selector delta on keyContext, preceded by a raw
	 * rw_tree_type tag of 1.
	 */
	public void setSelectorFromGMHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		//can be one form in one attr, two forms in one attr, two forms in two attrs
	 
	   	String keyContext =  getJSONOptString(task, "keyContext");	   	
	   	getUnitKey(keyContext);
	   	String filterXML = constructExpressionTree(objFactory, task);	 

		// Node type 111 makes the keyContext split supply both the node key and the control key.
		startDelta(requestDelta, 111, keyContext, 99);			
		requestDelta.addRawXML("<rw_tree_type>1</rw_tree_type>");
		requestDelta.addRawXML(filterXML);
		requestDelta.endDelta();
			
	}

	/**
	 * Adds nothing to the delta.
	 */
	public void updateTransactionHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
	}
	
	public void keepOnlyGMHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Reads its key from tks instead of keyContext, but otherwise builds the same task-49
		// keep-only delta from the GM expression tree.
		String keyContext =  getJSONOptString(task, "tks");	
		String filterXML = constructExpressionTree(objFactory, task);
		buildKeepOnlyDeltaXML(requestDelta, task, keyContext, filterXML);
	}
	
	public void sortGMHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
	     // Writes one task-19 delta on nodeKey that holds a report_manipulation for each
	     // sub-action, in array order.
	     JsonArray sorts = task.getAsJsonArray("subActions");

        startDelta(requestDelta, 52, getJSONOptString(task, "nodeKey"), 19);
        requestDelta.addValueTag("rw_tree_type", 1); 
        
        
        int sortlength = sorts.size();        
    	for(int i=0; i < sortlength; i++){
    		
        	JsonObject sort = sorts.get(i).getAsJsonObject();
        	
        	// Action 27 is written as raw XML, and its axis_name is added only when axisName is
        	// non-zero.
        	if (getJSONOptInt(sort, "actionId") == 27){
        		String manipulation = "<report_manipulation>"+ 
        				"<report_manipulation_method>"+27+
        				"</report_manipulation_method>";
        		int axisname = getJSONOptInt(sort, "axisName");
        		if(axisname != 0){
        			manipulation += "<axis_name>"+axisname+"</axis_name>";
        		}
        		manipulation+="</report_manipulation>";
        		
        		requestDelta.addRawXML(manipulation);
        	}else{     //add unit sort manipulation
        			
		    	getJSONOptInt(sort, "sortIndex");
			    int     sorttype = getJSONOptInt(sort, "sortType");
			    int     type      = getJSONOptInt(sort, "objType");
			    String  id      = getJSONOptString(sort, "objID");
			    boolean asc   = getJSONOptBoolean(sort, "ascending");
			    int     axis    = getJSONOptInt(sort, "axisIndex");
		 	    int     pos = getJSONOptInt(sort, "subtotalsPosition");
		 	    String  formid = getJSONOptString(sort, "formId");
		 	    
		 	    requestDelta.addChild("report_manipulation");
		 	    requestDelta.addValueTag("report_manipulation_method",26);
		 	    requestDelta.addValueTag("axis_name", axis);	
		 	    // Sort type mapping: 1 becomes 4, both 2 and 3 become 2, 10 and 24 pass through
		 	    // unchanged, and any other value writes no sort_type tag at all.
		 	    if (sorttype == 1){
		 	    	requestDelta.addValueTag("sort_type",4);	
		 	    }else if (sorttype == 2){
		 	    	requestDelta.addValueTag("sort_type",2);
		 	    }else if (sorttype == 3){
		 	    	requestDelta.addValueTag("sort_type",2);
		 	    }else if (sorttype == 10){ //Topn ranking 
		 	    	requestDelta.addValueTag("sort_type",10);
		 	    }else if (sorttype == 24){ //Metric formula sort
                                requestDelta.addValueTag("sort_type",24);
                        }
		 	    requestDelta.addValueTag("is_ascending", (asc?1:0));
		 	    requestDelta.addValueTag("subtotals_position", pos);
		 	    
		 	    requestDelta.addValueTag("unit_id", id);	    
		 	    requestDelta.addValueTag("unit_type", type);
		 	    if (!formid.isEmpty()){
		 	    	requestDelta.addValueTag("form_id", formid);
		 	    }
		 	    
		 	    // Only sort type 1 carries an explicit element list; each id is reduced by
		 	    // WebElementHelper before it is written.
		 	    if( sorttype == 1) {
		 	        requestDelta.addChild("element_ids_collection");
		 	        
		 	        JsonArray eIds = sort.getAsJsonArray("eIds");
                    int size = eIds.size();
                    for(int tmp_i=0; tmp_i<size; ++tmp_i) {
                        String id_temp = getJSONOptString(eIds.get(tmp_i).getAsJsonObject(),"id");
                        String id_short = WebElementHelper.reduceElementID( id_temp );
                        // An id whose last character is a space, tab or newline gets the "!@_@!"
                        // suffix appended. Each reduced id must be non-empty, because its last
                        // character is read with substring.
                        if( id_short.substring(id_short.length()-1).equals(" ") ||
                                id_short.substring(id_short.length()-1).equals("\t") ||
                                id_short.substring(id_short.length()-1).equals("\n")) {
                            id_short = id_short + "!@_@!";
                        }
                        requestDelta.addValueTag("element_id", id_short);
                    }

		 	        requestDelta.closeElement(); // element_ids_collection
		 	    }
		 	    
		 	    requestDelta.closeElement();
        	}
    	}
        requestDelta.endDelta();
	       		
		
	}

	public void setSelectorShowAllHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		String keyContext =  getJSONOptString(task, "keyContext");
		boolean showAll =   getJSONOptBoolean(task, "showAll");
		
		startDelta(requestDelta, 111, keyContext, 78);
		// show_all is written as a boolean value tag in a task-78 delta keyed through keyContext.
		requestDelta.addValueTag("show_all", showAll);
		requestDelta.endDelta();
	}
	
	public void setSelectorIncludeHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {		
		String keyContext =  getJSONOptString(task, "keyContext");	
		// unitKey is the second part of keyContext when that holds a separator, else the whole
		// string; it becomes the node key of the task-100 include delta.
		String unitKey = getUnitKey(keyContext);
		String ctlKey = getJSONOptString(task, "ctlKey");		
		WebFormat	ctlFmt = newFormat(objFactory, 111, 1);
		ctlFmt.setValue("FormattingSelector", "Include", getJSONOptBoolean(task, "include"));
		// The include delta comes first, followed by the selector format delta on the full
		// keyContext that carries the Include flag.
		addIncludeDelta(requestDelta, task,unitKey, ctlKey);			
		addFormatDelta(requestDelta, keyContext, 111, ctlFmt, 1);
	}
	
	public void unsetSelectorHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {		
		String keyContext =  getJSONOptString(task, "keyContext");		
		// Element status 1 in a task-82 delta is the same unset step that
		// setSelectorExpressionHandler writes when unset is true.
		startDelta(requestDelta, 111, keyContext, 82);
		requestDelta.addValueTag("element_status", 1);
		requestDelta.endDelta();		
	}	
	
	public void setGridDisplayModeHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {		
		// Writes display mode as an int tag; changeGridDisplayModeHandler writes a similar delta
		// from nodeKey with the mode as a string.
		requestDelta.startDelta(32);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "unitKey"));
		requestDelta.addValueTag("rw_grid_display_mode", getJSONOptInt(task, "displayMode"));
		requestDelta.endDelta();		
	}	
	
	public void macroMoveUnitHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// getUnitType first normalises the type, so for example 520 becomes 52, a node type that
		// is accepted here.
		int unitType = getUnitType(task, "unitType");
		if (isNode(unitType)||isSection(unitType)){
			// Task 198 on unitKey; a section or node type writes rw_node_key only, since neither
			// is 111 nor in the field range.
			startDelta(requestDelta, task, unitType, 198,  "unitKey",  null);
			requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "toKey"));
			if (task.has("analysisSectionType")){
				requestDelta.addValueTag("ast", getJSONOptInt(task, "analysisSectionType"));
			}
			requestDelta.endDelta();				
		}else{
			throw new IllegalArgumentException("Unit type "+unitType+" is not supported by macroMoveUnit");
		}
		
	}
	
	/**
	 * Moves a node, section or control under toKey; unit type 52 uses task 36 and other node or
	 * section types use task 30.
	 */
	public void moveUnitHandler(RWDelta requestDelta, JsonObject task,
			WebObjectsFactory objFactory) throws Exception {
		
		int unitType = getUnitType(task, "unitType");
		boolean isNodeCopyAndShift = unitType == 52;
		if (isNode(unitType)||isSection(unitType)){
			startDelta(requestDelta, task,unitType, isNodeCopyAndShift?36 : 30, "unitKey", null);
		}else if(unitType == 111){
			// Controls are moved by keyContext, which supplies both node and control keys through
			// the split.
			startDelta(requestDelta, unitType, getJSONOptString(task, "keyContext"), 30);
		}else{
			throw new IllegalArgumentException("Removing units of type "+unitType+" is not supported by this task");
		}	
		requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "toKey"));
		// The index defaults to -1 and is then left out; otherwise it is sent one higher, so a
		// client index of 0 becomes 1.
		int index = getJSONOptInt(task, "index", -1);
		if (index >-1){
			requestDelta.addValueTag("index", index+1);
		}
		requestDelta.endDelta();
	}

	public void removeLayoutHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)	throws Exception {
		  // Node type 1 falls in the section range, so only rw_node_key from unitKey is written
		  // under task 5.
		  startDelta(requestDelta, task, 1, 5,  "unitKey",  null);
		  requestDelta.endDelta();				
	}
	
	public void setCurrentLayoutHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Switches the current layout with task 51, then optionally writes a task-72 delta for
		// panelUnitKey.
		String layoutKey = getJSONOptString(task, "unitKey");
		requestDelta.startDelta(51);
		requestDelta.addValueTag("rw_node_key", layoutKey);
		requestDelta.endDelta();
		
		if(!getJSONOptString(task, "panelUnitKey").isEmpty()) {
			// Node type 9 is a section type, so this delta carries only rw_node_key from
			// panelUnitKey.
			startDelta(requestDelta, task, 9, 72, "panelUnitKey", null);		      
			requestDelta.endDelta();
		}
		
	}
	
    public void setCurrentPanelHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		startDelta(requestDelta, task, 9, 72,  "unitKey", null);		      
	    requestDelta.endDelta();
	}

	public void addPanelHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{		
		// Adds a panel node of type 1, subtype 17, at the given index.
		requestDelta.startDelta(4);
				
		requestDelta.addValueTag("rw_node_key",getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("index", getJSONOptInt(task, "index"));
		requestDelta.addValueTag("rw_node_type", 1);
		requestDelta.addValueTag("rw_node_sub_type", 17);
		
		// When layoutKey is set the panel is placed under the layout and carries ast; otherwise
		// parentKey is its parent and no ast tag is written.
		if (StringUtils.isNotEmpty(getJSONOptString(task, "layoutKey"))){
			requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "layoutKey"));
			requestDelta.addValueTag("ast", getJSONOptInt(task, "analysisSectionType"));
		}else{
			requestDelta.addValueTag("rw_node_key_parent",getJSONOptString(task, "parentKey"));
		}
		
		requestDelta.endDelta();
	}
	
	public void removeUnitHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)	throws Exception {
		// clearTargets picks task 199 over task 5; types in the field range, 100 and above, throw
		// before any delta is started.
		int unitType = getUnitType(task, "unitType");
		if (isNode(unitType)||isSection(unitType)){
			startDelta(requestDelta, task, unitType, getJSONOptBoolean(task, "clearTargets") ? 199 : 5,  "unitKey",  null);
		}else{
			throw new IllegalArgumentException("Removing units of type "+unitType+" is not supported by this task");
		}
		requestDelta.endDelta();				
	}

	public void removeFieldHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory)	throws Exception {
		// Removes one field from a node; the tree type is taken from the task rather than fixed.
		requestDelta.startDelta(15);
		requestDelta.addValueTag("rw_tree_type", getJSONOptInt(task, "treeType"));		
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));		
		requestDelta.addValueTag("rw_field_key", getJSONOptString(task, "fieldKey"));
		requestDelta.endDelta();		
	}
	
	public void macroCopyUnitHandler(RWDelta requestDelta, JsonObject task,	WebObjectsFactory objFactory) throws Exception	{
		// The type check runs before the destination and parent keys are added, so an unsupported
		// type throws before startDelta is called.
		int unitType = getUnitType(task, "unitType");
		if (isNode(unitType)||isSection(unitType)){
			startDelta(requestDelta, task, unitType, 205,  "unitKey",  null);
		}else{
			throw new IllegalArgumentException("Unit type"+unitType+" is not supported by macroCopyUnit");
		}
		requestDelta.addValueTag("rw_node_key_dest", getJSONOptString(task, "newKey"));
		requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "toKey"));
		if (task.has("analysisSectionType")){
			requestDelta.addValueTag("ast", getJSONOptInt(task, "analysisSectionType"));
		}
		requestDelta.endDelta();
		
	}
	
	public void copyUnitHandler(RWDelta requestDelta, JsonObject task,	WebObjectsFactory objFactory) throws Exception	{
		// Only unit type 52, after normalisation by getUnitType, may be copied; 114 and 115 also
		// map to 52 and are accepted.
		int unitType = getUnitType(task, "unitType");
		if (unitType == 52){			
			startDelta(requestDelta, task, unitType, 35,  "unitKey",  null);
			requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "toKey"));
			requestDelta.addValueTag("rw_node_key_dest", getJSONOptString(task, "newKey"));
			requestDelta.endDelta();
		}else{
			throw new IllegalArgumentException("Copying units of type "+unitType+" is not supported by this task");
		}		
	}
	
	public void removeControlHandler(RWDelta requestDelta, JsonObject task,	WebObjectsFactory objFactory) throws Exception	{
		// A one-tag task-170 delta that names the control by its key.
		requestDelta.startDelta(170);
		requestDelta.addValueTag("rw_control_key", getJSONOptString(task,"key"));
		requestDelta.endDelta();
	}
	
	public void addControlHandler(RWDelta requestDelta, JsonObject task,	WebObjectsFactory objFactory) throws Exception	{		
		// Creates a control under parentKey; the node key is optional and is written only when
		// non-empty.
		requestDelta.startDelta(171);
		requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "parentKey"));
		String nodeKey = getJSONOptString(task, "nodeKey");
		if (StringUtils.isNotEmpty(nodeKey)){
			requestDelta.addValueTag("rw_node_key",nodeKey);
		}
		requestDelta.addValueTag("rw_control_key", getJSONOptString(task, "ctlKey"));				
		requestDelta.addValueTag("rw_control_type", getJSONOptInt(task, "ctlType"));
		requestDelta.addValueTag("rw_group_by_unit_type", getJSONOptInt(task, "gpType"));
		// unitType defaults to -1 here, so unit_type and unit_id are written only when the task
		// actually supplies a type of 0 or more.
		if (getJSONOptInt(task, "unitType", -1) > -1){
			requestDelta.addValueTag("unit_type",getJSONOptInt(task, "unitType"));
			requestDelta.addValueTag("unit_id",getJSONOptString(task, "unitId"));
			
		}
		if(getJSONOptBoolean(task, "isUC")){
			requestDelta.addValueTag("ctp", true);
		}
		JsonArray targetArray = task.getAsJsonArray("targetKeys");
		// The target_key_collection element is written only for a non-null, non-empty targetKeys
		// array; each entry must be a JSON string.
		if(targetArray != null && targetArray.size() > 0){
		   requestDelta.addChild("target_key_collection");
		   int targetArraySize = targetArray.size();
		   for(int i=0; i < targetArraySize; i++){
		  	 requestDelta.addValueTag("target_key", targetArray.get(i).getAsString());
		   }	   
		   requestDelta.closeElement();
		}
		requestDelta.endDelta();
		
	}

	public void removeControlTargetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
		// Removes one target from the control named by keyContext; startDelta writes node and
		// control keys, then the target key.
		startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 155);		
		requestDelta.addValueTag("target_key", getJSONOptString(task, "tgtKey"));
		requestDelta.addValueTag("rw_tree_type", 1);		
		requestDelta.endDelta();				
	}
	
	public void addControlTargetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
		    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 154);		
			requestDelta.addValueTag("target_key", getJSONOptString(task, "tgtKey"));
			requestDelta.addValueTag("rw_tree_type", 1);		
			// isUC picks ctp 1; any other case sends 2.
			requestDelta.addValueTag("ctp", getJSONOptBoolean(task, "isUC")?1:2);
			requestDelta.endDelta();				
	}
	
	public void clearControlTargetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    // Clears all targets of the control in keyContext with task 69.
	    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 69);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.endDelta();				
	}
	
	public void addControlTargetDatasetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    // Adds a dataset target with task 127; 128 removes it and 129 clears all dataset targets,
	    // each with dataset type 3.
	    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 127);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "tgtDid"));
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.endDelta();				
	}
	
	public void changeControlElementSourceHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 158);
		// The element source option defaults to 1 when ctlElementSrc is missing.
		requestDelta.addValueTag("rw_control_element_source_option", getJSONOptInt(task, "ctlElementSrc",1));
		requestDelta.endDelta();				
	}
	
	public void removeControlTargetDatasetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 128);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "tgtDid"));
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.endDelta();				
	}	
	
	public void clearControlTargetDatasetHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 129);
		requestDelta.addValueTag("rw_tree_type", 1);		
		requestDelta.endDelta();				
	}	

	
	public void setControlSourceHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		    startDelta(requestDelta, 111, getJSONOptString(task, "keyContext"), 73);
			// The control type is the fixed string "1"; unit id and type are added only when
			// unitId is not null.
			requestDelta.addValueTag("rw_control_type", "1");			
			String unitId = getJSONOptString(task, "unitId");
			if (unitId!= null){
				requestDelta.addValueTag("unit_id",unitId);
				requestDelta.addValueTag("unit_type", getJSONOptInt(task, "unitType"));
			}
			requestDelta.endDelta();				
	}
	
	public void editSelectorPropsHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory){
		// The node key is the second part of keyContext; each optional property below becomes its
		// own delta.
		String nodeKey = getUnitKey(getJSONOptString(task, "keyContext"));

		String ctrlKey = getJSONOptString(task, "ctrlKey");
		
		//each property is optional; a missing one is skipped
		try {
			boolean showAll = getJSONBoolean(task, "showAll");
			addSelectorPropertyDelta(requestDelta, 78, "show_all", showAll?"1":"0", nodeKey, ctrlKey);
		} catch (Exception e) { }
		try {
			String allAlias = getJSONString(task, "allAlias");
			addSelectorPropertyDelta(requestDelta, 81, "rw_all_alias", allAlias, nodeKey, ctrlKey);
		} catch (Exception e) { }
		try {
			boolean showTotals = getJSONBoolean(task, "showTotals");
			// showTotals picks task 84 when true and 85 when false, and both send subtotal_type
			// "-10".
			addSelectorPropertyDelta(requestDelta, showTotals?84:85, "subtotal_type", String.valueOf(-10), nodeKey, ctrlKey);
		} catch (Exception e) { }		
	}		

	/**
	 * Writes a small delta for one selector property: the property tag first, then the node and
	 * control keys.
	 */
	private void addSelectorPropertyDelta(RWDelta requestDelta, int task, String propName, String propVal, String nodeKey, String ctrlKey){
		requestDelta.startDelta(task);				
		requestDelta.addValueTag(propName, propVal);
		requestDelta.addValueTag("rw_node_key", nodeKey);
		requestDelta.addValueTag("rw_control_key", ctrlKey);
		requestDelta.endDelta();		
	}
	
	public void addFieldHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// With createNode the task-4 delta that creates the type-4 node comes first, so the
		// task-11 field delta after it can refer to that node.
		if (getJSONOptBoolean(task, "createNode")){
			requestDelta.startDelta(4);
			requestDelta.addValueTag("rw_tree_type", 1);
			requestDelta.addValueTag("rw_node_type",4);			
			requestDelta.addValueTag("rw_node_key_parent",getJSONOptString(task, "nodeKeyParent"));
			requestDelta.addValueTag("rw_node_key",getJSONOptString(task,"nodeKey"));			
			requestDelta.endDelta();			
		}
		requestDelta.startDelta(11);
		requestDelta.addValueTag("rw_tree_type",getJSONOptInt(task, "treeType"));
		requestDelta.addValueTag("rw_node_key",getJSONOptString(task,"nodeKey"));
		requestDelta.addValueTag("rw_field_key",getJSONOptString(task,"fieldKey"));
		requestDelta.addValueTag("rw_field_type",getJSONOptInt(task,"fieldType"));
		requestDelta.addValueTag("rw_field_name",getJSONOptString(task,"fieldName"));           				
		requestDelta.endDelta();
		
	}

	/**
	 * Same tags as addFieldHandler plus rw_field_value, under task 13.
	 */
	public void editFieldHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		requestDelta.startDelta(13);
		requestDelta.addValueTag("rw_tree_type",getJSONOptInt(task, "treeType"));
		requestDelta.addValueTag("rw_node_key",getJSONOptString(task,"nodeKey"));
		requestDelta.addValueTag("rw_field_key",getJSONOptString(task,"fieldKey"));
		requestDelta.addValueTag("rw_field_type",getJSONOptInt(task,"fieldType"));
		requestDelta.addValueTag("rw_field_name",getJSONOptString(task,"fieldName"));
		requestDelta.addValueTag("rw_field_value", getJSONOptString(task, "fieldValue"));           				
		requestDelta.endDelta();	
	}

	public void setControlShowAllHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Calls the startDelta form that takes the node and control keys directly, so nodeKey is
		// not split here.
		startDelta(requestDelta,  111, 78,
				getJSONOptString(task, "nodeKey"), getJSONOptString(task,"controlKey"));
		requestDelta.addValueTag("show_all",getJSONOptBoolean(task,"showAll"));
		requestDelta.endDelta();
	}	

	public void changeDocGroupByHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// With a gbUnits array, one task-44 delta is written per entry from its key and value;
		// otherwise a single delta is built from gbKey and elemId.
		JsonArray groups = task.getAsJsonArray("gbUnits");
		int flags = getJSONOptInt(task, "flags", 0);
		String key = null;
		String value = null;
		if (groups!=null){
			int length2 = groups.size();
			for(int i = 0; i<length2; i++) {                  
                JsonObject gb = groups.get(i).getAsJsonObject();
                key = getJSONOptString(gb, "key");
                value = getJSONOptString(gb, "value");
    			addGbDelta(requestDelta,flags,key,value);
			}
		}else{
			String gbKey = getJSONOptString(task, "gbKey");
		    String elemId = getJSONOptString(task, "elemId");
		    addGbDelta(requestDelta,flags,gbKey,elemId);
		}
	}
	
	public void duplicatePanelHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    // Copies panel nodeKey under parentKey as newKey; tree type 3 is used for both source and
	    // destination.
	    requestDelta.startDelta(90);
		requestDelta.addValueTag("rw_tree_type", 3);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_tree_type_dest", 3);
		requestDelta.addValueTag("rw_node_key_parent", getJSONOptString(task, "parentKey"));
		requestDelta.addValueTag("rw_node_key_dest", getJSONOptString(task, "newKey"));		
		requestDelta.addValueTag("rw_panel_name", getJSONOptString(task, "duplicateKey"));		
		requestDelta.endDelta();	
	    
	 }
	
	public void updateDerivedMetricOnDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Renames derived metric did in dataset dsid with task 41.
		requestDelta.startDelta(41);		
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task,"dsid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("metric_id",getJSONOptString(task,"did"));
		requestDelta.addValueTag("name", getJSONOptString(task, "name"));
		requestDelta.endDelta();		
		
	}
	
	public void addPercentToTotalMetricHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
	    // Task 19 with manipulation 23 adds a percent-to-total metric; units may be missing, which
	    // leaves units_collection empty.
	    requestDelta.startDelta(19);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_tree_type", getJSONOptInt(task, "treeType")); 

		addGUID(requestDelta, task);
		
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method",23);
		requestDelta.addValueTag("metric_id",getJSONOptString(task,"metric_id"));
		requestDelta.addValueTag("axes_bitmap",getJSONOptInt(task,"axes_bitmap"));
		// Writes replace, dropzone and position tags inside report_manipulation before the units
		// collection is opened.
		addPositionAndReplace(requestDelta, task);
		
		requestDelta.addChild("units_collection");
		JsonArray doms= task.getAsJsonArray("units");
		 if (doms!=null){
			int count2 = doms.size();
			for (int jx=0; jx< count2; jx++){
				JsonObject dom = doms.get(jx).getAsJsonObject();
			    requestDelta.addValueTag("unit_id",getJSONOptString(dom,"id"));
				requestDelta.addValueTag("unit_type", getJSONOptString(dom,"type"));
			}
		 }
		 requestDelta.closeElement(); // units_collection
		 requestDelta.endDelta();
		 
	}	
	
	public void addDerivedMetricToDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Task 40 adds a derived metric to dataset dsid; the name, aggregation flags and formula
		// come from buildAddEditDMCommonDelta.
		requestDelta.startDelta(40);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task,"dsid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		buildAddEditDMCommonDelta(requestDelta, task, objFactory);
		addGUID(requestDelta, task);
		requestDelta.endDelta();
	}
	
	public void removeDerivedMetricFromDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception{
		// Task 42 removes the metric in metricId from dataset dsid.
		requestDelta.startDelta(42);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task,"dsid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("metric_id", getJSONOptString(task, "metricId"));
		requestDelta.endDelta();
	}
	
	public void editDocUnitPropHandler(RWDelta requestDelta,JsonObject task,WebObjectsFactory objFactory) throws Exception {
		// Both keys default to null; dataset tags and form_id are written only when the matching
		// value is non-empty.
		String dsid = getJSONOptString(task, "dsid", null);
		String formId = getJSONOptString(task, "formId", null);
		requestDelta.startDelta(162);	          				
		if(StringUtils.isNotEmpty(dsid)){
			requestDelta.addValueTag("rw_data_set_id", dsid);
			requestDelta.addValueTag("rw_data_set_type", 3);
		}
		requestDelta.addValueTag("unit_id", getJSONOptString(task, "unitId"));
		requestDelta.addValueTag("unit_type", getJSONOptInt(task, "unitType"));
		if(StringUtils.isNotEmpty(formId)){
			requestDelta.addValueTag("form_id", formId);
		}
		requestDelta.addValueTag("types", getJSONOptInt(task, "prop"));
		requestDelta.addValueTag("value",getJSONOptString(task,"value"));
		requestDelta.endDelta();
	}
	
	public void formatDerivedMetricHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory) throws Exception {
		// The format object is filled from the format JSON by the inherited addFormatProperties
		// and then writes its body into the task-46 delta.
		requestDelta.startDelta(46);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("metric_id", getJSONOptString(task, "mid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		JsonObject props = getJSONOptObject(task, "format");		
		WebFormat ctlFmt = newFormat(objFactory, 100, 1);
		addFormatProperties(props, ctlFmt);
		ctlFmt.generateDeltaBody(requestDelta, false);
		requestDelta.endDelta();		
		
	}

	public void changeGridDisplayModeHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Sends the display mode as a decimal string, for example 2 as "2".
		requestDelta.startDelta(32);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_grid_display_mode", String.valueOf(getJSONOptInt(task, "displayMode")));
		requestDelta.endDelta();
	}

	public void applyReconciliationHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Builds a recon block: clr_af is always present as "1" or "0", is_rr only when true, and
		// then one member per entry maps a source key to a target value.
		requestDelta.startDelta(140);
		requestDelta.addChild("recon");
		requestDelta.addAttribute("clr_af", getJSONOptBoolean(task, "clr_af") ? "1" : "0");
		if (getJSONOptBoolean(task, "is_rr")) {
			requestDelta.addAttribute("is_rr", "1");
		}
		requestDelta.addChild("mi");
		requestDelta.addChild("manifest_objects");
		JsonArray members = task.getAsJsonArray("members");
		// members must be present; a missing array gives null and size() fails.
		for (int i = 0; i < members.size(); i++) {
			JsonObject member = members.get(i).getAsJsonObject();
			requestDelta.addChild("member");
			requestDelta.addChild("key");
			requestDelta.addAttribute("oid", getJSONOptString(member, "srcid"));
			requestDelta.addAttribute("ot", getJSONOptInt(member, "srct"));
			String srcContDid = getJSONOptString(member, "srcContDid");
			String srcContType = getJSONOptString(member, "srcContType");
			// Container attributes are written only when the source has a container id.
			if (StringUtils.isNotEmpty(srcContDid)) {
				requestDelta.addAttribute("cont_did", srcContDid);
				requestDelta.addAttribute("cont_tp", srcContType);
			}
			requestDelta.closeElement(); // key
			String tgtId = getJSONOptString(member, "tgtid");
			int tgtType = getJSONOptInt(member, "tgtt");
			String tgtContDid = getJSONOptString(member, "tgtContDid");
			String tgtContType = getJSONOptString(member, "tgtContType");
			requestDelta.addChild("value");
			// An empty target id leaves the value element with no attributes, so the member gets
			// an empty value.
			if (tgtId.length() != 0) {
				requestDelta.addAttribute("oid", tgtId);
				requestDelta.addAttribute("ot", tgtType);
				if (StringUtils.isNotEmpty(tgtContDid)) {
					requestDelta.addAttribute("cont_did", tgtContDid);
					requestDelta.addAttribute("cont_tp", tgtContType);
				}
			}
			requestDelta.closeElement(); // value
			requestDelta.closeElement(); // member
		}
		requestDelta.closeElement(); // manifest_objects
		requestDelta.closeElement(); // mi
		requestDelta.closeElement(); // recon
		requestDelta.endDelta();
	}

	public void replaceDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Replaces dataset ods with nds; both are sent with dataset type 3.
		requestDelta.startDelta(97);
		requestDelta.addValueTag("rw_old_data_set_id", getJSONOptString(task, "ods"));
		requestDelta.addValueTag("rw_old_data_set_type", 3);
		requestDelta.addValueTag("rw_new_data_set_id", getJSONOptString(task, "nds"));
		requestDelta.addValueTag("rw_new_data_set_type", 3);
		requestDelta.endDelta();
	}

	/**
	 * Writes each optional placement tag only when its key is present: replace source with type 4,
	 * dropzone and optional ax when useDropzone is true, and unit_position.
	 */
	private void addPositionAndReplace(RWDelta requestDelta, JsonObject task) throws Exception {
		if (task.has("replaceSourceId")) {
			requestDelta.addValueTag("replace_source", 1);
			requestDelta.addValueTag("source_id", getJSONOptString(task, "replaceSourceId"));
			requestDelta.addValueTag("source_type", 4);
		}
		if (getJSONOptBoolean(task, "useDropzone")) {
			requestDelta.addValueTag("dropzone", getJSONOptInt(task, "dropzoneId"));
			if (task.has("ax")) {
				requestDelta.addValueTag("ax", getJSONOptInt(task, "ax"));
			}
		}
		if (task.has("position")) {
			requestDelta.addValueTag("unit_position", getJSONOptInt(task, "position"));
		}
	}

	/**
	 * Update uses task 195 with metric_id mid, and add uses task 115 with an optional node key and
	 * a tree type above zero. Both then write the function parameters, GUID and auxiliary
	 * parameters.
	 */
	private void createAddUpdateShortcutMetric(RWDelta requestDelta, JsonObject task, boolean isUpdate) throws Exception {
		requestDelta.startDelta(isUpdate ? 195 : 115);
		String dsid = getJSONOptString(task, "dsid");
		if (StringUtils.isNotEmpty(dsid)) {
			requestDelta.addValueTag("rw_data_set_id", dsid);
			requestDelta.addValueTag("rw_data_set_type", 3);
		}
		requestDelta.addValueTag("function_type", getJSONOptInt(task, "funcType"));
		int funcType2 = getJSONOptInt(task, "funcType2");
		// The second function type is written only when it is positive.
		if (funcType2 > 0) {
			requestDelta.addValueTag("function_type_2", funcType2);
		}
		if (isUpdate) {
			requestDelta.addValueTag("metric_id", getJSONOptString(task, "mid"));
		} else {
			String nodeKey = getJSONOptString(task, "nodeKey");
			if (StringUtils.isNotEmpty(nodeKey)) {
				requestDelta.addValueTag("rw_node_key", nodeKey);
			}
			int treeType = getJSONOptInt(task, "treeType", -1);
			if (treeType > 0) {
				requestDelta.addValueTag("rw_tree_type", treeType);
			}
		}
		// Each unit becomes one fprm that carries either a unit id and type or a constant cst; a
		// unit with neither gives an empty fprm.
		requestDelta.addChild("fprms");
		JsonArray units = task.getAsJsonArray("units");
		if (units != null) {
			for (int i = 0; i < units.size(); i++) {
				JsonObject unit = units.get(i).getAsJsonObject();
				requestDelta.addChild("fprm");
				if (getJSONOptString(unit, "id").length() != 0) {
					requestDelta.addValueTag("unit_id", getJSONOptString(unit, "id"));
					requestDelta.addValueTag("unit_type", getJSONOptInt(unit, "type"));
				} else if (getJSONOptString(unit, "cst").length() != 0) {
					requestDelta.addValueTag("cst", getJSONOptString(unit, "cst"));
				}
				requestDelta.closeElement();
			}
		}
		requestDelta.closeElement(); // fprms
		addGUID(requestDelta, task);
		requestDelta.addChild("auxiliary_parameter");
		// Break-by entries are written as bare tags with no wrapper each, using dmy when non-empty
		// or else the unit id and type; sorts below get one sort element each.
		JsonArray breakBys = task.getAsJsonArray("breakBys");
		if (breakBys != null && breakBys.size() > 0) {
			requestDelta.addChild("break_by_units");
			for (int i = 0; i < breakBys.size(); i++) {
				JsonObject breakBy = breakBys.get(i).getAsJsonObject();
				String dmy = getJSONOptString(breakBy, "dmy");
				if (StringUtils.isNotEmpty(dmy)) {
					requestDelta.addValueTag("dmy", dmy);
				} else {
					requestDelta.addValueTag("unit_id", getJSONOptString(breakBy, "id"));
					requestDelta.addValueTag("unit_type", getJSONOptInt(breakBy, "type"));
				}
			}
			requestDelta.closeElement();
		}
		JsonArray sortBys = task.getAsJsonArray("sortBys");
		if (sortBys != null && sortBys.size() > 0) {
			requestDelta.addChild("sorts");
			for (int i = 0; i < sortBys.size(); i++) {
				JsonObject sortBy = sortBys.get(i).getAsJsonObject();
				String dmy = getJSONOptString(sortBy, "dmy");
				requestDelta.addChild("sort");
				if (StringUtils.isNotEmpty(dmy)) {
					requestDelta.addValueTag("dmy", dmy);
				} else {
					requestDelta.addValueTag("unit_id", getJSONOptString(sortBy, "id"));
					requestDelta.addValueTag("unit_type", getJSONOptInt(sortBy, "type"));
				}
				requestDelta.closeElement();
			}
			requestDelta.closeElement();
		}
		// Extra properties come from the prs array, each written as one pr element with n and v
		// attributes.
		JsonArray props = task.getAsJsonArray("prs");
		if (props != null && props.size() > 0) {
			requestDelta.addChild("prs");
			for (int i = 0; i < props.size(); i++) {
				JsonObject prop = props.get(i).getAsJsonObject();
				requestDelta.addChild("pr");
				requestDelta.addAttribute("n", getJSONOptString(prop, "n"));
				requestDelta.addAttribute("v", getJSONOptString(prop, "v"));
				requestDelta.closeElement();
			}
			requestDelta.closeElement();
		}
		// Placement tags sit inside auxiliary_parameter, after the optional break_by_units, sorts
		// and prs blocks.
		addPositionAndReplace(requestDelta, task);
		requestDelta.closeElement(); // auxiliary_parameter
		requestDelta.endDelta();
	}

	public void addShortcutMetricHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		createAddUpdateShortcutMetric(requestDelta, task, false);
	}

	public void updateShortcutMetricHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		createAddUpdateShortcutMetric(requestDelta, task, true);
	}

	public void renameDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Renames dataset datasetID to name with task 164.
		requestDelta.startDelta(164);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "datasetID"));
		requestDelta.addValueTag("name", getJSONOptString(task, "name"));
		requestDelta.endDelta();
	}

	public void renameEmmaSrcTableHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Renames source table did to n through manipulation 116 inside task 142; only
		// accept_sql_manipulation is written, not accept_partial_result.
		requestDelta.startDelta(142);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addChild("report_manipulations");
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method", 116);
		requestDelta.addChild("stb");
		requestDelta.addAttribute("did", getJSONOptString(task, "did"));
		requestDelta.addAttribute("n", getJSONOptString(task, "n"));
		requestDelta.closeElement(); // stb
		requestDelta.closeElement(); // report_manipulation
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		requestDelta.closeElement(); // report_manipulations
		requestDelta.endDelta();
	}

	public void editNodeHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Links node nodeKey to dataset datasetId with task 8 and dataset type 3.
		requestDelta.startDelta(8);
		requestDelta.addValueTag("rw_tree_type", getJSONOptInt(task, "treeType"));
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "datasetId"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.endDelta();
	}

	/**
	 * The format JSON maps section names to objects of property names and values; each value is
	 * applied through updateRWUnitProperty except LayoutXML under FormattingSize.
	 */
	private WebFormat getFormatObjFromJson(WebObjectsFactory objFactory, JsonObject formatJson, int nodeType, int formatType) throws Exception {
		WebFormat fmt = newFormat(objFactory, nodeType, formatType);
		for (Map.Entry<String, JsonElement> sectionEntry : formatJson.entrySet()) {
			String section = sectionEntry.getKey();
			JsonObject props = sectionEntry.getValue().getAsJsonObject();
			for (Map.Entry<String, JsonElement> propEntry : props.entrySet()) {
				String name = propEntry.getKey();
				// LayoutXML holds a nested object, not a string, so it is turned into serialized
				// XML by setXMLLayoutProperty instead.
				if ("FormattingSize".equals(section) && "LayoutXML".equals(name)) {
					setXMLLayoutProperty(fmt, section, name, propEntry.getValue().getAsJsonObject());
					continue;
				}
				// Each property value must be a JSON primitive, because getAsString is called on
				// it.
				updateRWUnitProperty(fmt, formatType, nodeType, section, name, props.get(name).getAsString());
			}
		}
		return fmt;
	}

	public void formatHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		int unitType = getUnitType(task, "unitType");
		int formatType = getJSONOptInt(task, "formatType");
		// format must be present and be a JSON object; unitType is normalised before it picks the
		// format node type.
		WebFormat fmt = getFormatObjFromJson(objFactory, task.get("format").getAsJsonObject(), unitType, formatType);
		String key = getJSONOptString(task, "keyContext");
		// keyContext is preferred; an empty one falls back to unitKey.
		if (StringUtils.isEmpty(key)) {
			key = getJSONOptString(task, "unitKey");
		}
		addFormatDelta(requestDelta, key, unitType, fmt, formatType);
	}

	public void setDefaultFormatHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// dssFormatTypes is a separator-joined list of integers; a part that is not a number makes
		// Integer.valueOf throw before the delta is started.
		String[] formatTypes = getJSONOptString(task, "dssFormatTypes").split("\u001E");
		JsonObject formatJson = task.get("format").getAsJsonObject();
		requestDelta.startDelta(208);
		requestDelta.addValueTag("apply_format", true);
		requestDelta.addChild("rw_default_format_types");
		for (String formatType : formatTypes) {
			requestDelta.addValueTag("rw_default_format_type", Integer.valueOf(formatType).intValue());
		}
		requestDelta.closeElement();
		// The format object is built with node type -1 and subtype 0, then its body is written
		// into the task-208 delta after the format type list.
		getFormatObjFromJson(objFactory, formatJson, -1, 0).generateDeltaBody(requestDelta, false);
		requestDelta.endDelta();
	}

	public void importDashboardHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Node type 0 with a null key name means startDelta only opens task 52 here, without
		// adding a control or field key.
		startDelta(requestDelta, task, 0, 52, null);
		String doid = getJSONOptString(task, "doid");
		String rid = getJSONOptString(task, "rid");
		// doid takes priority; rid is used only when doid is empty, and neither is written when
		// both are empty.
		if (StringUtils.isNotEmpty(doid)) {
			requestDelta.addValueTag("doid", doid);
		} else if (StringUtils.isNotEmpty(rid)) {
			requestDelta.addValueTag("rid", rid);
		}
		requestDelta.addValueTag("import_rwd_options", 0);
		String newPanelKey = getJSONOptString(task, "newPanelKey");
		if (StringUtils.isNotEmpty(newPanelKey)) {
			requestDelta.addValueTag("rw_node_key_child", newPanelKey);
			requestDelta.addValueTag("ast", getJSONOptInt(task, "analysisSectionType"));
		}
		requestDelta.endDelta();
	}

	public void addLayoutHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Imports a fixed document id as a new layout with import options 1 under task 52, then
		// task 51 on the same nodeKey.
		startDelta(requestDelta, task, 0, 52, "nodeKey", null);
		requestDelta.addValueTag("doid", "4802DE4C4C18F434C75BFA84EC8A5E4B");
		requestDelta.addValueTag("index", getJSONOptInt(task, "index"));
		requestDelta.addValueTag("import_rwd_options", 1);
		String newPanelKey = getJSONOptString(task, "newPanelKey");
		if (StringUtils.isNotEmpty(newPanelKey)) {
			requestDelta.addValueTag("rw_node_key_child", newPanelKey);
			requestDelta.addValueTag("ast", getJSONOptInt(task, "analysisSectionType"));
		}
		requestDelta.endDelta();
		//switch to the new layout
		startDelta(requestDelta, task, 0, 51, "nodeKey", null);
		requestDelta.endDelta();
	}

	public void duplLayoutHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Duplicates layout srcKey as destKey, then selects destKey with task 51 so the copy
		// becomes the current layout.
		requestDelta.startDelta(163);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "srcKey"));
		requestDelta.addValueTag("rw_node_key_dest", getJSONOptString(task, "destKey"));
		requestDelta.addValueTag("name", getJSONOptString(task, "name"));
		requestDelta.addValueTag("index", getJSONOptInt(task, "index"));
		requestDelta.endDelta();
		requestDelta.startDelta(51);
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "destKey"));
		requestDelta.endDelta();
	}

	public void changeFilteringHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// treeType defaults to -1 and is written only when above zero; filterMode goes out as
		// flags and isUC picks ctp 1 over 2.
		requestDelta.startDelta(176);
		int treeType = getJSONOptInt(task, "treeType", -1);
		if (treeType > 0) {
			requestDelta.addValueTag("rw_tree_type", treeType);
		}
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("flags", getJSONOptInt(task, "filterMode"));
		requestDelta.addValueTag("ctp", getJSONOptBoolean(task, "isUC") ? 1 : 2);
		requestDelta.endDelta();
	}

	public void addDAToTemplateHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Adds a DA to a template through manipulation 120; axis, pos and evFlags default to -1
		// and are left out at that value.
		requestDelta.startDelta(19);
		int treeType = getJSONOptInt(task, "treeType", -1);
		if (treeType > 0) {
			requestDelta.addValueTag("rw_tree_type", treeType);
		}
		String nodeKey = getJSONOptString(task, "nodeKey");
		if (StringUtils.isNotEmpty(nodeKey)) {
			requestDelta.addValueTag("rw_node_key", nodeKey);
		}
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method", 120);
		int axis = getJSONOptInt(task, "axis", -1);
		if (axis != -1) {
			requestDelta.addValueTag("axis_name", axis);
		}
		int pos = getJSONOptInt(task, "pos", -1);
		if (pos != -1) {
			requestDelta.addValueTag("unit_position", pos);
		}
		requestDelta.addValueTag("name", getJSONOptString(task, "name"));
		int evFlags = getJSONOptInt(task, "evFlags", -1);
		if (evFlags != -1) {
			requestDelta.addValueTag("ev_flags", evFlags);
		}
		boolean isTokenStream = getJSONOptBoolean(task, "isTokenStream");
		// With isTokenStream each formula is parsed into token-stream XML and added raw; otherwise
		// the formula goes in as text. bft is written only when non-zero.
		requestDelta.addChild("base_form_formulas");
		if (isTokenStream) {
			requestDelta.addAttribute("itknstrm", 1);
		}
		JsonArray forms = task.getAsJsonArray("forms");
		for (int i = 0; i < forms.size(); i++) {
			JsonObject form = forms.get(i).getAsJsonObject();
			String name = getJSONOptString(form, "n");
			String formula = getJSONOptString(form, "formula");
			int bft = getJSONOptInt(form, "bft");
			requestDelta.addChild("base_form_formula");
			if (StringUtils.isNotEmpty(name)) {
				requestDelta.addAttribute("n", name);
			}
			if (bft != 0) {
				requestDelta.addAttribute("bft", bft);
			}
			if (!isTokenStream) {
				requestDelta.addText(formula);
			} else {
				WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(objFactory,
						WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
				parser.parse();
				requestDelta.addRawXML(parser.getTokenStreamXML());
			}
			requestDelta.closeElement();
		}
		requestDelta.closeElement(); // base_form_formulas
		// Placement goes in its own auxiliary_parameter with position defaulting to 0; a replace
		// source here uses type 12.
		if (getJSONOptBoolean(task, "useDropzone")) {
			requestDelta.addChild("auxiliary_parameter");
			requestDelta.addValueTag("unit_position", getJSONOptInt(task, "position", 0));
			requestDelta.addValueTag("dropzone", getJSONOptInt(task, "dropzoneId"));
			if (task.has("ax")) {
				requestDelta.addValueTag("ax", getJSONOptInt(task, "ax"));
			}
			if (task.has("replaceSourceId")) {
				requestDelta.addValueTag("replace_source", 1);
				requestDelta.addValueTag("source_id", getJSONOptString(task, "replaceSourceId"));
				requestDelta.addValueTag("source_type", 12);
			}
			requestDelta.closeElement();
		}
		requestDelta.closeElement(); // report_manipulation
		requestDelta.endDelta();
	}

	public void addDAToDatasetHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Adds a DA to a dataset with task 172; the forms are written as in addDAToTemplateHandler
		// and are followed by name and GUID.
		requestDelta.startDelta(172);
		String dsid = getJSONOptString(task, "dsid");
		if (StringUtils.isNotEmpty(dsid)) {
			requestDelta.addValueTag("rw_data_set_id", dsid);
			requestDelta.addValueTag("rw_data_set_type", 3);
		}
		boolean isTokenStream = getJSONOptBoolean(task, "isTokenStream");
		requestDelta.addChild("base_form_formulas");
		if (isTokenStream) {
			requestDelta.addAttribute("itknstrm", 1);
		}
		JsonArray forms = task.getAsJsonArray("forms");
		for (int i = 0; i < forms.size(); i++) {
			JsonObject form = forms.get(i).getAsJsonObject();
			String name = getJSONOptString(form, "n");
			String formula = getJSONOptString(form, "formula");
			int bft = getJSONOptInt(form, "bft");
			requestDelta.addChild("base_form_formula");
			if (StringUtils.isNotEmpty(name)) {
				requestDelta.addAttribute("n", name);
			}
			if (bft != 0) {
				requestDelta.addAttribute("bft", bft);
			}
			if (!isTokenStream) {
				requestDelta.addText(formula);
			} else {
				WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(objFactory,
						WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
				parser.parse();
				requestDelta.addRawXML(parser.getTokenStreamXML());
			}
			requestDelta.closeElement();
		}
		requestDelta.closeElement(); // base_form_formulas
		requestDelta.addValueTag("name", getJSONOptString(task, "name"));
		addGUID(requestDelta, task);
		requestDelta.endDelta();
	}

	public void updateDAHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// A non-empty name first produces a rename delta with types "1". Then one task-173 delta
		// per form is written, in the order update, add, remove.
		String attrId = getJSONOptString(task, "attrId");
		String dsid = getJSONOptString(task, "dsid");
		String name = getJSONOptString(task, "name");
		boolean isTokenStream = getJSONOptBoolean(task, "isTokenStream");
		JsonArray addForms = task.getAsJsonArray("add");
		JsonArray delForms = task.getAsJsonArray("del");
		JsonArray updateForms = task.getAsJsonArray("update");
		if (StringUtils.isNotEmpty(name)) {
			requestDelta.startDelta(173);
			requestDelta.addValueTag("rw_data_set_id", dsid);
			requestDelta.addValueTag("rw_data_set_type", 3);
			requestDelta.addValueTag("attribute_id", attrId);
			requestDelta.addValueTag("types", "1");
			requestDelta.addValueTag("name", name);
			requestDelta.closeElement();
		}
		// A missing array stops its loop at once, because of the null check in the loop condition.
		for (int i = 0; updateForms != null && i < updateForms.size(); i++) {
			generateDAFormUpdateDelta(attrId, dsid, isTokenStream, requestDelta,
					updateForms.get(i).getAsJsonObject(), 1, objFactory);
		}
		for (int i = 0; addForms != null && i < addForms.size(); i++) {
			generateDAFormUpdateDelta(attrId, dsid, isTokenStream, requestDelta,
					addForms.get(i).getAsJsonObject(), 2, objFactory);
		}
		for (int i = 0; delForms != null && i < delForms.size(); i++) {
			generateDAFormUpdateDelta(attrId, dsid, isTokenStream, requestDelta,
					delForms.get(i).getAsJsonObject(), 3, objFactory);
		}
	}

	public void removeDAFromDSHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Removes DA attrId from dataset dsid with task 174.
		requestDelta.startDelta(174);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("attribute_id", getJSONOptString(task, "attrId"));
		requestDelta.endDelta();
	}

	public void removeNDEFromDSHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Removes the consolidation oid from dataset dsid with task 206.
		requestDelta.startDelta(206);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("rw_data_set_type", 3);
		requestDelta.addValueTag("consolidation_id", getJSONOptString(task, "oid"));
		requestDelta.endDelta();
	}

	public void addDMHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// A non-empty nodeKey sends the metric to a template through task 19 and manipulation 17;
		// otherwise task 40 adds it to dataset dsid.
		String nodeKey = getJSONOptString(task, "nodeKey");
		boolean onTemplate = StringUtils.isNotEmpty(nodeKey);
		if (!onTemplate) {
			requestDelta.startDelta(40);
			requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
			requestDelta.addValueTag("rw_data_set_type", 3);
		} else {
			requestDelta.startDelta(19);
			int treeType = getJSONOptInt(task, "treeType", -1);
			if (treeType > 0) {
				requestDelta.addValueTag("rw_tree_type", treeType);
			}
			if (StringUtils.isNotEmpty(nodeKey)) {
				requestDelta.addValueTag("rw_node_key", nodeKey);
			}
			requestDelta.addChild("report_manipulation");
			requestDelta.addValueTag("report_manipulation_method", 17);
			int axis = getJSONOptInt(task, "axis", -1);
			if (axis != -1) {
				requestDelta.addValueTag("axis_name", axis);
			}
			int pos = getJSONOptInt(task, "pos", -1);
			if (pos != -1) {
				requestDelta.addValueTag("unit_position", pos);
			}
		}
		buildAddEditDMCommonDelta(requestDelta, task, objFactory);
		// Only the template path opened report_manipulation, so only that path closes it before
		// endDelta.
		if (onTemplate) {
			requestDelta.closeElement();
		}
		requestDelta.endDelta();
	}

	public void editDMHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Mirrors addDMHandler with task 41 for datasets and manipulation 18 for templates, and
		// adds metric_id did before the shared tags.
		String nodeKey = getJSONOptString(task, "nodeKey");
		boolean onTemplate = StringUtils.isNotEmpty(nodeKey);
		if (!onTemplate) {
			requestDelta.startDelta(41);
			requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
			requestDelta.addValueTag("rw_data_set_type", 3);
		} else {
			requestDelta.startDelta(19);
			int treeType = getJSONOptInt(task, "treeType", -1);
			if (treeType > 0) {
				requestDelta.addValueTag("rw_tree_type", treeType);
			}
			if (StringUtils.isNotEmpty(nodeKey)) {
				requestDelta.addValueTag("rw_node_key", nodeKey);
			}
			requestDelta.addChild("report_manipulation");
			requestDelta.addValueTag("report_manipulation_method", 18);
		}
		requestDelta.addValueTag("metric_id", getJSONOptString(task, "did"));
		buildAddEditDMCommonDelta(requestDelta, task, objFactory);
		if (onTemplate) {
			requestDelta.closeElement();
		}
		requestDelta.endDelta();
	}

	private void buildAddEditDMCommonDelta(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Shared tags for adding and editing a derived metric: an optional name, an optional pair
		// of base flags, and the formula.
		String name = getJSONOptString(task, "name");
		if (StringUtils.isNotEmpty(name)) {
			requestDelta.addValueTag("name", name);
		}
		// The presence of sfb alone controls both tags; afb defaults to -1 when only sfb is
		// supplied.
		if (task.has("sfb")) {
			requestDelta.addValueTag("aggregate_from_base", getJSONOptInt(task, "afb", -1));
			requestDelta.addValueTag("subtotal_from_base", getJSONOptInt(task, "sfb", -1));
		}
		String formula = getJSONOptString(task, "formula");
		boolean isTokenStream = getJSONOptBoolean(task, "isTokenStream");
		// A token-stream formula is parsed and added as raw XML with itknstrm 1; otherwise the
		// formula is written as plain text.
		requestDelta.addChild("derived_metric_formula");
		if (isTokenStream) {
			requestDelta.addAttribute("itknstrm", 1);
			WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(objFactory,
					WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, formula, null);
			parser.parse();
			requestDelta.addRawXML(parser.getTokenStreamXML());
		} else {
			requestDelta.addText(formula);
		}
		requestDelta.closeElement();
	}

	public void setVisAsFilterHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Does nothing unless targetKeys is non-empty; then it associates the targets, and with
		// fos it creates a type-6 control, links it through CGBs and unsets it.
		String sourceKey = getJSONOptString(task, "sourceKey");
		JsonArray targetKeys = task.getAsJsonArray("targetKeys");
		String controlKey = getJSONOptString(task, "controlKey");
		JsonArray cgbKeys = task.getAsJsonArray("CGBKeys");
		String showAll = getJSONOptBoolean(task, "showAll", false) ? "1" : "0";
		boolean fos = getJSONOptBoolean(task, "fos", false);
		if (targetKeys != null && targetKeys.size() > 0) {
			associateNodes(requestDelta, sourceKey, targetKeys);
			if (fos) {
				requestDelta.startDelta(61);
				requestDelta.addValueTag("rw_tree_type", 1);
				requestDelta.addValueTag("rw_node_key", sourceKey);
				requestDelta.addValueTag("rw_node_type", 3);
				requestDelta.addValueTag("rw_control_type", 6);
				requestDelta.addValueTag("rw_control_key", controlKey);
				requestDelta.addValueTag("show_all", showAll);
				requestDelta.endDelta();
				// Each CGBKeys entry is a two-item array holding the key and an is-new flag;
				// CGBKeys must have at least as many entries as targetKeys, since both are read by
				// the same index.
				String[] cgbNodeKeys = new String[cgbKeys.size()];
				boolean[] isNewCGB = new boolean[cgbKeys.size()];
				for (int i = 0; i < cgbKeys.size(); i++) {
					cgbNodeKeys[i] = cgbKeys.get(i).getAsJsonArray().get(0).getAsString();
					isNewCGB[i] = cgbKeys.get(i).getAsJsonArray().get(1).getAsBoolean();
				}
				associateSelectorToCGBs(requestDelta, sourceKey, targetKeys, cgbNodeKeys, isNewCGB, controlKey, 6, null);
				// The closing task-82 delta with element status 1 unsets the new control after its
				// targets are linked.
				requestDelta.startDelta(82);
				requestDelta.addValueTag("rw_tree_type", 1);
				requestDelta.addValueTag("rw_node_key", sourceKey);
				requestDelta.addValueTag("rw_control_key", controlKey);
				requestDelta.addValueTag("element_status", 1);
				requestDelta.endDelta();
			}
		}
	}

	public void associateNodesHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// targetKeys must be present, because associateNodes reads its size.
		associateNodes(requestDelta, getJSONOptString(task, "nodeKey"), task.getAsJsonArray("targetKeys"));
	}

	private void associateNodes(RWDelta requestDelta, String nodeKey, JsonArray targetKeys) {
		// Each target gets one rw_associated_node element with cat 24, all in one task-131 delta.
		requestDelta.startDelta(131);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_node_key", nodeKey);
		requestDelta.addChild("rw_associated_nodes");
		int size = targetKeys.size();
		for (int i = 0; i < size; i++) {
			requestDelta.addChild("rw_associated_node");
			requestDelta.addAttribute("nk", targetKeys.get(i).getAsString());
			requestDelta.addAttribute("cat", 24);
			requestDelta.closeElement();
		}
		requestDelta.closeElement();
		requestDelta.endDelta();
	}

	public void addVisToFilterHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// newCGB defaults to true, so a CGB node is created unless the task says otherwise; the
		// group-by unit type is 6.
		associateCGB(requestDelta, getJSONOptString(task, "parentKey"), getJSONOptString(task, "targetKey"),
				getJSONOptString(task, "ctrlKey"), getJSONOptString(task, "cgbKey"),
				getJSONOptBoolean(task, "newCGB", true), 6, null);
	}

	private void associateSelectorToCGBs(RWDelta requestDelta, String sourceKey, JsonArray targetKeys, String[] cgbKeys,
			boolean[] isNewCGB, String controlKey, int groupByUnitType, String unitId) {
		// A null isNewCGB array treats every target as needing a new CGB; cgbKeys is read at the
		// same index as targetKeys.
		if (targetKeys != null) {
			int size = targetKeys.size();
			for (int i = 0; i < size; i++) {
				boolean newCGB = true;
				if (isNewCGB != null) {
					newCGB = isNewCGB[i];
				}
				associateCGB(requestDelta, sourceKey, targetKeys.get(i).getAsString(), controlKey, cgbKeys[i], newCGB,
						groupByUnitType, unitId);
			}
		}
	}

	private void associateCGB(RWDelta requestDelta, String sourceKey, String targetKey, String controlKey, String cgbKey,
			boolean newCGB, int groupByUnitType, String unitId) {
		// A new CGB is created with task 64 holding the target as its child, then task 94 on it; a
		// non-null unitId adds unit type 12 and the id.
		if (newCGB) {
			requestDelta.startDelta(64);
			requestDelta.addValueTag("rw_tree_type", 1);
			requestDelta.addValueTag("rw_node_key", cgbKey);
			requestDelta.addValueTag("rw_node_key_child", targetKey);
			requestDelta.addValueTag("rw_group_by_unit_type", groupByUnitType);
			if (unitId != null) {
				requestDelta.addValueTag("unit_type", 12);
				requestDelta.addValueTag("unit_id", unitId);
			}
			requestDelta.endDelta();
			requestDelta.startDelta(94);
			requestDelta.addValueTag("rw_tree_type", 1);
			requestDelta.addValueTag("rw_node_key", cgbKey);
			requestDelta.endDelta();
		}
		// Whether new or not, the control is then pointed at the CGB with task 67.
		requestDelta.startDelta(67);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_node_key", sourceKey);
		requestDelta.addValueTag("rw_control_key", controlKey);
		requestDelta.addValueTag("target_key", cgbKey);
		requestDelta.endDelta();
	}

	public void updateSingleUnitControlHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// CGBKeys here is a flat list of strings, unlike the pairs read in setVisAsFilterHandler.
		String nodeKey = getJSONOptString(task, "nodeKey");
		String controlKey = getJSONOptString(task, "controlKey");
		JsonArray cgbKeys = task.getAsJsonArray("CGBKeys");
		JsonArray removeTargetKeys = task.getAsJsonArray("removeTargetKeys");
		JsonArray newTargetKeys = task.getAsJsonArray("newTargetKeys");
		String unitId = getJSONOptString(task, "unitId");
		String[] cgbNodeKeys = new String[cgbKeys.size()];
		for (int i = 0; i < cgbKeys.size(); i++) {
			cgbNodeKeys[i] = cgbKeys.get(i).getAsString();
		}
		// Sets element status 2 and clears the control's dataset targets, then removes the old
		// targets and links the new ones with group-by type 1 and the unit id.
		requestDelta.startDelta(82);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_node_key", nodeKey);
		requestDelta.addValueTag("rw_control_key", controlKey);
		requestDelta.addValueTag("element_status", 2);
		requestDelta.endDelta();
		requestDelta.startDelta(129);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_node_key", nodeKey);
		requestDelta.addValueTag("rw_control_key", controlKey);
		requestDelta.endDelta();
		removeControlTargets(requestDelta, nodeKey, removeTargetKeys, controlKey);
		associateSelectorToCGBs(requestDelta, nodeKey, newTargetKeys, cgbNodeKeys, null, controlKey, 1, unitId);
	}

	public void clearVisAsFilterHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Writes task 132 to disassociate the listed nodes, then, when controlKey is non-empty,
		// removes its targets and by default the control itself through task 70.
		String nodeKey = getJSONOptString(task, "nodeKey");
		JsonArray associatedNodes = task.getAsJsonArray("associatedNodes");
		JsonArray cgbNodeKeys = task.getAsJsonArray("cgbNodeKeys");
		String controlKey = getJSONOptString(task, "controlKey");
		boolean removeControl = getJSONOptBoolean(task, "removeControl", true);
		if (associatedNodes != null && associatedNodes.size() > 0) {
			requestDelta.startDelta(132);
			requestDelta.addValueTag("rw_node_key", nodeKey);
			requestDelta.addChild("rw_associated_nodes");
			int size = associatedNodes.size();
			for (int i = 0; i < size; i++) {
				requestDelta.addChild("rw_associated_node");
				requestDelta.addAttribute("nk", associatedNodes.get(i).getAsString());
				requestDelta.addAttribute("cat", 24);
				requestDelta.closeElement();
			}
			requestDelta.closeElement();
			requestDelta.endDelta();
		}
		if (!StringUtils.isEmpty(controlKey)) {
			removeControlTargets(requestDelta, nodeKey, cgbNodeKeys, controlKey);
			if (removeControl) {
				requestDelta.startDelta(70);
				requestDelta.addValueTag("rw_node_key", nodeKey);
				requestDelta.addValueTag("rw_control_key", controlKey);
				requestDelta.endDelta();
			}
		}
	}

	public void replaceControlCGBHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Old targets are removed before new CGBs are linked; each newCGBNodeKeys entry is a key
		// and is-new pair.
		JsonArray oldCGBNodeKeys = task.getAsJsonArray("oldCGBNodeKey");
		JsonArray newCGBNodeKeys = task.getAsJsonArray("newCGBNodeKeys");
		JsonArray targetKeys = task.getAsJsonArray("targetKeys");
		String controlKey = getJSONOptString(task, "controlKey");
		String sourceKey = getJSONOptString(task, "sourceKey");
		removeControlTargets(requestDelta, sourceKey, oldCGBNodeKeys, controlKey);
		String[] cgbNodeKeys = new String[newCGBNodeKeys.size()];
		boolean[] isNewCGB = new boolean[newCGBNodeKeys.size()];
		for (int i = 0; i < newCGBNodeKeys.size(); i++) {
			cgbNodeKeys[i] = newCGBNodeKeys.get(i).getAsJsonArray().get(0).getAsString();
			isNewCGB[i] = newCGBNodeKeys.get(i).getAsJsonArray().get(1).getAsBoolean();
		}
		associateSelectorToCGBs(requestDelta, sourceKey, targetKeys, cgbNodeKeys, isNewCGB, controlKey, 6, null);
	}

	public void redoFilterAssociationsHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Detaches removeCGB from the control first; a new CGB is then created for targetKey, or
		// else the removeCGB node itself is removed with task 66.
		String controlKey = getJSONOptString(task, "controlKey");
		String sourceKey = getJSONOptString(task, "sourceKey");
		String targetKey = getJSONOptString(task, "targetKey");
		String removeCGB = getJSONOptString(task, "removeCGB");
		String addCGB = getJSONOptString(task, "addCGB");
		boolean isNewCGB = getJSONOptBoolean(task, "isNewCGB");
		requestDelta.startDelta(68);
		requestDelta.addValueTag("rw_node_key", sourceKey);
		requestDelta.addValueTag("rw_control_key", controlKey);
		requestDelta.addValueTag("target_key", removeCGB);
		requestDelta.endDelta();
		if (isNewCGB) {
			requestDelta.startDelta(64);
			requestDelta.addValueTag("rw_tree_type", 1);
			requestDelta.addValueTag("rw_node_key", addCGB);
			requestDelta.addValueTag("rw_node_key_child", targetKey);
			requestDelta.addValueTag("rw_group_by_unit_type", 6);
			requestDelta.endDelta();
			requestDelta.startDelta(94);
			requestDelta.addValueTag("rw_tree_type", 1);
			requestDelta.addValueTag("rw_node_key", addCGB);
			requestDelta.endDelta();
		} else {
			requestDelta.startDelta(66);
			requestDelta.addValueTag("rw_node_key", removeCGB);
			requestDelta.endDelta();
		}
		// The control is pointed at addCGB last, after the CGB exists.
		requestDelta.startDelta(67);
		requestDelta.addValueTag("rw_tree_type", 1);
		requestDelta.addValueTag("rw_node_key", sourceKey);
		requestDelta.addValueTag("rw_control_key", controlKey);
		requestDelta.addValueTag("target_key", addCGB);
		requestDelta.endDelta();
	}

	private void removeControlTargets(RWDelta requestDelta, String nodeKey, JsonArray targets, String controlKey) {
		// Each entry is a two-item array of target key and remove flag; the target is detached
		// with task 68 before the optional task 66.
		if (targets != null) {
			int size = targets.size();
			for (int i = 0; i < size; i++) {
				JsonArray target = targets.get(i).getAsJsonArray();
				requestDelta.startDelta(68);
				requestDelta.addValueTag("rw_node_key", nodeKey);
				requestDelta.addValueTag("rw_control_key", controlKey);
				requestDelta.addValueTag("target_key", target.get(0).getAsString());
				requestDelta.endDelta();
				//second entry tells whether the target node itself is removed too
				if (target.get(1).getAsBoolean()) {
					requestDelta.startDelta(66);
					requestDelta.addValueTag("rw_node_key", target.get(0).getAsString());
					requestDelta.endDelta();
				}
			}
		}
	}

	public void multiUnitSelectionHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// The root node has type 14 and function 20; each selection adds a child with function ft,
		// under which each unit becomes an in-list node with function 22 filled from its elems.
		String keyContext = getJSONOptString(task, "keyContext");
		WebExpression expr = objFactory.getObjectSource().newExpression();
		WebOperatorNode rootNode = expr.createOperatorNode(14, 20);
		JsonArray selections = task.getAsJsonArray("sels");
		for (int i = 0; i < selections.size(); i++) {
			JsonObject selection = selections.get(i).getAsJsonObject();
			JsonArray units = selection.getAsJsonArray("d");
			WebOperatorNode selectionNode = expr.createOperatorNode(14, getJSONOptInt(selection, "ft"), rootNode);
			for (int j = 0; j < units.size(); j++) {
				JsonObject unit = units.get(j).getAsJsonObject();
				String unitId = getJSONOptString(unit, "id");
				// Unit type defaults to 12 and subtype to 3072 when t or st is missing.
				int unitType = getJSONOptInt(unit, "t", 12);
				int unitSubType = getJSONOptInt(unit, "st", 3072);
				WebElementsObjectNode elementsNode = expr.createElementsInListNode(objFactory.getObjectSource()
						.getObject(unitId, unitType, unitSubType), 22, selectionNode);
				JsonArray elems = unit.getAsJsonArray("elems");
				WebElements elements = elementsNode.getElements();
				for (int k = 0; k < elems.size(); k++) {
					WebElementHelper.addToElementsCollection(elements, elems.get(k).getAsString());
				}
			}
		}
		// The finished expression goes raw into a task-99 delta on keyContext.
		startDelta(requestDelta, 111, keyContext, 99);
		requestDelta.addRawXML(expr.getXML(true));
		requestDelta.endDelta();
	}

	public void applyAttributeLinkingHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Source form ids and target attribute and form ids are parallel separator-joined lists;
		// the target attribute list sets the loop count, so the other two need at least as many
		// parts.
		String flag = getJSONOptBoolean(task, "unlink") ? "1" : "0";
		String srcAttrId = getJSONOptString(task, "srcAttrId");
		String[] srcFormIds = getJSONOptString(task, "srcFormId").split("\u001E");
		String tgtAttrId = getJSONOptString(task, "tgtAttrId");
		String tgtFormId = getJSONOptString(task, "tgtFormId");
		String[] tgtAttrIds = tgtAttrId.split("\u001E");
		String[] tgtFormIds = tgtFormId.split("\u001E");
		requestDelta.startDelta(187);
		requestDelta.addChild("als");
		// Each link becomes one al element with the flag and a source at followed by a target at.
		for (int i = 0; i < tgtAttrIds.length; i++) {
			requestDelta.addChild("al");
			requestDelta.addAttribute("fg", flag);
			requestDelta.addChild("at");
			requestDelta.addAttribute("atid", srcAttrId);
			requestDelta.addAttribute("frmid", srcFormIds[i]);
			requestDelta.closeElement();
			requestDelta.addChild("at");
			requestDelta.addAttribute("atid", tgtAttrIds[i]);
			requestDelta.addAttribute("frmid", tgtFormIds[i]);
			requestDelta.closeElement();
			requestDelta.closeElement();
		}
		requestDelta.endDelta();
	}

	public void deleteEMMATableHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Deletes source table tbid from dataset dsid through manipulation 117, with apc 1 sent in
		// front of the manipulations.
		requestDelta.startDelta(142);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("apc", 1);
		requestDelta.addChild("report_manipulations");
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method", 117);
		requestDelta.addChild("ts");
		requestDelta.addChild("stb");
		requestDelta.addAttribute("did", getJSONOptString(task, "tbid"));
		requestDelta.closeElement(); // stb
		requestDelta.closeElement(); // ts
		requestDelta.closeElement(); // report_manipulation
		requestDelta.addValueTag("accept_partial_result", 1);
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		requestDelta.closeElement(); // report_manipulations
		requestDelta.endDelta();
	}

	public void changeEMMAMappingHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Sets the cube mapping of table tbid; crb is optional, and the mapping string is inserted
		// as raw XML inside cube_map.
		requestDelta.startDelta(142);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("apc", 1);
		requestDelta.addChild("report_manipulations");
		requestDelta.addChild("report_manipulation");
		requestDelta.addValueTag("report_manipulation_method", 119);
		requestDelta.addValueTag("is_doc_dsm", "1");
		requestDelta.addChild("set_cube_mapping");
		requestDelta.addAttribute("tbid", getJSONOptString(task, "tbid"));
		String crb = getJSONOptString(task, "crb");
		if (crb != null && StringUtils.isNotEmpty(crb)) {
			requestDelta.addAttribute("crb", crb);
		}
		requestDelta.addChild("cube_map");
		requestDelta.addRawXML(getJSONOptString(task, "mapping"));
		requestDelta.closeElement(); // cube_map
		requestDelta.closeElement(); // set_cube_mapping
		requestDelta.closeElement(); // report_manipulation
		requestDelta.addValueTag("accept_partial_result", 1);
		requestDelta.addValueTag("accept_sql_manipulation", 1);
		requestDelta.closeElement(); // report_manipulations
		requestDelta.endDelta();
	}

	public void updateElementsPropertiesMapHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Rebuilds the element properties map: each epm entry becomes an e element holding its key
		// objects and its value elements.
		requestDelta.startDelta(166);
		JsonArray entries = task.getAsJsonArray("epm");
		requestDelta.addChild("epm");
		for (int i = 0; i < entries.size(); i++) {
			JsonObject entry = entries.get(i).getAsJsonObject();
			requestDelta.addChild("e");
			JsonArray keys = entry.getAsJsonArray("epmk");
			requestDelta.addChild("epmk");
			for (int j = 0; j < keys.size(); j++) {
				JsonObject key = keys.get(j).getAsJsonObject();
				requestDelta.addChild("ob");
				JsonObject obj = getJSONOptObject(key, "ob");
				String did = getJSONOptString(obj, "did");
				requestDelta.addAttribute("did", did);
				// tp is written only for a non-empty did and is read with getJSONInt, which throws
				// when tp is missing.
				if (!did.isEmpty()) {
					requestDelta.addAttribute("tp", getJSONInt(obj, "tp"));
				}
				requestDelta.closeElement();
			}
			requestDelta.closeElement(); // epmk
			JsonArray values = entry.getAsJsonArray("epmv");
			requestDelta.addChild("epmv");
			for (int j = 0; j < values.size(); j++) {
				JsonObject value = values.get(j).getAsJsonObject();
				requestDelta.addChild("e");
				JsonArray children = value.get("k").getAsJsonObject().getAsJsonArray("chn");
				requestDelta.addChild("es");
				for (int k = 0; k < children.size(); k++) {
					JsonObject child = children.get(k).getAsJsonObject();
					requestDelta.addChild("e");
					int emt = getJSONOptInt(child, "emt");
					// emt 2 writes a metric child or else an element id, emt 1 writes an element
					// id plus an attribute child, and any other emt leaves the e element empty.
					if (emt == 2) {
						requestDelta.addAttribute("emt", emt);
						if (child.has("mt")) {
							JsonObject metric = getJSONOptObject(child, "mt");
							requestDelta.addChild("mt");
							requestDelta.addAttribute("did", getJSONOptString(metric, "did"));
							requestDelta.addAttribute("tp", getJSONOptInt(metric, "tp"));
							requestDelta.addAttribute("ql", getJSONOptInt(metric, "ql"));
							requestDelta.closeElement();
						} else {
							requestDelta.addAttribute("ei", getJSONOptString(child, "ei"));
						}
					} else if (emt == 1) {
						requestDelta.addAttribute("ei", getJSONOptString(child, "ei"));
						JsonObject attribute = getJSONOptObject(child, "at");
						requestDelta.addChild("at");
						requestDelta.addAttribute("did", getJSONOptString(attribute, "did"));
						requestDelta.closeElement();
					}
					requestDelta.closeElement();
				}
				requestDelta.closeElement(); // es
				// The v child is optional and carries only the vv attribute.
				if (value.has("v")) {
					JsonObject v = getJSONOptObject(value, "v");
					requestDelta.addChild("v");
					requestDelta.addAttribute("vv", getJSONOptString(v, "vv"));
					requestDelta.closeElement();
				}
				requestDelta.closeElement();
			}
			requestDelta.closeElement(); // epmv
			requestDelta.closeElement(); // e
		}
		requestDelta.endDelta();
	}

	public void setJoinBehaviorHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Sets dataset dsid of type dst to the join behaviour prm with task 58.
		requestDelta.startDelta(58);
		requestDelta.addValueTag("rw_data_set_id", getJSONOptString(task, "dsid"));
		requestDelta.addValueTag("rw_data_set_type", getJSONOptInt(task, "dst"));
		requestDelta.addValueTag("rw_prm", getJSONOptInt(task, "prm"));
		requestDelta.endDelta();
	}
	
	private void addGbDelta(RWDelta requestDelta, int flags, String key, String value)
	{
		// flags is written only when positive; element status 3 selects element value for group-by
		// key key.
		requestDelta.startDelta(44);
		requestDelta.addValueTag("rw_tree_type", 1);		
		if (flags>0){
			requestDelta.addValueTag("flags", flags);			
		}		
		requestDelta.addValueTag("rw_node_key", key);
		requestDelta.addValueTag("element_status", 3);
		requestDelta.addValueTag("element_id", value);
		requestDelta.endDelta();		
	}
	
	/**
	 * Reads the node key and data key from the task by field name, then passes both to the
	 * key-based overload.
	 */
	private void startDelta(RWDelta deltaSource, JsonObject task, int nodeType, int taskName, String nodeKeyName, String dataName)
			throws Exception {
		String nodeKey = getJSONOptString(task, nodeKeyName);
		String dataKey = getJSONOptString(task, dataName);
		startDelta(deltaSource, nodeType, taskName, nodeKey, dataKey);
	}
	
	private void startDelta(RWDelta deltaSource, JsonObject task, int nodeType, int taskName, String nodeKeyName)
			throws Exception {
		// Writes no rw_node_key: it adds a control key for type 111 when the value is not null, or
		// a field key for other types of 100 and above.
		String nodeKey = getJSONOptString(task, nodeKeyName);
		deltaSource.startDelta(taskName);		
		if (nodeType==111 && nodeKey!=null){
			deltaSource.addValueTag("rw_control_key", nodeKey);			
		}else if (isField(nodeType)){
			deltaSource.addValueTag("rw_field_key", nodeKey);					
		}
	}
	
	/**
	 * Always writes rw_node_key; dataKey becomes the control key for type 111, or the field key
	 * for other field types.
	 */
	private void startDelta(RWDelta deltaSource, int nodeType, int taskName, String nodeKey, String dataKey){
		deltaSource.startDelta(taskName);
		deltaSource.addValueTag("rw_node_key", nodeKey);
		if (nodeType==111 && dataKey!=null){
			deltaSource.addValueTag("rw_control_key", dataKey);			
		}else if (isField(nodeType)){
			deltaSource.addValueTag("rw_field_key", dataKey);					
		}
	}
	
	/**
	 * Splits a keyContext on the separator: one part is used whole as the node key, otherwise part
	 * two is the node key and part three, if present, the control key. For "A", "B", "C" joined by
	 * the separator, B and C are written.
	 */
	private String[] startDelta(RWDelta deltaSource, int nodeType, String data, int taskName) throws WebObjectsException {
		String ctlKey = null;
		String ctxType = null;
		String[] arrKey = data.split("\u001E");
		if (arrKey.length == 1) {
			ctlKey = data;
		} else {
			ctlKey = arrKey[1];
			if (arrKey.length>2){
				ctxType = arrKey[2];
			}
		} 
		startDelta(deltaSource, nodeType, taskName, ctlKey, ctxType);
		return arrKey;
	}
		
	/**
	 * Node types of 100 and above count as fields, 50 to 99 as nodes and below 50 as sections;
	 * callers test 111 before isField.
	 */
	private boolean isField(int nodeType){
		return nodeType>=100;
	}
	
	private boolean isNode(int nodeType){
		return nodeType>=50 && nodeType<100;
	}
	
	private boolean isSection(int nodeType){
		return nodeType <50;
	}
	
	/**
	 * Types above 500 are divided by ten, for example 520 becomes 52 and 1110 becomes 111; 114 and
	 * 115 map to 52, and other values pass unchanged.
	 */
	private int getUnitType(JsonObject task, String key){
		int unitType = getJSONOptInt(task, key);
		if(unitType > 500){
			unitType = unitType/10;
		} else if (unitType == 114 || unitType == 115){
			unitType = 52;
		}
		
		return unitType;		
	}
	
	private void addFormatDelta(RWDelta deltaSource, String key, int nodeType, WebFormat format, int subtype) throws WebObjectsException{		
		// Task 7 by default, 62 for type 111 and 17 for other field types; for example type 52
		// gives 7. The key is then split as a keyContext.
		int task = 7; 
		if (nodeType==111){
			task = 62;			
		}else if (isField(nodeType)){
			task = 17;
		}		
		startDelta(deltaSource,nodeType,key,task );
		deltaSource.addValueTag("rw_format_type", subtype);
		format.generateDeltaBody(deltaSource, false);		
		deltaSource.endDelta();
	}
	
	private WebFormat newFormat(WebObjectsFactory objFactory, int nodeType, int subtype) {
		// The host returns the captured factory and does nothing in generateFormatDelta, so format
		// changes reach the delta only through explicit generateDeltaBody calls.
		return RWFormatFactory.createFormat(nodeType,subtype,new WebFormatHost() {
			@Override
			public WebObjectsFactory getFactory() {
				return objFactory;
			}

			@Override
			public void generateFormatDelta(WebFormat format, WebPropertyObj obj) {	}
		});
	}
	
	private void setXMLLayoutProperty(WebFormat fmt, String section, String name, JsonObject xmlLayout) throws Exception{
		// Builds a DOM tree from the layout JSON and stores it, serialized, as the string value of
		// the property.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			WebObjectsException fe = new WebObjectsException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "setXMLLayoutProperty", "EXCEPTION", fe);
			throw fe;
		}
		Document doc = builder.newDocument();
		Element root = doc.createElement("b");
		doc.appendChild(root);
		
		// o is required and becomes the d attribute of the root b element; go is copied as "true"
		// or "false" only when present.
		root.setAttribute("d", xmlLayout.get("o").getAsString());
		if( xmlLayout.has("go") ){
			root.setAttribute("go", Boolean.toString(getJSONOptBoolean(xmlLayout, "go")));
		}
		addXmlLayoutChild(doc, root, xmlLayout);
		
		DOMSupport dom = DOMSupport.newInstance();
		// No XML declaration and zero indentation give a compact fragment that fits in a single
		// property value.
		SerializerParameters parms = new SerializerParameters();
		parms.setSystemId(null);
		parms.setIndentation(0);
		parms.setOmitXMLDeclaration(true);
		parms.setEncoding(null);
		
		String value = dom.serialize(doc, parms);
		fmt.setValue(section, name, value);		
	}
	
	private void addXmlLayoutChild(Document doc, Element parent, JsonObject node) throws Exception{
		// A child whose t is "c" in any case becomes a c leaf with key k; anything else becomes a
		// nested b and is handled recursively. Every non-c node must have a children array.
		JsonArray children = node.getAsJsonArray("children");
		int size = children.size();
		Element e;
		for (int i =0; i<size; i++){
			JsonObject ch =children.get(i).getAsJsonObject();
			if ("c".equalsIgnoreCase(getJSONOptString(ch, "t"))){
				e = doc.createElement("c");
				e.setAttribute("k", getJSONOptString(ch, "k"));
			}else{
				e = doc.createElement("b");
				addXmlLayoutChild(doc, e, ch);
			}
			e.setAttribute("l", getJSONOptString(ch, "l"));
			// l is copied as given, and f defaults to "false" when missing.
			e.setAttribute("f", getJSONOptString(ch, "f","false"));
			parent.appendChild(e);
		}		
	}
	
	private void updateRWUnitProperty(WebFormat fmt, int formatSubtype, int nodeType, String section, String name, String value)	throws WebObjectsException, WebObjectsException {
		// A null value becomes an empty string before any branch, so the string checks below can
		// run on it.
		if (value == null){
			value = "";
		}
		
		if ("FormattingAppearance".equals(section) && "Name".equals(name))
		{
			fmt.setValue(section, name, value);
			// For node type 9 a new name is also copied into the FormattingView Title, but only
			// when that title is empty.
			if (nodeType == 9 && StringUtils.isEmpty(fmt.getValue("FormattingView", "Title"))){
				fmt.setValue("FormattingView", "Title", value);
			}
		}
		else if(section.equalsIgnoreCase("FormattingWidget")){
			if ("ClassName".equals(name)){ //Build Class
				enableWidget(fmt, section, name, value);
			}else if("RSLPath".equals(name)){//Url RSL
				enableWidget(fmt, section, name, value);
			}else if("IsApp".equals(name)){
				// IsApp becomes "-1" for any value other than "false", in any case, and "0" for
				// "false".
				String val = value!= null && !"false".equalsIgnoreCase(value)?"-1":"0";
				fmt.setValue(section, name, val);
			}else{
				fmt.setValue(section, name, value);
			}
		}else if(section.equalsIgnoreCase("FormattingTransitions") && "Transition".equals(name)){			
			// "none", in any case, disables transitions without storing a name; any other value
			// enables them and stores the value.
			if (value.equalsIgnoreCase("none")){
				fmt.setValue("FormattingTransitions", "Enable", "0");
			}else{
				fmt.setValue("FormattingTransitions", "Enable", "-1");
				fmt.setValue(section, name, value);
			}
		}else if ("FillColor".equals(name)){
			fmt.setValue(section, name, value);
			// Setting a fill colour also resets FillStyle to "0" when the section has that
			// property.
			if (fmt.hasProperty(section, "FillStyle")){
				fmt.setValue(section, "FillStyle", "0");
			} 			
			
		}else{
			fmt.setValue(section, name, value);
		}
	}
	
	private void enableWidget(WebFormat fmt, String section, String name, String value) throws WebObjectsException{
		// "none" counts as empty. Setting either field to a value enables the widget with "-1";
		// clearing one disables it with "0" only if the other field is empty as well.
		if (value.equalsIgnoreCase("none")){
			value = "";
		}
		fmt.setValue(section, name, value);
		if (StringUtils.isEmpty(value)){
			// The paired field checked is ClassName when RSLPath is cleared, and RSLPath in every
			// other case.
			if (StringUtils.isEmpty(fmt.getValue(section, "RSLPath".equals(name)?"ClassName":"RSLPath"))){
				fmt.setValue(section, "Enable", "0");
			}
		}else{
			fmt.setValue(section, "Enable", "-1");
		}			
	}	
	
	private String getUnitKey(String keyContext){
		// Returns the second separator-delimited part, else the whole string; a separator with
		// nothing after it gives a single part, and reading index 1 then throws.
		String key = keyContext;	   
		if (keyContext.indexOf("\u001E")>-1){
		   String[] arrKey = keyContext.split("\u001E");
		   key = arrKey[1];
		}
		return key;
	}
	
	private void addIncludeDelta(RWDelta deltaSource, JsonObject jobj, String nodeKey, String ctrlKey) throws WebObjectsException{
		// Writes task 100 with the given node and control keys only.
		deltaSource.startDelta(100);				
			
		deltaSource.addValueTag("rw_node_key", nodeKey);
		deltaSource.addValueTag("rw_control_key", ctrlKey);
		deltaSource.endDelta();		
	}
	
	private String[] splitArray(JsonObject jobj, String key ,String separator)
	{
		// String.split drops trailing empty parts, so a value ending in the separator gives fewer
		// parts than separators plus one.
		String value = getJSONOptString(jobj,key);
		return value.split(separator);
	}
	
	/**
	 * Return the current client's dpi.
	 * 
	 * @return
	 * @throws WebObjectsException 
	 */
	private String getDpi(WebObjectsFactory objFactory) throws WebObjectsException {
		// Reads the dpiConversion value from the session's user preferences.
		return objFactory.getIServerSession().getUserPreferences().getValue("dpiConversion");
	}

	private void generateDAFormUpdateDelta(String daID, String dataid, boolean isTokenStream, RWDelta deltaSource, JsonObject fdoj, int op, WebObjectsFactory objFactory) throws WebObjectsException {
		
		// Writes one task-173 delta with types "2" for one DA form; op chooses the ac bits, and
		// the form's name, id, type and formula follow as attributes and content.
		deltaSource.startDelta(173);				
		 deltaSource.addValueTag("rw_data_set_id", dataid);
		 deltaSource.addValueTag("rw_data_set_type", 3);
		 deltaSource.addValueTag("attribute_id", daID);
		 deltaSource.addValueTag("types", "2");
		 String name;
		 String fmlText = "";
		 int bft = -1;
		 int ac = 0;
		 name = getJSONOptString(fdoj,"n");
		 String did = getJSONOptString(fdoj,"did");
		 fmlText = getJSONOptString(fdoj,"formula");
		 bft = getJSONOptInt(fdoj, "bft", -1);
		
		 // The formula text is turned into token-stream XML before the ac flag is worked out, so a
		 // formula that parses to empty sets no formula bit.
		 if(isTokenStream == true){
		        //convert fmlText to token stream
		        WebParsedTokenStreamParser parser = new WebParsedTokenStreamParser(objFactory, WebParsedTokenStreamParser.ParsedTokenStreamXMLTypes.SHORT, fmlText, null);
		        parser.parse();
		        fmlText = parser.getTokenStreamXML();
		  }
		 
		 //op: 1 update, 2 add, 3 remove
		 switch (op) {
		 case 1:
			 // An update sets 0x20 for a name, 4 for a formula and 0x40 for a positive bft; a name
			 // plus formula with bft -1 gives 0x24, that is 36. Add gives 5 and remove gives 2.
			 if (StringUtils.isNotEmpty(name)) ac |= 0x20;
             if (StringUtils.isNotEmpty(fmlText)) ac |= 4;
             if (bft > 0) ac |= 0x40;
			 break;
		 case 2:
			 ac |= 5;
			 break;
		 case 3:
			 ac |= 2;
			 break;
		 default:
			 break;
		 }
		 deltaSource.addChild("base_form_formula");
		 if (StringUtils.isNotEmpty(name)){
			 deltaSource.addAttribute("n", name);
		 }
		 if (StringUtils.isNotEmpty(did)){
			 deltaSource.addAttribute("frmid", did);
		 }
		 if (bft >0){
			 deltaSource.addAttribute("bft",bft);
		 }
		 if(isTokenStream == true){
			 deltaSource.addAttribute("itknstrm", "1");
		 }
		 // ac is written even when it is 0, for example for an update that has no name, formula or
		 // positive bft.
		 deltaSource.addAttribute("ac", ac);
		 if (StringUtils.isNotEmpty(fmlText)){
			 if(isTokenStream == true){				
			     deltaSource.addRawXML(fmlText);
			 } else {
				 deltaSource.addText(fmlText);
			 }
		 }
		 deltaSource.closeElement();
		 deltaSource.closeElement();

	}
	/**
	 * Sets the number format of a unit, optionally within a dataset.
	 * 
	 * @param requestDelta
	 * @param task
	 * @param objFactory
	 */	
	public void numberFormatHandler(RWDelta requestDelta, JsonObject task,WebObjectsFactory objFactory)throws Exception{
		
		// Writes task 162 with types 6 to set a unit's number format, optionally scoped to a
		// dataset.
		String    datasetId = getJSONOptString(task,"datasetId");
		String    datasetType = getJSONOptString(task, "datasetType");
		String    unitId = getJSONOptString(task, "unitId");
		int       unitType = getJSONOptInt(task, "unitType");
		requestDelta.startDelta(162);
		// Dataset tags are written only when both id and type are non-empty; the type is passed on
		// as a string.
		if (!datasetId.isEmpty()&& !datasetType.isEmpty()){
			requestDelta.addValueTag("rw_data_set_id", datasetId);
			requestDelta.addValueTag("rw_data_set_type", datasetType);
		}
		requestDelta.addValueTag("unit_id", unitId);
	 	requestDelta.addValueTag("unit_type", unitType);
	    requestDelta.addValueTag("types", 6);
	    // The format block is written under an rwfmt element by the shared static builder.
	    addNumberFormaterToDelta(requestDelta,task,"rwfmt");
	    requestDelta.endDelta();
		
	}

	public static void addNumberFormaterToDelta(RWDelta requestDelta, JsonObject param, String startTag)	{
		requestDelta.addChild(startTag);
		requestDelta.addChild("prs");
		requestDelta.addAttribute("n","FormattingNumber");

		// The category decides both the Category and Format properties and which extra properties
		// follow; for example category 1 adds decimal places, symbol, position and negative style.
		int category = getJSONOptInt(param,PARAM_CATEGORY);
		//category -3 resets the format to its default
		if(category == -3){
			addSetDefaultToDelta(requestDelta, PROPERTY_CATEGORY, 1, 3);
			addSetDefaultToDelta(requestDelta, PROPERTY_FORMAT, 6, 8);
		}else{
		    addPropertyToDelta(requestDelta, PROPERTY_CATEGORY, String.valueOf(category));
		    addPropertyToDelta(requestDelta, PROPERTY_FORMAT, getJSONOptString(param,PARAM_FORMAT));
		}
		
		// -3 matches no case, so a reset writes only the two default entries.
		switch(category)
		{
		case PARAM_CATEGORY_FIXED:
			addPropertyToDelta(requestDelta, PROPERTY_DECIMALPLACES, String.valueOf(getJSONOptInt(param,PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(requestDelta, PROPERTY_THOUSANDSEPARATOR, String.valueOf(getJSONOptInt(param,PARAM_THOUSAND_SEPARATOR)));
			addPropertyToDelta(requestDelta, PROPERTY_NEGATIVENUMBERS, String.valueOf(getJSONOptInt(param,PARAM_NEGATIVE_NUMBERS)));
			
			break;
		case PARAM_CATEGORY_CURRENCY:
			addPropertyToDelta(requestDelta, PROPERTY_DECIMALPLACES, String.valueOf(getJSONOptInt(param,PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(requestDelta, PROPERTY_CURRENCYSYMBOL, getJSONOptString(param,PARAM_CURRENCY_SYMBOL));
			addPropertyToDelta(requestDelta, PROPERTY_CURRENCYPOSITION, String.valueOf(getJSONOptInt(param,PARAM_CURRENCY_POSITION)));
			addPropertyToDelta(requestDelta, PROPERTY_NEGATIVENUMBERS,String.valueOf( getJSONOptInt(param,PARAM_NEGATIVE_NUMBERS)));
			break;
        case PARAM_CATEGORY_PERCENTAGE:
			addPropertyToDelta(requestDelta, PROPERTY_DECIMALPLACES, String.valueOf(getJSONOptInt(param,PARAM_DECIMAL_PLACES)));
			addPropertyToDelta(requestDelta, PROPERTY_NEGATIVENUMBERS, String.valueOf(getJSONOptInt(param,PARAM_NEGATIVE_NUMBERS)));
			break;
        case PARAM_CATEGORY_SCIENTIFIC:
			addPropertyToDelta(requestDelta, PROPERTY_DECIMALPLACES, String.valueOf(getJSONOptInt(param,PARAM_DECIMAL_PLACES)));
			break;			
		default:
			break;
		}	
		// Closes elements back through startTag, which also closes the prs element opened inside
		// it.
		requestDelta.closeElements(startTag, true);
	}	

	private static void addPropertyToDelta(RWDelta requestDelta, String name, String value)	{
		// Writes a single pr with name and value and closes back through that pr.
		requestDelta.addChild("pr");
		requestDelta.addAttribute("n", name);
		requestDelta.addAttribute("v", value);
		requestDelta.closeElements("pr", true);
	}	
	
	private static void addSetDefaultToDelta(RWDelta requestDelta, String name, int primaryID, int defaultv){
		// The n attribute is "Format" for every call; pri, dt and pru 1 come from the arguments
		// and constants.
		requestDelta.addChild("pr");
		requestDelta.addAttribute("n", "Format");
		requestDelta.addAttribute("pri", primaryID);
		requestDelta.addAttribute("dt", defaultv);
		requestDelta.addAttribute("pru", 1);
		requestDelta.closeElements("pr", true);
	}
	
	public void setPreferredPaletteHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Writes task 196 holding a single set_palette element with the palette id.
		requestDelta.startDelta(196);
		requestDelta.addChild("set_palette");
		requestDelta.addAttribute("pltid", getJSONOptString(task, "pltid"));
		requestDelta.closeElement();
		requestDelta.endDelta();
	}
	
	public void setPreferredThemeHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Writes task 197 holding a single set_theme element with the theme id.
		requestDelta.startDelta(197);
		requestDelta.addChild("set_theme");
		requestDelta.addAttribute("thmid", getJSONOptString(task, "thmid"));
		requestDelta.closeElement();
		requestDelta.endDelta();
	}
	
	/**
	 *{"t":616,"nodeKey":"-1","value":1,"property":"Outer Join To Lookup Table"}
	 */
	public void setAttributesJoinTypeHandler(RWDelta requestDelta,	JsonObject task, WebObjectsFactory objFactory)throws Exception {
		// value -1 selects the special case and writes pru 1 and v "1"; any other value writes pru
		// 0 and passes the value through, for example 2 gives v "2".
		int attributeProperty = getJSONOptInt(task, "value");
		boolean isLeftouterjoin = attributeProperty ==-1;
		
		requestDelta.startDelta(19);
		requestDelta.addValueTag("rw_tree_type", 1);		
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		
		requestDelta.addChild("report_manipulation");
	    requestDelta.addValueTag("report_manipulation_method",38);
	    
	    requestDelta.addChild("properties_xml");
	    
	    requestDelta.addChild("prs");
	    // The did and n of the VLDB property set are fixed literals, and the set is marked dirty
	    // so the change is applied.
	    requestDelta.addAttribute("did", "A2185AB0DD7C11D29FE500C04F8E7129");
	    requestDelta.addAttribute("n", "VLDB Select");
	    requestDelta.addAttribute("dirty", 1);
	    
	    requestDelta.addChild("pr");
        requestDelta.addAttribute("n", "Outer Join To Lookup Table");
        requestDelta.addAttribute("dt", 3);
        requestDelta.addAttribute("pdv", 0);
        requestDelta.addAttribute("pri", 32);
        requestDelta.addAttribute("pru", isLeftouterjoin ? 1 : 0);
        requestDelta.addAttribute("dirty", 1);
        requestDelta.addAttribute("v", isLeftouterjoin? "1" : getJSONOptString(task, "value"));
        
        // A single call closes pr, prs, properties_xml and report_manipulation.
        requestDelta.closeElements("report_manipulation", true);
		
		requestDelta.endDelta();
	}
	
	/**
	 *{"t":606,"value":1}
	 */
	public void setMetricJoinTypeHandler(RWDelta requestDelta,	JsonObject task, WebObjectsFactory objFactory)throws Exception {
		// Uses the same -1 rule as the attribute join type, here through task 185 for a single
		// unit on a node.
		int metricProperty = getJSONOptInt(task, "value");
		boolean isFullJoin = metricProperty ==-1;
		
		requestDelta.startDelta(185);
		requestDelta.addValueTag("rw_tree_type", 1);		
		requestDelta.addValueTag("rw_node_key", getJSONOptString(task, "nodeKey"));
		requestDelta.addValueTag("unit_id", getJSONOptString(task, "unitId"));
		
		requestDelta.addValueTag("unit_type", getJSONOptInt(task, "unitType"));
		
		requestDelta.addChild("properties_xml");
	    
	    requestDelta.addChild("prs");
	    requestDelta.addAttribute("did", "A2185AB0DD7C11D29FE500C04F8E7129");
	    requestDelta.addAttribute("n", "VLDB Select");
	    requestDelta.addAttribute("dirty", 1);
	    
	    requestDelta.addChild("pr");
        requestDelta.addAttribute("n", "Metric Join Type");
        // dt defaults to -1 and is written only when the task gives 0 or more.
        int dt = getJSONOptInt(task, "dataType",-1);
        if (dt>=0){
            requestDelta.addAttribute("dt", dt);
        }
        requestDelta.addAttribute("pru", isFullJoin ? 1 : 0);
        requestDelta.addAttribute("dirty", 1);
        requestDelta.addAttribute("v", isFullJoin? "1" : getJSONOptString(task, "value"));
        
        // Closes pr, prs and properties_xml in one call before endDelta.
        requestDelta.closeElements("properties_xml", true);
		
		requestDelta.endDelta();
	}
	
	public void setSelectorElementsHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		
		// A visualization task holds parallel group lists split by GROUP_SEPARATOR; otherwise each
		// list has a single group. Each group then becomes its own task-63 delta.
		String[] elems;
        String[] keys;
        String[] ctls;
		
		if(getJSONOptBoolean(task, "isVisualization")) {
			elems = splitArray(task, "elemList", GROUP_SEPARATOR);			
			keys = splitArray(task, "keyContext", GROUP_SEPARATOR);
			ctls  = splitArray(task, "ctlKey", GROUP_SEPARATOR);
			
			// The three lists must have the same length, or a WebObjectsException is thrown before
			// any delta is written.
			int length = elems.length ;
			if(length != keys.length){
				 throw new WebObjectsException("The length of keyContext is different from that of elemList");
			}
			if(length != ctls.length){
				throw new WebObjectsException("The length of ctlKey is different from that of elemList");
			}
				 
		}else {
			elems = new String[] { getJSONOptString(task,"elemList") };
		    keys = new String[]  {getJSONOptString(task, "keyContext")};
		    ctls = new String[] {getJSONOptString(task, "ctlKey")};
		}
		
		for(int i = 0; i < elems.length; i++){
    		startDelta(requestDelta, 111, keys[i], 63);	
     		// include defaults to true; false adds nin "1" to mark an exclusion.
     		if (!getJSONOptBoolean(task, "include", true)){
    			requestDelta.addValueTag("nin", "1");
    		}   		
    		requestDelta.addChild("element_ids_collection");

    	    String elementList = elems[i];
    	    // Elements inside a group are split on KEY_CONTEXT_SEPARATOR; StringTokenizer skips
    	    // empty tokens, so doubled separators add no empty element ids.
    	    StringTokenizer st = new StringTokenizer( elementList,KEY_CONTEXT_SEPARATOR);
    	    while( st.hasMoreTokens() )
    		{
    			requestDelta.addValueTag("element_id", st.nextToken());
    		}

    		requestDelta.closeElement();		

    		requestDelta.endDelta();
    	}
    	
    }
	
	/**
	 * Build current drill path and append new selected elements to perform an in level drill
	 * @param task
	 * @param objFactory
	 */
	public void gridDrillWithinHandler(RWDelta requestDelta, JsonObject task, WebObjectsFactory objFactory) throws Exception {
		// Drills within the current level: builds the drill XML from the drill path and new
		// element ids, writes it as a task-130 delta, and then may update rwInstance.
		String drillPathKey = this.getJSONOptString(task, "drillPathKey");
		String elemList = this.getJSONOptString(task, "elementList");
		int keepOriginal = this.getJSONOptInt(task, "retainParent");
		int sliceId = this.getJSONOptInt(task, "sliceId");
		
		int xCoord = this.getJSONOptInt(task, "x");
		int yCoord = this.getJSONOptInt(task, "y");
		
		String[] newIDs = null;
		// elementList is comma-separated; when it is empty newIDs stays null.
		if (StringUtils.isNotEmpty(elemList)){
			StringTokenizer strt = new StringTokenizer(elemList, ",");
			newIDs = new String[strt.countTokens()];
			for (int i = 0; i < newIDs.length; i++){
				newIDs[i] = strt.nextToken();
			}
		}
		Map drillOptions = new HashMap();
		drillOptions.put("ko", keepOriginal == 1);
		drillOptions.put("slice_id", sliceId);

		// Coordinates are added only when x is positive; y is added alongside it whatever its
		// value.
		if (xCoord > 0) {
			drillOptions.put("x", xCoord);
			drillOptions.put("y", yCoord);
		}
		Map map = new HashMap();
		// The helper returns the drill action XML and fills map with rw_node_key and slice_id,
		// which are read back from the map below.
		String drillAction = WebDrillPathHelper.getDrillXML(drillPathKey, newIDs, drillOptions, null, objFactory, map);
		
		requestDelta.startDelta(130);
		requestDelta.addValueTag("rw_node_key", (String)map.get("rw_node_key"));
		// slice_id is written only when the map holds a non-empty value.
		if (!StringUtils.isEmpty((String)map.get("slice_id"))){
			requestDelta.addValueTag("slice_id", (String)map.get("slice_id"));
		}
		requestDelta.addChild("drl");
        requestDelta.addAttribute("dopt", 1);
        requestDelta.addRawXML(drillAction);
        requestDelta.closeElement();
        requestDelta.endDelta();
        
        String nodeKey = getJSONOptString(task,"nodeKey");
	    //append selectors from keyContext to rwInstance' nodesFilter
	    if (rwInstance != null &&StringUtils.isNotEmpty(nodeKey)) {
	        rwInstance.appendNodesFilter(nodeKey);
	    }
	}
}
