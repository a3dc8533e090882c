/*
 * Serves a document's results to a mobile client by duplicating the document instance named by
 * messageID, flattening each of its grid/graph units and pointing the document bean at the copy.
 * prepareBean runs first. It refuses users without the document privilege, parses xmlVersion into
 * the per-request MobileRWBeanTaskContext and duplicates the instance. When documentState is sent,
 * it parses per-grid templates, replays them onto grids with matching keys and keeps them in the
 * context. collectData then enables grid/graph and incremental fetch settings before the
 * superclass fetches. transformBean adds a style and page-by XML to each restored grid's view
 * beans, using the gridTemplatesStyle value that overrideActualParameters picks by XML version.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.TransformInstance;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.rw.RWGridGraphDef;
import com.ralrerix.web.objects.rw.RWGridGraphSettings;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameters;

import java.util.List;

import org.xml.sax.SAXException;

/**
 * The following parameters are read from the request by this task.
 * 
 * messageID - used to get a handle to the WebRWInstance from the I-Server. 
 * xmlVersion - the version of the XML to return.
 * documentState - the document state from the template xml.
 */
public class MobileRWResultsTask extends AbstractMobileUnchunkedResultsTask
{
    /**
     * Used as the source class name in this task's warning log entries.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.tasks.MobileRWResultsTask"; 
    
	//Request parameter names
	private static final String PARAM_NAME_MESSAGEID = "messageID";
	
	/**
	 * Carries saved layouts for several grids, looked up by each grid's key.
	 */
	private static final String PARAM_NAME_DOCUMENT_STATE = "documentState";
	
	private static final String PARAM_NAME_XML_VERSION = "xmlVersion";

	//Parameter keys in the request
    private TaskParameterMetadata messageIDParam;		
    /**
     * Handles returned by addParameterMetadata, through which prepareBean and getStateValue read
     * the request values.
     */
    private TaskParameterMetadata xmlVersionParam;		
    private TaskParameterMetadata documentStateParam;	

    /**
     * Written to gridTemplatesStyle by overrideActualParameters: VERSION_2_STYLE for version 2
     * exactly, VERSION_3_STYLE for 3 and above; transformBean reads that value back as the style
     * for restored grids.
     */
    private static final String VERSION_2_STYLE = "ReportDataMobileOptimizedXMLForDocsStyle";
    private static final String VERSION_3_STYLE = "ReportDataMobileV3XMLForDocsStyle";
	
	/**
	 * CTOR
	 */
	public MobileRWResultsTask()
	{
	    // No stateID parameter is registered, because documents are looked up by message ID alone.
	    messageIDParam = addParameterMetadata(PARAM_NAME_MESSAGEID, "The messageID parameter", false, null);
	    xmlVersionParam = addParameterMetadata(PARAM_NAME_XML_VERSION, "The xmlVersion parameter", false, null);
	    documentStateParam = addParameterMetadata(PARAM_NAME_DOCUMENT_STATE, "The documentState parameter", false, null);				
	}

    protected WebResultSetInstance getInitialInstance(String messageID, int stateID, WebObjectsFactory factory)
    throws WebObjectsException
    {
    	// The stateID argument is ignored; the document source is queried by message ID only.
    	return factory.getRWSource().getInstance(messageID);
    }

    protected WebResultSetInstance getNewInstanceForDuplicatedMessage(String messageID, int stateID, WebObjectsFactory factory, RequestKeys requestKeys) throws WebObjectsException
    {
    	// Gives the duplicated document its own result flags and max wait before it is returned.
    	RWInstance rwInstance = (RWInstance) factory.getRWSource().getInstance(messageID);
    	rwInstance.getResultSettings().setResultFlags(33554464);
    	rwInstance.setMaxWait(-1);
    	return rwInstance;

    }
	
