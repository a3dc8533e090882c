package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.ShortcutListSet;
import com.ralrerix.web.beans.RequestPersistable;

import java.util.Map;

public interface ToolbarBean extends AppComponent, RequestPersistable{

    /**
     * Set the toolbar name
     */
    public void setToolbarName (String toolbarName);
    
    /**
     * Get the toolbar name
     */
    public String getToolbarName ();
    
    /**
     * Get the toolbar options
     */
    public ShortcutListSet getToolbarInfo();
    
    /**
     * Set the toolbar options
     */
    public void setToolbarInfo(ShortcutListSet shortcutListSet);
    
    /**
     * Set the toolbar default state
     */
    public void setDefaultState(String defaultState);

    /**
     * Get the toolbar default state
     */
    public String getDefaultState();

    /**
     * Set the toolbar initial state
     */
     public void setInitialState(String initialState);

    /**
      * Get the toolbar initial state
      */
     public String getInitialState();
     
     /**
      * Return the toolbar properties
      */
     public Map<String,String> getToolbarProps();
}
