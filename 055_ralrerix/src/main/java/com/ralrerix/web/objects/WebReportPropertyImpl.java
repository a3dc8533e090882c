/*
 * A report property that cannot save itself; its save() always throws, naming applyChanges() on
 * WebReportManipulation.
 */
package com.ralrerix.web.objects;

import org.w3c.dom.Node;

class WebReportPropertyImpl extends WebPropertyImpl
{
    /**
     * Only clone() uses this constructor; the state is filled afterwards by copy().
     */
    private WebReportPropertyImpl(WebObjectsFactory wof)
    {
        super(wof);
    }

    WebReportPropertyImpl(WebObjectsFactory wof, Node propertyNode, WebPropertySet propertySet)
    {
        super(wof, propertyNode, propertySet);
    }

    protected Object clone()
    {
        WebReportPropertyImpl clone = new WebReportPropertyImpl(factory);
        clone.copy(this);
        return clone;
    }

    public void save() throws WebObjectsException
    {
        throw new WebObjectsException("Can not save the property " + getName() + ", please use applyChanges() on WebReportManipulation interface");
    }
}
