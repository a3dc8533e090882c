package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.Tag;

class SendNowWidgetImpl extends EmailSubscriptionWidgetImpl implements SendNowWidget
{

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SendNowWidgetImpl";
	
	/**
	 * Render the hidden "Send Now" argument.
	 * @param parent
	 */
	@Override
	void renderTriggersSection(Tag parent)
	{
		// Wrap the hidden input in a DIV tag

		Tag div = getTagsFactory().newDivTag();		
		// The widget always submits "1" for the send-now argument, with no visible trigger choice.
		div.addChild(HTMLHelper.newInputHidden(getSendNowArg(), "1", newNamespaceEncoder()));	
		parent.addChild(div);
	}
	
	@Override
	protected void renderSendPreviewCheckbox(Tag parent) { }	

	@Override
	void addAdvancedOptionsThirdRow(RowTag tagRow, String cssAlign)
	{
		// The 3-rd row is not used in "Send Now" dialog.
	}

	@Override
	boolean showMultiRecipientAdvancedOptions()
	{
		// Don't show them.
		return false;
	}

	/**
	 * Do no validation
	 */
	@Override
	boolean validateProjectSchedules(MarkupOutput mo) { return true; }	
	
	/**
	 * Don't show subscription name
	 */
	@Override
	protected void renderSubscriptionName(MarkupOutput mo)	{ }
	
	/**
	 * Advanced options are not rendered for HTML documents.
	 */
	@Override
	protected void renderAdvancedOptions(MarkupOutput mo) {		
		// For HTML documents, nothing at all is rendered in place of the advanced options.
		if (isHTMLDocument())
			return;
		super.renderAdvancedOptions(mo);
	}
	
	/**
	 * Label to use for the fieldset of the advanced options.
	 */
	@Override
	String getFieldSetLabel() {
		// The label is padded with two non-breaking spaces on each side of the descriptor text.
		return String.format("&nbsp;&nbsp;%s&nbsp;&nbsp;",getDescriptor(2331));
	}
}
