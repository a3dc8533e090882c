/*
 * Redirects each GET to an absolute URL under the web application's /images/ folder. The URL is
 * built from the request's server name, its context path and the part of the request URI that
 * starts at /images/. An optional scheme init parameter replaces the request's scheme and drops
 * the port.
 */
package com.ralrerix.web.servlets;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A sample extension of HttpServlet that redirects image requests to the
 * images folder of the web application.
 * 
 */

public class DocumentImageServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;
  private String _imagesPath;
  private String _scheme;
  private static final String CLASS_NAME = "com.ralrerix.web.servlets.DocumentImageServlet";

  @SuppressWarnings("deprecation")
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    _imagesPath = getServletConfig().getInitParameter("imagesPath");
    _scheme = getServletConfig().getInitParameter("scheme");
    if (_imagesPath == null) {
      _imagesPath = "../../images";
    }
  }

  /**
   * Override the doGet() method.
   * 
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    if (Log.logger.isLoggable(Level.FINEST)) {
      // log the property value for development trace level(finest)
      Log.logger.logp(Level.FINEST, "com.ralrerix.web.servlets.DocumentImageServlet", "doGet", "Property value", request);
    }

    final String path1 = request.getRequestURI();

    // A null URI leaves the response untouched, so no redirect is sent.
    if (path1 != null) {
      String redirectPath = getRedirectPath(request, path1);
      response.sendRedirect(redirectPath);
    } 
  }
  
  private String getRedirectPath(HttpServletRequest request, String path1) {
    String imagesFolder = "/images/";
    
    String scheme = request.getScheme();
    String port = ":" + request.getServerPort();
    
    if (StringUtils.isNotEmpty(_scheme)) {
        scheme = _scheme;
        port = "";
    }
    
    String start = scheme + "://" + request.getServerName() + port
        + request.getContextPath();
    // The lowercased copy only finds the position, so the original case is kept; a URI without
    // /images/ makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
    start += path1.substring(path1.toLowerCase(Locale.ENGLISH).indexOf(imagesFolder));
    
    // remove any CR or LF chars
    Pattern pattern = Pattern.compile("\r|\n");
    // Stripping CR and LF keeps the Location header value on one line.
    Matcher match = pattern.matcher(start);
    return match.replaceAll("");
  }

}
