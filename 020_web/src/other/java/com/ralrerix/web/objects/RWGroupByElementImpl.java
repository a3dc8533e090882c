/*
 * Holds one node of a group-by element tree (id, display and match text, type, current flag,
 * parent and child collection) and reads and writes it as XML. handleTree starts a SAX TreeHandler
 * rooted at this node. The handler first gathers lookup entries from an <esc> section, grouped by
 * node key. Then, for each <es>, it resolves or creates a group by and gives the current node a
 * fresh child collection for that unit. For each <e>, it builds a node from inline attributes or a
 * 1-based lookup index, descends into it, and on the closing tag adds it to its parent and climbs
 * back. buildStateBody writes the same <e>/<es> nesting back out.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.KeyedObject;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWGroupByElements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

class RWGroupByElementImpl implements RWGroupByElement, KeyedObject {
	/**
	 * Display text defaults to an empty string, while the match text stays null unless a
	 * constructor or parser sets it.
	 */
	private String displayName = "";
	private String matchName;	
	private boolean isCurrent;
	private int type;
	private String id;
	/**
	 * The parent is set only by TreeHandler, and children only when an <es> tag is parsed under
	 * this node.
	 */
	private RWGroupByElementImpl parent;
	private RWGroupByElementsImpl children;
	
	RWGroupByElementImpl() {}
	
	RWGroupByElementImpl(String id, String name, String matchText, int type, boolean isCurrent) {
		this.id = id;
		this.displayName = name;
		this.isCurrent = isCurrent;
		this.type = type;
		this.matchName = matchText;
	}
	
	RWGroupByElementImpl(String id, String dispText, int type, boolean isCurrent) {
		this(id, dispText, null, type, isCurrent);
	}
	
	public String getID() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	void setDisplayName(String name) {
		this.displayName = name;
	}

	public String getMatchName() {
		return matchName;
	}

	void setMatchName(String match) {
		this.matchName = match;
	}

	public boolean isCurrent() {
		return isCurrent;
	}

	public RWGroupByElement getParent() {
		return parent;
	}

	public RWGroupByElements getChildren() {
		return children;
	}
  
	/**
	 * KeyedList uses the id as the key, so RWGroupByElementsImpl treats two elements with the same
	 * id as duplicates.
	 */
	public Object _getObKey() {
		return id;
	}

	public int getType() {
		return type;
	}

	void setType(int t) {
		this.type = t;
	}
	
	void setCurrent(boolean current) {
		this.isCurrent = current;
	}

	/**
	 * Handles a &lt;e&gt; subtree.
	 * @param groupBys the group bys the parsed units belong to
	 * @param support the SAX support
	 * @param oiMap the object info map
	 */
	void handleTree(RWGroupBysImpl groupBys, SAXSupport support, WebObjectInfoImpl oiMap) {
		// The handler starts with this element as its current node, so every parsed <es>/<e>
		// subtree hangs beneath it.
		new TreeHandler(groupBys, support, oiMap, this);
	}
	
	/**
	 * Handles a single value.
	 * @param tag the tag name
	 * @param value the tag's value
	 */
	void handleValue(String tag, String value) {
		// Tags not listed here are ignored; a non-numeric element_type makes Integer.parseInt
		// throw NumberFormatException.
		if ("element_id".equals(tag)) {
			id = value;
		} else if ("display_text".equals(tag)) {
			displayName = value;
		} else if ("mtch_text".equals(tag)) {
			matchName = value;
		} else if ("element_type".equals(tag)) {
			type = Integer.parseInt(value);
		}		
	}
	
	void buildStateBody(WebXMLBuilder builder, int newIndent) {
		// Writes the current flag as the cet attribute, then the value tags, then any nested <es>,
		// the same layout TreeHandler reads.
		builder.addChild("e");
		{
			builder.addBoolAttribute("cet", isCurrent);
			builder.addValueTag("element_id", id);
			builder.addValueTag("display_text", displayName);
			builder.addValueTag("mtch_text", matchName);
			builder.addValueTag("element_type", type);
			if (children != null)
				children.buildStateBody(builder, newIndent);
		}
		builder.closeElement();
	}	 
	
	private static class LookUpElement {
		String id;
		String dispName;
		int type;
	}
	
	/**
	 * Parses a group by element tree. Elements may be given inline or as
	 * 1-based indexes into a lookup collection (&lt;esc&gt;) read beforehand.
	 */
	private static class TreeHandler extends WebAbstractHandler {
		/**
		 * Moves down to each new <e> element on its start tag and back to the parent on its end
		 * tag.
		 */
		RWGroupByElementImpl curElt;
		LookUpElement currentLookUpElement;
		List<LookUpElement> lookupElements;
		/**
		 * Maps each node key to its lookup entries in document order; an <e ix="n"> later reads
		 * entry n-1 of the list for its group by's key.
		 */
		private Map<String, List<LookUpElement>> lookUpElementMap;
		/**
		 * Maps a node key to the object info named by an rfd attribute, used when a group by for
		 * that key must be created.
		 */
		private Map<String, WebObjectInfo> nodeKeyUnitMap;
		boolean isDefinitionPopulated = false;
		RWGroupBy groupBy;
		RWGroupBysImpl groupBys;
		private boolean inLookupCollection = false;
		private String currentLookupNodeKey = null;
		private boolean hasLookups = false;
		
		public TreeHandler(RWGroupBysImpl groupBys, SAXSupport support, WebObjectInfoImpl oiMap, RWGroupByElementImpl curElt) {
			super(support, oiMap);
			this.groupBys = groupBys;
			this.curElt = curElt;
			// Read once at construction; it decides whether <es> may only find existing group bys
			// or may also add new ones.
			isDefinitionPopulated = this.groupBys.getDefImpl().isPopulated;
		}
		
		protected void doStartElement(String uri, String name, String qName,
				AttributesXt attr) throws SAXException {
			if ("esc".equals(name)) {
				// Both maps exist only after an <esc> start tag; the later <rwn>, rfd and ix
				// handling reads them.
				lookUpElementMap = new HashMap<>();
				nodeKeyUnitMap = new HashMap<>();
				inLookupCollection = true;
				hasLookups = true;
			} else if ("rwn".equals(name)) {
				currentLookupNodeKey = attr.getValue("key");
				// A repeated <rwn> with the same key appends to the existing list instead of
				// replacing it.
				if (lookUpElementMap.containsKey(currentLookupNodeKey)) {
					lookupElements = lookUpElementMap.get(currentLookupNodeKey);
				} else {
					lookupElements = new ArrayList<>();
					lookUpElementMap.put(currentLookupNodeKey, lookupElements);
				}
			} else if ("at".equals(name) || "con".equals(name) || "f".equals(name)) {
				String rfdKey = attr.getValue("rfd");
				if (StringUtils.isNotEmpty(rfdKey)) {
					WebObjectInfoImpl oimpl = _oiMap.getDependent(rfdKey);
					// put overwrites, so only the last rfd seen under a node key is kept.
					nodeKeyUnitMap.put(currentLookupNodeKey, oimpl);
				}
			} else if ("es".equals(name)) {
				RWGroupByUnitImpl unit;
				if (isDefinitionPopulated) {
					// If no group by matches, groupBy is left null, so the <e> tags inside this
					// <es> are skipped by the groupBy check below.
					groupBy = groupBys.getByKey(attr.getValue("nk"));
					//no matching group by: flag invalid units and skip this unit
					if (groupBy == null) {
						groupBys.hasInvalidUnits = true;
						return;
					}
					unit = (RWGroupByUnitImpl) groupBy.getUnit();
				} else {
					String unitKey = attr.getValue("nk");
					groupBy = groupBys.getByKeyFromList(unitKey);
					if (groupBy == null) {
						//groupby is not in the group by list yet,
						//construct one for the node key
						if (nodeKeyUnitMap != null && nodeKeyUnitMap.containsKey(unitKey)) {
							//the node key has a lookup object info, use it for the unit
							WebObjectInfo oi = nodeKeyUnitMap.get(unitKey);
							// The new group by is added with an empty third argument and takes the
							// lookup object info as its source.
							groupBy = groupBys.addImpl(oi, unitKey, "");
						} else {
							//no lookup object info, use a new empty filter for the unit
							WebFilter filter = groupBys.getDefImpl().getFactory().getObjectSource().getNewFilter();
							groupBy = groupBys.addImpl(filter, unitKey, "");
						}
					} 	
					unit = (RWGroupByUnitImpl) groupBy.getUnit();
				}
				// Replaces any earlier children of the current node; only a node flagged current
				// also makes this collection its unit's element set.
				curElt.children = new RWGroupByElementsImpl(unit);
				if (curElt.isCurrent)
					unit.setElements(curElt.children);
				
			} else if ("e".equals(name)) {
				if (inLookupCollection) {
					// Inside <esc>, an <e> is a lookup entry, not a tree node.
					currentLookUpElement = new LookUpElement();
					lookupElements.add(currentLookUpElement);
					currentLookUpElement.id = attr.getStrValue("ei");
					currentLookUpElement.type = attr.getIntValue("tp");
					currentLookUpElement.dispName = attr.getStrValue("disp_n");
				} else if (groupBy != null) {				
					// With ix="2", the second lookup entry under groupBy's key supplies id,
					// display name and type; without ix, k is -1 and the inline ei attribute is
					// used; with neither, the element keeps a null id.
					int k = attr.getIntValue("ix", -1);
					RWGroupByElementImpl elt = new RWGroupByElementImpl();
					elt.setCurrent(attr.getBoolValue("cet", false));
					if (k > -1) {
						LookUpElement look = lookUpElementMap.get(groupBy.getKey()).get(k - 1);
						elt.id = look.id;
						elt.displayName = look.dispName;	
						elt.type = look.type;
					} else if (StringUtils.isNotEmpty(attr.getStrValue("ei", ""))) {
						elt.id = attr.getStrValue("ei");
						elt.displayName = attr.getStrValue("disp_n");
						elt.type = attr.getIntValue("tp");
					}
					elt.parent = curElt;
					// Descends so that value tags and nested <es> tags apply to the new element.
					curElt = elt;
				}
				
			} 
		}
		
		protected void doEndElement(String uri, String name, String qName)
				throws SAXException {
			if ("esc".equals(name)) {
				inLookupCollection = false;
			} else if ("rwn".equals(name)) {
				currentLookupNodeKey = null;
			} else if ("es".equals(name)) {
				if (hasLookups) {
					if (groupBy != null) {
						// When lookups were read, the following <e> tags resolve ix against the
						// key of the group by returned by getPrevious().
						groupBy = groupBy.getPrevious();
					}
				}
			} else {
				if (curElt != null) {
					// Value tags end inside an <e> and overwrite what its attributes set.
					if ("element_id".equals(name))
						curElt.id = getText();
					else if ("display_text".equals(name))
						curElt.displayName = getText();
					else if ("mtch_text".equals(name))
						curElt.matchName = getText();
					else if ("element_type".equals(name))
						curElt.type = Integer.parseInt(getText());
					else if ("e".equals(name)) {
						if (curElt.parent != null && curElt.parent.children != null) {
							// add skips an id already present, then the parser climbs back to the
							// parent.
							curElt.parent.children.add(curElt);
							curElt = curElt.parent;
						} else 
							curElt.handleValue(name, getText());
					}
				} 
			}	
		}
		
	}
	
}
