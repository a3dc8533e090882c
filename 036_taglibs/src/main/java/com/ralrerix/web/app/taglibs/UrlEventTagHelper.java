package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;

import java.io.IOException;

/**
 * The UrlEventTagHelper class takes care of rendering UrlEventTag. <br>
 * You should be able to simply drop these into your JSPs. Here are some things to know about them.
 * <ul>
 * <li> The eventID attribute indicates which event to fire when the user clicks on the link
 * <li> The includeState attribute indicates whether to refresh state with the fired event
 * <li> The linkAttributes attribute allows the JSP developer to inject arbitrary HTML inline within the generated anchor tag
 * <li> The target attribute allows the JSP developer to specify the target of the generated anchor tag
 * <li> The rel attribute allows the JSP developer to specify the rel of the generated anchor tag
 * <li> The cssClass attribute allows the JSP developer to style the link text
 * </ul>
 *
 * This is an example on how to use these JSP tags.
 * To View what's rendered, view this page's source!
 *
 * Push to adjust to the viewable portion of the screen.<br>
 * <mstr:UrlEvent
 * 	eventID="<%=WebSubscriptionManager.EventID.TOP_LEFT_EVT %>"
 * 	end="true"
 * 	linkAttrs="STYLE='color : yellow'"
 * 	cssClass="Title" >
 * 		Top Left
 * </mstr:UrlEvent>
 *
 */
public class UrlEventTagHelper extends EventTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.UrlEventTagHelper";

	private String _useCssClass = null;

	/** The event fired by this link */
	private WebEvent  _urlEvent;

	/*
	 * Methods from superclasses
	 */

	/**
	 * Releases any resources allocated to this helper. Each AbstractTagHelper
	 * implementation should override this method.
	 *
	 * @see AbstractTagHelper#cleanState()
	 */
	public void cleanState() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "cleanState");
		}

		super.cleanState();

		_useCssClass = null;

        _urlEvent = null;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "cleanState");
		}
	}
	/**
	 * Gets the markup for the beginning of this tag.
	 *
	 * @return The markup for the beginning of this tag.
	 */
	public MarkupOutput getContentHead() throws IOException {

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getContentHead");
		}

        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();

        if (null == _mstrPage) {
            return out;
        }

        if (isLinkEnabled()) {
            // Reset on each call because the helper may be reused; the enabled class is preferred
            // and cssClass is the fallback when it is empty.
            _useCssClass = null;
            if (checkEnabled) {
                _useCssClass = enabledCssClass;
            }
            if ((_useCssClass == null) || (_useCssClass.length() == 0)) {
                _useCssClass = cssClass;
            }

            if ((target == null) || (target.length() == 0))
                target = "";

            if ((rel == null) || (rel.length() == 0))
                rel = "";


            // Set only when the link is enabled; getContentTail reads it, so the closing tags
            // depend on what this call stored.
            _urlEvent = getEvent();
            StringBuffer tempBuffer = new StringBuffer(_linkAttributes);
            StringBuffer tempBuffer2 = new StringBuffer();

            if ((target != null) && (target.length() > 0)) {
                 tempBuffer.append(" TARGET=\"").append(target).append("\"");
            }

            if ((rel != null) && (rel.length() > 0)) {
                tempBuffer.append(" REL=\"").append(rel).append("\"");
            }
            // The target check is always true after target was normalized above, so a title is
            // added whenever titleID is set.
            if ((titleID != null) && (target.length() >= 0)) {
                tempBuffer.append(" TITLE=\"")
                    .append(XMLUtils.encodeXMLAttribute(_mstrPage.getDescriptor(titleID)))
                    .append("\"");
            }

            if ((extraURL != null) && (extraURL.length() > 0)) {
                tempBuffer2.append(extraURL);
            }

            if (_urlEvent != null) {
                if (includeState) {
                    // Without includeState, -1 goes to the overload that takes an extra number
                    // before the extra URL.
                    _mstrPage.getEventManager().generateOpenAnchor(out, _urlEvent,
                            tempBuffer2.toString(), tempBuffer.toString());
                } else {
                    _mstrPage.getEventManager().generateOpenAnchor(out, _urlEvent,
                            -1, tempBuffer2.toString(),
                            tempBuffer.toString());
                }

                // This span is closed in getContentTail under the same condition.
                if (_useCssClass != null && _useCssClass.length() > 0) {
                    out.append("<SPAN CLASS=\"");
                    out.appendHtml(_useCssClass);
                    out.append("\">");
                }
            } else {
            	// With no event, the message with "##" replaced by eventID is written in place of
            	// a link and no anchor is opened.
            	out.appendHtml(_mstrPage.getBeanContext()
                    .getMessages().getString("mstrWeb.4848").replaceFirst("##", eventID));
            }

            // This span is opened whenever cssClass is set, even with no event, while
            // getContentTail closes only one span and only when there is an event.
            if (cssClass != null && cssClass.length() > 0) {
                out.append("<SPAN CLASS=\"");
                out.appendHtml(cssClass);
                out.append("\">");
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContentHead", out);
        }

        return out;
	}

    /**
     * Gets the markup for the end of this tag.
     *
     * @return The markup for the end of this tag.
     * @throws IOException
     */
    public MarkupOutput getContentTail() throws IOException{
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContentTail");
        }
        MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();

        // Closing markup follows _urlEvent from getContentHead, so the two calls must run in order
        // on the same helper.
        if (_urlEvent != null){
            if (_useCssClass != null && _useCssClass.length() > 0) {
                out.append("</SPAN>");
            }
            out.append("</A>");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContentTail", out);
        }

        return out;
    }

}
