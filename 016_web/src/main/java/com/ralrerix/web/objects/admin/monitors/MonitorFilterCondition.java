/*
 * One monitor filter condition: a field, an operator, and either one value or a list of values,
 * all settable.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface MonitorFilterCondition {

    public int getField();

    public int getOperator();

    public String getValue();

    public String[] getValues();

    public void setField(int field);

    public void setOperator(int operator);

    public void setValue(String value);

    public void setValues(String[] values);
}
