/*
 * Renders the schedule part of a subscription create-or-edit form from a ScheduleBean, filling in
 * the schedule-specific hooks that the inherited subscription-edit rendering calls.
 * initializeTransform stores the bean, and every other method reads from it. The add, cancel and
 * return events and the schedule widget are fetched from the bean the first time they are asked
 * for, then cached in fields. renderSchedulePane loads the widget with triggers, object type and
 * name, execution flags and argument names taken from the add event, then appends the widget's
 * markup. So getAddEvent must have filled _addEvent before the pane is rendered. Most bean
 * failures are logged and replaced by defaults rather than thrown.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.ScheduleWidget;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ScheduleBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectInfo;

/**
 * Renders a form for creating or editing a schedule, using the values and properties of the ScheduleBean it transforms.
 */
@Deprecated
public class ScheduleEditTransform extends AbstractSubscriptionEditTransform {
	/**
	 * Passed as the source class to every logger entering, exiting and logp call in this
	 * transform.
	 */
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ScheduleEditTransform";

	/*
	 * The bean data that this transform renders.
	 */
	private ScheduleBean _scheduleBean;

	/*
	 * The widget that this transform uses to render the Schedule GUI element.
	 */
	private ScheduleWidget _widget;

	/**
	 * The Web Event that will be raised when the form is submitted to create or modify a Subscription.
	 */
	private WebEvent _addEvent;

	/**
	 * The Web Event that will be raised when the form is submitted to cancel the creation or modification of a Subscription.
	 */
	private WebEvent _cancelEvent;

	/**
	 * The Web Event that will be raised when the form is submitted to return to view mode.
	 */
	private WebEvent _returnEvent;

	public ScheduleEditTransform() {
		super();
	}

	/*
	 * Returns true if a Schedule was personalized, false otherwise.
	 */
	@Override
	boolean isPersonalized() {
		try {
			// Reports whether the bean itself is personalized, so it can differ between beans.
			return _scheduleBean.isPersonalized();
		} catch (WebBeanException e) {
			// A bean failure is treated as not personalized rather than stopping the render.
			return false;
		}
	}

