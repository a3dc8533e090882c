package com.ralrerix.web.portlets.ibm;

import com.ralrerix.web.portlets.URLParameterMapper;

import java.util.Map;

import org.apache.jetspeed.portlet.PortletRequest;

/**
 * <p>
 * 
 * CustomURLParameterMapper is a sample implementation of the URLParameterMapper,
 * a custom class provided by the Customer to add/modify parameters passed 
 * in the URL
 * <p>
 */
public class CustomURLParameterMapper implements URLParameterMapper  {
    
    public Map map (Object request, Map params) 
    {
        String portalID= ((PortletRequest)request).getUser().getUserID();
        
        //Example on how to map this for a storeID parameter

        //This would be the newly mapped parameter
        String mstrStoreID = getStoreID(portalID);
        
        //This will over write the storeID with the mapped value
        params.put("storeID",mstrStoreID);
        
        return params;
    }
    
    private String getStoreID(String portalId)
    {
        //TODO: Insert Customer Code for mapping
        return "ABC";
    }
    
}
