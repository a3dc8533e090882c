/*
 * A prompts page component that keeps two integers, the current view media and vis mode, both -1
 * when unset. handleRequest fills them from request values after the superclass has handled the
 * request, and doFlatState saves and restores them after the superclass state so they survive
 * serialization. isMojo uses them when both are set, and collectData sets the child RWBean's
 * result filter mode before data is collected.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.serialization.FlatStateSerializer;
import com.ralrerix.utils.serialization.FlatStateTokenizer;
import com.ralrerix.web.beans.RWBean;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebException;

public class RWPromptsPageComponent extends RWPageComponentImpl
{
  private static final String CLASS_NAME = "com.ralrerix.web.app.beans.RWPromptsPageComponent";
  private int currentViewMedia = -1;
  private int visMode = -1;

  public int getCurrentViewMedia()
  {
    return this.currentViewMedia;
  }
  public void setCurrentViewMedia(int currentViewMedia) {
    this.currentViewMedia = currentViewMedia;
  }
  public int getVisMode() {
    return this.visMode;
  }
  public void setVisMode(int visMode) {
    this.visMode = visMode;
  }

  public boolean handleRequest(RequestKeys requestKeys) throws WebException {
    boolean result = super.handleRequest(requestKeys);

    // An absent, empty or non-numeric value leaves the field as it was; a parse failure is only
    // logged.
    String sVisMode = requestKeys.getValue("visMode");
    if (StringUtils.isNotEmpty(sVisMode)) {
      try {
        setVisMode(Integer.parseInt(sVisMode));
      }
      catch (NumberFormatException nfe)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPromptsPageComponent", "handleRequest", "Number format exception in getting the current view media", nfe);
      }

    }

    String sCurrentViewMedia = requestKeys.getValue("currentViewMedia");
    if (StringUtils.isNotEmpty(sCurrentViewMedia)) {
      try {
        setCurrentViewMedia(Integer.parseInt(sCurrentViewMedia));
      }
      catch (NumberFormatException nfe)
      {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPromptsPageComponent", "handleRequest", "Number format exception in getting the current view media", nfe);
      }

    }

    return result;
  }

  protected void doFlatState(FlatStateSerializer flatstateserialize, int i, FlatStateTokenizer flatstatetokenizer)
  {
    super.doFlatState(flatstateserialize, i, flatstatetokenizer);
    // A non-null serializer means writing; otherwise the tokenizer is read. Values are read in the
    // order they are written, current view media first, so both orders must stay matched.
    boolean writing = flatstateserialize != null;
    if (writing) {
      flatstateserialize.addInt(getCurrentViewMedia());
      flatstateserialize.addInt(getVisMode());
    } else {
      // A value that fails to parse becomes -1, the unset marker.
      int tempCurrentViewMedia = -1;
      int tempVisMode = -1;
      try {
        tempCurrentViewMedia = flatstatetokenizer.nextInt();
      } catch (NumberFormatException nfe) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPromptsPageComponent", "doFlatState", nfe.getMessage());
      }
      try
      {
        tempVisMode = flatstatetokenizer.nextInt();
      } catch (NumberFormatException nfe) {
        Log.logger.logp(Level.WARNING, "com.ralrerix.web.app.beans.RWPromptsPageComponent", "doFlatState", nfe.getMessage());
      }

      setCurrentViewMedia(tempCurrentViewMedia);
      setVisMode(tempVisMode);
    }
  }

  protected String getRwdPageName() {
    return "rwd";
  }
  private boolean isMojo() {
    // With both values set, only media 1 with vis mode 0 counts, so media 1 with mode 2 gives
    // false; if either is -1 the request keys decide.
    if ((getCurrentViewMedia() != -1) && (getVisMode() != -1)) {
      if ((getCurrentViewMedia() == 1) && (getVisMode() == 0)) {
        return true;
      }
      return false;
    }

    RequestKeys requestKeys = getAppContext().getRequestKeys();
    return isMojo(requestKeys);
  }

  public void collectData()
    throws WebBeanException
  {
    if (Log.logger.isLoggable(Level.FINE)) {
      Log.logger.entering("com.ralrerix.web.app.beans.RWPromptsPageComponent", "collectData");
    }
    RWBean rwBean = (RWBean)getChildByClass(RWBean.class);
    // Set before super.collectData so the collection runs with filter mode 2.
    rwBean.getRWInstance().setResultFilterMode(2);
    super.collectData();
    if (Log.logger.isLoggable(Level.FINE))
      Log.logger.exiting("com.ralrerix.web.app.beans.RWPromptsPageComponent", "collectData");
  }
}
