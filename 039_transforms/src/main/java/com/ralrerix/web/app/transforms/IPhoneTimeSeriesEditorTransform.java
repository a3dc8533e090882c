package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.utils.xml.XMLSupportRuntimeException;
import com.ralrerix.web.app.utils.IPhoneUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.blocks.BlockListElement;
import com.ralrerix.web.blocks.BlockProperty;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWLayoutSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Editor transform for the time series visualization: builds the preview item list from the "rl"
 * XML in the visualization properties and the data set and attribute lists for the template block.
 */
public class IPhoneTimeSeriesEditorTransform extends VisualizationPropertiesTransform{
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneTimeSeriesEditorTransform";	
	public static final String VIS_PROP_NAME = "rl";

	// Names of the XML nodes
	private static final String ROOT_NODE = VIS_PROP_NAME;
	private static final String TEMPLATE_NODE = "nk";
	private static final String NAME_NODE = "lbl";	
	private static final String LEVEL_NODE = "lvl";
	private static final String RANGE_NODE = "rng";	
	private static final String RANGE_ATT_NODE = "ut";
	private static final String RANGE_SIZE_NODE = "v";
	
	
	private String _errorMessage;	
	
	/**
	 * Seventeen colors, but the picker matrix reads only the first sixteen (row * 4 + col tops out
	 * at 15), so the last entry is never shown.
	 */
	private static final ArrayList<String> seriesColorList = new ArrayList<String>(
			Arrays.asList(
					"16b0ff", "ff3729", "04ba22", "ff960e", "ae79de", "cccd25", 
					"19cee0", "a9a9a9", "b3cdef",	
					// more colors
					"ffa796", // light salmon
					"98df8a", // pale green
					"ffbf80", // light peach orange
					"dac3ec", // light lavender purple
					"e0e090", // sunflower yellow
					"a1dfea",  // light sky blue
					"d6d6d6" // light grey
					));

	public IPhoneTimeSeriesEditorTransform() {
	}
	
	//This method will be used to initialize the "preview" tree
	public void populateNodes(BlockList blockList) {
    	// Preview items come first; the extra "ItemInfo" entry is appended after them, so it
    	// always sits last in the list.
    	addTimeSeriesVisPropsToBlock(blockList, getVisPropValue(IPhoneTimeSeriesEditorTransform.VIS_PROP_NAME));
    	
    	// Adding more info about the visualization
    	try {
    		Block graphItems = BlockFactory.getInstance().newBlock("ItemInfo");
    		// A dssid of "-1" keeps this entry apart from the preview items, whose dssid is their
    		// child index starting at 0.
    		graphItems.getProperty("dssid").setValue("-1");
    		graphItems.getProperty("n").setValue(getDescriptor(7738));
    		blockList.add(graphItems);
        } catch (Exception e) {
        }
	}
		
	// This method is modifying the template block. It's being called after constructing the block.
	public void populateTemplateInfo(Block output) throws Exception {      		
		
		// Both "dataSets" and "__atts" must already exist on the block, otherwise a
		// NullPointerException reaches the caller.
		Block dataSetBlock = (Block) output.getProperty("dataSets").getValue();
		Block atts = (Block)output.getProperty("__atts").getValue();
		
		WebTemplate template = getWebTemplate();
		BlockFactory bf = BlockFactory.getInstance();
		
		BlockProperty dataSetItems = dataSetBlock.getProperty("items");
		BlockList resList = bf.newBlockList();		
		// The empty list is attached before it is filled, so the block holds the same list the
		// populate methods add to.
		dataSetItems.setValue(resList);
		
		// A report bean takes precedence over a document bean; with neither set, the data set list
		// stays empty.
		if (_rb != null){
			// Grid
			output.getProperty("isReport").setValue(true);

			populateFromTemplate(resList, atts, template, _rb.getObjectName(), "r");			
		} else if (_rwb != null){
			// Report Services document
			populateFromDoc(resList, atts, _rwb);			
		};				
	}
	
