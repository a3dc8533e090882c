/*
 * Finds one message in the session's inbox by ID and returns its request finish time in
 * milliseconds as an inboxTime element with attribute it. processRequest checks messageID, gets
 * the session and factory, and scans the inbox messages in order. It converts the first match's
 * finish time with the inherited convertToMillis, using the server session. If no message matches,
 * 0 is reported.
 */
package com.ralrerix.web.tasks;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;

public class MobileGetInboxMessageTime extends AbstractMobileTask {
  private static final String PARAM_NAME_MESSAGE_ID = "messageID";
  private final TaskParameterMetadata messageIDTaskParam = addParameterMetadata(
          PARAM_NAME_MESSAGE_ID,
          "The message ID to use.",
          true,
          null);

  public MobileGetInboxMessageTime() {
    super("This task returns the finish time of an inbox message.");
  }

  public void processRequest(TaskRequestContext context, MarkupOutput output) throws TaskException {
    RequestKeys keys = context.getRequestKeys();

    checkForRequiredParameters(keys);

    String messageID = this.messageIDTaskParam.getValue(keys);
    if (messageID.equals("")) {
      throw new TaskRequestMalformedException("The 'messageID' parameter is empty.");
    }

    // The session lookup sits outside the try, so only inbox access and time conversion are
    // wrapped as internal errors.
    WebIServerSession session = context.getWebIServerSession(
                    "sessionState", null);
    if (session == null) {
      throw new TaskRequestMalformedException("Unable to obtain I-Server session.");
    }
    WebObjectsFactory factory = session.getFactory();

    // Stays 0 when no inbox message has the requested ID, and that 0 is what the reply carries.
    long inboxTime = 0;
    try {
      WebMessages inboxMessages = factory.getInboxSource().getInboxMessages();
      int messageCount = inboxMessages.size();

      // Linear scan with a case-sensitive ID comparison; the break stops at the first equal ID, so
      // a later duplicate is never read.
      for (int i = 0; i < messageCount; i++) {
        WebMessage message = inboxMessages.get(i);
        String curMessageId = message.getID();
        if (curMessageId.equals(messageID)) {
          inboxTime = convertToMillis(factory.getIServerSession(), message.getRequestFinishTime());
          break;
        }
      }
    } catch (WebObjectsException e) {
      throw new TaskInternalException(e);
    }

    // The XML is built only after the scan finishes, so an inbox error never leaves partial output
    // behind.
    XMLBuilder xmlBuilder = new XMLBuilder();
    xmlBuilder.addChild("inboxTime");
    xmlBuilder.addAttribute("it", String.valueOf(inboxTime));
    xmlBuilder.closeAll();

    output.append(xmlBuilder.getBuffer().toString());
  }
}
