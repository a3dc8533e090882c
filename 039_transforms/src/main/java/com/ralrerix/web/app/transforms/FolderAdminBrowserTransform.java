/*
 * Narrows a folder browser to objects of type 8 or 58, judging a type-18 shortcut by the type of
 * its target, and adds an admin script file. The same isObjectAvailable test decides which items
 * renderObject emits and what getFolderChildCount counts, so the rendered list and the count
 * agree. getSearchEvent adds the matching 8,58 type list to searches. renderList wraps the
 * parent's list in a div that carries a descriptor text, and in DHTML mode
 * transformForRequestSuccessful calls renderRegisterBone after the parent output, with bone
 * properties that gain the session's project ID when it can be read.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.StringUtils;
import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.utils.JsonGenerator;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;
import com.ralrerix.web.objects.WebShortcut;
import com.ralrerix.web.tags.Tag;

import java.util.Map;

public class FolderAdminBrowserTransform extends FolderProjectBrowserTransform
{
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderAdminBrowserTransform";

    public FolderAdminBrowserTransform()
    {
        // Overrides the inherited scriptClass value; initializeTransform adds the script file with
        // the same base name.
        this.scriptClass.setValue("mstrAdminBrowserImpl");
    }

    /**
     * Adds the admin browser script file.
     */
    public void initializeTransform(Transformable paramTransformable)
    {
        super.initializeTransform(paramTransformable);
        
        // Runs after the parent's setup, so this file is added alongside whatever the parent
        // registers rather than in its place.
        this.addDynamicScriptFile("mstrAdminBrowserImpl.js", "mstrAdminBrowserImplScript");
    }

    protected WebEvent getSearchEvent()
    {
        // A null event from the parent is returned unchanged, and no filter arguments are set on
        // it.
        WebEvent localWebEvent = super.getSearchEvent();
        if(localWebEvent != null)
        {
            // define the search filters: search by several object types
            localWebEvent.setArgumentValue(2026, String.valueOf(3));
            // The 8,58 list matches the two types isObjectAvailable accepts, so searches are
            // limited to the same types the browse list keeps.
            localWebEvent.setArgumentValue(2012, "8,58");
        }
        return localWebEvent;
    }
    
    protected String getJavascriptTyAttribute(WebObjectInfo paramWebObjectInfo)
    {
        // Returns "sf" for type 58 and null for every other type, including type 8.
        String ljsTY = null;
        switch(paramWebObjectInfo.getType()) {
            case 58:
                ljsTY = "sf";
                break;
        }
        return ljsTY;
    }

    /**
     * Render list
     * 
     * @param paramMarkupOutput
     */
    public void renderList(MarkupOutput paramMarkupOutput)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderList", paramMarkupOutput);
        }

        // start type checking div
        Tag ltagMainDiv = this.getTagsFactory().newDivTag();
        // The sty attribute and the descriptor 3487 text are set before the parent writes its
        // items into the div's content, so the text comes before the list.
        ltagMainDiv.setAttribute("sty", "fileList");     
        ltagMainDiv.addTextChild(getDescriptor(3487));

        // start rendering the items
        super.renderList(ltagMainDiv.getContent());
        // The div is rendered only after super.renderList has filled its content; rendering it any
        // earlier would write an empty wrapper.
        ltagMainDiv.render(paramMarkupOutput);

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderList");
        }
    }

    public void renderObject(MarkupOutput paramMarkupOutput, WebObjectInfo paramWebObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "renderObject", new Object[] {
                paramMarkupOutput, paramWebObjectInfo
            });
        }

        // render the object only if it has the requested type/subtype filter
        if (isObjectAvailable(paramWebObjectInfo))
        {
            super.renderObject(paramMarkupOutput, paramWebObjectInfo);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "renderObject");
        }
    }

    /**
     * Checks if object is of available type/subtype.
     */
    private boolean isObjectAvailable(WebObjectInfo paramWebObjectInfo)
    {
        // Null input gives false. A type-18 entry is cast to WebShortcut and judged by its target,
        // so a shortcut to a type-8 object passes. For example, types 8 or 58 give true, and type
        // 3 gives false.
        boolean retVal = false;
        if (paramWebObjectInfo != null)
        {
            WebObjectInfo lWebObjectInfo = paramWebObjectInfo;
            if (lWebObjectInfo.getType() == 18)
            {
                lWebObjectInfo = ((WebShortcut)lWebObjectInfo).getTarget();
            }
            retVal = lWebObjectInfo.getType() == 8 || lWebObjectInfo.getType() == 58;
        }
        return retVal;        
    }

    /**
     * Renders the beans
     * 
     * @param paramMarkupOutput
     */
    public void transformForRequestSuccessful(MarkupOutput paramMarkupOutput)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "transformForRequestSuccessful", paramMarkupOutput);
        }

        super.transformForRequestSuccessful(paramMarkupOutput);

        if(this.isDhtml()){
            // The bone is registered only in DHTML mode and only after the parent's output has
            // been written.
            renderRegisterBone(paramMarkupOutput);
        }

        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "transformForRequestSuccessful");
        }
    }

    protected void setBoneProperties(JsonGenerator json)
    {        
        // projectId is set only for a WebIServerSession. If getProjectID throws
        // WebObjectsException or setProperty throws IllegalArgumentException, the property is left
        // out and the parent's properties are still added.
        if (getFolderBean().getSessionInfo()  instanceof WebIServerSession)
        {                   
            try 
            {
                json.setProperty("projectId", ((WebIServerSession)getFolderBean().getSessionInfo()).getProjectID());
            } catch (IllegalArgumentException e) {
            } catch (WebObjectsException e) {
            }
        }
        
        super.setBoneProperties(json);                
    }
    
    protected int getFolderChildCount(WebFolder folder)
    {
        // Counts only children that pass isObjectAvailable. For example, a folder holding a type-8
        // object, a shortcut to a type-58 object and a type-3 object gives 2.
        int itemCount = 0;
        for (int i = 0; i < folder.size(); i++) 
        {
            if (isObjectAvailable(folder.get(i)))
            {
                    itemCount++;
            }
        }
        
        return itemCount;
    }
    
    public void renderClearSearch(MarkupOutput paramMarkupOutput)
    {
        // render hidden div with 'clear search' option
        Tag tag = getTagsFactory().newDivTag();
        tag.setId("clearSearch");
        // The clear-search container is written hidden with the id clearSearch. Its anchor's href
        // of # keeps a click on the same page.
        tag.setStyle("display: none;");
        Tag clearSearchTag = getTagsFactory().newAnchorTag();
        clearSearchTag.setAttribute("href", "#");
        clearSearchTag.setCssClass("mstrLink");
        clearSearchTag.addTextChild(getDescriptor(2902));
        tag.addChild(clearSearchTag);
        tag.render(paramMarkupOutput);
    }  
    
    /**
     * Adds object related html attributes to the map
     */
    public Map getObjectAttributes(WebObjectInfo paramWebObjectInfo)
    {
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.entering(CLASS_NAME, "getObjectAttributes", paramWebObjectInfo);
        }
        
        Map mapAttributes = super.getObjectAttributes(paramWebObjectInfo);
        
        // When getCssName gives a non-empty name, any class entry from the parent is replaced by
        // _cssPrefix plus that name. An empty name leaves the parent's class entry as it is.
        String classNameFromBean = getCssName(paramWebObjectInfo);
        if (StringUtils.isNotEmpty(classNameFromBean))
        {
            mapAttributes.put("class", _cssPrefix + classNameFromBean);
        }
        
        if (Log.logger.isLoggable(Level.FINE))
        {
            Log.logger.exiting(CLASS_NAME, "getObjectAttributes", mapAttributes);
        }
    
        return mapAttributes;
    }
}
