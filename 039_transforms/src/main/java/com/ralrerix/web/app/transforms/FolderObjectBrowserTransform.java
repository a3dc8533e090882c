/*
 * Renders a folder's contents as option elements, with a submit button, for adding objects either
 * to a grid or to a filter. Which target applies comes from the ProjectBrowser bean found under
 * the folder bean's root, and the answer is cached in _isTargetingFilter. That choice picks one of
 * two lazily cached events, modify-filter or modify-grid, which supplies the submit button ID, the
 * select name and the extra hidden-input event. canAdd gates both the submit button and the option
 * values by target and feature availability. In DHTML mode a successful request also registers the
 * bone after the superclass output.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.ProjectBrowser;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebComponent;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FolderObjectBrowserTransform extends FolderProjectBrowserTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderObjectBrowserTransform";

    /**
     * Filled on first non-null lookup by getModifyGridEvent; read only through that getter.
     */
    private WebEvent _modifyGridEvent = null;

    /**
     * Filled on first non-null lookup by getModifyFilterEvent; read only through that getter.
     */
    private WebEvent _modifyFilterEvent = null;

    /**
     * Cached result of searching the folder bean's root for a ProjectBrowser child; stays null
     * while none is found.
     */
    private WebComponent _projectBrowser = null;

    /**
     * Stays null until isTargetingFilter first resolves it from a ProjectBrowser; after that it is
     * fixed for this transform's life.
     */
    private Boolean _isTargetingFilter = null;

    public void initializeTransform(Transformable bean) {
        super.initializeTransform(bean);
        // The three scripts are queued after the superclass has finished initializing, in this
        // order.
        this.addDynamicScriptFile("mstrObjectBrowserImpl.js", "mstrObjectBrowserImplScript");
        this.addDynamicScriptFile("mstrReportObjectsImpl.js", "mstrReportObjectsImplScript");
        this.addDynamicScriptFile("mstrProjectBrowserImpl.js", "mstrProjectBrowserImplScript");
    }

    public Map getContainerAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContainerAttributes");
        }
        Map m = new HashMap();

        // The browser setting gives a height in pixels; for example "300" becomes "height:
        // 300px;". A missing or empty value leaves the map empty, so no style is applied.
        String obCH = this.getAppContext().getBrowserSettings().getValue("obCH");

        if (obCH != null && obCH.length() > 0) {
            m.put("style", "height: " + obCH + "px;");
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContainerAttributes", m);
        }
        return m;
    }

    public void renderList(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", out);
        }
        Tag div = getTagsFactory().newDivTag();
        
        div.setAttribute("sty", "fileList");
        
        // The superclass writes the list into the div's content rather than directly to out, which
        // wraps the whole list in a div marked sty="fileList".
        super.renderList(div.getContent());
        div.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    public void renderFolderContentsSubmitButtonHTML(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentsSubmitButtonHTML", out);
        }

        // No button is written when adding is not allowed. The ID stays "" if the chosen event is
        // null.
        if (this.canAdd()) {
            // Starts empty so the button still renders, with a blank ID, when the event for the
            // current target cannot be found.
            String id = "";
            if (this.isTargetingFilter()) {
                if (this.getModifyFilterEvent() != null) {
                    id = String.valueOf(this.getModifyFilterEvent().getID());
                }
            } else {
                if (this.getModifyGridEvent() != null) {
                    id = String.valueOf(this.getModifyGridEvent().getID());
                }
            }
            HTMLHelper.newInputSubmit(id, getDescriptor(2 * 1109), newNamespaceEncoder()).render(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentsSubmitButtonHTML");
        }
    }

    public void renderFolderContentHTML(MarkupOutput out, WebObjectInfo folderObjectInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentHTML", new Object[] { out, folderObjectInfo });
        }

        // Every object gets an option showing its name, but only addable ones get a value. For
        // example, access bits 192 include both 128 and 64, so a value is set; 128 alone gives an
        // option with no value.
        Tag option = getTagsFactory().newTag("option");
        option.addTextChild(this.getObjectName(folderObjectInfo));

        if (this.canAdd()
                && (folderObjectInfo.getAccessGranted() & (2 * 64)) > 0
                && (folderObjectInfo.getAccessGranted() & (2 * 32)) > 0) {
            option.setAttribute("value", this.getObjectInfoParameter(folderObjectInfo));
        }

        option.render(out);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentHTML");
        }
    }

    public void transformForRequestSuccessful(MarkupOutput out) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", out);
        }
        // Superclass output comes first; the bone registration is appended after it, and only in
        // DHTML mode.
        super.transformForRequestSuccessful(out);
        if (this.isDhtml()) {
            renderRegisterBone(out);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }

    protected String getObjectInfoParameter(WebObjectInfo folderObjectInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjectInfoParameter", folderObjectInfo);
        }
        String objectInfoParam;
        // A shortcut is replaced by its target, so the parameter describes the real object and not
        // the shortcut.
        if (folderObjectInfo instanceof WebShortcut) {
            WebObjectInfo target = ((WebShortcut) folderObjectInfo).getTarget();
            // Format is ID~type~subtype~name~name, with the XML-attribute-encoded name repeated.
            // For example, ID "A1", type 3, subtype 768 and name "Sales" give
            // "A1~3~768~Sales~Sales".
            objectInfoParam = new StringBuffer().append(target.getID()).append("~").append(String
                                                                                                 .valueOf(target.getType())).append("~").append(String
                                                                                                                                                      .valueOf(target.getSubType()))
                                                                                        .append("~")
                                                                                        .append(XMLUtils.encodeXMLAttribute(
                                                                                            target.getName()))
                                                                                        .append("~")
                                                                                        .append(XMLUtils.encodeXMLAttribute(
                                                                                            target.getName()))
                                                                                        .toString();
        } else {
            objectInfoParam = new StringBuffer().append(folderObjectInfo.getID()).append("~").append(String
                                                                                                           .valueOf(
                                                                                                               folderObjectInfo
                                                                                                                   .getType())).append("~").append(String
                                                                                                                                                         .valueOf(
                                                                                                                                                             folderObjectInfo
                                                                                                                                                                 .getSubType()))
                                                                                                             .append("~")
                                                                                                             .append(XMLUtils.encodeXMLAttribute(
                                                                                                                 folderObjectInfo
                                                                                                                     .getName()))
                                                                                                             .append("~")
                                                                                                             .append(XMLUtils.encodeXMLAttribute(
                                                                                                                 folderObjectInfo
                                                                                                                     .getName()))
                                                                                                             .toString();
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjectInfoParameter", objectInfoParam);
        }
        return objectInfoParam;
    }

    protected ArrayList getHiddenInputsEventList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getHiddenInputsEventList");
        }

        // Adds exactly one event to the superclass list: the filter event when targeting a filter,
        // otherwise the grid event.
        ArrayList hiddenEvents = super.getHiddenInputsEventList();
        if (isTargetingFilter()) {
            hiddenEvents.add(this.getModifyFilterEvent());
        } else {
            hiddenEvents.add(this.getModifyGridEvent());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getHiddenInputsEventList", hiddenEvents);
        }
        return hiddenEvents;
    }

    protected WebEvent getModifyGridEvent() {
        if (this._modifyGridEvent == null) {
            // Passing true to getWebEvent is part of the lookup. Only a non-null result is cached,
            // so a null result is looked up again on the next call.
            this._modifyGridEvent = this._bean.getWebEvent(83001, true);
        }

        return this._modifyGridEvent;
    }

    protected WebEvent getModifyFilterEvent() {
        if (this._modifyFilterEvent == null) {
            // Same lazy caching as getModifyGridEvent, but for the filter event.
            this._modifyFilterEvent = this._bean.getWebEvent(6004, true);
        }

        return this._modifyFilterEvent;
    }

    protected String getFolderContentsSelectNameHTML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderContentsSelectNameHTML");
        }

        String filterSelectName = "";
        if (this.isTargetingFilter()) {
            // The select's name is the argument name that the chosen event expects, so the chosen
            // options post under that argument. If the event is missing, the name stays "".
            filterSelectName = this.getModifyFilterEvent() == null ? filterSelectName :
                this.getModifyFilterEvent().getArgumentName(6006);
        } else {
            filterSelectName = this.getModifyGridEvent() == null ? filterSelectName :
                this.getModifyGridEvent().getArgumentName(83001);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderContentsSelectNameHTML", filterSelectName);
        }
        return filterSelectName;
    }

    protected WebComponent getProjectBrowserBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getProjectBrowserBean");
        }
        if (this._projectBrowser == null) {
            // Searches from the root of the folder bean's tree, not from this bean, for a child of
            // class ProjectBrowser.
            this._projectBrowser = this.getFolderBean().getRoot()
                .getChildByClass(ProjectBrowser.class);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getProjectBrowserBean", this._projectBrowser);
        }
        return this._projectBrowser;
    }

    protected boolean isTargetingFilter() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "isTargetingFilter");
        }
        // The value is resolved once, on the first call that finds a ProjectBrowser. Later calls
        // return the cached Boolean without asking the browser again.
        if (this._isTargetingFilter == null && this.getProjectBrowserBean() != null &&
            this.getProjectBrowserBean() instanceof ProjectBrowser) {
            if (((ProjectBrowser) this.getProjectBrowserBean()).isTargetingFilter()) {
                this._isTargetingFilter = Boolean.TRUE;
            } else {
                this._isTargetingFilter = Boolean.FALSE;
            }
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "isTargetingFilter", this._isTargetingFilter);
        }
        return this._isTargetingFilter.booleanValue();
    }

    private boolean canAdd() {
        boolean canAdd = false;
        // With no ProjectBrowser, adding is not allowed. Because && binds tighter than ||, either
        // of two paths allows it. The grid path needs no filter target plus both "web-pivot" and
        // "modify-report-list". The filter path needs pb.isTargetingFilter() plus
        // "use-report-filter-editor".
        if (this.getProjectBrowserBean() != null && this.getProjectBrowserBean() instanceof ProjectBrowser) {
            ProjectBrowser pb = (ProjectBrowser) this.getProjectBrowserBean();
            canAdd = !this.isTargetingFilter() && pb.isFeatureAvailable("web-pivot") && pb.isFeatureAvailable("modify-report-list") ||
                pb.isTargetingFilter() && pb.isFeatureAvailable("use-report-filter-editor");
        }
        return canAdd;
    }
}
