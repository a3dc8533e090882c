package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * The title information of each header position of a row or column axis, filled as the titles of
 * the axis are parsed. A title that spans several positions (one per attribute form shown) has
 * one entry per position.
 */
class TitleInfoCache {

    private final List<TitleInfo> infos = new ArrayList<TitleInfo>();

    /**
     * Returns the entry of a header position; throws IndexOutOfBoundsException for a position the
     * titles did not cover.
     */
    TitleInfo get(int position) {
        return infos.get(position);
    }

    boolean isEmpty() {
        return infos.isEmpty();
    }

    int size() {
        return infos.size();
    }

    void clear() {
        infos.clear();
    }

    /**
     * Adds the positions of a title: one per column of its span, each with the leaf subtitle
     * (attribute form) over that column, the leaves covering the span one after another.
     */
    void addTitle(WebTitleImpl title) {
        List subtitles = ((WebSubTitlesImpl) title.getGridSubTitles()).flatten();
        int span = Math.max(title.getSpan(), 1);
        int leaf = 0;
        int leafEnd = subtitles.isEmpty() ? 0 : Math.max(((WebSubTitle) subtitles.get(0)).getSpan(), 1);
        for (int i = 0; i < span; i++) {
            // past the end of a leaf, the next leaf covers the column; the last one covers the rest
            while (i >= leafEnd && leaf < subtitles.size() - 1) {
                leaf++;
                leafEnd += Math.max(((WebSubTitle) subtitles.get(leaf)).getSpan(), 1);
            }
            WebSubTitleImpl subtitle = subtitles.isEmpty() ? null : (WebSubTitleImpl) subtitles.get(leaf);
            infos.add(new TitleInfo(title, subtitle));
        }
    }

    void add(TitleInfo info) {
        infos.add(info);
    }
}
