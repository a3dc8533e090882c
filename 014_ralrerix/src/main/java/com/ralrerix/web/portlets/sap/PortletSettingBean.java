/*
 * Builds a SettingBean from a name-to-value copy of every property in the request's component
 * profile, taken once at construction.
 */
package com.ralrerix.web.portlets.sap;

import com.ralrerix.web.portlets.SettingBean;
import com.sapportals.portal.prt.component.IPortalComponentProfile;
import com.sapportals.portal.prt.component.IPortalComponentRequest;

import java.util.Enumeration;

public class PortletSettingBean extends SettingBean
{
  public PortletSettingBean(IPortalComponentRequest request)
  {
    populate(request.getComponentContext().getProfile());
  }

  private void populate(IPortalComponentProfile profile) {
    String value = null;
    String name = null;
    Enumeration enumer = profile.getProperties();
    while (enumer.hasMoreElements()) {
      name = (String)enumer.nextElement();
      value = profile.getProperty(name);
      set(name, value);
    }
  }
}
