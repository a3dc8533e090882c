/*
 * Plain mutable holder whose setters store values as given, except that the visibility mode is
 * checked; visitVisibleOnly applies that mode to one unit through its definition.
 */
package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWUnit;
import com.ralrerix.web.objects.rw.RWUnitDef;

/**
 * Settings of a document walk. By default the whole document data is walked, hidden units are
 * skipped and empty sections are suppressed.
 */
class RWIterateSettingsImpl implements RWIterateSettings {
    private String layoutKey;
    private boolean designMode = false;
    private int visibleOnly = VISIBLE_ONLY_ALL;
    private boolean suppressEmptySections = true;

    public String getLayoutKey() {
        return layoutKey;
    }

    public void setLayoutKey(String layoutKey) {
        this.layoutKey = layoutKey;
    }

    public boolean isDesignMode() {
        return designMode;
    }

    public void setDesignMode(boolean designMode) {
        this.designMode = designMode;
    }

    public void setVisitVisibleOnly(int mode) {
        // Only 0, 1 and 2 are accepted, so the switch below sees nothing else, and 0 (none) falls
        // to its default branch.
        if (mode != VISIBLE_ONLY_NONE && mode != VISIBLE_ONLY_ALL && mode != VISIBLE_ONLY_HEADER_FOOTER_DETAIL)
            throw new IllegalArgumentException("Wrong visibility mode " + mode);
        visibleOnly = mode;
    }

    public boolean visitVisibleOnly(RWUnit unit) throws WebObjectsException {
        // The definition is fetched before the mode is checked, so getDefinition runs even in mode
        // none.
        RWUnitDef def = unit.getDefinition();
        switch (visibleOnly) {
            case VISIBLE_ONLY_ALL:
                return def.isVisible();
            case VISIBLE_ONLY_HEADER_FOOTER_DETAIL:
                // only header, footer and detail sections are left out when hidden
                if (def instanceof RWSectionDefImpl && ((RWSectionDefImpl) def).isHeaderFooterDetails())
                    return def.isVisible();
                // Reached by units that are not sections and by other kinds of section, so a
                // hidden grid is still visited in this mode.
                return true;
            default:
                return true;
        }
    }

    public boolean suppressEmptySections() {
        return suppressEmptySections;
    }

    public void setSuppressEmptySections(boolean suppress) {
        suppressEmptySections = suppress;
    }
}
