package com.ralrerix.web.objects;

public interface WebReportExecutionSettings {

    /**
     * Any mode other than 1 adds bit 0x40000. For example, flags 0x1 become 0x40001.
     */
    public int getAdjustedExecutionFlags(int flags);

    public int getAdjustedResultFlags(int flags);

    public void setReportID(String reportID);

    public String getReportID();

    /**
     * Both arguments are checked before any field changes. Types 1 and 2 each also replace the
     * report ID with a fixed ID, overwriting any earlier setReportID.
     */
    public void setSource(String ownerID, int type) throws IllegalArgumentException;

    public String getSourceID();

    public int getSourceType();

    public void setExecutionMode(int mode);

    public int getExecutionMode();
}
