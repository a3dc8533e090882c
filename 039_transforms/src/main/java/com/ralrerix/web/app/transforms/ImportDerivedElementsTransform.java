/*
 * Extends the folder object explorer for importing derived elements. In DHTML mode it loads the
 * editor script and wires the search box's keydown to the bone's checkForFormSubmit.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.Transformable;
import com.ralrerix.web.tags.Tag;

public class ImportDerivedElementsTransform extends FolderObjectExplorerTransform {
	private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ImportDerivedElementsTransform";
	
	@Override
	public void initializeTransform(Transformable model) {
        super.initializeTransform(model);
        
        if (isDhtml()) {
            getClientSideHelper().addScriptDependency("importDerivedElementsEditor.js", "importDerivedElementsEditorImplScript");
        }
    }
	
    @Override
    protected Tag getSearchBox() {
    	Tag out = super.getSearchBox();

    	if (isDhtml()) {
    		// arguments[0] hands the key event to the bone, and the handler's return value decides
    		// whether the keydown goes ahead.
    		out.setAttribute("onkeydown", "return ralrerix.bone('" + getID() + "').checkForFormSubmit(arguments[0]);");
    	}

        return out;
    }
}
