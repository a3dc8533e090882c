/*
 * Keeps an ordered, keyed collection of display units for one block of a folder listing, plus
 * counters that let it report totals beyond that block. Each public change calls the subclass hook
 * beforeUpdate first, so a subclass can refuse it by throwing. The keyed store is changed next,
 * and then afterUpdate moves the in-block folder count by the step passed in. Child and folder
 * totals are each split into an in-block part and an outside-block part: setters derive the
 * outside part by subtraction from the current contents, and getters add the two back together.
 * Searches, selection, highlighting and detail loading walk the members in order, either directly
 * or through a visitor, and recurse into members when asked.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;

/*
** Implements DisplayUnits interface, contained DisplayUnitEntry's and corresponding navigation to contained DisplayUnit's.
**
*/

abstract class AbstractDisplayUnits implements WebDisplayUnits {
	/**
	 * Class name given to every entry, exit and property log record this class writes.
	 */
	private static final String CLASS_NAME = AbstractDisplayUnits.class.getName();
    /**
     * Keyed, ordered store of the members; index-based methods address a member by its position,
     * key-based methods by its key.
     */
    private HashVector units = new HashVector();
    /**
     * Children beyond those held in units; getChildCount adds it to size(), and every setter keeps
     * it at 0 or above.
     */
    private int outsideBlockChildCount = 0;
    /**
     * Folders among the held members; only afterUpdate changes it, and clear resets it.
     */
    private int partialFolderCount = 0;
    /**
     * Folders outside the current block; getFolderCount adds it to partialFolderCount.
     */
    private int outsideBlockFolderCount = 0;
    /**
     * Sets the number of children contained in this folder outside of the
     * current block: the total item count minus the item count visible in
     * the current block. If either value is -1 (unknown), or the difference
     * is negative, the count is set to 0.
     */
    void setOutsideBlockChildCount(int total, int itemCountVisibleInCurrentBlock) {
        if (total == -1 || itemCountVisibleInCurrentBlock == -1)
            outsideBlockChildCount = 0;
        else {
            // Example: total 120 with 50 visible stores 70; total 40 with 50 visible gives -10,
            // which is clamped to 0 below.
            outsideBlockChildCount = total - itemCountVisibleInCurrentBlock;
            if (outsideBlockChildCount<0)
                outsideBlockChildCount=0;
        }
    }

    /**
     * Same rule as setOutsideBlockChildCount, applied to folders: -1 in either argument stores 0;
     * otherwise the non-negative difference is kept, e.g. 12 total and 5 visible stores 7.
     */
    void setOutsideBlockFolderCount(int total, int visibleInCurrentBlock) {
        if (total == -1 || visibleInCurrentBlock == -1)
            outsideBlockFolderCount = 0;
        else {
            outsideBlockFolderCount = total - visibleInCurrentBlock;
            if (outsideBlockFolderCount<0)
                outsideBlockFolderCount=0;
        }
    }
    
    /**
     * Factory handed to the new WebDisplayUnitsImpl that findAllItems builds.
     */
    abstract WebObjectsFactory getFactory();
    
    /**
     * Runs before every change; a subclass rejects the change by throwing. Inserts pass the unit
     * being added, while removals and clear pass null, so the hook cannot tell which unit would
     * go.
     */
    abstract void beforeUpdate(WebDisplayUnit who) throws UnsupportedOperationException, IllegalArgumentException;  
    /**
     * Keeps partialFolderCount in step with the members: inserts pass +1 and removals -1, and only
     * folder-typed WebObjectInfo units count. A null unit fails instanceof, so a removal that
     * yields null leaves the count alone.
     */
    void afterUpdate(int nDStep, WebDisplayUnit who) {
        if (who instanceof WebObjectInfo) {
            WebObjectInfo obji = (WebObjectInfo)who;            
            // 8 is the folder object type
            if (obji.getType() == 8) {
                partialFolderCount = getPartialFolderCount() + nDStep;    
            }
        }       
    }       
    
