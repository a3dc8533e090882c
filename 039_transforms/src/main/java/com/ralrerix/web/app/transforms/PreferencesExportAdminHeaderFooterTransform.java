/*
 * Renders the admin export header and footer text areas and supplies the event that applies them.
 * Each value comes from the options bean first and, when that is null, from the project-level
 * "ExportProperties" set. initializeTransform loads that set and clears the cached apply event, so
 * it must run before any render call for the fallback to take effect. getApplyEvent builds its
 * event once, stamps it with the current level's label, and reuses it until the next
 * initialization.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;

public class PreferencesExportAdminHeaderFooterTransform extends AbstractHeaderFooterTransform

{
	
	private WebEvent _applyEvent = null;
	private HashList exportPropertySet = null;
	
    @Override
    public void initializeTransform(Transformable transformable)
    {
        super.initializeTransform(transformable);
        
        _applyEvent = null;
        
        // The result may be null; getHeaderFooterPropertyValue checks for that before using the
        // set.
        exportPropertySet = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
    }
	
    
    /**
     * renders section to the page
     */
 
    public void renderAdminExportHeader(MarkupOutput output)
    {
    	renderHeaderFooterTextArea(output,"AdminHeader",getHeaderFooterPropertyValue("AdminHeader"), true);
    }
    
    public void renderAdminExportFooter(MarkupOutput output)
    {
    	renderHeaderFooterTextArea(output,"AdminFooter",getHeaderFooterPropertyValue("AdminFooter"), false);
    }
    
    
    /**
     * implement needed methods to meet template requirement
     */
    @Override
    protected boolean checkPropertiesPresent(String presetName)
    {
        return false;
    }
    
    @Override
    public String getTitle()
    {
        return getDescriptor(1931);
    }
    
    /**
     * The project-level value is used only when the options bean returns null, so an empty string
     * from the bean is kept.
     */
    protected String getHeaderFooterPropertyValue(String headerFooterType) {
    	String propertyValue = getOptionsBean().getHeaderFooterPropValue(headerFooterType);
    	
    	if (propertyValue == null && exportPropertySet != null && exportPropertySet.get(headerFooterType)!=null){
    		propertyValue = exportPropertySet.get(headerFooterType).toString();
    	}
    	
    	return propertyValue;
    	
    }
    
    @Override
    public WebEvent getApplyEvent()
    {
        // Cached after the first call, so the level label set below reflects the level at the time
        // the event was first built.
        if (_applyEvent == null)
        {
            _applyEvent = getOptionsBean().getWebEvent(25016);
            if (_applyEvent != null)
            {
                _applyEvent.setArgumentValue(25002,""+getOptionsBean().getCurrentLevel().getLabel());
            }
        }
        return _applyEvent;
    }

}