	/**
	 * Each grid/graph unit of the document (unit type 52) becomes one data set keyed by its unit
	 * key.
	 */
	private void populateFromDoc(BlockList resList, Block atts, RWBean rwb) throws Exception {
    	// Process every grid/graph unit of the document
    	RWUnitDef[] gridDefs = _rwb.getRWInstance().getDefinition().findUnitsByType(52);
    	for (int i = 0; i < gridDefs.length; i++){
    		RWGridGraphDef rwDef = (RWGridGraphDef)gridDefs[i];    		
    		// The cast assumes every unit found for type 52 is an RWGridGraphDef.
    		populateFromTemplate(resList, atts, rwDef.getViewInstance().getTemplate(), getTemplateName(rwDef), rwDef.getKey());
    	}		
	}

	
	private void populateFromTemplate(BlockList resList, Block atts,
			WebTemplate template, String name, String key) throws Exception {
		
		// Inserting Data Set Name
		insertDataSet(resList, name, key);

		BlockFactory bf = BlockFactory.getInstance();
		
		// Creating a list of attribute names
		BlockList attList = bf.newBlockList();
		
		// Only axis 1 is read; attributes on other axes are left out of the list.
		WebAxis windowAxis = template.getAxis(1); // Getting only one axis
		for (int i = 0; i < windowAxis.size(); i++){
			WebTemplateUnit windowUnit = windowAxis.get(i);
			// Unit type 1 marks attributes; metrics and other units are skipped.
			if (windowUnit.getUnitType() == 1){
				// Processing attributes only
				WebTemplateAttribute att = (WebTemplateAttribute)windowUnit.getTarget();
				
				// Inserting one Attribute
				Block attItem = bf.newBlock("BaseBlock");
				attItem.getOrCreateProperty("n", "String").setValue(att.getAttributeInfo().getName() );
				attItem.getOrCreateProperty("dssid", "String").setValue(att.getAttributeInfo().getID());
				
				attList.add(attItem);					
			};
		}
	    // Adding the Attribute list to the Dataset
		atts.getOrCreateProperty(key, "List").setValue(attList);
	}
	
	
	private void insertDataSet(BlockList resList, String name, String key) throws Exception{
		Block dataItem = BlockFactory.getInstance().newBlock("ItemInfo");
		dataItem.getProperty("n").setValue(name);
		dataItem.getProperty("dssid").setValue(key);
		resList.add(dataItem);		
	}

