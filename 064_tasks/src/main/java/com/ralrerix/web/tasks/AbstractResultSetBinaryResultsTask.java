/*
 * Fetches binary report or document results and returns them as an octet-stream attachment.
 * createResponse calls sendBinary, which reads the message id, result flags and detail flags from
 * the request keys and builds the attachment name from the document's display name. If the
 * container has an output stream, results go through a StreamingContext. Otherwise they are
 * collected as a byte array and appended to the primary markup output. Subclasses supply both
 * fetchers, and preCollectData does nothing here.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.platform.ContainerServices;
import com.ralrerix.webapi.IContentConsumer;
import com.ralrerix.webapi.IntWrapper;
import com.ralrerix.webapi.MSTRWebAPIException;
import com.ralrerix.webapi.StreamingContext;

import java.io.UnsupportedEncodingException;

/**
 * An abstract base class for a task that retrieves binary report or document results. The task
 * takes a message id and result flags as inputs. The result is output with
 * content-type of "application/octet-stream".
 * 
 */

public abstract class AbstractResultSetBinaryResultsTask extends AbstractResultSetResultsTask
{
  private static final String CLASS_NAME = "com.ralrerix.web.tasks.AbstractResultSetBinaryResultsTask";
  private static final String PARAM_NAME_RESULT_DETIAL_FLAGS = "detailFlags";

  protected TaskParameterMetadata resultDetailFlagsParam;

  public AbstractResultSetBinaryResultsTask(String id)
  {
    super(id);
    // All parameters are optional, and the detail flags default to "0", parsed as an int.
    addSessionStateParam(false, null);
    resultDetailFlagsParam = addParameterMetadata(PARAM_NAME_RESULT_DETIAL_FLAGS, "The result detail flags. See EnumDSSXMLBinaryContextDetailFlags for details. ",
        false, String.valueOf(0), "int", null);
    addMaxWaitParam(false);
    addPollingFrequencyParam(false);
  }

  private void setHTTPHeaders(ContainerServices cs, WebIServerSession session, String resultID, int resultFlags, String name)
  {

    // The name goes unquoted after filename=, which relies on getFileName having already replaced
    // spaces, commas and similar separators with underscores.
    cs.setHeaderValue("Content-Disposition", "attachment;filename=" + name);
    cs.setContentType("application/octet-stream");

  }

  protected String getFileName(WebIServerSession session, String resultID, int resultFlags)
  {
    String defName = "", ext = "Data";
    try
    {
      //Use display name of the document as filename
      defName = session.getFactory().getRWSource().getInstance(resultID).getMessage(true).getDisplayName();
      //Replace unsafe characters with '_' and URL-encode the result
      defName = encodeFileName(defName);
      // flag bit 1 marks definition results
      ext = ((resultFlags & 1) != 0) ? "-Def" : "-Data";
      return (defName + ext + ".bin");
    }
    catch (WebObjectsException e)
    {
      Log.logger.logp(Level.WARNING, getClassName(), "getFileName", "Unable to get document name", e);
      // If the display name cannot be read or encoded, a generic name is chosen by the same bit 1
      // test.
      return ((resultFlags & 1) != 0) ? "Definition.bin"
          : "Data.bin";
    }
    catch (UnsupportedEncodingException e1)
    {
      Log.logger.logp(Level.WARNING, getClassName(), "getFileName", "Unable to encode document name", e1);
      return ((resultFlags & 1) != 0) ? "Definition.bin"
          : "Data.bin";
    }
  }
  

  private static String encodeFileName(String name) throws UnsupportedEncodingException
  {
    String newString = "";
    StringBuffer sb = new StringBuffer(name.length());
    for (int i = 0; i < name.length(); i++) 
    {
      // Each listed path, quoting or separator character becomes one underscore, so the length is
      // unchanged before encoding.
      switch(name.charAt(i))
      {
      case ':':
      case '<': 
      case '>':
      case '/':
      case '\\':
      case '|':
      case '*':
      case '?':
      case '\"':
      case ' ':
      case '.':
      case ',':
      {
        sb.append("_");
        break;
      }
      default:
      {
        sb.append(name.charAt(i));
        break;
      }
      }
    }
    // An UnsupportedEncodingException from the encoder propagates to getFileName, which then falls
    // back to a generic name.
    newString = WebURLEncoder.encode(sb.toString(),"UTF-8");
    return newString;
  }

