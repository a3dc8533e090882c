package com.ralrerix.web.transform;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;

/**
 * Renders a <code>Transformable</code> bean into a <code>MarkupOutput</code>. Its formal
 * parameters are filled from the style catalog before it runs.
 */
public interface Transform {

    /**
     * Writes the markup of the bean to the output.
     */
    public void transform(Transformable bean, MarkupOutput markupOutput);

    /**
     * @return the formal parameters of this transform, null if it has none
     */
    public FormalParameters getFormalParams();

    public String getDescription();

    /**
     * @return true when every required formal parameter has a value
     */
    public boolean isResolved();

    public String getID();

    public boolean isPreviewAvailable();

    public MarkupOutput getPreview() throws UnsupportedOperationException;

    public boolean supports(Transformable bean);

    public boolean supports(Class beanClass);

    public boolean canTransform(Transformable bean);

    /**
     * @return the bean type this transform renders
     */
    public Class getSupportedBeanType();
}
