/*
 * Creates, loads, saves, copies, moves and deletes server metadata objects for one factory
 * session. It turns numeric type and subtype codes into concrete object classes and sends XML
 * requests through the object and config server interfaces. Browse settings kept on the instance
 * (block begin, block count, level, flags, property flags) are copied into each object getObject
 * builds, or passed to root and path lookups. Save and copy dispatch on object type: server
 * definitions apply a delta, user objects go to the user services source, and prompt answers are
 * sent as user-answer XML. Persisted state is read back from a flat token string or from XML
 * parsed by nested SAX handlers, and several sub-sources are created lazily on first request.
 */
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

class WebObjectSourceImpl implements WebObjectSource {

  /**
   * First item of a browse block, starting at 1. Folders built by getObject for type 8 receive
   * this value, and getRoot and getObjectByPath send it with their requests.
   */
  private int blockBegin = 1;

  /**
   * Size of a browse block, -1 by default. It travels with blockBegin, and getSearchSuggestions
   * also sends it as its block count argument.
   */
  private int blockCount = -1;

  private WebObjectsFactory factory;

  /**
   * Flags that getObject sets on every object it builds, and that root, path, copy, move and
   * save-as requests send to the server. saveAs and saveServerDefObject change the field for the
   * length of one call and put the old value back in a finally block.
   */
  private int flags = 268451911;

  /**
   * Copied onto each object getObject builds. Its getter and setter, unlike the other properties,
   * do not log.
   */
  private int propertyFlags = 0;

  /**
   * Browse depth, 0 by default. It is copied into folders from getObject and sent with root and
   * path lookups.
   */
  private int level = 0;

  /**
   * Stays null until getUserServicesSource creates it, and is then reused. Saving a type 34 object
   * goes through this instance.
   */
  private WebUserServicesSourceImpl userServSource;

  /**
   * Created on the first getMDXCubeSource call and reused afterwards.
   */
  private WebMDXCubeSource mdxCubeSource;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebObjectSourceImpl";

  /**
   * Result of initServerVersion. hasServerVersion records that the lookup already ran, so a failed
   * lookup, stored as an empty string, is not retried for the life of this instance.
   */
  private String serverVersion;
  private boolean hasServerVersion;

  /**
   * Created on the first getSourceManipulator call and reused afterwards.
   */
  private WebSourceManipulator sourceManipulator;

  /**
   * Extra search flags passed to FindObjectByPath. The value is zero until a lookup of type 18 by
   * path sets it to 2048.
   */
  private int searchFlags = 0;

  /**
   * Created on the first getConnectionMapSource call and reused afterwards.
   */
  private WebConnectionMapSourceImpl connectionMapSource;

  /**
   * Looks up the server version at most once per instance. save uses the result for its version
   * check.
   */
  private void initServerVersion() {
    if (!hasServerVersion) {
      try {
        serverVersion = WebUtils.getServerVersion(factory.getIServerSession());
      } catch (Exception e) {
        // Any failure is reduced to an empty version string. save then hands that empty string to
        // serverSupportsServerAdmin instead of failing here.
        serverVersion = "";
      }
      hasServerVersion = true;
    }
  }

  /**
   * Creates an object source bound to the given factory.
   * 
   * @param f factory
   */
  WebObjectSourceImpl(WebObjectsFactory f) {
    // Only the factory is required. The sub-sources start as null and are built when first asked
    // for.
    factory = f;
    userServSource = null;
    mdxCubeSource = null;
    sourceManipulator = null;
    hasServerVersion = false;
  }

  /**
   * Attaches a StateHandler to a parser that is already running and returns the object the handler
   * holds at this point. The handler sets that object only when it sees a state element at depth
   * 1.
   */
  WebObjectInfo getObjectFromState(SAXSupport parser) throws WebObjectsException,
      IllegalArgumentException {
    StateHandler h = new StateHandler(parser);

    return h.getObject();
  }

  /**
   * Reads or writes the minimal flat state of an object, depending on which side is supplied. With
   * a tokenizer it reads the fields in order and rebuilds the object through getObject; otherwise
   * it appends the same fields of w to xmlGen. The field order is a leading int that must be 0,
   * then the DSS ID, type, subtype and name. Reading and writing have to keep this exact order, or
   * tokens shift into the wrong fields.
   */
  WebObjectInfoImpl doFlatState(FlatStateSerializer xmlGen, FlatStateTokenizer wse, int flags,
      WebObjectInfoImpl w) {
    WebObjectInfoImpl result = null;
    int minimalOnly = 0;
    // A non-null tokenizer selects the read direction. In that case xmlGen and w are not touched.
    boolean fromStringOnly = wse != null;

    String dssID = null;
    int type = 0;
    int subType = 0;

    try {
      if (fromStringOnly) {
        // Only the minimal form is accepted. A non-zero leading value throws
        // UnsupportedOperationException, which the catch below does not handle, so it reaches the
        // caller.
        minimalOnly = wse.nextInt();

        if (minimalOnly != 0) {
          throw new UnsupportedOperationException("Only minimal flat state is supported");
        }
      } else {
        xmlGen.addInt(minimalOnly);
      }

      if (fromStringOnly) {
        dssID = wse.nextStr();
      } else {
        xmlGen.addStr(w.getDssIDInternally());
      }

      if (fromStringOnly) {
        type = wse.nextInt();
      } else {
        xmlGen.addInt(w.getTypeInternally());
      }

      if (fromStringOnly) {
        subType = wse.nextInt();
      } else {
        xmlGen.addInt(w.getTypeInternally());
      }

      if (fromStringOnly) {
        // The name token follows the subtype and is set without populating the object. getObject
        // rejects any ID whose length is not 32 with IllegalArgumentException, and that exception
        // also passes through the catch below.
        result = (WebObjectInfoImpl) getObject(dssID, type, subType);
        result.setNameInternally(wse.nextStr());
      } else {
        xmlGen.addStr(w.getNameInternally());
      }
    } catch (WebObjectsException e) {

    }
    // In the write direction result is never assigned, so this returns null.
    return result;
  }

  /**
   * Create an object from its persisted state
   * 
   * @param xml state
   * @return re-created object
   * @throws WebObjectsException if the object cannot be created
   * @throws IllegalArgumentException if the state stream is malformed
   */
  @Override
  public WebObjectInfo getObjectFromState(String xml) throws WebObjectsException,
      IllegalArgumentException {
    // State strings are told apart by their first character. Anything not starting with '<',
    // including an empty string, goes to the flat-state reader, e.g. a token string written by
    // doFlatState. XML such as a state element with did, tp and stp attributes goes to
    // StateHandler. A null xml throws NullPointerException on this line.
    if (!xml.startsWith("<")) {
      WebObjectInfoImpl result = doFlatState(null, new FlatStateTokenizer(xml), 0, null);
      return result;
    } else {
      StateHandler h = new StateHandler();
      try {
        WebUtils.parseXML(xml, h);
      } catch (org.xml.sax.SAXException e) {
        // SAX errors are rethrown as IllegalArgumentException carrying the parser message, which
        // matches the declared contract for malformed state.
        throw new IllegalArgumentException("Invalid state XML: " + e.getMessage());
      }

      // Null when the XML had no state element at depth 1.
      return h.getObject();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getObject(String id, int type) throws WebObjectsException,
      IllegalArgumentException {
    // Subtype -1 means unknown. getObject passes it on to the new object, and for type 10 it first
    // triggers a server lookup of the real subtype.
    return getObject(id, type, -1, false);
  }

  /**
   * {@inheritDoc}
   */
  public WebObjectInfo getObject(String id, int type, boolean bPopulate)
      throws WebObjectsException, IllegalArgumentException {
    return getObject(id, type, -1, bPopulate);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getObject(String id, int type, int subType) throws WebObjectsException,
      IllegalArgumentException {
    return getObject(id, type, subType, false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getObject(String id, int type, int subType, boolean bPopulate)
      throws WebObjectsException, IllegalArgumentException {
    // Maps the numeric type to a concrete class without contacting the server. The exceptions are
    // type 10 with subtype -1 and type 34 with an unlisted subtype, which query the server. The
    // object gets this source's flags and property flags, and it is populated only when bPopulate
    // is true.
    WebObjectInfoImpl result = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getObject", new Object[] {id, String.valueOf(type),
            String.valueOf(subType), String.valueOf(bPopulate)});
      }

      // IDs must be exactly 32 characters. For example, a 31-character or null ID is logged at
      // SEVERE and rejected with IllegalArgumentException before any object is built.
      if (id == null || id.length() != 32) {
        Log.logger.logp(Level.SEVERE, CLASSNAME, "getObject", "the object id " + id
            + " is not valid");
        throw new IllegalArgumentException("Invalid object ID ");
      }
      // Types without a case, e.g. 5, fall to the default branch and become a plain
      // WebObjectInfoImpl that keeps the type number.
      switch (type) {
        case 1:
          result = new WebFilterCustomGroupImpl(factory, id);
          result.setSubType(subType);
          break;
        case 2:
          result = new WebTemplateImpl(factory, id);
          result.setSubType(subType);
          break;
        case 3:
        // Types 3, 16 and 41 share one report definition class, which receives the type so it
        // knows which one it is.
        case 16:
        case 41:
          result = new WebReportDefinitionImpl(factory, id, type);
          result.setSubType(subType);
          break;
        case 4:
          result = new WebMetricImpl(factory, id);
          result.setSubType(subType);
          break;
        // Folders are the only results that get this source's block and level settings, so later
        // browsing of the folder uses the same paging.
        case 8: {
          WebFolderImpl f = new WebFolderImpl(factory, id);
          f.setBlockBegin(blockBegin);
          f.setBlockCount(blockCount);
          f.setLevel(level);
          f.setSubType(subType);
          result = f;
          break;
        }
        case 9:
          result = new WebIServerSubscriptionDeviceLocationImpl(factory, id);
          result.setSubType(subType);
          break;
        case 10:
          // An unknown prompt subtype is looked up before the prompt class is chosen. For example,
          // -1 becomes the stp of the main object in the server reply, or 2560 if the lookup
          // fails.
          if (subType == -1) {
            subType = getUnpopulatedPromptSubtype(id);
          }
          result = createPrompt(id, subType);
          result.setSubType(subType);
          break;
        case 11:
          result = new WebFunctionImpl(factory, id);
          result.setSubType(subType);
          break;
        case 12:
          result = new WebAttributeImpl(factory, id);
          result.setSubType(subType);
          break;
        case 14:
          result = new WebDimensionImpl(factory, id);
          result.setSubType(subType);
          break;
        case 15:
          result = new WebTableImpl(factory, id);
          result.setSubType(subType);
          break;
        case 18:
          result = new WebShortcutImpl(factory, id);
          result.setSubType(subType);
          break;
        case 20:
          // getMonitor throws UnsupportedOperationException for every subtype except 15104,
          // including -1 from the shorter overloads.
          result = getMonitor(false, id, subType);
          result.setSubType(subType);
          break;
        case 21:
          result = new WebAttributeFormImpl(factory, id);
          result.setSubType(subType);
          break;
        case 23:
          result = new WebFormatDefImpl(factory, id);
          result.setSubType(subType);
          break;
        case 29:
          result = new WebDBRoleImpl(factory, id);
          result.setSubType(subType);
          break;
        case 30:
          result = new WebDBLoginImpl(factory, id);
          result.setSubType(subType);
          break;
        case 31:
          result = new WebDBConnectionImpl(factory, id);
          result.setSubType(subType);
          break;
        case 32:
          result = new WebProjectImpl(factory, id);
          result.setSubType(subType);
          break;
        case 33:
          result = new WebServerDefImpl(factory, id);
          result.setSubType(subType);
          break;
        case 34:
          // No setSubType call here. createUserObj picks the class by subtype and asks the server
          // when the subtype is not 8704 or 8705.
          result = createUserObj(id, subType);
          break;
        case 39:
          result = new WebSearchImpl(factory, id);
          result.setSubType(subType);
          break;
        case 44:
          result = new WebSecurityRoleImpl(factory, id);
          result.setSubType(subType);
          break;
        case 45:
          result = new WebLocaleObjectInfoImpl(factory, id);
          result.setSubType(subType);
          break;
        case 48:
          result = new WebDerivedElementImpl(factory, id);
          result.setSubType(subType);
          break;
        case 49:
          result = new WebScheduleEventImpl(factory, id);
          result.setSubType(subType);
          break;
        case 51:
          result = new WebIServerSubscriptionTriggerImpl(factory, id);
          result.setSubType(subType);
          break;
        case 52:
          result = new WebLinkImpl(factory, id);
          result.setSubType(subType);
          break;
        case 54:
          result = new WebTableSourceImpl(factory, id);
          result.setSubType(subType);
          break;
        case 55:
          result = new WebDocumentDefinitionImpl(factory, id, type);
          result.setSubType(subType);
          break;
        case 57:
          result = new WebDBMSImpl(factory, id);
          result.setSubType(subType);
          break;
        case 58:
          result = new WebMDSecurityFilterImpl(factory, id);
          result.setSubType(subType);
          break;
        case 59:
          // createPromptAnswer throws WebObjectsException for subtypes it does not list, including
          // -1 from the shorter overloads.
          result = createPromptAnswer(id, subType);
          result.setSubType(subType);
          break;
        default:
          result = new WebObjectInfoImpl(factory, id, type);
          result.setSubType(subType);
          break;
      }

      // These run after the switch, so every branch that returns normally, including the default,
      // carries the source-wide flags and property flags.
      result.setFlags(flags);
      result.setPropertyFlags(propertyFlags);

      if (bPopulate) {
        // populate the object if requested
        result.populate();
      }
    } finally {
      // The exit is logged even when creation throws, in which case result is null or not fully
      // set up.
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getObject", result);
      }
    }
    return result;
  }

