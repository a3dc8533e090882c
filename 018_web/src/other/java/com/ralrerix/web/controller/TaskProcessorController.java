/*
 * Handles task requests from start to finish. It picks a task envelope from a request parameter,
 * checks a CSRF token, and checks the envelope's allowed tasks and content type. It then passes
 * the request to a TaskProcessor, and sends successful output directly as binary or checks it as
 * markup, gzip-compressing it when large enough. Envelopes, admin and viewer interface pages and
 * private task IDs come from an XML configuration file that a SAX content handler parses during
 * initializeApp, and later requests read them through the controller's fields. Because
 * processRequest and getPage look envelopes up in that parsed map, initializeApp must run first.
 * getPage then stores a response context as a request attribute and returns the envelope's success
 * or failure page.
 */
package com.ralrerix.web.controller;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.FileUtil;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.GZIPHelper;
import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRAccessDeniedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.DefaultContentHandler;
import com.ralrerix.utils.xml.DefaultMessageRouter;
import com.ralrerix.utils.xml.MessageRouter;
import com.ralrerix.utils.xml.SAXHelper;
import com.ralrerix.utils.xml.SAXParsingException;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.StatsHandler;
import com.ralrerix.web.app.StatsHandlerSupport;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.platform.CSRFHelper;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ContainerStringCollection;
import com.ralrerix.web.platform.DisconnectedContainerServices;
import com.ralrerix.web.platform.RandomNumberMap;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestCSRFValidationException;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Request state is always the TaskProcessorRequestState made by newRequestState, which
 * processRequest and getPage cast back to that type.
 */
public class TaskProcessorController extends AppControllerImpl {
	
	/**
	 * getTaskEnvelope falls back to the default envelope when this key is missing, empty or
	 * unknown. After a rejected request, the values "jsonp" and "jsonp2" make processRequest
	 * replace the task error code.
	 */
	public static final String PARAM_NAME_TASK_ENVELOPE = "taskEnv";
	/**
	 * processRequest fills this key from the envelope's default when it is absent or empty, and
	 * validateEnvelope then checks it against the envelope's content types.
	 */
	public static final String PARAM_NAME_TASK_CONTENT_TYPE = "taskContentType";
	/**
	 * Only the exact, case-sensitive value "base64" makes serializeResponseContent base64-encode
	 * binary output.
	 */
	public static final String PARAM_NAME_TASK_CONTENT_ENCODING = "taskContentEncoding";
	
	/**
	 * getPage binds the TaskProcessorResponseContext under this name so the returned page can read
	 * the status, message and output.
	 */
	public static final String REQ_ATTR_TASK_RESPONSE_CONTEXT = "com.ralrerix.web.tasks.ResponseContext";
	
	
	// init parameter for the controller's main configuration file:
	private static final String INIT_PARAM_TASK_CONTROLLER_CONFIG = "configFile";
	
	// legal 'content encoding' values:
	private static final String BASE64_CONTENT_CHARSET = "iso-8859-1";
	/**
	 * Added to the binary content, with the value "base64", once base64EncodeBinaryContent has
	 * replaced its bytes.
	 */
	private static final String HTTP_HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	private static final String CONTENT_ENCODING_BASE64 = "base64";
	
	// identifies the name of this class and its package:
	private static final String CLASS_NAME =
		"com.ralrerix.web.controller.TaskProcessorController";

	// Compression is decided by the client's 'accept-encoding' header and some sys preferences:
	private final String COMPRESSOR_NAME = "gzip"; // <-- gets compared with 'accept-encoding' header field(s)
	/**
	 * Multiplied by 1024 in processRequest, so with the default of 32 the content must exceed
	 * 32768 bytes to be compressed.
	 */
	private final int DEFAULT_COMPRESSION_THRESHOLD = 32; // in kilobytes
	/**
	 * Compression also requires this system preference to equal "1".
	 */
	private final String SYS_DEFAULT_COMPRESSION_ENABLED = "compressionEnabled";
	/**
	 * Threshold preference in kilobytes, read with getIntValue and falling back to
	 * DEFAULT_COMPRESSION_THRESHOLD.
	 */
	private final String SYS_DEFAULT_COMPRESSION_THRESHOLD = "compressionThreshold";


	/**
	 * Keyed by the envelope id attribute of each taskEnvelope element; loadConfigurationFile
	 * replaces the whole map.
	 */
	private Map<String,TaskEnvelope> taskEnvelopePages;
	/**
	 * Taken from the "default" attribute of the taskEnvelopes element and used whenever the
	 * request names no envelope or an unknown one.
	 */
	private String defaultEnvelope;
	/**
	 * Created and initialized in initializeApp; getTaskFactory and terminateApp dereference it.
	 */
	private TaskProcessor taskProcessor = null;
	private InterfacePages adminPages = null;
	private InterfacePages viewerPages = null;
	/**
	 * Filled from privateTask elements; exposed only through getPrivateTaskIDs.
	 */
	private Set<String> privateTaskIDs;
	private boolean showPrivateTaskIDs;
	/**
	 * Stays null when the servletDeploymentName init parameter is absent, so getBaseURL then
	 * returns null.
	 */
	private String baseURL;

//----------------------------------------------------------------------------
// Overrides/Implements AppControllerImpl methods
//----------------------------------------------------------------------------
	@Override
	public void initializeApp(ContainerServices sc) {
		// Anyone else wishing to get access to the TPC must do so via the object registry. 
		ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.TaskProcessor", this);
		
		// The processor gets the same container services and is initialized before the envelope
		// configuration is read.
		taskProcessor = new TaskProcessor();
		// Envelope loading comes after processor setup.
		taskProcessor.initializeApp(sc);
		
		// Throws IllegalArgumentException when the configFile init parameter is missing or empty,
		// so application startup fails at this step.
		initializeEnvelopeTypes(sc);
		
		// Only a present parameter overwrites baseURL.
		if (sc.getInitParameter("servletDeploymentName") != null)
		{
			baseURL = sc.getInitParameter("servletDeploymentName");
		}
	}

	@Override
	public RequestState newRequestState() {
		// processRequest and getPage rely on this concrete type, so this must stay a
		// TaskProcessorRequestState or a subclass.
		return new TaskProcessorRequestState();
	}
    
