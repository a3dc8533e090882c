/*
 * Builds the hyperlink-navigation context menu for a report grid cell. The outer item builder
 * picks a nested sub-menu builder by the cell's type, asks it whether the cell has a usable link
 * source, and has it generate the sub-menu. Each nested builder supplies a title, a link list and
 * a position. The shared abstract builder turns these into one menu item per link, each running
 * grid script that carries an axis, a position and the link index. The sub-menu is fetched lazily
 * and filled only while it is still empty.
 */
package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;
import com.ralrerix.web.app.gui.ContextMenu;
import com.ralrerix.web.app.gui.ContextMenuItem;
import com.ralrerix.web.app.transforms.ReportGridCellHeader;
import com.ralrerix.web.app.transforms.ReportGridCellMetricValue;
import com.ralrerix.web.app.transforms.ReportGridCellTitle;
import com.ralrerix.web.app.transforms.ReportGridDisplayCell;
import com.ralrerix.web.app.transforms.TransformContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.objects.WebHeader;
import com.ralrerix.web.objects.WebHyperLink;
import com.ralrerix.web.objects.WebHyperLinkAnswers;
import com.ralrerix.web.objects.WebHyperLinks;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebTemplateMetric;
import com.ralrerix.web.objects.WebTitle;

import java.util.Iterator;

