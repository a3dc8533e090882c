/*
 * Renders the meta content-type markup for the current page by passing the page's application
 * messages to MetaContentType.renderMetaContentTag, which writes into a new MarkupOutput. Without
 * a page component the output is returned empty.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.MetaContentType;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

/**
 * Custom tag object helper class.  The content of the content type tag is output 
 * with this helper. 
 */
public class MetaContentTypeTagHelper extends AbstractNoBodyTagHelper {

	private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.MetaContentTypeTagHelper";
	
	public MarkupOutput getContent() throws IOException {
        if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.entering(CLASS_NAME, "getContent");
        }
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();
        
        // This early return also skips the exit log entry, so traces show no exit for the empty
        // case.
        if (_mstrPage == null) {
        	return output;
        }

        // The messages come from the page's application context.
        MetaContentType.renderMetaContentTag(output, _mstrPage.getAppContext().getMessages());
        
        if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.exiting(CLASS_NAME, "getContent", output);
        }
        return output;
    }
}
