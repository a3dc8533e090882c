/*
 * Saves a database role, with its default connection and login, to the metadata from a JSON
 * description passed as the dbroleinfo parameter. processRequest restores escaped characters with
 * cleanUpInfo, constructXmlBuilder turns the JSON keys into attributes of one "dbr" element, and
 * parseAndSaveObject feeds that XML to the inner SAX handler. The handler either creates new role,
 * connection and login objects or loads an existing role, then applies the attributes to them; the
 * objects are then saved and a short "dbr" element with id and name is returned. The field
 * newConnectorIconData is filled while the JSON is converted and read later by the handler, so
 * conversion must run before parsing on the same instance.
 */
package com.ralrerix.web.app.tasks.architect;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.architect.json.JSONArray;
import com.ralrerix.web.app.tasks.architect.json.JSONException;
import com.ralrerix.web.app.tasks.architect.json.JSONObject;
import com.ralrerix.web.app.tasks.architect.utils.ParserUtils;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.objects.WebAccessControlEntry;
import com.ralrerix.web.objects.WebAccessControlList;
import com.ralrerix.web.objects.WebDBConnection;
import com.ralrerix.web.objects.WebDBLogin;
import com.ralrerix.web.objects.WebDBMS;
import com.ralrerix.web.objects.WebDBRole;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.admin.users.WebUserGroup;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLEncryptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xml.sax.SAXException;

public class SaveDBRoleTask extends AbstractAppTask {
	public static final String PARAM_DBROLEINFO = "dbroleinfo";
	protected static final String CHARACTER_ENCODING_FOR_UNIX_NAME = "cefu";
	protected static final String PARAMETERIZED_QUERIES = "pq";
	protected static final String PARAMETERIZED_QUERIES_ENABLED_VALUE = "-1";
	protected static final String PARAMETERIZED_QUERIES_DISABLED_VALUE = "0";
	protected static final String WALLET_INFO="walletinfo";
	protected static final String WALLET_BINARY="walletbinary";
	protected static final String DRIVERMODE = "driverMode";

	protected static final String SERVER_CONNECTION_PROPERTY_SET_NAME = "Server Connection";
	protected static final String VLDB_REPORT_PROPERTY_SET_NAME = "VLDB Report";
	/**
	 * ORed into the object source flags only while getExistingDBObjects loads a role, then the
	 * previous flags are put back.
	 */
	protected static final int OBJECT_FLAGS = 24896;
	protected static final int MAX_QUERY_EXECUTION_TIME = -1; // infinite
	protected static final int MAX_CONNECTION_ATTEMPT_TIME = 60;
	protected static final int MAX_IDLE_TIMEOUT = 60;

	protected TaskParameterMetadata dbroleInfoTaskParam;
	/**
	 * Filled from the "iconData" JSON key; it starts empty, so a request without that key leaves
	 * new roles without icon data but writes the empty string onto loaded roles.
	 */
	private String newConnectorIconData = "";

	public SaveDBRoleTask() {
		super("This task saves the DBRole object to the metadata");

		addSessionStateParam(false, null);

		// Kept in a field so processRequest can read the raw value back from the request keys.
		dbroleInfoTaskParam = addParameterMetadata(PARAM_DBROLEINFO, "The dbrole information that will be saved as a db role object", true, null, "string", null);
	}

	public void processRequest(TaskRequestContext context, TaskOutput output)
	throws TaskException {

		RequestKeys keys = context.getRequestKeys();
		checkForRequiredParameters(keys);

		WebIServerSession sessionState = context.getWebIServerSession("sessionState", null);

		String dbroleInfo = dbroleInfoTaskParam.getValue(keys);
		// Markers must be turned back into commas, colons, backslashes and braces before the text
		// is parsed as JSON.
		dbroleInfo = cleanUpInfo(dbroleInfo);
		String dbroleObject = process( sessionState, dbroleInfo);
		// The XML built by process is converted into the task's output format by the shared
		// converter.
		XMLJSONFactory.getInstance()
		.getXMLJSONConverter().populateTaskOutputFromXML(context, output, dbroleObject);
	}

	public String process(WebIServerSession sessionState,
			String dbroleInfo) throws TaskException {

		// Building the XML first also sets newConnectorIconData, which the handler needs during
		// parsing.
		XMLBuilder dbroleXML = constructXmlBuilder(sessionState, dbroleInfo);

		WebDBRole dbroleObject = parseAndSaveObject(sessionState, dbroleXML.toString());

		MarkupOutput markupOutput = WebBeanFactory.getInstance().newMarkupOutput();
		constructTaskOutput(markupOutput, dbroleObject);
		return markupOutput.getCopyAsString();
	}

