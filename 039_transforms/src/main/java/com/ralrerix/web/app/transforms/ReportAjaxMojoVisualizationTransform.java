package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.transform.FormalParameter;

/**
 * Extends ReportAjaxVisualizationTransform with the formal parameters and render methods
 * used by Mojo visualizations.
 */
public class ReportAjaxMojoVisualizationTransform extends ReportAjaxVisualizationTransform {
    public FormalParameter _mojoClassName = addFormalParameter("mojoClassName", 1, "",
        "The Mojo class name for this visualization.");
    public FormalParameter _mojoModelClassName = addFormalParameter("mojoModelClassName", 1, "",
        "The Mojo model class name for this visualization.");
    public FormalParameter _mojoDocClassName = addFormalParameter("mojoDocClassName", 1, "",
        "The Mojo Doc class name for this visualization.");
    public FormalParameter _mojoBundle = addFormalParameter("mojoBundle", 1, "",
        "The Mojo bundle name for this visualization.");

    /**
     * Renders the value of a given formal parameter.
     */
    public void renderFormalParameterValue(MarkupOutput out, String formalParamName)
    {
        // An unknown name renders a visible "not found" text rather than throwing, so a bad
        // template reference shows up in the markup.
        if (getFormalParams().containsFormalParameter(formalParamName)) {
            out.append(getFormalParams().getFormalParameter(formalParamName).getValue());
        } else {
            out.append("Formal parameter '"+formalParamName+"' not found");
        }
    }

    /**
     * Renders the report XML returned by getCustomReportXML directly into the markup.
     */
    public void renderGridData(MarkupOutput out) {
        out.append(getCustomReportXML());
    }

    /**
     * Override this method to render the unique id you want to use in the html.
     * Defaults to the bone id.
     */
    public void renderUniqueId(MarkupOutput out) {
        out.append(getBoneId());
    }

    /**
     * Renders an empty JSON object by default; subclasses override to pass extra properties.
     */
    public void renderExtraProps(MarkupOutput out) {
        out.append("{}");
    }

    /**
     * Renders nothing.
     */
    @Deprecated
    public void renderInsertDynamicScripts(MarkupOutput out) {
    }

    /**
     * Divides the integer percentage by 100.0 so the result is a decimal, e.g. 150 renders as 1.5;
     * a non-Integer value fails the cast.
     */
    public void renderZoomFactor(MarkupOutput out) {
        /* integer percentage to a decimal factor */
        out.append((Integer)getFormalParams().getFormalParameter("zoomFactor").getValue()/100.0);
    }
}
