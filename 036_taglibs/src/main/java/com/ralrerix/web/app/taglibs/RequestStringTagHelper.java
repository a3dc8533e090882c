/*
 * Writes the page's request-keys string, built by HTMLHelper.getRequestKeysString from the page's
 * bean context, into the output with appendHtml; with no page the output is empty. The FINE exit
 * log records the rendered text.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

public class RequestStringTagHelper extends AbstractNoBodyTagHelper
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.RequestStringTagHelper";
  
  @Override
  public MarkupOutput getContent()
    throws IOException
  {
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, "getContent");
    }
    
    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
    
    if (_mstrPage == null) {
      return out;
    }
    
    out.appendHtml(HTMLHelper.getRequestKeysString(_mstrPage.getBeanContext()));

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "getContent", out.toString());
    }
    
    return out;  
  }
}
