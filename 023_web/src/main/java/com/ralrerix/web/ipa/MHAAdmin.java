/*
 * Holds one process-wide connection to a master health agent and hands its SystemStub to the web
 * layer. connectMHA builds the connector once, named after the local host. It then connects,
 * caches the stub and its version, and starts real-time monitoring and alerting for the registered
 * counter keys. Only after that does it save the agent address to the admin configuration. Every
 * public and protected instance method is synchronized on the singleton, so connecting,
 * disconnecting and status checks never interleave. The static helpers each call isMHAConnected
 * first, which pings the agent, and disconnectMHA runs the registered cleanup and drops the stub
 * and access code.
 */
package com.ralrerix.web.ipa;

import com.ralrerix.macmdmgr.Executor.router.ISimpleExecutor;
import com.ralrerix.tools.mcdgnstc.baseobjects.Logger;
import com.ralrerix.tools.mcdgnstc.baseobjects.LoggingCleaner;
import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.HealthCenterConnectors;
import com.ralrerix.tools.mcdgnstc.pluginapi.IncorrectAccessCodeException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.NotFoundException;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.tools.mcdgnstc.pluginapi.StateContainer;
import com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutor;
import com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutorException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.tags.Log;
import com.ralrerix.web.ipa.utils.IPAUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Singleton of SystemStub.
 */
public class MHAAdmin
{
	/**
	 * Passed as the source class when isMHAConnected logs how long the ping took.
	 */
	private final static String CLASS_NAME = "com.ralrerix.web.ipa.MHAAdmin";
	
	// Client application types passed when creating a remote executor
	public static final int APP_TYPE_INTERNAL = 33;
	/**
	 * createRemoteExecutor uses this value when bConnectAsUser is true and APP_TYPE_INTERNAL
	 * otherwise.
	 */
	public static final int APP_TYPE_LOGIN = 3;
	
	/**
	 * Created eagerly when the class loads; with the private constructor this is the only
	 * instance.
	 */
	private final static MHAAdmin _MHAAdminSingleton = new MHAAdmin();
    /**
     * Null until realConnectMHA succeeds and again after disconnectMHA; most methods read a null
     * stub as "not connected".
     */
    private SystemStub mSystemStub;
    /**
     * Built on the first connectMHA and then reused for every later connect; disconnectMHA does
     * not reset it.
     */
    private HealthCenterConnectors.GUIToMHAConnector mGUIToMHAConnector;
    /**
     * Each new connection is added to mCleaner, so disconnectMHA can clean up every connection
     * made so far.
     */
    private HealthCenterConnectors.GUIToMHAConnector.GUIToMHAConnection mGUIToMHAConnection;
    
    /**
     * Collects the connections registered in realConnectMHA; disconnectMHA calls Clean on it.
     */
    private LoggingCleaner mCleaner = new LoggingCleaner();
    
    /**
     * Holds the access code from the last successful connectMHA; disconnectMHA sets it back to
     * null.
     */
    private String mAccesscode;
    
    // cache version
    private Integer mSystemStubVersion;

	private MHAAdmin()
    {
        
    }
    
    public static MHAAdmin getInstance()
    {
        return _MHAAdminSingleton;
    }
    
    /**
     * Checks that the agent is configured, then that it is connected. Each failure throws a
     * localized message taken from the session manager's descriptors. Because isMHAConnected pings
     * the agent, every call makes a round trip.
     */
    public synchronized SystemStub getSystemStub(IPASessionManager ipaSessionManager) throws DiagnosticException {
		if (!isMHAConfigured()) {
			throw new DiagnosticException(ipaSessionManager.getDescriptor(8829));
		}
		if (!isMHAConnected()) {
			throw new DiagnosticException(ipaSessionManager.getDescriptor(8830));
		}
		return mSystemStub;
    }
    
    /**
     * Runs the same two checks as the session-manager overload but throws IPAException, for
     * callers that have no session manager.
     */
    public synchronized SystemStub getMasterHealthAgent() throws IPAException {
		if (!isMHAConfigured()) {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_CONFIGURED);
		}
		if (!isMHAConnected()) {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
		return mSystemStub;
    }
    
    /**
     * Returns the version cached at connect time after the usual checks;
     * checkHCVersionCompatibility calls it from outside any lock.
     */
    private Integer getMHAVersion() throws IPAException {
		if (!isMHAConfigured()) {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_CONFIGURED);
		}
		if (!isMHAConnected()) {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
		return mSystemStubVersion;
    }
    
