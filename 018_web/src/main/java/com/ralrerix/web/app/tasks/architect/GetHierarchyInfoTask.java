/*
 * Loads one hierarchy's definition for a schema and returns it as a Block tree holding relations,
 * attribute names and node layout. processRequest gets the session id and uses the requested
 * dimension id, or, when it is empty, one found by a search. FindHierarchy sends two XML commands
 * and joins the atts section of the first reply with the full second reply under one AllInfo root.
 * DecodeHierarchy parses that text with DecodeHierarchyParser, which writes into three lists that
 * it shares with the root block. The parser keeps nesting flags, and it resolves relation members
 * through nodes it has already read, so the nds section must come before e_c in the stream.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each request builds fresh builders and a fresh parser, so no request data is kept in instance
 * fields. The two parameter descriptors are set up once in the constructor.
 */
public class GetHierarchyInfoTask extends AbstractAppTask {
	private static final String PARAM_SCHEMAID 			= "schemaid";
	private static final String PARAM_DIMENSIONID		= "dimensionid";

	private TaskParameterMetadata schemaIDTaskParam; 				//the schema to work on
	private TaskParameterMetadata dimensionIDTaskParam; 			//the hierarchy to load

	public GetHierarchyInfoTask()
	{
		super("This task gets the hierarchy info from the metadata");
		
		addSessionStateParam(true, null);
		
		// schemaid is always needed; dimensionid may be empty, and processRequest then falls back
		// to the system hierarchy.
		schemaIDTaskParam = addParameterMetadata(PARAM_SCHEMAID, 
				"The schema id to be worked on", true, "", "guid", null);
		
		dimensionIDTaskParam = addParameterMetadata(PARAM_DIMENSIONID, 
				"hierarchy id to load", false, "", "guid", null);
	}
	
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		RequestKeys reqKeys = context.getRequestKeys();
		checkForRequiredParameters(reqKeys);
		// The session id resolved here is passed on to every command and search that this task
		// sends.
		WebIServerSession s = context.getWebIServerSession("sessionState", null);
		String sessionID = null;
		try {
			sessionID = s.getSessionID(false);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		
		String schemaID = schemaIDTaskParam.getValue(reqKeys);
		String dimensionID = dimensionIDTaskParam.getValue(reqKeys);
		boolean addAttrs = true; //because all attributes are added from decode hierarchy, we need to make sure they are only added if requested 
		
		try{
			//no hierarchy requested, so we find the system hierarchy and use that value
			if(dimensionID.equals("")){
				dimensionID = FindSystemHierarchyID(sessionID, schemaID);
				addAttrs = false;
			}
			
			// FindHierarchy and DecodeHierarchy both throw TaskException, and the catch below
			// wraps it again in another TaskException.
			String hXML = FindHierarchy(sessionID, schemaID, dimensionID);
			Block rootBlock = DecodeHierarchy(hXML, addAttrs);
			context.setRootBlock(rootBlock, output.getPrimaryContent(true));
		}
		catch(Exception e){
			throw new TaskException(e);
		}
	}

	//returns the ID to be used in the FindHierarchy function
	/*
	 * search with sct:
	 * 		acg=5
	 * 		dmn=2
	 * 		mo=-1
	 * 		dirty=1
	 * 		bbn=1
	 * 		bct=-1
	 * 
	 * add flags to filter for system hierarchy
	 * 	dss=3584
	 */
	
	private String FindSystemHierarchyID(String sessionID, String schemaID) throws TaskException {
		// Every attribute added after addChild("sct") goes on the sct element. The dss child holds
		// the filter value as raw text.
		XMLBuilder x = ParserUtils.basicSearchBbuilder(sessionID, schemaID);
		x.addChild("sct");
		x.addAttribute("acg", 5);
		x.addAttribute("dmn", 2);
		x.addAttribute("mo", -1);
		x.addAttribute("dirty", 1);
		x.addAttribute("bbn", 1);
		x.addAttribute("bct", -1);
		x.addChild("dss");
			x.addRawText(Integer.toString(0xE00));
		x.closeElement();
		x.closeAll();
		String sXML = ParserUtils.ExecuteSearch(sessionID, x, 0x300, 1);
		
		//read the first did value straight from the string instead of parsing it
		int start = sXML.indexOf("did")+5;
		return sXML.substring(start,start+32);
	}
	
