package com.ralrerix.web.controller;

import com.ralrerix.utils.Base64Harder;
import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.GZIPHelper;
import com.ralrerix.utils.HashList;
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
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskFactory;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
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
 * TaskProcessorController processes tasks within the context of a servlet.
 * 
 * User of the TaskProcessorController may request that different response
 * handlers be invoked to handle success or failure conditions.
 */
public class TaskProcessorController extends AppControllerImpl {

	// config parameters for the controller
	public static final String PARAM_NAME_TASK_ENVELOPE = "taskEnv";
	public static final String PARAM_NAME_TASK_CONTENT_TYPE = "taskContentType";
	public static final String PARAM_NAME_TASK_CONTENT_ENCODING = "taskContentEncoding";
	
	// objects exposed within the context of a request
	public static final String REQ_ATTR_TASK_RESPONSE_CONTEXT = "com.ralrerix.web.tasks.ResponseContext";

    /** the name of the init parameter that indicates which configuration file to
     use. */
	private static final String INIT_PARAM_TASK_CONTROLLER_CONFIG = "configFile";
	
	/** the character set that the base 64 binary content is encoded in. */
	private static final String BASE64_CONTENT_CHARSET = "iso-8859-1";
	/** HTTP header indicating how this outputs content is encoded (e.g. base64 encoding). */
	private static final String HTTP_HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
	/** HTTP header value indicating that content is base64 encoded. */
	private static final String CONTENT_ENCODING_BASE64 = "base64";
	/** name of the class used when logging. */
	private static final String CLASS_NAME = "com.ralrerix.web.controller.TaskProcessorController";

	// Compression is decided by the client's 'accept-encoding' header and some sys preferences:
	private final String COMPRESSOR_NAME = "gzip"; // <-- gets compared with 'accept-encoding' header field(s)
	private final int DEFAULT_COMPRESSION_THRESHOLD = 32; // in kilobytes
	private final String SYS_DEFAULT_COMPRESSION_ENABLED = "compressionEnabled";
	private final String SYS_DEFAULT_COMPRESSION_THRESHOLD = "compressionThreshold";
	
	/** map of names to their corresponding TaskEnvelope objects. */
	private Map<String, TaskEnvelope> taskEnvelopePages;
	/** name of the default envelope used when an envelope is not defined. */
	private String defaultEnvelope;
	/** this controller delegates most processing to this TaskProcessor. */
	private TaskProcessor taskProcessor = null;

	/** the pages available for the Admin window. */
	private InterfacePages adminPages = null;
	/** the pages available for the Viewer window. */
	private InterfacePages viewerPages = null;
	/** the set of task IDs that are private. Only applicable on the Viewer window. */
	private Set<String> privateTaskIDs;
	/** should the private task IDs be shown on the Viewer interface. */
	private boolean showPrivateTaskIDs;
	/**
	 * The app base URL that points to this deployed application.
	 *
	 * This is the value of the init parameter servletDeploymentName.
	 */
	private String baseURL;

	/**
	 * Called by the container to initialize this application.
	 *
	 * @param cs the container services that describes objects that the container 
	 *   makes available to this app.
	 */
	public void initializeApp(ContainerServices cs) {

		// register this TaskProcessorController so other components can access an instance
		ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.TaskProcessor", this);

		// initialize the delegate task processor
		taskProcessor = new TaskProcessor();
		// The delegate processor is initialized before the envelopes are loaded and before the
		// base URL is read.
		taskProcessor.initializeApp(cs);
		
		// load the task envelopes
		initializeEnvelopeTypes(cs);

		// check if the user wants to override the automatically determined application base URL
		String url = cs.getInitParameter("servletDeploymentName");
		// baseURL is assigned only when "servletDeploymentName" is set. Otherwise it stays null,
		// and getBaseURL returns null.
		if (url != null) {
			this.baseURL = url;
		}
	}

	/**
	 * @return an instance of TaskProcessorRequestState
	 * (or a subclass of that).
	 */
	public RequestState newRequestState() {
		return new TaskProcessorRequestState();
	}
	
	/**
	 * @return null, since this app receives no external security
	 *		tokens from the container
	 */
	public ExternalSecurity newExternalSecurity() {
		return null;
	}
	 

