package com.ralrerix.web.admin.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.beans.AdminBean;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.transforms.AbstractAppTransform;
import com.ralrerix.web.tags.Tag;

/**
 * Base transform for admin beans.
 */
public abstract  class  AbstractAdminTransform extends AbstractAppTransform
{
	

    private static final String CLASS_NAME = "com.ralrerix.web.admin.transforms.AbstractAdminTransform";

    /**
     * This flag identifies if the button style needs to be adjusted, which
     * is the case for a double byte environment on a particular browser type.
     */
    protected boolean needToUpdateStyleForDoubleByte = false;

    @Override
  public Class getSupportedBeanType() 
    {
    	if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", AdminBean.class);
        }
        // Limits this transform and its subclasses to AdminBean instances; initializeDoubleByte
        // additionally casts the bean to AppComponent.
        return AdminBean.class;
    }

    /**
     * Checks if this is a double byte type of environment on the browser type
     * that needs the button style adjusted.
     */
    public void initializeDoubleByte() 
    {
    	if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "initializeDoubleByte", "Property value");
        }
        boolean needToUpdateStyle = false;
        AppComponent appComponent = (AppComponent) _bean;
        BrowserSettings browserSettings = appComponent.getAppContext().getBrowserSettings();
        // The flag is recomputed on every call, so it reflects the bean currently held in _bean
        // rather than a value cached from an earlier bean.
        boolean doubleByte = (appComponent.getAppContext() != null)
                && (appComponent.getAppContext().isDoubleByte());
        // Only this browser type, together with a double-byte context, turns on the button
        // padding.
        boolean targetBrowser = (browserSettings.getBrowserType() == 256);
        
        needToUpdateStyle = doubleByte && targetBrowser;

        needToUpdateStyleForDoubleByte = needToUpdateStyle;
    }


    /**
     * Sets a top padding on the tag (if needToUpdateStyleForDoubleByte
     * is set to true)
     */
    protected void updateStyleForButtons(Tag tag) 
    {
    	if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASS_NAME, "updateStyleForButtons", "Property value",tag);
        }
        if (needToUpdateStyleForDoubleByte) 
        {
            // setStyle replaces the tag's style with this padding. When the flag is false the
            // tag's style is left untouched.
            tag.setStyle("padding-top:2px;");
        }
    }
}
