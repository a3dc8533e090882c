package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * <p>
 * This class is implementation of the DerivedElementsConvertDialogBean.
 * </p>
 */ 
class DerivedElementsConvertDialogBeanImpl extends
		AbstractViewBeanParserBean implements DerivedElementsConvertDialogBean
{
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DerivedElementsConvertDialogBeanImpl";
	
	// parent editor bean
	private DerivedElementsEditorBean editorBean;
	private String confirmMsgId;
	/**
	 * Stays 0 until setEditorEventId is called.
	 */
	private int editorEventId;

	/**
	 * Create a derived elements convert dialog instance.
	 */
	DerivedElementsConvertDialogBeanImpl()
	{
		// The dialog is always modal. The confirm message ID starts as "mstrWeb.9786" and changes
		// only through setConfirmMessageId.
		super();
		setIsModal(true);
		this.confirmMsgId = "mstrWeb.9786";
	}

	/**
	 * Gets the derived element editor bean associated with this dialog.
	 * 
	 * @return Derived element editor bean.
	 */
	public DerivedElementsEditorBean getDerivedElementsEditorBean()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDerivedElementsEditorBean");
		}

		// The editor bean is looked up from the parent and cached. A null result is not cached, so
		// the lookup repeats on the next call. getParent() must not be null.
		if (this.editorBean == null) {
			this.editorBean = (DerivedElementsEditorBean)this.getParent().getChildByClass(DerivedElementsEditorBean.class);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDerivedElementsEditorBean", this.editorBean);
		}

		return this.editorBean;
	}
	
    /**
     * Each dialog bean gets its own DerivedElementsConvertDialogEventHandler by default.
     */
    protected WebEventHandler newDefaultEventHandler()
    {
        return new DerivedElementsConvertDialogEventHandler();
    }

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean#getConfirmMessageId()
	 */
	public String getConfirmMessageId()
	{
		return confirmMsgId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean#setConfirmMessageId(java.lang.String)
	 */
	public void setConfirmMessageId(String confirmMsgId)
	{
		this.confirmMsgId = confirmMsgId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean#isReport()
	 */
	public boolean isReport()
	{
		// True only when the parent holds a ReportFrameBean child; false in every other container.
		if(getParent().getChildByClass(ReportFrameBean.class) != null)
		{
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean#getEditorEventId()
	 */
	public int getEditorEventId()
	{
		return this.editorEventId;
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.beans.DerivedElementsConvertDialogBean#setEditorEventId(int)
	 */
	public void setEditorEventId(int eventId)
	{
		this.editorEventId = eventId;
	}
	
}
