/*
 * Writes the page's serialized child state as URL parameters, optionally wrapped as a quoted HTML
 * attribute. The tag sets the attribute name and state level, getContent reads them, and
 * cleanState restores the defaults of null and 0.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ParameterBuilder;

import java.io.IOException;

public class PageStateTagHelper extends AbstractNoBodyTagHelper
{
	private final static String CLASS_NAME = "com.ralrerix.web.app.taglibs.PageStateTagHelper";

	private String              _attribute = null;
	/**
	 * Passed unchanged to the root's addChildStateInfo; it defaults to 0.
	 */
	private int                 _stateLevel = 0;

	public void cleanState()
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "cleanState");

		super.cleanState();
		_attribute = null;
		_stateLevel = 0;

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "cleanState");
	}

	/**
	 * Always returns a markup object. It is empty when there is no page, and otherwise holds the
	 * parameter string. For example, with the attribute "href" the output is href="" with the
	 * parameters inside the quotes, and with a null or empty attribute only the bare parameter
	 * string is written.
	 */
	public MarkupOutput getContent() throws IOException
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "getContent");

		MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();

		if ( _mstrPage == null )
			return content;

		if ( ( _attribute != null ) && ( _attribute.length() > 0 ) )
		{
			// The attribute name goes through appendHtml, while the quote characters and
			// parameters use plain append.
			content.appendHtml(_attribute);
			content.append( "=\"" ); //$NON-NLS-1$
		}

		ParameterBuilder parameterBuilder = newURIBuilder();
		// The builder collects the root component's child state at the chosen level, and its
		// string form becomes the output.
		_mstrPage.getRoot().addChildStateInfo(parameterBuilder, _stateLevel);
		content.append(parameterBuilder.toString());

		if ( ( _attribute != null ) && ( _attribute.length() > 0 ) )
		{
			content.append( "\"" ); //$NON-NLS-1$
		}

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "getContent", content);
		
		return content;
	}

	public void setAttribute(String newAttribute)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "setAttribute", "Property value", newAttribute);
		
		_attribute = newAttribute;
	}

	public void setStateLevel(int newStateLevel)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "setStateLevel", "Property value", String.valueOf(newStateLevel));

		_stateLevel = newStateLevel;
	}
}
