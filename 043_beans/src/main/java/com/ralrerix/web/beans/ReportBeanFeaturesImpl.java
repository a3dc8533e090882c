package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Resolves the features of a report bean that depend on its report (a datamart, a report that
 * cannot be viewed, a report on an MDX cube); any other name resolves to true and is left to the
 * bean's context and parents.
 */
class ReportBeanFeaturesImpl extends AbstractWebFeatures
    implements EnumWebFeatures
{
	private static final String CLASSNAME = "com.ralrerix.web.beans.ReportBeanFeaturesImpl";

	ReportBeanFeaturesImpl(ReportBeanImpl bean) throws MSTRUncheckedException
	{
		super(bean);
	}

	protected boolean resolveFeature(String featureID)
	{
		ReportBeanImpl bean = (ReportBeanImpl) _wc;
		try
		{
			if (WebFeatureIsDatamart.equals(featureID))
			{
				return bean.getReportInstance().isDatamart();
			}
			if (WebFeatureIsNonViewableReport.equals(featureID))
			{
				// a datamart, a cube report (subtypes 776, 779) or an incremental refresh report
				// (777) shows a message instead of its data, as the report transforms judge it
				int subType = bean.getObjectInfo() == null ? 0 : bean.getObjectInfo().getSubType();
				return bean.getReportInstance().isDatamart() || subType == 776 || subType == 777 || subType == 779;
			}
			if (WebFeatureXDAMDXReport.equals(featureID))
			{
				return bean.isMdxReport();
			}
			if (WebFeatureNotXDAMDXReport.equals(featureID))
			{
				return !bean.isMdxReport();
			}
		}
		catch (WebBeanException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveFeature", e.getMessage(), e);
			return false;
		}
		catch (WebObjectsException e)
		{
			Log.logger.logp(Level.WARNING, CLASSNAME, "resolveFeature", e.getMessage(), e);
			return false;
		}
		return super.resolveFeature(featureID);
	}
}
