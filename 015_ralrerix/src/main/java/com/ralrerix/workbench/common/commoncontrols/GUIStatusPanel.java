package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.WindowUtilities;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * <B>Responsibilities:</B>
 * <OL>
 * <LI>Provide descriptive information to the user.</LI>
 * </OL>
 */
public class GUIStatusPanel
    extends JPanel {
    private int _nPanels = 1;
    private Vector _oPanels = null;

    public GUIStatusPanel(int nPanels) {
        // Switches the look and feel for the whole application each time a status panel is built.
        WindowUtilities.setNativeLookAndFeel();
        _nPanels = nPanels;
        _oPanels = new Vector();

        // Set up the correct background
        this.setBackground(GUIUtilities.getColor());

        // Resource the form.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ------------------------------------------------------------------------
     * jbInit
     * 
     * PURPOSE: Creates the objects and relationships.
     * 
     * RUNS ON: Client
     */
    private void jbInit() throws Exception {
        // GridLayout() with no arguments puts every cell in one row, giving each status panel
        // equal width.
        this.setLayout(new GridLayout());

        // Create all the panels
        for (int i = 0; i < _nPanels; i++) {
            GUISettingLabel panel = new GUISettingLabel("");
            panel.setBorder(BorderFactory.createLoweredBevelBorder());
            // Refreshes the label's UI after the border is set.
            panel.updateUI();

            this.add(panel, null);

            // Keep a copy of the panel
            _oPanels.add(panel);
        }

    }

    /**
     * ------------------------------------------------------------------------
     * setText
     * 
     * PURPOSE: Changes the text of the status panel.
     * 
     * RUNS ON: Client
     * 
     * @param nPanel
     *            int
     * @param sTipTxt
     *            String
     */
    public void setText(int nPanel, String sTipTxt) {
        ((GUISettingLabel) _oPanels.get(nPanel)).setText(sTipTxt);
    }
}
