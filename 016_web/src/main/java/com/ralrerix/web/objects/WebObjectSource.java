package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebUserServicesSource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Interface for getting, saving, copying, moving and deleting repository objects, plus folder,
 * translation, search and cube security filter operations. The block begin, block count, flags,
 * level, message ID and property flags setters hold state on the source itself, so later calls on
 * the same source use whatever was set last.
 */
public interface WebObjectSource
{
  /**
   * The getObject method returns a WebObjectInfo object that corresponds to the input
   * parameters. In this case, the entire WebObjectInfo object is returned.
   * <p>
   * Prefer {@link #getObject(String, int, int)}.
   * 
   * @param objectID - the object ID | RS: Report Instance ID
   * @param objectType - the type of the object, see {@link EnumDSSXMLObjectTypes}
   * @param showClassDetails - whether you should make another call to get the
   *            details
   * @return the requested object
   * 
   * @exception WebObjectsException
   */
  public WebObjectInfo getObject(String objectID, int objectType, boolean showClassDetails) throws WebObjectsException, IllegalArgumentException;

  /**
   * The getObject method returns a WebObjectInfo object that corresponds to the input
   * parameters. In this case, the entire WebObjectInfo object is returned.
   * 
   * @param objectID - the object ID | RS: Report Instance ID
   * @param objectType - the type of the object, see {@link EnumDSSXMLObjectTypes}
   * @return the requested object
   * 
   * @exception WebObjectsException
   */
  public WebObjectInfo getObject(String objectID, int objectType) throws WebObjectsException, IllegalArgumentException;

  /**
   * <p>
   * Get the object.
   * 
   * @param objectID The id of the object to be got
   * @param objectType {@link EnumDSSXMLObjectTypes}
   * @param flags {@link EnumDSSXMLObjectFlags}
   * @return WebObjectInfo the object specified by ID
   * @throws WebObjectsException
   */
  public WebObjectInfo getObject(String objectID, int objectType, int flags) throws WebObjectsException, IllegalArgumentException;

  /**
   * <p>
   * Get the object.
   * 
   * @param objectID The id of the object to be got
   * @param objectType {@link EnumDSSXMLObjectTypes}
   * @param flags {@link EnumDSSXMLObjectFlags}
   * @param refresh refresh object
   * @return WebObjectInfo the object specified by ID
   * @throws WebObjectsException
   */
  public WebObjectInfo getObject(String objectID, int objectType, int flags, boolean refresh) throws WebObjectsException, IllegalArgumentException;
  
  /**
   * <p>
   * Get multiple users in bulk.
   * 
   * @param objectIDs The users ids to get
   * @return List of retrived users.
   * @throws WebObjectsException
   * @throws IllegalArgumentException
   */
  public List<WebObjectInfo> getUsersInBulk(List<String> objectIDs) throws WebObjectsException, IllegalArgumentException;
  
  /**
   * The getObjectByPath method returns a WebObjectInfo object that corresponds to the input
   * parameters.
   * 
   * @param reqPath - the request path of the object
   * @param objectType - the type of the object, see {@link EnumDSSXMLObjectTypes}
   * @param flags {@link EnumDSSXMLObjectFlags}
   * @return the requested object
   * 
   * @exception WebObjectsException
   */
  public WebObjectInfo getObjectByPath(String reqPath, int objectType, int flags) throws WebObjectsException;
  
  /**
   * The getObjectByPath method returns a WebObjectInfo object that corresponds to the input
   * parameters. 
   * <p>
   * This method does not allow you to define load flags.
   * 
   * @param reqPath - the request path of the object
   * @param objectType - the type of the object, see {@link EnumDSSXMLObjectTypes}
   * @return the requested object
   * 
   * @exception WebObjectsException
   */
  public WebObjectInfo getObjectByPath(String reqPath, int objectType) throws WebObjectsException;
  
