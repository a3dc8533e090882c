/*
 * Produces per-machine alert totals for a web task. Real-time unique alert counts and system-check
 * error counts are added up per machine. Only machines found in both an enabled environment and a
 * logged-in environment are kept, and each becomes a block in the "alerts" list of the root output
 * block. getAlertCounts runs both environment scans, which fill resolvedNames, before its filter
 * loop reads that map. The map is instance state reset on each call, so concurrent calls on one
 * instance would share and overwrite it.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.baseobjects.remote.socket.IPAddress;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.RTObjects;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.ALERT_READ_INTEREST;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.TopologyRelationship;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.WarningCounts;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.ipa.utils.IPAChild;
import com.ralrerix.web.ipa.utils.IPAEnvironment;
import com.ralrerix.web.ipa.utils.IPAEnvironmentWrapper;
import com.ralrerix.web.ipa.utils.IPAServer;
import com.ralrerix.web.ipa.utils.NodeDoesNotExistException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetAlertsCountTask extends AbstractAppTask {

    private static final String TASK_DESC = "This task is used to retrieve the count of "
            + "Realtime Alerts and System checks in the RalreRix Health Center system with warning or errors.";
    /**
     * Type name of the root output block; the next two constants are the property names set on
     * each per-machine entry block.
     */
    public static final String BLK_HC_ALERT_DATA = "HealthCenterAlertData";
    public static final String BLP_HC_ALERT_DATA_MACHINE = "m";
    public static final String BLP_HC_ALERT_DATA_COUNTER_COUNT = "counterCount";
    protected TaskParameterMetadata mCounterKeyTaskParam;
    /**
     * Maps a node identifier returned by ResolveNodeFromAddress to an upper-cased server name; the
     * first server to claim an identifier keeps it.
     */
    private HashMap<String, String> resolvedNames;

    @Override
    public void processRequest(TaskRequestContext taskRequestContext, TaskOutput taskOutput) throws TaskException {
        // Required request parameters are checked before any connection to the system is
        // attempted.
        checkForRequiredParameters(taskRequestContext.getRequestKeys());
        try {
            MHAAdmin mha = MHAAdmin.getInstance();
            IPASessionManager mgr = new IPASessionManager(((AppTaskRequestContext) taskRequestContext).getAppContext());
            SystemStub systemStub = mha.getSystemStub(mgr);
            BlockList blkList = BlockFactory.getInstance().newBlockList();
            getAlertCounts(systemStub, blkList, taskRequestContext);
            // The list is fully built before it is attached, so a failure in getAlertCounts leaves
            // no partial "alerts" value.
            Block blk = taskRequestContext.getRootBlock(BLK_HC_ALERT_DATA, taskOutput.getPrimaryContent(true));
            blk.getProperty("alerts").setValue(blkList);
        } catch (DiagnosticException e) {
            TaskException ex = new TaskException(e.getLocalizedMessage());
            ex.setStatusCode(500);
            throw ex;
        }
    }

    public GetAlertsCountTask() {
        super(TASK_DESC);
    }

    /**
     * Merges the two count sources into one total per machine key, then emits only keys whose name
     * or address appears in both the enabled-environment and logged-in-environment sets.
     */
    private void getAlertCounts(SystemStub systemStub, BlockList blkList, TaskRequestContext taskRequestContext) throws DiagnosticException, TaskException {
        // Cleared per call so names resolved for an earlier request cannot match this request's
        // keys.
        resolvedNames = new HashMap<String, String>();
        // RealTime alerts
        RTObjects.RTCounterKeys counters = new RTObjects.RTCounterKeys(null);
        HashMap<String, Integer> rtCountersMap = new HashMap<String, Integer>();
        // Real-time unique alert counts keyed by machine, read with ALL interest.
        HashMap<String, Integer> rtWarnCountersMap = systemStub.GetRTUniqueAlertCountByMachine(
                counters, ALERT_READ_INTEREST.ALL);
        // System Checks
        SystemCheckTypes systemCheckTypes = new SystemCheckTypes();
        // Only system-check types 1 and 6 contribute to the totals.
        systemCheckTypes.Add(1);
        systemCheckTypes.Add(6);
        HashMap<String, WarningCounts> scCountersMap = systemStub.GetWarningCounts(systemCheckTypes);
        // Machines in enabled and logged in environments
        AppContext appContext = ((AppTaskRequestContext) taskRequestContext).getAppContext();
        IPASessionManager manager = new IPASessionManager(appContext);
        SystemStub defStub = null;
        try {
            MHAAdmin mha = MHAAdmin.getInstance();
            // A second stub is obtained for name resolution, and failing to get it is reported as
            // TaskInternalException code 1 rather than a diagnostic error.
            defStub = mha.getSystemStub(manager);
        } catch (DiagnosticException e) {
            throw new TaskInternalException(1, e.getLocalizedMessage());
        }
        // The enabled scan runs first, so its names win in resolvedNames when both scans resolve
        // the same identifier.
        Set<String> monitors = getMachinesInEnabledEnvironments(defStub);
        Set<String> loggedInMonitors = getMachinesInLoggedInEnvironments(taskRequestContext, defStub);
        // The merge works on a copy, so rtWarnCountersMap itself is not changed.
        rtCountersMap.putAll(rtWarnCountersMap);
        Set<Map.Entry<String, WarningCounts>> entries = scCountersMap.entrySet();
        // Example: real-time {A=3} and system-check errors {A=2, B=4} merge to {A=5, B=4}.
        for(Map.Entry<String, WarningCounts> entry: entries){
            String machine = entry.getKey();
            if(rtCountersMap.containsKey(machine)){
                Integer count = rtCountersMap.get(machine);
                // Only mErrorCount is added; warning counts from system checks do not affect the
                // total.
                rtCountersMap.put(machine, count + entry.getValue().mErrorCount);
            }else{
                rtCountersMap.put(machine, entry.getValue().mErrorCount);
            }
        }
        Set<Map.Entry<String, Integer>> countEntries = rtCountersMap.entrySet();
        for(Map.Entry<String, Integer> entry: countEntries){
            String machine = entry.getKey();
            // A key with no matching topology source yields "", so it can pass the filters below
            // only through its resolved name.
            String ipAddress = getIPAddress(machine, systemStub);
            String machineName = resolvedNames.get(machine);
            // A machine passes when either its resolved name or its topology IP address is
            // present, and it must pass this test against both sets.
            if(!monitors.contains(machineName) && !monitors.contains(ipAddress)){
                continue;
            }
            if(!loggedInMonitors.contains(machineName) && !loggedInMonitors.contains(ipAddress)){
                continue;
            }
            Integer count = entry.getValue();
            // The emitted label is the resolved server name, not the raw key.
            addRTStatusEntry(blkList, machineName, count);
        }
    }

    private void addRTStatusEntry(BlockList blkList, String machine, Integer count) {
        com.ralrerix.web.blocks.Block blk = BlockFactory.getInstance().newBlock();
        // Machine labels are always upper-cased in the output.
        blk.setOrCreateProperty(BLP_HC_ALERT_DATA_MACHINE, "String", machine.toUpperCase());
        blk.setOrCreateProperty(BLP_HC_ALERT_DATA_COUNTER_COUNT, "Integer", count);
        blkList.add(blk);
    }

    /**
     * Collects upper-cased server names for every child of each enabled environment and records
     * each name's resolved node identifier in resolvedNames.
     */
    private Set<String> getMachinesInEnabledEnvironments(SystemStub defStub) {
        Set<String> machineList = new HashSet<String>();
        IPAEnvironmentWrapper wKnode = IPAEnvironmentWrapper.getInstance();
        List<IPAEnvironment> environmentList = wKnode.getEnvironmentList();
        String ipAddress = null;
        for(IPAEnvironment env: environmentList){
            byte[] en = env.getEnable().getBytes();
            // Only the low bit of the first byte of the enable value is tested; for example "1"
            // (0x31) counts as enabled and "0" (0x30) does not.
            if((en[0] & 0x01) == 1){
               List<IPAChild> children = (List<IPAChild>) (List) env.getChildren();
               for(IPAChild child: children){
                    try{
                        IPAServer server = wKnode.getServerById(child.getId());
                        try{
                            // A resolution failure is ignored; the server name is still added to
                            // the set below.
                            ipAddress = defStub.ResolveNodeFromAddress(server.getName());
                        }catch(DiagnosticException e){
                        }
                        machineList.add(server.getName().toUpperCase());
                        if(ipAddress != null){
                            if(!resolvedNames.containsKey(ipAddress)){
                                resolvedNames.put(ipAddress, server.getName().toUpperCase());
                            }
                        }
                    }catch (NodeDoesNotExistException e){
                    }
                }
            }
        }
        return machineList;
    }

    /**
     * Same collection as getMachinesInEnabledEnvironments, but environments are selected by
     * whether the session reports them logged in, regardless of their enable flag.
     */
    private Set<String> getMachinesInLoggedInEnvironments(TaskRequestContext tr, SystemStub defStub) {
        Set<String> machineList = new HashSet<String>();
        IPAEnvironmentWrapper wKnode = IPAEnvironmentWrapper.getInstance();
        List<IPAEnvironment> environmentList = wKnode.getEnvironmentList();
        String ipAddress = null;
        for(IPAEnvironment env: environmentList){
    		AppContext appContext = ((AppTaskRequestContext)tr).getAppContext();
    		// A new session manager is built from the request's app context for each environment
    		// checked.
    		IPASessionManager mgr = new IPASessionManager(appContext);
            boolean loggedIn = mgr.isEnvLoggedin(env.getId());
            if(loggedIn){
       	 		List<IPAChild> children = (List<IPAChild>) (List) env.getChildren();
       	 		for(IPAChild child: children){
       	 			try{
                        IPAServer server = wKnode.getServerById(child.getId());
                        try{
                            // A resolution failure is ignored here too, so the server name still
                            // counts as logged in.
                            ipAddress = defStub.ResolveNodeFromAddress(server.getName());
                        }catch(DiagnosticException e){
                        }
                        machineList.add(server.getName().toUpperCase());
                        if(ipAddress != null){
                            if(!resolvedNames.containsKey(ipAddress)){
                                resolvedNames.put(ipAddress, server.getName().toUpperCase());
                            }
                        }
                    }catch (NodeDoesNotExistException e){
					}

                }
            }
        }
        return machineList;
    }

    /**
     * Fetches the whole topology on every call and returns the IP address of the first
     * relationship whose source machine name equals serverName exactly, with case significant.
     */
    private String getIPAddress(String serverName, SystemStub systemStub) throws DiagnosticException {
        Collection<TopologyRelationship> rlns = (Collection<TopologyRelationship>) (Collection) systemStub.GetTopology().GetAll();
        String host = "";
        for(TopologyRelationship rln: rlns) {
            IPAddress ipAddress = rln.mConnectionInfo.GetIPAddress();
            String mSource = rln.mSourceMachineName;
            if (mSource.equals(serverName)) {
                host = ipAddress.toString();
                return host;
            }
        }
        // An empty string means no relationship had this machine as its source.
        return host;
    }
}
