package com.ralrerix.web.app.transforms;

import com.ralrerix.web.app.beans.ObjectSelectionBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.transform.LayoutTransform;

public class ObjectSelectorTransform extends AbstractAppTransform implements LayoutTransform
{
	
	// Instance Methods	
    
	/**
	 * Renders the layout of this transform; if the layout cannot be rendered,
	 * a problem message is appended instead.
	 * 
	 * @param output <code>MarkupOutput</code> to receive the rendered output.
	 * 
     * @see #renderLayout(MarkupOutput)
     */
    public void transformForRequestSuccessful( MarkupOutput output )
    {
        if (!renderLayout(output)) {
            output.append("problem: can not using layout");
        }
    }
    
    public String getDescription()
    {
        return null;
    }

    public Class getSupportedBeanType()
    {
        return ObjectSelectionBean.class;
    }

    private ObjectSelectionBean _objSelectionBean;
    
    @Override
    public void initializeWebComponent(Transformable tml) {
        // The bean is stored before the superclass initializes, so it is set by the time any later
        // method here reads it; a bean that is not an ObjectSelectionBean fails here with a
        // ClassCastException.
        _objSelectionBean = (ObjectSelectionBean)tml;
        super.initializeWebComponent(tml); 
    }
    

	protected boolean isDialog()
	{
		return false;
	}

	
	protected boolean isModal()
	{
		return false;
	}

	
	public boolean isSingleObjectSelectionMode()
	{
		// Single selection means a size restriction of exactly 1. Any other value, including 0, is
		// treated as multiple selection. This needs initializeWebComponent to have run first.
		return _objSelectionBean.getSizeRestriction() == 1;
	}

}
