package com.ralrerix.web.objects;

/**
 * The sorts of one template axis. A changed collection is sent as a report manipulation that clears
 * the axis sorts (method 27), followed by one manipulation per sort (method 26), last sort first.
 */
class WebAxisSortsImpl extends WebSortsImpl
{
    private WebAxisImpl ownerAxis;

    WebAxisSortsImpl(WebObjectsFactory factory, WebAxisImpl ownerAxis)
    {
        super(factory);
        this.ownerAxis = ownerAxis;
    }

    WebAxisImpl getOwnerAxis()
    {
        return ownerAxis;
    }

    /**
     * Writes nothing when the collection is unmodified; with <code>update</code> the modified flag is
     * cleared after writing.
     *
     * @return whether anything was written.
     */
    boolean appendDelta(WebXMLBuilder docBuilder, boolean update)
    {
        if (!isModified())
            return false;

        String axisName = String.valueOf(ownerAxis.getIndex());
        docBuilder.addChild("report_manipulation");
        docBuilder.addTextOptionToNode("report_manipulation_method", String.valueOf(27));
        docBuilder.addTextOptionToNode("axis_name", axisName);
        docBuilder.closeElement();

        for (int i = size() - 1; i >= 0; i--)
        {
            WebSortImpl sort = (WebSortImpl) get(i);
            docBuilder.addChild("report_manipulation");
            docBuilder.addTextOptionToNode("report_manipulation_method", String.valueOf(26));
            docBuilder.addTextOptionToNode("axis_name", axisName);
            docBuilder.addTextOptionToNode("sort_type", String.valueOf(sort.getSortType()));
            docBuilder.addTextOptionToNode("is_ascending", sort.isAscending() ? "1" : "0");
            docBuilder.addTextOptionToNode("subtotals_position", String.valueOf(sort.getSubtotalsPosition()));
            sort.appendTypeSpecificDelta(docBuilder);
            docBuilder.closeElement();
        }

        if (update)
            setModified(false);
        return true;
    }

    WebObjectInfoImpl getDependentContainer()
    {
        return ((WebTemplateImpl) ownerAxis.getOwnerTemplate()).getDependentContainer();
    }

    /**
     * The template metric of the owning template that stands for the given metric, or null.
     */
    WebTemplateMetric getTemplateMetric(WebMetric metric)
    {
        if (metric == null)
            return null;
        WebTemplateMetrics metrics = ownerAxis.getOwnerTemplate().getTemplateMetrics();
        return metrics != null ? metrics.getItemById(metric.getID()) : null;
    }
}
