package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.BeanContext;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebDocumentMessage;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.rw.RWMessage;
import com.ralrerix.web.tags.ImageTag;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.transform.FormalParameter;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import javax.annotation.CheckForNull;

/**
 * The <b>InboxListTransform</b> class implements the transform for the
 * <code>InboxBean</code>. It will display a list of execution messages.
 *
 *
 * <p><b>Transform specifications </b>
 *
 * <p>
 *
 * <table cellPadding="2" cellSpacing="3" border="0">
 *
 * <tr> <td><b>Name</b></td> <td><b>Type</b></td> <td><b>Default</b></td> <td>
 * <b>Description</b> </td> </tr>
 *
 * <tr> <td vAlign="top">selectImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">SubscribeButton.gif</td> <td vAlign="top">Specifies the image
 * file name used by the transform to display options like export or
 * PDF.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">childImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">childArrow.gif</td> <td vAlign="top">Specifies the image
 * file name used by the transform to display the document's children
 * reports.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">collapseImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">contract.gif</td> <td vAlign="top">Specifies the image file
 * name used by the transform to display a collapsable object.&nbsp; </td>
 * </tr>
 *
 * <tr> <td vAlign="top">expandImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">expand.gif</td> <td vAlign="top">Specifies the image file
 * name used by the transform to display an expandable object.&nbsp; </td>
 * </tr>
 *
 * <tr> <td vAlign="top">infoImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">info.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the info icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">graphImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">graph.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the graph icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">reportImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">report2.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the grid icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">datamartImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">datamart.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the datamart icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">gridGraphImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">gridGraphIconForHelp.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the grid-graph icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">documentImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">document.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the document icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">rwDocumentImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">rwdocument.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the report writing document icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">graphWaitImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">graph_wait.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the running graph icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">reportWaitImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">report_wait.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the running grid icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">reportSnapshotImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">Report3.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the snapshot grid icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">graphSnapshotImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">Graph2.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the snapshot graph icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">documentWaitImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">document_wait.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the running document icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">rwDocumentWaitImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">rwdocument_wait.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the running report writing document icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">datamartWaitImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">document_wait.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the running datamart icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">graphErrorImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">graphError.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent errors in a graph report.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">reportErrorImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">RepError.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent errors in a grid report.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">documentErrorImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">DocError.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent errors in a document object.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">rwDocumentErrorImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">rwdocument_error.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent errors in a report writing document object.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">datamartErrorImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">DatamartError.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent errors in a datamart object.&nbsp; </td> </tr>
 *
 *<tr> <td vAlign="top">graphScheduledImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">ScheduledGraph.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent scheduled graph reports.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">reportScheduledImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">ScheduledReport.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent scheduled grid reports.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">documentScheduledImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">ScheduledDocument.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent scheduled document objects.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">rwDocumentScheduledImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">rwscheduled_document.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent scheduled report writing document objects.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">datamartScheduledImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">ScheduledDatamart.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to represent scheduled datamart objects.&nbsp; </td> </tr>
 *<tr> <td vAlign="top">sortAscendingImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">sort_row.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the sort ascending icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">sortDescendingImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">sort.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the sort descending icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">activeSortAscendingImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">sort_asc.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the active sort ascending icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">activeSortDescendingImage</td> <td vAlign="top">String</td> <td
 * vAlign="top">sort_desc.gif</td> <td vAlign="top">Specifies the image file name
 * used by the transform to display the active sort descending icon.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">showDeleteForm</td> <td vAlign="top">Boolean</td> <td
 * vAlign="top">false</td> <td vAlign="top">Specifies whether the transform will show the delete form.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">deleteTarget</td> <td
 * vAlign="top">String</td> <td vAlign="top"></td> <td vAlign="top">Specifies
 * the delete target page.&nbsp; </td>
 * </tr>
 *
 * <tr> <td vAlign="top">levelFlag</td> <td vAlign="top">Integer</td> <td
 * vAlign="top">3199</td> <td vAlign="top">Specifies whether the user will be able to execute reports from the report details page.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">maxItemCount</td> <td vAlign="top">Integer</td> <td
 * vAlign="top">-1</td> <td vAlign="top">Specifies the maximum number of objects to be displayed in the history list.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">allowDocumentExecutionOnDetails</td> <td vAlign="top">Boolean</td> <td vAlign="top">true</td> <td vAlign="top">Specifies
 * whether the user will be able to execute documents from the document details page.&nbsp; </td> </tr>
 *
 * <tr> <td vAlign="top">allowReportExecutionOnDetails</td> <td vAlign="top">Boolean</td> <td vAlign="top">true</td> <td vAlign="top">Specifies whether the user will be able to execute reports from the report details page.&nbsp; </td> </tr>
 *
 * </table>
 *
 * @deprecated This transform is deprecated.
 */
@Deprecated
public class InboxListTransform extends AbstractAppTransform
{

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxListTransform";

    private InboxBean _inboxBean;

    private WebMessages _messages;

    private int _currentMesage;

    private int _numColumns;

    // Flags defining the different levels of detail
    /** Show the main message icon (graph, report, ...) */
    public static final int LEVEL_ICON          = 1;

    /** Snow the message names (report/document) */
    public static final int LEVEL_NAME          = 2;

    /** Show the status of the messages (completed/processing/...) */
    public static final int LEVEL_STATUS        = 4;

    /** Shwo the executiont times */
    public static final int LEVEL_TIME          = 8;

    /** Show the details icons */
    public static final int LEVEL_DETAILS       = 16;

    /** Show the remove icons */
    public static final int LEVEL_REMOVE        = 32;

    /** Show the sort icons */
    public static final int LEVEL_SORT_ICONS    = 64;

    /** Hide the table header */
    public static final int LEVEL_WITHOUT_HEADER    = 128;

    /** Hide the table footer */
    public static final int LEVEL_WITHOUT_FOOTER    = 256;

    /** Show the export icons */
    public static final int LEVEL_EXPORT_EXCEL  = 1024;

    /** Show the PDF export icons */
    public static final int LEVEL_EXPORT_PDF    = 2048;

    /** Show the status without the unsubscribe link */
    public static final int LEVEL_STATUS_WITHOUT_UNREAD = 516;

    /** default value for level of details */
    public static final int LEVEL_ALL           = 0xc7f;

    private static final String EMPTY_GUID = "00000000000000000000000000000000";

    // formal parameters for the css styles
    // Leave empty. Set on intitializeCSS;
    /** CSS class for the tabel header */
    protected String cssHeader = "";
    /** CSS class for the status column */
    protected String cssStatus = "";
    /** CSS class for highlighed text */
    protected String cssHighlight = "";

    /** CSS class for not read message */
    protected String cssMessage = "";
    /** CSS class for aread message */
    protected String cssReadMessage = "";
    /** CSS class for no read child message */
    protected String cssChildMessage = "";
    /** CSS class fro read child message */
    protected String cssChildReadMessage = "";

    /** CSS classe for table row separators */
    protected String cssSeparator = "";


    /** formal parameter for the child image src */
    public FormalParameter imgChild;
    private String _imgChild;

    /** formal parameter for the collapse image src */
    public FormalParameter imgCollapse;
    private String _imgCollapse;

    /** formal parameter for the expand image src */
    public FormalParameter imgExpand;
    private String _imgExpand;

    /** formal parameter for the info image src */
    public FormalParameter imgInfo;
    private String _imgInfo;

    /** formal parameter for the graph message image src */
    public FormalParameter imgGraph;
    private String _imgGraph;

    /** formal parameter for the report message image src */
    public FormalParameter imgReport;
    private String _imgReport;

    /** formal parameter for the datamart message image src */
    public FormalParameter imgDatamart;
    private String _imgDatamart;

    /** formal parameter for the grid-graph message image src */
    public FormalParameter imgGridGraph;
    private String _imgGridGraph;

    /** formal parameter for the document message image src */
    public FormalParameter imgDocument;
    private String _imgDocument;

    /** formal parameter for the RW document message image src */
    public FormalParameter imgRWDocument;
    private String _imgRWDocument;

    /** formal parameter for the graph message waiting icon */
    public FormalParameter imgGraphWait;
    private String _imgGraphWait;

    /** formal parameter for the grid message waiting icon */
    public FormalParameter imgReportWait;
    private String _imgReportWait;

    /** formal parameter for the document message waiting icon */
    public FormalParameter imgDocumentWait;
    private String _imgDocumentWait;

    /** formal parameter for the RW document message waiting icon */
    public FormalParameter imgRWDocumentWait;
    private String _imgRWDocumentWait;

    /** formal parameter for the DM message waiting icon */
    public FormalParameter imgDatamartWait;
    private String _imgDatamartWait;

    /** formal parameter for the graph message error icon */
    public FormalParameter imgGraphError;
    private String _imgGraphError;

    /** formal parameter for the grid message error icon */
    public FormalParameter imgReportError;
    private String _imgReportError;

    /** formal parameter for the document message error icon */
    public FormalParameter imgDocumentError;
    private String _imgDocumentError;

    /** formal parameter for the rw document message error icon */
    public FormalParameter imgRWDocumentError;
    private String _imgRWDocumentError;

    /** formal parameter for the DM message error icon */
    public FormalParameter imgDatamartError;
    private String _imgDatamartError;

    /** formal parameter for the graph scheduled message icon */
    public FormalParameter imgGraphScheduled;
    private String _imgGraphScheduled;

    /** formal parameter for the grid scheduled message icon */
    public FormalParameter imgReportScheduled;
    private String _imgReportScheduled;

    /** formal parameter for the document scheduled message icon */
    public FormalParameter imgDocumentScheduled;
    private String _imgDocumentScheduled;

    /** formal parameter for the RW document scheduled message icon */
    public FormalParameter imgRWDocumentScheduled;
    private String _imgRWDocumentScheduled;

    /** formal parameter for the DM scheduled message icon */
    public FormalParameter imgDatamartScheduled;
    private String _imgDatamartScheduled;

    /** formal parameter for the report message snapshot image src */
    public FormalParameter imgReportSnapshot;
    private String _imgReportSnapshot;

    /** formal parameter for the graph message snapshot image src */
    public FormalParameter imgGraphSnapshot;
    private String _imgGraphSnapshot;

    /** path of the space image */
    private String _spaceImage;

    /**
     * formal parameter for the level of detail for each message
     *
     * The flags used for constraining the level of detail for the messages
     */
    public FormalParameter levelFlag;

  /**
   * support cache for the level flag formal parameter
   */
  protected int levelFlagCache;

  public FormalParameter allowReportExecutionOnDetails;

