package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * A Transform to output the graph as an image rather than some containing HTML.
 * 
 * The Format of the graph can also be specified by using the graphImageFormat parameter:
 * GIF(2), JPG(3), PNG(4) and 5 (image type 10 sent as PNG).
 * 
 */
@Deprecated
public class ReportGraphImageTransform extends AbstractReportTransform { 

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportGraphImageTransform";

    
	/**
	 * formal parameter to specify graph image type; accepts GIF(2), JPG(3), PNG(4) and 5;
	 * any other value keeps the graph's current image type
	 */
	protected FormalParameter _graphImageFormat = addFormalParameter("graphImageFormat",1,"1","Graph Image Format to use");
	
	/**
	 * formal parameter to specify the size of the graph to be rendered
	 */
	protected FormalParameter _graphSize;

	/**
	 * formal parameter to specify the width of the graph to be rendered; accepts width(700) default
	 */
	protected FormalParameter _graphWidth;

	/**
	 * formal parameter to specify the height of the graph to be rendered; accepts height(400) default
	 */
	protected FormalParameter _graphHeight;

	/**
	 * formal parameter to specify that given graph width is small and should be shrinked to it if its actual width is bigger 
	 */	
	protected FormalParameter _shrinkGraphToWidth;
	
	/**
	 * formal parameter to specify that given graph height is small and should be shrinked to it if its actual height is bigger 
	 */	
	protected FormalParameter _shrinkGraphToHeight;	
	
	/**
	 * Constructor for ReportGraphImageTransform
	 */
	public ReportGraphImageTransform() {
		// Width and height use parameter type 2 with integer defaults, while format and size use
		// type 1 with string defaults.
		setAnnotation(_graphImageFormat,FormalParameterAnnotation.USABLE);
		_graphSize = addFormalParameter("graphSize",1,"1","Graph Size to use");
		setAnnotation(_graphSize,FormalParameterAnnotation.USABLE);
		_graphWidth = addFormalParameter("graphWidth",2, 700,"Graph Width to use");
		setAnnotation(_graphWidth,FormalParameterAnnotation.USABLE);
		_graphHeight = addFormalParameter("graphHeight",2, 400,"Graph Height to use");
		setAnnotation(_graphHeight,FormalParameterAnnotation.USABLE);
		_shrinkGraphToWidth = addFormalParameter("shrinkGraphToWidth", 2, -1, "Graph width to shrink to if graph width is bigger than this value");
		setAnnotation(_shrinkGraphToWidth, FormalParameterAnnotation.USABLE);
		_shrinkGraphToHeight = addFormalParameter("shrinkGraphToHeight", 2, -1, "Graph height to shrink to if graph height is bigger than this value");
		setAnnotation(_shrinkGraphToHeight, FormalParameterAnnotation.USABLE);
	}

	/**
	 * Renders the shell
	 * 
	 * @param markupOutput - the markupOutput stream
	 */
	@Override
	public void renderShell(MarkupOutput markupOutput) {
		checkStatus(markupOutput);
	}

	/* (non-Javadoc)
	 * @see com.ralrerix.web.app.transforms.AbstractReportTransform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
	 */
	@Override
	public void transformForRequestSuccessful(MarkupOutput arg0) {
		try {
			if (Log.logger.isLoggable(Level.FINE)) {
				Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{arg0});
			}
	        WebGraph gr = getReportBean().getViewBean().getGraphBean().getGraphObject();
			// Format 2 maps to image type 1; the parameter codes are not the same as the graph's
			// image type codes.
			if ("2".equalsIgnoreCase(getStringValue(_graphImageFormat))) {
				gr.setImageType(1);
				arg0.setContentType("image/gif");
			} else if ("3".equalsIgnoreCase(getStringValue(_graphImageFormat))) {
				gr.setImageType(3);
				arg0.setContentType("image/jpeg");
			} else if ("4".equalsIgnoreCase(getStringValue(_graphImageFormat))) {
				gr.setImageType(4);
				arg0.setContentType("image/png");
			} else if ("5".equalsIgnoreCase(getStringValue(_graphImageFormat))) {
				// Format 5 selects image type 10 but sends it as PNG, while the fallback below
				// labels type 10 as BMP.
				gr.setImageType(10);
				arg0.setContentType("image/png");
			} else {
				// If the image type is not one of the listed values, no content type is set.
				switch( gr.getImageType()) {
				case 1:
					arg0.setContentType("image/gif");
					break;				
				case 3:
					arg0.setContentType("image/jpeg");
					break;
				case 4:
					arg0.setContentType("image/png");
					break;
				case 10:
					arg0.setContentType("image/bmp");
					break;							
				}
			}
			
			// The defaults of -1 are non-empty strings, so this check passes unless the values are
			// set to empty.
			if (getStringValue(_shrinkGraphToWidth).length() > 0 && getStringValue(_shrinkGraphToHeight).length() > 0){
				int configuredGraphWidth = getIntValue(_graphWidth);			
				int configuredGraphHeight = getIntValue(_graphHeight);
				int maxGraphWidth = getIntValue(_shrinkGraphToWidth);			
				int maxGraphHeight = getIntValue(_shrinkGraphToHeight);
				// Each ratio shows how far the configured size exceeds its limit; with the default
				// limits of -1 both ratios are negative and no shrinking happens.
				double shrinkVector1 = (double) configuredGraphWidth / maxGraphWidth;		
				double shrinkVector2 = (double) configuredGraphHeight / maxGraphHeight;			
				if (shrinkVector1 > 1 || shrinkVector2 > 1){
					// Dividing both sides by the larger ratio keeps the aspect ratio and fits
					// within both limits, e.g. 700x400 with limits 350x400 gives ratios 2 and 1
					// and a result of 350x200.
					if (shrinkVector1 > shrinkVector2){
						gr.setWidth((int) (configuredGraphWidth / shrinkVector1));
						gr.setHeight((int) (configuredGraphHeight / shrinkVector1));
					} else {
						gr.setWidth((int) (configuredGraphWidth / shrinkVector2));
						gr.setHeight((int) (configuredGraphHeight / shrinkVector2));						
					}
				}
			}
			// The binary image data is written straight to the output, so nothing else may be
			// written to it.
			arg0.append(gr.getData());
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Cannot output graph's binary data.", woe);
		} catch (WebBeanException wbe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", "Cannot output graph's binary data.", wbe);
		}
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
		}
	}

	/**
	 * Returns the description of this Transform
	 * 
	 * @return a description of this Transform
	 */
	public String getDescription() {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "getDescription");
		}
		final String description = "This is the Transform that paints the actual Graph image.";
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "getDescription", description);
		}
		return description;
	}

}
