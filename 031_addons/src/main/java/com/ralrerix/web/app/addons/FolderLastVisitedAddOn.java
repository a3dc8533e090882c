/*
 * Remembers the last visited folder by writing two session values into the AppContext's browser
 * settings during preCollectData. preCollectData looks up the child component named by setBeanName
 * and, if it is a FolderBean, stores it in _fb and calls saveLastFolder. saveLastFolder writes
 * "lf" as the object ID, a colon and the URL-encoded folder name, and "lsf" as one of 7, 20, 16 or
 * 60 for a matching system folder, otherwise empty. A bean that reports an error stops the request
 * with a WebAppRuntimeException.
 */
package com.ralrerix.web.app.addons;

import com.ralrerix.utils.WebURLEncoder;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppRuntimeException;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.PageComponent;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.objects.WebFolder;

/**
 * This Add On saves in the Browser settings the id and name of the folder,
 * so that the last visited folder is remembered. It does this in the
 * preCollectData method on the PageComponent.
 *
 */
public class FolderLastVisitedAddOn extends AbstractAppAddOn {

    /**
     * This method will save the last visited folder in browser settings.
     */
    @Override
    public void preCollectData(PageComponent pageComponent) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "preCollectData",new Object[] {pageComponent} );
        }

        // _beanName starts empty, so nothing happens unless setBeanName was called first with a
        // non-empty name, and a null page is ignored.
        if (pageComponent != null && _beanName != null && _beanName.length() > 0){
            // A missing child, or one that is not a FolderBean, leaves _fb unchanged, and nothing
            // is saved.
            WebComponent bean = (WebComponent)pageComponent.searchChild(_beanName);
            if (bean != null && bean instanceof FolderBean){
                // Kept in a field because saveLastFolder takes no arguments and reads the bean
                // from it; the field keeps the last bean found across calls.
                _fb = (FolderBean) bean;
                saveLastFolder();
            }
        }

        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.exiting(CLASS_NAME, "preCollectData");
        }
    }

    @Override
    public String getAddOnDescription() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getAddOnDescription");
        }

        String description = "This add on saves in Browser Settings the id and name of the folder";

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getAddOnDescription",description );
        }
        return description;
    }

    private void saveLastFolder() {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "saveLastFolder");
        }
        // Error info on the bean ends the call with a runtime exception carrying its message,
        // before any setting is written.
        if (_fb.getErrorInfo() != null) {
            throw new WebAppRuntimeException(_fb.getErrorInfo().getErrorMessage());
        }
        // Browser settings come only from an AppContext; under any other bean context nothing is
        // saved.
        if (_fb.getBeanContext() instanceof AppContext) {

            AppContext con = (AppContext) _fb.getBeanContext();

            try {
                WebFolder wf = _fb.getFolderObject();
                String folderName;
                // Starts empty, so "lsf" gets an empty string for ordinary folders and for system
                // folders that match none of the four checks.
                String folderSysID = "";

//              if the the folder is sys folder i.e 7,20,16,60 then store its sys id as well
                folderName = _fb.getObjectName();
                // The named-folder checks run in the order 7, 20, 16, 60 and the first match wins;
                // a nonzero getSysFolder with no match still stores empty.
                if (_fb.getSysFolder() != 0) {
                    if (wf.isNamedFolder(7)) {
                        folderSysID = String.valueOf(7);
                    } else if (wf.isNamedFolder(20)) {
                        folderSysID = String.valueOf(20);
                    } else if (wf.isNamedFolder(16)) {
                        folderSysID = String.valueOf(16);
                    } else if (wf.isNamedFolder(60)) {
                        folderSysID = String.valueOf(60);
                    }
                }
                // Stored as objectID:encodedName, for example ID A1 and name R give "A1:R"; the
                // UTF-8 URL encoding is applied only to the name.
                con.getBrowserSettings().setSessionValue("lf", _fb.getObjectID() + ":" + WebURLEncoder.encode(folderName, "UTF-8"));
                con.getBrowserSettings().setSessionValue("lsf", folderSysID);
            } catch (Exception de) {
                // Do nothing
            }
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "saveLastFolder");
        }
    }

    /**
     * Name of the FolderBean child that preCollectData looks up; without it the add-on does
     * nothing.
     */
    public void setBeanName(String beanName) {

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "setBeanName", new Object[] {beanName} );
        }

        _beanName = beanName;

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "setBeanName");
        }
    }

    private static final String CLASS_NAME = "com.ralrerix.web.app.addons.FolderLastVisitedAddOn";
    private String _beanName = "";
    /**
     * Set only in preCollectData and read by saveLastFolder; it is null until a FolderBean has
     * been found.
     */
    private FolderBean _fb = null;
}
