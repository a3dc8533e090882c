package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ViewBean;

import java.util.ArrayList;

/**
 * The ViewBeanParserBean parses a ViewBean tree into a list of template elements.
 * These elements can then be used to paint input fields for a user.
 * 
 */

public interface ViewBeanParserBean extends AppComponent {

    void setActiveViewKey(String key);
    String getActiveViewKey();
            
    ViewBean getViewBean();
    
    /**
     * Determines which element of the view is the selected element.
     * 
     * @return the index of the selected element.
     */
    @Deprecated
    int getActiveElementIndex();
    @Deprecated
    void setActiveElementIndex(int val);
        
    /**
     * Gets a list of the view template elements.
     */
    @Deprecated
    ArrayList getTemplateElementList();
    
    /**
     * Gets the view of the nth report in a dashboard.
     */
    @Deprecated
    ViewBean getViewBean(int idx);
    
}
