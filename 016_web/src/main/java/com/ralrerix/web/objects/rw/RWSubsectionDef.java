package com.ralrerix.web.objects.rw;

import com.ralrerix.web.objects.WebObjectsException;

public interface RWSubsectionDef extends RWSectionDef {

    /**
     * Copies format values from def onto this subsection, skipping the FormattingAppearance group
     * and ForceNewPage in FormattingSection so those stay local; a null def changes nothing.
     */
    public void inheritFormat(RWUnitDef def) throws WebObjectsException;

    /**
     * No orientation is stored here: both getter and setter go straight to the parent, so a
     * missing parent throws.
     */
    public boolean isHorizontal();

    public void setHorizontal(boolean b) throws WebObjectsException;
}
