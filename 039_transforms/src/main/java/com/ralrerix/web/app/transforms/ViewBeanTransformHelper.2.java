package com.ralrerix.web.app.transforms;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebElementHelper;
import com.ralrerix.web.objects.WebGridHeaders;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHeaders;
import com.ralrerix.web.objects.WebMetricHeader;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebSubTitle;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateDimension;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.WebTitle;

public class ViewBeanTransformHelper
{

    /**
     * Returns the ID of the object behind a template unit, or "" for unknown unit types. Types 1
     * to 5 cast getTarget() directly, so a target of the wrong class throws ClassCastException.
     */
    public static String getObjectID(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectID", templateUnit);
        }
        String id = "";
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            id = attribute.getAttributeInfo().getID();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            id = dimension.getDimensionInfo().getID();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            id = metric.getMetric().getID();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            id = customGroup.getCustomGroupInfo().getID();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            id = consolidation.getConsolidationInfo().getID();
            break;

        // Unit type 6 may wrap any of the other target kinds, so the ID is taken from whichever
        // one is present. With no target it falls back to the unit's object info, and the result
        // stays "" if that is null too. A non-null target of some other class also leaves "".
        case 6:
            Object baseTemplateUnit = templateUnit.getTarget();
            if(baseTemplateUnit instanceof WebTemplateAttribute)
                id = ((WebTemplateAttribute)templateUnit.getTarget()).getAttributeInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateConsolidation)
                id = ((WebTemplateConsolidation)templateUnit.getTarget()).getConsolidationInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateCustomGroup)
                id = ((WebTemplateCustomGroup)templateUnit.getTarget()).getCustomGroupInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateDimension)
                id = ((WebTemplateDimension)templateUnit.getTarget()).getDimensionInfo().getID();
            else
            if(baseTemplateUnit instanceof WebTemplateMetric)
                id = ((WebTemplateMetric)templateUnit.getTarget()).getMetric().getID();
            else
            if(baseTemplateUnit == null)
            {
                WebObjectInfo oi = templateUnit.getOI();
                if(oi != null)
                    id = oi.getID();
            }
            break;

        default:
            id = "";
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectID", id);
        }
        return id;
    }

    public static int getObjectType(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectType", templateUnit);
        }
        int type = -1;
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            type = attribute.getAttributeInfo().getType();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            type = dimension.getDimensionInfo().getType();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            type = metric.getMetric().getType();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            type = customGroup.getCustomGroupInfo().getType();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            type = consolidation.getConsolidationInfo().getType();
            break;

        // Unit type 6 always reports the fixed type 10 without looking at its target, unlike
        // getObjectID.
        case 6:
            type = 10;
            break;

        default:
            type = -1;
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectType", String.valueOf(type));
        }
        return type;
    }

    public static int getObjectSubType(WebTemplateUnit templateUnit)
    {
        int subType = -1;
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            subType = attribute.getAttributeInfo().getSubType();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            subType = dimension.getDimensionInfo().getSubType();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            subType = metric.getMetric().getSubType();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            subType = customGroup.getCustomGroupInfo().getSubType();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            subType = consolidation.getConsolidationInfo().getSubType();
            break;

        // Unit type 6 always reports subtype 2566 here, paired with type 10 in getObjectType.
        case 6:
            subType = 2566;
            break;

        default:
            subType = -1;
            break;
        }
        return subType;
    }

    public static String getObjectDescription(WebTemplateUnit templateUnit)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectDescription", templateUnit);
        }
        String description = "";
        switch(templateUnit.getUnitType())
        {
        case 1:
            WebTemplateAttribute attribute = (WebTemplateAttribute)templateUnit.getTarget();
            description = attribute.getAttributeInfo().getDescription();
            break;

        case 2:
            WebTemplateDimension dimension = (WebTemplateDimension)templateUnit.getTarget();
            description = dimension.getDimensionInfo().getDescription();
            break;

        case 3:
            WebTemplateMetric metric = (WebTemplateMetric)templateUnit.getTarget();
            description = metric.getMetric().getDescription();
            break;

        case 4:
            WebTemplateCustomGroup customGroup = (WebTemplateCustomGroup)templateUnit.getTarget();
            description = customGroup.getCustomGroupInfo().getDescription();
            break;

        case 5:
            WebTemplateConsolidation consolidation = (WebTemplateConsolidation)templateUnit.getTarget();
            description = consolidation.getConsolidationInfo().getDescription();
            break;

        // Unit type 6 falls through to the default, so it has no description even when it wraps a
        // target.
        default:
            description = "";
            break;
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getObjectDescription", description);
        }
        return description;
    }

    /**
     * Key layout is "titleType!attributeID!subTitleID!subTitleType", joined with
     * SORT_KEY_SEPERATOR.
     */
    public static String generateRowTitleSortID(WebTitle rowTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            // The cast assumes the title's template unit targets an attribute; any other target
            // fails with ClassCastException rather than WebObjectsException.
            sb.append(((WebTemplateAttribute)rowTitle.getWebTemplateUnit().getTarget()).getAttributeInfo().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(subTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(subTitle.getTarget().getType()));
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    /**
     * Any axis other than 1 or 2 returns an empty string, not an exception.
     */
    public static String generateTitleSortID(WebTitle rowTitle, WebAttributeForm attrForm, int axis)
    {
        String sortID = "";
        if(axis == 1)
            sortID = generateRowTitleSortID(rowTitle, attrForm);
        else
        if(axis == 2)
            sortID = generateColTitleSortID(rowTitle, attrForm);
        return sortID;
    }

    /**
     * Same four-segment layout as the WebSubTitle variant, but the unit ID is taken from the
     * template unit's getOI() rather than its attribute info.
     */
    public static String generateRowTitleSortID(WebTitle rowTitle, WebAttributeForm attrForm)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, attrForm
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(rowTitle.getWebTemplateUnit().getOI().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(attrForm.getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(attrForm.getType()));
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    public static String generateColTitleSortID(WebTitle colTitle, WebAttributeForm attrForm)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", new Object[] {
                colTitle, attrForm
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(colTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(colTitle.getWebTemplateUnit().getOI().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(attrForm.getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(attrForm.getType()));
            sb.append(SORT_KEY_SEPERATOR);
            // Appending "" leaves an empty segment, so the key reads
            // "type!unitID!formID!formType!!axisType".
            sb.append("");
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(colTitle.getAxisType());
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    public static String generateRowTitleSortID(WebSubTitle rowTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowTitleSortID");
        }
        return generateTitleSortID(rowTitle, subTitle, 1);
    }

    public static String generateColTitleSortID(WebSubTitle colTitle, WebSubTitle subTitle)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID", new Object[] {
                colTitle, subTitle
            });
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColTitleSortID");
        }
        return generateTitleSortID(colTitle, subTitle, 2);
    }

    /**
     * Shared builder for the WebSubTitle overloads. Both arguments are read through getTarget(),
     * so the first one's own target supplies the object ID rather than its template unit.
     */
    private static String generateTitleSortID(WebSubTitle rowTitle, WebSubTitle subTitle, int axis)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", new Object[] {
                rowTitle, subTitle
            });
        }
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(String.valueOf(rowTitle.getTarget().getType()));
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(rowTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(subTitle.getTarget().getID());
            sb.append(SORT_KEY_SEPERATOR);
            sb.append(String.valueOf(subTitle.getTarget().getType()));
            // Column keys carry two extra segments, an empty one and the axis, so
            // "type!id!id!type" becomes "type!id!id!type!!2". Row keys stop after the four
            // segments, matching generateRowTitleSortID and generateColTitleSortID for attribute
            // forms.
            if(axis == 2)
            {
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
                sb.append(axis);
            }
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateTitleSortID", sb.toString());
        }
        return sb.toString();
    }

    private static int getTitleCount(ViewBean viewBean, WebHeader header, int axis)
    {
        int count = 0;
        WebGridTitles titles = null;
        try
        {
            if(axis == 1)
                titles = viewBean.getViewInstance().getGridData().getWebReportGrid().getRowTitles();
            else
            if(axis == 2)
                titles = viewBean.getViewInstance().getGridData().getWebReportGrid().getColumnTitles();
        }
        catch(WebBeanException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getTitleCount", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "getTitleCount", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        if(titles != null)
            count = titles.size();
        return count;
    }

    /**
     * Builds the sort key for a grid header from the header, its ancestors and the selected
     * page-by metrics, followed by "!" and unitAxis. Lookup failures are logged and rethrown as
     * WebAppRuntimeException.
     */
    public static String generateHeaderSortID(ViewBean viewBean, WebHeader header, int axis, int unitAxis)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        StringBuffer sb = new StringBuffer();
        // The header argument is passed along but the count depends only on the axis: 1 reads row
        // titles, 2 reads column titles, and any other value gives 0.
        int rowTitleCount = getTitleCount(viewBean, header, axis);
        WebGridHeaders pageHeaders = null;
        WebGridTitles pageTitles = null;
        try
        {
            pageHeaders = viewBean.getViewInstance().getGridData().getWebReportGrid().getPageHeaders();
            pageTitles = viewBean.getViewInstance().getGridData().getWebReportGrid().getPageTitles();
        }
        catch(WebBeanException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        catch(WebObjectsException exc)
        {
            Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", "EXCEPTION", exc);
            throw new WebAppRuntimeException(exc);
        }
        // With no titles on the given axis the header chain is skipped entirely, and the ID
        // carries only page-by metric keys and the unit axis suffix.
        if(rowTitleCount > 0)
        {
            if(header.getHeaderType() == 4)
            {
                WebMetricHeader metricHeader = (WebMetricHeader)header;
                sb.append(String.valueOf(header.getHeaderType()));
                sb.append(SORT_KEY_SEPERATOR);
                sb.append(metricHeader.getWebMetric().getID());
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
                sb.append("");
                sb.append(SORT_KEY_SEPERATOR);
            } else
            {
                sb.append(WebElementHelper.getElementIDForSortID(header.getWebElement()));
                sb.append(";");
            }
            WebHeader parent = header.getParent();
            // Walks from the header up to the root; each metric ancestor is prepended, so metric
            // keys end up ahead of the element IDs, while non-metric ancestors are appended after
            // the header's own ID in child-to-parent order. The loop only ends when getParent()
            // returns null.
            do
            {
                if(parent == null)
                    break;
                if(parent.getHeaderType() == 4)
                {
                    WebMetricHeader metricHeader = (WebMetricHeader)parent;
                    // A prepended metric key has the form "type!metricID!!!": three separators
                    // follow the ID with nothing between them, one more than the metric key built
                    // for the header itself, which carries two empty segments followed by a
                    // separator.
                    sb.insert(0, (new StringBuilder(String.valueOf(String.valueOf(parent.getHeaderType())))).append(SORT_KEY_SEPERATOR).append(metricHeader.getWebMetric().getID()).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).toString());
                } else
                // parents of a custom group header that share its title are skipped
                if(!isCustomGroup(header.getWebElement()) || header.getTitle() != parent.getTitle())
                {
                    sb.append(WebElementHelper.getElementIDForSortID(parent.getWebElement()));
                    sb.append(";");
                }
                parent = parent.getParent();
            } while(true);
        }
        // Page-by titles of type 3 contribute the currently selected metric from their page header
        // set. It is prepended, so these keys come before any metric keys from the header chain.
        // Page selections that are not metric headers add nothing.
        if(pageTitles != null)
        {
            for(int i = 0; i < pageTitles.size(); i++)
                if(pageTitles.get(i).getType() == 3)
                {
                    WebHeaders pageHeadersSet = getPageByHeadersByIndex(viewBean, pageHeaders, i);
                    if(pageHeadersSet != null)
                    {
                        WebHeader wh = pageHeadersSet.getCurrentElement();
                        // getCurrentElement() is dereferenced without a null check, so a page
                        // header set is expected to always have a current element.
                        if(wh.getHeaderType() == 4)
                        {
                            WebMetricHeader metricHeader = (WebMetricHeader)wh;
                            sb.insert(0, (new StringBuilder(String.valueOf(String.valueOf(wh.getHeaderType())))).append(SORT_KEY_SEPERATOR).append(metricHeader.getWebMetric().getID()).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).append(SORT_KEY_SEPERATOR).toString());
                        }
                    }
                }

        }
        // Drops the trailing ";" left by the last element ID before the axis suffix is added. A
        // trailing "!" from a metric key is kept, so a metric-only key becomes for example
        // "4!M1!!!!1" with unitAxis 1.
        if(sb.toString().endsWith(";"))
            sb.deleteCharAt(sb.length() - 1);
        sb.append(SORT_KEY_SEPERATOR);
        sb.append(unitAxis);
        String headerSortID = sb.toString();
        // After "!" plus an int has been appended the string cannot end with ";", so this branch
        // does not change the result.
        if(headerSortID.endsWith(";"))
            headerSortID = headerSortID.substring(0, headerSortID.length() - 1);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateHeaderSortID", sb.toString());
        }
        return headerSortID;
    }

    /**
     * An element counts as a custom group either by its own element type 9 or by belonging to a
     * template unit of type 4.
     */
    private static boolean isCustomGroup(WebElement element)
    {
        return element.getElementType() == 9 || WebElementHelper.getTemplateUnitType(element) == 4;
    }

    public static String generateColHeaderSortID(ViewBean viewBean, WebHeader header)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        String sortID = null;
        // Column headers count column titles (axis 2) but are tagged with unit axis 1; row headers
        // below do the reverse.
        sortID = generateHeaderSortID(viewBean, header, 2, 1);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateColHeaderSortID", sortID);
        }
        return sortID;
    }

    public static String generateRowHeaderSortID(ViewBean viewBean, WebHeader header)
    {
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowHeaderSortID", new Object[] {
                viewBean, header
            });
        }
        String sortID = null;
        // Row headers count row titles (axis 1) and are tagged with unit axis 2.
        sortID = generateHeaderSortID(viewBean, header, 1, 2);
        if(Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting("com.ralrerix.web.app.transforms.ViewBeanTransformHelper", "generateRowHeaderSortID", sortID);
        }
        return sortID;
    }

    /**
     * Separates the segments of every sort key built here. Segments that contain "!" themselves
     * would make the keys ambiguous.
     */
    private static String SORT_KEY_SEPERATOR = "!";

}
