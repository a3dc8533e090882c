/*
 * Builds, for a set of KIs on one machine, the list of configuration entries those KIs share, with
 * enough type and value data for a client to draw an editor for each. processRequest turns each
 * requested KI class into an instance keyed by its GUI name and asks the SystemStub for the
 * entries those instances share. For every shared entry it emits a block listing the KIs that use
 * it and one block per shared entry name. An entry block carries the value only when all parent
 * KIs hold equal values, along with a numeric type code and, for enums, the allowed values. A
 * DiagnosticException becomes a TaskException with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue.ConfigurationEnum;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue.ConfigurationTimeFilter;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInConfiguration;
import com.ralrerix.tools.mcdgnstc.pluginapi.System.SharedConfigurationEntry;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This task is used to get the list of shared configuration entries among several system checks.
 *
 */
public class GetSharedConfigurationEntriesTask extends AbstractAppTask {
    private static final String TASK_DESC = "This task is used to get the list of shared configuration entries among several system checks.";
        
    protected TaskParameterMetadata mKIListTaskParam = addParameterMetadata(PARAM_NAME_KI_LIST, "The list of Knowledge Items.", true, null, "simplestring", null);
    protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(PARAM_NAME_MACHINE_NAME, "The machine name.", true, null, "simplestring", null);
    
    public final static String BLK_HC_ITEM_LIST = "HealthCenterItemList";
    
    public static final String BLP_CONSOLIDATED_CONF_ENTRY_DATA_KI = "ki";
    public static final String BLP_CONSOLIDATED_CONF_ENTRY_DATA_DSS_ID = "dssid";
    public static final String BLP_CONSOLIDATED_CONF_ENTRY_DATA_KI_LIST = "kilist";
    public static final String BLP_CONSOLIDATED_CONF_ENTRY_DATA_ENTRY = "entry";
    public static final String BLP_CONSOLIDATED_CONF_ENTRY_DATA_ENTRY_LIST = "entrylist";
    
    public static final String BLP_HC_CONFIG_DATA_ENTRY_NAME = "name";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT = "help";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE = "type";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA = "data";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST = "list";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING = "filter";
    public static final String BLP_HC_CONFIG_DATA_ENTRY_SHARINGVALUE = "share";

    private static final String PARAM_NAME_KI_LIST = "kis";
    private static final String PARAM_NAME_MACHINE_NAME = "m";

	public GetSharedConfigurationEntriesTask()
    {
        super(TASK_DESC);
    }

