/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.pluginapi.System, part of the plug-in API of the
 * health-center diagnostics agent (another program of the maker, not available). Only the members
 * the operations console calls are here, written from those callers.
 *
 * The stand-in system is held in memory by the process that connects to it: its master health
 * agent is this machine, which carries the product "HealthAgent" with three system checks that
 * measure this machine (disk space, Java heap, processor load), each with a real-time counter, and
 * the product of the back-end server running on it (ServerProduct).
 * Agents on other machines can be added to the topology; they are probed over TCP for the
 * connected state and carry the product "HealthAgent" with the same items and configuration
 * entries, but their checks are not run here (not configured).
 */
package com.ralrerix.tools.mcdgnstc.pluginapi;

import com.ralrerix.tools.mcdgnstc.baseobjects.remote.ConnectionInfo;
import com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutor;
import com.ralrerix.tools.mcdgnstc.pluginapi.cmdmgr.RemoteExecutorException;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

public class System {

    public enum ALERT_READ {
        READ, NOT_READ
    }

    public enum ALERT_READ_INTEREST {
        ALL, READ, NOT_READ
    }

    public enum ALERT_ACTED {
        ACTED, NOT_ACTED
    }

    /** In order of severity. */
    public enum WARNING_LEVEL {
        WARNING_LEVEL_NOT_CONFIGURED, WARNING_LEVEL_OK, WARNING_LEVEL_WARNING, WARNING_LEVEL_ERROR
    }

    static WARNING_LEVEL Worst(WARNING_LEVEL a, WARNING_LEVEL b) {
        return a.ordinal() >= b.ordinal() ? a : b;
    }

    /** A set of knowledge item types (1 is the system checks). */
    public static class SystemCheckTypes {
        private final Set<Integer> mTypes = new HashSet<Integer>();

        public SystemCheckTypes() {
        }

        public SystemCheckTypes(int type) {
            Add(type);
        }

        public void Add(int type) {
            mTypes.add(Integer.valueOf(type));
        }

        public boolean Contains(int type) {
            return mTypes.contains(Integer.valueOf(type));
        }
    }

    /** Error and warning counts of a machine's checks. */
    public static class WarningCounts {
        public int mErrorCount;
        public int mWarningCount;
    }

    public static class ConfigurationEntryPair {
        public String mName;
        public String mValue;

        public ConfigurationEntryPair(String name, String value) {
            mName = name;
            mValue = value;
        }
    }

    public static class ConfigurationEntryPairs {
        public Vector<ConfigurationEntryPair> mConfigurationEntryPairs = new Vector<ConfigurationEntryPair>();
    }

    /** Configuration entries several knowledge items have in common. */
    public static class SharedConfigurationEntry {
        public Collection<String> mKnowledgeItemNames = new ArrayList<String>();
        public Collection<String> mConfigurationEntryNames = new ArrayList<String>();
    }

    public static class MachineLevelAlertPauseState {
        public enum ONOFF {
            On, Off
        }

        public ONOFF mOnOff;

        public MachineLevelAlertPauseState(ONOFF onOff) {
            mOnOff = onOff;
        }
    }

    public static class MachineLevelAlertPauseStates {
        /** By node name as the caller gave it. */
        public Map<String, MachineLevelAlertPauseState> mMLAPStateByNodeNameCaseRetained =
                new LinkedHashMap<String, MachineLevelAlertPauseState>();
    }

    /**
     * Properties of the products installed on the machines, by node, product and property.
     */
    public static class ProductProperties {
        private final Map<String, String> mProperties = new HashMap<String, String>();

        private static String Key(String node, String product, String property) {
            return (node + "\\" + product + "\\" + property).toUpperCase(Locale.ENGLISH);
        }

        public void Set(String node, String product, String property, String value) {
            mProperties.put(Key(node, product, property), value);
        }

        /**
         * The property's value; when the product or property is unknown, defaultValue if given,
         * otherwise NotFoundException.
         */
        public String Get(String node, String product, String property, String defaultValue) throws NotFoundException {
            String value = mProperties.get(Key(node, product, property));
            if (value != null) {
                return value;
            }
            if (defaultValue != null) {
                return defaultValue;
            }
            throw new NotFoundException(property + " of " + product + " on " + node + " not found");
        }
    }

    /** How an agent hangs in the topology. */
    public static class TopologyRelationship {
        public enum RELATIONSHIP {
            RELATIONSHIP_CERTIFIED_CONNECTED, RELATIONSHIP_NOT_CONNECTED
        }

