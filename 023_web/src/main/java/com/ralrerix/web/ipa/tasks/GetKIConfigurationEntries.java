/*
 * Looks up one knowledge item among the system stub's top-level items by machine, product and GUI
 * name, and publishes its configuration entries as a list of blocks in the entries property of the
 * HealthCenterKIConfigEntriesData root block. The constructor registers the three required
 * parameters, and processRequest reads them after checkForRequiredParameters. Each entry becomes a
 * block holding its name, its help text, a numeric type code and its value as a string. Enum
 * entries also get an option list, and time filters also get a filter flag.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationValue;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.web.app.tasks.AbstractAppTask;
import com.ralrerix.web.app.tasks.AppTaskRequestContext;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.ipa.IPASessionManager;
import com.ralrerix.web.ipa.MHAAdmin;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/*
    Name: GetKIConfigurationEntries

    Description: This task is used to retrieve the list of configuration entries of a
    knowledge item in the RalreRix Health Center system.
*/

public class GetKIConfigurationEntries extends AbstractAppTask
{
    private static final String TASK_DESC = "This task is used to retrieve the list of configuration entries of a knowledge item in the RalreRix Health Center system.";

    /**
     * Task parameter for Machine name.
     */
    public static final String PARAM_NAME_MACHINE = "machine";

    /**
     * Task parameter for Product name.
     */
    public static final String PARAM_NAME_PRODUCT = "product";

    /**
     * Task parameter for Knowledge ITEM name.
     */
    public static final String PARAM_NAME_KI = "ki";

    /**
     * Path to the block in the Block Manger for the output data.
     */
    public static final String BLK_HC_KI_CONFIG_ENTRIES_DATA = "HealthCenterKIConfigEntriesData";

    /**
     * Name for configuration entry name property on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_NAME = "name";

    /**
     * Name for configuration entry help text property on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT = "help";

    /**
     * Name for configuration entry type of value property on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE = "type";

    /**
     * Name for configuration entry value data property on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA = "data";

    /**
     * Name for configuration entry Enum list on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST = "list";

    /**
     * Name for the time filter's filtering flag on the KI.
     */
    public static final String BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING = "filter";

    /**
     * Machine
     */
    protected TaskParameterMetadata mMachineTaskParam;

    /**
     * Product
     */
    protected TaskParameterMetadata mProductTaskParam;

    /**
     * Knowledge ITEM
     */
    protected TaskParameterMetadata mKiTaskParam;

    /**
     * Constructor.
     */
    public GetKIConfigurationEntries()
    {
        super(TASK_DESC);
        // All three parameters are registered as required simplestring values. processRequest
        // reads them through these metadata fields, so a key can be renamed here and in its
        // constant without touching the lookup code.
        mMachineTaskParam = addParameterMetadata(PARAM_NAME_MACHINE,
                "The machine name to get KIs for.", true, null, "simplestring",
                null);

        mProductTaskParam = addParameterMetadata(PARAM_NAME_PRODUCT,
                "The product name to get KIs for.", true, null, "simplestring",
                null);

        mKiTaskParam = addParameterMetadata(PARAM_NAME_KI,
                "The knowledge item name.", true, null, "simplestring", null);
    }

