package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;

/**
 * Features manager of a user group bean. The bean decides no feature of its own, so its
 * features are those of its context and parents (the administration features).
 */
class UserGroupBeanFeaturesImpl extends AbstractWebFeatures
{
    UserGroupBeanFeaturesImpl(UserGroupBeanImpl bean) throws MSTRUncheckedException
    {
        super(bean);
    }
}