  /**
   * Gets the lean form of the object.
   *   
   * @param objectID Object id of the report
   * @param objectType Type of the report
   * @return the requested object
   * @throws WebObjectsException
   */
  public WebObjectInfo getLeanObject(String objectID, int objectType) throws WebObjectsException;

  /**
   * Deletes the object.
   * 
   * @param objectID - the object ID.
   * @param objectType - the type of the object.
   * @exception WebObjectsException
   * 
   * @see com.ralrerix.web.objects.WebObjectInfo
   */
  public void deleteObject(String objectID, int objectType) throws WebObjectsException;

  /**
   * Deletes the object.
   * 
   * @param o - the web object to delete.
   * @exception WebObjectsException
   * 
   * @see com.ralrerix.web.objects.WebObjectInfo
   */
  public void deleteObject(WebObjectInfo o) throws WebObjectsException;

  /**
   * Moves an object to another folder
   * 
   * @param objectID - the object ID | RS: Report Instance ID
   * @param objectType - the type of the object, see {@link EnumDSSXMLObjectTypes}
   * @param destFolderID - destination folder ID
   * @throws WebObjectsException
   */
  public void moveObject(String objectID, int objectType, String destFolderID) throws WebObjectsException;

  /**
   * Certifies an object
   * 
   * @param objectID - the object ID
   * @param objectType - the type of the object
   * @param certify - certify (true) or uncertify (false) flag
   * @return - Message ID
   * @throws WebObjectsException
   */
  public String certifyObject(String objectID, int objectType, boolean certify) throws WebObjectsException;

  /**
   * Gets the root folder and its children.
   * 
   * @return the root folder.
   * @throws WebObjectsException
   */
  public WebFolder getRoot() throws WebObjectsException;

  /**
   * Gets folder ID based on predefined type such as "Public Objects", "My Reports", etc.
   * This type corresponds to WebFolder type.
   * 
   * For example, if type = WebFolder.TYPE_PUBLIC_OBJECTS, then the return value is the ID of the directory "Public Objects".
   * Object for possible types are defined in {@link WebFolder}.
   * 
   */
  public String getFolderID(int type) throws WebObjectsException;

  /**
   * Creates a folder connected to the specified parent. Set the parent folder ID to <code>null</code> to connect
   * the new folder to the root.
   * 
   * @param name - the name of the folder
   * @param parentFolderID - folder ID of the parent.
   * @return the message ID
   * @throws WebObjectsException
   */
  public String createFolder(String name, String parentFolderID) throws WebObjectsException;

  /**
   * Creates a folder into the specified parent folder
   * 
   * @param name - the name of the folder
   * @param parentFolderID - folder ID of the parent
   * @param description - the description of the folder
   * @return the message ID
   * @throws WebObjectsException
   */
  public String createFolder(String name, String parentFolderID, String description) throws WebObjectsException;


  /**
   * Get an empty search object to perform a search 
   * 
   * @return empty search object
   */
  public WebSearch getNewSearchObject();

  /**
   * Get an empty search object for change journal to filter objects group by custom information.
   * 
   * @return empty change journal search object
   */
  public WebChangeJournalSearch getNewChangeJournalSearch();

  /**
   * Gets email Notification object.
   * 
   * @return email notification object.
   */
  public WebEmailNotification getEmailNotification();

  /**
   * Gets push Notification object.
   * 
   * @return push notification object.
   */
  public WebPushNotification getPushNotification();

  /**
   * Gets a new filter object.
   */
  public WebFilter getNewFilter();

  /**
   * return the Folder Item block begin. Specifies what block of items to return.
   * 
   * @return the Folder Item block begin
   */
  public int getBlockBegin();

  /**
   * set the block begin field. Specifies what block of items to return.
   * 
   * @param tmp
   */
  public void setBlockBegin(int tmp);

  /**
   * return the Folder Item block count. Specifies how many items to return
   * 
   * @return Folder Item block count
   */
  public int getBlockCount();

