/*
 * Per-request state that tasks share: container services and request keys set by the caller, a
 * server session resolved on first use, a bean context built on first use, content and MIME type,
 * block mode, a privilege expression and a polling flag. Tasks call getWebIServerSession first. It
 * restores the session from request state or id, or falls back to the session manager's active
 * session, then checks aliveness and privileges and caches the result for later calls. Blocks come
 * from BlockFactory in the current block mode. The first block placed in a MarkupOutput becomes
 * its root, with a BlockContext built once from this object's fields.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.MessagesManager;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebSessionManager;
import com.ralrerix.web.blocks.Block;
import com.ralrerix.web.blocks.BlockContext;
import com.ralrerix.web.blocks.BlockFactory;
import com.ralrerix.web.blocks.ContentTypes;
import com.ralrerix.web.blocks.xforms.BlockTransformExecutionFailure;
import com.ralrerix.web.blocks.xforms.BlockTransformScript;
import com.ralrerix.web.blocks.xforms.BlockTransformScriptInvalid;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPrivilegesExpression;
import com.ralrerix.web.objects.WebResultSetInstance;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.platform.AbstractConfigurableContainerServices;
import com.ralrerix.web.platform.ContainerServices;

public class BaseTaskRequestContext implements TaskRequestContext
{

    /**
     * Block name and property names filled by createMessageResultBlock; "st" carries the state ID,
     * and partialManipulations is set only for partial RW executions.
     */
    public static final String BLK_MESSAGE_RESULT = "MessageResult";
    public static final String BLP_MESSAGE_RESULT_MESSAGE_STATUS = "status";
    public static final String BLP_MESSAGE_RESULT_MESSAGE_ID = "id";
    public static final String BLP_MESSAGE_RESULT_MESSAGE_STATE_ID = "st";
    public static final String BLP_MESSAGE_RESULT_PARTIAL_MANIPULATIONS = "partialManipulations";

    private static final String CLASS_NAME = "com.ralrerix.web.tasks.BaseTaskRequestContext";

    private ContainerServices containerSvcs;
    private RequestKeys requestKeys;
    private WebIServerSession webIServerSession;
    private String contentType;
    private String mimeType;
    private String blockMode;
    /**
     * Optional privilege expression; when null, checkPrivileges imposes no restriction. It is
     * protected, so subclasses can read or set it directly.
     */
    protected WebPrivilegesExpression mPrivileges;
    private BeanContext beanContext;
    /**
     * Flag to determine whether the generated XML is being requested on a Poll
     * call.
     */
    private boolean isPolling;

    @Override
    public ContainerServices getContainerServices()
    {
        return containerSvcs;
    }

    @Override
    public void setContainerServices(ContainerServices containerSvcs)
    {
        this.containerSvcs = containerSvcs;
    }

    @Override
    public RequestKeys getRequestKeys()
    {
        return requestKeys;
    }

    @Override
    public void setRequestKeys(RequestKeys requestKeys)
    {
        this.requestKeys = requestKeys;
    }

    @Override
    public WebIServerSession getWebIServerSession(String stateKeyString,
            String idKeyString) throws TaskException
    {
        // Delegates with the flag set to true, so the session's aliveness is also verified.
        return getWebIServerSession(stateKeyString, idKeyString, true);
    }

    /**
     * Returns the cached session if one was already resolved or set, and skips every check in that
     * case. Otherwise it restores a session from request state or id. A restored session is copied
     * into a new entry of the session manager's list and made active, while this object keeps the
     * restored instance. With no state or id, it takes the manager's active session. The flag
     * controls only the aliveness check; the privilege expression is evaluated whenever a session
     * was found.
     */
    public WebIServerSession getWebIServerSession(String stateKeyString,
            String idKeyString, boolean checkPrivileges) throws TaskException
    {
        if (webIServerSession != null)
        {
            return webIServerSession;
        }

        // getBeanContext builds the bean context on first use, which also restores the session
        // manager's state from the request.
        if (getBeanContext() != null)
        {
            WebSessionManager sm = getBeanContext().getWebSessionManager();
            if (sm != null)
            {
                webIServerSession = restoreSessionFromStateOrId(
                        stateKeyString, idKeyString);
                if (webIServerSession == null)
                {
                    webIServerSession = sm.getActiveSession();
                }
                else
                {
                    WebIServerSession session = sm.getSessionList().newSession();
                    session.populate(webIServerSession);
                    sm.setActiveSession(session.getKey());
                }
            }
        }
        // Null when there is no bean context, no session manager, no restorable session and no
        // active session; then no checks run and null is returned.
        if (webIServerSession != null)
        {
            if (checkPrivileges)
            {
                checkSessionAliveness(webIServerSession);
            }

            checkPrivileges();
        }

        return webIServerSession;
    }

    protected WebIServerSession restoreSessionFromStateOrId(
            String stateKeyString, String idKeyString)
            throws TaskRequestMalformedException
    {
        WebIServerSession webIServerSession = null;

        // State takes precedence, and the id is consulted only when no session was built from
        // state. A missing or empty value counts as absent, e.g. state "" with id "ABC" yields a
        // session whose ID is ABC.
        if (stateKeyString != null)
        {
            String sessionState = getRequestKeys().getValue(stateKeyString);
            if (StringUtils.isNotEmpty(sessionState))
            {
                webIServerSession = WebObjectsFactory.getInstance()
                        .getIServerSession();
                // A non-empty state that cannot be restored is rejected here instead of falling
                // through to the id.
                if (!webIServerSession.restoreState(sessionState))
                {
                    throw new TaskRequestMalformedException(
                            "The supplied session state is invalid.");
                }
            }
        }

        if ((webIServerSession == null) && (idKeyString != null))
        {
            String sessionId = getRequestKeys().getValue(idKeyString);
            if (StringUtils.isNotEmpty(sessionId))
            {
                webIServerSession = WebObjectsFactory.getInstance()
                        .getIServerSession();
                webIServerSession.setSessionID(sessionId);
            }
        }

        return webIServerSession;
    }

    protected void checkPrivileges() throws TaskException
    {
        // No expression means no privilege restriction.
        if (mPrivileges != null)
        {
            try
            {
                if (this.webIServerSession != null)
                {
                    if (!mPrivileges.eval(webIServerSession))
                    {
                        throw new TaskException(
                                "The user does not have sufficient privileges to execute this task. Please contact your administrator.");
                    }
                }
                else
                {
                    // Without a session the expression cannot be evaluated, so only a warning is
                    // logged and the task proceeds.
                    Log.logger.logp(Level.WARNING, CLASS_NAME,
                            "checkPrivileges",
                            "There is no valid Web IServer Session");
                }
            }
            catch (WebObjectsException e)
            {
                // An expression the server cannot evaluate is reported as a TaskException with a
                // fixed message.
                throw new TaskException("Invalid privileges expression.");
            }
        }
    }

    @Override
    public void setWebIServerSession(WebIServerSession webIServerSession)
    {
        this.webIServerSession = webIServerSession;
    }

    @Override
    public Block getRootBlock(String name, MarkupOutput markupOutput)
            throws TaskException
    {
        if (markupOutput == null)
        {
            throw new IllegalArgumentException(
                    "In com.ralrerix.web.tasks.BaseTaskRequestContext.getRootBlock: the markupOutput parameter is null.");
        }

        Block result = null;

        // A MarkupOutput that already holds blocks keeps its first block as root, so repeated
        // calls return that same block and the name is ignored.
        if (markupOutput.getBlockCount() > 0)
        {

            result = markupOutput.getBlock(0);
        }

        if (result != null)
        {
            return result;
        }

        result = getBlock(name);
        // Registering the new block also attaches the block context before the block is added.
        setRootBlock(result, markupOutput);
        return result;
    }

    @Override
    public void setRootBlock(Block block, MarkupOutput markupOutput)
    {
        if (markupOutput == null)
        {
            throw new IllegalArgumentException(
                    "In com.ralrerix.web.tasks.BaseTaskRequestContext.setRootBlock: the markupOutput parameter is null.");
        }

        // getBlockContext reuses a context already on the output, so the context is created only
        // once per output.
        markupOutput.setBlockContext(getBlockContext(markupOutput));
        markupOutput.addBlock(block);

    }

    @Override
    public Block createMessageResultBlock(WebResultSetInstance resultSetInstance)
            throws TaskException
    {
        // Created in the current block assignment mode; any failure reading the result set is
        // wrapped as a TaskInternalException.
        Block b = getBlock(BLK_MESSAGE_RESULT);

        try
        {
            b.getProperty(BLP_MESSAGE_RESULT_MESSAGE_STATUS).setValue(
                    resultSetInstance.getStatus());

            String messageId = resultSetInstance.getMessageID();
            b.getProperty(BLP_MESSAGE_RESULT_MESSAGE_ID).setValue(messageId);

            int stateId = resultSetInstance.getStateID();
            // An RW instance may report -1 as its state ID, and then the message's state ID is
            // used instead, e.g. getStateID() -1 with message state 5 gives st=5. Other result
            // sets keep -1.
            if (resultSetInstance instanceof RWInstance)
            {

                if (((RWInstance) resultSetInstance).getIsPVPartialExecution())
                {
                    // Only put when true, so for full executions the property is absent rather
                    // than false.
                    b.put(BLP_MESSAGE_RESULT_PARTIAL_MANIPULATIONS, true);
                }

                if (stateId == -1)
                {
                    stateId =
                        ((RWInstance) resultSetInstance).getMessage().getStateID();
                }
            }
            b.getProperty(BLP_MESSAGE_RESULT_MESSAGE_STATE_ID).setValue(stateId);
        }
        catch (WebObjectsException e)
        {
            throw new TaskInternalException(e);
        }

        return b;

    }

    @Override
    public boolean isParameterEmpty(TaskParameterMetadata tpm)
    {
        // Null metadata, a missing value and an empty string all count as empty; a value of only
        // spaces does not.
        boolean result = true;

        if (tpm != null)
        {
            String value = tpm.getValue(requestKeys);
            if (value != null && !value.equals(""))
            {
                result = false;
            }
        }

        return result;
    }

    @Override
    public String getBlockAssignmentMode()
    {
        return blockMode;
    }

    @Override
    public void setBlockAssignmentMode(String s)
    {
        blockMode = s;
    }

    @Override
    public Block getBlock(String name) throws TaskException
    {
        // A null or empty name yields a blank block from the factory, without using the block
        // mode.
        if (name != null && !name.equals(""))
        {
            try
            {
                return BlockFactory.getInstance().newBlock(name, blockMode);
            }
            catch (Exception e)
            {
                // The factory's exception is replaced by a configuration error that names the
                // block and the mode.
                throw new TaskConfigurationException(
                        "Unable to create Block '" + name + "' in mode '"
                                + blockMode);
            }
        }
        return BlockFactory.getInstance().newBlock();
    }

    @Override
    public String getContentType()
    {
        return contentType;
    }

    @Override
    public void setContentType(String type)
    {
        contentType = type;
        // Looks up the registered content type. An unknown type leaves mimeType at its previous
        // value, so set the content type before calling setMimeType to override it.
        ContentTypes.ContentType w = ContentTypes.getInstance().getContentType(type);

        if (w == null)
            return;
        mimeType = w.getMimeType();
    }

    @Override
    public String getMimeType()
    {
        return mimeType;
    }

    @Override
    public void setMimeType(String s)
    {
        mimeType = s;
    }

    /**
     * The contentTypeGroup argument is ignored; failures from getBlock are rethrown as
     * configuration errors.
     */
    @Deprecated
    public Block getRootBlock(String name, int contentTypeGroup)
            throws TaskConfigurationException
    {
        try
        {
            return getBlock(name);
        }
        catch (TaskException e)
        {
            throw new TaskConfigurationException(e);
        }
    }

    /**
     * Same as the overload above: the group argument is ignored.
     */
    @Deprecated
    public Block getBlock(String name, int contentTypeGroup)
            throws TaskConfigurationException
    {
        try
        {
            return getBlock(name);
        }
        catch (TaskException e)
        {
            throw new TaskConfigurationException(e);
        }
    }

    @Override
    public Block transformBlock(Block block, String xsltFile)
            throws BlockTransformScriptInvalid, BlockTransformExecutionFailure
    {
        // No script path means no transformation, and the input block is returned unchanged.
        if (StringUtils.isEmpty(xsltFile))
        {
            return block;
        }

        // A new script object is built on each call from the given path, and execute returns the
        // transformed block.
        BlockTransformScript xsl = new BlockTransformScript();
        xsl.setScript(xsltFile);

        Block result = xsl.execute(block);
        return result;
    }

    /**
     * Returns the cached session without resolving or checking it, unlike the public overloads.
     */
    protected WebIServerSession getWebIServerSession()
    {
        return webIServerSession;
    }

    protected BlockContext getBlockContext(MarkupOutput markupOutput)
    {

        if (markupOutput == null)
        {
            throw new IllegalArgumentException(
                    "In com.ralrerix.web.tasks.BaseTaskRequestContext.getBlockContext: the markupOutput parameter is null.");
        }

        // The context takes a snapshot of content type, container services, request keys and
        // session when it is created, so later changes to this object do not reach an existing
        // context.
        BlockContext result = markupOutput.getBlockContext();
        if (result != null)
        {
            return result;
        }

        result = new BlockContext();

        result.setUnconditionalContentType(contentType);
        result.setContainerServices(containerSvcs);
        result.setRequestKeys(requestKeys);
        result.setWebIServerSession(webIServerSession);

        markupOutput.setBlockContext(result);

        return result;
    }

    protected void checkSessionAliveness(WebIServerSession session)
            throws TaskException
    {

        try
        {
            // A dead session is reported with the localized text for key mstrWeb.1334, in the
            // session's display locale.
            if (!session.isAlive())
            {
                String propertyKey = "mstrWeb.1334";
                Messages m =
                    MessagesManager.getInstance().getMessages(
                        session.getDisplayLocale());
                String errMsg = m.getString(propertyKey);

                // error code for a session that is no longer alive
                throw new TaskInternalException(-2147209051, errMsg);
            }
        }
        catch (WebObjectsException e)
        {
            // The cause of the server exception is unwrapped into the task exception.
            throw new TaskInternalException((MSTRCheckedException) e.getCause());
        }

    }

    public BeanContext getBeanContext()
    {
        // Created once per request context; later calls return the same instance.
        if (beanContext != null)
        {
            return beanContext;
        }
        beanContext = WebBeanFactory.getInstance().newBeanContext();
        beanContext.setContainerServices(this.getContainerServices());
        beanContext.setRequestKeys(this.getRequestKeys());
        // The session manager first restores its state from the request keys, then initializes the
        // active session from them. The container services must be an
        // AbstractConfigurableContainerServices for the cast to succeed.
        beanContext.getWebSessionManager().restoreStateFromRequest(
                beanContext.getRequestKeys());

        AbstractConfigurableContainerServices containerServices = (AbstractConfigurableContainerServices) beanContext.getContainerServices();
        beanContext.getWebSessionManager().initActiveSessionFromRequestKeys(
                this.getRequestKeys(), containerServices);

        return beanContext;
    }

    @Override
    public void setPrivileges(WebPrivilegesExpression privileges)
    {
        this.mPrivileges = privileges;
    }

    @Override
    public void setIsPolling(boolean isPolling)
    {
        this.isPolling = isPolling;
    }

    @Override
    public boolean getIsPolling()
    {
        return this.isPolling;
    }
}
