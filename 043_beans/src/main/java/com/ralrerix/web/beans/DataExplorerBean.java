package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebBrowsePath;
import com.ralrerix.web.objects.WebDisplayUnits;

/**
 * A bean browsing the data of a dimension: the elements of an attribute, reached through a browse
 * path of selected elements, optionally narrowed by a search pattern.
 */
public interface DataExplorerBean extends ObjectBean {

    /**
     * @return the elements of the current attribute, in the current block
     */
    public WebDisplayUnits elements() throws WebBeanException;

    public String getAttributeID();

    public void setAttributeID(String attributeID);

    public String getSearchPattern();

    public void setSearchPattern(String searchPattern);

    public boolean getSearchMatchCase();

    public void setSearchMatchCase(boolean matchCase);

    /**
     * @return the attributes and elements browsed through so far
     */
    public WebBrowsePath getBrowsePath() throws WebBeanException;

    /**
     * Browses along the given path.
     */
    public void set(WebBrowsePath browsePath) throws WebBeanException;

    /**
     * @return a new, empty browse path for the dimension of the bean
     */
    public WebBrowsePath createWebBrowsePath() throws WebBeanException;

    /**
     * @param dataSources the data sources to browse, as sent by the client
     */
    public void setDataSources(String dataSources);
}
