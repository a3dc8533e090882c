package com.ralrerix.web.objects;

public interface WebAxisSubtotalInstance extends WebSubtotalInstance {

    /**
     * Axis numbers outside 1..3 throw ArrayIndexOutOfBoundsException, not the declared
     * IllegalArgumentException.
     */
    public int getStyle(int axisNum) throws IllegalArgumentException;

    public void setStyle(int axisNum, int style) throws IllegalArgumentException;

    public int getType();
}
