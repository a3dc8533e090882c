/*
 * One sort condition: a field number and an order, both of which can be changed in place.
 */
package com.ralrerix.web.objects.admin.monitors;

public interface MonitorSortCondition {

    public int getField();

    public int getOrder();

    public void setField(int field);

    public void setOrder(int order);
}
