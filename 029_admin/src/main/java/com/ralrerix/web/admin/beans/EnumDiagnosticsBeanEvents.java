/*
 * Holds the integer ids for the diagnostics page events (save, show, navigate, sort and load
 * defaults, 62001 to 62005) and for their arguments. Argument ids restart at 62001 and run to
 * 62024, so event and argument ids overlap and each must be read within its own set.
 */
package com.ralrerix.web.admin.beans;

public interface EnumDiagnosticsBeanEvents
{
    public static final int WebEventDiagnosticsSave = 62001;
    public static final int WebEventDiagnosticsShow = 62002;
    public static final int WebEventDiagnosticsNavigate = 62003;
    public static final int WebEventDiagnosticsSort = 62004;
    public static final int WebEventLoadDefaults = 62005;

    public final static int WebEventArgumentDiagnosticsType = 62001;
    public final static int WebEventArgumentDiagnosticsLevel = 62002;
    public final static int WebEventArgumentDiagnosticsLogFile = 62003;
    public final static int WebEventArgumentDiagnosticsSetupFile = 62004;
    public final static int WebEventArgumentDiagnosticsDisplay = 62005;
    /**
     * The date range arrives as six separate arguments, day, month and year for each end, matching
     * the six date setters on DiagnosticsBean.
     */
    public final static int WebEventArgumentDiagnosticsFromDay = 62006;
    public final static int WebEventArgumentDiagnosticsFromMonth = 62007;
    public final static int WebEventArgumentDiagnosticsFromYear = 62008;
    public final static int WebEventArgumentDiagnosticsToDay = 62009;
    public final static int WebEventArgumentDiagnosticsToMonth = 62010;
    public final static int WebEventArgumentDiagnosticsToYear = 62011;
    public final static int WebEventArgumentDiagnosticsPageNumber = 62012;
    public final static int WebEventArgumentDiagnosticsSortOrder = 62013;
    public final static int WebEventArgumentDiagnosticsStatisticsMode = 62014;
    public final static int WebEventArgumentDiagnosticsStatisticsFile = 62015;

    /**
     * Arguments for editing an advanced logger: user, package, pattern, XML API user, level and
     * the logger itself.
     */
    public final static int WebEventArgumentDiagnosticsAdvancedLoggerUser = 62016;
    public final static int WebEventArgumentDiagnosticsAdvancedLoggerPackage = 62017;
    public final static int WebEventArgumentDiagnosticsAdvancedLoggerPattern = 62018;
    public final static int WebEventArgumentDiagnosticsAdvancedLoggerXMLAPIUser = 62019;
    public final static int WebEventArgumentDiagnosticsAdvancedLoggerLevel = 62020;
    public final static int WebEventArgumentDiagnosticsAdvancedLogger = 62021;

    /**
     * Count and limit correspond by name to the fileH.count and fileH.limit property keys in
     * DiagnosticsBean.
     */
    public final static int WebEventArgumentDiagnosticsCount = 62022;
    public final static int WebEventArgumentDiagnosticsLimit = 62023;
    public final static int WebEventArgumentDiagnosticsFlashProfiler = 62024;
}
