package com.ralrerix.web.app.beans;

/**
 * Variant of TabBeanImpl whose compareChildsTargetWithCurrent always returns true.
 */
public class OptimizedTabBeanImpl extends TabBeanImpl {
    /**
     * Always returning true makes the tab treat its children's targets as matching the current
     * one.
     */
    @Override
    protected boolean compareChildsTargetWithCurrent() {
        return true;
    }
}
