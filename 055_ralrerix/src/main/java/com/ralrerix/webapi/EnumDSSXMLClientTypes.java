/*
 * Client type codes 0 to 3, which are sequential values and not bit flags.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLClientTypes {
    final public int DssXmlClientTypeAgent		=   0;
    final public int DssXmlClientTypeWeb		=   1;
    final public int DssXmlClientTypeScheduler	=   2;
    final public int DssXmlClientTypeSysAdmin	=	3;
}
