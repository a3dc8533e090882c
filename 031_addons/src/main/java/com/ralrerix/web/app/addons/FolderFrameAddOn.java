/*
 * Supplies a fixed description for this Add On and a setBeanName setter with an empty body; it
 * overrides no page hook here.
 */
package com.ralrerix.web.app.addons;

public class FolderFrameAddOn extends AbstractAppAddOn {

    public void setBeanName(String beanName) {
    }

    @Override
    public String getAddOnDescription() {
        return "This Add On is for optimization on the Shared Reports and My Reports pages. These pages contain two folderbeans - one each for the tree and the Icon/list view. This Add On prevents the CollectData call on folderbean for the tree in case the left toolbar is not visible";
    }
}
