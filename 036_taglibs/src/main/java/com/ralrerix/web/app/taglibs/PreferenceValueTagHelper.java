/*
 * Writes the preference value named by the tag's name attribute. getContent looks the value up
 * through the page's application context and appends it, HTML-escaped, to a new MarkupOutput. The
 * tag sets the name before rendering, and cleanState clears it for the next use.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

public class PreferenceValueTagHelper extends AbstractNoBodyTagHelper
{

        private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PreferenceValueTagHelper";
        private String _name = null;

        public void cleanState()
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.entering(CLASS_NAME, "cleanState");
                }
                super.cleanState();
                _name = null;
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.exiting(CLASS_NAME, "cleanState");
                }
        }

        public MarkupOutput getContent() throws IOException
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.entering(CLASS_NAME, "getContent");
                }

                MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();

                // Without a page object there is no context to read preferences from, so an empty
                // output is returned.
                if (null == _mstrPage)
                {
                        return content;
                }

                // appendHtml escapes the preference text so it is written as text rather than read
                // as markup.
                content.appendHtml(this._mstrPage.getAppContext().getPreferences().getValue(_name));

                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.exiting(CLASS_NAME, "getContent");
                }

                return content;
        }

        public void setName(String p_name)
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger.logp(Level.FINE, CLASS_NAME, "setName", "Property value", p_name);
                }
                _name = p_name;
        }
}
