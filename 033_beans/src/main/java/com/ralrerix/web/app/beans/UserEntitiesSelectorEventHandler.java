/*
 * Handles request events for a selector bean: adding, removing, clearing or replacing the entities
 * in its selected list, and narrowing the browse search to a group when parent groups are being
 * picked. processRequest binds the handler to its root selector bean, reads the event from the
 * request keys and dispatches by event ID. Unknown IDs go to the inherited browser handling. Each
 * list handler first applies the selection type from the request, because that decides which list
 * getSelectedItems returns. It then edits that list in place and saves the target bean only when
 * the request asks for it.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.RequestKeys;
import com.ralrerix.web.beans.UserEntitiesBean;
import com.ralrerix.web.beans.UserEntityBean;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.beans.WebException;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebObjectsFactory;
import com.ralrerix.web.objects.WebSearch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 
 * Event handler instance with <code>UserEntitiesSelectorBean</code> as the target bean.
 */
class UserEntitiesSelectorEventHandler extends UserEntitiesBrowserEventHandler {
    private static final String CLASS_NAME = "com.ralrerix.web.app.beans.UserEntitiesSelectorEventHandler";

    /**
     * Bound in processRequest from the root component. Every handler below reads it, so
     * processRequest must bind it before dispatching.
     */
    private UserEntitiesSelectorBeanImpl _selectorBean = null;
    
    UserEntitiesSelectorEventHandler() {
        super();
        
        setHandlerType(91);
    }
    
    public Class getSupportedWebComponentType() {
        return UserEntitiesSelectorBean.class;
    }

