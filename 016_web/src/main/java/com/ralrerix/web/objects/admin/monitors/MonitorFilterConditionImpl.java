/*
 * Holds one filter condition, made of an integer field code, an integer operator code and one or
 * two string values, and renders it in two forms: an ff element written through XMLBuilder, or an
 * fe string built by hand for inbox filters. Values live in a private array whose length is set by
 * the constructors and setters. buildXML checks the operator against the value count with validate
 * before writing anything.
 */
package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * MonitorFilterConditionImpl provides an implementation of
 * the MonitorFilterCondition interface.
 */
class MonitorFilterConditionImpl implements MonitorFilterCondition {
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorFilterConditionImpl";  // $NON-NLS-1$

    /**
     * Field and operator are numeric codes written straight into the XML as given; nothing here
     * checks their range.
     */
    private int field;
    private int operator;
    /**
     * Length is one or two whenever it is set through the constructors or setters, so index 0 is
     * always present for getValueString, buildXML and buildInboxFilterCondition.
     */
    private String[] values;

    MonitorFilterConditionImpl(int field, int op, String value) {
        this.field = field;
        this.operator = op;
        this.values = new String[1];
        this.values[0] = value;
    }

    MonitorFilterConditionImpl(int field, int op, String[] values) {
        // The check runs before anything is assigned, so a rejected array leaves no half-built
        // object, and a null array fails here with IllegalArgumentException.
        checkArgument(values);
        this.field = field;
        this.operator = op;
        this.values = new String[values.length];
        // Copying into a new array means later changes to the caller's array do not reach this
        // condition.
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    public int getField() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getField", "Property value", String.valueOf(field)); // $NON-NLS-1$
        return field;
    }

    public int getOperator() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getOperator", "Property value", String.valueOf(operator)); // $NON-NLS-1$
        return operator;
    }

    public String getValue() {
        // Several values are joined with commas, so {"10","20"} gives "10,20"; a single value is
        // returned unchanged.
        String value = getValueString();
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "Property value", value); // $NON-NLS-1$
        return value;
    }

    private String getValueString() {
        if (values.length == 1) {
            return values[0];
        }
        else {
            StringBuffer strBuf = new StringBuffer();
            strBuf.append(values[0]);
            
            for (int i = 1; i < values.length; i++) {
                strBuf.append(",").append(values[i]);
            }
            
            return strBuf.toString();
        }
    }

    public String[] getValues() {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "getValues", "Property value", values); // $NON-NLS-1$
        return values;
    }

    public void setField(int field) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setField", "Property value", String.valueOf(field)); // $NON-NLS-1$
        this.field = field;
    }

    public void setOperator(int operator) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setOperator", "Property value", String.valueOf(operator)); // $NON-NLS-1$
        this.operator = operator;
    }

    public void setValue(String value) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "Property value", value); // $NON-NLS-1$
        // Replaces any two-value array with a one-slot array, so a second value set earlier is
        // dropped.
        this.values = new String[1];
        this.values[0] = value;
    }

    public void setValues(String[] values) {
        if (Log.logger.isLoggable(Level.FINE))
            Log.logger.logp(Level.FINE, CLASSNAME, "setValues", "Property value", values); // $NON-NLS-1$
        // The check comes after logging, so rejected input is still logged at FINE.
        checkArgument(values);
        this.values = new String[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);

    }

    private void checkArgument(String[] values) throws IllegalArgumentException {
        // Only arrays of exactly one or two entries pass; null, empty, or three or more entries
        // throw.
        if (values == null || values.length < 1 || values.length > 2) {
            throw new IllegalArgumentException("Invalid values."); // $NON-NLS-1$
        }
    }

    void buildXML(XMLBuilder builder) {
        // Validation runs before addChild, so a bad condition throws without leaving an open ff
        // element in the builder.
        validate();
        builder.addChild("ff"); // $NON-NLS-1$
        builder.addAttribute("field", field); // $NON-NLS-1$
        builder.addAttribute("op", operator); // $NON-NLS-1$
        // v is always written and v2 only for a second value, so {"1","5"} gives v="1" v2="5".
        builder.addAttribute("v", values[0]); // $NON-NLS-1$
        if (values.length > 1)
            builder.addAttribute("v2", values[1]); // $NON-NLS-1$
        builder.closeElement();
    }

    /**
     * Only operator 5 is checked: with one value it throws IllegalStateException, and any other
     * operator passes whatever count is stored.
     */
    private void validate() throws IllegalStateException {
        // operator 5 is 'between'
        if (operator == 5 && values.length != 2) {
            throw new IllegalStateException("Needs two values for the 'between' operator."); // $NON-NLS-1$
        }
    }

    String buildInboxFilterCondition() {
    	// Field and operator are written as plain integers and only the first value is written,
    	// escaped by encodeAttribute; a second value does not appear in this form.
    	String retVal = 
    		"<fe fldt=\"" + field + "\" fnt=\"" + operator + "\" flv=\"" + encodeAttribute(values[0]) + "\" />"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
    	return retVal;
    }

    /**
     * Escapes the five XML special characters so the value can sit inside a double-quoted
     * attribute. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Returns null for null
     * input.
     */
    private static String encodeAttribute(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break; //$NON-NLS-1$
                case '<': sb.append("&lt;"); break; //$NON-NLS-1$
                case '>': sb.append("&gt;"); break; //$NON-NLS-1$
                case '"': sb.append("&quot;"); break; //$NON-NLS-1$
                case '\'': sb.append("&apos;"); break; //$NON-NLS-1$
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