    /**
     * Looks up by position, not by key; the finally block writes the exit log even when
     * itemByIndex throws.
     */
    public WebDisplayUnit get(int i)
            throws IndexOutOfBoundsException {
        WebDisplayUnit ret = null;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "get", new Object[]{String.valueOf(i)});
            ret = (WebDisplayUnit) (units.itemByIndex(i));
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE)){
                Log.logger.exiting(CLASS_NAME, "get", ret);
            }
        }
    }

    /**
     * Looks up by key, not by position; what an unknown key yields is up to units.itemByKey.
     */
    public WebDisplayUnit getItemByKey(int key)
            throws IllegalArgumentException {
        WebDisplayUnit ret = null;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "getItemByKey", new Object[]{String.valueOf(key)});
             ret = (WebDisplayUnit) units.itemByKey(key);
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "getItemByKey", ret);
        }
    }

    public boolean isEmpty() {

        boolean ret = units.isEmpty();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEmpty", 
                    "Property value", String.valueOf(ret));
        }
        return ret;
    }

    /**
     * Turns any exception from the lookup into -1, so callers get a not-found index instead of an
     * error.
     */
    int indexOf(WebDisplayUnit u) {       
        try {
            return units.indexOf(u);            
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Counts only the members held in this block; getChildCount adds the outside part.
     */
    public int size() {
        int ret = units.size();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "size", 
                    "Property value", String.valueOf(ret));
        }

        return ret;        
    }

    /**
     * Every member loop in this class walks this enumeration.
     */
    public Enumeration elements() {
        return units.elements();
    }

    public Enumeration entries() {
        return units.entries();
    }

    /**
     * Maps a position to its key by fetching the member at that position and asking the store for
     * its key.
     */
    public int keyOf(int index) throws IndexOutOfBoundsException {
        return units.keyOf(units.itemByIndex(index));
    }

    /**
     * A null unit and a unit that is not found both raise IllegalArgumentException; on the
     * not-found path the exit log records the negative value the store returned.
     */
    public int keyOf(WebDisplayUnit unit) throws IllegalArgumentException {
        int ret = -1;
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "keyOf", new Object[]{unit});
            if (unit == null)
                throw new IllegalArgumentException(
                        "Please enter non-null WebDisplayUnit");
            ret = units.keyOf(unit);
            if (ret < 0) {
                // The message names the unit by its display name, falling back to its ID when the
                // name is empty.
                String displayName = !StringUtils.isEmpty(unit.getDisplayName())
                                ? unit.getDisplayName()
                                : unit.getID();
                IllegalArgumentException ex = new IllegalArgumentException(  "Object "
                        + displayName + " not found in folder.");
                Log.logger.logp(Level.SEVERE,CLASS_NAME, "keyOf", "EXCEPTION", ex);
                throw ex;
            }
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "keyOf", String.valueOf(ret));
        }
    }

    public boolean containsKey(int key) {
        boolean ret =false;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "containsKey", new Object[]{String.valueOf(key)});
        try{
            ret = units.containsKey(key);
            return ret;
        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "containsKey", String.valueOf(ret));
        }
    }

    /**
     * Matches against the held values, not against keys.
     */
    public boolean containsObject(WebDisplayUnit unit) {
        boolean ret = false;
        if(Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "containsObject", new Object[]{unit});
        try{
            ret = units.containsValue(unit);
        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "containsObject", String.valueOf(ret));
        }
        return ret;
    }

    
    /**
     * Returns the first match in member order. A member that does not equal id but has details is
     * then searched through findDisplayUnits, and the first hit there ends the search. Members
     * that are not WebObjectInfoImpl get no inner search. Returns null when nothing matches.
     */
    public WebDisplayUnit findItem(Object id) {
        WebDisplayUnit wobj = null;
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "findItem", new Object[]{id});
            HashVector vec = units;
    
            for (int i = 0; i < vec.size(); i++) {
                WebDisplayUnit u = (WebDisplayUnit) vec.itemByIndex(i);
                // The match is decided by the member's own equals against id, which can be any
                // object.
                if (u.equals(id)) {
                    wobj = u;
                    break;
                } else {
                    if (u.hasDetails()) {
                        WebObjectInfoImpl fld = null;
                        try {
                            fld = (WebObjectInfoImpl) (u);
                        } catch (java.lang.ClassCastException ex) {
                            continue;
                        }
    
                        ArrayList res = fld.findDisplayUnits(id);
                        if (res != null && res.size() > 0) {
                            wobj = (WebDisplayUnit) res.get(0);
                            break;
                        }
    
                    }
                }
            }
            return wobj;
        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "findItem", wobj);
        }            
    }

    /**
     * Collects every match instead of the first. A member is added when it equals id, and its
     * details are searched as well, so a member and units inside it can both appear. Result order
     * follows member order, with each member ahead of its inner matches.
     */
    public WebDisplayUnits findAllItems(Object id) {       
        WebDisplayUnitsImpl ret = null;
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "findAllItems", new Object[]{id});
                WebDisplayUnitsImpl result = new WebDisplayUnitsImpl(getFactory());
                HashVector vec = units;
        
                for (int i = 0; i < vec.size(); i++) {
                    WebDisplayUnit u = (WebDisplayUnit) vec.itemByIndex(i);  
                    if (u.equals(id)) {
                        result.add(u);
                    }
        
                    if (u.hasDetails()) {
                        WebObjectInfoImpl fld = null;
                        try {
                            fld = (WebObjectInfoImpl) (u);
                        } catch (java.lang.ClassCastException ex) {
                            // Skips only the inner search; a direct match was already added above.
                            continue;
                        }
        
                        ArrayList res = fld.findDisplayUnits(id);
                        if (res != null && res.size() > 0) {
                            for (int j = 0; j < res.size(); j++)
                                result.add((WebDisplayUnit) res.get(j));
                        }
        
                    }
                }
        
                // An empty search returns null, not an empty collection; a non-empty result is
                // marked read-only before it is returned.
                if (result.size() <= 0)
                    result = null;
                else
                    result.setReadOnly(true);
        
                ret = result;
                return ret;
        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "findAllItems", ret);
        }
    }
        
    /**
     * Applies the DisplayUnitsVisitor to all the DisplayUnits in the collection.
     * If requested, non-terminal items in the collections will be recursed to.
     * 
     * @param vis
     *                A valid visitor, can have false returned in order for
     *                visitor sequence to break.
     * @param recurse
     *                if true, non-terminal items (folders) are recursed into
     * @throws WebObjectsException if the operation failed
     */
    public void applyVisitor(DisplayUnitsVisitor vis, boolean recurse)
            throws com.ralrerix.web.objects.WebObjectsException {
        // Visits in pre-order, each member before anything below it. shallContinue is checked
        // before every member and again before recursing, so a visitor can stop the walk at any
        // point.
        for (Enumeration e = elements(); e.hasMoreElements()
                && vis.shallContinue();) {
            WebDisplayUnit obj = (WebDisplayUnit) (WebDisplayUnit) e
                    .nextElement();
            vis.visit(obj);
            if (recurse && vis.shallContinue()) {
                // Recursion is handed to the member's own applyVisitor.
                obj.applyVisitor(vis, recurse);
            }
        }
    }
    /**
     * Counts only direct members whose display unit type equals reportObjType; it does not
     * recurse.
     */
    public int getObjectCount(int reportObjType) {
        int ret = 0;
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getObjectCount", 
                        "ENTRY", String.valueOf(reportObjType));
            for (Enumeration e = elements(); e.hasMoreElements();) {
                WebDisplayUnit u = (WebDisplayUnit) (WebDisplayUnit) e
                        .nextElement();
                if (u.getDisplayUnitType() == reportObjType)
                    ret++;
            }
           return ret;
        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "getObjectCount", String.valueOf(ret));
        }
    }

    /**
     * Adds every visited unit that reports itself highlighted to the inherited result list.
     */
    private static class HighlightedVisitor extends
    AbstractFindDisplayUnitsVisitor {
        public void visit(WebDisplayUnit unit) {
            if (unit.isHighlighted())
                result.add(unit);
        }
    }

    /**
     * Non-recursive shortcut.
     */
    public void highlightUnits() throws WebObjectsException {
        highlightUnits(false);
    }
    
    /**
     * Passes the flag to each member's highlightUnit, so any recursion happens inside the members.
     */
    public void highlightUnits(boolean recursive) throws WebObjectsException {
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "highlightUnits");
            for (Enumeration e = elements(); e.hasMoreElements();) {
                WebDisplayUnit u = (WebDisplayUnit) (WebDisplayUnit) e
                        .nextElement();
                u.highlightUnit(recursive);
            }

        } finally{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "highlightUnits");
        }
    }

    /**
     * Asks each direct member in turn to add its details, passing waitComplete unchanged.
     */
    public void addDetails(boolean waitComplete) throws WebObjectsException {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "addDetails", new Object[]{String.valueOf(waitComplete)});
            for (Enumeration e = elements(); e.hasMoreElements();) {
                WebDisplayUnit u = (WebDisplayUnit) e.nextElement();
                u.addDetails(waitComplete);
            }
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "addDetails");
        }
    }

    public Enumeration getHighlightedItems() throws WebObjectsException {
        return getHighlightedItems(false);
    }
    
    /**
     * Uses a new visitor on each call, so results never carry over between calls; the enumeration
     * wraps that visitor's collected list.
     */
    public Enumeration getHighlightedItems(boolean recursive) throws WebObjectsException {
    	HighlightedVisitor v = new HighlightedVisitor();
        applyVisitor(v, recursive);
        return Collections.enumeration(v.getResult());
    }
       
    public Enumeration getSelectedItems() throws WebObjectsException {
        return getSelectedItems(false);
    }

    /**
     * Same flow as getHighlightedItems, filtering on isSelected instead.
     */
    public Enumeration getSelectedItems(boolean recursive) throws WebObjectsException {
        SelectedVisitor v = new SelectedVisitor();
        applyVisitor(v,recursive);
        return Collections.enumeration(v.getResult());
    }

    private static class SelectedVisitor extends
    AbstractFindDisplayUnitsVisitor {
        public void visit(WebDisplayUnit unit) {
            if (unit.isSelected())
                result.add(unit);
        }
    }

    /**
     * Passes the argument to each direct member's setSelected; this method selects nothing itself.
     */
    public void setSelected(boolean recursively) {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "setSelected", 
                        "ENTRY", String.valueOf(recursively));
            for (Enumeration e = elements(); e.hasMoreElements();) {
                WebDisplayUnit u = (WebDisplayUnit) (WebDisplayUnit) e
                        .nextElement();
                u.setSelected(recursively);
            }
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "setSelected", "RETURN");
        }
    }

    /**
     * Counts selected direct members only, unlike getSelectedItems(true), which can recurse.
     */
    public int getSelectedCount() {
        int ret = 0;
        for (Enumeration e = elements(); e.hasMoreElements();) {
            WebDisplayUnit u = (WebDisplayUnit) (WebDisplayUnit) e
                    .nextElement();
            if (u.isSelected())
                ret++;
        }
        return ret;
    }
    
    /**
     * Total children: the held members plus those outside the block.
     */
    public int getChildCount() {
        int ret = 0;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getChildCount", "ENTRY");
            ret = size() + outsideBlockChildCount;
            return ret;    
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getChildCount", 
                        "Property value", String.valueOf(ret));
        }
    }

    /**
     * Example: with 30 members held, setChildCount(100) stores 70 and getChildCount returns 100;
     * adding one member afterwards makes it 101, because the stored outside part does not shrink.
     */
    public void setChildCount(int count) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setChildCount", 
                    "Property value", String.valueOf(count));
        //count is the total number of items in the current folder;
        //keep only the part outside the current block
        outsideBlockChildCount = count - size();
        if (outsideBlockChildCount<0)
            outsideBlockChildCount = 0;
    }
    
    /**
     * Example: with 4 folders held, setFolderCount(10) stores 6, so this returns 10; removing one
     * held folder makes it 9.
     */
    public int getFolderCount() { //this is in total
        int ret  = -1; 
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderCount", "ENTRY");
            ret = partialFolderCount + outsideBlockFolderCount;
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getFolderCount", 
                        "RETURN", String.valueOf(ret));
        }
    }

    /**
     * The finally block runs after the return value is fixed, so the exit log shows the same value
     * that is returned.
     */
    public int getPartialFolderCount() {    //this is within this block
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getPartialFolderCount", 
                        "ENTRY");
            return partialFolderCount;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.logp(Level.FINE, CLASS_NAME, "getPartialFolderCount", 
                        "RETURN", String.valueOf(partialFolderCount));
        }
    }
    public void setFolderCount(int count) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "setFolderCount", 
                    "Property value", String.valueOf(count));
        outsideBlockFolderCount = count - partialFolderCount;    //outsideBlockFolderCount is the total minus the folders in this block
        // If more folders are held than count claims, e.g. 5 held and count 3, the outside part is
        // clamped to 0 and getFolderCount returns 5.
        if (outsideBlockFolderCount < 0)
            outsideBlockFolderCount = 0;        
    }
    
    /**
     * Fixed values: the block count is unknown (-1) and blocks begin at 1; the matching setters
     * always throw.
     */
    public int getBlockCount() {
        return -1;    
    }
    public void setBlockCount(int count) {
        // unsupportedOperation logs the exception and returns it; the throw happens here.
        throw unsupportedOperation("setBlockCount");
    }
    public int getBlockBegin() {
        return 1;
    }
    public void setBlockBegin(int count) {
        throw unsupportedOperation("setBlockBegin");
    }
    
    /**
     * Inserts at a position, in the same order as the public adds: veto check, insert, folder
     * count update. moveByIndex uses it.
     */
    int addAtIndex(WebDisplayUnit unit, int index)
    throws UnsupportedOperationException {
        beforeUpdate(unit);
        int ret = units.addAtIndex(unit, index);
        afterUpdate(1,unit);
        return ret;
    }
    /**
     * Discards the value addX returns.
     */
    public void add(WebDisplayUnit unit) throws UnsupportedOperationException {
        addX(unit);
    }
    /**
     * If beforeUpdate throws, nothing is inserted and afterUpdate does not run, so the counters
     * stay consistent.
     */
    public int addX(WebDisplayUnit unit) throws UnsupportedOperationException {
       int ret = -1;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "addX", new Object[]{unit});
            beforeUpdate(unit);
            ret = units.add(unit);
            afterUpdate(1, unit);
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "addX", String.valueOf(ret));
        }
    }
    
    /**
     * Hands key to units.addBefore; here the return sits after the finally block, with the same
     * effect as in the other adds.
     */
    public int add(WebDisplayUnit unit, int key)
    throws UnsupportedOperationException, IllegalArgumentException {
        int ret = -1;
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "add", new Object[]{unit, String.valueOf(key)});
            beforeUpdate(unit);
            ret = units.addBefore(unit, key);  
            afterUpdate(1, unit);
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "add", String.valueOf(ret));
        }
        return ret;
    }
    
    /**
     * Places the new unit relative to another member through units.addBefore.
     */
    public int add(WebDisplayUnit unit, WebDisplayUnit before)
    throws UnsupportedOperationException, IllegalArgumentException {
        int ret = -1;
        try{
            if(Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "add", new Object[]{unit, String.valueOf(before)});
            beforeUpdate(unit);
            ret = units.addBefore(unit, before);
            afterUpdate(1, unit);
            return ret;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "add", String.valueOf(ret));
        }
    }

    /**
     * Package-internal insert that skips beforeUpdate. Loading code can use it to fill the
     * collection even when a subclass refuses public changes. A key below 1 (-1 from callers with
     * no display ID) appends under a new key.
     */
    int addInternal(WebDisplayUnit unit, int key)
            throws WebObjectsRuntimeException {
        int ret = key < 1 ? units.add(unit) : units.add(unit, key);
        afterUpdate(1, unit);
        return ret;
    }

    /**
     * Inserts under newkey relative to before without the beforeUpdate check; move uses it to put
     * a member back under its old key.
     */
    int addInternal(WebDisplayUnit unit, int newkey, int before)
            throws WebObjectsRuntimeException {
        int ret = units.addBefore(unit, newkey, before);
        afterUpdate(1, unit);
        return ret;
    }

    /**
     * Skips a unit already held by value, so a repeated load does not add it twice.
     */
    public void addInternalUnique(WebObjectInfoImpl obj, int key) {
        if (!units.containsValue(obj)) {
            addInternal(obj, key);
        }
    }
    
    /**
     * Moves by position. Example: from 2 to 5 removes position 2 and reinserts at 5; from 5 to 2
     * reinserts at 1. The removal goes through beforeUpdate, so a subclass that refuses changes
     * stops the move before anything is reinserted.
     */
    void moveByIndex(int from, int to){
          WebDisplayUnit u = get(from);
          remove(from);
          if (to>=from)
              addAtIndex(u, to);
          else
              addAtIndex(u, to-1);
    }
    
    /**
     * Removal goes through beforeUpdate, but reinsertion uses addInternal, which skips it.
     * afterUpdate runs with -1 and then +1, so the folder count ends where it started.
     */
    public void move(int key, int before) throws UnsupportedOperationException,
            IllegalArgumentException {
        WebDisplayUnit wu = getItemByKey(key);
        removeItemByKey(key);
        addInternal(wu, key, before);
    }

    /**
     * Removes by position; afterUpdate receives the removed unit, so removing a folder lowers
     * partialFolderCount.
     */
    public void remove(int index) throws UnsupportedOperationException,
            IndexOutOfBoundsException {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "remove", new Object[]{String.valueOf(index)});
            beforeUpdate(null);
            WebDisplayUnit wo = (WebDisplayUnit) units.removeByIndex(index);
            afterUpdate(-1, wo);
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "remove");
        }
    }

    /**
     * Removes by value; a unit that is not found raises IllegalArgumentException and skips
     * afterUpdate, leaving the counters unchanged.
     */
    public void remove(WebDisplayUnit unit) throws UnsupportedOperationException,
            IllegalArgumentException {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "remove", new Object[]{unit});
            beforeUpdate(null);
            boolean ret = units.remove(unit);
            if (!ret) {
                IllegalArgumentException ex = new IllegalArgumentException("Object not found in folder.");
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "remove", 
                          "EXCEPTION", ex);
                throw ex;
            } else {
                afterUpdate(-1, unit);
            }
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "remove");
        }
    }

    /**
     * Removes by key, with the same hook and counter steps as remove(int).
     */
    public void removeItemByKey(int key) throws UnsupportedOperationException,
            IllegalArgumentException {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "removeItemByKey", 
                                    new Object[]{String.valueOf(key)});
            beforeUpdate(null);
            WebDisplayUnit u = (WebDisplayUnit) units.removeByKey(key);
            afterUpdate(-1, u);
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "removeItemByKey");
        }
    }

    /**
     * Resets all three counters directly instead of going through afterUpdate, so after clear
     * every count reads 0 until the setters run again.
     */
    public void clear() throws UnsupportedOperationException {
        try{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME, "clear");
            beforeUpdate(null);
            units.clear();
            outsideBlockChildCount = 0;
            partialFolderCount = 0;
            outsideBlockFolderCount = 0;
        } finally{
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, "clear");
        }
    }

    /**
     * Builds the exception and logs it at SEVERE, but leaves throwing it to the caller.
     */
    protected UnsupportedOperationException unsupportedOperation(String name) {
        UnsupportedOperationException wobe =  new UnsupportedOperationException("Operation " + name + " not supported for "
                + "collection of forms in attribute");
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "unsupportedOperation", 
                "EXCEPTION", wobe);
        return wobe;
    }

    /**
     * Reorders the members with the comparator; positions change, but the folder counters stay as
     * they are because the membership does not change.
     */
    public void sort(Comparator c) {
        units.sort(c);
    }
}