    @Override
    public void processRequest(TaskRequestContext rc, TaskOutput output) throws TaskException {
        RequestKeys rk = rc.getRequestKeys();
        checkForRequiredParameters(rk);
        try {
            SystemStub ss = MHAAdmin.getInstance().getSystemStub(
                    new IPASessionManager(((AppTaskRequestContext) rc)
                            .getAppContext()));

            BlockList configurationEntryInfo = BlockFactory.getInstance().newBlockList();
            // kis holds KI class names; machineName is used both to fetch the instances and to
            // build the dssid values.
            String[] kis = mKIListTaskParam.getArrayValue(rk);
            String machineName = mMachineTaskParam.getValue(rk);
            Map<String, KnowledgeItem> knowledgeItems = new HashMap<String, KnowledgeItem>();
            
            // Convert list of KI classes to list of actual instances of those KIs. 
            for (String ki : kis) {
                // Each instance is fetched with a fresh PlugInConfiguration and stored under its
                // GUI name, so two classes with the same GUI name leave only the later one in the
                // map.
                KnowledgeItem knowledgeItem = ss.GetKnowledgeItem(machineName, ki, new PlugInConfiguration(""));
                knowledgeItems.put(knowledgeItem.GetGUIName(), knowledgeItem);
            }
    
            // Get the collection of shared configuration entries.
            Collection<SharedConfigurationEntry> sharedEntries = ss.GetSharedConfigurationEntriesByKI(knowledgeItems.values());
    
            // Loop over each entry.
            for (SharedConfigurationEntry sharedEntry : sharedEntries) {
                Block configurationEntryInfoItem = BlockFactory.getInstance().newBlock();
                configurationEntryInfo.add(configurationEntryInfoItem);
                // parentKIs keeps the KIs in the order of mKnowledgeItemNames; its first element
                // serves as the reference for the value comparison below.
                List<KnowledgeItem> parentKIs = new ArrayList<KnowledgeItem>();
    
                // Set the list of KIs that use this entry.
                BlockList parentKIInfo = BlockFactory.getInstance().newBlockList();
                configurationEntryInfoItem.setOrCreateProperty(BLP_CONSOLIDATED_CONF_ENTRY_DATA_KI_LIST, "List", parentKIInfo);
                for (String ki : sharedEntry.mKnowledgeItemNames) {
                    Block b = BlockFactory.getInstance().newBlock();
                    b.setOrCreateProperty(BLP_CONSOLIDATED_CONF_ENTRY_DATA_KI, "String", ki);
                    // Every name in mKnowledgeItemNames must be a key of knowledgeItems, because
                    // the lookup result is used directly; the dssid is the machine name, a hyphen
                    // and the KI key, such as host1-Memory.
                    b.setOrCreateProperty(BLP_CONSOLIDATED_CONF_ENTRY_DATA_DSS_ID, "String", machineName+"-"+knowledgeItems.get(ki).GetKey());
                    parentKIInfo.add(b);
                    parentKIs.add(knowledgeItems.get(ki));
                }
                
                // Add the list of configuration entry data.
                BlockList configurationEntryData = BlockFactory.getInstance().newBlockList();
                configurationEntryInfoItem.setOrCreateProperty(BLP_CONSOLIDATED_CONF_ENTRY_DATA_ENTRY_LIST, "List", configurationEntryData);

                // Get the shared entry from one of the parent KIs.
                KnowledgeItem firstKI = parentKIs.get(0);
                // This assumes each shared entry lists at least one KI, since get(0) would throw
                // otherwise; entry definitions, including type and help text, come from this first
                // KI only.
                Collection<ConfigurationEntry> configurationEntries = firstKI.ConfigurationEntries().GetValues();
                
                // Loop over each shared entry.
                for (ConfigurationEntry configEntry : configurationEntries) {
                    // Only display the data for shared configuration entries.
                    if (!sharedEntry.mConfigurationEntryNames.contains(configEntry.GetName())) {
                        continue;
                    }
                    
                    Block configurationEntryDataItem = BlockFactory.getInstance().newBlock();
                    configurationEntryData.add(configurationEntryDataItem);
                    configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_NAME, "String", configEntry.GetName());
                    configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT, "String", configEntry.GetHelpText());
                    
                    // Check if all parent KIs hold the same value.
                    // If so, pass the data to the client.
                    boolean shareOnly = true;
                    // baseValue is the first KI's value, and each other parent KI's value for the
                    // same entry name is compared with it using equals, stopping at the first
                    // difference. For values 30, 30 and 45 the check passes at j = 1, fails at j =
                    // 2 and leaves shareOnly false.
                    ConfigurationValue value = configEntry.GetConfigurationValue();
                    Object baseValue = value.GetValue();
                    for (int j = 1; j < parentKIs.size(); j++) {
                        // Each other parent KI must hold an entry with this name, because the
                        // result of Get is used directly.
                        Object nextValue = parentKIs.get(j).ConfigurationEntries().Get(configEntry.GetName()).GetConfigurationValue().GetValue();
    
                        if (!baseValue.equals(nextValue)) {
                            shareOnly = false;
                            break;
                        }
                    }
                    // share tells the client whether a common value exists; when it is false, no
                    // data property is sent for any type, only the type and, for enums, the choice
                    // list.
                    configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_SHARINGVALUE, "Boolean", shareOnly);
    
                    // Start setting the data properties that the client can use to create the GUI element.
                    switch (value.GetConfigurationType()) {
                        case INTEGER:
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 0);
                            if (shareOnly)
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", value.GetString());
                            break;
                        case PASSWORD:
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 1);
                            if (shareOnly)
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", value.GetString());
                            break;
                        case STRING:
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 2);
                            if (shareOnly)
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", value.GetString());
                            break;
                        case ENUM:
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 3);
                            // The cast relies on ENUM values being ConfigurationEnum instances;
                            // any other class would throw ClassCastException.
                            ConfigurationEnum configEnumValue = (ConfigurationValue.ConfigurationEnum) value;
            
                            // Get the list of possible enum values.
                            Vector<String> enumList = new Vector<String>(configEnumValue.GetValuesList());
                            String currentEnumValue = (String) configEnumValue.GetValue();
            
                            if (shareOnly)
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", currentEnumValue);
                            // The choice list is sent even when the value is not shared, and each
                            // item uses the same string for its n and v properties.
                            BlockList list = BlockFactory.getInstance().newBlockList();
                            for (String enumListItem : enumList) {
                                Block l = BlockFactory.getInstance().newBlock();
                                l.setOrCreateProperty("n", "String", enumListItem);
                                l.setOrCreateProperty("v", "String", enumListItem);
                                list.add(l);
                            }
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST, "List", list);
                            break;
                        case TIME_FILTER:
                            // A time filter sends both its value and its isFilter flag, the flag
                            // under filter, and only when the value is shared.
                            ConfigurationTimeFilter timeFilterValue = (ConfigurationTimeFilter) value;
                            configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE, "Integer", 4);
                            if (shareOnly) {
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", timeFilterValue.GetValue());
                                configurationEntryDataItem.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING, "Boolean", timeFilterValue.isFilter());
                            }
                            
                            break;
                        default:
                            // The assert fires only when assertions are enabled; otherwise an
                            // unknown type leaves the block with name, help and share but no type.
                            assert(false);
                    }
                }
            }  
            
            // The root block is looked up by name, and its items property receives the full entry
            // list.
            Block p = rc.getRootBlock(BLK_HC_ITEM_LIST, output.getPrimaryContent(true));
            p.getProperty("items").setValue(configurationEntryInfo);
        } catch (DiagnosticException e) {
        	// A DiagnosticException from any stub or KI call aborts the request before items is
        	// set, with status 500.
        	TaskException e2 = new TaskException(e.getLocalizedMessage());
        	e2.setStatusCode(500);
        	throw(e2);
        }

	}
}
