/*
 * Handles the events of the server administration page for an AdminBean. processRequest resolves
 * the request keys to an event, switches on its ID and passes it to a private handler. The
 * handlers connect, disconnect, add, save or delete servers, save or reset system-wide
 * preferences, create or delete trust token files, and save Usher settings on the active server
 * definition. They share state through the bean: they read the server name and view flags from it,
 * persist through the admin servers list file and PreferencesMgr preferences, and finish by
 * setting the flags that choose the next panel. Some handlers build a new event and pass it back
 * through the bean's handleRequest. setWebComponent must run before processRequest, because every
 * handler works through the stored bean.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.cache.Cache;
import com.ralrerix.utils.cache.CacheRegistry;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.AdminServersList;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.usher.UsherConfigValidation;
import com.ralrerix.web.app.utils.usher.UsherConnectionException;
import com.ralrerix.web.app.utils.usher.UsherPropertiesBuilder;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.SysEventHandler;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebServerDef;
import com.ralrerix.web.objects.WebServerSetting;
import com.ralrerix.web.objects.WebServerSettings;
import com.ralrerix.web.preferences.EnumPreferenceLevels;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.webapi.EncryptionMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Failures are reported in two ways. The trust-token and Usher handlers catch their exceptions and
 * store them on the bean with setServerError. The other handlers log the failure and throw a
 * WebAppException out of processRequest.
 */
