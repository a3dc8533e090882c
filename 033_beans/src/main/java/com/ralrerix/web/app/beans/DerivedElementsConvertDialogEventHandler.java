/*
 * Handles requests from the dialog that asks before linked derived elements are converted to local
 * ones. Event 17004 goes to handleOk, which runs handleApply to convert the editor's elements and
 * mark the editor changed. If the "do not ask" argument is "1", handleApply also stores that
 * choice in the user preferences; handleOk then closes the dialog, and closes the editor too when
 * asked. setWebComponent must run before any request, because it caches the bean that both
 * handlers use.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;

/**
 * <p>
 * This class is a event handler for the DerivedElementsConvertDialogBean.
 * </p>
 */ 
class DerivedElementsConvertDialogEventHandler extends
		AbstractEditorEventHandler implements EnumDerivedElementsEditorEvents
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DerivedElementsConvertDialogEventHandler";
	
	// the cached WebComponent
	private DerivedElementsConvertDialogBean _myBean;

	/**
	 * Constructor
	 */
	DerivedElementsConvertDialogEventHandler()
	{
		super();
		setHandlerType(122);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.IWebOwnerComponent#getSupportedWebComponentType()
	 */
	public Class getSupportedWebComponentType()
	{
		return DerivedElementsConvertDialogBean.class;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.IWebChildComponent#setWebComponent(com.ralrerix.web.beans.WebComponent)
	 */
	public void setWebComponent(WebComponent webComponent)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", webComponent);
		}
		
		super.setWebComponent(webComponent);
		// A component that does not implement DerivedElementsConvertDialogBean fails this cast.
		this._myBean = (DerivedElementsConvertDialogBean)webComponent;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
		
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.beans.AbstractEventHandler#processRequest(com.ralrerix.web.beans.RequestKeys)
	 */
	public boolean processRequest(RequestKeys requestKeys) 
		throws WebException
	{
		boolean rc = false;
				
		if (requestKeys != null)
		{
			int eventId = getEventID(requestKeys);
									
			switch (eventId)
			{				
				// Only OK is handled here; all other event ids go to the parent handler.
				case 17004: // OK
					rc = handleOk(requestKeys);
					break;
				
				default:
					rc = super.processRequest(requestKeys);
			}						
		}

		return rc;
	}
	
	/**
	 * Handles the apply button click.
	 */
	public boolean handleApply(RequestKeys requestKeys)
	{
		boolean rc = false;
		DerivedElementsEditorBean editorBean = _myBean.getDerivedElementsEditorBean();
		try
		{
			// convert the linked derived elements to local derived elements
			editorBean.convertToLocalElements();
			editorBean.setChanged(true);
			rc = true;
		}
		catch(WebBeanException be)
		{
			// On failure the error is shown on the editor and rc stays false, so the preference
			// step is skipped and handleOk leaves the dialog open.
			editorBean.setValidationErrorInfo(new WebAppBeanErrorImpl(be));
		}
		
		// update the user preference if "do not ask" is checked
		if(rc && "1".equals(requestKeys.getValue(this.getWebEvent(17004).getArgumentName(109016))))
		{
			AppContext appContext = _myBean.getAppContext();
			try
			{
				if(appContext != null)
				{
					Preferences pref = appContext.getPreferences();
					if(pref != null)
					{
						// With "0" stored, the editor's handleApply converts linked elements at
						// once instead of opening this dialog.
						pref.setValue("askBeforeLinkedDEsChanges", "0");
					}
					rc = true;			
				}
			}
			catch(PreferencesException pe)
			{
				// A preference failure still leaves rc true, so the dialog closes after reporting
				// the error.
				editorBean.setValidationErrorInfo(new WebAppBeanErrorImpl(pe));
			}
			
		}
		return rc;
	}
		
	/**
	 * Handles the OK button click.
	 */
	public boolean handleOk(RequestKeys requestKeys)
		throws WebException
	{
		boolean rc = false;

		if (handleApply(requestKeys))
		{
			// close the editor when closeOnApply is 1
			if("1".equals(requestKeys.getValue(getWebEvent(17004).getArgumentName(109015))))
			{
				// The editor closes only when the closeOnApply argument is "1"; the dialog is
				// closed either way.
				_myBean.getDerivedElementsEditorBean().setIsOpen(false);
			}
			rc = handleClose(requestKeys);
		}

		return rc;
	 }
}
