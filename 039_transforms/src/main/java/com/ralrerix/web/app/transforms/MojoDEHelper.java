/*
 * Converts derived-element definitions from report objects into Block and BlockList trees for JSON
 * output. generateDEBlock is the entry point: it writes the object's identity fields, then builds
 * one block per derived element and dispatches on element type, calling addListElements for
 * list-based elements or addOperands for calculation-based ones. addOperands in turn calls
 * addListElements for element-set children. countOperands walks the same child node types as
 * addOperands and counts the entries they expand to. All methods are static and share no state.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebConstantNode;
import com.ralrerix.web.objects.WebDerivedElement;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebElementsObjectNode;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebOperatorNode;
import com.ralrerix.web.objects.WebShortcutNode;
import com.ralrerix.web.objects.rw.RWUserDEObject;

public class MojoDEHelper {

	/**
	 * Example: an operator whose children are one elements node holding 3 elements, one constant
	 * and one shortcut gives 3 + 1 + 1 = 5. Children of other node types add nothing, and a null
	 * operator gives 0.
	 */
	public static int countOperands(WebOperatorNode axisOpr) {
        int count = 0;
        if (axisOpr != null) {
            int chdCnt = axisOpr.getChildCount();
            for (int i = 0; i < chdCnt; i++) {
                WebNode chdNode = axisOpr.getChild(i);
                switch (chdNode.getNodeType()) {
                case 2: // elements node
                    WebElementsObjectNode docsliceNode = (WebElementsObjectNode) chdNode;
                    WebElements lstValues = docsliceNode.getElements();
                    count += lstValues.size();
                    break;
                case 3: // constant node
                case 5: // shortcut node
                    count += 1;
                    break;
                default:
                    break;
                }
            }
        }
        return count;
    }
	
	/**
	 * Appends one block per element, holding its ID under "v", its element type under "t" and its
	 * display name under "n". A null node, null elements or an empty element list leaves the list
	 * unchanged.
	 */
	public static void addListElements(BlockList elemsList, WebElementsObjectNode elemsNode) throws JSONException {
    	if (elemsNode == null) return;
    	WebElements elements = elemsNode.getElements();
    	if (elements == null || elements.size() == 0) {
    		 return;
    	}
    	
    	int elemSize = elements.size();
    	for (int j = 0; j < elemSize; j++) {
    		WebElement wElem = elements.get(j);
    		Block elemGrp = elemsList.addNewBlock();
    		
    		elemGrp.put("v", wElem.getID());
    		elemGrp.put("t", wElem.getElementType());
    		elemGrp.put("n", wElem.getDisplayName());
    	}
    }
	
	/**
	 * 
	 * @param calcBlock : calculation block
	 * @param calcNode : calculation node as data source
	 * @throws JSONException
	 */
	public static void addOperands(Block calcBlock, WebOperatorNode calcNode) throws JSONException {
		// The "es" list is created before the null check, so calcBlock always gets an "es" key,
		// which stays empty when calcNode is null.
		BlockList oprListBlk = calcBlock.putNewList("es");
		
        if (calcNode != null) {
            int chdCnt = calcNode.getChildCount();

            for (int i = 0; i < chdCnt; i++) {
                WebNode chdNode = calcNode.getChild(i);
                Block operand;

                switch (chdNode.getNodeType()) {
                    // element set
                    case 2:
                        // An element-set child is flattened: each of its elements becomes a
                        // separate entry in the same operand list, not a nested list.
                        WebElementsObjectNode elemsNode = (WebElementsObjectNode) chdNode;
                        addListElements(oprListBlk, elemsNode);
                        break;

                    // constant value
                    case 3:
                        WebConstantNode constNode = (WebConstantNode) chdNode;
                        operand = oprListBlk.addNewBlock();

                        // A constant operand is marked with type -1 and carries its value under
                        // "n", with no ID.
                        operand.put("t", -1);
                        operand.put("n", constNode.getValue());
                        break;

                    // shortcut to a derived element
                    case 5:
                        WebShortcutNode shoNode = (WebShortcutNode) chdNode;
                        // A shortcut's target is treated as a derived element, so the entry refers
                        // to another derived element by ID and is marked with type 7.
                        WebDerivedElement wDe = (WebDerivedElement) shoNode.getTarget();

                        operand = oprListBlk.addNewBlock();
                        operand.put("t", 7);
                        operand.put("id", wDe.getID());
                        operand.put("n", wDe.getDisplayName());
                        break;

                }

            }
        }
	}
	
	public static Block generateDEBlock(RWUserDEObject deObj) throws Exception, JSONException{
		Block deBlock = BlockFactory.getInstance().newBlock("GridModel");
        
        WebObjectInfo wObj = deObj.getObjectInfo();
        // These keys have the same values as GLP_DID, GLP_NAME, GLP_TYPE and
        // BLP_WEBOBJECTINFO_SUBTYPE in MojoBlockProperties, while the description goes under
        // "dsc".
        deBlock.put("did", wObj.getID());
        deBlock.put("n", wObj.getDisplayName());
		deBlock.put("t", wObj.getType());
	    deBlock.put("st", wObj.getSubType());
	    deBlock.put("dsc", wObj.getDescription());

	    // Get the attribute ID for an Attribute DE object.
	    WebAttribute attr = deObj.getAttribute();
	    
	    // "attId" is written only when the object has an attribute; otherwise the key is absent.
	    if (attr != null) {
	    	deBlock.put("attId", attr.getID());
	    }
	    // Get derived entry for a corresponding DE object.
        WebDerivedElements derivedEntries = deObj.getElements();
        // The "des" list is created only when at least one derived element exists.
        if (derivedEntries != null && derivedEntries.size() > 0) {
        	BlockList deList = deBlock.putNewList("des");
        	
        	int DESize = derivedEntries.size();
            for (int i = 0; i < DESize; i++) {
            	WebDerivedElement objWebDerivedElement = derivedEntries.get(i);
            	
            	// A dormant element ends the whole method. It and every later element are left
            	// out, while the blocks already added remain. For example, elements [A, dormant B,
            	// C] produce a "des" list containing only A.
            	if (objWebDerivedElement.isDormant()) {
                    return deBlock;
                }
            	
            	// DE element block.
            	Block itemSameLevel = deList.addNewBlock();
            	itemSameLevel.put("id", objWebDerivedElement.getID());
            	itemSameLevel.put("t", objWebDerivedElement.getElementType());
            	itemSameLevel.put("n", objWebDerivedElement.getDisplayName());
            	
            	itemSameLevel.put("showChildren", objWebDerivedElement.getShowChildren());
            	itemSameLevel.put("showParent", objWebDerivedElement.getShowParent());
            	itemSameLevel.put("isVisible", objWebDerivedElement.isVisible());
            	itemSameLevel.put("isSmart", objWebDerivedElement.isSmart());
                itemSameLevel.put("aggMode", objWebDerivedElement.getAggregationMode());
                itemSameLevel.put("applyToResidue", objWebDerivedElement.getApplyToAllOthers());
                
                // Only types 1 and 2 receive operand data. Type 1 always gets an "es" list,
                // possibly empty, because putNewList runs before addListElements checks for null.
                // Type 2 gets "func" and "es" only when a calculation node exists.
                switch (objWebDerivedElement.getElementType()) {
                	case 1: // list-based element
                		WebElementsObjectNode calcNode = objWebDerivedElement.getListNode();
                		addListElements(itemSameLevel.putNewList("es"), calcNode);
                		break;
                		
                	case 2: // calculation-based element
                		WebOperatorNode oprNode = objWebDerivedElement.getCalculationNode();
                		if (oprNode != null) {
                			itemSameLevel.put("func", oprNode.getFunction());
                			addOperands(itemSameLevel, oprNode);
                		}
                		break;
                }
            }
        }
        
        return deBlock;
	}
	
}
