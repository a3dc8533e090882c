package com.ralrerix.web.objects;

import com.ralrerix.utils.EnumTriStateIndicator;
import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Debug;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.log.LoggerHelper;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.webapi.IContentConsumer;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * @exclude
 */
class WebReportDataImpl extends WebGridDataImpl implements WebReportData
{
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebReportDataImpl";
	
	/**
	 * Factory for WebReportData objects
	 */
	WebObjectsFactory factory;
	String xmlStr = null; 
	WebReportInstanceImpl report;
	WebGraphImpl graph;
	WebReportPropertiesImpl wrp = null;
	private WebObjectInfo folder = null;
	private WebObjectInfo template;

	/**
	 * Template metrics limit
	 */
	private String templateMetricsLimit = "";
	/**
	 * View template limits
	 */
	private String viewTemplateLimit = "";
	/**
	 * Template units limit
	 */
	private String unitsLimit = "";

	String baseFilterDetails = "";
	/**
	 * Name of the report filter, returned by getBaseFilterName().
	 */
	String baseFilterName = ""; 
	String viewFilterDetails = "";
	String filterDetails = "";

	private String filterExpressionDetails = "";

	private WebObjectInfo reportDefinition = null;
	private int reportType = 0;
	private int requestType = 0;
	StringBuffer reportSql = null;
	private String datamartTableName = "";
	private String lastUpdate = "";

	WebObjectInfoImpl originalReportDefinition;
	/**
	 * Metrics of the template, keyed by ID
	 */
	HashMap metrics = null;

	WebFolderImpl templateObjects = null;
	WebResultWindowImpl resultWindow;

	/**
	 * ParseInstance is used for handling dependents.
	 */
	WebObjectInfoImpl mainHandler;

	private WebObjectInfo rptTemplate = null;
	private WebObjectInfo rptFilter = null;
	private WebObjectInfo origRptFilter = null;
	private WebObjectInfo origRptTemplate = null;

	private String jobID = "";
	int gridTotalColumns = 0; 
	int gridTotalRows = 0;

	/**
	 * Grid style type
	 */
	String gridStyle = "";

	/**
	 * View mode of the report
	 */
	String viewMode = "";

	/**
	 * Tag of the graph map properties
	 */
	public static final String Tag_MapProperties = "mpp";

	/**
	 * This private is used by the SAX parsing code
	 */
	private String filterExpressionDescriptor = "";
	
	/**
	 * This private is used by the SAX parsing code
	 */
	private String filterExpressionViewDescriptor = "";
	
	/**
	 * This private is used by the SAX parsing code
	 */
	private String templateLimitViewDescriptor = "";
	
	/**
	 * This private is used by the SAX parsing code
	 */
	private String templateLimitDescriptor = "";

	private String reportDetails = "";
	
	private String promptDetails = "";

	private String templateDetails = "";

	// if we need to show boolean value if report is truncated or not.
	boolean reportTruncated;

	/**
	 * Returns true if total requested is available before paging for report 
	 * or document. 
	 */
	boolean totalAvailable;

	private int totalRowBlocks = 4;

	private int totalColumnBlocks = 1;

	/**
     * Creates a new <code>WebReportData</code> instance without XML.
     * A <code>WebReportData</code> node is never created directly
     * by the user, so this never makes sense to be called outside of the API.
     * @see WebReportInstance#getReportData()
	 */
    WebReportDataImpl(WebObjectsFactory factory, WebReportInstanceImpl reportImpl)
    {
        this(factory, reportImpl, null);
    }               
	/**
     * Creates a new <code>WebReportData</code> instance for the given XML.
     * A <code>WebReportData</code> node is never created directly
     * by the user, so this never makes sense to be called outside of the API.
     * @see WebReportInstance#getReportData()
	 */
    WebReportDataImpl(WebObjectsFactory factory, WebReportInstanceImpl reportImpl, String xmlStr)
	{
		super(reportImpl);
		this.factory = factory;
		this.report = reportImpl;
		this.grid = repFactory.createWebReportGrid();
		this.reportSql = new StringBuffer();

		this.xmlStr = xmlStr;
		graph = report.getGraphObjectImpl();
	}

