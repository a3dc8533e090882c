/*
 * Renders the annotations area for an AnnotationBean and provides helpers that the layout can
 * call. A successful request goes straight to renderLayout. The helpers work out a mode and a
 * privilege from the notes features available, and they return the prefix length for the current
 * locale and the HTML-encoded annotation text. Both text helpers cast _bean to AnnotationBean,
 * matching the bean type this transform declares.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AnnotationBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.transform.LayoutTransform;

/**
 * This implements the annotations transform.
 * 
 * @see AnnotationBean
 */
public class AnnotationsTransform extends AbstractAppWidgetTransform implements LayoutTransform {
    /** Debugging constants */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AnnotationsTransform"; //$NON-NLS-1$
    
    private static final String ADD_MODE = "add"; //$NON-NLS-1$
    private static final String VIEW_MODE = "view"; //$NON-NLS-1$
    private static final String EDIT_PRIVILEGE = "edit"; //$NON-NLS-1$
    private static final String ADD_PRIVILEGE = "add"; //$NON-NLS-1$
    private static final String VIEW_PRIVILEGE = "view"; //$NON-NLS-1$

    @Override
    public Class getSupportedBeanType() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", AnnotationBean.class); //$NON-NLS-1$ //$NON-NLS-2$
    	}
        return AnnotationBean.class;
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        this.renderLayout(output);
    }
    
    /**
     * Gives "add" when either the edit or the add notes feature is available, and "view" in all
     * other cases, including when no notes feature is available at all.
     */
    public String getMode()
    {
        String ret =  VIEW_MODE;
        if (this.isFeatureAvailable("web-edit-notes") || //$NON-NLS-1$
            this.isFeatureAvailable("web-add-notes")) //$NON-NLS-1$
        {
            ret =  ADD_MODE;
        }
        else if (this.isFeatureAvailable("web-view-notes")) //$NON-NLS-1$
        {
            ret =  VIEW_MODE;
        }
        return ret;
    }
        
    /**
     * Features are checked in the order edit, add, view, so edit wins when several are available.
     * For example, having both add and view gives "add", and having no feature still gives "view".
     */
    public String getPrivilege()
    {
        String ret =  VIEW_PRIVILEGE;
        
        if (this.isFeatureAvailable("web-edit-notes")) //$NON-NLS-1$
        {
            ret =  EDIT_PRIVILEGE;
        }
        else if (this.isFeatureAvailable("web-add-notes")) //$NON-NLS-1$
        {
            ret =  ADD_PRIVILEGE;
        }
        else if (this.isFeatureAvailable("web-view-notes")) //$NON-NLS-1$
        {
            ret =  VIEW_PRIVILEGE;
        }
        
        return ret;
    }
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.Transform#getDescription()
     */
    public String getDescription() {
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.entering(CLASS_NAME, "getDescription"); //$NON-NLS-1$
    	}
    	String result = "This implements the transform for the Annotations area"; //$NON-NLS-1$
    	if (Log.logger.isLoggable(Level.FINE)) {
    		Log.logger.exiting(CLASS_NAME, "getDescription", result); //$NON-NLS-1$
    	}
        return result;
    }
    
    /**
     * Use to find the User entered part of the annotation
     * 
     * @return the length of the annotation prefix for the current locale
     */
    public int getPrefixLength(){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getPrefixLength"); //$NON-NLS-1$
        }
        // The locale from the request key "locale" takes precedence, and the browser locale is
        // used when that key is empty.
        String locale = getAppContext().getRequestKeys().getValue("locale"); //$NON-NLS-1$
        if (StringUtils.isEmpty(locale)) {
            locale = getAppContext().getBrowserLocaleId();
        }
        // Returns the length of the locale's prefix, which tells the caller where the user-entered
        // part of the annotation text starts.
        int len = ((AnnotationBean)_bean).getPrefix(locale).length();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getPrefixLength", Integer.valueOf(len)); //$NON-NLS-1$
        }
        return len;
    }
    /**
     * @return the HTML encoded annotations of the bean
     * @throws WebBeanException
     */
    public String getAnnotationsEncoded() throws WebBeanException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAnnotationsEncoded"); //$NON-NLS-1$
        }
        // The annotation text is HTML-encoded before it is returned, so the layout can write it
        // out directly.
        String result = HTMLHelper.encode(((AnnotationBean)_bean).getAnnotations());
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAnnotationsEncoded", result); //$NON-NLS-1$
        }
        return result;
    }
}
