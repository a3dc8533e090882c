package com.ralrerix.web.beans;

/**
 * The {@code EnumSecurityPluginProvidersBase} is for list type strings about the security plugin providers.
 * <p>
 * The class provides the following enumerations:
 * <ul>
 * <li>Custom Plug In provider.</li>
 * <li>Oblix Plug In provider.</li>
 * <li>SiteMineder Plug In provider.</li>
 * <li>Tivoli Plug In provider.</li>
 * <li>Property file name of Custom Plug In.</li>
 * <li>Property file name of Oblix Plug In.</li>
 * <li>Property file name of SiteMineder Plug In.</li>
 * <li>Property file name of Tivoli Plug In.</li>
 * <li>login information name of the plug In provider.</li>
 * </ul>
 * </p>
 */
public interface EnumSecurityPluginProvidersBase { 

    /**
     * The enumeration variable 
     * represents property file name of Tivoli Plug In (tivoli_security).
     */
    //$NON-NLS-START$
    public static final String Tivoli_Filename = "tivoli_security";
    //$NON-NLS-END$

    /**
     * The enumeration variable 
     * represents property file name of SiteMineder Plug In (siteminder_security).
     */
    //$NON-NLS-START$
    public static final String SiteMinder_Filename = "siteminder_security";
    //$NON-NLS-END$

    /**
     * The enumeration variable 
     * represents property file name of Custom Plug In (custom_security).
     */
    //$NON-NLS-START$
    public static final String Custom_Filename = "custom_security";
    //$NON-NLS-END$

    /**
     * The enumeration variable 
     * represents property file name of Oblix Plug In (oblix_security).
     */
    //$NON-NLS-START$
    public static final String Oblix_Filename = "oblix_security";
    //$NON-NLS-END$

    /**
     * The enumeration variable
     * represents login information name of the plug In provider (LoginParam).
     */
    //$NON-NLS-START$
    public static final String LOGIN_PARAM_NAME = "LoginParam"; //$NON-NLS-1$
    //$NON-NLS-END$

    /**
     * The enumeration variable
     * represents distinguished name of LDAP Plug In (DistinguishedName).
     */
    //$NON-NLS-START$
    public static final String LDAP_DISTINGUISHED_NAME = "DistinguishedName"; //$NON-NLS-1$
    //$NON-NLS-END$

    /**
     * The enumeration variable
     * represents encoding method turned to the plug In provider (EncodingMethod).
     */
    //$NON-NLS-START$
    public static final String ENCODING_METHOD_NAME = "EncodingMethod"; //$NON-NLS-1$
    //$NON-NLS-END$

    /**
     * The enumeration variable
     * represents Tivoli Plug In provider(1).
     */
    public static final int Tivoli = 1;

    /**
     * The enumeration variable
     * represents SiteMineder Plug In provider(2).
     */
    public static final int SiteMinder = 2;

    /**
     * The enumeration variable
     * represents Custom Plug In provider(3).
     */
    public static final int Custom = 3;

    /**
     * The enumeration variable
     * represents Oblix Plug In provider(4).
     */
    public static final int Oblix = 4;

}
