/*
 * Deprecated; its only override passes initialization straight to the object-explorer parent, so
 * it renders exactly as that parent does.
 */
package com.ralrerix.web.app.transforms;

import com.ralrerix.web.beans.Transformable;

@Deprecated
public class FolderAddDataSetExplorerTransform extends FolderObjectExplorerTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.FolderAddDataSetExplorerTransform";

    public void initializeTransform(Transformable tran) {
        super.initializeTransform(tran);
    }

}