  protected String getClassName()
  {
    return CLASS_NAME;
  }
  
  protected boolean sendBinary(TaskRequestContext context, TaskOutput out) throws TaskException, WebObjectsException, MSTRWebAPIException
  {
    boolean writeToOutput = false;
    RequestKeys keys = context.getRequestKeys();
    checkForRequiredParameters(keys);

    ContainerServices cs = context.getContainerServices();
    // The session is looked up under the same "sessionState" key the constructor registers as a
    // parameter.
    WebIServerSession session = context.getWebIServerSession("sessionState", null);
    // The session ID is passed to the subclass fetchers as their envURL argument.
    String envURL = session.getSessionID(false);


    String resultID = msgIDParam.getValue(keys);
    int resultFlags = resultFlagsParam.getIntValue(keys);
    int resultDetailFlags = resultDetailFlagsParam.getIntValue(keys);
    String fileName = ""; 
    if (StringUtils.isEmpty(fileName)) {
      fileName = getFileName(session, resultID, resultFlags);
    }
    IntWrapper errorCode = new IntWrapper();

    boolean isStreamable = cs.hasOutputStream();
    if (isStreamable)
    {
      StreamingContext sContext = new StreamingContext(cs);
      // Headers are set before any content is streamed, since HTTP headers must precede the body.
      setHTTPHeaders(cs, session,resultID,resultFlags,fileName);
      sendBinaryResults(keys, envURL, resultID, resultFlags, resultDetailFlags, 0, errorCode, sContext);
      // If the context can still redirect and the error code is not 19, the task fails; otherwise
      // a positive content length marks the response complete and reports output.
      if (sContext.canRedirect() && errorCode.getInt() != 19)
      {
        throw new TaskException("Cannot redirect binary content");
      }
      else if (sContext.getContextLength() > 0)
      {
        out.setResponseIsComplete(true);
        writeToOutput = true;
      }
    }
    else
    {
      MarkupOutput m = out.getPrimaryContent(true);
      byte[] bytes = getBinaryResults(keys, envURL, resultID, resultFlags, resultDetailFlags, 0, errorCode);

      // A null or empty result sets no headers and returns false, so the caller's polling loop
      // continues.
      if (bytes!= null && bytes.length > 0)
      {
        setHTTPHeaders(cs, session,resultID,resultFlags,fileName);
        m.append(bytes);
        m.setContentType("application/octet-stream");
        writeToOutput = true;
      }
    }
    return writeToOutput;
  }

  @Override
  protected boolean createResponse(TaskRequestContext context, TaskOutput out) throws MSTRWebAPIException, WebObjectsException, TaskException
  {
    boolean writeToOutput = false;
    try
    {
      writeToOutput = sendBinary(context, out);
    }
    catch (MSTRWebAPIException e)
    {
      // this error code is ignored and reported as no response
      if (e.getErrorCode() != -2147468903)
      {
        throw e;
      }
    }
    return writeToOutput;
  }

  @Override
  protected void preCollectData(TaskRequestContext context, TaskOutput out) throws TaskException, WebObjectsException, MSTRWebAPIException
  {
  }

  protected abstract void sendBinaryResults(RequestKeys keys, String envURL, String resultID, int resultFlags,
      int resultDetailFlags, int maxCacheAge, IntWrapper errorCode, IContentConsumer contentConsumer)
      throws MSTRWebAPIException;

  protected abstract byte[] getBinaryResults(RequestKeys keys, String envURL, String resultID, int resultFlags,
      int resultDetailFlags, int maxCacheAge, IntWrapper errorCode) throws MSTRWebAPIException;
}
