/*
 * A report-specific property group whose sets are created as WebReportPropertySetImpl, which in
 * turn creates WebReportPropertyImpl for each property node.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.NodeList;

class WebReportPropertyGroupImpl extends WebPropertyGroupImpl
{
    WebReportPropertyGroupImpl(WebObjectsFactory wof, NodeList propertyNodes, WebObjectInfo parentObjInfo)
    {
        super(wof, propertyNodes, parentObjInfo);
    }

    WebReportPropertyGroupImpl(WebObjectsFactory wof, WebObjectInfo parentObjInfo)
    {
        super(wof, parentObjInfo);
    }

    /**
     * Overrides the base factory method so that every set in this group is report-specific and
     * refuses save().
     */
    protected WebPropertySet createWebPropertySetImpl(String name, WebPropertyGroup propertyGroup)
    {
        return new WebReportPropertySetImpl(factory, name, propertyGroup);
    }

    /**
     * The clone is built from the same node list and parent, then copy(this) copies the
     * remaining state.
     */
    protected Object clone()
    {
        WebReportPropertyGroupImpl clone = new WebReportPropertyGroupImpl(factory, propertySetNodeList, parentObjInfo);
        clone.copy(this);
        return clone;
    }
}
