/*
 * Adds a target-portlet "send to" dropdown after both the simple and the advanced drill editor
 * tables, and makes the drill click open the form in the target portlet. The dropdown is rendered
 * as an empty select, and in DHTML mode an inline script guards a call to
 * mstrPortlet.updateSendToOptions() on that function being defined.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.app.utils.ClientSideHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tags.Tag;

public class PortletDrillEditorBeanImpl extends DrillEditorBeanImpl
{
  
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DrillPortletEditorBeanImpl";
  
  protected void showSimpledDrillEditorTable(ReportBean reportBean, MarkupOutput out)
    throws WebBeanException, WebObjectsException
  {
    // The base table is written first, so the dropdown follows it in the output.
    super.showSimpledDrillEditorTable(reportBean, out);
    showTargetPortletDropdown(out);
  }

  protected void showAdvancedDrillEditorTable(ReportBean reportBean, String curReportName, WebEvent configEvent, StringBuffer onLoadBuffer, StringBuffer onSubmitBuffer, MarkupOutput out)
    throws WebBeanException
  {
    super.showAdvancedDrillEditorTable(reportBean, curReportName, configEvent, onLoadBuffer, onSubmitBuffer, out);
    showTargetPortletDropdown(out);
  }  
  
  /**
   *  Renders the dropdown used to pick the portlet that receives drill results.
   **/
  private void showTargetPortletDropdown(MarkupOutput out)
  {
  // The HTML that we want is:
    // <div><span>{descriptor 1319} 
    // <select id="mstr.portal.SendToSel" size="1">
    // </select></span></div>

    Tag div = getTagsFactory().newDivTag();
    Tag sendTo = div.addChild("span"); 
    sendTo.addTextChild(this.getDescriptor(1319) + " ");
    // The select is emitted with no options; its options can come only from client-side code.
    Tag sel = sendTo.addChild("select");
    sel.setId("mstr.portal.SendToSel");
    sel.setAttribute("size", "1");
    div.render(out);     
    
    // Outside DHTML no script is written, so the select stays empty.
    if(getIsDHTML())
    {
      StringBuilder jsBuilder = new StringBuilder();
      jsBuilder.append( "loadInit('typeof(mstrPortlet.updateSendToOptions) != \"undefined\"', 'mstrPortlet.updateSendToOptions();');\n");
      ClientSideHelper.addInlineScript(out, getAppContext(), jsBuilder);
    }
  }

  /**
   * The returned script passes the clicked element to openFormInTargetPortlet.
   */
  protected String getOnClickJS()
  {
    return " openFormInTargetPortlet(this);";
  }
}
