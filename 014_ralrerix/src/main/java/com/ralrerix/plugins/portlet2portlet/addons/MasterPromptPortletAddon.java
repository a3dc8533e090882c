/*
 * Passes the prompt answers of the page's report on through the request. Before collection it sets
 * an execution flag on the report child. After collection, and only when the page's XML status is
 * 3, it reads the answer XML and strips line breaks. It then URL-encodes the XML as UTF-8 and
 * stores it under request key "portletPA", then refreshes the report and re-collects its parent.
 */
package com.ralrerix.plugins.portlet2portlet.addons;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.web.app.addons.AbstractAppAddOn;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPrompts;
import com.ralrerix.web.objects.WebReportInstance;

public class MasterPromptPortletAddon extends AbstractAppAddOn
{
  public String getAddOnDescription()
  {
    return "Addon for Master Prompt Portlet";
  }

  public void preCollectData(PageComponent pageBean)
  {
    // The child of type 2 is cast to ReportBean; a null result means the page has no such child
    // and nothing is flagged.
    ReportBean child = (ReportBean)pageBean.getChildByType(2);

    if (child == null) {
      return;
    }
    child.setExecutionFlags(65536);
  }

  public void postCollectData(PageComponent pageBean)
  {
    if (pageBean.getXMLStatus() != 3) {
      return;
    }
    ReportBean reportBean = (ReportBean)pageBean.getChildByType(2);

    if (reportBean == null) {
      return;
    }
    try
    {
      WebReportInstance instance = reportBean.getReportInstance();
      WebPrompts prompts = instance.getPrompts();
      String paXML = prompts.getAnswerXML(true, false, true);

      // Newlines and carriage returns become spaces, so the stored request value has no line
      // breaks.
      paXML = paXML.replace('\n', ' ').replace('\r', ' ');

      try
      {
        // If encoding fails, the stack trace is printed and the unencoded XML is stored instead.
        paXML = WebURLEncoder.encode(paXML, "UTF-8");
      }
      catch (Exception e) {
        e.printStackTrace();
      }

      pageBean.getAppContext().getRequestKeys().add("portletPA", paXML);

      // Refresh and parent re-collection happen after the key is added; a bean or objects
      // exception anywhere in the block is printed and swallowed.
      reportBean.refresh(true);

      if (reportBean.getParent() != null)
        reportBean.getParent().collectData();
    }
    catch (WebBeanException e) {
      e.printStackTrace();
    }
    catch (WebObjectsException e) {
      e.printStackTrace();
    }
  }
}
