package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.ButtonUI;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * A rounded-rectangle <code>JButton</code> UI delegate.
 * 
 *  
 * 
 */

public class MSTRButtonUI extends ButtonUI {
    
    // Default colors settings from UIDefaults class.
    private static final UIDefaults oSettingsTable = UIManager.getLookAndFeelDefaults();
    
    // Setting the curvature of the RoundRectangle Button body.
    private final int nRoundValue = oSettingsTable.getInt("RoundRectangle.Value");

	// The MSTR Button UI listener class.
    protected MSTRButtonListener _oListener;

	// The shared MSTR Button UI instance.
    protected static ButtonUI buttonUI;    

    // Gap between the text and the icon of the Button.
	protected static final int textIconGap = 3;

	// The compound default border.
	private static final Border defaultBorder = new CompoundBorder(MSTRButtonBorder.getButtonBorder(), BorderFactory.createEmptyBorder() );

    /**
     * Returns the shared MSTR Button UI interface object.
     * 
     * @param c <code>JComponent</code> - component for which this event occurs.
     * @return  <code>ComponentUI</code> the shared button UI instance.
     * 
     */
    public static ComponentUI createUI(JComponent c) {
            // All buttons share one UI instance, created on first use.
            if (buttonUI == null) {
                    buttonUI = new MSTRButtonUI();
            }
            return buttonUI;
    }    

    /**
     * Configures the specified component appropriate for the look and feel.
     * This method is invoked when the <code>ComponentUI</code> instance is being installed
     * as the UI delegate on the specified component. 
     * 
     * @param c <code>JComponent</code> - component for which this event occurs.
     * 
     */
    public void installUI(JComponent c) {
            // Listeners are added here and removed again in uninstallUI.
            _oListener = new MSTRButtonListener(c);
            c.addMouseListener(_oListener);
            c.addMouseMotionListener(_oListener);
            c.addFocusListener(_oListener);
            c.setFont(oSettingsTable.getFont("Button.font"));	

            // Give the JButton the default button border as a default, re-giving individual
            // JButtons their own borders will override the button border - setBorder()
			// will not overwrite if the JButton is installed with a border already.
            if (c.getBorder() == null) {
            		// Only buttons without a border get the default one, so a border set earlier
            		// is kept.
            		c.setBorder(defaultBorder);
            }
    }

    /**
     * Reverses configuration which was done on the specified component during installUI.
     * This method is invoked when this <code>ComponentUI</code> instance is being removed
     * as the UI delegate for the specified component. 
     *
     * @param c <code>JComponent</code> - component for which this event occurs.
     */
    public void uninstallUI(JComponent c) {
            c.removeMouseListener(_oListener);
            c.removeMouseMotionListener(_oListener);
            c.removeFocusListener(_oListener);
    		// Only the default border is cleared; a border the caller set is left in place.
    		if (c.getBorder() == defaultBorder)
    				c.setBorder(null);
    }

    
     /**
     * Paints the specified component appropriately for the look and feel. 
     *
     * @param g <code>Graphics</code> -  with content for the passed component.
     * @param c <code>JComponent</code> -  to be used in the operation.
     */
    public void paint(Graphics g, JComponent c) {
    		AbstractButton b = (AbstractButton) c;
            ButtonModel model = b.getModel();

            Dimension size = b.getSize();
            FontMetrics fm = g.getFontMetrics();
            int offset = 0;
 
            // The layout area is the whole button with no border insets taken off.
            Rectangle viewRect = new Rectangle(size); 
            Rectangle iconRect = new Rectangle();
            Rectangle textRect = new Rectangle();

            String text = SwingUtilities.layoutCompoundLabel(
                    fm, b.getText(), b.getIcon(),
                    b.getVerticalAlignment(), b.getHorizontalAlignment(),
                    b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
                    viewRect, iconRect, textRect, textIconGap);

			// color should reflect the state of the button
			// check if armed - check if pressed - choose color accordingly
			if ((model.isArmed() && model.isPressed())) {
				// Offset stays 0, so pressed text and icon do not shift.
				offset = 0;	// add to offset if want text to move
			}

			// Opaque buttons use their own background whether pressed or not; non-opaque ones
			// switch to Button.shadow while pressed.
			if (c.isOpaque()) {
				if (!model.isPressed()){
						g.setColor(b.getBackground());
				}
				else {
					g.setColor(b.getBackground());
				}
			} else {
					if (!model.isPressed()){
						g.setColor(oSettingsTable.getColor("Button.background"));
					}
					else {
						g.setColor(oSettingsTable.getColor("Button.shadow"));
					}
			}

			// Paint Round Rectangle button icon and background
			g.fillRoundRect(0, 0, size.width, size.height, nRoundValue, nRoundValue);

			if (b.getIcon() != null) {
				Icon oButtonIcon = null;
				if (!model.isEnabled()) {
						oButtonIcon = b.getDisabledIcon();
				} else if (model.isPressed() && model.isArmed()) {
						oButtonIcon = b.getPressedIcon();
				} else if (model.isRollover()) {
						oButtonIcon = b.getRolloverIcon();
				}
				
				
				// When no state-specific icon is set, the plain icon is used.
				if (oButtonIcon == null) {
						oButtonIcon = b.getIcon();
				}
				if (model.isPressed() && model.isArmed()) {
						oButtonIcon.paintIcon(c, g, iconRect.x + offset, iconRect.y + offset );
				} else {
						oButtonIcon.paintIcon(c, g, iconRect.x, iconRect.y );
				}
			}

			// Draw the Text within the button
			if ((text != null) && (text.length() != 0)) {
					if (model.isEnabled()) {
							g.setColor(b.getForeground());
							BasicGraphicsUtils.drawString(g, text, model.getMnemonic(), 
									textRect.x + offset, 
									textRect.y + fm.getAscent() + offset);
					}
					else {
							// Disabled text is drawn twice, a lighter copy and then a darker one
							// shifted up-left by 1, for an etched look.
							g.setColor(b.getBackground().brighter());
									BasicGraphicsUtils.drawString(g, text, model.getMnemonic(), 
											textRect.x, 
											textRect.y + fm.getAscent());
							g.setColor(b.getBackground().darker());
									BasicGraphicsUtils.drawString(g, text, model.getMnemonic(), 
											textRect.x - 1, 
											textRect.y + fm.getAscent() - 1);
					}
			}

			// Draw the Dashed line
			if (b.isFocusPainted() && b.hasFocus()) {
					paintFocus(g, b, viewRect, textRect, iconRect);
			}        	
    }

    protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect){
        g.setColor(oSettingsTable.getColor("Button.focus"));
			// intvalue sets the distance to borders
        int intvalue = 3;
		// Inset by 3 on each side; an 80x25 button gets a dashed rect at (3,3) of size 74x19.
		BasicGraphicsUtils.drawDashedRect(g, viewRect.x + intvalue, viewRect.y + intvalue, viewRect.width - intvalue*2, viewRect.height - intvalue*2);
    }

}