	protected void prepareBean(BeanTaskRequestContext context) throws TaskException
	{
		// Calls the superclass first, then checks the privilege before reading any parameter, so a
		// user without it is refused even when the message ID is valid.
		super.prepareBean(context);
		
		WebIServerSession server = context.getWebIServerSession("sessionState", null);
	    if (server == null)
	    {
	    	throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
	    }
	    try
	    {
	        // 138 is the privilege to use documents
	        if (server.getFactory().checkUserPrivilege( 138 ) == false)
	        {
	            // The same code serves both as the lookup key for the localized message and as the
	            // task error code.
	            String msg = ErrorMsgLib.getAndFormatString(server.getDisplayLocale(), -2147205002);
	            throw new TaskInternalException(-2147205002, msg);
	        }	        
	    }
	    catch (WebObjectsException e)
	    {
	        throw new TaskInternalException(e);
	    }
		WebObjectsFactory objectsFactory = server.getFactory();
		
        RequestKeys requestKeys = context.getRequestKeys();
        
        String xmlVersionString = xmlVersionParam.getValue(requestKeys);
        if (StringUtils.isNotEmpty(xmlVersionString))
        {
            try {
                // For example "2" stores version 2, while a non-numeric value keeps the context
                // default of 1.
                int version = Integer.parseInt(xmlVersionString);
                ((MobileRWBeanTaskContext)context).setXMLVersion(version);
            } catch (NumberFormatException nfe) {
                // Ignore the exception.  If the xmlVersion parameter cannot be
                // converted to a number, then just assume the version number = 1.
            }
        }
        
        String messageID = messageIDParam.getValue(requestKeys);        
		if (messageID.equals(""))
            throw new TaskRequestMalformedException("The 'msgID' parameter is empty.");
		try
        {
		    // -1 is passed because both instance lookups in this task ignore the state ID.
		    RWInstance dupedRWInstance = (RWInstance) duplicateMessageAndWaitForResult(messageID, 
		    	-1, objectsFactory, requestKeys);
		    dupedRWInstance.setMaxWait(-1);
		    
		    // The grids are reshaped on the duplicate before the bean takes its message and state
		    // IDs.
		    makeTabularAndRestoreState(dupedRWInstance, requestKeys, context);
            
            RWBean reportBean = (RWBean) context.getWebBean();
            reportBean.setPreviousExecutionMode(1);
            reportBean.setMaxWait(-1);
            
            reportBean.setMessageID(dupedRWInstance.getMessageID());
            reportBean.setStateID(dupedRWInstance.getStateID());
            // messageID is removed and re-added so the request keys address the duplicate; no
            // state ID is written back to the request keys.
            requestKeys.remove("messageID");
            requestKeys.add("messageID", dupedRWInstance.getMessageID()); 
        }   
		catch (WebObjectsException e)
        {
            throw new TaskInternalException(e);
        }
	}
	
	/**
	 * Mobile state is parsed and stored in the context only when at least one grid/graph unit
	 * exists; with zero grids the context keeps null and transformBean adds nothing.
	 */
	private void makeTabularAndRestoreState(RWInstance dupedRWInstance, RequestKeys request, BeanTaskRequestContext context) throws WebObjectsException
	{	
        // 52 is the grid/graph unit type
        RWUnitDef[] grids = dupedRWInstance.getDefinition().findUnitsByType(52);
        MobileTemplates mobileTemplates = null;
        
        if (hasMobileState(request) && grids.length > 0)
        {
        	mobileTemplates = getMobileState(request);
            ((MobileRWBeanTaskContext)context).setMobileState(mobileTemplates);
        }
                
        for (int i = 0; i < grids.length; i++)
        {
            RWGridGraphDef grid = (RWGridGraphDef) grids[i];
            WebTemplate template = grid.getViewInstance().getTemplate();
                      
            makeTabular(template);
            
            // For a grid whose key has a saved template, the layout is restored first, then its
            // page-by units are moved onto the rows and the sorts saved on its page axis applied.
            if (mobileTemplates != null && mobileTemplates.contains(grid.getKey()))
            {
            	MobileTemplate fromMobile = mobileTemplates.getTemplate(grid.getKey());
            	
            	restoreMobileState(template, fromMobile, false);
                
                movePageByUnitsToRows(template, fromMobile);
                 
                applySorts(template, fromMobile.getPages());
            }
        }    
        
        // Polled once, after every grid's template has been changed.
        dupedRWInstance.pollStatus();
	}  
	
