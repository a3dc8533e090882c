package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ExportFormat;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.gui.MetaContentType;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.DocumentBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;

import java.util.Iterator;

/**
 * The DocumentExportTransform transforms the DocumentBean for exporting.
 * If the Export Format is excel then each report of the document is rendered
 * with the style given in styleExcel; for other export formats it just
 * returns the Document results
 */
public class DocumentExportTransform extends DocumentSimpleTransform{
    
    /**
     *  Name of the export format used for the document.
     */
    public FormalParameter exportFormat;
    
    /**
     * stylecatalog object name of the forms style from the Style Catalog Editor 
     * to be used to export the document
     */
    public FormalParameter styleExcel;
    
    
    /**
     * stylecatalog object name of the page by info style from the Style Catalog Editor 
     * to be used to export the document
     */
    public FormalParameter stylePageByInfo;
    
    /**
     * Field defining the styleExcel Transform property name
     */
    private static final String FP_STYLE_EXCEL="styleExcel";
    
    /**
     * Field defining the exportFormat Transform property name
     */
    private static final String FP_EXPORT_FORMAT="exportFormat";
    
    
    /**
     * Field defining the stylePageByInfo Transform property name
     */
    private static final String FP_STYLE_PAGEBY_INFO="stylePageByInfo";
    
    /**
     * This field defines the class name which will be logged as part of log entries in the log
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.DocumentExportTransform";
    
    /*
     * A flag to check whether excel export is selected or not
     */
    private boolean isExcel = false;
    
    /*
     * Document Bean which is used for exporting the document
     */
    private DocumentBean db = null;
    
    /*
     * Application context data 
     */
    private AppContext appContext = null;
    

    /**
     * Localized messages taken from the application context.
     */
    private Messages messages = null;
    
    /*
     * Export format selected by the exportFormat parameter
     */
    private ExportFormat exportFormatObject = null;
    
    /**
     * Constructor. Initializes the formal parameters, their descriptions, their
     * default values and the Transform annotations.
     */
    public DocumentExportTransform() {
        super();
        exportFormat = addFormalParameter(FP_EXPORT_FORMAT,1,"excelPlaintext", 
                "Determines the type of export format for the document.");
        styleExcel = addFormalParameter(FP_STYLE_EXCEL, 1,"",
                "The name of the style from the Style Catalog Editor to be used to export the document in excel.");
        stylePageByInfo= addFormalParameter(FP_STYLE_PAGEBY_INFO,
                                             1,"",
                                             "The name of the style from the Style Catalog Editor to be used to display the page by information for the document.");
        this.setAnnotation(this.exportFormat,FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.styleExcel,FormalParameterAnnotation.USABLE);
        this.setAnnotation(this.stylePageByInfo,FormalParameterAnnotation.USABLE);
    }
    
    
    
