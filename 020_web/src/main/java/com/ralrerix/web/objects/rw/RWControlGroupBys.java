package com.ralrerix.web.objects.rw;

public interface RWControlGroupBys {

    public RWControlGroupBy get(int i);

    /**
     * Searches every group-by, including non-element ones, and throws when the key is absent; a
     * null key throws NullPointerException.
     */
    public RWControlGroupBy getItemByKey(String key);

    /**
     * Moving down is done as moving the next element group-by up over this one, skipping any
     * non-element entries between them.
     */
    public void moveDown(String key);

    /**
     * Non-element entries are skipped when finding the target slot. The delta is generated before
     * the list is changed, and init must run afterwards or get and size would return stale
     * positions.
     */
    public void moveUp(String key);

    public int size();
}
