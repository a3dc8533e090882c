/*
 * Base for the report controls of a document definition: it keeps a control's key and type, its
 * links to target units, its dataset targets and its place-holder targets, and writes each edit as
 * a delta. Unit targets are Link objects and dataset targets are DsLink objects, and each one
 * registers itself both in this control and in its target's ctlLinks. Parsing runs handle (tag
 * attributes, then the body through a subclass and RwctlHandler), which gathers target keys and
 * dataset ids; onParsingEnd must follow to turn them into links. preBuildState and buildStateBody
 * write the same data back as an rwctl element, and startDelta stamps every delta with the tree
 * type, node key and control key.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.objects.rw.EnumWebControlSubType;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWSubtotals;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tasks.DocumentBinaryResultsTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.xml.sax.SAXException;

abstract class RWControlImpl implements RWControl {
	/**
	 * Holds Link objects. It starts as the shared immutable Collections.EMPTY_LIST, and the Link
	 * constructor swaps in an ArrayList on the first link, so adding to it directly before then
	 * would throw UnsupportedOperationException.
	 */
	List links;
	private int type; // control type
	private String key;
	private RWUnitDefImpl parent;
	private WebTemplateUnitImpl tu;
	private static final String[] EMPTY_KEYS = new String[0];
	/**
	 * Set only by onParsingEnd from the parsed rwtg keys. addTarget, removeTarget and
	 * removeAllTargets leave it unchanged.
	 */
	private String[] groupByTargetKeys = EMPTY_KEYS; // used to parse xml
	/**
	 * Starts true and changes only through setUnset.
	 */
	private boolean unsetFlag = true;
	/**
	 * handle creates it, RwctlHandler fills it at each closing rwtg, and onParsingEnd consumes it
	 * and sets it back to null.
	 */
	private List targetKeys; // temporary collection used by parser for rwtg targets
	/**
	 * True between the start and end of an rwtg_datasets element at depth 1. While it is true, rd
	 * elements at depth 4 are read as dataset targets.
	 */
	private boolean inDsTarget = false; // temporary flag used by parser for rwtg_dataset targets
	/**
	 * Kept in order without duplicates, because both the parser and addDatasetTarget check for the
	 * id first. An id that matches no dataset stays here but gets no DsLink.
	 */
	private List<String> datasetList = new ArrayList<>(); // list of target dataset IDs
	private int transactionAction; // transaction action of the control, 0 for the default one
	private boolean topMost; // the control is the top-most one of its target unit ("tpm")
	// place holder targets: target key to the progressive grid indexes targeted under it, in the order added
	private Map<String, Set<Integer>> placeHolderTargets = new LinkedHashMap<String, Set<Integer>>();
	/**
	 * Holds DsLink objects and uses the same shared-empty-list scheme as links.
	 */
	List dsLinks;

	/**
	 * The key goes through the definition's adjustKey before it is stored, so getKey may differ
	 * from key0. parent must already belong to a definition.
	 */
	RWControlImpl(int controlType, final String key0, RWUnitDefImpl parent) {
		links = Collections.EMPTY_LIST;
		dsLinks = Collections.EMPTY_LIST;
		type = controlType;
		key = parent.getRwDefImpl().adjustKey(key0);
		this.parent = parent;
	}

	// -----------------------------------------------------------
	// RWControl interface.
	// -----------------------------------------------------------
	
	public String getKey() {
		return key;
	}

	public int getType() {
		return type;
	}

	/**
	 * Counts unit links only. Dataset targets and place-holder targets are not included.
	 */
	public int getTargetCount() {
		return links.size();
	}

	public int getTransactionAction() {
		return transactionAction;
	}

	public boolean isTopMost() {
		return topMost;
	}

	/**
	 * Merges the indexes into a sorted set for the key. A new key goes to the end of the insertion
	 * order. Example: adding K with {3,1} and then K with {2,3} leaves K mapped to {1,2,3}. No
	 * delta is produced.
	 */
	public void addPlaceHolderTarget(String keyTartByName, final Set<Integer> indexes) throws WebObjectsException {
		Set<Integer> targeted = placeHolderTargets.get(keyTartByName);
		if (targeted == null) {
			targeted = new TreeSet<Integer>();
			placeHolderTargets.put(keyTartByName, targeted);
		}
		targeted.addAll(indexes);
	}

	/**
	 * A key left with no index is dropped.
	 */
	public void removePlaceHolderTarget(String keyTartByName, final Set<Integer> indexes) {
		// Example: with K mapped to {1,2}, removing {1,2,5} empties the set, so K is dropped. An
		// unknown key is ignored.
		Set<Integer> targeted = placeHolderTargets.get(keyTartByName);
		if (targeted != null) {
			targeted.removeAll(indexes);
			if (targeted.isEmpty())
				placeHolderTargets.remove(keyTartByName);
		}
	}

	/**
	 * Returns the live map, so a caller who changes it changes this control's state.
	 */
	public Map<String, Set<Integer>> getPlaceHolderTargets() {
		return placeHolderTargets;
	}

	public String[] getPlaceHolderGroupByTargetKeys() {
		// Keys come back in the order they were first added, following the LinkedHashMap.
		return placeHolderTargets.keySet().toArray(new String[placeHolderTargets.size()]);
	}
	
	/**
	 * Counts unit links, parsed group-by keys and dataset ids. Place-holder targets do not make
	 * this true.
	 */
	public boolean hasTargets() {
		return links.size() > 0 || groupByTargetKeys.length > 0
                || datasetList.size() > 0;
	}
	
	public String[] getGroupByTargetKeys() {
		return groupByTargetKeys;
	}

	public RWUnitDef getTarget(int i) {
		// i follows the order of links. An index out of range fails in the list lookup.
		return getLink(i).target;
	}

	public Enumeration<RWUnitDef> getTargets() {
		// The enumeration walks the links list itself through its fail-fast iterator, so adding or
		// removing targets while enumerating can throw ConcurrentModificationException.
		return new TargetEnum(links);
    }
	
	public boolean hasTarget(String targetKey) {
		// A linear scan by the target unit's key. It gives the same answer as getLink(targetKey)
		// != null.
		for (int i = 0, cnt = links.size(); i < cnt; i++) {
			if (getLink(i).target.getKey().equals(targetKey))
				return true;
		}
		return false;
	}

	public String getKeyContext() {
		// Joins three parts with the U+001E separator character. Example: tree type 1, node key N
		// and control key C give "1", separator, "N", separator, "C".
		return parent.getTreeType() + "\u001e" + parent.getControlNodeKey() + "\u001e" + getKey();
	}
	
	WebTemplateUnitImpl getTuImpl() {
		return tu;
	}
	
	void setTuImpl(WebTemplateUnitImpl tuImpl) {
		tu = tuImpl;
	}
	
	final RWDefinitionImpl getRwDefImpl() {
		return parent.getRwDefImpl();
	}
	
	RWUnitDefImpl getParentImpl() {
		return parent;
	}

	/**
	 * The unit this control belongs to.
	 */
	public RWUnitDef getParent() {
		return parent;
	}
	
	public void addTarget(String targetKey) throws WebObjectsException {
		addTarget(targetKey, "");
	}

	/**
	 * validateAdd rejects a target that is already linked. Constructing the Link registers it with
	 * both this control and the target. The delta is written only after the link exists. The base
	 * newLink ignores newLabel.
	 */
	public void addTarget(String targetKey, String newLabel) throws WebObjectsException {
		RWUnitDefImpl target = getRwDefImpl().findUnitImpl(targetKey);
		validateAdd(target);
		Link link = newLink(target, newLabel);
		generateAddTargetDelta(link);
	}
	
	void generateAddTargetDelta(Link link) {
		// After the tree, node and control tags that startDelta writes, the delta names the target
		// by its unit key.
		RWDelta delta = startDelta(67);
		delta.addValueTag("target_key", link.getBackendTargetKey());
		delta.endDelta();
	}
	
	public void removeTarget(String targetKey) throws WebObjectsException {
		removeTarget(getLink(targetKey));
	}

	List removeAllTargets() {
		// Walks backwards because removeTarget unlinks each link from this same list. The returned
		// keys are in reverse link order, and each removal writes its own delta. restoreTargets
		// can re-add them.
		List rc = new ArrayList(links.size());
		for (int i = links.size() - 1; i >= 0; i--) {
			Link link = (Link) links.get(i);
			rc.add(link.target.getKey());
			removeTarget(link);
		}
		return rc;
	}
	
	void removeTarget(Link link) {
		// The link leaves both lists before the removal delta is written.
		link.unlink();
		RWDelta delta = startDelta(68);
		delta.addValueTag("target_key", link.getBackendTargetKey());
		delta.endDelta();
	}
	
	void restoreTargets(List targetKeyList) throws WebObjectsException {
		// Uses addTarget, so each key is looked up and checked for duplicates again, and each one
		// writes an add delta.
		for (int i = 0, cnt = targetKeyList.size(); i < cnt; i++)
			addTarget((String) targetKeyList.get(i));
	}

	Link newLink(RWUnitDefImpl target, String newLabel) {
		return new Link(this, target);
	}
	
	void validateAdd(RWUnitDefImpl target) throws WebObjectsException {
		String targetKey = target.getKeyImpl();
		if (getLink(targetKey) != null)
			throw new WebObjectsException("Control " + getKey() + " already has target " + targetKey);
	}
	
	/**
	 * Returns null when no link has that target key.
	 */
	Link getLink(String targetKey) {
		for (int i = 0, cnt = links.size(); i < cnt; i++) {
			Link link = getLink(i);
			if (targetKey.equals(link.target.getKey()))
				return link;
		}
		return null;
	}

    /**
     * Null or empty ids give null. The match on getId is exact and case-sensitive, while
     * getDatasetById ignores case.
     */
    DsLink getDsLink(String targetDatasetId)
	{
		if (StringUtils.isEmpty(targetDatasetId))
		{
			return null;
		}
		for (int i = 0, cnt = dsLinks.size(); i < cnt; i++)
		{
			DsLink dsLink = (DsLink)dsLinks.get(i);
			if (targetDatasetId.equals(dsLink.dsTarget.getId()))
				return dsLink;
		}
		return null;
	}
	
	abstract RWObjectImpl newObject(RWControlDefImpl controlDef);

	abstract RWUnitImpl newDummyUnit(RWControlDefImpl controlDef);
	
	// -----------------------------------------------------------
	// WebObject interface.
	// -----------------------------------------------------------
	
	public Object _getObKey() {
		return key;
	}

	WebObjectInfoImpl getSourceImpl() {
		return null;
	}
	
	// -----------------------------------------------------------
	// Element selector overridden methods
	// -----------------------------------------------------------
    
	public boolean isShowAll() {
		return false;
	}

    public void setShowAll(boolean showAll) {
    }

	public void setTargetType(int targetType) {
		// The base control has no target type. getTargetType reports 0 and this setter throws.
		throw new UnsupportedOperationException("Not implemented for " + getClass().getName());
	}
	
	public int getTargetType() {
		return 0;
	}

	/**
	 * The info window target is kept in the InformationWindowTarget property of the
	 * FormattingView set of the control's unit; an empty value means none.
	 */
	public String getInfoWindowTarget() {
		// An empty stored value is turned into null, so null and "" both mean no target.
		String target = parent.getFormat().getValue("FormattingView", "InformationWindowTarget", null);
		return (target == null || target.length() == 0) ? null : target;
	}

	/**
	 * Null clears the target; any other key must name a unit of the document.
	 */
	public void setInfoWindowTarget(final String infoWindowMetricKey) throws IllegalArgumentException {
		// For a non-null key the lookup result is not used. Null is stored as an empty string,
		// which getInfoWindowTarget reads back as null. A checked WebObjectsException is rethrown
		// unchecked, keeping its message and error code.
		if (infoWindowMetricKey != null) {
			getRwDefImpl().findUnitImpl(infoWindowMetricKey);
		}
		try {
			parent.getFormat().setValue("FormattingView", "InformationWindowTarget", infoWindowMetricKey == null ? "" : infoWindowMetricKey);
		} catch (WebObjectsException e) {
			throw new WebObjectsRuntimeException(e.getMessage(), e.getErrorCode());
		}
	}

	// -----------------------------------------------------------
	// XML parsing.
	// -----------------------------------------------------------
	
	/**
	 * Entry point for parsing control info.
	 */
	void handle(SAXSupport parser, String name, AttributesXt attributes, WebObjectInfoImpl oi) throws SAXException {
		// Starts a fresh key list before each parse. The tag attributes are read before the body.
		targetKeys = new ArrayList<>();
		handleTag(name, attributes, oi);
		handleBody(parser, name, attributes, oi);
	}
	
	void handleTag(final String name, AttributesXt attributes, WebObjectInfoImpl oi) throws SAXException {
		// The defaults here (0 and false) match the values buildStateAttributes leaves out, so a
		// round trip keeps them.
		transactionAction = attributes.getIntValue("thact", 0);
		topMost = attributes.getBoolValue("tpm", false);
    }
    
	abstract void handleBody(final SAXSupport parser, final String name, AttributesXt attributes, WebObjectInfoImpl oi) throws SAXException;

	void onParsingEnd() {
		// linkTo skips keys that name no unit, but every key still goes into groupByTargetKeys.
		// Example: parsed keys A and X, where X is unknown, give one link to A and
		// groupByTargetKeys of A and X. Nulling targetKeys stops a second call from linking the
		// units again.
		if (targetKeys != null)	{
			groupByTargetKeys = new String[targetKeys.size()];
			final int targetKeysLength = groupByTargetKeys.length;
			for (int index = 0; index < targetKeysLength; index++) {
				String targetKey = (String) targetKeys.get(index);
				linkTo(targetKey);
				groupByTargetKeys[index] = targetKey;
			}
			targetKeys = null;
		}
        // Each dataset id gets a DsLink only when a dataset with a matching source object ID
        // exists.
        if (!datasetList.isEmpty())
		{
			for (int index = 0; index < datasetList.size(); index++)
			{
				dsLinkTo(datasetList.get(index));
			}
		}
	}

	// -----------------------------------------------------------
	// Serialization
	// -----------------------------------------------------------

	void buildStateOis(final WebXMLBuilder xml, WebObjectInfoImpl oi, int options) {
	}
	
	void buildStateBody(final WebXMLBuilder xml, WebFormatImpl format, WebObjectInfoImpl oi, int options) {
		// preBuildState leaves rwctl open so the format body can go inside it. The closeElement
		// below closes it.
		preBuildState(xml, oi, options);
		if (format != null && !format.isEmpty())
			format.buildXMLBody(xml);
		xml.closeElement();
	}

	public void buildStateBody(final WebXMLBuilder xml, WebObjectInfoImpl oi, int options, RWControlDefImpl ctlDef) {
		preBuildState(xml, oi, options);
		// Each non-empty format is wrapped in its own rwfmt element, with its format type in the
		// rwft attribute.
		for (int rwft : ctlDef.getFormatTypes()) {
			RWFormatImpl format = (RWFormatImpl)ctlDef.getFormat(rwft);
            if (format != null && !format.isEmpty())
	    	{
                xml.addChild("rwfmt");
                xml.addAttribute("rwft", rwft);
                format.buildContentXml(xml, false);
				xml.closeElement();
            }
        }
		xml.closeElement();
	}
	
	private void preBuildState(final WebXMLBuilder xml, WebObjectInfoImpl oi, int options) {
		// Writes the rwctl attributes, then one rwtg per unit link holding the target key, then
		// one rwtg_dataset/rpt/rd per dataset id with the id in did, and finally the subclass
		// content. The element is left open for the caller to close.
		xml.addChild("rwctl");
		buildStateAttributes(xml);
		if (links.size() > 0) {
			xml.addChild("rwtgs");
			for (int i = 0, cnt = links.size(); i < cnt; i++) {
				Link link = getLink(i);
				xml.addChild("rwtg");
				xml.addText(link.getBackendTargetKey());
				xml.closeElement();
			}
			xml.closeElement();
		}

        if (datasetList.size() > 0)
		{
			xml.addChild("rwtg_datasets");
			for (int i = 0, size = datasetList.size(); i < size; i++)
			{
				xml.addChild("rwtg_dataset");
				xml.addChild("rpt");
				xml.addChild("rd").addAttribute("did",datasetList.get(i));
				xml.closeElements("rwtg_dataset", true);
			}
			xml.closeElement();
		}

        buildTypeSpecific(xml, oi, options);
	}

	void buildStateAttributes(final WebXMLBuilder xml) throws XMLBuilderException {
		xml.addAttribute("ck", key);
		xml.addAttribute("rwctlt", type);
		// thact and tpm are written only when they differ from the defaults that handleTag uses.
		if (transactionAction != 0)
			xml.addAttribute("thact", transactionAction);
		if (topMost)
			xml.addAttribute("tpm", "1");
	}
	
    void buildTypeSpecific(final WebXMLBuilder xml, WebObjectInfoImpl oi, int options) {
		// default implementation does nothing
	}

    void linkTo(String targetKey) {
		// Unlike addTarget, a missing unit is skipped silently, and no duplicate check or delta
		// takes place. The parser relies on this.
		RWUnitDefImpl target = (RWUnitDefImpl) getRwDefImpl().findUnit(targetKey);
		if (target == null)
			return;
		
		new Link(this, target);// this will link the new Link object to both the control and the target
	}
    
    void dsLinkTo(String datasetId)
    { //use datasetId to retrieve the RWDataSetImpl object from the same instance
		// The dataset lookup is case-insensitive on the source object ID.
		RWDataSetImpl targetDataset = (RWDataSetImpl)getDatasetById(datasetId);
		if (targetDataset != null)
			new DsLink(this, targetDataset);
    }
    
	void copyLink(Link sourceLink) {
		// The copy points at the same unit, so that unit's ctlLinks gains the new link too.
		new Link(this, sourceLink.target);
	}
    
    void copyDsLink(DsLink sourceDsLink)
    {
		new DsLink(this, sourceDsLink.dsTarget);
    }

	RWControlImpl copyCtlImpl(String newKey, RWUnitDefImpl newOwner) {
		// Passes UNSPECIFIED, so a copy of type 0 or 1 always becomes an RWElementSelectorImpl,
		// whatever the source's subtype.
		RWControlImpl newImpl = newControl(this.type, EnumWebControlSubType.UNSPECIFIED, newKey, newOwner);
		newImpl.copyContent(this);
		return newImpl;
	}
	
	void copyContent(RWControlImpl source) {
		// copyCtlImpl calls this on a freshly made control. tu is shared rather than copied. The
		// place-holder sets are copied so that later edits do not leak between the controls. The
		// key, type, groupByTargetKeys and unset flag are not taken from the source.
		tu = source.tu;
		transactionAction = source.transactionAction;
		topMost = source.topMost;
		placeHolderTargets = new LinkedHashMap<String, Set<Integer>>();
		for (Map.Entry<String, Set<Integer>> entry : source.placeHolderTargets.entrySet())
			placeHolderTargets.put(entry.getKey(), new TreeSet<Integer>(entry.getValue()));
		if (source.links.size() > 0) {
			// Replaces the list before re-creating each link against the same targets. If the
			// source has no links, this control's list is left as it is.
			links = new ArrayList();
			for (int i = 0, cnt = source.links.size(); i < cnt; i++) {
				Link sourceLink = (Link)source.links.get(i);
				copyLink(sourceLink);
			}
		}
		if (source.dsLinks.size() > 0) {
			dsLinks = new ArrayList();
			for (int i = 0, cnt = source.dsLinks.size(); i < cnt; i++) {
				DsLink sourceDsLink = (DsLink)source.dsLinks.get(i);
				copyDsLink(sourceDsLink);
			}
		}
		datasetList.clear();
		// getDatasetTargets returns a copy, so the two controls do not share the id list.
		datasetList.addAll(source.getDatasetTargets());
	}
	
	void onChangeControlType(RWControlImpl srcCtl) {
		// by default does nothing
	}
	
	// -----------------------------------------------------------
	// Deltas.
	// -----------------------------------------------------------
	
	RWDelta startDelta(int deltaType) {
		// Every delta starts with the parent's tree type and node key and this control's key. The
		// caller adds its own tags and then calls endDelta.
		RWDelta delta = parent.getRwDefImpl().getDelta();
		delta.startDelta(deltaType);
		delta.addValueTag("rw_tree_type", parent.getTreeType());
		delta.addValueTag("rw_node_key", parent.getControlNodeKey());
		delta.addValueTag("rw_control_key", getKey());
		return delta;
	}
	
	void generateFormatDelta(boolean setDefaults) {
		RWFormatImpl formatImpl = parent.getFormatImpl();
		// Writes nothing unless the parent unit's format exists and has pending changes.
		if (formatImpl != null && formatImpl.hasDelta()) {
			RWDelta delta = startDelta(62);
			formatImpl.generateDeltaBody(delta, setDefaults);
			delta.endDelta();
		}
	}
	
	void generateCopyDelta(RWControlDefImpl ctlDefImpl) {
		// The source is this control, through the tags startDelta adds. The destination tags come
		// from ctlDefImpl.
		RWDelta delta = startDelta(74);
		delta.addValueTag("rw_tree_type_dest", ctlDefImpl.getTreeType());
		delta.addValueTag("rw_node_key_dest", ctlDefImpl.getControlNodeKey());
		delta.addValueTag("rw_control_key_dest", ctlDefImpl.getControlImpl().getKey());
		delta.endDelta();
	}
	
	void generateSetCurrentElementsDelta(List elements) {
		RWDelta delta = startDelta(63);
		addElementsToDelta(delta, elements);
		delta.endDelta();
	}
	
	protected static void addElementsToDelta(RWDelta delta, List elements) {
		// Each element is cast to String, so the list must hold Strings only.
		delta.addChild("element_ids_collection");
		for (int i = 0, elemCnt = elements.size(); i < elemCnt; i++)
			delta.addValueTag("element_id", (String) elements.get(i));
		delta.closeElement();
	}
	
	void generateClearTargetsDelta() {
		startDelta(69).endDelta();
	}
	
	void populateAddDelta(RWDelta delta) {
		delta.addValueTag("rw_control_type", type);
		delta.addValueTag("rw_control_key", key);
		// target keys
		SortedSet ss = new TreeSet();
		if (links.size() > 0) {
			for (int i = 0, cnt = links.size(); i < cnt; i++) {
				Link link = getLink(i);
				ss.add(link.getBackendTargetKey());
			}
			DocumentBinaryResultsTask.addSortedTargetKeyCollection(delta, ss);
		}
	}

	// -----------------------------------------------------------
	// Other
	// -----------------------------------------------------------

	final Link getLink(int i) {
		return (Link)links.get(i);
	}
	
	void addToLinks(Link link){
		// The Link constructor calls this after it makes sure links is a mutable list.
		links.add(link);
	}

    void addToDsLinks(DsLink dsLink)
    {
		dsLinks.add(dsLink);
    }
    
	static RWControlImpl newControl(int type, EnumWebControlSubType enumWebControlSubType, String controlKey, RWUnitDefImpl parent) {
		// Types 0 and 1 share the subtype check. Type 6 returns null, so callers must allow for
		// it. Type 5 and any other code throw IllegalArgumentException. Example: type 1 with
		// CONDITION_SELECTOR gives an RWConditionSelectorImpl.
		switch (type) {
			case 0:// attribute selector               
			case 1: // element selector               
				if (enumWebControlSubType == EnumWebControlSubType.CONDITION_SELECTOR) {
					return new RWConditionSelectorImpl(controlKey, parent);
				} else if (enumWebControlSubType == EnumWebControlSubType.TRANSACTION_INPUT_CONTROL) {
					return new RWTransactionSelectorImpl(controlKey, parent);
				}
				return new RWElementSelectorImpl(controlKey, parent);
			case 2:// metric selector               
				return new RWMetricSelectorImpl(controlKey, parent);
			case 3:// panel stack               
				return new RWPanelStackControlImpl(controlKey, parent);
			case 4:// action selector  
				return new RWActionSelectorImpl(controlKey, parent);
			case 6:// image selector 
				return null; // IMAGE SELECTOR CONTROL NOT IMPLEMENTED
			default:
				throw new IllegalArgumentException("Wrong control type " + type);
		}
	}

	/**
	 * Removes links that cross the boundary of the given subtree.
	 */
	static void beforeRemove(RWUnitDefImpl root) {
		beforeRemove(root, root);
	}

	private static void beforeRemove(RWUnitDefImpl root, RWUnitDefImpl node) {
		// For each node, this first removes incoming links from controls outside root, then
		// outgoing links from the node's controls to units outside root. The loops go backwards
		// because removeTarget takes the link out of the list being walked. Links that lie wholly
		// inside the subtree stay.
		for (int i = node.ctlLinks.size() - 1; i >= 0; i--) {
			Link link = (Link)node.ctlLinks.get(i);
			if (!link.ctl.parent.belongsTo(root))
				link.ctl.removeTarget(link);
		}
		List controls = node.getControlsImpl();
		for (int i = controls.size() - 1; i >= 0; i--) {
			RWControlImpl ctl = (RWControlImpl)controls.get(i);
			for (int j = ctl.links.size() - 1; j >= 0; j--) {
				Link link = (Link)ctl.links.get(j);
				if (!link.target.belongsTo(root))
					link.ctl.removeTarget(link);
			}
		}
		// Recurses with the same root, so belongsTo is always tested against the top of the
		// subtree being removed.
		for (int i = 0, cnt = node.getChildCount(); i < cnt; i++)
			beforeRemove(root, node.getChildImpl(i));
	}

    void onRemoveDataset(final RWDataSet dataset, RWControlDefImpl ctlDef) {
		// default implementation does nothing
	}
	
	String getAllAlias() {
		return null;
	}
	
	void setAllAlias(String alias) {
	}
	
	public RWSubtotals getSubtotals() {
		return null;
	}
	
	public boolean canUseSubtotals() {
		return false;
	}
	
	public boolean isUnset() {
		return unsetFlag;
	}
	
	void setUnset(boolean unset) {
		this.unsetFlag = unset;
	}
	
    /**
     * A link exists in both lists from the moment it is constructed. There is no separate add
     * step, and unlink undoes both sides.
     */
    static class Link {
		RWControlImpl ctl;
		RWUnitDefImpl target;

		/** Constructor links to parent control and the target of the link. */
		Link(RWControlImpl ctl, RWUnitDefImpl target) {
			this.ctl = ctl;
			this.target = target;
			// The identity check against the shared empty list decides when a real list must be
			// made before adding.
			if (this.target.ctlLinks == Collections.EMPTY_LIST)
				this.target.ctlLinks = new ArrayList();
			this.target.ctlLinks.add(this);
			if (this.ctl.links == Collections.EMPTY_LIST)
				this.ctl.links = new ArrayList();
			this.ctl.addToLinks(this);
		}

		/** Delete link from both the parent control and the target. */
		void unlink() {
			target.ctlLinks.remove(this);
			ctl.links.remove(this);
		}
		
		String getBackendTargetKey() {
			// Reads the target's current key, so a renamed unit is reported under its new key.
			return target.getKey();
		}
	}
	
    /**
     * Mirrors Link for datasets. The constructor registers the link in the dataset's ctlLinks and
     * in this control's dsLinks.
     */
    static class DsLink {
		RWControlImpl ctl;
		RWDataSetImpl dsTarget;

		/** Constructor links to parent control and the target of the link. */
		DsLink(RWControlImpl ctl, RWDataSetImpl target) {
			this.ctl = ctl;
			this.dsTarget = target;
			if (this.dsTarget.ctlLinks == Collections.EMPTY_LIST)
				this.dsTarget.ctlLinks = new ArrayList();
			this.dsTarget.ctlLinks.add(this);
			if (this.ctl.dsLinks == Collections.EMPTY_LIST)
				this.ctl.dsLinks = new ArrayList();
			this.ctl.addToDsLinks(this);
		}

		/** Delete link from both the parent control and the target. */
		void unlink() {
			dsTarget.ctlLinks.remove(this);
			ctl.dsLinks.remove(this);
		}
	}
	
    private static class TargetEnum implements Enumeration<RWUnitDef> {
		Enumeration<RWUnitDef> linkEnum;

		/**
		 * The list actually holds Link objects. nextElement turns each one into its target unit.
		 */
		TargetEnum(List<RWUnitDef> links) {
			linkEnum = Collections.enumeration(links);
		}

		public boolean hasMoreElements() {
			return linkEnum.hasMoreElements();
		}

		public RWUnitDef nextElement() {
			return ((Link) linkEnum.nextElement()).target;
		}
	}
	
	/**
	 * The meaning of each element depends on its depth. At depth 1, rwfmt goes to the parent unit
	 * and rwtg_datasets switches dataset reading on and off. At depth 4, rd gives a dataset id. At
	 * depth 2, a closing rwtg gives a target key. handle must run first so that targetKeys is not
	 * null.
	 */
	class RwctlHandler extends WebAbstractHandler {

		RwctlHandler(SAXSupport parser, WebObjectInfoImpl oi) {
			super(parser, oi);
		}

		/* (non-Javadoc)
		 * @see com.ralrerix.web.objects.WebAbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
		 */
		public void doStartElement(String nsURI, String localName, String qName, AttributesXt pAttributes) throws SAXException {
			if (depth == 1) {
				if ("rwfmt".equals(localName)) {
					RWControlImpl.this.parent.handleCtlFormat(parser, pAttributes);
                }
                else if ("rwtg_datasets".equals(localName))
                {
					inDsTarget = true;
                }

            }
            else if (depth == 4 && inDsTarget && "rd".equals(localName))
            {
                String rfd = null;
                String did = null;
                rfd = pAttributes.getValue("rfd");
                did = pAttributes.getValue("did");
                
                //If we have reference ID, use reference ID to find the dependent and get its ID;
                if (StringUtils.isNotEmpty(rfd)) 
                {
                    WebObjectInfoImpl oi = _oiMap.getDependent(rfd);
                    did = oi.getID() != null ? oi.getID() : did;
                }
                
                //If did is not empty and did is not in datasetList yet, add it to the datasetList
                if (StringUtils.isNotEmpty(did) && !datasetList.contains(did))
                {
                    datasetList.add(did);
                }
            }
		}
		
		/* (non-Javadoc)
		 * @see com.ralrerix.web.objects.WebAbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		protected void doEndElement(String nsURI, String localName, String qName) throws SAXException {
			if (depth == 1) {
                if ("rwtg_datasets".equals(localName)) {
                    inDsTarget = false;
                }
            } 
            else if (depth == 2 && "rwtg".equals(localName)) {
				// The collected text of the rwtg element is taken as one target unit key.
				targetKeys.add(getText());
			}
		}
	}
	
    ///////////////////////////////Server Dataset Methods//////////////////////////////

	public List<String> getDatasetTargets()
	{
		// Returns a copy, so changes the caller makes do not reach this control.
		return new ArrayList<String>(datasetList);
	}
	
	public boolean hasDatasetTarget(String targetDataSetId)
	{
		return datasetList.contains(targetDataSetId);
	}
	
	public void addDatasetTarget(String targetDatasetId) 
	{
		// Empty ids and ids already present are ignored without a delta or an error.
		if (StringUtils.isEmpty(targetDatasetId)) 
		{
			return;
		}

		if (hasDatasetTarget(targetDatasetId))
		{
			return;
		}

		// The type is read before the id is added. It falls back to 3 when no dataset matches. The
		// delta then records the id and type, and forceApplyChanges runs last.
		int type = getDatasetType(targetDatasetId);
		datasetList.add(targetDatasetId);

		// Link to the dataset and generate the new delta
		dsLinkTo(targetDatasetId);
		generateAddDatasetTargetDelta(targetDatasetId, type);

		getRwDefImpl().getRwInstanceImpl().forceApplyChanges();
	}
	
	/**
	 * Same as addDatasetTarget(String), with the dataset put at the given position of the target
	 * list.
	 */
	public void addDatasetTarget(String targetDatasetId, int index)
	{
		if (StringUtils.isEmpty(targetDatasetId) || hasDatasetTarget(targetDatasetId))
		{
			return;
		}

		int type = getDatasetType(targetDatasetId);
		// An index out of range makes List.add throw here, after the type lookup but before any
		// link or delta is created.
		datasetList.add(index, targetDatasetId);

		dsLinkTo(targetDatasetId);
		generateAddDatasetTargetDelta(targetDatasetId, type);

		getRwDefImpl().getRwInstanceImpl().forceApplyChanges();
	}

	int getDatasetType(String targetDatasetId)
	{
		// Example: an id that matches no dataset gives 3. Otherwise the source object's own type
		// is used.
		int type = 3;
		RWDataSet s = getDatasetById(targetDatasetId);
		if (s != null)
			type = s.getSourceObject().getType();
		return type;
	}
	
	void generateAddDatasetTargetDelta(String targetDatasetId, int type) {
		RWDelta delta = startDelta(127);
		delta.addValueTag("rw_data_set_id", targetDatasetId);
		delta.addValueTag("rw_data_set_type", type);
		delta.endDelta();
	}

	public void removeDatasetTarget(String targetDatasetId) 
 {
	 if (StringUtils.isEmpty(targetDatasetId))
	 {
		 return;
	 }
 
	 if (!hasDatasetTarget(targetDatasetId))
	 {
		 return;
	 }
 
	 // The id is removed before the unlink and the delta. The type for the delta is looked up
	 // again from the current datasets.
	 datasetList.remove(targetDatasetId);
 
	 // Unlink from the dataset and generate the new delta
	 DsLink dsLink = getDsLink(targetDatasetId);
	 if (dsLink != null)
		 dsLink.unlink();
	 generateRemoveDatasetTargetDelta(targetDatasetId, getDatasetType(targetDatasetId));

	 getRwDefImpl().getRwInstanceImpl().forceApplyChanges();
 }
 
	void generateRemoveDatasetTargetDelta(String targetDatasetId, int type) {
		RWDelta delta = startDelta(128);
		delta.addValueTag("rw_data_set_id", targetDatasetId);
		delta.addValueTag("rw_data_set_type", type);
		delta.endDelta();
	}

	public void removeAllDatasetTargets()
	{
		// Always writes the clear delta and applies changes, even when no dataset targets were
		// set.
		datasetList.clear();
		removeAllDsTargetLinks();
		startDelta(129).endDelta();
		getRwDefImpl().getRwInstanceImpl().forceApplyChanges();
	}
	
	private RWDataSet getDatasetById(String targetDatasetId)
	{
		RWDataSets datasets = getRwDefImpl().getDataSets();
		for (int i = 0; i < datasets.size(); i++)
		{
			// The match ignores case against the source object ID. targetDatasetId must not be
			// null, because compareToIgnoreCase is called on it.
			if (targetDatasetId.compareToIgnoreCase(datasets.get(i).getSourceObject().getID()) == 0)
				return datasets.get(i);
		}
		return null;
	}
	
	private void removeAllDsTargetLinks()
	{
		// unlink removes the entry from dsLinks, so walk backwards
		for (int i = dsLinks.size() - 1; i >= 0; i--)
		{
			DsLink dlink = (DsLink)dsLinks.get(i);
			dlink.unlink();
		}
	}
	
}
