package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebBeanException;

import java.util.List;

/**
 * Editor for the secondary data sources of the active unit. Both lists hold unit definitions, and
 * the selected list is a subset of the available one.
 */
public interface SecondaryDataSourcesEditorBean extends ViewBeanParserBean,
        ReportFrameElement {

    /**
     * 
     * @return Logged in user selected secondary sources
     */
    public List getSelectedSources() throws WebBeanException;

    /**
     * 
     * @return List of those secondary sources available for logged in user
     */
    public List getAvailableSources() throws WebBeanException;

}
