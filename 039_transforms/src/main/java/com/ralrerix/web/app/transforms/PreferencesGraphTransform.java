/*
 * Renders the graph section of a preferences page as HTML into a MarkupOutput. transformBody lays
 * out a single-column table: the first cell holds the size choice and, for admin-level users only,
 * the image-format combo box, and the second cell holds the grid-and-graph checkbox. Each key is
 * sent through renderPreference, which dispatches to one render method per key. Each render method
 * reads the current value with getPreference and writes a label and its input controls in call
 * order. The string constants hold the stored codes for these settings.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.InputTag;

/**
 * @deprecated This Transform class is deprecated.
 */
@Deprecated
public class PreferencesGraphTransform
  extends PreferencesGenericTransform
  implements EnumWebPreferences
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesGraphTransform";
  /**
   * Codes stored under graphImageFormat; the combo box in renderGraphFormat offers 1, 3, 4 and 5.
   */
  @Deprecated
  public static final String GRAPH_IMAGE_TYPE_REPORT = "1";
  @Deprecated
  public static final String GRAPH_IMAGE_TYPE_GIF = "2";
  @Deprecated
  public static final String GRAPH_IMAGE_TYPE_JPEG = "3";
  @Deprecated
  public static final String GRAPH_IMAGE_TYPE_PNG = "4";
  @Deprecated
  public static final String GRAPH_IMAGE_TYPE_BMP = "5";
  /**
   * Codes written by the two graphSize radio buttons in renderGraphSize.
   */
  @Deprecated
  public static final String GRAPH_USE_REPORT_SIZE = "1";
  @Deprecated
  public static final String GRAPH_USE_USER_SIZE = "2";
  /**
   * Series/category mode codes, using the same 1/2 scheme as the size codes.
   */
  public static final String GRAPH_USE_REPORT_SERIESCAT = "1";
  public static final String GRAPH_USE_USER_SERIESCAT = "2";

  public void transformBody(MarkupOutput output)
  {
    // The level check avoids building the argument array when FINE logging is off.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesGraphTransform", "transformBody", new Object[] { output });
    }

    output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");

    output.append("<TR>\n");
    output.append("<TD>\n");
    renderPreference("graphSize", output);
    output.append("      <BR /><BR />\n");
    // Users below admin level get no image-format control in this form.
    if (isAdminLevel()) {
      renderPreference("graphImageFormat", output);
      output.append("      <BR /><BR />\n");
    }

    output.append("</TD>\n");
    output.append("</TR>\n");

    output.append("<TR>\n");
    output.append("<TD>\n");
    renderPreference("graphShowGridGraph", output);
    output.append("</TD>\n");
    output.append("</TR>\n");
    output.append("</TABLE>\n");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesGraphTransform", "transformBody");
  }

  @Deprecated
  public void renderPreference(String prefKey, MarkupOutput output)
  {
    // A key other than these three writes nothing, and a null key throws NullPointerException from
    // equals.
    if (prefKey.equals("graphSize")) {
      renderGraphSize(output);
    } else if (prefKey.equals("graphImageFormat")) {
      renderGraphFormat(output);
    } else if (prefKey.equals("graphShowGridGraph"))
      renderGridAndGraph(output);
  }

  public void renderGraphSize(MarkupOutput output)
  {
    renderPreferenceBodyText("graphSize", getDescriptor(269), output);
    output.append("      <BR />");
    
    // A radio button is checked when the stored value matches its code, ignoring case. A null
    // preference leaves both unchecked, because equalsIgnoreCase(null) returns false.
    HTMLHelper.newInputRadio("graphSize", "1", "1".equalsIgnoreCase(getPreference("graphSize")),
        newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("graphSize", "&nbsp;" + getDescriptor(270), output);
    output.append("      <BR />\n");
    
    HTMLHelper.newInputRadio("graphSize", "2", "2".equalsIgnoreCase(getPreference("graphSize")),
        newNamespaceEncoder()).render(output);
    // The width and height fields follow the second radio button and are rendered whatever the
    // selected size mode is.
    renderPreferenceBodyText("graphWidth", "&nbsp;" + getDescriptor(272) + "&nbsp;", output);

    InputTag tag = HTMLHelper.newInputText("graphWidth", getPreference("graphWidth"), "4", "4", 
        newNamespaceEncoder());
    tag.setCssClass("standard-text");
    tag.render(output);
    
    renderPreferenceBodyText("graphHeight", "&nbsp;" + getDescriptor(271) + "&nbsp;", output);
    
    tag = HTMLHelper.newInputText("graphHeight", getPreference("graphHeight"), "4", "4", 
        newNamespaceEncoder());
    tag.setCssClass("standard-text");
    tag.render(output);
  }

  public void renderGraphFormat(MarkupOutput output)
  {
    renderPreferenceBodyText("graphImageFormat", getDescriptor(374) + "&nbsp;", output);

    // Each row is a value and label pair, and the entry whose value matches the stored preference
    // is the one marked as selected.
    HTMLHelper.generateComboBox(output, 0, "graphImageFormat", new String[][] {
        { "1", getDescriptor(270) }, { "3", "JPEG" }, { "4", "PNG" }, { "5", "BMP" } }, getPreference("graphImageFormat"));
  }

  public void renderGridAndGraph(MarkupOutput output)
  {
    // The hidden field shares the checkbox name. An unchecked box submits nothing, so the hidden
    // "0" makes sure the request still carries a value for this key.
    HTMLHelper.newInputCheck("graphShowGridGraph","1", "1".equals(getPreference("graphShowGridGraph")), 
        newNamespaceEncoder()).render(output);
        
    HTMLHelper.newInputHidden("graphShowGridGraph","0", newNamespaceEncoder()).render(output);    
	
    output.append("&nbsp;");
    renderPreferenceBodyText("graphShowGridGraph", getDescriptor(796), output);
  }
}
