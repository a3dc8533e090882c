package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPasswordField;

/**
 * <B>Responsibilities:</B>
 * <OL>
 * <LI>Provides a standard formatted JPasswordField Component.</LI>
 * <LI>Fires ActionEvents whenever the text changes inside of the JPasswordField.</LI>
 * </OL>
 * 
 * @see javax.swing.JPasswordField
 */
public class GUISettingTextPassword
    extends JPasswordField
    implements KeyListener, IGUISetting {

    private boolean _bFiringActionEvent = false;
    private String _sParentCaption = "";

    public GUISettingTextPassword(ActionListener listener) {

        // Resource the form.
        try {
            // If initialisation fails the exception is only printed, and the white background
            // below is skipped.
            jbInit();
            this.setBackground(Color.white);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.addActionListener(listener);
    }

    /**
     * jbInit does just what the name implies, it sets the app to its initial
     * starting point.
     */
    private void jbInit() throws Exception {
        this.setFont(GUIUtilities.getFont());

        // Create the various listeners needed for this panel.
        this.addKeyListener(this);
        this.addFocusListener(new PanelFocusListener());
    }

    public void setText(String text) {
        super.setText(text);
        FireActionEvent(null);
    }

    private void setFocusToText() {
        super.requestFocus();
        // Selects the whole password on focus so that typing replaces it.
        super.selectAll();
    }

    public void requestFocus() {
        setFocusToText();
    }

    protected void FireActionEvent(KeyEvent e) {
        if (!_bFiringActionEvent) {
            _bFiringActionEvent = true; // Prevents Bubble up effect.

            ActionEvent actionEvent = null;

            // Grab ActionListener objects and fire them.
            Object[] listeners = this.listenerList.getListenerList();
            // Listener pairs are walked from the end, so the newest listener is notified first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    // Lazily create the event.
                    if (actionEvent == null) {
                        actionEvent = new ActionEvent(this,
                            ActionEvent.ACTION_LAST, getActionCommand(e));
                    }

                    ((ActionListener) listeners[i + 1])
                        .actionPerformed(actionEvent);
                }
            }

            // Reset the variable flag.
            // ************KEEP THIS AFTER ALL INBEDDED FUNCTIONS*************
            _bFiringActionEvent = false;
        }
    }

    //This is the event that is fired instead of the default action command
    //This is how we know the Enter button was pressed.
    public String getActionCommand(KeyEvent e) {
        if (e != null && e.getKeyCode() == KeyEvent.VK_ENTER) {
            return "VK_ENTER";
        } else {
            // This command differs from the text field's, so a shared listener can tell the two
            // sources apart.
            return "GUITextPasswordChanged";
        }

    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        // Fires on every key release, including keys that don't change the text, with the key's
        // code carried into the command.
        FireActionEvent(e);
    }

    public void setParentCaption(String parentCaption) {
        _sParentCaption = parentCaption;
    }

    public String getParentCaption() {
        return _sParentCaption;
    }

    /**
     * Inner class used to trap the FocusGain event.
     */
    public class PanelFocusListener implements FocusListener {
        public void focusGained(FocusEvent e) {
            GUISettingTextPassword.this.setFocusToText();
        }

        public void focusLost(FocusEvent e) {
        }
    }
}
