/*
 * Writes the base URL of the resource feed controller found in the ObjectRegistry, optionally as
 * an HTML attribute assignment; the attribute name comes from setAttribute and is cleared by
 * cleanState.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.controller.ResourceFeedController;

import java.io.IOException;

public class ResourceFeedNameTagHelper extends AbstractNoBodyTagHelper
{
  private String _attribute = null;
   
  @Override
  public MarkupOutput getContent()
    throws IOException
  {
    MarkupOutput out = WebBeanFactory.getInstance().newMarkupOutput();
    
    // With an attribute set, the output takes the form name="url"; for example "href" with base
    // URL "/feed" gives href="/feed". If the controller or the page is missing, only the name and
    // empty quotes are written.
    if(StringUtils.isNotEmpty(_attribute)){
      out.appendHtml(_attribute);
      out.append("=\"");
    }
    
    ObjectRegistry registry = ObjectRegistry.getInstance();
    String lookup = "com.ralrerix.web.controller.AppController.ResourceFeedController";
    ResourceFeedController resourceFeedController = (ResourceFeedController)registry.lookup(lookup);
    if(resourceFeedController != null && _mstrPage != null ){
      String resourceLocationQualifiedName = resourceFeedController.getBaseURL(_mstrPage.getAppContext().getContainerServices());
      out.appendHtml(resourceLocationQualifiedName);
    }
    
    if(StringUtils.isNotEmpty(_attribute)){
      out.append("\"");
    }

    return out;
  }
  
  public void setAttribute(String attribute)
  {
    _attribute = attribute;
  }
  
  @Override
  public void cleanState()
  {
    super.cleanState();
    _attribute = null;
  }
}
