/*
 * Read-only description of a data type: its type code, precision and scale.
 */
package com.ralrerix.web.objects;

public interface WebDataType {

    public int getPrecision();

    public int getScale();

    public int getType();
}
