package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebFilter;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * Expression bean editing the report filter of the instance of a report bean.
 */
class ReportFilterExpressionBeanImpl extends ExpressionBeanImpl
{
	private final ReportBean _rb;

	ReportFilterExpressionBeanImpl(WebSessionInfo sessionInfo, ReportBean reportBean)
	{
		super(sessionInfo);
		_rb = reportBean;
	}

	ReportBean getRb()
	{
		return _rb;
	}

	/**
	 * @return the report instance itself, not the proxy the report bean hands out
	 */
	WebReportInstance resolveProxy() throws WebBeanException
	{
		WebReportInstance instance = _rb.getReportInstance();
		if (instance instanceof ReportInstanceProxy)
			return ((ReportInstanceProxy) instance).getInstance();
		return instance;
	}

	public int getExpressionBeanType()
	{
		return 2;
	}

	/**
	 * @return the expression of the report filter, null when the report has none
	 */
	WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException
	{
		WebReportInstance instance = _rb.getReportInstance();
		if (instance == null)
			return null;
		WebFilter filter = instance.getFilter();
		return filter == null ? null : filter.getExpression();
	}
}
