package com.ralrerix.web.portlets.jsr168;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;

import javax.portlet.PortletRequest;

public class CustomCredentialMapper implements CredentialMapper {

  /**
   * This is the method used to map your login to the RalreRix Server
   * login.
   * 
   * @param i_request
   *            Object Should be HttpRequest(JSP, OR PHP) or PortletRequest(JSR
   *            168) or HttpServletRequest(Struts, JSF or Spring, or using JSR
   *            168 portlets).
   * 
   * @param i_loginInfo
   *            RalreRix.commonwrapper.LoginInfo.
   * 
   * This implementation appends "_MSTR" to the login and sets the
   * authentication mode to 1.
   * 
   * @return RalreRix.commonwrapper.LoginInfo (must be full object) the
   *         authMode must be set also if authMode is -1 as returned by default
   *         it will use the default login information.
   * 
   */
  /*
   * (non-Javadoc)
   * @see com.ralrerix.web.portlets.CredentialMapper#mapLogin(java.lang.Object, com.ralrerix.web.portlets.LoginInfo)
   */
  public LoginInfo mapLogin(Object i_request, LoginInfo i_loginInfo) {

    String p_authName = ((PortletRequest) i_request).getUserPrincipal()
        .getName();
    i_loginInfo.setLogin(i_loginInfo.getLogin() + "_MSTR");
    i_loginInfo.setAuthMode(1);

    return i_loginInfo;
  }
}
