/*
 * Changes the folder explorer's submit script: instead of posting the form, it calls
 * ralrerix.createReportFromCube with the selectedObjectID value as dsid and the form itself, then
 * returns false.
 */
package com.ralrerix.web.app.transforms;

/**
 * Extension to FolderObjectExplorerTransform to support CubeExplorer
 *
 *
 */
public class CubeExplorerForViewReportTransform extends
    FolderObjectExplorerTransform {

    private final static String CLASS_NAME = "com.ralrerix.web.app.transforms.CubeExplorerForViewReportTransform";

    protected String getOnSubmitJS() {
        return "var me = this;" +
                "ralrerix.createReportFromCube({" +
                "dsid:getObj('selectedObjectID').value, " +
                "form: me});" +
                "return false;";
    }
}
