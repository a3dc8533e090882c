package com.ralrerix.web.objects;

/**
 * The sessions one user holds, one of which is the active one.
 */
public interface WebSessionInfoList {

    /**
     * @return the number of sessions in the list
     */
    public int size();

    /**
     * @param index the position of the session, from 0
     * @return the session at that position
     */
    public WebSessionInfo get(int index);

    /**
     * @return the active session, or null when none is active
     */
    public WebSessionInfo getActiveSession();

    /**
     * Makes the given session the active one.
     * @param session a session of this list
     */
    public void setActiveSession(WebSessionInfo session);
}
