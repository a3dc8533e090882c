package com.ralrerix.web.objects;

public interface WebRankMetric {

    public WebMetric getMetric();

    public boolean isAscending();

    public void setAscending(boolean ascending);

    public WebObjectInfo getBreakByUnit();

    /**
     * Null clears the break-by level; any other unit has to be present on the template.
     */
    public void setBreakByUnit(WebObjectInfo breakByUnit) throws IllegalArgumentException;

    public boolean isDynamic();

    public void setDynamic(boolean dynamic);
}
