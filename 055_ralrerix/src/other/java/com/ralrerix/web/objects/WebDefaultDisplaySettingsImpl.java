/*
 * Holds the default display options. Default highlighting and default selection start off,
 * detailed highlighting starts on, and each setter simply overwrites its flag. The element source
 * is created with the stored factory on the first getElementSource call, and that same instance is
 * returned afterwards.
 */
package com.ralrerix.web.objects;

class WebDefaultDisplaySettingsImpl implements
		com.ralrerix.web.objects.WebDefaultDisplaySettings {

	/**
	 * Kept only so the element source can be created lazily.
	 */
	private WebObjectsFactory factory;
	private boolean highlightEnabled = false;
	private boolean selectEnabled = false;
	private boolean detailed = true;
	private WebElementSourceImpl elementSource = null;

	WebDefaultDisplaySettingsImpl(WebObjectsFactory factory) {
		this.factory = factory;
	}

	/*
	 * @see WebDefaultDisplaySettings.useDefaultHighlighting()
	 */
	public boolean useDefaultHighlighting() {
		return highlightEnabled;
	}

	/*
	 * @see WebDefaultDisplaySettings.setUseDefaultHighlighting(boolean)
	 */
	public void setUseDefaultHighlighting(boolean value) {
		highlightEnabled = value;
	}

	/*
	 * @see WebDefaultDisplaySettings.useDefaultSelection()
	 */
	public boolean useDefaultSelection() {
		return selectEnabled;
	}

	/*
	 * @see WebDefaultDisplaySettings.setUseDefaultSelection(boolean)
	 */
	public void setUseDefaultSelection(boolean value) {
		selectEnabled = value;
	}

	/*
	 * @see WebDefaultDisplaySettings.useDetailedHighlighting()
	 */
	public boolean useDetailedHighlighting() {
		return detailed;
	}

	/*
	 * @see WebDefaultDisplaySettings.setUseDetailedHighlighting(boolean)
	 */
	public void setUseDetailedHighlighting(boolean value) {
		detailed = value;
	}

	/*
	 * @see WebDefaultDisplaySettings.getElementSource()
	 */
	public com.ralrerix.web.objects.WebElementSource getElementSource() {
		// Created on first use; later calls return this same instance, so changes made through it
		// are seen by every later caller.
		if ( elementSource == null) {
			elementSource = new WebElementSourceImpl( factory);
		}
	
		return elementSource;
	}

	
}
