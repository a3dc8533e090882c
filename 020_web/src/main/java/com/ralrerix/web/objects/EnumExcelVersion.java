package com.ralrerix.web.objects;

/**
 * The versions of Excel an export can be written for, numbered 1 to 5; 4 is the Excel 2007 (xlsx)
 * format. formalizeVersion turns a version, as set on export settings or read from the
 * exportExcelVersion preference, into the value sent to the server.
 */
public class EnumExcelVersion {

    /** The lowest version number. */
    public static final int MIN_VERSION = 1;

    /** The highest version number. */
    public static final int MAX_VERSION = 5;

    /** The version used when none, or no valid one, is given; the subscription default too. */
    public static final int DEFAULT_VERSION = 1;

    private EnumExcelVersion() {
    }

    /**
     * @param version a version number.
     * @return the version as sent to the server; the default version when it is out of range.
     */
    public static String formalizeVersion(int version) {
        return String.valueOf(version >= MIN_VERSION && version <= MAX_VERSION ? version : DEFAULT_VERSION);
    }

    /**
     * @param version a version number as text, possibly null or empty.
     * @return the version as sent to the server; the default version when the text is not a
     *         version number in range.
     */
    public static String formalizeVersion(String version) {
        if (version == null) {
            return formalizeVersion(DEFAULT_VERSION);
        }
        try {
            return formalizeVersion(Integer.parseInt(version.trim()));
        } catch (NumberFormatException e) {
            return formalizeVersion(DEFAULT_VERSION);
        }
    }
}
