package com.ralrerix.web.app;

/**
 * Flags selecting which sorts of debug data are written to the log.
 * The value is a bitmask, so flags can be combined.
 *
 */
public interface EnumWebAppDebugFlags {
	/** Dump Bean XML */
	static final int DebugFlagBeanXml = 0x00000001;

	/** Dump Bean State */
	static final int DebugFlagBeanState = 0x00000002;

	/** Dump Both Bean XML and State */
	static final int DebugFlagBeanAll = 0x00000003;

	/** Dump JSBundles */
	static final int DebugFlagJsBundles = 0x00000004;

	/** Dump JSON to Client */
	static final int DebugFlagJsonBlocks = 0x00000008;

	/** Dump LogRecord headers */
	static final int DebugFlagLogRecord = 0x00000010;

	/** Dump values passed in to Transforms */
	static final int DebugFlagTransformParameters = 0x00000100;

    /** Dump values passed in to the Transforms, an alias for DebugFlagTransformParameters */
    static final int DebugFlagTransformAll = DebugFlagTransformParameters;

	/** Dump values from HttpServletRequest and Page Request to Log */
	static final int DebugFlagPageRequestKeys = 0x00001000;

	/** Dump Page Browser Settings to Log */
	static final int DebugFlagPageBrowserSettings = 0x00002000;

	/** Dump Page Request Keys and Browser Settings to Log */
	static final int DebugFlagPageAll = DebugFlagPageRequestKeys | DebugFlagPageBrowserSettings;

	/** Turn on all flags */
	static final int DebugFlagAll = 0xffff;

	/** Default value meaning "no logging" */
	static final int DebugFlagNone = 0x00000000;

}
