package com.ralrerix.web.objects;

/**
 * Content personalization Transformation Use to part of Push notification
 * Designer to create transformation for generating dynamic content on the fly.
 * The dynamic content includes: 1. Dynamic file name 2. Dynamic history link
 * with history key 3. Dynamic metric name/value pair
 */
public class WebContentPersonalizationTransformation
{
    // Metric Id whose value is used for the badge
    private String mBadgeMetricId = null;

    // Space delimiter of transform
    private String mSpaceDelimiter = null;

    // Whether the badge is updated
    private boolean mIsUpdateBadge = false;

    // The file name of transform
    private String mFileName = null;

    // History link of transform
    private String mHistoryLinkUrl = null;

    // Web server of transform
    private String mHistoryLinkWebServer = null;

    // File format of transform
    private int mFileFormat;

    /**
     * Badge metric Id
     * 
     * @return String The unique metric Id
     */
    public String getBadgeMetricId()
    {
        return mBadgeMetricId;
    }

    /**
     * Set the metric Id to get value from delta xml
     * 
     * @param aBadgeMetricId The unique metric Id
     */
    public void setBadgeMetricId(String aBadgeMetricId)
    {
        mBadgeMetricId = aBadgeMetricId;
    }

    /**
     * The delimiter is stored as given; null is allowed and is also the default.
     */
    public void setSpaceDelimiter(String aSpaceDelimiter)
    {
        this.mSpaceDelimiter = aSpaceDelimiter;
    }

    public String getSpaceDelimiter()
    {
        return this.mSpaceDelimiter;
    }

    /**
     * This flag is separate from WebContentPersonalization.mIsUpdateBadge; setting one does not
     * change the other.
     */
    public void setIsUpdateBadge(boolean aIsUpdateBadge)
    {
        this.mIsUpdateBadge = aIsUpdateBadge;
    }

    public boolean getIsUpdateBadge()
    {
        return this.mIsUpdateBadge;
    }

    public void setFileName(String aFileName)
    {
        this.mFileName = aFileName;
    }

    public String getFileName()
    {
        return this.mFileName;
    }

    public void setHistoryLinkUrl(String aHistoryLinkUrl)
    {
        this.mHistoryLinkUrl = aHistoryLinkUrl;
    }

    public String getHistoryLinkUrl()
    {
        return this.mHistoryLinkUrl;
    }

    public void setHistoryLinkWebServer(String aHistoryLinkWebServer)
    {
        this.mHistoryLinkWebServer = aHistoryLinkWebServer;
    }

    public String getHistoryLinkWebServer()
    {
        return this.mHistoryLinkWebServer;
    }
    
    /**
     * Not initialized, so it defaults to 0 until set.
     */
    public void setFileFormat(int aFileFormat)
    {
        this.mFileFormat = aFileFormat;
    }
    
    public int getFileFormat()
    {
        return this.mFileFormat;
    }
}
