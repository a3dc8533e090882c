package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * <code>MonitorSortConditionImpl</code> describes one condition within a
 * sorted query
 * 
 * <p>
 * Title: MonitorSortConditionImpl
 * </p>
 * <p>
 * Description: package-protected
 * </p>
 * 
 * 
 */
class MonitorSortConditionImpl implements MonitorSortCondition {

    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorSortConditionImpl";

    private int field;
    private int order;

    /**
     * Constructs a MonitorSortCondition object with the specified sort field
     * and sort order.
     * 
     * @param field
     *            the field the sort order is based on
     * @param order
     *            the sort order
     */
    MonitorSortConditionImpl(int field, int order) {
        this.field = field;
        this.order = order;
    }

    // *********************************************
    // MonitorSortCondition methods
    // *********************************************

    public int getField() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getField", "Property value",
                    String.valueOf(field));
        }

        return field;
    }

    public int getOrder() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getOrder", "Property value",
                    String.valueOf(order));
        }

        return order;
    }

    public void setField(int field) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setField", "Property value",
                    String.valueOf(field));
        }

        this.field = field;
    }

    public void setOrder(int order) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setOrder", "Property value",
                    String.valueOf(order));
        }

        this.order = order;
    }

    /**
     * Uses the specified XMLBuilder to build a representation of this sort
     * condition.
     * 
     * @param targetBuilder
     *            the <code>XMLBuilder</code> that will be used to build the
     *            XML representation of this sort condition
     */
    void buildXML(XMLBuilder targetBuilder) {
        // Writes one self-closed element, for example field 3 and order 1 give fs with field="3"
        // ord="1".
        targetBuilder.addChild("fs");
        targetBuilder.addAttribute("field", field);
        targetBuilder.addAttribute("ord", order);
        targetBuilder.closeElement();
    }

}
