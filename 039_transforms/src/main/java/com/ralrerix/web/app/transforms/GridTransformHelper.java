package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.SimpleListObj;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebElement;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTitle;
import com.ralrerix.web.objects.WebWorkingSet;
import com.ralrerix.web.objects.rw.RWControl;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.util.HashMap;

/**
 * GridTransformHelper is a helper class for grid and graph rendering.
 * Static methods only.
 */
class GridTransformHelper {
    static final String CLASSNAME = "com.ralrerix.web.app.transforms.GridTransformHelper";
    static final String ID_SEPARATOR = "\u001E";  // Record separator

    /**
     * Determines if the report grid is empty and therefore the empty grid message should be displayed
     */
    static boolean isGridEmpty(final WebGridData gridData) {
        // Empty means both dimensions are zero; a grid with rows but no columns, or columns but no
        // rows, is not treated as empty. A null grid counts as empty.
        return (gridData == null || (gridData.getGridTotalRows() == 0 && gridData.getGridTotalColumns() == 0));
    }

    /**
     * Retrieves the message to be displayed when reports or datasets are empty.
     */
    static String getRWEmptyGridMessage(AbstractAppTransform instance) {
        // Returned only when the display-empty-message setting is off, so the caller renders
        // nothing.
        String messageID = ""; // If empty, display nothing.

        WebIServerSession activeSession = instance.getAppContext().getAppSessionManager().getActiveSession();
        boolean isDisplayReportMessageEnabled = ReportTransformHelper.checkDisplayEmptyReportMessageInRWD(activeSession);
        if (isDisplayReportMessageEnabled) {
            // Custom defined message overrides the default one.
            String customMsg = ReportTransformHelper.getNoDataCustomMessage(activeSession);
            // A null or zero-length custom message falls back to the built-in descriptor text
            // rather than showing a blank.
            if (customMsg != null && customMsg.length() > 0){
                return customMsg;
            } else {
                return instance.getDescriptor(2388);
            }
        }

        return messageID;
    }

    /**
     * Given a header (typically row) and RWControl, determines if the control can be applied to the element
     */
    static boolean isValidControlSelection(WebHeader header, RWControl control, ControlSelectionCheck checkInterface) {
        // A control with no targets cannot filter anything, so every header is rejected in that
        // case.
        boolean hasControl = control != null && control.hasTargets();

        if (hasControl) {
            if (header != null) {
                switch (header.getHeaderType()) {
                case 1:
                case 2:
                    // Total rows are selectable only when the control itself shows subtotals and
                    // the header's total type is -10; otherwise totals are never offered as a
                    // filter position.
                    if (header.isTotal() || (header.getWebElement().getElementType() == 3)) {
                        // Total Heading
                        if (control.canUseSubtotals() && control.getSubtotals().getShowTotal() && (header.getTotalType() == -10)) {
                            // Report has subtotals
                            return true;
                        } else {
                            // Subtotals not available; do not filter on totals position
                            return false;
                        }
                    }
                    return true;
                case 4:
                    // Metric headers are judged by the caller-supplied callback, so this helper
                    // needs no knowledge of the template.
                    return checkInterface.isTemplateMetric(header);
                default:
                        return false; // not a title, header, or metric
                }
            } else {
                // A null header is accepted whenever the control has targets.
                return true; // Null header
            }
        }
        return false; // No control or targets
    }

    /**
     * Given a header, determines if any it or its parents is derived element or NDE, implying that derived elements do exist
     */
    static boolean hasDerivedElementsWithParents(WebHeader header, WebWorkingSet workingSet) {
        // Walks from the header up through every ancestor; the first match on any level returns
        // true.
        while (header != null) {
            try {
                // Any failure on one level is swallowed so the walk still reaches the parents; a
                // level that cannot be inspected counts as having no derived elements.
                if (header.isDerivedElement() || header.isNDE() || hasDerivedElements(getTitleTarget(header), workingSet)) {
                    return true;
                }
            }  catch (WebObjectsException woe) {
                // ignore and continue with the parent
              } catch (WebBeanException wbe) {
                // ignore and continue with the parent
              } catch (IllegalArgumentException e) {
                  // getTitleTarget may return null and pass it to hasDerivedElements,
                  // which then throws IllegalArgumentException; continue with the parent
              }
            // Reached both after a negative check and after a caught exception.
            header = header.getParent();
        }

        return false;
    }

    /**
     * This method checks for the presence of derived elements, that are of type
     *      WebIElementInfo.EnumSubType.sub_Derived
     * However, NDEs can also have their derived elements hidden by absence of Working Set.
     * Hence this check is also needed against working set if it is present.
     */
    static boolean hasDerivedElements(WebObjectInfo parentTarget, WebWorkingSet workingSet) throws WebObjectsException, WebBeanException {
        if (parentTarget == null) {
            // Null is rejected with an unchecked exception, which hasDerivedElementsWithParents
            // catches when getTitleTarget yields null.
            throw new IllegalArgumentException("com.ralrerix.web.app.transforms.GridTransformHelper#hasDerivedElements: Null WebObjectInfo");
        }
        boolean hasDerivedElements = false;
        // Subtype 12033 means derived elements exist without consulting the working set.
        if (parentTarget.getSubType() == 12033) {
            hasDerivedElements = true;
        } else if (workingSet != null) {
            // The working set is asked only about objects it already holds; an object outside it
            // reports false.
            if (workingSet.getWorkingSetObjects().contains(parentTarget)) {
                hasDerivedElements = workingSet.hasDerivedElements(parentTarget);
            }
        }

        return hasDerivedElements;
    }

