package com.ralrerix.web.app.beans;

/**
 * WebBean configured by a list name and a toolbar name.
 */
public interface RibbonBean extends ViewBeanParserBean
{
    /**
     * Name of the list used to configure this bean.
     */
    public abstract void setListName (String p0);
    public abstract String getListName ();

    /**
     * Name of the toolbar used to configure this bean.
     */
    public abstract void setToolbarName (String p0);
    public abstract String getToolbarName ();
}
