/*
 * Resolves features for an object browser manager, passing list-modification rights on from its
 * target bean.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

public class ObjectBrowserManagerBeanFeaturesImpl
extends AbstractAppWebFeatures
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ObjectBrowserManagerBeanFeaturesImpl";
    
    ObjectBrowserManagerBean _ob = null;
    
    ObjectBrowserManagerBeanFeaturesImpl(ObjectBrowserManagerBean bean) throws MSTRUncheckedException
    {
        super(bean);
        _ob = bean;
    }

    /**
     * resolve feature
     */
    @Override
    public boolean resolveFeature(String featureID)
    {
        boolean canAccess = true;
        try
        {
            if (featureID.equals("modify-report-list"))
            {
                // Without a target bean, "modify-report-list" stays allowed; with one, the
                // target's own answer decides.
                if (_ob.getTargetBean() != null)
                {
                    canAccess = _ob.getTargetBean().isFeatureAvailable("modify-report-list");
                }
            }
            else
            {
                canAccess = super.resolveFeature(featureID);
            }
        }
        catch (Exception e)
        {
            // An exception is only logged, so the feature is reported as allowed unless canAccess
            // was set to false before the failure.
            Log.logger.logp(
                Level.WARNING,
                CLASS_NAME,
                "resolveFeature",
                e.getMessage());
        }

        return canAccess;
    }
    
}
