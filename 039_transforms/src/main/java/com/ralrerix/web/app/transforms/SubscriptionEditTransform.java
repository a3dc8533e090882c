/*
 * Drives the markup for editing an email subscription held by a SubscriptionBean.
 * initializeTransform must run first. It stores the bean, reads the grid-graph parameter, asks the
 * subscriptions source whether the user may subscribe, and decides from the view mode and content
 * type whether scheduling is allowed. renderShell and renderSchedulePane check those two flags.
 * They either emit an error block or build a lazily created widget, fill it from the subscription
 * content, triggers and feature switches, and append its markup. Cached event getters, queries for
 * subject, formats and object names, and edit-mode bit tests feed the rest of the form, and a
 * recipient context is handed to the widget under the key remove.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ContactsBrowserBean;
import com.ralrerix.web.app.beans.SubscriptionContactsBrowserBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscription;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionContentDocument;
import com.ralrerix.web.objects.WebSubscriptionContentFormat;
import com.ralrerix.web.objects.WebSubscriptionContentReport;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeEmailProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionHelper;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;

@SuppressWarnings({"rawtypes", "squid:S3457", "squid:S109"})
public class SubscriptionEditTransform extends AbstractSubscriptionEditTransform {
	// Used as the source class in every log call and every displayError call here.
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionEditTransform";
	// Set by initializeTransform. Most methods dereference it without a null check, so they assume
	// initialization has run. Only the event getters, getPromptsBean and getSubscriptionContent
	// tolerate null.
	protected SubscriptionBean _subscriptionBean;
	// Created on first use by getSubscriptionWidget and reused afterwards. It stays null while the
	// bean context is not an AppContext.
	private SubscriptionWidget _widget;
	// Each event field is filled by its getter on first call, by looking up a numeric event ID on
	// the bean, and then returned from cache.
	protected WebEvent _addEvent;
	protected WebEvent _updatePropertiesEvent;
	protected WebEvent _personalizationLinkEvent;
	protected WebEvent _cancelEvent; 
	private WebEvent _addressEvent;
	protected WebEvent _returnEvent;
	
	// Only initializeTransform sets this to true. It gates renderSchedulePane and
	// shouldRenderOkButton.
	protected boolean _allowSubscription = false;
	// Defaults to true, so a failed permission lookup still lets renderShell draw the shell.
	protected boolean _isUserAllowedToSubscribe = true;

	/* 
	 * Parameter to enable subscribing graphs as grid-graphs.
	 */
	public FormalParameter subscribeGraphAsGridGraph = addFormalParameter(
			FP_SUBSCRIBE_GRAPH_AS_GRIDGRAPH, 1, "0",
			"Indicates if graphs are to be subscribed as grid-graph.");
	/*
	 * Value of the subscribeGraphAsGridGraph formal parameter.
	 */
	protected String _subscribeGraphAsGridGraph;
	// Cached by getRemoveRecipientEvent, in the same way as the other event fields.
	private WebEvent _removeRecipientEvent;

	public static final String FP_SUBSCRIBE_GRAPH_AS_GRIDGRAPH = "subscribeGraphAsGridGraph";

	public SubscriptionEditTransform() {
		super();
		// Marks the grid-graph parameter as usable, so it can be set from outside the transform.
		setAnnotation(subscribeGraphAsGridGraph,
				FormalParameterAnnotation.USABLE);
	}

	public void initializeTransform(Transformable transformable) {
		String METHOD_NAME = "initializeTransform";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, transformable);
		}

		// The superclass initialization runs before the bean is cast and before any parameter
		// value is read here.
		super.initializeTransform((Transformable) transformable);
		_subscriptionBean = (SubscriptionBean) transformable; 

		// Only the string value is cached here; getViewMode reads the parameter itself rather than
		// this field.
		_subscribeGraphAsGridGraph = (String) subscribeGraphAsGridGraph
				.getValue();
		String objectId = null;
		int objectType = 0;
		WebObjectInfo targetObject = null;

		WebSubscriptionContent subscriptionContent = getSubscriptionContent();

		WebSubscriptionsSource source = _subscriptionBean.getSessionInfo()
				.getFactory().getSubscriptionsSource();

		// With no content, objectType stays 0. The target lookup is then skipped, and the
		// permission check receives a null ID and type 0.
		if (subscriptionContent != null)
			objectType = subscriptionContent.getContentType();
		// The target is read only for content types 3 and 14081, and its ID is kept only when the
		// target type is 3 or 55. For example, content type 14081 with a target of type 55 passes
		// that target's ID. Any lookup exception is swallowed and leaves objectId null.
		if ((objectType == 3) || (objectType == 14081)) {
			try {
				targetObject = _subscriptionBean.getSubscription().getContent()
						.getTarget();
				if (targetObject != null) {
					int subType = targetObject.getType();
					if ((subType == 3) || (subType == 55)) {
						objectId = targetObject.getID();
					}
				}
			} catch (WebBeanException e) {
			} catch (WebObjectsException e) {
			}
		}

		// The check uses the session user's ID and project ID. If it throws,
		// _isUserAllowedToSubscribe keeps its prior value, which is true on first use.
		try {
			_isUserAllowedToSubscribe = source.isUserAllowedToSubscribe(
					objectId,
					objectType,
					_subscriptionBean.getSessionInfo().getFactory()
							.getIServerSession().getUserInfo().getID(),
					_subscriptionBean.getSessionInfo().getFactory()
							.getIServerSession().getProjectID());
		} catch (WebObjectsException e) {
		} catch (IllegalArgumentException e) {
		}

		// Scheduling is allowed for view mode 4 with the rw feature on, for view mode 3 with the
		// html feature on, or for any content of type 3 regardless of features. getViewMode can
		// run twice here, and it throws MSTRUncheckedException for unknown content types, which
		// escapes this method.
		if (((getViewMode() == 4) && (_subscriptionBean
				.isFeatureAvailable("rw-document-scheduled-email")))
				|| ((getViewMode() == 3) && (_subscriptionBean
						.isFeatureAvailable("html-document-scheduled-email")))
				|| ((subscriptionContent != null)
						&& (subscriptionContent.getContentType() == 3))) {
			_allowSubscription = true;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	public void transformForRequestInError(MarkupOutput output) {
		String METHOD_NAME = "transformForRequestInError";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, output);
		}

		// With no error info the code stays 0, and isJobExpired alone decides which section is
		// drawn.
		int errorCode = 0;
		WebBeanError error = getSubscriptionBean().getErrorInfo();
		if (error != null)
			errorCode = error.getErrorCode();
		if (isJobExpired(errorCode))
			renderJobExpiredSection(output);
		else {
			displayError(output, CLASS_NAME, METHOD_NAME, null,
					getDescriptor(2828), getDescriptor(456), true);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	// Builds an error block for an expired job. When the root bean offers the matching event, the
	// block also carries a form that resubmits that event.
	@SuppressWarnings("boxing")
	public void renderJobExpiredSection(MarkupOutput output) {
		String METHOD_NAME = "renderJobExpiredSection";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { output });
		}

		String errorTitle = getDescriptor(2579);
		String errorDescription = getDescriptor(3980);
		Tag errorText = null;

		// The event is taken from the root bean, not the subscription bean. If it is absent,
		// errorText stays null and the block has no form.
		WebEvent createDatasourceEvent = getSubscriptionBean().getRoot()
				.getWebEvent(3032);
		if (createDatasourceEvent != null) {
			// The target's object ID and type become event arguments. If the bean fails, only a
			// warning is logged and the form is still built with whatever arguments were set.
			try {
				createDatasourceEvent.setArgumentValue(3001,
						getSubscriptionBean().getTarget().getObjectID());
				createDatasourceEvent.setArgumentValue(3007, String
						.valueOf(getSubscriptionBean().getTarget()
								.getObjectType()));
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING,CLASS_NAME , METHOD_NAME, "Unable to get target object information from the subscription bean: " + e.getMessage());
			}

			// The submit button is named by the event's ID, and hidden inputs carry the event's
			// arguments, so submitting the form raises that event.
			errorText = getEventManager().generateForm();

			Tag hiddenInputs = HTMLHelper.newInputSubmit(
					String.valueOf(createDatasourceEvent.getID()),
					getDescriptor(3981), newNamespaceEncoder());

			errorText.addChild(hiddenInputs);

			HTMLHelper.generateHiddenInputsForEvent(errorText.getContent(),
					newHiddenInputBuilder(), indent, createDatasourceEvent);
		}

		// The method name passed here is the caller's, since this section is rendered on the
		// request-in-error path.
		HTMLHelper.displayError(output, CLASS_NAME, "transformForRequestInError", null,
				errorTitle, "", errorDescription, "", errorText);

		// ORs the error debug bits into the current debug flags, so existing flags are kept.
		debugFlags.setValue(getIntValue(debugFlags)
				| getIntValue(debugErrorFlags));

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	// Relies on the permission flag computed in initializeTransform; when denied, only an error
	// block is written.
	public void renderShell(MarkupOutput output) {
		if (_isUserAllowedToSubscribe) {
			super.renderShell(output);
		} else
			displayError(output, CLASS_NAME, "renderShell", null,
					getDescriptor(1690), getDescriptor(9181), true);
	}

	public void renderSchedulePane(MarkupOutput output) {
		if (!_allowSubscription) {
			// The title joins two descriptors with a period between them.
			String title = new StringBuilder().append(getDescriptor(2828))
					.append('.').append(getDescriptor(2913)).toString();
			displayError(output, CLASS_NAME, "renderSchedulePane", null, title,
					getDescriptor(456), true);
			return;
		}
		// initWidget must run before the delivery-specific setup. The Save As marker is written
		// after the widget markup. Any WebBeanException, including wrapped WebObjectsException
		// from initWidget, replaces the widget with a generic error block.
		try {
			WebEvent flagEvent = getAddEvent();
			DefaultSubscriptionWidget widget = getWidget();
			initWidget(widget, flagEvent);

			setupDeliverySpecificWidgetProperties(widget, flagEvent);

			output.append(widget.renderElement());

			updateSubscriptionFromSaveAs(output);
		} catch (WebBeanException webbeanexception) {
			displayError(output, CLASS_NAME, "renderSchedulePane", null,
					getDescriptor(2828), getDescriptor(456), true);
		}
	}

	// A package-level hook returning the same cached widget as getSubscriptionWidget.
	DefaultSubscriptionWidget getWidget() {
		return getSubscriptionWidget();
	}

	void updateSubscriptionFromSaveAs(MarkupOutput markupoutput) {
		// Adds a hidden subscribeFromSaveAs=1 field only when the subscription came from Save As;
		// otherwise nothing is written.
		if (isSubscriptionFromSaveAs()) {
			Tag fromSaveAsFlag = HTMLHelper.newInputHidden(
					"subscribeFromSaveAs", "1", newNamespaceEncoder());
			fromSaveAsFlag.render(markupoutput);
		}
	}

	void setupDeliverySpecificWidgetProperties(
			DefaultSubscriptionWidget widget, WebEvent flagEvent)
			throws WebBeanException {
		// Only SubscriptionWidget instances get trigger and send-now settings; other widget types
		// pass through unchanged.
		if (widget instanceof SubscriptionWidget)
			setupSubscriptionWidgetProperties((SubscriptionWidget) widget,
					flagEvent);
	}

	void setupSubscriptionWidgetProperties(SubscriptionWidget widget,
			WebEvent subscriptionFlagEvent) throws WebBeanException {
		// Send now is false when the bean has no subscription.
		boolean sendNow = (_subscriptionBean.getSubscription() != null)
				&& (_subscriptionBean.getSubscription().isSendNowSet());
		// getTriggerId yields null if reading the trigger fails in any way.
		widget.setTriggerId(getTriggerId());
		widget.setTriggers(_subscriptionBean.getAvailableTriggers());
		widget.setIsNonSchedulable(_subscriptionBean.isTriggerNonSchedulable());
		setSendNowProperty(widget);
		widget.setSendNow(sendNow);
		setImmediateDeliveryProperty(widget);
		setSendPreviewNow(widget);
	}

	// Feature availability is keyed by getSendNowFeatureId, so the key can be changed by
	// overriding that method.
	@Deprecated
	void setSendNowProperty(SubscriptionWidget widget) {
		widget.setIsSendNowAvailable(_subscriptionBean
				.isFeatureAvailable(getSendNowFeatureId()));
	}

	void setImmediateDeliveryProperty(SubscriptionWidget widget) {
		widget.setUseImmediateDelivery(_subscriptionBean
				.isFeatureAvailable("use-immediate-delivery"));
	}

	void setSendPreviewNow(SubscriptionWidget widget) {
		widget.setUseSendPreviewNow(_subscriptionBean
				.isFeatureAvailable("use-send-preview-now"));
	}

	String getSendNowFeatureId() {
		return "send-now";
	}

	// Sets the bean, menu manager, context map and object view type. The expand properties are set
	// only when a flag event is given, so a null event leaves them at their defaults.
	protected void initWidget(DefaultSubscriptionWidget widget,
			WebEvent subscriptionFlagEvent) throws WebBeanException {
		try {
			widget.setWebComponent(_subscriptionBean);
			widget.setIsCustomMessageAvailable(isCustomMessageAvailable());
			widget.setContextMenuManager(getContextMenuManager());
			widget.setTransformContextMap(getTransformContextMap());
			widget.setSubscriptionObjectViewType(getObjectViewType());

			if (subscriptionFlagEvent != null) {
				setExpandPageByProperties(widget, subscriptionFlagEvent);
				setExpandLayoutProperties(widget, subscriptionFlagEvent);
			}
			widget.setContactsBrowserbean(getContactsBrowserBean());
		} catch (WebObjectsException e) {
			throw new WebBeanException(e); // to propagate to renderSchedulePane
		}
	}

	// Builds a new map on every call. RecipientContext is an inner class, so each instance is
	// bound to this transform.
	private Map getTransformContextMap() {
		Map map = new HashMap();

		map.put("remove", new RecipientContext());

		return map;
	}

	// Finds the contacts browser as a sibling bean: a child of the subscription bean's parent,
	// matched by class.
	private ContactsBrowserBean getContactsBrowserBean() {
		return (ContactsBrowserBean) this._subscriptionBean.getParent()
				.getChildByClass(SubscriptionContactsBrowserBean.class);
	}

	protected void setExpandPageByProperties(DefaultSubscriptionWidget widget,
			WebEvent subscriptionFlagEvent) {
		String METHOD_NAME = "setExpandPageByProperties";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[] { widget,
					subscriptionFlagEvent });
		}
		// formatMode stays 1 when there is no content. If hasPageBy throws, the warning is logged
		// and the flag stays false.
		WebSubscriptionContent subscriptionContent = getSubscriptionContent();
		boolean hasPageBy = false;
		int formatMode = 1;
		if (subscriptionContent != null) {
			formatMode = subscriptionContent.getFormatMode();
			try {
				hasPageBy = subscriptionContent.hasPageBy();
				if (!hasPageBy) {
					if (subscriptionContent.getContentType() == 14081) {
						// multi-layout documents also offer the expand option
						hasPageBy = ((WebSubscriptionContentDocument) subscriptionContent)
								.isMultiLayout(); 
					}
				}
			} catch (WebObjectsException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Error while determining if content has page by: ",e);
			}
		}

		// The widget is left untouched when there is no page-by. The helper results are inverted
		// into 0 or 1: a mode for which isExpandPageByEnabled is true sets expand page-by to 0,
		// otherwise 1.
		if (hasPageBy) {
			widget.setIsExpandPageByAvailable(hasPageBy);
			widget.setExpandPageBy(WebSubscriptionHelper
					.isExpandPageByEnabled(formatMode) ? 0 : 1);
			widget.setExpandUseSeparateSheets(WebSubscriptionHelper
					.isExpandUseSeparateSheetsEnabled(formatMode) ? 0 : 1);

			try {
				// The default format mode holds only when formatMode is 1 and the subscription is
				// not new. A bean error keeps the widget's existing value.
				widget.setIsDefaultFormatMode((formatMode == 1)
						&& (!getSubscriptionBean().getSubscription().isNew()));
			} catch (WebBeanException pBEx) {
				// The properties already have default values - don't do
				// anything.
			}
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@SuppressWarnings("boxing")
	protected void setExpandLayoutProperties(DefaultSubscriptionWidget widget,
			WebEvent subscriptionFlagEvent) {
		WebSubscriptionContent subscriptionContent = null;
		boolean multiLayout = false;
		int formatMode = 1;
		try {
			subscriptionContent = getSubscriptionContent();
			// Only content of type 14081 is read. For other types, multiLayout stays false and
			// nothing on the widget changes.
			if ((subscriptionContent != null)
					&& (subscriptionContent.getContentType() == 14081)) {
				formatMode = subscriptionContent.getFormatMode();
				multiLayout = ((WebSubscriptionContentDocument) subscriptionContent)
						.isMultiLayout();
			}
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "setExpandLayoutProperties" ,"Error while setting the layout properties" + e.getMessage());
		}

		if (multiLayout) {
			widget.setIsExpandLayoutsAvailable(multiLayout);
			// Layout expansion is on only for format modes 3 and 5. For example, mode 5 gives true
			// and mode 4 gives false.
			widget.setExpandLayouts((formatMode == 3)
					|| (formatMode == 5));

			try {
				widget.setIsDefaultFormatMode((formatMode == 1)
						&& (!getSubscriptionBean().getSubscription().isNew()));
			} catch (WebBeanException pBEx) {
				// Properties already have default values - don't do anything.
			}
		}
	}

	// Creates the email widget once and hands it the AppContext. Any other bean context leaves the
	// result null on every call.
	public SubscriptionWidget getSubscriptionWidget() {
		if (_widget == null) {
			BeanContext beanContext = _subscriptionBean.getBeanContext();

			if ((beanContext != null) && (beanContext instanceof AppContext)) {
				_widget = new EmailSubscriptionWidgetImpl();
				_widget.setAppContext((AppContext) beanContext);
			}
		}
		return _widget;
	}

	// Maps content to a view mode, with 0 when content is missing. Type 3 with target subtype 775
	// gives 6. Otherwise a report view mode of 2 gives 2 if the grid-graph parameter is "1", else
	// 1. A report view mode of 3 gives 2, and any other gives 0.
	public int getViewMode() {
		String METHOD_NAME = "getViewMode";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		int viewMode = 0;

		WebSubscriptionContent content = getSubscriptionContent();

		if (content != null)
			switch (content.getContentType()) {
			// Type 3 content is cast to report content. A target lookup failure is logged and
			// leaves viewMode at 0.
			case 3:
				try {
					if (((WebSubscriptionContentReport) content).getTarget()
							.getSubType() == 775) {
						viewMode = 6;
					} else {
						WebSubscriptionContentReport contentReport = (WebSubscriptionContentReport) content;

						if (contentReport.getViewMode() == 2)
							viewMode = "1".equals(subscribeGraphAsGridGraph
									.getValue()) ? 2 : 1;
						else if (contentReport.getViewMode() == 3)
							viewMode = 2;
					}
				} catch (WebObjectsException objectsEx) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve target to determine report subtype", objectsEx);
				}
				break;
			case 55:
			case 14081:
				try {
					// Types 55 and 14081 are cast to document content. A target of subtype 14081
					// gives 4, any other subtype gives 3, and a lookup failure also falls back to
					// 3.
					viewMode = ((WebSubscriptionContentDocument) content)
							.getTarget()
							.getSubType() == 14081 ? 4
							: 3;
				} catch (WebObjectsException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve target to determine document subtype", e);
					viewMode = 3;
				}
				break;
			default:
				// Any other content type fails fast with an unchecked exception, which propagates
				// to callers such as initializeTransform.
				throw new MSTRUncheckedException(
						"Unknown content type: " + content.getContentType());
			}
		else {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve Schedule content (it was null).");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(viewMode));
		}

		return viewMode;
	}

	// The broad catch covers a missing subscription or trigger as well as bean errors, and returns
	// null with a warning.
	String getTriggerId() {
		String returnValue;
		try {
			returnValue = _subscriptionBean.getSubscription().getTrigger()
					.getID();
		} catch (Exception e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTriggerId" ,"Could not read trigger info.", e);
			returnValue = null;
		}
		return returnValue;
	}

	// Only delivery mode 1 is cast to email properties. A null or empty subject falls back to
	// getObjectName, which itself may be null or empty.
	String getSubject() {
		String returnValue = null;
		WebSubscriptionDeliveryModeProperties delivery = getDeliveryModeProperties();
		if ((delivery != null)
				&& (delivery.getMode() == 1)) {
			WebSubscriptionDeliveryModeEmailProperties emailProps = ((WebSubscriptionDeliveryModeEmailProperties) delivery);
			returnValue = emailProps.getEmailSubject();
		}
		if ((returnValue == null) || (returnValue.length() == 0))
			returnValue = getObjectName();
		return returnValue;
	}

	// Uses the same mode-1 check and the same object-name fallback as getSubject, but for the zip
	// file name.
	String getCompressedFileName() {
		String returnValue = null;
		WebSubscriptionDeliveryModeProperties delivery = getDeliveryModeProperties();
		if ((delivery != null)
				&& (delivery.getMode() == 1)) {
			returnValue = ((WebSubscriptionDeliveryModeEmailProperties) delivery)
					.getZipFileName();
		}

		if ((returnValue == null) || (returnValue.length() == 0))
			returnValue = getObjectName();
		return returnValue;
	}

	// Content of type 3 is looked up as object type 3; anything else, including missing content,
	// is looked up as type 55. A checked failure returns an empty string, and a missing object
	// returns null.
	String getObjectName() {
		String returnValue = null;

		try {
			String contentId = "";
			int contentType = 0;
			WebSubscriptionContent content = getSubscriptionContent();

			if (content != null) {
				contentId = content.getID();
				contentType = content.getContentType();
			}
			WebObjectInfo objectInfo;
			WebObjectSource objectSource = _subscriptionBean.getSessionInfo()
					.getFactory().getObjectSource();

			if (contentType == 3)
				objectInfo = objectSource.getObject(contentId, 3, true);
			else
				objectInfo = objectSource.getObject(contentId, 55, true);

			if (objectInfo != null)
				returnValue = objectInfo.getName();
		} catch (MSTRCheckedException e) {
			returnValue = "";
		}
		return returnValue;
	}

	// Returns an empty string when there is no subscription or the bean throws. The value is
	// logged at FINE on exit.
	String getCustomMessage() {
		String returnValue = null;
		try {
			if (_subscriptionBean.getSubscription() != null)
				returnValue = _subscriptionBean.getSubscription()
						.getCustomMessage();
			else
				returnValue = "";
		} catch (WebBeanException pBEx) {
			returnValue = "";
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getCustomMessage", returnValue);

		return returnValue;
	}

	// The flag comes from the subscriptions source, not the bean, and is false when the source is
	// null.
	boolean isCustomMessageAvailable() {
		String METHOD_NAME = "isCustomMessageAvailable";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		boolean featureAvailable = false;

		WebSubscriptionsSource source = _subscriptionBean.getSessionInfo()
				.getFactory().getSubscriptionsSource();

		if (source != null) {
			featureAvailable = source
					.isFeatureAvailable("subscription-cust-msg");
		}

		return featureAvailable;
	}

	// Returns null when content is missing. Checked exceptions are swallowed without a log, while
	// runtime exceptions are logged as warnings.
	SimpleList getAvailableFormats() {
		String METHOD_NAME = "getAvailableFormats";
		SimpleList returnValue = null;
		try {
			WebSubscriptionContent content = getSubscriptionContent();
			if (content != null)
				returnValue = content.getAvailableFormats();
		} catch (MSTRCheckedException e) {
		} catch (RuntimeException re) {	
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve Schedule content.", re);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, returnValue);
		return returnValue;
	}

	// Defaults to false when content is missing or reading it throws a runtime exception.
	boolean getCompressed() {
		String METHOD_NAME = "getCompressed";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		boolean compressed = false;

		try {
			WebSubscriptionContent content = getSubscriptionContent();

			if (content != null)
				compressed = content.isFormatCompressed();
		} catch (RuntimeException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve Schedule content.", e);
		}

		return compressed;
	}

	// Returns null when there is no content or reading fails. Runtime failures are logged as
	// warnings.
	public WebSubscriptionContentFormat getCurrentFormat() {
		String METHOD_NAME = "getCurrentFormat";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME);
		}

		WebSubscriptionContentFormat returnedFormat = null;
		try {
			WebSubscriptionContent content = getSubscriptionContent();
			if (content != null)
				returnedFormat = content.getFormat();
		} catch (RuntimeException re) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve Schedule content.", re);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, returnedFormat);

		return returnedFormat;
	}

	// Defaults to 3 when there is no content, so callers see it as type 3 content.
	int getSubscriptionObjectType() {
		String METHOD_NAME = "getSubscriptionObjectType";
		int type = 3;
		try {
			WebSubscriptionContent content = getSubscriptionContent();
			if (content != null)
				type = content.getContentType();
		} catch (RuntimeException re) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,"Could not retrieve Schedule content.", re);
		}
		return type;
	}

	public String getDescription() {
		return "This presents a form to create or edit a Narrowcast Email Subscription.";
	}

	// While the bean is null, this returns null and the lookup is retried on the next call.
	public WebEvent getAddEvent() {
		if ((_addEvent == null) && (_subscriptionBean != null))
			_addEvent = _subscriptionBean.getWebEvent(256001);
		return _addEvent;
	}

	// Adds the remove-recipient event to the form's event list. The value added is null if the
	// bean was never set.
	void addTypeSpecificEventsForForm(ArrayList v) {
		v.add(getRemoveRecipientEvent());
	}

	WebEvent getRemoveRecipientEvent() {
		if ((_removeRecipientEvent == null) && (_subscriptionBean != null))
			_removeRecipientEvent = _subscriptionBean.getWebEvent(256015);
		return _removeRecipientEvent;
	}

	protected WebEvent getUpdatePropertiesEvent() {
		if ((_updatePropertiesEvent == null) && (_subscriptionBean != null))
			_updatePropertiesEvent = _subscriptionBean.getWebEvent(256003);
		return _updatePropertiesEvent;
	}

	protected WebEvent getPersonalizationLinkEvent() {
		if ((_personalizationLinkEvent == null) && (_subscriptionBean != null))
			_personalizationLinkEvent = _subscriptionBean.getWebEvent(256014);
		return _personalizationLinkEvent;
	}

	public WebEvent getAddressEvent() {
		if ((_addressEvent == null) && (_subscriptionBean != null))
			_addressEvent = _subscriptionBean.getWebEvent(3038);
		return _addressEvent;
	}

	public WebEvent getCancelEvent() {
		if ((_cancelEvent == null) && (_subscriptionBean != null))
			_cancelEvent = _subscriptionBean.getWebEvent(256004);
		return _cancelEvent;
	} 

	public WebEvent getReturnEvent() {
		if ((_returnEvent == null) && (_subscriptionBean != null))
			_returnEvent = _subscriptionBean.getWebEvent(3107);
		return _returnEvent;
	}

	public PromptsBean getPromptsBean() {
		PromptsBean returnValue = null;
		if (_subscriptionBean != null)
			returnValue = _subscriptionBean.getPromptsBean();
		return returnValue;
	}

	public boolean supports(Class bean) {
		String METHOD_NAME = "supports";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, METHOD_NAME, bean);
		}

		boolean returnValue = false;

		if (SubscriptionBean.class.isAssignableFrom(bean)) {
			returnValue = true;
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(returnValue));

		return returnValue;
	}

	public Class getSupportedBeanType() {
		return SubscriptionBean.class;
	}

	// Returns null when the bean or its subscription is missing, or when the bean throws.
	private WebSubscriptionDeliveryModeProperties getDeliveryModeProperties() {
		WebSubscriptionDeliveryModeProperties props = null;

		if (getSubscriptionBean() != null) {
			try {
				if (getSubscriptionBean().getSubscription() != null)
					props = getSubscriptionBean().getSubscription()
							.getDeliveryMode();
				else
					props = null;
			} catch (WebBeanException pBEx) {
				props = null;
			}
		}
		return props;
	}

	// For delivery mode 1 the OK button is hidden if there are no triggers, scheduling is
	// disallowed, or the address or device list is null. It is also hidden if both lists are
	// empty, or if addresses are empty and create-email-address is off. For example, no addresses,
	// two devices and that feature off hides the button. Other delivery modes always show it.
	boolean shouldRenderOkButton() {
		boolean shouldRenderOkButton = true;
		WebSubscriptionDeliveryModeProperties delivery = getDeliveryModeProperties();
		if ((delivery != null)
				&& (delivery.getMode() == 1)) {
			SimpleList triggers = null;
			SimpleList addresses = null;
			SimpleList devices = null;

			triggers = getAvailableTriggers();
			try {
				addresses = _subscriptionBean.getAvailableAddresses();
				devices = _subscriptionBean.getAvailableDevices();
			} catch (WebBeanException e) {
			}

			if ((triggers == null) || (triggers.size() == 0)
					|| (!_allowSubscription) || (addresses == null)
					|| (devices == null)
					|| ((addresses.size() == 0) && (devices.size() == 0))
					|| ((addresses.size() == 0) && (!_subscriptionBean
							.isFeatureAvailable("create-email-address"))))
				shouldRenderOkButton = false;
		}
		return shouldRenderOkButton;
	}

	// A bean error is swallowed and yields null, which shouldRenderOkButton treats as having no
	// triggers.
	public SimpleList getAvailableTriggers() {
		SimpleList returnValue = null;
		try {
			returnValue = _subscriptionBean.getAvailableTriggers();
		} catch (WebBeanException e) {
		}
		return returnValue;
	}

	protected SubscriptionBean getSubscriptionBean() {
		return _subscriptionBean;
	}

	// Yields null when the bean or its subscription is missing, or when a checked exception occurs
	// while reading the content.
	@CheckForNull
	private WebSubscriptionContent getSubscriptionContent() {
		try {
			return (_subscriptionBean == null) || (_subscriptionBean.getSubscription() == null) 
					? null : _subscriptionBean.getSubscription().getContent(); 
		} catch (MSTRCheckedException e) {
		}
		return null;
	}

	// A checked exception while reading the subscription yields false.
	boolean isPersonalized() {
		try {
			return _subscriptionBean.getSubscription().isPersonalized();
		} catch (MSTRCheckedException e) {
		}
		return false;
	}

	// Compares the session's user info object with the subscription owner using equals.
	private boolean isCurrentUserSubscriptionOwner() throws WebObjectsException,
			WebBeanException {
		Object currentUser = _subscriptionBean.getSessionInfo().getFactory()
				.getIServerSession().getUserInfo();
		Object subscriptionOwner = _subscriptionBean.getSubscription()
				.getOwner();
		return currentUser.equals(subscriptionOwner);
	}

	// The owner may always edit. Otherwise bit 2 of the recipients' changeable mask grants it. Any
	// bean or objects exception denies it.
	boolean canEditPersonalization() {
		boolean hasPermission = false;
		try {
			if (isCurrentUserSubscriptionOwner())
				hasPermission = true;
			else {
				boolean hasChangePermission = (_subscriptionBean
						.getSubscription().getRecipients().getChangeableMask() & 2) != 0;
				if (hasChangePermission)
					hasPermission = true;
			}
		} catch (WebBeanException e) {
			hasPermission = false;
		} catch (WebObjectsException e) {
			hasPermission = false;
		}
		return hasPermission;
	}

	// Reads the cached field directly, so the link appears only after getPersonalizationLinkEvent
	// has stored the event.
	void renderPersonalizationLink(MarkupOutput output) {
		if (_personalizationLinkEvent != null) {
			Tag hippo = getTagsFactory().newDivTag();
			hippo.setCssClass("personalizationLink");
			Tag button = HTMLHelper.newInputSubmit(
					String.valueOf(_personalizationLinkEvent.getID()),
					getDescriptor(1157), newNamespaceEncoder());
			button.render(hippo.getContent());
			hippo.render(output);
		}
	}

	boolean shouldRenderPrompts() {
		// Prompts render only when edit-mode bit 0x1 is set and the superclass also agrees.
		return (((_subscriptionBean.getEditMode() & 0x1) != 0) && (super
				.shouldRenderPrompts()));
	}

	boolean shouldRenderDeliverySettings() {
		// Delivery settings render only when edit-mode bit 0x2 is set.
		return (_subscriptionBean.getEditMode() & 0x2) != 0;
	}

	boolean shouldRenderPersonalizationLink() {
		// The link shows exactly when bit 0x1 is clear, which is the opposite of the prompt rule.
		return (_subscriptionBean.getEditMode() & 0x1) == 0;
	}

	// Returns the report's view mode for type 3 content and -1 for everything else, including a
	// missing subscription or content.
	private int getObjectViewType() throws WebBeanException,
			WebObjectsException {
		int objectViewType = -1; // for documents and non-reports types
		WebSubscription subscription = _subscriptionBean.getSubscription();
		if ((subscription != null)
				&& (subscription.getContent() != null)
				&& (subscription.getContent().getContentType() == 3)) {
			objectViewType = ((WebSubscriptionContentReport) subscription
					.getContent()).getViewMode();
		}
		return objectViewType;
	}

	// Holds the state for one recipient row: contact, address, include type, output div and
	// location key.
	public static abstract interface NCSRecipientContext {
		public abstract void setContactID(String contactID);

		public abstract String getContactID();

		public abstract void setAddressID(String addressID);

		public abstract String getAddressID();

		public abstract void setIncludeType(int includeType);

		public abstract int getIncludeType();

		public abstract void setOutputDivID(String outputDivID);

		public abstract String getOutputDivID();

		public abstract String getLocationKey();

		public abstract void setLocationKey(String locationKey);

		public abstract void clear();
	}

	// A non-static inner class, so each instance is tied to its enclosing transform.
	public class RecipientContext extends
			AbstractAppTransform.Context implements
			SubscriptionEditTransform.NCSRecipientContext {
		private String contactID = "";
		private String addressID = "";
		/**
		 * -1 marks an include type that has not been set yet.
		 */
		private int includeType = -1;
		private String outputDivID;
		private String locationKey = "";

		public RecipientContext() { // NOPMD 
		}

		public void setContactID(String id) {
			contactID = id;
		}

		public String getContactID() {
			return contactID;
		}

		public void setAddressID(String id) {
			addressID = id;
		}

		public String getAddressID() {
			return addressID;
		}

		public void setIncludeType(int typeId) {
			includeType = typeId;
		}

		public int getIncludeType() {
			return includeType;
		}

		public void setOutputDivID(String divId) {
			outputDivID = divId;
		}

		public String getOutputDivID() {
			return outputDivID;
		}

		/**
		 * Resets both IDs and the location key to empty strings, but leaves includeType and
		 * outputDivID unchanged.
		 */
		public void clear() {
			setAddressID("");
			setContactID("");
			setLocationKey("");
		}

		public String getLocationKey() {
			return locationKey;
		}

		public void setLocationKey(String locationKey) {
			this.locationKey = locationKey;
		}
	}
}
