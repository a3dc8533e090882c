/*
 * Counts inbox messages by request type and prints a report count and a document count, each on
 * its own line. initializeTransform fetches the messages from the InboxBean; if that throws
 * WebBeanException, it logs a warning and leaves the message list unset.
 * transformForRequestSuccessful tallies the counts into fields and then calls renderReports and
 * renderDocuments unless a layout renders instead. Those two methods only read the tallied fields.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebMessage;
import com.ralrerix.web.objects.WebMessages;
import com.ralrerix.web.tags.Tag;

@Deprecated
public class InboxDetailsTransform extends AbstractAppTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxDetailsTransform";
  private WebMessages _messages;
  /**
   * Both counters start at zero and are changed only by the tallying loop in
   * transformForRequestSuccessful.
   */
  private int _reports = 0;
  private int _documents = 0;

  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxDetailsTransform", "getDescription");
    }
    String description = "This displays the details of an Inbox Bean, basically how many messages there are in the Inbox";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxDetailsTransform", "getDescription", description);
    }
    return description;
  }

  public void initializeTransform(Transformable transformable)
  {
    super.initializeTransform(transformable);
    InboxBean inboxbean = (InboxBean)transformable;
    try {
      // Only this call sets _messages, and the tallying loop reads it.
      this._messages = inboxbean.getWebMessages();
    } catch (WebBeanException webbeanexception) {
      Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.transforms.InboxDetailsTransform", "initializeTransform", "Couldn't retrieve messages from inboxBea", webbeanexception);
    }
  }

  public void transformForRequestSuccessful(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxDetailsTransform", "transformForRequestSuccessful", new Object[] { markupoutput });
    // count report and document messages by request type
    for (int i = 0; i < this._messages.size(); i++) {
      WebMessage webmessage = this._messages.get(i);
      // Types 1, 2 and 7 count as reports, types 3 and 8 count as documents, and every other type
      // is ignored. For example, messages of types 1, 3, 7 and 5 give two reports and one
      // document.
      switch (webmessage.getRequestType()) {
      case 1:
      case 2:
      case 7:
        this._reports += 1;
        break;
      case 3:
      case 8:
        this._documents += 1;
      }
    }
    // The tally runs before this check, so it still happens even when a layout renders the output.
    if (!renderLayout(markupoutput)) {
      renderReports(markupoutput);
      renderDocuments(markupoutput);
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxDetailsTransform", "transformForRequestSuccessful");
  }

  public void renderReports(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxDetailsTransform", "renderReports", markupoutput);
    }
    Tag tag = getTagsFactory().newTag("nobr");
    // Writes the count, a space, then descriptor 68 inside a nobr element so the line does not
    // wrap, followed by a br element; for example, two reports produce "2 " and then the
    // descriptor text.
    tag.addTextChild(String.valueOf(this._reports));
    tag.addTextChild(" ");
    tag.addTextChild(getDescriptor(68));
    tag.render(markupoutput);
    getTagsFactory().newTag("br").render(markupoutput);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxDetailsTransform", "renderReports");
  }

  public void renderDocuments(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxDetailsTransform", "renderDocuments", markupoutput);
    }
    Tag tag = getTagsFactory().newTag("nobr");
    // Follows the same pattern as renderReports, using the document count and descriptor 69.
    tag.addTextChild(String.valueOf(this._documents));
    tag.addTextChild(" ");
    tag.addTextChild(getDescriptor(69));
    tag.render(markupoutput);
    getTagsFactory().newTag("br").render(markupoutput);
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxDetailsTransform", "renderDocuments");
  }

  public Class getSupportedBeanType()
  {
    return InboxBean.class;
  }
}
