/*
 * Renders a confirmation panel for deleting one or more addresses, plus the forms that carry out
 * or cancel that deletion. initializeTransform stores the bean and parses the semicolon-separated
 * objectID request key into _selectedItems. That list feeds both the subscription total in the
 * warning message and the comma-joined argument of the delete event. renderConfirmDelete assembles
 * the panel from renderTitle, renderDeleteConfirmation and renderButtonBar unless renderLayout has
 * already produced output. The bean's delivery mode picks both the return-to event and the cancel
 * event.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.AddressListBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionAddress;
import com.ralrerix.web.objects.WebSubscriptionsSource;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *	transform class to implement layout
 *
 */
public class AddressDeleteTransform extends AddressTransform implements
		LayoutTransform {
	
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AddressDeleteTransform";
	/**
	 * Cast from the bean passed to initializeTransform; every event lookup and delivery-mode read
	 * goes through it, so no render or event method works before initializeTransform has run.
	 */
	private AddressListBean _addressBean;
	
	/**
	 * @return description of the transform
	 */
	@Override
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "getDescription");
		String sDesc = "This implements the transform to confirm deletion of a NC address.";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "getDescription", sDesc);
		return sDesc;
	}

	/**
	 * Both stay empty strings until initializeCss derives them from _cssPrefix.
	 */
	protected String cssClearTitle = "";
	protected String cssClearMessage = "";
	/**
	 * Null when the request carried no non-empty objectID key; otherwise it holds the tokens in
	 * request order, possibly none.
	 */
	private ArrayList<Object> _selectedItems;
	@Override
	public void initializeTransform(Transformable b) {
		super.initializeTransform(b);
		_addressBean = (AddressListBean)b;
		// Cleared before parsing so that a selection from an earlier initialization does not
		// survive when this request has no objectID.
		_selectedItems = null;
		initializeSelectedItemsList();
	}
	
	void initializeSelectedItemsList() {
		// use the keys (passed from the addressListPage) to find the selected items
		String selectedItems = null;
		if (getRequestKeys() != null)
			selectedItems = getRequestKeys().getValue("objectID");
		
		if (selectedItems != null && selectedItems.length() > 0) {
			// StringTokenizer skips empty tokens, so "a;;b" yields [a, b], and a value of only ";"
			// yields an empty but non-null list.
			StringTokenizer t = new StringTokenizer(selectedItems, ";");
			_selectedItems = new ArrayList<>();
			while(t.hasMoreElements())
				_selectedItems.add(t.nextElement());
		}		
	}
	
	public static final String FP_SELECTED_ITEMS = "selectedItems";
	
	/**
	 * Sums getSubscriptionsCount over every selected address, each fetched from the session's
	 * subscriptions source by its ID with the argument 1006. With no selection the result is 0,
	 * and a failed lookup ends the loop with the partial sum.
	 */
	private int getSubscriptionsCount() {
		int count = 0;
		WebSubscriptionsSource subscriptionsSource = 
		_addressBean.getSessionInfo().getFactory().getSubscriptionsSource();
		
		try {
			if (_selectedItems != null)
				for (int i=0; i<_selectedItems.size();i++)
					count += ((WebSubscriptionAddress)subscriptionsSource.getObject(_selectedItems.get(i).toString(),1006)).getSubscriptionsCount();
		} catch (WebObjectsException e) {
			// if there's an error, the count will be wrong...
		}
		return count;
		
	}
	

	@Override
	public void transformForRequestSuccessful(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[] {res});
		renderConfirmDelete(res);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
	}

	/**
	 * Initialize the css classes.
	 */
	@Override
	public void initializeCss() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "initializeCss");
		super.initializeCss();
		cssClearTitle = _cssPrefix + "clear-title";
		// With a prefix of "x", the two fields become "xclear-title" and "xclear-message".
		cssClearMessage = _cssPrefix + "clear-message";
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "initializeCss");
	}

	
	/**
	 * Renders the delete confirmation panel.
	 * @param res MarkupOutput
	 */
	public void renderConfirmDelete(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderConfirmDelete", res);

		// The default panel is built only when renderLayout returns false; otherwise this method
		// writes nothing more.
		if (!renderLayout(res)) {
			Tag divRoot = getTagsFactory().newDivTag();
			divRoot.setCssClass(_cssPrefix + "mstrPanelPortrait");
			divRoot.setId("divAddressConfirm");
	
			// Title bar, body and button bar are appended in that order as children of divRoot and
			// are all rendered together once at the end.
			Tag divTitleBar = divRoot.addChild("div");
			divTitleBar.setCssClass("mstrPanelTitleBar");
			renderTitle(divTitleBar.getContent());
	
			Tag divBody = divRoot.addChild("div");
			divBody.setCssClass("mstrPanelBody");
	
			Tag divMessage = divBody.addChild("div");
			divMessage.setCssClass("message");
			renderDeleteConfirmation(divMessage.getContent());
	
			Tag divButtonBar = divRoot.addChild("div");
			divButtonBar.setCssClass("mstrPanelButtonBar");
			// render the button bar into the div
			renderButtonBar(divButtonBar.getContent());
	
			divRoot.render(res);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderConfirmDelete");
	}

	public WebEvent getDeleteEvent() {
		WebEvent evt = null;
		
		// If the bean has no event for 64002, null is returned and renderButtonBar omits the whole
		// delete form.
		evt = _addressBean.getWebEvent(64002);
		if (evt != null)
			if (_selectedItems != null) {
				StringBuffer itemsToDelete = new StringBuffer();
				for (int i=0; i<_selectedItems.size();i++) {
					if (i>0)
						itemsToDelete.append(",");
					itemsToDelete.append(_selectedItems.get(i).toString());
				}
				evt.setArgumentValue(64009, itemsToDelete.toString());
			}
		
		return evt;
	}
	
	/**
	 * @see com.ralrerix.web.app.transforms.AbstractAppTransform#getCancelEvent()
	 */
	@Override
	public WebEvent getCancelEvent() {
		return getCancelEvent(_addressBean);
	}

	/**
	 * Uses the same delivery-mode to event-ID mapping as AddressTransform.getCancelEvent: modes 2,
	 * 4 and 8192 map to their own events, and any other mode maps to 3038.
	 */
	public WebEvent getReturnToEvent() {
		WebEvent evt = null;
		if (_addressBean.getDeliveryMode() == 2) {
			evt = _addressBean.getWebEvent(3071);
		} else if (_addressBean.getDeliveryMode() == 4) {
			evt = _addressBean.getWebEvent(3072);
		} else if (_addressBean.getDeliveryMode() == 8192) {
			evt = _addressBean.getWebEvent(3079);
		} else {
			evt = _addressBean.getWebEvent(3038);
		}
		return evt;
	}

	void renderSpanStart(MarkupOutput res, String cssClass) {
		res.append("<SPAN");
		res.append(cssClass);
		res.append(">");
	}
	void renderSpanEnd(MarkupOutput res, String cssClass) {
		res.append("</SPAN>");
	}

	/**
	 * @see com.ralrerix.web.transform.AbstractTransform#getSupportedBeanType()
	 */
	@Override
	public Class getSupportedBeanType() {
		return AddressListBean.class ;
	}

	/**
	 * Renders the title of the panel.
	 * @param res MarkupOutput
	 */
	public void renderTitle(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderTitle", new Object[] {res});

		Tag span = getTagsFactory().newSpanTag();
		span.setCssClass("mstrPanelTitle");
		span.addTextChild(getDescriptor(3169));
		span.render(res);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderTitle");
	}

	public void renderDeleteConfirmation(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderDeleteConfirmation", new Object[] {res});

		// The subscriptions warning appears only when at least one subscription is counted; the
		// 2321 message below is always written.
		int count = getSubscriptionsCount();
		if (count>0) {
			Tag div = getTagsFactory().newDivTag();
			// Longer markers are replaced first. If "##" were replaced before "####", a closing
			// marker would turn into two opening SPAN tags.
			String text = StringUtils.replaceString(getDescriptor(2335),"####","</SPAN>");
			text = StringUtils.replaceString(text, "###", String.valueOf(count));
			text = StringUtils.replaceString(text, "##", "<SPAN CLASS=\"mstrHighlighted\">");
			div.addTextChild(text);
			div.render(res);
		}

		Tag div = getTagsFactory().newDivTag();
		div.addTextChild(getDescriptor(2321));
		div.render(res);
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderDeleteConfirmation");
	}

	/**
	 * Renders the button bar.
	 * @param res MarkupOutput
	 */
	public void renderButtonBar(MarkupOutput res) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderButtonBar", new Object[] {res});

		WebEvent deleteEvent = getDeleteEvent();
		WebEvent filterTargetEvent = getReturnToEvent();
		WebEvent cancelEvent = this.getCancelEvent();
		// Holds the delete event and the return-to event, which both become hidden inputs of the
		// delete form.
		ArrayList events = new ArrayList<>();

		if (deleteEvent != null) {
			events.add(deleteEvent);
			events.add(filterTargetEvent);
			Tag form = getEventManager().generateForm(_addressBean);
			HTMLHelper.generateHiddenInputsForEventList(form.getContent(), getContainerServices(),
					0, events, newNamespaceEncoder());

			// The submit button's name is the delete event's ID, so submitting this form
			// identifies which event to fire.
			InputTag okTag = HTMLHelper.newInputSubmit(String.valueOf(deleteEvent.getID()), getDescriptor(629), newNamespaceEncoder());
			okTag.setCssClass("mstrButton");
			okTag.render(form.getContent());
			
			// add the filterTargetEvent as a separate hidden input to indicate what to filter on!
			if (filterTargetEvent != null) {
				// A hidden input named after the return-to event's ID, with value "1", marks that
				// event in the submitted form, alongside the deliveryMode input added next.
				InputTag targetTag = HTMLHelper.newInputHidden(String.valueOf(filterTargetEvent.getID()), "1", newNamespaceEncoder());
				targetTag.render(form.getContent());
			}

			// add the delivery mode to the form
			InputTag modeTag = HTMLHelper.newInputHidden("deliveryMode", String.valueOf(_addressBean.getDeliveryMode()), newNamespaceEncoder());
			modeTag.render(form.getContent());
			form.render(res);
		}

		if (cancelEvent != null) {
			// Cancel gets its own form, so it submits only the cancel event's hidden inputs,
			// independent of the delete selection.
			Tag form = getEventManager().generateForm(_addressBean);
			InputTag cancelTag = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(221), newNamespaceEncoder());
			cancelTag.setCssClass("mstrButton");
			cancelTag.render(form.getContent());
			HTMLHelper.generateHiddenInputsForEvent(form.getContent(), newHiddenInputBuilder(),
					0, cancelEvent);
			form.render(res);
		}

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderButtonBar");
	}
}
