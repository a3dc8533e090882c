package com.ralrerix.webapi;

/** 
 *  Types of DSS functions used in filters.<br>
 *
 *  <p>
 *  Example 1:
 *  <br><br> To create a predicate "Age > 21": <br>
 * <code>
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionGreater
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( "21" )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "\"Age\"@ID > '21'" 
 * <br> </code>
 * </p>
 * <p> 
 * Example 2:<br><br>To create "In" predicate "Age in (21, 23)":<br>
 * <code>
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionIn
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( "21,23" )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "\"Age\"@ID in ('21','23')"
 * <br> </code>
 * </p>
 * <p> 
 * Example 3:<br><br>To create "In" sub-query predicate "Age in (Age > 45)":<br>
 * <code>
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionIn
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( FilterDef )
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
 * <br> &nbsp;&nbsp;&nbsp;&nbsp; "\"Age\"@ID in (SELECT DISTINCT orig0.LOOKUP_YEAR@8 AS ATTRIBUTE_3907_1 ... )"
 * <br> </code>
 * </p>
 * 
 * 
 */
public interface EnumDSSXMLFunction
{

   /** 
    * Custom DSS function.
    */
   public static final int DssXmlFunctionCustom = -1;

   /** 
    *  Reserved keyword.
    */
   public static final int DssXmlFunctionReserved = 0;
   
   /** <p>
    *  Addition operator. This is the 2-argument addition operator of the arithmetic operators.
    *  </p>
    *  <p>
    *  Access Name: +
    *  </p>
    *  <p>
    *  C++ Name: AddOperator
    *  </p>
    *  <p>
    *  Example: To create a predicate "Age + 5 &gt; 45": 
    *  <br><br>
    * <code>
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionPlus
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( 5 )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "*_SYSOP PREDICATE1(,,,)\"Age\" ATC FunctionName=\"+\" TYPE=\"ArithReal\" (,,0) (\"Age\",136,0) Value:5,1,0 Computed:9,1,0"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "((INTEGER)((\"ORIG0\".\"LOOKUP_YEAR\"+5))) AS \"Predicate1\""
    * <br> </code>
    * </p> 
    */
   public static final int    DssXmlFunctionPlus                 = 1;  // +

   /** 
    *  Subtraction operator. This is the 2-argument subtraction operator of the arithmetic operators.
    */
   public static final int    DssXmlFunctionMinus                = 2;  // -

   /** 
    *  <p>
    *  Multiplication operator. 
    *  Another multiplication operator DssXMLFunctionMultiply = 136.
    *  </p>
    *  <p>
    *  Example:
    *  <br><br> To create a predicate "Age * 5 = 50": <br>
    * <code>
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionTimes
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( 5 )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "*_SYSOP PREDICATE1(,,,)\"Age\" ATC FunctionName=\"*\" TYPE=\"ArithReal\" (,,0) (\"Age\",136,0) Value:5,1,1 Computed:9,1,0"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "((INTEGER)((\"ORIG0\".\"LOOKUP_YEAR\"*5))) AS \"Predicate1\""
    * <br> </code>
    * </p>
    */
   public static final int    DssXmlFunctionTimes                = 3;  // *

   /** 
    *  <p>
    *  Division operator. 
    *  </p>
    * <p>
    *  Example:
    *  <br><br> To create a predicate "Age / 5 = 10": <br>
    * <code>
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionDivide
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( 5 )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "*_SYSOP PREDICATE1(,,,)\"Age\" ATC FunctionName=\"/\" TYPE=\"ArithReal\" (,,0) (\"Age\",136,0) Value:5,1,2 Computed:9,1,0"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "((INTEGER)((\"ORIG0\".\"LOOKUP_YEAR\"/5)))  AS \"Predicate1\""
    * <br> </code>
    * </p>
    */
   public static final int    DssXmlFunctionDivide               = 4;  // /

   /** 
    *  Unary minus operator. This is the 1-argument subtraction operator of the arithmetic operators.
    */
   public static final int    DssXmlFunctionUnaryMinus           = 5;

   /** 
    *  Equal operator. This is the equal-to operator of the comparison operators. 
    *  This comparison is independent of case.
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
    *  <br>"Predicate1"
    *  <br>FunctionDef.createExpressionString( new ObjectFormDef("Age") )
    *  <br>FunctionDef.createExpressionString( 5 )
    *  <br>"Predicate1"
    *  <br>"\"Age\"@ID = '5'"
    *  </code>
    * </p> 
    */
   public static final int    DssXmlFunctionEquals               = 6;  // =

