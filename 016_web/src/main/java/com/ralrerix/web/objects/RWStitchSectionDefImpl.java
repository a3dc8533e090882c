/*
 * Defines a stitch section, a subsection built with tree type 52 that accepts only RWGridGraphDef
 * children and itself satisfies the RWGridGraphDef interface without holding any grid or graph
 * state. Each getter returns a fixed value (null, 0, false, or display mode 1), and each setter,
 * add and remove call returns without effect. Callers that reach this section through
 * RWGridGraphDef must therefore cope with null data sets, controls, lists and sets.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.objects.rw.RWDICVisitor;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridIfSettings;
import com.ralrerix.web.objects.rw.RWUserMetric;

import java.util.List;
import java.util.Set;

class RWStitchSectionDefImpl extends RWSubsectionDefImpl implements RWGridGraphDef
{
    private static final String CLASSNAME = "com.ralrerix.web.objects.RWStitchSectionDefImpl";
    
    RWStitchSectionDefImpl(String key, RWDefinitionImpl root)
    {
        // Passes tree type 52 up through the RWSubsectionDefImpl constructor that takes an
        // explicit type, instead of the default 4 used there.
        super(52, key, root);
    }

    /**
     * Replaces the subsection rule: any unit implementing RWGridGraphDef is accepted, including
     * another stitch section, and every other unit is handed to reportInvalidUnitType.
     */
    void validateAdd(RWUnitDefImpl unit)
    {
        if(!(unit instanceof RWGridGraphDef))
            reportInvalidUnitType(unit);
    }

    public void setTransactionElement(String key)
    {
    }

    public TransactionElement getTransactionElement()
    {
        return null;
    }

    public void setTransactionChangeType(int type)
    {
    }

    public int getTransactionChangeType()
    {
        return 0;
    }

    public int getAutomaticTransactionRecordNumber()
    {
        return 0;
    }

    public RWOfflineTransaction getOfflineTransaction()
    {
        return null;
    }

    public RWDataSet getDataSet()
    {
        return null;
    }

    public RWDataSet getEffectiveDataSet()
    {
        return null;
    }

    public void setDataSet(String key)
    {
    }

    public void setDataSet(RWDataSet dataSet)
    {
    }

    public WebViewInstance getViewInstance()
    {
        return null;
    }

    /**
     * Always 1, because setDisplayMode below discards its argument.
     */
    public int getDisplayMode()
    {
        return 1;
    }

    public void setDisplayMode(int mode)
    {
    }

    /**
     * Returns null without adding the metric, and neither declared exception is raised here.
     */
    public WebTemplateMetric addUserMetric(RWUserMetric metric, int index)
        throws IllegalArgumentException, WebObjectsException
    {
        return null;
    }

    public WebTemplateMetric addUserMetric(RWUserMetric metric)
        throws IllegalArgumentException, WebObjectsException
    {
        return null;
    }

    public WebFilter getViewFilter()
    {
        return null;
    }

    public RWControl addControl(String subtype, int fltrType, int cntrlType)
        throws WebObjectsException
    {
        return null;
    }

    public RWControl addControl(String key, String targetFlag, int fltrType)
        throws WebObjectsException
    {
        return null;
    }

    public RWControl getControl(String key, int filterType)
    {
        return null;
    }

    public void removeControl(String key)
        throws WebObjectsException
    {
    }

    public void removeControl(String key, int filterType)
        throws WebObjectsException
    {
    }

    public WebExpression getViewLimits()
        throws WebObjectsException
    {
        return null;
    }

    /**
     * Reports no controls, while getControls returns null rather than an empty list, so a caller
     * must check one before iterating the other.
     */
    public boolean hasControls()
    {
        return false;
    }

    public String getControlKeysWithTopMost()
    {
        return null;
    }

    public List getControls()
    {
        return null;
    }

    public RWGridIfSettings getIfSettings()
    {
        return null;
    }

    /**
     * Returns null rather than an empty set for every display mode, and the add and remove calls
     * below store nothing.
     */
    public Set<String> getAssociatedNodes(int displayMode)
    {
        return null;
    }

    public void removeAssociatedNodes(Set<String> set, int displayMode)
    {
    }

    public void addAssociatedNodes(Set<String> set, int displayMode)
    {
    }

    public RWDataSet getDefaultDataSet()
    {
        return null;
    }

    public void iterateDIC(RWDICVisitor visitor)
    {
    }

    public void removePlaceHolderTargets(Set<Integer> iTargets)
    {
    }

    public void setCurrentSliceID(int sliceID)
    {
    }

    /**
     * Stays 0 because setCurrentSliceID ignores the ID it is given.
     */
    public int getCurrentSliceID()
    {
        return 0;
    }
}
