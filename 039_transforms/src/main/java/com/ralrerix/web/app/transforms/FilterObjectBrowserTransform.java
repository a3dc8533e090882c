/*
 * Customizes the folder browser so that it lists objects as option elements for editing a filter,
 * and submits the chosen object through a cached modify-filter event. The list is wrapped in a
 * div, and each option's value is a tilde-joined descriptor of the object, with shortcuts resolved
 * to their target. Size values come from the app context's browser settings: saved width and
 * height for the hidden inputs, and a cached height for the container style. The modify-filter
 * event is fetched lazily and then shared by the submit button, the select name and the
 * hidden-input event list.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.utils.xml.XMLUtils;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.beans.ProjectBrowser;
import com.ralrerix.web.app.utils.HTMLHelper;
import com.ralrerix.web.app.utils.ShortcutHelper;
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

public class FilterObjectBrowserTransform extends FolderProjectBrowserTransform {
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FilterObjectBrowserTransform";
    
    /**
     * Cached event from the bean, filled on first call to getModifyFilterEvent and reused by the
     * button, select name and hidden inputs.
     */
    private WebEvent _modifyFilterEvent = null;
    /**
     * Cached result of the tree lookup in getProjectBrowserBean; stays null until a lookup finds a
     * ProjectBrowser.
     */
    private WebComponent _projectBrowser = null;
    
    public void initializeTransform(Transformable paramTransformable) {
        super.initializeTransform(paramTransformable);
        addDynamicScriptFile("mstrObjectBrowserImpl.js","mstrObjectBrowserImplScript");
        addDynamicScriptFile("mstrFilterObjectsImpl.js", "mstrObjectBrowserImplScript");
    }
    
    /**
     * Names the client-side script class, matching the filter script file added during
     * initialization.
     */
    protected String getScriptClass() {
        return "mstrFilterObjectsImpl";
    }
    
    /**
     * Try to initialize the hidden inputs on folder browser from preferences.
     * 
     */
    protected void initHeightAndWidthFromPreferences() {
        // The whole step is skipped when there is no app context or no browser settings, so the
        // inherited size values stay as they were.
        AppContext appContext = getAppContext();
        if(appContext!=null && appContext.getBrowserSettings()!=null) {
            String w = getAppContext().getBrowserSettings().getValue("obW");
            String h = getAppContext().getBrowserSettings().getValue("obH");
            // A missing or empty saved value leaves the current width in place; for example "" for
            // obW skips setWidth.
            if (w!=null && w.length()>0) {
                setWidth(w);
            }
            if (h!=null && h.length()>0) {
                setHeight(h);
            }                
        }            
    }

    /**
     * Returns an empty map when no cached height is saved, so the container then gets no style
     * attribute.
     */
    public Map getContainerAttributes() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getContainerAttributes");
        }

        HashMap attributes = new HashMap();

        /**
         * Based on the saved preferences if available set the height
         * in the element's style attribute.
         */
        String cachedHeight = getAppContext().getBrowserSettings().getValue("obCH");
        // Example: a saved obCH of "300" gives the style "height: 300px;".
        if (cachedHeight != null && cachedHeight.length() > 0) {
        	attributes.put("style", "height: " + cachedHeight + "px;");
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getContainerAttributes", attributes);
        }

        return attributes;
    }
    
    public void renderList(MarkupOutput paramMarkupOutput){
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderList", paramMarkupOutput);
        }
        // The parent renders its list into the div's content first, and only then is the div
        // written out, so the list ends up inside the div.
        Tag divTag = getTagsFactory().newDivTag();
        divTag.setAttribute("sty", "fileList");
        super.renderList(divTag.getContent());

        divTag.render(paramMarkupOutput);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }   
        
    public void renderFolderContentsSubmitButtonHTML(MarkupOutput paramMarkupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentsSubmitButtonHTML", paramMarkupOutput);
        }
        // Stays empty when the bean has no modify-filter event, so the submit input is still
        // rendered but with an empty event id.
        String eventID = "";
        
        if (getModifyFilterEvent() != null) {
            eventID = String.valueOf(this.getModifyFilterEvent().getID());
        }
        HTMLHelper.newInputSubmit(eventID,getDescriptor(2218),newNamespaceEncoder()).render(paramMarkupOutput);
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentsSubmitButtonHTML");
        }
    }
        
    /**
     * Writes one option element per object, labelled with its effective name, which takes
     * shortcuts into account through ShortcutHelper.
     */
    public void renderFolderContentHTML(MarkupOutput paramMarkupOutput, WebObjectInfo paramWebObjectInfo)
    {               
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "renderFolderContentHTML", new Object[]{paramMarkupOutput, paramWebObjectInfo});
        }
        Tag tag = getTagsFactory().newTag("option");
        
        tag.addTextChild(ShortcutHelper.getEffectiveName(getAppContext(), paramWebObjectInfo));
        
        // only objects with both access bits granted get a selectable value
        if ((paramWebObjectInfo.getAccessGranted() & 0x80) > 0 &&
               (paramWebObjectInfo.getAccessGranted() & 0x40) > 0)
           tag.setAttribute("value", getObjectInfoParameter(paramWebObjectInfo));
        
        tag.render(paramMarkupOutput);
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "renderFolderContentHTML");
        }
    } 
    
    /**
     * The parent output comes first; the register-bone markup is appended after it, and only in
     * DHTML mode.
     */
    public void transformForRequestSuccessful(MarkupOutput paramMarkupOutput) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", paramMarkupOutput);
        }
        
        super.transformForRequestSuccessful(paramMarkupOutput);      
        if (isDhtml()) {
            renderRegisterBone(paramMarkupOutput);
        }
       
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }
        
    
    /**
     * Builds "ID~type~subtype~name~name" with the name XML-attribute-encoded and repeated; for an
     * object with ID "A1", type 4, subtype 1 and name "Sales" the result is "A1~4~1~Sales~Sales".
     */
    protected String getObjectInfoParameter(WebObjectInfo paramWebObjectInfo) {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getObjectInfoParameter", paramWebObjectInfo);
        }
        String objectInfo = null; 
        // For a shortcut, every field comes from its target, so the value identifies the target
        // object rather than the shortcut.
        if (paramWebObjectInfo instanceof WebShortcut) {
            WebObjectInfo target = ((WebShortcut)paramWebObjectInfo).getTarget();
            objectInfo = new StringBuffer().append(target.getID()).append("~").append(String.valueOf(target.getType())).append("~").append(String.valueOf(target.getSubType())).append("~").append(XMLUtils.encodeXMLAttribute(target.getName())).append("~").append(XMLUtils.encodeXMLAttribute(target.getName())).toString();
        }else {
            objectInfo = new StringBuffer().append(paramWebObjectInfo.getID()).append("~").append(String.valueOf(paramWebObjectInfo.getType())).append("~").append(String.valueOf(paramWebObjectInfo.getSubType())).append("~").append(XMLUtils.encodeXMLAttribute(paramWebObjectInfo.getName())).append("~").append(XMLUtils.encodeXMLAttribute(paramWebObjectInfo.getName())).toString();
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getObjectInfoParameter", objectInfo);
        }
        return objectInfo;
    }
    
    protected ArrayList getHiddenInputsEventList()
    {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getHiddenInputsEventList");
        }
      // Extends the list the parent builds, adding the modify-filter event after the inherited
      // events.
      ArrayList list = super.getHiddenInputsEventList();
      
      list.add(getModifyFilterEvent());       
      
      if (Log.logger.isLoggable(Level.FINE)) {
          Log.logger.exiting(CLASS_NAME, "getHiddenInputsEventList", list);
      }
      return list;
    }
    
    /**
     * Asks the bean for event 6004 with the create flag set; if that returns null, the request is
     * repeated on the next call.
     */
    protected WebEvent getModifyFilterEvent() {
        if (_modifyFilterEvent == null) {
            _modifyFilterEvent = _bean.getWebEvent(6004, true);
        }
        return _modifyFilterEvent;
    }
 
    protected String getFolderContentsSelectNameHTML() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getFolderContentsSelectNameHTML");
        }
        // Empty when there is no modify-filter event; otherwise the select is named after that
        // event's 6006 argument.
        String folderContentsName = "";
        if (getModifyFilterEvent() != null) {
            folderContentsName = getModifyFilterEvent().getArgumentName(6006);
        }
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getFolderContentsSelectNameHTML", folderContentsName);
        }
        return folderContentsName;
    }
    
    protected WebComponent getProjectBrowserBean() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME, "getProjectBrowserBean");
        }
        // Searches from the root of the folder bean's tree for a ProjectBrowser child; the found
        // component is kept for later calls.
        if (_projectBrowser == null) {
            _projectBrowser = getFolderBean().getRoot().getChildByClass(ProjectBrowser.class);
        }
        
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME, "getProjectBrowserBean", _projectBrowser);
        }
        return _projectBrowser;
    }
}
