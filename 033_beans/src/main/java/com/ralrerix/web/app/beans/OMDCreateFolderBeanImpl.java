/*
 * Holds the state of the create-folder form: the name and description the user typed, an error
 * message, and the path of the target bean the folder goes under. onOpen clears both fields and
 * sets the target path. doFlatState writes the name, description and target path after the
 * parent's state and reads them back in the same order. The open and apply events are fetched from
 * the base class by fixed ids.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;

class OMDCreateFolderBeanImpl extends AbstractViewBeanParserBean implements OMDCreateFolderBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.OMDCreateFolderBeanImpl";

	public OMDCreateFolderBeanImpl() {
	}

	public void setErrorMessage(String s) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "setErrorMessage", "Property value", s);
		}

		_errMssg = s;
	}

	public String getErrorMessage() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getErrorMessage", "Property value", _errMssg);
		}

		return _errMssg;
	}

	public WebEvent getApplyEvent() {
		WebEvent retVal = getWebEvent(17003);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getApplyEvent", "Property value", retVal);
		}

		return retVal;
	}

	public String getNameField() {
		return _name;
	}

	public void setNameField(String s) {
		_name = s;
	}

	public String getDescriptionField() {
		return _description;
	}

	public void setDescriptionField(String s) {
		_description = s;
	}

	/**
	 * Both fields are reset to empty strings before the target changes, so a reopened form shows
	 * no old input; the error message is left as it was.
	 */
	public void onOpen(String path) {
		_name = "";
		_description = "";

		setTargetBeanPath(path);
	}

	public WebEvent getOpenEvent() {
		return getWebEvent(17001);
	}

	public WebComponent getTarget() {
		return getTargetBean();
	}

	public boolean isEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "isEditor", "Property value", Boolean.TRUE);
		}

		return true;
	}

	protected void doFlatState(FlatStateSerializer fs, int iScopeFlags, FlatStateTokenizer fast) {
		super.doFlatState(fs, iScopeFlags, fast);

		boolean bSerialize = fs != null;

		// Writes name, description and target path in the same order the read branch below
		// consumes them, so reordering either branch would put values into the wrong fields on
		// restore.
		if (bSerialize) {
			fs.addStr(_name);
			fs.addStr(_description);

			fs.addStr(getTargetBeanPath());
		} else {
			_name = fast.nextStr();
			_description = fast.nextStr();

			// The target is stored only as a path and is set back through setTargetBeanPath, the
			// same way onOpen sets it.
			setTargetBeanPath(fast.nextStr());
		}
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new OMDCreateFolderEventHandler();
	}

	private String _name;

	private String _description;

	private WebComponent _target;

	/**
	 * Starts as an empty string rather than null, so getErrorMessage returns "" until an error is
	 * set.
	 */
	private String _errMssg = "";
}
