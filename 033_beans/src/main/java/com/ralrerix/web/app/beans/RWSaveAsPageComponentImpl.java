/*
 * Save-as page component whose title uses descriptor 15459 when its child RWBean offers IVE mode
 * and 2865 otherwise; the RWBean lookup is cached once found.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.web.beans.RWBean;

public class RWSaveAsPageComponentImpl extends PageComponentImpl
{
  RWBean _rwb = null;

  public String getTitle() {
    return isIVEDocument() ? getDescriptor(15459) : getDescriptor(2865);
  }

  private RWBean getRWBean() {
    if (this._rwb == null) {
      this._rwb = ((RWBean)getChildByClass(RWBean.class));
    }

    return this._rwb;
  }

  private boolean isIVEDocument() {
    if (getRWBean() != null)
      return getRWBean().isFeatureAvailable("rw-ive-mode-available");
    return false;
  }
}
