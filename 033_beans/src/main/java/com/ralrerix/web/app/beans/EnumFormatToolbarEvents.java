package com.ralrerix.web.app.beans;

/** 
 * This interface contains the variables used for the event keys and their
 * respective event arguments for the <code>FormatToolbarBean</code>. 
 * 
 * @see com.ralrerix.web.app.beans.FormatToolbarBean
 */
public interface EnumFormatToolbarEvents extends EnumToolbarBeanEvents {
	
	/**
	 * This event processes the request and returns a response.
	 */
	public static final int WebEventFormatToolbarProcessSingleRequest = 78002;  
	
	/**
	 * This event processes the request and changes the specified decision component style.
	 */
	public static final int WebEventFormatToolbarChangeTargetGrid = 78003;		
	
	/**
	 * This event processes the request and changes the style of the decision component object.
	 */
	public static final int WebEventFormatToolbarChangeTargetObject = 78005;	
	
	/**
	 * This event processes the request and changes the unit(s) style set.
	 */
	public static final int WebEventFormatToolbarChangeSetColor = 78004;		

	/**
	 * This integer value represents the Unique key identifier to the target decision component.
	 */
	public static final int WebEventArgumentTargetGridKey = 78001;				
	
	/**
	 * This integer value represents the Unique key identifier to the target object.
	 */
	public static final int WebEventArgumentTargetObjectKey = WebEventArgumentTargetGridKey;
	
	/**
	 * This integer value represents the axis on which the target unit(s)
	 * are placed on when contained within a decision component object.
	 */
	public static final int WebEventArgumentTargetGridAxis = 78002;
	
	/**
	 * This integer value represents the axis on which the target unit(s)
	 * are placed on when contained within an object.
	 */
	public static final int WebEventArgumentTargetObjectAxis = WebEventArgumentTargetGridAxis;
	
	
	/**
	 * One of the values from EnumFormatTargets.
	 * @see com.ralrerix.webapi.EnumFormatTargets
	 */
	public static final int WebEventArgumentTargetGridPosition = 78003;
	
	
	/**
	 * String representing the style that is applied to the given unit.
	 */
	public static final int WebEventArgumentTargetGridUnit = 78004;				
	
	/**
	 * Integer representing the level of the units for which the style is modified on a template.
	 */
	public static final int WebEventArgumentTargetGridLevel = 78005;				

	/**
	 * Integer representing the level of the units for which the style is modified on an object.
	 */
	public static final int WebEventArgumentTargetObjectLevel = WebEventArgumentTargetGridLevel;
	
	/**
	 * Boolean representing if the bold style is applied or not
	 */
	public static final int WebEventArgumentModifyBoldStyle = 78006;			
	
	/**
	 * Boolean representing if the italic style is applied or not
	 */
	public static final int WebEventArgumentModifyItalicStyle = 78007;			
	
	/**
	 * Boolean representing if the underline style is applied or not

	 */
	public static final int WebEventArgumentModifyUnderlineStyle = 78008;		
	
	/**
	 * Integer representing the border types that are applied to the selected cells of a template.
	 */
	public static final int WebEventArgumentBorderFlag = 78009;
	
	/**
	 * Integer representing the border style that are applied to the selected cells of a template. 
	 */
	public static final int WebEventArgumentBorderStyle = 78010;
	
	/**
	 * Integer value representing the number of decimals that the user
	 * wishes to increase/decrease the numbers by.
	 */
	public static final int WebEventArgumentDeltaDecimal = 78011; 		
	
	/**
	 * Boolean value representing whether the user wishes to add the
	 * currency symbol in front of the numbers.
	 */
	public static final int WebEventArgumentApplyCurrency = 78012;

	/**
	 * Boolean value representing whether the user wishes to add the
	 * percentage symbol in front of the numbers.
	 */
	public static final int WebEventArgumentApplyPercentage = 78013;	
	
	/**
	 * Boolean value representing whether the user wishes to add the
	 * thousands separator to the numbers.
	 */
	public static final int WebEventArgumentApplyThousand = 78014; 		
	
	/**
	 * String value representing the old style the user wishes to replace. 
	 */
	public static final int WebEventArgumentOldStyleName = 78015;
	
	/**
	 * String value representing the new style the user wishes to use. 
	 */
	public static final int WebEventArgumentNewColor = 78016;
	
	/**
	 * Float value representing the event command id of the new style the user wishes to use. 
	 */
	public static final int WebEventArgumentNewColorCmdId = 78017;
	
	/**
	 * String that specifies the style's background color.
	 */
	public static final int WebEventArgumentBackgroundColor = 78018;

	/**
	 * String that specifies the style's background gradient color (if it has one).
	 */
	public static final int WebEventArgumentBackgroundColor2 = 78019;

	/**
	 * Float that specifies the style's background gradient angle (if it has one).
	 */
	public static final int WebEventArgumentGradientAngle = 78020;

	/**
	 * Float that specifies the style's background gradient x offset (if it has one).
	 */
	public static final int WebEventArgumentGradientXOffset = 78021;

	/**
	 * Float that specifies the style's background gradient y offset (if it has one).
	 */
	public static final int WebEventArgumentGradientYOffset = 78022;

	/**
	 * String that specifies the style's fill style / gradient type (if it has one).
	 */
	public static final int WebEventArgumentFillStyle = 78023;
}
