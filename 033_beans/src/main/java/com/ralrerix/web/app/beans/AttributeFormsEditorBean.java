/*
 * Declares the contract for a bean that edits one attribute's forms. Callers pick the attribute by
 * id, read it and its forms, switch the attribute list on or off, and can call reset.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebAttributeForms;

import java.util.ArrayList;
import java.util.Vector;

public interface AttributeFormsEditorBean extends ReportFrameElement, ViewBeanParserBean
{

    public Vector getAttFormsVector();
    public WebAttribute getSelectedAttribute();
    public ArrayList getAttributeList();

    //# UI Action State Mutators
    public void setAttributeId(String attrId);
    public String getAttributeId();

    public void setShowAttributeList(boolean showAttList);
    public boolean getShowAttributeList();

    public void reset();

    public WebAttribute getAttribute();

    public WebAttributeForms getAttributeForms();

}
