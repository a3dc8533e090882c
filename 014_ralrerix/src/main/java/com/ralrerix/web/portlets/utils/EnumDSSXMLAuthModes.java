/*
 * Authentication mode codes as int constants; each value is a power of two, so modes can be
 * combined with | and tested with &.
 */
package com.ralrerix.web.portlets.utils;

public abstract interface EnumDSSXMLAuthModes
{
  public static final int DssXmlAuthStandard = 1;
  public static final int DssXmlAuthNTCredential = 2;
  public static final int DssXmlAuthPassThrough = 4;
  public static final int DssXmlAuthAnonymous = 8;
  public static final int DssXmlAuthLDAP = 16;
  public static final int DssXmlAuthWarehousePassthrough = 32;
  public static final int DssXmlAuthSimpleSecurityPlugIn = 64;
  public static final int DssXmlAuthIntegrated = 128;
  public static final int DssXmlAuthTrusted = 64;
}