   /** 
    *  Not equal operator. This is the not-equal-to operator of the comparison operators. 
    *  This comparison is independent of case.
    */
   public static final int    DssXmlFunctionNotEqual             = 7;  // <>

   /** 
    *  <p>
    *  Greater operator. This is the greater-than operator of the comparison operators.
    *  </p>
    *  <p>
    *  Example: <br> To create a predicate "Age > 23": <br>
    *  <br><br>
    * <code>
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; EnumDSSXMLFunction.DssXmlFunctionGreater
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; FunctionDef.createExpressionString( new ObjectFormDef("Age") )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp;  FunctionDef.createExpressionString( 23 )
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "Predicate1"
    * <br> &nbsp;&nbsp;&nbsp;&nbsp; "\"Age\"@ID > '23'"
    * <br> </code>
    * </p> 
    */
   public static final int    DssXmlFunctionGreater              = 8;  // >

   /** 
    *  Less operator. This is the less-than operator of the comparison operators. 
    */
   public static final int    DssXmlFunctionLess                 = 9;  // <

   /** 
    *  Greater-or-equal operator. This is the greater-than or  equal-to operator of the comparison operators. 
    */
   public static final int    DssXmlFunctionGreaterEqual         = 10; // >=

   /** 
    *  Less-or-equal operator. This is the less-than or  equal-to operator of the comparison operators. 
    */
   public static final int    DssXmlFunctionLessEqual            = 11; // <=

   
   /** 
    *  Sum aggregation function. 
    *  Usually Sum is a Report Function instead of predicate function. To create a predicate function of
    *  "Sum(Age, Distinct) > 45".
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionGreater
    *  <br>"Predicate1"
    *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
    *  <br>FunctionDef.createExpressionString( 45 )
    *  <br>"Predicate1"
    *  <br>"SUM(\"Age\"@ID FOR DISTINCT) > '45'"
    *  </code>
    *  </p>
    */
   public static final int    DssXmlFunctionSum                  = 12;

   /** 
    *  Count aggregation function. 
    *   Usually Count is a Report Function instead of predicate function. To create a predicate "Count(Metric1) = 6".
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
    *  <br>"Predicate1"
    *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
    *  <br>FunctionDef.createExpressionString( 6 )
    *  <br>"Predicate1"
    *  <br>"COUNT(\"Metric1\"@ID) = '6'"
    *  </code>
    *  </p>
    */
   public static final int    DssXmlFunctionCount                = 13;

   /** 
    *  Average aggregation function. 
    *   Usually Avg is a Report Function instead of predicate function. To create a predicate "Avg(Metric1) = 6".
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
    *  <br>"Predicate1"
    *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
    *  <br>FunctionDef.createExpressionString( 6 )
    *  <br>"Predicate1"
    *  <br>"AVG(\"Metric1\"@ID) = '6'"
    *  </code>
    *  </p>
    */
   public static final int    DssXmlFunctionAvg                  = 14;

   /** 
    *  Minimum aggregation function. 
    *  Usually Min is a Report Function instead of predicate function. To create a predicate "Min(Metric1) = 6".
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
    *  <br>"Predicate1"
    *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
    *  <br>FunctionDef.createExpressionString( 6 )
    *  <br>"Predicate1"
    *  <br>"MIN(\"Metric1\"@ID) = '6'"
    *  </code>
    *  </p>
    */
   public static final int    DssXmlFunctionMin                  = 15;

   /** 
    *  Maximum aggregation function. 
    *  Usually Max is a Report Function instead of predicate function. To create a predicate "Max(Metric1) = 6".
    *  <p>
    *  <code>
    *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
    *  <br>"Predicate1"
    *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
    *  <br>FunctionDef.createExpressionString( 6 )
    *  <br>"Predicate1"
    *  <br>"MAX(\"Metric1\"@ID) = '6'"
    *  </code>
    *  </p>
    */
   public static final int    DssXmlFunctionMax                  = 16;

   /** 
    * <p>
    * Between operator: This is the between operator of the comparison operators. 
    * </p> 
    * <p>
    * Example: <br> To create a predicate "Age between 35 and 45": <br>
    * <br><br>
    * <code>
    * <br> EnumDSSXMLFunction.DssXmlFunctionBetween, 
    * <br> "Predicate1", 
    * <br> FunctionDef.createExpressionString( new ObjectFormDef("Age") ),
    * <br> FunctionDef.createExpressionString(35), 
    * <br> FunctionDef.createExpressionString(45), 
    * <br> "Predicate1", 
    * <br> "\"Age\"@ID between '35' and '45'"
    * <br> </code>
    * </p>
    */
   public static final int    DssXmlFunctionBetween              = 17; // between

