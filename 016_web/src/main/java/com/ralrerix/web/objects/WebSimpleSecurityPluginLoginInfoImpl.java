package com.ralrerix.web.objects;

import com.ralrerix.web.objects.admin.users.WebSimpleSecurityPluginLoginInfo;

/**
 * The simple security plug-in login of a user: the uid the plug-in knows the user by, kept on the
 * user itself so that it is read and saved with the user's XML.
 */
class WebSimpleSecurityPluginLoginInfoImpl implements WebSimpleSecurityPluginLoginInfo {

    private WebUserEntityImpl user;

    WebSimpleSecurityPluginLoginInfoImpl(WebUserEntityImpl user) {
        this.user = user;
    }

    public String getUid() {
        return user.getSimpleSecurityPluginUid();
    }
}
