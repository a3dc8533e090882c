/*
 * Availability also requires the tab's feature string when it is non-empty. It is checked on the
 * target bean when there is one, and on the tab itself otherwise.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.WebComponent;

/**
 * Provide additional feature checking to the TabBeanImpl class
 */
class AdminTabBeanImpl extends TabBeanImpl implements AdminTabBean
{
	public boolean isAvailable() 
	{
		boolean bRet = super.isAvailable();
		
		if(bRet && getFeatures() != null && getFeatures().length() > 0)
		{
			WebComponent bean = this.getTargetBean();
			if(bean != null)
				bRet = bean.isFeatureAvailable(getFeatures());
			else
				bRet = this.isFeatureAvailable(getFeatures());
		}
		
		return bRet;		
	}
}
