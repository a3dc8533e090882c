package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

/**
 * AbstractFrameEditorEventHandler is the <code>EventHandler</code> associated with the
 * <code>FrameElement</code> interface.
 *
 * <p>This <code>AbstractFrameEditorEventHandler</code> implements the open, close, and apply,
 * ok, and cancel events that are required for all <code>FrameElements</code>.<p>
 */
abstract class AbstractFrameEditorEventHandler extends AbstractAppComponentEventHandler
												 implements EnumFrameEditorEvents {

	private FrameElement _editor;
	/**
	 * This field is separate from the parent's _currentEventID, so the two getCurrentEventID
	 * methods track different values.
	 */
	private int _currentEventID = -1;

	/**
	 * Sets the <code>WebComponent</code> bean to the <code>EventHandler</code>.
	 * @param comp The <code>FrameElement</code> bean to be set on this handler.
	 */
	public void setWebComponent(WebComponent comp) {
		super.setWebComponent(comp);

		if (comp instanceof FrameElement) {
			_editor = (FrameElement) comp;
		}
	}

	/**
	 * Gets the <code>WebComponent</code> bean associated with this <code>EventHandler</code>.
	 * @return the <code>FrameElement</code> bean associated with this <code>EventHandler</code>.
	 */
	protected FrameElement getEditor() {
		return _editor;
	}

	/**
	 * Returns the event ID of the event that is currently being processed
	 * by this EventHandler.  Returns -1 if processRequest() has not been
	 * called
	 */
	protected int getCurrentEventID() {
		return _currentEventID;
	}

	/**
	 * Identifies the event that has occurred in a request and
	 * handles the event.
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 * @throws WebException Any error in the Web Interface API.
	 */
	public boolean processRequest(RequestKeys keys) throws WebException {
	
		boolean bRetVal = false;

		// First check for an OPEN or CLOSE event.
		if (keys != null) {
			WebEvent ev = getWebEvent(keys);
			if(ev != null) {
				// Recorded before dispatch, so the handlers can read the event being processed.
				_currentEventID = ev.getID();
				
				switch(ev.getID()) {
				// open
				case 17001:
						bRetVal = handleOpen(keys);
					break;
				// close
				case 17002:
						bRetVal = handleClose(keys);
					break;
				// apply
				case 17003:
						bRetVal = handleApply(keys);
					break;
				// ok
				case 17004:
						bRetVal =handleOk(keys);
					break;
				// cancel
				case 17005:
						bRetVal = handleCancel(keys);
					break;
				default:
					// IDs that are not editor events, including the position event, fall through
					// to the parent dispatcher.
					bRetVal = super.processRequest(keys);
				}
			}
		}			
		return bRetVal;
	}

	/**
	 * Handles a request to open and set focus to an associated <code>FrameElement</code>.
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 */
	protected boolean handleOpen(RequestKeys keys) {
		boolean rval = false;

		// Throws NullPointerException if no FrameElement was set. Without a FrameBean the element
		// is not opened and false is returned.
		FrameBean frameBean = _editor.getFrameBean();
		if(frameBean != null){
			frameBean.openElement(_editor);
			rval = true;
		}

		return rval;
	}

	/**
	 * Handles a request to close an associated <code>FrameElement</code>.
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 */
	protected boolean handleClose(RequestKeys keys) {
		boolean rval = false;

		FrameBean frameBean = _editor.getFrameBean();
		if(frameBean != null){
			frameBean.closeElement(_editor);
			rval = true;
		}

		return rval;
	}

	/**
	 * Handles a request to apply an associated <code>FrameElement</code>.
	 * <p>
	 * Subclasses that handle the OK event should also handle the APPLY event and
	 * provide its critical implementation here as handleApply will be called when the OK event
	 * is passed.<p>
	 *
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 * @throws WebException Any error in the Web Interface API.
	 */
	public abstract boolean handleApply(RequestKeys keys) throws WebException;

	/**
	 * Handles a request to apply and close an associated <code>FrameElement</code>.
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 */
	protected boolean handleOk(RequestKeys keys) throws WebException {
		boolean rval = false;

		// A failed apply skips the close and returns false, so the editor stays open with its
		// state as it was.
		if(handleApply(keys)){
			rval = handleClose(keys);
		}

		return rval;
	}

	/**
	 * Handles a request to cancel and close an associated <code>FrameElement</code>.
	 * @param keys <code>RequestKeys</code> of the request to process.
	 * @return <code>true</code> if the request was processed;
	 * <code>false</code> if the request was not processed.
	 */
	protected boolean handleCancel(RequestKeys keys) {
		// Cancel applies nothing, so closing discards the pending edits.
		return handleClose(keys);
	}
}
