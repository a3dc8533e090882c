package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DOMSupport;
import com.ralrerix.utils.xml.XMLSupportException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.ExpressionObject;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ObjectBean;
import com.ralrerix.web.beans.PromptsBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportMessage;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * <p><b>Deprecated Class</b></p>
 * <p>Transform to display the details of a report object.</p>
 */
@Deprecated
public class ReportDetailsTransform extends AbstractReportTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportDetailsTransform"; //$NON-NLS-1$
    
    private static final String RK_ALLOW_EXECUTE = "allowExecute";
    
    private String reportSQLFromErrorMessage = "";
    
    /** Show Report Name flag. */
    protected FormalParameter showReportNamePara; 
    /** Show Report TotalRows flag. */
    protected FormalParameter showReportTotRowsPara; 
    /** Show Report TotalCols flag. */
    protected FormalParameter showReportTotColsPara; 
    /** Show Report ID flag. */
    protected FormalParameter showReportIDPara;
    /** Show Report MessageID flag. */
    protected FormalParameter showReportMessagePara;
    /** Show Report Status flag. */
    protected FormalParameter showReportStatusPara;
    /** Show Report MessageCreated Time flag. */
    protected FormalParameter showReportMessageCreatedPara;
    /** Show Report MessageUpdated Time flag. */
    protected FormalParameter showReportMessageUpdatedPara;
    /** Show Report start Time flag. */
    protected FormalParameter showReportStartTimePara;
    /** Show Report finish Time flag. */
    protected FormalParameter showReportFinishTimePara;	
    /** Show Report Parent Folder Name. */
    protected FormalParameter showParentFolderPara;
    /** Show Report Server. */
    protected FormalParameter showServerNamePara;
    /** Show Report path flag. */
    protected FormalParameter showReportPathPara;
    /** Show Report Owner flag. */
    protected FormalParameter showReportOwnerPara;
    /** Show Report Description flag. */
    protected FormalParameter showReportDescriptionPara;
    /** Show Report Base Filter Name flag. */
    protected FormalParameter showReportBaseFilterNamePara;
    /** Show Report Template Limit flag. */
    protected FormalParameter showReportLimitPara;
    /** Show Report Template Name. */
    protected FormalParameter showReportTemplatePara;
    /** HR line 1 Flag - between Report Path and Message ID. */
    protected FormalParameter showHRLine1Para;
    /** HR line 2 Flag - between Finish Time and Report Owner. */
    protected FormalParameter showHRLine2Para;
    /** HR line 3 Flag - between Report Limit and Report Filter. */
    protected FormalParameter showHRLine3Para;
    /** Show Report Filter detail text box. */
    protected FormalParameter showReportFilterPara; 
    /** Show View Filter detail text box. */
    protected FormalParameter showReportViewFilterPara; 
    /** Show Report Template detail text box. */
    protected FormalParameter showReportTemplateDetailsPara; 
    /** Show Prompt details. */
    protected FormalParameter showReportPromptDetailsPara; 
    /** Show SQL text box. */
    protected FormalParameter showReportSQLPara; 
    /** Specifies the number of rows for the Report Filter textarea. */
    protected FormalParameter reportFilterTxtAreaRows; 
    /** Specifies the number of columns for the Report Filter textarea. */
    protected FormalParameter reportFilterTxtAreaCols; 
    /** Specifies the number of columns for the View Filter textarea. */
    protected FormalParameter viewFilterTxtAreaCols; 
    /** Specifies the number of rows for the Report Template Details textarea. */
    protected FormalParameter templateDetailsTxtAreaRows; 
    /** Specifies the number of columns for the Report Template Details textarea. */
    protected FormalParameter templateDetailsTxtAreaCols; 
    /** Specifies the number of rows for the Report SQL textarea. */
    protected FormalParameter sqlTxtAreaRows; 
    /** Specifies the number of columns for the Report SQL textarea. */
    protected FormalParameter sqlTxtAreaCols; 
    /** Name of Style used to display the report path. */
    protected FormalParameter reportPathStylePara;
    /** Specify the style to display prompt details. */
    protected FormalParameter reportPromptDetailsStylePara;
    
    /** Controls whether we need to show all details or just the shortcut name of expression when displaying filters */
    protected FormalParameter expandEmbeddedFilter;
    
    /** Not used by this transform. */
    @Deprecated
    protected FormalParameter isDataSet;

    /** Flag to indicate if there was an error processing the request. */
    private boolean reportInError = false;

    /** CSS for the report name section table. */
    protected String cssReportNameTable = "";
    /** CSS for the report name property name. */
    protected String cssReportNameProperty = "";
    /** CSS for the report name value. */
    protected String cssReportNameValue = "";
    /** CSS for report property name. */
    protected String cssReportPropertyName = "";
    /** CSS for report property value. */
    protected String cssReportPropertyValue = "";
    /** CSS for report filter table. */
    protected String cssReportFilterTable = "";
    /** CSS for report filter header. */
    protected String cssReportFilterHeader = "";
    /** CSS for report filter textarea. */
    protected String cssReportFilterTextArea = "";
    /** CSS for view filter table. */
    protected String cssReportViewFilterTable = "";
    /** CSS for view filter header. */
    protected String cssReportViewFilterHeader = "";
    /** CSS for view filter textarea. */
    protected String cssReportViewFilterTextArea = "";
    /** CSS for template details table. */
    protected String cssReportTemplateDetailsTable = "";
    /** CSS for template details header. */
    protected String cssReportTemplateDetailsHeader = "";
    /** CSS for template details textarea. */
    protected String cssReportTemplateDetailsTextArea = "";
    /** CSS for report prompt table. */
    protected String cssReportPromptTable = "";
    /** CSS for report prompt header. */
    protected String cssReportPromptHeader = "";
    /** CSS for report sql table. */
    protected String cssReportSQLTable = "";
    /** CSS for report sql header. */
    protected String cssReportSQLHeader = "";
    /** CSS for report sql textarea. */
    protected String cssReportSQLTextArea = "";

    /**
     * Construct the ReportDetailsTransform and set up the formal parameters.
     */
    public ReportDetailsTransform() {
        /** Default CSS prefix */
        cssPrefix.setValue("reportdet-");
        showReportNamePara = addFormalParameter("showReportName",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show Report Name.");
        setAnnotation(showReportNamePara, FormalParameterAnnotation.USABLE);

        showParentFolderPara = addFormalParameter("showParentFolder",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show Report Parent Folder Name.");
        setAnnotation(showParentFolderPara, FormalParameterAnnotation.USABLE);

        showServerNamePara = addFormalParameter("showServerName", 
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Server Name.");
        setAnnotation(showServerNamePara, FormalParameterAnnotation.USABLE);
 
        showReportPathPara = addFormalParameter("showReportPath",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Path.");
        setAnnotation(showReportPathPara, FormalParameterAnnotation.USABLE);
 
        showReportMessagePara = addFormalParameter("showReportMessage",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report MessageID.");
        setAnnotation(showReportMessagePara, FormalParameterAnnotation.USABLE);
        
        showHRLine1Para = addFormalParameter("showHRLine1",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the first HR on the transform.");
        setAnnotation(showHRLine1Para, FormalParameterAnnotation.USABLE);
        
        showHRLine2Para = addFormalParameter("showHRLine2",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the second HR on the transform.");
        setAnnotation(showHRLine2Para, FormalParameterAnnotation.USABLE);
        
        showHRLine3Para = addFormalParameter("showHRLine3",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the third HR on the transform.");
        setAnnotation(showHRLine3Para, FormalParameterAnnotation.USABLE);
        
        showReportTotColsPara = addFormalParameter("showReportTotCols",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the total columns in the report.");
        setAnnotation(showReportTotColsPara, FormalParameterAnnotation.USABLE);
        
        showReportTotRowsPara = addFormalParameter("showReportTotRows",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the total rows in the report.");
        setAnnotation(showReportTotRowsPara, FormalParameterAnnotation.USABLE);
        
        showReportIDPara = addFormalParameter("showReportID",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the ReportID.");
        setAnnotation(showReportIDPara, FormalParameterAnnotation.USABLE);
        
        showReportStatusPara = addFormalParameter("showReportStatus",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Status.");
        setAnnotation(showReportStatusPara, FormalParameterAnnotation.USABLE);
        
        showReportMessageCreatedPara = addFormalParameter("showReportMessageCreated",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Message Created time.");
        setAnnotation(showReportMessageCreatedPara, FormalParameterAnnotation.USABLE);
        
        showReportMessageUpdatedPara = addFormalParameter("showReportMessageUpdated",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Message Updated time.");
        setAnnotation(showReportMessageUpdatedPara, FormalParameterAnnotation.USABLE);
        
        showReportStartTimePara = addFormalParameter("showReportStartTime",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Start time.");
        setAnnotation(showReportStartTimePara, FormalParameterAnnotation.USABLE);
        
        showReportFinishTimePara = addFormalParameter("showReportFinishTime",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Finish time.");
        setAnnotation(showReportFinishTimePara, FormalParameterAnnotation.USABLE);
        
        showReportOwnerPara = addFormalParameter("showReportOwner",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Owner.");
        setAnnotation(showReportOwnerPara, FormalParameterAnnotation.USABLE);
        
        showReportDescriptionPara = addFormalParameter("showReportDescription",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Description.");
        setAnnotation(showReportDescriptionPara, FormalParameterAnnotation.USABLE);
        
        showReportBaseFilterNamePara = addFormalParameter("showReportBaseFilterName",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Base Filter name.");
        setAnnotation(showReportBaseFilterNamePara, FormalParameterAnnotation.USABLE);
        
        showReportLimitPara = addFormalParameter("showReportLimit",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Template Limit.");
        setAnnotation(showReportLimitPara, FormalParameterAnnotation.USABLE);

        showReportTemplatePara = addFormalParameter("showReportTemplate",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Template name.");
        setAnnotation(showReportTemplatePara, FormalParameterAnnotation.USABLE);

        showReportFilterPara = addFormalParameter("showReportFilter",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Filter details.");
        setAnnotation(showReportFilterPara, FormalParameterAnnotation.USABLE);

        showReportViewFilterPara = addFormalParameter("showReportViewFilter",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report View Filter details.");
        setAnnotation(showReportViewFilterPara, FormalParameterAnnotation.USABLE);

        showReportTemplateDetailsPara = addFormalParameter("showReportTemplateDetails",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Template details.");
        setAnnotation(showReportTemplateDetailsPara, FormalParameterAnnotation.USABLE);

        showReportPromptDetailsPara = addFormalParameter("showReportPromptDetails",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report Prompt details.");
        setAnnotation(showReportPromptDetailsPara, FormalParameterAnnotation.USABLE);

        showReportSQLPara = addFormalParameter("showReportSQL",
                4, Boolean.TRUE,
                "Flag used to decide if we need to show the Report SQL details.");
        setAnnotation(showReportSQLPara, FormalParameterAnnotation.USABLE);

        reportFilterTxtAreaRows = addFormalParameter("reportFilterTxtAreaRows",
                2, 5,
                "Parameter to specify the number of rows for the Report Filter Textarea.");
        setAnnotation(reportFilterTxtAreaRows, FormalParameterAnnotation.USABLE);

        reportFilterTxtAreaCols = addFormalParameter("reportFilterTxtAreaCols",
                2, 65,
                "Parameter to specify the number of cols for the Report Filter Textarea.");
        setAnnotation(reportFilterTxtAreaCols, FormalParameterAnnotation.USABLE);

        viewFilterTxtAreaCols = addFormalParameter("viewFilterTxtAreaCols",
                2, 65,
                "Parameter to specify the number of cols for the View Filter Textarea.");
        setAnnotation(viewFilterTxtAreaCols, FormalParameterAnnotation.USABLE);

        templateDetailsTxtAreaRows = addFormalParameter("templateDetailsTxtAreaRows",
                2, 5,
                "Parameter to specify the number of rows for the Template Details Textarea.");
        setAnnotation(templateDetailsTxtAreaRows, FormalParameterAnnotation.USABLE);

        templateDetailsTxtAreaCols = addFormalParameter("templateDetailsTxtAreaCols",
                2, 65,
                "Parameter to specify the number of cols for the Template Details Textarea.");
        setAnnotation(templateDetailsTxtAreaCols, FormalParameterAnnotation.USABLE);

        sqlTxtAreaRows = addFormalParameter("sqlTxtAreaRows",
                2, 15,
                "Parameter to specify the number of rows for the SQL Textarea.");
        setAnnotation(sqlTxtAreaRows, FormalParameterAnnotation.USABLE);

        sqlTxtAreaCols = addFormalParameter("sqlTxtAreaCols",
                2, 65,
                "Parameter to specify the number of cols for the SQL Textarea.");
        setAnnotation(sqlTxtAreaCols, FormalParameterAnnotation.USABLE);

        reportPathStylePara = addFormalParameter("reportPathStyle",
                1, "ObjectSimplePathStyle",//$NON-NLS-1$
                "Parameter to specify the Style name used to show the report "+ //$NON-NLS-1$
                "path. This has to match one of the styles specified in the "+ //$NON-NLS-1$
                "page config file.");   //$NON-NLS-1$ //$NON-NLS-1$
        setAnnotation(reportPathStylePara, FormalParameterAnnotation.USABLE);
        
        reportPromptDetailsStylePara = addFormalParameter("reportPromptDetailsStylePara",
                1, "ReportPromptDetailsSummary",//$NON-NLS-1$
                "Parameter to specify the Style name used to show the prompt "+ //$NON-NLS-1$
                "details. This has to match one of the styles specified "+ //$NON-NLS-1$
                "in the page config file for this page.");   //$NON-NLS-1$ //$NON-NLS-1$
        setAnnotation(reportPromptDetailsStylePara, FormalParameterAnnotation.USABLE);

        expandEmbeddedFilter = addFormalParameter("expandEmbeddedFilter", 
                4, Boolean.FALSE, 
                "Indicates whether or not to show simply the shortcut name or the " + 
                "expanded expression.");
        setAnnotation(expandEmbeddedFilter, FormalParameterAnnotation.USABLE);
        
        // Hide unnecessary params.
        setAnnotation(cssFile, FormalParameterAnnotation.IGNORED);
        setAnnotation(cssPrefix, FormalParameterAnnotation.IGNORED);
    }


    /**
     * Initialize all the CSS attribute values so we don't have to generate these
     * dynamically on every call to transform.
     */
    @Override
    public void initializeCss() {
        super.initializeCss();
        // create all the css symbols and values that we need
        cssReportNameTable = " CLASS=\"" + _cssPrefix + "nameTable\" "; //$NON-NLS-1$
        cssReportNameProperty = " CLASS=\"" + _cssPrefix + "NameProperty\" "; //$NON-NLS-1$
        cssReportNameValue = " CLASS=\"" + _cssPrefix + "NameValue\" "; //$NON-NLS-1$
        cssReportPropertyName = " CLASS=\"" + _cssPrefix + "propertyName\" "; //$NON-NLS-1$
        cssReportPropertyValue = " CLASS=\"" + _cssPrefix + "propertyValue\" ";  //$NON-NLS-1$
        cssReportFilterTable = " CLASS=\"" + _cssPrefix + "reportFilterTable\" "; //$NON-NLS-1$
        cssReportFilterHeader = " CLASS=\"" + _cssPrefix + "reportFilterHeader\" ";  //$NON-NLS-1$
        cssReportFilterTextArea = " CLASS=\"" + _cssPrefix + "reportFilterTextArea\" ";  //$NON-NLS-1$
        cssReportViewFilterTable = " CLASS=\"" + _cssPrefix + "viewFilterTable\" "; //$NON-NLS-1$
        cssReportViewFilterHeader = " CLASS=\"" + _cssPrefix + "viewFilterHeader\" ";  //$NON-NLS-1$
        cssReportViewFilterTextArea = " CLASS=\"" + _cssPrefix + "viewFilterTextArea\" ";  //$NON-NLS-1$
        cssReportTemplateDetailsTable = " CLASS=\"" + _cssPrefix + "templateDetailsTable\" "; //$NON-NLS-1$
        cssReportTemplateDetailsHeader = " CLASS=\"" + _cssPrefix + "templateDetailsHeader\" ";  //$NON-NLS-1$
        cssReportTemplateDetailsTextArea = " CLASS=\"" + _cssPrefix + "templateDetailsTextArea\" "; //$NON-NLS-1$
        cssReportPromptTable = " CLASS=\"" + _cssPrefix + "promptTable\" ";    //$NON-NLS-1$
        cssReportPromptHeader = " CLASS=\"" + _cssPrefix + "promptHeader\" ";   //$NON-NLS-1$
       	cssReportSQLTable = " CLASS=\"" + _cssPrefix + "sqlTable\" ";  //$NON-NLS-1$
       	cssReportSQLHeader = " CLASS=\"" + _cssPrefix + "sqlHeader\" "; //$NON-NLS-1$
       	cssReportSQLTextArea = " CLASS=\"" + _cssPrefix + "sqlTextArea\" ";  //$NON-NLS-1$
    }

    /**
     * Renders the content when the request was NOT successful for any reason.
     * This displays an error message using an error message descriptor and
     * then renders this transform for a successful request.
     *
     * @param output the MarkupOutput object to append content to.
     */
    @Override
    public void transformForRequestInError(MarkupOutput output) {
        final String METHOD_NAME = "transformForRequestInError"; //$NON-NLS-1$

        StringBuffer header = new StringBuffer();

        header.append(getDescriptor(640)).append(" ").append
        (getDescriptor(641)).append('\n');
        
        WebBeanError wbe = this.getReportBean().getErrorInfo();
        String additionalErrorDetails = "";
        
        if(wbe != null) {
            additionalErrorDetails = parseErrorMessage(wbe.getErrorMessage());
            reportSQLFromErrorMessage = parseReportSQL(wbe.getErrorMessage());
            
            displayError(output, CLASS_NAME, METHOD_NAME, null, getDescriptor(813),
            header.toString()+additionalErrorDetails);
        } else {
            displayError(output, CLASS_NAME, METHOD_NAME, null, getDescriptor(813), 
                    header.toString());
        }

        reportInError = true;

        transformForRequestSuccessful(output);

    }
    
    /**
     * Renders the content when the request is waiting for user input before it can
     * proceed. This simply calls <code>transformForRequestSuccessful()</code>.
     *
     * @param output the MarkupOutput object to append content to.
     */
    @Override
    public void transformForRequestWaitingForUserInput(MarkupOutput output){
        final String METHOD_NAME = "transformForRequestWaitingForUserInput"; //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    METHOD_NAME, new Object[] { output });

        transformForRequestSuccessful(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }
    
    /**
     * Renders the content when the request is still processing. This simply calls
     * <code>transformForRequestSuccessful()</code>.
     *
     * @param output the MarkupOutput object to append content to.
     */
    @Override
    public void transformForRequestProcessing(MarkupOutput output) {
        final String METHOD_NAME = "transformForRequestProcessing"; //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    METHOD_NAME, output);

        transformForRequestSuccessful(output);

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,
                    METHOD_NAME);
    }

    /**
     * Renders the content when the request was successful. This renders the
     * details of the report.
     *
     * @param output the MarkupOutput object to append content to.
     *
     */
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        final String METHOD_NAME = "transformForRequestSuccessful"; //$NON-NLS-1$

        try {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME,
                        METHOD_NAME, new Object[] { output });

            WebReportMessage wm = null;

            try {
                wm = getReportBean().getReportInstance().getMessage(true);
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                        "Could not retrieve job message: " + wbe.getLocalizedMessage());
                displayError(output, CLASS_NAME, METHOD_NAME, wbe);
                return;
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME,
                        "Could not retrieve job message: " + woe.getLocalizedMessage());
                displayError(output, CLASS_NAME, METHOD_NAME, woe);
                return;
            }
            
            /** Without a message there are no details to show. */
            if (wm == null) {
                if (Log.logger.isLoggable(Level.SEVERE))
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "Cannot display report detials: web message is null");
                displayError(output, CLASS_NAME, METHOD_NAME, null);
                return;
            }

            
            renderReportName(output, wm);
            renderParentFolderName(output, wm);
            renderTotalRows(output, wm);
            renderTotalColumns(output, wm);
            renderServerName(output, wm);
            renderReportPath(output, wm);
            if (isTrue(showHRLine1Para))
            output.append("<HR ALIGN=LEFT WIDTH=75% />");
            renderMessageID(output, wm);
            renderReportID(output, wm);
            renderReportStatus(output, wm);
            renderMessageCreated(output, wm);
            renderMessageUpdated(output, wm);
            renderStartTime(output, wm);
            renderFinishTime(output, wm);
            if (isTrue(showHRLine2Para))
            output.append("<HR ALIGN=LEFT WIDTH=75% />");
            renderReportOwner(output, wm);
            renderReportDescription(output, wm);
            renderTemplateName(output, wm);
            renderFilterName(output, wm);
            renderReportLimit(output, wm);
            if (isTrue(showHRLine3Para))
            output.append("<HR ALIGN=LEFT WIDTH=75% />");
            renderReportFilter(output, wm);
            renderViewFilter(output, wm);
            renderTemplateDetails(output, wm);
            renderPromptDetails(output, wm);
            renderReportSQL(output, wm);

        } finally {
            if (Log.logger.isLoggable(Level.FINE))
                Log.logger.exiting(CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Extracts the template objects and builds a consolidated list of all
     * attributes and metrics.
     *
     * @param details the Hashtable where the details will be placed.
     */
    protected void getTemplateDetails(Hashtable details) {
        final String METHOD_NAME = "getTemplateDetails"; //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    METHOD_NAME, new Object[] { details });

        String attributes = "";
        String metrics = "";

        String descriptor = "";
        try {
            WebFolder wf = getReportBean().getReportData().getTemplateObjects();

            if (wf != null) {
                /**Enumeration of objects in folder */
                Enumeration e = wf.elements();

                while (e.hasMoreElements()) {
                    WebObjectInfo wi = (WebObjectInfo) e.nextElement();
                    /**Check if this object is a metric object.*/
                    if (wi.getType() == 4) {
                        metrics = metrics + wi.getName() + ": \n"; //$NON-NLS-1$
                        if (wi.getDescription() != null &&
                                wi.getDescription().length() > 0) {
                            if (HTMLHelper.isDefaultPreferenceValue(
                                    "allowHTMLOnObjectDesc", "1"))
                                metrics = metrics + wi.getDescription();
                            else
                                metrics = metrics + 
                                    HTMLHelper.encode(wi.getDescription());
                        } else {
                            descriptor = "";
                            metrics = metrics +
                                getReportBean().getReportData().
                                getMetricFormula(wi.getID());
                            if (metrics.length() > 0) metrics= metrics + ". ";
                            metrics = metrics +
                                getReportBean().getReportData().
                                getMetricConditionality(wi.getID());
                            if (metrics.length() > 0) metrics= metrics + ". ";
                        }
                        metrics = metrics + "\n";
                    } else { /** Not a metric. */
                        attributes = attributes + wi.getName() + ": \n"; //$NON-NLS-1$
                        if (HTMLHelper.isDefaultPreferenceValue(
                                "allowHTMLOnObjectDesc", "1"))
                            descriptor = wi.getDescription();
                        else 
                            descriptor =  HTMLHelper.encode(wi.getDescription());
                        attributes = attributes +
                            (descriptor.length() > 0 ? (descriptor + "\n") :
                                (getDescriptor(1131) + "\n")); //$NON-NLS-1$
                        attributes = attributes + "\n";
                    }
                }
            }
            details.put("METRIC", metrics); //$NON-NLS-1$
            details.put("ATTRIBUTE", attributes); //$NON-NLS-1$
        } catch (WebBeanException wbe) {
            if (Log.logger.isLoggable(Level.INFO))
                Log.logger.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                        "Ignoring exception, data was probably just not ready.");
        } catch (WebObjectsException woe) {
            if (Log.logger.isLoggable(Level.INFO))
                Log.logger.logp(Level.INFO, CLASS_NAME, METHOD_NAME,
                        "Ignoring exception, data was probably just not ready.");
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    /**
     * This overrides the base class method to return a more appropriate
     * descriptor for a specific report status.
     *
     * @param status the integer representation of the status as given in the
     *   <code>WebMessage</code> class.
     *
     * @return String the display name to be used to indicate the specified
     *   status.
     *
     * @see com.ralrerix.web.objects.WebMessage
     */
    @Override
    public String getReportStatus(int status) {
        final String METHOD_NAME = "getReportStatus"; //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                    METHOD_NAME, new Object[] {String.valueOf(status) });

        String stat = ""; //$NON-NLS-1$

        switch (status) {
            case 0:
            	stat = getDescriptor(2371);
            	break;
            case 1:
                stat = getDescriptor(196);
                break;
            case 2:
                stat = getDescriptor(197);
                break;
            case 4:
                stat = getDescriptor(198);
                break;
            default:
            	stat = super.getReportStatus(status);
                break;
        }
        
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,
                    METHOD_NAME, stat);

        return stat;
    }

    /**
     * Display the report name.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportName(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportNamePara) && !reportInError) {
            output.append("<TABLE ");
           output.append( cssReportNameTable);
            output.append(">");
            output.append("<TR>");
            output.append("<TD>");
            output.append("<SPAN ");
            output.append( cssReportNameProperty);
            output.append(">");
            output.append(getDescriptor(78));
            output.append("</SPAN>");
            boolean allowExecute = false;
            RequestKeys reqKeys = this.getRequestKeys();
            if(reqKeys != null && reqKeys.getValue(RK_ALLOW_EXECUTE) != null) {
                Boolean performance = Boolean.valueOf(reqKeys.getValue(RK_ALLOW_EXECUTE));
                allowExecute = performance.booleanValue();
            }
            if(allowExecute && wm != null) {                
                WebEvent event = getExecuteEvent(wm);
                Tag tag = null;
                if (event != null) {
                    // add link
                    tag = generateAnchor(event);
                    tag.renderOpenTag(output);
                }
                output.append("<SPAN ");
                output.append( cssReportNameValue);
                output.append("> ");
                output.append(HTMLHelper.encode(wm.getDisplayName()));
                output.append("</SPAN>");
                if (event != null && tag != null) {
                    // close link
                    tag.renderCloseTag(output);
                }
            } else {
                try{
                    output.append("<SPAN ");
                    output.append( cssReportNameValue);
                    output.append("> ");
                    output.append(HTMLHelper.encode(this.getReportBean().getObjectName()));
                    output.append("</SPAN>");
                } catch (WebBeanException we) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "renderReportName", "Couldn't retrieve object name from report bean", we); //$NON-NLS-1$
                }
            }
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            output.append("<BR />");

        } 
    }
    
    /**
     * Display the report parent folder name.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderParentFolderName(MarkupOutput output, WebMessage wm) {
        if (isTrue(showParentFolderPara) && !reportInError && wm.getFolderName() != null && wm.getFolderName().length() > 0) {

        	/* Special folders are shown with their descriptive name */
        	String folderName = null;
        	FolderBean fb;
			try {

				fb = ((ObjectBean) getReportBean()).getParentFolderBean(getReportBean().getName() + "_fb");

				if (fb != null) {
					folderName = FolderNameHelper.getSpecialFolderNameDescription(fb.getFolderObject(), this._bean);
				}
				
			} catch (WebBeanException e1) {
	            Log.logger.logp(Level.INFO, CLASS_NAME, "renderParentFolderName", //$NON-NLS-1$
			               "There was an Exception while trying to identify special folder, using regular folder name.", e1); //$NON-NLS-1$
			}
			
			if (folderName == null) { folderName = wm.getFolderName(); }

            output.append("<SPAN ");
            output.append(cssReportPropertyName);
            output.append(">");
            output.append(getDescriptor(283));
            output.append("</SPAN>");
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(folderName);
            output.append("</SPAN>");
            output.append("<BR />");
        } 
    }


    /**
     * Display the total rows in a grid.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderTotalRows(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportTotRowsPara) && !reportInError) {
            int rowcount;
            try {
                rowcount = getReportBean().getReportData().getGridTotalRows();
                output.append("<SPAN ");
                output.append(cssReportPropertyName);
                output.append(">"); //$NON-NLS-1$
                output.append(getDescriptor(648));
                output.append("</SPAN>"); //$NON-NLS-1$
                output.append("<SPAN ");
                output.append(cssReportPropertyValue);
                output.append("> "); //$NON-NLS-1$
                output.append(String.valueOf(rowcount));
                output.append("</SPAN>"); //$NON-NLS-1$
                output.append("<BR />"); //$NON-NLS-1$
            }
            catch (WebBeanException wbe) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "renderTotalRows",
                        "Ignoring exception, assuming data is not ready to display", wbe);
            }
        }
    }

    /**
     * Display the total columns in a grid.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderTotalColumns(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportTotColsPara) && !reportInError) {
            int colcount;
            try {
                colcount = getReportBean().getReportData().getGridTotalColumns();
                output.append("<SPAN ");
                output.append(cssReportPropertyName);
                output.append(">"); //$NON-NLS-1$
                output.append(getDescriptor(649));
                output.append("</SPAN>"); //$NON-NLS-1$
                output.append("<SPAN ");
                output.append(cssReportPropertyValue);
                output.append("> "); //$NON-NLS-1$
                output.append(String.valueOf(colcount));
                output.append("</SPAN>"); //$NON-NLS-1$
                output.append("<BR />"); //$NON-NLS-1$
            }
            catch (WebBeanException wbe) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "renderTotalColumns",
                        "Ignoring exception: assuming data is not ready to display.", wbe);
            }
        }
    }

    /**
     * Display the server name
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderServerName(MarkupOutput output, WebMessage wm) {
    	String server="";
        
        if (isTrue(showServerNamePara)) {
        	BeanContext bc=getReportBean().getBeanContext();
        
        	if (bc!=null && bc instanceof AppContext)
        	{
        		server = ((AppContext)bc).getAppSessionManager().getActiveSession().getServerName();
        	}

        	/* We want the server name to be in Uppercase. */
        	if (server != null) {
        		server = server.toUpperCase(Locale.getDefault());
    	}
    	
        output.append("<SPAN ");
        output.append(cssReportPropertyName);
        output.append(">");
        output.append(getDescriptor(36) + ":");
        output.append("</SPAN>");
        output.append("<SPAN ");
        output.append(cssReportPropertyValue);
        output.append("> ");//$NON-NLS-1$
        output.appendHtml(server);
        output.append("</SPAN>");
        output.append("<BR />");
      }
    }

    /**
     * Display the report path.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportPath(MarkupOutput output, WebMessage wm) {
        /*  Retrieve the report path and show it if necessary. */
        if (isTrue(showReportPathPara) && !reportInError) {
            output.append("<SPAN ");
            output.append(cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(650));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.append(getReportPath());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$

         }
    }


    /**
     * Display the report messageID for this instance of the report
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderMessageID(MarkupOutput output, WebMessage wm) {
        String messageID = null;
        if (wm != null)
            messageID = wm.getID();
        if (messageID == null || messageID.length() <= 0) {
            try {
                messageID = getReportBean().getMessageID();
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderMessageID",
                        "Couldn't retrieve message id from reportbean", wbe);
            }
        }

        if (isTrue(showReportMessagePara) &&
            (messageID != null && messageID.length() > 0)) {
            output.append("<SPAN ");
            output.append(cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(80));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.append(messageID);
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        } 
    }

    /**
     * Display the report ID.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportID(MarkupOutput output, WebMessage wm) {
        String objectID = null;
        if (wm != null) {
            objectID = wm.getObjectID();
        }
        if (objectID == null || objectID.length() <= 0) {
            try {
                objectID = getReportBean().getObjectID();
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "renderReportID",
                        "Couldn't retrieve object id from reportbean", wbe);
            }
        }
        
        if (isTrue(showReportIDPara) && 
                (objectID != null && objectID.length() > 0)) {
            output.append("<SPAN ");
            output.append(cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(77));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.append(objectID);
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }


    /**
     * Display the report status
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportStatus(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportStatusPara) && !reportInError) {
            output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(187) +":");
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");//$NON-NLS-1$
            output.append(getReportStatus(wm.getRequestStatus()));
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report message created time.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderMessageCreated(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportMessageCreatedPara) && !reportInError &&
            (wm.getCreationTime() != null) && 
            (wm.getCreationTime().length() > 0)) {
            output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(652));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(wm.getCreationTime());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report message updated time.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderMessageUpdated(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportMessageUpdatedPara) && !reportInError &&
            (wm.getModificationTime() != null) &&
            (wm.getModificationTime().length() > 0)) {
            output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(653));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(wm.getModificationTime());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report start time.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderStartTime(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportStartTimePara) && !reportInError && 
            (wm.getRequestStartTime() != null)&& 
                (wm.getRequestStartTime().length() > 0)) {
        	output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(188) + ":");
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.append(wm.getRequestStartTime());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report finish time.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderFinishTime(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportFinishTimePara) && !reportInError) {
        if ((wm.getRequestStatus() == 1 ||
                        wm.getRequestStatus() == 3 ) &&
             wm.getRequestFinishTime() != null &&
             wm.getRequestFinishTime().length() > 0) {
            output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">"); //$NON-NLS-1$
            output.append(getDescriptor(655));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(wm.getRequestFinishTime());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
            }
            else {
                output.append("<SPAN ");
                output.append( cssReportPropertyName);
                output.append(">"); //$NON-NLS-1$
                output.append(getDescriptor(655));
                output.append("</SPAN>"); //$NON-NLS-1$
                output.append("<SPAN ");
                output.append(cssReportPropertyValue);
                output.append("> ");                
                output.append(getDescriptor(3755));
                output.append("</SPAN>");
                output.append("<BR />"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Display the report owner name.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage to get owner name from
     */
    protected void renderReportOwner(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportOwnerPara) && !reportInError &&
            wm.getObjectCreator() != null &&
            wm.getObjectCreator().length() > 0) {

            output.append("<SPAN ");
            output.append( cssReportPropertyName);
            output.append(">");
            output.append(getDescriptor(60) + ":");
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(wm.getObjectCreator());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report description.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage to get report description from
     *
     * @see com.ralrerix.web.objects.WebMessage#getObjectDescription()
     */
    protected void renderReportDescription(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportDescriptionPara) && !reportInError &&
            wm.getObjectDescription() != null &&
            wm.getObjectDescription().length() > 0) {
        	output.append("<SPAN ");
            output.append(cssReportPropertyName);
            output.append(">");
            output.append(getDescriptor(643));
            output.append("</SPAN>"); //$NON-NLS-1$
            output.append("<SPAN ");
            output.append(cssReportPropertyValue);
            output.append("> ");
            output.appendHtml(wm.getObjectDescription());
            output.append("</SPAN>");
            output.append("<BR />"); //$NON-NLS-1$
        }
    }

    /**
     * Display the report template name.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderTemplateName(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportTemplatePara) && !reportInError) {
            try {
                String templatename = getReportBean().getReportData().getTemplateName();
                if (templatename != null && templatename.length() > 0) {
                    output.append("<SPAN ");
                    output.append( cssReportPropertyName);
                    output.append(">"); //$NON-NLS-1$
                    output.append(getDescriptor(644));
                    output.append("</SPAN>"); //$NON-NLS-1$
                    output.append("<SPAN ");
                    output.append(cssReportPropertyValue);
                    output.append("> ");
                    output.appendHtml(templatename);
                    output.append("</SPAN>");
                    output.append("<BR />"); //$NON-NLS-1$
                }
            }
            catch (WebBeanException wbe) {
                // if we get here, the data hasn't finished processing
                Log.logger.logp(Level.INFO, CLASS_NAME, "renderTemplateName",
                        "Ignoring template name, data is probably not ready.", wbe); //$NON-NLS-1$
                      }
                 }
    }

    /**
     * Display the report base filter name.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderFilterName(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportBaseFilterNamePara) && !reportInError) {
            try {
                String filtername =
                    getReportBean().getReportData().getBaseFilterName();
                if (filtername != null && filtername.length() > 0) {
                    output.append("<SPAN ");
                    output.append( cssReportPropertyName);
                    output.append(">"); //$NON-NLS-1$
                    output.append(getDescriptor(645));
                    output.append("</SPAN>"); //$NON-NLS-1$
                    output.append("<SPAN ");
                    output.append(cssReportPropertyValue);
                    output.append("> ");                    
                    output.appendHtml(filtername);
                    output.append("</SPAN>");
                    output.append("<BR />"); //$NON-NLS-1$
                }
            }
            catch (WebBeanException wbe) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "renderFilterName",
                        "Ignoring filter name, data is probably not ready.", wbe); //$NON-NLS-1$
            }
        }
    }

    /**
     * Display the report limit.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportLimit(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportLimitPara) && !reportInError) {
            try {
                String reportlimit =
                    getReportBean().getReportData().getTemplateLimit();
                if (reportlimit != null && reportlimit.length() > 0) {
                    output.append("<SPAN ");
                    output.append( cssReportPropertyName);
                    output.append(">"); //$NON-NLS-1$
                    output.append(getDescriptor(1121));
                    output.append("</SPAN>"); //$NON-NLS-1$
                    output.append("<SPAN ");
                    output.append(cssReportPropertyValue);
                    output.append("> ");                    
                    output.append(reportlimit);
                    output.append("</SPAN>");
                    output.append("<BR />"); //$NON-NLS-1$
                }
            }
            catch (WebBeanException wbe) {
                Log.logger.logp(Level.INFO, CLASS_NAME, "renderReportLimit",
                        "Ignoring template limit, data is probably not ready.", wbe); //$NON-NLS-1$
            }
        }
    }

    /**
     * Display a plain text decoded form of the report filter.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportFilter(MarkupOutput output, WebMessage wm) {
        if (isTrue(showReportFilterPara)) {
            ReportBean reportBean = getReportBean();
            output.append("<TABLE><FORM><TR><TD>");
            /** Display the header for the textarea. */
            output.append("<TABLE "); //$NON-NLS-1$
            output.append(cssReportFilterTable);
            output.append(">"); //$NON-NLS-1$
            output.append("<TR>");
            output.append("<TD ");
            output.append(cssReportFilterHeader);
            output.append(">");
            output.append(getDescriptor(1983) + ":"); //$NON-NLS-1$
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            /**  Display the actual textarea. */
            output.append("<TEXTAREA  ROWS=" + (Integer) reportFilterTxtAreaRows.getValue() + " COLS=" + //$NON-NLS-1$ 
                (Integer) reportFilterTxtAreaCols.getValue() + " READONLY=1 ");
            output.append(cssReportFilterTextArea);
            output.append(" >"); //$NON-NLS-1$
            if (reportInError) {
                output.append(getDescriptor(1131));
            }
            else {
                try {
                    WebWorkingSet ws = null;
                    WebExpression expr = null;
                    WebReportInstance ri = reportBean.getReportInstance();
                    if (ri != null) {
                        WebFilter filter = null;
                        ws = ri.getWorkingSet();
                        if (ws != null) {
                            filter = ws.getFilter();
                            if (filter != null && filter.getExpression() != null) {
                                if (filter.getExpression().getExpressionHelper() != null){
                                   expr = filter.getExpression().getExpressionHelper().removeEmptyFilters();
                                } else {
                                   expr = filter.getExpression();
                                }
                            }
                        }
                    }
                    if (expr != null && expr.getSubExpressionCount() > 0) {
                        ExpressionPlainTextTransform ept =
                                             new ExpressionPlainTextTransform();
                        Messages msgs = getReportBean().getBeanContext().getMessages();
                        if (msgs != null)
                            ept.setMessages(msgs);
                        ept.setBreakSeparator("\n");
                        ept.setExpandEmbeddedFilter(this.isTrue(this.expandEmbeddedFilter));
                        ept.setTransformType(2);
                        ExpressionObject eo = null;
                        if (ws != null) {
                            eo = WebBeanFactory.getInstance().newExpressionObject(
                                expr, reportBean.getBeanContext(), ws);
                        }
                        else {
                            eo = WebBeanFactory.getInstance().newExpressionObject(
                                expr, reportBean.getBeanContext());
                        }
                        if (eo != null)
                            ept.transform(eo, output);
                        }
                    else {
                        output.append(getDescriptor(179));
                    }
                } 
                catch (WebBeanException wbe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderReportFilter",
                        wbe.getMessage(), wbe);
                    } 
                catch (WebObjectsException woe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderReportFilter",
                                    "EXCEPTION", woe); //$NON-NLS-1$

                        }
                
                try {
                    String limit = reportBean.getReportData().getMetricsLimit();
                    if (limit != null && limit.length() > 0) {
                        output.append("\n" + getDescriptor(1121) + "\n"); //$NON-NLS-1$ 
                        output.append(limit);
                    }
                } 
                catch (WebBeanException wbe) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "renderReportFilter",
                                    wbe.getMessage(), wbe);
                }
            }
            output.append("</TEXTAREA>");
            output.append("</TD></TR></FORM></TABLE>");
            output.append("<BR /><BR />");
        }
    }

    /**
     * Display a plain text decoded form of the view filter.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderViewFilter(MarkupOutput output, WebMessage wm) {
        ReportBean reportBean = getReportBean();
        if (isTrue(showReportViewFilterPara)) {
            output.append("<TABLE><FORM><TR><TD>");
            /** Display the header for the textarea. */
            output.append("<TABLE "); //$NON-NLS-1$
            output.append(cssReportViewFilterTable);
            output.append(">"); //$NON-NLS-1$
            output.append("<TR>");
            output.append("<TD ");
            output.append(cssReportViewFilterHeader);
            output.append(">");
            output.append(getDescriptor(1984) + ":"); //$NON-NLS-1$
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            /**  Display the actual textarea. */
            output.append("<TEXTAREA  ROWS="); //$NON-NLS-1$
            output.append("5"); //$NON-NLS-1$
            output.append(" COLS="); //$NON-NLS-1$
            output.append((Integer) viewFilterTxtAreaCols.getValue() + " READONLY=1 ");
            output.append(cssReportViewFilterTextArea);
            output.append(" >"); //$NON-NLS-1$
            if (reportInError) {
                output.append(getDescriptor(1131));
            }
            else {
                try {
                    WebWorkingSet ws = null;
                    WebExpression expr = null;
                    WebReportInstance ri = reportBean.getReportInstance();
                    if (ri != null) {
                        WebFilter filter = ri.getFilter();
                        ws = ri.getWorkingSet();
                        if (filter != null && filter.getExpression() != null) {
                            if (filter.getExpression().getExpressionHelper() != null){
                                expr = filter.getExpression().getExpressionHelper().removeEmptyFilters();
                            } else {
                                expr = filter.getExpression();
                            }
                        }
                    }
                    if (expr != null && expr.getSubExpressionCount() > 0) {
                        ExpressionPlainTextTransform ept =
                                             new ExpressionPlainTextTransform();
                        Messages msgs = getReportBean().getBeanContext().getMessages();
                        if (msgs != null)
                            ept.setMessages(msgs);
                        ept.setBreakSeparator("\n");
                        ept.setTransformType(2);
                        ept.setExpandEmbeddedFilter(true);
                        ExpressionObject eo = null;
                        if (ws != null) {
                          eo = WebBeanFactory.getInstance().newExpressionObject(
                                                 expr, reportBean.getBeanContext(), ws);
                        }
                        else {
                            eo = WebBeanFactory.getInstance().newExpressionObject(
                                                 expr, reportBean.getBeanContext());
                        }
                        if (eo != null)
                            ept.transform(eo, output);
                        }
                    else {
                        output.append(getDescriptor(179));
                    }
                }catch (WebBeanException wbe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "renderViewFilter",
                        wbe.getMessage(), wbe);
                } catch (WebObjectsException woe) {
                    Log.logger.logp(Level.INFO, CLASS_NAME, "renderViewFilter",
                                    "Ignoring exception, data was probably just not ready."); //$NON-NLS-1$
                }
            }
            output.append("</TEXTAREA>");
            output.append("</TD></TR></FORM></TABLE>");
            output.append("<BR /><BR />");
        }
    }

    /**
     * Display the report template details.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderTemplateDetails(MarkupOutput output, WebMessage wm) {
        Hashtable details = new Hashtable();
        if (!reportInError) {
            getTemplateDetails(details);
        }
        String tempMetrics = (String)details.get("METRIC"); //$NON-NLS-1$
        String metrics = ""; //$NON-NLS-1$
        String tempAttributes = (String)details.get("ATTRIBUTE"); //$NON-NLS-1$
        String attributes = ""; //$NON-NLS-1$
        if (isTrue(showReportTemplateDetailsPara)) {
            output.append("<TABLE><FORM><TR><TD>");
            /** Display the header for the textarea. */
            output.append("<TABLE "); //$NON-NLS-1$
            output.append(cssReportTemplateDetailsTable);
            output.append(">"); //$NON-NLS-1$
            output.append("<TR>");
            output.append("<TD ");
            output.append(cssReportTemplateDetailsHeader);
            output.append(">");
            output.append(getDescriptor(1132));
            output.append("</TD>");
            output.append("</TR>");
            output.append("</TABLE>");
            /**  Display the actual textarea. */
            output.append("<TEXTAREA  ROWS="); //$NON-NLS-1$
            output.append((Integer) templateDetailsTxtAreaRows.getValue() + " COLS=");
            output.append((Integer) templateDetailsTxtAreaCols.getValue() + " READONLY=1 ");
            output.append(cssReportTemplateDetailsTextArea);
            output.append(" >");
            /**  Now display the actual content. */
            if ((tempMetrics != null && tempMetrics.length() > 0) ||
                (tempAttributes!=null && tempAttributes.length() >0)) {
                output.append(tempMetrics);
                output.append(tempAttributes);
            } else {
                output.append(getDescriptor(1131));
            }
            output.append("</TEXTAREA>");
            output.append("</TD></TR></FORM></TABLE>");
            output.append("<BR /><BR />");
        }
    }

    /**
     * Display the prompt summary.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderPromptDetails(MarkupOutput output, WebMessage wm) {
        /** Show the prompt details */
        try {
            if (isTrue(showReportPromptDetailsPara) && !reportInError && getReportBean().isPrompted()) {
                output.append("<TABLE ");
                output.append(cssReportPromptTable);
                output.append(">");
                output.append("<TR>");
                /** Display the header for the table. */
                output.append("<TD ");
                output.append(cssReportPromptHeader);
                output.append(">");
                output.append(getDescriptor(1309));
                output.append("</TD>");
                output.append("</TR>");
                output.append("<TR>");
                output.append("<TD>");
                renderPromptSummaryAnswer(output);
                output.append("</TD></TR>");
                output.append("</TABLE>");
                output.append("<BR /><BR />");
             }
        } catch ( WebBeanException wbe ) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderPromptDetails",
                    "Couldn't check if report is prompted", wbe);
        }
    }


    /**
     * Display the report SQL.
     *
     * @param output the MarkupOutput object to append content to.
     * @param wm the WebMessage
     */
    protected void renderReportSQL(MarkupOutput output, WebMessage wm) {

    	if (!isTrue(showReportSQLPara)) {
        	return;
        }
    	if (!getReportBean().isFeatureAvailable("show-report-sql")) {
    		return;
    	}

        final boolean isMDXReport = isMDXReport();

        output.append("<TABLE><FORM><TR><TD>");
        /** Display the header for the textarea. */
        output.append("<TABLE ");
        output.append(cssReportSQLTable);
        output.append(">");
        output.append("<TR>");
        output.append("<TD ");
        output.append(cssReportSQLHeader);
        output.append(">");
        if (isMDXReport) {
        	output.append("MDX Statement: ");
        }
        else {
        	output.append(getDescriptor(642));
        }
        output.append("</TD>");
        output.append("</TR>");
        output.append("</TABLE>");
        /**  Display the actual textarea. */
        output.append("<TEXTAREA  ROWS=");
        output.append((Integer) sqlTxtAreaRows.getValue() + " COLS=");
        output.append((Integer) sqlTxtAreaCols.getValue() + " READONLY=1 ");
        output.append(cssReportSQLTextArea);
        output.append(" >");

        // use custom error message parsing if report is in error and we have 
        //    that custom sql text available.
        // otherwise use normal methods.
        if (reportInError && reportSQLFromErrorMessage != null && reportSQLFromErrorMessage.length() > 0) {
        	output.append(HTMLHelper.encode(reportSQLFromErrorMessage));        	
        }
        else {
        	try {
        	    
        		WebReportData reportData = getReportBean().getReportData();
                if (reportData.getSQL() != null && reportData.getSQL().length() > 0) {
                    output.append(HTMLHelper.encode(reportData.getSQL()));
                }
                else {
                    output.append(getDescriptor(1097));
                }
            }
        	catch (WebBeanException wbe) {
                // no SQL available
                output.append(getDescriptor(1097));
            }
        }
            
        output.append("</TEXTAREA>");
        output.append("</TD></TR></FORM></TABLE>");
        output.append("<BR /><BR />");
    }

    /**
     * Renders the report path using the configured report path style.
     *
     * @return MarkupOutput
     */
    private MarkupOutput getReportPath() {
        final String METHOD_NAME = "getReportPath"; //$NON-NLS-1$
        MarkupOutput retString;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME,
                METHOD_NAME);

        String styleName = getStringValue(reportPathStylePara);
        try {
          ReportBean report = getReportBean();
          BeanHelper.addStyle(report, styleName);
          retString = report.transform(styleName);
        } catch (KeyDoesNotExistException kdne) {
          Log.logger.logp(Level.WARNING,CLASS_NAME, METHOD_NAME,
                          "The specified report style does not exist ("+styleName+").", kdne);
          retString = WebBeanFactory.getInstance().newMarkupOutput();
        } catch (TransformDoesNotExistException tdne) {
          Log.logger.logp(Level.WARNING, CLASS_NAME,METHOD_NAME,
                          "There is no transform associated with the specified style ("+styleName+").", tdne);
          retString = WebBeanFactory.getInstance().newMarkupOutput();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,METHOD_NAME, retString);

        return retString;
    }
    
    /**
     * Return the event to execute a report
     * @param message the report message
     * @return the execute event, or null if the parent has none
     */
    private WebEvent getExecuteEvent(WebMessage message) {
        final String METHOD_NAME = "getExecuteEvent"; //$NON-NLS-1$
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, METHOD_NAME, new Object[]{message});
        WebEvent event = null;

        if (getReportBean().getParent() != null) {
            event = getReportBean().getParent().getWebEvent(4001);
        }
        if (event != null) {
            event.setArgumentValue(1001, message
                    .getObjectID());
            event.setArgumentValue(4117, message.getID());
            if ((message.getResultFlags() & 0x400) > 0) {
                event.setArgumentValue(4115,
                        String.valueOf(2));
            }
            else {
                event.setArgumentValue(4115,
                        String.valueOf(1));
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, event);

        return event;
    }

    @Override
    public boolean canTransform(Transformable obj) {
        return supports(obj);
    }

    @Override
    public Class getSupportedBeanType() {
        return ReportBean.class;
    }

    /** Renders the prompt summary for this report */
    private void renderPromptSummaryAnswer(MarkupOutput output) {
        final String METHOD_NAME = "renderPromptSummaryAnswer"; //$NON-NLS-1$
        String styleName = getStringValue(reportPromptDetailsStylePara);
        try {
            PromptsBean promptsBean = getReportBean().getPromptsBean();
            BeanHelper.addStyle(promptsBean, styleName);
            output.append(promptsBean.transform(styleName));
        }
        catch (KeyDoesNotExistException kdne) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, 
                "Couldn't render prompt summary using style '" + styleName + "'.", kdne);
        }
        catch (TransformDoesNotExistException tdne) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, 
                "Couldn't render prompt summary using style '" + styleName + "'.", tdne);
        }
    }

    
    public String getDescription() {
   
    	 
    	 final String METHOD_NAME = "getDescription";  //$NON-NLS-1$

         if (Log.logger.isLoggable(Level.FINE))
                 Log.logger.entering(CLASS_NAME,
                         METHOD_NAME);
         
          String s = "This is the Transform that displays the details of a report.";
          
          if (Log.logger.isLoggable(Level.FINE))
              Log.logger.exiting(CLASS_NAME,
                      METHOD_NAME, s);	
          
         return s;
 	}
    
    /**
     * Parses the contents of an error message WS-XML response and returns just
     * the text of the error message.
     * 
     * @param errorMessage the error message WS-XML response
     * 
     * @return the parsed message, or the original input string if parsing failed
     */
    private String parseErrorMessage(String errorMessage) {
    	final String METHOD_NAME = "parseErrorMessage";     //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME,
                		METHOD_NAME, errorMessage);
        
        String retVal = errorMessage;
        try {
        	final DOMSupport dom = DOMSupport.newInstance();        	
        	final Document contents = dom.parse(errorMessage);
        	if(contents != null) {
        		final org.w3c.dom.Node node = dom.getDescendent(contents.getDocumentElement(), "/mi/im/text()");
        		if(node != null) {
        			retVal = node.getNodeValue();   
        		}        		        		
        	}   
        } catch (XMLSupportException xse) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not parse report error message: " + errorMessage, xse);            	
        } catch (IllegalArgumentException iae) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "Could not parse report error message: " + errorMessage, iae);
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,
            		METHOD_NAME, retVal);
        return retVal;
    }   
    
    /**
     * Parses the contents of an execution error message WS-XML response and returns the SQL of the report.
     * @param errorMessage the error message as a WS-XML response
     * @return the SQL of the report parsed from the error message, or the empty string if not available.
     */
    private String parseReportSQL(final String errorMessage) {
    	final String METHOD_NAME = "parseReportSQL";     //$NON-NLS-1$

        if (Log.logger.isLoggable(Level.FINE))
                Log.logger.entering(CLASS_NAME,
                		METHOD_NAME, errorMessage);
        
        final StringBuffer retVal = new StringBuffer();                  
        try {
        	final DOMSupport dom = DOMSupport.newInstance();        	
        	final Document contents = dom.parse(errorMessage);
        	if(contents != null) {
        		final NodeList nodes = dom.getDescendents(contents.getDocumentElement(), "/mi/rit/sqls/sql/text()");
        		for(int i = 0; i < nodes.getLength(); i++) {
        			retVal.append(nodes.item(i).getNodeValue());
        		}        				        		        				        			        			
        	}   
        } catch (XMLSupportException xse) {
        	Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "XML Contents that failed parsing: " + errorMessage);
        } 
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME,
            		METHOD_NAME, retVal.toString());
        return retVal.toString();
    }


    private boolean isMDXReport() {
    	final String METHOD_NAME = "isMDXReport";     //$NON-NLS-1$
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, METHOD_NAME);
    	final boolean isMDXReport = getReportBean().isFeatureAvailable("xda-mdx-report");
    	if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, METHOD_NAME, String.valueOf(isMDXReport));
        return isMDXReport;
    }
    	
}
