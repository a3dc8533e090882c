package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;


/**
 * <b>WebTemplateMetricsImpl</b>
 */

 class WebTemplateMetricsImpl implements WebTemplateMetrics
{
    /************************************************
     * Data Members
     ************************************************/
    private WebTemplateUnitImpl         templateUnit;           // Template Unit that owns this Metrics collection
    private WebTemplateImpl             ownerTemplate;            // Template that owns this Metrics collection
    private List                        metricCollection;       // Collection of metrics
    private Map                         keyIndex;               // given a key, give me the metric associated with it
    private Map                         idMap;               // maps metric ids to their index in the collection; reset to null
                                                             // whenever a metric is removed or inserted in the middle
    WebObjectsFactory                   factory;
    private WebTemplateMetric           currentElement;
    private int                         position;

    // MTS information

    int                    thresholdsCount     = 0;
    boolean                thresholdsEnabled   = false;

    private final static String CLASSNAME = "com.ralrerix.web.objects.WebTemplateMetricsImpl";

    /************************************************
     * Constructors
     ************************************************/

    /**
     * Constructor
     */
    WebTemplateMetricsImpl(WebObjectsFactory factory, WebTemplateUnit templateUnit)
    {
        metricCollection = new ArrayList();
        keyIndex = new HashMap();
        this.templateUnit = null;
        this.factory=factory;
        setTemplateUnit(templateUnit);
        currentElement = null;
        position = 1;
    }

    /************************************************
     * Public Member Functions
     ************************************************/

    // property methods
    public WebTemplateUnit getTemplateUnit()
    {
        if(Log.logger.isLoggable(Level.FINE)) 
            Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateUnit", "Property value", templateUnit);
        return templateUnit;
    }
    void setTemplateUnit(WebTemplateUnit unit)
    {
        this.templateUnit = (WebTemplateUnitImpl)unit;
        if (unit != null)
            ownerTemplate = templateUnit.getOwnerTemplate();
    }

    // object methods
    void addToCollection(WebTemplateMetric metric)
    {
        // The id map is rebuilt lazily; it is null after any removal or mid-list insertion, and
        // appending here starts a fresh map that holds only the entries added since the reset, so
        // lookups for older entries miss until the next reset.
        if (idMap == null)
        {
            idMap = new HashMap();
        }

        String id = (metric.getMetric() != null) ? metric.getMetric().getID() : metric.getPrompt().getID();
        // The index recorded is the size before the add, so it is the zero-based slot the metric
        // is about to take; for a prompt-backed entry the prompt's ID is used instead of a metric
        // ID.
        idMap.put(id,new Integer(metricCollection.size()));
        metricCollection.add(metric);
        keyIndex.put(metric.getKey(), metric);
    }

    public int indexOf(String metricID)
    {
        if (idMap == null)
        {
            // Rebuilds the map from the whole list, so indexes match the current order; every
            // entry must have a non-null metric here, since a prompt-only entry would fail on
            // getMetric().getID().
            idMap = new HashMap();
            int ccount=metricCollection.size();
            for (int i=0; i<ccount; i++)
            {
                WebTemplateMetric met = get(i);
                idMap.put(met.getMetric().getID(),new Integer(i));
            }
        }
        int i;
        // An ID that is not present yields -1 rather than an exception.
        Integer mapItem = (Integer)idMap.get(metricID);
        if (mapItem != null)
            i = mapItem.intValue();
        else
            i = -1;

        return i;
    }

    
    public WebTemplateMetric getItemById(String objID)
    {
    	int itemIndex = indexOf(objID);
    	if ( itemIndex >= 0)
    		return get(itemIndex);
    	else
    		return null;
    }

    public WebTemplateMetric add(WebObjectInfo metric) throws UnsupportedOperationException, IllegalArgumentException 
    {
    	return add(metric,true);
    }
    
    public WebTemplateMetric add(WebObjectInfo metric, boolean deltable) throws UnsupportedOperationException, IllegalArgumentException 
    {
        WebTemplateMetricImpl newtmImpl = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "add", new Object[]{metric});

            ownerTemplate.validateInWorkingSetForRW(metric);

            Integer metPos = null;

