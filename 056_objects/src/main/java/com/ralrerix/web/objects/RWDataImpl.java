/*
 * Holds the data tree of one rw instance: a root section plus an index that maps each definition
 * key to the units created from that definition. The tree is built from a SAX stream. handle
 * resets the root, reads the truncation flag and starts a DataHandler, which walks nested rwn
 * elements with a stack of open sections and hands rows, formats, current selections and change
 * types to the inner handlers. Sections and objects made through newSection and newObject are
 * registered in the index, which findUnits and keyed iteration read. The root and the index are
 * shared mutable state, replaced by reset and reRegisterUnist.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.SAXXMLStringDumper;
import com.ralrerix.web.objects.rw.EnumRWUnitTypes;
import com.ralrerix.web.objects.rw.RWData;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.objects.rw.RWVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The RWDataImpl is the DTO object which contains the data for the current rw document
 * instance.
 */
class RWDataImpl implements RWData, EnumRWUnitTypes {

	/**
	 * Source class name passed to the logger on FINE entries, and the prefix of the row handler's
	 * name on SEVERE entries.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.objects.RWDataImpl";
    /**
     * Never null after construction; reset reads its definition to build the root.
     */
    private RWInstanceImpl rwInstance;
    private RWSectionImpl root;				// The root of the data tree
    /**
     * Maps a definition key to a list of units built from that definition, kept in creation order
     * unless a position was given; raw types, so reads cast the value to List.
     */
    private HashMap unitsByDefKey = new HashMap();	// The units by the definition key

    /**
     * Set from the "xmn" attribute of the element that starts each parse; false when that
     * attribute is absent.
     */
    private boolean truncatedFlag;

    /**
     * Rejects a null instance before reset dereferences it.
     */
    RWDataImpl(RWInstanceImpl rwInstance) {
        if(rwInstance == null) throw new IllegalArgumentException("RWInstance should not be null");
        this.rwInstance = rwInstance;
        reset();
    }

    /**
     * Replaces the root with a new section built from the definition's root section.
     */
    void reset() {
        // create a new root
        root = newSection(rwInstance.getDefinitionImpl().getRootSectionImpl());
        registerUnit(root);
    }

