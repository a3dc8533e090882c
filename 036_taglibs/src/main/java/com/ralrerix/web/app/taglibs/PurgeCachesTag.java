/*
 * JSP tag with no body and no attributes. It only supplies a PurgeCachesTagHelper, which does all
 * the work, and getHelper recreates that helper when the transient field is null after
 * deserialization.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;

public class PurgeCachesTag extends AbstractNoBodyTag
{

        private static final long serialVersionUID = 1L;

        private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.PurgeCachesTag";
        
        transient PurgeCachesTagHelper _helper = new PurgeCachesTagHelper();

        @Override
        public AbstractNoBodyTagHelper getHelper()
        {
                if (Log.logger.isLoggable(Level.FINE))
                {
                        Log.logger
                                        .logp(Level.FINE, CLASS_NAME, "getHelper", "Property value", _helper);
                }
                if (_helper == null)
                        _helper = new PurgeCachesTagHelper();
                return _helper;
        }

}
