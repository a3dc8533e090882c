/*
 * Adapts metric value cells for the mobile client: relative URL values are made absolute, and
 * hyperlink anchors point at a lnk pseudo-URL carrying the metric's position on axis 0.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.tags.AnchorTag;

public class IPhoneReportGridCellMetricValueImpl extends ReportGridCellMetricValueImpl
{

    // relative URLs get the servlet path prepended
    protected String getRowValueForURL()
    {
        return makeURLAbsolute(getWebRowValue().getValue());
    }

    /**
     * Null passes through unchanged, as does any value containing "://". The servlet path is
     * joined with no separator, so "/app" and "x.jsp" give "/appx.jsp".
     */
    private String makeURLAbsolute(String inURL)
    {
        if (inURL != null)
        {
            if (!inURL.contains("://"))
                return getContext().getAppContext().getServletPath() + inURL;
        }
        return inURL;
    }

    @Override
    protected AnchorTag generateHyperLinkAnchor()
    {
        // Design mode never produces a link.
        if (isDesignMode()) return null;
        
        WebTemplateMetric webTemplateMetric = getWebTemplateMetric();

        try
        {
            String href = null;
            if (webTemplateMetric == null ||
                    webTemplateMetric.getHyperLinks().getDefault() == null|| !canHyperLink())
                return null;


            AnchorTag outerTagResult = generateAnchor(null);	        	 

        	if (isDhtml()){
        		outerTagResult.setAttribute("onclick", "");
        	}

            int position = getMetricPosition();
            if (position < 0)
                return null;

            // Without the drill-and-link feature, the anchor is still returned, but without this
            // href.
            if (isFeatureAvailable("web-drill-and-link"))
            {
                href = "http://lnk?a=0&d=" + position;
                String valueStr = getParentElementIndex();
                href += valueStr != null ? "&peix=" + valueStr : ""; // if we have parent element index, attach to the URL
                outerTagResult.setAttribute("href", href);
            }
            return outerTagResult;
        }
        catch ( WebObjectsException ex )
        {
            return null;
        }

    }
}
