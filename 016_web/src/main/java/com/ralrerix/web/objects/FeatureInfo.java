package com.ralrerix.web.objects;

/**
 * The interface is defined to present one feature object.
 */
public interface FeatureInfo
{

    /**
     * Get ID of the feature
     * 
     * @return the ID of feature
     */
    public String getID();

    /**
     * Set the ID of feature
     * 
     * @param ID
     *            the ID of feature
     */
    public void setID(String ID);

    /**
     * Get abbreviation of the feature
     * 
     * @return abbreviation of the feature
     */
    public String getAbbreviation();

    /**
     * Set abbreviation of the feature
     * 
     * @param abb
     *            abbreviation of feature
     */
    public void setAbbreviation(String abb);

    /**
     * Get the name of feature
     * 
     * @return the name of feature
     */
    public String getName();

    /**
     * Set the name of feature
     * 
     * @param name
     *            the name of feature
     */
    public void setName(String name);

    /**
     * Get description of feature
     * 
     * @return description of feature
     */
    public String getDesc();

    /**
     * Set description of feature
     * 
     * @param desc
     *            description of feature
     */
    public void setDesc(String desc);

    /**
     * Get display disclaimer of the feature
     * 
     * @return display disclaimer of the feature
     */
    public String getDisclaim();

    /**
     * Set display disclaimer of the feature
     * 
     * @param disclaim
     *            display disclaimer of the feature
     */
    public void setDisclaim(String disclaim);

    /**
     * Get default status of the feature. The value can be one of the following:
     * FEATURE_ON_STATUS_ENABLED FEATURE_ON_STATUS_DISABLED
     * 
     * @return default status of the feature
     */
    public int getDefaultStatus();

    /**
     * Set default status of the feature
     * 
     * @param fdfton
     *            default status of the feature
     */
    public void setDefaultStatus(int fdfton);

    /**
     * Internal or not of the feature. The value can be one of the following:
     * FEATURE_IS_PUBLIC(0) or FEATURE_IS_INTERNAL(1).
     * 
     * @return 1 if feature is internal, else 0
     */
    public int getIsInternal();

    /**
     * Set whether feature is internal
     * 
     * @param isInternal
     *            whether feature is internal
     */
    public void setIsInternal(int isInternal);

    /**
     * Get the status of the feature. The value can be one of the following:
     * FEATURE_ON_STATUS_INHERITED FEATURE_ON_STATUS_ENABLED
     * FEATURE_ON_STATUS_DISABLED
     * 
     * @return status of the feature
     */
    public int getStatus();

    /**
     * Get help URL of the feature
     * 
     * @return help URL of the feature
     */
    public String getHelpURL();

    /**
     * Get feedback URL of the feature
     * 
     * @return feedback URL of the feature
     */
    public String getFeedbackURL();

    /**
     * Return whether status has been changed since this feature's status was loaded
     * 
     * If isDirty is true, then this feature's status will be sent back to server side and update the
     * site wide configuration in the future.
     * 
     * @return true if the status of this feature has been changed
     */
    public boolean isDirty();

    /**
     * Set status of the feature
     * 
     * The caller needs make sure that the passed status value is valid.
     * 
     * @param status
     *            status of the feature
     */
    public void setStatus(int status);

    /**
     * Set the feature's status to its default value
     * 
     * If the feature is currently inherited, then this function won't take any effect
     */
    public void setStatusAsDefault();

}
