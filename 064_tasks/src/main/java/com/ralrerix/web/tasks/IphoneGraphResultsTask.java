/*
 * Serves a report graph image to the mobile client as a length-prefixed binary response.
 * processRequest loads the report instance for a message and state ID, applies any selected
 * page-by elements, and can move the graph window for incremental fetching. It then sets result
 * flags, the Mobile property set and the graph size, fitting the graph to the screen when
 * available dimensions are given. packageTaskOutput writes an XML header built by addHeader
 * (incremental-fetch data, zoom, report name, page-by, cache, drill and tooltip areas), followed
 * by the graph image bytes, with each integer written as four little-endian bytes by toBytes.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.utils.xml.XMLBuilderException;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebDrillMap;
import com.ralrerix.web.objects.WebDrillPath;
import com.ralrerix.web.objects.WebGraphArea;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebProperty;
import com.ralrerix.web.objects.WebReportInstance;
import com.ralrerix.web.objects.WebReportValidationException;
import com.ralrerix.web.objects.WebResultWindow;
import com.ralrerix.web.preferences.Preferences;
import com.ralrerix.web.preferences.PreferencesException;
import com.ralrerix.web.preferences.PreferencesMgr;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.StringTokenizer;

public class IphoneGraphResultsTask extends AbstractBaseTask
{
  private static final String TASK_DESC = "This task is used to fetch graphs for reports in the mobile application.";
  /**
   * Parameter descriptors assigned once in the constructor and read from the request keys on every
   * call to processRequest.
   */
  private TaskParameterMetadata messageIDParam;
  private TaskParameterMetadata widthParam;
  private TaskParameterMetadata heightParam;
  private TaskParameterMetadata imgTypeParam;
  private TaskParameterMetadata stateIDParam;
  private TaskParameterMetadata pageByElementsParam;
  private TaskParameterMetadata xPos;
  private TaskParameterMetadata yPos;
  private TaskParameterMetadata availableWidthParam;
  private TaskParameterMetadata availableHeightParam;
  private static final String PARAM_NAME_MESSAGEID = "messageID";
  private static final String PARAM_NAME_STATE_ID = "stateID";
  private static final String PARAM_NAME_HEIGHT = "height";
  private static final String PARAM_NAME_WIDTH = "width";
  private static final String PARAM_NAME_IMGTYPE = "imgType";
  private static final String PARAM_NAME_PAGE_BY = "pageByKeys";
  private static final String PARAM_NAME_INC_X_FETCH = "xPos";
  private static final String PARAM_NAME_INC_Y_FETCH = "yPos";
  private static final String PARAM_NAME_AVAILABLE_HEIGHT = "availHeight";
  private static final String PARAM_NAME_AVAILABLE_WIDTH = "availWidth";
  private static final String UNIT_SEPARATOR = "\u001f";

  /**
   * Registers the parameters: messageID, width, height and imgType are required; stateID defaults
   * to -1 and xPos and yPos to 0; the page-by keys and available screen size have no default.
   */
  public IphoneGraphResultsTask()
  {
    super("This task is used to fetch graphs for reports in the mobile application.");

    addSessionStateParam(false, null);
    this.messageIDParam = addParameterMetadata("messageID", "The message ID of the target report.", true, null);

    this.widthParam = addParameterMetadata("width", "The width of the graph, in pixels.", true, null);
    this.heightParam = addParameterMetadata("height", "The height of the graph, in pixels.", true, null);
    this.imgTypeParam = addParameterMetadata("imgType", "The type of the image, from EnumDSSXMLGraphImgTypes.", true, null);

    this.stateIDParam = addParameterMetadata("stateID", "The state ID of the target report.", false, "-1");
    this.xPos = addParameterMetadata("xPos", "X Fetch", false, "0");
    this.yPos = addParameterMetadata("yPos", "Y Fetch", false, "0");
    this.pageByElementsParam = addParameterMetadata("pageByKeys", "Selected Page By elements", false, null);
    this.availableWidthParam = addParameterMetadata("availWidth", "The width of the screen, in pixels.", false, null);
    this.availableHeightParam = addParameterMetadata("availHeight", "The height of the screen, in pixels.", false, null);
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output)
    throws TaskException
  {
    BaseTaskRequestContext baseContext = (BaseTaskRequestContext)context;
    RequestKeys requestKeys = baseContext.getRequestKeys();
    // Required parameters are checked before any value is read, so the required getters below work
    // on parameters known to be present.
    checkForRequiredParameters(requestKeys);
    WebIServerSession webIServerSession = baseContext.getWebIServerSession("sessionState", null);
    try
    {
      String messageId = this.messageIDParam.getValue(requestKeys);
      // A messageID that is present but empty passes the required check, so it is rejected here as
      // a malformed request.
      if (messageId.equals(""))
      {
        throw new TaskRequestMalformedException("The 'messageID' parameter is empty.");
      }
      int stateId = this.stateIDParam.getIntValue(requestKeys);

      WebReportInstance resultSetInstance = (WebReportInstance)AnswerPromptsTask.getResultSetInstance(webIServerSession.getFactory(), messageId, stateId, 3);

      String pageByKeys = this.pageByElementsParam.getValue(requestKeys);

      // pageByKeys is split on the unit separator and read in groups of three tokens, of which
      // only the third is used. The token count must be a multiple of three, otherwise nextElement
      // throws NoSuchElementException.
      if (StringUtils.isNotEmpty(pageByKeys))
      {
        StringTokenizer sTok = new StringTokenizer(pageByKeys, "\u001f");

        while (sTok.hasMoreElements())
        {
          sTok.nextElement();
          sTok.nextElement();

          String pageByElement = (String)sTok.nextElement();

          // Elements of 32 characters or fewer are skipped and never set as the current page-by
          // element.
          if (pageByElement.length() > 32)
          {
            resultSetInstance.getReportManipulator(false).setCurrentPageByElement(pageByElement, 3, false);
          }
        }

        // applyChanges returns a new instance, which replaces resultSetInstance so every later
        // step works on the instance with the page-by selection applied.
        resultSetInstance = resultSetInstance.getReportManipulator(false).applyChanges();
      }

      int xFetch = this.xPos.getIntValue(requestKeys);
      int yFetch = this.yPos.getIntValue(requestKeys);
      // Incremental fetch runs only when either position is positive; with both at their default
      // of 0 the graph starts at the first row and column.
      if ((xFetch > 0) || (yFetch > 0)) {
        resultSetInstance.setResultFlags(132096);
        WebResultWindow resultWindow = resultSetInstance.getResultWindow();
        resultWindow.setGridMaxRows(1);
        resultWindow.setGridMaxCols(1);
        // pollStatus runs before updateReportInstanceWithInc, which computes the start row and
        // column from the results' graph maxima and totals.
        resultSetInstance.pollStatus();
        updateReportInstanceWithInc(resultSetInstance, xFetch, yFetch);
      }
      // These result flags replace the ones set for the incremental step, so the final fetch
      // always uses this value.
      resultSetInstance.setResultFlags(142738432);
      resultSetInstance.getResultSettings().setImageMapsEnabled(true);
      resultSetInstance.getResultSettings().setEnhancedGraphXMLEnabled(true);
      resultSetInstance.getResultSettings().setNoFormatInXMLEnabled(true);
      resultSetInstance.getResultSettings().setIncludeThresholdDetails(false);
      resultSetInstance.getResultSettings().setIncludeOnlyCurrentElementsInPageBy(true);

      resultSetInstance.getResultSettings().getOptimizedDrillPathSettings().setMinImportance(1, false);

      WebResultWindow resultWindow = resultSetInstance.getResultWindow();
      resultWindow.setGridMaxRows(1);
      resultWindow.setGridMaxCols(1);

      // Adding Mobile only when absent keeps the filter free of duplicates; setProps later reads
      // AllowZoom from this Mobile property set.
      SimpleList propertySetFilter = resultSetInstance.getPropertySetFilter(1);
      if (!propertySetFilter.contains("Mobile")) {
        propertySetFilter.add("Mobile");
      }
      int height = this.heightParam.getIntValue(requestKeys);
      int width = this.widthParam.getIntValue(requestKeys);
      // Only positive sizes are applied; zero or negative values keep the graph object's current
      // size.
      if (height > 0) {
        resultSetInstance.getGraphObject().setHeight(height);
      }
      if (width > 0) {
        resultSetInstance.getGraphObject().setWidth(width);
      }

      int availWidth = this.availableWidthParam.getIntValue(requestKeys);
      int availHeight = this.availableHeightParam.getIntValue(requestKeys);

      // Fits the graph inside the screen while keeping its aspect ratio, using 700x400 when the
      // graph reports a zero size. For a 320x480 screen and a 700x400 graph, the screen ratio
      // 0.667 is not above 1.75, so width becomes 320 and height (int)(320/1.75) = 182. For
      // 1024x500, ratio 2.048 exceeds 1.75, so height becomes 500 and width (int)(500*1.75) = 875.
      if ((availWidth > 0) && (availHeight > 0))
      {
        int graphWidth = resultSetInstance.getGraphObject().getWidth() == 0 ? 700 : resultSetInstance.getGraphObject().getWidth();
        int graphHeight = resultSetInstance.getGraphObject().getHeight() == 0 ? 400 : resultSetInstance.getGraphObject().getHeight();

        double screenRatio = (double)availWidth / availHeight;
        double graphRatio = (double)graphWidth / graphHeight;

        if (screenRatio > graphRatio) {
          resultSetInstance.getGraphObject().setHeight(availHeight);
          resultSetInstance.getGraphObject().setWidth((int)(availHeight * graphRatio));
        } else {
          resultSetInstance.getGraphObject().setWidth(availWidth);
          resultSetInstance.getGraphObject().setHeight((int)(availWidth / graphRatio));
        }
      }

      int imgType = this.imgTypeParam.getIntValue(requestKeys);
      resultSetInstance.getGraphObject().setImageType(imgType);

      // The image bytes are taken only after type, size and flags are all set.
      packageTaskOutput(context, output, resultSetInstance.getGraphObject().getData(), webIServerSession, resultSetInstance);
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
    catch (WebReportValidationException e) {
      // Validation failures keep their error code and message in the task exception.
      throw new TaskInternalException(e.getErrorCode(), e.getMessage());
    }
  }

  protected void packageTaskOutput(TaskRequestContext context, MarkupOutput output, byte[] data, WebIServerSession session, WebReportInstance instance)
    throws TaskException
  {
    try
    {
      // Response layout: the integer 2, the header length, the UTF-8 header bytes, the image
      // length, then the image bytes. Each integer takes four bytes, and a zero length is followed
      // by no payload.
      output.append(toBytes(2));

      String header = addHeader(instance, output, session);
      byte[] headerBytes = null;
      int length = 0;
      try {
        headerBytes = header.getBytes("UTF-8");
        length = headerBytes.length;
      }
      catch (UnsupportedEncodingException e) {
      }
      output.append(toBytes(length));
      if (length > 0) {
        output.append(headerBytes);
      }
      length = 0;
      // A null image is written as length 0 with no data.
      if (data != null) {
        length = data.length;
      }
      output.append(toBytes(length));
      if (length > 0) {
        output.append(data);
      }
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
    catch (PreferencesException e) {
      throw new TaskInternalException((MSTRCheckedException)e);
    }
  }

  /**
   * Packs the integer into four bytes, least significant byte first. For 300 (binary 100101100)
   * the result is {44, 1, 0, 0}. Negative values become the 32-bit two's complement string, which
   * fills all four bytes.
   */
  private byte[] toBytes(int i) {
    String bits = Integer.toBinaryString(i);
    byte[] converted = new byte[4];
    insert(bits, converted);
    return converted;
  }

  // Sets the bits of the binary string into the array, least significant bit first.
  private void insert(String binary, byte[] array)
  {
    // Bit i of the value goes to byte i >> 3 at position i % 8, and the loop stops after 32 bits
    // or when the string runs out; bytes not reached stay 0.
    int index = binary.length() - 1;
    int max = array.length * 8;
    for (int i = 0; (index >= 0) && (i < max); index--) {
      if (binary.charAt(index) == '1') {
        array[(i >> 3)] = ((byte)(array[(i >> 3)] & 0xFF | 1 << i % 8));
      }
      i++;
    }
  }

  /**
   * Builds the XML header as a string. Incremental-fetch data and zoom come first, then the report
   * name, page-by and cache info, and after the next closeElement the drill and tooltip areas;
   * closeAll closes whatever is still open.
   */
  private String addHeader(WebReportInstance instance, MarkupOutput output, WebIServerSession session)
    throws WebObjectsException, PreferencesException
  {
    XMLBuilder builder = new XMLBuilder();
    builder.addChild("xml");
    builder.addAttribute("id", "if");
    builder.addAttribute("name", "if");

    addIncFetchData(builder, instance, output, session.getLocale());
    setProps(builder, instance);
    builder.addChild("report_info").addAttribute("n", instance.getResults().getReportName());
    MobileTaskUtils.generatePageByInfo(builder, instance.getGridData().getWebReportGrid());

    MobileTaskUtils.generateCacheInfo(builder, instance, session);
    builder.closeElement();

    addDrillData(builder, instance, output, 
      PreferencesMgr.getInstance().getUserPreferences(session));

    builder.closeAll();
    return builder.toString();
  }

  /**
   * Writes the zoom flag, which is "1" unless the Mobile property set holds an AllowZoom property,
   * whose value is used instead.
   */
  private void setProps(XMLBuilder builder, WebReportInstance instance) throws XMLBuilderException, WebObjectsException, IllegalArgumentException
  {
    builder.addChild("zoom");
    String zoom = "1";
    if (instance.getPropertySet(1, "Mobile").hasItemByName("AllowZoom")) {
      WebProperty zoomProp = instance.getPropertySet(1, "Mobile").getItemByName("AllowZoom");
      if (zoomProp != null) {
        zoom = zoomProp.getValue();
      }
    }
    builder.addAttribute("v", zoom);
    builder.closeElement();
  }

  private void addIncFetchData(XMLBuilder builder, WebReportInstance instance, MarkupOutput output, Locale locale)
    throws WebObjectsException
  {
    // With series by columns, the row count sent as wmr is the number of categories and the column
    // count wmc is the number of series; otherwise the two are swapped. tr and tc carry the
    // graph's total rows and columns.
    boolean isSeriesByColumns = instance.getGraphObject().getGraphProperties().isSeriesByColumns();

    builder.addChild("ifd");
    builder.addAttribute("tr", instance.getResults().getGraphTotalRows());
    builder.addAttribute("wmr", isSeriesByColumns ? instance.getGraphObject().getCategories() : instance.getGraphObject().getSeries());
    builder.addAttribute("tc", instance.getResults().getGraphTotalColumns());
    builder.addAttribute("wmc", isSeriesByColumns ? instance.getGraphObject().getSeries() : instance.getGraphObject().getCategories());
    builder.addAttribute("isc", isSeriesByColumns ? "1" : "0");
    builder.closeElement();

    builder.addChild("hp");
    // hp is "1" when axis 3 of the template holds at least one unit, else "0".
    builder.addAttribute("v", instance.getTemplate().getAxis(3).size() > 0 ? "1" : "0");
    builder.closeElement();

    builder.addChild("et");

    // Parses with a clone so the parse state of the formatter from FormatUtils is left untouched,
    // as DateFormat instances are not thread-safe.
    DateFormat format = (DateFormat)FormatUtils.getDateTimeDisplayFormat(locale).clone();

    // If the modification time cannot be parsed, t is sent as 0.
    long time = 0L;
    try {
      time = format.parse(instance.getMessage(true).getModificationTime()).getTime();
    } catch (ParseException localParseException) {
    }
    builder.addAttribute("t", Long.toString(time));
    builder.closeElement();
  }

  /**
   * Writes an mpp element carrying the drill-retain preferences, with one app child for each graph
   * area that is drillable or has a tooltip. Each child holds the area's shape, coordinates,
   * optional tooltip and optional first drill path.
   */
  private void addDrillData(XMLBuilder builder, WebReportInstance instance, MarkupOutput output, Preferences preferences)
    throws WebObjectsException
  {
    SimpleList graphAreas = instance.getGraphObject().getGraphAreas();
    String retainParentPref = preferences.getValue("drillRetainParent");
    String retianThresholdsPref = preferences.getValue("drillRetainThresholds");
    builder.addChild("mpp");
    builder.addAttribute("kp", retainParentPref);
    builder.addAttribute("rt", retianThresholdsPref);

    for (int currentIndex = 0; currentIndex < graphAreas.size(); currentIndex++) {
      WebGraphArea area = (WebGraphArea)graphAreas.item(currentIndex);
      if (isAreaDrillableOrTooltipable(area)) {
        int shape = area.getShape();
        String coord = area.getCoordinates();

        builder.addChild("app");
        builder.addAttribute("sh", String.valueOf(shape));
        builder.addAttribute("co", coord);

        if (StringUtils.isNotEmpty(area.getToolTip())) {
          // The character-reference text "&#13" is turned into a newline and "&#32" into a space
          // before the tooltip is stored.
          builder.addAttribute("to", area.getToolTip().replaceAll("&#13", "\n").replaceAll("&#32", " "));
        }

        // Only the first high-importance drill path is sent: its key as dk and its display mode as
        // dm.
        WebDrillMap drillMap = area.isDrillable() ? area.getDrillMap().getDrillPathsWithHighImportance() : null;

        if (drillMap != null) {
          WebDrillPath drillPath = drillMap.get(0);
          int drillMode = drillPath.getDisplayMode();
          String drillKey = drillPath.getKey();

          builder.addChild("dp");
          builder.addAttribute("dk", drillKey);
          builder.addAttribute("dm", String.valueOf(drillMode));
          builder.closeElement();
        }

        builder.closeElement();
      }
    }

    builder.closeElement();
  }

  /**
   * Null areas are excluded. An area counts as drillable only when it has high-importance drill
   * paths and its object ID is not 260, and any non-empty tooltip qualifies the area on its own.
   */
  private boolean isAreaDrillableOrTooltipable(WebGraphArea area)
  {
    if (area == null) {
      return false;
    }
    boolean isDrillable = area.isDrillable();
    if (isDrillable) {
      isDrillable = (isDrillable) && (area.getDrillMap().getDrillPathsWithHighImportance() != null);

      int objectId = area.getObjectID();
      if (objectId == 260) {
        isDrillable = false;
      }
    }
    boolean isTooltip = StringUtils.isNotEmpty(area.getToolTip());

    return (isDrillable) || (isTooltip);
  }

  /**
   * Converts window positions into 1-based start cells: with yPos 2 and 10 graph rows per window,
   * rowToStart is 2*10+1 = 21. A start is applied only when it is below the graph's total,
   * otherwise the previous start is kept.
   */
  private void updateReportInstanceWithInc(WebReportInstance instance, int xPos, int yPos) throws WebObjectsException {
    int rowToStart = yPos * instance.getResults().getResultWindow().getGraphMaxRows() + 1;
    int columnToStart = xPos * instance.getResults().getResultWindow().getGraphMaxCols() + 1;

    if (rowToStart < instance.getResults().getGraphTotalRows())
      instance.getResultWindow().setGraphStartRow(rowToStart);
    if (columnToStart < instance.getResults().getGraphTotalColumns())
      instance.getResultWindow().setGraphStartCol(columnToStart);
  }
}
