/*
 * Finds which graph element lies under a clicked point and returns its details as a block list.
 * processRequest reads the message ID, node key, slice ID and x and y, then asks the server
 * session's source for the element at that point, passing the user's DPI preference. The returned
 * XML is parsed by a SAX handler that builds one block per element into a list already stored
 * under els in the root block, which is then written as the task output. The handler relies on the
 * factory field that processRequest sets just before parsing.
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
	
	private TaskParameterMetadata nodeKeyParam;
	private TaskParameterMetadata sliceIDParam;
	private TaskParameterMetadata XParam;
	private TaskParameterMetadata YParam;
	private BlockFactory bFactory;
	
	/**
	 * Keeps per-parse state: a map from oi id to did, plus the block, element ID and display name
	 * of the e element being read, which its child elements update.
	 */
	private class GraphElementsHandler extends AbstractHandler
	{
		private BlockList elements;
        private Map<Integer, String> oiMap;
        private Block eBlock;
        private String elementID;
        private String displayName;
        
		GraphElementsHandler(BlockList list) {
			elements = list;
			oiMap = new HashMap<Integer, String>();
		}
		
		@Override
		protected void doStartElement(String namespaceURI, String localName,
				String qName, AttributesXt attrs) throws SAXException {
			// At depth 3, oi entries fill the lookup map and each e starts a new block with emt
			// defaulting to 1.
			if(depth == 3){
				if("oi".equals(localName)){
					// Stored so a later at element can look up its did by rfd; an at that comes
					// before its oi finds nothing.
					oiMap.put(Integer.valueOf(attrs.getIntValue("id")), attrs.getStrValue("did"));
				}else if("e".equals(localName)){
					elementID=attrs.getStrValue("ei", "");
					displayName = attrs.getStrValue("disp_n", "");
					eBlock = bFactory.newBlock();
					eBlock.setOrCreateProperty("emt", "Integer", Integer.valueOf(attrs.getIntValue("emt", 1)));
					eBlock.setOrCreateProperty("disp_n", "String", displayName);
				}
			}else if(depth == 4){
				String offset = "";
				if( "at".equals(localName)){
					offset = oiMap.get(Integer.valueOf(attrs.getIntValue("rfd")));
				}else if("mt".equals(localName)){
					offset = attrs.getStrValue("did");
				}
                if(StringUtils.isNotEmpty(offset)){
                	// With ei E1, disp_n Sales and an at that resolves to X, the ID becomes
                	// E1;X;Sales, and a following mt with did Y makes it E1;X;Sales;Y;Sales. The
                	// id property keeps only the latest offset.
                	elementID = elementID+';'+offset+';'+displayName;
                	eBlock.setOrCreateProperty("id", "String", offset);
                	eBlock.setOrCreateProperty("ei", "String", elementID);
                }
			}
		}

		@Override
		protected void doEndElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// The block joins the shared list only when its e element closes, after all of its
			// child elements have updated it.
			if(depth == 3 && "e".equals(localName)){
				elements.add(eBlock);
			}else if(depth == 4 && "fv".equals(localName)){
				// The text of an fv child becomes the element's value property.
				eBlock.setOrCreateProperty("v", "String", getText());
			}
		}
	}
	
	public GetElementFromGraphTask() {
		super("");
		this.addSessionStateParam(false, null);
		addMessageIDParam(true, null);
		nodeKeyParam = addParameterMetadata(PARAM_NAME_NODE_KEY, PARAM_DESC_NODE_KEY, true, "", "simplestring", null);
		sliceIDParam = addParameterMetadata(PARAM_NAME_SLICE_ID, PARAM_DESC_SLICE_ID, true, "", "simplestring", null);
		XParam = addParameterMetadata(PARAM_NAME_X, PARAM_DESC_X, true, Integer.valueOf(0), "int", null);
		YParam = addParameterMetadata(PARAM_NAME_Y, PARAM_DESC_Y, true, Integer.valueOf(0), "int", null);
	}
	@Override
	public void processRequest(TaskRequestContext context, TaskOutput output) throws TaskException {
		try {
			RequestKeys k = context.getRequestKeys();
			// The task cannot run without a server session, so a missing one is reported as a
			// malformed request.
			WebIServerSession wiSession = context.getWebIServerSession("sessionState", null);
			if(wiSession == null){
				throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
            }
			String msgID = msgIDParam.getValue(k);
			String key = nodeKeyParam.getValue(k);
			String sliceID = sliceIDParam.getValue(k);
			int x = XParam.getIntValue(k);
			int y = YParam.getIntValue(k);
			
			// Must be set before parsing, because the handler creates its element blocks through
			// this field.
			bFactory = BlockFactory.getInstance();
			Block returnBlock = bFactory.newBlock();
			BlockList elements = bFactory.newBlockList();
			returnBlock.setOrCreateProperty("els", "List", elements);
			
			String xml = wiSession.getFactory().getRWSource().getInstance(msgID)
					.getElementFromGraph(wiSession.getSessionID(), msgID, key, sliceID, x, y, getDPI(wiSession));
			// The handler adds blocks to elements, which is already attached to returnBlock, so
			// the root block is complete when parsing ends.
			SAXSupport.getInstance().parse(xml, new GraphElementsHandler(elements));
			context.setRootBlock(returnBlock, output.getPrimaryContent(true));
        } catch (TaskException e) {
            throw e;
        } catch (Exception e) {
        	throw new TaskInternalException(500, "GetElementFromGraph task failed because of error: " + e.getMessage());
        }
    }
	
	/**
	 * Returns the user's dpiConversion preference, or null when the preference manager is not
	 * configured, the lookup fails or the user has no preferences.
	 */
	private String getDPI(WebIServerSession wiSession){

        Preferences prefs = null;
        String dpi = null;
        // get the pref manager
        PreferencesMgr prefMgr = PreferencesMgr.getInstance();

        // If the pref manager is not configured, ignore it
        if (!prefMgr.isConfigured()){
            dpi = null;
        }else{
	        try {
	            prefs = prefMgr.getUserPreferences(wiSession);
	        } catch (PreferencesException e) {
	            // ignore prefs not configured, also ok if user has no prefs
	        }
        
	        if (prefs != null){
	        	dpi = prefs.getValue("dpiConversion");    
	        }
        }
        return dpi;
	}
}
