/*
 * Narrows the bullet folder list for reports. In named folder 16 it hides the three objects whose
 * IDs match the blankReportId, blankViewReportId and blankXdaObjectId parameters. With the
 * design-mode feature it opens type-3 items through the edit event, with argument 3017 set to 4.
 * In every folder, subtypes 776 and 779 are hidden before the parent's visibility rules are asked.
 * initializeTransform fills the ID fields and _isTemplatesFolder, so it must run before
 * isObjectVisible or getEvent.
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
 * This class contains the functionality to render the report list bullet view folder bean logic, that is to render the
 * Folder bean as in bullet view for reports with html friendly syntax.
 */
public class FolderBulletReportsTransform extends FolderBulletTransform
{
    /**
     * Defaults to a fixed object ID string; initializeTransform copies it into _blankReportId
     * along with the other two IDs.
     */
    public FormalParameter blankReportId = addFormalParameter("blankReportId", 1, "05B202B9999F4C1AB960DA6208CADF3D",
            "Indicates the object ID of the Blank Report.");

    public FormalParameter blankViewReportId;
    public FormalParameter blankXdaObjectId;

    private String _blankReportId;
    private String _blankViewReportId;
    private String _blankXdaObjectId;

    public static final String FP_BLANK_REPORT_ID = "blankReportId";
    public static final String FP_BLANK_VIEW_REPORT_ID = "blankViewReportId";
    public static final String FP_BLANK_XDA_REPORT_ID = "blankXdaObjectId";
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderBulletReportsTransform";
    /**
     * True only when the current folder is named folder 16; false otherwise and when the lookup
     * throws.
     */
    boolean _isTemplatesFolder;

    public FolderBulletReportsTransform()
    {
        setAnnotation(blankReportId, FormalParameterAnnotation.USABLE);
        
        // These two parameters are created in the constructor. blankXdaObjectId, unlike the other
        // two, receives no USABLE annotation.
        blankViewReportId = addFormalParameter("blankViewReportId", 1, "DB8D5B064BBE3C24F541DAA81A507FDC",
                "Indicates the object ID of the Blank View Report.");
        setAnnotation(blankViewReportId, FormalParameterAnnotation.USABLE);
        
        blankXdaObjectId = addFormalParameter("blankXdaObjectId", 1, "1ADEAA2C4754E2DE5DFEC08022DAFDC6",
                "Indicates the object ID of the Blank Xda Report.");
    }

    public void initializeTransform(Transformable paramTransformable)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "initializeTransform", paramTransformable);
        }

        super.initializeTransform(paramTransformable);
        FolderBean localFolderBean = getFolderBean();
        _blankReportId = getStringValue(blankReportId);
        _blankViewReportId = getStringValue(blankViewReportId);
        _blankXdaObjectId = getStringValue(blankXdaObjectId);

        // Reset before the lookup. If getFolderObject or isNamedFolder throws, the flag stays
        // false, so neither blank-object hiding nor design-mode events apply.
        _isTemplatesFolder = false;
        
        try {
            _isTemplatesFolder = localFolderBean.getFolderObject().isNamedFolder(16);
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

        // Checks run in order: blank-object IDs first (templates folder only), then subtypes 776
        // and 779 are rejected without asking the parent, and only what remains reaches
        // super.isObjectVisible. For example, the blankViewReportId object in folder 16 returns
        // false before either later check, while the same object elsewhere falls through to them.
        boolean visible = true;
        if(_isTemplatesFolder){
            visible = (!paramWebObjectInfo.getID().equals(_blankReportId) && 
                       !paramWebObjectInfo.getID().equals(_blankViewReportId) && 
                       !paramWebObjectInfo.getID().equals(_blankXdaObjectId));
        }
        if(visible) {
            // these report subtypes are never listed here
            if(paramWebObjectInfo.getSubType() == 776 || paramWebObjectInfo.getSubType() == 779)
            {
                visible = false;
            }
            else {
                visible = super.isObjectVisible(paramWebObjectInfo);   
            }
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
        // The edit event is used only when all three conditions hold. If getEditEvent returns
        // null, that null is returned and argument 3017 is not set.
        if(_isTemplatesFolder && isFeatureAvailable("design-mode") && paramWebObjectInfo.getType() == 3)
        {
            event = getEditEvent(paramWebObjectInfo);
            if(event != null)
            {
                // open in design mode
                event.setArgumentValue(3017, String.valueOf(4));
            }
        }
        else
        {
            // Outside the templates folder, or for types other than 3, the parent's event is used
            // unchanged.
            event = super.getEvent(paramWebObjectInfo);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getEvent", event);
        }
        return event;
    }
}
