package com.ralrerix.web.objects;

import com.ralrerix.utils.GUID_Generator;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.CacheException;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.objects.admin.users.WebUserServicesSource;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLConfigServer;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.IDSSXMLServerSession;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.restApi.MediaTypes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import org.xml.sax.SAXException;

class WebObjectSourceImpl implements WebObjectSource {

	private int blockBegin = 1;
	private int blockCount = -1;
	private int flags = 268451911;
	private int propertyFlags;
	private int level = 0;
	private int searchFlags;
	private WebObjectsFactory factory;
	private WebUserServicesSourceImpl userServSource;
	private WebMDXCubeSource mdxCubeSource;
	private static final String CLASSNAME = "com.ralrerix.web.objects.WebObjectSourceImpl";
	private String serverVersion;
	private boolean hasServerVersion;
	private WebSourceManipulator sourceManipulator;
	private WebConnectionMapSourceImpl connectionMapSource;
	private final int executionFlags;
	private final int resultFlags;
	private String messageID;
	private static ObjectInfoNameComparator OBJECT_INFO_NAME_COMPARATOR = new ObjectInfoNameComparator();

	/**
	 * Constructor for WebObjectSourceImpl
	 * 
	 * @param factory
	 *            - Takes a WebObjectsFactory object as one of the parameters
	 */
	WebObjectSourceImpl(final WebObjectsFactory factory) {
		super();
		this.factory = factory;
		this.userServSource = null;
		this.mdxCubeSource = null;
		this.sourceManipulator = null;
		this.hasServerVersion = false;

		// flags used when uploading wallets
		executionFlags = 384;
		resultFlags = 131104;
	}

	/**
	 * Private method that initializes the variable serverVersion, which
	 * represents the server in use
	 */
	private void initServerVersion() {
		if (!hasServerVersion) {
			try {
				serverVersion = WebUtils.getServerVersion(factory
						.getIServerSession());
			} catch (Exception e) {
				serverVersion = "";
			}

			hasServerVersion = true;
		}
	}

	/**
	 * An object is obtained from the state information read by the given
	 * <code>SAXSupport</code> instance.
	 * 
	 * @param sp
	 *            - Takes an object of the <code>SAXSupport</code> type as a
	 *            parameter
	 * @return WebObjectInfo object
	 * @exception WebObjectsException
	 *                if the method fails (for example, when it cannot
	 *                instantiate or populate the object in its current state)
	 * @exception IllegalArgumentException
	 *                if an invalid argument (null, for example) is received
	 */
	WebObjectInfo getObjectFromState(final SAXSupport sp)
			throws WebObjectsException, IllegalArgumentException {
		return (new StateHandler(sp)).getObject();
	}

	/**
	 * De-serializes or serializes an object.
	 * 
	 * @param flatSerializer
	 *            - A serializer to write the flat state into; used when no
	 *            tokenizer is given.
	 * @param flatTokenizer
	 *            - A token reader for the flat serialization. If this is not
	 *            null, the object is de-serialized.
	 * @param identifier
	 *            - Not used.
	 * @param object
	 *            - A WebObjectInfo instance that would be serialized into the
	 *            "serializer."
	 * @return - If deserializing, the object created from the serialized data.
	 *         If serializing, null.
	 * @deprecated Use {@link #doFlatState(FlatStateSerializer, FlatStateTokenizer, WebObjectInfoImpl) }.
	 */
	@Deprecated
	WebObjectInfoImpl doFlatState(FlatStateSerializer flatSerializer,
			FlatStateTokenizer flatTokenizer, int identifier,
			WebObjectInfoImpl object) {
		return doFlatState(flatSerializer, flatTokenizer, object);
	}

	/**
	 * De-serializes or serializes an object.
	 * 
	 * @param flatSerializer
	 *            - A serializer to write the flat state into; used when no
	 *            tokenizer is given.
	 * @param flatTokenizer
	 *            - A token reader for the flat serialization. If this is not
	 *            null, the object is de-serialized.
	 * @param object
	 *            - A WebObjectInfo instance that would be serialized into the
	 *            "serializer."
	 * @return - If deserializing, the object created from the serialized data.
	 *         If serializing, null.
	 */
	WebObjectInfoImpl doFlatState(FlatStateSerializer flatSerializer,
			FlatStateTokenizer flatTokenizer, WebObjectInfoImpl object) {

		WebObjectInfoImpl ret = null;
		final boolean isDeserializing = (flatTokenizer != null);

		String did = null;
		int tp = 0, stp = 0;

		// The field order is fixed: header, ID, type, subtype slot, name. Reading and writing must
		// stay in step, or the tokenizer will misread every field after the first difference.
		try {
			// only the minimal header (0) is supported

			if (isDeserializing) {
				// A non-zero header is rejected, so only the minimal form can be read back.
				if (flatTokenizer.nextInt() != 0) {
					throw new UnsupportedOperationException(
							"Only minimal flat state is supported");
				}

			} else {
				flatSerializer.addInt(0);
			}

			if (isDeserializing) {
				did = flatTokenizer.nextStr();
			} else {
				flatSerializer.addStr(object.getDssIDInternally());
			}

			if (isDeserializing) {
				tp = flatTokenizer.nextInt();
			} else {
				flatSerializer.addInt(object.getTypeInternally());
			}

			if (isDeserializing) {
				stp = flatTokenizer.nextInt();
				// Builds the object through getObject, so it gets this source's flags, property
				// flags and, for folders, the block settings. An ID of the wrong length makes
				// getObject throw IllegalArgumentException, which is not caught here.
				ret = (WebObjectInfoImpl) getObject(did, tp, stp);
				ret.setNameInternally(flatTokenizer.nextStr());
			} else {
				flatSerializer.addInt(object.getTypeInternally());
				flatSerializer.addStr(object.getNameInternally());
			}

		} catch (WebObjectsException e) {
			// the object could not be created; whatever was built is returned
		}

		return ret;
	}

	/**
	 * Gets an object from string representing state
	 * 
	 * @param state
	 *            - A string representing state
	 * @return - WebObjectInfo object.
	 * @exception WebObjectsException
	 *                if it fails (for example, to instantiate or populate the
	 *                object in its current state).
	 * @exception IllegalArgumentException
	 *                if invalid argument (null, for example) is received.
	 */
	public WebObjectInfo getObjectFromState(final String state)
			throws WebObjectsException, IllegalArgumentException {
		// This can be XML or flat serialized state. If it doesn't start with a
		// "<", then it is flat serialized state.

		WebObjectInfo ret = null;
		// Any text that does not begin with "<" is treated as flat state. The XML route expects a
		// root element named "state" at depth 1; see StateHandler.
		if (!state.startsWith("<")) {

			final FlatStateSerializer ser = null;
			final FlatStateTokenizer tokenizer = new FlatStateTokenizer(state);
			// The deprecated overload is used; its identifier argument is ignored.
			ret = this.doFlatState(ser, tokenizer, 0, null);

		} else {
			final StateHandler sh = new StateHandler();

			try {
				WebUtils.parseXML(state, sh);
				ret = sh.getObject();
			} catch (SAXException e) {
				throw new IllegalArgumentException("Invalid state XML: "
						+ e.getMessage());
			}
		}

		return ret;

	}

	/**
	 * Gets an unpopulated object based on its ID and type.
	 * 
	 * @param objectID
	 *            - The Id of the object
	 * @param objectTp
	 *            - The type of the object
	 * @return - WebObjectInfo object
	 * @exception WebObjectsException
	 *                if it fails (for example, to instantiate or populate the
	 *                object in its current state)
	 * @exception IllegalArgumentException
	 *                if invalid argument (null, for example) is received
	 */
	public WebObjectInfo getObject(final String objectID, final int objectTp)
			throws WebObjectsException, IllegalArgumentException {
		return getObject(objectID, objectTp, -1, false);
	}

	/**
	 * Gets an object that can optionally be populated immediately based on its
	 * ID and type
	 * 
	 * @param objectID
	 *            - The Id of the object
	 * @param objectTp
	 *            - The type of the object
	 * @param populate
	 *            - true - the object is populated immediately false - the
	 *            object is not populated immediately
	 * @return - WebObjectInfo object
	 * @exception WebObjectsException
	 *                if it fails (for example, to instantiate or populate the
	 *                object in its current state)
	 * @exception IllegalArgumentException
	 *                if invalid argument (null, for example) is received
	 */
	public WebObjectInfo getObject(final String objectID, final int objectTp,
			final boolean populate) throws WebObjectsException,
			IllegalArgumentException {
		return getObject(objectID, objectTp, -1, populate);
	}

	/**
	 * Gets an object that is not populated based on its ID, type, and subtype.
	 * 
	 * @param objectID
	 *            - The Id of the object
	 * @param objectTp
	 *            - The type of the object
	 * @param objectSubTp
	 *            - The subtype of the object
	 * @exception WebObjectsException
	 *                if it fails (for example, to instantiate or populate the
	 *                object in its current state).
	 * @exception IllegalArgumentException
	 *                if invalid argument (null, for example) is received.
	 */
	public WebObjectInfo getObject(final String objectID, final int objectTp,
			final int objectSubTp) throws WebObjectsException,
			IllegalArgumentException {
		return getObject(objectID, objectTp, objectSubTp, false);
	}

