/*
 * Turns the attribute information gathered by the inherited ElementsMapJsonHelper into an attMap
 * node tree and dumps it as XML. Each entry of _attInfos becomes an indexed att node carrying the
 * attribute ID, name, page-by flag, its element list and its display forms map.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebElement;

import java.util.List;

class IPhoneElementsMapHelper
	extends ElementsMapJsonHelper{

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.IPhoneElementsMapHelper";

	IPhoneElementsMapHelper(ViewBean reportViewBean)
	{
		super(reportViewBean);
	}

	private Node getAttMapNode(){
	    int attIx = 0;
        Node _attMapNode = new Node("attMap");
        for (Object attInfo: _attInfos){
            ElementsMapJsonHelper.AttInfo info = (ElementsMapJsonHelper.AttInfo) attInfo;
            Node attNode  = new Node("att", attIx);
            Node elemsNode = generateElementsTree("elementMap", info.elementMap); //element values
            attNode.add("id", info.att.getID());
            attNode.add("n", info.att.getName()); //att name
            attNode.add("isPageBy", "" + info.isPageBy);            
            attNode.add(elemsNode);           
            // A missing display forms map is replaced by an empty string and stored back on the
            // AttInfo, so the attribute is still written.
            if(info.attFormsMap == null)
                info.attFormsMap = "";
            attNode.add("displayFormsMap", info.attFormsMap);   //display forms
            _attMapNode.add(attNode);
        }
        return _attMapNode;
	}
	
    /** generates a node named elemMapName with one child per element
     * @param elemMapName
     * @param webElementsMap
     * @return
     */
    private Node generateElementsTree(String elemMapName, List webElementsMap)
    {    
    	
    	// A null element list gives an empty node. Otherwise each element becomes an elem node
    	// indexed by its position, holding its ID with the display name as the n attribute.
    	Node elemTreeNode = new Node(elemMapName);
    	
    	if(webElementsMap != null){         
    		int webElemsMapSize = webElementsMap.size();
    		for(int i = 0; i < webElemsMapSize ; i++){
    			Node elemNode = new Node("elem",i); //element values
    			elemTreeNode.add(elemNode);
    			WebElement webElem = (WebElement)webElementsMap.get(i);
    			elemNode.add("id", webElem.getID()).addAttribute("n", webElem.getDisplayName());
    		}             
    	}
    	return elemTreeNode;
    }
	
	public void generateAttributeXML(StringBuilder xmlBuilder) {
		// add <attMap>
        Node elemsMapNode = getAttMapNode();
        if(elemsMapNode != null)
        	elemsMapNode.dumpXML(xmlBuilder);		
	}
	
}
