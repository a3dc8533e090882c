package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.EnumWebPersistableState;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSessionInfo;
import com.ralrerix.web.transform.TransformDoesNotExistException;

/**
 * Base class of the beans that work on server objects for a session. On top of the component
 * behaviour (tree, events, state, transforms) it keeps the session, the stale flag that tells the
 * bean to fetch its data again, the status of the data and the error of the last collection.
 * Subclasses collect their data in <code>doCollectData()</code>; transforming the bean collects it
 * first when it is missing or stale.
 */
public abstract class AbstractWebBean extends AbstractWebComponent implements WebBean
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.AbstractWebBean"; //$NON-NLS-1$

    /**
     * State attribute naming the bean type, checked when the state is restored.
     */
    private static final String ATT_BEAN_TYPE = "bt"; //$NON-NLS-1$

    /**
     * State attribute naming the state level the state was saved at.
     */
    private static final String ATT_HOW_MUCH_STATE = "hms"; //$NON-NLS-1$

    /**
     * Status of data not collected yet.
     */
    private static final int XML_NOT_STARTED = 1;

    private WebSessionInfo _sessionInfo;

    private WebBeanError _errorInfo;

    private int _xmlStatus = XML_NOT_STARTED;

    private boolean _isStale = true;

    /**
     * Whether the data was collected since the bean was created or reset.
     */
    protected boolean _hasCollectedData = false;

    protected AbstractWebBean()
    {
        super();
    }

    /**
     * @param needDefaultEventHandler whether the bean creates its default event handler on first
     *            use; false for beans that handle no request themselves
     */
    protected AbstractWebBean(boolean needDefaultEventHandler)
    {
        super(needDefaultEventHandler);
    }

    public WebSessionInfo getSessionInfo()
    {
        return _sessionInfo;
    }

    /**
     * A new session makes the data stale.
     */
    public void setSessionInfo(WebSessionInfo sessionInfo) throws IllegalArgumentException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.logp(Level.FINER, CLASSNAME, "setSessionInfo", "Property value", new Object[] { sessionInfo });
        }
        // A bean made before its session exists (a child bean created in its parent's
        // constructor) is given a null session, and receives the real one later.
        if (sessionInfo != _sessionInfo)
        {
            _sessionInfo = sessionInfo;
            setStale(true);
        }
    }

    /**
     * @return the factory of the session, null when there is no session
     */
    protected WebObjectsFactory getWebObjectsFactory()
    {
        WebSessionInfo sessionInfo = getSessionInfo();
        return sessionInfo == null ? null : sessionInfo.getFactory();
    }

    public WebBeanError getErrorInfo()
    {
        return _errorInfo;
    }

    protected void setErrorInfo(WebBeanError errorInfo)
    {
        _errorInfo = errorInfo;
    }

    public int getXMLStatus()
    {
        return _xmlStatus;
    }

    public void setXMLStatus(int xmlStatus)
    {
        _xmlStatus = xmlStatus;
    }

    /**
     * @return whether the data must be fetched again before it is used
     */
    public boolean isStale()
    {
        return _isStale;
    }

    /**
     * Marking the bean stale also drops the output its transforms cached and the saved state.
     */
    public void setStale(boolean stale)
    {
        _isStale = stale;
        if (stale)
        {
            invalidateTransformCache();
            clearStateCache(0);
            clearStateCache(2);
        }
    }

    /**
     * Collects the data of the bean. A failure is recorded as the error of the bean, with status
     * 4, and thrown again.
     */
    public void collectData() throws WebBeanException
    {
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.entering(CLASSNAME, "collectData");
        }
        super.collectData();
        try
        {
            doCollectData();
        }
        catch (WebBeanException e)
        {
            recordError(e);
            throw e;
        }
        _hasCollectedData = true;
        if (Log.logger.isLoggable(Level.FINER))
        {
            Log.logger.exiting(CLASSNAME, "collectData");
        }
    }

    /**
     * Collects only what the bean needs to report its status.
     */
    public void collectMinimalData() throws WebBeanException
    {
        super.collectMinimalData();
        try
        {
            doCollectMinimalData();
        }
        catch (WebBeanException e)
        {
            recordError(e);
            throw e;
        }
    }

    private void recordError(WebBeanException e)
    {
        if (_errorInfo == null)
        {
            setErrorInfo(new WebBeanErrorImpl(e));
        }
        setXMLStatus(4);
        Log.logger.logp(Level.WARNING, CLASSNAME, "collectData", "EXCEPTION", e);
    }

    /**
     * Fetches the data of the bean.
     */
    protected abstract void doCollectData() throws WebBeanException;

    /**
     * Fetches what the bean needs to report its status; all its data unless overridden.
     */
    protected void doCollectMinimalData() throws WebBeanException
    {
        doCollectData();
    }

    /**
     * Called before a transform renders the bean: collects the data when it was never collected
     * or is stale.
     */
    @Override
    protected void internalCollectData(boolean order, boolean dispose) throws WebBeanException
    {
        if (!_hasCollectedData || isStale())
        {
            collectData();
        }
    }

    /**
     * Puts the bean back as created, keeping its session: no error, data not started and stale.
     */
    protected void reset()
    {
        _errorInfo = null;
        _xmlStatus = XML_NOT_STARTED;
        _hasCollectedData = false;
        setStale(true);
    }

    @Override
    public void prepareForReuse()
    {
        super.prepareForReuse();
        reset();
    }

    /**
     * Renders the bean with its default transform.
     *
     * @return null when it has none
     */
    public MarkupOutput generateOutput()
    {
        try
        {
            return transform();
        }
        catch (TransformDoesNotExistException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "generateOutput", e.getMessage());
            return null;
        }
    }

    /**
     * Verifies that a restored state was saved by a bean of this type.
     *
     * @throws IllegalArgumentException if the bean type attribute is missing or differs
     */
    protected void checkBeanType(AttributesXt attrs, String type) throws IllegalArgumentException
    {
        String beanType = attrs.getValue(ATT_BEAN_TYPE);
        if (StringUtils.isEmpty(beanType))
            throw new IllegalArgumentException("Bean Type not present"); //$NON-NLS-1$
        if (!type.equals(beanType))
            throw new IllegalArgumentException("Bean Type incorrect : " + beanType); //$NON-NLS-1$
    }

    /**
     * Verifies that a restored state names a state level this bean can save.
     *
     * @throws IllegalArgumentException if the level is missing or unknown
     */
    protected void checkHowMuchState(AttributesXt attrs) throws IllegalArgumentException
    {
        String howMuchState = attrs.getValue(ATT_HOW_MUCH_STATE);
        int level;
        try
        {
            level = Integer.parseInt(howMuchState);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("State level not present : " + howMuchState); //$NON-NLS-1$
        }
        if (level < EnumWebPersistableState.MINIMAL_STATE_INFO || level > EnumWebPersistableState.MAXIMAL_STATE_INFO)
            throw new IllegalArgumentException("State level incorrect : " + level); //$NON-NLS-1$
    }
}