	/**
	 * Gets an object that is optionally populated based on its ID, type, and
	 * subtype
	 * 
	 * @param objectID
	 *            - The Id of the object
	 * @param objectTp
	 *            - The type of the object
	 * @param objectSubTp
	 *            - The subtype of the object
	 * @param populate
	 *            - true - the object is populated immediately false - the
	 *            object is not populated immediately
	 * @exception WebObjectsException
	 *                if it fails (for example, to instantiate or populate the
	 *                object in its current state).
	 * @exception IllegalArgumentException
	 *                if invalid argument (null, for example) is received.
	 */
	public WebObjectInfo getObject(final String objectID, final int objectTp,
			int objectSubTp, boolean populate)
			throws WebObjectsException, IllegalArgumentException {
		WebObjectInfoImpl retObject = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getObject", new Object[] {
					objectID, String.valueOf(objectTp),
					String.valueOf(objectSubTp), String.valueOf(populate) });
		}
		try {
			// Accepts exactly 32 characters, or any ID beginning with "$GUID" whatever its length.
			// Everything else, null included, throws IllegalArgumentException before any object is
			// built.
			if (objectID == null || objectID.length() != 32) {
				// $GUID placeholders are accepted as well
				if (objectID != null && objectID.startsWith("$GUID")) {
					// pass it
				} else {
					if (objectID == null) {
						Log.logger
								.logp(Level.SEVERE, CLASSNAME, "getObject",
										"the object id " + "null objectID"
												+ " is not valid");
						throw new IllegalArgumentException("Invalid object ID ");
					} else {
						Log.logger.logp(
								Level.SEVERE,
								CLASSNAME,
								"getObject",
								"the object id " + objectID + " is not valid");
						throw new IllegalArgumentException("Invalid object ID ");
					}
				}
			}

			// Each branch stamps the subtype; -1 means the subtype is unknown. Types 34, 76, 80,
			// 82 and 85 do not set the subtype here, and type 71 returns early without reaching
			// the flag handling below.
			switch (objectTp) {
			case 1:
				retObject = new WebFilterCustomGroupImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 2:
				retObject = new WebTemplateImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 3:
			case 16:
			case 41:
				retObject = new WebReportDefinitionImpl(factory, objectID,
						objectTp);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 4:
				retObject = new WebMetricImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 8: {
				// Folders take the block window and level of this source, so changing them before
				// getObject changes how many children the folder loads.
				WebFolderImpl folder = new WebFolderImpl(factory, objectID);
				folder.setBlockBegin(blockBegin);
				folder.setBlockCount(blockCount);
				folder.setLevel(level);

				((WebObjectInfoImpl) folder).setSubType(objectSubTp);

				retObject = (WebObjectInfoImpl) folder;
				break;
			}
			case 9:
				retObject = new WebIServerSubscriptionDeviceLocationImpl(
						factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 10:
				// look up the prompt subtype on the server when it is unknown
				if (objectSubTp == -1) {
					objectSubTp = getUnpopulatedPromptSubtype(objectID);
				}
				retObject = (WebObjectInfoImpl) createPrompt(objectID,
						objectSubTp);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 11:
				retObject = new WebFunctionImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 12:
				retObject = new WebAttributeImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 14:
				retObject = new WebDimensionImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 15:
				retObject = new WebTableImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 18:
				retObject = new WebShortcutImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 20:
				// getMonitor throws UnsupportedOperationException for any subtype other than
				// 15104, including the -1 used by the shorter overloads.
				retObject = getMonitor(false, objectID, objectSubTp);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 21:
				retObject = new WebAttributeFormImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 23:
				retObject = new WebFormatDefImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 29:
				retObject = new WebDBRoleImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 30:
				retObject = new WebDBLoginImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 31:
				retObject = new WebDBConnectionImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 32:
				retObject = new WebProjectImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 33:
				retObject = new WebServerDefImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 34:
				// The populate flag is passed down, because an unknown user subtype is resolved by
				// browsing the server, and that same response can populate the object.
				retObject = createUserObj(objectID, objectSubTp, populate);
				break;
			case 39:
				retObject = new WebSearchImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 44:
				retObject = new WebSecurityRoleImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 45:
				retObject = new WebLocaleObjectInfoImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 47:
				// Type 47 with subtype 12032 gets a plain object info; every other subtype is
				// modelled as an attribute that keeps type 47.
				if (objectSubTp == 12032) {
					retObject = new WebObjectInfoImpl(factory, objectID, objectTp);
				} else {
					retObject = new WebAttributeImpl(factory, objectID);
					retObject.setTypeInternally(objectTp);
				}
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 48:
				retObject = new WebDerivedElementImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 49:
				retObject = new WebScheduleEventImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 51:
				retObject = new WebIServerSubscriptionTriggerImpl(factory,
						objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 52:
				retObject = new WebLinkImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 54:
				retObject = new WebTableSourceImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 55:
				// Subtype 14082 is the only type-55 subtype that maps to a theme.
				if (objectSubTp == 14082) {
					retObject = new WebThemeImpl(factory, objectID);
				} else {
					retObject = new WebDocumentDefinitionImpl(factory, objectID,
							objectTp);
				}
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 57:
				retObject = new WebDBMSImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 58:
				retObject = new WebMDSecurityFilterImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 59:
				// Throws WebObjectsException for a subtype not listed in createPromptAnswer,
				// including -1.
				retObject = createPromptAnswer(objectID, objectSubTp);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 63:
				retObject = new WebBlobImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 71:
				// Returns straight away; getPalette applies the flags itself.
				return getPalette(objectID, populate);
			case 72:
				retObject = new WebReusableThresholdsImpl(factory, objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 73:
				retObject = new WebDossierPersonalViewShortcutImpl(factory,
						objectID);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			case 76:
				retObject = new WebCommandManagerScriptImpl(factory, objectID);
				break;
			case 80:
				retObject = new WebScriptRuntimeEnvImpl(factory, objectID);
				break;
			case 82:
				retObject = new WebIAMImpl(factory, objectID);
				break;
			case 85:
				retObject = new WebInterfaceLanguageImpl(factory, objectID);
				break;
			default:
				retObject = new WebObjectInfoImpl(factory, objectID, objectTp);
				((WebObjectInfoImpl) retObject).setSubType(objectSubTp);
				break;
			}
			// Applied after construction, so every object built by the switch reads with the
			// current flags of this source.
			retObject.setFlags(flags);
			retObject.setPropertyFlags(propertyFlags);
			// isPopulated is checked because createUserObj may already have populated the object
			// from its browse response.
			if (populate && !retObject.isPopulated()) {
				retObject.populate();
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getObject", retObject);
			}
		}
		return retObject;
	}

	/**
	 * Gets user objects in bulk based on their IDs
	 * 
	 * @param userIDs
	 *            - list of ids of users
	 */
	public List<WebObjectInfo> getUsersInBulk(List<String> userIDs)
			throws WebObjectsException, IllegalArgumentException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASSNAME, "getUsersInBulk", new Object[] { userIDs });
		}
		List<WebObjectInfo> retObjects = new ArrayList<WebObjectInfo>();
		try {
			// Every ID is validated before any object is built or any server call is made, so one
			// bad entry fails the whole request.
			if (userIDs == null || userIDs.size() == 0) {
				throw new IllegalArgumentException("Invalid user ID list");
			}
			for (String userId : userIDs) {
				if (userId == null || userId.length() != 32) {
					Log.logger
							.logp(Level.SEVERE, CLASSNAME, "getUsersInBulk",
									"the user id " + userId + " is not valid");
					throw new IllegalArgumentException("Invalid user ID");
				}
			}
			for (String userId : userIDs) {
				// Every entry is assumed to be a user (8704), not a group.
				WebObjectInfoImpl retObject = createUserObj(userId, 8704, true);
				retObject.setFlags(flags);
				retObject.setPropertyFlags(propertyFlags);
				retObjects.add(retObject);
			}

			try {

				IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
				int tempFlags = flags;
				// Adds bit 0x2000000 to this request only; the shared flags are not changed.
				tempFlags |= 0x2000000;
				String response = objectServer.FindUserObjects(factory.getIServerSession().getSessionID(), userIDs,
						tempFlags);
				WebUtils.parseXML(response, new WebObjectsInBulkHandler(
						retObjects));
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			} catch (SAXException e) {
				throw new WebObjectsException(e);
			}
			// drop the users the server did not return
			retObjects.removeIf(info -> !info.isPopulated());
			return retObjects;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getUsersInBulk", retObjects.toString());
			}
		}
	}

	private WebObjectInfo getPalette(String objectID, boolean populate)
			throws WebObjectsException, IllegalArgumentException {
		WebObjectInfoImpl retObject;
		retObject = new WebPaletteImpl(factory, objectID);
		retObject.setFlags(flags);
		retObject.setPropertyFlags(propertyFlags);
		if (populate) {
			retObject.populate();
		}
		// the colors are read through the color palette subtype
		WebObjectInfoImpl colorPalette = new WebPaletteImpl(factory, objectID);
		colorPalette.setSubType(1028);
		colorPalette.setFlags(flags);
		colorPalette.setPropertyFlags(propertyFlags);
		if (populate) {
			colorPalette.populate();
		}
		((WebPaletteImpl) retObject)
				.setColors(((WebPaletteImpl) colorPalette)
						.getColors());

		return retObject;
	}

	/**
	 * Gets the XML of the object to be used for the Thumbnails
	 * 
	 * @param objectId
	 *            The unique Identifier of the object
	 * @param objectType
	 *            The type of object
	 * @return The object's XML
	 * @exception WebObjectsException
	 *                if failed
	 */
	public String getThumbnailObjectXML(String objectId, int objectType)
			throws WebObjectsException {
		try {

			IDSSXMLServerSession serverSession = DSSXMLClassFactory
					.getServerSessionInstance();
			IDSSXMLObjectServer server = serverSession.getObjectServer();
			int getFlag = 259;

			String rawXML = server.FindObject(factory.getIServerSession()
					.getSessionID(), "", objectId, objectType, getFlag, 0, 1,
					0, 0, "", false, true);
			return rawXML;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

	}

	private WebTransmitterObject getDeviceTransmitterObject(String rawxml,
			int objectType) throws WebObjectsException {
		WebTransmitterObject transmitterObject = new WebTransmitterObject();

		// Device (9) and transmitter (35) are the only handled types. Any other type yields an
		// empty holder, with type 0 and a null name.
		if (objectType == 9) {
			transmitterObject = getDeviceObject(rawxml);
		} else if (objectType == 35) {
			transmitterObject = getTransmitterObject(rawxml);
		}

		return transmitterObject;
	}

	private WebTransmitterObject getTransmitterObject(String rawxml)
			throws WebObjectsException {
		try {
			TransmitterTypeHandler transmitterTypeHandler = new TransmitterTypeHandler();
			WebUtils.parseXML(rawxml, transmitterTypeHandler);
			return transmitterTypeHandler.getTransmitterObject();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}

	private WebTransmitterObject getDeviceObject(String rawxml)
			throws WebObjectsException {
		try {
			TransmitterIDHandler transmitterIDHandler = new TransmitterIDHandler();
			WebUtils.parseXML(rawxml, transmitterIDHandler);
			String transmitterID = transmitterIDHandler.getTransmitterID();
			// A device only names its transmitter. A second lean fetch, of type 35, gets the
			// transmitter's type and name.
			return getDeviceTransmitterObject(
					getLeanObjectXML(transmitterID, 35), 35);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}

	class TransmitterIDHandler extends AbstractHandler {

		String transmitterID = null;

		public TransmitterIDHandler() {
			super();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws SAXException {
			// Only the last "tsmr" element seen is kept.
			if ("tsmr".equals(name)) {
				transmitterID = attributes.getStrValue("did");
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

		public String getTransmitterID() {
			return transmitterID;
		}

	}

	class WebTransmitterObject {

		private int transmitterType;
		private String transmitterName;

		public int getTransmitterType() {
			return transmitterType;
		}

		public void setTransmitterType(int transmitterType) {
			this.transmitterType = transmitterType;
		}

		public String getTransmitterName() {
			return transmitterName;
		}

		public void setTransmitterName(String transmitterName) {
			this.transmitterName = transmitterName;
		}
	}

	class TransmitterTypeHandler extends AbstractHandler {

		WebTransmitterObject transmitterObject = new WebTransmitterObject();

		public WebTransmitterObject getTransmitterObject() {
			return transmitterObject;
		}

		public TransmitterTypeHandler() {
			super();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws SAXException {
			if ("def".equals(name)) {
				transmitterObject.setTransmitterType(attributes
						.getIntValue("tmt"));

			} else if ("oi".equals(name)) {
				transmitterObject.setTransmitterName(attributes
						.getValue("n"));
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

	}

	/**
	 * Gets a lean representation of a device or transmitter object based on
	 * its ID and type.
	 * <p>
	 * The lean representation holds summary information such as name,
	 * description, hidden flag and, for devices, the related transmitter.
	 * 
	 * @param objectID
	 *            - The ID of the object.
	 * @param objectTp
	 *            - The type of object.
	 * @return The lean object.
	 * @exception WebObjectsException
	 *                if fails.
	 */
	public WebObjectInfo getLeanObject(String objectID, int objectTp)
			throws WebObjectsException {
		try {
			String rawxml = getLeanObjectXML(objectID, objectTp);

			WebTransmitterObject transmitterObject = getDeviceTransmitterObject(
					rawxml, objectTp);

			// The transmitter type read from the transmitter decides which device class the
			// handler builds.
			if (objectTp == 9) {
				DeviceObjectHandler devObjHandler = new DeviceObjectHandler(
						objectID, transmitterObject.getTransmitterType(),
						transmitterObject.getTransmitterName());
				WebUtils.parseXML(rawxml, devObjHandler);
				return devObjHandler.getObject();

			} else if (objectTp == 35) {
				TransmitterObjectHandler trnsmObjHandler = new TransmitterObjectHandler(
						objectID, transmitterObject.getTransmitterType());
				WebUtils.parseXML(rawxml, trnsmObjHandler);
				return trnsmObjHandler.getObject();
			}

			// Reached for any type other than 9 or 35. The unchecked exception passes through the
			// catches below.
			throw new IllegalArgumentException("Unsupported object type:"
					+ objectTp);

		} catch (WebObjectsException e) {
			throw e;
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}

	class DeviceObjectHandler extends AbstractHandler {
		String dssID;
		int deviceType;
		String tsmrName;
		WebDeviceImpl obj = null;
		Map<String, String> tempMap;

		DeviceObjectHandler(String dssID, int deviceType, String tsmrName) {
			super();
			this.dssID = dssID;
			this.deviceType = deviceType;
			this.tsmrName = tsmrName;
			this.tempMap = new HashMap<String, String>();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("oi".equals(name)) {
				// The device class is picked from the transmitter type passed in, not from the
				// device XML. An unlisted type aborts the parse.
				switch (deviceType) {
				case 1:
					obj = new WebEmailDeviceImpl(factory, dssID);
					break;
				case 2:
					obj = new WebFileDeviceImpl(factory, dssID);
					break;
				case 4:
					obj = new WebPrinterDeviceImpl(factory, dssID);
					break;
				case 256:
				case 512:
				case 1024:
				case 16384:
					obj = new WebMobileDeviceImpl(factory, dssID, deviceType);
					break;
				case 8192:
					obj = new WebFTPDeviceImpl(factory, dssID);
					break;
				default:
					throw new UnsupportedOperationException(
							"unsupported device transmission type");
				}
				obj.setHidden(attributes.getBoolValue("hid"));
				String devName = attributes.getValue("n");
				String devDesc = attributes.getValue("des");
				String locale = String.valueOf(factory.getIServerSession()
						.getLocaleID());
				// The description is stored only when a name is also present.
				if (devName != null) {
					obj.getNameMap().put(locale, devName);
					if (devDesc != null) {
						obj.getDescMap().put(locale, devDesc);
					}
				}
			} else if (depth == 4 && "e".equals(name)) {
				this.tempMap.put(attributes.getStrValue("lcl"),
						attributes.getStrValue("n"));
			}

			else if ("def".equals(name)) {
				// Assumes "def" follows "oi", which creates obj; otherwise this line fails with a
				// NullPointerException.
				obj.setDeliverySettings(attributes.getStrValue("dlss"));
				obj.setTransformationSettings(attributes.getStrValue("tfss"));
			}

			else if ("tsmr".equals(name)) {
				obj.setTransmitter(attributes.getStrValue("did"));
				obj.setTransmitterName(tsmrName);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
			// The map is handed over and then cleared. If setNameMap keeps the reference rather
			// than copying it, the clear also empties what was just set, so this order matters.
			if ("n".equals(name)) {
				obj.setNameMap(tempMap);
				tempMap.clear();
			} else if ("des".equals(name)) {
				obj.setDescMap(tempMap);
				tempMap.clear();
			} else if ("oi".equals(name)) {
				obj.restoreSettings();
			}
		}

		WebDeviceImpl getObject() {
			return obj;
		}
	}

	class TransmitterObjectHandler extends AbstractHandler {
		String dssID;
		int subType;
		WebTransmitterImpl obj = null;
		Map<String, String> tempMap;

		TransmitterObjectHandler(String dssID, int subType) {
			super();
			this.dssID = dssID;
			this.subType = subType;
			this.tempMap = new HashMap<String, String>();

		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("oi".equals(name)) {
				// Subtype 1 gets the email transmitter class; every other value, 0 included, gets
				// the generic class.
				switch (subType) {
				case 1:
					obj = new WebEmailTransmitterImpl(factory, dssID);
					break;
				default:
					obj = new WebTransmitterImpl(factory, dssID, subType);
				}
				obj.setHidden(attributes.getBoolValue("hid"));
				String trName = attributes.getValue("n");
				String trDesc = attributes.getValue("des");
				String locale = String.valueOf(factory.getIServerSession()
						.getLocaleID());
				if (trName != null) {
					obj.getNameMap().put(locale, trName);
					if (trDesc != null) {
						obj.getDescMap().put(locale, trDesc);
					}
				}
			} else if ("e".equals(name)) {
				this.tempMap.put(attributes.getStrValue("lcl"),
						attributes.getStrValue("n"));
			}

			// set TT settings and Delivery Settings
			else if ("def".equals(name)) {
				obj.setTransmissionType(attributes.getIntValue("tmt"));
				obj.setDeliverySettings(attributes.getStrValue("dlss"));
				obj.setTransformationSettings(attributes.getStrValue("tfss"));
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
			if ("n".equals(name)) {
				obj.setNameMap(tempMap);
				tempMap.clear();
			} else if ("des".equals(name)) {
				obj.setDescMap(tempMap);
				tempMap.clear();
			}

			else if ("oi".equals(name)) {

				obj.restoreSettings();
			}
		}

		WebTransmitterImpl getObject() {
			return obj;
		}
	}

	/**
	 * Returns the raw lean XML of an object
	 * 
	 * @param objectID
	 *            - the object ID
	 * @param type
	 *            - the type of object
	 * @return - the XML response from ObjectServer
	 * @exception WebObjectsException
	 */
	private String getLeanObjectXML(String objectID, int type)
			throws WebObjectsException {
		try {
			IDSSXMLServerSession serverSession = DSSXMLClassFactory
					.getServerSessionInstance();
			IDSSXMLObjectServer server = serverSession.getObjectServer();
			String rawXML = server
					.FindObject(factory.getIServerSession().getSessionID(),
							objectID, type, 51,
							0, 1, 0, 0, "", true);
			return rawXML;
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Initializes the monitor with the given subtype
	 * 
	 * @param create
	 *            - true to create a new monitor, false to refer to an existing one
	 * @param objectID
	 *            - the DSS ID of the monitor
	 * @param objectSubTp
	 *            - the subtype of monitor
	 * @return - the Monitor Implementation object
	 * @throws UnsupportedOperationException
	 *             - if the monitor subtype is unsupported at this time
	 */
	private WebMonitorImpl getMonitor(boolean create, String objectID,
			int objectSubTp) throws UnsupportedOperationException {
		WebMonitorImpl ret;
		switch (objectSubTp) {
		// Only performance monitors can be built. create=true gives a new unsaved monitor;
		// otherwise the monitor is bound to objectID.
		case 15104:
			if (create) {
				ret = new WebPerformanceMonitorImpl(factory);
			} else {
				ret = new WebPerformanceMonitorImpl(factory, objectID);
			}
			break;

		case 15105:
		case 15106:
		case 15107:
			throw new UnsupportedOperationException(
					"Only Performance Monitors are supported currently");
		default:
			throw new UnsupportedOperationException(
					"Missing/Incorrect subtype passed for Monitor.");
		}
		return ret;
	}
	
	/**
	 * Creates a new user object depending upon the subtype passed in.
	 * @param objsubtype - The type of user object to create.
	 * @return the newly created user object
	 */
	private WebUserEntityImpl createNewUserObj(int objsubtype)
			throws UnsupportedOperationException {
		WebUserEntityImpl userObj;

		switch (objsubtype) {
		case 8704:
			userObj = new WebUserImpl(factory);
			// a newly created user may set its password
			((WebUserImpl) userObj).setPasswordModifiable(true);

			break;
		case 8705:
			userObj = new WebUserGroupImpl(factory);
			break;
		default:
			throw new UnsupportedOperationException(
					"Invalid subtype passed in for user creation");
		}
		return userObj;
	}

	/**
	 * Creates a user object with the given subtype. For any other subtype the
	 * user object is browsed on the server to find out whether it is a user or
	 * a group.
	 * @param objectID
	 * @param subtype
	 * @param populate
	 * @return the user or user group object
	 * @throws WebObjectsException
	 * @throws UnsupportedOperationException
	 */
	private WebUserEntityImpl createUserObj(String objectID, int subtype,
			boolean populate) throws WebObjectsException,
			UnsupportedOperationException {
		WebUserEntityImpl user;
		switch (subtype) {
		case 8704:
			user = new WebUserImpl(factory, objectID);
			break;
		case 8705:
			user = new WebUserGroupImpl(factory, objectID);
			// Groups take the block window so that member lists load in pages.
			user.setBlockBegin(blockBegin);
			user.setBlockCount(blockCount);
			break;
		default:
			try {
				// subtype unknown: browse the object to find out its subtype
				IDSSXMLObjectServer objectServer = DSSXMLClassFactory
						.getServerSessionInstance().getObjectServer();
				// Browses with the full flags only when the result will be populated. Otherwise
				// flag 2 is enough to learn the subtype.
				int flag = populate ? flags : 2;
				String xmlString = objectServer.FindObject(factory
						.getIServerSession().getSessionID(), objectID,
						34, flag, 0, 1, 0);
				
				SingleObjectBrowseHandler objBrowseHandler = new SingleObjectBrowseHandler(objectID);
				WebUtils.parseXML(xmlString, objBrowseHandler);
				
				// The browse handler builds a user or a group from the main object's "stp". Any
				// other subtype surfaces as the UnsupportedOperationException below.
				WebUserEntityImpl userObj = (WebUserEntityImpl) objBrowseHandler.getObject();
				
				if (populate) {
					userObj.populate(xmlString);
				}
				return userObj;
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			} catch (Exception e2) {
				throw new UnsupportedOperationException(
						"Cannot get subtype of user object being created.", e2);
			}
		}
		return user;
	}
	
	private WebPromptImpl createPrompt(String id, int subtype)
			throws WebObjectsException {
		WebPromptImpl prompt;

		switch (subtype) {
		case 2560:
		case 2570:
			prompt = new WebDimtyPromptImpl(factory, id);
			break;
		case 2561:
			prompt = new WebConstantPromptImpl(factory, id, 24);
			break;
		case 2562:
			prompt = new WebConstantPromptImpl(factory, id, 22);
			break;
		case 2563:
			prompt = new WebConstantPromptImpl(factory, id, 8);
			break;
		case 2564:
			prompt = new WebConstantPromptImpl(factory, id, 6);
			break;
		case 2565:
			prompt = new WebConstantPromptImpl(factory, id, 14);
			break;
		case 2566:
			prompt = new WebObjectsPromptImpl(factory, id);
			break;
		case 2567:
			prompt = new WebElementsPromptImpl(factory, id);
			break;
		case 2568:
			prompt = new WebExpressionPromptImpl(factory, id);
			break;
		case 2571:
			prompt = new WebConstantPromptImpl(factory, id, 30);
			break;
		// An unknown subtype, -1 included, still yields an object, unlike createPromptAnswer,
		// which throws.
		default:
			prompt = new WebUnsupportedPromptImpl(factory, id);
		}
		return prompt;
	}
	
	private WebPromptAnswerImpl createPromptAnswer(String id, int subtype)
			throws WebObjectsException {
		WebPromptAnswerImpl answer;

		switch (subtype) {
		case 15234:
		case 15235:
		case 15236:
		case 15237:
		case 15243:
			answer = new WebConstantPromptAnswerImpl(factory, id);
			
			break;
		case 15238:
			answer = new WebObjectsPromptAnswerImpl(factory, id);
			break;
		case 15239:
			answer = new WebElementsPromptAnswerImpl(factory, id);
			break;
		case 15240:
			answer = new WebExpressionPromptAnswerImpl(factory, id);
			break;
		case 15242:
			answer = new WebDimtyPromptAnswerImpl(factory, id);
			break;

		default:
			throw new WebObjectsException("Unsupported prompt answer sub type.");
		}
		return answer;
	}

	/**
	 * Deletes the given object from the metadata.
	 * 
	 * @param object
	 *            - The object to delete
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public void deleteObject(WebObjectInfo object) throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "deleteObject",
						new Object[] { object });
			}
			int objectTp = object.getType();
			// User objects are deleted through the config server only, and the common delete is
			// skipped.
			if (objectTp == 34) {
				deleteUserObject(object.getID());
				return;
			}
			// A prompt answer gets a user-answer delete command before the generic delete also
			// runs.
			if (objectTp == 59) {
				deletePromptAnswer(object.getID());
			} else if (objectTp == 45) {
				// Locale deletion clears the cached locale list first, so the next read reloads
				// it.
				AvailableLocalesCache.getInstance().clear();
			}
			deleteObjectCommon(object.getID(), objectTp);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "deleteObject");
			}
		}
	}

	private void deletePromptAnswer(String objectID) throws WebObjectsException {
		StringBuffer xml = new StringBuffer();
		xml.append("<cmd>").append(3).append("</cmd>");
		xml.append("<").append("user_answer").append(" did=\"")
				.append(objectID).append("\"/>");
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			objectServer.ManipulateUserAnswer(factory.getIServerSession()
					.getSessionID(), xml.toString());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	private void deleteUserObject(String objectID) throws WebObjectsException {
		StringBuffer xml = new StringBuffer();
		xml.append("<mi>");
		xml.append("<user_acct_svcs>");
		xml.append("<user_acct_svc>");
		xml.append("<user_acct_svc_method>2</user_acct_svc_method>");
		xml.append("<u did=\"" + objectID + "\" />");
		xml.append("</user_acct_svc>");
		xml.append("</user_acct_svcs>");
		xml.append("</mi>");
		IDSSXMLConfigServer configServer = DSSXMLClassFactory
				.getServerSessionInstance().getConfigServer();
		try {
			configServer.SubmitUserDelta(factory.getIServerSession()
					.getSessionID(), xml.toString());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	private void deleteObjectCommon(String objectID, int objectTp)
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			objectServer.DeleteObject(factory.getIServerSession()
					.getSessionID(), objectID, objectTp);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Deletes the object with the given ID and type from the metadata.
	 * 
	 * @param objectID
	 *            - The ID of the object
	 * @param objectTp
	 *            - The type of the object
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public void deleteObject(String objectID, int objectTp)
			throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "deleteObject", new Object[] {
						objectID, String.valueOf(objectTp) });
			}
			if (objectTp == 34) {
				deleteUserObject(objectID);
				return;
			}
			if (objectTp == 59) {
				deletePromptAnswer(objectID);
			} else if (objectTp == 45) {
				AvailableLocalesCache.getInstance().clear();
			}
			deleteObjectCommon(objectID, objectTp);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "deleteObject");
			}
		}
	}

	/**
	 * Renames the object, keeping it in its current parent folder.
	 * 
	 * @param objectID
	 *            - The ID of the object
	 * @param objectTp
	 *            - The type of the object
	 * @param name
	 *            - The new name of the object
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public void moveObject(String objectID, int objectTp, String name)
			throws WebObjectsException {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getFolderID", new Object[] {
						objectID, Integer.valueOf(objectTp), name });
			}
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			// Loads the object to learn its current parent. The call passes the same parent ID
			// back, so only the name changes.
			WebFolder parent = getObject(objectID, objectTp).getParent();
			try {
				validateObjectName(name);
				objectServer.MoveObject(factory.getIServerSession()
						.getSessionID(), objectID, objectTp, flags, name,
						parent.getID());
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getFolderID", (Object) null);
			}
		}
	}

	/**
	 * Certifies or decertifies an object.
	 * 
	 * @param objectID
	 *            - The ID of the object
	 * @param objectTp
	 *            - The type of the object
	 * @param certify
	 *            - true to certify, false to decertify
	 * @return The response from the server
	 * @exception WebObjectsException
	 *                if the object type is not supported or the call fails
	 */
	public String certifyObject(String objectID, int objectTp, boolean certify)
			throws WebObjectsException {
		String result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "certifyObject", new Object[] {
						objectID, Integer.valueOf(objectTp),
						Boolean.valueOf(certify) });
			}
			// Only these four types are sent; the check runs before any server call.
			if (objectTp != 55 && objectTp != 3 && objectTp != 76
					&& objectTp != 86) {
				throw new WebObjectsException("The object type '" + objectTp
						+ "' is not supported for certifying or decertifying.");
			}
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			try {
				result = objectServer.CertifyObject(factory
						.getIServerSession().getSessionID(), objectID,
						objectTp, certify ? 1 : 0, 0);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "certifyObject", result);
			}
		}
		return result;
	}

	/**
	 * Gets a WebFolder object reference to the root
	 * 
	 * @return - WebFolder object
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public WebFolder getRoot() throws WebObjectsException {
		WebFolder retObject = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getRoot");
			}
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			String rawXML;
			try {
				rawXML = objectServer.getRoot(factory.getIServerSession()
						.getSessionID(), flags, level, blockBegin, blockCount);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
			// The root folder is configured the same way as the request, so later paging on it
			// uses the same window.
			WebFolderImpl folderObj = new WebFolderImpl(factory);
			retObject = folderObj;
			folderObj.setFlags(flags);
			folderObj.setLevel(level);
			folderObj.setBlockBegin(blockBegin);
			folderObj.setBlockCount(blockCount);
			folderObj.populate(rawXML);

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getRoot", retObject);
			}
		}
		return retObject;
	}

	/**
	 * Returns the DSS ID of a named system folder.
	 * 
	 * @param folderTp
	 *            - Type of named system folder
	 * @return - The DSS ID of the named system folder
	 * @exception WebObjectsException
	 *                if the folder ID cannot be obtained
	 * @see NamedFolderManager
	 */
	public String getFolderID(int folderTp) throws WebObjectsException {

		String retString = null;

		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "getFolderID",
						new Object[] { String.valueOf(folderTp) });
			}
			retString = NamedFolderManager.getDSSID(factory, folderTp);

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "getFolderID", retString);
			}
		}

		return retString;
	}

	/**
	 * Returns the DSS ID of a named system folder.
	 * 
	 * @param folderTp
	 *            - Type of named system folder
	 * @param create
	 *            - passed on to the named folder manager
	 * @return - The DSS ID of the named system folder
	 * @exception WebObjectsException
	 *                if the folder ID cannot be obtained
	 * @see NamedFolderManager
	 */
	String getFolderID(int folderTp, boolean create) throws WebObjectsException {
		return NamedFolderManager.getDSSID(factory, folderTp, create);
	}

	/**
	 * Creates a folder with an empty description
	 * 
	 * @param name
	 *            - Name of the new folder
	 * @param parentID
	 *            - DSS ID of the parent folder
	 * @return - Returns a response from the Objects Server
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public String createFolder(String name, String parentID)
			throws WebObjectsException {
		return createFolder(name, parentID, "");
	}

	/**
	 * Creates a new folder object as a child of an existing folder
	 * 
	 * @param name
	 *            Name of the new folder.
	 * @param parentID
	 *            DSS ID of the parent folder.
	 * @param desc
	 *            Description of the folder
	 * @return The response of the server for the created folder
	 */
	public String createFolder(String name, String parentID, String desc)
			throws WebObjectsException {
		String result = null;
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASSNAME, "createFolder", new Object[] {
						name, parentID, desc });
			}
			validateObjectName(name);

			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			try {
				result = objectServer.CreateFolder(factory.getIServerSession()
						.getSessionID(), name, parentID, desc);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.exiting(CLASSNAME, "createFolder", result);
			}
		}
		return result;

	}

	/**
	 * Creates and returns a new search object, not persisted in the metadata
	 * 
	 * @return - WebSearch object
	 */
	public WebSearch getNewSearchObject() {
		final WebSearchImpl retObject = new WebSearchImpl(factory);

		retObject.setIsNew(true);
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = retObject;
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewSearchObject",
					"Property value", obj);
		}
		return retObject;

	}

	/**
	 * Creates and returns a WebEmailNotification object reference which can be
	 * used to set email addresses
	 * 
	 * @return - The WebEmailNotification object which can be used to set email
	 *         addresses
	 */
	public WebEmailNotification getEmailNotification() {
		final WebEmailNotification retObject = new WebEmailNotificationImpl(
				factory);
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = retObject;
			Log.logger.logp(Level.FINE, CLASSNAME, "getEmailNotification",
					"Property value", obj);
		}
		return retObject;

	}

	/**
	 * Creates and returns a WebPushNotification object reference
	 * 
	 * @return - The WebPushNotification object
	 */
	public WebPushNotification getPushNotification() {
		final WebPushNotification pushNotification = new WebPushNotificationImpl(
				factory);
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = pushNotification;
			Log.logger.logp(Level.FINE, CLASSNAME, "getDossierPushNotification",
					"Property value", obj);
		}
		return pushNotification;
	}

	/**
	 * Creates and returns a new filter object
	 * 
	 * @return - WebFilter Object
	 */
	public WebFilter getNewFilter() {

		final WebFilterCustomGroupImpl retObject = new WebFilterCustomGroupImpl(
				factory);
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = retObject;
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewFilter",
					"Property value", obj);
		}
		return retObject;

	}

	/**
	 * Gets the index of the first child element to be retrieved by later calls.
	 * The default is 1.
	 * 
	 * @return - the block begin value
	 */
	public int getBlockBegin() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(blockBegin);
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin",
					"Property value", obj);
		}

		return blockBegin;
	}

	/**
	 * Sets the block begin value.
	 * 
	 * @param i
	 *            - index of the first child element to retrieve
	 */
	public void setBlockBegin(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(i);
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin",
					"Property value", obj);
		}

		blockBegin = i;
	}

	public int getBlockCount() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(blockCount);
			Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount",
					"Property value", obj);
		}
		return blockCount;
	}

	/**
	 * Property block count.
	 * 
	 * @param i
	 *            - Retrieve this many child elements. -1 to retrieve all child
	 *            elements.
	 */
	public void setBlockCount(int i) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(i);
			Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount",
					"Property value", obj);
		}

		blockCount = i;
	}

	/**
	 * Get flag values used when reading objects from the metadata server.
	 * 
	 * @return - the flags
	 */
	public int getFlags() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(flags);
			Log.logger.logp(Level.FINE, CLASSNAME, "getFlags",
					"Property value", obj);
		}

		return flags;
	}

	/**
	 * Set flag values for various properties
	 * 
	 * @param flags
	 *            - Flags that modify the behaviour of the WebObjects JavaBeans
	 */
	public void setFlags(int flags) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(flags);
			Log.logger.logp(Level.FINE, CLASSNAME, "setFlags",
					"Property value", obj);
		}

		this.flags = flags;
	}

	/**
	 * Returns the level of details to retrieve.
	 * 
	 * @return - the level of details
	 */
	public int getLevel() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(level);
			Log.logger.logp(Level.FINE, CLASSNAME, "getLevel",
					"Property value", obj);
		}

		return level;
	}

	/**
	 * Sets the level of details to retrieve.
	 * 
	 * @param level
	 *            - Level of detail to retrieve.
	 */
	public void setLevel(int level) {

		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = String.valueOf(level);
			Log.logger.logp(Level.FINE, CLASSNAME, "setLevel",
					"Property value", obj);
		}

		this.level = level;
	}

	/**
	 * Gets the ID of the status message, if applicable.
	 * 
	 * @return - String identifying a status message.
	 */
	public String getMessageID() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = messageID;
			Log.logger.logp(Level.FINE, CLASSNAME, "getMessageID",
					"Property value", obj);
		}

		return messageID;
	}

	/**
	 * Sets the ID of a status message, if applicable.
	 * 
	 * @param messageID
	 *            - String describing a status message.
	 */
	public void setMessageID(String messageID) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = messageID;
			Log.logger.logp(Level.FINE, CLASSNAME, "setMessageID",
					"Property value", obj);
		}

		this.messageID = messageID;
	}

	/**
	 * Gets a list of all System Styles available.
	 * 
	 * @return - A reference to the system style folder
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public WebFolder getSystemStyles() throws WebObjectsException {
		WebFolder retObject = null;
		try {
			retObject = (WebFolder) SysStylesCache.getInstance().get(
					factory.getIServerSession());
		} catch (CacheException e) {
			WebObjectsException throwEx = null;
			// Unwraps a WebObjectsException raised inside the cache loader, so callers see the
			// original error rather than the cache wrapper.
			if ((e.getCause() == null)
					|| !(e.getCause() instanceof WebObjectsException)) {
				throwEx = new WebObjectsException(e);
			} else {
				throwEx = (WebObjectsException) e.getCause();
			}
			throw throwEx;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Object obj = retObject;
				Log.logger.logp(Level.FINE, CLASSNAME, "getSystemStyles",
						"Property value", obj);
			}
		}

		return retObject;
	}

	/**
	 * Gets a list of all User Styles available.
	 * 
	 * @return WebFolder object that represents the folder that contains user
	 *         style objects
	 * @exception WebObjectsException
	 *                if the call fails
	 */
	public WebFolder getUserStyles() throws WebObjectsException {
		WebFolder retObject = null;
		try {
			retObject = (WebFolder) UserStylesCache.getInstance().get(
					factory.getIServerSession());
		} catch (CacheException e) {
			WebObjectsException throwEx = null;
			if ((e.getCause() == null)
					|| !(e.getCause() instanceof WebObjectsException)) {
				throwEx = new WebObjectsException(e);
			} else {
				throwEx = (WebObjectsException) e.getCause();
			}
			throw throwEx;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Object obj = retObject;
				Log.logger.logp(Level.FINE, CLASSNAME, "getUserStyles",
						"Property value", obj);
			}
		}
		return retObject;
	}

	/**
	 * Gets a list of all styles available
	 * <p>
	 * The list combines all system styles and user styles, sorted by display
	 * name.
	 * 
	 * @return WebFolder object that represents the folder that contains all the
	 *         objects
	 * @exception WebObjectsException
	 *                if no style could be read and a call failed
	 */
	public WebFolder getAllStyles() throws WebObjectsException {
		WebObjectsException webExToThrow = null;

		WebFolder retObject = new WebFolderImpl(factory);
		try {
			WebFolder sysStyles = null;
			try {
				sysStyles = getSystemStyles();
			} catch (WebObjectsException e1) {
				webExToThrow = e1;
			}

			// System styles come first. A user style equal to one already in the list is skipped,
			// and the list is sorted by display name afterwards.
			List<WebObjectInfo> allStylesList = new ArrayList<WebObjectInfo>();

			if (sysStyles != null) {
				for (int i = 0; i < sysStyles.size(); i++) {
					allStylesList.add(sysStyles.get(i));
				}
			}
			WebFolder userStyles = null;
			try {
				userStyles = getUserStyles();
			} catch (WebObjectsException e2) {
				// if error return sysstyles only if possible
				if (webExToThrow != null) {
					webExToThrow = e2;
				}
			}
			if (userStyles != null) {
				for (int i = 0; i < userStyles.size(); i++) {
					WebObjectInfo oi = userStyles.get(i);
					if (!allStylesList.contains(oi)) {
						allStylesList.add(oi);
					}
				}
			}

			// An error is raised only when no style at all could be read; a partial result is
			// returned without an error.
			if (allStylesList.size() == 0) {
				if (webExToThrow != null) {
					throw webExToThrow;
				}
			}

			// Sort list
			Collections.sort(allStylesList, OBJECT_INFO_NAME_COMPARATOR);

			for (int i = 0; i < allStylesList.size(); i++) {
				retObject.add(allStylesList.get(i));
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Object obj = retObject;
				Log.logger.logp(Level.FINE, CLASSNAME, "getAllStyles",
						"Property value", obj);
			}

		}
		return retObject;
	}

	/**
	 * Saves the given object.
	 * 
	 * @param object - The object to save
	 * @return The WebObjectInfo object
	 */
	public WebObjectInfo save(WebObjectInfo object) throws WebObjectsException {
		return save(object, null, null);
	}

	/**
	 * Saves the object under the given folder
	 * 
	 * @param object
	 *            The WebObjectInfo object to save
	 * @param parent
	 *            The parent WebFolder under which to save the object
	 * @return WebObjectInfo object
	 * @exception WebObjectsException
	 */
	public WebObjectInfo save(WebObjectInfo object, WebFolder parent)
			throws WebObjectsException {
		return save(object, null, parent);
	}

	/**
	 * Saves the given object under the given name.
	 * 
	 * @param object
	 *            The WebObjectInfo object to save
	 * @param name
	 *            The name of object to be saved
	 * @return The WebObjectInfo object
	 */
	public WebObjectInfo save(WebObjectInfo object, String name)
			throws WebObjectsException {
		return save(object, name, null);
	}

	/**
	 * Sends the wallet binary to the intelligence server.
	 * 
	 * @param newwallet
	 *            The WebObjectInfo wallet object to save
	 * 
	 * @return a XML response from Intelligence Server.
	 */
	public String uploadWallet(WebObjectInfo newwallet)
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		String mediaType = MediaTypes.APPLICATION_OCTET_STREAM.getValue();
		String fileName = newwallet.getName();
		List<byte[]> binaryUpload = ((WebWalletImpl) newwallet).getWalletBinary();
		try {
			return objectServer.UploadWallet(factory.getIServerSession()
					.getSessionID(), newwallet.getID(), mediaType, fileName,
					executionFlags, resultFlags, binaryUpload);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Saves every entry of the map in one bulk request.
	 * 
	 * @param map
	 *            - The objects to be saved mapped to their target folders. New
	 *            objects without a target folder are skipped.
	 * @exception WebObjectsException
	 */
	public void saveObjects(HashMap<WebObjectInfo, WebFolder> map)
			throws WebObjectsException {

		initServerVersion();

		if (!serverSupportsServerAdmin(serverVersion)) {
			throw new WebObjectsException(" Server version " + serverVersion
					+ " does not support saving WebObjectInfo objects.");
		}

		WebObjectInfo obj = null;
		WebFolder folder = null;
		String name = "";
		String xml = "";
		// Entries go into one concatenated request in the map's iteration order, which a HashMap
		// does not fix.
		for (Map.Entry<WebObjectInfo, WebFolder> me : map.entrySet()) {
			obj = me.getKey();
			folder = me.getValue();
			name = obj.getName();
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "saveObjects", "ENTRY",
						obj.getName());
			}
			// A missing folder falls back to the configuration folder for the type; for types
			// without one it stays null.
			if (folder == null) {
				folder = getConfigFolder(obj.getType());
			}
			if (name != null) {
				validateObjectName(name);
			}
			// A new object (not populatable) without a folder is logged and skipped instead of
			// failing the batch.
			if (!((WebObjectInfoImpl) obj).isPopulatable()) {
				if (folder == null) {
					UnsupportedOperationException e = new UnsupportedOperationException(
							"The target folder passed is null. A new Object cannot be saved without target folder.");
					Log.logger.logp(Level.WARNING, CLASSNAME, "saveObjects",
							"EXCEPTION", e);
					continue;
				}
				((WebObjectInfoImpl)obj).setExcludeDssId(true);
				xml += createObjectsAs(obj, folder);
			} else if (((WebObjectInfoImpl) obj).isDirty()
					|| ((WebObjectInfoImpl) obj).isOiDirty()) {
				xml += saveExistingObject(obj);
			}
		}
		// When nothing needs saving, no server call is made.
		if (!xml.isEmpty()) {
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			try {
				objectServer.ExecuteBulkSave(
						factory.getIServerSession().getSessionID(), xml);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		}
	}

	/**
	 * Returns the default configuration folder for the object type.
	 * 
	 * @param objectType
	 *            Type of the object to be saved
	 * @return The folder, or null if the type has no default folder
	 * @exception WebObjectsException
	 */
	private WebFolder getConfigFolder(int objectType) throws WebObjectsException {
		String folderID = null;
		WebFolder folderObject = null;
		switch (objectType) {
		case 29:
			folderID = getFolderID(73);
			break;
		case 30:
			folderID = getFolderID(82);
			break;
		case 31:
			folderID = getFolderID(81);
			break;
		case 34:
			folderID = getFolderID(78);
			break;
		case 49:
			folderID = getFolderID(72);
			break;
		case 51:
			folderID = getFolderID(85);
			break;
		case 71:
			// The palette folder depends on whether the session is bound to a project.
			if (StringUtils.isEmpty(factory.getIServerSession().getProjectID())) {
				folderID = getFolderID(99);
			}
			else {
				folderID = getFolderID(94);
			}
			break;
		}
		// Types not listed return null, which the callers treat as "no default folder".
		if (folderID != null) {
			folderObject = (WebFolder) getObject(folderID, 8);
		}
		return folderObject;
	}

	/**
	 * Saves the given object, optionally under a new name or into another
	 * folder.
	 * 
	 * @param object
	 *            The object to save
	 * @param name
	 *            The name to be given to the saved object
	 * @param parent
	 *            The parent under which the object is to be saved
	 * @return - The WebObjectInfo object
	 */
	public WebObjectInfo save(WebObjectInfo object, String name,
			WebFolder parent) throws WebObjectsException {
		initServerVersion();

		if (!serverSupportsServerAdmin(serverVersion)) {
			throw new WebObjectsException(" Server version " + serverVersion
					+ " does not support saving WebObjectInfo objects.");
		}

		WebObjectInfo retObject = null;
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY", name);
		}
		int objectType = object.getType();
		try {
			switch (objectType) {
			// Types which support up front save and move
			case 1:
			case 10:
			case 18:
			case 20:
			case 29:
			case 30:
			case 31:
			case 32:
			case 44:
			case 49:
			case 51:
			case 54:
			case 58:
			case 63:
			case 71:
			case 76:
			case 80:
				// An explicit parent wins; otherwise the configuration folder of the type is used,
				// and that may still be null.
				if (parent == null) {
					parent = getConfigFolder(objectType);
				}
				return saveOrMoveEditableObject(object, name, parent);
			case 33: {
				String delta = null;
				if (((WebServerDefImpl) object).isServerDefModified()) {
					delta = ((WebServerDefImpl) object).getServerDefDelta()
							.getDeltaXML();
				}
				retObject = object;

				// A new server definition is created under folder 59 first and then moved if a
				// different parent was requested.
				if (!((WebServerDefImpl) object).isPopulatable()) {
					String tempParentId = getFolderID(59);
					if (parent == null) {
						parent = (WebFolder) getObject(tempParentId, 8);
					}
					retObject = createServerDef(name);
					if (!tempParentId.equals(parent.getID())) {
						retObject = moveObject(retObject, name, parent.getID());
					}
				} else {
					if (parent != null) {
						retObject = moveObject(object, name, parent.getID());
					}
				}
				// The delta is read from the original object before retObject is replaced, so
				// edits survive the create or move.
				if (delta != null) {
					saveServerDef((WebServerDef) retObject, delta,
							((WebServerDef) object).getApplyOnSave());
				}

				if (((WebObjectInfoImpl) retObject).isOiDirty()) {
					saveServerDefObject(retObject);
				}
				if (name != null) {
					((WebServerDefImpl) retObject).setNameImpl(name);
				}
				((WebObjectInfoImpl) retObject).markAsUnmodified();
			}
				break;

			case 34: {
				// user objects are saved through the user services source
				((WebObjectInfoImpl) object).preSave();
				WebUserEntityImpl user = (WebUserEntityImpl) object;
				retObject = ((WebUserServicesSourceImpl) getUserServicesSource())
						.save(user, name, parent);
				((WebObjectInfoImpl) object).postSave();
			}
				break;
			case 59: {
				WebPromptAnswerImpl userAnswer = ((WebPromptAnswerImpl) object);
				// An existing, unchanged answer is only renamed or moved; a new or changed answer
				// is rewritten through the user-answer call.
				if(!userAnswer.isNew() && !userAnswer.isDirty()){
					retObject = saveOrMoveObject(userAnswer, name, parent); 
				} else {
					retObject = savePromptAnswer((WebPromptAnswerImpl) object,name);
				}
			}
				break;
			default:
				// In the default branch an object must already exist and its own body must be
				// unchanged, because it can only be moved.
				if (((WebObjectInfoImpl) object).isPopulatable()
						&& !((WebObjectInfoImpl) object).isSelfBodyDirty()) {
					retObject = saveOrMoveObject(object, name, parent);
				} else {
					UnsupportedOperationException e = new UnsupportedOperationException(
							"Either the object passed does not exist in metadata or it has been modified since being loaded from metadata. Such objects cannot be moved.");
					Log.logger.logp(Level.WARNING, CLASSNAME, "save",
							"EXCEPTION", e);
					throw e;
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN",
						retObject);
			}
		}
		return retObject;
	}

	private WebObjectInfo saveOrMoveEditableObject(WebObjectInfo object,
			String name, WebFolder parent) throws WebObjectsException {
		WebObjectInfo retObject;
		// New objects need a folder, and saveAs creates them there.
		if (!((WebObjectInfoImpl) object).isPopulatable()) {
			if (parent == null) {
				UnsupportedOperationException e = new UnsupportedOperationException(
						"The target folder passed is null. A new Object cannot be saved without target folder.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "save", "EXCEPTION",
						e);
				throw e;
			}
			retObject = saveAs(object, name, parent, false);
		} else if (parent != null) {
			// A changed existing object is saved before it is moved, so the move acts on the
			// stored version.
			if (((WebObjectInfoImpl) object).isDirty()
					|| ((WebObjectInfoImpl) object).isOiDirty()) {
				saveObject(object);
			}
			retObject = moveObject(object, name, parent.getID());
		} else {
			if (name != null) {
				validateObjectName(name);
				((WebObjectInfoImpl) object).setNameImpl(name);
			}
			// With no parent the object stays where it is; only the name and the changes are
			// applied.
			if(((WebObjectInfoImpl) object).isDirty()
					|| ((WebObjectInfoImpl) object).isOiDirty()) {
				saveObject(object);
				((WebObjectInfoImpl) object).markAsUnmodified();
			}
			retObject = (WebObjectInfoImpl) object;
		}
		return retObject;
	}
	
	private WebObjectInfo saveOrMoveObject(WebObjectInfo object, String name, WebFolder parent)
			throws WebObjectsException {
		WebObjectInfo retObject = null;
		boolean doMove = true;

		// Same parent and same or no name means there is nothing to move.
		if (parent == null
				&& ((name == null) || name.equals(object.getName()))) {
			doMove = false;
		}

		// A changed object is saved first. With no move needed it is then returned, and without
		// changes an error is raised.
		if (((WebObjectInfoImpl) object).isOiDirty()) {
			saveObject(object);
			retObject = object;
		} else if (!doMove) {
			IllegalArgumentException e = new IllegalArgumentException(
					"Target folder passed for Move is null.");
			Log.logger.logp(Level.WARNING, CLASSNAME, "saveOrMoveObject",
					"EXCEPTION", e);
			throw e;
		}

		// Without a parent the last ancestor, the direct folder, is used, so the move becomes a
		// rename in place.
		if (parent == null) {
			// use the current parent
			SimpleList ancestors = object.getAncestors();
			if (ancestors.size() > 0) {
				parent = (WebFolder) ancestors.item(ancestors.size() - 1);
			} else {
				return retObject;
			}
		}
		if (doMove) {
			retObject = moveObject(object, name, parent.getID());
		}
		return retObject;
	}
	
	private WebPromptAnswer savePromptAnswer(WebPromptAnswerImpl pa, String name)
			throws WebObjectsException {
		StringBuffer xml = new StringBuffer();
		// start tag
		xml.append("<cmd>").append(2).append("</cmd>");

		xml.append("<" + "user_answers" + ">");

		// escapeString is applied to the name only, and a null name passes straight to it.
		xml.append("<" + "user_answer" + " n=\""
				+ XMLUtils.escapeString(name) + "\"");
		if (!pa.isNew()) {
			xml.append(" did=\"" + pa.getID() + "\"");
		}
		xml.append(">");

		xml.append("<" + "pa_reuse" + ">");
		xml.append(pa.getReuse());
		xml.append("</" + "pa_reuse" + ">");

		xml.append(pa.getXML());

		xml.append("</" + "user_answer" + ">");

		xml.append("</" + "user_answers" + ">");

		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			// Save the prompt answer on the server.
			String result = objectServer.ManipulateUserAnswer(factory
					.getIServerSession().getSessionID(), xml.toString(), 2);

			// Parse the result to get the updated user answer back with correct
			// subtype.
			UserAnswerHandler parser = new UserAnswerHandler(pa);
			WebUtils.parseXML(result, parser);

			// The handler updates the subtype on the same object, so the answer returned is the
			// one passed in.
			pa = parser.getAnswer();
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new IllegalArgumentException("Invalid state XML: "
					+ e.getMessage());
		}
		return pa;
	}

	private void saveServerDefObject(WebObjectInfo object)
			throws WebObjectsException {
		int savedFlags = flags;
		try {
			// Clears bit 0x1 only for the duration of this save; the finally block restores the
			// caller's flags, so getObject and later saves keep the original value.
			flags = flags & ~1;
			saveObject(object);
		} finally {
			flags = savedFlags;
		}
	}

	/*
	 * Builds the bulk save XML for an existing object.
	 */
	private String saveExistingObject(WebObjectInfo object)
			throws WebObjectsException {
		int tempFlags = flags;
		String xmlToSend;
		// Check if we need to modify the prompt's properties, then set the
		// modifyDisplayProperties flag
		boolean modified = false;
		WebPropertyGroup webPropertyGroup = ((WebObjectInfoImpl) object)
				.getPropertySetsInternally();
		int i = 0;
		// Stops at the first changed property set; one is enough to send bit 0x20.
		while (webPropertyGroup != null && i < webPropertyGroup.size()) {
			modified = webPropertyGroup.get(i).isDirty();
			if (modified) {
				break;
			}
			i++;
		}
		// Bit 0x20 is set for prompt display changes or changed property sets. The filter branch
		// only trims empty expression parts and leaves the flags as they are.
		if ((object.getType() == 10 && ((WebPromptImpl) object)
				.isDisplayPropertiesModified()) || modified) {
			tempFlags = flags | 0x20;
		} else if (object.getType() == 1) {
			((WebExpressionImpl) ((WebFilterCustomGroupImpl) object)
					.getExpression()).setRemoveEmpty(true);
		}

		try {
			xmlToSend =  saveExistingObjectXML(object.getID(),
					object.getType(), ((WebObjectInfoImpl) object).getXMLForSave(),
					tempFlags);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		
		return xmlToSend;
	}

	private String saveExistingObjectXML(String did, int type, String objectxml,
			int flags) throws MSTRWebAPIException {
		StringBuilder xml = new StringBuilder();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "saveExistingObjectXML",
					"ENTRY", new String[] { did, String.valueOf(type),
							objectxml });
		}

		try {
			xml.append("<oi ");
			xml.append("oid=\"" + did + "\" ");
			xml.append("ot=\"" + String.valueOf(type) + "\" ");
			xml.append("fg=\"" + String.valueOf(flags) + "\"");
			xml.append(">");
			xml.append(objectxml);
			xml.append("</oi>");

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "saveExistingObjectXML",
						"RETURN");
			}
		}
		return xml.toString();
	}

	/* Use saveObjects() to save more than one object to metadata. */
	void saveObject(WebObjectInfo object) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		int tempFlags = flags;

		((WebObjectInfoImpl) object).preSave();
		// Check if we need to modify the prompt's properties, then set the
		// modifyDisplayProperties flag
		boolean modified = false;
		WebPropertyGroup webPropertyGroup = ((WebObjectInfoImpl) object)
				.getPropertySetsInternally();

		int i = 0;
		while (webPropertyGroup != null && i < webPropertyGroup.size()) {
			modified = webPropertyGroup.get(i).isDirty();
			if (modified) {
				break;
			}
			i++;
		}

		if ((object.getType() == 10 && ((WebPromptImpl) object)
				.isDisplayPropertiesModified()) || modified) {
			tempFlags = flags | 0x20;
		} else if (object.getType() == 1) {
			((WebExpressionImpl) ((WebFilterCustomGroupImpl) object)
					.getExpression()).setRemoveEmpty(true);
		}
		// database roles of subtype 7427 are saved without flag 0x40
		if (object.getType() == 29 && object.getSubType() == 7427) {
			tempFlags = tempFlags & ~0x40;
		}
		// metrics are saved without flag 0x1
		if (object.getType() == 4) {
			tempFlags = tempFlags & ~1;
		}
		// storing the pins
		int[] pins = collectPins(object);
		
		try {
			// set pins on object, so that we can save using the desired pins
			setPins(object);
			// wallet-backed roles and connections send the wallet along
			if ((object instanceof WebDBRoleImpl)
					&& ((WebDBRoleImpl) object).useWallet()) {
				byte[] pInfo = ((WebDBRoleImpl) object).getWalletinfo();
				List<byte[]> binaryUpload = ((WebDBRoleImpl) object).getWalletbinary();

				objectServer.SaveObject(factory.getIServerSession()
						.getSessionID(), object.getID(), object.getType(),
						((WebObjectInfoImpl) object).getXMLForSave(),
						tempFlags, pInfo, binaryUpload);
			} else if ((object instanceof WebDBConnectionImpl)
					&& ((WebDBConnectionImpl) object).useWallet()) {
				byte[] pInfo = ((WebDBConnectionImpl) object)
						.getWalletInfoInBytes();
				List<byte[]> binaryUpload = ((WebDBConnectionImpl) object).getWalletBinary();
				objectServer.SaveObject(factory.getIServerSession().getSessionID(),
						object.getID(), object.getType(),
						((WebObjectInfoImpl) object).getXMLForSave(), tempFlags, pInfo, binaryUpload);
			} else {
				objectServer.SaveObject(factory.getIServerSession()
						.getSessionID(), object.getID(), object.getType(),
						((WebObjectInfoImpl) object).getXMLForSave(), tempFlags);
			}

			((WebObjectInfoImpl) object).postSave();
		} catch (MSTRWebAPIException e) {
			// On failure the object gets its original pins back. On success it keeps the pins
			// renumbered by setPins.
			restorePins(object, pins);
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Propagates the access control list of a folder down to its children
	 */
	public void propagateACLToChildren(WebObjectInfo object, int flags)
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		// Only folders (type 8) can pass their access control list to their children.
		if (object.getType() == 8) {
			try {
				objectServer.PropagateToChildren(factory.getIServerSession()
						.getSessionID(), object.getID(), flags);
			} catch (MSTRWebAPIException e) {
				throw new WebObjectsException(e);
			}
		} else {
			throw new WebObjectsException("The Object Type is not supported.");
		}
	}

	private WebObjectInfo copyObject(WebObjectInfo object, String name,
			String parentID) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		String retID = null;
		try {
			validateObjectName(name);
			retID = objectServer.CopyObject(factory.getIServerSession()
					.getSessionID(), object.getID(), object.getType(), flags,
					name, parentID);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		// return a reference to the new copy carrying the given name
		WebObjectInfoImpl newObject = (WebObjectInfoImpl) getObject(retID,
				object.getType(), object.getSubType(), false);
		newObject.setNameInternally(name);
		return newObject;
	}

	private WebObjectInfo moveObject(WebObjectInfo object, String name,
			String parentID) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			validateObjectName(name);
			objectServer.MoveObject(factory.getIServerSession().getSessionID(),
					object.getID(), object.getType(), flags, name, parentID);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		return getObject(object.getID(), object.getType(), object.getSubType(),
				false);
	}

	private String createObjectsAs(WebObjectInfo obj, WebFolder parent)
			throws WebObjectsException {
		String newDid = null;
		int tempFlags = flags;
		try {
			if ((obj.getType() == 10 && ((WebPromptImpl) obj)
					.isDisplayPropertiesModified())) {
				tempFlags = this.flags | 0x20;
			} else if (obj.getType() == 1) {
				// Filter type 2 also sets bit 0x20, on the same rule that saveAs applies.
				if (((WebFilterCustomGroupImpl)obj).getFilterType() == 2)		{
					tempFlags = this.flags | 0x20;
				}
				((WebExpressionImpl) ((WebFilterCustomGroupImpl) obj)
						.getExpression()).setRemoveEmpty(true);
			}else if (obj.getSubType() == 8704) {
				((WebUserEntityImpl)obj).setIncludeParents(true);
			}
			String objectXML = obj.getXML();
			newDid = createObjectXML(obj.getType(), parent.getID(), objectXML, tempFlags, obj.getID());
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		return newDid;

	}
	
	private String createObjectXML(int objectTp, String fdid, String objectxml,
			int flags, String did) throws MSTRWebAPIException {
		StringBuilder xml = new StringBuilder();
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "createObjectXML", "ENTRY",
					new String[] { String.valueOf(objectTp), fdid, objectxml });
		}

		try {
			xml.append("<oi ");
			xml.append("ot=\"" + String.valueOf(objectTp) + "\" ");
			xml.append("fdid=\"" + fdid + "\" ");
			// A known DSS ID asks the server to keep that ID (fixed_id) instead of making one.
			if (!StringUtils.isEmpty(did)) {
				xml.append("fixed_id=\"1\" ");
				xml.append("oid=\"" + did + "\" ");
			}
			xml.append("fg=\"" + String.valueOf(flags) + "\"");
			xml.append(">");
			xml.append(objectxml);
			xml.append("</oi>");

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "createObjectXML",
						"RETURN");
			}
		}
		return xml.toString();
	}

	/**
	 * Saves the object as a new object in the given folder.
	 * 
	 * @param object
	 *            - The object to save, not null
	 * @param name
	 *            - The name of the new object. Optional.
	 * @param parent
	 *            - The WebFolder under which the object is created.
	 * @param forceNew
	 *            - If true, the save is flagged to create a new object.
	 * @return a reference to the saved object
	 */
	public WebObjectInfo saveAs(WebObjectInfo object, String name,
			WebFolder parent, boolean forceNew) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		int extraFlags = 0;
		if (name != null) {
			validateObjectName(name);
			((WebObjectInfoImpl) object).setNameImpl(name);
		}

		((WebObjectInfoImpl) object).preSave();
		// saveAs changes the shared flags field in place (0x1000000, 0x20). The finally block must
		// restore this copy, or those bits would leak into every later getObject, move and save
		// made through this source.
		int savedFlags = flags;
		int[] pins = null;
		String newDid;
		try {
			if (forceNew) {
				flags |= 0x1000000;
			}
			if ((object.getType() == 10 && ((WebPromptImpl) object)
					.isDisplayPropertiesModified())) {
				flags |= 0x20;
			} else if (object.getType() == 59) {
				// Prompt answers take a separate server path. The return still passes through the
				// finally block, so the flags and the save-as state are restored here too.
				return savePromptAnswer(((WebPromptAnswerImpl) object), name);
			} else if (object.getType() == 1) {
				if (((WebFilterCustomGroupImpl)object).getFilterType() == 2)		{
					flags |= 0x20;
				}
				((WebExpressionImpl) ((WebFilterCustomGroupImpl) object)
						.getExpression()).setRemoveEmpty(true);
			} else if (object.getType() == 9 || object.getType() == 35) {
				// Devices and transmitters need extra flags 257 on save-as.
				extraFlags = 257;
			}

			// Prompts are flagged save-as only while the XML is built; the finally block clears it
			// again.
			setSaveAs(object, true);

			// storing the pins
			pins = collectPins(object);

			// setting pins on object, so that we can save using the desired
			// pins
			setPins(object);

			String xmlToSend = object.getXML();

			newDid = objectServer.SaveAsObject(factory.getIServerSession()
					.getSessionID(), name, object.getType(), parent.getID(),
					xmlToSend, flags, extraFlags);

		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			// Restoring runs even when the server call throws. The pins and the prompts' save-as
			// state are put back in the same block, so a failed save leaves the object as the
			// caller passed it.
			flags = savedFlags;
			setSaveAs(object, false);
			// pins is still null if the failure came before collectPins ran. restorePins returns
			// early on null, so this call is harmless then.
			restorePins(object, pins);

		}
		// Runs only after the server returned the new ID. The caller's object is then re-pointed
		// to that ID and marked populated and unmodified, so a later save updates the new object
		// instead of creating another one.
		WebObjectInfo retObject = getObject(newDid, object.getType(),
				object.getSubType(), false);
		((WebObjectInfoImpl) object).overrideDSSID(newDid);
		((WebObjectInfoImpl) object).postSave();
		((WebObjectInfoImpl) object).markAsUnmodified();
		((WebObjectInfoImpl) object).setPopulated(true);

		return retObject;
	}

	private void setSaveAs(WebObjectInfo obj, boolean saveAs) {
		WebPromptInstances instances = obj.getPromptInstances();

		for (int i = 0; i < instances.size(); i++) {
			WebPrompt prompt = instances.get(i).getPromptDef();
			((WebPromptImpl) (prompt)).setSaveAs(saveAs);
		}
	}

	public WebObjectInfo copy(WebObjectInfo object, WebFolder parent)
			throws WebObjectsException {
		return copy(object, object.getName(), parent);
	}

	/**
	 * Copies the object into the given folder under the given name.
	 * 
	 * @param object
	 *            - The object to copy, not null
	 * @param name
	 *            - Name of the new object
	 * @param parent
	 *            - The folder to copy into
	 * @return A WebObjectInfo object representing the copied object
	 */
	public WebObjectInfo copy(WebObjectInfo object, String name,
			WebFolder parent) throws WebObjectsException {
		WebObjectInfo retObject = null;
		String currentVersion;
		try {
			currentVersion = WebUtils.getServerVersion(factory
					.getIServerSession());
		} catch (Exception e) {
			currentVersion = "";
		}
		if (!serverSupportsServerAdmin(currentVersion)) {
			throw new WebObjectsException("Server version " + currentVersion
					+ " does not support saving WebObjectInfo objects.");
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "copy", "ENTRY", name);
		}
		try {
			switch (object.getType()) {
			case 10:
			case 20:
			case 44:
			case 58: {
				WebObjectInfoImpl oi = (WebObjectInfoImpl) object;
				// A new or changed object is saved as new; an unchanged one is copied on the
				// server.
				if (!oi.isPopulatable() || oi.isDirty()) {
					retObject = saveAs(oi, name, parent, false);
				} else {
					retObject = copyObject(oi, name, parent.getID());
				}
			}
				break;
			case 33: {
				WebServerDefImpl sd = (WebServerDefImpl) object;
				String delta = null;
				retObject = sd;

				if (sd.isServerDefModified()) {
					delta = sd.getServerDefDelta().getDeltaXML();
				}

				if (!sd.isPopulatable()) {
					retObject = createServerDef(name);
				} else {
					retObject = copyObject(sd, name, parent.getID());
				}
				if (delta != null) {
					saveServerDef((WebServerDef) retObject, delta,
							((WebServerDefImpl) object).getApplyOnSave());
				}
				if (((WebObjectInfoImpl) retObject).isOiDirty()) {
					saveServerDefObject(retObject);
					((WebObjectInfoImpl) retObject).setBodyDirty(false);
				}
			}
				break;
			case 34:
				UnsupportedOperationException ex = new UnsupportedOperationException(
						"User objects cannot be copied using the copy call - please use the duplicateUser call.");
				Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION",
						ex);
				throw ex;
			default:
				if (((WebObjectInfoImpl) object).isPopulatable()
						&& !((WebObjectInfoImpl) object).isSelfBodyDirty()) {
					retObject = copyObject(object, name, parent.getID());
					// The copy starts from the stored version, so changed object info is then
					// written onto the copy.
					if (((WebObjectInfoImpl) object).isOiDirty()) {
						// carry the name and ACL over to the copy
						((WebObjectInfoImpl) retObject).setNameImpl(name);
						((WebObjectInfoImpl) retObject).setACL(object
								.getSecurity().getACL());
						saveObject(retObject);
					}
				} else {
					UnsupportedOperationException e = new UnsupportedOperationException(
							"Either the object passed does not exist in metadata or it has been modified since being loaded from metadata. Such objects cannot be moved.");
					Log.logger.logp(Level.WARNING, CLASSNAME, "copy",
							"EXCEPTION", e);
					throw e;
				}
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "copy", "RETURN",
						retObject);
			}
		}
		return retObject;
	}

	public WebObjectInfo copy(WebObjectInfo object, String name)
			throws WebObjectsException {
		if (!((WebObjectInfoImpl) object).isPopulatable()) {
			UnsupportedOperationException ex = new UnsupportedOperationException(
					"The object passed is not an existing object in the metadata");
			Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION", ex);
			throw ex;
		}
		// Copies into the object's direct folder, the last ancestor.
		SimpleList list = object.getAncestors();
		WebFolder folder = (WebFolder) list.item(list.size() - 1);
		return copy(object, name, folder);
	}
	
	/**
	 * Creates a new object of the given type.
	 * @param type
	 */
	public WebObjectInfo getNewObject(int type) {
		return getNewObject(type, -1, null);
	}
	
	/**
	 * Creates a new object of the given type and subtype.
	 * @param type
	 * @param subType
	 * @return the new object
	 */
	public WebObjectInfo getNewObject(int type, int subType) {
		return getNewObject(type, subType, null);
	}

	/**
	 * Creates a new object of the given type with the given name.
	 * @param type
	 * @param name
	 * @return retObject
	 */
	public WebObjectInfo getNewObject(int type, String name) {
		return getNewObject(type, -1, name);
	}
	
	/**
	 * Creates a new object of the given type and subtype with the given name.
	 * @param type
	 * @param subType
	 * @param name
	 * @return retObject
	 */
	public WebObjectInfo getNewObject(int type, int subType, String name) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewObject", "ENTRY",
					new Object[]{String.valueOf(type), String.valueOf(subType), name});
		}
		WebObjectInfoImpl retObject = null;
		try {
			switch (type) {
			case 1:
				retObject = (WebFilterCustomGroupImpl) this.getNewFilter();
				retObject.setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 8:
				retObject = new WebFolderImpl(factory);
				retObject.setSubType(subType);
				break;
			case 10:
				try {
					// New prompts and answers get a fresh GUID because their classes need an ID. A
					// lookup failure becomes an unchecked exception, since this method declares
					// none.
					retObject = createPrompt(GUID_Generator.getGUID(), subType);
				} catch (WebObjectsException e) {
					throw new WebObjectsRuntimeException(e);
				}
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 18:
				retObject = new WebShortcutImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				break;
			case 20:
				retObject = getMonitor(true, null, subType);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				break;
			case 29:
				retObject = new WebDBRoleImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 30:
				retObject = new WebDBLoginImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 31:
				retObject = new WebDBConnectionImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 33:
				retObject = new WebServerDefImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				break;
			case 34:
				retObject = createNewUserObj(subType);
				((WebUserEntityImpl)retObject).setIsNewUser();
				break;
			case 39:
				retObject = (WebSearchImpl) this.getNewSearchObject();
				retObject.setSubType(subType);
				break;
			case 44:
				retObject = new WebSecurityRoleImpl(factory);
				retObject.setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 45:
				retObject = new WebLocaleObjectInfoImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 48:
				retObject = new WebDerivedElementImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 49:
				retObject = new WebScheduleEventImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 51:
				retObject = new WebIServerSubscriptionTriggerImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 54:
				retObject = new WebTableSourceImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 57:
				retObject = new WebDBMSImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 58:
				retObject = new WebMDSecurityFilterImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				((WebMDSecurityFilterImpl) retObject).setIsNew(true);
				break;
			case 59:
				try {
					retObject = createPromptAnswer(
							GUID_Generator.getGUID(), subType);
				} catch (WebObjectsException e) {
					throw new WebObjectsRuntimeException(e);
				}
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 61:
				retObject = new WebWalletImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 63:
				retObject = new WebBlobImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			// Type 65 has no dedicated class.
			case 65:
				retObject = new WebObjectInfoImpl(factory, type);
				break;
			case 71:
				retObject = new WebPaletteImpl(factory, subType);
				break;
			case 73:
				retObject = new WebDossierPersonalViewShortcutImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				break;
			case 76:
				retObject = new WebCommandManagerScriptImpl(factory);
				((WebObjectInfoImpl) retObject).setSubType(subType);
				retObject.setIsNew(true);
				break;
			case 80:
				retObject = new WebScriptRuntimeEnvImpl(factory, GUID_Generator.getGUID());
				retObject.setIsNew(true);
				break;
			// Any type not listed throws, whatever the message says.
			default:
				UnsupportedOperationException ex = new UnsupportedOperationException(
						"Only new Monitor, Filter or Search objects can be created");
				Log.logger.logp(Level.WARNING, CLASSNAME, "getNewObject",
						"EXCEPTION", ex);
				throw ex;
			}
			
			if (name != null) {
				retObject.setNameImpl(name);
			}

		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getNewObject",
						"RETURN", String.valueOf(retObject));
			}
		}
		return retObject;
	}

	/**
	 * Creates a new server definition object in the metadata.
	 * 
	 * @return serverDefinition object
	 */
	private WebServerDefImpl createServerDef(String name)
			throws WebObjectsException {
		IDSSXMLConfigServer serv = DSSXMLClassFactory.getServerSessionInstance()
				.getConfigServer();
		String createdID = null;
		try {
			createdID = serv.CreateServerDef(factory.getIServerSession()
					.getSessionID(), name);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		WebServerDefImpl retObject = new WebServerDefImpl(factory, createdID);

		return retObject;
	}

	/**
	 * Applies a server definition delta, optionally applying the runtime
	 * settings afterwards.
	 * 
	 * @param serverdef
	 *            the server definition object
	 * @param serverDefXml
	 *            the delta XML
	 * @param applyOnSave
	 *            whether the runtime settings are applied
	 */
	private void saveServerDef(WebServerDef serverdef, String serverDefXml,
			boolean applyOnSave) throws WebObjectsException {
		IDSSXMLServerSession server = DSSXMLClassFactory
				.getServerSessionInstance();
		IDSSXMLConfigServer serv = server.getConfigServer();

		try {
			serv.ModifyServerDef(factory.getIServerSession().getSessionID(),
					serverdef.getID(), serverDefXml);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}

		// Failures while applying runtime settings are only logged; the delta has already been
		// saved by then.
		if (applyOnSave) {
			IDSSXMLObjectServer objectServer = server.getObjectServer();

			try {
				objectServer.ApplyRuntimeSettings(factory.getIServerSession()
						.getSessionID());
			} catch (MSTRWebAPIException e) {
				// do not throw to the caller
				Log.logger.logp(Level.WARNING, CLASSNAME, "saveServerDef",
						e.getMessage(), e);
			}
		}
	}

	/**
	 * Gets the currently active server definition.
	 * 
	 * @return The WebServerDef object that represents the currently active
	 *         server definition
	 */
	public WebServerDef getActiveServerDef() throws WebObjectsException {
		String currentVersion = "";
		try {
			currentVersion = WebUtils.getServerVersion(factory
					.getIServerSession());
		} catch (Exception e) {
			currentVersion = "";
		}
		
		if (!serverSupportsServerAdmin(currentVersion)) {
			throw new WebObjectsException("Server version " + currentVersion
					+ " does not support saving WebObjectInfo objects.");
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getActiveServerDef",
					"ENTRY");
		}
		WebServerDef retObject = null;
		String objectID = null;
		try {
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			objectID = objectServer.GetServerDefID(factory
					.getIServerSession().getSessionID());
			retObject = (WebServerDef) getObject(objectID, 33, true);
			// Marks the active definition so that its saves also apply the runtime settings.
			retObject.setApplyOnSave(true);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getActiveServerDef",
						"RETURN", String.valueOf(retObject));
			}
		}
		return retObject;
	}

	/**
	 * Returns the default server definition.
	 * 
	 * @return The WebServerDef object of the default server definition
	 */
	public WebServerDef getDefaultServerDef() throws WebObjectsException {
		WebServerDef retObject = null;

		try {
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();

			WebServerDefImpl wsd = new WebServerDefImpl(factory);
			// The response is wrapped in "<mi>" so that handleStandalone sees one root element.
			String xmlString = "<mi>" + objectServer.GetServerDef(factory
					.getIServerSession().getSessionID(), Boolean.valueOf(true)) + "</mi>";

			wsd.handleStandalone(xmlString);

			retObject = wsd;
		} catch (MSTRWebAPIException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultServerDef",
						"EXCEPTION", e);
			}
			throw new WebObjectsException(e);

		} catch (WebObjectsException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultServerDef",
						"EXCEPTION", e);
			}
			throw new WebObjectsException(e);

		} catch (SAXException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultServerDef",
						"EXCEPTION", e);
			}
			throw new WebObjectsException(e);

		} catch (IOException e) {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getDefaultServerDef",
						"EXCEPTION", e);
			}
			throw new WebObjectsException(e);
		}

		return retObject;
	}

	static boolean serverSupportsServerAdmin(String version) {
		return StringUtils.compareServerVersion(version, "7.3.0.0") >= 0;
	}

	/**
	 * Returns the user services source, creating it on first use.
	 * 
	 * @return - The WebUserServicesSource instance
	 */
	public WebUserServicesSource getUserServicesSource() {
		if (userServSource == null) {
			userServSource = new WebUserServicesSourceImpl(this.factory);
		}

		return userServSource;
	}

	public WebFolder getTransformationRoles() throws WebObjectsException {
		WebFolder retObject = null;
		try {
			retObject = (WebFolder) TransformationRolesCache.getInstance().get(
					factory.getIServerSession());
			return retObject;
		} catch (CacheException e) {
			WebObjectsException throwEx = null;
			if ((e.getCause() == null)
					|| !(e.getCause() instanceof WebObjectsException)) {
				throwEx = new WebObjectsException(e);
			} else {
				throwEx = (WebObjectsException) e.getCause();
			}
			throw throwEx;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Object obj = retObject;
				Log.logger.logp(Level.FINE, CLASSNAME, "getTransformationRoles",
						"Property value", obj);
			}
		}
	}

	/**
	 * Returns whether the currently logged in user has the privilege needed
	 * to create an object of the given type. Types without a specific
	 * privilege are allowed.
	 * 
	 * @param type
	 * @return true if the object may be created
	 * @throws WebObjectsException
	 */
	boolean checkCreatePrivilege(int type) throws WebObjectsException {
		boolean retVal;

		// Types not listed need no privilege; types 49 and 51 accept either of two privileges.
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 10:
		case 19:
		case 23:
		case 47:
		case 48:
		case 55:
			retVal = this.factory.checkUserPrivilege(1);
			break;
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 21:
		case 22:
		case 24:
		case 25:
		case 26:
		case 28:
		case 42:
		case 43:
		case 52:
		case 53:
			retVal = this.factory.checkUserPrivilege(3);
			break;
		case 16:
		case 41:
			retVal = this.factory.checkUserPrivilege(33);
			break;
		case 20:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 44:
		case 57:
			retVal = this.factory.checkUserPrivilege(2);
			break;
		case 49:
		case 51:
			retVal = this.factory.checkUserPrivilege(2)
					|| this.factory.checkUserPrivilege(48);
			break;
		case 50:
			retVal = this.factory.checkUserPrivilege(4);
			break;
		default:
			retVal = true;
		}

		return retVal;
	}

	/**
	 * Returns a list of database roles configured to support connections to
	 * databases.
	 * 
	 * @return A WebFolder object that contains a reference to all database roles
	 */
	public WebFolder getAvailableDBRoles() throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE, CLASSNAME, "getAvailableDBRoles", "ENTRY");
		}
		WebFolder retObject = null;
		try {
			retObject = (WebFolder) DBRolesCache.getInstance().get(
					factory.getIServerSession());
		} catch (CacheException e) {
			throw new WebObjectsException(e);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableDBRoles",
						"RETURN", retObject);
			}
		}
		return retObject;
	}

	public WebFunctionFolders getSystemFunctions(int filter)
			throws WebObjectsException {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger
					.logp(Level.FINE, CLASSNAME, "getSystemFunctions", "ENTRY");
		}
		WebFunctionFoldersImpl retObject = null;
		try {
			retObject = new WebFunctionFoldersImpl(factory,
					filter);
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getSystemFunctions",
						"RETURN", retObject);
			}
		}
		return retObject;

	}

	/**
	 * Checks that the object name contains none of the characters [ ] " and \.
	 * 
	 * @param name
	 *            - the name to check; null is accepted
	 * @exception WebObjectsException
	 *                if the name contains an invalid character
	 */
	public void validateObjectName(String name) throws WebObjectsException {
		if (name == null) {
			return;
		}
		// Rejects [ ] " and \ anywhere in the name; an empty name passes.
		if (name.indexOf('[') >= 0 || name.indexOf(']') >= 0
				|| name.indexOf('\"') >= 0 || name.indexOf('\\') >= 0) {
			String message = ErrorMsgLib.getAndFormatString(
					factory.getIServerSession().getDisplayLocale(),
					-2147205009);
			throw new WebObjectsException(message, -2147205009);
		}
	}

	/**
	 * Returns the MDX cube source, creating it on first use.
	 * 
	 * @return the WebMDXCubeSource instance
	 */
	public WebMDXCubeSource getMDXCubeSource() {
		if (mdxCubeSource == null) {
			mdxCubeSource = new WebMDXCubeSourceImpl(this.factory);
		}
		return mdxCubeSource;
	}

	/**
	 * Gets the object found at the given path, populated from the server
	 * response.
	 * 
	 * @param path
	 *            - The path to the object.
	 * @param objectTp
	 *            - The object type
	 * @param objectSubtp
	 *            - The subtype of the object, or -1 to take the subtype
	 *            returned by the server
	 * @return The populated WebObjectInfo
	 */
	public WebObjectInfo getObjectByPath(String path, int objectTp,
			int objectSubtp) throws WebObjectsException {
		IDSSXMLServerSession server = DSSXMLClassFactory
				.getServerSessionInstance();
		IDSSXMLObjectServer objserver = server.getObjectServer();
		String rawXML = "";
		// This sets searchFlags for shortcuts but never resets it, so later path lookups of other
		// types keep 2048.
		if (objectTp == 18) {
			// search for the shortcut object itself
			searchFlags = 2048;
		}
		try {
			rawXML = objserver.FindObjectByPath(factory.getIServerSession().getSessionID(), objectTp, flags, level,
					blockBegin, blockCount, path, searchFlags);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
		MainObjectInfoHandler objectInfo = getInfoFromObjectXML(rawXML, objectTp, objectSubtp);
		
		// no subtype was given, use the one returned by the server
		if (objectSubtp == -1){
			objectSubtp = objectInfo.subType;
		}
		WebObjectInfo retObject = getObject(objectInfo.objectID,
				objectTp, objectSubtp, false);
		retObject.populate(rawXML);
		return retObject;
	}

	/**
	 * Gets the object found at the given path.
	 * 
	 * @param path
	 *            - The path to the object.
	 * @param objectTp
	 *            - The object type
	 * @return The populated WebObjectInfo
	 * @throws WebObjectsException
	 */
	public WebObjectInfo getObjectByPath(String path, int objectTp) throws WebObjectsException {
		return getObjectByPath(path, objectTp, -1);
	}

	/**
	 * Reads the ID and subtype of the main object from the server XML
	 *
	 * @return the handler holding the ID and subtype
	 */
	private MainObjectInfoHandler getInfoFromObjectXML (String rawXML, int objectTp, int objectSubtp) throws WebObjectsException {
		MainObjectInfoHandler goi = new MainObjectInfoHandler(objectTp, objectSubtp);
		
		try {
			WebUtils.parseXML(rawXML, goi);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
		
		return goi;
	}
	
	/**
	 * Retrieves the subtype of a prompt from the server.
	 *
	 * @param objectID - the objectID for which you want the subtype
	 * @return the subtype of the prompt, or 2560 if it cannot be found
	 */
	private int getUnpopulatedPromptSubtype(String objectID) {
		MainObjectInfoHandler goi;
		try {
			IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
			String rawXML = objectServer.FindObject(factory.getIServerSession().getSessionID(), objectID, 10, 2, 0, 1, 0);
			// 2560 is the subtype kept when the response has no main prompt; any checked failure
			// also yields 2560.
			goi = getInfoFromObjectXML(rawXML, 10, 2560);
			return goi.subType;
		} catch (MSTRCheckedException e1) {
			return 2560;
		}
	}

	/**
	 * Collects the current pins of the prompt instances of the object.
	 * 
	 * @param object
	 * @return the pins, or null if there are none
	 */
	static int[] collectPins(WebObjectInfo object) {
		try {
			WebPromptInstances prompts = object.getPromptInstances();
			if (prompts.size() <= 0) {
				return null;
			}
			int[] pins = new int[prompts.size()];
			// Captured before setPins renumbers the instances, so the caller can put the original
			// pins back with restorePins after a failed save.
			for (int pin = 0; pin < prompts.size(); pin++) {
				pins[pin] = prompts.get(pin).getPin();
			}
			return pins;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Numbers the prompt instances of the object from 1, giving instances of
	 * the same prompt the same pin.
	 * 
	 * @param object
	 */
	static void setPins(WebObjectInfo object) {
		try {
			WebPromptInstances prompts = object.getPromptInstances();
			if (prompts.size() <= 0) {
				return;
			}
			// Pins are numbered from 1 in the order the instances first appear. Instances sharing
			// a prompt definition share one pin. Example: definitions A, B, A receive pins 1, 2,
			// 1.
			int newPin = 1;
			Map<String, Integer> pinMap = new HashMap<String, Integer>(
					prompts.size());
			for (int pin = 0; pin < prompts.size(); pin++) {
				if (!pinMap.containsKey(prompts.get(pin).getPromptDef()
						.getID())) {
					pinMap.put(prompts.get(pin).getPromptDef().getID(), newPin);
					((WebPromptInstanceImpl) prompts.get(pin)).setPin(newPin++);
				} else {
					((WebPromptInstanceImpl) prompts.get(pin)).setPin(pinMap
							.get(prompts.get(pin).getPromptDef().getID()));
				}
			}
		} catch (Exception e) {
			// failures are ignored
		}
	}

	/**
	 * Restores the pins collected by {@link #collectPins(WebObjectInfo)}.
	 * 
	 * @param object
	 * @param pins
	 */
	static void restorePins(WebObjectInfo object, int[] pins) {
		try {
			WebPromptInstances prompts = object.getPromptInstances();
			if ((pins == null) || (pins.length <= 0) || (prompts.size() <= 0)) {
				return;
			}
			// Restores by position, so this assumes the instance list has the same order and at
			// least the same length as when collectPins ran. Any exception, including an index
			// past the end, is swallowed.
			for (int pin = 0; pin < pins.length; pin++) {
				((WebPromptInstanceImpl) prompts.get(pin)).setPin(pins[pin]);
			}
		} catch (Exception e) {
			// failures are ignored
		}
	}

	/**
	 * Gets an object that manipulates source
	 * 
	 * @return - WebSourceManipulator object
	 */
	public WebSourceManipulator getSourceManipulator() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASSNAME, "getSourceManipulator",
					"ENTRY");
		}
		try {
			if (sourceManipulator == null) {
				sourceManipulator = new WebSourceManipulatorImpl(factory);
			}
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.logp(Level.FINE, CLASSNAME, "getSourceManipulator",
						"RETURN", sourceManipulator);
			}
		}

		return sourceManipulator;
	}

	/**
	 * Returns the connection map source, creating it on first use.
	 * 
	 * @return - WebConnectionMapSource object
	 */
	public WebConnectionMapSource getConnectionMapSource() {
		if (connectionMapSource == null) {
			connectionMapSource = new WebConnectionMapSourceImpl(factory);
		}
		return connectionMapSource;
	}

	private class StateHandler extends AbstractHandler {

		WebObjectInfoImpl obj = null;

		StateHandler() {
			super();

		}

		StateHandler(SAXSupport sax) {
			super(sax);
		}

		WebObjectInfo getObject() {
			return obj;
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributeList) throws Exception {
			// Only the depth-1 "state" element is read. An ID builds an existing object, and no ID
			// builds a new one of that type.
			if (depth == 1 && name.equals("state")) {
				String objid = attributeList.getValue("did");
				int tp = attributeList.getIntValue("tp");
				int stp = attributeList.getIntValue("stp");
				if (objid != null) {
					obj = (WebObjectInfoImpl) WebObjectSourceImpl.this.getObject(objid, tp, stp);
				} else {
					obj = (WebObjectInfoImpl) WebObjectSourceImpl.this.getNewObject(tp, stp);
				}
				obj.handleEmbedded(parser);

			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {

		}
	}

	class SingleObjectBrowseHandler extends AbstractHandler {
		String dssID;
		WebObjectInfoImpl obj = null;

		SingleObjectBrowseHandler(String dssID) {
			this.dssID = dssID;
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			// the main object tells whether it is a user or a group
			if (depth == 3 && name.equals("oi")
					&& attributes.getIntValue("mf", 0) == 1) {
				switch (attributes.getIntValue("stp")) {
				case 8704:
					obj = new WebUserImpl(factory, dssID);
					break;
				case 8705:
					obj = new WebUserGroupImpl(factory, dssID);
					break;
				default:
					throw new UnsupportedOperationException(
							"unsupported user subtype");
				}
				obj.handleOi(parser, attributes);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

		WebObjectInfo getObject() {
			return obj;
		}
	}

	/**
	 * Returns a <code>WebFolder</code> object containing <code>WebObjectInfo</code> objects 
	 * that represent all available locales. 
	 * 
	 * @return A WebFolder object containing a list of locales.
	 * 
	 * @exception WebObjectsException
	 *                if error occurs
	 */
	public WebFolder getAllAvailableLocales() throws WebObjectsException {
		WebFolder retObject = null;
		try {
			retObject = (WebFolder) AvailableLocalesCache.getInstance().get(
					factory.getIServerSession());
		} catch (CacheException e) {
			WebObjectsException throwEx = null;
			if ((e.getCause() == null)
					|| !(e.getCause() instanceof WebObjectsException)) {
				throwEx = new WebObjectsException(e);
			} else {
				throwEx = (WebObjectsException) e.getCause();
			}
			throw throwEx;
		} finally {
			if (Log.logger.isLoggable(Level.FINE)) {
				Object obj = retObject;
				Log.logger.logp(Level.FINE, CLASSNAME,
						"getAllAvailableLocales", "Property value", obj);
			}
		}
		return retObject;
	}

	private static class ObjectInfoNameComparator implements Comparator {
		public int compare(Object arg0, Object arg1) {
			WebObjectInfo oi1 = (WebObjectInfo) arg0;
			WebObjectInfo oi2 = (WebObjectInfo) arg1;

			return oi1.getDisplayName().compareTo(oi2.getDisplayName());
		}
	}

	private static class MainObjectInfoHandler extends AbstractHandler {
		private int type;
		private int subType;
		private String objectID;

		MainObjectInfoHandler(int type, int subType) {
			this.type = type;
			this.subType = subType;
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if (name.equals("in")) {
				new MainObjectInfoInHandler(type, parser, this);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws Exception {
		}

		private static class MainObjectInfoInHandler extends AbstractHandler {
			private int type;
			private MainObjectInfoHandler containingHandler;

			private MainObjectInfoInHandler(int type, SAXSupport sax,
					MainObjectInfoHandler containingHandler) {
				super(sax);
				this.type = type;
				this.containingHandler = containingHandler;
			}

			protected void doStartElement(String uri, String name,
					String rawName, AttributesXt attributes) throws Exception {
				// only the main object of the requested type is read
				if (name.equals("oi") && attributes.getBoolValue("mf", false)
						&& attributes.getIntValue("tp") == type) {
					containingHandler.subType = attributes.getIntValue("stp");
					containingHandler.objectID = attributes.getStrValue("did");
				}
			}

			protected void doEndElement(String uri, String name, String rawName)
					throws Exception {
			}
		}
	}

	/**
	 * This method returns a new expression object. 
	 * @return the new expression
	 */
	public WebExpression newExpression(){
		return new WebExpressionImpl(this.factory);
	}
	
	public WebElements newElements(WebAttribute attribute){
		return new WebElementsImpl(factory,attribute);
	}
	/**
	 * This method returns a WebPrompts object which you can use to answer prompts on
	 * reports and documents.  
	 * @param id - The object id of the report or document.
	 * @param objectTp - The object type of the report or document.
	 * @return WebPrompts
	 */
	public WebPrompts newPrompts(String id, int objectTp) {
		WebPromptsImpl prompts = null;

		WebMessageImpl message = null;
		if (objectTp == 3) {
			message = new WebReportMessageImpl(factory, id);
		} else if (objectTp == 55) {
			message = new RWMessageImpl(factory,id,0);
		} else {
			throw new IllegalArgumentException("Invalid object type " + objectTp);
		}
		prompts = new WebPromptsImpl(factory,message, null);
		return prompts;
	}

	/**
	 * Get configured DSNs.
	 *
	 * @return a list of WebDSN objects for configured DSNs.
	 * @throws WebObjectsException - if call fails
	 */
	public List<WebDSN> getConfiguredDSNs() throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
		try {
			IDSSXMLObjectServer objectServer = serverSession.getObjectServer();
			String dsnsXML = objectServer.GetConfiguredDSNs(factory.getIServerSession().getSessionID());
			DSNsHandler dsnsHandler = new DSNsHandler();
			WebUtils.parseXML(dsnsXML, dsnsHandler);
			return dsnsHandler.getDSNList();
		} catch (SAXSupportException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	private class DSNsHandler extends AbstractHandler {

		private List<WebDSN> dsns;

		DSNsHandler() throws SAXSupportException {
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("dsns".equals(name)) {
				// "cn" only sizes the list. Any "dsn" element before "dsns" is dropped, and
				// without "dsns" the result is an empty, immutable list.
				dsns = new ArrayList<WebDSN>(attributes.getIntValue("cn", 0));
			} else if ("dsn".equals(name)) {
				WebDSNImpl dsn = new WebDSNImpl();
				dsn.setName(attributes.getStrValue("n", ""));
				dsn.setDescription(attributes.getStrValue("des", ""));
				if (dsns != null) {
					dsns.add(dsn);
				}
			}
		}

		protected void doEndElement(String uri, String name, String rawName) throws Exception {
		}

		public List<WebDSN> getDSNList() {
			if (dsns == null) {
				return Collections.emptyList();
			}

			return dsns;
		}

	}

	public int getPropertyFlags() {
		return propertyFlags;
	}
	
	public void setPropertyFlags(int f) {
		this.propertyFlags = f;
	}

	public TransactionElement getTransactionElement(String objectId) throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
		IDSSXMLObjectServer objectServer;
		try {
			objectServer = serverSession.getObjectServer();
			String results = objectServer.GetTransactionReportXML(factory.getIServerSession().getSessionID(), objectId);
			TransactionInfo transactionInfo = new TransactionInfo(factory, objectId);
			TransactionInfoHandler parser = (TransactionInfoHandler) transactionInfo.getSAXParser();
			parser.handleStandalone(results);
			return parser.getTransactionElement();
		} catch (SAXSupportException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	private class TransactionInfo extends WebObjectInfoImpl {

		public TransactionInfo(WebObjectsFactory factory, String id) {
			super(factory, id, 3);
		}

		protected WebOISAXParser createSAXParser() {
			TransactionInfoHandler tih = new TransactionInfoHandler(this);
			return tih;
		}
	}

	private class TransactionInfoHandler extends WebOISAXParser {

		public TransactionInfoHandler(WebObjectInfoImpl o) {
			super(o);
		}

		private TransactionElementImpl tranEle;

		public TransactionElement getTransactionElement() {
			return tranEle;
		}

		void handleBody(SAXSupport parser, String localName,
				AttributesXt attributeList) throws SAXException {
			if (localName.equals("tmaps")) {
				tranEle = new TransactionElementImpl();
				tranEle.setTransactionElmentInfo(object);
				tranEle.handle(parser, object);
			}
		}
	}

	public WebParsedMetric getParsedMetric(String expression) {
		WebParsedMetric retObject = null;
		retObject = new WebParsedMetricImpl(factory, expression);
		return retObject;
	}

	public WebParsedModel getParsedModel(String modelXML, int type) {
		WebParsedModel retObject = null;
		retObject = new WebParsedModelImpl(factory, modelXML, type);
		return retObject;
	}

	public WebParsedModel getParsedModel(String modelXML, int type,
			OptionalInt metricID) {
		WebParsedModel retObject = null;
		retObject = new WebParsedModelImpl(factory, modelXML, type, metricID);
		return retObject;
	}

	public WebParsedModel getParsedModel(String modelXML, int type,
			OptionalInt metricID, String proposedName) {
		WebParsedModel retObject = null;
		retObject = new WebParsedModelImpl(factory, modelXML, type, metricID,
				proposedName);
		return retObject;
	}

	/**
	 * See {@link WebObjectSource#getSearchSuggestions(String, int)} for more
	 * details.
	 * 
	 * @param prefix
	 * @param limit
	 * @return A list of <code>WebSearchSuggestion</code>s.
	 * @throws WebObjectsException
	 */
	public List<WebSearchSuggestion> getSearchSuggestions(String prefix,
			int limit) throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory
				.getServerSessionInstance();
		IDSSXMLObjectServer objectServer;
		try {
			objectServer = serverSession.getObjectServer();
			String suggestionsXML = objectServer.GetSearchSuggestions(
					factory.getIServerSession().getSessionID(), prefix,
					this.getBlockCount(), limit);
			WebSearchSuggestionsHandler suggestionsHandler = new WebSearchSuggestionsHandler();
			WebUtils.parseXML(suggestionsXML, suggestionsHandler);
			return suggestionsHandler.getSuggestionList();
		} catch (SAXSupportException se) {
			throw new WebObjectsException(se);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	private class WebSearchSuggestionsHandler extends AbstractHandler {

		private List<WebSearchSuggestion> suggestions;

		WebSearchSuggestionsHandler() throws SAXSupportException {
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("sgs".equals(name)) {
				suggestions = new ArrayList<WebSearchSuggestion>(
						attributes.getIntValue("cn", 0));
			} else if ("sg".equals(name)) {
				String key = attributes.getStrValue("key", "");
				// Suggestions with an empty key are skipped; the frequency defaults to 1.
				if (StringUtils.isEmpty(key)) {
					return;
				}
				WebSearchSuggestionImpl suggestion = new WebSearchSuggestionImpl(
						key, attributes.getIntValue("frequency", 1));
				if (suggestions != null) {
					suggestions.add(suggestion);
				}
			}
		}

		protected void doEndElement(String uri, String name, String rawName) throws Exception {
		}

		public List<WebSearchSuggestion> getSuggestionList() {
			if (suggestions == null) {
				return Collections.emptyList();
			}

			return suggestions;
		}

	}

	/**
	 * See {@link WebObjectSource#getQuickSearchStatus()} for more
	 * details.
	 * 
	 * @return The status of the Quick Search
	 * @throws WebObjectsException
	 */
	public String getQuickSearchStatus() throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory
				.getServerSessionInstance();
		try {
			IDSSXMLObjectServer objectServer = serverSession.getObjectServer();
			String qsStatusXML = objectServer.GetQuickSearchStatus(factory
					.getIServerSession().getSessionID(), 1);
			QuickSearchHandler quickSearchHandler = new QuickSearchHandler();
			WebUtils.parseXML(qsStatusXML, quickSearchHandler);
			return quickSearchHandler.getQuickSearchStatus();
		} catch (SAXSupportException se) {
			throw new WebObjectsException(se);
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	private class QuickSearchHandler extends AbstractHandler {
		String status;

		public QuickSearchHandler() {
			super();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws SAXException {
			if (depth == 1 && "qsresult".equals(name)) {
				status = attributes.getStrValue("status");
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

		public String getQuickSearchStatus() {
			return status;
		}
	}

	public WebChangeJournalSearch getNewChangeJournalSearch() {
		final WebChangeJournalSearch retObject = new WebChangeJournalSearchImpl(
				factory);
		if (Log.logger.isLoggable(Level.FINE)) {
			Object obj = retObject;
			Log.logger.logp(Level.FINE, CLASSNAME, "getNewChangeJournalSearch",
					"Property value", obj);
		}
		return retObject;
	}

	/**
	 * See {@link WebObjectSource#purgeChangeJournal(String, String, int)} for
	 * more details.
	 * 
	 * @param journalId
	 * @param comment
	 * @param allProjects
	 * @throws WebObjectsException
	 */
	public void purgeChangeJournal(String journalId, String comment,
			int allProjects) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			objectServer.ChangeJournalCommon(factory.getIServerSession().getSessionID(),
					4,
					getChangeJournalExtParams(journalId, comment, allProjects));
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * Enables or disables the change journal.
	 * 
	 * @param enabled
	 * @param comment
	 * @param allProjects
	 * 
	 * @throws WebObjectsException
	 */
	public void setChangeJournalStatus(boolean enabled, String comment,
			int allProjects) throws WebObjectsException {

		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		int journalAction = enabled ? 2 : 3;
		try {
			objectServer.ChangeJournalCommon(factory.getIServerSession()
					.getSessionID(), journalAction,
					getChangeJournalExtParams(null, comment, allProjects));
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * See {@link WebObjectSource#isChangeJournalEnabled()} for more details.
	 * 
	 * @return The status of the Change Journal
	 * @throws WebObjectsException
	 */
	public boolean isChangeJournalEnabled() throws WebObjectsException {

		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		int journalAction = 1;
		try {
			String cjStatusXML = objectServer.ChangeJournalCommon(factory
					.getIServerSession().getSessionID(), journalAction, null);
			ChangeJournalHandler changeJournalHandler = new ChangeJournalHandler();
			WebUtils.parseXML(cjStatusXML, changeJournalHandler);
			return changeJournalHandler.getChangeJournalStatus();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	private class ChangeJournalHandler extends AbstractHandler {
		int status;

		public ChangeJournalHandler() {
			super();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws SAXException {
			if (depth == 1 && "cjcmdrslt".equals(name)) {
				status = attributes.getIntValue("is_enabled", 0);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

		public boolean getChangeJournalStatus() {
			// Any non-zero "is_enabled" counts as enabled; a missing attribute counts as disabled.
			return status != 0;
		}
	}

	/**
	 * Reads and sets external source session information.
	 * 
	 * @param type
	 * @param connID
	 * @param connType
	 * @param dbInstID
	 * @param sqlType
	 * @param externalSourceInfo
	 * @throws WebObjectsException
	 */
	public void getAndSetExternalSourceSessionInfo(int type, String connID,
			int connType, String dbInstID, String sqlType, Map<String, String> externalSourceInfo)
			throws WebObjectsException {
		try {
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			objectServer.getAndSetExternalSourceInfo(
					factory.getIServerSession().getSessionID(), type, connID,
					connType, dbInstID, sqlType, externalSourceInfo);
		} catch (MSTRWebAPIException mwe) {
			throw new WebObjectsException(mwe);
		} catch (WebObjectsException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * See {@link WebObjectSource#changeObjectID(WebObjectInfo, String)} for
	 * more details.
	 * 
	 * @param wi
	 * @param newID
	 * @throws WebObjectsException
	 */
	public void changeObjectID(WebObjectInfo wi, String newID) throws WebObjectsException {
		changeObjectID(wi.getID(), wi.getType(), newID);
	}

	/**
	 * See {@link WebObjectSource#changeObjectID(String, int, String)} for more
	 * details.
	 * 
	 * @param objectID
	 * @param objectTP
	 * @param newID
	 * @throws WebObjectsException
	 */
	public void changeObjectID(String objectID, int objectTP, String newID)
			throws WebObjectsException {
		try {
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			objectServer.ChangeObjectID(factory.getIServerSession()
					.getSessionID(), objectID, objectTP, newID);
		} catch (MSTRWebAPIException mwe) {
			throw new WebObjectsException(mwe);
		} catch (WebObjectsException e) {
			throw new WebObjectsException(e);
		}
	}

	private String getChangeJournalExtParams(String id, String comment,
			int allProjects) {
		StringBuffer extParams = new StringBuffer(1024);
		extParams.append("<extendable_parameter");
		if (StringUtils.isNotEmpty(id)) {
			extParams.append(" txts= \"");
			extParams.append(id);
			extParams.append("\"");
		}
		extParams.append(">");
		if (StringUtils.isNotEmpty(comment)) {
			extParams.append("<comment>");
			extParams.append(XMLUtils.escapeString(comment));
			extParams.append("</comment>");
		}
		extParams.append("<all_prjs>");
		extParams.append(allProjects);
		extParams.append("</all_prjs>");
		extParams.append("</extendable_parameter>");

		return extParams.toString();
	}

	public Map<Integer, String> getServerSettings() throws WebObjectsException {
		final HashMap<Integer, String> res = new HashMap<Integer, String>();
		try {
			IDSSXMLServerSession sessionInstance = DSSXMLClassFactory
					.getServerSessionInstance();
			WebIServerSessionImpl.initConnInfo(sessionInstance,
					factory.getIServerSession());
			String settings = sessionInstance.GetServerSettings();
			if (settings != null) {
				SAXSupport.getInstance().parse(settings, new AbstractHandler() {

					protected void doStartElement(String uri, String name,
							String rawName, AttributesXt attributes)
							throws Exception {
						if ("s".equals(name)) {
							final int ix = attributes.getIntValue("ix");
							final String v = attributes.getValue("v");
							res.put(ix, v);
						}
					}

					protected void doEndElement(String uri, String name,
							String rawName) throws Exception {
						// ignore
					}

				});
			}
		} catch (MSTRCheckedException e) {
			throw new WebObjectsException(e);
		} catch (Exception e) {
			Exception wrapperObj = new WebObjectsException(e);
			Log.logger.logp(Level.SEVERE, CLASSNAME, "getServerSettings",
					"EXCEPTION", wrapperObj);
		}
		return res;
	}

	private void SearchIndexCommon(int action) throws WebObjectsException {
		SearchIndexCommon(action, null);
	}

	private void SearchIndexCommon(int action, String objectID)
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			objectServer.SearchIndexCommon(factory.getIServerSession()
					.getSessionID(), action, objectID, null);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	/**
	 * See {@link WebObjectSource#startSearchEngine()} for more details.
	 * 
	 * @throws WebObjectsException
	 */
	public void startSearchEngine() throws WebObjectsException {
		SearchIndexCommon(3);
		// Starting the engine also saves auto-start as on, so the engine state and the stored
		// setting stay in step; stop does the reverse.
		SearchEngineProperties sep = getSearchEngineProperties();
		sep.setAutoStartQuickSearch(true);
		sep.save();
	}

	/**
	 * See {@link WebObjectSource#stopSearchEngine()} for more details.
	 * 
	 * @throws WebObjectsException
	 */
	public void stopSearchEngine() throws WebObjectsException {
		SearchIndexCommon(4);
		SearchEngineProperties sep = getSearchEngineProperties();
		sep.setAutoStartQuickSearch(false);
		sep.save();
	}

	/**
	 * See {@link WebObjectSource#isSearchEngineStarted()} for more details.
	 * 
	 * @return true if the search engine is started
	 * @throws WebObjectsException
	 */
	public boolean isSearchEngineStarted() throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			String result = objectServer.SearchIndexCommon(factory
					.getIServerSession().getSessionID(), 5, null, null);
			QuickSearchHandler handler = new QuickSearchHandler();
			WebUtils.parseXML(result, handler);
			// The status must be exactly "1"; a missing or other value counts as false.
			return "1".equals(handler.getQuickSearchStatus());
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	public SearchEngineProperties getSearchEngineProperties()
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			String result = objectServer
					.SearchIndexCommon(
							factory.getIServerSession().getSessionID(),
							15, null, null);
			SearchEnginePropertiesHanlder handler = new SearchEnginePropertiesHanlder();
			WebUtils.parseXML(result, handler);
			return handler.getSearchEngineProperties();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	class SearchEnginePropertiesHanlder extends AbstractHandler {

		SearchEngineProperties sep = null;

		SearchEnginePropertiesHanlder() {
			sep = new SearchEnginePropertiesImpl(factory);
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("SearchEngineProperties".equals(name)) {
				sep.setAutoStartQuickSearch(attributes
						.getBoolValue("AutoStartQuickSearch"));
				sep.setIndexLocation(attributes.getStrValue("IndexLocation"));
			} else if ("StopWord".equals(name)) {
				String lcl = attributes.getStrValue("lcl");
				String n = attributes.getStrValue("v");
				sep.getStopWords().put(lcl, n);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws Exception {
		}

		public SearchEngineProperties getSearchEngineProperties() {
			return sep;
		}
	}

	public void rebuildSearchIndex(String projectID) throws WebObjectsException {
		SearchIndexCommon(17, projectID);
	}

	public void startCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(6, projectID);
	}

	public void pauseCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(7, projectID);
	}
	
	public void resumeCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(8, projectID);
	}
	
	public void destroyCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(9, projectID);
	}

	public void enableSearch(String projectID, boolean enable)
			throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			objectServer.SearchIndexCommon(factory.getIServerSession()
					.getSessionID(), 10, projectID, enable ? "1" : "0");
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}
	
	public void startIncrementalCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(11, projectID);
	}
	
	public void stopIncrementalCrawl(String projectID) throws WebObjectsException {
		SearchIndexCommon(12, projectID);
	}
	
	public boolean isSearchEnabled(String projectID) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			String result = objectServer.SearchIndexCommon(factory.getIServerSession()
					.getSessionID(), 13, projectID, null);
			QuickSearchHandler handler = new QuickSearchHandler();
			WebUtils.parseXML(result, handler);
			return "1".equals(handler.getQuickSearchStatus());
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	public ProjectIndexMetadata getIndexMetadata(String projectID) throws WebObjectsException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			String result = objectServer.SearchIndexCommon(factory.getIServerSession()
					.getSessionID(), 14, projectID, null);
			ProjectIndexMetadataHanlder handler = new ProjectIndexMetadataHanlder();
			WebUtils.parseXML(result, handler);
			return handler.getProjectIndexMetadata();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException mue) {
			throw new WebObjectsException(mue);
		}
	}

	class ProjectIndexMetadataHanlder extends AbstractHandler {
		ProjectIndexMetadata indexMetadata = null;
		
		ProjectIndexMetadataHanlder(){
			indexMetadata = new ProjectIndexMetadataImpl(factory);
		}
		@Override
		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if ("ProjectIndexMetadata".equals(name)) {
				indexMetadata = new ProjectIndexMetadataImpl(factory);
				indexMetadata.setIncrementalCrawlState(attributes.getIntValue("IncrementalCrawlState"));
				indexMetadata.setInitialCrawlState(attributes.getIntValue("InitialCrawlState"));
				indexMetadata.setLastIncrementalCrawlTime(attributes.getStrValue("LastIncrementalCrawlTime"));
				indexMetadata.setLastRealTimeUpdateTime(attributes.getStrValue("LastRealTimeUpdateTime"));
				indexMetadata.setNumerOfObjectsAlreadyCrawled(attributes.getIntValue("cn"));
				indexMetadata.setTotalObjectsNeedToCrawled(attributes.getIntValue("tl"));
				indexMetadata.setProjectID(attributes.getStrValue("pgd"));
				indexMetadata.setProjectName(attributes.getStrValue("pn"));
				indexMetadata.setMachineName(attributes.getStrValue("MachineName"));
			}
		}

		@Override
		protected void doEndElement(String uri, String name, String rawName)
				throws Exception {
		}
		public ProjectIndexMetadata getProjectIndexMetadata() {
			return indexMetadata;
		}
	}

	public String createLocale(String localeName, int lcid, int localeID,
			String description, int option) throws WebObjectsException{
		String retObjectID = null;
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			//Clear Cache
			AvailableLocalesCache.getInstance().clear();

			retObjectID = objectServer.createLocale(sessionID, localeName, lcid,
					localeID, description, option);
		} catch (MSTRWebAPIException mwe) {
			throw new WebObjectsException(mwe);
		}
		return retObjectID;
	}
	
	public String manipulateLocaleLinkedToInterfaceLanguage(String languageID,
			int action, String xml, int did, String translation, int localeID)
			throws WebObjectsException{
		String retLocaleID = null;
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
			//Clear Cache
			AvailableLocalesCache.getInstance().clear();

			retLocaleID = objectServer.manipulateLocaleLinkedToInterfaceLanguage(sessionID,
					languageID, action, xml, did, translation, localeID);
		} catch (MSTRWebAPIException mwe) {
			throw new WebObjectsException(mwe);
		}
		return retLocaleID;
	}

	private static class WebObjectsInBulkHandler extends AbstractHandler {

		private Map<String, WebObjectInfo> objectInfoMap;

		WebObjectsInBulkHandler(List<WebObjectInfo> pObjs) {
			super();
			// objectInfoMap is always null here, so each handler gets a fresh map. Objects are
			// matched by ID, and a later duplicate ID replaces an earlier one.
			if (objectInfoMap == null) {
				objectInfoMap = new HashMap<String, WebObjectInfo>();
			}
			if (pObjs != null) {
				for (WebObjectInfo o : pObjs) {
					if (o != null) {
						objectInfoMap.put(o.getID(), o);
					}
				}
			}
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws Exception {
			if (depth == 2 && "es".equals(name)) {
				new EsHandler(parser);
			}
		}

		protected void doEndElement(String uri, String name, String rawName) throws Exception {
		}

		private class EsHandler extends WebObjectHandlerBase
		{

			private SAXSupport pParser;

			EsHandler(SAXSupport sax)
			{
				super(sax);
				pParser = sax;
			}

			@Override
			protected void doStartElement(String uri, String name, String rawName,
										  AttributesXt attributes) throws SAXException
			{
				// Only objects whose "did" matches a requested user are populated; all other
				// entries are ignored.
				if (depth == 1 && "oi".equals(name))
				{
					WebObjectInfoImpl obj = (WebObjectInfoImpl) objectInfoMap
						.get(attributes.getStrValue("did"));
					if (obj != null)
					{
						obj.handleOi(pParser, attributes);
					}
				}
			}

			protected void doEndElement(String uri, String name, String rawName)
					throws SAXException
			{
			}

		}

	}

	/**
	 * See {@link WebObjectSource#updateTranslation(String, int, String, int, String)} for
	 * more details.
	 * 
	 * @param objectID - ID of the object you want to update.
	 * @param update_xml - the translation text.
	 * @return the server response
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	public String updateTranslation(String objectID, int objecttype, String locale, int objlocaleType,
                                    String update_xml) throws WebObjectsException, IllegalArgumentException{
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
			WebObjectInfo wi = getObject(objectID,objecttype);
			WebLocaleTranslation updateTranslation = new WebLocaleTranslationImpl(wi,locale,objlocaleType,update_xml);
			WebLocaleTranslation[] emptyArray = {};
			String xmlString = new WebLocaleTranslationsImpl(factory, wi).getUpdateTranslationsXML(new WebLocaleTranslation[] {updateTranslation},emptyArray);
			return objServer.updateTranslations(sessionID, objectID, objecttype, xmlString);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	/**
	 * See {@link WebObjectSource#deleteTranslation(String, int, String, int)} for
	 * more details.
	 * 
	 * @param objectID - ID of the object whose translation you want to delete.
	 * @return the server response
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	public String deleteTranslation(String objectID, int objecttype, String locale, int objlocaleType) throws WebObjectsException, IllegalArgumentException{
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
			WebObjectInfo wi = getObject(objectID,objecttype);
			WebLocaleTranslation deleteTranslation = new WebLocaleTranslationImpl(wi,locale,objlocaleType,"");
			WebLocaleTranslation[] emptyArray = {};
			String xmlString = new WebLocaleTranslationsImpl(factory, wi).getUpdateTranslationsXML(emptyArray,new WebLocaleTranslation[] {deleteTranslation});
			return objServer.updateTranslations(sessionID, objectID, objecttype, xmlString);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	/**
	 * Updates and deletes translations of the object.
	 * 
	 * @param wi - WebObjectInfo you want to update and delete.
	 * @param updateTranslations - the translations to update.
	 * @param deleteTranslations - the translations to delete.
	 * @return the server response
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	public String updateTranslations(WebObjectInfo wi, WebLocaleTranslation[] updateTranslations, WebLocaleTranslation[] deleteTranslations) throws WebObjectsException, IllegalArgumentException{
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
			String xmlString = new WebLocaleTranslationsImpl(factory, wi).getUpdateTranslationsXML(updateTranslations,deleteTranslations);
			// Translations of an embedded object are written to its container; the container type
			// is parsed from a string.
			if (wi.isEmbedded()) {
				return objServer.updateTranslations(sessionID, wi.getContainerDid(), Integer.parseInt(wi.getContainerType()), xmlString);
			}else{
				return objServer.updateTranslations(sessionID, wi.getID(), wi.getType(), xmlString);
			}
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}
	
	/**
	 * See {@link WebObjectSource#listTranslations(WebObjectInfo, String[], int[], int)} for
	 * more details.
	 * 
	 * @param wi - WebObjectInfo you want to list the translations.
	 * @param FilterLocales - the locales to return translations for.
	 * @param FilterTypes - the types to return translations for.
	 * @param readyFlag - the status of the translations to return.
	 * @return Array of WebLocaleTranslation object
	 * @throws WebObjectsException
	 * @throws IllegalArgumentException
	 */
	public WebLocaleTranslation[] listTranslations(WebObjectInfo wi, String[] FilterLocales,
                                                   int[] FilterTypes, int readyFlag) throws WebObjectsException, IllegalArgumentException{
		try {
			String sessionID = factory.getIServerSession().getSessionID();
			IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
			WebLocaleTranslationsImpl atsource = new WebLocaleTranslationsImpl(factory, wi);
			String attrStr = atsource.getListTranslationsXML(FilterLocales, FilterTypes, readyFlag);
			atsource.setTranslations(objServer.listTranslations(sessionID, attrStr));
			return atsource.getTranslations();
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		} catch (SAXException e) {
			throw new IllegalArgumentException("Invalid state XML: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns the number of dependencies of the object.
	 * 
	 * @param did
	 * @param objectType
	 * @param objectSubType
	 * @return number of dependencies
	 * @throws WebObjectsException
	 */
	public int getNumberOfDependencies(String did, int objectType, int objectSubType)
			throws WebObjectsException, IllegalArgumentException {
		IDSSXMLObjectServer objectServer = WebUtils.getObjectServer();
		try {
			String response = objectServer.GetDependencies(factory.getIServerSession().getSessionID(),
					did, objectType, objectSubType, 6);
            DependencyResultHandler drHandler = new DependencyResultHandler();
			WebUtils.parseXML(response, drHandler);
			return drHandler.getNumberOfDependencies();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	private class DependencyResultHandler extends AbstractHandler {
		int numberOfDependencies;

		public DependencyResultHandler() {
			super();
		}

		protected void doStartElement(String uri, String name, String rawName,
				AttributesXt attributes) throws SAXException {
			if (depth == 1 && "oi".equals(name)) {
				numberOfDependencies = attributes.getIntValue("cn", 0);
			}
		}

		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException {
		}

		public int getNumberOfDependencies() {
			return numberOfDependencies;
		}
	}

	public WebElementSource getElementSource() {
		return new WebElementSourceImpl(factory);
	}

	public void saveWithDssID(WebObjectInfo object, String name, WebFolder parent,
							  String dssId) throws WebObjectsException {
		HashMap<WebObjectInfo, WebFolder> objectsMap = new HashMap<WebObjectInfo, WebFolder>();
		if (name != null) {
			validateObjectName(name);
			((WebObjectInfoImpl) object).setNameImpl(name);
		}
		((WebObjectInfoImpl) object).setDssId(dssId);
		objectsMap.put(object, parent);
		saveObjects(objectsMap);
	}

	public String getCubeSecurityFiltersXML(String id, String cubeId) throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
		IDSSXMLObjectServer objectServer = serverSession.getObjectServer();
		try {
			return objectServer.GetCubeSecurityFilters(factory.getIServerSession().getSessionID(),
					id, cubeId);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public Map<String, WebExpression> getCubeSecurityFilters(String cubeId) throws WebObjectsException {
		Map<String, WebExpression> res = new HashMap<String, WebExpression>();
		Map<String, WebFilter> cubeSecurityFilters = getCubeSecurityFiltersMap(null, cubeId);
        for (Map.Entry<String, WebFilter> entry : cubeSecurityFilters.entrySet()) {
            res.put(entry.getKey(), entry.getValue().getExpression());
        }
		return res;
	}

	public WebExpression getCubeSecurityFilter(String id, String cubeId) throws WebObjectsException {
		if(StringUtils.isEmpty(id)) {
			throw new WebObjectsException("userID should't be empty or null");
		}
		Map<String, WebFilter> cubeSecurityFilters = getCubeSecurityFiltersMap(id, cubeId);
		return cubeSecurityFilters.get(id).getExpression();
	}

	private Map<String, WebFilter> getCubeSecurityFiltersMap(String id, String cubeId) throws WebObjectsException {
		try {
			String xmlString = getCubeSecurityFiltersXML(id, cubeId);
			GetSecurityFiltersResultHandler parser = new GetSecurityFiltersResultHandler();
			WebUtils.parseXML(xmlString, parser);
			return parser.getCubeSecurityFilters();
		} catch (SAXException e) {
			throw new WebObjectsException(e);
		}
	}

	private class GetSecurityFiltersResultHandler extends AbstractHandler {
		Map<String, WebFilter> cubeSecurityFilters = new HashMap<String, WebFilter>();
		GetSecurityFiltersResultHandler() {
			super();
		}
		GetSecurityFiltersResultHandler(SAXSupport parser) {
			super(parser);
		}

		Map<String, WebFilter> getCubeSecurityFilters() {
			return this.cubeSecurityFilters;
		}

		@Override
		protected void doStartElement(String uri, String name, String rawName,
									  AttributesXt attributes) throws Exception {
			if (depth == 2 && name.equals("u")) {
				final String uId = attributes.getStrValue("uid");
				// Each user gets a new filter. One without "partial_type" stays empty; otherwise
				// it is read from the embedded XML.
				WebFilterCustomGroupImpl tmpFilter = (WebFilterCustomGroupImpl) factory.getObjectSource().getNewObject(1, 256);
				if (attributes.getValue("partial_type")==null){
					cubeSecurityFilters.put(uId, tmpFilter);
				}
				else{
					tmpFilter.handleEmbedded(this.parser);
					cubeSecurityFilters.put(uId, tmpFilter);
				}
			}
		}

		@Override
		protected void doEndElement(String uri, String name, String rawName)
				throws SAXException { }
	}

	public String updateCubeSecurityFilters(String cubeId, Map<String, WebExpression> cubeSecurityFilters) throws WebObjectsException {
		IDSSXMLServerSession serverSession = DSSXMLClassFactory.getServerSessionInstance();
		IDSSXMLObjectServer objectServer = serverSession.getObjectServer();
		Map<String,String> cubeSecurityFiltersMap = new HashMap<String,String>();
		for( String key : cubeSecurityFilters.keySet() ) {
			cubeSecurityFiltersMap.put(key, cubeSecurityFilters.get(key).getXML());
		}
		try {
			return objectServer.UpdateCubeSecurityFilters(factory.getIServerSession().getSessionID(), cubeId, cubeSecurityFiltersMap);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public String getObjectVLDBInheritedValuesAsJSON(String objectId, int objectType, String propertySetId, List<Integer> propertyIds) throws WebObjectsException
	{
		IDSSXMLObjectServer server = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
		try {
			return server.GetVLDBInheritedValuesAsJSON(factory.getIServerSession().getSessionID(), objectId, objectType, null, propertySetId, propertyIds);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	public String getInstanceVLDBInheritedValuesAsJSON(String instanceId, int objectType, String propertySetId, List<Integer> propertyIds) throws WebObjectsException
	{
		IDSSXMLObjectServer server = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
		try {
			return server.GetVLDBInheritedValuesAsJSON(factory.getIServerSession().getSessionID(), null, objectType, instanceId, propertySetId, propertyIds);
		} catch (MSTRWebAPIException e) {
			throw new WebObjectsException(e);
		}
	}

	private static class UserAnswerHandler extends AbstractHandler {
		private WebPromptAnswerImpl _answer;

		UserAnswerHandler(WebPromptAnswerImpl pa) {
			_answer = pa;
		}

		public WebPromptAnswerImpl getAnswer() {
			return _answer;
		}
		protected void doStartElement(String uri, String name, String rawName,
									  AttributesXt attributes) throws SAXException {
			// Keeps the current subtype when the server omits "stp".
			if(depth == 4 && name.equals("oi")) {
				_answer.setSubType(attributes.getIntValue("stp",_answer.getSubType()));
			}
		}
		protected void doEndElement(String uri, String name, String rawName) throws SAXException {}
	}
}
