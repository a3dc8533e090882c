package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * JPanel wrapper for the GUI.
 * 
 * For internal only.
 * 
 * @exclude
 * @see javax.swing.JPanel
 */
public class GUISettingPanel extends JPanel implements IGUISetting
{
	// The caption of the parent container control
	private String _sParentCaption = "";

	/**
  	 * Constructor for GUISettingPanel.
  	 */
  	public GUISettingPanel()
  	{
  		// The no-argument constructor keeps JPanel's default FlowLayout.
  		InitPanel();
  	}
  	
	/**
  	 * Constructor for GUISettingPanel.
  	 * @param layout
  	 */
  	public GUISettingPanel(LayoutManager layout)
  	{
  		super();
  		setLayout(layout);
  		InitPanel();
  	}

  	/**
  	 * Initializes some panel default values.
  	 */
  	private void InitPanel()
  	{
        // Every panel starts with the shared GUI background color; callers can override it
        // afterward, as the sections control does with white.
        setBackground(GUIUtilities.getColor());
  	}
  	
	/**
	 * Support that sets the caption of the parent
	 * container control
	 * @param sCaption The caption of the parent
	 * container control
	 */
	public void setParentCaption(String sCaption)
	{
		_sParentCaption = sCaption;
	}
	
	/**
	 * Support that returns the caption of the parent
	 * container control
	 * @return The caption of the parent
	 * container control
	 */
	public String getParentCaption()
	{
		return _sParentCaption;
	}
}