    public RWInstance getRwInstance() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "getRwInstance", "Property value", rwInstance);
    	}
        return rwInstance;
    }

    public RWSection getRoot() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "getRoot", "Property value", root);
    	}
        return root;
    }

    /**
     * Returns the list held in the index itself, so later registrations under the same key show up
     * in it; a key with no units gives the shared immutable empty list.
     */
    public List findUnits(String key) {
        List lst = (List)unitsByDefKey.get(key);
        return lst!=null?lst:Collections.EMPTY_LIST;
    }

    /**
     * A null settings object is replaced by defaults from the factory's source. An empty layout
     * key walks the whole tree from the root; otherwise each unit registered under that key is
     * iterated in index order, so only the subtrees built from that definition are visited.
     */
    void iterate(RWVisitor iter, RWIterateSettings settings)throws WebObjectsException {
        if(settings==null) {
            settings = rwInstance.getFactory().getRWSource().createIterateSettings();
        }
        if(StringUtils.isEmpty(settings.getLayoutKey())){
            root.iterate(iter, settings);
        } else {
            List lst = findUnits(settings.getLayoutKey());
            if(lst!=null){
                int n = lst.size();
                for (int i = 0; i < n; i++) {
                    ((RWUnitImpl)lst.get(i)).iterate(iter, settings);
                }
            }
        }
    }

    /**
     * Builds and indexes the section but does not attach it; callers add it to a parent
     * themselves.
     */
    RWSectionImpl newSection(RWSectionDefImpl def) {
        RWSectionImpl section = new RWSectionImpl(def);
        registerUnit(section);
        return section;
    }

    RWObjectImpl newObject(RWUnitDefImpl def){
        return newObject(def, -1);
    }

    /**
     * The object comes from the definition's own factory method, so its concrete class follows the
     * definition; ind sets its place in the index list.
     */
    RWObjectImpl newObject(RWUnitDefImpl def, int ind) {
        RWObjectImpl obj = def.newObject();
        registerUnit(obj, ind);
        return obj;
    }

    /**
     * Always appends at the end of the key's list.
     */
    void registerUnit(RWUnitImpl unit){
    	registerUnit(unit, -1);
    }

    /**
     * The key's list is created on first use. An index inside the list inserts there and shifts
     * later units; a negative index, or one equal to or past the size, appends. Example: with 3
     * units, ind 1 makes the unit the second one, while ind 3 or -1 makes it the fourth.
     */
    private void registerUnit(RWUnitImpl unit, int ind){
        List lst = (List) unitsByDefKey.get(unit.getDefImpl().getKeyImpl());
        if(lst==null){
            lst = new ArrayList();
            unitsByDefKey.put(unit.getDefImpl().getKeyImpl(), lst);
        }
        if (ind>=0 && ind < lst.size()) {
            lst.add(ind, unit);
        } else {
            lst.add(unit);
        }
    }

    /**
     * Called with the attributes of the element that opens the data; each call rebuilds the root
     * before parsing, so every parse starts from a new tree.
     */
    void handle(SAXSupport parser, String localName, Attributes attributes)
            throws SAXException {
    	
    	// reset the rw data tree each time the handler is invoked
    	reset();
    	
        // Passed to the data handler as its context.
        WebObjectInfoImpl oi = rwInstance.getDependentContainer();
        truncatedFlag = SAXSupport.getBoolAttribute(attributes, "xmn", false);
        // The handler is created with the parser and is not kept here; parsing goes on through it.
        new DataHandler(parser, oi);
    }

    /**
     * @return Returns the truncatedFlag.
     */
    public boolean isTruncated() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "isTruncated", "Property value", String.valueOf(truncatedFlag));
    	}
        return truncatedFlag;
    }

    /**
     * No data means no root, a root with no children, or a root whose single child has a
     * definition of type 6. Example: one child of type 6 gives false, two children of any type
     * give true.
     */
    public boolean hasData() {
    	boolean res = true;
    	if (root == null || root.getChildCount() == 0) {
    		res = false;
    	} else if (root.getChildCount() == 1) {
    		RWSectionDef def = (RWSectionDef)root.getChild(0).getDefinition();
    		if (def.getType() == 6) {
    			res = false;
    		}
    	}
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASSNAME, "hasData", "Property value", String.valueOf(res));
    	}
    	
    	return res;
    }
    
    /**
     * Discards the index and lets the tree register every unit reachable from the root again, so
     * units no longer in the tree drop out of the index.
     */
    void reRegisterUnist() {
    	unitsByDefKey = new HashMap();
    	root.registerUnits(unitsByDefKey);
    }

    /**
     * Handles a ctps subtree for one section: each ctp element names a direct child by its fk key
     * and passes its own attributes to that child's transaction change handling.
     */
    private class ChangeTypesParser extends AbstractHandler {

        RWSectionImpl parent;

        public ChangeTypesParser(RWSectionImpl parent) {
            super();
            this.parent = parent;
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String uri, String localName,
                String qName, AttributesXt attr) throws Exception {
            if("ctp".equals(localName)){
                String rwfk = attr.getValue("fk");
                RWUnitImpl unit = null;
                // Linear search over the direct children; unit is set back to null on each miss,
                // so it ends null when no key matches.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    unit = parent.getChildImpl(i);
                    if(unit.getDefImpl().getKeyImpl().equals(rwfk))
                        break;
                    unit = null;
                }
                // Elements that name no child, or a child whose definition is not of type 106, are
                // ignored; only type 106 units are cast to RWTextObjectImpl.
                if(unit==null || unit.getDefImpl().getType()!=106)
                    return;
                RWTextObjectImpl f = (RWTextObjectImpl) unit;
                f.handleTransactionChanges(attr);
            } 
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String uri, String localName, String qName)
                throws Exception {
        }

    }

    /**
     * One instance is reused for every row of a DataHandler: handle binds it to a section and
     * pushes it on the parser. At depth 1 it reads rwf fields and a columns block, at depth 2 the
     * text and link children of the current field.
     */
    private class RowHandler extends AbstractHandler {
        static private final String INNER_CLASS_NAME = CLASSNAME + "$RowHandler";
        RWSectionImpl parent;
        RWSectionDefImpl parentDef;
        /**
         * Field being filled; cleared at each depth-1 end tag, so depth-2 content is only applied
         * while a known field is open.
         */
        RWObjectImpl field;
        /**
         * Read at the rwfl start tag and used at its end tag to pick the setter.
         */
        int linkType;
        /**
         * Holds the markup of the last columns element; it lives across rows and is only replaced
         * when another columns element starts, so type 106 fields get it only if it came before
         * them.
         */
        SAXXMLStringDumper columnsDumper;
                
        void handle(SAXSupport parser, RWSectionImpl parent){
            this.parent = parent;
            // Cached so each rwf key is looked up among the children of this section's definition.
            parentDef = (RWSectionDefImpl)this.parent.getDefinition();
            parser.pushContentHandler(this);
        }
        
        protected void doStartElement(String uri, String localName, String name,
                AttributesXt attr) throws SAXException {
            if(depth==1){
                if("rwf".equals(localName)){
                    String rwfk = attr.getStrValue("fk");
                    // A key that is not a child of the parent definition creates nothing; field
                    // stays null from the previous end tag, so the field's depth-2 content is
                    // dropped.
                    RWUnitDefImpl fdef = (RWUnitDefImpl) parentDef.getChildByKey(rwfk);
                    if(fdef!=null){
                        field = newObject(fdef);
                        // The threshold id is null when "thix" is absent.
                        field.setThresholdId(attr.getStrValue("thix", null));
                        // "hid" marks a field the data hides
                        field.setHidden("1".equals(attr.getValue("hid")));
                        parent.add(field);
                        // Type 106 fields get the columns markup first, then their transaction
                        // attributes.
                        if(fdef.getType()==106){
                            RWTextObjectImpl f = (RWTextObjectImpl) field;
                            if(columnsDumper!=null)
                                f.setTransactionColumns(columnsDumper.getString());
                            f.handleTransactionAttributes(attr);
                        }
                    }
                }else if("columns".equals(localName)){
                    // Started at the columns start tag and closed by endTopLevelNode at its end
                    // tag.
                    columnsDumper = new SAXXMLStringDumper(parser);
                    columnsDumper.addTopLevelNode(localName, attr);
                }
            }else if(depth==2){
                if("rwfl".equals(localName)){
                    linkType = attr.getIntValue("ltp");
                }
            }
        }
        
        /**
         * <code>replacePageMacros</code> replaces the value of macros which 
         * point to a page with some initial values.
         *
         * @return String with replaced values
         */
        private String replacePageMacros() {
            // Example: "Page {&PAGE} of {&NPAGES}" becomes "Page 1 of 1".
            String orig = getText();
            //replace current page macro with 1, since the CurrentPage is the 
            //first page
            String newStr = StringUtils.replaceString(orig, "{&PAGE}", "1");
            //replace number of pages macro with 1, since there has to be at 
            //least one page
            newStr = StringUtils.replaceString(newStr, "{&NPAGES}", "1");
            return newStr;
        }
        
        /**
         * <code>getFieldValue</code> extracts the value of a field; if the
         * parent's group by level is -2, -1 or 0 the page macros are
         * (initially) replaced.
         * @return String that corresponds to the value of the field.
         */
        private String getFieldValue() {
            String fieldValue;        
            // The group-by level is read from the field definition's parent section definition.
            // Example: at level 0 "{&PAGE}" becomes "1", at level 2 the text keeps "{&PAGE}"
            // unchanged.
            int groupByLevel = field.getDefImpl().getParentImpl().getGroupByLevel();
            if ((groupByLevel != -2) && (groupByLevel != -1) && (groupByLevel != 0)){
                    fieldValue = getText();
            } else {
                fieldValue = replacePageMacros();
            }
            
            return fieldValue;
        }
        
        protected void doEndElement(String uri, String localName, String name)
                throws SAXException {
            // Any depth-1 end tag clears the field, so the next rwf starts fresh; only columns
            // also closes the dump.
            if(depth==1){
                if("columns".equals(localName)){
                    columnsDumper.endTopLevelNode();
                }
                field = null;
            }else if(depth==2){
                // Depth-2 content of a field with an unknown key is dropped here.
                if(field==null) return;
                if("rwft".equals(localName)) {
                    field.setValue(getFieldValue());
                }else if("rwfl".equals(localName)){
                    // Types 1 and 4 set the hyperlink, 2 and 5 the value, 3 the tooltip and 6 the
                    // resolved hyperlink; any other value is logged at SEVERE and dropped.
                    // Example: a type 5 link that follows the rwft element overwrites the value
                    // rwft set.
                    switch (linkType) {
                        case 1:
                        case 4:
                            field.setHyperLink(getText());
                            break;
                        case 2:
                        case 5:
                            field.setValue(getText());
                            break;
                        case 3:
                            field.setToolTip(getText());
                            break;
                        case 6:
                        	field.setResolvedHyperLink(getText());
                            break;
                        default:
                            Log.logger.logp(Level.SEVERE, INNER_CLASS_NAME, 
                                    "doEndElement", "Ignoring unknown link type: "+linkType);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Reads a ccsi subtree. Each rwctl at depth 2 selects a control definition by its ck key; each
     * e element at depth 4 adds one current element built from its depth-5 children; at the rwctl
     * end tag the control builds its selections from this data.
     */
    private class CurrentSelectionHandler extends AbstractHandler {
        private RWGroupByControlImpl ctl;
        private String curElementId;
        private String curDisplayText;
        /**
         * -1 means no element_type was read; the element is then added with type 1.
         */
        private int curElementType = -1;

        CurrentSelectionHandler(SAXSupport parser) {
            super(parser);
        }

        protected void doStartElement(String uri, String localName, String name, AttributesXt attr)
                throws SAXException {
            if(depth==2 && "rwctl".equals(localName)){
                String ck = attr.getValue("ck");
                RWControlImpl impl = rwInstance.getDefinitionImpl()
                        .getControlImpl(ck);
                // Only group-by controls are kept; element selectors also get the "iin" flag,
                // which is true when absent.
                if(impl instanceof RWGroupByControlImpl)
                    this.ctl = (RWGroupByControlImpl) impl;
                if(ctl instanceof RWElementSelectorImpl){
                    ((RWElementSelectorImpl)ctl).setIsExpressionInList(attr.getBoolValue("iin", true));  
                }
            }

        }

        protected void doEndElement(String uri, String localName, String name) throws Exception {
            if(depth==2){
                if("rwctl".equals(localName) && ctl!=null){
                    // Gets this data object so the control can read the units parsed so far; ctl
                    // is then cleared so the next rwctl starts empty.
                    ctl.initSelections(RWDataImpl.this);
                    ctl = null;
                }
            }else if(depth==4){
                // An e element with an empty element id is skipped. Display text falls back to the
                // id and the type to 1, e.g. id "A" with no other children is added as "A", "A",
                // 1; all three values are reset for the next element.
                if("e".equals(localName) && StringUtils.isNotEmpty(curElementId)){
                    ctl.addActualCurrentElement(curElementId, StringUtils.isNotEmpty(curDisplayText)?curDisplayText:curElementId, curElementType!=-1?curElementType:1);
                    curDisplayText = null;
                    curElementId = null;
                    curElementType = -1;
                }
            }else if(depth==5){
                if("element_id".equals(localName)){
                    curElementId = getText();
                }else if("display_text".equals(localName)){
                    curDisplayText = getText();
                } else if("element_type".equals(localName)) {
                    // Integer.parseInt throws NumberFormatException on non-numeric text, which
                    // ends the parse with that exception.
                    curElementType = Integer.parseInt(getText());
                }
            }
        }

    }

    /**
     * Handles an rwdc subtree: each rwn naming a unit definition of type 52 sets that grid/graph's
     * CSS append flag, may store its styles and tokens, and passes its format data to the
     * definition.
     */
    private class DataFormatHandler extends AbstractHandler {

        DataFormatHandler(SAXSupport parser) {
            super(parser);

        }

        protected void doStartElement(String uri, String localName, String name, AttributesXt attr)
                throws SAXException {
            if("rwn".equals(localName)){
                String rwnk = attr.getStrValue("nk");
                // Searched in the whole definition by node key; a missing unit or another type is
                // ignored.
                RWUnitDefImpl unitDefImpl = (RWUnitDefImpl) rwInstance.getDefinitionImpl().findUnit(rwnk);
                String styles = attr.getStrValue("mcss", "");
                String tokens = attr.getStrValue("token", "");
                if(unitDefImpl!=null && unitDefImpl.getType()==52){
                    RWGridGraphDefImpl gridGraphDefImpl = (RWGridGraphDefImpl) unitDefImpl;
                    gridGraphDefImpl.getViewInstanceImpl().setShouldAppendCSS(attr.getBoolValue("apcss", false));
                    // When either mcss or token is non-empty, both strings (empty when absent) are
                    // packed in that order and stored in the result settings under the node key.
                    if(StringUtils.isNotEmpty(styles) || StringUtils.isNotEmpty(tokens)){
                    	FlatStateSerializer fss = new FlatStateSerializer();
                    	fss.addStr(styles);
                    	fss.addStr(tokens);
                    	((RWSettingsImpl)rwInstance.getResultSettings()).addPartialCSSInfo(rwnk, fss.getState());
                    }
                    gridGraphDefImpl.handleFormats(parser, localName, attr);
                }
            }
        }

        protected void doEndElement(String uri, String localName, String name) throws Exception {
        }

    }

    /**
     * Builds the tree while the data is parsed. Its fields are set from root when it is created,
     * so it must be built after reset. Sections open and close with rwn elements; the other
     * element names start controls, rows, group-by paths or nested handlers.
     */
    private class DataHandler extends WebAbstractHandler {
        RWSectionImpl curSection = root;
        RWSectionDefImpl curSectionDef = (RWSectionDefImpl) root.getDefinition();
        /**
         * Holds the enclosing sections: handleRwn pushes at every rwn start and doEndElement pops
         * at every rwn end, so they stay paired even for skipped nodes.
         */
        Stack curSections = new Stack();
        /**
         * True until the current section's first row is read; set again by rwfs and by each new
         * section.
         */
        boolean firstRow = true;
        RowHandler rowHandler = new RowHandler();
        /**
         * Pushed for rows that are dropped; it ignores their content.
         */
        AbstractHandler skipHandler = new AbstractHandler() {
            protected void doEndElement(String uri, String localName, String name) throws Exception {
            }};
        // whether we are currently inside a run of horizontal sections/subsections
        boolean horizontalModeSection = false;
        boolean horizontalModeSubSection = false;
        // these point to the previously created section/subsection
        RWSectionImpl prevSection, prevSubSection;
        boolean firstGroupByElement = true;		// the first group-by elements, constructed right after section, do not have the depth as the leaf group-by elements
        /**
         * Depth of the first rwpbe element seen; later rwpbe depths are measured from it.
         */
        int depthOfFirstGroupByElement = 0;
        /**
         * Its contents when a section is created are passed to that section's setGroupByElements.
         */
        SimpleList groupByElements = new SimpleListObj();	// the group-by elements from the root to current section. 
        RWDefinitionImpl def = rwInstance.getDefinitionImpl();
        RWControlGroupByImpl ctlGroupBy;
        /**
         * Parallel to curSections: one entry, possibly null, per open rwn element.
         */
        Stack ctlGroupBys = new Stack();

        /**
         * @param parser
         */
        public DataHandler(SAXSupport parser, WebObjectInfoImpl ctx) {
            super(parser, ctx);
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doStartElement(java.lang.String, java.lang.String, java.lang.String, com.ralrerix.utils.xml.AttributesXt)
         */
        protected void doStartElement(String uri, String localName, String name, AttributesXt attr)
                throws SAXException {
            if("rwn".equals(localName)) {
                // section
                handleRwn(attr);
            } else if("es".equals(localName)) {
                // control element
                handlerControlElements(attr);
            } else if("rwctl".equals(localName)){
                // control
                String ck = attr.getStrValue("ck");
                // The control's unit definition is a child of the current section; the control
                // definition is looked up separately, and condition selectors read their own data.
                RWUnitDefImpl ctlDef = (RWUnitDefImpl)curSectionDef.getChildByKey(ck);
                curSection.add(newObject(ctlDef));
                // object control
                RWControlImpl ctl = curSectionDef.findControlImpl(ck);
                if (ctl instanceof RWConditionSelectorImpl) {
					((RWConditionSelectorImpl)ctl).handleData(parser, localName, attr);
				}
            } else if("rwfs".equals(localName)){
                // new data records starts
                firstRow = true;
            } else if("ctps".equals(localName)){
                // Change types apply to the direct children of the current section.
                parser.pushContentHandler(new ChangeTypesParser(curSection));
            } else if("rw".equals(localName)){
                // row starts
                handleDataRow();
            } else if("rwdc".equals(localName)){
                // format
                new DataFormatHandler(parser);
            } else if("rwpbe".equals(localName)) {
            	// Keeps groupByElements as the path of elements from the outermost group-by level
            	// down. At the first depth the list is cleared; a deeper element first trims it to
            	// its depth minus the first depth. Example: first at depth 3 gives [a]; at depth 4
            	// trim to 1, giving [a, b]; another at depth 4 gives [a, c]; depth 3 again gives
            	// [d].
            	String eik = attr.getStrValue("ei");	// the element index
            	RWGroupByElement groupByElement = getGroupByElement(curSectionDef, eik);
            	if (firstGroupByElement) {
					depthOfFirstGroupByElement = this.depth;
					firstGroupByElement = false;
				}
            	if (this.depth == depthOfFirstGroupByElement) {
					groupByElements.clear();
				} else {
					int elemetSize = depth - depthOfFirstGroupByElement;
					for (int i = (groupByElements.size() - 1); i >= elemetSize; i--) {
						groupByElements.remove(i);
					}
				}
            	groupByElements.add(groupByElement);
            } else if("ccsi".equals(localName)) {
                // current selection
                new CurrentSelectionHandler(parser);
            }
        }

        /**
         * Every rwn start pushes onto both stacks whatever the outcome. A key not under the
         * current section may name a control group-by, which is only recorded. Other unknown keys
         * are skipped with a discarding handler, except under a subsection definition, where none
         * is created. Section definitions become the new current section; grid/graph definitions
         * parse their report data into a view instance data object stored as the object's value.
         */
        private void handleRwn(AttributesXt attr) throws SAXSupportException, SAXException {
            curSections.push(curSection);
            String rwnk = attr.getStrValue("nk");
            RWUnitDef rwDef = curSectionDef.getChildByKey(rwnk);
            // check if it's a control group by node
            ctlGroupBy = null;
            if(rwDef==null && def.ctlGroupBys!=null){
				ctlGroupBy = (RWControlGroupByImpl)def.ctlGroupBys.get(rwnk);
			}
            if(ctlGroupBy==null){

                if(rwDef==null){
                    // skip nodes without a definition
                    if(!(curSectionDef instanceof RWSubsectionDefImpl))
                    new AbstractHandler(parser) {
                        protected void doEndElement(String uri, String localName, String name) throws Exception {
                        }};
                }else if(rwDef instanceof RWSectionDef){
                    RWSectionDefImpl newSectionDef = (RWSectionDefImpl) rwDef;
                    curSectionDef = newSectionDef;
                    RWSectionImpl newSection = newSection(newSectionDef);
                    newSection.setThresholdId(attr.getStrValue("thix", null));
                    // A section opened above the depth of the first group-by element leaves the
                    // group-by dimension, so the path is cleared first.
                    if (depth < depthOfFirstGroupByElement) { // exit current group-by dimension
						groupByElements.clear();
					}
                    newSection.setGroupByElements(groupByElements);
                    curSection.add(newSection);
                    curSection = newSection;
                    firstRow = true;
                    try {
                        setBeginOrEndHorizontal(newSection);
                    } catch (WebObjectsException e) {
                        throw new SAXException(e);
                    }
                }else if(rwDef instanceof RWGridGraphDef){
                    try{
                        RWGridGraphDefImpl defImpl = (RWGridGraphDefImpl) rwDef;
                        RWObjectImpl obj = newObject(defImpl);
                        RWViewInstanceDataImpl dataImpl = new RWViewInstanceDataImpl(defImpl.getViewInstanceImpl(), rwInstance, obj);
                        dataImpl.handleReportData(parser, _oiMap);
                        obj.setValue(dataImpl);
                        curSection.add(obj);
                    }catch(WebObjectsException e){
                        throw new SAXException(e);
                    }
                }
            }
            ctlGroupBys.push(ctlGroupBy);
        }

        /**
         * The first row fills the current section. Later rows in a section of type 4 each create a
         * sibling from the same definition under the same parent, which becomes current; later
         * rows in other sections are skipped. Example: three rw elements in a type 4 section give
         * the first section plus two siblings.
         */
        private void handleDataRow() {
            if(firstRow){
                firstRow = false;
                rowHandler.handle(parser, curSection);
            }else if(curSection.getDefinition().getType()==4){
                RWSectionImpl newSection = newSection(curSectionDef);
                ((RWSectionImpl)curSection.getParent()).add(newSection);
                curSection = newSection;
                rowHandler.handle(parser, curSection);
            }else
                parser.pushContentHandler(skipHandler);
        }

        /**
         * A key not defined in the section goes to the section's field group when it has one;
         * otherwise a selector control object is created and parses its own elements.
         */
        private void handlerControlElements(AttributesXt attr) throws SAXSupportException {
            String ck = attr.getStrValue("ck");
            RWUnitDefImpl defImpl = (RWUnitDefImpl) curSectionDef.getChildByKey(ck);
            if(defImpl == null && curSectionDef.getFieldGroup() != null){
                curSectionDef.getFieldGroup().handleElements(parser, attr);
            }else{
                RWSelectorControlObjectImpl newObject = (RWSelectorControlObjectImpl) newObject(defImpl);
                newObject.handle(parser, _oiMap);
                curSection.add(newObject);
            }
        }

        /**
         * Looks up the group-by element of the given section definition.
         * @param curSectionDef the section definition
         * @param eik the element index
         * @return the group-by element, or null if the section definition is null
         */
        private RWGroupByElement getGroupByElement(RWSectionDefImpl curSectionDef, String eik) {
			RWGroupByElement groupByElement=null;
			if(null != curSectionDef){
				groupByElement = curSectionDef.getGroupBy().getUnit().getElements().get(eik);
				// If group-by element is not found part of rw cache add new object for this.
				if(null == groupByElement)
					groupByElement = new RWGroupByElementImpl(eik, "", 1, false);
			}
			// Null only when the section definition is null.
			return groupByElement;
		}
        
        /**
         * Marks the begin or end of a run of horizontal sections/subsections.
         * @param newSection the section just created
         * @throws WebObjectsException
         */
        private void setBeginOrEndHorizontal(RWSectionImpl newSection) throws WebObjectsException {
            // Tracks two separate runs, one for header, footer and details sections and one for
            // subsections. A visible horizontal definition after a non-horizontal one marks the
            // new section as a begin; the first non-horizontal one after a run marks the previous
            // section of that kind as the end. Example: H1, H2, V gives H1 begin and H2 end; an
            // invisible horizontal section starts no run.
            if(curSectionDef.isHeaderFooterDetails()){
                if(curSectionDef.isHorizontal() && !horizontalModeSection){
                    // section's horizontal changes from 'off' to 'on'.
                    if(curSectionDef.isVisible()){
                        horizontalModeSection = true;
                        newSection.setBeginOfHorizontalSections(true);
                    }
                }
                
                if(!curSectionDef.isHorizontal() && horizontalModeSection){
                    // section's horizontal changes from 'on' to 'off'.
                    horizontalModeSection = false;
                    if(prevSection!=null)
                        prevSection.setEndOfHorizontalSections(true);
                }
                prevSection = newSection;
            }else if(isSubsection()){
                if(curSectionDef.isHorizontal() && !horizontalModeSubSection){
                    // subsection's horizontal changes from 'off' to 'on'.
                    if(curSectionDef.isVisible()){
                        horizontalModeSubSection = true;
                        newSection.setBeginOfHorizontalSections(true);
                    }
                }
                if(!curSectionDef.isHorizontal() && horizontalModeSubSection){
                    // subsection's horizontal changes from 'on' to 'off'.
                    horizontalModeSubSection = false;
                    if(prevSubSection!=null)
                        prevSubSection.setEndOfHorizontalSections(true);
                }
                prevSubSection = newSection;
            }
        }

        private boolean isSubsection() {
            return curSectionDef.getType()==4;
        }

        /* (non-Javadoc)
         * @see com.ralrerix.utils.xml.AbstractHandler#doEndElement(java.lang.String, java.lang.String, java.lang.String)
         */
        protected void doEndElement(String uri, String localName, String name) throws SAXException {
            // Type 8 sections have missing panels added from this data before closing. The pop
            // restores the enclosing section, reads its definition back from it and restores the
            // group-by control saved at the matching start.
            if("rwn".equals(localName)) {
                if(curSectionDef.getType()==8)
                    curSection.addMissingPanels(RWDataImpl.this);
                //end of section
                curSection = (RWSectionImpl) curSections.pop();
                curSectionDef = (RWSectionDefImpl) curSection.getDefImpl();
                ctlGroupBy = (RWControlGroupByImpl) ctlGroupBys.pop();
            }
        }

    }

}
