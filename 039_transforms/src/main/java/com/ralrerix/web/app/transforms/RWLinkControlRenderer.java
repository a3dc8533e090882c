/*
 * Renders each element of a link selector control as a table cell. In DHTML or static HTML export,
 * the cell holds plain text tagged for client-side selection. Otherwise it holds a server-side
 * anchor whose event selects that element. Selected elements get a "selected" attribute and class,
 * or a light-blue background in static view mode and in anchor rendering. Horizontal controls
 * separate their cells with left borders, and outside design mode the generated style sheet
 * applies the control's text style to its cells.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.rw.RWControlDef;
import com.ralrerix.web.objects.rw.RWGroupByElement;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.tags.UnmodifiableException;

/**
 * Renders link selector controls.
 */
class RWLinkControlRenderer extends AbstractRWSelectorControlRenderer
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.RWLinkControlRenderer";
  private static final String SELECTED_COLOR = "#7fc3ff";
  RWLinkControlRenderer(RWLayoutTransform transform)
  {
    super(transform);
  }

  
  protected void setCellStyle(CellTag td, int colIndex) throws UnmodifiableException
  {
    // horizontal orientation
    if (this.orientation == 1)
    {
      // Both paddings are 2pt. Every cell after the first (colIndex > 0) also gets a 1pt black
      // left border, so lines appear only between items.
      String style = "padding-left: " + 2 + "pt; padding-right: " + 2 + "pt;overflow:hidden;";
      if (colIndex > 0)
      {
        style = style + "border-left: " + 1 + "pt solid " + "black" + ";";
      }
      
      td.setStyle(style);
    }
    else
    {
      super.setCellStyle(td, colIndex);
    }
  }
  
  protected boolean shouldRenderSingleForms()
  {
    return false;
  }
  
  protected void generateControlStyle(StringBuilder sb)
  {
    if (!this.isDesignMode)
    {
      // The selector ".key #key_Ctl td" limits the text style to cells of this control's table.
      // For example, key "W12" yields ".W12 #W12_Ctl td {".
      sb.append(".").append(this.ctlDef.getKey()).append(" #" + this.ctlDef.getKey() + "_Ctl").append(" td {\n");
      generateCtlTextStyle(sb);
      sb.append("}\n");       
      
      addRule(this.ctlDef.getKey() + "_item");
    }
  }

  @Override
  protected void renderElement(RWGroupByElement elem, RWControlDef ctlDef,
      Tag cellTag, boolean selected) throws UnmodifiableException
  {
    cellTag.setId(HTMLHelper.encode(elem.getID(), false));
    String encodedName = HTMLHelper.encode(getElementDisplayName(elem));
    
    if (isDhtml() || isStaticHtmlExport())
    {
      String content = encodedName;
      // A whitespace-only name becomes "&nbsp" so the cell still has content; a null name is
      // passed on unchanged.
      if (content != null && content.trim().length() == 0)
      {
        content = "&nbsp";
      }
      cellTag.addTextChild(content);
      cellTag.setAttribute("sn", "itemList");
      
      if (selected || isSelected(elem))
      {
        cellTag.setAttribute("selected", "1");   
        if (this.isStaticViewMode)
        {
          StringBuilder buf = new StringBuilder()
          .append("background-color:").append(SELECTED_COLOR).append(";");

          // In static HTML export, a selected element of a control whose getInclude is false is
          // also drawn struck through in red.
          if(isStaticHtmlExport() && !ctlDef.getInclude()){
            buf.append("text-decoration:line-through;color:red;");
          }

          cellTag.setAttribute("style", buf.toString());

        }
        cellTag.setCssClass("selected");            
      }
      
      // Every element except the one with ID "u;" gets " nAll" appended after any existing class,
      // so a selected element ends up with the class "selected nAll".
      if (!("u;".equals(elem.getID())))
      {
        String css = cellTag.getCssClass();
        cellTag.setCssClass((StringUtils.isEmpty(css) ? "" : css) + " nAll");
      }
      
    } else {
    
    
      WebEvent event = getElemSelectEvent();
      
      if (event != null)
      {
        // link filter control
        if(this.ctl.getType() == 3)
        {
          // For a type 3 control, the first and last characters of the ID are dropped before it is
          // sent, so the ID needs at least two characters. For example, a five-character ID yields
          // its middle three.
          String elementID = elem.getID();
          event.setArgumentValue(2048117, elementID.substring(1, elementID.length() - 1));
        }
        else
        {
          // A multi-select control sends the combined IDs from getMutltiElementIDs, while a
          // single-select control sends only this element's ID.
          event.setArgumentValue(2048127, (ctlDef.isMultiSelect() ? getMutltiElementIDs(elem) : elem.getID()));
        }
      }
      // The anchor is rendered into the cell's content buffer rather than attached as a child tag.
      Tag anchor = this.transform.getEventManager().generateAnchor(event);
      anchor.addTextChild(encodedName);
      anchor.render(cellTag.getContent());
      
      if (selected || isSelected(elem))
      {
        // The background colour is appended after whatever style the cell already carries.
        cellTag.setAttribute("style",cellTag.getAttribute("style") + ";background-color:" + SELECTED_COLOR + ";");
      }
    }
  }
  
}
