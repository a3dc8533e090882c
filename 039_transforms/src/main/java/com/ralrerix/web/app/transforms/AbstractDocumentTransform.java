package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebInboxSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.MSTRDocumentException;

/**
 * Base transform for document beans. It renders the error and processing
 * pages of a document bean.
 * 
 */
public abstract class AbstractDocumentTransform extends AbstractWebBeanTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractDocumentTransform";

	private DocumentBean _db;
	private WebInboxSource _inboxSource;
	protected FormalParameter imgError = addFormalParameter (
			"imgError", 1, "jobError.gif",
			"The name of the image used when the bean is in error status.");
	private String _imgError;

	public AbstractDocumentTransform() {
		setAnnotation(imgError, FormalParameterAnnotation.USABLE);
		setAnnotation(debugFlags, FormalParameterAnnotation.USABLE);
		setAnnotation(debugErrorFlags, FormalParameterAnnotation.USABLE);		
		setAnnotation(initialIndent, FormalParameterAnnotation.USABLE);
	}

	// Keeps the bean as a DocumentBean so that we can
	// save on casting.
	@Override
	public void initializeTransform(Transformable bean) {
		super.initializeTransform(bean);
		// The cast requires a DocumentBean; any other bean type fails here with a
		// ClassCastException.
		_db = (DocumentBean) bean;
	}

	/**
	 * This is a callback for initializing URL paths for the images used
	 * in the pages of the beans.
	 */
	@Override
	public void initializeImages() {
		super.initializeImages();
		// The error image path is the Image resources folder followed by the imgError parameter
		// value, for example the folder plus "jobError.gif".
		_imgError = getResourcesFolder("Image") + imgError.getValue();
	}

	//////////////////////////////////////////////////////////////
	// Functions for displaying error situations.
	//////////////////////////////////////////////////////////////

	@Override
	public void transformForRequestNotInited(MarkupOutput output) {
		// A request that was never initialized is rendered the same way as one in error.
		transformForRequestInError(output);
	}
	
	private String generateErrorMessage(WebBeanError be) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"generateErrorMessage",be);
		}
		
		String msg = be.getErrorMessage();
		Throwable cause;
		// The document exception text, when there is any, replaces the bean's own message; an
		// empty result keeps the bean message.
		if ((cause = be.getCause()) != null) {
			String res = getErrorMessageFromMSTRDocumentException(cause,"\n");
			if (StringUtils.isNotEmpty(res)) {
				msg = res.toString();
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"generateErrorMessage",msg);
		}
		
		return msg;
	}

	/**
	 * Given a throwable instance, this method gets the inner most MSTRCheckedException of its
	 * cause chain. If that exception is an MSTRDocumentException, its message is returned.
	 * If there is no messages in this exception, an empty string is returned. If there is no 
	 * MSTRDocumentException available, an empty string is returned.
	 * @param t the throwable to inspect
	 * @param sepBetweenErrorMessages the separator placed between error messages
	 * @return the error message, or an empty string
	 */
	public static String getErrorMessageFromMSTRDocumentException(Throwable t, String sepBetweenErrorMessages) {
		String res = "";
		Throwable myt = t;
		Throwable lastCreatedByFactory = null;
		// Walk the cause chain only while each link is an MSTRCheckedException; the walk stops at
		// the first cause of another type or at null, so lastCreatedByFactory is the innermost
		// MSTRCheckedException reached through an unbroken run of them.
		while (myt != null && myt instanceof MSTRCheckedException) {
			lastCreatedByFactory = myt;
			myt = ((MSTRCheckedException)myt).getCause();
		}
		// A message is produced only when that innermost link is an MSTRDocumentException; a chain
		// that starts with any other type leaves lastCreatedByFactory null and the result empty.
		if (lastCreatedByFactory != null && ((lastCreatedByFactory instanceof MSTRDocumentException) != false)) {
			res = ((MSTRDocumentException)lastCreatedByFactory).getMessage(false,true,sepBetweenErrorMessages);
		}

		return res;
	}
	
	/**
	 * This function generates the error message and displays a button
	 * (usually the retry button) to allow the user to retry the request.
	 */
	@Override
	public void transformForRequestInError(MarkupOutput output) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"transformForRequestInError",new Object[]{output});
		}
		
		int errorCode = 0;
		String errorMessage = null;
		String errorMessage2 = null;
		String errorTitle;
		String extraInfo = null;
		Tag zContent = null;

		// errorCode stays 0 and errorMessage null when the bean has no error info.
		if (_db.getErrorInfo() != null) {
			WebBeanError errorInfo = _db.getErrorInfo();
			if (errorInfo != null) {
				errorCode = errorInfo.getErrorCode();
				errorMessage = generateErrorMessage(errorInfo);
			}
		}
		
		errorTitle = getErrorTitle(errorCode);
		// An expired job shows a descriptor message in place of the bean message and offers
		// re-execution instead of the continue button.
		if (isJobExpired(errorCode)) {
			errorMessage2 = getDescriptor (927);
			errorMessage = null;

			WebEvent eventReexecute = getReexecuteEventFromBean();
			// No button form is built when the bean has no re-execute event; zContent then stays
			// null and displayError gets no content tag.
			if (eventReexecute != null) {
				zContent = getEventManager().generateForm();
				zContent.addChild (HTMLHelper.newInputSubmit (Integer.toString(eventReexecute.getID()), getDescriptor (3758), newNamespaceEncoder()));
				HTMLHelper.generateHiddenInputsForEvent (zContent.getContent(),
						newHiddenInputBuilder(), 0, eventReexecute);

			}
		}
		else {
			// A non-empty message gets a second descriptor line after it; an empty or null one
			// gets only the mapped error text.
			if (errorMessage != null && errorMessage.length() > 0) {
				errorMessage = getErrorMessage (errorCode, errorMessage);
				errorMessage2 = getDescriptor (2555) + " " + getDescriptor (2556);
			} else {
				errorMessage = getErrorMessage (errorCode, errorMessage);
			}
			
			WebEvent continueEvent = getContinueEvent();
			if (continueEvent != null) {
				zContent = getEventManager().generateForm();
				zContent.addChild (HTMLHelper.newInputSubmit (Integer.toString(continueEvent.getID()), getDescriptor (212), newNamespaceEncoder()));
				HTMLHelper.generateHiddenInputsForEvent (zContent.getContent(),
						newHiddenInputBuilder(), 0, continueEvent);
			}
		}
		
		
		HTMLHelper.displayError(output,CLASS_NAME,"transformForRequestInError",null,errorTitle,errorMessage,errorMessage2,extraInfo,zContent);
		
		// The error flags are merged into debugFlags after the error is rendered, so later
		// rendering of this transform sees both sets of bits.
		int ndebugFlags = getIntValue(debugFlags) | getIntValue(debugErrorFlags);
		debugFlags.setValue (ndebugFlags);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"transformForRequestInError");
		}		
	}

	/**
	 *  @deprecated - Use HTMLHelper.displayError()
	 */
	@Deprecated
	public void renderErrorInfo(MarkupOutput output, int errorCode, String errorMessage) {

	}

	/**
	 *  @deprecated - Use HTMLHelper.displayError()
	 */
	@Deprecated
	public void renderErrorButtons(MarkupOutput output, int errorCode, String errorMessage) {
	}

	@Override
	public String getErrorTitle (int errorCode) {
		String descriptor = null;
		if (isJobExpired (errorCode)) {
            descriptor = getDescriptor(2579);
        } else {
            descriptor = getDescriptor(921);
        }
		return  descriptor;
	}

	@Override
	public String getErrorMessage (int errorCode, String errorMessage) {
		
		String errorMsg = "";
		// This default for an empty message is always overwritten by the switch below, since every
		// branch, the default included, assigns errorMsg.
		if (errorMessage == null || errorMessage.length() == 0) {
			errorMsg = getDescriptor(3753);
		}
		// Known error codes map to fixed descriptors and ignore errorMessage; any other code is
		// handed to the base class with the original message.
		switch (errorCode) {
		case -2147469003:
		case -2147468637:
			errorMsg = getDescriptor (904);
			break;
		    
		case -2147468890:
			errorMsg = getDescriptor(280);
			break;
		    
		case -2147468636:
			errorMsg = getDescriptor(279);
			break;
		    
		case -2147468475:
			errorMsg = getDescriptor(281);
			break;

		case -2147205473:
			errorMsg = getDescriptor(2465);
			break;
		
		default:		
			errorMsg = super.getErrorMessage(errorCode, errorMessage);
			break;
		}

		return errorMsg;
	}

	//////////////////////////////////////////////////////////////
	// Functions for displaying a progress message.
	//////////////////////////////////////////////////////////////

	@Override
	public void renderProcessingInfo (MarkupOutput output) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"renderProcessingInfo",output);
		}
		
		renderProcessingInfoTitle (output);
		renderProcessingInfoImage (output);
		renderProcessingInfoDetails (output);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderProcessingInfo");
		}
	}

	/**
	 * Renders the lowest pane of the processing info.
	 * 
	 * @param output
	 *            Stream of output where contents are written.
	 */
	protected void renderProcessingInfoDetails(MarkupOutput output) {
		// Rendering document name.
		String label = getDescriptor(228);
		String value = "";
		if (checkProcessingInfoFlag(1) == true) {
			try {
				value = HTMLHelper.encode(_db.getDisplayName());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"renderProcessingInfoDetails","Error obtaining document name: " + e.getMessage());
			}
			renderProcessingInfoData(output, label, value);
		}

		// Rendering document status.
		if (checkProcessingInfoFlag(4) == true) {
			label = getDescriptor(91);
			value = "";
			try {
				if (_db.getDocumentInstance() != null) {
					value = getDocumentStatus(_db.getDocumentInstance().getStatus());
				}
			} catch (WebObjectsException we) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"renderProcessingInfoDetails","Error obtaining document status: " + we.getMessage());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"renderProcessingInfoDetails","Error obtaining document status: " + e.getMessage());
			}
			renderProcessingInfoData(output, label, value);
		}

		// Rendering document description.
		if (checkProcessingInfoFlag(2) == true) {
			label = getDescriptor(654);
			value = "";
			try {
				if (_db.getObjectInfo() != null) {
					// The description is written without HTML encoding only when the default
					// preference allows HTML in object descriptions; otherwise it is encoded.
					if (HTMLHelper.isDefaultPreferenceValue(
							"allowHTMLOnObjectDesc",
							"1"))
						value = _db.getObjectInfo().getDescription();
					else
						value = HTMLHelper.encode(_db.getObjectInfo().getDescription());
				}
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"renderProcessingInfoDetails","Error obtaining document description: " + e.getMessage());
			}
			renderProcessingInfoData(output, label, value);
		}
	}

	/**
	 * Returns the text string that represents the status of the document.
	 * 
	 * @param status
	 *            The document status. This integer value comes from
	 *            DocumentInstance.getStatus().
	 * @return Returns the document status as a string.
	 */
	public String getDocumentStatus(int status) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getDocumentStatus",String.valueOf(status));
		}
		
		String value = null;
		switch (status) {
		case 1:
			value = getDescriptor(3812);
			break;

		case 2:
			value = getDescriptor(233);
			break;

		case 4:
			value = getDescriptor(95);
			break;

		case 5:
			value = getDescriptor(3681);
			break;
			
		case 6:
			value = getDescriptor(3682);
			break;

		case 7:
			value = getDescriptor(201);
			break;

		case 8:
			value = getDescriptor(93);
			break;
			
		case 9:
			value = getDescriptor(202);
			break;

		case 10:
			value = getDescriptor(203);
			break;

		case 13:
			value = getDescriptor(204);
			break;

		case 14:
			value = getDescriptor(205);
			break;

		case 15:
			value = getDescriptor(206);
			break;

		// Status 16 text depends on the document's object subtype; if the subtype cannot be read,
		// the same descriptor as status 4 is used.
		case 16:
			// The text depends on the object subtype of the document.
			try {
                if (_db.getObjectInfo().getSubType() == 14081) {
                    value = getDescriptor(2904);
                } else {
                    value = getDescriptor(3754);
                }
            } catch (WebBeanException e) {
                value = getDescriptor(95);
            }
			break;

		case 17:
			value = getDescriptor(208);
			break;

		// Statuses not listed here, such as 3, 11 and 12, fall back to a generic descriptor.
		default:
			value = getDescriptor(989);
			break;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getDocumentStatus",value);
		}
		
		return value;
	}

	@Override
	public void renderProcessingButtons (MarkupOutput output) {
		// Buttons are written into a span with the buttonbar class in the order refresh, history
		// list, cancel.
		renderProcessingInfoSubtitle(output);
		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("buttonbar");
		MarkupOutput container = span.getContent();
		renderRefreshButton(container);
		renderHistoryListButton(container);
		renderCancelButton (container);
		span.render(output);

		// Only the exit is logged here; there is no matching entering call.
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"renderProcessingButtons");
		}
	}
	
	/*
	 * Renders the history list button when its flag is set and a history list event is available.
	 */
	protected void renderHistoryListButton(MarkupOutput output) {
		if (checkProcessingButtonsFlag (4)) {
			WebEvent eventHistoryList = getHistoryListEvent();
			if (eventHistoryList != null) {
				String value = getDescriptor(508);
				// Event 32002 is the add-to-history-list event from getHistoryListEvent, which
				// gets its own label.
				if (eventHistoryList.getID() == 32002) {
					value = getDescriptor(25);
				}
                
                renderProcessingButton(output,eventHistoryList,value,"waitLink");
			}
		}
	}
	
	protected WebEvent getHistoryListEvent() {
		WebEvent eventHistoryList = null;
		// Adding to the history list takes precedence; the event carries the bean's message ID so
		// the target message is known.
		if (_db.isFeatureAvailable("add-to-history-list")) {
			eventHistoryList = _bean.getWebEvent(32002);
			try {
				eventHistoryList.setArgumentValue(32202, _db.getMessageID());
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"getHistoryListEvent","Error getting message ID: " + e.getMessage());
			}
		}
		
		// The second event is offered only if the first was not, and only when the message is
		// already saved in the inbox.
		if (eventHistoryList == null && _bean.isFeatureAvailable("history-list")) {
			WebInboxSource inboxSource = getInboxSource();
			try {
				if (inboxSource != null && inboxSource.isSavedInInbox(_db.getMessageID())) {
					eventHistoryList = _db.getWebEvent(3018);
				}
			} catch (WebObjectsException e) {
				// Both failures are logged and leave the event null, so no history list button is
				// rendered.
				Log.logger.logp(Level.WARNING,CLASS_NAME,"getHistoryListEvent","Could not retrieved status of message in Inbox.");
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME,"getHistoryListEvent","Could not retrieved report message ID.");
			}
		}
		return eventHistoryList;
	}

	@Override
	protected WebEvent getCancelEvent() {
		return _db.getWebEvent(32003);
	}

	@Override
	protected WebEvent getRefreshEvent() {
		return _db.getWebEvent(5005);
	}

	

	/**
	 * Returns the webBean cast so that we are able to execute functions that are
	 * available only to the specific webBean type.  Use this function when you
	 * need to access functions that are not available within  a Transformable
	 * class.
	 */
    protected DocumentBean getDocumentBean() {
    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getDocumentBean");
		}

    	if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getDocumentBean",_db);
		}

    	return _db;
    }

    protected WebInboxSource getInboxSource () {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME,"getInboxSource");
		}

    	// The inbox source is fetched once from the session factory and cached for the life of
    	// this transform.
    	if (_inboxSource == null) {
			_inboxSource = _db.getSessionInfo().getFactory().getInboxSource();
		}
    	
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME,"getInboxSource",_inboxSource);
		}
    	
    	return _inboxSource;
    }

	@Override
	public void setWebReexecuteEventArguments (WebEvent reexecuteEvent) throws WebBeanException {
		// The re-execute event is given the document's object ID so the same document is run
		// again.
		reexecuteEvent.setArgumentValue(1001, _db.getObjectID());
	}

	@Override
	public WebEvent getWebReexecuteEvent() {
		return _db.getWebEvent(32001);
	}

	@Override
	public String getJobExpiredMessage() {
		return getDescriptor(3982);
	}

	protected WebEvent getContinueEvent () {
	    return _db.getWebEvent (3026);
	}

	// This function gets called from the base class when each image is needed.
	
	// The error image is rendered at a fixed size; other images are left to the base class.
	
	@Override
	public void renderImage(MarkupOutput output, String imageFilePath) {

		// The comparison ignores case and uses the full path built in initializeImages, so the
		// fixed 55 by 65 size applies only to the error image path exactly.
		if (imageFilePath.equalsIgnoreCase(_imgError)) {
			ImageTag zImg = getTagsFactory().newImageTag();
			zImg.setSrc(imageFilePath);
			zImg.setWidth("55");
			zImg.setHeight("65");
			zImg.render(output);
		} else {
			super.renderImage(output,imageFilePath);
		}
	}

	@Override
	public Class getSupportedBeanType() {
	    return DocumentBean.class;
	}

	@Override
	public boolean canTransform(Transformable bean) {
	    boolean ok = super.canTransform(bean);
	    if (ok == false) {
	        return false;
	    }
	    
	    DocumentBean db = (DocumentBean)bean;
	    // Beans whose XML status is 6 are refused even when the base class accepts them.
	    ok = db.getXMLStatus() != 6;
	    
	    return ok;
	}
	     
	@Override
    public String getReexecuteButtonDescription() {
		return getDescriptor(3758);
	}

	
}
