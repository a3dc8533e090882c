package com.ralrerix.workbench.common.commondialogs;

import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.workbench.common.Utilities;
import com.ralrerix.workbench.common.WindowUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUISettingButton;
import com.ralrerix.workbench.common.commoncontrols.GUISettingLabel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingTextArea;
import com.ralrerix.workbench.common.commoncontrols.GUIUtilities;
import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.icons.IconUtilities;
import com.ralrerix.workbench.common.layout.VerticalFlowLayout;
import com.ralrerix.workbench.common.registry.RegistryAccess;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

public class About extends JDialog implements ActionListener {

	/**
	 * Both buttons use the dialog as their listener; actionPerformed tells them apart by event
	 * source.
	 */
	private GUISettingButton cmdOK = new GUISettingButton(this, "IDS_OK");
	private GUISettingButton cmdSystemInfo = new GUISettingButton(this,"IDS_ABOUT_SYSTEMINFO");
	private String sImageName = "";
	private final Color oFontColor = new Color(64,64,64); 


	/**
	 * Product type codes accepted by the two-argument constructor; Initialize maps each one to a
	 * picture name.
	 */
	public static final int enumProductTypeControlCenter 	= 0;
	public static final int enumProductTypeLicenseManager	= 1;
	public static final int enumProductTypeODBCTestTool 	= 2;
	public static final int enumProductTypeCommandManager	= 3;
	public static final int enumProductTypeAdmin	= 4;

	public About(Frame frmOwner) {
		super(frmOwner, true);
		// The one-argument form behaves like enumProductTypeControlCenter.
		Initialize(0);
	}

	public About(Frame frmOwner, int nProductType) {
		super(frmOwner, true);
		Initialize(nProductType);
	}

