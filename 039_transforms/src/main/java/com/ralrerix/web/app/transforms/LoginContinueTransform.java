package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.StringRequestKeys;
import com.ralrerix.web.app.beans.LoginBean;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.GenericWebEvent;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.platform.ParameterBuilder;
import com.ralrerix.web.preferences.PreferencesMgr;
import com.ralrerix.web.tags.InputTag;
import com.ralrerix.web.transform.FormalParameterAnnotation;

import java.io.UnsupportedEncodingException;

public class LoginContinueTransform extends AbstractAppTransform
{

  private static final String CLASS_NAME="com.ralrerix.web.app.transforms.LoginContinueTransform";


  public LoginContinueTransform()
  {
    super();

    // cssPrefix is marked unused only when it is present.
    if (cssPrefix != null)
      setAnnotation(cssPrefix, FormalParameterAnnotation.NOT_USED);
  }


    /**
    * This method returns the typed bean that this transform uses
    * @return LoginBean bean
    */
    public LoginBean getLoginBean() {

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.logp(Level.FINE, CLASS_NAME, "getLoginBean", "Property value", (LoginBean) _bean);

      return (LoginBean) _bean;
    }


    /**
    * This method returns the type of the bean that this transform supports.
    * For this transform the bean type that is supported needs to be the LoginBean (or a derivative of it)
    * If any other bean type is used, the transform initialization will fail and the transform will not be called
    * @return Class the LoginBean Class
    */
    @Override
    public Class getSupportedBeanType() {
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.entering(CLASS_NAME, "getSupportedBeanType");

      Class beanType = LoginBean.class;
      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getSupportedBeanType", beanType);

      return beanType;
    }


    /**
    * This method returns the description of the generated output
    * @return String description of the output that this transform generates
    */
    public String getDescription() {
      String description = "This transform is used to render a form with a button, so user can continue with the login process";

      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.logp(Level.FINE, CLASS_NAME, "getDescription", "Property value", description);
      return description;
    }


    /**
    * This method renders a form with a button to continue the login process
    * @param out MarkupOutput where to render the form
    * @param theBean LoginBean
    */
    public void renderContinueDialog(MarkupOutput out, LoginBean theBean) {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "renderContinueDialog", new Object[] {out, theBean});

      WebEvent loginEvent = getLoginEvent(theBean);

