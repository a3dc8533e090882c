package com.ralrerix.web.objects;

/**
 * The subtotal instance of an active template subtotal: an axis subtotal (type 1), a unit
 * subtotal (type 2) or a group-by subtotal (type 3).
 */
public interface WebSubtotalInstance {

    /**
     * Returns the kind of the instance: 1 axis, 2 unit, 3 group-by.
     */
    public int getType();
}
