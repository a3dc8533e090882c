/*
 * Holds Excel-specific export options and moves them to and from the export parameter XML.
 * addSpecificExtParameters writes the version, header/footer, office refresh and trim flags as
 * attributes, inserts the stored layout and outline XML fragments verbatim, and adds a graph child
 * when a URL is set, before the base class adds its own parameters. The inner handler reads layout
 * and outlinemode back as embedded XML and picks up the graph URL and the per-sheet flag.
 * copySpecificFields pushes this object's values onto another Excel settings object.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;

class WebReportExcelExportSettingsImpl extends WebReportExportSettingsImpl
  implements WebReportExcelExportSettings {
  
  
  /**
   * Layout and outline hold raw XML fragments; their setters turn null into "" so the values can
   * always be passed to addRawXML.
   */
  private String layout = ""; 
  private String outline = "";
  private boolean allowRefreshFromOffice = false;
  
  private String graphURL;
  private int excelVersion = 1;
  
  private int graphType = 3;
  private boolean isSeparateSheets = false;
  private boolean showHeaderAndFooter = true;

  WebReportExcelExportSettingsImpl(WebObjectsFactory factory, WebReportInstanceImpl parentInst) 
  {
    super(factory, parentInst);
    // Both constructors fix the format type at 1, the format code for which the export settings
    // factory builds this class.
    setFormatType(1);
  }
    
  WebReportExcelExportSettingsImpl(WebObjectsFactory factory) 
  {
    super(factory);
    setFormatType(1);
  }

  public void setLayout(String layout) {
    this.layout = layout != null ? layout : "";
  }

  public String getLayout() {
    return layout;
  }

  public void setOutlineState(String outline) {
    this.outline = outline != null ? outline : "";
  }

  public String getOutlineState() {
    return outline;
  }

  public void setGraphURL(String url) {
    graphURL = url;
  }

  public String getGraphURL() {
    return graphURL;
  }

  public void setOfficeRefresh(boolean enable) {
    allowRefreshFromOffice = enable;
  }

  public boolean isOfficeRefreshAllowed() {
    return allowRefreshFromOffice;
  }

  public void setVersion(int version) {
    // Accepts 1 through 5 only; setVersion(6) throws and leaves the current version unchanged.
    if (version < 1 || version > 5)
      throw new IllegalArgumentException("Invalid version '" + version + "' - please refer to EnumExcelVersion for possible choices");
    excelVersion = version;
  }

  public int getVersion() {
    return excelVersion;
  }
  
  public void setGraphType(int graphType) {
    this.graphType = graphType;
  }

  public int getGraphType() {
    return this.graphType;
  }


  void handleSpecificExtendableParameters(SAXSupport extParamsDriver) 
  {
    // The handler is only constructed here; the new object is not kept.
    new ExcelSettingsHandler(extParamsDriver);
  }

  int getExecutionMode() 
  {
    // Returns 3, the mode for which the export settings factory builds this class, so copySettings
    // recreates an Excel settings object from it.
    return 3;
  }

  void copySpecificFields(WebReportExportSettingsImpl settings) {
    // Targets of other classes are ignored; an Excel target goes to the private overload, which
    // copies from this object onto the argument.
    if (settings instanceof WebReportExcelExportSettingsImpl)
      copySpecificFields((WebReportExcelExportSettingsImpl)settings);  
  }

  void resultWindowChanged() 
  {
  }

  void addSpecificExtParameters(XMLBuilder buffer) {
    buffer.addAttribute("vr", EnumExcelVersion.formalizeVersion(getVersion()));
    buffer.addAttribute("hf", showHeaderAndFooter ? "1" : "0");
    buffer.addAttribute("oe", isOfficeRefreshAllowed() ? "1" : "0" );
    
    // The trim attribute needs the session, so it is left out when there is no factory; the
    // session is cast to WebIServerSessionImpl.
    if(factory != null) {
      buffer.addAttribute("trmv", ((WebIServerSessionImpl)factory.getIServerSession()).getTrimReportCellPreference() ? "1" : "0");
    }
    
    buffer.addRawXML(getLayout());
    buffer.addRawXML(getOutlineState());
        
    // The graph child, carrying url and ty, is written only when a URL is set.
    if (getGraphURL() != null) {
        buffer.addChild("graph");
        buffer.addAttribute("url", getGraphURL());
        buffer.addAttribute("ty", getGraphType());
        buffer.closeElement();
    }
    
    super.addSpecificExtParameters(buffer);
  }
  
  void addExportModeParameters(XMLBuilder xmlBuilder) {

    // page_per_sheet is written only when true; the handler reads it back with getBoolValue.
    if (isSeparateSheets)
      xmlBuilder.addAttribute("page_per_sheet", "1");
    super.addExportModeParameters(xmlBuilder);
  }
  

  private void copySpecificFields(WebReportExcelExportSettingsImpl settings) 
  {
    if (settings == null)
      return;
    settings.setLayout(getLayout());
    settings.setOutlineState(getOutlineState());
    settings.setGraphURL(getGraphURL());
    settings.setOfficeRefresh(isOfficeRefreshAllowed());
    // Cannot throw here, because this object's own version was either validated by setVersion or
    // is the default 1.
    settings.setVersion(getVersion());
    settings.setGraphType(getGraphType());
    settings.setShowHeaderAndFooter(isShowHeaderAndFooter());
  }
  
  public void setSeparateSheets(boolean separateSheets){
	  this.isSeparateSheets = separateSheets;
  }
  
  boolean isSeparateSheets(){
	  return isSeparateSheets;
  }
  
  public void setShowHeaderAndFooter(boolean showHeaderAndFooter) {
	  this.showHeaderAndFooter = showHeaderAndFooter;
  }
  
  public boolean isShowHeaderAndFooter() {
	  return showHeaderAndFooter;
  }
  
  private class ExcelSettingsHandler extends DefaulExtParamsHandler 
  {
    ExcelSettingsHandler(SAXSupport extParamsDriver) 
    {
      super(extParamsDriver);
    }
    
    protected void doStartElement(String uri, String localName, String qName, AttributesXt attr) 	throws Exception 
    {
      // Layout and outline elements are captured as embedded XML until their end tag, while graph
      // restores only the URL.
      if("layout".equals(localName) || "outlinemode".equals(localName))
        pushEmbeddedHandler(localName, attr);
      else if("graph".equals(localName)) 
            graphURL = attr.getStrValue("url", null);
      else if("export_mode".equals(localName))
          isSeparateSheets = attr.getBoolValue("page_per_sheet");
          
    }
    
    
    protected void doEndElement(String uri, String localName, String qName) throws Exception {
      // The base handling runs first; then the captured fragment is closed, stored through the
      // setter, and the buffer cleared so the next fragment starts fresh.
      super.doEndElement(uri, localName, qName);
      if("layout".equals(localName)) 
      {
        embeddedXML.endTopLevelNode();
        WebReportExcelExportSettingsImpl.this.setLayout(embeddedXML.getString());
        embeddedXML.clearBuffer();
      }
      else if("outlinemode".equals(localName))
      {
        embeddedXML.endTopLevelNode();
        WebReportExcelExportSettingsImpl.this.setOutlineState(embeddedXML.getString());
        embeddedXML.clearBuffer();
      }
    }
  }

}
