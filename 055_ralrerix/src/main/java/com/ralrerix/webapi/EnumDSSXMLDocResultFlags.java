package com.ralrerix.webapi;

/**
 * Result content flags. Each value is a power of two, so callers can OR several together and test
 * each one with a mask.
 */
public interface EnumDSSXMLDocResultFlags {
    public static final int DssXmlDocResultDefinition              = 1;         // include Document Definition
    public static final int DssXmlDocResultData                    = 2;         // include Data export in InstanceDefn
    public static final int DssXmlDocResultResults                 = 4;         // include Results in InstanceDefn
    public static final int DssXmlDocResultID                      = 8;         // generate ID
    public static final int DssXmlDocResultDates                   = 16;        // include document dates and owner info
    public static final int DssXmlDocResultBrowser                 = 32;        // include Browser Information
    public static final int DssXmlDocResultProperties              = 64;        // include Properties Information
    /**
     * Both status flags are defined as bit 25.
     */
    public static final int DssXmlDocResultStatusOnly              = 1 << 25;        // just get Token - do not generate anything in response but the Statuses - for all elements
    public static final int DssXmlDocResultStatusOnlyIfNotReady    = 1 << 25;        // do not band any results back, just the statuses, unless not ready; in that case only Definition + Status are sent (no token)
    public static final int DssXmlDocResultInboxMessage            = 1 << 27;
    /**
     * 1 << 31 sets the int sign bit, so this constant is negative. Test it with a mask; a
     * greater-than-zero check misses it.
     */
    public static final int DssXmlDocResultPreserve                = 1 << 31;        // for Preserving InstanceID
    
}
