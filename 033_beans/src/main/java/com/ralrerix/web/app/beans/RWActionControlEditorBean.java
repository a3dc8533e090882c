/*
 * Declares paired setters and getters for the active unit's id, type and subtype, plus access to
 * an RWControl and a derived-elements check.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.rw.RWControl;

public interface RWActionControlEditorBean extends FrameElement, ViewBeanParserBean
{
    void setActiveUnitId(String id);
    String getActiveUnitId();
    void setActiveUnitType(int type);
    int getActiveUnitType();
    void setActiveUnitSubType(int subType);
    int getActiveUnitSubType();
    RWControl getControl();
    boolean isUnitHaveDerivedElements();
}