	/**
	 * Validates the request, runs it through the task processor and, when the
	 * response is not yet complete, serializes (and possibly compresses) the
	 * generated content.
	 *
	 * @return the result of the task processor, or false if the request was rejected
	 */
	@Override
	public boolean processRequest(RequestState state) {
    	// Captured before any other work so the request statistics cover envelope lookup, CSRF
    	// checking and validation too.
    	final long TIME = System.currentTimeMillis();
    	
    	TaskProcessorRequestState tpState = (TaskProcessorRequestState)state;
    	boolean finalRV = false;

    	// Resolved before validation because the envelope supplies both the default content type
    	// and the rules validateEnvelope enforces.
    	TaskEnvelope taskEnvelope = getTaskEnvelope(tpState);
	    RequestKeys keys = tpState.getRequestKeys();
	    
	    // start looking at stats at the request processing start time (TIME):
	    StatsHandlerSupport sh = StatsHandler.getInstance();
	    // Statistics start here and are closed after processing only when the handler is enabled.
	    sh.startRequest(null, keys, TIME);
	    
	    final String contentType = keys.getValue(PARAM_NAME_TASK_CONTENT_TYPE);
	    // Both a missing key and an empty value count as no content type.
	    if (contentType == null || "".equals(contentType))
	    {
	        final String contentTypeDef = taskEnvelope.getDefaultContentType();
	        if (contentTypeDef != null)
	        {
	            // add the key if it is missing, otherwise replace its empty value
	            if (contentType == null)
	            {
	                // With no taskContentType key the envelope default is added as a new key. With
	                // "taskContentType=" the existing value at index 0 is overwritten instead.
	                // Either way validateEnvelope then checks the default.
	                keys.add(PARAM_NAME_TASK_CONTENT_TYPE, contentTypeDef);
	            }
	            else
	            {
	                keys.setValue(PARAM_NAME_TASK_CONTENT_TYPE, contentTypeDef, 0);
	            }
	        }
	    }
	    
		// Admin preferences drive both the caching headers here and the choice of error message in
		// the malformed-request handler below.
		Preferences sysDefaultPreferences = ControllerHelper.getAdminPrefs();
		try
    	{
    		ContainerServices cntnrSvcs = tpState.getContainerServices(); 
            //Validate if form request contains an appropriate random number corresponding to the number generated for the session.
			validateRandomNum(cntnrSvcs);
            // Null container services skip the headers; validateRandomNum also returns early in
            // that case.
            if(cntnrSvcs != null)
    		{
				// Only the value "1" adds the no-cache headers; any other value leaves caching
				// headers untouched.
				String prvBrowserCache = sysDefaultPreferences.getValue("preventBrowserCaching");
                if (prvBrowserCache.equals("1"))
                {
                	cntnrSvcs.setHeaderValue("Cache-Control", "no-cache, no-store");
                	cntnrSvcs.setHeaderValue("Pragma", "no-cache"); //HTTP 1.0
                }
    		}
    		// An envelope rejection throws before the processor runs, so finalRV stays false and
    		// the exception's status code decides the later output path.
    		validateEnvelope(taskEnvelope, keys);
    		// The task processor's result becomes the method's return value only when both checks
    		// pass.
    		finalRV = taskProcessor.processRequest(tpState);
    	} 
    	catch(TaskRequestCSRFValidationException ex)
    	{
			// Message, task error code and status are copied into the state because getPage builds
			// the response context from them.
			tpState.setProcessRequestErrorMessage(ex.getMessage());
			tpState.setProcessRequestTaskErrorCode(ex.getTaskErrorCode());
			tpState.setProcessRequestStatusCode(ex.getStatusCode());
			
			// Check if it is JSONP callback
			String taskEnv = keys.getValue(TaskProcessorController.PARAM_NAME_TASK_ENVELOPE);
			// JSONP envelopes always get task error code 4096, overwriting the code the exception
			// carried.
			final boolean isJSONP = "jsonp".equals(taskEnv) || "jsonp2".equals(taskEnv);
			if (isJSONP){
				tpState.setProcessRequestTaskErrorCode(4096);
			}
		}
    	catch(TaskRequestMalformedException ex)
		{
			// Only the preference value "1" exposes the exception's detailed message; otherwise
			// the generic message is stored.
			boolean renderRequestInfo = "1".equals(sysDefaultPreferences.getValue("renderRequestInfo"));
			if (renderRequestInfo)
				tpState.setProcessRequestErrorMessage(ex.getMessage());
			else
				tpState.setProcessRequestErrorMessage(ex.getGenericMessage()); // show a generic error message
			
			tpState.setProcessRequestStatusCode(ex.getStatusCode());
			tpState.setProcessRequestTaskErrorCode(ex.getTaskErrorCode());
				
			// Check if it is JSONP callback
			String taskEnv = keys.getValue(TaskProcessorController.PARAM_NAME_TASK_ENVELOPE);
			final boolean isJSONP = "jsonp".equals(taskEnv) || "jsonp2".equals(taskEnv);
			if (isJSONP){
				tpState.setProcessRequestTaskErrorCode(4096);
			}
		}
		
	    // Statistics are finished, written as headers and cleared only when the handler is
	    // enabled. The clear resets the shared handler obtained from getInstance. The flags value
	    // is passed through unchanged.
	    if(! sh.isDisabled()) {
	    	// stop looking at stats at the request processing end time:
	    	sh.endRequest(null);
		
	    	int flags = 127;
	    	sh.saveStatsToHeaders(flags, tpState.getContainerServices());
	    	sh.clear();
	    }
	    
	    // Content Compression Logic {{
	    if (!tpState.requestIsComplete() &&
	        (hasBinaryContent(tpState) || tpState.getProcessRequestStatusCode() == 200)) // status is OK
	    {
    		// First pass: binary output is sent and the request marked complete; other output gets
    		// its envelope encoders and is checked, which may change the status to 503.
    		serializeResponseContent(tpState);	    
	        // The primary content is read only after that first pass, so compression works on the
	        // output as the first pass left it.
	        MarkupOutput markupOutput = tpState.getGeneratedContent().getPrimaryContent(false);
	        ContainerServices cs = tpState.getContainerServices();
	        if(markupOutput != null) {
    			final int contentLength = markupOutput.getContentLength();
		        // values read from the sys default preferences
		        boolean isCompressionEnabled = tpState.isCompressionEnabled();
		        int cThreshold;
		        try {
			        Preferences defaultPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
			        isCompressionEnabled &= "1".equals(defaultPreferences.getValue(SYS_DEFAULT_COMPRESSION_ENABLED));
			        // A missing threshold preference yields 32, giving 32 * 1024 = 32768 bytes.
			        final int cThreshKB  = defaultPreferences.getIntValue(SYS_DEFAULT_COMPRESSION_THRESHOLD, DEFAULT_COMPRESSION_THRESHOLD);
			        cThreshold = cThreshKB * 1024;
		        } catch(Exception ex) {
		        	// If reading preferences throws, the raw constant is used without the 1024
		        	// multiplier, so the threshold is 32 bytes. isCompressionEnabled keeps
		        	// whatever value it had reached before the exception.
		        	cThreshold = DEFAULT_COMPRESSION_THRESHOLD;
		        }
		        boolean compress = false;
		        // The comparison is strict: with a 32768-byte threshold, 40000 bytes of content is
		        // compressed and exactly 32768 is not.
		        if(isCompressionEnabled && contentLength > cThreshold) {
				      String acceptEncodingStr = cs.getHeaderValue("Accept-Encoding");
				      // Values are split on commas without trimming or q-value parsing. "gzip,
				      // deflate" yields the token "gzip" and matches; "deflate, gzip" yields "
				      // gzip", which does not equal COMPRESSOR_NAME.
				      final String[] acceptEncodingValues = (acceptEncodingStr == null? null: acceptEncodingStr.split(","));
					  
					  if(acceptEncodingValues != null) {
				        for(int acceptEncodingValuesIndex = 0; acceptEncodingValuesIndex < acceptEncodingValues.length; acceptEncodingValuesIndex++) {
					        if (this.COMPRESSOR_NAME.equals(acceptEncodingValues[acceptEncodingValuesIndex])) {
				              compress = true;
				              break;
					          }
				        }
					  }
				        
		        	if(compress) {
				        GZIPHelper gzipHelper = GZIPHelper.getInstance();
		
				        // The compressed string goes into a fresh TaskOutputImpl that replaces the
				        // generated content, so the second serialization and getPage see the
				        // compressed version.
				        TaskOutput compressedTO = new TaskOutputImpl();
				        compressedTO.getPrimaryContent(true).append(gzipHelper.compress(markupOutput.getCopyAsString(), 10));
				        
				        tpState.setGeneratedContent(compressedTO);
					MarkupOutput primaryContent = compressedTO.getPrimaryContent(false);
					// The encoding header is set on the container, and the original content type
					// is copied so the client still sees the markup's type.
					cs.setHeaderValue("Content-Encoding", "gzip");
					primaryContent.setContentType(markupOutput.getContentType());
				        // call the serializer again, this time with the compressed content
						serializeResponseContent(tpState);
					}// END 'if compressed'
		        }// END 'if > contentLengthThreshold'
	        }
	    }
		// }} End Content Compression Logic
		return finalRV;
	}
    
