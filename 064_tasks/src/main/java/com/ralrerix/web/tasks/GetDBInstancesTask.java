/*
 * Answers a task request by listing database roles (objects of type 29) visible to the session
 * user, or by fetching one role by ID, and writing them out as a block tree. processRequest reads
 * the parameters and checks the user's privilege. It then calls getAllDBRoles (search, access and
 * subtype filtering, numeric type/version include and exclude lists, ordering) or getSingleDBRole,
 * and hands the list to buildResponse, which calls getResponse to build one "dbr" block per role.
 * Access is decided by matching the current user's ID, and for reads their ancestor group IDs,
 * against each role's ACL, and secret argument values are removed from connection strings before
 * output. getAllDBRoles stores the project's primary role in primaryDBR, which getResponse reads
 * for the "primary" flag.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebAccessControlEntry;
import com.ralrerix.web.objects.WebAccessControlList;
import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIAM;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProject;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebSearch;
import com.ralrerix.web.objects.admin.users.WebUserEntity;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetDBInstancesTask extends AbstractArchitectTask
{
  private static final String PARAM_NAME_OBJECT_ID = "objectID";
  private static final String PARAM_NAME_IS_DI = "isDataImport";
  private static final String PARAM_NAME_REVERSE = "reverseOrder";
  private static final String PARAM_NAME_VERBOSE = "verbose";
  private static final String PARAM_TYPE_FILTER = "typeFilter";
  private static final String PARAM_VERSION_FILTER = "versionFilter";
  private static final String PARAM_TYPE_EXCLUDE_FILTER = "typeExcludeFilter";
  private static final String PARAM_VERSION_EXCLUDE_FILTER = "versionExcludeFilter";
  private static final String PARAM_VLDBPROPS = "vldbProperties";
  private static final String PARAM_IGNOREEMBEDDED = "ignoreEmbedded";
  private static final String VLDB_SYNTAX_PROPERTY_SET_NAME = "VLDB Syntax";
  private static final String SYSTEM_SQL_TEMPLATES_PROPERTY_SET_NAME = "System SQL Templates";
  private static final String VLDB_REPORT_PROPERTY_SET_NAME = "VLDB Report";
  private static final String QUOTING_BEHAVIOR_PROPERTY_NAME = "Quoting Behavior";
  /**
   * Same pattern that eraseSensitiveArguments passes inline: group 1 is the separator and key up
   * to "=", group 3 is the value (skipped when it starts with "?MSTR_OAUTH"), group 5 is the
   * closing ";" or "}". The replacement "$1$5" therefore keeps the key and delimiter and drops
   * only the value.
   */
  private static final String SENSITIVE_ARGUMENTS_REGEX = "(?i)(;\\s*?(RefreshToken|OAuthRefreshToken|Auth_AccessToken|Auth_Client_Secret|Auth_RefreshToken|ClientSecret|OAuthClientSecret|SecurityToken)\\s*?=)((?!(\\?MSTR_OAUTH))[^;}]+)([;}])";
  private static final String SENSITIVE_ARGUMENTS_REGEX_REPLACEMENT = "$1$5";
  /**
   * Group 1 holds the leading "&", "?" or ";" and the key up to "=", so replacing with "$1" drops
   * the value, which runs until the next ";", "}" or "&".
   */
  private static final String SENSITIVE_ARGUMENTS_IN_SNOWFLAKE_REGEX = "(?i)([&\\?;]\\s*?(private_key_file_pwd|priv_key_file_pwd)\\s*?=)([^;}&]+)";
  private static final String SENSITIVE_ARGUMENTS_IN_SNOWFLAKE_REGEX_REPLACEMENT = "$1";
  /**
   * 16640 equals 0x4100, the value getAllDBRoles ORs into the search flags.
   */
  protected static final int SEARCH_OBJECT_FLAGS = 16640;
  protected static final int DATA_IMPORT_DATABASE_INSTANCE_SUBTYPE = 7426;
  protected static final int OAUTH_DATABASE_INSTANCE_SUBTYPE = 7427;
  /**
   * Each metadata handle is created once in the constructor and then used per request to read that
   * parameter's value from the RequestKeys.
   */
  private TaskParameterMetadata objectIDParam;
  private TaskParameterMetadata isDataImportParam;
  private TaskParameterMetadata reverseOrderParam;
  private TaskParameterMetadata verboseParam;
  private TaskParameterMetadata typeFilterParam;
  private TaskParameterMetadata versionFilterParam;
  private TaskParameterMetadata typeExcludeFilterParam;
  private TaskParameterMetadata versionExcludeFilterParam;
  private TaskParameterMetadata VLDBPropsParam;
  private TaskParameterMetadata ignoreEmbeddedParam;
  /**
   * Set only by getAllDBRoles from the project; getSingleDBRole leaves it unchanged, so on the
   * single-role path the "primary" flag compares against whatever an earlier list call stored, or
   * null.
   */
  protected WebDBRole primaryDBR;

  /**
   * Registers the session-state parameter and every optional parameter with its description and
   * default; the string filters default to "", which processFilters and checkVLDBProperties treat
   * as no filter and no extra properties.
   */
  public GetDBInstancesTask()
  {
    super("This task retrieves DBRoles from the IServer.");
    addSessionStateParam(false, null);
    this.objectIDParam = addParameterMetadata("objectID", "The DSSID of the desired DBRole. If not included, all DBRoles are returned.", false, null, "guid", null);

    this.isDataImportParam = addParameterMetadata("isDataImport", "Brings back all the db roles or only the ones for Data Import", false, Boolean.valueOf(true), "boolean", null);

    this.reverseOrderParam = addParameterMetadata("reverseOrder", "reverse the order of the results", false, Boolean.valueOf(false), "boolean", null);

    this.verboseParam = addParameterMetadata("verbose", "Retrieves the extra VLDB properties", false, Boolean.valueOf(false), "boolean", null);

    this.typeFilterParam = addParameterMetadata("typeFilter", "limit the returned dbroles to the ones with db types contained in the array, if the array is empty, all are returned", false, "");

    this.versionFilterParam = addParameterMetadata("versionFilter", "limit the returned dbroles to the ones with db versions contained in the array, if the array is empty, all are returned", false, "");

    this.typeExcludeFilterParam = addParameterMetadata("typeExcludeFilter", "exclude the db types contained in the array", false, "");

    this.versionExcludeFilterParam = addParameterMetadata("versionExcludeFilter", "exclude the db versions contained in the array", false, "");

    this.VLDBPropsParam = addParameterMetadata("vldbProperties", "add extra vldb properties to retireve", false, "");
    this.ignoreEmbeddedParam = addParameterMetadata("ignoreEmbedded", "avoid loading embedded onbjects", false, Boolean.valueOf(false));
  }

  /**
   * Filter, reverse and isDataImport values only take effect when no objectID is given;
   * vldbProperties and ignoreEmbedded apply to both paths.
   */
  public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException
  {
    RequestKeys request = context.getRequestKeys();
    // Required parameters and the user's privilege are checked before any role is read, so a
    // failing request does no server lookups.
    checkForRequiredParameters(request);

    WebIServerSession session = context.getWebIServerSession("sessionState", "mstrSessionID");
    checkUserPrivilege(session);

    String dbID = this.objectIDParam.getValue(request);
    // a single requested role is always returned with its properties
    boolean verbose = true;

    List roles;
    String typeFilter = this.typeFilterParam.getValue(request);
    String versionFilter = this.versionFilterParam.getValue(request);
    String typeExFilt = this.typeExcludeFilterParam.getValue(request);
    String verExFilt = this.versionExcludeFilterParam.getValue(request);

    String vldbProps = this.VLDBPropsParam.getValue(request);
    // ignoreEmbedded is passed on as omitConnDetails, which suppresses the connection string,
    // login and identity provider output.
    boolean ignoreEmbedded = this.ignoreEmbeddedParam.getBooleanValue(request);
    if (StringUtils.isEmpty(dbID)) {
      boolean isDI = this.isDataImportParam.getBooleanValue(request);
      boolean reverse = this.reverseOrderParam.getBooleanValue(request);
      verbose = this.verboseParam.getBooleanValue(request);

      roles = getAllDBRoles(session, isDI, reverse, typeFilter, versionFilter, typeExFilt, verExFilt);
    }
    else {
      roles = getSingleDBRole(session, dbID);
    }

    // verbose is inverted into hideProperties, so verbose=false on the list path drops dbms,
    // connection and VLDB details from every role.
    buildResponse(output, context, session, roles, !verbose, vldbProps, ignoreEmbedded);
  }

  /**
   * Grants access when the current user owns the role, or when any ACL entry whose trustee is the
   * user or one of their ancestor groups carries read or execute. For example, a user in group G
   * passes if the ACL has G with rights 4, but not if G only has 8.
   */
  protected boolean checkRoleAccess(WebIServerSession session, WebObjectSource factory, WebDBRole role) throws WebObjectsException
  {
    WebUserEntity currentUser = (WebUserEntity)session.getUserInfo();

    WebUserEntity userInfo = null;
    WebUserGroup userGroup = null;

    // read (4) or execute (128) right
    int rights = 132;
    boolean checkPassed = false;

    WebUserGroup[] groups = currentUser.getAncestorGroups();
    // The user's own ID is added to the group IDs so that a direct ACL entry for the user counts
    // alongside group entries.
    Set ancestorIDs = new HashSet();
    for (int i = 0; i < groups.length; i++) {
      ancestorIDs.add(groups[i].getID());
    }
    ancestorIDs.add(currentUser.getID());

    // Ownership is decided by ID equality, so the owner passes without the ACL being read.
    if (!currentUser.getID().equals(role.getOwner().getID())) {
      WebAccessControlList a = role.getSecurity().getACL();
      for (int i = 0; i < a.size(); i++) {
        WebAccessControlEntry ae = a.get(i);
        if ((ancestorIDs.contains(ae.getTrustee().getID())) && ((ae.getRights() & rights) != 0)) {
          checkPassed = true;
          break;
        }
      }
    }
    else
      checkPassed = true;
    return checkPassed;
  }

  /**
   * Narrower than checkRoleAccess: only ACL entries whose trustee is the user themself count, and
   * the caller supplies the rights mask; any overlapping bit passes.
   */
  protected boolean checkRights(WebIServerSession session, WebObjectSource factory, WebDBRole role, int rights) throws WebObjectsException
  {
    WebUserEntity currentUser = (WebUserEntity)session.getUserInfo();

    WebUserEntity userInfo = null;
    WebUserGroup userGroup = null;

    boolean checkPassed = false;

    if (!currentUser.getID().equals(role.getOwner().getID())) {
      WebAccessControlList a = role.getSecurity().getACL();
      for (int i = 0; i < a.size(); i++) {
        WebAccessControlEntry ae = a.get(i);
        if ((ae.getTrustee().getID().equals(currentUser.getID())) && ((ae.getRights() & rights) != 0)) {
          checkPassed = true;
          break;
        }
      }
    }
    else
      checkPassed = true;
    return checkPassed;
  }

  /**
   * Exclusions always win over inclusions, and an empty include list means every value not
   * excluded passes. Example: value 5 with filt [5,6] and Exfilt [5] gives false; value 6 gives
   * true; value 7 gives false; with filt empty and Exfilt [5], value 7 gives true.
   */
  public boolean checkInFilter(int value, int[] filt, int[] Exfilt)
  {
    if (filt.length == 0) {
      for (int pos : Exfilt) {
        if (value == pos) return false;
      }

      return true;
    }
    for (int pos : Exfilt) {
      if (value == pos)
        return false;
    }
    for (int pos : filt) {
      if (value == pos)
        return true;
    }
    return false;
  }

  /**
   * Turns a comma-separated list such as "12,40" into [12, 40]; an empty string yields an empty
   * array, which checkInFilter reads as no restriction. Entries are parsed as they stand, so " 40"
   * with a space fails to parse; the NumberFormatException is caught so one bad entry does not
   * fail the request.
   */
  public int[] processFilters(String filt)
  {
    int[] res = new int[0];

    if (!filt.equals("")) {
      String[] pre = filt.split(",");
      res = new int[pre.length];

      int i = 0;
      for (String s : pre) {
        try {
          res[(i++)] = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
        }
      }
    }

    return res;
  }

  /**
   * Runs one synchronous search for type-29 objects, then keeps a role only if the user has
   * access, its subtype is not 7427 (the value of OAUTH_DATABASE_INSTANCE_SUBTYPE), and it passes
   * the type and version filters. The data-import and non-data-import modes add their own
   * conditions.
   */
  public List<WebDBRole> getAllDBRoles(WebIServerSession session, boolean isDI, boolean reverse, String filt, String vers, String ExFilt, String verEx)
    throws TaskException
  {
    List roles = new ArrayList();
    WebObjectSource factory = session.getFactory().getObjectSource();

    WebSearch webSearch = factory.getNewSearchObject();
    webSearch.types().add(new Integer(29));
    webSearch.setDomain(3);
    webSearch.setAsync(false);
    // 0x4100 is the same value as SEARCH_OBJECT_FLAGS; it is ORed in so flags already set on the
    // new search object are kept.
    webSearch.setFlags(webSearch.getFlags() | 0x4100);
    WebFolder searchResults = null;
    List res = null;
    try {
      String subFolderID = getSearchFolderId(session);
      // getSearchFolderId returns null here, so the search keeps its default root; a subclass can
      // override it to narrow the search.
      if (!StringUtils.isEmpty(subFolderID)) {
        webSearch.setSearchRoot(subFolderID);
      }
      webSearch.submit();
      searchResults = webSearch.getResults();
      if (searchResults == null) {
        // A search with no result folder returns an empty list, which buildResponse turns into the
        // "no DB roles" text.
        return Collections.emptyList();
      }

      WebProject project = session.getFactory().getProjectSource().getProjects().itemByDSSID(session.getProjectID()).getProjectInfo();
      // The project is populated before getDBRoles and getPrimaryDBRole are read, since both come
      // from the populated project info.
      if (!project.isPopulated()) {
        project.populate();
      }

      SimpleList usedDBRoles = project.getDBRoles();
      this.primaryDBR = project.getPrimaryDBRole();

      // Parsed once outside the loop; each result is tested against the type lists and then the
      // version lists.
      int[] filters = processFilters(filt);
      int[] verFilt = processFilters(vers);
      int[] exFilters = processFilters(ExFilt);
      int[] verExFilt = processFilters(verEx);

      for (int i = 0; i < searchResults.size(); i++) {
        WebDBRole r = (WebDBRole)searchResults.get(i);

        if ((!checkRoleAccess(session, factory, r)) || (r.getSubType() == 7427))
          continue;
        // In data-import mode a role qualifies if it is marked for data import or is among the
        // project's roles; all others are skipped before filtering.
        if (isDI) {
          if ((r.isForDataImport()) || (usedDBRoles.contains(r)))
          {
            if ((checkInFilter(r.getDBConnectionType(), filters, exFilters)) && (checkInFilter(r.getDBConnectionVersion(), verFilt, verExFilt)))
            {
              roles.add(r);
            }
          } else {
            continue;
          }
        } else if ((r.getSubType() != 7426) && (r.getDefaultDBConnection() != null) && (checkInFilter(r.getDBConnectionType(), filters, exFilters)) && (checkInFilter(r.getDBConnectionVersion(), verFilt, verExFilt)))
        {
          roles.add(r);
        }
      }
      // The search order is kept only when reverse is true; otherwise the collected list is
      // reversed in place, so with the default false the last found role comes first.
      if (!reverse) {
        Collections.reverse(roles);
      }
      return roles;
    }
    catch (WebObjectsException e) {
      throw new TaskException(e);
    }
  }

  /**
   * Hook for the search root; returning null or an empty string leaves the search unscoped.
   */
  protected String getSearchFolderId(WebIServerSession session)
    throws WebObjectsException
  {
    return null;
  }

  /**
   * Returns a list of at most one role so that it goes through the same buildResponse path as the
   * full listing; a role the user cannot access gives an empty list.
   */
  public List<WebDBRole> getSingleDBRole(WebIServerSession session, String dbID) throws TaskException
  {
    List roles = new ArrayList();

    WebObjectSource factory = session.getFactory().getObjectSource();

    int flags = factory.getFlags();
    WebDBRole r;
    try {
      // The extra flags apply only to this one fetch; the finally block restores the original
      // value, even when the fetch throws or the access check returns early, so the shared object
      // source is not left changed.
      factory.setFlags(flags | 0x100 | 0x2000);

      r = (WebDBRole)factory.getObject(dbID, 29, true);

      if (!checkRoleAccess(session, factory, r)) {
        return Collections.emptyList();
      }
    }
    catch (WebObjectsException eWoE) {
      throw new TaskException(eWoE);
    } finally {
      factory.setFlags(flags);
    }
    roles.add(r);

    return roles;
  }

  // falls back to the value on the given object when the property uses its default
  private String getVLDBPropertySetValue(WebObjectInfo db, WebPropertySet current, String SetName, String Property)
    throws WebObjectsException
  {
    String result = null;
    if (current.findItemByName(Property) != null)
    {
      result = current.getItemByName(Property).getValue();
      if (current.getItemByName(Property).getUseDefault()) {
        WebPropertySet dbSet = db.getPropertySets().getItemByName(SetName);
        if (dbSet != null) {
          result = dbSet.getItemByName(Property).getValue();
        }
      }
    }
    else
    {
      return null;
    }
    return result;
  }

  // vldbProps: "set1,,set2;set1,prop1,,set2,prop2"
  private void checkVLDBProperties(Block dbr, WebDBRole role, String vldbProps)
    throws WebObjectsException
  {
    BlockFactory factory = BlockFactory.getInstance();

    // An empty string adds nothing. Otherwise the text must contain a ";", and each entry after it
    // must contain a "," between set name and property name.
    if (!vldbProps.equals(""))
    {
      Block vldbBlock = factory.newBlock();

      String[] propertySetName = vldbProps.split(";")[0].split(",,");
      String[] propertyName = vldbProps.split(";")[1].split(",,");

      // Each named set is added to the role's property set filter before it is read. Properties
      // whose set name matches ignoring case are copied into that set's block; null values are
      // skipped.
      for (String setName : propertySetName)
      {
        role.getPropertySetFilter().add(setName);
        WebPropertySet current = role.getPropertySets().getItemByName(setName);
        Block curBlock = factory.newBlock();

        for (String prop : propertyName) {
          String setName1 = prop.split(",")[0];
          String propName = prop.split(",")[1];
          if (setName1.equalsIgnoreCase(setName))
          {
            String valA = getVLDBPropertySetValue(role, current, setName, propName);

            if (valA != null) {
              curBlock.setOrCreateProperty(propName, "String", valA);
            }
          }
        }
        // A set with no matching or non-null properties still gets an empty block, so every
        // requested set name appears in the output.
        vldbBlock.setOrCreateProperty(setName, "Block", curBlock);
      }

      dbr.setOrCreateProperty("vldbProperties", "Block", vldbBlock);
    }
  }

  /**
   * Builds the response block when the list is non-empty and sets it as the root block; a null or
   * empty list writes only the text "no DB roles". Any exception, checked or not, is wrapped in a
   * TaskException.
   */
  protected void buildResponse(MarkupOutput output, TaskRequestContext context, WebIServerSession session, List<WebDBRole> roles, boolean hideProperties, String vldbProps, boolean omitConnDetails)
    throws TaskException
  {
    String requestErrorMessage = "";
    Block response = null;
    try
    {
      // The ID of named user 2 is looked up once per request and reused by checkShared for every
      // role.
      String everyoneID = session.getFactory().getObjectSource().getUserServicesSource().getNamedUser(2).getID();

      if ((roles != null) && (roles.size() > 0)) {
        response = getResponse(session, roles, hideProperties, vldbProps, omitConnDetails, everyoneID);
        context.setRootBlock(response, output);
      }
      else {
        output.append("no DB roles");
      }
    }
    catch (WebObjectsException e)
    {
      throw new TaskException(e);
    }
    catch (Exception e) {
      throw new TaskException(e);
    }
  }

  /**
   * Short form used by buildResponse: slow elements such as description, primary flag, quoting
   * patterns and catalog cache mode are included, and db_ver is not written.
   */
  public Block getResponse(WebIServerSession session, List<WebDBRole> roles, boolean hideProperties, String vldbProps, boolean omitConnDetails, String everyoneID)
    throws WebObjectsException
  {
    return getResponse(session, roles, hideProperties, vldbProps, omitConnDetails, everyoneID, false, false);
  }

  /**
   * Produces a "dbrs" block holding the count "cn" and a list of "dbr" blocks in the order of
   * roles. Identity, access flags, sharing and connection facts are always written; dbms,
   * connection details and VLDB values only when hideProperties is false.
   */
  public Block getResponse(WebIServerSession session, List<WebDBRole> roles, boolean hideProperties, String vldbProps, boolean omitConnDetails, String everyoneID, boolean omitSlowlyQueriedElements, boolean submitDBVersions)
    throws WebObjectsException
  {
    BlockFactory factory = BlockFactory.getInstance();

    WebProject project = session.getFactory().getProjectSource().getProjects().itemByDSSID(session.getProjectID()).getProjectInfo();
    WebPropertySet vldbSyntax = project.getPropertySets().getItemByName("VLDB Syntax");
    // Quoting behaviour is read once from the project's VLDB Syntax set; only the value "1" turns
    // it on. When it is off, each role's "uqpat" is "#0" instead of the looked-up pattern.
    Boolean hasQuotingBehavior = Boolean.valueOf(vldbSyntax.hasItemByName("Quoting Behavior"));
    Boolean quotingBehavior = Boolean.valueOf(false), unifiedQuotingBehavior = Boolean.valueOf(false);
    if (hasQuotingBehavior.booleanValue()) quotingBehavior = Boolean.valueOf("1".equals(vldbSyntax.getItemByName("Quoting Behavior").getValue()));

    Block blCrossroads = factory.newBlock();
    blCrossroads.setName("dbrs");
    blCrossroads.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("dbrs");

    BlockList rolesDetails = factory.newBlockList();
    // The list property is annotated embedChildren, so in XML the dbr elements appear directly
    // under the dbrs element.
    blCrossroads.setOrCreateProperty("dbrs", "List", rolesDetails).getAnnotationGroups(true).getGroup("xml", true).addAnnotation("embedChildren");

    blCrossroads.getOrCreateProperty("cn", "Integer").setValue(roles.size());

    WebObjectSource factory1 = session.getFactory().getObjectSource();

    for (WebDBRole r : roles) {
      Block dbr = factory.newBlock();
      dbr.getAnnotationGroups(true).getGroup("xml", true).addAnnotation("elementName").setValue("dbr");
      dbr.setName("dbr");

      dbr.setOrCreateProperty("n", "String", r.getDisplayName());
      dbr.setOrCreateProperty("did", "String", r.getID());
      dbr.setOrCreateProperty("tp", "String", r.getType());
      dbr.setOrCreateProperty("stp", "String", r.getSubType());
      if (!omitSlowlyQueriedElements) {
        dbr.setOrCreateProperty("des", "String", r.getDescription());
      }

      dbr.setOrCreateProperty("ab", "String", r.getAbbreviation());
      dbr.setOrCreateProperty("dbr_type", "String", r.getDBRoleType());

      dbr.setOrCreateProperty("owned", "String", session.getUserInfo().getID().equals(r.getOwner().getID()) ? "1" : "0");
      // Each flag tests one bit of the granted access mask. For example, a mask of 0x8C (140)
      // gives writable, readable and executable "1" and the rest "0".
      int a = r.getAccessGranted();
      dbr.setOrCreateProperty("writable", "String", (a & 0x8) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("readable", "String", (a & 0x4) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("browsable", "String", (a & 0x1) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("deletable", "String", (a & 0x10) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("controllable", "String", (a & 0x20) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("usable", "String", (a & 0x40) != 0 ? "1" : "0");
      dbr.setOrCreateProperty("executable", "String", (a & 0x80) != 0 ? "1" : "0");

      if (!omitSlowlyQueriedElements) {
        dbr.setOrCreateProperty("primary", "String", r.equals(this.primaryDBR) ? "1" : "0");
      }

      if ((submitDBVersions) && (r.getDBConnectionVersion() != null)) {
        dbr.setOrCreateProperty("db_ver", "String", r.getDBConnectionVersion());
      }

      // The default connection is dereferenced here without a null check. The non-data-import
      // search path only returns roles that have one.
      String oAuthParameter = r.getDefaultDBConnection().getOAuthParameter();
      if (oAuthParameter != null) {
        dbr.setOrCreateProperty("oa", "String", oAuthParameter);
      }
      // "iw" is always written, "1" when wallet info exists, so a client can test it without
      // checking for wallet_info.
      String walletInfo = r.getDefaultDBConnection().getWalletInfo();
      if (walletInfo != null) {
        dbr.setOrCreateProperty("wallet_info", "String", walletInfo);
        dbr.setOrCreateProperty("iw", "String", "1");
      } else {
        dbr.setOrCreateProperty("iw", "String", "0");
      }

      boolean isShared = checkShared(session, r, everyoneID);
      dbr.setOrCreateProperty("shared", "String", isShared ? "1" : "0");

      if (r.getDBConnectionType() != null) {
        dbr.setOrCreateProperty("db_type", "Integer", r.getDBConnectionType());
      }

      if (!hideProperties) {
        WebDBMS dbms = r.getDBMS();
        if (dbms != null) {
          dbr.setOrCreateProperty("dbms", "String", dbms.getID());
        }
        if (!omitConnDetails)
        {
          WebDBConnection dbConn = r.getDefaultDBConnection();

          if ((dbConn != null) && (dbConn.isPopulated()))
          {
            // Only a populated default connection is written, and its connection string passes
            // through eraseSensitiveArguments first. A true parameterized-queries flag is written
            // as "-1", not "1".
            dbr.setOrCreateProperty("connstr", "String", eraseSensitiveArguments(dbConn.getConnectionString()));

            dbr.setOrCreateProperty("pq", "String", dbConn.areParameterizedQueriesEnabled() ? "-1" : "0");

            WebDBLogin dbLogin = dbConn.getDBLogin();
            if (dbLogin != null) {
              dbr.setOrCreateProperty("ln", "String", dbLogin.getLogin());
            }
            WebIAM idp = dbConn.getIam();
            if (idp != null)
              dbr.setOrCreateProperty("oauth_idp", "Integer", idp.getVendor());
          }
        }

        // These three sets are added to the role's property set filter so that the VLDB Syntax and
        // System SQL Templates reads below, and any VLDB Report properties asked for by name, can
        // find them.
        r.getPropertySetFilter().add("VLDB Syntax");
        r.getPropertySetFilter().add("System SQL Templates");
        r.getPropertySetFilter().add("VLDB Report");

        checkVLDBProperties(dbr, r, vldbProps);

        if (!omitSlowlyQueriedElements)
        {
          WebPropertySet dbmsSyntax = r.getPropertySets().getItemByName("VLDB Syntax");
          if ((dbmsSyntax != null) && (dbms != null)) {
            // Each pattern uses the role's value, or the dbms value when the role's property is
            // set to use its default.
            dbr.setOrCreateProperty("uqpat", "String", quotingBehavior.booleanValue() ? getVLDBPropertySetValue(dbms, dbmsSyntax, "VLDB Syntax", "Unified Quoting Pattern") : "#0");

            dbr.setOrCreateProperty("tpat", "String", getVLDBPropertySetValue(dbms, dbmsSyntax, "VLDB Syntax", "Advanced Table Pattern"));

            dbr.setOrCreateProperty("cpat", "String", getVLDBPropertySetValue(dbms, dbmsSyntax, "VLDB Syntax", "Column Pattern"));

            dbr.setOrCreateProperty("capat", "String", getVLDBPropertySetValue(dbms, dbmsSyntax, "VLDB Syntax", "Space In Columnalias Pattern"));
          }

          try
          {
            // Defaults to "0" when the role has no System SQL Templates set or no CatalogCacheMode
            // property. When the role's property uses its default and the dbms has one, the dbms
            // value is taken; otherwise the role's own value is used.
            String dbmsCatalogCacheMode = "0";
            WebPropertySet dbmsSystemSQLTemplates = null;
            WebPropertySet dbSystemSQLTemplates = null;
            WebPropertySet tproject = null;
            WebProperty clearCatalogCacheModeProp = null;
            dbSystemSQLTemplates = r.getPropertySets().getItemByName("System SQL Templates");
            if (dbms != null) {
              dbmsSystemSQLTemplates = dbms.getPropertySets().getItemByName("System SQL Templates");
              clearCatalogCacheModeProp = dbmsSystemSQLTemplates.getItemByName("CatalogCacheMode");
            }
            if (dbSystemSQLTemplates != null) {
              WebProperty dbclearCatalogCacheModeProp = dbSystemSQLTemplates.getItemByName("CatalogCacheMode");
              if (dbclearCatalogCacheModeProp != null) {
                if ((dbclearCatalogCacheModeProp.getUseDefault()) && (clearCatalogCacheModeProp != null))
                  dbmsCatalogCacheMode = clearCatalogCacheModeProp.getValue();
                else {
                  dbmsCatalogCacheMode = dbclearCatalogCacheModeProp.getValue();
                }
              }
            }
            // An IllegalArgumentException from any of these property lookups is caught, so the
            // role is still listed, only without dbmsCatalogCacheMode.
            dbr.setOrCreateProperty("dbmsCatalogCacheMode", "String", dbmsCatalogCacheMode);
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
          }

        }
      }
      rolesDetails.add(dbr);
    }

    return blCrossroads;
  }

  /**
   * A role counts as shared when any ACL entry for the trustee everyoneID grants read or execute;
   * ownership is not considered.
   */
  protected boolean checkShared(WebIServerSession session, WebDBRole r, String everyoneID)
  {
    WebAccessControlList acl = r.getSecurity().getACL();
    // read (4) or execute (128) right
    int rights = 132;
    for (int i = 0; i < acl.size(); i++) {
      WebAccessControlEntry ae = acl.get(i);
      if ((ae.getTrustee().getID().equals(everyoneID)) && ((ae.getRights() & rights) != 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Replaces the first match and rescans the whole string until no match is left. The first
   * pattern cannot match a key whose value is already empty, so repeated passes end once every
   * value is removed.
   */
  public String eraseArguments(String connectionString, String pattern, String replacement)
  {
    Pattern r = Pattern.compile(pattern);
    Matcher m = r.matcher(connectionString);
    while (m.find()) {
      connectionString = connectionString.replaceFirst(pattern, replacement);
      m = r.matcher(connectionString);
    }
    return connectionString;
  }

  // removes secret values (tokens, client secrets, key passwords) from a connection string
  public String eraseSensitiveArguments(String connectionString) {
    connectionString = eraseArguments(connectionString, "(?i)(;\\s*?(RefreshToken|OAuthRefreshToken|Auth_AccessToken|Auth_Client_Secret|Auth_RefreshToken|ClientSecret|OAuthClientSecret|SecurityToken)\\s*?=)((?!(\\?MSTR_OAUTH))[^;}]+)([;}])", "$1$5");

    connectionString = eraseArguments(connectionString, "(?i)([&\\?;]\\s*?(private_key_file_pwd|priv_key_file_pwd)\\s*?=)([^;}&]+)", "$1");

    return connectionString;
  }
}