            // now check for item
            if (idMap!=null)
            {
                // The lookup only runs when the id map exists; when it is null an existing metric
                // is not detected and a new entry is created instead.
                metPos = (Integer)idMap.get(metric.getID());
            }

            // An existing metric is taken out and re-added at the end; the delta position is
            // size()+2 because the list has already shrunk by one and delta positions are
            // one-based, e.g. 3 metrics, one removed leaves size 2, giving position 4.
            if (metPos != null)     // move to end
            {
                newtmImpl = (WebTemplateMetricImpl)get(metPos.intValue());
                metricCollection.remove(newtmImpl);

                WebMetric wm = newtmImpl.getMetric();
                ownerTemplate.getTemplateDelta().appendAddMetricToDelta(wm.getID(), wm.getType(),
                    metricCollection.size()+2, "");

                // reupdate the alias to make sure that it is in the right position in the name check table
                String alias = newtmImpl.getAlias();
                // Clearing and resetting the alias re-registers it so the name check table sees it
                // at its new position.
                newtmImpl.setAliasInternally("");
                newtmImpl.setAliasWithCheck(alias);
            }
            else
            {
                newtmImpl = new WebTemplateMetricImpl(factory,(WebMetricImpl)metric,this);

                // Each new entry gets a fresh key from the template so keys never collide within
                // it.
                newtmImpl.setKey(ownerTemplate.getNextUniqueKey());
                ownerTemplate.getOwnerReportInstance().ensureAdditionToWorkingSet(metric);

                // if we are dealing with the first metric, then we're adding an entire unit
                if (size() == 0)
                {
                	// updated delta. this call will put things to the right axis
                    ownerTemplate.getTemplateDelta().appendAddUnitToDelta(metric.getID(), metric.getType(),
                        getTemplateUnit().getAxisIndex(),getTemplateUnit().getPosition(),"",deltable);
                    // make sure to add the unit on the axis to the right position
                    templateUnit.getCurrentAxis().addUnit(templateUnit,position);
                }
                // we're only adding a metric
                else
                {
                    ownerTemplate.getTemplateDelta().appendAddMetricToDelta(metric.getID(), metric.getType(),
                        metricCollection.size()+1, "", deltable);
                }
                // has it's own delta so we're ok here
                newtmImpl.setAliasWithCheck(metric);

            }

