/*
 * Holds a contact search condition as plain mutable fields with no checks. Field and type default
 * to 0 and the value list to null until set. The setter stores the list it is given, not a copy,
 * so later changes to that list show here.
 */
package com.ralrerix.web.objects;

import java.util.List;

/**
 * The condition as {@link WebContactsSourceImpl} writes it into the search and deletion requests.
 */
class WebContactSearchFilterImpl implements WebContactSearchFilter {

    private int field;

    private int type;

    private List<String> values;

    WebContactSearchFilterImpl() {
    }

    public int getSearchFilterField() {
        return field;
    }

    public void setSearchFilterField(int field) {
        this.field = field;
    }

    public int getSearchFilterType() {
        return type;
    }

    public void setSearchFilterType(int type) {
        this.type = type;
    }

    public List<String> getSearchFilterValueList() {
        return values;
    }

    public void setSearchFilterValueList(List<String> values) {
        this.values = values;
    }
}
