/*
 * Acts as a filter panel over a target bean's view filter and view limit, and is marked as a view
 * filter from construction. It reads both expressions from the target: through ReportBean when the
 * target is one, and otherwise through RWBean keyed by the active view. Child filter elements are
 * gathered once. They then receive the active view key, the changed flag and expression setup from
 * this panel, while the panel's enabled and editable states are derived from them. Most derived
 * values are cached in fields on first use.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean for editing a view filter element.
 */
public class ViewFilterElementPanelBeanImpl extends FilterElementBeanImpl implements ViewFilterElementPanelBean {
    /**
     * Null means not yet computed. Once set, neither field is reset anywhere in this class.
     */
    private Boolean _isEnabled;
    private Boolean _isEditable;
    
    private ReportBean _rb;
    private RWBean _rwb;

    private boolean _isAddingNewCondition;

    private ExpressionBean _viewFilterExpressionBean;
    private ExpressionBean _viewLimitExpressionBean;

    private List<FilterElementBean> _filterElementBeans;
    
    ViewFilterElementPanelBeanImpl() {
        super();
        setIsViewFilter(true);
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new ViewFilterElementPanelEventHandler();
    }

    /**
     * True unless at least one child filter element is disabled; with no children it is true. The
     * first answer is kept for all later calls.
     */
    public boolean isEnabled() {
        if (_isEnabled == null) {
            _isEnabled = Boolean.TRUE;
            List<FilterElementBean> filterElementBeans = getFilterElementBeans();
            FilterElementBean flt;
            for (int i = 0; i < filterElementBeans.size(); i++) {
                flt = filterElementBeans.get(i);
                if (!flt.isEnabled()) {
                    _isEnabled = Boolean.FALSE;
                    break;
                }
            }
        }
        return _isEnabled;
    }
    
    /**
     * Uses the same rule as isEnabled, applied to each child's editable flag.
     */
    public boolean isEditable() {
        if (_isEditable == null) {
            _isEditable = Boolean.TRUE;
            List<FilterElementBean> filterElementBeans = getFilterElementBeans();
            FilterElementBean flt;
            for (int i = 0; i < filterElementBeans.size(); i++) {
                flt = filterElementBeans.get(i);
                if (!flt.isEditable()) {
                    _isEditable = Boolean.FALSE;
                    break;
                }
            }
        }
        return _isEditable;
    }
    

    /**
     * A WebBeanException from the RWBean lookup is dropped and leaves the field null, so the
     * lookup is tried again on the next call. Once found, the bean is not refreshed when the
     * active view key changes.
     */
    public ExpressionBean getViewFilterBean() {
        if (_viewFilterExpressionBean == null) {
            if (isReport()) {
                _viewFilterExpressionBean = (ExpressionBean) getReportBean().getViewFilterBean();
            } else {
                try {
                    _viewFilterExpressionBean = (ExpressionBean) getRWBean().getViewFilterBean(getActiveViewKey());
                } catch (WebBeanException e) {
                }
            }
        }
        return _viewFilterExpressionBean;
    }

    /**
     * Mirrors getViewFilterBean for the view limit expression, including the retry after a failed
     * lookup.
     */
    public ExpressionBean getViewLimitBean() {
        if (_viewLimitExpressionBean == null) {
            if (isReport()) {
                _viewLimitExpressionBean = (ExpressionBean) getReportBean().getViewLimitBean();
            } else {
                try {
                    _viewLimitExpressionBean = (ExpressionBean) getRWBean().getViewLimitBean(getActiveViewKey());
                } catch (WebBeanException e) {
                }
            }
        }
        return _viewLimitExpressionBean;
    }

    public int getVFExpressionEditMode() {
        return getViewFilterBean().getExpressionEditMode(); 
    }

    public int getVLExpressionEditMode() {
        return getViewLimitBean().getExpressionEditMode(); 
    }
    
