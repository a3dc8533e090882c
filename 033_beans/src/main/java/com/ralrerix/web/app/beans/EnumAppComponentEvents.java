/*
 * Event id and argument keys for setting top-left position; the event and top argument share
 * 73001.
 */
package com.ralrerix.web.app.beans;

public interface EnumAppComponentEvents
{
    public final int WebEventSetTopLeftPosition = 73001;
    public final int WebEventArgumentTopPosition = 73001;
    public final int WebEventArgumentLeftPosition = 73002;
}
