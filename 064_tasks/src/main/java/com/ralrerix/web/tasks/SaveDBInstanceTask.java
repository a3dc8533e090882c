/*
 * Saves a database instance, its default connection and its login to the server from the dbXML
 * request parameter, then replies with the instance ID. A SAX handler does most of the work while
 * parsing. On a dbr element it either creates and first-saves a new instance with its connection
 * and login, or loads an existing one by its did attribute. It then applies sharing rights,
 * description, DBMS, ODBC version, connection string, encoding and credentials from that element's
 * attributes. parseAndSaveObject then saves the login and connection unless they are embedded,
 * saves the instance last, and constructTaskOutput writes the ID.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebAccessControlEntry;
import com.ralrerix.web.objects.WebAccessControlList;
import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.admin.users.WebUser;

import org.xml.sax.SAXException;

/**
 * This task saves a DBInstance, a DBConnection, and a DBLogin to the IServer based on the XML input.
 *
 * The following parameters MUST be passed to this task:
 *     sessionState
 *     dbXML
 *
 * onSuccess returns the object ID of the saved DBInstance with the following XML format:
 *
 * <pre>
 *     <dbr did="DB_UNDER-EDIT-B10DA298B7-YKVSA-LF30Y-45XWM" />
 * </pre>
 */
public class SaveDBInstanceTask extends AbstractBaseTask {

  private static final String PARAM_NAME_DB_XML = "dbXML";

  // flags added to the object source when loading an existing DB instance
  private static final int OBJECT_FLAGS = 0x6140;

  /**
   * Metadata for the required dbXML parameter, whose value is read in processRequest.
   */
  private TaskParameterMetadata dbXML;

  public SaveDBInstanceTask() {
    super(
        "This task saves a DBInstance, a DBConnection, and a DBLogin to the IServer based on the XML input.");
    addSessionStateParam(true, null);
    dbXML =
        addParameterMetadata(PARAM_NAME_DB_XML,
            "XML describing the information to be saved to the IServer", true, null);
  }

  @Override
  public void processRequest(TaskRequestContext context, MarkupOutput markupOuput)
      throws TaskException {

    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);

