/*
 * Renders the FTP delivery form as one fieldset and reads its values from the subscription's FTP
 * delivery-mode properties. renderElement adds a script when DHTML is on. Only if the project
 * schedules validate does it append, in order: name, object, triggers, locations, formats and
 * delimiters for reports, file name, preview checkbox, advanced options and notification. It then
 * adds the on-load script. Each property getter casts the delivery mode, so the subscription must
 * hold FTP delivery properties. Empty file and zip names fall back to the object name.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebSubscriptionDeliveryModeFTPProperties;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;

class SubscriptionFTPWidgetImpl extends SubscriptionFileWidgetImpl implements SubscriptionFTPWidget {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionFTPWidgetImpl";

    private boolean _isDeliveryNotificationAvailable;

    public MarkupOutput renderElement() {
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();


        if (isDHTML)
            HTMLHelper.generateDynamicScript(output, getAppContext(), "NCScripts.js", "ncScript");

        // When validation fails, the output holds only the optional script and whatever
        // validateProjectSchedules wrote to it.
        if (validateProjectSchedules(output)) {
            Tag fieldSetTag = getTagsFactory().newTag("fieldSet");
            fieldSetTag.setId("fsSubscription");

            Tag legendTag = getTagsFactory().newTag("legend");
            legendTag.addTextChild(getFieldSetLabel());
            fieldSetTag.addChild(legendTag);

            renderSubscriptionName(fieldSetTag.getContent());

            renderObjectName(fieldSetTag.getContent(), getObjectName());

            renderTriggersSection(fieldSetTag);

            renderLocations(fieldSetTag.getContent());

            // Compression, format and delimiter controls appear only when isReport or isRWD is
            // true.
            if (isReport() || isRWD()) {
                setCompressionOptions();

                renderDeliveryFormats(fieldSetTag.getContent());

                // Delimiters show for non-recipient instances, or for recipient instances only
                // when the current format is plain text.
                if (!isRecipientInstance() || isReportPlainText(getCurrentFormat()))
                    renderDelimiters(fieldSetTag);
            }

            renderFileNameField(fieldSetTag.getContent());

            renderOtherOptions(fieldSetTag);

            fieldSetTag.addChild("br");

            renderAdvancedOptions(fieldSetTag.getContent());

            renderDeliveryNotification(fieldSetTag);

            // Rendered only after all children are added, and before the on-load script.
            fieldSetTag.render(output);

            renderOnLoadJavascript(output);
        }

        return output;
    }
    
    boolean hasPrivilegeToCreateAddress() {
    	return isCreateFtpLocation();
    }


    String getFieldSetLabel() {
        return "&nbsp;&nbsp;" + getDescriptor(0x2dcf) +
                "&nbsp;&nbsp;";
    }

    void renderOtherOptions(Tag fieldsetTag) {
        renderSendPreviewCheckbox(fieldsetTag);
    }

    protected boolean checkCompressionEnabled() {
        return checkCompressionEnabled(139);
    }

    void renderFileNameField(MarkupOutput out) {
        // add filename
        String fileName = getFileName();

        // The label's for attribute and the input's name both use this value, which links the
        // label to the field.
        String fileNameArg = getArg(256021);

        Tag parentNode = getTagsFactory().newDivTag();
        parentNode.setId("DIV_" + getFileNameArg());

        Tag labelTag = getTagsFactory().newTag("label");
        labelTag.setAttribute("for", fileNameArg);

        labelTag.addTextChild(getDescriptor(0xcdc));

        parentNode.addChild(labelTag);

        // Prefilled with getFileName, which has already been passed through replaceFileName.
        InputTag inputTag = HTMLHelper.newInputText(fileNameArg, fileName, "60", "250", newNamespaceEncoder());

        // FLD repeats the visible label descriptor on the input.
        inputTag.setAttribute("FLD", getDescriptor(0xcdc));

        inputTag.setAttribute("DTY", "102");

        inputTag.render(parentNode.getContent());

        // render info image
        renderInfoImage(parentNode);

        // render file name space delimiter
        renderFileNameSpaceDelimiter(parentNode);

        parentNode.render(out);
    }

    WebSubscriptionDeliveryModeFTPProperties getFTPDeliveryProperties() {
        // Every FTP getter below goes through this cast, which throws ClassCastException if the
        // delivery mode is another type.
        return (WebSubscriptionDeliveryModeFTPProperties)subscription.getDeliveryMode();
    }

    String getCompressedFileName() {
        String zipFileName = getFTPDeliveryProperties().getZipFileName();

        // An empty zip name falls back to the bean's object name before replaceFileName is
        // applied.
        if (StringUtils.isEmpty(zipFileName)) {
            zipFileName = getObjectNameFromBean();
        }

        return StringUtils.replaceFileName(zipFileName);
    }

    String getFileName() {
        String fileName = getFTPDeliveryProperties().getFileName();

        // Same fallback as the zip name: an empty file name becomes the object name, then is
        // passed through replaceFileName.
        if (StringUtils.isEmpty(fileName)) {
            fileName = getObjectNameFromBean();
        }

        return StringUtils.replaceFileName(fileName);
    }

    String getZipPassword() {
        return getFTPDeliveryProperties().getZipFilePassword();
    }

    String getNoAddressMsg() {
        return getDescriptor(0x2ea3);
    }

    boolean isZipProtected() {
        return getFTPDeliveryProperties().isZipFileProtected();
    }

    String getFileNameSpaceDelimiter() {
        String fileDelimiter = getFTPDeliveryProperties().getSpaceDelimiter();
        // Any value that isEmpty accepts is turned into the empty string before it is returned.
        if (StringUtils.isEmpty(fileDelimiter)) {
            fileDelimiter = "";
        }
        return fileDelimiter;
    }
}
