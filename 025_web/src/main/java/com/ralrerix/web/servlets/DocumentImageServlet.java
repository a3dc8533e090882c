/*
 * Answers GET requests by redirecting to an absolute URL made from the request's server name and
 * context path plus the part of the request URI starting at an images or savedimages segment. init
 * reads an optional scheme override, and doGet sends the redirect target built by getRedirectPath.
 */
package com.ralrerix.web.servlets;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentImageServlet extends HttpServlet {


    private static final long serialVersionUID = 1L;
    private String _imagesPath;
    private String _scheme;
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.DocumentImageServlet";

    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
        _imagesPath = getServletConfig().getInitParameter("imagesPath");
        _scheme = getServletConfig().getInitParameter("scheme");

        if (_imagesPath == null) {
            _imagesPath = "../../images";
        }
    }

 
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", request);
        }

        String redirectPath = request.getRequestURI();
        if (redirectPath != null) {
            response.sendRedirect(getRedirectPath(request, redirectPath));
        }
    }

    private String getRedirectPath(HttpServletRequest request, String requestUri) {

    	String images = "/images/";
    	String savedimages = "/savedimages/";
    	
        String scheme = request.getScheme();
        String port = ":" + request.getServerPort();

        if (StringUtils.isNotEmpty(_scheme)) {
            scheme = _scheme;
            port = "";
        }
        String serverContext = scheme + "://" + request.getServerName() + port + request.getContextPath();        

        int index = requestUri.toLowerCase(Locale.ENGLISH).indexOf(images);
        // A match at position 0 counts as a miss, the same as -1. For example, "/app/images/x.png"
        // matches at 4, so the resource path is "/images/x.png", while "/images/x.png" falls
        // through to the savedimages check.
        if(index <= 0) {
        	index = requestUri.toLowerCase(Locale.ENGLISH).indexOf(savedimages);
        } 
        if(index <= 0)
    	{
    		//images/savedimages not matched
    		return "";
    	}
    	
        String resourcePath = requestUri.substring(index);
        String target = serverContext + resourcePath;
        // CR and LF are stripped so that the redirect target stays on a single header line.
        Pattern p = Pattern.compile("\r|\n");
        return (p.matcher(target).replaceAll(""));
    }
}
