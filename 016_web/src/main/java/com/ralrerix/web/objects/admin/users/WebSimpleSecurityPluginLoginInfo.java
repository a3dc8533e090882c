package com.ralrerix.web.objects.admin.users;

/**
 * The identifier a user has in a security plug-in.
 */
public interface WebSimpleSecurityPluginLoginInfo {

    public String getUid();
}
