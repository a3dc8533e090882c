/*
 * Looks for the first object bean in the page's component tree and renders it as markup. A report
 * bean is rendered with the report style and a document bean with the document style. In each case
 * the style is registered through BeanHelper before the bean's transform is called. When no such
 * bean is found, displayReturnTo builds a label and anchor from the return values held in the HTTP
 * session. The tag sets the two style fields before rendering, and cleanState clears them.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.WebURLDecoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.AnchorTag;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.io.IOException;

public class ObjectPathTagHelper extends AbstractNoBodyTagHelper
{
	private final static String	CLASS_NAME	= "com.ralrerix.web.app.taglibs.ObjectPathTagHelper";

	/**
	 * Style used only when the found bean is a ReportBean; _documentStyle plays the same role for
	 * DocumentBean, and both also appear in the warning messages.
	 */
	private String				_reportStyle	= null;
	private String				_documentStyle		= null;

	/**
	 * Clears both styles after the superclass reset, so a reused helper does not carry a style
	 * over from its previous use.
	 */
	public void cleanState()
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "cleanState");

		super.cleanState();
		_reportStyle = null;
		_documentStyle = null;

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "cleanState");
	}

	/**
	 * Returns null when there is no page, when no report or document bean is found, or when the
	 * style lookup or transform throws one of the two caught exceptions.
	 */
	public MarkupOutput getContent() throws IOException
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "getContent");

		MarkupOutput content = null;
		WebComponent objectBean = null;

		try
		{
			if ( _mstrPage != null )
			{
				// The search tests only the page's descendants, never the page itself.
				objectBean = getObjectBean(_mstrPage);

				if ( objectBean != null )
				{
					if ( objectBean instanceof ReportBean )
					{
						// The style is added to the bean before transform runs with the same name,
						// so the transform can resolve it.
						BeanHelper.addStyle((ReportBean)objectBean, _reportStyle);
						content = ((ReportBean)objectBean).transform(_reportStyle);
					}
					else if ( objectBean instanceof DocumentBean )
					{
						BeanHelper.addStyle((DocumentBean)objectBean, _documentStyle);
						content = ((DocumentBean)objectBean).transform(_documentStyle);
					}
					else
					{
						displayReturnTo();
					}
				}
				else
				{
					displayReturnTo();
				}
			}
		}
		catch (KeyDoesNotExistException kdnee)
		{
			// Both styles are logged because the message is shared by the report and document
			// branches.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "The specified report or document style does not exist (" + _reportStyle + "/" + _documentStyle + "): " + kdnee.getMessage(), kdnee);
		}
		catch (TransformDoesNotExistException tdnee)
		{
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent", "There is no transform associated with the specified style(" + _reportStyle + "/" + _documentStyle + "): " + tdnee.getMessage(), tdnee);
		}

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "getContent", content);
		return content;
	}

	public void setReportStyle(String newReportStyle)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "setReportStyle", "Property value", newReportStyle);

		_reportStyle = newReportStyle;
	}

	/**
	 * @deprecated Folderstyle no longer needed
	 */
	@Deprecated
	public void setFolderStyle(String newFolderStyle)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "setFolderStyle", "Property value", newFolderStyle);

	}

	public void setDocumentStyle(String newDocumentStyle)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.logp(Level.FINE, CLASS_NAME, "setDocumentStyle", "Property value", newDocumentStyle);

		_documentStyle = newDocumentStyle;
	}

	/**
	 * Depth-first, pre-order search that returns the first descendant that is an ObjectBean, or
	 * null if there is none. For children A(B) and C where only B and C are ObjectBeans, B is
	 * returned, because A's subtree is searched before C.
	 */
	private WebComponent getObjectBean(WebComponent current)
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "getObjectBean", current);

		WebComponent objectBean = null;

		for (int i = 0; i < current.getChildCount(); i++)
		{
			if ( current.getChild(i) instanceof ObjectBean )
			{
				return current.getChild(i);
			}
			else
			{
				// Checks a child's subtree only when the child itself is not an ObjectBean, so
				// beans nested inside another ObjectBean are never reached.
				objectBean = getObjectBean(current.getChild(i));
				if ( objectBean != null )
				{
					return objectBean;
				}
			}
		}

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "getObjectBean", objectBean);
		return objectBean;
	}

	/**
	 * Builds its markup only when the page, its app context and its browser settings are all
	 * non-null.
	 */
	private void displayReturnTo() throws IOException
	{
		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.entering(CLASS_NAME, "displayReturnTo");

		if ( ( _mstrPage != null ) && ( _mstrPage.getAppContext() != null ) && ( _mstrPage.getAppContext().getBrowserSettings() != null ) )
		{
			MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();
			BrowserSettings settings = _mstrPage.getAppContext().getBrowserSettings();
			// If the page has no event with this id, the label and link are skipped.
			WebEvent rtnEvent = _mstrPage.getWebEvent(3025);

			// Get the rtn and rtt
			String returnTo = settings.getHttpSessionValue("rtn"); //$NON-NLS-1$
			String returnToTitle = settings.getHttpSessionValue("rttId"); //$NON-NLS-1$

			if ( ( returnToTitle != null ) && ( returnToTitle.length() > 0 ) )
			{
				// rttId is treated as a descriptor key; if it resolves to null or empty, the raw
				// rtt session value is used instead.
				returnToTitle = _mstrPage.getDescriptor(returnToTitle);
			}
			if ( ( returnToTitle == null ) || ( returnToTitle.length() == 0 ) )
			{
				returnToTitle = settings.getHttpSessionValue("rtt"); //$NON-NLS-1$
			}

			// We may need to put this through the Markup processor to
			// "clean" it up just in case there
			// is some undesirable text, markup, etc.
			// Clean the return text
			MarkupOutput temp = WebBeanFactory.getInstance().newMarkupOutput();
			// Passing the values through appendHtml and reading them back runs them through the
			// markup output's HTML handling before they are tested and decoded.
			temp.appendHtml(returnTo);
			returnTo = temp.getCopyAsString();

			// Clean the return to title
			temp = WebBeanFactory.getInstance().newMarkupOutput();
			temp.appendHtml(returnToTitle);
			returnToTitle = temp.getCopyAsString();

			// A link is built only when there is an event and both a non-empty target and a
			// non-empty title.
			if ( ( rtnEvent != null ) && ( returnTo != null ) && ( returnTo.length() > 0 ) && ( returnToTitle != null ) && ( returnToTitle.length() > 0 ) )
			{
				try
				{
					returnTo = WebURLDecoder.decode(returnTo, "UTF-8"); //$NON-NLS-1$
					returnToTitle = WebURLDecoder.decode(returnToTitle, "UTF-8"); //$NON-NLS-1$
				}
				catch (Exception e)
				{
					// On failure the values keep whatever was last assigned, so the target may be
					// decoded while the title is not.
					Log.logger.logp(Level.WARNING, CLASS_NAME, "displayReturnTo", "Error decoding pageName or pageTitle: " + e.getMessage(), e);
				}

				// Get the title for the text
				if ( returnTo.equals("report") ) //$NON-NLS-1$
				{
					// The decoded target selects the label descriptor: report and create use 410,
					// document, rwd and createdocument use 411, shared and my use 409, and
					// anything else uses 633. For example, "rwd" gives descriptor 411, followed by
					// a space and the anchor.
					markup.append(_mstrPage.getDescriptor(410));
				}
				else if ( returnTo.equals("create") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(410));
				}
				else if ( returnTo.equals("document") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(411));
				}
				else if ( returnTo.equals("rwd") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(411));
				}
				else if ( returnTo.equals("createdocument") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(411));
				}
				else if ( returnTo.equals("shared") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(409));
				}
				else if ( returnTo.equals("my") ) //$NON-NLS-1$
				{
					markup.append(_mstrPage.getDescriptor(409));
				}
				else
				{
					markup.append(_mstrPage.getDescriptor(633));
				}

				markup.append(" "); //$NON-NLS-1$

				// The anchor renders into its own output, which is then appended after the label
				// and the space.
				MarkupOutput link = WebBeanFactory.getInstance().newMarkupOutput();
				AnchorTag anchor = _mstrPage.getEventManager().generateAnchor(rtnEvent);
				anchor.addTextChild(returnToTitle);
				anchor.render(link);
				markup.append(link);
			}
		}

		if ( Log.logger.isLoggable(Level.FINE) )
			Log.logger.exiting(CLASS_NAME, "displayReturnTo");
	}
}
