/*
 * Int codes -1 to 2 for how a subtotal checkbox is shown; an int field left at its default of 0
 * reads as UnChecked, not Undefined.
 */
package com.ralrerix.web.app.beans;

/**
 * Subtotal checkbox display states
 * 
 *
 */
public interface EnumSubtotalCheckboxState {
    public static final int SubtotalCheckboxStateUndefined = -1;
    public static final int SubtotalCheckboxStateUnChecked = 0;
    public static final int SubtotalCheckboxStateChecked = 1;
    public static final int SubtotalCheckboxStateDisabled = 2;
	
}
