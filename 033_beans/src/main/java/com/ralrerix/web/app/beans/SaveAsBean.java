package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestPersistable;

/**
 * This interface defines methods that are exposed by the Save As Bean. To force
 * the behavior of this bean to behave accoring to overall application design
 * it is important that all areas of the app where a Save As operation is initiated
 * are instantiated / obtained through the Save As bean. 
 * 
 */
public interface SaveAsBean extends AppComponent, RequestPersistable, FolderObjectExplorerBean {
	/**
	 * Save as object type
	 */
	public static final String SAVE_AS_FROM_REPORT = "0";
	/**
	 * Save-as object types are string codes, so compare them with equals() and not ==. The codes
	 * are spread across several flows: report, subscriptions, scheduling, alerts, conversion and
	 * export.
	 */
	public static final String SAVE_AS_NC_SUBSCRIPTIONS = "1";
	public static final String SAVE_AS_NC_SENDNOW = "2";
	public static final String SAVE_AS_WEB_SCHEDULING = "3";
	public static final String SAVE_AS_NC_FILE_SUBSCRIPTIONS = "4";
	public static final String SAVE_AS_NC_PRINT_SUBSCRIPTIONS= "5";
	public static final String SAVE_AS_WEB_MOBILE_SCHEDULING = "6";
	public static final String SAVE_AS_CONVERT_DOCUMENT = "7";
	public static final String SAVE_AS_WEB_ALERT = "8";
	public static final String SAVE_AS_WEB_ALERT_MOBILE = "9";
	/**
	 * Codes for personal views, the share editor and export.
	 */
	public static final String SAVE_AS_PERSONAL_VIEW = "10";
	public static final String SAVE_AS_SHARE_EDITOR = "11";
	public static final String SAVE_AS_EXPORT_AS_MSTR = "12";
	public static final String SAVE_AS_NC_FTP_SUBSCRIPTIONS = "12";
	/**
	 * Codes from opening new objects onward run in sequence up to the cube cache update.
	 */
	public static final String SAVE_AS_OPEN_NEW = "13";
	public static final String SAVE_AS_EXPORT_MSTR = "14";
	public static final String SAVE_AS_CONVERT_ANALYSIS	 = "15";
	public static final String SAVE_AS_CONVERT_HTML5_ANALYSIS = "16";
	public static final String SAVE_AS_NC_CACHE_CUBE_UPDATE = "17";

	/**
	 * Return the object type that is being saved by the Save As operation
	 * @return
	 */
	public String getSaveAsObjectType();
	
    /**
     * Set the default save as folder
     */
    public void setDefaultSaveAsFolder(String defFolder);
    
	/**
	 * Returns an indicator of where the save as operation originated from
	 * @return
	 */
	public String getSaveAsOrigin();
	
	/**
	 * Returns the path of the where the save as operation originated from
	 * @return
	 */
	public String getSaveAsOriginPath();

	/**
	 * Sets the path of the where the save as operation originated from
	 * @param path
	 */
	public void setSaveAsOriginPath(String path);
	
	/**
	 * Returns if the save as operation is executed from prompt
	 * @return
	 */
	public boolean getIsFromPrompt();

	/**
	 * Sets if the save as operation is executed from prompt
	 * @param isFromPrompt
	 */
	public void setIsFromPrompt(boolean isFromPrompt);

	/**
	 * Returns if the continue button in the saveAS dialog should be enabled
	 * @return
	 */
	public boolean getShowContinueBtn();

	/**
	 * Sets if the continue button in the saveAS dialog should be enabled
	 * @param showContinueBtn
	 */
	public void setShowContinueBtn(boolean showContinueBtn);	
	
	/**
	 * Sets the origin of the save as operation
	 * @param origin
	 */
	public void setSaveAsOrigin(String origin);
	
	/**
	 * Return the designated save as folder id
	 * @return
	 */
	public String getSaveAsFolder();
	
	/**
	 * Return if the target object has been modified
	 * @return
	 */
	public boolean getSaveAsObjectModified();
		
	/**
	 * Return if the result is saved
	 * @return
	 */
	public boolean getSaveAsObjectSaved();
	
    /**
     * Return if save as target object is a duplicate
     * @return
     */
    public boolean getSaveAsObjectDuplicate(); 
    
    /**
     * Return if the 8i warning should be shown
     * @return
     */
    public boolean getSaveAs8iWarning();

	/**
	 * Returns if need to save with linked objects
	 * @return
	 */
	public boolean getSaveAsEmbedModifiedObjects();

