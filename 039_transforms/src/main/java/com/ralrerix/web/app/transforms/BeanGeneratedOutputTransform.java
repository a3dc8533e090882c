package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * This transformation is <em>typically</em> (but does not have to be)
 * used with Beans which generate their own markup output.
 *
 */
public class BeanGeneratedOutputTransform extends AbstractAppTransform {
    
    @Override
    public String getDescription() {
        return "This transform asks the bean to render its information.";
    }
    
    @Override
    public void transformForRequestSuccessful(MarkupOutput output) {
        // All markup comes from the bean's own generateOutput(); this transform adds nothing
        // before or after it.
        output.append(this._bean.generateOutput());
    }
    
}
