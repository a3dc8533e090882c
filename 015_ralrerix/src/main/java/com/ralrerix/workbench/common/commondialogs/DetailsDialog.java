/*
 * Shows a modal message with an optional icon, a summary, an OK button and a toggle button that
 * opens or hides a detail text area. The constructor stores both toggle captions and builds the
 * layout, then packs and centres the dialog. It then resizes it to the collapsed height: the
 * summary height plus a platform offset of 70 on Windows and 85 otherwise, giving 205 or 220. The
 * details toggle flips _bExpanded, swapping the caption, the text area's visibility and the
 * height, which alternates between the collapsed value and 485. OK hides and disposes the dialog.
 */
package com.ralrerix.workbench.common.commondialogs;

import com.ralrerix.tools.mautils.utilities.StringUtilities;
import com.ralrerix.tools.mautils.utilities.SystemProperties;
import com.ralrerix.workbench.common.WindowUtilities;
import com.ralrerix.workbench.common.commoncontrols.GUISettingButton;
import com.ralrerix.workbench.common.commoncontrols.GUISettingLabel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingPanel;
import com.ralrerix.workbench.common.commoncontrols.GUISettingTextArea;
import com.ralrerix.workbench.common.commoncontrols.GUIUtilities;
import com.ralrerix.workbench.common.icons.IconUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

public class DetailsDialog extends JDialog implements ActionListener
{

	/**
	 * Icon codes for nIconStyle; any other value leaves the icon null, so no picture is shown.
	 */
	public static final int enumIconNone 		= 0;
	public static final int enumIconExclamation	= 1;
	public static final int enumIconCritical	= 2;
	public static final int enumIconQuestion	= 3;

	private GUISettingPanel	oMainPanel;
	private GUISettingTextArea oLblDetails;
	private int nWidth 			= 550;
	private	int nSummaryHeight	= 135;		
	/**
	 * Computed from the field above at construction: 135 plus 350 is 485, the expanded height.
	 */
	private int nTotalHeight	= nSummaryHeight + 350;
	/**
	 * Set in the constructor once the platform is known; actionPerformed reuses it when
	 * collapsing.
	 */
	private int nHeightOffset;
	
	/**
	 * Created with empty text; jbInit sets the real captions.
	 */
	private GUISettingButton cmdOK 			= new GUISettingButton(this, "");
	private GUISettingButton cmdDetails		= new GUISettingButton(this, "");			

	private String _sDetailCaption 			= "";
	/**
	 * Caption shown while the details are open; _sDetailCaption is shown while they are closed.
	 */
	private String _sDetailCaptionReverse 	= "";

	private boolean _bExpanded	= false;

	public DetailsDialog( String sCaption, String sText, String sDetailText, String sOKCaption,
			String sDetailCaption, String sDetailCaptionReverse, int nIconStyle){
		super((Frame)null, sCaption, true );
		try{
			this._sDetailCaption = sDetailCaption;
			this._sDetailCaptionReverse = sDetailCaptionReverse;

			jbInit(sText, sDetailText, sOKCaption, nIconStyle);
			pack();
			this.setLocation(WindowUtilities.CenterFrame(this.getSize()));
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			WindowUtilities.setMSTRLookAndFeel(this);		

			if (SystemProperties.isWindowsPlatform())
				nHeightOffset = 70;
			else
				nHeightOffset = 85;
			
			// This size overrides the packed size, so the dialog always opens collapsed at 550
			// wide.
			this.setSize(new Dimension(nWidth, nSummaryHeight + nHeightOffset));
		}
		catch(Exception e) {

			e.printStackTrace();
		}
	}

