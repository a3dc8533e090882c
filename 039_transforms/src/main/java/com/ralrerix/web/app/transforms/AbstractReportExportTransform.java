/*
 * Builds a standalone HTML document for exporting a report. initializeProperties picks grid, graph
 * and page-by transforms, taking configured style keys or falling back to built-in transforms, and
 * computes a column span. transformForRequestSuccessful then builds an html/head/body tag tree
 * whose single main table gets rows for the header, report name, page-by info, filter details,
 * report body and footer. Most row helpers wrap their content in a TR/TD spanning `colspan`, so
 * initializeProperties must run before rendering. The public render methods and the empty hooks
 * (renderExcelHeader, applyLineBreak, the grid and graph init methods) are meant to be overridden.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.gui.MetaContentType;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebProperties;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.Transform;

import java.util.Hashtable;
import java.util.Map;

public abstract class AbstractReportExportTransform
  extends AbstractReportTransform
  implements LayoutTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.AbstractReportExportTransform";

  /**
   * Each style parameter holds a style key. A non-empty value is passed to BeanHelper.addStyle;
   * the default empty string makes the getters fall back to a built-in transform.
   */
  protected FormalParameter styleGraphs;
  protected FormalParameter styleGrids;
  protected FormalParameter styleOutlineGrids;
  protected FormalParameter stylePageByInfo;
  
  /**
   * Defaults to TRUE, so page-by info is written after the filter details unless the flag is set
   * false.
   */
  protected FormalParameter renderPageByAfterFilterDetails;
  /**
   * Passed unchanged as the last argument of PrintBeanHelper.renderFilterDetails.
   */
  protected FormalParameter renderOldStyleFilterDetails;
  
  /**
   * Prefix that cleanTextForExport puts in front of names that begin with "=", "+" or "-".
   */
  private static final String SPACE = "&nbsp;";

  /**
   * Spacer row written by renderNewLine. It has no COLSPAN until initializeProperties can count
   * the grid columns.
   */
  private String emptyRow = "<TR><TD>&nbsp;</TD></TR>";
  
  /**
   * Set in initializeProperties. tiGrid is set only for view modes 1 and 3 and tiGraph only for
   * modes 2 and 3, so either can stay null. renderReport transforms the view bean by their keys.
   */
  private TransformInstance tiGrid;
  private TransformInstance tiGraph;
  private TransformInstance tiPageBy;
  
  /**
   * Set only when the report bean's context is an AppContext. While these stay null,
   * renderMetaContentType and renderFilterDetails write nothing and renderCss skips the global
   * style block.
   */
  private AppContext appContext = null;
  private Messages messages = null;  
  
  /**
   * Grid column count plus one, used as COLSPAN by every wrapper row. It stays 0 if the grid
   * widths cannot be read.
   */
  protected int colspan;
  

  /**
   * The four style parameters are registered with 1 and an empty default, the two flags with 4 and
   * Boolean defaults. The addFormalParameter calls must come before setAnnotation, which needs the
   * returned objects.
   */
  public AbstractReportExportTransform() {
    this.styleGraphs = addFormalParameter("styleGraphs",
                                          1,
                                          "",
                                          "This formal parameter determines the style to be used to transform the report bean on graph mode.");
	
    this.styleGrids = addFormalParameter("styleGrids",
    										      1,
                                          "",
                                          "This formal parameter determines the style to be used to transform the report bean on grid or grid and graph mode.");
    this.styleOutlineGrids = addFormalParameter("styleOutlineGrids",
	                                      1,
	                                      "",
	                                      "This formal parameter determines the style to be used to transform the report bean on grids in Outline mode.");	  
    this.stylePageByInfo = addFormalParameter("stylePageByInfo",
                                         1,
                                         "",
                                         "This formal parameter determines the style to be used to transform the report bean to display the page by information.");
    this.renderPageByAfterFilterDetails = addFormalParameter("renderPageByAfterFilterDetails",
                                              4,
                                              Boolean.TRUE,
                                              "This formal parameter determines whether the page by information is rendered after the filter details section.");
    this.renderOldStyleFilterDetails = addFormalParameter("renderOldStyleFilterDetails",
                                              4,
                                              Boolean.FALSE,
                                              "This formal parameter determines whether the filter details section is rendered using the old style.");
      // Only the six parameters added here are marked USABLE.
      setAnnotation(this.styleGraphs, FormalParameterAnnotation.USABLE);
      setAnnotation(this.styleGrids, FormalParameterAnnotation.USABLE);
      setAnnotation(this.styleOutlineGrids, FormalParameterAnnotation.USABLE);
      setAnnotation(this.stylePageByInfo, FormalParameterAnnotation.USABLE);
      setAnnotation(this.renderPageByAfterFilterDetails, FormalParameterAnnotation.USABLE);
      setAnnotation(this.renderOldStyleFilterDetails, FormalParameterAnnotation.USABLE);
  
      // These inherited parameters are marked NOT_USED for this transform.
      setAnnotation(this.appliesTo, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.cssFile, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.cssPrefix, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.dragMode, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.iframeEnabled, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.orientation, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.orientationsAllowed, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.resizeLevel, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.type, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.width, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.extraInput, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.extraUrl, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.imgError, FormalParameterAnnotation.NOT_USED);
      setAnnotation(this.iFramePara, FormalParameterAnnotation.NOT_USED);
  }

  /**
   * Returns null when the parameter's string value is empty, which is the callers' cue to use a
   * default transform. Otherwise it returns whatever BeanHelper.addStyle gives for that key on the
   * target.
   */
  private TransformInstance getGenericTransform(FormalParameter fp, Transformable target) {
    String key = getStringValue(fp);
    TransformInstance ti = null;
    if (StringUtils.isNotEmpty(key)) {
      ti = BeanHelper.addStyle(target, key);
    }
    return ti;
  }

  /**
   * Adds the transform to the target directly and keys it by the target name plus
   * "_MSTRDefaultTransform", so a target named "Grid" gets "Grid_MSTRDefaultTransform". If setting
   * the key throws, the failure is logged as a warning and the instance is still returned.
   */
  private TransformInstance getGenericDefaultTransform(Transform generic, WebComponent target) {
    TransformInstance ti = ((Transformable)target).addTransform(generic);
    try {
        ti.setKey(target.getName() + "_MSTRDefaultTransform");
    }
    catch (Exception e) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getGenericDefaultTransform", "Key could not be defined for default transform", e);
    }
    return ti;
  }

  /**
   * The initFormalParasForGridTransform hook runs only on a styled instance; the
   * ReportGridTransformImpl default is used as created.
   */
  protected TransformInstance getReportGridTransform(ViewBean target) {
    TransformInstance ti = getGenericTransform(this.styleGrids, target);
    if (ti != null) {
      initFormalParasForGridTransform(ti);
    }
    else {
      ti = getGenericDefaultTransform(new ReportGridTransformImpl(), target);
    }
    return ti;
  }

  /**
   * Same pattern as the grid lookup, with the graph style, the graph init hook and
   * ReportGraphTransformImpl as the default.
   */
  protected TransformInstance getReportGraphTransform(ViewBean target) {
    TransformInstance ti = getGenericTransform(this.styleGraphs, target);
    if (ti != null) {
      initFormalParasForGraphTransform(ti);
    }
    else {
      ti = getGenericDefaultTransform(new ReportGraphTransformImpl(), target);
    }
    return ti;
  }
  
  /**
   * A configured outline style goes through the grid init hook, since no outline-specific hook
   * exists. ReportOutlineModeTransformImpl is the default.
   */
  protected TransformInstance getReportOutlineGridTransform(ViewBean target){
	  TransformInstance ti = getGenericTransform(this.styleOutlineGrids, target);
	    if (ti != null) {
	      initFormalParasForGridTransform(ti);
	    }
	    else {
	      ti = getGenericDefaultTransform(new ReportOutlineModeTransformImpl(), target);
	    }
	    return ti;
  }

  /**
   * The transform is attached to the report bean itself rather than its view bean, and a styled
   * instance has its infoTitle filled by initFormalParasForPageByTransform.
   */
  protected TransformInstance getPageByTransform(ReportBean target) {
    TransformInstance ti = getGenericTransform(this.stylePageByInfo, target);
    if (ti != null) {
      initFormalParasForPageByTransform(ti);
    }
    else {
      ti = getGenericDefaultTransform(new ReportPageByInfoTransform(), target);
    }
    return ti;
  }

  /**
   * Searches the root bean's children for an ExportBean by class. The report-name renderers check
   * the result for null before using it.
   */
  protected ExportBean getExportBean() {
    return (ExportBean)getReportBean().getRoot().getChildByClass(ExportBean.class);
  }

  /**
   * super.initializeProperties runs first because the steps below read the report bean and its
   * view bean. An exception while choosing transforms is logged and leaves the later fields unset;
   * for example, a failure before the width check keeps colspan at 0.
   */
  public void initializeProperties() {
    super.initializeProperties();
    // Output format 4 is set when the "accessibility" feature is available, and 1 otherwise.
    if (isFeatureAvailable("accessibility")){
      getReportBean().setOutputFormat(4);
    }
    else{
      getReportBean().setOutputFormat(1);
    }

    BeanContext beanCtx = getReportBean().getBeanContext();
    if (beanCtx != null && beanCtx instanceof AppContext) {
      appContext = (AppContext)beanCtx;
      messages = appContext.getMessages(); 
    }
    
    try {
      ViewBean vb = getReportBean().getViewBean();
      // View modes 1 and 3 need a grid transform and modes 2 and 3 a graph transform, so mode 3
      // gets both.
      if ((getReportBean().getViewMode() == 1) || (getReportBean().getViewMode() == 3)) {
    	// The outline transform is chosen only when the report's Indented property is not "0" and
    	// styleOutlineGrids has a non-null value. In every other grid case the normal grid
    	// transform is used.
    	if(isOutlineMode() && styleOutlineGrids.getValue() != null){  // check outline mode setting only for grid report
    		tiGrid = getReportOutlineGridTransform(vb);
    	}else{
            tiGrid = getReportGridTransform(vb);
    	}
      }

      if ((getReportBean().getViewMode() == 2) || (getReportBean().getViewMode() == 3)) {
        tiGraph = getReportGraphTransform(vb);
      }

      // The page-by transform is created whatever the view mode.
      tiPageBy = getPageByTransform(getReportBean());
      // Each link of the chain is checked before the next is read. For example, 6 grid columns
      // give colspan 7 and emptyRow "<TR><TD COLSPAN="7">&nbsp;</TD></TR>".
      if ((vb.getViewInstance() != null) && (vb.getViewInstance().getGridWidths() != null) && (vb.getViewInstance().getGridWidths().getColumns(false) != null))
      {
        this.colspan = (vb.getViewInstance().getGridWidths().getColumns(false).size() + 1);
        this.emptyRow = ("<TR><TD COLSPAN=\"" + this.colspan + "\">&nbsp;</TD></TR>");
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeProperties", e.getMessage());
    }
  }

  /**
   * With XML status 4 only an error is shown: descriptor 726 for error code -9, descriptor 416 for
   * any other code. Otherwise the full document is built.
   */
  public void transformForRequestSuccessful(MarkupOutput out) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.AbstractReportExportTransform", "transformForRequestSuccessful", out);
    }

    if (getExportBean().getXMLStatus() == 4) { 
      displayError(out, CLASS_NAME, "", null, 
        (getExportBean().getBeanError().getErrorCode() == -9) ? getDescriptor(726) : getDescriptor(416), 
        getExportBean().getBeanError().getErrorMessage(), true);
    } 
    else { 
      try {
    	// When renderLayout returns true, it has already produced the output, and the tag tree
    	// below is skipped.
    	if (!renderLayout(out)){
	        Tag html = getTagsFactory().newTag("html");
	
	        Tag head = getTagsFactory().newTag("head");
	        Tag headTitle = getTagsFactory().newTag("title");
	
	        Tag body = getTagsFactory().newTag("body");
	        Tag bodyMainTable = getTagsFactory().newTag("table");
	
	        html.setAttributes(getAttributesHTML());
	
	        html.addChild(head);
	        renderMetaContentType(head.getContent());
	
	        head.addChild(headTitle);
	        renderReportNameForTitle(headTitle.getContent());
	        
	        // Runs after the title so a subclass can add its own head content there.
	        renderExcelHeader(head.getContent());
	
	        renderCss(head.getContent());
	
	        html.addChild(body);
	        body.setAttributes(getAttributesBody());
	
	        body.addChild(bodyMainTable);
	        bodyMainTable.setAttributes(getAttributesMainTable());
	
	        // The order of these calls is the order of rows in the exported table.
	        renderHeader(bodyMainTable.getContent());
	
	        renderReportName(bodyMainTable.getContent());
	
	        renderNewLine(bodyMainTable.getContent());
	        
	        // Exactly one of the two renderPageByInfo calls runs, chosen by the
	        // renderPageByAfterFilterDetails flag.
	        if(!isTrue(renderPageByAfterFilterDetails))
	          renderPageByInfo(bodyMainTable.getContent());
	        
	        renderFilterDetails(bodyMainTable.getContent());
	        
	        if(isTrue(renderPageByAfterFilterDetails))
	          renderPageByInfo(bodyMainTable.getContent());
	
	        renderReport(bodyMainTable.getContent());
	
	        renderFooter(bodyMainTable.getContent());
	
	        // The tags are only built in memory up to here; this single call writes the whole
	        // document to the output.
	        html.render(out);
    	}
      }
      catch (Exception e) {
        Log.logger.logp(Level.SEVERE, CLASS_NAME, "transformForRequestSuccessful", e.getMessage());
        // Any exception while building the document is shown as descriptor 811 with the exception
        // message.
        displayError(out, CLASS_NAME, "transformForRequestSuccessful", e, getDescriptor(811), e.getMessage());
      }
    } 
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.AbstractReportExportTransform", "transformForRequestSuccessful");
    }
  }
  
  /**
   * Empty hook called while the head is built, right after the title.
   */
  public void renderExcelHeader(MarkupOutput output) { }

  /**
   * Reads AdminHeader from the "ExportProperties" project values and writes nothing if these are
   * missing or the header is empty. A written header is followed by a spacer row.
   */
  public void renderHeader(MarkupOutput output) {
    String methodName = "renderHeader";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, new Object[] { output });
    }

    HashList hl = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");

    if (hl != null) {
      String header = (String)hl.get("AdminHeader");
      if (StringUtils.isNotEmpty(header)) {
        output.append("<TR><TD COLSPAN=\"" + this.colspan + "\"> ");
        
        // The header is encoded unless the system preference allowHTMLOnPrintHeaders is "1". Only
        // the raw text goes through applyLineBreak first.
        if (encodeExportedHTML())
        	output.appendHtml(header);
        else {
        	header = applyLineBreak(header);
            output.append(header);
        }
        output.append("</TD></TR>\n");
        renderNewLine(output);
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }
  
  /**
   * Mirrors renderHeader using AdminFooter, except that the spacer row comes before the footer
   * rather than after it.
   */
  public void renderFooter(MarkupOutput output) {
    String methodName = "renderFooter";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, new Object[] { output });
    }

    HashList hl = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");

    if (hl != null) {
      String footer = (String)hl.get("AdminFooter");
      if (StringUtils.isNotEmpty(footer)) {
        renderNewLine(output);
        output.append("<TR><TD COLSPAN=\"" + this.colspan + "\">");
        if (encodeExportedHTML())
          output.appendHtml(footer);
        else{
        	footer = applyLineBreak(footer);
            output.append(footer);
        }
        output.append("</TD></TR>\n");
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Writes nothing when messages is null. Any exception from the meta tag renderer is logged and
   * not rethrown.
   */
  public void renderMetaContentType(MarkupOutput output) {
    String methodName = "renderMetaContentType";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }
    try{
	    if (this.messages != null)
	      MetaContentType.renderMetaContentTag(output, this.messages);
    }
    catch(Exception e){ Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage()); }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * The title row is written only when the report's ExportReportTitle setting under
   * ExportProperties reads exactly "-1".
   */
  public void renderReportName(MarkupOutput output) {
    String methodName = "renderReportName";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }
    
    if ((getExportBean() != null) && 
      ("-1".equals(ReportTransformHelper.ReadReportSettings(getReportBean(), "ExportProperties", "ExportReportTitle")))){
      // Encoding runs before cleaning, so the leading-character check sees the encoded name.
      String reportName = cleanTextForExport(HTMLHelper.encode(getExportBean().getReportName()));

      output.append("<TR><TD COLSPAN=\""+this.colspan+"\"" + " CLASS=export-report-title>\n");
      output.append(reportName);
      output.append("</TD></TR>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Writes the cleaned name as bare text inside the head's title tag, with no row wrapper and no
   * setting check.
   */
  public void renderReportNameForTitle(MarkupOutput output) {
    String methodName = "renderReportNameForTitle";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    if (getExportBean() != null) {
      String reportName = cleanTextForExport(HTMLHelper.encode(getExportBean().getReportName()));
      output.append(reportName);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * The global style block comes first, and only when an AppContext is present. The contents of
   * "Export.css" are written after it, so they appear later in the head.
   */
  public void renderCss(MarkupOutput output) {
    String methodName = "renderCss";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    if(appContext != null){
      renderGlobalStyle(output, appContext);
    }
    
    ReportTransformHelper.displayCssFileContent(getReportBean(), output, "Export.css");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Runs only when the export bean asks for filter details and messages is set. Each detail row is
   * wrapped in the given colspan TD strings.
   */
  public void renderFilterDetails(MarkupOutput output) {
    String methodName = "renderFilterDetails";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    if ((getExportBean().getExportFilterDetails()) && 
      (this.messages != null)) {
      PrintBeanHelper.renderFilterDetails(output, getReportBean(), this.messages, false, " ", "<TR><TD COLSPAN=\"" + this.colspan + "\">", "</TD></TR>", isTrue(renderOldStyleFilterDetails));
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Mode 1 appends the grid output with no wrapping row. Modes 2 and 3 put the graph in one
   * colspan row, and mode 3 then adds the spacer lines and the grid. Any other mode still writes
   * the opening and closing row with nothing inside it.
   */
  public void renderReport(MarkupOutput output) {
    ReportBean rb = getReportBean();
    try {
      ViewBean vb = rb.getViewBean();
      if (rb.getViewMode() != 1) {
        output.append(new StringBuffer().append("<TR><TD COLSPAN=\"").append(this.colspan).append("\">\n").toString());
      }
      if (rb.getViewMode() == 1)
        output.append(vb.transform(this.tiGrid.getKey()));
      else if ((rb.getViewMode() == 2) || (rb.getViewMode() == 3)) {
        output.append(vb.transform(this.tiGraph.getKey()));
      }
      if (rb.getViewMode() != 1) {
        output.append("</TD></TR>\n");
      }
      if (rb.getViewMode() == 3) {
        renderLinesBetweenGridAndGraph(output);
        output.append(vb.transform(this.tiGrid.getKey()));
        output.append("\n");
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderReport", e.getMessage());
      displayError(output, CLASS_NAME, "renderReport", e, getDescriptor(811), e.getMessage());
    }
  }
  
  /**
   * Hook that writes a single spacer row by default.
   */
  public void renderLinesBetweenGridAndGraph(MarkupOutput output) {
	  renderNewLine(output);
  }

  /**
   * Renders only when the ExportPageByInfo setting reads exactly "-1". Exceptions are logged and
   * not shown in the output.
   */
  public void renderPageByInfo(MarkupOutput output) {
    String methodName = "renderPageByInfo";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    ReportBean rb = getReportBean();
    MarkupOutput tmpOutput;
    try
    {
      if ("-1".equals(ReportTransformHelper.ReadReportSettings(getReportBean(), "ExportProperties", "ExportPageByInfo"))) {
        // The page-by markup goes into a scratch output first, so that an empty result writes
        // neither the wrapper row nor the spacer.
        tmpOutput = WebBeanFactory.getInstance().newMarkupOutput();
        tmpOutput.append(rb.transform(this.tiPageBy.getKey()));
        if (tmpOutput.getContentLength() > 0) {
          output.append(new StringBuffer().append("<TR><TD COLSPAN=\"").append(this.colspan).append("\">\n").toString());
          output.append(tmpOutput);
          output.append("</TD></TR>\n");
          renderNewLine(output);
        }
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, methodName, e.getMessage());
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Appends whatever emptyRow holds at call time: the plain row before initializeProperties sizes
   * it, the colspan row after.
   */
  public void renderNewLine(MarkupOutput output) {
    String methodName = "renderNewLine";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, output);
    }

    output.append(this.emptyRow);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }
  
  /**
   * Writes an inline style block that gives BODY, INPUT, SELECT, TABLE and TD the same font
   * family, size and colour. The size gets "pt" appended, so a font size of "9" becomes
   * "font-size: 9pt;".
   */
  private void renderGlobalStyle(MarkupOutput output, AppContext appContext) {

    String methodName = "renderGlobalStyle";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, methodName, new Object[] { output, appContext });
    }

    String global_font_family = "";
    String global_font_size = "";
	boolean isFontNameOverBlank = false;
	String fontName = appContext.getFontName();
	String fontSize = appContext.getFontSize();
	String localeId = appContext.getMessages().getMessagesManager().getBrowserLocale(appContext.getBrowserLocaleId());
	// For these four browser locale ids, the AppContext font name is replaced with a fixed family.
	if ("1041".equals(localeId) || "1042".equals(localeId) || "2052".equals(localeId) || "1028".equals(localeId)) {
		isFontNameOverBlank = true;
	}
	
	if(isFontNameOverBlank){
		fontName = "Microsoft Sans Serif";
	}
    
    global_font_family = fontName;

    global_font_size = fontSize;

    output.append("<style type=\"text/css\">\n");

    output.append("BODY {\n");
    output.append("    font-family: " + global_font_family + ";\n");
    
    
    output.append("    background-color: #ffffff;\n");
    output.append("    font-size: " + global_font_size + "pt;\n");
    output.append("    color: #000000;\n");
    output.append("}\n");

    output.append("INPUT {\n");
    output.append("    font-family: " + global_font_family + ";\n");
    
    output.append("    font-size: " + global_font_size + "pt;\n");
    output.append("    color: #000000;\n");
    output.append("}\n");

    output.append("SELECT {\n");
    output.append("    font-family: " + global_font_family + ";\n");
    
    output.append("    font-size: " + global_font_size + "pt;\n");
    output.append("    color: #000000;\n");
    output.append("}\n");

    output.append("TABLE {\n");
    output.append("    font-family: " + global_font_family + ";\n");
    
    output.append("    font-size: " + global_font_size + "pt;\n");
    output.append("    color: #000000;\n");
    output.append("}\n");

    output.append("TD {\n");
    output.append("    font-family: " + global_font_family + ";\n");
    
    output.append("    font-size: " + global_font_size + "pt;\n");
    output.append("    color: #000000;\n");
    output.append("}\n");

    output.append("</style>\n");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, methodName);
  }

  /**
   * Returns an empty map, so the html tag gets no attributes unless a subclass overrides this.
   */
  public Map getAttributesHTML()
  {
    String str = "getAttributesHTML";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, str);
    }
    Hashtable hashtable = new Hashtable();

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, str, hashtable);
    }
    return hashtable;
  }

  /**
   * Fixed white background, zero margins, and a script that focuses the window on load.
   */
  public Map getAttributesBody()
  {
    String str = "getAttributesBody";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, str);
    }
    Hashtable hashtable = new Hashtable();

    hashtable.put("bgcolor", "#FFFFFF");
    hashtable.put("topmargin", "0");
    hashtable.put("leftmargin", "0");
    hashtable.put("marginwidth", "0");
    hashtable.put("marginheight", "0");
    hashtable.put("onLoad", "window.focus();");

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, str, hashtable);
    }
    return hashtable;
  }
  
  /**
   * The grid transform's parameters are preferred. The graph's are used only when there is no grid
   * transform, and null is returned when neither exists.
   */
  private FormalParameters getFormalParametersForTransform(){
	FormalParameters fPara = null;
	if(tiGrid != null){
	  fPara = tiGrid.getTransform().getFormalParams();
	}else if(tiGraph != null){
	  fPara = tiGraph.getTransform().getFormalParams();
	}
	return fPara;
  }

  /**
   * Builds the main table's attributes, and any exception along the way returns whatever map was
   * filled so far.
   */
  public Map getAttributesMainTable()
  {
    String str = "getAttributesMainTable";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, str);
    }

    Hashtable hashtable = new Hashtable();
    try
    {
      String cssPrefix = "default";
      FormalParameters fPara = getFormalParametersForTransform();
      // With a cssPrefix parameter, its value plus "default" becomes the class, so a prefix "ex"
      // gives "exdefault". Without one the class is plain "default".
      if (fPara != null && (fPara.containsFormalParameter("cssPrefix"))) {
        cssPrefix = fPara.getFormalParameter("cssPrefix").getValue() + "default";
      }
      ViewBean vBean = getReportBean().getViewBean();
      String cssClass = cssPrefix;
      // In built-in format mode the grid's own CSS class replaces the prefix-based one. If that
      // lookup throws, the class stays "cssDefault".
      if (useBuiltInFormat()) {
    	  cssClass = "cssDefault";
          try{
    	    cssClass = vBean.getViewInstance().getGridData().getWebReportGrid().getCssClass(); 
          }
          catch(Exception e){
          	Log.logger.logp(Level.WARNING, CLASS_NAME, "getAttributesMainTable", "Could not get table default css class name: " + e.getLocalizedMessage());
          } 
      }    
      hashtable.put("class", cssClass);
      if (vBean.isFeatureAvailable("check-autofit-window")) {
        hashtable.put("width", "100%");
      }
      String width = "";
      String tableLayout = null;

      // The "report-fixed-column-width" feature switches the table layout from auto to fixed.
      if (vBean.isFeatureAvailable("report-fixed-column-width")) {
        tableLayout = "table-layout: fixed;";
      } else {
        tableLayout = "table-layout: auto;";
      }

      hashtable.put("style", tableLayout);
      hashtable.put("border", "0");
      hashtable.put("cellSpacing", "0");

      String strLocalizedSummary = getDescriptor(1925);
      hashtable.put("summary", strLocalizedSummary);
    }
    catch (Exception e)
    {
      Log.logger.logp(Level.SEVERE, CLASS_NAME, "getAttributesMainTable", e.getMessage());
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, str, hashtable);
    }

    return hashtable;
  }
  
  /**
   * Returns true only when the report property Indented exists, has a value and is not "0". A
   * missing property or any exception, which is logged, gives false.
   */
  private boolean isOutlineMode(){
	  String indented = null;
	  String valuesShownOnce = null;
	  String outlineMode = null;

	boolean isOutlineMode = false;
	try {
		WebProperties reportProperties = getReportBean().getReportData().getReportProperties();
		if (reportProperties != null) {
			WebProperty prop = reportProperties.getByName("Indented");
			if (prop != null) {
				indented = prop.getValue();
				if (indented != null) {
					if (!indented.equalsIgnoreCase("0")) {
						isOutlineMode = true;
					}
				}
			}	
		}
	}catch (Exception e) {
		Log.logger.logp(Level.SEVERE, CLASS_NAME, "isOutlineMode", e.getMessage());
	}
	return isOutlineMode;
  }
  
  /**
   * No-op hook, called only for a grid or outline transform taken from a configured style.
   */
  protected void initFormalParasForGridTransform(TransformInstance gridTi){
  	// do nothing
  }

  /**
   * No-op hook, called only for a graph transform taken from a configured style.
   */
  protected void initFormalParasForGraphTransform(TransformInstance gridTi){
	// do nothing
  }

  /**
   * Sets infoTitle to descriptor 214 only while it still equals its default value, so a title set
   * explicitly in the style is kept. Transforms without an infoTitle parameter are left alone.
   */
  protected void initFormalParasForPageByTransform(TransformInstance pageByTi){
	  String methodName = "initFormalParasForPageByTransform";
	  if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.entering(CLASS_NAME, methodName, pageByTi);
	  }
	  FormalParameters fps = pageByTi.getTransform().getFormalParams();
	  if(fps.containsFormalParameter("infoTitle")){
		  FormalParameter fp = fps.getFormalParameter("infoTitle");
		  if(fp.getValue().equals(fp.getDefaultValue())){
			  fp.setValue(getDescriptor(214));
		  }
	  }
	  if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.exiting(CLASS_NAME, methodName);
	  }
  }

  /**
   * Identity hook, applied only to header and footer text written without encoding.
   */
  protected String applyLineBreak(String input) {
	return input;
  }
  
  private String cleanTextForExport(String input){
	  String methodName = "cleanTextForExport";
	  if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.entering(CLASS_NAME, methodName, input);
	  }
	  String ret = input;
	  // Report names that start with "=", "+" or "-" get a leading non-breaking space so a
	  // spreadsheet opening the export reads them as text, not a formula. For example, "=SUM(A1)"
	  // is written as "&nbsp;=SUM(A1)". The input must not be null, since startsWith is called on
	  // it directly.
	  if(input.startsWith("=") || input.startsWith("+") || input.startsWith("-")){
		  ret = SPACE.concat(ret);
	  }
	  if (Log.logger.isLoggable(Level.FINE)) {
		  Log.logger.exiting(CLASS_NAME, methodName, ret);
	  }
	  return ret;
  }

  /**
   * Returns a fixed description string.
   */
  public String getDescription() {
    String str = "getDescription";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, str);
    }
    String description = "This is the Transform that makes a grid view of Report Bean for Exporting in normal HTML";

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, str, description);
    }

    return description;
  }

  /**
   * Only delegates to checkStatus; the full document is built in transformForRequestSuccessful.
   */
  public void renderShell(MarkupOutput output) {
    checkStatus(output);
  }
  
  /**
   * Encoding is on by default, and only the exact preference value "1" turns it off. If reading
   * preferences fails, the error is logged and encoding stays on.
   */
  private boolean encodeExportedHTML(){
    String methodName = "encodeExportedHTML";
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.entering(CLASS_NAME, methodName);
    }
    boolean encodeHTML = true;
    try{
      String allowHtml = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("allowHTMLOnPrintHeaders");
      if ((allowHtml != null) && (allowHtml.equals("1")))
          encodeHTML = false;
    }
    catch(PreferencesException pe){
      Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", pe);
    }
    if (Log.logger.isLoggable(Level.FINE)){
      Log.logger.exiting(CLASS_NAME, methodName,String.valueOf(encodeHTML));
    }
    return encodeHTML;
  }
}
