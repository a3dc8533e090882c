/*
 * Builds display copies of a three-way XML merge by parsing a base document, two edited versions
 * and a combined delta whose insert, delete and update entries carry an XPath "path", a 1-based
 * "pos" and a "src" naming version 1 or 2. Normalize runs applyPatchforDisplay on each of the
 * three documents in turn. Each pass either clones delta subtrees into the document, through
 * processInsertForDisplay or processDeleteForDisplay with cloneNodeForDisplay and findChildNode,
 * or tags existing elements with an xmlMerge_action attribute. The delta document is only read,
 * through one cached XPath API, while the document being changed gets a fresh XPath API after
 * every insertion. The three patched documents are then saved under tempFiles.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.HashMap;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NormalizeXML {

	Document baseDoc;
	String sBaseFileName;
	Document version1Doc;
	String sVersion1FileName;
	Document version2Doc;
	String sVersion2FileName;
	Document combinedDeltaDoc;
	/**
	 * Used for every query against combinedDeltaDoc, which these methods never modify, so one
	 * instance serves all passes.
	 */
	CachedXPathAPI combinedDeltaCachedXPathAPI;
	/**
	 * XPath API for the document being patched; it is replaced at the start of each
	 * applyPatchforDisplay pass and after every subtree insertion so that later path lookups see
	 * the nodes just added.
	 */
	CachedXPathAPI currentDocCachedXPathAPI;
	Document output;

	/**
	 * Static, so each constructor call replaces the parser and XPath helper shared by every
	 * instance.
	 */
	static DOMSupport domSupport;

	/**
	 * Parses all four files by name; any XMLSupportException is only printed, leaving the
	 * documents not yet parsed as null.
	 */
	public NormalizeXML(String baseFileName, String version1FileName, String version2FileName,
			String combinedDeltaFileName) {
		try {
			domSupport = DOMSupport.newInstance();

			sBaseFileName = baseFileName;
			File baseFile = new File(sBaseFileName);
			baseDoc = domSupport.parse(baseFile, 
					false, 
					null, 
					true);

			sVersion1FileName = version1FileName;
			File version1File = new File(sVersion1FileName);
			version1Doc = domSupport.parse(version1File, 
					false, 
					null, 
					true);

			sVersion2FileName = version2FileName;
			File version2File = new File(sVersion2FileName);
			version2Doc = domSupport.parse(version2File, 
					false, 
					null, 
					true);

			File combinedDeltaFile = new File(combinedDeltaFileName);
			combinedDeltaDoc = domSupport.parse(combinedDeltaFile, 
					false, 
					null, 
					true);

			combinedDeltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
			
			output = domSupport.newDocument();
		} catch (XMLSupportException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Takes the three documents already parsed and only parses the delta file; the file names are
	 * kept just to name the saved copies.
	 */
	public NormalizeXML(Document baseDoc, Document version1Doc, Document version2Doc, String baseFileName, String version1FileName, 
			String version2FileName, String combinedDeltaFileName) {
		try {
			domSupport = DOMSupport.newInstance();

			sBaseFileName = baseFileName;
			this.baseDoc = baseDoc;

			sVersion1FileName = version1FileName;
			this.version1Doc = version1Doc;

			sVersion2FileName = version2FileName;
			this.version2Doc = version2Doc;

			File combinedDeltaFile = new File(combinedDeltaFileName);
			combinedDeltaDoc = domSupport.parse(combinedDeltaFile, 
					false, 
					null, 
					true);

			combinedDeltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
			
			output = domSupport.newDocument();
		} catch (XMLSupportException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same as the string constructor, but the saved copies are named with getName, so only the
	 * last path segment of each input is kept.
	 */
	public NormalizeXML(File baseFile, File version1File, File version2File,
			String combinedDeltaFileName) {
		try {
			domSupport = DOMSupport.newInstance();

			sBaseFileName = baseFile.getName();
			baseDoc = domSupport.parse(baseFile, 
					false, 
					null, 
					true);

			sVersion1FileName = version1File.getName();
			version1Doc = domSupport.parse(version1File, 
					false, 
					null, 
					true);

			sVersion2FileName = version2File.getName();
			version2Doc = domSupport.parse(version2File, 
					false, 
					null, 
					true);

			File combinedDeltaFile = new File(combinedDeltaFileName);
			combinedDeltaDoc = domSupport.parse(combinedDeltaFile, 
					false, 
					null, 
					true);

			combinedDeltaCachedXPathAPI = domSupport.getNewCachedXPathAPI();
			
			output = domSupport.newDocument();
		} catch (XMLSupportException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Needs at least four arguments; any beyond the fourth are ignored.
	 */
	public static void main(String[] args) {
		if (args.length < 4) {
			System.out.println("Usage : NormalizeXML baseversion version1 version2 combinedDelta");
		}
		else {
			String baseVersion = args[0];
			String version1 = args[1];
			String version2 = args[2];
			String combinedDelta = args[3];

			NormalizeXML normalizeXML = new NormalizeXML(baseVersion, version1, version2, combinedDelta);
			normalizeXML.Normalize();
		}
	}

	/**
	 * Patches the three documents in place, in the order base, version 1, version 2, and saves
	 * each to a path relative to the working directory, e.g. base file a.xml becomes
	 * tempFiles/_base_a.xml.
	 */
	public void Normalize() {
		applyPatchforDisplay(baseDoc, null);
		XMLMergeUtils.save(baseDoc, "tempFiles/_base_" + sBaseFileName);

		applyPatchforDisplay(version1Doc, "1");
		XMLMergeUtils.save(version1Doc, "tempFiles/_version1_" + sVersion1FileName);

		applyPatchforDisplay(version2Doc, "2");
		XMLMergeUtils.save(version2Doc, "tempFiles/_version2_" + sVersion2FileName);

	}


	/**
	 * With version null, every delta insert is cloned into the document and every delete and
	 * update target is tagged, with "conflict" used instead when a path was already seen in an
	 * earlier entry of any kind. With "1" or "2", that version's own deletes are cloned back in,
	 * its updates and top-level inserts are tagged, and the other version's top-level inserts are
	 * cloned in. Any other value does nothing.
	 */
	public void applyPatchforDisplay(Document oDoc, String version) {
		String sType;

		// Fresh API so no cached view from a previous pass over another document is reused.
		currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();

		if (version == null) {
			//conflict indicator
			HashMap<String, Boolean> m_hmPaths;

			m_hmPaths = new HashMap<String, Boolean>();
			m_hmPaths.clear();
			Element oElm = null;

			sType = "";
			//get complete list of insert operations
			NodeList combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//insert", combinedDeltaCachedXPathAPI);

			//process the list of insert operations
			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				processInsertForDisplay(oDoc, combinedDeltaDocList.item(i));
				//save current path in hash map for conflict detection
				oElm = ((Element) combinedDeltaDocList.item(i));
				// Recording insert paths here lets a later delete or update on the same path be
				// tagged as a conflict.
				if (m_hmPaths.get(oElm.getAttribute("path")) != null) {
					sType = "conflict";
				} else {
					m_hmPaths.put(oElm.getAttribute("path"), Boolean.TRUE);
				}
			}

			//get complete list of delete operations
			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//delete", combinedDeltaCachedXPathAPI);

			//process the list of delete operations
			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				// Reset per entry so the type from the previous entry does not carry over.
				sType = "delete";
				oElm = ((Element) combinedDeltaDocList.item(i));
				if (m_hmPaths.get(oElm.getAttribute("path")) != null) {
					sType = "conflict";
				} else {
					m_hmPaths.put(oElm.getAttribute("path"), Boolean.TRUE);
				}
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), sType);
			}

			//get complete list of update operations
			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//update", combinedDeltaCachedXPathAPI);

			//process the list of update operations
			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				sType = "update";
				oElm = ((Element) combinedDeltaDocList.item(i));
				if (m_hmPaths.get(oElm.getAttribute("path")) != null) {
					sType = "conflict";
				} else {
					m_hmPaths.put(oElm.getAttribute("path"), Boolean.TRUE);
				}
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), sType);
			}
		} else if (version.equals("1")) {
			NodeList combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//delete[@src='1']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				processDeleteForDisplay(oDoc, combinedDeltaDocList.item(i));
			}

			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//update[@src='1']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), "update");
			}

			// The absolute path selects only inserts directly under mergedDelta, unlike the //
			// queries used for delete and update.
			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "/mergedDeltaRoot/mergedDelta/insert[@src='1']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), "insert");
			}

			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "/mergedDeltaRoot/mergedDelta/insert[@src='2']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				// Inserts from the other version are absent from this document, so they are cloned
				// in, marked with their src.
				processInsertForDisplay(oDoc, combinedDeltaDocList.item(i));
			}
		} else if(version.equals("2")) {
			NodeList combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//delete[@src='2']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				processDeleteForDisplay(oDoc, combinedDeltaDocList.item(i));
			}

			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "//update[@src='2']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), "update");
			}

			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "/mergedDeltaRoot/mergedDelta/insert[@src='2']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				MarkActionForDisplay(oDoc, combinedDeltaDocList.item(i), "insert");
			}

			combinedDeltaDocList = domSupport.selectNodes(combinedDeltaDoc, "/mergedDeltaRoot/mergedDelta/insert[@src='1']", combinedDeltaCachedXPathAPI);

			for (int i=0; i<combinedDeltaDocList.getLength(); i++)
			{
				processInsertForDisplay(oDoc, combinedDeltaDocList.item(i));
			}
		}

	}

	/**
	 * Clones the delta's xmlNode child into oDoc under the parent of its path, unless a node
	 * already matches the path. pos is 1-based among element children: pos 3 becomes index 2 and
	 * the clones go before the third element child, or before the comment findChildNode picks for
	 * it; if the parent has fewer than three element children they are appended. A missing or
	 * non-numeric pos makes parseInt throw.
	 */
	public void processInsertForDisplay(Document oDoc, 
			Node oDeltaElm)
	{
		Node oNode = null;
		int iPosition, iLen;
		String sVersion;
		String sPath, sParentPath;
		Node oFirstChild;

		sPath = ((Element) oDeltaElm).getAttribute("path");

		//if node exists, do nothing.
		if (domSupport.selectSingleNode(oDoc, sPath, currentDocCachedXPathAPI) != null) return;

		//get parent path and source version for the delta
		sParentPath = XMLMergeUtils.getParentPath(((Element) oDeltaElm).getAttribute("path"));
		sVersion = ((Element) oDeltaElm).getAttribute("src");

		oNode = domSupport.selectSingleNode(oDoc, sParentPath, currentDocCachedXPathAPI);

		if (oNode != null) {
			//get position
			iPosition = Integer.parseInt(((Element) oDeltaElm).getAttribute("pos")) - 1;

			//clone subtree
			NodeList oClonedNodes = cloneNodeForDisplay (oDoc, 
					domSupport.selectSingleNode(oDeltaElm, "xmlNode/*", combinedDeltaCachedXPathAPI), 
					true, 
					sVersion,
					"insert",
					"true");

			//get firstchild
			oFirstChild = findChildNode(oNode, iPosition);

			//insert subtree
			if (oFirstChild != null) {
				iLen = oClonedNodes.getLength();
				for (int iNodes=0; iNodes<iLen; iNodes++) 
				{
					// The returned list is the live child list of the container element, so each
					// insert moves its first node out; item(0) therefore visits every node in
					// turn, e.g. a comment and then the element.
					oNode.insertBefore(oClonedNodes.item(0), oFirstChild);
				}
			}
			else {
				iLen = oClonedNodes.getLength();
				for (int iNodes=0; iNodes<iLen; iNodes++) 
				{
					oNode.appendChild(oClonedNodes.item(0));
				}
			}
			
			// The tree changed, so a new API is taken for later lookups.
			currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		}
		else {
			System.err.println("oNode is null in ProcessInsert");
		}

	}

	/**
	 * Restores a deleted subtree for display with the same positioning as processInsertForDisplay,
	 * tagged with action delete and without xmlMerge_empty. Unlike inserts, it does not first
	 * check whether the path already exists.
	 */
	public void processDeleteForDisplay(Document oDoc, 
			Node oDeltaElm)
	{
		Node oNode = null;
		int iPosition, iLen;
		String sVersion;
		String sParentPath;
		Node oFirstChild;

		//get parent path for the delta
		sParentPath = XMLMergeUtils.getParentPath(((Element) oDeltaElm).getAttribute("path"));

		//get parent node
		oNode = domSupport.selectSingleNode(oDoc, sParentPath, currentDocCachedXPathAPI);

		sVersion = ((Element) oDeltaElm).getAttribute("src");

		if (oNode != null) {
			//get position
			iPosition = Integer.parseInt(((Element) oDeltaElm).getAttribute("pos")) - 1;

			//clone subtree
			NodeList oClonedNodes = cloneNodeForDisplay (oDoc, domSupport.selectSingleNode(oDeltaElm, "xmlNode/*", combinedDeltaCachedXPathAPI), true, sVersion, "delete", null);

			//get firstchild
			oFirstChild = findChildNode(oNode, iPosition);

			if (oFirstChild != null) {
				//insert subtree
				iLen = oClonedNodes.getLength();
				for (int iNodes=0; iNodes<iLen; iNodes++) 
				{
					oNode.insertBefore(oClonedNodes.item(0), oFirstChild);
				}
			}
			else {
				//add node at the end
				iLen = oClonedNodes.getLength();
				for (int iNodes=0; iNodes<iLen; iNodes++) 
				{
					oNode.appendChild(oClonedNodes.item(0));
				}
			}

			currentDocCachedXPathAPI = domSupport.getNewCachedXPathAPI();
		}
		else {
			System.err.println("oNode is null in ProcessDeleteForDisplay");
		}

	}
	
	/**
	 * Tags the element at the delta's path with the given action; if the path matches nothing in
	 * oDoc, nothing changes.
	 */
	private void MarkActionForDisplay(Document oDoc, Node oDeltaElm, String sType) {
		Element oElm;
		String sPath;

		sPath = ((Element) oDeltaElm).getAttribute("path");

		oElm = (Element) domSupport.selectSingleNode(oDoc, sPath, currentDocCachedXPathAPI);

		if (oElm != null) {
			oElm.setAttribute("xmlMerge_action", sType);
		}

	}

	/**
	 * Rebuilds oNode from nodes created by oDoc, since DOM nodes from the delta document cannot be
	 * appended there directly. Only the top-level call adds the xmlMerge_src, xmlMerge_action and
	 * optional xmlMerge_empty attributes, because children recurse with bClonePrecComments false.
	 * The result is the child list of a throwaway container: an optional xmlMerge_visible_ comment
	 * followed by the copy. Node types other than element, comment, text and CDATA yield no copy.
	 * Any exception is printed and null is returned.
	 */
	public NodeList cloneNodeForDisplay (Document oDoc, 
			Node oNode,
			boolean bClonePrecComments,
			String sSrc,
			String sAction,
			String sMoved) {

		try {
			String sVal;
			NodeList oNodeList;
			Node oNewNode, tmpNode;
			Attr oResNode;
			NamedNodeMap oNodeMap;

			oNewNode = null;

			// Holds the results so callers get the comment and the copy as one NodeList.
			tmpNode = oDoc.createElement("container");

			switch (oNode.getNodeType()) {
			case Node.ELEMENT_NODE:
				oNewNode = oDoc.createElement(oNode.getNodeName());

				if (bClonePrecComments) {
					((Element) oNewNode).setAttribute("xmlMerge_src", sSrc);
					((Element) oNewNode).setAttribute("xmlMerge_action", sAction);
					if (sMoved != null) {
						((Element) oNewNode).setAttribute("xmlMerge_empty", sMoved);
					}
				}

				oNodeMap = oNode.getAttributes();

				for (int i=0; i<oNodeMap.getLength(); i++) {
					oResNode = oDoc.createAttribute(oNodeMap.item(i).getNodeName());
					sVal = oNodeMap.item(i).getNodeValue();
					oResNode.setValue(sVal);
					((Element) oNewNode).setAttributeNode(oResNode);
				}

				if (oNode.hasChildNodes()) {
					oNodeList = oNode.getChildNodes();
					//process the children recursively
					int nLength = oNodeList.getLength();
					// Only the copies are moved here; the source child list is left unchanged, so
					// reading its length once is enough.
					for (int j=0; j<nLength; j++) {
						NodeList oNewNodes = cloneNodeForDisplay(oDoc, oNodeList.item(j), false, null, null, null);
						int iLen = oNewNodes.getLength();
						for (int iNodes=0; iNodes<iLen; iNodes++) {
							oNewNode.appendChild(oNewNodes.item(0));
						}
					}
				}
				break;
			case Node.COMMENT_NODE:
				oNewNode = oDoc.createComment(oNode.getNodeValue());
				break;
			case Node.TEXT_NODE:
				oNewNode = oDoc.createTextNode(oNode.getNodeValue());
				break;
			case Node.CDATA_SECTION_NODE:
				oNewNode = oDoc.createCDATASection(oNode.getNodeValue());
				break;
			default:
				break;
			}

			// Looked up for every node cloned, children included, so each level may get its own
			// visible comment.
			sVal = XMLMergeUtils.getCommentNodeFromDelta(oNode, combinedDeltaCachedXPathAPI);
			if (sVal != null)
			{
				tmpNode.appendChild(oDoc.createComment("xmlMerge_visible_" + sVal));
			}

			if (oNewNode != null) tmpNode.appendChild(oNewNode);
			
			return tmpNode.getChildNodes();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}    

	}

	
	/**
	 * Returns the element child at zero-based index iPos, counting only element children, or null
	 * if there are not that many. If XMLMergeUtils.findPreviousCommentNode finds a comment for
	 * that child, the comment is returned instead so that insertions land ahead of it.
	 */
	private Node findChildNode(Node oPNode, int iPos) {
		Node oNode, oComment;
		Node oChild;
		NodeList oNodeList;
		int i, iIdx, iLen;

		oChild = null;
		oNodeList = null;
		iIdx = 0;

		//if there are children
		if (oPNode.hasChildNodes()) {
			//get list of children
			oNodeList = oPNode.getChildNodes();

			iLen = oNodeList.getLength();

			//process the children
			for (i = 0; i<iLen; i++) {
				oNode = oNodeList.item(i);
				//if node type is element
				if (oNode.getNodeType() == Node.ELEMENT_NODE) {
					//if position
					if (iIdx == iPos) {
						oChild = oNode;
						break;
					}
					iIdx++;
				}
			}
		}

		if (oChild != null) {
			//if a comment node precedes the element, insert before the comment
			oComment = XMLMergeUtils.findPreviousCommentNode(oChild);
			if (oComment != null) {
				oChild = oComment;
			}
		}

		return oChild;

	}


}
