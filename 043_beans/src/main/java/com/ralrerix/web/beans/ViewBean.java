package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebDerivedElements;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebViewInstance;

/**
 * Bean for one view; the mode values are ints whose meaning is set by implementations.
 */
public interface ViewBean extends WebBean
{
    /**
     * The row headers (WebHeaders) of the row last expanded on this thread, for the grid to
     * find that row again when it renders; the grid clears it once the row is found.
     */
    public static final ThreadLocal<Object> expandedRow = new ThreadLocal<Object>();

    public WebViewInstance getViewInstance() throws WebBeanException;

    /**
     * Returns the graph bean of this ViewBean.
     * @return The graph bean.
     */

    public GraphBean getGraphBean();


    /**
     * Returns the view mode of this ViewBean.
     */

    public int getViewMode();

    /**
     * Sets the view mode of this ViewBean.
     */

    public void setViewMode(int viewMode);


    public void populateObject(WebObjectInfo objInfo) throws WebBeanException;


    public void setVisualizationViewMode(int visualizationViewMode) throws WebBeanException;

    public int getVisualizationViewMode() throws WebBeanException;

    public String getViewName() throws WebBeanException;


    public boolean isTemplateEmpty();


    public WebFormat getFormat(int formatType);


    public int getSliceID();

    /**
     * Marks the view to be shown again.
     */
    public void setRedisplay();

    /**
     * Marks the view as changed so that only its part is updated.
     */
    public void setPartialUpdate();

    /**
     * @return whether the grand totals of the view go to the page axis
     */
    public boolean usePageAxisForGrandTotal();

    /**
     * @return the derived elements of the given attribute in this view
     */
    public WebDerivedElements getDerivedElements(WebAttribute attr) throws WebObjectsException, WebBeanException;

}
