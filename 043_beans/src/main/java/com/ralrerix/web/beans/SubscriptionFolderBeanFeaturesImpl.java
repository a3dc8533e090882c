package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Features manager of a subscription folder bean. The bean decides no feature of its own, so
 * its features are those of its context and parents.
 */
class SubscriptionFolderBeanFeaturesImpl extends AbstractWebFeatures
{
    SubscriptionFolderBeanFeaturesImpl(SubscriptionFolderBeanImpl bean) throws MSTRUncheckedException
    {
        super(bean);
    }
}