            // add to the collection
            addToCollection(newtmImpl);
            return newtmImpl;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "add", newtmImpl);
        }
    }

    public WebTemplateMetric add(WebObjectInfo metric, int beforeKey) throws UnsupportedOperationException, IllegalArgumentException
    {
        WebTemplateMetricImpl newtmImpl = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "add", new Object[]{metric, String.valueOf(beforeKey)});

            ownerTemplate.validateInWorkingSetForRW(metric);
            // this will throw an exception if key is incorrect
            WebTemplateMetric beforeMet = (WebTemplateMetric)keyIndex.get(beforeKey);
            if (beforeMet == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("BeforeKey not found in metrics collection.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", e);
                throw e;
            }

            // This throwaway instance exists only as a lookup value; the list search relies on
            // WebTemplateMetricImpl equality rather than identity.
            WebTemplateMetricImpl lookup = new WebTemplateMetricImpl(factory,(WebMetricImpl)metric,this);
            int pos = metricCollection.indexOf(lookup);
            int posOfBefore = metricCollection.indexOf(beforeMet);
            if (posOfBefore == -1)
            {
                IllegalArgumentException e=  new IllegalArgumentException("BeforeKey item not found in metrics collection.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", e);
                throw e;
            }

            // metric already in the collection: move it
            if (pos != -1)
            {
                newtmImpl = (WebTemplateMetricImpl)metricCollection.remove(pos); // pull out the metric
                WebMetric wm = newtmImpl.getMetric();

                // update delta
                ownerTemplate.getTemplateDelta().appendAddMetricToDelta(wm.getID(), wm.getType(),
                    posOfBefore+1, "");

                String alias = newtmImpl.getAlias();
                newtmImpl.setAliasInternally("");
                newtmImpl.setAliasWithCheck(alias);

                // put it where we want to....
                if (posOfBefore <= pos)
                    metricCollection.add(posOfBefore, newtmImpl);
                else
                    metricCollection.add(posOfBefore-1, newtmImpl);
            }
            else
            {
                newtmImpl = new WebTemplateMetricImpl(factory,(WebMetricImpl)metric,this);

                newtmImpl.setKey(ownerTemplate.getNextUniqueKey());
                ownerTemplate.getOwnerReportInstance().ensureAdditionToWorkingSet(metric);

                // add to the delta and if necessary, to the model
                // if we are dealing with the first metric, then we're adding an entire unit
                if (size() == 0)
                {
                    ownerTemplate.getTemplateDelta().appendAddUnitToDelta(metric.getID(), metric.getType(),
                        templateUnit.getAxisIndex(),templateUnit.getPosition(),"");
                    // make sure to add the unit on the axis to the right position
                    templateUnit.getCurrentAxis().addUnit(templateUnit,position);
                }
                // we're only adding a metric
                else
                {
                    ownerTemplate.getTemplateDelta().appendAddMetricToDelta(metric.getID(), metric.getType(),
                        posOfBefore+1, "");
                }
                // has it's own delta so we're ok here
                newtmImpl.setAliasWithCheck(metric);

                // finally time to fix the collection and hash table
                keyIndex.put(newtmImpl.getKey(), newtmImpl);
                metricCollection.add(posOfBefore, newtmImpl);
                // Inserting in the middle shifts later indexes, so the id map is dropped and
                // rebuilt on the next indexOf.
                idMap=null; // can't do anything about this unless we remap the entire thing
            }
            return newtmImpl;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "add", newtmImpl);
        }
    }

    public WebTemplateMetric get(int zeroBasedIndex) throws IndexOutOfBoundsException
    {
        WebTemplateMetric beforeMet = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "get", new Object[]{String.valueOf(zeroBasedIndex)});

            // Indexes here are zero-based and out-of-range values throw from the list.
            beforeMet = (WebTemplateMetric)metricCollection.get(zeroBasedIndex);
            return beforeMet;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "get", beforeMet);
        }
    }

    public WebTemplateMetric getItemByKey(int key) throws IllegalArgumentException
    {
        WebTemplateMetric beforeMet = null;
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "getItemByKey", new Object[]{String.valueOf(key)});

            // this will throw an exception if key is incorrect
            beforeMet = (WebTemplateMetric)keyIndex.get(key);
            if (beforeMet == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Key not found in metrics collection.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "getItemByKey", "EXCEPTION", e);
                throw e;
            }

            return beforeMet;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "getItemByKey", beforeMet);
        }
    }

    public void remove(int zeroBasedIndex) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
    	remove(zeroBasedIndex,false);
    }
    
    public void remove(int zeroBasedIndex, boolean removeMetric) throws UnsupportedOperationException, IndexOutOfBoundsException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "remove", new Object[]{String.valueOf(zeroBasedIndex)});

            // Index-based removal always writes a remove delta, since avoidDeri is passed as
            // false.
            remove((WebTemplateMetric)metricCollection.get(zeroBasedIndex),false,removeMetric);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "remove");
        }
    }
    void remove(WebTemplateMetric wtm,boolean avoidDeri)
    {
    	remove(wtm,avoidDeri,false);
    }

    void remove(WebTemplateMetric wtm,boolean avoidDeri, boolean removeMetric)
    {
        if (wtm != null)
        {
            // The current element is cleared before removal so the page-by delta still sees the
            // metric ID.
            clearCurrentElement(wtm);
            keyIndex.remove(new Integer(wtm.getKey()));
            metricCollection.remove(wtm);
            // Any removal shifts indexes, so the id map is discarded.
            idMap=null; // can't do anything about this unless we remap the entire thing

            WebObjectInfo wo = getMetricFromTemplateMetric(wtm);
            // Passing avoidDeri as true updates the model only and leaves the delta untouched.
            if (!avoidDeri)
                ownerTemplate.getTemplateDelta().appendRemoveUnitToDelta(wo.getID(),wo.getType(),removeMetric);
            // When the last metric goes, the whole unit is taken off the axis.
            if (size()  == 0)
            {
                // also remove the unit!!
                templateUnit.getCurrentAxis().removeUnit(templateUnit);
            }
        }
    }

    public void removeItemByKey(int key) throws UnsupportedOperationException, IllegalArgumentException
    {
        removeItemByKey(key,false);
    }
    
    public void removeItemByKey(int key,boolean removeMetric) throws UnsupportedOperationException, IllegalArgumentException
    {

        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "removeItemByKey", new Object[]{String.valueOf(key)});

            // this will throw an exception if key is incorrect
            WebTemplateMetric beforeMet = (WebTemplateMetric)keyIndex.get(key);
            if (beforeMet == null)
            {
                IllegalArgumentException e = new IllegalArgumentException("Key not found in metrics collection.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "removeItemByKey", "EXCEPTION", e);
                throw e;
            }

            remove(beforeMet,false,removeMetric);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "removeItemByKey");
        }
    }

    public void clear() throws UnsupportedOperationException
    {
    	clear(false);
    }
    
    public void clear(boolean removeMetric) throws UnsupportedOperationException
    {
        
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "clear");

            // remove all of the metrics
            ownerTemplate.getTemplateDelta().appendRemoveAllMetricsToDelta(removeMetric);

            // clear the model
            metricCollection = new ArrayList();
            keyIndex = new HashMap();
            idMap = null;     // reset irrespective

            // remove the unit from the axis
            templateUnit.getCurrentAxis().removeUnit(templateUnit);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "clear");
        }
    }

    public void move(int fromPos, int toPos, boolean deferRepaint) throws UnsupportedOperationException, IllegalArgumentException
    {
        // a move triggers no repaint here, so there is nothing to defer
        move(fromPos, toPos);
    }

    public void move(int fromPos, int toPos) throws UnsupportedOperationException, IllegalArgumentException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "move", new Object[]{String.valueOf(fromPos), String.valueOf(toPos)});

            // check whether fromPos is within bounds
            if (fromPos < 1 || fromPos > size())
            {
                IllegalArgumentException e = new IllegalArgumentException("Invalid initial position given.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "move", "EXCEPTION", e);
                throw e;
            }

            // check whether finalPos is within bounds:
            if (toPos < 1 || toPos > size())
            {
                IllegalArgumentException e = new IllegalArgumentException("Invalid final position given.");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "move", "EXCEPTION", e);
                throw e;
            }

            // note that positions are one-based

            // remove the metric
            WebTemplateMetricImpl wtm = (WebTemplateMetricImpl)metricCollection.remove(fromPos-1);

            // move to final position. if final position exceeds collection size, just add to the end
            if (toPos > size())
                metricCollection.add(wtm);
            else
                metricCollection.add(toPos-1,wtm);

            // add the delta

            WebObjectInfo wo = getMetricFromTemplateMetric(wtm);
            // The delta takes the one-based target position as given.
            ownerTemplate.getTemplateDelta().appendAddMetricToDelta(wo.getID(),wo.getType(), toPos,"");

            // update the alias table
            String alias = wtm.getAlias();
            wtm.setAliasInternally("");
            wtm.setAliasWithCheck(alias);
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "move");
        }
    }

    public int size()
    {
        int size = metricCollection.size();
        if(Log.logger.isLoggable(Level.FINE)) 
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(size));
        return size;
    }
    
    public boolean isEmpty()
    {
        boolean empty = metricCollection.isEmpty();
        if(Log.logger.isLoggable(Level.FINE)) 
            Log.logger.logp(Level.FINE, CLASSNAME, "isEmpty", "Property value", String.valueOf(empty));
        return empty;
    }

    public boolean containsKey(int key)
    {
        boolean result = false;
        if(Log.logger.isLoggable(Level.FINE)) 
            Log.logger.entering(CLASSNAME, "containsKey", new Object[]{String.valueOf(key)});

        try
        {
            result = keyIndex.containsKey(key);
            return result;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "containsKey", String.valueOf(result));
        }
    }

    public boolean contains(WebObjectInfo metric)
    {
        boolean result = false;
        if(Log.logger.isLoggable(Level.FINE)) 
            Log.logger.entering(CLASSNAME, "contains", new Object[]{metric});

        try
        {
            WebTemplateMetricImpl wtm = new WebTemplateMetricImpl(factory,(WebMetricImpl)metric,this);
            result = metricCollection.contains(wtm);
            return result;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "contains", String.valueOf(result));
        }
    }

    public int keyOf(WebObjectInfo metric) throws IllegalArgumentException
    {
        int key = -1;
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "keyOf", new Object[]{metric});

            WebTemplateMetricImpl wtm = new WebTemplateMetricImpl(factory,metric,this);
            int loc = metricCollection.indexOf(wtm);
            if (loc == -1)
            {
                IllegalArgumentException e = new IllegalArgumentException("Key not found in metrics collection");
                Log.logger.logp(Level.SEVERE, CLASSNAME, "keyOf", "EXCEPTION", e);
                throw e;
            }
            WebTemplateMetric wtm2 = (WebTemplateMetric)metricCollection.get(loc);
            key = wtm2.getKey();
            return key;
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "keyOf", String.valueOf(key));
        }
    }

    public Enumeration elements()
    {
        return Collections.enumeration(metricCollection);
    }

    public void clearCubeMetrics()
    {
        // This collection keeps no cube metrics apart from its template metrics (it reads none
        // from the template XML), so there is nothing to clear here.
    }

    int positionOf(WebTemplateMetric metric)
    {
        // Returns a one-based position, or 0 when the metric is absent.
        return metricCollection.indexOf(metric)+1;
    }

    WebTemplateMetric getCurrentElement()
    {
        return currentElement;
    }
    
    void updateCurrentElement()
    {
        // A status of 1 is skipped; otherwise the unit's current element ID is mapped back to its
        // metric.
        if ((templateUnit.getCurrentElement() != null) &&
            (templateUnit.getCurrentElementStatus() != 1))
        {
            // get the metric
            String metID = WebElementHelper.getElementSourceID(templateUnit.getCurrentElement().getElementID());
            WebMetricImpl metricImp = new WebMetricImpl(factory,metID);
            try
            {
                WebTemplateMetricImpl newtmImpl = getTemplateMetric(metricImp);
                currentElement = newtmImpl;
                if (currentElement != null)
                    newtmImpl.setCurrentElement(true);
            }
            // failures here are logged and otherwise ignored
            catch (Exception e)
            {
                Log.logger.logp(Level.WARNING, CLASSNAME, "updateCurrentElement", e.getMessage(), e);
            }
        }
    }

    // clears the current element if it is the given metric and records the change in the delta
    void clearCurrentElement(WebTemplateMetric metReset)
    {
        if (currentElement != null && metReset != null)
        {
            // Matching is by metric ID, so a different entry for the same metric also clears it.
            if (currentElement.getMetric().getID().equals(metReset.getMetric().getID()))
            {
                currentElement = null;

                String target = "";
                try
                {
                	target = "CD:"+metReset.getMetric().getID();
                }
                // it is not allowed to set a metric prompt to be the current element
                catch (UnsupportedOperationException e)
                {
                    throw new UnsupportedOperationException
                        ("Cannot set a metric prompt to be the current element.");
                }
                // set the current element to empty
                templateUnit.setActivePageByMetricElem("");
                // The extra argument 1 goes with the empty target, unlike the single-argument call
                // used when setting a current element.
                ownerTemplate.getTemplateDelta().appendPageByToDelta(target,1);
            }
        }
    }

    // sets the current element and records the change in the delta
    void setCurrentElement(WebTemplateMetric newCurrMet)
    {
        currentElement = newCurrMet;
        String target = "";
        try
        {
        	target = "CD:"+newCurrMet.getMetric().getID();
        }
        // it is not allowed to set a metric prompt to be the current element
        catch (UnsupportedOperationException e)
        {
            UnsupportedOperationException ex = new UnsupportedOperationException
                ("Cannot set a metric prompt to be the current element.");
            Log.logger.logp(Level.SEVERE, CLASSNAME, "setCurrentElement", "EXCEPTION", ex);
            throw ex;
        }
        templateUnit.setActivePageByMetricElem(target);
        ownerTemplate.getTemplateDelta().appendPageByToDelta(target);
    }

    WebTemplateImpl getOwnerTemplate()
    {
        return ownerTemplate;
    }

    public void addSubtotal(int position, int subtotalMode, int axisIndex) throws IllegalArgumentException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "addSubtotal", new Object[]{String.valueOf(position), String.valueOf(subtotalMode), String.valueOf(axisIndex)});

            // One axis-level delta is written, then each metric's subtotal is updated without its
            // own delta to avoid duplicates.
            ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(null,position,
                    axisIndex,subtotalMode);
            for (int i=0; i<metricCollection.size(); i++)
            {
                WebTemplateMetric wtm = (WebTemplateMetric)metricCollection.get(i);
                WebTemplateMetricSubtotalImpl wtsI = (WebTemplateMetricSubtotalImpl)(wtm.getSubtotals().add(position));
                wtsI.addAxisSubtotalWithoutDelta(axisIndex,subtotalMode);
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "addSubtotal");
        }
    }

    public void removeSubtotal(int position) throws IllegalArgumentException
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "removeSubtotal", new Object[]{String.valueOf(position)});

            // remove axis and metric subtotals
            for (int i=1; i<=3; i++)
                ownerTemplate.getTemplateDelta().appendAxisSubtotalToDelta(null,position, i, 1);

            // remove the metric subtotals; we need to also
            // add a delta for each one of the units for which the function applies
            for (int i=0; i<metricCollection.size(); i++)
            {
                WebTemplateMetricSubtotals subs = ((WebTemplateMetric)metricCollection.get(i)).getSubtotals();
                WebTemplateMetricSubtotalImpl ssub = null;

                // Removing a subtotal by ID should not throw an exception
                // when a specific metric does not have the specified subtotal.
                try
                {
                	ssub =  (WebTemplateMetricSubtotalImpl)subs.getByType(position);
                }
                catch (IllegalArgumentException e) {
                    // If the desired WebTemplateMetricSubtotal is not found, skip
                	// over this WebTemplateMetric.
                	continue;
                }
                SimpleList list = ssub.getUnits();
                if (list.size() > 0)
                {
                    for (int j=0; j<list.size(); j++)
                    {
                        WebObjectInfo wo = (WebObjectInfo)list.item(j);
                        // Each unit the subtotal applied to needs its own removal delta before the
                        // subtotal is cleared locally.
                        ownerTemplate.getTemplateDelta().appendUnitSubtotalToDelta(null,position,
                            wo.getID(),wo.getType(),false);
                    }
                }

                ssub.clearWithoutDelta();
            }
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "removeSubtotal");
        }
    }

    public void removeAllSubtotals()
    {
        try
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.entering(CLASSNAME, "removeAllSubtotals");
            // remove all the subtotals
            getOwnerTemplate().getTemplateDelta().appendRemoveSubtotalsToDelta(null);

            // clear all the metric collections
            for (int i=0; i<metricCollection.size(); i++)
                ((WebTemplateMetricSubtotalsImpl)((WebTemplateMetric)metricCollection.get(i)).getSubtotals()).clearWithoutDelta();
        }
        finally
        {
            if(Log.logger.isLoggable(Level.FINE)) 
                Log.logger.exiting(CLASSNAME, "removeAllSubtotals");
        }
    }

    /************************************************
     * Private Member Functions
     ************************************************/

    private WebObjectInfo getMetricFromTemplateMetric(WebTemplateMetric wtm)
    {
        WebObjectInfo metric = null;
        // falls back to the metric prompt when the metric is not available
        try
        {
            // Falls back to the prompt when there is no metric; some entries throw on getMetric,
            // and then the metric prompt is used.
            metric = (wtm.getMetric() != null) ? wtm.getMetric() : wtm.getPrompt();
        }
        catch (UnsupportedOperationException e)
        {
            metric = wtm.getMetricPrompt();
        }
        return metric;
    }

    /************************************************
     * Friendly Member Functions
     ************************************************/

    // we assume SAXSupport is at the correct position
    void handleMts(SAXSupport parser)
    {

        new MtsHandler(parser);

    }

    void buildOis(WebXMLBuilder builder)
    {
      for (int i=0; i<metricCollection.size(); i++)
      {
        ((WebTemplateMetricImpl)metricCollection.get(i)).buildOis(builder);
      }
    }

    void buildBody(WebXMLBuilder builder)
    {
        builder.addChild("mts");
        // The count written is the number of metrics, so readers can size before parsing the
        // children.
        builder.addAttribute("cc",metricCollection.size());

        for (int i=0; i<metricCollection.size(); i++)
        {
            ((WebTemplateMetricImpl)metricCollection.get(i)).buildBody(builder);
        }

        builder.addChild("thresholds");
        // Threshold data is written after all metrics and reflects the values last read from
        // input, not the metrics themselves.
        builder.addAttribute("cn",String.valueOf(thresholdsCount));
        builder.addAttribute("enabled",thresholdsEnabled ? "1" : "0");
        builder.closeElement();
    }
    WebTemplateMetricImpl getTemplateMetric(WebObjectInfo metric)
    {
        WebTemplateMetricImpl wtm = new WebTemplateMetricImpl(factory,(WebMetricImpl)metric,this);
        int loc = metricCollection.indexOf(wtm);

        if (loc != -1)
        {
            return (WebTemplateMetricImpl)metricCollection.get(loc);
        }
        return null;
    }

    void setPosition(int position)
    {
        // -1 means append after the last unit currently on the axis, e.g. an axis of 2 units gives
        // position 3.
        if (position == -1)
            this.position = templateUnit.getCurrentAxis().size()+1; // add to the end
        else
            this.position = position;
    }
    
    /**
     *	Whether or not the report has thresholds.
     */
    public boolean hasThresholds()
    {
    	return (this.thresholdsCount > 0);
    }
    
    /**
     *	Sets whether or not to use thresholds.
     */
    public void setShowThresholds(boolean showThres)
    {
    	// Only each metric's flag is set; thresholdsEnabled is left as read from input.
    	for (int i = 0; i < metricCollection.size(); i++)
    	{
    		WebTemplateMetric currentMetric = (WebTemplateMetric)metricCollection.get(i);
    		currentMetric.setShowThresholds(showThres);	
    	}
    }
    
    /**
     *	Whether threshold status is enabled for display or not.
     */
    public boolean isThresholdsDisplayEnabled()
    {
    	return this.thresholdsEnabled;
    }
    
    /**
     *	Determine if the thresholds can be toggled or not.
     *	@return flag indicating whether the thresholds can be toggled or not.
     */
    public boolean canToggleThresholds() throws WebObjectsException
    {
    	boolean canToggle = false;
    	
    	// If we don't have threshold objects, then bail early
    	if (!hasThresholds()) {
    		return false;		
    	}
    	
    	WebPropertySet propSet = ownerTemplate.getOwnerReportInstance().getTemplatePropertySet("Template Formatting");
		WebProperty allowToggle = propSet.getItemByName("AllowToggleThresholds");
		// A property left at its default allows toggling; only an explicit value of "0" forbids
		// it.
		if (allowToggle.getUseDefault()) {
			canToggle = true;
		} else {
			String toggleVal = allowToggle.getValue();
			if ( "0".equals(toggleVal)) {
				canToggle = false;
			} else {
				canToggle = true;
			}
		}
		
		return canToggle;
    }
    
    /************************************************
     * Private Inner Classes
     ************************************************/

    /**
     *  Metrics handler
     */
    private class MtsHandler extends AbstractHandler
    {

        WebTemplateMetricImpl tm;
        /**
         * Constructor.
         * @param parser<code>SAXSupport</code> SAX Support
         */
        MtsHandler(SAXSupport parser)
        {
            super(parser);
        }

        // we are looking for template metrics and thresholds
        protected void doStartElement(String uri, String local, String raw, AttributesXt attrs) throws SAXException
        {
            // Only direct children of the metrics element are handled; deeper elements belong to
            // the template metric parser.
            switch (depth)
            {
                case 1:
                    if ("template_metric".equals(local))
                    {
                        tm = new WebTemplateMetricImpl(factory,WebTemplateMetricsImpl.this);
                        tm.handleTemplateMetric(parser,attrs);
                    }
                    else if ("thresholds".equals(local))
                    {
                        thresholdsCount = attrs.getIntValue("cn",0);
                        thresholdsEnabled = SAXSupport.getBoolAttribute(attrs,"enabled",false);
                    }
                    break;
            }
        }

        protected void doEndElement(String uri, String local, String raw) throws SAXException
        {
            // Each template metric is added only when its own closing tag at depth 1 is reached,
            // so it is fully parsed first.
            if ((depth == 1) && ("template_metric".equals(local)))
                addToCollection(tm);

            // The pending metric is dropped after every end tag so it cannot be added twice.
            tm = null;
        }
     }
}
