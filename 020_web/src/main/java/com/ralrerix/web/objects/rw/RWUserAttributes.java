package com.ralrerix.web.objects.rw;

/**
 * The derived attributes of a dataset, by index or by ID.
 */
public interface RWUserAttributes {

    public int size();

    public RWUserAttribute get(int index);

    public RWUserAttribute get(String id);
}
