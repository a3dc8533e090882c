package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.SubscriptionBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebSubscriptionContent;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * <p>
 * This transform shows a confirmation message when the user performs a NCS
 * subscription action. Formal Parameters: <br>
 * """Formal parameter: Indicate which style should be used for rendering the
 * object information"""
 * </p>
 */
public class SubscriptionConfirmTransform extends SubscriptionEditTransform {

	public static final String FP_OBJECT_INFO_STYLE = "objectInfoStyle";
	public FormalParameter objectInfoStyle;

	/**
	 * Class name for Logging purposes.
	 */
	private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionConfirmTransform";

	/**
	 * A reference to the Subscription Bean.
	 */
	private SubscriptionBean __subscriptionBean;

	/**
	 * A reference to the subscription content(if any). <br>
	 */
	private WebSubscriptionContent content = null;

	private SubscriptionWidget _widget = null;

	private WebEvent _okEvent;
	
	/**
	 * Derives the widget: the mobile widget for mobile delivery, the email
	 * widget otherwise.
	 * 
	 * @return The appropriate Widget for a certain kind of subscription
	 */
	@Override
	DefaultSubscriptionWidget getWidget() {
		// The widget is built once and cached. If the bean context is missing or is not an
		// AppContext, nothing is cached and null is returned, so the next call tries again.
		if (_widget == null) {
			BeanContext beanContext = _subscriptionBean.getBeanContext();
			if (beanContext != null && beanContext instanceof AppContext) {
				// Mode 128 picks the mobile widget. Every other mode, including an unreadable one
				// (checkDeliveryMode returns false), falls back to the email widget.
				if (checkDeliveryMode(128)) {
					_widget = new SubscriptionMobileWidgetImpl();
				} else {
					_widget = new EmailSubscriptionWidgetImpl();
				}
				_widget.setAppContext((AppContext) beanContext);
			}
		}
		return _widget;
	}
	
	public SubscriptionConfirmTransform() {
		// The style for object info is looked up under this parameter, and renderObject applies
		// it.
		objectInfoStyle = addFormalParameter(FP_OBJECT_INFO_STYLE, 1,
				"SubsObjectInfoStyle",
				"Formal parameter: Indicate which style should be used for rendering the object information");
		setAnnotation(objectInfoStyle, FormalParameterAnnotation.USABLE);

		// The graph-as-grid option inherited from the edit transform has no effect on this
		// confirmation page.
		setAnnotation(subscribeGraphAsGridGraph, FormalParameterAnnotation.NOT_USED);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ralrerix.web.app.transforms.SubscriptionEditTransform#initializeTransform
	 * (com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable t) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", new Object[] { t });
		}

		super.initializeTransform(t);

		// The bean is kept with its subscription type here, so the methods below can read it
		// without casting.
		__subscriptionBean = (SubscriptionBean) t;
		
