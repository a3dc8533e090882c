/*
 * Holds a filter's expression and loads it lazily from the XML the superclass caches. Each
 * populate method resets local state, lets the superclass fill its cache, sets isCached and calls
 * only the superclass unCache. The first access through getFilterType, getExpression, the
 * short-XML handler or display generation then runs this class's unCache, which builds the
 * expression from the cached "exp" and "in" children. getXMLDoc rebuilds those two sections from
 * the loaded expression. The private processFlatAnsFr methods rewrite expression display XML,
 * replacing rfd references with "oi" elements taken from an info section.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.DOMSupport;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class WebFilterImpl
	extends WebObjectInfoImpl
	implements WebFilter {
	/**
	 * Set to 1 by reset; the unCache in this class never changes it.
	 */
	private int filterType;
	private WebExpressionImpl expression;
	/**
	 * True while the expression still has to be loaded from the superclass's cached XML; unCache
	 * clears it on the first load.
	 */
	private boolean isCached;
	private DOMSupport domSupport = DOMSupport.newInstance();
	/**
	 * This object's own change flag; isModified also asks the expression, and setModified pushes
	 * the value down to the expression's root node.
	 */
	private boolean modified;

	WebFilterImpl(WebObjectsFactory factory, String filterName) {
	    super(factory, filterName, 1);
	    reset();
	}

	WebFilterImpl(WebObjectsFactory factory) {
		super(factory, 1);
		reset();
	}

	/**
	 * Nulls the expression so the next unCache creates a fresh one instead of loading into the old
	 * one.
	 */
	private void reset() {
		filterType = 1;
		expression = null;
		isCached = false;
		modified = false;
	}

	@Override
	public int getFilterType() {
		if(isCached) {
			unCache();
		}
		return filterType;
	}

	/**
	 * The "exp" element of the short XML replaces the expression of the filter.
	 */
	public void populateFromShortXML(String xmlIn) throws WebObjectsException {
		try {
			WebUtils.parseXML(xmlIn, new ShortXmlHandler());
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * On each "exp" start element, the pending cached load runs first. Otherwise a later unCache
	 * would take the else branch and reload the cached "exp" into the expression parsed here,
	 * overwriting it.
	 */
	private class ShortXmlHandler extends AbstractHandler {
		protected void doStartElement(String uri, String localName, String qName, AttributesXt attributes)
				throws SAXException {
			if ("exp".equals(localName)) {
				if (isCached) {
					unCache();
				}
				expression = new WebExpressionImpl(factory);
				expression.handleShortXML(parser, attributes);
				modified = true;
			}
		}

		protected void doEndElement(String uri, String localName, String qName) {
		}
	}

	public WebExpression getExpression() {
		if(isCached) {
			unCache();
		}
		// An "exp"-less cache leaves expression null, so this lazy creation means the method never
		// returns null.
		if (expression == null) {
			expression = new WebExpressionImpl(factory);
		}
		return (WebExpression) expression;
	}

	@Override
	void populateFromXMLNode(Node objXMLNode) throws WebObjectsException {
		// Only super.unCache is called, so the expression is not built until first access.
		reset();
		super.populateFromXMLNode(objXMLNode);
		isCached = true;
		super.unCache();
	}

	@Override
	public void populate() throws WebObjectsException {
		reset();
		super.populate();
		isCached = true;
		super.unCache();
	}

	@Override
	public void populate(String filterName) throws WebObjectsException {
		// Unlike the other populate methods, isCached is set before the superclass runs. The
		// filter is then flagged modified, and that flag is copied to the root node of the
		// expression unCache later creates.
		reset();
		isCached = true;
		super.populate(filterName);
		super.unCache();
		this.setModified(true);
	}

	@Override
	void unCache() throws WebObjectsRuntimeException {
		try {
			super.unCache();
			String nodeName;
			Node inNode = null, expNode = null;
			if (isCached && super.isPopulated()) {
				isCached = false;
				Node root = objectXMLCache.getDocumentElement();
				NodeList rootList = root.getChildNodes();

				// If "exp" or "in" occurs more than once, the last occurrence wins.
				for (int i = 0; i < rootList.getLength(); i++) {
					Node childNode = rootList.item(i);
					nodeName = childNode.getNodeName();
					if ("exp".equals(nodeName)) {
						expNode = childNode;
					}
					else if ("in".equals(nodeName)) {
						inNode = childNode;
					}
				}
				// Without an "exp" child, expression stays null and getExpression later supplies
				// an empty one.
				if (expNode == null) {
					return;
				}
				WebObjectInfoMapImpl contextInfos =
					new WebObjectInfoMapImpl(factory);
				// Without an "in" child, the expression is loaded against an empty context map.
				if (inNode != null) {
					contextInfos.populateMap(inNode);
				}
				
				// A newly created expression gets this filter's modified flag on its root node; an
				// existing one is reloaded in place and keeps its own flag.
				if (expression == null) {
					WebExpressionImpl newExpression = new WebExpressionImpl(factory);
					newExpression.loadFromEXPNode(expNode, contextInfos);
					expression = newExpression;
					((WebNodeImpl)((WebExpression)expression).getRootNode()).setModified(this.modified);
				} else
					expression.loadFromEXPNode(expNode, contextInfos);
			}
		}
		catch (WebObjectsException wexc) {
			// unCache is called from getters that declare no checked exception, so the message and
			// error code are rethrown unchecked.
			throw new WebObjectsRuntimeException(
				wexc.getMessage(),
				wexc.getErrorCode());

		}
	}

	public String getXML(boolean formatted) {
		String baseXML = getXML();
		if (formatted)
			return WebUtils.encodeXMLString(baseXML);
		return baseXML;
	}

	public String getXML() {
		return domSupport.serialize(getXMLDoc());
	}

	/**
	 * While still cached, the expression has not been loaded and would have nothing to write, so
	 * the superclass document is returned unchanged.
	 */
	Document getXMLDoc() {
		Document doc = super.getXMLDoc();

		if (isCached) {
			return doc;
			}

		Element docElement = doc.getDocumentElement();
		NodeList docElemsList = docElement.getChildNodes();

		String nodeName;
		Node inNode = null, expNode = null;
		for(int i = 0; i < docElemsList.getLength(); i++) {
			Node childNode = docElemsList.item(i);
			nodeName = childNode.getNodeName();
			if ("in".equals(nodeName)) {
				inNode = childNode;
			}
			else if ("exp".equals(nodeName)) {
				expNode = childNode;
			}
		}

		String rfd = docElement.getAttribute("rfd");

		// keep the main folder entry, or else the entry the rfd attribute points to
		Element old_rfd = null;
		// Requires an "in" child whose children are all elements; otherwise this fails with a
		// NullPointerException or a ClassCastException.
		NodeList nl = inNode.getChildNodes();
		// The first entry with mf="1" wins and ends the scan; otherwise the last entry whose id
		// equals rfd is kept. Example: entries id 3 then id 5 with rfd="5" keep id 5, but if id 3
		// had mf="1" it would be kept at once.
		for (int i = 0; i < nl.getLength(); i++) {
			Element el = (Element)nl.item(i);
			String attr = el.getAttribute("mf");
			if (attr != null && "1".equals(attr)) {
				old_rfd = el;
				break;
			} else {
				String id = el.getAttribute("id");
				if (id != null && id.equals(rfd))
					old_rfd = el;
			}
		}
		// The old sections are dropped, and empty "in" and "exp" elements are appended at the end
		// of the root for the expression to fill.
		docElement.removeChild(inNode);
		if (expNode != null) {
			docElement.removeChild(expNode);
		}

		inNode = doc.createElement("in");
		docElement.appendChild(inNode);
		Element newExpNode = doc.createElement("exp");
		docElement.appendChild(newExpNode);

		// The kept entry moves into the new "in". Both its id and the root's rfd become "0", so
		// they still match.
		if (old_rfd != null) {
			inNode.appendChild(old_rfd);
			docElement.setAttribute("rfd", "0");
			old_rfd.setAttribute("id", "0");
		}

		// The counter is set to 1 before the expression writes its references; 0 is already taken
		// by the kept entry.
		WebRFDCounter rfdCounter = new WebRFDCounter();
		rfdCounter.setUniqueID(1);
		// Without an expression, the document keeps an empty "exp" and an "in" holding only the
		// kept entry, if any.
		if (expression == null)
			return doc;
		
		expression.setRFDCounter(rfdCounter);
		expression.generateXMLDoc(
			newExpNode,
			inNode,
			true);
		return doc;
	}
	
	boolean isModified(){
		if (modified)
			return true;
		if(this.expression != null)
			return this.expression.isModified();
		return false;
	}
	void setModified(boolean b){
		modified = b;
		if(expression != null)
			((WebNodeImpl)expression.getRootNode()).setModified(b);
	}

	@Override
	public WebDisplayHelper getDisplayHelper() {
		return new WebDisplayHelperImpl(factory, this);
	}

	@Override
	Element generateDisplayXMLFragment(Node root)
		throws WebObjectsException {
		// The expression must be loaded before its root node is rendered below.
		if (isCached) {
			unCache();
		}
		Element informationElem = super.generateDisplayXMLFragment(root);
		Document doc = informationElem.getOwnerDocument();
		// Only detailed display units get the filter element: an "f" containing an "exp" that
		// wraps the root node's display XML.
		if(displayUnitDetailed) {
			Node filterElem = doc.createElement("f");
			informationElem.appendChild(filterElem);

			Node filterExpElem = doc.createElement("exp");
			filterElem.appendChild(filterExpElem);
			Node root1 = ((WebNodeImpl)((WebExpressionImpl)getExpression()).getRootNode()).generateDisplayXMLNode(doc);
			filterExpElem.appendChild(root1);
		}
		return informationElem;
	}

	// Rewrites expression nodes for display, replacing references into the info section with object info elements
	private void processFlatAnsFrNode(Document doc, Element node, HashMap formInfoMap) {
		// Drops any "cc" attribute, rewrites this node according to its numeric nt attribute, then
		// recurses into every "nd" child. A non-numeric nt throws NumberFormatException.
		NodeList nl = node.getChildNodes();
		try{
			node.removeAttribute("cc");
		}catch(Exception e){
			// a failed attribute removal is ignored
		}
		switch(Integer.parseInt(node.getAttribute("nt"))) {
		case 1:
		case 5:
			// Children with an rfd are collected first and replaced afterwards, so removals do not
			// shift the live NodeList during the scan. Every rfd must be a key of formInfoMap, or
			// the lookup yields null. The new "oi" takes disp_n, or n when disp_n is empty.
			ArrayList al = new ArrayList();
			for(int i = 0; i < nl.getLength(); i++) {
				Element el = (Element)nl.item(i);
				String rfd1 = el.getAttribute("rfd");
				if(rfd1 != null && rfd1.length() > 0)
					al.add(el);
			}
			for(int i = 0; i < al.size(); i++) {
				Element el = (Element)al.get(i);
				String rfd1= el.getAttribute("rfd");
				Element parentInfoElem = (Element)formInfoMap.get(rfd1);
				Element infoNode1 = doc.createElement("oi");
				infoNode1.setAttribute("did", parentInfoElem.getAttribute("did"));
				infoNode1.setAttribute("tp", parentInfoElem.getAttribute("tp"));
				String disp_n = parentInfoElem.getAttribute("disp_n");
				if(disp_n != null && disp_n.length() > 0)
					infoNode1.setAttribute("disp_n", disp_n);
				else
					infoNode1.setAttribute("disp_n", parentInfoElem.getAttribute("n"));
				node.appendChild(infoNode1);
				node.removeChild(el);
			}
			break;
		case 2:
			// Only the first "mi" child is converted. The loop breaks because removing the child
			// shifts the live NodeList.
			for(int i = 0; i < nl.getLength(); i++) {
				Element el = (Element)nl.item(i);
				if("mi".equals(el.getNodeName())) {
					node.removeChild(el);
					processFlatAnsFrElems(el, node);
					break;
				}
			}
			break;
		case 4:
			Element elemNode = null;
			Node promptNode = null;
			Node dateFormsNode = null;
			// Picks the "dmy" and "op" children, plus an "nd" child with nt 4 that contains an
			// "op" of fnt 23, which becomes dateFormsNode.
			for(int i = 0; i < nl.getLength(); i++) {
				Node el = nl.item(i);
				String nodeName = el.getNodeName();
				if("dmy".equals(nodeName))
					promptNode = el;
				else if("op".equals(nodeName))
					elemNode = (Element)el;
				else if("nd".equals(nodeName)) {
					Element el1 = (Element)el;
					if(Integer.parseInt(el1.getAttribute("nt")) == 4) {
						NodeList nl1 = el1.getChildNodes();
						for(int j = 0; j < nl1.getLength(); j++) {
							Node cel = nl1.item(j);
							if("op".equals(cel.getNodeName()) && 
								Integer.parseInt(((Element)cel).getAttribute("fnt")) == 23) {
								dateFormsNode = el1;
							}
						}
					}
				}
			}

			if(promptNode != null) {
				NodeList nl1 = promptNode.getChildNodes();
				for(int j = 0; j < nl1.getLength(); j++) {
					Element cel = (Element)nl1.item(j);
					if("du".equals(cel.getNodeName())) {
						// Each "du" child gets a localized disp_n chosen by its ut value. For -2
						// and -1 the name comes from the info entry of the first child's rfd, and
						// that child is replaced by an "oi". A -1 or -2 unit with no child falls
						// through to the exception below.
						switch(Integer.parseInt(cel.getAttribute("ut"))) {
						case -4:
							cel.setAttribute("disp_n",
								ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481544));
							break;
						case -3:
							cel.setAttribute("disp_n",
								ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481543));
							break;
						case -2:
						case -1:
							Element unitElem = (Element)cel.getFirstChild();
							if(unitElem != null) {
								Element unitInfoElem = (Element)formInfoMap.get(unitElem.getAttribute("rfd"));
								cel.setAttribute("disp_n", unitInfoElem.getAttribute("n"));
								Element unitInfoNode = doc.createElement("oi");
								unitInfoNode.setAttribute("did", unitInfoElem.getAttribute("did"));
								unitInfoNode.setAttribute("tp", unitInfoElem.getAttribute("tp"));
								cel.appendChild(unitInfoNode);
								cel.removeChild(unitElem);
								break;
							}
							String[] msgArgs = {"at|dm",
								ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481581)};
							String msg = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147205115, msgArgs);
							throw new WebObjectsRuntimeException(msg, -2147205115);
						case 1:
							cel.setAttribute("disp_n",
								ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481542));
							break;
						default:
							cel.setAttribute("disp_n",
								ErrorMsgLib.getAndFormatString(factory.getIServerSession().getLocale(), -2147481541));
							break;
						}
					}
				}
			}//if(promptNode != null)

			if(dateFormsNode != null) {
				Node propertiesNode = null;
				Element listNode = null;
				NodeList nl1 = dateFormsNode.getChildNodes();
				for(int j = 0; j < nl1.getLength(); j++) {
					Node cel = nl1.item(j);
					String nodeName = cel.getNodeName();
					if("prs".equals(nodeName))
						propertiesNode = cel;
					else if("nd".equals(nodeName)) {
						Element el1 = (Element)cel;
						if(Integer.parseInt(el1.getAttribute("nt")) == 5)
							listNode = el1;
					}
				}
				String elements_pt;
				// optp becomes 3 only when properties exist and contain pr ix=5 v=0; otherwise it
				// is 2. The properties node is detached either way.
				if(propertiesNode != null) {
					dateFormsNode.removeChild(propertiesNode);
					if(domSupport.selectSingleNode(propertiesNode, "pr[@ix='5' and @v='0']") == null)
						elements_pt = String.valueOf(2);
					else
						elements_pt = String.valueOf(3);
				} else
					elements_pt = String.valueOf(2);
				// An nt 5 list inside dateFormsNode replaces dateFormsNode itself, and the
				// recursion at the end of this method then processes it.
				if(listNode != null)
					node.replaceChild(listNode, dateFormsNode);
				node.setAttribute("optp", elements_pt);
				int function = 0;
				// Maps the "op" child's fnt to a new code; an "op" child is required here.
				// Example: fnt 10 with pr ix=4 v=0 gives 4, with v=-1 gives 5, with neither gives
				// 0, and with no properties gives 5. Fnt 11 gives 1, 2, 0 and 2 in the same cases.
				// Unlisted values give 0.
				switch(Integer.parseInt(elemNode.getAttribute("fnt"))) {
				case 10:
				case 37:
					if(propertiesNode != null) {
						if(domSupport.selectSingleNode(propertiesNode, "pr[@ix='4' and @v='0']") != null) {
							function = 4;
							break;
						} else if(domSupport.selectSingleNode(propertiesNode, "pr[@ix='4' and @v='-1']") != null)
							function = 5;
						break;
					}
					function = 5;
					break;
				case 11:
				case 38:
					if(propertiesNode != null) {
						if(domSupport.selectSingleNode(propertiesNode, "pr[@ix='4' and @v='0']") != null) {
							function = 1;
							break;
						} else if(domSupport.selectSingleNode(propertiesNode, "pr[@ix='4' and @v='-1']") != null)
							function = 2;
					} else
						function = 2;
					break;
				case 44:
				case 71:
					function = 6;
					break;
				case 6:
				case 35:
					function = 7;
					break;
				case 7:
				case 36:
					function = 8;
					break;
				case 17:
				case 39:
					function = 3;
					break;
				default:
					break;
				}//switch(Integer.parseInt(elemNode.getAttribute("fnt")))
				elemNode.setAttribute("fnt", String.valueOf(function));
			}//if(dateFormsNode != null)
			break;
		default:
			break;
		}//switch(Integer.parseInt(node.getAttribute("nt")))
		for(int ii = 0; ii < nl.getLength(); ii++) {
			Node childEl = nl.item(ii);
			if("nd".equals(childEl.getNodeName()))
				processFlatAnsFrNode(doc, (Element)childEl, formInfoMap);
		}
	}
	
	private void processFlatAnsFrExp(Document doc, Element expNodeElement, Element informationElem) {
		
		// Keys every child of the info element by its id attribute; each child must be an element.
		HashMap formInfoMap = new HashMap();
		NodeList childElems = informationElem.getChildNodes();
		for(int j = 0; j < childElems.getLength(); j++) {
			Element elem = (Element)childElems.item(j);
			formInfoMap.put(elem.getAttribute("id"), elem);
		}
		childElems = expNodeElement.getChildNodes();
		// Only the first "nd" child of the expression element is processed; the recursion covers
		// its descendants.
		for(int j = 0; j < childElems.getLength(); j++) {
			Node childEl = childElems.item(j);
			if("nd".equals(childEl.getNodeName())) {
				processFlatAnsFrNode(doc, (Element)childEl, formInfoMap);
				break;
			}
		}
	}
	
	/**
	 * The last "oi" inside "in" is the source. A new "oi" copies its did and tp, using n as
	 * disp_n, and gets an "es" holding a copy of each "e" with its ei, disp_id and disp_n. All
	 * "es" children must be elements because of the cast.
	 */
	private void processFlatAnsFrElems(Element metricInfo, Element metricNode) {
		NodeList nl = metricInfo.getChildNodes();
		Element targetElem = null;
		Node elementsNode = null;
		Document doc = metricNode.getOwnerDocument();
		Element nMetricInfo = doc.createElement("oi");
		for(int i = 0; i < nl.getLength(); i++) {
			Node el = nl.item(i);
			if("in".equals(el.getNodeName())) {
				NodeList nl1 = el.getChildNodes();
				for(int j = 0; j < nl1.getLength(); j++) {
					Node el1 = nl1.item(j);
					if("oi".equals(el1.getNodeName()))
						targetElem = (Element)el1;
				}
			} else if("es".equals(el.getNodeName())) {
				elementsNode = el;
			}
		}
		if(targetElem != null) {
			nMetricInfo.setAttribute("did", targetElem.getAttribute("did"));
			nMetricInfo.setAttribute("tp", targetElem.getAttribute("tp"));
			nMetricInfo.setAttribute("disp_n", targetElem.getAttribute("n"));
		} else
			throw new WebObjectsRuntimeException("Cannot build display XML for an elements collection without a source.");
		metricNode.appendChild(nMetricInfo);
		Node newElementsNode = doc.createElement("es");
		nMetricInfo.appendChild(newElementsNode);
		if(elementsNode != null) {
			nl = elementsNode.getChildNodes();
			for(int i = 0; i < nl.getLength(); i++) {
				Element elementElem = (Element)nl.item(i);
				if("e".equals(elementElem.getNodeName())) {
					Element nEl = doc.createElement("e");
					nEl.setAttribute("ei", elementElem.getAttribute("ei"));
					nEl.setAttribute("disp_id", elementElem.getAttribute("disp_id"));
					nEl.setAttribute("disp_n", elementElem.getAttribute("disp_n"));
					newElementsNode.appendChild(nEl);
				}
			}
		}
	}

	/**
	 * Depth-first search that stops at the first match. Node type 5 is compared by its shortcut
	 * target, type 1 by its attribute info or its form info, and every other type only through its
	 * children.
	 */
	private boolean subtreeHasShortcutObject(WebNode rootNode, WebObjectInfo object){
		if ( rootNode.getNodeType() == 5 ){
			if (object.equals(((WebShortcutNodeImpl)rootNode).getTarget())) {
				return true;
			}
		} 
		else if ( rootNode.getNodeType() == 1 ){
			WebFormShortcutNode formShortcutNode = (WebFormShortcutNode)rootNode;
			if ( object.equals(formShortcutNode.getAttributeInfo())) {
				return true;
			}
			if ( object.equals(formShortcutNode.getFormInfo())) {
				return true;
			}
		}
		for (int i=0; i<rootNode.getChildCount(); i++){
			WebNode childNode = rootNode.getChild(i);
			if (subtreeHasShortcutObject(childNode, object)){
				return true;
			}
		}
		return false;
	}
		
	/**
	 * getExpression may trigger the pending cached load before the search.
	 */
	boolean hasShortcutObject(WebObjectInfo object){
		return(subtreeHasShortcutObject(getExpression().getRootNode(), object));
	}	

	public boolean isEmpty() {
		// getExpression never returns null, so the result is true exactly when the root node is
		// missing or has no children.
		WebExpression expression = getExpression();
		return expression == null || expression.getRootNode() == null || !expression.getRootNode().hasChildNodes();
	}
}