	private void movePageByUnitsToRows(WebTemplate template, MobileTemplate fromMobile)
    {
		if (template == null || fromMobile == null)
			return;
		
		MobileAxis pageAxis = fromMobile.getPages();
        // Walks the saved page axis from last to first. A metrics entry moves the metrics unit
        // with add(..., 2, 1) only if the template has metrics; any other entry moves only if the
        // template contains its object, so units absent from this grid are skipped.
        for (int ii = pageAxis.size() - 1; ii >= 0; ii--)
        {
            MobileUnit mobileUnit = pageAxis.getMobileUnit(ii);
            // unit type 3 is the metrics unit
            if (mobileUnit.getUnitType() == 3)
            {
                if (template.hasMetrics())
                {
                    template.add(template.getTemplateMetrics().getTemplateUnit(), 2, 1);
                }
            }
            else if (template.contains(mobileUnit.getObject()))
            {
                template.add(mobileUnit.getObject(), 1, 1);
            } 
        }
    } 
	
	private MobileTemplates getMobileState(RequestKeys request)
	{
		// An empty or missing documentState still yields a non-null, empty MobileTemplates, which
		// transformBean skips because its size is 0; only malformed XML yields null after a
		// warning.
		String documentState = getStateValue(request);
		MobileTemplates mt = null;
	    try
        {        	
	    	mt = new MobileTemplates();
	    	if (StringUtils.isNotEmpty(documentState))
	    	{
	    		mt.loadXML(documentState);
	    	}
        }
        catch (SAXException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getMobileState", "Error while restoring mobile state");
            mt = null;
        }
        
        return mt;
	}
 
	
	protected void collectData(BeanTaskRequestContext context) throws TaskException 
	{	
		// Before the superclass fetches, enables the default grid/graph settings with their own
		// flags, multi-row graph data and raw data, and turns on incremental fetch with max rows
		// 0. A bean with no document instance is left untouched.
		RWBean bean = (RWBean) context.getWebBean();
		try
		{
		    if (bean.getRWInstance() != null)
		    {
		    	RWGridGraphSettings gridGraphSettings = bean.getRWInstance().getDefaultGridGraphSettings();
		    	gridGraphSettings.setEnabled(true);
		    	gridGraphSettings.setResultFlags(401408);
		    	gridGraphSettings.setRetrieveMultipleRowsForGraphs(true);
		    	gridGraphSettings.setRawDataEnabled(true);
		    	
		        RWIncrementalFetchSettings settings = bean.getRWInstance().getIncrementalFetchSettings();
		        try
		        {
		            settings.setEnabled(true);
		            settings.setMaxRows(0);
		        }
		        catch (WebObjectsException e)
		        {
		            // A WebObjectsException here aborts the task, whereas a WebBeanException from
		            // the outer block is only logged and the fetch goes on.
		            throw new TaskException(e);
		        }
		    }
		}
		catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "collectData", "Error while setting result flags on GridGraphSettings", e);            
        }

		super.collectData(context);
	}  
	
	String getStateValue(RequestKeys request)
    {
        // Returns the raw documentState value that getMobileState parses.
        return documentStateParam.getValue(request);
    }
	
	protected void transformBean(BeanTaskRequestContext context, TaskOutput to)
		throws TaskConfigurationException
	{ 
		// Acts only when prepareBean stored a non-empty MobileTemplates. If gridTemplatesStyle is
		// absent or its value is empty, no view bean is changed. Any failure is logged and the
		// base transform still runs.
		MobileTemplates mt = ((MobileRWBeanTaskContext)context).getMobileState();		
		
		try
        {
			 if (mt != null && mt.size() > 0)
			 {
				 RWBean bean = (RWBean) context.getWebBean();
			     RWUnitDef[] grids = bean.getRWInstance().getDefinition().findUnitsByType(52);

                 // Supply page by information to the transform
				 String style = null;
				 
				 if (bean.getTransformInstance().getTransform().getFormalParams().containsFormalParameter("gridTemplatesStyle"))
				 {
					 style = bean.getTransformInstance().getTransform().getFormalParams().getFormalParameter("gridTemplatesStyle").getValue().toString();
				 }

                 if (StringUtils.isNotEmpty(style))
                 {
                     for (int i = 0; i < grids.length; i++)
                     {
                        RWGridGraphDef grid = (RWGridGraphDef) grids[i];
                        if (mt.contains(grid.getKey()))
                        {
                            List viewBeans = bean.getDataWebBeans(grid.getKey());
                            for (int j = 0; j < viewBeans.size(); ++j)
                            {
                            	ViewBean viewBean = (ViewBean) viewBeans.get(j);
                    		 
                            	BeanHelper.addStyle(viewBean, style);
                            	
                            	if (viewBean.getTransformInstance().getTransform().getFormalParams().containsFormalParameter("pageByXML"))
                                {
                                    // Each view bean of a restored grid gets that grid's own
                                    // page-by XML, built from the grid's saved page axis.
                                    viewBean.getTransformInstance().getTransform().getFormalParams().getFormalParameter("pageByXML").setValue(getPageByXML(mt.getTemplate(grid.getKey())));
                                }
                            }  
                        }
                     }
                 	}
			 }
        }
        catch (Exception e)
        {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformBean", "Error while setting the page by information", e);
        }
	
		super.transformBean(context, to);
	}
	
    private String getPageByXML(MobileTemplate t)
    {
    	// An empty page axis yields an empty string.
    	String pageByXML = "";
        MobileAxis pageAxis = t.getPages();
        if (pageAxis.size() > 0)
        {
            StringBuffer s = new StringBuffer();
            XMLBuilder x = new XMLBuilder(s);
            // Emits a pageby element whose cn is the unit count, with one pageByUnit child per
            // unit; for example two units give cn 2 and two children.
            x.addChild("pageby").addAttribute("cn", pageAxis.size());
            for (int i = 0; i < pageAxis.size(); ++i)
            {
                MobileUnit mobileUnit = pageAxis.getMobileUnit(i); 
                x.addChild("pageByUnit").addAttribute("pos", mobileUnit.position());
                x.addAttribute("unit_type", mobileUnit.getUnitType());
                // The id, tp and name attributes are written only for units that have an object,
                // while ceid and cename are always written.
                if (mobileUnit.getObject() != null)
                {
                	x.addAttribute("id", mobileUnit.getObject().getID());
                	x.addAttribute("tp", mobileUnit.getObject().getType());
                	x.addAttribute("name", mobileUnit.getObject().getName());
                }
                x.addAttribute("ceid", mobileUnit.getElementId());
                x.addAttribute("cename", mobileUnit.getElementName());
                x.closeElement();
            }

            x.closeElement();
            pageByXML = s.toString();
        }
        
        return pageByXML;
    }
	
	public TaskRequestContext newRequestContext()
	{
		// prepareBean, transformBean and overrideActualParameters cast the context to this type,
		// so those casts depend on this factory supplying it.
		return new MobileRWBeanTaskContext();
	}
	
    /**
     * Per-request holder for the parsed mobile templates and the XML version, which defaults to 1.
     */
    private static class MobileRWBeanTaskContext extends BeanTaskRequestContext
    {
    	private MobileTemplates _templates;
        private int _xmlVersion = 1;
    	
    	public void setMobileState(MobileTemplates templates)
        {
            _templates = templates;
        }

    	public MobileTemplates getMobileState()
        {
            return _templates;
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

    @Override
    protected void overrideActualParameters(BeanTaskRequestContext context, TransformInstance ti) throws TaskRequestMalformedException
    {
        super.overrideActualParameters(context, ti);

        // For example xmlVersion 2 sets VERSION_2_STYLE, 3 or 7 set VERSION_3_STYLE, and 1 leaves
        // the parameter as the transform defines it; nothing is set if the transform lacks
        // gridTemplatesStyle.
        if (context != null && context instanceof MobileRWBeanTaskContext)
        {
            int xmlVersion = ((MobileRWBeanTaskContext)context).getXMLVersion();

            if (xmlVersion >= 2)
            {
                FormalParameters params = ti.getTransform().getFormalParams();
                if (params.containsFormalParameter("gridTemplatesStyle"))
                {
                    FormalParameter param = params.getFormalParameter("gridTemplatesStyle");
                    if (xmlVersion == 2)
                        param.setValue(VERSION_2_STYLE);
                    else
                        param.setValue(VERSION_3_STYLE);
                }
            }
        }
    }	
}
