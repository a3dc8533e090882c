/*
 * Shows a modal picker of servers and reports which one the user chose. Once the layout is built
 * and centred, the list is filled with network servers and then the local machine name, but the
 * name is added only when the local connection lists at least one instance. The first entry is
 * then selected. Closing keys and buttons only hide the dialog, so after it returns the caller
 * reads getReturnValue, 0 for OK or Enter and 1 otherwise, and then getSelectedServer.
 */
package com.ralrerix.workbench.common.commondialogs;

import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.web.objects.SimpleList;
import com.ralrerix.web.objects.admin.serverconfig.ServerConfigException;
import com.ralrerix.web.objects.admin.serverconfig.ServerControlSource;
import com.ralrerix.workbench.common.WindowUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUIList;
import com.ralrerix.workbench.common.commoncontrols.GUISettingButton;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.guistrings.GUIStrings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActiveServers extends JDialog implements ListSelectionListener {
	/**
	 * Starts at 1, so Escape or closing the window reports a cancel; only OK or Enter set 0.
	 */
	private int _lReturnValue = 1;

	private GUIList lstServers = new GUIList(this, 2, 5);

	private GUISettingPanel pnlCmdBtns1 = new GUISettingPanel();
	private GUISettingPanel pnlCmdBtns = new GUISettingPanel();
	private GUISettingButton cmdOK = new GUISettingButton(
			new ButtonOKActionListener(),
			"IDS_OK");
	private GUISettingButton cmdCancel = new GUISettingButton(
			new ButtonCancelActionListener(),
			"IDS_CANCEL");

	private GUISettingPanel pnlMain = new GUISettingPanel();
	private GUISettingPanel pnlServers = new GUISettingPanel();


	public ActiveServers() {
		super((Frame)null, true);
		try {
			jbInit();
			pack();
			this.setLocation(WindowUtilities.CenterFrame(this.getSize()));
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			WindowUtilities.setMSTRLookAndFeel(this);

			// Fills the list after centring, so it does not change the dialog's size; failures
			// here are printed by the catch below.
			PopulateServers();

		} catch(Exception e) {
			e.printStackTrace();
		}
		// Set outside the try, so the title appears even if building the dialog failed.
		this.setTitle(GUIStrings.getString("IDS_LOGON_ACTSERVER_FORM"));
	}

	private void jbInit() throws Exception {
		Dimension dCmdButtons = new Dimension(90,25);
		Dimension dCmdButtons2 = new Dimension(80,25);

		// Fixed 300 by 300 area for the list; the dialog is not resizable.
		Dimension dListBox = new Dimension(300,300);

		this.setResizable(false);

		pnlMain.setLayout(new BorderLayout());
		pnlMain.add(pnlServers, BorderLayout.CENTER);
		pnlMain.add(pnlCmdBtns, BorderLayout.SOUTH);

		pnlServers.setBorder(BorderFactory.createEtchedBorder());
		pnlServers.setPreferredSize(dListBox);
		pnlServers.setLayout(new GridLayout());
		pnlServers.add(lstServers,null);

		pnlCmdBtns.setLayout(new BorderLayout());
		pnlCmdBtns.add(pnlCmdBtns1,BorderLayout.EAST);
		pnlCmdBtns1.setLayout(new FlowLayout());
		pnlCmdBtns1.add(cmdOK, null);
		pnlCmdBtns1.add(cmdCancel, null);

		cmdOK.setPreferredSize(dCmdButtons2);
		cmdCancel.setPreferredSize(dCmdButtons2);
		this.getContentPane().add(pnlMain, null);
	}

	/**
	 * Binds Escape and Enter on the whole window: Escape hides without touching the return value,
	 * and Enter acts like OK.
	 */
	protected JRootPane createRootPane() {
		ActionListener oEscapeListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ActiveServers.this.setVisible(false);
			}
		};

		ActionListener oEnterListener = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ActiveServers.this._lReturnValue = 0;
				ActiveServers.this.setVisible(false);
			}
		};

		JRootPane oRootPane = new JRootPane();

		KeyStroke oEscapeKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		KeyStroke oEnterKeyStroke  = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0);

		oRootPane.registerKeyboardAction(oEscapeListener, oEscapeKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		oRootPane.registerKeyboardAction(oEnterListener, oEnterKeyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		return oRootPane;
	}

	public int getReturnValue() {
		return this._lReturnValue;
	}

	public String getSelectedServer() {
		return this.lstServers.getSelectedValue().toString();
	}

	/**
	 * Each source sits in its own try, so a ServerConfigException from one is swallowed and the
	 * other is still tried; network servers come first and the local machine name comes last.
	 */
	private void PopulateServers() {
		ServerControlSource sc_source = ServerControlSource.getInstance();

		try {

			SimpleList oServerList = sc_source.getLocalNetworkServers(1);
			for (int i = 0; i < oServerList.size(); i ++){
				this.lstServers.addElement(oServerList.item(i));
			}

		} catch (com.ralrerix.web.objects.admin.serverconfig.ServerConfigException e) {

		}

		try {
			// The local name is added only when the local connection lists one or more instance
			// names.
			if (sc_source.connectLocal().getInstanceNames(1).size() > 0){

                SystemProperties oSystemProperties = new SystemProperties();
                this.lstServers.addElement(oSystemProperties.getMachineName());
			}
		} catch(com.ralrerix.web.objects.admin.serverconfig.ServerConfigException e) {

		}

		// Selects the first entry so that getSelectedServer has a value after OK.
		this.lstServers.setSelectedIndex(0);

	}

	class ButtonOKActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			ActiveServers.this._lReturnValue = 0;
			ActiveServers.this.setVisible(false);
		}
	}

	/**
	 * Sets 1 again explicitly, even though 1 is the starting value.
	 */
	class ButtonCancelActionListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			ActiveServers.this._lReturnValue = 1;
			ActiveServers.this.setVisible(false);
		}
	}

	/**
	 * Selection changes are ignored; the choice is read only through getSelectedServer.
	 */
	public void valueChanged(ListSelectionEvent e) {
	}
}
