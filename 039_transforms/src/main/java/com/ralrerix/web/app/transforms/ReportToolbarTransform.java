/*
 * Renders a report's toolbar as an HTML table, with outline-level buttons, an incremental-fetch
 * control, an auto-style list, pivot and sort toggles, and row and column counts. The constructor
 * registers the formal parameters with their defaults. initializeCss and initializeImages turn a
 * prefix and a resources folder into the class names and image paths that the render methods read,
 * so they need to have run before rendering. transformForRequestSuccessful hands off to
 * renderLayout and otherwise builds the table itself, adding each section only when its
 * is*Available predicate holds. Several of those predicates depend on isRowInfoAvailable, which
 * inspects the report data in view mode 2. The toggles rebuild a WebEvent from the current
 * preference values.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.GridAutoStylesBean;
import com.ralrerix.web.app.beans.ReportFrameBean;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebGraph;
import com.ralrerix.web.objects.WebReportData;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.RowTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;
import com.ralrerix.web.transform.TransformDoesNotExistException;

public class ReportToolbarTransform extends AbstractReportTransform implements LayoutTransform {
  /**
   * Each parameter is registered with a name, a type code, a default and a description.
   * Throughout, the type code is 1 with every string default and 4 with every Boolean default. The
   * results are kept in the protected fields below and read later through getStringValue or
   * isTrue.
   */
  public ReportToolbarTransform() {
    this.uniqueReportId =
        addFormalParameter(
            "uniqueReportId",
            1,
            "UniqueReportID",
            "This is the name of the report's associated bone.");

    this.showStyleList =
        addFormalParameter(
            "showStyleList",
            4,
            Boolean.TRUE,
            "This is the flag used in the transform to specify whether to display the dropdown box for auto styles.s");

    this.showOutlineLevelButtons =
        addFormalParameter(
            "showOutlineLevelButtons",
            4,
            Boolean.TRUE,
            "It is used in the transform to specify whether to show the outline mode level buttons.");

    this.imgGo =
        addFormalParameter(
            "imgGo",
            1,
            "IconCheck_colored.gif",
            "This is the image name for go image used in the transform");

    this.imgClose =
        addFormalParameter(
            "imgClose",
            1,
            "close.gif",
            "This is the image name for close image used in the transform");

    this.imgCheckOff =
        addFormalParameter(
            "imgCheckOff",
            1,
            "check_off.gif",
            "This is the image name for check off image used in the transform");

    this.imgCheckOn =
        addFormalParameter(
            "imgCheckOn",
            1,
            "check_on.gif",
            "This is the image name for check on image used in the transform");

    this.gridIncrementalFetchStyleForRow =
        addFormalParameter(
            "gridIncrementalFetchStyleForRow",
            1,
            "ReportStyleIncrementalFetch_2",
            "This is the name of the style used to show the incremental fetch for row for grid reports.");

    this.gridGraphIncrementalFetchStyleForRow =
        addFormalParameter(
            "gridGraphIncrementalFetchStyleForRow",
            1,
            "ReportStyleIncrementalFetch_2",
            "This is the name of the style used to show the incremental fetch for row for grid graph reports.");

    this.graphIncrementalFetchStyleForRow =
        addFormalParameter(
            "graphIncrementalFetchStyleForRow",
            1,
            "ReportStyleIncrementalFetch_1",
            "This is the name of the style used to show the incremental fetch for row for graph reports.");

    this.outlineModeDefaultLevelMax =
        addFormalParameter(
            "outlineModeDefaultLevelMax",
            4,
            Boolean.TRUE,
            "If this value is set to true the default level at which any newly run report wil open for outline mode will be maximum expanded. If it is false, the default will be fully collapsed. This property will be used only if the report property denoting the outline mode level is not present.");

    // gridAutoStyleBean is set by its field initializer, and Java runs that before this
    // constructor body, so it is already non-null here. useBuiltInFormatPara is not declared in
    // this class, so it comes from the superclass.
    setAnnotation(this.gridAutoStyleBean, FormalParameterAnnotation.USABLE);
    setAnnotation(this.uniqueReportId, FormalParameterAnnotation.USABLE);
    setAnnotation(this.showStyleList, FormalParameterAnnotation.USABLE);
    setAnnotation(this.showOutlineLevelButtons, FormalParameterAnnotation.USABLE);
    setAnnotation(this.imgGo, FormalParameterAnnotation.USABLE);
    setAnnotation(this.imgClose, FormalParameterAnnotation.USABLE);
    setAnnotation(this.imgCheckOff, FormalParameterAnnotation.USABLE);
    setAnnotation(this.imgCheckOn, FormalParameterAnnotation.USABLE);
    setAnnotation(this.gridIncrementalFetchStyleForRow, FormalParameterAnnotation.USABLE);
    setAnnotation(this.gridGraphIncrementalFetchStyleForRow, FormalParameterAnnotation.USABLE);
    setAnnotation(this.graphIncrementalFetchStyleForRow, FormalParameterAnnotation.USABLE);
    setAnnotation(this.outlineModeDefaultLevelMax, FormalParameterAnnotation.USABLE);
    setAnnotation(this.useBuiltInFormatPara, FormalParameterAnnotation.USABLE);
  }

  /**
   * Runs the superclass step first and then appends fixed suffixes to _cssPrefix. For example, a
   * prefix of "r-" gives "r-toolbar-global" and "r-outlinemode-level-cells-selected". Until this
   * runs, the class-name fields are null.
   */
  @Override
  public void initializeCss() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "initializeCss");
    }

    super.initializeCss();
    this._cssGlobal = (this._cssPrefix + "toolbar-global");
    this._cssText = (this._cssPrefix + "toolbar-text");
    this._cssStaticText = (this._cssPrefix + "toolbar-static-text");
    this._cssOutlineModeTable = (this._cssPrefix + "outlinemode-level-table");
    this._cssOutlineModeCell = (this._cssPrefix + "outlinemode-level-cells");
    this._cssOutlineModeCellSelected = (this._cssPrefix + "outlinemode-level-cells-selected");

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "initializeCss");
    }
  }

  /**
   * Joins the image resources folder with the check image parameter values and adds no separator.
   * A folder of "images/" with the default "check_on.gif" gives "images/check_on.gif".
   * getCheckImage uses these paths.
   */
  @Override
  public void initializeImages() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "initializeImages");
    }

    super.initializeImages();

    String resourcesImageFolder = getResourcesFolder("Image");

    this._imgCheckOff = (resourcesImageFolder + this.imgCheckOff.getValue());
    this._imgCheckOn = (resourcesImageFolder + this.imgCheckOn.getValue());

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "initializeImages");
    }
  }

  /**
   * When renderLayout returns true, a layout has produced the output and nothing else is written.
   * Otherwise the method builds a one-row table and writes it in a single render call at the end.
   */
  @Override
  public void transformForRequestSuccessful(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "transformForRequestSuccessful", output);
    }

    if (!renderLayout(output)) {
      TableTag toolbarTable = getTagsFactory().newTableTag();
      toolbarTable.setCssClass(this._cssGlobal);
      toolbarTable.setAttribute("width", "100%");
      RowTag toolbarRow = toolbarTable.addRow();

      // The outline cell comes first and is given 1% width so it shrinks to its content.
      if (isOutlineModeAvailable()) {
        Tag outlineCell = toolbarRow.addCell();
        outlineCell.setAttribute("width", "1%");
        renderOutlineModeLevels(outlineCell.getContent());
      }

      // A nested table keeps the fetch, style, pivot and sort controls side by side inside one
      // cell, in that order. It is added to the row even when none of those controls qualifies.
      TableTag embeddedTable = getTagsFactory().newTableTag();
      RowTag embeddedRow = embeddedTable.addRow();

      if (isRowIncrementalFetchAvailable()) {
        renderRowIncrementalFetch(embeddedRow.addCell().getContent());
      }
      if (isReportStylesAvailable()) {
        renderReportStyles(embeddedRow.addCell().getContent());
      }
      if (isPivotButtonsAvailable()) {
        renderShowPivotButtons(embeddedRow.addCell().getContent());
      }
      if (isSortButtonsAvailable()) {
        renderShowSortButtons(embeddedRow.addCell().getContent());
      }

      toolbarRow.addCell().addChild(embeddedTable);

      // The row count and column count share a single right-aligned cell, with the row count
      // first. The cell exists only when at least one of them is available.
      if ((isRowCountAvailable()) || (isColumnCountAvailable())) {
        Tag countingCell = toolbarRow.addCell();
        countingCell.setAttribute("align", "right");
        if (isRowCountAvailable()) {
          renderRowCount(countingCell.getContent());
        }
        if (isColumnCountAvailable()) {
          renderColumnCount(countingCell.getContent());
        }
      }

      // Nothing reaches the output before this call, so the order in which the tags were built is
      // the order in which they appear.
      toolbarTable.render(output);
    }
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "transformForRequestSuccessful");
    }
  }

  /**
   * True only when the view mode is not 2 and both useBuiltInFormatPara and showStyleList are
   * true.
   */
  public boolean isReportStylesAvailable() {
    boolean reportStylesAvailable = false;

    if ((getReportBean().getViewMode() != 2) &&
      (isTrue(this.useBuiltInFormatPara)) &&
      (isTrue(this.showStyleList))) {
      reportStylesAvailable = true;
    }

    return reportStylesAvailable;
  }

  /**
   * Needs the same row information as the counts, and also excludes non-viewable reports.
   */
  public boolean isRowIncrementalFetchAvailable()
  {
    return (isRowInfoAvailable()) && (!isNonViewableReport());
  }

  /**
   * Requires view mode other than 2, a non-DHTML rendering, and both the "web-pivot" and
   * "is-viewable-report" features.
   */
  public boolean isPivotButtonsAvailable()
  {
    boolean pivotButtonsAvailable = false;

    if ((getReportBean().getViewMode() != 2) &&
      (!isDhtml()) &&
      (isFeatureAvailable("web-pivot")) &&
      (isFeatureAvailable("is-viewable-report"))) {
      pivotButtonsAvailable = true;
    }

    return pivotButtonsAvailable;
  }

  /**
   * Uses the same conditions as the pivot check, with "web-sort" in place of "web-pivot", and
   * reads the inherited isDHTML field.
   */
  public boolean isSortButtonsAvailable()
  {
    boolean sortButtonsAvailable = false;

    if ((getReportBean().getViewMode() != 2) && 
      (!this.isDHTML) &&
      (isFeatureAvailable("web-sort")) &&
      (isFeatureAvailable("is-viewable-report"))) {
      sortButtonsAvailable = true;
    }

    return sortButtonsAvailable;
  }

  /**
   * Requires DHTML, while the pivot check requires its absence. Whenever isDhtml() returns the
   * same value for both checks, the outline levels and the pivot toggle therefore never appear
   * together. The visualization-mode feature is asked of the report bean directly.
   */
  public boolean isOutlineModeAvailable()
  {
    boolean outlineModeAvailable = false;

    if ((isTrue(this.showOutlineLevelButtons)) && (isDhtml()) && (isFeatureAvailable("check-outline-mode")) && (getReportBean().getViewMode() != 2) && (!getReportBean().isFeatureAvailable("is-visualization-mode")))
    {
      outlineModeAvailable = true;
    }

    return outlineModeAvailable;
  }

  public boolean isRowCountAvailable()
  {
    return isRowInfoAvailable();
  }

  public boolean isColumnCountAvailable()
  {
    return isRowInfoAvailable();
  }

  /**
   * Returns false for datamarts and true for any view mode other than 2. In view mode 2 it reads
   * the report data and sets an error flag when no chart is available, or when the graph error
   * string is non-empty and is not the one excused code. It returns true only if graph types exist
   * and there is no error. Example: a chart is available, the error string equals "-2147468858"
   * and the graph-types value is 3; getAvailableGraphTypes then returns "3" with length 1, so the
   * result is true.
   */
  private boolean isRowInfoAvailable()
  {
    boolean rowInfoAvailable = false;

    if (isDatamart())
    {
      return rowInfoAvailable;
    }

    int totalNumberOfGraphs = 0;
    int errorInGraph = 0;
    ReportBean report = getReportBean();
    if (report.getViewMode() == 2)
    {
      WebReportData report_interface = null;
      try {
        report_interface = report.getReportData();
        if (!report_interface.isChartAvailable())
        {
          errorInGraph = 1;
        } else if ((report_interface.getErrorInGraph() != null) && (!report_interface.getErrorInGraph().equalsIgnoreCase("")))
        {
          // this one graph error code does not count as an error
          if (!report_interface.getErrorInGraph().equals(String.valueOf(-2147468858)))
          {
            errorInGraph = 1;
          }

        }
        else
        {
          errorInGraph = 0;
        }

        // getAvailableGraphTypes returns "" when there are no types or the lookup fails, so a
        // length test separates "some types" from "none".
        if ((getAvailableGraphTypes().length() > 0) && (errorInGraph == 0))
          rowInfoAvailable = true;
      }
      catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "isRowInfoAvailable", "Could not retrieve report data from report bean. Will use defaults.", wbe);
      }
    }
    else
    {
      rowInfoAvailable = true;
    }

    return rowInfoAvailable;
  }

  /**
   * Returns the graph-types value as text, or "" when it is 0, when the view mode is not 2, or
   * when the report data cannot be read. For example, 0 gives "", 5 gives "5" and -1 gives "-1".
   * Only "" is treated as none by isRowInfoAvailable.
   */
  private String getAvailableGraphTypes()
  {
    String result = "";
    if (getReportBean().getViewMode() == 2)
    {
      WebReportData report_interface = null;
      try
      {
        report_interface = getReportBean().getReportData();

        int i = report_interface.getGraphTypesAvailable();

        if (i == 0)
          result = "";
        else
          result = String.valueOf(i);
      }
      catch (WebBeanException wbe)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "getAvailableGraphTypes", "Could not retrieve report data from report bean. Will use defaults.", wbe);
      }
    }

    return result;
  }

  /**
   * Outputs nothing unless the rendering is DHTML, the "check-recursive-attribute" feature is
   * absent, there are more than one outline level and at least one grid row. It then emits one
   * cell per level.
   */
  public void renderOutlineModeLevels(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderOutlineModeLevels", output);
    }

    if ((isDhtml()) && (!isFeatureAvailable("check-recursive-attribute"))) {
      try {
        int totalRows = getReportBean().getReportData().getGridTotalRows();
        int maxLevel = ViewBeanTransformHelper.getOutlineModeMaxLevels(getReportBean().getViewBean());
        if ((maxLevel > 1) && (totalRows > 0)) {
          TableTag table = getTagsFactory().newTableTag();
          table.setAttribute("cellspacing", null);
          table.setAttribute("cellpadding", null);
          String boneID = getStringValue(this.uniqueReportId);
          // getID() is the constant "report_toolbar", so the default bone id gives the table id
          // "UniqueReportIDreport_toolbaroutline". The client-side onclick handlers pass this id
          // back.
          String tableID = boneID + getID() + "outline";
          table.setCssClass(this._cssOutlineModeTable);
          table.setId(tableID);

          RowTag tableRow = table.addRow();
          int defaultLevel = ViewBeanTransformHelper.getDefaultOutlineModeExpansionLevel(getReportBean().getViewBean());
          // Cells are labelled 1 to maxLevel. With maxLevel 3 and a default level of 2, the second
          // cell gets the selected class. A default level of 0, or one above maxLevel, leaves no
          // cell selected.
          for (int i = 0; i < maxLevel; i++) {
            Tag cell = tableRow.addCell();
            if (defaultLevel == i + 1)
              cell.setCssClass(this._cssOutlineModeCellSelected);
            else {
              cell.setCssClass(this._cssOutlineModeCell);
            }
            // The click handler calls the bone's outlineMode.ApplyLeveling on the client with the
            // bone id, the one-based level and the table id.
            cell.setAttribute("onclick", "ralrerix.bone('" + boneID + "').outlineMode.ApplyLeveling('" + boneID + "'," + (i + 1) + ",'" + tableID + "');");
            cell.getContent().append(String.valueOf(i + 1));
          }

          table.render(output);
        }
      } catch (WebBeanException wbe) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderOutlineModeLevels", "Cannot render outline mode buttons: could not retrieve report data", wbe);
      }

      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderOutlineModeLevels");
      }
      // Returns after logging the exit, so the exit log below does not run a second time for this
      // path.
      return;
    }

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderOutlineModeLevels");
    }
  }

  /**
   * Picks the fetch style by view mode: 1 uses the grid style, 2 uses the graph style, and any
   * other value uses the grid-graph style. The component is bound to the report bean and its
   * rendered markup is appended.
   */
  public void renderRowIncrementalFetch(MarkupOutput output) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderRowIncrementalFetch", output);
    }

    GuiComponent rowIncrementalFetchComponent = GuiElementFactory.getInstance().newGuiComponent();
    rowIncrementalFetchComponent.setName("report_row_incre_fetch");
    rowIncrementalFetchComponent.setWebComponent(getReportBean());

    if (getReportBean().getViewMode() == 1)
      rowIncrementalFetchComponent.setStyle(getStringValue(this.gridIncrementalFetchStyleForRow));
    else if (getReportBean().getViewMode() == 2)
      rowIncrementalFetchComponent.setStyle(getStringValue(this.graphIncrementalFetchStyleForRow));
    else {
      rowIncrementalFetchComponent.setStyle(getStringValue(this.gridGraphIncrementalFetchStyleForRow));
    }
    output.append(rowIncrementalFetchComponent.renderElement());

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderRowIncrementalFetch");
  }

  /**
   * Finds the auto-styles bean by the name in gridAutoStyleBean, searching from the root of the
   * report bean's parent. That parent is cast to ReportFrameBean without a type check. If no bean
   * is found, nothing is written. The three caught exception types are logged and swallowed, so
   * the rest of the toolbar still renders.
   */
  public void renderReportStyles(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderReportStyles", output);
    }

    try
    {
      GridAutoStylesBean bean = (GridAutoStylesBean)((ReportFrameBean)getReportBean().getParent()).getRoot().searchChild(getStringValue(this.gridAutoStyleBean));

      if (bean != null)
        output.append(bean.transform());
    }
    catch (TransformDoesNotExistException e) {
      Log.logger
        .logp(
          Level.WARNING,
          "com.ralrerix.web.app.transforms.ReportToolbarTransform",
          "renderReportStyles",
          "Cannot transform GridAutoStyles. Seems that bean doesn't have a default Transform.",
          e);
    } catch (IllegalStateException e) {
      Log.logger.logp(Level.WARNING,
        "com.ralrerix.web.app.transforms.ReportToolbarTransform", 
        "renderReportStyles", 
        "Cannot transform GridAutoStyles. Caught an IllegalState exception.", 
        e);
    } catch (IllegalArgumentException e) {
      Log.logger.logp(Level.WARNING, 
        "com.ralrerix.web.app.transforms.ReportToolbarTransform",
        "renderReportStyles", 
        "Cannot transform GridAutoStyles. Caught an IllegalState argument.", 
        e);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderReportStyles");
  }

  /**
   * A null event only logs a warning. Otherwise it writes a span holding an image anchor, whose
   * check image shows the current pivot preference and whose alt text is the descriptor chosen by
   * that state, followed by a label. The label text is always descriptor 136.
   */
  public void renderShowPivotButtons(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderShowPivotButtons", output);
    }

    WebEvent togglePivotButtons = getTogglePivotButtonsEvent();

    if (togglePivotButtons != null)
    {
      String descriptorText;
      if (isShowingPivotButtons())
      {
        descriptorText = getDescriptor(135);
      }
      else
      {
        descriptorText = getDescriptor(136);
      }

      Tag container = getTagsFactory().newSpanTag();
      container.setCssClass(this._cssText);

      Tag imgAnchor = generateAnchor(togglePivotButtons);
      imgAnchor.addChild(getCheckImage(isShowingPivotButtons(), descriptorText));
      imgAnchor.setAttribute("role", "button");
      container.addChild(imgAnchor);
      container.getContent().append("&nbsp;");


      // With output format 4, the label is an aria-hidden span instead of a second anchor, so only
      // the image anchor stays interactive and announced.
      if (getReportBean().getOutputFormat() != 4)
      {
        Tag textAnchor = generateAnchor(togglePivotButtons);
        textAnchor.setAttribute("alt", descriptorText);
        textAnchor.getContent().append(getDescriptor(136));
        container.addChild(textAnchor);
      }
      else
      {
        Tag span = getTagsFactory().newSpanTag();
        span.getContent().append(getDescriptor(136));
        span.setAttribute("aria-hidden", "true");
        container.addChild(span);
      }

      container.render(output);
    }
    else {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderShowPivotButtons", "Cannot render 'show pivot' button: event was null");
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderShowPivotButtons");
  }

  /**
   * Mirrors renderShowPivotButtons, using the sort event and preference. The label is always
   * descriptor 2701, and the state-dependent descriptor is used only as the alt text.
   */
  public void renderShowSortButtons(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderShowSortButtons", output);
    }

    WebEvent toggleSortButtons = getToggleSortButtonsEvent();

    if (toggleSortButtons != null)
    {
      String descriptorText;
      if (isShowingSortButtons())
      {
        descriptorText = getDescriptor(2702);
      }
      else
      {
        descriptorText = getDescriptor(2701);
      }

      Tag container = getTagsFactory().newSpanTag();
      container.setCssClass(this._cssText);

      Tag imgAnchor = generateAnchor(toggleSortButtons);
      imgAnchor.addChild(getCheckImage(isShowingSortButtons(), descriptorText));
      imgAnchor.setAttribute("role", "button");
      container.addChild(imgAnchor);
      container.getContent().append("&nbsp;");

      if (getReportBean().getOutputFormat() != 4)
      {
        Tag textAnchor = generateAnchor(toggleSortButtons);
        textAnchor.setAttribute("alt", descriptorText);
        textAnchor.getContent().append(getDescriptor(2701));
        container.addChild(textAnchor);
      }
      else
      {
        Tag span = getTagsFactory().newSpanTag();
        span.getContent().append(getDescriptor(2701));
        span.setAttribute("aria-hidden", "true");
        container.addChild(span);
      }

      container.render(output);
    }
    else
    {
      Log.logger.logp(Level.WARNING, 
        "com.ralrerix.web.app.transforms.ReportToolbarTransform", 
        "renderShowSortButtons", 
        "Cannot render 'show sorts' button: event was null");
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderShowSortButtons");
  }

  /**
   * The opening and closing span tags are written outside the try block, so the markup stays
   * balanced even if the page info or the row total cannot be read. In that case the span holds
   * only spaces.
   */
  public void renderRowCount(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderRowCount", output);
    }

    output.append("<SPAN CLASS=\"");
    output.append(this._cssStaticText);
    output.append("\">&nbsp;&nbsp;");

    try
    {
      ReportPageInfo report_page_info = getReportBean().getReportPageInfo();

      long startPage = report_page_info.getStartingRow();
      // The last row shown is the start plus the rows on the page, minus one. A page starting at
      // row 51 with 50 rows ends at row 100.
      long endPage = startPage + 
        report_page_info.getRowsOnPage() - 1L;
      long totalPage = getReportBean().getReportData().getGridTotalRows();

      String sStart = String.valueOf(startPage);
      String sEnd = String.valueOf(endPage);
      String sTotal = String.valueOf(totalPage);

      output.append(getDescriptor(3875));
      output.append(" ");

      // A page template is used only when the total is larger than one page and the report is not
      // a cube. Otherwise only the total is shown. Example: start 51, end 100, total 120 and 50
      // rows per page fill template 117.
      if ((report_page_info.getRowsPerPage() < totalPage) && (!isCubeReport()))
      {
        String pageStatus = getDescriptor(117);
        // Tokens are replaced from longest to shortest. If "##" went first, it would consume part
        // of "###" and "####".
        String tmpPageStatus1 = StringUtils.replaceString(pageStatus, "####", sTotal);
        String tmpPageStatus2 = StringUtils.replaceString(tmpPageStatus1, "###", sEnd);
        String outputStr = StringUtils.replaceString(tmpPageStatus2, "##", sStart);

        output.append(outputStr);
      }
      else
      {
        output.append(sTotal);
      }
      output.append("&nbsp;&nbsp;");
    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderRowCount", "Cannot retireve row information from pageinfo.");
    }

    output.append("</SPAN>");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderRowCount");
  }

  /**
   * Formats the column count the same way renderRowCount formats rows, using column start, column
   * count on page, column total and descriptor 3876.
   */
  public void renderColumnCount(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderColumnCount", output);
    }

    output.append("<NOBR>");
    output.append("<SPAN CLASS=\"");
    output.append(this._cssStaticText);
    output.append("\">&nbsp;&nbsp;");

    try
    {
      ReportPageInfo report_page_info = getReportBean().getReportPageInfo();

      long startPage = report_page_info.getStartingColumn();
      long endPage = startPage + 
        report_page_info.getColumnsOnPage() - 1L;
      long totalPage = getReportBean().getReportData().getGridTotalColumns();

      String sStart = String.valueOf(startPage);
      String sEnd = String.valueOf(endPage);
      String sTotal = String.valueOf(totalPage);

      String pageStatus;
      output.append(getDescriptor(3876));
      output.append(" ");

      if ((report_page_info.getColumnsPerPage() < totalPage) && (!isCubeReport()))
      {
        pageStatus = getDescriptor(117);
        String tmpPageStatus1 = StringUtils.replaceString(pageStatus, "####", sTotal);
        String tmpPageStatus2 = StringUtils.replaceString(tmpPageStatus1, "###", sEnd);
        String outputStr = StringUtils.replaceString(tmpPageStatus2, "##", sStart);

        output.append(outputStr);
      }
      else
      {
        output.append(sTotal);
      }
      output.append("&nbsp;&nbsp;");
    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderColumnCount", "Cannot retireve column information from pageinfo.");
    }

    output.append("</SPAN>");

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "renderColumnCount");
  }

  /**
   * Returns true for any view mode other than 2. In view mode 2 it reads the graph object and
   * returns false when no chart is available, when the error string is non-empty (with no code
   * excused, unlike isRowInfoAvailable), when there are no graph types, or when the lookup fails.
   */
  public boolean isGraphAvailable()
  {
    ReportBean report = getReportBean();

    if (report.getViewMode() == 2)
    {
      try
      {
        WebGraph report_interface = report.getViewBean().getGraphBean().getGraphObject();

        if (!report_interface.isChartAvailable())
        {
          return false;
        }
        else if (StringUtils.isNotEmpty(report_interface.getErrorInGraph())) return false;

        int graphTypesAvailable = report_interface.getGraphTypesAvailable();
        if (graphTypesAvailable != 0) {
          return true;
        }
      }
      catch (WebBeanException wbe)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "isGraphAvailable", "Couldn't retrieve graph object from graph bean.", wbe);
      }

      return false;
    }

    return true;
  }

  /**
   * Builds a 13x13 check image whose source depends on isOn. The sources are the paths set in
   * initializeImages, so they are null before that has run. The description becomes the alt text.
   */
  private Tag getCheckImage(boolean isOn, String description)
  {
    ImageTag checkImg = getTagsFactory().newImageTag();
    if (isOn) {
      checkImg.setSrc(this._imgCheckOn);
    }
    else
      checkImg.setSrc(this._imgCheckOff);
    checkImg.setWidth("13");
    checkImg.setHeight("13");
    checkImg.setAlt(description);
    checkImg.setAttribute("align", "absmiddle");

    return checkImg;
  }

  /**
   * Takes event 5003 from the report bean and sets argument 5003 to the preference key "sSrt".
   * Argument 5004 is set to the opposite of the current state, "0" when showing and "1" when not,
   * so firing the event flips the preference that isShowingSortButtons reads. A null event is
   * returned as is.
   */
  protected WebEvent getToggleSortButtonsEvent() {
    WebEvent toggle_sort = getReportBean().getWebEvent(5003);

    if (toggle_sort != null) {
      toggle_sort.setArgumentValue(5003, "sSrt");
      if (isShowingSortButtons()) {
        toggle_sort.setArgumentValue(5004, "0");
      }
      else {
        toggle_sort.setArgumentValue(5004, "1");
      }
    }

    return toggle_sort;
  }

  /**
   * Does the same as getToggleSortButtonsEvent, using the preference key "showPivot" that
   * isShowingPivotButtons reads.
   */
  protected WebEvent getTogglePivotButtonsEvent()
  {
    WebEvent toggle_pivot = getReportBean().getWebEvent(5003);

    if (toggle_pivot != null) {
      toggle_pivot.setArgumentValue(5003, "showPivot");
      if (isShowingPivotButtons()) {
        toggle_pivot.setArgumentValue(5004, "0");
      }
      else {
        toggle_pivot.setArgumentValue(5004, "1");
      }
    }

    return toggle_pivot;
  }

  /**
   * True only when the "sSrt" preference is exactly "1". A missing value, any other value, or
   * missing preferences all give false.
   */
  protected boolean isShowingSortButtons()
  {
    boolean showSortButtons = false;

    Preferences prefs = getPreferences();
    if (prefs != null)
    {
      String sortButtonsString = prefs.getValue("sSrt");
      showSortButtons = "1".equals(sortButtonsString);
    }
    else
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "isShowingSortButtons", "Cannot determine if showing sort buttons: Preferences were not found.");
    }

    return showSortButtons;
  }

  /**
   * True only when the "showPivot" preference is exactly "1". Missing preferences log a warning
   * and give false.
   */
  protected boolean isShowingPivotButtons()
  {
    boolean showPivotButtons = false;

    Preferences prefs = getPreferences();
    if (prefs != null)
    {
      String pivotButtonsString = prefs.getValue("showPivot");
      showPivotButtons = "1".equals(pivotButtonsString);
    }
    else
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.ReportToolbarTransform", "isShowingPivotButtons", "Cannot determine if showing sort buttons: Preferences were not found.");
    }

    return showPivotButtons;
  }

  /**
   * Returns null when there is no application context, and both preference checks handle that
   * case.
   */
  private Preferences getPreferences()
  {
    if (getAppContext() != null) {
      return getAppContext().getPreferences();
    }
    return null;
  }

  public String getDescription() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.ReportToolbarTransform", "getDescription");
    }

    String result = "This is the Transform that makes a normal grid view of Report Bean.";

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.ReportToolbarTransform", "getDescription", result);
    return result;
  }

  /**
   * Changing this value also changes the client-side id of the outline level table.
   */
  @Override
  public String getID()
  {
    return "report_toolbar";
  }

  /**
   * These parameter fields start null and are filled by the constructor.
   */
  protected FormalParameter showStyleList = null;

  protected FormalParameter imgGo = null;

  protected FormalParameter imgClose = null;

  protected FormalParameter imgCheckOff = null;

  protected FormalParameter imgCheckOn = null;

  protected FormalParameter gridIncrementalFetchStyleForRow = null;

  protected FormalParameter graphIncrementalFetchStyleForRow = null;

  protected FormalParameter gridGraphIncrementalFetchStyleForRow = null;

  protected FormalParameter showOutlineLevelButtons = null;

  protected FormalParameter outlineModeDefaultLevelMax = null;

  protected FormalParameter uniqueReportId = null;

  /**
   * This initializer runs before the constructor body. renderReportStyles looks up the bean by
   * this name, with a default of "GridAutoStyle".
   */
  protected FormalParameter gridAutoStyleBean = addFormalParameter(
    "gridAutoStyleBean",
    1,
    "GridAutoStyle",
    "This is the name of the grid autostyles bean.");

  /**
   * The CSS class fields are filled by initializeCss and stay null until it runs.
   */
  private String _cssGlobal = null;

  private String _cssText = null;

  private String _cssStaticText = null;

  /**
   * The check image paths are filled by initializeImages from the image folder and the imgCheckOff
   * and imgCheckOn values.
   */
  private String _imgCheckOff = null;

  private String _imgCheckOn = null;

  private String _cssOutlineModeTable = null;

  private String _cssOutlineModeCell = null;

  private String _cssOutlineModeCellSelected = null;

  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ReportToolbarTransform";
}