  /**
   * set the Folder Item block count. Specifies how many items to return
   * 
   * @param tmp
   */
  public void setBlockCount(int tmp);

  /**
   * return the Folder Item flags. Specifies what type of information to return
   * 
   * @return Folder Item flags
   */
  public int getFlags();

  /**
   * Set the Folder Item flag. Specifies what type of information to return The flag can be one or the
   * combinations of them:
   * 
   * <pre>
   *   EnumDSSXMLObjectFlags.DSSXML_FLAG_NO_DETAILS
   *   EnumDSSXMLObjectFlags.DSSXML_FLAG_EASY_LOAD
   *   EnumDSSXMLObjectFlags.DSSXML_FLAG_EASY_SAVE
   *   EnumDSSXMLObjectFlags.DSSXML_FLAG_FORCE_RESOLUTION
   *   EnumDSSXMLObjectFlags.DSSXML_FLAG_RESOLVE_PROMPTS
   * </pre>
   * 
   * 
   * @param tmp
   */
  public void setFlags(int tmp);

  /**
   * Get the report package definition.
   * */
  public int getLevel();

  /**
   * Set the report package definition.
   * <br>
   * The level is defined by:
   * 
   * <pre>
   * 	DssSubTotalsWithExistingRecords		1
   * 	DssNonEmptyRows						2
   * 	DssSubTotalsWithIsNullRecords		4
   * 	DssNonSparseRows					8
   * 	DssNonSparseColumns					16
   * 	DssEmbeddedIndicators				32
   * </pre>
   * 
   * @param tmp
   */
  public void setLevel(int tmp);

  /**
   * Get Message Id. This can vary depending on what operation or method you call.
   * 
   * @return Message ID, can vary depending on what operation.
   */
  public String getMessageID();

  /**
   * Set the Message Id. This is the unique identifer of specific objects you can manipulate on the
   * server.
   * 
   * 
   * @param tmp
   */
  public void setMessageID(String tmp);

  /**
   * Retrieve folder for all system styles.
   * 
   * @return WebFolder object containing all system styles.
   * @throws WebObjectsException
   * 
   * @see WebStyles
   */
  public WebFolder getSystemStyles() throws WebObjectsException;

  /**
   * Retrieve folder for all user styles.
   * 
   * @return WebFolder object containing all user styles.
   * @throws WebObjectsException
   * 
   * @see WebStyles
   */
  public WebFolder getUserStyles() throws WebObjectsException;

  /**
   * Retrieve folder for all system and user styles.
   * 
   * @return WebFolder folder containing all styles.
   * @throws WebObjectsException
   * 
   * @see WebStyles
   */
  public WebFolder getAllStyles() throws WebObjectsException;

  /**
   * Save the collection of web object and there destination folder.
   * 
   * @param objects : HashMap of WebObjectInfo with it's destination folder.
   * @throws WebObjectsException
   */
  public void saveObjects(HashMap<WebObjectInfo, WebFolder> objects) throws WebObjectsException;

  /**
   * Saves the object. This method saves your edits for the object that has been initially gotten from
   * the server.
   */
  public WebObjectInfo save(WebObjectInfo object) throws WebObjectsException;

  /**
   * Saves the object to the destination. The destination is the folderID which you want to save to.
   */
  public WebObjectInfo save(WebObjectInfo object, String destination) throws WebObjectsException;

  /**
   * Saves the object to a wallet and returns its XML representation.
   * 
   * @return The XML representation of the object in a wallet
   * 
   * @param object The object to save
   * 
   * @throws WebObjectsException
   */
  public String uploadWallet(WebObjectInfo object) throws WebObjectsException;

  /**
   * Saves the object with the given name to the given folder.
   */
  public WebObjectInfo save(WebObjectInfo object, String destination, WebFolder folder) throws WebObjectsException;

  /**
   * Saves the object to the given destination folder.
   */
  public WebObjectInfo save(WebObjectInfo object, WebFolder destinationFolder) throws WebObjectsException;