	@Override
	boolean canEditPersonalization() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable target) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", target);
		}
		// The superclass runs first, and only then is the bean cached. The cast fails with a
		// ClassCastException for any target that is not a ScheduleBean.
		super.initializeTransform(target);
		_scheduleBean = (ScheduleBean) target;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractSubscriptionEditTransform#renderSchedulePane(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void renderSchedulePane(MarkupOutput out) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderSchedulePane", out);
		}

		// Retrieve the available Triggers and select one.
		SimpleList triggers;
		String triggerId;
		// Both lookups share one try block, so a failure in either one shows the error and skips
		// the widget entirely.
		try {
			triggers = _scheduleBean.getAvailableTriggers();
			triggerId = getTriggerId();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderSchedulePane", "Could not retrieve Schedule information.", e);
			// Renders an error built from two descriptors in place of the pane. Returning here
			// means no widget markup and no hidden save-as field are written.
			displayError(out, CLASS_NAME, "renderSchedulePane", null, getDescriptor(2348), getDescriptor(456), true);
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "renderSchedulePane");
			}
			return;
		}

		// Retrieve and render the Schedule widget, passing it the
		// Subscription
		// information it needs.
		ScheduleWidget widget = getScheduleWidget();
		// The widget needs the bean itself plus values derived from its content.
		// getSubscriptionObjectType and getObjectName each fetch that content separately.
		widget.setWebComponent(_scheduleBean);
		widget.setSubscriptionObjectType(getSubscriptionObjectType());
		widget.setObjectName(getObjectName());
		widget.setTriggers(triggers);
		widget.setTriggerId(triggerId);
		widget.setExecutionFlags(_scheduleBean.getExecutionFlags());
		// The widget's input names are taken from the add event's argument names. Submitted values
		// then reach that event as its arguments.
		widget.setTriggerArg(_addEvent.getArgumentName(512005));
		widget.setReuseMessageArg(_addEvent.getArgumentName(512008));
		widget.setRWDFormatArg(_addEvent.getArgumentName(5120013));
		// The mobile argument name is set only when the bean reports mobile enabled. Otherwise the
		// widget's default is left untouched.
		if (_scheduleBean.isMobileEnabled()) {
			widget.setMobileArg(_addEvent.getArgumentName(5120016));
		}
		out.append(widget.renderElement());
		if (isSubscriptionFromSaveAs()) {
			// Adds a hidden field named subscribeFromSaveAs with value 1, under this transform's
			// namespace, so the form submission carries the save-as origin.
			HTMLHelper.newInputHidden("subscribeFromSaveAs", "1", newNamespaceEncoder()).render(out);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderSchedulePane");
		}
	}

	/*
	 * Retrieves an instance of the ScheduleWidget from the GUI element factory.
	 */
	public ScheduleWidget getScheduleWidget() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getScheduleWidget");
		}
		// Built once and reused. If the bean's context is null or not an AppContext, _widget stays
		// null, the method returns null, and creation is tried again on the next call.
		if (_widget == null) {
			BeanContext context = _scheduleBean.getBeanContext();
			if (context != null && context instanceof AppContext) {
				_widget = GuiElementFactory.getInstance().newScheduleWidget((AppContext) context);
			}
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getScheduleWidget", _widget);
		}
		return _widget;
	}

	/*
	 * Returns the type of the scheduled Object.
	 */
	int getSubscriptionObjectType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSubscriptionObjectType");
		}
		// The default of 3 is also returned when the content is null or cannot be read.
		int subscriptionObjectType = 3;

		try {
			WebObjectInfo schedulableObject = _scheduleBean.getContent();

			if (schedulableObject != null) {
				// Example: content of type 55 with subtype 14081 gives 14081, type 55 with any
				// other subtype gives 55, and every other type gives 3.
				if (schedulableObject.getType() == 55) {
					if (schedulableObject.getSubType() == 14081) {
						subscriptionObjectType = 14081;
					} else {
						subscriptionObjectType = 55;
					}
				} else {
					subscriptionObjectType = 3;
				}
			} else {
				// Couldn't retrieve the current object
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getSubscriptionObjectType",
						"Could not retrieve Schedule content (it was null).");
			}
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getSubscriptionObjectType", "Could not retrieve Schedule content.", e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSubscriptionObjectType", String.valueOf(subscriptionObjectType));
		}
		return subscriptionObjectType;
	}

	/*
	 * Returns the name of the scheduled Object.
	 */
	String getObjectName() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getObjectName");
		}
		String objectName = null;
		try {
			// A WebBeanException yields an empty name rather than null. objectName is null only if
			// getDisplayName itself returns null.
			objectName = _scheduleBean.getContent().getDisplayName();
		} catch (WebBeanException e1) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getObjectName", "Could not get object info bean", e1);

			// Not re-throwing; fall back to an empty name.
			objectName = "";
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getObjectName", objectName);
		}
		return objectName;
	}

	/*
	 * Returns the Schedule's view mode.
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractSubscriptionEditTransform#getViewMode()
	 */
	@Override
	public int getViewMode() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getViewMode");
		}
		// Stays 0 when the content is null or a WebBeanException occurs.
		int viewMode = 0;
		try {
			WebObjectInfo object = _scheduleBean.getContent();
			if (object != null) {
				// Type 55 is resolved by subtype alone: subtype 14081 gives 4, any other subtype
				// gives 3. The bean's own view mode is not consulted here.
				if (object.getType() == 55) {
					if (object.getSubType() == 14081) {
						viewMode = 4;
					} else {
						viewMode = 3;
					}
				} else {
					// For other types, the bean's view mode is checked before the subtype.
					// Example: a subtype-772 object whose bean is in view mode 2 gives 2 or 1,
					// depending on the feature flag, never 5.
					if (_scheduleBean.getViewMode() == 2) {
						if (_scheduleBean.isFeatureAvailable("graph-show-grid-graph")) {
							viewMode = 2;
						} else {
							viewMode = 1;
						}
					} else if ((_scheduleBean.getViewMode() == 3)) {
						viewMode = 2;
					} else if (object.getSubType() == 772) {
						viewMode = 5;
					} else if (object.getSubType() == 776
							|| object.getSubType() == 779) {
						viewMode = 6;
					} else {
						viewMode = 0;
					}
				}
			} else {
				// Couldn't retrieve the current object
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewMode", "Could not retrieve Schedule content (it was null).");
			}
		} catch (WebBeanException e) {
			// Couldn't retrieve the current object
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getViewMode", "Could not retrieve Schedule content.", e);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getViewMode", String.valueOf(viewMode));
		}
		return viewMode;
	}

	/*
	 * Returns the ID of the Trigger to display in the GUI.
	 */
	String getTriggerId() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getTriggerId");
		}
		String triggerId = "";
		// Uses the bean's current triggers, not the available ones. Only the first entry is shown,
		// and it is cast to String.
		SimpleList triggers = _scheduleBean.getTriggers();

		// With no triggers, an empty string is returned, which leaves the widget with no trigger
		// preselected.
		if (triggers.size() > 0) {
			triggerId = (String) triggers.item(0);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getTriggerId", triggerId);
		}
		return triggerId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AppTransform#getDescription()
	 */
	public String getDescription() {
		String description = "" + "This presents a form to create or edit a Web Subscription.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
		}
		return description;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AppTransform#getAddEvent()
	 */
	@Override
	public WebEvent getAddEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAddEvent");
		}

		// Fetched only once. While the bean is unset, this returns null and tries again on a later
		// call.
		if (_addEvent == null && _scheduleBean != null) {
			_addEvent = _scheduleBean.getWebEvent(512001);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAddEvent", _addEvent);
		}
		return _addEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AppTransform#getCancelEvent()
	 */
	@Override
	public WebEvent getCancelEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getCancelEvent");
		}

		if (_cancelEvent == null && _scheduleBean != null) {
			_cancelEvent = _scheduleBean.getWebEvent(512004);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getCancelEvent", _cancelEvent);
		}
		return _cancelEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AppTransform#getReturnEvent()
	 */
	@Override
	public WebEvent getReturnEvent() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getReturnEvent");
		}

		// The save-as flag chooses which event is cached: 3026 for a normal edit, 3032 for a
		// save-as. Once a value is cached, neither branch runs again, so a later change in the
		// flag has no effect.
		if (_returnEvent == null && !isSubscriptionFromSaveAs() && _scheduleBean != null) {
			_returnEvent = _scheduleBean.getWebEvent(3026);
		}

		if (_returnEvent == null && isSubscriptionFromSaveAs() && _scheduleBean != null) {
			// The save-as event is cached before its arguments are set. If reading the content
			// fails, or the content is null, the event keeps no object arguments on this and every
			// later call.
			_returnEvent = _scheduleBean.getWebEvent(3032);
			WebObjectInfo object = null;
			try {
				object = _scheduleBean.getContent();
			} catch (WebBeanException e) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "getReturnEvent", "Could not execute getReturnEvent().", e);
				if (Log.logger.isLoggable(Level.FINE)) {
					Log.logger.exiting(CLASS_NAME, "getReturnEvent", _returnEvent);
				}
				return _returnEvent;
			}

			if (object != null) {
				// The object's ID goes to argument 3001, and its numeric type, as a decimal
				// string, to argument 3007.
				_returnEvent.setArgumentValue(3001, object.getID());
				_returnEvent.setArgumentValue(3007, String.valueOf(object.getType()));
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getReturnEvent", _returnEvent);
		}
		return _returnEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getPromptsBean()
	 */
	@Override
	public PromptsBean getPromptsBean() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getPromptsBean");
		}

		PromptsBean promptsBean = null;
		// Returns null while no bean has been set, instead of failing.
		if (_scheduleBean != null) {
			promptsBean = _scheduleBean.getPromptsBean();
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getPromptsBean", promptsBean);
		}
		return promptsBean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#supports(java.lang.Class)
	 */
	@Override
	public boolean supports(Class beanType) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "supports", beanType);
		}

		boolean supported = false;
		// isAssignableFrom also accepts subclasses of ScheduleBean, matching the cast in
		// initializeTransform.
		supported = ScheduleBean.class.isAssignableFrom(beanType);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "supports", String.valueOf(supported));
		}
		return supported;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getSupportedBeanType()
	 */
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getSupportedBeanType");
		}

		Class beanType = ScheduleBean.class;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", beanType);
		}
		return beanType;
	}

	/*
	 * Returns the triggers that are available to be run.
	 * 
	 * @see com.ralrerix.web.app.transforms.AbstractSubscriptionEditTransform#getAvailableTriggers()
	 */
	@Override
	public SimpleList getAvailableTriggers() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getAvailableTriggers");
		}

		// Returns null if the bean throws. Callers must handle null, because the exception is
		// logged without its cause and not passed on.
		SimpleList triggers = null;
		try {
			triggers = _scheduleBean.getAvailableTriggers();
		} catch (WebBeanException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getAvailableTriggers", "Could not retrieve Available Triggers.");
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASS_NAME, "getAvailableTriggers");
			}
			return triggers;
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getAvailableTriggers", triggers);
		}
		return triggers;
	}

	/**
	 * Personalization stays off here: this render hook writes nothing,
	 * shouldRenderPersonalizationLink returns false, and both event getters below return null.
	 */
	@Override
	void renderPersonalizationLink(MarkupOutput out) {
		// The personalization link is never rendered by this transform.
	}

	@Override
	boolean shouldRenderDeliverySettings() {
		// Delivery settings are always requested for schedules. The inherited rendering decides
		// what that section contains.
		return true;
	}

	@Override
	protected WebEvent getUpdatePropertiesEvent() {
		return null;
	}

	@Override
	protected WebEvent getPersonalizationLinkEvent() {
		return null;
	}

	@Override
	boolean shouldRenderPersonalizationLink() {
		return false;
	}
}