	private void jbInit(String sText, String sDetailText, String sOKCaption, int nIconStyle) throws Exception
	{

		Dimension oCommandDim 	= new Dimension(100,25);
		this.setResizable(false);

		oMainPanel = new GUISettingPanel(new BorderLayout());

		GUISettingPanel generalPanel = new GUISettingPanel(new BorderLayout());
		GUISettingPanel n1Panel = new GUISettingPanel();
		generalPanel.add(n1Panel, BorderLayout.NORTH);

		GUISettingPanel insetPanel = new GUISettingPanel(new BorderLayout());
		
		
		GUISettingLabel oLblSummary = new GUISettingLabel();
		oLblSummary.setMultiLine(true);
		oLblSummary.setText(StringUtilities.splitString(sText,  85));
		// 10-pixel padding on every side of the summary.
		oLblSummary.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		Dimension oLabelDimension = new Dimension(this.nWidth, this.nSummaryHeight);
		oLblSummary.setPreferredSize(oLabelDimension);
		oLblSummary.setBackground(GUIUtilities.getColor());
	
		insetPanel.add(oLblSummary, BorderLayout.CENTER);
		
		Icon icon = null;

		// No default branch: unknown codes fall through with the icon still null.
		switch(nIconStyle){
			case enumIconExclamation:
				icon = IconUtilities.getIcon("exclamation32");
				break;
			case enumIconCritical:
				icon = IconUtilities.getIcon("critical32");
				break;
			case enumIconQuestion:
				icon = IconUtilities.getIcon("question32");
				break;
			case enumIconNone:
				break;
		}		

		
		
		GUISettingPanel iconPanel = new GUISettingPanel(new BorderLayout());		
		GUISettingLabel oLblIcon = new GUISettingLabel();
		oLblIcon.setIcon(icon);	
		oLblIcon.setVerticalAlignment(SwingConstants.TOP);
		iconPanel.add(oLblIcon, BorderLayout.CENTER);
		// An empty panel on the west acts as a spacer to the left of the icon.
		iconPanel.add(new GUISettingPanel(), BorderLayout.WEST);
		insetPanel.add(iconPanel, BorderLayout.WEST);
		generalPanel.add(insetPanel, BorderLayout.CENTER);
		
		

		GUISettingPanel oCommandPanel = new GUISettingPanel();
		GUISettingPanel oSubCommandPanel = new GUISettingPanel();
		oCommandPanel.setLayout(new BorderLayout());

		oCommandPanel.add(oSubCommandPanel,BorderLayout.EAST);
		oSubCommandPanel.setLayout(new FlowLayout());

		oSubCommandPanel.add(cmdOK, null);			
		oSubCommandPanel.add(cmdDetails, null);	

		cmdOK.setPreferredSize(oCommandDim);
		cmdOK.setText(sOKCaption);


		cmdDetails.setPreferredSize(oCommandDim);
		cmdDetails.setText(this._sDetailCaption);

		generalPanel.add(oCommandPanel, BorderLayout.SOUTH);

		oMainPanel.add(generalPanel, BorderLayout.NORTH);
		
		oLblDetails = new GUISettingTextArea(null);
		// The details are wrapped with 94 as the width argument, against 85 for the summary.
		oLblDetails.setText(StringUtilities.splitString(sDetailText, 94));
		
		// Hidden at first to match _bExpanded being false.
		oLblDetails.setVisible(false);
		oLblDetails.setEditable(false);


		Border emptyBorder;
		Border loweredBevel;
		emptyBorder = BorderFactory.createEmptyBorder(5,5,5,5);
		loweredBevel = BorderFactory.createLoweredBevelBorder();
		oLblDetails.setBorder(BorderFactory.createCompoundBorder(emptyBorder, loweredBevel));	
		
		GUISettingPanel detailPanel = new GUISettingPanel(new GridLayout());
		// GridLayout ignores the BorderLayout constraint, so the text area simply fills the panel.
		detailPanel.add(oLblDetails, BorderLayout.CENTER);
		oMainPanel.add(detailPanel, BorderLayout.CENTER);

		
		this.getContentPane().add(this.oMainPanel);
	}

	public void actionPerformed(ActionEvent ev)
	{
		// The cast holds because this dialog is the listener for only its two buttons.
		GUISettingButton ctlControl = (GUISettingButton)ev.getSource();

		if (ctlControl == this.cmdDetails)
		{
			// Expanded: go back to the collapsed caption, hide the details and return to the
			// collapsed height.
			if (_bExpanded)
			{
				this.cmdDetails.setText(this._sDetailCaption);
				this.oLblDetails.setVisible(false);
				this.setSize(new Dimension(this.nWidth, this.nSummaryHeight + this.nHeightOffset));
				this.doLayout();

			}
			else
			{
				this.cmdDetails.setText(this._sDetailCaptionReverse);
				this.oLblDetails.setVisible(true);
				// Expanded height is 485 no matter how long the detail text is.
				this.setSize(new Dimension(this.nWidth, this.nTotalHeight));
				this.doLayout();
			}
			_bExpanded = !_bExpanded;
		}
		else if (ctlControl == this.cmdOK)
		{
			// Hides before dispose so that the modal call returns and native resources are
			// released.
			this.hide();
			this.dispose();
		}
	}

}