	/**
	 * Reads back the stored password of an object: sends a "go" command for the given object id
	 * with fixed type and flag attributes, cuts the password attribute out of the raw response
	 * text and decrypts it.
	 */
	protected String getPassword(String SessionId, String objid) throws TaskException {
		String crypticKey = "<ENCRYPTION_KEY>";
		
		String password = null;
		IDSSXMLEncryptor encryptor = DSSXMLClassFactory.getEncryptorInstance();
		XMLBuilder builder = ParserUtils.basicXMLBbuilder();
		builder.addChild("go");
		XMLUtils.appendResolvedSessionId(SessionId, builder);
		builder.addAttribute("oid", objid);
		builder.addAttribute("ot", 29);
		builder.addAttribute("os", 268452167);
		builder.addAttribute("fg", 1073741824); 
		builder.closeAll();
		String response = ParserUtils.ExecuteXMLCommand(SessionId, builder.toString());
		String passwordStr = "password=";
		// The extra 1 skips the opening quote; for a response containing password="abc" the cut
		// starts at a, and the next line stops at the closing quote, giving "abc".
		password = response.substring(response.indexOf(passwordStr) + passwordStr.length() + 1);
		password = password.substring(0, password.indexOf('"'));
		password = encryptor.Decrypt(crypticKey, password);
		return password;
	}
	public String cleanUpInfo(String dbroleInfo) throws TaskException {				
		// Example: "a%%%789%%%b" becomes "a,b". The replaceAll replacement "\\\\" yields one
		// backslash, the same as the literal replace for "^^^789^^^"; the "^" and "+" markers use
		// literal replace because those characters are regex operators.
		String newdbroleInfo  = dbroleInfo.replaceAll("%%%789%%%", ",").replaceAll("!!!789!!!", ":").replaceAll("###789###", "\\\\").
																		replace("^^^789^^^", "\\").replace("+++789+++", "{").replace("@@@789@@@", "}");

		return newdbroleInfo;
	}

