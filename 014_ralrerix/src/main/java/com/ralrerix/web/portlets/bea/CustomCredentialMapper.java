package com.ralrerix.web.portlets.bea;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;

import javax.portlet.PortletRequest;

/**
 * <p>
 * 
 * CustomCredentialMapper is a sample implementation of the CredentialMapper,
 * a custom class provided by the Customer to reset Login and Authentication Mode
 * <p>
 */
public class CustomCredentialMapper implements CredentialMapper  {
    
    public LoginInfo mapLogin ( Object request,LoginInfo info) 
    {
        String realPortalId= ((PortletRequest)request).getUserPrincipal().getName();
        info.setLogin(info.getLogin() + "_MSTR");
        
        //Resets Authentication mode for use with MSTR
        info.setAuthMode(1);
        return info;
    }
    
}
