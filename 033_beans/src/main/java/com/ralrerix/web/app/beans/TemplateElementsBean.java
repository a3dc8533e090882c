package com.ralrerix.web.app.beans;

import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSets;

import java.util.ArrayList;

/**
 * Bean that provides a ArrayList of template elements. It extends
 * ViewBeanParserBean
 */
public interface TemplateElementsBean extends ViewBeanParserBean,
        DataSetParserBean {
    /**
     * get GRID_MODE enum value for getMode()
     */
    public final static int GRID_MODE = 0;

    /**
     * get DATASET_MODE enum value for getMode()
     */
    public final static int DATASET_MODE = 1;

    /**
     * get ALL_DATASET_MODE enum value for getMode()
     */
    public final static int ALL_DATASET_MODE = 2;

    /**
     * set the TemplateElementsBean mode
     */
    public void setMode(int mode);

    /**
     * get the TemplateElements bean mode
     */
    public int getMode();

    /**
     * Retrieves the template elements
     */
    public ArrayList getTemplateElementsList();

    /**
     * The working set backing the template elements.
     */
    public WebWorkingSet getWebWorkingSet();

    public WebTemplate getWebTemplate();

    /**
     * The datasets in use, relevant to the dataset modes.
     */
    public RWDataSets getDatasets();

}
