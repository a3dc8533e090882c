/*
 * Stores the settings for a report unit's visualization as properties of the "Visualization" group
 * in one WebFormat. The getters return a default ("" or false) when a property is missing, and the
 * setters skip a missing property, so nothing creates a new property. The only exceptions are
 * getMode, which reads through getIntValue with a default of 0, and removeFromList, which writes
 * without checking. The list of visualizations is one comma-joined string: addToList,
 * removeFromList and clearList change it, and getVisualizationsList splits it. Each checked
 * WebObjectsException is rethrown as an unchecked MSTRUncheckedException.
 */
package com.ralrerix.web.objects;

import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;

import java.util.StringTokenizer;

public class RWUnitVisualizationSettingsImpl extends AbstractVisualizationSettings {
  protected WebFormat format;
  /**
   * Separator inside the stored "VisualizationList" string; it is used both to join and to split
   * the list.
   */
  final static String VISUALIZATION_DELIMITER = ",";

  public RWUnitVisualizationSettingsImpl(WebFormat format) {
    this.format = format;
  }

  public int getMode()
  {
    int mode = 0;
    try {
      // There is no hasProperty check here; the value comes from getIntValue with 0 passed as its
      // default.
      mode = this.format.getIntValue(
          "Visualization",
          "ViewMode",
          0);
    } catch (WebObjectsException woe) {
      // Wraps the checked exception so callers are not forced to handle WebObjectsException; every
      // accessor below does the same.
      throw new MSTRUncheckedException(woe);
    }
    return mode;
  }

