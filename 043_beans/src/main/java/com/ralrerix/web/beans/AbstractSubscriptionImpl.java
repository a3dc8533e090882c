package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * Base of the subscription and schedule beans: both deliver a report or document whose prompts
 * are answered through a prompts bean created on first use, holding one metadata prompts source
 * filled by the subclass from the content of its subscription or schedule.
 */
abstract class AbstractSubscriptionImpl extends AbstractWebBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractSubscriptionImpl"; //$NON-NLS-1$

    /**
     * The prompts of the content, null until first asked for.
     */
    PromptsBean _promptsBean;

    /**
     * The metadata prompts source of the prompts bean, added by the subclass when it loads the
     * prompts of its content.
     */
    MetadataPromptsSourceImpl _mpsi;

    /**
     * The handler set for the prompts bean before it was created.
     */
    private WebEventHandler _promptsEventHandler;

    protected AbstractSubscriptionImpl()
    {
        super();
        init();
    }

    /**
     * Puts the subscription part of the bean back as new; subclasses extend it for their own
     * fields.
     */
    void init()
    {
        if (_promptsBean != null && _mpsi != null)
        {
            ((PromptsBeanImpl) _promptsBean).removePromptObjects(_mpsi);
        }
        _mpsi = null;
        if (_promptsBean != null)
        {
            ((PromptsBeanImpl) _promptsBean).reset();
        }
    }

    /**
     * Loads the prompts of the content into the metadata prompts source.
     */
    protected abstract void initPromptSource() throws WebObjectsException;

    /**
     * @return whether the prompts of the content need no more answers
     */
    protected abstract boolean isResolved() throws WebObjectsException;

    /**
     * Fetches what the bean shows besides the prompts; nothing unless overridden.
     */
    protected void prepareForCollectData() throws WebBeanException
    {
    }

    /**
     * Prepares the data of the subclass and checks the prompts: the status is 2 while prompts
     * wait for answers, 3 when all are resolved.
     */
    protected void doCollectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "doCollectData"); //$NON-NLS-1$
        }
        setErrorInfo(null);
        prepareForCollectData();
        try
        {
            setXMLStatus(isResolved() ? 3 : 2);
        }
        catch (WebObjectsException e)
        {
            throw new WebBeanException(e);
        }
        setStale(false);
    }

    /**
     * @return the prompts bean of the content, created on first call as a child named after this
     *         bean
     */
    public PromptsBeanImpl getPromptsBean()
    {
        if (_promptsBean == null)
        {
            PromptsBeanImpl promptsBean = (PromptsBeanImpl) BeanFactory.getInstance().newBean("PromptsBean"); //$NON-NLS-1$
            if (getSessionInfo() != null)
            {
                promptsBean.setSessionInfo(getSessionInfo());
            }
            promptsBean.setName(getName() + "_ep"); //$NON-NLS-1$
            if (_promptsEventHandler != null)
            {
                promptsBean.setWebEventHandler(_promptsEventHandler);
            }
            promptsBean.setParent(this);
            _promptsBean = promptsBean;
        }
        return (PromptsBeanImpl) _promptsBean;
    }

    /**
     * Sets the handler of the prompts bean; without a prompts bean it is kept until one is created.
     */
    public void setPromptsEventHandler(WebEventHandler handler)
    {
        _promptsEventHandler = handler;
        if (_promptsBean != null)
        {
            _promptsBean.setWebEventHandler(handler);
        }
    }

    /**
     * @return the handler of the prompts bean, which this creates when missing
     */
    public WebEventHandler getPromptsEventHandler()
    {
        return getPromptsBean().getWebEventHandler();
    }

    /**
     * The prompts bean works in the session of this bean.
     */
    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException
    {
        super.setSessionInfo(sessionInfo);
        if (_promptsBean != null)
        {
            _promptsBean.setSessionInfo(sessionInfo);
        }
    }

    /**
     * @return the object of the session with the ID and type
     */
    protected WebObjectInfo getObject(String id, int type) throws WebObjectsException
    {
        return getWebObjectsFactory().getObjectSource().getObject(id, type);
    }

    protected void reset()
    {
        super.reset();
        init();
    }
}
