package com.ralrerix.web.platform;

public interface ContainerStringCollection {
    /**
     * Use with getName(int) to enumerate the names.
     */
    public int    getNameCount();
    public String getName(int index);
    /**
     * The number of values stored under one name, for use with the indexed getStringValue.
     */
    public int    getStringValueCount(String name);
    public String getStringValue(String name);
    public String getStringValue(String name, int valueIndex);
    /**
     * The value stored under a name when it is an object rather than a string; null for
     * collections holding only strings.
     */
    public Object getValue(String name);
    /**
     * Where the values of this collection come from.
     */
    public Source getSource();
}
