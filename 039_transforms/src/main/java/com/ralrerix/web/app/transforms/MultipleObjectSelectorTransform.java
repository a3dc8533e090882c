/*
 * Editor transform for an ObjectSelectionBean. It renders a folder browser whose object clicks
 * call this component's client-side addToSelection, and a select list of the current selections.
 * initializeWebComponent stores the bean in a field that renderBrowser and renderCurrentSelections
 * dereference, so it must run before either of them. renderEditorContents draws the browser only
 * when renderLayout returns false.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.WebAppException;
import com.ralrerix.web.app.beans.ObjectSelectionBean;
import com.ralrerix.web.app.gui.Editor;
import com.ralrerix.web.beans.FolderBean;
import com.ralrerix.web.beans.MarkupOutput;
import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.beans.WebEvent;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.tags.SelectTag;
import com.ralrerix.web.tags.Tag;
import com.ralrerix.web.transform.FormalParameters;
import com.ralrerix.web.transform.LayoutTransform;

public class MultipleObjectSelectorTransform extends AbstractEditorTransform implements LayoutTransform{

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.MultipleObjectSelectorTransform";

    private ObjectSelectionBean _objSelectionsBean;

    public String getDescription() {
        return "This transform is used to generate the object selections bean for the prompt editing/creation";
    }

    @Override
    public void initializeTransform(Transformable inTransformable) {
        super.initializeTransform(inTransformable);
        // Set after the parent's initialization, so this client script class is the value left in
        // place.
        scriptClass.setValue("mstrPromptMultipleObjSelectorImpl");

    }

    @Override
    public void renderEditorContents(MarkupOutput mo) {
        if(!this.renderLayout(mo)) {
            renderBrowser(mo);
        }

    }

    /**
     * render the folder browser
     * @param output
     */
    public void renderBrowser(MarkupOutput output) {

        try {
            FolderBean fb = _objSelectionsBean.getFolderBean();
            if(fb != null) {
                // This changes a formal parameter on the folder bean's transform itself. The click
                // handler is installed only when that transform declares "objectClickJS".
                FormalParameters folderParams = fb.getTransformInstance().getTransform().getFormalParams();

                // register the event handlers
                if (folderParams.containsFormalParameter("objectClickJS")) {
                    // If getID returned "X1", the handler would be
                    // "ralrerix.bone('X1').addToSelection(this);".
                    folderParams.getFormalParameter("objectClickJS").setValue(
                            "ralrerix.bone('" + this.getID() + "').addToSelection(this);");
                }
                // A null folder bean renders nothing. Only the three exception types caught below
                // are handled here; others propagate to the caller.
                output.append(fb.generateOutput());
            }
        } catch (WebAppException e) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBrowser", e.getMessage());
        } catch (IllegalArgumentException x) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBrowser", x.getMessage());
        }  catch (IllegalStateException ise) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderBrowser", ise.getMessage());
        }
    }

    /**
     * render Current Selections
     * @param output
     */
    public void renderCurrentSelections(MarkupOutput output) {
        SelectTag selectTag = getTagsFactory().newSelectTag();
        selectTag.setId("selectedList");
        selectTag.setCssClass("mstrSelectCurrentObject");
        // The list shows 11 rows at once.
        selectTag.setAttribute("size", "11");
        try {
            WebFolder currentSelections = _objSelectionsBean.getCurrentSelections();
            for ( int i = 0; i < currentSelections.size(); i++) {
                Tag optionTag = selectTag.addChild("option");
                WebObjectInfo objInfo = currentSelections.get(i);
                optionTag.addTextChild(objInfo.getDisplayName());
                optionTag.setId(objInfo.getID());
                // The option value joins ID and type with "~". For example, ID "ABC" with type 8
                // gives "ABC~8".
                optionTag.setAttribute("value", objInfo.getID() + "~" + objInfo.getType());
            }
        } catch (WebAppException wae) {
            Log.logger.logp(Level.WARNING, CLASS_NAME, "renderCurrentSelections", wae.getMessage());
        }

        // Reached even after a WebAppException, so the select is rendered with whatever options
        // were added before the failure.
        selectTag.render(output);

    }

    
    @Override
    public void initializeWebComponent(Transformable inBean) {
    	// The field is assigned before delegating, so it is already set while the parent
    	// initialization runs.
    	_objSelectionsBean = (ObjectSelectionBean) inBean;
        super.initializeWebComponent(inBean);

    }
    
    @Override
    @SuppressWarnings("unchecked")
    public Class getSupportedBeanType() {
        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.logp(Level.FINE, CLASS_NAME, "getSupportedBeanType",
                "Property value", ObjectSelectionBean.class);
        }
        return ObjectSelectionBean.class; 
    }

    @Override
    protected void initEditor(Editor editor) {
        super.initEditor(editor);
        
        // Event 3046 is looked up on the parent's _bean. The editor's help event is set only when
        // that lookup returns an event.
        WebEvent helpEvent = _bean.getWebEvent(3046);
        if (helpEvent != null) { // could possibly be null
            editor.setHelpEvent(helpEvent);
        }
        
    }

}
