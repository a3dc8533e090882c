/*
 * Writes debug-flag markup chosen by the action attribute. The initialize action writes the
 * current flag value as a decimal string. That value is taken from a hex request key, or else from
 * the browser settings, and defaults to 0. The table-options action writes one table row per flag,
 * holding a label and a checkbox whose value is that flag. Any other or missing action returns
 * empty markup.
 */
package com.ralrerix.web.app.taglibs;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;

import java.io.IOException;

public class DebugFlagsTagHelper extends AbstractNoBodyTagHelper {
  private static final String CLASS_NAME = "com.ralrerix.web.app.taglibs.DebugFlagsTagHelper";
  private static final String NEWLINE = StringUtils.NEWLINE;
  private static final String ACTION_INITIALIZE_DEBUGFLAG = "getCurrentFlagValue";
  private static final String ACTION_RENDER_TABLE_OPTIONS = "renderTableOptions";
  /**
   * Each value is a single bit and pairs with DISPLAY_NAMES by index, so both arrays must keep the
   * same length and order.
   */
  private static final int[] AVAILABLE_FLAGS = new int[] {
      1,
      2,
      4,
      8,
      256,
      4096,
      8192,
      16,
      32 };

  private static final String[] DISPLAY_NAMES = new String[] {
      "Include each bean\u0092s I-Server Response XML in the page",
      "Include each bean\u0092s Maximum State in the page", "Use the JavaScript Debug Bundles",
      "Include Blocks in the page (for use with GreaseMonkey script)",
      "Include the values of all the FormalParameters for each Transform",
      "Include the values of the RequestKeys in the page",
      "Include the the values of the BrowserSettings in the page",
      "Include the log record (such as XML calls and Exception Stacks)",
      "Prevent adding version parameter when loading js and css resources" };

  private String action = null;

  @Override
  public MarkupOutput getContent() throws IOException {
    MarkupOutput content;
    content = WebBeanFactory.getInstance().newMarkupOutput();

    if (ACTION_INITIALIZE_DEBUGFLAG.equals(action)) {
      String dbfValue = "0";
      try {
        AppContext appContext = _mstrPage.getAppContext();

        String hexf = appContext.getRequestKeys().getValue("hexFlag");
        // The request key takes precedence over browser settings; parsing in base 16 turns, for
        // example, '1a' into '26'. A malformed value throws, is logged as a warning, and dbfValue
        // keeps its initial '0'.
        if (hexf != null) {
          // hexf is a hexadecimal string
          dbfValue = String.valueOf(Integer.parseInt(hexf, 16));
        }
        else {
          dbfValue = appContext.getBrowserSettings().getValue("dbf");
        }
        // A missing browser setting also falls back to '0'.
        if (dbfValue == null) {
          dbfValue = "0";
        }
      }
      catch (Exception e) {
        Log.logger.logp(Level.WARNING, CLASS_NAME, "getContent()", e.getMessage());
      }

      content.appendHtml(dbfValue);
    }
    else if (ACTION_RENDER_TABLE_OPTIONS.equals(action)) {
      // Checkbox ids run dfcb0, dfcb1 and so on by index, while all share the name dfcb; each
      // click calls updateHexFlag() in the page's script.
      for (int i = 0; i < AVAILABLE_FLAGS.length; i++) {
        content.append("<tr>");
        content.append(NEWLINE);
        content.append("<td class=\"mstrAdminPropertiesName\">");
        content.append(DISPLAY_NAMES[i]);
        content.append("</td>");
        content.append(NEWLINE);
        content.append("<td class=\"mstrAdminPropertiesValue\"><input id=\"dfcb");
        content.append(Integer.valueOf(i));
        content.append("\" type=\"checkbox\" value=\"");
        content.append(Integer.valueOf(AVAILABLE_FLAGS[i]));
        content.append("\" name=\"dfcb\" onClick=\"updateHexFlag()\"/></td>");
        content.append(NEWLINE);
        content.append("</tr>");
        content.append(NEWLINE);
      }
    }
    return content;
  }

  public void setAction(String action) {
    this.action = action;
  }
}
