/*
 * Compares a base and a new XML document and builds a delta document with a "deltaXML" root, then
 * saves it under tempFiles/. Recursion pairs each base element with its counterpart in the new
 * document, using XPath predicates built from the per-element ID rules in ConfigFileParser. Base
 * children with no match become delete entries, new children with no match become insert entries,
 * and matched pairs get update entries for attributes, text, CDATA and preceding comments. Every
 * entry is appended flat under currentNode and carries its full path. Construct the object, then
 * call generateDeltaXML() once.
 */
package com.ralrerix.sdk.tools.mergeXML;

import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLSupportException;

import java.io.File;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Compare
{
	/**
	 * Delta document being built; each init creates a new one and generateDeltaXML saves it.
	 */
	Document out = null;
	/**
	 * Parent of every delete, insert, update and split entry; recursion never changes it, so all
	 * entries are siblings under deltaXML.
	 */
	Node currentNode = null;
	DOMSupport domSupport;
	String outputFileName;
	ConfigFileParser oConfigFileParser;
	
	public final String FILE1 = "f1";
	public final String FILE2 = "f2";
	
	//adding these attributes to pass base and new file names and the XML Doc objects
	private String baseFileName;
	private String newFileName;
	private Document baseDOC = null;
	private Document newDOC = null;	
	/**
	 * One cached XPath API per document; each is replaced after an external file is spliced into
	 * that document's tree so later queries see the new children.
	 */
	private CachedXPathAPI baseCXPA = null;
	private CachedXPathAPI newCXPA = null;
	/**
	 * When false, config-src is diffed like any other attribute and no split entry or external
	 * load happens.
	 */
	private boolean loadPageConfigSubSections = true;
	
	//added to prevent double load of base file if already loaded by main app
	private boolean baseAlreadyProcessed = false;
	
	// setter method for boolean baseAlreadyProcessed
	public void setBaseAlreadyProcessed(boolean isAlreadyProcessed){
		baseAlreadyProcessed = isAlreadyProcessed;
	}
	
	/**
	 * Uses documents that are already parsed; arg5 is the output file name and arg6 sets
	 * loadPageConfigSubSections, which init does not read, so assigning it after init is harmless.
	 */
	public Compare(String arg1, Document xmlDoc1, String arg2, Document xmlDoc2, ConfigFileParser arg4, String arg5, boolean arg6)
	{
		baseFileName=arg1;
		newFileName=arg2;	
		baseDOC = xmlDoc1;
		newDOC = xmlDoc2;
		
		init(arg4, arg5);
		loadPageConfigSubSections = arg6;
		
	}
	
	/**
	 * Parses both paths itself and hands arg3 and arg4 to ConfigFileParser in swapped order; any
	 * exception is only printed, so a failed parse can leave init unrun and the documents null.
	 */
	public Compare(String arg1, String arg2, String arg3, String arg4, String arg5)	
	{
		try
		{
			File oBaseFile = null, oNewFile = null;
			baseFileName=arg1;
			newFileName=arg2;			
			oBaseFile = new File(arg1);
			domSupport = DOMSupport.newInstance();
			baseDOC = domSupport.parse(oBaseFile,false,null,false);
			oNewFile = new File(arg2);
			newDOC = domSupport.parse(oNewFile,false,null,false);
			init(arg3, arg4, arg5);
		}
		catch (Exception exc)
		{
			exc.printStackTrace();
			exc.getMessage();
		}
	}
	
	private void init(ConfigFileParser arg, String arg5)
	{
		// Resets all per-run state: a fresh output document, cleared currentNode and new XPath
		// caches for both sides.
		domSupport = DOMSupport.newInstance();
		out = domSupport.newDocument();
		oConfigFileParser = arg;
		outputFileName = arg5;
		currentNode = null;
		baseCXPA = domSupport.getNewCachedXPathAPI();
		newCXPA = domSupport.getNewCachedXPathAPI();
	}
	
	private void init(String arg3, String arg4, String arg5)
	{
		init(new ConfigFileParser(arg4,arg3),arg5);
	}

	public void generateDeltaXML()
	{
		// The deltaXML root exists only when both documents are present; otherwise the save below
		// writes out with no root.
		if (baseDOC != null && newDOC != null)
		{
			currentNode = out;
			Element rootElement = out.createElement("deltaXML");
			currentNode.appendChild(rootElement);
			currentNode = (Node)rootElement;
			if (baseDOC.hasChildNodes() && newDOC.hasChildNodes())
			{
				generateDeltaXML(domSupport.selectSingleNode(baseDOC,"/*",baseCXPA),domSupport.selectSingleNode(newDOC,"/*",newCXPA),"");
				
			}
		}
		// Relative path, so tempFiles is resolved against the working directory.
		XMLMergeUtils.save(out,"tempFiles/"+outputFileName);
		currentNode = null;
	}
	
	// a: 1 builds an attribute query, 4 a child element value query
	private String getQueryString(int a, Node n, String b, CachedXPathAPI cpa)
	{
		// Builds an XPath predicate from comma-separated keys. For a=1 and b="id,name", where n
		// has id="x" but no name: the loop adds "@id='x' and ", the missing last key adds nothing,
		// the trailing "and " is cut, and the result is "[@id='x' ]". A comma at index 0 skips the
		// loop and treats b as one key.
		int bl = 0, bl2 = 0, bl3 = 0;
		String je = "", qr = "", sd = "", atstr = "";
		bl2 = b.indexOf(",");
		
		if (a == 1)
			atstr = "@";
		
		if (bl2 > 0)
		{
			while (bl2 != -1)
			{
				je = b.substring(0,bl2);
				// Leading keys are always tested as attributes of n, but for a=4 they are written
				// without "@", so the predicate compares child elements of that name.
				if (((Element)n).hasAttribute(je))
				{
					qr += atstr + je + "='" + ((Element)n).getAttribute(je) + "'";
					qr += " and ";
				}
				b = b.substring(bl2+1,b.length());
				bl2 = b.indexOf(",");
			}
			if (a == 1 && ((Element)n).hasAttribute(b))
				qr += atstr + b + "='" + ((Element)n).getAttribute(b) + "'";
			else 
			if (a == 4 && 
				domSupport.selectSingleNode(n,b,cpa).getNodeValue().length() > 0)
					qr += b + "='" + domSupport.selectSingleNode(n,b,cpa).getNodeValue() + "'";
			bl3 = qr.length();
			if (bl3 >=4 && qr.substring(bl3-4,bl3).equals("and "))
				qr = qr.substring(0,qr.length() - 4);
		}
		else
		{
			if (a == 1 && 
				((Element)n).hasAttribute(b))
				qr = atstr + b + "='" + ((Element)n).getAttribute(b) + "'";
			else 
			if (a == 4 &&
					domSupport.selectSingleNode(n,b,cpa).getNodeValue().length() > 0)
					qr = b + "='" + domSupport.selectSingleNode(n,b,cpa).getNodeValue() + "'";
		}
		// An empty result means no key matched, and the caller then selects by element name alone.
		if (qr.length() > 0)
			sd = "[" + qr + "]";
		return sd;
	}
	
	private String getRelativePath(Node n, CachedXPathAPI cpa)
	{
		// Picks the predicate style from the element's configured type: 1 uses attribute keys, 2
		// uses a child element's text, 3 uses the node's own text, 4 uses getQueryString's
		// child-value form. A missing ID or any other type gives "". Types 2 and 3 read a first
		// child, so those elements need text content.
		String qs, rp = "";
		boolean bl;
		ConfigFileParser.ConfigObject nc = oConfigFileParser.getIDForElement(n.getNodeName());
		String str = nc.sNodeID;
		bl = (str != null)?true:false;
		switch(nc.iNodeType)
		{
			case 1:
				if (bl) 
				{ 
					qs = str;
					qs = getQueryString(1,n,qs,cpa);
					rp += qs;
				}
				break;
			case 2:
				if (bl) {
					rp += "[" + str + "='" + domSupport.selectSingleNode(n,str,cpa).getFirstChild().getNodeValue() + "']";
				}
				break;
			case 3:
				if (bl) {
					rp += "[.='" + n.getFirstChild().getNodeValue() + "']";
				}
				break;
			case 4:
				if (bl) {
					qs = str;
					qs = getQueryString(4,n,qs,cpa);
					rp += qs;
				}
				break;
			default:
				break;
		}
		return rp;
	}
	
	private Node getEquivalentNode(Node n1, Node n2, String pS, CachedXPathAPI cpa)
	{
		// Finds the child of n2 that corresponds to n1. Types 1, 2 and 4 select by n1's name plus
		// the predicate; type 3 uses the configured ID string as the path. Other types return
		// null, so such nodes always show up as delete plus insert.
		Node n = null;
		ConfigFileParser.ConfigObject nc = oConfigFileParser.getIDForElement(n1.getNodeName());
		String str = nc.sNodeID;
		switch(nc.iNodeType)
		{
			case 1:
				n = domSupport.selectSingleNode(n2,n1.getNodeName() + pS,cpa);
				break;
			case 2:
				n = domSupport.selectSingleNode(n2,n1.getNodeName() + pS,cpa);
				break;
			case 3:
				n = domSupport.selectSingleNode(n2,str + pS,cpa);
				break;
			case 4:
				n = domSupport.selectSingleNode(n2,n1.getNodeName() + pS,cpa);
				break;
			default:
				break;
		}
		return n;
	}
	
	private void generateDeltaXML(Node n1, Node n2, String parentPath)
	{
		String relativePath = "";
		int i, i1;
		Node n = null;
		// Pairs whose names differ, ignoring case, produce no entries at all.
		if (n1.getNodeName().equalsIgnoreCase(n2.getNodeName()))
		{
			try
			{
				relativePath = getRelativePath(n1,baseCXPA);
				// Accumulates the path. For example, a root "config" with no ID gives "/config",
				// and a type-1 child "page" keyed by name="home" gives
				// "/config/page[@name='home']".
				parentPath += "/" + n1.getNodeName() + relativePath;
				// Must run before the child loops: a config-src splice inside it appends external
				// children to n1 or n2, and those are then compared like ordinary children.
				updateAttributes(n1,n2,parentPath);
				if (n1.hasChildNodes())
				{
					NodeList nl = n1.getChildNodes();
					for (i = 0, i1 = 0; i < nl.getLength(); i++)
					{
						n = nl.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE)
						{
							// 1-based position counting element children only, so text and comment
							// nodes do not shift it.
							i1++;
							relativePath = getRelativePath(n,baseCXPA);
							// The predicate is computed on the base child but evaluated against
							// the new parent.
							Node n3 = getEquivalentNode(n,n2,relativePath,newCXPA);
							if (n3 != null)
								generateDeltaXML(n,n3,parentPath);
							else
							{
								currentNode.appendChild(createDeleteNode(n,parentPath + "/" + n.getNodeName() + relativePath,i1));
							}
						}
					}
				}
				
				// Matched pairs were already handled above, so this pass only looks for new
				// children that have no base counterpart.
				if (n2.hasChildNodes())
				{
					NodeList nl = n2.getChildNodes();
					int i2 = 0;
					for (i = 0, i2 = 0; i < nl.getLength(); i++)
					{
						n = nl.item(i);
						if (n.getNodeType() == Node.ELEMENT_NODE)
						{
							i2++;
							relativePath = getRelativePath(n,newCXPA);
							Node n3 = getEquivalentNode(n,n1,relativePath,baseCXPA);
							if (n3 == null)
							{
								currentNode.appendChild(createInsertNode(n,parentPath,relativePath,i2));
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				// An exception ends the remaining work for this pair only; each deeper call
				// catches its own.
				e.printStackTrace();
			}
		}
	}
	
	private void updateAttributes(Node n1, Node n2, String parentPath)
	{
		int l, l1;
		String nv1 = "";
		
		NamedNodeMap baseNNM = n1.getAttributes();
		NamedNodeMap newNNM = n2.getAttributes();
		l = baseNNM == null?0:baseNNM.getLength();
		l1 = newNNM == null?0:newNNM.getLength();
		Attr a = null, a1 = null;
		
		boolean bSplit = false;
		
		// True only when the single child is a text node.
		boolean baseText = (n1.getChildNodes().getLength() == 1 &&
							n1.getFirstChild().getNodeType() == Node.TEXT_NODE)
								?true:false;
		boolean newText = (n2.getChildNodes().getLength() == 1 &&
							n2.getFirstChild().getNodeType() == Node.TEXT_NODE)
								?true:false;
		boolean baseCdata = (n1.hasChildNodes() && 
				n1.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)
				?true:false;
		boolean newCdata = (n2.hasChildNodes() && 
				n2.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE)
				?true:false;
		// Skips nodes with nothing comparable, so no empty update entry is built.
		if (!(l != 0 || l1 != 0 || baseText || newText || baseCdata || newCdata))
		return;
		
		Element ue = out.createElement("update");
		ue.setAttribute("path",parentPath);
		for (int i = 0; i < l; i++)
		{
			a = (Attr)baseNNM.item(i);
			// A config-src attribute on the base side produces a split entry with the path and a
			// clone of n1 carrying all of its attributes. The external file is spliced in unless
			// the caller marked the base as already processed. The attribute itself is never
			// diffed.
			if(a.getName().equalsIgnoreCase("config-src") && loadPageConfigSubSections){
				Element splitterElement = out.createElement("split");
				splitterElement.setAttribute("path",parentPath);
				splitterElement.setAttribute("config-src",a.getValue());
				Element xmlNodeElement = out.createElement("xmlNode");
				
				Element cloneElement = (Element) XMLMergeUtils.cloneNode(out,n1,false);
				for(int ii = 0 ; ii<l;ii++){
					Attr s_attr = (Attr) baseNNM.item(ii);
					cloneElement.setAttribute(s_attr.getName(),s_attr.getValue());
				}
				
				xmlNodeElement.appendChild(cloneElement);
				splitterElement.appendChild(xmlNodeElement);				
				
				currentNode.appendChild(splitterElement);
				bSplit = true;
				//load external file
					if(!baseAlreadyProcessed){
				loadExternalFile(n1.getOwnerDocument(),(Element) n1,baseFileName,a.getValue());
			}
				baseCXPA = domSupport.getNewCachedXPathAPI();
			}else{
			
				// Missing in new gives deleteAttr; a differing value gives modifyAttr with the new
				// value. Values that differ only in case count as equal.
				a1 = (Attr)newNNM.getNamedItem(a.getNodeName());
				if (a1 == null)
				{

					ue.appendChild(createAttributeUpdateNode(2,a));
				}
				else if (!a.getNodeValue().equalsIgnoreCase(a1.getNodeValue()))
				{
					ue.appendChild(createAttributeUpdateNode(3,a1));
				}
			}
		}
		for (int i = 0; i < l1; i++)
		{
			a = (Attr)newNNM.item(i);
			if(a.getName().equalsIgnoreCase("config-src") && loadPageConfigSubSections ){
				//already loaded split addition element at base "if" so don't load.
				if(!bSplit){
					//always need split addition if modifications happen in new stuff and
					// none in base aside from config-src
					Element splitterElement = out.createElement("split");
					splitterElement.setAttribute("path",parentPath);
					splitterElement.setAttribute("config-src",a.getValue());
					Element xmlNodeElement = out.createElement("xmlNode");
					Element cloneElement = (Element) XMLMergeUtils.cloneNode(out,n2,false);
					for(int ii = 0 ; ii<l1;ii++){
						Attr s_attr = (Attr) newNNM.item(ii);
						cloneElement.setAttribute(s_attr.getName(),s_attr.getValue());
					}
					xmlNodeElement.appendChild(cloneElement);
					splitterElement.appendChild(xmlNodeElement);				
					currentNode.appendChild(splitterElement);
				}
				//load external file
				loadExternalFile(n2.getOwnerDocument(),(Element) n2,newFileName,a.getValue());
				newCXPA = domSupport.getNewCachedXPathAPI();			
			}else{
				// Attributes found only in the new node become addAttr entries.
				a1 = (Attr)baseNNM.getNamedItem(a.getNodeName());
				if (a1 == null)
				{
					ue.appendChild(createAttributeUpdateNode(1,a));
				}
			}
		}
		// Text is compared after trimming and ignoring case. An element's own node value is null,
		// so the else branch records new text whenever n1 has no children and the new text is
		// non-empty.
		if ((baseText || newText) && n2.hasChildNodes())
		{
			String nv3 = n2.getFirstChild().getNodeValue().trim();
			if (n1.hasChildNodes())
			{
				if (!n1.getFirstChild().getNodeValue().trim().equalsIgnoreCase(nv3))
					ue.appendChild(createUpdateTextNode(nv3));
			}
			else if (n1.getNodeValue() == null && nv3.length() > 0)
			{
				ue.appendChild(createUpdateTextNode(nv3));
			}
		}
		if (baseCdata || newCdata)
		{
			// Both sides CDATA with different content gives update; only new gives add; only base
			// gives delete.
			if (newCdata)
			{
				nv1 = n2.getFirstChild().getNodeValue().trim();
				if (baseCdata)
				{
					if (!n1.getFirstChild().getNodeValue().trim().equalsIgnoreCase(nv1))
					{
						ue.appendChild(createUpdateCDATANode(n2.getFirstChild(),"update"));
					}
				}
				else
				{
					ue.appendChild(createUpdateCDATANode(n2.getFirstChild(),"add"));
				}
			}
			else if (baseCdata)
			{
				ue.appendChild(createUpdateCDATANode(n2.getFirstChild(),"delete"));
			}
		}
		Node comment = appendCommentNodes(n1,n2);
		if (comment != null)
		{
			ue.appendChild(comment);
		}
		// Emitted only when some change was recorded; xmlNode holds a shallow clone of the base
		// element.
		if (ue.hasChildNodes())
		{
			Element xn = out.createElement("xmlNode");
			xn.appendChild(XMLMergeUtils.cloneNode(out,n1,false));
			ue.appendChild(xn);
			currentNode.appendChild(ue);
		}
	}
	
	private Node createUpdateTextNode(String str)
	{
		Element mt = out.createElement("modifyText");
		mt.setAttribute("value",str);
		
		return mt;
	}
	
	private Node createUpdateCDATANode(Node n, String qVal)
	{
		// The action is "update", "add" or "delete", and the CDATA node is wrapped in an xmlNode
		// child.
		Element mt = out.createElement("modifyCDATA");
		mt.setAttribute("action",qVal);
		Node xn = out.createElement("xmlNode");
		xn.appendChild(XMLMergeUtils.cloneNode(out,n,false));
		mt.appendChild(xn);
		return mt;
	}
	
	private Node createCommentNode(String tag, String newVal, String oldVal)
	{
		Element cm = out.createElement(tag);
		// oldValue is left out when it is null or empty.
		if (oldVal != null && oldVal.length() > 0)
			cm.setAttribute("oldValue",oldVal);
		cm.setAttribute("value",newVal);
		
		return cm;
	}

	// action: 1 add, 2 delete, 3 modify
	private Node createAttributeUpdateNode(int action, Attr a)
	{
		// Any action code other than 1 to 3 leaves the name empty, and DOM createElement rejects
		// an empty name.
		String sEAC = "";
		switch(action)
		{
			case 1:
				sEAC = "addAttr";
				break;
			case 2:
				sEAC = "deleteAttr";
				break;
			case 3:
				sEAC = "modifyAttr";
				break;
		}
		Element anu = out.createElement(sEAC);
		anu.setAttribute("name",a.getName());
		// deleteAttr records only the attribute name.
		if (action != 2)
			anu.setAttribute("value",a.getValue());
			
		return anu;
	}
	
	private Node createInsertNode(Node n, String parentPath, String relativePath, int pos)
	{
		// Path of the new node including its predicate; pos is its 1-based rank among the new
		// parent's element children. The node is deep-cloned along with any preceding comment.
		Element ie = out.createElement("insert");
		ie.setAttribute("pos",Integer.toString(pos));
		ie.setAttribute("path",parentPath + "/" + n.getNodeName() + relativePath);
		String nm = "insertComment";
		Node ie1 = ie;
		Node n1 = out.createElement("xmlNode");
		
		Node comment = XMLMergeUtils.findPreviousCommentNode(n);
		if (comment != null)
		{
			ie1.appendChild(createCommentNode(nm,comment.getNodeValue(),null));
		}
		n1.appendChild(XMLMergeUtils.cloneNode(out,n,true));
		ie1.appendChild(n1);
		
		return ie1;
	}
	
	private Node createDeleteNode(Node n, String parentPath, int pos)
	{
		// The path already ends with the node's name and predicate; pos counts base element
		// siblings.
		Element de = out.createElement("delete");
		de.setAttribute("path",parentPath);
		de.setAttribute("pos",Integer.toString(pos));
		Node de1 = de;
		Node n1 = out.createElement("xmlNode");
		String nm = "deleteComment";
		
		Node comment = XMLMergeUtils.findPreviousCommentNode(n);
		if (comment != null)
		{
			de1.appendChild(createCommentNode(nm,null,comment.getNodeValue()));
		}
		n1.appendChild(XMLMergeUtils.cloneNode(out,n,true));
		de1.appendChild(n1);
		return de;
	}
	
	private void loadExternalFile(Document xmlDoc,Element updatedNode,String parentConfigFile, String childConfigFile){
		// Resolves the child file against the parent's directory. For parent "C:\app\xml\main.xml"
		// and child "/WEB-INF/xml/pages/home.xml", the directory is "C:\app\xml", the child
		// becomes "pages/home.xml", and after slash conversion the result is
		// "C:\app\xml\pages\home.xml". Other child paths keep only the file name, and a parent
		// path with no separator resolves against ".".
		String FullPath = "";
		boolean winOS = false;
		if(parentConfigFile.indexOf("\\")>0){
			String ParentPath = parentConfigFile.substring(0,parentConfigFile.lastIndexOf("\\"));
			FullPath = ParentPath;
			winOS = true;
		}
		else if(parentConfigFile.indexOf("/") >0){
			String ParentPath = parentConfigFile.substring(0,parentConfigFile.lastIndexOf("/")); 
			FullPath = ParentPath;
		}
		else{
			//no directory in the parent path, use the current directory
			FullPath = ".";
		}
		String configPath = "/WEB-INF/xml/";
			if(childConfigFile.startsWith(configPath))
				childConfigFile = childConfigFile.substring(configPath.length());
			else
				childConfigFile = childConfigFile.substring(childConfigFile.lastIndexOf("/")+1);
		
		FullPath += "/" + childConfigFile;
		if(winOS)
			FullPath = StringUtils.replaceString(FullPath,"/","\\");
		Document extDoc = null;
		
		try{
			File f1 = new File(FullPath);
			extDoc = domSupport.parse(f1,false,null,true);
			NodeList nl;
			//append loaded file into node
			nl = domSupport.selectNodes(extDoc.getDocumentElement(), "*", domSupport.getNewCachedXPathAPI());
			
			// Each top-level element of the external file is deep-cloned into the owning document
			// and appended to updatedNode; a parse error is printed and the node is left
			// unchanged.
			for(int i = 0;i<nl.getLength();i++){
				updatedNode.appendChild(XMLMergeUtils.cloneNode(xmlDoc,nl.item(i),true));
			}
			
		}catch(XMLSupportException xse){
			xse.printStackTrace();
		}
		
	}
	
	private Node appendCommentNodes(Node n1, Node n2)
	{
		// Compares the nearest preceding comments exactly, case included, unlike the attribute and
		// text checks. Returns null when both comments are absent or equal.
		Node manuNode = null, cm1, cm2;
		cm1 = cm2 = null;
		cm1 = XMLMergeUtils.findPreviousCommentNode(n1);
		cm2 = XMLMergeUtils.findPreviousCommentNode(n2);
		if (cm1 != null && cm2 != null)
		{
			String nv1 = cm1.getNodeValue();
			String nv2 = cm2.getNodeValue();
			if (nv1.compareTo(nv2) != 0)
			{
				manuNode = createCommentNode("updateComment",nv2,nv1);
			}
		}
		else if (cm1 == null && cm2 != null)
		{
			manuNode = createCommentNode("insertComment",cm2.getNodeValue(),null);
		}
		else if (cm1 != null && cm2 == null)
		{
			manuNode = createCommentNode("deleteComment",null,cm1.getNodeValue());
		}
		return manuNode;
	}
	
}
