package com.ralrerix.web.objects;

/**
 * One sort key of a contact search: the field to sort by and the order.
 */
public interface WebContactSearchOrderInfo {

    public int getOrderByField();

    public void setOrderByField(int field);

    public int getOrderType();

    public void setOrderType(int orderType);
}
