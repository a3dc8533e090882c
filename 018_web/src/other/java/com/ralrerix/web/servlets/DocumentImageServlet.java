package com.ralrerix.web.servlets;

import com.ralrerix.utils.HttpUtils;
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

/**
 * This servlet is used to redirect images requests from a Document XML file to the correct place.
 */
public class DocumentImageServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private String _imagesPath;
    private String _scheme;

    /**
     * Used to print to the log file.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.servlets.DocumentImageServlet";

    /**
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        // Read and defaulted here, but getRedirectPath never uses this value.
        _imagesPath = getServletConfig().getInitParameter("imagesPath");
        // When set, this scheme replaces the request's scheme and the port is left out of the
        // redirect URL.
        _scheme = getServletConfig().getInitParameter("scheme");
        if (_imagesPath == null)
        {
            _imagesPath = "../../images";
        }
    }

    /**
     * 
     * Handles the GET requests. Redirects image links from a Document XML to an absolute URL below this
     * application's context path, keeping the part of the path that starts at the images or saved images folder.
     * 
     * @param request
     *            the request
     * @param response
     *            the response
     * @throws ServletException
     *             the servlet exception
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        if (Log.logger.isLoggable(Level.FINEST))
        {
            Log.logger.logp(Level.FINEST, CLASS_NAME, "doGet", "Property value", request);
        }

        String path = request.getRequestURI();

        if (path != null)
        {
            String url = getRedirectPath(request, path);

            // Redirect the browser to the requested static file
            HttpUtils.sendRedirect(request, response, url);
        }
    }

    private String getRedirectPath(HttpServletRequest request, String path)
    {
        String imagesStr = "/images/";
        String savedimagesStr = "/savedimages/";
        String scheme = request.getScheme();
        String port = ":" + request.getServerPort();
        if (StringUtils.isNotEmpty(_scheme))
        {
            scheme = _scheme;
            port = "";
        }
        String absoluteUrl = scheme + "://" + request.getServerName() + port + request.getContextPath();

        // Matching is case-insensitive, but the original casing of the path is kept in the
        // substring below.
        int index = path.toLowerCase(Locale.ENGLISH).indexOf(imagesStr);
        // An index of 0 means the match sits at the very start of the URI with nothing before it;
        // that case is treated the same as no match at all.
        if (index <= 0)
        {
            index = path.toLowerCase(Locale.ENGLISH).indexOf(savedimagesStr);
        }
        if (index <= 0)
        {
            return "";
        }
        // The slash in front of the folder name is kept, so it joins the context path directly.
        String subfolder = path.substring(index);

        String url = absoluteUrl + subfolder;

        // strip line breaks to prevent header injection
        return Pattern.compile("\r|\n").matcher(url).replaceAll("");
    }

}