      if (loginEvent != null) {
        // A non-null action URL already carries the event arguments, so only the shared hidden
        // inputs are written. With a null URL every event argument goes out as a hidden input.
        String url = getLoginEventFormAction(theBean, loginEvent, 3010);
        if (url != null) {
          getEventManager().generateOpenFormForEvent(out, 0, url, 
                                                     "loginForm",  "POST");
          out.append(newHiddenInputBuilder().toString());
        }
        else {
          getEventManager().generateOpenFormForEvent(out, 0, loginEvent,
                                                     "loginForm", "POST");
          HTMLHelper.generateHiddenInputsForEvent(out, newHiddenInputBuilder(), 0, loginEvent);
        }

        InputTag tag = HTMLHelper.newInputSubmit(String.valueOf(loginEvent.getID()), getDescriptor(212), newNamespaceEncoder());
        tag.setCssClass("mstrButton");
        tag.render(out);

        out.append("</FORM>");
      }

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "renderContinueDialog");
    }


    @Override
    public void transformForRequestSuccessful(MarkupOutput out) {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);

      renderContinueDialog(out, getLoginBean());

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
    }


    /**
    * This method resolves the Web event needed for the dialog to be rendered. You
    *  can override this method if you have any other programmatic way of resolving event
    * @param theBean LoginBean
    * @return WebEvent
    */
    protected WebEvent getLoginEvent(LoginBean theBean) {
      WebEvent loginEvent = null;
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getLoginEvent", theBean);

      // Null connection fields become empty strings so every argument is always set. The port is
      // set as its decimal text.
      if (theBean != null) {
        loginEvent = theBean.getWebEvent(3054);
        if (loginEvent != null) {
          String loginRequiredServerName = theBean.getLoginRequiredServerName();
          if (loginRequiredServerName == null)
            loginRequiredServerName = ""; //$NON-NLS-1$
          String loginRequiredProjectName = theBean.getLoginRequiredProjectName();
          if (loginRequiredProjectName == null)
            loginRequiredProjectName = ""; //$NON-NLS-1$
          String loginRequiredKey = theBean.getLoginRequiredKey();
          if (loginRequiredKey == null)
            loginRequiredKey = ""; //$NON-NLS-1$
          String loginRequiredPort = String.valueOf(theBean.getLoginRequiredPortNumber());

          loginEvent.setArgumentValue(3021, loginRequiredServerName);
          loginEvent.setArgumentValue(3022, loginRequiredProjectName);
          loginEvent.setArgumentValue(3038, loginRequiredKey);
          loginEvent.setArgumentValue(3023, loginRequiredPort);
          updateLoginEvent(loginEvent, theBean);
        }
      }

      if (Log.logger.isLoggable(Level.FINE))
          Log.logger.exiting(CLASS_NAME, "getLoginEvent", loginEvent);
      return loginEvent;
    }

    /**
    * This method will resolve the form action URL to be used by the dialog form.
    * You can override this method if you need to create a custom form action URL
    * @param theBean LoginBean
    * @param loginEvent WebEvent
    * @param eventIDNumber int
    * @return String the URL
    */
    protected String getLoginEventFormAction(LoginBean theBean, WebEvent loginEvent, int eventIDNumber) {
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.entering(CLASS_NAME, "getLoginEventFormAction",  new Object[] {theBean, loginEvent, String.valueOf(eventIDNumber) });


      boolean forceURLParameters = false;
      if (theBean != null)
        forceURLParameters = theBean.isConnectionInformationOnURL();

      String url = null;

      // Only when connection details travel on the URL is a GET-style action URL built. Otherwise
      // url stays null, and the caller posts the event with hidden inputs instead.
      if (forceURLParameters) {
        // We need to strip out the connection info since it cannot be send along
        String argValue = loginEvent.getURLLink(2);
        // Reads the event's own URL link back into keys so the wrapped argument 3004 can be pulled
        // out and stripped.
        StringRequestKeys keys = new StringRequestKeys(argValue, true);
        argValue = keys.getValue(getArgumentName(loginEvent, 3004));
        argValue = removeParameterFrom(argValue,"ServerAlias");
        argValue = removeParameterFrom(argValue,"validateRandNum");

        loginEvent.setArgumentValue(3004, argValue);

        keys = new StringRequestKeys(argValue);

        String eventIDOnURL = keys.getValue(GenericWebEvent.URL_EVENT_NAME);
        // The action URL is built only when exactly one event parameter is present and it matches
        // eventIDNumber. Any other case returns null, so the hidden-input form is used.
        if (keys.getValueCount(GenericWebEvent.URL_EVENT_NAME) == 1 && String.valueOf(eventIDNumber).equals(eventIDOnURL)) {
          ParameterBuilder builder = newURIBuilder();

          builder.addEventInfo(loginEvent, 880, 1);
          url = removeParameterFrom(builder.toString(),"validateRandNum");
          // Above 2048 characters the URL is dropped (null), and the caller falls back to hidden
          // inputs. An empty URL always passes.
          if (!urlPathLengthAllowedForIE(url))
            url = null;
        }
      }
      if (Log.logger.isLoggable(Level.FINE))
        Log.logger.exiting(CLASS_NAME, "getLoginEventFormAction", url);

      return url;
    }

    /**
     * Cuts one name=value pair out of a query-like string and returns the rest. A match preceded
     * by "&" or "?" wins; a bare "name=" counts only at index 0. With no match the input comes
     * back unchanged. A null url throws.
     */
    private String removeParameterFrom(String url, String parameterName) {
      String newURLStr = url;
      int argLoc = url.indexOf("&" + parameterName + "=");
      if (argLoc < 0)
        argLoc = url.indexOf("?" + parameterName + "=");

      if (argLoc < 0) {
        if (url.indexOf(parameterName + "=") == 0) {
          // The search starts past "name=" so the "&" that ends this pair is found. With no "&"
          // the whole string was the one pair, and the result is empty.
          int amp = url.indexOf("&", parameterName.length()+1);
          if (amp == url.length()-1)
            newURLStr = "";
          else
            if (amp > 0)
              newURLStr = url.substring(amp+1);
            else
              newURLStr = "";
        }
      }
      else {
        // Keeps everything up to and including the separator before the pair. For "a=1&x=2&b=3"
        // with x this keeps "a=1&", then appends "b=3" to give "a=1&b=3".
        newURLStr = url.substring(0, argLoc+1);
        int newEndloc = url.indexOf("&", argLoc + parameterName.length() + 2);
        if (newEndloc > 0)
          newURLStr += url.substring(newEndloc+1);
        else
          if (newEndloc < 0 && newURLStr.lastIndexOf("&") == newURLStr.length()-1 ) {
            newURLStr = newURLStr.substring(0, newURLStr.length()-1);
          }
      }

      return newURLStr;
    }

    private boolean urlPathLengthAllowedForIE(String str) {
      if (com.ralrerix.utils.StringUtils.isEmpty(str))
        return true;
      else
        return (str.length() <= 2048);
    }


  /**
   * Returns the name of the given argument of the event, or null if there is no event
   * @param theWebEvent WebEvent
   * @param argId int
   * @return String
   */
  @Override
  protected String getArgumentName(WebEvent theWebEvent, int argId) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getArgumentName", new Object[] {theWebEvent, String.valueOf(argId) });
    String tempName = null;

    if (theWebEvent != null) {
      tempName =  theWebEvent.getArgumentName(argId);
    }

    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "getArgumentName", tempName);

    return tempName;
  }

  /**
   * Fills argument 3004 with the request to continue with after login. If the target URL already
   * carries event 3054 with a non-empty 3004, that value is reused as is. Otherwise it is rebuilt
   * from the target keys.
   */
  private void updateLoginEvent(WebEvent theEvent, LoginBean theBean) {
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.entering(CLASS_NAME, "updateLoginEvent", theEvent);

    String wweventID = "";
    RequestKeys theTargetRequestKeys = theBean.getTargetRequestKeys();
    String eventIDOnURL = null;
    int eventNamesCount = theTargetRequestKeys.getValueCount(GenericWebEvent.URL_EVENT_NAME);

    // Stops at the first event parameter equal to 3054. If none matches, the last value read is
    // kept, and the check below then fails.
    for (int i=0; i<eventNamesCount; i++) {
      eventIDOnURL = theTargetRequestKeys.getValue(GenericWebEvent.URL_EVENT_NAME, i);
      if (eventIDOnURL.equals(String.valueOf(3054)))
        break;
    }

    String origArgValue = theTargetRequestKeys.getValue(getArgumentName(theEvent, 3004));

    if (eventIDOnURL != null && eventIDOnURL.equals(String.valueOf(3054)) && origArgValue != null && origArgValue.length() > 0) {
      wweventID = origArgValue;
    }
    else {
      // collect the target request parameters, leaving out connection and credential parameters

      int typeCount = theTargetRequestKeys.getNameCount();

      String type;
      StringBuffer tempBuffer = new StringBuffer();
      boolean innerEntered = false;
      for (int i = 0; i < typeCount; i++) {

          type = theTargetRequestKeys.getName(i);
          // Connection and credential names, and session or frame markers, are left out of the
          // rebuilt request. The match ignores case.
          if (!type.equalsIgnoreCase("key")
              && !type.equalsIgnoreCase("Uid")
              && !type.equalsIgnoreCase("Pwd")
              && !type.equalsIgnoreCase("ConnMode")
              && !type.equalsIgnoreCase("Server")
              && !type.equalsIgnoreCase("Project")
              && !type.equalsIgnoreCase("newPwd")
              && !type.equalsIgnoreCase("login")
              && !type.equalsIgnoreCase("Port")
              && !type.equalsIgnoreCase("iframe")
              && !type.equalsIgnoreCase("jsessionid")) {  //$NON-NLS-1$

              innerEntered = true;
              int valueCount = theTargetRequestKeys.getValueCount(type);
              // build runtime parameter here
              for (int j = 0; j < valueCount; j++) {
                  String theValue = theTargetRequestKeys.getValue(type, j);
                  tempBuffer.append(type);
                  tempBuffer.append("=");
                  try {
                    // Each value is URL-encoded as UTF-8 and written once per value, so repeated
                    // names are kept. If encoding fails, the name and "=" stay with no value.
                    tempBuffer.append(WebURLEncoder.encode(theValue, "UTF-8"));
                  } catch (UnsupportedEncodingException e) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "updateLoginEvent", e.getMessage());
                  }
                  tempBuffer.append("&");
              }
          }
      }

      // With no parameters to carry over, the continuation falls back to event 3001 or 3010,
      // chosen by the system "loginFirst" preference. If the preference can't be read, loginFirst
      // stays true, so 3001 is used.
      if (!innerEntered) {
        // only connection or credential parameters were on the target URL
        boolean loginFirst = true;
        try {
          loginFirst = "1".equals(PreferencesMgr.getInstance().getSysDefaultPreferences().getValue("loginFirst"));
        } catch (Exception e) {
          Log.logger.logp(Level.WARNING, CLASS_NAME, "updateLoginEvent", e.getMessage());
        }
        WebEvent wwEvent = null;
        if (loginFirst) {
          wwEvent = theBean.getWebEvent(3001);
        }else
          wwEvent = theBean.getWebEvent(3010);

        wweventID = wwEvent.getURLParameters();
      }
      else {
        wweventID = tempBuffer.toString();
        // Drops the trailing "&" that the loop leaves after the last pair.
        if ( wweventID.length() > 0)
          wweventID = wweventID.substring( 0, wweventID.length() - 1);
      }
    }

    // An empty result leaves argument 3004 as it already was on the event.
    if (wweventID.length() > 0) {
      theEvent.setArgumentValue(3004, wweventID);
    }
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting(CLASS_NAME, "updateLoginEvent");
  }

  /**
   * Renders the same output as for a successful request.
   */
  @Override
  public void transformForRequestWaitingForUserInput(MarkupOutput out) {
    transformForRequestSuccessful(out);
  }
}
