/*
 * Holds the state of a save-as dialog on top of a folder explorer bean: the kind of object being
 * saved, the target folder id, where the save started from, and flags that report the save's
 * outcome. setDefaultSaveAsFolder picks a starting folder from the folder bean's current folder,
 * its access bits and feature checks. setSaveAsFolder may then swap the chosen id for another one,
 * keeping the folder bean's system folder in step. Setters for type, folder and origin call
 * invalidateChildrenState, and doFlatState writes or reads a fixed sequence of strings and
 * booleans whose order must stay identical in both directions. checkFeature sends feature
 * questions to the target bean when it is a ReportBean or RWBean, and otherwise answers from this
 * bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;

class SaveAsBeanImpl extends FolderObjectExplorerBeanImpl implements
		SaveAsBean {

	/**
	 * Numeric type code kept as a string; empty until set. setSaveAsFolder treats empty like "3",
	 * and getLinksContextID maps "1" and "2" to the filter and template context IDs.
	 */
	private String _saveAsObjectType = "";

	/**
	 * Folder id as a decimal string; it may differ from the id last passed to setSaveAsFolder,
	 * because that method can substitute another folder before storing it.
	 */
	private String _saveAsFolder = "";

	/**
	 * Starts as "0"; restored through setSaveAsOrigin, which also invalidates child state.
	 */
	private String _saveAsOrigin = "0";

	private String _saveAsOriginPath = "";
	
	/**
	 * Not written by doFlatState, so this flag and _isOverWritten last only as long as this bean
	 * instance.
	 */
	private boolean _isFromPrompt = false; 	
	
	private boolean _isOverWritten  = false; 
	

	private boolean _showContinueBtn = true;

	private boolean _isFromDesignMode = false;
	
	/**
	 * Not written by doFlatState, unlike _isFromDesignMode, which is.
	 */
	private boolean _resolveOnly = false;

	private String _saveAsOriginTarget = "";

	/**
	 * The outcome flags and the new report id and name below are plain holders with no side
	 * effects, and none of them is written by doFlatState.
	 */
	private boolean _saveAsObjectSaved = false;

	private boolean _saveAsObjectDuplicate = false;

	private boolean _saveAs8iWarning = false;

	private boolean _saveAsObjectModified = false;

	private boolean _saveAsEmbedModifiedObject = false;

	private boolean _saveAsChangeLinkedObject = false;

	private String _saveAsNewReportID = null;

	private String _saveAsNewReportName = null;

	private String _parentFolderID = null;
	
	private String _folderObjectID = null;
	
	/**
	 * Starts at 1; doCollectData moves 1 to 6 and leaves any other value unchanged. It can be read
	 * and set directly through getXMLStatus and setXMLStatus.
	 */
	private int _status = 1;
	
	private String sReportYahooPathStyle="";
	
	private String sFilterTemplateYahooPathStyle="";
	
	/**
	 * style of the folder contents browse
	 */
	private String sFolderContentsStyle=""; 
	
	/**
	 * context ID to use for the filter
	 */
	private int	filterContextID = 7;
	
	/**
	 * context ID to use for the template
	 */
	private int templateContextID = 8;
	
	/**
	 * Passed as the source class to every log call in this class.
	 */
	private static final String CLASS_NAME="com.ralrerix.web.app.beans.SaveAsBeanImpl";
	
	/** 
	 * Set the filter link context ID
	 * @param filterID
	 */
	public void setFilterContextID(int filterID) {
		// Read only by getLinksContextID when the object type is "1"; no range check is applied.
		filterContextID = filterID;
	}
	
	/** 
	 * Set the template link context ID
	 * @param templateID
	 */
	public void setTemplateContextID(int templateID) {
		templateContextID = templateID;
	}
	 
		
	public String getSaveAsObjectType() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsObjectType");
		}
		
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getSaveAsObjectType",_saveAsObjectType);
		}
		return _saveAsObjectType;
	}

	public void setDefaultSaveAsFolder(String defaultSaveAsFolderID) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setDefaultSaveAsFolder",new Object[]{defaultSaveAsFolderID});
		}
		
		// Any exception in this block, including a WebObjectsException the inner handlers do not
		// catch, is wrapped, logged at SEVERE and rethrown as WebAppRuntimeException; it must be
		// unchecked, since the method declares no throws clause.
		try {


		FolderBean folder = getFolderBean();


		boolean bProfileFolderAccess = true;
		boolean bCreateObjectPrivilege = true;
		WebFolder wFolder = null;

		// A WebBeanException here clears both access flags, so the condition below selects folder
		// 20 whenever both features are available.
		try {
			wFolder = folder.getFolderObject();
		} catch (WebBeanException ex) {
			bProfileFolderAccess = false;
			bCreateObjectPrivilege = false;
		}

		// Bit 1 of the granted access sets bProfileFolderAccess and bit 8 sets
		// bCreateObjectPrivilege; for example, granted 9 gives both true, while granted 1 gives
		// create false. getFolderObject is called again here instead of reusing wFolder.
		if (wFolder != null) {
			bProfileFolderAccess = (folder.getFolderObject().getAccessGranted() & 1) > 0;
			bCreateObjectPrivilege = (folder.getFolderObject().getAccessGranted() & 8) > 0;
		}


		// Folder 20 is forced only when both features are on and the id is null or either access
		// flag is false; in every other case the current folder's location decides.
		if (((defaultSaveAsFolderID == null || !bProfileFolderAccess || !bCreateObjectPrivilege) && ( checkFeature("profile-reports") && checkFeature("save-report-privilege"))))
		{

			setSaveAsFolder(String.valueOf(20));
			folder.setSysFolder(20);
		} else {
			try {
				if(wFolder != null) {
					// Named folders are tested in the order 7, 4, 9, 20, 23, and the first one
					// that the current folder is or lies under wins; a folder under both 4 and 20
					// gives 4. Each pick still passes through setSaveAsFolder, which can
					// substitute another id.
					if(wFolder.isAncestorNamedFolder(7) || wFolder.isNamedFolder(7)) {
						setSaveAsFolder(String.valueOf(7));
					} else if(wFolder.isAncestorNamedFolder(4) || wFolder.isNamedFolder(4)) {
						setSaveAsFolder(String.valueOf(4));		
					} else if (wFolder.isAncestorNamedFolder(9) || wFolder.isNamedFolder(9)) {
						setSaveAsFolder(String.valueOf(9));	
					} else if (wFolder.isAncestorNamedFolder(20) || wFolder.isNamedFolder(20)) { 
						setSaveAsFolder(String.valueOf(20));	
					} else if (wFolder.isAncestorNamedFolder(23) || wFolder.isNamedFolder(23)) { 
						setSaveAsFolder(String.valueOf(23));	
					} else {
						setExceptionSaveAsFolder(folder);
					}
				} else {
					setExceptionSaveAsFolder(folder);						
				}
			} catch(WebObjectsException e3) {
				Log.logger.logp(Level.SEVERE,CLASS_NAME,"setDefaultSaveAsFolder","EXCEPTION", e3);
				setExceptionSaveAsFolder(folder);

			}
			
		}


		// The type is set after the folder, so any substitution in setSaveAsFolder above used the
		// type that was in place before this call. The type becomes "1" only when both
		// save-report-privilege and publish are unavailable.
		if (!checkFeature("save-report-privilege") && !checkFeature("publish"))
			setSaveAsObjectType(String.valueOf(1));
		else
			setSaveAsObjectType(String.valueOf(3));

		// Runs only after both folder and type are set; an exception thrown earlier skips these
		// clears.
		clearStateCache(0);
		clearStateCache(1);
		clearStateCache(2);


		} catch (Exception e) {
			WebAppRuntimeException wException = new WebAppRuntimeException(e);
			Log.logger.logp(Level.SEVERE,CLASS_NAME,"setDefaultSaveAsFolder","EXCEPTION",wException);
			throw wException;
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setDefaultSaveAsFolder");
		}
	}

	/**
	 * Fallback folder choice: 20 when profile-reports passes checkFeature and
	 * save-report-privilege passes this bean's own isFeatureAvailable (the target bean is not
	 * asked for that second feature); otherwise 7. setSaveAsFolder runs before setSysFolder, so
	 * the system folder written here is the one that stays, even if setSaveAsFolder substituted
	 * another id.
	 */
	private void setExceptionSaveAsFolder(FolderBean folder) {
		if(checkFeature("profile-reports")) {
			if(isFeatureAvailable("save-report-privilege")) {
				setSaveAsFolder(String.valueOf(20));
				folder.setSysFolder(20);						
			} else {
				setSaveAsFolder(String.valueOf(7));		
				folder.setSysFolder(7);
			}
		} else {
			setSaveAsFolder(String.valueOf(7));		
			folder.setSysFolder(7);
		}
	}

	public String getSaveAsOrigin() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsOrigin");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getSaveAsOrigin",_saveAsOrigin);
		}
		return _saveAsOrigin;
	}

	public void setSaveAsOrigin(String saveAsOrigin) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsOrigin",saveAsOrigin);
		}

		_saveAsOrigin = saveAsOrigin;

		// Unlike setSaveAsOriginPath and setSaveAsOriginTarget, changing the origin invalidates
		// child state.
		invalidateChildrenState();
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsOrigin");
		}
	}

	public boolean getShowContinueBtn() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getShowContinueBtn");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getShowContinueBtn",String.valueOf(_showContinueBtn));
		}
		return _showContinueBtn;
	}

	public void setShowContinueBtn(boolean showContinueBtn) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setShowContinueBtn",String.valueOf(showContinueBtn));
		}
		_showContinueBtn = showContinueBtn;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setShowContinueBtn");
		}
	}
	
	public String getReportYahooPathStyle() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getReportYahooPathStyle");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getReportYahooPathStyle",sReportYahooPathStyle);
		}
		return sReportYahooPathStyle;
	}
	
	/**
	 * Set the current style of the yahoo folder path browse for reports
	 * 
	 * @param styleName
	 */
	public void setReportYahooPathStyle(String styleName) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setReportYahooPathStyle",styleName);
		}
		sReportYahooPathStyle = styleName;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setReportYahooPathStyle");
		}
	}
	
	public String getFilterTemplateYahooPathStyle() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getFilterTemplateYahooPathStyle");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getFilterTemplateYahooPathStyle",sFilterTemplateYahooPathStyle);
		}
		return sFilterTemplateYahooPathStyle;
	}
	
	/**
	 * Set the current style of the yahoo folder path browse for filters and templates
	 * 
	 * @param styleName
	 */
	public void setFilterTemplateYahooPathStyle(String styleName) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setFilterTemplateYahooPathStyle",styleName);
		}
		sFilterTemplateYahooPathStyle = styleName;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setFilterTemplateYahooPathStyle");
		}
	}
	
	public String getFolderContentStyle() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getFolderContentStyle");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getFolderContentStyle",sFolderContentsStyle);
		}
		return sFolderContentsStyle;
	}
	
	/**
	 * Set the current style of the folder contents browse
	 * 
	 * @param styleName
	 */
	public void setFolderContentStyle(String styleName) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setFolderContentStyle",styleName);
		}
		sFolderContentsStyle = styleName;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setFolderContentStyle");
		}
	}

	public String getSaveAsFolder() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsFolder");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getSaveAsFolder",_saveAsFolder);
		}
		return _saveAsFolder;
	}

	public boolean getSaveAsObjectSaved() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsObjectSaved");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getSaveAsObjectSaved",String.valueOf(_saveAsObjectSaved));
		}
		return _saveAsObjectSaved;
	}

	public boolean getSaveAsObjectDuplicate() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsObjectDuplicate");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log
					.logger.exiting(CLASS_NAME,"getSaveAsObjectDuplicate",String.valueOf(_saveAsObjectDuplicate));
		}
		return _saveAsObjectDuplicate;
	}

	public boolean getSaveAs8iWarning() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAs8iWarning");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getSaveAs8iWarning",String.valueOf(_saveAs8iWarning));
		}
		return _saveAs8iWarning;
	}

	public boolean getSaveAsObjectModified() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsObjectModified");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log
					.logger.exiting(CLASS_NAME,"getSaveAsObjectModified",String.valueOf(_saveAsObjectModified));
		}
		return _saveAsObjectModified;
	}

	public boolean getSaveAsEmbedModifiedObjects() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsEmbedModifiedObjects");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log
					.logger.exiting(CLASS_NAME,"getSaveAsEmbedModifiedObjects",String.valueOf(_saveAsEmbedModifiedObject));
		}
		return _saveAsEmbedModifiedObject;
	}

	public boolean getSaveAsChangeLinkedObjects() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsChangeLinkedObjects");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger
					.exiting(CLASS_NAME,"getSaveAsChangeLinkedObjects",String.valueOf(_saveAsChangeLinkedObject));
		}
		return _saveAsChangeLinkedObject;
	}

	public String getSaveAsNewReportID() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsNewReportID");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log
					.logger.exiting(CLASS_NAME,"getSaveAsNewReportID",_saveAsNewReportID);
		}
		return _saveAsNewReportID;
	}

	public String getSaveAsNewReportName() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getSaveAsNewReportName");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger
					.exiting(CLASS_NAME,"getSaveAsNewReportName",_saveAsNewReportName);
		}
		return _saveAsNewReportName;
	}

	public String getParentFolderID() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getParentFolderID");
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log
					.logger.exiting(CLASS_NAME,"getParentFolderID",_parentFolderID);
		}

		return _parentFolderID;
	}

	public void setSaveAsObjectType(String saveAsObjectType) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsObjectType",new Object[]{saveAsObjectType});
		}


		_saveAsObjectType = saveAsObjectType;

		// Any change of type, including re-setting the same value, invalidates child state.
		invalidateChildrenState();
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsObjectType");
		}
	}

	public void setSaveAsFolder(String saveAsFolder) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsFolder",new Object[]{saveAsFolder});
		}
		// A null or empty id changes nothing, skips the child invalidation, and returns before the
		// exiting log entry.
		if (saveAsFolder == null || saveAsFolder.length() == 0)
			return;

		// Substitution happens only when a folder bean exists; without one the id is stored as
		// given. Integer.parseInt throws NumberFormatException for a non-numeric id.
		FolderBean folder = getFolderBean();
		if (folder != null) {

			// Type "3" or empty uses this table: 16 becomes 20 with save-report-privilege and 7
			// without it; 7 becomes 20 when publish is off and profile-reports is on; 20 becomes 7
			// when save-report-privilege is off and public-reports is on. For example, type ""
			// with id "16" and the privilege on stores "20" and sets system folder 20.
			if (String.valueOf(3)
					.equalsIgnoreCase(getSaveAsObjectType())
					|| getSaveAsObjectType().length() <= 0) {
				if (Integer.parseInt(saveAsFolder) == 16) {
					if (checkFeature("save-report-privilege")) {
						saveAsFolder = String
								.valueOf(20);
						folder
								.setSysFolder(20);
					} else {
						saveAsFolder = String
								.valueOf(7);
						folder
								.setSysFolder(7);
					}
				} else if((Integer.parseInt(saveAsFolder) == 7) && !checkFeature("publish") && checkFeature("profile-reports")) {
					saveAsFolder = String.valueOf(20);
					folder.setSysFolder(20);
				} else if(Integer.parseInt(saveAsFolder) == 20 && !checkFeature("save-report-privilege") && checkFeature("public-reports")){
					saveAsFolder = String.valueOf(7);
					folder.setSysFolder(7);
				}
			} else {
				// Any other type has a single rule: 20 becomes 23 when save-report-privilege is
				// unavailable.
				if (Integer.parseInt(saveAsFolder) == 20 && !checkFeature("save-report-privilege")) {
					saveAsFolder = String
							.valueOf(23);
					folder
							.setSysFolder(23);
				}
			}
		}

		// Stores the id after any substitution, so getSaveAsFolder can return a different value
		// than the caller passed.
		_saveAsFolder = saveAsFolder;

		invalidateChildrenState();
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsFolder");
		}
	}

	public void setSaveAsObjectSaved(boolean saveAsObjectSaved) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsObjectSaved",new Object[]{String.valueOf(saveAsObjectSaved)});
		}
		_saveAsObjectSaved = saveAsObjectSaved;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsObjectSaved");
		}
	}

	public void setSaveAsObjectDuplicate(boolean saveAsObjectDuplicate) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsObjectDuplicate",new Object[]{String.valueOf(saveAsObjectDuplicate)});
		}
		_saveAsObjectDuplicate = saveAsObjectDuplicate;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsObjectDuplicate");
		}
	}

	public void setSaveAs8iWarning(boolean saveAs8iWarning) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAs8iWarning",new Object[]{String.valueOf(saveAs8iWarning)});
		}
		_saveAs8iWarning = saveAs8iWarning;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAs8iWarning");
		}
	}

	public void setSaveAsObjectModified(boolean saveAsObjectModified) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsObjectModified",new Object[]{String.valueOf(saveAsObjectModified)});
		}
		_saveAsObjectModified = saveAsObjectModified;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsObjectModified");
		}
	}

	public void setSaveAsEmbedModifiedObjects(
			boolean saveAsEmbedModifiedObject) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsEmbedModifiedObjects",new Object[]{String.valueOf(saveAsEmbedModifiedObject)});
		}
		_saveAsEmbedModifiedObject = saveAsEmbedModifiedObject;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsEmbedModifiedObjects");
		}
	}

	public void setSaveAsChangeLinkedObjects(boolean saveAsChangeLinkedObject) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsChangeLinkedObjects",new Object[]{String.valueOf(saveAsChangeLinkedObject)});
		}
		_saveAsChangeLinkedObject = saveAsChangeLinkedObject;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsChangeLinkedObjects");
		}
	}

	public void setSaveAsNewReportID(String saveAsNewReportID) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsNewReportID",new Object[]{saveAsNewReportID});
		}
		_saveAsNewReportID = saveAsNewReportID;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsNewReportID");
		}
	}

	public void setSaveAsNewReportName(String saveAsNewReportName) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setSaveAsNewReportName",new Object[]{saveAsNewReportName});
		}
		_saveAsNewReportName = saveAsNewReportName;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setSaveAsNewReportName");
		}
	}

	public void setParentFolderID(String parentFolderID) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"setParentFolderID",new Object[]{parentFolderID});
		}
		_parentFolderID = parentFolderID;
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"setParentFolderID");
		}
	}

	protected void doFlatState(FlatStateSerializer s, int position,
			FlatStateTokenizer t) {
		// The parent's state comes first, so this bean's values always follow it in the stream;
		// the same call serves writing (s non-null) and reading (s null, t used).
		super.doFlatState(s, position, t);

		boolean serializing = s != null;

		// Five strings, then two booleans; the read branch must consume them in exactly this
		// order, or every later value shifts.
		if (serializing) {
			s.addStr(_saveAsObjectType);
			s.addStr(_saveAsFolder);
			s.addStr(_saveAsOrigin);
			s.addStr(_saveAsOriginPath);
			s.addStr(_saveAsOriginTarget);
		} else {
			// The type is restored before the folder on purpose, because setSaveAsFolder reads the
			// type to choose its substitution. Reading goes through setters, so substitution and
			// child invalidation also happen on restore.
			setSaveAsObjectType(t.nextStr());
			setSaveAsFolder(t.nextStr());
			setSaveAsOrigin(t.nextStr());
			setSaveAsOriginPath(t.nextStr());
			setSaveAsOriginTarget(t.nextStr());
		}

		// Only these two flags are written; outcome flags, styles, context IDs, the folder object
		// id and the status are not.
		if (serializing) {
			s.addBoolean(_showContinueBtn);
			s.addBoolean(_isFromDesignMode);
		} else {
			setShowContinueBtn(t.nextBoolean());
			setIsFromDesignMode(t.nextBoolean());
		}

	}

	public void doCollectData() {

		// The parent collects its data first; only then is the initial status 1 moved to 6.
		super.doCollectData();

		if (_status == 1)
			_status = 6;
	}

	public ReportBean getReportBean() {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getReportBean");
		}

		ReportBean wb = null;

		// Returns the first child that is a ReportBean, or null when there are no children or none
		// matches.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i) instanceof ReportBean) {
				wb = (ReportBean) getChild(i);
				break;
			}
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getReportBean",wb);
		}
		return wb;
	}

	public int getXMLStatus() {
		return _status;
	}

	public void setXMLStatus(int status) {
		_status = status;
	}

	private boolean checkFeature(String key) 
	{
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"checkFeature",key);
		}
		boolean feature = false;
		// A target bean that is a ReportBean is checked before RWBean, so a bean of both types is
		// asked through the ReportBean branch; any other target, including none, falls back to
		// this bean's own features.
		if (getTargetBean() instanceof ReportBean) {
			ReportBean bwrb = null;
			bwrb = ((ReportBean) getTargetBean());
			feature = bwrb.isFeatureAvailable(key);
		} else if (getTargetBean() instanceof RWBean) {
			RWBean rwb = null;
			rwb = (RWBean) getTargetBean();
			feature = rwb.isFeatureAvailable(key);
		} else {
			feature = isFeatureAvailable(key);
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"checkFeature",String.valueOf(feature));
		}
		return feature;
	}

	protected WebEventHandler newDefaultEventHandler() {
		// Each call creates a new handler instance.
		return new SaveAsEventHandler();
	}
	
	public void setFolderObjectID(String folderID) {
		_folderObjectID = folderID;
	}

	public String getFolderObjectID() {
		return _folderObjectID;
	}
	
	public void setupFolderBean() {
		// After the parent sets up the folder bean, the stored folder object id is pushed into it;
		// this is null if setFolderObjectID was never called.
		super.setupFolderBean();
		
		getFolderBean().setObjectID(getFolderObjectID());
	}
	
	
	/**
	 * Returns the Context ID to use for the Links feature
	 * May be the filter, the template or the report depending
	 * on what is being saved (a template, a filter or a report)
	 */
	public int getLinksContextID( ) {
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.entering(CLASS_NAME,"getLinksContextID");
		}
		// "1" yields filterContextID (default 7) and "2" yields templateContextID (default 8); any
		// other type, including "3" or empty, uses getContextID(). The comparison is exact and
		// case-sensitive.
		int retValue = 0;
		if (getSaveAsObjectType().equals(String.valueOf(1))){
			retValue = filterContextID; // FILTER
		} else if (getSaveAsObjectType().equals(String.valueOf(2))){
			retValue = templateContextID; // TEMPLATE
		}else{
			retValue = getContextID();
		}
		if(Log.logger.isLoggable(Level.FINE)){
			Log.logger.exiting(CLASS_NAME,"getLinksContextID",String.valueOf(retValue));
		}
		return retValue;
	}
	
	public void setIsFromDesignMode(boolean v){
		// This flag is written by doFlatState and restored through this setter.
		_isFromDesignMode = v;
	} 
	
	public boolean getIsFromDesignMode(){
		return _isFromDesignMode;
	}
	
	public void setResolveOnly(boolean v){
		_resolveOnly = v;
	}
	
	public boolean getResolveOnly(){
		return _resolveOnly;
	}
	
	public String getSaveAsOriginPath() {
		return _saveAsOriginPath;
	}

	public void setSaveAsOriginPath(String originPath) {
		// Stored without invalidating child state, but it is written and read by doFlatState.
		_saveAsOriginPath = originPath;
	}
	
	/**
	 * @return Returns the _isFromPrompt.
	 */
	public boolean getIsFromPrompt() {
		return _isFromPrompt;
	}
	/**
	 * @param isFromPrompt The _isFromPrompt to set.
	 */
	public void setIsFromPrompt(boolean isFromPrompt) {
		this._isFromPrompt = isFromPrompt;
	}
	
	public void setSaveAsOriginTarget(String s){
		// Stored without invalidating child state, but it is the fifth string in doFlatState.
		_saveAsOriginTarget = s;
	}
	
	public String getSaveAsOriginTarget() {
		return _saveAsOriginTarget;
	}
	
	public boolean getIsObjectOverWritten() {
		return _isOverWritten;
	}
	
	public void setIsObjectOverWritten(boolean isOverWrite) {
		// This is a plain flag; setting it has no other effect and it is not written by
		// doFlatState.
		this._isOverWritten=isOverWrite;
	}
	
	
	
	
}
