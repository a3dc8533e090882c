package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.platform.ParameterBuilder;

/**
 * Handles the confirm and apply events of the overwrite dialog by delegating the save to the
 * save-as bean.
 */
class ConfirmOverwriteDialogEventHandler extends AbstractEditorEventHandler implements EnumSaveObjectAsDialogEvents {
	private ConfirmOverwriteDialogBean _myBean;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ConfirmOverwriteDialogEventHandler";
	
	ConfirmOverwriteDialogEventHandler() {
		super();
		setHandlerType(90);
	}

	public void setWebComponent(WebComponent ps) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"setWebComponent", ps); // _NON_NLS
		}
		
		super.setWebComponent(ps);
		
		_myBean = (ConfirmOverwriteDialogBean)ps;
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"setWebComponent"); // _NON_NLS
		}
	}
	
	/**
	 * Process the given request. 
	 * 
	 * @param requestKeys The request keys to process. 
	 * @return true if request is handled, otherwise false. 
	 */
	public boolean processRequest(RequestKeys requestKeys) throws WebException {
		boolean ret = false;

		if (requestKeys != null) {
			switch (getEventID(requestKeys)) {
			case 17003:
				ret = handleApply(requestKeys);
				break;
			case 17004:
				ret = handleOk(requestKeys);
				break;
			default:
				ret = super.processRequest(requestKeys);
				break;
			}
		}

		return ret;
	}		
	
	public boolean handleApply(RequestKeys requestKeys) {
		boolean status = false;
		
		// Passing true lets saveAs replace the existing object; on success the save-as dialog is
		// closed and marked changed.
		status = _myBean.getSaveAsBean().saveAs(true);
		
		if (status) {
			_myBean.getSaveAsBean().setIsOpen(false);
			_myBean.getSaveAsBean().setChanged(true);
		}
		
		return status;
	}	
	
	public boolean handleOk(RequestKeys requestKeys) throws WebException {
		boolean status = false, toClose = false;
		
		// The report close below runs whether or not the save succeeded; status only reports the
		// save result.
		status = handleApply(requestKeys);
		
		// if shouldReturn is set, close the report with previous view -1.
		String returnCode = _myBean.getSaveAsBean().getShouldReturn();
		// Return code "1" means the report should be closed afterward, going back one view.
		if (returnCode != null && returnCode.equals("1")) {
			// need to close the report
			WebEvent we = _myBean.getWebEvent(3124);
			if (we != null) {
				we.setArgumentValue(3140, "-1");  // _NON_NLS
			}
			
			// Built before the null check on the event is used, so a missing event still produces
			// request keys.
			StringRequestKeys newRequestKeys = new StringRequestKeys(we, 352);
		
			// Without iframes the close request is handled right away on the root servlet
			// component; with iframes it is stored for the main page to fire, and the dialog stays
			// open.
			if (!this.getAppComponent().isFeatureAvailable("iframe")) {
				// non-iframe mode
				// needs to handle the request here
				if (this.getAppComponent().getRoot() instanceof ServletWebComponent) {
					try {
						status = ((ServletWebComponent)this.getAppComponent().getRoot()).handleRequest(newRequestKeys);
					} catch (WebException e) {
						Log.logger.logp(Level.WARNING, 
								CLASS_NAME, 
								"handleOk", e.getMessage(), e);
						// A failed close reports failure and skips closing the dialog.
						return false;
					}
				}
			} else {
				// running iframe mode
				// set the event for main page to pick it up...
				ParameterBuilder pb = _myBean.getAppContext().getContainerServices().newURIParameterBuilder();
				pb.addEventInfo(we, 368, 0);
				_myBean.getSaveAsBean().setCloseAfterSaveEvent(pb.toString());
				toClose = true;
			}
		} else {
			// mark the filter frame as changed
			WebComponent wc = this.getAppComponent().getRoot().getChildByClass(FilterFrameBean.class);
			if (wc != null) {
				wc.setChanged(true);
			}
		}
		
		// close the dialog by default
		if (!toClose) {
			handleClose(requestKeys);
		}
		
		return status;
	}	
	
	public Class getSupportedWebComponentType() {
		return ConfirmOverwriteDialogBean.class;
	}

}
