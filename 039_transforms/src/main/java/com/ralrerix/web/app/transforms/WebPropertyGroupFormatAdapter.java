/*
 * Adapts a WebPropertyGroup so it can be passed where a WebFormat is expected, as a read-only view
 * of its property values. Each read looks up a property set by the first name, then an item in
 * that set by the second name, and takes the item's string value, parsed to a boolean, int or
 * float as needed. Most other WebFormat members throw IllegalStateException. The members at the
 * end of the class instead return fixed values or do nothing. The group is fixed at construction,
 * and every value read checks it through checkForNull before touching it.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.objects.DisplayUnitsVisitor;
import com.ralrerix.web.objects.RWDelta;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebCertifiedInfo;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebFormat;
import com.ralrerix.web.objects.WebFormatIterator;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSecurity;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebPromptInstances;
import com.ralrerix.web.objects.WebPropertyGroup;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebRecommendationInfo;
import com.ralrerix.web.objects.WebTemplateInfo;
import com.ralrerix.web.objects.WebViewMediaSettings;
import com.ralrerix.web.objects.WebXMLBuilder;

/**
 * Package-private, so only code in the transforms package can build this adapter.
 */
class WebPropertyGroupFormatAdapter implements WebFormat {
  /**
   * The group all reads go through. It can stay null if the constructor got null. Reads then fail
   * with IllegalStateException instead of a NullPointerException.
   */
  private WebPropertyGroup wpg = null;

  /**
   * Null is accepted here without complaint. The failure comes later, on the first value read.
   */
  public WebPropertyGroupFormatAdapter(WebPropertyGroup wpg) {
    this.wpg = wpg;
  }

  /**
   * Two-argument form that forwards to the three-argument reader, so both forms answer the same
   * way.
   */
  public boolean getBoolValue(String s, String s1) {
    return getBoolValue(s, s1, false);
  }

  /**
   * The stored string is compared to "-1" only. For example, "-1" gives true, while "1", "0",
   * "true" and an empty string all give false.
   */
  public boolean getBoolValue(String s, String s1, boolean flag) {
    checkForNull();
    // A missing set or item is not guarded here. If a lookup returns null, the chained call fails
    // with a NullPointerException. A null item value also fails, at equals.
    return wpg.getItemByName(s).getItemByName(s1).getValue().equals("-1");
  }

  /**
   * Like the other throwing members below, this signals that the adapter exposes values only, not
   * a format definition or object metadata. A caller reaching it gets IllegalStateException at run
   * time, not at compile time.
   */
  public WebFormat getDefinition() {
    throw new IllegalStateException("The method 'getDefinition' is not supported in this Adapter class.");
  }

  /**
   * Forwards to the three-argument float reader.
   */
  public float getFloatValue(String s, String s1) {
    return getFloatValue(s, s1, -1F);
  }

  public float getFloatValue(String s, String s1, float f) {
    checkForNull();
    // Float.parseFloat trims surrounding whitespace, so " 2.5 " reads as 2.5f. A non-numeric value
    // such as "abc" throws NumberFormatException to the caller.
    return Float.parseFloat(wpg.getItemByName(s).getItemByName(s1).getValue());
  }

  /**
   * Forwards to the three-argument int reader.
   */
  public int getIntValue(String s, String s1) {
    return getIntValue(s, s1, -1);
  }

  public int getIntValue(String s, String s1, int i) {
    checkForNull();
    // Integer.parseInt neither trims nor accepts decimals. Both " 3" and "3.0" throw
    // NumberFormatException, and only a plain value like "3" or "-12" parses.
    return Integer.parseInt(wpg.getItemByName(s).getItemByName(s1).getValue());
  }

  public WebFormatIterator getIterator() {
    throw new IllegalStateException("The method 'getIterator' is not supported in this Adapter class.");
  }

  /**
   * The adapter has no notion of inherited defaults, so it cannot tell whether a value is the
   * group's own or a default.
   */
  public boolean getUseDefault(String s, String s1) {
    throw new IllegalStateException("The method 'getUseDefault' is not supported in this Adapter class.");
  }

  public String getValue(String s, String s1) {
    return getValue(s, s1, null);
  }

  /**
   * Returns the item's raw string with no conversion. The same lookup rules as the typed readers
   * apply.
   */
  public String getValue(String s, String s1, String s2) {
    checkForNull();
    return wpg.getItemByName(s).getItemByName(s1).getValue();
  }

  /**
   * Answers true for any pair of names, without consulting the group and without the null check
   * the readers do.
   */
  public boolean hasOwnProperty(String s, String s1) {
    return true;
  }

