package com.ralrerix.web.objects;

import java.util.ArrayList;

/**
 * A member list of a fence (its users, projects or cluster nodes), which knows its fence.
 */
class FencePropertyList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    private final WebFenceImpl fence;

    FencePropertyList(WebFenceImpl fence) {
        this.fence = fence;
    }

    WebFenceImpl getFence() {
        return fence;
    }
}