	/**
	 * The AppController method that is called to process each request.
	 * This method delegates to the TaskProcessor.
	 * 
	 * @param rs an instance of TaskProcessorRequestState (or a subclass of that).
	 * @return true if the request was successfully processed.
	 * @see com.ralrerix.web.controller.AppController#processRequest(com.ralrerix.web.controller.RequestState)
	 */
	public boolean processRequest(RequestState rs) {
		
        long currentTime = System.currentTimeMillis();
		boolean ret = true;

		// The cast assumes that newRequestState supplied this request state, so any other
		// RequestState type causes a ClassCastException.
		TaskProcessorRequestState controllerRS = (TaskProcessorRequestState) rs;

		// determine the task envelope that should be used to handle this task
		TaskEnvelope envelope = getTaskEnvelope(controllerRS);

		// set stats handling at the starting point
		RequestKeys req = controllerRS.getRequestKeys();
		// The start time is taken before any work is done, so the reported timing covers envelope
		// lookup and token validation too.
		StatsHandlerSupport statsHelper = StatsHandler.getInstance();
		statsHelper.startRequest(null, req, currentTime);
		
		// get the default content type for the requested task envelope, but only set the attribute 
		// if no content type is innately requested
		String requestedContentType = req.getValue(PARAM_NAME_TASK_CONTENT_TYPE);
		// A missing key and an empty key both take the envelope's default content type. The
		// missing case adds a new value, while the empty case overwrites the value at index 0.
		if (requestedContentType == null || requestedContentType.equals("")) {
		    String defaultContentType = envelope.getDefaultContentType();
		    if (defaultContentType != null) {
		        // This distinction matters: calling add on a key that already exists would leave
		        // the empty value in place next to the default.
		        if (requestedContentType == null) {
		            // the request key doesn't exist, so add it
		            req.add(PARAM_NAME_TASK_CONTENT_TYPE, defaultContentType);
		        } else {
		            // the request key does exist, so set the value, but since index is
		            // not known, assume zero.
		            req.setValue(PARAM_NAME_TASK_CONTENT_TYPE, defaultContentType, 0);
		        }
		    }
		}

		// now process the request
		try {
			
			// check if the random number should be validated or not.
			ContainerServices cs = controllerRS.getContainerServices();
			
			Preferences adminPrefs  = ControllerHelper.getAdminPrefs();
			boolean validateRandNum = "1".equals(adminPrefs.getValue("validateRandNum"));
			// Token validation is on only when the admin preference "validateRandNum" is exactly
			// "1", and it is skipped when there are no container services.
			if (cs != null && validateRandNum) {
				validateRandomNum(cs);
			}	

			 // workaround to prevent browser caching different content for a same URL
            if(cs != null && adminPrefs.getValue( "preventBrowserCaching").equals("1")) {
                cs.setHeaderValue("Cache-Control", "no-cache, no-store");
                cs.setHeaderValue("Pragma", "no-cache");
            
            }
            
			
			// the task request has been decoded, now execute it
			ret = taskProcessor.processRequest(controllerRS);
		} catch (TaskRequestMalformedException e) {
			// task request data could not be decoded, so generate an error message
			controllerRS.setProcessRequestErrorMessage(e.getMessage());
			// The exception's HTTP status and task error code are kept on the request state so
			// that getPage can pass them on through the response context.
			controllerRS.setProcessRequestStatusCode(e.getStatusCode());
			controllerRS.setProcessRequestTaskErrorCode(e.getTaskErrorCode());
			ret = false;
		}

		// adds server timing info to the appropriate HTTP headers and returns to the client
		// but only if enabled
		if (!statsHelper.isDisabled()) {
			statsHelper.endRequest(null);
    		// The value 127 is passed through unchanged to saveStatsToHeaders.
    		statsHelper.saveStatsToHeaders(127, controllerRS.getContainerServices());
    		statsHelper.clear();		
		}
		
		// determine how to handle serializable data, it may need to be base64 encoded
		if (!controllerRS.requestIsComplete()) {
			if (!hasBinaryContent(controllerRS) && controllerRS.getProcessRequestStatusCode() == 200){
				// serialize the MarkupOutput so that any exceptions generated will be
				// sent to the error handler before any response data has been sent
				checkForSerializableContent(controllerRS);
				// the content may be replaced by its compressed copy, which is sent as binary below
				compressContent(controllerRS);
			}
			// Binary output is sent by the controller itself and the request is then marked
			// complete, so no success or failure page is rendered after it.
			if (hasBinaryContent(controllerRS)) {
				// the data cannot be streamed to the client, so serialize it
				if (controllerRS.serializeBinaryContent()) {
					// base64 encode the serializable content, if requested and there is content to convert
					if (useBase64Encoding(controllerRS)) {
						// Base64 encoding must come before serializing, because it replaces the
						// bytes that are sent and adds the Content-Transfer-Encoding header to
						// them.
						base64EncodeBinaryContent(controllerRS);
					}
					serializeBinaryContent(controllerRS);
					controllerRS.setRequestIsComplete(true);
				}
			}
		}

		return ret;
	}
	