  /**
   * The only lookup that tolerates missing names. Call it before a value reader when a set or item
   * might be absent.
   */
  public boolean hasProperty(String s, String s1) {
    // The null check stays outside the try. A missing group still throws IllegalStateException and
    // is not reported as false.
    checkForNull();
    boolean b = false;
    try {
      WebPropertySet wps = wpg.getItemByName(s);
      // A null set means the first name is unknown, so the answer is false.
      if (wps == null)
        return false;
      // Checking with hasItemByName avoids the item lookup the readers use, so a missing item
      // gives false instead of an exception.
      if (wps.hasItemByName(s1))
        b = true;
    } catch (IllegalArgumentException iae) {
      return false;
    }
    return b;
  }

  /**
   * Only the two-level check in hasProperty is available. Asking about a set alone throws.
   */
  public boolean hasPropertySet(String s) {
    throw new IllegalStateException("The method 'hasPropertySet' is not supported in this Adapter class.");
  }

  public boolean propertySetEqual(WebFormat format, String s) {
    throw new IllegalStateException("The method 'propertySetEqual' is not supported in this Adapter class.");
  }

  public void setIfNotEmpty(String s, String s1, String s2) {
    throw new IllegalStateException("The method 'setIfNotEmpty' is not supported in this Adapter class.");
  }

  public void setUseDefault(String s, String s1, boolean flag) {
    throw new IllegalStateException("The method 'setUseDefault' is not supported in this Adapter class.");
  }

  /**
   * Every setValue overload, and the other setters that throw, make this view read-only. Writes
   * must go to the WebPropertyGroup itself.
   */
  public void setValue(String s, String s1, String s2) {
    throw new IllegalStateException("The method 'setValue' is not supported in this Adapter class.");
  }

  public void setValue(String s, String s1, int i) {
    throw new IllegalStateException("The method 'setValue' is not supported in this Adapter class.");
  }

  public void setValue(String s, String s1, boolean flag) {
    throw new IllegalStateException("The method 'setValue' is not supported in this Adapter class.");
  }

  public String getIconPath() {
    throw new IllegalStateException("The method 'getIconPath' is not supported in this Adapter class.");
  }

  public int getVisualizationViewMode() {
    throw new IllegalStateException("The method 'getVisualizationViewMode' is not supported in this Adapter class.");
  }

  public int getPropertyFlags() {
    throw new IllegalStateException("The method 'getPropertyFlags' is not supported in this Adapter class.");
  }

  public void setPropertyFlags(int flags) {
    throw new IllegalStateException("The method 'setPropertyFlags' is not supported in this Adapter class.");
  }

  public int getExtendedType() {
    throw new IllegalStateException("The method 'getExtendedType' is not supported in this Adapter class.");
  }

  public void setExtendedType(int extendedType) {
    throw new IllegalStateException("The method 'setExtendedType' is not supported in this Adapter class.");
  }

  public String getAbbreviation() {
    throw new IllegalStateException("The method 'getAbbreviation' is not supported in this Adapter class.");
  }

  public int getAccessGranted() {
    throw new IllegalStateException("The method 'getAccessGranted' is not supported in this Adapter class.");
  }

  public SimpleList getAncestors() {
    throw new IllegalStateException("The method 'getAncestors' is not supported in this Adapter class.");
  }

  /**
   * Unlike getIconPath, which throws, this setter quietly discards the path. Code that sets and
   * then reads the icon path fails on the read, not here.
   */
  public void setIconPath(String iconPath) {
    // iconPath isn't supported as part of this adapter
  }

  public String[] getComments() {
    throw new IllegalStateException("The method 'getComments' is not supported in this Adapter class.");
  }

  public String getCreationTime() {
    throw new IllegalStateException("The method 'getCreationTime' is not supported in this Adapter class.");
  }

  /**
   * Does not use the stored group and skips the null check. It answers even when the adapter was
   * built with null.
   */
  public WebObjectsFactory getFactory() {
    return WebObjectsFactory.getInstance();
  }

  public String getDataSources() {
    throw new IllegalStateException("The method 'getDataSources' is not supported in this Adapter class.");
  }

  public String getDescription() {
    throw new IllegalStateException("The method 'getDescription' is not supported in this Adapter class.");
  }

  public int getFlags() {
    throw new IllegalStateException("The method 'getFlags' is not supported in this Adapter class.");
  }

  public String getID() {
    throw new IllegalStateException("The method 'getID' is not supported in this Adapter class.");
  }

  public String getModificationTime() {
    throw new IllegalStateException("The method 'getModificationTime' is not supported in this Adapter class.");
  }

  public String getName() {
    throw new IllegalStateException("The method 'getName' is not supported in this Adapter class.");
  }

  public int getOtherNameTransCount() {
    throw new IllegalStateException("The method 'getOtherNameTransCount' is not supported in this Adapter class.");
  }

