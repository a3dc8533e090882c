/*
 * Integer codes for the base data type of a form, numbered 0 to 10 with no gaps. They are plain
 * values, not bit flags.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLBaseFormType {
    final public int DssXmlBaseFormReserved = 0;
    final public int DssXmlBaseFormDateTime = 1;
    final public int DssXmlBaseFormNumber = 2;
    final public int DssXmlBaseFormText = 3;
    final public int DssXmlBaseFormPicture = 4;
    final public int DssXmlBaseFormUrl = 5;
    final public int DssXmlBaseFormEmail = 6;
    final public int DssXmlBaseFormHTMLTag = 7;
    final public int DssXmlBaseFormDate = 8;
    final public int DssXmlBaseFormTime = 9;
    final public int DssXmlBaseFormSymbol = 10;
}
