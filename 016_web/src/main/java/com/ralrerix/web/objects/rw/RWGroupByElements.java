package com.ralrerix.web.objects.rw;

public interface RWGroupByElements {

    public RWGroupByElement getCurrentElement();

    public RWGroupByElement get(String id);

    public RWGroupByElement get(int index);

    public int size();

    public RWGroupByUnit getUnit();

    public boolean contains(String id);

    public RWGroupByElement addElement(int eleType, String id, String name);

    public void add(RWGroupByElement element);

    /**
     * This overload skips the duplicate check, and a current element added here replaces any
     * earlier current one.
     */
    public void add(RWGroupByElement element, int index);

    /**
     * Returns an empty collection with no unit attached.
     */
    public RWGroupByElements newInstance();
}
