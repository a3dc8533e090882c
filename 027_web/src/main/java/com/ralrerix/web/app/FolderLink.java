/*
 * Configuration element for a folder-link node that resolves to a folder object through a
 * session's object source. A non-empty id attribute selects the folder directly. Otherwise the
 * integer sys-folder-id is turned into a folder ID, and on the AppContext path a user preference
 * can redirect the Shared Reports number. After lookup, the folder's display name is replaced by a
 * resource string named by desc-id, or else by the desc text. The element's key follows the same
 * id-before-sys-folder-id rule.
 */
package com.ralrerix.web.app;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.AbstractConfigurationElement;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.preferences.Preferences;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FolderLink extends AbstractConfigurationElement {

    public final static String NODE_FOLDER_LINK = "folder-link";
    public final static String ATT_ID = "id";
    public final static String ATT_SYS_FOLDER_ID = "sys-folder-id";
    public final static String ATT_DESC = "desc";
    public final static String ATT_DESC_ID = "desc-id";
    public final static String ATT_IS_ROOT = "is-root";
    public final static String ATT_FEATURE_ID = "feature-id";

    private final static String CLASS_NAME = FolderLink.class.getName();

    public FolderLink() {
        super();
        setNodeName(NODE_FOLDER_LINK);
    }

    public FolderLink(Node xmlBranch) {
        this();
        initFromXML(xmlBranch);
    }
    
    public String getId() {
    	return getStrAttribute(ATT_ID);
    }
    
    public void setId(String id){
    	setStrAttribute(ATT_ID,id);
    }

    public int getSysFolderID() {
    	return getIntAttribute(ATT_SYS_FOLDER_ID);
    }
    
    public void setSysFolderID(int id){
    	setIntAttribute(ATT_SYS_FOLDER_ID,id);
    }
    
    public String getDesc() {
        return getStrAttribute(ATT_DESC);
    }

    public void setDesc(String desc) {
        setStrAttribute(ATT_DESC,desc);
    }

    public String getDescId() {
        return getStrAttribute(ATT_DESC_ID);
    }

    public void setDescId(String descId) {
        setStrAttribute(ATT_DESC_ID,descId);
    }

    public boolean isRoot() {
        return getBoolAttribute(ATT_IS_ROOT);
    }

    public void setIsRoot(boolean isRoot) {
        setBoolAttribute(ATT_IS_ROOT, isRoot);
    }

    public String getFeatureId() {
        return getStrAttribute(ATT_FEATURE_ID);
    }

    public void setFeatureId(String featureId) {
        setStrAttribute(ATT_FEATURE_ID, featureId);
    }

    /**
     * Uses the object source of the active session's factory. A lookup failure is logged at
     * WARNING and yields null rather than an exception, so callers must handle a null result.
     */
    public WebObjectInfo getWebFolderObject(AppContext appContext) {
    	WebObjectSource source = appContext.getAppSessionManager()
    					.getActiveSession().getFactory().getObjectSource();
        Messages resource = appContext.getMessages();

    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWebFolderObject", new Object[] { source, resource });
        }

    	WebObjectInfo info = null;

        try {
        	// An empty id counts as absent; for example, id "" with sys-folder-id 7 takes the
        	// preference-aware branch below.
        	if (getId() != null && getId().length() > 0)
        		info = getObjectInfoWithMinimalFlags(source, getId());
        	else
        		info = getObjectInfoWithMinimalFlags(source,
        		            getPreferredSysFolderID(appContext));
        	}
        catch (WebObjectsException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebFolderObject", ex.getMessage());
        }

        // Does nothing when info is null, so a failed lookup still returns null.
        setDisplayName(resource,info);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWebFolderObject", info);
        }

        return info;
    }

    /**
     * Get the ID of the preferred system folder of this folder link.  For example,
     * if this was passed in from the configuration as "Shared reports", then we
     * use the value specified by the Shared Reports Folder preference if it is set
     * (otherwise use the actual Shared Reports folder).
     */
    public String getPreferredSysFolderID(AppContext appContext) throws WebObjectsException {
        return getPreferredSysFolderID(appContext, getSysFolderID());
    }

    /**
     * Get the ID of the preferred system folder of the specified kind.
     */
    static public String getPreferredSysFolderID(AppContext appContext, int sysFolderID)
        throws WebObjectsException
    {
    	WebObjectSource source = appContext.getAppSessionManager()
            .getActiveSession().getFactory().getObjectSource();

        String folderID = null;

        // 7: Shared Reports system folder
        if (sysFolderID == 7) {
            Preferences prefs = appContext.getPreferences();
            if (prefs != null) {
                folderID = prefs.getValue("sharedReportsFolderID");
            }
        }

        if (StringUtils.isEmpty(folderID)) {
           folderID = source.getFolderID(sysFolderID);
        }

        return folderID;
    }

    /**
     * desc-id wins over desc whenever a Messages object is given and desc-id is non-empty; without
     * Messages, desc is used instead. When neither applies, the name from the object source is
     * kept.
     */
    private void setDisplayName(Messages resource,WebObjectInfo info){
        if (info != null) {
            // First see if displayName is supposed to come from the resources file
            if (resource != null && getDescId() != null && getDescId().length() > 0) {
                info.setDisplayName(resource.getString(getDescId()));
            }
            // Then try to get it from the desc attribute in the folder-link node
            else if (getDesc() != null && getDesc().length() > 0) {
                info.setDisplayName(getDesc());
            }
        }
    }

    /**
     * Follows the same flow as the AppContext overload, but with a caller-supplied source and
     * messages and without the Shared Reports preference override, so sys-folder-id always maps
     * through source.getFolderID.
     */
    public WebObjectInfo getWebFolderObject(WebObjectSource source, Messages resource) {
    	if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getWebFolderObject", new Object[] { source, resource });
        }

    	WebObjectInfo info = null;

        try {
        	if (getId() != null && getId().length() > 0)
        		info = getObjectInfoWithMinimalFlags(source, getId());
        	else
        		info = getObjectInfoWithMinimalFlags(source, 
        		        source.getFolderID(getSysFolderID()));
        	}
        catch (WebObjectsException ex) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getWebFolderObject", ex.getMessage());
        }

        setDisplayName(resource,info);

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getWebFolderObject", info);
        }

        return info;
    }

    /**
     * Sets the flags of the object source to a minimum before calling
     * source.getObject(id, 8), and restores the previous flags afterwards.
     */
    private WebObjectInfo getObjectInfoWithMinimalFlags(WebObjectSource source, String id)
        throws WebObjectsException
    {
		// Saved before the try so the finally block can restore the source exactly, even when
		// getObject throws; other users of the same source would otherwise see the changed flags.
		int oldFlags = source.getFlags();
        try {
			WebObjectInfo info = null;
			// A null or empty id skips the lookup and returns null, and finally writes back the
			// same flags.
			if (id != null && id.length() > 0) {
				source.setFlags(2);
				// 8: folder object type
				info = source.getObject(id, 8, true);
			}
			return info;
        } finally {
			source.setFlags(oldFlags);
        }
    }

    /**
     * No single attribute serves as the key; getKey, isKeyAttribute and setKey below handle the
     * two-attribute key instead.
     */
    protected String getKeyAttribute() {
    	return null;
    }
    
    @Override
    public Object getKey() {
    	String id = getId();
    	if(StringUtils.isEmpty(id)){
    		return Integer.valueOf(getSysFolderID());
    	}
    	return id;
    }
    
    protected boolean isKeyAttribute(String attName){
    	return ATT_SYS_FOLDER_ID.equals(attName) || ATT_ID.equals(attName);    	
    }
    
    /**
     * Writes exactly one key attribute, chosen by the same emptiness test as getKey, so the
     * written element and getKey agree.
     */
    public void setKey(Element element){
    	if(StringUtils.isEmpty(getId())){
    		element.setAttribute(ATT_SYS_FOLDER_ID, String.valueOf(getSysFolderID()));
    	} else {
    		element.setAttribute(ATT_ID, getId());
    	}
    }
}
