/*
 * Narrows the bullet folder list inside named folder 60 or 90. There it hides the object whose ID
 * equals the blankDocumentId parameter. When the bean reports the documents-design-mode feature,
 * type-55 items open through the edit event instead of the parent's event. initializeTransform
 * reads the parameter and sets _isTemplatesFolder, so it must run before isObjectVisible or
 * getEvent, which both test that flag.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This class contains the functionality to render the documents list bullet view folder bean logic, that is to render
 * the Folder bean as in bullet view for documents with html friendly syntax.
 */
public class FolderBulletRWTransform extends FolderBulletTransform
{
    /**
     * Defaults to a fixed object ID string; initializeTransform copies the current value into
     * _blankDocumentId.
     */
    public FormalParameter blankDocumentId = addFormalParameter("blankDocumentId", 1, "8154998B41AE3328BBB70692605904E4",
            "Indicates the object ID of the Blank Document.");

    private String _blankDocumentId;
    
    public static final String FP_BLANK_DOCUMENT_ID = "blankDocumentId";
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderBulletRWTransform";
    /**
     * True only when the current folder is named folder 60 or 90. It is false otherwise, and also
     * when the lookup fails.
     */
    boolean _isTemplatesFolder;

    public FolderBulletRWTransform()
    {
        setAnnotation(blankDocumentId, FormalParameterAnnotation.USABLE);
    }

    public void initializeTransform(Transformable paramTransformable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform", paramTransformable);
        }

        super.initializeTransform(paramTransformable);
        FolderBean localFolderBean = getFolderBean();
        _blankDocumentId = getStringValue(blankDocumentId);
        // Reset before the lookup, so an exception from getFolderObject or isNamedFolder leaves
        // the flag false instead of keeping a value from an earlier initialization.
        _isTemplatesFolder = false;
        
        try {
            _isTemplatesFolder = (localFolderBean.getFolderObject().isNamedFolder(60) || localFolderBean.getFolderObject()
                    .isNamedFolder(90));
        }
        catch(WebBeanException localWebBeanException) {
        }
        catch(WebObjectsException localWebObjectsException) {
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "initializeTransform");
        }
    }
    
    public boolean isObjectVisible(WebObjectInfo paramWebObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "isObjectVisible", paramWebObjectInfo);
        }

        boolean visible = super.isObjectVisible(paramWebObjectInfo);          
        // The parent filter runs first, and the ID comparison can only turn a visible result into
        // hidden, never the reverse.
        if(_isTemplatesFolder && visible){
            visible = !paramWebObjectInfo.getID().equals(_blankDocumentId);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "isObjectVisible", String.valueOf(visible));
        }
        return visible;
    }
    
    public WebEvent getEvent(WebObjectInfo paramWebObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getEvent", paramWebObjectInfo);
        }
        WebEvent event;
        // The edit event is used only when all three conditions hold; in every other case,
        // including folders outside 60 and 90, the parent's event is returned.
        if(_isTemplatesFolder && _bean.isFeatureAvailable("documents-design-mode") && paramWebObjectInfo.getType() == 55)
        {
            event = getEditEvent(paramWebObjectInfo);
        }
        else
        {
            event = super.getEvent(paramWebObjectInfo);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getEvent", event);
        }
        return event;
    }
}
