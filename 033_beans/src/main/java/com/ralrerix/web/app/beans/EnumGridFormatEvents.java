package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the http event keys
 * for the general formatting events that occur when formatting
 * the Grid view.
 * 
 * The GridFormatEditorBean and GridFormatToolbarBean 
 * both handle the following http request events sent back
 * to redirector:</br></br>
 * 
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
 */
public interface EnumGridFormatEvents extends EnumFrameEditorEvents
{
	/** 
	 * This value indicates if the axis (on which the selected 
	 * unit(s) being formatted are located) is the 
	 * COLUMN, ROW, PAGE LEVEL
	 * @see com.ralrerix.web.app.beans.EnumFormatTargets
	 */
	public static final int WebEventArgumentAxisPosition 				= 29002;
	
	/** 
	 * The value of this argument is the level of the units
	 * for which the style is modified on an object.
	 */
	public static final int WebEventArgumentLevel    				    = 29003;
	
	/** 
	 * The value of this argument is the unit(s) for which the style is being modified.
	 */
	public static final int WebEventArgumentUnit         				= 29031;
	
	/** 
	 * The value of this argument is the font name the user wishes to use. 
	 */ 
	public static final int WebEventArgumentFontName    				 = 29004;
	
	/** 
	 * The value of this argument is the size of the font the user wishes to use. 
	 */ 
	public static final int WebEventArgumentFontSize     			     = 29005;
	
	/** 
	 * The value of this argument is the Boolean indicating if the text is using bold. 
	 */ 
	public static final int WebEventArgumentFontBold   			         = 29006;
	
	/** 
	 * The value of this argument is the Boolean indicating if the text is using italics. 
	 */ 
	public static final int WebEventArgumentFontItalic    			     = 29007;
	
	/** 
	 * The value of this argument is the Boolean indicating if the text is using underline. 
	 */ 
	public static final int WebEventArgumentFontUnderline				= 29009;
	
	/** 
	 * The value of this argument is the font color the user wishes to use. 
	 */ 
	public static final int WebEventArgumentFontColor     				= 29010;		     		
	
	/** 
	 * The value of this argument is the Boolean indicating the color of the background if one exists.
	 */ 
	public static final int WebEventArgumentFontBackgroundColor 		  = 29012;
	
	
	/** 
	 * The value of this argument is the symbol that is placed in front of currency numbers.
	 */ 
	public static final int WebEventArgumentNumberCurrencySymbol 		= 29035;			
	
	/** 
	 * The value of this argument represents the thousands separator string of the cell format.
	 */ 
	public static final int WebEventArgumentThousandSeparator			= 29038;
	
	/**
	 * The value of this argument represents the command to OK the grid changes
	 * and not close the Grid Format Editor.
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean.
	 */
	public static final int WebEventArgumentApplyGridFormatChanges    = 29039;
	
   /**
    * The value of this argument represents the name of the original style.  
    * For example, if the number decimal formatting has changed, the 
    * corresponding style should be a <code>oldNivo</code>.
    * 
    * <p>The <code>oldNivo</code> will not be exanded by nivo.
    */
   public static final int WebEventArgumentOldStyle                  = 29043;
}
