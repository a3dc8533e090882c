/*
 * Declares the view filter panel's access to its view filter and view limit expressions, their
 * edit modes, its modified state and its new-condition flag.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.ExpressionBean;

public interface ViewFilterElementPanelBean extends FilterElementBean {
    ExpressionBean getViewFilterBean();

    ExpressionBean getViewLimitBean();

    int getVFExpressionEditMode();

    int getVLExpressionEditMode();

    boolean isModified();
    
    void setIsAddingNewCondition(boolean isNew);
    boolean isAddingNewCondition();
}
