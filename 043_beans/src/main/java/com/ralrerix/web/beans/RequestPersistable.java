package com.ralrerix.web.beans;

import com.ralrerix.utils.serialization.Persistable;

/**
 * A component whose state travels in the request: it is saved under the component name when the
 * page is built and restored from the request keys on the next request.
 */
public interface RequestPersistable extends Persistable {

    /**
     * Restores the state kept under the component name, then that of its persistable children.
     *
     * @return whether any state was restored
     */
    public boolean restoreStateFromRequest(RequestKeys keyWrapper);

    /**
     * Restores the state kept under the key name.
     */
    public boolean restoreStateFromRequest(RequestKeys keyWrapper, String keyName);
}
