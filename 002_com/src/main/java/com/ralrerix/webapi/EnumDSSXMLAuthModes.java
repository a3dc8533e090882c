package com.ralrerix.webapi;

/**
 *  Authentication modes
 */
public interface EnumDSSXMLAuthModes{
	/**
     * standard authentication mode
     */
	public static final int DssXmlAuthStandard = 1;
	/**
     * NT credential mode
     */
	public static final int DssXmlAuthNTCredential = 2;
	/**
     * pass through mode
     */
	public static final int DssXmlAuthPassThrough = 4;
	/**
     * anonymous mode
     */
	public static final int DssXmlAuthAnonymous = 8;
	/**
     * LDAP Authentication mode
     */
	public static final int DssXmlAuthLDAP = 16;
	/**
     * Warehouse Pass through mode
     */
	public static final int DssXmlAuthWarehousePassthrough = 32;  // Warehouse Pass through mode
	/**
     * Simple Security Plug In mode
     */
	public static final int DssXmlAuthSimpleSecurityPlugIn = 64;
	/**
     * @deprecated use DssXmlAuthSimpleSecurityPlugIn instead.
     */
	public static final int DssXmlAuthTrusted = 64;
	/**
     * Integrated mode
     */
	public static final int DssXmlAuthIntegrated = 128;
}
