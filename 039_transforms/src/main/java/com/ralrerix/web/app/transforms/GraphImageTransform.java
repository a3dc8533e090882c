/*
 * Renders a graph bean's image as binary output. In initializeTransform, request keys override the
 * default size of 700x400 and set optional shrink limits, and the bean is stored for getGraphBean.
 * That call must therefore come before rendering. transformForRequestSuccessful then picks the
 * image type and content type from graphImageFormat, applies the size and scales the graph down to
 * fit the shrink box. It then either streams the bytes through the container or appends them to
 * the markup output. Errors while producing the image data are logged as warnings and not
 * propagated.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.GraphBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.webapi.StreamingContext;

/**
 * GraphImageTransform paints the graph image.
 * 
 */
public class GraphImageTransform extends AbstractAppTransform {
	
	/*
	 * Class Constants
	 */
	private static final String CLASS_NAME = GraphImageTransform.class.getName();
	
	/*
	 * Class Member Variables
	 */
	private GraphBean _gb;
	/**
	 * When true, graphWidth and graphHeight are not written to the graph, but they still feed the
	 * shrink ratios below.
	 */
	private boolean ignoreGraphHeightWidth;
	/**
	 * Shrink limits start at -1, which counts as unset; shrinking happens only when both limits
	 * are positive.
	 */
	private double shrinkGraphToWidth;
	private double shrinkGraphToHeight;
	private int graphWidth;
	private int graphHeight;

	/*
	 * Constant Declarations
	 */
	
	/** Formal Parameter to use as the Graph Image Format? String value. Can be
	 * 	2 for GIF, 3 for JPEG, 4 for PNG, 5 for BMP; any other value keeps the graph's own image type.
	 * Default: "1"
	 */
	protected FormalParameter graphImageFormat;

	// End Declaration of publicly accessible Formal Parameters
	
	public GraphImageTransform () {
		super ();
		
		ignoreGraphHeightWidth = false;
		shrinkGraphToWidth = -1;
		shrinkGraphToHeight = -1;
		graphWidth = 700;
		graphHeight = 400;
		
		// Type 1 with default "1", a value that matches none of the codes 2 to 5, so by default
		// the graph keeps its own image type.
		graphImageFormat = addFormalParameter("graphImageFormat", 1, "1", "Graph Image Format to use");
		setAnnotation(graphImageFormat, FormalParameterAnnotation.USABLE);
		// The inherited parameters below are marked NOT_USED because this transform renders no
		// layout or markup of its own.
		setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
		setAnnotation(cssFile, FormalParameterAnnotation.NOT_USED);
		setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
		setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
		setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
		setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
		setAnnotation(type, FormalParameterAnnotation.NOT_USED);
		setAnnotation(width, FormalParameterAnnotation.NOT_USED);

	}

	
	/** 
	 * @see com.ralrerix.web.beans.BeanTransform#initializeTransform(Transformable)
	 */
	public void initializeTransform(Transformable pBean) {		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"initializeTransform",new Object[]{pBean});
		
		super.initializeTransform(pBean);
		
		RequestKeys rk = getRequestKeys();
		if (rk != null) {
			if(rk.getValue("ignoreGraphHeightWidth") != null){
				// Boolean.valueOf yields true only for "true", ignoring case; any other present
				// value sets the flag to false.
				ignoreGraphHeightWidth = Boolean.valueOf(rk.getValue("ignoreGraphHeightWidth"));			
			}

			try{
				if(rk.getValue("graphWidth") != null){
					// A value that is not an integer throws and leaves the previous value, so
					// "abc" keeps 700.
					graphWidth = Integer.parseInt(rk.getValue("graphWidth"));
				}			
			} catch(NumberFormatException nfe) {
				// just don't change
			}
			try{
				if(rk.getValue("graphHeight") != null){
					graphHeight = Integer.parseInt(rk.getValue("graphHeight"));
				}			
			} catch(NumberFormatException nfe) {
				// just don't change
			}
			try{
				if(rk.getValue("shrinkGraphToHeight") != null){
					shrinkGraphToHeight = Double.parseDouble(rk.getValue("shrinkGraphToHeight"));
				}			
			} catch(NumberFormatException nfe) {
				// just don't change
			}
			try{
				if(rk.getValue("shrinkGraphToWidth") != null){
					shrinkGraphToWidth = Double.parseDouble(rk.getValue("shrinkGraphToWidth"));
				}			
			} catch(NumberFormatException nfe) {
				// just don't change
			}
		}
		
