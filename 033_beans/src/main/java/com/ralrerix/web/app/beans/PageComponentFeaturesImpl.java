package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.log.Level;

/**
 * This is the <code>WebFeatures</code> implementation to be used by all the <code>PageComponent</code>s.
 */
public class PageComponentFeaturesImpl extends AbstractAppWebFeatures {
	private static final String CLASS_NAME = "com.ralrerix.web.app.beans.PageComponentFeaturesImpl"; //$NON-NLS-1$

	/**
	 * The bean associated with this feature implementation.
	 */
	private PageComponent _pageComponent = null;

	/**
	 * Creates a <code>PageComponentFeaturesImpl</code> for the given <code>PageComponent</code> object.
	 * 
	 * @param component
	 *            the <code>PageComponent</code> object that the new feature implementation is associated to.
	 * 
	 * @throws MSTRUncheckedException
	 */
	public PageComponentFeaturesImpl(PageComponent component) throws MSTRUncheckedException {
		super(component);
		_pageComponent = component;
	}

	/**
	 * Resolves the boolean value for the feature represented by the given name.
	 * 
	 * @param feature
	 *            the name of the feature to be resolved
	 * 
	 * @return the boolean value for the feature represented by the given name.
	 */
	public boolean resolveFeature(String feature) {
		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.entering(CLASS_NAME, "resolveFeature", feature); //$NON-NLS-1$
		}

		boolean isFeatureAvailable;
		// Feature names are compared exactly and are case sensitive; a null feature throws
		// NullPointerException.
		if (feature.equals("page-full-screen-mode")) { //$NON-NLS-1$
			isFeatureAvailable = isPageFullScreenMode(_pageComponent);
		} else if (feature.equals("page-rw-interactive-view-mode-full-screen-reporter")) //$NON-NLS-1$
		{
			// This feature is always reported as off for page components.
			isFeatureAvailable = false;
		} else if (feature.equals("object-search")) { //$NON-NLS-1$
			// Object search is off only on pages named create and createDocument; a null page name
			// throws NullPointerException.
			isFeatureAvailable = !_pageComponent.getName().equals("create") && !_pageComponent.getName().equals("createDocument"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// Any other name is resolved by the base features class.
			isFeatureAvailable = super.resolveFeature(feature);
		}

		if (Log.logger.isLoggable(Level.FINE)) {
			Log.logger.exiting(CLASS_NAME, "resolveFeature", Boolean.toString(isFeatureAvailable)); //$NON-NLS-1$
		}
		return isFeatureAvailable;
	}

	/**
	 * Return whether the page component is in full screen mode.
	 * 
	 * @param pageComponent
	 *            The page component whose screen mode is checked.
	 * @return <tt>true</tt> if the screen mode is greater than 1, <tt>false</tt> otherwise.
	 */
	private boolean isPageFullScreenMode(PageComponent pageComponent) {
		// Screen modes 0 and 1 count as not full screen; any value above 1 does.
		return pageComponent.getScreenMode() > 1;
	}
}