  public void setMode(int mode) {
    try {
      // A missing ViewMode property means the call silently does nothing, so the new mode is lost
      // rather than added.
      if(this.format.hasProperty(
          "Visualization",
          "ViewMode"))
      {
        this.format.setValue("Visualization", "ViewMode", mode);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public boolean isEnabled() {
    boolean enabled = false;
    try {
      if(this.format.hasProperty(
          "Visualization",
          "VisualizationsEnabled"))
      {
        // Only read when the property exists; otherwise the result stays false.
        enabled = this.format.getBoolValue("Visualization", "VisualizationsEnabled");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    try {
      if(this.format.hasProperty(
          "Visualization",
          "VisualizationsEnabled"))
      {
        this.format.setValue("Visualization", "VisualizationsEnabled", enabled);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String getSelectedVisualization() {
    String visualization = "";
    try {
      if(this.format.hasProperty(
          "Visualization",
          "SelectedVisualization"))
      {
        // Falls back to the empty string when the property is absent, as do the device-specific
        // getters below.
        visualization = this.format.getValue("Visualization", "SelectedVisualization");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return visualization;
  }

  public void setSelectedVisualization(String visualization) {
    try {
      if(this.format.hasProperty(
          "Visualization",
          "SelectedVisualization"))
      {
        this.format.setValue("Visualization", "SelectedVisualization", visualization);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String getSelectedIPhoneVisualization() {
    String visualization = "";
    try {
      if (this.format.hasProperty(
          "Visualization",
          "IPhoneVisualization")) {
        visualization = this.format.getValue("Visualization", "IPhoneVisualization");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return visualization;
  }

  public void setSelectedIPhoneVisualization(String visualization) {
    try {
      if (this.format.hasProperty(
          "Visualization",
          "IPhoneVisualization")) {
        this.format.setValue("Visualization", "IPhoneVisualization", visualization);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String getSelectedAndroidVisualization() {
    String visualization = "";
    try {
      if (this.format.hasProperty(
          "Visualization",
          "APhoneVisualization")) {
        visualization = this.format.getValue("Visualization", "APhoneVisualization");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return visualization;
  }

  public void setSelectedAndroidVisualization(String visualization) {
    try {
      if (this.format.hasProperty(
          "Visualization",
          "APhoneVisualization")) {
        this.format.setValue("Visualization", "APhoneVisualization", visualization);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String getSelectedAndroidTabletVisualization() {
    String visualization = "";
    try {
      if (this.format.hasProperty(
          "Visualization",
          "ATabletVisualization")) {
        visualization = this.format.getValue("Visualization", "ATabletVisualization");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return visualization;
  }

  public void setSelectedAndroidTabletVisualization(String visualization) {
    try {
      if (this.format.hasProperty(
          "Visualization",
          "ATabletVisualization")) {
        this.format.setValue("Visualization", "ATabletVisualization", visualization);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }
  public String getSelectedIPadVisualization() {
    String visualization = "";
    try {
      if (this.format.hasProperty(
          "Visualization",
          "IPadVisualization")) {
        visualization = this.format.getValue("Visualization", "IPadVisualization");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return visualization;
  }
  public void setSelectedIPadVisualization(String visualization) {
    try {
      if (this.format.hasProperty(
          "Visualization",
          "IPadVisualization")) {
        this.format.setValue("Visualization", "IPadVisualization", visualization);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String getFileName() {
    String name = "";
    try {
      if(this.format.hasProperty(
          "Visualization",
          "FileName"))
      {
        name = this.format.getValue("Visualization", "FileName");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return name;
  }

  public void setFileName(String name) {
    try {
      if(this.format.hasProperty(
          "Visualization",
          "FileName")){
        this.format.setValue("Visualization", "FileName", name);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public void setIncludeMDProps(String props) {
    try {
      if(this.format.hasProperty(
          "Visualization",
          "IncludeMDProperties")){
        this.format.setValue("Visualization", "IncludeMDProperties", props);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  /**
   * The image is not held in the format: setImage ignores its argument and getImage always returns
   * "".
   */
  public void setImage(String image) {
  }

  public String getImage() {
    return "";
  }

  public void setProps(String props) {
    try {
      if(this.format.hasProperty(
          "Visualization",
          "VisProps")){
        this.format.setValue("Visualization", "VisProps", props);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }
  public String getProps() {
    String props = "";
    try {
      if(this.format.hasProperty(
          "Visualization",
          "VisProps")){
        props = this.format.getValue("Visualization", "VisProps");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
    return props;
  }

  public void addToList(String visualization) {
    // Check if viz already in list.
    String[] items = getVisualizationsList();
    boolean foundItem = false;
    boolean wasEmpty = true;

    if (items != null) {
      // Also true when the stored value held only delimiters, because the tokenizer then yields no
      // items; the raw value is overwritten in that case.
      wasEmpty = items.length == 0;
      for (int i = 0; i < items.length; i++) {
        // Exact, case-sensitive match; a duplicate leaves the stored list untouched.
        if (visualization.equals(items[i])) {
          foundItem = true;
        }
      }
    }

    if (foundItem == false) {
      String newlist = "";
      try {
        // Without an existing VisualizationList property, nothing is written even for a new item.
        if (this.format.hasProperty(
            "Visualization",
            "VisualizationList")) {
          if (wasEmpty == true) {
            // If empty, don't place extra DELIMITER at start
            newlist = visualization;
          } else {
            // Append new item to existing list
            String currlist = this.format.getValue("Visualization", "VisualizationList");
            // For example, "a,b" plus "c" gives "a,b,c"; the raw stored string is reused, so any
            // empty segments it contains are kept.
            newlist = currlist + VISUALIZATION_DELIMITER + visualization;
          }
          this.format.setValue("Visualization", "VisualizationList", newlist);
        }
      } catch (WebObjectsException woe) {
        throw new MSTRUncheckedException(woe);
      }
    }
  }

  public void removeFromList(String visualization) {
    try {
      // The helper returns null when the list is empty or lacks the item, so the stored value is
      // only rewritten after a real removal.
      String newlist = removeFromList(visualization, getVisualizationsList());
      if (newlist != null) {
        this.format.setValue("Visualization", "VisualizationList", newlist);
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  /**
   * Rebuilds the list without every occurrence of the item; for example, removing "a" from [a, b,
   * a, c] gives "b,c", and removing the only item gives "". Returns null when list is null or the
   * item was not found.
   */
  static String removeFromList(String visualization, String[] list) {
    String newlist = null;
    if (list != null) {
      boolean hasDeletedItem = false;
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < list.length; i++) {
        if (visualization.equals(list[i])) {
          hasDeletedItem = true;
        } else {
          // Puts a delimiter only between kept items, so the result never starts or ends with one.
          if (buf.length() > 0) {
            buf.append(VISUALIZATION_DELIMITER);
          }
          buf.append(list[i]);
        }
      }
      if (hasDeletedItem == true) {
        newlist = buf.toString();
      }
    }
    return newlist;
  }

  public void clearList() {
    try {
      if (this.format.hasProperty(
          "Visualization",
          "VisualizationList")) {
        // Empty string, which getVisualizationsList then reports as null, not as an empty array.
        this.format.setValue("Visualization", "VisualizationList", "");
      }
    } catch (WebObjectsException woe) {
      throw new MSTRUncheckedException(woe);
    }
  }

  public String[] getVisualizationsList() {
    String[] vizArray = null;
    // Reads with an empty default, with no hasProperty check, and unlike the other accessors it
    // catches no WebObjectsException.
    String vizlist = format.getValue(
        "Visualization",
        "VisualizationList",
        "");
    if (StringUtils.isNotEmpty(vizlist)) {
      // StringTokenizer skips empty tokens, so "a,,b" splits into [a, b].
      StringTokenizer st = new StringTokenizer(vizlist, VISUALIZATION_DELIMITER);
      vizArray = new String[st.countTokens()];
      int i = 0;
      while (st.hasMoreElements())
      {
        vizArray[i] = (String)st.nextElement();
        i++;
      }
    }
    // Null when the stored list is empty; callers must check for null before looping.
    return vizArray;
  }
}
