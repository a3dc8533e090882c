/*
 * Serves a grid report's results to a mobile client by duplicating the report instance named by
 * the messageID request parameter, reshaping its template and pointing the report bean at the
 * copy. prepareBean runs first. It parses xmlVersion into the per-request
 * MobileReportBeanTaskContext, waits on the duplicate and flattens it to tabular form. It then
 * optionally replays the client's saved layout from reportState, records page-by details and moves
 * page-by units onto the grid before rewriting msgID and stateID in the request keys. collectData
 * then widens the result window, and transformBean and overrideActualParameters pass page-by XML
 * and version switches to the transform's formal parameters.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.PageByInfo;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;

import org.xml.sax.SAXException;

public class MobileGridResultsTask extends AbstractMobileUnchunkedResultsTask
{
    /**
     * Used as the source class name in the warning log entries written by getMobileState.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.MobileGridResultsTask";

    public static final String PARAM_NAME_MESSAGEID = "messageID";    
    public static final String PARAM_NAME_XML_VERSION = "xmlVersion";    
    /**
     * Carries the client's saved layout XML, which getStateValue returns and getMobileState parses
     * into a MobileTemplate.
     */
    public static final String PARAM_NAME_REPORT_STATE_XML = "reportState";        
    
    /**
     * Handles returned by addParameterMetadata, through which prepareBean and getStateValue read
     * the request values.
     */
    private TaskParameterMetadata messageIDParam;
    private TaskParameterMetadata xmlVersionParam;
    private TaskParameterMetadata reportStateParam;

    /**
     * CTOR
     */
    public MobileGridResultsTask()
    {
    	// Registers the stateID parameter that prepareBean reads through the inherited
    	// stateIDParam field.
    	addStateIDParam(false, null);

        messageIDParam = addParameterMetadata(PARAM_NAME_MESSAGEID, "The messageID parameter", false, null);
        xmlVersionParam = addParameterMetadata(PARAM_NAME_XML_VERSION, "The xmlVersion parameter", false, null);
        reportStateParam = addParameterMetadata(PARAM_NAME_REPORT_STATE_XML, "The report state xml parameter", false, null);
    }
    
    @Override
    protected void collectData(BeanTaskRequestContext context) throws TaskException
    {
        ReportBean reportBean = getReportBean(context);
        // Runs before super.collectData so the data collection uses the widened window, new flags
        // and raw-data setting.
        setResultFlagsForCollectData(reportBean);
        
        super.collectData(context);
    }

    protected WebResultSetInstance getInitialInstance(String messageID, int stateID, WebObjectsFactory factory)
    throws WebObjectsException
    {
    	// Looks up the existing instance for the message and state without changing any of its
    	// settings.
    	return factory.getReportSource().getInstance(messageID, stateID);
    }

    protected WebResultSetInstance getNewInstanceForDuplicatedMessage(String messageID, int stateID, WebObjectsFactory factory, RequestKeys requestKeys) throws WebObjectsException
    {
    	// Fetches the instance for the duplicated message and configures it through
    	// setUpReportInstance, so the mobile flags and the one-row, one-column window apply to the
    	// copy.
    	WebReportInstance reportInstance = (WebReportInstance) factory.getReportSource().getInstance(messageID,stateID);
    	setUpReportInstance(reportInstance, requestKeys);
    	return reportInstance;
    }

    // use this method to do initialization before creating the WebBean
    @Override
    protected void prepareBean(BeanTaskRequestContext context) throws TaskException{
    	// Calls the superclass first, then builds the duplicated, reshaped instance that the bean
    	// and request keys are pointed at.
    	super.prepareBean(context);
        RequestKeys requestKeys = context.getRequestKeys();
        
        String messageID = messageIDParam.getValue(requestKeys);        
        String xmlVersionString = xmlVersionParam.getValue(requestKeys);
        if (StringUtils.isNotEmpty(xmlVersionString))
        {
            try {
                // For example "3" stores version 3 in the context, while "v3" leaves the context
                // at its default.
                int version = Integer.parseInt(xmlVersionString);
                ((MobileReportBeanTaskContext)context).setXMLVersion(version);
            } catch (NumberFormatException nfe) {
                // Ignore the exception.  If the xmlVersion parameter cannot be
                // converted to a number, then just assume the version number = 1.
            }
        }
        
        if (messageID.equals(""))
            throw new TaskRequestMalformedException("The 'msgID' parameter is empty.");
        // A missing, empty or non-numeric stateID becomes -1; for example "" and "abc" both give
        // -1, while "4" gives 4.
        String stateIDStr = stateIDParam.getValue(requestKeys);
        int stateID;
        try
        {
            if (stateIDStr != null && stateIDStr.length() > 0)
                stateID = Integer.parseInt(stateIDStr);
            else
                stateID = -1;
        }
        catch (NumberFormatException e)
        {
            stateID = -1;
        }
        // The session comes from the sessionState key; without it no objects factory can be
        // obtained, so the request is rejected.
        WebIServerSession server = context.getWebIServerSession("sessionState", null);
        if (server == null)
        {
            throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
        }

        WebObjectsFactory objectsFactory = server.getFactory();

        try
        {
        	// The cast relies on the report source returning a WebReportInstance, as
        	// getNewInstanceForDuplicatedMessage also does.
        	WebReportInstance dupedResultSet = (WebReportInstance) duplicateMessageAndWaitForResult(messageID, 
        		stateID, objectsFactory, requestKeys);           
            int state = dupedResultSet.getStatus();

            // 1 is the up-to-date state
            if (state != 1)
            {
                String status = String.valueOf(1);
                String errorstatus = String.valueOf(state);

                // The localized message is filled with the expected and actual statuses; a status
                // of 2 gives the arguments {"1", "2"}, and the task fails with code 200.
                String msg = ErrorMsgLib.getAndFormatString(objectsFactory.getIServerSession().getDisplayLocale(), -2147205114, new String[] { status, errorstatus });
                throw new TaskInternalException(200, msg);

            }
            
            // Only when makeTabular reports a change are the edits applied; the instance returned
            // by applyChanges replaces the reference, and pollStatus refreshes it before further
            // edits.
            if (makeTabular(dupedResultSet.getTemplate(), true))
            {
            	dupedResultSet = (WebReportInstance) dupedResultSet.getReportManipulator().applyChanges();    
            	dupedResultSet.pollStatus();
            }
            
            // setUpReportInstance adds bit 0x20000 only when no mobile state is sent, and this
            // branch adds it only when state is sent, so the duplicate ends with that bit set in
            // both cases.
            if (hasMobileState(requestKeys))
            {
            	MobileTemplate mobileTemplate = getMobileState(getStateValue(requestKeys));                
                restoreMobileState(dupedResultSet.getTemplate(), mobileTemplate, true);

                dupedResultSet = (WebReportInstance) dupedResultSet.getReportManipulator().applyChanges();
                dupedResultSet.setResultFlags(dupedResultSet.getResultFlags() | 0x20000);
                dupedResultSet.pollStatus();
            }
                                   
            // Page-by information is read while the template's page-by units are still in place,
            // before makeNonPageBy relocates them.
            readPageByInformation(dupedResultSet, context);
            makeNonPageBy(dupedResultSet.getTemplate());
            
            // The instance returned by this final apply supplies the message and state IDs given
            // to the bean and the request keys.
            dupedResultSet = (WebReportInstance) dupedResultSet.getReportManipulator().applyChanges();
            						
            ReportBean reportBean = getReportBean(context);
            reportBean.setMaxWait(-1);
            reportBean.setMessageID(dupedResultSet.getMessageID());
            reportBean.setStateID(dupedResultSet.getStateID());
            // Rewrites the request keys so later steps address the duplicate; stateID is removed
            // before its new value is added.
            requestKeys.add("msgID", dupedResultSet.getMessageID());            
            requestKeys.remove("stateID");
            requestKeys.add("stateID", String.valueOf(dupedResultSet.getStateID()));
        }
        catch (WebObjectsException e)
        {
            // Object-layer errors become internal task errors, while validation errors are wrapped
            // as plain TaskExceptions.
            throw new TaskInternalException(e);
        }
        catch (WebReportValidationException e)
        {
            throw new TaskException(e);
        }
    }
    
    /**
     * Parses the state XML into a MobileTemplate; malformed XML is logged as a warning and yields
     * null instead of an exception.
     */
    private MobileTemplate getMobileState(String reportState)
    {
    	MobileTemplate template = null;
    	try
        {        	
    		template = new MobileTemplate();
    		template.loadXML(reportState);
        }
        catch (SAXException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMobileState", "Error while restoring mobile state");
            template = null;
        }
    	return template;
    }
    
    private void makeNonPageBy(WebTemplate template)
    {
    	// A null template leaves the instance unchanged.
    	if (template == null)
    		return;
    	
    	WebAxis webAxis = template.getPages();
    	// Walks the page-by axis from last to first, sending the metrics unit to the columns and
    	// every other unit to template.add(unit, 1, 1); iterating from the end keeps the remaining
    	// indices valid if a move shortens the axis.
    	for (int i = webAxis.size() - 1; i >= 0; i--)
    	{
    		WebTemplateUnit webTemplateUnit = webAxis.get(i);
    		// unit type 3 is the metrics unit
    		if (webTemplateUnit.getUnitType() == 3)
    		{
    			template.getColumns().add(webTemplateUnit);
    		}
    		else
    		{
    			template.add(webTemplateUnit, 1, 1);
    		}
    	}
    } 
    
    private void readPageByInformation(WebReportInstance instance, BeanTaskRequestContext context) throws WebObjectsException
    {
    	// A null instance stores nothing, so transformBean later finds no PageByInfo and skips the
    	// pageByXML parameter.
    	if (instance == null)
    		return;
    	
        PageByInfo pbi = new PageByInfo(instance);
        ((MobileReportBeanTaskContext)context).setPageByInfo(pbi);        
    }
    
    private void setUpReportInstance(WebReportInstance reportInstance, RequestKeys requestKeys)
    {
    	// Prepares the copy for a small initial fetch: a one-row, one-column grid window that
    	// setResultFlagsForCollectData later resets to 0 rows and 0 columns.
    	reportInstance.setMaxWait(-1);
        int flags = 1115684864;
        
        if (!hasMobileState(requestKeys))
        	flags |= 0x20000;
        
    	reportInstance.getResultWindow().setGridMaxRows(1);
        reportInstance.getResultWindow().setGridMaxCols(1);
    	reportInstance.setResultFlags(flags);
    	reportInstance.getResultSettings().setFirstOrderPageTree(true); 
        }    

    private ReportBean getReportBean(BeanTaskRequestContext context)
    {
    	// Assumes the context's web bean is a ReportBean; any other bean type fails with a
    	// ClassCastException.
    	return (ReportBean) context.getWebBean();
    }
    
    private void setResultFlagsForCollectData(ReportBean bean) throws TaskException
    {
    	try
    	{
    		// Replaces the bean's result flags, sets grid max rows and columns to 0, enables raw
    		// data and ignores user grid preferences; a WebBeanException from any of these becomes
    		// an internal task error.
    		bean.setResultFlags(8790144);
    		WebResultWindow resultWindow = bean.getReportInstance().getResultWindow();
    		resultWindow.setGridMaxRows(0);
    		resultWindow.setGridMaxCols(0);
    		bean.getReportInstance().getResultSettings().setRawDataEnabled(true);
    		bean.setIgnoreUserGridPrefs(true);
    	}
    	catch (WebBeanException e)
    	{
    		throw new TaskInternalException(e);
    	}
    }
    
    @Override  
    protected void transformBean(BeanTaskRequestContext context, TaskOutput to) throws TaskConfigurationException
    {
    	// When prepareBean stored page-by info, its XML goes into the pageByXML formal parameter,
    	// but only if the transform declares one; either way the base transform then runs.
    	MobileReportBeanTaskContext mobileContext = (MobileReportBeanTaskContext)context;
    	PageByInfo pbi = mobileContext.getPageByInfo();
    	if (pbi != null)
    	{
	    	String pageByXML = pbi.buildXML();
	        TransformInstance ti = ((ReportBean)mobileContext.getWebBean()).getTransformInstance();
	    	FormalParameters params = ti.getTransform().getFormalParams();
	    	if (params.containsFormalParameter("pageByXML"))
	    	{
	    		ti.setFormalParameter("pageByXML", pageByXML);
	    	}
    	}
        super.transformBean(context, to);
    }

	public TaskRequestContext newRequestContext()
	{
		// prepareBean, transformBean and overrideActualParameters cast the context to this type,
		// so those casts depend on this factory supplying it.
		return new MobileReportBeanTaskContext();
	}
	
    /**
     * Per-request holder for the page-by info and requested XML version; _xmlVersion starts at 1,
     * so an absent or unparsable xmlVersion keeps version 1 behaviour.
     */
    private static class MobileReportBeanTaskContext extends BeanTaskRequestContext
    {
        private PageByInfo _pgi;
        private int _xmlVersion = 1;
        
        public void setPageByInfo(PageByInfo pgi)
        {
            _pgi = pgi;
        }

        public PageByInfo getPageByInfo()
        {
            return _pgi;
        }
        
        public void setXMLVersion(int xmlVersion)
        {
            _xmlVersion = xmlVersion;
        }

        public int getXMLVersion()
        {
            return _xmlVersion;
        }
    }

	String getStateValue(RequestKeys requestKeys) 
	{
		// Returns the raw reportState value that prepareBean passes to getMobileState.
		return reportStateParam.getValue(requestKeys);
	}
    
    @Override
    protected void overrideActualParameters(BeanTaskRequestContext context, TransformInstance ti) throws TaskRequestMalformedException
    {
        super.overrideActualParameters(context, ti);

        // Switches are cumulative: version 2 sets optimizeMobileXML, version 3 or higher also sets
        // includeMobileProperties, and version 1 leaves both as the transform defines them; each
        // is set only if the transform declares it.
        if (context != null && context instanceof MobileReportBeanTaskContext)
        {
            int xmlVersion = ((MobileReportBeanTaskContext)context).getXMLVersion();

            // if the requested XML is version 2 or higher, then turn on the optimizeMobileXML boolean param 
            // in the xsl.
            if (xmlVersion >= 2) {
                FormalParameters params = ti.getTransform().getFormalParams();
                if (params.containsFormalParameter("optimizeMobileXML")) {
                    FormalParameter param = params.getFormalParameter("optimizeMobileXML");
                    param.setValue(Boolean.TRUE);
                }
            }
            
            // if the requested XML is version 3 or higher, then turn on the includeMobileProperties boolean param 
            // in the xsl.
            if (xmlVersion >= 3) {
                FormalParameters params = ti.getTransform().getFormalParams();
                if (params.containsFormalParameter("includeMobileProperties")) {
                    FormalParameter param = params.getFormalParameter("includeMobileProperties");
                    param.setValue(Boolean.TRUE);
                }
            }
        }
    }
}
