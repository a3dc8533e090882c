/*
 * Per-request state passed to a task: request keys, container services, content and MIME types,
 * the server session, blocks and their assignment mode, privileges and a polling flag. Tasks read
 * parameters through getRequestKeys and reach server objects through getWebIServerSession, letting
 * its TaskException propagate.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.xforms.BlockTransformExecutionFailure;
import com.ralrerix.web.blocks.xforms.BlockTransformScriptInvalid;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.platform.ContainerServices;

public interface TaskRequestContext
{
    public ContainerServices getContainerServices();

    public RequestKeys getRequestKeys();

    public void setContainerServices(ContainerServices cs);

    public void setRequestKeys(RequestKeys rk);

    public String getContentType();

    public void setContentType(String ct);

    public String getMimeType();

    public void setMimeType(String mt);

    /**
     * Callers pass sessionState as the state key. SetCubeMappingTask passes null as the config
     * key, while StorePreviewImageTask and UpdateThemeTask pass mstrSessionID.
     */
    public WebIServerSession getWebIServerSession(String sessionStateKey, String sessionConfigKey) throws TaskException;

    public void setWebIServerSession(WebIServerSession wiss);

    /**
     * Both root block methods take the markup output as well as the block, and may fail with
     * TaskException.
     */
    public Block getRootBlock(String requestedRootBlock, MarkupOutput out) throws TaskException;

    public void setRootBlock(Block newRootBlock, MarkupOutput out) throws TaskException;

    public Block createMessageResultBlock(WebResultSetInstance resultInstance) throws TaskException;

    /**
     * Takes the parameter's metadata rather than its name.
     */
    public boolean isParameterEmpty(TaskParameterMetadata taskParam);

    public Block getBlock(String blockName) throws TaskException;
    
    public String getBlockAssignmentMode();
    
    public void setBlockAssignmentMode(String asgnMode);
    
    /**
     * Applies transformation script to input block.
     * The transformation can include either modifying the input block, 
     * creating a new block and returning it, or throwing an exception 
     * @param inputBlock
     * @param script
     * @return transformed block
     * @throws BlockTransformScriptInvalid
     * @throws BlockTransformExecutionFailure
     */
    public Block transformBlock(Block inputBlock, String script) throws BlockTransformScriptInvalid, BlockTransformExecutionFailure;
    
    public void setPrivileges(WebPrivilegesExpression privs);
    
    public void setIsPolling(boolean isPolling);
    
    public boolean getIsPolling();
}
