package com.ralrerix.web.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the sessions of a list in the order they were added. Each session added gets a key of its
 * own, unique in the list, unless it is added with the key it was saved with.
 */
class WebSessionInfoListImpl implements WebSessionInfoList {

    protected WebObjectsFactory factory;

    private final List<WebSessionInfoImpl> sessions = new ArrayList<WebSessionInfoImpl>();

    private WebSessionInfo activeSession;

    /** The key the next session added without one gets. */
    private int nextKey = 1;

    WebSessionInfoListImpl(WebObjectsFactory factory) {
        this.factory = factory;
    }

    public int size() {
        return sessions.size();
    }

    public WebSessionInfo get(int index) {
        return sessions.get(index);
    }

    public WebSessionInfo getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(WebSessionInfo session) {
        activeSession = session;
    }

    /**
     * Adds the session with a new key.
     */
    void add(WebSessionInfoImpl session) {
        add(session, nextKey);
    }

    /**
     * Adds the session with the given key; later sessions added without a key get higher keys.
     */
    void add(WebSessionInfoImpl session, int key) {
        session.setKey(key);
        sessions.add(session);
        if (key >= nextKey) {
            nextKey = key + 1;
        }
    }

    /**
     * Removes the session; when it was the active one, none is active afterwards.
     */
    void remove(WebSessionInfo session) {
        sessions.remove(session);
        if (activeSession == session) {
            activeSession = null;
        }
    }

    /**
     * Removes all the sessions; none is active afterwards.
     */
    void reset() {
        sessions.clear();
        activeSession = null;
    }
}
