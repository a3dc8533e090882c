/*
 * Exposes a list of user entities tied to a target user or user group, and lets the caller pick
 * which list through a selection type: 0 gives the target's parent groups and 1 gives a group's
 * children. doCollectData runs the inherited collection first, then checks the target and tries to
 * fetch the list, recording the outcome in _xmlStatus. getSelectedItems fetches the same list on
 * demand for the event handler, which edits it in place. When nothing can be fetched,
 * getSelectedItems falls back to a new bean. The selection type lives in the inherited _selectType
 * field and is read again on every fetch.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.BeanFactory;
import com.ralrerix.web.beans.UserBean;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEventHandler;

/**
 * Implementation of the "select user entities" bean.
 */

class UserEntitiesSelectorBeanImpl extends UserEntitiesBrowserBeanImpl implements UserEntitiesSelectorBean {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserEntitiesSelectorBeanImpl";
    
    UserEntitiesSelectorBeanImpl() {
        super();
        
        // Select parent groups by default.
        _selectType = 0;
    }
    
    public UserEntitiesBean getSelectedItems() {
        return collectSelectedItems();
    }
    
    /**
     * A thrown WebBeanException or a null result from doCollectSelectedItems is replaced by a new
     * UserEntitiesBean from the factory, bound to this bean's session. For example, a user target
     * with selection type 1 comes back as that new bean.
     */
    private UserEntitiesBean collectSelectedItems() {
        UserEntitiesBean result = null;
        try {
            result = doCollectSelectedItems();
        } catch (WebBeanException e) {
            // Just return an empty list
        }
        if (result == null) {
            result = (UserEntitiesBean) BeanFactory.getInstance().newBean("UserEntitiesBean");
            result.setSessionInfo(getSessionInfo());
        }
        return result;
    }
    
    protected WebEventHandler newDefaultEventHandler() {
        return new UserEntitiesSelectorEventHandler();
    }
    
    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "doCollectData");
        }
        
        // Status 2 is set before the inherited collection runs. It is overwritten below with 3 on
        // success or 4 on failure.
        _xmlStatus = 2;
        
        super.doCollectData();
        
        try {
            // We need a user entity bean.
            if ( !(getTargetBean() instanceof UserEntityBean)) {
                Log.logger.logp(Level.SEVERE, CLASS_NAME, "doCollectData", "Invalid targetBean, needs UserEntityBean.");
                _xmlStatus = 4;
                
                return;
            }
            
            // The returned list is not kept here. The call only decides between status 3 and 4, by
            // whether it throws.
            doCollectSelectedItems();

            _xmlStatus = 3;
        } catch (WebBeanException e) {
            _xmlStatus = 4;
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "doCollectData");
        }
    }
    
    /**
     * Picks the list by target type and _selectType. A UserBean gives its parent groups only for
     * type 0, and null otherwise. A UserGroupBean gives its children for type 1 and its parent
     * groups for any other value. Any other target gives null.
     */
    protected UserEntitiesBean doCollectSelectedItems() throws WebBeanException {
        WebComponent target = getTargetBean();
        
        UserEntityBean entity = null;
        UserEntitiesBean result = null;
        
        if (target instanceof UserBean) {
            entity = (UserBean) target;
            if (_selectType == 0) {
                result = ((UserBean) entity).getParentGroups(); 
            }
        } else if (target instanceof UserGroupBean) {
            entity = (UserGroupBean) target;
            
            if (_selectType == 1) {
                result = ((UserGroupBean) entity).getChildren();
            } else {
                result = ((UserGroupBean) entity).getParentGroups();
            }
        }
        
        return result;
    }
    
    public int getSelectionType() {
        return _selectType;
    }

    /**
     * Accepts only 0 or 1. Any other value throws IllegalArgumentException and leaves the current
     * type unchanged.
     */
    public void setSelectionType(int selectType) {
        if (1 != selectType && 0 != selectType) {
            throw new IllegalArgumentException("Illegal selection type: " + selectType);
        }
        
        _selectType = selectType;
    }


}
