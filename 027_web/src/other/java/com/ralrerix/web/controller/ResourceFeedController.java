package com.ralrerix.web.controller;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.AllowContentTypes;
import com.ralrerix.web.app.AllowDomains;
import com.ralrerix.web.app.ContentType;
import com.ralrerix.web.app.Domain;
import com.ralrerix.web.app.ExternalSecurity;
import com.ralrerix.web.app.ResourceFeedConfig;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.web.platform.ParameterInfoList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class ResourceFeedController extends AppControllerImpl
{

    private static final String 				CLASS_NAME = "com.ralrerix.web.controller.ResourceFeedController";
	/** Initialization parameter for the Proxy URL. */
	public static final String INIT_PARAM_PROXY_URL = "ProxyURL";

	/** Initialization parameter for the Proxy Port. */
	public static final String INIT_PARAM_PROXY_PORT = "ProxyPort";

	/** Initialization parameter for the default user agent. */
	public static final String INIT_PARAM_DEFAULT_USER_AGENT = "Default-User-Agent";

	/**
	 * Initialization parameter True if the status code from the external
	 * resource retrieved via a URLConnection should be set into the HTTP
	 * response, false otherwise.
	 */
	public static final String SET_STATUS_CODE_FROM_RESPONSE = "set-status-code-from-response";
	
    /** Initialization parameter for the configFile. */
	public static final String INIT_PARAM_CONFIG_FILE = "configFile";

	/**
	 * Request parameter telling whether to transfer the Authorization header to
	 * the destination URL.
	 */
	public static final String PARAM_TRANSFER_AUTH_HEADER = "transferAuthHeader";
	
	/**
	 * The baseURL
	 */
	private String baseURL;
    
	/** Settings read from the configuration file */
	private String _proxyURL = "";
	private String _proxyPort = "";
	private String defaultUserAgent = "";
	private boolean isSetStatusCodeFromResponse = false;
	private ResourceFeedConfig _configFile = null;
	
	/**
	 * Initializes the resource feed application.
	 * 
	 * @param container
	 *            Container services provided by the web application container.
	 */
	public void initializeApp(ContainerServices container)
	{
	    // Registered under this name so other components can look up this controller through
	    // ObjectRegistry.
	    ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.ResourceFeedController", this);
        
        _configFile = new ResourceFeedConfig();
        // here immediately read the XML file to populate the data objects
        try
        {
            // If loading fails, the error is only logged and _configFile stays a non-null but
            // possibly empty config; the null check below is then always true.
            _configFile.initFromResource(FileLoader.getRealPath(container.getInitParameter(INIT_PARAM_CONFIG_FILE), container));
        }
        catch(ConfigException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeApp", "EXCEPTION", e);
        }
        if(_configFile != null)
        {
            ParameterInfoList parameters = (ParameterInfoList)_configFile.getElement("parameters");
            if (parameters != null){
                _proxyURL = parameters.getParameterValue(INIT_PARAM_PROXY_URL);
                _proxyPort = parameters.getParameterValue(INIT_PARAM_PROXY_PORT);
                defaultUserAgent = parameters.getParameterValue(INIT_PARAM_DEFAULT_USER_AGENT);
                // Only the exact string "true" turns this setting on.
                isSetStatusCodeFromResponse = "true".equals(parameters.getParameterValue(SET_STATUS_CODE_FROM_RESPONSE));
            }
        }
        
        if(container.getInitParameter("servletDeploymentName") != null)
        {
            // store servlet name in local field
            this.baseURL = container.getInitParameter("servletDeploymentName");
        }

	}

	/**
	 * Creates a new instance of ResourceFeedRequestState for each request.
	 * 
	 * @return RequestState A new ResourceFeedRequestState for each request.
	 */
	public RequestState newRequestState()
	{
		return new ResourceFeedRequestState();
	}

    public String getPage(RequestState state)
    {
		return "";
    }

	/**
	 * Handles the source URL passed in the request. Builds and returns the
	 * retrieved content as a MarkupOutput object.
	 * 
	 * @param stateIn
	 *            State object for the current request.
	 * @return boolean Information on whether the request has been successfully
	 *         handled or not.
	 */
	public boolean processRequest(RequestState stateIn)
	{
	    ResourceFeedRequestState state = (ResourceFeedRequestState)stateIn;
		ContainerServices cs = state.getContainerServices();
		MarkupOutput content = WebBeanFactory.getInstance().newMarkupOutput();
		RequestKeys requestKeys = ControllerHelper.initializeRequestKeys(cs);
		String url = requestKeys.getValue("srcURL");
		
		// Falls back to a case-insensitive search so that parameters like "srcurl" or "SRCURL" are
		// also accepted.
		if (url == null)
		{
			// check for this parameter ignoring case
			for (int i=0;i<requestKeys.getNameCount();i++)
			{
				String key = requestKeys.getName(i);
				if ("srcUrl".equalsIgnoreCase(key))
				{
					url = requestKeys.getValue(requestKeys.getName(i));
					break;
				}
			}
		}
		
		try
		{
			/**
			 * Security policy: only URLs whose domain is in the allowed
			 * domains list are fetched.
			 */
			if (isValidUrl(url) == false) {
				cs.setStatusCode(403);
				return true;
			}   

			URL urlObject;
			
			try
			{
				urlObject = new URL(url);
				
				String protocol = urlObject.getProtocol();
				// Same http/https check as isValidProtocol below; either one rejects other schemes
				// such as file or ftp with 403.
				if (StringUtils.isNotEqual(protocol, "http") && StringUtils.isNotEqual(protocol, "https")){
					cs.setStatusCode(403);
					return false;
				}

			}
			catch (MalformedURLException e)
			{
				content.append(e.getMessage());
				return false;
			}

			if (isValidProtocol(urlObject.getProtocol()) == false)
			{
				 cs.setStatusCode(403);
				 return false;
			}

			URLConnection urlConnection = urlObject.openConnection();
			// Sets JVM-wide system properties, so the proxy affects every http connection in the
			// process, not just this one.
			setProxySettings();
			
			String userAgentFromRequest = cs.getHeaderValue("User-Agent");
			if(userAgentFromRequest == null) {
				urlConnection.setRequestProperty("User-Agent", defaultUserAgent);
			}
			else {
			    urlConnection.setRequestProperty("User-Agent", userAgentFromRequest);
			}
				
			//send Authorization header to targeted server if transferAuthHeader=1.
			String transferAuth = requestKeys.getValue(PARAM_TRANSFER_AUTH_HEADER);
		    if (transferAuth != null && transferAuth.equals("1")){				
				String authHeader = cs.getHeaderValue("Authorization");
				if(StringUtils.isNotEmpty(authHeader)){					
							urlConnection.setRequestProperty("Authorization", authHeader);
				}
			}
			
			// getHeaderFields connects and fetches the response, so headers set on the connection
			// after this line are not sent.
			Iterator headerIter = urlConnection.getHeaderFields().keySet().iterator();
			
			// pass header information through to response object
			String contentType = urlConnection.getHeaderField("content-type");
			// A content type that is not allowed is answered with 403 before any header or body is
			// copied to the client.
			if (isValidContentType(contentType) == false)
			{
				 cs.setStatusCode(403);
				 return true;
			}
			
			while (headerIter.hasNext())
			{
				Object key = headerIter.next();
				if (key != null)
				{
					String keyStr = key.toString();
					
					if (skipHeader(keyStr) == false){
						cs.setHeaderValue(keyStr, urlConnection.getHeaderField(keyStr));
						if (keyStr.equalsIgnoreCase("content-type"))
						{
						    cs.setContentType(urlConnection.getHeaderField(keyStr));
						}
					}
				}
				
			}
			
			// set the content disposition if it isn't already set
			if(cs.getHeaderValue("Content-Disposition") == null)
			{
				String filenameStr = url.substring(url.lastIndexOf("/")+1);
				String contentDisposition = "filename=" + filenameStr;
				cs.setHeaderValue("Content-Disposition", contentDisposition);
			}

			if (isSetStatusCodeFromResponse && urlConnection instanceof HttpURLConnection){
				HttpURLConnection http = (HttpURLConnection) urlConnection;
				cs.setStatusCode(http.getResponseCode());
			}
			
			// Streams straight to the client when the container allows it; otherwise the whole
			// body is buffered in memory.
			if(cs.hasOutputStream())
			{
				populateOutputStream(urlConnection, cs.getOutputStream());
				return true;
			}

			// no output stream available, so send the content as binary
			// output so we don't lose data
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			populateOutputStream(urlConnection, aos);
			content.append(aos.toByteArray());
			cs.sendBinaryContent(content);
			
		}
		catch (IOException e)
		{
			// append the error message to the content
			content.append(e.getMessage());
			
			// send error to the output
			if (!cs.hasOutputStream()) {
				cs.sendBinaryContent(content);
			}
			
			return false;
		}
		finally
		{
		    // Runs on every path, including the early returns, so the request is always marked
		    // complete.
		    state.setRequestComplete(true);
		}
		return true;
	}
	
	public void errorAfterRedirect(RequestState state, Exception e)
	{
		// not used in resource feed
	}

	/**
	 * Retrieves the base URL.
	 * 
	 * @return baseURL
	 */
	public String getBaseURL(ContainerServices container)
	{
		return baseURL;
	}

	/**
	 * Not used in resource feed.
	 * 
	 * @return always null.
	 */
	public ExternalSecurity newExternalSecurity()
	{
		return null;
	}
	
    public void terminateApp()
    {
        super.terminateApp();
    }
    
	/**
	 * Closes both streams when it finishes, including the caller's output stream; if an exception
	 * is thrown part way through, neither is closed here.
	 */
	private void populateOutputStream(URLConnection conn, OutputStream os) throws IOException
	{
		byte[] buf = new byte[4096];
		InputStream in = conn.getInputStream();
		
		int bytesRead = 0;
		while((bytesRead = in.read(buf, 0, buf.length)) != -1)
		{
			os.write(buf, 0, bytesRead);
		}
		
		os.flush();
		os.close();
		in.close();
	}
    
    /**
     * These headers describe the upstream connection itself and are not copied into the client
     * response.
     */
    protected boolean skipHeader(String name)
    {
        boolean skip = false;
        if (name.equalsIgnoreCase("Server")
            || name.equalsIgnoreCase("Date")
            || name.equalsIgnoreCase("Transfer-Encoding"))
        {
            skip = true;
        }
        return skip;
    }
    
    protected void setProxySettings()
    {
    	Properties properties = System.getProperties();
    	if(StringUtils.isNotEmpty(_proxyURL)) 
    	{
    		properties.setProperty("http.proxyHost", _proxyURL);
    	}
    	if(StringUtils.isNotEmpty(_proxyPort)) 
    	{
    		properties.setProperty("http.proxyPort", _proxyPort);
    	}
    }

    protected boolean isValidProtocol(String protocol)
    {
    	return StringUtils.isEqual(protocol, "http") || StringUtils.isEqual(protocol, "https");
    }
    
    /**
     * The config element is used without a null check, so a config without allow-domains throws a
     * NullPointerException. The URL is lowercased, so allowed domains only match if they are
     * written in lowercase.
     */
    protected boolean isValidUrl(String url)
    {
	    if	(StringUtils.isEmpty(url))
	    	return false;

	    boolean valid = false;
	    
	    String fullName = extractDomainName(url.toLowerCase(Locale.ENGLISH));

	    AllowDomains allowDomains = (AllowDomains)_configFile.getElement("allow-domains");
	    for (int i=0; i<allowDomains.size(); i++)
	    {	
	    	String allowDomain = ((Domain)allowDomains.get(i)).getNodeValue();

	    	if (allowDomain != null && domainMatch(fullName, allowDomain))
	    	{
	    		valid = true;
	    		break;
	    	}	
	    }
	    
	    return valid;
    }

    protected boolean isValidContentType(String contentType)
    {
	    boolean valid = false;
	    
	    AllowContentTypes allowContentTypes = (AllowContentTypes)_configFile.getElement("allow-content-types");
	    for (int i=0; i<allowContentTypes.size(); i++)
	    {	
	    	String allowContentType = ((ContentType)allowContentTypes.get(i)).getNodeValue();

	    	if (allowContentType != null && contentTypeMatch(contentType, allowContentType))
	    	{
	    		valid = true;
	    		break;
	    	}	
	    }
	    
	    return valid;
    }

    /**
     * Exact string match only: "sub.example.com" does not match an allowed "example.com".
     */
    protected boolean domainMatch(String fullName, String allowDomain)
    {
    	// exact match against the allowed domain
    	if (fullName.equals(allowDomain))
    		return true;
    	else
    		return false;
    }

    /**
     * This is a substring test, e.g. allowed "image/png" matches "image/png; charset=x". A null
     * content type only passes with "*".
     */
    protected boolean contentTypeMatch(String contentType, String allowContentType)
    {
    	// "*" allows any content type; otherwise the allowed type must be contained in the content type
    	if (allowContentType.equals("*")) {
    		return true;
    	} else if (contentType != null && contentType.indexOf(allowContentType) >= 0) {
    		return true;
    	} else {
    		return false;
    	}
    		
    }
      
    public String extractDomainName(String url) {
    	int index = url.indexOf("://");
    	if (index >= 0) {
        	url = url.substring(index + "://".length());
    	}
    	int port = url.indexOf(":");
    	int slashIndex = url.indexOf("/");
    	if (port > 0) {
    		url = url.substring(0, port);
    	} else if (slashIndex > 0) {
    		url = url.substring(0, slashIndex);
    	} 
    	return url;
    }
}
