package com.ralrerix.web.portlets.ibm;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;

import org.apache.jetspeed.portlet.PortletRequest;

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
        String realPortalId= ((PortletRequest)request).getUser().getUserID();
        
        //TODO: Insert Customer Code for mapping
        info.setLogin(info.getLogin() + "_MSTR");
        
        //Resets Authentication mode for use with MSTR
        info.setAuthMode(1);
        return info;
    }
    
}