  /**
   * Chooses the monitor class from the subtype. bNew selects the ID-less constructor used by
   * getNewObject, as opposed to the constructor with an ID used by getObject. Subtypes 15105 to
   * 15107 get a separate message from all other rejected values.
   */
  private WebMonitorImpl getMonitor(boolean bNew, String id, int subType)
      throws UnsupportedOperationException {
    WebMonitorImpl result;
    switch (subType) {
      case 15104:
        if (bNew) {
          result = new WebPerformanceMonitorImpl(factory);
        } else {
          result = new WebPerformanceMonitorImpl(factory, id);
        }
        break;
      case 15105:
      case 15106:
      case 15107:
        throw new UnsupportedOperationException("Only Performance Monitors are supported currently");
      default:
        throw new UnsupportedOperationException("Missing/Incorrect subtype passed for Monitor.");
    }
    return result;
  }

  /**
   * Builds an unsaved user (8704) or user group (8705) for getNewObject, and makes new users
   * password-modifiable. Any other subtype, including -1, is rejected.
   */
  private WebUserEntityImpl createNewUserObj(int subType) throws UnsupportedOperationException {
    WebUserEntityImpl result;
    switch (subType) {
      case 8704: // user
        result = new WebUserImpl(factory);
        ((WebUserImpl) result).setPasswordModifiable(true);
        break;
      case 8705: // user group
        result = new WebUserGroupImpl(factory);
        break;
      default:
        throw new UnsupportedOperationException("Invalid subtype passed in for user creation");
    }
    return result;
  }

  /**
   * Builds a user or user group from a known subtype without a server call. Any other subtype,
   * including -1, is resolved by browsing the object on the server.
   */
  private WebUserEntityImpl createUserObj(String id, int subType) throws WebObjectsException,
      UnsupportedOperationException {
    WebUserEntityImpl result;
    switch (subType) {
      case 8704: // user
        result = new WebUserImpl(factory, id);
        break;
      case 8705: // user group
        result = new WebUserGroupImpl(factory, id);
        break;
      default:
        // Unknown subtype: ask the server what kind of user object this is.
        try {
          // FindObject is asked about type 34 with this ID. SingleObjectBrowseHandler parses the
          // reply and builds the user or group from the subtype on the main object info, and the
          // handler's object is returned directly.
          String strResult = DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
              .FindObject(factory.getIServerSession().getSessionID(), id, 34, 2, 0, 1, 0);

          SingleObjectBrowseHandler h = new SingleObjectBrowseHandler(id);
          WebUtils.parseXML(strResult, h);
          return (WebUserEntityImpl) h.getObject();
        } catch (MSTRWebAPIException e) {
          throw new WebObjectsException(e);
        } catch (Exception e) {
          throw new UnsupportedOperationException(
              "Cannot get subtype of user object being created.", e);
        }
    }
    return result;
  }

  /**
   * This method creates an object of a particular subtype of prompt.
   * 
   * @param id String The object id.
   * @param subType int The sub-type of the prompt.
   * @return WebPromptImpl
   * @throws WebObjectsException
   */
  private WebPromptImpl createPrompt(String id, int subType) throws WebObjectsException {
    // Maps each prompt subtype to a class. Several subtypes share WebConstantPromptImpl and differ
    // only in its third constructor argument, e.g. 2563 passes 8 and 2564 passes 6. Unlisted
    // subtypes get WebUnsupportedPromptImpl instead of an error.
    WebPromptImpl result;
    switch (subType) {
      case 2560:
      case 2570:
        result = new WebDimtyPromptImpl(factory, id);
        break;
      case 2561:
        result = new WebConstantPromptImpl(factory, id, 24);
        break;
      case 2562:
        result = new WebConstantPromptImpl(factory, id, 22);
        break;
      case 2563:
        result = new WebConstantPromptImpl(factory, id, 8);
        break;
      case 2564:
        result = new WebConstantPromptImpl(factory, id, 6);
        break;
      case 2565:
        result = new WebConstantPromptImpl(factory, id, 14);
        break;
      case 2566:
        result = new WebObjectsPromptImpl(factory, id);
        break;
      case 2567:
        result = new WebElementsPromptImpl(factory, id);
        break;
      case 2568:
        result = new WebExpressionPromptImpl(factory, id);
        break;
      case 2571:
        result = new WebConstantPromptImpl(factory, id, 30);
        break;
      default:
        result = new WebUnsupportedPromptImpl(factory, id);
        break;
    }

    return result;
  }

