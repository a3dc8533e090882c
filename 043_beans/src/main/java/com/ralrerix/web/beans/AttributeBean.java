package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebElements;
import com.ralrerix.web.objects.WebFilter;

/**
* Interface to AttributeBean, used to browse and search the elements of an
* attribute.
*/
public interface AttributeBean extends ObjectBean {

    // methods specific to AttributeBean interface
    /**
     * Gets the dimension ID.
     */
    public String getDimensionID();

    /**
     * Sets the dimension ID.
     *
     * @param dim the dimension ID
     */
    public void setDimensionID(String dim);

    /**
     * Gets the filter on the Attribute.
     *
     * @return the filter
     */
    public WebFilter getFilter();

    /**
     * Gets the browse path to the Attribute being edited.
     *
     * @return the browse path
     */
    public WebBrowsePath getBrowsePath();

    /**
     * Gets the search pattern to use when searching for Attributes.
     *
     * @return the pattern
     */
    public String getSearchPattern();

    /**
     * Sets up the search pattern to use when searching for
     * an Attribute.
     *
     * @param pattern details of the pattern to use
     */
    public void setSearchPattern(String pattern);

    /**
     * Sets whether the match should be case-sensitive.
     */
    public void setSearchMatchCase(boolean isSensitive);

    /**
     * Gets the matchCase setting.
     * <p>
     *
     * @return whether to match case or not
     */
    public boolean getSearchMatchCase();

    /**
     * Gets a setting for whether the Attribute forms should be collected.
     */
    public boolean getCollectForms();

    /**
     * Sets a flag for whether the Attribute forms should be collected.
     */
    public void setCollectForms(boolean isForms);

    /**
     * Retrieves the Attribute elements.
     *
     * @return the attribute elements
     * @exception WebBeanException is a wrapper around all data retrieval and internal operation exceptions
     */
    public WebElements getAttributeElements()
        throws WebBeanException;

    /**
     * Sets data sources for the Bean.
     */
    public void setDataSources(String dataSources);

    /**
     * Used to refresh the search forms.
     */
    public void setSearchForms(WebAttributeForm[] sf);

    /**
     * Used to access search forms after refresh.
     */
    public WebAttributeForm[] getSearchForms();

    /**
     * Gets the message ID.
     */
    public String getMessageID();

    /**
     * Sets the message ID.
     */
    public void setMessageID(String messageID);

    /**
     * Gets the data set ID associated with this bean.
     */
    public String getDataSetID();

    /**
     * Sets the data set ID associated with this bean.
     */
    public void setDataSetID(String dsid);

}
