package com.ralrerix.web.objects;

public interface RWDocumentView {

    public String getName();

    public int getDensity();

    /**
     * Position is looked up in the owning definition's view list on each call, so it is -1 if this
     * view is not in that list.
     */
    public int getIndex();

    public int getOrientation();

    public int getResolutionX();

    public int getResolutionY();
}