    //--------------------------------------------------------------------
    // Serializes the response content: binary content is sent directly,
    // other successful content is checked for serializability
    //--------------------------------------------------------------------
    private void serializeResponseContent(TaskProcessorRequestState tpState)
    {
		// Binary output is written only when the request state asks for it; base64 encoding, if
		// requested, replaces the bytes first, and the request is then marked complete.
		if (hasBinaryContent(tpState))
		{
			if (tpState.serializeBinaryContent())
			{
				if (useBase64Encoding(tpState)) 
				{
					base64EncodeBinaryContent(tpState);
				}
				serializeBinaryContent(tpState);
				tpState.setRequestIsComplete(true);
			} // END serialize binary content
		} // END handle task output having binary content
		else
		{
			// Non-binary output is only checked and prepared here; output with a non-200 status is
			// left alone.
			if (tpState.getProcessRequestStatusCode() == 200)
			{
				checkForSerializableContent(tpState);
			}
    	}
    }
    
    /**
     * Validates if the envelope supports the request.
     * 
     * @throws TaskRequestMalformedException
     */
	private void validateEnvelope(TaskEnvelope taskEnvelope, RequestKeys requestKeys) 
												throws TaskRequestMalformedException {
        // A null or empty list means the envelope accepts any task. setAllowedTasks leaves it null
        // when the attribute is empty, and its comma split is not trimmed.
        String[] allowedTasks = taskEnvelope.getAllowedTasks();
        if(allowedTasks != null && allowedTasks.length > 0) {
            boolean allowed = false;
            // A missing taskID never matches, because equalsIgnoreCase(null) is false, so a
            // restricted envelope rejects it.
            String taskID = requestKeys.getValue("taskID");
            // loop through the allowed tasks to see whether we can support it or not.
            for (int i = 0; i < allowedTasks.length; i++) {
                // The match ignores case against the envelope list, and the ID must also be among
                // the root factory's registered task IDs in all categories.
                if(allowedTasks[i].equalsIgnoreCase(taskID) 
                		&& getTaskFactory().getRegisteredTaskIDList(TaskFactory.TaskCategory.ALL).contains(taskID)) {
                    allowed = true;
                    break;
                }
            }

            // Rejection carries task error code 4096, which the caller copies into the request
            // state.
            if(!allowed) {
            	TaskRequestMalformedException ex = new TaskRequestMalformedException("Invalid Request");
            	ex.setTaskErrorCode(4096);
                throw ex;
            }
        }
        // By default forceValidateContentType is true.
        if (forceValidateContentType()) {
            // the content type is only validated if it was provided
            String paramValue = requestKeys.getValue(TaskProcessorController.PARAM_NAME_TASK_CONTENT_TYPE);
            // An empty value is not checked. Both sides are lowercased, so a request value of
            // "XML" passes when the envelope lists "xml". A mismatch throws with task error code
            // 4097.
            if (StringUtils.isNotEmpty(paramValue)) {
                if (!taskEnvelope.isValidContentType(paramValue)) {
                    TaskRequestMalformedException ex = new TaskRequestMalformedException("Task content type doesn't match envelop");
                    ex.setTaskErrorCode(4097);
                    throw ex;
                }
            } 
        } 
    }
	

