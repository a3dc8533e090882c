package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;

/**
 * This class builds RWManipulation delta XML for RW Object model.
 *
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod
{
    
    
    //Methods for adding the SQL/Python transaction
    private void addSQLTransaction(RWDelta delta, JsonObject txnObject, String controlKey, WebObjectsFactory woFactory) throws Exception{
    	// The object source is fetched once and reused to create a new filter for every
    	// sub-expression below.
    	WebObjectSource woSrc = woFactory.getObjectSource();
    	
    	JsonObject sqlExpression = getJSONOptObject(txnObject,"exprs");
    	if(sqlExpression != null){    		
    		// Delta 232 is written only when "exprs" is present. "sexprs" must then exist, because
    		// its size is read without a null check.
    		delta.startDelta(232);
    		delta.addValueTag("rw_tree_type", 1);
    		delta.addValueTag("rw_node_key", controlKey);
    		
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
    			// An empty expression body gets no parsed filter. It is written instead as an "mi"
    			// element that carries only the action type, so the action still appears in order
    			// among the txn_sql entries.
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
    		// This closes the txn_sql opened for this entry. It must run on both branches, or the
    		// following txn_sql elements would nest inside it.
    		delta.closeElement();
    		}
			// This closes txn_sqls, and only after every sub-expression has been written.
			delta.closeElement();
			delta.endDelta();
			
		}
    	
    	// Paused actions get a separate delta 233, which is emitted only when "pta" is a non-empty
    	// string.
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
    		
    		// txn_cfg_type 2 marks this transaction as script-driven, unlike the SQL path, which
    		// writes no such tag.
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
					 // Unit type is written only when positive, while flags are written when zero
					 // or greater. A missing "t" or "tf" therefore falls under each rule according
					 // to the default returned by getJSONOptInt.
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
    		
    		// These two closes end txn_action and then txn_actions, in the reverse order they were
    		// opened.
    		delta.closeElement();
    		delta.closeElement();
    		delta.endDelta();
    	}
    	
    }
    
    private void addInputConfigurations(RWDelta delta, JsonObject txnObject, String controlKey) {
    	JsonArray inputConfigs = txnObject.getAsJsonArray("inputConfigs");
    	if(inputConfigs != null){
    		for(int i=0; i< inputConfigs.size(); i++){
    			JsonObject inputConfig = inputConfigs.get(i).getAsJsonObject();
    			// One delta 19 is emitted per input configuration. Its DDIC deltas, if any, follow
    			// immediately afterwards and use the config's "ck" as the control key.
    			delta.startDelta(19);
    			delta.addValueTag("rw_tree_type", 1);
        		delta.addValueTag("rw_node_key", controlKey);
        		delta.addChild("report_manipulation");
        		delta.addValueTag("report_manipulation_method", 91);
        		delta.addValueTag("unit_id", getJSONOptString(inputConfig,"did"));
        		delta.addValueTag("unit_type", getJSONOptString(inputConfig,"t"));
        		
        		delta.addValueTag("rw_control_key", getJSONOptString(inputConfig,"ck"));
        		delta.addValueTag("datp", getJSONOptString(inputConfig,"dt"));
        		
        		// "edt" is checked as an int but written as a string, so the check decides only
        		// whether the tag is written.
        		if(getJSONOptInt(inputConfig,"edt") >= 0){
        			delta.addValueTag("flags", getJSONOptString(inputConfig,"edt"));
        		}
        		
        		if (StringUtils.isNotEmpty(getJSONOptString(inputConfig,"fid"))){
        			 delta.addValueTag("form_id", getJSONOptString(inputConfig,"fid"));
        		}
        		
        		// "txnfmt" must be present. A missing object makes getAsJsonObject return null,
        		// and toString then throws.
        		delta.addValueTag("format_xml", inputConfig.getAsJsonObject("txnfmt").toString());
        		
        		delta.closeElements("report_manipulation", true);
        		
        		delta.endDelta();
        		
        		JsonObject ddic = inputConfig.getAsJsonObject("ddic");
            	if (ddic != null){
            		addDDIC(delta, ddic, getJSONOptString(inputConfig,"ck"), controlKey);
            	}
    		}
    	}
    	
    }

    private void addAfterSubmission(RWDelta delta, JsonObject afObject) {
        String ctlKey = getJSONOptString(afObject,"ctlKey");
        String nodeKey = getJSONOptString(afObject,"nodeKey");
        String targetKey = getJSONOptString(afObject,"targetKey");
        // The control is created, flagged, and targeted only when "addCtl" is set. The status,
        // message, and formatting deltas below are always sent for ctlKey, which must therefore
        // already exist when "addCtl" is false.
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
        // The value is written as a literal "true" or "false" string, and a missing "dpCfm"
        // follows the default of getJSONOptBoolean.
        delta.addAttribute("v", getJSONOptBoolean(afObject,"dpCfm")?   "true" : "false");
        delta.endDelta();
    }

    private void addDDIC(RWDelta delta, JsonObject ddicObject, String ctlKey, String nodeKey) {

        delta.startDelta(124);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        String dsid = getJSONOptString(ddicObject,"dsid");
        String dst = getJSONOptString(ddicObject,"dst");
        // A data set is left unset only when both id and type are "-1". dsid and dst must not be
        // null, or equals throws.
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

        // A missing "dfid", or a value of "1", selects display option 1. Any other value selects
        // option 4, and that form id is then sent in delta 118. For example, "dfid" = "5" yields
        // option 4 with form_ids containing 5.
        int dfid;
        String dfid_str = getJSONOptString(ddicObject,"dfid");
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
         
        // Delta 29 carries only the node and control keys, and it is always sent last, after all
        // DDIC settings.
        delta.startDelta(29);
        delta.addValueTag("rw_tree_type", 1);
        delta.addValueTag("rw_node_key", nodeKey);
        delta.addValueTag("rw_control_key", ctlKey);
        delta.endDelta();
        
    }
    
    private void addTransactionInfo(RWDelta delta, JsonObject txnInfo, String nodeKey){
    	    delta.startDelta(7);
	        delta.addValueTag("rw_node_key", nodeKey);
	        delta.addValueTag("rw_format_type", 1);
	        delta.addChild("rwfmt");
	        delta.addChild("prs");
	        delta.addAttribute("n", "FormattingTransactions");
	        delta.addChild("pr");
	        delta.addAttribute("pri", "6");
	        // The whole txninfo JSON is stored as the string value of the FormattingTransactions
	        // property.
	        delta.addAttribute("v", txnInfo.toString());
	        delta.endDelta();
	}
    
    
    private void buildSaveViewFilterDeltaXML(RWDelta delta, JsonObject enfFilter, WebObjectsFactory woFactory) throws Exception{
    	
        // The filter delta 111 is opened with 49 on the node taken from "nodeKey". no_auto_sync is
        // always 1 here.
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
    	
        startDelta(delta, 111, keepOnlyTemplate, 220);
        delta.addValueTag("rw_tree_type", 1);
        
        // no_auto_sync is 0 only when the selector should be added to the filter. The
        // three-argument overload always passes false, so it writes 1.
        if (addSelectorToFilter) {
        	delta.addValueTag("no_auto_sync", 0);
        } else {
            delta.addValueTag("no_auto_sync", 1);
        }
        
        delta.addChild("tpl");
        // The expression XML is inserted as-is inside "tpl" with no parsing, so the caller must
        // supply well-formed XML.
        delta.addRawXML(memoryExpressionFilter);
        delta.closeElement();
        delta.endDelta(); 

    }
    
    private void buildKeepOnlyDeltaXML(RWDelta delta,
			JsonObject keepOnlyTemplate, String enfElesNodeKey, String keepOnlyExpression) throws Exception{
		buildKeepOnlyDeltaXML(delta, keepOnlyTemplate, enfElesNodeKey, keepOnlyExpression, false);

	}
    
    
	private String buildKeepOnlyExpression(WebObjectsFactory woFactory, JsonObject keepOnlyTemplate) throws Exception {

		WebExpression keepOnlyExp = woFactory.getObjectSource().newExpression();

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

			// Branch selectors use function 187 and all others use 22. The same choice applies to
			// every clause of that selector object, whether it is a single object or an array of
			// elements.
			int selectorFunction = (isBranchSelector) ? keepOnlySelectorFunctionBranch : defaultKeepOnlyFunction;
			WebOperatorNode keepOnlyOperator;

			// A keepOnly selector reuses the root node with function 19. Otherwise a new
			// function-19 node is created under a function-21 root, so the selector's condition is
			// nested one level deeper.
			if (isKeepOnlyExp) {
				keepOnlyOperator = RWConditionSelectorHelper.getRootOperatorNode(keepOnlyExp, 19);
			} else {
				keepOnlyOperator = keepOnlyExp.createOperatorNode(nodeIdCounter, 19,
						RWConditionSelectorHelper.getRootOperatorNode(keepOnlyExp, 21));
			}

			WebOperatorNode mainkeepOnlySelectorRoot = keepOnlyOperator;
			// An extra AND level is inserted only when the template has more than one selector
			// object. With a single object, the OR node hangs directly off the selector root.
			if (keepOnlytemplateSelectorCount > 1) {
				mainkeepOnlySelectorRoot = RWConditionSelectorHelper.getAndOperatorNode(keepOnlyExp, keepOnlyOperator);
			}

			WebOperatorNode selectorAndOprNode = RWConditionSelectorHelper.getOrOperatorNode(keepOnlyExp,
					mainkeepOnlySelectorRoot);

			for (int kpSelectorClauseIdx = 0; kpSelectorClauseIdx < keepOnlytemplateSelectorAttrsCount; ++kpSelectorClauseIdx) {

				JsonElement selectorAttrs = kptemplateSelectors.get(kpSelectorClauseIdx);
				// Each entry of "data" gets its own AND node under the shared OR node. The entries
				// are therefore OR-ed together, and the elements inside one entry are AND-ed.
				WebOperatorNode elemsAndOprNode = RWConditionSelectorHelper.getAndOperatorNode(keepOnlyExp,
						selectorAndOprNode);

				// An entry is either a single element object or an array of element objects.
				// Anything other than a JsonObject is cast to JsonArray, so a primitive entry
				// fails here with a ClassCastException.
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

	/**
	 * Adds one element condition under parentElemsAndOprNode. An empty element id, or an id
	 * marking a null element, becomes a null test on the "tid" unit. Any other id becomes an
	 * in-list node using selectorFunction.
	 */
	protected void addInListSubExpression(WebObjectsFactory woFactory, WebExpression keepOnlyExp, int nodeIdCounter,
			int selectorFunction, WebOperatorNode parentElemsAndOprNode, JsonObject templateSelectorSelementObject,
			boolean isKeepOnlyExp) throws WebObjectsException {
		String eid = getJSONOptString(templateSelectorSelementObject, "eid");
		String pid = getJSONOptString(templateSelectorSelementObject, "tid");
		boolean isDe = getJSONOptBoolean(templateSelectorSelementObject, "isDe",false);
		String name = getJSONOptString(templateSelectorSelementObject, "n");
		String form = getJSONOptString(templateSelectorSelementObject, "fm");
		String value = getJSONOptString(templateSelectorSelementObject, "v");
		// The short id is computed before the emptiness check. The null-marker test on the next
		// line relies on its result even when eid is empty.
		String shortEid = WebElementHelper.toShortElementID(eid);
		// if element id is empty or its for null
		if (StringUtils.isEmpty(eid) || eid.contains("\\N;") || shortEid.contains("~!@@~~!@@~")) {
			RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(woFactory, keepOnlyExp, parentElemsAndOprNode,
					pid, false);
		} else {
			// setFunction repeats the function passed to createOperatorNode. Expression type 5 is
			// set explicitly on the new node.
			WebOperatorNode kpSelectorClauseEle = keepOnlyExp.createOperatorNode(nodeIdCounter, selectorFunction,
					parentElemsAndOprNode);

			kpSelectorClauseEle.setFunction(selectorFunction);
			kpSelectorClauseEle.setExpressionType(5);

			RWConditionSelectorHelper.getInListOperatorNode(woFactory, keepOnlyExp, shortEid, value, pid, name, 12,
					kpSelectorClauseEle, isDe, form);
			
			// For an exclusive (non keepOnly) selector, a sibling null test is added under the
			// same AND parent next to the in-list node. This keeps rows with null values from
			// being excluded by the negated condition.
			if (!isKeepOnlyExp) {
				//for exclusive selector, we should add XX IS NULL condition to avoid exclude NULL values
				RWConditionSelectorHelper.getNULLOrNotNULLOperatorNode(woFactory, keepOnlyExp, parentElemsAndOprNode, pid, true);
			}
		}
	}
    
    /**
     * Builds the selector condition from "selectorObjects". This is an array of groups, where each
     * group is an array of selector objects.
     */
    private String constructExpressionTree(WebObjectsFactory woFactory, JsonObject selectorInfo) throws Exception{
		
		WebExpression exp = woFactory.getObjectSource().newExpression();

		int nodeIdCounter = 14;
		int selectionFunc = 22;

		JsonArray selectorGroups = selectorInfo.getAsJsonArray("selectorObjects");
		
		WebOperatorNode rootOperator;
		boolean keepOnly = getJSONOptBoolean(selectorInfo,"keepOnly");
		// keepOnly reuses the root node with function 19. Otherwise a function-19 node is placed
		// under a function-21 root, as in buildKeepOnlyExpression.
		if(keepOnly)
			rootOperator = RWConditionSelectorHelper.getRootOperatorNode(exp, 19);
		else
			rootOperator = exp.createOperatorNode(nodeIdCounter, 19, 
					RWConditionSelectorHelper.getRootOperatorNode(exp, 21));
		
		int groupSelectors = 0;
		
		if(selectorGroups != null){
			groupSelectors = selectorGroups.size();
		}

		// With several groups, the root's function is switched to 20, and each group is attached
		// beneath it through its own AND node. With one group or none, the root keeps function 19.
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
				
				// When there is exactly one group holding one selector, the root itself becomes
				// the in-list node, so no extra level is created. In all other cases each selector
				// gets a new child node.
				if (groupSelectors == 1 && selectorsInGroup == 1) {
					selectorNode = rootOperator;
				}else {
					selectorNode = exp.createOperatorNode(nodeIdCounter, selectionFunc , newNode);					
				}
				
				// These calls also run on the root in the single-selector case, which overwrites
				// the function 19 or 20 set above with selectionFunc.
				selectorNode.setFunction(selectionFunc);			       	
				selectorNode.setExpressionType(5);

				String eid = getJSONOptString(aSelector,"eid");
				String pid = getJSONOptString(aSelector, "tid");
				boolean isDe = getJSONOptBoolean(aSelector, "isDe", false);
				String name = getJSONOptString(aSelector,"n");
				String value = getJSONOptString(aSelector,"v");
				String form = getJSONOptString(aSelector,"fm");
				// Element ids are converted to short form before the in-list node is built. Unlike
				// addInListSubExpression, there is no special handling here for empty or null
				// elements.
				eid = WebElementHelper.toShortElementID(eid);
				RWConditionSelectorHelper.getInListOperatorNode(woFactory, exp, eid, value, pid, name, 12, selectorNode, isDe, form);
			}
		}

		return exp.getXML(true);
	}

}