public class AdminBeanEventHandler extends SysEventHandler implements
        EnumAdminBeanEvents {
    /**
     * The bean this handler drives. It is null until setWebComponent is called, and every handler
     * dereferences it without a check.
     */
    private AdminBean _adminBean;

    /**
     * Used as the source class in every entering, exiting and logp call of this handler.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.AdminBeanEventHandler";

    // Cache holding IServer information
    private static final String SERVER_INFORMATION_CACHE_NAME = "svcp";

    /**
     * Registers the handler type with SysEventHandler; the event IDs dispatched below all fall
     * between 60001 and 60021.
     */
    public AdminBeanEventHandler() {
        setHandlerType(60);
    }

    /**
     * super.setWebComponent runs before the cast. A component that is not an AdminBean is
     * therefore stored by the base class first and then fails here with ClassCastException. The
     * only accepted type is the one getSupportedWebComponentType reports.
     */
    public void setWebComponent(WebComponent webcomponent) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent", webcomponent);
        }
        super.setWebComponent(webcomponent);
        _adminBean = (AdminBean) webcomponent;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    /**
     * Returns the object held in the AdminBean-typed field rather than reading it back from the
     * base class.
     */
    public WebComponent getWebComponent() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getWebComponent",
                    "Property value", _adminBean);
        }
        return _adminBean;
    }

    /**
     * Returns false only for null request keys. Once keys are present it returns true whether or
     * not an event was found or its ID matched a case, so true means the keys were handled, not
     * that work was done. Exceptions from handlers propagate and leave result at FALSE, which is
     * what the finally block logs on exit.
     */
    public boolean processRequest(RequestKeys requestkeys) throws WebException {
        Boolean result = Boolean.FALSE;
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", requestkeys);
        }
        try {
            if (requestkeys == null) {
                // result is still FALSE here, so the finally block logs false for this case.
                return result;
            }
            // A null event skips the switch and still returns TRUE without touching the bean.
            WebEvent webevent = getWebEvent(requestkeys);
            if (webevent != null)
                switch (webevent.getID()) {
                // IDs with no case are ignored. The default label sits first, but Java matches
                // cases by value, so its position changes nothing.
                default:
                    break;

                case 60001: // connect server
                    processConnectServer(webevent, requestkeys);
                    break;

                case 60002: // disconnect server
                    processDisConnectServer(webevent, requestkeys);
                    break;

                case 60003: // add and connect server
                    processAddConnectServer(webevent, requestkeys);
                    break;

                case 60004: // cancel
                    // Cancel clears the five view flags so that no server or default properties
                    // panel stays selected. showSSOTrustCreation and showUsherConfig are not
                    // touched here.
                    _adminBean.setShowDefaultProperties(false);
                    _adminBean.setShowServerProperties(false);
                    _adminBean.setConnectedServer(false);
                    _adminBean.setDisConnectedServer(false);
                    _adminBean.setNewServer(false);
                    break;

                case 60005: // delete server
                    processDeleteServer(webevent, requestkeys);
                    break;

                case 60006: // show properties of a disconnected server
                    // In every handler of this class, argument 60001 carries the server name. Here
                    // it is stored without validation, unlike case 60008.
                    _adminBean.setServerName(webevent
                            .getArgumentValue(60001));
                    _adminBean.setShowServerProperties(true);
                    _adminBean.setDisConnectedServer(true);
                    break;

                case 60007: // show properties of a connected server
                    _adminBean.setServerName(webevent
                            .getArgumentValue(60001));
                    _adminBean.setShowServerProperties(true);
                    _adminBean.setConnectedServer(true);
                    break;

                case 60008: // show properties of a new server
                    String serverName = webevent
                            .getArgumentValue(60001);
                    // The name is checked before any bean state changes, so if checkIServerName
                    // throws, the bean keeps its previous server and flags. The connected and
                    // disconnected flags are both cleared because a new server is in neither
                    // state.
                    AdminServersHelper.checkIServerName(serverName);
                    _adminBean.setServerName(serverName);
                    _adminBean.setShowServerProperties(true);
                    _adminBean.setNewServer(true);
                    _adminBean.setConnectedServer(false);
                    _adminBean.setDisConnectedServer(false);
                    break;

                case 60009: // save server
                    processSaveServer(webevent, requestkeys);
                    break;

                case 60010:
                    processSaveConnectNewServer(webevent, requestkeys);
                    break;

                case 60011:
                    processSaveSecurityOptions(webevent, requestkeys);
                    break;

                case 60012:
                    processLoadDefaultSecurityOptions(webevent, requestkeys);
                    break;

                case 60013:
                    processSaveOfficeOptions(webevent, requestkeys);
                    break;

                case 60014:
                    processCreateTrustedRelationship(webevent, requestkeys);
                    break;

                case 60015:
                    processOpenTrustedRelationshipPage(webevent, requestkeys);
                    break;

                case 60016:
                    processDeleteTrustedRelationship(webevent, requestkeys);
                    break;

                case 60017:
                    processSaveHelpOptions(webevent, requestkeys);
                    break;

                case 60018:
                    processOpenUsherConfig(webevent, requestkeys);
                    break;

                case 60019:
                    processSaveUsherConfig(webevent, requestkeys);
                    break;

                case 60020:
                    processSaveOtherConfigurationOptions(webevent, requestkeys);
                    break;

                case 60021:
                    processLoadDefaultOtherConfigurationOptions(webevent,
                            requestkeys);
                    break;
                }
            // Reached only when the selected handler returned normally.
            result = Boolean.TRUE;
            return result;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest", result);
            }
        }
    }

    /**
     * Switches the bean from the properties panel to the trust creation panel for the named server
     * and marks that server connected. The request keys are not used.
     */
    private void processOpenTrustedRelationshipPage(WebEvent webevent,
            RequestKeys keys) throws WebException {
        _adminBean
                .setServerName(webevent.getArgumentValue(60001));
        _adminBean.setShowSSOTrustCreation(true);
        _adminBean.setShowServerProperties(false);
        _adminBean.setConnectedServer(true);
    }

    /**
     * Follows the same pattern as the trust page: stores the server name, shows the Usher panel
     * instead of the properties panel, and marks the server connected. Nothing is read from the
     * server here; processSaveUsherConfig does that.
     */
    private void processOpenUsherConfig(WebEvent webevent, RequestKeys keys)
            throws WebException {
        _adminBean
                .setServerName(webevent
                        .getArgumentValue(60001));
        _adminBean.setShowUsherConfig(true);
        _adminBean.setShowServerProperties(false);
        _adminBean.setConnectedServer(true);
    }

    /**
     * Opens a session with the credentials in the event, reads the token from the file the bean
     * reports, asks the server to delete it, then deletes the file. A failure in any step leaves
     * the trust panel shown with the error on the bean instead of throwing. When the bean reports
     * no token file, the session is still opened and then the properties panel is shown.
     */
    private void processDeleteTrustedRelationship(WebEvent webevent,
            RequestKeys keys) throws WebException {
        BufferedReader tokenFileReader = null;
        try {
            // setupSession also stores argument 60001 as the bean's server name, which is the name
            // deleteTrustToken receives below.
            WebIServerSession session = setupSession(webevent);
            String token = null;
            File tokenFile = _adminBean.getTokenFile();
            if (_adminBean.isTokenExists()) {
                // Reads with the UnicodeLittle charset, the same one
                // processCreateTrustedRelationship writes with, so the two must change together.
                // Only the first line is taken as the token.
                tokenFileReader = new BufferedReader(new InputStreamReader(new FileInputStream(tokenFile),"UnicodeLittle"));
                token = tokenFileReader.readLine();

                // The server-side token is deleted before the local file. A WebObjectsException
                // from this call therefore leaves the file in place.
                session.deleteTrustToken(token, _adminBean.getServerName());

                // The reader is closed and set to null before the delete, so the file is not held
                // open while it is removed and the finally block does not close it a second time.
                tokenFileReader.close();
                tokenFileReader = null;

                // A failed delete is only logged. The server-side token is already gone at this
                // point, so the method still goes on to show the properties panel.
                if (!tokenFile.delete()) {
                    Log.logger.log(Level.WARNING, "Delete File " +tokenFile.getName()+ " Failed");
                    }
            }
            _adminBean.setShowServerProperties(true);
            _adminBean.setConnectedServer(true);
        } catch (FileNotFoundException e) {
            _adminBean.setShowSSOTrustCreation(true);
            _adminBean.setServerError(new WebException(e));
        } catch (IOException e) {
            _adminBean.setShowSSOTrustCreation(true);
            _adminBean.setServerError(new WebException(e));
        } catch (WebObjectsException e) {
            _adminBean.setShowSSOTrustCreation(true);
            _adminBean.setServerError(new WebException(e));
        } finally {
            // Close errors are swallowed so they cannot replace the outcome already recorded on
            // the bean.
            try {
                if (tokenFileReader != null) {
                    tokenFileReader.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Opens a session, asks the server for a new trust token, and writes it to the config folder
     * under the name <configLocation><serverName>.token. A null token writes nothing but still
     * returns to the properties panel. Errors from the server or the file system are kept on the
     * bean, and the trust panel stays shown.
     */
    private void processCreateTrustedRelationship(WebEvent webevent,
            RequestKeys keys) throws WebException {
        FileOutputStream tokenContentWriter = null;
        try {
            WebIServerSession session = setupSession(webevent);
            // Argument 60037 is passed to the server as given, with no check here.
            String token = session
                    .generateNewTrustToken(webevent
                            .getArgumentValue(60037));
            if (token != null) {
                String configLocation = _adminBean.getAppContext()
                        .getConfigParameter("serverConfigFilesDefaultLocation");
                // The name is built by plain concatenation, so the config location must end with a
                // separator for the file to land inside it. For example, "cfg/" and server "SRV1"
                // give "cfg/SRV1.token", while "cfg" would give "cfgSRV1.token", which fails the
                // folder check below.
                String tokenFileName = configLocation
                        + _adminBean.getServerName() + ".token";
                String filePath = _adminBean.getAppContext().getRealPath(
                        tokenFileName);
                // String.valueOf turns a missing config parameter into the text "null" instead of
                // passing null to getRealPath.
                String folderPath = _adminBean.getAppContext().getRealPath(
                        String.valueOf(configLocation));
                // Refuses to write unless the resolved file sits directly in the config folder. A
                // server name containing path separators or ".." resolves elsewhere, and the
                // resulting IOException is reported on the bean.
                if (!isFileInFolder(folderPath, filePath)) {
                    throw new IOException("Invalid token file name: " + tokenFileName);
                }
                tokenContentWriter = new FileOutputStream(filePath);
                // UnicodeLittle is Java's alias for UTF-16 little-endian with a byte order mark.
                // It matches the reader in processDeleteTrustedRelationship.
                tokenContentWriter.write(token.getBytes("UnicodeLittle"));
                tokenContentWriter.flush();
                // Closed here on success; the finally block closes it again, which
                // FileOutputStream allows.
                tokenContentWriter.close();
            }
            _adminBean.setShowServerProperties(true);
            _adminBean.setConnectedServer(true);
        } catch (WebObjectsException e) {
            _adminBean.setShowSSOTrustCreation(true);
            _adminBean.setServerError(new WebException(e));
        } catch (IOException e) {
            _adminBean.setShowSSOTrustCreation(true);
            _adminBean.setServerError(new WebException(e));
        } finally {
            try {
                if (tokenContentWriter != null) {
                    tokenContentWriter.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links, and requires the
     * file's parent to equal the folder exactly, so a file in a subfolder also fails. A null path
     * gives false. For example, folder /app/cfg and file /app/cfg/../x.token resolve to parent
     * /app, so the result is false.
     */
    private static boolean isFileInFolder(String folderPath, String filePath)
            throws IOException {
        if (folderPath == null || filePath == null) {
            return false;
        }
        File folder = new File(folderPath).getCanonicalFile();
        File parent = new File(filePath).getCanonicalFile().getParentFile();
        return folder.equals(parent);
    }

    /**
     * Opens a session with the event's credentials, edits the Usher-related settings on the active
     * server definition, validates the connection values, and only then saves the definition.
     * Because save comes last, a WebObjectsException or a failed validation saves nothing and
     * leaves the Usher panel shown with the error.
     */
    private void processSaveUsherConfig(WebEvent webevent, RequestKeys keys)
            throws WebException {
        try {
            WebIServerSession session = setupSession(webevent);
            WebObjectSource myObjectSource = session.getFactory()
                    .getObjectSource();
            // Every setting below is changed on this object, and myObjectSource.save writes it
            // back at the end.
            WebServerDef iserverConfig = myObjectSource.getActiveServerDef();
            WebServerSettings serverSettings = iserverConfig
                    .getServerSettings();

            WebServerSetting baseURL = serverSettings
                    .getItemByID(149);
            String baseURLArgument = webevent
                    .getArgumentValue(60062);
            // The base URL argument is stored as given, including null or empty, and the same
            // value goes to validation.
            baseURL.setValue(baseURLArgument);

            WebServerSetting oauthClientID = serverSettings
                    .getItemByID(152);
            String oauthClientIDArgument = webevent
                    .getArgumentValue(60063);
            oauthClientID.setValue(oauthClientIDArgument);

            // the masked placeholder means the secret was left unchanged
            WebServerSetting oauthSecret = serverSettings
                    .getItemByID(151);
            String oauthSecretArgument = webevent
                    .getArgumentValue(60064);
            if (StringUtils.isNotEqual(oauthSecretArgument,
                    "*******************************************************************")) {
                oauthSecret.setValue(oauthSecretArgument);
            } else {
                // Reading the stored value back keeps the real secret in oauthSecretArgument, so
                // validation checks the current credentials and not the mask.
                oauthSecretArgument = oauthSecret.getValue();
            }

            WebServerSetting oauthautoConfirm = serverSettings
                    .getItemByID(156);
            String oauthautoConfirmArgument = webevent
                    .getArgumentValue(60071);
            // An empty or missing flag is stored as "0", so an absent argument turns the option
            // off instead of keeping the old value.
            if (StringUtils.isEmpty(oauthautoConfirmArgument)) {
                oauthautoConfirmArgument = "0";
            }
            oauthautoConfirm.setValue(oauthautoConfirmArgument);

            WebServerSetting oauthclientlessApp = serverSettings
                    .getItemByID(150);
            String oauthclientlessAppArgument = webevent
                    .getArgumentValue(60065);
            if (StringUtils.isEmpty(oauthclientlessAppArgument)) {
                oauthclientlessAppArgument = "0";
            }
            oauthclientlessApp.setValue(oauthclientlessAppArgument);

            WebServerSetting usherBaseURLSetting = serverSettings
                    .getItemByID(148);
            String usherBaseURLArgument = webevent
                    .getArgumentValue(60067);
            if (StringUtils.isEmpty(usherBaseURLArgument)) {
                // With no URL in the form, the Usher base URL falls back to
                // UsherPropertiesBuilder's value, and validation uses that fallback too.
                usherBaseURLArgument = UsherPropertiesBuilder.getUsherBaseURL();
            }
            usherBaseURLSetting.setValue(usherBaseURLArgument);

            // 1. Server-1.Enable, 2.Enable use Server ACG first, 3.Enable
            // override Server
            // ACG needs Enable Server use ACG first be enabled
            int overrideACG = 0;
            // Bit 1 is set whenever argument 60068 is non-empty.
            String serverEnabledArgument = webevent
                    .getArgumentValue(60068);
            if (!StringUtils.isEmpty(serverEnabledArgument)) {
                overrideACG |= 1;
            }

            String useServerfirstArgument = webevent
                    .getArgumentValue(60069);
            // Bit 2 requires bit 1, and bit 4 below requires bit 2. With all three arguments
            // filled the mask is 1|2|4 = 7. With only 60068 and 60070 filled it is 1, because the
            // missing second bit blocks the third.
            if (!StringUtils.isEmpty(useServerfirstArgument)
                    && (overrideACG & 1) > 0) {
                overrideACG |= 2;
            }

            String overrideArgument = webevent
                    .getArgumentValue(60070);
            if (!StringUtils.isEmpty(overrideArgument)
                    && ((overrideACG & 2) > 0)) {
                overrideACG |= 4;
            }

            WebServerSetting serverEnabled = serverSettings
                    .getItemByID(154);
            // The mask is stored as decimal text, for example "7".
            serverEnabled.setValue(Integer.toString(overrideACG));

            WebServerSetting authenticationServerIdSetting = serverSettings
                    .getItemByID(155);
            // The ID is cleared first so an old value does not survive when bit 4 is off. With bit
            // 4 on, the trimmed text of argument 60070 becomes the value, so that argument serves
            // both as the flag and as the ID.
            authenticationServerIdSetting.setValue("");
            if ((overrideACG & 4) > 0) {
                authenticationServerIdSetting.setValue(overrideArgument.trim());
            }

            // Validation runs after all settings are changed but before save, so a
            // UsherConnectionException leaves the server definition unsaved.
            UsherConfigValidation validation = new UsherConfigValidation(
                    _adminBean.getAppContext());
            validation.validateUsherConfig(usherBaseURLArgument,
                    baseURLArgument, oauthClientIDArgument, oauthSecretArgument);

            // On success the properties panel replaces the Usher panel; showUsherConfig itself is
            // not cleared here.
            myObjectSource.save(iserverConfig);
            _adminBean.setShowServerProperties(true);
            _adminBean.setConnectedServer(true);
        } catch (WebObjectsException e) {
            _adminBean.setShowUsherConfig(true);
            _adminBean.setServerError(new WebException(e));
        } catch (UsherConnectionException e) {
            _adminBean.setShowUsherConfig(true);
            _adminBean.setServerError(new WebException(e.getMessage()));
        }
    }

    /**
     * Removes the named server from the admin servers file, clears the view flags, and erases that
     * server's own preference set. A name not found in the list skips the file rewrite, but its
     * preferences are still cleared.
     */
    private void processDeleteServer(WebEvent webevent, RequestKeys requestkeys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processDeleteServer", new Object[] {
                    webevent, requestkeys });
        }

        try {
            String servername = webevent.getArgumentValue(60001);
            if (servername != null) {
                // Locale.ENGLISH keeps the case mapping independent of the default locale; under a
                // Turkish locale, for example, "i" would not become "I". The upper-case form
                // matches the names the other handlers store.
                servername = servername.toUpperCase(Locale.ENGLISH);
            }

            // The list is loaded fresh from the file, changed, and written back whole through
            // createAdminServersFile.
            AdminServersList servers = _adminBean.loadAdminServersFile();

            // The file is rewritten only when an entry was actually removed.
            if (servers.get(servername) != null) {
                servers.remove(servername);
                _adminBean.createAdminServersFile(servers);
            }

            _adminBean.setShowServerProperties(false);
            _adminBean.setConnectedServer(false);
            _adminBean.setDisConnectedServer(false);
            _adminBean.setShowDefaultProperties(false);

            Preferences userPref = null;
            try {
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences(
                        servername);
                if (userPref != null) {
                    // clear followed by save writes the emptied per-server preference set back.
                    userPref.clear();
                    userPref.save();
                }
            } catch (PreferencesException e) {
                            
                // The preference error propagates out of processRequest as a WebAppException. By
                // then the server is already gone from the list file and the flags are already
                // reset.
                WebAppException wax = new WebAppException("Exception caught when reading/saving preferences " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processDeleteServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processDeleteServer");
            }
        }
    }


    /**
     * Connects the cluster to the named server using the port and pool sizes from the event,
     * falling back to the system default preferences for any blank value. Unless legacy servers
     * are allowed, it then opens a copy of the active session against that server to check its
     * version. A failed check disconnects again and clears the server information cache. Success
     * records the server through AdminServersHelper.setIServerProperties, and every failure leaves
     * as a WebAppException.
     */
    private void processConnectServer(WebEvent webevent, RequestKeys requestkeys)
            throws WebException {

        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processConnectServer",
                    new Object[] { webevent, requestkeys });
        }

        try {
            String connectedServerName = webevent
                    .getArgumentValue(60001);

            int port = 0;
            int minConns = 0;
            int maxConns = 0;

            String value = null;

            // Defaults are read once up front, so a preferences failure stops the connect before
            // the name is even checked.
            final Preferences preferences;
            try {
                preferences = PreferencesMgr.getInstance().getSysDefaultPreferences();
            } catch (PreferencesException e) {
                WebAppException wax = new WebAppException("Exception caught when retrieving preferences: " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

            // Validate server name
            AdminServersHelper.checkIServerName(connectedServerName);
            // From here on this upper-case name is used for connecting, disconnecting and
            // recording the server.
            String cnsName = connectedServerName.toUpperCase(Locale.ENGLISH);

            // Get port number
            try {
                // Each number comes from the event first and from the preference only when the
                // argument is empty or missing. For example, a blank port with the "port"
                // preference set to "1234" connects on 1234.
                value = webevent.getArgumentValue(60002);
                if (StringUtils.isEmpty(value)) {
                    value = preferences.getValue("port");
                }
                // If the preference is missing too, parseInt receives null, which also throws
                // NumberFormatException and lands in the catch below. The error text quotes the
                // event argument, not the preference.
                port = Integer.parseInt(value);
            } catch (NumberFormatException formatException) {
                WebAppException wax = new WebAppException("Invalid port name: " + webevent.getArgumentValue(60002), formatException);
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "processConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), formatException);
                }
                throw wax;
            }

            // Get initial pool size
            try {
                // The initial pool size becomes minConns, with the same event-then-preference
                // fallback and error handling as the port.
                value = webevent.getArgumentValue(60003);
                if (StringUtils.isEmpty(value)) {
                    value = preferences.getValue("ini_pool");
                }
                minConns = Integer.parseInt(value);
            } catch (NumberFormatException formatException) {
                WebAppException wax = new WebAppException("Invalid initial pool size: " + webevent.getArgumentValue(60003), formatException);
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "processConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), formatException);
                }
                throw wax;
            }

            // Get max pool size
            try {
                // The max pool size becomes maxConns in the same way.
                value = webevent.getArgumentValue(60004);
                if (StringUtils.isEmpty(value)){
                    value = preferences.getValue("max_pool");
                }
                maxConns = Integer.parseInt(value);
            } catch (NumberFormatException formatException) {
                WebAppException wax = new WebAppException("Invalid max. pool size: " + webevent.getArgumentValue(60004), formatException);
                if (Log.logger.isLoggable(Level.SEVERE)) {
                    Log.logger.logp(Level.SEVERE, CLASS_NAME, "processConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), formatException);
                }
                throw wax;
            }

            // The cluster admin comes from the active application session's factory, whereas
            // processDisConnectServer and processSaveServer use WebObjectsFactory.getInstance().
            final WebClusterAdmin cnsConnector = _adminBean.getAppContext().getAppSessionManager().getActiveSession().getFactory().getClusterAdmin();

            try {
                    // cnsName is already upper case, so toUpperCase here changes nothing.
                    cnsConnector.connect(cnsName.toUpperCase(Locale.ENGLISH), port, minConns, maxConns);

                //check the IServer version
                String allowLegacyIServers = preferences.getValue("allowLegacyIServers", "0");
                // Any preference value other than "1", including the "0" fallback used when it is
                // unset, runs the version check.
                if (! "1".equals(allowLegacyIServers)) {
                    // create new Web Iserver Session
                    final WebIServerSession newSession = _adminBean.getAppContext().getAppSessionManager().getActiveSession().createCopy();
                    newSession.setServerName(cnsName); //set server name
                    newSession.setServerPort(port);    // set server port
                    //check the IServer version
                    AdminServersHelper.checkIServerVersion(newSession);
                }
            } catch (WebObjectsException e) {
                String message = cnsName + ": " + e.getMessage();
                // One specific server error code gets an extra localized descriptor appended to
                // the message. Every WebObjectsException is rethrown with error code -13.
                if (e.getErrorCode() == -2147205012) {
                    message += " " + _adminBean.getDescriptor(14737);
                }
                throw new WebAppException(message, -13, e);
            } catch (WebAppException e) {
                // Disconnecting undoes the connect made above, so the server does not stay
                // connected after a failed check; the cache is cleared after that.
                cnsConnector.disconnect(cnsName);
                CacheRegistry cacheRegistry = CacheRegistry.getInstance();
                if (cacheRegistry.isCacheAvailable(SERVER_INFORMATION_CACHE_NAME)) {
                    try {
                        // getCache may throw IllegalArgumentException. That is only logged, so the
                        // WebAppException below is still thrown.
                        Cache cache = cacheRegistry.getCache(SERVER_INFORMATION_CACHE_NAME);
                        if (cache != null) {
                            cache.clear();
                        }
                    } catch (IllegalArgumentException le) {
                        if (Log.logger.isLoggable(Level.WARNING)) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "processConnectServer",
                                    "Could not obtain and clean cache with IServer information: " + le.getMessage(), le);
                        }
                    }
                }
                // The message is descriptor 695 with "##" replaced by the literal
                // "10.11.0000.0000". The original error is attached as the cause rather than
                // shown.
                WebAppException wax = new WebAppException(StringUtils.replaceString(
                    _adminBean.getDescriptor(695),"##","10.11.0000.0000"),
                        -13);

                wax.setCause(e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

            // Reached only when the connect and any version check succeeded.
            AdminServersHelper.setIServerProperties(cnsName);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processConnectServer");
            }
        }
    }

    /**
     * Disconnects the named server from the cluster, marks it not connected in the admin servers
     * file, and sets its own connectmode preference to "manual". The cluster disconnect comes
     * first, so a later file or preference error still leaves the server disconnected.
     */
    private void processDisConnectServer(WebEvent webevent,RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processDisConnectServer", new Object[] { webevent, requestkeys });
        }
        try {
            String servername = webevent.getArgumentValue(60001);
            final WebObjectsFactory objectssFactory = WebObjectsFactory.getInstance();
            final WebClusterAdmin cnsConnector = objectssFactory.getClusterAdmin();
            cnsConnector.disconnect(servername.toUpperCase(Locale.ENGLISH));
            AdminServersList servers = _adminBean.loadAdminServersFile();

            // The file is rewritten only if the list loads and holds an entry under the
            // upper-cased name.
            if (servers != null) {
                AdminServer server = (AdminServer) servers.get(servername.toUpperCase(Locale.ENGLISH));
                if (server != null) {
                    server.setConnected(false);

                    _adminBean.createAdminServersFile(servers);
                }
            }

            Preferences userPref = null;

            try {
                // The per-server preference set is looked up by the upper-case name, the same key
                // processSaveServer uses.
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences(servername.toUpperCase(Locale.ENGLISH));

                if (userPref != null) {
                    userPref.setValue("connectmode", "manual");
                    userPref.save();
                }
            } catch (PreferencesException e) {
                WebAppException wax = new WebAppException("Exception caught when reading/saving preferences: " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processDisConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processDisConnectServer");
            }
        }
    }

    /**
     * Turns one add request into another event. With argument 60005 present it opens the
     * new-server properties (event 60008); otherwise it connects at once (event 60001), prefilled
     * with the default port and pool sizes. The name is validated and upper-cased first, and the
     * built event runs through the bean's handleRequest with request keys of type 352.
     */
    private void processAddConnectServer(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processAddConnectServer",
                    new Object[] { webevent, requestkeys });
        }
        try {

            // Only whether this argument is null matters; its value is never read.
            String servername = webevent
                    .getArgumentValue(60005);

            String newServerName = webevent
                    .getArgumentValue(60001);

            // Validation comes before upper-casing, so checkIServerName sees the name as typed.
            AdminServersHelper.checkIServerName(newServerName);
            newServerName = newServerName.toUpperCase(Locale.ENGLISH);

            WebEvent openServerEvent = null;

            // The properties route only needs the name; port and pool fields are filled later on
            // that panel.
            if (servername != null) {
                openServerEvent = _adminBean
                        .getWebEvent(60008);

                if (openServerEvent != null) {
                    openServerEvent.setArgumentValue(
                            60001, newServerName);
                }
            } else {
                // processConnectServer also falls back to these same preferences when an argument
                // is empty, so prefilling yields the same numbers either way.
                openServerEvent = (GenericWebEvent) _adminBean
                        .getWebEvent(60001);

                if (openServerEvent != null) {
                    Preferences userPref = null;

                    try {
                        userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    } catch (PreferencesException e) {
                        WebAppException wax = new WebAppException("Exception caught when retrieving preferences: " + e.getLocalizedMessage(), e);
                        if (Log.logger.isLoggable(Level.WARNING)) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "processAddConnectServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                        }
                        throw wax;
                    }

                    if (userPref != null) {
                        openServerEvent.setArgumentValue(
                                60003,
                                userPref.getValue("ini_pool"));
                        openServerEvent.setArgumentValue(
                                60004,
                                userPref.getValue("max_pool"));
                        openServerEvent.setArgumentValue(
                                60002,
                                userPref.getValue("port"));
                    }

                    // The name is set even when no preferences were found, so the connect event
                    // always carries the upper-case name.
                    openServerEvent.setArgumentValue(
                            60001,
                            newServerName);
                }
            }

            // If getWebEvent returned null, nothing happens and no error is raised.
            if (openServerEvent != null) {
                RequestKeys newKeys = new StringRequestKeys(
                        openServerEvent, 352);
                _adminBean.handleRequest(newKeys);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processAddConnectServer");
            }
        }
    }

    /**
     * Runs two events in order through the bean. First comes the save event (60009), built from
     * the original request keys; then the connect event (60001), built from the name, port and
     * pool arguments of this request. If the save throws, the connect is never attempted.
     */
    private void processSaveConnectNewServer(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveConnectNewServer",
                    new Object[] { webevent, requestkeys });
        }
        try {
            _adminBean.getShowDefaultProperties();

            String newServerName = webevent.getArgumentValue(60001);

            // "localhost", in any case, is replaced by the name
            // AdminServersHelper.getRequestServerName derives from the application context. The
            // replacement reaches only the connect event, because the save event is filled from
            // the unchanged request keys.
            if (newServerName != null
                    && newServerName.equalsIgnoreCase("localhost")) {
                newServerName = AdminServersHelper.getRequestServerName(_adminBean
                        .getAppContext());
            }

            if (newServerName != null) {
                newServerName = newServerName.toUpperCase(Locale.ENGLISH);
            }

            GenericWebEvent openSaveServerEvent = null;

            openSaveServerEvent = (GenericWebEvent) _adminBean
                    .getWebEvent(60009);

            // initFromKeys copies the arguments of the incoming request, so the save sees every
            // field the form posted and not just the name.
            if (openSaveServerEvent != null    ) {
                openSaveServerEvent.initFromKeys(requestkeys);
                RequestKeys newKeys = new StringRequestKeys(
                        openSaveServerEvent, 352);
                _adminBean.handleRequest(newKeys);
            }

            // The same variable is reused for the connect event; a null from getWebEvent skips the
            // connect.
            openSaveServerEvent = (GenericWebEvent) _adminBean
                    .getWebEvent(60001);
            if (openSaveServerEvent != null) {
                openSaveServerEvent.setArgumentValue(
                        60001,
                        newServerName);
                openSaveServerEvent.setArgumentValue(
                        60002,
                        webevent.getArgumentValue(60002));
                openSaveServerEvent.setArgumentValue(
                        60003,
                        webevent.getArgumentValue(60003));
                openSaveServerEvent
                        .setArgumentValue(
                                60004,
                                webevent.getArgumentValue(60004));

                RequestKeys newKeys = new StringRequestKeys(
                        openSaveServerEvent, 352);
                _adminBean.handleRequest(newKeys);

            }
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger
                        .exiting(CLASS_NAME, "processSaveConnectNewServer");
            }
        }
    }

    /**
     * Copies the security form into the system default preferences. On/off options go through
     * saveBooleanPref, so a missing value stores "0"; text options go through savePref, so a blank
     * keeps the stored value. The encryption mode is also pushed to the cluster admin right away.
     * A PreferencesException is passed to the bean's afterSave and rethrown as a WebAppException
     * with code -22; on success the view flags are reset.
     */
    private void processSaveSecurityOptions(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveSecurityOptions",
                    new Object[] { webevent, requestkeys });
        }
        try {
            String encroption = webevent
                    .getArgumentValue(60016);
            String caching = webevent
                    .getArgumentValue(60017);
            String isCookies = webevent
                    .getArgumentValue(60018);
            String sessionCookie = webevent
                    .getArgumentValue(60019);
            String enablesessionUrl = webevent
                    .getArgumentValue(60020);
            String enableSeamless = webevent
                    .getArgumentValue(60021);
            String enableChangePwd = webevent
                    .getArgumentValue(60022);
            String enableAllowHTML = webevent
                    .getArgumentValue(60023);
            String encodeExportResults = webevent
                    .getArgumentValue(60025);
            String encodeTooltips = webevent
                    .getArgumentValue(60066);
            String allowHTMLNoData = webevent
                    .getArgumentValue(60074);
            String allowHTMLObjectDesc = webevent
                    .getArgumentValue(60024);
            String allowHTMLMetricValue = webevent
                    .getArgumentValue(60027);
            String allowAutocomplete = webevent
                    .getArgumentValue(60026);
            String allowHTMLProjecrDesc = webevent
                    .getArgumentValue(60030);
            String allowRSDHyperlinkJavaScript = webevent
                    .getArgumentValue(60034);
            String allowHTMLPromptDesc = webevent
                    .getArgumentValue(60031);
            String allowAdminApplyAllProjects = webevent
                    .getArgumentValue(60033);
            String renderExceptionInfo = webevent
                    .getArgumentValue(60039);
            String renderRequestInfo = webevent
                    .getArgumentValue(60040);
            webevent.getArgumentValue(60045);
            String allowLoginByUrl = webevent
                    .getArgumentValue(60046);
            String createNewSession = webevent
                    .getArgumentValue(60043);
            String sfClientID = webevent
                    .getArgumentValue(60048);
            String sfClientSecret = webevent
                    .getArgumentValue(60049);
            String sfRedirectURL = webevent
                    .getArgumentValue(60050);
            String enableFrameBreaking = webevent
            		.getArgumentValue(60053);
            String iframePermitAllowFrom = webevent
            		.getArgumentValue(60054);
            String customErrorMessageCheckBox = webevent
                    .getArgumentValue(60055);
            String customErrorMessage = webevent
                    .getArgumentValue(60056);
            String includeTimeStamp = webevent
                    .getArgumentValue(60057);
            String identityTokenSecretKey = webevent
                    .getArgumentValue(60073);
            
            Preferences userPref = null;

            
            try {
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

                if (userPref != null) {
                    // Each option below is written only into the in-memory preference object until
                    // the single save at the end.
                    saveBooleanPref(userPref,"preventBrowserCaching", caching);
                    EncryptionMode encryptionMode;
                    // A non-empty value is stored as given and parsed to an EncryptionMode. An
                    // empty one stores "0" and means OFF.
                    if (! StringUtils.isEmpty(encroption) ) {
                        userPref.setValue("useEncryption", encroption);
                        encryptionMode = EncryptionMode.parse(encroption);

                    } else {
                        userPref.setValue("useEncryption", "0");
                        encryptionMode = EncryptionMode.OFF;
                    }

                    // If parse returns null, the cluster setting is left alone while the
                    // preference keeps the raw text. The cluster mode changes before
                    // userPref.save, so it is already applied if that save later fails.
                    if (encryptionMode != null) {
                        WebObjectsFactory.getInstance()
                            .getClusterAdmin().setEncryptionMode(encryptionMode);
                    }

                    // useCookies goes through savePref, so unlike the flags around it, a blank
                    // value keeps its old setting.
                    savePref(userPref,
                            "useCookies",isCookies);

                    saveBooleanPref(userPref,
                            "useSessionCookie",sessionCookie);

                    saveBooleanPref(userPref, "createNewSession", createNewSession);

                    saveBooleanPref(userPref,
                            "includeSessionUrl",enablesessionUrl);

                    saveBooleanPref(userPref,
                            "allowSeamlessLogin",enableSeamless);

                    saveBooleanPref(userPref,
                            "changePwd",enableChangePwd);

                    saveBooleanPref(userPref,
                            "allowHTMLOnPrintHeaders", enableAllowHTML);

                    saveBooleanPref(userPref,
                            "allowHTMLOnObjectDesc", allowHTMLObjectDesc);

                    saveBooleanPref(userPref,
                            "allowHTMLOnMetricValues", allowHTMLMetricValue);

                    saveBooleanPref(userPref,
                            "allowHTMLOnProjectDesc", allowHTMLProjecrDesc);

                    saveBooleanPref(userPref,
                    	"allowRSDHyperlinkJavaScript", allowRSDHyperlinkJavaScript);

                    saveBooleanPref(userPref,
                            "allowHTMLOnPromptDesc", allowHTMLPromptDesc);

                    saveBooleanPref(userPref,
                            "encodeExportResults", encodeExportResults);

                    saveBooleanPref(userPref,
                            "encodeTooltips", encodeTooltips);
                    saveBooleanPref(userPref,
                            "allowHTMLOnNoDataReturnedDesc", allowHTMLNoData);
                    saveBooleanPref(userPref,
                            "autocomplete", allowAutocomplete);
                    saveBooleanPref(userPref,
                            "allowAdminApplyAllProjects", allowAdminApplyAllProjects);
                    saveBooleanPref(userPref,
                            "renderExceptionInfo", renderExceptionInfo);
                    saveBooleanPref(userPref,
                            "renderRequestInfo", renderRequestInfo);
                    saveBooleanPref(userPref,
                            "allowLoginByUrl", allowLoginByUrl);
                    // savePref leaves these three unchanged when the form sends them blank.
                    savePref(userPref, "sfClientID", sfClientID);
                    savePref(userPref, "sfClientSecret", sfClientSecret);
                    savePref(userPref, "sfRedirectURL", sfRedirectURL);
                    saveBooleanPref(userPref, "enableFrameBreaking", enableFrameBreaking);
                    saveBooleanPref(userPref, "overrideIServerErrorMessage", customErrorMessageCheckBox);
                    savePref(userPref, "customErrorMessage", customErrorMessage);
                    saveBooleanPref(userPref, "includeTimeStamp", includeTimeStamp);
                    
                    // xFrameOptions never keeps its old value: an empty choice is stored as "0".
                    if (StringUtils.isEmpty(iframePermitAllowFrom)) {
                        iframePermitAllowFrom = "0";
                    }                
                    savePref(userPref, "xFrameOptions", iframePermitAllowFrom);
                    
                    // As with the other savePref fields, a blank secret key keeps the stored one
                    // instead of erasing it.
                    savePref(userPref, "identityTokenSecretKey", identityTokenSecretKey);

                    // One save call at the end covers every value set above.
                    userPref.save();
                }
            } catch (PreferencesException e) {
                // afterSave receives an empty map here, unlike processSaveServer, which passes the
                // values it tried to save.
                Map<String,String> errors = new HashMap<String,String>();
                _adminBean.afterSave(errors, e);
                WebAppException wax = new WebAppException("Exception caught when saving preferences: " + e.getLocalizedMessage(), -22, e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveSecurityOptions", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

            // The flags are reset only after a successful save; a thrown error leaves the current
            // panel selection as it was.
            _adminBean.setShowServerProperties(false);
            _adminBean.setConnectedServer(false);
            _adminBean.setDisConnectedServer(false);
            _adminBean.setShowDefaultProperties(false);
            _adminBean.setNewServer(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger
                        .exiting(CLASS_NAME, "processSaveSecurityOptions");
            }
        }
    }


    /**
     * Saves the help URL and help location to the system default preferences. A URL containing <,
     * > or a double quote is refused with a WebAppException before anything is set. Otherwise the
     * URL is stored even when empty, while a blank location keeps the stored one.
     */
    private void processSaveHelpOptions(WebEvent webevent, RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveSecurityOptions", new Object[] { webevent, requestkeys });
        }
        try {
            String helpURLInput = webevent.getArgumentValue(60051);

            String helpLocation = webevent.getArgumentValue(60052);

            Preferences userPref = null;

            try {
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

                if (userPref != null) {
                    if (helpURLInput.indexOf('<') >= 0 || helpURLInput.indexOf('>') >= 0|| helpURLInput.indexOf('\"') >= 0){
                        WebAppException wax = new WebAppException("Invalid help URL.");
                    if (Log.logger.isLoggable(Level.WARNING)) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveHelpOptions", wax.getMessage(), wax);
                    }
                    throw wax;
                    }else{
                    // helpUrl is written with setValue directly, so an empty URL replaces the
                    // stored one.
                    userPref.setValue("helpUrl", helpURLInput);
                 savePref(userPref,
                            "helpLocation",helpLocation);

                    userPref.save();
                }
                }
            } catch (PreferencesException e) {
                WebAppException wax = new WebAppException("Exception caught when reading/saving preferences: " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveHelpOptions", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

            // processSaveOtherConfigurationOptions also gets these flag resets through its call to
            // this method.
            _adminBean.setShowServerProperties(false);
            _adminBean.setConnectedServer(false);
            _adminBean.setDisConnectedServer(false);
            _adminBean.setShowDefaultProperties(false);
            _adminBean.setNewServer(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger
                        .exiting(CLASS_NAME, "processSaveSecurityOptions");
            }
        }
    }

    /**
     * Saves the office and help options by calling their handlers, each of which loads and saves
     * preferences on its own. It then writes IE edge mode, proxy and fencing settings to the
     * system defaults with two further saves. An office or help failure throws a WebAppException,
     * which is not caught here, so the later settings are skipped. Only a PreferencesException
     * from this method's own steps goes through afterSave.
     */
    private void processSaveOtherConfigurationOptions(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveOtherConfigurationOptions",
                    new Object[] { webevent, requestkeys });
        }
        // This map stays empty; it is what afterSave receives on failure.
        Map<String, String> errors = new HashMap<String, String>();
        try {
            processSaveOfficeOptions(webevent, requestkeys);
            processSaveHelpOptions(webevent, requestkeys);

            // A PreferencesException from this read or from either save below goes to the catch at
            // the end.
            Preferences userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

            if (userPref != null) {
                //Enable IE Edge Mode
                String useIEEdgeMode = webevent.getArgumentValue(60058);
                saveBooleanPref(userPref, "useIEEdgeMode", useIEEdgeMode);
                userPref.save();
            }

            String enableHttpProxy = webevent.getArgumentValue(60059);
            String httpProxyServerAddress = webevent.getArgumentValue(60060);
            String httpProxyServerPort = webevent.getArgumentValue(60061);
            // A blank port is stored as "0". The address is stored as given, even when null or
            // empty.
            if (StringUtils.isEmpty(httpProxyServerPort)){
                httpProxyServerPort = "0";
            }
            // These proxy values are written by the save that follows the fencing flag below.
            if (userPref != null) {
                saveBooleanPref(userPref,"enableHttpProxy", enableHttpProxy);
                userPref.setValue("httpProxyServerAddress", httpProxyServerAddress);
                userPref.setValue("httpProxyServerPort", httpProxyServerPort);
            }
            
            String enableFencing = webevent.getArgumentValue(60072);
            if (userPref != null) {
                saveBooleanPref(userPref, "enableFencing", enableFencing);
                userPref.save();
            }
        } catch (PreferencesException ex){
            _adminBean.afterSave(errors, ex);

            WebAppException wax = new WebAppException("Exception caught when saving preferences: " + ex.getLocalizedMessage(), -22, ex);
            if (Log.logger.isLoggable(Level.WARNING)) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), ex);
            }
            throw wax;
        }

        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processSaveOtherConfigurationOptions");
            }
        }
    }

    /**
     * Clears the listed keys at the SYSTEM preference level and resets the view flags. The proxy
     * and fencing keys saved by processSaveOtherConfigurationOptions are not in this list; the
     * proxy keys are reset by processLoadDefaultSecurityOptions instead.
     */
    private void processLoadDefaultOtherConfigurationOptions(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processLoadDefaultOtherConfigurationOptions",
                    new Object[] { webevent, requestkeys });
        }
        try {
                Preferences userPref = null;

                try {
                    userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

                    if (userPref != null) {
                        // Each key maps to itself, so the map works as a set of names and clear
                        // receives values().
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("sfClientID","sfClientID");
                        params.put("sfClientSecret","sfClientSecret");
                        params.put("sfRedirectURL","sfRedirectURL");

                        params.put("useIEEdgeMode", "useIEEdgeMode");
                        // Remove the help options
                        params.put("helpLocation","helpLocation");
                        params.put("helpUrl","helpUrl");

                        // Remove the Office options
                        params.put("officeLocation", "officeLocation");
                        params.put("showOfficeLink", "showOfficeLink");
                        params.put("appendLocalePath", "appendLocalePath");

                        // No explicit save follows the clear here, unlike the save handlers.
                        userPref.clear(EnumPreferenceLevels.SYSTEM, params.values());
                    }
                } catch (PreferencesException e) {
                    WebAppException wax = new WebAppException("Exception caught when loading default security options: " + e.getLocalizedMessage(), e);
                    if (Log.logger.isLoggable(Level.WARNING)) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME, "processLoadDefaultOtherConfigurationOptions", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                    }
                    throw wax;
                }

                _adminBean.setShowServerProperties(false);
                _adminBean.setConnectedServer(false);
                _adminBean.setDisConnectedServer(false);
                _adminBean.setShowDefaultProperties(false);
                _adminBean.setNewServer(false);
            } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger
                        .exiting(CLASS_NAME, "processLoadDefaultOtherConfigurationOptions");
            }
        }
    }

    /**
     * Handles on/off options. A null or empty value is written as "0" and anything else is written
     * unchanged, so the stored value never keeps its previous setting. For example, "1" stays "1"
     * and a missing argument gives "0".
     */
    private void saveBooleanPref(Preferences userPref, String prefkey, String value)
            throws PreferencesException {
        if (StringUtils.isNotEmpty(value)){
            userPref.setValue(prefkey,value);
        } else {
            userPref.setValue(prefkey,"0");
        }
    }

    /**
     * Handles text options. Only a non-empty value is written, so a null or empty argument leaves
     * the existing preference as it was and cannot clear it.
     */
    private void savePref(Preferences userPref, String prefkey, String value)
            throws PreferencesException {
        if (StringUtils.isNotEmpty(value)){
            userPref.setValue(prefkey,value);
        }
    }

    /**
     * Saves the office install location, the show-link flag and the append-locale-path flag to the
     * system defaults. Any trailing officeinstall.htm page is stripped from the location, with or
     * without a lang_<locale> folder before it, so only the base path is stored.
     */
    private void processSaveOfficeOptions(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveOfficeOptions",
                    new Object[] { webevent, requestkeys });
        }
        try {
            Preferences userPref = null;
            // "1033" is kept unless the bean's context is an AppContext, in which case the
            // browser's locale ID is used.
            String localeId = "1033";
            if (_adminBean.getBeanContext() instanceof AppContext) {
                AppContext appContext = (AppContext) _adminBean.getBeanContext();
                localeId = appContext.getBrowserLocaleId();
            }
            // parseInt requires the locale ID to be numeric; the resulting NumberFormatException
            // is not caught in this method.
            int localeIdAsInt = Integer.parseInt(localeId);
            // The Java locale for this LCID is used only to lower-case the location for matching.
            Locale locale = ErrorMsgLib.convertLCIDToJavaLocale(localeIdAsInt);

            String officeShowIcon = webevent.getArgumentValue(60029);
            String officeLocation = webevent.getArgumentValue(60028);
            String appendLocalePath = webevent.getArgumentValue(60041);

            if (officeLocation!= null) {
                // Matching runs on a lower-cased copy and the cut is applied to the original, so
                // the original casing is kept. With localeId 1033,
                // "/office/Lang_1033/OfficeInstall.htm" becomes "/office".
                // "/office/lang_1036/OfficeInstall.htm" misses the first test and becomes
                // "/office/lang_1036" through the second.
                if (officeLocation.toLowerCase(locale).indexOf("/lang_" + localeId + "/officeinstall.htm") != -1) {
                    officeLocation = officeLocation.substring(0,
                            officeLocation.toLowerCase(locale).indexOf("/lang_" + localeId + "/officeinstall.htm"));
                }else if (officeLocation.toLowerCase().indexOf("/officeinstall.htm") != -1) {
                    officeLocation = officeLocation.substring(0,
                            officeLocation.toLowerCase(locale).indexOf("/officeinstall.htm"));
                }
            }
            try {
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

                if (userPref != null) {
                    // A null location leaves the stored one; an empty string is still written.
                    if (officeLocation != null){
                        userPref.setValue("officeLocation",officeLocation);
                    }

                    // Both flags store "0" when the argument is null or empty, the same rule
                    // saveBooleanPref applies.
                    if (officeShowIcon != null && officeShowIcon.length() > 0){
                        userPref.setValue("showOfficeLink",officeShowIcon);
                    }else{
                        userPref.setValue("showOfficeLink","0");
                    }

                    if (appendLocalePath != null && appendLocalePath.length() > 0){
                        userPref.setValue("appendLocalePath", appendLocalePath);
                    } else{
                        userPref.setValue("appendLocalePath", "0");
                    }

                    userPref.save();
                }
            } catch (PreferencesException e) {
                WebAppException wax = new WebAppException("Exception caught when reading/saving preferences: " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveOfficeOptions", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processSaveOfficeOptions");
            }
        }
    }

    /**
     * Clears the listed security keys, plus the HTTP proxy keys, at the SYSTEM preference level
     * and resets the view flags. Only the listed keys are cleared. Others written by
     * processSaveSecurityOptions, such as xFrameOptions, identityTokenSecretKey and the sf keys,
     * keep their values.
     */
    private void processLoadDefaultSecurityOptions(WebEvent webevent,
            RequestKeys requestkeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processLoadDefaultSecurityOptions",
                    new Object[] { webevent, requestkeys });
        }
        try {
            Preferences userPref = null;

            try {
                userPref = PreferencesMgr.getInstance().getSysDefaultPreferences();

                if (userPref != null) {
                    // As in the other reset handler, the map is used only as a set of key names.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("preventBrowserCaching","preventBrowserCaching");
                    params.put("useEncryption", "useEncryption");
                    params.put("useCookies","useCookies");
                    params.put("useSessionCookie","useSessionCookie");
                    params.put("includeSessionUrl","includeSessionUrl");
                    params.put("allowSeamlessLogin","allowSeamlessLogin");
                    params.put("changePwd","changePwd");
                    params.put("allowHTMLOnPrintHeaders","allowHTMLOnPrintHeaders");
                    params.put("allowHTMLOnObjectDesc","allowHTMLOnObjectDesc");
                    params.put("allowHTMLOnMetricValues","allowHTMLOnMetricValues");
                    params.put("encodeExportResults", "encodeExportResults");
                    params.put("encodeTooltips", "encodeTooltips");
                    params.put("allowHTMLOnNoDataReturnedDesc", "allowHTMLOnNoDataReturnedDesc");
                    params.put("allowHTMLOnProjectDesc","allowHTMLOnProjectDesc");
                    params.put("allowHTMLOnPromptDesc","allowHTMLOnPromptDesc");
                    params.put("autocomplete","autocomplete");
                    params.put("createNewSession","createNewSession");
                    params.put("allowLoginByUrl", "allowLoginByUrl");

                    params.put("enableHttpProxy","enableHttpProxy");
                    params.put("httpProxyServerAddress","httpProxyServerAddress");
                    params.put("httpProxyServerPort","httpProxyServerPort");


                    userPref.clear(EnumPreferenceLevels.SYSTEM, params.values());
                }
            } catch (PreferencesException e) {
                WebAppException wax = new WebAppException("Exception caught when loading default security options: " + e.getLocalizedMessage(), e);
                if (Log.logger.isLoggable(Level.WARNING)) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "processLoadDefaultSecurityOptions", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                }
                throw wax;
            }

            _adminBean.setShowServerProperties(false);
            _adminBean.setConnectedServer(false);
            _adminBean.setDisConnectedServer(false);
            _adminBean.setShowDefaultProperties(false);
            _adminBean.setNewServer(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger
                        .exiting(CLASS_NAME, "processLoadDefaultSecurityOptions");
            }
        }
    }

    /**
     * Saves the server properties form and updates a connected server's cluster node. The form
     * goes to the system defaults when the bean shows default properties, and otherwise to the
     * named server's own preferences. Afterwards it either pushes the request and busy timeouts
     * through AdminServersHelper or adds the server to the admin servers file. Values are
     * collected into one map and written with a single setValues call. A server named localhost,
     * in any case, skips all of this and only resets the view flags.
     */
    private void processSaveServer(WebEvent webevent, RequestKeys requestkeys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "processSaveServer", new Object[] {
                    webevent, requestkeys });
        }
        try {
            String servername = webevent.getArgumentValue(60001);

            if (!"localhost".equalsIgnoreCase(servername)) {
                if (servername != null) {
                    servername = servername.toUpperCase(Locale.ENGLISH);

                    // Only per-server saves check that the name resolves through DNS. An unknown
                    // host stops the save, with descriptor 948 as the message.
                    if (!_adminBean.getShowDefaultProperties()) {
                        try {
                            // The returned address is discarded; the call is made only for the
                            // UnknownHostException it may throw.
                            InetAddress.getByName(servername);
                        } catch (UnknownHostException e) {
                            WebAppException wax = new WebAppException(
                                    _adminBean
                                            .getDescriptor(948),
                                    e);
                            if (Log.logger.isLoggable(Level.SEVERE)) {
                                Log.logger.logp(Level.SEVERE, CLASS_NAME, "processSaveServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                            }
                            throw wax;
                        }
                    }
                }

                String connectMode = webevent
                        .getArgumentValue(60007);
                String iniPoolSize = webevent
                        .getArgumentValue(60003);
                String keepAlive = webevent
                        .getArgumentValue(60011);
                String lbFactor = webevent
                        .getArgumentValue(60008);
                String maxPoolSize = webevent
                        .getArgumentValue(60004);
                String port = webevent
                        .getArgumentValue(60002);
                String requestTimeOut = webevent
                        .getArgumentValue(60010);
                String serverBusyTimeOut = webevent
                        .getArgumentValue(60009);
                String setServerLoginMode = webevent
                        .getArgumentValue(60013);
                String setServerLoginFirst = webevent
                        .getArgumentValue(60015);
                String setPageLoginAfterLogout = webevent
                        .getArgumentValue(60032);
                String overrideProjectLoginModes = webevent
                        .getArgumentValue(60042);
                String trustedAuthProvider = webevent.getArgumentValue(60036);
                String projectSorting = webevent.getArgumentValue(60038);
                String serverSorting = webevent.getArgumentValue(60035);

                // set the modes
                int enabledLoginModes = 0;
                // The count says how many values the multi-valued argument holds; zero means the
                // loop adds nothing.
                int loginModeCount = webevent.getArgumentValueCount(60012);

                // All checked login modes are ORed into one mask, each converted by
                // HTTPHelper.fixInt with 0 as the fallback; values "1" and "4" give 5.
                for (int i = 0; i < loginModeCount; i++) {
                    String loginMode = webevent.getArgumentValue(60012, i);
                    enabledLoginModes |= HTTPHelper.fixInt(loginMode, 0);
                }

                // setup enabled Web Login modes
                int webEnabledLoginModes = 0;
                // Web login modes are combined the same way into their own mask.
                int webloginModeCount = webevent.getArgumentValueCount(60047);

                for (int i = 0; i < webloginModeCount; i++) {
                    String loginMode = webevent.getArgumentValue(60047,i);
                    webEnabledLoginModes |= HTTPHelper.fixInt(loginMode, 0);
                }

                // Collects only the values to change: keys left out keep their stored values, and
                // afterSave receives this map on failure.
                final Map<String, String> modifiedWebPreferences = new HashMap<String, String>();
                Preferences userPref = null;
                Preferences tempPreferenceHolder = null;

                try {
                    // The bean's default-properties flag picks which preference set is edited. The
                    // same flag later picks timeouts versus the servers file.
                    if (_adminBean.getShowDefaultProperties()) {
                        tempPreferenceHolder = PreferencesMgr.getInstance().getSysDefaultPreferences();
                    } else {
                        tempPreferenceHolder = PreferencesMgr.getInstance().getSysDefaultPreferences(servername);
                    }
                    userPref = tempPreferenceHolder;
                } catch (PreferencesException e) {
                    WebAppException wax = new WebAppException("Exception caught when reading preferences: "
                            + e.getLocalizedMessage(), e);
                    if (Log.logger.isLoggable(Level.WARNING)) {
                        Log.logger.logp(Level.WARNING, CLASS_NAME,"processSaveServer", "(" + wax.getErrorCode() + ") "+ wax.getMessage(), e);
                    }
                    throw wax;
                }

                if (userPref != null) {
                    // Most fields are added when non-null, but connectmode must also be non-empty.
                    if (connectMode != null && connectMode.length() > 0) {
                        modifiedWebPreferences.put("connectmode", connectMode);
                    }

                    if (iniPoolSize != null) {
                        modifiedWebPreferences.put("ini_pool", iniPoolSize);
                    }

                    // A missing or empty keepAlive stores "false", "true" in any case stores
                    // "true", and any other text leaves keep_alive unchanged.
                    if (keepAlive != null && keepAlive.length() > 0) {

                        if (keepAlive.equalsIgnoreCase("true")) {
                             modifiedWebPreferences.put("keep_alive", "true");
                        }
                    } else {
                        modifiedWebPreferences.put("keep_alive", "false");
                    }

                    if (lbFactor != null) {
                        modifiedWebPreferences.put("load_balance_factor", lbFactor);
                    }

                    if (maxPoolSize != null) {
                        modifiedWebPreferences.put("max_pool", maxPoolSize);
                    }

                    if (port != null) {
                        modifiedWebPreferences.put("port", port);
                    }

                    if (requestTimeOut != null) {
                        modifiedWebPreferences.put("requestTimeOut", requestTimeOut);
                    }

                    if (serverBusyTimeOut != null) {
                        modifiedWebPreferences.put("serverBusyTimeOut", serverBusyTimeOut);
                    }

                    if (setServerLoginMode != null && setServerLoginMode.length() > 0) {

                        // The login mode is either one value or two joined by "~". "8" sets
                        // defaultloginmode to 8, while "8~1" sets defaultwebloginmode to 8 and
                        // defaultloginmode to 1. Three or more parts set neither.
                        String[] loginModes = setServerLoginMode.split("~");

                        if (loginModes.length == 1) {
                            modifiedWebPreferences.put("defaultloginmode", loginModes[0]);
                        } else if (loginModes.length == 2) {
                            modifiedWebPreferences.put("defaultwebloginmode", loginModes[0]);
                            modifiedWebPreferences.put("defaultloginmode", loginModes[1]);
                        }
                    }

                    // The masks are saved only when the form sent the argument at all. A form
                    // without these fields keeps the stored masks, while values that fixInt turns
                    // into 0 store "0".
                    if (webevent.getArgumentValueCount(60012) > 0) {
                        modifiedWebPreferences.put("enabledloginmode", String.valueOf(enabledLoginModes));
                    }

                    if (webevent.getArgumentValueCount(60047) > 0 ) {
                        modifiedWebPreferences.put("enabledwebloginmode", String.valueOf(webEnabledLoginModes));
                    }

                    if (setServerLoginFirst != null && setServerLoginFirst.length() > 0) {
                        modifiedWebPreferences.put("loginFirst", setServerLoginFirst);
                        }

                    if (projectSorting != null && projectSorting.length() > 0) {
                        modifiedWebPreferences.put("projectSorting", projectSorting);
                    }

                    if (serverSorting != null && serverSorting.length() > 0) {
                        modifiedWebPreferences.put("serverSorting", serverSorting);
                    }

                    if (setServerLoginFirst != null && setServerLoginFirst.length() > 0) {
                        modifiedWebPreferences.put("loginFirst", setServerLoginFirst);
                    }

                    // Follows the same three-way rule as keepAlive: empty stores "false", "true"
                    // stores "true", and other text changes nothing.
                    if (setPageLoginAfterLogout != null && setPageLoginAfterLogout.length() > 0){
                        if (setPageLoginAfterLogout.equalsIgnoreCase("true")) {
                            modifiedWebPreferences.put("showLoginPageAfterLogout", "true");
                        }
                    } else {
                        modifiedWebPreferences.put("showLoginPageAfterLogout", "false");
                    }

                    if (trustedAuthProvider != null && trustedAuthProvider.length() > 0)
                        modifiedWebPreferences.put("trustedAuthProvider", trustedAuthProvider);

                    try {
                        // This flag is written only for default properties, directly at the SYSTEM
                        // level. Empty stores "false", text that Boolean.parseBoolean reads as
                        // true stores "true", and other text leaves it unchanged.
                        if (_adminBean.getShowDefaultProperties()) {
                            if (StringUtils.isNotEmpty(overrideProjectLoginModes)) {
                                if(Boolean.parseBoolean(overrideProjectLoginModes))
                                	userPref.setValue("overrideProjectLoginModes", EnumPreferenceLevels.SYSTEM, "true");
                            } else {
                            	userPref.setValue("overrideProjectLoginModes", EnumPreferenceLevels.SYSTEM, "false");
                            }
                        }

                        // setValues is skipped for an empty map, but save still runs, so the
                        // override flag above is written either way.
                        if (!modifiedWebPreferences.isEmpty()) {
                            userPref.setValues(modifiedWebPreferences);
                        }

                        userPref.save();
                    } catch (PreferencesException e) {
                        _adminBean.afterSave(modifiedWebPreferences, e);

                        WebAppException wax = new WebAppException("Exception caught when saving preferences: " + e.getLocalizedMessage(), -22, e);
                        if (Log.logger.isLoggable(Level.WARNING)) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                        }
                        throw wax;
                    }
                }

                // If current server is connected, then update its cluster node

                if (_adminBean.getConnectedServer()) {
                    // When the bean marks the server connected, the live cluster node also gets
                    // the new pool size, load balance factor and keep-alive. Here any non-empty
                    // keepAlive turns it on.
                    WebClusterNode node = null;
                    try {
                        WebClusterAdmin cnsConnector = WebObjectsFactory.getInstance().getClusterAdmin();
                        // The cluster is refreshed before the lookup; a null node skips the update
                        // without an error.
                        cnsConnector.refreshCluster(null);
                        node = cnsConnector.getClusterNode(servername);

                        if (node != null) {
                            // Both values are parsed as plain integers from the form text saved
                            // above.
                            node.setConnectionPoolSize(Integer.parseInt(maxPoolSize));
                            node.setLoadBalanceFactor(Integer.parseInt(lbFactor));

                            if (keepAlive != null && keepAlive.length() > 0){
                                node.setKeepAlive(true);
                            } else{
                                node.setKeepAlive(false);
                            }
                        }
                    } catch (WebObjectsException e) {
                        WebAppException wax = new WebAppException("Exception caught when updating the cluster: " + e.getMessage(), e);
                        if (Log.logger.isLoggable(Level.WARNING)) {
                            Log.logger.logp(Level.WARNING, CLASS_NAME, "processSaveServer", "(" + wax.getErrorCode() + ") " + wax.getMessage(), e);
                        }
                        throw wax;
                    }
                }

                // Default properties push the two timeouts through AdminServersHelper. A named
                // server is instead added to the admin servers file as unconnected if it is not
                // there yet; an existing entry is left as it is.
                if (_adminBean.getShowDefaultProperties()) {
                    AdminServersHelper.setIServerTimeouts(requestTimeOut, serverBusyTimeOut);
                } else {
                    AdminServersList servers = _adminBean.loadAdminServersFile();
                    final AdminServer container = (AdminServer) servers.get(servername);
                    if (container == null) {
                        AdminServer newserver = null;
                        newserver = new AdminServer();
                        newserver.setName(servername);
                        newserver.setConnected(false);

                        servers.put(servername, newserver);

                        _adminBean.createAdminServersFile(servers);
                    }
                }
            }

            // Also reached for localhost, so that case returns with all view flags cleared and
            // nothing saved.
            _adminBean.setShowServerProperties(false);
            _adminBean.setConnectedServer(false);
            _adminBean.setDisConnectedServer(false);
            _adminBean.setShowDefaultProperties(false);
            _adminBean.setNewServer(false);
        } finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "processSaveServer");
            }
        }
    }

    /**
     * The type returned here is the one setWebComponent casts to.
     */
    public Class getSupportedWebComponentType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedWebComponentType", "Property value", AdminBean.class);
        }
        return AdminBean.class;
    }

    /**
     * Builds a server session for the server named in argument 60001, using the auth mode and
     * credentials from the event. It also stores that name on the bean, which the trust-token
     * handlers use for the file name and the delete call.
     */
    private WebIServerSession setupSession(WebEvent webEvent)
            throws WebObjectsException {
        _adminBean.setServerName(webEvent
                .getArgumentValue(60001));

        String authModeAsString = webEvent
                .getArgumentValue(3041);
        // The auth mode defaults to 1 when argument 3041 is missing, not a number, or 0; "abc" and
        // "0" both give 1.
        int authMode = 0;
        if (authModeAsString != null) {
            try {
                authMode = Integer.parseInt(authModeAsString);
            } catch (NumberFormatException numberformatexception) {
            }
        }
        if (authMode == 0) {
            authMode = 1;
        }

        String login = null;
        String password = null;
        String twoStepVerificationCode = null;

        // only these authentication modes take login credentials
        if (authMode == 16
                || authMode == 32
                || authMode == 1) {

            // For other modes, login, password and code stay null, and those nulls are still
            // passed to the session.
            login = webEvent.getArgumentValue(3039);
            password = webEvent.getArgumentValue(3040);
            twoStepVerificationCode = webEvent.getArgumentValue(3183);
        }

        WebIServerSession webiSession = WebObjectsFactory.getInstance()
                .getIServerSession();

        // The server name comes back from the bean, where it was just set from argument 60001.
        webiSession.setServerName(_adminBean.getServerName());
        webiSession.setAuthMode(authMode);
        webiSession.setLogin(login);
        webiSession.setPassword(password);
        // The two-step code is set only when non-empty, so an empty field is not sent as a code.
        if (StringUtils.isNotEmpty(twoStepVerificationCode)) {
            webiSession.setTwoStepVerificationCode(twoStepVerificationCode);
        }
        // The ID itself is discarded. The call runs before the session is returned, so any
        // WebObjectsException it throws reaches the caller's catch here.
        webiSession.getSessionID();

        return webiSession;
    }
}
