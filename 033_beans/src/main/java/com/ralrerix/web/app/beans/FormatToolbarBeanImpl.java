/*
 * Stores the formatting toolbar's target and color settings as plain strings on top of the base
 * toolbar bean. The grid-named id, axis and level accessors forward to their object-named
 * counterparts, so both names share one field. All nine values are saved and restored after the
 * inherited toolbar state in one fixed order, and events go to FormatToolbarEventHandler.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * @see com.ralrerix.web.app.beans.FormatToolbarBean
 */
class FormatToolbarBeanImpl extends ToolbarBeanImpl implements FormatToolbarBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.FormatToolbarBeanImpl"; //$NON-NLS-1$
	/**
	 * Target fields hold whatever string the caller passes, with no parsing or checks; they are
	 * null until set or restored.
	 */
	private String _axis;
	private String _position;
	private String _unit;
	private String _level;
	
	private String _objectId;
	
	/**
	 * Colors start as six-digit hex strings and gradient info as an empty string; restoring state
	 * replaces all four.
	 */
	private String _fillColor = "#FFFFFF"; //$NON-NLS-1$
	private String _lineColor = "#000000"; //$NON-NLS-1$
	private String _fontColor = "#000000"; //$NON-NLS-1$
	private String _gradientInfo = ""; //$NON-NLS-1$

	@Override
    public void setTargetGridId(String targetGridId) {
		// Delegates so that the grid and object names read and write the same _objectId.
		setTargetObjectId(targetGridId);
	}
    
	@Override
    public void setTargetObjectId(String targetObjectId) {
		_objectId = targetObjectId;
	}    
	
	@Override
    public void setTargetGridAxis(String targetGridAxis) {
		setTargetObjectAxis(targetGridAxis);
	}
    
	@Override
    public void setTargetObjectAxis(String targetObjectAxis) {
		_axis = targetObjectAxis;
	}    
    
	/**
	 * Position and unit have no object-named forms and set their fields directly.
	 */
	@Override
    public void setTargetGridPosition(String targetGridPosition) {
		_position = targetGridPosition;
	}	
    
	@Override
    public void setTargetGridUnit(String targetUnit) {
		_unit = targetUnit;
	}
	
	@Override
    public void setTargetGridLevel(String targetLevel) {
		setTargetObjectLevel(targetLevel);
	}

	@Override
    public void setTargetObjectLevel(String targetObjectLevel) {
		_level = targetObjectLevel;
	}
    
	@Override
    public void setFillColor(String fillColor){
    	_fillColor = fillColor;
    }
    
	@Override
    public void setGradientInfo(String gradientInfo){
    	_gradientInfo = gradientInfo;
    }
    
	@Override
    public void setLineColor(String lineColor){
    	_lineColor = lineColor;
    }
    
	@Override
    public void setFontColor(String fontColor){
    	_fontColor = fontColor;
    }

	@Override
    public String getTargetGridId() {
		return getTargetObjectId();
	}
	
	@Override
    public String getTargetObjectId() {
		return _objectId;
	}
	
	@Override
    public String getTargetGridAxis() {
		return getTargetObjectAxis();
	}

	@Override
    public String getTargetObjectAxis() {
		return _axis;
	}
	
	@Override
    public String getTargetGridPosition() {
		return _position;
	}
	
	@Override
    public String getTargetGridUnit() {
		return _unit;
	}	
	
	@Override
    public String getTargetGridLevel() {
		return getTargetObjectLevel();
	}

	@Override
    public String getTargetObjectLevel() {
		return _level;
	}
    
	@Override
    public String getFillColor(){
    	return _fillColor;    
    }
    
	@Override
    public String getGradientInfo(){
    	return _gradientInfo;    
    }
    
	@Override
    public String getLineColor(){
    	return _lineColor;    
    }
    
	@Override
    public String getFontColor(){
    	return _fontColor;    
    }

	@Override
    protected void doFlatState (FlatStateSerializer serializer,int opType, FlatStateTokenizer st) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doFlatState", //$NON-NLS-1$
    			new Object[]{serializer,
							 String.valueOf(opType),
							 st});
        }
        
		//add the inherited state
		super.doFlatState(serializer, opType, st);

        // A null serializer means restore; tokens are read in the same order they are written
        // below: id, axis, position, level, unit, fill, line, font, gradient. Changing one side
        // without the other shifts every later value.
        if (serializer == null) {
			setTargetObjectId( st.nextStr() );
			setTargetObjectAxis( st.nextStr() );
			setTargetGridPosition( st.nextStr() );
			setTargetGridLevel( st.nextStr() );
			setTargetGridUnit( st.nextStr() );
			setFillColor( st.nextStr() );
			setLineColor( st.nextStr() );
			setFontColor( st.nextStr() );
			setGradientInfo( st.nextStr() );
        } else {
			// Writes the fields directly rather than through the getters; because the grid getters
			// only forward, the values are the same.
			serializer.addStr( _objectId );
			serializer.addStr(_axis);
			serializer.addStr(_position);
			serializer.addStr(_level);
			serializer.addStr(_unit);
			serializer.addStr(_fillColor);
			serializer.addStr(_lineColor);
			serializer.addStr(_fontColor);		
			serializer.addStr(_gradientInfo);	
		}

        if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "doFlatState"); //$NON-NLS-1$
    }
	
	@Override
    protected WebEventHandler newDefaultEventHandler() {
		return new FormatToolbarEventHandler();
	}



}