    /**
     * The method first finds the matching item, then converts each of its configuration entries
     * into a block, and only then attaches the finished list to the root block. If no item
     * matches, the root block is never requested, and the task returns without output data and
     * without error.
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException
    {
        RequestKeys rkeys = context.getRequestKeys();
        checkForRequiredParameters(rkeys);

        // A DiagnosticException raised anywhere in this block outside the per-item search is
        // rethrown as a TaskInternalException with code 0 and the diagnostic's localized message.
        try
        {
        	String machine = mMachineTaskParam.getValue(rkeys);
            String product = mProductTaskParam.getValue(rkeys);
            String itemName = mKiTaskParam.getValue(rkeys);

            MHAAdmin admin = MHAAdmin.getInstance();
            // A new IPASessionManager built from the request's app context is handed to MHAAdmin,
            // which returns the system stub that is searched below.
            SystemStub systemStub = admin.getSystemStub(new IPASessionManager(
            		((AppTaskRequestContext)context).getAppContext()));
            // The search runs over the collection returned by GetAllTopLevelKnowledgeItemsEx. The
            // first item matching all three names wins, and later items are not examined.
            Collection coll = systemStub.GetAllTopLevelKnowledgeItemsEx();
            Iterator iter = coll.iterator();
            KnowledgeItem ki = null;

            // Find the specified KI and set it for later use.
            while (iter.hasNext())
            {
                // A DiagnosticException while reading one item clears ki and moves on to the next
                // item, so one unreadable item does not fail the lookup. If the last item throws,
                // ki ends up null rather than holding a stale candidate.
                try
                {
                    ki = (KnowledgeItem) iter.next();
                    // All three comparisons ignore case, so a request for machine "SRV1" matches
                    // an item reported on "srv1". The break leaves ki pointing at the match.
                    if (itemName.equalsIgnoreCase(ki.GetGUIName())
                            && product.equalsIgnoreCase(ki
                                    .GetSupportedProductName())
                            && machine.equalsIgnoreCase(ki.GetMachineName()))
                        break;
                    // Reset after each miss, so that running out of items without a match leaves
                    // ki null.
                    ki = null;
                }
                catch (DiagnosticException de)
                {
                    // Skip items that cannot be read
                    ki = null;
                }
            }

            // Build the markup.
            BlockList bList = BlockFactory.getInstance().newBlockList();
            // When no item matched, neither the entries nor the root block are built, so the
            // entries property is never set.
            if (null != ki) {
	            // Entries are converted in the order GetValues yields them, and bList keeps that
	            // order.
	            ConfigurationEntries entries = ki.ConfigurationEntriesEx();
	            Iterator keyIter = entries.GetValues().iterator();
	            while (keyIter.hasNext())
	            {
	                ConfigurationEntry entry = (ConfigurationEntry) keyIter.next();
	                Block block = BlockFactory.getInstance().newBlock();
	                block.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_NAME, "String",
	                        entry.GetName());
	                block.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_HELPTEXT,
	                        "String", entry.GetHelpText());
	                ConfigurationValue configVal = entry.GetConfigurationValue();
	                // The number written to "type" is fixed per kind: INTEGER 0, PASSWORD 1,
	                // STRING 2, ENUM 3, TIME_FILTER 4, LONG_STRING 5. Changing a number changes
	                // what every reader of the block sees.
	                switch (configVal.GetConfigurationType())
	                {
	                    // Integer values are still stored through GetString with property type
	                    // String, so a value of 42 lands in data as "42".
	                    case INTEGER:
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,
	                                "Integer", 0);
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String",
	                                configVal.GetString());
	                        break;
	                    // Password values go into data through GetString, the same way as plain
	                    // strings.
	                    case PASSWORD:
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,
	                                "Integer", 1);
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String",
	                                configVal.GetString());
	                        break;
	                    case STRING:
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,
	                                "Integer", 2);
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String",
	                                configVal.GetString());
	                        break;
	                    case ENUM:
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,
	                                "Integer", 3);
	                        // The cast relies on every ENUM value being a ConfigurationEnum
	                        // instance. Its current value goes into data, and each allowed value
	                        // goes into a nested list.
	                        ConfigurationValue.ConfigurationEnum configEnum = (ConfigurationValue.ConfigurationEnum) configVal;
	                        // new Vector copies GetValuesList, so the loop below walks a snapshot
	                        // of the allowed values.
	                        Iterator enumIter = (new Vector(configEnum.GetValuesList()))
	                                .iterator();
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", (String) configEnum.GetValue());
	                        BlockList enumList = BlockFactory.getInstance()
	                                .newBlockList();
	                        while (enumIter.hasNext())
	                        {
	                            Block enumListBlock = BlockFactory.getInstance()
	                                    .newBlock();
	                            String val = (String) enumIter.next();
	                            // Each option block uses the same string for n and v. For example,
	                            // allowed values "Low" and "High" give two blocks, one with n and
	                            // v both "Low" and one with both "High".
	                            enumListBlock.setOrCreateProperty("n", "String", val);
	                            enumListBlock.setOrCreateProperty("v", "String", val);
	                            enumList.add(enumListBlock);
	                        }
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_ENUM_LIST, "List",
	                                enumList);
	                        break;
	                    // The time filter's GetValue goes into data, and its isFilter result
	                    // becomes the Boolean filter property. Only type 4 blocks carry that
	                    // property.
	                    case TIME_FILTER:
	                    	ConfigurationValue.ConfigurationTimeFilter timeFilter = (ConfigurationValue.ConfigurationTimeFilter) configVal;
	                    	block.setOrCreateProperty(
	                                        BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,"Integer", 4);
	                    	block.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String", timeFilter.GetValue());
	                    	block.setOrCreateProperty(BLP_HC_CONFIG_DATA_ENTRY_VALUE_ENABLEFILTERING, "Boolean", timeFilter.isFilter());
	    	                break;
	                    case LONG_STRING:
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_TYPE,
	                                "Integer", 5);
	                        block.setOrCreateProperty(
	                                BLP_HC_CONFIG_DATA_ENTRY_VALUE_DATA, "String",
	                                configVal.GetString());
	                        break;
	                    // With assertions enabled, an unhandled type raises an AssertionError.
	                    // Without them the block is still added, carrying only name and help.
	                    default:
	                        assert false;
	                        break;
	                }
	                bList.add(block);
	            }
	            // The root block is requested only after every entry block is built, so a
	            // DiagnosticException raised during the build leaves it untouched.
	            Block rootBlock = context.getRootBlock(
	                    BLK_HC_KI_CONFIG_ENTRIES_DATA, output
	                            .getPrimaryContent(true));
	            // The whole list is set as the entries value in one call. A matched item with no
	            // configuration entries yields an empty list.
	            rootBlock.getProperty("entries").setValue(bList);
            }
        }
        catch (DiagnosticException dex)
        {
            // Relay the exception to the caller.
            throw new TaskInternalException(0, dex.getLocalizedMessage());
        }

    }
}
