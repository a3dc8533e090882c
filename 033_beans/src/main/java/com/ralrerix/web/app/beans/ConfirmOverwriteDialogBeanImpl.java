/*
 * Drives a modal dialog that asks whether to overwrite an existing object during a save. It lazily
 * finds the SaveObjectAsDialogBean among its parent's children and caches it for the event handler
 * and for message building. getMessage picks the confirm or reject message ID according to
 * _canOverwrite. It then loads that descriptor text and fills in the object type name and object
 * name placeholders.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.WebEventHandler;

class ConfirmOverwriteDialogBeanImpl extends AbstractViewBeanParserBean implements ConfirmOverwriteDialogBean {
	/**
	 * Null until the first getSaveAsBean call and cached after that.
	 */
	private SaveObjectAsDialogBean _res;	// resolve to this upon request.
	private String _confirmMsgId;
	private String _rejectMsgId;
	private boolean _canOverwrite;
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ConfirmOverwriteDialogBeanImpl";
	
	ConfirmOverwriteDialogBeanImpl() {
		super();
		// Modal by default, and both message IDs start with preset descriptor keys that the
		// setters can replace.
		this.setIsModal(true);
		_confirmMsgId = "mstrWeb.3988";
		_rejectMsgId = "mstrWeb.5637";
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#getSaveAsBean()
	 */
	public SaveObjectAsDialogBean getSaveAsBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getSaveAsBean"); // _NON_NLS
		}
		
		// If the parent has no such child, the field stays null and the lookup repeats on the next
		// call.
		if (_res == null) {
			_res = (SaveObjectAsDialogBean)this.getParent().getChildByClass(SaveObjectAsDialogBean.class);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getSaveAsBean", _res); // _NON_NLS
		}
		
		return _res;
	}

	protected WebEventHandler newDefaultEventHandler() {
		return new ConfirmOverwriteDialogEventHandler();
	}
	
	public String getMessage() {
		String msgId;
		
		// The flag set through setCanOverwrite decides which message ID's text is shown.
		if (_canOverwrite) {
			msgId = _confirmMsgId;
		} else {
			msgId = _rejectMsgId;
		}
		
		// ###: object type name, ##: object name
		String otName = BeanHelper.getObjectTypeName(this.getAppContext(), 
				((SaveObjectAsDialogBean)this.getSaveAsBean()).getObjectType(),
				((SaveObjectAsDialogBean)this.getSaveAsBean()).getObjectSubType());
		
		// "###" is replaced before "##" because "##" is a prefix of "###" and would otherwise
		// match inside it.
		String msg = StringUtils.replaceString(
				this.getDescriptor(msgId), "###", otName); // _NON_NLS
		// The object name comes from the same cached save-as bean that supplied the type and
		// subtype.
		msg = StringUtils.replaceString(msg, "##", this.getSaveAsBean().getObjectName()); // _NON_NLS
		
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#getCanOverwrite()
	 */
	public boolean getCanOverwrite() {
		return _canOverwrite;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#setCanOverwrite(boolean)
	 */
	public void setCanOverwrite(boolean pCanOverwrite) {
		_canOverwrite = pCanOverwrite;
	}
	
	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#getConfirmMessageId()
	 */
	public String getConfirmMessageId() {
		return _confirmMsgId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#setConfirmMessageId(java.lang.String)
	 */
	public void setConfirmMessageId(String pMessageId) {
		_confirmMsgId = pMessageId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#getRejectMessageId()
	 */
	public String getRejectMessageId() {
		return _rejectMsgId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.ConfirmOverwriteDialogBean#setRejectMessageId(java.lang.String)
	 */
	public void setRejectMessageId(String pMessageId) {
		_rejectMsgId = pMessageId;
	}
}