   /** 
    *  Like operator: This is the Like operator of the comparison operators.
    *  This comparison is independent of case. 
    */
   public static final int    DssXmlFunctionLike                 = 18; // like

   /** 
    *  And operator. This is the And operator of the logical operators. 
    */
   public static final int    DssXmlFunctionAnd                  = 19;

   /** 
    *  Or operator. This is the Or operator of the logical operators.
    */
   public static final int    DssXmlFunctionOr                   = 20;

   /** 
    *  Not operator. This is the Not operator of the logical operators.
    */
   public static final int    DssXmlFunctionNot                  = 21;

   /** 
    * <p>
    * "In" operator: This is the In operator of the logical operators. 
    * </p>
    * <p>
    * Example: <br> To create predicate "age in (21, 23)": <br>
    * <br><br>
    * <code>
    * <br> EnumDSSXMLFunction.DssXmlFunctionIn,
    * <br> "Predicate1", 
    * <br> FunctionDef.createExpressionString( new ObjectFormDef("Age") ),
    * <br> FunctionDef.createExpressionString("21,23"), 
    * <br> "Predicate1",
    * <br> "\"Age\"@ID in ('21','23')"
    * <br> </code>
    * </p>
    */
   public static final int    DssXmlFunctionIn                   = 22;

   /** 
    * <p>
    * "Rank" operator: This is the Rank operator of the comparison for rank operators. 
    * </p>
    * <p>
    * Example: <br> To create predicate "Age rank by Profit less than 5": <br>
    * <br><br>
    * <code>
    * <br> EnumDSSXMLFunction.DssXmlFunctionLess, 
    * <br> "Predicate1", 
    * <br> FunctionDef.createExpressionString( createRankBy() )
    * <br> FunctionDef.createExpressionString(5), 
    * <br> "Predicate1", 
    * <br> "SUM(\"Profit\"@ID) < '5' BY OLAP (\"Age\"@ID)"
    * <br> </code>
    * </p>
    */
   public static final int    DssXmlFunctionRank                 = 23;

   /** 
    *  Abs Function operator: This is the absolute value function of the math functions. 
    */
   public static final int    DssXmlFunctionAbs                  = 24;

   /** 
    *  Running sum function: Running sum function for OLAP service.
    */
   public static final int    DssXmlFunctionRunningSum           = 25;

   /** 
    *  Running average: Running average function for OLAP service.
    */
   public static final int    DssXmlFunctionRunningAvg           = 26;

   /** 
    *  Moving sum: Moving sum function for OLAP service 
    */
   public static final int    DssXmlFunctionMovingSum            = 28;

   /** 
    *  Moving average: Moving average function for OLAP service 
    */
   public static final int    DssXmlFunctionMovingAvg            = DssXmlFunctionMovingSum - 1;

   /** 
     *  Product: Product aggregation function. 
     *  Usually Product is a Report Function instead of predicate function. To create a predicate "Product(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"PRODUCT(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     */
   public static final int    DssXmlFunctionProduct              = 29;

   /** 
     *  Median: Median aggregation function. 
     *  Usually Median is a Report Function instead of predicate function. To create a predicate "Median(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"MEDIAN(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     */
   public static final int    DssXmlFunctionMedian                 = 30;

   /** 
     *  Statistical function: Mode aggregation function. 
     *  Usually Mode is a Report Function instead of predicate function. To create a predicate "Mode(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"MODE(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     * 
     */
   public static final int    DssXmlFunctionMode                   = 31;

   /** 
     *  Standard deviation function: StDev aggregation function. 
     *  Usually StDev is a Report Function instead of predicate function. To create a predicate "StDev(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"STDEV(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     */
   public static final int    DssXmlFunctionStdev                = 32;

   /** 
     *  Variance: Variance aggregation function. 
     *  Usually Variance is a Report Function instead of predicate function. To create a predicate "Var(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"VAR(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     */
   public static final int    DssXmlFunctionVar                    = 33;

