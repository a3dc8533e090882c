package com.ralrerix.web.objects;

import com.ralrerix.web.objects.rw.RWUnit;

/**
 * Options of a walk over the sections and objects of a document (see
 * <code>RWInstance.iterate</code>): the layout to walk, whether the definition or the data is
 * walked, which hidden units are skipped and whether empty sections are reported.
 * Instances are made by <code>RWSource.createIterateSettings()</code>.
 */
public interface RWIterateSettings {

    /** Every unit is visited, visible or not. */
    public static final int VISIBLE_ONLY_NONE = 0;

    /** Only visible units are visited. */
    public static final int VISIBLE_ONLY_ALL = 1;

    /** Hidden header, footer and detail sections are skipped; other units are visited. */
    public static final int VISIBLE_ONLY_HEADER_FOOTER_DETAIL = 2;

    /**
     * @return the key of the layout (or unit) to walk; empty or null walks the whole document.
     */
    public String getLayoutKey();

    public void setLayoutKey(String layoutKey);

    /**
     * @return true to walk the document definition, false to walk its data.
     */
    public boolean isDesignMode();

    public void setDesignMode(boolean designMode);

    /**
     * @param mode one of the <code>VISIBLE_ONLY_*</code> constants.
     */
    public void setVisitVisibleOnly(int mode);

    /**
     * @return whether the given unit is visited under the visibility mode of these settings.
     */
    public boolean visitVisibleOnly(RWUnit unit) throws WebObjectsException;

    /**
     * @return true if sections holding no subsection are left out of an RWVisitor2 walk.
     */
    public boolean suppressEmptySections();

    public void setSuppressEmptySections(boolean suppress);
}
