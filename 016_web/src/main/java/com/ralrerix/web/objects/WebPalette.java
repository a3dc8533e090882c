package com.ralrerix.web.objects;

/**
 * A color palette (type 71). The colors are integer RGB values kept as strings.
 */
public interface WebPalette extends WebObjectInfo {

    public String[] getColors();

    public void setColors(String[] colors);
}
