package com.ralrerix.web.transform;

import com.ralrerix.web.beans.BeanContext;

/**
 * Names used by the expression transforms for the options of expression nodes.
 */
public class ExpressionStringsHelper {

    /**
     * Names of the level modes of the descendants operator (function 187), indexed by mode.
     * The modes 1 to 8 are taken in the order of the usual multidimensional descendants flags;
     * mode 0 has no name.
     */
    private static final String[] DESCENDANTS_LEVEL_MODE_NAMES = {
        "", //$NON-NLS-1$
        "Self", //$NON-NLS-1$
        "After", //$NON-NLS-1$
        "Before", //$NON-NLS-1$
        "Before and after", //$NON-NLS-1$
        "Self and after", //$NON-NLS-1$
        "Self and before", //$NON-NLS-1$
        "Self, before and after", //$NON-NLS-1$
        "Leaves" //$NON-NLS-1$
    };

    private ExpressionStringsHelper() {
    }

    /**
     * @param levelMode the level mode (1 to 8) of a descendants operator
     * @param beanContext the context of the bean being rendered; the names are not localized,
     *            as no messages are defined for them
     * @return the name of the level mode; the mode number as text for an unknown mode
     */
    public static String getDescendantsLevelModeName(int levelMode, BeanContext beanContext) {
        if (levelMode > 0 && levelMode < DESCENDANTS_LEVEL_MODE_NAMES.length) {
            return DESCENDANTS_LEVEL_MODE_NAMES[levelMode];
        }
        return String.valueOf(levelMode);
    }
}
