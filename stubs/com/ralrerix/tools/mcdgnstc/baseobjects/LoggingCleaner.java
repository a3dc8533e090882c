/*
 * Stand-in for com.ralrerix.tools.mcdgnstc.baseobjects.LoggingCleaner, part of the health-center diagnostics agent (another
 * program of the maker, not available). Only the members the operations console calls are here,
 * written from those callers.
 */
package com.ralrerix.tools.mcdgnstc.baseobjects;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * Closes what was added to it, last first; a failure to close is logged and the rest are still
 * closed.
 */
public class LoggingCleaner {

    private final List<Closeable> mItems = new ArrayList<Closeable>();

    public synchronized void Add(Closeable item) {
        mItems.add(item);
    }

    public synchronized void Clean() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            try {
                mItems.get(i).close();
            } catch (Exception e) {
                Logger.GetLogger().Log("Cleaner", "Could not close " + mItems.get(i), e);
            }
        }
        mItems.clear();
    }
}
