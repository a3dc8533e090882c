package com.ralrerix.web.controller;

import com.ralrerix.utils.FileLoader;
import com.ralrerix.utils.ObjectRegistry;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.function.FunctionalAction;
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

/**
 *
 * This class fetches the resources and delivers it to the client.
 *
 */
public class ResourceFeedController extends AppControllerImpl
{
    private static final String CLASS_NAME = "com.ralrerix.web.controller.ResourceFeedController";

    /** The configuration parameter for the HTTP proxy host. */
    public static final String INIT_PARAM_PROXY_URL = "ProxyURL";

    /** The configuration parameter for the HTTP proxy port. */
    public static final String INIT_PARAM_PROXY_PORT = "ProxyPort";

    /** The configuration parameter for the default user agent. */
    public static final String INIT_PARAM_DEFAULT_USER_AGENT = "Default-User-Agent";

    /** The configuration parameter to set status code from the response. By default it is false */
    public static final String SET_STATUS_CODE_FROM_RESPONSE = "set-status-code-from-response";

    /** The initialization parameter for the configuration file. */
    public static final String INIT_PARAM_CONFIG_FILE = "configFile";

    /** The parameter to transfer Authorization request header if present **/
    public static final String PARAM_TRANSFER_AUTH_HEADER = "transferAuthHeader";

    private String _proxyURL = "";

    private String _proxyPort = "";

    private String defaultUserAgent = "";

    private boolean isSetStatusCodeFromResponse = false;

    private ResourceFeedConfig _configFile = null;

    private String baseURL;

    /**
     * Communicates with the container and loads the configuration file.
     * <p>
     * Recognized init-parameters are:
     * <ul>
     * <li>configFile - Relative to web application file system path to the configuration file.</li>
     * <li>servletDeploymentName - Value returned as the base URL.</li>
     * </ul>
     * Recognized entries of the configuration file's parameters element are:
     * <ul>
     * <li>Default-User-Agent - Default value to use to fill the User-Agent HTTP
     * header in case it isn't present in the request from browser.</li>
     * <li>ProxyURL - HTTP proxy URL, used to open HTTP connections.</li>
     * <li>ProxyPort - HTTP proxy port, used to open HTTP connections.</li>
     * <li>set-status-code-from-response - Whether to pass the remote status code to the client.</li>
     * </ul>
     * @param containerServices Communicator with the container.
     */
    @Override
    public void initializeApp(ContainerServices containerServices)
    {
        final String METHOD_NAME = "initializeApp";

        ObjectRegistry.getInstance().bind("com.ralrerix.web.controller.AppController.ResourceFeedController", this);

        _configFile = new ResourceFeedConfig();

        try
        {
        	String realFileName = FileLoader.getRealPath(containerServices.getInitParameter(INIT_PARAM_CONFIG_FILE), containerServices);
            _configFile.load(realFileName);
        }
        catch (ConfigException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, "EXCEPTION", e);
        }

        if (_configFile != null)
        {
            ParameterInfoList infoList = (ParameterInfoList)_configFile.getElement("parameters");

            if (infoList != null)
            {
                _proxyURL = infoList.getParameterValue(INIT_PARAM_PROXY_URL);
                _proxyPort = infoList.getParameterValue(INIT_PARAM_PROXY_PORT);
                defaultUserAgent = infoList.getParameterValue(INIT_PARAM_DEFAULT_USER_AGENT);
                isSetStatusCodeFromResponse = "true".equals(infoList.getParameterValue(SET_STATUS_CODE_FROM_RESPONSE));
            }
        }

