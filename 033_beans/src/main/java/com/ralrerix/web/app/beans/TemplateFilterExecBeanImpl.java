/*
 * Resolves a filter id and a template id into display details (name, parent folder id and a marker
 * for one of two named folders) and renders them through a transform. The ids come from the
 * setters or, while unset, from the browser session values "fid" and "tid". The setters write back
 * to those session values and blank the cached name and parent id. doCollectData must run after
 * the ids are set, because it is the only place that fills names and parents from the object
 * source, and it sets the status that getXMLStatus reports. TemplateFilterExecEventHandler calls
 * the setters from request events.
 */
package com.ralrerix.web.app.beans;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.BrowserSettings;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.transforms.TemplateFilterExecTransform;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.WebBeanFactory;
import com.ralrerix.web.beans.WebEventHandler;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectSource;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.transform.Transform;

/**
 * TemplateFilterExecBean implementation class.
 */
class TemplateFilterExecBeanImpl extends AbstractPersistableAppComponent 
                                 implements TemplateFilterExecBean {
    private final static String CLASS_NAME = "com.ralrerix.web.app.beans.TemplateFilterExecBeanImpl";

    /**
     * Null means not yet read, so getFilterId then loads it from the session value "fid". An empty
     * string means known to be absent, as after a failed lookup, so the session is not consulted
     * again.
     */
    private String _filterId = null;
    private String _filterName = "";
    private String _filterParentId = "";
    /**
     * Set to "7" or "20" by doCollectData when the filter sits under the matching named folder.
     * Neither setFilterId nor a lookup that matches neither folder resets it, so it otherwise
     * keeps its earlier value.
     */
    private String _filterSysParentId = null;
    private String _templateId = null;
    private String _templateName = "";
    private String _templateParentId = "";
    private String _templateSysParentId = null;

    /**
     * Holds the exception from a failed doCollectData; it is set only when _status becomes 4 and
     * is never cleared in this class.
     */
    private AppBeanError _error;
    /**
     * Starts at 1 until doCollectData runs. It then becomes 3 on success or when there are no ids,
     * or 4 on an unexpected failure; see getXMLStatus.
     */
    private int          _status = 1;

    public MarkupOutput generateOutput() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "generateOutput");

        // Create the markup output buffer
        MarkupOutput output = WebBeanFactory.getInstance().newMarkupOutput();

        // If we have a transform, apply that to generate the output
        Transform transform = null;
        // A transform configured on the component takes precedence; otherwise each call creates a
        // new TemplateFilterExecTransform.
        if (hasTransform()) {
            transform = this.getDefaultTransform().getTransform();
        } else {
            transform = new TemplateFilterExecTransform();
        }

        // The transform is given this bean itself as the source of the data it writes into the
        // output buffer.
        transform.transform(this, output);

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "generateOutput", output);
        return output;
    }


    public int getXMLStatus() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getXMLStatus");

        // Status 3 means collection finished normally, so the base class's status is reported. A 1
        // (not yet collected) or a 4 (failed) is returned as it is.
        int status = _status != 3 ? _status : super.getXMLStatus();

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getXMLStatus", String.valueOf(status));
        return status;
    }

    public void doCollectData() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "doCollectData");

        // The base class collects first. The ids are then read through the getters so that unset
        // ids are loaded from the browser session.
        super.doCollectData();

        String filterId = getFilterId();
        String templateId = getTemplateId();

        // If we will not have a filterId and templateId, there is nothing to do.
        if ((filterId == null || filterId.length() <= 0) &&
            (templateId == null || templateId.length() <= 0)){

            _filterName = "";
            _filterParentId = "";
            _templateName = "";
            _templateParentId = "";

            // Having no ids is not treated as an error; the status is the same as for a successful
            // collection.
            _status = 3;

            if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doCollectData");
            return;
        }

        try {
            // A missing session throws WebAppException, which the outer catch turns into status 4
            // with that error.
            WebIServerSession session = getAppContext().getAppSessionManager().getActiveSession();

            if (session == null) {
                throw new WebAppException("No session was provided.", -1);
            }

            /** get the object source object from the session: */
            WebObjectSource  source  = session.getFactory().getObjectSource();
            // Saved so the source's own flags can be put back after both lookups, which run with
            // flags 2.
            int  origflags = source.getFlags();

            // use flags 2 while looking up the objects:
            source.setFlags(2);

            if (filterId != null && filterId.length() > 0) { 
                try {
                    // Looks up by _filterId, which getFilterId has just filled from the session if
                    // it was null. The filter uses argument 1; the template below uses 2.
                    WebObjectInfo filterInfo = source.getObject(_filterId, 1, true);
                    _filterName = filterInfo.getName();
                    _filterParentId = filterInfo.getParent().getID();            
                    // Folder 7 is tested before folder 20, so an object under both gets "7".
                    if (filterInfo.isAncestorNamedFolder(7)) {
                        _filterSysParentId = String.valueOf(7);
                    } else if (filterInfo.isAncestorNamedFolder(20)) {
                        _filterSysParentId = String.valueOf(20);
                    }
                } catch (WebObjectsException woe) {
                    // A failed filter lookup only clears the filter state to "", so later calls
                    // skip it. The template lookup still runs and the status can still become 3.
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "Could not retrieve info for Filter with id '" + filterId  + "'. Clearing filter id.");
                    _filterId = "";
                    _filterName = "";
                    _filterParentId = "";
                    _filterSysParentId = null;
                }                
            } else {
                _filterName = "";
                _filterParentId = "";
            }

            // Same steps as for the filter, but on failure the sys parent id becomes "" rather
            // than null.
            if (templateId != null && templateId.length() > 0) { 
                try {
                    WebObjectInfo templateInfo = source.getObject(_templateId, 2, true);
                    _templateName = templateInfo.getName();
                    _templateParentId = templateInfo.getParent().getID();
                    if (templateInfo.isAncestorNamedFolder(7)) {
                        _templateSysParentId = String.valueOf(7);
                    } else if (templateInfo.isAncestorNamedFolder(20)) {
                        _templateSysParentId = String.valueOf(20);
                    }
                } catch (WebObjectsException woe) {
                    Log.logger.logp(Level.WARNING, CLASS_NAME, "doCollectData", "Could not retrieve info for Template with id '" + templateId  + "'. Clearing template id.");
                    _templateId = "";
                    _templateName = "";
                    _templateParentId = "";
                    _templateSysParentId = "";
                }
            } else {
                _templateName = "";
                _templateParentId = "";
            }

            //restore the original settings to the objectsource:
            source.setFlags(origflags);

            // Reached only if every step above succeeded, including restoring the flags.
            _status = 3;
      }
      catch(Exception e){
         // Any other exception ends collection here with status 4 and keeps the error for
         // getBeanError. Examples are a missing session or a failure from the object source
         // outside the two guarded lookups.
         _status = 4;
         _error = new AppBeanError(e);
      }

      if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "doCollectData");
    }

    /*** TemplateFilterExecBean interface ***/

    public String getFilterId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFilterId");

        String filterId = _filterId;

        // A null id triggers a read of the session value "fid" when an application context exists.
        // The result is cached in _filterId, so the session is read again only if it returned
        // null.
        if (filterId == null && getAppContext() != null) {
            BrowserSettings browserSettings = getAppContext().getBrowserSettings();
            if (browserSettings != null) {
                _filterId = browserSettings.getSessionValue("fid");
            }

            filterId = _filterId;
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFilterId", filterId);
        return filterId;
    }

    public void setFilterId(String filterId) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setFilterId", new Object[] { filterId });

        // If the filter id is unchanged, there is nothing to do.
        if (filterId == null || ! filterId.equals(_filterId)) {

            // A null argument always takes this branch, even when the id is already null, so
            // clearing always writes to the session. An equal non-null id leaves everything
            // untouched, including the cached name.
            _filterId = filterId;
            // The name and parent id are blanked because they describe the old id; doCollectData
            // refills them.
            _filterName = "";
            _filterParentId = "";
            
            if (getAppContext() != null) {
                BrowserSettings browserSettings = getAppContext().getBrowserSettings();
                if (browserSettings != null) {
                    // Storing the id under "fid" lets getFilterId recover it from the session
                    // whenever _filterId is null.
                    browserSettings.setSessionValue("fid", filterId);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setFilterId");
    }

    public String getFilterName() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFilterName");

        String filterName = _filterName;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFilterName", filterName);
        return filterName;
    }

    public String getFilterParentId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFilterParentId");

        String filterParentId = _filterParentId;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFilterParentId", filterParentId);
        return filterParentId;
    }

    /**
     * Returns "7", "20" or null as left by doCollectData; see the field for when it is reset.
     */
    public String getFilterSysParentId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getFilterSysParentId");

        String filterSysParentId = _filterSysParentId;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getFilterSysParentId", filterSysParentId);
        return filterSysParentId;
    }

    public String getTemplateId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTemplateId");

        String templateId = _templateId;

        // Uses the same lazy load as getFilterId, but from the session value "tid".
        if (templateId == null && getAppContext() != null) {
            BrowserSettings browserSettings = getAppContext().getBrowserSettings();
            if (browserSettings != null) {
                _templateId = browserSettings.getSessionValue("tid");
            }

            templateId = _templateId;
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTemplateId", templateId);
        return templateId;
    }

    public void setTemplateId(String templateId) {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "setTemplateId", new Object[] { templateId });

        // If the template id is unchanged, there is nothing to do.
        if (templateId == null || ! templateId.equals(_templateId)) {
            // As in setFilterId, null always passes and is written to "tid", while an equal id
            // changes nothing.
            _templateId = templateId;
            _templateName = "";
            _templateParentId = "";
            
            if (getAppContext() != null) {
                BrowserSettings browserSettings = getAppContext().getBrowserSettings();
                if (browserSettings != null) {
                    browserSettings.setSessionValue("tid", templateId);
                }
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "setTemplateId");
    }

    public String getTemplateName() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTemplateName");

        String templateName = _templateName;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTemplateName", templateName);
        return templateName;
    }

    public String getTemplateParentId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTemplateParentId");

        String templateParentId = _templateParentId;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTemplateParentId", templateParentId);
        return templateParentId;
    }

    public String getTemplateSysParentId() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getTemplateSysParentId");

        String templateSysParentId = _templateSysParentId;

        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getTemplateSysParentId", templateSysParentId);
        return templateSysParentId;
    }

    /**
     * Null unless doCollectData has failed with status 4.
     */
    public AppBeanError getBeanError() {
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.entering(CLASS_NAME, "getBeanError");
        if (Log.logger.isLoggable(Level.FINE)) Log.logger.exiting(CLASS_NAME, "getBeanError", _error);
        return _error;
    }

    /***************************************************
     * AppComponent implementation 
     ***************************************************/
    protected WebEventHandler newDefaultEventHandler() {
        // Requests for this bean are handled by TemplateFilterExecEventHandler, which calls the id
        // setters.
        return new TemplateFilterExecEventHandler();
    }
}
