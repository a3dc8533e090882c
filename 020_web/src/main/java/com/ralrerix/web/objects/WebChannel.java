package com.ralrerix.web.objects;

public interface WebChannel {

    public String getName();

    public int getType();

    public int getMaximumConnections();

    /**
     * The field is set before the delta is appended, so if the append throws, the object and the
     * delta disagree.
     */
    public void setMaximumConnections(int maxConnections);
}