  /**
   * This method saves the as to the specified destination and the destination object.
   * 
   * @param object WebObjectInfo of Object to save
   * @param newName String name of new object
   * @param destination WebFolder which you want to save to
   * @param overwrite boolean to overwrite instance
   * @return WebObjectInfo of the new Object
   */
  public WebObjectInfo saveAs(WebObjectInfo object, String newName, WebFolder destination, boolean overwrite)
      throws WebObjectsException;

  /**
   * Copies the input object under the given name.
   * 
   * @return the copied object
   */
  public WebObjectInfo copy(WebObjectInfo object, String newName) throws WebObjectsException;

  /**
   * Copies the input object under the given name into the destination folder.
   * 
   * @return the copied object
   */
  public WebObjectInfo copy(WebObjectInfo object, String newName, WebFolder destination) throws WebObjectsException;

  /**
   * Copies the input object into the destination folder.
   */
  public WebObjectInfo copy(WebObjectInfo object, WebFolder destination) throws WebObjectsException;


  /**
   * This method creates a new WebObject of the given type.
   * 
   * @param objecttype the type of the new object
   * @return a new object
   */
  public WebObjectInfo getNewObject(int objecttype);

  /**
   * This method creates a new WebObject with the object type and DSSXMLObjectSubType you specify. The
   * DSSXMLObjectSubType that you can use here depends on the object type you chose.
   */
  public WebObjectInfo getNewObject(int objecttype, int objectSubType);

  /**
   * Creates a new object of the given type and gives it the supplied name.
   */
  public WebObjectInfo getNewObject(int objecttype, String name);

  /**
   * Creates a new object of the given type and subtype and gives it the supplied name. Which
   * subtypes are valid depends on the object type.
   */
  public WebObjectInfo getNewObject(int objecttype, int objectSubType, String name);

  /**
   * Gets server definition with information specifying what database instance and connection are
   * currently active.
   * 
   * @return WebServerDef a wrapper that contains the current connection information
   */
  public WebServerDef getActiveServerDef() throws WebObjectsException;

  /**
   * Gets server definition will information specifying what database instance and connection are set as
   * default.
   * 
   * @return WebServerDef a wrapper that contains the default connection information
   */
  public WebServerDef getDefaultServerDef() throws WebObjectsException;

  /**
   * Get the user services source.
   * 
   * @return WebUserServicesSource a pointer to the WebUserServicesSource object.
   */
  public WebUserServicesSource getUserServicesSource();


  /**
   * Retrieve a WebObject (report, document, vs support only, so far) given the object's state (in the
   * form returned by WebObjectInfo.getReportViewMode() or WebObjectInfo->getType()).
   * 
   * @return the proper WebObjectInfo (report, document, or vi) that represents the given state
   */
  public WebObjectInfo getObjectFromState(String state) throws IllegalArgumentException, WebObjectsException;

  /**
   * Retrieve the folder for transformation roles
   * 
   * @return WebFolder object containing the transformation roles.
   * @throws WebObjectsException
   */
  public WebFolder getTransformationRoles() throws WebObjectsException;

  /**
   * Validates that the object name passed in does not contain any hidden white spaces.
   * 
   * @param objectName the name of the object to validate
   * @throw WebObjectsException if any preceeding or trailing white spaces were detected
   */
  public void validateObjectName(String objectName) throws WebObjectsException;

  /**
   * Get all available database roles for visual insight dataset builder
   * 
   * @throw WebObjectsException if server definition struct does not list roles
   * @return WebFolder containing all database roles
   */
  public WebFolder getAvailableDBRoles() throws WebObjectsException;

  /**
   * get @WebMDXCubeSource
   *  */
  public WebMDXCubeSource getMDXCubeSource();

  /**
   * get @WebFunctionFolders
   */
  public WebFunctionFolders getSystemFunctions(int status) throws WebObjectsException;

