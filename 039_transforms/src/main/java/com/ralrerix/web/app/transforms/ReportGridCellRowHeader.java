/*
 * Extends header cells with outline-mode setters: whether an image shows, a row count, a subtotal
 * name and whether header text wraps.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.transform.FormalParameters;

public interface ReportGridCellRowHeader extends ReportGridCellHeader {
    /**
     * Deprecated initializers take formal parameters instead of a parameter map.
     */
    @Deprecated
    public void init(WebComponent wc, WebTemplateUnit webTemplateUnit, FormalParameters formalParams);

    @Deprecated
    public void init(WebComponent wc, WebTemplateMetric webtempMetric, FormalParameters formalParams);

    public void setShowOutlinemodeImage(boolean bShowImage);

    public void setOutlinemodeRowCount(int iRowCount);

    public void setOutlinemodeSubTotalName(String sSubTotalName);

    public void setOutlinemodeWrapHeaderText(boolean bWrapHeader);
}