	/** Constructing arrays for the time series
	 * @param blockList BlockList that will be populated
	 * @param visProps value of Visualization properties
	 */
	public static void addTimeSeriesVisPropsToBlock(BlockList blockList, String visProps){
		try {
			// Null or empty properties leave the list untouched and are not treated as an error.
			if (visProps != null && StringUtils.isNotEmpty(visProps)) {										
				DOMSupport domSupport = DOMSupport.newInstance();					
				// Only the "rl" root element is read; the first match supplies the children.
				NodeList rlNodeList = domSupport.getDescendents(domSupport.safeParse(visProps), "/"+ROOT_NODE);
				//populate the settings block only if the settings are
				//not empty
				if (rlNodeList != null && rlNodeList.item(0) != null) {
					NodeList innerNodeList = rlNodeList.item(0).getChildNodes();
					if (innerNodeList != null  && innerNodeList.getLength()  > 0){
						for (int i = 0; i < innerNodeList.getLength(); i++){
							// Every child node, text nodes included, becomes an item, and its
							// index is the item's dssid.
							blockList.add(getListElementFromIt(i, innerNodeList.item(i)));
						}
					}				
				}
			}

		} catch (XMLSupportException e) {
			// Parse failures are logged and swallowed; items added before the failure stay in the
			// list.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateNodes", 
					"(" + e.getErrorCode()
					+ ") Error while reading the Visualization Properties: "
					+ e.getMessage()); 
		}
		catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "populateNodes", 
							"Error while reading the Visualization Properties: "
							+ e.getMessage());
		}		
	}
	
	
	// Creating one block of info about a graph
	private static BlockListElement getListElementFromIt(int id, org.w3c.dom.Node graph) throws Exception {
		
		Block graphItems = BlockFactory.getInstance().newBlock("ItemInfo");
		// Assign NodeID to the graph Items
		graphItems.getOrCreateProperty("dssid", "String").setValue(id);
		
		// Now iterating child Nodes of each Graph
		NodeList graphList = graph.getChildNodes();			
		// Children with unknown names are ignored by setItemInfoProp.
		if (graphList != null && graphList.getLength() > 0){
			for(int j = 0; j < graphList.getLength(); j++){
				 setItemInfoProp(graphList.item(j), graphItems);
			}			
		}
		
		return graphItems;
	}

	// Setting properties of each ItemInfo structure
	private static void setItemInfoProp(org.w3c.dom.Node node, Block itemInfo){
		// When a tag repeats, the last occurrence wins, because each match overwrites the same
		// property.
		if (node.getNodeName().equals(NAME_NODE)){
			// Setting the User Title
			itemInfo.getOrCreateProperty("n", "String").setValue(node.getTextContent());
		} else if (node.getNodeName().equals(TEMPLATE_NODE)){
			// Setting the Template ID
			itemInfo.getOrCreateProperty("ds", "String").setValue(node.getTextContent());
		} else if (node.getNodeName().equals(LEVEL_NODE)){
			// Setting the Level ID
			itemInfo.getOrCreateProperty("sl", "String").setValue(node.getTextContent());
		} else if (node.getNodeName().equals(RANGE_NODE)){
			// Obtain ut and v from the range node
			NodeList rangeNode = node.getChildNodes();
			// Within "rng", "ut" maps to "sr" and "v" maps to "rs"; other children are ignored.
			if (rangeNode != null && rangeNode.getLength() > 0){
				for (int i = 0; i < rangeNode.getLength(); i++){
					org.w3c.dom.Node child = rangeNode.item(i);
					if (child.getNodeName().equals(RANGE_ATT_NODE)){
						// range attribute
						itemInfo.getOrCreateProperty("sr", "String").setValue(child.getTextContent());
					} else if (child.getNodeName().equals(RANGE_SIZE_NODE)){
						// range size itself
						itemInfo.getOrCreateProperty("rs", "String").setValue(child.getTextContent());
					}
				}
			}
									
		}

	}

	
	//return the default value in case the input property passed by the user is null or empty and
	//there is a default value defined for that case.
	@Override
	protected String getVisPropValue(String propName) {
		String retVal = super.getVisPropValue(propName);
		// The defaults apply only when the stored value is null or empty; any other property name
		// passes through unchanged.
		if (StringUtils.isEmpty(retVal)){
			//null alert line color
			if ("alc".equals(propName)) {
				retVal = "C0C0C0";
			}
			//average line color
			else if ("ac".equals(propName)) {
				retVal = "C0C0C0";
			}
			//band color
			else if ("bc".equals(propName)){
				retVal = "000000";
			}
			//series 1 color
			else if ("sc1".equals(propName)) {
				retVal = "3366FF";
			}			
			//series 2 color
			else if ("sc2".equals(propName)) {
				retVal = "FF9900";
			}
			//series 3
			else if ("sc3".equals(propName)) {
				retVal = "FF99CC";
			}
			//series 4
			else if ("sc4".equals(propName)) {
				retVal = "CC99FF";
			}
			//series 5
			else if ("sc5".equals(propName)) {
				retVal = "99CC00";
			}
			//series 6
			else if ("sc6".equals(propName)) {
				retVal = "FF00FF";
			}
			//horizontal axis line color 
			else if ("hlc".equals(propName)) {
				retVal = "808080";
			}
			//vertical axis line color 
			else if ("vlc".equals(propName)) {
				retVal = "808080";
			}
			//User slider border color
			else if ("usfc".equals(propName)){
				retVal = "FFFFFF";
			}
			//slider fill color 
			else if ("sfc".equals(propName)){
				retVal = "000000";
			}
			//inner body color 
			else if ("ibc".equals(propName)){
				retVal = "FFFFFF";
			}
			//datalabels color
			else if ("dc".equals(propName)){
				retVal = "000000";
			}
			// tooltip background color
			else if ("tbc".equals(propName)){
				retVal = "FF6600";
			}
			// tooltip font color
			else if ("lfc".equals(propName)){
				retVal = "FFFFFF";
			}
		}
		return retVal;
	}
	
	
	public boolean isValidGrid() {
		try { 
		    // Without a document, the report's own template is validated.
		    if (_rwb == null)
	            MobileGraphXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
	        else {
	            RWLayoutSectionDef currLayout = _rwb.getRWInstance().getDefinition().getCurrentLayout();
	            if (currLayout != null) {  
	            	// This assumes a current layout always has visualization settings; only a null
	            	// layout skips validation completely.
	            	String vps = currLayout.getVisualizationSettings().getProps();
	            	if (StringUtils.isNotEmpty(vps)) {
	            		
	            		String rl_vps = IPhoneUtils.getRLFromVisProps(vps);						
						try {
							// Every distinct template key named in "rl" is validated; a key that
							// has no bean or no view instance is skipped.
							Set<String> templateIDs = getNodeKeysFromRL(rl_vps);
							Iterator<String> idItr = templateIDs.iterator();
							while(idItr.hasNext()) {
								String id = idItr.next();
								ViewBean templateViewBean = (ViewBean) _rwb.getDefinitionWebBean(id);
		            		    if (templateViewBean == null || templateViewBean.getViewInstance() == null)
		            		    	continue;
		            		    // The first failing template throws, which ends the loop and makes
		            		    // the whole grid invalid.
		            		    MobileGraphXMLTransform.validateTemplate(templateViewBean.getViewInstance().getTemplate(), templateViewBean, getAppContext());
							}
						} catch (XMLSupportRuntimeException e) {
							// XML errors are only logged, so they do not make the grid invalid.
							Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidGrid", "Error validating template for visualization: " + e.getMessage());
						} catch (SAXException e) {
							Log.logger.logp(Level.WARNING, CLASS_NAME, "isValidGrid", "Error validating template for visualization: " + e.getMessage());
						}
	            	} else {
		    			/* Validation is done based on the report using the visualization if set. */
		        		MobileGraphXMLTransform.validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());	            		
	            	}
	            }
		    }
		} catch(MSTRCheckedException e) {
			// The message is kept so that renderValidationError can display it later.
			_errorMessage = e.getMessage();
			return false;
		}

		return true;
	}
	
	/**
	 * Get all Nodes of type <nk> (templateKey) from a string representation of the <rl> XML node.
	 * @param rl
	 * @return the set of non-empty template keys
	 * @throws SAXException
	 */
	private Set<String> getNodeKeysFromRL(String rl) throws XMLSupportRuntimeException, SAXException{
	
		final Set<String> keys = new HashSet<String>();
		
		// Matches on localName, so the comparison depends on how the SAX parser fills localName.
		AbstractHandler streamHandler = new AbstractHandler() {
            @Override
            protected void doEndElement(String uri, String localName, String qName) throws Exception {
            	if (TEMPLATE_NODE.equals(localName)) {
            		String v = getText();
            		// Empty keys are dropped, and the set removes duplicate keys.
            		if (StringUtils.isNotEmpty(v)) {
                		keys.add(v);	
            		}
            	}        			
            }
		};
		
		SAXSupport.getInstance().parse(rl, streamHandler);
		
		return keys;		
	}
		
	
	public void renderValidationError(MarkupOutput output){
		displayError(output, CLASS_NAME, "renderValidationError", null, getDescriptor(96),_errorMessage);
	}
	
	@Override
	protected String getScriptClass() {
		return "mstrIPhoneTimeSeriesVisPropsEditorImpl";
	}
	
	/**
	 * Render colour selection boxes arranged in 4x4 matrix table
	 * @param output
	 * @param formName
	 */
	public void renderColorPickerMarix(MarkupOutput output, String formName) {
		TableTag table = getTagsFactory().newTableTag();
		table.setStyle("margin-left:0px");
		// A 4x4 grid; each field is named formName plus row and column, so row 1, col 2 becomes
		// formName + "12".
		for(int row=0; row < 4; row++) {
			RowTag rowTag = table.addRow();
			for(int col=0; col < 4; col++) {
				MarkupOutput rendered = rowTag.addCell().getContent();
				renderColorPicker(rendered, formName + Integer.toString(row) + Integer.toString(col),
										"#" + seriesColorList.get(row * 4 + col));
			}
		}
		table.render(output);
	}
}
