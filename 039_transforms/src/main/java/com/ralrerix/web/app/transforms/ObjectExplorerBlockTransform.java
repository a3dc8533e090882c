package com.ralrerix.web.app.transforms;

import com.ralrerix.utils.log.Level;
import com.ralrerix.web.app.ObjBrowserFolderLinks;
import com.ralrerix.webapi.StringWrapper;

import java.util.List;

/**
 * This class is responsible for taking care of dynamically generating the list
 * for the Object Explorer Block.
 * <p>
 */
public class ObjectExplorerBlockTransform extends FloatingEditorBlockTransform {

    private static final String CLASS_NAME = "com.ralrerix.web.app.transforms.ObjectExplorerBlockTransform";

    /** The links to directly show folders. */
    private List _links = null;

    /** A path based representation of the current folder. */
    private String _path = null;

    /**
     * Return the list of paths.
     * @param folderLevel Level of the folder that is the current folder
     * @return the flattened list of context folders
     */
    public List getFlattenedContextFolderList(int folderLevel) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME,
                    "getFlattenedContextFolderList");
        }

        // Built once per instance. folderLevel on later calls is ignored; if the build returns
        // null links, it is repeated on every call.
        if (_links == null) {
            buildFolderList(folderLevel);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "getFlattenedContextFolderList", _links);
        }

        return _links;
    }

    /**
     * This method will return a path for the current folder.
     *
     * @param folderLevel Level of the folder that is the current folder
     *
     * @return a path of the folder.
     */
    public String getCurrentFolderPath(int folderLevel) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME,
                    "getCurrentFolderPath");
        }

        // _links and _path are filled together, so either getter triggers the build for both.
        if (_path == null) {
            buildFolderList(folderLevel);
        }

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "getCurrentFolderPath", _path);
        }

        return _path;
    }

    /**
     * On demand building of the folder list. This allows the user to actually
     * ask for this more then once without having to rebuild the folder.
     * @param folderLevel Level of the folder that is the current folder
     */
    private void buildFolderList(int folderLevel) {
        if (Log.logger.isLoggable(Level.FINER)) {
            Log.logger.entering(CLASS_NAME,
                    "buildFolderList");
        }

        // Create a wrapper to return the value on from the static class.
        StringWrapper wrapper = new StringWrapper();

        // The wrapper receives the current folder path as an output value, read back just below.
        _links = ObjBrowserFolderLinks.getFlattenedContextFolderList(folderLevel,
                getAppContext(), getProjectID(), _bean, wrapper);

        _path = wrapper.toString();

        if (Log.logger.isLoggable(Level.FINE)) {
            Log.logger.exiting(CLASS_NAME,
                    "buildFolderList");
        }
    }
}
