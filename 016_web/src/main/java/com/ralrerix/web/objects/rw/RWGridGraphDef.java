/*
 * Definition of a grid-graph unit that is also transactable. It links the unit to a dataset,
 * exposes its view instance, view filter, limits and visualization settings, and manages user
 * metrics, controls keyed by a String and a topMostLevel, associated node keys grouped by
 * association type, the current slice ID and a visitor pass through iterateDIC.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebViewInstance;
import com.ralrerix.web.objects.WebVisualizationSettings;

import java.util.List;
import java.util.Set;

public interface RWGridGraphDef extends RWUnitDef, RWTransactable
{
    /**
     * Three getters return an RWDataSet (stored, effective and default), and the two setDataSet
     * overloads accept either a key String or the RWDataSet object itself.
     */
    public RWDataSet getDataSet();

    public RWDataSet getEffectiveDataSet();

    public void setDataSet(String dataSetsKey);

    public void setDataSet(RWDataSet dataset);

    public WebViewInstance getViewInstance();

    public int getDisplayMode();

    public void setDisplayMode(int displayMode);

    /**
     * The two overloads differ only by the int index; both return a WebTemplateMetric and list
     * IllegalArgumentException besides WebObjectsException.
     */
    public WebTemplateMetric addUserMetric(RWUserMetric userMetric, int index) throws WebObjectsException, IllegalArgumentException;

    public WebTemplateMetric addUserMetric(RWUserMetric userMetric) throws WebObjectsException, IllegalArgumentException;
    
    public WebFilter getViewFilter();
    
    public WebVisualizationSettings getVisualizationSettings() throws WebObjectsException;
    
    /**
     * A control is addressed by its key plus a topMostLevel int, and it is added either by an int
     * control type or by a String defineLoadID.
     */
    public RWControl addControl(String key, int controlType, int topMostLevel) throws WebObjectsException;

    public RWControl addControl(String key, String defineLoadID, int topMostLevel) throws WebObjectsException;

    public RWControl getControl(String key, int topMostLevel);
    
    /**
     * This overload leaves out topMostLevel, so the key alone is enough to request removal.
     */
    public void removeControl(String key) throws WebObjectsException;
    
    public void removeControl(String key, int topMostLevel) throws WebObjectsException;
    
    public WebExpression getViewLimits() throws WebObjectsException;
    
    public boolean hasControls();
    
    public String getControlKeysWithTopMost(); 
    
    /**
     * getControls returns a raw List, so its elements come back as Object and need a cast.
     */
    public List getControls();
    
    public RWGridIfSettings getIfSettings(); 
    
    /**
     * Associated nodes are grouped by an int association type, and add and remove each take a Set
     * of keys for a single type per call.
     */
    public Set<String> getAssociatedNodes(int associationType);
    
    public void removeAssociatedNodes(Set<String> nodeKeys, int associationType);
    
    public void addAssociatedNodes(Set<String> nodeKeys, int associationType);
    
    public RWDataSet getDefaultDataSet();
    
    public void iterateDIC(RWDICVisitor visitor);

    /**
     * Unlike the methods around it this one has no public modifier, but interface methods are
     * public regardless.
     */
    void removePlaceHolderTargets(Set<Integer> indexes);
    
    public void setCurrentSliceID(int sliceID);
    
    public int getCurrentSliceID();
}
