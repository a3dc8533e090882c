package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;

/**
 * Base implementation of the ColorGradientEditorBean, a subclass of AbstractViewBeanParserBean.
 *  
 */
public abstract class AbstractColorGradientEditorBeanImpl extends AbstractViewBeanParserBean 
														  implements ColorGradientEditorBean {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.AbstractColorGradientEditorBeanImpl";
	
	private String _boneID = "";
	private String _controlID = "";
	
	// color1
	private String _color1;
	// color2
	private String _color2;
	// shading style
	private int _shadingStyle = -1;
	// angle
	private int _angle = -1;
	// offset custom x
	private int _xOffset = -1;
	// offset custom y
	private int _yOffset = -1;
	// gradient preview
	private int _currentPreview = -1;
	// transition type
	private int _transitionType = -1;

	/**
	 * The value of the IDs can be used later on by the business logic and markup
	 * components to identify the specific control (or the one that originated the event).
	 */
	public void setParentBoneID(String boneID) {
		_boneID = boneID;
	}
	
	public String getParentBoneID() {
		return _boneID;
	}
	
	public void setControlID(String controlID) {
		_controlID = controlID;
	}
	
	public String getControlID() {
		return _controlID;
	}
	
	public void setTransitionType(int transitionType) {
		_transitionType = transitionType;
	}
	
	public int getTransitionType() {
		return _transitionType;
	}
	
	public void setColor1(String color1) {
		// Only a leading '#' is removed, so "#FF0000" is stored as "FF0000"; null is stored
		// unchanged.
		if(color1 != null && color1.indexOf('#') == 0) {
			_color1 = color1.substring(1);
		} else {
			_color1 = color1;
		}
	}
	
	public String getColor1() {
		return _color1;
	}
	
	public void setColor2(String color2) {
		if(color2 != null && color2.indexOf('#') == 0) {
			_color2 = color2.substring(1);
		} else {
			_color2 = color2;
		}
	}
	
	public String getColor2() {
		return _color2;
	}
	
	public void setShadingStyle(int shadingStyle) {
		_shadingStyle = shadingStyle;
	}
	
	public int getShadingStyle() {
		return _shadingStyle;
	}
	
	public void setCurrentPreview(int currentPreview) {
		_currentPreview = currentPreview;
	}
	
	public int getCurrentPreview() {
		return _currentPreview;
	}

	public void setAngle(int _angle) {
		this._angle = _angle;
	}

	public int getAngle() {
		return _angle;
	}

	public void setXOffset(int xOffset) {
		_xOffset = xOffset;
	}

	public int getXOffset() {
		return _xOffset;
	}

	public void setYOffset(int offset) {
		_yOffset = offset;
	}

	public int getYOffset() {
		return _yOffset;
	}
	
	/**
	 * Fields are written and read in the same fixed order; any change must go into both branches,
	 * or restored state will shift.
	 */
	protected void doFlatState(FlatStateSerializer flatStateOut,
							   int version,
							   FlatStateTokenizer flatStateIn) {
		
		super.doFlatState(flatStateOut, version, flatStateIn);
		
		if (flatStateOut != null) {
			flatStateOut.addStr(_boneID);
			flatStateOut.addStr(_controlID);
			
			// The transition type is neither written nor read, so it resets to its current value
			// on restore.
			flatStateOut.addStr(_color1);
			flatStateOut.addStr(_color2);
			flatStateOut.addInt(_shadingStyle);
			flatStateOut.addInt(_currentPreview);
			flatStateOut.addInt(_angle);
			flatStateOut.addInt(_xOffset);
			flatStateOut.addInt(_yOffset);
		} else {
			setParentBoneID(flatStateIn.nextStr());
			setControlID(flatStateIn.nextStr());
			
			// Colors pass through the setters on restore, which remove a leading '#' again.
			setColor1(flatStateIn.nextStr());
			setColor2(flatStateIn.nextStr());
			setShadingStyle(flatStateIn.nextInt());
			setCurrentPreview(flatStateIn.nextInt());
			setAngle(flatStateIn.nextInt());
			setXOffset(flatStateIn.nextInt());
			setYOffset(flatStateIn.nextInt());
		}
	}
	
	/**
	 * Indicates that this document element is in editor mode.
	 * Subclasses of FrameElement or AbstractViewBeanParserBean that
	 * are NOT editors should override this method to return false.
	 * 
	 * Always returns true.
	 */
	public boolean isEditor() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME,
							"isEditor", "Property value", Boolean.TRUE);
		}

		return true;
	}
	
	/**
	 * Returns true if this control is enabled. Otherwise false.
	 * 
	 * Always enabled.
	 * 
	 * @see com.ralrerix.web.beans.WebComponent#isEnabled()
	 */
	public boolean isEnabled() {
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME, "isEnabled");
		
		boolean result = true;
			
		if(Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME, "isEnabled", String.valueOf(result));
			
		return result;
	}
}