		// Stored only after the parent initialization; getGraphBean returns this reference.
		_gb = (GraphBean) pBean;
		
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"initializeTransform");
	}
	
	/** 
	 * @see com.ralrerix.web.beans.BeanTransform#getSupportedBeanType()
	 */
	public Class getSupportedBeanType() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", GraphBean.class);
		return GraphBean.class;
	}
	
	/**
	 * @see com.ralrerix.web.beans.BeanTransform#renderShell(MarkupOutput)
	 */
	public void renderShell(MarkupOutput pOutput) {
		// No shell needed. Do a status check.
		this.checkStatus(pOutput);
	}
	
	/**
	 * @see com.ralrerix.web.beans.BeanTransform#transformForRequestSuccessful(MarkupOutput)
	 */
	@Override
    public void transformForRequestSuccessful(MarkupOutput pOutput) {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"transformForRequestSuccessful",new Object[]{pOutput});

		try {
			// Get the correct bean, and set the Image format
			
			WebGraph graph = getGraphBean().getGraphObject();
				
			// Set the Image Type and Content-Type for the correct format type
			if ("2".equalsIgnoreCase(getStringValue(graphImageFormat))) {
				// Format codes map to the graph's own image type numbers: "2" sets 1 (GIF), "3"
				// sets 3, "4" sets 4 and "5" sets 10.
				graph.setImageType(1);
				pOutput.setContentType("image/gif");
			}else if ("3".equalsIgnoreCase(getStringValue(graphImageFormat))) {
				graph.setImageType(3);
				pOutput.setContentType("image/jpeg");
			}else if ("4".equalsIgnoreCase(getStringValue(graphImageFormat))) {
				graph.setImageType(4);
				pOutput.setContentType("image/png");
			}else if ("5".equalsIgnoreCase(getStringValue(graphImageFormat))) {
				graph.setImageType(10);
				pOutput.setContentType("image/bmp");
			}else {
				// Don't override the format, just the content type
				switch (graph.getImageType()) {
					// With no override, the content type follows the graph's existing image type;
					// any other type leaves the content type as it was.
					case 1:
						pOutput.setContentType("image/gif");
						break;
					case 3:
						pOutput.setContentType("image/jpeg");
						break;
					case 4:
						pOutput.setContentType("image/png");
						break;
					case 10:
						pOutput.setContentType("image/bmp");
					default:
						break;
				}
			}
			
			if(!ignoreGraphHeightWidth){
				graph.setWidth(graphWidth);
				graph.setHeight(graphHeight);
			}
			
			// Example: 700x400 with limits 350x400 gives widthRatio 2.0 and heightRatio 1.0.
			if ((shrinkGraphToWidth > 0) && (shrinkGraphToHeight > 0)) {
				double widthRatio = ((double)graphWidth)/shrinkGraphToWidth;
				double heightRatio = ((double)graphHeight)/shrinkGraphToHeight;
				
				// Only shrink is current size is larger than requested size 
				if((widthRatio > 1) || (heightRatio >1)){
					// The larger ratio is used for both sides, so both fit inside the limits and
					// the aspect ratio is kept; in the example this gives 350x200, with the int
					// cast truncating any fractions.
					if(widthRatio > heightRatio )
					{
						graph.setWidth((int)((double) graphWidth/widthRatio));
						graph.setHeight((int)((double)graphHeight/widthRatio));
					}
					else
					{
						graph.setWidth((int)((double) graphWidth/heightRatio));
						graph.setHeight((int)((double)graphHeight/heightRatio));
					}
				}
			}
			
			// When the container exposes an output stream, the image bytes are written straight to
			// the response and never pass through pOutput.
			if (getContainerServices().hasOutputStream()) {
				
				String contentType = pOutput.getContentType();
				// The response content type is set only if a branch above chose one.
				if (StringUtils.isNotEmpty(contentType)) {
					getContainerServices().setContentType(contentType);
				}				
                
				StreamingContext sc = new StreamingContext(getAppContext().getContainerServices());
				try {
					graph.getData(sc);
				} catch (Exception e) {
					Log.logger.throwing(CLASS_NAME, "transformForRequestSuccessful", e);
					// If the streaming context allows a redirect, its exception is thrown on
					// instead of being swallowed here, and the outer handlers log it.
					if (sc.canRedirect()) {
						throw sc.getException();
					}
				}
			}
			else {
				// Without a stream, the raw graph data is appended to the markup output.
				pOutput.append(graph.getData());
			}
		} catch (WebObjectsException woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", 
				"Cannot output graph's binary data.", woe);
		} catch (Exception woe) {
			Log.logger.logp(Level.WARNING, CLASS_NAME, "transformForRequestSuccessful", 
				"Cannot output graph's binary data.", woe);
		}
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"transformForRequestSuccessful");
	}
	
	/** 
	 * @see com.ralrerix.web.beans.BeanTransform#getDescription()
	 */
	public String getDescription() {
		// The level check is cached once so that the entry and exit logging agree.
		boolean info = Log.logger.isLoggable(Level.FINE);
		if (info)
			Log.logger.entering(CLASS_NAME,"getDescription");
		String description = "This is the Transform that paints the actual Graph image.";
		if (info)
			Log.logger.exiting(CLASS_NAME,"getDescription", description);
		return description;
	}
	
	/*
	 * Custom Methods
	 */
	protected GraphBean getGraphBean() {
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.entering(CLASS_NAME,"getGraphBean");
		// Stays null until initializeTransform has run.
		GraphBean ret = _gb;
		if (Log.logger.isLoggable(Level.FINE))
			Log.logger.exiting(CLASS_NAME,"getGraphBean",ret);
		return ret;
	}
	
}
