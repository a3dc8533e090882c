package com.ralrerix.web.objects;

import java.util.List;

/**
 * One condition of a contact search or deletion: a contact field, how it is compared, and the
 * values it is compared with.
 */
public interface WebContactSearchFilter {

    /**
     * @return the contact field the condition is on
     */
    public int getSearchFilterField();

    public void setSearchFilterField(int field);

    /**
     * @return how the field is compared with the values
     */
    public int getSearchFilterType();

    public void setSearchFilterType(int type);

    /**
     * @return the values the field is compared with
     */
    public List<String> getSearchFilterValueList();

    public void setSearchFilterValueList(List<String> values);
}
