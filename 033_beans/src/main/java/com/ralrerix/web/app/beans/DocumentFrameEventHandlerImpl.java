/*
 * Handles requests for a document frame. The add-to-history-list event 32002 is answered here by
 * putting a descriptor text paragraph into the frame's editor message, and every other event goes
 * to the parent frame handler. setWebComponent must run before processRequest, because the message
 * is written through the frame it stores. The frame's shouldDisplayContent keeps the editor
 * message visible for this event.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebException;

class DocumentFrameEventHandlerImpl extends FrameEventHandler implements
		EnumDocumentFrameEvents {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DocumentFrameEventHandlerImpl";

	private DocumentFrameBean _frame;

	DocumentFrameEventHandlerImpl() {
		super();
		setHandlerType(41);
	}

	public void setWebComponent(WebComponent wc) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "setWebComponent", new Object[] {
					wc, });
		}

		super.setWebComponent(wc);
		// Throws ClassCastException for components that are not document frames, which matches
		// getSupportedWebComponentType.
		_frame = (DocumentFrameBean) wc;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "setWebComponent");
		}

	}

	public boolean processRequest(RequestKeys request) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest",
					new Object[] { request });
		}

		boolean result = false;
		int eventType = getEventID(request);

		switch (eventType) {
		case 32002:
			handleAddDocumentToHistoryList(request);
			// Returns true without consulting the parent handler.
			result = true;
			break;
		default:
			result = super.processRequest(request);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processRequest",
					String.valueOf(result));
		}

		return result;
	}

	private void handleAddDocumentToHistoryList(RequestKeys request)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleAddDocumentToHistoryList",
					new Object[] { request });
		}

		// Sets the editor message to the descriptor text wrapped in a paragraph that carries the
		// history-list classes.
		_frame
				.setEditorMessage("<P id='message-before-grid' CLASS=\"message-before-grid doc hl\" ty='hl'>"
						+ _frame.getDescriptor(2875) + "</P>");

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "handleAddDocumentToHistoryList");
		}

	}

	public Class getSupportedWebComponentType() {
		return DocumentFrameBean.class;
	}

}
