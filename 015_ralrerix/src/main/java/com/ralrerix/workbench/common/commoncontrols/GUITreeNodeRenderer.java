package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.tools.mautils.utilities.SystemProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/**
 * One shared panel is reused for every row: a checkbox on the left and a label in the centre,
 * reset on each call.
 */
public class GUITreeNodeRenderer
	extends JPanel
	implements TreeCellRenderer
{
	protected JCheckBox oCheckBox;
	protected GUITreeLabel oLabel;
	
	//Flag to track the AIX specific fix
	private boolean bIsAIX = false;

	/**
	 * Creates a new instance of GUITreeNodeRenderer
	 *
	 */
	public GUITreeNodeRenderer() {
		//Set the custom layout.
		setLayout(new BorderLayout());

		//Add the new checkbox to the renderer.
		oCheckBox = new JCheckBox();
		add(oCheckBox, BorderLayout.WEST);

		//Add the new label to the renderer.
		oLabel = new GUITreeLabel();
		add(oLabel, BorderLayout.CENTER);

		//Set the background.
		setBackground(Color.white);
		// Same background on checkbox and label so the row shows no seams.
		oCheckBox.setBackground(getBackground());
		oLabel.setBackground(getBackground());
		
		bIsAIX = SystemProperties.isPlatform("AIX");
	}
	
	/**
	 * Returns the available component used for rendering.
	 * 
	 * @param oJTree
	 * @param oValue
	 * @param bSelected
	 * @param bExpanded
	 * @param bLeaf
	 * @param nRow
	 * @param bHasFocus
	 * @return Component used for rendering.
	 */
	public Component getTreeCellRendererComponent(
		JTree oJTree, Object oValue,
		boolean bSelected, boolean bExpanded,
		boolean bLeaf, int nRow, boolean bHasFocus)
	{
		// Cast requires every model node to be GUITreeNode, including the placeholders.
		GUITreeNode oNode = ((GUITreeNode)oValue);

		//Enable/Disable Checkbox if necessary.
		oCheckBox.setVisible(oNode.getUseCheckbox());

		//Enable/Disable component.
		setEnabled(oJTree.isEnabled());

		//Set the check value.
		oCheckBox.setSelected(oNode.isChecked());

		// Set the tree font for the node.
		if (!oNode.isFontBold()) {
			oLabel.setFont(GUIUtilities.getFont());
		} else {
			oLabel.setFont(GUIUtilities.getFontBold());
		}

		//Set the text.
		String sStringValue =
			oJTree.convertValueToText(
				oValue, bSelected, bExpanded, bLeaf, nRow, bHasFocus);
		oLabel.setText(sStringValue);

		//Set the selection and focus.
		oLabel.setSelected(bSelected);
		oLabel.setFocus(bHasFocus);
		
		//Use the icon stored with the object.
		if (oNode.getIcon() == null) {
			if (bLeaf) {
				// Without a node icon, the look and feel icons are chosen by leaf and expanded
				// state.
				oLabel.setIcon(UIManager.getIcon("Tree.leafIcon"));
			} else if (bExpanded) {
				oLabel.setIcon(UIManager.getIcon("Tree.openIcon"));
			} else {
				oLabel.setIcon(UIManager.getIcon("Tree.closedIcon"));
			} 
		} else {
			oLabel.setIcon(oNode.getIcon());
		}
		
		//Return this component.
		return this;
	}

	/**
	 * This is the custom renderer.
	 */
	protected class GUITreeLabel extends JLabel {
		boolean bIsSelected;
		boolean bHasFocus;

		public void setIcon(Icon oIcon) {
			super.setIcon(oIcon);
		}
		
		public void paint(Graphics g) {
			
			int nOffset = 0;
			String sText = null;

			if (((sText = getText()) != null) && (sText.length() > 0)) {
				if (bIsSelected) {
					// new Color(125) is packed RGB, a dark blue used as the selection fill.
					g.setColor(new Color(125));
					setForeground(Color.white);
				} else {
					g.setColor(Color.white);
					// White system text would not show on the white background, so black is used
					// then.
					if (SystemColor.textText.getRGB() == Color.white.getRGB())
						setForeground(Color.black);
					else
						setForeground(SystemColor.textText);
				}
				Dimension dDimension = getPreferredSize();
				Icon oCurrentIcon = getIcon();

				if (oCurrentIcon != null) {
					// The highlight starts after the icon and gap, so only the text area is
					// filled.
					nOffset =
						oCurrentIcon.getIconWidth() +
						Math.max(0, getIconTextGap() - 1);
				}
				
				int nCheckHeight = 0;
				// Check for AIX and find out if the row has a checkbox
				if ( (bIsAIX == true) && 
					 (oCheckBox.isVisible()) ) {
					// On AIX, rows with a checkbox get a taller fill of 5 pixels to cover the
					// height the checkbox adds.
					nCheckHeight = 5;
				} 
				
				g.fillRect(
					nOffset, 0, dDimension.width + 1 - nOffset, 
					dDimension.height + nCheckHeight);
				
				if (bHasFocus) {
					g.setColor(Color.yellow);
					g.drawRect(
						nOffset, 0,
						dDimension.width + 1 - nOffset,
						dDimension.height - 1 + nCheckHeight);
				}
			}
			// Painted after the fill so the text and icon sit on top.
			super.paint(g);
		}

		void setSelected(boolean bIsSelected) {
			this.bIsSelected = bIsSelected;
		}

		void setFocus(boolean bHasFocus) {
			this.bHasFocus = bHasFocus;
		}
	}
}
