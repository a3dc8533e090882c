/*
 * Keeps the ordered set of template units on one axis of a report template, and records each
 * change made through its public methods as a delta on the owning template. Units are held twice:
 * in unitList for order and position, and in keyIndex for lookup by unique key. Each add, remove
 * and clear updates both. Adding an object that already sits on another axis moves it and records
 * a pivot instead of an add. Sorts and formats are created lazily, read back from XML by an inner
 * handler, and written out by buildOis and buildBody.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * As a format container host, the axis takes format changes from its container and passes them on
 * to each unit's container or to the template delta.
 */
class WebAxisImpl implements WebAxis, WebFormatContainerHost
{
    /**
     * Source class name given to every log call.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebAxisImpl";
    /**
     * Axis number; returned by getIndex, written as the ix attribute, and passed with each add and
     * pivot delta.
     */
    private int index;
    /**
     * Units in display order; the list index is 0-based, while positions passed to and from
     * callers are 1-based.
     */
    private ArrayList unitList;
    /**
     * Maps each unit's key to the unit; every path that changes unitList also changes this map, so
     * both hold the same units.
     */
    private HashMap keyIndex;
    private WebTemplateImpl ownerTemplate;
    private WebObjectsFactory factory;
    /**
     * Created on the first getRFDCounter call unless one was set earlier through setRFDCounter.
     */
    private WebRFDCounter rfdCounter;
    /**
     * Null until requested or until a format element is parsed; reset sets it back to null.
     */
    private WebFormatContainerImpl fmtContainer;
    /**
     * Null until requested or parsed; appendSortsDelta, buildOis and buildBody skip it while it is
     * null.
     */
    private WebAxisSortsImpl sorts;


    WebAxisImpl(WebObjectsFactory factory,
                int axisIndex, WebTemplateImpl owner)
    {
        index = axisIndex;
        ownerTemplate = owner;
        rfdCounter = null;

        this.factory = factory;

        keyIndex = new HashMap();
        unitList = new ArrayList();

        // reset clears the collections, so they must be built first; it also leaves the lazy
        // format container and sorts null.
        reset();
    }

    WebTemplate getOwnerTemplate()
    {
        return ownerTemplate;
    }

    public int getIndex()
    {
        // The guard keeps the string conversion from running when FINE logging is off.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "getIndex", "Property value", String.valueOf(index));
        }