	/**
	 * Returns the display view mode of the report in Dashboards
	 * Normal mode  o Gives a normal presentation of the datamart report.
	 * Presentation mode  o Provides a placeholder with no border - used for views in the default template.
	 * Show data mode  o Preview dashboard plug-in
	 */
	public String getViewMode()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getViewMode", "Property value", this.viewMode);
        }
		return this.viewMode;
	}
	
	/**
	 * Returns the grid style type of the response.
	 */
	public String getGridStyle()
	{
       	if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getGridStyle", "Property value", this.gridStyle);
        }
		return this.gridStyle;
	}

	/**
	 * Returns the total columns of the grid
	 */
	public int getGridTotalColumns()
	{
       	if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getGridTotalColumns", "Property value", String.valueOf(this.gridTotalColumns));
        }
		return this.gridTotalColumns;
	}

	/**
	 * Returns the total rows of the grid
	 */
	public int getGridTotalRows()
	{
       	if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getGridTotalRows", "Property value", String.valueOf(this.gridTotalRows));
        }
		return this.gridTotalRows;
	}

	/**
	 * Returns the drill preferences of the report (the "DrillingOptions" property),
	 * or 0 if no properties are available.
	 */
	public int getDrillOptions()
	{
		int optionValue = 0;  //default
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "getDrillOptions", "ENTRY");
	        }
			
			if(wrp != null) {
				WebProperty prop = wrp.getByName("DrillingOptions");
				// A non-numeric property value makes Integer.parseInt throw NumberFormatException,
				// which is not caught here.
				optionValue = (prop == null)? 0: Integer.parseInt(prop.getValue());
			}
			return optionValue;	
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "getDrillOptions", "RETURN", String.valueOf(optionValue));
	        }
		}
	}

	/**
	 * Checks if the report that has been run allows drilling to another report
	 */
	public boolean getEnableReportDrilling()
	{
		boolean enableDrill = false;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "getEnableReportDrilling", "ENTRY");
	        }
			if(wrp != null) {
				WebProperty drillEnable = (WebProperty) wrp.getByName("DrillingEnableReportDrilling");
				// The property holds "-1" for true; any other value, including "1", counts as
				// false.
				enableDrill = (drillEnable != null) && ("-1".equals(drillEnable.getValue()));
			}
			return enableDrill;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "getEnableReportDrilling", "RETURN", String.valueOf(enableDrill));
	        }
		}
	}
	
	/**
	 * @return true if the report is created as a result of drilling. If the state attribute is present, it decides;
	 * otherwise the report counts as drilled if the 'ord' tag is present and it is not prompted.
	 */
	public boolean isDrilledReport()
	{
		boolean retVal = false;
		// The explicit drilled state from the report instance wins; the ord tag test is used only
		// when no state attribute was parsed.
		if (report.isStateAttPresent)
		{
			retVal = report.isDrilled();
		}
		else
		{
			// Dormant prompts are counted here only for reports that are not 7.2 version;
			// isPromptedReport ignores that flag for 7.2 reports anyway.
			retVal =  ordExists() && !isPromptedReport(!report.is72Version());
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isDrilledReport", "Property value", String.valueOf(retVal));
        }
		return retVal;
	}

	/**
	 * @return true if when the report is created 'ord' tag is present
	 */
	boolean ordExists(){
		return originalReportDefinition != null;
	}
	
	/**
	 * Checks if the Keep elements not on axis is set in drilling
	 */
	public boolean isDrillKeepParent()
	{
		boolean isKeepParent = false;
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isDrillKeepParent", "ENTRY");
        }
		try {
			if(wrp != null) {
				WebProperty keepParent = (WebProperty) wrp.getByName("DrillingKeepParentEx");
				// As with report drilling, only "-1" means the option is set.
				isKeepParent = (keepParent != null) && ("-1".equals(keepParent.getValue()));
			}
			return isKeepParent;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "isDrillKeepParent", "RETURN", String.valueOf(isKeepParent));
	        }
		}
	}

	/**
	 * @return true if the report has any prompts, otherwise returns false.
	 */
	public boolean isPromptedReport()
	{
		// dormant prompts are not checked here
		return isPromptedReport(false);

	}

	/**
	 * Returns true if the report has any prompts, otherwise returns false.
	 * @param dormantPrompts Checks if it has dormant prompt questions
	 * 
	 */
	public boolean isPromptedReport(boolean dormantPrompts)
	{
		boolean prompted;
		// Dormant prompts can only be checked for reports that are not 7.2 version; otherwise, or
		// when dormantPrompts is false, any prompt in the prompt collection counts.
		if(!report.is72Version() && dormantPrompts){
			prompted = report.isDormantPrompted == EnumTriStateIndicator.YES;
		}
		else 
		{
			prompted = report.getPromptsImpl()!=null &&  report.getPromptsImpl().size() > 0;
		}
			
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isPromptedReport", "Property value", String.valueOf(prompted));
        }
		return prompted;
	}
	/**
	 * Returns true if the user's report request has been truncated.
	 */
	public boolean isReportTruncated()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isReportTruncated", "Property value", String.valueOf(reportTruncated));
        }
		return reportTruncated;
	}

	/**
	 * Returns true if total requested is available before paging for report or 
	 * document.
	 */
	public boolean isTotalAvailable()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isTotalAvailable", "Property value", String.valueOf(totalAvailable));
        }
		return totalAvailable;
	}

	/**
	 * Gets the last update timestamp for the report in the Intelligence Server History List. 
	 * @return Timestamp formatted for display
	 */
	public String getLastUpdate()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getLastUpdate", "Property value", this.lastUpdate);
        }
		return this.lastUpdate;
	}

	/**
	 * Gets the id of the folder the report is stored under.
	 * @return Id of the folder
	 */
	public String getFolderID()
	{
		String clientID = folder == null? "": folder.getID();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getFolderID", "Property value", clientID);
        }
		return clientID;
	}

	/**
	 * Gets the folder the report is stored under.
	 * @return WebFolder object
	 */
	public WebFolder getFolder()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getFolder", "Property value", this.folder);
        }
		return (WebFolder) this.folder;
	}

	/**
	 * @exclude
	 * Gets name of the folder the report is stored under.
	 * @return Name of the folder
	 */
	public String getFolderName()
	{
		String name = folder == null ? "" : folder.getName();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getFolderName", "Property value", name);
        }
		return name;
	}

	/**
	 * You can use this method to determine the name of the template associated with the report. 
	 * @return Template name
	 */
	public String getTemplateName()
	{
		String templateName = template == null ? "" : template.getName();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateName", "Property value", templateName);
        }
		return templateName;
	}
	/**
	 * Gets the template used by the report, as a folder with ordered dependent objects.
	 * @return template
	 */
	public WebFolder getTemplateObjects()
	{
		if(templateObjects == null){
			templateObjects = new WebFolderImpl(factory);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateObjects", "Property value", templateObjects);
        }
		return templateObjects;
	}
	/**
	 * Gets the limit for template.
	 * @return template limit
	 */
	public String getTemplateLimit()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateLimit", "Property value", this.templateMetricsLimit);
        }
		return this.templateMetricsLimit;
	}

	/**
	 * @exclude
	 * Returns template metric limit.
	 */
	public String getMetricsLimit() {
	
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetricsLimit", "Property value", this.templateMetricsLimit);
        }
		return this.templateMetricsLimit;
	}
	/**
	 * Returns template units limit for report
	 */
	public String getTemplateUnitsLimit()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getTemplateUnitsLimit", "Property value", this.unitsLimit);
        }
		return this.unitsLimit;
	}
	/**
	 * Returns view template limit for report 
	 */
	public String getViewTemplateLimit()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getViewTemplateLimit", "Property value", this.viewTemplateLimit);
        }
		return this.viewTemplateLimit;
	}
	/**
	 * Returns filter name of report.
	 */
	public String getBaseFilterName()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getBaseFilterName", "Property value", this.baseFilterName);
        }
		return this.baseFilterName;
	}
	/**
	 * Returns details of the view filter.
	 */
	public String getViewFilterDetails()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getViewFilterDetails", "Property value", this.viewFilterDetails);
        }
		return this.viewFilterDetails;
	}
	/**
	 * Returns details of the base filter.
	 */
	public String getBaseFilterDetails()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getBaseFilterDetails", "Property value", this.baseFilterDetails);
        }
		return this.baseFilterDetails;
	}
	/**
	 * Returns the filter details.
	 */
	public String getFilterDetails()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getFilterDetails", "Property value", this.filterDetails);
        }
		return this.filterDetails;
	}
	/**
	 * Returns the conditionality of the given metric, or "" if the metric is unknown.
	 */
	public String getMetricConditionality(String metricName) {
		WebMetricImpl metric = getMetric(metricName);
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetricConditionality", "ENTRY", metricName);
        }

		String conditionality = metric == null? "": metric.getConditionality();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetricConditionality", "RETURN", conditionality);
        }
		return conditionality;
	}

	/**
	 * Returns formula of metric
	 */
	public String getMetricFormula(String metricName){
		WebMetricImpl metric = getMetric(metricName);
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetricFormula", "ENTRY", metricName);
        }
		String formula = metric == null? "": metric.getFormula();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetricFormula", "RETURN", formula);
        }
		return formula;
	}
	/**
	 * Returns the template metric with the given ID.
	 */
	private WebMetricImpl getMetric(String metricName)
	{
		WebMetricImpl metricRet = null;
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetric", "ENTRY", metricName);
        }

		if(metrics!= null){
			metricRet = (WebMetricImpl)metrics.get(metricName);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getMetric", "RETURN", metricRet);
        }
		return metricRet;
	}

	/**
	 * Gets the ID of original report.
	 * @return Id of the original report object
	 */
	public String getOriginalReportID()
	{
		String originalReportID = null;
		if (Log.logger.isLoggable(Level.FINE)) {
	    	Log.logger.logp(Level.FINE, CLASSNAME, "getOriginalReportID", "ENTRY");
	    }
		try {
			
			// The original report definition from the ord tag takes precedence over the inbox
			// message.
			if(ordExists()){
				originalReportID = originalReportDefinition.getID();	
			}
			else if(null!=report){
				// fall back to the inbox message object for these request types only
				WebReportMessage inboxMessageTemp = (WebReportMessage)report.inboxMessage;
				if(inboxMessageTemp !=  null && inboxMessageTemp.isPopulated()){
					// Only these request types take their ID from the inbox message; for any other
					// type, or an unpopulated message, the result stays null.
					switch (inboxMessageTemp.getRequestType()){
						case 1:
						case 7:
						case 5:
						case 11:
							originalReportID = inboxMessageTemp.getObjectID();
					}
				}
			}				
		
			
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
	        	Log.logger.logp(Level.FINE, CLASSNAME, "getOriginalReportID", "RETURN", originalReportID);
	        }
		}
		return originalReportID;
	}

	/**
	 * @exclude
	 * Gets the description of the report. 
	 * @return Report description
	 */
	
	public String getReportDescription()
	{
		String desc = "";
		// The ord definition is preferred so a drilled report shows the description of the report
		// it came from.
		if(ordExists()){
			desc = originalReportDefinition.getDescription();
		}
		else if(reportDefinition != null){
			desc = reportDefinition.getDescription();	
		}
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportDescription", "Property value", desc);
        }
		return desc;
	}

	/**
	 * Gets the id of the report
	 * @return Report id
	 */
	public String getReportID()
	{
		String id = reportDefinition == null ? "" : reportDefinition.getID();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportID", "Property value", id);
        }
		return id;
	}

	/**
	 * Gets the name of the report
	 * @return Report name
	 */
	public String getReportName()
	{
		String name = reportDefinition == null ? "" : reportDefinition.getName();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportName", "Property value", name);
        }
		return name;
	}
	/**
	 * Gets the path of the report, in the IServer server project.
	 * @return Report path
	 */
	public String getReportPath()
	{
		String path = folder == null ? "" : folder.getXML();
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportPath", "Property value", path);
        }
		return path;
	}

	/**
	 * @exclude
	 * Returns the enumerated type of the report request.
	 * @return The type of request
	 */
	public String getReportType()
	{

		String type = String.valueOf(getRequestType());
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportType", "Property value", type);
        }

		return type;
	}

    /**
     * Returns the enumerated type of the request. 
     * 
     * @return The type of request
     * 
     */
    public int getRequestType()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getRequestType", "Property value", String.valueOf(this.requestType));
        }
        return this.requestType;
    }
	
	/**
	 * Returns the enumerated type of the report. 
	 * @return The type of report. 
	 */
	public int getType()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getType", "Property value", String.valueOf(this.reportType));
        }
		return this.reportType;
	}

	/**
	 * Gets the SQL of the report
	 * @return Report SQL
	 */
	public String getSQL()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getSQL", "Property value", this.reportSql);
        }
		return reportSql.toString();
	}

	/**
	 * Gets the internal XML representation of the report page.
	 * @return Report page in XML
	 */
	public String getXML()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getXML", "Property value", this.xmlStr);
        }
		
		// With no XML kept at construction the results are fetched from the report on every call;
		// the checked exception is wrapped so the signature stays unchecked.
		if (this.xmlStr == null){ // no XML kept, ask the report instance for its results
			try {
				return report.getResultsAsXML();
			} catch (WebObjectsException e) {
				throw new MSTRUncheckedException(e);
			}
		}
			
		return this.xmlStr;
	}

	/**
	 * gets instance of WebReportProperties, set to read only.
	 */
	public WebProperties getReportProperties()
	{
		if (this.wrp == null)	{
			this.wrp = new WebReportPropertiesImpl(factory);
		}
		
		// The shared properties object is forced read only on each call, including one created by
		// handlePrs during parsing.
		this.wrp.setReadOnly(true);
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getReportProperties", "Property value", this.wrp);
        }
		
		return this.wrp;
	}


	/** 
	 * Return if we need to show banding in case of report. 
	 */
	public boolean isShowBanding()
	{
		if (this.wrp == null) {
			return false;
		}
		
		boolean showBanding;
		// In the new style banding is on only when BandingOptions is "2"; otherwise it follows
		// from the named autostyle.
		if (wrp.ignoreOldStyle()) {
			WebProperty bandingOptions = (WebProperty) wrp.getByName("BandingOptions");
			showBanding = (bandingOptions != null) && ("2".equals(bandingOptions.getValue()));
		} else { // decided by the selected autostyle
			// The autostyle names are compared case-sensitively.
			String selectedStyle = this.wrp.getReportPropertyValue("SelectedAutostyle");
			if (selectedStyle.equals("Accounting") ||
					selectedStyle.equals("Colorful") ||
					selectedStyle.equals("Finance") ||
					selectedStyle.equals("GreyBands")) {
				showBanding = true;
			} else {
				showBanding = false;
			}
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "isShowBanding", "Property value", String.valueOf(showBanding));
        }
		return showBanding;
	}
	/**
	 * Gives information about if component has Subtotals.
	 */
	public boolean hasSubtotals()
	{
		boolean subTotalsExist = false;
		try {
			subTotalsExist = report.getTemplate().hasSubtotals();
		} catch (WebObjectsException e) {
			// A template that cannot be read is logged and treated as having no subtotals.
			Log.logger.logp(Level.WARNING, CLASSNAME, "hasSubtotals", e.getMessage(), e);
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "hasSubtotals", "Property value", String.valueOf(subTotalsExist));
        }
		return subTotalsExist;
	}
	/**
	 * Gives information if component has metrics, as reported by the grid.
	 */
	public boolean hasMetrics(){
		boolean hasMetrics = this.grid != null && this.grid.hasMetrics();
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "hasMetrics", "Property value", String.valueOf(hasMetrics));
        }
		return hasMetrics;
	}
	
	/**
	 * Gets the grid of the WebReportData Object
	 * @return The Grid
	 */
	public WebReportGrid getWebReportGrid()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getWebReportGrid", "Property value", this.grid);
        }
		return this.grid;
	}

	/**
	 * To get table name for Datamart report
	 * @return Datamart table name
	 */
	public String getDatamartTableName()
	{
		if (Log.logger.isLoggable(Level.FINE)) {
        	Log.logger.logp(Level.FINE, CLASSNAME, "getDatamartTableName", "Property value", this.datamartTableName);
        }
		return this.datamartTableName;
	}
	WebReportGridFactory getFactory () 
	{
		return this.repFactory;
	}

	WebObjectsFactory getWebObjectsFactory () 
	{
		return this.factory;
	}
	void setWebReportInstance (WebReportInstanceImpl inst) 
	{
		this.report = inst;
	}
	
	int getMetricCount(){
		return metrics == null ? 0 : metrics.size();
	}
	WebObjectInfo getWebObjectInfo(String id) throws WebObjectsException{
		WebObjectInfo objInfo = null;
		try{
			objInfo = this.mainHandler.getDependent(id);
		}catch(SAXSupportException e){
			// The cause wrapped in the SAX exception is reported, or the SAX exception itself when
			// there is none.
			Exception ex = e.getException(); 
			if(ex == null){
				ex = e;
			}
			// A WebObjectsException cause is thrown again unchanged; any other is wrapped, with
			// its stack trace as the message.
			if(ex instanceof WebObjectsException){
				throw (WebObjectsException)ex;
			}
			else{
				throw new WebObjectsException(LoggerHelper.getStackTrace(ex));
			}
		}
		
		return objInfo;
		
	}

	void setBaseFilterName(String name){
		this.baseFilterName = name;
	}
	/**
	 * sets the the lastupdate
	 */
	void setLastUpdate(String timestamp){
		this.lastUpdate = timestamp;
		// The raw timestamp is kept when it is empty or cannot be parsed; otherwise it is
		// reformatted with the session locale.
		if (StringUtils.isNotEmpty(this.lastUpdate)){
            try {
                Locale locale = this.getWebObjectsFactory().getIServerSession().getLocale();
                this.lastUpdate = FormatUtils.displayDateTime(FormatUtils.parseAnyDate(this.lastUpdate, locale), locale);
            } catch (ParseException e) {
                // do nothing if it can't be parsed...
            }
        }
	}
	
	/**
	 * sets the enumerated type of the report request.
	 */
	void setReportType(String type)
	{
		try {
			int intRequestType = Integer.parseInt(type);
			this.setRequestType(intRequestType);			
		}
		catch (NumberFormatException nfe) {
			// A non-numeric type is logged and the previous request type is kept.
			Log.logger.logp(Level.WARNING, CLASSNAME, "setReportType", nfe.getMessage(), nfe);
		}
	}
	 
    /**
     * sets the enumerated type of the request.
     */
    void setRequestType(int type)
    {
        this.requestType = type;
    }
    
    void setType(int type)
    {
        this.reportType = type;
    }

	/**
	 * Set dependent object 
	 * @param dob
	 */
	void setDependentObject (WebObjectInfoImpl dob)
	{
		this.mainHandler = dob;
	}
	/**
	 * sets the 'reportDefinition'
	 */
	void setReportDefinition (WebObjectInfo fld)
	{
		this.reportDefinition = fld;
	}
	/**
	 * sets the 'folder'
	 */
	void setFolder (WebObjectInfo fld)
	{
		this.folder = fld;
	}

	/**
	 * This method handles vw description.
	 * @param parser
	 * @param tag
	 * @param attr
	 * @param uri
	 * @param eName
	 * @throws SAXException
	 */
	void handleElement(SAXSupport parser, String tag, Attributes attr, String uri, String eName) throws SAXException 
	{
		if ("vw".equals(tag))
		{
            if(attr.getValue("rfd") != null){
                this.template = mainHandler.getDependent(attr.getValue("rfd"));    
            }
            // Creating the handler is enough: its base-class constructor is assumed to register it
            // with the parser so it receives the children of vw, which is why the variable itself
            // is never read.
            VwHandler vwHandler = new VwHandler(parser);
		}
		else if ("rdt".equals(tag)) {
            // Unlike the vw and sqls handlers, this one must also see the rdt element itself to
            // read its limit and filter attributes, so the start event is replayed on it by hand.
            RdtHandler rdtHandler = new RdtHandler(parser);
            rdtHandler.doStartElement(uri, tag, eName, attr);
        }
        else if ("rsl".equals(tag)) {
            this.report.handleRsl(parser);
        }
        else if ("fd".equals(tag))
        {
            // The folder is looked up from the rfd attribute and must be a WebFolderImpl for its
            // embedded content to be handled.
            this.folder = this.mainHandler.getDependent(SAXSupport.getStrAttribute("fd", attr, "rfd"));
        	((WebFolderImpl)this.folder ).handleEmbedded(parser);

        }
        else if ("sqls".equals(tag)) { 
        	 // The handler is only constructed, not called; its constructor clears reportSql and
        	 // the parser then feeds it the sql children.
        	 SqlsHandler sqlsHandler = new SqlsHandler(parser); 
        }
        else if ("ord".equals(tag)) {  
        	this.originalReportDefinition = this.mainHandler.getDependent(SAXSupport.getStrAttribute("fd", attr,"rfd") );
        }
        else if ("dmt".equals(tag)) {        
            this.datamartTableName = SAXSupport.getStrAttribute(attr, "dmtn", "");
            
            // The report is marked as datamart before the datamart object is created and given the
            // tag.
            report.markDatamart();
            this.report.createDatamart().doStart(parser, tag, attr);
        }
        else if ("f".equals(tag)) { 
        	rptFilter = this.mainHandler.getDependent(attr.getValue("rfd"));
        }
        else if ("tm".equals(tag)) { 
        	rptTemplate = this.mainHandler.getDependent(attr.getValue("rfd"));
        }
        else if("of".equals(tag)) {
        	origRptFilter = this.mainHandler.getDependent(attr.getValue("rfd"));
        }
        else if("otm".equals(tag)) {
        	origRptTemplate = this.mainHandler.getDependent(attr.getValue("rfd"));
        }

	}
	
	public int getHeight() {
		return graph.getHeight();
	}

	public int getWidth() {
		return graph.getWidth();
	}

	public int getMajorType() {
		return graph.getMajorType();
	}

	public int getMinorType() {
		return graph.getMinorType();
	}
	
	public void setHeight(int height) {
    	graph.setHeight(height);
    }

    public void setWidth(int width) {
    	graph.setWidth(width);
    }

    public void setMajorType(int majorType) {
    	graph.setMajorType(majorType);
    }

    public void setMinorType(int minorType) {
    	graph.setMinorType(minorType);
    }
    
    public int getImageType() {
    	return graph.getImageType();
    }
	
	public void setImageType(int imageType) {
    	graph.setImageType(imageType);
    }

	public byte[] getData() throws WebObjectsException {
        return graph.getData();
    }
    
    public void getData(IContentConsumer cconsumer) throws WebObjectsException {
    	graph.getData(cconsumer);
    }

	public void saveToDisk(String filename) throws WebObjectsException {
        graph.saveToDisk(filename);
    }
	public WebGraphProperties getGraphProperties(boolean getOldProperties) throws WebObjectsException{
		return graph.getGraphProperties(getOldProperties);
	}

	public WebGraphProperties getGraphProperties() throws WebObjectsException{
		return graph.getGraphProperties();
	}
	public WebResultWindow getResultWindow()
    {
    	if (this.resultWindow == null)
    	{
    		this.resultWindow = new WebResultWindowImpl(factory);
    	}
    	// A window created here is empty until a vws tag replaces it; each call marks it read
    	// only.
    	this.resultWindow.setReadOnly(true);
    	return (WebResultWindow) this.resultWindow;	
    }

	public String getErrorInGraph() {
		return graph.getErrorInGraph();
	}

	public int getGraphTotalColumns(){
		return graph.getGraphTotalColumns();
	}

	public int getGraphTotalRows(){
		return graph.getGraphTotalRows();
	}

	public int getGraphTypesAvailable(){
		return graph.getGraphTypesAvailable();
	}

	public int getCategories() {
		return graph.getCategories();
	}

	public int getSeries() {
		return graph.getSeries();
	}

	public boolean isChartAvailable () {
		return graph.isChartAvailable();
	}

	public boolean getAutosizeHorizontal() {
	    return graph.getAutosizeHorizontal();
	}
	public boolean getAutosizeVertical() {
		return graph.getAutosizeVertical();
	}
	public void setAutosizeHorizontal(boolean autosizeHorizontal) {
		 graph.setAutosizeHorizontal(autosizeHorizontal);
	}

	public void setAutosizeVertical(boolean autosizeVertical) {
	   graph.setAutosizeVertical(autosizeVertical);
	}
	public boolean isReportTemplateLinked () {
		// The original template from otm is preferred, falling back to the one from tm; the same
		// order is used for filters from of and f.
		WebObjectInfo baseObj = (origRptTemplate == null) ? rptTemplate: origRptTemplate;
		boolean isLinked = baseObj != null;
		// With no template at all the result is false.
		if(baseObj != null){
			// linked unless the 0x8000 state bit is set
			isLinked &= (baseObj.getState() & 0x8000) != 0x8000;
		}
		return isLinked;
	}
	public boolean isReportFilterLinked() {
		WebObjectInfo baseObj = (origRptFilter == null) ? rptFilter: origRptFilter;
		boolean isLinked = baseObj != null;
		if(baseObj != null){
			// linked unless the 0x8000 state bit is set
			isLinked &= (baseObj.getState() & 0x8000) != 0x8000;
		}
		return isLinked;
	}
	public String getReportTemplateName() {
		WebObjectInfo baseObj = (origRptTemplate == null) ? rptTemplate: origRptTemplate;
		// An empty string is returned when neither the original nor the current template was
		// parsed.
		return baseObj != null ? baseObj.getDisplayName() : "" ;
	}
	public String getReportFilterName() {
		WebObjectInfo baseObj = (origRptFilter == null) ? rptFilter: origRptFilter;
		return baseObj != null ? baseObj.getDisplayName() : "" ;
	}
	public String getJobID() {
		return jobID;
	}
	
	void setJobID(String jobId) {
		this.jobID = jobId;
	}
	/**
	 *  
	 * Retrieves graph areas if report has graph
     * 
     */
	public SimpleList getGraphAreas() throws WebObjectsException {
		return graph.getGraphAreas();
	}

	/**
	 * Returns the filter expression descriptor
	 * 
	 * @return Filter Expression Descriptor
	 */
	public String getFilterExpressionDescriptor() {
		return filterExpressionDescriptor;
	}

	/**
	 * Returns the filter expression details
	 * 
	 * @return Filter Expression details string
	 */
	public String getFilterExpressionDetails() {
		return filterExpressionDetails;
	}

	/**
	 * Returns the filter expression view descriptor
	 * 
	 * @return Filter Expression view descriptor string
	 */
	public String getFilterExpressionViewDescriptor() {
		return filterExpressionViewDescriptor;
	}
	
	/**
	 * Returns a report details string
	 * Prefix for this attribute is rdtl , n=rdt
	 * 
	 * @return Report details string
	 */
	public String getReportDetails() {
		return reportDetails;
	}
	
	/**
	 * Sets the report details, specified by attr 'rdtl'
	 */
	void setReportDetails(String rdetails) {
		this.reportDetails = rdetails;
	}

	/** 
	 * Returns the limits corresponding to a report in a template.
	 * @return Report template limits
	 */
	public String getTemplateLimitDescriptor() {
		return templateLimitDescriptor;
	}
	
	/** 
	 * Returns the limits corresponding to a view report in a template.
	 * @return Report template limits
	 */
	public String getTemplateLimitViewDescriptor() {
		return templateLimitViewDescriptor;
	}
	
	/**
	 * @exclude
	 * Returns a report details string
	 * Prefix for this attribute is rdtl , n=pdt
	 * 
	 * @return Report details string
	 */
	public String getPromptDetails() {
		return promptDetails;
	}

	/**
	 * @exclude
	 * Returns a report details string
	 * Prefix for this attribute is rdtl , n=tdt
	 * 
	 * @return Report details string
	 */
	public String getTemplateDetails() {
		return templateDetails;
	}
	
	/**
	 * Returns whether the report has controls linked to it or not.
	 */
	public boolean isLinkedToControl() {
		return graph.isLinkedToControl();
	}


	/**
	 * @exclude
	 * Returns the report definition.
	 */
	WebObjectInfoImpl getReportDefinition(){
		return (WebObjectInfoImpl)reportDefinition;
	}

	public int getGridTotalRowBlocks() {
		return totalRowBlocks;
	}

	public int getGridTotalColumnBlocks() {
		return totalColumnBlocks;
	}

	/**
	 * Returns error message set on report binary response.
	 * Always null here.
	 */
	public String getErrorMsg(){
		// This class never records a binary error message.
		return null;
	}
	/**
	 * Handles rdt tag and its child.
	 *
	 */
	private class RdtHandler extends com.ralrerix.utils.xml.AbstractHandler {
		public RdtHandler(SAXSupport parser) {
			super(parser);
		}

        private String detailsKey;
        
        /**
         * Fill up attributes for instance.
         * 
         * @param uri, uri is namespace pointer. For almost all the case it will be empty string ("")
         * @param localName , localname is tag name without namespace. i.e. localname of a:abc is abc.
         * @param name, name is namespace pointer:tag name. i.e. name of a:abc is a:abc
         * @param attrs, attrs is attributes.
         */
        protected void doStartElement(String uri, String localName, String name, Attributes atts) throws SAXException {
            // Depth 4 entries other than the mts container are template units, and depth 5 mt
            // entries inside mts are metrics; both are resolved by their rfd reference through
            // mainHandler.
            if((depth == 4 && !"mts".equals(localName)) || (depth == 5 && "mt".equals(localName))) { 
                WebObjectInfoImpl wofi;
                wofi = (WebObjectInfoImpl)mainHandler.getDependent(atts.getValue("rfd"));
                // A reference that mainHandler cannot resolve is skipped, so templateObjects and
                // metrics hold only resolved objects.
                if (wofi != null) {
                    if(templateObjects == null){
                    	templateObjects = new WebFolderImpl(factory);
                    }
                    templateObjects.add(wofi);
                    
                    // Only metrics receive their embedded attributes and are indexed; a second
                    // metric with the same ID replaces the first in the map but both stay in
                    // templateObjects.
                    if (depth == 5 && "mt".equals(localName)) {
                        WebMetricImpl theMetric = (WebMetricImpl) wofi;
                        theMetric.handleEmbedded(this.parser, atts);
                        if (metrics == null) {
                        	metrics = new HashMap();
                        }
                        metrics.put(theMetric.getID(), theMetric);
                    }
                }
            } else if("rdt".equals(localName)) {
				templateMetricsLimit = SAXSupport.getStrAttribute(atts, "tml", "");
				unitsLimit = SAXSupport.getStrAttribute(atts, "tusl", "");
				viewTemplateLimit = SAXSupport.getStrAttribute(atts, "tmlv", "");
				filterExpressionDetails = SAXSupport.getStrAttribute(atts, "fex", "");
				// baseFilterDetails starts with the same fex value as filterExpressionDetails; a
				// later rdtl tag keyed bfdt replaces it with its text.
				baseFilterDetails = SAXSupport.getStrAttribute(atts, "fex", "");
				viewFilterDetails = SAXSupport.getStrAttribute(atts, "fexv", "");
				filterExpressionDescriptor = SAXSupport.getStrAttribute(atts, "fexd", "");
				filterExpressionViewDescriptor = SAXSupport.getStrAttribute(atts, "fexvd", "");
				templateLimitViewDescriptor = SAXSupport.getStrAttribute(atts, "tmlvd", "");
				templateLimitDescriptor = SAXSupport.getStrAttribute(atts, "tmld", "");
            } else if ("rdtl".equals(localName)) {
            	// the text of the tag is stored when it ends, according to this key
				detailsKey = atts.getValue("n");
			}
        }

        /**
         * Stores the text of an rdtl tag in the details field named by its key.
         *
         * @param namespaceURI
         * @param localName
         * @param qName
         */
        protected void doEndElement(String uri, String localName, String name) {
        	if("rdtl".equals(localName)) {
        		if("bfdt".equals(detailsKey)) {
        		    baseFilterDetails = this.getText(); 
        		} else if("pdt".equals(detailsKey)) {
        		    promptDetails = this.getText(); 
        		} else if("tdt".equals(detailsKey)) {
        		    templateDetails = this.getText(); 
        		} else if("rdt".equals(detailsKey)) {
        		    reportDetails = this.getText(); 
        		} else if ("vfdt".equals(detailsKey)) {
        			viewFilterDetails = this.getText();  
        		} else if ("fdt".equals(detailsKey)) {
        			filterDetails = this.getText(); 
        		}
        	}
        }
 	}
	
	/**
	 * Sql tag handler.
	 *
	 */
	private class SqlsHandler extends com.ralrerix.utils.xml.AbstractHandler {

		SqlsHandler(SAXSupport parser) {
			super(parser);
			// The buffer is emptied at each sqls tag so SQL from an earlier parse is not appended
			// to; each depth-1 sql child is then concatenated with no separator.
			reportSql.setLength(0);
		}

		protected void doStartElement(String uri, String localName, String tag, AttributesXt attr) {
		}

		protected void doEndElement(String uri, String localName, String name) {
		  if (this.depth == 1 && "sql".equals(localName))
		  	reportSql.append(this.getText());
		}
    }
	private class VwHandler extends com.ralrerix.utils.xml.AbstractHandler {

		public VwHandler(SAXSupport parser) {
			super(parser);
		}
        /**
         * Handles the direct children of the vw tag.
         */
        protected void doStartElement(String uri, String localName, String name, AttributesXt atts) throws Exception {
            if (this.depth == 1) {
                if ("gr".equals(localName)) {
                    // process grid results.
            		if (Debug.webReport.isLoggable(Level.INFO)) {
                    	Debug.webReport.log(Level.INFO, "*** gr.start " + localName + " " + this.depth);
                    }

            		// the report is truncated when the xmn attribute is present
            		String value = atts.getValue("xmn");
            		// Any non-empty xmn value marks truncation; a missing or empty attribute
            		// clears the flag on each gr tag.
            		reportTruncated = StringUtils.isNotEmpty(value);
            		totalAvailable = atts.getBoolValue("sr");
                    grid.doStart (this.parser, localName, atts);
                } else 
                if ("vws".equals(localName)) {
                    if (Debug.webReport.isLoggable(Level.INFO)) {
                    	Debug.webReport.log(Level.INFO, "*** vws.start " + localName + " " + this.depth);
                    }
                    // A missing vm attribute leaves the view mode empty.
                    viewMode = atts.getStrValue("vm", "");
                    VwsHandler vwsHandler = new VwsHandler(this.parser);
                } else 
                    if ("prs".equals(localName)) { 
                    // A prs tag always replaces the properties object, so properties from an
                    // earlier parse are dropped rather than merged.
                    wrp = new WebReportPropertiesImpl(factory);
                    wrp.handlePrs(this.parser, atts);
                } else
				if ("gdlbls".equals(localName)){
					GraphDataLabelsHandler graphdataLabelsHandler = new GraphDataLabelsHandler(this.parser);
				}
            }
        }


        protected void doEndElement(String uri, String localName, String name) throws WebObjectsException
        {
            // This runs after the whole gr subtree has been parsed, so the grid holds every header
            // the stream sent before empty ones are filled in.
            if ("gr".equals(localName))
            {
            	// fill in any missing "empty" columns headers that weren't sent on the original <gr> stream 
            	WebGridColumnHeaderPatch.populateEmptyColumn(WebReportDataImpl.this.grid);
            }
        }
	}
	private class VwsHandler extends com.ralrerix.utils.xml.AbstractHandler {

		public VwsHandler(SAXSupport parser) {
			super(parser);
			// Each vws tag starts a fresh result window; the gdp defaults below then fall back to
			// the values of this new window, not those of an earlier parse.
			resultWindow = new WebResultWindowImpl(factory);
		}


	    protected void doStartElement(String uri, String localName, String name, AttributesXt atts) throws SAXException
	    {
	         if (depth == 1)
	         {   
	         	if ("gpp".equals(localName))
	            {
	         		if (Debug.webReport.isLoggable(Level.INFO)) {
	                	Debug.webReport.log(Level.INFO, "*** gpp.start " + localName + " " + this.depth);
	                }
	                //update graph properties object for chart 
	         		graph.handleGraphProperties(this.parser, localName, atts, WebReportDataImpl.this.resultWindow, true);
	            }
	    		else if ("gdp".equals(localName))
	            { 
	         		if (Debug.webReport.isLoggable(Level.INFO)) {
	                	Debug.webReport.log(Level.INFO, "*** gdp.start " + localName + " " + this.depth);
	                }
	                //when one of these attributes is missing from the stream
	                //the current value of the result window is kept
	            	WebReportDataImpl.this.resultWindow.setGridStartRowInternal(atts.getIntValue("wsr", WebReportDataImpl.this.resultWindow.getGridStartRow()));
	            	// Each coordinate falls back separately, so a partial gdp tag changes only the
	            	// attributes it carries.
	            	WebReportDataImpl.this.resultWindow.setGridStartColInternal(atts.getIntValue("wsc", WebReportDataImpl.this.resultWindow.getGridStartCol()));
	            	WebReportDataImpl.this.resultWindow.setGridMaxRowsInternal(atts.getIntValue("wmr", WebReportDataImpl.this.resultWindow.getGridMaxRows()));
	            	WebReportDataImpl.this.resultWindow.setGridMaxColsInternal(atts.getIntValue("wmc", WebReportDataImpl.this.resultWindow.getGridMaxCols()));

	                // Unlike the window fields, the totals and style are reset to 0 or empty when
	                // their attributes are missing.
	                gridTotalColumns = atts.getIntValue("tc", 0);
	                gridTotalRows = atts.getIntValue("tr", 0);
	                gridStyle = atts.getStrValue("gds", "");
	            	
	                // The fields start at 4 row blocks and 1 column block, but once a gdp tag is
	                // seen a missing brec or bcec sets them to 0.
	                totalRowBlocks = atts.getIntValue("brec", 0); 
	                
	                totalColumnBlocks = atts.getIntValue("bcec", 0);
				} 
				else if (Tag_MapProperties.equals(localName))
	            {
	            	// update graph areas for chart 
	        		graph.handleGraphAreas(this.parser, localName, atts);
	            }
	         }
	    }

	    protected void doEndElement(String uri, String localName, String name)
	    {
	    }
	 }
	
	/**
	 * Handles the graph data labels of the view.
	 */
	private class GraphDataLabelsHandler extends com.ralrerix.utils.xml.AbstractHandler {
		GraphDataLabelsHandler(SAXSupport parser){
			super(parser);
		}
		
		protected void doStartElement(String uri, String localName, String name,
				AttributesXt atts) throws SAXException {
			  if("catlbls".equals(localName)) {
				  // Category labels use index 1 and series labels index 0 of the report's graph
				  // labels.
				  report.getGraphLabelsImpl(1).handle(this.parser);
	            } else if("serlbls".equals(localName)) {
	            	report.getGraphLabelsImpl(0).handle(this.parser);
	            }
	         }

		@Override
		protected void doEndElement(String uri, String localName, String name)
				throws SAXException {
			
		}
		
	}
}