    /**
	 * Returns the stub only if the MHA is configured and connected, otherwise
	 * null.
	 * 
	 * @see getSystemStub(IPASessionManager ipaSessionManager).
	 */
    protected synchronized SystemStub getSystemStub() {
    	// Unlike the public overloads this returns null instead of throwing, but it still pings
    	// through isMHAConnected.
    	if(isMHAConfigured() && isMHAConnected()){
    		return mSystemStub;
    	}
        return null;
    }
    
    public synchronized String IPATopologyGetXML() throws DiagnosticException
    {
    	// The topology calls test only that the stub is non-null and do not ping, so a dropped
    	// agent shows up as a DiagnosticException from the stub.
    	return (mSystemStub != null) ? mSystemStub.IPATopologyGetXML() : null;
    }

    public synchronized void IPATopologyMergeXML() throws DiagnosticException
    {
    	// Does nothing when there is no stub, so the caller gets no sign that nothing was merged.
    	if(mSystemStub != null)
    	{
    		mSystemStub.IPATopologyMergeXML();
    	}
    }

    public synchronized void IPATopologySaveXML(String strXML) throws DiagnosticException
    {
    	if(mSystemStub != null)
    	{
    		mSystemStub.IPATopologySaveXML(strXML);
    	}
    }

	// param ipaSessionManager is used for getting descriptor.
    public synchronized SystemStub connectMHA(IPASessionManager ipaSessionManager, String address, int port, String acessCode) throws DiagnosticException
    {
    	// If reading the log path fails, the exception is wrapped and the connector stays null, so
    	// the next call tries again.
    	if(mGUIToMHAConnector == null){
    		String logPath = null;
    		try {
    			logPath = IPAAdminCfgWrapper.getInstance().getDefaultLogPath();
    		} catch (Exception e) {
    			throw new DiagnosticException(e);
    		}
    		mGUIToMHAConnector = new HealthCenterConnectors.GUIToMHAConnector(generateIPAName(), logPath);
    	}
    	try {
    		// A wrong access code and any other connect failure produce different descriptor
    		// messages, each followed by "address:port", for example "... host:1234"; the caught
    		// exception is not chained.
    		realConnectMHA(address, port, acessCode);
    	}  catch (IncorrectAccessCodeException iae) {
    		throw new DiagnosticException(ipaSessionManager.getDescriptor(8828) + " " + address + ":" + port);
    	} catch (DiagnosticException de) {
    		throw new DiagnosticException(ipaSessionManager.getDescriptor(8827) + " " + address + ":" + port);
    	}
    	
        // The address is recorded and the config file written only after the connection succeeded;
        // a failed connect leaves the saved configuration unchanged.
        mAccesscode = acessCode;
        IPAAdminCfgWrapper.getInstance().AddMHA(address, port);
        IPAAdminCfgWrapper.getInstance().createIPAAdminCfgFile();
        
        return mSystemStub;
    }
    
    public synchronized String getAccesscode() {
		return mAccesscode;
    }
    
    public synchronized boolean isMHAConfigured() {
		// Being configured depends only on the MHA entry in the admin configuration having a name,
		// not on any live connection.
		return IPAAdminCfgWrapper.getInstance().getMHA().getName() != null;
	}
    
    public synchronized boolean isMHAConnected() {
       // The start time is only read when INFO is loggable, which skips the clock call otherwise.
       final long start = Log.logger.isLoggable(Level.INFO)?System.currentTimeMillis():0 ;

        // Starts true whenever a stub exists and turns false only when the ping throws.
        boolean retValue = mSystemStub != null;
        if (mSystemStub != null) {
            try {
                
                // GetLiveUpdateVersion() is used as a ping.
                mSystemStub.GetLiveUpdateVersion();
                
                if(Log.logger.isLoggable(Level.INFO))
                {
                   long end = System.currentTimeMillis()-start;
                   Log.logger.logp(Level.INFO, CLASS_NAME, "isMHAConnected", "mSystemStub.GetLiveUpdateVersion():" + end + " ms");
                }
                
            } catch (DiagnosticException e) {
                // A failed ping leaves mSystemStub in place, so the next call pings again rather
                // than reporting disconnected straight away.
                retValue = false;
            }
        } 
        return retValue;
    }
    
    /**
     *  Disconnect from the MHA 
     */
    public synchronized void disconnectMHA() {
        
        // Runs the cleanup for every connection registered so far; clearing the stub then makes
        // isMHAConnected return false without a ping.
        mCleaner.Clean();
        
        mSystemStub = null;
        mAccesscode = null;
    }
    
