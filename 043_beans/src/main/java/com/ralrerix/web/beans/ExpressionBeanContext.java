package com.ralrerix.web.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.web.objects.WebExpression;

/**
 * The bean an expression bean edits the expression of: it gives the expression as it stands
 * before the edit.
 */
public interface ExpressionBeanContext {

    public WebExpression getOriginalExpression() throws MSTRCheckedException;
}
