/*
 * Assigns int codes to the functions and operators an expression can apply, from arithmetic and
 * comparison through aggregation, running and moving calculations, and string, date and time
 * functions. Every value from 1 through 114 is used exactly once, though not always in listing
 * order. DssXmlFunctionReservedLastOne marks 115 as the first code after that block, and -1, 0 and
 * 1000 sit outside it.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLFunction {
	/**
	 * The byte cast keeps the value at -1: (byte)-1 is -1, which widens back to the int -1, making
	 * this the only negative code here.
	 */
	public static final int DssXmlFunctionCustom               = (byte)-1;            // Do not use this in Database Instances... only used for Objects - signals that the function is an object based one
	public static final int DssXmlFunctionReserved             = 0;    // Do not use this in Database Instances... only used for Objects - signals that a function is selected from a list, as opposed to a metric root with a sub-expression
	
	/**
	 * Codes 1 to 5 are the arithmetic operators, with unary minus separate from binary minus at 2.
	 */
	public static final int DssXmlFunctionPlus                 = 1;
	public static final int DssXmlFunctionMinus                = 2;
	public static final int DssXmlFunctionTimes                = 3;
	public static final int DssXmlFunctionDivide               = 4;
	public static final int DssXmlFunctionUnaryMinus           = 5;
	
	/**
	 * Codes 6 to 11 are the six comparison operators.
	 */
	public static final int DssXmlFunctionEquals               = 6;
	public static final int DssXmlFunctionNotEqual             = 7;
	public static final int DssXmlFunctionGreater              = 8;
	public static final int DssXmlFunctionLess                 = 9;
	public static final int DssXmlFunctionGreaterEqual         = 10;             // >=
	public static final int DssXmlFunctionLessEqual            = 11;            // <=
	
	/**
	 * Codes 12 to 16 are the basic aggregates sum, count, average, min and max.
	 */
	public static final int DssXmlFunctionSum                  = 12;
	public static final int DssXmlFunctionCount                = 13;
	public static final int DssXmlFunctionAvg                  = 14;
	public static final int DssXmlFunctionMin                  = 15;
	public static final int DssXmlFunctionMax                  = 16;
	
	/**
	 * Between at 17 and Like at 18 get negated forms much later, NotBetween at 44 and NotLike at
	 * 43.
	 */
	public static final int DssXmlFunctionBetween              = 17;
	public static final int DssXmlFunctionLike                 = 18;
	
	/**
	 * Logical and, or and not take 19 to 21.
	 */
	public static final int DssXmlFunctionAnd                  = 19;
	public static final int DssXmlFunctionOr                   = 20;
	public static final int DssXmlFunctionNot                  = 21;
	
	/**
	 * In is 22; its negated form NotIn is 57.
	 */
	public static final int DssXmlFunctionIn                   = 22;
	
	public static final int DssXmlFunctionRank                 = 23;
	
	public static final int DssXmlFunctionAbs                 = 24;
	public static final int DssXmlFunctionRunningSum          = 25;
	public static final int DssXmlFunctionRunningAvg          = 26;
	/**
	 * Moving sum and moving average are listed opposite to their codes: MovingAvg is 27 and
	 * MovingSum is 28.
	 */
	public static final int DssXmlFunctionMovingSum           = 28;
	public static final int DssXmlFunctionMovingAvg           = 27;
	
	public static final int DssXmlFunctionProduct             = 29;
	public static final int DssXmlFunctionMedian              = 30;
	public static final int DssXmlFunctionMode                = 31;
	public static final int DssXmlFunctionStdev               = 32;
	public static final int DssXmlFunctionVar                 = 33;
	public static final int DssXmlFunctionGeomean             = 34;
	// new functions for extended case
	public static final int DssXmlFunctionEqualEnhanced            = 35;
	/**
	 * With EqualEnhanced at 35, codes 35 to 39 parallel plain Equals 6, NotEqual 7, GreaterEqual
	 * 10, LessEqual 11 and Between 17; NotBetweenEnhanced joins them later at 71.
	 */
	public static final int DssXmlFunctionNotEqualEnhanced         = 36;
	public static final int DssXmlFunctionGreaterEqualEnhanced     = 37;
	public static final int DssXmlFunctionLessEqualEnhanced        = 38;
	public static final int DssXmlFunctionBetweenEnhanced          = 39;
	// banding functions
	public static final int DssXmlFunctionBanding                  = 40;
	/**
	 * Banding at 40 is followed by its C and P variants at 41 and 42.
	 */
	public static final int DssXmlFunctionBandingC                 = 41;
	public static final int DssXmlFunctionBandingP                 = 42;
	
	public static final int DssXmlFunctionNotLike                  = 43;
	public static final int DssXmlFunctionNotBetween               = 44;
	
	//  Functions used for AFEs
	public static final int DssXmlFunctionIntersect                 = 45;
	/**
	 * With Intersect at 45, codes 45 to 53 form this group, and the Apply codes 49 to 53 are its
	 * simple, aggregation, logic, comparison and relative forms.
	 */
	public static final int DssXmlFunctionIntersectIn               = 46;
	public static final int DssXmlFunctionNullToZero                = 47;
	public static final int DssXmlFunctionZeroToNull                = 48;
	public static final int DssXmlFunctionApplySimple               = 49;
	public static final int DssXmlFunctionApplyAggregation          = 50;
	public static final int DssXmlFunctionApplyLogic                = 51;
	public static final int DssXmlFunctionApplyComparison           = 52;
	public static final int DssXmlFunctionApplyRelative             = 53;
	
	/**
	 * Null tests take 54 and 55, and upper-casing takes 56.
	 */
	public static final int DssXmlFunctionIsNull                    = 54;
	public static final int DssXmlFunctionIsNotNull                 = 55;
	public static final int DssXmlFunctionUcase                     = 56;
	public static final int DssXmlFunctionNotIn                     = 57;

	/**
	 * Codes 58 to 70 add n-tile, percentile and further moving and running calculations; 71 closes
	 * the range with NotBetweenEnhanced, the negation of BetweenEnhanced at 39.
	 */
	public static final int DssXmlFunctionNTile                     = 58;
	public static final int DssXmlFunctionPercentile                = 59;
	public static final int DssXmlFunctionMovingMax                 = 60;
	public static final int DssXmlFunctionMovingMin                 = 61;
	public static final int DssXmlFunctionMovingDifference          = 62;
	public static final int DssXmlFunctionMovingStdev               = 63;
	public static final int DssXmlFunctionExpWghMovingAvg           = 64;
	public static final int DssXmlFunctionMovingCount               = 65;
	public static final int DssXmlFunctionRunningMax                = 66;
	public static final int DssXmlFunctionRunningMin                = 67;
	public static final int DssXmlFunctionRunningStdev              = 68;
	public static final int DssXmlFunctionRunningCount              = 69;
	public static final int DssXmlFunctionExpWghRunningAvg          = 70;
	public static final int DssXmlFunctionNotBetweenEnhanced        = 71;

	/**
	 * Codes 72 to 75 are concat, first and last in range, and value segment.
	 */
	public static final int DssXmlFunctionConcat                    = 72;
	public static final int DssXmlFunctionFirstInRange              = 73;
	public static final int DssXmlFunctionLastInRange               = 74;
	public static final int DssXmlFunctionValueSegment              = 75;

	/**
	 * The string-match codes form two runs of three in the same order, so each negation is its
	 * positive code plus 3: Contains 76 pairs with NotContains 79, and EndsWith 78 with
	 * NotEndsWith 81.
	 */
	public static final int DssXmlFunctionContains                  = 76;
	public static final int DssXmlFunctionBeginsWith                = 77;
	public static final int DssXmlFunctionEndsWith                  = 78;
	public static final int DssXmlFunctionNotContains               = 79;
	public static final int DssXmlFunctionNotBeginsWith             = 80;
	public static final int DssXmlFunctionNotEndsWith               = 81;

	public static final int DssXmlFunctionCase                      = 82;
	public static final int DssXmlFunctionCaseV                     = 83;

	//  Functions for stdevP and varP
	public static final int DssXmlFunctionStdevP                    = 84;
	/**
	 * StdevP at 84 and its running and moving forms at 85 and 86 are followed in the listing by
	 * VarP at 89, while the 87 and 88 between them go to the NTile variants declared below.
	 */
	public static final int DssXmlFunctionRunningStdevP             = 85;
	public static final int DssXmlFunctionMovingStdevP              = 86;
	public static final int DssXmlFunctionVarP                      = 89;

	// New definitions for NTile, which can specify which final index is returned
	public static final int DssXmlFunctionNTileS                    = 87;
	public static final int DssXmlFunctionNTileVS                   = 88;

	// Date and time functions
	public static final int DssXmlFunctionCurrentDate               = 90;
	/**
	 * Date functions take 90 to 98, starting with CurrentDate at 90 and ending with
	 * CurrentDateTime at 98.
	 */
	public static final int DssXmlFunctionDayOfMonth                = 91;
	public static final int DssXmlFunctionDayOfWeek                 = 92;
	public static final int DssXmlFunctionDayOfYear                 = 93;
	public static final int DssXmlFunctionWeek                      = 94;
	public static final int DssXmlFunctionMonth                     = 95;
	public static final int DssXmlFunctionQuarter                   = 96;
	public static final int DssXmlFunctionYear                      = 97;
	public static final int DssXmlFunctionCurrentDateTime           = 98;

	/**
	 * Time functions take 99 to 103, from current time down to milliseconds.
	 */
	public static final int DssXmlFunctionCurrentTime               = 99;
	public static final int DssXmlFunctionHour                      = 100;
	public static final int DssXmlFunctionMinute                    = 101;
	public static final int DssXmlFunctionSecond                    = 102;
	public static final int DssXmlFunctionMilliSecond               = 103;

	public static final int DssXmlFunctionConcatNoBlank             = 104;  // concat string nulls as zero size, NOT blank

	// String Functions
	public static final int DssXmlFunctionLength                    = 105;
	/**
	 * With Length at 105, the string functions fill 106 to 114, ending with LeftStr, the highest
	 * code given to a function in the main block.
	 */
	public static final int DssXmlFunctionLower                     = 106;
	public static final int DssXmlFunctionLTrim                     = 107;
	public static final int DssXmlFunctionPosition                  = 108;
	public static final int DssXmlFunctionRTrim                     = 109;
	public static final int DssXmlFunctionSubStr                    = 110;
	public static final int DssXmlFunctionInitCap                   = 111;
	public static final int DssXmlFunctionTrim                      = 112;
	public static final int DssXmlFunctionRightStr                  = 113;
	public static final int DssXmlFunctionLeftStr                   = 114;

	/**
	 * 115 is LeftStr's 114 plus one, the first code in this run not given to any function.
	 */
	public static final int DssXmlFunctionReservedLastOne           = 115;  // Smaller than this value have been assigned to real functions

	/**
	 * Tuple at 1000 lies far above ReservedLastOne, outside the 1 to 114 block of ordinary
	 * functions.
	 */
	public static final int DssXmlFunctionTuple                     = 1000;
}
