/*
 * Property editor for a timeline visualization that renders its own form controls and reports
 * template validation errors. renderLeftOrRightEdge and renderDisplayHeaderSubTitleCheckBox write
 * controls through inherited helpers. isValidGrid runs validateTemplate and keeps any failure
 * message, which renderValidationError then displays, so isValidGrid must be called first for an
 * error to appear.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.objects.WebTemplate;

public class IPadTimeLineVisualizationPropertiesTransform extends VisualizationPropertiesTransform {

    private static final String CLASS_NAME =
            "com.ralrerix.web.app.transforms.IPadTimeLineVisualizationPropertiesTransform";

    public static final String PRIMARY_GRID_KEY = "tl";

    /**
     * Set by isValidGrid on failure and never cleared in this class, so a message from an earlier
     * failure remains.
     */
    private String _errorMessage;

    @Override
    protected String getScriptClass() {
        return "mstrTimeLineVisPropsEditorImpl";
    }

    public void renderLeftOrRightEdge(MarkupOutput output, String propName) {

        HashList items = new HashList();
        String propertyValue = getVisPropValue(propName);
        // A missing or empty stored value selects option "1".
        if (StringUtils.isEmpty(propertyValue)) {
            propertyValue = "1";
        }

        // Option keys are "0" and "1", each labelled with localized descriptor text.
        items.add("0", getDescriptor(8413));
        items.add("1", getDescriptor(8414));

        HashList<String, String> styles = new HashList<String, String>();
        renderSelectBox(output, propName, items, styles, propertyValue);
    }

    public void renderDisplayHeaderSubTitleCheckBox(MarkupOutput output, String checkboxID) {

        HashList<String, String> styles = new HashList<String, String>();
        renderCheckbox(output, checkboxID, styles, "0");
    }

    public boolean isValidGrid() {
        try {
            // Validates the editor's template against its view bean and the application context;
            // an MSTRCheckedException marks the grid as invalid.
            validateTemplate(getWebTemplate(), _editorBean.getViewBean(), getAppContext());
        } catch (MSTRCheckedException e) {

            _errorMessage = e.getMessage();
            return false;
        }

        return true;
    }

    public void renderValidationError(MarkupOutput output) {
        // Nothing is written when no message has been stored.
        if (!StringUtils.isNotEmpty(_errorMessage)) {
            return;
        }
        displayError(output,
                "com.ralrerix.web.app.transforms.IPadTimeLineVisualizationPropertiesTransform",
                "renderValidationError", null, getDescriptor(96), _errorMessage);
    }

    public static boolean validateTemplate(WebTemplate dataGridTmpl, ViewBean vB, AppContext appCtxt)
            throws MSTRCheckedException {

        return true;
    }

}
