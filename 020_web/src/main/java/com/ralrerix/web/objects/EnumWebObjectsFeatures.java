package com.ralrerix.web.objects;

/**
 * The names of the features an object answers for in isFeatureAvailable: each needs an access
 * right on the object and, for changes, a privilege of the user.
 */
public interface EnumWebObjectsFeatures {

    public static final String WebObjectsFeatureObjectUpdate = "object-update";

    public static final String WebObjectsFeatureObjectCopy = "object-copy";

    public static final String WebObjectsFeatureObjectMove = "object-move";

    public static final String WebObjectsFeatureObjectDelete = "object-delete";

    public static final String WebObjectsFeatureObjectCreateShortcut = "object-create-shortcut";

    public static final String WebObjectsFeatureObjectBrowse = "object-browse";

    public static final String WebObjectsFeatureFolderAddChild = "folder-add-child";

    public static final String WebObjectsFeatureFolderRemoveChild = "folder-remove-child";
}
