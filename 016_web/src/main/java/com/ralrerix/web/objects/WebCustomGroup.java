package com.ralrerix.web.objects;

/**
 * Custom group: a filter object whose expression lists the custom group elements (bands). Its
 * properties, and the formats and display option of the element chosen with setNodeKey, are
 * read and set here.
 */
public interface WebCustomGroup extends WebFilter {

    public void setFilterType(int filterType);

    public int getAggregation();

    public void setAggregation(int aggregation);

    public boolean isFlatten();

    public void setFlatten(boolean flatten);

    public boolean isParentFirst();

    public void setParentFirst(boolean parentFirst);

    public int getReportFilterInteraction();

    public void setReportFilterInteraction(int interaction);

    /**
     * Chooses the custom group element (expression node key) the format and display calls apply to.
     */
    public void setNodeKey(int nodeKey);

    public WebFormat getGridFormat() throws IllegalArgumentException;

    public WebFormat getHeaderFormat() throws IllegalArgumentException;

    public WebFormat getChildGridFormat() throws IllegalArgumentException;

    public WebFormat getChildHeaderFormat() throws IllegalArgumentException;

    public void setBandNames(String[] bandNames);

    public String[] getBandNames();

    public void setDisplayOption(int option);

    public int getDisplayOption();
}
