/*
 * Decides whether the filter object browser draws its contents as a tree, reading the user's view
 * mode preference instead of the inherited check.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.preferences.Preferences;

public class FilterAllObjectBrowserTransform extends AllObjectBrowserTransform {

    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms.FilterAllObjectBrowserTransform";
    
    
    ////////////////////////////////////////////////////////////////////////
    //
    // Method to determine if treetable must be rendered or not
    //
    ////////////////////////////////////////////////////////////////////////
    @Override
    protected boolean isRenderAsTree()
    {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "isRenderAsTree");
    	}
        
    	Preferences preferences = getAppContext().getPreferences();
    	if (preferences != null) {
    		// Only the exact value AllObjectBrowserTreeStyle turns the tree on. Any other or
    		// missing value gives false, as does having no preferences.
    		return "AllObjectBrowserTreeStyle".equals(preferences.getValue("filterObjectBrowserViewMode"));
    	}
    	
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "isRenderAsTree");
    	}
    	
    	return false;
    }
}
