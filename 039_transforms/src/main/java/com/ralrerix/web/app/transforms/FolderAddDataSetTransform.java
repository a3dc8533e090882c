/*
 * Extends the project folder browser so that it can add a data set to the bean. It caches an
 * add-data-set event with preset arguments, clears that cache on each initialization, and includes
 * the event in the hidden-input event list. An onclick handler is attached only to objects, or
 * shortcut targets, of type 3.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebShortcut;

import java.util.ArrayList;
import java.util.HashMap;

public class FolderAddDataSetTransform extends FolderProjectBrowserTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderAddDataSetTransform";

    //Event which adds a data set to the bean
    private WebEvent _addDataSetEvent = null;

    public void initializeTransform(Transformable tran) {
        super.initializeTransform(tran);
        // Clearing the cache makes the next getAddDataSetEvent call fetch the event from the bean
        // just bound, not a previous one.
        this._addDataSetEvent = null;
    }
    
    /**
     * @see com.ralrerix.web.app.transforms.FolderProjectBrowserTransform#getHiddenInputsEventList()
     */
    protected ArrayList getHiddenInputsEventList() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.entering(CLASS_NAME,"getHiddenInputsEventList");
        }
        ArrayList eventList = super.getHiddenInputsEventList();

        // The event is added only when both it and the parent's list exist; otherwise the list is
        // returned unchanged, possibly null.
        if (getAddDataSetEvent() != null && eventList != null) {
            eventList.add(getAddDataSetEvent());
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,"getHiddenInputsEventList",eventList);
        }
        
        return eventList;
    }

    /**
     * Get the WebEvent that adds a data set to a bean.
     */
    protected WebEvent getAddDataSetEvent() {
        if (this._addDataSetEvent == null) {
            // The event's 2048032 argument is set to "" and its 2048033 argument to "3", but only
            // on the first successful fetch.
            this._addDataSetEvent = this._bean.getWebEvent(2048007, true);
            if (this._addDataSetEvent!=null) {
                this._addDataSetEvent.setArgumentValue(2048032, "");
                this._addDataSetEvent.setArgumentValue(2048033, String.valueOf(3));
            }
        }
        return this._addDataSetEvent;
    }

    /**
     * A shortcut whose target has type 3 gets the onclick, just like a direct type-3 object; no
     * onclick is set when the objectClickJS value is empty or the resolved type differs.
     */
    protected void setObjectClickJS(HashMap attributes, WebObjectInfo obj) {
        //Apply the on click attribute to the element
        String onClickJS = getStringValue(objectClickJS);
        if (onClickJS != null && onClickJS.length() > 0) {
            WebObjectInfo info = obj;
            // type 18 is a shortcut; resolve it to its target
            if (obj.getType() == 18) {
                info = ((WebShortcut)obj).getTarget();
            }

            if (info != null && info.getType() == 3) {
                attributes.put("onclick", onClickJS);
            }
        }
    }
}
