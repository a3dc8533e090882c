/*
 * Abstract base for a web format that stores string property values grouped into named property
 * sets, all reached through the property group that getPropertySetsImpl returns. The typed getters
 * read the stored string and convert it: integers through Integer.parseInt, floats through a
 * NumberFormat for the session locale, and booleans as true for anything except "0". Overloads
 * that take a default return it when the set or property is absent, and the other overloads do not
 * fall back to a default. The same property group is filled from XML by handleFmt, written back by
 * buildXMLBody, and its dirty flag is what hasDelta reports.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.AttributesXt;
import com.ralrerix.utils.xml.SAXSupport;
import com.ralrerix.utils.xml.SAXSupportException;

import java.text.NumberFormat;
import java.text.ParseException;

abstract class WebFormatImplBase extends WebObjectInfoImpl implements WebFormat {
   private static final String CLASS_NAME = "com.ralrerix.web.objects.WebFormatImplBase";

   /**
    * Set only by the host-based constructor, so it stays null for formats built with the factory
    * constructor.
    */
   private WebFormatHost host;

   private String formatName;

   /**
    * On this path host and formatName are left null; only the factory, the name and the constant
    * 23 go to the superclass.
    */
   WebFormatImplBase(WebObjectsFactory aFactory, String aFormatName) {
      super(aFactory, aFormatName, 23);
   }

   WebFormatImplBase(String aFormatName, WebFormatHost aHost) {
      // The factory comes from the host, or is null when no host is given; formatName is the
      // element name that buildXMLBody later writes.
      super(aHost == null ? null : aHost.getFactory(), 23);
      this.host = aHost;
      this.formatName = aFormatName;
   }

   public String getValue(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException {
      // Strict lookup: a missing set or property is not replaced by a default, and whatever
      // getItemByName does for an unknown name reaches the caller.
      return this.getFormatPropertyGroupImpl().getItemByName(aPsName).getItemByName(aPropName).getValue();
   }

   public String getValue(String aPsName, String aPropName, String defValue) {
      // getPropertyImpl yields null when there is no group, set or property, and each of those
      // cases returns defValue; a property that exists but holds null returns null, not defValue.
      String result = defValue;
      WebProperty prop = this.getPropertyImpl(aPsName, aPropName);
      if (prop != null) {
         result = prop.getValue();
      }

      return result;
   }

   public int getIntValue(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException, NumberFormatException {
      return Integer.parseInt(this.getValue(aPsName, aPropName));
   }

   public int getIntValue(String aPsName, String aPropName, int defValue) throws WebObjectsException, NumberFormatException {
      int result = defValue;
      // A null default lets absence be told apart from a stored value; a stored "12" gives 12,
      // while a non-numeric value still throws NumberFormatException.
      String property = this.getValue(aPsName, aPropName, null);
      if (property != null) {
         result = Integer.parseInt(property);
      }

      return result;
   }

   public float getFloatValue(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException, NumberFormatException {
      return this.toFloat(this.getValue(aPsName, aPropName));
   }

   public float getFloatValue(String aPsName, String aPropName, float defValue) throws WebObjectsException, NumberFormatException {
      float result = defValue;
      String property = this.getValue(aPsName, aPropName, null);
      if (property != null) {
         result = this.toFloat(property);
      }

      return result;
   }

   /**
    * Only the exact string "0" is false, so null, "", "1" and "-1" all read as true.
    */
   final boolean toBoolean(String v) {
      return !"0".equals(v);
   }

   /**
    * Parsing follows the session locale, so under a locale with a comma decimal separator "1,5"
    * reads as 1.5; a ParseException is logged and rethrown wrapped in WebObjectsException.
    */
   float toFloat(String v) throws WebObjectsException {
      NumberFormat nf = NumberFormat.getNumberInstance(this.getFactory().getIServerSession().getLocale());

      try {
         return nf.parse(v).floatValue();
      } catch (ParseException e) {
         Log.logger.logp(Level.SEVERE, "com.ralrerix.web.objects.WebFormatImplBase", "toFloat", "EXCEPTION", e);
         throw new WebObjectsException(e);
      }
   }

   public boolean getBoolValue(String aPsName, String aPropName) throws WebObjectsException, IllegalArgumentException, NumberFormatException {
      return this.toBoolean(this.getValue(aPsName, aPropName));
   }

   public boolean getBoolValue(String aPsName, String aPropName, boolean defValue) throws WebObjectsException, NumberFormatException {
      // The boolean default becomes "1" or "0", so a missing property goes through toBoolean and
      // comes back as defValue.
      return this.toBoolean(this.getValue(aPsName, aPropName, defValue ? "1" : "0"));
   }

   public void setValue(String aPropertySet, String aProperty, String value) throws WebObjectsException, IllegalArgumentException {
      this.getFormatPropertyGroupImpl().getItemByName(aPropertySet).getItemByName(aProperty).setValue(value);
   }

   public final void setValue(String aPropertySet, String aProperty, int value) throws WebObjectsException, IllegalArgumentException {
      this.setValue(aPropertySet, aProperty, String.valueOf(value));
   }

   public final void setValue(String aPropertySet, String aProperty, boolean value) throws WebObjectsException, IllegalArgumentException {
      // True is stored as "-1" and false as "0"; toBoolean reads both back correctly, because only
      // "0" is false.
      this.setValue(aPropertySet, aProperty, value ? "-1" : "0");
   }

   public boolean getUseDefault(String aPropertySet, String aProperty) throws WebObjectsException, IllegalArgumentException {
      return this.getFormatPropertyGroupImpl().getItemByName(aPropertySet).getItemByName(aProperty).getUseDefault();
   }

   public void setUseDefault(String aPropertySet, String aProperty, boolean udf) throws WebObjectsException, IllegalArgumentException {
      this.getFormatPropertyGroupImpl().getItemByName(aPropertySet).getItemByName(aProperty).setUseDefault(udf);
   }

   public boolean hasPropertySet(String aPsName) {
      return this.getFormatPropertyGroupImpl().hasItemByName(aPsName);
   }

   public boolean hasProperty(String aPsName, String aPropName) {
      boolean result = false;
      // Checking the set first makes an unknown set return false instead of reaching
      // getItemByName.
      if (this.getFormatPropertyGroupImpl().hasItemByName(aPsName)) {
         result = this.getFormatPropertyGroupImpl().getItemByName(aPsName).hasItemByName(aPropName);
      }

      return result;
   }

   public void setIfNotEmpty(String aPsName, String aPropName, String aValue) throws WebObjectsException, IllegalArgumentException {
      // When StringUtils.isEmpty reports the value as empty, the current value is kept.
      if (!StringUtils.isEmpty(aValue)) {
         this.setValue(aPsName, aPropName, aValue);
      }

   }

   /**
    * The cast assumes the property-sets object is a WebFormatPropertyGroupImpl; any other type
    * throws ClassCastException.
    */
   WebFormatPropertyGroupImpl getFormatPropertyGroupImpl() {
      return (WebFormatPropertyGroupImpl)this.getPropertySetsImpl();
   }

   WebPropertyObj getPropertyImpl(String aPsName, String aPropName) {
      WebPropertyObj result = null;
      WebPropertyGroupImpl psd = this.getPropertySetsImpl();
      if (psd != null) {
         WebPropertySetImpl ps = psd.getByName(aPsName);
         if (ps != null) {
            result = (WebPropertyObj)ps.getByName(aPropName);
         }
      }

      return result;
   }

   /**
    * Same null-safe walk as the name-based overload, but the property is chosen by its numeric ID.
    */
   WebPropertyObj getPropertyImpl(String aPsName, int aPropID) {
      WebPropertyObj result = null;
      WebPropertyGroupImpl psd = this.getPropertySetsImpl();
      if (psd != null) {
         WebPropertySetImpl ps = psd.getByName(aPsName);
         if (ps != null) {
            result = (WebPropertyObj)ps.getByID(aPropID);
         }
      }

      return result;
   }

   final WebFormatHost getHost() {
      return this.host;
   }

   final String getFormatName() {
      return this.formatName;
   }

   boolean isEmpty() {
      // A missing group and a group with no sets both count as empty.
      return this.getPropertySetsImpl() == null || this.getPropertySetsImpl().size() == 0;
   }

   void handleFmt(SAXSupport s, AttributesXt atts) throws SAXSupportException {
      // The nested property sets are parsed by the group itself; atts is not read.
      this.getPropertySetsImpl().handlePropertySets(s);
   }

   void buildXMLBody(WebXMLBuilder aBuilder) {
      this.buildXMLBody(aBuilder, false);
   }

   void buildXMLBody(WebXMLBuilder aBuilder, boolean includeIds) {
      // Without a property group nothing is written, not even the format element.
      if (this.getFormatPropertyGroupImpl() != null) {
         aBuilder.addChild(this.formatName);
         this.buildContentXml(aBuilder, includeIds);
         aBuilder.closeElements(this.formatName, true);
      }

   }

   /**
    * Hook with no output here; buildContentXml calls it before the property sets so that
    * attributes land on the opening element.
    */
   void addAttributes(WebXMLBuilder aBuilder, boolean deltaOnly) {
   }

   void buildContentXml(WebXMLBuilder aBuilder, boolean includeIds) {
      this.addAttributes(aBuilder, false);
      this.getFormatPropertyGroupImpl().buildXMLBody(aBuilder, false, false, includeIds);
   }

   boolean hasDelta() {
      WebFormatPropertyGroupImpl psd = (WebFormatPropertyGroupImpl)this.getPropertySetsImpl();
      if (psd == null) {
         return false;
      } else {
         return psd.isDirty();
      }
   }

   /**
    * This base does not separate own from inherited values, so it gives the same answer as
    * hasProperty.
    */
   public boolean hasOwnProperty(String propertySet, String property) {
      return this.hasProperty(propertySet, property);
   }
}
