package com.ralrerix.webapi;

/** Used in architecture, applied as the value of the bulletpoint attribute of a section. */
public interface EnumDSSXMLSymbol
{
	/** Reserved (no bullet). */
	public final static int DssXmlSymbolReserved = 0x0;

	/** Black circle. */
	public final static int DssXmlSymbolBlackCircle = 0x1;

	/** Black square. */
	public final static int DssXmlSymbolBlackSquare = 0x2;

	/**
	 * Values go on one per symbol up to 0xa. 0x0 means no bullet, so any nonzero value here
	 * selects a drawn symbol.
	 */
	public final static int DssXmlSymbolLozenge = 0x3;

	public final static int DssXmlSymbolBlackDiamond = 0x4;

	public final static int DssXmlSymbolInkBlot = 0x5;

	public final static int DssXmlSymbolWheelofDharma = 0x6;

	public final static int DssXmlSymbolBlackFlorette = 0x7;

	public final static int DssXmlSymbolPlaceInterestSign = 0x8;

	public final static int DssXmlSymbolHeavyCheckMark = 0x9;

	public final static int DssXmlSymbolHeavyBallotX = 0xa;

}
