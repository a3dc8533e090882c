package com.ralrerix.web.objects;

/**
 * This abstract class is a copy of
 * com.ralrerix.web.objects.AbstractFindDisplayUnitsVisitor for finding
 * only the first matching result, then canceling the visitation process.
 *
 */
public abstract class AbstractFindDisplayUnitVisitor implements DisplayUnitsVisitor {

    protected WebDisplayUnit result = null;

    /**
     * @see com.ralrerix.web.objects.DisplayUnitsVisitor#shallContinue()
     */
    public boolean shallContinue() {
        // Visitation stops as soon as a subclass stores a non-null result, so only the first match
        // is kept.
        return result == null;
    }

    /**
     * @see com.ralrerix.web.objects.DisplayUnitsVisitor#getResult()
     */
    public WebDisplayUnit getResult() {
        return result;
    }

}
