/*
 * Collects a report bean's sections by iterating the bean with this object as the visitor.
 * onStartSection keeps sections of types 2, 3, 5, 6 and 7 in visit order, and getSections returns
 * that list. Iteration runs in design mode and keeps empty sections unless visible-only mode in a
 * non-2 execution mode turns suppression on.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.AbstractRWBeanVisitor;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.RWIterateSettings;
import com.ralrerix.web.objects.rw.RWSection;
import com.ralrerix.web.objects.rw.RWSectionDef;

import java.util.ArrayList;
import java.util.List;

public class RWSectionsVisitor extends AbstractRWBeanVisitor {
    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.RWSectionsVisitor";

    /**
     * Filled by onStartSection during bean.iterate. Each getSections call replaces it with a new
     * list, so a list returned earlier is not changed by later calls.
     */
    private List<RWSection> _sections;

    public List<RWSection> getSections(RWBean bean, boolean bVisibleOnly, String layoutKey)
            throws WebBeanException {
        _sections = new ArrayList<RWSection>();

        RWIterateSettings iterSetting = bean.getSessionInfo().getFactory().getRWSource().createIterateSettings();
        iterSetting.setDesignMode(true);
        iterSetting.setSuppressEmptySections(false);

        // A null key leaves the iterate settings' layout key unset.
        if (layoutKey != null) {
            iterSetting.setLayoutKey(layoutKey);
        }
        // In execution mode 2, only visible header, footer and detail sections are visited. Other
        // modes visit every visible section and suppress empty ones.
        if (bVisibleOnly) {
            if (bean.getExecutionMode() == 2) {
                iterSetting.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_HEADER_FOOTER_DETAIL);

            } else {
                iterSetting.setVisitVisibleOnly(RWIterateSettings.VISIBLE_ONLY_ALL);
                iterSetting.setSuppressEmptySections(true);
            }

        }
        // iterate calls back into onStartSection for each section it visits, so _sections is
        // complete when it returns.
        bean.iterate(this, iterSetting, null);
        return _sections;
    }

    /**
     * Same as the three-argument form with no layout key.
     */
    public List<RWSection> getSections(RWBean bean, boolean bVisibleOnly) throws WebBeanException {
        return getSections(bean, bVisibleOnly, null);
    }

    public void onStartSection(RWSection section, MarkupOutput markupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "onStartSection", new Object[] { section, markupOutput });
        }

        RWSectionDef sectionDef = (RWSectionDef) section.getDefinition();
        // Types 1 and 4 are skipped silently; any type outside the listed values is logged as a
        // warning and also skipped.
        switch (sectionDef.getType()) {
        case 1:
        case 4:
            break;
        case 2:
        case 3:
        case 5:
        case 6:
        case 7:
            _sections.add(section);
            break;
        default:
            Log.logger.logp(Level.WARNING, CLASS_NAME, "onStartSection",
                    "Unknown section to display: (key=" + sectionDef.getKey() + ", type=" + sectionDef.getType()
                            + ")");

        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "onStartSection");
        }
    }
}
