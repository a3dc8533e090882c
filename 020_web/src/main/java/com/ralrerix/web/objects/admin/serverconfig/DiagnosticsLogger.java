package com.ralrerix.web.objects.admin.serverconfig;

import com.ralrerix.web.objects.SimpleList;

import java.util.Enumeration;

/**
 * One diagnostics logger of the server: its channels, each written to a list of log destinations
 * (the names of LogDestination objects).
 */
public interface DiagnosticsLogger {
    public String getName();
    public Enumeration elements();
    public int size();
    /**
     * @throws IllegalArgumentException when the logger has no channel of this name
     */
    public Channel getItemByName(String channelName);

    /**
     * A channel of a diagnostics logger.
     */
    public interface Channel {
        public String getName();
        public SimpleList getDestinations();
    }
}
