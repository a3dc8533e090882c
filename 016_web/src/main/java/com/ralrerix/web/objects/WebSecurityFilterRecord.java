package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebMDSecurityFilter;
import com.ralrerix.web.objects.admin.users.WebUserEntity;

/**
 * This class defines a simple data structure containing an MD security filter
 * and its associated ancestor.
 */
public class WebSecurityFilterRecord {
    /**
     * Package-private fields, set only through the constructor here.
     */
    WebMDSecurityFilter securityFilter;
    
    WebUserEntity ancestor;

    /**
     * Pairs a security filter with the user entity it comes from.
     */
    WebSecurityFilterRecord(WebMDSecurityFilter secFilter,
            WebUserEntity ancestr) {
        securityFilter = secFilter;
        ancestor = ancestr;
    }

    /**
     * Returns the WebMDSecurityFilter
     * 
     * @return the associated WebMDSecurityFilter.
     */
    public WebMDSecurityFilter getSecurityFilter() {
        return securityFilter;
    }

    /**
     * Returns the ancestor object.
     * 
     * @return the associated ancestor object.
     */
    public WebUserEntity getAncestor() {
        return ancestor;
    }
}