public class ReportCellHyperLinkNavigation extends AbstractReportCellComposedContextMenuItemBuilder
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellHyperLinkNavigation";

  public ReportCellHyperLinkNavigation(Shortcut shortcut) {
    super(shortcut);
  }

  public ContextMenuItem createItem(TransformContext context)
  {
    return super.createItem(context);
  }

  /**
   * Builds a fresh composed builder for this context and copies the iframe setting onto it before
   * asking it for the sub-menu.
   */
  public ContextMenu generateSubMenu(TransformContext context)
  {
    ComposedContextMenuBuilder composedContextMenuBuilder = getComposedContextMenuBuilder(context);
    composedContextMenuBuilder.setIframeEnabled(isIframeEnabled(context));
    return composedContextMenuBuilder.generateSubMenu();
  }

  /**
   * Chooses by the cell's runtime type. Metric headers and metric value cells both get the metric
   * builder, fed the template metric read from the cell. Other headers get the header builder,
   * titles get the title builder, and any other cell gets the invalid builder. A new builder is
   * made on every call, so isActionEnabled and generateSubMenu each work on their own instance.
   */
  protected ComposedContextMenuBuilder getComposedContextMenuBuilder(TransformContext context)
  {
    AbstractComposedContextMenuBuilder hyperLinkNavContextMenuBuilder = null;

    if ((getCell(context) instanceof ReportGridCellHeader))
    {
      if (((ReportGridCellHeader)getCell(context)).isMetric())
        hyperLinkNavContextMenuBuilder = MetricHyperLinkNavigationContextMenuBuilder.getInstanceForHeader((ReportGridDisplayCell.Context)context);
      else {
        hyperLinkNavContextMenuBuilder = new HeaderHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)context);
      }
    }
    else if ((getCell(context) instanceof ReportGridCellMetricValue))
      hyperLinkNavContextMenuBuilder = MetricHyperLinkNavigationContextMenuBuilder.getInstanceForMetricValue((ReportGridDisplayCell.Context)context);
    else if ((getCell(context) instanceof ReportGridCellTitle))
      hyperLinkNavContextMenuBuilder = new TitleHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)context);
    else {
      hyperLinkNavContextMenuBuilder = new InvalidHyperLinkNavigationContextMenuBuilder((ReportGridDisplayCell.Context)context);
    }

    return hyperLinkNavContextMenuBuilder;
  }

  protected boolean isActionEnabled(TransformContext context)
  {
    // The order matters: when the cell cannot hyperlink, no builder is created and its validity is
    // never checked.
    return (((ReportGridDisplayCell.Context)context).getDisplayCell().canHyperLink()) && (getComposedContextMenuBuilder(context).isValid());
  }

  /**
   * Fallback for cell types with no link source; it keeps InvalidComposedContextMenuBuilder's
   * behaviour and only adds the marker interface.
   */
  protected static class InvalidHyperLinkNavigationContextMenuBuilder extends InvalidComposedContextMenuBuilder
    implements ReportCellHyperLinkNavigation.HyperLinkNavigationContextMenuBuilder
  {
    public InvalidHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context)
    {
      super(context);
    }
  }

  private static class MetricHyperLinkNavigationContextMenuBuilder extends ReportCellHyperLinkNavigation.AbstractHyperLinkNavigationContextMenuBuilder
  {
    /**
     * Template metric whose links and position drive the menu; when it is null, isValid returns
     * false.
     */
    WebTemplateMetric tm = null;

    /**
     * Reads the template metric from a header cell, passing true to getWebTemplateMetric.
     */
    private static MetricHyperLinkNavigationContextMenuBuilder getInstanceForHeader(ReportGridDisplayCell.Context context) { WebTemplateMetric tm = ((ReportGridCellHeader)context.getDisplayCell()).getWebTemplateMetric(true);

      return new MetricHyperLinkNavigationContextMenuBuilder(context, tm);
    }

    private static MetricHyperLinkNavigationContextMenuBuilder getInstanceForMetricValue(ReportGridDisplayCell.Context context) {
      WebTemplateMetric tm = ((ReportGridCellMetricValue)context.getDisplayCell()).getWebTemplateMetric();

      return new MetricHyperLinkNavigationContextMenuBuilder(context, tm);
    }

    private MetricHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context, WebTemplateMetric tm)
    {
      super(context);

      this.tm = tm;
    }

    protected ReportGridCellHeader getDisplayCell()
    {
      return (ReportGridCellHeader)((ReportGridDisplayCell.Context)getContext()).getDisplayCell();
    }

    /**
     * A WebObjectsException is swallowed here and yields null instead of a link list.
     */
    protected WebHyperLinks getHyperLinks()
    {
      try
      {
        return this.tm.getHyperLinks();
      }
      catch (WebObjectsException e) {
      }
      return null;
    }

    /**
     * The metric's position is lowered by one here. getJSCode does not lower it again because
     * getWebTitle returns null, so a metric at position 3 is sent as 2.
     */
    protected int getPosition()
    {
      return this.tm.getPosition() - 1;
    }

    /**
     * With no title, getSubMenu falls back to the manager's unnamed menu and getJSCode keeps axis
     * 0.
     */
    protected WebTitle getWebTitle()
    {
      return null;
    }

    public boolean isValid()
    {
      return this.tm != null;
    }
  }

  /**
   * Handles non-metric header cells and reaches the links through the header's title and that
   * title's template unit.
   */
  private static class HeaderHyperLinkNavigationContextMenuBuilder extends ReportCellHyperLinkNavigation.AbstractHyperLinkNavigationContextMenuBuilder
  {
    public HeaderHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context)
    {
      super(context);
    }

    protected ReportGridCellHeader getDisplayCell() {
      return (ReportGridCellHeader)((ReportGridDisplayCell.Context)getContext()).getDisplayCell();
    }

    protected WebHeader getWebHeader() {
      return getDisplayCell().getWebHeader();
    }

    /**
     * Returns null when the header has no title or when the template unit lookup throws.
     */
    protected WebHyperLinks getHyperLinks()
    {
      try {
        if (getWebTitle() == null)
          return null;
        return getWebTitle().getWebTemplateUnit().getHyperLinks();
      } catch (WebObjectsException e) {
      }
      return null;
    }

    protected WebTitle getWebTitle()
    {
      if (getWebHeader() != null) {
        return getWebHeader().getTitle();
      }
      return null;
    }

    /**
     * The title is dereferenced without a check, so this needs a header that has a title, which
     * isValid requires.
     */
    protected int getPosition()
    {
      return getWebTitle().getPosition();
    }

    /**
     * Valid only when a title exists and its template unit is non-null; a lookup failure counts as
     * invalid.
     */
    public boolean isValid()
    {
      try
      {
        return (getWebTitle() != null) && (getWebTitle().getWebTemplateUnit() != null);
      }
      catch (WebObjectsException e) {
      }
      return false;
    }
  }

  /**
   * Works like the header builder, except that the title comes straight from a title cell.
   */
  private static class TitleHyperLinkNavigationContextMenuBuilder extends ReportCellHyperLinkNavigation.AbstractHyperLinkNavigationContextMenuBuilder
  {
    public TitleHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context)
    {
      super(context);
    }

    protected ReportGridCellTitle getDisplayCell() {
      return (ReportGridCellTitle)((ReportGridDisplayCell.Context)getContext()).getDisplayCell();
    }

    protected WebHyperLinks getHyperLinks()
    {
      try {
        if (getWebTitle() == null)
          return null;
        return getWebTitle().getWebTemplateUnit().getHyperLinks();
      } catch (WebObjectsException e) {
      }
      return null;
    }

    protected WebTitle getWebTitle()
    {
      return getDisplayCell().getWebTitle();
    }

    protected int getPosition()
    {
      return getWebTitle().getPosition();
    }

    public boolean isValid()
    {
      try
      {
        return (getWebTitle() != null) && (getWebTitle().getWebTemplateUnit() != null);
      }
      catch (WebObjectsException e) {
      }
      return false;
    }
  }

  /**
   * Holds the shared population logic. Subclasses give the title, the link list and the position,
   * and the resolved sub-menu is cached in _subMenu.
   */
  protected static abstract class AbstractHyperLinkNavigationContextMenuBuilder extends AbstractComposedContextMenuBuilder
    implements ReportCellHyperLinkNavigation.HyperLinkNavigationContextMenuBuilder
  {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.contextmenus.ReportCellHyperLinkNavigation$AbstractHyperLinkNavigationContextMenuBuilder";
    ContextMenu _subMenu;

    protected abstract WebTitle getWebTitle();

    protected abstract WebHyperLinks getHyperLinks();

    protected abstract int getPosition();

    public AbstractHyperLinkNavigationContextMenuBuilder(ReportGridDisplayCell.Context context)
    {
      super(context);

      this._subMenu = null;
    }

    /**
     * Resolved once per builder. A missing title, a title of type 3, or a title without a target
     * gets the manager's unnamed menu. Any other title gets the menu named "hlNav" plus the target
     * ID, so titles with the same target ask for the same name. A WebObjectsException also falls
     * back to the unnamed menu.
     */
    protected ContextMenu getSubMenu()
    {
      if (this._subMenu == null) {
        WebTitle title = getWebTitle();
        try
        {
          if ((title == null) || (title.getType() == 3) || (title.getTarget() == null))
            this._subMenu = getContext().getContextMenuManager().getMenu();
          else
            this._subMenu = getContext().getContextMenuManager().getMenu("hlNav" + title.getTarget().getID());
        }
        catch (WebObjectsException e) {
          this._subMenu = getContext().getContextMenuManager().getMenu();
        }
      }
      
      return this._subMenu;
    }

    /**
     * Filling is skipped when the sub-menu already holds items, so a menu the manager returns with
     * items keeps them and gains no duplicates.
     */
    protected void internalPopulate()
    {
      if (getSubMenu().getMenuSize() == 0)
        hyperLinkNavigationInternalPopulate();
    }

    /**
     * Walks the links in order and passes each one's zero-based index, which becomes the third
     * argument of the generated script.
     */
    private void hyperLinkNavigationInternalPopulate()
    {
      WebHyperLinks hyperLinks = getHyperLinks();
      int i = 0;
      for (Iterator elements = hyperLinks.elements(); elements.hasNext(); i++) {
        WebHyperLink hyperLink = (WebHyperLink)elements.next();

        processHyperLinkElement(hyperLink, i);
      }
    }

    /**
     * Each link becomes one item labelled with its HTML-encoded display text and running the
     * script from getJSCode. A link with a dynamic answer also gets an enable script that queries
     * the grid's 'dynLinks' command.
     */
    protected void processHyperLinkElement(WebHyperLink hyperLink, int index) {
      ContextMenu maMenu = getSubMenu();
      String item = getJSCode(hyperLink, index);
      ContextMenuItem mi = maMenu.addItem(HTMLHelper.encode(hyperLink.getDisplayText()), item);

      mi.setJSCode(item);

      if ((hyperLink != null) && (includeDynAnswer(hyperLink)))
      {
        String refreshJsCode = "var ogrid = ralrerix.findBone(ralrerix.activeCXMenu); if(ogrid && ogrid.commands)ogrid.commands.queryEnabled('dynLinks')";

        mi.enableItem(refreshJsCode);
      }
    }

    /**
     * Returns true at the first answer whose mode is 4, 6, 7 or 9; an empty answer list gives
     * false.
     */
    private boolean includeDynAnswer(WebHyperLink hyperLink) {
      WebHyperLinkAnswers answers = hyperLink.getAnswers();
      int i = 0; 
      while (i < answers.size()) {
        int answerMode = answers.get(i).getAnswerMode();
        if ((answerMode == 4) || (answerMode == 6) || (answerMode == 7) || (answerMode == 9))
        {
          return true;
        }

        i++;
      }
      return false;
    }

    /**
     * The axis starts at 0 and pos starts at getPosition(). With a title, the axis comes from the
     * title's template unit and pos drops by one: a title at position 5 on axis 1, for the third
     * link, gives executeCMHyperLink(1,4,2). If the axis lookup throws, axis stays 0 and pos is
     * not lowered.
     */
    protected String getJSCode(WebHyperLink hyperLink, int index)
    {
      String item = "";
      int axis = 0;
      int pos = getPosition();
      try
      {
        if (getWebTitle() != null) {
          axis = getWebTitle().getWebTemplateUnit().getAxisIndex();
          pos--;
        }
      }
      catch (WebObjectsException error) {
      }
      item = "var bone = ralrerix.findBone(ralrerix.activeCXMenu); bone.executeCMHyperLink(" + axis + "," + pos + "," + index + ");";

      return item;
    }

    public boolean isValid()
    {
      return true;
    }
  }

  /**
   * Marker with no members of its own, shared by the invalid builder and the abstract builder.
   */
  protected static abstract interface HyperLinkNavigationContextMenuBuilder extends ComposedContextMenuBuilder
  {
  }
}
