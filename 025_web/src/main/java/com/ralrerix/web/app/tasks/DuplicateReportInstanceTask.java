/*
 * Sends an XML command to the server session that duplicates a report instance for one dataset.
 * When a duplicate's message ID is supplied, it sends a merge command instead, which commits the
 * duplicate back. In the merge case, unless skipRebuild is set, the original instance is reloaded,
 * its manipulator's redo is run and its status is polled. Status 2 marks the result as prompted.
 * The resulting message ID is returned in a block named MSG_ID, which processRequest sets as the
 * root block. When no ID comes back, nothing is written.
 */
package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.tasks.AnswerPromptsTask;
import com.ralrerix.web.tasks.TaskException;
import com.ralrerix.web.tasks.TaskOutput;
import com.ralrerix.web.tasks.TaskParameterMetadata;
import com.ralrerix.web.tasks.TaskRequestContext;
import com.ralrerix.webapi.DSSXMLClassFactory;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StringWrapper;

public class DuplicateReportInstanceTask
  extends DIAbstractAppTask
{
  private static final String TASK_DESC = "Task to duplicate an existing report instance. This is used when editing a dataset in VI";
  private static final String PARAM_MESSAGE_ID = "messageID";
  private static final String PARAM_DATASET_ID = "datasetID";
  private static final String PARAM_DUPLICATE_RI_MSGID = "duplicateRIMsgID";
  private static final String PARAM_SKIP_REBUILD = "skipRebuild";
  protected TaskParameterMetadata messageIDTaskParam;
  protected TaskParameterMetadata datasetIDTaskParam;
  protected TaskParameterMetadata duplicateRIMsgIDTaskParam;
  protected TaskParameterMetadata skipRebuildTaskParam;
  
  public DuplicateReportInstanceTask(String taskDesc)
  {
    super(taskDesc);
    addSessionStateParam(false, null);
    this.messageIDTaskParam = addParameterMetadata("messageID", "document instance server message id", true, "", "guid", null);
    this.datasetIDTaskParam = addParameterMetadata("datasetID", "dataset ID being edited", true, "", "guid", null);
    this.duplicateRIMsgIDTaskParam = addParameterMetadata("duplicateRIMsgID", "server message ID of the duplicate report instance if we want to commit the changes", false, "", "guid", null);
    // Defaults to false, so a merge rebuilds the original instance unless the request opts out.
    this.skipRebuildTaskParam = addParameterMetadata("skipRebuild", "skip rebuild for pause mode, as it is resolve Only", false, Boolean.valueOf(false));
  }
  
  public DuplicateReportInstanceTask()
  {
    this("Task to duplicate an existing report instance. This is used when editing a dataset in VI");
  }
  
  public void processRequest(TaskRequestContext context, TaskOutput output)
    throws TaskException
  {
    RequestKeys requestKeys = context.getRequestKeys();
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = context.getWebIServerSession("sessionState", null);
    Object block = null;
    try
    {
      // WebObjectsException from session or instance access is wrapped so callers see only
      // TaskException.
      block = GetCommand(webIServerSession, requestKeys);
    }
    catch (WebObjectsException e)
    {
      throw new TaskException(e);
    }
    // A null block means no message ID was obtained, and the output is then left untouched.
    if (block != null) {
      context.setRootBlock((Block)block, output.getPrimaryContent(true));
    }
  }
  
  private Block GetCommand(WebIServerSession session, RequestKeys keys)
    throws TaskException, WebObjectsException
  {
    XMLBuilder builder = basicXMLBbuilder();
    String sessionID = session.getSessionID(false);
    // A non-empty duplicate message ID switches the command from duplicate to merge and adds the
    // sim element below.
    boolean hasDuplicateMsgID = StringUtils.isNotEmpty(this.duplicateRIMsgIDTaskParam.getValue(keys));
    boolean skipRebuild = this.skipRebuildTaskParam.getBooleanValue(keys);
    String messageID = this.messageIDTaskParam.getValue(keys);
    StringWrapper resultWrapper = new StringWrapper();
    Object unused = null;
    Block block = null;
    IntWrapper intWrapper = new IntWrapper();
    // Stays -1 unless the rebuild branch polls a status, so isPrompted can only be set after a
    // rebuild.
    int status = -1;
    // For example, with duplicateRIMsgID given, the command element opened is
    // st/sst/st/cmd/merge_dupri.
    if (hasDuplicateMsgID) {
      builder.addChild("merge_dupri");
    } else {
      builder.addChild("dupri");
    }
    // The session ID and the original message ID are attached to the command, and the dataset ID
    // follows as a value tag.
    XMLUtils.appendResolvedSessionId(sessionID, builder);
    builder.addAttribute("mid", messageID);
    builder.addValueTag("rw_data_set_id", this.datasetIDTaskParam.getValue(keys));
    if (StringUtils.isNotEmpty(this.duplicateRIMsgIDTaskParam.getValue(keys)))
    {
      // The sim element carries the duplicate's message ID. It is closed on its own so that it
      // stays nested inside the command element.
      builder.addChild("sim");
      builder.addAttribute("mid", this.duplicateRIMsgIDTaskParam.getValue(keys));
      builder.closeElement();
    }
    // Closes the command element and the four wrapper elements left open by basicXMLBbuilder.
    builder.closeAll();
    try
    {
      // Runs with the task's request timeout; the server's reply string is placed into
      // resultWrapper.
      DSSXMLClassFactory.getServerSessionInstance().sendXMLCommand(builder.toString(), sessionID, null, 0L, getRequestTimeout(), intWrapper, resultWrapper);
      String resultMessageID;
      // In a merge with rebuild, the ID reported back is the reloaded original instance's, not the
      // command reply.
      if ((hasDuplicateMsgID) && (!skipRebuild))
      {
        RWInstance rwInstance = (RWInstance)AnswerPromptsTask.getResultSetInstance(session.getFactory(), messageID, -1, 55);
        rwInstance.getRWManipulator(false).redo(-1);
        status = rwInstance.pollStatus();
        resultMessageID = rwInstance.getMessageID();
      }
      else
      {
        // In every other case the reply string itself is taken as the message ID.
        resultMessageID = resultWrapper.getString();
      }
      if (resultMessageID != null)
      {
        block = BlockFactory.getInstance().newBlock();
        block.setName("MSG_ID");
        block.setOrCreateProperty("msgid", "String", resultMessageID);
        // For example, a merge without skipRebuild whose pollStatus returns 2 gets isPrompted set
        // to true; a plain duplicate never does.
        if (status == 2) {
          block.setOrCreateProperty("isPrompted", "Boolean", true);
        }
      }
    }
    catch (MSTRWebAPIException e)
    {
      // Web API failures from sending or rebuilding are rethrown as TaskException.
      throw new TaskException(e);
    }
    return block;
  }
  
  /**
   * Opens the four nested wrapper elements and leaves them open, so the caller's command element
   * is added inside cmd.
   */
  private XMLBuilder basicXMLBbuilder()
  {
    XMLBuilder builder = new XMLBuilder();
    builder.addChild("st");
    builder.addChild("sst");
    builder.addChild("st");
    builder.addChild("cmd");
    return builder;
  }
}