  /**
   * get @WebSourceManipulator
   */
  public WebSourceManipulator getSourceManipulator();

  /**
   * get @WebConnectionMapSource
   */
  public WebConnectionMapSource getConnectionMapSource();

  /**
   * Get all available locales supported by the system.
   * It return a web folder. To each folder item contains
   * its physical ID and translated name.
   * 
   * @return WebFolder Containing all available locales
   * @throws WebObjectsException
   */
  public WebFolder getAllAvailableLocales() throws WebObjectsException;

  /**
   * Create a new expression
   * 
   * @return newly created expression
   */
  public WebExpression newExpression();

  /**
   * Create web elements
   * 
   * @return webelements object
   */
  public WebElements newElements(WebAttribute attribute);

  /**
   * create new prompts
   * 
   * @param promptID - promptID.
   * 
   * @return WebPrompts - webprompt object.
   */
  public WebPrompts newPrompts(String promptID, int reportType);


  /**
   * Get the DSNs configured on the server machine.
   * @throws WebObjectsException
   */
  public List<WebDSN> getConfiguredDSNs() throws WebObjectsException;


  /**
   * Get the transaction requested transaction information
   * @param transactionID Transaction ID of the requested transaction
   * @return Transaction element
   * @throws WebObjectsException
   */
  public TransactionElement getTransactionElement(String transactionID) throws WebObjectsException;	
  
  /**
   * Get the object properties flags
   */
  public int getPropertyFlags();

  /**
   * Set the object properties flags
   * Specifies what type of property information to return (one or more of the following separated by "|" (Boolean OR)
   * <ul><li><code>EnumDSSXMLPropertyFlags.DSSXML_PROP_NONE
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_ID
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DISPLAY_NAME
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DEPRECATED
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DEPRECATED_MSG
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DATE_CREATION
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DATE_MODIFICATION
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_DESCRIPTION
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_HIDDEN
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_SEARCH_WHEN_ALL
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_SEARCH_OVERWRITE_MSG
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_SEARCH_ENTIRE
   * <li>EnumDSSXMLPropertyFlags.DSSXML_PROP_SEARCH_NEVER</code>    
   * </ul>
   *
   * @param tmp -
   */
  public void setPropertyFlags(int tmp);

  /**
   * Returns the parsed form of the metric with the given name.
   */
  public WebParsedMetric getParsedMetric(String metricName);

  /**
   * A WebParsedModel holds information of a parsed model, which could be <br>
   *  - a logical view of  a data visualisation <br>
   *  - a metric configuration <br>
   *  - a chart configuration <br>
   *  - ...
   *  For the existence of several types of models, the parsed model type have to be taken into consideration. <br>
   *  Those types are listed as {@link DSSXMLObjectTypes}.
   * @param theModel:  {@link String} containing the model
   * @param nModelType: one value from the set {@link DSSXMLObjectTypes}
   * @return the parsed model
   */
  public WebParsedModel getParsedModel(String theModel, int nModelType);

  /**
   * A WebParsedModel holds information of a parsed model, which could be <br>
   *  - a logical view of  a data visualisation <br>
   *  - a metric configuration <br>
   *  - a chart configuration <br>
   *  - ...
   *  For the existence of several types of models, the parsed model type have to be taken into consideration. <br>
   *  Those types are listed as {@link DSSXMLObjectTypes}.
   * @param theModel:  {@link String} containing the model
   * @param nModelType: one value from the set {@link DSSXMLObjectTypes}
   * @param theModelVersion 
   * version of model: OptionalInt.empty() if the DSS does not support the version information
   * @return the parsed model
   */
  public WebParsedModel getParsedModel(String theModel, int nModelType, OptionalInt theModelVersion);

