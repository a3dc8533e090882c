package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.objects.WebDimty;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;

import org.w3c.dom.Document;

/**
 * Bean over one security filter (object type 58), found by ID or name or created new. Its
 * expression is edited through the child expression bean "sfexb"; saving the bean applies the
 * edits first.
 */
class SecurityFilterBeanImpl extends AbstractEditableObjectBean implements SecurityFilterBean
{
    /**
     * Object type of a security filter.
     */
    private static final int TYPE_SECURITY_FILTER = 58;

    private SecurityFilterExpressionBean _expressionBean;

    private int _viewMode = VIEWMODE_BROWSE;

    public SecurityFilterBeanImpl()
    {
        super();
        setObjectType(TYPE_SECURITY_FILTER);
    }

    public int getType()
    {
        return 262144;
    }

    public Document getDocument() throws WebBeanException
    {
        return null;
    }

    private WebMDSecurityFilter getSecurityFilter() throws WebBeanException
    {
        return (WebMDSecurityFilter) getObjectInfo();
    }

    /**
     * @return the expression bean of the filter, created on first call as a child of this bean
     */
    public ExpressionBean getFilterExpression() throws WebBeanException
    {
        if (_expressionBean == null)
        {
            _expressionBean = new SecurityFilterExpressionBean();
            _expressionBean.setPersistMode(1);
            addChild(_expressionBean.getName(), _expressionBean);
        }
        return _expressionBean;
    }

    public WebDimty getTopLevel() throws WebBeanException
    {
        WebMDSecurityFilter filter = getSecurityFilter();
        return filter == null ? null : filter.getTopLevel();
    }

    public WebDimty getBottomLevel() throws WebBeanException
    {
        WebMDSecurityFilter filter = getSecurityFilter();
        return filter == null ? null : filter.getBottomLevel();
    }

    public int getViewMode()
    {
        return _viewMode;
    }

    /**
     * Only browse (1) and edit (2) are accepted; switching to edit reads the filter again.
     */
    public void setViewMode(int viewMode)
    {
        if (viewMode != VIEWMODE_BROWSE && viewMode != VIEWMODE_EDIT)
            throw new IllegalArgumentException("input value only can be VIEWMODE_BROWSE or VIEWMODE_EDIT."); //$NON-NLS-1$
        if (viewMode != _viewMode)
        {
            _viewMode = viewMode;
            if (viewMode == VIEWMODE_EDIT)
                setStale(true);
        }
    }

    /**
     * @return whether the filter has no condition; a filter not loaded counts as empty
     */
    public boolean isFilterEmpty()
    {
        WebExpression expression;
        try
        {
            WebMDSecurityFilter filter = getSecurityFilter();
            expression = filter == null ? null : filter.getExpression();
        }
        catch (WebBeanException e)
        {
            return true;
        }
        return expression == null || expression.getRootNode() == null || expression.getRootNode().getChildCount() == 0;
    }

    /**
     * The edits of the expression bean become the expression of the filter before it is saved.
     */
    public void save() throws WebBeanException
    {
        if (_expressionBean != null)
            _expressionBean.synchronize();
        super.save();
    }

    public void saveAs(String newName, String description, String destFolderPath, boolean replaceExisting) throws WebBeanException
    {
        if (_expressionBean != null)
            _expressionBean.synchronize();
        super.saveAs(newName, description, destFolderPath, replaceExisting);
    }

    protected void doCollectData() throws WebBeanException
    {
        setErrorInfo(null);
        if (isStale())
        {
            update();
        }
        if (_expressionBean != null)
        {
            _expressionBean.collectData();
        }
        setXMLStatus(3);
    }

    protected void reset()
    {
        super.reset();
        setObjectType(TYPE_SECURITY_FILTER);
        _viewMode = VIEWMODE_BROWSE;
    }

    /**
     * The flat state is the ID of the filter, empty for a filter not saved yet, and the view mode.
     */
    protected void doFlatState(FlatStateSerializer serializer, int stateLevel, FlatStateTokenizer tokenizer)
    {
        if (tokenizer != null)
        {
            String id = tokenizer.nextStr();
            _viewMode = tokenizer.nextInt();
            if (StringUtils.isNotEmpty(id))
                setObjectID(id);
        }
        else
        {
            serializer.addStr(isNew() ? null : _objectID);
            serializer.addInt(_viewMode);
        }
    }

    /**
     * The expression bean of the filter.
     */
    private class SecurityFilterExpressionBean extends ExpressionBeanImpl
    {
        SecurityFilterExpressionBean()
        {
            super();
            setName("sfexb"); //$NON-NLS-1$
            if (SecurityFilterBeanImpl.this.getSessionInfo() != null)
                setSessionInfo(SecurityFilterBeanImpl.this.getSessionInfo());
        }

        public int getExpressionBeanType()
        {
            return 5;
        }

        WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException
        {
            WebMDSecurityFilter filter = getSecurityFilter();
            return filter == null ? null : filter.getExpression();
        }
    }
}
