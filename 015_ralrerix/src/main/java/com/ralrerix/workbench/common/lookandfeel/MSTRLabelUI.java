package com.ralrerix.workbench.common.lookandfeel;

import com.ralrerix.tools.mautils.utilities.StringUtilities;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicGraphicsUtils;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Specifies text wrapping for labels.
 * 
 * 
 */
public class MSTRLabelUI extends BasicLabelUI {

    private static MSTRLabelUI oLabelUI;

    protected String _sText;

    protected String[] _oStrText;

    /**
     * Constructs a new MSTR Label UI interface object.
     * 
     * @param c
     *            <code>JComponent</code> - component for which this event
     *            occurs.
     * @return <code>MSTRLabelUI</code>
     * 
     */
    public static ComponentUI createUI(JComponent c) {
        // One UI instance is shared by every label, including its split-text cache.
        if (oLabelUI == null) {
            oLabelUI = new MSTRLabelUI();
        }
        return oLabelUI;
    }

    /**
     * Return a label's preferred size -- 
     * add 3 to the width.
     * 
     * @param c
     *            <code>JComponent</code> - component for which this event occurs.
     */
    public Dimension getPreferredSize(JComponent c) {
         // The extra 3 pixels match the gapX offset drawString adds before the text.
         Dimension oldDimension = super.getPreferredSize(c);    	
		 Dimension newDimension = new Dimension ((oldDimension.width + 3), oldDimension.height);
		 return newDimension;
    }
    