        public String mSourceMachineName;
        public String mTargetMachineName;
        public ConnectionInfo mConnectionInfo;
        public RELATIONSHIP mRelationship;
    }

    public static class TopologyRelationships {
        public String mRootNodeName;
        private final List<TopologyRelationship> mRelationships = new ArrayList<TopologyRelationship>();

        public Collection<TopologyRelationship> GetAll() {
            return new ArrayList<TopologyRelationship>(mRelationships);
        }

        /** The root node, or an agent whose relationship is certified connected. */
        public boolean IsConnected(String nodeName) {
            if (mRootNodeName.equalsIgnoreCase(nodeName)) {
                return true;
            }
            for (TopologyRelationship r : mRelationships) {
                if (r.mSourceMachineName.equalsIgnoreCase(nodeName)) {
                    return r.mRelationship == TopologyRelationship.RELATIONSHIP.RELATIONSHIP_CERTIFIED_CONNECTED;
                }
            }
            return false;
        }
    }

    public static class ExMethodsHelper {
        /** A command executor that runs on the node, logged in as the given user. */
        public static RemoteExecutor CreateRemoteExecutorEx(System system, String nodeName, String serverName,
                int port, int counterId, String userName, String password, Locale locale, int appType)
                throws NotFoundException, RemoteExecutorException {
            system.CheckNode(nodeName);
            return new RemoteExecutor(serverName, port, userName, password, locale);
        }

