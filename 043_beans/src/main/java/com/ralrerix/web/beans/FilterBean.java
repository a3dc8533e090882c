package com.ralrerix.web.beans;

import com.ralrerix.web.objects.WebExpression;
import org.w3c.dom.Document;

public interface FilterBean extends EditableObjectBean {

    public int getType();

    /**
     * Created lazily and registered as a child under its own name, so it is part of state saving
     * and getChild lookups.
     */
    public ExpressionBean getExpressionBean();

    public WebExpression getExpression() throws WebBeanException;

    public int getViewMode();

    /**
     * Only 1 (browse) and 2 (edit) are accepted; switching into edit marks the bean stale so data
     * is collected again.
     */
    public void setViewMode(int viewMode);

    public Document getDocument() throws WebBeanException;

    public int getDefaultStateLevel();

    /**
     * "fexb" always resolves to the expression bean, creating it if needed.
     */
    public WebComponent getChild(String name);

    /**
     * The expression bean is synchronized first so pending expression edits reach the filter
     * before it is saved.
     */
    public void save() throws WebBeanException;

    public void saveAs(String name, String desc, String target, boolean overwrite) throws WebBeanException;
}
