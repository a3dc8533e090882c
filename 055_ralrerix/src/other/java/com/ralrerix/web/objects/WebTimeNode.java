package com.ralrerix.web.objects;

/*
 * A <code>WebNode</code> object that represents document nodes whose text is a time.
 *
 * @see WebNode
 */
public interface WebTimeNode extends com.ralrerix.web.objects.WebNode {
    /*
     * Sets the time of this <code>WebTimeNode</code>.
     *
     * @param theTime The time to set to.
     */
    void setTime(String theTime);

    /*
     * Returns the time of this <code>WebTimeNode</code>.
     *
     * @return The time of this <code>WebTimeNode</code>.
     */
    String getTime();
}
