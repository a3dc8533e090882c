package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWInstance;
import com.ralrerix.web.objects.rw.RWUnitDef;

/**
 * Helpers of the documents shown with Android visualizations.
 */
public class AndroidUtils {

    private static final String CLASS_NAME = "com.ralrerix.web.app.utils.AndroidUtils";

    /** The unit type of the grids and graphs of documents. */
    private static final int GRID_GRAPH_UNIT_TYPE = 52;

    private AndroidUtils() {
    }

    /**
     * @return The keys of the grids and graphs of the document, or null when it has none
     */
    public static String[] getGridKeys(RWInstance rwInstance) throws WebObjectsException {
        RWUnitDef[] grids = rwInstance.getDefinition().findUnitsByType(GRID_GRAPH_UNIT_TYPE);
        if (grids == null || grids.length == 0) {
            return null;
        }
        String[] keys = new String[grids.length];
        for (int i = 0; i < grids.length; i++) {
            keys[i] = grids[i].getKey();
        }
        return keys;
    }

    /**
     * Asks the grids of the document for their raw, unformatted values, which Android visualizations
     * draw from.
     */
    public static void setFlagsForAndroidVisualizations(RWBean rwBean) {
        try {
            rwBean.getRWInstance().getGridGraphSettings().setRawDataEnabled(true);
        } catch (Exception e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "setFlagsForAndroidVisualizations", "Error setting the grid settings", e);
        }
    }
}