	/**
	 * Returns if need to change linked objects, only for Narrowcast
	 * @return
	 */
	public boolean getSaveAsChangeLinkedObjects();
	
	/**
	 * Return the ID of the report saved by the save as operation
	 * @return
	 */
	public String getSaveAsNewReportID();
	
	/**
	 * Return the name of the report saved by the save as operation
	 * @return
	 */
	public String getSaveAsNewReportName();
	
	/**
	 * Return the ID of the parent folder
	 */
	public String getParentFolderID();
	
	/**
	 * Set the type of an object being saved by save as operation
	 * @param objectType
	 */
	public void setSaveAsObjectType(String objectType);
	
	/**
	 * Set the folder the result will be saved to 
	 * @param folder
	 */
	public void setSaveAsFolder(String folder);
	
	/**
	 * Set object modified flag
	 * @param Modified
	 */
	public void setSaveAsObjectModified(boolean Modified);
	
	/**
	 * Set object saved flag
	 * @param saved
	 */
	public void setSaveAsObjectSaved(boolean saved);
	
    /**
     * Set if save as target object is a duplicate
     */
    public void setSaveAsObjectDuplicate(boolean duplicate);

    /**
     * Set if need to show the 8i warning 
     */
    public void setSaveAs8iWarning(boolean warning);
    
	/**
	 * Set if need to save them with linked objects
	 * @param embedModifiedObjects
	 */
	public void setSaveAsEmbedModifiedObjects(boolean embedModifiedObjects);

	/**
	 * Set if need to auto change linked objects, only for Narrowcast
	 * @param bChangeLinkedObjects
	 */
	public void setSaveAsChangeLinkedObjects(boolean bChangeLinkedObjects);
	
	/**
	 * Set the ID of the report saved by the save as operation
	 * @param newRPTID
	 */
	public void setSaveAsNewReportID(String newRPTID);
	
	/**
	 * Set the Name of the report saved by the save as operation
	 * @param newRPTName
	 */
	public void setSaveAsNewReportName(String newRPTName);
	
	/**
	 * Set the ID of the parent folder
	 */
	public void setParentFolderID(String folderID);
	
	/**
	 * Returns the status of xml calling the saveAs
	 */
	public int getXMLStatus();
	
	/**
	 * Set the status of xml calling the saveAs
	 */
	public void setXMLStatus(int XMLStatus);

	/**
	 * Get the report bean for the current saveAs operation
	 * @return
	 */
	public ReportBean getReportBean();

	/**
	 * Gets the folder bean for the current saveAs operation
	 * @return
	 */
	public FolderBean getFolderBean();

	/**
	 * Getter and setter for the report path style. The string is passed through unchanged.
	 */
	public String getReportYahooPathStyle();
	
	public void setReportYahooPathStyle(String path);
	
	/**
	 * Getter and setter for the filter/template path style, kept separately from the report one.
	 */
	public String getFilterTemplateYahooPathStyle();
	
	public void setFilterTemplateYahooPathStyle(String path);
	
	/**
	 * Getter and setter for the folder content style. The setter's parameter is named path but
	 * holds the style value.
	 */
	public String getFolderContentStyle();
	
	public void setFolderContentStyle(String path);
	
	/**
	 * Set the the folder objectID that the object should go to
	 */
	public void setFolderObjectID (String folderObjectID);
	
	/**
	 * Get the the folder objectID that the object should go to
	 * @return
	 */
	public String getFolderObjectID();
	
	/**
	 * Set whether it is from design mode, e.g. Contents.htm, Objects.aspx
	 */
	public void setIsFromDesignMode (boolean isFromDesignMode);
	
	/**
	 * Get whether it is from design mode, e.g. Contents.htm, Objects.aspx
	 * @return
	 */
	public boolean getIsFromDesignMode();
	
	/**
	 * Set the origin target of the save operation
	 * @param originTarget
	 */
	public void setSaveAsOriginTarget(String originTarget);
	
	/**
	 * Get the origin target of the save operation
	 * @return
	 */
	public String getSaveAsOriginTarget();
	
	/**
	 * Getter and setter for the overwritten flag, which has no other documentation here.
	 */
	public boolean getIsObjectOverWritten();

	public void setIsObjectOverWritten(boolean isObjectOverWritten);

	/**
	 * Set whether it is opened as a resolve dialog context.  If yes,
	 * the name of the run as report can't be changed from UI.
	 * @param bResolveOnly
	 */
	public void setResolveOnly(boolean bResolveOnly);
	
	/**
	 * @return true if opened as a resolve dialog, otherwise false.
	 */
	public boolean getResolveOnly();

}
