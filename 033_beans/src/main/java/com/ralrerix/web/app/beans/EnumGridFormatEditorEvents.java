package com.ralrerix.web.app.beans;

/**
 * This interface contains the variables used for the event keys and their
 * respective event arguments for the 
 * <code>GridFormatEditorBean</code>.
 * It inherits the following event keys that define general events used while 
 * formatting a Grid view:
 * 
 * <li> <code>EnumGridFormatEvents</code>
 * 
 * The GridFormatEditorBean handles the following http request events sent back
 * to redirector.</br></br>
 * 
 * <li> Events have constants and use the form <code> WebEventXXX </code>
 * <li> Arguments have constants and use the form <code> WebEventArgumentXXX </code>
 * 
 * <p> Refer to <code>GridFormatToolbarBean</code> for a similar set of 
 * http events regarding the Format Editor.
 * 
 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
 */
public interface EnumGridFormatEditorEvents extends EnumGridFormatEvents 
{
	/**
	 * This event processes the request and returns a response.</br>
	 */
	public static final int WebEventSwitchEditorTab   						= 29001; 

	/**
	 * This event processes the request and returns a response.</br>
	 * The user has selected a new set of targets on which the style is applied to.</br>
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventChangeFormattingTarget 					= 29002;	
   
	/**
	 * This event processes the request and returns a response.</br>
	 * The user has modified the Font section of the Grid Format Editor.
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventProcessFontTabProperties 				= 29003;	
	
	/**
	 * This event processes the request and returns a response.</br>
	 * The user has modified the Cell section of the Grid Format Editor.
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventProcessCellTabProperties 				= 29004;
	
	/**
	 * This event processes the request and returns a response.</br>
	 * The user has modified the Border section of the Grid Format Editor.
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventProcessBorderTabProperties 				= 29005;	
    
	/**
	 * This event processes the request and returns a response.</br>
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventChangeNumberCategory 					= 29006;   
    
	/**
	 * This event processes the request and returns a response.</br>
	 * The user has modified the Number section of the Grid Format Editor.</br>
	 * 
	 * @see com.ralrerix.web.app.beans.GridFormatEditorBean
	 */
	public static final int WebEventProcessNumberTabProperties 				= 29007;	

	/** 
	 * The value of this argument is the tab that is active when performing the action 
	 * that AutoApplies the style(s) to the grid.</br>
	 * <p>
	 * The Grid Format Info Window uses the following Http request events to
	 * modify the style(s) applied on the Grid:
	 * 
	 * <li> WebEventSwitchEditorTab </li>
	 * <li> WebEventProcessFontTabProperties </li>
	 * <li> WebEventProcessCellTabProperties </li>
	 * <li> WebEventProcessBorderTabProperties </li>
	 * <li> WebEventProcessNumberTabProperties </li>
	 * <li> WebEventChangeNumberCategory </li>
	 * <li> WebEventProcessToolbarFormattingRequest </li>
	 */
	public static final int WebEventArgumentTab         					= WebEventSwitchEditorTab;
    
	/**
	 * The value of this argument is the command that commits the user's
	 * style changes from the Grid Editor to the grid on the template
	 * and closes the Grid Format editor.
	 */
	public static final int WebEventArgumentApplyAndCloseGridEditor 		= 29040;

	/**
	 * The value of this argument is the command that closes the Grid Format editor
	 * without having committed any of the user's style changes to the the grid.
	 */
	public static final int WebEventArgumentCloseGridEditor 				= 29041;
   
	/**
	 * The value of this argument is the Boolean indicating if the text is 
	 * using strike out style.
	 */
	public static final int WebEventArgumentFontStrikeOut				    = 29008;   
   
	/**
	 * The value of this argument is the integer indicating if the text is 
	 * using super script, superc script or baseline as the text script type.
	 */
	public static final int WebEventArgumentFontScript					    = 29011; 
    
	/**
	 * The value of this argument is the integer indicating
	 * how the horizontal alignment of the text is applied to the cell.
	 */
	public static final int WebEventArgumentHorizontalAlign				    = 29013;	        
    
	/**
	 * The value of this argument is the integer indicating
	 * how the vertical alignment of the text is applied to the cell.
	 */
	public static final int WebEventArgumentVerticalAlign 					= 29014;	        
    
