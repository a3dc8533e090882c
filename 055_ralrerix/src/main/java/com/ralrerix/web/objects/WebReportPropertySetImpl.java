/*
 * A report property set that writes its changed properties as XML and cannot save itself. fillOI
 * emits a "prs" element named after the set, holding only the dirty properties, and save() always
 * throws.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class WebReportPropertySetImpl extends WebPropertySetImpl implements WebPropertySet
{
    WebReportPropertySetImpl(WebObjectsFactory wof)
    {
        super(wof);
    }

    WebReportPropertySetImpl(WebObjectsFactory wof, String psID)
    {
        super(wof, psID);
    }

    WebReportPropertySetImpl(WebObjectsFactory wof, String psID, WebPropertyGroup propertyGroup)
    {
        super(wof, psID, propertyGroup);
    }

    /**
     * Makes every property parsed into this set a WebReportPropertyImpl.
     */
    protected WebProperty createProperty(Node propertyNode, WebPropertySet parentPropertySet)
    {
        return new WebReportPropertyImpl(factory, propertyNode, parentPropertySet);
    }

    protected Object clone()
    {
        // Only the ID is passed; copy(this) then fills in the rest of the state.
        WebReportPropertySetImpl clone = new WebReportPropertySetImpl(factory, getID());
        clone.copy(this);
        return clone;
    }

    /**
     * Each dirty property fills its own entries into prs through fillPRS. Clean properties are
     * skipped, so the output carries only changes.
     */
    void fillOI(Document doc, Element parent)
    {
        boolean hasPropertyChanges = false;
        Element prs = doc.createElement("prs");
        prs.setAttribute("n", getName());
        for (int i = 0; i < size(); i++)
        {
            WebProperty property = (WebProperty) get(i);
            if (property.isDirty())
            {
                ((WebPropertyImpl) property).fillPRS(doc, prs);
                hasPropertyChanges = true;
            }
        }
        // The element is added only when at least one property changed, so a set with no edits
        // leaves parent untouched.
        if (hasPropertyChanges)
        {
            parent.appendChild(prs);
        }
    }

    public void save() throws WebObjectsException
    {
        throw new WebObjectsException("Can not save this property set " + getName() + ", please use applyChanges() on WebReportManipulation interface.");
    }
}
