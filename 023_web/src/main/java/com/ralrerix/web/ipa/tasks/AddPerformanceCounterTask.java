package com.ralrerix.web.ipa.tasks;

import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPAExceptionGenerator;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.beans.IPACounter;
import com.ralrerix.web.ipa.beans.IPAPerformanceMonitorBean;
import com.ralrerix.web.ipa.beans.IPAPerformanceMonitorBeanManager;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class AddPerformanceCounterTask extends AbstractAppTask {

	/**
	 * The task description.
	 */
	private static final String TASK_DESC = "The task will configure the Performance "
			+ "Monitor bean to start monitoring the counters and will "
			+ "return the ID of the bean and which counters are being monitored.";

	/**
	 * The class name to be used in logging.
	 */
	private static final String CLASSNAME = "com.ralrerix.web.tasks.AddPerformanceCounterTask";

	/**
	 * This parameter is for the XML which describes the counters to add to the performance monitor.
	 */
	private TaskParameterMetadata countersXMLParameter = null;

	/**
	 * This parameter is the ID of the performance monitor bean to be used.
	 */
	private TaskParameterMetadata performanceMonitorIDParameter = null;
	
	/**
	 * The parameter name to be used when getting the XML for the counters.
	 */
	public static final String TASK_PARAM_COUNTER = "counters";

	/**
	 * The parameter name to be used when getting the ID of the performance monitor bean.
	 */
	public static final String TASK_PARAM_MONITOR_ID = "perfMonBeanId";
	
	/**
	 * The JSP block to use to return the results. 
	 */
	public static final String BLK_ADD_PERF_COUNTER_DATA = "PerformanceMonitorBeanId";
	
	/**
	 * The parameter name from the JSP for the ID of the performance monitor bean.
	 */
	public static final String BLK_PROPERTY_BEAN_ID = "perfMonBeanId";
	/**
	 * The parameter name from the JSP for the failed counter list.
	 */
	public static final String BLK_PROPERTY_FAILED_COUNTER_LIST = "failedCounters";

	/**
	 * The parameter name from the JSP for the counter info to return.
	 */
	public static final String BLK_COUNTER_INFO = "CounterInfo";

	/**
	 * The parameter name from the JSP for the counter category.
	 */
	public static final String BLK_PROPERTY_CATEGORY = "category";
	
	/**
	 * The parameter name from the JSP for the counter instance.
	 */
	public static final String BLK_PROPERTY_INSTANCE = "instance";

	/**
	 * The parameter name from the JSP for the counter name.
	 */
	public static final String BLK_PROPERTY_NAME = "name";
	
	/**
	 * The parameter name from the JSP for the counter ID.
	 */
	public static final String BLK_PROPERTY_ID = "id";
	
	/**
	 * The parameter name from the JSP for the error message.
	 */
	public static final String BLK_PROPERTY_ERROR = "error";

	/**
	 * Constructor for the AddPerformanceCounterTask. 
	 */
	public AddPerformanceCounterTask() {
		super(TASK_DESC);
		
		// This is for the XML which describes the counters to add.
		countersXMLParameter = 
			addParameterMetadata(TASK_PARAM_COUNTER, "The XML that describes what counters to add", true,
					null, "xml", null);
		
		// This parameter is for the ID of the performance monitor bean.
		performanceMonitorIDParameter = 
			addParameterMetadata(TASK_PARAM_MONITOR_ID, "Performanced monitor bean id", false, null,
					"simplestring", null);
	}

    /*
     * Method required to process this task. This is an override for the parent class method.
     */
    public void processRequest(TaskRequestContext ctx, TaskOutput output) throws TaskException
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "ENTRY");
        }
        
        // Check the session.
        IPASessionManager ipaSessionManager = new IPASessionManager(((AppTaskRequestContext)ctx).getAppContext());
        IPAExceptionGenerator.setSessionManager(ipaSessionManager);
        try
        {
            ipaSessionManager.validateSession();
        }
        catch (WebAppException e)
        {
            throw new TaskRequestMalformedException(e.getLocalizedMessage());
        }
        
        // Get the request keys for the added parameters.
    	RequestKeys requestKeys = ctx.getRequestKeys();
    	
        // Check for the required parameters!
        checkForRequiredParameters(requestKeys);

        // Fetch the parameters off the statement.
        String xml = countersXMLParameter.getValue(requestKeys);
        String performanceMonID  = performanceMonitorIDParameter.getValue(requestKeys);
        
        // Get the mapping of counters.
        CounterParser counterParser = new CounterParser(xml);

        // Retrieve the bean.
        IPAPerformanceMonitorBean performanceMonitorBean = getPerformanceMonitorBean(performanceMonID);
        
        // Add the counters into the performance monitor bean.
        Collection<IPACounter.IPACounterError> byIDInBeanErrors = null;
		try 
		{
			byIDInBeanErrors = performanceMonitorBean.addCounters (counterParser.getCounterMap());
		} 
		catch (WebBeanException e)
		{
			throw new TaskInternalException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new TaskRequestMalformedException("Unable to add counters into monitor: " + e.getMessage());
		}

		// Create the blocks for sending back info to the page.
        buildBlocks (ctx.getRootBlock(BLK_ADD_PERF_COUNTER_DATA, output.getPrimaryContent(true)),
                                     byIDInBeanErrors, performanceMonitorBean.getID());

		// Log the return value.
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.logp(Level.FINE, CLASSNAME, "processRequest", "RETURN", performanceMonID);
        }
    }
    
    /**
     * Method to retrieve the performance monitor bean.
     * @param performanceMonitorID - the ID retrieved from the parameter list.
     * @return the performance monitor bean to use.
     */
    private IPAPerformanceMonitorBean getPerformanceMonitorBean(String performanceMonitorID) throws TaskException
    {
		// Get the bean.
		IPAPerformanceMonitorBean performanceMonitorBean = null;
		if ((performanceMonitorID == null) || performanceMonitorID.isEmpty())
		{
			performanceMonitorBean = buildPerformanceMonitorBean();
		}
		else
		{
			performanceMonitorBean = retreivePerformanceMonitorBean(performanceMonitorID);
		}
    	
    	return performanceMonitorBean;
    }
    
    /**
     * Method to build the performance monitor bean.
     * @return the built bean.
     */
    private IPAPerformanceMonitorBean buildPerformanceMonitorBean() throws TaskException
    {
    	// Get the manager for the performance monitor bean.
    	IPAPerformanceMonitorBeanManager performanceMonitorManager = 
    		IPAPerformanceMonitorBeanManager.getInstance();
    	
    	// Build a new bean.
    	IPAPerformanceMonitorBean performanceMonitorBean = performanceMonitorManager.newMonitorBean();
   	
        try 
		{
			// Save this bean into the performance monitor manager.
			String theID = performanceMonitorManager.saveMonitorBean(performanceMonitorBean);
			performanceMonitorBean.setID(theID);
		}
		catch (CacheException e) 
		{
			throw new TaskInternalException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new TaskRequestMalformedException("Unable to save monitor bean into cache: " + e.getMessage());
		}

    	// Return the new bean.
    	return performanceMonitorBean;
    }

    /**
     * Retrieve an existing monitor bean from the cache.
     * @param performanceMonitorID - the ID of the performance monitor bean as passed in in a parameter.
     * @return the performance monitor bean to use.
     */
    private IPAPerformanceMonitorBean retreivePerformanceMonitorBean (String performanceMonitorID) throws TaskException
    {
    	// Get the manager for the performance monitor bean.
    	IPAPerformanceMonitorBeanManager performanceMonitorManager = 
    		IPAPerformanceMonitorBeanManager.getInstance();

    	// Look up the existing bean.
        IPAPerformanceMonitorBean performanceMonitorBean = null;
		try 
		{
			performanceMonitorBean = performanceMonitorManager.getMonitorBean(performanceMonitorID);
		} 
		catch (IllegalArgumentException e) 
		{
	    	// The bean does not exist, so create a new one.
	    	performanceMonitorBean = buildPerformanceMonitorBean();
		}

		return performanceMonitorBean;
    }

    /**
     * This method sets the ID of the performance monitor bean and handles the error messages to place into the XML
     * to be used by the javascript on the page.
     * @param rootBlock - the JSP block to use to return the error messages.
     * @param errors - the errors to put into the JSP.
     * @param perfMonBeanId - the performance monitor bean ID.
     */
    private void buildBlocks(Block rootBlock, Collection<IPACounter.IPACounterError> errors, String perfMonBeanId)
    {
		// Set the ID of the performance monitor bean.
		rootBlock.getProperty(BLK_PROPERTY_BEAN_ID).setValue(perfMonBeanId);

		// Output the error messages.
		outputErrorMessages(rootBlock, errors);
    }

    /**
     * Method to handle the error messages for any failed counters. 
     * @param rootBlock - the JSP block to use for the messages.
     * @param errors - the errors to output.
     */
    private void outputErrorMessages (Block rootBlock, Collection<IPACounter.IPACounterError> errors)
    {
    	
    	BlockList failedCounters = BlockFactory.getInstance().newBlockList();

    	// The errors in the bean.
		for (IPACounter.IPACounterError counterError : errors)
		{
			try
			{
				Block counterInfoBlock = BlockFactory.getInstance().newBlock(BLK_COUNTER_INFO);
				IPACounter counter = counterError.getCounter();
				
				// Get the counter error message.
				String errorMessage = counterError.getMessage();
				
				// Set the values of the block.
				counterInfoBlock.getProperty(BLK_PROPERTY_CATEGORY).setValue(counter.getCategory());
				counterInfoBlock.getProperty(BLK_PROPERTY_INSTANCE).setValue(counter.getInstance());
				counterInfoBlock.getProperty(BLK_PROPERTY_NAME).setValue(counter.getCounterName());
				counterInfoBlock.getProperty(BLK_PROPERTY_ID).setValue(counter.getId());
				counterInfoBlock.getProperty(BLK_PROPERTY_ERROR).setValue(errorMessage);
				
				failedCounters.add(counterInfoBlock);
			}
			catch (Exception e)
			{
				// Skip counters whose block cannot be built.
			}
		}

		// Add the messages back to the page.
		rootBlock.getProperty(BLK_PROPERTY_FAILED_COUNTER_LIST).setValue(failedCounters);
    }

    /**
     * Class to parse the XML into a list of the counter objects.
     */
    private class CounterParser extends AbstractHandler
    {
		/** 
		 * Node definitions.
		 */
		private static final String NODE_COUNTERS = "counters";
		private static final String NODE_COUNTER = "counter";
		private static final String NODE_ATTR_ID = "id";
		private static final String NODE_ATTR_SEVER = "server";
		private static final String NODE_ATTR_CATEGORY = "category";
		private static final String NODE_ATTR_INSTANCE = "instance";
		private static final String NODE_ATTR_NAME     = "name";
		
		// Declare a list of IPACounter to hold the values parsed.
		private List<IPACounter> mCounterList = null;
		
		// Declare a map of IPACounter where the key is the counter id to hold the values parsed.
		private Map<String, IPACounter> mCounterMap = null;

		/**
		 * boolean for the state of the handler.
		 */
		private boolean lInsideCounters = false;
		
		/**
		 * Constructor for the CounterParser class.
		 * @param counterXML - the XML describing the counters to add.
		 */
		CounterParser (String counterXML) throws TaskException
		{
			mCounterList = new ArrayList<IPACounter>();
			mCounterMap = new HashMap<String, IPACounter>();
			
			try 
			{
				// Parse the XML.
				SAXSupport.getInstance().parse(counterXML, this);
			} 
			catch (SAXException e) 
			{
				throw new TaskException(e);
			}
		}
		
		public Map<String, IPACounter> getCounterMap ()
		{
			return mCounterMap;
		}

		protected void doStartElement(String s, String localName, String qName, AttributesXt attributes)
		   throws SAXException, NodeDoesNotExistException 
	    {
	        if (NODE_COUNTERS.equals(localName))
	        {
	        	lInsideCounters = true;
	        }
	        else if (lInsideCounters && NODE_COUNTER.equals(localName))
	        {
	        	// Get the values of the attributes.
	        	String id 		 = attributes.getValue(NODE_ATTR_ID);
	       		String serverId  = attributes.getValue(NODE_ATTR_SEVER);
	       		String category = attributes.getValue(NODE_ATTR_CATEGORY);
	       		String instance = attributes.getValue(NODE_ATTR_INSTANCE);
	       		String name     = attributes.getValue(NODE_ATTR_NAME);
	       		
	        	// Retrieve the server from the ID.
	       		IPAEnvironmentWrapper envWrapper = IPAEnvironmentWrapper.getInstance();
				IPAServer server = envWrapper.getServerById(serverId);
				
				// Get the cluster Id.
				String clusterId = server.getId();
				
				// Build an IPACounter with all the relevant values.
	       		IPACounter counter = new IPACounter(id, clusterId, server.getName(), category, instance, name);
	        	
	       		// Add the IPACounter to the map and the list.
				mCounterMap.put(id, counter);
				mCounterList.add(counter);
	        }
	    }

		protected void doEndElement(String s, String localName, String qName ) throws SAXException 
		{
	        	
	        if (NODE_COUNTERS.equals(localName))
	        {
	        	lInsideCounters = false;
	        }
		}
		
    }
}
