/*
 * Lists the knowledge items of the requested machines for one system check type, as blocks in the
 * items property of the HealthCenterItemList root block. MHAAdmin maps the required ki_ty
 * parameter to a SystemCheckTypes value, which filters machines, their products and their items
 * alike. The required m parameter supplies whitespace-separated machine names. For each requested
 * name the stub's machine list is scanned, and every item of every product on a matching machine
 * becomes one block. A DiagnosticException on a single machine, product or item is swallowed,
 * while one raised outside those loops ends the task with status 500.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntries;
import com.ralrerix.tools.mcdgnstc.pluginapi.ConfigurationEntry;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.Machine;
import com.ralrerix.tools.mcdgnstc.pluginapi.Product;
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

import java.util.Collection;
import java.util.Iterator;

/*
    Name: GetKIItemsForMachinesTask

    Description: This task is used to retrieve the list of knowledge items in the
    RalreRix Health Center system.
*/

public class GetKIItemsForMachinesTask extends AbstractAppTask
{
    /**
     * Task description
     */
    private static final String TASK_DESC =
            "This task is used to retrieve the list of knowledge items in the"
                    + " RalreRix Health Center system.";

    /**
     * Task parameter for product name.
     */
    protected TaskParameterMetadata mProductTaskParam = null;

    /**
     * Task parameter for the knowledge item type.
     */
    protected TaskParameterMetadata mKITypeTaskParam = addParameterMetadata(
            PARAM_NAME_KI_TYPE, "The list of Knowledge Item types for result filtering.",
            true, null, "int", null);

    /**
     * Task parameter for the machine name.
     */
    protected TaskParameterMetadata mMachineTaskParam = addParameterMetadata(
            PARAM_NAME_MACHINE_NAME,
            "The machine name for result filtering.", true, null, "simplestring",
            null);

    /**
     * Path to the block in the Block Manger for the output data.
     */
    protected static final String BLK_HC_ITEM_LIST = "HealthCenterItemList";

    /**
     * Name for name property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_NAME = "n";

    /**
     * Name for type property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_TYPE = "t";

    /**
     * Name for status property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_STATUS = "st";

    /**
     * Name for machine name property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_MACHINE_NAME = "m";

    /**
     * Name for product property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_PRODUCT_NAME = "p";

    /**
     * Name for id property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_ID = "dssid";

    /**
     * Name for has-configuration property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_HAS_CONFIG = "hc";

    /**
     * Name for is-copyable property on the KI.
     */
    protected static final String BLP_HC_ITEM_LIST_IS_COPYABLE = "ic";

    /**
     * Request parameter name for the knowledge item type.
     */
    private static final String PARAM_NAME_KI_TYPE = "ki_ty";

    /**
     * Request parameter name for the machine names.
     */
    private static final String PARAM_NAME_MACHINE_NAME = "m";

    /**
     * Constructor.
     */
    public GetKIItemsForMachinesTask()
    {
        // The parameters are registered by the field initializers, which run right after this
        // super call. PARAM_NAME_KI_TYPE and PARAM_NAME_MACHINE_NAME can be used there even though
        // they are declared later, because they are compile-time constants.
        super(TASK_DESC);
    }

    /**
     * Helper function to determine if it has configuration entry which can be
     * copied to other machines.
     */
    public boolean isKICopyable(ConfigurationEntries entries)
    {
        // The method stops at the first entry whose GetCrossMachineCopyable() returns 0 and
        // returns true. It returns false for an empty collection or when every entry reports
        // another value. For example, entries reporting 1, 0, 1 yield true after the second entry.
        boolean isCopyable = false;
        Iterator keyIter = entries.GetValues().iterator();
        while (keyIter.hasNext())
        {
            ConfigurationEntry entry = (ConfigurationEntry) keyIter.next();
            if (entry.GetCrossMachineCopyable() == 0)
            {
                isCopyable = true;
                break;
            }
        }
        return isCopyable;
    }