	/**
	 * Reads a boolean preference that defaults to true; if the preferences cannot be read, the
	 * exception is logged and true is returned, so validation stays on.
	 */
	private boolean forceValidateContentType() {
	    try {
	        return PreferencesMgr.getBooleanValue(PreferencesMgr.getInstance().getSysDefaultPreferences(),   
	                                            "forceContentTypeValidation", true); 
	    } catch (PreferencesException e) {
	        Log.logger.logp(Level.WARNING, "com.ralrerix.web.controller.TaskProcessorController", 
	                            "forceValidateParameters", e.getMessage()); 
	    }
	    return true;
	}
//----------------------------------------------------------------------------
// Implements AppController methods
//----------------------------------------------------------------------------
	@Override
	public String getPage(RequestState state) {
		//*********************************************************************************
		// Augment the request with a response context that describes the task result
		//********************************************************************************* 
		ContainerServices cs = state.getContainerServices();
		// The values read here are those processRequest stored, including any status change made
		// during serialization.
		TaskProcessorRequestState trsState = (TaskProcessorRequestState) state;
		int statusCode = trsState.getProcessRequestStatusCode();
		String errMsg = trsState.getProcessRequestErrorMessage();
	    TaskOutput taskOutput = trsState.getGeneratedContent();
	    Integer taskErrorCode = (trsState.getProcessRequestTaskErrorCode());
	    // Built from the final status, message, task error code and output, which after
	    // compression is the compressed TaskOutput.
	    TaskProcessorResponseContext trc = new TaskProcessorResponseContext(statusCode, errMsg, taskErrorCode, taskOutput, trsState.getContainerServices());
	    cs.setRequestAttribute(TaskProcessorController.REQ_ATTR_TASK_RESPONSE_CONTEXT, trc);
	    
	    TaskEnvelope taskEnvelope = getTaskEnvelope(trsState);
	    // Chooses between the two paths from the envelope's configuration by the state's failure
	    // flag; the envelope is resolved again from the request keys, with the same fallback as
	    // processRequest.
	    String pagePath = (trsState.failure())? taskEnvelope.getFailurePath(): taskEnvelope.getSuccessPath();
	    
	    return pagePath;
	}

	/**
	 * Left empty, so errors after a redirect get no extra handling from this controller.
	 */
	@Override
	public void errorAfterRedirect(RequestState state, Exception ex) {
	}

	@Override
	public String getBaseURL(ContainerServices cs) {
		return baseURL;
	}
	
//----------------------------------------------------------------------------
// Overrides AppControllerImpl methods
//----------------------------------------------------------------------------
	@Override
	public ExternalSecurity newExternalSecurity(){
		// Returns null, so this controller supplies no ExternalSecurity object.
		return null;
	}
	@Override
	public void terminateApp(){
		// The base class shuts down first, then the task processor built in initializeApp.
		super.terminateApp();
		taskProcessor.terminateApp();
	}
//----------------------------------------------------------------------------
// Attribute accessors
//----------------------------------------------------------------------------
	public TaskProcessor getTaskProcessor(){ 
		return taskProcessor; 
	}
	   
    public TaskFactory getTaskFactory(){
        // Delegates to the processor, so it needs initializeApp to have run; validateEnvelope
        // calls it for each allowed task it compares.
        return taskProcessor.getRootFactory();
    }
	
//----------------------------------------------------------------------------
// Envelope configuration
//----------------------------------------------------------------------------
	protected void initializeEnvelopeTypes(ContainerServices cs) {
        // The init parameter gives a name that FileLoader resolves to a real path on disk.
        String configFileName = cs.getInitParameter(INIT_PARAM_TASK_CONTROLLER_CONFIG);
        if((configFileName == null) || configFileName.equals("")) {
            // Missing configuration is fatal: the exception propagates out of initializeApp.
            throw new IllegalArgumentException("Missing configuration file for init-parameter '" +
                                               INIT_PARAM_TASK_CONTROLLER_CONFIG + "'.");
        }
        File configFile = null;
        try {
            // MSTRAccessDeniedException from path resolution or file creation is rethrown
            // unchecked, so it also aborts initialization.
            String configFilePath = FileLoader.getInstance().getRealPath(configFileName);
			configFile = FileUtil.newFile(configFilePath);
        } catch (MSTRAccessDeniedException e) {
            throw new MSTRUncheckedException(e);
        }
        DefaultMessageRouter msgRouter = new DefaultMessageRouter();
        // The message router is created here and shared by the content handler and the parser.
        loadConfigurationFile(configFile, msgRouter, cs);
	}
    
    private void loadConfigurationFile(File configFile, DefaultMessageRouter msgRouter, ContainerServices cs) {
		// The map and default id are reset before parsing. If parsing fails, the controller keeps
		// an empty map and an empty default, while the page and private-task fields keep their
		// earlier values, which are null at first startup.
		taskEnvelopePages = new Hashtable<>();
		defaultEnvelope = "";
		
		try {
    		TaskProcessorControllerContentHandler contentHandler =
            	new TaskProcessorControllerContentHandler(configFile.getPath(), msgRouter);
        	// The handler fills its own fields during the parse; they are copied into the
        	// controller only after parseXmlFile returns normally.
        	SAXHelper.parseXmlFile(configFile, contentHandler, true, msgRouter);
        	// load the parsed info into the controller's fields:
        	taskEnvelopePages = contentHandler.getTaskEnvelopePages();
        	defaultEnvelope = contentHandler.getDefaultEnvelope();
            adminPages = contentHandler.getAdminPages();
            viewerPages = contentHandler.getViewerPages();
            privateTaskIDs = contentHandler.getPrivateTasks();
            showPrivateTaskIDs = contentHandler.getShowPrivateTaskIDs();
		} catch (SAXParsingException ex) {
            // Parse errors are logged, not rethrown, so startup continues with no envelopes.
            String exMessage = "Unable to parse configuration file ('" + configFile + "'): " + ex.getMessage();
			Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadConfigurationFile", exMessage, ex);
		}
    }
	
	/**
     * @return The task envelopes for the list page.
     */
	public List<String> getTaskEnvelopeNames(boolean hasSort) {
        /** Envelopes that restrict their allowed tasks are not shown at the list page. */
        List<String> pages = new ArrayList<>();
        // Hashtable key order is unspecified, so the result is in arbitrary order unless hasSort
        // is true.
        java.util.Iterator<String> iterator = taskEnvelopePages.keySet().iterator();
        while (iterator.hasNext()) {
            String id = iterator.next();
            TaskEnvelope taskEnvelope = taskEnvelopePages.get(id);
            // Only envelopes without an allowed-task restriction are listed.
            if(StringUtils.isEmpty(taskEnvelope.getAllowedTasks())) {
                String contentTypes = taskEnvelope.getContentTypes();
                // Each item has the form id;types or id;types;default. Envelope "x" with types
                // "a,b" and default "a" gives "x;a,b;a", all types lowercased by the setters.
                String item = id + TaskEnvelope.ENVELOPE_CONTENTTYPES_DELIMITER + contentTypes;
                if(taskEnvelope.getDefaultContentType() != null) {
                    item += TaskEnvelope.ENVELOPE_CONTENTTYPES_DELIMITER +
                                        taskEnvelope.getDefaultContentType(); 
                
                }
                pages.add(item);
            }
            
        }
        
        // Sorting ignores case, so "Beta" comes before "alpha2" only if it would without case;
        // "alpha" and "Alpha" compare equal.
        if(hasSort) {
            Collections.sort(pages, new MyStringComparator());
        }
        return pages;
    }
    
