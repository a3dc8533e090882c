package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebSubscriptionTrigger;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;

import java.util.Map;

/**
 * The parts shared by the subscription widgets (email, file, FTP, print, cache, mobile, send
 * now): the schedules, the send-now choice, the subscription name, the file name helpers, the
 * burst section and the bone of the widget. The widgets lay these parts out in their own
 * renderElement.
 */
abstract class SubscriptionWidgetImpl extends AbstractSubscriptionWidget implements SubscriptionWidget {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionWidgetImpl";

	/** Separator of the lines of the info image tooltip; the client splits the tooltip on it. */
	private static final String TOOLTIP_LINE_SEPARATOR = " \r\n ";

	private SimpleList _triggers;
	private String _triggerId;
	private boolean _isSendNowAvailable;
	private boolean _useImmediateDelivery;
	private boolean _useSendPreviewNow;
	private boolean _isNonSchedulable;
	private boolean _useDatasetCache;
	private boolean _isDatasetCacheAvailable;
	private boolean _isSendNow;
	private boolean _isPageByChanged;

	void initializeElement() {
		super.initializeElement();
		_triggers = null;
		_triggerId = "";
		_isSendNow = false;
	}

	///////////////////////////////////////////////////////////////////////////
	// Settings
	///////////////////////////////////////////////////////////////////////////

	public void setTriggers(SimpleList triggers) {
		_triggers = triggers;
	}

	SimpleList getTriggers() {
		return _triggers;
	}

	public void setTriggerId(String triggerId) {
		_triggerId = triggerId;
	}

	String getTriggerId() {
		return _triggerId;
	}

	public void setIsSendNowAvailable(boolean isSendNowAvailable) {
		_isSendNowAvailable = isSendNowAvailable;
	}

	boolean getIsSendNowAvailable() {
		return _isSendNowAvailable;
	}

	public void setUseImmediateDelivery(boolean useImmediateDelivery) {
		_useImmediateDelivery = useImmediateDelivery;
	}

	boolean getUseImmediateDelivery() {
		return _useImmediateDelivery;
	}

	public void setUseSendPreviewNow(boolean previewNow) {
		_useSendPreviewNow = previewNow;
	}

	boolean getUseSendPreviewNow() {
		return _useSendPreviewNow;
	}

	public void setIsNonSchedulable(boolean shouldEnable) {
		_isNonSchedulable = shouldEnable;
	}

	boolean isNonSchedulable() {
		return _isNonSchedulable;
	}

	/** Whether the option to reuse a valid dataset cache is shown. */
	public void setUseDatasetCache(boolean setDatasetCache) {
		_useDatasetCache = setDatasetCache;
	}

	boolean getUseDatasetCache() {
		return _useDatasetCache;
	}

	/** Whether the option to reuse a valid dataset cache is checked. */
	public void setDatasetCacheAailable(boolean datasetCacheAvailable) {
		_isDatasetCacheAvailable = datasetCacheAvailable;
	}

	boolean isDatasetCacheAvailable() {
		return _isDatasetCacheAvailable;
	}

	public void setSendNow(boolean sendNow) {
		_isSendNow = sendNow;
	}

	boolean isSendNowSet() {
		return _isSendNow;
	}

	public void setPageByChanged(boolean pageByChanged) {
		_isPageByChanged = pageByChanged;
	}

	boolean isPageByChanged() {
		return _isPageByChanged;
	}

	String getSendNowArg() {
		return getArg(256011);
	}

	String getTriggerArg() {
		return getArg(256002);
	}

	String getFileNameArg() {
		return getArg(256021);
	}

	String getUseDatasetCacheArg() {
		return getArg(256095);
	}

	String getIsContentDiffArg() {
		return getArg(256066);
	}

	/** Whether the user is choosing other content for the alert than the subscribed one. */
	boolean isAboutToSelectDifferentContent() {
		return getSubscriptionBean() != null && getSubscriptionBean().isDiffContentForAlertSelected();
	}

