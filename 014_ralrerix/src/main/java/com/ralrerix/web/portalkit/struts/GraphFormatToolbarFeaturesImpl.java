package com.ralrerix.web.portalkit.struts;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.web.app.beans.AbstractAppWebFeatures;
import com.ralrerix.web.app.beans.GraphFormatToolbarBean;

/**
 * Feature resolver for the graph format toolbar; only the "dhtml" feature is decided here, all
 * others go to the base class.
 */
class GraphFormatToolbarFeaturesImpl extends AbstractAppWebFeatures
{
    /**
     * Same object passed to super, kept with its concrete type so getOutputFormat() can be read.
     */
    GraphFormatToolbarBean _gfe = null;

    /** Single constructor */
    GraphFormatToolbarFeaturesImpl(GraphFormatToolbarBean factory) throws MSTRUncheckedException
    {
        super(factory);
        _gfe = factory;
    }

    /**
     * Override this to give special treatment for "dhtml" feature.
     */
    public boolean resolveFeature(String featureId)
    {

        // Starts true, so an exception before either assignment leaves the feature enabled.
        boolean featureEnabled = true;
        try
        {

            // A null featureId throws here and is swallowed by the catch, so the feature resolves
            // as enabled.
            if (featureId.equals("dhtml"))
            {
                // enabled only for the DHTML output format
                featureEnabled = _gfe.getOutputFormat() == 2;
            }
            else
            {
                // Super handles all other features
                featureEnabled = super.resolveFeature(featureId);
            }
        }
        catch (Exception e)
        {
            // ignore, keep the current value
        }
        // Any exception from the base resolver is caught above and yields true, never a failure.
        return featureEnabled;

    }

}
