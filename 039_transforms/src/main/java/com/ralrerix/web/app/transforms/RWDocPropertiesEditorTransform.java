package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.objects.WebFolder;

import java.util.Enumeration;

/**
 * A RWPropertiesEditorTransform subclass for RWDocuments.
 * 
 */
public class RWDocPropertiesEditorTransform extends RWPropertiesEditorTransform {

	// Logging details
	private static final String CLASS_NAME = RWDocPropertiesEditorTransform.class.getName();

	/**
	 * Retrieves all system grid styles
	 * 
	 * @return Enumeration of grid styles, or null if none are available
	 */
	public Enumeration getAllGridStyles() {

		WebFolder gridStylesFolder = GridAutoStylesHelper.getAllStyles(getAppContext().getAppSessionManager().getActiveSession().getFactory());

		// A null folder from the helper gives null here instead of an empty enumeration, so
		// callers must check.
		return (gridStylesFolder != null) ? gridStylesFolder.elements() : null;
	}

}