        /** A command executor that runs on the node without a login. */
        public static RemoteExecutor CreateRemoteExecutorEx(System system, String nodeName, Locale locale)
                throws NotFoundException, RemoteExecutorException {
            system.CheckNode(nodeName);
            return new RemoteExecutor(nodeName, 0, null, null, locale);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // The system

    public static final String PRODUCT_HEALTH_AGENT = "HealthAgent";
    public static final String KI_DISK_SPACE = "Disk Space";
    public static final String KI_JAVA_HEAP = "Java Heap";
    public static final String KI_PROCESSOR_LOAD = "Processor Load";
    private static final int MAX_SAMPLES = 1000;

    private final String mNodeName;
    private final String mAddress;
    private final int mPort;
    private final Map<String, Machine> mMachines = new TreeMap<String, Machine>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, ConnectionInfo> mAgents = new TreeMap<String, ConnectionInfo>(String.CASE_INSENSITIVE_ORDER);
    private final Map<RTObjects.RTCounterKey, KnowledgeItem> mCounters = new LinkedHashMap<RTObjects.RTCounterKey, KnowledgeItem>();
    private final Set<RTObjects.RTCounterKey> mMonitored = new HashSet<RTObjects.RTCounterKey>();
    private final Set<RTObjects.RTCounterKey> mAlerting = new HashSet<RTObjects.RTCounterKey>();
    private final Map<RTObjects.RTCounterKey, List<RTObjects.RTMonitoringValue>> mSamples =
            new HashMap<RTObjects.RTCounterKey, List<RTObjects.RTMonitoringValue>>();
    private final Map<RTObjects.RTCounterKey, List<RTObjects.RTAlert>> mAlerts =
            new HashMap<RTObjects.RTCounterKey, List<RTObjects.RTAlert>>();
    private final Set<String> mPausedMachines = new HashSet<String>();
    private final ProductProperties mProductProperties = new ProductProperties();
    private String mTopologyXML = "";
    /** The item reading the properties of the server on this machine (see ServerProduct). */
    private final KnowledgeItem mServerProperties;

    /**
     * The system whose master health agent is this machine, reached as address:port.
     */
    protected System(String nodeName, String address, int port) {
        mNodeName = nodeName;
        mAddress = address;
        mPort = port;
        Machine local = new Machine(this, nodeName);
        Product agent = new Product(PRODUCT_HEALTH_AGENT);
        agent.Add(DiskSpaceItem(nodeName));
        agent.Add(JavaHeapItem(nodeName));
        agent.Add(ProcessorLoadItem(nodeName));
        local.Add(agent);
        Product server = ServerProduct.Create(nodeName, address, mProductProperties);
        local.Add(server);
        mServerProperties = server.GetAllKnowledgeItems().iterator().next();
        mMachines.put(nodeName, local);
        for (KnowledgeItem item : agent.GetAllKnowledgeItems()) {
            mCounters.put(new RTObjects.RTCounterKey(nodeName, PRODUCT_HEALTH_AGENT, "", item.GetGUIName()), item);
        }
        mProductProperties.Set(nodeName, PRODUCT_HEALTH_AGENT, "Port", Integer.toString(port));
        mProductProperties.Set(nodeName, PRODUCT_HEALTH_AGENT, "Version", Integer.toString(SystemFactory.VERSION));
    }

    private static ConfigurationEntries Entries(ConfigurationEntry... entries) {
        ConfigurationEntries result = new ConfigurationEntries();
        for (ConfigurationEntry entry : entries) {
            result.Add(entry);
        }
        return result;
    }

    private static long Long(ConfigurationEntries entries, String name) {
        return ((Long) entries.Get(name).GetConfigurationValue().GetValue()).longValue();
    }

    /** Judges value against a maximum (or, with below, a minimum): over it is an error. */
    private static PlugInResult Limit(String text, double value, double limit, boolean below) {
        boolean bad = below ? value < limit : value > limit;
        return new PlugInResult(text, bad ? WARNING_LEVEL.WARNING_LEVEL_ERROR : WARNING_LEVEL.WARNING_LEVEL_OK);
    }

    private static KnowledgeItem DiskSpaceItem(String nodeName) {
        final String path = "Path";
        final String minimum = "Minimum Free Space (MB)";
        ConfigurationEntries entries = Entries(
                new ConfigurationEntry(path, "The folder whose file system is checked.",
                        new ConfigurationValue.ConfigurationString(java.lang.System.getProperty("java.io.tmpdir")), 0),
                new ConfigurationEntry(minimum, "Less free space than this is an error.",
                        new ConfigurationValue.ConfigurationInteger(500), 1));
        return new KnowledgeItem(nodeName, PRODUCT_HEALTH_AGENT, KI_DISK_SPACE,
                "Checks the free space of a file system.", 1, entries, new KnowledgeItem.Check() {
                    public double Measure(ConfigurationEntries e) throws Exception {
                        File folder = new File(e.Get(path).GetConfigurationValue().GetString());
                        if (!folder.exists()) {
                            throw new DiagnosticException("The folder does not exist: " + folder);
                        }
                        return folder.getUsableSpace() / (1024d * 1024d);
                    }

                    public PlugInResult Judge(double value, ConfigurationEntries e) {
                        return Limit(String.format(Locale.ENGLISH, "Free space of %s: %.0f MB",
                                e.Get(path).GetConfigurationValue().GetString(), value), value, Long(e, minimum), true);
                    }
                });
    }

    private static KnowledgeItem JavaHeapItem(String nodeName) {
        final String maximum = "Maximum Heap Use (%)";
        ConfigurationEntries entries = Entries(new ConfigurationEntry(maximum,
                "Using more of the maximum heap than this is an error.", new ConfigurationValue.ConfigurationInteger(90), 1));
        return new KnowledgeItem(nodeName, PRODUCT_HEALTH_AGENT, KI_JAVA_HEAP,
                "Checks how much of its maximum heap the agent's Java runtime uses.", 1, entries, new KnowledgeItem.Check() {
                    public double Measure(ConfigurationEntries e) {
                        Runtime rt = Runtime.getRuntime();
                        return 100d * (rt.totalMemory() - rt.freeMemory()) / rt.maxMemory();
                    }

                    public PlugInResult Judge(double value, ConfigurationEntries e) {
                        return Limit(String.format(Locale.ENGLISH, "Heap use: %.1f %%", value), value, Long(e, maximum), false);
                    }
                });
    }

    private static KnowledgeItem ProcessorLoadItem(String nodeName) {
        final String maximum = "Maximum Load per Processor (%)";
        ConfigurationEntries entries = Entries(new ConfigurationEntry(maximum,
                "A system load average per processor above this is an error.", new ConfigurationValue.ConfigurationInteger(200), 1));
        return new KnowledgeItem(nodeName, PRODUCT_HEALTH_AGENT, KI_PROCESSOR_LOAD,
                "Checks the system load average of the machine.", 1, entries, new KnowledgeItem.Check() {
                    public double Measure(ConfigurationEntries e) throws Exception {
                        double load = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
                        if (load < 0) {
                            throw new DiagnosticException("The load average is not available on this system.");
                        }
                        return 100d * load / Runtime.getRuntime().availableProcessors();
                    }

                    public PlugInResult Judge(double value, ConfigurationEntries e) {
                        return Limit(String.format(Locale.ENGLISH, "Load per processor: %.0f %%", value), value, Long(e, maximum), false);
                    }
                });
    }

    Machine FindMachine(String name) {
        synchronized (this) {
            return mMachines.get(name);
        }
    }

    void CheckNode(String nodeName) throws NotFoundException {
        synchronized (this) {
            if (!mNodeName.equalsIgnoreCase(nodeName) && !mAgents.containsKey(nodeName)) {
                throw new NotFoundException("The node is not in the topology: " + nodeName);
            }
        }
    }

    // --- topology -------------------------------------------------------------------------------

    public String GetSystemNodeName() {
        return mNodeName;
    }

    /** The address the master health agent was reached at. */
    public String GetMachineName() {
        return mAddress;
    }

    public int GetVersion(String nodeName) throws DiagnosticException {
        CheckNode(nodeName);
        return SystemFactory.VERSION;
    }

    /** Answers as long as the system is there; used as a ping. */
    public int GetLiveUpdateVersion() throws DiagnosticException {
        return SystemFactory.VERSION;
    }

    private static boolean SameHost(String a, String b) {
        if (a.equalsIgnoreCase(b)) {
            return true;
        }
        try {
            return InetAddress.getByName(a).equals(InetAddress.getByName(b));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The node name of the agent at that address (or of that name), ignoring case; addresses are
     * compared by what they resolve to.
     */
    public synchronized String ResolveNodeFromAddress(String address) throws DiagnosticException {
        if (address == null || address.trim().length() == 0) {
            throw new NotFoundException("No address given.");
        }
        if (SameHost(address, mNodeName) || SameHost(address, mAddress)) {
            return mNodeName;
        }
        for (Map.Entry<String, ConnectionInfo> agent : mAgents.entrySet()) {
            if (agent.getKey().equalsIgnoreCase(address) || SameHost(address, agent.getValue().mAddress)) {
                return agent.getKey();
            }
        }
        throw new NotFoundException("No health agent at " + address + " in the topology.");
    }

    /** Adds an agent under the parent node; its node name is its address in upper case. */
    public synchronized void AddAgent(String parentNodeName, ConnectionInfo connectionInfo) throws DiagnosticException {
        CheckNode(parentNodeName);
        String node = connectionInfo.GetNodeName();
        if (mAgents.containsKey(node) || mNodeName.equalsIgnoreCase(node)) {
            throw new AlreadyExistsException("The agent is already in the topology: " + node);
        }
        mAgents.put(node, connectionInfo);
        mMachines.put(node, new Machine(this, node));
        mMachines.get(node).Add(RemoteAgentProduct(node));
    }

    /**
     * The health-agent product of an agent on another machine: the items of this machine's with
     * their default entries, whose checks run on that agent: here nothing is measured and they
     * stay not configured.
     */
    private static Product RemoteAgentProduct(final String nodeName) {
        KnowledgeItem.Check remote = new KnowledgeItem.Check() {
            public double Measure(ConfigurationEntries e) {
                return Double.NaN;
            }

            public PlugInResult Judge(double value, ConfigurationEntries e) {
                return new PlugInResult("The checks of " + nodeName + " run on its own agent.",
                        WARNING_LEVEL.WARNING_LEVEL_NOT_CONFIGURED);
            }
        };
        Product agent = new Product(PRODUCT_HEALTH_AGENT);
        for (KnowledgeItem item : new KnowledgeItem[] { DiskSpaceItem(nodeName), JavaHeapItem(nodeName), ProcessorLoadItem(nodeName) }) {
            agent.Add(new KnowledgeItem(nodeName, PRODUCT_HEALTH_AGENT, item.GetGUIName(), item.GetHelpText(), item.GetType(),
                    item.ConfigurationEntries(), remote));
        }
        return agent;
    }

    public synchronized void DeleteAgent(String nodeName) throws DiagnosticException {
        if (mAgents.remove(nodeName) == null) {
            throw new NotFoundException("The agent is not in the topology: " + nodeName);
        }
        mMachines.remove(nodeName);
    }

    public synchronized TopologyRelationships GetTopology() {
        TopologyRelationships result = new TopologyRelationships();
        result.mRootNodeName = mNodeName;
        for (Map.Entry<String, ConnectionInfo> agent : mAgents.entrySet()) {
            TopologyRelationship r = new TopologyRelationship();
            r.mSourceMachineName = agent.getKey();
            r.mTargetMachineName = mNodeName;
            r.mConnectionInfo = agent.getValue();
            r.mRelationship = agent.getValue().IsReachable()
                    ? TopologyRelationship.RELATIONSHIP.RELATIONSHIP_CERTIFIED_CONNECTED
                    : TopologyRelationship.RELATIONSHIP.RELATIONSHIP_NOT_CONNECTED;
            result.mRelationships.add(r);
        }
        return result;
    }

    public synchronized String GetIPAddressOfNode(String nodeName) throws DiagnosticException {
        CheckNode(nodeName);
        String address = mNodeName.equalsIgnoreCase(nodeName) ? mAddress : mAgents.get(nodeName).mAddress;
        try {
            return InetAddress.getByName(address).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public synchronized boolean GetIsConnected(String nodeName) throws DiagnosticException {
        CheckNode(nodeName);
        return mNodeName.equalsIgnoreCase(nodeName) || mAgents.get(nodeName).IsReachable();
    }

    public synchronized String GetConfiguredPort(String nodeName) throws DiagnosticException {
        CheckNode(nodeName);
        return mNodeName.equalsIgnoreCase(nodeName) ? Integer.toString(mPort) : Integer.toString(mAgents.get(nodeName).GetPort());
    }

    public synchronized String IPATopologyGetXML() {
        return mTopologyXML;
    }

    public synchronized void IPATopologySaveXML(String xml) {
        mTopologyXML = (xml == null) ? "" : xml;
    }

    /** The console's topology is kept as saved; there is nothing to merge it with. */
    public synchronized void IPATopologyMergeXML() {
    }

    // --- machines and knowledge items -----------------------------------------------------------

    public synchronized Collection<String> GetAllMachineNames() {
        return new ArrayList<String>(mMachines.keySet());
    }

    public synchronized Machine GetMachine(String name) throws DiagnosticException {
        Machine machine = mMachines.get(name);
        if (machine == null) {
            throw new NotFoundException("The machine is not in the topology: " + name);
        }
        return machine;
    }

    /** The machines with at least one item of those types. */
    public synchronized Collection<Machine> GetAllMachinesOfType(SystemCheckTypes types) throws DiagnosticException {
        List<Machine> result = new ArrayList<Machine>();
        for (Machine machine : mMachines.values()) {
            if (!machine.GetAllProductsOfType(types).isEmpty()) {
                result.add(machine);
            }
        }
        return result;
    }

    public synchronized Collection<KnowledgeItem> GetAllTopLevelKnowledgeItemsEx() throws DiagnosticException {
        List<KnowledgeItem> result = new ArrayList<KnowledgeItem>();
        for (Machine machine : mMachines.values()) {
            for (Product product : machine.GetAllProductsOfType(AllTypes())) {
                result.addAll(product.GetAllKnowledgeItems());
            }
        }
        return result;
    }

    private static SystemCheckTypes AllTypes() {
        SystemCheckTypes types = new SystemCheckTypes();
        for (int i = 0; i <= 8; i++) {
            types.Add(i);
        }
        return types;
    }

    /** The item of that name on the machine. */
    public synchronized KnowledgeItem GetKnowledgeItem(String machineName, String kiName, PlugInConfiguration configuration)
            throws DiagnosticException {
        for (KnowledgeItem item : GetAllTopLevelKnowledgeItemsEx()) {
            if (item.GetMachineName().equalsIgnoreCase(machineName) && item.GetGUIName().equalsIgnoreCase(kiName)) {
                return item;
            }
        }
        throw new NotFoundException("No knowledge item " + kiName + " on " + machineName);
    }

    /** The properties, those of the server on this machine read again first. */
    public ProductProperties GetProductProperties() {
        mServerProperties.ClearConfigurationEntriesCache();
        mServerProperties.GetAssessResult();
        return mProductProperties;
    }

    /** Error and warning counts per machine of its items of those types. */
    public synchronized HashMap<String, WarningCounts> GetWarningCounts(SystemCheckTypes types) throws DiagnosticException {
        HashMap<String, WarningCounts> result = new HashMap<String, WarningCounts>();
        for (Machine machine : mMachines.values()) {
            WarningCounts counts = new WarningCounts();
            for (Product product : machine.GetAllProductsOfType(types)) {
                for (KnowledgeItem item : product.GetAllKnowledgeItemsOfTypeEx(types)) {
                    WARNING_LEVEL level = item.GetWarningLevel();
                    if (level == WARNING_LEVEL.WARNING_LEVEL_ERROR) {
                        counts.mErrorCount++;
                    } else if (level == WARNING_LEVEL.WARNING_LEVEL_WARNING) {
                        counts.mWarningCount++;
                    }
                }
            }
            result.put(machine.GetName(), counts);
        }
        return result;
    }

    /**
     * A value must suit its type: integers and time filters not negative, an enumeration value
     * one of its list, a password or string not null.
     */
    public void ValidateConfigurationEntry(ConfigurationEntry entry) throws DiagnosticException {
        ConfigurationValue value = entry.GetConfigurationValue();
        switch (value.GetConfigurationType()) {
        case INTEGER:
        case TIME_FILTER:
            if (((Long) value.GetValue()).longValue() < 0) {
                throw new DiagnosticException(entry.GetName() + " must not be negative.");
            }
            break;
        case ENUM:
            if (!((ConfigurationValue.ConfigurationEnum) value).GetValuesList().contains(value.GetValue())) {
                throw new DiagnosticException(entry.GetName() + " must be one of "
                        + ((ConfigurationValue.ConfigurationEnum) value).GetValuesList());
            }
            break;
        default:
            if (value.GetValue() == null) {
                throw new DiagnosticException(entry.GetName() + " needs a value.");
            }
        }
    }

    /** Checks the entries as a whole once each has been validated; each must still be valid. */
    public void ValidateConfigurationEntryFinish(ConfigurationEntries entries) throws DiagnosticException {
        for (ConfigurationEntry entry : entries.GetValues()) {
            ValidateConfigurationEntry(entry);
        }
    }

    /**
     * The entries (by name) every one of the items has, with the names of those items; one shared
     * entry group, none when they have nothing in common.
     */
    public Collection<SharedConfigurationEntry> GetSharedConfigurationEntriesByKI(Collection<KnowledgeItem> items) {
        List<SharedConfigurationEntry> result = new ArrayList<SharedConfigurationEntry>();
        Set<String> common = null;
        SharedConfigurationEntry shared = new SharedConfigurationEntry();
        for (KnowledgeItem item : items) {
            Set<String> names = new HashSet<String>();
            for (ConfigurationEntry entry : item.ConfigurationEntries().GetValues()) {
                names.add(entry.GetName());
            }
            if (common == null) {
                common = names;
            } else {
                common.retainAll(names);
            }
            shared.mKnowledgeItemNames.add(item.GetGUIName());
        }
        if (common != null && !common.isEmpty()) {
            shared.mConfigurationEntryNames.addAll(common);
            result.add(shared);
        }
        return result;
    }

    /**
     * Sets the given entry values on every item of the machine that has such an entry; with names
     * given, only entries of those names. The changed items are assessed again.
     */
    public synchronized void PropagateParameters(String machineName, Strings names, ConfigurationEntryPairs pairs)
            throws DiagnosticException {
        Machine machine = GetMachine(machineName);
        List<String> only = names == null ? new ArrayList<String>() : names.GetStrings();
        for (Product product : machine.GetAllProductsOfType(AllTypes())) {
            for (KnowledgeItem item : product.GetAllKnowledgeItems()) {
                ConfigurationEntries entries = item.ConfigurationEntriesEx();
                boolean changed = false;
                for (ConfigurationEntryPair pair : pairs.mConfigurationEntryPairs) {
                    ConfigurationEntry entry = entries.Get(pair.mName);
                    if (entry != null && (only.isEmpty() || only.contains(pair.mName))) {
                        entry.SetValue(pair.mValue);
                        changed = true;
                    }
                }
                if (changed) {
                    ValidateConfigurationEntryFinish(entries);
                    item.SetConfigurationEntries(entries);
                    item.Assess(StateContainer.GetGlobalState(), entries);
                }
            }
        }
    }

    // --- real-time counters and alerts ----------------------------------------------------------

    /** Every counter of the system; all of them are performance counters. */
    public synchronized RTObjects.RTCounterKeys EnumerateRTCounterKeys(RTObjects.RTCounterModes modes) {
        RTObjects.RTCounterKeys keys = new RTObjects.RTCounterKeys();
        if (modes.mPerformance || modes.mAlerting) {
            for (RTObjects.RTCounterKey key : mCounters.keySet()) {
                keys.Add(key);
            }
        }
        return keys;
    }

    /** The counters monitoring (or, for alerting mode, alerting) is on for. */
    public synchronized RTObjects.RTCounterKeys EnumerateRTCounterKeysOn(RTObjects.RTCounterModes modes) {
        RTObjects.RTCounterKeys keys = new RTObjects.RTCounterKeys();
        for (RTObjects.RTCounterKey key : mCounters.keySet()) {
            if ((modes.mPerformance && mMonitored.contains(key)) || (modes.mAlerting && mAlerting.contains(key))) {
                keys.Add(key);
            }
        }
        return keys;
    }

    public synchronized RTObjects.RTCounterKeyToHCHierarchy GetHCHierarchy(RTObjects.RTCounterKey key) throws DiagnosticException {
        KnowledgeItem item = mCounters.get(key);
        if (item == null) {
            throw new NotFoundException("Unknown counter: " + key.GetKeyString());
        }
        return new RTObjects.RTCounterKeyToHCHierarchy(item.GetSupportedProductName(), item.GetGUIName());
    }

    /** Starts the counters in the set; the ones that do not exist come back as errors. */
    private Collection<RTObjects.RTError> Start(Set<RTObjects.RTCounterKey> set, RTObjects.RTCounterKeys keys) {
        List<RTObjects.RTError> errors = new ArrayList<RTObjects.RTError>();
        for (RTObjects.RTCounterKey key : keys.mRTCounterKeys) {
            if (mCounters.containsKey(key)) {
                set.add(key);
            } else {
                errors.add(new RTObjects.RTError(key, new NotFoundException("Unknown counter: " + key.GetKeyString())));
            }
        }
        return errors;
    }

    public synchronized Collection<RTObjects.RTError> StartRTMonitoring(RTObjects.RTCounterKeys keys) throws DiagnosticException {
        Collection<RTObjects.RTError> errors = Start(mMonitored, keys);
        Sample();
        return errors;
    }

    public synchronized Collection<RTObjects.RTError> StartRTAlerting(RTObjects.RTCounterKeys keys) throws DiagnosticException {
        return Start(mAlerting, keys);
    }

    public synchronized Collection<RTObjects.RTError> StopRTAlerting(RTObjects.RTCounterKeys keys) throws DiagnosticException {
        List<RTObjects.RTError> errors = new ArrayList<RTObjects.RTError>();
        for (RTObjects.RTCounterKey key : keys.mRTCounterKeys) {
            if (!mAlerting.remove(key)) {
                errors.add(new RTObjects.RTError(key, new NotFoundException("Alerting is not on for " + key.GetKeyString())));
            }
        }
        return errors;
    }

    /**
     * Takes a value of every monitored counter, and for every alerting counter whose item is in
     * error raises an alert, unless its machine is paused or an unread alert with the same text
     * is already there.
     */
    private void Sample() {
        Date now = new Date();
        for (Map.Entry<RTObjects.RTCounterKey, KnowledgeItem> counter : mCounters.entrySet()) {
            RTObjects.RTCounterKey key = counter.getKey();
            KnowledgeItem item = counter.getValue();
            if (mMonitored.contains(key)) {
                try {
                    List<RTObjects.RTMonitoringValue> samples = mSamples.get(key);
                    if (samples == null) {
                        samples = new ArrayList<RTObjects.RTMonitoringValue>();
                        mSamples.put(key, samples);
                    }
                    samples.add(new RTObjects.RTMonitoringValue(now, String.format(Locale.ENGLISH, "%.2f", item.Measure())));
                    if (samples.size() > MAX_SAMPLES) {
                        samples.remove(0);
                    }
                } catch (Exception e) {
                    // a value that cannot be read is left out
                }
            }
            if (mAlerting.contains(key) && !mPausedMachines.contains(key.mMachineName.toUpperCase(Locale.ENGLISH))) {
                item.ClearConfigurationEntriesCache();
                if (item.GetAssessResult().GetPIRs().iterator().next().mWarningLevel == WARNING_LEVEL.WARNING_LEVEL_ERROR) {
                    String text = item.GetAssessResult().GetPIRs().iterator().next().mDescription;
                    List<RTObjects.RTAlert> alerts = mAlerts.get(key);
                    if (alerts == null) {
                        alerts = new ArrayList<RTObjects.RTAlert>();
                        mAlerts.put(key, alerts);
                    }
                    boolean known = false;
                    for (RTObjects.RTAlert alert : alerts) {
                        known |= !alert.GetReadFlag() && alert.GetRTAlertingValue().mValue.equals(text);
                    }
                    if (!known) {
                        alerts.add(new RTObjects.RTAlert(UUID.randomUUID().toString(), key,
                                new RTObjects.RTAlertingValue(now, text), new ArrayList<String>(), null));
                    }
                }
            }
        }
    }

    /** The values of the counters taken since the date (all values when it is null). */
    public synchronized Map<RTObjects.RTCounterKey, Collection<RTObjects.RTMonitoringValue>> GetRTCounterValues(Date since,
            RTObjects.RTCounterKeys keys) throws DiagnosticException {
        Sample();
        Map<RTObjects.RTCounterKey, Collection<RTObjects.RTMonitoringValue>> result =
                new LinkedHashMap<RTObjects.RTCounterKey, Collection<RTObjects.RTMonitoringValue>>();
        for (RTObjects.RTCounterKey key : keys.mRTCounterKeys) {
            if (!mMonitored.contains(key)) {
                throw new DiagnosticException("The counter is not monitored: " + key.GetKeyString());
            }
            List<RTObjects.RTMonitoringValue> values = new ArrayList<RTObjects.RTMonitoringValue>();
            List<RTObjects.RTMonitoringValue> samples = mSamples.get(key);
            if (samples != null) {
                for (RTObjects.RTMonitoringValue value : samples) {
                    if (since == null || !value.mDateGMT.before(since)) {
                        values.add(value);
                    }
                }
            }
            result.put(key, values);
        }
        return result;
    }

    private static boolean Interested(RTObjects.RTAlert alert, ALERT_READ_INTEREST interest) {
        return interest == ALERT_READ_INTEREST.ALL || (interest == ALERT_READ_INTEREST.READ) == alert.GetReadFlag();
    }

    /** Up to max alerts per counter, newest first, of the counters given (all when none are). */
    public synchronized Map<RTObjects.RTCounterKey, Collection<RTObjects.RTAlert>> GetRTAlerts(int max,
            RTObjects.RTCounterKeys keys, ALERT_READ_INTEREST interest) {
        Sample();
        Map<RTObjects.RTCounterKey, Collection<RTObjects.RTAlert>> result =
                new LinkedHashMap<RTObjects.RTCounterKey, Collection<RTObjects.RTAlert>>();
        for (Map.Entry<RTObjects.RTCounterKey, List<RTObjects.RTAlert>> entry : mAlerts.entrySet()) {
            if (!keys.Matches(entry.getKey())) {
                continue;
            }
            List<RTObjects.RTAlert> alerts = new ArrayList<RTObjects.RTAlert>();
            for (int i = entry.getValue().size() - 1; i >= 0 && alerts.size() < max; i--) {
                if (Interested(entry.getValue().get(i), interest)) {
                    alerts.add(entry.getValue().get(i));
                }
            }
            if (!alerts.isEmpty()) {
                result.put(entry.getKey(), alerts);
            }
        }
        return result;
    }

    /** Per machine, how many counters have alerts of interest. */
    public synchronized HashMap<String, Integer> GetRTUniqueAlertCountByMachine(RTObjects.RTCounterKeys keys,
            ALERT_READ_INTEREST interest) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        for (RTObjects.RTCounterKey key : GetRTAlerts(Integer.MAX_VALUE, keys, interest).keySet()) {
            Integer count = result.get(key.mMachineName);
            result.put(key.mMachineName, Integer.valueOf(count == null ? 1 : count.intValue() + 1));
        }
        return result;
    }

    private RTObjects.RTAlert FindAlert(String alertID) throws NotFoundException {
        for (List<RTObjects.RTAlert> alerts : mAlerts.values()) {
            for (RTObjects.RTAlert alert : alerts) {
                if (alert.GetAlertID().equals(alertID)) {
                    return alert;
                }
            }
        }
        throw new NotFoundException("No alert " + alertID);
    }

    public synchronized void SetReadRTAlert(Strings alertIDs, ALERT_READ read) throws DiagnosticException {
        for (String id : alertIDs.GetStrings()) {
            FindAlert(id).SetReadFlag(read == ALERT_READ.READ);
        }
    }

    public synchronized void SetActedRTAlert(Strings alertIDs, ALERT_ACTED acted) throws DiagnosticException {
        for (String id : alertIDs.GetStrings()) {
            FindAlert(id).SetActedFlag(acted == ALERT_ACTED.ACTED);
        }
    }

    private MachineLevelAlertPauseStates Pause(Strings nodes, boolean pause) throws DiagnosticException {
        MachineLevelAlertPauseStates states = new MachineLevelAlertPauseStates();
        for (String node : nodes.GetStrings()) {
            String key = ResolveNodeFromAddress(node).toUpperCase(Locale.ENGLISH);
            if (pause) {
                mPausedMachines.add(key);
            } else {
                mPausedMachines.remove(key);
            }
            states.mMLAPStateByNodeNameCaseRetained.put(node, new MachineLevelAlertPauseState(
                    mPausedMachines.contains(key) ? MachineLevelAlertPauseState.ONOFF.On : MachineLevelAlertPauseState.ONOFF.Off));
        }
        return states;
    }

    /** Stops new alerts for the machines (maintenance mode). */
    public synchronized MachineLevelAlertPauseStates MachineLevelAlertPause(Strings nodes) throws DiagnosticException {
        return Pause(nodes, true);
    }

    public synchronized MachineLevelAlertPauseStates MachineLevelAlertResume(Strings nodes) throws DiagnosticException {
        return Pause(nodes, false);
    }
}
