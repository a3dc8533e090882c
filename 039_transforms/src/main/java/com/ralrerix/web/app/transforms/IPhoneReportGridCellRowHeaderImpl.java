/*
 * Adapts row-header cells for the mobile client, swapping drill and hyperlink targets for drl and
 * lnk pseudo-URLs that encode axis, depth, ordinal and link index. The parent class's drill anchor
 * is reused with only its href replaced. Hyperlink anchors are assembled here from the header's
 * template unit or, for metric headers, its template metric. As in the column-header cell class,
 * no drill-path onclick script is supplied and hyperlinks are permitted regardless of HTML mode.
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

public class IPhoneReportGridCellRowHeaderImpl extends ReportGridCellRowHeaderImpl
{
    protected AnchorTag generateDrillAnchor()
    {
        AnchorTag afd = super.generateDrillAnchor();
        if (afd == null) return null;      // super.generateDrillAnchor returns null when no drilling is needed.
        afd.setAttribute("href", "http://drl?a=" + getAxisDepth().getAxis() + "&d="  + getAxisDepth().getDepth() + "&o=" + getWebHeader().getOrdinal());
        return afd;
    }

    /**
     * Gives null when hyperlinking is not possible, the feature is off, the header or its default
     * link is missing, or a WebObjectsException is thrown.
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
            // Template positions are 1-based, so the first unit on an axis yields depth 0.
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
            // For metric headers, the axis and depth read from the template unit are replaced by
            // axis 0 and the cell's position minus one.
            if (metrics != null)
            {
                axis = 0;
                depth  = getPosition() - 1;
            }
            
            // A link index is looked up only when the selected link is not the one flagged as
            // default, so the default link's URL carries no li.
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

    /**
     * Always null, so no drill-path onclick script is supplied.
     */
    @Override
    protected String getOnClickAttForDrillPath(WebDrillPath webDrillPath)
    {
        return null;
    }
    
    /**
     * Allows hyperlinks whatever the current HTML mode.
     */
    @Override
    protected boolean canHyperlinkForCurrentHTMLMode()
    {
    	return true;
    }
}
