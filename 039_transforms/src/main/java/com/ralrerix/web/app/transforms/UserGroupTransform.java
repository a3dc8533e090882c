/*
 * Adapts a user group bean to the shared user-entities rendering. initializeTransform stores the
 * bean and passes its children to the parent transform. Later calls read that stored bean for the
 * object ID, events, paging and child count, so initializeTransform must run first. Group creation
 * is refused for the group whose object ID matches a fixed constant; that check is made once and
 * then cached.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.MSTRCheckedException;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.gui.IncrementalFetch;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.UserGroupBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.admin.users.WebUserGroup;

public class UserGroupTransform extends UserEntitiesTransform {

    private static final String CLASS_NAME = UserGroupTransform.class.getName();

    private UserGroupBean _ugb;

    /**
     * Cache for isEveryoneGroup: null means not yet checked, and after the first check it holds
     * the result for the life of this transform.
     */
    private Boolean _isEveryone = null;

    private static final String EVERYONE_GROUP_ID = "C82C6B1011D2894CC0009D9F29718E4F";

    /**
     * Called to initialize the transform with the children of the group bean.
     * 
     * @param bean - The bean associated with this transform.
     */
    public void initializeTransform(Transformable bean) {
        _ugb = (UserGroupBean) bean;
        try {
            // _ugb is assigned before this call, so if getChildren throws, the parent is left
            // uninitialized but the bean accessors still work.
            super.initializeTransform(_ugb.getChildren());
        }
        catch (WebBeanException e) {
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "initializeTransform", "Could not obtain the list of children from the group bean: " + e.getMessage(), e);
        }
    }

    protected UserGroupBean getUserGroupBean() {
        return _ugb;
    }

    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", UserGroupBean.class);
        }
        return UserGroupBean.class;
    }

    public boolean canCreateGroup() {
        // Creation needs both the parent's permission and a group that is not the fixed-ID group.
        return super.canCreateGroup() && !isEveryoneGroup();
    }

    private boolean isEveryoneGroup() {
        if (_isEveryone == null) {
            try {
                // A failed ID lookup caches FALSE, so it is not retried and creation then depends
                // only on the parent check.
                _isEveryone = EVERYONE_GROUP_ID.equals(getUserGroupBean().getObjectID()) ? Boolean.TRUE : Boolean.FALSE;
            }
            catch (WebBeanException e) {
                // Pretty much this should never happen..;
                _isEveryone = Boolean.FALSE;
            }
        }
        return _isEveryone.booleanValue();
    }

    public WebEvent getNewGroupEvent() {
        WebEvent webEvent = getUserGroupBean().getWebEvent(3117);
        if (null != webEvent) {
            try {
                // Sets this group's object ID as argument 3001; if the ID cannot be read, the
                // event is still returned without it after a warning.
                webEvent.setArgumentValue(3001, getUserGroupBean().getObjectID());
            }
            catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getNewGroupEvent", "EXCEPTION", e);
            }
        }
        return webEvent;
    }

    public WebEvent getNewUserEvent() {
        WebEvent webEvent = getUserGroupBean().getWebEvent(3116);
        if (null != webEvent) {
            try {
                // Same ID tagging as getNewGroupEvent, but applied to event 3116.
                webEvent.setArgumentValue(3001, getUserGroupBean().getObjectID());
            }
            catch (WebBeanException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "getNewUserEvent", "EXCEPTION", e);
            }
        }
        return webEvent;
    }

    public WebEvent getGoToEvent() {
        WebEvent webEvent = null;
        return getUserGroupBean().getWebEvent(8192002);
    }

    public int getGoToArgument() {
        return 8192004;
    }

    protected int getBlockPosition() {
        try {
            // Turns the bean's block number into the 1-based index of the block's first child:
            // block 3 with size 25 gives (3-1)*25+1 = 51. A failed lookup yields 0.
            return ((getUserGroupBean().getBlockPosition() - 1) * getBlockSize()) + 1;
        }
        catch (MSTRCheckedException e) {
            return 0;
        }
    }

    protected int getBlockSize() {
        return getUserGroupBean().getBlockSize();
    }

    protected int getChildCount() {
        int count = 0;
        WebUserGroup ug = null;
        try {
            ug = (WebUserGroup)getUserGroupBean().getUserEntityObject();
            // Assumes the bean's entity object is a WebUserGroup; if fetching it throws, the count
            // stays 0.
            count = ug.getTotalChildCount();
        }
        catch (MSTRCheckedException e) {
        }
        return count;
    }

    protected IncrementalFetch getIncrementalFetchComponent() {
        IncrementalFetch ic = super.getIncrementalFetchComponent();
        // getBlockPosition counts from 1, so the fetch component is told the list is not
        // zero-based.
        ic.setProperty("zeroBasedList", Boolean.FALSE);
        return ic;
    }
}