	/**
	 * Replaces the generated content with its gzip-compressed copy when the task asked for it
	 * (compress), the system preference compressionEnabled is "1", the content is longer than the
	 * system preference compressionThreshold (kilobytes) and the client accepts gzip.
	 */
	// Content Compression Logic {{
	private void compressContent(TaskProcessorRequestState tpState) {
	        MarkupOutput markupOutput = tpState.getGeneratedContent().getPrimaryContent(false);
	        ContainerServices cs = tpState.getContainerServices();
	        if(markupOutput != null && tpState.getProcessRequestStatusCode() == 200) {
    			final int contentLength = markupOutput.getContentLength();
		        // values read from the sys default preferences
		        boolean isCompressionEnabled = tpState.isCompressionEnabled();
		        int cThreshold;
		        try {
			        Preferences defaultPreferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
			        isCompressionEnabled &= "1".equals(defaultPreferences.getValue(SYS_DEFAULT_COMPRESSION_ENABLED));
			        final int cThreshKB  = defaultPreferences.getIntValue(SYS_DEFAULT_COMPRESSION_THRESHOLD, DEFAULT_COMPRESSION_THRESHOLD);
			        // The preference is in kilobytes. The default of 32 gives a threshold of 32 *
			        // 1024 = 32768 bytes, and content must be strictly larger than that.
			        cThreshold = cThreshKB * 1024;
		        } catch(Exception ex) {
		        	cThreshold = DEFAULT_COMPRESSION_THRESHOLD;
		        }
		        boolean compress = false;
		        if(isCompressionEnabled && contentLength > cThreshold) {
				      String acceptEncodingStr = cs.getHeaderValue("Accept-Encoding");
				      // Each comma-separated token is compared without its surrounding spaces and
				      // with no q-value parsing: "gzip, deflate" and "deflate, gzip" both match.
				      final String[] acceptEncodingValues = (acceptEncodingStr == null? null: acceptEncodingStr.split(","));
					  
					  if(acceptEncodingValues != null) {
				        for(int acceptEncodingValuesIndex = 0; acceptEncodingValuesIndex < acceptEncodingValues.length; acceptEncodingValuesIndex++) {
					        if (this.COMPRESSOR_NAME.equals(acceptEncodingValues[acceptEncodingValuesIndex].trim())) {
				              compress = true;
				              break;
					          }
				        }
					  }
				        
		        	if(compress) {
				        GZIPHelper gzipHelper = GZIPHelper.getInstance();
		
				        TaskOutput compressedTO = new TaskOutputImpl();
				        compressedTO.getPrimaryContent(true).append(gzipHelper.compress(markupOutput.getCopyAsString(), 10));
				        
				        // The compressed output replaces the generated content. The
				        // Content-Encoding header is set before the binary content sends it.
				        tpState.setGeneratedContent(compressedTO);
					MarkupOutput primaryContent = compressedTO.getPrimaryContent(false);
					cs.setHeaderValue("Content-Encoding", "gzip");
					// The compressed copy keeps the original content type, so the client sees the
					// same type with gzip encoding.
					primaryContent.setContentType(markupOutput.getContentType());
					}// END 'if compressed'
		        }// END 'if > contentLengthThreshold'
	        }
	}
	// }} End Content Compression Logic
	
	/**
	 * The AppController method that is called when an error occurs after a redirect.
	 * The task processor takes no action here.
	 */
	public void errorAfterRedirect(RequestState rs, Exception e){
	}
	
	/**
	 * This application response handler determines which page will handle
	 * task processor responses.
	 *  
	 * The TaskProcessorController delegates processing to configurable handlers
	 * based upon whether the operation succeeding or failing (determined
	 * in processRequest(...)). The success and failure page filename response
	 * handlers are configured in the controller's configuration XML file.
	 */
	public String getPage(RequestState rs) {
		ContainerServices cs = rs.getContainerServices();
		TaskProcessorRequestState controllerRS = (TaskProcessorRequestState)rs;

		int errorCode = controllerRS.getProcessRequestStatusCode();
		String errMsg = controllerRS.getProcessRequestErrorMessage();
		TaskOutput taskOutput = controllerRS.getGeneratedContent();
		Integer taskErrorCode = controllerRS.getProcessRequestTaskErrorCode();

		// make the response context available
		TaskProcessorResponseContext respCtx = new TaskProcessorResponseContext(errorCode, errMsg, taskErrorCode, taskOutput, controllerRS.getContainerServices());
		// The response context is published as a request attribute under
		// REQ_ATTR_TASK_RESPONSE_CONTEXT so that the included success or failure page can read the
		// status, message and output.
		cs.setRequestAttribute(REQ_ATTR_TASK_RESPONSE_CONTEXT, respCtx);

		TaskEnvelope envelope = getTaskEnvelope(controllerRS);
		// The choice between the failure and success path depends only on controllerRS.failure().
		// Either path can be null if the configuration did not define that element.
		String page = controllerRS.failure() ? envelope.getFailurePath()
				: envelope.getSuccessPath();

		return page;
	}

	/**
	 * @return the App Base URL for this web application.
	 */
	public String getBaseURL(ContainerServices cs) {
		return baseURL;
	}

	/**
	 * This method is called by the container when this app is being stopped.
	 * Perform any required cleanup here.
	 */
	@Override
	public void terminateApp() {
		super.terminateApp();
		// The superclass is terminated first, then the delegate processor.
		taskProcessor.terminateApp();
	}
	
