package com.ralrerix.workbench.common.lookandfeel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * We create this look and feel by implementing a basic look and feel and
 * substituting the various component ui's with our own.  Once we have our look
 * and feel, we want to set the defaults so that we have a hook to change the
 * default colors of our widgets.
 */
public class MSTRLookAndFeel extends BasicLookAndFeel
{
	/**
	 * Get the identifier for this UIManager.
	 */
	public String getID()
	{
		return "MSTRLookAndFeel";
	}
	
	/**
	 * Get the human readable identifier for this look and feel.
	 */
	public String getName()
	{
		return "MSTR Look And Feel";
	}
	
	/**
	 * Return a brief description of this look and feel.
	 */
	public String getDescription()
	{
		return "MSTR New Look And Feel";
	}
	
	/**
	 * Turn off native component mode.
	 */
	public boolean isNativeLookAndFeel()
	{
		return false;
	}
	
	/**
	 * We support this look and feel so return true.
	 */
	public boolean isSupportedLookAndFeel()
	{
		return true;
	}
	
	/**
	 * During initilization we replace the default ui components with our
	 * own component ui's.
	 */
	protected void initClassDefaults(UIDefaults defaultsTable)
	{
		// The superclass must run first so that the entries below overwrite the Basic class names
		// instead of being overwritten by them.
		super.initClassDefaults(defaultsTable);
		
		// After we have initialized the defaults, we replace our class lookups
		// from the default provided by BasicL&F
		defaultsTable.put("ButtonUI",    "com.ralrerix.workbench.common.lookandfeel.MSTRButtonUI" );
		// Values are fully qualified class names loaded by reflection, so each named class needs a
		// public static createUI(JComponent) method.
		defaultsTable.put("PanelUI",     "com.ralrerix.workbench.common.lookandfeel.MSTRPanelUI"  );
		defaultsTable.put("TabbedPaneUI","com.ralrerix.workbench.common.lookandfeel.MSTRTabbedPaneUI"  );
		defaultsTable.put("ScrollPaneUI","com.ralrerix.workbench.common.lookandfeel.MSTRScrollPaneUI"  );
	}
	
	/**
	 * Here we set the default colors of the various ui components.
	 */
	protected void initComponentDefaults(UIDefaults defaultsTable)
	{
		// First leverage the inherited defaults mechanism.
		super.initComponentDefaults(defaultsTable);
		
		// For efficiency give us some local variables to work with
		final ColorUIResource dark = new ColorUIResource(0, 0, 0);
		// This is the base shade; the other shades come from darker() and brighter(). darker()
		// scales each channel by 0.7, so 196,211,255 becomes 137,147,178.
		final ColorUIResource light = new ColorUIResource(196, 211, 255);
		
		// Now create a similar table of selection colors.
		final ColorUIResource darkSelect  = light;
		// Selection swaps the roles: a selected item gets the light background with black text.
		final ColorUIResource lightSelect = dark;
		
		final ColorUIResource blue  = new ColorUIResource(157, 184, 255);
		
		final ColorUIResource darkMenu = light;
		final BorderUIResource border = new BorderUIResource(
				BorderFactory.createLineBorder(light.darker()));
		// Style 0 is Font.PLAIN, at 12 points.
		final FontUIResource default_font = new FontUIResource("Dialog", 0, 12);
		
		// Entries alternate key and value, so adding or removing one alone shifts every later
		// pair. MSTRTabbedPaneUI reads "RoundRectangle.Value" as the arc size of its tab corners.
		Object[] defaults = { 	
				"RoundRectangle.Value" , new Integer(8),
				"Button.font", default_font,
				
				"Button.background",	light,
				"Button.shadow",        light.darker(),
				"Button.darkShadow",    light.darker().darker(),
				"Button.light",         light.brighter(),
				"Button.highlight",     light.brighter().brighter(),
				
				"Button.foreground",    lightSelect,
				 "Button.focus",         light.darker(),
				
				"TabbedPane.background",		light,
				"TabbedPane.unselectedbackground",	light.darker(),
				"TabbedPane.light",			light.brighter(),
				"TabbedPane.highlight",		light.brighter(),
				
				"TabbedPane.shadow",		light.darker(),
				"TabbedPane.focus",			light.darker(),
				
				"Panel.background", light,
				"Panel.foreground", dark ,
				
				"TextField.background",       Color.white,
				"TextField.foreground",       dark,
				"TextField.border",           border,
				
				"CheckBox.background",        light,
				"CheckBox.foreground",        dark,
				
				"MenuBar.background",         darkMenu,
				"MenuBar.foreground",         dark,
				
				"Menu.background",            darkMenu,
				"Menu.foreground",            dark,
				"Menu.selectionBackground",   darkSelect,
				"Menu.selectionForeground",   lightSelect,
				
				"MenuItem.background",        darkMenu,
				"MenuItem.foreground",        dark,
				"MenuItem.selectionBackground",  darkSelect,
				"MenuItem.selectionForeground",  lightSelect,
				"MenuItem.margin",               new InsetsUIResource(2, 2, 2, 2),
				
				"RadioButton.background",     light,
				"RadioButton.foreground",     dark
				
		};
		
		// Any value set here replaces the value for the same key set by the superclass.
		defaultsTable.putDefaults(defaults);
		
	}
}