  /**
   * A WebParsedModel holds information of a parsed model, which could be <br>
   *  - a logical view of  a data visualisation <br>
   *  - a metric configuration <br>
   *  - a chart configuration <br>
   *  - ...
   *  For the existence of several types of models, the parsed model type have to be taken into consideration. <br>
   *  Those types are listed as {@link DSSXMLObjectTypes}.
   * @param theModel: {@link String} containing the model
   * @param nModelType: one value from the set {@link DSSXMLObjectTypes}
   * @param modelVersion 
   * version of model: OptionalInt.empty() if the DSS does not support the version information
   * @param isWorkforce
   * used by Workforce specific character
   * @return the parsed model
   */
  public WebParsedModel getParsedModel(String theModel, int nModelType, OptionalInt modelVersion, String isWorkforce);

  /**
   * <p> Get Search Suggestion from server, based on a search pattern.
   * 
   * @param strPattern
   *          search pattern to generate result
   * @param typeFlag
   *          search suggestion type based on EnumWebSearchSuggestTypes.
   * @return the suggestions
   * 
   * @see EnumWebSearchSuggestTypes
   */
  public List<WebSearchSuggestion> getSearchSuggestions(String strPattern, int typeFlag) throws WebObjectsException;

  /**
   * Get Quick Search Status
   * 
   * @return quick search status, available or not
   */
  public String getQuickSearchStatus() throws WebObjectsException;

  /**
   * Purges the change journal of a project.
   * 
   * @param projectID ID of project that change journal resides.
   */
  public void purgeChangeJournal(String projectID, String table, int timetype) throws WebObjectsException;

  /**
   * Turns the change journal on or off for the given project. The startType value is passed
   * through as an int and is not checked here.
   */
  public void setChangeJournalStatus(boolean isOn, String projectID, int startType) throws WebObjectsException;

  /**
   * Gets status of change journal. Returns true if change journal is enabled anywhere.
   * 
   * @exception WebObjectsException
   */
  public boolean isChangeJournalEnabled() throws WebObjectsException;

  /**
   * Propagate top level object's (folder, document and report) ACL and subscription settings to its
   * descendants recursively.
   * 
   * @param object The top level web object that holds the source ACL or subscription settings to
   *          propagate.
   * 
   * @param flag Indicates what need to be propagated. Options can be any combination of
   *          ENUM_DSS_XML_PROPAGATE_ACL, ENUM_DSS_XML_PROPAGATE_SCHEDULE and
   *          ENUM_DSS_XML_PROPAGATE_PUBSUB connected by bitwise "or".
   * 
   * 
   * @see com.ralrerix.webapi.EnumDSSXMLPropagateFlags
   */
  public void propagateACLToChildren(WebObjectInfo object, int flag) throws WebObjectsException;

  /**
   * Change Object ID.
   * 
   * @param object
   * @param newID
   * @throws WebObjectsException
   */
  public void changeObjectID(WebObjectInfo object, String newID) throws WebObjectsException;

  /**
   * Change Object ID.
   * 
   * @param oldID
   * @param objectType
   * @param newID
   * @throws WebObjectsException
   */

  public void changeObjectID(String oldID, int objectType, String newID) throws WebObjectsException;

  /**
   * Get server configuration. This will return
   * <ul>
   * <li>The language string associated for the callers display language
   * <li>The Data language string associated for the callers dats language
   * </ul>
   * 
   * @return the server settings
   * @throws WebObjectsException
   */
  public Map<Integer, String> getServerSettings() throws WebObjectsException;
  
  /**
   * <p>
   * List translations for an object based on its id and type.
   * 
   * @param editTarget The target object information
   * @param locales Locale filter
   * @param types Types filter
   * @param flags {@link EnumDSSXMLLocaleTranslationText}
   * @return the translations
   * @throws WebObjectsException
   */
  WebLocaleTranslation[] listTranslations(WebObjectInfo editTarget, String[] locales, int[] types, int flags) throws WebObjectsException, IllegalArgumentException;