   /** 
     *  Statistical function: GeoMean aggregation function. 
     *  Usually GeoMean is a Report Function instead of predicate function. To create a predicate "GeoMean(Metric1) = 6".
     *  <p>
     *  <code>
     *  <br>EnumDSSXMLFunction.DssXmlFunctionEquals
     *  <br>"Predicate1"
     *  <br> FunctionDef.createExpressionString( createFunctionDef1() )
     *  <br>FunctionDef.createExpressionString( 6 )
     *  <br>"Predicate1"
     *  <br>"GEOMEAN(\"Metric1\"@ID) = '6'"
     *  </code>
     *  </p>
     */
   public static final int    DssXmlFunctionGeomean              = 34;
   
   /**
    * These five values repeat the comparisons at 6, 7, 10, 11 and 17 under separate ids. Matching
    * only the plain ids misses predicates built with these.
    */
   public static final int    DssXmlFunctionEqualEnhanced        = 35;  // =
   public static final int    DssXmlFunctionNotEqualEnhanced     = 36;  // <>
   public static final int    DssXmlFunctionGreaterEqualEnhanced = 37;  // >=
   public static final int    DssXmlFunctionLessEqualEnhanced    = 38;  // <=
   /**
    * The neighbouring comment says this variant compares with case sensitivity. Plain Between at
    * 17 has no such note.
    */
   public static final int    DssXmlFunctionBetweenEnhanced      = 39; // between, with case sensitive
   /**
    * Banding functions take the ids 40 to 42. A fourth banding id, DssXmlFunctionBandingM, is 137,
    * outside this run, so a check for banding by range 40 to 42 misses it.
    */
   public static final int    DssXmlFunctionBanding              = 40;
   public static final int    DssXmlFunctionBandingC             = 41;

   /**
    * Last of the three adjacent banding ids.
    */
   public static final int    DssXmlFunctionBandingP             = 42;
   /**
    * Negated counterpart of Like at 18. The two ids are not adjacent.
    */
   public static final int    DssXmlFunctionNotLike              = 43; // not like
   /**
    * Negated counterpart of Between at 17. The case-sensitive negated form is the separate id 71.
    */
   public static final int    DssXmlFunctionNotBetween           = 44; // not between
   /**
    * Intersect and IntersectIn take adjacent ids 45 and 46.
    */
   public static final int    DssXmlFunctionIntersect            = 45;
   /**
    * Second of the two intersect ids.
    */
   public static final int    DssXmlFunctionIntersectIn          = 46;
   /** 
   *  Null-to-zero conversion function of the analytic functions category. This function is used during report execution to ensure that null values are converted to zeros. Attributes that reference the Null-to-Zero functions in the user interface are part of this category.
   */
   public static final int    DssXmlFunctionNullToZero           = 47;
   /** 
   Zero-to-Null conversion function of the analytic functions category. This function is used during report execution to ensure that zero values are converted to null. Attributes that reference the Zero-to-Null function in the user interface are part of this category.
   */
   public static final int    DssXmlFunctionZeroToNull           = 48;
   /**
    * The Apply functions take the adjacent ids 49 to 53.
    */
   public static final int    DssXmlFunctionApplySimple          = 49;
   /**
    * Aggregating member of the Apply group 49 to 53.
    */
   public static final int    DssXmlFunctionApplyAggregation     = 50;
   /**
    * Logical member of the Apply group.
    */
   public static final int    DssXmlFunctionApplyLogic           = 51;

   /**
    * Comparison member of the Apply group.
    */
   public static final int    DssXmlFunctionApplyComparison      = 52;
   /**
    * Last id in the Apply group 49 to 53.
    */
   public static final int    DssXmlFunctionApplyRelative        = 53;
   /**
    * IsNull and IsNotNull are adjacent, 54 and 55.
    */
   public static final int    DssXmlFunctionIsNull               = 54;
   /**
    * Negated counterpart of IsNull at 54.
    */
   public static final int    DssXmlFunctionIsNotNull            = 55;
   /**
    *  UCASE function: upper case function.
    */
   public static final int    DssXmlFunctionUcase                = 56;  // ucase
   
   /**
    * Negated counterpart of In at 22. Code that handles In by id has to list 57 separately.
    */
   public static final int    DssXmlFunctionNotIn                = 57; // not In
   /**
    * NTile variants are split: 58 here, and 87 and 88 further down.
    */
   public static final int    DssXmlFunctionNTile                = 58; // N tile
   /**
    * Percentile sits between the NTile id and the moving functions.
    */
   public static final int    DssXmlFunctionPercentile           = 59; // Percentile
   /**
    * Moving functions are not one block. Sum is 28 and Avg is 27, while these take 60 to 65 and
    * the population form of standard deviation is 86.
    */
   public static final int    DssXmlFunctionMovingMax            = 60; // Moving Max
   /**
    * Moving Min follows Moving Max at 60.
    */
   public static final int    DssXmlFunctionMovingMin            = 61; // Moving Min
   