	private void Initialize(int nProductType) {
		switch (nProductType) {
		case enumProductTypeControlCenter:
			sImageName = "AboutControlCenter";
			break;
		case enumProductTypeLicenseManager:
			sImageName = "AboutLicMgr";
			break;
		case enumProductTypeODBCTestTool:
			sImageName = "AboutODBCTest";
			break;
		case enumProductTypeCommandManager:
			sImageName = "AboutCmdMgr";
			break;
		case enumProductTypeAdmin:
			sImageName = "AboutAdmin";
			break;
		// Any unknown code falls back to the same picture as code 0.
		default:
			sImageName = "AboutControlCenter";
		break;
		}
		// Any exception is only printed, so the dialog can still be shown partly built.
		try {
			jbInit();
			this.setLocation(WindowUtilities.CenterFrame(this.getSize()));
			this.setResizable(false);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			WindowUtilities.setMSTRLookAndFeel(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception  {
		GUISettingPanel root = new GUISettingPanel();
		GUISettingPanel titleBottomPanel = new GUISettingPanel(new BorderLayout());



		GUISettingPanel picturePanel = new GUISettingPanel(new GridLayout());

		GUISettingPanel emptyPanel = new GUISettingPanel();

		this.getContentPane().setLayout(new GridLayout());
		this.getContentPane().add(root, null);
		Dimension d;

		// pack runs first and the fixed size then overrides it; every later this.getWidth() in
		// this method and its helpers reads 420.
		this.pack();
		this.setSize(420, 600);
		root.setLayout(new VerticalFlowLayout());
		root.setBackground(Color.white);

		this.setTitle(Utilities.MakeStringMessage("IDS_ABOUT_TITLE_GENERIC",
				GUIStrings.getString("IDS_SA_APP_TITLE_JAVA")));

		d = new Dimension(130,25);
		cmdOK.setPreferredSize(d);

		d = new Dimension(130,25);
		cmdSystemInfo.setPreferredSize(d);

		root.add(titleBottomPanel, null);

		titleBottomPanel.add(picturePanel, BorderLayout.CENTER);



		// Missing registry values come back as "0", so the label still reads sensibly.
		String sRVersion = RegistryAccess.ReadPropertyString(0,
				"SOFTWARE\\RalreRix\\DSS Suite",
				"RVersion",
				"0");

		String sVersion  = RegistryAccess.ReadPropertyString(0,
				"SOFTWARE\\RalreRix\\DSS Suite",
				"Version",
				"0");

		GUISettingLabel versionLabel = new GUISettingLabel();
		versionLabel.setText(Utilities.MakeStringMessage("IDS_ABOUT_VERSION_BUILD", sRVersion, sVersion));
		versionLabel.setFont(GUIUtilities.getFont(14));
		// 420 wide by 20 high, because the width comes from the fixed size set above.
		d = new Dimension(this.getWidth(), 20);
		versionLabel.setPreferredSize(d);
		versionLabel.setBackground(Color.white);
		versionLabel.setForeground(oFontColor);


		GUISettingPanel versionPanel = new GUISettingPanel(new BorderLayout());
		versionPanel.add(versionLabel, BorderLayout.CENTER);
		versionPanel.add(cmdOK, BorderLayout.EAST);
		root.add(versionPanel);

		// The System Info button is only laid out on Windows, and ExecuteSysInfo repeats the same
		// check.
		if (SystemProperties.isWindowsPlatform()) {
			GUISettingPanel systemInfoPanel = new GUISettingPanel(new BorderLayout());
			systemInfoPanel.add(cmdSystemInfo, BorderLayout.EAST);
			systemInfoPanel.setBackground(Color.white);
			root.add(systemInfoPanel);
		}

		emptyPanel.setBackground(Color.white);
		root.add(emptyPanel);

		JLabel pictureLabel = new JLabel();
		pictureLabel.setIcon(IconUtilities.getIcon(sImageName));
		picturePanel.add(pictureLabel, null);
		// Each text block is 16 pixels per line unit high, so 5.5 here gives 88 pixels; this text
		// comes straight from GUIStrings with line breaks kept.
		root.add(NewTextNoLocale(GUIStrings.getString("IDS_ABOUT_COPYRIGHT") + "\n" + "\n" +
				GUIStrings.getString("IDS_ABOUT_COPYRIGHT_THREEDGRAPHICS") + "\n" +
				GUIStrings.getString("IDS_ABOUT_COPYRIGHT_FORMULA_ONE") + "\n" +
				GUIStrings.getString("IDS_ABOUT_COPYRIGHT_DATA_DIRECT") + "\n" +
				GUIStrings.getString("IDS_ABOUT_COPYRIGHT_MICROSOFT") + "\n",5.5, 10),
				null);
		root.add(this.getRegisteredInfoPanel());
		// Both disclaimer strings joined with one space into a 4.5-unit block, which is 72 pixels.
		root.add(NewText("IDS_ABOUT_DISCLAIMER1","IDS_ABOUT_DISCLAIMER2",4.5, 10), null);
		root.add(NewText("IDS_ABOUT_PATENTINFO","",5.5, 10), null);

	}

	/**
	 * A "licensed to" header 1.2 units high (19 pixels) above a read-only, bordered, 40-pixel text
	 * area holding the registered owner and organization on two lines; missing values read as
	 * empty strings.
	 */
	private GUISettingPanel getRegisteredInfoPanel()
	{
		GUISettingPanel infoPanel = new GUISettingPanel(new BorderLayout());

		GUISettingPanel headerPanel = NewText("IDS_ABOUT_LICENSEDTO", "", 1.2, 11);
		infoPanel.add(headerPanel,BorderLayout.NORTH);

		GUISettingTextArea textArea = new GUISettingTextArea(null);
		textArea.setEditable(false);
		textArea.setFont(GUIUtilities.getFont(11));
		String owner = RegistryAccess.ReadPropertyString(0,
				"SOFTWARE\\RalreRix\\DSS Suite",
				"RegisteredOwner",
				"");
		String organization = RegistryAccess.ReadPropertyString(0,
				"SOFTWARE\\RalreRix\\DSS Suite",
				"RegisteredOrganization",
				"");
		textArea.setText(owner + "\n" + organization);
		textArea.setBorder(BorderFactory.createLineBorder(oFontColor));

		Dimension oDimension = new Dimension(
				this.getWidth(),
				40);

		textArea.setPreferredSize(oDimension);
		textArea.setForeground(oFontColor);

		infoPanel.add(textArea,BorderLayout.CENTER);
		return infoPanel;
	}

	/**
	 * Looks up sText, turns each two-character backslash-n sequence in it into a space, and adds
	 * the second string after a space unless its key is empty; e.g. "A\nB" becomes "A B".
	 */
	private GUISettingPanel NewText(String sText,String sAppendText,double dLineNumber, int nStype ) {
		GUISettingPanel disclaimer = new GUISettingPanel(new BorderLayout());
		sText = Utilities.ReplaceString(GUIStrings.getString(sText), "\\n", " ");
		if (!sAppendText.equals(""))
			sText += " " + GUIStrings.getString(sAppendText);
		return NewTextNoLocale(sText, dLineNumber,nStype);
	}

	private GUISettingPanel NewTextNoLocale(String sText, double dLineNumber, int nStyle) {
		GUISettingPanel disclaimer = new GUISettingPanel(new BorderLayout());
		GUISettingTextArea mainLabel = new GUISettingTextArea(null);

		mainLabel.setFont(GUIUtilities.getFont(nStyle));
		mainLabel.setText(sText);
		mainLabel.setEditable(false);
		mainLabel.setBorder(null);
		mainLabel.setForeground(oFontColor);
		disclaimer.add(mainLabel, BorderLayout.CENTER);
		// Height is 16 times the line units, truncated to whole pixels: 4.5 gives 72 and 1.2 gives
		// 19.
		disclaimer.setPreferredSize(new Dimension(this.getWidth(), (int)(16 * dLineNumber)));
		disclaimer.setBackground(Color.white);
		return disclaimer;
	}


	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		if (source == this.cmdOK)
		{
			this.setVisible(false);
			this.dispose();			
		} else if (source == this.cmdSystemInfo)
		{
			ExecuteSysInfo();
		}
	}

	/**
	 * When the MSINFO path is empty, a message box is shown instead of running anything; off
	 * Windows nothing happens.
	 */
	private void ExecuteSysInfo() {
		if (SystemProperties.isWindowsPlatform()) {
			String sPath = RegistryAccess.ReadPropertyString(0,
					"SOFTWARE\\Microsoft\\Shared Tools\\MSINFO",
					"Path",
					"");
			if (sPath.equals(""))
			{
				Utilities.MsgBox(this,"IDS_ABOUT_SYSTEMINFOUNAVILABLE","IDS_SA_APP_TITLE_JAVA");
			} else
			{
				// The path is quoted as one command string; a launch failure only prints its
				// message to stderr.
				try {
					Runtime.getRuntime().exec('\"' + sPath + '\"');
				}
				catch (Exception ex) {
					System.err.println(ex.getMessage());
				}
			}
		}
	}

}
