/*
 * Backs a color gradient editor for documents by layering on the inherited gradient editor
 * transform. initializeTransform stores the bean, and it must run before getCurrentGradientValues
 * or setBoneProperties, since both read that bean. getCurrentGradientValues copies colors, angle
 * and offsets from the bean into inherited fields, then turns them into a preview number and a
 * shading style. setBoneProperties adds four bean values to the client-side properties. Only two
 * shading styles are rendered, and the custom shading section renders nothing.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.RWDColorGradientEditorBean;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;

/**
 * Color Gradient Editor transform for document color gradients.
 * 
 */
public class RWDColorGradientEditorTransform extends AbstractColorGradientEditorTransform {

	// Logging details
	private static final String CLASS_NAME = RWDColorGradientEditorTransform.class.getName();

	/** The colorgradient bean associated with this Editor. */
	private RWDColorGradientEditorBean _rwdCgBean = null;

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#getScriptClass()
	 */
	@Override
	protected String getScriptClass() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getScriptClass");
		}

		// Name of the client-side script class that the base transform asks for.
		String jsScriptClassName = "mstrRWColorGradientEditorImpl";

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getScriptClass", jsScriptClassName);
		}

		return jsScriptClassName;
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#initializeTransform(com.ralrerix.web.beans.Transformable)
	 */
	@Override
	public void initializeTransform(Transformable t) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", t);
		}
		super.initializeTransform(t);
		// The cast throws ClassCastException for any other bean type, which matches
		// getSupportedBeanType; until this runs, _rwdCgBean is null.
		_rwdCgBean = (RWDColorGradientEditorBean) t;

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#getSupportedBeanType()
	 */
	@Override
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", RWDColorGradientEditorBean.class);
		}
		return RWDColorGradientEditorBean.class;
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#getCurrentGradientValues()
	 */
	@Override
	protected void getCurrentGradientValues() {

		// retrieve all the properties from the java side
		if (StringUtils.isNotEmpty(_rwdCgBean.getColor1()))
			_color1 = _rwdCgBean.getColor1();
		// An empty or null color from the bean leaves the inherited color value in place.
		if (StringUtils.isNotEmpty(_rwdCgBean.getColor2()))
			_color2 = _rwdCgBean.getColor2();
		// Negative values count as unset and keep the inherited value, while zero is accepted as a
		// real angle or offset.
		if (_rwdCgBean.getAngle() >= 0)
			_angle = _rwdCgBean.getAngle();
		if (_rwdCgBean.getXOffset() >= 0)
			_xOffset = _rwdCgBean.getXOffset();
		if (_rwdCgBean.getYOffset() >= 0)
			_yOffset = _rwdCgBean.getYOffset();

		// convert the angle, xoffset and yoffset values to the gradient option
		// impacted
		if (_angle == 0 && _xOffset == 0 && _yOffset == 0) {
			// Angle 0 pairs with the x offset: 0, 100 and 50 give previews 1, 2 and 3, all in
			// shading style 1.
			_currentPreview = 1;
			_shadingStyle = 1;
		} else if (_angle == 0 && _xOffset == 100 && _yOffset == 0) {
			_currentPreview = 2;
			_shadingStyle = 1;
		} else if (_angle == 0 && _xOffset == 50 && _yOffset == 0) {
			_currentPreview = 3;
			_shadingStyle = 1;
		} else if (_angle == 90 && _xOffset == 0 && _yOffset == 0) {
			// Angle 90 pairs with the y offset instead, so angle 90, x 0, y 100 gives preview 2 in
			// shading style 2; any combination not listed leaves both fields unchanged.
			_currentPreview = 1;
			_shadingStyle = 2;
		} else if (_angle == 90 && _xOffset == 0 && _yOffset == 100) {
			_currentPreview = 2;
			_shadingStyle = 2;
		} else if (_angle == 90 && _xOffset == 0 && _yOffset == 50) {
			_currentPreview = 3;
			_shadingStyle = 2;
		}
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#setBoneProperties()
	 */
	@Override
	protected void setBoneProperties() {
		// The base properties are written first, and the lines below add to the same generator.
		super.setBoneProperties();

		// Flags from the bean are passed through to the client unchanged.
		JsonGenerator ps = this.getClientSideHelper().getBonePropertiesGenerator();
		ps.setProperty("startFromSolid", _rwdCgBean.getStartFromSolid());
		ps.setProperty("allPanels", _rwdCgBean.getAllPanels());
		ps.setProperty("formatType", _rwdCgBean.getFormatType());
		ps.setProperty("retrieveGradient", _rwdCgBean.getRetrieveGradient());

	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#renderShadingStylesSection(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	protected void renderShadingStylesSection(MarkupOutput output) {

		// shading style 1
		renderSingleShadingStyle(output, getDescriptor(4957), String.valueOf(1), false);

		// shading style 2
		renderSingleShadingStyle(output, getDescriptor(4949), String.valueOf(2), false);
	}

	/*
	 * @see com.ralrerix.web.app.transforms.AbstractColorGradientEditorTransform#renderCustomShadingSection(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	protected void renderCustomShadingSection(MarkupOutput output) {
		// do nothing
	}
}
