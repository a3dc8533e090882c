package com.ralrerix.web.objects;

/**
 * The sorts of a document group by. Sorts have no delta of their own: a changed collection is
 * written into the group-by section's edit delta by {@link #appendDelta}.
 */
class RWGroupBySortsImpl extends WebSortsImpl
{
    private RWGroupByImpl groupBy;

    RWGroupBySortsImpl(RWGroupByImpl groupBy)
    {
        super(groupBy.getGroupBysImpl().getDefImpl().getFactory());
        this.groupBy = groupBy;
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
        return groupBy.getGroupBysImpl().getDefImpl().getRwInstanceImpl().getDependentContainer();
    }

    /**
     * Group bys sort on the objects of the data set, not on template metrics.
     */
    WebTemplateMetric getTemplateMetric(WebMetric metric)
    {
        return null;
    }
}