   /**
    * Part of the second moving block, 60 to 65.
    */
   public static final int    DssXmlFunctionMovingDifference     = 62; // Moving difference
   /**
    * Sample form. The population form, MovingStdevP, is 86.
    */
   public static final int    DssXmlFunctionMovingStdev          = 63; // Moving Standard Deviation
   /**
    * Exponentially weighted forms are split: the moving one is 64 and the running one is 70.
    */
   public static final int    DssXmlFunctionExpWghMovingAvg      = 64; // Exponentially Weighted Moving Average
   /**
    * Last id of the moving block 60 to 65.
    */
   public static final int    DssXmlFunctionMovingCount          = 65; // Moving Count
   /**
    * Running functions are split as well. Sum is 25 and Avg is 26, while these take 66 to 70, and
    * the population standard deviation is 85.
    */
   public static final int    DssXmlFunctionRunningMax           = 66; // Running Max
   /**
    * Running Min follows Running Max at 66.
    */
   public static final int    DssXmlFunctionRunningMin           = 67; // Running Min
   /**
    * Sample form. The population form, RunningStdevP, is 85.
    */
   public static final int    DssXmlFunctionRunningStdev         = 68; // Running Standard Deviation
   
   /**
    * Running Count is part of the running block 66 to 70.
    */
   public static final int    DssXmlFunctionRunningCount         = 69; // Running Count
   /**
    * Last id of the running block 66 to 70.
    */
   public static final int    DssXmlFunctionExpWghRunningAvg     = 70; // Exponentially Weighted Running Average
   /**
    * Case-sensitive negated Between. It sits far from its positive form at 39 and from NotBetween
    * at 44.
    */
   public static final int    DssXmlFunctionNotBetweenEnhanced   = 71; // not between, with case sensitive
   /**
    * Concat. The variant ConcatNoBlank has the separate id 104.
    */
   public static final int    DssXmlFunctionConcat               = 72;
   /**
    * First in Range and Last in Range are adjacent, 73 and 74.
    */
   public static final int    DssXmlFunctionFirstInRange         = 73; // First in Range
   /**
    * Paired with First in Range at 73.
    */
   public static final int    DssXmlFunctionLastInRange          = 74; // Last in Range
   /**
    * Value Segment sits between the range ids and the string-match ids.
    */
   public static final int    DssXmlFunctionValueSegment         = 75; // Value Segment
   /**
    * Positive string-match tests take 76 to 78. Each negated form is exactly 3 higher, for example
    * Contains 76 becomes NotContains 79.
    */
   public static final int    DssXmlFunctionContains             = 76; // contains
   /**
    * Negated form is 80, that is 77 + 3.
    */
   public static final int    DssXmlFunctionBeginsWith           = 77; // begins with
   /**
    * Negated form is 81, that is 78 + 3.
    */
   public static final int    DssXmlFunctionEndsWith             = 78; // ends with
   /**
    * Negated form of Contains at 76.
    */
   public static final int    DssXmlFunctionNotContains          = 79; // not contains
   /**
    * Negated form of BeginsWith at 77.
    */
   public static final int    DssXmlFunctionNotBeginsWith        = 80; // not begins with
   /**
    * Negated form of EndsWith at 78, and the end of the string-match block.
    */
   public static final int    DssXmlFunctionNotEndsWith          = 81; // not ends with
   
   /**
    * Case and CaseV are adjacent ids.
    */
   public static final int    DssXmlFunctionCase                 = 82;
   /**
    * Second of the two Case ids.
    */
   public static final int    DssXmlFunctionCaseV                = 83;
   /**
    * Population form of Stdev at 32. The running and moving population forms follow at 85 and 86.
    */
   public static final int    DssXmlFunctionStdevP               = 84;
   /**
    * Population form of RunningStdev at 68.
    */
   public static final int    DssXmlFunctionRunningStdevP        = 85;
   
   /**
    * Population form of MovingStdev at 63.
    */
   public static final int    DssXmlFunctionMovingStdevP         = 86;
   /**
    * NTileS and NTileVS are variants of NTile at 58.
    */
   public static final int    DssXmlFunctionNTileS               = 87;
   /**
    * Second NTile variant.
    */
   public static final int    DssXmlFunctionNTileVS              = 88;
   /**
    * Population form of Var at 33.
    */
   public static final int    DssXmlFunctionVarP                 = 89;
   /**
    * Date and time functions run from 90 to 103. The three "current" ids are 90, 98 and 99, not
    * adjacent.
    */
   public static final int    DssXmlFunctionCurrentDate          = 90;
   
