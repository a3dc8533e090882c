/*
 * Writes the request's cookies into the page, but only when the request carries a non-empty
 * "advanced" key. The output is a highlighted heading taken from a page descriptor, followed by a
 * read-only text area of name:value entries. With no page set, or without the key, the returned
 * markup is empty.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerStringCollection;

import java.io.IOException;

/**
 * Displays the request cookies when the "advanced" request key is set.
 *
 */
public class DisplayCookiesTagHelper extends AbstractNoBodyTagHelper {

    //-------------------------------------------------------------------------
    // PRIVATE CONSTANTS
    //-------------------------------------------------------------------------
    private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DisplayCookiesTagHelper";

    //-------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------

    @Override
    public void cleanState() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"cleanState");
        }
        // The class keeps no fields of its own, so only the parent state is reset.
        super.cleanState();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"cleanState");
        }
    }

    @Override
    public MarkupOutput getContent() throws IOException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"getContent");
        }
        MarkupOutput markup = WebBeanFactory.getInstance().newMarkupOutput();

        if (_mstrPage == null) {
            return markup;
        }

        // Any non-empty value enables the output; an absent or empty value yields empty markup.
        String advanced = _mstrPage.getAppContext().getRequestKeys().getValue("advanced");

        ContainerStringCollection cookies = _mstrPage.getAppContext().getContainerServices().getCookieStrings();

        if (advanced != null && advanced.length() > 0) {
            markup.append("<SPAN CLASS=\"mstrHighlighted\">");
            markup.append(_mstrPage.getDescriptor(794));
            markup.append("</SPAN><BR />");
            markup.append("<TEXTAREA READONLY=\"1\" ROWS=\"10\" COLS=\"80\"/>");

            // A null cookie collection still produces the heading and an empty text area.
            if (cookies != null) {
                for (int i=0; i < cookies.getNameCount(); i++) {
                    // Names and values go through appendHtml, while the fixed tags use append;
                    // entries are written one after another with no separator between cookies.
                    markup.appendHtml(cookies.getName(i));
                    markup.append(":");
                    markup.appendHtml(cookies.getStringValue(cookies.getName(i)));
                }
            }

            markup.append("</TEXTAREA><BR /><BR />");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"getContent",markup);
        }
        return markup;
    }

}
