package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;

/**
 * 
 * <code>SendNowWidget</code> represents a widget which allows
 * the user to configure parameters for send now of an object (report or
 * document).
 * 
 */
class SendNowWidgetImpl extends AbstractSubscriptionWidget implements
		SendNowWidget {

	/** 
     * name of class for log
     */
	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.SendNowWidgetImpl";

	SendNowWidgetImpl() {

	}

	public MarkupOutput renderElement() {

		// Entry and exit are logged only when FINE logging is enabled.
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderElement");

		MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

		// Output format 2 is treated as DHTML. Without a web component the output is plain HTML
		// with no helper script.
		if (getWebComponent() != null)
			isDHTML = getWebComponent().getOutputFormat() == 2;
		else
			isDHTML = false;

		// Render the script containing some needed functions
		if (isDHTML) {
			// This adds the script holding functions needed by the rendered fields.
			HTMLHelper.generateDynamicScript(output, getAppContext(),
					"NCScripts.js", "ncScript");
		}
		// Begin rendering the page

		// Field-set -------------------------------------------------------//
		Tag fieldSet = getTagsFactory().newTag("fieldSet");
		fieldSet.setId("fsSubscription");

		// Field-set Legend -------------------------------------------------/

		Tag legend = getTagsFactory().newTag("legend");
		// The descriptor 3462 supplies the legend text.
		legend.addTextChild(getDescriptor(3462));
		fieldSet.addChild(legend);

		fieldSet.addChild("br");
		// Object name -------------------------------------------------------/
		renderObjectName(fieldSet.getContent(), getObjectName());
		fieldSet.addChild("br");

		// email address area including file and subject
		// send to

		renderAddressList(fieldSet.getContent(), getAddresses(),
				getLocationID(), getLocationArg(), getAddressTypeArg(),
				getNewAddressValue(), getNewAddressArg(), getDevices(),
				getDeviceId(), getDeviceArg(), true, true, true);

		// Delivery formats are shown only for object types 3 and 14081, and only when at least one
		// format is available.
		if ((getSubscriptionObjectType() == 3 || getSubscriptionObjectType() == 14081)
				&& getAvailableFormats() != null
				&& getAvailableFormats().size() > 0) {

			renderDeliveryFormats(fieldSet.getContent(),
					getAvailableFormats(), getCurrentFormat(),
					getCompressed(), getFormatArg(), getCompressedArg());
		}

		// begin FileName field
		renderFileNameField(fieldSet.getContent(), getFileName(),
				getFileNameArg());
		// end FileName field

		// begin Subject field
		renderSubjectField(fieldSet.getContent(), getSubject(), getSubjectArg());

		// begin CustomMessage field
		if (getIsCustomMessageAvailable()) {
			// The custom message field is rendered only when the subscription reports it as
			// available.
			renderCustomMessageField(fieldSet.getContent(), getCustomMessage(),
					getCustomMessageArg());
		}

		// begin include checkboxes
		fieldSet.addChild("br");
		renderEmailDeliveryContentCheckboxes(fieldSet.getContent());
		

		fieldSet.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderElement", output);

		return output;

	}
	
};