    public TaskEnvelope getTaskEnvelope(TaskProcessorRequestState tpState) {
        RequestKeys rk = tpState.getRequestKeys();
        String envelope = rk.getValue(PARAM_NAME_TASK_ENVELOPE);

        // fall back to the default envelope when none or an unknown one is requested
        if(envelope == null || envelope.equals("")) {
        	
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getTaskEnvelope", "Task Envelope is not specified, " +
                    "using default envelope '" + defaultEnvelope + "'");
            envelope = defaultEnvelope;
        }
        else if (!taskEnvelopePages.containsKey(envelope)){
        	Log.logger.logp(Level.WARNING, CLASS_NAME, "getTaskEnvelope", "Task Envelope '" + envelope + "' is not defined for this configuration, using default envelope '" + defaultEnvelope + "'");    		
			envelope = defaultEnvelope;
        }
        // Looks up the chosen id, which is the default whenever the request's id was missing or
        // unknown.
        return taskEnvelopePages.get(envelope);
    }

    public String getDefaultEnvelopeID() {
        return this.defaultEnvelope;
    }
    
    public InterfacePages getAdminPages() {
        return adminPages;
    }

    public InterfacePages getViewerPages() {
        return viewerPages;
    }
    
    public Set<String> getPrivateTaskIDs() {
        return this.privateTaskIDs;
    }
    
    public boolean showPrivateTaskIDs() {
        return this.showPrivateTaskIDs;
    }

    /**
     * Null output or null primary content counts as not binary; otherwise the output's binary mode
     * decides.
     */
    private boolean hasBinaryContent(TaskProcessorRequestState tpState) {
    	TaskOutput taskOutput = tpState.getGeneratedContent();
    	if(taskOutput == null) {
    		return false;
    	}
    	MarkupOutput output = taskOutput.getPrimaryContent(false);
    	if(output == null) {
    		return false;
    	}
    	
    	return output.getBinaryMode();
    }
	/**
	 * Caller must have checked hasBinaryContent, since the generated content and primary output
	 * are dereferenced directly.
	 */
	private void serializeBinaryContent(TaskProcessorRequestState tpState) {
		ContainerServices cs = tpState.getContainerServices();
		MarkupOutput out = tpState.getGeneratedContent().getPrimaryContent(false);
		cs.sendBinaryContent(out);
	}
    
    /**
     * A null primary output is silently skipped, leaving the status unchanged.
     */
    private void checkForSerializableContent(TaskProcessorRequestState tpState) {
    	MarkupOutput output = tpState.getGeneratedContent().getPrimaryContent(false);
    	if(output == null) {
    		return;
    	}
    	
    	checkForSerializableMarkupOutput(tpState, output);
    }

    /**
     * Gives the output the envelope's encoder chain, then counts its chunks; the return value is
     * not used by the caller.
     */
    private boolean checkForSerializableMarkupOutput(TaskProcessorRequestState tpState, MarkupOutput output) {
    	try {
    		TaskEnvelope te = getTaskEnvelope(tpState);
    		String encoders = te.getEncoders();
    		
    		BlockContext context = output.getBlockContext();
    		// The envelope's encoders are applied only if the output has a block context without
    		// its own chain, so a chain already set on the context wins.
    		if(StringUtils.isNotEmpty(encoders) && context != null && context.getEncoderChain() == null) {
    			context.setEncoderChain(encoders);
    		}
    		
    		// Counting chunks makes the output do its work now, so a RuntimeException it throws is
    		// caught here, not during page rendering.
    		output.chunkCount();
			return true;
    	} catch(RuntimeException e) {
			// Any runtime failure becomes status 503 with the exception's message, which getPage
			// passes on in the response context.
			tpState.setProcessRequestStatusCode(503);
			tpState.setProcessRequestErrorMessage(e.getMessage());
			return false;
    	}
    }
    
    private void base64EncodeBinaryContent(TaskProcessorRequestState tpState)
    {
		// Every missing piece (output, primary content, bytes or encoded string) returns without
		// changes, so the original bytes are sent unencoded.
		TaskOutput taskOutput = tpState.getGeneratedContent();
		if(taskOutput == null) {
			return;
		}
		MarkupOutput primaryContent = taskOutput.getPrimaryContent(false);
		if(primaryContent == null) {
			return;
		}
		byte[] binaryContent = primaryContent.getBinaryContent();
		if(binaryContent == null){
			return;
		}
		String encodedBinContentStr = Base64Harder.encodeBytes(binaryContent);
		if(encodedBinContentStr == null) {
			return;
		}
		//now set the base-64-encoded content back into the content object 
		//as binary content, and mark it with a transfer encoding header:
		byte[] encodedBinContent;
		try {
			// ISO-8859-1 maps each base64 character to one byte, so the encoded text round-trips
			// exactly. Java platforms must support that charset, so the catch below is not reached
			// in practice.
			encodedBinContent = encodedBinContentStr.getBytes(BASE64_CONTENT_CHARSET);
			primaryContent.setBinaryContent(encodedBinContent);
			// The header records that the bytes now sent are base64 text rather than the raw
			// content.
			primaryContent.addHeader(HTTP_HEADER_CONTENT_TRANSFER_ENCODING, CONTENT_ENCODING_BASE64);
		} catch (UnsupportedEncodingException ee) {
			return;
		}
    }

	private boolean useBase64Encoding(TaskProcessorRequestState tpState) {
		
		//check the request keys to see if the client asked for a transformation of the
		//content using base-64 encoding:
		RequestKeys requestKeys = tpState.getRequestKeys();
		// No request keys means no base64 request.
		if(requestKeys == null){
			return false;
		}
		String contentEncoding =
			requestKeys.getValue(PARAM_NAME_TASK_CONTENT_ENCODING);
		// Matching is exact and case-sensitive, so "BASE64" leaves the bytes as they are.
		if((contentEncoding != null) &&
				contentEncoding.equals(CONTENT_ENCODING_BASE64)) {
			return true;
		} else {
			return false;
		}
	}

	
 /**
  * CSRF token validation logic.
  * 
  * @param cntnrSvcs
  * @throws TaskRequestCSRFValidationException 
  */
  	private void validateRandomNum(ContainerServices cntnrSvcs) throws TaskRequestCSRFValidationException {
  		
  		// No container services or CSRF disabled means no check at all.
  		if (cntnrSvcs == null)
  			return;
  		if (!CSRFHelper.isCSRFEnabled())
  			return;
    		
  		// The session token and the form or query value share the name "validateRandNum";
  		// isRandNumNew records whether the session token was just created.
  		String sessionRandNum = (String) cntnrSvcs.getSessionAttribute("validateRandNum");
  		ContainerStringCollection vals = cntnrSvcs.getFormAndQueryStrings();
  		
		String formRandNum = vals.getStringValue("validateRandNum");
		
  		// With no session token, a form token found in RandomNumberMap is tied to this session and
  		// removed from the map, so it can be used once. Otherwise a new secure random token is
  		// stored. Neither branch rejects the request.
  		if (StringUtils.isEmpty(sessionRandNum)) {  			
			// A token passed externally without session info is looked up in the RandomNumberMap
			if (StringUtils.isNotEmpty(formRandNum) && (RandomNumberMap.getInstance().contains(formRandNum))) {
				try {
					// Associate the new session with the token stored in the map
					DisconnectedContainerServices disconnectedSvcs = (DisconnectedContainerServices) cntnrSvcs;
					disconnectedSvcs.setSessionAttribute("validateRandNum",
							RandomNumberMap.getInstance().get(formRandNum));
					disconnectedSvcs.setSessionAttribute("isRandNumNew", "false");
					//Once validateRandNum token is validated it is invalidated to avoid it being used repeatedly.
					RandomNumberMap.getInstance().delete(formRandNum);
				} catch (ClassCastException e) {
					Log.logger
							.logp(Level.WARNING,
									"com.ralrerix.web.controller.TaskProcessorController",
									"validateRandomNum",
									"Failed to cast ContainerServices to DisconnectedContainerServices");
				}
			} else {
				// A fresh session gets a new token flagged as new, so later requests must echo it
				// back.
				sessionRandNum = String.valueOf(GUID_Generator.getSecureRandom().nextLong());
				cntnrSvcs.setSessionAttribute("validateRandNum", sessionRandNum);
				cntnrSvcs.setSessionAttribute("isRandNumNew", "true");
			}
		} else {
			// An existing session token is marked as not new before any checks that might throw.
			cntnrSvcs.setSessionAttribute("isRandNumNew", "false");
			// With errorOnExposedTokens set, any query string containing the text
			// "validateRandNum" fails the request.
			if (CSRFHelper.errorOnExposedTokens() && cntnrSvcs.getQueryString() != null && cntnrSvcs.getQueryString().indexOf("validateRandNum") >= 0) {
				// Token should not be exposed in URL
				String errMessage = "The CSRF token check failed. Token exposed in URL";
				TaskRequestCSRFValidationException ex = new TaskRequestCSRFValidationException(errMessage);
				// If the invalidateExposedTokens flag is true, regenerate the token
				if (CSRFHelper.invalidateExposedTokens()) {
					cntnrSvcs.setSessionAttribute("validateRandNum", String.valueOf(GUID_Generator.getSecureRandom().nextLong()));
					cntnrSvcs.setSessionAttribute("isRandNumNew", "true");
				}
				throw ex;
			}

	    	// Requests exempted by shouldExemptCSRFValidation skip the comparison entirely.
	    	if ( shouldExemptCSRFValidation(cntnrSvcs) == true) {
                return ;
            }else if (!sessionRandNum.equals(formRandNum)) {
                String errMessage = "The CSRF token check failed.";
                TaskRequestCSRFValidationException ex = new TaskRequestCSRFValidationException(errMessage); 
                throw ex;
			}
    	}
    }
    
    /**
     * Returns true only when at least one of taskId or taskID is present, and each present name
     * appears once with a value equal to getRWEmbeddedImage, ignoring case. Having neither, a
     * repeated value or a different task all return false.
     */
    private static boolean shouldExemptCSRFValidation(ContainerServices cntnrSvcs) {
        ContainerStringCollection formOrQueryStrings = cntnrSvcs.getFormAndQueryStrings();
        // getRWEmbeddedImage is exempt from the token check
        boolean found = false;
        for (String name : new String[] {"taskId", "taskID"}) {
            int count = formOrQueryStrings.getStringValueCount(name);
            if (count == 0) {
                continue;
            }
            if (count > 1 || !"getRWEmbeddedImage".equalsIgnoreCase(formOrQueryStrings.getStringValue(name))) {
                return false;
            }
            found = true;
        }
        return found;
    }
	/**
	 * Holds one taskEnvelope element's settings; content types and the default are stored
	 * lowercased so lookups ignore case.
	 */
	protected static class TaskEnvelope {
		/**
		 * Public, static and mutable; getTaskEnvelopeNames joins list items with it.
		 */
		public static String ENVELOPE_CONTENTTYPES_DELIMITER = ";";
	    private String successPath;
	    private String failurePath;
	    private String defaultContentType;
	    private String encoders;
	    private String[] allowedTasks;
	    
	    //contentTypes should be a list of strings for quick lookups whenever contentType is specified during a request to validate whether its one of the supported contentTypes.
		private List<String> contentTypes;
		
		/**
		 * Lowercased before splitting on commas, without trimming, so "XML,Json" becomes
		 * ["xml","json"] while "xml, json" gives " json".
		 */
		public void setContentTypes(String contentTypes){
			List<String> contentTypesList = Arrays.asList(contentTypes.toLowerCase().split(","));
	    	this.contentTypes = contentTypesList;
	    }
	    
	    /**
	     * Joins the stored lowercase list back with commas, so the original case is not kept.
	     */
	    public String getContentTypes(){
	    	return String.join(",",this.contentTypes);
	    }
		
		/**
		 * The lowercased request value must equal a stored entry exactly; leading spaces from the
		 * configuration would stop a match.
		 */
		public boolean isValidContentType(String contentType){
			return contentTypes.contains(contentType.toLowerCase());
		}
		
		public String getEncoders(){
			return encoders;
		}
		
		public void setEncoders(String encoders){
			this.encoders = encoders;
		}
		
		public String getFailurePath() {
			return failurePath;
		}
		public void setFailurePath(String failurePath) {
			this.failurePath = failurePath;
		}
		public String getSuccessPath() {
			return successPath;
		}
		public void setSuccessPath(String successPath) {
			this.successPath = successPath;
		}
		public String getDefaultContentType() {
			return defaultContentType;
		}
		public void setDefaultContentType(String defaultContentType) {
		    // Lowercased so it compares with the lowercased content type list; null is kept as
		    // null.
		    if(defaultContentType != null) {
		        defaultContentType = defaultContentType.toLowerCase();
		    }
		    this.defaultContentType = defaultContentType;
		}
		public void setAllowedTasks(String allowedTasks) {
		    // Empty or null input leaves the list null, which validateEnvelope and
		    // getTaskEnvelopeNames treat as unrestricted.
		    if(StringUtils.isNotEmpty(allowedTasks)){
		        this.allowedTasks = allowedTasks.split(",");
            }
        }
        
        public String[] getAllowedTasks() {
            return this.allowedTasks;
        }
	}
	/**********************************************************************
	 * Content handler class used to process parsing logic for the 
	 * configuration page.
	 **********************************************************************/
	private static class TaskProcessorControllerContentHandler extends DefaultContentHandler {
																							   
		// XML constants for starting top level element:
		private static final String ELEM_NAME_TPC = "taskProcessorController";
		
		// for defining task envelopes:
		private static final String ELEM_NAME_TASKENVS = "taskEnvelopes";
		/**
		 * Element and attribute names of the configuration file, matched against SAX local names.
		 */
		private static final String ATTR_NAME_TASKENVS_DEFAULT = "default";
		private static final String ELEM_NAME_TASKENV = "taskEnvelope";
		private static final String ATTR_NAME_TASKENV_ID = "id"; 
		private static final String ATTR_NAME_TASKENV_DEF_CONTENT_TYPE = "defaultContentType";
        private static final String ATTR_NAME_TASKENV_CONTENT_TYPES = "contentTypes";
		private static final String ATTR_NAME_TASKENV_DEF_ENCODERS = "encoders";
 		private static final String ELEM_NAME_SUCCESSPATH = "successPath";
		private static final String ATTR_NAME_SUCCESSPATH_FILENAME = "file-name";
		private static final String ELEM_NAME_FAILUREPATH = "failurePath";
		private static final String ATTR_NAME_FAILUREPATH_FILENAME = "file-name";
		
		private static final String ELEM_NAME_ADMIN_PAGES = "adminPages";
		private static final String ELEM_NAME_VIEWER_PAGES = "viewerPages";
		private static final String ATTR_NAME_INTERFACE_PAGES_DEFAULT = "default";
		private static final String ELEM_NAME_INTERFACE_PAGE = "interfacePage";
		private static final String ATTR_NAME_INTERFACE_PAGE_PAGE = "page";
		private static final String ATTR_NAME_INTERFACE_PAGE_FILE_NAME = "file-name";
		private static final String ATTR_NAME_INTERFACE_PAGE_TAB_NAME = "tab-name";
		
		private static final String ELEM_NAME_PRIVATE_TASKS = "privateTasks";
		private static final String ATTR_NAME_PRIVATE_TASKS_SHOW = "show";
		private static final String ELEM_NAME_PRIVATE_TASK = "privateTask";
		private static final String ATTR_NAME_PRIVATE_TASK_ID = "taskID";
		private static final String ATTR_NAME_TASKENV_ALLOWED_TASKS = "allowedTasks";
		
		// parsed task envelopes and the default envelope ID:
		private Map<String, TaskEnvelope> taskEnvelopes = new Hashtable<>();
		/**
		 * Remains null when the file has no taskEnvelopes element.
		 */
		private String defaultEnvelope;

		// for tracking current envelope:
		private TaskEnvelope currentEnvelope;
		
		private InterfacePages adminPages = null;
		private InterfacePages viewerPages = null;
		private String defaultPageName;
		private Set<String> privateTasks = new HashSet<>();
		private boolean showPrivateTaskIDs;
		
		/**
		 * Set when adminPages or viewerPages starts; endElement hands it to the matching field
		 * when that element ends.
		 */
		private InterfacePages targetPages; // references current pages being worked on

		public TaskProcessorControllerContentHandler(String debuggerName, MessageRouter msgRouter) {
			super(debuggerName, msgRouter);
		}

		public String getDefaultEnvelope(){
			return defaultEnvelope;
		}
		
		public Map<String,TaskEnvelope> getTaskEnvelopePages(){
			return taskEnvelopes;
		}
        
        public InterfacePages getAdminPages() {
            return this.adminPages;
        }
        
        public InterfacePages getViewerPages() {
            return this.viewerPages;
        }
        
        public Set<String> getPrivateTasks() {
            return this.privateTasks;
        }
        
        public boolean getShowPrivateTaskIDs() {
            return this.showPrivateTaskIDs;
        }
        
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);

			// Elements are told apart by local name only; unknown elements are ignored.
			if(localName.equals(ELEM_NAME_TPC)) {
				// do nothing
			} else if(localName.equals(ELEM_NAME_TASKENVS)) {
				processTaskEnvelopes(true, attributes.getValue(ATTR_NAME_TASKENVS_DEFAULT));
			} else if (localName.equals(ELEM_NAME_TASKENV)) {
				String taskEnvelopeID = attributes.getValue(ATTR_NAME_TASKENV_ID);
				String defaultContentType = attributes.getValue(ATTR_NAME_TASKENV_DEF_CONTENT_TYPE);
				processTaskEnvelope(true, taskEnvelopeID, attributes.getValue(ATTR_NAME_TASKENV_CONTENT_TYPES),
						defaultContentType, attributes.getValue(ATTR_NAME_TASKENV_DEF_ENCODERS), attributes.getValue(ATTR_NAME_TASKENV_ALLOWED_TASKS));
			} else if (localName.equals(ELEM_NAME_SUCCESSPATH)) {
			    // Success and failure paths apply to the envelope most recently started, so they
			    // belong inside their taskEnvelope element.
			    final String successPath = attributes.getValue(ATTR_NAME_SUCCESSPATH_FILENAME);
			    currentEnvelope.setSuccessPath(successPath);
			} else if (localName.equals(ELEM_NAME_FAILUREPATH)) {
			    final String failurePath = attributes.getValue(ATTR_NAME_FAILUREPATH_FILENAME);
			    currentEnvelope.setFailurePath(failurePath);
			} else if (localName.equals(ELEM_NAME_ADMIN_PAGES) || localName.equals(ELEM_NAME_VIEWER_PAGES)) {
			    processInterfacePages(true, attributes.getValue(ATTR_NAME_INTERFACE_PAGES_DEFAULT));
			} else if (localName.equals(ELEM_NAME_INTERFACE_PAGE)) {
				final String page = attributes.getValue(ATTR_NAME_INTERFACE_PAGE_PAGE);
				final String fileName = attributes.getValue(ATTR_NAME_INTERFACE_PAGE_FILE_NAME);
				final String tabName = attributes.getValue(ATTR_NAME_INTERFACE_PAGE_TAB_NAME);
				processInterfacePage(true, page, fileName, tabName);
            } else if(localName.equals(ELEM_NAME_PRIVATE_TASKS)){
                final String show = attributes.getValue(ATTR_NAME_PRIVATE_TASKS_SHOW);
                // Only "true" in any case enables showing; a missing attribute parses to false.
                showPrivateTaskIDs = Boolean.parseBoolean(show);
            } else if(localName.equals(ELEM_NAME_PRIVATE_TASK)){
                final String taskID = attributes.getValue(ATTR_NAME_PRIVATE_TASK_ID);
                processPrivateTask(taskID);
			}
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);

            // Runs on every end tag, redoing the default page lookup. The final call, at the pages
            // element's own end tag, sees every page added, so the default resolves even when it
            // is listed after other pages.
            processInterfacePages(false, null);
            // The completed page set is stored only when its own element closes.
            if(ELEM_NAME_ADMIN_PAGES.equals(localName)) {
                adminPages = targetPages;
            } else if(ELEM_NAME_VIEWER_PAGES.equals(localName)) {
                viewerPages = targetPages;
            }
			
		}
		private void processTaskEnvelopes(boolean forStarting, String defaultEnvelopeAttr) {
			if(forStarting) {
				// Only start events set the default envelope; a missing attribute stores null.
				this.defaultEnvelope = defaultEnvelopeAttr;
			}
		}

		private void processTaskEnvelope(boolean forStarting, String id, String contentType, String defaultContentType,
			   String encoders, String allowedTask) {
			if(forStarting) {
				currentEnvelope = new TaskEnvelope();
				// A repeated id replaces the earlier envelope in the map.
				taskEnvelopes.put(id, currentEnvelope);
				currentEnvelope.setContentTypes(contentType);
				currentEnvelope.setDefaultContentType(defaultContentType);
				// Empty encoders are not stored, so getEncoders returns null and no encoder chain
				// is set.
				if(StringUtils.isNotEmpty(encoders))
					currentEnvelope.setEncoders(encoders);
				currentEnvelope.setAllowedTasks(allowedTask);
			} else {
				currentEnvelope = null;
			}
		}
        
        private void processInterfacePages(boolean forStarting, String defaultPageNameAttr) {
            if(forStarting) {
                // Each adminPages or viewerPages element starts a new page set.
                targetPages = new InterfacePages();
                
                // The default name is shared across both page sets and changes only on a non-empty
                // attribute, so viewerPages without one reuses the adminPages default.
                if(defaultPageNameAttr != null && !defaultPageNameAttr.equals("")){
                    this.defaultPageName = defaultPageNameAttr;
                }
            } else {
                if(this.defaultPageName != null){
                	//Set the default page for the current target pages
                    targetPages.setDefaultPageName(this.defaultPageName);
                }
            }
        }

		private void processInterfacePage(boolean forStarting, String page, String path, String tabName) {
			if (forStarting) {
                // Registers the page under its page attribute in whichever set was most recently
                // started.
                InterfacePageInfo pi = new InterfacePageInfo(path, tabName);
                targetPages.addPage(page, pi);
            }
        }
        
        private void processPrivateTask(String taskID){
            // Duplicate IDs collapse because the collection is a set.
            privateTasks.add(taskID);
        }
	}

