/*
 * Builds the list of report properties that the abstract save-properties base class works from,
 * keyed by property name. It always holds two entries: a boolean property "ExpandAllPages" and a
 * separate-sheets property "UseSeparateSheets", each built from its key and two further names. The
 * description method returns fixed text and logs entry and exit at FINE.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.HashList;
import com.ralrerix.utils.log.Level;

@Deprecated
public class ExportSaveReportPropertiesAddOn extends AbstractSaveReportPropertiesAddOn {

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.ExportSaveReportPropertiesAddOn";

    
    /**
     * Always returns true, so createPropertyList adds both entries on every call.
     */
    private boolean isSaveReportPropertiesRequired() {
        return true;
    }

    @Override
    protected HashList createPropertyList() {
        // A new list is built on each call, and each key is the same string as the first argument
        // of its property.
        HashList properties = new HashList();

        if (isSaveReportPropertiesRequired()) {
            properties.put("ExpandAllPages", new BooleanReportProperty("ExpandAllPages", "ExportProperties", "exportExpandPageByFields"));
            properties.put("UseSeparateSheets", new SeparateSheetsReportProperty("UseSeparateSheets", "ExportAdvancedProperties", "exportUseSeparateSheets"));
        }

        return properties;
    }

    
    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }
        String description = "This add on works on the ReportBean on the ExportSaveReportProperties page. " +
                             "It saves all Export properties on the report instance.";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription", description);
        }

        return description;
    }
    
}
