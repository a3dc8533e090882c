/*
 * Holds one format's property values as interned strings keyed by the integer keys that a
 * WebFormatDefImpl assigns, with that definition supplying property sets, names, IDs and defaults.
 * A value is resolved from this format's own map first, then through the base format, then from
 * the definition's default; the marker "USE_DEFAULT_INDICATOR" stored locally means an explicit
 * use-default. Writes that must be sent on go through setValueNoDelta, which also records the key
 * in a change map; changeValue additionally builds a WebFormatPropertyImpl and hands it to the
 * host as a delta. PropSetHandler reads prs/pr XML into the maps, and buildContentXml writes them
 * back out either in full or as a delta of changed keys.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringStore;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

class WebFormatImpl extends WebFormatImplBase {
  /**
   * Supplies keys, property sets and defaults for every lookup; clones share the same definition
   * object.
   */
  private WebFormatDefImpl definition;

  /**
   * Consulted only when this format holds no local entry for a key.
   */
  private WebFormatImpl base;

  private String sharedId;

  /**
   * A missing key means inherit; a present "USE_DEFAULT_INDICATOR" means an explicit default that
   * stops the base lookup.
   */
  private Map<Integer, String> values = new HashMap<Integer, String>();

  /**
   * Created lazily; null and empty both mean no pending delta. It is cleared by setDirtyAll(false)
   * or by buildContentXml with clearModifications.
   */
  private Map<Integer, String> changes;

  /**
   * Checked in setValueNoDelta; the setValueNoDirty overloads and mergeFormat write to values
   * without consulting it.
   */
  private boolean locked;
  
  private StringStore stringStore; 

  private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormatImpl";

  WebFormatImpl(String formatName, WebFormatHost host,
      WebFormatDefImpl definition) {
    super(formatName, host);
    this.definition = definition;
    stringStore = getFactory().getStringStore();
  }

  /**
   * The clone gets its own copy of the local entries and shares base and sharedId, but starts with
   * no change map and unlocked, so it reports no delta.
   */
  WebFormatImpl cloneFormat(WebFormatHost host) {
    WebFormatImpl result = new WebFormatImpl(getFormatName(), host, definition);
    result.base = base;
    result.sharedId = sharedId;
    copyValues(this, result);
    return result;
  }

  /**
   * Entries already in target with the same key are overwritten; other target entries are kept.
   */
  static void copyValues(WebFormatImpl source, WebFormatImpl target) {
    target.values.putAll(source.values);
  }

  public String getValue(String propertySet, String property)
      throws WebObjectsException, IllegalArgumentException {

    WebFormatPropertyDefImpl propImpl = definition.getPropDefImplNoNull(
        propertySet, property);
    return getValueImpl(propImpl);
  }

  /**
   * defaultValue is returned only when the definition has no such property; a defined but unset
   * property still resolves through base and the definition default.
   */
  public String getValue(String propertySet, String property,
      String defaultValue) {

    WebFormatPropertyDefImpl propImpl = definition.getPropDefImpl(propertySet,
        property);
    return getValue(propImpl, defaultValue);
  }

  String getValue(WebFormatPropertyDefImpl propImpl, String defaultValue) {
    if (propImpl == null) {
      return defaultValue;
    }
    return getValueImpl(propImpl);
  }

  /**
   * Example: a local "USE_DEFAULT_INDICATOR" yields propImpl's default without touching base; with
   * no local entry and a base set, the base answers.
   */
  String getValueImpl(WebFormatPropertyDefImpl propImpl) {
    String ret = values.get(propImpl.getKey());
    if (ret != null) {
      // If the value is the default
      if ("USE_DEFAULT_INDICATOR".equals(ret)) {
        ret = propImpl.getDefaultValue();
      }
    } else if (this.base != null) {
      // The base is queried by set and property name, so it resolves with its own definition;
      // propImpl's default is used there only if that definition lacks the property.
      ret = base.getValue(propImpl.getPropertySet().getName(),
          propImpl.getName(), propImpl.getDefaultValue());
    } else {
      ret = propImpl.getDefaultValue();
    }
    return ret;
  }
  
  /**
   * Reports only the local value, with the default marker mapped to null, so an explicit default
   * does not count as an own value.
   */
  String getOwnValueImpl(WebFormatPropertyDefImpl propImpl) {
    String ret = values.get(propImpl.getKey());
    // If the value is the default
    if ("USE_DEFAULT_INDICATOR".equals(ret)) {
      ret = null;
    }
    return ret;
  }

  public void setValue(String propertySet, String property, String value)
      throws WebObjectsException, IllegalArgumentException {
    setValueImpl(propertySet, property, value);
  }

  void setValueImpl(String propertySet, String property, String value) {
    WebFormatPropertyDefImpl propImpl = definition.getPropDefImplNoNull(
        propertySet, property);
    // The comparison is against the raw local entry, not the resolved value. Example: base holds
    // "10" and there is no local entry, so setting "10" still differs from null and is recorded
    // locally.
    if (!StringUtils.isNotEqual(values.get(propImpl.getKey()), value)) {
      return;
    }
    changeValue(propImpl, value);
  }

  /**
   * Records the value and the change first, then, only when a host exists, describes the change as
   * a standalone property object for host.generateFormatDelta.
   */
  void changeValue(WebFormatPropertyDefImpl propDef, String value) {
    setValueNoDelta(propDef.getKey(), value);
    // Generate a delta
    WebFormatHost host = getHost();
    if (host != null) {
      WebPropertySet propertySet = propDef.getPropertySet();
      // With useValue false the constructor starts the property in the use-default state with the
      // definition's default value.
      WebFormatPropertyImpl prop = new WebFormatPropertyImpl(propertySet,
          propDef, false);
      if ("USE_DEFAULT_INDICATOR".equals(value)) {
        prop.setUseDefaultImpl();
        prop.setValueImpl(propDef.getValue());
      } else {
        // setValueNoDirty clears the use-default flag, so the delta carries a plain value.
        prop.setValueNoDirty(value);
      }
      host.generateFormatDelta(this, prop);
    }
  }

  void setValueNoDelta(Integer key, String value) {
    // The lock is checked before either map is touched, so a rejected write leaves both values and
    // changes unchanged.
    if (locked) {
      throw new UnsupportedOperationException(
          "Cannot change this format value");
    }
    value = intern(value);
    values.put(key, value);
    if (changes == null) {
      changes = new HashMap<Integer, String>();
    }
    changes.put(key, value);
  }

  private String intern(String value) {
    return stringStore.intern(value);
  }

  /**
   * These setters change only values: nothing enters the change map and no delta is generated.
   */
  void setValueNoDirty(String propertySet, String property, String value)
      throws IllegalArgumentException {
    values.put(definition.getKeyNoNull(propertySet, property), intern(value));
  }

  void setValueNoDirty(String propertySet, int propertyID, String value)
      throws IllegalArgumentException {
    values.put(definition.getKeyNoNull(propertySet, propertyID), intern(value));
  }

  void setValueNoDirty(Integer key, String value)
      throws IllegalArgumentException {
    values.put(key, intern(value));
  }

  public boolean getUseDefault(String propertySet, String property)
      throws WebObjectsException, IllegalArgumentException {

    WebFormatPropertyDefImpl propImpl = definition.getPropDefImplNoNull(
        propertySet, property);
    return getUseDefaultImpl(propImpl);
  }

  /**
   * Example: a local "5" gives false, a local marker gives true, no local entry defers to the
   * base, and no entry with no base gives true.
   */
  boolean getUseDefaultImpl(WebFormatPropertyDefImpl propDef)
      throws IllegalArgumentException {

    boolean bRet = false;
    String value = values.get(propDef.getKey());
    if (value != null) {
      bRet = "USE_DEFAULT_INDICATOR".equals(value);
    } else {
      if (base != null) {
        bRet = base.getUseDefaultImpl(propDef);
      } else {
        bRet = true;
      }
    }
    return bRet;
  }

  public void setUseDefault(String propertySet, String property,
      boolean useDefault) throws WebObjectsException, IllegalArgumentException {
    WebFormatPropertyDefImpl propImpl = definition.getPropDefImplNoNull(
        propertySet, property);
    setUseDefault(propImpl);
  }

  void setUseDefault(WebFormatPropertyDefImpl propImpl)
      throws WebObjectsException {
    // The marker is written only when the resolved state is not already use-default, which
    // includes a non-default value inherited from the base.
    if (getUseDefaultImpl(propImpl) == false) {
      changeValue(propImpl, "USE_DEFAULT_INDICATOR");
    }
  }

  public boolean hasPropertySet(String propertySetName) {
    return definition.getPropertySetsImpl().hasItemByName(propertySetName);
  }

  /**
   * Tests the definition only; the result does not depend on whether a value is set.
   */
  public boolean hasProperty(String propertySetName, String propertyName) {
    boolean bRet = false;
    if (hasPropertySet(propertySetName)) {
      WebPropertySetImpl ps = definition
          .getPropertySetsImpl().getByName(propertySetName);
      bRet = ps.hasItemByName(propertyName);
    }
    return bRet;
  }

  public boolean hasProperty(String propertySetName, int id) {
    boolean bRet = false;
    if (hasPropertySet(propertySetName)) {
      WebPropertySetImpl ps = definition
          .getPropertySetsImpl().getByName(propertySetName);
      bRet = ps.hasItemByID(id);
    }
    return bRet;
  }

  public WebFormat getDefinition() {
    return definition;
  }

  WebFormatDefImpl getDefImpl() {
    return definition;
  }

  /*
   * Sets the base format. This is the single parent format from which this
   * format inherits values it does not hold itself.
   */
  void setBaseImpl(WebFormatImpl base) {
    this.base = base;
  }

  WebFormatImpl getBaseImpl() {
    return base;
  }

  String getSharedId() {
    return this.sharedId;
  }

  void setSharedId(String id) {
    this.sharedId = id;
  }

  /**
   * Lock the format. This means the format is to be considered readonly.
   */
  void lock() {
    locked = true;
  }

  /**
   * Return boolean indicator as to whether the format is empty or not.
   */
  @Override
  boolean isEmpty() {
    // Counts local entries only, so a format that inherits everything is empty, while one holding
    // only markers is not.
    return values.size() == 0;
  }

  public WebPropertyGroup getPropertySets() throws WebObjectsException {
    // Property-object views are not offered by this class; callers work through the value and
    // use-default methods.
    throw new UnsupportedOperationException();
  }

  @Override
  WebPropertyGroupImpl getPropertySetsImpl() {
    throw new UnsupportedOperationException();
  }

  @Override
  WebFormatPropertyGroupImpl getFormatPropertyGroupImpl() {
    throw new UnsupportedOperationException();
  }

  @Override
  WebPropertyObj getPropertyImpl(String propertySetName, String propertyName) {
    throw new UnsupportedOperationException();
  }

  @Override
  WebPropertyObj getPropertyImpl(String propertySetName, int propertyID) {
    throw new UnsupportedOperationException();
  }

  /**
   * Copies all non-null properties of this format into the specified target
   * format, wherever the target has no value of its own.
   */
  void mergeFormat(WebFormatImpl target) throws WebObjectsException,
      IllegalArgumentException {

    // Example: this {1:"a", 2:"b"} and target {2:"x"} leave target as {1:"a", 2:"x"}. Markers are
    // copied like values, and target's change map is not updated, so nothing becomes dirty.
    for (Map.Entry entry : values.entrySet()) {
      Integer key = (Integer) entry.getKey();

      if (entry.getValue() == null || target.values.get(key) != null) {
        continue;
      }

      target.values.put(key, (String) entry.getValue());
    }
  }

  public boolean isDirty() {
    // Either a pending local change or the base class's own dirty state makes the format dirty.
    return hasDelta() || super.isDirty();
  }

  boolean hasDelta() {
    return changes != null && changes.size() > 0;
  }

  boolean isPropertyDirty(String propertySetName, String propertyName) {
    return changes != null
        && changes.containsKey(definition.getKey(propertySetName, propertyName));
  }

  boolean isPropertyDirty(Integer key) {
    return changes != null && changes.containsKey(key);
  }

  void setDirtyAll(boolean dirty) {
    setDirtyAll(dirty, false);
  }

  /**
   * Passing true copies every local entry into changes; with includeDefaultFromParent the base's
   * local entries for keys missing here are also copied into values, making them local.
   */
  void setDirtyAll(boolean dirty, boolean includeDefaultFromParent) {
    if (dirty == false) {
      changes = null;
    } else {
      if (changes == null) {
        changes = new HashMap<Integer, String>();
      }
      changes.putAll(values);
      if (includeDefaultFromParent && base != null) {
        // Only the base's own map is read, so values the base itself inherits from further up are
        // not pulled in.
        Set<Map.Entry<Integer, String>> baseValues = base.values.entrySet();
        for (Map.Entry<Integer, String> value : baseValues) {
          if (!values.containsKey(value.getKey())) {
            values.put(value.getKey(), (String) value.getValue());
            changes.put(value.getKey(), (String) value.getValue());
          }
        }
      }
    }
  }

  void setDirtyAllNonDefault() {
    Set<Map.Entry<Integer, String>> entries = values.entrySet();
    for (Map.Entry<Integer, String> e : entries) {
      // The default marker is non-null, so explicit-default entries are marked as changed too.
      if (e.getValue() != null) {
        if (changes == null) {
          changes = new HashMap<Integer, String>();
        }
        changes.put(e.getKey(), e.getValue());
      }
    }
  }

  @Override
  void handleFmt(SAXSupport sb, AttributesXt attr) throws SAXSupportException {
    // The handler instance is not kept; the parse depends on what its constructor does with sb.
    new PropSetHandler(sb);

  }

  void handleFmt(SAXSupport sb, AttributesXt attr,
      List<String> ignorePropsList) throws SAXSupportException {
    new PropSetHandler(sb, ignorePropsList);
  }

  /**
   * At depth 1 a prs element selects a property set by its n attribute; at depth 2 each pr element
   * inside it stores a value for one property of that set.
   */
  protected class PropSetHandler extends AbstractHandler {
    WebPropertyGroupImpl pg;

    WebPropertySetImpl ps;

    List<String> ignorePropsList;
    /**
     * Recomputed at each prs start so that an ignored set does not affect the sets that follow it.
     */
    boolean shouldIgnoreCurrentPropSet;

    public PropSetHandler(SAXSupport saxs) {
      this(saxs, Collections.<String> emptyList());
    }

    public PropSetHandler(SAXSupport saxs, List<String> ignorePropsList) {
      super(saxs);
      pg = definition.getPropertySetsImpl();
      this.ignorePropsList = ignorePropsList;
      shouldIgnoreCurrentPropSet = false;
    }

    protected void doStartElement(String uri, String localName, String qName,
        AttributesXt attributes) throws SAXException {
      // ps is looked up even for ignored sets; the flag alone makes their pr children be skipped.
      if (depth == 1 && "prs".equals(localName)) {
        String name = attributes.getStrValue("n");
        shouldIgnoreCurrentPropSet = shouldIgnore(name);
        ps = pg.getByName(name);

        return;
      }
      if (depth == 2 && "pr".equals(localName)) {
        if (ps == null || shouldIgnoreCurrentPropSet) {
          return;
        }

        WebFormatPropertyDefImpl pi = null;
        // A pri attribute takes precedence over n; a pri that does not parse as an integer is
        // logged and the element is dropped.
        if (attributes.getValue("pri") != null) {
          try {
            int pid = Integer.parseInt(attributes
                .getValue("pri"));
            pi = (WebFormatPropertyDefImpl) ps.getByID(pid);
          } catch (NumberFormatException ex) {
            Log.logger.logp(Level.WARNING, CLASSNAME, "doStartElement",
                ex.getMessage(), ex);
          }
        } else {
          pi = (WebFormatPropertyDefImpl) ps.getItemByName(attributes.getValue(
              "n"));
        }
        if (pi != null) {
          // When pru is true the marker is stored and any v attribute is disregarded.
          String val = SAXSupport.getBoolAttribute(attributes,
              "pru") ? "USE_DEFAULT_INDICATOR"
              : attributes.getValue("v");
          // A dirty flag routes through setValueNoDelta, so the key re-enters the change map and
          // the lock applies; otherwise the value is stored silently.
          if (SAXSupport.getBoolAttribute(attributes,
              "dirty")) {
            setValueNoDelta(pi.getKey(), val);
          } else {
            setValueNoDirty(pi.getKey(), val);
          }
        }
        return;
      }
    }

    protected void doEndElement(String uri, String localName, String qName)
        throws SAXException {
      if (depth == 1
          && "prs".equals(localName)) {
        // Clearing ps makes pr elements outside any prs be ignored.
        ps = null;
        return;

      }

    }

    private boolean shouldIgnore(String name) {
      for (String ignoreItem : ignorePropsList) {
        if (ignoreItem.equals(name)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Wraps the content in an element named after the format.
   */
  void buildXMLBody(WebXMLBuilder b, boolean addIDs) {
    b.addChild(getFormatName());
    buildContentXml(b, addIDs);
    b.closeElements(getFormatName(), true);
  }

  @Override
  void buildContentXml(WebXMLBuilder b, boolean addIDs) {
    buildContentXml(b, addIDs, false, false);
  }

  /**
   * Walks properties in definition order. In delta mode only changed keys are written, unset keys
   * are always skipped, and a marker is written only when its key is changed.
   */
  void buildContentXml(WebXMLBuilder b, boolean addIDs, boolean delta,
      boolean clearModifications) {
    addAttributes(b, delta);
    WebPropertyGroup pg = definition.getPropertySetsImpl();
    int pgSize = pg.size();
    for (int i = 0; i < pgSize; i++) {
      boolean first = true;
      WebPropertySet ps = pg.get(i);
      int psSize = ps.size();

      for (int j = 0; j < psSize; j++) {
        WebFormatPropertyDefImpl prop = (WebFormatPropertyDefImpl) ps.get(j);
        Integer key = prop.getKey();
        boolean dirty = isPropertyDirty(key);
        if (dirty == false && delta == true) {
          continue;
        }
        String val = values.get(key);
        if (val == null
            || (dirty == false && "USE_DEFAULT_INDICATOR"
                .equals(val))) {
          continue;
        }
        // The prs element is opened lazily on the first written property, so sets with nothing to
        // write produce no element, and it is closed only if it was opened.
        if (first) {
          first = false;
          b.addChild("prs")
              .addAttribute("n", ps.getName());
          if (addIDs) {
            b.addAttribute("did", ps.getID());
          }
        }
        b.addChild("pr").addAttribute(
            "pri", prop.getID());
        if ("USE_DEFAULT_INDICATOR".equals(val)) {
          b.addBoolAttribute("pru", true);
        } else {
          b.addAttribute("v", val);
        }
        // In delta mode every written property is changed, so the dirty attribute is written only
        // in full mode.
        if (!delta) {
          b.addBoolAttribute("dirty",
              dirty);
        }
        b.closeElement();
      }
      if (!first) {
        b.closeElement();
      }
    }
    // Clearing happens after writing, so the current call still sees the changes.
    if (clearModifications) {
      changes = null;
    }
  }

  public WebFormatIterator getIterator() {
    return new WebFormatIteratorImpl(this);
  }

  /**
   * Compares resolved values, including inherited and default ones, over one set; a set unknown to
   * the definition counts as equal, and format must be a WebFormatImpl.
   */
  public boolean propertySetEqual(WebFormat format, String propertySetName) {
    WebPropertySet propertySet;
    try {
      WebPropertyGroup webPropertyGroup = getDefinition().getPropertySets();
      propertySet = webPropertyGroup.findItemByName(propertySetName);
    } catch (WebObjectsException e) {
      throw new MSTRUncheckedException(e);
    }
    if (propertySet == null) {
      return true;
    }

    for (int j = 0, size = propertySet.size(); j < size; j++) {
      WebFormatPropertyDefImpl prop = (WebFormatPropertyDefImpl) propertySet
          .get(j);

      String value = getValueImpl(prop);
      // The other format resolves this definition's property object against its own local entries
      // and base.
      String otherValue = ((WebFormatImpl) format).getValueImpl(prop);
      if (StringUtils.isNotEqual(value, otherValue)) {
        return false;
      }
    }
    return true;
  }

  public boolean hasOwnProperty(String propertySet, String propertyName) {
    WebFormatPropertyDefImpl propertyImpl = getDefImpl().getPropDefImpl(propertySet, propertyName);
    // False for a property missing from the definition and for an explicit-default marker.
    return propertyImpl != null && getOwnValueImpl(propertyImpl) != null;
  }
  
  public void generateDeltaBody(RWDelta delta, boolean clearModifications) {
    delta.addChild(getFormatName());
    // Writes only changed keys and no IDs, and optionally empties the change map afterwards.
    this.buildContentXml(delta, false, true, clearModifications);
    delta.closeElement();
  }

}
