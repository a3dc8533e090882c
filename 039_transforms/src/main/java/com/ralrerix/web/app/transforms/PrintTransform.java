/*
 * Renders a printable HTML version of a PrintBean's report in one of two modes picked in
 * initializeTransform: a static mode that lays each paper page out as a fixed-size table, and a
 * DHTML mode that emits hidden report markup plus script variables for browser-side pagination.
 * initializeTransform must run first, because it copies header and footer text, section widths,
 * page-break style and rows and columns per page into fields that the renderers read.
 * transformForRequestSuccessful then counts pages, substitutes header and footer tokens and walks
 * the report's page grid, calling the grid, graph, header, footer and cover renderers. Page
 * counters and lazily computed paper and graph sizes live in instance fields, so one instance
 * carries one rendering pass.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PrintBean;
import com.ralrerix.web.app.gui.GuiComponent;
import com.ralrerix.web.app.gui.GuiElementFactory;
import com.ralrerix.web.app.gui.MetaContentType;
import com.ralrerix.web.app.utils.BeanHelper;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.HTTPHelper;
import com.ralrerix.web.app.utils.OptionsHelper;
import com.ralrerix.web.app.utils.PrintBeanHelper;
import com.ralrerix.web.app.utils.cache.Resource;
import com.ralrerix.web.app.utils.cache.ResourceCacheManager;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Messages;
import com.ralrerix.web.beans.ReportBean;
import com.ralrerix.web.beans.ReportPageInfo;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.ViewBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.FormalParameters;

/**
 * Extends AbstractAppTransform. The constructor registers the formal parameters declared here, and
 * all rendering state is filled in per request, starting with initializeTransform.
 */
@Deprecated
public class PrintTransform extends AbstractAppTransform
{
    /**
     * Class name passed to every entering, exiting and logp call, so log records can be traced to
     * this transform.
     */
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.PrintTransform";

    // ////////////////////////////////////////////////////////////////////////////
    // Global Members
    // ////////////////////////////////////////////////////////////////////////////
    private String _paperWidth = "";
    /**
     * Paper width and height are decimal inch strings, and the background image is a file name.
     * All three start empty; an empty value makes its getter call initPaperValues, which fills all
     * three at once. In landscape the width and height hold the swapped paper dimensions.
     */
    private String _paperHeight = "";
    private String _backgroundImage = "";
    /**
     * True only when the request's user-agent reports MSIE version 5.0. When true, static pages
     * use PAGEBREAK elements instead of the PAGEBREAKCLASS CSS class.
     */
    private boolean _isBrowserIE50 = false;
    /**
     * Set before each page is rendered to whether the running page count has reached _totalPages;
     * the last page gets no page break. _totalPages is only computed in static mode, so in DHTML
     * mode it stays 0 and this flag stays false.
     */
    private boolean _isLastPage = false;

    /**
     * Running count of pages emitted so far, the cover page included. It is incremented before
     * each page is rendered, so during rendering it holds the current page's number, which
     * replaces &[Page] in static mode.
     */
    private int _currentPage = 0;
    /**
     * Expected page count in static mode: the page info's total, plus one for a cover page, plus
     * the separate grid pages when grid and graph print apart. It is substituted for &[NPages] and
     * compared against _currentPage.
     */
    private int _totalPages = 0;
    /**
     * Rows and columns of report data per printed page. initRowsAndColsPerPage sets both and
     * raises each to at least 1, and they are pushed onto the ReportPageInfo before pages are laid
     * out.
     */
    private int _rowsPerPage = 0;
    private int _colsPerPage = 0;
    /**
     * Row index just past the last row of the most recently rendered page (maximum rows plus start
     * row of its result window). After the page loop it decides whether a next-block link or fetch
     * index is emitted.
     */
    private int _currentRow = 0;
    /**
     * Incremented each time a DHTML form is written. Each form is named formReportN, and the grid
     * rendered right after it gets the matching uniqueReportId UniqueReportIDN. It stays 0 in
     * static mode.
     */
    private int _uniqueReportIdIndex = 0;

    /**
     * _graphHeight and _graphWidth hold the graph size in pixels as read from user input or graph
     * properties. The _graphMax fields hold that size after scaling to fit the printable area. A
     * max value of 0 means not yet computed and triggers initGraphWidthAndHeight on the next
     * getter call.
     */
    private int _graphHeight = 0;
    private int _graphWidth = 0;
    private int _graphMaxWidth = 0;
    private int _graphMaxHeight = 0;

    /**
     * Widths of the three header and three footer cells. Each is written directly before "in;" in
     * a CSS width, so it must be a number of inches with a dot as decimal separator. Filled by
     * initHeaderFooterSectionsWidth.
     */
    private String _headerLeftSectionWidth = "";
    private String _headerCenterSectionWidth = "";
    private String _headerRightSectionWidth = "";
    private String _footerLeftSectionWidth = "";
    private String _footerCenterSectionWidth = "";
    private String _footerRightSectionWidth = "";

    /**
     * Header and footer text copied from the bean in initializeTransform, then rewritten by
     * replaceHeaderFooterPatterns with token values; &[Page] is resolved later, per page. These
     * must be non-null, since their length is read.
     */
    private String _headerLeftSection;
    private String _headerCenterSection;
    private String _headerRightSection;
    private String _footerLeftSection;
    private String _footerCenterSection;
    private String _footerRightSection;

    /**
     * Selects the DHTML rendering path over the static one. It is fixed in initializeTransform and
     * read by many render methods, so it must not change during a pass.
     */
    private boolean _useDHTML = false;
    private AppContext _appContext;
    private Messages _messages;
    private BrowserSettings _browserSettings;

    /**
     * The bean being rendered, cast from the Transformable in initializeTransform. Nearly every
     * other method reads settings from it, so rendering must not start before that call.
     */
    PrintBean _pb = null;

    // ////////////////////////////////////////////////////////////////////////////
    // Formal parameters
    // ////////////////////////////////////////////////////////////////////////////
    protected FormalParameter countPreviousBlockPages;
    public FormalParameter dpiConversion;

    /**
     * Registers the two formal parameters this transform reads and annotates both as usable. A
     * list of inherited parameters is annotated as not used.
     */
    public PrintTransform()
    {
        // countPreviousBlockPages defaults to true. It reaches the output only as the
        // COUNT_PREVIOUS_PAGES script variable in DHTML mode.
        countPreviousBlockPages = addFormalParameter("countPreviousBlockPages",
                4, Boolean.TRUE, "Determines whether to count the previous block of " + "pages when displaying the page number on the "
                        + "header/footer.");

        // dpiConversion defaults to 96. initGraphWidthAndHeight casts its value to Integer, so any
        // value set for it must be an Integer; it multiplies whole inches of printable space into
        // pixels.
        dpiConversion = addFormalParameter("dpiConversion", 2, 96,
                "Indicates the dpi conversion factor to convert between " + "inches and pixels (inches=pixels/dpiConversion.");

        setAnnotation(countPreviousBlockPages, FormalParameterAnnotation.USABLE);
        setAnnotation(dpiConversion, FormalParameterAnnotation.USABLE);

        setAnnotation(appliesTo, FormalParameterAnnotation.NOT_USED);
        setAnnotation(cssFile, FormalParameterAnnotation.NOT_USED);
        setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
        setAnnotation(dragMode, FormalParameterAnnotation.NOT_USED);
        setAnnotation(iframeEnabled, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientation, FormalParameterAnnotation.NOT_USED);
        setAnnotation(orientationsAllowed, FormalParameterAnnotation.NOT_USED);
        setAnnotation(resizeLevel, FormalParameterAnnotation.NOT_USED);
        setAnnotation(type, FormalParameterAnnotation.NOT_USED);
        setAnnotation(width, FormalParameterAnnotation.NOT_USED);
        setAnnotation(imgWait, FormalParameterAnnotation.NOT_USED);
    }