  /**
   * Gets and sets session information for an external source.
   * 
   * @param enumID - enumWHID to use
   * @param vServer
   * @param low_id
   * @param meta_data_source_string
   * @param machine_dsn
   * @param outStrings
   * @throws WebObjectsException
   */
  public void getAndSetExternalSourceSessionInfo(int enumID, String vServer, int low_id, String meta_data_source_string,
                                                 String machine_dsn, Map<String, String> outStrings) throws WebObjectsException;

  /**
   * Creates a locale.
   * 
   * @param vName - locale name
   * @param vLanguage - language id
   * @param vLocaleID - locale id
   * @param vDesc - locale description
   * @param nFlags - list flag
   * @return the create locale id
   * @throws WebObjectsException
   */
  public String createLocale(String vName, int vLanguage, int vLocaleID, String vDesc, int nFlags) throws WebObjectsException;


  /**
   * Edits a locale linked to an interface language. The edit type and new type are passed as ints
   * and are not checked here, and the result is returned as a string.
   */
  public String manipulateLocaleLinkedToInterfaceLanguage(String vEditName, int vLanguageID, String vPattern, int vEditType,
                                                          String vLcID, int vNewType) throws WebObjectsException;

  /**
   * Updates the translations of an object.
   *  
   * @param objectId ID of object to translate.
   * @param vType type of object to translate.
   * @param vLocaleID locale id of the translations
   * @param vLanguageID language id of the translations
   * @param stringTranslations the translations to insert
   * @return a String containing the stringTableID of the inserted translations
   * @throws WebObjectsException if anything went wrong
   */
  public String updateTranslation(String objectId, int vType, String vLocaleID, int vLanguageID,
                                  String stringTranslations) throws WebObjectsException, IllegalArgumentException;

  /**
   * Deletes translations of an object.
   * 
   * @param objectId ID of the object to delete translations for
   * @param vType type of the object to delete translations for
   * @param vLocaleID locale id to delete translations for.
   * @param translationDisplay
   * @throws WebObjectsException if anything went wrong
   */
  public String deleteTranslation(String objectId, int vType, String vLocaleID, int translationDisplay) throws WebObjectsException, IllegalArgumentException;

  /**
   * Combines update and delte. This method takes care of updating, deleting or adding translations for
   * an object.
   * After this operation, you'll have to do another listTranslations to reflect the current changes.
   * 
   * @param objectsObj_null the object whose translations are changed
   * @param oldObjectsToTranslate these are the objects gotten by listTranslations. You use them for comparing if the text changed
   * @param newObjectsToTranslate Specifies the translations for which you want to set the new values.
   * @throws WebObjectsException if anything goes wrong
   */
  public String updateTranslations(WebObjectInfo objectsObj_null, WebLocaleTranslation[] oldObjectsToTranslate,
                                   WebLocaleTranslation[] newObjectsToTranslate) throws WebObjectsException, IllegalArgumentException;

  /**
   * Starts the search engine. The calls below cover stopping it and querying its state and
   * properties.
   */
  public void startSearchEngine() throws WebObjectsException;

  public void stopSearchEngine() throws WebObjectsException;

  public boolean isSearchEngineStarted() throws WebObjectsException;

  public SearchEngineProperties getSearchEngineProperties() throws WebObjectsException;

  /**
   * Rebuilds the search index for the given mask ID. All of the crawl and search calls from here
   * to getIndexMetadata are keyed by maskID.
   */
  public void rebuildSearchIndex(String maskID) throws WebObjectsException;

  /**
   * Starts a full crawl for the mask. Pause, resume and destroy act on a crawl already started
   * under the same mask ID.
   */
  public void startCrawl(String maskID) throws WebObjectsException;

  public void pauseCrawl(String maskID) throws WebObjectsException;

  public void resumeCrawl(String maskID) throws WebObjectsException;

  public void destroyCrawl(String maskID) throws WebObjectsException;

  /**
   * Turns search on or off for the mask. isSearchEnabled reports the current setting for the same
   * mask ID.
   */
  public void enableSearch(String maskID, boolean isEnable) throws WebObjectsException;

