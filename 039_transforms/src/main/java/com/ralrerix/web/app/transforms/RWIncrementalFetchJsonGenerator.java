/*
 * Builds the JSON object describing incremental fetch for a document instance, with an enabled
 * flag, a block count, a list of levels and the current level key. getIncrFetchSettings reads the
 * instance's settings and hands level building to addLevels. addLevels walks the group-by chain
 * from level 1 and turns each qualifying group-by into an option holding its key (dssid) and
 * display name (n). If none qualifies, a single visible unit of type 5 becomes the only option.
 * Exceptions are logged at WARNING, and the generator is returned with whatever was set before the
 * failure.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAttributeForm;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWDataSet;
import com.ralrerix.web.objects.rw.RWGroupBy;
import com.ralrerix.web.objects.rw.RWIncrementalFetchSettings;
import com.ralrerix.web.objects.rw.RWUnitDef;

import java.util.ArrayList;
import java.util.List;

public class RWIncrementalFetchJsonGenerator {

    private static final String CLASS_NAME =
        "com.ralrerix.web.app.transforms.RWIncrementalFetchJsonGenerator";


    public static JsonGenerator getIncrFetchSettings(RWBean rwBean) {
        JsonGenerator result = new JsonGenerator();
        
        try {
            RWIncrementalFetchSettings settings =
                            rwBean.getRWInstance().getIncrementalFetchSettings();
            
            result.setProperty("enabled", settings.isEnabled());
            
            int blockCount = settings.getBlockCount();
            // A block count below 1, such as 0 or -3, is written as 25 in the JSON; the settings
            // object itself is not changed.
            if(blockCount < 1) {
                blockCount = 25;
            }
            
            result.setProperty("blockCount", blockCount);
            
            addLevels(result, rwBean, settings);
            
        } catch (WebBeanException e) {
            // If the instance can't be reached, the returned generator may carry no properties at
            // all.
            Log.logger.logp(Level.WARNING, CLASS_NAME, "getIncrFetchSettings",
                            "Exception while getting RW instance:" + e.getMessage());
        }
        
        return result;
    }

    private static void addLevels(JsonGenerator result, RWBean rwBean,
                                  RWIncrementalFetchSettings settings) {
        
        try {
            String defaultGBKey = settings.getGBKey();
            String lastKey = null;
            RWGroupBy currGB = rwBean.getRWInstance().getDefinition().getGroupBys().getByLevel(1);
            boolean forceGrid = true;
            List groupBys = new ArrayList();
            // The walk ends at a null next group-by or once a level exceeds 99.
            for (;
                 currGB != null && currGB.getLevel() <= 99;
                 currGB = currGB.getNext())
            {
                // forceGrid stays true only while nothing has qualified, and lastKey ends up
                // holding the key of the last qualifying group-by in the chain.
                if (supportsIncrementalFetch(currGB)) {
                    forceGrid = false;
                    groupBys.add(newOption(currGB, rwBean));
                    lastKey = currGB.getKey();
                }
            }
            
            if (forceGrid) {
                RWUnitDef[] grids = rwBean.getRWInstance().getDefinition().findUnitsByType(5);
                // The fallback needs exactly one unit of type 5 and requires it to be visible;
                // otherwise levels is an empty array and the settings' own key is kept.
                if (grids != null && grids.length == 1 && grids[0].isVisible()) {
                    defaultGBKey = grids[0].getKey();
                    String gridName = rwBean.getBeanContext().getMessages().getString("mstrWeb.2940");
                    groupBys.add(newOption(grids[0].getKey(), gridName));
                }
            } else if (StringUtils.isEmpty(defaultGBKey)) {
                // When a group-by qualified but the settings carry no key, the last qualifying
                // group-by's key becomes the current level.
                if (StringUtils.isNotEmpty(lastKey)) {
                    defaultGBKey = lastKey;
                }
            }

            result.setProperty("levels", (JsonGenerator[])groupBys.toArray(new JsonGenerator[groupBys.size()]));
            // curLevel is left out entirely when no key was found by any route.
            if (StringUtils.isNotEmpty(defaultGBKey)) {
                result.setProperty("curLevel", defaultGBKey);
            }
        } catch (WebBeanException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addLevels",
                "Error while retrieving list of units for RWBean '" + rwBean.getName() + "',", e);
        } catch (WebObjectsException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "addLevels",
                "Error while retrieving list of units for RWBean '" + rwBean.getName() + "',", e);
        }
    }
    
    private static boolean supportsIncrementalFetch(RWGroupBy groupBy) {
        // Group-bys whose unit has page-by style 1 are excluded from the levels.
        return groupBy.getUnit().getPageByStyle() != 1;
    }

    private static JsonGenerator newOption(RWGroupBy groupBy, RWBean rwBean) throws WebObjectsException, WebBeanException {
        WebObjectInfo unit = groupBy.getUnit().getTarget();
        
        String unitName = unit.getName();
        
        // Type 21 units use the attribute form's use name when the target is a WebAttributeForm.
        // Other units take their alias from the default dataset's working set. The object name is
        // kept when there is no working set or the working set rejects the object.
        if (unit.getType() == 21) {
            if (unit instanceof WebAttributeForm) {
               unitName = ((WebAttributeForm)unit).getUseName();
            }
        } else {
            WebWorkingSet ws = getWorkingSet(rwBean);
            if (ws != null) {
                try {
                    unitName = ws.getAlias(unit);
                } catch (IllegalArgumentException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "newOption", "Didn't find object '" + unitName + "' within the dataset. " +
                                    "It might have been removed. Will use object's name.", e);
                }
            }
        }
        
        return newOption(groupBy.getKey(), unitName);
    }

    private static JsonGenerator newOption(String key, String value) {
        JsonGenerator result = new JsonGenerator();
        result.setProperty("dssid", key);
        result.setProperty("n", value);
        return result;
    }
    
    private static WebWorkingSet getWorkingSet(RWBean rwBean) throws WebObjectsException, WebBeanException {
        // Stays null when the definition has no default dataset.
        WebWorkingSet ws = null;
        RWDataSet rwDS = rwBean.getRWInstance().getDefinition().getDataSets().getDefault();
        
        if (rwDS != null) {
            ws = rwDS.getWorkingSet();
        }
        
        return ws;
    }    
}
