package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.Utilities;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.border.Border;

/**
 * <B>Responsibilities:</B>
 * <OL>
 * <LI>Provides a standard formatted JTextField Component.</LI>
 * <LI>Fires ActionEvents whenever the text changes inside of the JTextField.
 * Provides the ability to add numbers only to the text field.</LI>
 * </OL>
 * 
 * @see javax.swing.JTextField
 */
public class GUISettingTextField
    extends JTextField
    implements KeyListener, IGUISetting {
    /**
     * Stops listeners that call setText during notification from starting a second notification.
     */
    private boolean _bFiringActionEvent = false;
    private String _sParentCaption = "";
    private boolean _bNumbersOnly = false;
    /**
     * A value of zero or less means no length limit.
     */
    private int _nMaxLenght = -1;

    public GUISettingTextField(ActionListener listener) {
        InitComponent(listener);
    }

    public GUISettingTextField(ActionListener listener, String sText) {
        InitComponent(listener);
        // Goes through the overridden setText, so the max length is applied and listeners are
        // notified.
        super.setText(sText);
    }

    private void InitComponent(ActionListener listener) {
        // Resource the form.
        try {
            jbInit();
            // The background is set inside the try, so it is skipped if jbInit throws.
            this.setBackground(Color.white);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener becomes a normal JTextField action listener, which also receives the
        // field's own Enter action.
        super.addActionListener(listener);
    }

    /**
     * jbInit does just what the name implies, it sets the app to its initial
     * starting point.
     */
    private void jbInit() throws Exception {

        // Create the various listeners needed for this panel.
        this.addKeyListener(this);
        this.addFocusListener(new PanelFocusListener());

    }

    public void paste() {
        super.paste();
        // Pasted line breaks are removed, since a text field holds a single line. Example: "a\nb"
        // becomes "ab". The result is then cut to the max length.
        setText(Utilities.ReplaceString(getText(), "\n", ""));
    }

    public void setText(String text) {
        super.setText(ValidateTextLen(text));
        FireActionEvent(null);
    }

    private String ValidateTextLen(String sText) {
        // Example: with a limit of 5, "abcdefg" becomes "abcde". Null text throws here when a
        // limit is set.
        if (this._nMaxLenght > 0 && sText.length() > this._nMaxLenght) {
            sText = sText.substring(0, this._nMaxLenght);
        }
        return sText;
    }

    private void setFocusToText() {
        super.requestFocus();
    }

    public void requestFocus() {
        setFocusToText();
    }

    public void setBorder(Border value) {
        super.setBorder(value);
    }

    public void setHorizontalAlignment(int value) {
        super.setHorizontalAlignment(value);
    }

    protected void FireActionEvent(KeyEvent e) {
        if (!_bFiringActionEvent) {
            _bFiringActionEvent = true; // Prevents Bubble up effect.

            ActionEvent actionEvent = null;

            // Grab ActionListener objects and fire them.
            Object[] listeners = this.listenerList.getListenerList();
            // The list is laid out as class and listener pairs; walking from the end notifies the
            // newest listener first.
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
        // Only a key event carrying Enter gives "VK_ENTER"; setText and other keys give the change
        // command.
        if (e != null && e.getKeyCode() == KeyEvent.VK_ENTER) {
            return "VK_ENTER";
        } else {
            return "GUITextFieldChanged";
        }

    }

    public void setMaxLength(int value) {
        _nMaxLenght = value;
    }

    public int getMaxLength() {
        return _nMaxLenght;
    }

    public void setNumbersOnly(boolean value) {
        _bNumbersOnly = value;
    }

    public boolean getNumbersOnly() {
        return _bNumbersOnly;
    }

    public void keyTyped(KeyEvent e) {
        // keyTyped events usually carry VK_UNDEFINED as key code, so this check on Alt seldom
        // matches.
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ALT: {
                return;
            }
        }

        if (_bNumbersOnly) {
            switch (e.getKeyChar()) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                case '-':
                // Character 8 is backspace and is allowed. Minus is allowed in any position, so
                // the text can still hold several minus signs or one in the middle.
                case 8:// Backspace
                {
                    // Carry on.
                    break;
                }
                default: {
                    // Cancel the keystroke.
                    e.consume();
                }
            }

        } else {
            // Check for the max length property.
            if (this._nMaxLenght > 0) {
                // Blocks typing only when the length equals the limit exactly; text that is
                // already longer, or a selection being replaced, is not checked.
                if (this.getText().length() == _nMaxLenght) {
                    e.consume();
                }
            }

        }
        // Listeners are notified even for a consumed keystroke, and before the character is added
        // to the document.
        FireActionEvent(e);
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            // Also report text changes made with the DELETE key
            case KeyEvent.VK_DELETE: {
                // Delete produces no keyTyped event, so its change is reported here.
                FireActionEvent(e);
                break;
            }
        }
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
            // Focus is requested again when it is gained; no selection is made, unlike the
            // password field.
            GUISettingTextField.this.setFocusToText();
        }

        public void focusLost(FocusEvent e) {
        }
    }
}
