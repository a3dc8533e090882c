/*
 * Renders the alert-specific parts of the email subscription form: the legend text, a default
 * subject built from the object name, and extra options. renderOtherOptions adds the send-preview
 * checkbox, then the same-or-different content radios, a hidden default field, the content name
 * and a browse button. No control here depends on a push-notification setting; only the browse
 * button is disabled, and only while same content is chosen.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

class AlertsSubscriptionWidgetImpl extends EmailSubscriptionWidgetImpl {
    String getFieldSetLabel() {
        return "&nbsp;&nbsp;" + getDescriptor(5984) +"&nbsp;&nbsp;";
    }

    /**
     * Inserts the parent's object-based subject into descriptor 5985 at its "##" placeholder.
     */
    String getSubjectFromObjectName() {
        return StringUtils.replaceString(getDescriptor(5985), "##", super.getSubjectFromObjectName());
    }

    void renderOtherOptions(Tag subscriptionFieldSet) {
        renderSendPreviewCheckbox(subscriptionFieldSet);
        subscriptionFieldSet.addChild("br");

        Tag alertContentDiv = TagsFactory.getInstance().newDivTag();
        subscriptionFieldSet.addChild(alertContentDiv);
        // True when the user is picking different content or the saved alert content already
        // differs. It checks the "1" radio and enables the browse button and the name styling.
        boolean  isContentDiffTag = isAboutToSelectDifferentContent() || isAlertContentDifferentFromSubscriptionContent();
        InputTag  isContentDiffRadio = HTMLHelper.newInputRadio(
                getIsContentDiffArg(),
                "0",
                !isContentDiffTag , newNamespaceEncoder());
        // The boolean is written into the script as a literal true or false for submitAlertsForm.
        isContentDiffRadio.setAttribute("onclick", "updateAlertObjSelector(this, false); submitAlertsForm(this, " + isAlertContentDifferentFromSubscriptionContent() + ");");
        alertContentDiv.addChild(isContentDiffRadio);

        Tag sameContentSpanTag = alertContentDiv.addChild("span");
        sameContentSpanTag.addTextChild(getDescriptor(5641));
        sameContentSpanTag.addChild("br"); //NOI18N
        InputTag  isContentDiffRadio1 = HTMLHelper.newInputRadio(
                getIsContentDiffArg(),
                "1",
                isContentDiffTag , newNamespaceEncoder());
        isContentDiffRadio1.setAttribute("onclick", "updateAlertObjSelector(this, true);openAlertsObjSelector(this, 'bean', 'alertsObjSelector', 5010);");
        alertContentDiv.addChild(isContentDiffRadio1);

        // A hidden "0" posted under the same name as the radios.
        alertContentDiv.addChild(HTMLHelper.newInputHidden(getIsContentDiffArg(), "0", newNamespaceEncoder()));

        Tag diffContentSpanTag = alertContentDiv.addChild("span");
        diffContentSpanTag.addTextChild(getDescriptor(16429, "Send a different report, document, or dossier")); //NOI18N
        
        Tag objectNameSpanTag = alertContentDiv.addChild("span");
		objectNameSpanTag.setId("contentName");
		objectNameSpanTag.addTextChild(subscription.getContentForAlert().getName(),
                true);
		objectNameSpanTag.setCssClass(isContentDiffTag ? "alertContentNameSpanEnabled" : "alertContentNameSpanDisabled");
        
        InputTag diffContentButton = TagsFactory.getInstance().newInputButtonTag();
        alertContentDiv.addChild(diffContentButton);
        diffContentButton.setId("alertsObjBrowse");
        diffContentButton.setAttribute("onclick", "openAlertsObjSelector(this, 'bean', 'alertsObjSelector', 5010);");
		if(!isContentDiffTag){
			diffContentButton.setAttribute("disabled", "1");
		}
        diffContentButton.setValue("...");
    }
}
