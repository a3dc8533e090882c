package com.ralrerix.web.beans;

import com.ralrerix.web.transform.KeyAlreadyExistsException;
import com.ralrerix.web.transform.KeyDoesNotExistException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The transform instances of a bean, in the order they were added. At most one of them is the
 * default, and no two of them share a key.
 */
class TransformInstanceList {

    private final Vector<TransformInstance> _instances = new Vector<TransformInstance>();

    void add(TransformInstance ti) {
        _instances.add(ti);
    }

    int size() {
        return _instances.size();
    }

    TransformInstance get(int index) {
        return _instances.get(index);
    }

    /**
     * @return whether an instance is bound to the key; false for a null key
     */
    boolean containsKey(String key) {
        return find(key) != null;
    }

    /**
     * @throws KeyDoesNotExistException if no instance is bound to the key
     */
    TransformInstance get(String key) throws KeyDoesNotExistException {
        TransformInstance ti = find(key);
        if (ti == null) {
            throw new KeyDoesNotExistException("No transform is bound to the key '" + key + "'.");
        }
        return ti;
    }

    private TransformInstance find(String key) {
        if (key != null) {
            for (TransformInstance ti : _instances) {
                if (key.equals(ti.getKey())) {
                    return ti;
                }
            }
        }
        return null;
    }

    /**
     * @return the default instance, null if there is none
     */
    TransformInstance getDefault() {
        for (TransformInstance ti : _instances) {
            if (ti.isDefault()) {
                return ti;
            }
        }
        return null;
    }

    /**
     * Makes the instance the default, taking the flag from the previous default, or clears its
     * flag.
     *
     * @throws IllegalArgumentException if the instance is not in this list
     */
    void setDefault(TransformInstance ti, boolean isDefault) throws IllegalArgumentException {
        checkMember(ti);
        if (isDefault) {
            TransformInstance previous = getDefault();
            if (previous != null && previous != ti) {
                ((TransformInstanceImpl) previous).setDefaultSpecial(false);
            }
        }
        ((TransformInstanceImpl) ti).setDefaultSpecial(isDefault);
    }

    /**
     * Binds the key to the instance.
     *
     * @throws KeyAlreadyExistsException if another instance holds the key
     * @throws IllegalArgumentException if the instance is not in this list
     */
    void bindKey(String key, TransformInstance ti) throws KeyAlreadyExistsException, IllegalArgumentException {
        checkMember(ti);
        TransformInstance holder = find(key);
        if (holder != null && holder != ti) {
            throw new KeyAlreadyExistsException("The key '" + key + "' is already bound to another transform.");
        }
        ((TransformInstanceImpl) ti).setKeySpecial(key);
    }

    Enumeration elements() {
        return _instances.elements();
    }

    void clear() {
        _instances.clear();
    }

    private void checkMember(TransformInstance ti) {
        if (!_instances.contains(ti)) {
            throw new IllegalArgumentException("The transform instance does not belong to this bean.");
        }
    }
}
