/*
 * Declares a persistable collection of WebThreshold objects reached by string id or by integer
 * position. Entries are added, removed, reordered or copied in from another collection, and a
 * modification flag can be read.
 */
package com.ralrerix.web.objects;

import java.util.Enumeration;

public interface WebThresholds extends com.ralrerix.utils.serialization.Persistable {

    public int size();

    public WebThreshold add(String id);

    public WebThreshold add(String sId, WebThreshold sourceThreshold);

    public void reorder(String[] keys);

    public WebThreshold remove(String id);

    public void clear();

    public WebThreshold get(String id);

    public WebThreshold get(int i);

    public Enumeration elements();

    public void populate(WebThresholds src);

    public WebThresholds createCopy();

    public boolean isModified();
}
