package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.objects.rw.EnumRWGroupByLevels;
import com.ralrerix.web.objects.rw.EnumRWGroupByTypes;
import com.ralrerix.web.objects.rw.RWDefinition;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWGroupByUnit;
import com.ralrerix.web.objects.rw.RWGroupBys;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An object of this class contains a collection of <code>RWGroupBy</code> objects.
 */
class RWGroupBysImpl implements RWGroupBys,EnumRWGroupByLevels,EnumRWGroupByTypes
{
    private final static String CLASSNAME = "com.ralrerix.web.objects.RWGroupBysImpl";

    private RWDefinitionImpl rwDef;
    private List groupBys = new ArrayList();

    private RWGroupByElementImpl pageByRoot;
    private boolean firstPageFlag;
    private boolean lastPageFlag;
    /**
     * Number of special group bys with level below 1 at the front of the list; ordinary group bys
     * may never be inserted before this index.
     */
    private int firstGroupPosition = 0;

    boolean hasInvalidUnits = false;

    RWGroupBysImpl(RWDefinitionImpl definition)
    {
        rwDef = definition;
    }


    /* package */ void reset()
    {
        groupBys.clear();
    }



    /**
     * Returns the Report as Editable definition object which contains this collection of group bys.
     *
     * @return the Report as Editable definition object which contains this collection of group bys.
     */
    public RWDefinition getRwDefinition()
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getRwDefinition", "Property value", rwDef);
        }
        return rwDef;
    }

    RWDefinitionImpl getDefImpl()
    {
        return rwDef;
    }

    /**
     * Returns the number of group bys in the collection.
     *
     * @return the number of group bys in the collection.
     */
    public int size ()
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf( groupBys.size() ));
        }
        return groupBys.size();
    }

    /**
     * Returns the indexed group by in the collection. The indexes of all group bys
     * in the collection are numbered uniformly, regardless of group by levels.
     *
     * @param index an integer specifying the group by index in the collection.
     *
     * @return the indexed group by in the collection.
     */
    public RWGroupBy get (int index)
    {
        RWGroupBy g = (RWGroupBy)groupBys.get(index);
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "Property value", new Object[] { String.valueOf( index ), g });
        }
        return g;
    }

    /**
     * Returns the group by in the collection identified by key.
     * <CODE>RWGroupBy.getKey()</CODE> returns the section key. 
     *
     * @param key a string specifying the group by key for which the group by is requested.
     *
     * @return the group by in the collection identified by <code>key</code>
     */
    public RWGroupBy getByKey(String key)
    {
        RWGroupByImpl gb = null;
        RWSectionDefImpl sectionImpl;

        // Looks the group by up through the section tree rather than the list, so a key that names
        // a non-section unit would fail the cast.
        sectionImpl = (RWSectionDefImpl)rwDef.findUnit(key);
        if( sectionImpl != null )
            gb = sectionImpl.getGroupByImpl();

        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getByKey", "Property value", new Object[] { key, gb });
        }
        return gb;
    }

    /* package */ RWGroupBy getByKeyFromList(String key)
     {
        RWGroupBy g = null;

        if( key== null)
            return null;

        // Linear search over the list only; unlike getByKey it never consults the section tree,
        // and a null key returns null.
        for(int i = 0, sz = groupBys.size(); i < sz; i++) {
            RWGroupBy cur = (RWGroupBy)groupBys.get(i);
            if(key.equals( cur.getKey())) {
                g = cur;
                break;
            }
        }

        return g;
    }

    /**
     * Returns the group by in the collection identified by group by level.
     *
     * @param level an integer specifying the group by level for which the group by is requested.
     *
     * @return the group by in the collection identified by <code>level</code>.
     *
     * @see EnumRWGroupByLevels
     */
    public RWGroupBy getByLevel(int level)
    {
        RWGroupBy g = null;

        for( int i = 0, sz = groupBys.size(); i < sz; i++ ) {
            RWGroupBy cur = (RWGroupBy)groupBys.get(i);
            if( cur.getLevel() == level ) {
                g = cur;
                break;
            }
        }

        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "getByLevel", "Property value", new Object[] { String.valueOf( level ), g });
        }
        return g;
    }

    /**
     * Returns the index of the group by in the collection.
     *
     * @param g group by for which the index in the collection is requested.
     *
     * @return the index of the group by in the collection, or -1 if is not found.
     */
    public int indexOf (RWGroupBy g)
    {
        int index = -1;
        for( int i = 0, sz = groupBys.size(); i < sz; i++ ) {
            // Compares by identity, not equals, so only the exact instance held in the list is
            // found.
            if( groupBys.get(i) == g ) {
                index = i;
                break;
            }
        }

        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.logp(Level.FINE, CLASSNAME, "indexOf", "Property value", new Object[] { g, String.valueOf( index )});
        }
        return index;
    }


    /**
     * Adds the object with the specified id and type, looked up in the default working set,
     * to the group by collection.
     *
     * @param id the id of the object to add to the group by collection.
     * @param type the type of the object to add to the group by collection.
     * @param key the key of the new group by.
     * @param beforeKey the key of the group by before which the new one is placed.
     *
     * @return the newly created group by.
     */
    public RWGroupBy add (String id, int type, String key, String beforeKey )
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.entering(CLASSNAME, "add",
                                new Object[] { id, String.valueOf( type ), key, beforeKey });
        }
        RWGroupByImpl groupBy = null;
        try {
            WebWorkingSetImpl wSet = rwDef.getDefaultWorkingSetImpl();
            // The object is looked up in the default working set before being added, so an id and
            // type unknown there fail before the collection changes.
            WebObjectInfo element = wSet.getObject( id, type );
            groupBy = addImpl(element, key, beforeKey);
        } finally {
            if( Log.logger.isLoggable(Level.FINE) ){
                Log.logger.exiting(CLASSNAME, "add", groupBy );
            }
        }
        return groupBy;
    }


    /**
     * Adds an object to the group by collection.
     *
     * @param inf the object to be added as a WebObjectInfo object.
     * @param key the key of the new group by.
     * @param beforeKey the key of the group by before which the new one is placed.
     *
     * @return the newly created group by.
     */
    public RWGroupBy add (WebObjectInfo inf, String key, String beforeKey)
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.entering(CLASSNAME, "add", new Object[] { inf, key, beforeKey });
        }

        RWGroupByImpl groupBy = null;

        try {
            WebWorkingSetImpl wSet = rwDef.getDefaultWorkingSetImpl();
            // The lookup result is discarded; the call only checks that the object exists in the
            // default working set.
            wSet.getObject(inf.getID(), inf.getType());
            groupBy = addImpl(inf, key, beforeKey);
        } finally {
            if( Log.logger.isLoggable(Level.FINE) ){
                Log.logger.exiting(CLASSNAME, "add", groupBy );
            }
        }

        return groupBy;
    }

    /**
     * Adds an object to the group by collection together with header and footer entries.
     *
     * @param inf object to be added as a WebObjectInfo object
     * @param key the key of the new group by
     * @param beforeKey the key of the group by before which the new one is placed
     * @return the newly created group by
     */
    public RWGroupBy add (WebObjectInfo inf, String key, String beforeKey, String headerLeft,
                          String headerCenter, String footerLeft, String footerRight)
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.entering(CLASSNAME, "add", new Object[] { inf, key, beforeKey });
        }
        RWGroupByImpl groupBy = null;

        try {
            WebWorkingSetImpl ws = rwDef.getDefaultWorkingSetImpl();
            ws.getObject( inf.getID(), inf.getType());
            groupBy = addImpl(inf, key, beforeKey);
            // Header and footer are added before the page-by style and orientation are fixed, so
            // the fixes see the new group by already in place with its section.
            groupBy.addHeaderFooter(headerLeft, headerCenter, footerLeft, footerRight);
            fixPageByStyle(groupBy);
            fixOrientation(groupBy);
        } finally {
            if( Log.logger.isLoggable(Level.FINE) ){
                Log.logger.exiting(CLASSNAME, "add", groupBy );
            }
        }

        return groupBy;
     }

     /* package */ RWGroupByImpl addImpl(WebObjectInfo inf, String key, String beforeKey)
     {
        // Duplicates are detected by target ID only, so the same object cannot be grouped twice
        // under different keys.
        if(contains(inf))
             throw new IllegalArgumentException( "Object already present in the group bys collection" );

        RWGroupByImpl groupBy = new RWGroupByImpl(this, key);

        // The insert position is computed before the level check, so a beforeKey pointing at a
        // document or page group is rejected.
        int insertInd = getInsertPosition(beforeKey);
        // Disables group by add at document or page level.
        if(insertInd < firstGroupPosition)
            throw new IllegalArgumentException( "Can not add group by before document or page group" );

        groupBy.setUnit(inf);
        groupBys.add(insertInd, groupBy);
        // Once the definition is populated, the section tree must follow the list: the new section
        // is inserted under the section of the group by just before it. This assumes insertInd is
        // at least 1.
        if(getDefImpl().isPopulated) {
            RWGroupBy prevGroupBy = get(insertInd-1);
            RWGroupBySectionDefImpl previousSection = (RWGroupBySectionDefImpl)prevGroupBy.getSection();
            previousSection.insertGroupBy(groupBy);
        }
        return groupBy;
    }

    private void fixOrientation(RWGroupByImpl groupBy)
    {
        try {
                    // Assumes a previous group by always exists; with none, getSectionImpl would
                    // throw NullPointerException.
                    RWGroupByImpl prevGroupBy = (RWGroupByImpl)groupBy.getPrevious();

                    RWGroupBySectionDefImpl prevSection = prevGroupBy.getSectionImpl();
                    if(!prevSection.isHorizontal())
                        return;

                    // Setting horizontal on an already horizontal section reapplies the layout so
                    // that the newly inserted section below takes it on.
                    prevSection.setHorizontal(true);      // reapply the horizontal layout of the previous section
            } catch(WebObjectsException e) {
                throw new MSTRUncheckedException(e);
            }
    }

    private void fixPageByStyle(RWGroupByImpl groupBy)
    {
        RWGroupByImpl prevGroupBy = (RWGroupByImpl)groupBy.getPrevious();
        // A previous group by with level at least 1 and style 2 forces style 2 onto the new one.
        if(prevGroupBy!= null && prevGroupBy.getLevel() >= 1 && prevGroupBy.getPageByStyle() == 2)
            groupBy.fixPageByStyle(2);

        RWGroupByImpl nxtGroupBy = (RWGroupByImpl)groupBy.getNext();
         // Following group bys up to level 99 that have style 1 are switched to 3; the walk stops
         // at the first style that is not 1.
         while( nxtGroupBy!= null && nxtGroupBy.getLevel() <= 99) {
                if(nxtGroupBy.getPageByStyle() != 1) break;
                nxtGroupBy.fixPageByStyle(3);

                nxtGroupBy = (RWGroupByImpl)nxtGroupBy.getNext();
         }

    }

    /**
     * Returns true if the object specified is in the group by collection.
     *
     * @param obj The object for which this method tests containment
     * in the group by objects collection.
     * @return  true if the object specified is in the group by collection
     */
    public boolean contains (WebObjectInfo obj) {
        boolean container = false;
        if(obj != null) {
                for(int i = 0, sz = size(); i < sz; i++) {
                    RWGroupBy grpBy = this.get(i);

                    RWGroupByUnit unit = grpBy.getUnit();
                    if(unit != null) {
                           WebObjectInfo winfo = unit.getTarget();
                          // Membership is by target ID; group bys without a unit, such as special
                          // ones, are skipped.
                          if( obj.getID().equals( winfo.getID() ))
                              return true;
                        }
                }
            }
        return container;
    }

    /* package */ RWGroupByImpl add(RWGroupBySectionDefImpl sectionImpl)
    {
        RWGroupByImpl groupBy = new RWGroupByImpl(this, sectionImpl.getKey());
        connect(groupBy, sectionImpl);
        groupBys.add(groupBy);
        return groupBy;
    }

    /* package */ RWGroupBySpecialImpl addSpecial(int level, RWGroupBySectionDefImpl sectionImpl)
    {
        RWGroupBySpecialImpl groupBy = new RWGroupBySpecialImpl(this, level, sectionImpl.getKey());
        connect(groupBy, sectionImpl);
        groupBys.add(groupBy);
        // Only specials with level below 1 move the boundary, so page and document groups stay
        // ahead of every ordinary group by.
        if(level < 1) firstGroupPosition++;
        return groupBy;
    }

    /**
     * Removes a group by object, specified by its key, from the group bys
     * collection. The method returns the RWGroupBy object that
     * was removed from the collection.
     *
     * @param key the key used to identify the group by that is to be removed from the collection.
     * @return the specified group by object that was removed from the collection.
     */
    public RWGroupBy removeByKey( String key )
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.entering(CLASSNAME, "removeByKey", key);
        }
        RWGroupByImpl groupBy = null;
        try {
            groupBy = (RWGroupByImpl)getByKey(key);
            if(groupBy == null)
                throw new IllegalArgumentException( "Wrong group by key " + key );

            RWSectionDefImpl parent = removeImpl(groupBy);
            RWDelta delta = startDelta(27);
            delta.addValueTag("rw_tree_type", parent.getTreeType());
            delta.addValueTag("rw_node_key", parent.getNodeKey());
            delta.endDelta();


            RWInstanceImpl inst = rwDef.getRwInstanceImpl();

            if( inst.hasIncrFetch() )
            {
                RWIncrementalFetchSettings ifs = inst.getIncrementalFetchSettings();

                // If the removed group by was the incremental-fetch key, the settings are cleared;
                // otherwise only the fetch position is reset, because the position is no longer
                // valid.
                if( StringUtils.isEqual( groupBy.getKey(), ifs.getGBKey() ))
                {
                    // if group by being removed is iFetched by, clear incremental fetch settings as well
                        inst.clearIncrFetch();
                }
                else
                {
                    inst.resetIncrFetchPosition();
                }
            }

        } finally {
            if( Log.logger.isLoggable(Level.FINE) )
                Log.logger.exiting(CLASSNAME, "removeByKey", groupBy);
        }
        return groupBy;
    }

    /* package */ RWSectionDefImpl removeImpl(RWGroupByImpl groupBy)
    {
        RWGroupBySectionDefImpl sectionImpl = groupBy.getSectionImpl();
        RWGroupBySectionDefImpl parent = (RWGroupBySectionDefImpl)sectionImpl.getParent();
        RWGroupBySectionDefImpl child = sectionImpl.getChildGroupByImpl();

        // The child section is reattached to the parent before this section is removed, so the
        // rest of the chain stays connected.
        RWGroupBySectionDefImpl.moveSection(child, parent);
        parent.internalRemoveChildByKey(sectionImpl.getKey());
        groupBys.remove(groupBy);
        return sectionImpl;
    }

    /**
     * Moves the group by object, indicated by the group by key, to the position
     * indicated by the <code>beforeKey</code>. If <code>beforeKey</code> is not specified,
     * the group by is moved before the group by at level 100.
     *
     * @param key the key used to identify the group by that is to be moved to a new location in the collection.
     * @param beforeKey the key used to identify the group by in front of which the group by specified by <code>key</code> will be placed.
     */
    public void moveByKey(String key, String beforeKey)
    {
        if( Log.logger.isLoggable(Level.FINE) ){
            Log.logger.entering(CLASSNAME, "moveByKey", new Object[] { key, beforeKey });
        }
        try {
            // Moving a group by before itself does nothing. A null key throws NullPointerException
            // here.
            if(key.equals(beforeKey))return;
            RWGroupByImpl groupBy = (RWGroupByImpl)getByKey(key);
            if(groupBy == null)
                throw new IllegalArgumentException( "Wrong group by key " + key );

            RWGroupByImpl groupByAfter = null;
            if(beforeKey == null) {
                // With no beforeKey the target is the level-100 group by, so the moved one ends up
                // last among ordinary group bys.
                groupByAfter = (RWGroupByImpl)getByLevel(100);
            } else {
                groupByAfter = (RWGroupByImpl)getByKey(beforeKey);
            }

            if(groupByAfter == null)
                throw new IllegalArgumentException( "Wrong group by key " + beforeKey );

            // Already directly before the target, so nothing moves and no delta is sent.
            if(groupBy.getNext() == groupByAfter )
                 return;

            // The previous group by is read before the list changes, so it is the neighbour at the
            // destination.
            RWGroupByImpl previousGroupBy =  (RWGroupByImpl)groupByAfter.getPrevious();

            RWGroupBySectionDefImpl previousSection = previousGroupBy.getSectionImpl();
            RWGroupBySectionDefImpl groupSection = groupBy.getSectionImpl();
            RWGroupBySectionDefImpl sectionAfter = groupByAfter.getSectionImpl();
            RWGroupBySectionDefImpl grandParent = (RWGroupBySectionDefImpl)sectionAfter.getParent();;
            RWGroupBySectionDefImpl oldChild = (RWGroupBySectionDefImpl)groupSection.getChildGroupByImpl();;
            RWGroupBySectionDefImpl parent = (RWGroupBySectionDefImpl)groupSection.getParent();;

            // Removal comes first so the index of groupByAfter is taken after the shift; taking it
            // earlier would place the group by one position off when it moves forward.
            groupBys.remove(groupBy);
            int index = groupBys.indexOf(groupByAfter);
            groupBys.add(index, groupBy);
            // Relinks the tree in three steps: the moved section goes under the target's old
            // parent, the target goes under the moved section, and the moved section's old child
            // goes to its old parent.
            RWGroupBySectionDefImpl.moveSection(groupSection, grandParent);
            RWGroupBySectionDefImpl.moveSection(sectionAfter, groupSection);
            RWGroupBySectionDefImpl.moveSection(oldChild, parent);

            fixPageByStyles();      // fix potential inconsistencies
            fixOrientation(previousSection, groupSection, sectionAfter);

            RWDelta delta = startDelta(28);
            delta.addValueTag("rw_tree_type", groupSection.getTreeType());
            delta.addValueTag("rw_node_key", groupSection.getNodeKey());
            // The delta carries the backend index, which uses a different base from the list
            // index; see getBackendIndex.
            delta.addValueTag("index", String.valueOf(getBackendIndex(groupBy)));
            delta.endDelta();

            rwDef.getRwInstanceImpl().resetIncrFetchPosition();
        } finally {
            if( Log.logger.isLoggable(Level.FINE) ){
                Log.logger.exiting(CLASSNAME, "moveByKey");
            }
        }

    }

    private void fixOrientation(RWGroupBySectionDefImpl previousSection, RWGroupBySectionDefImpl groupSection, RWGroupBySectionDefImpl nextSection)
    {
        try {
                        // make sure the layout of moved section is consistent with the sections around it
                if( groupSection.isHorizontal()) {
                        // A horizontal section moved between two vertical ones is made vertical.
                        if( ! previousSection.isHorizontal()  && !nextSection.isHorizontal()) {
                    groupSection.setHorizontal(false);
                }
                } else {                // a vertical section between horizontals: reapply the horizontal layout of the previous section
                    // A vertical section placed between two horizontal ones gets the horizontal
                    // layout reapplied from its predecessor.
                    if( previousSection.isHorizontal()  && nextSection.isHorizontal()) {
                        previousSection.setHorizontal(true);
                    }
                }
            } catch(WebObjectsException e) {
                throw new MSTRUncheckedException(e);
            }
    }

    /**
     * Returns <code>true</code> if the page-by tree is on the first page.
     *
     * @return whether or not this is the first page.
     */
    public boolean isFirstPage()
    {
        return firstPageFlag;
    }

    /**
     * Returns <code>true</code> if the page-by tree is on the last page.
     *
     * @return whether or not this is the last page.
     */
    public boolean isLastPage()
    {
        return lastPageFlag;
    }

    /**
     * Returns <code>true</code> if one or more invalid units are present in these group bys.
     *
     * @return <code>true</code> if one or more invalid units are present.
     */
    public boolean hasInvalidUnits()
    {
        return hasInvalidUnits;
    }

    /* package */ RWGroupByImpl getImpl(int ind)
    {
        return (RWGroupByImpl)groupBys.get(ind);
    }

    private int getInsertPosition(String beforeKey)
    {
        int ind = 0;

        // If the before key isn't set, insert after the last group by with level up to 99
        if( beforeKey == null || beforeKey.length() == 0 )
        {
            // Scans from the end for the last group by with level up to 99, so new ones go after
            // it and before the level-100 group. With none found, the index is 0.
            for( int i = groupBys.size()-1; i >= 0; i-- )
            {
                RWGroupBy gb = get(i);
                if(gb.getLevel() <= 99)
                {
                    ind = (i+1);
                    break;
                }
            }

            return ind;
        }

        // With a beforeKey, only group bys whose section type is 1 are counted up to the target,
        // so the result can differ from the target's list index. An unknown key counts every
        // type-1 entry.
        RWGroupBy groupBy = getByKey(beforeKey);
        for( int i = 0; i < groupBys.size(); i++ )
        {
            RWGroupBy gb = (RWGroupBy)groupBys.get(i);

            if( gb == groupBy )
            {
                break;
            }

            if(gb.getSection().getType() == 1)
                ++ind;
        }

        return ind;
    }

    /* package */ int getBackendIndex(RWGroupBy groupBy)
    {
        if(groupBy == null)
            throw new IllegalArgumentException("Null group by.");


        // Skips the special groups at the front and starts at 2: with firstGroupPosition 2, list
        // index 2 maps to backend index 2 and index 5 maps to 5.
        return indexOf(groupBy) - firstGroupPosition + 2;
    }

    /* package */ void onSetPageByStyle(RWGroupByImpl groupBy)
    {
        int position = indexOf(groupBy);
        int pageByStyle = groupBy.getPageByStyle();

        // Style 1 spreads to every earlier group by, style 2 to every later one. Style 3 goes to
        // later style-1 entries and to earlier entries not in style 1, and each walk stops at its
        // boundary.
        if(pageByStyle == 1 ) {
            for(int i = position - 1; i >= 0; i--) {
                RWGroupByImpl gb = getImpl(i);
                gb.setPageByStyleImpl(1);
            }
        } else if (pageByStyle == 2) {
            for(int i = position + 1, sz = size(); i < sz; i++) {
                RWGroupByImpl gb = getImpl(i);
                gb.setPageByStyleImpl(2);
            }
        } else if(pageByStyle == 3) {
            for(int i = position + 1, sz = size(); i < sz; i++) {
                RWGroupByImpl gb = getImpl(i);
                if(gb.getPageByStyle() != 1) break;
                gb.setPageByStyleImpl(3);
            }
            for(int i = position - 1; i >= 0; i--) {
                RWGroupByImpl gb = getImpl(i);
                if(gb.getPageByStyle() == 1) break;
                gb.setPageByStyleImpl(3);
            }
        }

    }

    /* package */ void fixPageByStyles()
    {
        RWGroupByImpl newGB = getImpl(0);
        for(int i = 1, sz = size(); i < sz; i++) {
            RWGroupByImpl prevGB = newGB;
            newGB = getImpl(i);
            // Only pairs between level 1 and 99 are fixed: a style 2 predecessor forces 2, and a
            // style 3 predecessor turns a following 1 into 3.
            if(prevGB.getLevel() < 1) continue;
            if(newGB.getLevel() > 99) break;
            switch (prevGB.getPageByStyle() ) {
                        case  2:
                            newGB.fixPageByStyle(2);
                            break;
                        case  3:
                            if(newGB.getPageByStyle() == 1)
                                newGB.fixPageByStyle(3);
                            break;
                        default:
                            break;
            }
        }

    }


    /* package */ static void connect(RWGroupByImpl groupBy, RWGroupBySectionDefImpl sectionImpl)
    {
        // Links both directions so the group by and its section always refer to each other.
        groupBy.setSection(sectionImpl);
        sectionImpl.setGroupBy(groupBy);
    }

    /* package */ RWDelta startDelta(int type)
    {
        RWDelta delta = rwDef.getDelta();
        delta.startDelta(type);
        return delta;
    }

    /* package */ void handlePageByTree(SAXSupport parser, WebObjectInfoImpl ois, String tagName, Attributes atts)
    throws SAXException
    {
        // A new page-by tree is built on each parse, replacing the previous root. The first-page
        // and last-page flags default to false when absent.
        pageByRoot = new RWGroupByElementImpl(null, "Root", 0, true);

        firstPageFlag = SAXSupport.getBoolAttribute(atts, "fpg", false);
        lastPageFlag = SAXSupport.getBoolAttribute(atts, "lpg", false);

        pageByRoot.handleTree(this, parser, ois);
    }


    /* package */ void buildPageByTreeState(WebXMLBuilder xmlBuilder, int flags)
    {
        // Writes nothing when no page-by tree was parsed.
        if(pageByRoot != null) {
            xmlBuilder.addChild("rwpbt");
            xmlBuilder.addBoolAttribute("fpg", firstPageFlag);
            xmlBuilder.addBoolAttribute("lpg", lastPageFlag);

            RWGroupByElementsImpl peImpl = (RWGroupByElementsImpl)pageByRoot.getChildren();
            if(peImpl != null)  {
                peImpl.buildStateBody(xmlBuilder, flags);
            }
            xmlBuilder.closeElement();
        }
    }

}
