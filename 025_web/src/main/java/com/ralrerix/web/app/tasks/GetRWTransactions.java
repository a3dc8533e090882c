/*
 * Serves a transaction-editor request for one grid or field group of a previously executed RW
 * document. It checks the required parameters, loads the document instance by message ID over the
 * request's I-Server session, and restricts the instance to the requested node before polling its
 * status. It then finds the unit and passes it to GetRWTransactionsHelper, whose block becomes the
 * root content of the task output. When a sectionKey is given, that section is looked up instead
 * and its field group is used, while the node key still drives the units filter.
 * MSTRCheckedException failures are rewrapped as TaskException, and any failure inside the helper
 * call becomes an internal error with code 500.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.BlockList;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.rw.RWDataSets;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWSectionDef;
import com.ralrerix.web.objects.rw.RWUnitDef;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskConfigurationException;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskInternalException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.web.tasks.TaskRequestMalformedException;

import java.util.Collections;
import java.util.List;

public class GetRWTransactions
  extends AbstractAppTask
{
  private static final String PARAM_NAME_MESSAGE_ID = "messageID";
  private static final String PARAM_NAME_NODE_KEY = "nodeKey";
  private static final String PARAM_NAME_SECTION_KEY = "sectionKey";
  private static final String PARAM_NAME_INCLUDE_DEFAULT_INPUT_CONTROL_PROPS = "includeDefaultInputControlProps";
  private static final String PARAM_DESC_MESSAGE_ID = "The Message ID of a previously executed RW Document.";
  private static final String PARAM_DESC_NODE_KEY = "Node Key for the Grid/FieldGroup object.";
  private static final String PARAM_DESC_SECTION_KEY = "Parent section Key for the FieldGroup object.";
  private TaskParameterMetadata messageIDParam;
  private TaskParameterMetadata nodeKeyParam;
  private TaskParameterMetadata sectionKeyParam;
  private TaskParameterMetadata includeDefaultInputControlPropsParam;
  /**
   * Same property name that generateLocalTransactionsListBlock writes, as a literal, for each
   * transaction string.
   */
  static final String BLP_LOCAL_TRANSACTION_STRING = "exp";
  
  public GetRWTransactions()
  {
    this("This Task generates the content for the Transaction Editor in Web.");
  }
  
  public GetRWTransactions(String description)
  {
    super(description);
    
    addSessionStateParam(false, null);
    // messageID and nodeKey are registered as required, so checkForRequiredParameters rejects a
    // request that lacks either; sectionKey is optional.
    this.messageIDParam = addParameterMetadata("messageID", "The Message ID of a previously executed RW Document.", true, null, "guid", null);
    
    this.nodeKeyParam = addParameterMetadata("nodeKey", "Node Key for the Grid/FieldGroup object.", true, null, "simplestring", null);
    
    this.sectionKeyParam = addParameterMetadata("sectionKey", "Parent section Key for the FieldGroup object.", false, null, "simplestring", null);
    
    // Registered with a default of true, so default input-control properties are requested unless
    // the caller passes false.
    this.includeDefaultInputControlPropsParam = addParameterMetadata("includeDefaultInputControlProps", "Indicate if we need to pass down default properties of input controls", false, Boolean.valueOf(true), "boolean", null);
  }
  
  public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    try
    {
      RequestKeys requestKeys = context.getRequestKeys();
      // Runs before any parameter value is read, so later reads can rely on the required keys
      // being present.
      checkForRequiredParameters(requestKeys);
      
      WebIServerSession session = context.getWebIServerSession("sessionState", null);
      if (session == null) {
        throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
      }
      String messageID = this.messageIDParam.getValue(requestKeys);
      RWInstance rwInstance = (RWInstance)AnswerPromptsTask.getResultSetInstance(session.getFactory(), messageID, -1, 55);
      
      String nodeKey = this.nodeKeyParam.getValue(requestKeys);
      String sectionKey = this.sectionKeyParam.getValue(requestKeys);
      // without a section key the node key itself identifies the unit
      boolean useNodeKey = true;
      if (StringUtils.isNotEmpty(sectionKey)) {
        useNodeKey = false;
      }
      if (StringUtils.isEmpty(nodeKey)) {
        throw new TaskConfigurationException("This task requires a nodeKey for either a grid or a fieldGroup");
      }
      // The filter always uses the node key, even in section mode where the lookup below uses the
      // section key instead.
      rwInstance.setUnitsFilter(Collections.singleton(nodeKey));
      
      rwInstance.getResultSettings().setResultFlags(1082130497);
      
      // Polled only after the units filter and result flags are set, so the definition read below
      // is fetched under those settings.
      rwInstance.pollStatus();
      
      RWDataSets dataSets = rwInstance.getDefinition().getDataSets();
      // For example, nodeKey "K1" with sectionKey "S2" looks up "S2" and later takes that
      // section's field group; with an empty sectionKey, "K1" itself is looked up.
      Object unit = rwInstance.getDefinition().findUnit(useNodeKey ? nodeKey : sectionKey);
      if (unit == null) {
        throw new TaskConfigurationException("There is no such a node existing in this document for the nodeKey " + nodeKey);
      }
      if (!useNodeKey) {
        // In section mode the found unit must be an RWSectionDef, and the field group it holds is
        // what the helper receives.
        unit = ((RWSectionDef)unit).getFieldGroup();
      }
      try
      {
        // useNodeKey tells the helper whether the unit came straight from the node key or from a
        // section's field group.
        Block block = GetRWTransactionsHelper.getTransactionInfo((RWUnitDef)unit, session, dataSets, messageID, useNodeKey, this.includeDefaultInputControlPropsParam.getBooleanValue(requestKeys));
        
        context.setRootBlock(block, output.getPrimaryContent(true));
      }
      catch (Exception e)
      {
        // Any exception from the helper or setRootBlock, checked or unchecked, becomes code 500
        // and carries only the original message text.
        throw new TaskInternalException(500, "GetRWTransactions task failed because of error: " + e.getMessage());
      }
    }
    catch (MSTRCheckedException e)
    {
      // Covers MSTRCheckedException thrown from the parameter reads, the session and the instance
      // calls made before the inner try.
      throw new TaskException(e);
    }
  }
  
  /**
   * Builds one block per transaction string, in list order, each holding the string as the String
   * property "exp"; an empty list yields an empty BlockList.
   */
  private static BlockList generateLocalTransactionsListBlock(List<String> transactions)
  {
    BlockFactory factory = BlockFactory.getInstance();
    BlockList list = factory.newBlockList();
    for (String transaction : transactions) {
      Block block = factory.newBlock();
      block.setOrCreateProperty("exp", "String", transaction);
      list.add(block);
    }
    return list;
  }
}