		// If reading the content fails, content stays null, and renderObject then renders nothing.
		try {
			// make sure subscription is not null to avoid NPE
			content = __subscriptionBean.getSubscription() != null ? __subscriptionBean.getSubscription().getContent()
					: null;
		} catch (MSTRCheckedException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "initializeTransform", "Could not retrieve Schedule content.", e);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}

	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] { mo, mo });
		}

		// The hand-built panel is used only when renderLayout produced nothing. The order of the
		// children below sets the order of title, message, object, schedule, footer and buttons in
		// the output.
		if (renderLayout(mo) == false) {
			Tag div_SchedEditPanel = getTagsFactory().newDivTag();
			div_SchedEditPanel.setCssClass(this._cssPrefix + "mstrPanelPortrait");
			div_SchedEditPanel.setId("divSubsConfirmOverwrite");

			// Add title bar
			Tag div_title = div_SchedEditPanel.addChild("div");
			div_title.setCssClass(this._cssPrefix + "mstrPanelTitleBar");
			renderTitle(div_title.getContent());

			// Add panel body
			Tag div_Content = div_SchedEditPanel.addChild("div");
			div_Content.setCssClass(this._cssPrefix + "mstrPanelBody");
			// Add panel subtitle
			Tag div_Body = div_Content.addChild("div");
			div_Body.setCssClass(this._cssPrefix + "message");
			// This empty div is added before the message text, so the text and object info follow
			// it inside the message div.
			div_Body.addChild("div");
			MarkupOutput messageTitle = div_Body.getContent();
			renderMessageTitle(messageTitle);

			// The object info goes into the same output as the message title, so it appears
			// directly after the title text.
			renderObject(messageTitle);

			// Add schedule info
			Tag div_Trigger = div_Body.addChild("div");
			div_Trigger.setCssClass(this._cssPrefix + "schedule");
			MarkupOutput triggerInfo = div_Trigger.getContent();
			renderTriggerInfo(triggerInfo);

			// Add message footer
			renderMessageFooter(div_Body.getContent());

			// Add button bar
			Tag div_ButtonBar = div_SchedEditPanel.addChild("div");
			div_ButtonBar.setCssClass(this._cssPrefix + "mstrPanelButtonBar");
			renderButtonBar(div_ButtonBar.getContent());

			div_SchedEditPanel.render(mo);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Renders the schedule trigger information. <br>
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the trigger information.
	 */
	public void renderTriggerInfo(MarkupOutput mo) {
		
		String trigger = getTrigger();
		if (trigger != null) {
			Tag label_Schedule = getTagsFactory().newTag("label");
			label_Schedule.addTextChild(getDescriptor(1085));
			label_Schedule.addTextChild(":");
			label_Schedule.render(mo);

			Tag span_Schedule = getTagsFactory().newSpanTag();
			// The second argument asks for the trigger name to be encoded as text, since it comes
			// from the subscription data rather than from a descriptor.
			span_Schedule.addTextChild(trigger, true);
			span_Schedule.render(mo);
		}
	}

	/**
	 * Renders the dialog title.<br>
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the dialog title.
	 */
	public void renderTitle(MarkupOutput mo) {
		Tag span_Title = getTagsFactory().newSpanTag();
		span_Title.setCssClass(this._cssPrefix + "mstrPanelTitle");
		// Only the first matching mode sets the title text. An unmatched mode still renders the
		// span, with no text.
		if ( checkDeliveryMode(1) ) 
			span_Title.addTextChild(getDescriptor(3227));
		else if (checkDeliveryMode(2))
			span_Title.addTextChild(getDescriptor(3228));
		else if (checkDeliveryMode(4)) 
			span_Title.addTextChild(getDescriptor(3229));
		else if (checkDeliveryMode(16)) 
			span_Title.addTextChild(getDescriptor(6084));
		else if (checkDeliveryMode(64)) 
			span_Title.addTextChild(getDescriptor(14363));
		else if (checkDeliveryMode(128)) 
			span_Title.addTextChild(getDescriptor(6085));
		
		span_Title.render(mo);
	}
	
	/**
	 * Checks whether the subscription's delivery mode equals the given one.
	 * 
	 * @param deliveryMode
	 *            The delivery mode
	 * @return True if the delivery mode equals the passed delivery mode
	 */
	private boolean checkDeliveryMode(int deliveryMode) {
		// A missing subscription or a WebBeanException counts as "not this mode", so all callers
		// see false rather than an error. This is an exact match, so a value with several flags
		// set matches none of the single values tested here.
		try {
			return (__subscriptionBean.getSubscription() != null && __subscriptionBean.getSubscription()
					.getDeliveryMode().getMode() == deliveryMode);
		} catch (WebBeanException wbe) {
			return false;
		}
	}
	
	/**
	 * Renders the confirmation message title.
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the message title.
	 */
	public void renderMessageTitle(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMessageTitle", mo);
		}

		String template = getDescriptor(2301);
		// Edit mode 1 swaps in a different message template. Both templates may hold the "##" and
		// "###" link markers.
		if (__subscriptionBean.getEditMode() == 1) {
			template = getDescriptor(6125);
		}

		// ## becomes the anchor's open tag and ### its close tag
		WebEvent sched_admin_dialog = __subscriptionBean.getWebEvent(3031);
		String beforeObjectName = "";
		String afterObjectName = "";
		if (sched_admin_dialog != null) {
			Tag anchor = generateAnchor(sched_admin_dialog);
			MarkupOutput open = WebBeanFactory.getInstance().newMarkupOutput();
			anchor.renderOpenTag(open);
			beforeObjectName = open.getCopyAsString();

			MarkupOutput closed = WebBeanFactory.getInstance().newMarkupOutput();
			anchor.renderCloseTag(closed);
			afterObjectName = closed.getCopyAsString();
		}
		// "###" must be replaced before "##": done the other way, "##" would match the first two
		// characters of every "###" and leave a stray "#" after the anchor's open tag. With no
		// dialog event, both markers become empty strings, so the text shows with no link.
		template = StringUtils.replaceString(template, "###", afterObjectName);
		template = StringUtils.replaceString(template, "##", beforeObjectName);

		mo.append(template);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMessageTitle");
		}
	}

	/**
	 * The button bar at the bottom of the area.
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the button bar.
	 */
	public void renderButtonBar(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderButtonBar", mo);
		}

		WebEvent okEvent = getOkEvent();
		// With no OK event, the button bar stays empty and the panel has no submit form.
		if (okEvent != null) {
			Tag form_button = getEventManager().generateForm(__subscriptionBean);
			InputTag button = HTMLHelper.newInputSubmit(String.valueOf(okEvent.getID()), getDescriptor(1442),
					newNamespaceEncoder());
			button.setCssClass("mstrButton");
			button.render(form_button.getContent());

			// The hidden inputs carry the event's arguments, so the submit button triggers the OK
			// event with its content arguments.
			HTMLHelper.generateHiddenInputsForEvent(form_button.getContent(), newHiddenInputBuilder(), 0, okEvent);
			form_button.render(mo);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderButtonBar");
		}
	}

	/**
	 * Renders the footer message, which depends on the delivery mode, on
	 * whether the trigger is "send now" and on whether "Send now" is set.
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the message.
	 */
	public void renderMessageFooter(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderMessageFooter", mo);
		}

		String text = "";

		// Mode 1 shows a footer only when "Send now" is set. Modes 2 and 4 first check whether the
		// trigger itself is "send now". Other modes get no footer.
		if (checkDeliveryMode(1)) {
			if (isSendNowSet()) {
				text = getDescriptor(3211);
			} else {
				text = "";
			}
		} else if (checkDeliveryMode(2)) {
			boolean isSendNow = isSendNowTrigger();
			if (isSendNow) {
				text = getDescriptor(3212);
			} else {
				if (isSendNowSet()) {
					text = getDescriptor(3213);
				} else
					text = "";
			}

		} else if (checkDeliveryMode(4)) {
			boolean isSendNow = isSendNowTrigger();
			if (isSendNow) {
				text = getDescriptor(3214);
			} else {
				if (isSendNowSet())
					text = getDescriptor(3215);
				else
					text = "";
			}
		}
		
		mo.append(text);

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderMessageFooter");
		}
	}

	/**
	 * Checks if "Send now" has been ticked in edit mode.
	 * 
	 * 
	 * @return true if Send now is set.
	 */
	private boolean isSendNowSet() {
		try {
			return (__subscriptionBean.getSubscription() != null && __subscriptionBean.getSubscription().isSendNowSet());
		} catch (WebBeanException wbe) {
			return false;
		}
	}

	/**
	 * Renders the information of the subscription's target object, if the
	 * subscription has content.
	 * 
	 * @param mo
	 *            The MarkupOutput used to render the object information.
	 */
	public void renderObject(MarkupOutput mo) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "renderObject", new Object[] { mo });
		}

		ObjectBean objectBean = null;

		// The object block is rendered only when there is content. If getTarget fails, the
		// component is still rendered, with a null web component.
		if (content != null) {
			// Retrieve the target object to render
			try {
				objectBean = __subscriptionBean.getTarget();
			} catch (WebBeanException wbe) {
				Log.logger.logp(Level.WARNING, CLASS_NAME, "renderObject", "Could not retrieve object information.",
						wbe);
			}

			GuiComponent tag_Target = GuiElementFactory.getInstance().newGuiComponent();
			tag_Target.setName("object_info");
			tag_Target.setWebComponent(objectBean);
			tag_Target.setStyle(getStringValue(objectInfoStyle));
			mo.append(tag_Target.renderElement());

		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "renderObject");
		}
	}

	/*
	 * This method returns a description of your transform. The RalreRix
	 * Web Customization Suite displays the return
	 * value. @return A description of your transform
	 */
	@Override
	public String getDescription() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		String sDescription = "This is the Transform shows a confirmation message when the user performs a NCS subscription action.";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", sDescription);
		}
		return sDescription;
	}

	/**
	 * Returns the Update Properties Event associated with this transform.
	 * 
	 * @return An event that will update the schedule properties.
	 */
	@Override
	protected WebEvent getUpdatePropertiesEvent() {

		// Get the event if it's not already retrieved. If the subscription
		// was from saveAs, we still want to use the same event.
		if (_updatePropertiesEvent == null && _subscriptionBean != null) {
			if (checkDeliveryMode(128)) {
				_updatePropertiesEvent = _subscriptionBean.getWebEvent(256020);
			} else {
				_updatePropertiesEvent = _subscriptionBean.getWebEvent(256003);
			}
		}

		return _updatePropertiesEvent;
	}

	protected WebEvent getOkEvent() {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getOkEvent");
		}

		// Get the event if it's not already retrieved.
		if (_okEvent == null) {
			// if the subscription is not from save as, just use subscription
			// level save events
			if (!isSubscriptionFromSaveAs()) {
				if (__subscriptionBean != null) {
					_okEvent = __subscriptionBean.getWebEvent(3026);
				}
			}
			// if the subscription is from saveAs then we need to use the
			// content-level save event
			else if (__subscriptionBean != null) {
				// Save-as uses the content-level event, which needs the content ID and type as
				// arguments. Content type 3 is passed as "3", and every other type as "55".
				_okEvent = __subscriptionBean.getWebEvent(3032);

				// set the content arguments on the event
				WebSubscriptionContent content = null;
				try {
					// make sure subscription is not null to avoid NPE
					content = __subscriptionBean.getSubscription() != null ? __subscriptionBean.getSubscription()
							.getContent() : null;
				} catch (MSTRCheckedException e) {
					Log.logger.logp(Level.WARNING, CLASS_NAME, "getOkEvent", "Could not execute getOkEvent().", e);
					// If the content cannot be read, the event is returned without content
					// arguments. It stays cached that way for later calls.
					return _okEvent;
				}
				if (content != null) {
					_okEvent.setArgumentValue(3001, content.getID());
					if (content.getContentType() == 3) {
						_okEvent.setArgumentValue(3007, String.valueOf(3));
					} else {
						_okEvent.setArgumentValue(3007, String.valueOf(55));
					}
				}
			}
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getOkEvent", _okEvent);
		}

		return _okEvent;
	}

	/**
	 * Returns true if the trigger of the subscription is "send now".
	 * 
	 * 
	 * @return True if the trigger is "send now".
	 */
	private boolean isSendNowTrigger() {
		boolean bIsSendNow = false;

		WebSubscriptionTrigger trigger = null;
		try {
			// A subscription with no trigger is treated as "send now". This reads
			// _subscriptionBean, while the rest of the method reads __subscriptionBean, and it
			// calls getSubscription() with no null check.
			if (_subscriptionBean.getSubscription().getTrigger() == null) {
				return true;
			}

			SimpleList triggers = __subscriptionBean.getAvailableTriggers();
			// Each matching ID overwrites the result, so if several triggers match
			// case-insensitively, the last one wins. If none match, the result stays false.
			for (int iTriggerCounter = 0; iTriggerCounter < triggers.size(); iTriggerCounter++) {
				trigger = (WebSubscriptionTrigger) triggers.item(iTriggerCounter);
				if (trigger.getID().equalsIgnoreCase(__subscriptionBean.getSubscription().getTrigger().getID())) {
					if (trigger.isSendNow()) {
						bIsSendNow = true;
					} else {
						bIsSendNow = false;
					}
				}
			}

		} catch (MSTRCheckedException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isSendNowTrigger", "Could not read trigger info.", e);
		}

		return bIsSendNow;

	}

	/**
	 * Returns the name of the schedule applied to this object.
	 * 
	 * 
	 * @return The trigger name, a descriptor text if the subscription has no
	 *         trigger, or an empty string if the trigger is not among the
	 *         available ones.
	 */
	protected String getTrigger() {
		String name = "";

		WebSubscriptionTrigger trigger = null;
		try {
			// With no trigger, the descriptor text is returned instead of a name. If the trigger
			// is not among the available ones, the name stays empty, yet renderTriggerInfo still
			// renders the label, because it only skips null.
			if (_subscriptionBean.getSubscription().getTrigger() == null) {
				return getDescriptor(2331);
			}

			SimpleList triggers = __subscriptionBean.getAvailableTriggers();
			// As in isSendNowTrigger, the last case-insensitive ID match decides the name.
			for (int iTriggerCounter = 0; iTriggerCounter < triggers.size(); iTriggerCounter++) {
				trigger = (WebSubscriptionTrigger) triggers.item(iTriggerCounter);
				if (trigger.getID().equalsIgnoreCase(__subscriptionBean.getSubscription().getTrigger().getID())) {
					name = trigger.getName();
				}
			}

		} catch (MSTRCheckedException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTrigger", "Could not retrive read trigger info.", e);
		}

		return name;
	}
}
