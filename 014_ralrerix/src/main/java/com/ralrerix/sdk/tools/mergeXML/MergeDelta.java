/*
 * Merges two delta XML documents into one and marks a conflict wherever an entry of the second
 * touches a path that the first already changes. The constructor parses both files. merge then
 * runs in a fixed order. First, the first delta's update, insert and delete entries under
 * /deltaXML are tagged src="1" and their path attributes are recorded. Next, each update, insert
 * and delete of the second delta is tagged src="2", cloned into the first document, and either
 * appended to its root or placed in a conflict/version1/version2 element with the colliding
 * entries. Last, the first document's entries are copied into a new mergedDeltaRoot document and
 * saved.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;
import java.util.Vector;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public 
class MergeDelta
{
	/**
	 * deltaDoc1 is the working tree: second-delta entries are cloned into it and conflicts are
	 * built inside it, so after processing it holds the merged result, while deltaDoc2 is only
	 * read.
	 */
	Document	deltaDoc1,
				deltaDoc2;

	/**
	 * Each API queries one document; cachedXPathAPI1 is replaced after every change to deltaDoc1
	 * so later selections run over the current tree rather than an earlier cached view.
	 */
	CachedXPathAPI	cachedXPathAPI1,
					cachedXPathAPI2;

	/**
	 * Empty until createDeltaOutput copies the merged entries into it.
	 */
	Document	m_output;

	/**
	 * Entry lists per kind for each delta; each is read only inside the pass that selects it.
	 */
	NodeList	m_oInsertNodes1,
				m_oDeleteNodes1,
				m_oUpdateNodes1,
				m_oSplitNodes1,
				m_oInsertNodes2,
				m_oDeleteNodes2,
				m_oUpdateNodes2,
				m_oSplitNodes2;

	/**
	 * Paths of the first delta's entries in document order; second-delta entries are never added,
	 * so collisions are checked only against first-delta paths.
	 */
	Vector		m_oInsertPaths = new Vector(), 
				m_oUpdatePaths = new Vector(), 
				m_oDeletePaths = new Vector();

	/**
	 * Static, so each new instance replaces the one every instance uses.
	 */
	static DOMSupport domSupport;

	String		m_outputFile;

	/**
	 * The constructor
	 * @param deltaFile1	A string containing the path of the first delta file
	 * @param deltaFile2	A string containing the path of the second delta file
	 * @param outputFile	A string containing the path of where to save the merged delta
	 */
	public
	MergeDelta(String deltaFile1,
			   String deltaFile2,
			   String outputFile)
	{
		try
		{
			// If parsing fails the stack trace is printed and every field after the failing step
			// stays null.
			domSupport = DOMSupport.newInstance();
			File f = new File(deltaFile1);
			// parsed without an entity resolver
			deltaDoc1 = domSupport.parse(f, false, null, true);
			cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();

			f = new File(deltaFile2);
			// parsed without an entity resolver
			deltaDoc2 = domSupport.parse(f, false, null, true);
			cachedXPathAPI2 = domSupport.getNewCachedXPathAPI();

			m_outputFile = outputFile;
			m_output = domSupport.newDocument();
		}
		catch (XMLSupportException se)
		{
			se.printStackTrace();
		}
	}



	/**
	 * Command line entry point
	 * @param args	at position 0 should be the path of the first delta file
	 *				at position 1 should be the path of the second delta file
	 *				at position 2 should be the path of the file to save the merged delta into
	 */
	public static void main(String[] args)
	{
		String errorMsg = "";
		// Fewer than three arguments only print the usage line; extra arguments are ignored.
		if (args.length < 3)
		{
			System.out.println("Usage : MergeDelta deltafile1 deltafile2 outputfile");
		} else {
			new MergeDelta(args[0], args[1], args[2]).merge();
		}
	}

    /**
     * The order matters: the path lists must be filled before the second delta is compared against
     * them, and the output is copied only after all merging inside deltaDoc1 is done.
     */
    public void merge() {
		populateListsFromFirstDeltaFile();
		processSecondDeltaFile();
		createDeltaOutput();
		XMLMergeUtils.save(m_output, m_outputFile);
    }

	private void populateListsFromFirstDeltaFile()
	{
		Element element = null;
		int updateLenth = 0, i = 0;
		int insertLength = 0;
		int deleteLength = 0;
		int splitLength = 0;

		// populate the update lists
		try
		{
			// Only direct children of the /deltaXML root are read; src records the origin and
			// stays on the copies written to the output.
			m_oUpdateNodes1 = domSupport.selectNodes(deltaDoc1, "/deltaXML/update", cachedXPathAPI1);
			updateLenth = m_oUpdateNodes1.getLength();
			for(; i < updateLenth; i++)
			{
				element = (Element)m_oUpdateNodes1.item(i);
				element.setAttribute("src", "1");
				m_oUpdatePaths.add(element.getAttribute("path"));
			}

			m_oInsertNodes1 = domSupport.selectNodes(deltaDoc1, "/deltaXML/insert", cachedXPathAPI1);
			insertLength = m_oInsertNodes1.getLength();
			for(i = 0; i < insertLength; i++)
			{
				element = (Element)m_oInsertNodes1.item(i);
				element.setAttribute("src", "1");
				m_oInsertPaths.add(element.getAttribute("path"));
			}

			m_oDeleteNodes1 = domSupport.selectNodes(deltaDoc1, "/deltaXML/delete", cachedXPathAPI1);
			deleteLength = m_oDeleteNodes1.getLength();
			for(i = 0; i < deleteLength; i++)
			{
				element = (Element)m_oDeleteNodes1.item(i);
				element.setAttribute("src", "1");
				m_oDeletePaths.add(element.getAttribute("path"));
			}

			// mark that the split came form the first file
			m_oSplitNodes1 = domSupport.selectNodes(deltaDoc1, "/deltaXML/split", cachedXPathAPI1);
			splitLength = m_oSplitNodes1.getLength();
			for(i = 0; i < splitLength; i++)
			{
				element = (Element)m_oSplitNodes1.item(i);
				element.setAttribute("src", "1");
			}
		}
		catch (Exception e)
		{
		}
	}



	private void processSecondDeltaFile()
	{
		Element element = null;
		int updateLenth = 0, i = 0;
		int insertLength = 0;
		int deleteLength = 0;
		int splitLength = 0;
		int totalSplitLength = 0;

		try
		{
			// Kinds are handled as updates, then inserts, then deletes, each compared only with
			// first-delta paths, so two entries of the second delta never conflict with each
			// other; an exception ends the pass silently and keeps what was merged so far.
			m_oUpdateNodes2 = domSupport.selectNodes(deltaDoc2, "/deltaXML/update", cachedXPathAPI2);
			updateLenth = m_oUpdateNodes2.getLength();
			for(; i < updateLenth; i++)
			{
				element = (Element)m_oUpdateNodes2.item(i);
				element.setAttribute("src", "2");
				this.processUpdate(element);
			}

			m_oInsertNodes2 = domSupport.selectNodes(deltaDoc2, "/deltaXML/insert", cachedXPathAPI2);
			insertLength = m_oInsertNodes2.getLength();
			for(i = 0; i < insertLength; i++)
			{
				element = (Element)m_oInsertNodes2.item(i);
				element.setAttribute("src", "2");
				this.processInsert(element);
			}

			m_oDeleteNodes2 = domSupport.selectNodes(deltaDoc2, "/deltaXML/delete", cachedXPathAPI2);
			deleteLength = m_oDeleteNodes2.getLength();
			for(i = 0; i < deleteLength; i++)
			{
				element = (Element)m_oDeleteNodes2.item(i);
				element.setAttribute("src", "2");
				this.processDelete(element);
			}

			// take the splits from the second file only
			// if the first file has no splits
			m_oSplitNodes1 = domSupport.selectNodes(deltaDoc1, "/deltaXML/split", cachedXPathAPI1);
			// The first delta's splits are selected again through the current cachedXPathAPI1,
			// since deltaDoc1 has changed since the first pass.
			m_oSplitNodes2 = domSupport.selectNodes(deltaDoc2, "/deltaXML/split", cachedXPathAPI2);
			if(m_oSplitNodes1.getLength() == 0)
			{
				int totalSplitLength2 = m_oSplitNodes2.getLength();
				for (int j = 0; j < totalSplitLength2; j++) {
					element = (Element)m_oSplitNodes2.item(j);
					 element.setAttribute("src", "2");
					this.processSplit(element);
				}
			}
		}
		catch (Exception e)
		{
		}
	}



	private void createDeltaOutput()
	{
		try
		{
			// m_output must still be empty here; a second call would add a second root element to
			// the document, which DOM rejects.
			Node mergedDeltaRoot = m_output.createElement("mergedDeltaRoot");
			m_output.appendChild(mergedDeltaRoot);

			Node splits = m_output.createElement("splits");
			mergedDeltaRoot.appendChild(splits);

			Node mergedDelta = m_output.createElement("mergedDelta");
			mergedDeltaRoot.appendChild(mergedDelta);

			Node node;
			Node firstDeltaChild = null;
			// Only element children of the working root are copied, each cloned into m_output
			// before it is placed.
			NodeList children = domSupport.selectNodes(deltaDoc1.getDocumentElement(), "*", cachedXPathAPI1);
			for (int i = 0; i < children.getLength(); i++) {
				node = XMLMergeUtils.cloneNode(m_output, children.item(i), true);
				// Splits go to splits; other entries keep their order in mergedDelta, but each
				// conflict is inserted before the first non-conflict entry, so conflicts come
				// first in their own order: children [update A, conflict C1, insert B, conflict
				// C2] give C1, C2, A, B.
				if ("split".equals(node.getNodeName())) 
					splits.appendChild(node);
				else if (!node.getNodeName().equals("conflict")) {
					if (firstDeltaChild == null)
						firstDeltaChild = node;
					mergedDelta.appendChild(node);
				}
				else if (firstDeltaChild != null)
					mergedDelta.insertBefore(node, firstDeltaChild);
				else
					mergedDelta.appendChild(node);
			}
		}
		catch(Exception e)
		{
		}
	}



	private
	void processUpdate(Node node)
	{
		// The clone is made in deltaDoc1 up front because every branch places it in that document.
		Node cloned = XMLMergeUtils.cloneNode(deltaDoc1, node, true);
		String path = ((Element)node).getAttribute("path");

		// Update-update conflict
		if(m_oUpdatePaths.contains(path))
		{
			this.markUpdateUpdateConflict(path, cloned);
		}
		else
		{
			// update delete
			String associatedDelete = this.findAncestorMatch(m_oDeletePaths, path);
			if(associatedDelete != null)
			{
				markUpdateDeleteConflict(associatedDelete, path, cloned);
			}
			else
			{
				// No collision: the clone goes under deltaDoc1's first child, taken as the
				// /deltaXML root, and the API is renewed so later selections include it.
				deltaDoc1.getFirstChild().appendChild(cloned);
				cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
			}
		}
	}


