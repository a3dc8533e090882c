package com.ralrerix.web.objects;

/**
 * The sort key as {@link WebContactsSourceImpl} writes it into the search request.
 */
class WebContactSearchOrderInfoImpl implements WebContactSearchOrderInfo {

    private int field;

    private int orderType;

    WebContactSearchOrderInfoImpl() {
    }

    public int getOrderByField() {
        return field;
    }

    public void setOrderByField(int field) {
        this.field = field;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }
}
