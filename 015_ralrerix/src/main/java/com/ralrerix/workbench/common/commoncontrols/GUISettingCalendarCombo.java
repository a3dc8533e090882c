/*
 * Shows a date as a locale short-format string in a combo box and replaces the usual dropdown list
 * with a month calendar popup. The outer class keeps the chosen date in _oCurrentDate, and
 * setSelectedItem rebuilds the model so it holds that date as a single formatted string.
 * DateComboBoxUI installs DatePopup, which copies the stored date into its own Calendar each time
 * it is shown and rebuilds the day grid. The popup writes back to _oCurrentDate when the user
 * steps months or years, clicks a day, or clicks Today. Unless old dates are allowed, steps and
 * day clicks that land before the current moment fall back to the stored date.
 */
package com.ralrerix.workbench.common.commoncontrols;

import com.ralrerix.workbench.common.guistrings.GUIStrings;
import com.ralrerix.workbench.common.interfaces.IGUISetting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

public class GUISettingCalendarCombo extends JComboBox implements IGUISetting
{
    /**
     * The date the control holds. setSelectedItem and the popup's step, day and Today handlers
     * write it, getSelectedDate returns it, and DatePopup.show copies it into the popup calendar.
     */
    private Date _oCurrentDate = null;
    /**
     * When false, popup steps and day clicks that give a time earlier than now are undone by
     * resetting to _oCurrentDate. The Today handler does not consult it.
     */
    private boolean _bAllowOldDates = false;

    public GUISettingCalendarCombo(ActionListener Listener, boolean bAllowOldDates)
    {
        super();
        InitCombo(Listener, bAllowOldDates, new java.util.Date());
    }

    /**
     * A null oDate is replaced with the current moment inside setSelectedItem.
     */
    public GUISettingCalendarCombo(ActionListener Listener, boolean bAllowOldDates, Date oDate)
    {
        super();
        InitCombo(Listener, bAllowOldDates, oDate);
    }

    /*Initialize the combo*/
    private void InitCombo(ActionListener Listener, boolean bAllowOldDates, Date oDate)
    {
        // Runs before the listener is added, so building the initial one-item model does not
        // notify it.
        setSelectedItem(oDate);
        setPreferredSize(new Dimension(20,21));
        _bAllowOldDates = bAllowOldDates;
        addActionListener(Listener);
    }

    public Date getSelectedDate()
    {
        return _oCurrentDate;
    }

    /**
     * Accepts a Date or null, where null means now; any other non-null type fails the cast with
     * ClassCastException. The model is cleared and refilled with one string, so the combo always
     * holds exactly one entry: the current date in DateFormat.SHORT form for the default locale.
     */
    public void setSelectedItem(Object Date)
    {
        removeAllItems();
        if (Date == null)
            Date = new java.util.Date();
        _oCurrentDate = (Date)Date;
        String sDate = DateFormat.getDateInstance(DateFormat.SHORT).format(Date);
        super.addItem(sDate);
        // Selects the string just added. The typed value is kept in _oCurrentDate, because the
        // model holds only text.
        super.setSelectedItem(sDate);
    }

    /*Provide the correct look and feel*/
    public void updateUI()
    {
        // JComboBox calls this from its constructor and on look-and-feel changes. Always
        // installing DateComboBoxUI means a look-and-feel switch still shows the calendar popup in
        // place of the standard list.
        setUI(new DateComboBoxUI());
    }

