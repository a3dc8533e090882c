/*
 * Before data collection, walks the whole component tree under the page and sets report, prompt
 * and template details formats on each report bean that has no error info. The report format comes
 * from a field that setReportDetailsFormat can replace. The prompt and template formats are fixed.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebDetailsFormatter;

public class ReportDetailsSetFlagsAddOn
  extends AbstractAppAddOn
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.addons.ReportDetailsSetFlagsAddOn";
  /**
   * Comma-separated KEY=value pairs passed to setReportDetailsFormat; prompt and template formats
   * are not affected by this field.
   */
  private String _reportDetailsFormat = "RDRD=1,RDPD=1,RDFD=1,RDTD=1,FDRF=1,FDFN=2,FDFD=1,FDVF=1,IMQVF=1,FDRL=1,FDLS=1,TDTN=2,TDTD=1,TDNM=1,TDTM=1,MDFM=1,MDCD=1";
  
  /**
   * The walk starts at each direct child, so the page component itself is never tested as a report
   * bean.
   */
  public void preCollectData(PageComponent aComponent)
  {
    WebComponent webComponent = aComponent;
    for (int i = 0; i < webComponent.getChildCount(); i++) {
      getReportBean(webComponent.getChild(i));
    }
  }
  
  public String getAddOnDescription()
  {
    return "This add on works on all the report beans on the page. It sets the result flag to EnumDSSXMLResultFlags.DssXmlResultViewReport | EnumDSSXMLResultFlags.DssXmlResultXmlSQL | EnumDSSXMLResultFlags.DssXmlResultDtlsFilterExpr | EnumDSSXMLResultFlags.DssXmlResultFolderPath | EnumDSSXMLResultFlags.DssXmlResultInboxMessage | EnumDSSXMLResultFlags.DssXmlResultDtlsTemplateUnits | EnumDSSXMLResultFlags.DssXmlResultWorkingSet";
  }
  
  /**
   * A report bean with error info is skipped, but its children are still searched.
   */
  private void getReportBean(WebComponent component)
  {
    if ((component instanceof ReportBean))
    {
      ReportBean reportBean = (ReportBean)component;
      if (reportBean.getErrorInfo() == null) {
        setDetailsFormat(reportBean);
      }
    }
    int childCount = component.getChildCount();
    
    for (int i = 0; i < childCount; i++) {
      getReportBean(component.getChild(i));
    }
  }
  
  private void setDetailsFormat(ReportBean reportBean)
  {
    WebDetailsFormatter detailsFormatter = null;
    try
    {
      // Beans without a report instance are left alone; a WebBeanException leaves whichever
      // formats were already set.
      if ((reportBean != null) && (reportBean.getReportInstance() != null))
      {
        detailsFormatter = reportBean.getReportInstance().getResultSettings().getDetailsFormatter();
        detailsFormatter.setReportDetailsFormat(this._reportDetailsFormat);
        detailsFormatter.setPromptDetailsFormat("RDRD=0,RDFD=0,RDPD=1,RDTD=0");
        detailsFormatter.setTemplateDetailsFormat("RDRD=0,RDFD=0,RDPD=0,RDTD=1");
      }
    }
    catch (WebBeanException e) {}
  }
  
  public void setReportDetailsFormat(String aReportDetailsFormat)
  {
    this._reportDetailsFormat = aReportDetailsFormat;
  }
}
