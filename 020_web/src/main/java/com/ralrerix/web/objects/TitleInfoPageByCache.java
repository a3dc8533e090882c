package com.ralrerix.web.objects;

/**
 * The title information of each page-by level: one entry per page title, in nesting order. A
 * page-by header shows one element of its unit, so forms do not add positions.
 */
class TitleInfoPageByCache extends TitleInfoCache {

    @Override
    void addTitle(WebTitleImpl title) {
        add(new TitleInfo(title, null));
    }
}