	/**
	 * The value of this argument represents a boolean on whether
	 * the text wraps when it exceeds the width of the cell, or it should
	 * simply be cut off.
	 */
	public static final int WebEventArgumentTextWrap 					    = 29015;	        
  
	/**
	 * The value of this argument represents an integer index on which
	 * style setting is applied to the horizontal internal lines
	 * of the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentHorizontalInsideStyle 	 	    = 29016;

	/**
	 * The value of this argument represents a string which indicates the color of 
	 * the horizontal internal lines of the cell.  Index 9 corresponds to "No Change"
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentHorizontalInsideColor 	 		= 29017;

	/**
	 * The value of this argument represents an integer index on which
	 * style setting is applied to the vertical (cell) internal lines
	 * of the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentVerticalInsideStyle     	 	= 29018;

	/**
	 * The value of this argument represents a string which indicates the color of 
	 * the vertical (cell) internal lines of the cell.  Index 9 corresponds to "No Change"
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentVerticalInsideColor 	 		= 29019;

	/**
	 * The value of this argument represents an integer index of the top 
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentTopStyle 	 					= 29020;

	/**
	 * The value of this argument represents a string color of the top 
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentTopColor 	 					= 29021;

	/**
	 * The value of this argument represents an integer index of the left 
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentLeftStyle 	 					= 29022;

	/**
	 * The value of this argument represents a string color of the left
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentLeftColor 	 					= 29023;

	/**
	 * The value of this argument represents an integer index of the right 
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentRightStyle 	 					= 29024;

	/**
	 * The value of this argument represents a string color of the right 
	 * border that surrounds the cell.  Index 9 corresponds to "No Change".
	 * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
	 */
	public static final int WebEventArgumentRightColor 	 					= 29025;

   /**
    * The value of this argument represents an integer index of the bottom 
    * border that surrounds the cell.  Index 9 corresponds to "No Change".
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentBottomStyle 	 					= 29026;

   /**
    * The value of this argument represents a string color of thebottom  
    * border that surrounds the cell.  Index 9 corresponds to "No Change".
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean.
    */
   public static final int WebEventArgumentBottomColor                   = 29027;

   /**
    * The value of this argument represents the index of the currently selected 
    * border level (i.e. 0 = Inner, 5 = All) in the Border tab
    * of the Grid Format Editor.
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean.
    */
   public static final int WebEventArgumentBorderLevel                   = 29028; 

   /**
    * The value of this argument represents an integer index of the 
    * selected border as set to "All".
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean.
    */
   public static final int WebEventArgumentAllStyle                      = 29029;

   /**
    * The value of this argument represents a string color of the
    * inner border that surrounds the cell.
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentAllColor                      = 29030;

   /**
    * The value of this argument represents the number prefix category.
    * <li>Integer equivalent of the following string values:
    *    <li>0 corresponds to  "general" </li>
    *    <li>1 corresponds to  "number" </li>
    *    <li>2 corresponds to  "currency" </li>
    *    <li>3 corresponds to  "date" </li>
    *    <li>4 corresponds to  "time" </li>
    *    <li>5 corresponds to  "percentage" </li>
    *    <li>6 corresponds to  "fraction" </li>
    *    <li>7 corresponds to  "scientific" </li>
    *    <li>8 corresponds to  "special" </li>
    *    <li>9 corresponds to  "text" </li>
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean 
    */
   public static final int WebEventArgumentNumberCategoryPrefix          = 29032;

   /**
    * The value of this argument represents a zero-padded integer representing
    * the number of decimal place to use when formatting units that contain numbers.
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentNumberDecimalPlaces           = 29033;

   /**
    * The value of this argument represents the integer index 
    * of how a NEGATIVE number is formatted. 
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentNumberNegativeNumbers         = 29034;

   /**
    * The value of this argument represents an integer index on the position of 
    * where the currency symbol lies in proximity to the actual number.
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    * @see com.ralrerix.web.app.beans.EnumGridFormatPositions
    */
   public static final int WebEventArgumentNumberCurrencySymbolPosition  = 29036;

   /**
    * The value of this argument represents the custom format number value. 
    * of how a NEGATIVE number is formatted. 
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentNumberCustom                  = 29037;

   /**
    * The value of this argument represents the original number category.
    * See constants in EnumNumberFormats.
    * @see com.ralrerix.web.app.beans.GridFormatToolbarBean
    */
   public static final int WebEventArgumentOriginalNumberCategory        = 29042;
}
