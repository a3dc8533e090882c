/*
 * Prepares and renders a color gradient editor for a graph. The values it fills come from the
 * editor bean and fall back to the graph's stored properties, then to fixed defaults.
 * initializeTransform must run first, because it stores the cast bean that every later method
 * reads. getCurrentGradientValues fills the inherited fields for the two colors, transition type,
 * angle and offsets, and from them derives a preview index and a shading style.
 * renderShadingStylesSection then marks one of seven shading options as selected.
 * setBoneProperties also passes the transition type on to the client-side properties.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GraphColorGradientEditorBean;
import com.ralrerix.web.app.beans.GraphFormatHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraphProperties;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * 
 * <code>ColorGradientEditorTransform</code> 
 */
public class ColorGradientEditorTransform extends AbstractColorGradientEditorTransform {

	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ColorGradientEditorTransform";
	private GraphColorGradientEditorBean _graphCgBean = null;

	public ColorGradientEditorTransform() {
	}
	
	/**
	 * Return the script class
	 * 
	 * @return the script class
	 */
	protected String getScriptClass() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getScriptClass");
		}
	
		// Returns the same name that initializeTransform registers as a dynamic script class in
		// DHTML mode.
		String returnValue = "mstrColorGradientEditorImpl";
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getScriptClass", returnValue);
		}
		return returnValue;
	}
	
	/**
	 * Initializes the Color Gradient Editor transform.
     * 
	 * @param objectBean The bean.
	 */
	public void initializeTransform(Transformable objectBean) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "initializeTransform", objectBean);
		}

		super.initializeTransform(objectBean);
		// The cast fails with ClassCastException for any bean that is not a
		// GraphColorGradientEditorBean, which matches the type reported by getSupportedBeanType.
		_graphCgBean = (GraphColorGradientEditorBean) objectBean;

		if(isDhtml()) {
			addDynamicScriptClass("mstrColorGradientEditorImpl");
		}
		
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "initializeTransform");
		}
	}

	/**
	 * Retrieve the bean type that this transform class works with.
	 * 
	 * @return the type of the ColorGradientEditorBean class
	 */
	public Class getSupportedBeanType () {
		if (Log.logger.isLoggable(Level.FINE)){
			Log.logger.logp(Level.FINE,CLASS_NAME,
				"getSupportedBeanType", "Property value", GraphColorGradientEditorBean.class); 
		}
		return GraphColorGradientEditorBean.class;
	}

	/**
	 * It tries to find a valid view in which there's a graph, and then
     * gets the colors from the graph's properties, if not, supply the default
     * colors.
	 */
	protected void getCurrentGradientValues () {
		// These flags record whether each color came from the graph properties, as opposed to the
		// bean or a default; the adjustments after the field assignments depend on them.
		boolean hasColor1 = false;
		boolean hasColor2 = false;
		WebGraphProperties graphProperties = null;
		try {
			ViewBean viewBean = null;
			
			// The view bean is found in different ways for the two kinds of target; for any other
			// target, graphProperties stays null.
			if (_graphCgBean.getTargetBean() instanceof ReportBean) {
                viewBean = ((ReportBean)_graphCgBean.getTargetBean()).getViewBean();
            }
            else if (_graphCgBean.getTargetBean() instanceof RWBean) {
                viewBean = (ViewBean)((RWBean)_graphCgBean.getTargetBean()).getDefinitionWebBean(_graphCgBean.getActiveViewKey());
            }
            
          	if (viewBean != null) {
            		graphProperties = viewBean.getGraphBean().getGraphObject().getGraphProperties();
            }
           
        } catch (WebObjectsException woe) {
			// Lookup failures are only logged, so the method carries on with null graph properties
			// and ends up using bean values or defaults.
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentGradientValues", "EXCEPTION", woe);
        } catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "getCurrentGradientValues", "EXCEPTION", wbe);
        }
        
        
        // The stored value is a comma-separated list that is read by position: color 1, color 2,
        // transition type, angle, x offset, y offset. Its object ID first goes through
        // getObjectId.
        String tempString = GraphFormatHelper.getGraphProperty(graphProperties, getObjectId(_graphCgBean.getGraphObjectID()), 567, _graphCgBean.getGraphSeriesID());
        String[] colorProperties = null;
        if (tempString != null)
            colorProperties = StringUtils.split(tempString, ",");
               
        // A non-empty bean color always wins. A stored color is used only if the list has that
        // position and the stored transition type is 14; otherwise the default applies, black for
        // color 1 and white for color 2.
        if (StringUtils.isNotEmpty(_graphCgBean.getColor1())) {
        		_color1 = _graphCgBean.getColor1();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 1 && isColorFromGraphProperties(graphProperties, getObjectId(_graphCgBean.getGraphObjectID()), _graphCgBean.getGraphSeriesID()) ) {
            		_color1 = colorProperties[0];
            		hasColor1 = true;
            } else {
            		_color1 = "000000"; // default
            }           
        }
        if (StringUtils.isNotEmpty(_graphCgBean.getColor2())) {
            _color2 = _graphCgBean.getColor2();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 2 && isColorFromGraphProperties(graphProperties, getObjectId(_graphCgBean.getGraphObjectID()), _graphCgBean.getGraphSeriesID())) {
            		_color2 = colorProperties[1];
            		hasColor2 = true;
            } else {
                _color2 = "FFFFFF"; // default
            }
        } 
        
        // For the numeric fields, a negative bean value means the field is unset. The stored entry
        // is used only when the list reaches that position, and otherwise the inherited value is
        // kept. A non-numeric entry throws NumberFormatException.
        if (_graphCgBean.getTransitionType() >= 0) {
        		_transitionType = _graphCgBean.getTransitionType();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 3) {
            		_transitionType = Integer.parseInt(colorProperties[2]); 
            }
        }
        if (_graphCgBean.getAngle() >= 0) {
        		_angle = _graphCgBean.getAngle();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 4) {
            		_angle = Integer.parseInt(colorProperties[3]);
            }
        }
        if (_graphCgBean.getXOffset() >= 0) {
        		_xOffset = _graphCgBean.getXOffset();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 5) {
            		_xOffset = Integer.parseInt(colorProperties[4]); 
            }
        }
        if (_graphCgBean.getYOffset() >= 0) {
        		_yOffset = _graphCgBean.getYOffset();
        }
        else {
            if (colorProperties != null && colorProperties.length >= 6) {
            		_yOffset = Integer.parseInt(colorProperties[5]);
            } 
        }
        // If color 2 came from the properties but color 1 did not, color 2 is reset to white.
        if (!hasColor1 && hasColor2)
        	_color2 = "FFFFFF";
        // When both stored colors are black, color 1 is replaced by another graph property chosen
        // by whether a series ID is set, and color 2 becomes white.
        if (hasColor1 && hasColor2 && _color1.equals("000000") && _color2.equals("000000")) {
	        if (_graphCgBean.getGraphSeriesID() >= 0 ) {
	        	_color1 = GraphFormatHelper.getGraphProperty(graphProperties, 9999, 556, _graphCgBean.getGraphSeriesID());
	        } else {
	        	_color1 = GraphFormatHelper.getGraphProperty(graphProperties, _graphCgBean.getGraphObjectID(), 564, _graphCgBean.getGraphSeriesID());
	        }
        	_color2 = "FFFFFF";
        }
        	
        // Maps the transition type, angle and offsets to a preview index and a shading style. For
        // example, type 14 with angle 90, x 0 and y 100 gives preview 2 and style 2. Any
        // combination not listed gives style 7 and leaves _currentPreview unchanged. Transition
        // types other than 14, 10 and 9 leave both fields unchanged.
        if (_transitionType == 14) {
        		if (_angle == 0 && _xOffset == 0 && _yOffset == 0) { 
        			_currentPreview = 1; 
        			_shadingStyle = 1;
        		}
        		else if (_angle == 0 && _xOffset == 100 && _yOffset == 0) {
        				_currentPreview = 2; 
	    			_shadingStyle = 1;
        		}
        		else if (_angle == 0 && _xOffset == 50 && _yOffset == 50) {
        				_currentPreview = 3; 
        			_shadingStyle = 1;
	        }
        		else if (_angle == 90 && _xOffset == 0 && _yOffset == 0) {
        				_currentPreview = 1; 
	    			_shadingStyle = 2;
        		}
        		else if (_angle == 90 && _xOffset == 0 && _yOffset == 100) {
					_currentPreview = 2;
					_shadingStyle = 2;
				}
        		else if (_angle == 90 && _xOffset == 50 &&  _yOffset == 50) {
        				_currentPreview = 3; 
        			_shadingStyle = 2;
	        }
        		else if (_angle == 135 && _xOffset == 100 && _yOffset == 0) {
        				_currentPreview = 1; 
	    			_shadingStyle = 3;
        		}
        		else if (_angle == 135 && _xOffset == 0 && _yOffset == 100) {
        				_currentPreview = 2; 
	    			_shadingStyle = 3;
        		}
        		else if (_angle == 135 && _xOffset == _yOffset) {
        				_currentPreview = 3; 
	    			_shadingStyle = 3;
        		}
        		else if (_angle == 45 && _xOffset == 100 && _yOffset == 0) {
        				_currentPreview = 1; 
	    			_shadingStyle = 4;
        		}
        		else if (_angle == 45 && _xOffset == 0 && _yOffset == 100) {
        				_currentPreview = 2; 
	    			_shadingStyle = 4;
        		}
        		else if (_angle == 45 && _xOffset == _yOffset) {
        				_currentPreview = 3; 
	    			_shadingStyle = 4;
        		}
        		else		
        			_shadingStyle = 7;
        } else if (_transitionType == 10){
    			if (_angle == 0 && _xOffset == 0 && _yOffset == 0) {
    				_currentPreview = 1;
 	    			_shadingStyle = 5;
    			}
    			else if (_angle == 0 && _xOffset == 100 && _yOffset == 0) {
    				_currentPreview = 2; 
 	    			_shadingStyle = 5;
    			}
    			else if (_angle == 0 && _xOffset == 0 && _yOffset == 100) {
    				_currentPreview = 3; 
 	    			_shadingStyle = 5;
    			}
    			else if (_angle == 0 && _xOffset == 100 && _yOffset == 100) {
    				_currentPreview = 4; 
 	    			_shadingStyle = 5;
    	        }
    			else if (_angle == 0 && _xOffset == 50 && _yOffset == 50) {
    				_currentPreview = 1; 
 	    			_shadingStyle = 6;
    			}
    			else if (_angle == 45 && _xOffset == 50 &&  _yOffset == 50) {
    				_currentPreview = 2; 
				_shadingStyle = 6;
    			}
    			else	
    				_shadingStyle = 7;
        }
        else if (_transitionType == 9){
    			if (_angle == 0 && _xOffset == 50 &&  _yOffset == 50) {
				_currentPreview = 3; 
				_shadingStyle = 6;
    			}
    			else	
				_shadingStyle = 7;
        }
    }

	private boolean isColorFromGraphProperties(WebGraphProperties graphProperties, int oid, int sid) {
		// Returns true only when property 10002 holds the integer 14. A null or empty value gives
		// false, and a non-numeric value throws NumberFormatException.
		String transitionType = GraphFormatHelper.getPropertyValue(graphProperties, oid, 10002, sid);
		boolean colorFromGraphProperties = false;
		if (transitionType == null || transitionType.equals("")) {
			colorFromGraphProperties = false;
		} else if (Integer.parseInt(transitionType) == 14) {
			colorFromGraphProperties = true;
		}
		return colorFromGraphProperties;
	}
	
	private int getObjectId(int graphObjectId) {
		// Object IDs 258, 329 and 341 all read their properties under 286; every other ID is used
		// unchanged.
		switch (graphObjectId) {
		case 258:
		case 329:
		case 341:
			return 286;
		default:
			return graphObjectId;
		}
	}
	
	protected void setBoneProperties() {
	    super.setBoneProperties();
	    // Adds the transition type resolved by getCurrentGradientValues to the properties produced
	    // by the superclass.
	    getClientSideHelper().getBonePropertiesGenerator().setProperty("transitionType", _transitionType);
	}

	protected void renderShadingStylesSection(	MarkupOutput output) {
		// A bean value of -1 means no style was chosen, so the style derived from the graph values
		// is selected instead.
		int shadingStyle = _graphCgBean.getShadingStyle();
		if(shadingStyle == -1) {
			shadingStyle = _shadingStyle;
		}
		// Renders the seven options in order with values 1 to 7, marking as selected the one whose
		// number matches the chosen style.
		renderSingleShadingStyle(output, getDescriptor(4957), String.valueOf(1), shadingStyle == 1);
		renderSingleShadingStyle(output, getDescriptor(4949), String.valueOf(2), shadingStyle == 2);
		renderSingleShadingStyle(output, getDescriptor(4950), String.valueOf(3), shadingStyle == 3);
		renderSingleShadingStyle(output, getDescriptor(4951), String.valueOf(4), shadingStyle == 4);
		renderSingleShadingStyle(output, getDescriptor(4952), String.valueOf(5), shadingStyle == 5);
		renderSingleShadingStyle(output, getDescriptor(4953), String.valueOf(6), shadingStyle == 6);
		renderSingleShadingStyle(output, getDescriptor(2056), String.valueOf(7), shadingStyle == 7);
	}
}
