/*
 * Each authentication mode is a distinct single bit, so several modes can be OR-ed into one int.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLAuthModes {
    final public int DssXmlAuthStandard					=   0x00000001;
    final public int DssXmlAuthNTCredential				=   0x00000002;
    final public int DssXmlAuthAnonymous				=   0x00000008;
    final public int DssXmlAuthLDAP             		=   0x00000010;
    final public int DssXmlAuthWarehousePassthrough		=	0x00000020;
}
