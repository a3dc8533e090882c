/*
 * Adds a formatTarget formal parameter, default empty string, to tab transforms and marks it
 * usable; FP_FORMAT_TARGET holds the same name for lookups.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

public abstract class AbstractFormatTabTransform extends AbstractTabTransform {

    protected FormalParameter formatTarget = addFormalParameter("formatTarget", 1, "",
            "Determines the formatting target, e.g., grid, rw, thresholds, etc.");

    public static final String FP_FORMAT_TARGET = "formatTarget";

    public AbstractFormatTabTransform() {
        setAnnotation(formatTarget, FormalParameterAnnotation.USABLE);
    }

}