	/*
	 * create gpd with 
	 * 		siid=schemaid
	 * 	add child udm
	 * 	add variable did= dimensionid
	 * 
	 * 	create go with 
	 * 		oid=dimensionid
	 * 		ot=14
	 * 		xfg=1
	 */
	private String FindHierarchy(String sessionID, String schemaID, String dimensionID) throws TaskException {
		// This is used when the first reply has no atts element, so the combined document still
		// has an atts section for the parser.
		String atts = "<atts></atts>";

		XMLBuilder x = ParserUtils.basicXMLBbuilder();
		x.addChild("gpd");
		XMLUtils.appendResolvedSessionId(sessionID, x);
		x.addAttribute("siid", schemaID);
			x.addChild("udm");
			x.addAttribute("did", dimensionID);
		x.closeAll();
		
		String procedure = x.toString();
		String hXML = ParserUtils.ExecuteXMLCommand(sessionID, procedure);
		
		//keep only the atts section of the result
		if(hXML.indexOf("<atts>") != -1){
			int s = hXML.indexOf("<atts>");
			// The +7 is the length of "</atts>", so the closing tag is kept. For example, with
			// <atts> at 20 and </atts> at 100, the substring runs from 20 to 107.
			int e = hXML.indexOf("</atts>") + 7;
			atts = hXML.substring(s, e);
		}
		
		//create our go command for the hierarchy
		x = ParserUtils.basicXMLBbuilder();
		x.addChild("go");
			XMLUtils.appendResolvedSessionId(sessionID, x);
			x.addAttribute("siid", schemaID);
			x.addAttribute("oid", dimensionID);
			x.addAttribute("ot", 14);
			x.addAttribute("xfg", 0x1);
		x.closeAll();
		
		String rXML = ParserUtils.ExecuteXMLCommand(sessionID, x.toString());
		// The two replies are wrapped in one root so they parse as a single document. The parser
		// also emits its final lists when this AllInfo element closes.
		return("<AllInfo>" + atts + rXML + "</AllInfo>");
	}
	
	private Block DecodeHierarchy(String str, boolean addAttrs) throws TaskException {
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("UTF-8"));
			Block root = BlockFactory.getInstance().newBlock();
				// The parser holds these same BlockList objects and fills them while parsing, so
				// root needs no update after the parse.
				BlockList relList = BlockFactory.getInstance().newBlockList();
				root.setOrCreateProperty("relations", "List", relList);
				BlockList attrList = BlockFactory.getInstance().newBlockList();
				root.setOrCreateProperty("attributes", "List", attrList);
				BlockList attrProps = BlockFactory.getInstance().newBlockList();
				root.setOrCreateProperty("attributeProperties", "List", attrProps);
		
			SAXSupport sax = SAXSupport.getInstance(SAXSupport.newSAXParserFactory());
			sax.parse(bais, new DecodeHierarchyParser(relList,attrList, attrProps, addAttrs));
			
