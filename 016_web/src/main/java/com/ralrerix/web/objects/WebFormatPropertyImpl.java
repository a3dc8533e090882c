package com.ralrerix.web.objects;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import org.xml.sax.Attributes;

/**
 * This class represents a single format property. Its contents include the
 * property name, value, and "use default" boolean.
 */

class WebFormatPropertyImpl implements WebPropertyObj {
  /**
   * Value for this format property.
   */
  private String propValue;

  /**
   * Boolean to indicate whether the format property uses its default value.
   */
  private boolean useDefault;

  /**
   * Definition for this fomat property
   */
  private WebFormatPropertyDefImpl definition;

  /**
   * Boolean that indicates dirty state; dirty when value changed and not saved
   * to server
   */
  private boolean isDirty;

  /**
   * Property set for this format property
   */
  private WebPropertySet parentPS;

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormatPropertyImpl";

  /**
   * My constructor for a single format property
   */
  WebFormatPropertyImpl(WebPropertySet parent) {
    parentPS = parent;
  }

  /**
   * When useValue is false, or the definition itself is flagged use-default, the property starts
   * at the definition's default. Otherwise it goes through setValue, which marks it dirty and may
   * emit a delta.
   */
  WebFormatPropertyImpl(WebPropertySet parent,
      WebFormatPropertyDefImpl definition, boolean useValue) {
    parentPS = parent;
    this.definition = definition;
    if (!useValue || definition.getUseDefault()) {
      this.useDefault = true;
      this.propValue = definition.getDefaultValueImpl();
    } else {
      setValue(definition.getValue());
    }
  }

  /*
   * WebPropertyObj implementation
   */

  public void setReadOnly(boolean readOnly) {

  }

  /**
   * This method sets the dirty state of a format property. Note that when a
   * property is dirty the property's parent property set is dirty also.
   */
  public void setDirty(boolean isDirty) {
    // Clearing dirty never propagates upward. Only setting it marks the parent set dirty.
    this.isDirty = isDirty;
    if (isDirty && this.parentPS != null) {
      ((WebPropertySetImpl) this.parentPS).setDirty(true);
      return;
    }
  }

