/*
 * Holds an ordered list of topology commands under an "ipac" root, with one element name per
 * command type: c create, de delete, a associate, di dissociate, m modify. The list can be filled
 * from a DOM node or document, or by SAX-parsing a message string. During SAX parsing, each start
 * tag becomes a command built from its attributes and is appended through addCommand.
 * CommandsParser replaces unknown temporary ids with generated GUIDs that stay the same within one
 * message, while parseUsingLocalId keeps every id exactly as given. The ts attribute of the root
 * carries the change set's timestamp.
 */
package com.ralrerix.web.ipa.utils;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * 
 * List of events in the topology change
 *
 * Command structure <ipac ts='GMT TimeLine'> <c i='id1' n='name1' />
 * <c i='id2' n='name2' type='type' /> <a pi='parentID' ci='childID1' />
 * <a pi='parentID' ci='childID2' /> ... </ipac>
 * 
 * 
 */
public class TopologyChangeSet extends
		AbstractIPAConfigurationElementList {
	public static final String NODE_COMMANDS = "ipac";
	public static final String ATT_TS = "ts";

	public TopologyChangeSet() {
		setNodeName(NODE_COMMANDS);
		// These element names must match the tags that CommandsParser.doStartElement handles
		// below.
		registerElementInList("c", CreateCommand.class);
		registerElementInList("de", DeleteCommand.class);
		registerElementInList("a", AssociateCommand.class);
		registerElementInList("di", DissociateCommand.class);
		registerElementInList("m", ModifyCommand.class);
	}

	/**
	 * @param domObj
	 *            DOM object containing the data of the change set
	 */
	public TopologyChangeSet(Node domObj) {
		this();
		this.initFromXML(domObj);
	}

	/**
	 * @param doc
	 *            DOM Document object related to the DOM Object
	 */
	public TopologyChangeSet(Document doc) {
		this();
		// A null document leaves an empty change set instead of failing.
		if (doc != null) {
			Node documentElementNode = doc.getDocumentElement();
			initFromXML(documentElementNode);
		}
	}

	/**
	 * A null or empty strXML writes nothing, and no file is created or truncated. Any failure,
	 * including the FileNotFoundException from opening the file, is wrapped in an
	 * MSTRCheckedException with code 0, and the writer is closed in every case.
	 */
	public void save(String strXML, String fileName) throws MSTRCheckedException {
		PrintWriter writer = null;
		try {
			if (StringUtils.isNotEmpty(strXML)) {
				writer = new PrintWriter(fileName);
				writer.print(strXML);
				writer.flush();
			}
		} 
		catch (IOException e){
			throw new MSTRCheckedException("Error saving the IPA admin configuration to the file: " + fileName, 0, e); 
		}
		catch (Exception e) {
			throw new MSTRCheckedException("Error saving the IPA admin configuration to the file: " + fileName, 0, e); 
		} finally {
			if (writer != null) {
				writer.close();
				writer = null;
			}
		}
	}
	
	/**
	 * Copies the filtered entries into a new ArrayList. Adding to or removing from the returned
	 * list does not change this change set.
	 */
	public List<AbstractConfigurationElement> getCmdList(String elementName) {
		
		List<AbstractConfigurationElement> cmdList = new ArrayList<AbstractConfigurationElement>();
		
		AbstractConfigurationElement.FilteredList filteredList = getList(elementName);
		for ( int i = 0; i < filteredList.size(); i++) {
			cmdList.add(filteredList.get(i));
		}
		
		return cmdList;
	}
	
	public void addCommand(AbstractConfigurationElement element) {
		put(element);
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// Attributes
	// ////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Get the timestamp of the change set
	 * 
	 * @return The value
	 */
	public String getTimeStamp() {
		return getStrAttribute(ATT_TS);
	}

	/**
	 * Set the timestamp of the change set
	 * 
	 * @param timeStamp
	 *            The value
	 */
	public void setTimeStamp(String timeStamp) {
		setStrAttribute(ATT_TS, timeStamp);
	}
	
	public int getSize() {
		return size();
	}

	@Override
	protected String getKeyAttribute() {
		return null;
	}

	/**
	 * Fills this instance rather than a new one and returns it, so commands are appended after any
	 * that are already present.
	 */
	public TopologyChangeSet parse(String message) throws SAXException {
		return new CommandsParser(message, this).getTopologyChangeSet();
	}

	private class CommandsParser extends AbstractHandler {

		private TopologyChangeSet mTopologyChangeSet = null;
		
		/**
		 * Maps each temporary id to its generated GUID for the life of one parser, which is one
		 * parse call. A later message gets fresh GUIDs for the same temporary ids.
		 */
		private Map<String, String> mMapTempIdToGlobalId = null;

		/**
		 * Parsing runs inside the constructor, so both fields must be assigned before
		 * SAXSupport.parse is called. When the constructor returns, the change set is already
		 * filled.
		 */
		CommandsParser(String strParse, TopologyChangeSet topMess) throws SAXException {
			super();
			mMapTempIdToGlobalId = new HashMap<String, String>();
			this.mTopologyChangeSet = topMess; 
			SAXSupport.getInstance().parse(strParse, this);
		}

		public TopologyChangeSet getTopologyChangeSet() {
			return this.mTopologyChangeSet;
		}

		/**
		 * Commands are built entirely from start-tag attributes, so end tags need no handling.
		 */
		protected void doEndElement(String uri, String localName, String qName) throws SAXException {
			
		}

		protected void doStartElement(String uri, String localName, String qName, AttributesXt attrs) throws SAXException {
	
			// The timestamp is taken only from the ipac element at depth 1; any other element
			// named ipac is ignored.
			if (this.depth == 1 && NODE_COMMANDS.equals(localName)) {
				this.mTopologyChangeSet.setTimeStamp(attrs.getValue(ATT_TS));
			}
			else if ("c".equals(localName)) {
				
				// An absent position attribute becomes 0, so for example <c i='t1' n='x'/> gets
				// position 0.
				this.mTopologyChangeSet.addCommand(
						new CreateCommand().build(
								getGUID(attrs.getValue("i")),
								attrs.getValue("n"),
								attrs.getValue("name"),
								attrs.getValue("ts"),
								attrs.getValue("type"),
								attrs.getValue("port"),
								attrs.getValue("application"),
								attrs.getValue("enable"),
								attrs.getValue("http"),
								attrs.getValue("asp"),
								attrs.getValue("address"),
								attrs.getValue("groups"),
								attrs.getValue("username"),
								attrs.getValue("password"),
								attrs.getValue("authMode"),
								attrs.getValue("position") == null 
												? 0 
												: Integer.parseInt(attrs.getValue("position")), 
								attrs.getValue("isConnected"),
								attrs.getValue("pi"))
								);
			}
			else if ("de".equals(localName)) {
				this.mTopologyChangeSet.addCommand(new DeleteCommand().build(
								getGUID(attrs.getValue("i"))));
			}
	
			else if ("a".equals(localName)) {
				
				// Both ends go through getGUID, so a child created earlier in the same message
				// under a temporary id resolves to that same generated GUID. The "po" value is
				// passed on unparsed.
				this.mTopologyChangeSet.addCommand(
						new AssociateCommand().build( 
								getGUID(attrs.getValue("pi")), 
								getGUID(attrs.getValue("ci")),
										attrs.getValue("po")));
			} 
			else if ("di".equals(localName)) {
				
				this.mTopologyChangeSet.addCommand(
						new DissociateCommand().build( 
								getGUID(attrs.getValue("pi")), 
								getGUID(attrs.getValue("ci"))));
			} 
	
			else if ("m".equals(localName)) {
				// The isConnected attribute is passed to ModifyCommand.build as its serverStatus
				// argument, and an absent position becomes 0.
				this.mTopologyChangeSet.addCommand(
						new ModifyCommand().build( 
								getGUID(attrs.getValue("i")),
								attrs.getValue("ts"),
								attrs.getValue("name"),
								attrs.getValue("port"),
								attrs.getValue("application"),
								attrs.getValue("enable"),
								attrs.getValue("http"),
								attrs.getValue("asp"),
								attrs.getValue("username"),
								attrs.getValue("password"),
								attrs.getValue("authMode"),
								attrs.getValue("position") == null 
												? 0 
												: Integer.parseInt(attrs.getValue("position")), 
								attrs.getValue("isConnected")
								));						
			}

		}
		

		/**
		 * If the nodeId is a temporary one, we need to generate a GUID to be used in IPA.
		 * The same GUID should be used when the node is referred in sub command
		 * @param tempId
		 * @return
		 */
		public String getGUID(String tempId){ 
			// special Case to find the Local Server Id RN
			
			String guid = tempId;
			
			// The id "RN" is matched case-insensitively and returned unchanged, without any
			// environment lookup or mapping.
			if (tempId.equalsIgnoreCase("RN")) {
				return guid;
			}
			
				// Ids that the environment already knows keep their value.
				if (IPAEnvironmentWrapper.getInstance().isExisting(tempId)) {
					return guid;
				} else {
					// An unknown id gets a GUID on first sight, and later references reuse it. For
					// example, <c i='t1'/> then <a pi='RN' ci='t1'/> gives the create and the
					// associate the same generated GUID G.
					guid = mMapTempIdToGlobalId.get(tempId);
					if (guid == null) {
						guid = GUID_Generator.getGUID();
						mMapTempIdToGlobalId.put(tempId, guid);
					}
					return guid;
				}
						
		}
		
	}
	

	/**
	 * The super constructor parses immediately and calls this override through dynamic dispatch.
	 * That works only because the override reads no fields of this subclass.
	 */
	private class CommandsParserUsingLocalId extends CommandsParser {
		
	
		CommandsParserUsingLocalId(String strParse, TopologyChangeSet cmdList) throws SAXException {
			super(strParse, cmdList);
		}
		
		/**
		 * in case it is in local mode, we don't have to change the nodeID's for IPA
		 * servers.
		 */
		@Override
		public String getGUID(String temId){ 
			// Returns every id as given, so "RN", known and temporary ids are all kept, and the id
			// map stays empty.
			String guid = temId;
			return guid;
		}
		
	}
	
	/**
	 * Same as parse, except that ids in the message are used as they stand instead of being mapped
	 * to generated GUIDs.
	 */
	public TopologyChangeSet parseUsingLocalId(String message) throws SAXException {
		return new  CommandsParserUsingLocalId(message, this).getTopologyChangeSet();
	}

}
