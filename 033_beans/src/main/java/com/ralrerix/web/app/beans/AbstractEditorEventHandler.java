/*
 * Dispatches the open, close, apply, ok and cancel events for an editor component and passes any
 * other event to the app component handler. Ok chains apply then close, and cancel only closes.
 * When the editor is a FrameElement inside a FrameBean, open and close go through that parent;
 * otherwise they set the editor's open flag directly.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

abstract class AbstractEditorEventHandler extends AbstractAppComponentEventHandler 
										  implements EnumFrameEditorEvents {
	private AppComponent _editor;
	/**
	 * This is its own copy of the event ID, separate from the base class's, and getCurrentEventID
	 * here returns it; it stays -1 until an event arrives.
	 */
	private int _currentEventID = -1;
	
	public void setWebComponent(WebComponent comp) {
		super.setWebComponent(comp);
		
		if(comp instanceof AppComponent) {
			_editor = (AppComponent)comp;
		}
	}
	
	protected WebComponent getEditor() {
		return _editor;
	}
	
	protected int getCurrentEventID() {
		return _currentEventID;
	}
	
	public boolean processRequest(RequestKeys keys) throws WebException{
		
		boolean bRetVal = false;
		
		// First check for an OPEN or CLOSE event.
		if (keys != null) {
			WebEvent ev = getWebEvent(keys);
			if(ev != null) {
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
					// Events outside 17001 to 17005, such as the position event, fall through to
					// the base dispatcher.
					bRetVal = super.processRequest(keys);
				}
			}
		}			
		return bRetVal;
	}

	protected boolean handleOpen(RequestKeys keys) {
		boolean rval = false;
		
		// The method returns true only when the parent FrameBean opens the element; the direct
		// setIsOpen path still returns false.
		if( _editor instanceof FrameElement && _editor.getParent() instanceof FrameBean) {
			((FrameBean)_editor.getParent()).openElement((FrameElement) _editor);
			rval = true;
		}
		else {
			_editor.setIsOpen(true);
		}
		
		return rval;
	}
	
	protected boolean handleClose(RequestKeys keys) {
		boolean rval = false;
		
		if( _editor instanceof FrameElement && _editor.getParent() instanceof FrameBean) {
			((FrameBean)_editor.getParent()).closeElement((FrameElement)_editor);
			rval = true;
		}
		else {
			_editor.setIsOpen(false);
		}
		
		return rval;
	}
	
	/**
	 * Subclasses that handle the OK event should also handle the APPLY event and
	 * provide its critical implementation here as handleApply will be called when the OK event
	 * is passed.
	 * 
	 * @param keys
	 * @throws WebException
	 */
	public abstract boolean handleApply(RequestKeys keys) throws WebException;
	
	protected boolean handleOk(RequestKeys keys) throws WebException {
		boolean rval = false;
		
		// Close runs only if apply succeeds, so a failed apply leaves the editor open and returns
		// false.
		if(handleApply(keys)) {
			rval = handleClose(keys);
		}
		
		return rval;
	}
	
	protected boolean handleCancel(RequestKeys keys) {
		return handleClose(keys);
	}
}
