package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.Enumeration;

public interface WebChannels {

    public int size();

    /**
     * The argument is a list position, not a channel identifier. An out-of-range value throws
     * IndexOutOfBoundsException from ArrayList.
     */
    public WebChannel get(int channelID);

    public Enumeration elements();

    /**
     * Returns the first channel whose name matches, and throws IllegalArgumentException when none
     * does. A null name on a non-empty list fails with NullPointerException at the equals call,
     * which contains() does not catch.
     */
    public WebChannel getItemByName(String channelName);

    public boolean contains(String channelName);
}
