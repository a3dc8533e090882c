/*
 * Adds a fixed set of HTTP response headers to every request, then passes the request on down the
 * chain. init loads the header names and values from the resource bundle named by the
 * headerConfigFile init parameter, and doFilter reads that bundle on each request, so init must
 * run first.
 */
package com.ralrerix.web.filter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class GlobalHeadersFilter implements Filter 
{
	ResourceBundle mResBndl = null;
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		// Add every header configured in the resource bundle
		HttpServletResponse httpResponse = (HttpServletResponse)response;
		Enumeration keys = mResBndl.getKeys();
		while( keys.hasMoreElements() )
		{
			String key = (String)keys.nextElement();
			// addHeader appends rather than replaces, so a header with the same name that was set
			// earlier is kept as well.
			httpResponse.addHeader(key, mResBndl.getString(key));
		}
		
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		String headerConfigFile = config.getInitParameter("headerConfigFile");
		mResBndl = ResourceBundle.getBundle(headerConfigFile);
		
	}
	
	public void destroy()
	{
		mResBndl = null;
	}
}
