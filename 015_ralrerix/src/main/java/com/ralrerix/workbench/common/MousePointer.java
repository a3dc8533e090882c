package com.ralrerix.workbench.common;

import java.awt.Cursor;
import java.awt.Window;

/**
 * This class manages the setting and restoring of the mouse pointer for a
 * particular window.  When the object is created, the cursor type that is
 * specified in the constructor is set at the window and when the
 * RestoreCursor is called, the cursor is set back to the cursor that existed
 * when the object was created.
 */
public class MousePointer {
    /**
     * Captured once at construction; RestoreCursor always goes back to this cursor, not to an
     * intermediate one.
     */
    private Cursor _oldMousePointer = null;

    /**
     * A null window is allowed, and every cursor method then does nothing.
     */
    private Window _oWindow = null;

    /** This is a enumeration for the arrow cursor type.  This is the normal
     * cursor.*/
    public static final int enumDefault = 0;

    /** This is a enumeration for the hourglass cursor.  This lets the user
     * know that something is being processed.*/
    public static final int enumHourGlass = 1;

    /**
     * This is the constructor of the MousePointer class.
     * @param oWindow This is the Window that the new cursor will be set on.
     * @param mousePointer This is the enumeration of the cursor type that
     * the cursor should be set to.
     */
    public MousePointer(Window oWindow, int mousePointer) {
        _oWindow = oWindow;

        if (_oWindow != null) {
            _oldMousePointer = _oWindow.getCursor();
        }
        SetCursor(mousePointer);
    }

    /**
     * This is a method that is used to set a new mouse pointer on the
     * window.
     * @param mousePointer integer value of mouse pointer to set the window to
     */
    public void SetCursor(int mousePointer) {
        // Values other than enumDefault and enumHourGlass are ignored and leave the cursor as it
        // is.
        switch (mousePointer) {
            case enumDefault:
                if (_oWindow != null) {
                    Cursor oCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                    _oWindow.setCursor(oCursor);
                }
                break;

            case enumHourGlass:
                if (_oWindow != null) {
                    Cursor oCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
                    _oWindow.setCursor(oCursor);
                }
                break;
        }
    }

    /**
     * This is a method that is used to restore the old mouse pointer on the
     * window.
     */
    public void RestoreCursor() {
        if (_oWindow != null) {
            // Calling this several times is harmless, since it reapplies the same saved cursor
            // each time.
            _oWindow.setCursor(_oldMousePointer);
        }
    }
}