  /**
   * formal parameter to allow document execution on details page
   */
  public FormalParameter allowDocumentExecutionOnDetails;

  /** formal parameter for the export icon */

  public FormalParameter imgSelect;
  private String _imgSelect;

  // formal parameter for the sort icons

  /** formal parameter for the sort ascending icon */
  public FormalParameter imgSortAscending;
  private String _imgSortAscending;

  /** formal parameter for the sort descending icon */
  public FormalParameter imgSortDescending;

  // formal parameter for the sort active icons

  /** formal parameter for the active sort ascending icon */
  public FormalParameter imgActiveSortAscending;
  private String _imgActiveSortAscending;

  /** formal parameter for the active sort descending icon */
  public FormalParameter imgActiveSortDescending;
  private String _imgActiveSortDescending;

  /** formal parameter for delete form support. */
  public FormalParameter showDeleteForm;
  public FormalParameter deleteTarget;

  /** formal parameter for the maximum number of messages */
  public FormalParameter maxItemCount;

  /**
   * <p><b>Description</b> <br>Constructor for the <code>InboxListTransform</code>
   * class. It sets the default values for all the formal parameters.
   */
  public InboxListTransform()
  {
    // set cssPrefix
    cssPrefix.setValue("inbox-");

    _numColumns = 0;

    // definition of the formal parameters
    imgSelect = addFormalParameter("selectImage", 1,
                                   "SubscribeButton.gif", 
                                   "Specifies the image file name used by the transform to display options like export or PDF.");
    setAnnotation(imgSelect, FormalParameterAnnotation.USABLE);

    imgChild = addFormalParameter("childImage", 1,
                                  "childArrow.gif",
                                 "Specifies the image file name used by the transform to display the document's children reports.");
    setAnnotation(imgChild, FormalParameterAnnotation.USABLE);

    imgCollapse = addFormalParameter("collapseImage", 1,
                                     "contract.gif", 
                                     "Specifies the image file name used by the transform to display a collapsable object.");
    setAnnotation(imgCollapse, FormalParameterAnnotation.USABLE);

    imgExpand = addFormalParameter("expandImage", 1,
                                   "expand.gif", 
                                   "Specifies the image file name used by the transform to display an expandable object.");
    setAnnotation(imgExpand, FormalParameterAnnotation.USABLE);

    imgInfo = addFormalParameter("infoImage", 1,
                                 "info.gif", 
                                 "Specifies the image file name used by the transform to display the info icon.");
    setAnnotation(imgInfo, FormalParameterAnnotation.USABLE);

    imgGraph = addFormalParameter("graphImage", 1,
                                  "graph.gif", 
                                  "Specifies the image file name used by the transform to display the graph icon.");
    setAnnotation(imgGraph, FormalParameterAnnotation.USABLE);

    imgReport = addFormalParameter("reportImage", 1,
                                   "report2.gif", 
                                   "Specifies the image file name used by the transform to display the grid icon.");
    setAnnotation(imgReport, FormalParameterAnnotation.USABLE);

    imgDatamart = addFormalParameter("datamartImage", 1,
                                     "datamart.gif", 
                                     "Specifies the image file name used by the transform to display the datamart icon.");
    setAnnotation(imgDatamart, FormalParameterAnnotation.USABLE);

    imgGridGraph = addFormalParameter("gridGraphImage", 1,
                                      "gridGraphIconForHelp.gif", 
                                      "Specifies the image file name used by the transform to display the grid-graph icon.");
    setAnnotation(imgGridGraph, FormalParameterAnnotation.USABLE);

    imgDocument = addFormalParameter("documentImage", 1,
                                     "document.gif", 
                                     "Specifies the image file name used by the transform to display the document icon.");
    setAnnotation(imgDocument, FormalParameterAnnotation.USABLE);

    imgRWDocument = addFormalParameter("rwDocumentImage", 1,
                                       "rwdocument.gif", 
                                       "Specifies the image file name used by the transform to display the report writing document icon.");
    setAnnotation(imgRWDocument, FormalParameterAnnotation.USABLE);

    imgGraphWait = addFormalParameter("graphWaitImage", 1,
                                      "graph_wait.gif", 
                                      "Specifies the image file name used by the transform to display the running graph icon.");
    setAnnotation(imgGraphWait, FormalParameterAnnotation.USABLE);

    imgReportWait = addFormalParameter("reportWaitImage", 1,
                                       "report_wait.gif", 
                                       "Specifies the image file name used by the transform to display the running grid icon.");
    setAnnotation(imgReportWait, FormalParameterAnnotation.USABLE);

    imgReportSnapshot = addFormalParameter("reportSnapshotImage", 1,
                                           "Report3.gif", 
                                           "Specifies the image file name used by the transform to display the snapshot grid icon.");
    setAnnotation(imgReportSnapshot, FormalParameterAnnotation.USABLE);

    imgGraphSnapshot = addFormalParameter("graphSnapshotImage", 1,
                                          "Graph2.gif", 
                                          "Specifies the image file name used by the transform to display the snapshot graph icon.");
    setAnnotation(imgGraphSnapshot, FormalParameterAnnotation.USABLE);

    imgDocumentWait = addFormalParameter("documentWaitImage", 1,
                                         "document_wait.gif", 
                                         "Specifies the image file name used by the transform to display the running document icon.");
    setAnnotation(imgDocumentWait, FormalParameterAnnotation.USABLE);

    imgRWDocumentWait = addFormalParameter("rwDocumentWaitImage", 1,
                                           "rwdocument_wait.gif", 
                                           "Specifies the image file name used by the transform to display the running report writing document icon.");
    setAnnotation(imgRWDocumentWait, FormalParameterAnnotation.USABLE);

    imgDatamartWait = addFormalParameter("datamartWaitImage", 1,
                                         "document_wait.gif", 
                                         "Specifies the image file name used by the transform to display the running datamart icon.");
    setAnnotation(imgDatamartWait, FormalParameterAnnotation.USABLE);

    imgGraphError = addFormalParameter("graphErrorImage", 1,
                                       "graphError.gif",
                                       "Specifies the image file name used by the transform to represent errors in a graph report.");
    setAnnotation(imgGraphError, FormalParameterAnnotation.USABLE);

    imgReportError = addFormalParameter("reportErrorImage", 1,
                                        "RepError.gif",
                                        "Specifies the image file name used by the transform to represent errors in a grid report.");
    setAnnotation(imgReportError, FormalParameterAnnotation.USABLE);

    imgDocumentError = addFormalParameter("documentErrorImage", 1,
                                          "DocError.gif",
                                          "Specifies the image file name used by the transform to represent errors in a document object.");
    setAnnotation(imgDocumentError, FormalParameterAnnotation.USABLE);

    imgRWDocumentError = addFormalParameter("rwDocumentErrorImage", 1,
                                            "rwdocument_error.gif",
                                            "Specifies the image file name used by the transform to represent errors in a report writing document object.");
    setAnnotation(imgRWDocumentError, FormalParameterAnnotation.USABLE);

    imgDatamartError = addFormalParameter("datamartErrorImage", 1,
                                          "DatamartError.gif",
                                          "Specifies the image file name used by the transform to represent errors in a datamart object.");
    setAnnotation(imgDatamartError, FormalParameterAnnotation.USABLE);

    imgGraphScheduled = addFormalParameter("graphScheduledImage", 1,
                                           "ScheduledGraph.gif",
                                           "Specifies the image file name used by the transform to represent scheduled graph reports.");
    setAnnotation(imgGraphScheduled, FormalParameterAnnotation.USABLE);

    imgReportScheduled = addFormalParameter("reportScheduledImage", 1,
                                            "ScheduledReport.gif",
                                            "Specifies the image file name used by the transform to represent scheduled grid reports.");
    setAnnotation(imgReportScheduled, FormalParameterAnnotation.USABLE);

    imgDocumentScheduled = addFormalParameter("documentScheduledImage", 1,
                                              "ScheduledDocument.gif",
                                              "Specifies the image file name used by the transform to represent scheduled document objects.");
    setAnnotation(imgDocumentScheduled, FormalParameterAnnotation.USABLE);

    imgRWDocumentScheduled = addFormalParameter("rwDocumentScheduledImage", 1,
                                                "rwscheduled_document.gif",
                                                "Specifies the image file name used by the transform to represent scheduled report writing document objects.");
    setAnnotation(imgRWDocumentScheduled, FormalParameterAnnotation.USABLE);

    imgDatamartScheduled = addFormalParameter("datamartScheduledImage", 1,
                                              "ScheduledDatamart.gif",
                                              "Specifies the image file name used by the transform to represent scheduled datamart objects.");
    setAnnotation(imgDatamartScheduled, FormalParameterAnnotation.USABLE);

    // add the sort support icons
    imgSortAscending = addFormalParameter("sortAscendingImage", 1,
                                          "sort_row.gif",
                                          "Specifies the image file name used by the transform to display the sort ascending icon.");
    setAnnotation(imgSortAscending, FormalParameterAnnotation.USABLE);

    imgSortDescending = addFormalParameter("sortDescendingImage", 1,
                                           "sort.gif", 
                                           "Specifies the image file name used by the transform to display the sort descending icon.");
    setAnnotation(imgSortDescending, FormalParameterAnnotation.USABLE);

    imgActiveSortAscending = addFormalParameter("activeSortAscendingImage", 1,
                                                "sort_asc.gif", 
                                                "Specifies the image file name used by the transform to display the active sort ascending icon.");
    setAnnotation(imgActiveSortAscending, FormalParameterAnnotation.USABLE);

    imgActiveSortDescending = addFormalParameter("activeSortDescendingImage", 1,
                                                 "sort_desc.gif", 
                                                 "Specifies the image file name used by the transform to display the active sort descending icon.");
    setAnnotation(imgActiveSortDescending, FormalParameterAnnotation.USABLE);

    showDeleteForm = addFormalParameter("showDeleteForm", 4, Boolean.FALSE, 
                                        "Specifies whether the transform will show the delete form.");
    setAnnotation(showDeleteForm, FormalParameterAnnotation.USABLE);

    deleteTarget = addFormalParameter("deleteTarget", 1, "", "Specifies the delete target page.");
    setAnnotation(deleteTarget, FormalParameterAnnotation.USABLE);

    levelFlag = addFormalParameter("levelFlag", 2, new Integer(LEVEL_ALL),
                                   "Specifies whether the user will be able to execute reports from the report details page.");
    setAnnotation(levelFlag, FormalParameterAnnotation.USABLE);

    maxItemCount = addFormalParameter("maxItemCount", 2, new Integer(-1), 
                                      "Specifies the maximum number of objects to be displayed in the history list.");
    setAnnotation(maxItemCount, FormalParameterAnnotation.USABLE);

    // Add a parameter to allow  document execution on details page.
    allowDocumentExecutionOnDetails = addFormalParameter("allowDocumentExecutionOnDetails",
                                                         4, Boolean.TRUE, 
                                                         "Specifies whether the user will be able to execute documents from the document details page.");
    setAnnotation(allowDocumentExecutionOnDetails, FormalParameterAnnotation.USABLE);
        
    // Add a parameter to allow report execution on details page.
    allowReportExecutionOnDetails = addFormalParameter("allowReportExecutionOnDetails", 4,
                                                       Boolean.TRUE, 
                                                       "Specifies whether the user will be able to execute reports from the report details page.");
    setAnnotation(allowReportExecutionOnDetails, FormalParameterAnnotation.USABLE);
  }

