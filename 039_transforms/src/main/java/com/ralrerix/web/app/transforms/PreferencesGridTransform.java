/*
 * Builds the HTML body of the grid preferences page. transformBody writes a one-column table and
 * calls renderPreference with a preference name for each row. renderPreference maps that name to
 * one render method, which writes the label and a form control filled from the current preference
 * value. The automatic page-by row appears only when isDhtml() is true, and the wrapping, tooltip
 * and column-width rows only when isAdminLevel() is true. The default-style select list is built
 * from the style folder of the active session's factory; on any error a warning is logged and the
 * list is left empty.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.WebReportPropertiesHelper;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.GridAutoStylesHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.tags.InputTag;

public class PreferencesGridTransform extends PreferencesGenericTransform
    implements EnumWebPreferences {

  protected static final String REPORT_STYLES_FILE = "/WEB-INF/xml/ReportStyles.xml";

  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.PreferencesGridTransform";

  /**
   * Render the content of the Grid preference page.
   *
   * <p>This method can be overridden by extended class to change the preference page appearance.
   */
  @Override
  public void transformBody(MarkupOutput output) {
    // The FINE check skips building the argument array when entry tracing is off.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformBody", new Object[] {output});
    }

    output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
    output.append("<TR>\n");
    output.append("<TD>\n");

    // Rendering "Use built-in format" preference
    renderPreference("useBuiltInFormat", output);
    output.append("</TD>\n");
    output.append("</TR>\n");

    // Rendering "Default Grid style"
    output.append("<TR><TD><TABLE CELLSPACING=0 CELLPADDING=0 ID=\"grid-options\"><TR>\n");
    // The row opened just above starts a nested table, id grid-options, which holds the style,
    // maximum rows, maximum columns and subtitle controls one per row. Each later block closes the
    // previous row before opening its own. The row after showSubtitle closes the nested table
    // together with the outer cell and row.
    output.append("<TD VALIGN=TOP>");
    renderPreference("defGridStyle", output);
    output.append("</TD>");

    // Rendering "Max rows in Grid rendering mode"
    output.append("</TR>\n");
    output.append("<TR>\n");
    output.append("<TD VALIGN=TOP>");
    renderPreference("maxRow", output);
    output.append("</TD>\n");

    // Rendering "Max columns in Grid rendering mode"
    output.append("</TR>\n");
    output.append("<TR>\n");
    output.append("<TD VALIGN=TOP>");
    renderPreference("maxCol", output);
    output.append("</TD>\n");

    // Rendering "Show Subtitle" preference
    output.append("</TR>\n");
    output.append("<TR>\n");
    output.append("<TD VALIGN=TOP>");
    renderPreference("showSubtitle", output);
    output.append("</TD>\n");
    output.append("</TR></TABLE></TD></TR>\n");

    // Rendering "Show pivot" preference
    output.append("<TR><TD>\n");
    renderPreference("showPivot", output);
    output.append("</TD></TR>\n");

    // Rendering "Show sorting" preference
    output.append("<TR><TD>\n");
    renderPreference("sSrt", output);
    output.append("</TD></TR>\n");

    // Rendering "Enable WS forms sorting" preference
    output.append("<TR><TD>\n");
    renderPreference("enableWSFormsSorting", output);
    output.append("</TD></TR>\n");

    // The automatic page-by row is written only in DHTML mode; otherwise the preference is left
    // out of the page.
    if (isDhtml()) {
      output.append("<TR><TD>\n");
      renderPreference("autoPageBy", output);
      output.append("</TD></TR>\n");
    }

    // Rendering "Use images for outline mode"
    output.append("<TR><TD>\n");
    renderPreference("useImagesForOutlineMode", output);
    output.append("</TD></TR>\n");

    // admin-only preferences
    if (isAdminLevel()) {

      // Rendering "Wrap row header" preference
      output.append("<TR><TD>\n");
      renderPreference("wrapRowHeader", output);
      output.append("</TD></TR>\n");

      // Rendering "Wrap metric value" preference
      output.append("<TR><TD>\n");
      renderPreference("wrapMetricValue", output);
      output.append("</TD></TR>\n");

      // Rendering "Show description as Tooltip" preference
      output.append("<TR><TD>\n");
      renderPreference("showDescriptionAsTooltip", output);
      output.append("</TD></TR>\n");

      // Rendering "Default Column widths" preference
      output.append(
          "<TR><TD><TABLE CELLPADDING=0 CELLSPACING=0 BORDER=0 ID=\"default-columns-width\"><TR>");
      // The row above opens a nested table, id default-columns-width, holding the header and grid
      // width fields one per row. The row after defaultGridWidth closes it together with the outer
      // cell and row.
      output.append("<TD VALIGN=TOP>");
      renderPreference("defaultHeaderWidth", output);
      output.append("</TD>\n");
      output.append("</TR>\n");
      output.append("<TR>\n");
      output.append("<TD VALIGN=TOP>");
      renderPreference("defaultGridWidth", output);
      output.append("</TD>\n");
      output.append("</TR></TABLE></TD></TR>\n");
    }

    // Every row above closes its own cells, so the markup is balanced whether or not the admin
    // block ran.
    output.append("</TABLE>\n");

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformBody");
    }
  }

  /**
   * Render a preference.
   *
   * @param preName preference name
   * @param output to render
   */
  @Override
  @Deprecated
  public void renderPreference(String preName, MarkupOutput output) {
    // Dispatch is by exact, case-sensitive name. A name with no branch writes nothing, and a null
    // name throws NullPointerException from equals. transformBody passes only names listed here,
    // so overriding a single render method changes one control without touching the layout.
    if (preName.equals("useBuiltInFormat")) {
      renderUseBuiltInFormat(output);
    } else if (preName.equals("defGridStyle")) {
      renderDefaultGridStyle(output);
    } else if (preName.equals("maxRow")) {
      renderMaxRows(output);
    } else if (preName.equals("maxCol")) {
      renderGridMaxColumns(output);
    } else if (preName.equals("showSubtitle")) {
      renderShowSubtitle(output);
    } else if (preName.equals("showPivot")) {
      renderShowPivot(output);
    } else if (preName.equals("sSrt")) {
      renderShowSort(output);
    } else if (preName.equals("autoPageBy")) {
      renderAutoPageBy(output);
    } else if (preName.equals("useImagesForOutlineMode")) {
      renderUseImagesForOutlineMode(output);
    } else if (preName.equals("enableWSFormsSorting")) {
      renderEnableWSFormsSorting(output);
    } else if (preName.equals("wrapRowHeader")) {
      renderRowHeaderWrapping(output);
    } else if (preName.equals("wrapMetricValue")) {
      renderMetricValueWrapping(output);
    } else if (preName.equals("showDescriptionAsTooltip")) {
      rendeTooltipDescriptions(output);
    } else if (preName.equals("defaultHeaderWidth")) {
      renderHeaderWidth(output);
    } else if (preName.equals("defaultGridWidth")) {
      renderGridWidth(output);
    }
  }

  /** Render for "use built-in format" preference. */
  public void renderUseBuiltInFormat(MarkupOutput output) {
    // Two non-breaking spaces indent the label here and the note after the line break, so both
    // start at the same offset.
    output.append("&nbsp;&nbsp;");
    renderPreferenceBodyText("useBuiltInFormat", this.getDescriptor(909) + ": ", output);
    // Option values are "1" and "0"; the current useBuiltInFormat preference is passed to the
    // combo box as the value to select.
    String[][] useBuiltInFormat =
        new String[][] {
          {"1", this.getDescriptor(910)}, // use built in format
          {"0", this.getDescriptor(911)} // Ignore built in format
        };
    HTMLHelper.generateComboBox(
        output, 0, "useBuiltInFormat", useBuiltInFormat, getPreference("useBuiltInFormat"));
    output.append("      <BR />\n");
    output.append("&nbsp;&nbsp;");
    renderPreferenceBodyNote(
        "useBuiltInFormat",
        getDescriptor(2515), // useBuiltInFormatMessage
        output);
  }

  /** Render for "Default grid style" preference. */
  public void renderDefaultGridStyle(MarkupOutput output) {
    // The label is keyed to defGridStyleID, the same id and name that renderStyles gives the
    // select list.
    renderPreferenceBodyText("defGridStyleID", this.getDescriptor(242) + " ", output);
    output.append("&nbsp;");
    renderStyles(output);
  }

  /** Render for "Max rows in grid mode" preference. */
  public void renderMaxRows(MarkupOutput output) {
    renderPreferenceBodyText("maxRow", this.getDescriptor(243), output);
    output.append("&nbsp;");
    // The text field gets id and name maxRow, so the value submitted from the page comes back
    // under the preference name. maxlength 6 caps typing at six characters, for example 999999
    // when only digits are entered.
    InputTag input = getTagsFactory().newInputTextTag();
    input.setAttribute("id", "maxRow");
    input.setAttribute("name", "maxRow");
    input.setValue(getPreference("maxRow"));
    input.setAttribute("size", "6");
    input.setAttribute("maxlength", "6");
    input.setCssClass("standard-text");
    input.render(output);
  }

  /** Render for "Max columns in grid mode" preference. */
  public void renderGridMaxColumns(MarkupOutput output) {
    renderPreferenceBodyText("maxCol", this.getDescriptor(244), output);
    output.append("&nbsp;");
    InputTag input = getTagsFactory().newInputTextTag();
    input.setAttribute("id", "maxCol");
    input.setAttribute("name", "maxCol");
    input.setValue(getPreference("maxCol"));
    input.setAttribute("size", "6");
    // Unlike maxRow, entry is capped at four characters (at most 9999 as digits), while the box
    // stays six characters wide.
    input.setAttribute("maxlength", "4");
    input.setCssClass("standard-text");
    input.render(output);
  }

  /** Render for "Show subtitles" preference. */
  public void renderShowSubtitle(MarkupOutput output) {
    renderPreferenceBodyText("showSubtitle", this.getDescriptor(763) + ": ", output);
    output.append("&nbsp;");
    // Three options instead of a yes/no pair: values "1", "0" and "3".
    String[][] booleanGroup = new String[][] {{"1", this.getDescriptor(219)}, // yes
      {"0", this.getDescriptor(218)}, // no
      {"3", this.getDescriptor(2728)}
    };
    HTMLHelper.generateComboBox(output, 0, "showSubtitle", booleanGroup, getPreference("showSubtitle"));
  }

  /** Render for "Show sort" preference. */
  public void renderShowSort(MarkupOutput output) {
    // The checkbox sends "1" only when checked. Browsers omit unchecked checkboxes, so the hidden
    // input with the same name makes a "0" arrive in that case; when the box is checked, both
    // values arrive. The box is checked only for the exact value "1", and null or any other value
    // leaves it unchecked. The other checkbox methods here use the same pairing.
    HTMLHelper.newInputCheck("sSrt", "1", "1".equals(getPreference("sSrt")), newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("sSrt", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("sSrt", this.getDescriptor(2701), output);
  }

  /** Render for "Show pivot" preference. */
  public void renderShowPivot(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "showPivot", "1", "1".equals(getPreference("showPivot")), newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("showPivot", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("showPivot", this.getDescriptor(136), output);
  }

  /** Render for "Automatic Page-by" preference */
  public void renderAutoPageBy(MarkupOutput output) {
    // This is reached from transformBody only inside its isDhtml branch.
    HTMLHelper.newInputCheck(
            "autoPageBy", "1", "1".equals(getPreference("autoPageBy")), newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("autoPageBy", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("autoPageBy", this.getDescriptor(1419), output);
  }

  /** Render for "Use images for outline mode" preference */
  public void renderUseImagesForOutlineMode(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "useImagesForOutlineMode",
            "1",
            "1".equals(getPreference("useImagesForOutlineMode")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("useImagesForOutlineMode", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("useImagesForOutlineMode", this.getDescriptor(3031), output);
  }

  /** Render for "Enable WS forms sorting" preference */
  public void renderEnableWSFormsSorting(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "enableWSFormsSorting",
            "1",
            "1".equals(getPreference("enableWSFormsSorting")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("enableWSFormsSorting", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("enableWSFormsSorting", this.getDescriptor(3797), output);
  }

  /**
   * Render (to the given output) the available grid styles as a select list. The style whose ID
   * matches the defGridStyleID preference is selected; if that preference is empty, the style whose
   * name matches the localized defGridStyle preference is selected.
   *
   * @param output the MarkupOutput to render to.
   */
  private void renderStyles(MarkupOutput output) {
    // The opening and closing SELECT tags are written outside the try block, so the list is still
    // closed when fetching styles fails.
    output.append("<SELECT ID=\"");
    output.append("defGridStyleID");
    output.append("\" NAME=\"");
    output.append("defGridStyleID");
    output.append("\" >\n");
    try {
      String styleID = getPreference("defGridStyleID");
      String defGridStyle = getPreference("defGridStyle");
      // sLoc must parse as an integer; a null or non-numeric value throws NumberFormatException,
      // which the catch below turns into a warning and an empty list. The parsed value and
      // defGridStyle together give the localized name used for fallback matching.
      int sLoc = Integer.parseInt(getPreference("sLoc"));
      String styleName = WebReportPropertiesHelper.getLocalizedStyleNameForCss(sLoc, defGridStyle);
      // Styles come from the factory of the active session, so the app context, its session
      // manager and an active session must all be available; a failure anywhere here is caught
      // below.
      WebFolder styles =
          GridAutoStylesHelper.getAllStyles(
              getAppContext().getAppSessionManager().getActiveSession().getFactory());
      renderOptionStyles(output, styles, styleID, styleName);
    } catch (Exception e) {
      Log.logger.logp(
          Level.WARNING,
          CLASS_NAME,
          "renderStyles",
          "Error obtaining the list of styles: " + e.getMessage());
    }
    output.append("</SELECT>\n");
  }

  /**
   * Writes one OPTION per style, in folder order, with the style ID as the value and its display
   * name as the text; a null folder writes no options.
   */
  private void renderOptionStyles(
      MarkupOutput output, WebFolder styles, String styleID, String styleName) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(
          CLASS_NAME, "renderOptionStyles", new Object[] {output, styles, styleID});
    }

    if (styles != null) {
      String id, name;
      boolean selected;
      for (int i = 0; i < styles.size(); i++) {
        id = styles.get(i).getID();
        name = styles.get(i).getDisplayName();
        selected = false;
        // A non-empty styleID decides alone, by exact ID match. Only when it is null or empty does
        // a case-insensitive name match apply, and if both are empty nothing is selected. For
        // example, styleID "" and styleName "Banding" select a style displayed as "banding". Name
        // matching can mark several options if their display names differ only in case.
        if (styleID != null && styleID.length() > 0) {
          selected = id.equals(styleID);
        } else if (styleName != null && styleName.length() > 0) {
          selected = name.equalsIgnoreCase(styleName);
        }

        HTMLHelper.generateOPTION(output, 0, id, name, selected, "");
      }
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderOptionStyles");
    }
  }

  /** Render for "Wrap row header" preference */
  public void renderRowHeaderWrapping(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "wrapRowHeader", "1", "1".equals(getPreference("wrapRowHeader")), newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("wrapRowHeader", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("wrapRowHeader", this.getDescriptor(2474), output);
  }

  /** Render for "Wrap metric value" preference */
  public void renderMetricValueWrapping(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "wrapMetricValue",
            "1",
            "1".equals(getPreference("wrapMetricValue")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("wrapMetricValue", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("wrapMetricValue", this.getDescriptor(2704), output);
  }

  /** Render for "Character level text wrapping" preference */
  public void renderCharacterLevelWrapping(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "wrapCharacter", "1", "1".equals(getPreference("wrapCharacter")), newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("wrapCharacter", "0", newNamespaceEncoder()).render(output);
    renderPreferenceBodyText("wrapCharacter", this.getDescriptor(6116), output);
  }

  /**
   * Render for "Show Tooltip descriptions" preference
   *
   * @deprecated use {@link PreferencesGridTransform#renderTooltipDescriptions(MarkupOutput)}
   */
  @Deprecated
  public void rendeTooltipDescriptions(MarkupOutput output) {
    // Forwarding means renderPreference, which routes "showDescriptionAsTooltip" here, still
    // reaches any override of renderTooltipDescriptions.
    renderTooltipDescriptions(output);
  }

  /** Render for "Show Tooltip descriptions" preference */
  public void renderTooltipDescriptions(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "showDescriptionAsTooltip",
            "1",
            "1".equals(getPreference("showDescriptionAsTooltip")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("showDescriptionAsTooltip", "0", newNamespaceEncoder())
        .render(output);
    renderPreferenceBodyText("showDescriptionAsTooltip", this.getDescriptor(2729), output);
  }

  /** Render for "Allow link drilling on header" preference. */
  public void renderAllowLinkDrillingOnHeader(MarkupOutput output) {
    HTMLHelper.newInputCheck(
            "allowLinkDrillingOnHeader",
            "1",
            "1".equals(getPreference("allowLinkDrillingOnHeader")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("allowLinkDrillingOnHeader", "0", newNamespaceEncoder())
        .render(output);
    renderPreferenceBodyText("allowLinkDrillingOnHeader", this.getDescriptor(15126), output);
  }

  /** Render for "Default column header width" preference. */
  public void renderHeaderWidth(MarkupOutput output) {
    renderPreferenceBodyText("defaultHeaderWidth", this.getDescriptor(2639), output);

    output.append("&nbsp;");
    // The header width field is four characters wide and accepts at most four, for example 9999 as
    // digits, under the id and name defaultHeaderWidth.
    InputTag input = getTagsFactory().newInputTextTag();
    input.setAttribute("id", "defaultHeaderWidth");
    input.setAttribute("name", "defaultHeaderWidth");
    input.setValue(getPreference("defaultHeaderWidth"));
    input.setAttribute("size", "4");
    input.setAttribute("maxlength", "4");
    input.setCssClass("standard-text");
    input.render(output);
  }

  /** Render for "Default column grid width" preference. */
  public void renderGridWidth(MarkupOutput output) {
    renderPreferenceBodyText("defaultGridWidth", this.getDescriptor(2640), output);

    output.append("&nbsp;");
    // Uses the same four-character limit as the header width, under the name defaultGridWidth.
    InputTag input = getTagsFactory().newInputTextTag();
    input.setAttribute("id", "defaultGridWidth");
    input.setAttribute("name", "defaultGridWidth");
    input.setValue(getPreference("defaultGridWidth"));
    input.setAttribute("size", "4");
    input.setAttribute("maxlength", "4");
    input.setCssClass("standard-text");
    input.render(output);
  }
}
