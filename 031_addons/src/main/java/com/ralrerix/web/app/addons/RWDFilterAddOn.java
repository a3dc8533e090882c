package com.ralrerix.web.app.addons;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppComponent;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * This add on prevents an RW document to bring data if the parameter bean is open
 */

public class RWDFilterAddOn extends AbstractAppAddOn {

	private static final String CLASS_NAME = "com.ralrerix.web.app.addons.RWDFilterAddOn";
	
	//name of the parameter editor
	String _editorName = "";
	
	//name of the document bean
	String _documentBeanName = "";

	@Override
	public void preCollectData(PageComponent component) {
		// Nothing happens unless both names are set, the editor is an AppComponent and it is open.
		if (StringUtils.isNotEmpty(_editorName) && StringUtils.isNotEmpty(_documentBeanName)) {
			WebComponent edtBean =  component.getRoot().searchChild(_editorName);
			if(edtBean instanceof AppComponent) {
				AppComponent editor = (AppComponent)edtBean;
				if(editor.isOpen()) {
					// The cast assumes the document bean name points to an RWBean; any other bean
					// type would throw ClassCastException.
					RWBean bean = (RWBean) component.getRoot().searchChild(_documentBeanName);
					if(bean != null) {
						try {
							RWInstance rwInst = bean.getRWInstance();
							if (rwInst != null) 
							{
								// Result filter mode 3 is set on the instance only while the
								// parameter editor is open, which stops the document from bringing
								// back data.
								rwInst.setResultFilterMode(3);
							}
						} catch (WebBeanException e) {
							// If getting the instance fails, the error is only logged, so the
							// document collects data as usual.
							Log.logger.logp(Level.WARNING, CLASS_NAME, "preCollectData", "Error getting the RW Instance: " + e.getLocalizedMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the string corresponding to description of this addon
	 * @return String a string with addon's description
	 */
	@Override
	public String getAddOnDescription() {
		final String METHOD_NAME="getAddOnDescription";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		String description = "This add on prevents RW documents to bring back data when the parameter bean is open.";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
		}
		
		return description;
	}
	
	/**
	 * Sets the parameter editor name in the addon.
	 * @param editorName The name of the editor
	 */
	public void setEditorName(String editorName) {
		final String METHOD_NAME="setEditorName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, editorName);
		}
		
		_editorName = editorName;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}
	
	/**
	 * Sets the document bean name to this addon
	 * @param documentBeanName The name of the document bean
	 */
	 public void setDocumentBeanName(String documentBeanName) {
		final String METHOD_NAME="setDocumentBeanName";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, documentBeanName);
		}
		
		_documentBeanName = documentBeanName;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

}
