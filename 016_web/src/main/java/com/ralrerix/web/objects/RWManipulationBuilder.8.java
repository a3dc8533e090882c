package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrerix.utils.BasicHTMLEncoder;
import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod {
	private final static BasicHTMLEncoder basicEncoder = new BasicHTMLEncoder();

	private RWInstance rwInstance = null;
  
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
		if (newValue == null) {
			newValue = "";
		}
 
		if ("FormattingAppearance".equals(setName) && "Name".equals(propName)) {
			format.setValue(setName, propName, newValue);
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
			if(newValue.equalsIgnoreCase("none")) {
				format.setValue("FormattingTransitions", "Enable", "0");
			} else {
				format.setValue("FormattingTransitions", "Enable", "-1");
				format.setValue(setName, propName, newValue);
			}
		} else if ("FillColor".equals(propName)) {
			format.setValue(setName, propName, newValue);
			if (format.hasProperty(setName, "FillStyle")) {
				format.setValue(setName, "FillStyle", "0");
			}
		} else {
			format.setValue(setName, propName, newValue);
		}
	}

	private void enableWidget( WebFormat format, String setName, String propName, String newValue ) throws WebObjectsException {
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
		delta.startDelta(100);
		delta.addValueTag("rw_node_key", nodekey); 
		delta.addValueTag("rw_control_key", controlKey);
		delta.endDelta();
	}
	
	private String[] splitArray(JsonObject oData, String paramName, String separator) {
		return getJSONOptString(oData, paramName).split(separator);
	}

	private String getDpi(WebObjectsFactory factory) throws WebObjectsException {
		final String dpiVal = factory.getIServerSession().getUserPreferences().getValue("dpiConversion");
		return dpiVal;
	}

	private void generateDAFormUpdateDelta(String attrId, String elemSrc, boolean itknstrm, RWDelta delta, JsonObject oData, int type, WebObjectsFactory factory) throws WebObjectsException{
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
		delta.addChild("pr");
		delta.addAttribute("n", name);
		delta.addAttribute("v", value);
		delta.closeElements("pr", true);
	}

	private static void addSetDefaultToDelta(RWDelta delta, String name, int pri, int dt){
		delta.addChild("pr");
		delta.addAttribute("n", "Format");
		delta.addAttribute("pri", pri);
		delta.addAttribute("dt", dt);
		delta.addAttribute("pru", 1);
		delta.closeElements("pr", true);
	}
	
	public void setPreferredPaletteHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
        delta.startDelta(196);
        delta.addChild("set_palette");
        {
            delta.addAttribute("pltid", getJSONOptString(oData, "pltid"));
        }
        delta.closeElement();
        delta.endDelta();
	}
	
	public void setPreferredThemeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
        delta.startDelta(197);
        delta.addChild("set_theme");
        {
            delta.addAttribute("thmid", getJSONOptString(oData, "thmid"));
        }
        delta.closeElement();
        delta.endDelta();
	}
	
	public void setAttributesJoinTypeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		oData.addProperty("handler", "attributeJoin");
		oData.addProperty("prop", "Outer Join To Lookup Table");
		setVLDBPropertyHandler(delta, oData, factory);
	}
	
	public void setMetricJoinTypeHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
		oData.addProperty("handler", "metricJoin");
		oData.addProperty("prop", "Metric Join Type");
		setVLDBPropertyHandler(delta, oData, factory);
	}
	
	/**
	 * Wrapper to call various VLDB Property handlers
	 */
	public void setVLDBPropertyHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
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
		delta.startDelta(237);
		String time_zoneid = getJSONOptString(oData, "value", "");
        if(StringUtils.isNotEmpty(time_zoneid)) {
        	delta.addValueTag("timezone_id", time_zoneid);
        }
        delta.endDelta();
	}
	
	public void setSelectorStatusHandler( RWDelta delta, JsonObject oData, WebObjectsFactory factory) throws Exception {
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
    	if(rwInstance != null && StringUtils.isNotEmpty(strNodeKey))
    	{
    		rwInstance.appendNodesFilter(strNodeKey);
    	}
	}
	
	public void clearUCNodeConditionHandler(RWDelta delta, JsonObject oData, WebObjectsFactory factory)
	{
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
}
