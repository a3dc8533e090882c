package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;

/**
 * This class gets rounded-rectangle borders for buttons.
 * 
 */
public class MSTRButtonBorder extends AbstractBorder {

	// Get Default colors settings from Look And Feel classes.
	private static UIDefaults oSettingsTable = UIManager.getLookAndFeelDefaults();
	
	// Setting the curvature of the RoundRectangle Button border.
	private final int nRoundValue = oSettingsTable.getInt("RoundRectangle.Value");

	// Button Border instance.
	private static Border _oButtonBorder = new MSTRButtonBorder();
	
	// Internal insets of button. 
	private Insets _oBorderInsets = new Insets(5, 10, 5, 10);
	
	/**
	 * Default constructor of MSTRButtonBorder.
	 */
	public MSTRButtonBorder() { }
	
	/**
	 * Returns the button's Border instance.
	 * 
	 * @return <code>Border</code> border instance for button.
	 */
	public static Border getButtonBorder() {
		// One shared border instance; its insets and radius are fixed per look and feel load.
		return _oButtonBorder;
	}

	/**
	 * Returns the insets of the border
	 * 
	 * @param component The component for which this border insets value applies
	 * @return <code>Insets</code> the object which specifies the border's inside box edges
	 *
	 */	
	public Insets getBorderInsets(Component component) {
	        // The same Insets object is returned to every caller, so changing it changes every
	        // button using this border.
	        return _oBorderInsets;
	}
	
	/*
	 * Paints the border for the specified component within the specified position and size.
	 */
	public void paintBorder(Component component, Graphics g, int x, int y, int width, int height) {
		boolean bFocus = false;
		boolean bFill = false;
		int iOffset = 0;
				
		if (component instanceof AbstractButton) {
			AbstractButton oButton = (AbstractButton) component;
			ButtonModel oModel = oButton.getModel();
			if ((oModel.isPressed() && oModel.isArmed()) || (oButton.isFocusPainted() && oButton.hasFocus())) {
				bFocus = true;
			}
			if (component instanceof JButton) {
				bFocus = ((JButton) component).isDefaultButton();
			}
		}
		// Paint specified color.
		g.setColor(oSettingsTable.getColor("Button.highlight"));
		// Width and height minus 1 keep the outline stroke inside the component bounds.
		g.drawRoundRect(x, y, width - 1, height - 1, nRoundValue, nRoundValue);
	}
}
