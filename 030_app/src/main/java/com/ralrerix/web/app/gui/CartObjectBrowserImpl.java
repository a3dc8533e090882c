/*
 * Renders a cart as a one-row table of three cells: an available cell, an add/remove button cell
 * and a selected cell. The markup for the available list is produced entirely by the supplied
 * WebComponent. Each cell gets a header div with a label, then a list div. The table is written
 * first and a spacer div is rendered after it as a sibling, not inside it.
 */
package com.ralrerix.web.app.gui;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;

public class CartObjectBrowserImpl
  extends CartImpl
  implements CartObjectBrowser
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.gui.CartObjectBrowserImpl";
  
  public CartObjectBrowserImpl() {}
  
  /**
   * The cell order in mainRow fixes the left-to-right layout: available, buttons, selected. Labels
   * and argument names come from the inherited properties, so they must be set before this call.
   */
  public void renderCart(MarkupOutput output, WebComponent availableComponent, CartElements selectedValues)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartObjectBrowserImpl", "renderCart", new Object[] { output, availableComponent, selectedValues });
    }
    String cssPrefix = getProperty("cssPrefix").toString();
    TableTag mainTable = getTagsFactory().newTableTag();
    mainTable.setCssClass(cssPrefix + "mstrCart");
    // Cell spacing is forced to zero so that cell spacing plays no part in the layout's gaps.
    mainTable.setCellSpacing("0");
    RowTag mainRow = mainTable.addRow();
    
    CellTag step1_0 = mainRow.addCell();
    step1_0.setCssClass(cssPrefix + "mstrCartAvailable");
    com.ralrerix.web.tags.Tag step2_0 = getTagsFactory().newDivTag();
    step1_0.addChild(step2_0);
    step2_0.setCssClass(cssPrefix + "listHeader");
    renderLabel(step2_0.getContent(), (String)getProperty("availableLabel"), (String)getProperty("availableArgumentName"));
    
    com.ralrerix.web.tags.Tag availableTag = step1_0.addChild("div");
    availableTag.setCssClass(cssPrefix + "list");
    renderAvailable(availableTag.getContent(), availableComponent);
    
    CellTag step3_0 = mainRow.addCell();
    step3_0.setCssClass(cssPrefix + "mstrCartButtons");
    renderAdd(step3_0.getContent());
    renderRemove(step3_0.getContent());
    
    CellTag step4_0 = mainRow.addCell();
    step4_0.setCssClass(cssPrefix + "mstrCartSelected");
    com.ralrerix.web.tags.Tag step5_0 = getTagsFactory().newDivTag();
    step4_0.addChild(step5_0);
    step5_0.setCssClass(cssPrefix + "listHeader");
    renderLabel(step5_0.getContent(), (String)getProperty("selectedLabel"), (String)getProperty("selectedArgumentName"));
    
    com.ralrerix.web.tags.Tag tagSelected = step4_0.addChild("div");
    tagSelected.setCssClass(cssPrefix + "list");
    // The CartElements are handed unchanged to renderSelected, which writes into the list div
    // rather than straight to output.
    renderSelected(tagSelected.getContent(), selectedValues);
    
    mainTable.render(output);
    
    // The spacer is rendered straight to output after the table, so it follows the table in the
    // markup.
    com.ralrerix.web.tags.Tag spacer = getTagsFactory().newDivTag();
    spacer.setCssClass(cssPrefix + "mstrSpacer");
    spacer.render(output);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartObjectBrowserImpl", "renderCart");
    }
  }
  
  /**
   * Appends whatever the component generates. A null component throws a NullPointerException here.
   */
  public void renderAvailable(MarkupOutput output, WebComponent availableComponent)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.gui.CartObjectBrowserImpl", "renderAvailable", new Object[] { output, availableComponent });
    }
    output.append(availableComponent.generateOutput());
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.gui.CartObjectBrowserImpl", "renderAvailable");
    }
  }
}
