/*
 * Builds a search-suggest box: formal parameters set its popup, mini-box and server-search modes,
 * setBoneProperties feeds those flags to a JsonGenerator, and a successful request yields a JSON
 * block whose properties come from request keys, then session browser settings, then defaults. The
 * search scope is resolved from _rootFolderId and _sysFolder, which the setters keep consistent,
 * or else from the URL event, whose id and browse event are cached on first use.
 * initializeTransform must run before anything that touches _mstrPage. Server-search mode replaces
 * the style name, search domain and object types in both the bone properties and the block, and
 * stores the new type list in _objectTypes.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.app.beans.ServletWebComponent;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.HashMap;
import java.util.Map;

public class SearchSuggestTransform
  extends SearchSimpleTransform
  implements LayoutTransform
{
  /**
   * Passed as the source-class argument to every logger entering, exiting and logp call.
   */
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.SearchSuggestTransform";
  
  /**
   * Set in initializeTransform. getPreferenceSharedReportsFolderID checks it for null, but
   * addTitleAttr, addAttr(String, int) and the URL event helpers use it directly, so they need
   * initializeTransform to have run.
   */
  protected PageComponent   _mstrPage;
  protected FormalParameter id;
  /**
   * When true, both popup flags are forced to true, the root folder type becomes getSysFolder(),
   * and the block skips the search pattern and all filter properties.
   */
  protected FormalParameter isMiniSearchBox;
  /**
   * When true, the style name, search domain and object type list are replaced in both
   * setBoneProperties and createSearchBlock.
   */
  protected FormalParameter isServerSearch;
  protected FormalParameter showAsPopup;
  protected FormalParameter showSuggestionAsPopup;
  protected FormalParameter showSettings;
  /**
   * Final fallback of getSysFolder, used when no explicit value, root folder id or shared/my
   * reports event decides the scope.
   */
  protected FormalParameter defaultRootFolderType;
  private FormalParameter   contentTypeParam;
                                    
  /**
   * Refetched on each createSearchBlock call and reused there for the features sub-block.
   */
  private BlockFactory      blockFactory;
  
  static final String BLK_SEARCH                       = "ss";
    //rootFolder search params
  static final String BLP_FOLDER_NAME                  = "folderName";
  /**
   * These keys name properties in both the generator and the block, and createSearchBlock also
   * uses them as request-key and session-setting names. The root folder name is read from the
   * request under BLP_FOLDER_NAME but from the session under BLP_ROOT_FOLDER_NAME.
   */
  static final String BLP_ROOT_FOLDER_NAME             = "rootFolderName";
  static final String BLP_ROOT_FOLDER_TYPE             = "rootFolderType";
  static final String BLP_ROOT_FOLDER_ID               = "rootFolderID";
  static final String BLP_SYS_FOLDER                   = "sysFolder";
  static final String BLP_OBJECT_TYPE                  = "objectType";
  static final String BLP_SEARCH_PATTERN               = "searchPattern";
  static final String BLP_SHOW_AS_POPUP                = "showAsPopup";
  static final String BLP_SHOW_SUGGESTION_AS_POPUP     = "showSuggestAsPopup";
  static final String BLP_IS_QUICK_SEARCH              = "isMiniSearchBox";
  static final String BLP_IS_SERVER_SEARCH             = "isServerSearch";
  static final String BLP_STYLE_NAME                   = "styleName";
  static final String BLP_SEARCH_DOMAIN                = "searchDomain";
  //more conditions
  static final String BLP_NAME_WILD_CARDS              = "nameWildcards";
  /**
   * Lower-case on purpose: the same exact string is looked up in the request and in the session.
   */
  static final String BLP_DEREFERENCE_SHORTCUT         = "dereferenceshortcut";
  static final String BLP_OWNER_TYPE                   = "ownerType";
  static final String BLP_DESCRIPTION                  = "description";
  
  static final String BLP_DATE_TYPE                    = "dateType";
  static final String BLP_DATE_SUB_TYPE                = "dateSubType";
  static final String BLP_CREATED                    = "created";
  static final String BLP_START_DATE                   = "startDate";
  static final String BLP_END_DATE                     = "endDate";
  static final String BLP_INTERVAL_UNIT                = "intervalUnit";
  static final String BLP_INTERVAL_VALUE               = "intervalValue";
  
  
  /**
   * Null makes getObjectTypes return "3,8,14081". Server-search mode overwrites it while building
   * bone properties or the block, so later getObjectTypes calls return the server list.
   */
  private String _objectTypes = null;
  /**
   * Explicit scope. setRootFolderId with a non-empty id forces _sysFolder to 0, and setSysFolder
   * replaces or clears this id. While both are null, the scope comes from the URL event.
   */
  private String _rootFolderId;
  private Integer _sysFolder;
  /**
   * Filled lazily. A null lookup result is not remembered, so the lookup repeats on later calls.
   */
  private WebEvent _browseFolder = null;
  private String _urlEvtId = null;;
  
  /**
   * Registers each parameter with its default and marks it USABLE. All boolean flags default to
   * false except showSettings (true), and defaultRootFolderType defaults to 39.
   */
  public SearchSuggestTransform()
  {
    id = addFormalParameter( "id", 1, "", "Indicates the name of the outer shell for all folder modes." );
    setAnnotation( id, FormalParameterAnnotation.USABLE );
    
    isMiniSearchBox = addFormalParameter( "isMiniSearchBox", 4, false, "Indicates whether this searchbox is rendered to ShortcutsBar." );
    setAnnotation( isMiniSearchBox, FormalParameterAnnotation.USABLE);
    
    isServerSearch = addFormalParameter( "isServerSearch", 4, false, "Indicates whether this is for Server Serach." );
    setAnnotation( isServerSearch, FormalParameterAnnotation.USABLE);
    
    showAsPopup = addFormalParameter( "showAsPopup", 4, false, "Indicates whether this is for Server Serach." );
    setAnnotation( showAsPopup, FormalParameterAnnotation.USABLE);
    
    showSuggestionAsPopup = addFormalParameter( "showSuggestionAsPopup", 4, false, "Indicates whether this is for Server Serach." );
    setAnnotation( showSuggestionAsPopup, FormalParameterAnnotation.USABLE );

    showSettings = addFormalParameter( "showSettings", 4, true, "Indicates whether this is for Server Serach." );
    setAnnotation( showSettings, FormalParameterAnnotation.USABLE );

    
    defaultRootFolderType = addFormalParameter( "defaultRootFolderType", 2, 39,
        "Indicates the default search scope folder when no explicit folder is given." );
    setAnnotation( defaultRootFolderType, FormalParameterAnnotation.USABLE );

    contentTypeParam = addFormalParameter("contentType", 1, "", "The type of Content generated by the Blocks");
    setAnnotation(contentTypeParam, FormalParameterAnnotation.USABLE);
  }

    
  /**
   * The superclass runs first. scriptClass defaults to "mstrSuggest" only when empty, so a
   * configured value wins. The page is taken from the bean root, and the cast throws
   * ClassCastException if that root is not a ServletWebComponent.
   */
  public void initializeTransform(Transformable transformable)
  {
    super.initializeTransform(transformable);
    if(StringUtils.isEmpty((Object) scriptClass.getValue()))
    {
        scriptClass.setValue("mstrSuggest");
    }
    _mstrPage = (PageComponent)((ServletWebComponent)_bean.getRoot()).getPage();
  }
    
  /**
   * A null or empty id parameter falls back to the inherited id.
   */
  public String getID()
  {
    if ( StringUtils.isEmpty(getStringValue(id)))
    {
      return super.getID();
    }

    return getStringValue(id);
  }

  /**
   * BLP_SEARCH_PATTERN is written twice, first from request key srchStr and then from the search
   * bean's name pattern. The mode overrides come after the generic values for the same keys.
   * Example: with both mini and server mode on and both security-role features available,
   * showAsPopup becomes true and objectType becomes "8704,8705,44".
   */
  protected void setBoneProperties( JsonGenerator in )
  {
    in.setProperty( BLP_SEARCH_PATTERN, getAppContext().getRequestKeys().getValue("srchStr"));
    in.setProperty( BLP_ROOT_FOLDER_NAME, getAppContext().getRequestKeys().getValue("folderName"));
    in.setProperty( BLP_FOLDER_NAME, getAppContext().getRequestKeys().getValue("folderName"));

    in.setProperty( BLP_ROOT_FOLDER_TYPE, String.valueOf( getSearchBean().getFolderType() ));
    in.setProperty( BLP_ROOT_FOLDER_ID, getSearchBean().getFolderID() );

    in.setProperty( BLP_OBJECT_TYPE, getObjectTypes());

    in.setProperty( BLP_SEARCH_PATTERN, getSearchBean().getNamePattern() );
    in.setProperty( BLP_SHOW_AS_POPUP, isTrue( showAsPopup ));
    in.setProperty( BLP_SHOW_SUGGESTION_AS_POPUP, isTrue(showSuggestionAsPopup ));
    in.setProperty( BLP_IS_QUICK_SEARCH, isTrue(isMiniSearchBox ));
    in.setProperty( BLP_IS_SERVER_SEARCH, isTrue(isServerSearch) );
    
    if ( isTrue(isMiniSearchBox ) ) {
        in.setProperty( BLP_SHOW_AS_POPUP, true );
        in.setProperty( BLP_SHOW_SUGGESTION_AS_POPUP, true );
    }
    // Sets search domain 3 as an integer here, whereas createSearchBlock stores it as the string
    // "3". Also overwrites the _objectTypes field.
    if ( isTrue(isServerSearch) ){
        in.setProperty( BLP_STYLE_NAME, "FolderConfigurationSearchResults" );
        in.setProperty( BLP_SEARCH_DOMAIN, 3);
        _objectTypes = String.valueOf(8704) + "," + String.valueOf(8705);
        
        // Mini search box also searches users when security roles can be edited and created
        if ( isTrue(isMiniSearchBox) && this.isFeatureAvailable("edit-security-role-properties") && this.isFeatureAvailable("create-security-roles")) {
            _objectTypes = _objectTypes + ","
                + String.valueOf(44) ;
        }
        
        in.setProperty( BLP_OBJECT_TYPE, _objectTypes );
    }
    

  }

  /**
   * Delegates entirely to the inherited renderRegisterBone.
   */
  public void renderJavaScriptFooter(MarkupOutput output)
  {
    renderRegisterBone(output);
  }

  /**
   * True unless the showSettings parameter was set false; it defaults to true.
   */
  public boolean isSettingVisible()
  {
    return isTrue(showSettings);
  }
  
  /**
   * Returns a new one-entry map whose "title" value is the page descriptor for id.
   */
  public Map addTitleAttr(int id)
  {
    HashMap map = new HashMap ( );
    map.put("title",_mstrPage.getDescriptor(id));
    return map;
  }
  
  public Map addAttr(String key,  String value)
  {
    HashMap map = new HashMap ( );
    map.put(key,value);
    return map;
  }
  
  /**
   * The key argument is not read, so the result equals addTitleAttr(id).
   */
  public Map addAttr(String key, int id)
  {
    HashMap map = new HashMap ( );
    map.put("title",_mstrPage.getDescriptor(id));
    return map;
  }
  
  /**
   * Emits only the inherited checkStatus output.
   */
  public void renderShell( MarkupOutput output )
  {
    checkStatus(output);
  }
  
  /**
   * 
   * @param output
   */
  public void transformForRequestSuccessful( MarkupOutput output )
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", output);
    }
    // The block context is attached before the block is built. If building fails, the exception is
    // logged at WARNING with its message only and then swallowed: no block is added, but the exit
    // is still logged.
    try {
        
        prepareMarkupOutput(output);
        Block block = createSearchBlock(output);
        output.addBlock(block);
    } catch (Exception e) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful",
                e.getMessage());
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
      
  }
  
  /**
   * Gives the output a fresh BlockContext with unconditional content type "json", which must be in
   * place before the block is added.
   */
  private void prepareMarkupOutput(MarkupOutput output) 
  {
      AppContext appCxt = (AppContext) getAppContext();
      BlockContext blockCxt = new BlockContext(appCxt);
      blockCxt.setUnconditionalContentType("json");
      output.setBlockContext(blockCxt);
  }
  
  /**
   * Casts the session value to String, so a non-String value throws ClassCastException.
   * transformForRequestSuccessful catches it, and no block is added.
   */
  private String readFromBrowserSetting(String key){
      return (String) this.getAppContext().getBrowserSettings().getHttpSessionValue(key); 
  }
  
    /*
   * Read request parameters and store them as block properties
   */
  protected Block createSearchBlock(MarkupOutput output) throws Exception
  {
      
      // Most properties use this pattern: request key, then the session setting under the same
      // key, then a default. The session is tried only when the request value is null, while the
      // default replaces null or empty. So an empty request value skips the session but still gets
      // the default.
      blockFactory = BlockFactory.getInstance();
      Block blk = blockFactory.newBlock();
      //other properties
      if(!isTrue(isMiniSearchBox)){
          // qsGUID is taken only from the session, never from the request.
          blk.getOrCreateProperty("qsGUID", "String").setValue((String)readFromBrowserSetting("qsGUID"));
          // srchStr is decoded and then re-encoded. The session fallback applies only when that
          // result is null.
          String searchPattern = HTMLHelper.encode(HTMLHelper.decode(getAppContext().getRequestKeys().getValue("srchStr")));
          if(searchPattern == null){
              searchPattern = readFromBrowserSetting("searchPattern");
          }
          // If both sources give an empty pattern, the search bean's encoded name pattern is used.
          String simpleSearchPattern = StringUtils.isEmpty(searchPattern)?HTMLHelper.encode(this.getSearchBean().getNamePattern()):searchPattern;
          blk.getOrCreateProperty("searchPattern", "String").setValue(simpleSearchPattern);
      }

      //Read Extended Search Properties
      
      String nameWildCards = getAppContext().getRequestKeys().getValue(BLP_NAME_WILD_CARDS);
      if(nameWildCards == null){
          nameWildCards = readFromBrowserSetting(BLP_NAME_WILD_CARDS);
      }
      blk.getOrCreateProperty(BLP_NAME_WILD_CARDS, "Integer").setValue(nameWildCards);

      //rootFolder search params
      String rootFolderName = HTMLHelper.encode(getAppContext().getRequestKeys().getValue(BLP_FOLDER_NAME));
      if(rootFolderName == null){
          rootFolderName = readFromBrowserSetting(BLP_ROOT_FOLDER_NAME);
      }
      blk.getOrCreateProperty(BLP_ROOT_FOLDER_NAME, "String").setValue(rootFolderName);
      
      // Unlike rootFolderName, this property has no session fallback.
      blk.getOrCreateProperty(BLP_FOLDER_NAME, "String").setValue(HTMLHelper.encode(getAppContext().getRequestKeys().getValue(BLP_FOLDER_NAME)));

      String folderType = getAppContext().getRequestKeys().getValue("folderType");
      // The result is discarded. When _sysFolder is unset, the call still caches the URL event id
      // and browse event, because getSysFolder consults getRootFolderId.
      getSysFolder();
      if(folderType == null){
          folderType = readFromBrowserSetting(BLP_ROOT_FOLDER_TYPE);
      }
      int folderTypeInt;
      // Empty means the search bean's folder type is used. A non-numeric value throws
      // NumberFormatException, which the caller logs, and no block is added.
      if(StringUtils.isEmpty(folderType)){
          folderTypeInt = getSearchBean().getFolderType();
      }else{
          folderTypeInt = Integer.valueOf(folderType);
      }
      // Type 0 is resolved from the sibling "fb" folder bean: named folder 20 is checked before 7.
      // If neither matches, or there is no "fb" child, the type stays 0. Example: browsing named
      // folder 7 gives 7.
      if( folderTypeInt == 0)
      {
          FolderBean browse = (FolderBean) getSearchBean().getParent().getChild("fb");
          
          if( browse != null)
          {
              if ( browse.getFolderObject().isNamedFolder(20))
              {
                  folderTypeInt = 20 ;
              }
              else if ( browse.getFolderObject().isNamedFolder(7))
              {
                  folderTypeInt = 7;
              }
          }
      }
    blk.getOrCreateProperty(BLP_ROOT_FOLDER_TYPE, "Integer").setValue(folderTypeInt);
    blk.getOrCreateProperty(BLP_SYS_FOLDER, "Integer").setValue(getSysFolder());
    // The folder id comes from the search bean, not the request; the session is used only when the
    // encoded id is null.
    String folderID = HTMLHelper.encode( this.getSearchBean().getFolderID() );
    if(folderID == null){
        folderID = readFromBrowserSetting(BLP_ROOT_FOLDER_ID);
    }
    
    blk.getOrCreateProperty(BLP_ROOT_FOLDER_ID, "String").setValue( folderID);
    
    blk.getOrCreateProperty(BLP_SHOW_AS_POPUP, "Boolean").setValue( isTrue(showAsPopup));
    blk.getOrCreateProperty(BLP_SHOW_SUGGESTION_AS_POPUP, "Boolean").setValue( isTrue(showSuggestionAsPopup ));
    blk.getOrCreateProperty(BLP_IS_QUICK_SEARCH, "Boolean").setValue( isTrue(isMiniSearchBox ));
    blk.getOrCreateProperty(BLP_IS_SERVER_SEARCH, "Boolean").setValue( isTrue(isServerSearch) );

    // In mini mode the root folder type is overwritten with getSysFolder(), discarding
    // folderTypeInt computed above.
    if ( isTrue(isMiniSearchBox ) ) {
        blk.getOrCreateProperty(BLP_SHOW_AS_POPUP, "Boolean").setValue( true );
        blk.getOrCreateProperty(BLP_SHOW_SUGGESTION_AS_POPUP, "Boolean").setValue( true );
        blk.getOrCreateProperty(BLP_ROOT_FOLDER_TYPE, "Integer").setValue(getSysFolder());
    }
    // Filter defaults when both sources are empty: dereferenceshortcut "1", created "0", dateType,
    // dateSubType, intervalUnit and ownerType "1", and start date, end date, interval value and
    // description "". For example, a start date missing from both request and session is stored as
    // "".
    if (!isTrue(isMiniSearchBox) ) { 
     // Read Filter Parameters 
    String objectType = HTMLHelper.encode(getAppContext().getRequestKeys().getValue(BLP_OBJECT_TYPE));
    if(objectType == null){
        objectType = readFromBrowserSetting(BLP_OBJECT_TYPE);
    }

    // Last fallback is getObjectTypes(): _objectTypes if set, else "3,8,14081".
    if ( objectType == null)
    {
        objectType = getObjectTypes();
    }
    blk.getOrCreateProperty(BLP_OBJECT_TYPE, "String").setValue( objectType );
    
    String dereferenceshortcut = getAppContext().getRequestKeys().getValue(BLP_DEREFERENCE_SHORTCUT);
    if(dereferenceshortcut == null){
        dereferenceshortcut = readFromBrowserSetting(BLP_DEREFERENCE_SHORTCUT);
    }
    if(StringUtils.isEmpty(dereferenceshortcut)){
        dereferenceshortcut = "1";
    }
    blk.getOrCreateProperty(BLP_DEREFERENCE_SHORTCUT, "String").setValue(dereferenceshortcut);
    
    String date_created = getAppContext().getRequestKeys().getValue(BLP_CREATED);
    if(date_created == null){
        date_created = readFromBrowserSetting(BLP_CREATED);
    }
    if(StringUtils.isEmpty(date_created)){
        date_created = "0";
    }
    blk.getOrCreateProperty(BLP_CREATED, "String").setValue(date_created);
    
    String dateType = getAppContext().getRequestKeys().getValue(BLP_DATE_TYPE);
    if(dateType == null){
        dateType = readFromBrowserSetting(BLP_DATE_TYPE);
    }
    if(StringUtils.isEmpty(dateType)){
        dateType = "1";
    }
    blk.getOrCreateProperty(BLP_DATE_TYPE, "String").setValue(dateType);
    
    String dateSubType = getAppContext().getRequestKeys().getValue(BLP_DATE_SUB_TYPE);
    if(dateSubType == null){
        dateSubType = readFromBrowserSetting(BLP_DATE_SUB_TYPE);
    }
    if(StringUtils.isEmpty(dateSubType)){
        dateSubType = "1";
    }
    blk.getOrCreateProperty(BLP_DATE_SUB_TYPE, "String").setValue(dateSubType);
    
    String date_start = getAppContext().getRequestKeys().getValue(BLP_START_DATE);
    if(date_start == null){
        date_start = readFromBrowserSetting(BLP_START_DATE);
    }
    if(StringUtils.isEmpty(date_start)){
        date_start = "";
    }
    blk.getOrCreateProperty(BLP_START_DATE, "String").setValue(date_start);
    
    String date_end = getAppContext().getRequestKeys().getValue(BLP_END_DATE);
    if(date_end == null){
        date_end = readFromBrowserSetting(BLP_END_DATE);
    }
    if(StringUtils.isEmpty(date_end)){
        date_end = "";
    }
    blk.getOrCreateProperty(BLP_END_DATE, "String").setValue(date_end);
    
    String intervalUnit = getAppContext().getRequestKeys().getValue(BLP_INTERVAL_UNIT);
    if(intervalUnit == null){
        intervalUnit = readFromBrowserSetting(BLP_INTERVAL_UNIT);
    }
    if(StringUtils.isEmpty(intervalUnit)){
        intervalUnit = "1";
    }
    blk.getOrCreateProperty(BLP_INTERVAL_UNIT, "String").setValue(intervalUnit);
    
    String intervalValue = getAppContext().getRequestKeys().getValue(BLP_INTERVAL_VALUE);
    if(intervalValue == null){
        intervalValue = readFromBrowserSetting(BLP_INTERVAL_VALUE);
    }
    if(StringUtils.isEmpty(intervalValue)){
        intervalValue = "";
    }
    blk.getOrCreateProperty(BLP_INTERVAL_VALUE, "String").setValue(intervalValue);
    
    String ownerType = getAppContext().getRequestKeys().getValue(BLP_OWNER_TYPE);
    if(ownerType == null){
        ownerType = readFromBrowserSetting(BLP_OWNER_TYPE);
    }
    if(StringUtils.isEmpty(ownerType)){
        ownerType = "1";
    }
    blk.getOrCreateProperty(BLP_OWNER_TYPE, "String").setValue(ownerType);
    
    // Only the request value is HTML-encoded; a session value is stored as read.
    String description = HTMLHelper.encode(getAppContext().getRequestKeys().getValue(BLP_DESCRIPTION));
    if(description == null){
        description = readFromBrowserSetting(BLP_DESCRIPTION);
    }
    if(StringUtils.isEmpty(description)){
        description = "";
    }
    blk.getOrCreateProperty(BLP_DESCRIPTION, "String").setValue(description);
    }
    // Runs after the filter block, so in server mode its object type list replaces any objectType
    // set above. It also updates _objectTypes for later getObjectTypes calls.
    if ( isTrue(isServerSearch) ){
        //default server search filter and styleName Selector
        blk.getOrCreateProperty( BLP_STYLE_NAME, "String" ).setValue( "FolderConfigurationSearchResults" );
        blk.getOrCreateProperty( BLP_SEARCH_DOMAIN, "String" ).setValue( String.valueOf(3) );
        _objectTypes = String.valueOf(8704) + "," + String.valueOf(8705);
        
        // Mini search box also searches users when security roles can be edited and created
        if ( isTrue(isMiniSearchBox) && this.isFeatureAvailable("edit-security-role-properties") && this.isFeatureAvailable("create-security-roles")) {
            _objectTypes = _objectTypes + ","
                + String.valueOf(44) ;
        }
        
        blk.getOrCreateProperty( BLP_OBJECT_TYPE, "String" ).setValue( _objectTypes);
    }
    //Read Permission
    Block subBlock = blockFactory.newBlock();
    if(!_bean.isFeatureAvailable("web-execute-cube-report")){
        subBlock.getOrCreateProperty("web-execute-cube-report", "Boolean").setValue(false);
    }
    if(!_bean.isFeatureAvailable("create-analysis")){
        subBlock.getOrCreateProperty("create-analysis", "Boolean").setValue(false);
    }
    blk.getOrCreateProperty("features", "Block").setValue(subBlock);
    return blk;
  }
  
  /**
   * Passing null restores the default list in getObjectTypes.
   */
  public void setObjectTypes( final String objTypes )
  {
      _objectTypes = objTypes;
  }
  
  protected String getObjectTypes()
  {
      String objTypes = _objectTypes;
      if ( objTypes == null ){
          objTypes = String.valueOf(3) + "," + String.valueOf(8) + "," + String.valueOf(14081);
      }
      return objTypes;
  }
  
  /**
   * A non-empty id forces system folder 0; a null or empty id leaves _sysFolder as it was.
   */
  public void setRootFolderId( final String rootFolderId )
  {
      this._rootFolderId = rootFolderId;
      if ( StringUtils.isNotEmpty( rootFolderId ))
      {
          _sysFolder = 0;
      }
  }
  /**
   * An explicit id, even an empty string, is returned as is. Only null is derived: a
   * shared-reports event gives the preference folder, a browse event with a folder gives the URL
   * folder id, and anything else gives null.
   */
  protected String getRootFolderId( )
  {
      String rootFolderId =  _rootFolderId;
      if ( rootFolderId == null )
      {
          if( isSharedReportsEvent() )
          {
              rootFolderId = getPreferenceSharedReportsFolderID();
          }
          else if ( isBrowseFolderEvent())
          {
              rootFolderId = getUrlFolderId( );
          }
      }
      return rootFolderId;
  }
  /**
   * Order of precedence: explicit value, then a non-empty root folder id (0), then a
   * shared-reports event (7), then a my-reports event (20), then the defaultRootFolderType
   * parameter. Example: URL event 3003 with nothing set explicitly gives a null root id, so
   * isMyReportsEvent yields 20.
   */
  protected int getSysFolder(  )
  {
      int sysFolder;
      if (_sysFolder !=  null )
      {
          sysFolder = _sysFolder.intValue();
      }
      else
      {
          if ( StringUtils.isNotEmpty( getRootFolderId())){
              sysFolder = 0;
          }
          else if( isSharedReportsEvent() )
          {
              sysFolder = 7;
          }
          else if ( isMyReportsEvent())
          {
              sysFolder = 20;
          }
          else
          {
              sysFolder = ((Integer) defaultRootFolderType.getValue()).intValue( );
          }
      }
      return sysFolder;
  }
  
  /**
   * Integer.valueOf throws NumberFormatException on null or non-numeric input. A value of 7 loads
   * the shared-reports folder id from preferences, 0 keeps the current root id, and any other
   * value clears it.
   */
  public void setSysFolder( final String sysFolder )
  {
      this._sysFolder = Integer.valueOf( sysFolder);
      if ( _sysFolder.intValue() == 7)
      {
          _rootFolderId = getPreferenceSharedReportsFolderID( );
      }
      else if ( _sysFolder.intValue() != 0)
      {
          _rootFolderId = null;
      } 
  }
  
  /**
   * Looks up the page's web event 2001. A null result is not cached, so the lookup repeats.
   */
  private WebEvent getBrowseFolderEvent( )
  {
      if ( _browseFolder == null )
      {
          _browseFolder =  _mstrPage.getWebEvent( 2001 );
      }
      return _browseFolder;
  }
  /**
   * Reads the request key named by GenericWebEvent.URL_EVENT_NAME, cached once non-null.
   */
  private String getUrlEvtId( ) 
  {
      if ( _urlEvtId == null )
      {
          _urlEvtId = _mstrPage.getAppContext().getRequestKeys().getValue( GenericWebEvent.URL_EVENT_NAME );
      }
      return _urlEvtId;
  }
  
  /**
   * The request key is the argument name that event 2001 assigns to id 1001. Returns null when
   * that event is missing.
   */
  private String getUrlFolderId( ) 
  {
     WebEvent evt = getBrowseFolderEvent( );
     if ( evt != null )
     {
         return _mstrPage.getAppContext().getRequestKeys().getValue( evt.getArgumentName(1001));
     }
     return null;
  }
  /**
   * Same as getUrlFolderId, but for argument id 2023.
   */
  private String getUrlSysFolder( ) 
  {
     WebEvent evt = getBrowseFolderEvent( );
     if ( evt != null )
     {
         return _mstrPage.getAppContext().getRequestKeys().getValue( evt.getArgumentName(2023));
     }
     return null;
  }
  /**
   * True for event 3002, or for event 2001 with no folder id and system folder 7.
   */
  private boolean isSharedReportsEvent( )
  {
      String evtId = getUrlEvtId( );
      if ( String.valueOf(3002).equals(evtId))
      {
          return true;
      }
      else if ( String.valueOf(2001).equals( evtId) && StringUtils.isEmpty(getUrlFolderId( ))
              && String.valueOf(7).equals(getUrlSysFolder( )))
      {
          return true;
      }
      return false;
  }
  /**
   * True for event 3003, or for event 2001 with no folder id and system folder 20.
   */
  private boolean isMyReportsEvent( )
  {
      String evtId = getUrlEvtId( );
      if ( String.valueOf(3003).equals(evtId))
      {
          return true;
      }
      else if ( String.valueOf(2001).equals( evtId) && StringUtils.isEmpty(getUrlFolderId( ))
              && String.valueOf(20).equals(getUrlSysFolder( )))
      {
          return true;
      }
      return false;
  }
  
  /**
   * Needs a non-empty folder id, so with event 2001 it never holds together with the two
   * folder-less checks above.
   */
  private boolean isBrowseFolderEvent( )
  {
      String evtId = getUrlEvtId( );
      if ( String.valueOf(2001).equals( evtId) && StringUtils.isNotEmpty( getUrlFolderId( )) )
      {
          return true;
      }
      return false;
  }
  
  /**
   * Returns null rather than an empty string when the preference is blank, and also when the page,
   * context or preferences are missing. This lets getRootFolderId callers test for null.
   */
  protected String getPreferenceSharedReportsFolderID()
  {
      String folderID = null;
      if ( _mstrPage != null  && _mstrPage.getAppContext() != null )
      {
          Preferences prefs = _mstrPage.getAppContext().getPreferences();
          if (prefs != null)
          {
              folderID = prefs.getValue("sharedReportsFolderID");
              if(StringUtils.isNotEmpty(folderID))
              {
                  return folderID;
              }
          }
      }
      return null;
  }
}
