package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.MarkupOutput;

/**
 * Some time, there are some tasks are done in mapping style, we need to transform to a empty output.
 * This Transform render nothing as output (transform). 
 *
 */
public class EmptyTransform extends AbstractAppTransform {

	@Override
	public void renderShell(MarkupOutput out) {
		//render nothing
	}

	@Override
	public void transformForRequestSuccessful(MarkupOutput out) {
		//render nothing
	}
	
	public String getDescription(){
		return "This transform render nothing in the output, could be used as a mapping style for some silent bean task ";
	}

}
