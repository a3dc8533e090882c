/*
 * Answers yes-or-no questions about which report-page features are on, for one report frame bean
 * and the report bean it holds. A single dispatcher, resolveFeature, matches the feature name
 * against a long chain of string tests. It combines private helpers that read the report's state
 * (view mode, XML status, archived message, drill settings, template settings, graph types, view
 * media) with user privileges and preferences from the inherited base. Some features are built
 * from others through the inherited isFeatureAvailable or by calling resolveFeature again, so
 * several answers depend on each other's rules. Names not matched here go to the superclass.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.MSTRUncheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.transforms.ReportTransformHelper;
import com.ralrerix.web.app.utils.ExpressionHelper;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.config.VisualizationList;
import com.ralrerix.web.objects.WebGridData;
import com.ralrerix.web.objects.WebGridTitles;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebPropertySet;
import com.ralrerix.web.objects.WebReportGrid;
import com.ralrerix.web.objects.WebTemplate;
import com.ralrerix.web.objects.WebViewMediaSettings;

/**
 * Feature resolver bound to a ReportFrameBean. Each check reads live bean state at the time it is
 * asked, so answers change as the report's mode, status or open editors change.
 */
class ReportFrameBeanFeaturesImpl
  extends AbstractAppWebFeatures
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl";
  /**
   * Frame bean that every check reads from. The constructor sets it to the same bean passed to the
   * base class, and later checks dereference it without null tests.
   */
  ReportFrameBean rfb = null;
  
  /**
   * Passes the frame bean to the base class as well, so the inherited checkUserPrivilege,
   * checkPreference and checkBrowserSetting helpers and this field work from the same bean.
   */
  ReportFrameBeanFeaturesImpl(ReportFrameBean rfb)
    throws MSTRUncheckedException
  {
    super(rfb);
    this.rfb = rfb;
  }
  
  /**
   * Maps one feature name to a boolean through an if/else chain that compares strings exactly, so
   * names are case-sensitive. Any exception thrown while a branch is evaluated is logged as a
   * warning, and result then keeps its value from before that branch, which is true. For example,
   * if getReportBean() returns null under "enable-reset-data", the NullPointerException is caught
   * and the feature reports true. Unmatched names go to super.resolveFeature.
   */
  protected boolean resolveFeature(String feature)
  {
    // Starts at true, so a branch that throws before assigning, or a branch that assigns only in
    // some cases (see "use-report-access-right"), leaves the feature enabled.
    boolean result = true;
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveFeature", feature);
    }
    try
    {
      // The && chains short-circuit from left to right, so the archived check runs first and the
      // privilege lookup is skipped once an earlier part is false.
      if (feature.equals("graph-drill")) {
        result = (resolveArchived()) && (resolveDrill()) && (checkUserPrivilege(38));
      }
      else if (feature.equals("drill-editor")) {
        result = (resolveDrillEditor()) && (checkUserPrivilege(38));
      }
      else if (feature.equals("grid-drill-advanced")) {
        result = (resolveArchived()) && (resolveAdvancedDrill());
      }
      else if (feature.equals("grid-drill-down-only")) {
        // Drill-down-only needs the report's drill options to equal 2 (see resolveDrillDown), and
        // the drillOption preference must be "5" or "3". Any other preference value turns it off
        // even when the report allows drilling down.
        result = (resolveArchived()) && (resolveDrillDown()) && (((checkPreference("drillOption", "5")) || (checkPreference("drillOption", "3"))));
      }
      else if (feature.equals("drill-right-mouse-click")) {
        // The context-menu drill needs output format 2, a non-archived message, drill-editor
        // permission from resolveDrillEditor, and the drillEnableContextMenuDrill preference set
        // to "1"; all four must hold.
        result = (resolveOutputFormat(2)) && (resolveArchived()) && (resolveDrillEditor()) && (checkPreference("drillEnableContextMenuDrill", "1"));
      } else if (feature.equals("grid-drill-hyperlink")) {
        result = (resolveArchived()) && (resolveDrillHiperlink());
      } else if (feature.equals("check-grid-mode")) {
        result = resolveViewMode(1);
      }
      else if (feature.equals("check-graph-mode")) {
        result = resolveViewMode(2);
      }
      else if (feature.equals("check-grid-graph-mode")) {
        result = resolveViewMode(3);
      } else if (feature.equals("enable-reset-data"))
      {
        // Reset is offered only once the report bean has a state ID above zero. For example, a
        // state ID of 0 disables it even for a viewable report.
        result = ((rfb.getReportBean().getStateID() > 0) && (resolveViewableReport()));
      } else if (feature.equals("reexecute"))
      {
        // Re-execute is offered when the preference is "1", or whenever the report is
        // non-viewable, whatever the preference says.
        result = ((checkPreference("reportReexecute", "1")) || (!resolveViewableReport()));
      }
      else if ((feature.equals("enable-reexecute")) || (feature.equals("enable-scheduling")))
      {
        result = resolveArchived();
      }
      else if ((feature.equals("enable-save-report")) || (feature.equals("enable-rename-edit-object")) || (feature.equals("enable-insert-new-metric")) || (feature.equals("refresh")) || (feature.equals("enable-add-report-objects")) || (feature.equals("enable-view-filter-editor")) || (feature.equals("enable-object-browser")) || (feature.equals("enable-scheduled-email")) || (feature.equals("enable-scheduled-file-export")) || (feature.equals("enable-scheduled-print")) || (feature.equals("enable-scheduled-ftp")) || (feature.equals("enable-design-mode")) || (feature.equals("enable-send-now")) || (feature.equals("enable-scheduling-mobile")))
      {
        // Each feature in this group needs a report whose message is not archived and which is
        // viewable.
        result = (resolveArchived()) && (resolveViewableReport());
      }
      else if (feature.equals("enable-scheduled-delivery")) {
        result = resolveArchived();
      }
      else if (feature.equals("enable-modify-attribute-forms")) {
        result = resolveViewableReport();
      }
      else if ((feature.equals("enable-show-pivot-buttons")) || (feature.equals("enable-show-sort-buttons")))
      {
        // Pivot and sort buttons are hidden while the report shows view mode 2, and also for
        // non-viewable reports.
        result = (!resolveViewMode(2)) && (resolveViewableReport());
      }
      else if (feature.equals("enable-show-subtotals")) {
        result = resolveEnableSubtotals();
      }
      else if (feature.equals("check-show-subtotals")) {
        result = resolveCheckSubtotals();
      }
      else if (feature.equals("check-outline-mode")) {
        // Outline mode is taken from the report bean's own feature manager and is then forced off
        // when the frame's output format is 4.
        result = (resolveOutlineMode()) && (!resolveOutputFormat(4));
      }
      else if (feature.equals("check-recursive-attribute")) {
        result = resolveCheckRecursiveAttribute();
      }
      else if (feature.equals("drill-editor-open")) {
        result = rfb.isOpen(rfb.getDrillEditorBean());
      }
      else if (feature.equals("filteronselection-editor-open")) {
        result = rfb.isOpen(rfb.getDrillFilterEditorBean());
      }
      else if (feature.equals("check-show-drill-editor")) {
        result = (rfb.isOpen(rfb.getDrillEditorBean())) || (resolveAdvancedDrillEditorOpen());
      }
      else if (feature.equals("advanced-drill-editor-open")) {
        result = resolveAdvancedDrillEditorOpen();
      }
      else if (feature.equals("check-show-report-toolbar")) {
        result = rfb.isReportToolbarEnabled();
      }
      else if (feature.equals("check-show-filter-drill-editor")) {
        result = rfb.isOpen(rfb.getDrillFilterEditorBean());
      }
      else if (feature.equals("design-mode")) {
        // The negation makes "design-mode" true in every design mode except 1. For example, design
        // mode 0 yields true and design mode 1 yields false.
        result = !resolveDesignMode(1);
      }
      else if (feature.equals("check-format-toolbar")) {
        result = (rfb.isOpen(rfb.getGridFormatToolbarBean())) || (rfb.isOpen(rfb.getGraphFormatToolbarBean()));
      }
      else if (feature.equals("check-show-pageby")) {
        // Reads the browser setting keyed "pbs" and is on only when it equals "1".
        result = checkBrowserSetting(
          "pbs", "1");
      } else if (feature.equals("enable-merge-row-header")) {
        // Merged row headers are allowed only when outline mode is off. The check goes back
        // through the inherited isFeatureAvailable, so it follows the "check-outline-mode" rule
        // above.
        result = !isFeatureAvailable("check-outline-mode");
      } else if (feature.equals("check-merge-row-header")) {
        result = resolveMergeRowHeader();
      }
      else if (feature.equals("check-show-banding")) {
        result = resolveBanding();
      }
      else if (feature.equals("enable-add-history-list")) {
        result = rfb.getReportBean().isFeatureAvailable("add-to-history-list");
      }
      else if (feature.equals("enable-show-banding")) {
        result = !resolveViewMode(2);
      }
      else if (feature.equals("check-show-report-filter")) {
        result = rfb.isOpen(rfb.getReportFilterElement());
      }
      else if (feature.equals("check-show-report-limit")) {
        result = rfb.isOpen(rfb.getReportLimitElement());
      }
      else if (feature.equals("check-show-view-filter")) {
        result = rfb.isOpen(rfb.getViewFilterElement());
      }
      else if (feature.equals("check-show-metric-filter")) {
        result = rfb.isOpen(rfb.getReportLimitElement());
      }
      else if (feature.equals("check-show-object-browser")) {
        // Finds the accordion tab manager among the root bean's children by class and casts it. If
        // no such child exists, the resulting exception is caught by the outer handler and the
        // feature stays true.
        result = ((TabManagerBean)rfb.getRoot().getChildByClass(AccordionTabManagerBeanImpl.class)).isOpen();
      }
      else if (feature.equals("check-show-object-browser-data-tab")) {
        TabManagerBean data = (TabManagerBean)rfb.getRoot().getChildByClass(AccordionTabManagerBeanImpl.class);
        // The data tab counts as showing only when the accordion is open and its current tab index
        // is 1 or 2.
        result = (data.isOpen()) && ((data.getCurrentTab() == 1) || (data.getCurrentTab() == 2));
      }
      else if (feature.equals("enable-graph-format-editor")) {
        result = (!resolveViewMode(1)) && (resolveArchived());
      }
      else if (feature.equals("enable-autofit-content")) {
        result = !resolveViewMode(2);
      }
      else if (feature.equals("enable-resize-columns-rows")) {
        result = resolveResizeColumnsAndRows();
      }
      else if (feature.equals("onload-javascript-resize")) {
        result = ((resolveStatus(3)) && (rfb.isOpen(rfb.getResizeEditorBean())) && (resolveOutputFormat(2)));
      }
      else if (feature.equals("lock-grid-headers")) {
        result = resolveStatus(3);
      }
      else if (feature.equals("enable-lock-grid-headers")) {
        result = (isFeatureAvailable("lock-grid-headers")) && (!resolveViewMode(2));
      }
      else if (feature.equals("check-lock-row-headers")) {
        result = ((isFeatureAvailable("lock-grid-headers")) && (isFeatureAvailable("enable-lock-grid-headers")) && (resolveLockRowHeaders()));
      }
      else if (feature.equals("check-lock-column-headers")) {
        result = ((isFeatureAvailable("lock-grid-headers")) && (isFeatureAvailable("enable-lock-grid-headers")) && (resolveLockColumnHeaders()));
      }
      else if (feature.equals("check-lock-row-column-headers")) {
        result = ((isFeatureAvailable("check-lock-row-headers")) || (isFeatureAvailable("check-lock-column-headers")));
      }
      else if (feature.equals("enable-grid-format-toolbar")) {
        // Needs privilege 40 or 130, and the useBuiltInFormat preference must not be "0". Compare
        // "enable-format-toolbar", which applies the preference only in view mode 1.
        result = ((checkUserPrivilege(40)) || (checkUserPrivilege(130))) && (!checkPreference("useBuiltInFormat", "0"));
      }
      else if (feature.equals("enable-format-toolbar")) {
        result = resolveEnableFormatToolbar();
      }
      else if ((feature.equals("enable-graph-mode")) || (feature.equals("enable-grid-graph-mode")))
      {
        // Graph and grid-graph modes need chart data available on the report and privilege 37.
        // Both feature names share this rule.
        result = (rfb.getReportBean().getReportData().isChartAvailable()) && (checkUserPrivilege(37));
        
      }
      else if (feature.equals("enable-filteronselection-editor")) {
        result = (!resolveViewMode(2)) && (resolveArchived()) && (resolveViewableReport()) && (!resolveCustomSQLReport());
      }
      else if (feature.equals("enable-drill-editor")) {
        result = (resolveArchived()) && (resolveViewableReport());
      }
      else if ((feature.equals("enable-autofit-window")) || (feature.equals("enable-grid-layout")) || (feature.equals("enable-grid-format-editor")))
      {
        result = !resolveViewMode(2);
      }
      else if (feature.equals("show-format-toolbar")) {
        // Either the graph or the grid format toolbar is enough. Both go through
        // isFeatureAvailable, which resolves them with the two branches below.
        result = (isFeatureAvailable("show-graph-format-toolbar")) || (isFeatureAvailable("show-grid-format-toolbar"));
      }
      else if (feature.equals("show-graph-format-toolbar")) {
        result = (checkUserPrivilege(40)) || (checkUserPrivilege(100));
      }
      else if (feature.equals("show-grid-format-toolbar")) {
        // Privilege 40 grants the grid toolbar in any view mode. Privilege 130 grants it only
        // outside view mode 2.
        boolean gridMode = !resolveViewMode(2);
        result = (checkUserPrivilege(40)) || ((gridMode) && (checkUserPrivilege(130)));
        
      }
      else if ((feature.equals("enable-menu-format")) || (feature.equals("enable-sort")) || (feature.equals("enable-menu-toolbar")) || (feature.equals("enable-print")) || (feature.equals("enable-pdf")) || (feature.equals("enable-export")))
      {
        result = resolveViewableReport();
      }
      else if (feature.equals("enable-show-totals")) {
        result = resolveEnableShowTotals();
      } else if (feature.equals("not-datamart")) {
        result = !rfb.getReportBean().isFeatureAvailable("is-datamart");
      }
      else if (feature.equals("enable-grid-mode")) {
        result = (resolveViewableReport()) && (checkUserPrivilege(37));
      }
      else if (feature.equals("check-design-mode")) {
        result = rfb.getDesignMode() == 1;
      }
      else if (feature.equals("check-design-filter-mode")) {
        // The filter stage is stage 3, or the frame is in design mode with no stage chosen (-1).
        result = (rfb.getDesignModeStage() == 3) || ((rfb.getIsDesignMode()) && (rfb.getDesignModeStage() == -1));
        
      }
      else if (feature.equals("check-design-template-mode")) {
        // Unlike the filter check, stage -1 counts here without also testing getIsDesignMode.
        result = (rfb.getDesignModeStage() == 2) || (rfb.getDesignModeStage() == -1);
        
      }
      else if (feature.equals("check-execute-mode")) {
        result = rfb.getDesignMode() == 0;
      }
      else if (feature.equals("check-create-mode")) {
        result = rfb.getDesignMode() == 4;
      }
      else if (feature.equals("check-show-attribute-forms")) {
        result = resolveShowAttributeForms();
      }
      else if (feature.equals("enable-show-threshold-formatting")) {
        result = resolveEnableShowThresholdFormatting();
      }
      else if (feature.equals("check-show-threshold-formatting")) {
        result = resolveCheckShowThresholdFormatting();
      }
      else if (feature.equals("report-filter")) {
        // The filter element's editability is read before the report bean null test, so the null
        // test protects only the isFilterSupported call. Filter type 2 is the one checked here;
        // "report-limit" checks type 7.
        result = (rfb.getReportFilterElement().isEditable()) && (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(2));
        
      }
      else if (feature.equals("report-limit")) {
        result = (rfb.getReportLimitElement().isEditable()) && (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(7));
        
      }
      else if (feature.equals("enable-grid-options"))
        result = resolveEnableGridOptions();
      else if (feature.equals("enable-swap-axes"))
        result = resolveEnableSwapAxes();
      else if (feature.equals("dhtml-or-graph-major-1")) {
        // Each "dhtml-or-graph-major-N" branch is true under output format 2; otherwise it passes
        // N as a bit mask to resolveAvailableGraphMajorType. The N values are the powers of two
        // from 1 to 16777216 named in the feature strings.
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(1));
      }
      else if (feature.equals("dhtml-or-graph-major-2")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(2));
      }
      else if (feature.equals("dhtml-or-graph-major-4")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(4));
      }
      else if (feature.equals("dhtml-or-graph-major-8")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(8));
      }
      else if (feature.equals("dhtml-or-graph-major-16")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(16));
      }
      else if (feature.equals("dhtml-or-graph-major-32")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(32));
      }
      else if (feature.equals("dhtml-or-graph-major-64")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(64));
      }
      else if (feature.equals("dhtml-or-graph-major-128")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(128));
      }
      else if (feature.equals("dhtml-or-graph-major-256")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(256));
      }
      else if (feature.equals("dhtml-or-graph-major-512")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(512));
      }
      else if (feature.equals("dhtml-or-graph-major-1024")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(1024));
        
      }
      else if (feature.equals("dhtml-or-graph-major-2048")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(2048));
      }
      else if (feature.equals("dhtml-or-graph-major-4096")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(4096));
      }
      else if (feature.equals("dhtml-or-graph-major-524288")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(524288));
      }
      else if (feature.equals("dhtml-or-graph-major-1048576")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(1048576));
      }
      else if (feature.equals("dhtml-or-graph-major-2097152")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(2097152));
      }
      else if (feature.equals("dhtml-or-graph-major-4194304")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(4194304));
      }
      else if (feature.equals("dhtml-or-graph-major-8192")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(8192));
      }
      else if (feature.equals("dhtml-or-graph-major-16384")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(16384));
      }
      else if (feature.equals("dhtml-or-graph-major-32768")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(32768));
      }
      else if (feature.equals("dhtml-or-graph-major-65536")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(65536));
      }
      else if (feature.equals("dhtml-or-graph-major-131072")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(131072));
      }
      else if (feature.equals("dhtml-or-graph-major-262144")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(262144));
      }
      else if (feature.equals("dhtml-or-graph-major-8388608")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(8388608));
      }
      else if (feature.equals("dhtml-or-graph-major-16777216")) {
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMajorType(16777216));
      }
      else if ((feature.equals("dhtml-or-graph-minor-absolute")) || (feature.equals("dhtml-or-graph-minor-bipolar-absolute")) || (feature.equals("dhtml-or-graph-minor-dualaxis-absolute")))
      {
        // The minor-type branches list the major types a minor variant belongs to. The feature
        // holds under output format 2, or when the report's current major graph type equals one
        // entry in the list.
        int[] graphTypes = { 1, 2, 16, 32 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-stacked")) || (feature.equals("dhtml-or-graph-minor-bipolar-stacked")) || (feature.equals("dhtml-or-graph-minor-dualaxis-stacked")) || (feature.equals("dhtml-or-graph-minor-percent")))
      {
        int[] graphTypes = { 1, 2, 4, 8, 16, 32 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-side-by-side")) || (feature.equals("dhtml-or-graph-minor-bipolar-side-by-side")) || (feature.equals("dhtml-or-graph-minor-dualaxis-side-by-side")) || (feature.equals("dhtml-or-graph-minor-bar-absolute")) || (feature.equals("dhtml-or-graph-minor-bar-bipolar-absolute")) || (feature.equals("dhtml-or-graph-minor-bar-dualaxis-absolute")))

      {
        int[] graphTypes = { 4, 8 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-pie")) || (feature.equals("dhtml-or-graph-minor-multiple-pies")) || (feature.equals("dhtml-or-graph-minor-multiple-proportional-pies")) || (feature.equals("dhtml-or-graph-minor-ring-pie")) || (feature.equals("dhtml-or-graph-minor-multiple-ring-pies")) || (feature.equals("dhtml-or-graph-minor-multiple-proportional-ring-pies")))

      {

        int[] graphTypes = { 64 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-xy-scatter")) || (feature.equals("dhtml-or-graph-minor-xy-scatter-with-labels")) || (feature.equals("dhtml-or-graph-minor-dualaxis-xy-scatter")) || (feature.equals("dhtml-or-graph-minor-dualaxis-xy-scatter-with-labels")))
      {
        int[] graphTypes = { 128 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-polar-coordinates-chart")) || (feature.equals("dhtml-or-graph-minor-dualaxis-polar-chart")) || (feature.equals("dhtml-or-graph-minor-coordinates-chart")))
      {
        int[] graphTypes = { 256 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-radar-line")) || (feature.equals("dhtml-or-graph-minor-radar-stacked-area")) || (feature.equals("dhtml-or-graph-minor-dualaxis-radar-line")) || (feature.equals("dhtml-or-graph-minor-dualaxis-radar-stacked-area")) || (feature.equals("dhtml-or-graph-minor-stacked-area")) || (feature.equals("dhtml-or-graph-minor-area")))
      {
        int[] graphTypes = { 512 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-bubble")) || (feature.equals("dhtml-or-graph-minor-bubble-dualaxis")))
      {
        int[] graphTypes = { 1024 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-hilow")) || (feature.equals("dhtml-or-graph-minor-hilow-dualaxis")) || (feature.equals("dhtml-or-graph-minor-hilow-open")) || (feature.equals("dhtml-or-graph-minor-hilow-open-close")) || (feature.equals("dhtml-or-graph-minor-hilow-open-close-dualaxis")) || (feature.equals("dhtml-or-graph-minor-hilow-open-dualaxis")))
      {
        int[] graphTypes = { 2048 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if ((feature.equals("dhtml-or-graph-minor-vertical-histogram")) || (feature.equals("dhtml-or-graph-minor-horizontal-histogram")))
      {

        int[] graphTypes = { 4096 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
        
      }
      else if ((feature.equals("dhtml-or-graph-minor-pyramids")) || (feature.equals("dhtml-or-graph-minor-octagons")) || (feature.equals("dhtml-or-graph-minor-cut-corner-bars")) || (feature.equals("dhtml-or-graph-minor-bars")))

      {

        int[] graphTypes = { 8192 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
        
      }
      else if ((feature.equals("dhtml-or-graph-minor-cubes")) || (feature.equals("dhtml-or-graph-minor-spheres")))
      {

        int[] graphTypes = { 16384 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
        
      }
      else if ((feature.equals("dhtml-or-graph-minor-areas")) || (feature.equals("dhtml-or-graph-minor-ribbons")) || (feature.equals("dhtml-or-graph-minor-steps")))
      {

        int[] graphTypes = { 32768, 65536 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
        
      }
      else if ((feature.equals("dhtml-or-graph-minor-3d-surface")) || (feature.equals("dhtml-or-graph-minor-3d-surface-with-sides")) || (feature.equals("dhtml-or-graph-minor-3d-honeycomb-surface")))
      {

        int[] graphTypes = { 131072 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
        
      }
      else if ((feature.equals("dhtml-or-graph-minor-3d-xyz-scatter-chart")) || (feature.equals("dhtml-or-graph-minor-3d-xyz-scatter-chart-with-labels")))
      {

        int[] graphTypes = { 262144 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if (feature.equals("dhtml-or-graph-minor-pareto-percent")) {
        int[] graphTypes = { 2097152 };
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if (feature.equals("dhtml-or-graph-minor-standard")) {
        // The standard variant accepts any of three major types. It shares 2097152 with the
        // pareto-percent branch above.
        int[] graphTypes = { 524288, 1048576, 2097152 };
        
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if (feature.equals("dhtml-or-graph-minor-box-and-whiskers")) {
        int[] graphTypes = { 4194304 };
        
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if (feature.equals("dhtml-or-graph-minor-gantt")) {
        int[] graphTypes = { 8388608 };
        
        result = (resolveOutputFormat(2)) || (resolveAvailableGraphMinorType(graphTypes));
      }
      else if (feature.equals("check-show-prompt-details")) {
        result = rfb.getPromptDetailsBean().isOpen();
      }
      else if (feature.equals("execution-full-screen-mode")) {
        result = isExecutionFullScreenMode();
      }
      else if (feature.equals("show-all-objects-tab")) {
        result = (resolveOutputFormat(2)) || (!resolveMDXReport());
      }
      else if (feature.equals("is-not-visualization-mode")) {
        result = !rfb.getReportBean().isFeatureAvailable("is-visualization-mode");
      }
      else if (feature.equals("has-metrics-template")) {
        result = resolveMetricsOnTemplate();
      }
      else if (feature.equals("is-viewable-report")) {
        result = resolveViewableReport();
      }
      else if (feature.equals("is-intelligent-cube")) {
        result = resolveIntelligentCubeReport();
      }
      else if (feature.equals("report-filter-supported")) {
        result = (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(2));
        
      }
      else if (feature.equals("report-limit-supported")) {
        result = (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(7));
        
      }
      else if (feature.equals("check-design-mode-filters")) {
        result = resolveCheckDesignModeFilters();
      }
      else if (feature.equals("object-browser-editor")) {
        result = (rfb.getReportBean() != null) && (resolveViewableReport());
      }
      else if (feature.equals("use-view-filter-editor")) {
        result = (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(1));
        
      }
      else if (feature.equals("show-view-filter-editor")) {
        // Both view filter and view limit expressions must be empty for the filter to count as
        // empty. This dereferences the report bean before the null test on the next line, so a
        // null report bean ends in the outer catch with true.
        boolean filterEmpty = (ExpressionHelper.isFilterEmpty(rfb.getReportBean().getViewFilterBean().getExpression())) && (ExpressionHelper.isFilterEmpty(rfb.getReportBean().getViewLimitBean().getExpression()));
        
        // The view filter editor shows only when view filters are supported (type 1), and either
        // the user holds privilege 75 or a view filter or limit already has content, so an
        // existing filter stays visible without the privilege.
        result = (rfb.getReportBean() != null) && (rfb.getReportBean().isFilterSupported(1)) && ((checkUserPrivilege(75)) || (!filterEmpty));
        
      }
      else if (feature.equals("check-show-report-details")) {
        result = rfb.getReportDetailsBean().isOpen();
      }
      else if (feature.equals("pdf")) {
        // PDF is allowed when the report's view media settings are default or include mode 32.
        result = resolveViewMedia(32);
      }
      else if (feature.equals("export")) {
        // Export passes the combined mask from getAllExcelViewMedia, so one matching mode is
        // enough.
        result = resolveViewMedia(getAllExcelViewMedia());
      }
      else if (feature.equals("show-alerts-button")) {
        // Uses the inherited _wc context rather than the report bean. Alerts need alert
        // subscription plus either scheduled email or mobile use.
        result = (this._wc.isFeatureAvailable("subscribe-to-alert")) && ((this._wc.isFeatureAvailable("scheduled-email")) || (this._wc.isFeatureAvailable("use-mobile")));
        
      }
      else if (feature.equals("show-report-export-tool")) {
        // The export tool shows when the page manager's export format list has at least one format
        // for a "ReportBean" bean with this report.
        result = !rfb.getAppContext().getPageManager().getExportFormatList().isEmptyForBean("ReportBean", rfb.getReportBean());
        
      }
      else if (feature.equals("show-report-export-menu")) {
        // Calls resolveFeature directly instead of isFeatureAvailable, so the export-tool answer
        // is recomputed here before the report's own PDF-export feature is asked.
        result = (resolveFeature("show-report-export-tool")) || (rfb.getReportBean().isFeatureAvailable("web-export-to-pdf"));

      }
      else if (feature.equals("show-report-flash-export"))
      {
        // This branch returns straight from the method, so the FINE exit log is skipped and a
        // false from the guards below never passes through result. An exception here still falls
        // to the outer catch and yields true.
        if ((rfb.getReportBean() != null) && (rfb.getReportBean().getReportInstance() != null)) {
          String currentVisualization = rfb.getReportBean().getReportInstance().getVisualizationSettings().getSelectedVisualization();
          
          if ((StringUtils.isNotEmpty(currentVisualization)) && (rfb.getAppContext() != null) && (rfb.getAppContext().getPageManager() != null))
          {

            // Looks up the visualizations registered for view mode 50. The export is offered only
            // when the report's selected visualization appears in that list.
            VisualizationList exportVisualizationList = rfb.getAppContext().getPageManager().getVisualizations().getVisualizationListForViewMode(50);
            

            // A non-empty selected visualization is required first, so a report with no
            // visualization chosen returns false.
            return (exportVisualizationList != null) && (exportVisualizationList.getVisualization(currentVisualization) != null);

          }
        }
        return false;
      }
      else if (feature.equals("use-report-access-right")) {
        if (rfb.getReportBean() != null) {
          WebObjectInfo objInfo = rfb.getReportBean().getObjectInfo();
          // Only a loaded object info that lacks bit 0x40 in its granted access turns the feature
          // off. For example, access 0x45 gives 0x45 & 0x40 = 0x40 and stays true, and access 0x05
          // gives 0 and becomes false. A null report bean or null object info leaves true.
          if ((objInfo != null) && ((objInfo.getAccessGranted() & 0x40) <= 0)) {
            result = false;
          }
        }
      }
      else if (feature.equals("optimized-report-page"))
      {
        // Always off, and it returns without writing the FINE exit log.
        return false;
      }
      else if (feature.equals("show-report-pdf-toolbar-button")) {
        result = resolveViewMedia(32);
      }
      else if (feature.equals("remove-derived-metric-from-report")) {
        // Derived metrics are removed when the report counts as a subset report (see
        // resolveSubsetReport), or when the user lacks privilege 73.
        result = (resolveSubsetReport()) || (!checkUserPrivilege(73));
      }
      else
      {
        // Names not listed above are resolved by the base class, so a feature name misspelled here
        // silently takes the base class's answer.
        result = super.resolveFeature(feature);
      }
    } catch (Exception e) {
      // Only logs the failure. result is not reset, so the caller gets true unless the branch had
      // already assigned a value before the throw.
      Log.logger.logp(
        Level.WARNING, 
        "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", 
        "resolveFeature", 
        "Unable to validate feature \"" + feature + "\" (" + e.getLocalizedMessage() + ")");
    }
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveFeature", String.valueOf(result));
    }

    // Early returns in the flash-export and optimized-page branches skip this exit log. Every
    // other path reaches it.
    return result;
  }
  
  /**
   * Mask of every view-media mode that counts as an export, tested with bitwise AND. For example,
   * available modes 64 give 64 & 1872 = 64, which passes, while modes 32 give 32 & 1872 = 0, which
   * fails.
   */
  private int getAllExcelViewMedia()
  {
    return 1872;
  }
  


  /**
   * True when the report instance uses default view media settings, or when its available modes
   * share at least one bit with media. Exceptions from reading the settings propagate to
   * resolveFeature, which then leaves the feature true.
   */
  private boolean resolveViewMedia(int media)
    throws WebBeanException, WebObjectsException
  {
    boolean result = false;
    WebViewMediaSettings viewMediaSetting = rfb.getReportBean().getReportInstance().getViewMediaSettings();
    // Default settings allow every media type without looking at the mask.
    if (viewMediaSetting.isDefault()) {
      result = true;
    }
    else if ((viewMediaSetting.getAvailableModes() & media) > 0) {
      result = true;
    }
    
    return result;
  }
  
  /**
   * True when the frame is in the filter design stage and at least one filter area is both open
   * and editable for its type. Each area is checked through isFeatureAvailable, which applies the
   * rules for "report-filter", "report-limit" and "use-view-filter-editor".
   */
  private boolean resolveCheckDesignModeFilters()
  {
    // Outside stage 3 and stage -1, no filter area counts, even if one is open.
    if ((rfb.getDesignModeStage() == 3) || (rfb.getDesignModeStage() == -1))
    {
      if ((rfb.isOpen(rfb.getReportFilterElement())) && (isFeatureAvailable("report-filter")))
      {
        return true;
      }
      if ((rfb.isOpen(rfb.getReportLimitElement())) && (isFeatureAvailable("report-limit")))
      {
        return true;
      }
      if ((rfb.isOpen(rfb.getViewFilterElement())) && (isFeatureAvailable("use-view-filter-editor")))
      {
        return true;
      }
      
      return false;
    }
    return false;
  }
  

  /**
   * Decides whether rows and columns can be resized: never in view mode 2, and otherwise only when
   * the grid has data and at least one row or column title or a page title of type 3.
   * WebBeanException and WebObjectsException are logged and leave the value reached so far. Other
   * exceptions propagate to resolveFeature.
   */
  private boolean resolveResizeColumnsAndRows()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveResizeColumnsAndRows");
    }
    boolean result = false;
    try {
      // Returns from inside the try, so the finally block still logs the exit with result still
      // false.
      if (resolveViewMode(2))
        return false;
      // Each link of the chain from report bean to web report grid must be non-null. If any is
      // null, result stays false.
      if ((rfb != null) && (rfb.getReportBean() != null) && (rfb.getReportBean().getViewBean() != null) && (rfb.getReportBean().getViewBean().getViewInstance() != null) && (rfb.getReportBean().getViewBean().getViewInstance().getGridData() != null) && (rfb.getReportBean().getViewBean().getViewInstance().getGridData().getWebReportGrid() != null))
      {


        WebGridData grid = rfb.getReportBean().getViewBean().getViewInstance().getGridData();
        WebReportGrid reportGrid = grid.getWebReportGrid();
        
        // A grid with zero rows and zero columns stops here with false.
        result = (grid.getGridTotalRows() > 0) || (grid.getGridTotalColumns() > 0);
        
        if (!result)
          return result;
        // Row or column titles make resizing possible. Only when both lists are empty are page
        // titles consulted.
        result = (reportGrid.getRowTitles().size() > 0) || (reportGrid.getColumnTitles().size() > 0);
        
        if (!result) {
          // Any page title of type 3 is enough. For example, one row of data with no row or column
          // titles but a type 3 page title gives true.
          WebGridTitles pageTitles = rfb.getReportBean().getViewBean().getViewInstance().getGridData().getWebReportGrid().getPageTitles();
          
          for (int i = 0; i < pageTitles.size(); i++) {
            if (pageTitles.get(i).getType() == 3) {
              result = true;
              break;
            }
          }
        }
      }
    }
    catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveResizeColumnsAndRows", e.getMessage());
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveResizeColumnsAndRows", e.getMessage());
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveResizeColumnsAndRows", String.valueOf(result));
      }
    }
    

    return result;
  }
  
  /**
   * True when the current graph's major type equals one of the given values. If reading the graph
   * properties throws a WebBeanException or WebObjectsException, ret keeps its starting value of
   * true, so a failed read enables the feature.
   */
  private boolean resolveAvailableGraphMinorType(int[] graphTypes)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMinorType", graphTypes);
    }
    


    // Starts true and is cleared only after the major type has been read, so the loop below sets
    // the answer only on a successful read.
    Boolean ret = Boolean.valueOf(true);
    try {
      int curMajorType = rfb.getReportBean().getReportData().getGraphProperties().getMajorType();
      

      // For example, with graphTypes {4, 8} and a current major type of 8, the loop hits the
      // second entry and returns true. A current major type of 64 ends the loop with false.
      ret = Boolean.valueOf(false);
      for (int counter = 0; counter < graphTypes.length; counter++) {
        if (curMajorType == graphTypes[counter]) {
          ret = Boolean.valueOf(true);
          break;
        }
      }
      
    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMinorType", "Graph information could not be obtained: " + e.getMessage());
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMinorType", "Graph information could not be obtained: " + e.getMessage());
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMinorType", ret);
    }
    


    return ret.booleanValue();
  }
  
  /**
   * True when graphType shares a bit with the report's mask of available graph types. For example,
   * graphType 4 with available mask 6 gives 4 & 6 = 4 > 0, so true, and available mask 3 gives 0,
   * so false. A WebBeanException leaves ret at its starting value of true.
   */
  private boolean resolveAvailableGraphMajorType(int graphType)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMajorType", String.valueOf(graphType));
    }
    


    // Holds the failure default. Only a successful read replaces it on the next lines.
    Boolean ret = Boolean.valueOf(true);
    int graphTypesAvailable = 0;
    try {
      graphTypesAvailable = rfb.getReportBean().getReportData().getGraphTypesAvailable();
      // Testing > 0 works only while the AND result is non-negative. With a mask above bit 30 the
      // sign bit could make a match look negative.
      ret = (graphType & graphTypesAvailable) > 0 ? Boolean.valueOf(true) : Boolean.valueOf(false);

    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMajorType", "Graph information could not be obtained: " + e.getMessage());
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAvailableGraphMajorType", ret);
    }
    


    return ret.booleanValue();
  }
  
  /**
   * Grid options are offered when any of five features holds. It calls resolveFeature directly on
   * each name, so "enable-outline-mode" and "show-attribute-forms", which this class does not
   * match, are answered by the superclass.
   */
  private boolean resolveEnableGridOptions() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableGridOptions");
    }
    
    Boolean ret = Boolean.valueOf(false);
    
    // The || short-circuits, so later features are not evaluated once one returns true.
    if ((resolveFeature("lock-grid-headers")) || (resolveFeature("enable-outline-mode")) || (resolveFeature("show-attribute-forms")) || (resolveFeature("enable-show-banding")) || (resolveFeature("enable-show-threshold-formatting")))
    {

      ret = Boolean.valueOf(true);
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableGridOptions", ret);
    }
    
    return ret.booleanValue();
  }
  
  /**
   * Asks the report bean's own feature set, so it is the inverse of resolveViewableReport.
   */
  private boolean isNonViewableReport()
  {
    return rfb.getReportBean().isFeatureAvailable("is-non-viewable-report");
  }
  

  /**
   * Threshold formatting can be toggled only on a viewable report whose template metrics exist,
   * allow toggling, and have thresholds. Any exception is logged and leaves false.
   */
  private boolean resolveEnableShowThresholdFormatting()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowThresholdFormatting");
    }
    


    Boolean ret = Boolean.valueOf(false);
    // Each null test comes before the next dereference in the chain, and the viewable check runs
    // before the template is read.
    try { if ((rfb.getReportBean() != null) && (rfb.getReportBean().getViewBean() != null) && (rfb.getReportBean().getViewBean().getViewInstance() != null) && (!isNonViewableReport()) && (rfb.getReportBean().getViewBean().getViewInstance().getTemplate() != null) && (rfb.getReportBean().getViewBean().getViewInstance().getTemplate().getTemplateMetrics() != null))
      {



        boolean allowThresholds = false;
        try
        {
          // An IllegalArgumentException here is logged and treated as not toggleable, so the later
          // hasThresholds call still runs but cannot make the result true.
          allowThresholds = rfb.getReportBean().getViewBean().getViewInstance().getTemplate().getTemplateMetrics().canToggleThresholds();
        }
        catch (IllegalArgumentException e) {
          Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowThresholdFormatting", e.getMessage(), e);
        }
        // Both conditions must hold. For example, metrics that can toggle thresholds but have none
        // give false.
        ret = (allowThresholds) && (rfb.getReportBean().getViewBean().getViewInstance().getTemplate().getTemplateMetrics().hasThresholds()) ? Boolean.valueOf(true) : Boolean.valueOf(false);
      }
    }
    catch (Exception e) {
      Log.logger.log(Level.WARNING, e.getMessage());
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowThresholdFormatting", ret);
      }
    }
    return ret.booleanValue();
  }
  
  /**
   * Reports whether threshold display is currently on in the template metrics, with the same null
   * and viewability guards as the enable check. Any failure yields false.
   */
  private boolean resolveCheckShowThresholdFormatting()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckShowThresholdFormatting");
    }
    


    Boolean ret = Boolean.valueOf(false);
    try { if ((rfb.getReportBean() != null) && (rfb.getReportBean().getViewBean() != null) && (rfb.getReportBean().getViewBean().getViewInstance() != null) && (!isNonViewableReport()) && (rfb.getReportBean().getViewBean().getViewInstance().getTemplate() != null) && (rfb.getReportBean().getViewBean().getViewInstance().getTemplate().getTemplateMetrics() != null))
      {



        // Reads the display flag only. It does not check that thresholds exist or can be toggled.
        ret = (rfb.getReportBean().getViewBean().getViewInstance().getTemplate().getTemplateMetrics().isThresholdsDisplayEnabled()) ? Boolean.valueOf(true) : Boolean.valueOf(false);
      } }
    catch (Exception e) {
      Log.logger.log(Level.WARNING, e.getMessage());
    }
    finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckShowThresholdFormatting", ret);
      }
    }
    return ret.booleanValue();
  }
  
  /**
   * True when the report bean flags itself as a custom-SQL report. Used to keep the
   * filter-on-selection editor off for such reports.
   */
  private boolean resolveCustomSQLReport() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCustomSQLReport");
    }
    Boolean ret = rfb.getReportBean().isFeatureAvailable("xda-customsql-report") ? Boolean.valueOf(true) : Boolean.valueOf(false);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCustomSQLReport", ret);
    }
    
    return ret.booleanValue();
  }
  

  /**
   * True when the report bean flags itself as an MDX report. In "show-all-objects-tab" such
   * reports hide the tab unless output format 2 is in use.
   */
  private boolean resolveMDXReport()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMDXReport");
    }
    Boolean ret = rfb.getReportBean().isFeatureAvailable("xda-mdx-report") ? Boolean.valueOf(true) : Boolean.valueOf(false);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMDXReport", ret);
    }
    return ret.booleanValue();
  }
  
  /**
   * Compares a view mode number with the report's current one. In visualization mode the
   * visualization's own view mode is used, otherwise the report bean's view mode.
   */
  private boolean resolveViewMode(int viewMode) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveViewMode", String.valueOf(viewMode));
    }
    
    boolean result = false;
    
    // The visualization branch catches WebBeanException and answers false, so a failed read
    // matches no view mode.
    if (rfb.getReportBean().isFeatureAvailable("is-visualization-mode")) {
      try {
        result = rfb.getReportBean().getVisualizationViewMode() == viewMode;
      } catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveViewMode", "Could not get visualization view mode: " + e.getLocalizedMessage());
      }


    }
    else
    {

      // In this branch getViewMode is called without a try block here. Any exception it throws
      // would propagate to resolveFeature.
      result = rfb.getReportBean().getViewMode() == viewMode;
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveViewMode", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Compares the report bean's XML status with the given value. Status 3 is what enables header
   * locking and the onload resize script.
   */
  private boolean resolveStatus(int status) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveStatus", String.valueOf(status));
    }
    
    Boolean ret = rfb.getReportBean().getXMLStatus() == status ? Boolean.valueOf(true) : Boolean.valueOf(false);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveStatus", ret);
    }
    
    return ret.booleanValue();
  }
  
  /**
   * Compares the frame's design mode with the given value. "design-mode" negates this for mode 1.
   */
  private boolean resolveDesignMode(int designMode) {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDesignMode", String.valueOf(designMode));
    }
    
    Boolean ret = rfb.getDesignMode() == designMode ? Boolean.valueOf(true) : Boolean.valueOf(false);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDesignMode", ret);
    }
    return ret.booleanValue();
  }

  /**
   * Compares the frame's output format with the given value. Many graph and drill features accept
   * output format 2 on its own.
   */
  private boolean resolveOutputFormat(int outputFormat)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveOutputFormat", String.valueOf(outputFormat));
    }
    
    Boolean ret = rfb.getOutputFormat() == outputFormat ? Boolean.valueOf(true) : Boolean.valueOf(false);
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveOutputFormat", ret);
    }
    return ret.booleanValue();
  }
  
  /**
   * Despite its name, true means the report's message is not archived. Any failure, including a
   * missing instance or message, yields false, which disables every feature gated on it.
   */
  private boolean resolveArchived()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveArchived");
    }
    boolean result = false;
    try {
      // Exceptions here are swallowed without logging, so a false caused by a failure looks the
      // same as an archived message.
      result = !rfb.getReportBean().getReportInstance().getMessage().isArchivedMessage();
    }
    catch (Exception e) {}finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveArchived", String.valueOf(result));
      }
    }
    return result;
  }
  
  /**
   * Subtotals are offered only for a viewable report whose instance template exists and has
   * subtotals. Failures to read the template are logged and give false.
   */
  private boolean resolveEnableSubtotals()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSubtotals");
    }
    
    boolean result = false;
    
    // Non-viewable reports skip the template read entirely and return false.
    if (resolveViewableReport()) {
      try {
        WebTemplate grid = rfb.getReportBean().getReportInstance().getTemplate();
        if (grid != null) {
          result = grid.hasSubtotals();
        }
      } catch (WebObjectsException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSubtotals", e.getLocalizedMessage());
      } catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSubtotals", e.getLocalizedMessage());
      }
    }
    


    return result;
  }
  
  /**
   * Totals are offered for a viewable report whose instance template has metrics. A missing
   * template or a failed read gives false.
   */
  private boolean resolveEnableShowTotals()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowTotals");
    }
    
    boolean result = false;
    
    if (resolveViewableReport()) {
      try {
        WebTemplate grid = rfb.getReportBean().getReportInstance().getTemplate();
        if (grid != null) {
          // The test is the presence of metrics, not existing subtotals. That distinguishes it
          // from resolveEnableSubtotals.
          result = grid.hasMetrics();
        }
      } catch (WebObjectsException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowTotals", e.getLocalizedMessage());
      } catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableShowTotals", e.getLocalizedMessage());
      }
    }
    


    return result;
  }
  
  /**
   * Subtotals show as checked only when they are enabled and the instance template's
   * show-subtotals flag is set. Any exception, including a null template, is logged and yields
   * false.
   */
  private boolean resolveCheckSubtotals()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckSubtotals");
    }
    
    boolean result = false;
    try
    {
      // The template is dereferenced only after resolveEnableSubtotals returned true, which
      // already required a non-null template.
      result = (resolveEnableSubtotals()) && (rfb.getReportBean().getReportInstance().getTemplate().isShowSubtotals());
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckSubtotals", e.getLocalizedMessage());
    }
    
    return result;
  }
  
  /**
   * Delegates outline mode to the report bean's own features manager. A null report bean yields
   * false.
   */
  private boolean resolveOutlineMode() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveOutlineMode");
    }
    boolean result = false;
    if (rfb.getReportBean() != null) {
      // Asks the report bean with the same feature name that the frame's "check-outline-mode"
      // branch uses. That branch then also applies the output-format test.
      result = rfb.getReportBean().getFeaturesManager().isFeatureAvailable("check-outline-mode");
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveOutlineMode", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Same delegation as outline mode, for the recursive-attribute feature. A null report bean
   * yields false.
   */
  private boolean resolveCheckRecursiveAttribute() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckRecursiveAttribute");
    }
    boolean result = false;
    if (rfb.getReportBean() != null) {
      result = rfb.getReportBean().getFeaturesManager().isFeatureAvailable("check-recursive-attribute");
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveCheckRecursiveAttribute", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * True only when the drill editor bean is open and set to its advanced mode.
   */
  private boolean resolveAdvancedDrillEditorOpen() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAdvancedDrillEditorOpen");
    }
    
    boolean result = false;
    DrillEditorBean drillEditor = rfb.getDrillEditorBean();
    // rfb.isOpen receives the editor bean before the null test, so isOpen has to cope with a null
    // editor. The advanced flag is read only after the null test.
    if ((rfb.isOpen(rfb.getDrillEditorBean())) && (drillEditor != null) && (drillEditor.getAdvancedDrillEditor()))
    {
      result = true;
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAdvancedDrillEditorOpen", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Decides whether row headers are merged. Reports that ignore old styles read the "MergeCells"
   * property, which must be "-1". Older styled reports merge unless their style is one of four
   * banded styles.
   */
  private boolean resolveMergeRowHeader() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMergeRowHeader");
    }
    
    boolean mergeRowHeader = false;
    // Case-insensitive comparison. A missing property value gives false rather than an exception.
    if (ReportTransformHelper.ignoreOldStyle(rfb.getReportBean())) {
      mergeRowHeader = "-1".equalsIgnoreCase(ReportTransformHelper.getReportPropertyValue(rfb.getReportBean(), "MergeCells"));

    }
    else
    {
      String strStyle = ReportTransformHelper.getReportStyleName(rfb.getReportBean());
      // This is the opposite of resolveBanding's old-style rule. For example, style "Finance"
      // gives banding but no merging, while any other style name gives merging.
      mergeRowHeader = (!strStyle.equals("Accounting")) && (!strStyle.equals("Colorful")) && (!strStyle.equals("Finance")) && (!strStyle.equals("GreyBands"));
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMergeRowHeader", String.valueOf(mergeRowHeader));
    }
    
    return mergeRowHeader;
  }
  
  /**
   * True only for a viewable report whose web property set contains the full-screen execution
   * property with the value "-1". A missing set or property, or a logged lookup failure, gives
   * false.
   */
  private boolean isExecutionFullScreenMode() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "isExecutionFullScreenMode");
    }
    
    ReportBean report = rfb.getReportBean();
    
    WebProperty property = null;
    
    try
    {
      // Non-viewable reports skip the lookup, so property stays null and the method returns false.
      if (!isNonViewableReport()) {
        WebPropertySet propertySet = report.getReportInstance().getPropertySet(1, PROPERTYSET_WEB_PROPERTIES);

        if ((propertySet != null) && (propertySet.hasItemByName(PROPERTY_EXECUTION_FULL_SCREEN_MODE)))
        {
          property = propertySet.getItemByName(PROPERTY_EXECUTION_FULL_SCREEN_MODE);
        }
      }
    }
    catch (MSTRCheckedException e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "isExecutionFullScreenMode", "error in retrieving property sets from report instance", e);
    }
    catch (IllegalArgumentException e)
    {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "isExecutionFullScreenMode", "error in retrieving property sets from report instance", e);
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "isExecutionFullScreenMode");
      }
    }
    // Reached after both success and logged failure. The finally block has already written the
    // exit log, so the return value itself is not logged.
    if (property == null)
    {
      return false;
    }
    

    // The "-1" string is the value treated as on. Values such as "1" or "0" give false.
    return "-1".equalsIgnoreCase(property.getValue());
  }
  
  /**
   * Reads the "LongNames" template-formatting setting. Attribute forms show for any value except
   * null, empty or "0".
   */
  private boolean resolveShowAttributeForms()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveShowAttributeForms");
    }
    
    boolean showAttributeForms = false;
    String showAttrFormsProp = ReportTransformHelper.ReadReportSettings(rfb.getReportBean(), "Template Formatting", "LongNames");
    

    // For example, "1" or "2" gives true, while "0" or a missing setting gives false.
    showAttributeForms = (showAttrFormsProp != null) && (!"".equalsIgnoreCase(showAttrFormsProp)) && (!"0".equalsIgnoreCase(showAttrFormsProp));
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveShowAttributeForms", String.valueOf(showAttributeForms));
    }
    
    return showAttributeForms;
  }
  
  /**
   * Banding comes from report data when old styles are ignored. Otherwise it is on only for the
   * four named banded styles. Any exception is swallowed and gives false.
   */
  private boolean resolveBanding() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveBanding");
    }
    
    boolean showBanding = false;
    
    try
    {
      // The same ignoreOldStyle switch as resolveMergeRowHeader, so the two features always use
      // the same source for one report.
      if (ReportTransformHelper.ignoreOldStyle(rfb.getReportBean())) {
        showBanding = rfb.getReportBean().getReportData().isShowBanding();
      }
      else
      {
        String style = ReportTransformHelper.getReportStyleName(rfb.getReportBean());
        // A null style name throws here, and the empty catch turns that into false.
        showBanding = (style.equals("Accounting")) || (style.equals("Colorful")) || (style.equals("Finance")) || (style.equals("GreyBands"));
      }
    }
    catch (Exception e) {}
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveBanding", String.valueOf(showBanding));
    }
    
    return showBanding;
  }
  

  /**
   * Reads "LockRowHeaders" from the template formatting settings. The condition is true for any
   * non-null value other than "0". For example, "1" and "2" both lock, and "0" or a missing value
   * does not.
   */
  private boolean resolveLockRowHeaders()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveLockRowHeaders");
    }
    
    boolean value = false;
    String result = null;
    result = ReportTransformHelper.ReadReportSettings(rfb.getReportBean(), "Template Formatting", "LockRowHeaders");
    
    // The equals("1") test adds nothing beyond !equals("0"), because "1" already differs from "0".
    if ((result != null) && ((result.equals("1")) || (!result.equals("0")))) {
      value = true;
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveLockRowHeaders", String.valueOf(value));
    }
    
    return value;
  }
  

  /**
   * Same rule as resolveLockRowHeaders, applied to the "LockColumnHeaders" setting.
   */
  private boolean resolveLockColumnHeaders()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveLockColumnHeaders");
    }
    
    boolean value = false;
    String result = null;
    result = ReportTransformHelper.ReadReportSettings(rfb.getReportBean(), "Template Formatting", "LockColumnHeaders");
    

    // For example, "1" locks the column headers, and a null setting leaves them unlocked.
    if ((result != null) && ((result.equals("1")) || (!result.equals("0")))) {
      value = true;
    }
    
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveLockColumnHeaders", String.valueOf(value));
    }
    
    return value;
  }
  
  /**
   * Chooses between the grid and graph format-toolbar rules. Privilege 40 or 130 enables it
   * outside view mode 1, and in view mode 1 only when the built-in-format preference is not "0".
   * Without those privileges it needs privilege 100 and a view mode other than 1.
   */
  private boolean resolveEnableFormatToolbar() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableFormatToolbar");
    }
    

    boolean result = false;
    // Read before the try block. An exception from this preference check is not caught here and
    // propagates to resolveFeature.
    boolean builtInFormattingOptionOn = checkPreference("useBuiltInFormat", "0");
    
    try {
      // For example, a user with privilege 130 in view mode 1 with useBuiltInFormat "0" gets
      // false. The same user in view mode 2 gets true.
      if ((checkUserPrivilege(40)) || (checkUserPrivilege(130))) {
        if (resolveViewMode(1)) {
          result = !builtInFormattingOptionOn;
        }
        else {
          result = true;
        }
      } else if (rfb.getReportBean() != null) {
        result = (!resolveViewMode(1)) && (checkUserPrivilege(100));
      }
    }
    catch (Exception e) {}finally {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableFormatToolbar", String.valueOf(result));
      }
    }
    

    return result;
  }
  
  /**
   * Graph drilling: a drillOption preference of "1", "2" or "3" allows it outright. With "5" the
   * report's own settings decide: drilling must be enabled and the drill options must be 1, 2 or
   * 3. Any other preference gives false, and exceptions are logged as false.
   */
  private boolean resolveDrill()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrill");
    }
    
    boolean result = false;
    
    try
    {
      // Only preference "5" consults the report data. Preferences "1" to "3" never read the
      // report's drill settings.
      if (checkPreference("drillOption", "5"))
      {
        if (rfb.getReportBean().getReportData().getEnableReportDrilling()) {
          if (rfb.getReportBean().getReportData().getDrillOptions() == 0) {
            result = false;
          }
          else if ((String.valueOf(rfb.getReportBean().getReportData().getDrillOptions()).equalsIgnoreCase("2")) || (String.valueOf(rfb.getReportBean().getReportData().getDrillOptions()).equalsIgnoreCase("3")) || (String.valueOf(rfb.getReportBean().getReportData().getDrillOptions()).equalsIgnoreCase("1")))
          {

            // The branch above matches the drill options by comparing their string form with "2",
            // "3" or "1", which selects the same values as integer tests would. Options such as 4
            // leave result false.
            result = true;
          }
        }
        else {
          result = false;
        }
      }
      else if ((checkPreference("drillOption", "1")) || (checkPreference("drillOption", "2")) || (checkPreference("drillOption", "3")))
      {

        // Preferences "4", "5" (handled above) and unknown values never reach true here.
        result = true;
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrill", e.getLocalizedMessage());
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrill", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Drill-editor permission: preference "1" or "3" allows it. Preference "5" allows it when report
   * drilling is enabled and the drill options are 1 or 2. Exceptions are logged and give false.
   */
  private boolean resolveDrillEditor() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillEditor");
    }
    
    boolean result = false;
    
    try
    {
      // Unlike resolveDrill, report drill options of 3 do not allow the editor, and neither does
      // preference "2".
      if (checkPreference("drillOption", "5"))
      {
        if (rfb.getReportBean().getReportData().getEnableReportDrilling()) {
          if (rfb.getReportBean().getReportData().getDrillOptions() == 0) {
            result = false;
          }
          else if ((rfb.getReportBean().getReportData().getDrillOptions() == 1) || (rfb.getReportBean().getReportData().getDrillOptions() == 2))
          {

            result = true;
          }
        }
        else {
          result = false;
        }
      }
      else if ((checkPreference("drillOption", "1")) || (checkPreference("drillOption", "3")))
      {

        result = true;
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillEditor", e.getLocalizedMessage());
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillEditor", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Advanced drilling is the narrowest rule: preference "1", or preference "5" with report
   * drilling enabled and drill options exactly 1.
   */
  private boolean resolveAdvancedDrill() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAdvancedDrill");
    }
    
    boolean result = false;
    
    try
    {
      // For example, preference "5" with drilling enabled and options 2 gives false here but true
      // in resolveDrillEditor.
      if (checkPreference("drillOption", "5"))
      {
        if (rfb.getReportBean().getReportData().getEnableReportDrilling()) {
          if (rfb.getReportBean().getReportData().getDrillOptions() == 0) {
            result = false;
          }
          else if (rfb.getReportBean().getReportData().getDrillOptions() == 1) {
            result = true;
          }
        } else {
          result = false;
        }
      } else if (checkPreference("drillOption", "1")) {
        result = true;
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAdvancedDrill", e.getLocalizedMessage());
    }
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveAdvancedDrill", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * True only when the report's drill options equal 2, whatever the preferences say. The
   * drill-down-only feature adds its own preference test.
   */
  private boolean resolveDrillDown() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillDown");
    }
    
    boolean result = false;
    try
    {
      // This read does not check getEnableReportDrilling, so disabled drilling with options 2
      // still returns true here.
      if (rfb.getReportBean().getReportData().getDrillOptions() == 2) {
        result = true;
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillDown", e.getLocalizedMessage());
    }
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillDown", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Hyperlink drilling follows resolveDrill's preference values "1", "2" and "3". Under "5" it
   * follows resolveDrillEditor's report rule (options 1 or 2). The disable preference can then
   * override either result.
   */
  private boolean resolveDrillHiperlink() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillHiperlink");
    }
    
    boolean result = false;
    
    try
    {
      if (checkPreference("drillOption", "5"))
      {
        if (rfb.getReportBean().getReportData().getEnableReportDrilling()) {
          if (rfb.getReportBean().getReportData().getDrillOptions() == 0) {
            result = false;
          }
          else if ((rfb.getReportBean().getReportData().getDrillOptions() == 1) || (rfb.getReportBean().getReportData().getDrillOptions() == 2))
          {

            result = true;
          }
        }
        else {
          result = false;
        }
      }
      else if ((checkPreference("drillOption", "1")) || (checkPreference("drillOption", "2")) || (checkPreference("drillOption", "3")))
      {

        result = true;
      }
      
      // Checked last, so drillDisableHyperlinkDrill = "1" turns off hyperlink drilling even when
      // every earlier rule allowed it.
      if (checkPreference("drillDisableHyperlinkDrill", "1"))
      {
        result = false;
      }
    }
    catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillHiperlink", e.getLocalizedMessage());
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveDrillHiperlink", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Swapping axes is allowed when any row or column title has a type other than 3. Empty title
   * lists, or titles that are all type 3, give false. Any exception in the grid chain is logged
   * and gives false.
   */
  private boolean resolveEnableSwapAxes() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSwapAxes");
    }
    

    boolean enableSwapAxes = false;
    try
    {
      WebGridTitles rowTitles = rfb.getReportBean().getViewBean().getViewInstance().getGridData().getWebReportGrid().getRowTitles();
      
      // The first title of another type ends the search. Column titles are read only when no row
      // title qualified.
      for (int i = 0; i < rowTitles.size(); i++) {
        if (rowTitles.get(i).getType() != 3) {
          enableSwapAxes = true;
          break;
        }
      }
      
      // For example, row titles of type 3 only, plus one column title of type 1, enable swapping.
      if (!enableSwapAxes) {
        WebGridTitles columnTitles = rfb.getReportBean().getViewBean().getViewInstance().getGridData().getWebReportGrid().getColumnTitles();
        

        for (int i = 0; i < columnTitles.size(); i++) {
          if (columnTitles.get(i).getType() != 3) {
            enableSwapAxes = true;
            break;
          }
        }
      }
    } catch (Exception e) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSwapAxes", e.getMessage());
    }
    

    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveEnableSwapAxes", String.valueOf(enableSwapAxes));
    }
    
    return enableSwapAxes;
  }
  
  /**
   * True when the view instance's template has metrics on a viewable report. Unlike
   * resolveEnableShowTotals, this reads the view bean's template, not the report instance's
   * template.
   */
  private boolean resolveMetricsOnTemplate() {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMetricsOnTemplate");
    }
    
    boolean result = false;
    
    if (resolveViewableReport()) {
      try {
        // A null template leaves false. The two checked exceptions are logged and also leave
        // false.
        WebTemplate grid = rfb.getReportBean().getViewBean().getViewInstance().getTemplate();
        if (grid != null) {
          result = grid.hasMetrics();
        }
      } catch (WebObjectsException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMetricsOnTemplate", e.getLocalizedMessage());
      } catch (WebBeanException e) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMetricsOnTemplate", e.getLocalizedMessage());
      }
    }
    


    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.beans.ReportFrameBeanFeaturesImpl", "resolveMetricsOnTemplate", String.valueOf(result));
    }
    
    return result;
  }
  
  /**
   * Viewable means the report bean does not flag itself non-viewable. A null report bean throws
   * here and is caught by whichever caller wraps it.
   */
  private boolean resolveViewableReport() {
    return !rfb.getReportBean().isFeatureAvailable("is-non-viewable-report");
  }
  
  /**
   * True when the report's object info has subtype 776. A missing object info or a
   * WebBeanException gives false.
   */
  private boolean resolveIntelligentCubeReport()
  {
    try {
      WebObjectInfo info = rfb.getReportBean().getObjectInfo();
      
      if (info == null) {
        return false;
      }
      
      // An exact subtype match, so other subtypes of the same object type do not count.
      return info.getSubType() == 776;
    } catch (WebBeanException e) {
      Log.logger.logp(Level.WARNING, "resolveIntelligentCubeReport", "isObjectOfType", e.getLocalizedMessage()); }
    return false;
  }
  

  /**
   * Reports subset status only for a non-null report bean whose XML status is 3. In any other
   * status the answer is false.
   */
  private boolean resolveSubsetReport()
  {
    boolean subsetReport = false;
    ReportBean reportBean = rfb.getReportBean();
    // The status test comes first, so isSubsetReport is never asked before the report reaches
    // status 3.
    if ((reportBean != null) && (reportBean.getXMLStatus() == 3))
    {

      subsetReport = reportBean.isSubsetReport();
    }
    return subsetReport;
  }
  
  /**
   * Name of the property set that isExecutionFullScreenMode reads, together with the property name
   * below.
   */
  private static String PROPERTYSET_WEB_PROPERTIES = "WebProperties";
  
  private static String PROPERTY_EXECUTION_FULL_SCREEN_MODE = "ExecutionFullScreenMode";
}
