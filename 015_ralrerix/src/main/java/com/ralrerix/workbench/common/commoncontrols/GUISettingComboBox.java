/*
 * A settings combo box of GUISettingComboBoxItem entries that also indexes each item by its ID in
 * a Hashtable, so callers can test for and select items by key. A flag set during selection by key
 * changes the action command, which lets listeners tell those selections from user changes. A
 * custom renderer draws each item's text and icon, and in the open list it indents items by their
 * indent level.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.icons.IconUtilities;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class GUISettingComboBox extends JComboBox implements IGUISetting
{
    /**
     * Maps item ID to item. The typed addItem and insertItemAt overloads fill it, and
     * removeAllItems clears it. Adding an ID twice keeps only the later item here.
     */
    private Hashtable oEntries = null;
    private String _sParentCaption = "";
    /**
     * True only while setSelectedItemByKey is selecting, so action events fired during that call
     * report "GUISettingComboItemSet".
     */
    private boolean _bSettingValue = false;

    private int _nRowIndex = 0;
    private int _nColIndex = 0;
    
    public GUISettingComboBox()
    {
        super();
        // Without a listener or caption.
        InitCombo(null, "");
    }

    public GUISettingComboBox(ActionListener Listener, String sParentCaption)
    {
        super();
        InitCombo(Listener, sParentCaption);
    }

    /*Initialize the combo*/
    private void InitCombo(ActionListener Listener, String sParentCaption)
    {
        addActionListener(Listener);
        oEntries = new Hashtable();
        setBackground(Color.white);
        setParentCaption(sParentCaption);

        /*Set up the renderer for icons and indentation*/
        setRenderer(new ComboBoxRenderer());
    }


    public String getActionCommand()
    {
        if (_bSettingValue)
            return ("GUISettingComboItemSet");
        else
            return ("GUISettingComboChanged");
    }

    /**
     * An overload, not an override: an addItem call with an argument of static type Object goes to
     * JComboBox and bypasses the key table.
     */
    public void addItem(GUISettingComboBoxItem oItem)
    {
        /*Add this to the hashtable*/
        oEntries.put(oItem.getID(), oItem);        

        super.addItem(oItem);
    }
    
    public Object getItemAt(int nIndex)
    {
        return super.getItemAt(nIndex);        
    }

    public void removeAllItems()
    {
        super.removeAllItems();
        // oEntries is null until InitCombo runs, hence the check.
        if (oEntries != null)
        {
            oEntries.clear();
        }
    }
    
    public void insertItemAt(int nIndex, GUISettingComboBoxItem oItem)
    {
        /*Add this to the hashtable*/
        oEntries.put(oItem.getID(), oItem);        

        // JComboBox takes the item first and the index second, the reverse of this method's order.
        super.insertItemAt(oItem, nIndex);
    }    

    public boolean ContainsKey(String sKey)
    {
        return oEntries.containsKey(sKey);
    }

    public void setSelectedItemByKey(String sKey)
    {
        _bSettingValue = true;
        // A key that is not in the table passes null.
        super.setSelectedItem(oEntries.get(sKey));
        _bSettingValue = false;
    }

    public Object getSelectedItem()
    {
        return super.getSelectedItem();
    }

    public int getItemCount()
    {
        // Counts distinct IDs in the key table, not model entries, so two items with the same ID
        // count once.
        if (oEntries != null)
            return oEntries.size();
        else
            return 0;
    }

    public void setParentCaption(String sParentCaption)
    {
        _sParentCaption = sParentCaption;
    }
    public String getParentCaption()
    {
        return _sParentCaption;
    }

    public int getRowIndex()
    {
        return _nRowIndex;
    }
    public void setRowIndex(int nRow)
    {
        _nRowIndex = nRow;
    }

    public int getColIndex()
    {
        return _nColIndex;
    }
    public void setColIndex(int nColumn)
    {
        _nColIndex = nColumn;
    }

    /**
     * Builds a new label for each call. Items with indent 1 or more, drawn in the open list, are
     * wrapped in nested panels, while the closed combo's value, drawn with index -1, is never
     * indented.
     */
    private class ComboBoxRenderer implements ListCellRenderer
    {
        public ComboBoxRenderer()
        {
        }
        
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus)
        {
            /*The current entry*/
            GUISettingComboBoxItem oItem = (GUISettingComboBoxItem) value;
            GUISettingLabel oLabel = new GUISettingLabel("");
            oLabel.setOpaque(true);
            oLabel.setHorizontalAlignment(SwingConstants.LEFT);
            oLabel.setVerticalAlignment(SwingConstants.CENTER);

            if (oItem != null)
            {
                oLabel.setText(oItem.toString());
                oLabel.setIcon(IconUtilities.getIcon(oItem.getIcon()));
            }
            else
                index = -1;
            
            if (isSelected)
            {
                oLabel.setBackground(list.getSelectionBackground());
                oLabel.setForeground(list.getSelectionForeground());
            }
            else
            {
                oLabel.setBackground(list.getBackground());
                oLabel.setForeground(list.getForeground());
            }

            if (index != -1 && oItem.getIndent() >= 1)
                return(CreateComboEntry(oLabel, oItem.getIndent()));
            else
                return oLabel;
        }

        /**
         * Recurses once per indent level, adding a 15-pixel-wide spacer on the west each time. For
         * example, indent 2 gives two nested spacers around a GridLayout panel that holds the
         * label.
         */
        private JPanel CreateComboEntry(GUISettingLabel oLabel, int nIndent)
        {        
            JPanel oMainPanel = new JPanel();
            if (nIndent == 0)
            {
                oMainPanel.setLayout(new GridLayout());
                oMainPanel.add(oLabel);
                return oMainPanel;                    
            }
            oMainPanel.setLayout(new BorderLayout());

            JPanel oSpacer = new JPanel();
            oSpacer.setPreferredSize(new Dimension(15,20));
            oSpacer.setBackground(oLabel.getBackground());
            oSpacer.setForeground(oLabel.getForeground());

            oMainPanel.add(oSpacer, BorderLayout.WEST);
            oMainPanel.add(CreateComboEntry(oLabel, nIndent -1), BorderLayout.CENTER);
            return oMainPanel;
        }
    }
}