  public WebObjectInfo getOwner() {
    throw new IllegalStateException("The method 'getOwner' is not supported in this Adapter class.");
  }

  public WebFolder getParent() {
    throw new IllegalStateException("The method 'getParent' is not supported in this Adapter class.");
  }

  public SimpleList getPropertySetFilter() {
    throw new IllegalStateException("The method 'getPropertySetFilter' is not supported in this Adapter class.");
  }

  /**
   * The wrapped group is never handed back through this method. Callers who need it must keep
   * their own reference.
   */
  public WebPropertyGroup getPropertySets() throws WebObjectsException {
    throw new IllegalStateException("The method 'getPropertySets' is not supported in this Adapter class.");
  }

  public WebObjectSecurity getSecurity() {
    throw new IllegalStateException("The method 'getSecurity' is not supported in this Adapter class.");
  }

  public int getState() {
    throw new IllegalStateException("The method 'getState' is not supported in this Adapter class.");
  }

  public int getSubType() {
    throw new IllegalStateException("The method 'getSubType' is not supported in this Adapter class.");
  }

  public int getType() {
    throw new IllegalStateException("The method 'getType' is not supported in this Adapter class.");
  }

  public WebViewMediaSettings getViewMediaSettings() {
    throw new IllegalStateException("The method 'getViewMediaSettings' is not supported in this Adapter class.");
  }

  public String getXML() {
    throw new IllegalStateException("The method 'getXML' is not supported in this Adapter class.");
  }

  public String getXML(boolean flag) {
    throw new IllegalStateException("The method 'getXML' is not supported in this Adapter class.");
  }

  public boolean hasOwner() {
    throw new IllegalStateException("The method 'hasOwner' is not supported in this Adapter class.");
  }

  public boolean isAncestorNamedFolder(int type) {
    throw new IllegalStateException("The method 'isAncestorNamedFolder' is not supported in this Adapter class.");
  }

  public boolean isDirty() {
    throw new IllegalStateException("The method 'isDirty' is not supported in this Adapter class.");
  }

  public boolean isEmbedded() {
    throw new IllegalStateException("The method 'isEmbedded' is not supported in this Adapter class.");
  }

  public boolean isHidden() {
    throw new IllegalStateException("The method 'isHidden' is not supported in this Adapter class.");
  }

  public boolean isNew() {
    throw new IllegalStateException("The method 'isNew' is not supported in this Adapter class.");
  }

  public boolean isPopulated() {
    throw new IllegalStateException("The method 'isPopulated' is not supported in this Adapter class.");
  }

  public void populate() throws WebObjectsException {
    throw new IllegalStateException("The method 'populate' is not supported in this Adapter class.");
  }

  public void populate(String xml) throws WebObjectsException {
    throw new IllegalStateException("The method 'populate' is not supported in this Adapter class.");
  }

  public void setAbbreviation(String abbreviation) {
    throw new IllegalStateException("The method 'setAbbreviation' is not supported in this Adapter class.");
  }

  public void setComments(String[] comments) {
    throw new IllegalStateException("The method 'setComments' is not supported in this Adapter class.");
  }

  public void setDataSources(String dataSources) {
    throw new IllegalStateException("The method 'setDataSources' is not supported in this Adapter class.");
  }

  public void setDescription(String description) {
    throw new IllegalStateException("The method 'setDescription' is not supported in this Adapter class.");
  }

  public void setFlags(int flags) {
    throw new IllegalStateException("The method 'setFlags' is not supported in this Adapter class.");
  }

  public void setHidden(boolean hidden) {
    throw new IllegalStateException("The method 'setHidden' is not supported in this Adapter class.");
  }

  public void setName(String name) {
    throw new IllegalStateException("The method 'setName' is not supported in this Adapter class.");
  }

  public void addDetails(boolean flag) {
    throw new IllegalStateException("The method 'addDetails' is not supported in this Adapter class.");
  }

  public void applyVisitor(DisplayUnitsVisitor visitor, boolean flag) {
    throw new IllegalStateException("The method 'applyVisitor' is not supported in this Adapter class.");
  }

  public boolean canHighlight() {
    throw new IllegalStateException("The method 'canHighlight' is not supported in this Adapter class.");
  }

  public WebDisplayUnits getChildUnits() {
    throw new IllegalStateException("The method 'getChildUnits' is not supported in this Adapter class.");
  }

  public String getDisplayXML() {
    throw new IllegalStateException("The method 'getDisplayXML' is not supported in this Adapter class.");
  }

  public String getDisplayName() {
    throw new IllegalStateException("The method 'getDisplayName' is not supported in this Adapter class.");
  }

