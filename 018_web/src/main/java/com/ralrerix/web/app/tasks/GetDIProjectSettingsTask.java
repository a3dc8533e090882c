/*
 * Collects what a data import client needs to know about the current user and project into one
 * block named DIParams, and sets it as the root block of the task's primary output. The values
 * come from four sources: features of the web component, numbered user privileges and project
 * settings from the server session, app preferences, and server feature flags checked through the
 * object server with the session ID. The private helpers cover the flags that need more than one
 * test, combining version checks with feature flag checks. A web object failure is rethrown
 * wrapped in a TaskException; any other failure becomes a TaskException that carries only its
 * message.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportSource;
import com.ralrerix.web.objects.admin.ObjectLock;
import com.ralrerix.web.objects.admin.ObjectLockSource;
import com.ralrerix.web.objects.admin.WebObjectsAdminException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IDSSXMLObjectServer;
import com.ralrerix.webapi.MSTRWebAPIException;

public class GetDIProjectSettingsTask extends WebComponentTask
{

    /**
     * Registers the session state parameter that processRequest later reads under the name
     * sessionState.
     */
    public GetDIProjectSettingsTask(String desc)
    {
        addSessionStateParam(false, null);
    }

    /**
     * No-argument constructor; it delegates with a fixed description.
     */
    public GetDIProjectSettingsTask()
    {
        this("Task to get Data Import related project settings.");
    }

    public void processRequest(TaskRequestContext context, TaskOutput taskoutput) throws TaskException
    {
        WebIServerSession clientSession = context.getWebIServerSession("sessionState", null);
        WebObjectsFactory objectsFactory = clientSession.getFactory();
        WebReportSource reportSource = objectsFactory.getReportSource();
        ObjectLockSource objLockSource = objectsFactory.getObjectLockSource();
        ObjectLock objLock = null;
        // The context must be a BeanTaskRequestContext, and getAppContext also casts it to
        // AppTaskRequestContext. Any other context type fails with ClassCastException here,
        // outside the try, before any block is built.
        BeanTaskRequestContext beantaskrequestcontext = (BeanTaskRequestContext) context;
        AppContext appContext = getAppContext(context);
        // The bean is prepared before its web component is read, and that component answers every
        // isFeatureAvailable check below.
        prepareBean(beantaskrequestcontext);
        WebComponent wc = beantaskrequestcontext.getWebComponent();
        try
        {
            blockFactory = BlockFactory.getInstance();
            // The properties filled through getProperty are looked up in the block made under the
            // DIParams name rather than created. The later ones use setOrCreateProperty with an
            // explicit type name.
            Block block = blockFactory.newBlock(BLK_DIPARAMS);
            block.getProperty(BLP_DIPARAMS_PRIV_IMPORT_DB).setValue(wc.isFeatureAvailable("web-import-database"));
            block.getProperty(BLP_DIPARAMS_PRIV_ACCESS_DATA_FROM_FILES).setValue(wc.isFeatureAvailable("access-data-from-files"));
            block.getProperty(BLP_DIPARAMS_PRIV_ACCESS_DATA_FROM_CLOUD_APP).setValue(wc.isFeatureAvailable("access-data-from-cloud-app"));
            block.getProperty(BLP_DIPARAMS_PRIV_CREATE_REPORT).setValue(wc.isFeatureAvailable("web-define-view-report"));
            block.getProperty(BLP_DIPARAMS_PRIV_CREATE_ANALYSIS).setValue(wc.isFeatureAvailable("create-analysis"));
            // True only when both the document design feature and the document execution feature
            // are available.
            block.getProperty(BLP_DIPARAMS_PRIV_CREATE_RWD).setValue((wc.isFeatureAvailable("documents-design-mode") && wc.isFeatureAvailable("document-execution")));
            block.getProperty(BLP_DIPARAMS_PRIV_SUBSCRIPTIONS).setValue(wc.isFeatureAvailable("subscriptions"));
            block.getProperty(BLP_DIPARAMS_PRIV_SHARE).setValue(wc.isFeatureAvailable("web-use-sharing-editor"));
            block.getProperty(BLP_DIPARAMS_PRIV_DELETE).setValue(wc.isFeatureAvailable("manage_objects"));
            block.getProperty(BLP_DIPARAMS_PRIV_ADMIN).setValue(wc.isFeatureAvailable("administrator"));
            block.getProperty(BLP_DIPARAMS_PRIV_REPUBLISH).setValue(wc.isFeatureAvailable("web-execute-cube-report"));
            block.setOrCreateProperty(BLP_DIPARAMS_CAN_SUBSCRIBE, "Boolean", wc.isFeatureAvailable("scheduling"));
            block.setOrCreateProperty(BLP_DIPARAMS_CAN_SEND_NOW, "Boolean", wc.isFeatureAvailable("use-send-preview-now"));
            block.setOrCreateProperty(BLP_DIPARAMS_USER_NAME, "String", clientSession.getUserInfo(true).getName());
            block.setOrCreateProperty(BLP_DIPARAMS_PRIV_SET_OAUTH_PARAMS, "Boolean", clientSession.checkUserPrivilege(257));
            block.setOrCreateProperty(BLP_DIPARAMS_CONNECTOR_CONFIG, "String", PreferencesMgr.getInstance().getUserPreferences(clientSession).getValue("diConnectorConfig"));
            block.setOrCreateProperty(BLP_DIPARAMS_CONFIGURE_PROJECT_BASIC, "Boolean", clientSession.checkUserPrivilege(171));
            block.setOrCreateProperty(BLP_DIPARAMS_USE_DATABASE_INSTANCE_MANAGER, "Boolean", clientSession.checkUserPrivilege(57));
            block.setOrCreateProperty(BLP_DIPARAMS_USE_SCHEDULE_MANAGER, "Boolean", clientSession.checkUserPrivilege(58));
            try
            {
                // Queries the lock with the project ID and two fixed numeric arguments. An admin
                // failure becomes a TaskInternalException, and a bad argument becomes a
                // TaskRequestMalformedException.
                objLock = objLockSource.queryObjectLock(clientSession.getProjectID(), 32, 9);
                int lockState;

                lockState = objLock.getState();
                WebObjectInfo info = objLock.getOwner();
                // Any state other than 0 counts as locked. The owner name is written only when an
                // owner is returned, so the block can lack projectLockedOwner.
                block.setOrCreateProperty(BLP_DIPARAMS_PROJECT_LOCKED, "Boolean", lockState != 0);
                if (info != null)
                {
                    block.setOrCreateProperty(BLP_DIPARAMS_PROJECT_LOCKED_OWNER, "String", info.getName());
                }
            }
            catch (WebObjectsAdminException badminexception)
            {
                throw new TaskInternalException(badminexception);
            }
            catch (IllegalArgumentException illegalargumentexception)
            {
                throw new TaskRequestMalformedException(illegalargumentexception);
            }
            // Each numbered project setting is copied only when it comes back non-empty; otherwise
            // that property is left untouched.
            String uploadSizeLimit = reportSource.getDIProjectSettings(115);
            if (StringUtils.isNotEmpty(uploadSizeLimit))
            {
                block.getProperty(BLP_DIPARAMS_UPLOAD_SIZE_LIMIT).setValue(uploadSizeLimit);
            }
            String cubeQuota = reportSource.getDIProjectSettings(116);
            if (StringUtils.isNotEmpty(cubeQuota))
            {
                block.getProperty(BLP_DIPARAMS_CUBE_QUOTE).setValue(cubeQuota);
            }
            String urlImport = reportSource.getDIProjectSettings(128);
            if (StringUtils.isNotEmpty(urlImport))
            {
                // The import switches are true for anything except "0": "0" gives false, while "1"
                // or any other non-empty text gives true.
                block.getProperty(BLP_DIPARAMS_ENABLE_URL_IMPORT).setValue(!"0".equals(urlImport));
            }
            String httpImport = reportSource.getDIProjectSettings(129);
            if (StringUtils.isNotEmpty(httpImport))
            {
                block.getProperty(BLP_DIPARAMS_ENABLE_HTTP_IMPORT).setValue(!"0".equals(httpImport));
            }
            String ftpImport = reportSource.getDIProjectSettings(130);
            if (StringUtils.isNotEmpty(ftpImport))
            {
                block.getProperty(BLP_DIPARAMS_ENABLE_FTP_IMPORT).setValue(!"0".equals(ftpImport));
            }
            String fileImport = reportSource.getDIProjectSettings(131);
            if (StringUtils.isNotEmpty(fileImport))
            {
                block.getProperty(BLP_DIPARAMS_ENABLE_FILE_IMPORT).setValue(!"0".equals(fileImport));
            }
            // Session recovery is reported only outside a portlet, and only when the preference is
            // exactly "1". It is stored as the integer 1 or 0, not as a Boolean.
            final boolean enableSessionRecovery = !isPortlet(context)
                    && "1".equals(appContext.getPreferences().getValue("enableAutomaticSessionRecovery"));
            block.setOrCreateProperty(BLP_DIPARAMS_ENABLE_SESSION_RECOVERY, "Integer", enableSessionRecovery ? 1
                    : 0);
            // The idle time of the active app session is turned to text and parsed back so that it
            // is stored as an Integer. Text that is not a plain int throws NumberFormatException,
            // which the outer catch turns into a TaskException.
            block.setOrCreateProperty(BLP_DIPARAMS_MAX_SESSION_IDLE_TIME, "Integer", Integer.parseInt(String
                    .valueOf(BeanHelper.getMaxSessionIdleTime(
                            appContext, appContext.getAppSessionManager().getActiveSession()))));
            // Both timeout preferences must hold integer text. A missing or non-numeric value
            // throws NumberFormatException, and the request fails with a TaskException that
            // carries only the message.
            block.setOrCreateProperty(BLP_DIPARAMS_TIME_BEFORE_SESSION_TIMEOUT_WARNING, "Integer", Integer
                    .parseInt(appContext.getPreferences().getValue("timeBeforeSessionTimeoutWarning")));
            block.setOrCreateProperty(BLP_DIPARAMS_ENABLE_WRANING_TIMEOUT, "Integer", Integer.parseInt(appContext
                    .getPreferences().getValue("enableWarningSessionTimeout")));
            block.setOrCreateProperty(BLP_DIPARAMS_VI_EXEC_FLASH, "Boolean", wc.isFeatureAvailable("flashvi"));
            block.setOrCreateProperty(BLP_DIPARAMS_VI_EXEC_SMART, "Boolean", wc.isFeatureAvailable("run-vi-smart"));
            // These server feature flags are looked up by name with the session ID through the
            // server session instance, not through the web component.
            block.setOrCreateProperty(BLP_DIPARAMS_HADOOP_GATEWAY_FEATURE, "Boolean",
                    DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                            .IsFeatureEnabled(clientSession.getSessionID(), "BD/HadoopGateway"));
            block.setOrCreateProperty(BLP_DIPARAMS_HIERARCHY_ATTRIBUTE_FEATURE, "Boolean",
                    DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                            .IsFeatureEnabled(clientSession.getSessionID(), "DM/FROnDB"));
            // True when the server version compares equal to or later than the fixed version text,
            // so a server at exactly that build already counts as supported.
            block.setOrCreateProperty(BLP_DIPARAMS_SUPPORT_NATIVE_APP_OAUTH2, "Boolean",
                    StringUtils.compareFullServerVersionInOrder(clientSession.getServerVersion(), "11.2.0000.34060") >= 0);
            // server feature "SAPHanaSQL/CData"
            block.setOrCreateProperty(BLP_DIPARAMS_CDATA_ODATA_FEATURE, "Boolean",
                    DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                            .IsFeatureEnabled(clientSession.getSessionID(), "SAPHanaSQL/CData"));

            // server feature "GW/CloudConnector"
            block.setOrCreateProperty(BLP_DIPARAMS_CLOUD_CONNECTOR_FEATURE, "Boolean",
                    DSSXMLClassFactory.getServerSessionInstance().getObjectServer()
                            .IsFeatureEnabled(clientSession.getSessionID(), "GW/CloudConnector"));
            // Needs both a minimum server version and an enabled feature flag.
            block.setOrCreateProperty(BLP_DIPARAMS_GATEWAY_AGENT_FEATURE, "Boolean",
                    isGatewayAgentFeatureEnabled(clientSession));

            //  Workday connector
            block.setOrCreateProperty("GD/Workday", "Boolean",
                    isFeatureSupported(clientSession, "GD/Workday", "5244A2433B504C3E85B50BB6EDA00E25"));

            //  LiveConnect with cache engine feature
            block.setOrCreateProperty(BLP_DIPARAMS_ENGINE_LIVE_CONNECT_WITH_CACHE, "Boolean",
                    isEngineLiveConnectWithCacheEnabled(clientSession));

            //  Realtime Analytics connector
            block.setOrCreateProperty("GD/RealtimeAnalytics", "Boolean",
                    isFeatureSupported(clientSession, "GD/RealtimeAnalytics", "05317C94D0394702A6418C2375A217B2"));
            //  The IAM connector
            block.setOrCreateProperty("GD/IAM", "Boolean",
                    isFeatureSupported(clientSession, "GD/IAM", "2371D5E44A5FC386EF4FD68BBF159EE8"));
            //  check for the support of Oracle Cloud Wallet
            block.setOrCreateProperty(BLP_DIPARAMS_SUPPORT_ORACLE_CLOUD_WALLET, "Boolean",
                    isOracleCloudWalletSupported(clientSession));

            block.setOrCreateProperty(BLP_DIPARAMS_SALESFORCE_SEARCH_FEATURE, "Boolean",
                    isFeatureSupported(clientSession, "SF/Search", "E225A58949E710C617BE2898ADE43F7D"));

            block.setOrCreateProperty(BLP_DIPARAMS_HAS_FFSQL_PRIVILEGE, "Boolean", clientSession.checkUserPrivilege(122));
            
            // Use feature flag "Server/AllowHTMLContent" to control the HTML Content option in VI
            block.setOrCreateProperty(BLP_DIPARAMS_ENABLE_HTML_CONTENT, "Boolean",
                    (clientSession.checkUserPrivilege(201) || clientSession.checkUserPrivilege(218))
                    && !(wc.isFeatureAvailable("encode-html-content"))
                    && isFeatureExistedButNotEnabled(clientSession, "Server/AllowHTMLContent", "A296489949161E79AFA328BECDD86BCA"));

            block.setOrCreateProperty("CC/TableVersions", "Boolean",
                    isFeatureSupported(clientSession, "CC/TableVersions", "B60F88B80B4047AEBEE09A36D0E36D65"));

            // The block is attached only after every property is set, so any failure above leaves
            // the task without a root block.
            context.setRootBlock(block, taskoutput.getPrimaryContent(true));
        }
        catch (WebObjectsException webobjectsexception)
        {
            throw new TaskException(webobjectsexception);
        }
        catch (Exception e)
        {
            // Every other failure lands here, including NumberFormatException from preference
            // parsing, and keeps only its message.
            throw new TaskException(e.getMessage());
        }
    }

    private AppContext getAppContext(TaskRequestContext requestContext)
    {
        // Casts to AppTaskRequestContext, so callers must pass such a context.
        return ((AppTaskRequestContext) requestContext).getAppContext();
    }

    private boolean isPortlet(TaskRequestContext context)
    {
        // A request counts as a portlet request when the app context's request keys hold at least
        // one value for a fixed key.
        return getAppContext(context).getRequestKeys().getValueCount("mstrwid") > 0;
    }

    private boolean isOracleCloudWalletSupported(WebIServerSession clientSession)
            throws WebObjectsException, MSTRWebAPIException
    {
        // Uses strictly greater than the fixed version, unlike the at-least tests elsewhere, so a
        // server at exactly that version reports false.
        return StringUtils.compareFullServerVersionInOrder(
                clientSession.getServerVersion(), "11.3.0200.19374") > 0;
    }

    private boolean isGatewayAgentFeatureEnabled(WebIServerSession clientSession)
            throws WebObjectsException, MSTRWebAPIException
    {
        // The && short-circuits, so the object server is not asked about the gateway agent flag
        // when the server version is below the threshold.
        return (StringUtils.compareFullServerVersionInOrder(clientSession.getServerVersion(), "11.3.0000.16596") >= 0) &&
                DSSXMLClassFactory.getServerSessionInstance().getObjectServer().IsFeatureEnabled(clientSession
                        .getSessionID(), "GD/DataGatewayAgent");
    }

    private boolean isEngineLiveConnectWithCacheEnabled(WebIServerSession clientSession)
            throws WebObjectsException, MSTRWebAPIException
    {
        // Reads the AEVersion item from the project's "System Objects Version" property set. A
        // missing set or a missing item leaves support false.
        WebPropertySet properties = clientSession.getFactory().getProjectSource().getProjectProperties("System Objects Version");
        IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
        boolean isSupported = false;
        if (properties != null)
        {
            final WebProperty item = properties.findItemByName("AEVersion");
            if (item != null)
            {
                final String AEVersion = item.getValue();
                // AEVersion must be integer text: "12" gives false and "13" or higher passes.
                // Non-numeric text throws NumberFormatException to the caller.
                if (!StringUtils.isEmpty(AEVersion) && Integer.parseInt(AEVersion) >= 13)
                {
                    isSupported = true;
                }
            }
        }
        // Besides the version test, the flag with the fixed ID must exist and the named feature
        // must be enabled. The existence check runs first and ends the chain when it is false.
        return isSupported &&
                objectServer.isFeatureFlagExisted(clientSession.getSessionID(), "E920AE31F1734BAD8022C426B3050701") &&
                objectServer.IsFeatureEnabled(clientSession.getSessionID(), "Engine/LiveConnectWithCache");
    }

    /**
     * True only when the flag identified by featureFlag exists on the server and the feature named
     * by featureMappingName is enabled for the session. Enablement is not queried when the flag is
     * absent.
     */
    private boolean isFeatureSupported(WebIServerSession clientSession, String featureMappingName, String featureFlag)
            throws WebObjectsException, MSTRWebAPIException
    {
        IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
        return objectServer.isFeatureFlagExisted(clientSession.getSessionID(), featureFlag) &&
                objectServer.IsFeatureEnabled(clientSession.getSessionID(), featureMappingName);

    }

    /**
     * Counterpart of isFeatureSupported: true when the flag exists but the named feature is
     * disabled, and false when the flag is missing.
     */
    private boolean isFeatureExistedButNotEnabled(WebIServerSession clientSession, String featureMappingName, String featureFlag)
            throws WebObjectsException, MSTRWebAPIException
    {
        IDSSXMLObjectServer objectServer = DSSXMLClassFactory.getServerSessionInstance().getObjectServer();
        return objectServer.isFeatureFlagExisted(clientSession.getSessionID(), featureFlag) &&
                !objectServer.IsFeatureEnabled(clientSession.getSessionID(), featureMappingName);

    }

    /**
     * Assigned at the start of each processRequest and used only there.
     */
    private BlockFactory blockFactory;
    /**
     * Name of the block created for the response; the constants below are the property names
     * written into it.
     */
    protected static final String BLK_DIPARAMS = "DIParams";
    protected static final String BLP_DIPARAMS_PRIV_IMPORT_DB = "ImportDatabase";
    protected static final String BLP_DIPARAMS_PRIV_ACCESS_DATA_FROM_FILES = "AccessDataFromFiles";
    protected static final String BLP_DIPARAMS_PRIV_ACCESS_DATA_FROM_CLOUD_APP = "AccessDataFromCloudApp";
    protected static final String BLP_DIPARAMS_PRIV_CREATE_REPORT = "CreateViewReport";
    protected static final String BLP_DIPARAMS_PRIV_CREATE_ANALYSIS = "CreateAnalysis";
    protected static final String BLP_DIPARAMS_PRIV_CREATE_RWD = "CreateReportServices";
    protected static final String BLP_DIPARAMS_UPLOAD_SIZE_LIMIT = "UploadSizeLimit";
    protected static final String BLP_DIPARAMS_CUBE_QUOTE = "CubeQuota";
    protected static final String BLP_DIPARAMS_ENABLE_URL_IMPORT = "EnableURLImport";
    protected static final String BLP_DIPARAMS_ENABLE_HTTP_IMPORT = "EnableHttpImport";
    protected static final String BLP_DIPARAMS_ENABLE_FTP_IMPORT = "EnableFTPImport";
    protected static final String BLP_DIPARAMS_ENABLE_FILE_IMPORT = "EnableFileImport";
    protected static final String BLP_DIPARAMS_ENABLE_SESSION_RECOVERY = "enableAutomaticSessionRecovery";
    protected static final String BLP_DIPARAMS_MAX_SESSION_IDLE_TIME = "maxSessionIdleTime";
    protected static final String BLP_DIPARAMS_TIME_BEFORE_SESSION_TIMEOUT_WARNING = "timeBeforeSessionTimeoutWarning";
    protected static final String BLP_DIPARAMS_ENABLE_WRANING_TIMEOUT = "enableWarningSessionTimeout";
    protected static final String BLP_DIPARAMS_CAN_SUBSCRIBE = "canSubscribe";
    protected static final String BLP_DIPARAMS_CAN_SEND_NOW = "canSendNow";
    /**
     * These are package-private, so they are visible only within this package, whereas the
     * protected names above are also visible to subclasses outside it.
     */
    static final String BLP_DIPARAMS_PRIV_DELETE = "Delete";
    static final String BLP_DIPARAMS_PRIV_SHARE = "Share";
    static final String BLP_DIPARAMS_PRIV_SUBSCRIPTIONS = "Subscriptions";
    static final String BLP_DIPARAMS_PRIV_REPUBLISH = "Republish";
    static final String BLP_DIPARAMS_PRIV_ADMIN = "Admin";
    static final String BLP_DIPARAMS_USER_NAME = "userName";
    static final String BLP_DIPARAMS_VI_EXEC_FLASH = "flashVI";
    static final String BLP_DIPARAMS_VI_EXEC_SMART = "smartVI";
    static final String BLP_DIPARAMS_PROJECT_LOCKED = "projectLocked";
    static final String BLP_DIPARAMS_PROJECT_LOCKED_OWNER = "projectLockedOwner";
    static final String BLP_DIPARAMS_PRIV_SET_OAUTH_PARAMS = "SetOAuthParams";
    static final String BLP_DIPARAMS_CONNECTOR_CONFIG = "connectorConfig";
    static final String BLP_DIPARAMS_CONFIGURE_PROJECT_BASIC = "configureProjectBasic";
    static final String BLP_DIPARAMS_USE_DATABASE_INSTANCE_MANAGER = "useDatabaseInstanceManager";
    static final String BLP_DIPARAMS_USE_SCHEDULE_MANAGER = "useScheduleManager";
    static final String BLP_DIPARAMS_HADOOP_GATEWAY_FEATURE = "hadoopGatewayFeature";
    static final String BLP_DIPARAMS_HIERARCHY_ATTRIBUTE_FEATURE = "hierarchyAttributeFeature";
    static final String BLP_DIPARAMS_SUPPORT_NATIVE_APP_OAUTH2 = "supportNativeAppOAuth2";
    static final String BLP_DIPARAMS_CDATA_ODATA_FEATURE = "CDataODataFeature";
    static final String BLP_DIPARAMS_CLOUD_CONNECTOR_FEATURE = "cloudConnectorFeature";
    static final String BLP_DIPARAMS_IS_MCI = "isMCI";
    static final String BLP_DIPARAMS_GATEWAY_AGENT_FEATURE = "gatewayAgentFeature";
    static final String BLP_DIPARAMS_HAS_FFSQL_PRIVILEGE = "hasFFSQLPrivilege";
    static final String BLP_DIPARAMS_ENGINE_LIVE_CONNECT_WITH_CACHE = "engineLiveConnectWithCache";
    static final String BLP_DIPARAMS_SUPPORT_ORACLE_CLOUD_WALLET = "supportOracleCloudWallet";
    static final String BLP_DIPARAMS_SALESFORCE_SEARCH_FEATURE = "salesforceSearchFeature";
    static final String BLP_DIPARAMS_ENABLE_HTML_CONTENT = "enableHTMLContent";
    private static final String TASK_DESC = "Task to get Data Import related project settings.";

}
