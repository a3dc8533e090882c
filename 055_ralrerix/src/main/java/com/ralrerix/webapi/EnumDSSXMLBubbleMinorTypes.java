/*
 * Minor type codes 1 and 2, for a bubble and a dual-axis bubble.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLBubbleMinorTypes {
    final public int DssXmlBubbleMinorTypeBubble = 1;
    final public int DssXmlBubbleMinorTypeBubbleDualAxis = 2;   
}
