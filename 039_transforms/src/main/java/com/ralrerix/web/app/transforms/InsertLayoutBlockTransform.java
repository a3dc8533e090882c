/*
 * Lists the children of the folder behind the bound folder bean as WebObjectInfo entries.
 * initializeTransform must run before getFolderContents, since it sets the folder bean that the
 * fetch reads. The child units are fetched once and cached; each call then copies them into a new
 * list. If the fetch fails, a warning is logged and an empty list comes back.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebBeanException;
import com.ralrerix.web.objects.WebDisplayUnits;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

import java.util.ArrayList;
import java.util.List;

public class InsertLayoutBlockTransform extends ObjectExplorerBlockTransform {
        
    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.InsertLayoutBlockTransform";

    private FolderBean _fb;
    /**
     * Cached child units, null until a fetch succeeds, so a failed fetch is tried again on the
     * next call.
     */
    private WebDisplayUnits _itemsList;
    
    /* (non-Javadoc)
     * @see com.ralrerix.web.transform.Transform#initializeTransform(com.ralrerix.web.beans.Transformable)
     */
    @Override
    public void initializeTransform(Transformable transformable) {
        super.initializeTransform(transformable);
        // The cast holds only for a FolderBean, the type getSupportedBeanType reports; any other
        // bean throws ClassCastException.
        this._fb = (FolderBean)transformable;
    }

    /**
     * The corresponding bean for this transform.
     *
     * @return Class - FolderBean.class
     */
    @Override
    public Class getSupportedBeanType(){
        if (Log.logger.isLoggable(Level.FINE)){
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType", "Property value", FolderBean.class);
        }
        return FolderBean.class;
    }

    /**
     * List all objects in the folder
     * 
     * @return List
     */
    public List<WebObjectInfo> getFolderContents(){
        // A new list on every call, so callers can add to or remove from it without changing the
        // cached units.
        ArrayList list = new ArrayList();
        if (this._itemsList == null){
            try {
                this._itemsList = this._fb.getFolderObject().getChildUnits();
            } 
            catch (WebObjectsException e){
                Log.logger.logp(Level.WARNING,
                             CLASS_NAME, 
                             "getFolderContents",
                             "Could not obtain list of children to display for this folder: " + e.getMessage(),
                             e);
            } 
            catch (WebBeanException e){
                Log.logger.logp(Level.WARNING,
                             CLASS_NAME, 
                             "getFolderContents",
                             "Could not obtain list of children to display for this folder: " + e.getMessage(),
                             e);
            }
        }
        // Still null here means the fetch failed, so the list stays empty.
        if (this._itemsList != null){
            // Each unit is cast and copied in order; for example, three child units give a list of
            // three entries.
            for (int i = 0; i < this._itemsList.size(); i++){
                list.add((WebObjectInfo)this._itemsList.get(i));
            }
        }
        return list;
    }
}
