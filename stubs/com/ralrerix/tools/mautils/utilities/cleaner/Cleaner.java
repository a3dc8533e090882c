/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.cleaner.Cleaner, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities.cleaner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls a no-argument method (such as "release") on each object added, last added first, when
 * Clean runs; an object whose Dismisser was used is left alone. A failing call does not stop the
 * others.
 */
public class Cleaner {

    private final List<Dismisser> mItems = new ArrayList<Dismisser>();

    /** Registers target.method() for Clean; a null target is not registered. */
    public synchronized Dismisser Add(Object target, String methodName) {
        Dismisser dismisser = new Dismisser(target, methodName);
        if (target != null) {
            mItems.add(dismisser);
        }
        return dismisser;
    }

    public synchronized void Clean() {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            Dismisser item = mItems.get(i);
            if (item.isDismissed()) {
                continue;
            }
            try {
                Method m = item.getTarget().getClass().getMethod(item.getMethodName());
                m.invoke(item.getTarget());
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(Cleaner.class.getName()).log(java.util.logging.Level.WARNING,
                        "Cleaning " + item.getMethodName() + " failed", e);
            }
        }
        mItems.clear();
    }
}
