/*
 * Manages the list of administered servers: it loads that list from an XML file, connects the
 * servers, reconciles them with live cluster membership and renders the admin markup.
 * doCollectData runs the fixed sequence. It loads the file, connects the listed servers, applies
 * timeouts and a failure tolerance from system default preferences, refreshes the cluster cache,
 * adds cluster nodes missing from the file and then marks each listed server connected or not.
 * generateOutput then picks a style from the view flags and the style property, and doFlatState
 * saves and restores most of those flags between requests. Server names are keyed in upper case
 * using the English locale throughout.
 */
package com.ralrerix.web.admin.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.config.ConfigException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.admin.AdminServer;
import com.ralrerix.web.admin.AdminServersList;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AbstractPersistableAppComponent;
import com.ralrerix.web.app.beans.AppEventHandlerFactory;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.controller.ControllerHelper;
import com.ralrerix.web.objects.WebCluster;
import com.ralrerix.web.objects.WebClusterAdmin;
import com.ralrerix.web.objects.WebClusterNode;
import com.ralrerix.web.objects.WebClusters;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.transform.KeyDoesNotExistException;
import com.ralrerix.web.transform.TransformDoesNotExistException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Holds per-instance view flags, the loaded server list and the cached cluster objects; each
 * request's doCollectData repopulates the list and the cluster cache before rendering.
 */
class AdminBeanImpl extends AbstractPersistableAppComponent implements AdminBean
{
    /**
     * Both show-server flags start true and are only read and written through their accessors
     * here; neither is saved by doFlatState.
     */
    private boolean showConnectedServers = true;
    private boolean showUnConnectedServers = true;
    /**
     * Filled by loadAdminServersFile and keyed by upper-case server name; it stays null until that
     * method runs, which is why updateConnectedServers checks for null before using it.
     */
    private AdminServersList _adminServerList = null;
    private boolean showDefaultProperties = false;

    /**
     * An empty or null style means no explicit style, so generateOutput falls through to choosing
     * a style from the view flags.
     */
    private String _style = "";

    /**
     * Together with showDefaultProperties, this decides whether generateOutput renders the
     * properties style or the server lists.
     */
    private boolean showServerProperties = false;
    private boolean showSSOTrustCreation = false;
    
    /**
     * Used to build the token file path and, upper-cased, to look up per-server system default
     * preferences.
     */
    private String serverName = "";
    private boolean connectedServer = false;
    private boolean disConnectedServer = false;
    private boolean newServer = false; 
    /**
     * A single field behind both the trust-creation error accessors and the server error
     * accessors, so setting one replaces the other.
     */
    private WebException serverError = null;
    /**
     * Defaults to false and, like showSSOTrustCreation and the style, is not part of the flat
     * state written by doFlatState.
     */
    private boolean showUsherConfig;
    
	/**
     * Creates the bean, passing the flag on to the superclass constructor.
     * 
     * @param dummy flag passed to the superclass constructor
     */
	AdminBeanImpl (boolean dummy)
    {
        // The flag is only forwarded; this class does not read it.
        super (dummy);
    }
	
	/**
	 * Constructor
	 */
	public AdminBeanImpl()
	{
        // The public constructor always passes true to the superclass through the package-private
        // one.
        this(true);
	}

    /**
     * Used as the source class name in every log record this class writes.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.admin.beans.AdminBeanImpl";
	/**
	 * Null means the last save reported no validation errors; only afterSave assigns it.
	 */
	private PreferencesException validationErrors;
    
