/*
 * Consecutive int codes 0 to 3 for a subtotal's state; an int field left at its default of 0 reads
 * as InActive.
 */
package com.ralrerix.web.app.beans;

/**
 * Subtotal states
 * 
 *
 */
public interface EnumSubtotalState {
	public static final int SubtotalStateInActive     = 0;  // white
	public static final int SubtotalStateByPosition   = 1;  // 2D
	public static final int SubtotalStateAcrossLevel  = 2;  // 3D
	public static final int SubtotalStateGroupBy      = 3;  // 3D
	
}
