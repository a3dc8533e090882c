package com.ralrerix.web.app.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebDefaultSort;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebSorts;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.tasks.MobileTaskUtils;

/**
 * Base of the mobile tasks that return the whole result in one response. It lays the templates
 * out for the mobile client and puts back the layout, page-by elements and sorts the client sent
 * in its serialized state.
 */
abstract class AbstractMobileUnchunkedResultsTask extends AbstractMobileResultsTask {

    /**
     * Lays the template out in a tabular way without touching the page-by units.
     */
    protected boolean makeTabular(WebTemplate template) {
        return makeTabular(template, false);
    }

    /**
     * Moves the metrics to the columns and every other column unit to the rows. With
     * respectPageByElements, page-by units showing a custom group element get their status set.
     *
     * @return true when a page-by element status changed and the instance must be rebuilt.
     */
    protected boolean makeTabular(WebTemplate template, boolean respectPageByElements) {
        if (template == null)
            return false;
        return MobileTaskUtils.makeTabular(template, respectPageByElements);
    }

    /**
     * Puts the units of the mobile state's rows and columns, and with restorePageBy its page-by
     * units and their current elements, at the positions the mobile state gives them. Units are
     * matched to the template by object ID; the metrics unit is unit type 3. Every mobile unit
     * found on the template gets its object set, page-by units included, so callers can place them
     * themselves.
     */
    protected void restoreMobileState(WebTemplate template, MobileTemplate mobileTemplate, boolean restorePageBy) {
        if (template == null || mobileTemplate == null)
            return;

        for (int axisId = MobileTemplate.MobileAxisRows; axisId <= MobileTemplate.MobileNumberOfAxes; axisId++) {
            MobileAxis mobileAxis = mobileTemplate.getAxis(axisId);
            for (int i = 0; i < mobileAxis.size(); i++) {
                MobileUnit mobileUnit = mobileAxis.getMobileUnit(i);
                mobileUnit.setObject(findObject(template, mobileUnit));
            }
        }

        int lastAxis = restorePageBy ? MobileTemplate.MobileAxisPages : MobileTemplate.MobileAxisColumns;
        for (int axisId = MobileTemplate.MobileAxisRows; axisId <= lastAxis; axisId++) {
            MobileAxis mobileAxis = mobileTemplate.getAxis(axisId);
            for (int i = 0; i < mobileAxis.size(); i++) {
                MobileUnit mobileUnit = mobileAxis.getMobileUnit(i);
                // unit type 3 is the metrics unit
                if (mobileUnit.getUnitType() == 3) {
                    if (template.hasMetrics()) {
                        template.add(template.getTemplateMetrics().getTemplateUnit(), axisId, i + 1);
                    }
                } else if (mobileUnit.getObject() != null) {
                    WebTemplateUnit unit = template.add(mobileUnit.getObject(), axisId, i + 1);
                    if (axisId == MobileTemplate.MobileAxisPages && StringUtils.isNotEmpty(mobileUnit.getElementId())) {
                        unit.setCurrentElement(mobileUnit.getElementId());
                    }
                }
            }
        }
    }

    /**
     * Adds the sorts of the mobile axis to the template, each on the axis its unit now stands on.
     * Only units whose objects sort by default (attributes, custom groups, consolidations) are
     * sorted; other units and units the template lacks are skipped.
     */
    protected void applySorts(WebTemplate template, MobileAxis mobileAxis) {
        if (template == null || mobileAxis == null)
            return;

        MobileSorts mobileSorts = mobileAxis.getSorts();
        for (int i = 0; i < mobileSorts.size(); i++) {
            MobileUnit mobileUnit = mobileSorts.getUnit(i);
            if (mobileUnit == null || mobileUnit.getObject() == null || !template.contains(mobileUnit.getObject()))
                continue;

            WebObjectInfo target = mobileUnit.getObject();
            int sortType = getDefaultSortType(target.getType());
            if (sortType == 0)
                continue;

            WebTemplateUnit unit = template.getTemplateUnit(target);
            WebSorts sorts = template.getAxis(unit.getAxisIndex()).getSorts();
            WebDefaultSort sort = (WebDefaultSort) sorts.add(sortType);
            sort.setTarget(target);
            sort.setAscending(mobileSorts.isAscending(i));
        }
    }

    /**
     * The default sort type for an object type: 3 for attributes (12), 9 for custom groups (14),
     * 10 for consolidations (47), 0 when the type has no default sort.
     */
    private static int getDefaultSortType(int objectType) {
        switch (objectType) {
            case 12:
                return 3;
            case 14:
                return 9;
            case 47:
                return 10;
            default:
                return 0;
        }
    }

    /**
     * The object of the template unit standing for the mobile unit, or null when the unit is the
     * metrics unit or the template has no unit with its object ID.
     */
    private static WebObjectInfo findObject(WebTemplate template, MobileUnit mobileUnit) {
        if (mobileUnit.getUnitType() == 3 || mobileUnit.getObjectID() == null)
            return null;

        for (int axisId = MobileTemplate.MobileAxisRows; axisId <= MobileTemplate.MobileNumberOfAxes; axisId++) {
            WebAxis axis = template.getAxis(axisId);
            for (int i = 0; i < axis.size(); i++) {
                WebObjectInfo object = axis.get(i).getOI();
                if (object != null && mobileUnit.getObjectID().equals(object.getID()))
                    return object;
            }
        }
        return null;
    }
}
