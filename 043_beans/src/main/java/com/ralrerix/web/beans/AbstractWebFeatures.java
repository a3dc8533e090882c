package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebFeatures;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSessionInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the feature managers of web components. Subclasses decide each feature in
 * <code>resolveFeature</code>; the answers are kept until <code>flushCache</code> is called.
 */
public abstract class AbstractWebFeatures implements WebFeatures
{
    /**
     * The component whose features are decided, null when the manager is not tied to one.
     */
    protected WebComponent _wc;

    private final Map<String, Boolean> _cache = new HashMap<String, Boolean>();

    public AbstractWebFeatures()
    {
    }

    /**
     * @throws MSTRUncheckedException if the component is null
     */
    public AbstractWebFeatures(WebComponent wc) throws MSTRUncheckedException
    {
        if (wc == null)
            throw new MSTRUncheckedException("web component may not be null");
        _wc = wc;
    }

    public boolean isFeatureAvailable(String featureID)
    {
        synchronized (_cache)
        {
            Boolean available = _cache.get(featureID);
            if (available == null)
            {
                available = Boolean.valueOf(resolveFeature(featureID));
                _cache.put(featureID, available);
            }
            return available.booleanValue();
        }
    }

    /**
     * The context is not used here.
     */
    public boolean isFeatureAvailable(String featureID, Object context)
    {
        return isFeatureAvailable(featureID);
    }

    /**
     * Forgets the answers given so far, so each feature is decided again.
     */
    public void flushCache()
    {
        synchronized (_cache)
        {
            _cache.clear();
        }
    }

    /**
     * @return whether the user of the component's session has the privilege; false when the
     *         component is not a bean with a session or when the check fails
     */
    protected boolean checkUserPrivilege(int privilege)
    {
        if (!(_wc instanceof WebBean))
            return false;
        WebSessionInfo session = ((WebBean) _wc).getSessionInfo();
        if (session == null)
            return false;
        try
        {
            return session.getFactory().checkUserPrivilege(privilege);
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, AbstractWebFeatures.class.getName(), "checkUserPrivilege", e.getMessage()); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * @return whether the feature is available; true unless overridden
     */
    protected boolean resolveFeature(String featureID)
    {
        return true;
    }
}