    public boolean processRequest(RequestKeys requestKeys) throws WebException {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "processRequest", new Object[] {requestKeys});
        }
        
        AppComponent rootComponent = getAppComponent();
        
        // When the root is not a selector bean, the field keeps whatever an earlier request bound,
        // which may be null.
        if (rootComponent instanceof UserEntitiesSelectorBean) {
            _selectorBean = (UserEntitiesSelectorBeanImpl) rootComponent;
        }
        
        verifyNotNull(_selectorBean, "Null GroupPathBean attached to the event handler instance.");

        boolean result = false;
        
        initUsingKeys(requestKeys);
        
        if (_event == null) {
            // There is no event in the request, just leave and let
            // the other components use this request to process.
            return false;
        }

        try {
            switch (_event.getID()) {
                case 91005: {
                    result = handleAddEntities();
                    break;
                }
                case 91006: {
                    result = handleRemoveEntities();
                    break;
                }
                case 91007: {
                    result = handleClearEntities();
                    break;
                }
                case 91008: {
                    result = handleSetSelectedEntites();
                    break;
                }
                default: {
                    // IDs not handled here go to the inherited browser handler, and its result is
                    // returned unchanged.
                    result = super.processRequest(requestKeys);
                    break;
                }
            }
        } finally {
            // Runs even when a handler throws, in which case the logged result is still false.
            if (Log.logger.isLoggable(Level.FINE)) {
                Log.logger.exiting(CLASS_NAME, "processRequest", String.valueOf(result));
            }
        }
        
        return result;
    }
    
    /**
     * Parses the entity argument into new beans and appends each to the selected list in argument
     * order. A WebBeanException from the list stops the loop and is rewrapped as a WebException;
     * additions made before it stay in place and nothing is saved.
     */
    private boolean handleAddEntities() throws WebException {
        // Gather the retrieve arguments.
        setSelectionType();
        String argValue = getArgumentValue(91307);
        ArrayList entityList = parseEntityList(argValue);
        UserEntitiesBean container = _selectorBean.getSelectedItems();
        
        try {
            for (int i = 0; i < entityList.size(); i++) {
                container.add((UserEntityBean) entityList.get(i));
            }
        } catch (WebBeanException e) {
            throw new WebException(e);
        }

        saveTargetBean();

        return true;
    }

    /**
     * Saves the target, cast to UserEntityBean, only when argument 91308 is exactly "1". An absent
     * or different value leaves the edits unsaved.
     */
    private void saveTargetBean() throws WebException {
        if (isSaveNow()) {
            try {
                ((UserEntityBean)_selectorBean.getTargetBean()).save();
            } catch (WebBeanException e) {
                throw new WebException(e);
            }
        }
    }

    private boolean isSaveNow() {
        return "1".equals(getArgumentValue(91308));
    }

    /**
     * An empty or missing argument keeps the bean's current type. A non-number such as "x" is
     * logged and then wrapped. A number other than 0 or 1, such as "2", makes setSelectionType
     * throw IllegalArgumentException, which is wrapped without logging. The NumberFormatException
     * catch must come first because NumberFormatException is a subclass of
     * IllegalArgumentException.
     */
    private void setSelectionType() throws WebException {
        try {
            String selectionTypeStr = getArgumentValue(91302);
            if (StringUtils.isNotEmpty(selectionTypeStr)) {
                _selectorBean.setSelectionType(Integer.parseInt(selectionTypeStr));
            }
        } catch (NumberFormatException e) {
            final WebException wee = new WebException ("Invalid selection type", e);
            Log.logger.logp(Level.SEVERE, CLASS_NAME, "setSelectionType", "EXCEPTION", wee);
            throw wee;
        } catch (IllegalArgumentException e) {
            throw new WebException(e);
        }
    }
    
    private ArrayList<UserEntityBean> parseEntityList(String argValue) throws WebException {
        return UserEntititySelectorHelper.parseEntityList(getSessionInfo(), argValue);
    }

    /**
     * Empties whichever list the request's selection type picks, then saves if the request asks
     * for it.
     */
    private boolean handleClearEntities() throws WebException {
        setSelectionType();
        
        try {
            UserEntitiesBean container = _selectorBean.getSelectedItems();
            
            container.clear();
            
        } catch (WebBeanException e) {
            throw new WebException("Failed to clear entities", e);
        }
        
        saveTargetBean();
        return true;
    }
    
    /**
     * Removes each parsed entity from the selected list. Whether a freshly built bean matches an
     * existing entry is decided by the list's remove method.
     */
    private boolean handleRemoveEntities() throws WebException {
        // Gather the retrieve arguments.
        setSelectionType();
        String argValue = getArgumentValue(91307);
        ArrayList entityList = parseEntityList(argValue);
        UserEntitiesBean container = _selectorBean.getSelectedItems();
        
        try {
            for (int i = 0; i < entityList.size(); i++) {
                container.remove((UserEntityBean) entityList.get(i));
            }
        } catch (WebBeanException e) {
            throw new WebException(e);
        }

        saveTargetBean();
        
        return true;
    }
    
    /**
     * Makes the selected list match the parsed entities by applying only the difference, not by
     * clearing and re-adding. Example: list {A, B} and request {B, C} give saved = {A}, so A is
     * removed, and entityHash = {C}, so C is added; B is untouched. Membership uses the beans'
     * equals and hashCode, and duplicates in the request collapse to one.
     */
    private boolean handleSetSelectedEntites() throws WebException {
        setSelectionType();
        String argValue = getArgumentValue(91307);
        ArrayList entityList = parseEntityList(argValue);
        UserEntitiesBean container = _selectorBean.getSelectedItems();
        
        try {
            HashSet saved = new HashSet();
            for (int i = 0; i < container.size(); i++) {
                saved.add(container.get(i));
            }
            // This copy of the original contents is needed because saved is reduced below before
            // the additions are worked out.
            HashSet oldpw = new HashSet();
            oldpw.addAll(saved);
            
            HashSet entityHash = new HashSet();
            entityHash.addAll(entityList);
            
            // Remove the entities that are no longer selected.
            saved.removeAll(entityHash);
            for (Iterator iter = saved.iterator(); iter.hasNext();) {
                UserEntityBean userBean = (UserEntityBean) iter.next();
                container.remove(userBean);
            }

            // Add the newly selected entities.
            entityHash.removeAll(oldpw);
            for (Iterator iter = entityHash.iterator(); iter.hasNext();) {
                UserEntityBean userBean = (UserEntityBean) iter.next();
                container.add(userBean);
            }
            
        } catch (WebBeanException e) {
            throw new WebException(e);
        }
        
        saveTargetBean();

        return true;
    }
    /**
     * Replaces the inherited group navigation only while the selection type is 0. Type 1 uses the
     * inherited behaviour.
     */
    protected boolean handleSetCurrentGroup() throws WebException {
        if (_selectorBean.getSelectionType() == 0) {
            String groupID = getArgumentValue(91301);
            
            _selectorBean.setCurrentGroupID(groupID);
            
            WebSearch builder = _selectorBean.getSearchObject();
            
            builder.setNamePattern("");
            builder.types().add(8705);
            
            // Each of the four lookup failures is logged as a warning and rewrapped as a
            // WebException. The throw skips the flag change and fetch setup below.
            try {
                WebObjectsFactory objfactory = WebObjectsFactory.getInstance();
                WebObjectSource source = objfactory.getObjectSource();
                WebObjectInfo theObj = source.getObject(groupID, 34, 8705);
                builder.uses().add(theObj);
            } catch (UnsupportedOperationException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleSetCurrentGroup", e.getMessage(), e);
                throw new WebException(e);
            } catch (ClassCastException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleSetCurrentGroup", e.getMessage(), e);
                throw new WebException(e);
            } catch (WebObjectsException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleSetCurrentGroup", e.getMessage(), e);
                throw new WebException(e);
            } catch (IllegalArgumentException e) {
                Log.logger.logp(Level.WARNING, CLASS_NAME, "handleSetCurrentGroup", e.getMessage(), e);
                throw new WebException(e);
            }
            
            // XOR flips the 0x80 bit instead of setting it, so each call toggles the bit relative
            // to its current state.
            builder.setSearchFlags(builder.getSearchFlags() ^ 0x80);
            
            setIncrementalFetchParams();
            return true;
        } else {
            return super.handleSetCurrentGroup();
        }
    }
    
}
