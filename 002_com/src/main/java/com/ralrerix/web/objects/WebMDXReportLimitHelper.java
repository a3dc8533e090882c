/*
 * Edits the per-unit limit expressions of an OLAP report's working set and records each change in
 * the report instance's delta. Each operation finds the working-set object for a unit, changes its
 * limit, then appends an add or remove entry to the delta. The one exception is the "metrics"
 * unit, whose limit is stored on the working set itself with no delta entry. A limit on an object
 * the working set does not yet hold first puts that object in the disabled folder, tagged with the
 * XDA IDs from setXdaInfo, so setXdaInfo must run before addUnitLimit for the tags to apply.
 * Group, ungroup and swap checks refuse nodes with unassigned prompts before deferring to the base
 * class.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * This class provides more modified logic about limit editing/manipulation for OLAP report.
 */
public class WebMDXReportLimitHelper extends AbstractLimitExpressionHelper
{
    /**
     * XDA dimension and hierarchy IDs are copied onto objects that addToDisabled places in the
     * disabled folder; while the dimension ID is null or empty, no tags are written.
     */
    private String _xdaDimensionId;
    private String _xdaHierarchyId;
    /**
     * Working set taken from the report instance at construction; every lookup and limit change in
     * this class goes through it.
     */
    private WebWorkingSetImpl _ws;
    private static final String CLASSNAME = "com.ralrerix.web.objects.WebMDXReportLimitHelper";
    
