/*
 * Format instance that keeps its values in a map keyed by the integer property keys of a shared
 * WebFormatDefImpl, so the property-group accessors it inherits throw
 * UnsupportedOperationException here. Reads fall from the own map to a chain of base formats and
 * then to the definition default, and the USE_DEFAULT_INDICATOR marker records an explicit return
 * to the default. Writes through setValueNoDelta are recorded in changes and, when a host exists,
 * reported to it as a property delta, while setValueNoDirty writes silently. buildContentXml
 * writes the values as prs and pr elements, PropSetHandler reads the same shape back, and the
 * dirty attribute decides which write path it uses.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringStore;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.AbstractHandler;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.xml.sax.SAXException;

class WebFormatImpl extends WebFormatImplBase {
   /**
    * Supplies the set and property structure, the integer keys and the default values for every
    * lookup.
    */
   private WebFormatDefImpl definition;

   /**
    * Fallback format asked for keys absent from values; it may have its own base, so lookups
    * recurse up the chain.
    */
   private WebFormatImpl base;

   private String sharedId;

   /**
    * An absent key means the value is inherited, and the marker value means the default was
    * explicitly chosen.
    */
   private Map<Integer, String> values = new HashMap();

   /**
    * Keys written through setValueNoDelta since the last clear; null means nothing is recorded. It
    * drives hasDelta, isPropertyDirty and delta XML.
    */
   private Map<Integer, String> changes;

   /**
    * Checked only by setValueNoDelta; setValueNoDirty, copyValues and mergeFormat still write into
    * values.
    */
   private boolean locked;

   private StringStore stringStore;

   static final String USE_DEFAULT_INDICATOR = "USE_DEFAULT_INDICATOR";

   private static final String CLASSNAME = "com.ralrerix.web.objects.WebFormatImpl";

   WebFormatImpl(String name, WebFormatHost host, WebFormatDefImpl definition) {
      super(name, host);
      this.definition = definition;
      this.stringStore = this.getFactory().getStringStore();
   }

   /**
    * The clone shares definition and base by reference and gets a copy of the own value entries,
    * but not changes or locked, so it starts clean and unlocked.
    */
   WebFormatImpl cloneFormat(WebFormatHost aHost) {
      WebFormatImpl dup = new WebFormatImpl(this.getFormatName(), aHost, this.definition);
      dup.base = this.base;
      dup.sharedId = this.sharedId;
      copyValues(this, dup);
      return dup;
   }

   static void copyValues(WebFormatImpl src, WebFormatImpl dst) {
      dst.values.putAll(src.values);
   }

   /**
    * Uses getPropDefImplNoNull, whereas the defaulted overload uses getPropDefImpl and returns
    * defValue when that yields null.
    */
   public String getValue(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException {
      WebFormatPropertyDefImpl def = this.definition.getPropDefImplNoNull(aPsName, aPropName);
      return this.getValueImpl(def);
   }

   public String getValue(String aPsName, String aPropName, String defValue) {
      WebFormatPropertyDefImpl def = this.definition.getPropDefImpl(aPsName, aPropName);
      return this.getValue(def, defValue);
   }

   String getValue(WebFormatPropertyDefImpl def, String defValue) {
      return def == null ? defValue : this.getValueImpl(def);
   }

   /**
    * Own "5" resolves to "5", and the marker resolves to def.getDefaultValue(). With no own entry,
    * a base format answers with its own resolution, and with no base the result is the default;
    * the marker stops inheritance from base.
    */
   String getValueImpl(WebFormatPropertyDefImpl def) {
      String v = (String)this.values.get(def.getKey());
      if (v != null) {
         if ("USE_DEFAULT_INDICATOR".equals(v)) {
            v = def.getDefaultValue();
         }
      } else if (this.base != null) {
         v = this.base.getValueImpl(def);
      } else {
         v = def.getDefaultValue();
      }
      return v;
   }

   String getOwnValueImpl(WebFormatPropertyDefImpl def) {
      String v = (String)this.values.get(def.getKey());
      // Returns null both for no entry and for the marker, so hasOwnProperty counts neither as an
      // own value.
      return "USE_DEFAULT_INDICATOR".equals(v) ? null : v;
   }

   public void setValue(String aPsName, String aPropName, String value) throws WebObjectsException, IllegalArgumentException {
      this.setValueImpl(aPsName, aPropName, value);
   }

   void setValueImpl(String aPsName, String aPropName, String value) {
      WebFormatPropertyDefImpl def = this.definition.getPropDefImplNoNull(aPsName, aPropName);
      // Compares only with the own stored value, so writing the value already inherited from base
      // still creates an own entry, while rewriting an equal own value is a no-op with no delta.
      if (StringUtils.isNotEqual((String)this.values.get(def.getKey()), value)) {
         this.changeValue(def, value);
      }
   }

   /**
    * Stores and records the value first, then describes the change to the host as a property
    * object; for the marker the property is flagged as use-default and given def.getValue()
    * instead of the marker string.
    */
   void changeValue(WebFormatPropertyDefImpl def, String value) {
      this.setValueNoDelta(def.getKey(), value);
      WebFormatHost h = this.getHost();
      if (h != null) {
         WebPropertySet ps = def.getPropertySet();
         WebFormatPropertyImpl prop = new WebFormatPropertyImpl(ps, def, false);
         if ("USE_DEFAULT_INDICATOR".equals(value)) {
            prop.setUseDefaultImpl();
            prop.setValueImpl(def.getValue());
         } else {
            prop.setValueNoDirty(value);
         }

         h.generateFormatDelta(this, prop);
      }

   }

   void setValueNoDelta(Integer key, String value) {
      // The lock check comes before any write, so a locked format leaves both values and changes
      // untouched.
      if (this.locked) {
         throw new UnsupportedOperationException("Cannot change this format value");
      } else {
         // The value is passed through the factory's string store, and the returned string goes
         // into both maps.
         value = this.intern(value);
         this.values.put(key, value);
         if (this.changes == null) {
            this.changes = new HashMap();
         }

         this.changes.put(key, value);
      }
   }

   private String intern(String s) {
      return this.stringStore.intern(s);
   }

   /**
    * Writes without recording in changes or notifying the host, and without the lock check;
    * PropSetHandler uses these for non-dirty entries.
    */
   void setValueNoDirty(String aPsName, String aPropName, String value) throws IllegalArgumentException {
      Integer key = this.definition.getKeyNoNull(aPsName, aPropName);
      this.values.put(key, this.intern(value));
   }

   void setValueNoDirty(String aPsName, int aPropID, String value) throws IllegalArgumentException {
      Integer key = this.definition.getKeyNoNull(aPsName, aPropID);
      this.values.put(key, this.intern(value));
   }

   void setValueNoDirty(Integer key, String value) throws IllegalArgumentException {
      this.values.put(key, this.intern(value));
   }

   public boolean getUseDefault(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException {
      WebFormatPropertyDefImpl def = this.definition.getPropDefImplNoNull(aPsName, aPropName);
      return this.getUseDefaultImpl(def);
   }

   /**
    * Mirrors getValueImpl: an own entry counts only if it is the marker, an absent entry asks
    * base, and with no base the answer is true, so a property never set anywhere uses the default.
    */
   boolean getUseDefaultImpl(WebFormatPropertyDefImpl def) throws IllegalArgumentException {
      byte unused = 0;
      boolean result = false;
      String v = (String)this.values.get(def.getKey());
      if (v != null) {
         result = "USE_DEFAULT_INDICATOR".equals(v);
      } else if (this.base != null) {
         result = this.base.getUseDefaultImpl(def);
      } else {
         result = true;
      }

      return result;
   }

   public void setUseDefault(String aPsName, String aPropName, boolean udf) throws WebObjectsException, IllegalArgumentException {
      WebFormatPropertyDefImpl def = this.definition.getPropDefImplNoNull(aPsName, aPropName);
      this.setUseDefault(def);
   }

   void setUseDefault(WebFormatPropertyDefImpl def) throws WebObjectsException {
      // Writing the marker only when the property does not already use the default avoids a
      // redundant entry and delta.
      if (!this.getUseDefaultImpl(def)) {
         this.changeValue(def, "USE_DEFAULT_INDICATOR");
      }

   }

   /**
    * Structure questions go to the definition, so they answer true even when this format holds no
    * own value.
    */
   public boolean hasPropertySet(String aPsName) {
      return this.definition.getPropertySetsImpl().hasItemByName(aPsName);
   }

   public boolean hasProperty(String aPsName, String aPropName) {
      boolean result = false;
      if (this.hasPropertySet(aPsName)) {
         WebPropertySetImpl def = this.definition.getPropertySetsImpl().getByName(aPsName);
         result = def.hasItemByName(aPropName);
      }

      return result;
   }

   public boolean hasProperty(String aPsName, int aPropID) {
      boolean result = false;
      if (this.hasPropertySet(aPsName)) {
         WebPropertySetImpl def = this.definition.getPropertySetsImpl().getByName(aPsName);
         result = def.hasItemByID(aPropID);
      }

      return result;
   }

   public WebFormat getDefinition() {
      return this.definition;
   }

   WebFormatDefImpl getDefImpl() {
      return this.definition;
   }

   void setBaseImpl(WebFormatImpl top) {
      this.base = top;
   }

   WebFormatImpl getBaseImpl() {
      return this.base;
   }

   String getSharedId() {
      return this.sharedId;
   }

   void setSharedId(String sharedId) {
      this.sharedId = sharedId;
   }

   void lock() {
      this.locked = true;
   }

   /**
    * Counts only own values; anything inherited from base is ignored.
    */
   boolean isEmpty() {
      return this.values.size() == 0;
   }

   /**
    * Values live in the map, not in a property group, so these group-based accessors throw and the
    * methods that would use them are overridden here.
    */
   public WebPropertyGroup getPropertySets() throws WebObjectsException {
      throw new UnsupportedOperationException();
   }

   WebPropertyGroupImpl getPropertySetsImpl() {
      throw new UnsupportedOperationException();
   }

   WebFormatPropertyGroupImpl getFormatPropertyGroupImpl() {
      throw new UnsupportedOperationException();
   }

   WebPropertyObj getPropertyImpl(String aPsName, String aPropName) {
      throw new UnsupportedOperationException();
   }

   WebPropertyObj getPropertyImpl(String aPsName, int aPropID) {
      throw new UnsupportedOperationException();
   }

   /**
    * Fills aSrc, not this: each own non-null value whose key is missing or null in aSrc is copied
    * over, and aSrc keeps its own values. With this {1:"a",2:"b"} and aSrc {2:"x"}, aSrc becomes
    * {1:"a",2:"x"}.
    */
   void mergeFormat(WebFormatImpl aSrc) throws WebObjectsException, IllegalArgumentException {
      Iterator<Entry<Integer, String>> i = this.values.entrySet().iterator();

      while(i.hasNext()) {
         Entry<Integer, String> entry = i.next();
         if (entry.getValue() != null && aSrc.values.get(entry.getKey()) == null) {
            aSrc.values.put(entry.getKey(), entry.getValue());
         }
      }

   }

   public boolean isDirty() {
      return this.hasDelta() || super.isDirty();
   }

   boolean hasDelta() {
      // A cleared (null) or empty changes map both mean no delta.
      return this.changes != null && this.changes.size() > 0;
   }

   boolean isPropertyDirty(String aPsName, String aPropName) {
      return this.changes == null ? false : this.changes.containsKey(this.definition.getKey(aPsName, aPropName));
   }

   boolean isPropertyDirty(Integer aKey) {
      return this.changes == null ? false : this.changes.containsKey(aKey);
   }

   void setDirtyAll(boolean aDirty) {
      this.setDirtyAll(aDirty, false);
   }

   /**
    * False drops all recorded changes. True marks every own value as changed, and with
    * bSaveInheritedValues it copies the direct base's own entries for keys missing here into both
    * maps, turning them into own values. With own {1} and base {1,2}, key 2 is added and both keys
    * are recorded.
    */
   void setDirtyAll(boolean aDirty, boolean bSaveInheritedValues) {
      if (!aDirty) {
         this.changes = null;
      } else {
         if (this.changes == null) {
            this.changes = new HashMap();
         }

         this.changes.putAll(this.values);
         if (bSaveInheritedValues && this.base != null) {
            Iterator<Entry<Integer, String>> i = this.base.values.entrySet().iterator();

            while(i.hasNext()) {
               Entry<Integer, String> entry = i.next();
               if (!this.values.containsKey(entry.getKey())) {
                  this.values.put(entry.getKey(), entry.getValue());
                  this.changes.put(entry.getKey(), entry.getValue());
               }
            }
         }
      }

   }

   /**
    * Like setDirtyAll(true) without inheritance, but skips null values and keeps changes already
    * recorded.
    */
   void setDirtyAllNonDefault() {
      if (this.changes == null) {
         this.changes = new HashMap();
      }

      Iterator<Entry<Integer, String>> i = this.values.entrySet().iterator();

      while(i.hasNext()) {
         Entry<Integer, String> entry = i.next();
         if (entry.getValue() != null) {
            this.changes.put(entry.getKey(), entry.getValue());
         }
      }

   }

   void handleFmt(SAXSupport s, AttributesXt atts) throws SAXSupportException {
      // Parsing is left to a PropSetHandler built on s; atts is not read here.
      new PropSetHandler(s);
   }

   /**
    * Unlike the base class, the element is always written, even when nothing follows inside it;
    * aFullInfo decides whether set IDs are added.
    */
   void buildXMLBody(WebXMLBuilder aBuilder, boolean aFullInfo) {
      aBuilder.addChild(this.getFormatName());
      this.buildContentXml(aBuilder, aFullInfo);
      aBuilder.closeElements(this.getFormatName(), true);
   }

   void buildContentXml(WebXMLBuilder aBuilder, boolean aFullInfo) {
      this.buildContentXml(aBuilder, aFullInfo, false, false);
   }

   /**
    * Walks properties in definition order rather than map order. With aDeltaOnly only recorded
    * changes are written, and clearDirty drops them afterwards.
    */
   void buildContentXml(WebXMLBuilder aBuilder, boolean aFullInfo, boolean aDeltaOnly, boolean clearDirty) {
      this.addAttributes(aBuilder, aDeltaOnly);
      WebPropertyGroup psd = this.definition.getPropertySetsImpl();
      int pssize = psd.size();

      for(int ips = 0; ips < pssize; ++ips) {
         WebPropertySet ps = psd.get(ips);
         boolean psElementOpened = false;
         int propSize = ps.size();

         for(int iprop = 0; iprop < propSize; ++iprop) {
            WebFormatPropertyDefImpl def = (WebFormatPropertyDefImpl)ps.get(iprop);
            Integer key = def.getKey();
            boolean isDirty = this.isPropertyDirty(key);
            if (isDirty || !aDeltaOnly) {
               String value = (String)this.values.get(key);
               // Inherited values (no own entry) are never written, and the marker is written only
               // when it is dirty: a clean marker is skipped, while a freshly set one goes out as
               // pru.
               if (value != null && (!"USE_DEFAULT_INDICATOR".equals(value) || isDirty)) {
                  // The prs element is opened on the first property written, so a set with nothing
                  // to write produces no element.
                  if (!psElementOpened) {
                     psElementOpened = true;
                     aBuilder.addChild("prs").addAttribute("n", ps.getName());
                     if (aFullInfo) {
                        aBuilder.addAttribute("did", ps.getID());
                     }
                  }

                  aBuilder.addChild("pr").addAttribute("pri", def.getID());
                  if ("USE_DEFAULT_INDICATOR".equals(value)) {
                     aBuilder.addBoolAttribute("pru", true);
                  } else {
                     aBuilder.addAttribute("v", value);
                  }

                  // Full output carries the dirty flag, which PropSetHandler uses to pick a
                  // recorded or silent write when reading it back.
                  if (!aDeltaOnly) {
                     aBuilder.addBoolAttribute("dirty", isDirty);
                  }

                  aBuilder.closeElement();
               }
            }
         }

         if (psElementOpened) {
            aBuilder.closeElement();
         }
      }

      // Clearing after writing keeps the same changes from being sent twice.
      if (clearDirty) {
         this.changes = null;
      }

   }

   public WebFormatIterator getIterator() {
      return new WebFormatIteratorImpl(this);
   }

   /**
    * Compares resolved values, including base and defaults, for each property of the named set
    * using this format's definitions for both sides; an unknown set counts as equal, and aFormat
    * must be a WebFormatImpl.
    */
   public boolean propertySetEqual(WebFormat aFormat, String aPsName) {
      WebPropertyGroup psd;
      try {
         psd = this.getDefinition().getPropertySets();
      } catch (WebObjectsException e) {
         throw new MSTRUncheckedException(e);
      }

      WebPropertySet ps = (WebPropertySet)psd.findItemByName(aPsName);
      if (ps == null) {
         return true;
      } else {
         int propSize = ps.size();

         for(int iprop = 0; iprop < propSize; ++iprop) {
            WebFormatPropertyDefImpl def = (WebFormatPropertyDefImpl)ps.get(iprop);
            if (StringUtils.isNotEqual(this.getValueImpl(def), ((WebFormatImpl)aFormat).getValueImpl(def))) {
               return false;
            }
         }

         return true;
      }
   }

   public boolean hasOwnProperty(String propertySet, String property) {
      WebFormatPropertyDefImpl def = this.getDefImpl().getPropDefImpl(propertySet, property);
      // True only for an own non-marker value; unknown names give false.
      return def == null ? false : this.getOwnValueImpl(def) != null;
   }

   protected class PropSetHandler extends AbstractHandler {
      WebPropertyGroupImpl propertySets;

      WebPropertySetImpl propertySet;

      public PropSetHandler(SAXSupport s) {
         super(s);
         this.propertySets = (WebPropertyGroupImpl)WebFormatImpl.this.definition.getPropertySetsImpl();
      }

      protected void doStartElement(String uri, String localName, String qName, AttributesXt atts) throws SAXException {
         // Depth is counted from the handler's start: prs elements sit at depth 1 and their pr
         // children at depth 2.
         if (this.depth == 1 && "prs".equals(localName)) {
            // An unknown set name leaves propertySet null, so that set's pr children are skipped.
            this.propertySet = this.propertySets.getByName(atts.getStrValue("n"));
         } else if (this.depth == 2 && "pr".equals(localName) && this.propertySet != null) {
            WebFormatPropertyDefImpl def;
            // The numeric pri attribute is preferred and the name attribute n is the fallback; a
            // lookup that yields null skips the element.
            if (atts.getValue("pri") != null) {
               int pri = Integer.parseInt(atts.getValue("pri"));
               def = (WebFormatPropertyDefImpl)this.propertySet.getByID(pri);
            } else {
               def = (WebFormatPropertyDefImpl)this.propertySet.getItemByName(atts.getValue("n"));
            }

            if (def != null) {
               // A true pru stores the marker and ignores v.
               String value = SAXSupport.getBoolAttribute(atts, "pru") ? "USE_DEFAULT_INDICATOR" : atts.getValue("v");
               if (SAXSupport.getBoolAttribute(atts, "dirty")) {
                  WebFormatImpl.this.setValueNoDelta(def.getKey(), value);
               } else {
                  WebFormatImpl.this.setValueNoDirty(def.getKey(), value);
               }
            }
         }

      }

      protected void doEndElement(String uri, String localName, String qName) throws SAXException {
         // Clearing at the end of a set keeps later pr elements from being attached to it.
         if (this.depth == 1 && "prs".equals(localName)) {
            this.propertySet = null;
         }

      }
   }
}
