/*
 * Answers a request for the graph element at a clicked point. It reads the message ID, node key,
 * slice ID, click coordinates and optional graph size, then asks the report source for that
 * message for an XML answer. A SAX handler turns the answer into element blocks that it adds to a
 * list stored under "els" on the root block, which becomes the primary content. A missing I-Server
 * session stops the request as malformed. The DPI taken from user preferences is passed along and
 * may be null.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

public class GetElementFromGraphTask extends AbstractAppTask {
	private static final String PARAM_NAME_NODE_KEY = "nodeKey";
	private static final String PARAM_DESC_NODE_KEY = "Node key for the graph";
	
	private static final String PARAM_NAME_SLICE_ID = "sliceID";
	private static final String PARAM_DESC_SLICE_ID = "Slice ID for the graph";
	
	private static final String PARAM_NAME_X = "x";
	private static final String PARAM_DESC_X = "X of position user clicks on the graph";
	
	private static final String PARAM_NAME_Y = "y";
	private static final String PARAM_DESC_Y = "y of position user clicks on the graph";
	
	private static final String PARAM_NAME_HEIGHT = "h";
	private static final String PARAM_DESC_HEIGHT = "Graph height";
	
	private static final String PARAM_NAME_WIDTH = "w";
	private static final String PARAM_DESC_WIDTH = "Graph width";
	
	/**
	 * Node key, slice ID, x and y are declared required; height and width are optional with a
	 * default of 0.
	 */
	private TaskParameterMetadata nodeKeyParam;
	private TaskParameterMetadata sliceIDParam;
	private TaskParameterMetadata XParam;
	private TaskParameterMetadata YParam;
	private TaskParameterMetadata heightParam;
	private TaskParameterMetadata widthParam;
	
	/**
	 * Assigned on each request before parsing, and read by the inner handler to create one block
	 * per element.
	 */
	private BlockFactory bFactory;
	
	public GetElementFromGraphTask() {
		super("");
		this.addSessionStateParam(false, null);
		this.addMessageIDParam(true, null);
		
		this.nodeKeyParam = this.addParameterMetadata(PARAM_NAME_NODE_KEY, PARAM_DESC_NODE_KEY, true,
				"", "simplestring", null);
		this.sliceIDParam = this.addParameterMetadata(PARAM_NAME_SLICE_ID, PARAM_DESC_SLICE_ID, true,
				"", "simplestring", null);
		this.XParam = this.addParameterMetadata(PARAM_NAME_X, PARAM_DESC_X, true,
				Integer.valueOf(0), "int", null);
		this.YParam = this.addParameterMetadata(PARAM_NAME_Y, PARAM_DESC_Y, true,
				Integer.valueOf(0), "int", null);
		this.heightParam = this.addParameterMetadata(PARAM_NAME_HEIGHT, PARAM_DESC_HEIGHT, false,
				Integer.valueOf(0), "int", null);
		this.widthParam = this.addParameterMetadata(PARAM_NAME_WIDTH, PARAM_DESC_WIDTH, false,
				Integer.valueOf(0), "int", null);
	}

	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output)
			throws TaskException {
		try {
			RequestKeys requestKeys = context.getRequestKeys();
			WebIServerSession webIServerSession = context.getWebIServerSession("sessionState",
		            null);
		    if (webIServerSession == null) {
		        throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
		    }
			String msgID = this.msgIDParam.getValue(requestKeys);
			String nodeKey = this.nodeKeyParam.getValue(requestKeys);
			String sliceID = this.sliceIDParam.getValue(requestKeys);
			int x = this.XParam.getIntValue(requestKeys);
			int y = this.YParam.getIntValue(requestKeys);
			int h = this.heightParam.getIntValue(requestKeys);
			int w = this.widthParam.getIntValue(requestKeys);
			
			bFactory = BlockFactory.getInstance();
			Block rootBlock = bFactory.newBlock();
			BlockList elements = bFactory.newBlockList();
			// The list is attached to the root block while still empty, so blocks the handler adds
			// later show up under "els" without further copying.
			rootBlock.setOrCreateProperty("els", "List", elements);

			// Width is passed before height here, the reverse of the order in which they are read.
			String res = webIServerSession.getFactory().getRWSource().getInstance(msgID)
					.getElementFromGraph(webIServerSession.getSessionID(), msgID, nodeKey,
					sliceID, x, y, w, h, getDPI(webIServerSession));
			
			SAXSupport saxSupport = SAXSupport.getInstance();			
			saxSupport.parse(res, new GraphElementsHandler(elements));
			context.setRootBlock(rootBlock, output.getPrimaryContent(true));			
		}
		catch (TaskException e) {
            throw e;
		}
		catch (Exception e) {
            throw new TaskInternalException(500,
                    "GetElementFromGraph task failed because of error: " + e.getMessage());
        }
	}

	/**
	 * Returns null when preferences are not configured, when loading the user preferences throws
	 * (the error is ignored), or when no "dpiConversion" value is set.
	 */
	private String getDPI(WebIServerSession session) {
		Preferences userPref = null;
		String dpi = null;
		PreferencesMgr preferenceMgr = PreferencesMgr.getInstance();
		if (preferenceMgr.isConfigured()) {
			try {
				userPref = preferenceMgr.getUserPreferences(session);
			} catch (PreferencesException e) {}
		}
		if (userPref != null) {
			dpi = userPref.getValue("dpiConversion");
		}
		return dpi; 
	}
	/**
	 * Collects "oi" entries into a map from numeric id to "did". Each "e" entry then becomes a
	 * block whose id comes from a child "at" (through that map) or a child "mt", and whose value
	 * comes from a child "fv".
	 */
	private class GraphElementsHandler extends AbstractHandler {

		GraphElementsHandler(BlockList elements) {
			this.elements = elements;
			oiMap = new HashMap<Integer, String>();
		}

		@Override
		protected void doStartElement(final String uri, final String localName, 
				final String qName, final AttributesXt attributes) throws SAXException {
				
			// Depth 3 is the level of the "oi" and "e" entries, and depth 4 is their children.
			if (depth == 3) {
				if ("oi".equals(localName)) {
					oiMap.put(attributes.getIntValue("id"), attributes.getStrValue("did"));
				} else if ("e".equals(localName)) {
					elementID = attributes.getStrValue("ei", "");
					displayName = attributes.getStrValue("disp_n", "");
					eBlock = bFactory.newBlock();
					eBlock.setOrCreateProperty("emt", "Integer", 
							attributes.getIntValue("emt", 1));
					eBlock.setOrCreateProperty("disp_n", "String", 
							displayName);
				} 
			} else if (depth == 4) {
				String id = "";
				if ("at".equals(localName)) {
					// An "rfd" with no matching earlier "oi" entry yields null here, so an "oi"
					// must come before any "at" that refers to it.
					id = oiMap.get(attributes.getIntValue("rfd"));
				} else if ("mt".equals(localName)) {
					id = attributes.getStrValue("did");
				}
				if (StringUtils.isNotEmpty(id)) {
					// For example, ei "E1", id "D7" and disp_n "Sales" give "E1;D7;Sales". A
					// second matching child appends again, giving "E1;D7;Sales;D8;Sales".
					elementID = elementID + ';' + id + ';' + displayName;
					eBlock.setOrCreateProperty("id", "String", 
							id);
					eBlock.setOrCreateProperty("ei", "String", 
							elementID);
				}
			}
		}

		@Override
		protected void doEndElement(final String uri, final String localName, final String qName)
				throws SAXException {
			// The block is added only at the closing tag, after all of its children have set their
			// properties.
			if (depth == 3 && "e".equals(localName)) {
				elements.add(eBlock);
			} else if (depth == 4 && "fv".equals(localName)) {
				eBlock.setOrCreateProperty("v", "String", this.getText());
			}
		}
		
		/**
		 * Kept for the whole parse, so "at" entries in any later element can resolve ids from it.
		 */
		private Map<Integer, String> oiMap;
		
		private BlockList elements;
		private Block eBlock;
		
		private String elementID;
		private String displayName;
	}

}