private
	void processSplit(Node node)
	{
		// Splits skip all conflict checks and are not recorded in any path list.
		Node cloned = XMLMergeUtils.cloneNode(deltaDoc1, node, true);
		deltaDoc1.getFirstChild().appendChild(cloned);
		cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
	}

	private
	void processInsert(Node node)
	{
		Node cloned = XMLMergeUtils.cloneNode(deltaDoc1, node, true);
		String path = ((Element)node).getAttribute("path");

		// insert-insert conflict.. just take the first
		Vector paths = this.findExactMatches(m_oInsertPaths, path);
		int i = 0;
		// Duplicate first-delta paths yield several matches: the first call, with create true,
		// builds or extends the conflict, and later calls gather the remaining first-delta inserts
		// with that path into it.
		if(paths.size() > 0)
		{
			this.markInsertInsertConflict(path, (String)paths.get(i), cloned, true);

			//do the rest for the same deltas from the same XML doc
			for( i = 1;i < paths.size(); i++)
			{
				this.markInsertInsertConflict(path, (String)paths.get(i), cloned, false);
			}
		}
		else
		{
			// insert - delete conflict
			String associatedDelete = this.findAncestorMatch(m_oDeletePaths, path);
			if(associatedDelete != null)
			{
				markInsertDeleteConflict(associatedDelete, path, cloned);
			}
			else
			{
				// not an update conflict
				// not an insert conflict
				// not an insert/delete conflict
				// Just insert the node
				deltaDoc1.getFirstChild().appendChild(cloned);
				cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
			}
		}
	}

	private
	void processDelete(Node node)
	{
		Node cloned = XMLMergeUtils.cloneNode(deltaDoc1, node, true);
		String path = ((Element)node).getAttribute("path");
		int i = 0;

		// delete-delete conflict.. just take the first
		if(m_oDeletePaths.contains(path))
		{
			this.markDeleteDeleteConflict(path, cloned);
		}
		else
		{
			// stays true until the first conflict has been created
			boolean noConflict = true;

			// Matches are first-delta paths at or below the deleted path; the first match found
			// creates the conflict and every later match, of any kind, is moved into its version1.
			// Deleting /a with insert /a/x and update /a/y gives version1 holding both and
			// version2 holding the delete.
			Vector pathMatches = findSubTreeMatches(m_oInsertPaths, path);
			if(pathMatches.size() > 0)
			{
				markDeleteInsertConflict(path, (String)pathMatches.get(0), cloned, noConflict);
				noConflict = false;
				for(i = 1; i < pathMatches.size(); i++)
				{
					this.markDeleteInsertConflict(path, (String)pathMatches.get(i), cloned, noConflict);
				}
			}

			pathMatches = findSubTreeMatches(m_oUpdatePaths, path);
			if(pathMatches.size() > 0)
			{
				markDeleteUpdateConflict(path, (String)pathMatches.get(0), cloned, noConflict);
				noConflict = false;
				for(i = 1; i < pathMatches.size(); i++)
				{
					this.markDeleteUpdateConflict(path, (String)pathMatches.get(i), cloned, noConflict);
				}
			}

			// Exact duplicates were handled above, so only deletes whose path extends this one can
			// match here.
			pathMatches = findSubTreeMatches(m_oDeletePaths, path);
			if(pathMatches.size() > 0)
			{
				markDeleteDeleteConflict(path, (String)pathMatches.get(0), cloned, noConflict);
				noConflict = false;
				for(i = 1; i < pathMatches.size(); i++)
				{
					this.markDeleteDeleteConflict(path, (String)pathMatches.get(i), cloned, noConflict);
				}
			}

			// A delete is added on its own only when it touched no first-delta entry.
			if(noConflict)
			{
				deltaDoc1.getFirstChild().appendChild(cloned);
				cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
			}
		}
	}

	private
	void markInsertInsertConflict(String p1, String p2, Node doc2Insert, boolean create)
	{
		String x = "/deltaXML/insert[@path = \"" + p2 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		// A null result means the first-delta insert was already moved into a conflict, so the
		// clone joins that conflict's version2 beside the earlier second-delta insert.
		if(e == null)
		{
			// the insert doesn't exist
			boolean append = true;
			x = "/deltaXML/conflict/version1/insert[@path = \"" + p2 + "\"]";
			e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
			updateConflictNode(e, doc2Insert, append);
		}
		else
		{
			// the insert exists and we need to know if we are updating an
			// existing conflict, or if we are creating a new conflict
			if(create)
			{
				createConflictNode(e, doc2Insert);
			}
			else
			{
				// The conflict for this path already exists while this first-delta insert still
				// stands at the root: it is found through the second-delta insert in version2 and
				// moved into the sibling version1.
				String x1 = "/deltaXML/conflict/version2/insert[@path = \"" + p1 + "\"]";
				boolean append = false;
				updateConflictNode((Element)domSupport.selectSingleNode(deltaDoc1, x1, cachedXPathAPI1), e, append);
			}
		}
	}

	private
	void markDeleteDeleteConflict(String p1, Node n)
	{
		// The first-delta delete with the same path and the second-delta clone form a new
		// conflict.
		String x = "/deltaXML/delete[@path = \"" + p1 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		createConflictNode(e, n);
	}

	private
	void markInsertDeleteConflict(String p1, String p2, Node n)
	{
		// p1 is the first-delta delete path from findAncestorMatch; if an earlier second-delta
		// entry already wrapped that delete, the node joins version2 of that conflict.
		String x = "/deltaXML/delete[@path = \"" + p1 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		if(e != null)
		{
			// if the delete exists as a valid delete
			createConflictNode(e, n);
		}
		else
		{
			// the delete was previously marked as a conflict
			boolean addAfter = true;
			x = "/deltaXML/conflict/version1/delete[@path = \"" + p1 + "\"]";
			e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
			updateConflictNode(e, n, addAfter);
		}
	}

	private
	void markUpdateDeleteConflict(String p1, String p2, Node d2Update)
	{
		// Same handling as for an insert under a deleted path, with the second-delta update as the
		// node added.
		String x = "/deltaXML/delete[@path = \"" + p1 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		if(e != null)
		{
			// if the delete exists as a valid delete
			createConflictNode(e, d2Update);
		}
		else
		{
			// the delete was previously marked as a conflict
			boolean addAfter = true;
			x = "/deltaXML/conflict/version1/delete[@path = \"" + p1 + "\"]";
			e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
			updateConflictNode(e, d2Update, addAfter);
		}
	}
	private
	void markDeleteInsertConflict(String p1, String p2, Node doc2Delete, boolean create)
	{
		// p1 is the second-delta delete path and p2 a first-delta insert at or below it; with
		// create they form a new conflict, otherwise the insert moves into version1 of the
		// conflict already holding this delete.
		String x = "/deltaXML/insert[@path = \"" + p2 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		if(create)
		{
			createConflictNode(e, doc2Delete);
		}
		else
		{
			boolean addAfter = false;
			String x1 = "/deltaXML/conflict/version2/delete[@path = \"" + p1 + "\"]";
			updateConflictNode((Element)domSupport.selectSingleNode(deltaDoc1, x1, cachedXPathAPI1), e, addAfter);
		}
	}

	private
	void markDeleteUpdateConflict(String p1, String p2, Node doc2Delete, boolean create)
	{
		// Same scheme as markDeleteInsertConflict, for a first-delta update at or below the
		// deleted path.
		String x = "/deltaXML/update[@path = \"" + p2 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		if(create)
		{
			createConflictNode(e, doc2Delete);
		}
		else
		{
			boolean addAfter = false;
			String x1 = "/deltaXML/conflict/version2/delete[@path = \"" + p1 + "\"]";
			updateConflictNode((Element)domSupport.selectSingleNode(deltaDoc1, x1, cachedXPathAPI1), e, addAfter);
		}
	}

	private
	void markDeleteDeleteConflict(String p1, String p2, Node doc2Delete, boolean create)
	{
		// Same scheme for a first-delta delete whose path extends the deleted one.
		String x = "/deltaXML/delete[@path = \"" + p2 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		if(create)
		{
			createConflictNode(e, doc2Delete);
		}
		else
		{
			boolean addAfter = false;
			x = "/deltaXML/conflict/version2/delete[@path = \"" + p1 + "\"]";
			updateConflictNode((Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1), e, addAfter);
		}
	}


	private
	void markUpdateUpdateConflict(String p1, Node n)
	{
		// The first-delta update with the same path and the second-delta clone form a new
		// conflict.
		String x = "/deltaXML/update[@path = \"" + p1 + "\"]";
		Element e = (Element)domSupport.selectSingleNode(deltaDoc1, x, cachedXPathAPI1);
		createConflictNode(e, n);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// UTILITY METHODS
	//////////////////////////////////////////////////////////////////////////////////////
	private
	void createConflictNode(Element docAElement, Node docBNode)
	{
		// The conflict takes docAElement's place among its siblings, then docAElement moves into
		// version1 and docBNode into version2; appending version1 first makes the two adjacent
		// siblings, which updateConflictNode relies on, and DOM refuses nodes of another document,
		// so docBNode must belong to deltaDoc1.
		Node conflictNode = deltaDoc1.createElement("conflict");
		Node ver1 = deltaDoc1.createElement("version1");
		Node ver2 = deltaDoc1.createElement("version2");

		Node parent = docAElement.getParentNode();
		parent.insertBefore(conflictNode, docAElement);
		parent.removeChild(docAElement);
		ver1.appendChild(docAElement);
		ver2.appendChild(docBNode);
		conflictNode.appendChild(ver1);
		conflictNode.appendChild(ver2);
		cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
	}


	private
	void updateConflictNode(Element docAElement, Node docBNode, boolean addAfter)
	{
		Node insertionPos = null;
		// docAElement lies in version1 or version2 of a conflict; addAfter picks version2, the
		// next sibling of its parent, otherwise version1, the previous sibling, and appending
		// moves docBNode out of wherever it stood.
		if(addAfter)
		{
			insertionPos = docAElement.getParentNode().getNextSibling();
		}
		else
		{
			insertionPos = docAElement.getParentNode().getPreviousSibling();
		}
		insertionPos.appendChild(docBNode);
		cachedXPathAPI1 = domSupport.getNewCachedXPathAPI();
	}

	private
	String findAncestorMatch(Vector matches, String path)
	{
		String thisDocPath;
		// An exact match wins; otherwise the first entry in list order that is a string prefix of
		// path is returned, so entries [/x, /a/b] with path /a/b/c give /a/b, and null means no
		// entry covers the path.
		if(matches.contains(path))
		{
			return path;
		}
		for(int i = 0; i < matches.size(); i++)
		{
			thisDocPath = (String)matches.elementAt(i);
			if(path.startsWith(thisDocPath))
			{
				return thisDocPath;
			}
		}
		return null;
	}

	private
	Vector findExactMatches(Vector matches, String path)
	{
		String thisDocPath;
		// One result per equal entry, so [/a, /b, /a] with /a gives [/a, /a]; empty when none
		// match.
		Vector exactMatches = new Vector();

		for(int i = 0; i < matches.size(); i++)
		{
			thisDocPath = (String)matches.elementAt(i);
			if(path.equals(thisDocPath))
			{
				exactMatches.add(thisDocPath);
			}
		}

		return exactMatches;
	}

	private
	Vector findSubTreeMatches(Vector matches, String path)
	{
		String thisDocPath;
		// Reverse of findAncestorMatch: keeps entries that start with path, including path itself,
		// in list order, so /a against [/a/x, /b, /a] gives [/a/x, /a].
		Vector exactMatches = new Vector();
		for(int i = 0; i < matches.size(); i++)
		{
			thisDocPath = (String)matches.elementAt(i);
			if(thisDocPath.startsWith(path))
			{
				exactMatches.add(thisDocPath);
			}
		}
		return exactMatches;
	}
}
