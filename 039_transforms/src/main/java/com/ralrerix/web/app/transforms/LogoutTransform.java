package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.beans.LogoutBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.tags.CellTag;
import com.ralrerix.web.tags.TableTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameterAnnotation;
import com.ralrerix.web.transform.LayoutTransform;

public class LogoutTransform extends AbstractAppTransform implements LayoutTransform
{

  private static final String CLASS_NAME="com.ralrerix.web.app.transforms.LogoutTransform";

  private LogoutBean _logoutBean;
  private boolean _autoLoggedout = false;

  public LogoutTransform() {
    super();

    setAnnotation(extraUrl,        FormalParameterAnnotation.NOT_USED);
  }

  @Override
  public void initializeTransform(Transformable theBean) {
    super.initializeTransform(theBean);
    // The cast assumes the bean matches getSupportedBeanType, so LogoutBean or a subclass.
    _logoutBean= (LogoutBean) theBean;
    // The "autoLoggedout" request key picks both the message text and the event for the exit
    // button. Anything other than "true" (ignoring case), including a missing key, counts as
    // false.
    _autoLoggedout = Boolean.valueOf(getRequestKeys().getValue("autoLoggedout"));
  }


    /**
    * This method returns the type of the bean that this transform supports.
    * For this transform the bean type that is supported needs to be the LogoutBean (or a derivative of it)
    * If any other bean type is used, the transform initialization will fail and the transform will not be called
    * @return Class the LogoutBean Class
    */
    @Override
    public Class getSupportedBeanType() {
      Class beanType = LogoutBean.class;
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", beanType);
      return beanType;
    }


    /**
    * This method returns the description of the generated output
    * @return String description of the output that this transform generates
    */
    public String getDescription() {
      String description = "This transform is used to render the logout dialog to be presented to the user";

      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
      return description;
    }


    /**
    * This method renders the error message or hides it
    * @param out MarkupOutput where to render the error message
    *
    */
    public void renderErrorMessage(MarkupOutput out) {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "renderErrorMessage", out);

      renderErrorMessage(out, _logoutBean.getErrorMessage());

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "renderErrorMessage", out);
    }

    public void renderErrorMessage(MarkupOutput out, String errMsg) {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "renderErrorMessage", out);
      // Renders nothing for an empty message. A null message throws here.
      if (errMsg.length() > 0) {
        TableTag errorTable = getTagsFactory().newTableTag();
        errorTable.setWidth("90%");
        CellTag headerCell = errorTable.addRow().addCell();
        headerCell.setAttribute("align", "left");
        headerCell.setCssClass(_cssPrefix + "header");
        Tag hr = getTagsFactory().newTag("hr"); //$NON-NLS-1$
        hr.setAttribute("size", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        headerCell.addChild (hr);
        headerCell.addTextChild(getDescriptor(819));
        headerCell.addChild(getTagsFactory().newTag("br")); //$NON-NLS-1$
        headerCell.addChild(getTagsFactory().newTag("br")); //$NON-NLS-1$
        headerCell.addTextChild(errMsg);
        hr = getTagsFactory().newTag("hr"); //$NON-NLS-1$
        hr.setAttribute("size", "1"); //$NON-NLS-1$ //$NON-NLS-2$
        headerCell.addChild (hr);

        errorTable.render(out);
      }

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "renderErrorMessage", out);
    }

    public void renderLogoutMessage(MarkupOutput out) {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "renderLogoutMessage", out);

      Tag tag = getTagsFactory().newDivTag();
      if (_autoLoggedout)
        tag.addTextChild(getDescriptor(11869));
      else
        tag.addTextChild(getDescriptor(11868));

      tag.render(out);

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "renderLogoutMessage", out);
    }

    /**
    * This method renders a form with the Exit button for the user
    * @param out MarkupOutput where to render
    */
    public void renderExitLogoutPage(MarkupOutput out) {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "renderExitLogoutPage", out);

      WebEvent event = getAfterLogoutEvent();

      Tag form = getEventManager().generateForm(_logoutBean);

      // Clears any onsubmit handler the generated form may carry, so the exit button submits
      // plainly.
      form.setAttribute("onsubmit", "");

      HTMLHelper.generateHiddenInputsForEvent(form.getContent(), newHiddenInputBuilder(), 0, event);

      // The empty name keeps the button itself from adding a value. The submitted event comes only
      // from the hidden inputs.
      Tag button = HTMLHelper.newInputSubmit("", getDescriptor(2544), newNamespaceEncoder());
      button.setCssClass(_cssPrefix + "mstrButton");

      form.addChild(button);
      form.render(out);

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "renderExitLogoutPage", out);
    }

    public void renderLogoutTitle(MarkupOutput out) {
      Tag title = getTagsFactory().newSpanTag();
      title.setCssClass(_cssPrefix + "mstrPanelTitle");
      title.addTextChild(getDescriptor(3294));
      title.render(out);
    }

    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);

      // A layout definition, when one renders, replaces the built-in panel. The fallback builds a
      // title bar, then the message body, then the button bar.
      if (!renderLayout(out)) {
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setCssClass(_cssPrefix + "mstrPanelPortrait");
        divTag.setId("divLoggedOutConfirm");

        Tag titlebarTag = divTag.addChild("div");
        titlebarTag.setCssClass(_cssPrefix + "titlebar");
        renderLogoutTitle(titlebarTag.getContent());

        Tag bodyTag = divTag.addChild("div");
        bodyTag.setCssClass(_cssPrefix + "body");

        Tag messageTag = bodyTag.addChild("div");
        messageTag.setCssClass(_cssPrefix + "message");
        renderLogoutMessage(messageTag.getContent());

        Tag buttonBarTag = divTag.addChild("div");
        buttonBarTag.setCssClass(_cssPrefix + "buttonbar");
        renderExitLogoutPage(buttonBarTag.getContent());

        divTag.render(out);
      }

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }


    /**
    * This method resolves the Web event needed for the dialog to be rendered. You
    *  can override this method if you have any other programmatic way of resolving event
    * @return WebEvent
    */
    protected WebEvent getAfterLogoutEvent() {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getAfterLogoutEvent");
      // Event 3001 is the default. After an automatic logout, event 3010 is used instead and
      // seeded from the current request keys, so their values carry into the next request.
      WebEvent event = _logoutBean.getWebEvent(3001);
      if (_autoLoggedout) {
        event = _logoutBean.getWebEvent(3010);
        event.initFromKeys(getRequestKeys());
      }
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getAfterLogoutEvent", event);
      return event;
    }
}
