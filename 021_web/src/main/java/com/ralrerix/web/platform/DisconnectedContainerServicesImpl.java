/*
 * Models one web request and its response in memory for code that runs without a live servlet
 * container. Callers fill in the request side through setters and add methods: query string,
 * remote address, session ID, method, headers, cookies, form parameters, server variables and
 * attributes. The framework then reads these back through the ContainerServices getters. Response
 * effects such as headers, cookies, content type, binary markup, error code and status code are
 * only recorded in fields, where callers read them back by count and index. Path and resource
 * lookups resolve against the global context's base path, so setGlobalContext must run before
 * getRealPath, getResource, getResourcePaths or getApplicationPath.
 */
package com.ralrerix.web.platform;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.LRUHashList;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Namespace and encryption helpers called here but not defined in this class, such as
 * useNamespace, getNamespacePrefix, getNamespaceValue, isNamespacedName, getCookie,
 * getInitParameter and decrypt, come from its supertypes. Most collections below are created
 * lazily on first write, and readers return null or zero while a collection is still absent.
 */
public class DisconnectedContainerServicesImpl extends AbstractConfigurableContainerServices implements DisconnectedContainerServices {

  private static final String CLASSNAME  = "com.ralrerix.web.platform.DisconnectedContainerServicesImpl";

  private String _queryString;
  private String _remoteAddress;
  private String _sessionID;
  private String _method = "";
  /**
   * Request cookies are split by whether their name carried a namespace. addCookieToRequest
   * decides which map a cookie goes into, and getCookies decides which map a reader sees.
   */
  private HashList _nonNamespacedCookies;
  private HashList _namespacedCookies;
  /**
   * Response headers in insertion order; setHeaderValue keeps at most one entry per name.
   */
  private HashList _responseHeaders;
  private HashList _requestAttrs;
  private HashList _sessionAttrs;
  private HashList _applicationAttrs;
  /**
   * Request headers keyed by the lower-cased name, which makes getHeaderValue case-insensitive.
   */
  private HashMap _requestHeaders;
  /**
   * Stays null until setGlobalContext; getRealPath, getApplicationPath and getRequestServerName
   * dereference it without a null check.
   */
  private AppGlobalContext _globalContext = null;
  private ServerVariables _serverVariables;
  private ArrayList _responseCookies;
  /**
   * Built by the first getSessionStrings call and then reused, so it holds the session attributes
   * as they stood at that moment.
   */
  private SessionStrings _sessionStrings;
  private QueryStrings _queryStrings;
  private MarkupOutput _binaryMarkup;
  private String _contentType;
  /**
   * Only stored and returned; nothing in this class converts text with it.
   */
  private int _codePage;
  /**
   * Needed during MultipartRequest.parseRequest()
   */
  private MultipartRequest _multipartRequest;

  /**
   * Defaults to 200 and changes only through sendError; it is independent of statusCode below.
   */
  private int _errorCode = 200;
  private String _errorMsg = "";
  private boolean _cookielessSupported = false;
  private boolean _isRequestSecure = false;
  
  /**
   * Empty until setControllerName runs or getControllerName copies in the servlet name from the
   * global context.
   */
  private String _controllerName = "";
  /**
   * Cookie name that isSessionlessRequest looks up to decide whether the request carries a
   * session.
   */
  private static final String ASP_NET_SESSION_ID = "ASP.NET_SessionId";
  private int statusCode = 200;
  /**
   * Raised by invalidateHttpSession and readable through getCreateNewSessionValue; no other state
   * changes with it.
   */
  private boolean createNewSession = false;
  
  /**
   * Returns the namespaced map when useNamespace accepts the namespace, otherwise the plain map.
   * Either map is created empty on demand, so CookieStrings can iterate over it without a null
   * check.
   */
  protected HashList getCookies( ContainerServicesNamespace namespace ){
    HashList cookies;

    if (useNamespace( namespace )){
      if (_namespacedCookies  ==  null){
        _namespacedCookies  =  new HashList();
      }
      cookies = _namespacedCookies;
    } else {
      if (_nonNamespacedCookies  ==  null){
        _nonNamespacedCookies  =  new HashList();
      }
      cookies = _nonNamespacedCookies;
    }

    return cookies;
  }
  
  
  /**
   * Guard used by getters whose field must have been set beforehand. It logs at SEVERE before
   * throwing, and the message names both the missing item and the calling method.
   */
  private void checkNotNull(Object property, String itemName, String methodName) throws IllegalStateException {
    if (property == null) {
      IllegalStateException illegalStateException = new IllegalStateException("Failed to set the " +
                                                                              itemName +
                                                                              " prior to the call to " +
                                                                              methodName +
                                                                              " in " +
                                                                              CLASSNAME);

      // Log the exception.
      Log.logger.logp(Level.SEVERE, CLASSNAME, "checkNotNull", illegalStateException.getMessage(), illegalStateException);   

      throw illegalStateException;
    }
  }

  /**
   * Created on first use, so the count and index readers report an empty list instead of failing
   * before any header is set.
   */
  private HashList getResponseHeaders(){
    if (_responseHeaders  ==  null)
      _responseHeaders  =  new HashList();

    return _responseHeaders;
  }

  private ServerVariables getServerVariablesInstance(){
    if (_serverVariables  ==  null)
      _serverVariables  =  new ServerVariables();

    return _serverVariables;
  }



  public DisconnectedContainerServicesImpl() {
  }

