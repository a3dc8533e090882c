package com.ralrerix.web.objects;

import java.util.Observable;

/**
 * Tells the observers of a browse path that the elements chosen along it changed.
 */
class WebBrowsePathObservable extends Observable {

    /**
     * Marks the path changed and tells every observer.
     */
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