    /**
     * Called only from the synchronized connectMHA. The order is connect, register for cleanup,
     * fetch the stub, cache the version of the stub's own node, then start alerts. A Connect
     * failure throws before any field changes.
     */
    private void realConnectMHA(String serverName, int port, String password) throws DiagnosticException {

        if( mGUIToMHAConnector != null)
        {
            mGUIToMHAConnection = mGUIToMHAConnector.Connect(serverName, port, password);
            
            // Registered before the stub is fetched, so a connection whose later steps fail is
            // still cleaned up on disconnect.
            mCleaner.Add(mGUIToMHAConnection); // register disconnect 
            
            if (mGUIToMHAConnector != null)
            {
                mSystemStub = mGUIToMHAConnector.GetSystem();                
                // This version is the baseline that checkHCVersionCompatibility compares each
                // remote node against.
                mSystemStubVersion = mSystemStub.GetVersion(mSystemStub.GetSystemNodeName());
                // start the alerting and monitoring, so that the counters are being calculated.
                startRealTimeAlerts();
            }
        }
    }
    
	/**
	 * Builds the IPA name as 'HOSTNAME-IPA'.
	 * 
	 * @throws DiagnosticException
	 */
    private String generateIPAName() throws DiagnosticException {
    	String localHostName = null;
    	try {
			// Results in a name such as "web01-IPA"; an UnknownHostException becomes a
			// DiagnosticException with no message.
			localHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new DiagnosticException();
		}
    	return localHostName + "-IPA";
    }
    
    
    
    /**
     * Never throws. Errors for single counters are logged one by one, and alerting is still
     * started even if some monitoring failed. A DiagnosticException from reading the keys or from
     * either start call skips the remaining steps, yet connectMHA still succeeds.
     */
    private void startRealTimeAlerts() {
    	long  startAll = System.currentTimeMillis();
        // Read the registered alert counter keys
        try {
        	// initialize an RTCK isntance from the monitor counters
            String strRTCounterKeys = IPAAdminCfgWrapper.getInstance().getRegisteredAlertCounterKeys();
            // The key string from the admin configuration is parsed once, and the same key set
            // drives both monitoring and alerting.
            RTObjects.RTCounterKeys rtcounterKeys = new RTObjects.RTCounterKeys(strRTCounterKeys);               
            
            // start monitor
    		Collection<RTObjects.RTError> errors = (Collection<RTObjects.RTError>) (Collection) mSystemStub.StartRTMonitoring(rtcounterKeys);
            // error handling.
    		for (RTObjects.RTError error : errors) {
				// Entries without an exception are counters that started, so they are not logged.
				if(error.mDiagnosticException != null){
					Logger.GetLogger().Log("ClientConnectTrace", "Could not start monitoring counter: " + error.mRTCounterKey.GetKeyString(), error.mDiagnosticException);
				}
			}            
			// start alert rule
            errors = (Collection<RTObjects.RTError>) (Collection) mSystemStub.StartRTAlerting(rtcounterKeys);
            for (RTObjects.RTError error : errors) {
                    if(error.mDiagnosticException != null){
                            Logger.GetLogger().Log("ClientConnectTrace", "Could not start alerting for counter: " + error.mRTCounterKey.GetKeyString(), error.mDiagnosticException);
                    }
            }
        } catch (DiagnosticException e1) {
                Logger.GetLogger().Log("ClientConnectTrace", "Error starting real time alerts", e1);
        }
    	// The total time is logged whether or not the alerts started.
    	long  end = System.currentTimeMillis() - startAll;
        IPAUtils.getLogger().logp(Level.SEVERE, "MHAAdmin", "startRealTimeAlerts",
        		"start realtime alerts total:" + end + " miliseconds");
    }
    
    
    // Each category bit adds its check type; 0 selects all of them.
    public static com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes getSystemCheckTypes(int dwCategories) {
		// Bits map to check types as 1→1, 2→2, 4→5, 8→3, 0x10→4, 0x20→6. For example, 5 adds types
		// 1 and 5, while 0 adds all six. Bits above 0x20 are ignored, so 0x40 alone gives an empty
		// set.
		com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes scTypes = new com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes();

		if (dwCategories == 0 || (dwCategories & 1) != 0) {
			scTypes.Add(1);
		}
		if (dwCategories == 0 || (dwCategories & 2) != 0) {
			scTypes.Add(2);
		}
		if (dwCategories == 0 || (dwCategories & 4) != 0) {
			scTypes.Add(5);
		}
		if (dwCategories == 0 || (dwCategories & 8) != 0) {
			scTypes.Add(3);
		}
		if (dwCategories == 0 || (dwCategories & 0x10) != 0) {
			scTypes.Add(4);
		}
		if (dwCategories == 0 || (dwCategories & 0x20) != 0) {
			scTypes.Add(6);
		}

		return scTypes;
    }
    