  /**
   * Joins the base path and the given path with exactly one separator at the join, unless path
   * already starts with one. For example, with separator "/", base "/srv/app" and path
   * "img/a.gif", the result is "/srv/app/img/a.gif". A path of "/img/a.gif" gives the same result
   * without a doubled slash. The result is then made absolute. A null base path raises
   * IllegalStateException, and a null path fails on startsWith.
   */
  public String getRealPath(String path) {

    String methodName = "getRealPath";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", path);
    }
    String realPath = null;
    try {
      String basePath = _globalContext.getBasePath();

      checkNotNull(basePath, "base path", "getRealPath");

      if (path.startsWith(File.separator)) {
        realPath = basePath + path;
      }
      else {
        realPath = basePath + File.separator + path;
      }

      // getAbsolutePath only resolves a relative base against the working directory; it does not
      // collapse ".." segments.
      realPath = new File(realPath).getAbsolutePath();
      return realPath;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", realPath);
      }
    }
  }

  /**
   * Opens the resolved file directly from disk. A missing file is logged at WARNING and yields
   * null rather than an exception. The caller owns any stream returned and must close it.
   */
  public InputStream getResourceAsStream(String location) {

    String methodName = "getResourceAsStream";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", location);
    }
    String realPath = getRealPath(location);
    FileInputStream fileInput = null;
    try {
      fileInput = new FileInputStream(realPath);
    }
    catch (FileNotFoundException fileNotFoundException) {
      Log.logger.logp(Level.WARNING, CLASSNAME, methodName, fileNotFoundException.toString());   
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", fileInput);
      }
    }
    return fileInput;
  }

  /**
   * Throws IllegalStateException when setQueryString was never called or was given null.
   */
  public String getQueryString() {

    String methodName = "getQueryString";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      checkNotNull(_queryString, "query string", "getQueryString");
      return _queryString;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _queryString);
      }
    }
  }

  public String getRemoteAddress() {

    String methodName = "getRemoteAddress";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", _remoteAddress);
    }
    try {
      checkNotNull(_remoteAddress, "remote address", "getRemoteAddress");
      return _remoteAddress;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _remoteAddress);
      }
    }
  }

  public String getHeaderValue(String name) {

    String methodName = "getHeaderValue";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", name);
    }
    String value = null;
    try {
      // No headers have been added yet, so every name is absent.
      if (_requestHeaders == null) {
        return null;
      }
      // Lower-casing with Locale.ENGLISH matches the keys written by addRequestHeader and avoids
      // locale-specific case rules. A null name fails here with NullPointerException.
      value = (String)_requestHeaders.get(name.toLowerCase(Locale.ENGLISH));
      return value;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", value);
      }
    }
  }

  /**
   * Returns the live collection rather than a copy, so parameters added later through
   * addFormAndQueryString show up in an earlier returned QueryStrings.
   */
  public ContainerStringCollection getFormAndQueryStrings() {

    String methodName = "getFormAndQueryStrings";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }

    ContainerStringCollection stringCollection = null;
    try {
      // After a multipart body has been parsed, its collection replaces the plain query strings
      // entirely. It already contains the strings that handleMultipartRequest copied in before
      // parsing.
      if (_multipartRequest != null) {
        // Return all the POST parameters decoded out of the multipart request
        stringCollection = _multipartRequest.getFormAndQueryStrings();
        return stringCollection;
      }

      if (_queryStrings == null) {
        // Parameters are normally supplied through addFormAndQueryString
        _queryStrings = new QueryStrings();
      }
      stringCollection = _queryStrings;

    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", stringCollection);
      }

    }
    return stringCollection;
  }

  /**
   * Get all the cookies passed in the request
   * @return an object containing the cookie strings.
   */
  public ContainerStringCollection getCookieStrings(){
    // Uses the namespace reported by getCookieNamespace, so callers see only the cookie map that
    // namespace selects.
    return getCookieStrings( this.getCookieNamespace() );
  }

  /**
   * Get all the cookies passed in the request that are in the
   * given namespace.
   * @return an object containing the cookie strings.
   */
  public ContainerStringCollection getCookieStrings( ContainerServicesNamespace namespace ){
    ContainerStringCollection stringCollection = null;


    // Builds a fresh snapshot on every call, unlike getSessionStrings, so cookies added later
    // appear in the next result.
    stringCollection = new CookieStrings( namespace );

    return stringCollection;
  }
  
  /**
   * Get all the session variables in the current namespace.
   *
   * @return A collection with the session variables with non-null values.
   */
  public ContainerStringCollection getSessionStrings() {

    // Uses the namespace reported by getSessionNamespace.
    return getSessionStrings( this.getSessionNamespace() );
  }

  /**
   * Get all the session variables that can be interpreted as strings available in the
   * application's namespace.
   *
   * @return A collection with the session variables with non-null values.
   */
  public ContainerStringCollection getSessionStrings(ContainerServicesNamespace namespace) {

    // Only the first call's namespace is used to build the cached collection; later calls return
    // that same object whatever namespace they pass.
    if (_sessionStrings  ==  null) {
      _sessionStrings = new SessionStrings( namespace );
    }

    return _sessionStrings;
  }

  public void setNativeSessionAttribute(String name, Object value) {
    // Passes a null namespace, so whether the value is stored directly or in the namespaced form
    // depends on what useNamespace returns for null.
    setSessionAttribute(name, value, null);
  }

  public Object getRequestAttribute(String name) {

    String methodName = "getRequestAttribute";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", name);
    }
    Object value = null;
    try {
      if (name == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to getRequestAttribute of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      // Nothing has been stored yet, so any name is absent.
      if (_requestAttrs == null) {
        return null;
      }
      value = _requestAttrs.get(name);
      return value;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", value);
      }
    }
  }

  /**
   * Rejects a null name but accepts a null value. The map is created on the first write.
   */
  public void setRequestAttribute(String name, Object value) {

    String methodName = "setRequestAttribute";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[] {name, value});
    }
    try {
      if (name == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setRequestAttribute of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      if (_requestAttrs == null) {
        _requestAttrs = new HashList();
      }
      _requestAttrs.put(name, value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  public void setSessionAttribute(String name, Object value) {

    // Stores under the namespace reported by getSessionNamespace.
    setSessionAttribute( name, value, getSessionNamespace() );
  }

  /**
   * For a namespaced store, the session key prefix+name holds one serialized LRUHashList that maps
   * each namespace value to its own value for that name. The stored list is loaded first, so other
   * namespaces' entries survive. The new entry is then added, and the list is written back as a
   * string. Because the LRUHashList is given the capacity from getSessionNamespaceCapacity, that
   * capacity bounds how many namespaces keep a value per name.
   */
  public void setSessionAttribute(String name, Object value, ContainerServicesNamespace namespace){
    String methodName = "setSessionAttribute";

    if (name == null) {
      IllegalArgumentException illegalArguementException = new IllegalArgumentException(
          "NULL Pointer sent to setSessionAttribute of " +
          CLASSNAME);

      // Log the exception.
      Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, illegalArguementException.getMessage(), illegalArguementException);   

      throw illegalArguementException;
    }

    // Created here so both branches below can write without a null check.
    if (_sessionAttrs  ==  null) {
      _sessionAttrs = new HashList();
    }

    if (useNamespace( namespace )){
      // Get the list of all namespace attributes for this unqualified name.
      String namespaceList = (String)_sessionAttrs.get( getNamespacePrefix() + name );

      // Adds a single attribute to the list of namespace attributes
      LRUHashList hashList = new LRUHashList( getSessionNamespaceCapacity() );
      // Loading the existing string before the put keeps the other namespaces' values. Building an
      // empty list instead would drop them on every write.
      hashList.load( namespaceList );

      hashList.put( getNamespaceValue( namespace ), value );
      // The whole list is written back as a string under the prefixed key. A raw session key
      // therefore differs from the name the caller passed.
      _sessionAttrs.put(  getNamespacePrefix() + name , hashList.toString() );
    } else {
      // Non-namespaced values are stored as given under the exact name.
      _sessionAttrs.put(name, value);
    }
  }

  /**
   * Appends in call order without checking names, so two cookies with the same name are both kept
   * and both reported by getResponseCookie.
   */
  public void addCookieToResponse(GenericCookie cookie){
    String methodName = "addCookieToResponse";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", cookie);
    }
    try {
      if (cookie == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to addCookieToResponse of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      if (_responseCookies == null) {
        _responseCookies = new ArrayList();
      }
      _responseCookies.add(cookie);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Read straight from the global context; getContextPath builds on this value when no contextPath
   * init parameter is set.
   */
  public String getApplicationPath() {

    String methodName = "getApplicationPath";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    String path = null;
    try {
      path = _globalContext.getApplicationPath();
      return path;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", path);
      }
    }
  }

  /**
   * Returns null until handleMultipartRequest has run, and for any name the parsed body did not
   * contain.
   */
  public PostedFile getPostedFile(String name) {
    PostedFile postedFile =  null;

    if (_multipartRequest != null) {
      postedFile = _multipartRequest.getFileParameter(name);
    }
    return postedFile;
  }
  
  public String getRequestServerName() {

    String methodName = "getRequestServerName";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    String serverName = null;
    try {
      serverName = _globalContext.getRequestServerName();
      return serverName;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", serverName);
      }
    }
  }

  /**
   * Throws IllegalStateException until setSessionID has supplied a value; setSessionID rejects
   * null, so once set the field stays non-null.
   */
  public String getSessionID() {

    String methodName = "getSessionID";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      checkNotNull(_sessionID, "session ID", "getSessionID");
      return _sessionID;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _sessionID);
      }
    }
  }

  /**
   * _method starts as "" and setMethod rejects null, so this returns "" until setMethod is called.
   */
  public String getMethod() {

    String methodName = "getMethod";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      checkNotNull(_method, "method", "getMethod");
      return _method;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _method);
      }
    }
  }

  // Falls back to the servlet name of the global context when no controller name is set.
  protected String getControllerName() {

    // The servlet name is copied into the field, so later calls return it without consulting the
    // global context. The lookup repeats only while the stored name is still empty.
    if(StringUtils.isEmpty(_controllerName)){
      if(_globalContext != null){
        _controllerName = _globalContext.getServletName();
      }
    }
    
    return _controllerName;
  }
  
  public void setControllerName(String controllerName) {
    _controllerName = controllerName;
  }
  

  /**
   * The content type is taken from the output only when it is non-empty; otherwise any value from
   * setContentType is kept. A null output fails on its first getContentType call.
   */
  public void sendBinaryContent(MarkupOutput output) {
    _binaryMarkup = output;
    if (output.getContentType() != null && output.getContentType().length() > 0){
      _contentType = output.getContentType();
    }
  }

  /**
   * Set the type of the returned content.
   * @param contentType The type of the returned content.
   */
  public void setContentType(String contentType) {
    _contentType = contentType;
  }

  /**
   * Removing before adding keeps one entry per header name. For example, setting "Cache-Control"
   * twice leaves only the second value, and getResponseHeadersCount stays at 1. Null names and
   * null values are both rejected.
   */
  public void setHeaderValue(String name, String value) {

    String methodName = "setHeaderValue";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", new Object[] {name, value});
    }

    try {
      if (name == null || value == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setHeaderValue of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      if (getResponseHeaders().containsKey(name)) {
        getResponseHeaders().remove(name);
      }
      getResponseHeaders().add(name ,value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Adds a form or query parameter value under the given name.
   * @param name The parameter name.
   * @param value The parameter value.
   */
  public void addFormAndQueryString(String name, String value) {

    String methodName = "addFormAndQueryString";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new String[] {name, value});
    }
    try {
      if (_queryStrings == null) {
        _queryStrings = new QueryStrings();
      }
      _queryStrings.addStringKeyValue(name, value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Accepts null, which makes a later getQueryString throw IllegalStateException.
   */
  public void setQueryString(String qs) {

    String methodName = "setQueryString";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", qs);
    }
    try {
      _queryString = qs;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Null is rejected here, so getRemoteAddress can only fail while the address has never been set.
   */
  public void setRemoteAddress(String remoteAddress) {

    String methodName = "setRemoteAddress";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", remoteAddress);
    }
    try {
      if (remoteAddress == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setRemoteAddress of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      _remoteAddress = remoteAddress;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Null is rejected so that the checkNotNull in getSessionID can only fail before the first call
   * here.
   */
  public void setSessionID(String sessionID) {

    String methodName = "setSessionID";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", sessionID);
    }
    try {
      if (sessionID == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setSessionID of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      _sessionID = sessionID;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Null is rejected; an empty string is accepted and is also the initial value.
   */
  public void setMethod(String method) {

    String methodName = "setMethod";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", method);
    }
    try {
      if (method == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setMethod of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      _method = method;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Zero until the first addCookieToResponse call creates the list.
   */
  public int getResponseCookiesCount() {

    String methodName = "getResponseCookiesCount";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY");
    }
    int count = 0;
    try {
      if (_responseCookies == null) {
        return 0;
      }
      count = _responseCookies.size();
      return count;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", Integer.valueOf(count));
      }
    }

  }

  /**
   * Positions follow addCookieToResponse order. An index outside 0 to count-1 makes ArrayList
   * throw IndexOutOfBoundsException.
   */
  public GenericCookie getResponseCookie(int index) {

    String methodName = "getResponseCookie";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", Integer.valueOf(index));
    }
    GenericCookie cookie = null;
    try {
      if (_responseCookies == null) {
        return null;
      }
      cookie = (GenericCookie)_responseCookies.get(index);
      return cookie;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", cookie);
      }
    }
  }

  public int getRequestAttributesCount() {

    String methodName = "getRequestAttributesCount";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY");
    }
    int count = 0;
    try {
      if (_requestAttrs == null) {
        return 0;
      }
      count = _requestAttrs.size();
      return count;
    }

    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", Integer.valueOf(count));
      }
    }
  }

  /**
   * Position-based view of the request attributes, used with getRequestAttributesCount and
   * getRequestAttribute(int) to walk every entry.
   */
  public String getRequestAttributeName(int index) {

    String methodName = "getRequestAttributeName";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", Integer.valueOf(index));
    }
    String name = null;
    try {
      if (_requestAttrs == null) {
        return null;
      }
      name = (String)_requestAttrs.getKey(index);
      return name;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", name);
      }
    }
  }

  public Object getRequestAttribute(int index) {

    String methodName = "getRequestAttribute";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", String.valueOf(index));
    }
    Object attribute = null;
    try {
      if (_requestAttrs == null) {
        return null;
      }
      // Positional lookup matching the key from getRequestAttributeName at the same index.
      attribute = _requestAttrs.get(index);
      return attribute;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", attribute);
      }
    }
  }

  /**
   * Counts raw stored keys; each namespaced name counts once, however many namespaces hold a value
   * for it.
   */
  public int getSessionAttributesCount() {

    String methodName = "getSessionAttributesCount";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY");
    }
    int count = 0;
    try {
      if (_sessionAttrs != null) {
        count = _sessionAttrs.size();
      }
      return count;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", String.valueOf(count));
      }
    }
  }

  /**
   * Returns the stored key, which for namespaced attributes is the prefixed name, not the name
   * passed to setSessionAttribute.
   */
  public String getSessionAttributeName(int index) {

    String methodName = "getSessionAttributeName";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", String.valueOf(index));
    }
    String name = null;
    try {
      if (_sessionAttrs == null) {
        return null;
      }
      name = (String)_sessionAttrs.getKey(index);
      return name;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", name);
      }
    }
  }

  /**
   * For namespaced keys this is the serialized LRUHashList string, not the value of any one
   * namespace; getSessionAttribute(String, namespace) decodes it.
   */
  public Object getSessionAttribute(int index) {

    String methodName = "getSessionAttribute";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", String.valueOf(index));
    }

    Object attribute = null;
    try {
      if (_sessionAttrs == null) {
        return null;
      }
      attribute = _sessionAttrs.get(index);
      return attribute;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", attribute);
      }

    }
  }

  /**
   * Null until sendBinaryContent stores an output.
   */
  public MarkupOutput getBinaryMarkup() {

    String methodName = "getBinaryMarkup";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "Property value", _binaryMarkup);
    }
    return _binaryMarkup;
  }

  /**
   * A later header with the same name, in any letter case, replaces the earlier value because both
   * map to the same lower-cased key. A null name fails on toLowerCase.
   */
  public void addRequestHeader(String name, String value) {

    String methodName = "addRequestHeader";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", new String[]{name, value});
    }
    try {
      if (_requestHeaders == null) {
        _requestHeaders = new HashMap();
      }
      _requestHeaders.put(name.toLowerCase(Locale.ENGLISH), value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * A name that isNamespacedName recognizes is stored under getRealName(name) and tagged with the
   * current cookie namespace. Any other name is stored as given with no namespace. In both maps
   * the first cookie for a name wins; later duplicates are logged at INFO and dropped.
   */
  public void addCookieToRequest(String name, String value) {

    String methodName = "addCookieToRequest";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new String[] {name, value});
    }
    // The wrapper is created before the duplicate check, so a dropped duplicate only costs this
    // unused object.
    CookieWrapper cookie = null;
    
    if(isNamespacedName(name)){
      String namedName = getRealName(name);
      cookie = new CookieWrapper(namedName, value, getCookieNamespace() );
      
      if(_namespacedCookies == null){
        _namespacedCookies = new HashList();
      }
      
      if(!_namespacedCookies.containsKey(namedName)) {
        // The key is the stripped name, so CookieStrings later reports namespaced cookies without
        // their prefix.
        _namespacedCookies.put( namedName , cookie);
      } else {
        Log.logger.logp( Level.INFO,
            CLASSNAME,
            methodName,
            "Ignoring duplicate cookie with name:" + namedName);
      }
          
    } else {
      cookie = new CookieWrapper(name, value, null);
      
      if(_nonNamespacedCookies == null){
        _nonNamespacedCookies = new HashList();
      }
      
      if (!_nonNamespacedCookies.containsKey(name)) {
        _nonNamespacedCookies.put( name, cookie);
      } else {
        Log.logger.logp(Level.INFO,
            CLASSNAME,
            methodName,
            "Ignoring duplicate cookie with name:" + name);
      }
    }
  }

  /**
   * Get the content type of the response.
   * @return The content type of the response.
   */
  public String getContentType() {

    String methodName = "getContentType";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", _contentType);
    }

    return _contentType;
  }

  /**
   * Get the number of the response headers properties.
   * @return The number of response header properties.
   */
  public int getResponseHeadersCount() {

    String methodName = "getResponseHeadersCount";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", String.valueOf(getResponseHeaders().size()));
    }

    return getResponseHeaders().size();
  }

  /**
   * Get the name of the property at the given index.
   * @param index The index of the property for which the name needs to be found.
   * @return The name of the property.
   */
  public String getResponseHeaderName(int index) {
    String methodName = "getResponseHeaderName";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", (String) getResponseHeaders().getKey(index));
    }

    return (String) getResponseHeaders().getKey(index);
  }

  /**
   * Get the value of the property at the given index.
   * @param index The index of the property for which the value needs to be found.
   * @return The value of the property.
   */
  public String getResponseHeaderValue(int index) {
    String methodName = "getResponseHeaderValue";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", (String) getResponseHeaders().get(index));
    }

    return (String) getResponseHeaders().get(index);
  }

  /**
   * The existing form and query strings are copied into the new MultipartRequest before parsing,
   * so parameters added earlier survive alongside the posted fields. The content-type header is
   * read for the parse, since for multipart bodies it carries the part boundary. The raw bytes are
   * then wrapped in a stream.
   */
  public void handleMultipartRequest(byte[] requestData) throws IOException{

    String methodName = "handleMultipartRequest";
    if( Log.logger.isLoggable(Level.FINEST) ){
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY");
    }
    // The posted data is copied into the request strings directly.
    MultipartRequest request = null;

    try {
      request = new MultipartRequest();

      try {
        // Runs before _multipartRequest is replaced, so on a first call it copies the plain query
        // strings. If a body was already parsed, it copies that earlier request's collection
        // instead.
        request.copyParameters( getFormAndQueryStrings() );

        String contentType = getHeaderValue("content-type");
        // Copy the contents to a byte array stream
        ByteArrayInputStream stream = new ByteArrayInputStream( requestData );
        request.parseRequest( contentType, stream );

      } catch( FileNotFoundException fileNotFoundException ){
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, fileNotFoundException.toString(), fileNotFoundException);   
      }
      _multipartRequest = request;
    } finally {
      if( Log.logger.isLoggable(Level.FINEST) ){
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }

  }

  public AppGlobalContext getGlobalContext() {
    String methodName = "getGlobalContext";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      return _globalContext;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _globalContext);
      }
    }
  }

  /**
   * Null is rejected, so once set the context stays non-null for the path methods that dereference
   * it.
   */
  public void setGlobalContext(AppGlobalContext value) {
    String methodName = "setGlobalContext";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", value);
    }
    try {
      if (value == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setGlobalContext of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      _globalContext = value;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  public Object getSessionAttribute(String name) {
    // Reads under the namespace reported by getSessionNamespace.
    return getSessionAttribute( name, getSessionNamespace() );
  }
    
  /**
   * A namespaced read decodes the string stored under prefix+name into a temporary LRUHashList and
   * returns the entry for this namespace's value. The list is never written back, so reading
   * leaves the stored string unchanged. A name stored without a namespace is found only through
   * the plain branch, and the reverse also holds.
   */
  public Object getSessionAttribute(String name, ContainerServicesNamespace namespace) {

    String methodName = "getSessionAttribute";
    if (name == null) {
      IllegalArgumentException illegalArguementException = new IllegalArgumentException(
          "NULL Pointer sent to getSessionAttribute of " +
          CLASSNAME);

      // Log the exception.
      Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, illegalArguementException.getMessage(), illegalArguementException);   

      throw illegalArguementException;
    }

    // No session attribute has been stored yet, so any name reads as null.
    if (_sessionAttrs == null) {
      return null;
    }
    Object returnAttr;
    if (useNamespace( namespace )){
      String namespaceList = (String)_sessionAttrs.get( getNamespacePrefix() + name );
      LRUHashList hashList = new LRUHashList(getSessionNamespaceCapacity() );
      hashList.load( namespaceList );
      returnAttr  = hashList.get( getNamespaceValue( namespace ) );
    } else {
      returnAttr = _sessionAttrs.get(name);
    }
    return returnAttr;
  }

  /**
   * Application attributes live only in this instance; they are not shared with any other
   * DisconnectedContainerServicesImpl.
   */
  public int getApplicationAttributesCount() {

    String methodName = "getApplicationAttributesCount";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY");
    }
    int count = 0;
    try {
      if (_applicationAttrs == null) {
        return 0;
      }
      count = _applicationAttrs.size();
      return count;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", Integer.valueOf(count));
      }
    }

  }

  /**
   * Position-based key lookup used to walk every application attribute by index.
   */
  public String getApplicationAttributeName(int index) {

    String methodName = "getApplicationAttributeName";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", Integer.valueOf(index));
    }
    String name = null;
    try {
      if (_applicationAttrs == null) {
        return null;
      }
      name = (String)_applicationAttrs.getKey(index);
      return name;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", name);
      }
    }
  }

  public Object getApplicationAttribute(int index) {

    String methodName = "getApplicationAttribute";
    if (Log.logger.isLoggable(Level.FINEST)) {
      Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", String.valueOf(index));
    }
    Object attribute = null;
    try {
      if (_applicationAttrs == null) {
        return null;
      }
      attribute = _applicationAttrs.get(index);
      return attribute;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN", attribute);
      }
    }
  }

  /**
   * Rejects a null name. It returns null both when nothing is stored and when the stored value
   * itself is null.
   */
  public Object getApplicationAttribute(String name) {

    String methodName = "getApplicationAttribute";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", name);
    }
    Object value = null;
    try {
      if (name == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to getApplicationAttribute of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      if (_applicationAttrs == null) {
        return null;
      }
      value = _applicationAttrs.get(name);
      return value;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", value);
      }
    }
  }

  /**
   * Accepts a null value. The map is created on the first write.
   */
  public void setApplicationAttribute(String name, Object value) {

    String methodName = "setApplicationAttribute";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[] {name, value});
    }
    try {
      if (name == null) {
        IllegalArgumentException ie = new IllegalArgumentException(
            "NULL Pointer sent to setApplicationAttribute of " +
            CLASSNAME);
        Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
        throw ie;
      }
      if (_applicationAttrs == null) {
        _applicationAttrs = new HashList();
      }
      _applicationAttrs.put(name, value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Only records the code and always reports success; nothing is written anywhere. Any earlier
   * message from the two-argument form is kept.
   */
  public boolean sendError(int error) {

    String methodName = "sendError";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[] {Integer.valueOf(error)});
    }
    try {
      _errorCode = error;
      return true;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Records both parts for getErrorCode and getErrorMessage; a null message is stored as given.
   */
  public boolean sendError(int error, String message) {

    String methodName = "sendError";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[] {Integer.valueOf(error), message});
    }
    try {
      _errorCode = error;
      _errorMsg = message;
      return true;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Returns 200 until sendError is called.
   */
  public int getErrorCode() {

    String methodName = "getErrorCode";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      return _errorCode;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Returns an empty string until the two-argument sendError supplies a message.
   */
  public String getErrorMessage() {

    String methodName = "getErrorMessage";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      return _errorMsg;
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * Multi-valued store for server variables that maps each name to a List of strings in insertion
   * order. Values are added only through the private addStringValue methods, which the outer class
   * reaches through addServerVariable.
   */
  private static class ServerVariables implements ContainerStringCollection {

    private HashList _variables;

    public ServerVariables() {
      _variables = new HashList();
    }

    /**
     * Get the number of the name in the collection.
     * @return The number of the name in the collection.
     */
    public int getNameCount() {
      return _variables.size();
    }

    /**
     * Get a specific variable name in the collection.
     * @param index The index of the variable name.
     * @return The variable name at the given index.
     */
    public String getName(int index) {
      // Names are listed in the order their first value was added.
      return (String)_variables.getKey(index);
    }

    /**
     * Get the number of the variable values for a variable name.
     * @param name The name of the variable for which the values need to be found.
     * @return The number of the variable values.
     */
    public int getStringValueCount(String name) {
      return ((List)_variables.get(name)).size();
    }

    /**
     * Get the variable value without specifying the index. Equivalent to getStringValue(name, 0).
     * @param name The name of the variable.
     * @return The variable value.
     * @see #getStringValue(String, int)
     */
    public String getStringValue(String name) {
      // Returns null for an unknown name, because the two-argument form checks for a missing list.
      return getStringValue(name, 0); // get the first value
    }

    /**
     * Get a variable value for the given variable name at the given index.
     * @param name The name of the variable.
     * @param index The index of the variable value.
     * @return The variable value.
     */
    public String getStringValue(String name, int index) {
      String retStr = null;
      List values = (List)_variables.get(name);
      if (values != null) {
        // An index past the last value makes the List throw IndexOutOfBoundsException.
        retStr = (String)values.get(index);
      }
      return retStr;
    }

    /**
     * Null values are skipped, so a name added only with null never appears in getName. The first
     * non-null value creates the list, and later ones append to it.
     */
    private void addStringValue(String name, String value) {
      if (value == null) {
        return;
      }
      List values = null;
      if (_variables.containsKey(name)) {
        values = (List)_variables.get(name);
      }
      else {
        values = new ArrayList();
        _variables.add(name, values);
      }
      values.add(value);
    }

    /**
     * Each element goes through the single-value form, so order is preserved and null elements are
     * skipped; a null array adds nothing.
     */
    private void addStringValue(String name, String[] values) {
      if (values == null) {
        return;
      }
      for (int i=0; i<values.length; i++) {
        addStringValue(name, values[i]);
      }
    }

    /**
     * Returns null for every name, because this collection keeps string values only.
     */
    public Object getValue(String name) {
      // only string values are held here
      return null;
    }

    public Source getSource() {
      return Source.SERVER_VARIABLE;
    }

  }

  /**
   * Stored and returned only.
   */
  public void setCodePage(int value) {

    String methodName = "setCodePage";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", String.valueOf(value));
    }
    _codePage = value;
  }

  public int getCodePage() {

    String methodName = "getCodePage";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "Property value", String.valueOf(_codePage));
    }
    return _codePage;
  }

  public boolean isJavaURLSessionSupported() {
    // False unless setJavaURLSessionSupported(true) was called.
    return _cookielessSupported;
  }

  /** Sets whether cookieless support is supported. */
  public void setJavaURLSessionSupported(boolean javaURLSessionSupported) {
    _cookielessSupported = javaURLSessionSupported;
  }

  public ContainerStringCollection getServerVariables() {

    String methodName = "getServerVariables";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
    }
    try {
      // Creates the collection lazily, so callers always get a non-null, possibly empty
      // collection.
      return getServerVariablesInstance();
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", _sessionStrings);
      }
    }
  }

  public void addServerVariable(String name, String value) {

    String methodName = "addServerVariable";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new String[] {name, value});
    }
    try {
      // Multiple calls with the same name append values rather than replacing them.
      getServerVariablesInstance().addStringValue(name, value);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  public void addServerVariable(String name, String[] values) {

    String methodName = "addServerVariable";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[] {name, values});
    }
    try {
      getServerVariablesInstance().addStringValue(name, values);
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN");
      }
    }
  }

  /**
   * function to get the status code
   * @return int value for status code
   */
  public int getStatusCode() {
    // Separate from the error code set by sendError. It defaults to 200 and changes only through
    // setStatusCode.
    return statusCode;
  }
  
  /**
   * Set the status 
   * @param statusCode
   */
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
  
  public OutputStream getOutputStream(){
    // No stream exists in this container, and hasOutputStream reports false to match.
    return null;
  }

  public boolean hasOutputStream() {
    return false;
  }
  
  public boolean isRequestSecure() {
    return _isRequestSecure;
  }
  
  public void setRequestSecure(boolean isRequestSecure) {
    _isRequestSecure = isRequestSecure;
  }
  
  /**
   * Resolves through getRealPath, so a missing global context fails there. It returns a file URL
   * only when the file exists. A MalformedURLException is logged at SEVERE and also yields null.
   */
  public URL getResource( String resourcePathName ) {
    if(resourcePathName != null) {
      String path = getRealPath(resourcePathName);
      if(path != null) {
        File file = new File(path);
        try {
          if(file.exists())
            return file.toURI().toURL();
          else return null;
        } catch (MalformedURLException ex) {
          Log.logger.logp(Level.SEVERE, CLASSNAME, "getResource", "EXCEPTION", ex);
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the canonical paths of every regular file below the directory, sorted by the TreeSet;
   * subdirectories themselves are not listed. A path that is missing or is not a directory gives
   * the immutable empty set from Collections.emptySet.
   */
  public Set<String> getResourcePaths( String resPath ) {
    if(resPath != null) {
      String path = getRealPath(resPath);
      File file = new File(path);
        
      if(file.exists() && file.isDirectory()) {
        Set<String> resourcePathSet = new TreeSet<String>();
        add(resourcePathSet, file);
        return resourcePathSet;
      }
    }
    
    return Collections.<String>emptySet();
  }
  
  /**
   * Adds resources contained under the specified directory (including
   * those in sub directories) to the specified Set.
   * 
   * @param resourcePathSet The Set to add to
   * @param dir the directory for which to retrieve resources
   */
  private static void add(Set<String> resourcePathSet, File dir) {
    // Recurses once per directory level. listFiles returns null on an I/O error, which skips that
    // directory silently.
    if(dir == null)
      return;
    
    File[] files = dir.listFiles();
    if(files == null)
      return;
    
    for(int i=0; i<files.length; i++) {
      if(files[i].isDirectory()) {
        add(resourcePathSet, files[i]);
      } else {
        try {
          // getCanonicalPath resolves symbolic links and "." or ".." segments, so each file is
          // reported by its real location.
          resourcePathSet.add(files[i].getCanonicalPath());
        }catch(IOException ioe) {
          Log.logger.logp(Level.SEVERE, CLASSNAME, "add", "EXCEPTION", ioe);
        }
      }
    }
    
  }
  
  public String getAppServerInfo() {
    return null;
  }
  
  public String getContextPath(){
    
    // A non-empty contextPath init parameter takes priority over parsing the application path.
    String contextPath = getInitParameter("contextPath");
    if(StringUtils.isNotEmpty(contextPath)) {
      return contextPath;
    }
    
    String applicationPath = getApplicationPath();
    int start = 0;
    List<Integer> indexList = new ArrayList<Integer>();
    int index = 0;
    // Records each '/' position from left to right. The loop stops when indexOf returns -1, and
    // also when it returns 0 for a slash at the very start. For example, "c:/a/b/c/d/e" gives
    // positions 2, 4, 6, 8 and 10.
    while((index = applicationPath.indexOf('/', start))>0){
      start = index + 1;
      indexList.add(index);
    }
    
    // sample: c:/mstr/RalreRix/JSP/base
    System.out.println(indexList);
    // With the positions 2, 4, 6, 8 and 10, the result is substring(7, 8), which is "c". A path
    // with fewer than five recorded slashes falls through to null.
    if(indexList.size() >= 5) {
      // Takes the text between the third '/' and the second-to-last '/'. For the sample path, with
      // a leading "/" and a trailing "/" it would be "/c:/mstr/RalreRix/JSP/base/"; the slash
      // positions are 0, 3, 8, 22, 26 and 31, so the result is substring(9, 26), which is
      // "RalreRix/JSP". At least five slashes are required.
      return applicationPath.substring(indexList.get(2) + 1, indexList.get(indexList.size() - 2));
    }
    
    return null;
  }
  
  /**
   * The disconnected container keeps no session of its own, so no idle time limit is known.
   */
  public int getSessionMaxIdleTime() {
    return -1;
  }

  /**
   * Treats the request as sessionless when no ASP.NET_SessionId cookie is present or its native
   * value is empty.
   */
  public boolean isSessionlessRequest() {
    GenericCookie sessionIDCookie = getCookie(ASP_NET_SESSION_ID);
    return (sessionIDCookie == null) || StringUtils.isEmpty(sessionIDCookie.getNativeValue());
  }

  public boolean getCreateNewSessionValue() {
    return createNewSession;
  }
  
  public void setCreateNewSessionValue(boolean createNewSession) {
    this.createNewSession = createNewSession;
  }
  
  /**
   * Only raises the create-new-session flag; the stored session attributes and session ID are left
   * as they are.
   */
  public void invalidateHttpSession() {
    setCreateNewSessionValue(true);
  }


  /**
   * SessionStrings provides an implementation of getSessionStrings that is
   * specific to this class. It provides support for namespacing.
   */
  private class SessionStrings extends AbstractContainerStringCollection {
    private LinkedHashMap<String, Object> _attrCollection;

    SessionStrings( ContainerServicesNamespace namespace ) {
      super();
      _attrCollection = new LinkedHashMap<String, Object>();
      
      // Creates the outer session map when none exists yet, leaving the snapshot empty.
      if (_sessionAttrs  ==  null) {
        _sessionAttrs = new HashList();
      }
      else {
        ArrayList keyList = _sessionAttrs.getKeyList();
        for (int i=0; i<keyList.size(); i++) {

          String key = (String)keyList.get(i);
          // Strips any namespace prefix so the key can be looked up by its plain name. A
          // namespaced key and a plain key that strip to the same name both read the same value,
          // and the LinkedHashMap keeps a single entry for it.
          key = AbstractConfigurableContainerServices.getRealName( key );

          // Reads through the namespace-aware getter, so each namespaced key contributes only this
          // namespace's value. Null values are left out.
          Object value = getSessionAttribute( key, namespace );
          if (value  !=  null) {
            _attrCollection.put(key, value);
          }
        }
      }
    }

    protected LinkedHashMap<String, Object> getStringCollection() {
      return _attrCollection;
    }

    public Source getSource() {
      return Source.ATTRIBUTE;
    }
  }

  /**
   * Parameter store that maps each name to an ArrayList of values in the order they were added. It
   * is backed by _strings, which stays null until the first addStringKeyValue call.
   */
  private class QueryStrings implements ContainerStringCollection {
    private static final String CLASSNAME  = "com.ralrerix.web.platform.DisconnectedContainerServicesImpl$QueryStrings";

    QueryStrings() {
    }

    public int getNameCount() {

      String methodName = "getNameCount";
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY");
      }
      int count = 0;
      if (_strings != null) {
        count = _strings.size();
      }

      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", Integer.valueOf(count));
      }
      return count;
    }

    public String getName(int index) {

      String methodName = "getName";
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", Integer.valueOf(index));
      }
      String queryString = null;
      try {
        if (_strings == null) {
          return null;
        }
        queryString = (String)_strings.getKey(index);
        return queryString;
      }
      finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", queryString);
        }
      }
    }

    public int getStringValueCount(String name) {

      String methodName = "getStringValueCount";
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", name);
      }
      int count = 0;
      try {
        if (_strings == null) {
          return 0;
        }
        ArrayList values = (ArrayList)_strings.get(name);
        if (values == null) {
          return 0;
        }
        count = values.size();
        return count;
      }
      finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", Integer.valueOf(count));
        }
      }
    }

    public String getStringValue(String name) {
      return getStringValue(name, 0);
    }

    /**
     * Values are decrypted only here, on each read, and only when isEncryptedParameter or
     * isEncryptedByRedirect flags the name. getName and getStringValueCount work on the stored
     * values without decrypting.
     */
    public String getStringValue(String name, int index) {

      String methodName = "getStringValue";
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, methodName, "ENTRY", new Object[]{name, Integer.valueOf(index)});
      }
      String stringValue = null;
      try {
        if (_strings == null) {
          return null;
        }
        ArrayList values = (ArrayList)_strings.get(name);
        if (values == null) {
          return null;
        }
        else {
          // An index past the last value makes ArrayList throw IndexOutOfBoundsException before
          // any decryption.
          stringValue = (String)values.get(index);

          if( isEncryptedParameter(name) || isEncryptedByRedirect(name)){
            stringValue = decrypt(stringValue);
          }
        }

        return stringValue;
      }
      finally {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASSNAME, methodName, "RETURN", stringValue);
        }
      }
    }

    /**
     * Rejects a null key but stores a null value. A repeated key appends to the existing list
     * instead of replacing it, so "a"=1 then "a"=2 leaves two values for "a".
     */
    void addStringKeyValue(String key, String value){

      String methodName = "addStringKeyValue";
      if (Log.logger.isLoggable(Level.FINEST)) {
        Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "ENTRY", new Object[] {key, value});
      }
      try {
        if (key == null) {
          IllegalArgumentException ie = new IllegalArgumentException(
              "NULL Pointer supplied in call to addStringKeyValue in " + CLASSNAME);
          Log.logger.logp(Level.SEVERE, CLASSNAME, methodName, ie.getMessage(), ie);   
          throw ie;
        }

        if (_strings == null) {
          _strings = new HashList();
        }

        ArrayList values = null;
        if (_strings.containsKey(key)) {
          values = (ArrayList)_strings.get(key);
          values.add(value);
        }
        else {
          values = new ArrayList();
          values.add(value);
          _strings.add(key,values);
        }
      }
      finally {
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, CLASSNAME, methodName, "RETURN");
        }
      }
    }
    private HashList _strings;

    /**
     * Returns null for every name, because only string values are held here.
     */
    public Object getValue(String name) {
      // only string values are held here
      return null;
    }

    public Source getSource() {
      return Source.PARAMETER;
    }
  }

  /**
   * Snapshot of the cookie values visible in one namespace, taken when constructed.
   * getCookieStrings builds a new one on each call, so later cookies are included next time.
   */
  private class CookieStrings extends AbstractContainerStringCollection{

    private LinkedHashMap<String, Object> _attrCollection;

    CookieStrings( ContainerServicesNamespace namespace  ){
      super();
      String cookieKey;
      String cookieValue;

      _attrCollection = new LinkedHashMap<String, Object>();

      // Picks the namespaced or plain cookie map through getCookies, which creates an empty one if
      // needed, so the loop below never sees null.
      HashList cookies = getCookies( namespace );
      for ( int i=0; i<cookies.size(); i++ ){
        cookieKey = (String) cookies.getKey( i );

        // Keys are the names stored by addCookieToRequest, which for namespaced cookies are
        // already stripped of their prefix. Map order follows the order in which the cookies were
        // stored.
        cookieValue = ((GenericCookie)cookies.get(cookieKey)).getValue();
        _attrCollection.put( cookieKey, cookieValue );
      }
    }


    protected LinkedHashMap<String, Object> getStringCollection() {
      return _attrCollection;
    }

    public Source getSource() {
      return Source.COOKIE;
    }


  }

}
