/*
 * Definition-side contract for a control unit, extending RWUnitDef. Most of its settings are int
 * or boolean pairs of setter and getter, while a few values, such as the control itself, its node
 * key and the node thresholds, are read-only.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebThresholds;

public interface RWControlDef extends RWUnitDef
{
    public RWControl getControl();
    
    /**
     * setControlType and setControlTargteType are write-only, since this interface declares no
     * matching getter for either.
     */
    public void setControlType(int controlType);
    
    public void setControlTargteType(int controlType);
    
    public void setStyle(int style);
    
    public int getStyle();
    
    public void setOrientation(int orientation);
    
    public int getOrientation();
    
    public void setOrientationBehavior(int behavior);
    
    public int getOrientationBehavior();
    
    public void setMouseOverAction(int mouseOverAction);
    
    public int getMouseOverAction();
    
    /**
     * isMultiSelect pairs with setMultiSelect, while canMultiSelect and canSingleSelect are
     * queries with no setter here.
     */
    public boolean isMultiSelect();
    
    public boolean isMultiSelectWithLittleCorrectionOnRWAttributeSelector();
    
    public void setMultiSelect(boolean multiSelect);

    public boolean isShowAll();
    
    public void setShowAll(boolean showAll);
    
    public boolean canMultiSelect();
    
    public boolean canSingleSelect();
    
    public int getItemWidthMode();
    
    public void setItemWidthMode(int mode);
    
    public String getAllAlias();

    public boolean getSduc();
    
    public void setAllAlias(String alias);

    public int getAutoSyncMode();

    public void setAutoSyncMode(int autoSyncMode);
    
    public boolean getInclude();
    
    public String getControlNodeKey();
    
    public WebThresholds getControlNodeThresholds();
}