        if (containerServices.getInitParameter("servletDeploymentName") != null) {
            baseURL = containerServices.getInitParameter("servletDeploymentName");
        }
    }

    /** {@inheritDoc} */
    @Override
    public RequestState newRequestState()
    {
        return new ResourceFeedRequestState();
    }

    /**
     * Processes the request. This method reads the resource bytes from URL (server) and
     * transfers it to the client.
     * <p>
     * Recognized HTTP request parameters are:
     * <ul>
     *     <li>srcUrl - this parameter can be used to specify the fully qualified path to the server or file. <br>
     *     This attribute is <b>required</b> for the ResourceFeedController to work.</li>
     * </ul>
     *
     * @return <tt>false</tt> if the URL is malformed, its protocol is not allowed
     * or an I/O error occurred, <tt>true</tt> otherwise.
     */
    @Override
    public boolean processRequest(RequestState requestState)
    {
        final String METHOD_NAME = "processRequest";

        ResourceFeedRequestState state = (ResourceFeedRequestState) requestState;
        ContainerServices containerServices = state.getContainerServices();
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        RequestKeys rk = ControllerHelper.initializeRequestKeys(containerServices);

        // The exact name "srcURL" is tried first; otherwise the first parameter whose name matches
        // "srcUrl" ignoring case is used.
        String url = rk.getValue("srcURL");// this makes the url to be case sensitive
        if (url == null)
        {
            for (int i=0; i<rk.getNameCount(); i++)
            {
                if ("srcUrl".equalsIgnoreCase(rk.getName(i)))
                {
                    url = rk.getValue(rk.getName(i));
                    break;
                }
            }
        }

        try
        {
        	// The host must equal an allow-domains entry exactly, or the request is refused with
        	// 403 and true is returned.
        	if(isValidUrl(url))
        	{
        		URL myUrl = null;

	            try
	            {
	                myUrl = new URL(url);
	                String protocol = myUrl.getProtocol();
	                // Only http and https get past this point; any other scheme, such as file,
	                // gets 403. isValidProtocol below applies the same test again.
	                if(StringUtils.isNotEqual(protocol, "http") && StringUtils.isNotEqual(protocol,"https"))
	                {
	                	containerServices.setStatusCode(403);
	                	return false;
	                }
	            }
	            catch (MalformedURLException e)
	            {
	                output.append("Invalid URL");
	                Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", e);

	                return false;
	            }

	            if(!isValidProtocol(myUrl.getProtocol()))
	            {
	            	containerServices.setStatusCode(403);
	                return false;
	            }

	            URLConnection connection = FileLoader.getConnection(myUrl);

	            // The proxy is set in JVM-wide system properties, so it affects every connection
	            // in the process, not just this one.
	            setProxySettings();

	            String userAgent = containerServices.getHeaderValue("User-Agent");

	    		if(userAgent == null)
	    		{
	                FunctionalAction.perform(connection::setRequestProperty, "User-Agent", defaultUserAgent);
	    		}
	    		else
	    		{
	                FunctionalAction.perform(connection::setRequestProperty, "User-Agent", userAgent);
	    		}

                //check transferAuthHeader param
                String transferAuthHeader_str = rk.getValue(PARAM_TRANSFER_AUTH_HEADER);
                // The client's Authorization header is forwarded only when transferAuthHeader is
                // exactly "1" and the header is non-empty.
                if (transferAuthHeader_str != null && transferAuthHeader_str.equals("1"))
                {
                    String authHeader = containerServices.getHeaderValue("Authorization");
                    if (StringUtils.isNotEmpty(authHeader))
                    {
                        FunctionalAction.perform(connection::setRequestProperty, "Authorization", authHeader);
                    }
                }

	            // Reading the header fields opens the connection, so request properties set after
	            // this line are ignored.
	            Iterator keys = connection.getHeaderFields().keySet().iterator();

	            // A missing or disallowed content type gets 403 but still returns true, and
	            // nothing is copied to the client.
	            if (!isValidContentType(connection.getHeaderField("content-type")))
	            {
	            	containerServices.setStatusCode(403);
	                return true;
	            }

	            while (keys.hasNext())
	            {
	                String key = (String) keys.next();
	                if (key != null && !skipHeader(key))
	                {
	                    containerServices.setHeaderValue(key, connection.getHeaderField(key));
	                    if(key.equalsIgnoreCase("content-type"))
	                    {
	                        containerServices.setContentType(connection.getHeaderField(key));
	                    }
	                }
	            }

	            if(containerServices.getHeaderValue("Content-Disposition") == null)
	            {
	                // When the remote response gives no Content-Disposition, the last path segment
	                // of the URL is used as the file name; any query string stays in it.
	                containerServices.setHeaderValue("Content-Disposition", "filename="+url.substring(url.lastIndexOf("/")+1));
	            }

                // Map server status code to client
                if (isSetStatusCodeFromResponse && connection instanceof HttpURLConnection)
                {
                    // Without the set-status-code-from-response setting, the client gets the
                    // container's default status whatever the remote server returned.
                    containerServices.setStatusCode(((HttpURLConnection)connection).getResponseCode());
                }

	            if (containerServices.hasOutputStream())
	            {
					populateOutputStream(connection, containerServices.getOutputStream());
	            }
	            else
	            {
					// With no output stream available, the whole body is buffered in memory and
					// sent at once.
					ByteArrayOutputStream ba = new ByteArrayOutputStream();
	                populateOutputStream(connection, ba);

	                output.append(ba.toByteArray());

	                containerServices.sendBinaryContent(output);
	            }
        	}
        	else
        	{
        		containerServices.setStatusCode(403);
        		return true;
        	}
        }
        catch (IOException e)
        {
            output.append("Unexpected error occurred.");
            Log.logger.logp(Level.WARNING, CLASS_NAME, METHOD_NAME, "EXCEPTION", e);

            // The error text is sent only when there is no output stream, since bytes may already
            // have been written to one.
            if(!containerServices.hasOutputStream())
            {
            	containerServices.sendBinaryContent(output);
            }
            return false;
        }
        finally
        {
            state.setRequestComplete(true);
        }

        return true;
    }

	private void populateOutputStream(URLConnection connection, OutputStream outputStream) throws IOException
	{
		InputStream is = connection.getInputStream();
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		while ((bytesRead = is.read(buffer, 0, buffer.length)) != -1)
		{
			outputStream.write(buffer, 0, bytesRead);
		}

		// Flush and close the streams
		outputStream.flush();
		// The target stream is closed here, so nothing more can be written to the response
		// afterwards.
		outputStream.close();
		is.close();
	}

    /**
     * Returns <tt>true</tt> if the provided <code>key</code> should not be
     * moved from the original HTTP response into the client's response.
     * <p>
     * This implementation skips the server, date and transfer encoding headers.
     * @param key Name of the HTTP response field.
     * @return <tt>true</tt> if the provided <code>key</code> should not be
     * moved from the original HTTP response into the client's response, and
     * <tt>false</tt> otherwise.
     */
    protected boolean skipHeader(String key)
    {
        boolean skip = false;
        // The header names are matched ignoring case. Transfer-Encoding is skipped because the
        // copied body is no longer in its original framing.
        if (key.equalsIgnoreCase("Server") ||
            key.equalsIgnoreCase("Date") ||
            key.equalsIgnoreCase("Transfer-Encoding"))
        {
            skip = true;
        }
        return skip;
    }

    /**
     * Setups proxy correctly, to be able to access resources outside the
     * organization's firewall.
     */
    protected void setProxySettings()
    {
        Properties props = System.getProperties();
        if(StringUtils.isNotEmpty(_proxyURL))
        {
            props.setProperty("http.proxyHost", _proxyURL);
        }
        if(StringUtils.isNotEmpty(_proxyPort))
        {
            props.setProperty("http.proxyPort", _proxyPort);
        }
    }

    protected  boolean isValidProtocol(String protocol)
    {
    	return StringUtils.isEqual(protocol, "http") || StringUtils.isEqual(protocol, "https");
    }

	protected boolean isValidUrl(String url)
	{
		if(StringUtils.isEmpty(url))
		{
			return false;
		}
		else
		{
			String domain = extractDomainName(url.toLowerCase(Locale.ENGLISH));

			AllowDomains domainNodes = (AllowDomains) _configFile.getElement("allow-domains");

			// An allow-domains element is assumed present; if it is missing, the null result
			// throws here.
			for (int i = 0; i < domainNodes.size(); i++)
			{
				Domain domainNode = (Domain) domainNodes.get(i);
				String domainName = domainNode.getNodeValue();
				if( domainName != null && domainMatch (domain, domainName))
				{
					return true;
				}
			}
		}
		return false;
	}

	protected boolean isValidContentType(String contentType)
	{
		AllowContentTypes contentTypes = (AllowContentTypes) _configFile.getElement("allow-content-types");
		for (int i = 0; i < contentTypes.size(); i++)
		{
			ContentType contentTypeElement = (ContentType) contentTypes.get(i);
			String contentTypeString = contentTypeElement.getNodeValue();
			if(contentTypeString != null && contentTypeMatch(contentType, contentTypeString))
			{
				return true;
			}
		}
		return false;
	}

    protected boolean domainMatch(String domain, String patternString) {
        // This is an exact, case-sensitive match with no wildcards; the host was lower-cased
        // before this call.
        return domain.equals(patternString);
    }

    protected boolean contentTypeMatch(String contentType, String patterns)
    {
    	// The entry "*" allows any type, even a missing one; any other entry is matched as a
    	// substring, and a null content type then throws.
    	if("*".equals(patterns))
    	{
    		return true;
    	}

        if (contentType.indexOf(patterns) >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

	/** {@inheritDoc} */
    @Override
	public String getPage(RequestState requestState)
    {
		return "";
	}

	/** {@inheritDoc} */
	@Override
	public void errorAfterRedirect(RequestState requestState, Exception e)
    {
    	// No implementation
    }

	@Override
	public String getBaseURL(ContainerServices containerServices)
	{
		return baseURL;
	}

	/** {@inheritDoc} */
	@Override
	public ExternalSecurity newExternalSecurity()
	{
		return null;
	}

	@Override
	public void terminateApp()
	{
		super.terminateApp();
	}

    public String extractDomainName(String url)
    {
        try
        {
            return new URL(url).getHost();
        }
        catch (MalformedURLException e)
        {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "extractDomainName", "EXCEPTION", e);
            // When the URL cannot be parsed, the whole string is returned and compared against the
            // domains as it is.
            return url;
        }
    }
}