	protected XMLBuilder constructXmlBuilder(WebIServerSession sessionState,
			String dbroleInfo) throws TaskException {
		XMLBuilder dbroleXML = new XMLBuilder();
		try {
			JSONObject json = new JSONObject(dbroleInfo);

			// build xml from JSON
			dbroleXML.addChild("dbr");
			
			// Every key of the top-level JSON object becomes an attribute of one "dbr" element
			// unless a branch below handles it differently.
			JSONArray jsonAttributesArray = json.names();
			if(jsonAttributesArray != null && jsonAttributesArray.length() > 0) {
				for(int i=0; i<jsonAttributesArray.length(); i++) {
					String key = jsonAttributesArray.getString(i);
					// isCUShare returns false in this class, so "shared" falls through to the
					// generic copy; an override can force the value "0".
					if (key.equals("shared")) {
						String sharedValue = json.opt(key).toString();
						if (isCUShare(sharedValue)) {
							dbroleXML.addAttribute(key, "0");
							continue;
						}
					}
					// originalID is not copied; it names the object whose password is fetched and
					// decrypted, and the result is sent as "password", which the handler sets on
					// the login.
					if(key.equalsIgnoreCase("originalID"))
					{      
						String password = getPassword(sessionState.getSessionID(false), json.opt(key).toString());
						dbroleXML.addAttribute("password", password);
					}
					else if(key.equalsIgnoreCase("vldbProperties"))
					{
						// Flattens the nested sets into two attributes. Example:
						// {"S":{"A":"1","B":""}} gives vldbPropertiesPropSets "S" and
						// vldbProperties "S;,;A;,;1,,S;,;B;,;&nbsp".
						JSONObject properties = json.getJSONObject("vldbProperties");
						JSONArray propertiesNames = properties.names();
						String[] propSetName = new String[propertiesNames.length()];
						List<String> propertiesList = new ArrayList<String>();
						for (int propSetIndex = 0; propSetIndex < propertiesNames.length(); ++propSetIndex) 
						{
							propSetName[propSetIndex] = propertiesNames.getString(propSetIndex);
							JSONObject properObj = properties.getJSONObject(propSetName[propSetIndex]); 
							JSONArray proNames = properObj.names();
							// A set with no properties still appears in the set list but adds
							// nothing to the property list.
							if (proNames != null)
							{
								for(int proNamesIndex = 0;proNamesIndex < proNames.length(); ++proNamesIndex)
								{
									String value = properObj.getString(proNames.getString(proNamesIndex));
									if (value.equals("")) 
									{
										// An empty value would end the entry with ";,;", and
										// String.split drops trailing empty parts, so
										// checkVLDBProperties could not read index 2; "&nbsp"
										// keeps three parts and is stripped again there.
										value = "&nbsp";
									}
									propertiesList.add(propSetName[propSetIndex] + ";,;" + proNames.getString(proNamesIndex) + ";,;"+ value);
								}
								
							}
						}
						
						// Arrays.toString gives "[x, y]"; ", " becomes ",," and the brackets are
						// removed, giving "x,,y".
						dbroleXML.addAttribute("vldbPropertiesPropSets", Arrays.toString(propSetName).replaceAll(", ", ",,").replaceAll("[\\[\\]]", ""));
						String[] properties1 = new String[propertiesList.size()];
						propertiesList.toArray(properties1);	
						dbroleXML.addAttribute("vldbProperties", Arrays.toString(properties1).replace(", ", ",,").replaceAll("[\\[\\]]", ""));	
					}
					else if(key.equalsIgnoreCase("iconData"))
					{
						// Icon data is kept out of the XML and stored in the field for the
						// handler.
						newConnectorIconData = json.optString(key);
					}
					else {
						// Values go through toString, so numbers and booleans become attribute
						// text.
						dbroleXML.addAttribute(key, json.opt(key).toString());
					}
				}
			}
			dbroleXML.closeElement();

		} catch (JSONException e) {
			// JSON errors and failures from getPassword both surface as TaskException.
			throw new TaskException(e);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		return dbroleXML;
	}

	protected boolean isCUShare(String sharedValue) {
		return false;
	}

	protected WebDBRole parseAndSaveObject(WebIServerSession sessionState, String xmlData)
	throws TaskException {

		// The handler creates or loads the role while parsing; its getters are read only after
		// parse returns.
		DBObjectsHandler handler = new DBObjectsHandler(sessionState);

		try {
			SAXSupport.getInstance().parse(xmlData, handler);
		} catch (SAXException e) {
			throw new TaskException(e);
		}
		WebDBRole dbRole = handler.getDbr();
		String dbRoleName = handler.getDbrName();
		WebDBConnection dbConnection = dbRole.getDefaultDBConnection();
		WebDBLogin dbLogin = dbConnection.getDBLogin();
		try {
			// Login and connection are saved before the role; embedded ones get no save of their
			// own here.
			if(dbLogin != null && !dbLogin.isEmbedded()) {
				saveDBLogin(sessionState, dbLogin);
			}
			if(!dbConnection.isEmbedded()) {
				saveDBConnection(sessionState, dbConnection);
			}
			saveDBRole(sessionState, dbRole, dbRoleName);
		} catch (WebObjectsException e) {
			throw new TaskException(e);
		}
		return dbRole;
	}

	protected void saveDBRole(WebIServerSession sessionState,
			WebDBRole dbRole, String dbRoleName) throws WebObjectsException {

		WebObjectSource objectSource =	sessionState.getFactory().getObjectSource();
		// Managed roles are saved with their parent folder passed explicitly, others with the name
		// only.
		if(dbRole.isManaged()) {
			objectSource.save(dbRole, dbRoleName, dbRole.getParent());
		} else {
			objectSource.save(dbRole, dbRoleName);
		}
	}

	protected void saveDBLogin(WebIServerSession sessionState,
			WebDBLogin dbLogin) throws WebObjectsException {
		WebObjectSource objectSource = sessionState.getFactory().getObjectSource();
		objectSource.save(dbLogin);

	}

	protected void saveDBConnection(WebIServerSession sessionState,
			WebDBConnection connection) throws WebObjectsException {
		WebObjectSource objectSource = sessionState.getFactory().getObjectSource();
		objectSource.save(connection);
	}

	private WebDBRole getExistingDBObjects(WebIServerSession sessionState, String dbrId)
	throws WebObjectsException {
		WebObjectSource objectSource = sessionState.getFactory().getObjectSource();

		int saveFlags = objectSource.getFlags();
		objectSource.setFlags(saveFlags | OBJECT_FLAGS);

		// The flags changed above apply only to this load.
		WebDBRole dbRole = (WebDBRole) objectSource.getObject(dbrId, 29, true);
		objectSource.setFlags(saveFlags);

		// Overwrites the icon data unconditionally, even with the empty string.
		dbRole.setIconData(newConnectorIconData);

		return dbRole;
	}
	
	 /**
	  * SAX handler that reacts only to the "dbr" element; it fills dbr and dbrName, which
	  * parseAndSaveObject reads afterwards, and uses the session's object source for every lookup.
	  */
	 protected class DBObjectsHandler extends AbstractHandler {
		WebDBRole dbr;
		WebIServerSession session;
		String dbrName;
		String dbrDesc;

		public WebDBRole getDbr() {
			return dbr;
		}

		public void setDbr(WebDBRole dbr) {
			this.dbr = dbr;
		}

		public String getDbrName() {
			return dbrName;
		}

		public void setDbrName(String dbrName) {
			this.dbrName = dbrName;
		}
		
		public DBObjectsHandler(WebIServerSession sessionState) {
			session = sessionState;
		}

		/**
		 * Values read from the "dbr" element; -1 in an int field means the attribute was not read.
		 */
		private class DBRoleBasicInfo {
			int dbrType;
			String dssID;
			int dbType;
			int subType;

			public DBRoleBasicInfo(int _dbrType, String _dssID, int _dbType,
					int _subType) {
				dbrType = _dbrType;
				dssID = _dssID;
				dbType = _dbType;
				subType = _subType;
			}
		}

		/**
		 * Creates new objects of types 29, 31 and 30, links login to connection and connection to
		 * role, sets the optional fields, saves the role into the folder looked up by folder id
		 * 73, then reloads it and applies desktop defaults. Example: dbrName "Sales" gives a login
		 * "Sales.login" and a connection "Sales.conn".
		 */
		private WebDBRole createNewDBObjects(String dbmsId, boolean isDataImport, DBRoleBasicInfo basicInfo)
		throws WebObjectsException {
			WebDBRole dbRole = null;

			WebObjectSource objectSource = session.getFactory().getObjectSource();
			dbRole = (WebDBRole) objectSource.getNewObject(29);

			WebDBConnection securityProfile = (WebDBConnection) objectSource
			.getNewObject(31);
			WebDBLogin dbLogin = (WebDBLogin) objectSource
			.getNewObject(30);

			WebFolder destinationFolder = (WebFolder) objectSource.getObject(
					session.getFactory().getObjectSource().getFolderID(73),
							8, false);
			dbLogin.setName(dbrName + ".login");
			securityProfile.setName(dbrName + ".conn");
			dbRole.setDefaultDBConnection(securityProfile, true);
			securityProfile.setDBLogin(dbLogin, true);
			
			if ( StringUtils.isNotEmpty(newConnectorIconData) ) {
				dbRole.setIconData(newConnectorIconData);
			}

			// Skips fields still at -1, the default doStartElement uses when an attribute is
			// missing or unreadable.
			if (basicInfo.dbrType != -1)
				dbRole.setDBRoleType(basicInfo.dbrType);

			if (isDataImport)
				dbRole.setForDataImport(isDataImport);

			if (basicInfo.dbType != -1)
				dbRole.setDBConnectionType(basicInfo.dbType);
			if (basicInfo.subType != -1)
				dbRole.setDBRoleSubType(basicInfo.subType);

			// This overwrites the connection type set just above with the type read from the DBMS,
			// unless the DBMS id is skipped inside that method.
			setDBMSOnDBRole(objectSource, dbRole, dbmsId);

			// save under the given DSS ID if there is one
			if (StringUtils.isEmpty(basicInfo.dssID))
				objectSource.saveAs(dbRole, dbrName, destinationFolder, false);
			else
				objectSource.saveWithDssID(dbRole, dbrName, destinationFolder, basicInfo.dssID);

			// reload the saved role with full details
			dbRole = getExistingDBObjects(session, dbRole.getID());
			setDBRoleDesktopDefaults(dbRole);
			setDBConnectionDesktopDefaults(dbRole.getDefaultDBConnection());
			return dbRole;
		}

		/**
		 * This method sets the VLDB properties in the UI output info in the dbRole object
		 * 
		 * @param dbRole
		 * @param vldbPropertiesPropSets
		 * @param vldbProperties
		 * @throws WebObjectsException
		 */
		private void checkVLDBProperties(WebDBRole dbRole,
				String vldbPropertiesPropSets, String vldbProperties) throws WebObjectsException {

			// Each set name is added to the property set filter before its set is fetched, and the
			// whole property list is scanned for each set. Example: "S;,;B;,;&nbsp" yields set
			// "S", property "B" and value "".
			if(vldbProperties != null && !vldbProperties.equals("")) {
				String[] vldbPropertiesPropSet = vldbPropertiesPropSets.split(",,");
				String[] vldbPropertiesList = vldbProperties.split(",,");
				for (String vldbPropertyPropSet : vldbPropertiesPropSet) {
					dbRole.getPropertySetFilter().add(vldbPropertyPropSet);
					final WebPropertySet vldbPropertySet = dbRole.getPropertySets().getItemByName(vldbPropertyPropSet);
					for (int j = 0, length = vldbPropertiesList.length; j < length; j++) {
						String propertySetName = vldbPropertiesList[j].split(";,;")[0];
						String propertyName = vldbPropertiesList[j].split(";,;")[1];
						String propertyValue = vldbPropertiesList[j].split(";,;")[2].replaceAll("&nbsp", "");
						if (propertySetName.equalsIgnoreCase(vldbPropertyPropSet))
							setVLDBPropertySetValue(dbRole, vldbPropertySet, propertySetName, propertyName, propertyValue);
					}
				}
			}
		}
		protected void doStartElement(String uri, String elementName,
				String qName, AttributesXt attributes) throws Exception {
			// Ends up as the db_type attribute for new roles or the loaded role's type, and is
			// applied to the connection below.
			int DBConnectionType = -1;
			if ("dbr".equals(elementName)) {
				String dbrId = attributes.getValue("did");
				int createNewFlag = attributes.getIntValue("newly_created", 0);

				dbrName = attributes.getValue("n");
				String dbmsId = attributes.getStrValue("dbms");
				dbrDesc = attributes.getValue("des");

				// A role is created when "did" is empty or "newly_created" is non-zero; otherwise
				// the existing role is loaded by id.
				if (StringUtils.isEmpty(dbrId) || createNewFlag != 0) {
					boolean isDataImport = true;
					int dbrType = -1, subType = -1;
					// The reads stop at the first failure, so if "stp" cannot be read, dbr_type
					// and db_type also stay -1.
					try {
						subType = attributes.getIntValue("stp");
						dbrType = attributes.getIntValue("dbr_type");
						DBConnectionType = attributes.getIntValue("db_type");
						// Examples: stp 7424 or -1 keeps data import true; stp 5 with dbr_type 2
						// gives true; stp 5 with dbr_type 1 gives false.
						if (subType != 7424 && subType != -1)
							isDataImport = false;

						if (dbrType != -1)
							isDataImport = isDataImport || (dbrType == 2);
					} catch (Exception e) {
						// attributes that cannot be read keep their defaults
					}
					dbr = createNewDBObjects(dbmsId, isDataImport,new DBRoleBasicInfo(dbrType, dbrId, DBConnectionType,subType));
				} else {
					dbr = getExistingDBObjects(session, dbrId);
					if(dbr != null)
						DBConnectionType = dbr.getDBConnectionType();
				}
				if (dbr != null) {
					WebObjectSource objectSource = session.getFactory().getObjectSource();
					WebAccessControlList dbroleACL = dbr.getSecurity().getACL();
					String userGroupId = objectSource.getUserServicesSource().getNamedUser(2).getID();
					int changedRightsMask = 132;
					WebAccessControlEntry allUAcl = null;
					// Looks for a non-denying entry whose trustee is named user 2; the break keeps
					// that entry, and any other entry is reset to null, so a match on the last
					// entry is not lost.
					for (int i = 0; i < dbroleACL.size(); i++) {
						allUAcl = dbroleACL.get(i);
						if (allUAcl.getTrustee().getID().equals(userGroupId)) {
							// skip entries that deny access
							if(!allUAcl.isAccessDenied())
								break;
						}
						allUAcl = null;
					}
					if (allUAcl == null) {
						WebUserGroup allUser = (WebUserGroup) objectSource.getObject(userGroupId, 34);
						// With no usable entry, a new inheritable one is added for that group.
						allUAcl = dbroleACL.add(1);
						allUAcl.setTrustee(allUser);
						allUAcl.setInheritable(true);
					}
					// Mask 132 is bits 4 and 128: rights 1 become 133 when shared, and 133 become
					// 1 when not.
					if (attributes.getBoolValue("shared")) {
						allUAcl.setRights(allUAcl.getRights() | changedRightsMask);
					} else {
						allUAcl
						.setRights(allUAcl.getRights() & ~changedRightsMask);
					}
					// The description is changed only when "des" is present.
					if (dbrDesc != null) {
						dbr.setDescription(dbrDesc);
					}
					// set the property set
					dbr
					.getPropertySetFilter().add(SERVER_CONNECTION_PROPERTY_SET_NAME);
					dbr.getPropertySetFilter().add(VLDB_REPORT_PROPERTY_SET_NAME);

					String abr = null;
					abr = attributes.getValue("ab");
					if (StringUtils.isNotEmpty(abr))
						dbr.setAbbreviation(abr);

					checkVLDBProperties(dbr,
							attributes.getValue("vldbPropertiesPropSets"),
							attributes.getValue("vldbProperties"));					
					
					
					// "iw" defaults to "0" when absent.
					dbr.setIsWallet(attributes.getStrValue("iw","0"));
					dbr.setWalletbinary(attributes.getValue("walletbinary"));
					dbr.setWalletinfo(attributes.getValue("walletinfo"));
					
					WebDBMS prevDBMS = dbr.getDBMS();
					// The DBMS is set only when an id is given and differs from the current one,
					// so a new role, which already has it from createNewDBObjects, is not looked
					// up twice.
					if (dbmsId != null
							&& (prevDBMS == null || !dbmsId.equals(prevDBMS
									.getID())))
						setDBMSOnDBRole(objectSource, dbr, dbmsId);

					String versionString = null;
					versionString = attributes.getValue("odbcv");
					if (StringUtils.isNotEmpty(versionString)) {
						// A non-numeric "odbcv" is ignored, unlike driverMode and "cefu" below,
						// whose parse errors leave the handler.
						try {
							dbr.setODBCVersion(Integer.parseInt(versionString));
						} catch (NumberFormatException e) {
						}
					}

					WebDBConnection securityProfile = dbr
					.getDefaultDBConnection();
					securityProfile.setDatabaseType(DBConnectionType);
					securityProfile.setConnectionString(attributes
							.getValue("connstr"));

					String oAuthStr = attributes.getValue("oa");
					// Absent "oa" clears the OAuth parameter to ""; an empty "oa" leaves it
					// unchanged; any other text replaces it.
					if (oAuthStr == null) {
						securityProfile.setOAuthParameter("");
					} else if (!oAuthStr.equals("")) {
						securityProfile.setOAuthParameter(oAuthStr);
					}

					String driverMode = attributes.getValue(DRIVERMODE);
					if (StringUtils.isNotEmpty(driverMode)) {
						securityProfile.setDriverMode(Integer
								.parseInt(driverMode));
					}

					// dbr_type is applied to both the connection and the role.
					if (attributes.getValue("dbr_type") != null) {
						securityProfile
						.setDBRoleType(attributes
								.getIntValue("dbr_type"));
						dbr.setDBRoleType(attributes
								.getIntValue("dbr_type"));
							}

					// set character encoding for unix
					String characterEncodingUnix = attributes
					.getValue(CHARACTER_ENCODING_FOR_UNIX_NAME);
					if (StringUtils.isNotEmpty(characterEncodingUnix)) {
						securityProfile
						.setCharEncodingForUnix(Integer
								.parseInt(characterEncodingUnix));
					}

					String pqString = attributes
					.getValue(PARAMETERIZED_QUERIES);
					if (StringUtils.isNotEmpty(pqString)) {
						// Only "0" and "-1" change parameterized queries.
						if (pqString
								.equals(PARAMETERIZED_QUERIES_DISABLED_VALUE)) {
							securityProfile.disableParameterizedQueries();
						} else if (pqString
								.equals(PARAMETERIZED_QUERIES_ENABLED_VALUE)) {
							securityProfile.enableParameterizedQueries();
						}
						// any other value leaves the setting unchanged
					}

					final WebDBLogin securityProfileDBLogin = securityProfile
					.getDBLogin();
					if (securityProfileDBLogin != null) {
						// A missing "ln" sets the login name to the empty string rather than
						// leaving it unchanged.
						securityProfileDBLogin.setLogin(attributes
								.getStrValue("ln", ""));
					}
					String password = attributes.getValue("password");
					// The password is set only when one was sent, for example from the originalID
					// lookup.
					if (password != null && securityProfileDBLogin != null) {
						securityProfileDBLogin.setPassword(password);
					}
					setExtr(securityProfileDBLogin, attributes);
				}
			}
		}

		protected void doEndElement(String uri, String elementName,
				String qName) throws Exception {
			// Do nothing
		}
		
		/**
		 * Copies "extr" onto the login when both the attribute and a login exist.
		 */
		private void setExtr(WebDBLogin dbLogin, AttributesXt attributes) {
			String extr = attributes.getValue("extr");
			if(extr != null && dbLogin != null)
				dbLogin.setExtr(extr);
		}
	 }

	/**
	 * Sets the count 2 for each of the priority arguments 1, 2 and 3; called only for newly
	 * created roles.
	 */
	private static void setDBRoleDesktopDefaults(WebDBRole dbRole) {
		dbRole
		.setPriorityConnectionCount(
				1,
				2);
		dbRole
		.setPriorityConnectionCount(
				2,
				2);
		dbRole
		.setPriorityConnectionCount(
				3,
				2);
	}

	/**
	 * Fixed connection settings applied only to newly created roles, with query time -1 and both
	 * attempt time and idle timeout 60.
	 */
	private static void setDBConnectionDesktopDefaults(
			WebDBConnection dbConnection) throws WebObjectsException {
		dbConnection
		.setMultiProcess(2);

		dbConnection.setMaxQueryExeTime(MAX_QUERY_EXECUTION_TIME);
		dbConnection.setMaxConnectionAttemptTime(MAX_CONNECTION_ATTEMPT_TIME);
		dbConnection.setIdleTimeout(MAX_IDLE_TIMEOUT);
		dbConnection
		.setCharEncoding(0);
		dbConnection
		.setCharEncodingForUnix(1);
	}
	/**
	 * Sets the DBMS on the role, with its DB type and version, unless the id is the empty GUID.
	 */
	private static void setDBMSOnDBRole(WebObjectSource objectSource,WebDBRole dbrole, String dbmsId) throws WebObjectsException {

		if("00000000000000000000000000000000".equalsIgnoreCase(dbmsId)){
			return;
		}
		// Loads the DBMS as object type 57 and copies "DBRole DB Type" and "DBRole DB Version"
		// from its VLDB Report set onto the role, parsing both as integers.
		dbrole.setDBMS((WebDBMS) objectSource.getObject(dbmsId,57, false));

		WebPropertySet prop = dbrole.getDBMS().getPropertySets().getItemByName(VLDB_REPORT_PROPERTY_SET_NAME);
		int dbType = Integer.parseInt(prop.getItemByName("DBRole DB Type").getValue());
		int dbVersion = Integer.parseInt(prop.getItemByName("DBRole DB Version").getValue());
		dbrole.setDBConnectionType(dbType);
		dbrole.setDBConnectionVersion(dbVersion);
	}

	private void setVLDBPropertySetValue(WebObjectInfo objectInfo, WebPropertySet vldbPropertySet , String propertySetName, String propertyName, String propertyValue) throws WebObjectsException {

		// Names not found in the set are skipped; a value equal to the default, ignoring case,
		// switches the property back to its default instead of storing the value.
		if (vldbPropertySet.findItemByName(propertyName) != null) {
			WebProperty property = vldbPropertySet
			.getItemByName(propertyName);

			if (property.getDefaultValue().equalsIgnoreCase(propertyValue))
				property.setUseDefault(true);
			else {
				property.setUseDefault(false);
				property.setValue(propertyValue);
			}
		}
	}

	/**
	 * Returns a single "dbr" element whose "did" and "n" attributes hold the saved role's id and
	 * name.
	 */
	public void constructTaskOutput(MarkupOutput output, WebDBRole dbRole) throws TaskException {

		XMLBuilder dbrXML = new XMLBuilder();
		dbrXML.addChild("dbr");

		String dbroleId = dbRole.getID();
		String dbroleName = dbRole.getName();

		dbrXML.addAttribute("did", dbroleId);
		dbrXML.addAttribute("n", dbroleName);
		dbrXML.closeAll();

		output.append(dbrXML.toString());
	}
}