  /**
   * This call sets the "use default" indocator for the property. When true the
   * property uses the default value. Note that when this indicator changes
   * the parent property set is also marked dirty.
   */
  public void setUseDefault(boolean useDefault) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault", "ENTRY",
          String.valueOf(useDefault));

    try {
      // stop here if we are already set as is
      if (getUseDefault() == useDefault)
        return;

      this.useDefault = useDefault;
      if (useDefault) {
        this.propValue = definition.getDefaultValueImpl();
      }

      setDirty(true);
      WebFormatImpl formatImpl = getOwnerFormatImpl();
      WebFormatHost host = formatImpl != null ? formatImpl.getHost() : null;

      if (host != null)
        host.generateFormatDelta(formatImpl, this);
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "setUseDefault", "RETURN");
    }
  }

  /**
   * This method sets the format property value.
   */
  public void setValue(String value) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger
          .logp(Level.FINE, CLASSNAME, "setValue", "Property value", value);

    try {
      // A call while use-default is on always counts as a change, even for an equal value, so the
      // default flag is cleared and a delta is sent.
      if (useDefault || (value == null && propValue != null)
          || (value != null && !value.equals(propValue))) {
        setValueImpl(value);
        useDefault = false;
        setDirty(true);

        WebFormatImpl formatImpl = getOwnerFormatImpl();
        WebFormatHost host = formatImpl != null ? formatImpl.getHost() : null;

        if (host != null)
          host.generateFormatDelta(formatImpl, this);
      }
    } finally {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASSNAME, "setValue", "RETURN");

    }
  }

  /**
   * This clears use-default but leaves the dirty flag alone and sends no delta.
   */
  void setValueNoDirty(String value) {
    setValueImpl(value);
    this.useDefault = false;
  }

  private WebFormatImpl getOwnerFormatImpl() {
    // This assumes the parent set is a WebPropertySetImpl whose group's owner is a WebFormatImpl.
    // Any other owner fails the cast.
    WebObjectInfo oi = ((WebPropertyGroupImpl) ((WebPropertySetImpl) parentPS).parentPropGroup).parentObjInfo;
    WebFormatImpl formatImpl = oi != null ? ((WebFormatImpl) oi) : null;
    return formatImpl;
  }

  protected Object clone() {
    WebFormatPropertyImpl prop = new WebFormatPropertyImpl(parentPS);
    prop.copy(this);
    return prop;
  }

  /**
   * This method populates a format property from the XML attributes
   */
  public void populate(Attributes attribs) throws SAXSupportException {
    // This assigns fields directly, so populating raises no dirty propagation and no delta.
    this.useDefault = SAXSupport.getBoolAttribute(attribs, "pru");

    this.isDirty = SAXSupport.getBoolAttribute(attribs,
        "dirty");

    setValueImpl(attribs.getValue("v"));
  }

  public void buildXML(WebXMLBuilder b) {
    // Properties that are clean and at default are not written at all. A use-default property that
    // is dirty is written with "pru" and without "v".
    if (isDirty || !useDefault)
      b.addChild("pr")
          .addAttributeCond("pri", getID())
          .addBoolAttribute("dirty",
              isDirty);
    else
      return;

    if (this.useDefault == true)
      b.addBoolAttribute("pru", this.useDefault);
    else
      b.addAttribute("v",
          (this.propValue == null ? null : this.propValue));

    b.closeElement();
  }

  public int getType() {
    return definition.getType();
  }

  public int getID() {
    return definition.getID();
  }

  public boolean isDirty() {
    return isDirty;
  }

  public String getValue() {
    return propValue;
  }

  public String getName() {
    return definition.getName();
  }
  
  public String getStringKey() {
    return definition.getStringKey();
  }

  public String getDefaultValue() {
    return definition.getDefaultValue();
  }

  public boolean getUseDefault() {
    return useDefault;
  }

  /**
   * This method will save a property through its parent property set
   */
  public void save() throws WebObjectsException {
    if (!isDirty)
      return;
    ((WebPropertySetImpl) parentPS).save(this);
    // reset the dirty value
    setDirty(false);
  }

  /**
   * This method will save a property through its parent property set, using
   * the session passed in.
   */
  public void save(WebIServerSession session) throws WebObjectsException {
    if (!isDirty)
      return;
    ((WebPropertySetImpl) parentPS).save(this, session);
    // reset the dirty value
    setDirty(false);
  }

  public void copyValue(WebPropertyObj src) {
    if (src.getUseDefault())
      setUseDefault(true);
    else
      setValue(src.getValue());
  }

  public void setPropertySet(WebPropertySet parent) {
    parentPS = parent;
  }

  /**
   * This method copies a format property to the target destination
   */
  public void copy(WebPropertyObj src) {
    // Only another format property can be the source, because definitions lack the value state
    // copied here.
    if (!(src instanceof WebFormatPropertyImpl)) {
      throw new IllegalArgumentException(
          "Source must be a property not a definition");
    }
    // fill the object
    propValue = src.getValue();
    isDirty = src.isDirty();
    parentPS = src.getPropertySet();
    useDefault = src.getUseDefault();
    setDefinition(((WebFormatPropertyImpl) src).getDefinition());
  }

  private void setDefinition(WebFormatPropertyDefImpl definition) {
    this.definition = definition;
  }

  public void markUseDefaultImpl() {
    this.useDefault = true;
    // Without a definition, only the flag changes and the previous value stays.
    if (definition != null)
      this.propValue = definition.getDefaultValue();
  }

  /**
   * Get the parent property set of this property
   */
  public WebPropertySet getPropertySet() {
    return parentPS;
  }

  WebFormatPropertyDefImpl getDefinition() {
    return definition;
  }

  public final void setValueImpl(String value) {
    // The definition must be set before this is called, or it throws a NullPointerException.
    this.propValue = definition.intern(value);
  }

  void setUseDefaultImpl() {
    this.useDefault = true;
  }

  public final void setDefaultValueImpl(String value) {
    throw new UnsupportedOperationException();
  }

  WebFormatImpl getFormatImpl() {
    if (parentPS != null)
      return ((WebFormatPropertySetImpl) parentPS).getFormatImpl();

    return null;
  }
}
