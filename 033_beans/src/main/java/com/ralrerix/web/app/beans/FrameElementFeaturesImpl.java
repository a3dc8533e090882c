package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;

class FrameElementFeaturesImpl extends AbstractAppWebFeatures
{
	FrameElement _fe = null;

    FrameElementFeaturesImpl(FrameElement component) throws MSTRUncheckedException {
        super(component);

	_fe = component;
    }

    /**
     * Resolves the open and enabled flags from the element itself and passes other features to the
     * superclass. Any exception leaves the result as true.
     */
    public boolean resolveFeature(String featureName) {
	boolean result = true;

	try {
	    if (featureName.equals("frame-element-open")) {
		result = _fe.isOpen();
	    } else if (featureName.equals("frame-element-enabled")) {
		result = _fe.isEnabled();
	    } else {
		result = super.resolveFeature(featureName);
	    }
	} catch (Exception e) {
	    // keep the current result
	}

	return result;

    }

}
