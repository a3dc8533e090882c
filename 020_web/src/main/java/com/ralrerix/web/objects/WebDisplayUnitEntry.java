package com.ralrerix.web.objects;

/**
 * A key value pair. A WebDisplayUnitEntry is a tuple consisting of a WebDisplayUnit value associated with a unique integer key.
 */
public interface WebDisplayUnitEntry {
    /**
     * Returns the key of this key-value pair.
     * @return int - Key of this key-value pair.
     */
    int getKey();

    /**
     * Returns the value of this key-value pair.
     * @return com.ralrerix.web.objects.WebDisplayUnit - Value of this key-value pair.
     */
    WebDisplayUnit getValue();

    /**
     * Returns the hash code value for this key-value pair.
     * @return int - Value of the hash code.
     */
    int hashCode();

    /**
     * Compares the specified object with this key-value pair.
     * @return boolean - Result of comparison.
     */
    boolean equals(Object o);
}
