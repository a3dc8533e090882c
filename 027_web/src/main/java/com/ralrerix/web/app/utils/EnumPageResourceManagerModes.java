package com.ralrerix.web.app.utils;

/**
 * The modes of a page's resource manager, as the page gives them from its
 * <code>use-resource-manager</code> setting ("off", "on", "renderInline").
 */
public interface EnumPageResourceManagerModes {

    /** No resource manager: resources are written where they are asked for. */
    public static final int PageResourceManagerOff = -1;

    /** Resources are collected and written once, later in the page. */
    public static final int PageResourceManagerDelayedRender = 0;

    /** Resources are collected and written in place, each only once. */
    public static final int PageResourceManagerRenderInline = 1;
}