    /**
     * Blocks are collected into bList across all requested machines, then set on the root block in
     * one step at the end, so the output lists items grouped by requested machine in request
     * order.
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException
    {
        RequestKeys rkeys = context.getRequestKeys();
        checkForRequiredParameters(rkeys);

        // Only a DiagnosticException that escapes the per-machine loops reaches the outer handler,
        // for example one from getSystemStub or GetAllMachinesOfType.
        try
        {
            MHAAdmin admin = MHAAdmin.getInstance();
            SystemStub systemStub = admin.getSystemStub(new IPASessionManager(
            		((AppTaskRequestContext)context).getAppContext()));
            BlockList bList = BlockFactory.getInstance().newBlockList();
            // The int read from ki_ty becomes the single check type used for the machine, product
            // and item queries below.
            com.ralrerix.tools.mcdgnstc.pluginapi.System.SystemCheckTypes systemCheckType = MHAAdmin.getSystemCheckTypes(mKITypeTaskParam.getIntValue(rkeys));
            

            // Splitting on runs of whitespace turns "srv1  srv2" into two names. A leading space
            // yields an empty first name, which matches no machine unless one has an empty name. A
            // name repeated in the request produces its items twice.
            String[] machines = mMachineTaskParam.getValue(rkeys).split("\\s+");
                    

            // Use only the machines passed into the task.
            Collection machineList = systemStub.GetAllMachinesOfType(systemCheckType);            
            // The machine list is fetched once but rescanned with a fresh iterator for each
            // requested name.
            for (int i = 0; i < machines.length; i++)
            {
                Iterator machIter = machineList.iterator();
                while (machIter.hasNext())
                {
                    // A DiagnosticException from reading one machine or listing its products skips
                    // only that machine.
                    try
                    {
                        Machine machine = (Machine) machIter.next();
                        // The match ignores case, so stub machines whose names differ only in case
                        // all match the same requested name.
                        if (machine.GetName().equalsIgnoreCase(machines[i]))
                        {
                            Iterator prodIter = machine.GetAllProductsOfType(
                                    systemCheckType).iterator();
                            while (prodIter.hasNext())
                            {
                                // A failure on one product, including listing its items, skips
                                // that product and continues with the next.
                                try
                                {
                                    Product product = (Product) prodIter.next();
                                    Iterator kiIter = product
                                            .GetAllKnowledgeItemsOfTypeEx(
                                            		systemCheckType)
                                            .iterator();
                                    while (kiIter.hasNext())
                                    {
                                        // A failure on one item drops that item. Because bList.add
                                        // comes last, a half-filled block is never added.
                                        try
                                        {
                                            KnowledgeItem item = (KnowledgeItem) kiIter
                                                    .next();
                                            Block block = BlockFactory
                                                    .getInstance().newBlock();
                                            // The id joins the machine name as typed in the
                                            // request with the item key. For example, machine
                                            // "srv1" and key 42 give "srv1-42".
                                            block.setOrCreateProperty(
                                                    BLP_HC_ITEM_LIST_ID,
                                                    "String", machines[i]
                                                            + "-"
                                                            + item.GetKey());
                                            block.setOrCreateProperty(
                                                    BLP_HC_ITEM_LIST_NAME,
                                                    "String", item
                                                            .GetGUIName());
                                            // Every item is given the type "2", as a string.
                                            block
                                                    .setOrCreateProperty(
                                                            BLP_HC_ITEM_LIST_TYPE,
                                                            "String",
                                                            "2"
                                                            );
                                            // The status keeps the warning level's string form
                                            // minus its first 14 characters. That string must be
                                            // at least 14 characters long, or substring throws a
                                            // StringIndexOutOfBoundsException, which no catch
                                            // block here handles.
                                            block
                                                    .setOrCreateProperty(
                                                            BLP_HC_ITEM_LIST_STATUS,
                                                            "String",
                                                            item
                                                                    .GetWarningLevel()
                                                                    .toString()
                                                                    .substring(14));
                                            // The machine property also uses the requested
                                            // spelling, not machine.GetName().
                                            block.setOrCreateProperty(
                                                    BLP_HC_ITEM_LIST_MACHINE_NAME,
                                                    "String", machines[i]);
                                            block.setOrCreateProperty(
                                                    BLP_HC_ITEM_LIST_PRODUCT_NAME,
                                                    "String", product.GetName());
                                            // hc is true when the item has at least one
                                            // configuration entry. ic reads the entries again to
                                            // test whether any entry is copyable.
                                            block
                                                    .setOrCreateProperty(
                                                            BLP_HC_ITEM_LIST_HAS_CONFIG,
                                                            "Boolean",
                                                            item
                                                                    .ConfigurationEntries()
                                                                    .GetValues()
                                                                    .size() > 0);
                                            block.setOrCreateProperty(
                                                    BLP_HC_ITEM_LIST_IS_COPYABLE,
                                                    "Boolean",
                                                    isKICopyable(item
                                                            .ConfigurationEntries()));
                                            bList.add(block);
                                        }
                                        catch (DiagnosticException de)
                                        {
                                            // Ignore
                                        }
                                    }
                                }
                                catch (DiagnosticException de)
                                {
                                    // Ignore
                                }
                            }
                        }
                    }
                    catch (DiagnosticException de)
                    {
                        // Ignore
                    }
                }
            }

            // The root block is filled even when nothing matched, giving an empty items list.
            Block rootBlock = context.getRootBlock(BLK_HC_ITEM_LIST, output
                    .getPrimaryContent(true));
            rootBlock.getProperty("items").setValue(bList);
        }
        catch (DiagnosticException dex)
        {
            // Relay the exception to the caller.
            TaskException te = new TaskException(dex.getLocalizedMessage());
            // The localized diagnostic message is kept, and the status code is set to 500 before
            // the exception is thrown.
            te.setStatusCode(500);
            throw te;
        }
    }
}
