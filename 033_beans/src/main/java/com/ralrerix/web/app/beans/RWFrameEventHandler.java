/*
 * Handles request events for an RWFrameBean. handleRequest wraps the base handling with steps for
 * a few event IDs, while processRequest sends other event IDs to private handlers that change
 * design mode, view media, display toggles, saving, history-list adds and browser settings. Every
 * handler reaches the frame through getWebComponent, cast to RWFrameBean, and most of them work
 * through its RWBean and RWInstance. After any handled request, handleRequest reads the RWBean's
 * error info and turns it into either an attribute-remapping error on the object browser or an
 * error message for the editor. Several handlers report their outcome by setting an HTML paragraph
 * as the frame's editor message.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.config.Visualization;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;

/**
 * Implements the EnumRWFrameEvents interface to provide processRequest
 * 
 * 
 */
class RWFrameEventHandler extends FrameEventHandler implements
		EnumRWFrameEvents {

	/**
	 * Constructor
	 */
	RWFrameEventHandler() {
		super();
		setHandlerType(55);
	}

	/**
	 * Source class name passed to every entering, exiting and logp call in this class.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWFrameEventHandler";
	
	/**
	 * <p>
	 * Overrides the base class to handle the document frame events and to
	 * show an error message or an attribute remapping error afterwards.
	 * </p>
	 * 
	 * @param req
	 *            RequestKeys containing event
	 */
	public boolean handleRequest(RequestKeys req) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleRequest", req);
		}

		boolean retval = false;
		RWFrameBean frame;
		// The event ID is read once because both the dispatch below and the checks after it depend
		// on it.
		int id = getEventID(req);
		switch (id) {
		// For these three IDs the request counts as handled even when the base handler is skipped.
		// The base handler runs only when the request has no value under key 2048028. Because
		// retval is already true, the error checks below still run.
		case 8001:
		case 8008:
		case 8015:
			retval = true;
			if (req.getValue(String.valueOf(2048028)) == null) {
				retval = super.handleRequest(req);
			}
			break;
		// For these IDs the frame's dataset-added flag is set only when the base handling succeeds
		// and a component is attached.
		case 2048007:
		case 2048131:
			retval = super.handleRequest(req);
			if (retval == true) {
				frame = (RWFrameBean) getWebComponent();
				if (frame != null) {
					frame.setIsDatasetAdded(true);
				}
			}
			break;
		case 2048038:
			retval = handleAddToHistoryList(req);
			break;
		// The visualization handler runs whatever the base returns, and its own result is
		// discarded, so retval reflects only the base handling.
		case 2048065:
			retval = super.handleRequest(req);
			frame = (RWFrameBean) this.getWebComponent();
			WebEvent event = this.getWebEvent(req);
			handleSetVisualizationMode(frame, event);
			break;
		default:
			retval = super.handleRequest(req);
			break;
		}

		// These steps run only for handled requests. A generic error message is shown when the
		// RWBean has error info and its XML status is not 4. For example, an error with status 4
		// shows nothing.
		if (retval) {
			frame = (RWFrameBean) getWebComponent();
			RWBean rwBean = frame.getRWBean();
			WebBeanError beanError = rwBean.getErrorInfo();
			boolean flag = beanError != null && rwBean.getXMLStatus() != 4;
			// For ID 2048154 with an error present, the error is recorded as an attribute
			// remapping error instead, and clearing flag suppresses the generic editor message.
			if (isAttributeRemappingError(id, beanError)) {
				flag = false;
				AttributeRemappingError error = new AttributeRemappingErrorImpl(
						frame, (beanError != null) ? beanError.getErrorCode()
								: 0, (beanError != null) ? beanError
								.getErrorMessage() : null);
				// The event is rebuilt from the request keys so the source arguments 2048262,
				// 2048264 and 2048032 and the target arguments 2048263, 2048265 and 2048266 can be
				// read from it and stored on the object browser bean.
				WebEvent attrRemappingEvent = rwBean.getWebEvent(id);
				attrRemappingEvent.initFromKeys(req);
				error.setRemappingSource(
						attrRemappingEvent
								.getArgumentValue(2048262),
						attrRemappingEvent
								.getArgumentValue(2048264),
						attrRemappingEvent
								.getArgumentValue(2048032));
				error.setRemappingTarget(
						attrRemappingEvent
								.getArgumentValue(2048263),
						attrRemappingEvent
								.getArgumentValue(2048265),
						attrRemappingEvent
								.getArgumentValue(2048266));
				frame.getRWObjectBrowserBean().setAttributeRemappingErrorInfo(
						error);
			}
			if (flag) {
				frame.setEditorMessage("<P id='message-before-grid' CLASS=\"message-before-grid err\" ty='err'>"
						+ beanError.getErrorMessage() + "</P>");
			}

			// After a handled request with ID 20005 or 2048002, the page-by child is also opened.
			if (id == 20005
					|| id == 2048002) {
				openGroupBy();
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "handleRequest",
					String.valueOf(retval));
		}
		return retval;
	}

	/**
	 * handles the save event
	 * 
	 * @param req
	 *            The http request
	 * 
	 * @return true if the event was handled
	 * 
	 * @throws WebException
	 *             error during save
	 */
	private boolean handleSaveRW(RequestKeys req) throws WebException {
		final String METHOD_NAME = "handleSaveRW";
		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME,
					new Object[] { req });
		}

		// handleSave either returns true or throws, so the success message below follows every
		// completed save.
		boolean retVal = handleSave(req);

		if (retVal) {
			RWFrameBean frameBean = (RWFrameBean) getWebComponent();
			RWBean rwBean = frameBean.getRWBean();
			WebObjectInfo newInfo;
			try {
				newInfo = rwBean.getObjectInfo();
				// The message is descriptor 3336 with "##" replaced by the display name as
				// returned by HTMLHelper.encode.
				frameBean
						.setEditorMessage("<P id='message-before-grid' CLASS=\"message-before-grid save\" ty='save'>"
								+ StringUtils
										.replaceString(
												frameBean
														.getDescriptor(3336),
												"##",
												HTMLHelper
														.encode(newInfo
																.getDisplayName()))
								+ "</P>");

			} catch (WebBeanException e) {
				// A failure to read the object info after the save is logged as SEVERE and
				// rethrown as a WebException with the cause attached.
				WebException we = new WebException("Failed to save. "
						+ e.getMessage(), e);
				Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME,
						"EXCEPTION", we);
				throw we;
			}
		}

		if (Log.logger.isLoggable(Level.FINEST)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(retVal));
		}
		return retVal;
	}

	/**
	 * Saves the RW instance into the parent folder of its object info, under that info's display
	 * name and description. It returns true on success and throws on failure.
	 */
	private boolean handleSave(RequestKeys req) throws WebException {
		RWFrameBean frameBean = (RWFrameBean) getWebComponent();

		WebObjectInfo newInfo;
		try {
			RWBean rwBean = frameBean.getRWBean();
			newInfo = rwBean.getObjectInfo();
			WebFolder parentFolder = newInfo.getParent();

			// check for save privilege
			BeanHelper.checkSavePrivilege(rwBean, parentFolder);
			
			// checkSavePrivilege runs before the instance is polled. Only status 1 lets the save
			// go on; any other status throws a WebException whose message is descriptor 10038.
			RWInstance instance = rwBean.getRWInstance();
			int status = instance.pollStatusOnly();

			if (status != 1) {
				String message = frameBean
						.getDescriptor(10038);
				throw new WebException(message);
			}

			// setup save
			int flags = newInfo.getPreSaveAsFlags();
			// A pre-save-as flags value of -1 maps to save-as flags 3. Any other value is shifted
			// up by one, so 0 becomes 1 and 2 becomes 3.
			if (flags == -1) {
				instance.setSaveAsFlags(3);
			} else {
				instance.setSaveAsFlags(1 + flags);

			}

			// save
			instance.saveAs(parentFolder, newInfo.getDisplayName(),
					newInfo.getDescription());
			return true;
		} catch (WebBeanException we1) {
			// Both exception types are wrapped the same way: descriptor 17450, a space and the
			// original message, with the original exception as cause. Each is logged as SEVERE
			// before being rethrown.
			WebException we = new WebException(frameBean
					.getDescriptor(17450)
					+ " " + we1.getMessage(), we1);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSave",
					"EXCEPTION", we);
			throw we;
		} catch (WebObjectsException we2) {
			WebException we = new WebException(frameBean
					.getDescriptor(17450)
					+ " " + we2.getMessage(), we2);
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "handleSave",
					"EXCEPTION", we);
			throw we;
		}
	}

	/**
	 * True only for ID 2048154 with an error present. handleRequest uses it to send the error to
	 * the object browser instead of the editor message.
	 */
	private boolean isAttributeRemappingError(int id, WebBeanError beanError) {
		return id == 2048154 && beanError != null;
	}

	/**
	 * Resolves the WebEvent to its corresponding processing code.
	 * 
	 * @param req
	 *            RequestKeys containing the event ID and the arguments
	 *            that are part of this event.
	 */
	public boolean processRequest(RequestKeys req) throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "processRequest", req);
		}

		// Returns false when the request has no event. Cases 55002 to 55005 update the frame but
		// leave retval false. The other listed cases return their handler's result, and unknown
		// IDs go to the base class.
		boolean retval = false;
		WebEvent httpEvent = this.getWebEvent(req);

		if (httpEvent != null) {
			RWFrameBean bean = (RWFrameBean) getWebComponent();
			switch (httpEvent.getID()) {

			case 55002:
				bean.setIsRulersOn(getDisplayValue(httpEvent));
				break;

			case 2048007:
				retval = handlePrepareDataSetViewer(req);
				break;
			case 2048131:
				retval = handlePrepareDataSetViewer(req);
				break;
			case 55003:
				bean.setIsAlignmentGridOn(getDisplayValue(httpEvent));
				break;
			case 55004:
				bean.setIsSectionDividersOn(getDisplayValue(httpEvent));
				break;
			case 55005:
				// The editable view mode is read from the request argument named by argument 55003
				// of the event, with 1 passed as fixInt's default.
				bean
						.setEditableViewMode(HTTPHelper.fixInt(req, httpEvent
								.getArgumentName(55003),
								1));
				break;
			case 55001:
				retval = handleChangeDesignMode(req);
				break;
			case 55006:
				retval = handleSetCurrentViewMode(req);
				break;

			case 89002:
				retval = handleSaveRW(req);
				break;
			case 55007:
				retval = handleSetDefaultInsertMode(bean, getWebEvent(req));
				break;
			case 55008:
				retval = handleSetDefaultDeleteMode(bean, getWebEvent(req));
				break;
			default:
				retval = super.processRequest(req);
				break;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "processRequest",
					String.valueOf(retval));
		}
		return retval;

	}

	/**
	 * Only argument 2048109 equal to "0" has an effect. The RWBean's execution mode becomes 1 in
	 * design mode 0 and 2 in any other design mode, the same mapping changeDesignMode uses. Any
	 * other value, including null, leaves the bean as it is, and the method always returns true.
	 */
	private boolean handleSetVisualizationMode(RWFrameBean bean, WebEvent event) {
		String value = (String) event
				.getArgumentValue(2048109);
		if ("0".equals(value)) {
			RWBean rwBean = bean.getRWBean();
			if (rwBean != null) {
				if (bean.getDesignMode() == 0) {
					rwBean.setExecutionMode(1);
				} else {
					rwBean.setExecutionMode(2);
				}
			}
		}
		return true;
	}

	/**
	 * Switches the frame to the view media read from argument 55004 of event 55006, with 2 passed
	 * as fixInt's default. It always resets the design mode to 0 through changeDesignMode and
	 * always returns true.
	 */
	private boolean handleSetCurrentViewMode(RequestKeys req) {
		WebEvent event = getWebEvent(55006);
		int view = HTTPHelper.fixInt(req, event
				.getArgumentName(55004),
				2);
		RWFrameBean frameBean = (RWFrameBean) getWebComponent();

		// Whether the old view was a visualization view in design mode 0 must be captured before
		// setCurrentViewMedia overwrites the view.
		boolean wasVisualization = isVisualizationViewMode(frameBean
				.getCurrentViewMedia());
		wasVisualization = wasVisualization
				&& frameBean.getDesignMode() == 0;

		// changeDesignMode closes this editor only when an RWBean exists, so this step also closes
		// it when there is none.
		AppComponent editor = (AppComponent) frameBean
		        .getChildByClass(RWGraphDropZonesEditorBean.class);
		if (editor != null) {
			if (editor.isOpen()) {
				editor.setIsOpen(false);
			}
		}

		// lastView is read before the update so the check below can compare the old and new views.
		int lastView = frameBean.getCurrentViewMedia();
		frameBean.setCurrentViewMedia(view);
		changeDesignMode(0, frameBean, lastView);

		// vizMode may need updating for the new design mode
		if (isVisualizationViewMode(view) && wasVisualization) {
			// Reached only when the old and new views are both visualization views and the old
			// design mode was 0. If the RWBean is in a visualization mode and the view actually
			// changed, its visualization view mode is set to 0. For example, switching from media
			// 2 to 8 resets it, while choosing 2 again keeps it.
			RWBean rwBean = frameBean.getRWBean();
			try
			{
				if (Visualization.isObjectInVisualizationMode(rwBean.getVisualizationViewMode())) {
					// only change back to doc mode if the view has changed.
					if (lastView != view) {
						rwBean.setVisualizationViewMode(0);
					}
				}
			}
			catch (WebBeanException e)
			{
				//leave the mode unchanged
				Log.logger.logp(Level.WARNING, CLASS_NAME,
						"handleSetCurrentViewMode", "EXCEPTION",
						"Error reading or setting visualization view mode: " + e.getMessage());
			}
		}
		return true;
	}

	/**
	 * View media 1, 2 and 8 count as visualization views. Any other value, such as 2048 or 4, does
	 * not.
	 */
	private boolean isVisualizationViewMode(int currentViewMedia) {
		return currentViewMedia == 2
				|| currentViewMedia == 1
				|| currentViewMedia == 8;
	}

	/**
	 * handles the transitional args
	 * 
	 * @param event
	 *            The web event
	 * @return false if the value is "false" or "0", true otherwise
	 */
	private boolean getDisplayValue(WebEvent event) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDisplayValue", event);
		}

		// Defaults to true, so a missing or empty argument 55002 turns the setting on. Only the
		// exact strings "false" and "0" turn it off, so "FALSE" or "no" also give true.
		boolean retval = true;
		String propValue = (String) event
				.getArgumentValue(55002);

		if (StringUtils.isNotEmpty(propValue)) {
			if ("false".equals(propValue)) {
				retval = false;
			} else if ("0".equals(propValue)) {
				retval = false;
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDisplayValue",
					String.valueOf(retval));
		}

		return retval;
	}

	/**
	 * open page-by bean
	 */
	private void openGroupBy() {
		// Opens the frame's PageByBean child if one exists; when there is none, nothing happens.
		RWFrameBean frame = (RWFrameBean) getWebComponent();
		PageByBean pageby = (PageByBean) frame
				.getChildByClass(PageByBean.class);
		if (pageby != null) {
			pageby.setIsOpen(true);
		}
	}

	/**
	 * handles the change design mode event
	 * 
	 * @param req
	 *            the http request
	 * 
	 * @return true if the event was handled
	 * @throws WebException
	 *             error while retrieving the report instance
	 */
	protected boolean handleChangeDesignMode(RequestKeys req)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "handleChangeDesignMode", req);
		}

		int mode;


		try {
			RWFrameBean frameBean = (RWFrameBean) getWebComponent();
			WebEvent event = getWebEvent(55001);
			RWBean rwBean = frameBean.getRWBean();
			// The requested mode comes from the argument named by 3017 of event 55001, with the
			// frame's current design mode passed as fixInt's default.
			mode = HTTPHelper.fixInt(req, event
					.getArgumentName(3017),
					frameBean.getDesignMode());
			// Moving to mode 1 while the view media is 2048 first polls a modified instance. Both
			// checked exception types are rethrown as WebException.
			if (mode == 1
					&& frameBean.getCurrentViewMedia() == 2048) {
				try {
					if (rwBean.getRWInstance().isModified()) {
						rwBean.getRWInstance().pollStatus();
					}
				} catch (WebObjectsException e) {
					throw new WebException(e);
				} catch (WebBeanException e) {
					throw new WebException(e);
				}

			}

			// Mode 0 is kept only when the feature rw-enable-edit-in-view-mode is available;
			// otherwise it becomes 1.
			if (mode == 0 && !rwBean.isFeatureAvailable("rw-enable-edit-in-view-mode")) {
				mode = 1;
			}
			// When design mode is unavailable, the IVE feature is available and the request's
			// rwViewMode is not "2048", the frame is converted and mode is forced back to 0,
			// overriding the step above. For example, a request for mode 0 without edit-in-view
			// first becomes 1, then 0 again here.
			if (!rwBean.isFeatureAvailable("documents-design-mode")
					&& rwBean.isFeatureAvailable("rw-ive-mode-available")
					&& !String.valueOf(2048)
							.equals(req.getValue("rwViewMode"))) {
				frameBean.convertIVEToDocument();
				mode = 0;
			}

			// The current view media is passed as lastView because the view itself does not change
			// here.
			changeDesignMode(mode, frameBean, frameBean.getCurrentViewMedia());
			return true;
		} finally {
			// The exit log runs in finally, so it records TRUE even when an exception leaves the
			// method.
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "handleChangeDesignMode",
						Boolean.TRUE);
			}
		}
	}

	/**
	 * Changes design mode and sets default property values
	 * 
	 * @param mode
	 *            the new design mode
	 * @param frameBean
	 *            the frame bean
	 * @param lastView
	 *            the previous view media
	 */
	private void changeDesignMode(int mode, RWFrameBean frameBean, int lastView) {
		// The design mode, selections and viewer scroll are reset even when there is no RWBean.
		// Every later step needs the RWBean to be present.
		frameBean.setDesignMode(mode);
		frameBean.setSelections("");
		frameBean.setViewerScroll("");

		RWBean rwBean = frameBean.getRWBean();
		if (rwBean != null) {
			// The graph drop-zones editor is closed on every design-mode change that has an
			// RWBean.
			AppComponent dropZoneEditor = (AppComponent) frameBean
			        .getChildByClass(RWGraphDropZonesEditorBean.class);
			if(dropZoneEditor != null) {
			        dropZoneEditor.setIsOpen(false);
			}
			// Design mode 0 sets execution mode 1 and, when the auto-add-history-list feature is
			// available, turns on saving to the inbox. Any other mode sets execution mode 2.
			// Partial display is disabled in both cases.
			if (mode == 0) {
				rwBean
						.setExecutionMode(1);
				if (rwBean.isFeatureAvailable("auto-add-history-list") == true) {
					rwBean.setSaveToInbox(true);
				}
			} else {
				rwBean
						.setExecutionMode(2);
			}
			rwBean.disablePartialDisplay();
		}
	}

	/**
	 * handles add or remove dataset event
	 * 
	 * @param req
	 *            the http request
	 * 
	 * @return true if the event was handled
	 * @throws WebException
	 */
	private boolean handlePrepareDataSetViewer(RequestKeys req)
			throws WebException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.entering(CLASS_NAME, "handlePrepareDataSetViewer", req);
		}

		// Opens the frame's object browser tab and marks it changed, but only when it is a
		// FrameElement the frame does not report as open. An already open tab is left as it is.
		// The method always returns true, so processRequest reports events 2048007 and 2048131 as
		// handled.
		RWFrameBean frameBean = (RWFrameBean) getWebComponent();
		RWWorkingSetBrowserTabBean reportViewer = frameBean
				.getRWObjectBrowserBean();
		if (reportViewer != null && (reportViewer instanceof FrameElement)) {
			FrameElement fe = (FrameElement) reportViewer;
			if (!frameBean.isOpen(fe)) {
				reportViewer.setIsOpen(true);
				reportViewer.setChanged(true);
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "handlePrepareDataSetViewer",
					Boolean.TRUE);
		}

		return true;
	} 
	
	private boolean handleAddToHistoryList(RequestKeys req)
			throws WebException {
		RWFrameBean frameBean = (RWFrameBean) getWebComponent();
		// isNeverSaved holds the RWBean's changed state from before the base handling. When it is
		// true, the instance is polled first, and both checked exceptions are rethrown as
		// WebException.
		boolean isNeverSaved = frameBean.getRWBean().hasChanged();

		// if the document has changed, poll its status first
		if (isNeverSaved) {
		try {
			frameBean.getRWBean().getRWInstance().pollStatus();
		} catch (WebObjectsException e) {
			throw new WebException(e);
		} catch (WebBeanException e) {
			throw new WebException(e);
		}
		}
		
		// The base handler does the actual work; the message and flag updates below follow only
		// when it reports success.
		boolean res = super.handleRequest(req);
		// set message here

		if (res) {
			// In view media 2048 the message is descriptor 8197 with "##" replaced by descriptor
			// 15457. In any other view it is descriptor 2875 unchanged.
			boolean isGridAndGraphMode = frameBean.getCurrentViewMedia() == 2048;
			String txtName;

			String addToHLMsg;
			
			if (isGridAndGraphMode) {
				txtName = frameBean
				.getDescriptor(15457);
				addToHLMsg = frameBean
				.getDescriptor(8197);
				addToHLMsg = addToHLMsg.replace("##", txtName);

			} else {
				addToHLMsg = frameBean.getDescriptor(2875);
			}
		
			frameBean
					.setEditorMessage("<P id='message-before-grid' CLASS=\"message-before-grid hl\" ty='hl'>"
							+ addToHLMsg + "</P>");
			
			// Only when the RWBean had no pending change beforehand is setChanged(false, true)
			// called on it and setChanged(true, false) on the frame. A bean that had already
			// changed is left as it was.
			if (!isNeverSaved) {
				frameBean.getRWBean().setChanged(false, true);
				frameBean.setChanged(true, false);
			}
		}
		return res;
	}
	
	/**
	 * handles Set Default Insert Mode Transition event
	 * 
	 * @param rwbean
	 *            the RWFrameBean
	 * @param req
	 *            rw transient event
	 * 
	 */
	private boolean handleSetDefaultInsertMode(RWFrameBean rwbean, WebEvent req)
			throws WebException {
		// The value of argument 55005 is only checked with Integer.parseInt, then stored unchanged
		// under browser setting "dim". A null or non-numeric value such as "abc" or " 2" makes
		// parseInt throw, and this is reported as a WebException.
		String result = (String) req
				.getArgumentValue(55005);

		try {
			Integer.parseInt(result);
		} catch (NumberFormatException ne) {
			throw new WebException(
					"Integer value is required for insert mode value.");
		}
		rwbean.getAppContext().getBrowserSettings().setValue("dim", result);
		return true;
	}

	/**
	 * handles Set Default Delete Mode Transition event
	 * 
	 * @param rwbean
	 *            the RWFrameBean
	 * @param req
	 *            rw transient event
	 * @return true if the event was handled
	 * @throws WebException
	 *             if the value is not an integer
	 */
	private boolean handleSetDefaultDeleteMode(RWFrameBean rwbean, WebEvent req)
			throws WebException {
		// Same check as the insert mode, for argument 55006. A valid value such as "1" is stored
		// as given under browser setting "ddm".
		String result = (String) req
				.getArgumentValue(55006);

		try {
			Integer.parseInt(result);
		} catch (NumberFormatException ne) {
			throw new WebException(
					"Integer value is required for delete mode value.");
		}

		rwbean.getAppContext().getBrowserSettings().setValue("ddm", result);
		return true;
	}

	/**
	 * Returns the Class of the expected RWFrameBean
	 * 
	 * @return Class RWFrameBean
	 */
	public Class getSupportedWebComponentType() {
		// Matches the RWFrameBean casts applied to getWebComponent throughout this handler.
		return RWFrameBean.class;
	}
}
