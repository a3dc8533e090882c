package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Expression bean editing the expression of the filter object of a FilterBean; it is the child
 * "fexb" of that bean.
 */
class FilterExpressionBeanImpl extends ExpressionBeanImpl
{
	static final String BEAN_NAME = "fexb";

	private final FilterBeanImpl _filterBean;

	FilterExpressionBeanImpl(FilterBeanImpl filterBean)
	{
		super();
		_filterBean = filterBean;
		setName(BEAN_NAME);
		if (filterBean.getSessionInfo() != null)
			setSessionInfo(filterBean.getSessionInfo());
	}

	public int getExpressionBeanType()
	{
		return 3;
	}

	/**
	 * @return the expression of the filter, null when the filter bean holds none
	 */
	WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException
	{
		return _filterBean.getExpression();
	}
}
