/*
 * Turns drill-editor requests into a drill request on the report bean that the editor targets.
 * processRequest sends event 23001 to the simple drill path and event 23002 to the advanced path,
 * and passes every other event to the parent handler; apply requests also take the simple path
 * through handleApply. Both paths pick a drill-to string and a flag saying whether it came from
 * the default package. executeDrillEvent then splits that string with parseInput, fills the report
 * bean's 4012 event and submits it. The editor bean cached by setWebComponent supplies the target
 * report bean and receives the advanced-mode state.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTable;

import java.util.ArrayList;
import java.util.Enumeration;

class DrillEditorEventHandler extends AbstractFrameEditorEventHandler implements
        EnumDrillEditorEvents {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.DrillEditorEventHandler";

    /**
     * The component passed to setWebComponent, cast to the drill editor type; it is null until
     * that call, so every handler below needs it to have been made first.
     */
    private DrillEditorBean _drillEditorBean;

    /**
     * parseInput splits the drill-to string on this separator, and the default-package branch
     * joins its first four records back together with the same comma.
     */
    private static String DRILL_TO_KEY_SEPARATOR = ",";

    DrillEditorEventHandler() {
        setHandlerType(23);
    }

    @Override
    public void setWebComponent(WebComponent component) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setWebComponent",
                    new Object[] { component });
        }

        super.setWebComponent(component);
        // The cast throws ClassCastException for any other component type;
        // getSupportedWebComponentType declares DrillEditorBean as the expected type.
        _drillEditorBean = (DrillEditorBean) component;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setWebComponent");
        }
    }

    @Override
    public boolean processRequest(RequestKeys keys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest",
                    new Object[] { keys });
        }

        // Stays false when keys are null or carry no recognised event, so the request is reported
        // as unhandled.
        boolean result = false;

        if (keys != null) {
            WebEvent webEvent = getWebEvent(keys);

            if (webEvent != null) {
                switch (webEvent.getID()) {
                case 23001:

                    result = handleSimpleDrill(webEvent, keys);
                    break;
                case 23002:

                    result = handleAdvancedDrill(webEvent, keys);
                    break;
                default:

                    // Any other event ID, including those the parent frame-editor handler defines,
                    // is handled by the parent.
                    result = super.processRequest(keys);
                    break;
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "processRequest",
                    String.valueOf(result));
        }

        return result;
    }

    /**
     * This function is overriden to avoid executing the APPLY logic as in case
     * of DrillEditor, only the DRILL logic is to be executed on click of the
     * APPLY button. The function wraps in the APPLY button request, into a
     * DRILL button request and executes it.
     */
    @Override
    public boolean handleApply(RequestKeys keys) throws WebException {
        // The apply request's own keys are reused, so the drill arguments must be present in that
        // request.
        WebEvent curevt = getWebEvent(23001);

        return handleSimpleDrill(curevt, keys);
    }

    /**
     * The function handles the generation of DRILL event on clicking drill
     * links in drill editor on SIMPLE drill mode. It gets the drill to keys and
     * sends it further to propagate this message to the target bean.
     */
    private boolean handleSimpleDrill(WebEvent webEvent, RequestKeys keys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleSimpleDrill", new Object[] {
                    webEvent, keys });
        }

        boolean drillPerformed = false;
        String drillToKeys = null;
        boolean bDefaultPkg = false;

        try {
            // Only the first key that starts with the 23004 argument name is used; any further
            // matches are ignored.
            Enumeration keyList = keys.getKeyListByPrefix(webEvent
                    .getArgumentName(23004));
            if (keyList.hasMoreElements()) {
                String key = (String) keyList.nextElement();
                String strRealKey = null;
                // Example with prefix "p": key "p_K1.x" gives real key "K1", the text after the
                // first underscore up to the suffix. Image inputs submit click coordinates as .x
                // and .y keys, so both suffixes map to the same row.
                if (key.endsWith(".x")) {
                    strRealKey = key.substring(key.indexOf("_") + 1, key
                            .indexOf(".x"));
                } else if (key.endsWith(".y")) {
                    strRealKey = key.substring(key.indexOf("_") + 1, key
                            .indexOf(".y"));
                } else {
                    strRealKey = key.substring(key.indexOf("_") + 1);
                }

                // Reads the per-row drill-to value named by argument 23009 plus "_" plus the real
                // key. If that is empty, it falls back to the 23001 name with the same suffix,
                // which marks the value as coming from the default package.
                drillToKeys = keys.getValue(webEvent
                        .getArgumentName(23009)
                        + "_" + strRealKey);
                if (StringUtils.isEmpty(drillToKeys)) {
                    // fall back to the default drill package
                    drillToKeys = keys.getValue(webEvent
                            .getArgumentName(23001)
                            + "_" + strRealKey);
                    bDefaultPkg = true;
                }
            }
            // When no row-specific value was found, the unsuffixed 23009 argument and then the
            // unsuffixed 23001 argument are tried, in the same order.
            if (drillToKeys == null || drillToKeys.equalsIgnoreCase("")) {
                drillToKeys = keys.getValue(webEvent
                        .getArgumentName(23009));
                if (StringUtils.isEmpty(drillToKeys)) {
                    drillToKeys = keys.getValue(webEvent
                            .getArgumentName(23001));
                    bDefaultPkg = true;
                }
            }

            // Drill mode 2 reaches the report only when bDefaultPkg is true; an empty drillToKeys
            // makes executeDrillEvent return false without drilling.
            drillPerformed = executeDrillEvent(webEvent, keys, drillToKeys,
                    2,
                    bDefaultPkg);
        } finally {
            // Runs in finally, so the exit is logged even when executeDrillEvent throws.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "handleSimpleDrill", String
                        .valueOf(drillPerformed));
            }
        }
        return drillPerformed;
    }

    /**
     * The function handles the generation of DRILL event on clicking on Go
     * button after selecting the drilling path from advanced drill mode. It
     * gets the drill to keys and sends it further to propagate this message to
     * the target bean.
     * 
     * The function also handles the drill dimension onchange event which is to
     * simply populate the drill combo boxes for the relevant dimension
     * 
     */
    private boolean handleAdvancedDrill(WebEvent webEvent, RequestKeys keys)
            throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "handleAdvancedDrill", new Object[] {
                    webEvent, keys });
        }

        boolean drillPerformed = false;
        String drillKey = null;
        String dimension = null;

        dimension = keys.getValue(webEvent
                .getArgumentName(23007));
        String advancedDrill = keys.getValue(webEvent
                .getArgumentName(23006));
        String drillDimensionKey = keys.getValue(webEvent
                .getArgumentName(23005));

        // A non-empty 23006 value only stores the dimension from argument 23005 on the editor bean
        // and returns false, even if a 23007 dimension is also sent. When neither argument is
        // present nothing happens and false is returned.
        if (advancedDrill != null && advancedDrill.length() > 0) {
            _drillEditorBean.setSelectedDrillDimension(drillDimensionKey);
        } else if (dimension != null && dimension.length() > 0) {

            boolean bDefaultPkg = false;
            // Same fallback as the simple path: use the 23009 value, or else the 23008 value
            // flagged as default package; mode 1 is passed instead of 2.
            drillKey = keys.getValue(webEvent
                    .getArgumentName(23009));
            if (StringUtils.isEmpty(drillKey)) {
                drillKey = keys
                        .getValue(webEvent.getArgumentName(23008));
                bDefaultPkg = true;
            }
            drillPerformed = executeDrillEvent(webEvent, keys, drillKey,
                    1,
                    bDefaultPkg);
            if (drillPerformed) {
                // Set drill editor mode flag at the presentable bean level to
                // be false as as user is done with drilling
                _drillEditorBean.setAdvancedDrillEditor(false);
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "handleAdvancedDrill", String
                    .valueOf(drillPerformed));
        }

        return drillPerformed;
    }

    /**
     * The function executes an drill action request on the target bean of
     * drilling report
     */
    private boolean executeDrillEvent(WebEvent webEvent, RequestKeys keys,
            String drillToKeys, int drillMode, boolean bDefaultPkg)
            throws WebException {

        boolean drillPerformed = false;
        // The drill package key and subscription ID are copied onto the target event; a missing
        // subscription ID is sent as "0".
        String drillPackageKey = keys.getValue(webEvent.getArgumentName(23002));

        String subscriptionId = keys.getValue(webEvent
                .getArgumentName(23003));
        if (subscriptionId == null) {
            subscriptionId = "0";
        }

        // For a null or empty drill-to string nothing is sent and false is returned.
        if (drillToKeys != null && !drillToKeys.equalsIgnoreCase("")) {
            WebEvent targetWebEvent = null;

            ReportBean reportBean = (ReportBean) _drillEditorBean
                    .getTargetBean();

            // for TQMS drilling
            WebTable sourceTable = null;
            // A failure to read the source table is logged and leaves sourceTable null, which only
            // skips the trimming below; the drill still goes ahead.
            try {
                sourceTable = reportBean.getReportInstance().getSourceTable();
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "executeDrillEvent",
                        e.getLocalizedMessage());
            } catch (WebBeanException e) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "executeDrillEvent",
                        e.getLocalizedMessage());
            }

            // a TQMS source table only takes the first key
            if (StringUtils.isNotEmpty(drillPackageKey) && sourceTable != null
                    && sourceTable.getXDAType() == 2) {
                // Example: "P1,P2" becomes "P1".
                String[] dks = drillPackageKey.split(",");

                if (dks.length > 0) {
                    drillPackageKey = dks[0];
                }
            }

            ArrayList analyticalEngineRecords = parseInput(drillToKeys,
                    DRILL_TO_KEY_SEPARATOR);

            if (analyticalEngineRecords != null
                    && !analyticalEngineRecords.isEmpty()) {
                int index = 0;

                StringBuffer drillKeysKey = null;

                String drillKeysKeyStr = null;
                String selectedObjectName = null;

                // With a default package, the first four records joined by commas form the drill
                // key and index moves to 3; otherwise only record 0 is the key.
                if (bDefaultPkg && analyticalEngineRecords.size() >= 4) {
                    index = 3;
                    drillKeysKey = new StringBuffer(
                            (String) analyticalEngineRecords.get(0)).append(",")
                            .append((String) analyticalEngineRecords.get(1))
                            .append(",").append(
                                    (String) analyticalEngineRecords.get(2))
                            .append(",").append(
                                    (String) analyticalEngineRecords.get(3));
                } else {
                    drillKeysKey = new StringBuffer(
                            (String) analyticalEngineRecords.get(0));
                }

                drillKeysKeyStr = drillKeysKey.toString();

                // The record right after the key is read as a flag, and the next one, if there is
                // one, as the selected object name. Example: non-default "K,1,Obj" gives key "K",
                // flag "1" and name "Obj"; default "a,b,c,d,0" gives key "a,b,c,d", flag "0" and
                // no name. Any records after these are ignored.
                String str = (String) analyticalEngineRecords.get(++index);

                if (analyticalEngineRecords.size() > index + 1) {
                    index++;
                    selectedObjectName = (String) analyticalEngineRecords
                            .get(index);
                }

                // The key is set as argument 4033 for default-package drills and as argument 4195
                // otherwise.
                final int drillKey = bDefaultPkg
                        ? 4033
                        : 4195;

                targetWebEvent = reportBean
                        .getWebEvent(4012);

                if (targetWebEvent != null) {
                    targetWebEvent.setArgumentValue(drillKey, drillKeysKeyStr);
                    targetWebEvent
                            .setArgumentValue(
                                    4035,
                                    drillPackageKey);
                    targetWebEvent
                            .setArgumentValue(
                                    4034,
                                    subscriptionId);

                    // The flag is forwarded as argument 4134 only when it is exactly "1" or "0";
                    // any other value is dropped.
                    if ("1".equals(str) || "0".equals(str)) {
                        targetWebEvent.setArgumentValue(
                                4134,
                                str);
                    }
                    if (bDefaultPkg) {
                        targetWebEvent
                                .setArgumentValue(
                                        4124,
                                        String.valueOf(drillMode));
                    }
                    if (selectedObjectName != null) {
                        targetWebEvent.setArgumentValue(
                                4212,
                                selectedObjectName);
                    }
                }

                // When the report bean has no 4012 event, nothing is submitted and false is
                // returned; otherwise the report bean's own handling result is returned.
                if (targetWebEvent != null) {
                    drillPerformed = reportBean.handleRequest(
                            new StringRequestKeys(targetWebEvent, 352));
                }
            }
        }

        return drillPerformed;
    }

    /**
     * Splits source at each occurrence of substring, in order. Empty middle fields are kept but an
     * empty last field is dropped, and a null or empty source gives null. Example: "a,,b," gives
     * ["a", "", "b"].
     */
    private static ArrayList parseInput(String source, String substring) {
        ArrayList pairs = null;
        String delimiter = "";
        int sourceLength = 0;
        int index = -1;
        int oldIndex = 0;

        if (source != null && source.length() > 0) {
            sourceLength = source.length();
            pairs = new ArrayList();

            while (true) {
                index = source.indexOf(substring, oldIndex);

                // The test is index > 0, not >= 0. A separator at position 0 can only be found on
                // the first pass, and in that case the whole source is added as one record and the
                // loop stops.
                if (index > 0) {
                    delimiter = source.substring(oldIndex, index);
                    pairs.add(delimiter);
                } else {
                    if (oldIndex < sourceLength) {
                        delimiter = source.substring(oldIndex);
                        pairs.add(delimiter);
                    }
                }

                // On the last pass index is -1, so this value is never read, because the loop
                // exits right after.
                oldIndex = index + substring.length();

                if (index <= 0)
                    break;
            }
        }
        return pairs;
    }

    /**
     * Matches the cast in setWebComponent.
     */
    public Class getSupportedWebComponentType() {
        return DrillEditorBean.class;
    }

}
