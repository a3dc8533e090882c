/*
 * Backs one filter editor element. It resolves a target bean (a ReportBean or an RWBean), picks a
 * numeric filter type from that target, and lazily fetches the ExpressionBean that holds the
 * filter expression for that type. isEditable, isEnabled and the auto-apply setting all branch on
 * the same cached filter type. The auto-apply value is kept in the browser settings under a
 * per-type key. The target, the filter type and the expression bean are cached in fields, and
 * changing the active view key clears only the expression bean so the next getExpressionBean call
 * rebuilds it for the new view. The prompt edit key is the only field this class writes to and
 * reads from flat state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.beans.ExpressionBean;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWDefinition;

/* package */class FilterElementBeanImpl extends AbstractViewBeanParserBean
        implements FilterElementBean {
    /**
     * Cached expression bean. It is null until initExpressionBean finds one, and setActiveViewKey
     * resets it so it is rebuilt lazily.
     */
    private ExpressionBean _expressionBean;
    /**
     * Cached result of super.getTargetBean(). Once it is non-null it is never fetched again.
     */
    private WebComponent _targetBean;

    /**
     * -1 means no type has been chosen yet, and getFilterType fills it in from the target bean on
     * first use. Once it holds another value it is not recomputed.
     */
    private int _filterType = -1;
    /**
     * Read only when getFilterType first resolves a type for a ReportBean target, where true
     * chooses type 1 over type 2.
     */
    private boolean _isViewFilter = false;

    /**
     * Carried across requests by doFlatState. The event handler's prompt-in-filter callback reads
     * and writes it through the protected accessors.
     */
    private int _promptEditKey = 0;

    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FilterElementBeanImpl";

    /**
     * Starts from true and turns false as soon as any check fails. A non-editable expression bean
     * decides first. Types 2 and 7 need design mode 1 plus both report features. Types 1 and 8
     * need design mode 0 plus the view filter editor feature. Any other type, such as 6 or 12 on
     * an RW target, depends only on this bean's own use-view-filter-editor feature. Example: type
     * 8 with design mode 1 returns false without any feature being checked.
     */
    public boolean isEditable() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEditable", "ENTRY");
        }

        boolean result = true;
        try {
            ExpressionBean eb = this.getExpressionBean();
            if (eb != null && !(eb.isEditable())) {
                result = false;
            } else {
                int filterType = this.getFilterType();
                if (filterType == 2 || filterType == 7) {
                    if (getReportFrameBean().getDesignMode() != 1) {
                        result = false;
                    } else if (!(getReportFrameBean().getReportBean()
                            .isFeatureAvailable("use-report-filter-editor"))) {
                        result = false;
                    } else if (!(getReportFrameBean().getReportBean()
                            .isFeatureAvailable("modify-report-list"))) {
                        result = false;
                    }
                } else if (filterType == 1 || filterType == 8) {
                    if (getReportFrameBean().getDesignMode() != 0) {
                        result = false;
                    } else if (!(getReportFrameBean().getReportBean()
                            .isFeatureAvailable("use-view-filter-editor"))) {
                        result = false;
                    }
                } else {
                    // for the rest filter such as View limit, RW OK.
                    result = isFeatureAvailable("use-view-filter-editor");
                }
            }
        } finally {
            // The finally block logs on every exit, including when one of the getters above
            // throws.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "isEditable", "RETURN",
                        String.valueOf(result));
            }
        }

        return result;

    }

    /**
     * Only a ReportBean target can auto-apply; any other target returns false. Otherwise the
     * browser setting under the per-type key is read, where "1" means true and any other stored
     * value means false. If nothing is stored yet, "1" is written back so later calls find the
     * default explicitly. Without an app context or browser settings, the default true is returned
     * and nothing is stored.
     */
    public boolean getAutoApply() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getAutoApply", "ENTRY");
        }

        boolean setting = true;
        try {
            WebComponent targetForFE = this.getTargetBean();
            if (!(targetForFE instanceof ReportBean)) {
                return false;
            }

            AppContext appContext = this.getAppContext();
            if (appContext != null) {
                BrowserSettings browserSettings = appContext
                        .getBrowserSettings();
                if (browserSettings != null) {
                    if (browserSettings
                            .getValue(this.getAutopApplyBrowserSettingName()) != null) {
                        setting = (browserSettings
                                .getValue(this.getAutopApplyBrowserSettingName())
                                .equals("1")); //$NON-NLS-1$
                    } else {
                        // default value of the automatic apply is true
                        setting = true; //$NON-NLS-1$
                        browserSettings.setValue(
                                this.getAutopApplyBrowserSettingName(), "1"); //$NON-NLS-1$
                    }
                }
            }

            return setting;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "getAutoApply",
                        "RETURN", String.valueOf(setting));
            }
        }
    }

    /**
     * Stores "1" or "0" under the same per-type key that getAutoApply reads, so a toggle shows up
     * on the next getAutoApply call. When there is no app context, nothing is stored.
     */
    public void setAutoApply(boolean setting) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "setAutoApply", "ENTRY",
                    String.valueOf(setting));
        }

        try {
            AppContext appContext = this.getAppContext();
            if (appContext != null) {
                BrowserSettings browserSettings = appContext
                        .getBrowserSettings();
                browserSettings.setValue(
                        this.getAutopApplyBrowserSettingName(),
                        (setting ? "1" : "0")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "setAutoApply",
                        "RETURN");
            }
        }

    }

    /**
     * Maps filter type 1 to "avf" and type 8 to "avl", the only types with their own auto-apply
     * key. Every other type yields null.
     */
    private String getAutopApplyBrowserSettingName() {
        if (this.getFilterType() == 1) {
            return "avf"; //$NON-NLS-1$
        } else if (this.getFilterType() == 8) {
            return "avl"; //$NON-NLS-1$
        }
        return null;
    }

    /*
     * Returns the isEnabled property value
     * 
     * @return Returns true if the property is enabled or false if not.
     */
    public boolean isEnabled() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "isEnabled", "ENTRY");
        }

        // Defaults to true. Only a ReportBean target can turn it off, by not supporting the
        // current filter type. That report bean is read through the report frame rather than the
        // cached target. RW targets and a missing report bean leave the element enabled.
        boolean enabled = true;
        try {
            WebComponent targetForFE = this.getTargetBean();

            if (targetForFE instanceof ReportBean) {
                ReportBean reportBean = this.getReportFrameBean()
                        .getReportBean();
                if (reportBean != null) {
                    enabled = reportBean.isFilterSupported(getFilterType());
                }
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.logp(Level.FINE, CLASS_NAME, "isEnabled", "RETURN",
                        String.valueOf(enabled));
            }
        }
        return enabled;

    }

    /**
     * If initExpressionBean finds nothing, the field stays null and each later call tries again.
     */
    public ExpressionBean getExpressionBean() {
        if (_expressionBean == null) {
            initExpressionBean();
        }

        return _expressionBean;
    }

    /**
     * For a ReportBean target, the report hands back its filter bean for the current type. For an
     * RWBean with a non-empty active view key, the RW definition is fetched, and a bean is taken
     * only when that key names a unit in it. Type 6 gets the view filter bean and type 12 the view
     * limit bean, and each is added as a child under its own name. Errors are logged and leave the
     * field as it was. Any other target or type also leaves it as it was.
     */
    protected void initExpressionBean() {

        WebComponent targetForFE = this.getTargetBean();

        if (targetForFE instanceof ReportBean) {
            _expressionBean = ((ReportBean) getTargetBean())
                    .getFilterBean(getFilterType());
        } else if (targetForFE instanceof RWBean
                && StringUtils.isNotEmpty(this.getActiveViewKey())) {

            RWBean rwBean = (RWBean) targetForFE;
            String activeKey = this.getActiveViewKey();
            RWDefinition rwdef = null;
            try {
                rwBean.getRWInstance().getGridGraphSettings()
                        .setTerseElementIDs(true);
                rwdef = rwBean.getRWInstance().getDefinition();
            } catch (WebObjectsException e1) {
                // no need to go to next step if global filter can't be retrieved
                Log.logger
                        .logp(Level.SEVERE, CLASS_NAME, "initExpressionBean",
                                "Unable to initExpressionBean from RWBean.");
            } catch (WebBeanException e) {
                // no need to go to next step if global filter can't be retrieved
                Log.logger
                        .logp(Level.SEVERE, CLASS_NAME, "initExpressionBean",
                                "Unable to initExpressionBean from RWBean.");
            }

            // A null definition, which is what a failure above leaves, or a key that names no unit
            // skips the lookup entirely.
            if (rwdef != null && rwdef.findUnit(activeKey) != null) {

                switch (this.getFilterType()) {
                case 6:

                    try {
                        _expressionBean = rwBean.getViewFilterBean(activeKey);
                        this.addChild(_expressionBean.getName(),
                                _expressionBean);
                    } catch (WebBeanException e) {
                        Log.logger
                                .logp(Level.SEVERE,
                                        CLASS_NAME,
                                        "initExpressionBean",
                                        "Unable to retrieve viewFilterBean from RWBean.");
                    }
                    break;

                case 12:

                    try {
                        _expressionBean = ((RWBean) targetForFE)
                                .getViewLimitBean(this.getActiveViewKey());
                        this.addChild(_expressionBean.getName(),
                                _expressionBean);
                    } catch (WebBeanException e) {
                        Log.logger
                                .logp(Level.SEVERE,
                                        CLASS_NAME,
                                        "initExpressionBean",
                                        "Unable to retrieve viewFilterBean from RWBean.");
                    }
                    break;
                default:
                    break;

                }

            }
        }
    }

    /*
     * set the active view key
     */
    public void setActiveViewKey(String activeViewKey) {
        // Only the expression bean is cleared. The cached filter type and target stay, so the
        // rebuild for the new view uses the same type.
        _expressionBean = null; // clear the expression bean so that it will get
                                // initialized again
        // use the active view key to initialize the expression bean

        super.setActiveViewKey(activeViewKey);
    }

    /**
     * Casts the parent to FrameBean; any other kind of parent throws ClassCastException.
     */
    public boolean getUseIFrame() {
        return ((FrameBean) this.getParent()).getUseIFrame();
    }

    /**
     * Derived from the filter type, not from _isViewFilter. It is true only for types 1 and 6.
     */
    public boolean isViewFilter() {
        return getFilterType() == 1
                || getFilterType() == 6;
    }

    /**
     * This matters only when getFilterType first resolves a type for a ReportBean target. After
     * that the cached type is kept.
     */
    public void setIsViewFilter(boolean isViewFilter) {
        _isViewFilter = isViewFilter;
    }

    /**
     * The first call picks a default from the target: 6 for an RWBean, and 1 or 2 for a ReportBean
     * depending on _isViewFilter. With no target, or a target of another kind, the value stays -1
     * and is resolved again on the next call.
     */
    public int getFilterType() {
        if (_filterType == -1) {
            if (this.getTargetBean() instanceof RWBean) {
                _filterType = 6;
            } else {
                if (getTargetBean() instanceof ReportBean) {
                    if (_isViewFilter)
                        _filterType = 1;
                    else
                        _filterType = 2;
                }
            }
        }
        return _filterType;
    }

    /**
     * With no target, any value is stored unchecked. An RWBean target accepts only 6 and 12, and a
     * ReportBean target accepts only 1, 2, 7 and 8. Any other value throws
     * IllegalArgumentException; for example, 7 on an RW target throws. For a target of another
     * kind the call changes nothing. An expression bean that is already cached is not rebuilt by
     * this call.
     */
    public void setFilterType(int filterType) {

        if (getTargetBean() == null) {
            _filterType = filterType;
            return;
        }

        if (this.getTargetBean() instanceof RWBean) {
            if (filterType == 6
                    || filterType == 12) {
                _filterType = filterType;
            } else {
                throw new IllegalArgumentException(
                        "Incorrect filter type " + filterType); //$NON-NLS-N$
            }
        } else if (getTargetBean() instanceof ReportBean) {
            if (filterType == 1
                    || filterType == 2
                    || filterType == 7
                    || filterType == 8) {
                _filterType = filterType;
            } else {
                throw new IllegalArgumentException(
                        "Incorrect filter type " + filterType);
            }
        }
    }

    protected WebEventHandler newDefaultEventHandler() {
        return new FilterElementEventHandler();
    }

    protected int getPromptEditKey() {
        return _promptEditKey;
    }

    protected void setPromptEditKey(int editKey) {
        _promptEditKey = editKey;
    }

    /**
     * One method handles both directions: with a serializer it writes, and otherwise it reads from
     * the tokenizer. Superclass state goes first and the prompt edit key last, so writing and
     * reading must keep that order for the tokens to line up.
     */
    protected void doFlatState(FlatStateSerializer flatStateSerializer,
            int flags, FlatStateTokenizer tokenizer) {
        boolean serialize = flatStateSerializer != null;

        super.doFlatState(flatStateSerializer, flags, tokenizer);

        if (serialize) {
            flatStateSerializer.addInt(_promptEditKey);
        } else {
            _promptEditKey = tokenizer.nextInt();
        }
    }

    /**
     * Builds the expression bean eagerly, before the superclass initialization, rather than
     * waiting for the first getExpressionBean call.
     */
    public void initBean() {
        initExpressionBean();
        super.initBean();
    }

    /*
     * Fetches the XML for the expression element
     * 
     * @exception WebBeanException If beans client does not respond
     */
    public void collectData() throws WebBeanException {
        // Any WebBeanException from the superclass is swallowed, so callers never see the
        // exception this override declares.
        try {
            super.collectData();
        } catch (WebBeanException e) {
            // errors while collecting data are ignored
        }
    }

    /*
     * Returns the status from the target bean unless it reports status 2,
     * otherwise the status of this bean.
     * 
     * @return Returns the status from the active bean.
     */
    public int getXMLStatus() {
        // return the status of the target bean if possible
        if (getTargetBean() != null
                && getTargetBean().getXMLStatus() != 2) {
            return getTargetBean().getXMLStatus();
        }

        return super.getXMLStatus();

    }

    /**
     * Every type decision in this class goes through here. The first non-null target therefore
     * fixes whether the RW branch or the report branch is taken for the rest of the bean's life.
     */
    public WebComponent getTargetBean() {
        if (_targetBean == null) {
            _targetBean = super.getTargetBean();
        }

        return _targetBean;
    }
}
