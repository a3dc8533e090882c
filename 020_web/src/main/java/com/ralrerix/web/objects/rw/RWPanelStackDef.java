/*
 * A section definition whose current panel is set by a key string and read back as a unit
 * definition, with layout direction, a format reset, format copying from another unit, and its
 * element group-bys.
 */
package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

public interface RWPanelStackDef extends RWSectionDef {

    /**
     * Removes the child (page ) from the page by page PS
     */
    public RWUnitDef removeChildByKey(String key);

    public void setCurrentPanel(String panelKey);

    public RWUnitDef getCurrentPanel();

    public boolean onDemandPanels();

    public String getName();

    public void revertToFormatDefaults();

    public boolean isHorizontal();

    public void setHorizontal(boolean horizontal) throws WebObjectsException;

    public RWControlGroupBys getElementControlGroupBys();

    public void copyFormat(RWUnitDef src) throws WebObjectsException;

    public boolean isSelectorTarget();
}