    public static Map<String, String> getCounterValues(RTObjects.RTCounterKey key, List<String> cfgNameList) throws DiagnosticException
    {
    	// Returns an empty map when the agent is not connected, so callers cannot tell "not
    	// connected" apart from "no names requested".
    	Map<String, String> map = new HashMap<String, String>();
    	
		if (MHAAdmin.getInstance().isMHAConnected()) {
			SystemStub system = MHAAdmin.getInstance().getSystemStub();
			
			// Maps the counter key to its knowledge item name, then loads that item on the key's
			// machine with a plug-in configuration of the same name.
			RTObjects.RTCounterKeyToHCHierarchy ckh = system.GetHCHierarchy(key);
                        		
    		KnowledgeItem ki = system.GetKnowledgeItem(key.mMachineName, ckh.mKIName, new PlugInConfiguration(ckh.mKIName));
    		    		
    		// clear the cache before getting ConfigurationEntries
    		// Both jobClient and HC engine will share the same cache. We need to make sure that we always get latest data.
    		ki.ClearConfigurationEntriesCache();
    		
    		ConfigurationEntries cfg = ki.ConfigurationEntriesEx();
    		
    		// get values of configuration entries. 
    		for (String cfgName : cfgNameList) {
    			// Each value is stored as its string form; a name listed twice is read twice and
    			// keeps a single map entry.
    			map.put(cfgName, cfg.Get(cfgName).GetConfigurationValue().GetString());
    		}
    	}
		return map;
    }
    
