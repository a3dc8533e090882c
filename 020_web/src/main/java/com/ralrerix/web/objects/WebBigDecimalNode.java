/*
 * Declares a value node whose decimal value is set and read as text.
 */
package com.ralrerix.web.objects;

public interface WebBigDecimalNode extends WebValueNode {

    public void setValue(String val);

    public String getValue();
}