        return index;
    }

    int positionOf(WebTemplateUnit item)
    {
        // Gives a 1-based position, or 0 when the unit is not on this axis, because indexOf
        // returns -1.
        return unitList.indexOf(item) + 1;
    }

    void setRFDCounter(WebRFDCounter rfdCounter)
    {
        this.rfdCounter = rfdCounter;
    }

    /**
     * nTargetUnitKey only chooses between appending (zero or below) and inserting; nTargetCM is
     * the 1-based position used for the insert and written to the delta. A WebObjectInfo is placed
     * as an object unit; anything else is taken to mean the template's metrics.
     */
    private WebTemplateUnit addUnit(Object toAdd, int nTargetUnitKey, int nTargetCM)
    {
        WebTemplateUnitImpl newItem;
        WebObjectInfo newItemOI;

        if (toAdd instanceof WebObjectInfo)
        {
            // Looks for a unit already on the template for this object, on any axis.
            newItem = (WebTemplateUnitImpl) ownerTemplate.findObject((WebObjectInfo) toAdd);
            newItemOI = (WebObjectInfo) toAdd;
        }
        else
        {
            newItem = (WebTemplateUnitImpl) ownerTemplate.findMetrics();
            newItemOI = null;
        }

        // No unit exists yet, so a new one is built and an add delta is recorded.
        if (newItem == null)
        {
            newItem = new WebTemplateUnitImpl(factory, this);

            newItem.setTarget(toAdd);
            // Keys come from the template so they stay unique across all axes.
            newItem.setKey(ownerTemplate.getNextUniqueKey());

            // The implementation will make sure that this object is included in the
            // report instance if this is an add object.
            if (newItemOI != null)
            {
                // Make sure the given object info is included in the report instance.
                ((WebTemplateImpl) ownerTemplate).getOwnerReportInstance().ensureAdditionToWorkingSet(newItemOI);
                // The delta carries this axis index and the requested position; through
                // add(Object) that position is size+1.
                ownerTemplate.getTemplateDelta().appendAddUnitToDelta(newItemOI.getID(), newItemOI.getType(), this.getIndex(), nTargetCM, "");

                // Check for alias
                newItem.setAliasWithCheck(newItemOI);
            }
            else
            {
                // Metrics cannot be created here; they must already be on the template, so a
                // missing metrics unit is refused.
                IllegalArgumentException e = new IllegalArgumentException("Cannot add metrics collection which is not on the template.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "addUnit", "EXCEPTION", e);
                throw e;
            }
        }
        else
        {
            // The unit's recorded axis may be this same axis, so a move within one axis also goes
            // through remove and pivot.
            WebAxisImpl owner = (WebAxisImpl) ownerTemplate.getAxis(newItem.getAxisIndex());
            // Only a unit actually held by its recorded axis is taken from it and logged as a
            // pivot; otherwise it is just placed here with no delta.
            if (owner.containsKey(newItem.getKey()))
            {
                owner.removeUnit(newItem);
				if(newItemOI==null){
					ownerTemplate.getTemplateDelta().appendPivotMetricsToDelta(this.getIndex(), nTargetCM);
				}
				else
				{
					ownerTemplate.getTemplateDelta().appendPivotUnitToDelta(newItemOI.getID(), newItemOI.getType(), this.getIndex(), nTargetCM);
				}
            }
        }

        // An object unit is always placed; a metrics unit only when the template reports that it
        // has metrics.
        if (newItemOI != null || ownerTemplate.hasMetrics())
        {
            // Position the desired object
            if (nTargetUnitKey <= 0)
            {
                // Just add it to the end
                unitList.add(newItem);
                // The metrics also keep their own position, set here to the new list size, e.g. 4
                // when three units were already present.
                if (newItemOI == null)
                    ((WebTemplateMetricsImpl) newItem.getTarget()).setPosition(unitList.size());
            }
            else
            {
                // Position is 1-based, so nTargetCM 2 inserts at index 1, ahead of the unit that
                // was second. A value outside 1..size+1 makes ArrayList throw
                // IndexOutOfBoundsException.
                unitList.add(nTargetCM - 1, newItem);
                if (newItemOI == null)
                    ((WebTemplateMetricsImpl) newItem.getTarget()).setPosition(nTargetCM);
            }

            // Registering the key right after the list insert keeps both collections holding the
            // same unit.
            keyIndex.put(newItem.getKey(), newItem);

            // Points the unit at this axis, so a later move can find the axis that holds it.
            newItem.setCurrentAxis(this);
        }

        return newItem;
    }

    /**
     * Appends the object or the metrics at the end of this axis, moving it here if it sits on
     * another axis.
     */
    public WebTemplateUnit add(Object toAdd) throws UnsupportedOperationException, IllegalArgumentException
    {
        WebTemplateUnit added = null;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "add", new Object[] { toAdd });
            }

            // The key -1 selects the append branch, and size+1 is the position written to the
            // delta.
            added = addUnit(toAdd, -1, unitList.size() + 1);

            return added;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "add", added);
            }
        }
    }

    public WebTemplateUnit add(Object toAdd, int targetUnit) throws UnsupportedOperationException, IllegalArgumentException
    {
        WebTemplateUnit added = null;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "add", new Object[] { toAdd, String.valueOf(targetUnit) });
            }

            // Find out where the target position is
            WebTemplateUnit targetObj = getItemByKey(targetUnit);

            // The new unit takes the target's position, so it lands just before the target unit.
            // An unknown key fails in getItemByKey before anything changes.
            added = addUnit(toAdd, targetUnit, targetObj.getPosition());

            return added;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "add", added);
            }
        }
    }

    public WebTemplateUnit get(int index) throws IndexOutOfBoundsException
    {
        WebTemplateUnit target = null;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "get", new Object[] { String.valueOf(index) });
            }

            // The index is 0-based, unlike positions; an out-of-range index makes ArrayList throw
            // IndexOutOfBoundsException.
            target = (WebTemplateUnit) unitList.get(index);

            return target;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "get", target);
            }
        }
    }

    public WebTemplateUnit getItemByKey(int key) throws IllegalArgumentException
    {
        WebTemplateUnit target = null;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "getItemByKey", new Object[] { String.valueOf(key) });
            }

            // The int key is boxed for the map lookup; units are stored under the key returned by
            // getKey.
            target = (WebTemplateUnit) keyIndex.get(key);
            if (target == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Key " + key + " not found on axis.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByKey", "EXCEPTION", e);
                throw e;
            }

            return target;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getItemByKey", target);
            }
        }
    }

    public void remove(int index) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        // this method defaults to non-local remove
        remove(index, false);
    }

    /**
     * The delete flag is passed on to the remove delta or to the metrics clear, which decide what
     * it changes.
     */
    public void remove(int index, boolean delete) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "remove", new Object[] { String.valueOf(index) });
            }

            // The index is 0-based; ArrayList throws IndexOutOfBoundsException itself for a bad
            // index, before the null check below is reached.
            WebTemplateUnitImpl target = (WebTemplateUnitImpl) unitList.remove(index);
            if (target == null)
            {
                IndexOutOfBoundsException e = new IndexOutOfBoundsException(String.valueOf(index));
                Log.logger.logp(Level.SEVERE, CLASSNAME, "remove", "EXCEPTION", e);
                throw e;
            }
            
            // An object unit is recorded as a remove in the template delta; the metrics unit
            // instead clears its metrics collection.
            if(target.getOITarget() != null)
            {
            	WebObjectInfo targetOI = target.getOITarget();
            	ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta(targetOI.getID(), targetOI.getType(), delete);
            }
            else
            {
            	((WebTemplateMetrics)target.getTarget()).clear(delete);
            }

            // Dropping the key after the list removal keeps the map in step with the list.
            keyIndex.remove(target.getKey());

        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException
    {
        // this method defaults to non-local remove
        removeItemByKey(key, false);
    }

    public void removeItemByKey(int key, boolean delete) throws UnsupportedOperationException,
                                                      IllegalArgumentException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "removeItemByKey", new Object[] { String.valueOf(key) });
            }

            // Get the target object
            WebTemplateUnitImpl target = (WebTemplateUnitImpl) keyIndex.remove(new Integer(key));

            if (target == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Key " + key + " not found on axis.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "removeItemByKey", "EXCEPTION", e);
                throw e;
            }
            
            if(target.getOITarget() != null)
            {
            	WebObjectInfo targetOI = target.getOITarget();
            	ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta(targetOI.getID(), targetOI.getType(), delete);
            }
            else
            {
            	((WebTemplateMetrics)target.getTarget()).clear(delete);
            }

            // Removal from the list goes by equals and takes out the first matching unit.
            unitList.remove(target);


        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "removeItemByKey");
            }
        }
    }

    public void clear() throws UnsupportedOperationException
    {
        // this method defaults to non-local clear
        clear(false);
    }

    public void clear(boolean delete) throws UnsupportedOperationException
    {
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "clear");
            }

            // Every unit is recorded as removed before reset empties both collections.
            Iterator i = unitList.iterator();
            while(i.hasNext())
            {
                WebTemplateUnitImpl target = (WebTemplateUnitImpl)i.next();
                if(target.getOITarget() != null)
                {
                    WebObjectInfo targetOI = target.getOITarget();
                    ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta(targetOI.getID(), targetOI.getType(), delete);
                }
                else
                {
                    ((WebTemplateMetrics)target.getTarget()).clear(delete);
                }
            }

            // reset also drops sorts and formats, so the next getSorts or getFormatContainer call
            // builds fresh ones.
            reset();

        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "clear");
            }
        }
    }

    private void reset()
    {
        keyIndex.clear();
        unitList.clear();

        fmtContainer = null;
        sorts = null;
    }

    public int size()
    {
        int size = unitList.size();

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
        }

        return size;
    }

    public boolean isEmpty()
    {
        boolean empty = unitList.isEmpty();

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(empty));
        }

        return empty;
    }

    public boolean containsKey(int key)
    {
        boolean ret = false;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "containsKey", new Object[] { String.valueOf(key) });
            }

            ret = keyIndex.containsKey(key);

            return ret;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "containsKey", String.valueOf(ret));
            }
        }
    }

    public boolean contains(WebObjectInfo object)
    {
        boolean ret = false;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "contains", new Object[] { object });
            }

            // HashMap.containsValue compares the argument with each stored unit by equals, so this
            // scans every unit, and the answer depends on how those types compare.
            ret = keyIndex.containsValue(object);

            return ret;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "contains", String.valueOf(ret));
            }
        }
    }

    public boolean containsMetrics()
    {
        boolean ret = false;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "containsMetrics");
            }

            // A throwaway probe unit with a fresh metrics target; the answer rests on
            // WebTemplateUnitImpl equality matching it against the stored metrics unit.
            WebTemplateUnitImpl testObj = new WebTemplateUnitImpl(factory, this);
            testObj.setTarget(new WebTemplateMetricsImpl(factory, null));

            ret = keyIndex.containsValue(testObj);

            return ret;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "containsMetrics", String.valueOf(ret));
            }
        }
    }

    public int keyOf(WebObjectInfo obj) throws IllegalArgumentException
    {
        int ret = -1;
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "keyOf", new Object[] { obj });
            }

            // A probe unit that holds only the object, searched for in the list by equals.
            WebTemplateUnitImpl tempTarget = new WebTemplateUnitImpl(factory, this);
            tempTarget.setOITarget(obj);

            int keyIndx = unitList.indexOf(tempTarget);
            if (keyIndx == -1)
            {
                IllegalArgumentException e = new IllegalArgumentException("Object with given key does not exist on current axis");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOf", "EXCEPTION", e);
                throw e;
            }

            WebTemplateUnit target = (WebTemplateUnit) unitList.get(keyIndx);

            ret = target.getKey();

            return ret;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "keyOf", String.valueOf(ret));
            }
        }
    }

    public int keyOfMetrics() throws IllegalArgumentException
    {
        int ret = -1;
        try
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "keyOfMetrics");
            }

            // The template finds its metrics unit on whatever axis it is on, so the axis check
            // below is needed.
            WebTemplateUnit testObj = ownerTemplate.findMetrics();

            if (testObj == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Metrics collection does not exist on current axis");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOfMetrics", "EXCEPTION", e);
                throw e;
            }

            // A metrics unit on another axis is reported the same way as no metrics at all.
            if (testObj.getAxisIndex() != this.getIndex())
            {
                IllegalArgumentException e = new IllegalArgumentException("Metrics collection does not exist on current axis");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOfMetrics", "EXCEPTION", e);
                throw e;
            }

            ret = testObj.getKey();

            return ret;
        }
        finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "keyOfMetrics", String.valueOf(ret));
            }
        }
    }

    /**
     * The enumeration walks the live list, so changing the axis while enumerating makes the
     * underlying iterator throw ConcurrentModificationException.
     */
    public Enumeration elements()
    {
        return Collections.enumeration(unitList);
    }

    WebTemplateUnit findTemplateUnit(WebObjectInfo target)
    {
        // A probe unit with no axis; the search relies on unit equality matching by target, and it
        // returns null rather than throwing when nothing matches.
        WebTemplateUnitImpl findTarget = new WebTemplateUnitImpl(factory, null);
        findTarget.setTarget(target);

        int keyIndx = unitList.indexOf(findTarget);
        if (keyIndx < 0)
            return null;

        WebTemplateUnit ret = (WebTemplateUnit) unitList.get(keyIndx);

        return ret;
    }

    /**
     * Places an existing unit without writing a delta. nTargetCM is 1-based: with three units, 4
     * or more appends and 1 puts it first; 0 or less makes ArrayList throw.
     */
    void addUnit(WebTemplateUnit unit, int nTargetCM)
    {
        if (nTargetCM > unitList.size())
        {
            // Just add it to the end
            unitList.add(unit);
        }
        else
        {
            unitList.add(nTargetCM-1, unit);
        }

        keyIndex.put(unit.getKey(), unit);

        ((WebTemplateUnitImpl) unit).setCurrentAxis(this);
    }


    /**
     * Appends without a delta; the XML handler calls it once a parsed unit has its key.
     */
    void addUnit(WebTemplateUnit unit)
    {
        unitList.add(unit);
        keyIndex.put(unit.getKey(), unit);

        ((WebTemplateUnitImpl) unit).setCurrentAxis(this);
    }

    /**
     * Takes the unit out of both collections without writing a delta; the caller records any
     * pivot.
     */
    void removeUnit(WebTemplateUnit unit)
    {
        unitList.remove(unit);
        keyIndex.remove(unit.getKey());
    }

    public WebFormatContainer getFormatContainer()
    {
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "getFormatContainer");
            }

            // Created on the first request and kept until clear.
            if (fmtContainer == null)
            {
                fmtContainer = new WebFormatContainerImpl(factory, this);
            }

            return fmtContainer;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getFormatContainer", fmtContainer);
            }
        }
    }

    public WebSorts getSorts()
    {
        try
        {

            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.entering(CLASSNAME, "getSorts");
            }

            if (sorts == null)
            {
                // Created lazily in the same way as the format container.
                sorts = new WebAxisSortsImpl(factory, this);
            }

            return sorts;
        } finally
        {
            if (Log.logger.isLoggable(Level.FINE))
            {
                Log.logger.exiting(CLASSNAME, "getSorts", sorts);
            }
        }
    }

    WebRFDCounter getRFDCounter()
    {
        // Built lazily when none was set through setRFDCounter.
        if (rfdCounter == null)
        {
            rfdCounter = new WebRFDCounter();
        }

        return rfdCounter;
    }

    /**
     * Returns false when no sorts exist, since nothing there can have changed.
     */
    boolean appendSortsDelta(WebXMLBuilder builder, boolean containsPivotingUnit)
    {
        boolean sortsChanged = false;
        if (sorts != null)
        {
            sortsChanged = sorts.appendDelta(builder, containsPivotingUnit);
        }
        return sortsChanged;
    }

    void discardDeltas()
    {
        // Marks the sorts unmodified so they add nothing to the next delta.
        if (sorts != null)
        {
            sorts.setModified(false);
        }

        // Do the same for each individual template unit.
        for (int i = 0, count = this.size(); i < count; i++)
        {
            ((WebTemplateUnitImpl) this.get(i)).discardDeltas();
        }
    }

    void handleAx(SAXSupport parser)
    {
        // The handler is not stored; it gets the parser through the AbstractHandler constructor
        // and fills this axis from the elements it reads.
        new AxHandler(parser);
    }

    void buildOis(WebXMLBuilder builder)
    {
        // Sorts come first, then units in list order, then formats.
        if (sorts != null)
        {
            sorts.buildOis(builder);
        }

        for (int i = 0; i < unitList.size(); i++)
        {
            ((WebTemplateUnitImpl) unitList.get(i)).buildOis(builder);
        }

        if (fmtContainer != null)
        {
            fmtContainer.buildOis(builder);
        }
    }

    void buildBody(WebXMLBuilder builder)
    {
        // Writes an ax element holding the axis index and unit count, then the units in order,
        // then sorts and formats; AxHandler reads the same children back.
        builder.addChild("ax");
        builder.addAttribute("ix", String.valueOf(this.index));
        builder.addAttribute("cc", String.valueOf(unitList.size()));

        for (int i = 0; i < unitList.size(); i++)
        {
            ((WebTemplateUnitImpl) unitList.get(i)).buildBody(builder);
        }

        if (sorts != null)
        {
            sorts.buildBody(builder);
        }

        if (fmtContainer != null)
        {
            fmtContainer.buildXMLBody(builder);
        }

        // Ends the ax element opened at the start of this method.
        builder.closeElements("ax", true);
    }

    public void propogateChange(int decimalPlaces, boolean useThousandsSeparator, String formatString,
                                String alignment, String indentation)
    {
        // Pushes the axis-level format change into every unit's format container, passing true as
        // the last flag.
        for (int i = 0; i < this.size(); i++)
        {
            ((WebFormatContainerImpl) (this.get(i).getFormatContainer()))
              .applyPropogatedChange(decimalPlaces, useThousandsSeparator, formatString,
                                     alignment, indentation, true);
        }
    }

    /**
     * Axis-level format changes go to the template delta under this axis index, as a string.
     */
    public void appendFormatDelta(String oid, String type, String subset, String typeofFormat,
                                  String fontFamily, String fontStyle, String fontSize, String color,
                                  boolean changed)
    {
        ((WebTemplateImpl)this.ownerTemplate).getTemplateDelta().appendFormatAxisToDelta(String.valueOf(this.getIndex()), oid, type, subset, typeofFormat, fontFamily, fontStyle, fontSize, color, changed);
    }

    /**
     * Reports support whatever notifyFailure is.
     */
    public boolean checkSubtotalFormatSupport(boolean notifyFailure) throws UnsupportedOperationException {
    	return true;
    }

    /**
     * SAX handler for the children of an ax element: units, sorts and formats.
     */
    private class AxHandler extends AbstractHandler
    {
        /**
         * The unit being read; it is created at the tu start tag and placed on the axis at its end
         * tag.
         */
        WebTemplateUnitImpl currentTU = null;

        AxHandler(SAXSupport parser)
        {
            super(parser);
        }

        protected void doStartElement(String namespaceURI, String localName,
                                      String qName, AttributesXt attrs) throws SAXException
        {
            // Only direct children of ax are acted on; this method ignores deeper elements.
            if (this.depth == 1)
            {
                if ("tu".equals(localName))
                {
                    // Save off the tu ...
                    currentTU = new WebTemplateUnitImpl(factory, WebAxisImpl.this);
                    // The unit reads its own attributes and content; it joins the axis only at the
                    // closing tag.
                    currentTU.handleTu(parser, attrs);
                }
                else if ("sorts".equals(localName))
                {
                    // A sorts element replaces any earlier sorts on the axis.
                    sorts = new WebAxisSortsImpl(factory, WebAxisImpl.this);
                    sorts.handleSorts(parser, ownerTemplate.getDependentContainer());
                }
                else if ("header_format".equals(localName) || "grid_format".equals(localName) ||
                    "subtotal_grid_format".equals(localName) || "subtotal_header_format".equals(localName))
                {
                    // All four format element kinds share one container, created on the first of
                    // them.
                    if (fmtContainer == null)
                    {
                        fmtContainer = new WebFormatContainerImpl(factory, WebAxisImpl.this);
                    }

                    fmtContainer.handleFmt(parser, localName, attrs);
                }
            }
        }

        protected void doEndElement(String namespaceURI, String localName,
                                    String qName) throws SAXException
        {
            // The closing tag of a tu is the point at which the finished unit joins the axis.
            if ((this.depth == 1) && ("tu".equals(localName)))
            {
                // Units that arrive without a unique key get a new one.
                if (this.currentTU.getKey() <= 0)
                {
                    this.currentTU.setKey(ownerTemplate.getNextUniqueKey());
                }

                // Units are appended in document order, so the parsed order becomes the unit
                // order.
                WebAxisImpl.this.addUnit(this.currentTU);
            }
        }
    }
}
