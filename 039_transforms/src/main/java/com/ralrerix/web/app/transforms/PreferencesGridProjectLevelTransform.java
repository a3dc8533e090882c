/*
 * Extends the grid preferences page with project-level grid settings. transformBody first lets the
 * parent write its markup, then opens a table and renders five more preferences in a fixed order:
 * row-header wrapping, metric-value wrapping, descriptions as tooltips, default header width and
 * default grid width. renderPreference handles these five keys itself and passes any other key to
 * the parent's renderPreference, so the parent's keys can still be rendered through this class.
 * The first three settings are each a checkbox paired with a hidden "0" field and followed by a
 * label. The two width settings each build a small two-cell table that puts a label beside a
 * four-character text field.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.InputTag;

/**
 * @deprecated This Transform class is deprecated.
 */
@Deprecated
public class PreferencesGridProjectLevelTransform
  extends PreferencesGridTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PreferencesGridProjectLevelTransform";

  public void transformBody(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.PreferencesGridProjectLevelTransform", "transformBody", new Object[] { output });
    }

    // The parent's markup is written first, so these settings appear below it on the page.
    super.transformBody(output);

    output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");

    output.append("<TR>\n");
    output.append("<TD>\n");

    // The order of these calls sets the order in which the settings appear on the page.
    renderPreference("wrapRowHeader", output);
    renderPreference("wrapMetricValue", output);
    renderPreference("showDescriptionAsTooltip", output);
    renderPreference("defaultHeaderWidth", output);
    renderPreference("defaultGridWidth", output);

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.PreferencesGridProjectLevelTransform", "transformBody");
  }

  @Deprecated
  public void renderPreference(String key, MarkupOutput output)
  {
    // A null key throws NullPointerException here. Any key not matched below falls through to the
    // parent class.
    if (key.equals("wrapRowHeader"))
      renderRowHeaderWrapping(output);
    else if (key.equals("wrapMetricValue"))
      renderMetricValueWrapping(output);
    else if (key.equals("showDescriptionAsTooltip"))
      rendeTooltipDescriptions(output);
    else if (key.equals("defaultHeaderWidth"))
      renderHeaderWidth(output);
    else if (key.equals("defaultGridWidth"))
      renderGridWidth(output);
    else
      super.renderPreference(key, output);
  }

  public void renderRowHeaderWrapping(MarkupOutput output)
  {
    // The checkbox carries "1" and is checked only when the stored value is exactly "1". The
    // hidden field with the same name supplies "0" when the box is left unchecked.
    HTMLHelper.newInputCheck("wrapRowHeader", "1", "1".equals(getPreference("wrapRowHeader")),
        newNamespaceEncoder()).render(output);
          
    HTMLHelper.newInputHidden("wrapRowHeader", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("wrapRowHeader", getDescriptor(2474), output);
    output.append("      <BR /><BR />\n");
  }

  public void renderMetricValueWrapping(MarkupOutput output)
  {
    HTMLHelper.newInputCheck("wrapMetricValue", "1", "1".equals(getPreference("wrapMetricValue")),
        newNamespaceEncoder()).render(output);
    HTMLHelper.newInputHidden("wrapMetricValue", "0", newNamespaceEncoder()).render(output);

    // The label follows the checkbox, as in the other two checkbox settings.
    renderPreferenceBodyText("wrapMetricValue", getDescriptor(2704), output);
    output.append("      <BR /><BR />\n");
  }

  public void rendeTooltipDescriptions(MarkupOutput output)
  {
    HTMLHelper.newInputCheck("showDescriptionAsTooltip", "1", "1".equals(getPreference("showDescriptionAsTooltip")),
        newNamespaceEncoder()).render(output);
    HTMLHelper.newInputHidden("showDescriptionAsTooltip", "0", newNamespaceEncoder()).render(output);

    renderPreferenceBodyText("showDescriptionAsTooltip", getDescriptor(2729), output);
    output.append("      <BR /><BR />\n");
  }

  public void renderHeaderWidth(MarkupOutput output)
  {
    // The nested table puts the label and the text field side by side, with both cells aligned to
    // the top.
    output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
    output.append("    <TR>\n");
    output.append("        <TD VALIGN=TOP>\n");

    renderPreferenceBodyText("defaultHeaderWidth", getDescriptor(2639) + "&nbsp;", output);
    output.append("        </TD>\n");
    output.append("        <TD VALIGN=TOP>\n        ");
    // The field is built from the tags factory, not HTMLHelper. Its id and name are both set to
    // the preference key, and maxlength 4 lets the browser accept at most four characters.
    InputTag tmpTag = getTagsFactory().newInputTextTag();
    tmpTag.setAttribute("id", "defaultHeaderWidth");
    tmpTag.setAttribute("name", "defaultHeaderWidth");
    // The field is prefilled with the currently stored width.
    tmpTag.setValue(getPreference("defaultHeaderWidth"));
    tmpTag.setAttribute("size", "4");
    tmpTag.setAttribute("maxlength", "4");
    tmpTag.setCssClass("standard-text");

    tmpTag.render(output);

    output.append("        </TD>\n");

    output.append("    </TR>\n");

    output.append("</TABLE><BR />\n");
  }

  public void renderGridWidth(MarkupOutput output)
  {
    // Uses the same layout as renderHeaderWidth, with its own key and label.
    output.append("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=0>\n");
    output.append("    <TR>\n");
    output.append("        <TD VALIGN=TOP>\n");

    renderPreferenceBodyText("defaultGridWidth", getDescriptor(2640) + "&nbsp;", output);
    output.append("        </TD>");
    output.append("        <TD VALIGN=TOP>\n");
    InputTag tmpTag = getTagsFactory().newInputTextTag();
    tmpTag.setAttribute("id", "defaultGridWidth");
    tmpTag.setAttribute("name", "defaultGridWidth");
    // The text field shows the stored grid width and has the same four-character size and
    // maxlength limits as the header width field.
    tmpTag.setValue(getPreference("defaultGridWidth"));
    tmpTag.setAttribute("size", "4");
    tmpTag.setAttribute("maxlength", "4");
    tmpTag.setCssClass("standard-text");

    tmpTag.render(output);

    output.append("        </TD>\n");

    output.append("    </TR>\n");

    // The trailing break separates this table from whatever is appended after it.
    output.append("</TABLE><BR />\n");
  }
}
