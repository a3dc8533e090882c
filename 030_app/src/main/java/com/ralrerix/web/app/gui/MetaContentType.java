package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.MessageInfo;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.TagsFactory;

/**
 * MetaContentType generates a Content-Type meta tag with the charset for the
 * specified locale.
 */
public class MetaContentType {

	private static final String CLASS_NAME = "com.ralrerix.web.app.gui.MetaContentType";

	/**
	 * The preferred method, as it does not generate HTML strings directly.
	 * Generate the Content-Type meta tag and write it out into our own markup.
	 * @param output
	 * @param messages 
	 */
	public static void renderMetaContentTag(MarkupOutput output, Messages messages){
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderMetaContentTag", new Object[]{output, messages});

		// get the character set for the user's locale
		String charSet = "";

		if (messages != null && messages.getMessagesManager() != null) {
			MessageInfo msgInfo = messages.getMessagesManager().getMessageInfo(messages.getLocaleId());
			if (msgInfo != null)
				charSet = msgInfo.getCharSet();
		}

		//If no character set was found, assume UTF-8 to avoid the error when rendering a tag.
		if(charSet.length() == 0)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMetaContentTag",
			"There was an error obtaining the character set for the specified locale.");
			charSet = "UTF-8";
		}
		
		//Construct and render our meta tag
		Tag metaTag = TagsFactory.getInstance().newTag("meta");
		metaTag.setAttribute("http-equiv", "Content-Type");
		metaTag.setAttribute("content", "text/html; charset=" + charSet);
		metaTag.render(output);

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderMetaContentTag");
	}

	/**
	 * Renders the meta tag into a new markup output and returns it as a string.
	 * @param messages
	 * @return String representation of the meta tag.
	 */
	@Deprecated
	public static String renderMetaContentTag(Messages messages) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "renderMetaContentTag", new Object[]{messages});

		MarkupOutput output =  WebBeanFactory.getInstance().newMarkupOutput();
		renderMetaContentTag(output, messages);
		String metaTag = output.getCopyAsString();

		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "renderMetaContentTag", metaTag);
		return metaTag;
	}


}