    public WebMDXReportLimitHelper(WebReportInstance reportInstance, WebExpression filter)
    {
        super(reportInstance, filter);
        try 
        {
            // A failure here is logged and rethrown unchecked, so callers building the helper need
            // no throws clause.
            _ws=(WebWorkingSetImpl) reportInstance.getWorkingSet();
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp (Level.SEVERE, CLASSNAME, "<init>", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }
    
    /**
     * Only affects objects added to the disabled folder after this call; objects tagged earlier
     * keep their old IDs.
     */
    public void setXdaInfo(String dimensionId, String hierarchyId)
    {
        _xdaDimensionId = dimensionId;
        _xdaHierarchyId = hierarchyId;
    }

    /**
     * Replaces a unit's whole limit with the unit node taken from node: that node becomes the root
     * of a fresh expression, is consolidated, and is stored either as the working set's metrics
     * limit or on the matching working-set object, which also gets an add delta.
     */
    public void replaceUnitLimit(WebNode node)
    {
        
        WebNode logical = getUnitNode(node);
        WebExpressionImpl expression = new WebExpressionImpl(_ws.getFactory());
        // The unit node is imported into the new expression before becoming its root, so the new
        // limit holds only that node's condition.
        expression.setRootImpl(expression.importNode(logical));
        
        consolidateUnitLimit(expression);
            
        if ("metrics".equals(getNodeUnitId(logical)))
        {
            _ws.setMetricsLimit(expression);
        }
        else
        {
            WebObjectInfoImpl wsObject = findLimitObject(getNodeUnitId(logical));
            if (wsObject == null)
            {
                // An unknown unit ID fails unchecked rather than the new limit being silently
                // dropped.
                throw new MSTRUncheckedException("Working set unit not found for the object " + getNodeUnitId(logical));
            }
            
            wsObject.getWorkingSetInfo(_ws).setLimitExpression(expression);
            appendAddDelta (wsObject, expression);
        }
        
    }

    /**
     * Does nothing when the object has no limit. When it has one and the object has derived
     * elements, those elements are cleared instead of writing a remove delta; otherwise the
     * removal is recorded in the delta.
     */
    public void removeUnitLimit(String unitId)
    {
        WebObjectInfoImpl wsObject = findLimitObject(unitId);
        if (wsObject == null)
        {
            throw new MSTRUncheckedException("Working set unit not found for the object " + unitId);
        }
        
        if (wsObject.getWorkingSetInfo(_ws).getLimitExpression() != null)
        {
            wsObject.getWorkingSetInfo(_ws).removeLimitExpression();
            if (_ws.hasDerivedElements(wsObject))
            {
                // The cast assumes that objects with derived elements are attributes.
                _ws.getDerivedElements((WebAttribute) wsObject).clear();
            }
            else
            {
                appendRemoveDelta (wsObject);
            }
            
        }
    }

    /**
     * Adds node as one more child under the root of the target object's limit, creating the limit
     * when none exists, then consolidates the expression and records an add delta.
     */
    public void addUnitLimit(WebNode node) throws WebObjectsException
    {
        boolean newLimit = false;
        WebObjectInfoImpl wsObject = findTarget(node);
        if (wsObject == null)
        {
            if( isPromptShortcut(node) )
            {
                // here we have to use arbitrary string, 32 x for a target
                // the target is 'promotion' prompt but we cant find it by looking into
                // the working set. The same object can be used on any modeler's object inside.
                // No matter what to select - attr or metric. Everything will change to
                // prompt anyway.
                
                wsObject = new WebAttributeImpl(_ws.getFactory(), "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
            }
            
        }

        // A second lookup by ID tells whether the target is already held in the working set or
        // disabled folder; the instance found there is the one that gets edited.
        WebObjectInfoImpl wsObjectAtWS = findLimitObject(wsObject.getID());

        // An object not held anywhere yet is placed in the disabled folder and then edited as it
        // is.
        if (wsObjectAtWS==null)
        {
            // let's add the object we will set the limit on
            // to the workingset/disabled folder
            addToDisabled(wsObject);
            wsObjectAtWS=wsObject;
        }

        // now we have a node than can be either disabled or working set object
        WebWorkingSetInfo wsi = wsObjectAtWS.getWorkingSetInfo(_ws);
        WebExpressionImpl expression = wsi.getLimitExpression();
        
        // A fresh limit shares the working set's limit prompt instances and is flagged, so it is
        // later registered through addLimitExpression rather than re-parsed.
        if (expression == null)
        {
            newLimit = true;
            expression = new WebExpressionImpl(_ri.getWebObjectsFactory ());
            expression.setPromptInstances(_ws.getLimitPromptInstances());
        }
    
            // import the new limit into limit to join on new level
        WebNode newNode = expression.importNode (node);
        // Appending under the existing root joins the new condition with the conditions already in
        // the limit.
        expression.getRootNode().appendChild(newNode);
        consolidateUnitLimit(expression);
        
        // set expression to filter
        if (newLimit)
        {
            // New limits go through addLimitExpression, which chooses the group and
            // pre-aggregation settings; existing limits were changed in place and only need the
            // working set to re-parse them.
            addLimitExpression (wsObjectAtWS, expression);
        }
        else
        {
            // re-parse the existing limit expression
            _ws.onSetLimitExpression(wsi);
        }
        
        // The add delta is written for both new and extended limits.
        appendAddDelta (wsObjectAtWS, expression);
    }
    
    private boolean isPromptShortcut(WebNode node)
    {
        return node.containsPrompts();
    }
    
    /**
     * Clears limits on every disabled object and then on every working-set folder object, each
     * through removeUnitLimit, so each removal follows that method's derived-element and delta
     * rules.
     */
    public void removeLimits()
    {
        try 
        {
            List wsObjects = _ws.getDisabledObjects();
            int size = wsObjects.size();
            
            for (int i=0;i<size;i++)
            {
                WebObjectInfo wsObject = (WebObjectInfo) wsObjects.get(i);
                
                removeUnitLimit (wsObject.getID());
            }
            
            WebFolder wSetFolder = _ws.getWorkingSetObjects();
            for (int i=0;i<wSetFolder.size();i++)
            {
                WebObjectInfo wsObject = wSetFolder.get(i);

                removeUnitLimit (wsObject.getID());
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp (Level.SEVERE, CLASSNAME, "removeLimits", "EXCEPTION", e);
            throw new MSTRUncheckedException(e);
        }
    }

    /**
     * Hierarchy ID is written together with the dimension ID whenever the dimension ID is
     * non-empty, even if the hierarchy ID is null.
     */
    void addToDisabled(WebObjectInfoImpl object)
    {
        _ws.addToDisabled (object);
        
        if (StringUtils.isNotEmpty (_xdaDimensionId))
        {
            WebWorkingSetInfo wsi = object.getWorkingSetInfo(_ws);
            
            wsi.setXDADimensionId (_xdaDimensionId);
            wsi.setXDAHierarchyId (_xdaHierarchyId);
        }
    }

    void appendAddDelta(WebObjectInfoImpl wsObject,
            WebExpressionImpl expression)
    {
        _ri.getDelta().appendAddLimitToBase (wsObject, expression);
    }
    
    void appendRemoveDelta(WebObjectInfoImpl wsObject)
    {
        _ri.getDelta().appendRemoveLimitFromBase (wsObject);
    }
    
    /**
     * Registers a new limit with settings that depend on object type. For a metric (type 4) the
     * flag is "1" when the metric is outside the working set and "0" inside it, and the metric is
     * never pre-aggregated. For an attribute (type 12) the flag is a limit group ID, and
     * pre-aggregation depends on the hierarchy check. Any other type throws.
     */
    private void addLimitExpression(WebObjectInfoImpl object, WebExpressionImpl expression) throws WebObjectsException
    {

        // here we can have metric that in working set and attribute that we added to disabled folder ... which has prompts defined on it and corresponding limit being set
        String addToWorkingSet;
        
        // An object the working set does not contain is one that addUnitLimit placed, or found, in
        // the disabled folder.
        boolean onDisabledObject = !_ws.contains (object);
        
        boolean preAggregate = false;

        WebWorkingSetInfo wsi = object.getWorkingSetInfo(_ws);
        
        // 4: metric
        if (object.getType() == 4)
        {
            addToWorkingSet = onDisabledObject ? "1" : "0";
            wsi.setLimitExpression (expression, addToWorkingSet, preAggregate, false);
        }
        // 12: attribute
        else if (object.getType () == 12)
        {
            addToWorkingSet = findAttrGroupId (wsi);
            
            if (onDisabledObject)
            {
                // Pre-aggregation is only considered for disabled attributes; a working-set
                // attribute always passes false.
                preAggregate = getPreAggForDisabledAttr (wsi);
            }
            wsi.setLimitExpression (expression, addToWorkingSet, preAggregate, false);
        }
        else 
        {
            throw new MSTRUncheckedException("Unexpected object type " + object.getType());
        }
    }

    /**
     * Searches the working-set folder first, then the disabled objects, and falls back to the
     * attribute's own XDA hierarchy ID. Example: a new limit on hierarchy H, with a limited
     * working-set attribute on H in group G, gets G; if no limited attribute anywhere is on H, it
     * gets H.
     */
    private String findAttrGroupId(WebWorkingSetInfo wsi)
            throws WebObjectsException
    {
        String crosstabAttrGroupID;
        // finding if we have already limits with same xda_hier_id already present in working set
        crosstabAttrGroupID = findAttrGroupId(wsi, _ws.getWorkingSetFolder().elements());

        if (crosstabAttrGroupID == null)
        {
            // if we cant find among working set limits let's look at the disabled one then
            crosstabAttrGroupID = findAttrGroupId(wsi, Collections.enumeration(_ws.getDisabledObjects()));
        }
        
        if (crosstabAttrGroupID == null)
        {
            // this is first object with this xda_hier_id
            crosstabAttrGroupID = wsi.getXDAHierarchyId();
        }
        return crosstabAttrGroupID;
    }

    /**
     * Returns the group ID of the first attribute that has a limit and a non-null XDA hierarchy ID
     * equal to wsi's. Non-attributes and attributes without limits are skipped, and null is
     * returned when nothing matches.
     */
    private String findAttrGroupId(WebWorkingSetInfo wsi, Enumeration e)
    {
        String crosstabAttrGroupID = null;
        while (e.hasMoreElements())
        {
            WebObjectInfo o = (WebObjectInfo) e.nextElement();
            if (o.getType() != 12)
            {
                continue;
            }

            // we found an attribute
            WebWorkingSetInfo wsiObj = ((WebObjectInfoImpl) o).getWorkingSetInfo(_ws);
            try
            {
                WebExpressionImpl filterS = wsiObj.getLimitExpression ();
                if (filterS == null)
                {
                    continue;
                }
                if (wsiObj.getXDAHierarchyId() != null && wsiObj.getXDAHierarchyId().equals (wsi.getXDAHierarchyId()))
                {
                    crosstabAttrGroupID = wsiObj.getLimitGroupID ();
                    break;
                }
            }
            catch (NullPointerException e1)
            {
                throw e1;
            }
        }
        return crosstabAttrGroupID;
    }

    /**
     * Returns true only when no attribute in the working-set folder has the same XDA hierarchy ID.
     * Disabled objects are not scanned, so a match there does not turn pre-aggregation off.
     */
    private boolean getPreAggForDisabledAttr(WebWorkingSetInfo wsi)
            throws WebObjectsException
    {
        boolean preAggregate = false;
        boolean foundMatchingXdaHierId = false;

        Enumeration e = _ws.getWorkingSetFolder().elements ();
        while (e.hasMoreElements())
        {
            WebObjectInfo o = (WebObjectInfo) e.nextElement();
            if (o.getType() != 12)
            {
                continue;
            }

            // we found attribute in working set
            WebWorkingSetInfo wsiObj = ((WebObjectInfoImpl) o).getWorkingSetInfo(_ws);
            
            if (wsiObj != null && StringUtils.isEqual(wsiObj.getXDAHierarchyId(), wsi.getXDAHierarchyId()))
            {
                foundMatchingXdaHierId = true;
                break;
            }
        }
        if (!foundMatchingXdaHierId)
        {
            preAggregate = true;
        }
        return preAggregate;
    }        
    
    /**
     * The new helper shares the report instance, but its XDA IDs start unset until setXdaInfo is
     * called on it.
     */
    AbstractLimitExpressionHelper newHelper (WebExpressionImpl expression)
    {
        return new WebMDXReportLimitHelper (_ri, expression);
    }
    
    /**
     * Finds the limit object with the given id in the working set.
     * @param id
     * @return
     */
    private WebObjectInfoImpl findLimitObject(String id)
    {
        // Lookup is delegated to the working set, so whichever folders it searches decide what
        // replace, remove and add can find.
        return _ws.findLimitObject (id);
    }
    
    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.AbstractLimitExpressionHelper#canUngroup(com.ralrerix.web.objects.WebNode, com.ralrerix.web.objects.WebNode)
     */
    public boolean canUngroup(WebNode parentNode, WebNode childNode)
        throws IllegalArgumentException
    {
        // Both nodes are checked, and a node with unassigned prompts can never be ungrouped,
        // whatever the base rules allow.
        if (hasUnussignedPrompts(parentNode) || hasUnussignedPrompts(childNode))
        {
            return false;
        }
        return super.canUngroup (parentNode, childNode);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.AbstractLimitExpressionHelper#canGroup(com.ralrerix.web.objects.WebNode, com.ralrerix.web.objects.WebNode)
     */
    public boolean canGroup(WebNode nodeToMoveUnder, WebNode nodeToMove)
        throws IllegalArgumentException
    {
        // Grouping is refused if either node has unassigned prompts.
        if (hasUnussignedPrompts(nodeToMoveUnder) || hasUnussignedPrompts(nodeToMove))
        {
            return false;
        }
        return super.canGroup (nodeToMoveUnder, nodeToMove);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.AbstractLimitExpressionHelper#canSwapWithNext(com.ralrerix.web.objects.WebNode)
     */
    public boolean canSwapWithNext(WebNode node) throws IllegalArgumentException
    {
       // Swapping is refused for a node with unassigned prompts before the base position rules are
       // consulted.
       if (hasUnussignedPrompts(node))
       {
           return false;
       }
       
       return super.canSwapWithNext(node);
    }

    /*
     * (non-Javadoc)
     * @see com.ralrerix.web.objects.AbstractLimitExpressionHelper#canSwapWithPrevious(com.ralrerix.web.objects.WebNode)
     */
    public boolean canSwapWithPrevious(WebNode node)
        throws IllegalArgumentException
    {
        // Same prompt guard as canSwapWithNext, applied before the base check for the previous
        // sibling.
        if (hasUnussignedPrompts(node))
        {
            return false;
        }
        
        return super.canSwapWithPrevious(node);
    }
}