	/* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AbstractPersistableAppComponent#afterSave(java.util.Map, com.ralrerix.web.preferences.PreferencesException)
     */
    public void afterSave(Map preferences, PreferencesException validationErrors)
    {
        
        if (Log.logger.isLoggable(
                Level.FINE)) {
            Object parames[] = new Object[]{
                    preferences,
                    validationErrors};
            Log.logger.entering(CLASS_NAME, "afterSave", parames);
        }

        // Each save replaces the previous result, so a save passing null clears errors recorded by
        // an earlier one.
        this.validationErrors = validationErrors;

        if (Log.logger.isLoggable(
                Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "afterSave");
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.app.beans.AbstractPersistableAppComponent#hasValidationErrors()
     */
    public boolean hasValidationErrors()
    {
        // Reports only whether afterSave last received a non-null exception, not how many
        // preferences failed.
        Boolean result = (this.validationErrors != null) ? Boolean.TRUE
                : Boolean.FALSE;
        if ( Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "hasValidationErrors",
                    "Property value", result);
        }
        return result.booleanValue();
    }
    
    public boolean isTokenExists()
    {
    	// Delegates to getTokenFile, so an invalid server name makes this throw
    	// IllegalArgumentException instead of returning false.
    	File tokenFile = getTokenFile();
    	return tokenFile.exists();
    	
    }

    public File getTokenFile()
    {
    	
        // The location is joined to the server name with no separator added. For example,
        // "WEB-INF/xml/" and "SRV1" give "WEB-INF/xml/SRV1.token", so the configured location must
        // carry its own trailing separator.
        String tokenFileLocation = getAppContext().getConfigParameter("serverConfigFilesDefaultLocation");
        String strTokenFile = tokenFileLocation+serverName+".token";
        String s = getAppContext().getRealPath(strTokenFile);
        File tokenFile = new File(s);
        // The base path is the location plus ".token" and serves only as a reference file whose
        // folder the token file has to share.
        String base = getAppContext().getRealPath(tokenFileLocation + ".token");
        // A name such as "../SRV1" resolves to a parent folder different from the base's, so an
        // exception is thrown. When the base path cannot be resolved to a real path, the check is
        // skipped.
        if (base != null && !isInSameFolder(tokenFile, new File(base))) {
            throw new IllegalArgumentException("Invalid server name: " + serverName);
        }

        
    	
		return tokenFile;
    	
    }

    private static boolean isInSameFolder(File file, File reference) {
        try {
            // Canonical forms resolve ".." segments and links before the parent folders are
            // compared, so two spellings of the same folder count as equal.
            File parent = file.getCanonicalFile().getParentFile();
            File referenceParent = reference.getCanonicalFile().getParentFile();
            // Two files that both have no parent count as being in the same folder.
            return (parent == null) ? referenceParent == null : parent.equals(referenceParent);
        } catch (IOException e) {
            // A path that cannot be made canonical counts as a different folder, which makes
            // getTokenFile throw.
            return false;
        }
    }

    /**
     * Return whether the given preference name caused a validation error
     * 
     * @param preferenceName
     * @return
     * @see com.ralrerix.web.app.beans.WebValidationErrorAware#isValidPreference(java.lang.String)
     */
    public boolean isValidPreference(String preferenceName) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isValidPreference", preferenceName);
        }

        // Every property is valid until proven invalid
        Boolean result = Boolean.TRUE;
        // A preference is invalid only when the last save reported errors and that exact name is a
        // key in the map of validation exceptions.
        if ((this.validationErrors != null)
                && (this.validationErrors.getValidationExceptions().get(
                        preferenceName) != null)) {
            result = Boolean.FALSE;
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isValidPreference", result);
        }

