package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Features manager of a view bean: it decides the view mode features (whether the grid and the
 * graph are shown); every other feature is left to the bean's context and parents.
 */
class ViewBeanFeaturesImpl extends AbstractWebFeatures implements EnumWebFeatures
{
    ViewBeanFeaturesImpl(ViewBeanImpl bean) throws MSTRUncheckedException
    {
        super(bean);
    }

    /**
     * View mode 1 shows the grid, 2 the graph and 3 both.
     */
    protected boolean resolveFeature(String featureID)
    {
        int viewMode = ((ViewBean) _wc).getViewMode();
        if (WebFeatureIsGridViewMode.equals(featureID))
        {
            return viewMode == 1 || viewMode == 3;
        }
        if (WebFeatureIsGraphViewMode.equals(featureID))
        {
            return viewMode == 2 || viewMode == 3;
        }
        return super.resolveFeature(featureID);
    }
}