/**************************************************************** 
 * Utility inner class (static) representing the list of page 
 * refs available to a Task Interface by ID.
 ****************************************************************/
	static class InterfacePages {
		/**
		 * Pages are read both by name and by insertion index, the latter in getTabNames.
		 */
		private HashList<String, InterfacePageInfo> pages = new HashList<>();
		private InterfacePageInfo defaultPage = null;
		private String defaultPageName;
		private List<String> tabNames = null;

		public InterfacePages() { super();
		}

		public void addPage(String page, InterfacePageInfo pageInfo) {
			pages.add(page, pageInfo);
		}

		public InterfacePageInfo getDefaultPage() {
			return defaultPage;
		}
		
		public String getDefaultPageName() {
		    return this.defaultPageName;
		}
		
		public void setDefaultPageName(String name) {
		    this.defaultPageName = name;
		    // The default page is looked up at the moment the name is set, so it is null if that
		    // page has not been added yet.
		    this.defaultPage = (InterfacePageInfo) pages.get(this.defaultPageName);
		}
		
		public InterfacePageInfo getPage(String page) {
			// Unknown names throw IllegalArgumentException, with the name HTML-encoded in the
			// message.
			if (!pages.containsKey(page)) {
				throw new IllegalArgumentException(
								"The Task Interface page '" + HTMLHelper.encode(page) + "' does not exist.");
			}
			return (InterfacePageInfo) pages.get(page);
		}
		
		public boolean hasPage(String page) {
		    return pages.containsKey(page);
		}
		
		public Iterator<String> getPageNames() {
			return pages.keys().iterator();
		}
		
		public Iterator<String> getTabNames() {
			// the tab names are collected once and cached
			if (tabNames == null) {
				tabNames = new ArrayList<>(pages.size());
				for (int ti = 0; ti < pages.size(); ++ti) {
					InterfacePageInfo pageInfo = (InterfacePageInfo) pages.get(ti);
					String tabName = pageInfo.getTabName();
					tabNames.add(tabName);
				}
			}
			return tabNames.iterator();
		}
	} // END static nested class: InterfacePages

/**************************************************************** 
 * Utility inner class (static) representing a reference to a 
 * page and its tab name.
 ****************************************************************/
 
	static class InterfacePageInfo {
		private String path			= null;
		private String tabName		= null;
		public InterfacePageInfo(String path, String tabName) {
			this.path = path;
			this.tabName = tabName;
		}
		public String getPath() {
			return this.path;
		}
		public String getTabName() {
			return this.tabName;
		}
	} // END static nested class InterfacePageInfo

	private static class MyStringComparator implements Comparator<String>, Serializable
	{
		private static final long serialVersionUID = -3164085815486437575L;

		public int compare(String o1, String o2)
		{
			// Case-insensitive comparison used only for sorting envelope names.
			return o1.compareToIgnoreCase(o2);
		}
		
	}
} // END class TaskProcessorController
