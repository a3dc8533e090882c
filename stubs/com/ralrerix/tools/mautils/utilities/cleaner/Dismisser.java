/*
 * Stand-in for com.ralrerix.tools.mautils.utilities.cleaner.Dismisser, part of the shared utilities library of the
 * maker's tools (not available). Only the members the project calls are here, written from
 * those callers.
 */
package com.ralrerix.tools.mautils.utilities.cleaner;

/**
 * Handle on one registration of a Cleaner; Dismiss keeps the Cleaner from calling it.
 */
public class Dismisser {

    private final Object mTarget;
    private final String mMethodName;
    private volatile boolean mDismissed;

    Dismisser(Object target, String methodName) {
        mTarget = target;
        mMethodName = methodName;
    }

    public void Dismiss() {
        mDismissed = true;
    }

    boolean isDismissed() {
        return mDismissed;
    }

    Object getTarget() {
        return mTarget;
    }

    String getMethodName() {
        return mMethodName;
    }
}
