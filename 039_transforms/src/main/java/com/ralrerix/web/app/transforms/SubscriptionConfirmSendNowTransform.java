/*
 * Confirmation panel shown after a subscription send-now action. It overrides the parent's title,
 * message title, footer and trigger text with fixed descriptors, and puts the title in a span with
 * the prefixed mstrPanelTitle class.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.Tag;

public class SubscriptionConfirmSendNowTransform extends
		SubscriptionConfirmTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SubscriptionConfirmSendNowTransform";

	@Override
	public void renderTitle(MarkupOutput mo)
	{
		Tag t = getTagsFactory().newSpanTag();
		t.setCssClass(_cssPrefix + "mstrPanelTitle");
		t.addTextChild(getDescriptor(3226));
		t.render(mo);
	}

	@Override
	public void renderMessageTitle(MarkupOutput mo)
	{
		// Entry and exit are traced only when FINE logging is enabled, so coarser levels skip
		// building these records.
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderMessageTitle", mo);
		}

		mo.append(getDescriptor(3209));

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderMessageTitle");
		}

	}

	@Override
	public void renderMessageFooter(MarkupOutput mo)
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "renderMessageFooter", mo);
		}
		
		mo.append(getDescriptor(3210));

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "renderMessageFooter");
		}

	}

	@Override
	public String getDescription()
	{
		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.entering(CLASS_NAME, "getDescription");
		}

		// The description is a fixed string; only the logging around it depends on the level.
		String description = "This is the Transform shows a confirmation message when the user performs a NCS send now action.";

		if(Log.logger.isLoggable(Level.FINE))
		{
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}

		return description;
	}

	@Override
	protected String getTrigger()
	{
		return getDescriptor(2331);
	}


}
