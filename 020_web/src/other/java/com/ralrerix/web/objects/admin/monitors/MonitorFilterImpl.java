/*
 * Keeps an ordered list of filter conditions and serializes them into the filter XML that
 * JobSourceImpl sends with each job query. Added conditions are returned as live objects, so later
 * setField, setOperator or setValues calls on them change what the next buildXML emits. buildXML
 * wraps the conditions in one ffs element with a cn count, and each condition writes its own ff
 * child; an empty list writes nothing. Index-based get and remove pass through
 * MonitorUtils.checkListIndex first.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

import java.util.ArrayList;

/**
 * Represents a filter for a monitor.
 */
class MonitorFilterImpl implements MonitorFilter {

    /**
     * The class name. For logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorFilterImpl";

    /** The filter conditions */
    private ArrayList filterConditions = new ArrayList();

    /**
     * The single value is wrapped in a one-element array without the 1-or-2 length check that the
     * array overload applies, so a null value is accepted here. A condition with operator 5 built
     * this way fails later, in buildXML, with IllegalStateException.
     */
    public MonitorFilterCondition add(int field, int operator, String values) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new String[]{String.valueOf(field), String.valueOf(operator), values});
        }
        MonitorFilterConditionImpl rtn = null;
        try {
            rtn = new MonitorFilterConditionImpl(field, operator, values);
            filterConditions.add(rtn);
            return rtn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "add", rtn);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilter#add(int, int, java.lang.String[])
     */
    public MonitorFilterCondition add(int field, int operator, String[] values) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "add", "ENTRY", new Object[]{String.valueOf(field), String.valueOf(operator), values});
        }
        MonitorFilterConditionImpl rtn = null;
        try {
            // The condition's constructor copies the array and throws IllegalArgumentException for
            // null, empty or more than two values; in that case nothing is added and the trace
            // logs null.
            rtn = new MonitorFilterConditionImpl(field, operator, values);
            filterConditions.add(rtn);
            return rtn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "add", rtn);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilter#get(int)
     */
    public MonitorFilterCondition get(int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "get", "ENTRY", String.valueOf(i));
        }
        MonitorFilterCondition rtn = null;
        try {
            // The index is checked by MonitorUtils before ArrayList sees it.
            MonitorUtils.checkListIndex(i, filterConditions);
            rtn = (MonitorFilterCondition) filterConditions.get(i);
            return rtn;
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "get", rtn);
            }
        }
    }

    public int size() {
        int rtn = filterConditions.size();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "size", "Property value", String.valueOf(rtn));
        }
        return rtn;
    }

    public void clear() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "clear", "ENTRY");
        }
        try {
            filterConditions.clear();
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "clear");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilter#remove(int)
     */
    public void remove(int i) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY");
        }
        try {
            MonitorUtils.checkListIndex(i, filterConditions);
            filterConditions.remove(i);
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilter#remove(com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition)
     */
    public void remove(MonitorFilterCondition condition) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "remove", "ENTRY");
        }
        try {
            // Removes only the first entry equal to the condition. MonitorFilterConditionImpl
            // keeps Object's equals, so only the same instance matches, and an unknown condition
            // is ignored without error.
            if (filterConditions.contains(condition)) {
                filterConditions.remove(condition);
            }
        } finally {
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASSNAME, "remove");
            }
        }
    }

    /**
     * Builds the XML string for the filter
     * 
     * @return The XML string
     */
    String buildXML() {
        XMLBuilder xmlBuilder = new XMLBuilder();
        // Delegates to the builder overload so that the same filter can also be written into a
        // larger document.
        buildXML(xmlBuilder);
        return xmlBuilder.toString();
    }

    /**
     * Builds the XML string for the filter
     * 
     * @param xmlBuilder The XMLBuilder
     */
    void buildXML(XMLBuilder xmlBuilder) {
        // With no conditions, no ffs element is written at all, rather than an empty one with cn
        // 0.
        if (filterConditions.size() > 0) {
            xmlBuilder.addChild("ffs");
            // cn equals the number of ff children that follow. For example, two conditions, one of
            // them holding the values 10 and 20, give cn=2, and that condition's ff carries v=10
            // and v2=20.
            xmlBuilder.addAttribute("cn", filterConditions.size());
            for (int i = 0; i < filterConditions.size(); i++) {
                ((MonitorFilterConditionImpl) filterConditions.get(i)).buildXML(xmlBuilder);
            }
            xmlBuilder.closeElement();
        }
    }
}
