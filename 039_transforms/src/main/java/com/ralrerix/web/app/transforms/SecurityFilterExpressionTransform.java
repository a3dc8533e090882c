package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * Transform output for a User's Security Filter definition.
 * 
 */
public class SecurityFilterExpressionTransform extends ExpressionGenericTransform {

	/**
	 * An empty script class means no client-side script object is tied to this transform.
	 */
	public SecurityFilterExpressionTransform() {
		// no client script class
		scriptClass.setValue("");
	}
	
	@Override
	public void transformForRequestSuccessful(MarkupOutput output)
	{
		// only the filter tree part is rendered when no layout is defined
		if (!(renderLayout(output)))
		{
			// Only the filter tree is rendered; together with isEditable returning false, this
			// gives a read-only preview of the security filter.
			renderFilterTree(output);
		}
	}
	
    /**
     * Condition Editing not supported.
     * 
     * @return false, Condition editing is not supported by this renderer.
     */
	@Override
    public boolean isEditable() {
        return false;
    }


	/**
	 * Apply Cancel buttons not supported on this object.
	 * 
	 * @return false, Apply Cancel buttons are not supported on this object.
	 */
    @Override
    public boolean isApplyCancelEnabled() {
        return false;
    }

    /**
     * No content table class is used.
     */
    @Override
    protected String getContentTableClass() {
        return "";
    }

    /**
     * No JavaScript is rendered.
     */
    @Override
    protected void renderJavascript(MarkupOutput output) {
        // do nothing
    }
}
