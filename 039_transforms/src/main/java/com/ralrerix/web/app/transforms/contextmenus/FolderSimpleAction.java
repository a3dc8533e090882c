package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.transforms.FolderViewTransform;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.JavaScriptHelper;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

/**
 * This abstract FolderContextMenuItemBuilder executes a simple event.
 * It has several methods for identifying the type of object for which the context menu is being created.
 * It also provides a method for checking whether configuration parameter in the Stored Flash support has been set, and for getting a parent
 * folder ID.
 */
public abstract class FolderSimpleAction extends AbstractFolderContextMenuItemBuilder {
    public FolderSimpleAction(Shortcut definition) {
        super(definition);
    }

    /**
     * @returns -1, no condition
     */
    protected int getContextMenuFlag() {
        return -1;
    }

    /**
     * @param ictx  Contains all the data that this item has to work with.
     * @return a WebEvent that executes the selected object
     */
    protected WebEvent getEvent(TransformContext ictx){
        FolderViewTransform t = (FolderViewTransform)getTransform(ictx);
        WebObjectInfo oi = getObjectInfo(ictx);
        if(oi == null){
            return null;
        }

        // The transform may return null when the object has no event.
        return t.getEvent(oi);
    }

    protected String iframeParam(FolderViewTransform t){
        return "0";
    }

    /**
     * @param ictx  Contains all the data that this item has to work with.
     * @return always returns null
     */
    public String getItemKey(TransformContext ictx) {
        return null;
    }

    /**
     * @param o  the object to check for type
     * @return true if the object is a folder or a shortcut to a folder
     */
    protected boolean isFolder(WebObjectInfo o){
        // Only direct folders (type 8) and shortcuts whose target is type 8 count; a shortcut with
        // a null target would throw here.
        switch(o.getType()){
        case 8:return true;
        case 18:
            WebObjectInfo oi = ((WebShortcut)o).getTarget();
            if(oi.getType() == 8) return true;
        }
        return false;
    }
    
    /**
     * @param o  the object to check for subtype
     * @return true if the object is an EMMA cube
     */
    protected boolean isEmmaCube(WebObjectInfo o){
        int t = o.getType();
        int st = o.getSubType();
        if(t == 3 &&
                st == 779){
            return true;
        }
        return false;
    }
    
    /**
     * @param o  the object to check for subtype
     * @return true if the object is an EmmaDI cube
     */
    protected boolean isEmmaDICube(WebObjectInfo o){
        int t = o.getType();
        int st = o.getSubType();
        int objType = o.getExtendedType();
        if(t == 3 &&
                st == 779 &&
                (objType & 0x100) > 0 ){
            return true;
        }
        return false;
    }
    
    /**
     * @param o  the object to check for subtype
     * @return true if the object is an Spark cube
     */
    protected boolean isSparkCube(WebObjectInfo o){
        int t = o.getType();
        int st = o.getSubType();
        int objType = o.getExtendedType();
        if(t == 3 &&
                st == 779 &&
                (objType == 416)){
            return true;
        }
        return false;
    }
    
    /**
     * @param o  the object to check for subtype
     * @return true if the object is a DI cube
     */
    protected boolean isOldDICube(WebObjectInfo o){
        int t = o.getType();
        int st = o.getSubType();
        int ext = o.getExtendedType();
        if((t == 3) && 
           (776 == st) &&
           ((ext & 0x100) > 0) ){
            return true;
        }
        return false;
    }
    
    /**
     * @param folderItem  the object to check for subtype
     * @return true if the object is a DDA cube
     */
    protected boolean isDDACube(WebObjectInfo folderItem){
        
        int t = folderItem.getType();
        int st = folderItem.getSubType();
        boolean blnRet = false;
        
        if((t == 3) &&
           (
             (776 == st) || 
             (779 == st)) &&
             ((folderItem.getViewMediaSettings().getAvailableModes() & 0x10000) > 0)
           ) {
            blnRet = true;
        }
        
        return blnRet;
    }
    
    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @return the JavaScript that displays a message box warning the user to navigate to the Preference page to update
     *      the settings is returned; the message is displayed only based on the following two conditions:
     *      1 - The selected object is Stored Flash
     *      2 - The Client ID is not configured in the system default preferences, or the request is not secure.
     *
     *      If no message is being displayed, an empty string is returned by default
     */
    protected String getJSCodeForInvalidSFConfiguration(TransformContext ctx) {
        WebObjectInfo selectedObject = getObjectInfo(ctx);
        // Only extended type 337 is checked; any other object gets an empty string.
        if (selectedObject != null && selectedObject.getExtendedType() == 337) {
			boolean isclientconfVerified = false;
			Preferences prefs = null;
			try {
				prefs = PreferencesMgr.getInstance().getSysDefaultPreferences();
				if (prefs != null) {

					String clientId = prefs.getValue("sfClientID");

					if (StringUtils.isNotEmpty(clientId)) {
						// A client ID is not enough; the request must also be secure for the
						// configuration to pass.
						if (ctx.getAppContext().getContainerServices().isRequestSecure()) {
							isclientconfVerified = true;
						}

					}
				}
			} catch (PreferencesException e) {
			}
			if (!isclientconfVerified) {
                String msg = getTransform(ctx).getDescriptor(9239);
                // The message is encoded before being placed inside the single-quoted JavaScript
                // string.
                return "showMessage({contents:'" + JavaScriptHelper.encodeJSCode(msg) + "', elements:ralrerix.OK_BUTTON, type:mstrMsgBoxImpl.MSG_WARNING});";
            }
        }
        return "";
    }

    /**
     * @param ctx  Contains all the data that this item has to work with.
     * @param oi  the selected object
     * @return the parent folder ID of the selected object
     */
    protected String getParentFolderId(TransformContext ctx, WebObjectInfo oi) {
        String folderID = null;

        WebComponent component = ctx.getWebComponent();
        if (component instanceof FolderBean) {
            FolderBean fb = (FolderBean) component;
            try {
                // When the component is a FolderBean, the folder being viewed wins over the
                // object's parent; its parent is only used if reading the bean fails.
                folderID = fb.getObjectID();
            } catch (WebBeanException e){
                folderID = oi.getParent().getID();
            }
        } else {
            folderID = oi.getParent().getID();
        }
        return folderID;
    }
}
