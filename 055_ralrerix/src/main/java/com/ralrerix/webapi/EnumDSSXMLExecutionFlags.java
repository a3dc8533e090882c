package com.ralrerix.webapi;

/**
 * Report execution option bits, combined with OR. Each option must keep a distinct bit position.
 */
public interface EnumDSSXMLExecutionFlags {
    public static final int DssXmlExecutionFresh              = 1 << 0;         // perform a fresh execution - ignore caches, assuming a default value for the prompts
    public static final int DssXmlExecutionDefaultPrompt      = 1 << 1;         // provide only default values for the prompts - do not ask them back if there are any, just continue execution automatically
    public static final int DssXmlExecutionUseCache           = 1 << 7;         // check cache to see if it can be used
    public static final int DssXmlExecutionUpdateCache        = 1 << 8;
    public static final int DssXmlExecutionInboxKeepAsIs      = 1 << 10;         // save to inbox an existing instance
    public static final int DssXmlExecutionSaveToInbox        = 1 << 11;        // generate the instance and save to inbox
    public static final int DssXmlExecutionResolve            = 1 << 16;        // return the fully resolved document definition
    public static final int DssXmlExecutionGenerateSQL        = 1 << 17;        // perform SQL generation on the server
    public static final int DssXmlExecutionCheckWebCache      = 1 << 24;        // check cache on the Web Server only
    public static final int DssXmlExecutionUseWebCacheOnly    = 1 << 25;        // never forward report to intelligence
    public static final int DssXmlExecutionGenerateDatamart   = 1 << 26;        // for generating SQL against a datamart
    /**
     * Bit 31 is the int sign bit, so this constant is negative. Test it with a mask.
     */
    public static final int DssXmlExecutionSubsetting         = 1 << 31;
    /**
     * Bits 27 and 28 are declared below bit 31 but are separate bits from it.
     */
    public static final int DssXmlExecutionReBuildPreviewOnly = 1 << 28;        // If set the server will only rebuild dom, dom.msg, .ddp files(if prompted)
    public static final int DssXmlExecutionDrillByManipulation= 1 << 27;        // If the template manipulation is supported by client (drill to pivot page by etc.), this flag is necessary in order to generate the target report definition

}
