/*
 * Walks an XML tree depth-first and, for element tags described by a ConfigFileParser, writes
 * sequential numbers (1, 2, 3, ...) where the configured id is missing or empty; run from main, it
 * then saves the tree to out.xml. update visits the element children of one element, and
 * ProcessNode handles each child. ProcessNode numbers all same-tag elements under the parent the
 * first time that tag is seen, then recurses into the child. The config's node type picks where
 * the number goes: an attribute, a child's text, the element's own first child, or an attribute on
 * a selected child element.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.ArrayList;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Assigns sequential ids to repeated elements of an xml document, as defined by a config file.
 */
public class UpdateXML 
{
    /**
     * These values are compared with the config object's iNodeType to choose where the number is
     * written.
     */
    private static final int OBJECT_ATTRIBUTE_TYPE = 1;
    private static final int OBJECT_CHILD_TYPE = 2;
    private static final int OBJECT_SIBLING_TYPE = 3;
    private static final int OBJECT_SIBLING_OF_CHILD = 4;

	Document doc;
    CachedXPathAPI oCachedXPathAPI;
    /**
     * Shared by all instances and assigned only in the file constructor, so the Document
     * constructor relies on an earlier instance having set it.
     */
    static DOMSupport domSupport;
    
    /**
     * Neither constructor sets this field; it must be assigned before update, as main does.
     */
    ConfigFileParser oConfigFileParser;
    
   
    /**
     * Constructor. 
     * @param fileName
     */
    public UpdateXML(String fileName)
	{
        try {
            domSupport = DOMSupport.newInstance();
            File file = new File(fileName);
	        doc = DOMSupport.newInstance().parse(file, false, null, true);            
            this.oCachedXPathAPI = domSupport.getNewCachedXPathAPI();
        } catch (XMLSupportException e) {
            e.printStackTrace();
        }
        
	}
    
	/**
     * Constructor. 
     * @param doc
     */
    public UpdateXML(Document doc)
	{
    	this.doc = doc;
    	this.oCachedXPathAPI = domSupport.getNewCachedXPathAPI();
	}

    /**
     * Main method.
     * @param args
     */	
	public static void main(String[] args) {		
		if(args.length < 3)
		{
			System.out.println("Usage : UpdateXML configFileName " +
					"xmlFileType xmlFileName");
			return;
		}
		UpdateXML oUpdateXML = new UpdateXML(args[2]);		
		// Arguments are the config file name, the file type and the XML file.
		oUpdateXML.oConfigFileParser = new ConfigFileParser(args[0], args[1]);
		// update the document and persist it
		oUpdateXML.update(oUpdateXML.doc.getDocumentElement());
		XMLMergeUtils.save(oUpdateXML.doc,"out.xml");
	}
		

	/**
	 * 
	 * @param oElement
	 */
	public void update(Element oElement)
	{
		Element oChildElement = null;
		int iNodeType = -1;
		ArrayList aProcessedNodes = new ArrayList();
		
		try {
		    // Selects element children only. aProcessedNodes is local, so "first of its tag" is
		    // judged per parent; for <list><item/><item/><note/></list> the flags are true, false,
		    // true.
		    NodeList oNodeList = domSupport.selectNodes(oElement, "*",
		                    oCachedXPathAPI);
		    int nNodeCount = oNodeList.getLength();
		    boolean bFirstOfItsTag = false;
			if( nNodeCount > 0 )
			{
				int nCounter = 0;
				for( int i = 0; i < nNodeCount; i++ )
				{
					oChildElement = (Element) oNodeList.item(i);					
					bFirstOfItsTag = false;
					
					if(aProcessedNodes.contains(oChildElement.getTagName()) == false)
					{
						bFirstOfItsTag = true;
						aProcessedNodes.add(oChildElement.getTagName());
					}
					ProcessNode( oChildElement,bFirstOfItsTag);
				}
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
   	}
	
	
	/**
	 * 
	 * @param oElement
	 */
	private void ProcessNode(Element oElement,boolean bFirstOfItsTag)
	{
		int nAttributeIndex = 0;
		String sNodeID = null;
		
		Element oTmpElementValue = null;
		Element oElementValue = null;
		Node oTmpLocalNode = null;
		int iNodeType = -1;
		
		if(bFirstOfItsTag == true)
		{
		
			ConfigFileParser.ConfigObject oConfigObject = oConfigFileParser.getIDForElement(oElement.getTagName());
			sNodeID = oConfigObject.sNodeID;

			iNodeType = oConfigObject.iNodeType;

			// Only ids with no comma, or with a comma in the first position, are numbered; other
			// ids still let the recursion below run.
			if(sNodeID != null && sNodeID.indexOf(",") <= 0)
			{
				Element oLocalElement = null;
				// getElementsByTagName returns every descendant of the parent with this tag in
				// document order, so k counts those, not only direct children; the k-th one gets
				// k+1.
				NodeList oLocalNodeList = ((Element)(oElement.getParentNode())).getElementsByTagName(oElement.getTagName());
				
				int nLocalNodeCount = oLocalNodeList.getLength();
				for(int k = 0; k < nLocalNodeCount; k++ )
				{
					oLocalElement = (Element)oLocalNodeList.item(k);
			
					switch(iNodeType)
					{
						case OBJECT_ATTRIBUTE_TYPE:
							Attr attr = oLocalElement.getAttributeNode(sNodeID);
							// Existing attributes are kept; only missing ones get the number.
							if(attr == null)
							{
								oLocalElement.setAttribute(sNodeID, new
								                Integer(k + 1).toString());
							}
						break;
						case OBJECT_CHILD_TYPE:
							oTmpElementValue = (Element) domSupport.selectSingleNode(oLocalElement, oConfigObject.sNodeName, oCachedXPathAPI);
							if(oTmpElementValue != null)
							{
								// Writes into the first child of the element's second child node,
								// and only when that node's value is empty.
								oTmpLocalNode =  oLocalElement.getChildNodes().item(1).getFirstChild ();
								if(oTmpLocalNode != null && oTmpLocalNode.getNodeValue().length() == 0)
								{
									oTmpLocalNode.setNodeValue(new Integer(k+1).toString());
								}
							}
						break;
						case OBJECT_SIBLING_TYPE:
							oTmpLocalNode =  oLocalElement.getChildNodes().item(0);
							if(oTmpLocalNode != null && oTmpLocalNode.getNodeValue().length() == 0)
							{
								oTmpLocalNode.setNodeValue(new Integer(k+1).toString());
							}
						break;
						case OBJECT_SIBLING_OF_CHILD:
							oElementValue = (Element) domSupport.selectSingleNode(oLocalElement, oConfigObject.sNodeName, oCachedXPathAPI);
							Attr attrSub = oElementValue.getAttributeNode(sNodeID);
							if(attrSub == null)
							{
								oElementValue.setAttribute(sNodeID, new Integer(k + 1).toString());
							}
						break;
					}
				}
			}
		}
		// The recursion runs for every child, first of its tag or not, so the whole subtree is
		// visited.
		update(oElement);
	}
	
}