    /**
     * Lays out the label text broken across multiple lines (each token is separated by \n)
     * and its icon.
     * 
     * @param label
     *            <code>JLabel</code> - label for which this event occurs.
     * @param fontMetrics
     *            <code>FontMetrics</code> -
     * @param text
     *            <code>String</code> -
     * @return the split text, or the given text if it was not split.
     */
    protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text,
            Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
        String clippedString = layoutCompoundLabel((JComponent) label,
                fontMetrics, splitStringByLines(text), icon, label
                        .getVerticalAlignment(), label.getHorizontalAlignment(),
                label.getVerticalTextPosition(), label
                        .getHorizontalTextPosition(), viewR, iconR, textR, label
                        .getIconTextGap());
        // An empty result means no split happened, so the original text is kept.
        return clippedString.equals("") ? text : clippedString;
    }

    /**
     * Compute and return the location of the icons origin, the location of the
     * origin of the text baseline, and a possibly split version of the
     * compound labels string. Locations are computed relative to the viewR
     * rectangle. The JComponents orientation (LEADING/TRAILING) will also be
     * taken into account and translated into LEFT/RIGHT values accordingly.
     */
    public static String layoutCompoundLabel(JComponent c,
            FontMetrics fontMetrics, String[] string, Icon icon,
            int verticalAlignment, int horizontalAlignment,
            int verticalTextPosition, int horizontalTextPosition,
            Rectangle viewR, Rectangle iconR, Rectangle textR, int iconTextGap) {
        boolean orientationIsLeftToRight = true;
        int hAlign = horizontalAlignment;
        int hTextPos = horizontalTextPosition;

        // A null component is laid out as left-to-right.
        if ((c != null) && (!c.getComponentOrientation().isLeftToRight())) {
            orientationIsLeftToRight = false;
        }

        // Translate LEADING/TRAILING values in horizontalAlignment
        // to LEFT/RIGHT values depending on the components orientation
        switch (horizontalAlignment) {
        case SwingConstants.LEADING:
            hAlign = (orientationIsLeftToRight) ? SwingConstants.LEFT
                    : SwingConstants.RIGHT;
            break;
        case SwingConstants.TRAILING:
            hAlign = (orientationIsLeftToRight) ? SwingConstants.RIGHT
                    : SwingConstants.LEFT;
            break;
        }

        // Translate LEADING/TRAILING values in horizontalTextPosition
        // to LEFT/RIGHT values depending on the components orientation
        switch (horizontalTextPosition) {
        case SwingConstants.LEADING:
            hTextPos = (orientationIsLeftToRight) ? SwingConstants.LEFT
                    : SwingConstants.RIGHT;
            break;
        case SwingConstants.TRAILING:
            hTextPos = (orientationIsLeftToRight) ? SwingConstants.RIGHT
                    : SwingConstants.LEFT;
            break;
        }

        return layoutCompoundLabel(fontMetrics, string, icon,
                verticalAlignment, hAlign, verticalTextPosition, hTextPos,
                viewR, iconR, textR, iconTextGap);
    }

    /**
     * Compute and return the location of the icons origin, the location of the
     * origin of the text baseline, and a possibly split version of the
     * compound labels string. Locations are computed relative to the viewR
     * rectangle.
     * <p>
     * The JComponents orientation (LEADING/TRAILING) will not be taken into
     * account. The receiver must translate LEADING/TRAILING values in
     * horizontalAlignment to LEFT/RIGHT values.
     */
    public static String layoutCompoundLabel(FontMetrics fontMetrics,
            String[] string, Icon icon, int verticalAlignment,
            int horizontalAlignment, int verticalTextPosition,
            int horizontalTextPosition, Rectangle viewR, Rectangle iconR,
            Rectangle textR, int iconTextGap) {

        /*
         * Initialize the icon bounds rectangle iconR.
         */

        if (icon != null) {
            iconR.width = icon.getIconWidth();
            iconR.height = icon.getIconHeight();
        } else {
            iconR.height = iconR.width = 0;
        }

        /*
         * Initialize the text bounds rectangle textR. If a null or an empty
         * text was specified we use 0x0 for the textR.
         */
        boolean textIsEmpty = (string == null) || (string.length == 0)
                || ((string.length == 1) && ((string[0] == null) || (string[0].equals(""))));
        String text = "";

        if (textIsEmpty) {
            textR.width = textR.height = 0;
        } else {
            Dimension stringDimension = computeMultiLineDimension(fontMetrics,
                    string);

            textR.width = stringDimension.width;
            textR.height = stringDimension.height;
        }

        /*
         * Layout the label according to the hTextPosition, vTextPosition,
         * hAlign, vAlign and iconTextGap properties.
         */
        int gap = (textIsEmpty || (icon == null)) ? 0 : iconTextGap;

        if (!textIsEmpty) {
            /* if the text will not fit, split it */
            int availTextWidth;

            // Text centered over the icon may use the full width; otherwise the icon and gap are
            // subtracted.
            if (horizontalTextPosition == SwingConstants.CENTER) {
                availTextWidth = viewR.width;
            } else {
                availTextWidth = viewR.width - (iconR.width + gap);
            }

            // Only single-line text is split; text already holding several lines is left as is.
            if ((textR.width > availTextWidth) && (string.length == 1)) {
                int totalWidth = 0;
                int nChars;

                // nChars ends as the index of the first character that overflows, or the length if
                // all fit.
                for (nChars = 0; nChars < string[0].length(); nChars++) {
                    totalWidth += fontMetrics.charWidth(string[0].charAt(nChars));
                    if (totalWidth > availTextWidth) {
                        break;
                    }
                }

                text = StringUtilities.splitString(string[0], nChars);
                textR.width = SwingUtilities.computeStringWidth(fontMetrics,
                        text);
            }
        }

        /* compute textR.x,y given the verticalTextPosition and */
        /* horizontalTextPosition properties */
        if (verticalTextPosition == SwingConstants.TOP) {
            if (horizontalTextPosition != SwingConstants.CENTER) {
                textR.y = 0;
            } else {
                // Text above a centered icon sits its height plus the gap above it.
                textR.y = -(textR.height + gap);
            }
        } else if (verticalTextPosition == SwingConstants.CENTER) {
            // Centers the text vertically on the icon, e.g. icon 16 and text 30 give y = 8 - 15 =
            // -7.
            textR.y = (iconR.height / 2) - (textR.height / 2);
        } else { // (verticalTextPosition == BOTTOM)
            if (horizontalTextPosition != SwingConstants.CENTER) {
                textR.y = iconR.height - textR.height;
            } else {
                textR.y = iconR.height + gap;
            }
        }

        if (horizontalTextPosition == SwingConstants.LEFT) {
            textR.x = -(textR.width + gap);
        } else if (horizontalTextPosition == SwingConstants.CENTER) {
            // Centers the text horizontally on the icon.
            textR.x = (iconR.width / 2) - (textR.width / 2);
        } else { // (horizontalTextPosition == RIGHT)
            textR.x = iconR.width + gap;
        }

        /*
         * labelR is the rectangle that contains iconR and textR. Move the
         * labelR to the positon that was specified by horizontalAlignment
         * and verticalAlignment. Then make iconR.x,y and textR.x,y
         * relative to the viewR.
         */
        int labelR_x = Math.min(iconR.x, textR.x);
        int labelR_width = Math.max(iconR.x + iconR.width, textR.x
                + textR.width)
                - labelR_x;
        int labelR_y = Math.min(iconR.y, textR.y);
        int labelR_height = Math.max(iconR.y + iconR.height, textR.y
                + textR.height)
                - labelR_y;
        int dx, dy;

        if (verticalAlignment == SwingConstants.TOP) {
            dy = viewR.y - labelR_y;
        } else if (verticalAlignment == SwingConstants.CENTER) {
            // For viewR y=0 and height 40 with a block at y=-7 and height 30, dy = 20 - 8 = 12.
            dy = (viewR.y + (viewR.height / 2))
                    - (labelR_y + (labelR_height / 2));
        } else { // (verticalAlignment == BOTTOM)
            dy = (viewR.y + viewR.height) - (labelR_y + labelR_height);
        }

        if (horizontalAlignment == SwingConstants.LEFT) {
            dx = viewR.x - labelR_x;
        } else if (horizontalAlignment == SwingConstants.RIGHT) {
            dx = (viewR.x + viewR.width) - (labelR_x + labelR_width);
        } else { // (horizontalAlignment == CENTER)
            dx = (viewR.x + (viewR.width / 2))
                    - (labelR_x + (labelR_width / 2));
        }

        textR.x += dx;
        textR.y += dy;
        iconR.x += dx;
        iconR.y += dy;

        // Empty unless the single line was split above.
        return text;
    }

    /**
     * Paints the label text with styling enabled.
     * 
     * @param label
     *            <code>JLabel</code> - label for which this event occurs.
     * @param g
     *            <code>Graphics</code> -
     * @param s
     *            <code>String</code> -
     * @param textX
     *            <code>int</code> -
     * @param textY
     *            <code>int</code> -
     */
    protected void paintEnabledText(JLabel label, Graphics g, String s,
            int textX, int textY) {
        // Empty text is skipped entirely.
        if (s.equals("")) {
            return;
        }

        g.setColor(label.getForeground());
        drawString(g, s, label.getDisplayedMnemonic(), textX, textY, 0);
    }

    /**
     * Paints disabled label text.
     * 
     * @param label
     *            <code>JLabel</code> - label for which this event occurs.
     * @param g
     *            <code>Graphics</code> -
     * @param s
     *            <code>String</code> -
     * @param textX
     *            <code>int</code> -
     * @param textY
     *            <code>int</code> -
     */
    protected void paintDisabledText(JLabel label, Graphics g, String s,
            int textX, int textY) {
        if (s.equals("")) {
            return;
        }

        g.setColor(label.getBackground().brighter());
        drawString(g, s, label.getDisplayedMnemonic(), textX, textY, 0);
        g.setColor(label.getBackground().darker());
        // Second pass is shifted 1 left and passes topGap -1, so it draws 1 up as well.
        drawString(g, s, label.getDisplayedMnemonic(), textX - 1, textY, -1);
    }

    /**
     * Paints the label text, one line at a time.
     * 
     * @param g
     *            <code>Graphics</code> -
     * @param s
     *            <code>String</code> -
     * @param accChar
     *            <code>int</code> - mnemonic character to underline
     * @param textX
     *            <code>int</code> -
     * @param textY
     *            <code>int</code> -
     * @param topGap
     *            <code>int</code> - extra vertical offset
     */
    protected void drawString(Graphics g, String s, int accChar, int textX,
            int textY, int topGap) {
        int accCharFound = -1;
        int hFonts = g.getFontMetrics().getHeight();

        // Lines start at a fixed baseline of 12 plus one font height per line; the textY argument
        // is not used.
        int gapX = 3; // number of pixels after border to draw string for x
        // coord
        int gapY = 12; // y coord of the first line

        String[] strArray = splitStringByLines(s);

        for (int i = 0; i < strArray.length; i++) {
            if (accCharFound == -1) {
                // underline the mnemonic until the line containing it is drawn
                BasicGraphicsUtils.drawString(g, strArray[i], accChar, textX
                        + gapX, gapY + (hFonts * i) + topGap);

                // The mnemonic is only underlined up to the line that contains it. accChar + 32
                // also matches the lowercase ASCII form, e.g. 'F' (70) and 'f' (102).
                if ((strArray[i].indexOf(accChar) <= -1) && (strArray[i].indexOf(accChar + 32) <= -1)) {
                    accCharFound = -1;
                } else {
                    accCharFound = 1;
                }
            }
            else {
                g.drawString(strArray[i], textX + gapX, gapY
                        + (hFonts * i) + topGap);
            }
        }
    }

    /**
     * Compute and return the size required by the given string of text (with
     * embedded newline).
     * 
     * @param fontMetrics
     *            <code>FontMetrics</code> - that shows the metrics of a Font.
     * @param string
     *            <code>String[]</code> - String to use in the component.
     * @return width and the height of the drawn string.
     */
    public static Dimension computeMultiLineDimension(FontMetrics fontMetrics,
            String[] string) {
        int maxWidth = 0;

        for (int i = 0; i < string.length; i++) {
            maxWidth = Math.max(maxWidth, SwingUtilities.computeStringWidth(
                    fontMetrics, string[i]));
        }

        // Height is one font height per line, e.g. 3 lines at height 15 give 45.
        return new Dimension(maxWidth, fontMetrics.getHeight() * string.length);
    }

    /**
     * Splits a string by fields '\n' into an array
     * 
     * @param s
     *            <code>String</code> -
     * @return an array of strings.
     */
    public String[] splitStringByLines(String s) {
        // check if the text is the same and if it is...
        // save CPU and return the array already split by lines

        if (s.equals(_sText)) {
            return _oStrText;
        }

        _sText = s;
        int length = s.length();
        // One more line than there are newline characters.
        int nLines = 1;

        for (int i = 0; i < length; i++) {
            if (s.charAt(i) == '\n') {
                nLines++;
            }
        }

        _oStrText = new String[nLines];

        StringTokenizer tokenizer = new StringTokenizer(s, "\n");
        int i = 0;

        while (tokenizer.hasMoreTokens()) {
            _oStrText[i++] = tokenizer.nextToken();
        }

        return _oStrText;
    }
}
