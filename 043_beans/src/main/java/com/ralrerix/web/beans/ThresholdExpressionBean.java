/*
 * Declares an expression bean for thresholds. For each attribute, callers ask whether elements can
 * or should be selected and fetch its element source; collectData gathers the bean's data.
 */
package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebAttribute;
import com.ralrerix.web.objects.WebElementSource;
import com.ralrerix.web.objects.WebObjectsException;

public interface ThresholdExpressionBean extends ExpressionBean {

    public int getExpressionBeanType();

    public void reset();

    public int getDefaultStateLevel();

    public WebElementSource getElementSource( WebAttribute attr ) throws WebObjectsException, WebBeanException;

    public boolean canSelectElements( WebAttribute a );

    public boolean shallSelectElements( WebAttribute a );

    public void collectData() throws WebBeanException;
}
