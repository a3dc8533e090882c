/*
 * Applies a delta document to a base DOM tree in place and writes the changed base out through
 * XMLMergeUtils. Each delta entry carries an XPath "path" that is looked up in the base. Updates
 * run first, then inserts, then deletes, so later paths are matched against the tree as already
 * changed. A combined delta adds an accept filter, conflict entries whose "choice" XPath picks a
 * nested set of entries, and split entries that replace a base node and save the removed node to
 * its own file. After each structural change the base XPath cache is rebuilt so later lookups see
 * the new tree.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.HashMap;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Applies a delta xml (patch) to a base xml document.
 */
public class PatchXML 
{
	/**
	 * baseDoc receives every change and is what save writes; deltaDoc is only read.
	 */
	Document baseDoc,deltaDoc,output;
	String sOutputFileName;
	/**
	 * The two trees use separate XPath caches. The base one is replaced after each insert, delete,
	 * update or split, so cached results never describe the tree as it was before a change.
	 */
	CachedXPathAPI deltaCachedXPathAPI,baseCachedXPathAPI;

    /**
     * This is static, so every PatchXML shares one DOMSupport and each constructor replaces it for
     * all instances.
     */
    static DOMSupport domSupport;

    /**
     * Constructor. 
     * @param baseFileName - base xml filename
     * @param deltaFileName - DeltaXML(delta) filename
     * @param sOutputFileName - output filename
     */
    public PatchXML(String baseFileName,String deltaFileName,String sOutputFileName)
	{
        // If parsing fails the exception is only printed and the object is still built, with the
        // fields assigned so far and the rest null.
        try {
            domSupport = DOMSupport.newInstance();

			File baseFile = new File(baseFileName);
            this.baseDoc = domSupport.parse(baseFile, false, null, true);

            File deltaFile = new File(deltaFileName);
            this.deltaDoc = domSupport.parse(deltaFile, false, null, true);

			this.deltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
			this.baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();

            this.output = domSupport.newDocument();
            this.sOutputFileName = sOutputFileName;
        } catch (XMLSupportException e) {
            e.printStackTrace();
        }
	}
    
