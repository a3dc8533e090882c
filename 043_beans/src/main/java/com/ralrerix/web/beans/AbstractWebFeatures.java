package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.objects.WebFeatures;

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
     * @return whether the feature is available; true unless overridden
     */
    protected boolean resolveFeature(String featureID)
    {
        return true;
    }
}