    WebIServerSession iServerSession =
        context.getWebIServerSession("sessionState", "sessionID");
    // The session is needed before parsing because the handler creates or loads server objects as
    // it reads the dbr element.
    WebDBRole dbr = parseAndSaveObject(iServerSession, dbXML.getValue(requestKeys));
    constructTaskOutput(markupOuput, dbr);
  }

  /**
   * Constructs the IServer objects, and saves them to the IServer
   *
   * @param iServerSession a valid iServerSession
   * @param xml the dbXML
   * @return the resulting WebDBRole object
   * @throws TaskException with a wrapped WebObjectsException for any IServer errors
   */
  public WebDBRole parseAndSaveObject(WebIServerSession iServerSession, String xml)
      throws TaskException {

    // parse XML
    DBObjectsHandler dbObjectsHandler = new DBObjectsHandler(iServerSession);
    try {
      SAXSupport.getInstance().parse(xml, dbObjectsHandler);
    } catch (SAXException e) {
      throw new TaskException(e);
    }

    // The handler's fields carry the parse result to the save step; dbrName comes from the n
    // attribute.
    WebDBRole dbr = dbObjectsHandler.dbr;
    String dbrName = dbObjectsHandler.dbrName;

    // save instances to IServer
    WebObjectSource objectSource = iServerSession.getFactory().getObjectSource();
    WebDBConnection dbConnection = dbr.getDefaultDBConnection();
    WebDBLogin dbLogin = dbConnection.getDBLogin();
    // The login and connection are saved before the instance that refers to them, and embedded
    // ones are not saved on their own.
    try {
      if (!dbLogin.isEmbedded()) {
        objectSource.save(dbLogin);
      }
      if (!dbConnection.isEmbedded()) {
        objectSource.save(dbConnection);
      }
      objectSource.save(dbr, dbrName);
    } catch (WebObjectsException e) {
      throw new TaskException(e);
    }

    return dbr;
  }

  /**
   * Gets a DB Instance based on a DB Instance ID.
   *
   * @param iServerSession an existing IServer session
   * @param dbrID the DB Instance ID.
   * @return a valid WebDBRole object
   * @throws WebObjectsException with any error from IServer
   */
  private WebDBRole getExistingDBObjects(WebIServerSession iServerSession, String dbrID)
      throws WebObjectsException {
    WebObjectSource objectSource = iServerSession.getFactory().getObjectSource();
    // Temporarily widen the object source flags for this lookup
    int originalFlags = objectSource.getFlags();
    objectSource.setFlags(objectSource.getFlags() | OBJECT_FLAGS);
    WebDBRole dbr = (WebDBRole) objectSource.getObject(dbrID, 29, true);
    // Restoring the saved value keeps the wider flags from affecting later lookups through the
    // same object source.
    objectSource.setFlags(originalFlags);
    return dbr;
  }

  /**
   * Creates new objects and saves the DB instance to the IServer
   *
   * @param iServerSession an existing IServer session
   * @return the new objects.
   * @throws WebObjectsException with any errors from IServer
   */
  private WebDBRole createNewDBObjects(WebIServerSession iServerSession, String dbrName,
      String databaseTypeID, boolean forDataImport) throws WebObjectsException {
    WebObjectSource objectSource = iServerSession.getFactory().getObjectSource();
    // The codes 29, 31 and 30 are used here for the instance, the connection and the login, and
    // the casts depend on them matching.
    WebDBRole dbr = (WebDBRole) objectSource.getNewObject(29);
    WebDBConnection dbConnection =
        (WebDBConnection) objectSource.getNewObject(31);
    WebDBLogin dbLogin = (WebDBLogin) objectSource.getNewObject(30);

    // The target folder is found through folder code 73 and fetched as type 8, and the new
    // instance is saved into it.
    WebFolder destinationFolder =
        (WebFolder) objectSource.getObject(
            iServerSession.getFactory().getObjectSource()
                .getFolderID(73),
            8, false);

    // The names derive from the instance name; an instance named Sales gets Sales.login and
    // Sales.conn.
    dbLogin.setName(dbrName + ".login");
    dbConnection.setName(dbrName + ".conn");
    // The connection and login are linked before saveAs, so the instance is first saved with them
    // attached.
    dbr.setDefaultDBConnection(dbConnection, true);
    dbConnection.setDBLogin(dbLogin, true);

    if (forDataImport) {
      dbr.setForDataImport(true);
    }

    setDBMSOnDBRole(objectSource, dbr, databaseTypeID);
    objectSource.saveAs(dbr, dbrName, destinationFolder, false);

    // After the first save the instance is reloaded by its ID with widened flags, and the desktop
    // defaults are set on the reloaded copy; they reach the server only when parseAndSaveObject
    // saves it again.
    dbr = getExistingDBObjects(iServerSession, dbr.getID());
    setDBRoleDesktopDefaults(dbr);
    setDBConnectionDesktopDefaults(dbr.getDefaultDBConnection());

    return dbr;
  }

  /**
   * SAX handler that builds or loads the instance while parsing. Only elements named dbr are acted
   * on, and a later dbr element would overwrite the fields an earlier one set.
   */
  private class DBObjectsHandler extends AbstractHandler {

    WebDBRole dbr;
    WebIServerSession iServerSession;
    String dbrName;
    String dbrDesc;

    public DBObjectsHandler(WebIServerSession iServerSession) {
      this.iServerSession = iServerSession;
    }

    protected void doStartElement(String namespaceURI, String name, String qName, AttributesXt attrs)
        throws Exception {
      // initializes web object
      if ("dbr".equals(name)) {
        String dbrID = attrs.getValue("did");
        dbrName = attrs.getValue("n");
        String databaseTypeID = attrs.getStrValue("dbms");
        dbrDesc = attrs.getValue("des");

        // No did attribute means a new instance is created; otherwise the existing one is loaded
        // by that ID.
        if (StringUtils.isEmpty(dbrID)) {
          String stpValue = "";
          String dbrTypeValue = "";
          // forDataImport starts true; an stp of 7424 clears it, but a dbr_type of 2 sets it
          // again. E.g. stp=7424 with dbr_type=1 gives false, and with dbr_type=2 gives true; a
          // value that fails to parse leaves the result reached so far.
          boolean forDataImport = true;
          try {
            stpValue = attrs.getStrValue("stp");
            dbrTypeValue = attrs.getStrValue("dbr_type");
            if (!StringUtils.isEmpty(stpValue)) {
              forDataImport = Integer.parseInt(stpValue) != 7424;
            }
            if (StringUtils.isNotEmpty(dbrTypeValue)) {
              forDataImport = forDataImport || Integer.parseInt(dbrTypeValue) == 2;
            }
          } catch (Exception e) {
            // ignore number format exceptions... we'll continue to use the default
          }

          dbr = createNewDBObjects(iServerSession, dbrName, databaseTypeID, forDataImport);
        } else {
          dbr = getExistingDBObjects(iServerSession, dbrID);
        }

        if (dbr != null) {
          WebObjectSource objectSource = iServerSession.getFactory().getObjectSource();
          WebAccessControlList acl = dbr.getSecurity().getACL();
          // The ID of named user 2 is matched against each entry's trustee to find that user's
          // existing access entry.
          String everyoneId = objectSource.getUserServicesSource().getNamedUser(2).getID();
          WebAccessControlEntry ace = null;
          // ace stays set only on a match, because it is reset to null after every entry that does
          // not match.
          for (int i = 0; i < acl.size(); i++) {
            ace = acl.get(i);
            if (ace.getTrustee().getID().equals(everyoneId)) {
              break;
            }
            ace = null;
          }
          // When no entry exists for that user, one is added and marked inheritable, so ace is
          // never null when the rights below are changed.
          if (ace == null) {
            WebUser originalSharingUser = (WebUser) objectSource.getObject(everyoneId, 34);
            ace = acl.add(1);
            ace.setTrustee(originalSharingUser);
            ace.setInheritable(true);
          }

          // 132 is 128 + 4, so both bits are set or cleared together by the shared attribute and
          // other rights are kept; e.g. rights of 1 become 133 when shared and stay 1 otherwise.
          int shareAccessTokenMask = 132;

          boolean isAdmin = attrs.getBoolValue("shared");
          if (isAdmin) {
            ace.setRights(ace.getRights() | shareAccessTokenMask);
          } else {
            ace.setRights(ace.getRights() & ~shareAccessTokenMask);
          }

          if (dbrDesc != null) {
            dbr.setDescription(dbrDesc);
          }

          WebDBMS dbms = dbr.getDBMS();
          // The DBMS is replaced only when an ID was given and differs from the current one; a
          // newly created instance already got it in createNewDBObjects.
          if (databaseTypeID != null && (dbms == null || !databaseTypeID.equals(dbms.getID()))) {
            setDBMSOnDBRole(objectSource, dbr, databaseTypeID);
          }

          String odbcValue = attrs.getValue("odbcv");
          if (StringUtils.isNotEmpty(odbcValue)) {
            // A non-numeric odbcv is ignored, and the current ODBC version is kept.
            try {
              dbr.setODBCVersion(Integer.parseInt(odbcValue));
            } catch (NumberFormatException e) {
              // Ignore.
            }
          }

          WebDBConnection dbConnection = dbr.getDefaultDBConnection();

          dbConnection.setDatabaseType(attrs.getIntValue("db_type"));

          dbConnection.setConnectionString(attrs.getValue("connstr"));

          String cefuValue = attrs.getValue(CHARACTER_ENCODING_FOR_UNIX_NAME);
          if (StringUtils.isNotEmpty(cefuValue)) {
            dbConnection.setCharEncodingForUnix(Integer.parseInt(cefuValue));
          }

          WebDBLogin dbLogin = dbConnection.getDBLogin();
          dbLogin.setLogin(attrs.getValue("ln"));
          dbLogin.setPassword(attrs.getValue("password"));

        }
      }
    }

    protected void doEndElement(String namespaceURI, String name, String qName) throws Exception {
      // nothing to do when an element ends
    }
  }

  /**
   * Writes one empty dbr element whose did attribute holds the saved instance's ID.
   */
  public void constructTaskOutput(MarkupOutput markupOutput, WebDBRole dbr)
      throws TaskException {
    XMLBuilder xmlBuilder = new XMLBuilder();
    xmlBuilder.addChild("dbr");
    xmlBuilder.addAttribute("did", dbr.getID());
    xmlBuilder.closeAll();
    markupOutput.append(xmlBuilder.toString());
  }

  private static final int MAX_QUERY_EXECUTION_TIME = -1;
  private static final int MAX_CONNECTION_ATTEMPT_TIME = 6000;
  private static final int MAX_IDLE_TIMEOUT = 60;

  /**
   * Name of the dbr attribute that, when present, overrides the connection's Unix character
   * encoding.
   */
  private static final String CHARACTER_ENCODING_FOR_UNIX_NAME = "cefu";

  /**
   * Calls setPriorityConnectionCount with 2 for each first argument 1, 2 and 3; it is only called
   * for newly created instances.
   */
  private static void setDBRoleDesktopDefaults(WebDBRole dbr) {
    dbr.setPriorityConnectionCount(1, 2);
    dbr.setPriorityConnectionCount(2, 2);
    dbr.setPriorityConnectionCount(3, 2);
  }

  /**
   * Applied only to newly created instances. The handler applies the XML attributes after
   * creation, so a cefu attribute still replaces the Unix encoding set here.
   */
  private static void setDBConnectionDesktopDefaults(WebDBConnection dbConnection)
      throws WebObjectsException {
    dbConnection.setMultiProcess(2);
    dbConnection.setMaxQueryExeTime(MAX_QUERY_EXECUTION_TIME);
    dbConnection.setMaxConnectionAttemptTime(MAX_CONNECTION_ATTEMPT_TIME);
    dbConnection.setIdleTimeout(MAX_IDLE_TIMEOUT);
    dbConnection.setCharEncoding(0);
    dbConnection.setCharEncodingForUnix(1);
  }

  /**
   * Loads the DBMS by ID as type 57, then copies the DB type and version from its VLDB Report
   * property set onto the instance; both values must parse as integers.
   */
  private static void setDBMSOnDBRole(WebObjectSource objectSource, WebDBRole dbr, String databaseTypeID)
      throws WebObjectsException {
    dbr.setDBMS((WebDBMS) objectSource.getObject(databaseTypeID, 57, false));
    WebPropertySet vldbReport = dbr.getDBMS().getPropertySets().getItemByName("VLDB Report");
    int dbType = Integer.parseInt(vldbReport.getItemByName("DBRole DB Type").getValue());
    int dbVersion = Integer.parseInt(vldbReport.getItemByName("DBRole DB Version").getValue());

    dbr.setDBConnectionType(dbType);
    dbr.setDBConnectionVersion(dbVersion);
  }
}