  public boolean isSearchEnabled(String maskID) throws WebObjectsException;

  /**
   * Starts an incremental crawl for the mask, separate from the full crawl started by startCrawl.
   * stopIncrementalCrawl ends it.
   */
  public void startIncrementalCrawl(String maskID) throws WebObjectsException;

  public void stopIncrementalCrawl(String maskID) throws WebObjectsException;

  /**
   * Returns index metadata for the given mask ID.
   */
  public ProjectIndexMetadata getIndexMetadata(String maskID) throws WebObjectsException;

  /**
   * Returns the total number of dependencies for an object
   * @param objectID
   * @param objectType
   * @param extendedtype
   * @return the number of dependencies
   * @throws WebObjectsException
   */
  public int getNumberOfDependencies(String objectID, int objectType, int extendedtype) throws WebObjectsException, IllegalArgumentException;
  
  /**
   * Returns the WebElementSource
   * @return the element source
   */
  WebElementSource getElementSource();
  
  /**
   * Returns the thumbnail XML for a report or document
   * @param objectID report or document id
   * @param objectType report or document type
   * @return the thumbnail XML
   * @throws WebObjectsException
   */
  String getThumbnailObjectXML(String objectID, int objectType) throws WebObjectsException;
  
  /**
   * <p>
   * Save web object with dss id.
   * 
   * @param object target object
   * @param newName new name of object
   * @param destination destination folder of object
   * @param dssID dss id of object
   * @throws WebObjectsException
   */
  public void saveWithDssID(WebObjectInfo object, String newName, WebFolder destination, String dssID) throws WebObjectsException;
  
  /**
   * Get security filter Xml for the cube with the specified id.
   * @param cubeID - the ID of the cube
   * @param projectID - the ID of the project
   * @return the security filters Xml  for which cubeID matches the C-ID of the cube
   * @exception WebObjectsException
   */
  public String getCubeSecurityFiltersXML(String cubeID, String projectID) throws WebObjectsException;
  
  /**
   * Returns a map containing all of the security filters for a cube in the form o a hash map containing the filter's name and WebExpression object
   * @param cubeID - the ID of the cube
   */
  public Map<String, WebExpression> getCubeSecurityFilters(String cubeID) throws WebObjectsException;
  
  /**
   * Returns the security filter expression for a cube with the specified id.
   * @param cubeID - the ID of the cube
   * @param dssid - the ID of the security filter
   * @return the security filter for which dssID matches the C-ID of the cube
   * @exception WebObjectsException
   */
  public WebExpression getCubeSecurityFilter(String cubeID, String dssid) throws WebObjectsException;
  
  /**
   * Sets the security filters for the cube with the specified id.
   * @param cubeID - the ID of the cube
   * @param filterMap - map containing security filters to be set on the cube
   * @return the id of the HCube updated
   * @exception WebObjectsException
   */
  public String updateCubeSecurityFilters(String cubeID, Map<String, WebExpression> filterMap) throws WebObjectsException;
  
  /**
   * Get inherited vldb properties for a specific datamart report or cube
   * @param objectID  ID of the object to check inherited properties
   * @param objectType objec type
   * @param projectID project ID
   * @param inheritedPropertyIDs property ids
   * @return inherited vldb properties in json string format
   */
  String getObjectVLDBInheritedValuesAsJSON(String objectID, int objectType, String projectID, List<Integer> inheritedPropertyIDs) throws WebObjectsException;

  /**
   * Get inherited vldb properties for an instance of a cube or a report
   * @param instanceID instance ID of the report or cube
   * @param objectType report or cube
   * @param projectID project ID
   * @param inheritedPropertyIDs property ids
   * @return inherited vldb properties in json string format
   */
  String getInstanceVLDBInheritedValuesAsJSON(String instanceID, int objectType, String projectID, List<Integer> inheritedPropertyIDs) throws WebObjectsException;  
  
}