    /**
     * 
     * Intialise the document based on the export format
     * @param transformable bean that is being transformed
     */
    public void initializeTransform(Transformable transformable){
        final String METHOD_NAME="initializeTransform";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,METHOD_NAME,transformable);
        }
        // The superclass must initialise first because getDocumentBean depends on it; db is
        // dereferenced right away, so a transformable without a document bean fails here.
        super.initializeTransform(transformable);
        db = this.getDocumentBean();
        // A null context leaves messages and exportFormatObject unset, which skips the meta
        // content tag, the global style block and Excel mode later.
        appContext = (AppContext)db.getBeanContext();
        if(appContext!=null){
            messages = appContext.getMessages();
            if((appContext.getPageManager()!=null )&&( appContext.getPageManager().getExportFormatList()!=null)){
                // The parameter value is used as the key into the page manager's export format
                // list; an unknown key leaves exportFormatObject null and isExcel false, so the
                // document is rendered as plain HTML rather than per report.
                exportFormatObject=(ExportFormat)appContext.getPageManager().getExportFormatList().get((String)exportFormat.getValue().toString());
                if(exportFormatObject!=null){
                    isExcel=exportFormatObject.isExcel();
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,METHOD_NAME);
        }
        
    }
    
    
    
    /**
     * Retrieve a StyleCatalog style for the specified bean. If no style is found,
     * a default grid transform is added to the bean.
     * 
     * @param bean the bean to which the style will be applied
     * @return the corresponding TransformInstance object
     */
    protected TransformInstance getReportExcelTransform(ReportBean bean){
        String styleName = this.getStringValue(this.styleExcel);
        TransformInstance ti = null;
        
        if(StringUtils.isNotEmpty(styleName)){
            ti  = BeanHelper.addStyle(bean, styleName);
        }
        // Reached both when no style name is set and when addStyle returns null for a name it
        // cannot resolve, so every report always gets some transform.
        if(ti==null ){
            ti  = bean.addTransform(new ReportGridTransformImpl());
            try {           
               // The key is what transform() is later called with; if setting it fails, only a
               // warning is logged and the returned instance keeps whatever key it already had.
               ti.setKey(bean.getName() + "_MSTRDefaultTransform");
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getReportExcelTransform", "Key could not be defined for default transform",ex);
            }
        }
        return ti;
    }
    
    /**
     * Transform this bean if the event is successful. This method renders the document bean's
     * HTML for the export set in the exportFormat 
     * @param output the HTML output as defined in com.ralrerix.web.beans.MarkupOutput
     */ 
    public void transformForRequestSuccessful(MarkupOutput output) {
        final String METHOD_NAME="transformForRequestSuccessful";
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] temp = new Object[1];
            temp[0] = output;
            Log.logger.entering(CLASS_NAME, METHOD_NAME, temp);
        }
        
            // Order matters: the html tag, head content, style and body must be appended in
            // document order because output is written as a stream.
            renderHTMLTag(output);
            
            output.append("<head>\n");
            renderMetaContentType(output);
            output.append("<title>\n");
            try{
                output.appendHtml(db.getObjectName());
            }
            catch (WebBeanException ex) {
                Log.logger.logp(Level.WARNING,CLASS_NAME,METHOD_NAME,"Couldn't retrieve object name for Document Bean" + db.getName(),ex);
            }
           
            output.append("</title>\n");
            
            // The Excel workbook XML goes inside head, before the style block, so the worksheet
            // name and options are read when the file is opened in Excel.
            if(isExcel)
            {
                renderExcelHeader(output);
            }

            if (appContext != null) {
              renderGlobalStyle(output, appContext);
            }

            // The head element is never explicitly closed here; body follows the style block
            // directly.
            output.append("<body bgcolor=\"#FFFFFF\" topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\" onLoad=\"window.focus();\" >\n");
            
            
            // In Excel mode each report is rendered on its own rather than as the document layout,
            // so formatting is controlled per grid.
            if(isExcel){
                
                try {
                    Iterator reports = db.getReports();
                    while (reports.hasNext()) {
                        // The inner catch keeps one failing report from stopping the rest; the
                        // outer catch only covers failure to obtain the iterator.
                        try {
                                ReportBean rb = (ReportBean) reports.next();
                                //Set the output format for excel export
                                rb.setOutputFormat(1);
                                // Only reports in view mode 1 are rendered as grids; any other
                                // mode gets just the report name and a fixed message in a
                                // five-column cell.
                                if (rb.getViewMode() == 1) {
                                    TransformInstance rti = getReportExcelTransform(rb);
                                    output.append("<SPAN CLASS=\"highlighted\">"
                                                  + com.ralrerix.web.app.utils.HTMLHelper
                                                    .encode(rb.getObjectName())
                                                  + "</SPAN><BR />");
                                    renderPageByInfo(output, rb);
                                    output
                                .append(rb.transform(rti.getKey()));
                                    output.append("<BR />");
                                }
                                else
                                {
                                    output.append("<TABLE><TR><TD COLSPAN=\"5\">");
                                    output.append("<SPAN CLASS=\"highlighted\">"
                                                  + com.ralrerix.web.app.utils.HTMLHelper.encode(rb.getObjectName())
                                                  + "</SPAN><BR />");
                    
                                    output.append(getDescriptor(2381));
                                    output.append("</TD></TR></TABLE><BR />");
                                }
                                
                                
                        }
                        catch (Exception ex) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not render ReportTransform", ex);
                        }
                    }
                
                } catch (WebBeanException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not retrieve Reports from DocumentBean.", e);
                }
            } else {
                // Any failure while rendering the document writes an error block and returns
                // early, so the closing body and html tags are not appended on that path.
                try {
                    renderDocument(output);
                } catch (Exception e) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Unable to transform the Document Bean. Error getting document results. " + e.getMessage());
                    this.displayError(output, CLASS_NAME, METHOD_NAME, e,
                            getDescriptor(1167),getDescriptor(640)+ " " + getDescriptor(641));
                    return;
                }
            }
            // Close the HTML tags
            output.append("</body>\n");
            output.append("</html>\n");
            
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }
    
    /**
     * Returns a description of this Transform as a String. 
     * @return the description of this Transform.
     */
    public String getDescription() {
        final String METHOD_NAME="getDescription";
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
        }
        String description = "This Transform generates the output for a DocumentBean for exporting. "
            +"If the Export format is 'excelWithoutFormatting' then it assumes "
            +"that the results are XML and transforms the result of each report "
            +"XML with the XSL provided as formal parameter "
            +"for other export formats it just returns the Document results";
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, description);
        }
        return description;
    }
    
    /**
     * Creates the transform for rendering the page-by information as part of the grid
     * for Excel export.
     * @param bean the report bean to which the transform is added
     * @return the corresponding TransformInstance object
     */
    protected TransformInstance getPageByTransform(ReportBean bean){
        String styleName = this.getStringValue(this.stylePageByInfo);
        TransformInstance ti = null;
        if(StringUtils.isNotEmpty(styleName)){
            ti  = BeanHelper.addStyle(bean, styleName);
            //Modify the infoTitle formal parameter of this transform if not already set 
            if(ti!=null ){
                // The infoTitle parameter is set only when the chosen style's transform declares
                // it, and only when it still holds its default, so a value given in the style
                // definition is kept.
                FormalParameters ftps = ti.getTransform().getFormalParams();
                if(ftps.containsFormalParameter("infoTitle")){
                    FormalParameter fp = ftps.getFormalParameter("infoTitle");
                    if(fp.getValue().equals(fp.getDefaultValue())){
                        //Set the infoTitle only if it still has its default value
                        fp.setValue(getDescriptor(214));
                    }
                }
            }
            
        }
        
        // Reached when no page-by style is named or the named style cannot be added; falls back to
        // the built-in page-by transform.
        if(ti==null ){
            ti  = bean.addTransform(new ReportPageByInfoTransform());
            try {           
               // This uses the same key suffix as the default grid transform in
               // getReportExcelTransform, so both defaults on one report bean share one key.
               ti.setKey(bean.getName() + "_MSTRDefaultTransform");
            } catch (Exception ex) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageByTransform", "Key could not be defined for default transform",ex);
            }
        }
        return ti;
    }
    
    
    /**
     * 
     * Renders the page-by information of a report when a page-by style is set
     * and the report has page-by information.
     * 
     * @param out the HTML output as defined in com.ralrerix.web.beans.MarkupOutput
     * @param rbBean the bean that displays the report
     */
    public void renderPageByInfo(MarkupOutput out, ReportBean rbBean){
        final String METHOD_NAME = "renderPageByInfo";
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] params= new Object[2];
            params[0]=out;
            params[1]=rbBean;
            Log.logger.entering(CLASS_NAME, METHOD_NAME, params);
        }
        //Render Pageby information
        if(((String)stylePageByInfo.getValue()).length()>0 && !PrintBeanHelper.isReportPageByEmpty(rbBean)){
           
           TransformInstance ti =  getPageByTransform(rbBean);
           out.append("<BR/>");
           try {
               out.append(rbBean.transform(ti.getKey()));
               out.append("<BR/>");
            } catch (Exception e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage());
           } 
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * This method renders global style sheet at document level
     * @param out MarkupOutput where HTML markup is added.
     * @param context the application context providing font settings
     */
    private void renderGlobalStyle(MarkupOutput out, AppContext context){
       
        if (Log.logger.isLoggable(Level.FINE)) {
            Object[] temp = new Object[2];
            temp[0] = out;
            temp[1] = context;
            Log.logger.entering(CLASS_NAME, "renderGlobalStyle", temp);
        }
        String fontFamily = "";
        String fontSize = "";
        
        fontFamily = context.getFontName();
        fontSize = context.getFontSize();
        
        String locale=context.getBrowserServerLocaleId();
        MessagesManager msm_temp=context.getMessagesManager();
        // For these four locale IDs, the configured font is replaced by a font name read from that
        // locale's message resources.
        if (locale.equals("1041") || locale.equals("1042") || locale.equals("2052") || locale.equals("1028") ) {
            fontFamily = msm_temp.getMessages(locale).getString("mstrWeb.2651");;
        }
        
        out.append("<style type=\"text/css\">\n");
        out.append("BODY {\n");
        out.append("    font-family: " + fontFamily + ";\n");
        out.append("    background-color: #ffffff;\n");
        // In Excel mode, font size and color are left out so the cell formatting from the report
        // transforms is not overridden; only the font family is set.
        if(!isExcel){
            out.append("    font-size: " + fontSize + "pt;\n");
            out.append("    color: #000000;\n");
        }
        out.append("}\n");

        out.append("INPUT {\n");
        out.append("    font-family: " + fontFamily + ";\n");
        if(!isExcel){
            out.append("    font-size: " + fontSize + "pt;\n");
            out.append("    color: #000000;\n");
        }
        out.append("}\n");
        out.append("SELECT {\n");
        out.append("    font-family: " + fontFamily + ";\n");
        if(!isExcel){
            out.append("    font-size: " + fontSize + "pt;\n");
            out.append("    color: #000000;\n");
        }
        out.append("}\n");
        out.append("TABLE {\n");
        out.append("    font-family: " + fontFamily + ";\n");
        if(!isExcel){
            out.append("    font-size: " + fontSize + "pt;\n");
            out.append("    color: #000000;\n");
        }
        out.append("}\n");
        out.append("TD {\n");
        out.append("    font-family: " + fontFamily + ";\n");
        if(!isExcel){
            out.append("    font-size: " + fontSize + "pt;\n");
            out.append("    color: #000000;\n");
        }
        out.append("}\n");
        out.append("</style>\n");
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderGlobalStyle");
        }
        
    }
    
    /**
     * This method used to render HTML tag required for this Transform
     * @param out MarkupOutput where HTML markup is added.
     */
    private void renderHTMLTag(MarkupOutput out){
       
        if(Log.logger.isLoggable(Level.FINE)){
            Object[] temp=new Object[1];
            temp[0]=out;
            Log.logger.entering(CLASS_NAME, "renderHTMLTag",temp);
        }
        if(isExcel){
            out.append("<html xmlns:o=\"urn:schemas-microsoft-com:office:office\" xmlns:x=\"urn:schemas-microsoft-com:office:excel\" " );
            out.append(" xmlns=\"http://www.w3.org/TR/REC-html40\" >") ;
        }else{
            out.append("<html>" );
        }
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "renderHTMLTag");
        }
    }
    /**
     * This method used to render Meta tag required for this Transform
     * @param out MarkupOutput where HTML markup is added.
     */    
    private void renderMetaContentType(MarkupOutput out){
       
        if(Log.logger.isLoggable(Level.FINE)){
            Object[] temp=new Object[1];
            temp[0]=out;
            Log.logger.entering(CLASS_NAME, "renderMetaContentType",temp);
        }
        try {
            if(this.messages!=null) {
                MetaContentType.renderMetaContentTag(out, this.messages);
            }
        } catch (Exception e) {
           Log.logger.logp(Level.SEVERE, CLASS_NAME, "renderMetaContentType", e.getMessage());
        }
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "renderMetaContentType");
        }
        
    }
    
    /**
     * This method used to render Excel worksheet specific XML required for opening page/document in Excel
     * @param out MarkupOutput where HTML markup is added.
     */
    private void renderExcelHeader(MarkupOutput out){
       
        if(Log.logger.isLoggable(Level.FINE)){
            Object[] temp=new Object[1];
            temp[0]=out;
            Log.logger.entering(CLASS_NAME, "renderExcelHeader",temp);
        }
        out.append(" <!--[if gte mso 9]><xml>\n");
        out.append(" <x:ExcelWorkbook>\n");
        out.append("  <x:ExcelWorksheets>\n");
        out.append("   <x:ExcelWorksheet>\n");
        
        renderWorksheetName(out);
        
        out.append("    <x:WorksheetOptions>\n");
        out.append("     <x:NoSummaryRowsBelowDetail/>\n");
        out.append("    </x:WorksheetOptions>\n");
        out.append("   </x:ExcelWorksheet>\n");
        out.append("  </x:ExcelWorksheets>\n");
        out.append(" </x:ExcelWorkbook>\n");
        out.append("</xml><![endif]-->\n");
        if(Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "renderExcelHeader");
        }        
    }
    
    /**
     * Renders the name of the worksheet.
     * 
     * Per Excel restrictions when we compute a worksheet
     * name we must meet all the following conditions.
     * 
     * 1.<p>
     * -Keeps the name to 31 characters or less. Excel doesn't allow names longer than that.
     * 2.<p>
     * -Drop all the prohibited characters from the name.
     * 
     *       [ : \ / ? * [ ]  ]
     *  
     * @param out MarkupOutput where HTML markup is added.
     */
    private void renderWorksheetName(MarkupOutput out){
       String worksheetName = null;
       // The loop below keeps at most maxNameLength - 1 = 31 characters, which is the Excel
       // sheet-name limit.
       final int maxNameLength = 32;
	   StringBuffer sb = new StringBuffer(maxNameLength - 1);
        
        try {
            if (db != null) {
                worksheetName = db.getObjectName();
                if(worksheetName != null && worksheetName.length() > 0)
                {
                    // Counting is done on kept characters, so prohibited characters do not use up
                    // the limit; for example "Q1/Q2:Sales" becomes "Q1Q2Sales" with 9 characters.
                    for(int i = 0, len=worksheetName.length(); i < len && sb.length() < maxNameLength - 1; i++){
                        char c = worksheetName.charAt(i);
                        if(!isExcelProhibitedCharacter(c)){
                            sb.append(c);
                        }
                    }
                }
            }   
            
            // If the name is empty, missing, or made only of prohibited characters, a localized
            // default sheet name is used.
            if(sb.length() == 0)
            {
                out.append("   <x:Name>" +  getDescriptor(3762) + "</x:Name>\n");
            }
            else
            {
                // The sheet name is HTML-encoded because it is written into markup inside the
                // conditional XML comment.
                out.append("   <x:Name>" +  com.ralrerix.web.app.utils.HTMLHelper.encode(sb.toString()) + "</x:Name>\n");
            }
            
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderWorksheetName", "Error computing worksheet name.", e);
           out.append("   <x:Name>" +  getDescriptor(3762) + "</x:Name>\n");
        }      
    }

    /**
     * These are the seven characters Excel rejects in a worksheet name.
     */
    private boolean isExcelProhibitedCharacter(char c){
        if (c == ':' || c == '\\' || c == '/' || c == '?' || c == '*' || c == '[' || c == ']'){
            return true;
        }
        return false;
    }
    

  /*
   * @see com.ralrerix.web.beans.Transform#renderShell(MarkupOutput out)
   */
    public void renderShell(MarkupOutput out) {
        // Only a status check is rendered for the shell; no document markup is output.
        super.checkStatus(out);
        
    }

    
    
}// end class
