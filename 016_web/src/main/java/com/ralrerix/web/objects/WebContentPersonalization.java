package com.ralrerix.web.objects;

/**
 * Push Notification Framework - Web Client Objects Push notification framework
 * client configuration Use this create be able to get the configuration on
 * specific content. When creating schedule, the client could personalize
 * scheduled content if enabling push notification framework on the specific
 * content
 */
public class WebContentPersonalization
{
    /**
     * Public mutable flags read and written directly; push notification defaults to on, with badge
     * update and alerting off.
     */
    public boolean mIsPushNotify = true;
    public boolean mIsUpdateBadge = false;
    public boolean mIsAlerting = false;
    private String mDeltaXML;
    private String mAnswerString;
    /**
     * Optional transformation; it stays null until setTransformation is called, so readers must
     * check for null.
     */
    private WebContentPersonalizationTransformation mContentPersonlizationTrans;
    public WebContentPersonalization()
    {}

    /**
     * Set the delta xml variable with passed in delta String
     * 
     * @param aTransformerStr
     *            delta xml String
     */
    public void setDeltaXML(String aTransformerStr)
    {
        mDeltaXML = aTransformerStr;
    }

    /**
     * Get the delta report xml string
     * 
     * @return The delta xml string
     */
    public String getDeltaXML()
    {
        return mDeltaXML;
    }

    /**
     * Set answer string
     * 
     * @param aAnswerStr
     *            The answer string
     */
    public void setAnswerString(String aAnswerStr)
    {
        mAnswerString = aAnswerStr;
    }

    /**
     * Get answer string
     * 
     * @return the answer string
     */
    public String getAnswerString()
    {
        return this.mAnswerString;
    }

    /**
     * Set the dynamic personal transformation for schedule
     * 
     * @param aTransformation
     *            WebContentPersonalizationTransformation object
     */
    public void setTransformation(WebContentPersonalizationTransformation aTransformation)
    {
        mContentPersonlizationTrans = aTransformation;
    }

    /**
     * Get the content personalization transformation
     * 
     * @return Return the WebContentPersonalizationTransformation
     */
    public WebContentPersonalizationTransformation getTransformation()
    {
        return mContentPersonlizationTrans;
    }
}
