/*
 * Draws no report data; renderVisualization only shows an error built from descriptor 811 and the
 * errorMessage parameter's value, which is empty unless set. After the base class initializes, the
 * transform switches to iframe display mode when the current request is an iframe request.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

/**
 * This transform simply shows an error message
 */
public class ReportErrorVisualizationTransform extends AbstractReportDataVisualizationTransform
{
    
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportErrorVisualizationTransform";
    
    protected FormalParameter errorMessage = addFormalParameter( FP_ERROR_MESSAGE, 1, "", "This is the name of the style to use to transform a prompted grid when normal report execution." );

    public static final String FP_ERROR_MESSAGE = "errorMessage";

    public ReportErrorVisualizationTransform()
    {
        setAnnotation( errorMessage, FormalParameterAnnotation.USABLE );
    }

    @Override
    public void initializeTransform( Transformable bean )
    {
        super.initializeTransform( bean );
        // This runs after the base initialization, so the iframe request check can use whatever
        // state the base class has set.
        setIFrameDisplayMode( isIFrameRequest() );
    }

    @Override
    public void renderVisualization(MarkupOutput out)
    {
        displayError( out, CLASS_NAME, "renderVisualization", null, getDescriptor( 811 ), (String) errorMessage.getValue() );
    }
}
