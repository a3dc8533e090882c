/*
 * Builds, once per instance, a list of TemplateElement entries describing the grid template of a
 * view. The list may start with a placeholder for inserting a new metric, then walks axes 1 to 3
 * and adds entries for metric units and for units of types 1, 4 and 5, gated by view features.
 * getTemplateElementArray turns the list into string rows indexed by the L_PROPERTY constants, and
 * getTemplateElementIndex finds a row by unit key. The view bean is either given or taken lazily
 * from the report bean. If it cannot be obtained, the list comes out empty.
 */
package com.ralrerix.web.app.utils;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebAxis;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebTemplateAttribute;
import com.ralrerix.web.objects.WebTemplateConsolidation;
import com.ralrerix.web.objects.WebTemplateCustomGroup;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTemplateMetrics;
import com.ralrerix.web.objects.WebTemplateUnit;
import com.ralrerix.web.objects.rw.RWUserMetric;

import java.util.ArrayList;

public class TemplateParser {

    /**
     * Class name passed to the entering, exiting and logp trace calls.
     */
    private static final String CLASS_NAME = TemplateParser.class.getName();
    
	/**
	 * Property indexes
	 */
	public static final int L_PROPERTY_NAME = 0;
    public static final int L_PROPERTY_ALIAS = 1;
    public static final int L_PROPERTY_KEY = 2;
    public static final int L_PROPERTY_TYPE = 3;
    public static final int L_PROPERTY_FORMULA = 4;
    public static final int L_PROPERTY_POSITION = 5;
    public static final int L_PROPERTY_ISDERIVED = 6;
    public static final int L_PROPERTY_HASDYNAMICALIAS = 7;
    public static final int L_PROPERTY_AGGFROMBASE = 8;
    public static final int L_PROPERTY_ISDEFINEDONDATASET = 9;
    public static final int L_PROPERTY_DID = 10;
    /**
     * One more than the highest index, 10; used to size the rows of the array.
     */
    public static final int PROPERTY_SIZE = 11;

    /**
     * Built on the first getTemplateElementList call and returned as it is afterwards, so later
     * template changes are not seen by this instance.
     */
    private ArrayList _templateElementList = null;

    /**
     * Only one of rb and vb is set by a constructor; vb is later derived from rb when needed.
     */
    private ReportBean rb;

    private ViewBean vb;

    public TemplateParser(ReportBean reportBean) {
        this.rb = reportBean;
    }

    public TemplateParser(ViewBean viewBean) {
        this.vb = viewBean;
    }

    /**
     * Convert template elements to a 2d array of java strings.
     * 
     * <p>
     * Returns array of <code>String</code> arrays. Each inner array holds the properties of one template element,
     * indexed by the <code>L_PROPERTY_*</code> constants.
     * 
     * @return the template element properties
     */
    public String[][] getTemplateElementArray() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getTemplateElementArray");

        ArrayList templateElementList = getTemplateElementList();
        // Rows allocated at PROPERTY_SIZE are replaced by te.getInfo(), so each row has whatever
        // length getInfo returns.
        String[][] a_templateElement = new String[templateElementList.size()][PROPERTY_SIZE];

        for (int i = 0; i < templateElementList.size(); i++) {

            TemplateElement te = (TemplateElement) templateElementList.get(i);

            a_templateElement[i] = te.getInfo();
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getTemplateElementArray", a_templateElement);

        return a_templateElement;
    }

    /**
     * Return index of the TemplateElement with the specified unit key, or -1 if there is none
     */
    public int getTemplateElementIndex(int unitKey) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getTemplateElementIndex", new Object[] { String.valueOf(unitKey) });

        int rc = -1;
        ArrayList templateElementList = getTemplateElementList();

