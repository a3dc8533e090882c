/*
 * Groups compound metrics under a parent MDX display unit. The children collection is created only
 * when the first metric is added, and the display name is a localized string looked up in the
 * session's display locale.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.localization.ErrorMsgLib;

class WebMDXCompoundMetricsDisplayUnitImpl extends WebMDXDisplayUnitImpl
{

    WebMDXCompoundMetricsDisplayUnitImpl( WebObjectsFactory objectsFactory, 
                                          WebMDXDisplayUnitImpl parent )
    {
        super( objectsFactory );
        // A reference to the factory is kept so the child collection can be created later and the
        // session can be reached.
        factory = objectsFactory;
        this.parent = parent;
        children = null;
    }

    public WebMDXDisplayUnit getParent()
    {
        return parent;
    }

    @Override
    public WebDisplayUnits getChildUnits()
    {
        return children;
    }

    void addCompoundMetric( WebDisplayUnit displayUnit, int ordinal )
    {
        // Until the first add, children stays null, so getChildUnits returns null for a unit with
        // no metrics.
        if(  children == null )
            children = new WebDisplayUnitsImpl( factory );
        children.addInternal( displayUnit, ordinal );
    }

    public int getDisplayUnitType()
    {
        return 1048590;
    }

    @Override
    public String getDisplayName()
    {
        return ErrorMsgLib.getAndFormatString( factory.getIServerSession().getDisplayLocale(), -2147481246 );
    }

    private WebObjectsFactory factory;
    private WebMDXDisplayUnitImpl parent;
    private WebDisplayUnitsImpl children;
}
