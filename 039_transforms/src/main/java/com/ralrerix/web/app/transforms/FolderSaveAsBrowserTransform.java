/*
 * Renders the folder browser of a save-as dialog: it adds a create-folder button and picks the
 * folder links context id from the enclosing save-as bean. The constructor registers four
 * parameters beside createFolderJS and marks all five usable. renderBrowserContent writes the
 * browser parts in a fixed order and calls renderCreateFolderButton, which depends on DHTML mode
 * and two of those flags. getFolderLinksContextId climbs the component tree through getSaveAsBean
 * and chooses a context parameter by the save-as object type.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.SaveAsBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public class FolderSaveAsBrowserTransform extends FolderProjectBrowserTransform {
	/**
	 * Registered in a field initializer, which runs before the constructor body, so the
	 * constructor can already annotate it; with the default value the button's href becomes
	 * javascript:toggleCreateFolder(this,true);.
	 */
	public FormalParameter createFolderJS = addFormalParameter(
			"createFolderJS",
			1,
			"toggleCreateFolder(this,true);",
			"The JavaScript code to execute when clicking on the create Folder Button");
	/**
	 * Integer parameters with defaults 7 and 8, read only by getFolderLinksContextId for filter
	 * and template saves.
	 */
	public FormalParameter filterContextID, templateContextID;
	public FormalParameter showCreateFolderButton;
	public FormalParameter showCreateFolderDialog;
	
	public static final String FP_CREATE_FOLDER_JS =
		"createFolderJS";
	public static final String FP_SHOW_CREATE_FOLDER_BUTTON =
		"showCreateFolderButton";
	public static final String FP_SHOW_CREATE_FOLDER_DIAOLOG =
		"showCreateFolderDialog";
	public static final String FP_FILTER_CONTEXT_ID =
		"filterContextID";
	public static final String FP_TEMPLATE_CONTEXT_ID =
		"templateContextID";
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderSaveAsBrowserTransform";

	public FolderSaveAsBrowserTransform() {
		// set createFolderJS to be usable.
		setAnnotation(createFolderJS, FormalParameterAnnotation.USABLE);
		// Both show flags default to true, so in DHTML mode the button appears unless a caller
		// turns one of them off.
		showCreateFolderButton =
			addFormalParameter(
				FP_SHOW_CREATE_FOLDER_BUTTON,
				4,
				Boolean.TRUE,
				"Indicates if the create folder toggle button is to be shown or not.");
		setAnnotation(showCreateFolderButton, FormalParameterAnnotation.USABLE);

		showCreateFolderDialog =
			addFormalParameter(
				FP_SHOW_CREATE_FOLDER_DIAOLOG,
				4,
				Boolean.TRUE,
				"Indicates if the create new folder dialog is to be shown or not.");
		setAnnotation(showCreateFolderDialog, FormalParameterAnnotation.USABLE);

		this.filterContextID = addFormalParameter( FP_FILTER_CONTEXT_ID ,2, 7, "The folderlinks context id for the save as filter tab");
		this.setAnnotation(this.filterContextID, FormalParameterAnnotation.USABLE);
		
		this.templateContextID = addFormalParameter( FP_TEMPLATE_CONTEXT_ID ,2, 8, "The folderlinks context id for the save as filter tab");
		this.setAnnotation(this.templateContextID, FormalParameterAnnotation.USABLE);
	}

	public void renderCreateFolderButton(MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderCreateFolderButton", output);
		}
		// The button needs DHTML mode and both flags true, so turning off either flag alone is
		// enough to hide it.
		if (isDhtml()
			&& isTrue(showCreateFolderButton)
			&& isTrue(showCreateFolderDialog)) {
			AnchorTag anchor = getTagsFactory().newAnchorTag();
			// The image is a child of the anchor, so rendering the anchor at the end writes both
			// tags.
			ImageTag icon = (ImageTag) anchor.addChild("img");
			anchor.setAttribute("href", "javascript:" + getStringValue(createFolderJS));
			icon.setAlt(getDescriptor(3245));
			// The src is the blank image; the id btnCreateFolder gives the icon a fixed identity
			// in the page.
			icon.setSrc(_imgBlank);
			icon.setId("btnCreateFolder");
			anchor.render(output);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderCreateFolderButton");
		}

	}

	/**
	 * Renders the basic browser components.
	 */
	@Override
	public void renderBrowserContent(MarkupOutput output)
		throws WebObjectsException, WebBeanException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderBrowserContent", output);
		}
		// The call order is the markup order, so the create-folder button lands after the
		// open-parent link and before the search section and the list.
		renderAncestorsSelector(output);
		renderOpenParentLink(output);
		renderCreateFolderButton(output);
		renderSearchSection(output);
		renderList(output);
		renderIncrementalFetch(output);
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderBrowserContent");
		}
	}

	@Override
	@Deprecated
	public int getFodlerLinksContextId() {
		// Delegates so that callers of the misspelled name and of the correct name get the same
		// id.
		return getFolderLinksContextId();
	}
	
	/*
	 * Picks the folder links context id from the save as object type: the
	 * filter context id for filters (1), the template context id for
	 * templates (2), and the superclass value otherwise. Returns 0 when no
	 * enclosing SaveAsBean is found.
	 */
	@Override
	public int getFolderLinksContextId() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getFolderLinksContextId");
		}
		int ctxId = 0;
		SaveAsBean saveAsBean = getSaveAsBean();
		if (saveAsBean != null) {
			// The type is compared as a string, so only exactly "1" or "2" selects a parameter;
			// any other value, such as "01", goes to the superclass.
			if (saveAsBean.getSaveAsObjectType().equals(String.valueOf(1))) {
				ctxId = getIntValue(filterContextID);
			} else if (saveAsBean.getSaveAsObjectType().equals(String.valueOf(2))) {
				ctxId = getIntValue(templateContextID);
			} else {
				ctxId = super.getFolderLinksContextId();
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getFolderLinksContextId", String.valueOf(ctxId));
		}
		return ctxId;
	}

	private SaveAsBean getSaveAsBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSaveAsBean");
		}
		SaveAsBean saveasBean = null;
		WebComponent parent = _bean;
		// The walk stops at a component that is its own parent. It starts at _bean's parent, so
		// _bean itself is never tested, and null is returned when no ancestor is a SaveAsBean.
		while (parent.getParent() != parent) {
			parent = parent.getParent();
			if (parent instanceof SaveAsBean) {
				saveasBean = (SaveAsBean) parent;
				break;
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSaveAsBean", saveasBean);
		}
		return saveasBean;
	}
}
