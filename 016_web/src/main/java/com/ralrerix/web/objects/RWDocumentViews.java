/*
 * An ordered list of a document's views with a current position that callers can read and move.
 */
package com.ralrerix.web.objects;

import java.util.Iterator;

public interface RWDocumentViews {

    public int getCurrentIndex();

    public void setCurrentIndex(int index);

    public Iterator<RWDocumentView> iterator();

    public RWDocumentView get(int index);

    public int indexOf(RWDocumentView docView);

    public int size();
}
