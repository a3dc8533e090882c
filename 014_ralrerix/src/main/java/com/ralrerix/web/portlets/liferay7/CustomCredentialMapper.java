/*
 * Derives a login by appending "_MSTR" to the one in loginInfo and forcing authentication mode 1,
 * changing and returning the same object: "user1" becomes "user1_MSTR".
 */
package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.CredentialMapper;
import com.ralrerix.web.portlets.LoginInfo;

import javax.portlet.PortletRequest;

public class CustomCredentialMapper implements CredentialMapper {

    @Override
    public LoginInfo mapLogin(Object requestObject, LoginInfo loginInfo) {
        
        PortletRequest request = (PortletRequest) requestObject;

        request.getRemoteUser();
        
        String mstrUserID = loginInfo.getLogin() + "_MSTR"; 
        loginInfo.setLogin(mstrUserID);
        
        loginInfo.setAuthMode(1);
        
        return loginInfo;
    }
    

}