    /**
     * Get the 'true' object for this header
     */
    static WebObjectInfo getTitleTarget(WebHeader h) {
        WebObjectInfo targetInfo = null;

        if (h != null) {
            try {
                WebTitle title = h.getTitle();
                // A null title or template unit is not caught here; only WebObjectsException is
                // turned into a null result.
                Object target = title.getWebTemplateUnit().getTarget();
                // If target is a WebTemplateAttribute, we want to work
                // with the target WebTemplateAttribute's AttributeInfo.
                // For metrics and other targets, we want the WebTitle's
                // target.
                if (target instanceof WebTemplateAttribute) {
                    targetInfo = ((WebTemplateAttribute)target)
                            .getAttributeInfo();
                } else {
                    targetInfo = title.getTarget();
                }
            } catch (WebObjectsException woe) {
                // Return null below
            }
        }

        return targetInfo;
    }

    /**
     * Returns true if the element is empty, e.g. "N/A"
     */
    static boolean isElementEmpty(WebHeader header) {
        if (header != null) {
            WebElement element = header.getWebElement();
            if (element != null) {
                return element.isNullElement();
            }
        }
        return false;
    }

    /**
     * Remove duplicates from a list of graph areas
     */

    static SimpleList RemoveDulicateGraphAreas(SimpleList in){

        // Only key presence matters; the stored value is never read.
        java.util.HashMap<WebGraphAreaKey, Integer> seen = new java.util.HashMap<WebGraphAreaKey, Integer>(); // To track duplicates
        SimpleList out = new SimpleListObj(); // Our output
        int len = in.size();
        for (int i = 0; i < len; i++) {
            WebGraphArea webGraphArea = (WebGraphArea)in.item(i);
            WebGraphAreaKey key = new WebGraphAreaKey(webGraphArea);
            // The first occurrence wins and input order is kept in the output.
            if (!seen.containsKey(key)) {
                // We have not seen this item before
                seen.put(key, 1);
                out.add(webGraphArea);
            } // Simply ignore duplicates
        }
        return out;
    }

    /**
     * Callback used to check whether a header is a template metric
     */
    static interface ControlSelectionCheck {
        public boolean isTemplateMetric(WebHeader h);
    }

    /*
     * Hash key class for WebGraphArea
     */
    static class WebGraphAreaKey {
        int objectID;
        int seriesID;
        int groupID;
        String coords;
        public WebGraphAreaKey(WebGraphArea gArea) {
            this.objectID = gArea.getObjectID();
            this.seriesID = gArea.getSeriesID();
            this.groupID = gArea.getGroupID();
            this.coords = gArea.getCoordinates();
        }

        public int getObjectID(){
            return objectID;
        }
        public int getSeriesID(){
            return seriesID;
        }
        public int getGroupID(){
            return groupID;
        }
        public String getCoordinates() {
            return coords;
        }
        public int hashCode() {
            // Example: objectID 2, seriesID 3, groupID 4 gives 20000 + 300 + 4 = 20304 before
            // coordinates are added. Different IDs can collide, which equals resolves.
            int result = this.objectID*10000 + this.seriesID*100 + this.groupID;
            // Null and empty coordinates add nothing, so both hash alike.
            if (this.coords != null && this.coords.length() > 0) {
                result += this.coords.hashCode();
            }
            return result;
        }

        public boolean equals(Object obj){
            if (obj instanceof WebGraphAreaKey) {
                WebGraphAreaKey key = (WebGraphAreaKey) obj;
                boolean result = this.objectID == key.getObjectID() &&
                                 this.seriesID == key.getSeriesID() &&
                                 this.groupID == key.getGroupID();
                // When this key has null coordinates, the other key's coordinates are ignored, so
                // the comparison is not symmetric. A key with coordinates compared to one with
                // null coordinates returns false.
                if (this.coords != null) {
                    result = result && this.coords.equals(key.getCoordinates());
                }
                return result;
            }

            return false;
        }
    }


    static boolean encodeTooltips() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASSNAME, "encodeTooltips");
        }
        // Check the system property for this
        boolean towrite = true;

        try {
            String encodeTooltips = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("encodeTooltips");
            // Only the exact value "1" turns encoding off; any other value leaves it on.
            if (encodeTooltips != null && encodeTooltips.equals("1")) {
                towrite = false;
            }
        } catch (PreferencesException exception) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "encodeTooltips",
                       "EXCEPTION", exception);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASSNAME, "encodeTooltips", String.valueOf(towrite));
        }

        return (towrite);
    }

    static String encode(String input) {
        if (input == null) {
            return input;
        }
        // Each pattern accepts both "&#" and the double-encoded "&amp;#" form produced by the
        // tooltip encoder. The LF pattern requires the trailing semicolon, while CR, space and tab
        // accept it as optional.
        return HTMLHelper.encodeForTooltip(input)
        .replaceAll("&(amp;)?#10(;)",  "<br/>") //LF
        .replaceAll("&(amp;)?#13(;)?", "<br/>") //CR
        .replaceAll("&(amp;)?#32(;)?", "&nbsp;")           //SPACE
        .replaceAll("&(amp;)?#09(;)?", "&nbsp;&nbsp;&nbsp;&nbsp;"); //TAB

    }


}
