package com.ralrerix.web.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebExpression;
import com.ralrerix.web.objects.WebMDXReportLimitHelper;
import com.ralrerix.web.objects.WebNode;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebSessionInfo;

/**
 * The unit limit bean of a report: edits the limit of the chosen unit of the working set. Until a
 * unit is chosen it shows the summary of all unit limits.
 */
class SubsetUnitLimitBeanImpl extends AbstractLimitExpressionBean implements SubsetUnitLimitBean {

    private final int _type;
    private final int _summaryFlags;
    private String _unitId;
    private int _editMode = 1;

    SubsetUnitLimitBeanImpl(WebSessionInfo sessionInfo, ReportBean reportBean, int type, int summaryFlags) {
        super(sessionInfo, reportBean);
        _type = type;
        _summaryFlags = summaryFlags;
    }

    public int getExpressionBeanType() {
        return _type;
    }

    /**
     * A new unit starts a new edit, reading that unit's limit.
     */
    public void setUnitId(String unitId) {
        if (!StringUtils.isEqual(_unitId, unitId)) {
            _unitId = unitId;
            init();
        }
    }

    public String getUnitId() {
        return _unitId;
    }

    public void setEditMode(int editMode) {
        _editMode = editMode;
    }

    public int getEditMode() {
        return _editMode;
    }

    public void removeLimit(String unitId) {
        super.removeLimit(unitId);
    }

    /**
     * In add mode (2) every accepted condition is added to the unit's limit.
     */
    protected boolean shallAddNode(WebNode node) {
        return _editMode == 2 || super.shallAddNode(node);
    }

    WebExpression getOriginalExpression() throws WebObjectsException, WebBeanException {
        WebReportInstance instance = getRb().getReportInstance();
        if (instance == null)
            return null;
        if (StringUtils.isEmpty(_unitId))
            return instance.getLimitSummary(_summaryFlags);
        WebObjectInfo unit = instance.getWorkingSet().optObject(_unitId);
        return unit == null ? null : instance.getUnitLimit(unit);
    }

    void setExpressionHelper(WebExpression exp) throws WebBeanException {
        exp.setExpressionHelper(new WebMDXReportLimitHelper(resolveProxy(), exp));
    }
}
