package com.ralrerix.web.app.utils;

import com.ralrerix.utils.xml.XMLBuilder;
import com.ralrerix.web.app.beans.AppContext;
import com.ralrerix.web.app.transforms.FolderPathRenderHelper;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.WebFolder;
import com.ralrerix.web.objects.WebIServerSession;
import com.ralrerix.web.objects.WebObjectInfo;
import com.ralrerix.web.objects.WebObjectsException;

/**
 * Writes the folder path of an object as XML: one "fd" element per folder from the root down, with
 * its ID, type and display name. Hidden folders and folders the user can't see are left out; special
 * folders, such as the root or the shared reports, get their display name.
 */
public class ObjectPathHelper {

    private ObjectPathHelper() {
    }

    /**
     * Writes the folders holding the object, and the object itself when it is a folder.
     *
     * @param xml The XML the path is written to
     * @param objectInfo The object
     * @param appContext The application context, which names the special folders
     * @throws WebObjectsException If the folders can't be read
     */
    public static void renderObjectPath(XMLBuilder xml, WebObjectInfo objectInfo, AppContext appContext) throws WebObjectsException {
        if (objectInfo == null) {
            return;
        }
        String projectName = getProjectName(appContext);
        SimpleList ancestors = objectInfo.getAncestors();
        for (int i = 0; ancestors != null && i < ancestors.size(); i++) {
            Object ancestor = ancestors.item(i);
            if (ancestor instanceof WebFolder) {
                renderFolder(xml, (WebFolder) ancestor, appContext, projectName);
            }
        }
        if (objectInfo instanceof WebFolder) {
            renderFolder(xml, (WebFolder) objectInfo, appContext, projectName);
        }
    }

    private static void renderFolder(XMLBuilder xml, WebFolder folder, AppContext appContext, String projectName) throws WebObjectsException {
        String name = FolderPathRenderHelper.getSpecialFolderName(folder, appContext, folder.isRoot(), projectName);
        if (name == null) {
            name = folder.getDisplayName();
        }
        if (FolderPathRenderHelper.isHiddenFolder(folder, name) || !FolderPathRenderHelper.isShowFolderName(folder)) {
            return;
        }
        xml.addChild("fd");
        xml.addAttribute("id", folder.getID());
        xml.addAttribute("tp", folder.getType());
        xml.addAttribute("n", name);
        xml.closeElement();
    }

    private static String getProjectName(AppContext appContext) {
        if (appContext == null || appContext.getAppSessionManager() == null) {
            return null;
        }
        WebIServerSession session = appContext.getAppSessionManager().getActiveSession();
        return session != null ? HTTPHelper.getProjectAlias(session) : null;
    }
}
