/*
 * Numbers well-known folders consecutively from 1 to 57, grouped by area: public folders, their
 * template counterparts, profile folders, schema folders, the root, then schema function and
 * operator subfolders and auto styles. DssXmlFolderNameMaximum follows as 58, one past the last
 * folder. No constant uses 0.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLFolderNames {
    /**
     * The nine public folders take 1 through 9, in the same order as the nine template folders
     * that follow.
     */
    public static final int DssXmlFolderNamePublicObjects                     = 1;
    public static final int DssXmlFolderNamePublicConsolidations              = 2;
    public static final int DssXmlFolderNamePublicCustomGroups                = 3;
    public static final int DssXmlFolderNamePublicFilters                     = 4;
    public static final int DssXmlFolderNamePublicMetrics                     = 5;
    public static final int DssXmlFolderNamePublicPrompts                     = 6;
    public static final int DssXmlFolderNamePublicReports                     = 7;
    public static final int DssXmlFolderNamePublicSearches                    = 8;
    public static final int DssXmlFolderNamePublicTemplates                   = 9;
    /**
     * Each template folder is its public counterpart plus 9: PublicObjects 1 becomes
     * TemplateObjects 10, and PublicReports 7 becomes TemplateReports 16.
     */
    public static final int DssXmlFolderNameTemplateObjects                   = 10;
    public static final int DssXmlFolderNameTemplateConsolidations            = 11;
    public static final int DssXmlFolderNameTemplateCustomGroups              = 12;
    public static final int DssXmlFolderNameTemplateFilters                   = 13;
    public static final int DssXmlFolderNameTemplateMetrics                   = 14;
    public static final int DssXmlFolderNameTemplatePrompts                   = 15;
    public static final int DssXmlFolderNameTemplateReports                   = 16;
    public static final int DssXmlFolderNameTemplateSearches                  = 17;
    public static final int DssXmlFolderNameTemplateTemplates                 = 18;
    /**
     * Five profile folders occupy 19 through 23.
     */
    public static final int DssXmlFolderNameProfileObjects                    = 19;
    public static final int DssXmlFolderNameProfileReports                    = 20;
    public static final int DssXmlFolderNameProfileAnswers                    = 21;
    public static final int DssXmlFolderNameProfileFavorites                  = 22;
    public static final int DssXmlFolderNameProfileOther                      = 23;
    /**
     * Schema folders run from 24 to 38, starting with the schema objects folder itself.
     */
    public static final int DssXmlFolderNameSchemaObjects                     = 24;
    public static final int DssXmlFolderNameSchemaAttributeForms              = 25;
    public static final int DssXmlFolderNameSchemaAttributes                  = 26;
    public static final int DssXmlFolderNameSchemaColumns                     = 27;
    public static final int DssXmlFolderNameSchemaDataExplorer                = 28;
    public static final int DssXmlFolderNameSchemaFacts                       = 29;
    public static final int DssXmlFolderNameSchemaFunctions                   = 30;
    public static final int DssXmlFolderNameSchemaHierarchies                 = 31;
    public static final int DssXmlFolderNameSchemaPartitionFilters            = 32;
    public static final int DssXmlFolderNameSchemaPartitionMappings           = 33;
    public static final int DssXmlFolderNameSchemaSubtotals                   = 34;
    public static final int DssXmlFolderNameSchemaTables                      = 35;
    public static final int DssXmlFolderNameSchemaWarehouseTables             = 36;
    public static final int DssXmlFolderNameSchemaTransformationAttributes    = 37;
    public static final int DssXmlFolderNameSchemaTransformations             = 38;
    /**
     * The root folder sits at 39, between the main schema folders and the function subfolders, not
     * at the start of the numbering.
     */
    public static final int DssXmlFolderNameRoot                              = 39;
    /**
     * Codes 40 to 47 cover the nested functions folder and the basic, date and time, internal,
     * null and zero, OLAP, rank and n-tile, and string function groups.
     */
    public static final int DssXmlFolderNameSchemaFunctionsNested             = 40;
    public static final int DssXmlFolderNameSchemaBasicFunctions              = 41;
    public static final int DssXmlFolderNameSchemaDateAndTimeFunctions        = 42;
    public static final int DssXmlFolderNameSchemaInternalFunctions           = 43;
    public static final int DssXmlFolderNameSchemaNullZeroFunctions           = 44;
    public static final int DssXmlFolderNameSchemaOlapFunctions               = 45;
    public static final int DssXmlFolderNameSchemaRankAndNTileFunctions       = 46;
    public static final int DssXmlFolderNameSchemaStringFunctions             = 47;
    /**
     * Operators take 48, with arithmetic, comparison, comparison-for-rank and logical operators at
     * 49 to 52.
     */
    public static final int DssXmlFolderNameSchemaOperators                   = 48;
    public static final int DssXmlFolderNameSchemaArithmeticOperators         = 49;
    public static final int DssXmlFolderNameSchemaComparisonOperators         = 50;
    public static final int DssXmlFolderNameSchemaComparisonForRankOperators  = 51;
    public static final int DssXmlFolderNameSchemaLogicalOperators            = 52;
    /**
     * Plug-in packages take 53, and the financial, math and statistical function folders take 54
     * to 56.
     */
    public static final int DssXmlFolderNameSchemaPlugInPackages              = 53;
    public static final int DssXmlFolderNameSchemaFinancialFunctions          = 54;
    public static final int DssXmlFolderNameSchemaMathFunctions               = 55;
    public static final int DssXmlFolderNameSchemaStatisticalFunctions        = 56;
    /**
     * Auto styles, at 57, is the highest folder code.
     */
    public static final int DssXmlFolderNameAutoStyles                        = 57;
    /**
     * Maximum is 58, one more than the highest folder code 57, so a code c matches one of these
     * folders when 1 <= c < 58.
     */
    public static final int DssXmlFolderNameMaximum                           = 58;
}
