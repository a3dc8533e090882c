/*
 * Shows a modal Swing login dialog for picking a configured server and its database and, depending
 * on the server type, a namespace or a login mode, plus user name and password. The constructor
 * builds every control from a JdbcDataSourceConfiguration and an info map of preset values.
 * updateOptions refills the type-specific and database lists whenever the server changes. A caller
 * constructs the prompt, then calls show, which blocks until OK, Cancel or closing disposes the
 * window. It then reads getStatus and, when true, getConnectionSettings, which turns the
 * still-referenced controls back into a key map for the configuration.
 */
package com.norrirex.jdbc;

import com.norrirex.jdbc.cognos.CognosDataSourceConfiguration;
import com.norrirex.jdbc.ralrerix.RalreRixDataSourceConfiguration;
import com.norrirex.jdbc.ralrerix.RalreRixDriver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeMap;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class JdbcLoginPrompt {
	
	private final static Logger LOGGER = Logger.getLogger(JdbcLoginPrompt.class); 

	private final static Font LBL_FONT = new Font("Arial Narrow", Font.PLAIN, 12);
	private final static Font INPUT_FONT = new Font("Arial Narrow", Font.PLAIN, 12);

	/**
	 * Source of the server list, of each server's options and of the final settings; set once in
	 * the constructor.
	 */
	private JdbcDataSourceConfiguration jdsc;
	
	JFrame frame;
	JDialog dialog;
	
	JLabel lblServer;
	JComboBox<String> cbServer;
	
	JLabel lblCognosNamespace;
	JComboBox<String> cbCognosNamespace;
	
	JLabel lblRalreRixLoginMode;
	JComboBox<String> cbRalreRixLoginMode;
	
	JLabel lblUser;
	JTextField textUser;
	
	JLabel lblPassword;
	JPasswordField pwdPassword;
	
	JLabel lblDatabase;
	JComboBox<String> cbDatabase;

	JButton okButton;
	JButton cancelButton;
	
	JLabel lblFeatureDiabled;
	
	/**
	 * Set true only by OK and false by Cancel or closing the window; read through getStatus after
	 * show returns.
	 */
	private boolean status = false;
	
	/**
	 * info is read by the keys Server, UID, PWD, Database, Namespace and LoginMode, each optional;
	 * bDsn true locks the server and database choices so only the remaining fields can change.
	 */
	public JdbcLoginPrompt(JdbcDataSourceConfiguration jdsc, TreeMap<String, String> info, boolean bDsn) {
		if (JdbcLoginPrompt.LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("%s<init>(jdsc = %s, info = %s, bDsn = %b)", this, jdsc, info.keySet(), bDsn));
		}
		
		this.jdsc = jdsc ;
		
		String serverName = info.get("Server");
		
		String uid = info.get("UID");
		String pwd = info.get("PWD");
		String databaseName = info.get("Database");
		String cognosNamespace = info.get("Namespace");
		String ralreRixLoginMode = info.get("LoginMode");
		
		frame = new JFrame();
		dialog = new JDialog(frame, "Example Connector Login", true);
		dialog.setResizable(false); 
		dialog.setBounds(250, 150, 420, 300);
		dialog.getContentPane().setLayout(new BorderLayout());
		
		JPanel formPane = new JPanel();
		formPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(formPane, BorderLayout.CENTER);
		// With a null layout every control is placed by setBounds: labels at x 10 with width 80,
		// inputs at x 100 with width 300, and rows 30 pixels apart starting at y 20.
		formPane.setLayout(null);
		
		{
			lblServer = new JLabel("Server:");
			lblServer.setBounds(10, 20, 80, 20);
			formPane.add(lblServer);
			lblServer.setFont(LBL_FONT);
			
			// Names are copied in the configuration's list order, so a combo box index matches the
			// index in getServers.
			List<? extends JdbcDataSourceConfiguration.Server> servers = this.jdsc.getServers();
			String[] serverNames = new String[this.jdsc.getServers().size()];
			
			for (int i = 0; i < this.jdsc.getServers().size(); i++) {
				serverNames[i] = servers.get(i).getName();
			}
			
			cbServer = new JComboBox<String>(serverNames);
			cbServer.setBounds(100, 20, 300, 20);
			cbServer.setEnabled(!bDsn);
			cbServer.setRenderer(new BlackTextRenderer());
			// Changing the server, by the user or by setSelectedItem below, refills the namespace,
			// login mode and database lists for that server.
			cbServer.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					updateOptions();
				}
				
			});
			
			formPane.add(cbServer);
		}
		
		{
			lblCognosNamespace = new JLabel("Namespace:");
			lblCognosNamespace.setBounds(10, 50, 80, 20);
			formPane.add(lblCognosNamespace);
			lblCognosNamespace.setFont(LBL_FONT);
			
			cbCognosNamespace = new JComboBox<String>();
			cbCognosNamespace.setBounds(100, 50, 300, 20);
			cbCognosNamespace.setRenderer(new BlackTextRenderer());
			formPane.add(cbCognosNamespace);
		}
		
		{
			// Shares the y 50 row with the namespace controls; updateOptions hides both pairs and
			// shows at most one of them, by server type.
			lblRalreRixLoginMode = new JLabel("Login Mode:");
			lblRalreRixLoginMode.setBounds(10, 50, 80, 20);
			formPane.add(lblRalreRixLoginMode);
			lblRalreRixLoginMode.setFont(LBL_FONT);
			
			cbRalreRixLoginMode = new JComboBox<String>();
			cbRalreRixLoginMode.setBounds(100, 50, 300, 20);
			cbRalreRixLoginMode.setRenderer(new BlackTextRenderer());
			formPane.add(cbRalreRixLoginMode);
		}
		
		{
			lblUser = new JLabel("User name:");
			lblUser.setBounds(10, 80, 80, 20);
			formPane.add(lblUser);
			lblUser.setFont(LBL_FONT);
			
			textUser = new JTextField();
			textUser.setBounds(100, 80, 300, 20);
			textUser.setFont(textUser.getFont().deriveFont(Font.BOLD));
			if (uid != null) {
				textUser.setText(uid);
			}
			formPane.add(textUser);
			textUser.setFont(INPUT_FONT);
		}
		
		{
			lblPassword = new JLabel("Password:");
			lblPassword.setBounds(10, 110, 80, 20);
			formPane.add(lblPassword);
			lblPassword.setFont(LBL_FONT);
			
			pwdPassword = new JPasswordField();
			pwdPassword.setBounds(100, 110, 300, 20);
			if (pwd != null) {
				pwdPassword.setText(pwd);
			}
			formPane.add(pwdPassword);
			pwdPassword.setFont(INPUT_FONT);
		}
		
		{
			lblDatabase = new JLabel("Database:");
			lblDatabase.setBounds(10, 140, 80, 20);
			formPane.add(lblDatabase);
			lblDatabase.setFont(LBL_FONT);
			
			cbDatabase = new JComboBox<String>();
			cbDatabase.setBounds(100, 140, 300, 20);
			cbDatabase.setRenderer(new BlackTextRenderer());
			cbDatabase.setEnabled(!bDsn);
			formPane.add(cbDatabase);
		}
		
		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 10));
		dialog.getContentPane().add(buttonPane, BorderLayout.SOUTH);
		
		{
			okButton = new JButton("OK");
			okButton.setActionCommand("OK");
			okButton.setPreferredSize(new Dimension(80, 25)); 
			okButton.setFont(LBL_FONT);
			buttonPane.add(okButton);
			
			// Makes Enter in the dialog press OK.
			dialog.getRootPane().setDefaultButton(okButton); 
			
			okButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent arg0) {
					// status must be set before dispose, because disposing ends the modal wait in
					// show and the caller reads status next.
					status = true;
					JdbcLoginPrompt.this.dispose();
				}
				
			});
		}
		
		{
			cancelButton = new JButton("Cancel");
			cancelButton.setActionCommand("Cancel");
			cancelButton.setPreferredSize(new Dimension(80, 25)); 
			cancelButton.setFont(LBL_FONT);
			buttonPane.add(cancelButton);
			
			cancelButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					status = false;
					JdbcLoginPrompt.this.dispose();
				}
				
			});
		}
		
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Closing from the title bar counts as cancel and leaves status false.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				status = false;
				JdbcLoginPrompt.this.dispose();
			}
		});
		
		// Fills the dependent lists for the first server before the preset values are applied, so
		// that their items exist to be selected.
		updateOptions();
		
		// Each preset takes effect only if it is an item of its list, because these combo boxes
		// are not editable. Selecting the server first fires updateOptions again, so the
		// namespace, login mode and database presets are matched against that server's lists.
		// Example: Server 'a' and Database 'x' select 'a', reload a's databases, then select 'x'
		// only if a lists it.
		if (serverName != null) cbServer.setSelectedItem(serverName);
		if (cognosNamespace != null) cbCognosNamespace.setSelectedItem(cognosNamespace);
		if (ralreRixLoginMode != null) cbRalreRixLoginMode.setSelectedItem(ralreRixLoginMode);
		if (databaseName != null) cbDatabase.setSelectedItem(databaseName);
		
		// When this check fails, every input is disabled and grayed and OK is disabled, so the
		// dialog can only end through Cancel or closing, with status false.
		if (!JdbcDriver.k.c(JdbcDriver.K.C.Tableau)) {
			lblFeatureDiabled = new JLabel("<html><font color='red'>You license does not activate this feature. Please contact <br/>support@vendor.example or (555)010-0199 for assistance.</font></html>");
			lblFeatureDiabled.setBounds(10, 170, 390, 45);
			formPane.add(lblFeatureDiabled);
			
			cbServer.setEnabled(false); cbServer.setRenderer(new GrayTextRenderer());
			cbCognosNamespace.setEnabled(false); cbCognosNamespace.setRenderer(new GrayTextRenderer());
			cbRalreRixLoginMode.setEnabled(false); cbRalreRixLoginMode.setRenderer(new GrayTextRenderer());
			textUser.setEnabled(false); textUser.setForeground(Color.GRAY);
			pwdPassword.setEnabled(false); pwdPassword.setForeground(Color.GRAY);
			cbDatabase.setEnabled(false); cbDatabase.setRenderer(new GrayTextRenderer());
			
			okButton.setEnabled(false);
		}
		
		
		// Stores a 16-point Arial font under defaultFont in the look-and-feel defaults; the fonts
		// set explicitly above are not changed by this.
		UIManager.getLookAndFeelDefaults().put("defaultFont", new Font("Arial", Font.PLAIN, 16));
	}
	
	/**
	 * setVisible on this modal dialog blocks the calling thread until the dialog is disposed by
	 * OK, Cancel or closing.
	 */
	public void show() {
		dialog.setSize(420, 300);
		dialog.setVisible(true);
		
		UIManager.getLookAndFeelDefaults().put("defaultFont", new Font("Arial", Font.PLAIN, 16));
	}
	
	/**
	 * Rebuilds the server-dependent controls for the selected server. It hides both optional rows,
	 * then shows and fills the namespace list for a Cognos type server or the login mode list for
	 * a RalreRix type server. It enables user name and password unless login is not required, and
	 * reloads the databases. Returns at once when no server is selected, as with an empty server
	 * list.
	 */
	protected void updateOptions() {
		String serverName = (String)cbServer.getSelectedItem();
		
		if (serverName == null) return;
		
		JdbcDataSourceConfiguration.Server server = jdsc.getServer(serverName);
		
		cbCognosNamespace.removeAllItems();
		lblCognosNamespace.setVisible(false);
		cbCognosNamespace.setVisible(false);
		
		cbCognosNamespace.removeAllItems();
		lblRalreRixLoginMode.setVisible(false);
		cbRalreRixLoginMode.setVisible(false);
		
		cbRalreRixLoginMode.removeAllItems();
		
		if (JdbcDriver.ServerType.Cognos.equals(server.getType())) {
			lblCognosNamespace.setVisible(true);
			cbCognosNamespace.setVisible(true);
			
			if (((CognosDataSourceConfiguration.Server)server).getNamespaces().size() > 0) {
				for (String ns : ((CognosDataSourceConfiguration.Server)server).getNamespaces()) {
					// Names are trimmed, so ' Sales ' is listed, and later returned, as 'Sales'.
					cbCognosNamespace.addItem(ns.trim());
				}
			}
			// With no namespaces the row stays visible but disabled, and getConnectionSettings
			// still puts a Namespace key with a null value, because it tests visibility rather
			// than enablement.
			lblCognosNamespace.setEnabled(cbCognosNamespace.getItemCount() > 0);
			cbCognosNamespace.setEnabled(cbCognosNamespace.getItemCount() > 0);
		}
		else if (JdbcDriver.ServerType.RalreRix.equals(server.getType())) {
			lblRalreRixLoginMode.setVisible(true);
			cbRalreRixLoginMode.setVisible(true);
			
			if (((RalreRixDataSourceConfiguration.Server)server).getLoginModes().size() > 0) {
				for (RalreRixDriver.LoginMode lm : ((RalreRixDataSourceConfiguration.Server)server).getLoginModes()) {
					// Login modes are listed by enum constant name, and that name string is what
					// getConnectionSettings sends as LoginMode.
					cbRalreRixLoginMode.addItem(lm.name());
				}
			}
		}
		
		// a Cognos server without namespaces allows anonymous access
		boolean requireLogin = true;
		
		if (JdbcDriver.ServerType.Cognos.equals(server.getType())
			&& cbCognosNamespace.getItemCount() == 0) {
			requireLogin = false;
		}
		
		// Disabled user and password fields are left out by getConnectionSettings, so a server
		// that needs no login sends no UID or PWD.
		lblUser.setEnabled(requireLogin);
		textUser.setEnabled(requireLogin);
		lblPassword.setEnabled(requireLogin);
		pwdPassword.setEnabled(requireLogin);
		
		cbDatabase.removeAllItems();
		
		if (server != null) {
			// Databases are listed in the order the server gives them; the first one added becomes
			// the selection unless a preset or the user picks another.
			for (JdbcDataSourceConfiguration.Database db : server.getDatabases()) {
				cbDatabase.addItem(db.getName());
			}
		}
	}
	
	/**
	 * Disposing the owner frame also disposes the dialog it owns, which releases the modal wait in
	 * show. The controls stay referenced, so getConnectionSettings still works afterwards.
	 */
	private void dispose() {
		frame.dispose();
		
		dialog = null;
		frame = null;
	}
	
	public boolean getStatus() {
		return this.status;
	}
	
	/**
	 * Builds a case-insensitive key map from the current selections and hands it to the
	 * configuration, which may throw SQLException. Server and Database are always put, even when
	 * null. UID and PWD are put only when their fields are enabled, and Namespace and LoginMode
	 * only when their rows are visible.
	 */
	public JdbcConnectionSettings<?, ?> getConnectionSettings() throws SQLException  {
		TreeMap<String, String> info = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		
		info.put("Server", (String)cbServer.getSelectedItem());
		info.put("Database", (String)cbDatabase.getSelectedItem());
		
		if (textUser.isEnabled())
			info.put("UID", textUser.getText());
		if (pwdPassword.isEnabled())
			info.put("PWD", new String(pwdPassword.getPassword()));
		if (cbCognosNamespace.isVisible()) {
			info.put("Namespace", (String)cbCognosNamespace.getSelectedItem());
		}
		if (cbRalreRixLoginMode.isVisible()) {
			info.put("LoginMode", (String)cbRalreRixLoginMode.getSelectedItem());
		}
		
		return jdsc.getConnectionSettings(info);
	}
	
	/**
	 * Forces black text in the input font on every paint of a list cell or of the combo box
	 * display, whatever foreground the default renderer chose for selection.
	 */
	private static class BlackTextRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics g) {
			setForeground(Color.BLACK);
			setFont(INPUT_FONT);
			super.paint(g);
		}
		
	}
	
	/**
	 * Same as BlackTextRenderer but gray, used once the constructor's check has disabled the
	 * controls.
	 */
	private static class GrayTextRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics g) {
			setForeground(Color.GRAY);
			setFont(INPUT_FONT);
			super.paint(g);
		}
		
	}
}
