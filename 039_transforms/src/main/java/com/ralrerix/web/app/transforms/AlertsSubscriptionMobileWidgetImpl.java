/*
 * Renders the form controls for editing a mobile alert subscription. renderMobileAlertsSpecific
 * fills a fieldset in a set order: a push-notification checkbox, a subject input, a custom message
 * textarea, the same-or-different content radios, a badge checkbox with a metric dropdown, and
 * then the send-now control. Most of these controls read the shared subscription and are disabled
 * when push notification is off, so that checkbox's saved state shapes the rest of the form. The
 * editor bean passed to setAlertsEditorBean supplies a container metric, which is a fallback when
 * preselecting the badge metric.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AlertsEditorBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.EnumSubscriptionBeanEvents;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebMetric;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeMobileProperties;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeProperties;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

import java.util.List;

public class AlertsSubscriptionMobileWidgetImpl extends
		SubscriptionMobileWidgetImpl {
	/**
	 * Optional. When it is null, or its container is not a WebTemplateMetric, no container metric
	 * ID is available and badge selection skips that fallback.
	 */
	private AlertsEditorBean _alertsBean = null;

	/**
	 * Returns the ID of the metric behind the editor bean's container, or null when there is no
	 * bean or the container is not a template metric.
	 */
	private String getContainerMetricID() {
		String containerMetricID = null;
		if (_alertsBean != null && (_alertsBean.getContainer() instanceof WebTemplateMetric)) {
			WebTemplateMetric templateMetric = (WebTemplateMetric) _alertsBean.getContainer();
			if(templateMetric != null) {
				containerMetricID = templateMetric.getMetric().getID();
			}
		}
		return containerMetricID;
	}
	
	public void setAlertsEditorBean(AlertsEditorBean bean) {
		_alertsBean = bean;
	}

	/**
	 * Each argument name is shared by a visible control and its hidden companion field, so both
	 * post under the same request parameter.
	 */
	String getIsPushNotifyArg() {
		return getArg(EnumSubscriptionBeanEvents.SUBSCRIPTION_EVENT_ARGUMENT_IS_PUSH_NOTIFY);
	}

	String getIsUpdateBadgeArg() {
		return getArg(EnumSubscriptionBeanEvents.SUBSCRIPTION_EVENT_ARGUMENT_IS_UPDATE_BADGE);
	}

	String getBadgeMetricIdArg() {
		return getArg(EnumSubscriptionBeanEvents.SUBSCRIPTION_EVENT_ARGUMENT_BADGE_METRIC_ID);
	}

	/** Whether the alert sends a push notification; false without a subscription. */
	boolean isPushNotifySet() {
		return subscription != null && subscription.isPushNotify();
	}

	/** Whether the alert updates the application badge; false without a subscription. */
	boolean isUpdateBadgeSet() {
		return subscription != null && subscription.isUpdateBadge();
	}

    /**
     * Localized legend text padded with two non-breaking spaces on each side.
     */
    String getFieldSetLabel() {
        return "&nbsp;&nbsp;" + getDescriptor(5984) +"&nbsp;&nbsp;";
    }

	/**
	 * Subject and message are written straight into the fieldset's content output, while the other
	 * controls are attached as child tags of the same fieldset.
	 */
	protected void renderMobileAlertsSpecific(Tag subscriptionFieldSet) {
    	subscriptionFieldSet.addChild(renderPushNotifyCheckBox());
      	renderSubjectField(subscriptionFieldSet.getContent());    	  	
      	renderCustomMessageField(subscriptionFieldSet.getContent());
    	subscriptionFieldSet.addChild(renderDiffContentField());
      	subscriptionFieldSet.addChild(renderUpdateBadgeField());
		renderSendNow(subscriptionFieldSet);		
    	subscriptionFieldSet.addChild("br");
	}

	/**
	 * The 100-character limit is applied twice: once when the saved text is truncated here, and
	 * again by the browser key handlers that receive the same number.
	 */
	void renderCustomMessageField(MarkupOutput output) {
    	String customMessage = getCustomMessage();
    	String customMessageName = getArg(256015);    	
    	String textTemp = ""; //NOI18N 	          
        int maxlength = 100;        
        
        Tag divTag = getTagsFactory().newDivTag();        
             
    	Tag labelTag = getTagsFactory().newTag("label");
    	labelTag.setAttribute("for", customMessageName);
    	labelTag.addTextChild(getDescriptor(2773));
    	
    	divTag.addChild(labelTag);
    	
    	// A null message leaves the textarea empty. A 130-character message keeps only its first
    	// 100 characters.
    	if (customMessage != null) {
			if (customMessage.length() > maxlength) {
				textTemp = customMessage.substring(0, maxlength);
			} else {
				textTemp = customMessage;
			} 
    	}
    	Tag textArea = divTag.addChild(TagsFactory
				.getInstance().newTag("textarea"));
    	
    	
    	textArea.setAttribute("name", customMessageName);
    	textArea.setAttribute("id", customMessageName);
		textArea.setAttribute("cols", "97"); //NOI18N
		textArea.setAttribute("rows", "3"); //NOI18N
		textArea.setAttribute("onkeydown", "return CheckTextAreaMaxLengthForMessage(event, this,"
						+ maxlength + ");"); //NOI18N
		textArea.setAttribute("onkeyup", "return LimitTextAreaMaxLengthForMessage(this,"
						+ maxlength + ");"); //NOI18N
		// Browsers do not submit disabled fields, so the message is only posted when push
		// notification is saved as on.
		if (!isPushNotifySet()) {
		    textArea.setAttribute("disabled", "1");			
		}
		// The text is passed through a markup output's HTML append first. Carriage returns and
		// line feeds are then written as numeric character references inside the textarea body.
		MarkupOutput mo = WebBeanFactory.getInstance().newMarkupOutput();
		mo.appendHtml(textTemp);
		textTemp = mo.getCopyAsString();
		textTemp = textTemp.replaceAll("\r", "&#13;"); //NOI18N
		textTemp = textTemp.replaceAll("\n", "&#10;"); //NOI18N
		textArea.addTextChild(textTemp);
		divTag.render(output);
    }

    /**
     * Builds a labelled subject input inside the DIV_Subject div, disabled unless push
     * notification is set.
     */
    void renderSubjectField(MarkupOutput output) {
    	String subject = getSubject();
        String subjectArg = getArg(256010);
        Tag divTag = getTagsFactory().newDivTag();  
        divTag.setId("DIV_Subject");
    	Tag labelTag = getTagsFactory().newTag("label");
    	labelTag.setAttribute("for", subjectArg);
    	labelTag.addTextChild(getDescriptor(3471));
    	divTag.addChild(labelTag);
        InputTag subjectField = HTMLHelper.newInputText(subjectArg, subject, "100", "50", newNamespaceEncoder()); //NOI18N
		if (!isPushNotifySet()) {
			subjectField.setAttribute("disabled", "1"); //NOI18N
		}
		subjectField.render(divTag.getContent());
		divTag.render(output);
    }
	
	/**
	 * Needs a non-null subscription, which it dereferences directly. With a mobile delivery mode,
	 * that mode's message title is used, and an empty title falls back to the object-based
	 * subject. With any other delivery mode the default "mobile alert" stays, because it is not
	 * empty.
	 */
	String getSubject(){
    	String subjectMobile = "mobile alert";
    	
             
        WebSubscriptionDeliveryModeProperties deliveryMode = subscription.getDeliveryMode();
    	if (deliveryMode != null 
    			&& deliveryMode instanceof WebSubscriptionDeliveryModeMobileProperties) {
    		subjectMobile = ((WebSubscriptionDeliveryModeMobileProperties)deliveryMode).getMessageTitle();
    	}

        if ( StringUtils.isEmpty(subjectMobile) ) {
        	subjectMobile = getSubjectNameFromBean();
        }
        return subjectMobile;
    } 
    
    /**
     * Emits three options with values 2, 4 and 8. The option equal to getMobileDeviceType is
     * marked selected; any other stored value leaves none marked.
     */
    protected void renderMobileDeviceTypesSelect(SelectTag mobileDeviceTypesSelect) {
    	int deviceType = getMobileDeviceType();
		HTMLHelper.generateOPTION(
				String.valueOf(2), 
				getMobileDeviceName(2), 
				deviceType == 2)
				.render(mobileDeviceTypesSelect.getContent());
		HTMLHelper.generateOPTION(
				String.valueOf(4), 
				getMobileDeviceName(4), 
				deviceType == 4)
				.render(mobileDeviceTypesSelect.getContent());	
		HTMLHelper.generateOPTION(
				String.valueOf(8), 
				getMobileDeviceName(8), 
				deviceType == 8)
				.render(mobileDeviceTypesSelect.getContent());
	}

	/**
	 * Adds the NCScripts.js reference only when the caller asks for it. Otherwise nothing is
	 * written.
	 */
	protected void renderJSReference(MarkupOutput searchJSReference, boolean needSearchProductSet) {
        if (needSearchProductSet) {
            HTMLHelper.generateDynamicScript(searchJSReference, getAppContext(), "NCScripts.js", "ncScript");            
        }
    }
	
	/**
	 * Descriptor 5985 is used as a template, and its "##" placeholder is replaced with the object
	 * name.
	 */
	String getSubjectNameFromBean(){
		return StringUtils.replaceString(getDescriptor(5985), "##", getObjectNameFromBean()); //NOI18N
	}	
	
	/**
	 * Both radios post under getIsContentDiffArg: "0" means same content and "1" means different
	 * content. The "1" radio is checked when the user is about to pick different content or the
	 * saved alert content already differs. Push notification being off disables the radios, but
	 * not the browse button.
	 */
	Tag renderDiffContentField() {
		Tag alertContentDiv = TagsFactory.getInstance().newDivTag();
		
    	boolean isPushNotifySet = isPushNotifySet();
		boolean isaboutToSelectContent = isAboutToSelectDifferentContent() || isAlertContentDifferentFromSubscriptionContent();

		InputTag isContentDiffRadio = HTMLHelper.newInputRadio(
				getIsContentDiffArg(), "0", //NOI18N
				!isaboutToSelectContent, newNamespaceEncoder());
				
		isContentDiffRadio
				.setAttribute("onclick",
						"updateAlertObjSelector(this, false); submitAlertsForm(this, " + isAlertContentDifferentFromSubscriptionContent() + ");"); //NOI18N
		if (!isPushNotifySet) {
			isContentDiffRadio.setAttribute("disabled", "1"); //NOI18N
		}
				
		alertContentDiv.addChild(isContentDiffRadio);
		Tag sameContentSpanTag = alertContentDiv.addChild("span");
		sameContentSpanTag.addTextChild(getDescriptor(5641));
		sameContentSpanTag.addChild("br"); //NOI18N
		InputTag isContentDiffRadio1 = HTMLHelper.newInputRadio(
				getIsContentDiffArg(), "1", isaboutToSelectContent, newNamespaceEncoder()); //NOI18N
		isContentDiffRadio1
				.setAttribute("onclick",
						"updateAlertObjSelector(this, true);openAlertsObjSelector(this, 'bean', 'mobileAlertsObjSelector', 5010);"); //NOI18N
		if (!isPushNotifySet) {
			isContentDiffRadio1.setAttribute("disabled", "1"); //NOI18N
		}
		alertContentDiv.addChild(isContentDiffRadio1);
		
		// A hidden "0" under the same name follows the radios.
		alertContentDiv.addChild(HTMLHelper.newInputHidden(getIsContentDiffArg(), "0", newNamespaceEncoder())); //NOI18N
		
		Tag diffContentSpanTag = alertContentDiv.addChild("span");		
		diffContentSpanTag.addTextChild(getDescriptor(16429, "Send a different report, document, or dossier")); //NOI18N
		
		Tag objectNameSpanTag = alertContentDiv.addChild("span");
		objectNameSpanTag.setId("contentName");
		objectNameSpanTag.addTextChild(subscription.getContentForAlert().getName(),
                true);
		// The content name looks enabled only when different content is chosen and push
		// notification is on.
		objectNameSpanTag.setCssClass(isaboutToSelectContent && isPushNotifySet
				? "alertContentNameSpanEnabled" : "alertContentNameSpanDisabled");
		
		InputTag diffContentButton = TagsFactory.getInstance()
		.newInputButtonTag();
		alertContentDiv.addChild(diffContentButton);
		diffContentButton.setId("alertsObjBrowse"); //NOI18N
		diffContentButton
				.setAttribute("onclick",
						"openAlertsObjSelector(this, 'bean', 'mobileAlertsObjSelector', 5010);"); //NOI18N
		if (!isaboutToSelectContent) {
			diffContentButton.setAttribute("disabled", "1"); //NOI18N
		}
		diffContentButton.setValue("..."); //NOI18N
		return alertContentDiv;
	}
	
	/**
	 * The checkbox posts "1" when ticked. The hidden "0" under the same name still posts a value
	 * when it is unticked, because browsers omit unchecked boxes.
	 */
	Tag renderPushNotifyCheckBox() {
		Tag divNode = getTagsFactory().newDivTag();  
        InputTag checkBox;
		Tag span = getTagsFactory().newSpanTag();
		divNode.setId("DIV_" + getIsPushNotifyArg());
		boolean isPushNotifySet = isPushNotifySet();
		checkBox = HTMLHelper.newInputCheck(getIsPushNotifyArg(), "1", isPushNotifySet, newNamespaceEncoder());
		checkBox.setAttribute("onclick",
				"updatePushNotifyField();"); //NOI18N
		checkBox.render(span.getContent());
		HTMLHelper.newInputHidden(getIsPushNotifyArg(), "0", newNamespaceEncoder())
		.render(span.getContent());
		divNode.addChild(span);
		divNode.addTextChild("Send push notification");
		return divNode;
	}
	
	/**
	 * Builds the badge checkbox and a dropdown listing the metrics of the alert's content. The
	 * dropdown is disabled unless badge updating is set.
	 */
	Tag renderUpdateBadgeField() {
		Tag divNode = getTagsFactory().newDivTag();
		InputTag checkBox;
		Tag span = getTagsFactory().newSpanTag();
		divNode.setId("DIV_" + getIsUpdateBadgeArg());
		boolean isUpdateBadgeSet = isUpdateBadgeSet();
		checkBox = HTMLHelper.newInputCheck(getIsUpdateBadgeArg(), "1", isUpdateBadgeSet, newNamespaceEncoder());
		checkBox.setAttribute("onClick", "updateBadgeField()");
		checkBox.render(span.getContent());
		HTMLHelper.newInputHidden(getIsUpdateBadgeArg(), "0", newNamespaceEncoder())
				.render(span.getContent());
		
		divNode.addChild(span);
		divNode.addTextChild(getDescriptor(15591));
		
		SelectTag mobileDeviceTypesSelect;
		mobileDeviceTypesSelect = getTagsFactory().newSelectTag();
		mobileDeviceTypesSelect.setId(getBadgeMetricIdArg());
		if (!isUpdateBadgeSet) {
			mobileDeviceTypesSelect.setAttribute("disabled", "1");
		}
		
		// select the saved badge metric, else the container metric, else the first one
		String alertDefId = null;
		String containerMetricID = getContainerMetricID();
		
    	WebObjectInfo obj = subscription.getContentForAlert();
        List metrics = WebSubscriptionTransformHelper.getMetricsFromObject(obj.getFactory(), obj.getID(), obj.getType());
        String metricId = null;
        WebObjectInfo metricObjectInfo = null;
        // With no metric list the select is rendered empty.
        if (metrics != null) {
        	// If reading the saved badge metric throws, metricId stays null and the container or
        	// first-metric fallback applies.
        	try {
				metricId = getSubscriptionBean().getSubscription().getBadgeMetricId();
			} catch (WebBeanException e) {
			}
        	// Example with metrics A, B, C: a saved badge B selects B; with no saved badge but
        	// container metric C, C is selected; with neither, A is selected. A metric with an
        	// empty ID goes to the last branch and is selected only if it is first.
        	for (int i = 0;i < metrics.size(); i++) {
        		String metricObjID = ((WebMetric)metrics.get(i)).getID();
        		Tag optionBadge;
        		if (!StringUtils.isEmpty(metricId) && !StringUtils.isEmpty(metricObjID)) {
        			// A compareTo result of zero means the two IDs are equal strings.
        			optionBadge = HTMLHelper.generateOPTION(metricObjID, ((WebMetric)metrics.get(i)).getName(), metricObjID.compareTo(metricId) == 0);
        		} else if (!StringUtils.isEmpty(containerMetricID) && !StringUtils.isEmpty(metricObjID)) {
        			optionBadge = HTMLHelper.generateOPTION(metricObjID, ((WebMetric)metrics.get(i)).getName(), metricObjID.compareTo(containerMetricID) == 0);
        		} else {
        			optionBadge = HTMLHelper.generateOPTION(metricObjID, ((WebMetric)metrics.get(i)).getName(), i == 0);
        		} 
        		optionBadge.render(mobileDeviceTypesSelect.getContent());
        	}
        }
		
		divNode.addChild(mobileDeviceTypesSelect);

		return divNode;
	}
}
