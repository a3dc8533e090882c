/*
 * Numbers graph image formats consecutively from 1 for GIF up to 10 for BMP; no constant uses 0.
 */
package com.ralrerix.webapi;

public interface EnumDSSXMLGraphImgTypes {
	public static final int DssXmlGraphImgGIF        =  1;
	public static final int DssXmlGraphImgCGIF       =  2;
	public static final int DssXmlGraphImgJPEG       =  3;
	public static final int DssXmlGraphImgPNG        =  4;
	public static final int DssXmlGraphImgPCT        =  5;
	public static final int DssXmlGraphImgPCX        =  6;
	public static final int DssXmlGraphImgPSD        =  7;
	public static final int DssXmlGraphImgTGA        =  8;
	public static final int DssXmlGraphImgTIF        =  9;
	public static final int DssXmlGraphImgBMP        = 10;
}