    /**
     * Constructor. 
     * @param baseDoc - base xml document
     * @param deltaDoc - DeltaXML(delta) document
     * @param sOutputFileName - output filename
     */
	public PatchXML(Document baseDoc, Document deltaDoc, String sOutputFileName) {
        try {
            domSupport = DOMSupport.newInstance();
            this.baseDoc = baseDoc;
            this.deltaDoc = deltaDoc;

            this.deltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
			this.baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();

            this.output = domSupport.newDocument();
            this.sOutputFileName = sOutputFileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
	} 
    public void setDeltaDoc(Document doc) {
        this.deltaDoc = doc;
        // Replacing the delta also renews its XPath cache, so nothing cached from the earlier
        // document is reused.
        this.deltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
    }
    
    public void setBaseDoc(Document doc) {
        this.baseDoc = doc;
    }
    
    public void setOutputFileName(String sOutputFileName) {
        this.sOutputFileName = sOutputFileName;
    } 
    
    /**
     * The whole owner document of deltaNode becomes the delta, because ApplyPatch searches from
     * the document root ("/deltaXML/...") rather than from the node. Unlike the other
     * constructors, this one catches nothing.
     */
    public PatchXML(Document baseDoc, Node deltaNode, String sOutputFileName) {
        domSupport = DOMSupport.newInstance();
        this.baseDoc = baseDoc;
        this.deltaDoc = deltaNode.getOwnerDocument();

        this.deltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
        this.baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();

        this.output = domSupport.newDocument();
        this.sOutputFileName = sOutputFileName;
    }
	/**
	 * Main method.
	 * @param args
	 */
    public static void main(String[] args) {
		String sDeltaFileName = "";
		// It expects the base file, delta file and output file; with fewer arguments it prints the
		// usage line and returns without touching any file.
		if(args.length < 3)
		{
			System.out.println("Usage : XMLCompare baseversion deltafile outputfile");
			return;
			
		}		
		PatchXML oXMLMerge = new PatchXML(args[0],args[1],args[2]);
		// ApplyPatch only changes the base in memory, so save must come after it to write the
		// result.
		oXMLMerge.ApplyPatch();
		oXMLMerge.save();
	}

	/**
	 * Save the resulting doc in a file.
	 */
	private void save()
	{
		// Writes baseDoc rather than output, because every patch step edits the base tree in
		// place.
		XMLMergeUtils.save(this.baseDoc, sOutputFileName, true);
	} 
	

	/**
	 * Blindly apply the patch (delta xml) to the base xml.
	 */	
	public void ApplyPatch() {
		// Any exception from a step is swallowed. A failure partway therefore leaves the earlier
		// changes in the base and skips the rest.
		try {
			NodeList oChildNodes = null;

			//Process all upadtes first
			oChildNodes = domSupport.selectNodes(this.deltaDoc,
			        "/deltaXML/update", this.deltaCachedXPathAPI);
			// Because updates run first, their paths are matched against the unmodified base;
			// insert and delete paths are matched only after earlier steps have changed it.
			for (int i = 0; i < oChildNodes.getLength(); i++) {
				Node oNode = (Node) oChildNodes.item(i);
				this.processUpdate(this.baseDoc, oNode);
			}
			//Process inserts
			oChildNodes = domSupport.selectNodes(this.deltaDoc,
			        "/deltaXML/insert", this.deltaCachedXPathAPI);
			for (int i = 0; i < oChildNodes.getLength(); i++) {
				Node oNode = (Node) oChildNodes.item(i);
				this.processInsert(this.baseDoc, oNode);
			}
			//Process deletes
			oChildNodes = domSupport.selectNodes(this.deltaDoc,
			        "/deltaXML/delete", this.deltaCachedXPathAPI);
			// Deletes run last, each against the tree left by all inserts and the earlier deletes.
			for (int i = 0; i < oChildNodes.getLength(); i++) {
				Node oNode = (Node) oChildNodes.item(i);
				this.processDelete(this.baseDoc, oNode);
			}

		} catch (Exception e) {
		}
	}
	
	/**
	 * Method to apply the merged delta xml on a  a given base xml.
	 */	
	public void applyPatchFromCombinedDelta() {
		//Process the default nodes first
		applyPatchFromCombinedDelta(domSupport.selectSingleNode(this.deltaDoc,
		                "/mergedDeltaRoot/mergedDelta", this.deltaCachedXPathAPI));
		//Process the split properties file
		splitFiles(domSupport.selectSingleNode(this.deltaDoc,
		                "/mergedDeltaRoot/splits", this.deltaCachedXPathAPI));
		// Unlike ApplyPatch, this variant saves the result itself.
		save();
	}

	/**
	 * Split entries are taken from last to first.
	 */
	private void splitFiles(Node splitsNode) {
		NodeList splitNodes = domSupport.selectNodes(splitsNode, "split",
		                this.deltaCachedXPathAPI);
		// process the split nodes in reverse order
		for (int i = splitNodes.getLength() - 1; i >= 0; i--) {
			Node splitNode = splitNodes.item(i);
			ProcessSplits(splitNode);
		}
	}

	/**
	 * Takes only the entries marked action='accept' from the given container, in update, insert,
	 * delete order. It then resolves conflicts, and each chosen branch re-enters this method to
	 * apply its own accepted entries and nested conflicts.
	 */
	private void applyPatchFromCombinedDelta(Node mergedDeltaNode) {
		NodeList oChildNodes = null;
		//Process updates
		oChildNodes = domSupport.selectNodes(mergedDeltaNode,
		        "update[@action='accept']", this.deltaCachedXPathAPI);
		for (int i = 0; i < oChildNodes.getLength(); i++) {
			Node oNode = (Node) oChildNodes.item(i);
			this.processUpdate(this.baseDoc, oNode);
		}
		//Process inserts
		oChildNodes = domSupport.selectNodes(mergedDeltaNode,
		        "insert[@action='accept']", this.deltaCachedXPathAPI);
		for (int i = 0; i < oChildNodes.getLength(); i++) {
			Node oNode = (Node) oChildNodes.item(i);
			this.processInsert(this.baseDoc, oNode);
		}
		//Process deletes
		oChildNodes = domSupport.selectNodes(mergedDeltaNode,
		        "delete[@action='accept']", this.deltaCachedXPathAPI);
		for (int i = 0; i < oChildNodes.getLength(); i++) {
			Node oNode = (Node) oChildNodes.item(i);
			this.processDelete(this.baseDoc, oNode);
		}
		// Conflicts are resolved only after all accepted entries at this level have been applied.
		oChildNodes = domSupport.selectNodes(mergedDeltaNode, "conflict",
		                this.deltaCachedXPathAPI);
		for (int i = 0; i < oChildNodes.getLength(); i++) {
			Node oNode = (Node) oChildNodes.item(i);
			processConflict(oNode);
		}
	}

	/**
	 * Process deltaNodes under an update XMLNode.
	 */	
	public void ApplyPatch(Node oBaseNode,Node oNewNode,Node oDeltaNode) {
		// Dispatches on the delta element's name; any other name is ignored, as is any exception.
		try {
			String sNodeAction = oDeltaNode.getNodeName();
			if (sNodeAction.equals("insert")) {
				// For an insert, the old base node is removed from its parent before the new
				// content is placed under oNewNode.
				oBaseNode.getParentNode().removeChild(oBaseNode);
				this.ProcessInsert(oNewNode, oDeltaNode);
			} else if (sNodeAction.equals("delete")) {
				this.ProcessDelete(oNewNode, oDeltaNode);
			} else if (sNodeAction.equals("update")) {
				this.ProcessUpdate(oNewNode, oDeltaNode);
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * 
	 * This method will process the split because of a conflict and then write out the file
	 * @param splitNode
	 */
	private void ProcessSplits(Node splitNode) {
		// Matching node in the base xml
		Element matchingNode = (Element)domSupport.selectSingleNode(baseDoc, ((Element)splitNode).getAttribute("path"), baseCachedXPathAPI);
		String sDestFileName = ((Element)splitNode).getAttribute("config-src");

		baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		File baseOutputFile = null;
		String sOutputDirName = ".";
		// The output directory stays the current one unless the output name holds a backslash
		// after its first character. In that case it becomes the text before the last forward
		// slash.
		if (sOutputFileName.indexOf("\\") > 0) {
		    sOutputDirName = sOutputFileName
		                    .substring(0, sOutputFileName.lastIndexOf("/"));
		}
		// Keeps only the file-name part of config-src; for example "conf/app.xml" gives "app.xml"
		// and the saved file "out_app.xml".
		String sDestFileNameBase = sDestFileName.substring(sDestFileName
		                .lastIndexOf("/") + 1);
		if (baseOutputFile == null) {
			Node split = domSupport.selectSingleNode(splitNode, "xmlNode/*",
			        deltaCachedXPathAPI);
			// The replacement is the single element under xmlNode, cloned into the base document
			// so it can be inserted there.
			Node clonedNode = XMLMergeUtils.cloneNode(baseDoc, split, true);
			if (matchingNode != null)	
			{
				Node oParentNode = matchingNode.getParentNode();
				if (oParentNode != null) {
					// The clone takes the matching node's place. It is the detached original
					// matchingNode that is then saved, after it loses config-src and gains version
					// "1.0" if it had no version.
					oParentNode.insertBefore(clonedNode, matchingNode);
					oParentNode.removeChild(matchingNode);
				}
				if (matchingNode.hasAttribute("config-src")) {
					matchingNode.removeAttribute("config-src");
				}
				if (!matchingNode.hasAttribute("version")) {
					matchingNode.setAttribute("version", "1.0");
				}
				XMLMergeUtils.save(matchingNode, sOutputDirName
				                + "/out_" + sDestFileNameBase);
			}
			else {
				// A split path that matches nothing in the base ends the run with this exception.
				throw new RuntimeException("Node not found in xml");
			}
		}		
	}
	/**
	 * Take an element, and process all the child nodes
	 */
	public void ProcessUpdate(Node oNode, Node oDeltaNode) {
		// Attribute changes apply in the order modifyAttr, deleteAttr, addAttr, so an addAttr for
		// a name just deleted restores it. setAttribute overwrites any existing value.
		Element oElement = (Element) oNode;

		if (oElement != null) {
			NodeList oAttrNodes = null;
			Element oNewAttrNode = null;
			
			oAttrNodes = domSupport.selectNodes(oDeltaNode, "modifyAttr",
			        this.deltaCachedXPathAPI);
			for (int j = 0; j < oAttrNodes.getLength(); j++) {
				oNewAttrNode = (Element) oAttrNodes.item(j);
				oElement.setAttribute(oNewAttrNode.getAttribute("name"),
				                oNewAttrNode.getAttribute("value"));
			}

			oAttrNodes = domSupport.selectNodes(oDeltaNode, "deleteAttr",
			        this.deltaCachedXPathAPI);
			for (int j = 0; j < oAttrNodes.getLength(); j++) {
				Element oOldNode = (Element) oAttrNodes.item(j);
				oElement.removeAttribute(oOldNode.getAttribute("name"));
			}

			oAttrNodes = domSupport.selectNodes(oDeltaNode, "addAttr",
			        this.deltaCachedXPathAPI);
			for (int j = 0; j < oAttrNodes.getLength(); j++) {
				Element oNewNode = (Element) oAttrNodes.item(j);
				oElement.setAttribute(oNewNode.getAttribute("name"),
				                oNewNode.getAttribute("value"));
			}
			
			// Handle text node modifications
			Node textElement = domSupport.selectSingleNode(oDeltaNode,
			        "modifyText", this.deltaCachedXPathAPI);
			if (textElement != null) {
				// With no children, the text is appended. Otherwise only a text node in first
				// place is overwritten, and any other first child leads to a new text node at the
				// end; for example, <a><b/>old</a> with value "new" ends as <a><b/>oldnew</a>.
				if (!oElement.hasChildNodes()) {
					oElement.appendChild(this.baseDoc
					                .createTextNode(((Element) textElement)
					                                .getAttribute("value")));
				} else {
					// look at the first child of the element. If it is of text type, replace the value,
					// otherwise, append a text node
					Node firstChild = oElement.getFirstChild();
					if (firstChild.getNodeType() == Node.TEXT_NODE) {
						firstChild
						                .setNodeValue(((Element) textElement)
						                                .getAttribute("value"));
					} else {
						oElement.appendChild(this.baseDoc
						                .createTextNode(((Element) textElement)
						                                .getAttribute("value")));
					}
				}
			}

			Node cdataNode = domSupport.selectSingleNode(oDeltaNode, "modifyCDATA",
			        this.deltaCachedXPathAPI);
			if (cdataNode != null) {
				Node oXMLNode = domSupport.selectSingleNode(cdataNode, "xmlNode",
				        this.deltaCachedXPathAPI);
				Node newCDataNode = null;
				// The new CDATA is the first CDATA section directly under the delta's xmlNode;
				// other node kinds there are skipped.
				if (oXMLNode.hasChildNodes()) {
					for (int i = 0; i < oXMLNode.getChildNodes()
					                .getLength(); i++) {
						if (oXMLNode.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
							newCDataNode = oXMLNode.getChildNodes().item(i);
							break;
						}
					}
				}
				String sAction = ((Element) cdataNode).getAttribute("action");
				// Action "add" appends a clone. Any other action removes the element's first CDATA
				// child, and "update" then appends the new one, so an updated CDATA moves to the
				// end of the children.
				if (sAction.equals("add")) {
					oNode.appendChild(XMLMergeUtils.cloneNode(oNode
					                .getOwnerDocument(), newCDataNode, false));
				} else {
					Node oldCDataNode = null;
					if (oNode.hasChildNodes()) {
						for (int i = 0; i < oNode.getChildNodes()
						                .getLength(); i++) {
							if (oNode.getChildNodes().item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
								oldCDataNode = oNode.getChildNodes().item(i);
								break;
							}
						}
					}
					oNode.removeChild(oldCDataNode);
					if (sAction.equals("update")) {
						oNode.appendChild(XMLMergeUtils.cloneNode(oNode
						                .getOwnerDocument(), newCDataNode, false));
					}
				}
			}
			
			// Comment handling runs after the content changes, in insert, delete, update order,
			// each acting on the comment found just before the node.
			processInsertComment(oDeltaNode, oNode, this.baseDoc);
			processDeleteComment(oDeltaNode, oNode, this.baseDoc);
			processUpdateComment(oDeltaNode, oNode);
			baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		} else {
			System.err.println("oElement null in Process Update");
		}
	}

	/**
	 * This method will apply an update delta node to the matching node of the given document.
	 * @param base
	 * @param updateNode
	 */ 
	public void processUpdate(Document base, Node updateNode) {
	    // Looks up the path in the given base. A path with no match reaches ProcessUpdate as null
	    // and is only reported on stderr.
	    String sNodePath = ((Element) updateNode).getAttribute("path");
	    Element matchingNode = (Element) domSupport.selectSingleNode(base, sNodePath,
	                    this.baseCachedXPathAPI);
	    ProcessUpdate(matchingNode, updateNode);
	}
	
	/**
	 * This method will process the conflict in the delta as choosen.
	 * @param oNode
	 */ 
	public void processConflict(Node oNode) {	
		// choice is an XPath relative to the conflict element. An absent attribute yields "" from
		// getAttribute, which leaves the conflict unapplied.
		String choice = ((Element)oNode).getAttribute("choice");
		if (choice.length() > 0) {
		    applyPatchFromCombinedDelta(domSupport.selectSingleNode(oNode
		                    , choice, this.deltaCachedXPathAPI));
		}
	}
	
	
	/**
	 * This method will process the delta Node.
	 * @param deltaDoc
	 * @param oDeltaNode
	 */
	public void processDelete(Document deltaDoc, Node oDeltaNode) {
		// The document parameter is the one searched; ApplyPatch passes the base here.
		String sNodePath = ((Element)oDeltaNode).getAttribute("path");
		Node matchingNode = domSupport.selectSingleNode(deltaDoc, sNodePath,this.baseCachedXPathAPI);		
		ProcessDelete(matchingNode,oDeltaNode);
	}

	
	/**
	 * This method will process the delta Node.
	 * @param oNode
	 * @param oDeltaNode
	 */
	public void ProcessDelete(Node oNode,Node oDeltaNode) 
	{
		if (oNode != null) {
			// The preceding comment is removed before the node itself, while both still share a
			// parent.
			processDeleteComment(oDeltaNode, oNode, this.baseDoc);
			oNode.getParentNode().removeChild(oNode);
			baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		} else {
			System.err.println("oNode is null in ProcessDelete");
		}
	}

	/**
	 * This method will process the delta Node.
	 * @param deltaDoc
	 * @param oDeltaNode
	 */ 
	public void processInsert(Document deltaDoc, Node oDeltaNode) {
	    // The entry's path is reduced by XMLMergeUtils.getParentPath, and the node found there
	    // receives the new content.
	    String path = XMLMergeUtils.getParentPath(((Element) oDeltaNode)
	                    .getAttribute("path"));
	    Node oBaseNode = domSupport.selectSingleNode(deltaDoc, path,
	                    baseCachedXPathAPI);
	    ProcessInsert(oBaseNode, oDeltaNode);
	}
	
	/**
	 * This method will process the delta Node.
	 * @param oBaseNode
	 * @param oDeltaNode
	 */ 
	public void ProcessInsert(Node oBaseNode, Node oDeltaNode)
	{
		if (oBaseNode != null) {
			Node oBeforeNode = null;
			// pos is 1-based and counts element children only, so text and comment children are
			// skipped. For example, pos="1" goes before the first element, pos="3" with two
			// element children appends, and pos="0" looks up "-1", finds nothing and also appends.
			// A non-numeric pos throws NumberFormatException.
			int nPos = Integer.parseInt(((Element)oDeltaNode).getAttribute("pos"))-1;
			
			//The config defines the root node as xml node, strip it off
			Node oInsertNode =  domSupport.selectSingleNode(oDeltaNode, "xmlNode/*",
			        deltaCachedXPathAPI);  
			Node oClonedInsertNode = XMLMergeUtils.cloneNode(oBaseNode.getOwnerDocument(), 
						oInsertNode, true);			
			
			// now process the child node
			HashMap childrenMap = new HashMap();
			String tmpStr;
			NodeList childNodes = oBaseNode.getChildNodes();
			oBeforeNode = null;
			childrenMap.clear();
			int j=0;
			for (int i = 0; i < childNodes.getLength(); i++) {
			    if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
			        tmpStr = Integer.toString(j++);
			        childrenMap.put(tmpStr, childNodes.item(i));
			    }
			}
			if (nPos < childrenMap.size()) {
			    oBeforeNode = (Node) childrenMap.get(Integer.toString(nPos));
			}
			
			
			if(oBeforeNode != null)
			{
				oBaseNode.insertBefore(oClonedInsertNode, oBeforeNode);
			}
			else
			{
				oBaseNode.appendChild(oClonedInsertNode);
			}
			// The comment is placed relative to the inserted clone, which by now has a parent.
			processInsertComment(oDeltaNode, oClonedInsertNode, this.baseDoc);
			baseCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		} else {
			System.err.println("oNode is null in ProcessInsert");
		}
	}

	/**
	 * Returns true when an insertComment entry was applied; the callers shown ignore the result.
	 */
	private boolean processInsertComment(Node oDeltaNode,
	                Node oClonedInsertNode, Document doc) {		
		//process insertComment
		//if there is allready a node of type comment just change the value
		//else create a new comment node and insert it before the cloned node
		Node oInsertCommentNode = domSupport.selectSingleNode(oDeltaNode, 
		        "insertComment", this.deltaCachedXPathAPI);
		Node prevCommentNode = null;
		Node newCommentNode = null;
		boolean retStatus = false;
		if(oInsertCommentNode != null)
		{
			String commmentText = ((Element)oInsertCommentNode).getAttribute("value");
			// An existing comment found by findPreviousCommentNode is rewritten instead of adding
			// a second one.
			prevCommentNode = XMLMergeUtils.findPreviousCommentNode(oClonedInsertNode);
			if((prevCommentNode != null) && (commmentText != null))
			{
				prevCommentNode.setNodeValue(commmentText);
				retStatus = true;
			}
			else if(commmentText != null)
			{			
				newCommentNode = doc.createComment(commmentText);			
				Node parentNode = oClonedInsertNode.getParentNode();   
				parentNode.insertBefore(newCommentNode, oClonedInsertNode);
				retStatus = true;
			}			
		}
		return retStatus;
	}
	
	/**
	 * Returns true whenever the delta holds a deleteComment, even if no comment was found to
	 * remove.
	 */
	private boolean processDeleteComment(Node oDeltaNode, Node oNode, Document doc) {		
		boolean retStatus = false;
		Node oDeleteCommentNode = domSupport.selectSingleNode(oDeltaNode, 
		        "deleteComment", this.deltaCachedXPathAPI);
		if(oDeleteCommentNode != null)
		{
			Node prevCommentNode = XMLMergeUtils.findPreviousCommentNode(oNode);
			if(prevCommentNode != null)
			{		
				Node parentNode = oNode.getParentNode();   
				parentNode.removeChild(prevCommentNode);
			}		
			retStatus = true;
		}
		return retStatus;
	}

	
	/**
	 * Rewrites the preceding comment only if one exists and never creates one; the result is false
	 * in every case.
	 */
	private boolean processUpdateComment(Node oDeltaNode, Node oNode) {		
		boolean retStatus = false;
		Node oUpdateCommentNode = domSupport.selectSingleNode(oDeltaNode, 
		        "updateComment", this.deltaCachedXPathAPI);
		if(oUpdateCommentNode != null)
		{
			Node commentNode = null;
			commentNode = XMLMergeUtils.findPreviousCommentNode(oNode);			
			if(commentNode != null)
			{				
				String commmentText = null;
				commmentText = ((Element)oUpdateCommentNode).getAttribute("value");				
				commentNode.setNodeValue(commmentText);
			}
		}
		return retStatus;
	}	
}
