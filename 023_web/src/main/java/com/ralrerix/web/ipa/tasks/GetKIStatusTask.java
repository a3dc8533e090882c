/*
 * Finds one top-level knowledge item by exact machine, product and GUI name, and writes its help
 * text, warning level, assessment result text and actions into the HealthCenterKIStatusData root
 * block. The result text joins the plug-in result descriptions. Each action becomes a block with
 * its name, type, display text and optional last-run time. Types other than 0 also get
 * descriptions, and type 2 also gets an option list. A DiagnosticException outside the last-run
 * lookup ends the task as a TaskInternalException with code 0.
 */
package com.ralrerix.web.ipa.tasks;

import com.ralrerix.tools.mcdgnstc.baseobjects.SystemStub;
import com.ralrerix.tools.mcdgnstc.pluginapi.Action;
import com.ralrerix.tools.mcdgnstc.pluginapi.Actions;
import com.ralrerix.tools.mcdgnstc.pluginapi.DiagnosticException;
import com.ralrerix.tools.mcdgnstc.pluginapi.KnowledgeItem;
import com.ralrerix.tools.mcdgnstc.pluginapi.OptionsParameter;
import com.ralrerix.tools.mcdgnstc.pluginapi.PlugInResult;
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

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/*
    Name: GetKIStatusTask

    Description: This task is used  to retrieve the list of knowledge items in the RalreRix
     Health Center system.
*/

public class GetKIStatusTask extends AbstractAppTask
{
    /**
     * Task description
     */
    private static final String TASK_DESC = "This task is used  to retrieve the list of knowledge items in"
            + " the RalreRix Health Center system.";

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
    public static final String BLK_HC_KI_STATUS_DATA = "HealthCenterKIStatusData";

    /**
     * Name for status text help on the KI assessment.
     */
    public static final String BLP_HC_KI_STATUS_DATA_HELPTEXT = "helpText";

    /**
     * Name for status value on the KI assessement.
     */
    public static final String BLP_HC_KI_STATUS_DATA_STATUS = "status";

    /**
     * Name for results of the KI assessement.
     */
    public static final String BLP_HC_KI_STATUS_DATA_RESULT = "result";

