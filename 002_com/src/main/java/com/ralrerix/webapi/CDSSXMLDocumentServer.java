/*
 * Turns each document-server request into one XML command and reads the server's answer message
 * back, in one of two ways. Older methods build the command tag by tag with CDSSXMLCommand, in the
 * order OpenCommand, OpenTag, attributes, CloseTag, child nodes, CloseNode, CloseCommand, then
 * Execute it into a CDSSMsg. Newer ones pass a tag, a flat name/value array and a body to
 * CDSSXMLCommand.ExecuteCommandMsg and read the answer through shared helpers. Most builder
 * methods send a negative result code through apiException, which gets the exception type from
 * getException and its text from getErrorDescription before logging it. Successful answers are
 * read by calling MsgBegin and then unpacking a string, an int or a binary block; binary is
 * unpacked only when the message size reaches 72, and some calls attach an IContentConsumer to the
 * message before executing instead.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.EnumValueFormatter;
import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.localization.ErrorMsgLib;
import com.ralrerix.utils.log.Level;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Each public call builds one XML command, executes it against the session, and turns a negative
 * result code into a logged exception. The only state kept between calls is the reusable results
 * stream.
 * <p>
 * The newer overloads send the commands of their older siblings (grt, grtex, gjs, dsvas, gdde)
 * with these added attributes, named here: rqto request timeout, imrf inbox message result flags,
 * jem JSON execution mode, gjv gateway JSON version, sdsid smart dataset id, sbf binary save
 * flags; a dataset's current condition travels as a ccnd element after the request XML.
 * getElementFromGraph sends gefg (a tag named here; the tree shows none).
 */
