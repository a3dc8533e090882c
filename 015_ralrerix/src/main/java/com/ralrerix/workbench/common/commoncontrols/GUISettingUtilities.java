package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;
import com.ralrerix.workbench.common.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * <B>Responsibilities:</B>
 * <OL>
 * <LI>Provides standard grid layout formatting, providing standard layouts for rows.</LI>
 * <LI>Consider the information provided in this class if changing default
 * library settings.</LI>
 * </OL>
 */
public class GUISettingUtilities {
    /**
     * Default caption width in pixels for same-row settings.
     */
    public static final int nCaptionSize = 150;

    public GUISettingUtilities() {
    }

    // ===========================================================
    // ======================== PANELS ===========================
    // ===========================================================

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param sLabel
     *            String.
     * @param value
     *            JComponent
     */
    public static void AddSameRowStringSetting(GUISettingPanel panel,
        String sLabel, JComponent value) {
        // This single-row overload uses a one-row label and value and the default caption width.
        AddSameRowSettingImpl(panel, new GUISettingLabel(sLabel), value, 1, 1,
            nCaptionSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param sLabel
     *            String.
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int.
     * @param nValueRows
     *            int.
     * @param nSize
     *            int.
     */
    public static void AddSameRowStringSetting(GUISettingPanel panel,
        String sLabel, JComponent value, int nLabelRows, int nValueRows,
        int nSize) {
        GUISettingLabel label = new GUISettingLabel(sLabel);
        if (nLabelRows > 1) {
            label.setMultiLine(true);
        }
        AddSameRowSettingImpl(panel, label, value, nLabelRows, nValueRows,
            nSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param sLabel
     *            String.
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int.
     * @param nSize
     *            int.
     */
    public static void AddSameRowStringSetting(GUISettingPanel panel,
        String sLabel, JComponent value, int nLabelRows, int nSize) {
        GUISettingLabel label = null;
        // A null label gives a value-only row; see the formatCaption == null branch in
        // AddSameRowSettingImpl.
        if (sLabel != null) {
            label = new GUISettingLabel(sLabel);
        }
        if (label != null && nLabelRows > 1) {
            label.setMultiLine(true);
        }
        // The value takes the same number of rows as the label.
        AddSameRowSettingImpl(panel, label, value, nLabelRows, nLabelRows,
            nSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param sLabel
     *            String.
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int.
     * @param nSize
     *            int.
     * @param enabled
     *            boolean.
     */
    public static void AddSameRowStringSetting(GUISettingPanel panel,
        String sLabel, JComponent value, int nLabelRows, int nSize,
        boolean enabled) {
        GUISettingLabel label = new GUISettingLabel(sLabel);

        label.setEnabled(enabled);
        if (!enabled) {
            // Set before setEnabled, so a value such as GUISettingTextArea, whose setEnabled
            // resets the background to white, ends up white.
            value.setBackground(Color.lightGray);
        }
        value.setEnabled(enabled);

        if (nLabelRows > 1) {
            label.setMultiLine(true);
        }
        AddSameRowSettingImpl(panel, label, value, nLabelRows, nLabelRows,
            nSize);
    }

    public static void AddSameRowStringSettingNoLocale(GUISettingPanel panel,
        String sLabel, JComponent value) {
        // The caption is built empty and then given the text directly through setText.
        GUISettingLabel label = new GUISettingLabel("");
        label.setText(sLabel);
        AddSameRowSettingImpl(panel, label, value, 1, 1, nCaptionSize);
    }

    public static void AddSameRowStringSettingNoLocale(GUISettingPanel panel,
        String sLabel, JComponent value, int nLabelRows, int nSize) {
        GUISettingLabel label = new GUISettingLabel("");
        label.setText(sLabel);

        if (nLabelRows > 1) {
            label.setMultiLine(true);
        }
        AddSameRowSettingImpl(panel, label, value, nLabelRows, nLabelRows,
            nSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            JComponent
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     */
    public static void AddSameRowSetting(GUISettingPanel panel,
        JComponent formatCaption, JComponent value, int nLabelRows) {
        AddSameRowSettingImpl(panel, formatCaption, value, nLabelRows,
            nLabelRows, nCaptionSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            JComponent
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     * @param nSize
     *            int
     */
    public static void AddSameRowSetting(GUISettingPanel panel,
        JComponent formatCaption, JComponent value, int nLabelRows, int nSize) {
        AddSameRowSettingImpl(panel, formatCaption, value, nLabelRows,
            nLabelRows, nSize);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Both are placed on the same row.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            JComponent
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     * @param nValueRows
     *            int
     * @param nSize
     *            int
     */
    private static void AddSameRowSettingImpl(GUISettingPanel panel,
        JComponent formatCaption, JComponent value, int nLabelRows,
        int nValueRows, int nSize) {
        // Set up the rows and sizes
        int nRowHeight = 20 * nLabelRows;
        // Each row is 20 pixels high. Example: 3 value rows give a height of 60.
        int nValueRowHeight = 20 * nValueRows;

        // Spacer around entire setting
        GUISettingPanel leftSpacer = new GUISettingPanel();
        // Indents every row by 20 pixels.
        leftSpacer.setPreferredSize(new Dimension(20, 10));

        // Create the center content Panel
        GUISettingPanel contentPanel = new GUISettingPanel(new BorderLayout());
        if (formatCaption == null) {
            // Label does not exist
            if (value != null) {
                value.setPreferredSize(new Dimension(nSize, nValueRowHeight));
                contentPanel.add(value, BorderLayout.WEST);
            }
        } else {
            // Label exists
            // Add the caption
            contentPanel.add(formatCaption, BorderLayout.WEST);
            if (value != null) {
                // Create the value panel and add component
                GUISettingPanel valuePanel = new GUISettingPanel(
                    new BorderLayout());
                // NORTH keeps the value at its preferred height instead of stretching it to the
                // caption's height.
                valuePanel.add(value, BorderLayout.NORTH);
                contentPanel.add(valuePanel, BorderLayout.CENTER);
                value.setPreferredSize(new Dimension(nSize, nValueRowHeight));

                // Assign label to the component
                try {
                    ((JLabel) formatCaption).setLabelFor(value);
                } catch (ClassCastException e) {
                }
            } else {
                // Add component to center
                contentPanel.add(formatCaption, BorderLayout.CENTER);
            }

            // Set up the caption size, not the value size
            formatCaption.setPreferredSize(new Dimension(nSize, nRowHeight));
        }

        GUISettingPanel mainPanel = new GUISettingPanel(new BorderLayout());
        mainPanel.add(leftSpacer, BorderLayout.WEST);
        mainPanel.add(contentPanel, BorderLayout.CENTER);

        // Add the row to the panel
        panel.add(mainPanel, null);

        // Pass the caption on to the value component
        if (formatCaption != null) {
            try {
                // A caption or value that is not an IGUISetting throws ClassCastException here,
                // and that is not caught; only a NullPointerException is.
                IGUISetting caption = (IGUISetting) formatCaption;
                IGUISetting content = (IGUISetting) value;
                if (content != null) {
                    content.setParentCaption(caption.getParentCaption());
                } else {
                    // With no value, the caption's own parent caption is set back onto itself.
                    caption.setParentCaption(caption.getParentCaption());
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adds a custom just the value control to the GUISettingPanel.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param value
     *            JComponent
     */
    public static void AddCustomSection(GUISettingPanel panel,
        JComponent value) {
        GUISettingPanel customPanel = new GUISettingPanel();
        customPanel.setLayout(new GridLayout());
        customPanel.add(value, null);
        // The panel's layout decides whether the NORTH constraint is used.
        panel.add(customPanel, BorderLayout.NORTH);
    }

    /**
     * Adds a GUISettingLabel and value control to the GUISettingPanel.
     * Caption and value are on separate rows.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            String.
     * @param value
     *            JComponent
     */
    public static void AddSplitRowStringSetting(GUISettingPanel panel,
        String formatCaption, JComponent value) {
        AddSplitRowSetting(panel, new GUISettingLabel(formatCaption), value, 1);
    }

    /**
     * Adds a GUISettingLabel and value control to the GUISettingPanel.
     * Caption and value are on separate rows.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            String.
     * @param value
     *            JComponent
     * @param nValueRows
     *            int
     */
    public static void AddSplitRowStringSetting(GUISettingPanel panel,
        String formatCaption, JComponent value, int nValueRows) {
        AddSplitRowSetting(panel, new GUISettingLabel(formatCaption), value, 1,
            nValueRows);
    }

    /**
     * Adds a GUISettingLabel and value control to the GUISettingPanel.
     * Caption and value are on separate rows.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            String.
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     * @param nValueRows
     *            int
     */
    public static void AddSplitRowStringSetting(GUISettingPanel panel,
        String formatCaption, JComponent value, int nLabelRows,
        int nValueRows) {
        AddSplitRowSetting(panel, new GUISettingLabel(formatCaption), value,
            nLabelRows, nValueRows);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Caption and value are on separate rows.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            JComponent
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     */
    public static void AddSplitRowSetting(GUISettingPanel panel,
        JComponent formatCaption, JComponent value, int nLabelRows) {
        AddSplitRowSetting(panel, formatCaption, value, nLabelRows, 1);
    }

    /**
     * Adds a custom GUISettingLabel and value control to the GUISettingPanel.
     * Caption and value are on separate rows.
     * 
     * @param panel
     *            GUISettingPanel to add the component to.
     * @param formatCaption
     *            JComponent
     * @param value
     *            JComponent
     * @param nLabelRows
     *            int
     * @param nValueRows
     *            int
     */
    public static void AddSplitRowSetting(GUISettingPanel panel,
        JComponent formatCaption, JComponent value, int nLabelRows,
        int nValueRows) {
        // Set up the rows and sizes
        Dimension dim20 = new Dimension(20, 20);
        // Only the heights matter here; a width of 20 is a placeholder that the BorderLayout
        // stretches.
        Dimension labelRowDim = new Dimension(20, 20 * nLabelRows);
        Dimension valueRowDim = new Dimension(20, 20 * nValueRows);

        // Sections both use the same width
        GUISettingPanel leftSpacer = new GUISettingPanel();
        leftSpacer.setPreferredSize(dim20);
        GUISettingPanel valueSpacer = new GUISettingPanel();
        valueSpacer.setPreferredSize(dim20);

        // Right Side
        // Label Spacer and Label Panels
        GUISettingPanel valuePanel = new GUISettingPanel();
        valuePanel.setLayout(new BorderLayout());
        GUISettingPanel formatCaptionPanel = new GUISettingPanel();
        formatCaptionPanel.setLayout(new BorderLayout());

        valuePanel.add(valueSpacer, BorderLayout.WEST);
        // With a null value the caption is not added at all, so only the spacers show.
        if (value != null) {
            formatCaptionPanel.add(formatCaption, BorderLayout.NORTH);
            formatCaption.setPreferredSize(labelRowDim);
            value.setPreferredSize(valueRowDim);
            valuePanel.add(value, BorderLayout.CENTER);

            // Assign label to the component
            try {
                ((JLabel) formatCaption).setLabelFor(value);
            } catch (ClassCastException e) {
            }
        }
        formatCaptionPanel.add(valuePanel, BorderLayout.CENTER);

        // Spacer around entire setting
        GUISettingPanel entirePanel = new GUISettingPanel();
        entirePanel.setLayout(new BorderLayout());
        entirePanel.add(leftSpacer, BorderLayout.WEST);
        entirePanel.add(formatCaptionPanel, BorderLayout.CENTER);

        // Add the row to the panel
        panel.add(entirePanel, null);

        // Pass the caption on to the value component
        try {
            // A null formatCaption leads to a NullPointerException, which is printed, and no
            // caption is passed on.
            IGUISetting caption = (IGUISetting) formatCaption;
            IGUISetting content = (IGUISetting) value;
            if (content != null) {
                content.setParentCaption(caption.getParentCaption());
            } else {
                caption.setParentCaption(caption.getParentCaption());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a panel in the panels hash collection.
     * 
     * @param oHashTable
     *            Hashtable.
     * @param oPnl
     *            GUISettingPanel.
     * @param nID
     *            int.
     * @param sPanelType
     *            String.
     */
    public static void AddPanel(Hashtable oHashTable, GUISettingPanel oPnl,
        int nID, String sPanelType) {
        // Panel View
        GUISettingPanel panelView = new GUISettingPanel(new BorderLayout());
        // panelView is built but never stored; the hashtable receives the bare oPnl.
        panelView.add(ImagePanel(sPanelType), BorderLayout.WEST);
        panelView.add(oPnl, BorderLayout.CENTER);

        // Add a new panel to the collection
        oHashTable.put(String.valueOf(nID), oPnl);
    }

    public static GUISettingPanel ImagePanel(String sPanelType)

    {
        // The panel holds one empty label whatever sPanelType is.
        GUISettingPanel ImagePanel = new GUISettingPanel();
        GUISettingLabel myLabel = new GUISettingLabel("");
        ImagePanel.setLayout(new VerticalFlowLayout());
        ImagePanel.add(myLabel, null);
        myLabel.setText("");

        return ImagePanel;
    }
}
