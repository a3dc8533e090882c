package com.ralrerix.web.objects;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SerializerParameters;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.webapi.EnumDSSXMLRWManipulationMethod;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is to process JSON format of all RWD manipulations in designer including report manipulation
 * and formatting changes
 */
public class RWManipulationBuilder extends AbstractManipulationBuilder implements EnumDSSXMLRWManipulationMethod
{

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
			delta.addValueTag("rw_data_set_id", getJSONOptString(manipulation, "dsid"));
			delta.addValueTag("rw_data_set_type", getJSONOptInt(manipulation, "dst"));
			delta.addValueTag("rw_prm", getJSONOptInt(manipulation, "prm"));
		}
		delta.endDelta();
	}
	
	
	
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
	
	private void startDelta(RWDelta delta, JsonObject manipulation, int nodeKeyType, int deltaType, String nodeKeyName, String controlKeyName)throws Exception
	{
		String jId = getJSONOptString(manipulation, nodeKeyName);
		String controlJId = getJSONOptString(manipulation, controlKeyName);
		startDelta(delta, nodeKeyType, deltaType, jId,controlJId );
		
	}
	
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
		DocumentBuilderFactory factory = XMLUtils.newDocumentBuilderFactory();

		DocumentBuilder documentBuilder = null;
		try
		{
			documentBuilder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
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


}
