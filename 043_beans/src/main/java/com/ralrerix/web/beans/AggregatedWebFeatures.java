package com.ralrerix.web.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * Global features of an application that decides some features itself and takes the others from
 * the default features it is aggregated with: a subclass resolves the features it knows and
 * passes any other to <code>resolveOriginalFeature</code>.
 */
public abstract class AggregatedWebFeatures extends AbstractWebFeatures
{
    private static final String CLASSNAME = "com.ralrerix.web.beans.AggregatedWebFeatures"; //$NON-NLS-1$

    private final BeanContext _context;

    /**
     * The default features, null until aggregated.
     */
    private WebFeatures _originalFeatures;

    protected AggregatedWebFeatures(BeanContext context)
    {
        super();
        _context = context;
    }

    public BeanContext getBeanContext()
    {
        return _context;
    }

    /**
     * Adds the default features; the answers given so far are decided again.
     */
    public void aggregateFeatures(WebFeatures features)
    {
        _originalFeatures = features;
        flushCache();
    }

    public WebFeatures getOriginalFeatures()
    {
        return _originalFeatures;
    }

    /**
     * @return the answer of the default features; true while there are none
     */
    protected boolean resolveOriginalFeature(String featureID)
    {
        return _originalFeatures == null || _originalFeatures.isFeatureAvailable(featureID);
    }

    /**
     * Every feature comes from the default features unless a subclass decides it.
     */
    protected boolean resolveFeature(String featureID)
    {
        return resolveOriginalFeature(featureID);
    }

    /**
     * @return the session the privileges are checked in, null when there is none
     */
    protected abstract WebSessionInfo getSession();

    /**
     * @return whether the user of the session has the privilege; false without a session or when
     *         the check fails
     */
    protected boolean checkUserPrivilege(int privilege)
    {
        WebSessionInfo session = getSession();
        if (session == null)
            return false;
        try
        {
            return session.getFactory().checkUserPrivilege(privilege);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, CLASSNAME, "checkUserPrivilege", e.getMessage()); //$NON-NLS-1$
            return false;
        }
    }
}