	/** Whether the alert already sends other content than the subscribed one. */
	boolean isAlertContentDifferentFromSubscriptionContent() {
		try {
			return subscription != null && subscription.getContent() != null
				&& subscription.getContent().isAlertContentDifferentFromSubscriptionContent();
		} catch (WebObjectsException e) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "isAlertContentDifferentFromSubscriptionContent", "Cannot read the subscription content", e);
			return false;
		}
	}

	/** The delivery settings of the subscription. */
	public WebSubscriptionDeliveryModeProperties getDeliveryMode() {
		return subscription == null ? null : subscription.getDeliveryMode();
	}

	///////////////////////////////////////////////////////////////////////////
	// Parts
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Renders why no subscription can be made: the schedules are disabled for the object, or the
	 * project has none.
	 * @return true when the subscription can be scheduled
	 */
	boolean validateProjectSchedules(MarkupOutput output) {
		if (isNonSchedulable()) {
			HTMLHelper.generateIndent(output, indent);
			WebSubscriptionTransformHelper.getSchedulesDisabledError(output, getAppContext());
			return false;
		}
		if (getTriggers() == null || getTriggers().size() == 0) {
			HTMLHelper.generateIndent(output, indent);
			WebSubscriptionTransformHelper.getInvalidSchedulesError(output, getAppContext());
			return false;
		}
		return true;
	}

	/**
	 * Renders the field with the name of the subscription.
	 */
	protected void renderSubscriptionName(MarkupOutput output) {
		String nameArg = getArg(256070);
		if (StringUtils.isEmpty(nameArg)) {
			return;
		}
		String name = subscription == null ? null : subscription.getName();
		if (StringUtils.isEmpty(name)) {
			name = getObjectNameFromBean();
		}
		Tag divTag = getTagsFactory().newDivTag();
		divTag.setId("DIV_" + nameArg);
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", nameArg);
		labelTag.addTextChild("Name:"); //NOI18N
		divTag.addChild(labelTag);
		divTag.addChild(HTMLHelper.newInputText(nameArg, name, "60", "250", newNamespaceEncoder()));
		divTag.render(output);
	}

	/**
	 * Renders the schedule list: one option per trigger, the current one selected, then the
	 * send-now option where the widget offers one.
	 */
	void renderTriggersSection(Tag parent) {
		String triggerArg = getTriggerArg();
		SimpleList triggers = getTriggers();

		Tag triggerDiv = getTagsFactory().newDivTag();
		triggerDiv.setId("DIV_SCHEDULE");

		Tag triggerLabel = getTagsFactory().newTag("label");
		triggerLabel.setAttribute("for", triggerArg);
		triggerLabel.addTextChild(getDescriptor(3464));
		triggerDiv.addChild(triggerLabel);

		SelectTag scheduleList = getTagsFactory().newSelectTag();
		scheduleList.setId(triggerArg);
		scheduleList.setAttribute("name", triggerArg);
		scheduleList.setAttribute("size", "1");
		if (isDHTML) {
			// hides the send-now checkbox for send-now schedules
			scheduleList.setAttribute("onchange", "disableSendPreview(this, 'DIV_" + getSendNowArg() + "');");
		}
		String currentId = getTriggerId();
		if (triggers != null) {
			for (int i = 0; i < triggers.size(); i++) {
				WebSubscriptionTrigger trigger = (WebSubscriptionTrigger) triggers.item(i);
				HTMLHelper.generateOPTION(scheduleList.getContent(), indent, trigger.getID(), trigger.getName(),
					!isSendNowSet() && trigger.getID().equals(currentId), " SendNow=\"" + trigger.isSendNow() + "\"");
			}
		}
		renderSendNowTrigger(scheduleList, isSendNowSet());
		triggerDiv.addChild(scheduleList);
		parent.addChild(triggerDiv);
	}

	/**
	 * Adds the send-now option to the schedule list when sending now is offered with immediate
	 * delivery.
	 */
	protected void renderSendNowTrigger(SelectTag trigger, boolean isSelected) {
		if (getIsSendNowAvailable() && getUseImmediateDelivery()) {
			HTMLHelper.generateOPTION(trigger.getContent(), indent, "", getDescriptor(2331), isSelected, " SendNow=\"true\"");
		}
	}

	/**
	 * Renders the "send a preview now" checkbox when the widget offers it.
	 */
	protected void renderSendPreviewCheckbox(Tag parent) {
		if (!getUseSendPreviewNow()) {
			return;
		}
		String sendNowArg = getSendNowArg();
		Tag sendNowDiv = getTagsFactory().newDivTag();
		sendNowDiv.setId("DIV_" + sendNowArg);
		sendNowDiv.setCssClass("chk");
		sendNowDiv.addChild(HTMLHelper.newInputCheck(sendNowArg, "1", isSendNowSet(), newNamespaceEncoder()));
		// the unchecked box posts nothing, so the hidden field gives the false value
		sendNowDiv.addChild(HTMLHelper.newInputHidden(sendNowArg, "0", newNamespaceEncoder()));
		Tag sendNowLabel = getTagsFactory().newTag("label");
		sendNowLabel.setAttribute("for", sendNowArg);
		sendNowLabel.addTextChild(getPreviewDescriptor());
		sendNowDiv.addChild(sendNowLabel);
		parent.addChild(sendNowDiv);
	}

	/** Label of the send-now checkbox. */
	String getPreviewDescriptor() {
		return getDescriptor(2502);
	}

	/**
	 * Whether the subscription can be burst over the values of an attribute.
	 */
	protected boolean canBurst() {
		return false;
	}

	/**
	 * Renders the section holding the burst settings, hidden when the subscription cannot be
	 * burst; the client fills it from the burst properties of the bone.
	 */
	protected void renderBurst(Tag parent) {
		Tag burstDiv = getTagsFactory().newDivTag();
		burstDiv.setId("DIV_Burst");
		if (!canBurst()) {
			burstDiv.setStyle("display:none");
		}
		parent.addChild(burstDiv);
	}

	/** Text put in place of the spaces of the file name; empty for none. */
	String getFileNameSpaceDelimiter() {
		return "";
	}

	/**
	 * Renders the hidden field carrying the file name's space delimiter.
	 */
	void renderFileNameSpaceDelimiter(Tag parent) {
		String delimiterArg = getArg(256081);
		if (StringUtils.isEmpty(delimiterArg)) {
			return;
		}
		parent.addChild(HTMLHelper.newInputHidden(delimiterArg, getFileNameSpaceDelimiter(), newNamespaceEncoder()));
	}

	/**
	 * Renders the hidden field carrying the path of the web application, for links sent with the
	 * subscription.
	 */
	void renderHiddenInputForAppPath(MarkupOutput output) {
		String pathArg = getArg(256067);
		if (StringUtils.isEmpty(pathArg)) {
			return;
		}
		HTMLHelper.newInputHidden(pathArg, getAppContext().getServletPath(), newNamespaceEncoder()).render(output);
	}

	void renderInfoImage(Tag parent) {
		renderInfoImage(parent, true);
	}

	/**
	 * Adds the info image whose tooltip explains the dynamic text a field accepts.
	 */
	void renderInfoImage(Tag parent, boolean show) {
		if (!show) {
			return;
		}
		ImageTag infoImage = getTagsFactory().newImageTag();
		infoImage.setSrc(getImageBasePath() + "info.gif");
		infoImage.setWidth("15");
		infoImage.setHeight("15");
		infoImage.setAlt(getDescriptor(3120) + TOOLTIP_LINE_SEPARATOR + getDescriptor(9280));
		infoImage.setAttribute("align", "top");
		parent.addChild(infoImage);
	}

	/**
	 * A labelled drop-down with one option per entry of values (value to text), the selected
	 * value chosen.
	 */
	Tag renderSingleSelect(String label, String name, Map<String, String> values, String selected) {
		Tag div = getTagsFactory().newDivTag();
		Tag labelTag = getTagsFactory().newTag("label");
		labelTag.setAttribute("for", name);
		labelTag.addTextChild(label);
		div.addChild(labelTag);
		SelectTag select = getTagsFactory().newSelectTag();
		select.setId(name);
		select.setAttribute("name", name);
		for (Map.Entry<String, String> entry : values.entrySet()) {
			HTMLHelper.generateOPTION(select.getContent(), indent, entry.getKey(), entry.getValue(),
				entry.getKey().equals(selected), "");
		}
		div.addChild(select);
		return div;
	}

	///////////////////////////////////////////////////////////////////////////
	// Bone
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the properties of the widget's client object.
	 */
	protected void setBoneProperties(JsonGenerator generator) {
		generator.setProperty("sendNowArgName", getSendNowArg());
		generator.setProperty("triggerArgName", getTriggerArg());
		generator.setProperty("isSendNow", isSendNowSet());
		generator.setProperty("canBurst", canBurst());
		generator.setProperty("pageByChanged", isPageByChanged());
	}

	/**
	 * Writes the queued onload calls, then in DHTML the widget's client object.
	 */
	@Override
	protected void renderOnLoadJavascript(MarkupOutput output) {
		super.renderOnLoadJavascript(output);
		if (!isDHTML) {
			return;
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "renderOnLoadJavascript", "Registering the subscription widget bone");
		}
		ClientSideHelper helper = new ClientSideHelper(getAppContext());
		setBoneProperties(helper.getBonePropertiesGenerator());
		helper.generateRegisterBoneJS(output, "fsSubscription");
	}
}