  /**
   * This method creates an object of a particular subtype of prompt answer.
   * 
   * @param id The object id.
   * @param subType of the prompt.
   * @return WebPromptAnswerImpl
   * @throws WebObjectsException
   */
  private WebPromptAnswerImpl createPromptAnswer(String id, int subType)
      throws WebObjectsException {
    // Maps each prompt answer subtype to a class. Five subtypes share WebConstantPromptAnswerImpl,
    // and unlike createPrompt, an unlisted subtype throws.
    WebPromptAnswerImpl result;
    switch (subType) {
      case 15238:
        result = new WebObjectsPromptAnswerImpl(factory, id);
        break;
      case 15239:
        result = new WebElementsPromptAnswerImpl(factory, id);
        break;
      case 15240:
        result = new WebExpressionPromptAnswerImpl(factory, id);
        break;
      case 15242:
        result = new WebDimtyPromptAnswerImpl(factory, id);
        break;

      case 15234:
      case 15235:
      case 15236:
      case 15237:
      case 15243:
        result = new WebConstantPromptAnswerImpl(factory, id);
        break;

      default:
        throw new WebObjectsException("Unsupported prompt answer sub type.");
    }

    return result;

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void deleteObject(WebObjectInfo webObjectInfo) throws WebObjectsException {
    // Routes deletion by type. User objects (34) go only through the user account delta and return
    // early. Prompt answers (59) first get a user-answer delete command and then also go through
    // the common DeleteObject call, and all other types use DeleteObject directly.
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger
            .entering(CLASSNAME, "deleteObject", new Object[] {webObjectInfo});
      }

      if (webObjectInfo.getType() == 34) {
        deleteUserObject(webObjectInfo.getID());
        return;
      }
      // Has no return, so type 59 continues into deleteObjectCommon after the user-answer command
      // succeeds.
      if (59 == webObjectInfo.getType()) {
        deletePromptAnswer(webObjectInfo.getID());
      }
      deleteObjectCommon(webObjectInfo.getID(), webObjectInfo.getType());
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "deleteObject");
      }

    }
  }

  /**
   * Sends a cmd element with value 3 followed by a user_answer element whose did attribute is the
   * ID, e.g. <cmd>3</cmd><user_answer did="..."/>, through ManipulateUserAnswer for this session.
   */
  private void deletePromptAnswer(String id) throws WebObjectsException {
    StringBuffer req = new StringBuffer();
    req.append("<cmd>").append(3).append("</cmd>");
    req.append("<").append("user_answer").append(" did=\"").append(id).append("\"/>");
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    try {
      objServer.ManipulateUserAnswer(factory.getIServerSession().getSessionID(), req.toString());
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }

  }

  /**
   * Sends a single user account service request with method 2 and one u element holding the ID,
   * through the config server's SubmitUserDelta.
   */
  private void deleteUserObject(String id) throws WebObjectsException {
    StringBuffer req = new StringBuffer();
    req.append("<mi>");
    req.append("<user_acct_svcs>");
    req.append("<user_acct_svc>");
    req.append("<user_acct_svc_method>2</user_acct_svc_method>");
    req.append("<u did=\"" + id + "\" />");

    req.append("</user_acct_svc>");
    req.append("</user_acct_svcs>");
    req.append("</mi>");

    // The config server comes from the class factory's server session instance, not from WebUtils,
    // but the session ID passed along is still this factory's.
    IDSSXMLConfigServer cs = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
    try {
      cs.SubmitUserDelta(factory.getIServerSession().getSessionID(), req.toString());
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * Shared delete path: one DeleteObject call with the session ID, object ID and type. Server
   * errors come back wrapped as WebObjectsException.
   */
  private void deleteObjectCommon(String objectID, int type) throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    try {
      objServer.DeleteObject(factory.getIServerSession().getSessionID(), objectID, type);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void deleteObject(String objectID, int type) throws WebObjectsException {
    // Same routing as deleteObject(WebObjectInfo) but from a bare ID and type, so no object has to
    // be built first.
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "deleteObject", new Object[] {objectID,
            String.valueOf(type)});
      }

      if (type == 34) {
        deleteUserObject(objectID);
        return;
      }
      if (59 == type) {
        deletePromptAnswer(objectID);
      }
      deleteObjectCommon(objectID, type);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "deleteObject");
      }

    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebFolder getRoot() throws WebObjectsException {
    // Fetches the root folder XML using this source's flags, level and block settings, then fills
    // a new folder from it. The folder keeps the same settings, so further browsing matches the
    // request.
    WebFolder result = null;

    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getRoot");
      }

      IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
      String res;
      try {
        res =
            objServer.getRoot(factory.getIServerSession().getSessionID(), flags, level, blockBegin,
                blockCount);
      } catch (MSTRWebAPIException e) {
        throw new WebObjectsException(e);
      }

      // The folder is created without an ID and filled by populate(res) from the XML already
      // fetched above.
      WebFolderImpl f = new WebFolderImpl(factory);
      f
          .setFlags(flags);
      f.setLevel(level);
      f.setBlockBegin(blockBegin);
      f.setBlockCount(blockCount);
      f.populate(res);

      result = f;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getRoot", result);
      }

    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFolderID(int specialFolder) throws WebObjectsException {
    // The lookup of the folder ID is delegated entirely to NamedFolderManager for this factory.
    // This method adds only entry and exit logging.
    String result = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "getFolderID", new Object[] {String.valueOf(specialFolder)});
      }

      result = NamedFolderManager.getDSSID(factory, specialFolder);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASSNAME, "getFolderID", result);
      }

    }
    return result;
  }

  /**
   * Package-private variant that lets callers tell NamedFolderManager to skip its cache.
   */
  String getFolderID(int specialFolder, boolean byPassCache) throws WebObjectsException {
    return NamedFolderManager.getDSSID(factory, specialFolder, byPassCache);
  }

  /**
   * {@inheritDoc}
   */
  public String createFolder(String name, String parentFolderDSSID) throws WebObjectsException {
    // Delegates with an empty description.
    return createFolder(name, parentFolderDSSID, "");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String createFolder(String name, String parentFolderDSSID, String description)
      throws WebObjectsException {
    String result = null;
    try {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASSNAME, "createFolder", new Object[] {name, parentFolderDSSID,
            description});
      }

      // Names containing '[', ']', '"' or '\' are rejected before the server is contacted. A null
      // name passes the check and is sent as is.
      validateObjectName(name);

      IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
      try {
        // The server's reply is returned as the new folder's ID.
        result =
            objServer.CreateFolder(factory.getIServerSession().getSessionID(), name,
                parentFolderDSSID, description);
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
   * {@inheritDoc}
   */
  @Override
  public WebSearch getNewSearchObject() {
    // Marked new so that later saves know it has no metadata copy yet.
    WebSearchImpl result = null;
    result = new WebSearchImpl(factory);
    result.setIsNew(true);

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getNewSearchObject", "Property value",
          result);
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebFilter getNewFilter() {
    // Unlike the new search object, the filter is not marked new here. getNewObject does that for
    // type 1.
    WebFilterCustomGroupImpl result = null;
    result = new WebFilterCustomGroupImpl(factory);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getNewFilter", "Property value",
          result);
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getBlockBegin() {
    // Gets the value of blockBegin
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getBlockBegin", "Property value",
          String.valueOf(blockBegin));
    }

    // Like the other property getters and setters here, this only logs at FINE and reads or writes
    // the field, with no range check.
    return blockBegin;
  }

  /**
   * Setter method for blockBegin.
   * 
   * @param inblockBegin The new value for blockBegin
   */
  @Override
  public void setBlockBegin(int inblockBegin) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setBlockBegin", "Property value",
          String.valueOf(inblockBegin));
    }

    // No range check. Later getObject, getRoot and getObjectByPath calls use the value as given.
    blockBegin = inblockBegin;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getBlockCount() {
    // Gets the value of blockCount
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getBlockCount", "Property value",
          String.valueOf(blockCount));
    }

    return blockCount;
  }

  /**
   * Setter method for blockCount.
   * 
   * @param inblockCount The new value for blockCount
   */
  @Override
  public void setBlockCount(int inblockCount) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setBlockCount", "Property value",
          String.valueOf(inblockCount));
    }

    blockCount = inblockCount;
  }

  /**
   * Getter method for flags.
   * 
   * @return int
   */
  @Override
  public int getFlags() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getFlags", "Property value",
          String.valueOf(flags));
    }

    return flags;
  }

  /**
   * Setter method for flags
   * 
   * @param _flags The _flags to set.
   */
  @Override
  public void setFlags(int _flags) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setFlags", "Property value",
          String.valueOf(_flags));
    }

    // Objects that getObject already built keep the int they received. Only later objects and
    // later server requests see the new value.
    flags = _flags;
  }

  /**
   * Getter method for level
   * 
   * @return int The level to get.
   */
  @Override
  public int getLevel() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getLevel", "Property value",
          String.valueOf(level));
    }

    return level;
  }

  /**
   * Setter method for level
   * 
   * @param _level The level to set.
   */
  @Override
  public void setLevel(int _level) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "setLevel", "Property value",
          String.valueOf(_level));
    }

    level = _level;
  }

  /**
   * Getter method for systemStyles.
   * 
   * @return WebFolder
   */
  @Override
  public WebFolder getSystemStyles() throws WebObjectsException {
    // Gets the value of systemStyles
    WebFolder result = null;
    try {
      // Styles come from a singleton cache keyed by this factory's server session. A
      // CacheException whose cause is a WebObjectsException is unwrapped so callers see the server
      // error itself; any other cause is wrapped.
      result = (WebFolder) (SysStylesCache.getInstance().get(factory.getIServerSession()));
    } catch (CacheException e) {
      WebObjectsException toThrow;
      if (e.getCause() != null && (e.getCause() instanceof WebObjectsException)) {
        toThrow = (WebObjectsException) e.getCause();
      } else {
        toThrow = new WebObjectsException(e);
      }
      throw toThrow;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSystemStyles", "Property value",
            result);
      }

    }

    return result;

  }

  /**
   * Getter method for userStyles.
   * 
   * @return WebFolder
   */
  @Override
  public WebFolder getUserStyles() throws WebObjectsException {
    // Gets the value of userStyles
    WebFolder result = null;
    try {
      // Same cache and unwrapping pattern as getSystemStyles, using the user styles cache.
      result = (WebFolder) (UserStylesCache.getInstance().get(factory.getIServerSession()));
    } catch (CacheException e) {
      WebObjectsException toThrow;
      if (e.getCause() != null && (e.getCause() instanceof WebObjectsException)) {
        toThrow = (WebObjectsException) e.getCause();
      } else {
        toThrow = new WebObjectsException(e);
      }
      throw toThrow;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getUserStyles", "Property value",
            result);
      }

    }
    return result;
  }

  /**
   * For getting a combined list of all System & User styles
   * 
   * @return WebFolder
   */
  public WebFolder getAllStyles() throws WebObjectsException {
    // Merges the system and user style folders into one new folder sorted by display name. A
    // failure in one source does not stop the other. An exception is thrown only when the merged
    // list ends up empty and an error was recorded.
    WebFolder wfRetval = new WebFolderImpl(factory);
    WebFolder wfSys = null;
    WebFolder wfUser = null;
    List<WebObjectInfo> lsTotalList = new ArrayList<WebObjectInfo>();
    WebObjectsException exRealException = null;

    try {
      // retrieve list of all system styles...
      try {
        wfSys = getSystemStyles();
      } catch (WebObjectsException ex) {
        // Recorded instead of thrown, so user styles can still be returned.
        exRealException = ex;
      }

      // ...save all System Styles in a working list
      if (wfSys != null) {
        for (int iSysCntr = 0; iSysCntr < wfSys.size(); iSysCntr++) {
          lsTotalList.add(wfSys.get(iSysCntr));
        }
      }

      // retrieve the list of the User Styles, but only add to working list if not already present
      try {
        wfUser = getUserStyles();
      } catch (WebObjectsException ex) {
        if (exRealException != null) {
          // replace an earlier system styles exception with this one
          exRealException = ex;
        }
      }

      if (wfUser != null) {
        for (int iUserCntr = 0; iUserCntr < wfUser.size(); iUserCntr++) {
          WebObjectInfo wfoiUserStyle = wfUser.get(iUserCntr);
          // Duplicates are detected through List.contains, that is, through the style objects'
          // equals, with a linear scan for each user style.
          if (!lsTotalList.contains(wfoiUserStyle)) {
            // only add unique Styles
            lsTotalList.add(wfoiUserStyle);
          }
        }
      }

      // For example, if system styles fail and user styles return an empty folder, the list is
      // empty with an error recorded, so that error is thrown. With at least one style, the
      // partial result is returned and the recorded error is dropped.
      if (lsTotalList.size() == 0 && exRealException != null) {
        throw exRealException;
      }

      // actually sort the list...
      Collections.sort(lsTotalList, OBJECT_INFO_NAME_COMPARATOR);
      // ...add the sorted list to the return object
      for (int iRetCntr = 0; iRetCntr < lsTotalList.size(); iRetCntr++) {
        // Collections.sort is stable, so styles with equal display names keep the system-first
        // order they were added in.
        wfRetval.add(lsTotalList.get(iRetCntr));
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getAllStyles", "Property value",
            wfRetval);
      }
    }

    return wfRetval;
  }

  /**
   * This is a simple Comparator to be used when comparing and sorting WebObjectInfo objects only on
   * their display name.
   */
  private static class ObjectInfoNameComparator implements Comparator {
    ObjectInfoNameComparator() {
    }

    @Override
    public int compare(Object objOI1, Object objOI2) {
      WebObjectInfo woiOI1 = (WebObjectInfo) objOI1;
      WebObjectInfo woiOI2 = (WebObjectInfo) objOI2;

      // Both arguments are cast to WebObjectInfo and compared with String.compareTo, which is
      // case-sensitive, so "b" sorts after "Z".
      return woiOI1.getDisplayName().compareTo(woiOI2.getDisplayName());
    }
  }

  /**
   * One shared instance is enough because the comparator has no state.
   */
  private static ObjectInfoNameComparator OBJECT_INFO_NAME_COMPARATOR =
      new ObjectInfoNameComparator();

  /**
   * {@inheritDoc}
   */
  public WebObjectInfo save(WebObjectInfo objectInfo) throws WebObjectsException {
    // A null name and null folder mean the object keeps its current name and location.
    return save(objectInfo, null, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo save(WebObjectInfo wsi, WebFolder targetFolder) throws WebObjectsException {
    return save(wsi, null, targetFolder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo save(WebObjectInfo wsi, String objName) throws WebObjectsException {
    return save(wsi, objName, null);
  }

  /**
   * Used for prompt answers that are neither new nor dirty, and for types that can only be moved.
   * A move is needed when a target folder is given or the name differs from the current one. A
   * dirty object-info part is saved first, and a call with nothing dirty and no move fails.
   */
  private WebObjectInfo saveOrMoveObject(WebObjectInfo wsi, String objName, WebFolder targetFolder)
      throws WebObjectsException {
    boolean move = true;

    WebObjectInfo retVal = null;

    // For example, a null folder with objName equal to wsi.getName() means no move. objName "Sales
    // 2" on an object named "Sales" means a rename-move into the parent folder.
    if (targetFolder == null
        && (objName == null || objName.equals(wsi.getName())))
      move = false;

    // When the object is dirty and no move is wanted, the saved wsi is returned after the
    // parent-folder lookup below, which still runs.
    if (((WebObjectInfoImpl) wsi).isOiDirty()) {
      saveObject(wsi);
      retVal = wsi;
    } else if (!move) { // The user wants to move object without
      // specifying where
      // to move to. This is not possible,so
      // throw.
      IllegalArgumentException ex =
          new IllegalArgumentException("Target folder passed for Move is null.");
      Log.logger.logp(Level.WARNING, CLASSNAME, "saveOrMoveObject", "EXCEPTION", ex);
      throw ex;
    }

    if (targetFolder == null) {
      // If the targetfolder is not specified, use the object's parent folder.
      SimpleList ancestors = wsi.getAncestors();
      // Takes the last entry of the ancestor list as the parent folder, so the list must not be
      // empty at this point.
      targetFolder = (WebFolder) ancestors.item(ancestors.size() - 1);
    }
    if (move) {
      // moveObject renames and relocates in one call and returns a fresh object for the same ID,
      // replacing any result from the save above.
      retVal = moveObject(wsi, objName, targetFolder.getID());
    }
    return retVal;
  }

  /**
   * Builds a save command (cmd 2) holding one user_answer element. It carries the escaped name,
   * the existing ID unless the answer is new, the reuse value and the answer's own XML, e.g.
   * <cmd>2</cmd><user_answers><user_answer n="Q1"
   * did="..."><pa_reuse>...</pa_reuse>...</user_answer></user_answers>. The same object is
   * returned, and its ID is not read back from the server reply.
   */
  private WebPromptAnswer savePromptAnswer(WebPromptAnswerImpl webPrompt, String objName)
      throws WebObjectsException {

    StringBuffer sb = new StringBuffer();
    sb.append("<cmd>").append(2).append("</cmd>");
    sb.append("<").append("user_answers").append(">");
    sb.append("<").append("user_answer").append(" n=\"").append(
        XMLUtils.escapeString(objName)).append("\"");
    if (!webPrompt.isNew()) {
      sb.append(" did=\"").append(webPrompt.getID()).append("\"");
    }
    sb.append(">");

    sb.append("<").append("pa_reuse").append(">");
    sb.append(webPrompt.getReuse());
    sb.append("</").append("pa_reuse").append(">");

    sb.append(webPrompt.getXML());
    sb.append("</").append("user_answer").append(">");
    sb.append("</").append("user_answers").append(">");

    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    try {
      objServer.ManipulateUserAnswer(factory.getIServerSession().getSessionID(), sb.toString());
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return webPrompt;

  }
  
  /**
   * Saves with bit 1 of the shared flags cleared, e.g. the default 268451911 becomes 268451910 for
   * the call. The original flags come back in finally even when the save throws.
   */
  private void saveServerDefObject(WebObjectInfo webSvrDefObject) throws WebObjectsException {
    final int origFlags = flags;
    try {
      flags &= ~1;
      saveObject(webSvrDefObject);
    } finally {
      flags = origFlags;
    }
  }

  /**
   * Save the object
   * 
   * @param oi object info object
   * @throws WebObjectsException server error
   */
  void saveObject(WebObjectInfo oi) throws WebObjectsException {
    // Saves an existing object in place. It runs preSave, checks the property sets for changes,
    // renumbers prompt-instance pins, sends the save XML with the chosen flags and then runs
    // postSave. The shared flags field is only read; extra bits go into the local copy.
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    int origSaveFlags = flags;

    // Notify those whom care

    ((WebObjectInfoImpl) oi).preSave();

    // Check whether any property set was modified.
    boolean bIsDirty = false;
    WebPropertyGroup group = ((WebObjectInfoImpl) oi).getPropertySetsInternally();
    int ind = 0;

    // Stops at the first dirty property set. A null group leaves bIsDirty false.
    while (group != null && ind < group.size() && !bIsDirty) {
      bIsDirty = group.get(ind).isDirty();
      ind++;
    }

    // 0x20 is added for prompts with changed display properties or for any dirty property set.
    // Only when neither applies is a filter (type 1) told to remove empty parts of its expression.
    if ((oi.getType() == 10 && ((WebPromptImpl) oi)
        .isDisplayPropertiesModified())
        || bIsDirty) {
      origSaveFlags |= 0x20;
    } else if (oi.getType() == 1) {
      // only do this if it is a filter...
      ((WebExpressionImpl) ((WebFilterCustomGroupImpl) oi).getExpression()).setRemoveEmpty(true);
    }

    // support for prompt object instances
    int[] pins = collectPins(oi);
    // The pins collected above are the backup for the failure path. They are null when the object
    // has no prompt instances.
    try {
      // Renumbers pins per prompt definition before the XML is produced, so the saved XML carries
      // the new numbering.
      setPins(oi);

      // Uses getXMLForSave, whereas saveAs sends getXML.
      objServer.SaveObject(factory.getIServerSession().getSessionID(), oi.getID(), oi.getType(),
          ((WebObjectInfoImpl) oi).getXMLForSave(), origSaveFlags);

      ((WebObjectInfoImpl) oi).postSave();
    } catch (MSTRWebAPIException e) {
      // restore pins too on failure
      restorePins(oi, pins);
      // Pins are put back only when the server call fails. After a successful save, the renumbered
      // pins stay on the instances.
      throw new WebObjectsException(e);
    }
  }

  /**
   * force an ACL for this folder to be propagated to all its children
   * 
   * @param object folder to propagate
   * @param propagateTo where to propagate
   * @exception WebObjectsException server error
   */
  @Override
  public void propagateACLToChildren(WebObjectInfo object, int propagateTo)
      throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

    // Only folders (type 8) are accepted. Any other type fails before the server is called.
    if (object.getType() != 8) {
      throw new WebObjectsException("The Object Type is not supported.");
    }

    try {
      objServer.PropagateToChildren(factory.getIServerSession().getSessionID(), object.getID(),
          propagateTo);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * Copies on the server under the validated name into the target folder, then builds an
   * unpopulated local object for the new ID with the original's type and subtype. The name is set
   * locally, so no extra server call is made.
   */
  private WebObjectInfo copyObject(WebObjectInfo oi, String objName, String targetFolderID)
      throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

    String newDSSID;
    try {
      // A rejected name throws WebObjectsException directly. It is not one of the API exceptions
      // caught below, so it passes through unchanged.
      validateObjectName(objName);

      newDSSID =
          objServer.CopyObject(factory.getIServerSession().getSessionID(), oi.getID(), oi.getType(),
              flags, objName, targetFolderID);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }

    WebObjectInfoImpl woeNewObj =
        (WebObjectInfoImpl) getObject(newDSSID, oi.getType(), oi.getSubType(),
            false);
    woeNewObj.setNameInternally(objName);
    return woeNewObj;
  }

  /**
   * Moves and renames in one server call, then returns a new unpopulated object for the same ID.
   * Callers that need the new name or location read it from the returned object.
   */
  private WebObjectInfo moveObject(WebObjectInfo oi, String objName, String targetFolderID)
      throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    try {
      validateObjectName(objName);
      objServer.MoveObject(factory.getIServerSession().getSessionID(), oi.getID(), oi.getType(),
          flags, objName, targetFolderID);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }

    // Need to return a reference to the moved object
    return getObject(oi.getID(), oi.getType(), oi.getSubType(), false);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo save(WebObjectInfo wsi, String objName, WebFolder targetFolder)
      throws WebObjectsException {

    // Requires a server version of at least 7.3.0.0. The version is fetched only on the first save
    // of this instance.
    initServerVersion();

    if (!serverSupportsServerAdmin(serverVersion)) {
      throw new WebObjectsException(" Server version " + serverVersion
          + " does not support saving WebObjectInfo objects.");
    }

    WebObjectInfo retVal = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "save", "ENTRY", objName);
    }

    try {
      // Listed types follow the new, move or in-place rules below. Type 33 server definitions, 34
      // users and 59 prompt answers have their own branches, and every other type can only be
      // moved or renamed.
      switch (wsi.getType()) { // Customize the save request based on the
        // type of object.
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
        case 58:
          // An object that is not populatable is treated as new. It must have a target folder and
          // goes through saveAs without replace.
          if (!((WebObjectInfoImpl) wsi).isPopulatable()) {
            // A new object can only be saved into a target folder.
            if (targetFolder == null) {
              UnsupportedOperationException ex =
                  new UnsupportedOperationException(
                      "The target folder passed is null. A new Object cannot be saved without target folder.");
              Log.logger.logp(Level.WARNING, CLASSNAME, "save", "EXCEPTION", ex);
              throw ex;
            }
            retVal = saveAs(wsi, objName, targetFolder, false);
          } else if (targetFolder != null) {
            // If there is a target folder, move
            if (((WebObjectInfoImpl) wsi).isDirty()
                || ((WebObjectInfoImpl) wsi).isOiDirty())
              saveObject(wsi);
            // A dirty existing object is saved in place before the move, so the moved object
            // carries the changes.
            retVal = moveObject(wsi, objName, targetFolder.getID());
          } else {
            // User wants to save an existing object.
            if (objName != null) {
              // Renaming here changes only the local object. The new name reaches the server
              // through the save below.
              validateObjectName(objName);
              ((WebObjectInfoImpl) wsi).setNameImpl(objName);
            }

            if (((WebObjectInfoImpl) wsi).isDirty()
                || ((WebObjectInfoImpl) wsi).isOiDirty()) {
              saveObject(wsi);
              ((WebObjectInfoImpl) wsi).markAsUnmodified();
              retVal = (WebObjectInfoImpl) wsi;
            } else {
              // With neither dirty flag set, wsi is returned at once without a server call. The
              // finally block still runs and logs a null return value.
              return wsi;
            }
          }
          break;

        // A new server definition is created through the config server and moved only when the
        // caller's folder differs from the server-definitions folder. Any captured delta is then
        // applied. The object part is saved with bit 1 of the flags cleared, and the name is set
        // locally before the result is marked unmodified.
        case 33: {
          WebServerDefImpl webSvrDef = (WebServerDefImpl) wsi;

          String svrDefDelta = null;
          retVal = wsi;

          if (webSvrDef.isServerDefModified()) {
            // The delta is captured from wsi before retVal may be replaced by a new or moved
            // object, so the edits still reach the server.
            svrDefDelta = webSvrDef.getServerDefDelta().getDeltaXML();
          }
          // Create a new server definition
          if (!webSvrDef.isPopulatable()) {
            String targetFolderID = getFolderID(59);

            // If there is no target folder, put it in the server definitions folder
            if (targetFolder == null) {
              targetFolder = (WebFolder) getObject(targetFolderID, 8);
            }
            retVal = createServerDef(objName);
            // For example, passing the server-definitions folder itself causes no move; any other
            // folder triggers moveObject with the requested name.
            if (!targetFolderID.equals(targetFolder.getID())) {
              retVal = moveObject(retVal, objName, targetFolder.getID());
            }
          } else if (targetFolder != null) {
            retVal = moveObject(webSvrDef, objName, targetFolder.getID());
          }

          if (svrDefDelta != null) {
            saveServerDef((WebServerDef) retVal, svrDefDelta, ((WebServerDef) wsi)
                .getApplyOnSave());
          }
          // Read from retVal, which after createServerDef or moveObject is a fresh object rather
          // than wsi.
          if (((WebObjectInfoImpl) retVal).isOiDirty()) {
            saveServerDefObject(retVal);
          }

          if (objName != null) {
            ((WebServerDefImpl) retVal).setNameImpl(objName);
          }

          ((WebObjectInfoImpl) retVal).markAsUnmodified();
        }
          break;

        // Users and groups are saved by the user services source, bracketed by preSave and
        // postSave on the object passed in.
        case 34: {
          ((WebObjectInfoImpl) wsi).preSave();
          WebUserEntityImpl wo = (WebUserEntityImpl) wsi;
          WebUserServicesSourceImpl wob = (WebUserServicesSourceImpl) getUserServicesSource();
          retVal = wob.save(wo, objName, targetFolder);
          ((WebObjectInfoImpl) wsi).postSave();
          break;
        }

        case 59: {
          // Custom handling is required for prompt answer.
          WebPromptAnswerImpl pa = (WebPromptAnswerImpl) wsi;
          // New or dirty answers are written with savePromptAnswer and ignore targetFolder.
          // Otherwise the call is a move or rename through saveOrMoveObject.
          if (pa.isNew() || pa.isDirty()) {
            retVal = savePromptAnswer((WebPromptAnswerImpl) wsi, objName);
          } else {
            retVal = saveOrMoveObject(pa, objName, targetFolder);
          }
          break;
        }

        // MOVE ONLY
        default:
          // This handles only move objects
          if (((WebObjectInfoImpl) wsi).isPopulatable()
              && !((WebObjectInfoImpl) wsi).isSelfBodyDirty()) {
            // Only objects loaded from metadata whose own body is unchanged can be moved or
            // renamed this way.
            retVal = saveOrMoveObject(wsi, objName, targetFolder);
          } else {
            // Anything else, such as an object never saved or one with edited content, is rejected
            // with a WARNING log.
            UnsupportedOperationException ex =
                new UnsupportedOperationException(
                    "Either the object passed does not exist in metadata or it has been modified since being loaded from metadata. Such objects cannot be moved.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "save", "EXCEPTION", ex);
            throw ex;
          }

      } // switch
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "save", "RETURN", retVal);
      }

    }

    return retVal;
  }

  /**
   * Saves the object as a new object in the target folder.
   */
  public WebObjectInfo saveAs(WebObjectInfo wsi, String objName, WebFolder targetFolder,
      boolean bReplace) throws WebObjectsException {

    // Writes the object as a new metadata object in targetFolder and then rebinds wsi to the new
    // ID. For the length of the request, prompt definitions are flagged as save-as, pins are
    // renumbered and the flags field gets temporary bits. The finally block undoes all three
    // whether or not the request succeeds.
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();
    WebObjectInfo webo = null;
    // Synchronize their names.
    if (objName != null) {
      // The name is checked and applied before preSave, so preSave sees the new name.
      validateObjectName(objName);
      ((WebObjectInfoImpl) wsi).setNameImpl(objName);
    }

    // Notify those whom care

    ((WebObjectInfoImpl) wsi).preSave();

    // save the old flags, and restore on exit of this function
    int oldflags = flags;

    int[] pins = null;

    String newDSSID;
    try {
      // bReplace adds 0x1000000 for this call only, e.g. the default 268451911 becomes 285229127.
      if (bReplace) {
        flags |= 0x1000000;
      }

      // Prompts with changed display properties and filters of filter type 2 add 0x20. Prompt
      // answers leave through savePromptAnswer, which skips the ID switch and postSave below,
      // while finally still restores flags and save-as marks.
      if (wsi.getType() == 10 && ((WebPromptImpl) wsi)
          .isDisplayPropertiesModified()) {
        flags |= 0x20;
      } else if (wsi.getType() == 59) {
        return savePromptAnswer((WebPromptAnswerImpl) wsi, objName);
      } else if (wsi.getType() == 1) {
        // if it is constant.
        if (((WebFilterCustomGroupImpl) wsi).getFilterType() == 2) {
          flags |= 0x20;
        }
        ((WebExpressionImpl) ((WebFilterCustomGroupImpl) wsi).getExpression())
            .setRemoveEmpty(true);
      }
      // Tell all the prompt instances that is was saved as.
      setSaveAs(wsi, true);

      // Pins are collected before renumbering so that finally can restore them.
      pins = collectPins(wsi);
      setPins(wsi);

      String strXML = wsi.getXML();

      // targetFolder must be non-null here because its ID is read directly.
      newDSSID =
          objServer.SaveAsObject(factory.getIServerSession().getSessionID(), objName, wsi.getType(),
              targetFolder.getID(), strXML, flags);

    } catch (MSTRWebAPIException e) {
      // On failure, finally still restores flags, save-as marks and pins, and wsi keeps its old
      // ID.
      throw new WebObjectsException(e);
    } finally {
      flags = oldflags;

      // Tell all the prompt instances that it was not saved as.
      setSaveAs(wsi, false);

      // restore the pins
      restorePins(wsi, pins);
    }

    // The returned object is a fresh unpopulated instance for the new ID. wsi itself is also
    // switched to that ID, marked unmodified and set as populated, so both refer to the saved
    // copy.
    webo = getObject(newDSSID, wsi.getType(), wsi.getSubType(), false);

    // Change the dssID of the newly saved object
    ((WebObjectInfoImpl) wsi).overrideDSSID(newDSSID);

    ((WebObjectInfoImpl) wsi).postSave();
    ((WebObjectInfoImpl) wsi).markAsUnmodified();
    ((WebObjectInfoImpl) wsi).setPopulated(true);
    return webo;
  }

  /**
   * This function will iterate through the prompts and mark them as Save As
   * 
   * @param o The Object
   * @param b True or False
   */
  private void setSaveAs(WebObjectInfo o, boolean b) {
    // Marks the prompt definition of each prompt instance. Several instances of one prompt set the
    // same definition more than once, with the same value.
    WebPromptInstances wpis = o.getPromptInstances();
    for (int i = 0; i < wpis.size(); i++) {
      ((WebPromptImpl) wpis.get(i).getPromptDef()).setSaveAs(b);
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo copy(WebObjectInfo wsi, WebFolder targetFolder)
      throws WebObjectsException {
    // Keeps the object's current name.
    return copy(wsi, wsi.getName(), targetFolder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo copy(WebObjectInfo wsi, String objName, WebFolder targetFolder)
      throws WebObjectsException {

    // Unlike save, copy fetches the server version on every call instead of using the cached
    // value.
    String checkVersion = "";
    try {
      checkVersion = WebUtils.getServerVersion(factory.getIServerSession());
    } catch (Exception e) {
      checkVersion = "";
    }

    if (!serverSupportsServerAdmin(checkVersion)) {
      throw new WebObjectsException("Server version "
          + checkVersion + " does not support saving WebObjectInfo objects.");
    }

    WebObjectInfo retVal = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "copy", "ENTRY", objName);
    }

    try {
      switch (wsi.getType()) { // Customize the save request based on the
        // type of object.
        case 10:
        case 20:
        case 44:
        case 58:
          // Types 10, 20, 44 and 58 are copied on the server when they are stored and clean.
          // Otherwise they go through saveAs, so unsaved or edited objects of these types still
          // produce a new object.
          if (((WebObjectInfoImpl) wsi).isPopulatable()
              && !((WebObjectInfoImpl) wsi).isDirty()) {
            // wsi(Old Obj) saved as wsiNew(New obj)
            retVal = copyObject(wsi, objName, targetFolder.getID());
          } else {
            retVal = saveAs(wsi, objName, targetFolder, false);
          }
          break;

        // Type 34 is rejected here, with the exception logged at WARNING.
        case 34:
          UnsupportedOperationException ex =
              new UnsupportedOperationException(
                  "User objects cannot be copied using the copy call - please use the duplicateUser call.");
          Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION", ex);
          throw ex;

        // A new server definition is created under objName with no move, so targetFolder is not
        // used on that path. An existing one is copied into targetFolder. In both cases the delta
        // captured from wsi is then applied to the result.
        case 33: {
          WebServerDefImpl webSvrDef = (WebServerDefImpl) wsi;

          String svrDefDelta = null;
          retVal = webSvrDef;

          if (webSvrDef.isServerDefModified()) {
            svrDefDelta = webSvrDef.getServerDefDelta().getDeltaXML();
          }

          // Create a new server definition
          if (!webSvrDef.isPopulatable()) {
            retVal = createServerDef(objName);
          } else {
            retVal = copyObject(webSvrDef, objName, targetFolder.getID());
          }

          if (svrDefDelta != null) {
            saveServerDef((WebServerDef) retVal, svrDefDelta, ((WebServerDef) wsi)
                .getApplyOnSave());
          }

          // After the object part is saved, the copy's body-dirty mark is cleared.
          if (((WebObjectInfoImpl) retVal).isOiDirty()) {
            saveServerDefObject(retVal);
            ((WebObjectInfoImpl) retVal).setBodyDirty(false);
          }
        }
          break;
        default:
          // Stored objects whose own body is unchanged are copied on the server. Others are
          // rejected.
          if (((WebObjectInfoImpl) wsi).isPopulatable()
              && !((WebObjectInfoImpl) wsi).isSelfBodyDirty()) {
            // wsi(Old Obj) saved as wsiNew(New obj)
            retVal = copyObject(wsi, objName, targetFolder.getID());
            // If only the object-info part was edited, the requested name and the original's ACL
            // are set on the copy and saved, so those edits are not lost.
            if (((WebObjectInfoImpl) wsi).isOiDirty()) {
              ((WebObjectInfoImpl) retVal).setNameImpl(objName);
              // Copy the ACL.
              ((WebObjectInfoImpl) retVal).setACL(wsi.getSecurity().getACL());
              saveObject(retVal);
            }
          } else {
            // UNSUPPORTED
            UnsupportedOperationException supex =
                new UnsupportedOperationException(
                    "Either the object passed does not exist in metadata or it has been modified since being loaded from metadata. Such objects cannot be moved.");
            Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION", supex);
            throw supex;
          }
          break;
      } // switch
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "copy", "RETURN", retVal);
      }

    }

    return retVal;
  }

  /**
   * Copies into the object's current parent, taken as the last ancestor. The object must already
   * exist in metadata.
   */
  public WebObjectInfo copy(WebObjectInfo wsi, String newName) throws WebObjectsException {
    if (!((WebObjectInfoImpl) wsi).isPopulatable()) {
      UnsupportedOperationException ex =
          new UnsupportedOperationException(
              "The object passed is not an existing object in the metadata");
      Log.logger.logp(Level.WARNING, CLASSNAME, "copy", "EXCEPTION", ex);
      throw ex;
    }
    // Copy into the object's parent folder.
    SimpleList ancestors = wsi.getAncestors();
    WebFolder targetFolder = (WebFolder) ancestors.item(ancestors.size() - 1);
    return copy(wsi, newName, targetFolder);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getNewObject(int objectType) {
    // The shorter overloads pass -1 for the subtype and null for the name.
    return getNewObject(objectType, -1, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getNewObject(int objectType, int objectSubType) {
    return getNewObject(objectType, objectSubType, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getNewObject(int objectType, String objectName) {
    return getNewObject(objectType, -1, objectName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebObjectInfo getNewObject(int objectType, int objectSubType, String objectName) {
    // Builds an unsaved object of a supported type without contacting the server. Some branches
    // call setIsNew(true) and others do not. Prompts and prompt answers get a freshly generated
    // GUID as ID, and types without a case throw UnsupportedOperationException.
    WebObjectInfoImpl result = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getNewObject", "ENTRY", new Object[] {
          String.valueOf(objectType), String.valueOf(objectSubType), objectName});
    }

    try {
      switch (objectType) {
        case 1:
          result = (WebFilterCustomGroupImpl) getNewFilter();
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 8:
          result = new WebFolderImpl(factory);
          result.setSubType(objectSubType);
          break;
        case 10:
          try {
            // createPrompt declares WebObjectsException, and this method declares none, so the
            // error is wrapped in the unchecked WebObjectsRuntimeException.
            result = createPrompt(GUID_Generator.getGUID(), objectSubType);
          } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e);
          }
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 18:
          result = new WebShortcutImpl(factory);
          result.setSubType(objectSubType);
          break;
        case 20:
          result = getMonitor(true, null, objectSubType);
          result.setSubType(objectSubType);
          break;
        case 29:
          result = new WebDBRoleImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 30:
          result = new WebDBLoginImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 31:
          result = new WebDBConnectionImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 33:
          result = new WebServerDefImpl(factory);
          result.setSubType(objectSubType);
          break;
        case 34:
          // Users get setIsNewUser and no setSubType call. createNewUserObj rejects any subtype
          // other than 8704 or 8705.
          result = createNewUserObj(objectSubType);
          ((WebUserEntityImpl) result).setIsNewUser();
          break;
        case 39:
          result = (WebSearchImpl) getNewSearchObject();
          result.setSubType(objectSubType);
          break;
        case 44:
          result = new WebSecurityRoleImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 45:
          result = new WebLocaleObjectInfoImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 48:
          result = new WebDerivedElementImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 49:
          result = new WebScheduleEventImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 51:
          result = new WebIServerSubscriptionTriggerImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 54:
          result = new WebTableSourceImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 57:
          result = new WebDBMSImpl(factory);
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        case 58:
          result = new WebMDSecurityFilterImpl(factory);
          result.setSubType(objectSubType);
          ((WebMDSecurityFilterImpl) result).setIsNew(true);
          break;
        case 59:
          try {
            // An unlisted prompt answer subtype, including -1 from the shorter overloads, throws
            // in createPromptAnswer and reaches the caller as WebObjectsRuntimeException.
            result = createPromptAnswer(GUID_Generator.getGUID(), objectSubType);
          } catch (WebObjectsException e) {
            throw new WebObjectsRuntimeException(e);
          }
          result.setSubType(objectSubType);
          result.setIsNew(true);
          break;
        default:
          // Any type without a case above, e.g. 3, ends here with a WARNING log.
          UnsupportedOperationException ex =
              new UnsupportedOperationException(
                  "Only new Monitor, Filter or Search objects can be created");
          Log.logger.logp(Level.WARNING, CLASSNAME, "getNewObject", "EXCEPTION", ex);
          throw ex;
      }

      // The name is set after construction, so a null name leaves whatever default the class
      // gives.
      if (objectName != null) {
        result.setNameImpl(objectName);
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getNewObject", "RETURN", String
            .valueOf(result));
      }
    }

    return result;
  }

  /**
   * Creates the definition on the config server under the given name and wraps the returned ID in
   * an unpopulated object.
   */
  private WebServerDefImpl createServerDef(String svrDefName) throws WebObjectsException {
    IDSSXMLConfigServer cs = DSSXMLClassFactory.getServerSessionInstance().getConfigServer();
    String svrDefID;
    try {
      svrDefID = cs.CreateServerDef(factory.getIServerSession().getSessionID(), svrDefName);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    WebServerDefImpl result = new WebServerDefImpl(factory, svrDefID);

    return result;
  }

  /**
   * Sends the delta XML through ModifyServerDef. When applyOnSave is set, runtime settings are
   * applied next, and a failure there is only logged as a warning, so the save itself still counts
   * as done.
   */
  private void saveServerDef(WebServerDef webSvrDef, String svrDefDelta, boolean applyOnSave)
      throws WebObjectsException {
    IDSSXMLServerSession ss = DSSXMLClassFactory.getServerSessionInstance();
    IDSSXMLConfigServer cs = ss.getConfigServer();
    try {
      cs.ModifyServerDef(factory.getIServerSession().getSessionID(), webSvrDef.getID(),
          svrDefDelta);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }

    if (applyOnSave) {
      IDSSXMLObjectServer os = ss.getObjectServer();
      try {
        os.ApplyRuntimeSettings(factory.getIServerSession().getSessionID());
      } catch (MSTRWebAPIException e) {
        // Log and otherwise ignore this exception
        Log.logger.logp(Level.WARNING, CLASSNAME, "saveServerDef", e.getMessage(), e);
      }
    }

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebServerDef getActiveServerDef() throws WebObjectsException {
    // Checks the version fresh on each call, asks the object server for the current server
    // definition ID and loads that definition populated.
    String checkVersion = "";
    try {
      checkVersion = WebUtils.getServerVersion(factory.getIServerSession());
    } catch (Exception e) {
      checkVersion = "";
    }

    if (!serverSupportsServerAdmin(checkVersion)) {
      throw new WebObjectsException("Server version "
          + checkVersion + " does not support saving WebObjectInfo objects.");
    }
    WebServerDef result = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getActiveServerDef", "ENTRY");
    }

    try {
      IDSSXMLObjectServer os = WebUtils.getObjectServer();
      String svrDefID;
      try {
        svrDefID = os.GetServerDefID(factory.getIServerSession().getSessionID());
      } catch (MSTRWebAPIException e) {
        throw new WebObjectsException(e);
      }

      result = (WebServerDef) getObject(svrDefID, 33, true);
      // Makes a later save of this definition also call ApplyRuntimeSettings through
      // saveServerDef.
      result.setApplyOnSave(true);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getActiveServerDef", "RETURN", String
            .valueOf(result));
      }
    }

    return result;
  }

  /**
   * True when the version compares at or above 7.3.0.0. Being static, it gives save, copy and
   * getActiveServerDef the same threshold.
   */
  static boolean serverSupportsServerAdmin(String serverVersion) {
    return StringUtils.compareServerVersion(serverVersion, "7.3.0.0") >= 0;
  }

  /**
   * Created once and reused. save for type 34 casts the result back to the implementation class,
   * so this field must keep holding a WebUserServicesSourceImpl.
   */
  public WebUserServicesSource getUserServicesSource() {
    if (userServSource == null) {
      userServSource = new WebUserServicesSourceImpl(factory);
    }
    return userServSource;
  }

  /**
   * for getting transformation roles available in the metadata. The list is cached and re-used for
   * each session thru the same lifetime of the WebObjectsFactory.
   * 
   * @return folder containing the transformation roles
   */
  public WebFolder getTransformationRoles() throws WebObjectsException {
    // Same cache and unwrapping pattern as the style getters, using the transformation roles
    // cache.
    WebFolder result = null;
    try {
      result = (WebFolder) (TransformationRolesCache.getInstance()
          .get(factory.getIServerSession()));

    } catch (CacheException e) {
      WebObjectsException toThrow;
      if (e.getCause() != null && (e.getCause() instanceof WebObjectsException)) {
        toThrow = (WebObjectsException) e.getCause();
      } else {
        toThrow = new WebObjectsException(e);
      }
      throw toThrow;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getTransformationRoles", "Property value",
            result);
      }
    }

    return result;
  }

  /**
   * Maps an object type to one privilege number and asks the factory whether the user holds it.
   * Types 49 and 51 accept either of two privileges, and types without a case need none. For
   * example, type 16 checks privilege 33, while type 5 returns true without a check.
   */
  boolean checkCreatePrivilege(int objType) throws WebObjectsException {
    int dssRight = 0;
    boolean granted = false;

    switch (objType) {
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
        dssRight = 1;
        granted = factory.checkUserPrivilege(dssRight);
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
        dssRight = 3;
        granted = factory.checkUserPrivilege(dssRight);
        break;

      case 16:
      case 41:
        dssRight = 33;
        granted = factory.checkUserPrivilege(dssRight);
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
        dssRight = 2;
        granted = factory.checkUserPrivilege(dssRight);
        break;

      case 49:
      case 51:
        // Short-circuit OR: privilege 48 is checked only when privilege 2 is missing.
        granted = factory.checkUserPrivilege(2) || factory.checkUserPrivilege(48);
        break;
      case 50:
        dssRight = 4;
        granted = factory.checkUserPrivilege(dssRight);
        break;
      default:
        // Types not listed above are allowed without asking the factory.
        granted = true;
        break;
    }

    return granted;
  }

  /**
   * for getting DB Roles available in the metadata. The list is cached and re-used for each session
   * thru the same lifetime of the WebObjectsFactory.
   * 
   * @return folder containing the DB roles
   */
  @Override
  public WebFolder getAvailableDBRoles() throws WebObjectsException {
    WebFolder result = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableDBRoles", "ENTRY");
    }

    try {
      // Unlike the style and locale getters, every CacheException is wrapped here, even when its
      // cause is already a WebObjectsException.
      result =
          (WebFolder) DBRolesCache.getInstance().get(factory.getIServerSession());
    } catch (CacheException e) {
      throw new WebObjectsException(e);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getAvailableDBRoles",
            "RETURN", result);
      }
    }

    return result;
  }

  /**
   * for getting system functions
   * 
   * 
   * @param dataType data type for which functions are wanted
   * @return logical system function folders
   */
  @Override
  public WebFunctionFolders getSystemFunctions(int dataType) throws WebObjectsException {
    WebFunctionFoldersImpl result = null;

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSystemFunctions", "ENTRY");
    }

    try {
      // Built fresh on each call with the requested data type; nothing is cached here.
      result = new WebFunctionFoldersImpl(factory, dataType);
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSystemFunctions", "RETURN",
            result);
      }
    }

    return (WebFunctionFolders) result;
  }

  /**
   * This method is used to validate the name of the object that is being saved, moved or copied.
   * 
   * @param _name The object name to validate
   */
  @Override
  public void validateObjectName(String _name) throws WebObjectsException {
    // For example, "Q1 [draft]" fails on '[' and "Sales\East" on the backslash.
    if (_name != null // only check if the object name is not null
        && ((_name.indexOf('[') >= 0)
            || (_name.indexOf(']') >= 0)
            || (_name.indexOf('\"') >= 0) || (_name.indexOf('\\') >= 0))) {
      // The message is looked up by a fixed error code in the session's display locale, and the
      // same code is attached to the exception.
      String err = ErrorMsgLib.getAndFormatString(factory.getIServerSession().getDisplayLocale(),
          -2147205009);
      throw new WebObjectsException(err, -2147205009);
    }
  }

  /**
   * This method returns the object of WebMDXCubeSource.
   * 
   * @return WebMDXCubeSource
   */
  @Override
  public WebMDXCubeSource getMDXCubeSource() {
    // Created once and reused for this source.
    if (mdxCubeSource == null) {
      mdxCubeSource = new WebMDXCubeSourceImpl(factory);
    }
    return mdxCubeSource;
  }

  /**
   * This call returns the object info of the object for given path.
   * 
   * @param objectPath The path to the required object from the factory root.
   * @param objectType The type of the object.
   * @param objectSubType The sub type of the object.
   * @return The WebObjectInfo Object
   * @throws WebObjectsException
   */
  public WebObjectInfo getObjectByPath(String objectPath, int objectType, int objectSubType)
      throws WebObjectsException {
    // Finds an object by path using this source's flags, level, block settings and search flags,
    // and reads the main object's ID and subtype from the reply. The object is then built through
    // getObject and populated from the same XML, so only one server call is made.
    String xmlResult;
    IDSSXMLObjectServer xmlObjServer =
        DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
    if (objectType == 18){
        searchFlags = 2048;
    }
    try {
      xmlResult =
          xmlObjServer.FindObjectByPath(factory.getIServerSession().getSessionID(), objectType,
              flags, level, blockBegin, blockCount, objectPath, searchFlags);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    MainObjectInfoHandler mainHandler = getInfoFromObjectXML(xmlResult, objectType, objectSubType);

    // An explicit subtype is kept; -1 takes the subtype found in the XML. If no main object of the
    // type is found, the ID stays null and getObject rejects it with IllegalArgumentException.
    if (objectSubType == -1) {
      objectSubType = mainHandler.subType;
    }

    // Built unpopulated so that the populate call below can fill it from the XML already in hand.
    WebObjectInfo actualOI = getObject(mainHandler.objectID, objectType, objectSubType, false);
    actualOI.populate(xmlResult);
    return actualOI;
  }

  /**
   * This call returns the object info of the object for given path.
   * 
   * @param objectPath The path to the required object from the factory root.
   * @param objectType The type of the object.
   * @return WebObjectInfo
   * @throws WebObjectsException
   */
  public WebObjectInfo getObjectByPath(String objectPath, int objectType)
      throws WebObjectsException {

    return getObjectByPath(objectPath, objectType, -1);
  }

  /**
   * Parses an object XML to find the main object's ID and subtype.
   * 
   * @param xmlResult The object XML returned by the server.
   * @param objectType The Object type of the required object.
   * @param objectSubType The default sub type.
   * @return The handler holding the parsed information
   */
  private MainObjectInfoHandler getInfoFromObjectXML(String xmlResult, int objectType,
      int objectSubType) throws WebObjectsException {
    // The handler starts with the caller's subtype, so that value remains when no matching main
    // object is found.
    MainObjectInfoHandler mainHandler = new MainObjectInfoHandler(objectType, objectSubType);
    try {
      WebUtils.parseXML(xmlResult, mainHandler);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    }
    return mainHandler;
  }

  /**
   * Browses the prompt on the server to learn its subtype. A failed lookup or a reply without a
   * matching main object yields 2560, which createPrompt maps to WebDimtyPromptImpl.
   */
  private int getUnpopulatedPromptSubtype(String id) {
    try {
      String xmlResult =
          DSSXMLClassFactory.getServerSessionInstance().getObjectServer().FindObject(
              factory.getIServerSession().getSessionID(), id, 10, 2, 0, 1, 0);

      MainObjectInfoHandler h = getInfoFromObjectXML(xmlResult, 10, 2560);

      return h.subType;
    } catch (MSTRCheckedException e) {
      return 2560;
    }
  }

  /**
   * Collect the pin value of instances.
   * 
   * @param o
   * @return the collected pin values. null if o has no prompt instance.
   */
  static int[] collectPins(WebObjectInfo o) {
    // Copies each prompt instance's pin in list order. It returns null when there are no instances
    // or on any exception, and restorePins treats null as nothing to restore.
    try {
      WebPromptInstances pis = o.getPromptInstances();

      if (pis.size() <= 0) {
        return null;
      }

      int[] pins = new int[pis.size()];

      for (int i = 0; i < pis.size(); i++) {
        pins[i] = pis.get(i).getPin();
      }

      return pins;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Set pins to the instances of o.
   * 
   * @param o
   */
  static void setPins(WebObjectInfo o) {
    // Renumbers pins from 1 by first appearance of each prompt definition ID, so instances sharing
    // a definition share a pin. For example, definitions A, B, A, C get pins 1, 2, 1, 3.
    // Exceptions are swallowed, leaving any pins already set.
    try {
      WebPromptInstances pis = o.getPromptInstances();

      if (pis.size() <= 0) {
        return;
      }

      // The map's capacity is the instance count, which is enough because there can be no more
      // distinct definitions than instances.
      int currPin = 1;
      Map promptIDToPinMap = new HashMap(pis.size());

      for (int i = 0; i < pis.size(); i++) {
        if (!promptIDToPinMap.containsKey(pis.get(i).getPromptDef().getID())) {
          promptIDToPinMap.put(pis.get(i).getPromptDef().getID(), currPin);
          ((WebPromptInstanceImpl) pis.get(i)).setPin(currPin);

          currPin++;
        } else {
          ((WebPromptInstanceImpl) pis.get(i)).setPin(((Integer) promptIDToPinMap.get(pis.get(i)
              .getPromptDef().getID())).intValue());
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Put back pin values which are backed up.
   * 
   * @param o
   * @param pins
   */
  static void restorePins(WebObjectInfo o, int[] pins) {
    // Writes the saved pins back by position. It therefore needs the instance list in the same
    // order, and with at least as many entries, as when collectPins ran; exceptions are swallowed.
    try {
      WebPromptInstances pis = o.getPromptInstances();

      if (pins == null || pins.length <= 0 || pis.size() <= 0) {
        return;
      }

      // Iterates over the saved array, not the current list, so instances added since the backup
      // keep their new pins.
      for (int i = 0; i < pins.length; i++) {
        ((WebPromptInstanceImpl) pis.get(i)).setPin(pins[i]);
      }
    } catch (Exception e) {
    }
  }

  /**
   * Waits for an in element and hands its content to a nested handler. That handler records the
   * did and stp of an oi element flagged mf whose tp equals the requested type. A later match
   * overwrites an earlier one.
   */
  private static class MainObjectInfoHandler extends AbstractHandler {
    private int type;

    private int subType;

    private String objectID;

    MainObjectInfoHandler(int type, int subType) {
      super();
      this.type = type;
      this.subType = subType;
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws Exception {
      if (localname.equals("in")) {
        // The inner handler is given the running parser and a reference back to this handler, so
        // it can write its findings into this handler's fields.
        new MainObjectInfoInHandler(type, parser, this);
      }
    }

    protected void doEndElement(String uri, String localname, String name) throws Exception {
    }

    /**
     * Lives inside the outer handler so it can set that handler's private subType and objectID
     * directly.
     */
    private static class MainObjectInfoInHandler extends AbstractHandler {
      private int type;

      private MainObjectInfoHandler containingHandler;

      private MainObjectInfoInHandler(int type, SAXSupport parser,
          MainObjectInfoHandler containingHandler) {
        super(parser);
        this.type = type;
        this.containingHandler = containingHandler;
      }

      protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
          throws Exception {
        if (localname.equals("oi")) {
          // mf defaults to false, so oi elements without it are ignored, as are main objects of
          // another type.
          if (attrs.getBoolValue("mf", false) && attrs.getIntValue("tp") == type) {
            containingHandler.subType = attrs.getIntValue("stp");
            containingHandler.objectID = attrs.getStrValue("did");
          }
        }
      }

      protected void doEndElement(String uri, String localname, String name) throws Exception {
      }
    }

  }

  /**
   * Reads is_enabled from a cjcmdrslt element at depth 1. A missing attribute reads as 0, meaning
   * disabled, and any non-zero value counts as enabled.
   */
  private class ChangeJournalHandler extends AbstractHandler {

    int status;

    public ChangeJournalHandler() {
      super();
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws SAXException {

      if (depth == 1 && "cjcmdrslt".equals(localname)) {
        status = attrs.getIntValue("is_enabled", 0);
      }
    }

    protected void doEndElement(String arg0, String arg1, String arg2) throws SAXException {

    }

    public boolean getChangeJournalStatus() {
      return status == 0 ? false : true;
    }
  }

  /**
   * Keeps the status attribute of a depth-1 qsresult element, or null if none is seen.
   */
  private class QuickSearchHandler extends AbstractHandler {

    String status;

    public QuickSearchHandler() {
      super();
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws SAXException {
      if (depth == 1 && "qsresult".equals(localname)) {
        status = attrs.getStrValue("status");
      }
    }

    protected void doEndElement(String arg0, String arg1, String arg2) throws SAXException {
    }

    public String getQuickSearchStatus() {
      return status;
    }

  }

  /**
   * Handler that builds the list of search suggestions from the server XML.
   */
  private class WebSearchSuggestionsHandler extends AbstractHandler {

    /**
     * Stays null until an sgs element arrives, so any sg element seen before it is dropped.
     */
    private List<WebSearchSuggestion> suggestions;

    /**
     * Create an WebSearchSuggestionsHandler object.
     */
    WebSearchSuggestionsHandler() throws SAXSupportException {
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws Exception {
      if ("sgs".equals(localname)) {
        // cn is used only as the initial capacity; when it is missing, 0 is used.
        suggestions = new ArrayList<WebSearchSuggestion>(attrs.getIntValue("cn", 0));
      } else if ("sg".equals(localname)) {
        // Suggestions with an empty or missing key are skipped, and a missing frequency counts as
        // 1.
        String key = attrs.getStrValue("key", ""); //$NON-NLS-1$
        if (StringUtils.isEmpty(key)) {
          return;
        }
        WebSearchSuggestionImpl suggestion = new WebSearchSuggestionImpl(key, attrs.getIntValue(
            "frequency", 1));
        if (suggestions != null) {
          suggestions.add(suggestion);
        }
      }

    }

    protected void doEndElement(String uri, String localname, String name) throws Exception {
    }

    /**
     * Returns the constructed list of search suggestions. An empty List will be returned if no
     * search suggestions are found.
     * 
     * @return List<WebSearchSuggestion>
     */
    public List<WebSearchSuggestion> getSuggestionList() {
      // The empty list from Collections.emptyList cannot be modified, while a filled list can, so
      // callers should not rely on adding to the result.
      return suggestions == null ? Collections.<WebSearchSuggestion> emptyList() : suggestions;
    }

  }

  /**
   * This method gets the search suggestions for a particular search key. If no search suggestions
   * available it returns an empty list.
   * 
   * @param key - String
   * @param maxCount int
   * @return List<WebSearchSuggestion>
   */
  public List<WebSearchSuggestion> getSearchSuggestions(String key, int maxCount)
      throws WebObjectsException {
    List<WebSearchSuggestion> suggestions = null;
    try {
      // Sends this source's block count together with the key and maxCount. All parse and server
      // errors become WebObjectsException.
      String xmlStr =
          DSSXMLClassFactory.getServerSessionInstance().getObjectServer().GetSearchSuggestions(
              factory.getIServerSession().getSessionID(), key, getBlockCount(), maxCount);
      WebSearchSuggestionsHandler handler = new WebSearchSuggestionsHandler();
      WebUtils.parseXML(xmlStr, handler);
      suggestions = handler.getSuggestionList();
    } catch (SAXSupportException e) {
      throw new WebObjectsException(e);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return suggestions;
  }

  @Override
  public WebSourceManipulator getSourceManipulator() {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, CLASSNAME, "getSourceManipulator", "ENTRY");
    }
    try {
      // Created once and reused. The finally block logs the returned manipulator even on the first
      // call.
      if (sourceManipulator == null) {

        sourceManipulator = new WebSourceManipulatorImpl(factory);
      }
      return sourceManipulator;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getSourceManipulator", "RETURN",
            sourceManipulator);
      }
    }
  }

  /**
   * Parser that builds the Transaction Element object from the transaction report XML.
   */
  private class TransactionInfoHandler extends WebOISAXParser {

    /**
     * Filled when a tmaps element appears in the body. It stays null if the report has none.
     */
    private TransactionElementImpl tranEle;

    public TransactionElement getTransactionElement() {
      return tranEle;
    }

    TransactionInfoHandler(WebObjectInfoImpl objectInfo) {
      super(objectInfo);
    }

    @Override
    void handleBody(SAXSupport handler, String localName, AttributesXt attr)
        throws SAXException {
      // The transaction element is tied to the carrier object and then consumes the tmaps element
      // itself through the same SAX handler.
      if (localName.equals("tmaps")) {
        tranEle = new TransactionElementImpl();
        tranEle.setTransactionElmentInfo(object);
        tranEle.handle(handler, object);
      }
    }

  }

  /**
   * Object info of type 3 that serves here as a carrier, so getTransactionElement can obtain a
   * TransactionInfoHandler through getSAXParser.
   */
  private class TransactionInfo extends WebObjectInfoImpl {

    public TransactionInfo(WebObjectsFactory wof, String id) {
      super(wof, id, 3);
    }

    @Override
    protected WebOISAXParser createSAXParser() {
      return new TransactionInfoHandler(this);
    }

  }

  /**
   * Handler that creates the user or user group object found in a single object browse result.
   */
  class SingleObjectBrowseHandler extends AbstractHandler {
    /**
     * ID given to whichever user or group object the browse reply describes.
     */
    String dssID;

    WebObjectInfoImpl obj = null;

    SingleObjectBrowseHandler(String dssID) {
      this.dssID = dssID;
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws Exception {
      // Only the oi element at depth 3 with mf equal to 1 is used. Its stp decides the class, and
      // the new object then reads its own attributes through handleOi.
      if (depth == 3 && localname.equals("oi") && attrs.getIntValue("mf", 0) == 1) {
        switch (attrs.getIntValue("stp")) {
          case 8704: // user
            obj = new WebUserImpl(WebObjectSourceImpl.this.factory, dssID);
            break;
          case 8705: // user group
            obj = new WebUserGroupImpl(WebObjectSourceImpl.this.factory, dssID);
            break;
          default:
            throw new UnsupportedOperationException("unsupported user subtype");
        }
        obj.handleOi(parser, attrs);
      }
    }

    protected void doEndElement(String uri, String localname, String name) throws SAXException {
    }

    WebObjectInfo getObject() {
      return obj;
    }
  }

  /**
   * Handler that re-creates an object from its persisted XML state.
   */
  private class StateHandler extends AbstractHandler {
    /**
     * Null until a depth-1 state element has been parsed.
     */
    WebObjectInfoImpl obj = null;

    StateHandler() {
    }

    StateHandler(SAXSupport parser) {
      super(parser);
    }

    WebObjectInfo getObject() {
      return obj;
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws Exception {
      // The did, tp and stp attributes of a depth-1 state element select an existing object
      // through getObject, or a new one through getNewObject when did is absent. That object then
      // reads its nested content via handleEmbedded.
      if (depth == 1 && localname.equals("state")) {
        String dssID = attrs.getValue("did");
        int type = attrs.getIntValue("tp");
        int subType = attrs.getIntValue("stp");
        if (dssID != null) {
          // This getObject overload checks the ID length and does not populate. getNewObject
          // throws for types it cannot create.
          obj = (WebObjectInfoImpl) WebObjectSourceImpl.this.getObject(dssID, type, subType);
        } else {
          obj = (WebObjectInfoImpl) WebObjectSourceImpl.this.getNewObject(type, subType);
        }
        obj.handleEmbedded(parser);
      }
    }

    protected void doEndElement(String uri, String localname, String name) throws SAXException {
    }
  }

  /**
   * {@inheritDoc}
   */
  public WebExpression newExpression() {

    // Each call returns a new expression bound to this factory.
    return new WebExpressionImpl(this.factory);
  }

  /**
   * {@inheritDoc}
   */
  public WebElements newElements(WebAttribute attribute) {

    return new WebElementsImpl(this.factory, attribute);
  }

  /**
   * Wraps a report message (type 3) or an RW message (type 55) for the given ID in a prompts
   * collection. Any other type throws IllegalArgumentException.
   */
  public WebPrompts newPrompts(String _id, final int objtype) {

    WebMessageImpl msg = null;

    switch (objtype) {
      case 3:
        msg = new WebReportMessageImpl(this.factory, _id);
        break;
      case 55:
        msg = new RWMessageImpl(this.factory, _id, 0);
        break;
      default:
        throw new IllegalArgumentException("Invalid object type " + objtype);
    }
    return new WebPromptsImpl(this.factory, msg, null);
  }

  /**
   * {@inheritDoc}
   */
  public List<WebDSN> getConfiguredDSNs() throws WebObjectsException {

    // Fetches the configured DSNs and reads the name and description of each dsn element. An empty
    // list comes back when the reply has no dsns element.
    List<WebDSN> dsns = null;
    try {
      String xmlResult =
          DSSXMLClassFactory.getServerSessionInstance().getObjectServer().GetConfiguredDSNs(
              factory.getIServerSession().getSessionID());

      DSNsHandler handler = new DSNsHandler();
      WebUtils.parseXML(xmlResult, handler);
      dsns = handler.getDSNList();
    } catch (SAXSupportException e) {
      throw new WebObjectsException(e);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return dsns;
  }

  private class DSNsHandler extends AbstractHandler {
    private List<WebDSN> dsns;

    DSNsHandler() throws SAXSupportException {
    }

    protected void doStartElement(String uri, String localname, String name, AttributesXt attrs)
        throws Exception {
      if ("dsns".equals(localname)) {
        // cn is used only as the initial capacity; when it is missing, 0 is used.
        dsns = new ArrayList<WebDSN>(attrs.getIntValue("cn", 0));
      } else if ("dsn".equals(localname)) {
        WebDSNImpl dsn = new WebDSNImpl();
        dsn.setName(attrs.getStrValue("n", ""));
        dsn.setDescription(attrs.getStrValue("des", ""));
        // A dsn element that arrives before the dsns element is dropped.
        if (dsns != null) {
          dsns.add(dsn);
        }
      }

    }

    protected void doEndElement(String uri, String localname, String name) throws Exception {
    }

    /**
     * 
     * @return List of {@link WebDSN}
     */
    public List<WebDSN> getDSNList() {
      return dsns == null ? Collections.<WebDSN> emptyList() : dsns;
    }

  }

  /**
   * {@inheritDoc}
   */
  public int getPropertyFlags() {
    return propertyFlags;
  }

  /**
   * {@inheritDoc}
   */
  public void setPropertyFlags(int _propertyFlags) {
    propertyFlags = _propertyFlags;
  }

  @Override
  public TransactionElement getTransactionElement(String taskInstanceId)
      throws WebObjectsException {
    // Fetches the transaction report XML for a task instance ID and parses it with the handler of
    // a TransactionInfo carrier. It returns the element built from tmaps, or null if there was
    // none.
    TransactionElement tr = null;
    try {
      String xmlResult =
          DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
              .GetTransactionReportXML(factory.getIServerSession().getSessionID(),
                  taskInstanceId);

      TransactionInfo oi = new TransactionInfo(factory, taskInstanceId);
      TransactionInfoHandler handler =
          (TransactionInfoHandler) oi.getSAXParser();
      // Parses the given string directly, so the carrier object is never populated from the
      // server.
      handler.handleStandalone(xmlResult);
      tr = handler.getTransactionElement();
    } catch (SAXSupportException e) {
      throw new WebObjectsException(e);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return tr;
  }

  /**
   * This method returns the Parsed Metric object for the Metric Expression.
   * 
   * @param exprStr String - Metric Expression
   * @return WebParsedMetric
   */
  public WebParsedMetric getParsedMetric(String exprStr) {
    return new WebParsedMetricImpl(this.factory, exprStr);
  }

  /**
   * This method gets the information regarding quick search status from IServer.
   * 
   * @return String - the quick search status.
   */
  public String getQuickSearchStatus() throws WebObjectsException {
    // Asks the server with argument 1 and returns the status attribute of the depth-1 qsresult
    // element, or null if there is none.
    String status = null;
    try {
      String xmlResult =
          DSSXMLClassFactory.getServerSessionInstance().getObjectServer().GetQuickSearchStatus(
              factory.getIServerSession().getSessionID(), 1);
      QuickSearchHandler handler = new QuickSearchHandler();
      WebUtils.parseXML(xmlResult, handler);
      status = handler.getQuickSearchStatus();
    } catch (SAXSupportException e) {
      throw new WebObjectsException(e);
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return status;
  }

  @Override
  public void purgeChangeJournal(String where, String comment, int allprj)
      throws WebObjectsException {
    // Operation 4 carries the filter, comment and all-projects value built by
    // getChangeJournalExtParams.
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

    try {
      objServer.ChangeJournalCommon(factory.getIServerSession().getSessionID(),
          4, getChangeJournalExtParams(where, comment, allprj));
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return;
  }

  @Override
  public void setChangeJournalStatus(boolean isEnable, String comment, int allprj)
      throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

    // 2 enables and 3 disables; status changes send no filter.
    int operation =
        isEnable == true ? 2 : 3;
    try {
      objServer.ChangeJournalCommon(factory.getIServerSession().getSessionID(),
          operation, getChangeJournalExtParams(null, comment, allprj));
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }

    return;

  }

  @Override
  public boolean isChangeJournalEnabled() throws WebObjectsException {
    IDSSXMLObjectServer objServer = WebUtils.getObjectServer();

    String result = "";
    boolean isEnabled = false;
    // Operation 1 with no parameters queries the status, and ChangeJournalHandler reads the reply.
    int operation = 1;
    try {
      result =
          objServer.ChangeJournalCommon(factory.getIServerSession().getSessionID(), operation,
              null);
      ChangeJournalHandler handler = new ChangeJournalHandler();
      WebUtils.parseXML(result, handler);
      isEnabled = handler.getChangeJournalStatus();
    } catch (SAXException e) {
      throw new WebObjectsException(e);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    }
    return isEnabled;
  }

  /**
   * The filter goes escaped into a txts attribute and the comment into a comment element, each
   * only when non-empty, while all_prjs always carries the int. For example, a null filter,
   * comment "cleanup" and allprj 1 give
   * <extendable_parameter><comment>cleanup</comment><all_prjs>1</all_prjs></extendable_parameter>.
   */
  private String getChangeJournalExtParams(String filter, String comment, int allprj) {
    StringBuffer xml = new StringBuffer(1024);

    xml.append("<").append("extendable_parameter");

    if (StringUtils.isNotEmpty(filter)) {
      xml.append(" txts= \"");
      xml.append(XMLUtils.escapeString(filter));
      xml.append("\"");
    }

    xml.append(">");
    if (StringUtils.isNotEmpty(comment)) {
      xml.append("<").append("comment").append(">").append(XMLUtils.escapeString(comment))
          .append("</").append("comment").append(">");
    }
    xml.append("<").append("all_prjs").append(">");
    xml.append(allprj);
    xml.append("</").append("all_prjs").append(">");
    xml.append("</").append("extendable_parameter").append(">");

    return xml.toString();
  }

  /**
   * Forwards the mode, parameter details and outParams map to the object server along with this
   * session's ID. Both caught exception types are rethrown wrapped in a new WebObjectsException.
   */
  public void getAndSetExternalSourceSessionInfo(int mode, String paramName, int paramType,
      String reserved, String inParam, Map<String, String> outParams) throws WebObjectsException {
    try {
      WebUtils.getObjectServer().getAndSetExternalSourceInfo(
          factory.getIServerSession().getSessionID(), mode, paramName, paramType, reserved,
          inParam, outParams);
    } catch (MSTRWebAPIException e) {
      throw new WebObjectsException(e);
    } catch (WebObjectsException e) {
      throw new WebObjectsException(e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebFolder getAllAvailableLocales() throws WebObjectsException {
    WebFolder result = null;

    try {
      // Same cache and unwrapping pattern as the style getters, using the available locales cache.
      result = (WebFolder) (AvailableLocalesCache.getInstance().get(factory.getIServerSession()));
    } catch (CacheException e) {
      WebObjectsException toThrow;
      if (e.getCause() != null && (e.getCause() instanceof WebObjectsException)) {
        toThrow = (WebObjectsException) e.getCause();
      } else {
        toThrow = new WebObjectsException(e);
      }
      throw toThrow;
    } finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, CLASSNAME, "getAllAvailableLocales",
            "Property value", result);
      }

    }
    return result;
  }

  public WebConnectionMapSource getConnectionMapSource() {

    // Created once and reused for this source.
    if (connectionMapSource == null) {
      connectionMapSource = new WebConnectionMapSourceImpl(this.factory);
    }

    return connectionMapSource;
  }

}