   /**
    * Date-part extraction ids run from 91 to 97.
    */
   public static final int    DssXmlFunctionDayOfMonth           = 91;
   /**
    * Date-part extraction.
    */
   public static final int    DssXmlFunctionDayOfWeek            = 92;
   /**
    * Date-part extraction.
    */
   public static final int    DssXmlFunctionDayOfYear            = 93;
   /**
    * Date-part extraction.
    */
   public static final int    DssXmlFunctionWeek                 = 94;
   /**
    * Date-part extraction.
    */
   public static final int    DssXmlFunctionMonth                = 95;
   
   /**
    * Date-part extraction.
    */
   public static final int    DssXmlFunctionQuarter              = 96;
   /**
    * Last of the date-part ids 91 to 97.
    */
   public static final int    DssXmlFunctionYear                 = 97;
   /**
    * Current date and time. It is separate from CurrentDate at 90.
    */
   public static final int    DssXmlFunctionCurrentDateTime      = 98;
   /**
    * Current time.
    */
   public static final int    DssXmlFunctionCurrentTime          = 99;

   /**
    * Time-part extraction ids run from 100 to 103.
    */
   public static final int    DssXmlFunctionHour                 = 100;
   /**
    * Time-part extraction.
    */
   public static final int    DssXmlFunctionMinute               = 101;
   /**
    * Time-part extraction.
    */
   public static final int    DssXmlFunctionSecond               = 102;
   /**
    * Last of the time-part ids.
    */
   public static final int    DssXmlFunctionMilliSecond          = 103;
   /**
    * Variant of Concat at 72 with its own id.
    */
   public static final int    DssXmlFunctionConcatNoBlank        = 104;
   
   /**
    * String functions run from 105 to 114, apart from Concat at 72, Ucase at 56 and ConcatNoBlank
    * at 104.
    */
   public static final int    DssXmlFunctionLength               = 105;
   /**
    * String function.
    */
   public static final int    DssXmlFunctionLower                = 106;
   /**
    * Trim variants are 107, 109 and 112.
    */
   public static final int    DssXmlFunctionLTrim                = 107; 
   /**
    * String function.
    */
   public static final int    DssXmlFunctionPosition             = 108;
   /**
    * Trim variant.
    */
   public static final int    DssXmlFunctionRTrim                = 109; 
   
   /**
    * String function.
    */
   public static final int    DssXmlFunctionSubStr               = 110;
   /**
    * String function.
    */
   public static final int    DssXmlFunctionInitCap              = 111;
   /**
    * Trim variant.
    */
   public static final int    DssXmlFunctionTrim                 = 112; 
   /**
    * String function.
    */
   public static final int    DssXmlFunctionRightStr             = 113;
   /**
    * Last id of the string block 105 to 114.
    */
   public static final int    DssXmlFunctionLeftStr              = 114; 
   
   /**
    * Greatest and Least are 115 and 116. No id from 117 to 133 is defined here, so those values
    * match no constant.
    */
   public static final int    DssXmlFunctionGreatest             = 115; 
   /**
    * Last of the low, contiguous ids. The deprecated aliases follow at 134 to 136.
    */
   public static final int    DssXmlFunctionLeast                = 116;  

   /**
    * @deprecated use DssXmlFunctionPlus instead.
    */
   public static final int    DssXmlFunctionAdd                  = 134; // +, not used.


   /**
    * @deprecated use DssXmlFunctionAvg instead.
    */
   public static final int    DssXMlFunctionAverage              = 135; 

    /** 
     *  <code>@deprecated use DssXmlFunctionTimes instead.</code>
     */
   public static final int    DssXMLFunctionMultiply             = 136;

   /**
    * Banding variant that lies outside the banding block 40 to 42, directly after the deprecated
    * ids.
    */
   public static final int    DssXmlFunctionBandingM           = 137;
   /**
    * Ids 138 to 157 are not defined here.
    */
   public static final int    DssXmlFunctionSearch             = 158;
   /**
    * Highest id in this numbering. Tuple at 1000 is above it, so a bound check against this value
    * rejects Tuple.
    */
   public static final int    DssXmlFunctionReservedLastOne    = 159;

   /**
    * Tuple function id in XML API.
    */
   public static final int    DssXmlFunctionTuple               = 1000;
}
