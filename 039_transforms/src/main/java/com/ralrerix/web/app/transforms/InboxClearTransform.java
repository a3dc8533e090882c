/*
 * Renders a confirmation panel asking the user to confirm clearing every inbox message.
 * initializeTransform keeps the InboxBean, and the three event getters read from it, so it must
 * run before any rendering. transformForRequestSuccessful delegates to renderConfirmDelete, which
 * builds a panel made of a title bar, a message body and a button bar unless a layout takes over.
 * The button bar fetches events from the bean and writes one HTML form for each event present: a
 * confirm form that submits the clear event with hidden inputs, and a cancel form.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.InboxBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

import java.util.ArrayList;

public class InboxClearTransform extends AbstractAppTransform
  implements LayoutTransform
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InboxClearTransform";
  private InboxBean _inboxBean;

  public InboxClearTransform()
  {
    // The CSS prefix defaults to empty, so the panel's class names appear unprefixed unless the
    // prefix is configured, and the annotation marks the prefix as usable.
    this.cssPrefix.setValue("");
    setAnnotation(this.cssPrefix, 
      FormalParameterAnnotation.USABLE);
  }

  public String getDescription()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "getDescription");
    }
    String description = "This implements the transform to confirm clear all inbox messages.";
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "getDescription", description);
    }
    return description;
  }

  public void initializeTransform(Transformable transformable)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "initializeTransform", transformable);
    }
    super.initializeTransform(transformable);
    // The cast throws ClassCastException for any other bean type, which is why
    // getSupportedBeanType reports InboxBean.
    this._inboxBean = ((InboxBean)transformable);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "initializeTransform");
    }
  }

  public void transformForRequestSuccessful(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "transformForRequestSuccessful", markupoutput);
    }
    // Rendering always goes through renderConfirmDelete, so a layout or a subclass override there
    // controls the whole output.
    renderConfirmDelete(markupoutput);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "transformForRequestSuccessful");
    }
  }

  public void renderRemoveTitle(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "renderRemoveTitle", markupoutput);
    }
    // The title is a span whose class is the prefix plus "title", so with the default empty prefix
    // the class is just "title".
    Tag tag = getTagsFactory().newSpanTag();
    tag.setCssClass(this._cssPrefix + "title");
    tag.addTextChild(getDescriptor(3169));
    tag.render(markupoutput);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "renderRemoveTitle");
    }
  }

  public void renderConfirmDelete(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "renderConfirmDelete", markupoutput);
    }
    // The default panel is built only when renderLayout reports false; a true result means a
    // layout already wrote the markup, and nothing more is added.
    if (!renderLayout(markupoutput)) {
      Tag div = getTagsFactory().newDivTag();
      div.setCssClass(this._cssPrefix + "mstrPanelPortrait");
      div.setId("divHistoryConfirm");

      // Children appear in the order they are added: title bar, then body, then button bar. Each
      // child is filled through its own content buffer so its markup nests inside that child div.
      Tag titleNode = div.addChild("div");
      titleNode.setCssClass("mstrPanelTitleBar");
      renderRemoveTitle(titleNode.getContent());

      Tag bodyNode = div.addChild("div");
      bodyNode.setCssClass(this._cssPrefix + "mstrPanelBody");

      Tag messageNode = bodyNode.addChild("div");
      messageNode.setCssClass(this._cssPrefix + "message");
      renderConfirmationMessage(messageNode.getContent());

      Tag panelButtonBar = div.addChild("div");
      panelButtonBar.setCssClass(this._cssPrefix + "mstrPanelButtonBar");
      renderButtonBar(panelButtonBar.getContent());

      // Nothing reaches the output until the outer div renders, and that happens after every child
      // has been filled.
      div.render(markupoutput);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "renderConfirmDelete");
  }

  public void renderConfirmationMessage(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "renderConfirmationMessage", markupoutput);
    }
    // Each of the two descriptor texts is wrapped in its own div, so they appear as two separate
    // lines.
    Tag tag = getTagsFactory().newDivTag();
    tag.addTextChild(getDescriptor(2386));
    tag.render(markupoutput);
    tag = getTagsFactory().newDivTag();
    tag.addTextChild(getDescriptor(2387));
    tag.render(markupoutput);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "renderConfirmationMessage");
    }
  }

  public void renderButtonBar(MarkupOutput markupoutput)
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "renderButtonBar", markupoutput);
    }
    WebEvent clearInboxEvent = getClearInboxEvent();
    WebEvent returnToEvent = getReturnToEvent();
    WebEvent cancelEvent = getCancelEvent();
    ArrayList arraylist = new ArrayList();
    // Without a clear event, no confirm form is written and only the cancel button can appear.
    if (clearInboxEvent != null) {
      arraylist.add(clearInboxEvent);
      arraylist.add(returnToEvent);
      // The form opens here and is closed by the literal tag written at the end of this block, so
      // every input in between belongs to the confirm form.
      getEventManager().generateOpenFormForEvent(markupoutput, 0, clearInboxEvent);
      // For example, a two-character label becomes four characters, with one space on each side.
      String s = getDescriptor(2827);
      // widen very short button labels
      if (s.length() < 4) {
        s = " " + s + " ";
      }
      if (returnToEvent != null) {
        // This hidden field is named after the return-to event's ID and carries the value "1", so
        // that event is submitted together with the clear request.
        HTMLHelper.newInputHidden(String.valueOf(returnToEvent.getID()), "1", newNamespaceEncoder()).render(markupoutput);
      }
      HTMLHelper.generateHiddenInputsForEventList(markupoutput, getContainerServices(), 0, arraylist, newNamespaceEncoder());
      // The submit button's name is the clear event's ID, and its value is the possibly padded
      // label.
      InputTag yesButton = HTMLHelper.newInputSubmit(String.valueOf(clearInboxEvent.getID()), s, newNamespaceEncoder());
      yesButton.setCssClass("mstrButton");
      yesButton.render(markupoutput);
      markupoutput.append("</form>\n");
    }
    if (cancelEvent != null) {
      // The cancel button gets its own separate form, so submitting it never sends the clear
      // event's fields.
      getEventManager().generateOpenFormForEvent(markupoutput, this.indent, cancelEvent);
      InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(cancelEvent.getID()), getDescriptor(221), newNamespaceEncoder());
      tag.setCssClass("mstrButton");
      tag.render(markupoutput);
      HTMLHelper.generateHiddenInputsForEvent(markupoutput, newHiddenInputBuilder(), 0, cancelEvent);
      markupoutput.append("</form>\n");
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "renderButtonBar");
  }

  public WebEvent getClearInboxEvent()
  {
    WebEvent webevent = null;
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "getClearInboxEvent");
    }
    // Looks up the bean's event with ID 16007; a null result makes renderButtonBar leave out the
    // confirm form.
    webevent = this._inboxBean.getWebEvent(16007);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "getClearInboxEvent", webevent);
    }
    return webevent;
  }

  public WebEvent getCancelEvent()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "getCancelEvent");
    }
    WebEvent webevent = null;
    // Looks up the bean's event with ID 3018; a null result makes renderButtonBar leave out the
    // cancel form.
    webevent = this._inboxBean.getWebEvent(3018);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "getCancelEvent", webevent);
    }
    return webevent;
  }

  public WebEvent getReturnToEvent()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.transforms.InboxClearTransform", "getReturnToEvent");
    }
    WebEvent webevent = null;
    // Reads the same event ID as getCancelEvent; when the result is non-null, renderButtonBar adds
    // it as a hidden field inside the confirm form.
    webevent = this._inboxBean.getWebEvent(3018);
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.exiting("com.ralrerix.web.app.transforms.InboxClearTransform", "getReturnToEvent", webevent);
    }
    return webevent;
  }

  public Class getSupportedBeanType()
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.logp(Level.FINE, "com.ralrerix.web.app.transforms.InboxClearTransform", "getSupportedBeanType", "Property value", InboxBean.class);
    }

    // This is the bean type that initializeTransform casts to.
    return InboxBean.class;
  }
}
