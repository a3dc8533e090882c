package com.ralrerix.web.objects;

import java.util.Iterator;

public interface WebTokenStream {

    /**
     * Get an iterator for the collection of WebToken objects.
     * @return The collection iterator.
     */
    public Iterator<WebToken> getTokens();
}
