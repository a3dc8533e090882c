package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.MSTRCheckedException;

/**
 * Superclass of the helpers of conditional tags. The tag evaluates the condition once when it starts;
 * the nested then and else tags read the result from the tag.
 */
public abstract class AbstractIfTagHelper extends MstrPageTagHelper {

    /**
     * @return the value of the tag's condition.
     * @throws MSTRCheckedException when the condition cannot be evaluated.
     */
    public abstract boolean checkCondition() throws MSTRCheckedException;
}