    /**
     * Maps the Calendar.SUNDAY to Calendar.SATURDAY values to localized short names. Any other
     * value gives an empty string.
     */
    private String DecodeDayOfWeek(int nDayOfWeek)
    {
        if (nDayOfWeek == Calendar.SUNDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_SUNDAY");
        else if (nDayOfWeek == Calendar.MONDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_MONDAY");
        else if (nDayOfWeek == Calendar.TUESDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_TUESDAY");
        else if (nDayOfWeek == Calendar.WEDNESDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_WEDNESDAY");
        else if (nDayOfWeek == Calendar.THURSDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_THURSDAY");
        else if (nDayOfWeek == Calendar.FRIDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_FRIDAY");
        else if (nDayOfWeek == Calendar.SATURDAY)
            return GUIStrings.getString("IDS_DYN_SHORT_SATURDAY");
        else
            return "";
    }

    /**
     * Takes the zero-based Calendar month constants. These match the value Date.getMonth returns,
     * which CreatePopup passes in.
     */
    private String DecodeMonth(int nMonth)
    {
        if (nMonth == Calendar.JANUARY)
            return GUIStrings.getString("IDS_DYN_JAN");
        else if (nMonth == Calendar.FEBRUARY)
            return GUIStrings.getString("IDS_DYN_FEB");
        else if (nMonth == Calendar.MARCH)
            return GUIStrings.getString("IDS_DYN_MAR");
        else if (nMonth == Calendar.APRIL)
            return GUIStrings.getString("IDS_DYN_APR");
        else if (nMonth == Calendar.MAY)
            return GUIStrings.getString("IDS_DYN_MAY");
        else if (nMonth == Calendar.JUNE)
            return GUIStrings.getString("IDS_DYN_JUN");
        else if (nMonth == Calendar.JULY)
            return GUIStrings.getString("IDS_DYN_JUL");
        else if (nMonth == Calendar.AUGUST)
            return GUIStrings.getString("IDS_DYN_AUG");
        else if (nMonth == Calendar.SEPTEMBER)
            return GUIStrings.getString("IDS_DYN_SEP");
        else if (nMonth == Calendar.OCTOBER)
            return GUIStrings.getString("IDS_DYN_OCT");
        else if (nMonth == Calendar.NOVEMBER)
            return GUIStrings.getString("IDS_DYN_NOV");
        else if (nMonth == Calendar.DECEMBER)
            return GUIStrings.getString("IDS_DYN_DEC");
        else
            return "";
    }

    private String DecodeYear(int nYearOffset)
    {
        // Date.getYear counts years from 1900, so an offset of 99 prints as "1999".
        return String.valueOf(1900 + nYearOffset);
    }

    /**
     * Recognizes only the four captions that InitializePopup gives the header buttons. Any other
     * caption gets an empty tooltip.
     */
    private String DecodeCaptionTooltip(String sCaption)
    {
        if (sCaption.equals("<<"))
            return GUIStrings.getString("IDS_DYN_PREV_YEAR");
        else if (sCaption.equals("<"))
            return GUIStrings.getString("IDS_DYN_PREV_MONTH");
        else if (sCaption.equals(">"))
            return GUIStrings.getString("IDS_DYN_NEXT_MONTH");
        else if (sCaption.equals(">>"))
            return GUIStrings.getString("IDS_DYN_NEXT_YEAR");
        else
            return "";
    }

    /**
     * The caption is ignored, and getParentCaption always returns an empty string.
     */
    public void setParentCaption(String sParentCaption)
    {
    }

    public String getParentCaption()
    {
        return "";
    }

    /*Calendar day label*/
    private class CalendarDayUI extends JLabel
    {
        private final Color CalSelectedDayForeground = Color.white;
        private final Color CalSelectedDayBackground = Color.red;

        public CalendarDayUI(String sText)
        {
            super(sText);
            setOpaque(false);
        }

        /**
         * Selected days become opaque and show white text on red. Deselecting copies the parent's
         * colours, so the false case needs the label to be inside a container already. The true
         * case, used before the label is added, does not.
         */
        public void setSelected(boolean bSelected)
        {
            setOpaque(bSelected);
            if (bSelected)
            {
                setBackground(CalSelectedDayBackground);
                setForeground(CalSelectedDayForeground);
            }
            else
            {
                setBackground(getParent().getBackground());
                setForeground(getParent().getForeground());
            }
        }
    }

    /*Calendar UI*/
    class DatePopup implements ComboPopup, MouseMotionListener, MouseListener, KeyListener, PopupMenuListener
    {
        /**
         * The combo this popup belongs to. Its setSelectedItem resolves to the outer override,
         * which reformats the date.
         */
        protected JComboBox comboBox;
        /**
         * Calendar that the popup displays and edits. show() resets it from _oCurrentDate, and the
         * header buttons and day clicks move it.
         */
        protected Calendar cal;
        /**
         * Built once in InitializePopup with a fixed header and Today button. Only its Center day
         * panel is replaced by each CreatePopup.
         */
        protected JPopupMenu popup;
        protected JLabel lblMonth;
        /**
         * Null until the first CreatePopup. Afterwards it holds the day grid currently in the
         * popup, so the grid can be removed before a new one is built.
         */
        protected JPanel pnlDays = null;

        protected final Color CalForeground = Color.black;
        protected final Color CalHeaderBackground = new Color(159, 174, 223);
        protected final Color CalDaysBackground = Color.white;
        protected final Color CalDaysForeground = Color.blue;


        /**
         * Never filled. It exists because ComboPopup requires getList, and BasicComboBoxUI passes
         * this list to the renderer when it paints the current value.
         */
        protected JList list = new JList();

        /**
         * Tracks whether the pointer is over the combo. The UI installs this object as the combo's
         * mouse listener.
         */
        protected boolean mouseInside = false;
        /**
         * Set when the popup closes while the pointer is over the combo. The click that closed it
         * then reaches togglePopup, which hides instead of reopening.
         */
        protected boolean hideNext = false;


        public DatePopup(JComboBox box)
        {
            super();
            comboBox = box;
            cal = Calendar.getInstance();

            InitializePopup();
        }

        /** Implement ComboPopup.show() */
        public void show()
        {
            try
            {
                // Any exception here is swallowed, and cal keeps its previous time, so the popup
                // still opens. Setting a null _oCurrentDate is one such case.
                cal.setTime(_oCurrentDate);
            }
            catch (Exception e)
            {
            }

            // Rebuilds the header caption and the day grid for cal's month before the popup
            // appears. The grid is rebuilt again after every header step.
            CreatePopup();
            // Opens the popup at the combo's left edge, directly below it.
            popup.show(comboBox, 0, comboBox.getHeight());
        }

        /** Implement ComboPopup.hide() */
        public void hide()
        {
            popup.setVisible(false);
        }

        /**
         * Returns this popup's JList.
         */
        public JList getList()
        {
            return list;
        }

        /** Implement ComboPopup.getMouseListener() */
        public MouseListener getMouseListener()
        {
            return this;
        }

        /** Implement ComboPopup.getMouseMotionListener() */
        public MouseMotionListener getMouseMotionListener()
        {
            return this;
        }

        /** Implement ComboPopup.getKeyListener() */
        public KeyListener getKeyListener()
        {
            return this;
        }

        /**
         * Returns true if the popup list is visible (showing).
         */
        public boolean isVisible()
        {
            return popup.isVisible();
        }

        /** Implement ComboPopup.uninstallingUI */
        public void uninstallingUI()
        {
            // Detaches this object from the popup menu when the UI is removed.
            popup.removePopupMenuListener(this);
        }


        ////////////////////////////////////////////////////////////
        /// Mouse listener events
        ////////////////////////////////////////////////////////////

        /** For MouseListener; do nothing */
        public void mousePressed(MouseEvent e)
        {
        }

        /** For MouseListener; do nothing */
        public void mouseClicked(MouseEvent e)
        {
        }

        /**
         * For MouseListener; if left mouse button, toggle
         * the state of the popup and focus the text field
         */
        public void mouseReleased(MouseEvent e)
        {
            // Only releases of the left button toggle, and only while the combo is enabled.
            if (!SwingUtilities.isLeftMouseButton(e))
                return;

            if (!comboBox.isEnabled())
                return;

            // Gives focus to the editor component when the combo is editable, otherwise to the
            // combo itself.
            if (comboBox.isEditable())
                comboBox.getEditor().getEditorComponent().requestFocus();
            else
                comboBox.requestFocus();

            togglePopup();
        }

        /** For MouseListener; set mouseInside state */
        public void mouseEntered(MouseEvent e)
        {
            mouseInside = true;
        }

        /** For MouseListener; reset mouseInside state */
        public void mouseExited(MouseEvent e)
        {
            mouseInside = false;
        }


        ////////////////////////////////////////////////////////////
        /// MouseMotionListener events
        ////////////////////////////////////////////////////////////

        /** For MouseMotionListener; do nothing */
        public void mouseDragged(MouseEvent e)
        {
        }

        /** For MouseMotionListener; do nothing */
        public void mouseMoved(MouseEvent e)
        {
        }

        ////////////////////////////////////////////////////////////
        /// KeyListener events
        ////////////////////////////////////////////////////////////

        /** For KeyListener; do nothing */
        public void keyPressed(KeyEvent e)
        {
        }

        /** For KeyListener; do nothing */
        public void keyTyped(KeyEvent e)
        {
        }

        /**
         * For KeyListener; If space or enter was hit, toggle the popup.
         */
        public void keyReleased(KeyEvent e)
        {
            int key = e.getKeyCode();

            if (key == KeyEvent.VK_SPACE ||
                key == KeyEvent.VK_ENTER)
            {
                togglePopup();
            }
        }

        ////////////////////////////////////////////////////////////
        /// PopupMenuListener events
        ////////////////////////////////////////////////////////////

        /** For PopupMenuListener; do nothing */
        public void popupMenuCanceled(PopupMenuEvent e)
        {
        }

        /**
         * For PopupMenuListener; this event is fired just before the
         * popup will be hidden. Set a flag so that next time
         * togglePopup() is called, it will be reset to handle
         * this case properly.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            // Records whether the closing click came from over the combo. If so, the next
            // togglePopup call closes rather than reopens.
            hideNext = mouseInside;
        }

        /** For PopupMenuListener; do nothing */
        public void popupMenuWillBecomeVisible(PopupMenuEvent e)
        {
        }

        ////////////////////////////////////////////////////////////
        /// Helper methods: this is where the logic occurs
        ////////////////////////////////////////////////////////////

        /*  Shows/hides the popup.
         */
        protected void togglePopup()
        {
            // Shows only if the popup is hidden and no close was just recorded. hideNext is
            // cleared on every call, so a recorded close suppresses a single toggle only.
            if (!isVisible() && !hideNext)
                show();
            else
                hide();
            hideNext = false;
        }

        /**
         * Builds a header label that moves cal by nAmount units of nField. The label shows an
         * etched border while hovered. When not hovered, an empty border of the same insets stops
         * the layout from shifting.
         */
        protected JLabel CreateUpdateButton(final int nField, final int nAmount, String sCaption)
        {
            final JLabel oLabel = new JLabel();

            final Border oSelectedBorder = BorderFactory.createEtchedBorder(Color.white, CalHeaderBackground.brighter());
            final EmptyBorder oUnselectedBorder = new EmptyBorder(oSelectedBorder.getBorderInsets(oLabel));
            oLabel.setBorder(oUnselectedBorder);

            oLabel.setBackground(CalHeaderBackground);
            oLabel.setForeground(CalForeground);

            oLabel.setText(sCaption);
            oLabel.setToolTipText(DecodeCaptionTooltip(sCaption));

            oLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseReleased(MouseEvent e)
                {
                    // Steps cal, for example back one year for "<<". If old dates are not allowed
                    // and the result is before now, cal is set back to _oCurrentDate, and the step
                    // has no effect.
                    cal.add(nField, nAmount);
                    java.util.Date oDate = cal.getTime();
                    if (_bAllowOldDates || !oDate.before(new java.util.Date()))
                        ;
                    else
                        cal.setTime(_oCurrentDate);
                    // Stores the stepped date in the shared field, which getSelectedDate returns.
                    // The combo text only changes through a day click or Today.
                    _oCurrentDate = cal.getTime();
                    // Redraws the caption and grid for the new month while the popup stays open.
                    CreatePopup();
                }
                public void mouseEntered(MouseEvent e)
                {
                    oLabel.setBorder(oSelectedBorder);
                }

                public void mouseExited(MouseEvent e)
                {
                    oLabel.setBorder(oUnselectedBorder);
                }
            });
            return oLabel;
        }

        /**
         * Builds the footer label that jumps to the current moment, updates the combo and closes
         * the popup. Unlike the header labels it is opaque, so its own background shows.
         */
        protected JLabel CreateTodayButton()
        {
            final JLabel oLabel = new JLabel();

            final Border oSelectedBorder = BorderFactory.createEtchedBorder(Color.white, CalHeaderBackground.brighter());
            final EmptyBorder oUnselectedBorder = new EmptyBorder(oSelectedBorder.getBorderInsets(oLabel));
            oLabel.setBorder(oUnselectedBorder);

            oLabel.setForeground(CalForeground);
            oLabel.setBackground(CalHeaderBackground);
            oLabel.setText(GUIStrings.getString("IDS_DYN_TODAY"));
            oLabel.setOpaque(true);

            oLabel.addMouseListener(new MouseAdapter()
            {
                public void mouseReleased(MouseEvent e)
                {
                    _oCurrentDate = new java.util.Date();
                    cal.setTime(_oCurrentDate);
                    // Goes through the combo's setSelectedItem, which stores and formats the date
                    // again. It also resets the border, because the popup hides before mouseExited
                    // can fire.
                    comboBox.setSelectedItem(cal.getTime());

                    oLabel.setBorder(oUnselectedBorder);
                    hide();
                    comboBox.requestFocus();
                }
                public void mouseEntered(MouseEvent e)
                {
                    oLabel.setBorder(oSelectedBorder);
                }

                public void mouseExited(MouseEvent e)
                {
                    oLabel.setBorder(oUnselectedBorder);
                }
            });
            return oLabel;
        }

        /**
         * Lays out a header row as strut, "<<", strut, "<", glue, month caption, glue, ">", strut,
         * ">>", strut. The two glues keep the caption centred. The day grid is added later by
         * CreatePopup.
         */
        protected void InitializePopup()
        {
            JPanel pnlHeader = new JPanel();
            pnlHeader.setLayout(new BoxLayout(pnlHeader, BoxLayout.X_AXIS));
            pnlHeader.setBackground(CalHeaderBackground);

            pnlHeader.add(Box.createHorizontalStrut(12));
            pnlHeader.add(CreateUpdateButton(Calendar.YEAR, -1, "<<"));
            pnlHeader.add(Box.createHorizontalStrut(12));
            pnlHeader.add(CreateUpdateButton(Calendar.MONTH, -1, "<"));

            lblMonth = new JLabel("", SwingConstants.CENTER);
            lblMonth.setForeground(CalForeground);
            pnlHeader.add(Box.createHorizontalGlue());
            pnlHeader.add(lblMonth);
            pnlHeader.add(Box.createHorizontalGlue());

            pnlHeader.add(CreateUpdateButton(Calendar.MONTH, 1, ">"));
            pnlHeader.add(Box.createHorizontalStrut(12));
            pnlHeader.add(CreateUpdateButton(Calendar.YEAR, 1, ">>"));
            pnlHeader.add(Box.createHorizontalStrut(12));

			popup = new JPopupMenu();
            popup.setBorder(BorderFactory.createLineBorder(Color.darkGray));
            popup.setLayout(new BorderLayout());
            // Registers this object so popupMenuWillBecomeInvisible can set hideNext.
            popup.addPopupMenuListener(this);
            popup.add("North", pnlHeader);
            popup.add("South", CreateTodayButton());
        }

        protected void CreatePopup()
        {
            // Shows the month name and the four-digit year of cal's date.
            lblMonth.setText(DecodeMonth(cal.getTime().getMonth()) + " " + DecodeYear(cal.getTime().getYear()));
                 
			// If there's already a calendar day panel, remove it before creating a new one
			if (pnlDays != null) {
          	popup.remove(pnlDays);
			}
			// Seven columns and as many rows as the cells need. One row holds day names, then the
			// leading blanks and day numbers.
			pnlDays = new JPanel(new GridLayout(0, 7));
            pnlDays.setBackground(CalDaysBackground);
            pnlDays.setOpaque(true);

            Calendar clone = (Calendar)cal.clone();
            // Moves a copy to the locale's first day of the week. The real cal is left untouched.
            clone.set(Calendar.DAY_OF_WEEK, clone.getFirstDayOfWeek());                       
            for (int nCounter=0; nCounter < 7; nCounter++)
            {
                final int nWeekDay = clone.get(Calendar.DAY_OF_WEEK);
                JLabel lblDay = new JLabel();
                lblDay.setHorizontalAlignment(JLabel.CENTER);
                lblDay.setForeground(CalDaysForeground);
                lblDay.setText(DecodeDayOfWeek(nWeekDay));
                pnlDays.add(lblDay);

                // roll keeps DAY_OF_WEEK within the week and wraps from SATURDAY to SUNDAY. The
                // seven labels therefore name each weekday once, starting from the first day of
                // the week.
                clone.roll(Calendar.DAY_OF_WEEK, true);
            }

            clone = (Calendar)cal.clone();
            clone.set(clone.DAY_OF_MONTH, 1);
            int nFirstWeekDay = clone.get(Calendar.DAY_OF_WEEK);
            // Blank cells before the 1st, counted from the first day of week used in the header
            int nLeadingBlanks = (nFirstWeekDay - clone.getFirstDayOfWeek() + 7) % 7;

            for (int nCounter = 0; nCounter < nLeadingBlanks; nCounter++)
                pnlDays.add(new JLabel(""));

            // Adds one label per day up to the month's real length, for example 1 to 29 for a
            // leap-year February.
            for (int nCounter = 1; nCounter <= clone.getActualMaximum(Calendar.DAY_OF_MONTH); nCounter++)
            {
                final int nDay = nCounter;
                final CalendarDayUI lblDay = new CalendarDayUI(String.valueOf(nCounter));
                
                // Highlights the day that matches cal's day of month.
                if (cal.getTime().getDate() == nDay)
                    lblDay.setSelected(true);
                lblDay.setHorizontalAlignment(JLabel.CENTER);
                lblDay.addMouseListener(new MouseListener()
                {
                    // Kept for each day label. The first time the pointer leaves this label, every
                    // day's highlight is cleared, including the initial one. After that, leaving
                    // clears only this label.
                    private boolean bDefaultRemoved = false;

                    public void mousePressed(MouseEvent e) {}

                    public void mouseClicked(MouseEvent e) {}

                    public void mouseReleased(MouseEvent e)
                    {
                        // Sets the day within the shown month. If old dates are not allowed and
                        // the result is earlier than now, cal is reset to _oCurrentDate. The
                        // comparison includes the time of day carried in cal.
                        cal.set(Calendar.DAY_OF_MONTH, nDay);
                        java.util.Date oDate = cal.getTime();
                        if (_bAllowOldDates || !oDate.before(new java.util.Date()))
                            ;
                        else
                            cal.setTime(_oCurrentDate);
                        _oCurrentDate = cal.getTime();
                        // The combo's setSelectedItem rebuilds its model with the formatted date
                        // before the popup closes.
                        comboBox.setSelectedItem(_oCurrentDate);

                        hide();
                        comboBox.requestFocus();
                    }
                    public void mouseEntered(MouseEvent e)
                    {
                        lblDay.setSelected(true);
                    }
                    public void mouseExited(MouseEvent e)
                    {
                        if (bDefaultRemoved)
                            lblDay.setSelected(false);
                        else
                        {
                            for (int nCounter = 0; nCounter < pnlDays.getComponentCount(); nCounter++)
                            {
                                if (pnlDays.getComponent(nCounter) instanceof CalendarDayUI)
                                    ((CalendarDayUI)(pnlDays.getComponent(nCounter))).setSelected(false);
                            }
                            bDefaultRemoved = true;
                        }
                    }
                });
				

                pnlDays.add(lblDay);
            }
            // The grid goes into the Center slot left empty by the earlier removal. pack resizes
            // the popup, because months need different numbers of rows.
            popup.add("Center", pnlDays);
            popup.pack();
        }
    }

    /**
     * The actual ComboBoxUI delegate for this component.
     */
    class DateComboBoxUI extends BasicComboBoxUI
    {
        public DateComboBoxUI()
        {
            super();
        }
        protected ComboPopup createPopup()
        {
            // Replaces BasicComboBoxUI's list popup with the calendar popup for this combo.
            return new DatePopup(comboBox);
        }
        public void paintCurrentValue(Graphics g, Rectangle bounds, boolean bHasFocus)
        {
            ListCellRenderer renderer = comboBox.getRenderer();
            Component comp;
            // Uses the inherited hasFocus field, not the bHasFocus parameter, to decide whether to
            // draw the value as selected.
            if ( hasFocus && !isPopupVisible(comboBox) )
                comp = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, true, false);
            else
            {
                comp = renderer.getListCellRendererComponent(listBox, comboBox.getSelectedItem(), -1, false, false);
                comp.setBackground(UIManager.getColor("ComboBox.background"));
            }
            // When enabled, the background always ends up white, whatever the branch above set.
            // When disabled, both colours come from the UIManager's disabled keys.
            if (comboBox.isEnabled())
            {
                comp.setForeground(comboBox.getForeground());
                comp.setBackground(Color.white);
            }
            else
            {
                comp.setForeground(UIManager.getColor("ComboBox.disabledForeground"));
                comp.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
            }

            boolean bPanel = false;
            if (comp instanceof JPanel)
                bPanel = true;

            // Sets a lowered bevel border on the combo on every paint.
            comboBox.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

            // bPanel is true only for a JPanel renderer component. Its value is passed on as
            // paintComponent's shouldValidate argument.
            currentValuePane.paintComponent(g, comp, comboBox, bounds.x, bounds.y, bounds.width, bounds.height, bPanel);
        }
        /**
         * Fills the value area with the UIManager combo background, or with the disabled
         * background when the combo is disabled. It then restores the graphics colour.
         */
        public void paintCurrentValueBackground(Graphics g, Rectangle bounds, boolean hasFocus)
        {
            Color oldColor = g.getColor();
            if (comboBox.isEnabled())
                g.setColor(UIManager.getColor("ComboBox.background"));
            else
                g.setColor(UIManager.getColor("ComboBox.disabledBackground"));
            g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
            g.setColor(oldColor);
        }
        void repaintCurrentValue()
        {
            // Repaints only the area where the current value is drawn.
            Rectangle bounds = rectangleForCurrentValue();
            comboBox.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }
}
