package com.ralrerix.web.app.beans;

import com.ralrerix.utils.serialization.EnumWebPersistableState;

/**
 * An enum for web state levels.
 *
 */
public interface EnumWebStateLevel extends EnumWebPersistableState {
    /**
     * Sentinel for no state information; the other levels come from EnumWebPersistableState.
     */
    public static final int NO_STATE_INFO = -1;
}