    // ////////////////////////////////////////////////////////////////////////
    // AppTransform overrides
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void initializeTransform(Transformable transformable)
    {
        // Must run before transformForRequestSuccessful. The steps below fill the fields that
        // later rendering reads, and their order matters because each step relies on fields set by
        // the earlier ones.
        final String METHOD_NAME = "initializeTransform";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { transformable });
        }

        // initialize this transform with the shared transform init routine
        super.initializeTransform(transformable);

        // grab a pointer to the bean
        _pb = (PrintBean) transformable;

        // _appContext may be null, in which case messages and browser settings stay null. That
        // disables page-by info, filter details and the charset meta tag, and keeps DHTML mode
        // off.
        _appContext = _pb.getAppContext();

        if (_appContext != null)
        {
            _messages = _appContext.getMessages();
            _browserSettings = _appContext.getBrowserSettings();
        }

        // The sections are copied into fields because replaceHeaderFooterPatterns rewrites these
        // copies; nothing is written back to the bean.
        _headerLeftSection = _pb.getHeaderLeftSection();
        _headerCenterSection = _pb.getHeaderCenterSection();
        _headerRightSection = _pb.getHeaderRightSection();
        _footerLeftSection = _pb.getFooterLeftSection();
        _footerCenterSection = _pb.getFooterCenterSection();
        _footerRightSection = _pb.getFooterRightSection();

        // The browser check needs _appContext. The width split needs the section fields above and
        // the bean's paper size. Both therefore run after those are set.
        initIsBrowserIE50();
        initHeaderFooterSectionsWidth();

        // Without browser settings, _useDHTML keeps its false default. Otherwise DHTML is used
        // only when the output format is 2, the browser type is not 0 and the
        // disable-dhtml-printing feature is off; any other combination selects the static path.
        if (_browserSettings != null)
        {
            // use the java script (DHTML) version if not disabled and the browser type allows it
            if (_pb.getOutputFormat() == 2 && _browserSettings.getBrowserType() != 0 && !_pb.isFeatureAvailable("disable-dhtml-printing"))
            {
                _useDHTML = true;
            }
            else
            {
                _useDHTML = false;
            }
        }

        // A cover page is kept only if three conditions hold: the bean asks for one, bit 8 of the
        // print section flags is set, and printing starts at row "1". Later blocks of the same
        // report therefore never get one. The result is written back to the bean, which every
        // later cover-page check reads.
        _pb.setDisplayCoverPage(_pb.getDisplayCoverPage() && (_pb.getPrintSectionFlags() & 8) > 0 && _pb.getStartRow().equals("1"));

        // Runs after _useDHTML is decided, because grid rows and columns per page depend on the
        // mode.
        initRowsAndColsPerPage(_pb.getReportBean());

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * implement super.transformForRequestSuccessful() to render the grid/graph reports
     * 
     * @param output
     */
    // Main Function. Can call other render() functions
    @Override
    public void transformForRequestSuccessful(MarkupOutput output)
    {
        // Main rendering entry. Without a report bean, only an error is shown and no HTML frame is
        // written. Otherwise it writes the document top, an optional cover page, every page of the
        // page grid, and the bottom. A WebBeanException during the pages is shown inline, and the
        // bottom is still written so the document is closed.
        final String METHOD_NAME = "transformForRequestSuccessful";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output });
        }

        ReportBean reportBean = _pb.getReportBean();

        if (reportBean == null)
        {
            Log.logger.logp(Level.SEVERE, PrintTransform.CLASS_NAME, METHOD_NAME, "Report bean has not been initialized");

            // Descriptors supply the localized title and message for the missing-bean error.
            displayError(output, PrintTransform.CLASS_NAME, "generateOutput", null, getDescriptor(1167), getDescriptor(640) + " "
                    + getDescriptor(641));
        }
        else
        {
            try
            {
                // The page info obtained with argument 2 splits the report. The per-page row and
                // column counts must be set on it before totals and page-set sizes are read from
                // it.
                ReportPageInfo pageInfo = reportBean.getReportPageInfo(2);

                pageInfo.setRowsPerPage(_rowsPerPage);
                pageInfo.setColumnsPerPage(_colsPerPage);

                // set total number of pages and initiate total number of
                // pages
                if (!_useDHTML)
                {
                    // Only static mode needs the total up front, since it is printed into headers
                    // and footers and marks the last page. In DHTML mode &[NPages] stays a token.
                    initTotalPages(reportBean, pageInfo);
                }

                // Runs after initTotalPages because &[NPages] is replaced with _totalPages, and
                // before any header or footer is rendered.
                replaceHeaderFooterPatterns(reportBean);

                if (!_useDHTML)
                {
                    renderHtmlTopHtmlMode(output, reportBean);

                    // Cover Page is a page
                    if (_pb.getDisplayCoverPage())
                    {
                        // The cover page is counted before it is rendered, so it is page 1 and the
                        // first report page is page 2.
                        _currentPage++;
                        renderCoverPage(output, reportBean);
                    }
                }
                else
                {
                    renderHtmlTopDhtmlMode(output, reportBean);
                }

                // Page-set height is the number of page rows and width the number of page columns.
                // The outer loop walks rows (Y) and the inner loop columns (X), so a set 2 high
                // and 3 wide prints (Y0,X0), (Y0,X1), (Y0,X2), (Y1,X0) and so on.
                int pageYTotal = pageInfo.getPageSetHeight();
                int pageXTotal = pageInfo.getPageSetWidth();

                // if the page set width or height is 0, we want to at least
                // render one page
                if (pageYTotal == 0)
                {
                    pageYTotal = 1; // set to 1, so the render will be called
                }
                if (pageXTotal == 0)
                {
                    pageXTotal = 1; // set to 1, so the render will be called
                }

                // start rendering the pages
                for (int j = 0; j < pageYTotal; j++)
                {
                    // Setting the Y and then the X position selects which slice
                    // getReportAtCurrentPage returns.
                    pageInfo.setPageYPosition(j);

                    for (int i = 0; i < pageXTotal; i++)
                    {
                        pageInfo.setPageXPosition(i);

                        // get the report bean with the page setting
                        ReportBean reportAtPage = pageInfo.getReportAtCurrentPage();

                        // reset the grapbeanname to contain the block name in
                        // order for transformForEvents to work
                        reportAtPage.setGraphBeanName(reportBean.getGraphBeanName());

                        // The counter and last-page flag are updated before rendering, so this
                        // page's header and footer see its own number.
                        _currentPage++;
                        _isLastPage = _currentPage == _totalPages;

                        if (!_useDHTML)
                        {
                            renderPageHtmlMode(output, reportAtPage, reportBean.getViewMode());
                        }
                        else
                        {
                            // In DHTML mode, view mode 1 goes straight to renderGrid and any other
                            // mode to renderGraph. No page table is written in this mode.
                            if (reportBean.getViewMode() == 1)
                            {
                                renderGrid(output, reportAtPage);
                            }
                            else
                            {
                                renderGraph(output, reportAtPage);
                            }
                        }

                        // Records the row after this page's window; a window starting at row 51
                        // with 50 rows gives 101. The grid or graph window is read according to
                        // the view mode. After the loop, the value from the last page remains.
                        if (reportBean.getViewMode() == 1)
                        {
                            _currentRow = reportAtPage.getReportData().getResultWindow().getGridMaxRows() + reportAtPage.getReportData().getResultWindow().getGridStartRow();
                        }
                        else
                        {
                            _currentRow = reportAtPage.getReportData().getResultWindow().getGraphMaxRows() + reportAtPage.getReportData().getResultWindow().getGraphStartRow();
                        }

                        // View mode 3 with grid and graph on separate pages. After each graph
                        // page, the grid part of the same slice is printed as its own pages in
                        // static mode, or appended through renderGrid in DHTML mode.
                        if ((reportBean.getViewMode() == 3) && !_pb.getDisplayGridAndGraphSamePage())
                        {
                            // We want to display the Grid part of the page...
                            if (!_useDHTML)
                            {
                                // (USE THE STATIC RENDERING PATH)
                                // if there is no report page info in the grid
                                // report, default it to graph report settings
                                // if the rows/cols are more than the current.
                                int rowsPerPage = Integer.parseInt(_pb.getGridRowsPerPage());
                                // Grid rows and columns per page are capped at the graph page's
                                // values, so the grid pages only split the slice the graph page
                                // showed. For example, 40 grid rows per page with 25 per graph
                                // page becomes 25.
                                int colsPerPage = Integer.parseInt(_pb.getGridColsPerPage());

                                if (rowsPerPage > _rowsPerPage)
                                {
                                    rowsPerPage = _rowsPerPage;
                                }

                                if (colsPerPage > _colsPerPage)
                                {
                                    colsPerPage = _colsPerPage;
                                }

                                // set the report bean to render only the grid
                                // and apply a new report page info
                                // to the resulting report bean that grab the
                                // rows/cols per page we just computed
                                ReportPageInfo pageInfoGrid = reportAtPage.getReportPageInfo(2);

                                // The slice's own page info gets the grid page size. Its page set
                                // then tells how many grid pages the slice needs.
                                pageInfoGrid.setRowsPerPage(rowsPerPage);
                                pageInfoGrid.setColumnsPerPage(colsPerPage);

                                int pageYTotalGrid = pageInfoGrid.getPageSetHeight();
                                int pageXTotalGrid = pageInfoGrid.getPageSetWidth();

                                // now render the grid pages
                                for (int l = 0; l < pageYTotalGrid; l++)
                                {
                                    pageInfoGrid.setPageYPosition(l);

                                    for (int m = 0; m < pageXTotalGrid; m++)
                                    {
                                        pageInfoGrid.setPageXPosition(m);

                                        ReportBean pageBeanGrid = pageInfoGrid.getReportAtCurrentPage();
                                        // Each grid sub-page is forced to view mode 1 and given
                                        // the parent report's name. It is then rendered through
                                        // the same page template with viewMode 1.
                                        pageBeanGrid.setViewMode(1);
                                        pageBeanGrid.setName(reportBean.getName());

                                        // Grid sub-pages count toward the page number and
                                        // last-page check just like graph pages. This matches the
                                        // extra pages initTotalPages added.
                                        _currentPage++;
                                        _isLastPage = _currentPage == _totalPages;

                                        renderPageHtmlMode(output, pageBeanGrid, 1);
                                    }
                                }
                            }
                            else
                            {
                                // (USE THE DYNAMIC RENDERING PATH)
                                renderGrid(output, reportAtPage);
                            }
                        }
                    }
                }
            }
            catch (WebBeanException e)
            {
                // An exception stops the remaining pages but not the bottom of the document. The
                // error is written between two line breaks.
                Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());

                output.append("<BR />");

                displayError(output, PrintTransform.CLASS_NAME, METHOD_NAME, e, getDescriptor(811) + ":", e.getMessage());

                output.append("<BR />");
            }

            // Static mode adds previous/next links below the last page and then closes the body.
            // DHTML mode instead writes hidden header, footer and cover blocks and the script
            // variables.
            if (!_useDHTML)
            {
                renderLinksForMorePages(output, reportBean);
                renderHtmlBottomHtmlMode(output);
            }
            else
            {
                renderHtmlBottomDhtmlMode(output, reportBean);
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Opens the static document. The head holds the optional charset meta tag, the report name as
     * title and the page-break CSS. The BODY's background is the paper image from the image
     * resource folder. A failure reading the display name is logged, and the title is written
     * without the name.
     */
    public void renderHtmlTopHtmlMode(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderHtmlTopHtmlMode";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        output.append("<HTML>\n");
        output.append(" <HEAD>\n");
        
        renderMetaContentType(output);
        
        output.append("     <TITLE>");
        try
        {
            output.appendHtml(reportBean.getDisplayName());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());
        }
        output.append(". RalreRix Web.</TITLE>\n");
        // Both a PAGEBREAK element rule and a PAGEBREAKCLASS class are defined. renderPageHtmlMode
        // uses the element for MSIE 5.0 and the class for other browsers.
        output.append("     <STYLE TYPE=text/css><!--\n");
        output.append("         PAGEBREAK   {page-break-after: always}\n");
        output.append("         .PAGEBREAKCLASS {page-break-after: always}\n");
        output.append("     --></STYLE>\n");
        output.append(" </HEAD>\n");
        output.append(" <BODY class=\"mstrWeb\" onLoad=\"window.focus();\" BGCOLOR=#FFFFFF");
        output.append(" BACKGROUND=\"");
        // Without an app context, the background is the bare image file name. getBackgroundImage
        // fills the paper values on first use.
        if (_appContext != null)
        {
            output.append(_appContext.getResourcesFolder("Image"));
        }
        output.append(getBackgroundImage());
        output.append("\" TOPMARGIN=0 LEFTMARGIN=0 MARGINWIDTH=0 MARGINHEIGHT=0>");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Closes the body and document opened by renderHtmlTopHtmlMode; used in static mode only.
     */
    public void renderHtmlBottomHtmlMode(MarkupOutput output)
    {
        final String METHOD_NAME = "renderHtmlBottomHtmlMode";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output });
        }

        output.append(" </BODY>");
        output.append("</HTML>");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes one static paper page as a table sized to the paper width and height. It holds the
     * header, then a grid or graph chosen by viewMode (1 for grid, anything else graph), then the
     * footer. Only non-last pages get a break: wrapped in PAGEBREAK for MSIE 5.0, or given the
     * PAGEBREAKCLASS class otherwise.
     */
    public void renderPageHtmlMode(MarkupOutput output, ReportBean reportBean, int viewMode)
    {
        final String METHOD_NAME = "renderPageHtmlMode";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean, String.valueOf(viewMode) });
        }

        if (!_isLastPage && _isBrowserIE50)
        {
            output.append("<PAGEBREAK>\n");
        }

        // Paper width and height are strings such as "8.5" and "11.0", written unquoted as the
        // table size.
        output.append("\n<TABLE WIDTH=" + getPaperWidth() + " HEIGHT=" + getPaperHeight() + " BORDER=0 CELLPADDING=0 CELLSPACING=0");

        if (!_isLastPage && !_isBrowserIE50)
        {
            output.append(" CLASS=PAGEBREAKCLASS ");
        }
        output.append(">\n");

        // start header row
        output.append(" <TR>\n");
        // Header and footer rows ask for 1% of the height and the report row for 50%, so the
        // report row receives most of the page height.
        output.append("     <TD VALIGN=TOP HEIGHT=1%>\n");
        renderHeader(output, reportBean);
        output.append("     </TD>\n");
        output.append(" </TR>\n");
        // end header row

        // start grid/graph row (middle)
        output.append(" <TR>\n");
        output.append("     <TD VALIGN=TOP HEIGHT=50%><BR />\n");
        output.append("     <TABLE WIDTH=" + getPaperWidth() + " BORDER=0 CELLPADDING=0 CELLSPACING=0>\n");
        output.append("     <TR>\n");
        output.append("             <TD>\n");

        // output grid/graph
        if (viewMode == 1)
        {
            renderGrid(output, reportBean);
        }
        else
        {
            renderGraph(output, reportBean);
        }

        // end grid/graph row (middle)
        output.append("                 </TD>\n");
        output.append("     </TR>\n");
        output.append("     </TABLE>\n");
        output.append("     </TD>\n");
        output.append(" </TR>\n");

        // start footer row
        output.append(" <TR>\n");
        output.append("     <TD VALIGN=BOTTOM HEIGHT=1%><BR />\n");
        renderFooter(output, reportBean);
        output.append(" </TD>\n");
        output.append(" </TR>\n");
        // end footer row

        output.append("</TABLE>\n"); // end main Page template table

        if (!_isLastPage && _isBrowserIE50)
        {
            output.append("</PAGEBREAK>\n");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes the header table. It contains the admin HTML file (flag bit 1), then the user left,
     * center and right sections (bit 2, through renderUserHeader), then page-by info (bit 4, only
     * when messages exist). In DHTML mode the table is 100% wide, because it sits in a hidden div;
     * otherwise it is as wide as the paper.
     */
    public void renderHeader(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderHeader";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        output.append("\n<!------------ Start Header Section ------------>\n");

        output.append("\n<TABLE WIDTH=");

        if (_useDHTML)
        {
            output.append("100%");
        }
        else
        {
            output.append(getPaperWidth());
        }

        output.append(" BORDER=0 CELLPADDING=1 CELLSPACING=0 CLASS=print-text>\n");

        // Admin defined HTML section
        output.append(" <TR>\n");
        output.append("     <TD COLSPAN=3 VALIGN=TOP>\n");

        // The admin file is read from the resource cache under /html/. An empty path or missing
        // resource leaves the cell empty.
        if ((_pb.getPrintSectionFlags() & 1) > 0)
        {
            getFileContent(output, _pb.getAdminHeaderFilePath());
        }

        output.append("     </TD>\n");
        output.append(" </TR>\n");

        renderUserHeader(output, reportBean);

        // Page by
        output.append(" <TR>\n");
        output.append("     <TD ALIGN=LEFT COLSPAN=3 VALIGN=TOP>\n");
        output.append("         <BR />\n");
        if ((_pb.getPrintSectionFlags() & 4) > 0 && _messages != null)
        {
            PrintBeanHelper.renderPagebyInfo(output, reportBean, _pb.getStylePagebyInfo(), _messages);
        }
        output.append("     </TD>\n");
        output.append(" </TR>\n");

        // Close resulting table
        output.append("</TABLE>\n");
        output.append("\n<!------------ End Header Section ------------>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Emits the three header cells only when flag bit 2 is set. Each cell's width is the inch
     * value from initHeaderFooterSectionsWidth. Its text passes through
     * resolveHeaderFooterSection, so &[Page] becomes this page's number in static mode.
     */
    public void renderUserHeader(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderUserHeader";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        // Header left/center/right sections
        if ((_pb.getPrintSectionFlags() & 2) > 0)
        {
            output.append(" <TR>\n");
            output.append("     <TD ALIGN=LEFT VALIGN=TOP STYLE=\"word-wrap:break-word;width:");
            output.append(_headerLeftSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_headerLeftSection));
            output.append("     \n</TD>\n");

            output.append("     <TD ALIGN=CENTER VALIGN=TOP STYLE=\"word-wrap:break-word;width:");
            output.append(_headerCenterSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_headerCenterSection));
            output.append("     \n</TD>\n");

            output.append("     <TD ALIGN=RIGHT VALIGN=TOP STYLE=\"word-wrap:break-word;width:");
            output.append(_headerRightSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_headerRightSection));
            output.append("     \n</TD>\n");

            output.append(" </TR>\n");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }

    }

    /**
     * Final per-page pass over a section. Static mode replaces &[Page] with _currentPage, so "Page
     * &[Page] of 12" on the third page becomes "Page 3 of 12"; DHTML mode leaves the token in
     * place. Unless allowHTML returns true, the whole result is HTML-encoded, including values
     * substituted earlier.
     */
    private String resolveHeaderFooterSection(String pSection)
    {
        final String METHOD_NAME = "resolveHeaderFooterSection";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { pSection });
        }

        String result = pSection;
        if (!_useDHTML)
        {
            result = StringUtils.replaceString(pSection, "&[Page]", String.valueOf(_currentPage));
        }

        if (!allowHTML())
        {
            result = HTMLHelper.encode(result);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, result);
        }
        return result;
    }

    /**
     * Render this bean out as a regular grid (normal rendering).
     * 
     * @param output the markupoutput object to write to
     */
    public void renderGrid(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderGrid";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        output.append("\n<!------------ Start Grid Report Section ------------>\n");

        // When the bean has no grid style name, only the start and end markers are written. In
        // DHTML mode a hidden form precedes the grid. The exception is view mode 3 with grid and
        // graph on the same page, where renderGraph has already written the form that carries the
        // image URL.
        if (_pb.getStyleGrids().length() > 0)
        {
            if (_useDHTML)
            {
                // DHTML Rendering
                // Html Form
                if (reportBean.getViewMode() != 3 || !_pb.getDisplayGridAndGraphSamePage())
                {
                    renderHtmlFormForDhtmlComponent(output, reportBean, "");
                }

            }

            try
            {
                // HTML rendering
                ViewBean viewBean = reportBean.getViewBean();

                // The object returned by BeanHelper.addStyle exposes the transform whose
                // parameters are adjusted. uniqueReportId is set to UniqueReportID plus the
                // current form index, so the grid matches the form just written, for example
                // formReport2 with UniqueReportID2.
                FormalParameters gridFormalParams = BeanHelper.addStyle(viewBean, _pb.getStyleGrids()).getTransform().getFormalParams();

                if (gridFormalParams.containsFormalParameter("uniqueReportId"))
                {
                    gridFormalParams.getFormalParameter("uniqueReportId").setValue("UniqueReportID" + String.valueOf(_uniqueReportIdIndex));
                }

                // A GUI component wraps the view bean with the same grid style and renders it into
                // the output. A WebBeanException is logged and shown inline without stopping the
                // page.
                GuiComponent gridPageByGUIBean = GuiElementFactory.getInstance().newGuiComponent(_appContext);

                gridPageByGUIBean.setWebComponent(viewBean);
                gridPageByGUIBean.setStyle(_pb.getStyleGrids());

                gridPageByGUIBean.renderElement(output);
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, "EXCEPTION", e);

                displayError(output, PrintTransform.CLASS_NAME, METHOD_NAME, e);
            }
        }

        output.append("\n<!------------ End Grid Report Section ------------>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Render this bean out as a regular graph (normal rendering).
     * 
     * @param output the markupoutput object to write to
     */
    public void renderGraph(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderGraph";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        try
        {
            // Static mode renders the graph with the graph style, sized to the fitted width and
            // height. DHTML mode instead builds an image URL and writes it into a hidden form. In
            // both modes, view mode 3 on the same page then appends the grid.
            ViewBean viewBean = reportBean.getViewBean();

            if (!_useDHTML)
            {
                // (USE THE STATIC RENDERING PATH)
                output.append("\n<!------------ Start Graph Report Section ------------>\n");

                // Without a graph style name, static mode writes only the section markers. Each
                // size parameter is set only if the style's transform declares it, so a style
                // lacking a parameter is left as it is.
                if (_pb.getStyleGraphs().length() > 0)
                {
                    FormalParameters graphFormalParams = BeanHelper.addStyle(viewBean, _pb.getStyleGraphs()).getTransform().getFormalParams();

                    if (graphFormalParams.containsFormalParameter("shrinkGraphToWidth"))
                    {
                        graphFormalParams.getFormalParameter("shrinkGraphToWidth").setValue(getGraphMaxWidth(reportBean));
                    }
                    if (graphFormalParams.containsFormalParameter("shrinkGraphToHeight"))
                    {
                        graphFormalParams.getFormalParameter("shrinkGraphToHeight").setValue(getGraphMaxHeight(reportBean));
                    }
                    if (graphFormalParams.containsFormalParameter("graphWidth"))
                    {
                        graphFormalParams.getFormalParameter("graphWidth").setValue(getGraphMaxWidth(reportBean));
                    }
                    if (graphFormalParams.containsFormalParameter("graphHeight"))
                    {
                        graphFormalParams.getFormalParameter("graphHeight").setValue(getGraphMaxHeight(reportBean));
                    }

                    // If the following switch is true, and the graph has the "grid and
                    // graph same page" mode,
                    // then the grid MUST be also rendered inside the page block !!
                    if ((reportBean.getViewMode() == 3) && _pb.getDisplayGridAndGraphSamePage())
                    {
                        // In the combined same-page mode, the graph transform is told to show grid
                        // and graph together and which grid style to use.
                        if (graphFormalParams.containsFormalParameter("showGridGraphMode"))
                        {
                            graphFormalParams.getFormalParameter("showGridGraphMode").setValue(Boolean.TRUE);
                        }
                        if (graphFormalParams.containsFormalParameter("gridStyle"))
                        {
                            graphFormalParams.getFormalParameter("gridStyle").setValue(_pb.getStyleGrids());
                        }
                    }

                    GuiComponent graphPageByGUIBean = GuiElementFactory.getInstance().newGuiComponent(_appContext);

                    graphPageByGUIBean.setWebComponent(viewBean);
                    graphPageByGUIBean.setStyle(_pb.getStyleGraphs());

                    graphPageByGUIBean.renderElement(output);
                }

                output.append("\n<!------------ End Graph Report Section ------------>\n");
            }
            else
            {
                // (USE THE DYNAMIC RENDERING PATH)
                ParameterBuilder uriSB = newURIBuilder();
                // The URL targets the root bean by name, and the graph bean adds its own state.
                // Event 3056 then carries the fitted width as argument 3042 and the fitted height
                // as argument 3043, both as strings.
                uriSB.setTargetBase(_pb.getRoot().getName());

                // build the graph URL
                viewBean.getGraphBean().addChildStateInfo(uriSB, 0);

                WebEvent we = viewBean.getWebEvent(3056);
                we.setArgumentValue(3042, String.valueOf(getGraphMaxWidth(reportBean)));
                we.setArgumentValue(3043, String.valueOf(getGraphMaxHeight(reportBean)));
                uriSB.addEventInfo(we, 368, 0);

                // A non-empty image URL makes renderHtmlFormForDhtmlComponent also write the image
                // size fields and any graph error.
                renderHtmlFormForDhtmlComponent(output, reportBean, uriSB.toString());
            }

            // output the grid report if it is grid and graph same page mode.
            if (reportBean.getViewMode() == 3 && _pb.getDisplayGridAndGraphSamePage())
            {
                // In the combined same-page mode, the grid follows the graph after a line break,
                // in both rendering modes.
                output.append("<BR />\n");
                renderGrid(output, reportBean);
            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, "EXCEPTION", e);

            displayError(output, PrintTransform.CLASS_NAME, METHOD_NAME, e);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes the cover page: the total row and column counts with their labels and, when messages
     * exist, the filter details. In static mode it is wrapped in a full paper-page table with
     * header and footer and, unlike report pages, always gets a page break. In DHTML mode only the
     * inner SPAN is written, and renderHtmlBottomDhtmlMode places it in divCover.
     */
    public void renderCoverPage(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderCoverPage";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        if (!_useDHTML)
        {
            if (_isBrowserIE50)
            {
                output.append("<PAGEBREAK>\n");
            }

            output.append("\n<TABLE WIDTH=" + getPaperWidth() + " HEIGHT=" + getPaperHeight() + " BORDER=0 CELLPADDING=0 CELLSPACING=0");

            if (!_isBrowserIE50)
            {
                output.append(" CLASS=PAGEBREAKCLASS ");
            }
            output.append(">\n");

            // start header row
            output.append(" <TR>\n");
            output.append("     <TD VALIGN=TOP HEIGHT=1%>\n");

            // Header section
            renderHeader(output, reportBean);
            output.append("     </TD>\n");
            output.append(" </TR>\n");
            // end header row

            // start grid/graph row (middle)
            output.append(" <TR>\n");
            output.append("     <TD VALIGN=TOP HEIGHT=50%><BR />\n");
        }

        // output cover page description
        output.append(" <SPAN class=print-text>\n");

        output.append("             <BR />\n");
        output.append("             <SPAN CLASS=\"highlighted\">");
        // Descriptor strings label the two counts, which PrintBeanHelper computes from the report
        // bean.
        output.append(getDescriptor(648));
        output.append("</SPAN> ");
        output.append(String.valueOf(PrintBeanHelper.getReportTotalRows(reportBean)));
        output.append("             \n<BR /><BR />\n");
        output.append("             <SPAN CLASS=\"highlighted\">");
        output.append(getDescriptor(649));
        output.append("</SPAN> ");
        output.append(String.valueOf(PrintBeanHelper.getReportTotalCols(reportBean)));
        output.append("             \n<BR /><BR />\n");

        // output report filters
        if (_messages != null)
        {
            output.append("             \n<BR /><BR />\n");
            PrintBeanHelper.renderFilterDetails(output, reportBean, _messages);
        }

        output.append(" </SPAN>\n");

        if (!_useDHTML)
        {
            output.append("     \n</TD>\n");
            output.append(" </TR>\n");
            // end grid/graph row (middle)

            // start footer row
            output.append(" <TR>\n");
            output.append("     <TD VALIGN=BOTTOM HEIGHT=1%><BR />\n");
            // Footer section
            renderFooter(output, reportBean);
            output.append("     </TD>\n");
            output.append(" </TR>\n");
            // end footer row

            output.append("</TABLE>\n"); // end main Page template table
            if (_isBrowserIE50)
            {
                output.append("</PAGEBREAK>\n");
            }
        }
    }

    /**
     * Writes the footer table, the header's layout in reverse order: user footer sections first
     * (bit 0x20), then the admin footer file (bit 0x10). The width is 100% in DHTML mode and the
     * paper width otherwise.
     */
    public void renderFooter(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderFooter";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        output.append("\n<!------------ Start Footer Section ------------>\n");

        output.append("\n<TABLE WIDTH=");
        if (_useDHTML)
        {
            output.append("100%");
        }
        else
        {
            output.append(getPaperWidth());
        }
        output.append(" BORDER=0 CELLPADDING=1 CELLSPACING=0 CLASS=print-text>\n");

        // User Footer sections
        renderUserFooter(output, reportBean);

        // Admin defined HTML section
        output.append(" <TR>\n");
        output.append("     <TD COLSPAN=3 VALIGN=BOTTOM>\n");
        if ((_pb.getPrintSectionFlags() & 0x10) > 0)
        {
            getFileContent(output, _pb.getAdminFooterFilePath());
        }
        output.append("     </TD>\n");
        output.append(" </TR>\n");

        // Close resulting table
        output.append("</TABLE>\n");
        output.append("\n<!------------ End Footer Section ------------>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes the three footer cells bottom-aligned, with widths from
     * initHeaderFooterSectionsWidth. As in the header, each text goes through
     * resolveHeaderFooterSection for the current page.
     */
    public void renderUserFooter(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderUserFooter";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        if ((_pb.getPrintSectionFlags() & 0x20) > 0)
        {
            // Footer left/center/right sections
            output.append(" <TR>\n");
            output.append("     <TD ALIGN=LEFT VALIGN=BOTTOM STYLE=\"word-wrap:break-word;width:");
            output.append(_footerLeftSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_footerLeftSection));
            output.append("     \n</TD>\n");
            output.append("     <TD ALIGN=CENTER VALIGN=BOTTOM STYLE=\"word-wrap:break-word;width:");
            output.append(_footerCenterSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_footerCenterSection));
            output.append("     \n</TD>\n");
            output.append("     <TD ALIGN=RIGHT VALIGN=BOTTOM STYLE=\"word-wrap:break-word;width:");
            output.append(_footerRightSectionWidth);
            output.append("in;\">\n");
            output.append(resolveHeaderFooterSection(_footerRightSection));
            output.append("     \n</TD>\n");
            output.append(" </TR>\n");
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Opens the DHTML document with the charset meta tag and the print-preview scripts from the
     * JavaScript resource folder. It adds screen-only styles for fetch links and page borders. The
     * BODY calls window.print() on load when the bean asks for the print dialog. divReport is left
     * open and hidden for the page loop to fill; renderHtmlBottomDhtmlMode closes it.
     */
    public void renderHtmlTopDhtmlMode(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderHtmlTopDhtmlMode";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        String scriptRoot = "";
        if (_appContext != null)
        {
            scriptRoot = _appContext.getResourcesFolder("JavaScript");
        }

        output.append("<HTML>\n");
        output.append(" <HEAD>\n");
        
        renderMetaContentType(output);
        
        HTMLHelper.appendScriptTag(output, _appContext, scriptRoot + "DHTML.js");
        output.append("\n");
        HTMLHelper.appendScriptTag(output, _appContext, scriptRoot + "printPreview.js");
        output.append("\n");
        HTMLHelper.appendScriptTag(output, _appContext, scriptRoot + "GridGlobals.js");
        output.append("\n");
        HTMLHelper.appendScriptTag(output, _appContext, scriptRoot + "printPreview2.js");
        output.append("\n");
        // The first style block hides .divFetchLinks and the MEDIA=screen block shows it again, so
        // fetch links appear on screen but not on paper.
        output.append("     <STYLE TYPE=text/css>\n");
        output.append("         .fetchLinks {font-family: Verdana,Arial,Microsoft Sans Serif; font-size: .95em; font-weight: bold;}\n");
        output.append("         .divFetchLinks {display: none; visibility: hidden;}\n");
        output.append("     </STYLE>\n");
        output.append("     <STYLE TYPE=text/css MEDIA=screen>\n");
        output.append("         .pageImage {border: 1pt solid #CCCCCC;}\n");
        output.append("         .divFetchLinks {display: block; visibility: visible;}\n");
        output.append("     </STYLE>\n");
        HTMLHelper.appendScriptTag(output, _appContext, scriptRoot + "mstr/core.js");
        output.append("\n");

        output.append(" </HEAD>\n");
        output.append(" <BODY class=\"mstrWeb\" BGCOLOR=#FFFFFF ");
        if (_pb.getDisplayPopupPrintDialog())
        {
            output.append(" onLoad=\"window.print();\" ");
        }
        output.append(" TOPMARGIN=0 LEFTMARGIN=0 MARGINHEIGHT=0 MARGINWIDTH=0>\n");
        output.append("     <!-- REPORT -->");
        // divReport is absolutely positioned behind the page content and hidden. It stays open
        // after this method returns.
        output.append("     <DIV ID=divReport STYLE=\"position: absolute; z-index: -1; display: block; visibility: hidden\">");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Closes divReport, then writes a hidden block holding a 1in by 1in div, the header, the
     * footer and the optional cover. It ends with a script that sets page geometry, fetch targets,
     * texts and scaling options and then calls supermain(). Every variable must be assigned before
     * that final call.
     */
    public void renderHtmlBottomDhtmlMode(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderHtmlBottomDhtmlMode";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        output.append("     </DIV>\n");

        // Border definition
        output.append("     <DIV STYLE=\"position: absolute; z-index: -1; display: block; visibility: hidden\">\n");
        output.append("     <DIV ID=divOneInch STYLE=\"width: 1in; height: 1in\"></DIV>\n");

        // HEADER
        output.append("     <!-- HEADER -->\n");
        output.append("     <DIV ID=divPageHeader>\n");
        // Header and footer are rendered once here. Because _useDHTML is true, &[Page], &[NPages],
        // &[Date] and &[Time] are left as tokens in them.
        renderHeader(output, reportBean);
        output.append("     </DIV>\n");

        // FOOTER
        output.append("     <!-- FOOTER -->\n");
        output.append("     <DIV ID=divPageFooter>\n");
        renderFooter(output, reportBean);
        output.append("     </DIV>\n");

        // COVER PAGE
        if (_pb.getDisplayCoverPage())
        {
            output.append("     <!-- COVER PAGE -->\n");
            output.append("     <DIV ID=divCover>\n");
            renderCoverPage(output, reportBean);
            output.append("     </DIV>\n");
        }
        output.append("     </DIV>\n");

        // render report section
        output.append("     <SCRIPT LANGUAGE=JavaScript>\n");
        output.append("     <!--\n");
        output.append("             BROWSER_MARGIN_LEFT_INCHES = ");
        // Margins go through toJSNumber, so "0,75" becomes 0.75 and an unparseable value becomes
        // 0, which keeps the script syntactically valid.
        output.append(toJSNumber(_pb.getMarginSizeLeft()));
        output.append(";\n");
        output.append("             BROWSER_MARGIN_RIGHT_INCHES = ");
        output.append(toJSNumber(_pb.getMarginSizeRight()));
        output.append(";\n");
        output.append("             BROWSER_MARGIN_TOP_INCHES = ");
        output.append(toJSNumber(_pb.getMarginSizeTop()));
        output.append(";\n");
        output.append("             BROWSER_MARGIN_BOTTOM_INCHES = ");
        output.append(toJSNumber(_pb.getMarginSizeBottom()));
        output.append(";\n");

        // Page height and width are emitted as script expressions, for example "11.0 -
        // BROWSER_MARGIN_TOP_INCHES - BROWSER_MARGIN_BOTTOM_INCHES". The browser evaluates them
        // from the margins just assigned. Commas in the paper size become dots.
        output.append("             PAGE_HEIGHT_INCHES = ");
        output.append(StringUtils.replaceString(getPaperHeight(), ",", "."));
        output.append(" - BROWSER_MARGIN_TOP_INCHES - BROWSER_MARGIN_BOTTOM_INCHES;\n");
        output.append("             PAGE_WIDTH_INCHES = ");
        output.append(StringUtils.replaceString(getPaperWidth(), ",", "."));
        output.append("- BROWSER_MARGIN_LEFT_INCHES - BROWSER_MARGIN_RIGHT_INCHES;\n");

        output.append("             PAGE_MARGIN_TOP_INCHES = ");
        output.append(toJSNumber(_pb.getHeaderSize()));
        output.append(";\n");
        output.append("             PAGE_MARGIN_BOTTOM_INCHES = ");
        output.append(toJSNumber(_pb.getFooterSize()));
        output.append(";\n");

        // Header and footer are always included; only the cover flag depends on the bean.
        output.append("             INCLUDE_HEADER = 1;\n");
        output.append("             INCLUDE_FOOTER = 1;\n");

        if (_pb.getDisplayCoverPage())
        {
            output.append("             INCLUDE_COVER = 1;\n");
        }
        else
        {
            output.append("             INCLUDE_COVER = 0;\n");
        }

        int currentPagebyOrdinal;
        boolean hasNextPage = false;
        try
        {
            // currentPagebyOrdinal is the page-by count minus the current ordinal; 5 entries at
            // ordinal 2 leaves 3. A WebBeanException is logged and leaves hasNextPage false, so
            // only the row check decides.
            currentPagebyOrdinal = reportBean.getReportPageInfo().getPageByCount() - _pb.getCurrentPagebyOrdinal(reportBean);
            // A next page-by exists only when entries remain, page-by expansion is on and the
            // report's page-by is not empty.
            hasNextPage = currentPagebyOrdinal > 0 && (_pb.getExpandPageByFields() && !PrintBeanHelper.isReportPageByEmpty(reportBean));
        }
        catch (WebBeanException e)
        {
            // Internal error in getting the page by information, log warning
            // it does not effect other printable preview operation;
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }
        // _currentRow is the row after the last rendered page, and while it is within the total
        // rows another block remains. For example, 101 with 250 rows means a next block starting
        // at row 101.
        boolean hasNextRow = _currentRow <= PrintBeanHelper.getReportTotalRows(reportBean);
        if (hasNextRow || hasNextPage)
        {
            // The next row takes precedence: argument 38001 gets the next start row and 38002
            // keeps the current page-by ordinal. Otherwise 38002 moves to the next ordinal and
            // 38001 restarts at 1.
            WebEvent event = _pb.getWebEvent(38001);

            if (hasNextRow)
            {
                event.setArgumentValue(38001, String.valueOf(_currentRow));
                event.setArgumentValue(38002, String.valueOf(_pb.getCurrentPagebyOrdinal(reportBean)));
                output.append("             INDEX_FETCH_NEXT = ");
                output.append(String.valueOf(_currentRow));
                output.append(";\n");
            }
            else
            {
                event.setArgumentValue(38002, String.valueOf(_pb.getCurrentPagebyOrdinal(reportBean) + 1));
                event.setArgumentValue(38001, "1");
                output.append("             INDEX_FETCH_NEXT = 1;\n");
            }

            output.append("             INDEX_PAGEBY_NEXT = -1;\n");
            output.append("             URL_FOR_FETCH_LINKS = '");

            // report is already set with the pageby, so remove those states
            // out of the bean before computing the URL
            for (int ii = 0; ii < reportBean.getChildCount(); ii++)
            {
                reportBean.removeChild(reportBean.getChild(ii).getName());
            }

            // The event is encoded into a fresh URI builder and written inside single quotes as
            // URL_FOR_FETCH_LINKS.
            ParameterBuilder directSB = newURIBuilder();
            directSB.addEventInfo(event, 880, 0);
            output.append(directSB.toString());
            output.append("';\n");
        }
        else
        {
            output.append("             INDEX_FETCH_NEXT = -1;\n");
            output.append("             INDEX_PAGEBY_NEXT = -1;\n");
        }

        // output the text links (only need fetch next)
        output.append("             DESC_LINK_NEXT = '");
        // Descriptor texts go through appendJS because they sit inside single-quoted script
        // strings.
        output.appendJS(getDescriptor(2451));
        output.append("';\n");
        output.append("             DESC_ERROR_UNABLE_TO_FIT = '");
        output.appendJS(getDescriptor(2449));
        output.append("';\n");
        output.append("             DESC_ERROR_RENDERING = '");
        output.appendJS(getDescriptor(2450));
        output.append("';\n");

        // check if the grid and graph are on the same page
        if (_pb.getDisplayGridAndGraphSamePage())
        {
            output.append("             GRAPH_AND_GRID_SAME_PAGE = 1;\n");
        }
        else
        {
            output.append("             GRAPH_AND_GRID_SAME_PAGE = -1;\n");
        }
        // Scaling variables are written only for grid output: view mode 1, or mode 3 with grid and
        // graph on separate pages. ZOOM_FONTS is written when the scaling option is "0" or neither
        // fit flag is on. Option "1" also writes both fit flags. With option "1" and only
        // fit-columns on, the output is FIT_TO_PAGE_HORIZONTAL = 1, FIT_TO_PAGE_VERTICAL = 0, and
        // no ZOOM_FONTS.
        if (reportBean.getViewMode() == 1 || (reportBean.getViewMode() == 3 && !_pb.getDisplayGridAndGraphSamePage()))
        {
            if (_pb.getScalingOption().equals("0") || (!_pb.getFitColsToPage() && !_pb.getFitRowsToPage()))
            {
                output.append("             ZOOM_FONTS = ");
                output.append(toJSNumber(_pb.getShrinkFontPercentage()));
                output.append(";\n");
            }
            if (_pb.getScalingOption().equals("1"))
            {
                if (_pb.getFitColsToPage())
                {
                    output.append("             FIT_TO_PAGE_HORIZONTAL = 1;\n");
                }
                else
                {
                    output.append("             FIT_TO_PAGE_HORIZONTAL = 0;\n");
                }

                if (_pb.getFitRowsToPage())
                {
                    output.append("             FIT_TO_PAGE_VERTICAL = 1;\n");
                }
                else
                {
                    output.append("             FIT_TO_PAGE_VERTICAL = 0;\n");
                }
            }
        }

        // Add new variable for pageby, to account for the PageBy
        // issue selecting page number from header
        if (isTrue(countPreviousBlockPages))
        {
            // The countPreviousBlockPages parameter, true by default, reaches the script as
            // COUNT_PREVIOUS_PAGES.
            output.append("             COUNT_PREVIOUS_PAGES = 1;\n");
        }
        else
        {
            output.append("             COUNT_PREVIOUS_PAGES = 0;\n");
        }

        // call the main function
        output.append("             supermain();\n");

        output.append("     //-->\n");
        output.append("     </SCRIPT>\n");

        output.append(" </BODY>\n");
        output.append("</HTML>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes one hidden form per DHTML report component, incrementing _uniqueReportIdIndex first
     * so forms are named formReport1, formReport2 and so on. The form always carries the report
     * name. Given an image URL, it also carries the image source, the fitted width and height and,
     * when PrintBeanHelper reports one, the graph error text. A failure reading the display name
     * leaves the name empty.
     */
    private void renderHtmlFormForDhtmlComponent(MarkupOutput output, ReportBean reportBean, String imageURL)
    {
        final String METHOD_NAME = "renderHtmlFormForDhtmlComponent";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean, imageURL });
        }

        String errorToReport = "";
        _uniqueReportIdIndex++;

        output.append("\n<FORM NAME=\"formReport");
        output.append(String.valueOf(_uniqueReportIdIndex));
        output.append("\">\n");

        // Render form fields (for the report name and the new image report path)
        String reportName = "";

        // Get the report name using the getDisplayName method
        try
        {
            reportName = reportBean.getDisplayName();
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());
        }

        HTMLHelper.newInputHidden("reportName", reportName, newNamespaceEncoder()).render(output);

        if (imageURL.length() > 0)
        {
            HTMLHelper.newInputHidden("imageSrc", imageURL, newNamespaceEncoder()).render(output);
            HTMLHelper.newInputHidden("imageWidth", String.valueOf(getGraphMaxWidth(reportBean)), newNamespaceEncoder()).render(output);
            HTMLHelper.newInputHidden("imageHeight", String.valueOf(getGraphMaxHeight(reportBean)), newNamespaceEncoder()).render(output);

            errorToReport = PrintBeanHelper.getErrorInGraphReport(reportBean, _messages, getAppContext().getAppSessionManager().getActiveSession());

            if (errorToReport.length() > 0)
            {
                HTMLHelper.newInputHidden("errorGraph", errorToReport, newNamespaceEncoder()).render(output);
            }

        }
        output.append("</FORM>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }

    }

    /**
     * Static-mode navigation: a table as wide as the paper, with a previous link on the left and a
     * next link on the right. Both links reuse the same event from the bean. Each branch sets the
     * arguments it needs, removes and invalidates child state, and renders an anchor for the
     * event.
     */
    private void renderLinksForMorePages(MarkupOutput output, ReportBean reportBean)
    {
        final String METHOD_NAME = "renderLinksForMorePages";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, reportBean });
        }

        // report is already set with the pageby, so remove those states out
        // of the bean before computing the URL
        for (int i = 0; i < reportBean.getChildCount(); i++)
        {
            reportBean.removeChild(reportBean.getChild(i).getName());
        }
        WebEvent event = _pb.getWebEvent(38001);
        // The event manager is told the rendering mode before generateAnchor builds any link.
        getEventManager().setUseDhtml(_useDHTML);

        Tag htmlFet = null;

        boolean hasPreviousPage = false;
        boolean hasNextPage = false;
        try
        {
            // Page-by navigation needs page-by expansion on and a non-empty page-by. A previous
            // entry exists when the current ordinal is not 1, and a next one when ordinals remain.
            // On a WebBeanException both stay false.
            hasPreviousPage = _pb.getCurrentPagebyOrdinal(reportBean) != 1 && (_pb.getExpandPageByFields() && !PrintBeanHelper.isReportPageByEmpty(reportBean));
            hasNextPage = reportBean.getReportPageInfo().getPageByCount() - _pb.getCurrentPagebyOrdinal(reportBean) > 0 && (_pb.getExpandPageByFields() && !PrintBeanHelper.isReportPageByEmpty(reportBean));
        }
        catch (WebBeanException e)
        {
            // Internal error in getting the page by information, log warning
            // it does not effect other printable preview operation;
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }
        // A previous block exists when printing did not start at row 1. A next block exists while
        // the row after the last rendered page is within the total rows.
        boolean hasPreviousRow = Integer.parseInt(_pb.getStartRow()) > 1;
        boolean hasNextRow = _currentRow <= PrintBeanHelper.getReportTotalRows(reportBean);

        output.append("\n<TABLE WIDTH=");
        output.append(getPaperWidth());
        output.append(">\n");
        output.append(" <TR>\n");
        output.append("     <TD ALIGN=LEFT>\n");
        if (hasPreviousRow || hasPreviousPage)
        {
            if (hasPreviousRow)
            {
                // The previous block starts at the current start minus the block size; start 101
                // with 50 rows per block gives 51. Without a previous row block, the link moves to
                // the previous page-by ordinal from row 1.
                event.setArgumentValue(38001, String.valueOf(Integer.parseInt(_pb.getStartRow()) - _pb.getRowsPerBlock(reportBean)));
            }
            else
            {
                event.setArgumentValue(38002, String.valueOf(_pb.getCurrentPagebyOrdinal(reportBean) - 1));
                event.setArgumentValue(38001, "1");
            }

            // report is already set with the pageby, so remove those states
            // out of the bean before computing the URL
            for (int i = 0; i < reportBean.getChildCount(); i++)
            {
                reportBean.removeChild(reportBean.getChild(i).getName());
            }
            reportBean.invalidateChildrenState();

            htmlFet = generateAnchor(event);
            htmlFet.addTextChild(getDescriptor(2452));
            htmlFet.render(output);
            output.append("\n");
        }
        output.append("     </TD>\n");
        output.append("     <TD ALIGN=RIGHT>\n");
        if (hasNextRow || hasNextPage)
        {
            if (hasNextRow)
            {
                // Uses the same rule as the DHTML fetch target: continue at _currentRow in the
                // same page-by, otherwise go to the next page-by from row 1.
                event.setArgumentValue(38001, String.valueOf(_currentRow));
                event.setArgumentValue(38002, String.valueOf(_pb.getCurrentPagebyOrdinal(reportBean)));
            }
            else
            {
                event.setArgumentValue(38002, String.valueOf(_pb.getCurrentPagebyOrdinal(reportBean) + 1));
                event.setArgumentValue(38001, "1");
            }

            // report is already set with the pageby, so remove those states
            // out of the bean before computing the URL
            for (int i = 0; i < reportBean.getChildCount(); i++)
            {
                reportBean.removeChild(reportBean.getChild(i).getName());
            }
            reportBean.invalidateChildrenState();

            htmlFet = generateAnchor(event);
            htmlFet.addTextChild(getDescriptor(2451));
            htmlFet.render(output);
            output.append("\n");
        }

        output.append("     </TD>\n");
        output.append(" </TR>\n");
        output.append("</TABLE>\n");

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Lazy getter. An empty _paperWidth triggers initPaperValues, which also fills the height and
     * background image, so the three getters can be called in any order.
     */
    private String getPaperWidth()
    {
        final String METHOD_NAME = "getPaperWidth";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        if (_paperWidth.length() == 0)
        {
            initPaperValues();
        }
        String rtn = _paperWidth;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, rtn);
        }
        return rtn;
    }

    private String getPaperHeight()
    {
        final String METHOD_NAME = "getPaperHeight";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        if (_paperHeight.length() == 0)
        {
            initPaperValues();
        }
        String rtn = _paperHeight;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, rtn);
        }
        return rtn;
    }

    private String getBackgroundImage()
    {
        final String METHOD_NAME = "getBackgroundImage";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        if (_backgroundImage.length() == 0)
        {
            initPaperValues();
        }
        String rtn = _backgroundImage;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, rtn);
        }
        return rtn;
    }

    /**
     * Parses the bean's paper size string: the name comes before the first comma, the width
     * between the first and last comma, the height after the last comma. In portrait,
     * "Letter,8.5,11" gives width "8.5", height "11.0" and image PaperLetterPortrait.gif. Any
     * orientation option other than "0" swaps width and height and uses the Landscape image.
     */
    private void initPaperValues()
    {
        final String METHOD_NAME = "initPaperValues";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }

        // the paper size has the form "name,width,height"
        String sPaperSize = _pb.getPaperSize();
        double virtualPageWidth = Double.parseDouble(sPaperSize.substring(sPaperSize.indexOf(",") + 1, sPaperSize.lastIndexOf(",")));
        double virtualPageHeight = Double.parseDouble(sPaperSize.substring(sPaperSize.lastIndexOf(",") + 1));
        String pPaperName = sPaperSize.substring(0, sPaperSize.indexOf(","));

        if (_pb.getPaperOrientationOption().equals("0")) // Portrait
        {
            _paperWidth = String.valueOf(virtualPageWidth);
            _paperHeight = String.valueOf(virtualPageHeight);
            _backgroundImage = "Paper" + pPaperName + "Portrait.gif";
        }
        else
        // Landscape
        {
            _paperWidth = String.valueOf(virtualPageHeight);
            _paperHeight = String.valueOf(virtualPageWidth);
            _backgroundImage = "Paper" + pPaperName + "Landscape.gif";
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Reads allowHTMLOnPrintHeaders from the system default preferences on each call. Only the
     * value "1" allows HTML; a missing or different value makes header and footer text get
     * encoded. If reading the preferences throws PreferencesException, the true default stands.
     */
    private boolean allowHTML()
    {
        final String METHOD_NAME = "allowHTML";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        boolean rtn = true;
        try
        {
            String value = PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("allowHTMLOnPrintHeaders");
            if (value == null || !value.equals("1"))
            {
                rtn = false;
            }
        }
        catch (PreferencesException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, "EXCEPTION", e);
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, String.valueOf(rtn));
        }
        return rtn;
    }

    /**
     * Lazy getter in which 0 means not computed, so a fit that yields 0 is recomputed on every
     * call. initGraphWidthAndHeight fills both maxima at once.
     */
    private int getGraphMaxWidth(ReportBean reportBean)
    {
        final String METHOD_NAME = "getGraphMaxWidth";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { reportBean });
        }
        if (_graphMaxWidth == 0)
        {
            initGraphWidthAndHeight(reportBean);
        }
        int rtn = _graphMaxWidth;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, String.valueOf(rtn));
        }
        return rtn;
    }

    private int getGraphMaxHeight(ReportBean reportBean)
    {
        final String METHOD_NAME = "getGraphMaxHeight";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { reportBean });
        }
        if (_graphMaxHeight == 0)
        {
            initGraphWidthAndHeight(reportBean);
        }
        int rtn = _graphMaxHeight;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, String.valueOf(rtn));
        }
        return rtn;
    }

    /**
     * Fits the graph into the printable area. Each margin defaults to 0.75 inch unless the bean
     * gives one. Margins plus a half-inch buffer are truncated to whole inches, and the remaining
     * paper inches, also truncated, are multiplied by dpiConversion. The graph size comes from
     * user input when the graph size option is "2", otherwise from the report's graph properties.
     */
    private void initGraphWidthAndHeight(ReportBean reportBean)
    {
        final String METHOD_NAME = "initGraphWidthAndHeight";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { reportBean });
        }

        // intermediate variables
        double marginTop = 0.75;
        double marginBottom = 0.75;
        double marginLeft = 0.75;
        double marginRight = 0.75;
        double titleHeight = 0.5; // half inch buffer

        if (_pb.getMarginSizeTop().length() > 0)
        {
            try
            {
                // A value that fails plain parsing is converted with
                // OptionsHelper.localizeDoubleToEnglish and parsed again. If that also fails, the
                // NumberFormatException propagates to the caller.
                marginTop = Double.parseDouble(_pb.getMarginSizeTop());
            }
            catch (NumberFormatException e)
            {
                marginTop = Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(_pb.getMarginSizeTop()));
            }
        }
        if (_pb.getMarginSizeBottom().length() > 0)
        {
            try
            {
                marginBottom = Double.parseDouble(_pb.getMarginSizeBottom());
            }
            catch (NumberFormatException e)
            {
                marginBottom = Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(_pb.getMarginSizeBottom()));
            }
        }

        if (_pb.getMarginSizeLeft().length() > 0)
        {
            try
            {
                marginLeft = Double.parseDouble(_pb.getMarginSizeLeft());
            }
            catch (NumberFormatException e)
            {
                marginLeft = Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(_pb.getMarginSizeLeft()));
            }
        }
        if (_pb.getMarginSizeRight().length() > 0)
        {
            try
            {
                marginRight = Double.parseDouble(_pb.getMarginSizeRight());
            }
            catch (NumberFormatException e)
            {
                marginRight = Double.parseDouble(OptionsHelper.localizeDoubleToEnglish(_pb.getMarginSizeRight()));
            }
        }

        // reserve the margins plus the half inch buffer (whole inches only)
        int verticalSpace = (int) (marginTop + marginBottom + titleHeight);
        // View mode 3 reserves one more inch of height. Default margins give 0.75 + 0.75 + 0.5 =
        // 2.0, so 2 inches, or 3 in mode 3.
        if (reportBean.getViewMode() == 3)
        {
            verticalSpace++;
        }
        int horizontalSpace = (int) (marginLeft + marginRight + titleHeight);
        int pixelsPerDpi_ = (Integer) dpiConversion.getValue();
        // Use the get methods for page width and height so the paper values are initialized
        int pageMaxWidth = ((int) (Double.parseDouble(this.getPaperWidth()) - horizontalSpace)) * pixelsPerDpi_;
        // At 96 dpi, on portrait 8.5 by 11 paper with default margins: width (int)(8.5 - 2) = 6
        // inches, or 576 px. Height (int)(11 - 2) = 9 inches, or 864 px; in mode 3 it is 8 inches,
        // or 768 px.
        int pageMaxHeight = ((int) (Double.parseDouble(this.getPaperHeight()) - verticalSpace)) * pixelsPerDpi_;

        // Get user graph size
        if (_pb.getGraphSize().equalsIgnoreCase("2"))
        {
            // Get the graph size from user specified value
            _graphWidth = Integer.parseInt(_pb.getUserGraphWidth());
            _graphHeight = Integer.parseInt(_pb.getUserGraphHeight());
        }
        else
        {
            // Get graph size from the graph preferences

            try
            {
                // If reading the graph properties fails, the exception is logged and the graph
                // sizes keep their previous values, which are 0 on the first pass.
                _graphHeight = reportBean.getReportData().getGraphProperties().getHeight();
                _graphWidth = reportBean.getReportData().getGraphProperties().getWidth();
            }
            catch (WebBeanException e)
            {
                Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());
            }
            catch (WebObjectsException e)
            {
                Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());
            }
        }

        // Check how the graph width/height compare with the max width/height
        // computed
        double ratioWidth = (double) _graphWidth / pageMaxWidth;
        // A ratio above 1 means the graph overflows that side. The larger ratio then scales both
        // sides, which keeps the aspect ratio. An 800x600 graph in 576x864 gives ratios of about
        // 1.39 and 0.69, so it scales to about 576 by 432 after truncation. A graph that fits
        // keeps its own size.
        double ratioHeight = (double) _graphHeight / pageMaxHeight;

        if (ratioWidth > 1 || ratioHeight > 1)
        {
            // Scale to the best ratio
            if (ratioWidth > ratioHeight)
            {
                _graphMaxWidth = (int) (_graphWidth / ratioWidth);
                _graphMaxHeight = (int) (_graphHeight / ratioWidth);
            }
            else
            {
                _graphMaxWidth = (int) (_graphWidth / ratioHeight);
                _graphMaxHeight = (int) (_graphHeight / ratioHeight);
            }
        }
        else
        // Simply use the graph width/height
        {
            _graphMaxWidth = _graphWidth;
            _graphMaxHeight = _graphHeight;
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * View mode 1 takes grid rows and columns per page from the bean in static mode, but the whole
     * report's rows and columns in DHTML mode. Other modes take the graph rows and columns. Rows
     * are capped by the bean's rows to show and columns by the report's total columns, then raised
     * to 1 if 0. For example, 40 rows per page with 25 rows to show gives 25.
     */
    private void initRowsAndColsPerPage(ReportBean reportBean)
    {
        final String METHOD_NAME = "initRowsAndColsPerPage";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { reportBean });
        }
        if (reportBean.getViewMode() == 1)
        {
            if (!_useDHTML)
            {
                _rowsPerPage = Integer.parseInt(_pb.getGridRowsPerPage());
                _colsPerPage = Integer.parseInt(_pb.getGridColsPerPage());
            }
            else
            {
                _rowsPerPage = PrintBeanHelper.getReportTotalRows(reportBean);
                _colsPerPage = PrintBeanHelper.getReportTotalCols(reportBean);
            }
        }
        // Graph
        else
        {
            _rowsPerPage = Integer.parseInt(_pb.getGraphRowsPerPage());
            _colsPerPage = Integer.parseInt(_pb.getGraphColsPerPage());
        }

        if (_rowsPerPage > _pb.getRowsToShow(reportBean))
        {
            _rowsPerPage = _pb.getRowsToShow(reportBean);
        }
        if (_rowsPerPage == 0)
        {
            _rowsPerPage = 1;
        }

        if (_colsPerPage > PrintBeanHelper.getReportTotalCols(reportBean))
        {
            _colsPerPage = PrintBeanHelper.getReportTotalCols(reportBean);
        }
        if (_colsPerPage == 0)
        {
            _colsPerPage = 1;
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Splits the printable width from getPageWidth among the non-empty sections. One section gets
     * all of it; two with an empty center get half each; any other count, including none, gets
     * thirds. With 7.0 inches and only left and right filled, the header widths are "3.5", "0" and
     * "3.5".
     */
    private void initHeaderFooterSectionsWidth()
    {
        final String METHOD_NAME = "initHeaderFooterSectionsWidth";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        int n = 0;

        if (_headerLeftSection.length() > 0)
        {
            n++;
        }
        if (_headerCenterSection.length() > 0)
        {
            n++;
        }
        if (_headerRightSection.length() > 0)
        {
            n++;
        }

        if (n == 1) // only single section
        {
            if (_headerLeftSection.length() > 0)
            {
                // Commas become dots so the value reads as a number in the CSS width written by
                // renderUserHeader.
                _headerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _headerLeftSectionWidth = "0";
            }

            if (_headerCenterSection.length() > 0)
            {
                _headerCenterSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _headerCenterSectionWidth = "0";
            }

            if (_headerRightSection.length() > 0)
            {
                _headerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _headerRightSectionWidth = "0";
            }
        }
        else if (n == 2 && _headerCenterSection.length() == 0) // only the center
                                                               // is empty
        {
            _headerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 2f), ",", ".");
            _headerCenterSectionWidth = "0";
            _headerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 2f), ",", ".");
        }
        else
        {
            _headerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
            _headerCenterSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
            _headerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
        }

        // Footer widths use the same split. In the single and two-section cases, an empty center
        // or right footer cell gets "%" rather than the header's "0".
        n = 0;
        if (_footerLeftSection.length() > 0)
        {
            n++;
        }
        if (_footerCenterSection.length() > 0)
        {
            n++;
        }
        if (_footerRightSection.length() > 0)
        {
            n++;
        }

        if (n == 1)
        {
            if (_footerLeftSection.length() > 0)
            {
                _footerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _footerLeftSectionWidth = "0";
            }

            if (_footerCenterSection.length() > 0)
            {
                _footerCenterSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _footerCenterSectionWidth = "%";
            }

            if (_footerRightSection.length() > 0)
            {
                _footerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth()), ",", ".");
            }
            else
            {
                _footerRightSectionWidth = "%";
            }
        }
        else if (n == 2 && _footerCenterSection.length() == 0) // only the
                                                               // center is empty
        {
            _footerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 2f), ",", ".");
            _footerCenterSectionWidth = "%";
            _footerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 2f), ",", ".");
        }
        else
        {
            _footerLeftSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
            _footerCenterSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
            _footerRightSectionWidth = StringUtils.replaceString(String.valueOf(getPageWidth() / 3f), ",", ".");
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * calculate the total pages to display on front end
     * 
     * @param p_reportBean
     * @param p_reportPageInfo
     */
    private void initTotalPages(ReportBean p_reportBean, ReportPageInfo p_reportPageInfo)
    {
        final String METHOD_NAME = "initTotalPages";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { p_reportBean, p_reportPageInfo });
        }

        try
        {
            // The base count is the page info's total pages, and a cover page adds one. A
            // WebBeanException is logged and leaves the count reached so far.
            _totalPages = p_reportPageInfo.getTotalPages();

            if (_pb.getDisplayCoverPage())
            {
                _totalPages++; // account for the cover page
            }

            // If grid and graph are rendered in separate pages, the page count
            // of the ReportPageInfo only covers the graph, so add the grid pages.
            if ((p_reportBean.getViewMode() == 3) && (_pb.getDisplayGridAndGraphSamePage() == false))
            {
                // pageYTotal: the page height, this is the view
                // pageXTotal: the page width, this is the view
                int pageYTotal = p_reportPageInfo.getPageSetHeight();
                int pageXTotal = p_reportPageInfo.getPageSetWidth();
                int totalRows = PrintBeanHelper.getReportTotalRows(p_reportBean);
                int totalCols = PrintBeanHelper.getReportTotalCols(p_reportBean);
                int graphRowsPerPage = Integer.parseInt(_pb.getGraphRowsPerPage());
                int graphColsPerPage = Integer.parseInt(_pb.getGraphColsPerPage());
                int gridRowsPerPage = Integer.parseInt(_pb.getGridRowsPerPage());
                int gridColsPerPage = Integer.parseInt(_pb.getGridColsPerPage());

                // the grid pagination must not exceed the graph pagination
                if (gridRowsPerPage > graphRowsPerPage)
                {
                    gridRowsPerPage = graphRowsPerPage;
                }

                if (gridColsPerPage > graphColsPerPage)
                {
                    gridColsPerPage = graphColsPerPage;
                }

                // For each graph page, the number of grid pages is derived from that page's rows
                // and columns. A full page has the graph page size. Last-row and last-column pages
                // of a partial block get leftovers.
                int startRow = Integer.parseInt(_pb.getStartRow());
                int rowsPerBlock = _pb.getRowsPerBlock(p_reportBean);

                // now, fix the page rows/ cols
                for (int pageYPosition = 1; pageYPosition <= pageYTotal; pageYPosition++)
                {
                    for (int pageXPosition = 1; pageXPosition <= pageXTotal; pageXPosition++)
                    {
                        // The block is partial when fewer rows remain after startRow than a block
                        // holds.
                        boolean isPartialPage = (totalRows - startRow < rowsPerBlock);

                        int numRowsPerPage = graphRowsPerPage;
                        int numColsPerPage = graphColsPerPage;

                        if (isPartialPage)
                        {
                            if (pageYPosition == pageYTotal)
                            {
                                // Leftover rows on the last page row are total rows, minus rows
                                // before startRow, minus full graph pages above. For 25 rows from
                                // row 1 with 10 per graph page and 3 page rows: 25 - 0 - 20 = 5.
                                numRowsPerPage = totalRows - (startRow - 1) - (graphRowsPerPage * (pageYPosition - 1));
                            }

                            if (pageXPosition == pageXTotal)
                            {
                                // Leftover columns on the last page column; 7 columns at 5 per
                                // page with 2 page columns gives 7 - 5 = 2.
                                numColsPerPage = totalCols - (graphColsPerPage * (pageXPosition - 1));
                            }
                        }

                        // Each graph page adds its grid pages; 5 rows at 10 per grid page and 2
                        // columns at 5 per page adds 1 page.
                        int gridPages = computeGridPages(numRowsPerPage, gridRowsPerPage, numColsPerPage, gridColsPerPage);
                        // Now add the current computed pageinfo to the total
                        // number of pages
                        _totalPages += gridPages;
                    }
                }

            }
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Multiplies the pages needed along rows by those needed along columns, each rounded up. 25
     * rows at 10 per page needs 3 and 7 columns at 5 per page needs 2, so 6 pages.
     */
    static int computeGridPages(int totalRows, int rowsPerPage, int totalCols, int colsPerPage)
    {
        // Given total rows/ cols, rows per page and cols per page, this
        // function calculates the total number of pages (grid pages)
        double horizontalPages = Math.ceil((double) totalRows / rowsPerPage);
        double verticalPages = Math.ceil((double) totalCols / colsPerPage);

        // Now, the total number of pages is:
        return (int) (horizontalPages * verticalPages);
    }

    /**
     * Looks for MSIE in the user-agent header. It compares the three characters that follow "MSIE
     * " (5 characters past the match) with "5.0", so "MSIE 5.01;" matches and "MSIE 6.0;" does
     * not. Without an app context or the header, the flag stays false.
     */
    private void initIsBrowserIE50()
    {
        final String METHOD_NAME = "initIsBrowserIE50";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }

        if (_appContext != null)
        {
            String userAgent = _appContext.getContainerServices().getHeaderValue("user-agent");

            if (userAgent != null && userAgent.indexOf("MSIE") > -1)
            {
                int index = userAgent.indexOf("MSIE") + 5;
                _isBrowserIE50 = userAgent.substring(index, index + 3).equals("5.0");
            }
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Replaces the fixed tokens in all six sections once per pass. In DHTML mode &[NPages],
     * &[Date] and &[Time] are replaced by themselves and so survive. In static mode they become
     * _totalPages and the browser-locale date and time. Project, UID, report, template and filter
     * values are HTML-encoded; &[Details] gets the filter-details markup as rendered.
     */
    private void replaceHeaderFooterPatterns(ReportBean reportBean)
    {
        final String METHOD_NAME = "replaceHeaderFooterPatterns";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { reportBean });
        }

        String sNumPages = "";
        String sDate = "";
        String sTime = "";
        String sProject = "";
        String sReport = "";
        String sTemplate = "";
        String sFilter = "";
        String sDetails = "";
        String sUid = "";

        if (_useDHTML)
        {
            sNumPages = "&[NPages]";
            sDate = "&[Date]";
            sTime = "&[Time]";
        }
        else
        {
            sNumPages = String.valueOf(_totalPages);
            sDate = PrintBeanHelper.getDate(_appContext.getBrowserLocaleId());
            sTime = PrintBeanHelper.getTime(_appContext.getBrowserLocaleId());
        }

        MarkupOutput filterDetails = WebBeanFactory.getInstance().newMarkupOutput();

        if (_messages != null)
        {
            PrintBeanHelper.renderFilterDetails(filterDetails, reportBean, _messages);
            sDetails = filterDetails.getCopyAsString();
        }

        // get the UID and project name for the header and footer sections
        try
        {
            // Project and user come from the active session when one exists. A WebObjectsException
            // or missing session leaves them empty, and their tokens are then removed.
            if (_appContext != null)
            {
                WebIServerSession session = _appContext.getAppSessionManager().getActiveSession();
                if (session != null)
                {
                    sUid = HTMLHelper.encode(session.getUserInfo().getName());
                    sProject = HTMLHelper.encode(HTTPHelper.getProjectAlias(session));
                }
            }
        }
        catch (WebObjectsException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }

        try
        {
            sReport = HTMLHelper.encode(reportBean.getDisplayName());
            sTemplate = HTMLHelper.encode(reportBean.getReportData().getTemplateName());
            sFilter = HTMLHelper.encode(reportBean.getReportData().getBaseFilterName());
        }
        catch (WebBeanException e)
        {
            Log.logger.logp(Level.WARNING, PrintTransform.CLASS_NAME, METHOD_NAME, e.getMessage());
        }

        String oldTotalPages = "&[NPages]";
        String oldDate = "&[Date]";
        String oldTime = "&[Time]";
        String oldProject = "&[Project]";
        String oldUID = "&[UID]";
        String oldReport = "&[Report]";
        String oldTemplate = "&[Template]";
        String oldDetails = "&[Details]";
        String oldFilter = "&[Filter]";

        // Each section is processed in the same order: pages, date, time, project, report,
        // template, filter, details, UID. A substituted value containing a later token would
        // therefore be replaced again.
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldTotalPages, sNumPages);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldDate, sDate);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldTime, sTime);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldProject, sProject);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldReport, sReport);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldTemplate, sTemplate);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldFilter, sFilter);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldDetails, sDetails);
        _headerLeftSection = StringUtils.replaceString(_headerLeftSection, oldUID, sUid);

        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldTotalPages, sNumPages);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldDate, sDate);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldTime, sTime);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldProject, sProject);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldReport, sReport);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldTemplate, sTemplate);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldFilter, sFilter);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldDetails, sDetails);
        _headerCenterSection = StringUtils.replaceString(_headerCenterSection, oldUID, sUid);

        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldTotalPages, sNumPages);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldDate, sDate);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldTime, sTime);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldProject, sProject);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldReport, sReport);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldTemplate, sTemplate);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldFilter, sFilter);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldDetails, sDetails);
        _headerRightSection = StringUtils.replaceString(_headerRightSection, oldUID, sUid);

        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldTotalPages, sNumPages);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldDate, sDate);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldTime, sTime);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldProject, sProject);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldReport, sReport);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldTemplate, sTemplate);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldFilter, sFilter);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldDetails, sDetails);
        _footerLeftSection = StringUtils.replaceString(_footerLeftSection, oldUID, sUid);

        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldTotalPages, sNumPages);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldDate, sDate);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldTime, sTime);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldProject, sProject);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldReport, sReport);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldTemplate, sTemplate);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldFilter, sFilter);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldDetails, sDetails);
        _footerCenterSection = StringUtils.replaceString(_footerCenterSection, oldUID, sUid);

        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldTotalPages, sNumPages);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldDate, sDate);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldTime, sTime);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldProject, sProject);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldReport, sReport);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldTemplate, sTemplate);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldFilter, sFilter);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldDetails, sDetails);
        _footerRightSection = StringUtils.replaceString(_footerRightSection, oldUID, sUid);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    /**
     * Writes the specified file to the markup output
     */
    private void getFileContent(MarkupOutput output, String filePath)
    {
        final String METHOD_NAME = "getFileContent";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] { output, filePath });
        }

        if (filePath.length() > 0)
        {
            // Relative paths from the bean are looked up under /html/ in the ResourceCacheManager.
            // A null resource writes nothing.
            String sFullPath = "/html/" + filePath;

            ResourceCacheManager mgr = ResourceCacheManager.getInstance();
            Resource res = mgr.getResourceObject(sFullPath);
            if (res != null)
            {
                output.append(res.getString());
            }
        }
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////
    // Transform API
    // ////////////////////////////////////////////////////////////////////////////

    /**
     * Implement abstract method of super.
     */
    @Override
    public Class getSupportedBeanType()
    {
        final String METHOD_NAME = "getSupportedBeanType";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        // Must agree with the cast in initializeTransform, which treats the Transformable as a
        // PrintBean.
        Class rtn = PrintBean.class;
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, rtn);
        }
        return rtn;
    }

    /**
     * Writes the charset meta tag into either mode's head, but only when messages are available.
     */
    private void renderMetaContentType(MarkupOutput output)
    {
        final String METHOD_NAME = "renderMetaContentType";
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME, new Object[] {output});
        }
        
        // Add the charset metaTag if needed
        if (_messages != null)
        {
            MetaContentType.renderMetaContentTag(output, _messages);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME);
        }
        
    }

    /**
     * The shell only checks session status through checkStatus. The page output of this transform
     * comes from transformForRequestSuccessful.
     */
    @Override
    public void renderShell(MarkupOutput output)
    {
        // Check to make sure the AppSession still exists and is active
        checkStatus(output);
    }

    public String getDescription()
    {
        final String METHOD_NAME = "getDescription";
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(PrintTransform.CLASS_NAME, METHOD_NAME);
        }

        String description = "This is the Transform that displays the printable version of the report. No arguments are required since they are specified from preferences or user input.";

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(PrintTransform.CLASS_NAME, METHOD_NAME, description);
        }

        return description;
    }

    /**
     * Normalises a decimal string for script output: commas become dots and the value is reparsed,
     * so "1,5" gives "1.5" and "2" gives "2.0". Any RuntimeException, such as a parse failure,
     * gives "0".
     */
    private String toJSNumber(String value)
    {
        try
        {
            return String.valueOf(Double.parseDouble(StringUtils.replaceString(value, ",", ".")));
        }
        catch (RuntimeException ex)
        {
            return "0";
        }
    }

    /**
     * Printable width in inches is the paper width minus the left and right margins, for example
     * 8.5 - 0.75 - 0.75 = 7.0. An unparseable margin, including an empty one, gives 0, which then
     * makes every header and footer width zero.
     */
    private float getPageWidth()
    {
        float pageWidth = 0f;

        try
        {
            pageWidth = Float.parseFloat(getPaperWidth()) - Float.parseFloat(StringUtils.replaceString(_pb.getMarginSizeLeft(), ",", ".")) - Float.parseFloat(StringUtils.replaceString(_pb.getMarginSizeRight(),
                    ",", "."));
        }
        catch (NumberFormatException ex)
        {
            pageWidth = 0f;
        }
        return pageWidth;
    }
}
