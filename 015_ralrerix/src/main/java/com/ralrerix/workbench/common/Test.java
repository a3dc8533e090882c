/*
 * Builds a demo Swing frame that shows the workbench setting controls together. It holds a
 * mnemonic row with a time-of-day field, server and directory browsers placed in a row panel, and
 * a three-column table of icon-text entries and dates. The constructor applies the look and feel
 * and then builds the layout in jbInit. main shows the frame, and closing it ends the program.
 * Setup exceptions are printed, not thrown, so the frame can still open partly built.
 */
package com.ralrerix.workbench.common;

import com.ralrerix.workbench.common.commoncontrols.GUISettingActiveServersBrowser;
import com.ralrerix.workbench.common.commoncontrols.GUISettingDirectoryBrowser;
import com.ralrerix.workbench.common.commoncontrols.GUISettingLabel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingNumber;
import com.ralrerix.workbench.common.commoncontrols.GUISettingNumberSections;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUITable;
import com.ralrerix.workbench.common.commoncontrols.GUITableIconTextEntry;
import com.ralrerix.workbench.common.commoncontrols.GUITree;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class Test extends javax.swing.JFrame {
    
    JPanel jPanel1 = new JPanel();
    JPanel pnlRadiobuttons = new JPanel();
    JRadioButton jRadioButton1 = new JRadioButton();
    GUISettingPanel pnlMnemonics = new GUISettingPanel();
    JLabel lblTest1 = new JLabel();
    JLabel lblTest = new JLabel();
    GUISettingNumber txtTest2 = new GUISettingNumber(null, 0L, 10000L, 5);

    GUISettingPanel pnlOrange = new GUISettingPanel();
    GUISettingPanel pnlRowSettings = new GUISettingPanel(new com.ralrerix.workbench.common.layout.VerticalFlowLayout());
    GUITree oTree;
    
    public Test() {
        try {
            WindowUtilities.setMSTRLookAndFeel(this);
            jbInit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.setSize(new Dimension(328, 500));
        this.getContentPane().setLayout( new BorderLayout() );
        pnlRadiobuttons.setLayout( new BorderLayout() );
        pnlRadiobuttons.setPreferredSize( new Dimension(125, 90) );

        jPanel1.setLayout( new BorderLayout() );
        jRadioButton1.setEnabled( false );
        jRadioButton1.setFont( new Font("Dialog", 0, 12) );
        jRadioButton1.setText( "jRadioButton1" );
        GUISettingLabel lblText = new GUISettingLabel();
        lblText.setEnabled( true );
        lblText.setText( "This will be disabled text \n second line" );
        lblText.setDisplayedMnemonic( 'I' );

        // time of day
        GUISettingNumberSections toc = new GUISettingNumberSections(null, 2, ":", new long[] { 23, 59 }, new long[] { 0, 0 }, true);

        lblTest1.setText( "Test Mnemonic" );
        // Pressing the 'n' mnemonic moves focus to the time field toc, the same control that is
        // passed again to the row-settings panel further down.
        lblTest1.setLabelFor(toc );
        lblTest1.setDisplayedMnemonic( 'n' );
        lblTest.setDisplayedMnemonic( 'T' );
        lblTest.setLabelFor( txtTest2 );
        lblTest.setNextFocusableComponent( txtTest2 );
        lblTest.setText( "Test" );
        txtTest2.setPreferredSize( new Dimension(50, 21) );
        txtTest2.setLongValue(10L);
        txtTest2.setMinValuePerCell(-1L);

        pnlOrange.setLayout( new BorderLayout() );

        pnlRowSettings.setBackground( java.awt.Color.red );

        pnlOrange.setBackground( java.awt.Color.orange );
        pnlRadiobuttons.add( lblText, "Center" );
        pnlRadiobuttons.add( jRadioButton1, "North" );
        // jPanel1 uses BorderLayout: pnlOrange fills the centre and pnlMnemonics the bottom, and
        // pnlRadiobuttons is put at the top later in this method.
        jPanel1.add(pnlOrange, "Center" );
        jPanel1.add( pnlMnemonics, "South" );
        pnlMnemonics.add(lblTest1, null);
        pnlMnemonics.add(toc, null);
        pnlMnemonics.add(lblTest, null);
        pnlMnemonics.add(txtTest2, null);


        GUISettingActiveServersBrowser cbServers = new GUISettingActiveServersBrowser(null);
        // Both browser rows are given the same key string and the same 1 and 120 arguments. Only
        // the control differs between them.
        GUISettingUtilities.AddSameRowStringSetting( pnlRowSettings,
          "IDS_PERFMON_REFRESH_FREQ", cbServers, 1, 120);

        GUISettingDirectoryBrowser dirBrowse = new GUISettingDirectoryBrowser( null, true, (String[][])null);
        GUISettingUtilities.AddSameRowStringSetting( pnlRowSettings,
          "IDS_PERFMON_REFRESH_FREQ", dirBrowse, 1, 120);
        GUISettingUtilities.AddSameRowStringSetting( pnlRowSettings,
          "IDS_SVRCFG_LIC_TIMECHECK", toc, 1, 120);  

        this.getContentPane().add( jPanel1, "Center" );
        jPanel1.add( pnlRadiobuttons, "North" );
        // pnlOrange holds the row settings at its top and the table in its centre, which is added
        // at the end of the method.
        pnlOrange.add( pnlRowSettings, "North" );

        // Three headers give the table three columns. Each row vector below fills them in the same
        // order: two icon-text entries, then a date.
        Vector vHeaders = new Vector(3);
        vHeaders.add("1");
        vHeaders.add("2");
        vHeaders.add("3");
        GUITable oTable = new GUITable(null, vHeaders);

        Vector vRow1 = new Vector(3);
        DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

        vRow1.add( new GUITableIconTextEntry("A", "project", true, true ) );
        vRow1.add( new GUITableIconTextEntry("G", true, true ) );
        // The deprecated Date(String) constructor parses these month/day/year strings in the JVM's
        // default time zone.
        vRow1.add(new java.util.Date("10/1/2004 11:25:20 AM"));
        oTable.AddRow(vRow1);
        // Column 0 becomes editable and column 1 read-only. The date column is left at the table's
        // default.
        oTable.SetColumnEditable( 0, true );
        oTable.SetColumnEditable( 1, false );

        Vector vRow2 = new Vector(3);
        vRow2.add( new GUITableIconTextEntry("B", true, false ) );
        vRow2.add( new GUITableIconTextEntry("G", true, true ) );
        vRow2.add(new java.util.Date("10/2/2004 11:25:20 AM"));
        oTable.AddRow(vRow2);

        Vector vRow3 = new Vector(3);
        vRow3.add( new GUITableIconTextEntry("C" ) );
        vRow3.add( new GUITableIconTextEntry("F" ) );
        vRow3.add(new java.util.Date("3/5/2004 1:05:20 PM"));
        oTable.AddRow(vRow3);

        oTable.SetUpTableHeaders( true );

        pnlOrange.add(oTable, "Center");
    }

    public static void main(String[] args) {
      // show() is the older form of setVisible(true). Here the frame is built and shown on the
      // main thread.
      new Test().show();
    }
}