	/**
	 * @return the delegate TaskProcessor that handles Task requests
	 */
	public TaskProcessor getTaskProcessor()  {
	    return this.taskProcessor;
	}
	
	/**
	 * @return the TaskFactory that manages Task handlers
	 */
	public TaskFactory getTaskFactory()  {
	    return this.taskProcessor.getRootFactory();
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// configuration information for this controller, specified in a configuration file
	///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Initialize different types of task envelopes
	 * 
	 * @param cs the ContainerServices to use when processing the initialization parameter
	 */
	protected void initializeEnvelopeTypes(ContainerServices cs)  {
		String configFile = cs.getInitParameter(INIT_PARAM_TASK_CONTROLLER_CONFIG);
		// A missing or empty "configFile" init parameter stops initialization with
		// IllegalArgumentException. The path is resolved through FileLoader before it is opened.
		if (configFile != null && !configFile.equals("")) {
			FileLoader fileLoader = FileLoader.getInstance();
			String realPath = fileLoader.getRealPath(configFile);
			File file = new File(realPath);
			DefaultMessageRouter router = new DefaultMessageRouter();
			loadConfigurationFile(file, router, cs);
		} else {
			throw new IllegalArgumentException("Missing configuration file for init-parameter '"+INIT_PARAM_TASK_CONTROLLER_CONFIG+"'.");
		}
	}
	
	/**
	 * Perform the actual loading and processing of this controller's configuration file.
	 * 
	 * @param file is the configuration to load and process.
	 */
	private void loadConfigurationFile(File file, DefaultMessageRouter router, ContainerServices cs) {
		// The fields are reset first so that the map and default name are never left unset. If
		// parsing fails, the error is only logged, leaving an empty envelope map, an empty default
		// name, and null pages and private task IDs.
		taskEnvelopePages = new Hashtable<String, TaskEnvelope>();
		defaultEnvelope = "";
		try {
			TaskProcessorControllerContentHandler handler = new TaskProcessorControllerContentHandler(file.getPath(), router);
			SAXHelper.parseXmlFile(file, handler, true, router);
			taskEnvelopePages = handler.getTaskEnvelopePages();
			defaultEnvelope = handler.getDefaultEnvelope();
			adminPages = handler.getAdminPages();
			viewerPages = handler.getViewerPages();
			privateTaskIDs = handler.getPrivateTasks();
			showPrivateTaskIDs = handler.getShowPrivateTaskIDs();
		} catch (SAXParsingException e1) {
			String msg = "Unable to parse configuration file ('" + file + "'): " + e1.getMessage();
	        Log.logger.logp(Level.SEVERE, CLASS_NAME,"loadConfigurationFile", msg, e1);
		}
	    
	}

	/**
	 * @return the names of the task envelopes (pages) that were identified in the controller's
	 * configuration file that determine how to handle http requests.
	 */
	public List<String> getTaskEnvelopeNames(boolean sorted)  {
		Set<String> names = taskEnvelopePages.keySet();
		List<String> envelopes = new ArrayList<String>();
		
        // add all names, then sort them all
		envelopes.addAll(names);
		if (sorted) {
            // Sorting ignores case, so "b" comes after "A". Without sorting, the order is whatever
            // the Hashtable returns.
            Collections.sort(envelopes, new MyStringComparator());
		}
        
		return envelopes;
	}
	
	/**
	 * Determine which task envelope to use.
	 * 
	 * @return the task envelope that should handle this request
	 */
	public TaskEnvelope getTaskEnvelope(TaskProcessorRequestState controllerRS) {
		
		// fetch the envelope name from the request keys
		String envelopeName = controllerRS.getRequestKeys().getValue(PARAM_NAME_TASK_ENVELOPE);
		
		// empty envelope names are assumed to be using the default, but warn if it is not specified
		if (envelopeName == null || envelopeName.equals("")) {
			Log.logger.logp(Level.WARNING,CLASS_NAME,"getTaskEnvelope",
					"Task Envelope is not specified, using default envelope '" + defaultEnvelope + "'");
			// A missing or empty envelope name falls back to the default envelope and logs a
			// warning. Likewise, an unknown name on the next branch also falls back with a
			// warning.
			envelopeName = defaultEnvelope;
		} else if (!taskEnvelopePages.containsKey(envelopeName)) {
			// fall back to a default envelope
			Log.logger.logp(Level.WARNING,CLASS_NAME,"getTaskEnvelope",
							"Task Envelope '" + envelopeName + "' is not defined for this configuration, using default envelope '" + defaultEnvelope + "'");
			envelopeName = defaultEnvelope;
		}
		   	
		// return the task envelope that will be used for this task request 
		return taskEnvelopePages.get(envelopeName);
	}
	
	/**
	 * @return the name of the default envelope defined by the configuration file
	 */
	public String getDefaultEnvelopeID() {
		return defaultEnvelope;
	}
	
	/**
	 * @return the TaskProcessorController's Admin pages
	 */
	public InterfacePages getAdminPages() {
		return adminPages;
	}
	
	/**
	 * @return the TaskProcessorController's Viewer pages
	 */
	public InterfacePages getViewerPages() {
		return viewerPages;
	}
	
	/**
	 * @return the TaskProcessorController's defined private task IDs. Only
	 *		applicable on the Viewer interface.
	 */
	public Set<String> getPrivateTaskIDs() {
		return privateTaskIDs;
	}
	
	public boolean showPrivateTaskIDs() {
		return showPrivateTaskIDs;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// private helper methods
	///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return true if there is an abstract data stream that has generated
	 *         content. If there is no serializable content available, no serialization
	 *         can be performed on it.
	 */
	private boolean hasBinaryContent(TaskProcessorRequestState controllerRS) {
		TaskOutput output = controllerRS.getGeneratedContent();
		if (output == null) {
			return false;
		}
		MarkupOutput primaryContent = output.getPrimaryContent(false);
		if (primaryContent == null) {
			return false;
		}
		// Only a primary content in binary mode counts. A null output or a null primary content
		// means there is no binary content.
		return primaryContent.getBinaryMode();
	}
	
	/**
     * Serializes any abstract serializable content to the servlet response.
     * 
     * The RequestState should be adjusted so that it is no longer propagated to a
     * calling parent controller, since the response will be committed.
     */
    private void serializeBinaryContent(TaskProcessorRequestState controllerRS) {
        TaskOutput taskOutput = controllerRS.getGeneratedContent();
        MarkupOutput primaryContent = taskOutput.getPrimaryContent(false);
        ContainerServices cs = controllerRS.getContainerServices();
        cs.sendBinaryContent(primaryContent);
    }
	
    /**
     * Verify the output content for the TaskOutput
     * 
     * Determine whether the MarkupOutput has any content that cannot be serialized.
     * If there is such content, the request state is marked as failed.
     * Checking now allows the failure to be handled by controller handlers.
     * The alternative is to wait until content is serialized back to the client, then the exception
     * will not be handled by the controller.
     * 
     * @param controllerRS is the request state whose generated content will be checked for any anomalies.
     */
    private void checkForSerializableContent(TaskProcessorRequestState controllerRS) {
    	TaskOutput taskOutput = controllerRS.getGeneratedContent();
    	
		// fetch the contents of all of the generated markup (in a streamed form)
		MarkupOutput primaryContent = taskOutput.getPrimaryContent(false);
		if (primaryContent == null) {
			return;
		}

        // attempt to serialize the content
		checkForSerializableMarkupOutput(controllerRS, primaryContent);
    }

	private boolean checkForSerializableMarkupOutput(TaskProcessorRequestState controllerRS, MarkupOutput ctx) {

    	try {
            // inject the encoder chain into the block context, if one has been configured
    		String encoders = getTaskEnvelope(controllerRS).getEncoders();
        	BlockContext bc = ctx.getBlockContext();
            // The envelope's encoders are applied only when a block context exists and has no
            // chain yet, so a chain set by the task itself is never replaced.
            if (StringUtils.isNotEmpty(encoders) && bc != null && bc.getEncoderChain() == null) {
            	bc.setEncoderChain(encoders);
            }
			// chunkCount forces the markup to be generated now. Any RuntimeException from
			// rendering is then caught while the response can still go to the failure page, rather
			// than surfacing part way through writing to the client.
			ctx.chunkCount();
		} catch (RuntimeException e) {
		    // this state is important as this vetoes the response.
		    controllerRS.setProcessRequestStatusCode(503);
		    controllerRS.setProcessRequestErrorMessage(e.getMessage());
		    return false;
		}
		return true;
	}

	
	/**
	 * Convert the serializable content so it is base64 encoding.
	 * 
	 * This method should only be invoked if the request specifies
	 * base 64 encoding for the generated content. If there is no
	 * content to convert, no action is taken.
	 * 
	 * If for some reason an exception occurs in processing any data,
	 * no exception will be generated here and content will NOT be
	 * converted.
	 */
    private void base64EncodeBinaryContent(TaskProcessorRequestState controllerRS) {
    	
        TaskOutput taskOutput = controllerRS.getGeneratedContent();
        if (taskOutput == null) {
        	return;
        }
        
		// fetch the contents of all of the generated markup (in a streamed form)
		MarkupOutput primaryContent = taskOutput.getPrimaryContent(false);
		if (primaryContent == null) {
			return;
		}
		
		// convert the data if it exists
		byte[] binData = primaryContent.getBinaryContent();
		if (binData == null) {
			return;
		}
		
		// encode the binary data such that it is a text data stream
		String base64Data = Base64Harder.encodeBytes(binData, 8);
		if (base64Data == null) {
			return;
		}
		
		try {
			// replace the content with new data
			primaryContent.setBinaryContent(base64Data.getBytes(BASE64_CONTENT_CHARSET));

			// set the header to indicate that this data is base64 encoded
			primaryContent.addHeader(HTTP_HEADER_CONTENT_TRANSFER_ENCODING, CONTENT_ENCODING_BASE64);
		} catch (UnsupportedEncodingException e) {
			// the content could not be converted, so it is left unchanged
		}
    }
    
	private boolean useBase64Encoding(TaskProcessorRequestState controllerRS) {

		// get the content encoding type, if it's base64, use base64 encoding
		RequestKeys req = controllerRS.getRequestKeys();
		if (req == null) {
			return false;
		}
		
		String contentEncoding = req.getValue(PARAM_NAME_TASK_CONTENT_ENCODING);
		// The comparison is exact and case sensitive: only "base64" turns encoding on, so "BASE64"
		// does not.
		if (CONTENT_ENCODING_BASE64.equals(contentEncoding)) {
			return true;
		}
		
		return false;
	}
	
	private boolean validateRandomNum(ContainerServices cs) throws TaskRequestMalformedException {
		String str = null;
		boolean ret = true;
		if (cs != null) {
			// check if exists value is already in HttpSession
			str = (String)cs.getSessionAttribute("validateRandNum");
			
			  // If no value (or is empty string), set new one in session.
			if (str == null || str.length() == 0) {
				// On the first request of a session no token exists yet, so one is created from a
				// secure random long and stored. That request is let through without any
				// comparison, and "isRandNumNew" records that the token is new.
				String num = String.valueOf(GUID_Generator.getSecureRandom().nextLong());
				cs.setSessionAttribute ("validateRandNum", num);
				cs.setSessionAttribute ("isRandNumNew", "true");

			} else {
				// From here on the session already holds a token, so every later request must send
				// it back as the "validateRandNum" form or query value.
				cs.setSessionAttribute ("isRandNumNew", "false");
				str = cs.getFormAndQueryStrings().getStringValue("validateRandNum");
				// The submitted token must equal the one stored in the session. A missing form
				// value or any mismatch throws TaskRequestMalformedException, which processRequest
				// turns into a failed request before the task runs.
				if (str == null || !str.equals(cs.getSessionAttribute("validateRandNum"))) {
					// this random number does not match - skip request with error message
					throw new TaskRequestMalformedException("The CSRF token check failed.");
				}
			}
		}

		return ret;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
    // local, protected classes
    ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Custom SAX Content handler for a TaskProcessorController configuration file.
	 */
	private static class TaskProcessorControllerContentHandler extends DefaultContentHandler {

		private static final String ELEM_NAME_TPC = "taskProcessorController";
		
		private static final String ELEM_NAME_TASKENVS = "taskEnvelopes";
		private static final String ATTR_NAME_TASKENVS_DEFAULT = "default";

		private static final String ELEM_NAME_TASKENV = "taskEnvelope";
		private static final String ATTR_NAME_TASKENV_ID = "id";
		private static final String ATTR_NAME_TASKENV_DEF_CONTENT_TYPE = "defaultContentType";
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
		
		// context-sensitive state for the SAX processing
		private Map<String, TaskEnvelope> taskEnvelopes = new Hashtable<String, TaskEnvelope>();
		private String defaultEnvelope;
		private TaskEnvelope currentEnvelope;
		private InterfacePages adminPages = null;
		private InterfacePages viewerPages = null;
		private String defaultPageName;
		private Set<String> privateTasks = new HashSet<String>();
		private boolean showPrivateTaskIDs;
		
		// we use the same targetPages instance for adminPages and viewerPages
		private InterfacePages targetPages;
		
		/**
		 * @param path specifies the path to the file from which content will be loaded.
		 * @param router client programmatically may register tag listeners.
		 */
		public TaskProcessorControllerContentHandler(String path, MessageRouter router) {
			super(path, router);
		}
		
		/** @return the name of the default envelope defined in this configuration file */
		public String getDefaultEnvelope() {
			return defaultEnvelope;
		}

		/**
		 * @return map of all of the task envelope types defined in this configuration file. Each
		 * each element in the map describes how the processor handles success or failure for each
		 * task execution.
		 */
		public Map<String, TaskEnvelope> getTaskEnvelopePages() {
			return taskEnvelopes;
		}
		
		/** @return the TaskProcessorController's Admin pages */
		public InterfacePages getAdminPages() {
			return adminPages;
		}
		
		/** @return the TaskProcessorController's Viewer pages */
		public InterfacePages getViewerPages() {
			return viewerPages;
		}
		
		/** @return the TaskProcessorController's defined private task IDs */
		public Set<String> getPrivateTasks() {
			return privateTasks;
		}
		
		public boolean getShowPrivateTaskIDs() {
			return showPrivateTaskIDs;
		}

		/**
		 * SAX Callback: Receive notification of the start of an element.
		 *
		 * @param uri specifies the namespace URI of the element.
		 * @param localName specifies the local (tag) name of the element that is starting
		 * @param qName specifies the qualified name of the element that is starting
		 * @param attributes specifies the list of attributes that this element possesses
		 * @throws SAXException
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals(ELEM_NAME_TPC)) {
				// no special case processing 
			} else if (localName.equals(ELEM_NAME_TASKENVS)) {
				// The envelope named by the "default" attribute is recorded when the taskEnvelopes
				// element starts, before the envelopes themselves are read.
				processTaskEnvelopes(true, attributes.getValue(ATTR_NAME_TASKENVS_DEFAULT));
			} else if (localName.equals(ELEM_NAME_TASKENV)) {
				processTaskEnvelope(true, attributes.getValue(ATTR_NAME_TASKENV_ID), attributes.getValue(ATTR_NAME_TASKENV_DEF_CONTENT_TYPE), attributes.getValue(ATTR_NAME_TASKENV_DEF_ENCODERS));
			} else if (localName.equals(ELEM_NAME_SUCCESSPATH)) {
				String fileName = attributes.getValue(ATTR_NAME_SUCCESSPATH_FILENAME);
				// successPath and failurePath set values on the most recently started
				// taskEnvelope, so they must appear inside one.
				currentEnvelope.setSuccessPath(fileName);				
			} else if (localName.equals(ELEM_NAME_FAILUREPATH)) {
				String fileName = attributes.getValue(ATTR_NAME_FAILUREPATH_FILENAME);
				currentEnvelope.setFailurePath(fileName);
			} else if (localName.equals(ELEM_NAME_ADMIN_PAGES) || localName.equals(ELEM_NAME_VIEWER_PAGES)) {
				// adminPages and viewerPages both build into the single targetPages field.
				// endElement then assigns the finished instance to whichever of the two is
				// closing.
				processInterfacePages(true, attributes.getValue(ATTR_NAME_INTERFACE_PAGES_DEFAULT));
			} else if (localName.equals(ELEM_NAME_INTERFACE_PAGE)) {
				processInterfacePage(true, attributes.getValue(ATTR_NAME_INTERFACE_PAGE_PAGE),
						attributes.getValue(ATTR_NAME_INTERFACE_PAGE_FILE_NAME),
						attributes.getValue(ATTR_NAME_INTERFACE_PAGE_TAB_NAME));
			} else if (localName.equals(ELEM_NAME_PRIVATE_TASKS)) {
				// Boolean.parseBoolean returns false for a missing attribute or for any value
				// other than "true", ignoring case.
				this.showPrivateTaskIDs = Boolean.parseBoolean(attributes.getValue(ATTR_NAME_PRIVATE_TASKS_SHOW));
			} else if (localName.equals(ELEM_NAME_PRIVATE_TASK)) {
				processPrivateTask(attributes.getValue(ATTR_NAME_PRIVATE_TASK_ID));
			}
		}

		/**
		 * SAX Callback: Receive notification of the end of an element.
		 * 
		 * @param uri specifies the namespace URI of the element.
		 * @param localname specifies the local (tag) name of the element that is ending
		 * @param qName specifies the qualified name of the element that is ending
		 * @throws SAXException
		 */
		@Override
		public void endElement(String uri, String localname, String qName) throws SAXException {
			super.endElement(uri, localname, qName);
			// Every end tag reapplies the default page name to the current targetPages. That is
			// why the default page can be resolved after its pages have been added.
			processInterfacePages(false, null);
			if (localname.equals(ELEM_NAME_ADMIN_PAGES)) {
				adminPages = targetPages;
			} else if (localname.equals(ELEM_NAME_VIEWER_PAGES)) {
				viewerPages = targetPages;
			}
		}
		
		private void processTaskEnvelopes(boolean start, String defaultID) {
			if (start) {
				defaultEnvelope = defaultID;
			}
		}
			
		private void processTaskEnvelope(boolean start, String envelopeID, String defaultContentType, String defaultEncoderIDs) {
			if (start) {
				currentEnvelope = new TaskEnvelope();
				// A duplicate id replaces the earlier envelope in the map.
				taskEnvelopes.put(envelopeID, currentEnvelope);
				currentEnvelope.setDefaultContentType(defaultContentType);
				// Encoders are set only when non-empty, so an envelope without them keeps null and
				// gets no encoder chain.
				if (StringUtils.isNotEmpty(defaultEncoderIDs)) {
					currentEnvelope.setEncoders(defaultEncoderIDs);
				}				
			} else {
				currentEnvelope = null;
			}
		}
		
		private void processInterfacePages(boolean start, String defaultPage) {
			if (start) {
				this.targetPages = new InterfacePages();
				// A blank or missing "default" attribute leaves the previously recorded default
				// page name unchanged.
				if (defaultPage != null && !defaultPage.equals("")) {
					this.defaultPageName = defaultPage;
				}
			} else {
				if (this.defaultPageName != null) {
					this.targetPages.setDefaultPageName(this.defaultPageName);
				}
			}
		}

		private void processInterfacePage(boolean start, String pageName, String filename, String tabName) {
			if (start) {
				InterfacePageInfo interfacePage = new InterfacePageInfo(filename, tabName);
				this.targetPages.addPage(pageName, interfacePage);
			}
		}
		
		private void processPrivateTask(String taskId) {
			this.privateTasks.add(taskId);			
		}

	}
	

	/**
	 * The handlers for a specific task request.
	 * 
	 * This class contains the details of how to handle a successful task request,
	 * and how to handle a failed task request. These details are typically found
	 * in the configuration file for the TaskProcessorController.
	 */
	protected static class TaskEnvelope {
		/** the path to the web page that is included if the task succeeds. */
		private String successPath;
		/** the path to the web page that is included if the task fails. */
		private String failurePath;
		/** the content-type to use, if an output of MarkupOutput was generated. If the client
		 * explicitly specifies a content-type when the task is executed, that value
		 * will be used instead. */
		private String defaultContentType;
		
		/** the encoder chain that should be used for any markup content output.
		 * NULL if no encoder should be used. */
		private String encoders;
		
		/** @return an instance of string containing encoder group names */
		public String getEncoders() {
			return encoders;
		}
		
		/** sets a string containing encoder group names */
		public void setEncoders(String encoders) {
			this.encoders = encoders;
		}
		
		/** @return the failure path, may be null if no failure path has been defined */
		public String getFailurePath() {
			return failurePath;
		}
		public void setFailurePath(String failurePath) {
			this.failurePath = failurePath;
		}
		
		/** @return the file path to this class's success state. */
		public String getSuccessPath() {
			return successPath;
		}
		public void setSuccessPath(String successPath) {
			this.successPath = successPath;
		}
		
		/** @return the default content type, may be null if no default is specified */
		public String getDefaultContentType() {
		    return defaultContentType;
		}
		
		/** sets the content type to use when none has been specified, may be null */
		public void setDefaultContentType(String contentType) {
		    this.defaultContentType = contentType;
		}		
	}
	
	static class InterfacePageInfo {
		/** path to the file for this JSP page */
		private String path;
		/** the name for this tab */
		private String tabName;
		
		public InterfacePageInfo(String path, String tabName) {
			this.path = path;
			this.tabName = tabName;
		}
		
		/** @return the path to the file for this JSP page */
		public String getPath() {
			return path;
		}
		
		/** @return the name of this tab. */
		public String getTabName() {
			return tabName;
		}
	}
	
	static class InterfacePages {
		private HashList<String, InterfacePageInfo> pages;
		private InterfacePageInfo defaultPage;
		private String defaultPageName;
		
		// the tab names as a List<String>, this is lazily created by getTabNames
		private List<String> tabNames = null;
		
		public InterfacePages() {
			this.pages = new HashList<String, InterfacePageInfo>();
			this.defaultPage = null;
		}
		
		public void addPage(String pageID, InterfacePageInfo page) {
			this.pages.add(pageID, page);
		}
		
		public InterfacePageInfo getDefaultPage() {
			return this.defaultPage;
		}
		
		/** @return the name of the default page. */
		public String getDefaultPageName() {
			return this.defaultPageName;
		}
		
		/** sets the name of the default page and looks up the matching page. */
		public void setDefaultPageName(String defaultPageName) {
			this.defaultPageName = defaultPageName;
			// The default page is looked up immediately, so it is only found if its page was added
			// before this call.
			this.defaultPage = this.pages.get(this.defaultPageName);
		}
			
		/**
		 * Unknown page IDs throw IllegalArgumentException. Call hasPage first to avoid the
		 * exception.
		 */
		public InterfacePageInfo getPage(String pageID) {
			if(!this.pages.containsKey(pageID)) {
				throw new IllegalArgumentException("The Task Interface page '" + pageID + "' does not exist.");
			}
			
			return this.pages.get(pageID);
		}
		
		public boolean hasPage(String pageID) {
			return this.pages.containsKey(pageID);
		}
		
		public Iterator<String> getPageNames() {
			
			Iterator<String> i = this.pages.keys().iterator();
			
			return i;		
		}
		
		public Iterator<String> getTabNames() {
			
			// The tab names are built once from the current pages in insertion order. Pages added
			// after the first call do not appear in the list.
			if(this.tabNames == null) {
				
				this.tabNames = new ArrayList<String>(this.pages.size());
				
				for(int j = 0; j < this.pages.size(); j++) {
					InterfacePageInfo ipi = this.pages.get(j);
					this.tabNames.add(ipi.getTabName());
				}
			}
			
			return this.tabNames.iterator();		
		}
	}
	
	/**
	 * Compares two strings for order, ignoring case. Returns a negative result if str1
	 * appears lexicographically ahead of str2.
	 */
	private static class MyStringComparator implements Comparator<String>, Serializable {
	    
        private static final long serialVersionUID = -3164085815486437575L;
        public int compare(String str1, String str2) {
	        // Strings that differ only in case compare as equal.
	        return str1.compareToIgnoreCase(str2);
	    }
	}

}
