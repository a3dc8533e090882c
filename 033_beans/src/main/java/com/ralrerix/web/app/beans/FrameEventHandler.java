package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;

class FrameEventHandler extends AbstractAppComponentEventHandler
	implements EnumFrameEvents
{
	private static final String CLASS_NAME =
		"com.ralrerix.web.app.beans.FrameEventHandler";

	private FrameBean _frame;

	public void setWebComponent(WebComponent webComponent)
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent",
				new Object[] { webComponent });
		}

		super.setWebComponent(webComponent);

		_frame = (FrameBean) webComponent;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}
	}

	public boolean processRequest(RequestKeys requestKeys)
		throws WebException
	{
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest",
				new Object[] { requestKeys });
		}

		// Events 41001 to 41003 are handled here, and any other id is passed to the superclass.
		int _id = getEventID(requestKeys);

		boolean result = true;

		switch (_id) {
		case 41001:
			handleOpen(requestKeys);
			break;

		case 41002:
			handleClose(requestKeys);
			break;
			
		case 41003:
			handleBrowseParentFolder(requestKeys);
			break;

		default:
			result = super.processRequest(requestKeys);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processRequest",
				String.valueOf(result));
		}

		return result;
	}

	
	private void handleBrowseParentFolder(RequestKeys keys)
	{
        // Does nothing unless the target is an ObjectBean. It sends a folder-browse event for the
        // parent folder through the root handler, and failures are swallowed.
        if (_frame.getTargetBean() instanceof ObjectBean) {
        
			String objectId = "";
						
            ObjectBean ob = (ObjectBean) _frame.getTargetBean();
            try {
                objectId = ob.getObjectInfo().getParent().getID();	
                WebEvent goPage = _frame.getWebEvent(2001);
                goPage.setArgumentValue(1001, objectId);
                _frame.getRoot().getWebEventHandler().processRequest(new StringRequestKeys(goPage, 352));
            } catch (WebBeanException e) {
            	// ignored
            } catch (WebException e) {
            	// ignored
            }
		}
		
	}
	
	private void handleOpen(RequestKeys requestKeys)
	{
		// Reads the element name from the open event's 41001 argument. A missing value becomes "",
		// which probably matches no child.
		String feName = HTTPHelper.fixString(
			requestKeys,
			getWebEvent(41001).getArgumentName(41001),
			"");

		FrameElement fe = (FrameElement) _frame.searchChild(feName);
		if (fe != null) {
			fe.setIsOpen(true);
		}

		// Called even when fe is null, so openElement must accept null.
		_frame.openElement(fe);
	}

	private void handleClose(RequestKeys requestKeys)
	{
		// The name is read with argument id 41001 from the close event, the same id that the open
		// event uses.
		String feName = HTTPHelper.fixString(
			requestKeys,
			getWebEvent(41002).getArgumentName(41001),
			"");

		FrameElement fe = (FrameElement) _frame.searchChild(feName);
		if (fe != null) {
			fe.setIsOpen(false);
		}

		_frame.closeElement(fe);
	}

	public Class getSupportedWebComponentType()
	{
		return FrameBean.class;
	}

}
