/*
 * Adds a storeID entry to the given property map and returns that same map; getStoreID receives
 * the principal's name but returns "ABC" for every user.
 */
package com.ralrerix.web.portlets.liferay7;

import com.ralrerix.web.portlets.URLParameterMapper;

import java.util.Map;

import javax.portlet.PortletRequest;

public class CustomURLParameterMapper implements URLParameterMapper {

    @Override
    public Map map(Object requestObject, Map propertyMap) {
        
        PortletRequest request = (PortletRequest) requestObject;
        
        propertyMap.put("storeID", getStoreID(request.getUserPrincipal().getName()));
		
		return propertyMap;
	}
    
    private String getStoreID(String userID) {
        // always returns a fixed store ID
        return "ABC";
    }
    
    

}
