package com.ralrerix.web.beans;

/**
 * Converts between the view modes of a view bean (1 grid, 2 graph, 3 grid and graph) and the
 * display modes of report and document definitions and drill paths (1 grid, 2 graph, 7 grid and
 * graph).
 */
public class ViewDisplayModeHelper {

    private ViewDisplayModeHelper() {
    }

    /**
     * @return the display mode for the view mode; the grid display mode for any view mode other
     *         than graph or grid and graph
     */
    public static int view2DisplayMode(int viewMode) {
        switch (viewMode) {
            case 2:
                return 2;
            case 3:
                return 7;
            default:
                return 1;
        }
    }

    /**
     * @return the view mode for the display mode; the grid view mode for any display mode other
     *         than graph or grid and graph
     */
    public static int display2ViewMode(int displayMode) {
        switch (displayMode) {
            case 2:
                return 2;
            case 7:
                return 3;
            default:
                return 1;
        }
    }
}
