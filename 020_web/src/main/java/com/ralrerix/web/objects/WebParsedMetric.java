package com.ralrerix.web.objects;

import java.util.List;

/**
 * A metric definition that is parsed, validated and saved through the object server. load,
 * validate, save and saveAs replace the local state with the server's reply.
 */
public interface WebParsedMetric {
    public String getID();

    //name/description
    public String getDescription();

    public void setDescription(String value);

    public String getName();

    public void setName(String value);

    // type
    public int getType();

    public int getSubType();

    public WebPropertyGroup getPropertySets();

    //subtotal
    public List<WebMetricSubtotal> getSubtotals();

    //dataType
    public WebDataType getDataType();

    /**
     * Marks the metric as not yet saved, which changes the action flags sent by validate and
     * saveAs.
     */
    public void setNew(boolean isNew);

    // format
    public WebFormat getHeaderFormat();

    public WebFormat getGridFormat();

    //symbol folder
    public WebFolder getLocalSymbolFolder();

    public WebFolder getSearchResultsFolder();

    //token stream
    public WebTokenStream getTokenStream();

    public int getAllChildrenJoin();

    /**
     * The join type is an integer code; the implementation defaults it to 1.
     */
    public void setAllChildrenJoin(int allChildrenJoinType);

    public int getMetricType();

    public void setMetricType(int metricType);

    public int getDecomposable();

    public void setDecomposable(int decomposable);

    public boolean isAggregateFromBase();

    public void setAggregateFromBase(boolean isAggregateFromBase);

    /**
     * Sets the aggregate-from-base flag as a number, 0 for false and any other value for true.
     */
    public void setAggregateFromBase(int aggregateFromBase);

    /**
     * Sets the metric format type the metric xml carries ("mft").
     */
    public void setMetricFormatType(int metricFormatType);

    /**
     * True only when a token stream exists and bit 1 of its result flags is clear.
     */
    public boolean canBeSmart();

    public int getRejectErrorCode();

    public String getRejectErrorDescription();

    /**
     * Requires a non-empty ID.
     */
    public void load(int loadProperties) throws WebObjectsException;

    public void validate(int resolveOnly) throws WebObjectsException;

    public void save(int saveOptions) throws WebObjectsException;

    public void saveAs(String newDssID, boolean replaceMode, int saveOptions) throws WebObjectsException;

    /**
     * Set the editing type of the metric.
     *
     * @param type the editing type of the metric
     */
    public void setMetricEditType(String type);

    /**
     * Get the editing type of the metric.
     *
     * @return editing type of metric which has been set
     */
    public String getMetricEditType();
}
