package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;

/**
 * <pre>
 * This class holds the element source and the default highlighting
 * and selecting options.
 * </pre>
 * 
 */
class WebDefaultDisplaySettingsImpl implements WebDefaultDisplaySettings {

  /**
   * Highlighting and selection start off and detailed highlighting starts on.
   */
  private boolean selectEnabled = false;
  private boolean highlightEnabled = false;
  private boolean detailed = true;
  private WebElementSourceImpl elementSource = null;
  private WebObjectsFactory factory;

  /** Name of this WebDefaultDisplaySettingsImpl for use in logging */
  private static final String CLASSNAME = "com.ralrerix.web.objects.WebDefaultDisplaySettingsImpl";

  WebDefaultDisplaySettingsImpl(WebObjectsFactory factory) {
    super();
    // These repeat the field initialisers, so both places must change together to alter the
    // defaults.
    this.selectEnabled = false;
    this.detailed = true;
    this.elementSource = null;
    this.factory = factory;
  }

  /** Returns whether the WebDisplaySettings are for default highlighting */
  public boolean useDefaultHighlighting() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "useDefaultHighlighting",
          "Property value", String.valueOf(highlightEnabled));
    return highlightEnabled;
  }

  /**
   * Sets whether the WebDisplaySettings are for default highlighting
   * 
   * @param useDefault
   *          is the new value
   */
  public void setUseDefaultHighlighting(boolean useDefault) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefaultHighlighting",
          "Property value", String.valueOf(useDefault));
    this.highlightEnabled = useDefault;
  }

  /**
   * Returns whether the WebDisplaySettings are for default selection
   */
  public boolean useDefaultSelection() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "useDefaultSelection",
          "Property value", String.valueOf(selectEnabled));
    return selectEnabled;
  }

  /**
   * Sets whether the WebDisplaySettings are for default selection
   * 
   * @param useDefault
   *          is the new value
   */
  public void setUseDefaultSelection(boolean useDefault) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefaultSelection",
          "Property value", String.valueOf(useDefault));
    this.selectEnabled = useDefault;
  }

  /**
   * Returns whether the highlight should be detailed.
   */
  public boolean useDetailedHighlighting() {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "useDetailedHighlighting",
          "Property value", String.valueOf(detailed));
    return detailed;
  }

  /**
   * setUseDetailedHighlighting sets whether the highlight should be detailed.
   */
  public void setUseDetailedHighlighting(boolean detailed) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "setUseDetailedHighlighting",
          "Property value", String.valueOf(detailed));
    this.detailed = detailed;
  }

  /**
   * getElementSource return the current element source, creating it on first use
   * 
   * @return the WebElementSource to use with this display object
   */
  public WebElementSource getElementSource() {
    // Created lazily on first call and kept afterwards, so every caller shares the same instance.
    if (elementSource == null)
      elementSource = new WebElementSourceImpl(factory);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "getElementSource",
          "Property value", elementSource);
    return elementSource;
  }
}
