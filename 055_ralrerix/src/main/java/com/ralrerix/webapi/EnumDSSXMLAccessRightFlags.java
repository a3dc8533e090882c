/*
 * Access rights are single-bit flags that are combined with bitwise OR and tested with AND.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLAccessRightFlags {
    final public int DssXmlAccessRightBrowse		=  0x00000001;
    final public int DssXmlAccessRightUseExecute	=  0x00000002;
    final public int DssXmlAccessRightRead		=  0x00000004;
    final public int DssXmlAccessRightWrite		=  0x00000008;
    final public int DssXmlAccessRightDelete		=  0x00000010;
    final public int DssXmlAccessRightControl		=  0x00000020;
    final public int DssXmlAccessRightUse		=  0x00000040;
    final public int DssXmlAccessRightExecute		=  0x00000080;
    /**
     * This is 0x3F, the low six bits. It leaves out Use (0x40) and Execute (0x80).
     */
    final public int DssXmlAccessRightFullControl	=  (DssXmlAccessRightBrowse | DssXmlAccessRightUseExecute | DssXmlAccessRightRead | DssXmlAccessRightWrite | DssXmlAccessRightDelete | DssXmlAccessRightControl);
    /**
     * This bit is far above the others, so it can be OR-ed onto any set of rights.
     */
    final public int DssXmlAccessRightInheritable	=  0x20000000;
}
