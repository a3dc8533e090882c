package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;

/**
 * A mouse and focus listener for Buttons.
 * 
 *  
 * 
 */
public class MSTRButtonListener implements MouseListener, MouseMotionListener, FocusListener, Serializable {

	/**
	 * The reference to Abstract Button.
	 */
	AbstractButton oButton;
	
	/**
	 * The Abstract Button Model.
	 */
	ButtonModel oButtonModel;
	
	/**
	 * Constructs mouse listener for the button.
	 * 
	 * @param c <code>JComponent</code> - component for which this event occurs.
	 * 
	 */
	public MSTRButtonListener(JComponent c) {
			// The component must be an AbstractButton, or this cast throws ClassCastException.
			oButton = (AbstractButton) c;
			oButtonModel = oButton.getModel();
	}

	/**
	 * Invoked when the mouse has been moved on a component (with or without
	 * buttons no down).
	 */
	public void mouseMoved(MouseEvent e) { }

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on
	 * a component.
	 */
	public void mouseClicked(MouseEvent e) { }

	/**
	 * Invoked when a mouse button is pressed on a component and then dragged.
	 */
	public void mouseDragged(MouseEvent e) {
		// While dragging with the button held, the model stays armed only while the pointer is
		// inside the clip bounds, so releasing outside does not fire.
		if (oButtonModel.isPressed()) {
			Graphics oGraphics = oButton.getGraphics();
			if (oGraphics != null) {
				Rectangle tempRect = oGraphics.getClipBounds();
				if ((tempRect != null) && tempRect.contains(e.getPoint())) {
					// Arming while pressed lets the release fire the action.
					oButtonModel.setArmed(true);
				}
				else {
					oButtonModel.setArmed(false);
				}
			}
		}
	}

	/**
	 * Invoked when a mouse button has been pressed on a component. 
	 */
	public void mousePressed(MouseEvent e) {
		// Arm before press so the model is armed by the time it enters the pressed state.
		oButtonModel.setArmed(true);
		oButtonModel.setPressed(true);
	}

	/**
	 * Invoked when a mouse button has been released on a component.
	 */
	public void mouseReleased(MouseEvent e) {
		// With the standard ButtonModel, releasing while armed fires the action.
		oButtonModel.setPressed(false);
	}

	/**
	 * Invoked when the mouse enters a component.
	 */
	public void mouseEntered(MouseEvent e) {
		oButtonModel.setRollover(true);
	}

	/**
	 * Invoked when the mouse exits a component.
	 */
	public void mouseExited(MouseEvent e) {
		oButtonModel.setRollover(false);
	}

	/**
	 * Invoked when a component gains the keyboard focus.
	 */
	public void focusGained(FocusEvent e) {
		// Repaints at once so the focus dashes appear without waiting for a repaint request.
		Graphics g = oButton.getGraphics();    // paint the focus
		if ( g != null ) {
			oButton.paint(g);
		}
	}

	/**
	 * Invoked when a component loses the keyboard focus.
	 */
	public void focusLost(FocusEvent e) {
		Graphics g = oButton.getGraphics();    // paint the focus
		if ( g != null ) {
			oButton.paint(g);
		}
	}
}
