package com.ralrerix.web.objects;

/**
 * The sorts of a document element selector control. Like the group-by sorts they have no delta of
 * their own: a changed collection is written whole into the control's delta by {@link #appendDelta}.
 */
class RWControlSortsImpl extends WebSortsImpl
{
    private RWElementSelectorImpl control;

    RWControlSortsImpl(RWElementSelectorImpl control)
    {
        super(control.getRwDefImpl().getFactory());
        this.control = control;
    }

    /**
     * Writes the whole collection when it was modified; with <code>update</code> the modified flag
     * is cleared afterwards.
     *
     * @return whether anything was written.
     */
    boolean appendDelta(WebXMLBuilder docBuilder, boolean update)
    {
        if (!isModified())
            return false;
        buildBody(docBuilder);
        if (update)
            setModified(false);
        return true;
    }

    WebObjectInfoImpl getDependentContainer()
    {
        return control.getRwDefImpl().getRwInstanceImpl().getDependentContainer();
    }

    /**
     * Selectors sort on the objects of the data set, not on template metrics.
     */
    WebTemplateMetric getTemplateMetric(WebMetric metric)
    {
        return null;
    }
}
