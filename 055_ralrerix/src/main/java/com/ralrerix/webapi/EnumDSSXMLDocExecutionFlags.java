package com.ralrerix.webapi;

/**
 * Document execution options. Each value is a single bit, so callers combine them with OR and test
 * them with AND.
 */
public interface EnumDSSXMLDocExecutionFlags {
    public static final int DssXmlDocExecutionFresh              = 1;         // perform a fresh execution - ignore caches, assuming a default value for the prompts
    public static final int DssXmlDocExecutionHTML               = 2;         // generate results back as HTML (uses transforms in tarification pool) - supply the matched documentStylename attribute in the result element if this mode is requested
    public static final int DssXmlDocExecutionXML                = 4;         // generate results back as XML (full XML with all error messages detailing at element/attribute level what the message was)
    /**
     * Bit 17 must not overlap any other flag here. Adding a flag on a bit that is already taken
     * would make the two options indistinguishable.
     */
    public static final int DssXmlDocExecutionResolve            = 1 << 17;      // Does not execute the document but plugin prompt answers. This flag must be used together with 'AP' under taskInfo
    public static final int DssXmlDocExecutionInboxKeepAsIs      = 1 << 5;         // save to inbox an existing instance
    public static final int DssXmlDocExecutionSaveToInbox        = 1 << 6;         // generate the instance and save to inbox
    /**
     * Bits 24 and 25 match the bits of the two web cache flags in the report execution flags.
     */
    public static final int DssXmlDocExecutionCheckWebCache      = 1 << 24;         // It will check instance on Web Cache before attempt to contact Intelligence Server
    public static final int DssXmlDocExecutionUseWebCacheOnly    = 1 << 25;         // It will check instance ONLY on Web Cache and return
}
