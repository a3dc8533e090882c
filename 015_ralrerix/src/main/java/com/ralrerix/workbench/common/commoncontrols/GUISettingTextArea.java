package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;

/**
 * <B>Responsibilities:</B>
 * <OL>
 * <LI>Provides a standard formatted JTextArea Component with a ScrollPane attached.</LI>
 * <LI>Validates the component's position in the tab sequence.</LI>
 * <LI>Fires ActionEvents whenever the text changes inside of the JTextArea.</LI>
 * </OL>
 * <B>Development Notes:</B>
 * <OL>
 * <LI>Use setFocusTraversable() to disable a component.</LI>
 * </OL>
 * 
 * @see javax.swing.JTextArea
 */
public class GUISettingTextArea
    extends JPanel
    implements KeyListener, IGUISetting {
    /**
     * Guards FireActionEvent against re-entry: a listener that calls setText while being notified
     * does not start a second round of notifications.
     */
    private boolean _bFiringActionEvent = false;
    private ActionListener _oListener = null;
    private String _sParentCaption = "";
    /**
     * When false, the text area passes focus on as soon as it gains it, so tabbing skips this
     * control.
     */
    private boolean _bFocusTraversable = true;

    private JTextArea txtArea = new JTextArea();
    private JScrollPane oScrollPane1 = null;
    private OpaqueViewport oViewPort = null;

    public GUISettingTextArea(ActionListener listener) {
        // One visible row unless a row count is given.
        InitGUISettingTextArea(listener, 1);
    }

    public GUISettingTextArea(ActionListener listener, int nRows) {
        InitGUISettingTextArea(listener, nRows);
    }

    private void InitGUISettingTextArea(ActionListener listener, int nRows) {
        // Resource the form.
        try {
            // A failure while building the component is only printed; construction still goes on
            // and the listener is still registered.
            jbInit(nRows);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Set the listener for this panel.
        _oListener = listener;
        if (_oListener != null) {
            // The listener is put straight into the panel's own listener list, which
            // FireActionEvent walks; a null listener is skipped.
            this.listenerList.add(ActionListener.class, _oListener);
        }

    }

    /**
     * jbInit does just what the name implies, it sets the app to its initial
     * starting point.
     */
    private void jbInit(int rows) throws Exception {
        // Calls the JPanel border directly, since this class's own setBorder override only
        // forwards to super as well.
        super.setBorder(null);

        this.setLayout(new GridLayout());
        oScrollPane1 = new JScrollPane();

        // Place on the listener with the scroll pane to grab for certain events
        txtArea.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                GUISettingTextArea_focusGained(e);
            }

            public void focusLost(FocusEvent e) {
            }
        });

        // Create opaque viewport to transfer background color
        oViewPort = new OpaqueViewport();
        // The custom viewport reports the panel's background, so the area around the text follows
        // the panel colour.
        oScrollPane1.setViewport(oViewPort);
        oScrollPane1.setViewportBorder(null);
        oScrollPane1.setBorder(null);
        oViewPort.setView(txtArea);

        txtArea.setBackground(Color.white);

        // Add components
        this.add(oScrollPane1, null);
        // The text area is already the viewport's view from setView above; adding it again leaves
        // it as the single child.
        oScrollPane1.getViewport().add(txtArea, null);

        // Show scroll bars only when needed
        oScrollPane1
            .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        oScrollPane1
            .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Place on the key listener to grab the data to fire the action event.
        txtArea.addKeyListener(this);

        // Set the correct font.
        txtArea.setFont(GUIUtilities.getFont());

        // Set the number of displayable rows
        txtArea.setRows(rows);

        // Set the default control to word wrap
        txtArea.setLineWrap(true);
        // Wrapping on word boundaries means the horizontal scroll bar shows only for a single word
        // wider than the area.
        txtArea.setWrapStyleWord(true);
    }

    public String getText() {
        return txtArea.getText();
    }

    public void setText(String value) {
        txtArea.setText(value);
        // Moves the caret to the start so a long value shows from its first line, not its end.
        txtArea.setCaretPosition(0);
        // Programmatic changes notify listeners just as typing does.
        FireActionEvent();
    }

    /**
     * Only stored here; it takes effect the next time the text area gains focus.
     */
    public void setFocusTraversable(boolean value) {
        _bFocusTraversable = value;
    }

    public void setEnabled(boolean value) {
        txtArea.setEnabled(value);
        // Keeps the background white even when disabled, so a disabled area looks like an enabled
        // one.
        txtArea.setBackground(Color.white);
    }

    public void setEditable(boolean value) {
        // Overridden setters may run from the JPanel constructor before txtArea is initialised, so
        // each checks for null.
        if (txtArea != null) {
            txtArea.setEditable(value);
        }
    }

    public void setLineWrap(boolean value) {
        if (txtArea != null) {
            txtArea.setLineWrap(value);
        }
    }

    public void setWrapStyleWord(boolean value) {
        if (txtArea != null) {
            txtArea.setWrapStyleWord(value);
        }
    }

    public void setRows(int value) {
        if (txtArea != null) {
            txtArea.setRows(value);
        }
    }

    public void setPreferredSize(Dimension value) {
        super.setPreferredSize(value);
    }

    public void setBackground(Color value) {
        // Colour goes to the text area, not the panel; the viewport then reads it back through the
        // panel.
        if (txtArea != null) {
            txtArea.setBackground(value);
        }
    }

    public void setForeground(Color value) {
        if (txtArea != null) {
            txtArea.setForeground(value);
        }
    }

    public void setFont(Font value) {
        if (txtArea != null) {
            txtArea.setFont(value);
        }
    }

    public void setOpaque(boolean value) {
        super.setOpaque(value);
        if (txtArea != null) {
            txtArea.setOpaque(value);
            if (oViewPort != null) {
                // Resets the view so the viewport repaints with the new opacity.
                oViewPort.setView(txtArea);
            }
        }
    }

    public void setBorder(Border value) {
        super.setBorder(value);
    }

    protected void FireActionEvent() {
        if (!_bFiringActionEvent) {
            _bFiringActionEvent = true; // Prevents Bubble up effect.

            ActionEvent actionEvent = null;

            // Grab ActionListener objects and fire them.
            Object[] listeners = this.listenerList.getListenerList();
            // The listener list holds pairs of class and listener, so step by two; walking from
            // the end notifies the newest listener first.
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ActionListener.class) {
                    // Lazily create the event.
                    if (actionEvent == null) {
                        // One event object is shared by all listeners, and it is built only when
                        // at least one ActionListener exists.
                        actionEvent = new ActionEvent(this,
                            ActionEvent.ACTION_LAST, getActionCommand());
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

    public String getActionCommand() {
        return "TextAreaChanged";
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
        // Fires on key press, before the typed character is in the document, so getText in a
        // listener still returns the old text.
        FireActionEvent();
    }

    public void keyReleased(KeyEvent e) {
    }

    protected void GUISettingTextArea_focusGained(FocusEvent e) {
        // If we find that the control is disabled, then go to the next
        // available
        // control
        if (!_bFocusTraversable) {
            // Passes focus on to the next component in the traversal order, so a non-traversable
            // area cannot keep focus.
            txtArea.transferFocus();
        }
    }

    public void setParentCaption(String parentCaption) {
        _sParentCaption = parentCaption;
    }

    public String getParentCaption() {
        return _sParentCaption;
    }

    /**
     * Inner class to handle setting transparency for highlighting.
     */
    public class OpaqueViewport extends JViewport {
        public Color getBackground() {
            // Get the background color of the viewport no matter opacity, etc
            return (getView() == null ? super.getBackground() : getParent()
                .getParent().getBackground());
        }
    }
}
