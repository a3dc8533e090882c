package com.ralrerix.web.app.transforms.contextmenus;

import com.ralrerix.web.app.Shortcut;

/**
 * Displays a context menu item that lets the user share a link to a folder object.
 */
public class FolderTreeShareLink extends FolderTreeExportLink {

    public FolderTreeShareLink(Shortcut definition) {
        super(definition);
    }

    protected String getJSCommand() {
        // Same JavaScript and parameters as the export link; only the bone method changes.
        return "showShareLink";
    }

}