  /**
   * <p><b>Description</b> <br>This method returns a description
   * for this transform.
   *
   * @return a <code>String</code> object
   * @see com.ralrerix.web.beans.Transform#getDescription()
   */
  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getDescription");
    }

    String description = "This implements the transform for an Inbox Bean";

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getDescription", description);
    }

    return description;
  }

  /**
   * <p><b>Description</b> <br>This method initializes the transform with
   * a bean. In this case, the transform will store a reference to this
   * bean and then get all the sub parts of the bean.
   *
   * @param bean a <code>Transformable</code>
   * @see com.ralrerix.web.beans.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
   */
  @Override
  public void initializeTransform(Transformable bean)
  {
    super.initializeTransform(bean);

    _inboxBean = (InboxBean) bean;

    try
    {
      // get the messages array
      _messages = _inboxBean.getWebMessages();
    }
    catch (WebBeanException e)
    {
    }
  }

  /**
   * <p><b>Description</b> <br>This method returns true if the corresponding flag
   * <b>level</b> has been set in the level flag cache, or false otherwise.
   *
   * @param level level to check in the mask
   * @return <code>true</code> if the corresponding flag was set in the
   * level flag cache
   */
  private boolean checkLevel(int level)
  {
      if (Log.logger.isLoggable(Level.FINE))
      {
          Log.logger.entering(CLASS_NAME, "checkLevel", new Object[] {String.valueOf(level)});
      }

      boolean result = (levelFlagCache & level) == level;

      if (Log.logger.isLoggable(Level.FINE))
      {
          Log.logger.exiting(CLASS_NAME, "checkLevel", String.valueOf(result));
      }

      return result;
  }

  /**
   * <p><b>Description</b> <br>This method will render the header for the inbox
   * list. This is done at the beginning of the transform.
   * The level of detail of the elements in the header row will be determined
   * by the <b>levelFlagCache</b>.
   *
   * @param output a <code>MarkupOutput</code>
   */
  public void renderInboxHeaders(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderInboxHeaders", new Object[]{output});
    }

    if ((levelFlagCache & LEVEL_WITHOUT_HEADER) == 0)
    {
      // Start new row:
      output.append("<TR>\n");

      if (checkLevel(LEVEL_ICON))
      {
        _numColumns++;
        output.append("  <TD WIDTH=34 " + cssHeader + ">" + emptyCell() + "</TD>\n");
      }

      // get the sort event
      WebEvent sortEvent = null;

      if (checkLevel(LEVEL_SORT_ICONS))
      {
        sortEvent = _inboxBean.getWebEvent(16008);
      }

      if (checkLevel(LEVEL_NAME))
      {
        _numColumns++;
        renderNameHeader(output, getDescriptor(945), false, sortEvent);
      }

      if (checkLevel(LEVEL_STATUS))
      {
        _numColumns++;
        renderStatusHeader(output, getDescriptor(187), false, sortEvent);
      }

      if (checkLevel(LEVEL_TIME))
      {
        _numColumns++;
        renderExecutionTimeHeader(output, getDescriptor(2546), false, sortEvent);
      }

      if (checkLevel(LEVEL_EXPORT_EXCEL) && _inboxBean.isFeatureAvailable("export"))
      {
        _numColumns++;
        renderHeader(output, getDescriptor(246), true);
      }

      if (checkLevel(LEVEL_EXPORT_PDF) && _inboxBean.isFeatureAvailable("pdf"))
      {
        _numColumns++;
        renderHeader(output, getDescriptor(1877), true);
      }

      if (checkLevel(LEVEL_DETAILS) && _inboxBean.isFeatureAvailable("report-details"))
      {
        _numColumns++;
        renderHeader(output, getDescriptor(189), true);
      }

      // Display the Remove button in the header if the event exists
      if (checkLevel(LEVEL_REMOVE) && _inboxBean.getWebEvent(16002) != null)
      {
        _numColumns++;
        output.append("  <TD ALIGN=CENTER " + cssHeader + ">&nbsp;");
        InputTag button = HTMLHelper.newInputSubmit("remove", getDescriptor(190), newNamespaceEncoder());
        button.setCssClass("mstrButton");
        button.render(output);

        output.append("&nbsp;</TD>");
      }

      // Close the row
      output.append("</TR>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderInboxHeaders");
    }
  }

  /**
   * <p><b>Description</b> <br>This method generates the hearder Name cell.
   *
   * @param output a <code>MarkupOutput</code>
   * @param header a <code>String</code>
   * @param centered a <code>boolean</code>
   */
  public void renderNameHeader(MarkupOutput output, String header, boolean centered, WebEvent sortEvent)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderNameHeader", new Object[]{output, header, String.valueOf(centered), sortEvent});
    }

    output.append("  <TD");

    if (centered)
    {
      output.append(" ALIGN=CENTER");
    }

    output.append(cssHeader);
    if (_bean.getOutputFormat() == 4)
    {
      output.append(" SCOPE=COL");
    }
    output.append(">");
    output.append(header);

    if ((sortEvent != null) && (checkLevel(LEVEL_SORT_ICONS)))
    {
      String sortIcon, sortIconMsg;
      sortIconMsg = sortIcon = "";

      sortEvent.setArgumentValue(16209, String.valueOf(12));
      int sortFieldValue = _messages.getSortBy();
      if (sortFieldValue == 12)
      {
        if (_messages.isSortAsc())
        {
          sortIcon = _imgActiveSortAscending;
          sortEvent.setArgumentValue(16210, "false");
          sortIconMsg = getDescriptor(192);
        }
        else
        {
          sortIcon = _imgActiveSortDescending;
          sortEvent.setArgumentValue(16210, "true");
          sortIconMsg = getDescriptor(191);
        }
      }
      else
      {
        sortIcon = _imgSortAscending;
        sortEvent.setArgumentValue(16210, "true");
        sortIconMsg = getDescriptor(191);
      }


      String anchorPrefix = "";
      // Propagate the selected message ID.
      String selectedMsg = getSelectedMessageIDFromRequest();
      if (selectedMsg.length() > 0)
      {
        anchorPrefix = "selectedMsg=" + selectedMsg;
      }
      getEventManager().generateOpenAnchor(output, sortEvent, 1, anchorPrefix, "");

      sortEvent.getSource().setDefaultStateLevel(1);

      ImageTag imageTag = getTagsFactory().newImageTag();
      imageTag.setSrc(sortIcon);
      imageTag.setWidth("17");
      imageTag.setHeight("8");
      imageTag.setAlt(sortIconMsg);
      imageTag.render(output);

      HTMLHelper.generateCloseAnchor(output);
    }

    output.append("</TD>\n");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderNameHeader");
    }
  }

  /**
   * <p><b>Description</b> <br>This method generates the hearder Status cell.
   *
   * @param output a <code>MarkupOutput</code>
   * @param header a <code>String</code>
   * @param centered a <code>boolean</code>
   */
  public void renderStatusHeader(MarkupOutput output, String header, boolean centered, WebEvent sortEvent)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderStatusHeader", new Object[]{output, header, String.valueOf(centered), sortEvent});
    }

    output.append("  <TD");

    if (centered)
    {
      output.append(" ALIGN=CENTER");
    }

    output.append(cssHeader);
    if (_bean.getOutputFormat() == 4)
    {
      output.append(" SCOPE=COL");
    }
    output.append(">");
    output.append(header);

    if ((sortEvent != null) && (checkLevel(LEVEL_SORT_ICONS)))
    {
      String sortIcon, sortIconMsg;
      sortIconMsg = sortIcon = "";

      sortEvent.setArgumentValue(16209, String.valueOf(8));
      int sortFieldValue = _messages.getSortBy();
      if (sortFieldValue == 8)
      {
        if (_messages.isSortAsc())
        {
          sortIcon = _imgActiveSortAscending;
          sortEvent.setArgumentValue(16210, "false");
          sortIconMsg = getDescriptor(192);
        }
        else
        {
          sortIcon = _imgActiveSortDescending;
          sortEvent.setArgumentValue(16210, "true");
          sortIconMsg = getDescriptor(191);
        }
      }
      else
      {
        sortIcon = _imgSortAscending;
        sortEvent.setArgumentValue(16210, "true");
        sortIconMsg = getDescriptor(191);
      }

      String anchorPrefix = "";
      // Propagate the selected message ID.
      String selectedMsg = getSelectedMessageIDFromRequest();
      if (selectedMsg.length() > 0)
      {
        anchorPrefix = "selectedMsg=" + selectedMsg;
      }
      getEventManager().generateOpenAnchor(output, sortEvent, 1, anchorPrefix, "");

      sortEvent.getSource().setDefaultStateLevel(1);
      ImageTag imageTag = getTagsFactory().newImageTag();
      imageTag.setSrc(sortIcon);
      imageTag.setWidth("17");
      imageTag.setHeight("8");
      imageTag.setAlt(sortIconMsg);
      imageTag.render(output);

      HTMLHelper.generateCloseAnchor(output);
    }

    output.append("</TD>\n");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderStatusHeader");
    }
  }

  /**
   * <p><b>Description</b> <br>This method generates the hearder Execution Time cell.
   *
   * @param output a <code>MarkupOutput</code>
   * @param header a <code>String</code>
   * @param centered a <code>boolean</code>
   */
  public void renderExecutionTimeHeader(MarkupOutput output, String header, boolean centered,
                                        WebEvent sortEvent)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderExecutionTimeHeader", new Object[]{output, header, String.valueOf(centered), sortEvent});
    }

    output.append("  <TD");

    if (centered)
    {
      output.append(" ALIGN=CENTER");
    }

    output.append(cssHeader);
    if (_bean.getOutputFormat() == 4)
    {
      output.append(" SCOPE=COL");
    }
    output.append(">");
    output.append(header);

    if ((sortEvent != null) && (checkLevel(LEVEL_SORT_ICONS)))
    {
      String sortIcon, sortIconMsg;
      sortIconMsg = sortIcon = "";

      sortEvent.setArgumentValue(16209, String.valueOf(7));
      int sortFieldValue = _messages.getSortBy();
      if (sortFieldValue == 7)
      {
        if (_messages.isSortAsc())
        {
          sortIcon = _imgActiveSortAscending;
          sortEvent.setArgumentValue(16210, "false");
          sortIconMsg = getDescriptor(192);
        }
        else
        {
          sortIcon = _imgActiveSortDescending;
          sortEvent.setArgumentValue(16210, "true");
          sortIconMsg = getDescriptor(191);
        }
      }
      else
      {
        sortIcon = _imgSortAscending;
        sortEvent.setArgumentValue(16210, "true");
        sortIconMsg = getDescriptor(191);
      }

      String anchorPrefix = "";
      // Propagate the selected message ID.
      String selectedMsg = getSelectedMessageIDFromRequest();
      if (selectedMsg.length() > 0)
      {
        anchorPrefix = "selectedMsg=" + selectedMsg;
      }
      getEventManager().generateOpenAnchor(output, sortEvent, 1, anchorPrefix, "");

      sortEvent.getSource().setDefaultStateLevel(1);
      ImageTag imageTag = getTagsFactory().newImageTag();
      imageTag.setSrc(sortIcon);
      imageTag.setWidth("17");
      imageTag.setHeight("8");
      imageTag.setAlt(sortIconMsg);
      imageTag.render(output);

      HTMLHelper.generateCloseAnchor(output);
    }

    output.append(" *");

    output.append("</TD>\n");
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderExecutionTimeHeader");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render a header in the row
   * of headers.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param header a <code>String</code>, the header text
   * @param centered a <code>boolean</code>, true if the header is centered
   */
  public void renderHeader(MarkupOutput output, String header, boolean centered)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderHeader", new Object[]{output, header, String.valueOf(centered)});
    }

    output.append("  <TD");

    if (centered)
    {
      output.append(" ALIGN=CENTER");
    }
    output.append(cssHeader);
    if (_bean.getOutputFormat() == 4)
    {
      output.append(" SCOPE=COL");
    }
    output.append(">");
    output.append(header);
    output.append("</TD>\n");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderHeader");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render the message and the table
   * for an inbox message.
   *
   * @param output a <code>MarkupOutput</code>
   * @see com.ralrerix.web.beans.Transform#transformForRequestSuccessful(com.ralrerix.web.beans.MarkupOutput)
   */
  @Override
  public void transformForRequestSuccessful(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", new Object[]{output});
    }

    // get the level of details in the report
    levelFlagCache = ((Integer) levelFlag.getValue()).intValue();

    // render the delete form instead of the content if requested
    if (((Boolean) showDeleteForm.getValue()).booleanValue())
    {
      generateDeleteForm(output);
    }
    else
    {
      // Create a table to render the inbox
      String title = "";
      if (_inboxBean.getOutputFormat() == 4)
      {
        title = getDescriptor(3760);
      }
      HTMLHelper.generateTABLE(output, indent, "98%", "0", "0", "0", "", "", "", title);

      // Start the remove form
      WebEvent removeEvent = _inboxBean.getWebEvent(16002);
      if (removeEvent != null)
      {
        getEventManager().generateOpenFormForEvent(output, 0, removeEvent);
        HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, removeEvent, false, 1);
        removeEvent.getSource().setDefaultStateLevel(1);
      }

      // Render the layout, if returns true then there is no need of
      // rending header, footer and the messages
      if(!renderLayout(output))
      {
        // Render the headers
        renderInboxHeaders(output);

        // Render each message
        renderMessages(output);

        // Render the footer
        renderInboxFooter(output);
      }

      if (removeEvent != null)
      {
        // additionally render the selected message ID as a hidden input
        String selectedMessageID = getSelectedMessageIDFromRequest();

        if (selectedMessageID.length() > 0)
        {
          HTMLHelper.newInputHidden("selectedMsg", selectedMessageID, newNamespaceEncoder()).render(output);
        }

        // close the remove form
        output.append("</FORM>\n");
      }

      // finish the report
      output.append("</TABLE>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render the different inbox
   * messages in the transform.
   *
   * @param output a <code>MarkupOutput</code>
   */
  public void renderMessages(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderMessages", output);
    }

    // if there is not messages, the inform the user
    if (_messages.size() == 0)
    {
      renderEmtpyInbox(output);
    }
    else
    {
      // render each message
      int maxsize = ((Integer)maxItemCount.getValue()).intValue();
      if(maxsize<0)
          maxsize = _messages.size();
      if(maxsize > _messages.size())
          maxsize = _messages.size();
      for (_currentMesage = 0; _currentMesage < maxsize; _currentMesage++)
      {
        // get the current message
        WebMessage msg = _messages.get(_currentMesage);

        // render the message depending on the type of request
        switch (msg.getRequestType())
        {
          case 1:
          case 2:
          case 7:
            renderReportMessage(output, msg);
            break;

          case 3:
            renderDocumentMessage(output, (WebDocumentMessage) msg);
            break;
          case 8:
            if (_inboxBean.isFeatureAvailable("document-execution"))
            {
              renderRWMessage(output, (RWMessage) msg);
            }
            break;
          default:
            break;
        }
      }
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderMessages");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render an empty inbox message,
   * in case there are no messages available.
   *
   * @param output a <code>MarkupOutput</code>
   */
  public void renderEmtpyInbox(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderEmtpyInbox", new Object[]{output});
    }
    // Create the row for the message:
    output.append("<TR>\n");
    // Empty cell for the icon
    output.append(" <TD>&nbsp;</TD>\n");

    // Main message table cell
    output.append("  <TD COLSPAN=5 ALIGN=LEFT><BR />");
    // Show the message highlighted
    renderHighlighted(output, getDescriptor(412));
    output.append("<BR /><BR /></TD>\n");

    // Close the row
    output.append("</TR>\n");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderEmtpyInbox");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render a document message
   * including it's children.
   *
   * @param output a <code>MarkupOutput</code>
   * @param docmsg a <code>WebDocumentMessage</code>
   */
  public void renderDocumentMessage(MarkupOutput output, WebDocumentMessage docmsg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderDocumentMessage", new Object[]{output, docmsg});
    }

    // Create the row for the message:
    output.append("<TR>\n");
    renderDocumentIconInfo(output, docmsg);
    renderNameInfo(output, docmsg);
    renderStatusInfo(output, docmsg);
    renderTimeInfo(output, docmsg);
    // check if document is marked available for excel export
    renderExportInfo(output, docmsg);
    renderPDFExportInfo(output, docmsg);
    // check if document supports report details
    renderDetailsInfo(output, docmsg);
    renderRemoveInfo(output, docmsg);
    output.append("</TR>\n");

    // Compare the message to be render with the selected message ID
    // If the current message is equal to the selected message ID or
    // the selected message id is all then render all the child messages
    // of the current selected message
    String selectedMessageID = getSelectedMessageIDFromRequest();

    if (selectedMessageID.equals(docmsg.getID()) || selectedMessageID.equals("all"))
    {
      try
      {
        for (int c = 0; c < docmsg.getChildMessages().size(); c++)
        {
          WebMessage chmsg = docmsg.getChildMessages().get(c);
          output.append("<TR>\n");
          renderReportIconInfo(output, chmsg);
          renderNameInfo(output, chmsg);
          renderStatusInfo(output, chmsg);
          renderTimeInfo(output, chmsg);
          // check if report is marked available for excel export
          renderExportInfo(output, chmsg);
          // check if report is marked available for PDF export
          renderPDFExportInfo(output, chmsg);
          // check if report supports report details
          renderDetailsInfo(output, chmsg);
          output.append("</TR>\n");
        }
      }
      catch (WebObjectsException e)
      {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDocumentMessage",
                          "Could not read children of message, id:" + docmsg.getID());
      }
    }

    // Render the separator only for output formats other than 4
    if (_inboxBean.getOutputFormat() != 4)
    {
      // Render a separator row
      renderSeparator(output);
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderDocumentMessage");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render a RW document message
   * including it's children.
   *
   * @param output a <code>MarkupOutput</code>
   * @param rwmsg a <code>RWMessage</code>
   */
  public void renderRWMessage(MarkupOutput output, RWMessage rwmsg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderRWMessage", new Object[]{output, rwmsg});
    }

    // Create the row for the message:
    output.append("<TR>\n");
    renderRWIconInfo(output, rwmsg);
    renderNameInfo(output, rwmsg);
    renderStatusInfo(output, rwmsg);
    renderTimeInfo(output, rwmsg);
    // check if document is marked available for excel export
    renderExportInfo(output, rwmsg);
    renderPDFExportInfo(output, rwmsg);
    // check if document supports report details
    renderDetailsInfo(output, rwmsg);
    renderRemoveInfo(output, rwmsg);
    output.append("</TR>\n");

    // Compare the message to be render with the selected message ID
    // If the current message is equal to the selected message ID or
    // the selected message id is all then render all the child messages
    // of the current selected message
    String selectedMessageID = getSelectedMessageIDFromRequest();

    if (selectedMessageID.equals(rwmsg.getID()) || selectedMessageID.equals("all"))
    {
      try
      {
        for (int c = 0; c < rwmsg.getChildMessages().size(); c++)
        {
          WebMessage chmsg = rwmsg.getChildMessages().get(c);
          output.append("<TR>\n");
          renderReportIconInfo(output, chmsg);
          renderNameInfo(output, chmsg);
          renderStatusInfo(output, chmsg);
          renderTimeInfo(output, chmsg);
          // check if report is marked available for excel export
          renderExportInfo(output, chmsg);
          // check if report is marked available for PDF export
          renderPDFExportInfo(output, chmsg);
          // check if report supports report details
          renderDetailsInfo(output, chmsg);
          output.append("</TR>\n");
        }
      }
      catch (WebObjectsException e)
      {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRWMessage",
                          "Could not read children of message, id:" + rwmsg.getID());
      }
    }

    // Render a separator row
    renderSeparator(output);

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderRWMessage");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render a report message.
   *
   * @param output a <code>MarkupOutput</code>
   * @param msg a <code>WebMessage</code>
   */
  public void renderReportMessage(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderReportMessage", new Object[]{output, msg});
    }

    // Create the row for the message:
    output.append("<TR>\n");

    renderReportIconInfo(output, msg);

    renderNameInfo(output, msg);

    renderStatusInfo(output, msg);

    renderTimeInfo(output, msg);

    // check if report is marked available for excel export
    renderExportInfo(output, msg);

    // check if report is marked available for PDF export
    renderPDFExportInfo(output, msg);

    // check if report supports report details
    renderDetailsInfo(output, msg);

    // render the remove cell
    renderRemoveInfo(output, msg);

    // Close the row
    output.append("</TR>\n");

    // Render the separator only for output formats other than 4
    if (_inboxBean.getOutputFormat() != 4)
    {
      // Render a separator row
      renderSeparator(output);
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderReportMessage");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the icons in
   * the report message.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>, the execution state
   */
  public void renderReportIconInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderReportIconInfo", new Object[]{output, msg});
    }

    // Create the cell for the icon
    if (checkLevel(LEVEL_ICON))
    {

      output.append("  <TD" + getMessageClass(msg) + ">");

      // render a space image
      renderImage(output, _spaceImage, msg);

      // if the message is a child message, add the
      // child image icon at the beginning
      if (msg.getRequestType() == 5)
      {
        renderImage(output, _imgChild, msg);
      }

      // add anchor so user can execute the message
      WebEvent executeEvent = getExecuteEvent(msg);

      if (executeEvent != null)
      {
        getEventManager().generateOpenAnchor(output, executeEvent);
      }

      // render the icon, if there is a error, the show the error icons

      String icon = getReportIcon(msg);
      if (_inboxBean.getOutputFormat() == 4)
      {
        renderImage(output, icon, msg, getIconTitle(icon));
      }
      else
      {
        renderImage(output, icon, msg);
      }

      if (executeEvent != null)
      {
        HTMLHelper.generateCloseAnchor(output);
      }

      // Render a trailing space unless it is a child message
      if (msg.getRequestType() != 5)
      {
        renderImage(output, _spaceImage, msg);
      }

      // Close the cell
      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderReportIconInfo");
    }
  }
  
  private String getIconTitle(String icon)
  {
      String iconTitle = "";
      if(icon == null)
      {
          return iconTitle;
      }
    if (icon.equalsIgnoreCase(_imgReport) ||
            icon.equalsIgnoreCase(_imgReportError) ||
            icon.equalsIgnoreCase(_imgReportScheduled) ||
            icon.equalsIgnoreCase(_imgReportSnapshot) ||
            icon.equalsIgnoreCase(_imgReportWait))
    {
       iconTitle = getDescriptor(2905);
    }
    else if (icon.equalsIgnoreCase(_imgDatamart) ||
            icon.equalsIgnoreCase(_imgDatamartError) ||
            icon.equalsIgnoreCase(_imgDatamartScheduled) ||
            icon.equalsIgnoreCase(_imgDatamartWait))
    {
       iconTitle = getDescriptor(2908);
    }
    else if (icon.equalsIgnoreCase(_imgGraphError) ||
            icon.equalsIgnoreCase(_imgGraphSnapshot) ||
            icon.equalsIgnoreCase(_imgGraph) ||
            icon.equalsIgnoreCase(_imgGraphScheduled) ||
            icon.equalsIgnoreCase(_imgGraphWait))
    {
       iconTitle = getDescriptor(2906);
    }
    else if (icon.equalsIgnoreCase(_imgGridGraph))
    {
       iconTitle = getDescriptor(2907);
    }
    else if (icon.equalsIgnoreCase(_imgDocument) ||
            icon.equalsIgnoreCase(_imgDocumentError) ||
            icon.equalsIgnoreCase(_imgDocumentScheduled) ||
            icon.equalsIgnoreCase(_imgDocumentWait))
    {
       iconTitle = getDescriptor(2909);
    }
    else if (icon.equalsIgnoreCase(_imgRWDocument) ||
            icon.equalsIgnoreCase(_imgRWDocumentError) ||
            icon.equalsIgnoreCase(_imgRWDocumentScheduled) ||
            icon.equalsIgnoreCase(_imgRWDocumentWait))
    {
       iconTitle = getDescriptor(2910);
    }

    return iconTitle;
  }

  /**
   * <p><b>Description</b> <br>Private method that returns the correct image
   * path for the report icon depending on the request status.
   *
   * @param msg <code>WebMessage</code> The inbox request message.
   *
   * @return <code>String</code> A string with the icon image path.
   */
  private @CheckForNull String getReportIcon(WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getReportIcon", new Object[]{msg});
    }

    String icon = null;

    // get the visualization info
    boolean isGraph = (msg.getResultFlags() & 0x400) > 0;

    // set the correct report icon depending on the request status
    if (isGraph)
    {
      switch (msg.getRequestStatus())
      {
        case 1:
          try
          {
            if (msg.isArchivedMessage())
            {
              icon = _imgGraphSnapshot;
            }
            else
            {
              if (_inboxBean.isFeatureAvailable("graph-show-grid-graph"))
              {
                icon = _imgGridGraph;
              }
              else
              {
                if (msg.getScheduleTriggerID().length() != 0 && !msg.getScheduleTriggerID().equals(EMPTY_GUID))
                {
                  icon = _imgGraphScheduled;
                }
                else
                {
                  icon = _imgGraph;
                }
              }
            }
          }
          catch (Exception e)
          {
          }

          break;

        case 3:
          icon = _imgGraphError;
          break;

        default:
          icon = _imgGraphWait;
          break;
      }
    }
    else
    {
        switch (msg.getRequestStatus())
        {
          case 1:
              try
              {
                if (msg.getRequestType() == 7)
                {
                  if (msg.getScheduleTriggerID().length() != 0 && !msg.getScheduleTriggerID().equals(EMPTY_GUID))
                  {
                    icon = _imgDatamartScheduled;
                  }
                  else
                  {
                    icon = _imgDatamart;
                  }
                }
                else if (msg.isArchivedMessage())
                {
                  icon = _imgReportSnapshot;
                }
                else
                {
                  if (msg.getScheduleTriggerID().length() != 0 && !msg.getScheduleTriggerID().equals(EMPTY_GUID))
                  {
                    icon = _imgReportScheduled;
                  }
                  else
                  {
                    icon = _imgReport;
                  }
                }
              }
              catch (Exception e)
              {
              }

              break;

          case 3:
              if (msg.getRequestType() == 7)
              {
                icon = _imgDatamartError;
              }
              else
              {
                  icon = _imgReportError;
              }
              break;

          default:
              if (msg.getRequestType() == 7)
              {
                icon = _imgDatamartWait;
              }
              else
              {
                  icon = _imgReportWait;
              }
            break;
        }
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getReportIcon", icon);
    }
    return icon;
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the icons in
   * the document message.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebDocumentMessage</code>
   */
  public void renderDocumentIconInfo(MarkupOutput output, WebDocumentMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderDocumentIconInfo", new Object[]{output, msg});
    }

    // Create the cell for the icon
    if (checkLevel(LEVEL_ICON))
    {

      output.append("  <TD" + getMessageClass(msg) + ">");

      try
      {
        if (msg.getChildMessages().size() > 0)
        {
          renderExpandMessageIcon(output, msg);
        }
        else
        {
          renderImage(output, _spaceImage, msg);
        }
      }
      catch (WebObjectsException e)
      {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "renderDocumentIconInfo",
                          "Could not read children of message, id:" + msg.getID());
      }

      // add anchor so user can execute the document
      WebEvent executeEvent = getExecuteEvent(msg);

      if (executeEvent != null)
      {
        getEventManager().generateOpenAnchor(output, executeEvent);
      }

      renderImage(output, getDocumentIcon(msg), msg);

      if (executeEvent != null)
      {
        HTMLHelper.generateCloseAnchor(output);
      }

      renderImage(output, _spaceImage, msg);
      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderDocumentIconInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the icons in
   * the RW document message.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>RWMessage</code>
   */
  public void renderRWIconInfo(MarkupOutput output, RWMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderRWIconInfo", new Object[]{output, msg});
    }

    // Create the cell for the icon
    if (checkLevel(LEVEL_ICON))
    {

      output.append("  <TD" + getMessageClass(msg) + ">");

      try
      {
        if (msg.getChildMessages().size() > 0)
        {
          renderExpandMessageIcon(output, msg);
        }
        else
        {
          renderImage(output, _spaceImage, msg);
        }
      }
      catch (WebObjectsException e)
      {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "renderRWIconInfo",
                          "Could not read children of message, id:" + msg.getID());
      }

      // add anchor so user can execute the document
      WebEvent executeEvent = getExecuteEvent(msg);

      if (executeEvent != null)
      {
        getEventManager().generateOpenAnchor(output, executeEvent);
      }

      renderImage(output, getRWIcon(msg), msg);

      if (executeEvent != null)
      {
        HTMLHelper.generateCloseAnchor(output);
      }

      renderImage(output, _spaceImage, msg);
      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderRWIconInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render the icon to expand or
   * collapse a complex meesage.
   *
   * @param output a <code>MarkupOutput</code>
   * @param msg a <code>WebMessage</code>
   */
  protected void renderExpandMessageIcon(MarkupOutput output, WebMessage msg)
  {
    // if sub messages are not showing create expand message, otherwaise
    // create collapse
    WebEvent chEvent = _inboxBean.getWebEvent(5005);

    if (chEvent != null)
    {
      // Compare the message to be render with the selected message ID
      // If the current message is equal to the selected message ID or
      // the selected message id is all then render the image to collapse
      // the message otherwise render the image to expand the message
      String selectedMessageID = getSelectedMessageIDFromRequest();

      if(selectedMessageID.equals(msg.getID()) || selectedMessageID.equals("all"))
      {
        getEventManager().generateOpenAnchor(output, chEvent);
        renderImage(output, _imgCollapse, msg, getDescriptor(828));
        HTMLHelper.generateCloseAnchor(output);
      }
      else
      {
        String anchorPrefix = "";
        // Set the new message to be view below the selected one.
        String newMessage = "selectedMsg=" + msg.getID();
        getEventManager().generateOpenAnchor(output, chEvent, newMessage, anchorPrefix);
        renderImage(output, _imgExpand, msg, getDescriptor(827));
        HTMLHelper.generateCloseAnchor(output);
      }
    }
    else
    {
      renderImage(output, _spaceImage, msg);
    }
  }

  /**
   * <p><b>Description</b> <br>Private method that returns the correct image
   * path for the document icon depending on the request status.
   *
   * @param msg <code>WebDocumentMessage</code> The inbox request message.
   *
   * @return <code>String</code> A string with the icon image path.
   */
  private String getDocumentIcon(WebDocumentMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getDocumentIcon", new Object[]{msg});
    }

    String icon = null;

    // set the correct document icon depending on the request status
    switch (msg.getRequestStatus())
    {
      case 1:
        if (msg.getScheduleTriggerID().length() != 0 && !msg.getScheduleTriggerID().equals(EMPTY_GUID))
        {
          icon = _imgDocumentScheduled;
        }
        else
        {
          icon = _imgDocument;
        }
        break;

      case 3:
        icon = _imgDocumentError;
        break;

      default:
        icon = _imgDocumentWait;
        break;
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getDocumentIcon", icon);
    }

    return icon;
  }

  /**
   * <p><b>Description</b> <br>Private method that returns the correct image
   * path for the RW document icon depending on the request status.
   *
   * @param msg <code>RWMessage</code> The inbox request message.
   *
   * @return <code>String</code> A string with the icon image path.
   */
  private String getRWIcon(RWMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getRWIcon", new Object[]{msg});
    }

    String icon = null;

    // set the correct document icon depending on the request status
    switch (msg.getRequestStatus())
    {
      case 1:
        if (msg.getScheduleTriggerID().length() != 0 && !msg.getScheduleTriggerID().equals(EMPTY_GUID))
        {
          icon = _imgRWDocumentScheduled;
        }
        else
        {
          icon = _imgRWDocument;
        }
        break;

      case 3:
        icon = _imgRWDocumentError;
        break;

      default:
        icon = _imgRWDocumentWait;
        break;
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getRWIcon", icon);
    }

    return icon;
  }

  /**
   * <p><b>Description</b> <br> This method creates the cell for the name of a
   * report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>
   */
  public void renderNameInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderNameInfo", new Object[]{output, msg});
    }

    // Create the cell for the name
    if (checkLevel(LEVEL_NAME))
    {
      output.append("  <TD" + getMessageClass(msg) + ">");

      // add anchor so user can execute the message
      WebEvent executeEvent = getExecuteEvent(msg);
     if (executeEvent != null)
      {
        getEventManager().generateOpenAnchor(output, executeEvent);
      }

     try
      {
        if (msg.isArchivedMessage() && (msg.getRequestType() != 3))
        {
          output.append(getDescriptor(2657) + " ");
        }
      }
      catch (Exception e)
      {
      }

      output.append(HTMLHelper.encode(msg.getDisplayName()));

      if (executeEvent != null)
      {
        HTMLHelper.generateCloseAnchor(output);
      }

      // Close the cell
      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderNameInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the status of a
   * report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>, the execution status
   */
  public void renderStatusInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderStatusInfo", new Object[]{output, msg});
    }
    // Create the cell for the status
    if (checkLevel(LEVEL_STATUS))
    {
      boolean isRwRequest = (msg.getRequestType() == 8);
      // this will render the cell
      output.append("  <TD" + getMessageClass(msg) + ">");
      // get the status and render the corresponding message
      switch (msg.getRequestStatus())
      {
        case 0: // unknown (?)
          output.append(getDescriptor(989));
          break;

        case 1: // completed
          output.append(getDescriptor(196));
          break;

        case 2: // completed with partial registions
          output.append(getDescriptor(197));
          break;

        case 3: // request error
          output.append(getDescriptor(96));
          break;

        case 4: // report cancelled
          output.append(getDescriptor(95));
          break;

        case 5: // cancelling
          output.append(getDescriptor(3681));
          break;

        case 6: // request pending
          output.append(getDescriptor(3682));
          break;

        case 7: // waiting for instance
          output.append(getDescriptor(201));
          break;

        case 8: // running
          output.append(getDescriptor(93));
          break;

        case 9: // partial successful(?)
          output.append(getDescriptor(202));
          break;

        case 10: // queued for execution
          output.append(getDescriptor(203));
          break;

        case 13: // queued for cache lookup
          output.append(getDescriptor(204));
          break;

        case 14: // validated waiting for instance
          output.append(getDescriptor(205));
          break;

        case 15: // prompted executing
          output.append(getDescriptor(206));
          break;

        case 16: // prompted waiting to execute
          // distinguish between reports and documents
          if (isRwRequest)
          {
            output.append(getDescriptor(2904));
          }
          else
          {
            output.append(getDescriptor(3754));
          }
          break;

        case 17:
          output.append(getDescriptor(208));
          break;

        case 19:
        case 21:
          output.append(getDescriptor(2372));
          break;

        case 20:
          output.append(getDescriptor(2373));
          break;

        case 22:
          output.append(getDescriptor(2374));
          break;

        default:
          output.append(emptyCell());
          break;
      }

      // a read, non-child message gets an unsubscribe link unless the
      // level flags ask for the status without it
      if (checkLevel(LEVEL_STATUS_WITHOUT_UNREAD) == false)
      {
        if (msg.getRequestType() != 5)
        {
          if (msg.getStatus() == 2)
          {
            WebEvent unsubscribeEvent = _inboxBean.getWebEvent(16004);
            if (unsubscribeEvent != null)
            {
              // set the event parameters
              unsubscribeEvent.setArgumentValue(16205, msg.getID());
              unsubscribeEvent.setArgumentValue(16208, String.valueOf(1));

              output.append("<BR />");

              String anchorPrefix = "";
              // Propagate the selected message ID.
              String selectedMsg = getSelectedMessageIDFromRequest();
              if (selectedMsg.length() > 0)
              {
                anchorPrefix = "selectedMsg=" + selectedMsg;
              }

              getEventManager().generateOpenAnchor(output, unsubscribeEvent,
                                                   1,
                                                   anchorPrefix, "");
              unsubscribeEvent.getSource().setDefaultStateLevel(1);
              output.append("[");
              output.append(getDescriptor(194));
              output.append("]");
              HTMLHelper.generateCloseAnchor(output);
            }
          }
        }
      }

      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderStatusInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the time info
   * of a report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>, the execution status
   */
  public void renderTimeInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderTimeInfo", new Object[]{output, msg});
    }
    // Create the cell for the time
    if (checkLevel(LEVEL_TIME))
    {
      output.append("  <TD" + getMessageClass(msg) + ">");
      // Render the formatted time information
      output.append(msg.getRequestStartTime());
      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderTimeInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method create cell for the Export option
   * for a report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>, the execution status
   */
  public void renderExportInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderExportInfo", new Object[]{output, msg});
    }

    // create the cell for export to Excel if the flag definining the option is enabled
    if (checkLevel(LEVEL_EXPORT_EXCEL) && _inboxBean.isFeatureAvailable("export"))
    {
      // Create the cell for the icon
      output.append("  <TD" + getMessageClass(msg) + " ALIGN=MIDDLE>");

      // get the target event, if there is a valid event,
      // create an anchor to the event
      WebEvent exportEvent = getExportEvent(msg);

      if (exportEvent != null)
      {
        // open the export in a new browser window
        getEventManager().generateOpenAnchor(output, exportEvent, "", " target=\"_blank\" ");
        renderImage(output, _imgSelect, msg, getDescriptor(246));
        HTMLHelper.generateCloseAnchor(output);
      }
      else
      {
        // render the empty cell because there is no export event
        output.append(emptyCell());
      }

      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderExportInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method create cell for the PDF Export option
   * for a report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>, the execution status
   */
  public void renderPDFExportInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderPDFExportInfo", new Object[]{output, msg});
    }

    // create the cell for export to PDF if the flag definining the option is enabled
    if (checkLevel(LEVEL_EXPORT_PDF) && _inboxBean.isFeatureAvailable("pdf"))
    {
      // Create the cell for the icon
      output.append("  <TD" + getMessageClass(msg) + " ALIGN=MIDDLE>");

      // get the target event, if there is a valid event,
      // create an anchor to the event
      WebEvent exportEvent = getPDFExportEvent(msg);

      if (exportEvent != null)
      {
        getEventManager().generateOpenAnchor(output, exportEvent, "", " target=\"_blank\" ");
        renderImage(output, _imgSelect, msg, getDescriptor(1877));
        HTMLHelper.generateCloseAnchor(output);
      }
      else
      {
        // render the empty cell because there is no export event
        output.append(emptyCell());
      }

      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderPDFExportInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the details of a report.
   *
   * @param output a <code>MarkupOutput</code>, the output buffer
   * @param msg a <code>WebMessage</code>
   */
  public void renderDetailsInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderDetailsInfo", new Object[]{output, msg});
    }

    // Create the cell for the details
    if (checkLevel(LEVEL_DETAILS) && _inboxBean.isFeatureAvailable("report-details"))
    {
      output.append("  <TD" + getMessageClass(msg) + " ALIGN=MIDDLE>");

      // check if report details feature is allowed
      if (_inboxBean.isFeatureAvailable("report-details"))
      {
        // get the details event depending on the execution type
        WebEvent detailsEvent = null;

        // read the formal parameter that will let the details page know
        // whether document execution is allowed on the details page.
        String allowExecutionOnDetails = "0";
        if (((Boolean) allowDocumentExecutionOnDetails.getValue()).booleanValue())
        {
            allowExecutionOnDetails = "1";
        }

        if (msg.getRequestType() == 3)
        {
          detailsEvent = _inboxBean.getWebEvent(3020);

          if (detailsEvent != null)
          {
            // set the event parameters
            detailsEvent.setArgumentValue(3001, msg.getObjectID());
            detailsEvent.setArgumentValue(3010, msg.getID());
            detailsEvent.setArgumentValue(3016, allowExecutionOnDetails);
          }
        }
        else if (msg.getRequestType() == 8)
        {
          // Create details rw document event.
          detailsEvent = _inboxBean.getWebEvent(3105);

          if (detailsEvent != null)
          {
            // set the event parameters
            detailsEvent.setArgumentValue(3001, msg.getObjectID());
            detailsEvent.setArgumentValue(3010, msg.getID());
            detailsEvent.setArgumentValue(3016, allowExecutionOnDetails);
          }
        }
        else if (msg.getRequestType() == 2 ||
                 msg.getRequestType() == 1 ||
                 msg.getRequestType() == 5 ||
                 msg.getRequestType() == 7)
        {
          detailsEvent = _inboxBean.getWebEvent(3021);
          if (detailsEvent != null)
          {
            // set the event parameters
            detailsEvent.setArgumentValue(3001, msg.getObjectID());
            detailsEvent.setArgumentValue(3010, msg.getID());
            detailsEvent.setArgumentValue(3015, String.valueOf(msg.getStateID()));
            detailsEvent.setArgumentValue(3014, String.valueOf(msg.getFolderID()));
            detailsEvent.setArgumentValue(3016, allowExecutionOnDetails);
          }
        }

        // if there is a event, cretate anchor for render image
        if (detailsEvent != null)
        {
          // Create the anchor
          getEventManager().generateOpenAnchor(output, detailsEvent);
          renderImage(output, _imgInfo, msg, getDescriptor(189));
          HTMLHelper.generateCloseAnchor(output);
        }
        else
        {
          // just render the image
          renderImage(output, _imgInfo, msg);
        }
      }

      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderDetailsInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method creates the cell for the remove
   * operation of a report.
   *
   * @param output a <code>MarkupOutput</code>
   * @param msg a <code>WebMessage</code>
   */
  public void renderRemoveInfo(MarkupOutput output, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderRemoveInfo", new Object[]{output, msg});
    }

    if (checkLevel(LEVEL_REMOVE))
    {
      // Create the cell for the check
      output.append("  <TD" + getMessageClass(msg) + " ALIGN=MIDDLE>");

      // get the remove messages event and renter the argument
      WebEvent removeEvent = _inboxBean.getWebEvent(16002);
      if (removeEvent != null)
      {
        InputTag checkbox =
            HTMLHelper.newInputCheck(removeEvent.getArgumentName(16205), msg.getID(), false, newNamespaceEncoder());
        checkbox.render(output);
      }

      output.append("</TD>\n");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderRemoveInfo");
    }
  }

  /**
   * <p><b>Description</b> <br>This method will render the footer information
   * of the page.
   *
   * @param output a <code>MarkupOutput</code>
   */
  public void renderInboxFooter(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderInboxFooter", new Object[]{output});
    }

    if ((levelFlagCache & LEVEL_WITHOUT_FOOTER) == 0)
    {
      // default to 6 columns if no header column was counted
      int cols = 6;
      if (_numColumns == 0)
      {
        _numColumns = cols;
      }

      output.append("<TR>\n");
      output.append("  <TD COLSPAN=" + _numColumns + " " + cssStatus + ">* ");
      // replace the time zone placeholder with the messages' time zone
      String footer = getDescriptor(46);
      output.append(StringUtils.replaceString(footer, "##", _messages.getTimeZone()));
      output.append("</TD>\n");
      output.append("</TR>\n");
    }
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderInboxFooter");
    }
  }

  /**
   * <p><b>Description</b> <br>This method returns the message based on its
   * status. If the message has been read, the the message is returned associated with
   * the css readmessage otherwise message css is used.
   *
   * @param msg a <code>WebMessage</code>
   * @return a <code>String</code>
   */
  private String getMessageClass(WebMessage msg)
  {
     if (Log.logger.isLoggable(Level.FINE))
     {
         Log.logger.entering(CLASS_NAME, "getMessageClass", new Object[] {msg});
     }

     String messageClass;

     if (msg.getStatus() == 2)
     {
         if(msg.getRequestType() == 5)
         {
             messageClass = cssChildReadMessage;
         }
         else
         {
             messageClass = cssReadMessage;
         }
     }
     else
     {
         if(msg.getRequestType() == 5)
         {
             messageClass = cssChildMessage;
         }
         else
         {
             messageClass = cssMessage;
         }
     }

     if (Log.logger.isLoggable(Level.FINE))
     {
         Log.logger.exiting(CLASS_NAME, "getMessageClass", messageClass);
     }

     return messageClass;
  }

  /**
   * <p><b>Description</b> <br><b>renderHighlighted</b> will render the message
   * using the highlighted cell.
   *
   * @param output a <code>MarkupOutput</code>
   * @param message a <code>String</code>
   */
  public void renderHighlighted(MarkupOutput output, String message)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderHighlighted", new Object[]{output, message});
    }

    output.append("<SPAN");
    output.append(cssHighlight);
    output.append(">");
    output.append(message);
    output.append("</SPAN>");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderHighlighted");
    }
  }

  /**
   * <p><b>Description</b> <br><b>renderSeparator</b> will render a separator
   * between messages.
   *
   * @param output a <code>MarkupOutput</code>
   */
  public void renderSeparator(MarkupOutput output)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderSeparator", new Object[]{output});
    }

    int cols = 6;
    if (_numColumns == 0)
    {
      _numColumns = cols;
    }

    output.append("<TR>");
    output.append("<TD COLSPAN=" + _numColumns + " " + cssSeparator + ">");
    renderImage(output, _imgBlank, null);
    output.append("</TD>");
    output.append("</TR>\n");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderSeparator");
    }
  }

  /**
   * <p><b>Description</b> <br> renderImage will render the given image on a
   * given alt text, skipping all the already added images to the customize at
   * runtime html.
   *
   * @param output a <code>MarkupOutput</code>
   * @param image a <code>String</code>
   * @param msg a <code>WebMessage</code> that has the execution id and the
   * object
   * id, if any.
   * @param altText a <code>String</code> that is the alternate text that
   * should
   * be displayed instead of the image, if needed.
   */
  public void renderImage(MarkupOutput output, String image, WebMessage msg, String altText)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderImage", new Object[]{output, image, msg, altText});
    }

    if(image == null)
    {
        return;
    }

    ImageTag imgTag = getTagsFactory().newImageTag();

    imgTag.setSrc(image);
    if (image.equalsIgnoreCase(_spaceImage))
    {
      imgTag.setWidth("9");
      imgTag.setHeight("1");
      imgTag.render(output);
    }

    else if (image.equalsIgnoreCase(_imgChild))
    {
      imgTag.setWidth("9");
      imgTag.setHeight("16");
      imgTag.render(output);
    }
    else if (image.equalsIgnoreCase(_imgReport) ||
             image.equalsIgnoreCase(_imgReportError) ||
             image.equalsIgnoreCase(_imgReportScheduled) ||
             image.equalsIgnoreCase(_imgReportSnapshot) ||
             image.equalsIgnoreCase(_imgReportWait) ||
             image.equalsIgnoreCase(_imgDatamart) ||
             image.equalsIgnoreCase(_imgDatamartError) ||
             image.equalsIgnoreCase(_imgDatamartScheduled) ||
             image.equalsIgnoreCase(_imgDatamartWait) ||
             image.equalsIgnoreCase(_imgGraphError) ||
             image.equalsIgnoreCase(_imgGraphSnapshot) || image.equalsIgnoreCase(_imgGraph) ||
             image.equalsIgnoreCase(_imgGraphScheduled) ||
             image.equalsIgnoreCase(_imgGraphWait) || image.equalsIgnoreCase(_imgGridGraph) ||
             image.equalsIgnoreCase(_imgDocument) || image.equalsIgnoreCase(_imgDocumentError) ||
             image.equalsIgnoreCase(_imgDocumentScheduled) || image.equalsIgnoreCase(_imgDocumentWait) ||
             image.equalsIgnoreCase(_imgRWDocument) || image.equalsIgnoreCase(_imgRWDocumentError) ||
             image.equalsIgnoreCase(_imgRWDocumentScheduled) || image.equalsIgnoreCase(_imgRWDocumentWait))
    {
      imgTag.setWidth("16");
      imgTag.setHeight("16");
      imgTag.setAlt(altText);
      imgTag.render(output);
    }

    else if (image.equalsIgnoreCase(_imgCollapse) || image.equalsIgnoreCase(_imgExpand))
    {
      imgTag.setWidth("9");
      imgTag.setHeight("16");
      imgTag.setAlt(altText);
      imgTag.render(output);
    }

    else if (image.equalsIgnoreCase(_imgInfo))
    {
      imgTag.setWidth("15");
      imgTag.setHeight("15");
      imgTag.setAlt(altText);
      imgTag.render(output);
    }
    else if (image.equalsIgnoreCase(_imgSelect))
    {
      imgTag.setWidth("11");
      imgTag.setHeight("10");
      imgTag.setAlt(altText);
      imgTag.render(output);
    }
    else
    {
      output.append("<IMG SRC=\"");
      output.append(image);
      output.append("\" ALT=\"");
      output.append("\"/>");
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderImage");
    }
  }

  /**
   * This is the same as the method above just we dont pass in alt text.
   * <p><b>Description</b> <br> renderImage will render the given image on a
   * given alt text, skipping all the already added images to the customize at
   * runtime html.
   *
   * @param output a <code>MarkupOutput</code>
   * @param image a <code>String</code>
   * @param msg a <code>WebMessage</code> that has the execution id and the
   * object
   * id, if any.
   */
  public void renderImage(MarkupOutput output, String image, WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "renderImage", new Object[]{output, image, msg});
    }

    renderImage(output, image, msg, "");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "renderImage");
    }
  }

  /**
   * <p><b>Description</b> <br><b>getExecuteEvent</b> returns the correct
   * execute event depending on the request type of the message. If there is
   * no valid event then the method returns null.
   *
   * @param msg a <code>WebMessage</code>
   * @return a <code>WebEvent</code>
   */
  protected WebEvent getExecuteEvent(WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getExecuteEvent", new Object[]{msg});
    }

    // local variable to return
    WebEvent exeEvent = null;

    // get the execution event depending on the request type
    switch (msg.getRequestType())
    {
      case 1:
      case 2:
      case 7:
        // execute report returs the result of the viewview (text or graph)
        exeEvent = _inboxBean.getWebEvent(4001);
        if (exeEvent != null)
        {
          // set the event parameters
          exeEvent.setArgumentValue(1001, msg.getObjectID());
          exeEvent.setArgumentValue(4117, msg.getID());
          exeEvent.setArgumentValue(4118, String.valueOf(msg.getStateID()));

          // if view is grid, then set the output mode to 1
          if (getMessageViewMode(msg) == 1)
          {
            exeEvent.setArgumentValue(4115, String.valueOf(1));
          }
          else
          {
            // render the grid graph
            if (_inboxBean.isFeatureAvailable("graph-show-grid-graph"))
            {
              exeEvent.setArgumentValue(4115, String.valueOf(3));
            }
            else
            {
              // other wise render the graph
              exeEvent.setArgumentValue(4115, String.valueOf(2));
            }
          }
        }
        break;

      case 3:
        // execute the page view of a document
        exeEvent = _inboxBean.getWebEvent(32001);
        if (exeEvent != null)
        {
          // set the event parameters
          exeEvent.setArgumentValue(1001, msg.getObjectID());
          exeEvent.setArgumentValue(32202, msg.getID());
        }
        break;
      case 8:
        // the view mode depends on if html document view mode
        // is available or not
        if ( isFeatureAvailable("document-html-view-mode"))
        {
          exeEvent = _inboxBean.getWebEvent(2048001);

          if ( exeEvent != null )
          {  // execute the document in html view mode
            // set the event parameters
            exeEvent.setArgumentValue(2048001, msg.getObjectID());
            exeEvent.setArgumentValue(2048002, msg.getID());
          }
        }
        else
        {
            // render the pdf view of the document
            exeEvent = getPDFExportEvent(msg);
        }
        break;
      default:
        break;
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getExecuteEvent", exeEvent);
    }

    return exeEvent;
  }

  /**
   * This method returns the view mode of the given message.
   *
   * @param msg a <code>WebMessage</code>
   * @return an <code>int</code>
   */
  private int getMessageViewMode(WebMessage msg)
  {
    // set the default message view mode (grid)
    int viewmode = 1;

    // get the message result flags
    if ((msg.getResultFlags() & 0x400) > 0)
    {
      // if the message is for graph
      if ((msg.getResultFlags() & 0x20000) > 0)
      {
        // the view mode will be grid graph
        viewmode = 3;
      }
      else if (_inboxBean.isFeatureAvailable("graph-show-grid-graph"))
      {
        // if the show grid graph feature is enable, then the view mode will be grid graph
        viewmode = 3;
      }
      else
      {
        // otherwise, the view mode will be graph.
        viewmode = 2;
      }
    }

    return viewmode;
  }

  /**
   * <p><b>Description</b> <br><b>getExportEvent</b> returns the event that will export
   * the current report into an excel table.
   *
   * @param msg a <code>WebMessage</code>, the corresponding request message
   * @return a <code>WebEvent</code></code>
   */
  protected WebEvent getExportEvent(WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getExportEvent", msg);
    }

    // local variable to return
    WebEvent mEvent = null;

    // get the export event depending on the request type
    switch (msg.getRequestType())
    {
      case 1:
      case 2:
        mEvent = _inboxBean.getWebEvent(3068);
        if (mEvent != null)
        {
          // set the event parameters
          mEvent.setArgumentValue(3001, msg.getObjectID());
          mEvent.setArgumentValue(3010, msg.getID());
          mEvent.setArgumentValue(3005, String.valueOf(getMessageViewMode(msg)));
        }
        break;

      case 8:
        mEvent = _inboxBean.getWebEvent(3069);
        if (mEvent != null)
        {
          // set the event parameters
          mEvent.setArgumentValue(3001, msg.getObjectID());
          mEvent.setArgumentValue(3010, msg.getID());
          mEvent.setArgumentValue(3115, String.valueOf(4));
        }
        break;
      default:
        break;
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getExportEvent", mEvent);
    }

    return mEvent;
  }

  /**
   * <p><b>Description</b> <br><b>getPDFExportEvent</b> returns the event that will export
   * the current report into an PDF file.
   *
   * @param msg a <code>WebMessage</code>, the corresponding request message
   * @return a <code>WebEvent</code></code>
   */
  protected WebEvent getPDFExportEvent(WebMessage msg)
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "getPDFExportEvent", msg);
    }

    // local variable to return
    WebEvent mEvent = null;

    // get the export event depending on the request type
    switch (msg.getRequestType())
    {
      case 1:
      case 2:
        mEvent = _inboxBean.getWebEvent(3062);
        if (mEvent != null)
        {
          // set the event parameters
          mEvent.setArgumentValue(3001, msg.getObjectID());
          mEvent.setArgumentValue(3010, msg.getID());
          mEvent.setArgumentValue(3005, String.valueOf(getMessageViewMode(msg)));
        }
        break;

      case 8:
        mEvent = _inboxBean.getWebEvent(3069);
        if (mEvent != null)
        {
          // set the event parameters
          mEvent.setArgumentValue(3001, msg.getObjectID());
          mEvent.setArgumentValue(3010, msg.getID());
          mEvent.setArgumentValue(3115, String.valueOf(3));
        }
        break;
      default:
        break;
    }

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "getPDFExportEvent", mEvent);
    }

    return mEvent;
  }

  /**
   * <p><b>Description</b> <br><b>getDeleteEvent</b> returns the delete event to
   * process the selected deliveries.
   *
   * @return a <code>WebEvent</code>
   */
  protected WebEvent getDeleteEvent()
  {
      WebEvent deleteEvent = _inboxBean.getWebEvent(16007);

      if (deleteEvent != null)
      {
          deleteEvent.setSourcePath(getStringValue(deleteTarget));
      }
      return deleteEvent;
  }

  /**
   * <p><b>Description</b> <br>This method initializes the css classes.
   */
  @Override
  public void initializeCss()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeCss");
    }

    super.initializeCss();

    // for each style format the corresponding string to be appended
    // to the element CSS_CLASS attribute
    cssHeader = " CLASS=\"" + _cssPrefix + "header\" ";
    cssStatus = " CLASS=\"" + _cssPrefix + "status\" ";
    cssHighlight = " CLASS=\"" + _cssPrefix + "highlight\" ";
    cssMessage = " CLASS=\"" + _cssPrefix + "message\" ";
    cssReadMessage = " CLASS=\"" + _cssPrefix + "read-message\" ";
    cssChildMessage = " CLASS=\"" + _cssPrefix + "child-message\" ";
    cssChildReadMessage = " CLASS=\"" + _cssPrefix + "child-read-message\" ";
    cssSeparator = " CLASS=\"" + _cssPrefix + "separator\" ";

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeCss");
    }
  }

  /**
   * <p><b>Description</b> <br>This method initializes the images.
   */
  @Override
  public void initializeImages()
  {
    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.entering(CLASS_NAME, "initializeImages");
    }

    super.initializeImages();

    String basicImgFolder = getResourcesFolder("Image");
    // for each image retrieve the value and append the base folder to it
    // the local _image<IMGNAME> will contain the whole path needed to show
    // the image
    _imgChild = (basicImgFolder + imgChild.getValue());
    _imgCollapse = (basicImgFolder + imgCollapse.getValue());
    _imgExpand = (basicImgFolder + imgExpand.getValue());
    _imgInfo = (basicImgFolder + imgInfo.getValue());
    _imgGraph = (basicImgFolder + imgGraph.getValue());
    _imgReport = (basicImgFolder + imgReport.getValue());
    _imgGridGraph = (basicImgFolder + imgGridGraph.getValue());
    _imgDatamart = (basicImgFolder + imgDatamart.getValue());
    _imgDocument = (basicImgFolder + imgDocument.getValue());
    _imgRWDocument = (basicImgFolder + imgRWDocument.getValue());
    _imgGraphWait = (basicImgFolder + imgGraphWait.getValue());
    _imgReportWait = (basicImgFolder + imgReportWait.getValue());
    _imgDocumentWait = (basicImgFolder + imgDocumentWait.getValue());
    _imgRWDocumentWait = (basicImgFolder + imgRWDocumentWait.getValue());
    _imgDatamartWait = (basicImgFolder + imgDatamartWait.getValue());
    _imgGraphError = (basicImgFolder + imgGraphError.getValue());
    _imgReportError = (basicImgFolder + imgReportError.getValue());
    _imgDocumentError = (basicImgFolder + imgDocumentError.getValue());
    _imgRWDocumentError = (basicImgFolder + imgRWDocumentError.getValue());
    _imgDatamartError = (basicImgFolder + imgDatamartError.getValue());
    _imgGraphScheduled = (basicImgFolder + imgGraphScheduled.getValue());
    _imgReportScheduled = (basicImgFolder + imgReportScheduled.getValue());
    _imgDocumentScheduled = (basicImgFolder + imgDocumentScheduled.getValue());
    _imgRWDocumentScheduled = (basicImgFolder + imgRWDocumentScheduled.getValue());
    _imgDatamartScheduled = (basicImgFolder + imgDatamartScheduled.getValue());
    _imgReportSnapshot = (basicImgFolder + imgReportSnapshot.getValue());
    _imgGraphSnapshot = (basicImgFolder + imgGraphSnapshot.getValue());

    _imgSortAscending = (basicImgFolder + imgSortAscending.getValue());
    _imgActiveSortAscending = (basicImgFolder + imgActiveSortAscending.getValue());
    _imgActiveSortDescending = (basicImgFolder + imgActiveSortDescending.getValue());
    _imgSelect = (basicImgFolder + imgSelect.getValue());

    // transparent spacer image
    _spaceImage = (basicImgFolder + "1ptrans.gif");

    if (Log.logger.isLoggable(Level.FINE))
    {
      Log.logger.exiting(CLASS_NAME, "initializeImages");
    }
  }

  /**
   * The method will generate a delete and cancel form for the inbox bean
   * allowing the user to go back to the original inbox message page
   * this method will not do any condition checking, its the responsibiltity of
   * the transform to check that
   */
  protected void generateDeleteForm(MarkupOutput output)
  {
      if (Log.logger.isLoggable(Level.FINE))
      {
          Log.logger.entering(CLASS_NAME, "generateDeleteForm", new Object[] {output});
      }

      try
      {
          WebEvent deleteEvent = getDeleteEvent();
          if (deleteEvent == null)
          {
                Log.logger.logp(Level.WARNING,
                                CLASS_NAME,
                                "generateDeleteForm",
                                "Cannot render delete form: 'deleteEvent' was null.");
                return;
          }

          output.append("<TABLE COLS=2 BORDER=0 CELLSPACING=5 WIDTH=200><TR><TD VALIGN=BOTTOM>");
          getEventManager().generateOpenFormForEvent(output, 0, deleteEvent);
          HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, deleteEvent,
                                              false, 1);

          deleteEvent.getSource().setDefaultStateLevel(1);

          InputTag submit = HTMLHelper.newInputSubmit("delete", getDescriptor(1763),
                  newNamespaceEncoder());
          submit.setCssClass("REDBUTTON");
          submit.render(output);
          output.append("</FORM>");

          output.append("");
          output.append("</TD>");

          // renders a cancel delete form
          output.append("<TD VALIGN=MIDDLE>");

          WebEvent cancelEvent = _inboxBean.getWebEvent(3018);
          cancelEvent.setSourcePath((String) deleteTarget.getValue());

          getEventManager().generateOpenFormForEvent(output, 0, cancelEvent);
          HTMLHelper.generateHiddenInputsForEvent(output, newHiddenInputBuilder(), 0, cancelEvent);
          InputTag cancelButton = HTMLHelper.newInputSubmit("Cancel", getDescriptor(221),
                  newNamespaceEncoder());
          cancelButton.setCssClass("GOLDBUTTON");
          cancelButton.render(output);
          output.append("</FORM>");

          // end 'subtable'
          output.append("</TD></TR></TABLE>");
      }
      finally
      {
          if (Log.logger.isLoggable(Level.FINE))
          {
              Log.logger.exiting(CLASS_NAME, "generateDeleteForm");
          }
      }
  }

  /**
   * @see com.ralrerix.web.beans.Transform#getSupportedBeanType()
   */
  @Override
  public Class getSupportedBeanType()
  {
    return InboxBean.class;
  }

  /**
   * Returns the ID of the selected message taken from the request keys,
   * or an empty string if there is none.
   */
  private String getSelectedMessageIDFromRequest()
  {
    String selectedMsgID = "";

    BeanContext context = _inboxBean.getBeanContext();

    // The context has the request keys we are looking for
    if (context != null && context instanceof AppContext)
    {
      if(((AppContext)context).getRequestKeys() != null)
      {
        selectedMsgID = ( (AppContext)context).getRequestKeys().getValue("selectedMsg");
        if(selectedMsgID == null)
        {
            selectedMsgID = "";
        }
      }
    }
    return selectedMsgID;
  }
}
