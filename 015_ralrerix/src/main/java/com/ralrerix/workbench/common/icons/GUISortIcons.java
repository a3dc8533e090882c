/*
 * Paints a small sort-direction triangle as a Swing Icon, outlined in shades derived from the host
 * component's background so it looks bevelled; the direction passed at construction picks the
 * shape, and the fixed 8 by 8 size is reported to layout through the width and height getters.
 */
package com.ralrerix.workbench.common.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class GUISortIcons implements Icon
   {
      public static final int NONE = 0;
      public static final int DECENDING = 1;
      public static final int ASCENDING = 2;
      private int _nDirection;
      private int _nWidth = 8;
      private int _nHeight = 8;

      public GUISortIcons(int anDirection)
         {
            _nDirection = anDirection;
         }

      public int getIconWidth()
         {
            return _nWidth;
         }

      public int getIconHeight()
         {
            return _nHeight;
         }

      public void paintIcon(Component component, Graphics g, int x, int y)
         {
            Color vcFill = component.getBackground();
            Color vcBright = vcFill.brighter();
            Color vcDark = vcFill.darker();
            int width = _nWidth;
            int height = _nHeight;
            int halfWidth = width / 2;
            // Descending draws a downward triangle: the top edge from (x,y) to (x+8,y) and the
            // left edge to the apex at (x+4,y+8) are dark, and the right edge is bright.
            if(_nDirection == DECENDING)
               {
                  vcFill = vcDark;
                  g.setColor(vcFill);
                  g.drawLine(x, y, x + width, y);
                  g.drawLine(x, y, x + halfWidth, y + height);
                  g.setColor(vcBright);
                  g.drawLine(x + width, y, x + halfWidth, y + height);
               }
            // Ascending flips it, with the apex at (x+4,y); NONE or any other value draws nothing.
            if(_nDirection == ASCENDING)
               {
                  vcFill = vcDark;
                  g.setColor(vcFill);
                  g.drawLine(x + halfWidth, y, x, y + height);
                  g.setColor(vcBright);
                  g.drawLine(x, y + height, x + width, y + height);
                  g.drawLine(x + halfWidth, y, x + width, y + height);
               }
         }
   }