    /**
     * Name for actions list of the KI assessement.
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTIONS = "actions";

    /**
     * Name for action name of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_NAME = "name";

    /**
     * Name for action type of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_TYPE = "t";

    /**
     * Name for action display name of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_TEXT = "n";

    /**
     * Name for action last execute time of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_LAST_EXECUTE = "desc";

    /**
     * Name for short description of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_SHORT_DESC = "sdesc";

    /**
     * Name for long description of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_LONG_DESC = "ldesc";

    /**
     * Name for action option list of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_OPTION = "option";

    /**
     * Name for action option name of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_OPTION_NAME = "n";

    /**
     * Name for action option value of the KI assessement action
     */
    public static final String BLP_HC_KI_STATUS_DATA_ACTION_OPTION_VALUE = "v";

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
    public GetKIStatusTask()
    {
        super(TASK_DESC);
        // The same three required simplestring parameters are registered under the keys machine,
        // product and ki.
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
     * The method locates the item, builds the result text and then the action list, and only then
     * sets the four root properties.
     */
    public void processRequest(TaskRequestContext context, TaskOutput output)
            throws TaskException
    {
        RequestKeys rkeys = context.getRequestKeys();
        checkForRequiredParameters(rkeys);

        try
        {
            String machine = mMachineTaskParam.getValue(rkeys);
            String product = mProductTaskParam.getValue(rkeys);
            String itemName = mKiTaskParam.getValue(rkeys);

            MHAAdmin admin = MHAAdmin.getInstance();
            // The system stub comes from MHAAdmin, using a session manager over the request's app
            // context.
            SystemStub systemStub = admin.getSystemStub(new IPASessionManager(
            		((AppTaskRequestContext)context).getAppContext()));
            // The first top-level item matching all three names wins.
            Collection coll = systemStub.GetAllTopLevelKnowledgeItemsEx();
            Iterator iter = coll.iterator();
            KnowledgeItem ki = null;

            // Find the specified KI and set it for later use.
            while (iter.hasNext())
            {
                // Reading an item here has no guard of its own, so a DiagnosticException from any
                // item aborts the whole task instead of skipping that item.
                ki = (KnowledgeItem) iter.next();
                // The comparisons use equals and are case-sensitive, so a request for "SRV1" does
                // not match an item on "srv1".
                if (itemName.equals(ki.GetGUIName())
                        && product.equals(ki.GetSupportedProductName())
                        && machine.equals(ki.GetMachineName()))
                    break;
                // Reset after each miss, so that running out of items without a match leaves ki
                // null.
                ki = null;
            }

            // Build the markup.
            Block rootBlock = context.getRootBlock(BLK_HC_KI_STATUS_DATA,
                    output.getPrimaryContent(true));

            // The root block is requested before this check, so when no item matches it still
            // exists but none of its four properties is set.
            if (ki != null)
            {
                // Each description is followed by a newline. For example, "Disk low" and "CPU
                // high" give "Disk low\nCPU high\n", and no results give an empty string.
                StringBuilder resultText = new StringBuilder();
                Collection PIRs = ki.GetAssessResult().GetPIRs();
                Iterator iter1 = PIRs.iterator();
                while (iter1.hasNext())
                {
                    PlugInResult pir = (PlugInResult) iter1.next();
                    resultText.append(pir.mDescription + "\n");
                }

                // A second session manager over the same app context supplies the descriptor that
                // prefixes the last-run times.
                IPASessionManager ipaSessionMgr = new IPASessionManager(
                		((AppTaskRequestContext)context).getAppContext());
                BlockList actionList = BlockFactory.getInstance().newBlockList();
                // GetActions yields Actions groups that each hold named actions. The nested loops
                // flatten all groups into one actionList in iteration order.
                Collection actionNames = ki.GetAssessResult().GetActions();
                Iterator actionNameIter = actionNames.iterator();
                while (actionNameIter.hasNext())
                {
                    Actions actions = (Actions) actionNameIter.next();
                    Iterator actionIter = ((Collection) actions.GetActionNames())
                            .iterator();
                    while (actionIter.hasNext())
                    {
                        String actionName = (String) actionIter.next();
                        // The action is looked up by the name just read from the same group.
                        Action actionRec = actions.GetAction(actionName);

                        String actionText = actionRec.GetGUIText();
                        int actionType = actionRec.getActionType();

                        Block actionBlock = BlockFactory.getInstance()
                                .newBlock();
                        actionBlock.setOrCreateProperty(
                                BLP_HC_KI_STATUS_DATA_ACTION_NAME, "String",
                                actionName);
                        actionBlock.setOrCreateProperty(
                                BLP_HC_KI_STATUS_DATA_ACTION_TYPE, "Integer",
                                actionType);
                        actionBlock.setOrCreateProperty(
                                BLP_HC_KI_STATUS_DATA_ACTION_TEXT, "String",
                                actionText);
                        // Only this lookup is guarded. If GetActionLastTimestamp throws, the block
                        // simply has no desc property and the action is still listed.
                        try
                        {
                            Timestamp timestamp = ki
                                    .GetActionLastTimestamp(actionName);
                            // The value is getDescriptor(8601) followed by Timestamp.toString(),
                            // which has the form yyyy-mm-dd hh:mm:ss.fffffffff.
                            actionBlock.setOrCreateProperty(
                                    BLP_HC_KI_STATUS_DATA_ACTION_LAST_EXECUTE,
                                    "String", ipaSessionMgr.getDescriptor(8601)
                                            + (timestamp.toString()));
                        }
                        catch (DiagnosticException e)
                        { // Do nothing
                        }
                        // Type 0 actions carry no descriptions. Every other type reads both its
                        // short and long description from the action's parameter.
                        if (actionType != 0)
                        {
                            actionBlock
                                    .setOrCreateProperty(
                                            BLP_HC_KI_STATUS_DATA_ACTION_SHORT_DESC,
                                            "String", actionRec.GetParameter()
                                                    .GetShortDescription());
                            actionBlock
                                    .setOrCreateProperty(
                                            BLP_HC_KI_STATUS_DATA_ACTION_LONG_DESC,
                                            "String", actionRec.GetParameter()
                                                    .GetLongDescription());
                        }

                        // Type 2 relies on the action's parameter being an OptionsParameter, whose
                        // options are expected to be strings.
                        if (actionType == 2)
                        {
                            BlockList optionList = BlockFactory.getInstance()
                                    .newBlockList();
                            Vector options = ((OptionsParameter) actionRec
                                    .GetParameter()).GetOptions().GetOptions();
                            Iterator optionIter = options.iterator();
                            while (optionIter.hasNext())
                            {
                                Block optionBlock = BlockFactory.getInstance()
                                        .newBlock();
                                Object option = optionIter.next();
                                // Each option is used as both name and value, so option "Restart"
                                // gives n and v both "Restart".
                                String optionName = (String) option;
                                String optionValue = optionName;

                                optionBlock
                                        .setOrCreateProperty(
                                                BLP_HC_KI_STATUS_DATA_ACTION_OPTION_NAME,
                                                "String", optionName);
                                optionBlock
                                        .setOrCreateProperty(
                                                BLP_HC_KI_STATUS_DATA_ACTION_OPTION_VALUE,
                                                "String", optionValue);
                                optionList.add(optionBlock);
                            }
                            actionBlock.setOrCreateProperty(
                                    BLP_HC_KI_STATUS_DATA_ACTION_OPTION, "List",
                                    optionList);
                        }
                        // The action block is added only after all its properties, including any
                        // option list, are set.
                        actionList.add(actionBlock);
                    }
                }
                // These properties are set only after every action block is built, so a
                // DiagnosticException raised while building actions leaves all four unset.
                rootBlock.getProperty(BLP_HC_KI_STATUS_DATA_HELPTEXT).setValue(
                        ki.GetHelpText());
                // The status keeps the warning level's full toString, whereas the item-list task
                // drops its first 14 characters.
                rootBlock.getProperty(BLP_HC_KI_STATUS_DATA_STATUS).setValue(
                        ki.GetWarningLevel().toString());
                rootBlock.getProperty(BLP_HC_KI_STATUS_DATA_RESULT).setValue(
                        resultText.toString());
                rootBlock.getProperty(BLP_HC_KI_STATUS_DATA_ACTIONS).setValue(
                        actionList);
            }
        }
        catch (DiagnosticException dex)
        {
            // Relay the exception to the caller.
            throw new TaskInternalException(0, dex.getLocalizedMessage());
        }
    }
}