        return result.booleanValue();
    }
    /**
     * Overridden superclass method to grab state and connect servers.
     * 
     * @see com.ralrerix.web.beans.WebDataProvider#doCollectData()
     */
    public void doCollectData()
    {
        // Superclass collection runs first, before the server list is loaded.
        super.doCollectData();
        
        // The file is reread on every collect, replacing any list kept from an earlier request.
        _adminServerList = loadAdminServersFile();
        
        // Servers are connected before timeouts and the failure tolerance are set, so those
        // settings are applied only after this connection step.
        AdminServersHelper.connectIServers(_adminServerList); 
        setServerTimeouts(); 
        setServerConnectionFailureTolerance();
        
        // refresh cluster
        try {
          // Clearing the cache forces getClusters to refresh from the cluster admin; without it,
          // the cached clusters from a previous collect would be reused.
          _clusters = null;
          getClusters();
        } catch (WebObjectsException e) {
          // The failure is only logged here; the next two steps call getClusters again and throw
          // WebAppRuntimeException if it fails there.
          Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "EXCEPTION", e);
          // does not flag error - do nothing
        }
       
        // update admin servers file with connected servers not in admin servers file
        // if any.
        updateAdminServersFileForConnectedServers();
        
        // mark servers either connected or disconnected
        updateConnectedServers();
    }

    /**
     * Generate output using the bean's transform or the matching style.
     * 
     * @see com.ralrerix.web.beans.Renderable#generateOutput()
     */
    public MarkupOutput generateOutput()
    {
        MarkupOutput output = null;
        // A bean-level transform takes precedence, then an explicit style, then the view flags.
        if (hasTransform()) {
            try {
                output = this.transform(); 
            }
            catch (TransformDoesNotExistException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "generateOutput", "EXCEPTION", e);
                // A missing transform is rethrown unchecked, so rendering stops instead of
                // returning null.
                throw new WebAppRuntimeException(e);
            }
        } 
        else if (_style != null && _style.length() > 0) {
        	// The explicit style is used as given, with no fallback when it names no transform.
        	output = transformWithStyle(_style);
        }
        else if ( !getShowDefaultProperties() && !getShowServerProperties() ) {
            // No default transform, default style, or dynamic style - assume the
            // case is that we simply want to render the connected servers.
        	if (getShowSSOTrustCreation())
        	{
        		// When the two properties flags are false, trust creation is checked before the
        		// Usher configuration, so it wins when both flags are set.
        		output = transformWithStyle("CreateTrustRelationshipStyle");

        	}
        	else {
        		if (getShowUsherConfig()) {
        			output = transformWithStyle("UsherConfigStyle");	
        		}
        		else {
        		
        			// With every flag false and no style, the output is the connected servers,
        			// then the unconnected servers, then the add-server form, appended in that
        			// order.
        			output = transformWithStyle("ConnectedServersStyle");
        			output.append(transformWithStyle("UnConnectedServersStyle"));
        			showAddServerDialog(output);
        		}
        	}
        }
        else {
	        // Reached when either showDefaultProperties or showServerProperties is true, and only
	        // when no transform or explicit style applies.
	        output = transformWithStyle("ServerPropertiesStyle");
        }
        return output;
    }

    /**
     * @param style
     * @throws WebAppRuntimeException
     */
    private MarkupOutput transformWithStyle(String style) throws WebAppRuntimeException {
        MarkupOutput output;
        try
        {
            // The style is registered on the bean before the transform runs, so the transform can
            // find it by name.
            BeanHelper.addStyle(this, style);
            output = this.transform(style);
        }
        catch (TransformDoesNotExistException e1) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformWithStyle", "EXCEPTION", e1);
            // Both missing-transform and missing-key failures become the same unchecked exception
            // after being logged.
            throw new WebAppRuntimeException(e1);
        }
        catch (KeyDoesNotExistException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformWithStyle", "EXCEPTION", e);
            throw new WebAppRuntimeException(e);
        }
        return output;
    }
    
    /** WebClusterAdmin assignment used for GetClusters() */
    private WebClusterAdmin _admin;
    /** WebClusters assignment used for GetClusters() */
    private WebClusters _clusters;
	
    /** Returns the cluster admin, creating it on first use. */
    public WebClusterAdmin getClusterAdmin()
    {
        // Created on first use and then reused for the life of the bean.
        if (_admin == null) { 
    	   _admin = WebObjectsFactory.getInstance().getClusterAdmin();
        }
        return _admin;
    }
    /** Returns the clusters, loading them on first use. */
    public Enumeration getClusters() throws WebObjectsException
    {
      // Clusters are fetched only when the cache is empty; doCollectData clears it to force a
      // fresh fetch.
      if ( (_clusters == null) 
          ) { 
        WebClusterAdmin admin = getClusterAdmin();
        if ( admin != null) {
          // always refresh
          admin.refreshCluster(null);
    	  // The refresh with a null argument runs immediately before reading the clusters, so a
    	  // newly filled cache reflects the refreshed state.
    	  _clusters = admin.getClusters();
        }
      }
      // Returns null when no cluster admin was available; otherwise it returns a new enumeration
      // over the cached clusters on each call.
      return ( _clusters == null ) ? null : _clusters.elements();
    }
  
    /**
     * 
     */
    private void setServerTimeouts() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "setServerTimeouts");
        }
        try {

            // When there are no system default preferences, no timeouts are applied and the method
            // returns normally.
            Preferences sysDefaultPrefs = PreferencesMgr.getInstance()
                    .getSysDefaultPreferences();

            if (sysDefaultPrefs != null) {
                // The two values are passed as the raw preference strings, with no parsing here.
                AdminServersHelper.setIServerTimeouts(
                        sysDefaultPrefs.getValue("requestTimeOut"),
                        sysDefaultPrefs.getValue("serverBusyTimeOut"));
            }

            
        }
        catch (PreferencesException pex) {

            Log
                    .logger
                    .logp(
                            Level.WARNING,
                            CLASS_NAME,
                            "setServerTimeouts",
                            "("
                                    + pex.getErrorCode()
                                    + ") Error while trying to get the system default preferences: "
                                    + pex.getMessage());
            // Wrapped unchecked, so a preferences failure stops the rest of doCollectData.
            throw new WebAppRuntimeException(pex);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "setServerTimeouts");
            }
        }
    }
    
    /**
     * 
     */
    private void setServerConnectionFailureTolerance() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "setServerConnectionFailureTolerance");
        }
        try {

            Preferences sysDefaultPrefs = PreferencesMgr.getInstance()
                    .getSysDefaultPreferences();

            if (sysDefaultPrefs != null) {
                // Same pattern as setServerTimeouts, but for the single failure-tolerance
                // preference.
                AdminServersHelper.setIServerConnectionFailureTolerance(
                        sysDefaultPrefs.getValue("initConnectionPoolFailureTolerance"));
            }

            
        }
        catch (PreferencesException pex) {

            Log
                    .logger
                    .logp(
                            Level.WARNING,
                            CLASS_NAME,
                            "setServerConnectionFailureTolerance",
                            "("
                                    + pex.getErrorCode()
                                    + ") Error while trying to get the system default preferences: "
                                    + pex.getMessage());
            throw new WebAppRuntimeException(pex);
        }
        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "setServerConnectionFailureTolerance");
            }
        }
    }

    /**
     * 
     */
    private void updateAdminServersFileForConnectedServers() {
        // check and compare clusters returned from MI and newly connected
        // servers with admin servers file. If not in file, add to the file.
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "updateAdminServersFileForConnectedServers"); 
        }
        // Records whether any cluster node was added to the list; the file is rewritten only when
        // this is true.
        boolean modifiedAdminServerListFile = false;
        try {
            try { 
                Enumeration clusters = getClusters();
                while (clusters.hasMoreElements())
                {
                    WebCluster cluster = (WebCluster) clusters.nextElement();
                    Enumeration nodes = cluster.elements();
                    
                    while (nodes.hasMoreElements())
                    {
                        WebClusterNode node = (WebClusterNode) nodes.nextElement();
                        
                        // Lookup uses the node name upper-cased with the English locale, matching
                        // how entries are stored. For example, node "srv1" is found under "SRV1".
                        if (_adminServerList.get(node.getNodeName().toUpperCase(Locale.ENGLISH)) == null)
                        {
                            // add to admin servers list
                            AdminServer adminServer = new AdminServer();
                            adminServer.setName(node.getNodeName().toUpperCase(Locale.ENGLISH)); 
                            adminServer.setConnected(true);
                            // New entries are stored connected and under the same upper-case key
                            // used for the lookup.
                            _adminServerList.put(node.getNodeName().toUpperCase(Locale.ENGLISH), adminServer);
                            modifiedAdminServerListFile = true;                    
                        } 
                        
                        if (modifiedAdminServerListFile)
                        {
                            // store the node's settings as system default preferences
                            try
                            {
                               // Per-server preferences are fetched under the upper-case node
                               // name, so they can be found later by getServerSettings.
                               Preferences sysDefaultPrefs = PreferencesMgr.getInstance().getSysDefaultPreferences(node.getNodeName().toUpperCase(Locale.ENGLISH));
                               if (sysDefaultPrefs != null) {
                                   sysDefaultPrefs.setValue("port", String.valueOf(node.getPort())); 
                                   sysDefaultPrefs.setValue("max_pool", String.valueOf(node.getConnectionPoolSize()));
                                   sysDefaultPrefs.setValue("load_balance_factor", String.valueOf(node.getLoadBalanceFactor()));                                    
                                   sysDefaultPrefs.setValue("keep_alive", String.valueOf(node.getKeepAlive()));                                 
                                   // The port, pool size, load balance factor and keep-alive
                                   // values are written as strings and saved together.
                                   sysDefaultPrefs.save();
                               }
                            }
                            catch (PreferencesException pex)
                            {
                                pex.printStackTrace();
                                Log.logger.logp(Level.WARNING, CLASS_NAME, "updateAdminServersFileForConnectedServers", "("+pex.getErrorCode()+") Error while trying to process System Default Preferences for "+ node.getNodeName() + ": " + pex.getMessage());
                                // A preferences failure aborts the loop, so nodes later in the
                                // enumeration are neither added nor saved.
                                throw new WebAppRuntimeException(pex);
                            }             
                        }
                    }
                }
            }
            catch (WebObjectsException ex)
            {
                ex.printStackTrace();
                Log.logger.logp(Level.WARNING, CLASS_NAME, "updateAdminServersFileForConnectedServers", "("+ex.getErrorCode()+") Error obtaining cluster: " + ex.getMessage());
                throw new WebAppRuntimeException(ex); 
            }
            // Writing the file also pushes the list to AdminServersHelper through
            // createAdminServersFile.
            if (modifiedAdminServerListFile)createAdminServersFile(_adminServerList);    
        }
        finally {
            if (Log.logger.isLoggable(Level.FINEST)) {
                Log.logger.exiting(CLASS_NAME, "updateAdminServersFileForConnectedServers");
            }
        }
    }

    /**
     * 
     */
    private void updateConnectedServers() {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "updateConnectedServers");
        }
        try  {
            
            // reset connected servers
            if (_adminServerList != null)
            for (int i = 0; i < _adminServerList.size();++i)
            {
                // The list supports index access here and name lookup below.
                AdminServer adminServer = (AdminServer) _adminServerList.get(i);
                // Every entry is first cleared, so a server absent from the current clusters ends
                // up disconnected.
                adminServer.setConnected(false);
            }
            
            try {
                Enumeration clusters = getClusters();
                while (clusters.hasMoreElements())   
                {
                    WebCluster cluster = (WebCluster) clusters.nextElement();
                    Enumeration nodes = cluster.elements(); 
                    while (nodes.hasMoreElements())
                    {
                        WebClusterNode node = (WebClusterNode) nodes.nextElement();
                        // Only servers already in the list are marked connected; nodes that are
                        // not listed are ignored here.
                        if (_adminServerList != null && _adminServerList.get(node.getNodeName().toUpperCase(Locale.ENGLISH)) != null)
                        {
                            AdminServer adminServer = (AdminServer) _adminServerList.get(node.getNodeName().toUpperCase(Locale.ENGLISH));
                            adminServer.setConnected(true);
                        }
                    }
                }
            }
            catch (WebObjectsException ex)
            {
                ex.printStackTrace();
                Log.logger.logp(Level.WARNING, CLASS_NAME, "updateConnectedServers", "("+ex.getErrorCode()+") Error obtaining cluster: " + ex.getMessage());
                throw new WebAppRuntimeException(ex);
            }
          }
          finally {
        	  if (Log.logger.isLoggable(Level.FINEST)) {
        		  Log.logger.exiting(CLASS_NAME, "updateConnectedServers");
        	  }
          }
    }
    
    /**
     * This method will get the list of AdminServer objects from the
     * AdminServers.xml file. If the file cannot be read, an empty list is
     * created, saved to the file and returned.
     *
     * @return AdminServersList - A list of admin server objects from the AdminServers.xml file
     */
    public AdminServersList loadAdminServersFile() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "loadAdminServersFile");
        }
        
        try {


            // Resolves the file path from the adminServersFile parameter, with AdminServers.xml as
            // the default name.
            String file = ControllerHelper.resolveFilePathParameter(getAppContext(),"AdminServers.xml", "adminServersFile");

            Document doc = null;
            try {

                doc = getAppContext().getDocumentFromFileResource(file);
            }
            catch (Exception ex2) {
                // Any read or parse failure is logged and leaves doc null, so the method falls
                // back to an empty list instead of throwing.
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "loadAdminServersFile", "Error parsing AdminServers.xml", ex2);
            }

            // if there was an issue reading and parsing the file, we want to create
            // a new AdminServersList, and create a new admin servers file
            if(doc != null)
            {
                _adminServerList = new AdminServersList(doc);
            }
            else
            {
                // The empty list is written straight back, replacing an unreadable file with an
                // empty one.
                _adminServerList = new AdminServersList();
                createAdminServersFile(_adminServerList);
            }
            
            // The list is both stored in the field and returned, so callers and later steps see
            // the same object.
            return _adminServerList;
        }   
        finally {

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "loadAdminServersFile", _adminServerList);
            }
            
        } // end.finally
    } // end loadAdminServersFile()
    
    /**
     * This method will save the given AdminServersList object to the
     * AdminServers.xml file, in flat xml format.
     *
     * @param conList - The AdminServersList object to write to file
     */
    public void createAdminServersFile(AdminServersList conList) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "createAdminServersFile", conList);
        }

        try {

            String file = ControllerHelper.resolveFilePathParameter(getAppContext(), "AdminServers.xml", "adminServersFile");
            
            // A null list writes nothing and leaves the helper unchanged.
            if(conList != null)
            {
                conList.saveFlatXML(file);
                AdminServersHelper adminhelper = AdminServersHelper.getInstance();
                // The helper is updated only after the file write succeeds, because a
                // ConfigException from the save skips this line.
                adminhelper.updateConnectedServersList(conList);
            }
        }
        catch (ConfigException ex) {
            // The save failure is logged but not rethrown, so callers cannot tell whether the file
            // was written.
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "createAdminServersFile", "EXCEPTION", ex);
        }
        finally {

            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "createAdminServersFile");
            }

        }
    }

    /**
     * Creates a web page form for creating an event to add servers.
     * 
     * @param output the Markup output that will contain the add servers HTML.
     */
    private void showAddServerDialog (MarkupOutput output)
    {
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.entering(CLASS_NAME, "showAddServerDialog", output);
        }
        WebEvent eventCancel = getWebEvent(60001);
        WebEvent eventSubmit = getWebEvent(60008);
        // The form is emitted only when both events are found; otherwise the output is left
        // unchanged.
        if (eventCancel != null && eventSubmit != null)
        {
            // Opens a POST form named ADDCONNECTSERVER bound to the submit event.
            getEventManager().generateOpenFormForEvent(output, 0, eventSubmit, "ADDCONNECTSERVER", "POST");
            output.append("<br/><br/><B>");
            output.append(this.getDescriptor(774));
            output.append("<B>&nbsp;&nbsp;<BR />\n");

            boolean isDoubleByte = false;
            BrowserSettings browserSettings = getAppContext().getBrowserSettings();
            // Double-byte mode comes from the app context and, together with the browser type
            // check below, decides the button padding.
            if ((getAppContext() != null) && getAppContext().isDoubleByte()) {
                isDoubleByte = true;
            }
            
            // The padding is added only when double-byte mode is on and the browser type equals
            // 256.
            boolean shiftInputForDoubleByte = (isDoubleByte && browserSettings.getBrowserType() == 256) ? true : false;
      
            String inputCSSString = "";
            if (shiftInputForDoubleByte) {
                inputCSSString = "padding-top:1px;";
            }           

        // The server-name text box is named after the submit event's argument 60001, so its value
        // reaches that event as an argument; it starts empty with size 25.
        InputTag newServerT = HTMLHelper.newInputText(eventSubmit.getArgumentName(60001),
                    "", "25", "", newNamespaceEncoder());
            newServerT.setCssClass("mstrInputText");
            newServerT.render(output);
            
            InputTag submitButton = HTMLHelper.newInputSubmit(String.valueOf(eventSubmit.getID()), getDescriptor(922), newNamespaceEncoder());
            submitButton.setCssClass("mstrButton");
            submitButton.setStyle(inputCSSString);
            submitButton.render(output);
            
            output.append("&nbsp;&nbsp;");
            
            // Both buttons share the same CSS class and conditional padding; each submits under
            // its own event ID.
            InputTag cancelButton = HTMLHelper.newInputSubmit(String.valueOf(eventCancel.getID()), getDescriptor(766), newNamespaceEncoder());
            cancelButton.setCssClass("mstrButton");
            cancelButton.setStyle(inputCSSString);
            cancelButton.render(output);
            
            output.append("&nbsp;&nbsp;\n");
            
            ArrayList eventList = new ArrayList();
            eventList.add(eventSubmit);
            eventList.add(eventCancel);
            // Hidden inputs for both events go into the form, and the default event is set to
            // submit, so a form sent without pressing a button runs the submit event.
            HTMLHelper.generateHiddenInputsForEventList(output, getAppContext().getContainerServices(), 0, eventList, newNamespaceEncoder());
            HTMLHelper.newInputHidden(
                    GenericWebEvent.URL_DEFAULT_EVENT_LIST,
                    String.valueOf(eventSubmit.getID()),
                    newNamespaceEncoder()).render(output);
            // Closes the form opened by generateOpenFormForEvent above.
            output.append("</FORM>\n");
        }
        
        if (Log.logger.isLoggable(Level.FINEST)) {
            Log.logger.exiting(CLASS_NAME, "showAddServerDialog", output);
        }
    }
    /**
     * Gets a list of configured servers.  It includes servers that
     * appear in the AdminServers.xml file, as well as servers that
     * are connected (but may not be in the AdminServers.xml file).
     * 
     * @return List - A list of configured servers, represented by
     * AdminServer objects
     */
    public AdminServersList getAdminServersList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getAdminServersList", "Property value", this._adminServerList);
        }
        // Returns the field itself, which is null until the file has been loaded.
        return this._adminServerList;
    }
    
    /**
     * Setter for the showConnectedServers property.
     * @param showConnectedServers
     */
    public void setShowConnectedServers(boolean showConnectedServers)
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowConnectedServers", "Property value", String.valueOf(showConnectedServers));
        }
        this.showConnectedServers = showConnectedServers;
    }
    
    /**
     * Getter for the showConnectedServers property.
     * @return
     */
    public boolean getShowConnectedServers()
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowConnectedServers", "Property value", String.valueOf(this.showConnectedServers));
        }
        return this.showConnectedServers;
    }
    
    /**
     * Setter for the showUnConnectedServers property.
     * @param showUnConnectedServers
     */
    public void setShowUnConnectedServers(boolean showUnConnectedServers)
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setShowUnConnectedServers", "Property value", String.valueOf(showUnConnectedServers));
        }
        this.showUnConnectedServers = showUnConnectedServers;
    }
    
    /**
     * Getter for the showUnConnectedServers property.
     * @return
     */
    public boolean getShowUnConnectedServers()
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowUnConnectedServers", "Property value", String.valueOf(this.showUnConnectedServers));
        }
        return this.showUnConnectedServers;
    }
    
    /**
     * Setter for the showDefaultProperties property.
     * @param b The new value to set for the property
     */
    public void setShowDefaultProperties (boolean b) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setShowDefaultProperties", String.valueOf(b));
        }
        this.showDefaultProperties = b;
        // Changing a view flag invalidates child state, so children rebuild for the new view.
        this.invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setShowDefaultProperties");

        }
    }

    /**
     * Check if default properties are being shown.
     * @return boolean - true if default properties are being shown
     */
    public boolean getShowDefaultProperties()
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowDefaultProperties", "Property value", String.valueOf(this.showDefaultProperties));
        }

        return this.showDefaultProperties;
    }
    
    /**
     * Setter for the showServerProperties property.
     * @param b The new value to set for the property
     */
    public void setShowServerProperties (boolean b) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setShowServerProperties", String.valueOf(b));
        }
        this.showServerProperties = b;
        this.invalidateChildrenState();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setShowServerProperties");
        }
    }

    /**
     * Check if server properties are being shown.
     * @return boolean - true if server properties are being shown
     */
    public boolean getShowServerProperties()
    {
    
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getShowServerProperties", "Property value", String.valueOf(this.showServerProperties));
        }

        return this.showServerProperties;
    }
    
    /**
     * set the server name
     * @param serverName - the property
     */
    public void setServerName(String serverName)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.entering(CLASS_NAME, "setServerName", String.valueOf(serverName));
        }
        this.serverName = serverName;
        // Like the flag setters, a new server name invalidates child state.
        this.invalidateChildrenState();
        
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting(CLASS_NAME, "setServerName");
        }
      }

    /**
     * Getter for the server name
     * @return
     */
    public String getServerName()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getServerName", "Property value", this.serverName);
        }
        return serverName;
    }
    
    /**
     * Setter for if connected server is being clicked
     * @param connectedServer
     */
    public void setConnectedServer(boolean connectedServer)
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "setConnectedServer", String.valueOf(connectedServer));
      }
      this.connectedServer = connectedServer;
      this.invalidateChildrenState();
        
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "setConnectedServer");
      }
    }

    /**
     * Getter for if a connected server is being clicked
     * @return
     */
    public boolean getConnectedServer()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getConnectedServer", "Property value", String.valueOf(this.connectedServer));
        }
        return connectedServer;
    }
    
    public void setDisConnectedServer(boolean disConnectedServer)
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "setDisConnectedServer", String.valueOf(disConnectedServer));
      }
      this.disConnectedServer = disConnectedServer;
      this.invalidateChildrenState();
        
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "setDisConnectedServer");
      }
    }

    public boolean getDisConnectedServer()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getDisConnectedServer", "Property value", String.valueOf(this.disConnectedServer));
        }
        return disConnectedServer;
    }
    
    public void setNewServer(boolean newServer)
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.entering(CLASS_NAME, "setNewServer", String.valueOf(newServer));
      }
      this.newServer = newServer;
      this.invalidateChildrenState();
        
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting(CLASS_NAME, "setNewServer");
      }
    }

    public boolean getNewServer()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.logp(Level.FINE, CLASS_NAME, "getNewServer", "Property value", String.valueOf(newServer));
        }
        return newServer;
    }

    /**
     * The style setter.
     * @param style
     */
    public void setStyle(String style)
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setStyle", "Property value", style);
        }
        _style = style;
    }
    
    /**
     * The style getter.
     * @return String
     */
    public String getStyle()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getStyle", "Property value", _style);
        }
        return _style;
    }

    /**
     * @see com.ralrerix.web.beans.BaseWebComponent#doFlatState(com.ralrerix.utils.serialization.FlatStateSerializer, int, com.ralrerix.utils.serialization.FlatStateTokenizer)
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateId, FlatStateTokenizer tokenizer) {

        if (Log.logger.isLoggable(Level.FINER)) {
            Object parames[] = new Object[] {
                    serializer, String.valueOf(stateId), tokenizer };
            Log.logger.entering(CLASS_NAME, "doFlatState", parames);
        }

        // A non-null serializer means saving; otherwise the state is read back from the tokenizer.
        if (serializer != null) {

            // Five booleans and then the name are written; the restore branch must read them in
            // this same order and count.
            serializer.addBoolean(showDefaultProperties);
            serializer.addBoolean(showServerProperties);
            serializer.addBoolean(connectedServer);
            serializer.addBoolean(disConnectedServer);
            serializer.addBoolean(newServer);
            serializer.addStr(serverName);
        }
        else {
            // Restoring goes through the setters, so each restored value also invalidates child
            // state; the connected-server list flags, style, SSO and Usher flags are not restored.
            setShowDefaultProperties(tokenizer.nextBoolean());
            setShowServerProperties(tokenizer.nextBoolean());
            setConnectedServer(tokenizer.nextBoolean());
            setDisConnectedServer(tokenizer.nextBoolean());
            setNewServer(tokenizer.nextBoolean());
            setServerName(tokenizer.nextStr());
        }

        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.exiting(CLASS_NAME, "doFlatState");
        }
    }

    /**
     * @see com.ralrerix.web.beans.WebScriptableComponent#newDefaultEventHandler()
     */
    protected WebEventHandler newDefaultEventHandler() {

        // The default event handler is created by ID from the shared factory.
        return AppEventHandlerFactory.getInstance().newEventHandler(60);
    }

    /**
     * @return Returns the showSSOTrustCreation.
     */
    public boolean getShowSSOTrustCreation()
    {
        return showSSOTrustCreation;
    }

    /**
     * @param showSSOTrustCreation The showSSOTrustCreation to set.
     */
    public void setShowSSOTrustCreation(boolean showSSOTrustCreation)
    {
        // Unlike the flags in doFlatState, this setter only assigns the field and does not
        // invalidate child state.
        this.showSSOTrustCreation = showSSOTrustCreation;
    }

    /**
     * @return Returns the SSOTrustCreationError.
     */
    public WebException getTrustCreationError() {
        return serverError;
    }
    /**
     * @param SSOTrustCreationError The SSOTrustCreationError to set.
     */
    public void setTrustCreationError(WebException SSOTrustCreationError) {
        // Writes the shared error field, so getServerError returns the same object.
        this.serverError = SSOTrustCreationError;
    }
    public WebException getServerError() {
        return serverError;
    }

    public String getServerErrorMessge() {

        String serverErrorMsge = null;
        // Returns null when no error is set.
        if (serverError != null) {
            serverErrorMsge = serverError.getMessage();
            
            // Remove the surrounding ( and ).
            if (serverErrorMsge.startsWith("(") &&
                    serverErrorMsge.endsWith(")")) {
                // Only a message that both starts with "(" and ends with ")" is trimmed. For
                // example, "(Connection refused)" becomes "Connection refused", while "(partial"
                // is returned unchanged.
                serverErrorMsge = serverErrorMsge.substring(1, serverErrorMsge.length() -1);
            }
            
        }
        return serverErrorMsge;
    }

    public void setServerError(WebException serverError) {
        this.serverError = serverError;
    }

    public void setShowUsherConfig(boolean showUsherConfig) {
        this.showUsherConfig = showUsherConfig;
    }

    public boolean getShowUsherConfig() {
        return showUsherConfig;
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.admin.beans.AdminBean#getServerSettings()
     */
    public Map<Integer, String> getServerSettings() {
        try {
            WebIServerSession sessionObj = WebObjectsFactory.getInstance().getIServerSession();
            // A placeholder client ID is set only when the session has none, so an existing ID is
            // kept.
            if(StringUtils.isEmpty(sessionObj.getClientID())) sessionObj.setClientID("tempclient");
            sessionObj.setServerName(getServerName());
	        // Preferences are looked up under the upper-case server name, the same key used when
	        // cluster nodes were added.
	        Preferences perferences = PreferencesMgr.getInstance().getSysDefaultPreferences(getServerName().toUpperCase(Locale.ENGLISH));
	        // The stored port string is parsed here; a non-numeric value throws and is caught
	        // below like any other failure.
	        int serverPort = Integer.parseInt(perferences.getValue("port")); 
            sessionObj.setServerPort(serverPort);
            // The project ID is cleared before the settings are read from the session's object
            // source.
            sessionObj.setProjectID("");
            
            return sessionObj.getFactory().getObjectSource().getServerSettings();            
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, checked or unchecked, is wrapped in WebAppRuntimeException, logged
            // with its error code and rethrown.
            WebAppRuntimeException we = new WebAppRuntimeException(e);
            Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", e + " ("+we.getErrorCode()+ ") Error obtaning system default preferences for " + getServerName() + ": " + we.getMessage(), we);
            throw(we);
            
        }  
    }
    
}
