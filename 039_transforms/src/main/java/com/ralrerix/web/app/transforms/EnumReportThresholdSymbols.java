/*
 * Deprecated set of integer codes, one per threshold symbol. The ten codes are distinct and cover
 * 1 through 10. They are declared in alphabetical order of name rather than in numeric order.
 */
package com.ralrerix.web.app.transforms;

/**
 * @deprecated
 */
@Deprecated
/* Symbols used by thresholds.
 *  Each threshold setting uses a single symbol value.
 */
public interface EnumReportThresholdSymbols
{
    public static final int EnumSymbolBlackCircle      	    = 1;
    public static final int EnumSymbolBlackDiamond     	    = 4;
    public static final int EnumSymbolBlackFlorette    	    = 7;
    public static final int EnumSymbolBlackSquare      	    = 2;
    public static final int EnumSymbolHeavyBallotX     	    = 10;
    public static final int EnumSymbolHeavyCheckMark   		= 9;
    public static final int EnumSymbolInkBlot		    	= 5;
    public static final int EnumSymbolLozenge   		    = 3;
    public static final int EnumSymbolPlaceInterestSign     = 8;
    public static final int EnumSymbolWheelOfDrarma		    = 6;

}
