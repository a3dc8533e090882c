package com.ralrerix.web.objects.admin.monitors;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLBuilder;

/**
 * Represents a single condition within a monitor filter.
 */
class MonitorFilterConditionImpl implements MonitorFilterCondition {

    /** 
     * The class name. For logging.
     */
    private static final String CLASSNAME = "com.ralrerix.web.objects.admin.monitors.MonitorFilterConditionImpl";

    /** Field to apply the filter criteria against */
    private int field;

    /** Operator used to compare the given field against the value (s) */
    private int operator;

    /** The value(s) used as the filter criteria */
    private String[] values;

    /**
     * Constructor.
     * 
     * @param field The field to apply the filter criteria against
     * @param operator The operator used to compare the given field against the value (s)
     * @param value The value used as the filter criteria
     */
    MonitorFilterConditionImpl(int field, int operator, String value) {
        this.field = field;
        this.operator = operator;
        // This constructor does not validate, so a null value is stored and only surfaces when the
        // XML is built.
        this.values = new String[1];
        this.values[0] = value;
    }

    /**
     * Constructor.
     * 
     * @param field The field to apply the filter criteria against
     * @param operator The operator used to compare the given field against the value (s)
     * @param values The value(s) used as the filter criteria
     */
    MonitorFilterConditionImpl(int field, int operator, String[] values) {
        // Only one or two values are accepted; the array is copied so later changes by the caller
        // do not affect the condition.
        checkArgument(values);
        this.field = field;
        this.operator = operator;
        this.values = new String[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#getField()
     */
    public int getField() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getField", "Property value", String.valueOf(field));
        }
        return this.field;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#getOperator()
     */
    public int getOperator() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getOperator", "Property value", String.valueOf(operator));
        }
        return operator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#getValue()
     */
    public String getValue() {
        String rtn = getValueString();
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getValue", "Property value", rtn);
        }
        return rtn;
    }

    private String getValueString() {
        // One value is returned as is; two are joined with a comma, e.g. {"3","8"} gives "3,8".
        if (values.length == 1) {
            return values[0];
        }
        StringBuffer rtn = new StringBuffer();
        rtn.append(values[0]);
        for (int i = 1; i < values.length; i++) {
            rtn.append(",").append(values[i]);
        }
        return rtn.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#getValues()
     */
    public String[] getValues() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "getValues", "Property value", values);
        }
        // Returns the internal array, so writes by the caller change this condition.
        return values;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#setField(int)
     */
    public void setField(int field) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setField", "Property value", String.valueOf(field));
        }
        this.field = field;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#setOperator(int)
     */
    public void setOperator(int operator) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setOperator", "Property value", String.valueOf(operator));
        }
        this.operator = operator;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#setValue(java.lang.String)
     */
    public void setValue(String value) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "Property value", value);
        }
        // Always replaces the values with a single one, which makes a 'between' condition fail
        // validation until setValues is called.
        this.values = new String[1];
        this.values[0] = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralrerix.web.objects.admin.monitors.MonitorFilterCondition#setValues(java.lang.String[])
     */
    public void setValues(String[] values) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASSNAME, "setValues", "Property value", values);
        }
        checkArgument(values);
        this.values = new String[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
    }

    /**
     * Checks if the value parameter is a valid value for this property
     * 
     * @param value The value to be verified
     * @throws IllegalArgumentException If the value is not valid
     */
    private void checkArgument(String[] value) throws IllegalArgumentException {
        // Allowed lengths are exactly 1 or 2, matching the v and v2 attributes written in
        // buildXML.
        if (value == null || value.length < 1 || value.length > 2) {
            throw new IllegalArgumentException("Invalid values.");
        }
    }

    /**
     * Builds the XML string for the filter
     * 
     * @param xmlBuilder The XMLBuilder
     */
    void buildXML(XMLBuilder xmlBuilder) {
        // Checked only at build time, because the operator and values can be set separately in any
        // order.
        validate();
        xmlBuilder.addChild("ff");
        // Output has the form <ff field="2" op="5" v="3" v2="8"/>; v2 appears only when there is a
        // second value.
        xmlBuilder.addAttribute("field", field);
        xmlBuilder.addAttribute("op", operator);
        xmlBuilder.addAttribute("v", values[0]);
        if (values.length > 1) {
            xmlBuilder.addAttribute("v2", values[1]);
        }
        xmlBuilder.closeElement();
    }

    /**
     * Validate whether all required information is provided for building the XML string.
     * 
     * @throws IllegalStateException When not enough arguments have been provided yet.
     */
    private void validate() throws IllegalStateException {
        // operator 5 is 'between'
        if (operator == 5 &&
                values.length != 2) {
            throw new IllegalStateException("Needs two values for the 'between' operator.");
        }
    }
}