			return root;
		}
		catch(Exception e){
			throw new TaskException(e);
		}
	}
	
	
	/**
	 * Builds its output from element attributes alone and ignores text content. Node data
	 * collected while inside nds, keyed by the node index ix, is later used to resolve relation
	 * members.
	 */
	private class DecodeHierarchyParser extends DefaultHandler {
		Attr attr;
		/**
		 * Keyed by node index. It is filled when each node-level e closes and read when relation
		 * members are looked up by their v value.
		 */
		HashList<String, Attr> attrList = new HashList<String, Attr>();
		/**
		 * Keyed by atid. It is filled from the atts section, which comes first in the document.
		 */
		HashList<String, AttributeNameInfo> attrNames = new HashList<String, AttributeNameInfo>();
		
		BlockList relationsList;
		BlockList attributesList;
		BlockList attributeProperties;
		
		boolean inNodes = false;
		boolean inRelations = false;
		boolean inRelation = false;
		boolean inRelationElement = false;
		boolean inValue = false;
		boolean inAttributesSection = false;
		boolean inFilters = false;
		boolean impliedRelationship = false;
		
		List<Relation> relList = new ArrayList<Relation>();
		Relation rel;
		boolean addAttrs = false;
		
		final String TAG_IMPLIEDRELATIONSHIP = "imd";
		
		public DecodeHierarchyParser(BlockList relationsList, BlockList attributesList, BlockList attributeProperties, boolean addAttrs){
			this.relationsList = relationsList;
			this.attributesList = attributesList;
			this.attributeProperties = attributeProperties;
			this.addAttrs = addAttrs;
		}
		
		public void startElement(String uri, String name, String qName,
				Attributes attrs) throws SAXException {
			if(qName.equalsIgnoreCase("atts")){
				inAttributesSection = true;
				return;
			}
			
			// There is no return here, so the element keeps going through the later checks. For an
			// at that is not inside nds, the at branch further down does nothing.
			if(qName.equalsIgnoreCase("at") && inAttributesSection){
				String id = attrs.getValue("atid");
				attrNames.put(id, new AttributeNameInfo(id,attrs.getValue("n")));
			}
			
			if(qName.equalsIgnoreCase("nds")){
				inNodes = true;
				return;
			}
			
			if(qName.equalsIgnoreCase("e")){
				if(inNodes){
					// An e nested inside a v belongs to the current node, so no new Attr is
					// started there.
					if(!inValue)
						attr = new Attr(); //Hierarchy, offset & Value capture to an attr
					if(inFilters)
						attr.filters.add(attrs.getValue("did"));
				}
				
				// Only e elements outside abs can start a relation. An imd of "-1" marks an
				// implied relationship, which is skipped. Any other imd value starts a new
				// Relation.
				if(inRelations && !inRelationElement){
					String imd = attrs.getValue(TAG_IMPLIEDRELATIONSHIP);
					if(imd != null){
						impliedRelationship = imd.equals("-1");
						
						if(!impliedRelationship){
							inRelation = true;
							rel = new Relation();
						}
					}
				}
				
				if(inRelationElement){
					// Each member e inside abs carries a node index in v. That index is turned
					// into the node's attribute did, so the node must already be in attrList.
					rel.addAttribute(attrList.get(attrs.getValue("v")).did);
				}
				return;
			}
			
			if(qName.equalsIgnoreCase("at")){
				if(inNodes)
					attr.did = attrs.getValue("did");

				return;
			}
			
			//its either a node or relationship offset
			if(qName.equalsIgnoreCase("v")){
				inValue = true;
				if(inNodes){
					attr.index = attrs.getValue("ix");
					// t, l, lt and ll must be present and numeric on a node's v, or parseInt
					// throws.
					attr.top = Integer.parseInt(attrs.getValue("t"));
					attr.left = Integer.parseInt(attrs.getValue("l"));
					attr.lockType = Integer.parseInt(attrs.getValue("lt"));
					attr.lockLimit = Integer.parseInt(attrs.getValue("ll"));
				}
				return;
			}
			
			if(qName.equalsIgnoreCase("fls")){
				inFilters = true;
				return;
			}
			
			if(qName.equalsIgnoreCase("e_c")){
				inRelations = true;
				return;
			}
			
			if(qName.equalsIgnoreCase("abs")){
				if(inRelation)
					inRelationElement = true;
				
				return;
			}
			
			if(qName.equalsIgnoreCase("rsp")){
				if(inRelation)
					rel.erType = attrs.getValue("ert");

				return;
			}
			
			if(qName.equalsIgnoreCase("gud")){
				if(inRelation)
					rel.guide = attrs.getValue("did");

				return;
			}
		}
		
		public void endElement(String uri, String name, String qName) throws SAXException {
			if(qName.equalsIgnoreCase("atts")){
				inAttributesSection = false;
				return;
			}
			
			if(qName.equalsIgnoreCase("nds")){
				inNodes = false;
				return;
			}
			
			if(qName.equalsIgnoreCase("e")){
				// This closes the nested e that belongs to a v. The node and the relation stay
				// open until their own e closes.
				if(inValue)
					return;
				
				if(inNodes)
					attrList.put(attr.index, attr);
				
				if(inRelations && !inRelationElement){
					
					if(!impliedRelationship){
						inRelation = false;
						// If an e has no imd, impliedRelationship stays false, so the current rel
						// is added again.
						relList.add(rel);
					}
					else
						impliedRelationship = false;
				}
				return;
			}
			
			if(qName.equalsIgnoreCase("fls")){
				inFilters = false;
				return;
			}
			
			if(qName.equalsIgnoreCase("e_c")){
				inRelations = false;
				// getName, called inside addtoBlockList, marks each attribute used, and the oi
				// handler below relies on those marks.
				for(Relation r: relList)
					r.addtoBlockList(this.relationsList, attrNames);
				
				return;
			}
			
			if(qName.equalsIgnoreCase("oi")){
				// The keys are atid strings. Any attribute that no relation referred to becomes a
				// parent-only entry.
				List<String> relations = (List<String>) (List) attrNames.keys();
				for(String s:relations){
					if(attrNames.get(s).inUse == false){
						SimpleRelation sr = new SimpleRelation(); //we found something where no relationship occurred, track as simple relation
						sr.ID = s;
						sr.addtoBlockList(this.relationsList, attrNames);
					}
				}
				return;
			}
			
			if(qName.equalsIgnoreCase("abs")){
				if(inRelation)
					inRelationElement = false;
				return;
			}
			
			if(qName.equalsIgnoreCase("v")){
				inValue = false;
				return;
			}
			
			if(qName.equalsIgnoreCase("AllInfo")){ //last, we add attributes and hierarchy definition
				// Attribute names are emitted only when a dimension id was supplied. Node
				// properties are always emitted.
				if(addAttrs)
					for(String key : (List<String>) (List) attrNames.keys())
						attrNames.get(key).addtoBlockList(this.attributesList);
				
				for(String key : (List<String>) (List) attrList.keys())
					attrList.get(key).addtoBlockList(this.attributeProperties);
					
				
				return; //we are done
			}
		}
		public void characters(char[] ch, int start, int length)
				throws SAXException {}
		
		private class Attr{
			String did;
			String index;
			
			/**
			 * -1 stands for a value that was not set until a v element supplies the real one.
			 */
			int top = -1;
			int left = -1;
			int lockType = -1;
			int lockLimit = -1;
			
			List<String> filters = new ArrayList<String>();
			
			public Attr(){}
			
			public void addtoBlockList(BlockList list){
				Block b = BlockFactory.getInstance().newBlock();
				b.setOrCreateProperty("did", "String", did);
				// Offsets become pixel strings. For example, a top of 40 gives "40px".
				b.setOrCreateProperty("t", "String", top + "px");
				b.setOrCreateProperty("l", "String", left + "px");
				b.setOrCreateProperty("ll", "Integer", lockLimit);
				b.setOrCreateProperty("lt", "Integer", lockType);
				
				BlockList filterBlock = BlockFactory.getInstance().newBlockList();
				
				for(String s: filters){
					Block fB = BlockFactory.getInstance().newBlock();
					fB.setOrCreateProperty("did", "String", s);
					filterBlock.add(fB);
				}
					
				b.setOrCreateProperty("filters", "List", filterBlock);
				list.add(b);
			}
		}
		
		private class AttributeNameInfo{
			String did;
			String name;
			boolean inUse = false;
			
			public AttributeNameInfo(String did, String name){
				this.did = did;
				this.name = name;
			}
			
			public String getName(){
				inUse=true; //This is used in relations / attribute name cross-reference; when we use it object has been defined
				return this.name;
			}
			
			/**
			 * It does not call getName, so listing an attribute here leaves inUse unchanged.
			 */
			public void addtoBlockList(BlockList list){
				Block b = BlockFactory.getInstance().newBlock();
				b.setOrCreateProperty("n", "String", name);
				b.setOrCreateProperty("atid", "String", did);
				list.add(b);
			}
		}
		
		private class Relation{
			String parentID = "";
			String childID = "";
			String erType = "0";
			String guide="";
			List<String> elements = new ArrayList<String>();
			
			public Relation() {}
			
			/**
			 * The first id becomes parentID and each later id replaces childID. elements keeps all
			 * ids in order.
			 */
			public void addAttribute(String id){
				if(parentID.equals(""))
					parentID = id;
				else
					childID = id;
				
				elements.add(id);
			}
			
			/**
			 * Emits one block per child, each paired with elements[0]. For example, [A,B,C] gives
			 * (A,B,1) and (A,C,2), each with joinChildren 3, a count that includes the parent.
			 */
			public void addtoBlockList(BlockList list, HashList<String, AttributeNameInfo> attrNames){
				int i=0;
				for(String s:elements){
					if(i > 0){
						parentID = elements.get(0);
						childID = s;
						
						Block b = BlockFactory.getInstance().newBlock();
						b.setOrCreateProperty("parentAttributeId", "String", parentID);
						b.setOrCreateProperty("parentAttributeName", "String", attrNames.get(parentID).getName());
						b.setOrCreateProperty("childAttributeId", "String", childID);
						b.setOrCreateProperty("childAttributeName", "String", attrNames.get(childID).getName());
						// erType defaults to "0" when no rsp element set ert.
						b.setOrCreateProperty("relationType", "Integer", Integer.parseInt(erType));
						b.setOrCreateProperty("relationTableId", "String", guide);
						b.setOrCreateProperty("joinChildren", "Integer", elements.size());
						b.setOrCreateProperty("childrenIndex", "Integer", i); //index 0 is the parent, higher indexes are children joined to it
						
						list.add(b);
					}
					i++;
				}
			}
		}
		
		private class SimpleRelation{
			String ID = "";
			
			public SimpleRelation(){}
			
			/**
			 * Uses the same keys as a Relation block, but with an empty child, relationType 0, and
			 * no joinChildren or childrenIndex.
			 */
			public void addtoBlockList(BlockList list, HashList<String, AttributeNameInfo> attrNames){
				Block b = BlockFactory.getInstance().newBlock();
				b.setOrCreateProperty("parentAttributeId", "String", ID);
				b.setOrCreateProperty("parentAttributeName", "String", attrNames.get(ID).getName());
				b.setOrCreateProperty("childAttributeId", "String", "");
				b.setOrCreateProperty("childAttributeName", "String", "");
				b.setOrCreateProperty("relationType", "Integer", 0);
				b.setOrCreateProperty("relationTableId", "String", "");
				
				list.add(b);
			}
		}
	}
}
