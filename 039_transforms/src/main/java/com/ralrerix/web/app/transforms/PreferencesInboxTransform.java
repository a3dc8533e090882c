/*
 * Builds the HTML body of the inbox preferences page; the class as a whole is deprecated.
 * transformBody writes a single table cell and fills it only for admin-level users, calling
 * renderPreference for five names in turn with line breaks between them. Non-admin users get an
 * empty cell. Each name maps to a render method that writes its label plus a radio pair, text
 * field, checkbox or combo box filled from the current preference value. renderSaveMessageText
 * adds a line to the inherited save message in the admin, login-required case.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.objects.EnumWebPreferences;
import com.ralrerix.web.tags.InputTag;

@Deprecated
public class PreferencesInboxTransform extends PreferencesGenericTransform
    implements EnumWebPreferences {

  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.PreferencesInboxTransform";

  /**
   * These are the radio values for inboxMode; "1" is also the value used when the preference is
   * null or empty.
   */
  public static final String INBOX_ADD_AUTOMATICALLY = "1";

  public static final String INBOX_ADD_MANUAL = "2";

  /**
   * Option values for the scheduled document format combo box, each shown with its own descriptor
   * label.
   */
  public static final String HTML = "1";
  public static final String PDF = "2";
  public static final String EXCEL = "3";

  /**
   * Render the content of the Inbox preference page.
   *
   * <p>This method can be overridden by extended class to change the preference page appearance.
   */
  @Override
  public void transformBody(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "transformBody", new Object[] {output});
    }

    output.append("<TABLE class=\"preferenceList\" CELLSPACING=0 CELLPADDING=0>\n");
    output.append("<TR>\n");
    output.append("<TD>\n");
    // administrator level
    if (isAdminLevel()) {
      renderPreference("inboxMode", output);
      output.append("<BR />\n");
      output.append("<BR>\n");
      renderPreference("workingSetSize", output);

      output.append("<BR>\n");
      output.append("<BR>\n");
      renderPreference("inboxReuseMessage", output);
      output.append("<BR />\n");
      output.append("<BR>\n");
      renderPreference("scheduledRWDFormat", output);
      output.append("<BR />\n");
      output.append("<BR>\n");
      renderPreference("scheduledRWDInstanceAvailable", output);
      output.append("<BR />\n");
      output.append("<BR>\n");
    }
    output.append("</TD>\n");
    output.append("</TR>\n");
    output.append("</TABLE>\n");
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "transformBody");
    }
  }

  @Override
  public void renderSaveMessageText(MarkupOutput output) {
    // The inherited text comes first; the extra line is appended only when the user is at admin
    // level and login is required.
    super.renderSaveMessageText(output);

    // at admin level, when login is required
    if (isAdminLevel() && getPreferencesBean().isLoginRequired()) {
      output.append(this.getDescriptor(3953)); // save msg for login required
      output.append("<BR>\n");
    }
  }

  /**
   * Render a preference
   *
   * @param preName preference name
   * @param output to render
   */
  @Override
  @Deprecated
  public void renderPreference(String preName, MarkupOutput output) {
    // Dispatch is by exact, case-sensitive name: unknown names write nothing, and a null name
    // throws NullPointerException.
    if (preName.equals("inboxMode")) {
      renderInboxMode(output);
    } else if (preName.equals("workingSetSize")) {
      renderWorkingSetSize(output);
    } else if (preName.equals("inboxReuseMessage")) {
      renderResueMessage(output);
    } else if (preName.equals("scheduledRWDFormat")) {
      renderScheduledDocumentFormat(output);
    } else if (preName.equals("scheduledRWDInstanceAvailable")) {
      renderKeepDocInstanceAvailable(output);
    }
  }

  public void renderScheduledDocumentFormat(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderScheduledDocumentFormat", new Object[] {output});
    }
    renderPreferenceBodyText("scheduledRWDFormat", this.getDescriptor(3956) + "&nbsp;", output);
    String[][] scheduledRWDFormat =
        new String[][] {
          {HTML, this.getDescriptor(3957)},
          {PDF, this.getDescriptor(1877)},
          {EXCEL, this.getDescriptor(3958)}
        };
    // The current scheduledRWDFormat preference is passed as the value to select among "1", "2"
    // and "3".
    HTMLHelper.generateComboBox(
        output, 0, "scheduledRWDFormat", scheduledRWDFormat, getPreference("scheduledRWDFormat"));
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderScheduledDocumentFormat");
    }
  }

  public void renderKeepDocInstanceAvailable(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderKeepDocInstanceAvailable", new Object[] {output});
    }
    // The checkbox is checked only for the exact value "1". The hidden "0" with the same name
    // still arrives when a browser omits the unchecked checkbox.
    HTMLHelper.newInputCheck(
            "scheduledRWDInstanceAvailable",
            "1",
            "1".equals(getPreference("scheduledRWDInstanceAvailable")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("scheduledRWDInstanceAvailable", "0", newNamespaceEncoder())
        .render(output);
    output.append("&nbsp;&nbsp;");
    renderPreferenceBodyText("scheduledRWDInstanceAvailable", this.getDescriptor(3959), output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderKeepDocInstanceAvailable");
    }
  }

  public void renderInboxMode(MarkupOutput output) {
    String inboxMode = getPreference("inboxMode");
    // A null or empty value falls back to "1", so with nothing stored the automatic radio is
    // checked; for example, "" becomes "1". Any other value, such as "5", leaves both radios
    // unchecked, because each radio compares by exact string.
    if (inboxMode == null || inboxMode.length() == 0) {
      inboxMode = INBOX_ADD_AUTOMATICALLY;
    }
    renderPreferenceBodyText("inboxMode", this.getDescriptor(275), output);
    output.append("<BR />");
    // Both radios share the name inboxMode, so the browser submits only the chosen one. The
    // literals "1" and "2" compared here equal INBOX_ADD_AUTOMATICALLY and INBOX_ADD_MANUAL.
    HTMLHelper.newInputRadio(
            "inboxMode", INBOX_ADD_AUTOMATICALLY, "1".equals(inboxMode), newNamespaceEncoder())
        .render(output);
    output.append("&nbsp;");
    renderPreferenceBodyText("inboxMode", this.getDescriptor(52), output);
    HTMLHelper.newInputRadio(
            "inboxMode", INBOX_ADD_MANUAL, "2".equals(inboxMode), newNamespaceEncoder())
        .render(output);
    output.append("&nbsp;");
    renderPreferenceBodyText("inboxMode", this.getDescriptor(53), output);
  }

  public void renderWorkingSetSize(MarkupOutput output) {
    renderPreferenceBodyText("workingSetSize", this.getDescriptor(724), output);
    output.append("&nbsp;");
    // The field is four characters wide and accepts at most four, for example 9999 when digits are
    // typed; it is built with a namespace encoder like the other controls.
    InputTag tag =
        HTMLHelper.newInputText(
            "workingSetSize", getPreference("workingSetSize"), "4", "4", newNamespaceEncoder());
    tag.setCssClass("standard-text");
    tag.render(output);
    output.append("<BR>\n");
    renderPreferenceBodyNote("inboxReuseMessage", this.getDescriptor(725), output);
  }

  public void renderResueMessage(MarkupOutput output) {
    renderPreferenceBodyText("inboxReuseMessage", this.getDescriptor(1073), output);
    output.append("<BR>\n");
    output.append("&nbsp;&nbsp;");
    // The checkbox is indented under the label and line break above, and is checked only for the
    // exact value "1", with the hidden "0" written after it.
    HTMLHelper.newInputCheck(
            "inboxReuseMessage",
            "1",
            "1".equals(getPreference("inboxReuseMessage")),
            newNamespaceEncoder())
        .render(output);
    HTMLHelper.newInputHidden("inboxReuseMessage", "0", newNamespaceEncoder()).render(output);
    output.append("&nbsp;");
    renderPreferenceBodyText("inboxMode", this.getDescriptor(4671), output);
    output.append("<BR>\n");
    renderPreferenceBodyNote("inboxReuseMessage", this.getDescriptor(1092), output);
  }
}
