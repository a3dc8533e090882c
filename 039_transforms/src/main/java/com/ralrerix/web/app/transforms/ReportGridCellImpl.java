/*
 * Provides a plain grid cell with no backing object: every overridden query answers false, null or
 * zero, so it has no sort ID, cannot be removed, has no pivot button, derived elements, filter or
 * rename events, and has key 0.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.Tag;

public class ReportGridCellImpl extends AbstractReportGridDisplayCell implements ReportGridCell {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGridCellImpl";
    
    @Override
    public void reset() {
        super.reset();
    }
    
    @Override
    protected String getSortID() {
        // With no sort ID, any sort lookup keyed by it has nothing to match.
        return null;
    }
    
    @Override
    protected boolean hasWebObject() {
        // Only logs at FINE before answering; the answer never depends on state.
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASS_NAME, "hasWebObject", "Property value");
        
        return false;
    }
    
    @Override
    public boolean canRemoveFromGrid() {
        return false;
    }
    
    @Override
    public boolean canRemoveFromReport() {
        return false;
    }
    
    @Override
    protected Tag generatePivotButton(int pivotAxis) {
        return null;
    }
    
    @Override
    public WebEvent getDerivedElementsEvent() {
        return null;
    }
    
    @Override
    public WebEvent getFilterOnEvent() {
        return null;
    }
    
    @Override
    public int getKey() {
        // Every instance returns the same key.
        return 0;
    }
    
    @Override
    public WebEvent getRenameEvent() {
        return null;
    }
    
    @Override
    public boolean canHaveDerivedElements() {
        return false;
    }

}