class CDSSXMLDocumentServer
  implements IDSSXMLDocumentServer
{
  private static final String CLASSNAME = "com.ralrerix.webapi.CDSSXMLDocumentServer";
  private static final boolean DEBUG = false;
  /**
   * Handed out by both GetExecutionResultsAsStream overloads. It is created around the first
   * answer, then re-pointed with setMsg at each later answer after releaseConnection has been
   * called on it. Every caller therefore receives the same object, and a stream an earlier caller
   * holds now reads the newest answer.
   */
  private CResultsAsStream resultStream;
  /**
   * The job id of the server's answer to the last Execute on this object.
   */
  private int jobID;
  
  /**
   * Holds 0 until an Execute overload has run far enough to read an answer. The value then stays
   * until the next such call, even when that call later throws on its result code.
   */
  public int getJobID()
  {
    return jobID;
  }
  
  /**
   * Sends an ap command naming messageId, with the prompt answers in a pan child, and returns the
   * answer's first string, or "" when the answer has no data.
   */
  public String AnswerPrompt(String sessionId, String messageId, String promptAnswerXML, int execFlags, int resultFlags, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    // The entry record formats both flag values into readable names through EnumValueFormatter.
    // The isLoggable guard keeps that formatting from running when FINE is off.
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "AnswerPrompt", "ENTRY", new String[] { sessionId, messageId, promptAnswerXML, EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"), EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), xsl, null });
    }
    try
    {
      // Checked before the command is built, so a missing wrapper is reported without a round trip
      // to the server.
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to AnswerPrompt function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "AnswerPrompt", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("ap");
      command.SessionID(sessionId);
      command.Attribute("mid", messageId, false);
      
      command.CloseTag();
      // A null or empty answer string leaves ap without a pan child instead of sending an empty
      // pan.
      if ((promptAnswerXML != null) && (promptAnswerXML.length() > 0))
      {
        command.OpenTag("pan");
        command.CloseTag();
        command.Node(promptAnswerXML);
        command.CloseNode("pan");
      }
      command.CloseNode("ap");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      // Execute sends the finished command for this session and fills msg with the result code and
      // payload. The third argument is 0 in every builder call in this class.
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      // Only negative codes are failures; zero and positive codes go on to the payload read.
      // apiException both logs and returns the exception, so the throw itself stays here.
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "AnswerPrompt");
      }
      // isThereData guards the unpack, so an answer without payload yields "" instead of a read
      // from an empty message.
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      // Also runs on the exception path, where result is still null, so a failed call logs a
      // RETURN record with a null result after its SEVERE record.
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "AnswerPrompt", "RETURN", new Object[] { status, result });
      }
    }
  }
  
  /**
   * Shared failure path of most methods. It builds the exception through getException and logs it
   * at SEVERE under methodName, so the record names the public call, then returns it for the
   * caller to throw. It is static, so the package-level binary helpers use it too.
   */
  private static MSTRWebAPIException apiException(String sessionId, CDSSMsg msg, int errorCode, String methodName)
  {
    MSTRWebAPIException exception = getException(sessionId, msg, errorCode);
    
    Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", methodName, "EXCEPTION", exception);
    
    return exception;
  }
  
  /**
   * One specific error code maps to the document-exception subtype, which also carries the locale
   * looked up from the session id. Every other code yields the plain web API exception with the
   * same description and code.
   */
  private static MSTRWebAPIException getException(String sessionId, CDSSMsg msg, int errorCode)
  {
    String description = getErrorDescription(msg, errorCode);
    MSTRWebAPIException exception = null;
    if (errorCode == -2147466604) {
      exception = new MSTRDocumentException(description, errorCode, CDSSXMLCommand.getLocaleFromSID(sessionId));
    } else {
      exception = new MSTRWebAPIException(description, errorCode);
    }
    return exception;
  }
  
  /**
   * The server's own error text is read as the first string of the answer. When that unpack throws
   * the web API exception, the document-exception code falls back to the fixed <rwee/> text and
   * any other code to the localized message ErrorMsgLib formats for it. Other exception types from
   * the unpack are not caught here.
   */
  private static String getErrorDescription(CDSSMsg msg, int errorCode)
  {
    String description;
    try
    {
      msg.MsgBegin();
      description = msg.UnPackString();
    }
    catch (MSTRWebAPIException e)
    {
      if (errorCode == -2147466604) {
        description = "<rwee/>";
      } else {
        description = ErrorMsgLib.getAndFormatString(errorCode);
      }
    }
    return description;
  }
  
  /**
   * Writes one line to standard output: the current time, the label, and the name of each of the
   * six tested bits that is set, in the order tested; other bits are ignored. Example: flags
   * 0x4041 sets 0x1, 0x40 and 0x4000, giving "<time> label: Fresh SaveToInbox UseRWDCache".
   */
  private static void debugPrintFlags(String label, int flags)
  {
    Date now = new Date();
    String line = now.toString() + " " + label + ":";
    if ((flags & 0x1) != 0) {
      line = line + " Fresh";
    }
    if ((flags & 0x40) != 0) {
      line = line + " SaveToInbox";
    }
    if ((flags & 0x8000) != 0) {
      line = line + " UpdateRWDCache";
    }
    if ((flags & 0x4000) != 0) {
      line = line + " UseRWDCache";
    }
    if ((flags & 0x10000) != 0) {
      line = line + " NoUpdateDatasetCache";
    }
    if ((flags & 0x20) != 0) {
      line = line + " InboxKeepAsIs";
    }
    System.out.println(line);
  }
  
  /**
   * Shortest ro variant. The extendable parameters become "", and through the next overload
   * extraXML becomes null, so only the document id, prompt answers and xsl reach the command.
   */
  public String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String xsl, StringWrapper messageIdWrapper, IntWrapper status)
    throws MSTRWebAPIException
  {
    return Execute(sessionId, documentId, execFlags, resultFlags, promptAnswerXML, "", xsl, messageIdWrapper, status);
  }
  
  public String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, StringWrapper messageIdWrapper, IntWrapper status)
    throws MSTRWebAPIException
  {
    return Execute(sessionId, documentId, execFlags, resultFlags, promptAnswerXML, extendableParams, xsl, null, messageIdWrapper, status);
  }
  
  /**
   * Builds ro with the session and exef, then doc holding doid and the optional pan, then the
   * optional xsl, the extendable parameters and raw extraXML, and closes ro. The answer is not
   * passed back as text: on success the method returns "", and the message id and result code come
   * back through the two wrappers.
   */
  public String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "ENTRY", new String[] { sessionId, documentId, EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"), EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), promptAnswerXML, extendableParams, xsl, null, null });
    }
    try
    {
      // Both wrappers are written after the server answers, so both are required before anything
      // is sent.
      if ((status == null) || (messageIdWrapper == null))
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to Execute function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("ro");
      command.SessionID(sessionId);
      
      command.Attribute("exef", execFlags);
      command.CloseTag();
      
      // documentId becomes the text of doid inside doc. The prompt answers stay inside doc, while
      // xsl is placed after doc, directly under ro.
      command.OpenTag("doc");
      command.CloseTag();
      
      command.OpenTag("doid");
      command.CloseTag();
      command.Node(documentId);
      command.CloseNode("doid");
      if ((promptAnswerXML != null) && (promptAnswerXML.length() > 0))
      {
        command.OpenTag("pan");
        command.CloseTag();
        command.Node(promptAnswerXML);
        command.CloseNode("pan");
      }
      command.CloseNode("doc");
      if ((xsl != null) && (xsl.length() > 0))
      {
        command.OpenTag("xsl");
        command.CloseTag();
        command.Node(xsl);
        command.CloseNode("xsl");
      }
      // The report server's helper adds the extendable parameters. This overload calls it for
      // every value, while Refresh calls it only for a non-empty one.
      appendExtendableParams(sessionId, extendableParams, command);
      // extraXML is inserted verbatim as the last child of ro, after the extendable parameters.
      if (StringUtils.isNotEmpty(extraXML)) {
        command.Node(extraXML);
      }
      command.CloseNode("ro");
      command.CloseCommand();

    
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      // Stored before the result code is checked, so a failed execution still replaces the job id
      // that getJobID reports.
      jobID = msg.getJobID();
      
      // The message id is also handed back before the result check, so a caller that catches the
      // exception still holds the id the server assigned.
      messageIdWrapper.setString(msg.getMessageID());
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "Execute");
      }
      // status receives the non-negative result code before the payload is inspected, so it is
      // already set if the check below throws.
      status.setInt(resultCode);
      msg.MsgBegin();
      // The first int of the payload must be 0. Any other value is raised as an exception with a
      // fixed code, whose text ErrorMsgLib formats.
      if (msg.UnPackInt() != 0L)
      {
        String description = ErrorMsgLib.getAndFormatString(-2147205473);
        MSTRWebAPIException e = new MSTRWebAPIException(description, -2147205473);
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "EXCEPTION", e);
        throw e;
      }
      result = "";
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "RETURN", new Object[] { messageIdWrapper, status, result });
      }
    }
    return result;
  }
  
  /**
   * Besides the defaults named inside, this passes ePUID 0 and schedule type 0, which keeps their
   * attributes out of the command. A null executionInfo means no smart execution.
   */
  public String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status, StringWrapper answerWrapper, StringWrapper answerSessionIdWrapper, int requestTimeout, boolean delivery, com.ralrerix.web.objects.PersonalViewExecutionInfo executionInfo, String subscriptionId, String bookmarkId)
    throws MSTRWebAPIException
  {
    // No recipient, no schedule triggers; smart execution as the execution info asks.
    return Execute(sessionId, documentId, execFlags, resultFlags, promptAnswerXML, extendableParams, xsl, extraXML, messageIdWrapper, status, answerWrapper, answerSessionIdWrapper, requestTimeout, delivery, executionInfo, subscriptionId, "", executionInfo != null && executionInfo.isSmartExecutionEnabled(), 0, null, 0, bookmarkId);
  }
  
  /**
   * As the ro command above, with the newer attributes (result flags, request timeout, delivery,
   * subscription, recipient, smart execution, ePUID, schedule type, bookmark; each left out when
   * empty or 0) and the schedule trigger infos as sti elements under stis. The message ID and the
   * status are handed back as above; answerWrapper receives the text that follows the next step
   * in the answer ("" when there is none) and answerSessionIdWrapper the session ID of the answer,
   * when given.
   */
  public String Execute(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, String extraXML, StringWrapper messageIdWrapper, IntWrapper status, StringWrapper answerWrapper, StringWrapper answerSessionIdWrapper, int requestTimeout, boolean delivery, com.ralrerix.web.objects.PersonalViewExecutionInfo executionInfo, String subscriptionId, String recipientId, boolean smartExecution, int ePUID, String[] scheduleTriggerInfos, int scheduleType, String bookmarkId)
    throws MSTRWebAPIException
  {
    // Unlike the builder overloads, this one has no ENTRY or RETURN logging; only this null check
    // logs. The two other wrappers, answerWrapper and answerSessionIdWrapper, may be null.
    if ((status == null) || (messageIdWrapper == null))
    {
      MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to Execute function.");
      Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "EXCEPTION", e);
      throw e;
    }
    // The body is plain text handed to ExecuteCommandMsg: doc with documentId appended as-is
    // inside doid, then the prompt answers through NonEmptyElement, then xsl, then the extendable
    // parameters and extraXML through Text. StringBuilder does no escaping, so each piece must
    // already be well-formed XML text.
    StringBuilder body = new StringBuilder("<doc><doid>").append(documentId).append("</doid>");
    body.append(CDSSXMLReportServer.NonEmptyElement("pan", promptAnswerXML)).append("</doc>");
    body.append(CDSSXMLReportServer.NonEmptyElement("xsl", xsl));
    body.append(CDSSXMLReportServer.Text(extendableParams)).append(CDSSXMLReportServer.Text(extraXML));
    // stis is written only for a non-empty array, with one sti element per entry built by
    // ElementXML, in array order. Example: {"a", "b"} gives stis holding two sti elements, for a
    // and then b.
    if ((scheduleTriggerInfos != null) && (scheduleTriggerInfos.length > 0))
    {
      body.append("<stis>");
      for (String triggerInfo : scheduleTriggerInfos) {
        body.append(CDSSXMLCommand.ElementXML("sti", triggerInfo));
      }
      body.append("</stis>");
    }
    // The array alternates attribute names and values. exef is the only attribute sent for every
    // value, including 0; each of the others maps its default to null, and a true boolean becomes
    // 1. Example: requestTimeout 30 and delivery true add rqto 30 and dlv 1.
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.Execute", "ro", sessionId, new Object[] { "exef", execFlags,
        "resf", resultFlags == 0 ? null : resultFlags, "rqto", requestTimeout == 0 ? null : requestTimeout, "dlv", delivery ? 1 : null,
        "subid", StringUtils.isEmpty(subscriptionId) ? null : subscriptionId, "rcpid", StringUtils.isEmpty(recipientId) ? null : recipientId,
        "smex", smartExecution ? 1 : null, "epuid", ePUID == 0 ? null : ePUID, "schtp", scheduleType == 0 ? null : scheduleType,
        "bmid", StringUtils.isEmpty(bookmarkId) ? null : bookmarkId }, body.toString());
    // The job id, message id and result code are all copied from the answer before its payload is
    // looked at. The result code goes into status exactly as received.
    jobID = msg.getJobID();
    messageIdWrapper.setString(msg.getMessageID());
    status.setInt(msg.getResultCode());
    // The answer's session id is reported only to a caller that passed this wrapper.
    if (answerSessionIdWrapper != null) {
      answerSessionIdWrapper.setString(msg.getSessionID());
    }
    String answer = "";
    if (msg.isThereData())
    {
      msg.MsgBegin();
      // The first int is a next-step value. 0 and
      // CDSSXMLReportServer.DSSPROCESS_S_SEND_TO_USER_OUTMSG are accepted; any other value raises
      // the same fixed-code exception as the shorter Execute.
      int nextStep = msg.UnPackInt();
      if (nextStep != 0 && nextStep != CDSSXMLReportServer.DSSPROCESS_S_SEND_TO_USER_OUTMSG)
      {
        String description = ErrorMsgLib.getAndFormatString(-2147205473);
        MSTRWebAPIException e = new MSTRWebAPIException(description, -2147205473);
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Execute", "EXCEPTION", e);
        throw e;
      }
      // Text is unpacked only when the content length is greater than 4; at 4 or less the answer
      // stays "". A data-less answer also leaves it "", and answerWrapper is set on every path
      // that does not throw.
      if (msg.getContentLength() > 4) {
        answer = msg.UnPackString();
      }
    }
    if (answerWrapper != null) {
      answerWrapper.setString(answer);
    }
    // Returns "" like the shorter overloads; the results travel through the wrappers.
    return "";
  }
  
  /**
   * Delegates to the report server's helper, so both servers share one encoding of the extendable
   * parameters.
   */
  private void appendExtendableParams(String sessionId, String extendableParams, CDSSXMLCommand command)
    throws MSTRWebAPIException
  {
    CDSSXMLReportServer.appendExtendableParams(sessionId, extendableParams, command);
  }
  
  public String ExecuteDynamicDoc(String sessionId, String documentId, int execFlags, int resultFlags, String promptAnswerXML, String extendableParams, String xsl, StringWrapper messageIdWrapper, IntWrapper status)
    throws MSTRWebAPIException
  {
    MSTRWebAPIException e = new MSTRWebAPIException("Function IDSSXMLDocumentServer:ExecuteDynamicDoc is not implemented.");
    Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ExecuteDynamicDoc", "EXCEPTION", e);
    throw e;
  }
  
  /**
   * Sends grt with mid and resf, plus an xsl child when xsl is non-empty. It stores the
   * non-negative result code in status and returns the answer's first string, or "" when there is
   * no data.
   */
  public String GetExecutionResults(String sessionId, String messageId, int resultFlags, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResults", "ENTRY", new String[] { sessionId, messageId, EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), xsl, null });
    }
    try
    {
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResults", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("grt");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      
      command.Attribute("resf", resultFlags);
      
      command.CloseTag();
      if ((xsl != null) && (xsl.length() > 0))
      {
        command.OpenTag("xsl");
        command.CloseTag();
        command.Node(xsl);
        command.CloseNode("xsl");
      }
      command.CloseNode("grt");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetExecutionResults");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResults", "RETURN", new Object[] { status, result });
      }
    }
  }
  
  /**
   * Same gpa request as GetPromptAnswerEx with an empty requestXML, so no child is added.
   */
  public String GetPromptAnswer(String sessionId, String messageId)
    throws MSTRWebAPIException
  {
    return GetPromptAnswerEx(sessionId, messageId, "");
  }
  
  /**
   * Sends gpa for messageId, with requestXML inserted verbatim when non-empty, and returns the
   * answer's first string. No isThereData check is made, so the unpack runs even for a data-less
   * answer, and any exception from that unpack reaches the caller.
   */
  public String GetPromptAnswerEx(String sessionId, String messageId, String requestXML)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetPromptAnswerEx", "ENTRY", new String[] { sessionId, messageId, requestXML });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("gpa");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      
      command.CloseTag();
      if ((requestXML != null) && (requestXML.length() > 0)) {
        command.Node(requestXML);
      }
      command.CloseNode("gpa");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetPromptAnswerEx");
      }
      msg.MsgBegin();
      result = msg.UnPackString();
      
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetPromptAnswerEx", "RETURN", result);
      }
    }
  }
  
  public boolean HasPromptAnswer(String sessionId, String messageId, StringWrapper answerWrapper)
    throws MSTRWebAPIException
  {
    return HasPromptAnswerEx(sessionId, messageId, answerWrapper, "");
  }
  
  /**
   * Issues the same gpa command as GetPromptAnswerEx. A negative code equal to the constant below
   * returns false, and any other negative code is thrown. On success the answer text is stored in
   * answerWrapper first and then handed to HasPromptAnswerHandler, whose verdict is returned, so
   * the text is available even when the verdict is false.
   */
  public boolean HasPromptAnswerEx(String sessionId, String messageId, StringWrapper answerWrapper, String requestXML)
    throws MSTRWebAPIException
  {
    boolean answered = true;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "HasPromptAnswerEx", "ENTRY", new String[] { sessionId, messageId, requestXML });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("gpa");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      
      command.CloseTag();
      if ((requestXML != null) && (requestXML.length() > 0)) {
        command.Node(requestXML);
      }
      command.CloseNode("gpa");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0)
      {
        // this error code is reported as "no prompt answer" rather than as a failure
        if (resultCode == -2147271032) {
          answered = false;
        } else {
          throw apiException(sessionId, msg, resultCode, "HasPromptAnswerEx");
        }
      }
      else
      {
        msg.MsgBegin();
        answerWrapper.setString(msg.UnPackString());
        
        return new HasPromptAnswerHandler().hasPromptAnswer(answerWrapper.getString());
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "HasPromptAnswerEx", "RETURN", new Object[] { String.valueOf(answered), answerWrapper });
      }
    }
    return answered;
  }
  
  /**
   * Refresh without extra XML or extendable parameters. The chain ends at the state-id overload
   * with stateId -1.
   */
  public String Refresh(String sessionId, String messageId, int execFlags, int resultFlags, String promptAnswerXML, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    return Refresh(sessionId, messageId, execFlags, resultFlags, promptAnswerXML, "", "", xsl, status);
  }
  
  public String Refresh(String sessionId, String messageId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    return Refresh(sessionId, messageId, execFlags, resultFlags, promptAnswerXML, "", "", xsl, status);
  }
  
  /**
   * Fixes stateId at -1, which is sent as the stid attribute of rfrs.
   */
  public String Refresh(String sessionId, String messageId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String extendableParams, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    return Refresh(sessionId, messageId, -1, execFlags, resultFlags, promptAnswerXML, extraXML, extendableParams, xsl, status);
  }
  
  /**
   * Builds rfrs with mid, exef, resf and stid, then adds children in a fixed order: extendable
   * parameters (only when non-empty), xsl, pan, and extraXML verbatim. The result code goes into
   * status, and the answer's first string, or "", is returned.
   */
  public String Refresh(String sessionId, String messageId, int stateId, int execFlags, int resultFlags, String promptAnswerXML, String extraXML, String extendableParams, String xsl, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Refresh", "ENTRY", new String[] { sessionId, messageId, String.valueOf(stateId), EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"), EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), promptAnswerXML, extraXML, extendableParams, xsl });
    }
    try
    {
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to Refresh function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Refresh", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("rfrs");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("exef", execFlags);
      command.Attribute("resf", resultFlags);
      command.Attribute("stid", stateId);
      command.CloseTag();
      if (StringUtils.isNotEmpty(extendableParams)) {
        appendExtendableParams(sessionId, extendableParams, command);
      }
      if ((xsl != null) && (xsl.length() > 0))
      {
        command.OpenTag("xsl");
        command.CloseTag();
        command.Node(xsl);
        command.CloseNode("xsl");
      }
      if ((promptAnswerXML != null) && (promptAnswerXML.length() > 0))
      {
        command.OpenTag("pan");
        command.CloseTag();
        command.Node(promptAnswerXML);
        command.CloseNode("pan");
      }
      if ((extraXML != null) && (extraXML.length() > 0)) {
        command.Node(extraXML);
      }
      command.CloseNode("rfrs");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "Refresh");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Refresh", "RETURN", new Object[] { status, result });
      }
    }
  }
  
  /**
   * Sends rbd with mid, exef, resf and stid, and appends manipulationXML and extraXML verbatim,
   * with no emptiness check, before the extendable parameters. An answer whose string cannot be
   * unpacked returns "" instead of failing.
   */
  public String ReBuildDocument(String sessionId, String messageId, int execFlags, int resultFlags, String manipulationXML, int stateId, String extraXML, String extendableParams, StringWrapper messageIdWrapper, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = "";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ReBuildDocument", "ENTRY", new String[] { sessionId, messageId, EnumValueFormatter.getString(execFlags, "com.ralrerix.webapi.EnumDSSXMLDocExecutionFlags"), EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), manipulationXML, String.valueOf(stateId), extraXML, extendableParams });
    }
    try
    {
      if ((status == null) || (messageIdWrapper == null))
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Wrapper object(s) set to null.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ReBuildDocument", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("rbd");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      
      command.Attribute("exef", execFlags);
      command.Attribute("resf", resultFlags);
      command.Attribute("stid", stateId);
      command.CloseTag();
      command.Node(manipulationXML);
      command.Node(extraXML);
      
      appendExtendableParams(sessionId, extendableParams, command);
      command.CloseNode("rbd");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      // MessageIDHelper gets both the answer's message id and the caller's messageId and decides
      // what the wrapper holds. It runs before the result check, so the wrapper is set even on
      // failure.
      MessageIDHelper.setString(messageIdWrapper, msg.getMessageID(), messageId);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "ReBuildDocument");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        try
        {
          result = msg.UnPackString();
        }
        catch (MSTRWebAPIException e)
        {
          result = "";
        }
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ReBuildDocument", "RETURN", new Object[] { messageIdWrapper, status, result });
      }
    }
  }
  
  /**
   * Without extra XML; the next overload also passes no status wrapper.
   */
  public String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId)
    throws MSTRWebAPIException
  {
    return SaveAs(sessionId, messageId, folderId, name, description, flags, stateId, null);
  }
  
  public String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String extraXML)
    throws MSTRWebAPIException
  {
    return SaveAs(sessionId, messageId, folderId, name, description, flags, stateId, extraXML, null);
  }
  
  /**
   * Sends dsvas with mid, fdid, docn, docd, fg and stid, plus optional extraXML verbatim, and
   * returns the answer's first string or "". status is optional here and is only written on
   * success.
   */
  public String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String extraXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAs", "ENTRY", new String[] { sessionId, messageId, folderId, name, description, EnumValueFormatter.getString(flags, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags") });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("dsvas");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("fdid", folderId, false);
      command.Attribute("docn", name, true);
      command.Attribute("docd", description, true);
      command.Attribute("fg", flags);
      command.Attribute("stid", stateId);
      command.CloseTag();
      if (StringUtils.isNotEmpty(extraXML)) {
        command.Node(extraXML);
      }
      command.CloseNode("dsvas");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      // Built through getException rather than apiException so that the log level can depend on
      // the code. One specific code is logged at WARNING and every other code at SEVERE; both are
      // thrown.
      if (resultCode < 0)
      {
        MSTRWebAPIException exception = getException(sessionId, msg, resultCode);
        if (-2147217373 == resultCode) {
          Log.logger.logp(Level.WARNING, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAs", "EXCEPTION", exception);
        } else
          Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAs", "EXCEPTION", exception);
        throw exception;
      }
      if (status != null) {
        status.setInt(resultCode);
      }
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAs", "RETURN", result);
      }
    }
  }
  
  /**
   * Sends saseg. nk and fdid are added only for non-empty values, while n, des and fg are always
   * sent. Failures follow the same WARNING-or-SEVERE split as SaveAs, and there is no status
   * wrapper.
   */
  public String SaveAsSegment(String sessionId, String messageId, String folderId, String name, String description, int flags, String nodeKey)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAsSegment", "ENTRY", new String[] { sessionId, messageId, folderId, name, description, EnumValueFormatter.getString(flags, "com.ralrerix.webapi.EnumDSSXMLDocSaveAsFlags"), nodeKey });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("saseg");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      if (StringUtils.isNotEmpty(nodeKey)) {
        command.Attribute("nk", nodeKey, false);
      }
      if (StringUtils.isNotEmpty(folderId)) {
        command.Attribute("fdid", folderId, false);
      }
      command.Attribute("n", name, true);
      command.Attribute("des", description, true);
      command.Attribute("fg", flags);
      
      command.CloseTag();
      command.CloseNode("saseg");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0)
      {
        MSTRWebAPIException exception = getException(sessionId, msg, resultCode);
        if (-2147217373 == resultCode) {
          Log.logger.logp(Level.WARNING, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAsSegment", "EXCEPTION", exception);
        } else
          Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAsSegment", "EXCEPTION", exception);
        throw exception;
      }
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveAsSegment", "RETURN", result);
      }
    }
  }
  
  /**
   * Same flow as GetExecutionResults, but the command comes from getGetExecResCommand, the grtex
   * builder shared with GetExecutionResultsAsStream, and no xsl is sent.
   */
  public String GetExecutionResultsEx(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = "";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsEx", "ENTRY", new String[] { sessionId, messageId, EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), String.valueOf(stateId), requestXML });
    }
    try
    {
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsEx", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = getGetExecResCommand(sessionId, messageId, resultFlags, stateId, requestXML);
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetExecutionResultsEx");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsEx", "RETURN", new Object[] { status, result });
        // The new RuntimeException is logged, never thrown, so at FINEST the record carries the
        // stack of whoever asked for the results.
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsEx", "EXCEPTION", new RuntimeException());
        }
      }
    }
  }
  
  /**
   * Unlike the string variant, the answer is not unpacked here: msg itself is handed to the shared
   * results-stream object for the caller to read. This is the only builder call that uses the
   * four-argument Execute, with true as its last argument.
   */
  public IResultsAsStream GetExecutionResultsAsStream(String sessionId, String messageId, int resultFlags, int stateId, String requestXML)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsAsStream", "ENTRY", new String[] { sessionId, messageId, EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), String.valueOf(stateId), requestXML });
    }
    // msg is obtained before the try so the finally block can log its result code and content
    // length even when an exception is thrown.
    CDSSMsg msg = CDSSMsg.getInstance();
    try
    {
      // the stream from a previous call is released before it is reused
      if (resultStream != null) {
        resultStream.releaseConnection();
      }
      CDSSXMLCommand command = getGetExecResCommand(sessionId, messageId, resultFlags, stateId, requestXML);
      command.Execute(sessionId, msg, 0, true);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetExecutionResultsAsStream");
      }
      // The first successful call wraps msg in a new stream object; later calls put the new msg
      // into that same object.
      if (resultStream == null) {
        resultStream = new CResultsAsStream(msg);
      } else {
        resultStream.setMsg(msg);
      }
      return resultStream;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsAsStream", "RETURN", new Object[] { Integer.valueOf(msg.getResultCode()), String.valueOf(msg.getContentLength()) });
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsAsStream", "EXCEPTION", new RuntimeException());
        }
      }
    }
  }
  
  /**
   * Builds grtex with mid, resf and stid, adding requestXML verbatim when it is non-empty. The tag
   * name is kept in one local so the opening and closing tags match.
   */
  private CDSSXMLCommand getGetExecResCommand(String sessionId, String messageId, int resultFlags, int stateId, String requestXML)
  {
    CDSSXMLCommand command = new CDSSXMLCommand();
    String tag = "grtex";
    command.OpenCommand();
    command.OpenTag(tag);
    command.SessionID(sessionId);
    

    command.Attribute("mid", messageId, false);
    command.Attribute("resf", resultFlags);
    
    command.Attribute("stid", -1);
    command.CloseTag();
    if ((requestXML != null) && (requestXML.length() > 0)) {
      command.Node(requestXML);
    }
    command.CloseNode(tag);
    command.CloseCommand();
    return command;
  }
  
  /**
   * Sends gfd through getGetFormatDataCommand and returns the binary payload, or null when the
   * message size is under 72. status first receives the result code. It then becomes 1 when bytes
   * are read, or 19 when no bytes are read and the code was 1. Example: code 1 and size 40 give
   * status 19 and null; code 0 and size 100 give status 1 and the bytes.
   */
  public byte[] GetFormatData(String sessionId, String messageId, int exportFlags, int stateId, String formatXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    byte[] data = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetFormatData", "ENTRY", new String[] { sessionId, messageId, String.valueOf(exportFlags), String.valueOf(stateId), formatXML });
    }
    try
    {
      CDSSXMLCommand command = getGetFormatDataCommand(sessionId, messageId, exportFlags, stateId, formatXML);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetFormatData");
      }
      if (status != null) {
        status.setInt(resultCode);
      }
      // smaller messages carry no binary payload
      if (msg.getSize() >= 72)
      {
        if (status != null) {
          status.setInt(1);
        }
        msg.MsgBegin();
        // UnPackBinarySize is read before the bytes, and its value is not kept. The new IntWrapper
        // passed to UnPackBinary is not read afterwards.
        msg.UnPackBinarySize();
        data = msg.UnPackBinary(new IntWrapper());
      }
      else
      {
        // status still holds the result code here, so only a result code of 1 is replaced by 19. A
        // null status skips this step.
        if ((status != null) && (status.getInt() == 1)) {
          status.setInt(19);
        }
        data = null;
      }
      return data;
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "GetFormatData", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "GetFormatData", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetFormatData", "RETURN", data);
      }
    }
  }
  
  /**
   * Same gfd command as GetFormatData, but the consumer is set on msg before Execute and nothing
   * is unpacked here. Only a negative result code is acted on.
   */
  public void SendBinaryData(String sessionId, String messageId, int exportFlags, int stateId, String formatXML, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SendBinaryData", "ENTRY", new String[] { sessionId, messageId, String.valueOf(exportFlags), String.valueOf(stateId), formatXML });
    }
    try
    {
      CDSSXMLCommand command = getGetFormatDataCommand(sessionId, messageId, exportFlags, stateId, formatXML);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      msg.setConsumer(consumer);
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "SendBinaryData");
      }
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "SendBinaryData", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "SendBinaryData", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SendBinaryData", "RETURN");
      }
    }
  }
  
  /**
   * gfd carries mid, stid and ef; formatXML is its only child, inserted verbatim.
   */
  private CDSSXMLCommand getGetFormatDataCommand(String sessionId, String messageId, int exportFlags, int stateId, String formatXML)
  {
    CDSSXMLCommand command = new CDSSXMLCommand();
    command.OpenCommand();
    command.OpenTag("gfd");
    command.SessionID(sessionId);
    
    command.Attribute("mid", messageId, false);
    command.Attribute("stid", stateId);
    command.Attribute("ef", exportFlags);
    command.CloseTag();
    command.Node(formatXML);
    command.CloseNode("gfd");
    command.CloseCommand();
    return command;
  }
  
  /**
   * Same size-72 rule and status handling as GetFormatData, applied to the lg command.
   */
  public byte[] LoadGraph(String sessionId, String messageId, int stateId, String nodeKey, int graphIndex, String graphXML, int imageType, String formatXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    byte[] data = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", "ENTRY", new String[] { sessionId, messageId, String.valueOf(stateId), nodeKey, String.valueOf(graphIndex), graphXML, String.valueOf(imageType), formatXML });
    }
    try
    {
      CDSSXMLCommand command = getLoadGraphCommand(sessionId, messageId, stateId, nodeKey, graphIndex, graphXML, imageType, formatXML);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "LoadGraph");
      }
      if (status != null) {
        status.setInt(resultCode);
      }
      if (msg.getSize() >= 72)
      {
        if (status != null) {
          status.setInt(1);
        }
        msg.MsgBegin();
        msg.UnPackBinarySize();
        data = msg.UnPackBinary(new IntWrapper());
      }
      else
      {
        if ((status != null) && (status.getInt() == 1)) {
          status.setInt(19);
        }
        data = null;
      }
      return data;
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", "RETURN", data);
      }
    }
  }
  
  public void LoadGraph(String sessionId, String messageId, int stateId, String nodeKey, int graphIndex, String graphXML, int imageType, String formatXML, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", "ENTRY", new String[] { sessionId, messageId, String.valueOf(stateId), nodeKey, String.valueOf(graphIndex), graphXML, String.valueOf(imageType), formatXML });
    }
    // Declared outside the try so the RETURN record can log it. It stays 0 when the command throws
    // before the answer is read.
    int resultCode = 0;
    try
    {
      CDSSXMLCommand command = getLoadGraphCommand(sessionId, messageId, stateId, nodeKey, graphIndex, graphXML, imageType, formatXML);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      msg.setConsumer(consumer);
      command.Execute(sessionId, msg, 0);
      
      resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "LoadGraph");
      }
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "LoadGraph", "RETURN", Integer.valueOf(resultCode));
      }
    }
  }
  
  /**
   * Builds lg with mid, stid and imt, then graphXML and formatXML verbatim, then rwgsi with
   * graphIndex as decimal text and rw_node_key with nodeKey. Example: graphIndex 3 and nodeKey K1
   * give rwgsi text 3 and rw_node_key text K1.
   */
  private CDSSXMLCommand getLoadGraphCommand(String sessionId, String messageId, int stateId, String nodeKey, int graphIndex, String graphXML, int imageType, String formatXML)
  {
    CDSSXMLCommand command = new CDSSXMLCommand();
    command.OpenCommand();
    command.OpenTag("lg");
    command.SessionID(sessionId);
    
    command.Attribute("mid", messageId, false);
    command.Attribute("stid", stateId);
    command.Attribute("imt", imageType);
    command.CloseTag();
    command.Node(graphXML);
    command.Node(formatXML);
    command.OpenTag("rwgsi");
    command.CloseTag();
    command.Node(String.valueOf(graphIndex));
    command.CloseNode("rwgsi");
    command.OpenTag("rw_node_key");
    command.CloseTag();
    command.Node(nodeKey);
    command.CloseNode("rw_node_key");
    command.CloseNode("lg");
    command.CloseCommand();
    return command;
  }
  
  /**
   * Shortest form: flags 0 and no control key, node key or rdv. It lands on the 13-argument
   * overload with useBrowseForm false.
   */
  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int blockBegin, int blockCount)
    throws MSTRWebAPIException
  {
    return GetDocumentDatasetElements(sessionId, messageId, datasetId, objectId, type, requestXML, 0, blockBegin, blockCount, null, null, null);
  }
  
  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey)
    throws MSTRWebAPIException
  {
    return GetDocumentDatasetElements(sessionId, messageId, datasetId, objectId, type, requestXML, flags, blockBegin, blockCount, controlKey, null, null);
  }
  
  /**
   * Adds only useBrowseForm false to the call.
   */
  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv)
    throws MSTRWebAPIException
  {
    return GetDocumentDatasetElements(sessionId, messageId, datasetId, objectId, type, requestXML, flags, blockBegin, blockCount, controlKey, nodeKey, rdv, false);
  }
  
  /**
   * Sends gdde with mid, dsid, oid, tp, bb, bc and fg, followed by optional attributes:
   * use_browse_form 1 when asked, and rw_control_key, rdv and nk only for non-empty values.
   * requestXML is inserted verbatim. A string that cannot be unpacked yields "" instead of an
   * exception, and there is no status wrapper.
   */
  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv, boolean useBrowseForm)
    throws MSTRWebAPIException
  {
    String result = "";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetDocumentDatasetElements", "ENTRY", new String[] { sessionId, messageId, datasetId, objectId, String.valueOf(type), requestXML, String.valueOf(blockBegin), String.valueOf(blockCount) });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("gdde");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("dsid", datasetId, false);
      command.Attribute("oid", objectId, false);
      command.Attribute("tp", type);
      command.Attribute("bb", blockBegin);
      command.Attribute("bc", blockCount);
      command.Attribute("fg", flags);
      if (useBrowseForm) {
        command.Attribute("use_browse_form", 1);
      }
      if (StringUtils.isNotEmpty(controlKey)) {
        command.Attribute("rw_control_key", controlKey, false);
      }
      if (StringUtils.isNotEmpty(rdv)) {
        command.Attribute("rdv", rdv, true);
      }
      if (StringUtils.isNotEmpty(nodeKey)) {
        command.Attribute("nk", nodeKey, false);
      }
      command.CloseTag();
      command.Node(requestXML);
      command.CloseNode("gdde");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetDocumentDatasetElements");
      }
      msg.MsgBegin();
      try
      {
        result = msg.UnPackString();
      }
      catch (MSTRWebAPIException e)
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetDocumentDatasetElements", "RETURN", result);
      }
    }
  }
  
  /**
   * Flags are passed through; the control key, node key and rdv are null, so their attributes are
   * left out.
   */
  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount)
    throws MSTRWebAPIException
  {
    return GetDocumentDatasetElements(sessionId, messageId, datasetId, objectId, type, requestXML, flags, blockBegin, blockCount, null, null, null);
  }
  
  /**
   * Sends drl with mid, stid and dopt, with drillXML as its child. The new message id is reported
   * through MessageIDHelper before the result check, and the payload's first int must be 0, as in
   * Execute.
   */
  public void Drill(String sessionId, String messageId, String drillXML, int stateId, int drillOption, StringWrapper messageIdWrapper)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Drill", "ENTRY", new String[] { sessionId, messageId, drillXML, String.valueOf(stateId), String.valueOf(drillOption), null });
    }
    try
    {
      if (messageIdWrapper == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to Drill function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Drill", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("drl");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("stid", stateId);
      command.Attribute("dopt", drillOption);
      command.CloseTag();
      command.Node(drillXML);
      command.CloseNode("drl");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      MessageIDHelper.setString(messageIdWrapper, msg.getMessageID(), messageId);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "Drill");
      }
      msg.MsgBegin();
      if (msg.UnPackInt() != 0L)
      {
        String description = ErrorMsgLib.getAndFormatString(-2147205473);
        MSTRWebAPIException e = new MSTRWebAPIException(description, -2147205473);
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Drill", "EXCEPTION", e);
        throw e;
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "Drill", "RETURN", messageIdWrapper);
      }
    }
  }
  
  /**
   * Sends sade as a childless element carrying mid, nk, atid, fdid and n; des is added only when
   * non-empty, and fg 2 only when overwrite is true. Errors are built here rather than through
   * apiException, so every failure is the plain API exception and never the document subtype.
   */
  public String SaveDerivedElements(String sessionId, String messageId, String nodeKey, String attributeId, String folderId, String name, String description, boolean overwrite, IntWrapper status)
    throws MSTRWebAPIException
  {
    String result = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveDerivedElements", "ENTRY", new String[] { sessionId, messageId, attributeId, folderId, name, description, String.valueOf(overwrite) });
    }
    try
    {
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to SaveDerivedElements function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveDerivedElements", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("sade");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("nk", nodeKey, true);
      command.Attribute("atid", attributeId, true);
      command.Attribute("fdid", folderId, true);
      command.Attribute("n", name, true);
      if (StringUtils.isNotEmpty(description)) {
        command.Attribute("des", description, true);
      }
      if (overwrite) {
        command.Attribute("fg", 2);
      }
      command.CloseNodeTag();
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0)
      {
        // The server's text is used when it unpacks; otherwise ErrorMsgLib formats a message for
        // resultCode, as getErrorDescription does for ordinary codes.
        msg.MsgBegin();
        String errorDescription;
        try
        {
          errorDescription = msg.UnPackString();
        }
        catch (MSTRWebAPIException unpackError)
        {
          errorDescription = ErrorMsgLib.getAndFormatString(resultCode);
        }
        MSTRWebAPIException e = new MSTRWebAPIException(errorDescription, resultCode);
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveDerivedElements", "EXCEPTION", e);
        throw e;
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "SaveDerivedElements";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SaveDerivedElements", "RETURN", new Object[] { status, result });
      }
    }
  }
  
  /**
   * Defaults flags to 0, which sends no fg attribute, and leaves maxBlockSize null, which sends no
   * mbs attribute.
   */
  public void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    SendExecutionResultsInBinary(sessionId, messageId, resultFlags, 0, stateId, null, requestXML, status, consumer);
  }
  
  public void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    SendExecutionResultsInBinary(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, null, requestXML, status, consumer);
  }
  
  /**
   * Adds ENTRY, throwing and RETURN logging around the static shared routine, which does the work.
   */
  public void SendExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SendExecutionResultsInBinary", "ENTRY", new String[] { sessionId, messageId, String.valueOf(resultFlags), String.valueOf(stateId), requestXML });
    }
    try
    {
      SendExecutionResultsInBinaryShared(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, extraAttributes, requestXML, status, consumer);
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "SendExecutionResultsInBinary", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "SendExecutionResultsInBinary", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "SendExecutionResultsInBinary", "RETURN");
      }
    }
  }
  
  /**
   * Same defaults as the matching SendExecutionResultsInBinary overload, but returns the bytes
   * instead of passing them to a consumer.
   */
  public byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    return GetExecutionResultsInBinary(sessionId, messageId, resultFlags, 0, stateId, null, requestXML, status);
  }
  
  public byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    return GetExecutionResultsInBinary(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, null, requestXML, status);
  }
  
  public byte[] GetExecutionResultsInBinary(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsInBinary", "ENTRY", new String[] { sessionId, messageId, String.valueOf(resultFlags), String.valueOf(stateId), requestXML });
    }
    try
    {
      return GetExecutionResultsInBinaryShared(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, extraAttributes, requestXML, status);
    }
    catch (MSTRWebAPIException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsInBinary", e);
      throw e;
    }
    catch (RuntimeException e)
    {
      Log.logger.throwing("com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsInBinary", e);
      throw e;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetExecutionResultsInBinary", "RETURN", new Object[] { status });
      }
    }
  }
  
  /**
   * Builds gbr with mid, resf and stid. fg is added only when flags is non-zero, mbs only when
   * maxBlockSize is given, and one attribute for each extra entry whose value is non-empty.
   * Example: {"x":"1","y":""} adds x="1" and nothing for y. Extra attributes follow HashMap
   * iteration order, which is not fixed.
   */
  private static CDSSXMLCommand getGetExecutionResultsInBinaryCommand(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML)
  {
    CDSSXMLCommand command = new CDSSXMLCommand();
    command.OpenCommand();
    command.OpenTag("gbr");
    command.SessionID(sessionId);
    

    command.Attribute("mid", messageId, false);
    command.Attribute("resf", resultFlags);
    if (flags != 0) {
      command.Attribute("fg", flags);
    }
    command.Attribute("stid", -1);
    if (maxBlockSize != null) {
      command.Attribute("mbs", maxBlockSize.intValue());
    }
    if ((extraAttributes != null) && (extraAttributes.size() > 0)) {
      for (Map.Entry entry : extraAttributes.entrySet()) {
        if (StringUtils.isNotEmpty((String)entry.getValue())) {
          command.Attribute((String)entry.getKey(), (String)entry.getValue(), false);
        }
      }
    }
    command.CloseTag();
    if ((requestXML != null) && (requestXML.length() > 0)) {
      command.Node(requestXML);
    }
    command.CloseNode("gbr");
    command.CloseCommand();
    return command;
  }
  
  /**
   * The shared routines are static and package-private, so they hold no instance state and other
   * classes of the package can call them.
   */
  static byte[] GetExecutionResultsInBinaryShared(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    return GetExecutionResultsInBinaryShared(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, null, requestXML, status);
  }
  
  /**
   * Returns null below size 72 and otherwise the unpacked bytes, with status set as in
   * GetFormatData. Failures are logged under the name GetExecutionResultsInBinary.
   */
  static byte[] GetExecutionResultsInBinaryShared(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    CDSSXMLCommand command = getGetExecutionResultsInBinaryCommand(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, extraAttributes, requestXML);
    CDSSMsg msg = CDSSMsg.getInstance();
    command.Execute(sessionId, msg, 0);
    
    int resultCode = msg.getResultCode();
    if (resultCode < 0) {
      throw apiException(sessionId, msg, resultCode, "GetExecutionResultsInBinary");
    }
    if (status != null) {
      status.setInt(resultCode);
    }
    if (msg.getSize() >= 72)
    {
      if (status != null) {
        status.setInt(1);
      }
      msg.MsgBegin();
      msg.UnPackBinarySize();
      return msg.UnPackBinary(new IntWrapper());
    }
    // status was set to resultCode just above, so a value of 1 here comes from the result code and
    // is replaced by 19.
    if ((status != null) && (status.getInt() == 1)) {
      status.setInt(19);
    }
    return null;
  }
  
  static void SendExecutionResultsInBinaryShared(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, String requestXML, IntWrapper status, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    SendExecutionResultsInBinaryShared(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, null, requestXML, status, consumer);
  }
  
  /**
   * The consumer is attached before Execute. status receives the result code before the sign
   * check, so when the exception is thrown the caller's wrapper also holds the negative code.
   */
  static void SendExecutionResultsInBinaryShared(String sessionId, String messageId, int resultFlags, int flags, int stateId, Integer maxBlockSize, HashMap<String, String> extraAttributes, String requestXML, IntWrapper status, IContentConsumer consumer)
    throws MSTRWebAPIException
  {
    CDSSXMLCommand command = getGetExecutionResultsInBinaryCommand(sessionId, messageId, resultFlags, flags, stateId, maxBlockSize, extraAttributes, requestXML);
    CDSSMsg msg = CDSSMsg.getInstance();
    msg.setConsumer(consumer);
    command.Execute(sessionId, msg, 0);
    
    int resultCode = msg.getResultCode();
    if (status != null) {
      status.setInt(resultCode);
    }
    if (resultCode < 0) {
      throw apiException(sessionId, msg, resultCode, "SendExecutionResultsInBinary");
    }
    if (maxBlockSize != null) {
      command.Attribute("mbs", maxBlockSize.intValue());
    }
  }
  
  /**
   * Sends gjs through getGetJsonResCommand. The result code goes into status, and the answer's
   * first string, or "", is returned.
   */
  public String GetJsonResults(String sessionId, String messageId, int resultFlags, int flags, int stateId, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetJsonResults", "ENTRY", new String[] { sessionId, messageId, EnumValueFormatter.getString(resultFlags, "com.ralrerix.webapi.EnumDSSXMLDocResultFlags"), String.valueOf(stateId), requestXML });
    }
    String result = "";
    try
    {
      if (status == null)
      {
        MSTRWebAPIException e = new MSTRWebAPIException("Null wrapper object passed to GetExecutionResults function.");
        Log.logger.logp(Level.SEVERE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetJsonResults", "EXCEPTION", e);
        throw e;
      }
      CDSSXMLCommand command = getGetJsonResCommand(sessionId, messageId, resultFlags, flags, stateId, requestXML);
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "GetJsonResults");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetJsonResults", "RETURN", new Object[] { status, result });
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLDocumentServer", "GetJsonResults", "EXCEPTION", new RuntimeException());
        }
      }
    }
  }
  
  /**
   * gjs carries mid, resf, fg and stid, with requestXML inserted verbatim when non-empty.
   */
  private CDSSXMLCommand getGetJsonResCommand(String sessionId, String messageId, int resultFlags, int flags, int stateId, String requestXML)
  {
    CDSSXMLCommand command = new CDSSXMLCommand();
    String tag = "gjs";
    command.OpenCommand();
    command.OpenTag(tag);
    command.SessionID(sessionId);
    
    command.Attribute("mid", messageId, false);
    command.Attribute("resf", resultFlags);
    command.Attribute("fg", flags);
    command.Attribute("stid", stateId);
    command.CloseTag();
    if ((requestXML != null) && (requestXML.length() > 0)) {
      command.Node(requestXML);
    }
    command.CloseNode(tag);
    command.CloseCommand();
    return command;
  }
  
  /**
   * Sends impdbds with the destination folder as dfid and the byte count as sz.
   * CDSSXMLServerSession then attaches the stream to the closed command before it is executed. The
   * answer's first string is returned, or "" when there is none or it cannot be unpacked.
   */
  public String ImportDashboard(String sessionId, InputStream stream, long size, String folderId, IntWrapper status)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ImportDashboard", "ENTRY", new String[] { sessionId, String.valueOf(size), folderId });
    }
    try
    {
      String result = "";
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      
      command.OpenTag("impdbds");
      command.SessionID(sessionId);
      
      command.Attribute("dfid", folderId, false);
      // The size goes in as decimal text, for example 2048 as "2048", with no range check here.
      command.Attribute("sz", String.valueOf(size), false);
      command.CloseTag();
      command.CloseNode("impdbds");
      command.CloseCommand();
      
      // Attaching comes after CloseCommand, so the XML part is complete before the binary part is
      // added.
      CDSSXMLServerSession.attachBinaryToCommand(command, stream, size);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "ImportDashboard");
      }
      status.setInt(resultCode);
      if (msg.isThereData())
      {
        msg.MsgBegin();
        try
        {
          result = msg.UnPackString();
        }
        catch (MSTRWebAPIException e)
        {
          result = "";
        }
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ImportDashboard", "RETURN", new Object[] { sessionId, String.valueOf(size), folderId });
      }
    }
  }
  
  /**
   * Sends impdbds_asyn_resume for messageId. A null name sends fcr 2 in place of an n attribute;
   * any other name, even "", is sent as n. Only the result code is checked, and nothing is read
   * from the answer.
   */
  public void ResumeImportAsyncDashboard(String sessionId, String messageId, String name)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ResumeImportAsyncDashboard", "ENTRY", new String[] { messageId, name });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("impdbds_asyn_resume");
      command.SessionID(sessionId);
      if (name == null) {
        command.Attribute("fcr", 2);
      } else {
        command.Attribute("n", name, true);
      }
      command.Attribute("mid", messageId, false);
      
      command.CloseTag();
      command.CloseNode("impdbds_asyn_resume");
      command.CloseCommand();
      
      System.out.println(command.toString());
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "ResumeImportAsyncDashboard");
      }
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ResumeImportAsyncDashboard", "RETURN", new Object[] { sessionId, name });
      }
    }
  }
  
  /**
   * Sends impdbds_asyn with dfid, sz, n and des and attaches the stream after the XML is closed.
   * Instead of a payload, it returns the message id of the answer.
   */
  public String ImportAsyncDashboard(String sessionId, InputStream stream, long size, String folderId, String name, String description, IntWrapper status)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ImportAsyncDashboard", "ENTRY", new String[] { sessionId, String.valueOf(size), folderId });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      
      command.OpenTag("impdbds_asyn");
      command.SessionID(sessionId);
      
      command.Attribute("dfid", folderId, false);
      command.Attribute("sz", String.valueOf(size), false);
      command.Attribute("n", name, true);
      command.Attribute("des", description, false);
      command.CloseTag();
      command.CloseNode("impdbds_asyn");
      command.CloseCommand();
      
      System.out.println(command.toString());
      
      CDSSXMLServerSession.attachBinaryToCommand(command, stream, size);
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "ImportAsyncDashboard");
      }
      return msg.getMessageID();
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ImportAsyncDashboard", "RETURN", new Object[] { sessionId, String.valueOf(size), folderId });
      }
    }
  }
  
  /**
   * Sends expdbds with the document id as a doid value element, and returns the binary payload
   * under the same size-72 rule and status handling as GetFormatData.
   */
  public byte[] ExportDashboard(String sessionId, String documentId, IntWrapper status)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ExportDashboard", "ENTRY", new String[] { sessionId, documentId });
    }
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      
      command.OpenTag("expdbds");
      command.SessionID(sessionId);
      command.CloseTag();
      command.ValueTag("doid", documentId);
      command.CloseNode("expdbds");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "ExportDashboard");
      }
      if (status != null) {
        status.setInt(resultCode);
      }
      if (msg.getSize() >= 72)
      {
        if (status != null) {
          status.setInt(1);
        }
        msg.MsgBegin();
        msg.UnPackBinarySize();
        return msg.UnPackBinary(new IntWrapper());
      }
      if ((status != null) && (status.getInt() == 1)) {
        status.setInt(19);
      }
      return null;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "ExportDashboard", "RETURN", new Object[] { sessionId, documentId });
      }
    }
  }
  
  /**
   * Sends manifest_objects with mid. dsid is added whenever datasetId is non-null, so an empty
   * string is still sent, and is_ret_json "1" is added only when returnJson is true. Returns the
   * answer's first string or "".
   */
  public String getManifest(String sessionId, String messageId, String datasetId, Boolean returnJson)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getManifest", "ENTRY", new String[] { sessionId, messageId });
    }
    String result = "";
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("manifest_objects");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      if (datasetId != null) {
        command.Attribute("dsid", datasetId, false);
      }
      if (returnJson.booleanValue()) {
        command.Attribute("is_ret_json", "1", false);
      }
      command.CloseTag();
      command.CloseNode("manifest_objects");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "getManifest");
      }
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getManifest", "RETURN", new Object[] { result });
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getManifest", "EXCEPTION", new RuntimeException());
        }
      }
    }
  }
  
  /**
   * Sends gbgss with the whole graph definition as the pgd attribute and no children, and returns
   * the answer's first string or "".
   */
  public String getBaseGraphProperties(String sessionId, String graphDefinition)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getBaseGraphProperties", "ENTRY", new String[] { sessionId, graphDefinition });
    }
    String result = "";
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("gbgss");
      command.SessionID(sessionId);
      command.Attribute("pgd", graphDefinition, false);
      command.CloseTag();
      command.CloseNode("gbgss");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "getBaseGraphProperties");
      }
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE))
      {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getBaseGraphProperties", "RETURN", new Object[] { result });
        if (Log.logger.isLoggable(Level.FINEST)) {
          Log.logger.logp(Level.FINEST, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getBaseGraphProperties", "EXCEPTION", new RuntimeException());
        }
      }
    }
  }
  
  /**
   * Sends vdls with mid and the action code as ac, with linksXML verbatim as its child, and
   * returns the answer's first string or "".
   */
  public String getDocumentLinksValidationInfo(String sessionId, String messageId, int action, String linksXML)
    throws MSTRWebAPIException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getDocumentLinksValidationInfo", "ENTRY", new String[] { sessionId, messageId, String.valueOf(action), linksXML });
    }
    String result = "";
    try
    {
      CDSSXMLCommand command = new CDSSXMLCommand();
      command.OpenCommand();
      command.OpenTag("vdls");
      command.SessionID(sessionId);
      
      command.Attribute("mid", messageId, false);
      command.Attribute("ac", action);
      command.CloseTag();
      command.Node(linksXML);
      command.CloseNode("vdls");
      command.CloseCommand();
      
      CDSSMsg msg = CDSSMsg.getInstance();
      command.Execute(sessionId, msg, 0);
      int resultCode = msg.getResultCode();
      if (resultCode < 0) {
        throw apiException(sessionId, msg, resultCode, "getDocumentLinksValidationInfo");
      }
      if (msg.isThereData())
      {
        msg.MsgBegin();
        result = msg.UnPackString();
      }
      else
      {
        result = "";
      }
      return result;
    }
    finally
    {
      if (Log.logger.isLoggable(Level.FINE)) {
        Log.logger.logp(Level.FINE, "com.ralrerix.webapi.CDSSXMLDocumentServer", "getDocumentLinksValidationInfo", "RETURN", new Object[] { result });
      }
    }
  }

	/**
	 * Tag gdsc with its name/value pairs. The three trailing nulls leave the remaining arguments
	 * of this ExecuteCommandMsg form empty, and CDSSXMLCommand.AnswerString turns the answer into
	 * the returned text.
	 */
	public String getDossierShortcutCacheInfoJsonResult(String sessionID, int requestType, String requestKeys, String selectionKey, Integer offset, Integer limit, Integer elementsOffset, String keyType, String selectionResolvedKey) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.getDossierShortcutCacheInfoJsonResult", "gdsc", sessionID, new Object[] { "rt", requestType, "rk", requestKeys, "sk", selectionKey, "off", offset, "lim", limit, "eoff", elementsOffset, "kt", keyType, "srk", selectionResolvedKey }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Requests gdscb for one cache id and returns the binary answer through AnswerBinary.
	 */
	public byte[] getDossierShortcutCachesInBinary(String sessionID, String cacheID) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.getDossierShortcutCachesInBinary", "gdscb", sessionID, new Object[] { "cid", cacheID }, null, null, null);
		return CDSSXMLCommand.AnswerBinary(msg);
	}

	/**
	 * Sends lgd. status, when given, receives the raw result code before AnswerBinary reads the
	 * bytes.
	 */
	public byte[] LoadGraphData(String sessionID, String messageID, int stateID, String keyType, int sliceID, String key, int format, String graphKey, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.LoadGraphData", "lgd", sessionID, new Object[] { "mid", messageID, "stid", stateID, "kt", keyType, "slid", sliceID, "k", key, "fmt", format, "gk", graphKey }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerBinary(msg);
	}

	/**
	 * Sends sath with the folder as fid, plus n, desc, flg and stid, and returns AnswerString's
	 * text. Its attribute names differ from those of dsvas (fdid, docn, docd, fg).
	 */
	public String SaveAsTheme(String sessionID, String messageID, String folderID, String name, String description, int flags, int stateID) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.SaveAsTheme", "sath", sessionID, new Object[] { "mid", messageID, "fid", folderID, "n", name, "desc", description, "flg", flags, "stid", stateID }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends iimg with the image's placement, metadata and length. The fourth argument of
	 * ExecuteCommandMsg carries what CDSSXMLServerSession.ReadBinary returns for the stream and
	 * fileSize, and fileSize is also sent as len.
	 */
	public String importImageToDocument(String sessionID, String messageID, String unitKey, int unitType, int row, int column, String folderID, String imageName, String imageDescription, String fileName, String imageSize, int imageType, long fileSize, String keywords, String sourcePath, int priority, InputStream data) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.importImageToDocument", "iimg", sessionID, new Object[] { "mid", messageID, "uk", unitKey, "ut", unitType, "row", row, "col", column, "fid", folderID, "n", imageName, "desc", imageDescription, "fn", fileName, "isz", imageSize, "itp", imageType, "len", Long.valueOf(fileSize), "kw", keywords, "sp", sourcePath, "pri", priority }, null, CDSSXMLServerSession.ReadBinary(data, fileSize), null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends cimg with mid and the image name and returns the answer text.
	 */
	public String checkImageExist(String sessionID, String messageID, String imageName) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.checkImageExist", "cimg", sessionID, new Object[] { "mid", messageID, "n", imageName }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends gpfs for one object id and returns the answer text.
	 */
	public String getMSTRPredictedFileSize(String sessionID, String objectID) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.getMSTRPredictedFileSize", "gpfs", sessionID, new Object[] { "oid", objectID }, null, null, null);
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends sarp, including the timeout as to. status gets the raw result code before the answer
	 * text is read.
	 */
	public String SaveAsReport(String sessionID, String messageID, String folderID, String name, String description, int flags, int stateID, IntWrapper status, int timeout) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.SaveAsReport", "sarp", sessionID, new Object[] { "mid", messageID, "fid", folderID, "n", name, "desc", description, "flg", flags, "stid", stateID, "to", timeout }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

	/**
	 * Sends gefd with extendableParams wrapped in an ep element as the body. sliceID receives the
	 * result code, and AnswerBinaries returns the answer as an array of byte arrays.
	 */
	public byte[][] GetExportFormatData(String sessionID, String messageID, int format, int stateID, String extendableParams, IntWrapper sliceID) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetExportFormatData", "gefd", sessionID, new Object[] { "mid", messageID, "fmt", format, "stid", stateID }, CDSSXMLCommand.ElementXML("ep", extendableParams), null, null);
		if (sliceID != null) {
			sliceID.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerBinaries(msg);
	}

	/**
	 * Sends gdtoc with mid, did, tp and flg. status gets the raw result code before the answer
	 * text is read.
	 */
	public String GetDossierTocResults(String sessionID, String messageID, String dossierID, String objectType, int flags, IntWrapper status) throws MSTRWebAPIException {
		CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetDossierTocResults", "gdtoc", sessionID, new Object[] { "mid", messageID, "did", dossierID, "tp", objectType, "flg", flags }, null, null, null);
		if (status != null) {
			status.setInt(msg.getResultCode());
		}
		return CDSSXMLCommand.AnswerString(msg);
	}

  /**
   * grt with a request timeout. extParams is the body, and CDSSXMLReportServer.ResultString sets
   * status and reads the text, so this overload shares the report server's handling of answers.
   */
  public String GetExecutionResults(String sessionId, String messageId, int resultFlags, String extParams, int timeoutInSeconds, IntWrapper status)
    throws MSTRWebAPIException
  {
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetExecutionResults", "grt", sessionId, new Object[] { "mid", messageId, "resf", resultFlags, "rqto", timeoutInSeconds }, extParams);
    return CDSSXMLReportServer.ResultString(msg, status);
  }

  /**
   * grtex with stid passed through and the inbox flags added. The answer is handled by
   * ResultString, as above.
   */
  public String GetExecutionResultsEx(String sessionId, String messageId, int resultFlags, int stateId, int inboxMessageResultFlags, String requestXML, IntWrapper status)
    throws MSTRWebAPIException
  {
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetExecutionResultsEx", "grtex", sessionId, new Object[] { "mid", messageId, "resf", resultFlags, "stid", stateId, "imrf", inboxMessageResultFlags }, requestXML);
    return CDSSXMLReportServer.ResultString(msg, status);
  }

  /**
   * gjs with the two JSON attributes added. The answer is handled by ResultString.
   */
  public String GetJsonResults(String sessionId, String messageId, int resultFlags, int flags, int stateId, String requestXML, IntWrapper status, int jsonExecutionMode, int gatewayJsonVersion)
    throws MSTRWebAPIException
  {
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetJsonResults", "gjs", sessionId, new Object[] { "mid", messageId, "resf", resultFlags, "fg", flags, "stid", stateId, "jem", jsonExecutionMode, "gjv", gatewayJsonVersion }, requestXML);
    return CDSSXMLReportServer.ResultString(msg, status);
  }

  /**
   * Reuses the stream object the same way as the builder overload, but the command goes through
   * ExecuteCommandMsg and nothing is logged here.
   */
  public IResultsAsStream GetExecutionResultsAsStream(String sessionId, String messageId, int resultFlags, int stateId, String requestXML, int inboxMessageResultFlags)
    throws MSTRWebAPIException
  {
    if (resultStream != null) {
      resultStream.releaseConnection();
    }
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.GetExecutionResultsAsStream", "grtex", sessionId, new Object[] { "mid", messageId, "resf", resultFlags, "stid", stateId, "imrf", inboxMessageResultFlags }, requestXML);
    if (resultStream == null) {
      resultStream = new CResultsAsStream(msg);
    } else {
      resultStream.setMsg(msg);
    }
    return resultStream;
  }

  /**
   * dsvas with sdsid only for a non-empty smart dataset id and sbf always sent. The body is null,
   * so no extra XML is carried.
   */
  public String SaveAs(String sessionId, String messageId, String folderId, String name, String description, int flags, int stateId, String smartDatasetId, IntWrapper status, int saveBinFlags)
    throws MSTRWebAPIException
  {
    CDSSMsg msg = CDSSXMLCommand.ExecuteCommandMsg("IDSSXMLDocumentServer.SaveAs", "dsvas", sessionId, new Object[] { "mid", messageId, "fdid", folderId, "docn", name, "docd", description, "fg", flags, "stid", stateId, "sdsid", StringUtils.isNotEmpty(smartDatasetId) ? smartDatasetId : null, "sbf", saveBinFlags }, null);
    return CDSSXMLReportServer.ResultString(msg, status);
  }

  public String GetDocumentDatasetElements(String sessionId, String messageId, String datasetId, String objectId, int type, String requestXML, int flags, int blockBegin, int blockCount, String controlKey, String nodeKey, String rdv, boolean useBrowseForm, String currentConditionXML)
    throws MSTRWebAPIException
  {
    // The combined text becomes the requestXML of the 13-argument overload, which inserts it
    // verbatim under gdde.
    return GetDocumentDatasetElements(sessionId, messageId, datasetId, objectId, type, CDSSXMLReportServer.Text(requestXML) + CDSSXMLReportServer.NonEmptyElement("ccnd", currentConditionXML), flags, blockBegin, blockCount, controlKey, nodeKey, rdv, useBrowseForm);
  }

  /**
   * The elements of the graph (nodeKey, sliceId) of a document instance at the point (x, y) of its
   * image of the given size and resolution, as XML.
   */
  public String getElementFromGraph(String sessionId, String messageId, String nodeKey, String sliceId, int x, int y, int width, int height, String dpi)
    throws MSTRWebAPIException
  {
    // ExecuteCommand returns the answer text directly. The body is null, so gefg carries only its
    // attributes, with x, y, width and height passed as ints and dpi as a string.
    return CDSSXMLCommand.ExecuteCommand("IDSSXMLDocumentServer.getElementFromGraph", "gefg", sessionId, new Object[] { "mid", messageId, "nk", nodeKey, "slid", sliceId, "x", x, "y", y, "w", width, "h", height, "dpi", dpi }, null);
  }
}
