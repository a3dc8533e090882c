/*
 * Runs a metadata search through a FolderBean and shapes the request before and after the bean
 * does its work. handleEvent normalizes the object-type keys, fills in a missing root folder type
 * from a folder-links context, then configures the bean's search object. prepareBean either
 * restores an earlier search from XML or adds a manipulation-dialog child and a servlet name.
 * collectData checks the bean's result, filters shortcuts by target type, checks visibility and
 * records the search in page history. A static map of valid object types, built once from the
 * validObjectTypes parameter's default, is shared by every instance to filter type lists.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.FolderLink;
import com.ralrerix.web.app.beans.AppContextImpl;
import com.ralrerix.web.app.beans.ObjectManipulationDialogBean;
import com.ralrerix.web.app.beans.PageHistoryItem;
import com.ralrerix.web.app.beans.PageHistoryList;
import com.ralrerix.web.app.beans.SearchPageComponentImpl;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanError;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskParameterMetadata;

import java.util.HashMap;
import java.util.StringTokenizer;

public class MetadataSearchTask
  extends BeanTask
{
  public static final String PARAM_NAME_SEARCH_XML = "searchXML";
  /**
   * Field initializers run before the constructor body, so these three parameters are registered
   * ahead of searchId.
   */
  private TaskParameterMetadata searchXMLParam = addParameterMetadata("searchXML", "This is the search xml from previous search. The task will be performed on top of the pre-existing search.", false, null);
  public static final String PARAM_NAME_QUICKSEARCH = "quickSearch";
  private TaskParameterMetadata quickSearchParam = addParameterMetadata("quickSearch", "Whether to use quick search engine. False by default.", false, "false");
  public static final String PARAM_NAME_SEARCHFIELDS = "fields";
  private TaskParameterMetadata searchFieldsParam = addParameterMetadata("fields", "What fields to search on objects. 'name' by default.", false, "name");
  private TaskParameterMetadata validTypesParam;
  private TaskParameterMetadata searchIdParam;
  private static final String PARAM_NAME_SEARCH_ID = "searchId";
  private static final String PARAM_NAME_CONTEXT_ID = "folderLinksContextId";
  private static final String PARAM_NAME_FOLDER_ID = "rootFolderID";
  private static final String PARAM_NAME_FOLDER_TYPE = "rootFolderType";
  private static final String PARAM_NAME_STYLE_NAME = "styleName";
  private static final String PARAM_NAME_SUPPORT_OMD = "supportOMD";
  private static final String PARAM_NAME_SERVLET_NAME = "servletName";
  private static final String PARAM_NAME_SEARCH_DOMAIN = "searchDomain";
  private static final String PARAM_NAME_VALID_OBJECT_TYPE = "validObjectTypes";
  private static final String PARAM_NAME_OBJECT_TYPE = "objectType";
  private static final String PARAM_NAME_TARGET_OBJECT_TYPE = "targetObjectType";
  /**
   * Shared by all instances and filled once, under a lock on the map itself. Type lists from
   * requests are filtered against it.
   */
  private static HashMap<String, Boolean> validTypeMap = new HashMap<>();
  
  public MetadataSearchTask()
  {
    this.searchIdParam = addParameterMetadata("searchId", "existing search object id", false, "");
  }
  
  /**
   * Catches the validObjectTypes parameter when it is registered. Its default value, read with
   * null keys, seeds the shared type map only while the map is empty, so later instances reuse the
   * first set.
   */
  protected void registerParameterMetadata(TaskParameterMetadata parameterMetadata)
  {
    super.registerParameterMetadata(parameterMetadata);
    if (parameterMetadata.getName().equals("validObjectTypes"))
    {
      this.validTypesParam = parameterMetadata;
      synchronized (validTypeMap)
      {
        if (validTypeMap.isEmpty()) {
          BrowseTaskHelper.initTypeFilter(this.validTypesParam.getValue(null), validTypeMap);
        }
      }
    }
  }
  
  /**
   * Lets the bean collect data first, then turns an XML status of 4 into a TaskException whose
   * message replaceErrorDesc may replace. On success it narrows shortcuts, checks visibility and
   * updates history.
   */
  protected void collectData(BeanTaskRequestContext taskContext)
    throws TaskException
  {
    FolderBean folderBean = (FolderBean)taskContext.getWebBean();
    
    super.collectData(taskContext);
    if (folderBean.getXMLStatus() == 4)
    {
      WebBeanError lastError = taskContext.getWebBean().getErrorInfo();
      String errMesg = lastError.getErrorMessage();
      String errMesg2 = replaceErrorDesc(taskContext, lastError.getErrorCode(), errMesg);
      throw new TaskException(errMesg2, lastError.getCause());
    }
    try
    {
      String filterTypes = getTargetTypes(taskContext.getRequestKeys());
      WebFolder folder = folderBean.getFolderObject();
      if (StringUtils.isNotEmpty(filterTypes))
      {
        // After invalid types are filtered out, for example "3,8" becomes the array {3, 8}. Each
        // token must parse as an int, and filtering is skipped when the folder is null.
        StringTokenizer token = new StringTokenizer(filterTypes, ",");
        int[] typeFilter = new int[token.countTokens()];
        int i = 0;
        while (token.hasMoreElements()) {
          typeFilter[(i++)] = Integer.parseInt(token.nextToken());
        }
        if ((folder != null) && (typeFilter.length > 0)) {
          folder.filterShortcuts(typeFilter);
        }
      }
      if (folder != null) {
        folder.checkObjectVisibility(folderBean);
      }
    }
    catch (WebBeanException e)
    {
      throw new TaskException(e);
    }
    updatePageHistoryForSearch(taskContext);
  }
  
  /**
   * When the newest history page is the search page, replaces it with a clone whose state carries
   * the current search pattern and root folder keys. If there is no servlet component, no history
   * or a different top page, history is left unchanged.
   */
  private void updatePageHistoryForSearch(BeanTaskRequestContext taskContext)
  {
    ServletWebComponent swc = taskContext.getWebServletComponent();
    if (swc != null)
    {
      PageHistoryList history = swc.getPageHistoryList();
      if (history != null)
      {
        PageHistoryItem currentPage = history.peekPage(0);
        if ((currentPage != null) && (SearchPageComponentImpl.PAGE_KEY.equals(currentPage.getKey())))
        {
          RequestKeys rk = taskContext.getRequestKeys();
          PageHistoryItem newHistory = (PageHistoryItem)currentPage.clone();
          
          String state = currentPage.getState();
          // An earlier search tail is cut so the parameters do not pile up:
          // "p=1&srchStr=a&folderId=b" becomes "p=1" before the new tail is appended. A tail at
          // position 0 is not cut.
          int srchStrPos = state.indexOf("&srchStr=");
          if (srchStrPos > 0) {
            state = state.substring(0, srchStrPos);
          }
          newHistory.setState(state + "&srchStr=" + rk.getValue("searchPattern") + "&folderId=" + rk.getValue("rootFolderID") + "&folderType=" + rk.getValue("rootFolderType"));
          
          // The page is added with the flag set to true, then the browser settings are flushed so
          // the updated history is stored.
          history.addPage(newHistory, true);
          taskContext.getAppContext().getBrowserSettings().flush();
        }
      }
    }
  }
  
  protected void handleEvent(BeanTaskRequestContext taskContext)
    throws TaskException
  {
    RequestKeys rk = taskContext.getRequestKeys();
    
    // objectType is rewritten to the checked list: the first existing value is replaced, or the
    // key is added when it was empty. getTypes throws when nothing valid remains, so the bean
    // never receives the event without types.
    boolean typeFound = true;
    if (StringUtils.isEmpty(rk.getValue("objectType"))) {
      typeFound = false;
    }
    String targetType = getTypes(rk);
    if (!StringUtils.isEmpty(targetType)) {
      if (typeFound) {
        rk.setValue("objectType", targetType, 0);
      } else {
        rk.add("objectType", targetType);
      }
    }
    String currentFolderLinksContextId = rk.getValue("folderLinksContextId");
    String currentRootFolderId = rk.getValue("rootFolderID");
    String currentRootFolderType = rk.getValue("rootFolderType");
    // The lookup runs only for a folder-links context with neither a root id nor a root type set,
    // and the context id must be numeric.
    if ((StringUtils.isNotEmpty(currentFolderLinksContextId)) && 
      (StringUtils.isEmpty(currentRootFolderId)) && 
      (StringUtils.isEmpty(currentRootFolderType)))
    {
      int contextId = Integer.parseInt(currentFolderLinksContextId);
      
      replaceRootFolderInfo(taskContext, rk, contextId);
    }
    // The search object is read only after the inherited event handling, so its settings are
    // applied afterwards.
    super.handleEvent(taskContext);
    try
    {
      FolderBean folderBean = (FolderBean)taskContext.getWebBean();
      if ((folderBean != null) && (folderBean.isSearchDefined()))
      {
        // quickSearch defaults to false. Search fields, defaulting to name, apply only to the
        // quick engine. A given searchId attaches an existing search object.
        boolean useAdvancedSearchEngine = this.quickSearchParam.getBooleanValue(taskContext.getRequestKeys());
        
        folderBean.getSearchObject().setQuickSearch(useAdvancedSearchEngine);
        String searchId = rk.getValue("searchId");
        if (StringUtils.isNotEmpty(searchId)) {
          folderBean.getSearchObject().setSearchID(searchId);
        }
        if (useAdvancedSearchEngine)
        {
          String searchFields = this.searchFieldsParam.getValue(taskContext.getRequestKeys());
          folderBean.getSearchObject().setSearchFields(searchFields);
        }
        SimpleList searchObjectTypes = folderBean.getSearchObject().types();
        // When the search is limited to exactly the single type 3072, bit 0x100 is ORed into the
        // bean's flags and the other flags are kept.
        if ((searchObjectTypes.size() == 1) && 
          (searchObjectTypes.contains(Integer.valueOf(3072)))) {
          folderBean.setFlags(folderBean.getFlags() | 0x100);
        }
      }
    }
    catch (ClassCastException cce)
    {
      throw new TaskConfigurationException(cce);
    }
  }
  
  /**
   * Takes objectType from the request and filters it against the shared map. When the request has
   * none, the validObjectTypes parameter value is used unfiltered. An empty result, such as a
   * request that lists only types absent from the map, raises a TaskException.
   */
  private String getTypes(RequestKeys requestKeys)
    throws TaskException
  {
    String validTypeList = requestKeys.getValue("objectType");
    if (StringUtils.isEmpty(validTypeList))
    {
      if (this.validTypesParam != null) {
        validTypeList = this.validTypesParam.getValue(requestKeys);
      }
    }
    else {
      validTypeList = BrowseTaskHelper.filterOutInvalidType(validTypeList, validTypeMap);
    }
    if (StringUtils.isEmpty(validTypeList)) {
      throw new TaskException("No valid object types specified");
    }
    return validTypeList;
  }
  
  /**
   * Unlike getTypes, an empty targetObjectType is returned as it is, which means no shortcut
   * filtering.
   */
  private String getTargetTypes(RequestKeys requestKeys)
    throws TaskException
  {
    String validTypeList = requestKeys.getValue("targetObjectType");
    if (StringUtils.isNotEmpty(validTypeList)) {
      validTypeList = BrowseTaskHelper.filterOutInvalidType(validTypeList, validTypeMap);
    }
    return validTypeList;
  }
  
  /**
   * Finds the root folder for the folder-links context id in the active session's project and adds
   * its system folder id as rootFolderType, or 20 when no link matches; rootFolderID stays unset.
   * Any failure, including the casts, becomes a configuration exception.
   */
  private void replaceRootFolderInfo(BeanTaskRequestContext taskRequestContext, RequestKeys rk, int filterType)
    throws TaskConfigurationException
  {
    AppContextImpl appContext = (AppContextImpl)((Transformable)taskRequestContext.getWebComponent()).getBeanContext();
    try
    {
      FolderLink link = appContext.getPageManager().getFolderLinkList()
        .getRootFolder(filterType, appContext.getAppSessionManager().getActiveSession().getProjectID());
      if (link != null) {
        rk.add("rootFolderType", "" + link.getSysFolderID());
      } else {
        rk.add("rootFolderType", "" + 20);
      }
    }
    catch (Exception e)
    {
      throw new TaskConfigurationException(e);
    }
  }
  
  protected void prepareBean(BeanTaskRequestContext bctc)
    throws TaskException
  {
    super.prepareBean(bctc);
    // A saved search XML takes precedence: the search object is populated from it, and the options
    // below are not applied.
    String searchXML = this.searchXMLParam.getValue(bctc.getRequestKeys());
    if (StringUtils.isNotEmpty(searchXML))
    {
      Exception cause = null;
      FolderBean folderBean;
      try
      {
        folderBean = (FolderBean)bctc.getWebBean();
      }
      catch (ClassCastException cce)
      {
        throw new TaskConfigurationException(cce);
      }
      try
      {
        folderBean.getSearchObject().populate(searchXML);
      }
      catch (WebObjectsException woe)
      {
        throw new TaskInternalException(woe);
      }
    }
    else
    {
      RequestKeys requestKeys = bctc.getRequestKeys();
      String str = requestKeys.getValue("supportOMD");
      // supportOMD is true only for a case-insensitive "true". searchDomain defaults to 2 and must
      // be numeric when given.
      boolean supportOMD = (StringUtils.isNotEmpty(str)) && (str.equalsIgnoreCase("true"));
      str = requestKeys.getValue("searchDomain");
      int searchDomain = 2;
      if (StringUtils.isNotEmpty(str)) {
        searchDomain = Integer.valueOf(str).intValue();
      }
      // Adds a manipulation-dialog bean as child OMD of the bean tree root and gives both beans
      // fixed names.
      if (supportOMD)
      {
        ObjectManipulationDialogBean objectManipulationBean = (ObjectManipulationDialogBean)BeanFactory.getInstance().newBean("ObjectManipulationDialogBean");
        objectManipulationBean.setName("search.OMD");
        bctc.getWebBean().getRoot().addChild("OMD", objectManipulationBean);
        bctc.getWebBean().setName("search.fb");
      }
      // Only searchDomain 3 renames the servlet component, and only when servletName is supplied.
      if (searchDomain == 3)
      {
        String servletName = requestKeys.getValue("servletName");
        if (StringUtils.isNotEmpty(servletName)) {
          bctc.getWebServletComponent().setName(servletName);
        }
      }
    }
  }
  
  /**
   * Maps five server error codes onto three message keys: two codes each to 9243 and 9245, and one
   * to 9244. Other codes keep errorDesc unchanged.
   */
  private String replaceErrorDesc(BeanTaskRequestContext bctc, int errorCode, String errorDesc)
  {
    String errorKey = "";
    switch (errorCode)
    {
    case -2147212163: 
      errorKey = "9243";
      break;
    case -2147212161: 
      errorKey = "9245";
      break;
    case -2147212159: 
      errorKey = "9244";
      break;
    case -2147212157: 
      errorKey = "9243";
      break;
    case -2147212156: 
      errorKey = "9245";
    }
    // In the localized text for the key, each # is replaced by the admin info in parentheses, so
    // adminInfo "ext 5" turns "Ask#." into "Ask (ext 5).". With no adminInfo, the # is simply
    // removed.
    if (StringUtils.isNotEmpty(errorKey))
    {
      String adminInfo = bctc.getAppContext().getPreferences().getValue("adminInfo");
      errorDesc = bctc.getAppContext().getMessagesManager().getMessages(bctc.getAppContext().getBrowserLocaleId()).getString("mstrWeb." + errorKey).replace("#", StringUtils.isNotEmpty(adminInfo) ? " (" + adminInfo + ")" : "");
    }
    return errorDesc;
  }
}