    public static String getResolvedServerName(String serverName) throws DiagnosticException {
		// Falls back to the name as given when the agent is not connected or the stub is null.
		String rtn_serverName = serverName;
		if (MHAAdmin.getInstance().isMHAConnected()) {
			SystemStub system = MHAAdmin.getInstance().getSystemStub();
			if (system != null) {
				rtn_serverName = system.ResolveNodeFromAddress(serverName);
			}
		}
		return rtn_serverName;
	}
    public static ISimpleExecutor createRemoteExecutor(String username, String password, String strHostName, int portNumber, int counterId, Locale cultureInfo, boolean bConnectAsUser) throws NotFoundException, DiagnosticException, RemoteExecutorException, IPAException
    {
    	RemoteExecutor ipaExecutor = null;
		// For example, bConnectAsUser true gives app type 3 and false gives 33.
		int dwAppType = bConnectAsUser ? APP_TYPE_LOGIN: APP_TYPE_INTERNAL;
		
		if (MHAAdmin.getInstance().isMHAConnected()) {
			SystemStub system = MHAAdmin.getInstance().getSystemStub();
			if (system != null) {
				// The resolved node name is passed as both the server name and the host name.
				String resolvedServerName = system.ResolveNodeFromAddress(strHostName);
				ipaExecutor = com.ralrerix.tools.mcdgnstc.pluginapi.System.ExMethodsHelper.CreateRemoteExecutorEx(system,
						resolvedServerName, resolvedServerName,	portNumber, counterId, username, password, cultureInfo,dwAppType);
			}
			// Returns null if the stub became null between the ping and getSystemStub.
			return (ISimpleExecutor) ipaExecutor;
		} else {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
    }
    
    /**
     * Lighter overload that passes no credentials, port, counter id or app type, only the resolved
     * node and locale.
     */
    public static ISimpleExecutor createRemoteExecutor(String strHostName, Locale cultureInfo) throws NotFoundException, DiagnosticException, RemoteExecutorException, IPAException{
    	RemoteExecutor ipaExecutor = null;
		if (MHAAdmin.getInstance().isMHAConnected()) {
			SystemStub system = MHAAdmin.getInstance().getSystemStub();
			if (system != null) {
				ipaExecutor = com.ralrerix.tools.mcdgnstc.pluginapi.System.ExMethodsHelper.CreateRemoteExecutorEx(system, system.ResolveNodeFromAddress(strHostName), cultureInfo);
			}
			return (ISimpleExecutor) ipaExecutor;
		} else {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
    }
    
    public static boolean checkHCVersionCompatibility(String strHostName) throws IPAException, NotFoundException, DiagnosticException
    {
    	// Defaults to compatible. If either version is null the result stays true; otherwise the
    	// remote node must be at least the agent's version, for example remote 7 against agent 8
    	// gives false.
    	boolean value = true;
    	
		MHAAdmin mhaAdmin = MHAAdmin.getInstance();
		if (mhaAdmin.isMHAConnected()) {
			SystemStub system = mhaAdmin.getSystemStub();
			if (system != null) {
				
				Integer remoteVersion = system.GetVersion(system.ResolveNodeFromAddress(strHostName));
				// getMHAVersion repeats the configured and connected checks, so it can throw even
				// after the ping above succeeded.
				Integer MHaVersion = mhaAdmin.getMHAVersion();
				if(remoteVersion != null && MHaVersion != null) {
					value = remoteVersion.intValue() >= MHaVersion.intValue();
				}
			}
			return value;
		} else {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
    }
    
    /**
	 * Update product properties by IPA.
	 */
    public static void updateProductProperties(String strHostName, String kiName, com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPairs pairs) throws IPAException, DiagnosticException
    {
    	MHAAdmin mhaAdmin = MHAAdmin.getInstance();
		if (mhaAdmin.isMHAConnected()) {
			SystemStub system = mhaAdmin.getSystemStub();
			
			// Loads the knowledge item with a plug-in configuration whose name is an empty string.
			PlugInConfiguration paConfig = new PlugInConfiguration("");
			String resolvedHostName = system.ResolveNodeFromAddress(strHostName);
			
			// Failures while loading or updating the item are swallowed, so the caller sees
			// success either way.
			try {
				KnowledgeItem ki = system.GetKnowledgeItem(resolvedHostName, kiName, paConfig);
			    updateKnowledgeItem(system, ki, pairs);
			} catch(DiagnosticException de) {
				//do nothing
			}
		} else {
			throw IPAExceptionGenerator.from(IPAExceptionGenerator.Error.MASTER_HEATH_AGENT_NOT_LOGGED_IN);
		}
    }

	/**
	 * Names match without regard to case and the first match wins; NotFoundException signals that
	 * no entry has that name.
	 */
	private static ConfigurationEntry findConfigurationEntry(com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPair pair, ConfigurationEntries cfgEntries) throws NotFoundException
	{
		for (ConfigurationEntry cfgEntry : (Collection<ConfigurationEntry>) (Collection) cfgEntries.GetValues()) {
			if (pair.mName.equalsIgnoreCase(cfgEntry.GetName())) {
				return cfgEntry;
			}
		}
		throw new NotFoundException();
	}

	// Caution: This method has side effects. It calls KI::Assess.
	private static void updateKnowledgeItem(SystemStub system, KnowledgeItem ki, com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPairs configurationEntryPairs) throws DiagnosticException
	{
		// Becomes true once at least one pair matched an existing entry.
		boolean updateKnowledgeItem = false;
		// These entries are the ones handed to SetConfigurationEntries, validation and Assess
		// below.
		ConfigurationEntries grably = ki.ConfigurationEntriesEx();

		for (com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPair cfgEntry : (Vector<com.ralrerix.tools.mcdgnstc.pluginapi.System.ConfigurationEntryPair>) (Vector) configurationEntryPairs.mConfigurationEntryPairs) {
			try {
				// Pairs whose names match no entry are skipped, and the others keep going.
				ConfigurationEntry cfgEntry2 = findConfigurationEntry(cfgEntry, ki.ConfigurationEntriesEx());
				cfgEntry2.SetValue(cfgEntry.mValue);
				updateKnowledgeItem = true;
			} catch (NotFoundException nfe) {
				// The entry in ConfigurationEntryPair can't be found in the existing entries, ignore to set this value.
			}
		}

		// When no pair matched, the item is neither updated nor assessed.
		if (updateKnowledgeItem) {
			// notify the KI and get possible error DIs in response
			try {
				// Runs as set, validate each entry, then finish; any failure skips the remaining
				// steps, and the finally block still assesses the item.
				ki.SetConfigurationEntries(grably);

				for (ConfigurationEntry entry : (Collection<ConfigurationEntry>) (Collection) grably.GetValues()) {
					system.ValidateConfigurationEntry(entry);
				}

				system.ValidateConfigurationEntryFinish(grably);
			} catch (DiagnosticException e) {
				// ignored, the KI is assessed below
			} finally {
				try {
					// Assesses against the global state; a failure here is also ignored.
					ki.Assess(StateContainer.GetGlobalState(), grably);
				} catch (DiagnosticException e) {
					//
				}
			}
		}
	}
	
}