        for (int i = 0; i < templateElementList.size(); i++) {

            TemplateElement te = (TemplateElement) templateElementList.get(i);
            // Keys are stored as decimal strings, so 17 matches "17"; the first match wins. The
            // placeholder counts as row 0 when present, so the index matches the rows of
            // getTemplateElementArray.
            if (te.key.equals(String.valueOf(unitKey))) {
                rc = i;
                break;
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getTemplateElementIndex", String.valueOf(rc));
        return rc;
    }

    /**
     * Return ArrayList of <code>TemplateElement</code> derived from grid template and available metrics.
     * 
     * @return ArrayList of <code>TemplateElement</code>'s
     */
    public ArrayList getTemplateElementList() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getTemplateElementList");

        // On failure the warning is logged and vb stays null, so the list built below holds
        // nothing.
        if ((vb == null) && (rb != null)) {
            try {
                vb = rb.getViewBean();
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateElementList", "Error obtaining viewBean: " + wbe.getMessage(), wbe);
            }
        }

        if (_templateElementList == null) {
            _templateElementList = new ArrayList();

            // The placeholder comes first, at index 0, with the same type as metric units, marked
            // derived, with name and alias taken from descriptors; its other fields keep their
            // defaults.
            if (vb != null && vb.isFeatureAvailable("insert-new-metric")) {
                TemplateElement te = new TemplateElement();
                _templateElementList.add(te);
                te.name = getDescriptor(2212);
                te.alias = getDescriptor(2213);
                te.type = 3;
                te.isDerived = true;
            }

            WebTemplate gt = null;

            try {
                if (vb != null) {
                    // On failure gt stays null, and the list holds at most the placeholder.
                    gt = vb.getViewInstance().getTemplate();
                }
            } catch (WebBeanException wse) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateElementList", wse.getMessage(), wse);
            } catch (WebObjectsException woe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getTemplateElementList", woe.getMessage(), woe);
            }

            if (gt != null) {
                // Axes are walked in order 1, 2, 3, so entries are grouped by axis and then by
                // position within the axis.
                for (int j = 1; j <= 3; j++) {
                    WebAxis axis = gt.getAxis(j);

                    for (int i = 0; i < axis.size(); i++) {
                        WebTemplateUnit unit = axis.get(i);

                        int unitType = unit.getUnitType();

                        switch (unitType) {
                        case 3: {
                            // Every metric of the template is visited here, not only this unit; a
                            // metric is kept when the rename feature is on or the metric is
                            // derived.
                            WebTemplateMetrics gtets = gt.getTemplateMetrics();

                            for (int k = 0; k < gtets.size(); k++) {
                                WebTemplateMetric gtet = gtets.get(k);
                                if (vb.isFeatureAvailable("rename-edit-object") || gtet.isDerived()) {
                                    TemplateElement te = new TemplateElement();
                                    _templateElementList.add(te);
                                    te.axis = j;
                                    te.name = gtet.getAlias();
                                    te.alias = gtet.getAlias();
                                    te.did = gtet.getMetric().getID();
                                    te.hasDynamicAlias = gtet.hasDynamicAlias();
                                    te.aggFromBase = gtet.isAggFromBase();
                                    te.key = String.valueOf(gtet.getKey());
                                    te.type = unitType;
                                    // 1-based among the template's metrics, whereas the other
                                    // units below count their position within the axis.
                                    te.pos = k + 1;
                                    if (gtet.isDerived()) {
                                        te.formula = gtet.getFormula();
                                        te.isDerived = true;
                                        // Change type for AggFromBase metrics
                                        if (gtet.getMetric() != null) {
                                            if (gtet.getMetric() instanceof RWUserMetric) {
                                                if (((RWUserMetric) gtet.getMetric()).isAggregateFromBase()) {
                                                    // 101 is just a unique value not used as a template unit type
                                                    te.type = 101;
                                                }
                                            }
                                        }
                                        // Mark metrics whose container is a dataset
                                        if ((gtet.getMetric() != null) && (Integer.parseInt(gtet.getMetric().getContainerType()) == 3)) {
                                            // Only derived metrics are checked for this flag;
                                            // non-derived ones keep the default.
                                            te.isDefinedOnDataset = true;
                                        }
                                    } else {
                                        // A non-derived metric gets its bracketed name as the
                                        // formula, e.g. "[Revenue]".
                                        te.formula = "[" + ((WebObjectInfo) gtet.getMetric()).getName() + "]";
                                    }
                                }
                            }

                        }
                            break;

                        case 5:
                        case 4:
                        // Units of types 5, 4 and 1 are handled alike, and only when the rename
                        // feature is on.
                        case 1: {
                            if (vb.isFeatureAvailable("rename-edit-object")) {
                                TemplateElement te = new TemplateElement();
                                // did is set from whichever of the three target kinds matches; any
                                // other target leaves did unset.
                                if (unit.getTarget() instanceof WebTemplateAttribute) {
                                    te.did = ((WebTemplateAttribute) unit.getTarget()).getAttributeInfo().getID();
                                } else if (unit.getTarget() instanceof WebTemplateCustomGroup) {
                                    te.did = ((WebTemplateCustomGroup) unit.getTarget()).getCustomGroupInfo().getID();
                                } else if (unit.getTarget() instanceof WebTemplateConsolidation) {
                                    te.did = ((WebTemplateConsolidation) unit.getTarget()).getConsolidationInfo().getID();
                                }
                                _templateElementList.add(te);
                                te.axis = j;
                                te.key = String.valueOf(unit.getKey());

                                te.type = unitType;
                                te.pos = i + 1;
                                te.formula = "[" + unit.getName() + "]";
                                // Fall back to the unit name when there is no alias
                                if (unit.getAlias().length() == 0) {
                                    te.alias = unit.getName();
                                } else {
                                    te.alias = unit.getAlias();
                                }
                                // Name mirrors the chosen alias; e.g. a unit "Region" with an
                                // empty alias gets name and alias "Region" and formula "[Region]".
                                te.name = te.alias;

                            }
                        }
                            break;

                        } // end of switch

                    }

                }// end of for ( j )
            }

        }
        ArrayList rc = _templateElementList;

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getTemplateElementList", rc);

        return rc;
    }

    private String getDescriptor(int i) {

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.entering(CLASS_NAME, "getDescriptor", new Object[] { String.valueOf(i) });

        // Same lazy lookup as in getTemplateElementList, so a descriptor works when this is called
        // first.
        if ((vb == null) && (rb != null)) {
            try {
                vb = rb.getViewBean();
            } catch (WebBeanException wbe) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getDescriptor", "Error obtaining viewBean: " + wbe.getMessage(), wbe);
            }
        }

        // Stays "" with no view bean or no bean context, becomes "[na]" when the context has no
        // messages, and is otherwise the message whose key is a fixed prefix plus the number.
        String rc = "";
        if (vb != null) {
            BeanContext bc = vb.getBeanContext();
            if (bc != null) {
                Messages messages = bc.getMessages();
                if (messages != null) {
                    rc = messages.getString("mstrWeb." + String.valueOf(i));
                }else{
                    rc = "[na]";
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.exiting(CLASS_NAME, "getDescriptor", rc);

        return rc;
    }

}
