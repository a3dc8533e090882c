package com.ralrerix.web.app.tasks;

/**
 * The bean task that browses a folder through a FolderBean: its bean, events and style come from
 * its configuration file like any BeanTask. Tasks that answer a folder browse in another form
 * extend it and override how the result is serialized.
 */
public class FolderBrowseTask extends BeanTask {
}
