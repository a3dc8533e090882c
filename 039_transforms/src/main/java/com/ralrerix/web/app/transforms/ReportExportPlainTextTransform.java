package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ExportBean;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.ExportBeanHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;
import com.ralrerix.webapi.StreamingContext;

import java.io.UnsupportedEncodingException;

public class ReportExportPlainTextTransform extends AbstractReportTransform implements LayoutTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportExportPlainTextTransform";

    /** The instance of the Report bean that is being transformed */
    private ReportBean _rb = null;
    /** The instance of the Export bean that is connected to the Report bean */
    private ExportBean _eb = null;

    /** Instance of the BeanContext of the Report bean */
    private AppContext _appContext = null;

    /** Messages object containing locale specific messages */
    private Messages _messages = null;

    // Formal parameter definitions
    @Deprecated
    protected FormalParameter _isExcel;
    @Deprecated
    protected FormalParameter _styleName;
    @Deprecated
    protected FormalParameter _isCSV;
    protected FormalParameter _stylePageByInfo;
    protected FormalParameter _renderOldStyleFilterDetails;
    private final static String SPACE = " ";

    public ReportExportPlainTextTransform() {
        // _isExcel formal parameter
        _isExcel = addFormalParameter("isExcel", 4, 
            Boolean.TRUE, "This formal parameter determines whether the application to Export to is Excel.");
        // _styleName formal parameter
        _styleName = addFormalParameter("styleName", 1, "", 
            "This formal parameter determines the style name to be used to transform the report bean.");
        // _isCSV formal parameter
        _isCSV = addFormalParameter("isCSV", 4, Boolean.FALSE, 
            "This formal parameter determines whether the application should export in a CSV format.");
        // _stylePageByInfo formal parameter
        _stylePageByInfo = addFormalParameter("stylePageByInfo", 1, "", 
            "This formal parameter determines the style to be used to transform the report bean to display the page by information.");
        // _renderOldStyleFilterDetails formal parameter
        _renderOldStyleFilterDetails = addFormalParameter("renderOldStyleFilterDetails", 4, Boolean.FALSE,
            "This formal parameter determines whether the filter details section is rendered using the old style.");

        // Mark formal parameters as deprecated or usable
        setDeprecated(_isExcel, "We now read this value from {@link ExportBean#getExportFormat()} and then ask for {@link com.ralrerix.web.app.ExportFormat#isExcel()}" );
        // styleName, stylePageByInfo and renderOldStyleFilterDetails remain usable, while isExcel
        // and isCSV are deprecated in favour of the export bean's format.
        setAnnotation(_styleName, FormalParameterAnnotation.USABLE);
        setDeprecated(_isCSV, "we now read this value from the export format type of the export format property of the {@link ExportBean}" );
        setAnnotation(_stylePageByInfo, FormalParameterAnnotation.USABLE);
        setAnnotation(_renderOldStyleFilterDetails, FormalParameterAnnotation.USABLE);

        // Mark unused formal parameters from base classes as NOT_USED
        setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
        setAnnotation(cssFile, FormalParameterAnnotation.NOT_USED);
        setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
        setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
        setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
        setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
        setAnnotation(type, FormalParameterAnnotation.NOT_USED);
        setAnnotation(width, FormalParameterAnnotation.NOT_USED);

        setAnnotation(extraInput, FormalParameterAnnotation.NOT_USED);
        setAnnotation(extraUrl, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgError, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
        setAnnotation(iFramePara, FormalParameterAnnotation.NOT_USED);
        setAnnotation(useBuiltInFormatPara, FormalParameterAnnotation.NOT_USED);
    }

    public void transformForRequestSuccessful(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{out});

        String binaryEncodingFormat = "UnicodeLittle";
        ExportBeanHelper exportHelper = new ExportBeanHelper();
        exportHelper.setExportFormat(_eb.getExportFormat());
        exportHelper.setFileName(_eb.getReportName());
        // Encoding to be used for the exported text
        String encoding = exportHelper.setupExportHeaders(getAppContext(), out);
        // An XML status of 4 on the export bean means only the error is written; no header, report
        // or footer is rendered. Error code -9 selects a different descriptor from the general
        // one.
        if (_eb.getXMLStatus() == 4) {
            String errMsg;
            if(_eb.getBeanError().getErrorCode() == -9){
                errMsg = getDescriptor(726);
            }else{
                errMsg = getDescriptor(416);
            }
            displayError(out, CLASS_NAME, "", null, errMsg, _eb.getBeanError().getErrorMessage(), true);
        } else {                
            MarkupOutput tempOutput = null;            
            // When the negotiated encoding is "UnicodeLittle", a dedicated output buffer is used;
            // any other encoding gets the factory default buffer, whose text is turned into bytes
            // in the finally block below.
            if (encoding.equals("UnicodeLittle")) {
                tempOutput = new UnicodeLittleTextMarkupOutputImpl();
            } else {
                tempOutput = WebBeanFactory.getInstance().newMarkupOutput();
            }
            try {
                // Check to determine which mode the transform will render
                // the report in.
                if (!renderLayout(tempOutput)) {
                    renderHeader(tempOutput);
                    renderReportName(tempOutput);
                    renderNewLine(tempOutput);
                    renderFilterDetails(tempOutput);
                    renderPageByInfo(tempOutput);

                    renderReport(tempOutput);                    
                    renderFooter(tempOutput);
                }                    
            } finally {
                // This runs even when the layout or a render step throws, so whatever reached the
                // temporary buffer is still copied to the response; in binary mode the buffer is
                // appended as is, with no re-encoding.
                try {                    
                    if (tempOutput.getBinaryMode()) {
                        out.append(tempOutput);
                    } else {
                        // UTF-8 text is converted chunk by chunk, which avoids building one string
                        // of the whole export; other encodings copy the full buffer into a single
                        // string first.
                        if ("UTF-8".equals(encoding)) {
                            for (int i = 0; i < tempOutput.chunkCount(); i++) {
                                out.append(tempOutput.getTextChunkAt(i).getBytes(encoding));                                         
                            }
                        } else {
                            out.append(tempOutput.getCopyAsString().getBytes(encoding));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e.getMessage(), e);
                }
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
    
    public void initializeProperties() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "initializeProperties");

        super.initializeProperties();
        _rb = getReportBean();
        // The export bean is looked up from the root of the report bean tree; the methods below
        // use it without a null check, so rendering depends on one being present.
        _eb = (ExportBean)_rb.getRoot().getChildByClass(ExportBean.class);
        BeanContext beanContext = _rb.getBeanContext();
        // Messages are set only for an AppContext; otherwise they stay null and filter details are
        // skipped.
        if (beanContext instanceof AppContext) {
            _appContext = (AppContext)beanContext;
            _messages = _appContext.getMessages();
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "initializeProperties");
    }

    /**
     * Render the Header of the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     */
    public void renderHeader(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderHeader", new Object[]{out});

        // Load the export properties header line.
        HashList exportPropsTable = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
        // The header comes from the project export properties; a missing table or an empty
        // "AdminHeader" writes nothing, not even a line break.
        if (exportPropsTable != null) {
            String headerLine = (String) exportPropsTable.get("AdminHeader");
            if (StringUtils.isNotEmpty(headerLine)) {
                if (encodeExportResults()) {
                    out.append(encode(headerLine));
                } else {
                    out.append(headerLine);
                }
                renderNewLine(out);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderHeader");

    }

    /**
     * Render the report name in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     */
    public void renderReportName(MarkupOutput out) {
        final String methodName = "renderReportName";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{out});

        // The name comes from the export bean, not the report bean.
        renderReportName(_eb.getReportName(), out);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * Render the report name in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     *
     * @deprecated use {@link #renderReportName(MarkupOutput, String)}
     */
    @Deprecated
    public void renderReportName(String reportName, MarkupOutput out) {    	
    	// Only the argument order differs; both overloads render the same way.
    	renderReportName(out, reportName);
    }

    /**
     * Render the report name in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     */
    public void renderReportName(MarkupOutput out, String reportName) {
        final String methodName = "renderReportName";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{reportName, out});

        // Load the reportName line.
        String reportNameOptionValue = ReportTransformHelper.ReadReportSettings(getReportBean(), "ExportProperties",
                "ExportReportTitle");
        // The title is written only when the report setting equals "-1"; any other value,
        // including null, omits it and its trailing line break.
        if ("-1".equals(reportNameOptionValue)) {
            String addQuotes = "";
            String endQuotes = "";
            // Check the export format to see if it is CSV and add quotes.
            if (_eb.getExportFormat().getExportFormatType().equalsIgnoreCase(String.valueOf(2))) {
                addQuotes = "\"";
                endQuotes = "\"";
            }
            // Prefix a space if the name starts with a formula character
             reportName = cleanTextForExport(reportName);
            if (encodeExportResults()) {
                reportName = encode(reportName);
            }
            out.append(addQuotes + reportName + endQuotes);
            renderNewLine(out);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * Render the Page-by Information in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     */
    public void renderPageByInfo(MarkupOutput out) {
        final String methodName = "renderPageByInfo";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{out});

        // Transform the page by
        renderPageByInfo(out, _rb);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * Return the style to transform page by information
     *
     * @param rb
     *            Report bean
     *
     * @return the style to transform page by information. If no style was
     *         found, a default page-by transform is added and returned.
     */
    protected TransformInstance getPageByTransform(ReportBean rb) {
        TransformInstance ti = null;
        // An empty style name skips the lookup and falls through to the default page-by transform.
        String stylePageByInfo = getStringValue(_stylePageByInfo);

        // check stylePageByInfo parameter for style key
        if (StringUtils.isNotEmpty(stylePageByInfo)) {
            // try to add the specified style to the _rb if exists
            ti = BeanHelper.addStyle(rb, stylePageByInfo);

            // if style found, update its formal parameters
            if (ti != null) {
                FormalParameters fps = ti.getTransform().getFormalParams();

                // replace the infoTitle parameter if it still has its default value
                if (fps.containsFormalParameter("infoTitle")) {
                    FormalParameter fp = fps.getFormalParameter("infoTitle");
                    // The title is replaced only while it still holds its default, so a value
                    // configured on the style is kept.
                    if (fp.getValue().equals(fp.getDefaultValue())) {
                        fp.setValue(getDescriptor(214));
                    }
                }

                // set the isPlainText formal param for the pageBy style to true
                if (fps.containsFormalParameter("isPlainText")) {
                    FormalParameter fp = fps.getFormalParameter("isPlainText");
                    fp.setValue(Boolean.TRUE);
                }

                // set the debugFlags parameter to 0 when exporting to Excel
                if (_eb.getExportFormat().isExcel()) {
                    if(fps.containsFormalParameter("debugFlags")){
                        FormalParameter fp = fps.getFormalParameter("debugFlags");
                        fp.setValue(0);
                    }
                }
            }
        }

        // if the style is not found, add one by default and use the default
        // parameters
        if (ti == null) {
            ti = rb.addTransform(new ReportPageByInfoTransform());

            try {
                ti.setKey(rb.getName() + "_" + "MSTRDefaultTransform");
            } catch (KeyAlreadyExistsException kaee1) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getPageByTransform", "Key could not be defined for default transform", kaee1);
            }
        }

        return ti;
    }

    /**
     * Render the Page-by Information in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     * @param rb
     *            Report bean to be used for the report bean.
     */
    public void renderPageByInfo(MarkupOutput out, ReportBean rb) {
        final String methodName = "renderPageByInfo";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{out,rb});

        // Load the page by line.
        String reportNameOptionValue = ReportTransformHelper.ReadReportSettings(getReportBean(), "ExportProperties",
                "ExportPageByInfo");
        if ("-1".equals(reportNameOptionValue)) {
            TransformInstance pageByInfoTransform = this.getPageByTransform(rb);

            // Transform the Layout of the Report
            try {
                // render into a temporary output so the result can be encoded
                MarkupOutput tempOut = WebBeanFactory.getInstance().newMarkupOutput();
                tempOut.append(rb.transform(pageByInfoTransform.getKey()));

                if (encodeExportResults()) {
                    out.append(encode(tempOut.getCopyAsString()));
                } else {
                    out.append(tempOut);
                }

                // Two line breaks separate the page-by block from the data, but only when it
                // produced output.
                if (tempOut.getContentLength() > 0) {
                    renderNewLine(out);
                    renderNewLine(out);
                }
            } catch (KeyDoesNotExistException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, e.getMessage(), e);
                displayError(out, CLASS_NAME, methodName, e);
            } catch (TransformDoesNotExistException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, e.getMessage(), e);
                displayError(out, CLASS_NAME, methodName, e);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * Render the Filter Details in the resulting plain text for Report
     *
     * @param out
     *            Output markup.
     */
    public void renderFilterDetails(MarkupOutput out) {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderFilterDetails", new Object[]{out});

        // if filter details are to be exported and messages are available
        if (_eb.getExportFilterDetails() && (_messages != null)) {

            // With encoding on, the details go through a temporary buffer so the whole block can
            // be encoded at once.
            if (encodeExportResults()) {
                MarkupOutput tempOut = WebBeanFactory.getInstance().newMarkupOutput();

                PrintBeanHelper.renderFilterDetails(tempOut, _rb, _messages, true, NEW_LINE, "", "", isTrue(_renderOldStyleFilterDetails));

                out.append(encode(tempOut.getCopyAsString()));
            } else {
                PrintBeanHelper.renderFilterDetails(out, _rb, _messages, true, NEW_LINE, "", "", isTrue(_renderOldStyleFilterDetails));
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFilterDetails");

    }

    /**
     * Render the Report in the resulting plain text for Report Bean
     *
     * @param out
     *            Output markup.
     */
    public void renderReport(MarkupOutput out) {
        final String methodName = "renderReport";
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName, new Object[]{out});

        // A non-empty message replaces the report data, which is then never fetched, and it is
        // appended without encoding.
        String emptyCaseMsg = getEmptyCaseMessage();
        if ((emptyCaseMsg != null) && (emptyCaseMsg.length() > 0)) {
            out.appendHtml(emptyCaseMsg);
        } else {
            try {
                WebReportInstance rInstance = getReportBean().getReportInstance();
                // Binary data is sent only when the output is in binary mode and the export
                // settings mode is not 2; in every other case the plain-text data of the instance
                // is appended.
                if (out.getBinaryMode() && (rInstance.getExportSettings().getMode() != 2)) {
                    // With a container output stream, the data is streamed straight to it rather
                    // than through the markup output, so it bypasses the buffer; a failure there
                    // is only logged, and the export ends up truncated.
                    if (getContainerServices().hasOutputStream()) {
                        StreamingContext sc = new StreamingContext(getAppContext().getContainerServices());
                        try {
                            // Stream the export data directly to the output.
                            _rb.getReportInstance().sendExportData(sc);
                        } catch (Exception e) {
                            Log.logger.throwing(CLASS_NAME, methodName, e);
                        }
                    } else {
                        out.append(rInstance.getBinaryData());
                    }
                } else {
                    out.append(rInstance.getPlainTextData());
                }
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", wbe);
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", woe);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName);
    }

    /**
     * Render the Report Footer for the resulting plain text for Report Bean
     *
     * @param out
     *            Output markup.
     */
    public void renderFooter(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderFooter", new Object[]{out});

        // Load the export properties footer line.
        HashList exportPropsTable = OptionsHelper.loadProjectPropertyValues(getAppContext(), "ExportProperties");
        if (exportPropsTable != null) {
            String connectionInfo = (String) exportPropsTable.get("AdminFooter");
            // The line break goes before the footer, so an empty footer leaves the output ending
            // with the report data.
            if (StringUtils.isNotEmpty(connectionInfo)) {
                renderNewLine(out);
                if (encodeExportResults()) {
                    out.append(encode(connectionInfo));
                } else {
                    out.append(connectionInfo);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderFooter");

    }

    /**
     * Render a new line feed for the plain text.
     */
    public void renderNewLine(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "renderNewLine", new Object[]{out});

        out.append(NEW_LINE);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "renderNewLine");
    }

    /**
     * Every line break in the export is CR LF, whatever the platform.
     */
    private static String NEW_LINE = "\r\n";

    /**
     * Prefixes text that starts with '=', '+' or '-' with a space so that it
     * is not read as a formula.
     * 
     * @param text
     *            Text to clean.
     * @return String
     */
    protected String cleanTextForExport(String text) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "cleanTextForExport", new Object[]{text});

        String newString = text;
        // Only the first character is checked, so "=A1" becomes " =A1" while "A=1" is unchanged. A
        // null text throws.
        if (newString.startsWith("=") || newString.startsWith("+") || newString.startsWith("-")) {
            newString = SPACE.concat(newString);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "cleanTextForExport", newString);

        return newString;
    }

    /**
     * Determines if the results exported from this bean should be encoded.
     * Results are encoded unless the system default preference
     * "encodeExportResults" is set to "1".
     */
    private boolean encodeExportResults() {
        final String methodName = "encodeExportResults";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, methodName);

        // Encoding is on by default, including when the preference is missing or cannot be read;
        // only the exact value "1" turns it off.
        boolean encodeResults = true;

        try {
            String encodeExportResultsPref = 
                PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("encodeExportResults");

            if ((encodeExportResultsPref != null) && encodeExportResultsPref.equals("1")) {
                encodeResults = false;
            }
        } catch (PreferencesException pe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, methodName, "EXCEPTION", pe);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, methodName, String.valueOf(encodeResults));

        return encodeResults;
    }

    /**
     * This is used to determine if a message should be displayed to the user
     * when the report has no data to be displayed.
     *
     * @return Returns the message that should appear to the user. An empty
     *         string will return if no message needs to be displayed.
     */
    private String getEmptyCaseMessage() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getEmptyCaseMessage");

        StringBuffer sb = new StringBuffer();
        try {
            WebGridData gridData = _rb.getViewBean().getViewInstance().getGridData();

            // Get the data
            WebReportGrid rGrid = gridData.getWebReportGrid();
            WebGridTitles columnTitles = rGrid.getColumnTitles();
            WebGridTitles rowTitles = rGrid.getRowTitles();
            WebGridTitles pageTitles = rGrid.getPageTitles();

            // Check for the three types of empty cases
            if ((rowTitles.size() == 0) && (columnTitles.size() == 0) && (pageTitles.size() == 0)) {
                sb.append(getDescriptor(3270));
            } else if ((gridData.getGridTotalRows() == 0) && (gridData.getGridTotalColumns() == 0)) {
                if (pageTitles.size() > 0) {
                    sb.append(getDescriptor(2416));
                } else {
                    String gridMessage = gridData.getNoDataCustomMessage();
                    if ((gridMessage != null) && (gridMessage.length() > 0)) {
                        sb.append(gridMessage); // custom no-data message
                    } else {
                        sb.append(getDescriptor(2388));
                    }
                }
            }
        } catch (WebBeanException wbe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getEmptyCaseMessage", wbe.getMessage());
        } catch (WebObjectsException woe) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getEmptyCaseMessage", "EXCEPTION", woe);
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getEmptyCaseMessage", String.valueOf(sb.toString()));

        return sb.toString();
    }

    /**
     * This is used to encode sections of the report data that need to be
     * encoded.
     */
    private String encode(String source) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "encode", new Object[]{source});

        String encoded = source;

        // Null and empty input come back unchanged. Only '<' and '>' are replaced, so "a<b"
        // becomes "a&lt;b"; '&' is left as is, and "&lt;" in the input cannot be told apart from
        // an encoded '<'.
        if ((source != null) && (source.length() > 0)) {
            StringBuffer sb = new StringBuffer(source.length());

            for (int i = 0; i < source.length(); i++) {
                switch (source.charAt(i)) {
                    case '<':
                        sb.append("&lt;");
                        break;

                    case '>':
                        sb.append("&gt;");
                        break;

                    default:
                        sb.append(source.charAt(i));
                        break;
                }
            }
            encoded = sb.toString();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "encode", encoded);

        return encoded;
    }

    public String getDescription() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescription");

        String description = "This is the Transform that makes a grid view of Report Bean for Exporting to plain text.";

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescription", description);

        return description;
    }

    /**
     * Renders the shell by checking the status.
     *
     * @param out
     *            Markup output
     */
    public void renderShell(MarkupOutput out) {
        // Only the status is checked; no report content is produced here.
        checkStatus(out);
    }

}
