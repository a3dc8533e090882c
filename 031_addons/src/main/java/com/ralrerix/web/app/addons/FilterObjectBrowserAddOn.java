package com.ralrerix.web.app.addons;

/**
 * Object browser Add On that restricts the types shown, with the same
 * behaviour as FolderProjectBrowserAddOn.
 *
 */
public class FilterObjectBrowserAddOn extends FolderProjectBrowserAddOn {
}