  public int getDisplayUnitType() {
    throw new IllegalStateException("The method 'getDisplayUnitType' is not supported in this Adapter class.");
  }

  public boolean hasDetails() {
    throw new IllegalStateException("The method 'hasDetails' is not supported in this Adapter class.");
  }

  public void highlightUnit() {
    throw new IllegalStateException("The method 'highlightUnit' is not supported in this Adapter class.");
  }

  public void highlightUnit(boolean flag) throws WebObjectsException {
    throw new IllegalStateException("The method 'highlightUnit' is not supported in this Adapter class.");
  }

  public boolean isHighlighted() {
    throw new IllegalStateException("The method 'isHighlighted' is not supported in this Adapter class.");
  }

  public boolean isObjectInfo() {
    throw new IllegalStateException("The method 'isObjectInfo' is not supported in this Adapter class.");
  }

  public boolean isSelected() {
    throw new IllegalStateException("The method 'isSelected' is not supported in this Adapter class.");
  }

  public void setDisplayName(String displayName) {
    throw new IllegalStateException("The method 'setDisplayName' is not supported in this Adapter class.");
  }

  public void setSelected(boolean flag) {
    throw new IllegalStateException("The method 'setSelected' is not supported in this Adapter class.");
  }

  public Object _getObKey() {
    throw new IllegalStateException("The method '_getObjKey' is not supported in this Adapter class.");
  }

  public boolean isFeatureAvailable(String feature) {
    throw new IllegalStateException("The method 'isFeatureAvailable' is not supported in this Adapter class.");
  }

  public boolean isFeatureAvailable(String feature, Object argument) {
    throw new IllegalStateException("The method 'isFeatureAvailable' is not supported in this Adapter class.");
  }

  public WebPromptInstances getPromptInstances() {
    throw new IllegalStateException("The method 'getPromptInstances' is not supported in this Adapter class.");
  }

  /**
   * Shared guard called first by each value reader and by hasProperty. It turns a missing group
   * into a clear IllegalStateException before any lookup runs.
   */
  private void checkForNull() {
    if (wpg == null) {
      throw new IllegalStateException(
          "Illegal State: WebPropertyGroupFormatAdapter: No WebPropertyGroup supplied.");
    }
  }

  /**
   * Fixed at false, whatever was passed to setNonSchedulable.
   */
  public boolean getNonSchedulable() {
    // we don't have this capability at this level
    return false;
  }

  /**
   * The argument is dropped, so getNonSchedulable keeps returning false.
   */
  public void setNonSchedulable(boolean isNonSchedulable) {
    // we don't have this capability at this level

  }

  /**
   * Leaves the builder untouched. XML built through this adapter simply lacks the short object
   * description, and no error is raised.
   */
  public void buildShortXML(WebXMLBuilder builder) {
    // not supported

  }

  /**
   * Also a no-op, so a builder that calls both short-XML methods still gets nothing from this
   * adapter.
   */
  public void buildShortObjectAttributes(WebXMLBuilder builder) {
    // not supported

  }

  /**
   * Adds nothing to the delta, so this object contributes no changes to it.
   */
  public void generateDeltaBody(RWDelta delta, boolean arg1) {
    // not supported

  }

  /**
   * Both timestamp getters answer 0, in contrast to getModificationTime and getCreationTime, which
   * throw.
   */
  public long getModificationTimeStamp() {
    // not supported
    return 0;
  }

  public long getCreationTimeStamp() {
    // not supported
    return 0;
  }

  /**
   * From here on, several getters return null instead of throwing. Callers that use these values
   * must check for null.
   */
  public String getProjectId() {
    // not supported
    return null;
  }

  public WebTemplateInfo getTemplateInfo() {
    // not supported
    return null;
  }

  public WebRecommendationInfo getRecommendationInfo() {
    // not supported
    return null;
  }

  public String getContainerType() {
    // not supported
    return null;
  }

  public String getVersionID() {
    // not supported
    return "";
  }

  public String getDefaultLanguage() {
    // not supported
    return null;
  }

  public void setDefaultLanguage(String defaultLanguage) {
    // not supported

  }

  public WebCertifiedInfo getCertifiedInfo() {
    // not supported
    return null;
  }

  public String getContainerDid() {
    // not supported
    return null;
  }

  /**
   * Always 0. The matching setter below keeps nothing, so a value set there never comes back.
   */
  public int getPreSaveAsFlags() {
    // not supported
    return 0;
  }

  public void setPreSaveAsFlags(int preSaveAsFlags) {
    // not supported
  }

  /**
   * Fixed at 0, the same as the other numeric getters in this group.
   */
  public int getCardStatus() {
    // not supported
    return 0;
  }

  public String getProjectName() {
    // not supported
    return null;
  }
}
