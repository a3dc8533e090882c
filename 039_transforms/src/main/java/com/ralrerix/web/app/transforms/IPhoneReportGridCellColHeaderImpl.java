/*
 * Adapts column-header cells for the mobile client by replacing their drill and hyperlink targets
 * with pseudo-URLs on the drl and lnk hosts that carry axis, depth and link indexes. Drill anchors
 * keep what the parent class builds and only get a new href. Hyperlink anchors are built here from
 * the header's template unit, or from its template metric for metric headers. No drill-path
 * onclick script is supplied, and hyperlinks are allowed in every HTML mode.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tags.AnchorTag;

public class IPhoneReportGridCellColHeaderImpl extends ReportGridCellColHeaderImpl
{
    protected AnchorTag generateDrillAnchor()
    {
        AnchorTag afd = super.generateDrillAnchor();
        if (afd == null) return null;      // super.generateDrillAnchor returns null when no drilling is needed.
        afd.setAttribute("href", "http://drl?a=" + getAxisDepth().getAxis() + "&d="  + getAxisDepth().getDepth() + "&o=" + getWebHeader().getOrdinal());
        return afd;
    }

    /**
     * Returns null when linking is off, the drill-and-link feature is unavailable, there is no
     * header or no default link, or a WebObjectsException occurs.
     */
    protected AnchorTag generateHyperLinkAnchor()
    {
        WebHeader webHeader = getWebHeader();

        if ( !canHyperLink()
                || !isFeatureAvailable("web-drill-and-link")
                || webHeader == null)
            return null;

        try
        {
            AnchorTag generateAnchor = null;
            WebTemplateMetric metrics = null;
            WebHyperLinks links = null;
            WebHyperLink defaultLink;
            int depth;
            int axis;
            String href = null;

            WebTemplateUnit templateUnit = webHeader.getTitle().getWebTemplateUnit();
            axis = templateUnit.getAxisIndex();
            // Template positions are 1-based, so position 3 gives d=2.
            depth = templateUnit.getPosition() - 1;

            if (isTypeMetric())
            {
                metrics = getWebTemplateMetric(true);
                links = metrics.getHyperLinks();
            }
            else
                links = webHeader.getTitle().getWebTemplateUnit().getHyperLinks();

            defaultLink = getDefaultLink(links);
            if (defaultLink == null)
                return null;

        	generateAnchor = generateAnchor(null);

        	if (isDhtml()){
        		generateAnchor.setAttribute("onclick", "");
        	}

            Integer linkIndex = null;
            // Metric headers always use axis 0 and the cell's own position minus one, replacing
            // the template-unit values read above.
            if (metrics != null)
            {
                axis = 0;
                depth  = getPosition() - 1;
            }
            
            // li is added only when the chosen link is not the one flagged as default.
            if ( !defaultLink.isDefault())
            {
                linkIndex = findLinkIndex(links, defaultLink);
            }
            href = "http://lnk?a=" + axis + "&d=" + depth;
            href += linkIndex != null ? "&li=" + linkIndex : "";
            String valueStr = getParentElementIndex();
            href += valueStr != null ? "&peix=" + valueStr : ""; // if we have parent element index, attach to the URL
            generateAnchor.setAttribute("href",href);
            return generateAnchor;
        }
        catch (WebObjectsException e)
        {
        }
        return null;
    }

    @Override
    protected String getOnClickAttForDrillPath(WebDrillPath webDrillPath)
    {
        return null;
    }
    
    @Override
    protected boolean canHyperlinkForCurrentHTMLMode()
    {
    	return true;
    }
}
