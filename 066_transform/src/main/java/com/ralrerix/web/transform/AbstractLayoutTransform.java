package com.ralrerix.web.transform;

import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.LayoutContext;
import com.ralrerix.web.tags.LayoutTag;
import com.ralrerix.web.tags.MalformedMethodException;

/**
 * Base class of the transforms that can render a bean through the layout definition the style
 * catalog gives them, and fall back to their own rendering when the style has no layout.
 */
public abstract class AbstractLayoutTransform extends AbstractTransform implements LayoutTransform
{
    private LayoutTag layoutDefinition;

    public void setLayoutDefinition(LayoutTag layout)
    {
        this.layoutDefinition = layout;
    }

    /**
     * @return the layout set by the style catalog, null if none
     */
    public LayoutTag getLayoutDefinition()
    {
        return layoutDefinition;
    }

    /**
     * Renders the bean through the layout definition, its tags calling back into this transform.
     * 
     * @param useIFrame whether the output goes into an iframe; not used by this class
     * @return false when there is no layout definition, so the caller renders the bean itself
     * @throws WebTransformException if a tag of the layout names a method this transform lacks
     */
    protected boolean transformUsingLayout(Transformable bean, MarkupOutput out, boolean useIFrame) throws WebTransformException
    {
        if (layoutDefinition == null)
            return false;
        try
        {
            layoutDefinition.render(out, new LayoutContext(this, bean));
        }
        catch (MalformedMethodException e)
        {
            throw new WebTransformException(e);
        }
        return true;
    }
}