    /**
     * True when either expression reports changes. The limit is not consulted once the filter
     * already reports a change.
     */
    public boolean isModified() {
        return getViewFilterBean().isModified() || getViewLimitBean().isModified(); 
    }
    
    public boolean isAddingNewCondition() {
        return _isAddingNewCondition;
    }
    
    public void setIsAddingNewCondition(boolean isNewCondition) {
        _isAddingNewCondition = isNewCondition;
    }
    
    /**
     * Both writes and reads state. A non-null serializer appends the flag after the inherited
     * state. Otherwise the flag is read from the tokenizer at the same position, so the write
     * order and the read order must stay in step.
     */
    protected void doFlatState(FlatStateSerializer serializer, int paintMode, FlatStateTokenizer tk) {
        super.doFlatState(serializer, paintMode, tk);
        if (serializer != null) {
            serializer.addBoolean(_isAddingNewCondition);
        } else {
            setIsAddingNewCondition(tk.nextBoolean());
        }
    }
   
    /**
     * Caches the target only when it is a ReportBean. Otherwise it returns null and checks again
     * on the next call.
     */
    private ReportBean getReportBean() {
        if (_rb == null && getTargetBean() instanceof ReportBean) {
            _rb = (ReportBean) getTargetBean();
        }
        return _rb;
    }

    /**
     * Same caching as getReportBean, for RWBean targets.
     */
    private RWBean getRWBean() {
        if (_rwb == null && getTargetBean() instanceof RWBean) {
            _rwb = (RWBean) getTargetBean();
        }
        return _rwb;
    }

    /**
     * Checks the current target every time, unlike the cached getters above.
     */
    private boolean isReport() {
        return getTargetBean() instanceof ReportBean;
    }
    
    /**
     * Pushes the key to every child filter element after the inherited setter has stored it.
     */
    public void setActiveViewKey(String viewKey) {
        super.setActiveViewKey(viewKey);
        List<FilterElementBean> filterElementBeans = getFilterElementBeans();
        for (int i = 0; i < filterElementBeans.size(); i++) {
            FilterElementBean element = filterElementBeans.get(i);
            element.setActiveViewKey(viewKey);
        }
    }
    
    /**
     * Collects the FilterElementBean children in child order on the first call. Children added
     * later are not picked up, because the list is kept.
     */
    private List<FilterElementBean> getFilterElementBeans() {
        if (_filterElementBeans == null) {
            _filterElementBeans = new ArrayList<FilterElementBean>();
            for (int i = 0; i < getChildCount(); i++) {
                if (getChild(i) instanceof FilterElementBean) {
                    _filterElementBeans.add((FilterElementBean) getChild(i));
                }
            }
        }
        return _filterElementBeans;
    }
    
    /**
     * For targets other than reports, nothing is built here. Each child's getExpressionBean is
     * called and its result discarded, so the call matters only for what happens inside each
     * child.
     */
    protected void initExpressionBean() {
        if (isReport()) {
            super.initExpressionBean();
        } else {
            List<FilterElementBean> filterElementBeans = getFilterElementBeans();
            for (int i = 0; i < filterElementBeans.size(); i++) {
                FilterElementBean element = (FilterElementBean) filterElementBeans.get(i);
                element.getExpressionBean();
            }
        }
    }
    
    /**
     * Passes the same flag to every child filter element after setting it on the panel.
     */
    public void setChanged(boolean changed) {
        super.setChanged(changed);
        List<FilterElementBean> filterElementBeans = getFilterElementBeans();
        for (int i = 0; i < filterElementBeans.size(); i++) {
            ((FilterElementBean) filterElementBeans.get(i)).setChanged(changed);
        }
    }
    
    /**
     * Targets other than reports always count as editors. Reports use the inherited rule.
     */
    public boolean isEditor() {
        if (isReport()) {
            return super.isEditor();
        }
        return true;
    }
}
