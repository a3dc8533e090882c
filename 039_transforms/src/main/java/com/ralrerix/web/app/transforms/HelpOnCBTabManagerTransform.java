/*
 * Extends the tab manager control bar with a help button supplied by the editor passed to
 * initHelp. When shouldRenderHelpButton returns true, the inherited control bar and the help
 * button are laid out as two cells of a one-row table; otherwise the inherited rendering is used
 * unchanged. renderHelpButton calls the stored editor, so initHelp must run before the control bar
 * is rendered.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;

public class HelpOnCBTabManagerTransform extends TabManagerTransform {

  private static final String CLASS_NAME =
      "com.ralrerix.web.app.transforms.HelpOnCBTabManagerTransform";

  /**
   * CSS class of the span that wraps the button, empty by default. It is separate from
   * _cssTagHelp, which styles the enclosing cell.
   */
  private String _cssHelpButton = "";
  private String _cssTagHelp = "tabHelpButton";
  protected Editor _editorInstance = null;

  /**
   * Subclasses can return false to fall back to the plain inherited control bar without the
   * wrapping table.
   */
  protected boolean shouldRenderHelpButton() {
    return true;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * com.ralrerix.web.app.transforms.TabManagerTransform#renderControlBar
   * (com.ralrerix.web.beans.MarkupOutput)
   */
  @Override
  public void renderControlBar(MarkupOutput output) {

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering(CLASS_NAME, "renderControlBar", output);
    }

    if (shouldRenderHelpButton()) {
      TableTag controlBar = getTagsFactory().newTableTag();
      RowTag row = controlBar.addRow();

      // Render editor tab manager
      super.renderControlBar(row.addCell().getContent());

      // Render help button
      CellTag helpTag = row.addCell();
      {
        helpTag.setCssClass(_cssTagHelp);
      }
      Tag childSpan = helpTag.addChild("span");
      {
        childSpan.setCssClass(_cssHelpButton);
      }
      renderHelpButton(childSpan.getContent());
      // The table is rendered only after both cells are filled, so the tab manager and the help
      // button are written to the output in a single pass.
      controlBar.render(output);
    } else {
      super.renderControlBar(output);
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting(CLASS_NAME, "renderControlBar");
    }
  }

  /**
   * method for renderHelpbutton. Here the button is defined by
   * editorInstance, if you want different look, override it.
   */
  public void renderHelpButton(MarkupOutput helpTag) {
    // Get help button from editor
    _editorInstance.renderHelpButton(helpTag);
  }
  
  @Override
  protected void initHelp(Editor editor) {
    super.initHelp(editor);
    // Stored after the inherited setup so renderHelpButton has an editor to delegate to; until
    // this runs, the field is null.
    _editorInstance = editor;
  }

  @Override
  protected void renderJavascript(MarkupOutput mo) {
    // Tell the client to query the current bone title dynamically.
      getClientSideHelper().getBonePropertiesGenerator().setProperty("useDynamicTitle", true);
    // The property is set before delegating to the inherited script rendering.
    super.renderJavascript(mo);
  }
}
