/*
 * Streams a finished report's graph to the mobile client as a binary payload. processRequest loads
 * the report instance by message ID and state ID, polls it and requires status 1. It then applies
 * the requested size and image type to the graph object. It writes a prefix holding the report
 * name and modification time, followed by the graph bytes. With a graphDataVersion above 1, a
 * length-prefixed header goes before the graph data, and a graph-data error is written into that
 * header instead of failing the request. The private toBytes helpers write every number
 * little-endian, eight bytes for a long and four for an int.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.FormatUtils;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebReportInstance;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;

public class MobileGraphResultsTask extends AbstractBaseTask
{
  private static final String TASK_DESC =
    "This task is used to fetch graphs for reports in the mobile application.";

  private TaskParameterMetadata messageIDParam;
  private TaskParameterMetadata widthParam;
  private TaskParameterMetadata heightParam;
  private TaskParameterMetadata imgTypeParam;
  private TaskParameterMetadata graphDataVersionParam;

  public static final String PARAM_NAME_MESSAGEID = "messageID";
  public static final String PARAM_NAME_HEIGHT = "height";
  public static final String PARAM_NAME_WIDTH = "width";
  public static final String PARAM_NAME_IMGTYPE = "imgType";
  public static final String PARAM_NAME_GRAPH_DATA_VERSION = "graphDataVersion";

  /**
   * With version 1 the graph bytes follow the prefix directly; any higher version adds the header
   * block.
   */
  private static final int ORIGINAL_GRAPH_DATA_VERSION = 1;

  public MobileGraphResultsTask()
  {
    super(TASK_DESC);
    addSessionStateParam(false, null);
    // The state ID defaults to -1 when the request omits it.
    addStateIDParam(false, "-1");
    messageIDParam = addParameterMetadata(PARAM_NAME_MESSAGEID,
                                          "The message ID of the target report.", true, null);
    widthParam = addParameterMetadata(PARAM_NAME_WIDTH, "The width of the graph, in pixels.", true,
                                      null);
    heightParam = addParameterMetadata(PARAM_NAME_HEIGHT, "The height of the graph, in pixels.",
                                       true, null);
    imgTypeParam = addParameterMetadata(PARAM_NAME_IMGTYPE,
                                        "The type of the image, from EnumDSSXMLGraphImgTypes.", true, null);
    graphDataVersionParam = 
        addParameterMetadata(PARAM_NAME_GRAPH_DATA_VERSION,
                             "The version of graph data (" + ORIGINAL_GRAPH_DATA_VERSION + " (default) for original format; " + 
                             (ORIGINAL_GRAPH_DATA_VERSION + 1) + " to add graph data header)",
                             false, null);
  }

  public void processRequest(TaskRequestContext context,
                             TaskOutput output) throws TaskException
  {
    RequestKeys keys = context.getRequestKeys();
    checkForRequiredParameters(keys);

    WebIServerSession session = context.getWebIServerSession("sessionState",
                                                                                 null);
    if (session == null)
    {
      throw new TaskRequestMalformedException("Unable to obtain I-Server session for task.");
    }
    WebObjectsFactory factory = session.getFactory();

    String messageID = this.messageIDParam.getValue(keys);
    if (messageID.equals(""))
    {
      throw new TaskRequestMalformedException("The 'messageID' parameter is empty.");
    }
    int graphDataVersion = ORIGINAL_GRAPH_DATA_VERSION;
    // An empty or absent version keeps 1; a non-numeric value such as "2a" is rejected, not
    // defaulted.
    String graphDataVersionString = this.graphDataVersionParam.getValue(keys);
    if (StringUtils.isNotEmpty(graphDataVersionString)) {
      try {
        graphDataVersion = Integer.parseInt(graphDataVersionString);
      } catch (NumberFormatException e) {
        throw new TaskRequestMalformedException("Graph data version is invalid.");
      }
    }
    int stateID = this.stateIDParam.getIntValue(keys);

    try
    {
      WebReportInstance reportInst = factory.getReportSource().getInstance(messageID, stateID);
      reportInst.setResultFlags(1024);
      reportInst.setMaxWait(-1);
      reportInst.pollStatus();
      // Any status other than 1 aborts with error 200. The message is localized from code
      // -2147205114, with the expected status 1 and the actual status as its arguments.
      if (reportInst.getStatus() != 1)
      {
        String msg = ErrorMsgLib.getAndFormatString(
            factory.getIServerSession().getDisplayLocale(),
            -2147205114, new String[]
                {String.valueOf(1),
                 String.valueOf(reportInst.getStatus())});

        throw new TaskInternalException(200, msg);
      }

      MarkupOutput markupResult = output.getPrimaryContent(true);
      int height = this.heightParam.getIntValue(keys);
      int width = this.widthParam.getIntValue(keys);
      // A height or width of zero or less leaves that dimension of the graph object unchanged.
      if (height > 0)
      {
        reportInst.getGraphObject().setHeight(height);
      }
      if (width > 0)
      {
        reportInst.getGraphObject().setWidth(width);
      }
      int imageType = this.imgTypeParam.getIntValue(keys);
      reportInst.getGraphObject().setImageType(imageType);
      WebMessage msg = reportInst.getMessage();
      WebObjectInfo objectInfo =
        factory.getObjectSource().getObject(msg.getObjectID(), 3, true);
      byte[] bName = null;
      try
      {
        // UTF-8 is always supported by the JVM, so bName is normally set; if it stayed null, a
        // name length of 0 would be written and no name bytes.
        bName = objectInfo.getName().getBytes("UTF-8");
      }
      catch (UnsupportedEncodingException e)
      {
        // do nothing
      }
      int bLen = (bName != null) ? bName.length : 0;
      // This first int counts the whole prefix: 4 bytes for itself, 8 for the time, 4 for the name
      // length, plus the name. For example, a 5-byte name gives 21.
      markupResult.append(toBytes(16 + bLen));

      // The format is cloned before parsing because DateFormat instances hold mutable state and
      // are not thread-safe.
      DateFormat df = (DateFormat) FormatUtils.getDateTimeDisplayFormat(
          factory.getIServerSession().getLocale())
          .clone();
      long lModifiedTime = 0;
      try
      {
        // An unparsable modification time leaves 0 in the eight-byte time field instead of
        // failing.
        lModifiedTime = df.parse(msg.getModificationTime()).getTime();
      }
      catch (ParseException e)
      {
        // do nothing
      }
      markupResult.append(toBytes(lModifiedTime));
      markupResult.append(toBytes(bLen));
      if (bName != null)
      {
        markupResult.append(bName);
      }
      byte[] results = null;
      try
      {
        results = reportInst.getGraphObject().getData();
        // The header length counts its own four bytes, so writing 4 means an empty header followed
        // directly by the graph data.
        if (graphDataVersion > ORIGINAL_GRAPH_DATA_VERSION) {
          markupResult.append(toBytes(4));
          markupResult.append(results);
        } else {
          markupResult.append(results);
        }
      }
      catch (WebObjectsException e)
      {
        // For version 1 the graph error is rethrown here and the outer catch turns it into
        // TaskInternalException.
        if (graphDataVersion <= ORIGINAL_GRAPH_DATA_VERSION)
        {
          throw e;
        }
        // i-server may give error in graph data, add a header portion to 
        // writing down header information, error code and error message
        String headerInfo = buildHeaderXML(e.getErrorCode(), e.getMessage());
        byte[] headerInfoBytes;
        try {
          headerInfoBytes = headerInfo.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
          throw new TaskException(uee);
        }
        // Example: a 60-byte header XML writes 64 and then the 60 bytes, and no graph data
        // follows.
        int headerInfoLen = headerInfoBytes.length + 4; // 4 bytes for marking stored header info's length.
        markupResult.append(toBytes(headerInfoLen));
        markupResult.append(headerInfoBytes);
      }
    }
    catch (WebObjectsException e)
    {
      throw new TaskInternalException(e);
    }
  }

  /**
   * Produces header, error with a code attribute, and message holding the error text, in the order
   * the addChild calls open them; closeAll closes them all before the text is taken.
   */
  private String buildHeaderXML(int errorCode, String errorMsg) {
    XMLBuilder xmlBuilder = new XMLBuilder();
    xmlBuilder.addChild("header");
    xmlBuilder.addChild("error");
    xmlBuilder.addAttribute("code", errorCode);
    xmlBuilder.addChild("message");
    xmlBuilder.addText(errorMsg);
    xmlBuilder.closeAll();
    return xmlBuilder.getBuffer().toString();
  }

  /**
   * Little-endian: byte i holds bits 8i to 8i+7, so 0x0102 becomes 02 01 00 00 00 00 00 00.
   */
  private byte[] toBytes(long value)
  {
    int size = 8;
    byte[] buffer = new byte[8];
    for (int i = 0; i <= size - 1; i++)
    {
      buffer[i] = (byte) (int) (value >> 8 * i & 0xFF);
    }
    return buffer;
  }

  /**
   * Writes an int as four little-endian bytes by walking its binary string from the least
   * significant digit. Negative values work because toBinaryString returns all 32 two's-complement
   * digits.
   */
  private byte[] toBytes(int i)
  {
    byte[] result = new byte[4];
    String bitValue = Integer.toBinaryString(i);
    insert(bitValue, result);
    return result;
  }

  /**
   * The digit k places from the string's right end goes to byte k/8, bit k%8. For example, 20 is
   * "10100", which sets bits 2 and 4 of byte 0, giving 0x14. Only 1 digits are written, so result
   * must start zeroed, and digits past maxBit are ignored.
   */
  private void insert(String binarySting, byte[] result)
  {
    int maxBit = result.length * 8;
    int targetBit = 0;
    for (int i = binarySting.length() - 1; (i >= 0) && (targetBit < maxBit); targetBit++, i--)
    {
      char bit = binarySting.charAt(i);
      if (bit == '1')
      {
        int current = targetBit >> 3;
        result[current] = (byte) (result[current] & 0xFF | 1 << targetBit % 8);
      }
    }
  }
}
